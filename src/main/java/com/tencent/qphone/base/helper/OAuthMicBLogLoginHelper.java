/*
 * Starts microblog OAuth login through the main service as one-way requests. Both overloads pack
 * the description, app key and app secret into the message's extra data, run beforeSend, then send
 * through the shared proxy.
 */
package com.tencent.qphone.base.helper;

import android.os.RemoteException;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.OAuthConst;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

public class OAuthMicBLogLoginHelper extends BasicHelper {
	public OAuthMicBLogLoginHelper(int appId, BaseActionListener callbacker) {
		super(appId, callbacker);
	}

	/**
	 * 微博OAuth登陆
	 * @param loginDesc 描述
	 * @param wstrAppKey 第三方app key
	 * @param wstrAppSecret 第三方app secret
	 * @throws RemoteException
	 */
	public void login(String loginDesc, byte[] wstrAppKey, byte[] wstrAppSecret) throws RemoteException{
		// Uses uin "0" so the message passes beforeSend's non-empty uin check.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", OAuthConst.CMD_LOGIN_AUTH_OAUTH_MICBLOGUI);
		// The description is stored under the command string itself as its key.
		msg.extraData.putString(OAuthConst.CMD_LOGIN_AUTH_OAUTH_MICBLOGUI, loginDesc);
		msg.extraData.putByteArray(OAuthConst.EXTRA_MICOAUTH_APPKEY, wstrAppKey);
		msg.extraData.putByteArray(OAuthConst.EXTRA_MICOAUTH_APPSECRET, wstrAppSecret);
		// Calling beforeSend and then the proxy directly matches what BasicHelper.sendMsg does.
		beforeSend(msg);
		msfRpcUtil.sendMsg(msg);
	}

	/**
	 * 根据UIN进行微博OAuth登录
	 * @param uin UIN
	 * @param loginDesc 描述
	 * @param wstrAppKey 第三方app key
	 * @param wstrAppSecret 第三方app secret
	 * @throws RemoteException
	 */
	public void login(String uin, String loginDesc, byte[] wstrAppKey, byte[] wstrAppSecret) throws RemoteException{
		// Same as the overload above, except that the caller's uin is used, which beforeSend
		// rejects if it is null or empty.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, OAuthConst.CMD_LOGIN_AUTH_OAUTH_MICBLOGUI);
		msg.extraData.putString(OAuthConst.CMD_LOGIN_AUTH_OAUTH_MICBLOGUI, loginDesc);
		msg.extraData.putByteArray(OAuthConst.EXTRA_MICOAUTH_APPKEY, wstrAppKey);
		msg.extraData.putByteArray(OAuthConst.EXTRA_MICOAUTH_APPSECRET, wstrAppSecret);
		beforeSend(msg);
		msfRpcUtil.sendMsg(msg);
	}
}
