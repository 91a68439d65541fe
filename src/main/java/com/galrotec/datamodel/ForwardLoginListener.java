/*
 * Adapts the login callbacks of MsgCodeFilterController to one RssForwardMicroData. Each callback
 * either passes the message to that object or posts a fixed empty message. None of them reads the
 * listener argument.
 */
package com.galrotec.datamodel;

import com.galrotec.RssContant;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.util.MsgCodeFilterController;

/**
 * Routes login callbacks. Failures go to microData and both verify-code callbacks deliver the
 * picture. Password errors post 10002 and no-login posts 10015, which needs RssContant.currentHandle
 * set.
 */
class ForwardLoginListener extends MsgCodeFilterController
{
	final RssForwardMicroData microData;

	ForwardLoginListener(RssForwardMicroData microData)
	{
		this.microData = microData;
	}

	@Override
	public void onLoginFailed(FromServiceMsg msg, IBaseActionListener listener)
	{
		// Login failures share the general dispatch path with failed action results in
		// ForwardActionListener.
		RssForwardMicroData.dispatchServiceResponse(microData, msg);
	}

	@Override
	public void onLoginPassError(FromServiceMsg msg, IBaseActionListener listener)
	{
		RssContant.currentHandle.sendEmptyMessage(10002);
	}

	@Override
	public void onLoginRecvVerifyCode(FromServiceMsg msg, IBaseActionListener listener)
	{
		// Both verify-code callbacks go to the same onPictureReceived, so a change there affects
		// both paths.
		microData.onPictureReceived(msg);
	}

	@Override
	public void onNoLogin(FromServiceMsg msg, IBaseActionListener listener)
	{
		// No callback here catches exceptions, so a null currentHandle throws back to whoever
		// calls the listener.
		RssContant.currentHandle.sendEmptyMessage(10015);
	}

	@Override
	public void onRecvVerifyCode(FromServiceMsg msg, IBaseActionListener listener)
	{
		microData.onPictureReceived(msg);
	}

}
