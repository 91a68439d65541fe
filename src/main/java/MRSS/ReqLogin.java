/*
 * Login request holding a UserInfo struct at tag 0 and a version int at tag 1, both required, plus
 * an optional list of Statistic records at tag 2. readFrom decodes the nested types through two
 * static templates that are created on first use and shared by all instances. writeTo mirrors
 * readFrom but omits tag 2 when the list is null.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ReqLogin extends JceStruct
{
    /**
     * Template whose type lets the stream decode tag 0 as a UserInfo; it is built on the first
     * readFrom and then reused.
     */
    static UserInfo defaultUserInfo = null;
    /**
     * One-element list whose Statistic entry sets the element type used to decode tag 2.
     */
    static ArrayList defaultStatistics = null;

    /**
     * stStatistic starts null, so a new request leaves tag 2 out when written.
     */
    public ReqLogin()
    {
        this.stUI = null;
        this.iDefaultVersion = 0;
        this.stStatistic = null;
        this.setStUI(this.stUI);
        this.setIDefaultVersion(this.iDefaultVersion);
        this.setStStatistic(this.stStatistic);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.stUI, "stUI");
        localJceDisplayer.display(this.iDefaultVersion, "iDefaultVersion");
        localJceDisplayer.display(this.stStatistic, "stStatistic");

    }

    @Override
    public boolean equals(Object obj)
    {
        ReqLogin other = (ReqLogin)obj;
        return JceUtil.equals(this.stUI, other.stUI) && JceUtil.equals(this.iDefaultVersion, other.iDefaultVersion) && JceUtil.equals(this.stStatistic, other.stStatistic);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        if (null == defaultUserInfo)
            defaultUserInfo = new UserInfo();
        // Required nested struct: the stream decodes tag 0 as a UserInfo based on the template's
        // type, and throws if the tag is absent.
        this.setStUI((UserInfo)paramJceInputStream.read(defaultUserInfo, 0, true));
        this.setIDefaultVersion(paramJceInputStream.read(this.iDefaultVersion, 1, true));
        // This template is set up only after the first two tags have been read, and it must exist
        // before the tag-2 read below.
        if (null == defaultStatistics)
        {
            defaultStatistics = new ArrayList();
            Statistic localStatistic = new Statistic();
            defaultStatistics.add(localStatistic);
        }
        // Not required, so a message that ends after tag 1 still decodes.
        this.setStStatistic((ArrayList)paramJceInputStream.read(defaultStatistics, 2, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.stUI, 0);
        paramJceOutputStream.write(this.iDefaultVersion, 1);
        // Skipping a null list keeps tag 2 absent, which readFrom accepts because that tag is
        // optional.
        if (null != this.stStatistic)
            paramJceOutputStream.write(this.stStatistic, 2);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass; neither stUI nor the list is duplicated here.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert (false);
        }
        return localObject;
    }

    public void setIDefaultVersion(int paramInt)
    {
        this.iDefaultVersion = paramInt;
    }

    public void setStStatistic(ArrayList paramArrayList)
    {
        this.stStatistic = paramArrayList;
    }

    public void setStUI(UserInfo paramUserInfo)
    {
        this.stUI = paramUserInfo;
    }

    public int iDefaultVersion;
    public ArrayList stStatistic;
    public UserInfo stUI;
}
