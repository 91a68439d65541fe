/*
 * Sends a summary update request of type 201 through a new RssNetCMD, whose results go to the
 * given data object.
 */
package com.galrotec.command;

import android.os.Bundle;

import com.galrotec.datamodel.RssBaseData;

public class RssGetSummaryUpdateCMD extends RssBaseCMD {
	
	RssBaseData data = null;
	
	public RssGetSummaryUpdateCMD(RssBaseData data) {
		this.data = data;
	}
	
	public void sendSummaryUpdateRequest() {
		
	  Bundle requestBundle = new Bundle();
	  requestBundle.putInt("RSS_REQ_TYPE", 201);
		RssNetCMD cmd = new RssNetCMD(requestBundle, data);
		cmd.execute();
	}
}
