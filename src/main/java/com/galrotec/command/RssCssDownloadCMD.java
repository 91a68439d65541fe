/*
 * Shared command that downloads a stylesheet. Callers set the url, type and handle, then
 * downloadCss runs a new RssHttpCssTask built with that handle.
 */
package com.galrotec.command;

import android.content.Context;

import com.galrotec.activity.RssHandle;
import com.galrotec.network.RssHttpCssTask;

public class RssCssDownloadCMD extends RssBaseCMD{
	private static RssCssDownloadCMD instance = null;
	private Context context = null;
	private int cssType = 0;
	private String cssUrl = null;
	
	public static RssCssDownloadCMD getInstance() {
		if (instance == null) {
			instance = new RssCssDownloadCMD();
		} 
		return instance;
	}
	
	public void setCssType(int cssType){
		this.cssType = cssType;
	}
	
	public void setContext(Context context){
		this.context = context; 
	}
	
	public void setHandle(RssHandle handle) {
		this.handle = handle;
	}
	
	public void setCssUrl(String url) {
		this.cssUrl = url;
	}
	
	/**
	 * Nothing happens when no url is set, and exceptions from the task are caught and dropped.
	 */
	public void downloadCss() {
		try {
			   if(cssUrl != null){
				    RssHttpCssTask task = new RssHttpCssTask(handle);
				    task.setUrl(cssUrl);
				    task.setCssType(cssType);
				    // run() is called directly, so the download blocks the caller until it
				    // returns.
				    task.run();
				}
	
		} catch (Exception e) {
			

		}
	}
}
