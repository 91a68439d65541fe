/*
 * Routes ToServiceMsg messages to remote services by service name, through one binder proxy per
 * service. getBaseServiceProxy looks in the connected pool; if the name is missing it creates or
 * reuses a pending proxy and starts a background thread that starts and binds the service. The
 * proxy enters the connected pool only when onServiceConnected fires, so the call that triggers a
 * connection still gets null. Sync sends then return a no-service response at once. Async sends
 * retry once after sleepTime ms, then hand that response to the listener. A disconnect removes the
 * proxy from the pool and reconnects.
 */
package com.tencent.qphone.base.kernel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.concurrent.ConcurrentHashMap;

public class BaseServiceProxyFactoryImpl
{
  /**
   * Proxies whose binding has completed, keyed by service name; entries are added from
   * onSubServiceConnected and removed on disconnect.
   */
  public static ConcurrentHashMap<String, BaseServiceProxy> BaseServiceProxyPool = new ConcurrentHashMap<>();
  /**
   * Proxies that have been created, bound or not; nothing here removes entries, so later requests
   * for the same name reuse the same proxy object.
   */
  public static ConcurrentHashMap<String, BaseServiceProxy> waitConnProxyPool = new ConcurrentHashMap<>();

  private static final String tag = "BaseServiceProxyFactoryImpl";
  /**
   * Delay in milliseconds before the single retry in sendAsyncMsg.
   */
  static int sleepTime = 1000;

  /**
   * Binding is asynchronous, so this returns null until the service connects. Every call made in
   * that window starts another connect thread for the same proxy.
   */
  public static BaseServiceProxy getBaseServiceProxy(String distServiceName)
  {
    if (!BaseServiceProxyPool.containsKey(distServiceName))
    {
      doInitSubServiceConn(distServiceName);
    }
    return BaseServiceProxyPool.get(distServiceName);
  }

  public static void doInitSubServiceConn(String distServiceName)
  {
    // putIfAbsent keeps one proxy per name even if two threads pass the containsKey check
    // together; the get below returns whichever was stored.
    if (!waitConnProxyPool.containsKey(distServiceName)) {
      waitConnProxyPool.putIfAbsent(distServiceName, new BaseServiceProxy(distServiceName));
    }
    BaseServiceProxy proxy = waitConnProxyPool.get(distServiceName);
    doInitSubServiceConn(proxy);
  }
  /**
   * Runs startConn off the caller's thread; failures are only logged, so the caller is not told
   * and the proxy stays out of the connected pool.
   */
  static void doInitSubServiceConn(final BaseServiceProxy proxy) {
    Thread t = new Thread() {
      public void run() {
        try {
          proxy.startConn();
        } catch (Exception e) {
          QLog.d("BaseServiceProxyFactoryImpl", "BaseServiceProxy startConn error ", e);
        }
      }
    };
    t.start();
  }

