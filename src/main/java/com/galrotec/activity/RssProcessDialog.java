/*
 * Themed dialog in which the back key dismisses it and every key event counts as handled.
 */
package com.galrotec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class RssProcessDialog extends Dialog {
	public RssProcessDialog(Context context, int theme) {
		super(context, theme);
	}

	protected RssProcessDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public RssProcessDialog(Context context) {
		super(context);
	}

	/**
	 * Returning true for every key means no key press reaches the default Dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode)
			this.dismiss();
		return true;
	}

}
