/*
 * Response with a required list of RSS_GroupInfoRes entries at tag 0 and an optional string at tag
 * 1. A one-element static template, created on the first readFrom, supplies the element type for
 * the list. writeTo always emits the list and emits the string only when it is not null.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ResGetSummaryByGroup extends JceStruct
{
    /**
     * Shared template list; its RSS_GroupInfoRes element tells the stream how to decode each tag-0
     * item.
     */
    static ArrayList defaultGroupResList = null;

    public ResGetSummaryByGroup()
    {
        this.vecRSS_GRP_res = null;
        this.retString = "";
        this.setVecRSS_GRP_res(this.vecRSS_GRP_res);
        this.setRetString(this.retString);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.vecRSS_GRP_res, "vecRSS_GRP_res");
        localJceDisplayer.display(this.retString, "retString");

    }

    @Override
    public boolean equals(Object obj)
    {
        ResGetSummaryByGroup other = (ResGetSummaryByGroup)obj;
        return JceUtil.equals(this.vecRSS_GRP_res, other.vecRSS_GRP_res) && JceUtil.equals(this.retString, other.retString);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        if (null == defaultGroupResList)
        {
            defaultGroupResList = new ArrayList();
            RSS_GroupInfoRes localRSS_GroupInfoRes = new RSS_GroupInfoRes();
            defaultGroupResList.add(localRSS_GroupInfoRes);
        }
        // Required: if tag 0 is absent, the stream throws.
        this.setVecRSS_GRP_res((ArrayList)paramJceInputStream.read(defaultGroupResList, 0, true));
        // Optional, so a message that ends after the list still decodes.
        this.setRetString(paramJceInputStream.readString(1, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.vecRSS_GRP_res, 0);
        // A null retString is skipped, and readFrom accepts its absence.
        if (null != this.retString)
            paramJceOutputStream.write(this.retString, 1);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass; vecRSS_GRP_res is not duplicated here.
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

    public void setVecRSS_GRP_res(ArrayList paramArrayList)
    {
        this.vecRSS_GRP_res = paramArrayList;
    }

    /**
     * The order of these declarations does not affect encoding; the tags come only from the
     * numbers used in readFrom and writeTo.
     */
    public String retString;
    public ArrayList vecRSS_GRP_res;
}
