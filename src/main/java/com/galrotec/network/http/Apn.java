/*
 * Keeps process-wide network settings in static fields: whether a connection is up, and whether
 * HTTP traffic goes through the platform's default proxy and at which host and port. refreshApn
 * reads the active network from the system connectivity service, using the context from
 * RssReqLoginData.getInstance(), and passes it to applyNetworkInfo, which rewrites the fields.
 * Callers such as Http read the fields directly after a refresh, and nothing guards them against
 * concurrent writes.
 */
package com.galrotec.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.galrotec.datamodel.RssReqLoginData;

public class Apn {

	public static boolean apnAvailable = false;
	public static byte proxyType;
	public static String proxyHost;
	public static int proxyPort;
	public static boolean useProxy;
	public static int apnType;

	static {

		apnAvailable = false;
		proxyType = 0;
		proxyHost = null;
		proxyPort = 80;
		useProxy = false;
		apnType = 4;
	}

	public static void refreshApn() {

		ConnectivityManager connectivityManager = (ConnectivityManager) RssReqLoginData
				.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		// With no active network, applyNetworkInfo is not called, so every field, apnAvailable
		// included, keeps its previous value.
		if (networkInfo != null)
			applyNetworkInfo(networkInfo,
					networkInfo.isConnected());
	}

	public static void applyNetworkInfo(NetworkInfo info,
			boolean connected) {
		apnAvailable = connected;
		if (info != null)
			try {
				int type = info.getType();
				String extraInfo = info.getExtraInfo();
				if (extraInfo == null)
					apnType = 0;
				else
					extraInfo.trim();
				// Wi-Fi never uses a proxy. Other network types use one only when the platform
				// reports a non-empty default proxy host.
				if (type == ConnectivityManager.TYPE_WIFI) {
					apnType = 4;
					useProxy = false;
				} else {
					proxyHost = Proxy.getDefaultHost();
					// An unknown port (-1) keeps the usual 80.
					proxyPort = Proxy.getDefaultPort() > 0 ? Proxy.getDefaultPort() : 80;
					if ((proxyHost == null) || ("".equals(proxyHost))) {
						apnType = 1;
						useProxy = false;
					} else {
						apnType = 2;
						useProxy = true;
						proxyType = 1;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
