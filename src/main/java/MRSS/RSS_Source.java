/*
 * Holds one source record as a JCE struct of nine fields: the ints id, priority and groupId, four
 * strings, and the ints isPage and isDefault. writeTo sends them under tags 0 to 8 in declaration
 * order, and readFrom reads the same tags back, so a field's tag must not change on one side only.
 * On read, tags 0 to 6 are required, while 7 and 8 may be absent from the stream.
 */
package MRSS;

/**
 * RSS源
 *
 **/
public final class RSS_Source extends com.qq.taf.jce.JceStruct
{

    public int id = 0;
    public void setId(int Id)
    {
        this.id = Id;
    }

    public int priority = 0;
    public void setPriority(int Priority)
    {
        this.priority = Priority;
    }

    public int groupId = 0;
    public void setGroupId(int GroupId)
    {
        this.groupId = GroupId;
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

    public String iconUrl = "";
    public void setIconUrl(String IconUrl)
    {
        this.iconUrl = IconUrl;
    }

    public String url = "";
    public void setUrl(String Url)
    {
        this.url = Url;
    }

    public int isPage = 0;
    public void setIsPage(int IsPage)
    {
        this.isPage = IsPage;
    }

    public int isDefault = 0;
    public void setIsDefault(int IsDefault)
    {
        this.isDefault = IsDefault;
    }

    /**
     * Each setter receives the value the field already holds, so a new source keeps 0 for every
     * int and empty strings.
     */
    public RSS_Source()
    {
        setId(id);
        setPriority(priority);
        setGroupId(groupId);
        setTitle(title);
        setDescription(description);
        setIconUrl(iconUrl);
        setUrl(url);
        setIsPage(isPage);
        setIsDefault(isDefault);
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares all nine fields through JceUtil.equals, so two sources that differ only in
        // isDefault are unequal.
        RSS_Source t = (RSS_Source) o;
        return (
            com.qq.taf.jce.JceUtil.equals(this.id, t.id) &&
            com.qq.taf.jce.JceUtil.equals(this.priority, t.priority) &&
            com.qq.taf.jce.JceUtil.equals(this.groupId, t.groupId) &&
            com.qq.taf.jce.JceUtil.equals(this.title, t.title) &&
            com.qq.taf.jce.JceUtil.equals(this.description, t.description) &&
            com.qq.taf.jce.JceUtil.equals(this.iconUrl, t.iconUrl) &&
            com.qq.taf.jce.JceUtil.equals(this.url, t.url) &&
            com.qq.taf.jce.JceUtil.equals(this.isPage, t.isPage) &&
            com.qq.taf.jce.JceUtil.equals(this.isDefault, t.isDefault) 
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
        // The tag numbers here are the wire contract with readFrom and with any peer decoding this
        // struct.
        _os.write(this.id, 0);
        _os.write(this.priority, 1);
        _os.write(this.groupId, 2);
        _os.write(this.title, 3);
        _os.write(this.description, 4);
        _os.write(this.iconUrl, 5);
        _os.write(this.url, 6);
        _os.write(this.isPage, 7);
        _os.write(this.isDefault, 8);
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        // Display labels are text only; renaming one changes the printed output but not the
        // encoded bytes.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.id,"iID");
        _ds.display(this.priority,"iPri");
        _ds.display(this.groupId,"iGroupID");
        _ds.display(this.title,"sTitle");
        _ds.display(this.description,"sDescription");
        _ds.display(this.iconUrl,"sIconUrl");
        _ds.display(this.url,"sUrl");
        _ds.display(this.isPage,"iIsPage");
        _ds.display(this.isDefault,"iIsDefault");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is)
    {
        setId(_is.read(id, 0, true));
        setPriority(_is.read(priority, 1, true));
        setGroupId(_is.read(groupId, 2, true));
        setTitle(_is.readString(3, true));
        setDescription(_is.readString(4, true));
        setIconUrl(_is.readString(5, true));
        setUrl(_is.readString(6, true));
        // the last two fields are optional on the wire
        setIsPage(_is.read(isPage, 7, false));
        // When a tag is missing, the reader returns the value passed in, so the field keeps its
        // current value. On a fresh object, decoding a stream that ends after tag 6 leaves both
        // isPage and isDefault at 0.
        setIsDefault(_is.read(isDefault, 8, false));
    }

}
