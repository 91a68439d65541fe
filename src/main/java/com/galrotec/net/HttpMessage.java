/*
 * Carries one GET download and, by the kind of data attached, decides which URL to fetch and where
 * the reply goes. HttpClient first calls resolveUrl, which returns null when the target is already
 * on disk or is not a network URL, then passes the open stream to saveResponse. saveResponse
 * writes files under RssUtil.getStoragePath() named by the URL's hashCode (articles add .html),
 * updates the source DAO for icons, and posts numbered notices to handlers. For articles,
 * cacheResources scans the HTML and queues follow-up downloads through the shared command
 * singletons.
 */
package com.galrotec.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.URLUtil;

import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.command.RssCssDownloadCMD;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryData;
import com.galrotec.util.RssUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HttpMessage extends AbstractMessage
{

	/**
	 * When true, article notices go to the main handler and follow-up downloads use RssOfflineCMD.
	 * Several success notices are skipped.
	 */
	private boolean offline = false;
	/**
	 * For RssSourceData, selects iconUrl, whose bytes go into the database (notice 2005), instead
	 * of headlineIconUrl saved as a file (notice 2003).
	 */
	private boolean cacheOnly = false;
	private Context context;
	private RssHandle handle = null;
	protected int downloadType;
	/**
	 * Set by resolveUrl to the decimal hashCode of the URL it picks, and left unchanged when it
	 * returns null.
	 */
	private String cacheId = null;
	protected String url;
	private Data data = null;
	private int screenWidth = 0;
	/**
	 * Any value above 0 allows success notices. HttpClient posts its final-failure notice -5550002
	 * only when this is exactly 2.
	 */
	private int notifyLevel = 2;
    @SuppressWarnings("unused")
	private boolean hasCache = false;
	protected String httpMethod = "get";
	protected byte[] requestBody = null;
	protected byte[] responseBody = null;

	public HttpMessage()
	{
	}

	public RssHandle getHandle()
	{
		return handle;
	}

	/**
	 * Scans the HTML for quoted http URLs and queues downloads of images, pages and CSS that are
	 * not yet on disk; the HTML itself is returned unchanged. screenWidth must parse as an int, or
	 * Integer.valueOf throws.
	 */
	public String cacheResources(String originalHtml, String screenWidth)
	{
		int requestType;
		// Because the HTML is split on spaces, only the first URL in each space-separated token is
		// seen.
		Pattern pattern = Pattern.compile("[\"|']http://.\\S*[\"|']", Pattern.CASE_INSENSITIVE);
		String[] strs = originalHtml.split(" ");
		for (int i = 0; i < strs.length; i++) {
			String urlString;
			Matcher matcher = pattern.matcher(strs[i]);
			boolean find = matcher.find();
			if (!find)
				continue;
			urlString = matcher.group();
			// Tests run in this order, so a URL holding both type=page and type=image counts as a
			// page. Type 0 matches none and is skipped.
			if (urlString.contains("type=page") == true) {
				requestType = 1;
			} else if (urlString.contains("type=image") == true) {
				requestType = 2;
			} else if (urlString.contains("url=css") == true) {
				requestType = 3;
			} else {
				requestType = 0;
			}

			if (requestType == 2) {
				urlString = urlString.replaceAll("\"", "");
				urlString = urlString.replaceAll("'", "");
				// The cache name is the storage path plus the unquoted URL's hashCode, with no
				// extension. saveResponse uses the same naming for a message built with only a
				// url.
				File tmp = new File(RssUtil.getStoragePath() + urlString.hashCode());
                if((!tmp.exists())&&(RssContant.downloadImages)){
                	if (offline){
						RssOfflineCMD.getInstance().setContext(context);
						RssOfflineCMD.getInstance().setHandle(handle);
						RssOfflineCMD.getInstance().setOfflineType(downloadType);
						RssOfflineCMD.getInstance().setUrl(urlString);
						RssOfflineCMD.getInstance().setData(null);
						RssOfflineCMD.getInstance().setScreenWidth(Integer.valueOf(
								screenWidth).intValue());
						RssOfflineCMD.getInstance().sendOfflineRequest();
                	} else {
						RssImageDownloadCMD.getInstance().setContext(context);
						RssImageDownloadCMD.getInstance().setHandle(handle);
						RssImageDownloadCMD.getInstance().setUrl(urlString);
						RssImageDownloadCMD.getInstance().setData(null);
						RssImageDownloadCMD.getInstance().setScreenWidth(
								Integer.valueOf(screenWidth).intValue());
						RssImageDownloadCMD.getInstance().setNotifyLevel(1);
						RssImageDownloadCMD.getInstance().sendImageRequest();
                	}
                }
                /* 对原网页中超链接的大图片进行缓存 */
				String imageString = urlString.substring(0, urlString
						.lastIndexOf("=") + 1);
				// Everything after the last '=' becomes 480, so a URL ending w=240 turns into one
				// ending w=480. With no '=', lastIndexOf gives -1 and the name is just 480. This
				// larger copy is fetched only when offline.
				imageString += "480";
				File largefw = new File(RssUtil.getStoragePath() + imageString.hashCode());
				File tmpSDdir = new File(RssUtil.getStoragePath());
				if (!tmpSDdir.exists()) { //缓存目录不存在则创建
					tmpSDdir.mkdir();
				}
				if((offline) && (!largefw.exists())&&(RssContant.downloadImages))	{
					RssOfflineCMD.getInstance().setContext(context);
					RssOfflineCMD.getInstance().setHandle(handle);
					RssOfflineCMD.getInstance().setUrl(imageString);
					RssOfflineCMD.getInstance().setOfflineType(downloadType);
					RssOfflineCMD.getInstance().setData(null);
					RssOfflineCMD.getInstance().setScreenWidth(Integer.valueOf(
							screenWidth).intValue());
					RssOfflineCMD.getInstance().sendOfflineRequest();
				}
			} else if (requestType == 1) {
				urlString = urlString.replaceAll("\"", "");
				urlString = urlString.replaceAll("'", "");
                if(offline) {
    				File tmp = new File(RssUtil.getStoragePath() + urlString.hashCode() + ".html");
    				if((offline)&&(!tmp.exists())) {
    					RssMainbodyData mdata = new RssMainbodyData();
    					// itemId is the URL's hashCode, so this file name matches what resolveUrl
    					// tests (itemId plus .html) and what saveResponse writes (url hashCode
    					// plus .html).
    					mdata.itemId = urlString.hashCode();
    					mdata.url = urlString;
    					// The new page takes the source id and title of the article being saved.
    					// resolveUrl checks that id against cacheMap, and offline notices use the
    					// title as currentTarget.
    					if((this.data != null) && (this.data instanceof RssMainbodyData)) {
    						mdata.sourceId = ((RssMainbodyData) this.data).sourceId;
    						mdata.sourceTitle = ((RssMainbodyData) this.data).sourceTitle;
    					}
    					RssOfflineCMD.getInstance().setContext(context);
    					RssOfflineCMD.getInstance().setHandle(handle);
    					RssOfflineCMD.getInstance().setData(mdata);
    					RssOfflineCMD.getInstance().setOfflineType(downloadType);
    					RssOfflineCMD.getInstance().setNotifyLevel(1);
    					RssOfflineCMD.getInstance().setScreenWidth(Integer.valueOf(
    									screenWidth).intValue());
    					RssOfflineCMD.getInstance().sendOfflineRequest();
    				}
                }
			} else if (requestType == 3){
				urlString = urlString.replaceAll("\"", "");
				urlString = urlString.replaceAll("'", "");
				File tmpSDdir = new File(RssUtil.getStoragePath()); //缓存目录不存在则创建
				if (!tmpSDdir.exists()) { 
					tmpSDdir.mkdir();
				}
				File tmpCssdir = new File(RssUtil.getStoragePath() + "css/"); //css目录不存在则创建
				if (!tmpCssdir.exists()) { 
					tmpCssdir.mkdir();
				}
				// CSS is kept in a css subfolder as hashCode plus .css. The css directory is made
				// after the storage directory because mkdir does not create parents.
				File cssFile = new File(RssUtil.getStoragePath() + "css/" + urlString.hashCode() + ".css");
				if(!cssFile.exists())	{
					RssCssDownloadCMD.getInstance().setContext(context);
					RssCssDownloadCMD.getInstance().setHandle(handle);
					RssOfflineCMD.getInstance().setOfflineType(downloadType);
					RssCssDownloadCMD.getInstance().setCssUrl(urlString);
					RssCssDownloadCMD.getInstance().setCssType(0);
					RssCssDownloadCMD.getInstance().downloadCss();
				}
			}
		}
		// The HTML is not rewritten, so the caller's assignment keeps the same text.
		return originalHtml;
	}

	public void setScreenWidth(int screenWidth)
	{
		this.screenWidth = screenWidth;
	}
	
	public void setContext(Context context) {
		this.context = context;		
	}

	public void setHandle(RssHandle handle)
	{
		this.handle = handle;
	}

	/**
	 * Articles use their itemId as the message id, so NetClient refuses a second queued fetch of
	 * the same article. Other data, or null, gets id 0, which never counts as a duplicate.
	 */
	public void setData(Data data)
	{
		if((data != null) && (data instanceof RssMainbodyData)) {
		    this.setMessageId(((RssMainbodyData)data).itemId);
		} else {
			this.setMessageId(0);
		}
		this.data = data;
	}

	/**
	 * Reads the whole body into memory, unzipping it when Content-Encoding says gzip, then stores
	 * it by data type. An unknown length (-1, a chunked reply) is read to the end; an empty body
	 * (length 0) counts as failure: nothing is read, and only article items get the -5550002
	 * notice.
	 */
	public void saveResponse(InputStream inputStream, int bodylength, String contentEncoding) throws IOException
	{
		// A message canceled before its reply arrives throws here, and HttpClient catches this as
		// a failure that may be retried.
		if (canceled) {
			throw new IOException("HttpCommunicator closed or msg caceled!");
		}
		if (bodylength != 0)
		{
			// Copies 512 bytes at a time. read returns -1 at the end of the stream, and the loop
			// also stops on 0.
			byte[] tmp = new byte[512];
			byte[] rspValue = null;
			if ((contentEncoding != null) && (contentEncoding.contains("gzip"))){
				GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
				ByteArrayOutputStream bo = new ByteArrayOutputStream(10);
				while (true) {
					int i = gzipInputStream.read(tmp);
					if (i <= 0)
						break;
					bo.write(tmp, 0, i);
				}
				rspValue = bo.toByteArray();
				bo.close();
			} else	{
				ByteArrayOutputStream bo = new ByteArrayOutputStream(10);
				while (true) {
					int i = inputStream.read(tmp);
					if (i <= 0)
						break;
					bo.write(tmp, 0, i);
				}
				rspValue = bo.toByteArray();
				bo.close();
			}
			if (data instanceof RssMainbodyData) { //插入正文
				RssMainbodyData mdata = (RssMainbodyData) data;
				String htmlScript = "<script type=\"text/javascript\" src=\"file:///android_asset/common.js\"></script>";
				// The bytes are decoded with the platform default charset. With the script tag in
				// front, the saved .html loads common.js from the app assets.
				mdata.htmlData = htmlScript + new String(rspValue, 0, rspValue.length);
				mdata.htmlData = cacheResources(mdata.htmlData, String.valueOf(this.screenWidth));
				File tmpSDdir = new File(RssUtil.getStoragePath()); //缓存目录不存在则创建
				if (!tmpSDdir.exists()) { 
					tmpSDdir.mkdir();
				}
    			File htmlFile = new File(RssUtil.getStoragePath() + mdata.url.hashCode() + ".html");
    			// An existing file is never overwritten, so the first saved copy of an article
    			// wins.
    			if((!htmlFile.exists())){
    				try (FileOutputStream out = new FileOutputStream(htmlFile)) {
    					out.write(mdata.htmlData.getBytes());
    					out.flush();
    				}
    			}
				// The gate tests currentHandle, but the notice goes to mainHandle when offline and
				// to this message's own handle otherwise.
				if ((notifyLevel > 0) && (RssContant.currentHandle != null)){
					// currentTarget is set before 5000 is posted, so the main handler can read
					// it when the message arrives.
					if (offline) {
						RssContant.currentTarget = mdata.sourceTitle;
						RssContant.mainHandle.sendEmptyMessage(5000);
					} else {
					    handle.sendEmptyMessage(5000); //本自定义Handler
					}
				}
			} else if (data instanceof RssSourceData) {  //插入订阅源
                // The DAO singleton gets this message's context before either branch uses it.
                RssSourceDAO.getInstance().init(context, "rss_source");
				RssSourceData rssSourceData = (RssSourceData) data;
				if(cacheOnly)
				{
					// Icon bytes are stored in the row instead of a file. 2005 goes to
					// currentHandle even when offline.
					rssSourceData.iconImage = rspValue;
					RssSourceDAO.getInstance().updateIcon(rssSourceData);
					if ((notifyLevel > 0) && (RssContant.currentHandle != null)){
					    RssContant.currentHandle.sendEmptyMessage(2005);
					}
				}else {
					File tmpSDdir = new File(RssUtil.getStoragePath()); //缓存目录不存在则创建
					if (!tmpSDdir.exists()) { 
						tmpSDdir.mkdir();
					}
	    			// Named by headlineIconUrl's hashCode, the URL resolveUrl picks when cacheOnly
	    			// is false.
	    			File fRssSourceImage = new File(RssUtil.getStoragePath()             
	    					                  + rssSourceData.headlineIconUrl.hashCode());  
	    			try (FileOutputStream out = new FileOutputStream(fRssSourceImage)) {
	    				out.write(rspValue);
	    				out.flush();
	    			}

					if ((notifyLevel > 0) && (RssContant.currentHandle != null) && !offline){
						RssContant.currentHandle.sendEmptyMessage(2003);
					}
				}
			} else if (data instanceof RssSummaryData) {
				File tmpSDdir = new File(RssUtil.getStoragePath()); //缓存目录不存在则创建
				if (!tmpSDdir.exists()) { 
					tmpSDdir.mkdir();
				}
				RssSummaryData summaryData = (RssSummaryData )data;
    			File imageFile = new File(RssUtil.getStoragePath() + summaryData.picUrl.hashCode()            
                                           );                   
    			try (FileOutputStream out = new FileOutputStream(imageFile)) {
    				out.write(rspValue);
    				out.flush();
    			}
				if ((notifyLevel > 0) && (RssContant.currentHandle != null) && !offline){
					// Unlike the icon branch, 3003 goes to this message's handle, and only when
					// not offline.
					handle.sendEmptyMessage(3003);
				}
			} else if ((data == null) && (url != null)) {
				File tmpSDdir = new File(RssUtil.getStoragePath()); //缓存目录不存在则创建
				if (!tmpSDdir.exists()) { 
					tmpSDdir.mkdir();
				}
				File imageFile = new File(RssUtil.getStoragePath() + url.hashCode());
				try (FileOutputStream out = new FileOutputStream(imageFile)) {
					out.write(rspValue);
					out.flush();
				}
				reportPictureStored();
			}
		} else {
			// An empty body sends a notice only for articles. Icons, summaries and plain pictures
			// end here with no notice.
			if ((notifyLevel > 0) && (RssContant.currentHandle != null)&&(data instanceof RssMainbodyData)){
				if(offline)
				{
					RssContant.currentHandle.sendEmptyMessage(-5550002);
				}
				else
				{
				    handle.sendEmptyMessage(-5550002);
				}
		    }
		}
	}

	/**
	 * Tells the screen that the picture at url is stored.
	 */
	private void reportPictureStored() {
		if ((notifyLevel > 0) && (RssContant.currentHandle != null) && !offline) {
			// Only the screen that asked is told, and any other current screen gets nothing.
			// IMAGE_HASHCODE is the same hash used as the file name, so the receiver can find the
			// picture.
			if(RssContant.currentHandle == handle) {
				Message msg = new Message();
				msg.what = 5002;
				Bundle data = new Bundle();
				data.putInt("IMAGE_HASHCODE",url.hashCode());
				msg.setData(data);
				RssContant.currentHandle.sendMessage(msg);
			}
		}
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public int getNotifyLevel() {
		return this.notifyLevel;
	}

	public void setNotifyLevel(int level) {
		this.notifyLevel = level;
	}

	public void setCacheOnly(boolean cacheOnly) {
		this.cacheOnly = cacheOnly;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public int getDownloadType()
	{
		return this.downloadType;
	}

	public String resolveUrl()
	{
		String urlString = null;
		if ((this.data instanceof RssMainbodyData))
		{
			RssMainbodyData mainbodyData = (RssMainbodyData) this.data;
			// Source ids missing from cacheMap post 5006 to the main handler and cancel the
			// fetch. Id 0 skips this check.
			if ((mainbodyData.sourceId != 0) && (!RssContant.cacheMap.containsKey(String.valueOf(mainbodyData.sourceId)))) {
				RssContant.mainHandle.sendEmptyMessage(5006);
				return null;
			} 
			String tmpString = RssUtil.getStoragePath()
					+ mainbodyData.itemId + ".html";
			File htmlFile = new File(tmpString);
			// Fetches only when no cached file exists and URLUtil.isNetworkUrl accepts the URL. An
			// existing file is announced with 5000 as if just downloaded. A null result ends
			// HttpClient's handling without error.
			if((!htmlFile.exists()) && (URLUtil.isNetworkUrl(mainbodyData.url))){
		        urlString = mainbodyData.url;
			}else {
				if((htmlFile.exists()) && (notifyLevel > 0) 
				     && (RssContant.currentHandle != null) && !offline) {
					handle.sendEmptyMessage(5000);
				}
			}
		} else if ((this.data instanceof RssSourceData))
		{
			RssSourceData sourceData = (RssSourceData) this.data;
			if(cacheOnly)
			{
				if (URLUtil.isNetworkUrl(sourceData.iconUrl)) {
					urlString = sourceData.iconUrl;
				}
			}else
			{
				if (URLUtil.isNetworkUrl(sourceData.headlineIconUrl)) {
					urlString = sourceData.headlineIconUrl;
				}
			}
		}else if ((this.data instanceof RssSummaryData))
		{
			RssSummaryData summaryData = (RssSummaryData) this.data;
			if (URLUtil.isNetworkUrl(summaryData.picUrl)) {
				urlString = summaryData.picUrl;
			}
		}else if ((this.data == null) && (this.url != null))
		{
			File file = new File(RssUtil.getStoragePath() + url.hashCode()); //如果存在 则已经从本地取得
			if (!file.exists()) {
				urlString = this.url;
			} else {
				// Stored meanwhile, by a preload of the same picture: the screen is told as after a
				// download, or it would wait for this one for ever.
				reportPictureStored();
			}
		}
		
		if (urlString != null) {
			this.cacheId = String.valueOf(urlString.hashCode());
		}
		return urlString;
	}
}
