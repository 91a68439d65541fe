/*
 * Lets the user edit a comment, prefilled with an item's title, and forward it with the item's url
 * as a MicroMessage queued on the shared RssForwardMicroData. A send first checks the stored
 * account and password. Without them, the screen closes and login-type selection opens; with them,
 * a progress dialog shows and the message is queued. Replies reach handleMessage through the
 * handle set in RssContant.currentHandle: success closes the screen, other codes dismiss the
 * dialog, and two of them open RssLoginActivity. A weighted remaining-length counter updates on
 * each edit.
 */
package com.galrotec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotec.R;
import com.galrotec.RssContant;
import com.galrotec.datamodel.RssForwardMicroData;
import com.galrotec.net.MicroMessage;

public class RssEditMicroblogActivity extends RssBaseActivity  {
	
	Context context;
	
	EditText inputText = null;
	private TextView urlText = null;
	TextView countText = null;
	private Button sendButton = null;
	private Button cancelButton = null;
	
	private String microblogTitle = "" ;
	String microblogUrl = "";
	
	SharedPreferences prefs = null;
	
	Dialog progressDialog = null;
	private LinearLayout dialogLayout = null;
	private TextView dialogMessage = null;
	private ProgressBar progressBar = null;
	private Button dialogButton = null;
	
	private LayoutInflater inflater = null; 
	private SharedPreferences.Editor prefsEditor = null;
	
	//按钮点击
	private View.OnClickListener sendClickListener = new View.OnClickListener(){		
		public void onClick(View v)
		{
			// Credentials are reread from the QQRSS_setting preferences on each click, so a login
			// done elsewhere is seen; blank or whitespace-only values count as missing.
			RssForwardMicroData.getInstance().setContext(context);
			String account = prefs.getString("account", "") ;
			String pwd = prefs.getString("pwd", "");
			if(account == null || account.trim().length() <= 0 || pwd == null || pwd.trim().length() <= 0)
			{
				RssForwardMicroData.getInstance().setReady(false);
				setResult(RESULT_OK);
				RssEditMicroblogActivity.this.finish();
				Intent intent = new Intent(RssEditMicroblogActivity.this, RssSelectLoginTypeActivity.class);
				startActivityForResult(intent, 602);
			}
			else{
				// The screen stays open behind the progress dialog until the reply: success closes
				// it, and a failure leaves the text here to send again.
				showProgressDialog("正在转播");
				
				if((progressDialog != null) && !(progressDialog.isShowing()))
				{
					progressDialog.show();
				}
			
				// The trimmed input becomes the key and the item url the value, and the message is
				// queued only after the dialog is up.
				MicroMessage msg = new MicroMessage();
				msg.setKey( inputText.getText().toString().trim()) ;
				msg.setValue(microblogUrl);
	
				RssForwardMicroData.getInstance().enqueueMessage(msg);
			}
		}
	};
	
	//按钮点击
	private View.OnClickListener cancelClickListener = new View.OnClickListener(){
		
		public void onClick(View v)
		{
			RssEditMicroblogActivity.this.finish();
		}
	};
	
	// 字数统计：非ASCII字符按2计
	final float countWeightedLength(String str) {
		// Chars above 128 weigh 2 and the rest 1, so "ab中" weighs 4. Callers halve and round:
		// "abc" weighs 3, 1.5 rounds to 2, and the counter shows (118).
		char[] chs = str.toCharArray();
		float charNum = 0;
		for (int i = 0; i < chs.length; i++) {
			if (chs[i] > 128) {			
				charNum += 2.0;
			}
			else  {			
				charNum += 1.0;
			}
		}
		return charNum;
	}
	int maxLength = 999;
    private TextWatcher textWatcher = new TextWatcher() {
        
        // 当内容变化的时候调用的方法
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Recounts the whole text on each change, not just the changed span s.
        	int num = Math.round(countWeightedLength(inputText.getText().toString())/2);
        	countText.setText("("+ Integer.toString(120 - num)+")");
        }
        
