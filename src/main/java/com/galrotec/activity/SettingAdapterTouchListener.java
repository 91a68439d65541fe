/*
 * Touch listener for SettingAdapter that never consumes the event, so the normal touch and click
 * handling proceeds.
 */
package com.galrotec.activity;

import android.view.MotionEvent;
import android.view.View;

class SettingAdapterTouchListener implements View.OnTouchListener {
	final SettingAdapter adapter;

	SettingAdapterTouchListener(SettingAdapter settingAdapter) {
		adapter = settingAdapter;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
