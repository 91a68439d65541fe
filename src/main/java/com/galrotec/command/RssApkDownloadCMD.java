package com.galrotec.command;

import com.galrotec.network.RssHttpNewVersionTask;

/**
 * Lazy singleton with no synchronization. The version task is static and shared, so cancelDownload
 * affects whichever download uses it; each download starts it uncancelled.
 */
public class RssApkDownloadCMD extends RssBaseCMD{
	 private static RssHttpNewVersionTask versionTask = new RssHttpNewVersionTask();
	 private static RssApkDownloadCMD instance = null;
	 private String apkUrl = null;

	 public static RssApkDownloadCMD getInstance() {
			if (instance == null) {
				instance = new RssApkDownloadCMD();
			} 
			return instance;
		}
	 
	 public static void cancelDownload(){
	    	if(versionTask != null){
	    		versionTask.setCancelled(true);
	    	}
	    }
	 
	 public void setApkUrl(String url) {
		 this.apkUrl = url;
	 }
	 
	 /**
	  * Runs the task on the calling thread; without a URL it does nothing, and exceptions are
	  * swallowed.
	  */
	 public void downloadApk() {
			try {
				  if(apkUrl != null){
					  versionTask.setCancelled(false);
					  versionTask.setUrl(apkUrl);
					  versionTask.run();
				}
			} catch (Exception e) {
				
			
			}
	 }
}
