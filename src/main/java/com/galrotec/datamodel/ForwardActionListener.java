/*
 * Handles action results for one RssForwardMicroData. Replies for "login.auth", or with any result
 * code other than 1000, go back through dispatchServiceResponse. A "MBService.cannon" reply for
 * its own account is decoded and turned into one of four empty messages on
 * RssContant.currentHandle.
 */
package com.galrotec.datamodel;

import com.galrotec.RssContant;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

class ForwardActionListener extends BaseActionListener
{
	final RssForwardMicroData microData;

	ForwardActionListener(RssForwardMicroData microData)
	{
		this.microData = microData;
	}

	@Override
	public void onActionResult(FromServiceMsg msg)
	{
		try {
			// The login and error test comes first, so a cannon reply with a non-1000 code is
			// dispatched and never decoded.
			if (msg.serviceCmd.equals("login.auth") || msg.getResultCode() != 1000){
				RssForwardMicroData.dispatchServiceResponse(microData, msg);
			}
			else if (msg.uin.equals(microData.account) && 
							 msg.serviceCmd.equals("MBService.cannon")){
				int resultCode = microData.decodeResultCode(msg.getWupBuffer());
				if (resultCode == 0){
					RssContant.currentHandle.sendEmptyMessage(10000);
				}
				else if (resultCode == 1 ){
					RssContant.currentHandle.sendEmptyMessage(10011);
				}
				else if (resultCode == 2 ){
					RssContant.currentHandle.sendEmptyMessage(10010);
				}
				else{
					// Any decoded code other than 0, 1 or 2, including negative ones, ends up
					// here.
					RssContant.currentHandle.sendEmptyMessage(10012);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
