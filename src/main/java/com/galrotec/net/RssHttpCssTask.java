package com.galrotec.net;

import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.command.RssImageDownloadCMD;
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

	private int showProgress = 0;
	private RssHandle handler = null;
	private String url = null;
	private volatile HttpURLConnection connection = null;
	public RssHttpCssTask(RssHandle handler) {
		this.handler = handler;
	}

	public void downloadCss() {
		InputStream is = null;
		try {
			if(url==null) 
				return;
			URL u = new URL(url);
			// Behind a proxy, only apnType 1 routes through an explicit HTTP proxy, whose shared
			// HttpClient.proxyAddress is built once from the Apn settings; other types connect
			// directly.
			if (Apn.useProxy) {
				if(Apn.apnType == 1) {
					if (HttpClient.proxyAddress == null) {
						HttpClient.proxyAddress = new InetSocketAddress(Apn.proxyHost, Apn.proxyPort);
					}
					connection = (HttpURLConnection) u
							.openConnection(new Proxy(Proxy.Type.HTTP,
									HttpClient.proxyAddress));
				} else 
					connection = (HttpURLConnection) u
					.openConnection();
			} else {
				connection = (HttpURLConnection) u.openConnection();
			}
			// Only a connect timeout is set here, so reads have no limit of their own.
			connection.setConnectTimeout(30 * 1000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				int length = connection.getContentLength();
				// Without a length (a chunked reply) the style sheet is read to the end.
				if (length < 0) 
					length = Integer.MAX_VALUE;
				
				ByteArrayOutputStream dataPacket = new ByteArrayOutputStream();
				
				byte[] readBuffer = new byte[512];
				int offset = 0;
				int len = 0;
				// Reading stops at the declared length or at the end of the stream; for a length
				// of 1200 the reads are 512, 512, then min(512, 176) = 176.
				while (offset < length
						&& (len = is.read(readBuffer, 0, Math.min(readBuffer.length, length - offset))) > 0) {
					dataPacket.write(readBuffer, 0, len);
					offset += len;
				}
				
				String css = new String(dataPacket.toByteArray(), 0, dataPacket.size());
				
				css = rewriteCssUrls(css);
				
				File sd = new File(RssUtil.getStoragePath());
				if (!sd.exists())
					sd.mkdir();
				
				File sdCss = new File(RssUtil.getStoragePath()+"css/");	
				if(!sdCss.exists())
					sdCss.mkdir();
				
				// The name comes from url.hashCode(), so a file that already exists is kept
				// unchanged, and two urls with equal hashes share one file.
				File outFile = new File(RssUtil.getStoragePath() + "css/"+url.hashCode()+".css");
				if(!outFile.exists()) {
					FileOutputStream fos = new FileOutputStream(outFile);
					fos.write(css.getBytes());
					fos.flush();
					fos.close();
				}
				
			if (showProgress > 0
						&& handler != null
						&& handler.state == RssContant.activeState) {
					handler.sendEmptyMessage(5004);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			if (showProgress > 0
					&& handler != null
					&& handler.state == RssContant.activeState) 
				handler.sendEmptyMessage(5005);
		} catch (Error e) {
			e.printStackTrace();
			if (showProgress > 0
					&& handler != null
					&& handler.state == RssContant.activeState) 
				handler.sendEmptyMessage(5005);
		} finally { 
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
			try {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception e) {
			}
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String rewriteCssUrls(String css) {
		// The class [\"|'] matches a double quote, a pipe or a single quote; greedy \S* runs to
		// the last such character before whitespace.
		String regex = "[\"|']http://.\\S*[\"|']";
		Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);  
		// Each ';'-separated item is scanned once with find, so only the first reference in a
		// declaration is picked out.
		String[] items = css.split(";");
		String res = css;
		for(int i=0; i<items.length; i++){
			Matcher matcher = p.matcher(items[i]);
			if(matcher.find()){
				String match = matcher.group();
				String k = match.replaceAll("\"", "").replaceAll("'", "");
				int hash = k.hashCode();
				File dontneed = new File(RssUtil.getStoragePath()+hash);
				// The shared command is reset with no context, handler, data or progress before
				// each download, so its earlier settings don't carry over.
				if(!dontneed.exists()){
					RssImageDownloadCMD.getInstance().setContext(null);
					RssImageDownloadCMD.getInstance().setHandler(null);
					RssImageDownloadCMD.getInstance().setUrl(k);
					RssImageDownloadCMD.getInstance().setData(null);
					RssImageDownloadCMD.getInstance().setShowProgress(0);
					RssImageDownloadCMD.getInstance().execute();	
				}
				
				String kk;
				if(RssUtil.hasSdcard())
					kk = "\"file://sdcard/feedcache/"+k.hashCode()+"\"";
				else
					kk = "\"file://data/data/com.galrotec.activity/temp/"+k.hashCode()+"\"";
				// Pattern.quote makes the match literal, and replaceAll rewrites every occurrence
				// in the whole sheet, not just in this item.
				res = res.replaceAll(Pattern.quote(match), kk);
			}
					
		}
		return res;
	}

	@Override
	public void run() {
		downloadCss();
	}
}
