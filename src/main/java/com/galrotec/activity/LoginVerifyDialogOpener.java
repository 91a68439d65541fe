/*
 * Click handler that builds a fresh RssProcessDialog holding the logout_confirm layout, wires its
 * confirm button to the activity's logoutClickListener and its cancel button to
 * dismissDialogListener, then shows it.
 */
package com.galrotec.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galrotec.R;

/**
 * The logout button of a bound account: asks to confirm the logout.
 */
class LoginVerifyDialogOpener implements View.OnClickListener {
	final RssLoginActivity activity;

	LoginVerifyDialogOpener(RssLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each click makes a new dialog and overwrites processDialog and the two button fields, so
		// the activity's fields always point at the latest dialog.
		activity.processDialog = new RssProcessDialog(activity, R.style.process_dialog);
		activity.inflater = LayoutInflater.from(activity);
		View view = activity.inflater.inflate(R.layout.logout_confirm, null);
		activity.logoutConfirmButton = (Button) view.findViewById(R.id.logout_confirm_button);
		activity.logoutCancelButton = (Button) view.findViewById(R.id.logout_cancel_button);
		activity.logoutConfirmButton.setOnClickListener(activity.logoutClickListener);
		activity.logoutCancelButton.setOnClickListener(activity.dismissDialogListener);
		activity.processDialog.setContentView(view);
		activity.processDialog.show();
	}
}
