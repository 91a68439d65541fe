/*
 * Queues offline page downloads on a static HttpClient separate from the image one. Each request
 * is tagged with offlineType as its download type, so removeDeletedSource can drop the queued
 * messages of one source. The client can be paused and resumed, and counting or clearing its queue
 * works only while it runs. Creating the singleton already starts the client.
 */
package com.galrotec.command;

import android.content.Context;
import android.util.Log;

import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.database.Data;
import com.galrotec.net.HttpClient;
import com.galrotec.net.HttpMessage;

import java.util.Hashtable;
import java.util.Vector;

public class RssOfflineCMD extends RssBaseCMD {

	private static RssOfflineCMD instance = null;
	private static HttpClient httpClient = null;
	private Data data = null;
	protected int offlineType;
	private int screenWidth = 0;
	private boolean enabled = true;
	private int notifyLevel = 0;
	private Context context = null;
	private String url = null;
	
	public static Hashtable taskTable = new Hashtable();
	
	public static RssOfflineCMD getInstance() {
		if (instance == null) {
			instance = new RssOfflineCMD();
		}
		return instance;
	}
	 
	 public static void startClient(){
		 if(httpClient == null){				 
			 httpClient = new HttpClient(1, 1000, 5, 500);
		 }
		 if(httpClient != null && !httpClient.running){
			 httpClient.start();
		 }
		 // startClient always clears the paused flag, so it also resumes a paused client.
		 httpClient.paused = false;
	 }
	 
	 public static void stopClient(){
		 if(httpClient != null && httpClient.running){
			 httpClient.stop();
			 // Nulling the client makes the next sendOfflineRequest build and start a new one.
			 httpClient = null;
		 }
	 }
	
	public void setOfflineType(int type){
		this.offlineType = type;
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
	 
	 public void setClientPaused(boolean pause){
		 // Has no effect unless a client is running.
		 if(httpClient != null && httpClient.running){
				  httpClient.paused = pause;
				  httpClient.notifyWorkers();  
		 }
	 }
	 
	 public void  setScreenWidth(int screenWidth) {
		 this.screenWidth = screenWidth;
	 }
	 
	 public void  setNotifyLevel(int notifyLevel) {
		 this.notifyLevel = notifyLevel;
	 }
	 
	 /**
	  * Synchronized, so two removals cannot rebuild the queue at once. For example, queued types
	  * 2, 3, 2 with taskNo 2 leave the single type-3 message and return 1. It returns 0 when no
	  * client is running.
	  */
	 public synchronized int removeDeletedSource(int taskNo){
		 	int size = 0;
			Log.i("OFFLINE", "removeDeletedSourceTask=====" + taskNo);
			if(httpClient != null && httpClient.running){
				boolean changed = false;
				// A running client that is not paused is paused for the rebuild and resumed
				// afterwards; one already paused stays paused.
				if(!httpClient.paused){
					setClientPaused(true);
					changed = true;
				}
	              Vector newMessageQueue = new Vector();
	              for(int i = 0; i < httpClient.messageQueue.size(); i++){
	            	       HttpMessage httpMsg = (HttpMessage)httpClient.messageQueue.get(i);
	            	       if(httpMsg.getDownloadType() != taskNo){//keep messages of other sources
	            	    	       newMessageQueue.add(httpMsg);
	            	       }
				}
	              // The queue is replaced by the new Vector rather than edited in place.
	              httpClient.messageQueue = newMessageQueue;
	              if(changed){
	            	     setClientPaused(false);
	              }
		  	         size = httpClient.messageQueue.size();
			}
			return size;
	 }
	 public void sendOfflineRequest() {
		 
	 	if(httpClient == null){			    
	 			httpClient = new HttpClient(1, 1000, 5, 500);
					httpClient.start();
   	}
	 	else {
	 		  // An existing but stopped client is restarted before the message is queued.
	 		  if(!httpClient.running){
	 			   httpClient.start();
	 		  }
	 	}
	  HttpMessage httpMessage = new HttpMessage();
	  httpMessage.setContext(context);
	  // Offline requests always report to handle.
	  httpMessage.setHandle(handle);
	  httpMessage.setScreenWidth(screenWidth);
	  httpMessage.setOffline(true);
	  httpMessage.setCacheOnly(true);
	  httpMessage.setData(data);
	  httpMessage.setUrl(url);
	  httpMessage.setNotifyLevel(notifyLevel);
	  // removeDeletedSource matches this download type against taskNo.
	  httpMessage.setDownloadType(offlineType);
	  
	  httpClient.enqueue(httpMessage);
	 }
	 
	public boolean isClientPaused(){
	     if(httpClient != null){
			  return httpClient.paused;  
		 }
	     return false;
	 }
	public int getPendingCount(){
		if(httpClient != null && httpClient.running){
			return httpClient.getPendingCount();
		} else {
			return 0;
		}
	}
	
	public void clearPendingTasks(){
		if(httpClient != null && httpClient.running){
		    // Only the queue is cleared; the client keeps running.
		    httpClient.messageQueue.clear();
		}
	}
	 private RssOfflineCMD(){
				 if(httpClient == null){
					       httpClient = new HttpClient(1, 1000, 5, 500);
					 }
				 if(httpClient != null && !httpClient.running){
					 // Unlike the image command, building the instance also starts the client.
					 httpClient.start();
				 }
	  }
}
