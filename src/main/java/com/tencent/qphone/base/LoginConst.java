/*
 * Holds the command strings that the login helpers send to the main service, plus keys for stored
 * account details.
 */
package com.tencent.qphone.base;

@SuppressWarnings("unused")
public class LoginConst {
	/**
	 * LoginHelper.login sends this command one-way, while the other commands here are sent
	 * synchronously and wait for a reply.
	 */
	public final static String CMD_LOGIN_UI = "__msf.login.ui";
	public final static String CMD_LOGIN_GET_ALLSUSER = "__msf.login.getAllUser";
	
	public final static String CMD_LOGIN_GET_SID = "__msf.login.getSid";
	public final static String CMD_LOGIN_GET_A2 = "__msf.login.getA2";
	public final static String CMD_LOGIN_GET_A3 = "__msf.login.getA3";
	

	/** 
	 * 此处定义用户信息存储的键值，若本接口中未定义，请在更改键值之前加入本接口中
	 */
	public final static String SIMPLEACCOUNT_TAG_MainUser = "__mainUser";
	public final static String SIMPLEACCOUNT_TAG_NICKNAME = "__nickName";
	
}
