/*
 * Activity showing a single sign-in button that starts RssLoginActivity for a result with request
 * code 607; whatever comes back is then relayed to this screen's caller.
 */
package com.galrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galrotec.R;

/**
 * Offers to sign in before forwarding: opens the login screen and hands its result back.
 */
public class RssSelectLoginTypeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button signIn = new Button(this);
		signIn.setText(R.string.account);
		signIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(RssSelectLoginTypeActivity.this, RssLoginActivity.class), 607);
			}
		});
		setContentView(signIn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code and result, including a cancel, is passed on unchanged, so the caller
		// sees the login screen's own answer.
		setResult(resultCode, data);
		finish();
	}
}
