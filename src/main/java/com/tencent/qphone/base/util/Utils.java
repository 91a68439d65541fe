/*
 * Builds locally made FromServiceMsg replies and tags requests with an integer uid stored in their
 * extraData.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class Utils
{
  public static final String TAG_COREUTIL_TOMSGE_UID = "__CoreUtil_toMsg_Uid";

  /**
   * Result code 1000 marks success, and any other value records resultCode, failCode and errMsg as
   * a business failure. A non-null cmdAttributeObj is attached under the command name itself.
   */
  public static FromServiceMsg constructResponse(String uin, String cmd, int appid, int resultCode, int failCode, String errMsg, Object cmdAttributeObj)
  {
    FromServiceMsg fromServiceMsg = new FromServiceMsg(uin, cmd);
    fromServiceMsg.setAppId(appid);
    if (resultCode != 1000)
      fromServiceMsg.setBusinessFail(resultCode, failCode, errMsg);
    else
      fromServiceMsg.setMsgSuccess();
    if (cmdAttributeObj != null)
      fromServiceMsg.addAttribute(cmd, cmdAttributeObj);
    return fromServiceMsg;
  }

  /**
   * Also copies the SSO sequence and request id from the request, so the reply carries the same
   * identifiers as the request it answers.
   */
  public static FromServiceMsg constructResponse(ToServiceMsg toServiceMsg, int resultCode, int failCode, String errMsg, Object cmdAttributeObj)
  {
    FromServiceMsg fromServiceMsg = constructResponse(toServiceMsg.uin, toServiceMsg.serviceCmd, toServiceMsg.getAppId(), resultCode, failCode, errMsg, cmdAttributeObj);
    fromServiceMsg.setRequestSsoSeq(toServiceMsg.getRequestSsoSeq());
    fromServiceMsg.setRequestId(toServiceMsg.getRequestId());
    return fromServiceMsg;
  }

  public static int getToServiceMsgUid(ToServiceMsg toServiceMsg)
  {
    // Returns -1 when setToServiceMsgUid has not been called on this message.
    return toServiceMsg.getExtraData().getInt("__CoreUtil_toMsg_Uid", -1);
  }

  public static void setToServiceMsgUid(ToServiceMsg toServiceMsg, int uid)
  {
    toServiceMsg.getExtraData().putInt("__CoreUtil_toMsg_Uid", uid);
  }
}
