/*
 * Bundles seven string fields describing a client device and its user as one JCE record. readFrom
 * takes tags 0 to 6 in field order, and writeTo writes the fields back under the same tags, so a
 * record written by one instance reads back into an equal one. equals compares the same seven
 * strings, and display prints them under short labels, for example sLC for locale.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UserInfo extends JceStruct 
{
    /**
    IMEI
    */
    public String imei = "";

    /**
    GUID
    */
    public String guid = "";

    /**
    
        Locale
    
    */
    public String locale = "";

    /**
    渠道号
    */
    public String channel = "";

    /**
    客户端信息
    */
    public String qua = "";

    /**
    手机信息
    */
    public String cellphone = "";

    /**
    UIN
    */
    public String uin = "";

    /**
     * The setter calls assign each field its empty-string initializer, so every field starts as an
     * empty string rather than null.
     */
    public UserInfo()
    {
        setImei(imei);
        setGuid(guid);
        setLocale(locale);
        setChannel(channel);
        setQua(qua);
        setCellphone(cellphone);
        setUin(uin);
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public void setQua(String qua)
    {
        this.qua = qua;
    }

    public void setCellphone(String cellphone)
    {
        this.cellphone = cellphone;
    }

    public void setUin(String uin)
    {
        this.uin = uin;
    }

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void display(StringBuilder sb, int level)
    {
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(imei, "sIMEI");
        _os.display(guid, "sGUID");
        _os.display(locale, "sLC");
        _os.display(channel, "sChannel");
        _os.display(qua, "sQUA");
        _os.display(cellphone, "sCellphone");
        _os.display(uin, "sUin");
    }

    @Override
    public boolean equals(Object o)
    {
        UserInfo t = (UserInfo) o;
        return (
        JceUtil.equals(imei, t.imei)
        && JceUtil.equals(guid, t.guid)
        && JceUtil.equals(locale, t.locale)
        && JceUtil.equals(channel, t.channel)
        && JceUtil.equals(qua, t.qua)
        && JceUtil.equals(cellphone, t.cellphone)
        && JceUtil.equals(uin, t.uin)
        );
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Every tag is required, so a stream missing any of the seven strings makes the reader
        // fail instead of leaving the field empty.
        setImei(_is.readString(0, true));
        setGuid(_is.readString(1, true));
        setLocale(_is.readString(2, true));
        setChannel(_is.readString(3, true));
        setQua(_is.readString(4, true));
        setCellphone(_is.readString(5, true));
        setUin(_is.readString(6, true));
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // Tag numbers here must match readFrom one for one; renumbering on only one side breaks
        // round trips with data already written.
        _os.write(imei, 0);
        _os.write(guid, 1);
        _os.write(locale, 2);
        _os.write(channel, 3);
        _os.write(qua, 4);
        _os.write(cellphone, 5);
        _os.write(uin, 6);
    }

}
