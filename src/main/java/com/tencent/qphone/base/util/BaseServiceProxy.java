/*
 * Stands in for the remote IBaseService, binding to the main service on the first send if no
 * binder is held yet. The ServiceConnection callbacks set or clear the binder and tell
 * BaseApplication. Because binding completes asynchronously, a send right after startConn usually
 * still finds no binder. A synchronous send then returns a locally built reply with result 1003,
 * while an asynchronous send retries on background threads and finally reports 1003 to the
 * message's listener.
 */
package com.tencent.qphone.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class BaseServiceProxy implements IBaseService {
	private static final String tag = "BaseServiceProxy";
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; isConnected just
	 * tests it.
	 */
	private IBaseService _baseService;
	private BaseApplication baseApplication;

	public BaseServiceProxy(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
	}

	private IBaseService getIBase() {
		return this._baseService;
	}

	private void setIBase(IBaseService _baseService) {
		this._baseService = _baseService;
	}

	public boolean isConnected() {
		return this._baseService != null;
	}

	public void sendToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
		// Resets the retry counter so each new send gets the full set of attempts.
		toServiceMsg.extraData.putInt("__reSendCount", 0);
		sendAsyncMsg(toServiceMsg);
	}

	public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
		if (getIBase() == null)
			startConn();
		FromServiceMsg fromServiceMsg;
		if (getIBase() == null) {
			fromServiceMsg = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestId(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
			fromServiceMsg.setMsgResult(1003);
		} else {
			fromServiceMsg = getIBase().sendSyncToServiceMsg(toServiceMsg);
		}
		return fromServiceMsg;
	}

	private void sendAsyncMsg(ToServiceMsg toServiceMsg) throws RemoteException {
		if (getIBase() == null)
			startConn();
		// Read once: the main thread may disconnect while a retry thread is here.
		IBaseService base = getIBase();
		if (base == null) {
			// Counter trace: the first failure stores 1 and the second stores 2, and each of these
			// starts a retry thread; the third stores 3, which is not below 3, so the listener
			// gets 1003 after three attempts in all.
			int reSendCount = toServiceMsg.extraData.getInt("__reSendCount");
			toServiceMsg.extraData.putInt("__reSendCount", ++reSendCount);
			if (reSendCount < 3) {
				// retry in the background until the service connects or the retry limit is reached
				Thread t = new Thread() {
					public void run() {
						Log.d("BaseServiceProxy", new StringBuilder().append("sendMsg ").append(toServiceMsg.serviceName).append(" failed, will reTry after sleep ").append(BaseServiceProxy.this.sleepTime).toString());
						try {
							Thread.sleep(BaseServiceProxy.this.sleepTime);
						} catch (InterruptedException ex) {
						}
						try {
							BaseServiceProxy.this.sendAsyncMsg(toServiceMsg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
			} else {
				FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestId(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
				fromServiceMsg.setMsgResult(1003);
				try {
					toServiceMsg.actionListener.onRecvFromMsg(fromServiceMsg);
				} catch (RemoteException e) {
				}
			}
		} else {
			// Cleared on successful dispatch so the counter does not linger in the message's
			// extras.
			toServiceMsg.extraData.putInt("__reSendCount", 0);
			base.sendToServiceMsg(toServiceMsg);
		}
	}

	public IBinder asBinder() {
		return getIBase().asBinder();
	}

	public void startConn() {
		// The service is in the account-service app whose package has the action's name.
		Intent it = new Intent(BasicConst.MAIN_SERVICE).setPackage(BasicConst.MAIN_SERVICE);
		// Targets the main service's action and restricts the intent to the package of the same
		// name.
		this.baseApplication.startService(it);
		// The startService call keeps the service running after unbindService.
		this.baseApplication.bindService(it, this.conn, Context.BIND_AUTO_CREATE);
	}

	public void stop() {
		this.baseApplication.unbindService(this.conn);
	}

	/**
	 * Delay in milliseconds before each background retry in sendAsyncMsg.
	 */
	int sleepTime = 500;
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the IBaseService interface before the application is
			// told the service is connected.
			BaseServiceProxy.this.setIBase(IBaseService.Stub.asInterface(service));
			BaseServiceProxy.this.baseApplication.onMsfConnected();
		}

		public void onServiceDisconnected(ComponentName name) {
			BaseServiceProxy.this.setIBase(null);
			BaseServiceProxy.this.baseApplication.onMsfDisConnected();
		}
	};
}
