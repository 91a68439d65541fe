/*
 * Static front for account handling. Each method passes its argument straight on to the method of
 * the same name in AccountCenterImpl and returns that result. getUinMapping is the exception: it
 * reads AccountCenterImpl's uinMapping directly by uin instead of calling a method.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.ArrayList;

public class AccountCenter {
	public static int syncAccount(String uin) {
		return AccountCenterImpl.syncAccount(uin);
	}
	
	public static String parseAndStroreAccount(String accountInfo) {
		return AccountCenterImpl.parseAndStroreAccount(accountInfo);
	}
	
	public static ArrayList<SimpleAccount> getUserList() {
		return AccountCenterImpl.getUserList();
	}
	
	public static void handlerAccountSyncReq(ToServiceMsg msg) {
		AccountCenterImpl.handlerAccountSyncReq(msg);
	}
	
	public static String getUinMapping(String uin) {
		return AccountCenterImpl.uinMapping.get(uin);
	}
}
