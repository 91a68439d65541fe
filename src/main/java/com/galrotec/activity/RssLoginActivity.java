/*
 * Login screen for a microblog account held in the RssForwardMicroData singleton. onCreate shows a
 * login form when a verification code is pending or no account and password are stored. Otherwise
 * it shows the signed-in account with a logout button. Click listeners built with this activity
 * start the work, and results come back as numbered messages to handleMessage. handleMessage shows
 * or dismisses the progress dialog, switches between the login and verification forms, stores
 * credentials in the QQRSS_setting preferences, and finishes with a result. The singleton's ready
 * flag marks a pending verification code.
 */
package com.galrotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotec.R;
import com.galrotec.RssContant;
import com.galrotec.datamodel.RssForwardMicroData;
import com.tencent.qphone.base.helper.MulRpcProxyUtil;

import java.io.IOException;

public class RssLoginActivity extends RssBaseActivity{
	/**
	 * Set to this activity in onCreate and used for toasts, preferences and the progress dialog.
	 */
	Context context;
	private Button loginSubmitButton = null;

	private Button loginCancelButton = null;
	private Button sendVerifyButton = null;
	private Button cancelVerifyButton = null;
	private Button logoutSubmitButton = null;

	/**
	 * accountInput, passwordInput, verifyCodeInput and the two form views are bound only in the
	 * login-form branch of onCreate.
	 */
	EditText accountInput = null;

	EditText passwordInput = null;

	EditText verifyCodeInput = null;

	private TextView tipText = null;
	private TextView verifyRefreshText = null;
	private TextView accountText = null;
	ViewGroup loginFormView = null;
	private ViewGroup submitFormView = null;

	ViewGroup verifyFormView = null;
	private ImageView verifyImage = null;

	/**
	 * Holds the last failure text; it is set only when message 10005 finds the account not logged
	 * in.
	 */
	private String errorMessage = "";

	SharedPreferences prefs = null;

	SharedPreferences.Editor prefsEditor = null;

	/**
	 * Replaced by a new dialog on each showProgressDialog call, which is why every branch checks
	 * it for null before dismissing.
	 */
	Dialog progressDialog = null;

	private LinearLayout progressLayout = null;

	private TextView progressText = null;

	private ProgressBar progressBar = null;

	private Button cancelLoadingButton = null;
	RssProcessDialog processDialog = null;

	LayoutInflater inflater = null;

	Button logoutConfirmButton = null;

	Button logoutCancelButton = null;

	/**
	 * The listeners are created during field initialization with a reference to this activity,
	 * before onCreate runs.
	 */
	private View.OnClickListener loginSubmitListener = new LoginSubmitListener(this);

	private View.OnClickListener sendVerifyListener = new SendVerifyCodeListener(this);

	private View.OnClickListener cancelVerifyListener = new CancelVerifyCodeListener(this);

	private View.OnClickListener refreshVerifyListener = new RefreshVerifyCodeListener(this);

	private View.OnClickListener logoutSubmitListener = new LoginVerifyDialogOpener(this);

	private View.OnClickListener loginCancelListener = new LoginCancelListener(this);

	View.OnClickListener logoutClickListener = new LogoutClickListener(this);

	View.OnClickListener dismissDialogListener = new DismissLoginDialogListener(this);

	private View.OnClickListener cancelLoadingListener = new LoginSyncClickListener(this);


