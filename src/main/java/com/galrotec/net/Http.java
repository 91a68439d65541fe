/*
 * Sends one HTTP request through Apache HttpClient and returns the response body, either as an
 * unread entity or drained into a byte array. executeRequest builds the request, adds any headers,
 * runs Apn.init once if it has not run, and routes through the Apn proxy when useProxy is set.
 * Every non-200 status and every failure is rethrown unchecked through sneakyThrow, so callers
 * don't declare checked exceptions.
 */
package com.galrotec.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Http {
	public static byte[] requestBytes(String url, byte[] request, String method, BasicHeader[] headers) {
		try {
			return EntityUtils.toByteArray(executeRequest(url, request, method, headers));
		} catch (IOException e) {
			throw Http.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public static HttpEntity executeRequest(String url, byte[] request, String method, BasicHeader[] headers) {
		HttpUriRequest req = null;
		BasicHttpParams basicParams = new BasicHttpParams();
		// Both limits are 20*6000 = 120000 ms, which gives two minutes to connect and two minutes
		// of waiting between data.
		HttpConnectionParams.setConnectionTimeout(basicParams, 20*6000);
		HttpConnectionParams.setSoTimeout(basicParams, 20*6000);
		ByteArrayEntity rEntity = new ByteArrayEntity(request);
		// The comparison is case sensitive, so "post" or any other value takes the GET branch.
		if (method.equals("POST")) {
			req = new HttpPost(url);
			((HttpPost) req).setEntity(rEntity);
		} else {
			// For a GET, the request bytes are decoded with the platform charset and appended
			// after "?" as they are, with no URL encoding.
			req = new HttpGet(url+"?"+new String(request));
		}

		if (headers != null) {
			for (BasicHeader tmp : headers) {
				((HttpRequestBase) req).addHeader(tmp);
			}
		}
		if(!Apn.initialized){
			Apn.init();
		}
		// A new client is built for every call, so nothing is pooled between requests.
		DefaultHttpClient mDefaultClient = new DefaultHttpClient(basicParams);
		if (Apn.useProxy) {
			HttpHost proxy = new HttpHost(Apn.proxyHost, Apn.proxyPort);
			mDefaultClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		HttpResponse response;
		try {
			response = mDefaultClient.execute(req);
			int status = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other code, even 204, becomes an
			// HttpResponseException that the catch below rethrows.
			if (status != HttpStatus.SC_OK) {
				throw new HttpResponseException(status);
			}
			// On success the client stays open and the entity is unread, and requestBytes then
			// consumes it through EntityUtils.
			return response.getEntity();
		} catch (Exception e) {
			// A failed call releases its connection with the client, which only it uses.
			mDefaultClient.getConnectionManager().shutdown();
			throw Http.<RuntimeException>sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception, checked or not, is thrown unchanged;
		// the RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
