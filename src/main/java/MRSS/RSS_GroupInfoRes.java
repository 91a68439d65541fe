/*
 * Response struct pairing groupId at tag 0 with a list of RSS_Summary records at tag 1. readFrom
 * decodes the list using a static one-element template list that is built on first use and shared
 * by all instances. writeTo emits the same two tags in the same order.
 */
package MRSS;

import java.util.ArrayList;

/**
 * 获取RSS分组详细信息返回单元
 *
 **/
public final class RSS_GroupInfoRes extends com.qq.taf.jce.JceStruct
{

    public int groupId = 0;
    public void setGroupId(int GroupId)
    {
        this.groupId = GroupId;
    }

    /**
     * Stays null on a new object until a setter or readFrom assigns it.
     */
    public ArrayList summaries = null;
    public void setSummaries(ArrayList Summaries)
    {
        this.summaries = Summaries;
    }

    public RSS_GroupInfoRes()
    {
        setGroupId(groupId);
        setSummaries(summaries);
    }

    @Override
    public boolean equals(Object o)
    {
        RSS_GroupInfoRes t = (RSS_GroupInfoRes) o;
        return (
            com.qq.taf.jce.JceUtil.equals(this.groupId, t.groupId) &&
            com.qq.taf.jce.JceUtil.equals(this.summaries, t.summaries) 
        );
    }

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os)
    {
        _os.write(this.groupId, 0);
        _os.write(this.summaries, 1);
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.groupId,"iRSS_GroupID");
        _ds.display(this.summaries,"vecRSS_Summary");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is)
    {
        setGroupId(_is.read(groupId, 0, true));

        // The reader takes the element type from the single RSS_Summary in this list. The null
        // check means the template is built once: the first readFrom creates it and the second
        // reuses it.
        if (null == defaultSummaries)
        {
            defaultSummaries = new ArrayList();
            RSS_Summary summary = new RSS_Summary();
            defaultSummaries.add(summary);
        }
        setSummaries((ArrayList)_is.read(defaultSummaries, 1, true));
    }

    static ArrayList defaultSummaries;

}
