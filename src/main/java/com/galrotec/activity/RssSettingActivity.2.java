/*
 * Shows a three-row settings screen for picture download, offline period and microblog forwarding,
 * with each row's current value read from shared preferences. Tapping a row shows a single-choice
 * dialog built by onCreateDialog with the stored index checked. The dialog's listener writes the
 * new choice back and removes the dialog, so the next showing is built again. The index helpers
 * translate between offline type strings, dialog indices and saved Setting objects.
 */
package com.galrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.R;
import com.galrotec.RssContant;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.datamodel.RssForwardMicroData;

import java.io.IOException;

public class RssSettingActivity extends RssAbstractBaseActivity {
	
	protected  int extraIndex = 0;
	protected  int forwardIndex = 0;
	protected int intervalIndex = 0;
	protected Editor prefsEditor = null;

	private TextView currentDownloadView = null;
	private TextView currentOfflineView =  null;

	private TextView currentForwardAccountView = null;
	protected Dialog downloadDialog = null;
	protected Dialog offlineDialog = null;
	protected Dialog forwardMicroBlogDialog = null;
	protected RssHandle handler = null;
	
	private BaseAdapter listAdatper = null;
	
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rss_setting_main);
		// initViewSettings runs afterwards and replaces this extraIndex with the stored offline
		// preference, so the preference value is the one used.
		Setting settingData = getSettingDAO().load();
		extraIndex = getIndexOfType(settingData.settingOfflineType);
	   initViewSettings();
	   createAdapter();
	   // The adapter has to exist before addListener attaches it to the list.
	   addListener();
	   closeFileHandlers();
    }
   
	private void initViewSettings() {

		prefs = getSharedPreferences(AppStateConstants.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		// With no preferences the defaults are forward 0, offline 1 and picture download 0.
		if (prefs == null) {
			forwardIndex = 0;
			extraIndex = 1;
			intervalIndex = 0;
		} else {
			forwardIndex = prefs.getInt(AppStateConstants.RSS_AUTO_FORWARD_WEIBO_KEY, 0);
			extraIndex = prefs.getInt(AppStateConstants.RSS_OFFLINE_KEY, 0);		
			intervalIndex = prefs.getInt(AppStateConstants.RSS_DOWNLOAD_IMAGE_KEY, 0);
		}
	}
	
	private void createAdapter() {

		listAdatper = new BaseAdapter() {

			public int getCount() {
				// The rows are fixed: 0 is picture download, 1 is offline and 2 is microblog
				// forwarding; getItem returns null for each.
				return 3;
			}
			
			public Object getItem(int position) {
				return null;
			}
			
			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView;
				if(convertView == null){
					rowView = LayoutInflater.from(RssSettingActivity.this).inflate(R.layout.rss_setting_item, null);
				} else {
					rowView = convertView;
				}
				
			  ImageView headView = (ImageView) rowView.findViewById(R.id.rss_setting_item_head);
				TextView titleView = (TextView) rowView.findViewById(R.id.rss_setting_item_title);
				TextView quoteView = (TextView) rowView.findViewById(R.id.rss_setting_item_quote);
				// A recycled row keeps its old quote text, so the text is cleared before the
				// switch sets the value for this position.
				quoteView.setText("");

				switch (position) {

				case 0:
					headView.setImageResource(R.drawable.rss_intret_icon);
					titleView.setText(RssSettingActivity.this.getString(R.string.setting_net_picture));
					currentDownloadView = quoteView;
					currentDownloadView.setText(AppStateConstants.RSS_DOWNLOAD_IMAGE_ARRAY[intervalIndex]);
					break;

				case 1:
					headView.setImageResource(R.drawable.rss_offline_icon);
					titleView.setText(RssSettingActivity.this.getString(R.string.setting_offline));
					currentOfflineView = quoteView;
					// getTypeOfIndex maps 0, 1 and 2 to the offline constants and any other index
					// to the no-download string.
					currentOfflineView.setText(getTypeOfIndex(extraIndex));
					break;

				case 2:

	   				// A bound account shows the bound icon; an unbound one shows the unbound icon
	   				// and the forwarding label for forwardIndex.
	   				if (RssForwardMicroData.getInstance().bound == true) {

						headView.setImageResource(R.drawable.rss_forward_icon_bind_pressed);
						titleView.setText(RssSettingActivity.this.getString(R.string.setting_sina_micro_blog));
						currentForwardAccountView = quoteView;
						// A null account, or one shorter than six characters, shows the forwarding
						// label instead of a masked account.
						if (RssForwardMicroData.getInstance().getAccount() == null || RssForwardMicroData.getInstance().getAccount().length() < 6)
							currentForwardAccountView.setText(AppStateConstants.RSS_DOWNLOAD_IMAGE_ARRAY[forwardIndex]);

						else
						{
							// Masks the account as its first three characters, five asterisks and
							// its last four, so "abcdefgh" becomes "abc*****efgh"; with six
							// characters the two parts overlap.
							String user=RssForwardMicroData.getInstance().getAccount().substring(0,3);
							String userTail=RssForwardMicroData.getInstance().getAccount().substring(RssForwardMicroData.getInstance().getAccount().length()-4,RssForwardMicroData.getInstance().getAccount().length());
							RssForwardMicroData.getInstance().getAccount();
						    RssForwardMicroData.getInstance().getAccount().length();
						    String inbord= user+"*****"+userTail;					    
							currentForwardAccountView.setText(inbord);
						}
					                                                              
					} else {

						headView.setImageResource(R.drawable.rss_forward_icon_unbind);
						titleView.setText(RssSettingActivity.this.getString(R.string.setting_sina_micro_blog));
						quoteView.setText(AppStateConstants.RSS_DOWNLOAD_IMAGE_ARRAY[forwardIndex]);
					}
					break;
				}
				return rowView;
			}
		};

	}

	private void addListener() {
		ListView settingListView = (ListView) findViewById(R.id.rss_setting_list_view);
		settingListView.setAdapter(listAdatper);
		settingListView.setOnItemClickListener(new SettingItemClickListener(this));
	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {

		case AppStateConstants.SETTING_DOWNLOAD_IMAGE_DIALOG_ID:

			// A stored dialog is reused when the field is set; otherwise a new one is built with
			// the current index preselected.
			if (downloadDialog == null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.image_download_settings));
				// The picture dialog preselects intervalIndex, the value read under
				// RSS_DOWNLOAD_IMAGE_KEY.
				builder.setSingleChoiceItems(AppStateConstants.RSS_DOWNLOAD_IMAGE_ARRAY, intervalIndex, new DownloadImageDialogListener(this));
				builder.setNegativeButton(getString(R.string.setting_cancel), new SettingDialogCancelListener(this));
				dialog = builder.create();

			} else {

				dialog = this.downloadDialog;
			}

			break;

		case AppStateConstants.SETTING_OFFLINE_DIALOG_ID:

			if (offlineDialog == null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.view_offline_settings));
				// The offline dialog preselects extraIndex, which OfflineClickListener updates on
				// each choice.
				builder.setSingleChoiceItems(AppStateConstants.RSS_OFFLINE_ARRAY, extraIndex, new OfflineClickListener (this));
				builder.setNegativeButton(getString(R.string.setting_cancel), new OfflineNoOpListener(this));
				dialog = builder.create();

			} else {

				dialog = this.offlineDialog;
			}

			break;

		case AppStateConstants.SETTING_FORWARD_MICROBLOG_DIALOG_ID:

			if (forwardMicroBlogDialog == null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.automatic_forward_to_sina_microblog_settings));
				// The forwarding dialog reuses the picture labels, with forwardIndex preselected.
				builder.setSingleChoiceItems(AppStateConstants.RSS_DOWNLOAD_IMAGE_ARRAY, forwardIndex, new DownloadImageClickListener(this));
				builder.setNegativeButton(getString(R.string.setting_cancel), new SettingNoOpListener(this));
				dialog = builder.create();
			} else {

				dialog = this.forwardMicroBlogDialog;
			}

			break;

		}

		// Any other id returns null.
		return dialog;
	}

	/**
	 * Maps an offline type string to its index: "7d" gives 0, "3d" gives 1, "1d" gives 2, and any
	 * other string gives 0. type must not be null.
	 */
	protected int getIndexOfType(String type) {
		int index = 0;
		if (type.equals("7d"))
			index = 0;
		else if (type.equals("3d"))
			index = 1;
		else if (type.equals("1d"))
			index = 2;
		return index;
	}

	/**
	 * Builds a Setting with only the offline type set; an index outside 0 to 2 leaves that type at
	 * Setting's default.
	 */
	protected Setting createDataOfType(int index) {
		Setting data = new Setting();
		switch (index) {
		case 0:
			data.settingOfflineType = RssContant.OFFLINE7;
			break;
		case 1:
			data.settingOfflineType = RssContant.OFFLINE3;
			break;
		case 2:
			data.settingOfflineType = RssContant.OFFLINE1;
			break;
		}
		return data;
	}

	protected String getTypeOfIndex(int index) {

		String type = RssContant.NODOWNLOADSTR;
		switch (index) {
		case 0:
			type = RssContant.OFFLINE7;
			break;
		case 1:
			type = RssContant.OFFLINE3;
			break;
		case 2:
			type = RssContant.OFFLINE1;
			break;
		}
		return type;
	}
	
	protected void switchType(int type){
	}
	
	protected void onSaveInstanceState(Bundle outState ) {
	}
	
	
 /**
  * An IOException from closeAll is printed and swallowed, so onCreate still completes.
  */
 private void closeFileHandlers(){
 	              try {
				Close.closeAll();
			} catch (IOException e) {
				e.printStackTrace();
			}
 }
 
}
