/*
 * Activity whose whole content is one TextView showing the help_text string resource, built in
 * code with no layout file.
 */
package com.galrotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galrotec.R;

/**
 * Shows the help text.
 */
public class RssHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_text);
		setContentView(text);
	}
}
