/*
 * Represents one posted message as an 18-field JCE record. It holds an id and time, the author,
 * byte codes for status and kind, the text, links to the root and parent messages, forwarding data
 * and lists of attachment URLs. readFrom decodes tags 1 to 18, all required, and writeTo writes
 * the same tags in the same order. The three list fields use static one-element templates that
 * readFrom creates on first use and then reuses for every Msg. equals rejects objects that are not
 * a Msg before it compares all the fields.
 */
package MRSS.cannon;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class Msg extends JceStruct 
{
    /**
    消息唯一标示
    */
    public long msgId = 0L;

    /**
    消息创建时间
    */
    public int time = 0;

    /**
    消息发表者
    */
    public String author = "";

    /**
    消息状态
    */
    public byte status = 0;

    /**
    消息类型
    */
    public byte type = 0;

    /**
    内容类型
    */
    public byte contentType = 0;

    /**
    消息源
    */
    public byte source = 0;

    /**
    接入级别
    */
    public byte accessLevel = 0;

    /**
    内容
    */
    public String content = "";

    /**
    根id
    */
    public long rootId = 0L;

    /**
    根id所属用户
    */
    public String rootAuthor = "";

    /**
    直接上级id
    */
    public long parentId = 0L;

    /**
    直接上级id所属用户
    */
    public String parentAuthor = "";

    /**
    转发链中的作者
    */
    public ArrayList forwardAuthor = null;

    /**
    转发次数
    */
    public short forwardTimes = 0;

    /**
    回复深度
    */
    public short replyDepth = 0;

    /**
    消息附件图片url
    */
    public ArrayList imageUrls = null;

    /**
    消息附件视频url
    */
    public ArrayList videoUrls = null;

    /**
     * The setter calls assign each field its own initializer, so a new Msg has zero ids, counts
     * and codes, empty strings and null lists.
     */
    public Msg()
    {
        setMsgId(msgId);
        setTime(time);
        setAuthor(author);
        setStatus(status);
        setType(type);
        setContentType(contentType);
        setSource(source);
        setAccessLevel(accessLevel);
        setContent(content);
        setRootId(rootId);
        setRootAuthor(rootAuthor);
        setParentId(parentId);
        setParentAuthor(parentAuthor);
        setForwardAuthor(forwardAuthor);
        setForwardTimes(forwardTimes);
        setReplyDepth(replyDepth);
        setImageUrls(imageUrls);
        setVideoUrls(videoUrls);
    }

    public void setMsgId(long msgId)
    {
        this.msgId = msgId;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public void setStatus(byte status)
    {
        this.status = status;
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    public void setContentType(byte contentType)
    {
        this.contentType = contentType;
    }

    public void setSource(byte source)
    {
        this.source = source;
    }

    public void setAccessLevel(byte accessLevel)
    {
        this.accessLevel = accessLevel;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * rootId, parentId and their author fields are stored on their own; nothing here checks that a
     * parent lies under the given root or that replyDepth matches the chain.
     */
    public void setRootId(long rootId)
    {
        this.rootId = rootId;
    }

    public void setRootAuthor(String rootAuthor)
    {
        this.rootAuthor = rootAuthor;
    }

    public void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    public void setParentAuthor(String parentAuthor)
    {
        this.parentAuthor = parentAuthor;
    }

    /**
     * Keeps the list reference passed in, so later changes to that list show in this Msg and in
     * what writeTo sends.
     */
    public void setForwardAuthor(ArrayList forwardAuthor)
    {
        this.forwardAuthor = forwardAuthor;
    }

    /**
     * forwardTimes is held apart from forwardAuthor; its value is not checked against the size of
     * that list.
     */
    public void setForwardTimes(short forwardTimes)
    {
        this.forwardTimes = forwardTimes;
    }

    public void setReplyDepth(short replyDepth)
    {
        this.replyDepth = replyDepth;
    }

    public void setImageUrls(ArrayList imageUrls)
    {
        this.imageUrls = imageUrls;
    }

    public void setVideoUrls(ArrayList videoUrls)
    {
        this.videoUrls = videoUrls;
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
        // Appends every field to sb under a label equal to its field name, in tag order.
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(msgId, "msgId");
        _os.display(time, "time");
        _os.display(author, "author");
        _os.display(status, "status");
        _os.display(type, "type");
        _os.display(contentType, "contentType");
        _os.display(source, "source");
        _os.display(accessLevel, "accessLevel");
        _os.display(content, "content");
        _os.display(rootId, "rootId");
        _os.display(rootAuthor, "rootAuthor");
        _os.display(parentId, "parentId");
        _os.display(parentAuthor, "parentAuthor");
        _os.display(forwardAuthor, "forwardAuthor");
        _os.display(forwardTimes, "forwardTimes");
        _os.display(replyDepth, "replyDepth");
        _os.display(imageUrls, "imageUrls");
        _os.display(videoUrls, "videoUrls");
    }

    @Override
    public boolean equals(Object o)
    {
        // A null argument or any other type returns false here, before the cast is reached.
        if (!(o instanceof Msg))
            return false;
        Msg t = (Msg) o;
        return (
        JceUtil.equals(msgId, t.msgId)
        && JceUtil.equals(time, t.time)
        && JceUtil.equals(author, t.author)
        && JceUtil.equals(status, t.status)
        && JceUtil.equals(type, t.type)
        && JceUtil.equals(contentType, t.contentType)
        && JceUtil.equals(source, t.source)
        && JceUtil.equals(accessLevel, t.accessLevel)
        && JceUtil.equals(content, t.content)
        && JceUtil.equals(rootId, t.rootId)
        && JceUtil.equals(rootAuthor, t.rootAuthor)
        && JceUtil.equals(parentId, t.parentId)
        && JceUtil.equals(parentAuthor, t.parentAuthor)
        && JceUtil.equals(forwardAuthor, t.forwardAuthor)
        && JceUtil.equals(forwardTimes, t.forwardTimes)
        && JceUtil.equals(replyDepth, t.replyDepth)
        && JceUtil.equals(imageUrls, t.imageUrls)
        && JceUtil.equals(videoUrls, t.videoUrls)
        );
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Tags begin at 1, and each read is required, so a stream lacking any of tags 1 to 18
        // makes the reader fail. The long, int and byte fields pass their current value only to
        // pick the matching read overload.
        setMsgId(_is.read(msgId, 1, true));
        setTime(_is.read(time, 2, true));
        setAuthor(_is.readString(3, true));
        setStatus(_is.read(status, 4, true));
        setType(_is.read(type, 5, true));
        setContentType(_is.read(contentType, 6, true));
        setSource(_is.read(source, 7, true));
        setAccessLevel(_is.read(accessLevel, 8, true));
        setContent(_is.readString(9, true));
        setRootId(_is.read(rootId, 10, true));
        setRootAuthor(_is.readString(11, true));
        setParentId(_is.read(parentId, 12, true));
        setParentAuthor(_is.readString(13, true));

        // One empty string marks tag 14 as a list of strings. The template is built on the first
        // call, stored statically and reused by every later readFrom on any Msg.
        if (forwardAuthorTemplate == null)
        {
            forwardAuthorTemplate = new ArrayList();
            forwardAuthorTemplate.add("");
        }

        setForwardAuthor((ArrayList) _is.read(forwardAuthorTemplate, 14, true));
        setForwardTimes(_is.read(forwardTimes, 15, true));
        setReplyDepth(_is.read(replyDepth, 16, true));

        // imageUrls and videoUrls each get their own template of the same shape, so tags 17 and 18
        // both decode as lists of strings.
        if (imageUrlsTemplate == null)
        {
            imageUrlsTemplate = new ArrayList();
            imageUrlsTemplate.add("");
        }

        setImageUrls((ArrayList) _is.read(imageUrlsTemplate, 17, true));

        if (videoUrlsTemplate == null)
        {
            videoUrlsTemplate = new ArrayList();
            videoUrlsTemplate.add("");
        }

        setVideoUrls((ArrayList) _is.read(videoUrlsTemplate, 18, true));
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // Tags and order mirror readFrom; a field written under a different number than it is read
        // from would land in the wrong field on decode.
        _os.write(msgId, 1);
        _os.write(time, 2);
        _os.write(author, 3);
        _os.write(status, 4);
        _os.write(type, 5);
        _os.write(contentType, 6);
        _os.write(source, 7);
        _os.write(accessLevel, 8);
        _os.write(content, 9);
        _os.write(rootId, 10);
        _os.write(rootAuthor, 11);
        _os.write(parentId, 12);
        _os.write(parentAuthor, 13);
        _os.write(forwardAuthor, 14);
        _os.write(forwardTimes, 15);
        _os.write(replyDepth, 16);
        _os.write(imageUrls, 17);
        _os.write(videoUrls, 18);
    }

    /**
     * Shared by all Msg instances and filled lazily by readFrom; only the type of the single entry
     * matters to the reader.
     */
    static ArrayList forwardAuthorTemplate;
    static ArrayList imageUrlsTemplate;
    static ArrayList videoUrlsTemplate;
}
