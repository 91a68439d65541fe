/*
 * Holds one login reply as a tagged JCE record and converts it to and from JCE streams. readFrom
 * decodes tags 0 to 7 in field order through the setters, and writeTo emits the same fields under
 * the same tags, so the two methods must change together. Both list fields are decoded against
 * static one-element template lists that readFrom builds on first use and that every ResLogin then
 * shares. display and equals walk the fields in that same tag order.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ResLogin extends JceStruct 
{
    public String guid = "";

    /**
    Proxy服务器列表
    */
    public ArrayList proxyList = null;

    public byte clientUpdate = 0;

    /**
    客户端升级时显示的消息
    */
    public String clientUpdateNotice = "";

    /**
    新版客户端URL地址
    */
    public String clientUrlN = "";

    public int defaultVersion = 0;

    /**
    RSS分组
    */
    public ArrayList rssGroup = null;

    /**
    返回信息
    */
    public String retString = "";

    /**
     * Each setter call assigns a field its own initializer value, so a new instance starts with
     * empty strings, zero numbers and null lists until readFrom or the setters fill it.
     */
    public ResLogin()
    {
        setGuid(guid);
        setProxyList(proxyList);
        setClientUpdate(clientUpdate);
        setClientUpdateNotice(clientUpdateNotice);
        setClientUrlN(clientUrlN);
        setDefaultVersion(defaultVersion);
        setRssGroup(rssGroup);
        setRetString(retString);
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setProxyList(ArrayList proxyList)
    {
        this.proxyList = proxyList;
    }

    public void setClientUpdate(byte clientUpdate)
    {
        this.clientUpdate = clientUpdate;
    }

    public void setClientUpdateNotice(String clientUpdateNotice)
    {
        this.clientUpdateNotice = clientUpdateNotice;
    }

    public void setClientUrlN(String clientUrlN)
    {
        this.clientUrlN = clientUrlN;
    }

    public void setDefaultVersion(int defaultVersion)
    {
        this.defaultVersion = defaultVersion;
    }

    public void setRssGroup(ArrayList rssGroup)
    {
        this.rssGroup = rssGroup;
    }

    public void setRetString(String retString)
    {
        this.retString = retString;
    }

    @Override
    public Object clone()
    {
        // Returns whatever super.clone() yields; if that throws CloneNotSupportedException the
        // result stays null, and the assert only trips when assertions are enabled.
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
        _os.display(guid, "sGUID");
        _os.display(proxyList, "vProxyList");
        _os.display(clientUpdate, "bClientUpdate");
        _os.display(clientUpdateNotice, "sClientUpdateNotice");
        _os.display(clientUrlN, "sClientUrlN");
        _os.display(defaultVersion, "iDefaultVersion");
        _os.display(rssGroup, "vecRSSGroup");
        _os.display(retString, "retString");
    }

    @Override
    public boolean equals(Object o)
    {
        ResLogin t = (ResLogin) o;
        // Compares all eight fields with JceUtil.equals in tag order and stops at the first one
        // that differs.
        return (
        JceUtil.equals(guid, t.guid)
        && JceUtil.equals(proxyList, t.proxyList)
        && JceUtil.equals(clientUpdate, t.clientUpdate)
        && JceUtil.equals(clientUpdateNotice, t.clientUpdateNotice)
        && JceUtil.equals(clientUrlN, t.clientUrlN)
        && JceUtil.equals(defaultVersion, t.defaultVersion)
        && JceUtil.equals(rssGroup, t.rssGroup)
        && JceUtil.equals(retString, t.retString)
        );
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Tags 0 through 6 are read as required, so a payload missing any of them makes the reader
        // fail rather than leave the field at its default.
        setGuid(_is.readString(0, true));

        // The reader needs a sample element to know what to decode into the list; one empty string
        // makes tag 1 decode as a list of strings. The template is built once and kept in a static
        // field for all later reads.
        if (proxyListTemplate == null)
        {
            proxyListTemplate = new ArrayList();
            proxyListTemplate.add("");
        }

        setProxyList((ArrayList) _is.read(proxyListTemplate, 1, true));
        setClientUpdate(_is.read(clientUpdate, 2, true));
        setClientUpdateNotice(_is.readString(3, true));
        setClientUrlN(_is.readString(4, true));
        setDefaultVersion(_is.read(defaultVersion, 5, true));

        // Same template scheme as the proxy list, but with one RSS_Group so that tag 6 decodes as
        // a list of RSS_Group records.
        if (groupListTemplate == null)
        {
            groupListTemplate = new ArrayList();
            groupListTemplate.add(new RSS_Group());
        }

        setRssGroup((ArrayList) _is.read(groupListTemplate, 6, true));
        // Tag 7 is the only optional field in this record; when it is absent the reader does not
        // fail.
        setRetString(_is.readString(7, false));
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(guid, 0);
        _os.write(proxyList, 1);
        _os.write(clientUpdate, 2);
        _os.write(clientUpdateNotice, 3);
        _os.write(clientUrlN, 4);
        _os.write(defaultVersion, 5);
        _os.write(rssGroup, 6);

        // retString is the only field checked for null before writing; when it is null tag 7 is
        // left out, which the optional read of tag 7 accepts.
        if (retString != null)
        {
            _os.write(retString, 7);
        }

    }

    /**
     * Filled lazily by readFrom and shared by every ResLogin; only the type of the single entry in
     * each list matters to the reader.
     */
    static ArrayList proxyListTemplate;
    static ArrayList groupListTemplate;
}
