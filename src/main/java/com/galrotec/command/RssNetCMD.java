/*
 * Runs one network request for a data object. execute asks data to build the request bytes from
 * the bundle, wraps them in an RssNetTask and queues it on a shared executor. The command
 * registers itself as the task's listener. Its callbacks pass received bytes to decodePacket,
 * completion to removePending and errors to sendError on that data object.
 */
package com.galrotec.command;

import android.os.Bundle;

import com.galrotec.datamodel.RssBaseData;
import com.galrotec.network.RssNetListener;
import com.galrotec.network.RssNetTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RssNetCMD extends RssBaseCMD implements RssNetListener {
	
	Bundle requestBundle = null;
	RssBaseData data = null;
	
	private static ThreadPoolExecutor executor = null;
	
	public static ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			// One core thread, one maximum thread and an unbounded queue, so requests run one at a
			// time in submission order.
			executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		} 
		return executor;
	}
	
	public static void shutdownExecutor(){
		if (executor != null) {
			executor.shutdown();
			// Clearing the field lets the next getExecutor build a fresh pool after shutdown.
			executor = null;
		}
	}
	
	public RssNetCMD(Bundle bundle, RssBaseData data) {
		this.requestBundle = bundle;
		this.data = data;
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onComplete(Bundle extras) {
		if (data != null) {
			//send notification to handler
			data.removePending(extras);
		}
	}
	
	@Override
	public void onError(Bundle extras, int errortype, String errormessage) {
		if (data != null) {
			
			 // A null message becomes an empty string; the code -5550000 matches the one used for
			 // failures in execute.
			 String msg = errormessage == null ? "" :errormessage;
			 data.sendError(extras, 0, -5550000, msg);
		}	
	}

	@Override
	public void onData(byte[] data, int length) {
		if (this.data != null) {
			// Packets are decoded against the request bundle this command was built with.
			this.data.decodePacket(requestBundle, data, length);
		}
	}

	@Override
	public void onEnd() {
	}

	public void execute(){
		if (requestBundle != null) {
			try {
				//build the request packets	
				byte[] postData = this.data.buildRequest(requestBundle);
				
				// A null or empty request is dropped: no task runs and no callback fires.
				if(postData == null || postData.length == 0) return;
				//send the request on the executor
				RssNetTask netTask = new RssNetTask();
				netTask.setPostData(postData);
				netTask.setListener(this);
				netTask.setExtras(requestBundle);
				getExecutor().execute(netTask);
							
			} catch (Exception e) {
				// If building or queueing fails, the fixed message is sent with code -5550000, but
				// only when data has a handler.
				if (this.data.getHandler() != null) {
					data.sendError(requestBundle, 0, -5550000, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\u3002");
				}
			}
		} 
	}
	

}
