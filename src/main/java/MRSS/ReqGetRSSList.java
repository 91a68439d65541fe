/*
 * Two-field request struct with a string at tag 0 and an int version at tag 1. Both tags are
 * required when read and both are always written. A new instance sends an empty string and 0.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReqGetRSSList extends JceStruct
{

    public ReqGetRSSList()
    {
        this.sApp_name = "";
        this.iVersion = 0;
        this.setSApp_name(this.sApp_name);
        this.setIVersion(this.iVersion);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.sApp_name, "sApp_name");
        localJceDisplayer.display(this.iVersion, "iVersion");

    }

    @Override
    public boolean equals(Object obj)
    {
        ReqGetRSSList other = (ReqGetRSSList)obj;
        return JceUtil.equals(this.sApp_name, other.sApp_name) && JceUtil.equals(this.iVersion, other.iVersion);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Both tags are required, so a stream that lacks either one makes this read throw; for the
        // int, the current value serves only as the type-matching default.
        this.setSApp_name(paramJceInputStream.readString(0, true));
        this.setIVersion(paramJceInputStream.read(this.iVersion, 1, true));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        // The write order matches the tag order that readFrom expects.
        paramJceOutputStream.write(this.sApp_name, 0);
        paramJceOutputStream.write(this.iVersion, 1);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // Fields are not duplicated here; the copy comes from the superclass.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert (false);
        }
        return localObject;
    }

    public void setIVersion(int paramInt)
    {
        this.iVersion = paramInt;
    }

    public void setSApp_name(String paramString)
    {
        this.sApp_name = paramString;
    }

    public String sApp_name;
    public int iVersion;
}
