/*
 * Response with a required list of RSS_SummaryUpdate items at tag 0 and an optional string at tag
 * 1. Each item is decoded as an RSS_SummaryUpdate, so every entry needs that struct's three
 * required tags. writeTo emits the list unconditionally and the string only when it is not null.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ResGetSummaryUpdate extends JceStruct
{
    /**
     * This class's own template list, separate from the one in ResGetNSU; it is created on the
     * first readFrom and shared by all instances.
     */
    static ArrayList defaultSummaryUpdateList = null;

    public ResGetSummaryUpdate()
    {
        this.vecRSS_SummaryU = null;
        this.retString = "";
        this.setVecRSS_SummaryU(this.vecRSS_SummaryU);
        this.setRetString(this.retString);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.vecRSS_SummaryU, "vecRSS_SummaryU");
        localJceDisplayer.display(this.retString, "retString");

    }

    @Override
    public boolean equals(Object obj)
    {
        ResGetSummaryUpdate other = (ResGetSummaryUpdate)obj;
        return JceUtil.equals(this.vecRSS_SummaryU, other.vecRSS_SummaryU) && JceUtil.equals(this.retString, other.retString);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        if (null == defaultSummaryUpdateList)
        {
            defaultSummaryUpdateList = new ArrayList();
            // The constructor leaves the template's summary null; decoding relies only on the
            // element's type.
            RSS_SummaryUpdate localRSS_SummaryUpdate = new RSS_SummaryUpdate();
            defaultSummaryUpdateList.add(localRSS_SummaryUpdate);
        }
        // Required: a message without tag 0 makes the stream throw.
        this.setVecRSS_SummaryU((ArrayList)paramJceInputStream.read(defaultSummaryUpdateList, 0, true));
        // Optional, so a message that ends after the list still decodes.
        this.setRetString(paramJceInputStream.readString(1, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.vecRSS_SummaryU, 0);
        // Tag 1 is left out when the string is null, which matches its optional read.
        if (null != this.retString)
            paramJceOutputStream.write(this.retString, 1);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass; the update list is not duplicated here.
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

    public void setVecRSS_SummaryU(ArrayList paramArrayList)
    {
        this.vecRSS_SummaryU = paramArrayList;
    }

    public ArrayList vecRSS_SummaryU;
    public String retString;
}
