/*
 * Manages one appId's link to the base service. On construction it registers for install, start,
 * removal and change events and, if the service is already installed, sends a connect request at
 * once. Requests from helpers go straight to the application-wide base service proxy. Static
 * methods compare the installed service's version and signature with the core package info and
 * install or update it.
 */
package com.tencent.qphone.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxy;
import com.tencent.qphone.base.util.MulCoreInfo;
import com.tencent.qphone.base.util.MulDownloadListener;
import com.tencent.qphone.base.util.PackageUtil;
import com.tencent.qphone.base.util.SignatureTools;

import java.io.IOException;

@SuppressWarnings("unused")
public class MulRpcProxyUtil {

	int appId;
	public int getAppId() {
		return appId;
	}
	Context context;

	/**
	 * @param appId
	 */
	MulRpcProxyUtil(int appId) {
		this.appId = appId;

		System.out.println("..........##try registerMsfServiceInfoListener " + appId);
		// The anonymous listener forwards install, start, removal and change events to this
		// instance, ignores connect and disconnect, and only stores the id for getId and setId.
		BaseApplication.registerMsfServiceInfoListener(new MulServiceInfoListener() {
			
			int id;
			
			@Override
			public int getId() {
				return id;
			}
			
			@Override
			public void setId(int id) {
				this.id = id;				
			}
			
			public void onMulInstalled() {
				MulRpcProxyUtil.this.onMsfInstalled();
			}
			
			public void onMulStarted() {
				MulRpcProxyUtil.this.onMsfStarted();
			}

			@Override
			public void onMulConnected() {
				
			}

			@Override
			public void onMulDisConnected() {
				
			}
			
			@Override
			public void onMulRemoved() {
				MulRpcProxyUtil.this.onMsfRemoved();
			}
			
			@Override
			public void onMulChanged() {
				MulRpcProxyUtil.this.onMsfChanged();
			}

		});

		context = BaseApplication.getContext();
		// A version of -1 means no base service is installed, and then only the empty onMsfRemoved
		// runs.
		if(MulRpcProxyUtil.getBaseSeviceVersion(context) != -1){
			onMsfInstalled();
		}else{
			onMsfRemoved();
		}
	}

