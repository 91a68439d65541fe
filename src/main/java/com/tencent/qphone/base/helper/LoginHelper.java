/*
 * Builds login-related requests for the main service and sends them through BasicHelper. The login
 * request is one-way and carries the helper's callback listener. The user list, SID, A2 and A3
 * queries block until a reply message arrives, which is returned as is.
 */
package com.tencent.qphone.base.helper;

import android.os.RemoteException;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.LoginConst;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

public class LoginHelper extends BasicHelper {

	/** 
	 * 此处定义用户信息存储的键值，若本接口中未定义，请在更改键值之前加入本接口中
	 */
	public final static String SIMPLEACCOUNT_TAG_MainUser = LoginConst.SIMPLEACCOUNT_TAG_MainUser;
	public final static String SIMPLEACCOUNT_TAG_NICKNAME = LoginConst.SIMPLEACCOUNT_TAG_NICKNAME;
	
	/**
	 * Returns a new instance on each call, but instances for the same appId still share one
	 * MulRpcProxyUtil.
	 */
	public static LoginHelper getLoginHelper(int appId, BaseActionListener callbacker){
		return new LoginHelper(appId, callbacker);
	}
	
	public LoginHelper(int appId, BaseActionListener callbacker) {
		super(appId, callbacker);
	}

	/**
	 * 发起登录
	 * 
	 * @param uin
	 * @throws RemoteException
	 */
	public void login(String uin) throws RemoteException{
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, LoginConst.CMD_LOGIN_UI);
		sendMsg(msg);
	}
	
	public FromServiceMsg getUserList() throws RemoteException{
		// The uin "0" satisfies beforeSend's non-empty check.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", LoginConst.CMD_LOGIN_GET_ALLSUSER);
		return sendSyncToServiceMsg(msg);
	}
	
	/**
	 * These getters differ only in the command sent, and a RemoteException from the proxy reaches
	 * the caller.
	 */
	public FromServiceMsg getSID(String uin) throws RemoteException{
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, LoginConst.CMD_LOGIN_GET_SID);
		return sendSyncToServiceMsg(msg);
	}
	
	public FromServiceMsg getA2(String uin) throws RemoteException{
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, LoginConst.CMD_LOGIN_GET_A2);
		return sendSyncToServiceMsg(msg);
	}
	public FromServiceMsg getA3(String uin) throws RemoteException{
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, LoginConst.CMD_LOGIN_GET_A3);
		return sendSyncToServiceMsg(msg);
	}
	
}
