/*
 * Gives every screen a BaseActivityHandler built from its hashCode and makes it
 * RssContant.currentHandle on create and resume, so shared code reaches whichever screen resumed
 * last. It also sends the back key to finishWithResult(). It reads the offline and picture rules
 * from the QQRSS_setting preferences and keeps usage counts there.
 */
package com.galrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galrotec.R;
import com.galrotec.RssContant;

import java.util.Timer;

/**
 * Base of the app's screens. Each screen gets a handle whose messages reach handleMessage, and
 * while it is in front that handle is RssContant.currentHandle. The back key goes to
 * finishWithResult.
 */
public class RssBaseActivity extends Activity {
	public RssHandle handle;
	/**
	 * The instance hashCode, passed to the handler along with this screen.
	 */
	int handleId;
	RssProcessDialog processDialog = null;
	Bundle extras = null;
	int viewType = 0;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleId = hashCode();
		handle = new BaseActivityHandler(this, handleId);
		timer = new Timer();
		// Also set in onResume, so coming back to a screen makes its handle current again.
		RssContant.currentHandle = handle;
	}

	@Override
	protected void onResume() {
		super.onResume();
		RssContant.currentHandle = handle;
	}

	@Override
	protected void onDestroy() {
		// Timer.cancel() drops any scheduled tasks, so none run after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	/** Handles a message sent to this screen's handle; true when it was handled. */
	public boolean handleMessage(Message msg) {
		// The base handles nothing; subclasses override it for their own codes.
		return false;
	}

	/** The back key: leaves the screen. */
	public boolean finishWithResult() {
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning finishWithResult()'s value consumes the key, so the platform's default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 0 without a connection, 1 on Wi-Fi, 2 on another network. */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, mobile included, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	SharedPreferences settings() {
		return getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);
	}

	public boolean isOfflineMode() {
		// Any nonzero stored value means offline; a missing key means online.
		return settings().getInt("RSS_OFFLINE_KEY", 0) != 0;
	}

	/**
	 * Whether pictures may be downloaded now, by the picture setting (0 never, 1 on Wi-Fi only,
	 * 2 always) and the network; the answer is also kept in RssContant.downloadImages.
	 */
	public boolean updateDownloadImageFlag() {
		int setting = settings().getInt("RSS_DOWNLOAD_IMAGE_KEY", 2);
		int network = getNetworkType();
		// E.g. setting 1 on mobile (network 2) gives false, and setting 2 on mobile gives true.
		// Setting 0, or any value other than 1 or 2, always gives false.
		RssContant.downloadImages = (setting == 2 && network != 0) || (setting == 1 && network == 1);
		return RssContant.downloadImages;
	}

	void count(String key) {
		SharedPreferences prefs = settings();
		// Read, add one and commit, so a key starts at 1 on first use; commit() writes before
		// returning.
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}

	void incrementFlCntStat() {
		count("ST_C_FL_CNT_");
	}

	void incrementMbRlyStat() {
		count("ST_C_MB_RLY");
	}

	void incrementAdFavStat() {
		count("ST_C_AD_FAV");
	}

	void incrementMkUrStat() {
		count("ST_C_MK_UR");
	}

	void incrementViImgStat() {
		count("ST_C_VI_IMG");
	}

	void incrementMkArStat() {
		count("ST_C_MK_AR");
	}

	void incrementMkAurStat() {
		count("ST_C_MK_AUR");
	}

	/** Dialog 400: storage is low, so offline download stopped. */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 400) {
			return new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.storage_low)
					.setPositiveButton(android.R.string.ok, new DismissBaseAlertListener(this)).create();
		}
		// Any other id goes to the platform's default.
		return super.onCreateDialog(id);
	}
}
