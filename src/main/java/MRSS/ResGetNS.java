/*
 * Response holding a required list of RSS_Summary items at tag 0 and an optional string at tag 1.
 * Reading types the list through a static one-element template that is created on first use.
 * Writing skips the string when it is null.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ResGetNS extends JceStruct
{
    /**
     * Shared template list; its single RSS_Summary element gives the type used to decode each
     * tag-0 item.
     */
    static ArrayList defaultSummaryList = null;

    public ResGetNS()
    {
        // retString starts as an empty string, so a new response writes tag 1; vecRSS_Summary
        // starts null.
        this.vecRSS_Summary = null;
        this.retString = "";
        this.setVecRSS_Summary(this.vecRSS_Summary);
        this.setRetString(this.retString);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.vecRSS_Summary, "vecRSS_Summary");
        localJceDisplayer.display(this.retString, "retString");

    }

    @Override
    public boolean equals(Object obj)
    {
        ResGetNS other = (ResGetNS)obj;
        return JceUtil.equals(this.vecRSS_Summary, other.vecRSS_Summary) && JceUtil.equals(this.retString, other.retString);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        if (null == defaultSummaryList)
        {
            defaultSummaryList = new ArrayList();
            RSS_Summary localRSS_Summary = new RSS_Summary();
            defaultSummaryList.add(localRSS_Summary);
        }
        // Required list: a message without tag 0 makes the stream throw.
        this.setVecRSS_Summary((ArrayList)paramJceInputStream.read(defaultSummaryList, 0, true));
        // Optional, so a message that ends after tag 0 still decodes.
        this.setRetString(paramJceInputStream.readString(1, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.vecRSS_Summary, 0);
        // A null string leaves tag 1 out, which matches its optional read.
        if (null != this.retString)
            paramJceOutputStream.write(this.retString, 1);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass, so the summary list is not duplicated here.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert (false);
        }
        return localObject;
    }

    public void setRetString(String paramString)
    {
        this.retString = paramString;
    }

    public void setVecRSS_Summary(ArrayList paramArrayList)
    {
        this.vecRSS_Summary = paramArrayList;
    }

    public ArrayList vecRSS_Summary;
    public String retString;
}
