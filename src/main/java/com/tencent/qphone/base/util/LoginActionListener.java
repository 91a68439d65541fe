/*
 * A base listener for login traffic. Every reply is handed, together with this listener, to
 * AccountCenterImpl.HandlerLoginResp. Send errors and response timeouts are reduced to the
 * request's uin and forwarded to the login-specific abstract callbacks.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.kernel.AccountCenterImpl;
import com.tencent.qphone.base.kernel.ActionListener;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

public abstract class LoginActionListener extends ActionListener
{
  public abstract void onChangeTokenSucc(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg);

  public abstract void onLoginFailed(String uin, int errorCode, String errorMsg);

  public abstract void onLoginPassError(String uin, String errorMsg);

  public abstract void onLoginRecvVerifyCode(String uin, byte[] picture, String prompt);

  public abstract void onLoginSucc(SimpleAccount account);

  public abstract void onLoginTimeout(String uin);

  public void onRecvResp(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg)
  {
    AccountCenterImpl.HandlerLoginResp(toServiceMsg, fromServiceMsg, this);
  }

  public abstract void onSendLoginMsgError(String uin, int errorCode, String errorMsg);

  /**
   * The request itself is dropped, so onSendLoginMsgError learns only the uin, the error code and
   * the message.
   */
  public void onSendMsgError(ToServiceMsg toServiceMsg, int errorCode, String errorMsg)
  {
    onSendLoginMsgError(toServiceMsg.uin, errorCode, errorMsg);
  }

  /**
   * A response timeout is reported as a login timeout for the request's uin, whatever the command
   * was.
   */
  public void onWaiteRespTimeout(ToServiceMsg toServiceMsg)
  {
    onLoginTimeout(toServiceMsg.uin);
  }
}