        // 在内容变化之前调用的方法
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count 
                , int after) {
        	
        }

        @Override
        public void afterTextChanged(Editable s) {
        		   
        }
       
    };
	
	
	@Override
	public boolean finishWithResult(){
		// Both branches do the same thing: clear the ready flag, set RESULT_OK with an empty
		// Intent, and finish; the method then returns true.
		RssForwardMicroData.getInstance().setContext(context);
		String account = prefs.getString("account", "") ;
		String pwd = prefs.getString("pwd", "");
		if(account == null || account.trim().length() <= 0 || pwd == null || pwd.trim().length() <= 0)
		{
			RssForwardMicroData.getInstance().setReady(false);
			setResult(RESULT_OK, new Intent());
			RssEditMicroblogActivity.this.finish();
		}
		else{
			RssForwardMicroData.getInstance().setReady(false);
			setResult(RESULT_OK, new Intent());
			RssEditMicroblogActivity.this.finish();
		}
		return true;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what) 
		{
			//转播发表结果通知消息
			case 10000:
				Toast.makeText(context, "转播成功", 3).show();
				// Only this case sets a result and finishes; it clears the ready flag, as the
				// no-credential paths do.
				RssForwardMicroData.getInstance().setReady(false);
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}
				setResult(RESULT_OK);
				this.finish();
				break;
			case 10012:
				Toast.makeText(context, "转播失败", 3).show();
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}
				break;
			case 10011:
				Toast.makeText(context, "账号过期，请重新登录", 3).show();
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}
				// The login screen gets fromflag 2 plus the title and url, the same extras as case
				// 10018, and returns under request code 607.
				Intent loginIntent = new Intent(this, RssLoginActivity.class);
				loginIntent.putExtra("fromflag", 2) ;
				loginIntent.putExtra("microblogtitle", microblogTitle) ;
				loginIntent.putExtra("microblogurl", microblogUrl) ;
				startActivityForResult(loginIntent, 607);
				break;
			case 10010:
				Toast.makeText(context, "没有注册，请到官网开通", 3).show();
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}	
				break;
			case 10020:
				Toast.makeText(context, "联网失败,请稍后再试", 3).show();
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}
				break;
			case 10018:
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}	
				// Clears the password and sid both in the shared forward data and in preferences,
				// so the next send finds no password and goes to login selection; the account is
				// kept.
				RssForwardMicroData.getInstance().setPassword("");
				RssForwardMicroData.getInstance().setSid("");
				prefsEditor.putString("pwd", "");
				prefsEditor.putString("sid", "");
				prefsEditor.commit();
				
				Intent intent = new Intent(context, RssLoginActivity.class); 
				intent.putExtra("fromflag", 2) ;
				intent.putExtra("microblogtitle", microblogTitle) ;
				intent.putExtra("microblogurl", microblogUrl) ;
				startActivityForResult(intent, 607);
				
				Toast.makeText(context, "微博账号失效，请重新登陆", 3).show();
				break;	

			case 10002:
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}	
				Toast.makeText(context, "连接失败，请稍后再试", 3).show();
				break;
			default:
				break;
		}
		
		// Every code, handled or not, is also passed to the base class handler.
		return super.handleMessage(msg);
	}	
	
	public void showProgressDialog(String message){
        // Builds a new dialog on each call and replaces the field without showing it, so callers
        // must show it. Only the message view is written to.
        progressDialog = new RssProcessDialog(context, R.style.progressDialog);
        inflater = LayoutInflater.from(context);
        View customDialog = inflater.inflate(R.layout.customprogressdialog, null);
        dialogLayout = (LinearLayout) customDialog.findViewById(R.id.dialoglayout);
        dialogMessage = (TextView) customDialog.findViewById(R.id.textMessage1);
        progressBar = (ProgressBar) customDialog.findViewById(R.id.progress);
        dialogMessage.setText(message);
        progressDialog.setContentView(customDialog);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only request code 610 is handled: if credentials are now stored, they are copied into
		// RssForwardMicroData and the forward is sent as on a send click. Results for 602 and 607,
		// both started from this class, fall through.
		switch( requestCode ) 
		{
			case( 610 ):{
				RssForwardMicroData.getInstance().setContext(context);
				String account = prefs.getString("account", "") ;
				String pwd = prefs.getString("pwd", "");
				
				if(account != null && account.trim().length() > 0 && pwd != null && pwd.trim().length() > 0)
				{
					showProgressDialog("正在转播");
					if((progressDialog != null) && !(progressDialog.isShowing()))
					{
						progressDialog.show();
					}
					
					RssForwardMicroData.getInstance().setAccount(prefs.getString("account", "") );
					RssForwardMicroData.getInstance().setPassword(prefs.getString("pwd", "") );
					
					MicroMessage msg = new MicroMessage();
					msg.setKey( inputText.getText().toString().trim()) ;
					msg.setValue(microblogUrl);
					
					RssForwardMicroData.getInstance().enqueueMessage(msg);
				}
				break;	
			}
			
		}
		// Runs after every result, so replies go to this activity's handle again once a screen
		// started from here has returned.
		RssContant.currentHandle= handle;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inherited extras field is filled before super.onCreate; the local extras declared
		// below shadows it and holds the launch Intent's extras.
		extras = new Bundle();  
		extras.putBoolean("IsNotPushStachFlag", true);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		context = this;
		
		// The launch Intent must carry extras with microblogtitle and microblogurl: null extras
		// throw on the next line, and a null title throws at setSelection.
		Bundle extras = getIntent().getExtras() ;
		microblogTitle = extras.getString("microblogtitle") ;
		microblogUrl = extras.getString("microblogurl") ;
		
		prefs = context.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE); 
		prefsEditor = prefs.edit();
		
		setContentView(R.layout.edittransfermicroblog);
		
		inputText = (EditText) findViewById(R.id.irssmicroblogtransfereditcontent);
		inputText.setText(microblogTitle);
		// Puts the cursor after the prefilled title.
		inputText.setSelection(microblogTitle.length()); 
		
		urlText = (TextView) findViewById(R.id.irssmicroblogtransferediturl);
		urlText.setText(microblogUrl);
		
		countText = (TextView) findViewById(R.id.irssmicroblogtransfereditcount);		
		// Starts the counter from the prefilled title, halved and rounded as in the watcher.
		countText.setText("("+ Integer.toString(120 - Math.round(countWeightedLength(microblogTitle)/2))+")");
		
		sendButton = (Button) findViewById(R.id.irssmicroblogtransfereditsend);
		cancelButton = (Button) findViewById(R.id.irssmicroblogtransfereditcancel);

        inputText.addTextChangedListener(textWatcher);
		sendButton.setOnClickListener(sendClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		
		// Makes this activity's handle the target for forward replies.
		RssContant.currentHandle= handle;
	}
}
