/*
 * A base listener for business requests that sorts each reply onto one path. Successful replies to
 * verify commands and failures carrying the two verification codes go to GlobalManagerImpl with
 * this listener attached. Everything else reaches the subclass through onRecvBusinResp.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.kernel.ActionListener;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

public abstract class BusinessActionListener extends ActionListener
{
  public static final int CODE_VerifyCode = -10000;
  public static final int CODE_VerifyCodeTimeout = -10007;

  public abstract void onRecvBusinCode(int code1, int code2, String text1, int code3, byte[] data, String text2);

  public abstract void onRecvBusinCodeTimeout(FromServiceMsg fromServiceMsg);

  public abstract void onRecvBusinResp(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg);

  public void onRecvResp(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg)
  {
    // fromServiceMsg must be non-null, and on success its serviceCmd must be non-null, or this
    // method throws.
    if (fromServiceMsg.isSuccess())
    {
      // Successful verify-code replies are routed back to the global manager
      if (fromServiceMsg.serviceCmd.endsWith(".__verify"))
        GlobalManagerImpl.onRecvBusinCodeSucc(toServiceMsg, fromServiceMsg, this);
      else
        onRecvBusinResp(toServiceMsg, fromServiceMsg);
    }
    else
    {
      int businessCode = fromServiceMsg.getBusinessFailCode();
      // -10000 and -10007 equal CODE_VerifyCode and CODE_VerifyCodeTimeout. The first passes the
      // request, reply and listener to the global manager, while the timeout case passes only the
      // reply. Any other failure code also lands in onRecvBusinResp, so subclasses must check
      // isSuccess themselves.
      if (businessCode == -10000)
        GlobalManagerImpl.onRecvBusinCode(toServiceMsg, fromServiceMsg, this);
      else if (businessCode == -10007)
        GlobalManagerImpl.onRecvBusinCodeTimeout(fromServiceMsg, this);
      else
        onRecvBusinResp(toServiceMsg, fromServiceMsg);
    }
  }

  public abstract void onUserNoLogin(String uin, ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg);
}
