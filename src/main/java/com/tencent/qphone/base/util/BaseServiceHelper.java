/*
 * Builds requests for the main service as ToServiceMsg objects, each with a command string and an
 * account uin, and puts any parameters into the message's extra Bundle. Login, verify-code and
 * push calls are handed to the inherited sendMsg without waiting, while account queries and push
 * (un)registration go through sendSyncToServiceMsg and return its FromServiceMsg. Push register
 * and unregister calls also update the shared AppPushInfo before sending. The constructor
 * registers a listener so that each time the service reports it has started, onMsfStarted runs and
 * pushInfo's autoRegisterPush is called.
 */
package com.tencent.qphone.base.util;

import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.helper.BasicHelper;
import com.tencent.qphone.base.helper.MulServiceInfoListener;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

public class BaseServiceHelper extends BasicHelper {
	/**
	 * Shared push state: every registerPush and unRegisterPush overload updates it, and
	 * onMsfStarted calls its autoRegisterPush when the service starts.
	 */
	AppPushInfo pushInfo = new AppPushInfo(this);

	public BaseServiceHelper(int appId, BaseActionListener callbacker) {
		super(appId, callbacker);
		// One listener is registered per helper instance; only onMulStarted acts, and the other
		// callbacks are empty, while id just holds whatever value the registry sets.
		BaseApplication.registerMsfServiceInfoListener(new MulServiceInfoListener() {
			int id;

			@Override
			public int getId() {
				return this.id;
			}

			@Override
			public void setId(int id) {
				this.id = id;
			}

			@Override
			public void onMulChanged() {
			}

			@Override
			public void onMulConnected() {
			}

			@Override
			public void onMulDisConnected() {
			}

			@Override
			public void onMulInstalled() {
			}

			@Override
			public void onMulRemoved() {
			}

			@Override
			public void onMulStarted() {
				BaseServiceHelper.this.onMsfStarted();
			}
		});
	}

	/**
	 * Each call builds a new helper, so each call also registers one more service listener.
	 */
	public static BaseServiceHelper getBaseServiceHelper(int appId, BaseActionListener callbacker) {
		return new BaseServiceHelper(appId, callbacker);
	}

	/**
	 * Called from the listener's onMulStarted; a subclass that overrides this without calling
	 * super skips autoRegisterPush.
	 */
	protected void onMsfStarted() {
		this.pushInfo.autoRegisterPush();
	}

	/**
	 * A null or zero-length digest throws an unchecked RuntimeException before any message is
	 * built, so nothing is sent; the extras match those of login(uin, pwdMD5, isMainUser) but the
	 * command differs.
	 */
	public void loginTencentMicBlog(String uin, byte[] pwdMD5) throws RemoteException {
		if ((pwdMD5 == null) || (pwdMD5.length == 0))
			throw new RuntimeException("login password is empty");
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.auth.tencent.micblog");
		Bundle bd = msg.getExtraData();
		bd.putString("action", "login.auth");
		bd.putString("pwd_type", "pwd_md5");
		bd.putByteArray("pwd_md5", pwdMD5);
		sendMsg(msg);
	}

	public void getTencentMicroBlogSessionKey(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.auth.microBlogSessionKey");
		sendMsg(msg);
	}

	public void checkUpgrade() throws RemoteException {
		// Uin "0" is used for requests that are not tied to one account, as in getUserList and
		// getMainUser.
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", "baseSdk.config.appCheckUpdate");
		sendMsg(msg);
	}

