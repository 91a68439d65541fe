/*
 * Background service that listens for connectivity broadcasts from creation to destruction and
 * passes the active network's info and connected state to Apn.applyNetworkInfo.
 */
package com.galrotec.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.galrotec.network.http.Apn;

/**
 * While it runs, hands each connectivity change to Apn, so requests know whether and how the
 * network can be reached.
 */
public class RssMobileStateListenerService extends Service {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own extras are ignored and the active network is asked for again;
			// info may be null when none is active, and the connected flag is then false.
			NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			Apn.applyNetworkInfo(info, info != null && info.isConnected());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started rather than bound, so binding is refused with null.
		return null;
	}
}
