/*
 * A static facade that forwards sub-service connection setup and synchronous or fire-and-forget
 * message sends directly to BaseServiceProxyFactoryImpl, adding no logic of its own.
 */
package com.tencent.qphone.base.util;

import android.os.RemoteException;

import com.tencent.qphone.base.kernel.BaseServiceProxyFactoryImpl;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class BaseServiceProxyFactory
{
  public static void doInitSubServiceConn(String serviceName)
  {
    BaseServiceProxyFactoryImpl.doInitSubServiceConn(serviceName);
  }

  /**
   * Returns whatever reply the implementation produces, and a RemoteException from it propagates
   * unchanged.
   */
  public static FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg)
    throws RemoteException
  {
    return BaseServiceProxyFactoryImpl.sendSyncToServiceMsg(toServiceMsg);
  }

  public static void sendToServiceMsg(ToServiceMsg toServiceMsg)
    throws RemoteException
  {
    BaseServiceProxyFactoryImpl.sendToServiceMsg(toServiceMsg);
  }
}