	public void sendSignatureReq(int appID, String[] signatureMD5) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", BaseConstants.CMD_REQ_CHECKSIGNATURE);
		// The signature array is stored with the command constant itself as its Bundle key, next
		// to the app id.
		msg.extraData.putStringArray(BaseConstants.CMD_REQ_CHECKSIGNATURE, signatureMD5);
		msg.extraData.putInt(BaseConstants.CMD_REQ_SIGNATURE_APPID, appID);
		sendMsg(msg);
	}

	public FromServiceMsg registerPush(String uin, String pushCommand) throws RemoteException {
		// Uses the helper's own callbacker; the three-argument overload lets a different listener
		// receive push results.
		return registerPush(uin, pushCommand, this.callbacker);
	}

	public FromServiceMsg registerPush(String uin, String pushCommand, BaseActionListener pushCallbacker) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.RegisterCmdPush");
		// The push command is keyed by the message's own serviceCmd, that is
		// "baseSdk.Msf.RegisterCmdPush".
		msg.getExtraData().putString(msg.serviceCmd, pushCommand);

		// pushInfo is updated before the synchronous send, so the registration stays recorded even
		// if sendSyncToServiceMsg throws.
		this.pushInfo.registerPush(uin, pushCommand, pushCallbacker);
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg unRegisterPush(String uin, String pushCommand) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.UnregisterCmdPush");
		msg.getExtraData().putString(msg.serviceCmd, pushCommand);

		// Unregistering always passes this.callbacker; no overload lets a caller choose another
		// listener here.
		this.pushInfo.unRegisterPush(uin, pushCommand, this.callbacker);

		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg registerPush(String uin, long pushId) throws RemoteException {
		// Overloads without a status fill in 11: registerPush(uin, 42L) becomes registerPush(uin,
		// 42L, 11, callbacker).
		return registerPush(uin, pushId, 11, this.callbacker);
	}

	public FromServiceMsg registerPush(String uin, long pushId, int iStatus) throws RemoteException {
		return registerPush(uin, pushId, iStatus, this.callbacker);
	}

	public FromServiceMsg registerPush(String uin, long pushId, BaseActionListener pushCallbacker) throws RemoteException {
		return registerPush(uin, pushId, 11, pushCallbacker);
	}

	public FromServiceMsg registerPush(String uin, long pushId, int iStatus, BaseActionListener pushCallbacker) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.RegisterPush");
		// The long push id is keyed by serviceCmd ("baseSdk.Msf.RegisterPush"), and the status
		// travels separately under "__extra_push_status".
		msg.getExtraData().putLong(msg.serviceCmd, pushId);
		msg.getExtraData().putInt("__extra_push_status", iStatus);

		this.pushInfo.registerPush(uin, pushId, iStatus, pushCallbacker);
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg unRegisterPush(String uin, long pushId) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.UnregisterPush");
		msg.getExtraData().putLong(msg.serviceCmd, pushId);

		this.pushInfo.unRegisterPush(uin, pushId, this.callbacker);
		return sendSyncToServiceMsg(msg);
	}

	public void sendBusinessVerifyCode(String servantName, String uin, String verifyCode, String vpic_sid, int svrSeqNo) throws RemoteException {
		// The command is derived from the servant name: servantName "friendlist" gives
		// "friendlist.__verify".
		String serviceCMD = servantName + ".__verify";
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, serviceCMD);
		msg.extraData.putString("verifyCode", verifyCode);
		msg.extraData.putString("verifySid", vpic_sid);
		msg.extraData.putInt("verifyAppSeq", svrSeqNo);
		// Sets the "__base_tag_businessSubVer" flag to 1 on every verify request.
		msg.extraData.putInt("__base_tag_businessSubVer", 1);
		sendMsg(msg);
	}

	public void cancelBusinessVerifyCode(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.cancleVerifyCode");
		sendMsg(msg);
	}

	public void refreshBusinessVerifyPicBuffer(String servantName, String uin, String sid, int svrSeqNo) throws RemoteException {
		// Same naming as sendBusinessVerifyCode but with the suffix ".__refresh"; "friendlist"
		// gives "friendlist.__refresh".
		String serviceCMD = servantName + ".__refresh";
		ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, serviceCMD);
		msg.extraData.putString("verifySid", sid);
		msg.extraData.putInt("verifyAppSeq", svrSeqNo);
		msg.extraData.putInt("__base_tag_businessRefVer", 1);
		sendMsg(msg);
	}

	public void login() throws RemoteException {
		// Overload chain: login() calls login(false), then login("0", false), which sends
		// "login.auth.ui" with no password.
		login(false);
	}

	public void login(String uin) throws RemoteException {
		login(uin, false);
	}

	public void login(boolean isMainUser) throws RemoteException {
		login("0", isMainUser);
	}

	public void login(String uin, boolean isMainUser) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth.ui");
		// mainUser is always put into the extras, false unless the caller asks for it.
		msg.getExtraData().putBoolean("mainUser", isMainUser);
		sendMsg(msg);
	}

	public void login(String uin, byte[] pwdMD5) throws RemoteException {
		login(uin, pwdMD5, false);
	}

	public void login(String uin, byte[] pwdMD5, boolean isMainUser) throws RemoteException {
		// Same empty-password check as loginTencentMicBlog; nothing is sent when it throws.
		if ((pwdMD5 == null) || (pwdMD5.length == 0))
			throw new RuntimeException("login password is empty");
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		Bundle bd = msg.getExtraData();
		bd.putString("action", "login.auth");
		bd.putString("pwd_type", "pwd_md5");
		bd.putByteArray("pwd_md5", pwdMD5);
		msg.getExtraData().putBoolean("mainUser", isMainUser);
		sendMsg(msg);
	}

	public FromServiceMsg isUserLogined(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.getStatus");
		// The uin is sent twice: as the message's uin and again in the extras under "uin".
		msg.getExtraData().putString("uin", uin);
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getUserList() throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.auth.getAllSimpleUser");
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getSimpleUser(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.getSimpleUser");
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getSID(String uin) throws RemoteException {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.getSid");
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg removeUser(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.remove");
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg setSimpleUser(SimpleAccount account) throws Exception {
		// account must not be null, since its uin is read here; the whole parcelable is stored
		// under the command name as key.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, account.getUin(), "baseSdk.auth.setSimpleUser");
		msg.extraData.putParcelable("baseSdk.auth.setSimpleUser", account);
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg getMainUser() throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.auth.getMainUser");
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg setMainUser(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.setMainUser");
		return sendSyncToServiceMsg(msg);
	}

	public FromServiceMsg clearMainUser(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "baseSdk.auth.removeMainUser");
		return sendSyncToServiceMsg(msg);
	}

	public void sendLoginVerifyCode(String uin, String verifyCode) throws Exception {
		// The three login verify-code calls all reuse the "login.auth" command and differ only in
		// the "action" extra: send, cancel or refresh.
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		msg.getExtraData().putString("action", "baseSdk.send.verifyCode");
		msg.getExtraData().putString("verifyCode", verifyCode);
		sendMsg(msg);
	}

	public void cancelLoginVerifyCode(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		msg.getExtraData().putString("action", "baseSdk.cancel.verifyCode");
		sendMsg(msg);
	}

	public void refreshLoginVerifyCode(String uin) throws Exception {
		ToServiceMsg msg = new ToServiceMsg(BasicConst.MAIN_SERVICE, uin, "login.auth");
		msg.getExtraData().putString("action", "baseSdk.refer.verifyCode");
		sendMsg(msg);
	}
}
