/*
 * Lets the user write a comment on an item whose title and url come in the launch Intent, and
 * queues them as a MicroMessage on the shared RssForwardMicroData. A send checks the stored
 * account and password. Without them, the screen closes and login-type selection opens; with them,
 * the screen returns RESULT_OK, closes, and queues the message. handleMessage, reached through
 * RssContant.currentHandle, closes the screen on code 10000 and shows the errTip text from the
 * message data on 10025. A weighted remaining-length counter updates on each edit.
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

public class RssEditQzoneActivity extends RssBaseActivity  {
	
	Context context;
	
	EditText inputText = null;
	private TextView urlText = null;
	TextView countText = null;
	private TextView titleText = null;
	private Button sendButton = null;
	private Button cancelButton = null;
	
	String qzoneTitle = "" ;
	String qzoneUrl = "";
	String qzoneImageUrl = "";
	
	SharedPreferences prefs = null;
	
	Dialog progressDialog = null;
	private LinearLayout dialogLayout = null;
	private TextView dialogMessage = null;
	private ProgressBar progressBar = null;
	private Button dialogButton = null;
	
	private LayoutInflater inflater = null; 
	
	//按钮点击
	private View.OnClickListener sendClickListener = new View.OnClickListener(){		
		public void onClick(View v)
		{
			// A blank or whitespace-only account or password counts as missing; both are reread
			// from QQRSS_setting on each click.
			RssForwardMicroData.getInstance().setContext(context);
			String account = prefs.getString("account", "") ;
			String pwd = prefs.getString("pwd", "");
			if(account == null || account.trim().length() <= 0 || pwd == null || pwd.trim().length() <= 0)
			{
				RssForwardMicroData.getInstance().setReady(false);
				setResult(RESULT_OK);
				RssEditQzoneActivity.this.finish();
				Intent intent = new Intent(RssEditQzoneActivity.this, RssSelectLoginTypeActivity.class);
				startActivityForResult(intent, 609);
			}
			else{
				// Returns RESULT_OK and finishes before the message is queued, unlike the path in
				// onActivityResult, which keeps the screen open with a progress dialog.
				setResult(RESULT_OK);
				RssEditQzoneActivity.this.finish();
				
				if((progressDialog != null) && !(progressDialog.isShowing()))
				{
					progressDialog.show();
				}
			
				MicroMessage msg = new MicroMessage();
				// The post is the comment from the input followed by the url as received.
				msg.setKey( inputText.getText().toString().trim()) ;
				msg.setValue(qzoneUrl);
				RssForwardMicroData.getInstance().enqueueMessage(msg);
				
			}
		}
	};
	
	//按钮点击
	private View.OnClickListener cancelClickListener = new View.OnClickListener(){
		
		public void onClick(View v)
		{
			RssEditQzoneActivity.this.finish();
		}
	};
	
	// 字数统计：非ASCII字符按2计
	final float countWeightedLength(String str) {
		// Each char above 128 adds 2 and others add 1: "hi你好" weighs 6, so the counter shows 120 -
		// 3 = (117).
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
        	// Recounts the whole text on each change; an odd weight rounds up, e.g. 5 / 2 = 2.5
        	// becomes 3.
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
		// Both credential branches clear the ready flag, set RESULT_OK with an empty Intent, and
		// finish; the method always returns true.
		RssForwardMicroData.getInstance().setContext(context);
		String account = prefs.getString("account", "") ;
		String pwd = prefs.getString("pwd", "");
		if(account == null || account.trim().length() <= 0 || pwd == null || pwd.trim().length() <= 0)
		{
			RssForwardMicroData.getInstance().setReady(false);
			setResult(RESULT_OK, new Intent());
			RssEditQzoneActivity.this.finish();
		}
		else{
			RssForwardMicroData.getInstance().setReady(false);
			setResult(RESULT_OK, new Intent());
			RssEditQzoneActivity.this.finish();
		}
		return true;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what) 
		{
			case 10000:
				// Success clears the ready flag and finishes without setting a result.
				Toast.makeText(context, "分享成功", 3).show();
				RssForwardMicroData.getInstance().setReady(false);
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}
				this.finish();
				break;
			case 10025:	
				// Shows the errTip string from the message's data Bundle, then dismisses the
				// dialog.
				Bundle bundle = msg.getData();
				String strTip=bundle.getString("errTip");
				Toast.makeText(context, strTip, 3).show();
				if((progressDialog != null) && (progressDialog.isShowing()))
				{
					progressDialog.dismiss();
				}	
				break;
			default:
				break;
		}
		
		// All codes also reach the base class handler.
		return super.handleMessage(msg);
	}	
	
	public void showProgressDialog(String message){
        // Builds progressDialog anew on each call and replaces the field without showing it; only
        // the message text is set on the inflated layout.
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
		// Request code 610 resends once credentials are stored, copying account and password into
		// RssForwardMicroData first; other codes, including 609 from the send click, only
		// re-register the handle.
		switch( requestCode )
		{
			case( 610 ):{
				RssForwardMicroData.getInstance().setContext(context);
				String account = prefs.getString("account", "") ;
				String pwd = prefs.getString("pwd", "");
				
				if(account != null && account.trim().length() > 0 && pwd != null && pwd.trim().length() > 0)
				{
					showProgressDialog("正在分享");
					if((progressDialog != null) && !(progressDialog.isShowing()))
					{
						progressDialog.show();
					}
					
					RssForwardMicroData.getInstance().setAccount(prefs.getString("account", "") );
					RssForwardMicroData.getInstance().setPassword(prefs.getString("pwd", "") );
					
					MicroMessage msg = new MicroMessage();
					msg.setKey( inputText.getText().toString().trim()) ;
					msg.setValue(qzoneUrl);
					
					RssForwardMicroData.getInstance().enqueueMessage(msg);
				}
				break;
			}
			
		}
		// Points RssContant.currentHandle back at this activity after any returned result.
		RssContant.currentHandle= handle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inherited extras field is set before super.onCreate; the local extras below shadows
		// it.
		extras = new Bundle();  
		extras.putBoolean("IsNotPushStachFlag", true);
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		context = this;
		
		// The launch Intent must carry extras, or getExtras() returns null and the next line
		// throws.
		Bundle extras = getIntent().getExtras() ;
		// qzonetitle is shown above the input, which starts empty.
		qzoneTitle = extras.getString("qzonetitle") ;
		qzoneUrl = extras.getString("qzoneurl") ;
		qzoneImageUrl = extras.getString("qzoneimageurl") ;
		
		prefs = context.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE); 
		
		setContentView(R.layout.editqzone);
		
		inputText = (EditText) findViewById(R.id.irssqzoneeditcontent);
		
		titleText = (TextView) findViewById(R.id.irssqzoneedittitle);
		titleText.setText(qzoneTitle);
		
		// The url and counter views are looked up in the editqzone layout by ids named like the
		// microblog screen's.
		urlText = (TextView) findViewById(R.id.irssmicroblogtransferediturl);
		urlText.setText(qzoneUrl);
		
		countText = (TextView) findViewById(R.id.irssmicroblogtransfereditcount);		
		// Counts the comment in the input, as each edit does.
		countText.setText("("+ Integer.toString(120 - Math.round(countWeightedLength(inputText.getText().toString())/2))+")");
		
		sendButton = (Button) findViewById(R.id.irssqzoneeditsend);
		cancelButton = (Button) findViewById(R.id.irssmicroblogtransfereditcancel);

        inputText.addTextChangedListener(textWatcher);
		sendButton.setOnClickListener(sendClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		
		// Registers this activity's handle for the replies to queued messages.
		RssContant.currentHandle= handle;
	}

}
