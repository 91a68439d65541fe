/*
 * Sorts a FromServiceMsg by its command name, result code and business fail code, and routes it to
 * one abstract callback. doFilter returns true when a callback took the message, so callers can
 * tell handled replies from ordinary ones. Subclasses supply the reactions.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.FromServiceMsgFilter;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

public abstract class MsgCodeFilterController implements FromServiceMsgFilter {
	
	/**
	 * "login.auth": 1000 is not matched; 1001 with business code 2002 goes to
	 * onLoginRecvVerifyCode, 1001 otherwise goes to onLoginFailed; any other code goes to
	 * onLoginFailed. Other commands: result 2001 goes to onNoLogin; otherwise business 2002 goes
	 * to onRecvVerifyCode; otherwise false.
	 */
	public boolean doFilter(FromServiceMsg msg, IBaseActionListener listener) {
		
		boolean bMatch = false;
		int curResultCode = msg.resultCode;
		
		if(msg.getServiceCmd().equals("login.auth") ) {
			switch (curResultCode) {
			case 1000:
				bMatch = false;
				break;

			case 1001:
				if(msg.getBusinessFailCode() == 2002)
					onLoginRecvVerifyCode(msg, listener);
				else
					onLoginFailed(msg, listener);
				bMatch = true;
				break;

			default:
				onLoginFailed(msg, listener);
				bMatch = true;
				break;
			}
			
		}else if (curResultCode == 2001) {
			onNoLogin(msg, listener);
			bMatch = true;
		}else if (msg.getBusinessFailCode() == 2002) {
			onRecvVerifyCode(msg, listener);
			bMatch = true;
		}
		
		return bMatch;
	}
	
	/**
	 * 
	 * <dl>
	 * <dt>onNoLogin</dt>
	 * <dd>需要登录</dd>
	 * </dl>
	 * @param msg
	 * @param listener
	 */
	public abstract void onNoLogin(FromServiceMsg msg,IBaseActionListener listener);
	
	/** 
	 * <dl>
	 * <dt>onLoginFailed</dt>
	 * <dd>在登录中发生的错误</dd>
	 * </dl>
	 * @param msg
	 * @param listener
	 */
	public abstract void onLoginFailed(FromServiceMsg msg,IBaseActionListener listener);
	
	/**
	 * 
	 * <dl>
	 * <dt>onLoginPassError</dt>
	 * <dd>在登录过程中，密码不正确</dd>
	 * </dl>
	 * @param msg
	 * @param listener
	 */
	public abstract void onLoginPassError(FromServiceMsg msg,IBaseActionListener listener);
	
	/**
	 * 
	 * <dl>
	 * <dt>onLoginRecvVerifyCode</dt>
	 * <dd>登录时服务器返回需要验证码。</dd>
	 * </dl>
	 */
	public abstract void onLoginRecvVerifyCode(FromServiceMsg msg,IBaseActionListener listener);
	
	/**
	 * 
	 * <dl>
	 * <dt>onRecvVerifyCode</dt>
	 * <dd>服务器返回需要验证码。</dd>
	 * </dl>
	 */	
	public abstract void onRecvVerifyCode(FromServiceMsg msg,IBaseActionListener listener);
}
