/*
 * Base for helpers that send request messages through the MulRpcProxyUtil shared for their appId.
 * Each send first runs beforeSend to fill in defaults, then goes out either synchronously,
 * returning the reply, or one-way.
 */
package com.tencent.qphone.base.helper;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

public abstract class BasicHelper {

	MulRpcProxyUtil msfRpcUtil;
	
	protected BaseActionListener callbacker;
	
	/**
	 * Applied only to messages whose timeout is still -1, so a change via setTimeout affects later
	 * sends only.
	 */
	protected long timeout = 30 * 1000;
	
	public BasicHelper(int appId, BaseActionListener callbacker) {
		this.msfRpcUtil = MulRpcProxyUtilFactory.getMsfRpcProxyUtil(appId);
		this.callbacker = callbacker;
	}
	
	protected void beforeSend(ToServiceMsg reqMsg) {

		// Rejects a null or empty uin with an unchecked exception before anything is sent.
		if(reqMsg.getUin() == null || reqMsg.getUin().length() == 0) {
			throw new RuntimeException("uin is empty");
		}

		// The appId always comes from the proxy, overwriting any value the caller set.
		reqMsg.setAppId(msfRpcUtil.getAppId());
		
		if(reqMsg.actionListener == null)
			reqMsg.actionListener = callbacker;

		if(reqMsg.getTimeout() == -1)
			reqMsg.setTimeout(timeout);
		
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg reqMsg) throws RemoteException {
		beforeSend(reqMsg);
		return msfRpcUtil.sendSyncToServiceMsg(reqMsg);
	}

	public void sendMsg(ToServiceMsg reqMsg) throws RemoteException {
		beforeSend(reqMsg);
		msfRpcUtil.sendMsg(reqMsg);
	}

}
