/*
 * Downloads an update package on its own thread into RssReader.apk under the storage path, first
 * deleting any earlier copy. It reports through the shared update handler: 6003 after each read
 * that leaves bytes outstanding, 6001 when the total reaches the declared length, and 6002 on
 * failure. setUrl must be called before start. Calling setCancelled(true) from another thread
 * stops the loop at its next read and also suppresses 6002.
 */
package com.galrotec.network;

import com.galrotec.RssContant;
import com.galrotec.network.http.Apn;
import com.galrotec.network.http.HttpResponseException;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class RssHttpNewVersionTask extends Thread {

	private String url = null;
	/**
	 * Checked only before opening the file and after each read.
	 */
	private boolean cancelled = false;
	
	private void downloadApk() {
		URL urlCon = null;
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		FileOutputStream outStream = null;
		int count = 0;
		boolean interrupt = false;
		try {
			if (url == null) {
				return;
			}
			urlCon = new URL(url);
			// If no APN is known, the APN is refreshed once; if it is still unavailable, the 600
			// exception takes the failure path.
			if (!Apn.apnAvailable) {
				Apn.refreshApn();
				if (!Apn.apnAvailable)
					throw new HttpResponseException(600);
			}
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
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				count = connection.getContentLength();
				if (count != -1) {
					// buffer size is the largest power of two below a hundredth of the content length,
					// so the download takes more than 100 reads and Home's 6001 finds its 100 6003s
					byte[] totalByte = new byte[(int)Math.pow(2,Math.floor(Math.log10((count-1)/100)/Math.log10(2)))]; 
					int numRead;
					File dirFile = new File(RssUtil.getStoragePath());
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					File saveFile = new File(RssUtil.getStoragePath()+"RssReader.apk");
					// The old package is deleted before the cancel check, so a cancel at this
					// point leaves no package at all.
					if (saveFile.exists()) {
						saveFile.delete();
					}
					if (cancelled) {
						return;
					}
					outStream = new FileOutputStream(saveFile);
					int current = 0;
					while ((numRead = inputStream.read(totalByte)) > 0) {
						if (cancelled) {
							return;
						}
						current += numRead;
						int progress = current*100/count;
						outStream.write(totalByte, 0, numRead);
						
						// 6001 is sent only when the running total equals count exactly.
						if (current < count && RssContant.updateHandler != null) {
							RssContant.updateHandler.sendEmptyMessage(6003);
						} else if (current == count && RssContant.updateHandler != null) {
							RssContant.updateHandler.sendEmptyMessage(6001);
						}
					}
					outStream.flush();
				} else {
					// Without a length the download can't show its progress, so it fails.
					interrupt = true;
				}
			} else {
				// A status other than 200 counts as failure and leads to 6002.
				interrupt = true;
			}
		} catch(IOException e) {
			interrupt = true;
			e.printStackTrace();
		} catch(Exception e) {
			interrupt = true;
			e.printStackTrace();
		} finally {
			try {
				if (null != outStream) {
					outStream.close();
				}
			} catch (IOException e) {}
			try {
				if (null != inputStream) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {}
			try {
				if (null != connection) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception e) {}
		}
		// Reached only after cleanup; a null url or a cancel returns from inside the try and never
		// gets here, so it sends nothing.
		try {
			if (!cancelled && interrupt == true && RssContant.updateHandler != null)
				RssContant.updateHandler.sendEmptyMessage(6002);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
		
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	@Override
	public void run() {
		downloadApk();
	}
	
}
