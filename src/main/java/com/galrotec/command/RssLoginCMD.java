/*
 * Sends a login request of type 100 through a new RssNetCMD. The data object builds the packet and
 * receives the decoded response or the error.
 */
package com.galrotec.command;

import android.os.Bundle;

import com.galrotec.datamodel.RssBaseData;

public class RssLoginCMD extends RssBaseCMD {

	RssBaseData data = null;
	
	public RssLoginCMD(RssBaseData data) {
		this.data = data;
	}
	
	public void sendLoginRequest() {
		
		//build login request
	  Bundle requestBundle = new Bundle();
	  requestBundle.putInt("RSS_REQ_TYPE", 100);
		RssNetCMD cmd = new RssNetCMD(requestBundle, data);
		cmd.execute();
	}
}
