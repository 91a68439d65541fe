/*
 * Keeps one MulRpcProxyUtil per appId. putIfAbsent keeps the first instance stored, so every
 * caller then gets that same instance from get.
 */
package com.tencent.qphone.base.helper;

import java.util.concurrent.ConcurrentHashMap;

public class MulRpcProxyUtilFactory {

	private static ConcurrentHashMap<Integer, MulRpcProxyUtil> mulRpcProxyUtilMap = new ConcurrentHashMap<Integer, MulRpcProxyUtil>();
	
	public static MulRpcProxyUtil getMsfRpcProxyUtil(int appId) {
		if(!mulRpcProxyUtilMap.containsKey(appId))
			mulRpcProxyUtilMap.putIfAbsent(appId, new MulRpcProxyUtil(appId));
		
		return mulRpcProxyUtilMap.get(appId);
	}

}
