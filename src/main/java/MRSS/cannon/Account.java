/*
 * Describes a message author's profile as a 23-field JCE record, covering identity and flags,
 * location, birth fields, signature, avatar and follower counts. Tags start at 1 rather than 0 and
 * run to 23 in declaration order. readFrom requires every tag, and writeTo emits the fields under
 * the same numbers. equals first rejects any object that is not an Account and then compares every
 * field in tag order. Some display labels differ from the field names, so accountId prints as id
 * and the byte flags print with an is prefix.
 */
package MRSS.cannon;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 *信息发布者的详细信息
 */
public final class Account extends JceStruct 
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
    *是否实名认证
    */
    public byte verifyCharName = 0;

    /**
    *是否被禁言
    */
    public byte forbidden = 0;

    /**
    *是否绑定手机
    */
    public byte bindMobile = 0;

    /**
    *是否是运营账号
    */
    public byte assistant = 0;

    /**
    *性别
    */
    public int gender = 0;

    /**
    *国家码
    */
    public String country = "";

    /**
    *省份码
    */
    public String province = "";

    /**
    *所在城市
    */
    public String city = "";

    /**
    *区县码
    */
    public String district = "";

    /**
    *出生年份,0表示未指定
    */
    public short birthYear = 0;

    /**
    *出生月份,0表示未指定
    */
    public short birthMonth = 0;

    /**
    *出生日期,0表示未指定
    */
    public short birthDate = 0;

    /**
    *年龄
    */
    public short age = 0;

    /**
    *用户签名
    */
    public String summary = "";

    /**
    *头像url
    */
    public String faceUrl = "";

    /**
    *发布者是否是登录用户的关注者
    */
    public byte follower = 0;

    /**
    *发布者是否是登录用户关注的人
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
    *发表消息的数目
    */
    public int postAmount = 0;

    /**
     * The setter calls assign each field its own initializer, so a new Account holds empty strings
     * and zeros, and its birth fields start at the 0 that their notes define as unspecified.
     */
    public Account()
    {
        setAccountId(accountId);
        setNickName(nickName);
        setVip(vip);
        setVerifyCharName(verifyCharName);
        setForbidden(forbidden);
        setBindMobile(bindMobile);
        setAssistant(assistant);
        setGender(gender);
        setCountry(country);
        setProvince(province);
        setCity(city);
        setDistrict(district);
        setBirthYear(birthYear);
        setBirthMonth(birthMonth);
        setBirthDate(birthDate);
        setAge(age);
        setSummary(summary);
        setFaceUrl(faceUrl);
        setFollower(follower);
        setFollowing(following);
        setFollowerAmount(followerAmount);
        setFollowingAmount(followingAmount);
        setPostAmount(postAmount);
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    /**
     * Stores the byte as given; no check limits it to 0 or 1, so any byte value passes unchanged
     * through tag 3.
     */
    public void setVip(byte vip)
    {
        this.vip = vip;
    }

    public void setVerifyCharName(byte verifyCharName)
    {
        this.verifyCharName = verifyCharName;
    }

    public void setForbidden(byte forbidden)
    {
        this.forbidden = forbidden;
    }

    public void setBindMobile(byte bindMobile)
    {
        this.bindMobile = bindMobile;
    }

    public void setAssistant(byte assistant)
    {
        this.assistant = assistant;
    }

    /**
     * gender is an int in this record, while SimpleAccount holds it as a byte; the two records are
     * decoded on their own, and nothing here converts one into the other.
     */
    public void setGender(int gender)
    {
        this.gender = gender;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setDistrict(String district)
    {
        this.district = district;
    }

    /**
     * A value of 0 is the unspecified marker; other values are stored unchecked. age is a separate
     * field and is not derived from the birth fields here.
     */
    public void setBirthYear(short birthYear)
    {
        this.birthYear = birthYear;
    }

    public void setBirthMonth(short birthMonth)
    {
        this.birthMonth = birthMonth;
    }

    public void setBirthDate(short birthDate)
    {
        this.birthDate = birthDate;
    }

    public void setAge(short age)
    {
        this.age = age;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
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

    /**
     * The follower, following and post counts are plain ints stored as given, with no check for
     * negative values.
     */
    public void setFollowerAmount(int followerAmount)
    {
        this.followerAmount = followerAmount;
    }

    public void setFollowingAmount(int followingAmount)
    {
        this.followingAmount = followingAmount;
    }

    public void setPostAmount(int postAmount)
    {
        this.postAmount = postAmount;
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
        // Appends each field with its label to sb in tag order; level is handed to JceDisplayer
        // for nested indentation.
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(accountId, "id");
        _os.display(nickName, "nickName");
        _os.display(vip, "isVIP");
        _os.display(verifyCharName, "isVerifyCharName");
        _os.display(forbidden, "isForbbiden");
        _os.display(bindMobile, "isBindMobile");
        _os.display(assistant, "isAssistant");
        _os.display(gender, "gender");
        _os.display(country, "country");
        _os.display(province, "province");
        _os.display(city, "city");
        _os.display(district, "district");
        _os.display(birthYear, "birthYear");
        _os.display(birthMonth, "birthMonth");
        _os.display(birthDate, "birthDate");
        _os.display(age, "age");
        _os.display(summary, "summary");
        _os.display(faceUrl, "faceUrl");
        _os.display(follower, "isFollower");
        _os.display(following, "isFollowing");
        _os.display(followerAmount, "followerAmount");
        _os.display(followingAmount, "followingAmount");
        _os.display(postAmount, "postAmount");
    }

    @Override
    public boolean equals(Object o)
    {
        // A null argument or any other type returns false here, before the cast, so the cast below
        // cannot fail.
        if (!(o instanceof Account))
            return false;
        Account t = (Account) o;
        return (
        JceUtil.equals(accountId, t.accountId)
        && JceUtil.equals(nickName, t.nickName)
        && JceUtil.equals(vip, t.vip)
        && JceUtil.equals(verifyCharName, t.verifyCharName)
        && JceUtil.equals(forbidden, t.forbidden)
        && JceUtil.equals(bindMobile, t.bindMobile)
        && JceUtil.equals(assistant, t.assistant)
        && JceUtil.equals(gender, t.gender)
        && JceUtil.equals(country, t.country)
        && JceUtil.equals(province, t.province)
        && JceUtil.equals(city, t.city)
        && JceUtil.equals(district, t.district)
        && JceUtil.equals(birthYear, t.birthYear)
        && JceUtil.equals(birthMonth, t.birthMonth)
        && JceUtil.equals(birthDate, t.birthDate)
        && JceUtil.equals(age, t.age)
        && JceUtil.equals(summary, t.summary)
        && JceUtil.equals(faceUrl, t.faceUrl)
        && JceUtil.equals(follower, t.follower)
        && JceUtil.equals(following, t.following)
        && JceUtil.equals(followerAmount, t.followerAmount)
        && JceUtil.equals(followingAmount, t.followingAmount)
        && JceUtil.equals(postAmount, t.postAmount)
        );
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        // No tag 0 is defined for this record. Every tag from 1 to 23 is required, so any absent
        // field makes the reader fail.
        setAccountId(_is.readString(1, true));
        setNickName(_is.readString(2, true));
        // For byte, short and int fields the current field value is passed only to pick the read
        // overload that matches the field's width; a required read never falls back to it.
        setVip(_is.read(vip, 3, true));
        setVerifyCharName(_is.read(verifyCharName, 4, true));
        setForbidden(_is.read(forbidden, 5, true));
        setBindMobile(_is.read(bindMobile, 6, true));
        setAssistant(_is.read(assistant, 7, true));
        setGender(_is.read(gender, 8, true));
        setCountry(_is.readString(9, true));
        setProvince(_is.readString(10, true));
        setCity(_is.readString(11, true));
        setDistrict(_is.readString(12, true));
        // Birth year, month, date and age come in as shorts from tags 13 to 16; a 0 passes through
        // unchanged and stays the unspecified marker.
        setBirthYear(_is.read(birthYear, 13, true));
        setBirthMonth(_is.read(birthMonth, 14, true));
        setBirthDate(_is.read(birthDate, 15, true));
        setAge(_is.read(age, 16, true));
        setSummary(_is.readString(17, true));
        setFaceUrl(_is.readString(18, true));
        setFollower(_is.read(follower, 19, true));
        setFollowing(_is.read(following, 20, true));
        setFollowerAmount(_is.read(followerAmount, 21, true));
        setFollowingAmount(_is.read(followingAmount, 22, true));
        setPostAmount(_is.read(postAmount, 23, true));
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // Tag numbers and order mirror readFrom; changing a number on only one side makes records
        // written here decode into the wrong fields.
        _os.write(accountId, 1);
        _os.write(nickName, 2);
        _os.write(vip, 3);
        _os.write(verifyCharName, 4);
        _os.write(forbidden, 5);
        _os.write(bindMobile, 6);
        _os.write(assistant, 7);
        _os.write(gender, 8);
        _os.write(country, 9);
        _os.write(province, 10);
        _os.write(city, 11);
        _os.write(district, 12);
        _os.write(birthYear, 13);
        _os.write(birthMonth, 14);
        _os.write(birthDate, 15);
        _os.write(age, 16);
        _os.write(summary, 17);
        _os.write(faceUrl, 18);
        _os.write(follower, 19);
        _os.write(following, 20);
        _os.write(followerAmount, 21);
        _os.write(followingAmount, 22);
        _os.write(postAmount, 23);
    }

}
