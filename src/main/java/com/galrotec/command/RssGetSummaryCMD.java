/*
 * Sends a summary request of type 200 through RssNetCMD, carrying the offline-view flag and the
 * source id. The one-argument constructor leaves these as false and 0.
 */
package com.galrotec.command;

import android.os.Bundle;

import com.galrotec.datamodel.RssBaseData;

public class RssGetSummaryCMD extends RssBaseCMD {

	RssBaseData data = null;
	boolean offlineViewFlag = false;
	int offlineSourceId = 0;
	
	public RssGetSummaryCMD(RssBaseData data) {
		this.data = data;
	}
	
	public RssGetSummaryCMD(boolean offlineViewFlag, int offlineSourceId, RssBaseData data) {
		this.data = data;
		this.offlineViewFlag = offlineViewFlag;
		this.offlineSourceId = offlineSourceId;
	}
	
	public void sendSummaryRequest() {
		
		//build download summary request
	  Bundle requestBundle = new Bundle();
	  requestBundle.putInt("RSS_REQ_TYPE", 200);
	  requestBundle.putBoolean("RSS_OFFLINE_VIEW_FLAG", offlineViewFlag);
	  requestBundle.putInt("RSS_OFFLINE_VIEW_SOURCE_ID", offlineSourceId);
		RssNetCMD cmd = new RssNetCMD(requestBundle, data);
		// execute only queues the request on the shared single-thread executor, so results reach
		// data later.
		cmd.execute();
	}
}
