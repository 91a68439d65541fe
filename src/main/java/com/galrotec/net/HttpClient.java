/*
 * Turns each queued HttpMessage into a GET, sent through the APN proxy when one applies, and hands
 * a 200 reply to the message's saveResponse. A failure is retried by calling handleMessage again
 * on the same thread. The last failure posts -5550002 to the message's handle.
 */
package com.galrotec.net;

import com.galrotec.RssContant;
import com.galrotec.activity.RssHandle;
import com.galrotec.network.http.Apn;
import com.galrotec.network.http.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

public class HttpClient extends NetClient {
	long requestStartTime = 0;
	long lastFinishTime = 0;
	/**
	 * One counter for the whole client, shared by every worker thread and reset to 0 after each
	 * message ends.
	 */
	int retryCount = 0;

	public HttpClient(int threadCount, int maxQueueSize, int priority, int sleepMillis) {
		super(threadCount, maxQueueSize, priority, sleepMillis);
	}

	@Override
	protected void handleMessage(INetMessage msg, NetThread thread) {
		// Trace of a failing message: entry makes it 1 and the failure 2, and 2 < 3 retries. The
		// retry makes it 3 and then 4, which stops, so there are at most two attempts. Success
		// sets 3 and ends at once.
		retryCount = retryCount + 1;

		boolean error = false;
		HttpMessage httpMsg = null;
		RssHandle handle = null;
		HttpURLConnection httpConn = null;
		InputStream inputStream = null;
		try
		{
			httpMsg = (HttpMessage) msg;
			handle = httpMsg.getHandle();
			String urlString = httpMsg.resolveUrl();
			if (urlString == null)
			{
				// A null URL means there is nothing to fetch, so the message ends with no retry
				// and no failure notice.
				error = false;
			} else
			{
				URL url = new URL(urlString);
				if (!Apn.apnAvailable)
				{
					Apn.refreshApn();
					// The thrown exception lands in the catch below and counts as a failure like
					// any other.
					if (!Apn.apnAvailable)
						throw new HttpResponseException(600);
				}

				// Only proxy type 1 goes through the APN proxy, on the port the APN gives.
				if (Apn.useProxy)
					if (Apn.proxyType == 1)
					{
						SocketAddress proxyAddr = new InetSocketAddress(Apn.proxyHost, Apn.proxyPort);
						Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
						httpConn = (HttpURLConnection) url.openConnection(proxy);
					} else
					{
						httpConn = (HttpURLConnection) url.openConnection();
					}
				else
					httpConn = (HttpURLConnection) url.openConnection();

				// 30 seconds to connect and 60 seconds between reads.
				httpConn.setConnectTimeout(30000);
				httpConn.setReadTimeout(60000);
				httpConn.setRequestProperty("Q-guid", RssContant.guid);
				httpConn.setRequestMethod("GET");
				requestStartTime = System.currentTimeMillis();
				int respCode = httpConn.getResponseCode();
				if (respCode == 200)
				{
					String contentEncoding = httpConn.getHeaderField("Content-Encoding");
					inputStream = httpConn.getInputStream();
					httpMsg.saveResponse(inputStream, httpConn.getContentLength(), contentEncoding);
					retryCount = 3;
				} else
				{
					retryCount = retryCount + 1;
					error = true;
				}
			}

		} catch (Exception e) {
			retryCount = retryCount + 1;
			error = true;
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
				}
				inputStream = null;
			}

			if (httpConn != null) {
				try {
					httpConn.disconnect();
				} catch (Exception ex) {
				}
			}
		}
		if ((retryCount < 3) && (error))	{
           handleMessage(msg, thread);
		} else {
			if((httpMsg.getNotifyLevel() == 2) && (error)&&(handle != null)) {
			       handle.sendEmptyMessage(-5550002);
			}
		    retryCount = 0;
		}
	}
}
