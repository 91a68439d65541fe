/*
 * Queues image downloads on one static HttpClient shared by every use of the singleton. Callers
 * set the context, handle, data, url, cache flag, width and notify level on the instance.
 * sendImageRequest then copies them into a new HttpMessage and enqueues it, and the values stay
 * for the next request until changed. cancelRequests empties the queue.
 */
package com.galrotec.command;

import android.content.Context;

import com.galrotec.activity.RssHandle;
import com.galrotec.database.Data;
import com.galrotec.net.HttpClient;
import com.galrotec.net.HttpMessage;

public class RssImageDownloadCMD extends RssBaseCMD{
	 private static RssImageDownloadCMD instance = null;
	 private static HttpClient httpClient = null;
	 private Data data = null;
	 private int screenWidth = 0;
	 /**
	  * Defaults to true, so requests are cache-only unless a caller sets false.
	  */
	 private boolean cacheOnly = true;
	 private int notifyLevel = 0;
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
			 // Same client arguments as the constructor and sendImageRequest use; start runs only
			 // when the client is not already running.
			 httpClient = new HttpClient(1, 1000, 5, 100);
		 }
		 if(!httpClient.running){
			 httpClient.start();
		 }
	 }
	 
	 public static void stopClient(){
		 if(httpClient != null && httpClient.running){
			 httpClient.stop();
			 // Nulling the client makes the next startClient or sendImageRequest build a new one.
			 httpClient = null;
		 }
	 }
	 
	 public void setScreenWidth(int screenWidth) {
		 this.screenWidth = screenWidth;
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
	 public void  setCacheOnly(boolean cacheOnly) {
		 this.cacheOnly = cacheOnly;
	 }
	 public void  setNotifyLevel(int notifyLevel) {
		 this.notifyLevel = notifyLevel;
	 }
	 
	 public void sendImageRequest() {
		 
		 	// Builds and starts a client when none exists, such as after stopClient.
		 	if(httpClient == null){
		 			httpClient = new HttpClient(1, 1000, 5, 100);
					httpClient.start();
	    	}
		 
		    HttpMessage requestMessage = new HttpMessage();
	   	    requestMessage.setContext(context);
	   	    requestMessage.setHandle(handle);
	   	    requestMessage.setScreenWidth(screenWidth);
	   	    // Image requests are never marked offline, unlike those of RssOfflineCMD.
	   	    requestMessage.setOffline(false);
	   	    requestMessage.setCacheOnly(cacheOnly);
	   	    requestMessage.setData(data);
	   	    requestMessage.setUrl(url);
	   	    requestMessage.setNotifyLevel(notifyLevel);
	   	    httpClient.enqueue(requestMessage);
	 }
	 
	 public void cancelRequests(){
		 if(httpClient != null){
			 httpClient.clearQueue();
		 }
	 }
	 
	 private RssImageDownloadCMD() {
		 // The constructor creates the client without starting it; startClient starts it.
		 if(httpClient == null){
	   		 	 httpClient = new HttpClient(1, 1000, 5, 100);
	   		   }
	 }
}