	/**
	 * Handles result codes posted to this activity's handler. Every case also reaches
	 * super.handleMessage after its own work, as do unlisted codes, so the base class sees every
	 * message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10002:
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			Toast.makeText(this.context, "连接失败，请稍后再试", 3).show();
			break;
		// Builds a new dialog and shows it only if it is not already visible.
		case 10004:
			showProgressDialog("登录中");
			if ((this.progressDialog != null) && (!this.progressDialog.isShowing()))
				this.progressDialog.show();
			break;
		case 10005:
			// On success, the trimmed account and password and the fetched sid are stored in the
			// singleton and committed to preferences. The pending-verification flag is cleared,
			// and the activity finishes with result code 607 carrying the account. If anything
			// here throws, the exception is only printed and the activity stays open.
			if (RssForwardMicroData.getInstance().isLoggedIn()) {
				if (this.progressDialog != null && this.progressDialog.isShowing())
					this.progressDialog.dismiss();
				try {
					RssForwardMicroData.getInstance().setAccount(
							this.accountInput.getText().toString().trim());
					RssForwardMicroData.getInstance().setPassword(
							this.passwordInput.getText().toString().trim());
					RssForwardMicroData.getInstance().setSid(
							RssForwardMicroData.getInstance().fetchSid());
					this.prefsEditor = this.prefs.edit();
					this.prefsEditor.putString("account",
							RssForwardMicroData.getInstance().getAccount());
					this.prefsEditor.putString("pwd",
							RssForwardMicroData.getInstance().getPassword());
					this.prefsEditor.putString("sid",
							RssForwardMicroData.getInstance().getSid());
					this.prefsEditor.commit();
					if (RssForwardMicroData.getInstance().isReady()) {
						RssForwardMicroData.getInstance().setReady(false);
					}

					Intent i = new Intent();
					i.putExtra("account", this.accountInput.getText().toString().trim());
					setResult(607, i);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The account is not logged in, so the dialog is dismissed and a login-failed
				// toast shown; the visible form is left unchanged.
				if (this.progressDialog != null && this.progressDialog.isShowing())
					this.progressDialog.dismiss();
				this.errorMessage = "登录失败";
				Toast.makeText(this.context, this.errorMessage, 3).show();
			}
			break;
		case 10006:
			// Switches to the verification form without loading a picture, unlike 10016.
			this.verifyCodeInput.setText("");
			this.loginFormView.setVisibility(View.GONE);
			this.verifyFormView.setVisibility(View.VISIBLE);
			break;
		case 10007:
			Toast.makeText(this.context, "必须安装腾讯服务框架", 3).show();
			break;
		case 10008:
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			Toast.makeText(this.context, "连接超时", 3).show();
			break;
		case 10009:
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			break;
		case 10013:
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			Toast.makeText(this.context, "请输入正确的账号，账号不能小于5并且必须为数字", 3).show();
			break;
		case 10015:
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			// Clears a pending verification and returns to the login form.
			if (RssForwardMicroData.getInstance().isReady()) {
				RssForwardMicroData.getInstance().setReady(false);
			}
			this.loginFormView.setVisibility(View.VISIBLE);
			this.verifyFormView.setVisibility(View.GONE);
			Toast.makeText(this.context, "账号没有登录，请登录", 3).show();
			break;
		case 10016:
			// Draws the verification picture into the ImageView registered in onCreate and sets
			// the ready flag, so reopening this screen restores the verification form.
			RssForwardMicroData.getInstance().getImageView().setImageBitmap(
					RssForwardMicroData.getInstance().getPicture());
			this.verifyCodeInput.setText("");
			this.loginFormView.setVisibility(View.GONE);
			this.verifyFormView.setVisibility(View.VISIBLE);
			RssForwardMicroData.getInstance().setReady(true);
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			break;
		case 10017:
			if (this.progressDialog != null && this.progressDialog.isShowing())
				this.progressDialog.dismiss();
			this.loginFormView.setVisibility(View.VISIBLE);
			this.verifyFormView.setVisibility(View.GONE);
			Toast.makeText(this.context, "您没有登录，请登录", 3).show();
			break;
		case 10018:
			if (this.progressDialog != null) {
				if (this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}
			}

			// Wrong credentials: the password and sid are cleared in memory and in preferences
			// while the account is kept, so the next open prefills only the account.
			RssForwardMicroData.getInstance().setPassword("");
			RssForwardMicroData.getInstance().setSid("");
			this.prefsEditor = this.prefs.edit();
			this.prefsEditor.putString("pwd", "");
			this.prefsEditor.putString("sid", "");
			this.prefsEditor.commit();
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage("登录失败\n腾讯微博账号或密码错误")
					.setPositiveButton("确定", new DismissBaseAlertListener(this))
					.create().show();
			// The view switches back to the login form only when a verification was pending.
			if (RssForwardMicroData.getInstance().isReady()) {
				this.loginFormView.setVisibility(View.VISIBLE);
				this.verifyFormView.setVisibility(View.GONE);
				RssForwardMicroData.getInstance().setReady(false);
			}
			break;
		case 10019:
			Toast.makeText(this.context, "验证码不能为空", 3).show();
			this.verifyCodeInput.setText("");
			this.verifyCodeInput.requestFocus();
			break;
		case 10020:
			Toast.makeText(this.context, "联网失败,请稍后再试", 3).show();
			break;
		case 10021:
			// An invalid account clears the field and focuses it for re-entry.
			this.accountInput.setText("");
			this.accountInput.requestFocus();
			Toast.makeText(this.context, "请输入正确的账号", 3).show();
			break;
		case 10022:
			Toast.makeText(this.context, "用户名不能为空", 3).show();
			this.accountInput.requestFocus();
			break;
		case 10023:
			Toast.makeText(this.context, "密码不能为空", 3).show();
			this.passwordInput.requestFocus();
			break;
		// These codes get no handling here and go straight to the base class.
		case 10010:
		case 10011:
		case 10012:
		case 10014:
		default:
			return super.handleMessage(msg);
		}
		return super.handleMessage(msg);
	}
	
	
	
	/**
	 * Builds a new progress dialog from rss_progressdialog with msg as its text and wires its
	 * cancel button. It does not show the dialog; the caller does.
	 */
	public void showProgressDialog(String msg)
	{
		this.progressDialog = new RssProcessDialog(this.context, R.style.process_dialog);
		this.inflater = LayoutInflater.from(this.context);
		View view = this.inflater.inflate(R.layout.rss_progressdialog, null);
		this.progressLayout = ((LinearLayout) view
				.findViewById(R.id.rss_process_dialog));
		this.progressText = ((TextView) view
				.findViewById(R.id.rss_process_dialog_txt));
		this.progressBar = ((ProgressBar) view
				.findViewById(R.id.rss_process_dialog_progressBar));
		this.progressText.setText(msg);
		this.progressDialog.setContentView(view);
	    cancelLoadingButton = (Button)view.findViewById(R.id.rss_ph_canel_loading_btn);
		cancelLoadingButton.setOnClickListener(this.cancelLoadingListener);
	}
	
	
	
