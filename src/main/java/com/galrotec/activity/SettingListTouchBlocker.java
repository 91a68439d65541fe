/*
 * Touch listener that SettingAdapter sets on row 1 when the storage card is not mounted.
 */
package com.galrotec.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the greyed offline row, which can't be used without a storage card.
 */
class SettingListTouchBlocker implements View.OnTouchListener {
	final SettingAdapter adapter;

	SettingListTouchBlocker(SettingAdapter settingAdapter) {
		adapter = settingAdapter;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true marks the event as handled, so the row never sees the touch.
		return true;
	}
}
