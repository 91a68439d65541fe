/*
 * Request carrying a string at tag 0, a list of RSS_GroupInfoReq entries at tag 1, a width at tag
 * 2 and an int flag bNoProxy at tag 3. Tags 0 and 1 must be present when reading. Tags 2 and 3
 * fall back to the fields' current values. writeTo emits all four tags in tag order. A lazily
 * created static template list, shared by all instances, supplies the element type for tag 1.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ReqGetSummaryByGroup extends JceStruct
{
    /**
     * One-element template list; its RSS_GroupInfoReq entry tells the stream how to decode each
     * item at tag 1.
     */
    static ArrayList defaultGroupReqList = null;

    public ReqGetSummaryByGroup()
    {
        this.sApp_name = "";
        this.vecRSS_GRP_req = null;
        this.iWidth = 0;
        // bNoProxy is held and encoded as an int rather than a boolean, and starts at 0.
        this.bNoProxy = 0;
        this.setSApp_name(this.sApp_name);
        this.setVecRSS_GRP_req(this.vecRSS_GRP_req);
        this.setIWidth(this.iWidth);
        this.setBNoProxy(this.bNoProxy);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.sApp_name, "sApp_name");
        localJceDisplayer.display(this.vecRSS_GRP_req, "vecRSS_GRP_req");
        localJceDisplayer.display(this.iWidth, "iWidth");
        localJceDisplayer.display(this.bNoProxy, "bNoProxy");

    }

    @Override
    public boolean equals(Object obj)
    {
        ReqGetSummaryByGroup other = (ReqGetSummaryByGroup)obj;
        return JceUtil.equals(this.sApp_name, other.sApp_name) && JceUtil.equals(this.vecRSS_GRP_req, other.vecRSS_GRP_req) && JceUtil.equals(this.iWidth, other.iWidth) && JceUtil.equals(this.bNoProxy, other.bNoProxy);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Required string; if tag 0 is absent the read throws before the list template is touched.
        this.setSApp_name(paramJceInputStream.readString(0, true));
        // Created lazily so that the template exists before the tag-1 read on the first call.
        if (null == defaultGroupReqList)
        {
            defaultGroupReqList = new ArrayList();
            RSS_GroupInfoReq localRSS_GroupInfoReq = new RSS_GroupInfoReq();
            defaultGroupReqList.add(localRSS_GroupInfoReq);
        }
        this.setVecRSS_GRP_req((ArrayList)paramJceInputStream.read(defaultGroupReqList, 1, true));
        // Tags 2 and 3 are optional. Each read returns the field's current value when its tag is
        // missing, so a width of 320 set before readFrom stays 320 if tag 2 is absent.
        this.setIWidth(paramJceInputStream.read(this.iWidth, 2, false));
        this.setBNoProxy(paramJceInputStream.read(this.bNoProxy, 3, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        // The order matches readFrom, tags 0 to 3, and no field is skipped.
        paramJceOutputStream.write(this.sApp_name, 0);
        paramJceOutputStream.write(this.vecRSS_GRP_req, 1);
        paramJceOutputStream.write(this.iWidth, 2);
        paramJceOutputStream.write(this.bNoProxy, 3);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass; vecRSS_GRP_req is not duplicated here.
            localObject = super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            assert (false);
        }
        return localObject;
    }

    public void setIWidth(int paramInt)
    {
        this.iWidth = paramInt;
    }

    public void setSApp_name(String paramString)
    {
        this.sApp_name = paramString;
    }

    public void setVecRSS_GRP_req(ArrayList paramArrayList)
    {
        this.vecRSS_GRP_req = paramArrayList;
    }

    public void setBNoProxy(int paramInt)
    {
        this.bNoProxy = paramInt;
    }

    public String sApp_name;
    public ArrayList vecRSS_GRP_req;
    public int iWidth;
    public int bNoProxy;
}
