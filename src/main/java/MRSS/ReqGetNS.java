/*
 * Request struct holding a string at tag 0 and a list of RSS_SummaryReqInfo entries at tag 1, both
 * required on read. It also holds an optional width at tag 2 and four optional strings at tags 3
 * to 6. readFrom decodes the list through a lazily created static template. writeTo always emits
 * tags 0 to 2 and skips any of the tag 3 to 6 strings that is null. display lists the fields in
 * the same tag order.
 */
package MRSS;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ReqGetNS extends JceStruct
{
    /**
     * Single-element list built on the first readFrom and reused by all instances; its
     * RSS_SummaryReqInfo element tells the stream which type to decode each tag-1 item as.
     */
    static ArrayList defaultReqInfoList = null;

    /**
     * Strings start empty rather than null, so a freshly built request passes every null check in
     * writeTo and writes all seven tags.
     */
    public ReqGetNS()
    {
        this.sGUID = "";
        this.vecRSS_SRI = null;
        this.iWidth = 0;
        this.sIMEI = "";
        this.sLC = "";
        this.sChannel = "";
        this.sQUA = "";
        this.setSGUID(this.sGUID);
        this.setVecRSS_SRI(this.vecRSS_SRI);
        this.setIWidth(this.iWidth);
        this.setSIMEI(this.sIMEI);
        this.setSLC(this.sLC);
        this.setSChannel(this.sChannel);
        this.setSQUA(this.sQUA);
    }

    @Override
    public void display(StringBuilder paramStringBuilder, int paramInt)
    {
        JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
        localJceDisplayer.display(this.sGUID, "sGUID");
        localJceDisplayer.display(this.vecRSS_SRI, "vecRSS_SRI");
        localJceDisplayer.display(this.iWidth, "iWidth");
        localJceDisplayer.display(this.sIMEI, "sIMEI");
        localJceDisplayer.display(this.sLC, "sLC");
        localJceDisplayer.display(this.sChannel, "sChannel");
        localJceDisplayer.display(this.sQUA, "sQUA");

    }

    @Override
    public boolean equals(Object obj)
    {
        ReqGetNS other = (ReqGetNS)obj;
        return JceUtil.equals(this.sGUID, other.sGUID) && JceUtil.equals(this.vecRSS_SRI, other.vecRSS_SRI) && JceUtil.equals(this.iWidth, other.iWidth) && JceUtil.equals(this.sIMEI, other.sIMEI) && JceUtil.equals(this.sLC, other.sLC) && JceUtil.equals(this.sChannel, other.sChannel) && JceUtil.equals(this.sQUA, other.sQUA);
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Required: if tag 0 is missing the stream throws, so none of the later fields are read.
        this.setSGUID(paramJceInputStream.readString(0, true));
        // The template has to exist before the tag-1 read that uses it, which is why it is created
        // here on the first call.
        if (null == defaultReqInfoList)
        {
            defaultReqInfoList = new ArrayList();
            RSS_SummaryReqInfo localRSS_SummaryReqInfo = new RSS_SummaryReqInfo();
            defaultReqInfoList.add(localRSS_SummaryReqInfo);
        }
        this.setVecRSS_SRI((ArrayList)paramJceInputStream.read(defaultReqInfoList, 1, true));
        // Optional: when tag 2 is absent, the current iWidth (0 after construction) is passed back
        // as the default, so a value set before readFrom is kept.
        this.setIWidth(paramJceInputStream.read(this.iWidth, 2, false));
        // Tags 3 to 6 are read as optional, so a message that ends after tag 2 still decodes.
        this.setSIMEI(paramJceInputStream.readString(3, false));
        this.setSLC(paramJceInputStream.readString(4, false));
        this.setSChannel(paramJceInputStream.readString(5, false));
        this.setSQUA(paramJceInputStream.readString(6, false));
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.sGUID, 0);
        paramJceOutputStream.write(this.vecRSS_SRI, 1);
        paramJceOutputStream.write(this.iWidth, 2);
        // Each null string is left out of the output; readFrom accepts the missing tag because
        // tags 3 to 6 are optional.
        if (null != this.sIMEI)
            paramJceOutputStream.write(this.sIMEI, 3);
        if (null != this.sLC)
            paramJceOutputStream.write(this.sLC, 4);
        if (null != this.sChannel)
            paramJceOutputStream.write(this.sChannel, 5);
        if (null != this.sQUA)
            paramJceOutputStream.write(this.sQUA, 6);
    }

    @Override
    public Object clone()
    {
        Object localObject = null;
        try
        {
            // The copy comes from the superclass; no field, including the vecRSS_SRI list, is
            // duplicated here.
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

    public void setSGUID(String paramString)
    {
        this.sGUID = paramString;
    }

    public void setVecRSS_SRI(ArrayList paramArrayList)
    {
        this.vecRSS_SRI = paramArrayList;
    }

    public void setSIMEI(String paramString)
    {
        this.sIMEI = paramString;
    }

    public void setSLC(String paramString)
    {
        this.sLC = paramString;
    }

    public void setSChannel(String paramString)
    {
        this.sChannel = paramString;
    }

    public void setSQUA(String paramString)
    {
        this.sQUA = paramString;
    }

    public String sGUID;
    /**
     * Raw list; after readFrom it holds the RSS_SummaryReqInfo items decoded from tag 1.
     */
    public ArrayList vecRSS_SRI;
    public int iWidth;
    public String sIMEI;
    public String sLC;
    public String sChannel;
    public String sQUA;
}
