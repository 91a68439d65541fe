/*
 * Holds one summary record as a JCE struct of three ints (id, sourceId, globeId) and five strings,
 * the last being lastPubTime kept as text. writeTo emits them under tags 0 to 7 in declaration
 * order, and readFrom reads those same tags, all marked required. display lists the fields under
 * separate labels used only for text output.
 */
package MRSS;

/**
 * RSS摘要
 *
 **/
public final class RSS_Summary extends com.qq.taf.jce.JceStruct
{

    public int id = 0;
    public void setId(int Id)
    {
        this.id = Id;
    }

    public int sourceId = 0;
    public void setSourceId(int SourceId)
    {
        this.sourceId = SourceId;
    }

    public int globeId = 0;
    public void setGlobeId(int GlobeId)
    {
        this.globeId = GlobeId;
    }

    public String title = "";
    public void setTitle(String Title)
    {
        this.title = Title;
    }

    public String description = "";
    public void setDescription(String Description)
    {
        this.description = Description;
    }

    public String picUrl = "";
    public void setPicUrl(String PicUrl)
    {
        this.picUrl = PicUrl;
    }

    public String url = "";
    public void setUrl(String Url)
    {
        this.url = Url;
    }

    public String lastPubTime = "";
    public void setLastPubTime(String LastPubTime)
    {
        this.lastPubTime = LastPubTime;
    }

    /**
     * Passes each field's own initializer back through its setter, leaving the ints at 0 and the
     * strings empty.
     */
    public RSS_Summary()
    {
        setId(id);
        setSourceId(sourceId);
        setGlobeId(globeId);
        setTitle(title);
        setDescription(description);
        setPicUrl(picUrl);
        setUrl(url);
        setLastPubTime(lastPubTime);
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares all eight fields through JceUtil.equals in declaration order, and && stops at
        // the first mismatch.
        RSS_Summary t = (RSS_Summary) o;
        return (
            com.qq.taf.jce.JceUtil.equals(this.id, t.id) &&
            com.qq.taf.jce.JceUtil.equals(this.sourceId, t.sourceId) &&
            com.qq.taf.jce.JceUtil.equals(this.globeId, t.globeId) &&
            com.qq.taf.jce.JceUtil.equals(this.title, t.title) &&
            com.qq.taf.jce.JceUtil.equals(this.description, t.description) &&
            com.qq.taf.jce.JceUtil.equals(this.picUrl, t.picUrl) &&
            com.qq.taf.jce.JceUtil.equals(this.url, t.url) &&
            com.qq.taf.jce.JceUtil.equals(this.lastPubTime, t.lastPubTime) 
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
        // Changing a tag number here without changing readFrom, and its peers, breaks decoding.
        _os.write(this.id, 0);
        _os.write(this.sourceId, 1);
        _os.write(this.globeId, 2);
        _os.write(this.title, 3);
        _os.write(this.description, 4);
        _os.write(this.picUrl, 5);
        _os.write(this.url, 6);
        _os.write(this.lastPubTime, 7);
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.id,"iID");
        _ds.display(this.sourceId,"iSourceID");
        _ds.display(this.globeId,"iGlobeID");
        _ds.display(this.title,"sTitle");
        _ds.display(this.description,"sDescription");
        _ds.display(this.picUrl,"sPicUrl");
        _ds.display(this.url,"sUrl");
        _ds.display(this.lastPubTime,"sLastPubTime");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is)
    {
        // The int overload reads tags 0 to 2 and readString reads tags 3 to 7, matching the types
        // written.
        setId(_is.read(id, 0, true));
        setSourceId(_is.read(sourceId, 1, true));
        setGlobeId(_is.read(globeId, 2, true));
        setTitle(_is.readString(3, true));
        setDescription(_is.readString(4, true));
        setPicUrl(_is.readString(5, true));
        setUrl(_is.readString(6, true));
        // lastPubTime is read as a plain string; no date parsing happens here.
        setLastPubTime(_is.readString(7, true));
    }

}
