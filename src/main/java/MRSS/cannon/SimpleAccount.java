/*
 * Holds a reduced account profile as a ten-field JCE record with tags 1 to 10. On read, tags 1 to
 * 6 are required, while tags 7 to 10, the follow flags and counts, are optional and keep the
 * field's current value when absent. writeTo always writes all ten tags, so the records it
 * produces carry every field. equals rejects objects that are not a SimpleAccount before it
 * compares the fields.
 */
package MRSS.cannon;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 *简单的账号表示
 */
public final class SimpleAccount extends JceStruct 
{
    /**
    *用户id
    */
    public String accountId = "";

    /**
    *昵称
    */
    public String nickName = "";

    /**
    *是否vip
    */
    public byte vip = 0;

    /**
    *是否被禁言
    */
    public byte forbidden = 0;

    /**
    *性别
    */
    public byte gender = 0;

    /**
    *头像url
    */
    public String faceUrl = "";

    /**
    *是否登录用户的关注者
    */
    public byte follower = 0;

    /**
    *是否是登录用户关注的人
    */
    public byte following = 0;

    /**
    *粉丝数目
    */
    public int followerAmount = 0;

    /**
    *关注的人数
    */
    public int followingAmount = 0;

    /**
     * The setter calls assign each field its initializer, which matters here: an optional tag
     * missing on read leaves that initial 0 in a new instance.
     */
    public SimpleAccount()
    {
        setAccountId(accountId);
        setNickName(nickName);
        setVip(vip);
        setForbidden(forbidden);
        setGender(gender);
        setFaceUrl(faceUrl);
        setFollower(follower);
        setFollowing(following);
        setFollowerAmount(followerAmount);
        setFollowingAmount(followingAmount);
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setVip(byte vip)
    {
        this.vip = vip;
    }

    public void setForbidden(byte forbidden)
    {
        this.forbidden = forbidden;
    }

    /**
     * gender is a byte here, unlike the int in Account, so it is read and written with the byte
     * overloads under tag 5.
     */
    public void setGender(byte gender)
    {
        this.gender = gender;
    }

    public void setFaceUrl(String faceUrl)
    {
        this.faceUrl = faceUrl;
    }

    public void setFollower(byte follower)
    {
        this.follower = follower;
    }

    public void setFollowing(byte following)
    {
        this.following = following;
    }

    public void setFollowerAmount(int followerAmount)
    {
        this.followerAmount = followerAmount;
    }

    public void setFollowingAmount(int followingAmount)
    {
        this.followingAmount = followingAmount;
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
        // Appends each field with its label to sb in tag order; accountId prints as id and the
        // byte flags print with an is prefix.
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(accountId, "id");
        _os.display(nickName, "nickName");
        _os.display(vip, "isVIP");
        _os.display(forbidden, "isForbbiden");
        _os.display(gender, "gender");
        _os.display(faceUrl, "faceUrl");
        _os.display(follower, "isFollower");
        _os.display(following, "isFollowing");
        _os.display(followerAmount, "followerAmount");
        _os.display(followingAmount, "followingAmount");
    }

    @Override
    public boolean equals(Object o)
    {
        // A null argument or any other type returns false here, before the cast is reached.
        if (!(o instanceof SimpleAccount))
            return false;
        SimpleAccount t = (SimpleAccount) o;
        return (
        JceUtil.equals(accountId, t.accountId)
        && JceUtil.equals(nickName, t.nickName)
        && JceUtil.equals(vip, t.vip)
        && JceUtil.equals(forbidden, t.forbidden)
        && JceUtil.equals(gender, t.gender)
        && JceUtil.equals(faceUrl, t.faceUrl)
        && JceUtil.equals(follower, t.follower)
        && JceUtil.equals(following, t.following)
        && JceUtil.equals(followerAmount, t.followerAmount)
        && JceUtil.equals(followingAmount, t.followingAmount)
        );
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // Tags 1 to 6 are required; a stream missing any of them makes the reader fail.
        setAccountId(_is.readString(1, true));
        setNickName(_is.readString(2, true));
        setVip(_is.read(vip, 3, true));
        setForbidden(_is.read(forbidden, 4, true));
        setGender(_is.read(gender, 5, true));
        setFaceUrl(_is.readString(6, true));
        // This read is optional. The current follower value is passed as the default, so when tag
        // 7 is absent the field keeps what it held. For example, a new instance reading a stream
        // with only tags 1 to 6 ends with follower, following and both counts at 0.
        setFollower(_is.read(follower, 7, false));
        setFollowing(_is.read(following, 8, false));
        setFollowerAmount(_is.read(followerAmount, 9, false));
        setFollowingAmount(_is.read(followingAmount, 10, false));
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // All ten tags are written without condition, so the optional reads of tags 7 to 10 always
        // find their values in records produced here.
        _os.write(accountId, 1);
        _os.write(nickName, 2);
        _os.write(vip, 3);
        _os.write(forbidden, 4);
        _os.write(gender, 5);
        _os.write(faceUrl, 6);
        _os.write(follower, 7);
        _os.write(following, 8);
        _os.write(followerAmount, 9);
        _os.write(followingAmount, 10);
    }

}
