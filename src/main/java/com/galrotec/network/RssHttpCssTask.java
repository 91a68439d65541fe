/*
 * Downloads a style sheet over HTTP on its own thread. It rewrites each quoted http address in the
 * sheet to a local file path and queues those images for download. The result is stored in the
 * storage path's css folder, named by the address's hash. setUrl, and optionally setCssType, must
 * be called before start, and run only calls downloadCss. With a CSS type above 0 and a handle
 * matching the current activity hash, the handle gets 5004 after the save or 5005 after any
 * exception or error.
 */
package com.galrotec.network;

import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.network.http.Apn;
import com.galrotec.util.RssUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssHttpCssTask extends Thread {

	/**
	 * Zero by default, so no message is sent unless setCssType raised it.
	 */
	private int cssType = 0;
	private RssHandle handle = null;
	private String url = null;
	/**
	 * Volatile so that other threads see the connection opened here; it is set back to null after
	 * disconnecting.
	 */
	private volatile HttpURLConnection connection = null;
	
	public RssHttpCssTask(RssHandle handle) {
		this.handle = handle;
	}

	/** A CSS type above 0 reports the download's end to the handle (5004, or 5005 on failure). */
	public void setCssType(int cssType) {
		this.cssType = cssType;
	}
	
	public void downloadCss() {
		InputStream inputStream = null;
		int count = 0;
		try {
			// A missing address returns quietly, with no message to the handle.
			if (url == null) {
				return;
			}
			URL urlCon = new URL(url);
			if (Apn.useProxy) {
				if (Apn.proxyType == 1) {
					connection = (HttpURLConnection)urlCon.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Apn.proxyHost, Apn.proxyPort)));
				} else {
					connection = (HttpURLConnection)urlCon.openConnection();
				}
			} else {
				connection = (HttpURLConnection)urlCon.openConnection();
			}
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("GET");
			
			// Any status other than 200 ends the download with nothing saved and no message.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				count = connection.getContentLength();
				// Without a length (a chunked reply) the style sheet is read to the end.
				if (count == -1)
					count = Integer.MAX_VALUE;
				ByteArrayOutputStream totalByte = new ByteArrayOutputStream();
				byte buf[] = new byte[512];
				int numRead = 0;
				int offset = 0;
				// Stops at the declared length even if the stream has more: with count 1000 and
				// full 512-byte reads, it writes 512 and then min(512, 488) = 488 bytes.
				while (offset < count && (numRead = inputStream.read(buf)) > 0) {
					int length = Math.min(numRead, count - offset);
					totalByte.write(buf, 0, length);
					offset += length;
				}
				byte[] content = totalByte.toByteArray();
				// Decoded with the platform's default charset.
				String result = new String(content, 0, content.length);
				result = localizeImages(result);
				
				File dirFile = new File(RssUtil.getStoragePath());
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				dirFile = new File(RssUtil.getStoragePath() + "css/");
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				
				// The name depends only on the address, so an address already saved keeps its old
				// file, which is not rewritten.
				File saveFile = new File(RssUtil.getStoragePath() + "css/"+url.hashCode()+".css");
				if (!saveFile.exists()) {
					FileOutputStream outStream = new FileOutputStream(saveFile);
					outStream.write(result.getBytes());
					outStream.flush();
					outStream.close();
				}
				
				// notify the handler only while it still belongs to the current page
				if (cssType > 0 && handle != null && handle.id == RssContant.activityHash) {
					handle.sendEmptyMessage(5004);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			if (cssType > 0 && handle != null && handle.id == RssContant.activityHash) {
				handle.sendEmptyMessage(5005);
			}
		} catch(Error e) {
			e.printStackTrace();
			if (cssType > 0 && handle != null && handle.id == RssContant.activityHash) {
				handle.sendEmptyMessage(5005);
			}
		}finally {
			try {
				if (null != inputStream) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {}
			try {
				if (null != connection) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception e) {}
		}
	}
		
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String localizeImages(String css) {
		// The class [\"|'] takes a double quote, a vertical bar or a single quote at either end,
		// and \S* cannot cross whitespace.
		Pattern pattern = Pattern.compile("[\"|']http://.\\S*[\"|']",Pattern.CASE_INSENSITIVE);
		
		// Each semicolon-separated piece is searched once, so only its first quoted address is
		// handled.
		String[] split = css.split(";");
		for (int i=0; i<split.length;i++) {
			Matcher matcher = pattern.matcher(split[i]);
			String image = null;
			if (matcher.find()) { 
				String found = matcher.group();
				image = found.replaceAll("\"", "");
				image = image.replaceAll("'", "");
				File imageFile = new File(RssUtil.getStoragePath()+(image.hashCode()));
		    	// An image already stored is not requested again; otherwise the shared download
		    	// command is cleared of context, handle and data and sent with notify level 0.
		    	if (!imageFile.exists()) {
		    		RssImageDownloadCMD.getInstance().setContext(null);
	    			RssImageDownloadCMD.getInstance().setHandle(null);
	    			RssImageDownloadCMD.getInstance().setUrl(image);
	    			RssImageDownloadCMD.getInstance().setData(null);
	    			RssImageDownloadCMD.getInstance().setNotifyLevel(0);
	    			RssImageDownloadCMD.getInstance().sendImageRequest();
		    	} 
		    	String result = null;
		    	if (RssUtil.isSdCardMounted())
		    		result = "\"file://sdcard/qqrss/" + image.hashCode() + "\"";
		    	else
		    		result = "\"file://data/data/com.galrotec.activity/temp/" + image.hashCode() + "\"";
		    	// replace the quoted address literally with the local file path
		    	css = css.replaceAll(Pattern.quote(found),result);
			}
		}
		return css;
	}

	@Override
	public void run() {
		downloadCss();
	} 
	
}
