/*
 * Holds one RSS group record as a JCE struct: a numeric id, a priority, three strings and a list
 * of sources. writeTo and readFrom use tags 0 to 5 in field order, so both methods must keep the
 * same tag per field for a round trip, and peers, to decode correctly. display prints the same
 * fields under separate labels. readFrom fills the list through a shared static template list that
 * holds one RSS_Source and is built on the first read.
 */
package MRSS;

import java.util.ArrayList;

/**
 * RSS分组
 *
 **/
public final class RSS_Group extends com.qq.taf.jce.JceStruct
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

    /**
     * Null until a setter or readFrom assigns it; writeTo passes it to the stream as it stands.
     */
    public ArrayList rssList = null;
    public void setRssList(ArrayList RssList)
    {
        this.rssList = RssList;
    }

    /**
     * Each setter gets the field's own initializer value, so a new group has id 0, priority 0,
     * empty strings and a null list.
     */
    public RSS_Group()
    {
        setId(id);
        setPriority(priority);
        setTitle(title);
        setDescription(description);
        setIconUrl(iconUrl);
        setRssList(rssList);
    }

    @Override
    public boolean equals(Object o)
    {
        RSS_Group t = (RSS_Group) o;
        return (
            com.qq.taf.jce.JceUtil.equals(this.id, t.id) &&
            com.qq.taf.jce.JceUtil.equals(this.priority, t.priority) &&
            com.qq.taf.jce.JceUtil.equals(this.title, t.title) &&
            com.qq.taf.jce.JceUtil.equals(this.description, t.description) &&
            com.qq.taf.jce.JceUtil.equals(this.iconUrl, t.iconUrl) &&
            com.qq.taf.jce.JceUtil.equals(this.rssList, t.rssList) 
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
        _os.write(this.id, 0);
        _os.write(this.priority, 1);
        _os.write(this.title, 2);
        _os.write(this.description, 3);
        _os.write(this.iconUrl, 4);
        _os.write(this.rssList, 5);
    }

    @Override
    public void display(StringBuilder _os, int _level)
    {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.id,"iID");
        _ds.display(this.priority,"iPri");
        _ds.display(this.title,"sTitle");
        _ds.display(this.description,"sDescription");
        _ds.display(this.iconUrl,"sIconUrl");
        _ds.display(this.rssList,"vecRSS");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is)
    {
        // Tags 0 to 4 are all marked required and match the tags writeTo uses.
        setId(_is.read(id, 0, true));
        setPriority(_is.read(priority, 1, true));
        setTitle(_is.readString(2, true));
        setDescription(_is.readString(3, true));
        setIconUrl(_is.readString(4, true));

        // The one-element list acts as the template from which the reader takes the element type.
        // It is built once and then reused by every later read in any instance.
        if (null == defaultSources)
        {
            defaultSources = new ArrayList();
            RSS_Source source = new RSS_Source();
            defaultSources.add(source);
        }
        setRssList((ArrayList)_is.read(defaultSources, 5, true));
    }

    static ArrayList defaultSources;

}
