/*
 * Request struct of three ints, groupId, globeIdBeginId and max, under tags 0, 1 and 2. writeTo
 * and readFrom map them in that order, and the tags must stay equal in both methods for a round
 * trip to restore the same values.
 */
package MRSS;

/**
 * 获取RSS分组详细信息请求单元
 *
 **/
public final class RSS_GroupInfoReq extends com.qq.taf.jce.JceStruct
{

    public int groupId = 0;
    public void setGroupId(int GroupId)
    {
        this.groupId = GroupId;
    }

    public int globeIdBeginId = 0;
    public void setGlobeIdBeginId(int GlobeIdBeginId)
    {
        this.globeIdBeginId = GlobeIdBeginId;
    }

    public int max = 0;
    public void setMax(int Max)
    {
        this.max = Max;
    }

    /**
     * Leaves all three ints at 0, since each setter receives the field's current initializer
     * value.
     */
    public RSS_GroupInfoReq()
    {
        setGroupId(groupId);
        setGlobeIdBeginId(globeIdBeginId);
        setMax(max);
    }

    @Override
    public boolean equals(Object o)
    {
        RSS_GroupInfoReq t = (RSS_GroupInfoReq) o;
        return (
            com.qq.taf.jce.JceUtil.equals(this.groupId, t.groupId) &&
            com.qq.taf.jce.JceUtil.equals(this.globeIdBeginId, t.globeIdBeginId) &&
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
        _os.write(this.groupId, 0);
        _os.write(this.globeIdBeginId, 1);
        _os.write(this.max, 2);
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        // These labels differ from the field names and affect only the text output, not the wire
        // format.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.groupId,"iRSS_GroupID");
        _ds.display(this.globeIdBeginId,"iRSS_GlobeIDBeginID");
        _ds.display(this.max,"iMax");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is)
    {
        // The field value passed in selects the int read overload; every tag here is marked
        // required.
        setGroupId(_is.read(groupId, 0, true));
        setGlobeIdBeginId(_is.read(globeIdBeginId, 1, true));
        setMax(_is.read(max, 2, true));
    }

}
