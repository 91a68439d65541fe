/*
 * Sends a server-time request ahead of a pending message. sendMsgAfterCheckTime packs a JCE
 * request into a "login.auth" message, and its CheckTimeCallbacker listener carries the original
 * message and the login parameters. A static time offset in seconds is stored with setTimeInterv
 * and read with getTimeInterv.
 */
package com.tencent.qphone.base.kernel;

import Security.RequestGetServerTime;
import Security.RequestHeader;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.QLog;

//时间校验
public class TimeManager {
    public TimeManager() {

    }
    
    /**
     * Precondition: the original message must already have an SSO seq; -1 means unset and throws.
     * The check message reuses that seq and timeout, so its reply is matched under the original's
     * seq. The return value is the result of sendSsoMsg.
     */
    public static int sendMsgAfterCheckTime(ToServiceMsg msg,byte[] pwdMD5, boolean isShare, int buFlag, int TrafficBitmap,boolean getKey,byte[] sigSession)throws Exception{
        if(msg.getRequestSsoSeq() == -1)
            throw new RuntimeException("must set msg seq at first.");
        // The JCE header takes a fresh number from seqFactory, separate from the SSO seq reused
        // below.
        RequestHeader ReqHeader = new RequestHeader(1, 15,
                GlobalManagerImpl.seqFactory.incrementAndGet(),
                1, msg.getUin(), GlobalManager.getAppid(),
                String.valueOf(GlobalManager.getAppid()), "123", 0);
        RequestGetServerTime req = new RequestGetServerTime();
        // Milliseconds are truncated to whole seconds, for example 5999 ms becomes 5.
        req.clientTime = (int)(System.currentTimeMillis() / 1000);
        UniPacket up = new UniPacket(true);
        up.setServantName("test");  
        up.setFuncName("cmdstr");
        up.put("RequestHeader", ReqHeader);
        up.put("RequestGetServerTime", req);

        ToServiceMsg checkTimeMsg = new ToServiceMsg("", msg.getUin(), "login.auth");
        checkTimeMsg.putWupBuffer(up.encode());
        checkTimeMsg.setTimeout(msg.getTimeout());
        
        CheckTimeCallbacker callBacker = new CheckTimeCallbacker(msg);
        callBacker.pwdMD5 = pwdMD5;//加密后的密码
        callBacker.isShare = isShare;//是否共享
        callBacker.buFlag = buFlag;
        callBacker.TrafficBitmap = TrafficBitmap;
        callBacker.getKey = getKey;
        callBacker.sigSession = sigSession;
        checkTimeMsg.actionListener = callBacker;
        checkTimeMsg.setRequestSsoSeq(msg.getRequestSsoSeq());
        return GlobalManager.sendSsoMsg(checkTimeMsg);
    }
    
    static String tag = "TimeManager";
    /**
     * Time offset in seconds, set by setTimeInterv and logged there.
     */
    static int timeInterv;
    
    static void setTimeInterv(int secondInterv)
    {
    	timeInterv = secondInterv;
    	QLog.d(tag,"set time interv is " + secondInterv);
    }
    
    static int getTimeInterv()
    {
    	return timeInterv;
    }
}
