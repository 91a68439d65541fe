/*
 * Reads package signatures through PackageManager and finds the base service that PackageUtil
 * compares against before installing. A signature becomes text through toCharsString of the first
 * signer only. Lookups return null, or -1 for the version, rather than throwing when a package is
 * not found. queryBaseService resolves services for the BasicConst.MAIN_SERVICE action;
 * getBaseServiceSign and getBaseSeviceVersion then supply the installed signature and version
 * code.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.tencent.qphone.base.BasicConst;

import java.util.List;

/**
 * 签名工具类
 */
public class SignatureTools {
	
	/**
	 * 检查签名
	 * @param ctx1 上下文1
	 * @param ctx2 上下文2
	 * @return true签名一致
	 */
	public static boolean checkSignature(Context ctx1, Context ctx2) {
		String signatureText1 = getSignatureText(ctx1);
		String signatureText2 = getSignatureText(ctx2);
		// Null on either side yields false, so two unreadable signatures count as different, never
		// as equal.
		return (signatureText1 != null && signatureText2 != null) ? 
				signatureText1.equals(signatureText2) : false;
	}
	
	/**
	 * 根据用户ID，获取签名列表
	 * @param pm PackageManager
	 * @param uid 用户ID
	 * @return 签名列表
	 */
	public static Signature[] getSignatureText(PackageManager pm, int uid) {
		// A uid may be shared by several packages; the first one with any signatures wins, and
		// names that cannot be found are skipped.
		String[] packageName = pm.getPackagesForUid(uid);
		if (packageName == null) {
			return null;
		}
		for (String pname : packageName) {
			try {
				PackageInfo pi = pm.getPackageInfo(pname,
						PackageManager.GET_SIGNATURES);
				Signature[] ss = pi.signatures;
				if ((ss != null) && (ss.length > 0)) {
					return ss;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return null;
	}
	
	/**
	 * 获取签名文本
	 * @param context 上下文
	 * @return 签名文本
	 */
	public static String getSignatureText(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 
					PackageManager.GET_SIGNATURES);
			Signature[] ss = pi.signatures;
			if ((ss != null) && (ss.length > 0)) {
				// Only the first signer is converted; any further signers play no part in
				// comparisons.
				return ss[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取签名文本
	 * @param context 上下文
	 * @param pkgName 包名
	 * @return 签名文本
	 */
	public static String getSignatureText(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			// Same as the Context form, but for any installed package name.
			PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			Signature[] ss = pi.signatures;
			if ((ss != null) && (ss.length > 0)) {
				return ss[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取包签名
	 * @param pm PackageManager
	 * @param pkgName 包名
	 * @return 包签名
	 */
	public static String getSignatureText(PackageManager pm, String pkgName) {
		try {
			// Same lookup as the Context form with a package name, taking the PackageManager
			// directly.
			PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			Signature[] ss = pi.signatures;
			if ((ss != null) && (ss.length > 0)) {
				return ss[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询基础服务
	 * @param context 上下文
	 * @return 基础服务
	 */
	public static ServiceInfo queryBaseService(Context context) {
		Intent msf = new Intent(BasicConst.MAIN_SERVICE);
		ServiceInfo service = null;
		List<ResolveInfo> query = context.getPackageManager().queryIntentServices(msf, 
				PackageManager.GET_META_DATA);
		// Returns the first exported match in resolution order; non-exported matches are reset to
		// null, so no match or only non-exported ones gives null.
		for (int i = 0; i < query.size(); i++) {
			ResolveInfo info = query.get(i);
			service = info.serviceInfo;
			if (service.exported) {
				break;
			}
			service = null;
		}
		return service;
	}
	
	/**
	 * 获取基础服务签名
	 * @param context 上下文
	 * @param sInfo 服务信息
	 * @return 签名
	 */
	public static String getBaseServiceSign(Context context, ServiceInfo sInfo) {
		// Reads the signature of the package that hosts the service, not that of the caller.
		String msfSign = SignatureTools.getSignatureText(context, sInfo.packageName);
		return msfSign;
	}
	
	/**
	 * 获取基础服务版本号
	 * @param context 上下文
	 * @return error 为-1
	 */
	public static int getBaseSeviceVersion(Context context){
		int versionCode = -1;
		PackageManager pm = context.getPackageManager();
		try {
			// Reads versionCode of the package named by BasicConst.MAIN_SERVICE; any exception
			// leaves -1, which updateBaseServiceFromFile treats as no installed version.
			PackageInfo pInfo = pm.getPackageInfo(BasicConst.MAIN_SERVICE, 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}
}