	public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg reqMsg) throws RemoteException {
		return getMsfProxy().sendSyncToServiceMsg(reqMsg);
	}

	public void sendMsg(ToServiceMsg reqMsg) throws RemoteException {
		getMsfProxy().sendToServiceMsg(reqMsg);
	}
	
	public void onMsfInstalled() {
		// Failures are printed and swallowed, so construction and event handling go on even if the
		// connect request fails.
		try {
			tryToConnMsf(appId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onMsfStarted() {
		// Sends a ping with needCallback turned off and waits for the reply, which is only
		// printed.
		ToServiceMsg tosvcMsg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.Msf.PingCallback");
		tosvcMsg.setAppId(appId);
		tosvcMsg.setNeedCallback(false);
		System.out.println("..........##try to REGISTERAPP");
		try {
			FromServiceMsg svcmsg = sendSyncToServiceMsg(tosvcMsg);
			System.out.println("..........##try to REGISTERAPP finished " + svcmsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onMsfRemoved() {
		
	}

	public void onMsfChanged() {
		try {
			tryToConnMsf(appId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean isConnectedToMsf(){
		// Null-checks the shared proxy before asking whether it is connected.
		return getMsfProxy() != null && getMsfProxy().isConnected();
	}
	
	/**
	 * @param appId
	 * @throws RemoteException
	 */
	public static void tryToConnMsf(int appId) throws RemoteException {
		 // This is static, so it sends through the application's proxy directly with a 1500
		 // timeout. Unlike the instance callers that wrap it, it lets RemoteException reach the
		 // caller.
		 ToServiceMsg tosvcMsg = new ToServiceMsg(BasicConst.MAIN_SERVICE, "0", "baseSdk.app.connBase");
		 tosvcMsg.setAppId(appId);
		 tosvcMsg.setTimeout(1500L);
		 System.out.println("..........##try to connMsf" + appId);
		 FromServiceMsg sv = BaseApplication.getBaseServiceProxy().sendSyncToServiceMsg(tosvcMsg);
		 System.out.println("..........##try to connMsf finished " + sv);
	}

	private BaseServiceProxy getMsfProxy() {
		return BaseApplication.getBaseServiceProxy();
	}

	public static int getBaseSeviceVersion(Context context) {
		return SignatureTools.getBaseSeviceVersion(context);
	}

	public static void updateBaseService(Context context) throws java.io.IOException {
		PackageUtil.updateBaseService(context);
	}

	
	/**
	 * 提供接口供调用者判断是否需要更新msf，如needUpdate为真可以调用此方法进行更新
	 * @param activity
	 * @param listener
	 * @throws IOException
	 */
	public static void updateBaseService(Activity activity, MulDownloadListener listener) throws java.io.IOException {
		// Prefers the core package in the app's assets. Otherwise it installs only when no base
		// service is present and a file named core.db is in the cache directory.
		if(PackageUtil.isCoreInstallOnAssets(activity)) {
			MulRpcProxyUtil.updateBaseService(activity);
		}else {
			int version = MulRpcProxyUtil.getBaseSeviceVersion(activity);
			// not installed: install from a cached core package if present
			if (version < 0) {
				boolean find = false;

				String[] files = activity.getCacheDir().list();

				for (String file : files) {
					if (file.equals("core.db")) {
						find = true;
						break;
					}
				}
				if (find) {
					PackageUtil.updateBaseService(activity, true);
				}
			}
		}
	}

	/**
	 * Wraps a caller's listener. When a download finishes it installs the package, and on
	 * IOException it reports failure to the wrapped listener if one is set.
	 */
	static class MyDownloadListener implements MulDownloadListener {
		Activity activity;
		MulDownloadListener srcListener;

		public void onDownFailed() {
			if(srcListener != null ) {
				srcListener.onDownFailed();
			}
		}

		public void onDownFinished() {
			try {
				PackageUtil.updateBaseService(activity, true);
			} catch (IOException e) {
				e.printStackTrace();
				onDownFailed();
			}
		}

	}

	public static MulCoreInfo getMSFCoreInfo(Context context) throws java.io.IOException {
		return PackageUtil.getMSFCoreInfo(context);
	}
	
	public static boolean needUpdate(Context context) throws java.io.IOException {
		int status =  getMsfInstallStatus(context);
		// Only status 1 (not installed) and status 3 (newer version) count as needing an update. A
		// differing signature (2) does not.
		return (status == 1) || (status == 3);
        
	}

	/**
	 * 0: no package or no update needed, 1: not installed,
	 * 2: signature differs, 3: newer version available
	 */
	public static int getMsfInstallStatus(Context context) throws java.io.IOException {
		int status = 0;

		MulCoreInfo coreInfo = MulRpcProxyUtil.getMSFCoreInfo(context);
		if (coreInfo == null) {
			return 0;
		}

		int installedVersion = MulRpcProxyUtil.getBaseSeviceVersion(context);
		ServiceInfo baseServiceInfo = SignatureTools.queryBaseService(context);
		String baseSign = null;

		if (baseServiceInfo != null) {
			baseSign = MulRpcProxyUtil.getBaseServiceSign(context, baseServiceInfo);
		}

		// A version and a signature are both needed to compare. For example, core version 5 with
		// installed version 3 and equal signatures gives 3, while installed version 5 gives 0.
		if ((-1 != installedVersion) && (baseSign != null)){
			if (!coreInfo.getSign().equals(baseSign)) {
				status = 2;
			} else if (coreInfo.getVersion() > installedVersion) {
				status = 3;
			}
		} else {
			// Reached when the version is -1 or no signature was read, including when the service
			// query returned null.
			status = 1;
		}
        
		return status;
	}
	
	public static String getBaseServiceSign(Context context, ServiceInfo baseServiceInfo) throws IOException {
		return SignatureTools.getBaseServiceSign(context, baseServiceInfo);
	}
}
