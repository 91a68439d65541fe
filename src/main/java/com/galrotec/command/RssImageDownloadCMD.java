package com.galrotec.command;

import android.content.Context;

import com.galrotec.activity.RssHandle;
import com.galrotec.database.Data;
import com.galrotec.net.HttpClient;
import com.galrotec.net.HttpMessage;

/**
 * Singleton holding per-request settings; each sendImageRequest uses whatever was set last, so set
 * every field before sending.
 */
public class RssImageDownloadCMD extends RssBaseCMD{
	 private static RssImageDownloadCMD instance = null;
	 private static HttpClient httpClient = null;
	 private Data data = null;
	 private int requestType = 0;
	 private boolean enabled = true;
	 private int priority = 0;
	 private String url = null;
	 private Context context = null;

			
	 public static RssImageDownloadCMD getInstance() {
			if (instance == null) {
				instance = new RssImageDownloadCMD();
			} 
			return instance;
		}
	 
	 
	 public static void startClient(){
		 if(httpClient == null){
			 // Same client arguments as the constructor and sendImageRequest use; start2 runs only
			 // when the client is not already running.
			 httpClient = new HttpClient(1, 1000, 5, 100);
		 }
		 if(!httpClient.running){
			 httpClient.start2();
		 }
	 }
	 
	 public static void stopClient(){
		 // Stops only a running client. A client that is not running is kept, and startClient
		 // restarts it.
		 if(httpClient != null && httpClient.running){
			 httpClient.stop();
			 httpClient = null;
		 }
	 }
	 
	 public void setRequestType(int type) {
		 this.requestType = type;
	 }
	 public void setContext(Context c){
		 this.context = c; 
	 }
	 public void setHandle(RssHandle h) {
		 this.handle = h;
	 }
	 
	 public void setData(Data data) {
		 this.data = data;
	 }
	 
	 public void  setUrl(String url) {
		 this.url = url;
	 }
	 public void  setEnabled(boolean enabled) {
		 this.enabled = enabled;
	 }
	 public void  setPriority(int priority) {
		 this.priority = priority;
	 }
	 
	 public void sendImageRequest() {
		 
		 	// After stopClient the client is null, so the next request creates and starts a fresh
		 	// one.
		 	if(httpClient == null){
		 			httpClient = new HttpClient(1, 1000, 5, 100);
					httpClient.start2();
	    	}
		 
		    HttpMessage requestMessage = new HttpMessage();
	   	    requestMessage.setContext(context);
	   	    requestMessage.setHandle(handle);
	   	    // requestType travels as the page number, priority as the notify level, and enabled as
	   	    // the cache-only flag.
	   	    requestMessage.setPageNo(requestType);
	   	    requestMessage.setOffline(false);
	   	    requestMessage.setCacheOnly(enabled);
	   	    requestMessage.setData(data);
	   	    requestMessage.setUrl(url);
	   	    requestMessage.setNotifyLevel(priority);
	   	    httpClient.enqueue(requestMessage);
	 }
	 
	 /**
	  * Clears the client's queue; does nothing when there is no client.
	  */
	 public void cancelRequests(){
		 if(httpClient != null){
			 httpClient.clearQueue();
		 }
	 }
	 
	 private RssImageDownloadCMD() {
		 if(httpClient == null){
	   		 	 httpClient = new HttpClient(1, 1000, 5, 100);
	   		   }
	 }
}
