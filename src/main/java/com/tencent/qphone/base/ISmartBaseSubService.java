/*
 * Contract for a sub-service that carries a name, version and context through setter and getter
 * pairs, is told when it is created, and handles request messages.
 */
package com.tencent.qphone.base;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

public abstract interface ISmartBaseSubService
{
  public abstract Context getSmartContext();
  
  public abstract String getSubServiceName();
  
  public abstract int getVersion();
  
  public abstract void onCreateService();

  /**
   * Returns the reply for a request directly, unlike onToServiceMsg, which returns nothing and may
   * throw RemoteException.
   */
  public abstract FromServiceMsg onSyncRespMsg(ToServiceMsg toServiceMsg);
  
  public abstract void onToServiceMsg(ToServiceMsg toServiceMsg)
    throws RemoteException;
  
  public abstract void setSmartContext(Context context);
  
  public abstract void setSubServiceName(String subServiceName);
  
  public abstract void setVersion(int version);
}