  /**
   * Does not wait for a pending bind: an unconnected service gets the result-code-1003 reply
   * straight away.
   */
  public static FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
    BaseServiceProxy proxy = getBaseServiceProxy(toServiceMsg.getDestServiceId());
    FromServiceMsg fromServiceMsg = null;
    if (proxy == null)
      fromServiceMsg = createNoServiceResp(toServiceMsg);
    else {
      fromServiceMsg = proxy.sendSyncToServiceMsg(toServiceMsg);
    }
    return fromServiceMsg;
  }

  public static void sendToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
    // The retry counter lives in the message's extras; resetting it here gives each send its own
    // single retry.
    toServiceMsg.extraData.putInt("__reSendCount", 0);
    sendAsyncMsg(toServiceMsg);
  }

  private static void sendAsyncMsg(final ToServiceMsg toServiceMsg) throws RemoteException {
    BaseServiceProxy proxy = getBaseServiceProxy(toServiceMsg.getDestServiceId());
    if (proxy == null) {
      // Trace: first failed attempt sets the count to 1, which is below 2, so one retry thread is
      // started; if the retry also finds no proxy the count becomes 2 and the listener gets the
      // no-service response.
      int i = toServiceMsg.extraData.getInt("__reSendCount") + 1;
      toServiceMsg.extraData.putInt("__reSendCount", i);
      if (i < 2) {
        // the service is still connecting: retry once after a short sleep
        Thread retryThread = new Thread() {
          public void run() {
            Log.d("BaseServiceProxyFactoryImpl", "sendMsg " + toServiceMsg.serviceName + " failed, will reTry after sleep " + BaseServiceProxyFactoryImpl.sleepTime);
            try {
              sleep(BaseServiceProxyFactoryImpl.sleepTime);
            } catch (InterruptedException e) {
            }
            try {
              BaseServiceProxyFactoryImpl.sendAsyncMsg(toServiceMsg);
            } catch (RemoteException e) {
              QLog.d("BaseServiceProxyFactoryImpl", "send intent msg error ", e);
            }
          }
        };
        retryThread.start();
      } else {
        FromServiceMsg fromServiceMsg = createNoServiceResp(toServiceMsg);
        try {
          // A RemoteException from the listener is dropped; nothing else reports the failure.
          toServiceMsg.actionListener.onActionResult(fromServiceMsg);
        } catch (RemoteException e) {
        }
      }
    } else {
      // Cleared on success so the same message object can be sent again with a fresh retry.
      toServiceMsg.extraData.putInt("__reSendCount", 0);
      proxy.sendAsyncMsg(toServiceMsg);
    }
  }

  private static FromServiceMsg createNoServiceResp(ToServiceMsg toServiceMsg)
  {
    // Echoes app id, SSO sequence, uin and command so the caller can match the reply to its
    // request, with result code 1003 marking it.
    FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestSsoSeq(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());

    fromServiceMsg.setMsgResult(1003);
    return fromServiceMsg;
  }

  /**
   * Wraps one named remote service: the IBaseService calls are forwarded to the interface received
   * on connect, so they need the proxy to be connected; the factory hands out only proxies from
   * the connected pool.
   */
  static class BaseServiceProxy
    implements IBaseService
  {
    private static final String tag = "BaseServiceProxy";
    private String distServiceName;
    private IBaseService _baseService;
    private ServiceConnection conn = new ServiceConnection()
    {
      // The interface is set before the proxy is put in the pool, so a thread that finds it there
      // through the map sees a usable interface.
      public void onServiceConnected(ComponentName name, IBinder service) {
        BaseServiceProxyFactoryImpl.BaseServiceProxy.this.setIBase(IBaseService.Stub.asInterface(service));
        BaseServiceProxyFactoryImpl.BaseServiceProxy.this.onSubServiceConnected();
      }

      public void onServiceDisconnected(ComponentName name) {
        BaseServiceProxyFactoryImpl.BaseServiceProxy.this.setIBase(null);
        BaseServiceProxyFactoryImpl.BaseServiceProxy.this.onSubServiceDisConnected();
      }
    };

    private BaseServiceProxy(String distServiceName)
    {
      this.distServiceName = distServiceName;
    }
    private IBaseService getIBase() {
      return this._baseService;
    }
    private void setIBase(IBaseService baseService) {
      this._baseService = baseService;
    }

    public boolean isConnected()
    {
      return this._baseService != null;
    }

    /**
     * The sendAsyncMsg called here is this class's own, which goes straight to the binder; the
     * counter reset has no retry behind it.
     */
    public void sendToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException
    {
      toServiceMsg.extraData.putInt("__reSendCount", 0);
      sendAsyncMsg(toServiceMsg);
    }

    public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException
    {
      return getIBase().sendSyncToServiceMsg(toServiceMsg);
    }

    public void sendAsyncMsg(ToServiceMsg toServiceMsg) throws RemoteException
    {
      getIBase().sendToServiceMsg(toServiceMsg);
    }

    public IBinder asBinder()
    {
      return getIBase().asBinder();
    }

    private void onSubServiceConnected()
    {
      // putIfAbsent: if another proxy for this name is already in the pool, that one stays and
      // this one is not added.
      BaseServiceProxyFactoryImpl.BaseServiceProxyPool.putIfAbsent(this.distServiceName, this);
    }

    private void onSubServiceDisConnected() {
      BaseServiceProxyFactoryImpl.BaseServiceProxy proxy = BaseServiceProxyFactoryImpl.BaseServiceProxyPool.remove(this.distServiceName);
      BaseServiceProxyFactoryImpl.doInitSubServiceConn(proxy);
    }

    public void startConn() {
      // Unknown names trigger a sync of the service list and one more lookup; if still unknown the
      // proxy is left unbound and only an error is logged.
      RemoteSubServiceInfo info = BaseApplication.loadSubMap.get(this.distServiceName);
      if (info == null) {
        BaseApplication.requestSynServices();
        info = BaseApplication.loadSubMap.get(this.distServiceName);
        if (info == null) {
          QLog.e("BaseServiceProxy", "can not find " + this.distServiceName + " info");
          return;
        }
        BaseApplication.requestSynServices();
      }

      Intent intent = new Intent();
      intent.setComponent(info.componentName);
      // Starting the service, not just binding it, keeps it running after an unbind.
      BaseApplication.getContext().startService(intent);
      // BIND_AUTO_CREATE creates the service if needed; the outcome arrives later through the conn
      // callbacks.
      BaseApplication.getContext().bindService(intent, this.conn, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
      // Only unbinds; the service started by startService in startConn keeps running.
      BaseApplication.getContext().unbindService(this.conn);
    }

    public String getDistServiceName() {
      return this.distServiceName;
    }
  }
}
