/*
 * Carries one source's unread count and its RSS_Summary as a JCE struct, under tags 0, 1 and 2,
 * all of them required. readFrom decodes the tags in order into the public fields through the
 * setters. writeTo emits the same tags in the same order, and display prints each field under its
 * name at the given indent level.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RSS_SummaryUpdate extends JceStruct
{
    /**
     * Template created on the first readFrom and then shared by every later read of this class;
     * the stream uses its type to decode tag 2 as an RSS_Summary.
     */
    static RSS_Summary defaultSummary = null;

    /**
     * Starts with a zero source ID, a zero count and no summary.
     */
    public RSS_SummaryUpdate()
    {
        this.iRSS_SourceID = 0;
        this.iUnReadCount = 0;
        this.stSummary = null;
        this.setIRSS_SourceID( this.iRSS_SourceID);
        this.setIUnReadCount( this.iUnReadCount);
        this.setStSummary( this.stSummary);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.iRSS_SourceID, "iRSS_SourceID");
        localJceDisplayer.display(this.iUnReadCount, "iUnReadCount");
        localJceDisplayer.display(this.stSummary, "stSummary");

    }

    @Override
    public boolean equals(Object obj)
    {
        RSS_SummaryUpdate other = (RSS_SummaryUpdate)obj;
        return JceUtil.equals(this.iRSS_SourceID, other.iRSS_SourceID) &&
                JceUtil.equals(this.iUnReadCount, other.iUnReadCount) &&
                JceUtil.equals(this.stSummary, other.stSummary);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // The current field value is passed only as the type-matching default; the tag is
        // required, so if it is absent the stream throws instead of falling back to that value.
        this.setIRSS_SourceID(paramJceInputStream.read(this.iRSS_SourceID, 0, true));
        this.setIUnReadCount(paramJceInputStream.read(this.iUnReadCount, 1, true));
        // The template must exist before the tag-2 read below, so it is built here on the first
        // call.
        if (null == defaultSummary)
            defaultSummary = new RSS_Summary();
        this.setStSummary((RSS_Summary)paramJceInputStream.read(defaultSummary, 2, true));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.iRSS_SourceID, 0);
        paramJceOutputStream.write(this.iUnReadCount, 1);
        // Tag 2 is written with no null check, unlike the optional strings in other structs of
        // this package.
        paramJceOutputStream.write(this.stSummary, 2);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // Copying is left to the superclass, and nothing here duplicates stSummary.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            // If cloning is refused, this fails when assertions are enabled; with them disabled
            // the method returns null.
            assert (false);
        }
        return localObject;
    }

    public void setIRSS_SourceID(int paramInt)
    {
        this.iRSS_SourceID = paramInt;
    }

    public void setStSummary(RSS_Summary paramRSS_Summary)
    {
        this.stSummary = paramRSS_Summary;
    }

    public void setIUnReadCount(int paramInt)
    {
        this.iUnReadCount = paramInt;
    }

    public int iRSS_SourceID;
    public RSS_Summary stSummary;
    public int iUnReadCount;
}
