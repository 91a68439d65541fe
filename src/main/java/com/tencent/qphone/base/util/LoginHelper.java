/*
 * Drives login, token exchange, uin change and login verify-code flows for one app id, with the
 * listener given at construction receiving replies. Most methods get a message or a token buffer
 * from AccountCenterImpl, stamp app id, timeout and listener on it, assign an SSO sequence, and
 * send it through GlobalManager or GlobalManagerImpl. Verify-code sends reuse the pending
 * verification's sequence for that uin when one exists. The account queries and credential getters
 * pass straight through to AccountCenterImpl.
 */
package com.tencent.qphone.base.util;

import Security.RequestNameExchangeUin;

import android.content.Context;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.AccountCenterImpl;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginHelper
{
  static final String tag = "LoginHelper";
  AccountCenterImpl accountCenter;
  int appid;
  LoginActionListener callbacker;
  Context context;

  public LoginHelper(Context context, int appid, LoginActionListener callbacker)
  {
    this.context = context;
    this.appid = appid;
    this.callbacker = callbacker;
  }

  /**
   * All public login overloads end here, and buFlag 16 comes from the five-argument overload. The
   * message goes to AccountCenterImpl.sendLoginMsg with the password hash, the flags, a zero
   * argument and an empty byte array, and its int result is returned.
   */
  private int login(String uin, byte[] pwdMD5, int timeout, boolean getKey, boolean isSync, int buFlag)
    throws Exception
  {
    ToServiceMsg toServiceMsg = new ToServiceMsg("", uin, (byte)0, "login.auth");
    toServiceMsg.setAppId(this.appid);
    toServiceMsg.setTimeout(timeout);
    toServiceMsg.actionListener = this.callbacker;
    int seq = GlobalManager.getSeqFactory().incrementAndGet();
    toServiceMsg.setRequestSsoSeq(seq);
    return AccountCenterImpl.sendLoginMsg(toServiceMsg, pwdMD5, isSync, buFlag, 0, getKey, new byte[0]);
  }

  /**
   * A null or empty uin throws RuntimeException before anything is sent. The app id is always
   * overwritten, but a listener already set on the message is kept, so callers can route replies
   * elsewhere.
   */
  protected void beforeSend(ToServiceMsg toServiceMsg)
  {
    if ((toServiceMsg.getUin() == null) || (toServiceMsg.getUin().length() == 0))
      throw new RuntimeException("uin is empty");
    toServiceMsg.setAppId(this.appid);
    if (toServiceMsg.actionListener == null)
      toServiceMsg.actionListener = this.callbacker;
  }

  /**
   * If AccountCenterImpl builds no buffer, nothing is sent and the listener's onLoginFailed
   * receives code 1007 with a fixed message. Failure is reported by callback, not by exception.
   */
  public void changeToken(String uin, int headCmdId, HashMap<String, Object> map, int timeout)
    throws Exception
  {
    byte[] buffer = AccountCenterImpl.getChangeTokenBytes(uin, headCmdId, map);
    if (buffer != null)
    {
      int seq = GlobalManager.getSeqFactory().incrementAndGet();
      GlobalManagerImpl.sendSsoMsg(seq, this.appid, (byte)0, uin, "login.auth", buffer, timeout, this.callbacker);
      return;
    }
    this.callbacker.onLoginFailed(uin, 1007, "组装凭据包错误");
  }

  /**
   * Identical to changeToken except that the buffer is sent under login.chgTok instead of
   * login.auth.
   */
  public void changeTokenAfterLogin(String uin, int headCmdId, HashMap<String, Object> map, int timeout)
    throws Exception
  {
    byte[] buffer = AccountCenterImpl.getChangeTokenBytes(uin, headCmdId, map);
    if (buffer != null)
    {
      int seq = GlobalManager.getSeqFactory().incrementAndGet();
      GlobalManagerImpl.sendSsoMsg(seq, this.appid, (byte)0, uin, "login.chgTok", buffer, timeout, this.callbacker);
      return;
    }
    this.callbacker.onLoginFailed(uin, 1007, "组装凭据包错误");
  }

  /**
   * Wraps a RequestNameExchangeUin with vpic_format 1 and an empty ksid as head command 13, then
   * sends it like changeToken. It makes the same 1007 callback when no buffer is built.
   */
  public void changeUin(String uin, int timeout)
    throws Exception
  {
    HashMap map = new HashMap();
    RequestNameExchangeUin request = new RequestNameExchangeUin();
    request.vpic_format = 1;
    request.ksid = new byte[0];
    map.put("RequestNameExchangeUin", request);
    byte[] buffer = AccountCenterImpl.getChangeTokenBytes(uin, 13, map);
    if (buffer != null)
    {
      int seq = GlobalManager.getSeqFactory().incrementAndGet();
      GlobalManagerImpl.sendSsoMsg(seq, this.appid, (byte)0, uin, "login.auth", buffer, timeout, this.callbacker);
      return;
    }
    this.callbacker.onLoginFailed(uin, 1007, "组装凭据包错误");
  }

  public int changeUinAndLogin(String uin, byte[] pwdMD5, int timeout, boolean syncUser)
    throws Exception
  {
    return changeUinAndLogin(uin, pwdMD5, timeout, syncUser, 0);
  }

  /**
   * A null or empty password hash throws RuntimeException before beforeSend checks the uin. The
   * flags ride in extraData on the message passed to AccountCenterImpl.changeUinAndLogin.
   */
  public int changeUinAndLogin(String uin, byte[] pwdMD5, int timeout, boolean syncUser, int trafficBitmap)
    throws Exception
  {
    if ((pwdMD5 == null) || (pwdMD5.length == 0))
      throw new RuntimeException("login password is empty");
    ToServiceMsg toServiceMsg = new ToServiceMsg("", uin, "login.changeUinAuth");
    // 16 matches the buFlag that the plain login overloads use, and the traffic bitmap goes in as
    // __businessType.
    toServiceMsg.extraData.putInt("__buFlag", 16);
    toServiceMsg.extraData.putInt("__businessType", trafficBitmap);
    toServiceMsg.setTimeout(timeout);
    beforeSend(toServiceMsg);
    return AccountCenterImpl.changeUinAndLogin(uin, pwdMD5, syncUser, toServiceMsg);
  }

  public void delUser(String uin)
  {
    AccountCenterImpl.delUser(uin);
  }

  public byte[] getHA3(String uin)
  {
    return AccountCenterImpl.getHA3(uin);
  }

  public static String getUinMapping(String uin)
  {
    return AccountCenter.getUinMapping(uin);
  }

  public byte[] getUserA2(String uin, byte[] key)
  {
    return AccountCenterImpl.getEncryptedA2(uin, key);
  }

  public byte[] getUserA3(String uin, byte[] key)
  {
    return AccountCenterImpl.getEncryptedA3(uin, key);
  }

  public ArrayList<SimpleAccount> getUserList()
  {
    return AccountCenterImpl.getUserList();
  }

  /**
   * A chain of overloads whose defaults are getKey false, isSync false and buFlag 16.
   */
  public int login(String uin, byte[] pwdMD5, int timeout)
    throws Exception
  {
    return login(uin, pwdMD5, timeout, false);
  }

  public int login(String uin, byte[] pwdMD5, int timeout, boolean getKey)
    throws Exception
  {
    return login(uin, pwdMD5, timeout, getKey, false);
  }

  public int login(String uin, byte[] pwdMD5, int timeout, boolean getKey, boolean isSync)
    throws Exception
  {
    return login(uin, pwdMD5, timeout, getKey, isSync, 16);
  }

  /**
   * Same as login(uin, pwdMD5, timeout) but with isSync true.
   */
  public int loginSync(String uin, byte[] pwdMD5, int timeout)
    throws Exception
  {
    return login(uin, pwdMD5, timeout, false, true);
  }

  /**
   * Returns -1 without sending when AccountCenterImpl builds no buffer; otherwise returns
   * GlobalManager.sendSsoMsg's result.
   */
  public int referLoginVerifyCode(String uin, int timeout)
    throws Exception
  {
    int result = -1;
    byte[] buffer = AccountCenterImpl.getReferVerifyCode(uin, "login.auth", this.appid, this.callbacker);
    if (buffer != null)
    {
      ToServiceMsg toServiceMsg = new ToServiceMsg("", uin, (byte)0, "login.auth");
      toServiceMsg.setAppId(this.appid);
      toServiceMsg.putWupBuffer(buffer);
      toServiceMsg.setTimeout(timeout);
      toServiceMsg.actionListener = this.callbacker;
      // Reuse the sequence of the pending verification if there is one
      int seq = AccountCenterImpl.getCurrentVerifySsoSeq(uin);
      // -1 means no verification is pending for this uin, so a fresh sequence is drawn. For
      // example, if getCurrentVerifySsoSeq returns 42, the refresh goes out as sequence 42 and the
      // counter is untouched.
      if (seq == -1)
        seq = GlobalManager.getSeqFactory().incrementAndGet();
      toServiceMsg.setRequestSsoSeq(seq);
      result = GlobalManager.sendSsoMsg(toServiceMsg);
    }
    return result;
  }

  /**
   * Static form for a prebuilt message. Uin, command, app id and listener are read from the
   * message, and only the buffer and sequence are set here; it returns -1 without sending when no
   * buffer is built.
   */
  public static int referLoginVerifyCode(ToServiceMsg toServiceMsg)
    throws Exception
  {
    int result = -1;
    byte[] buffer = AccountCenterImpl.getReferVerifyCode(toServiceMsg.getUin(), toServiceMsg.serviceCmd, toServiceMsg.getAppId(), toServiceMsg.actionListener);
    if (buffer != null)
    {
      toServiceMsg.putWupBuffer(buffer);
      int seq = AccountCenterImpl.getCurrentVerifySsoSeq(toServiceMsg.getUin());
      if (seq == -1)
        seq = GlobalManager.getSeqFactory().incrementAndGet();
      toServiceMsg.setRequestSsoSeq(seq);
      result = GlobalManager.sendSsoMsg(toServiceMsg);
    }
    return result;
  }

  public int sendLoginVerifyCode(String uin, String code, int timeout)
    throws Exception
  {
    int result = -1;
    // The buffer is built with BaseApplication.getApplicationAppid(), while the message it travels
    // in carries this.appid.
    byte[] buffer = AccountCenterImpl.getVerifyCode(uin, code, "login.auth", BaseApplication.getApplicationAppid(), this.callbacker);
    if (buffer != null)
    {
      ToServiceMsg toServiceMsg = new ToServiceMsg("", uin, (byte)0, "login.auth");
      toServiceMsg.setAppId(this.appid);
      toServiceMsg.putWupBuffer(buffer);
      toServiceMsg.setTimeout(timeout);
      toServiceMsg.actionListener = this.callbacker;
      // Reuse the sequence of the pending verification if there is one
      int seq = AccountCenterImpl.getCurrentVerifySsoSeq(uin);
      if (seq == -1)
        seq = GlobalManager.getSeqFactory().incrementAndGet();
      toServiceMsg.setRequestSsoSeq(seq);
      result = GlobalManager.sendSsoMsg(toServiceMsg);
    }
    return result;
  }

  /**
   * Reads the code from extraData under verifyCode, so callers must put it there first. It returns
   * -1 without sending when no buffer is built, and otherwise uses the same sequence reuse as the
   * instance form.
   */
  public static int sendLoginVerifyCode(ToServiceMsg toServiceMsg)
    throws Exception
  {
    int result = -1;
    byte[] buffer = AccountCenterImpl.getVerifyCode(toServiceMsg.getUin(), toServiceMsg.getExtraData().getString("verifyCode"), toServiceMsg.serviceCmd, toServiceMsg.getAppId(), toServiceMsg.actionListener);
    if (buffer != null)
    {
      toServiceMsg.putWupBuffer(buffer);
      int seq = AccountCenterImpl.getCurrentVerifySsoSeq(toServiceMsg.getUin());
      if (seq == -1)
        seq = GlobalManager.getSeqFactory().incrementAndGet();
      toServiceMsg.setRequestSsoSeq(seq);
      result = GlobalManager.sendSsoMsg(toServiceMsg);
    }
    return result;
  }
}
