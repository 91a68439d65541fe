/*
 * Sends one blocking HTTP request with Apache HttpClient and returns the response body, either as
 * an entity or as bytes. executeRequest builds a POST with data as its body, or a GET with data
 * appended as a query string, and adds the headers. It then checks Apn for connectivity and proxy
 * settings and runs the request on a new client with 120-second connect and read timeouts. A
 * status other than 200 becomes an HttpResponseException, and checked exceptions are rethrown
 * unchanged through sneakyThrow without a throws clause.
 */
package com.galrotec.network.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Http {

	public Http() {
	}

	public static byte[] requestBytes(String httpUrl, byte[] data,
			String method, BasicHeader[] headers)
	{

		HttpEntity entity = executeRequest(httpUrl, data, method,
				headers);

		// 将返回内容转换为byte【】
		byte[] resultdata = null;
		try {
			resultdata = EntityUtils.toByteArray(entity);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

		return resultdata;

	}

	public static HttpEntity executeRequest(String httpUrl,
			byte[] data, String method,
			BasicHeader[] headers) {

		HttpEntity responseEntity = null;

		try {
			BasicHttpParams params = new BasicHttpParams();

			HttpConnectionParams
					.setConnectionTimeout(params, 120000);

			HttpConnectionParams.setSoTimeout(params, 120000);
			ByteArrayEntity requestEntity = new ByteArrayEntity(
					data);

			//获取url http请求管理类 并 添加header、添加Post请求方式post参数
			HttpRequestBase request;
			// Any method other than the exact string "POST", including "post", is sent as a GET.
			if (method.equals("POST")) {
				
				request = new HttpPost(httpUrl);
				((HttpPost) request).setEntity(requestEntity);
			
			} else {
				
				request = new HttpGet(httpUrl + "?" + new String(data));
				
			}

			// 循环请求头数组集合，并依次添加到请求管理器对象
			if (headers != null) {

				for (BasicHeader header : headers) {
					request.addHeader(header);
				}
			}

			// 开始网络状态验证,看当前网络是否可用
			if (Apn.apnAvailable) {
				;

				
			} else {

				// 刷新网络信息、属性
				Apn.refreshApn();

				// 判断当前网络是否可用
				if (!Apn.apnAvailable) {

					throw new HttpResponseException(600);
				}
			}

            //设置请求管理器上下文
            DefaultHttpClient httpClient = new DefaultHttpClient(
                    params);

            //如果使用代理
            if (Apn.useProxy) {
                HttpHost proxy = new HttpHost(
                        Apn.proxyHost, Apn.proxyPort);

                httpClient.getParams().setParameter(
                        "http.route.default-proxy", proxy);
            }

			//请求服务器
			HttpResponse response = httpClient
					.execute(request);

			//返回请求状态码
			int resultCode = response.getStatusLine()
					.getStatusCode();

			if (resultCode != 200) {
				// The unread reply's connection goes with the client, which only this call uses.
				httpClient.getConnectionManager().shutdown();
				throw new HttpResponseException(resultCode);
			} else {
				responseEntity = response.getEntity();
			}

		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

		return responseEntity;
	}

	// 不声明受检异常，直接重新抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
