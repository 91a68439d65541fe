/*
 * The whole screen is one code-built TextView holding about_text; as a plain Activity it has no
 * handle.
 */
package com.galrotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galrotec.R;

/**
 * Shows the about text.
 */
public class RssAboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.about_text);
		setContentView(text);
	}
}
