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
	public void onLoginFailed(FromServiceMsg ffromservicemsg, IBaseActionListener ibaseactionlistener)
	{
		RssForwardMicroData.dispatchServiceResponse(microData, ffromservicemsg);
	}

	@Override
	public void onLoginPassError(FromServiceMsg ffromservicemsg, IBaseActionListener ibaseactionlistener)
	{
		RssContant.currentHandle.sendEmptyMessage(10002);
	}

	@Override
	public void onLoginRecvVerifyCode(FromServiceMsg ffromservicemsg, IBaseActionListener ibaseactionlistener)
	{
		microData.onPictureReceived(ffromservicemsg);
	}

	@Override
	public void onNoLogin(FromServiceMsg ffromservicemsg, IBaseActionListener ibaseactionlistener)
	{
		RssContant.currentHandle.sendEmptyMessage(10015);
	}

	@Override
	public void onRecvVerifyCode(FromServiceMsg ffromservicemsg, IBaseActionListener ibaseactionlistener)
	{
		microData.onPictureReceived(ffromservicemsg);
	}

}
