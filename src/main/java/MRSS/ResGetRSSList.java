/*
 * Response carrying a version int at tag 0 and a list of RSS_Group entries at tag 1, both
 * required, plus an optional string at tag 2. readFrom types the list through a static template
 * that is built on the first call. writeTo always emits the first two tags and includes the string
 * only when it is not null.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ResGetRSSList extends JceStruct
{
    /**
     * One-element template list whose RSS_Group entry tells the stream how to decode each tag-1
     * item.
     */
    static ArrayList defaultGroupList = null;

    public ResGetRSSList()
    {
        // A new response has version 0, no group list and an empty string, so tag 2 is written.
        this.iVersion = 0;
        this.vecRSSGroup = null;
        this.retString = "";
        this.setIVersion(this.iVersion);
        this.setVecRSSGroup(this.vecRSSGroup);
        this.setRetString(this.retString);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.iVersion, "iVersion");
        localJceDisplayer.display(this.vecRSSGroup, "vecRSSGroup");
        localJceDisplayer.display(this.retString, "retString");

    }

    @Override
    public boolean equals(Object obj)
    {
        ResGetRSSList other = (ResGetRSSList)obj;
        return JceUtil.equals(this.iVersion, other.iVersion) && JceUtil.equals(this.vecRSSGroup, other.vecRSSGroup) && JceUtil.equals(this.retString, other.retString);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // The current iVersion is passed only as the type-matching default; the tag is required,
        // so if it is absent the stream throws.
        this.setIVersion(paramJceInputStream.read(this.iVersion, 0, true));
        // The template is created before the tag-1 read, which needs it on the first call.
        if (null == defaultGroupList)
        {
            defaultGroupList = new ArrayList();
            RSS_Group localRSS_Group = new RSS_Group();
            defaultGroupList.add(localRSS_Group);
        }
        this.setVecRSSGroup((ArrayList)paramJceInputStream.read(defaultGroupList, 1, true));
        // Optional, so a message that ends after the group list still decodes.
        this.setRetString(paramJceInputStream.readString(2, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.iVersion, 0);
        paramJceOutputStream.write(this.vecRSSGroup, 1);
        // Tag 2 is omitted when the string is null, which matches its optional read.
        if (null != this.retString)
            paramJceOutputStream.write(this.retString, 2);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass; vecRSSGroup is not duplicated here.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert (false);
        }
        return localObject;
    }

    public void setIVersion(int paramInt)
    {
        this.iVersion = paramInt;
    }

    public void setRetString(String paramString)
    {
        this.retString = paramString;
    }

    public void setVecRSSGroup(ArrayList paramArrayList)
    {
        this.vecRSSGroup = paramArrayList;
    }

    public int iVersion;
    public ArrayList vecRSSGroup;
    public String retString;
}
