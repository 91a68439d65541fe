/*
 * Builds and sends business requests for one app id, attaching the listener given at construction
 * so that replies come back through BusinessActionListener. A send draws its SSO sequence from the
 * shared GlobalManager counter unless the caller supplies one, then hands the message to
 * GlobalManagerImpl and returns its int result unchanged. checkUpdate encodes an upgrade query as
 * a UniPacket, and the static decodeUpdateMsg unpacks the matching reply into extraData and a list
 * of AppUpdateInfo attributes.
 */
package com.tencent.qphone.base.util;

import KQQConfig.SDKUpgradeReq;
import KQQConfig.SDKUpgradeRes;
import KQQConfig.UpgradeInfo;

import android.content.Context;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.AppUpdateInfo;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BusinessHelper
{
  /**
   * The app id stamped on verify-code, signature and SSO sends; checkUpdate uses BaseApplication's
   * app id instead.
   */
  int appid;
  BusinessActionListener callbacker;
  Context context;

  public BusinessHelper(Context context, int appid, BusinessActionListener callbacker)
  {
    this.context = context;
    this.appid = appid;
    this.callbacker = callbacker;
  }

  /**
   * Mutates and returns the same message. For a successful reply whose packet function is
   * ClientRes, it copies iResult and iCmdType into extraData. For cmdType 1 it also turns every
   * UpgradeInfo into an AppUpdateInfo carrying the shared iResult. Failed replies and other
   * function names come back untouched.
   */
  public static FromServiceMsg decodeUpdateMsg(FromServiceMsg fromServiceMsg)
  {
    if (fromServiceMsg.isSuccess())
    {
      byte[] wupBytes = fromServiceMsg.getWupBuffer();
      UniPacket packet = new UniPacket();
      packet.setEncodeName("UTF-8");
      packet.decode(wupBytes);
      if ("ClientRes".equals(packet.getFuncName()))
      {
        int result = ((Integer)packet.get("iResult")).intValue();
        fromServiceMsg.extraData.putInt("iResult", result);
        int cmdType = ((Integer)packet.get("iCmdType")).intValue();
        fromServiceMsg.extraData.putInt("iCmdType", cmdType);
        // After decoding, the buffer is replaced by an empty array, so later readers of
        // getWupBuffer see no bytes.
        fromServiceMsg.putWupBuffer(new byte[0]);
        if (cmdType == 1)
        {
          SDKUpgradeRes upgradeRes = (SDKUpgradeRes)packet.getByClass("SDKUpgradeRes", new SDKUpgradeRes());
          if (upgradeRes != null)
          {
            ArrayList upgradeInfos = upgradeRes.getVUpgradeInfo();
            ArrayList updateInfos = new ArrayList();
            Iterator iterator = upgradeInfos.iterator();
            while (iterator.hasNext())
            {
              UpgradeInfo upgradeInfo = (UpgradeInfo)iterator.next();
              AppUpdateInfo updateInfo = new AppUpdateInfo(result, upgradeInfo.iUpgradeType, upgradeInfo.iAppid, upgradeInfo.iUpgradeSdkId, upgradeInfo.strUrl, upgradeInfo.strUpgradeDesc, upgradeInfo.strTitle);
              updateInfos.add(updateInfo);
            }
            // The list is stored under the reply's own service command, so callers look it up by
            // that key.
            fromServiceMsg.addAttribute(fromServiceMsg.getServiceCmd(), updateInfos);
          }
        }
      }
    }
    return fromServiceMsg;
  }

  /**
   * uin is ignored, and the pending verification is identified only by ssoSeq.
   */
  public void cancelBusinessVerifyCode(String uin, int ssoSeq)
    throws Exception
  {
    GlobalManagerImpl.cancelVerifyCode(ssoSeq);
  }

  /**
   * Every known account's uin goes into vUin and BaseApplication.appid into vAppid. iCmdType 1
   * matches the branch that decodeUpdateMsg unpacks.
   */
  public int checkUpdate(int timeout)
    throws Exception
  {
    ToServiceMsg toServiceMsg = new ToServiceMsg("", "0", "ConfigService.ClientReq");
    UniPacket packet = new UniPacket();
    // The WUP request id and the SSO sequence below come from two separate increments.
    packet.setRequestId(GlobalManagerImpl.seqFactory.incrementAndGet());
    packet.setServantName("KQQ.ConfigService.ConfigServantObj");
    packet.setFuncName("ClientReq");
    packet.put("iCmdType", Integer.valueOf(1));
    SDKUpgradeReq upgradeReq = new SDKUpgradeReq();
    upgradeReq.cProtocolVer = 1;
    List accounts = AccountCenter.getUserList();
    ArrayList uins = new ArrayList();
    Iterator iterator = accounts.iterator();
    while (iterator.hasNext())
      uins.add(((SimpleAccount)iterator.next()).getUin());
    upgradeReq.vUin = uins;
    upgradeReq.bSdkUpdateFlag = false;
    ArrayList appids = new ArrayList();
    appids.add(Integer.valueOf(BaseApplication.appid));
    upgradeReq.vAppid = appids;
    packet.put("SDKUpgradeReq", upgradeReq);
    byte[] buffer = packet.encode();
    toServiceMsg.putWupBuffer(buffer);
    toServiceMsg.setAppId(BaseApplication.getApplicationAppid());
    int seq = GlobalManager.getSeqFactory().incrementAndGet();
    toServiceMsg.setRequestSsoSeq(seq);
    toServiceMsg.setTimeout(timeout);
    // The reply arrives through this listener rather than as a return value; the returned int is
    // GlobalManagerImpl's send result.
    toServiceMsg.actionListener = this.callbacker;
    return GlobalManagerImpl.sendSsoMsg(toServiceMsg);
  }

  public int refreshBusinessVerifyPicBuffer(String servantName, String uin, int ssoSeq, int wupRequestId, int svrSeqNo, int timeout)
    throws Exception
  {
    return GlobalManagerImpl.sendReferVerifyCodeBuf(servantName, uin, this.appid, ssoSeq, wupRequestId, svrSeqNo, timeout, this.callbacker);
  }

  public int sendBusinessVerifyCode(String servantName, String uin, int ssoSeq, String verifyCode, int wupRequestId, String vpicSid, int svrSeqNo, int timeout)
    throws Exception
  {
    return GlobalManagerImpl.sendSubmitVerifyCodeBuf(servantName, uin, this.appid, ssoSeq, wupRequestId, verifyCode, vpicSid, svrSeqNo, timeout, this.callbacker);
  }

  public int sendSignatureReq(int checkAppId, String[] signatureMD5)
    throws Exception
  {
    return GlobalManagerImpl.sendSignatureReq(this.appid, checkAppId, signatureMD5, this.callbacker);
  }

  /**
   * Draws a fresh SSO sequence, then delegates to the overload that takes one explicitly.
   */
  public int sendSsoMsg(byte uinType, String uin, String serviceCmd, byte[] buffer, int timeout, boolean needCallbacker)
    throws Exception
  {
    int seq = GlobalManager.getSeqFactory().incrementAndGet();
    return sendSsoMsg(seq, uinType, uin, serviceCmd, buffer, timeout, needCallbacker);
  }

  public int sendSsoMsg(int ssoSeq, byte uinType, String uin, String serviceCmd, byte[] buffer, int timeout, boolean needCallbacker)
    throws Exception
  {
    return GlobalManagerImpl.sendSsoMsg(ssoSeq, this.appid, uinType, uin, serviceCmd, buffer, timeout, this.callbacker, needCallbacker);
  }

  /**
   * Convenience overload that uses uinType 0 and needCallbacker true.
   */
  public int sendSsoMsg(String uin, String serviceCmd, byte[] buffer, int timeout)
    throws Exception
  {
    return sendSsoMsg((byte)0, uin, serviceCmd, buffer, timeout, true);
  }

  public int sendSsoMsg(String uin, String serviceCmd, byte[] buffer, int timeout, boolean needCallbacker)
    throws Exception
  {
    return sendSsoMsg((byte)0, uin, serviceCmd, buffer, timeout, needCallbacker);
  }

  /**
   * Static variant for a prebuilt message that overwrites any sequence it carried with a fresh
   * one. It sets neither app id nor listener, so the caller must supply them.
   */
  public static int sendSsoMsg(ToServiceMsg toServiceMsg)
    throws Exception
  {
    int seq = GlobalManager.getSeqFactory().incrementAndGet();
    toServiceMsg.setRequestSsoSeq(seq);
    return GlobalManagerImpl.sendSsoMsg(toServiceMsg);
  }
}