	/**
	 * Clears the pending-verification flag so the next open starts on the login form. It then
	 * returns RESULT_OK with an empty intent, finishes, and reports true.
	 */
	@Override
	public boolean finishWithResult() {
		RssForwardMicroData.getInstance().setReady(false);
		Intent i = new Intent();
		this.setResult(RESULT_OK, i);
		finish();
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rss_account_setting);
		this.context = this;
		// Reloads the stored credentials into the singleton so the branch below sees the current
		// values.
		this.prefs = this.context.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);
		RssForwardMicroData.getInstance().setAccount(this.prefs.getString("account", ""));
		RssForwardMicroData.getInstance().setPassword(this.prefs.getString("pwd", ""));
		RssForwardMicroData.getInstance().setSid(this.prefs.getString("sid", ""));
		// Shows the login form when a verification is pending or the account or password is
		// missing; otherwise shows the signed-in account and a logout button.
		if ((RssForwardMicroData.getInstance().isReady())
				|| (RssForwardMicroData.getInstance().getAccount() == null)
				|| (RssForwardMicroData.getInstance().getAccount().equals(""))
				|| (RssForwardMicroData.getInstance().getPassword() == null) || (RssForwardMicroData.getInstance().getPassword().equals(""))) 
		{
			this.loginFormView = ((ViewGroup) findViewById(R.id.login_form_view));
			this.accountInput = ((EditText) findViewById(R.id.login_name_text_input));

			this.passwordInput = ((EditText) findViewById(R.id.login_pwd_text_input));

			this.loginSubmitButton = ((Button) findViewById(R.id.login_submit_button));

			this.loginCancelButton = ((Button) findViewById(R.id.login_cancel_button));

			this.loginSubmitButton.setOnClickListener(this.loginSubmitListener);

			this.loginCancelButton.setOnClickListener(this.loginCancelListener);

			this.verifyFormView = ((ViewGroup) findViewById(R.id.verify_form_view));

			this.verifyCodeInput = ((EditText) findViewById(R.id.verify_text_input));

			this.verifyImage = ((ImageView) findViewById(R.id.verify_pic));

			// Registers the picture view with the singleton; message 10016 later draws the
			// verification image through it.
			RssForwardMicroData.getInstance().setImageView(this.verifyImage);

			this.verifyRefreshText = ((TextView) findViewById(R.id.verify_pic_refresh));

			this.sendVerifyButton = ((Button) findViewById(R.id.send_verify_button));

			this.cancelVerifyButton = ((Button) findViewById(R.id.cancel_verify_button));

			this.sendVerifyButton.setOnClickListener(this.sendVerifyListener);

			this.cancelVerifyButton.setOnClickListener(this.cancelVerifyListener);

			this.verifyRefreshText.setOnClickListener(this.refreshVerifyListener);

			// A pending verification survives reopening the screen: its picture and the
			// verification form are shown instead of the login form.
			if (RssForwardMicroData.getInstance().isReady()) {
				RssForwardMicroData.getInstance().getImageView().setImageBitmap(
						RssForwardMicroData.getInstance().getPicture());
				this.verifyCodeInput.setText("");
				this.loginFormView.setVisibility(View.GONE);
				this.verifyFormView.setVisibility(View.VISIBLE);

			}

			// Prefills the inputs: both fields when both values are stored, and only the account
			// when the password is empty.
			String account = this.prefs.getString("account", "");
			String password = this.prefs.getString("pwd", "");
			if ((account != null) && (!account.equals(""))
					&& (password != null) && (!password.equals(""))) {
				this.accountInput.setText(account);
				this.passwordInput.setText(password);
			} else if ((account != null) && (!account.equals(""))
					&& ((password == null) || (password.equals(""))))
				this.accountInput.setText(account);
		} else {
			this.tipText = ((TextView) findViewById(R.id.tip));
			this.accountText = ((TextView) findViewById(R.id.account));
			// Appends the stored account to the label's existing text.
			this.accountText.setText(this.accountText.getText().toString().trim().concat(RssForwardMicroData.getInstance().getAccount()));
			this.tipText.setText(R.string.weibo_exit_msg);
			this.loginFormView = ((ViewGroup) findViewById(R.id.login_form_view));
			this.verifyFormView = ((ViewGroup) findViewById(R.id.verify_form_view));

			this.loginFormView.setVisibility(View.GONE);
			this.submitFormView = ((ViewGroup) findViewById(R.id.submit_form_vi));
			this.submitFormView.setVisibility(View.VISIBLE);

			this.logoutSubmitButton = ((Button) findViewById(R.id.logout_submit_button));
			this.logoutSubmitButton.setOnClickListener(this.logoutSubmitListener);
		}

		// Checks whether the helper service needs updating; an IOException is printed and startup
		// continues.
		try {
			if (MulRpcProxyUtil.needUpdate(this.context))
				MulRpcProxyUtil.updateBaseService(this.context);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Points RssContant.currentHandle at this activity's handle, so messages posted through it
		// reach handleMessage here.
		RssContant.currentHandle = this.handle;

		RssForwardMicroData.getInstance().setContext(this.context);
	}
}
