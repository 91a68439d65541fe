/*
 * Request holding a list of RSS_SummaryReqInfo entries at tag 0, which is required, and a width at
 * tag 1, which is optional. writeTo always emits both tags. readFrom depends on a shared
 * one-element template list to know the element type.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ReqGetSummary extends JceStruct
{
    /**
     * Created on the first readFrom and shared by every instance after that; decoding uses its
     * element's type.
     */
    static ArrayList defaultReqInfoList = null;

    /**
     * vecRSS_SRI starts null; readFrom replaces it with the list that the stream returns.
     */
    public ReqGetSummary()
    {
        this.vecRSS_SRI = null;
        this.iWidth = 0;
        this.setVecRSS_SRI(this.vecRSS_SRI);
        this.setIWidth(this.iWidth);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.vecRSS_SRI, "vecRSS_SRI");
        localJceDisplayer.display(this.iWidth, "iWidth");

    }

    @Override
    public boolean equals(Object obj)
    {
        ReqGetSummary other = (ReqGetSummary)obj;
        return JceUtil.equals(this.vecRSS_SRI, other.vecRSS_SRI) && JceUtil.equals(this.iWidth, other.iWidth);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // The template is initialized before the tag-0 read because that read needs it on the very
        // first call.
        if (null == defaultReqInfoList)
        {
            defaultReqInfoList = new ArrayList();
            RSS_SummaryReqInfo localRSS_SummaryReqInfo = new RSS_SummaryReqInfo();
            defaultReqInfoList.add(localRSS_SummaryReqInfo);
        }
        this.setVecRSS_SRI((ArrayList)paramJceInputStream.read(defaultReqInfoList, 0, true));
        // Optional: an absent tag 1 leaves iWidth unchanged, because the current value is passed
        // as the default. For example, a width of 480 set before the call stays 480.
        this.setIWidth(paramJceInputStream.read(this.iWidth, 1, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        // Both tags are written unconditionally, with no null filtering.
        paramJceOutputStream.write(this.vecRSS_SRI, 0);
        paramJceOutputStream.write(this.iWidth, 1);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass, so the list reference is not duplicated here.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert (false);
        }
        return localObject;
    }

    public void setVecRSS_SRI(ArrayList paramArrayList)
    {
        this.vecRSS_SRI = paramArrayList;
    }

    public void setIWidth(int paramInt)
    {
        this.iWidth = paramInt;
    }

    public ArrayList vecRSS_SRI;
    public int iWidth;
}
