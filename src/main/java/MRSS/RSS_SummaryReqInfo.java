/*
 * Request struct of three ints, sourceId, summaryBeginId and max, under tags 0, 1 and 2. writeTo
 * and readFrom use the same tags in the same order, and all three are required when read.
 */
package MRSS;

/**
 * 获取RSS摘要详细信息请求单元
 *
 **/
public final class RSS_SummaryReqInfo extends com.qq.taf.jce.JceStruct
{

    public int sourceId = 0;
    public void setSourceId(int SourceId)
    {
        this.sourceId = SourceId;
    }

    public int summaryBeginId = 0;
    public void setSummaryBeginId(int SummaryBeginId)
    {
        this.summaryBeginId = SummaryBeginId;
    }

    public int max = 0;
    public void setMax(int Max)
    {
        this.max = Max;
    }

    /**
     * Since each setter receives the field's initializer, a fresh request holds 0, 0 and 0.
     */
    public RSS_SummaryReqInfo()
    {
        setSourceId(sourceId);
        setSummaryBeginId(summaryBeginId);
        setMax(max);
    }

    @Override
    public boolean equals(Object o)
    {
        RSS_SummaryReqInfo t = (RSS_SummaryReqInfo) o;
        return (
            com.qq.taf.jce.JceUtil.equals(this.sourceId, t.sourceId) &&
            com.qq.taf.jce.JceUtil.equals(this.summaryBeginId, t.summaryBeginId) &&
            com.qq.taf.jce.JceUtil.equals(this.max, t.max) 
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
        // A request built with setSourceId(5), setSummaryBeginId(0) and setMax(20) writes 5 at tag
        // 0, 0 at tag 1 and 20 at tag 2, and readFrom restores those values.
        _os.write(this.sourceId, 0);
        _os.write(this.summaryBeginId, 1);
        _os.write(this.max, 2);
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.sourceId,"iRSS_SourceID");
        _ds.display(this.summaryBeginId,"iRSS_SummaryBeginID");
        _ds.display(this.max,"iMax");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is)
    {
        // Passing the current field selects the int read overload, and the value read replaces it
        // through the setter.
        setSourceId(_is.read(sourceId, 0, true));
        setSummaryBeginId(_is.read(summaryBeginId, 1, true));
        setMax(_is.read(max, 2, true));
    }

}
