/*
 * Holds a pending login message until a server-time query answers, then sends it. On a successful
 * reply it decodes the server's time difference, stores it with TimeManager, builds the login
 * buffer from this object's fields, attaches it to the held message and sends it through
 * GlobalManagerImpl. A send error, a timeout, a failed reply or an exception while sending all go
 * to handleCheckTimeError, which reports to the held message's listener. The messages passed to
 * the callbacks are ignored; all work uses the message given to the constructor.
 */
package com.tencent.qphone.base.kernel;

import Security.RespondGetServerTime;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

class CheckTimeCallbacker extends ActionListener
{
  /**
   * These fields are read only when the reply arrives, so they must be set before the time query
   * is answered.
   */
  boolean isShare;
  int buFlag;
  int TrafficBitmap;
  byte[] pwdMD5;
  ToServiceMsg waiteSendMsg;
  boolean getKey;
  byte[] sigSession;

  public CheckTimeCallbacker(ToServiceMsg src)
  {
    this.waiteSendMsg = src;
  }

  public void onSendMsgError(ToServiceMsg to, int errorCode, String errorMsg)
  {
    handleCheckTimeError(this.waiteSendMsg, 1009, "发送请求失败");
  }

  public void onWaiteRespTimeout(ToServiceMsg to)
  {
    handleCheckTimeError(this.waiteSendMsg, 1002, "等待应答超时");
  }

  public void onRecvResp(ToServiceMsg to, FromServiceMsg from)
  {
    if (from.isSuccess())
    {
      UniPacket client = new UniPacket(true);
      client.setEncodeName("UTF-8");
      client.decode(from.getWupBuffer());
      // The reply body is a UniPacket with UTF-8 strings holding a RespondGetServerTime object.
      RespondGetServerTime time = client.getByClass("RespondGetServerTime", new RespondGetServerTime());

      TimeManager.setTimeInterv(time.getTime_diff());

      byte[] buffer = AccountCenterImpl.getNewWLoginBytes(this.waiteSendMsg.getUin(), this.pwdMD5, this.isShare, this.buFlag, this.TrafficBitmap, this.getKey, this.sigSession);

      this.waiteSendMsg.putWupBuffer(buffer);
      try
      {
        GlobalManagerImpl.sendSsoMsg(this.waiteSendMsg);
      } catch (Exception e) {
        QLog.e(TimeManager.tag, "create login msg error ", e);
        handleCheckTimeError(this.waiteSendMsg, 1009, "发送请求失败");
      }
    } else {
      handleCheckTimeError(this.waiteSendMsg, from.getBusinessFailCode(), from.getBusinessFailMsg());
    }
  }

  /**
   * Wraps the given business code and message in a response with result code 1001. Login listeners
   * get onLoginFailed with that code and message; any other listener gets the full response
   * through onActionResult.
   */
  static void handleCheckTimeError(ToServiceMsg waiteSendMsg, int businessFailedCode, String businessFailMsg) {
    FromServiceMsg fromServiceMsg = Utils.constructResponse(waiteSendMsg.getUin(), waiteSendMsg.serviceCmd, waiteSendMsg.getAppId(), 1001, businessFailedCode, businessFailMsg, null);

    if ((waiteSendMsg.actionListener instanceof LoginActionListener)) {
      LoginActionListener l = (LoginActionListener)waiteSendMsg.actionListener;
      l.onLoginFailed(waiteSendMsg.getUin(), fromServiceMsg.getBusinessFailCode(), fromServiceMsg.getBusinessFailMsg());
    }
    else
    {
      try
      {
        waiteSendMsg.actionListener.onActionResult(fromServiceMsg);
      } catch (RemoteException e) {
        QLog.e(TimeManager.tag, e.toString(), e);
      }
    }
  }
}
