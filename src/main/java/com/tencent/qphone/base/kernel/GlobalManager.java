/*
 * Static facade over GlobalManagerImpl exposing the app id, the helper callback, SSO sending, the
 * shared sequence counter, the IMEI and the application object. Each method delegates directly, so
 * callers do not depend on the implementation class.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.HelperCallbacker;

import java.util.concurrent.atomic.AtomicInteger;

public class GlobalManager
{
  /**
   * Starts as null; nothing in this class assigns it.
   */
  public static String nowSocketConnAdd = null;

  public static int getAppid()
  {
    return GlobalManagerImpl.appid;
  }

  public static HelperCallbacker getHelperCallbacker() {
    return GlobalManagerImpl.helperCallbacker;
  }

  public static int sendSsoMsg(ToServiceMsg to)
    throws Exception
  {
    return GlobalManagerImpl.sendSsoMsg(to);
  }

  /**
   * Returns the shared counter itself, so every caller's increments come from one sequence.
   */
  public static AtomicInteger getSeqFactory() {
    return GlobalManagerImpl.seqFactory;
  }

  public static String getImei() {
    return GlobalManagerImpl.getImei();
  }

  public static BaseApplication getBaseApplication() {
    return GlobalManagerImpl.getBaseApplication();
  }
}
