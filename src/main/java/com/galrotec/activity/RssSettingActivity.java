/*
 * Shows a three-row settings list for the picture download interval, offline download and account
 * binding. The first two are kept as indexed records in RssSettingDAO, while the account comes
 * from shared preferences. onCreate loads the option names, fills default rows, overlays the bound
 * account, reads stored records through loadRows and then builds the list. Dialog ids equal the
 * row types 1 and 2, and the same numbers are the itemId values of the stored records. Row text
 * lives in rowItems, and handleMessage and onActivityResult rebuild the adapter or edit visible
 * rows after storage or login changes.
 */
package com.galrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssSettingDAO;
import com.galrotec.database.RssSettingData;
import com.galrotec.datamodel.RssForwardMicroData;
import com.galrotec.util.RssUtil;

import java.util.Iterator;
import java.util.List;

//设置界面：定时下载、离线下载和账号绑定
public class RssSettingActivity extends RssBaseActivity
{	
	LayoutInflater inflater;
	/**
	 * The type constants serve as stored itemId values and dialog ids, and minus one they give
	 * list row positions.
	 */
	private final int TYPE_DOWNLOAD_IMAGE = 1;
	private final int TYPE_OFFLINE = 2;
	private Context appContext = null;
    int downloadImageIndex = 0;
    int offlineIndex = 0;
    int extraIndex = 0;
    /**
     * Index that switchType last read for the matched type; it is 0 when the store is empty.
     */
    private int selectedValue = 0;
    /**
     * Nonzero only after loadRows finds an empty store; onCreateDialog then uses it as the
     * preselected interval index.
     */
    private int pendingType = 0;
    private int currentType = TYPE_DOWNLOAD_IMAGE;
	private RssSettingData currentSetting = null;
	private int pendingIndex = 0;
	private List settings = null;
	protected SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	private String[] offlineNames = null;
	private String[] downloadImageNames = null;
	/**
	 * Row text: [row][0] is the label and [row][1] the value shown; rows 0, 1 and 2 are interval,
	 * offline download and account.
	 */
	String[][] rowItems = null;
	 private int rowCount = 3;
	private TextView titleView = null;
	private BaseAdapter adapter = null;
	private ListView listView = null;
	private AdapterView.OnItemClickListener itemClickListener = new SettingItemClickListener(this);//每个item的点击事件
	
    /**
     * Builds a record whose itemId is the type constant and whose value is the chosen option
     * index.
     */
    private RssSettingData createSetting(int value, int type)
    {
        RssSettingData data = new RssSettingData();
        data.itemId = type;
        data.value = value;
        return data;
    }

    /**
     * Reloads the stored settings and picks the record whose itemId equals type; its value
     * becomes the selected index. If no record matches, currentType and selectedValue keep their
     * earlier values. An empty store resets selectedValue to 0.
     */
    final void switchType(int type)
    {
        RssSettingDAO.getInstance().init(appContext, "rss_setting");
        settings = RssSettingDAO.getInstance().querySettings(null, null, null);
        if(settings != null && settings.size() > 0)
        {
            // When the loop ends, currentSetting holds the matching record, or the last record
            // when none matches.
            for(Iterator iterator = settings.iterator(); iterator.hasNext();)
            {
            	currentSetting = (RssSettingData)iterator.next();
            	if(currentSetting.itemId == type)
            	{
            		currentType = type;
            		selectedValue = currentSetting.value;
            		break;
            	}
            }

            // Copies selectedValue into the index field of whichever type is current after the
            // loop.
            if(currentType == TYPE_DOWNLOAD_IMAGE)
            	downloadImageIndex = selectedValue;
            else
                offlineIndex = selectedValue;
        } else
        {
        	currentType = type;
        	selectedValue = 0;
        }
    }

    /**
     * Wraps flag as a record for currentType, the type that switchType last chose.
     */
    final Data createDataOfType(int flag)
    {
    	RssSettingData data = new RssSettingData();
        data.itemId = currentType;
        data.value = flag;
        return data;
    }

    /**
     * Copies the stored indexes into column 1 of rowItems. value is used directly as an
     * array index, so it must stay within the range of the intervalOptions and forwardOptions
     * arrays, which name the picture download and offline download choices.
     */
    private void loadRows()
    {
        settings = RssSettingDAO.getInstance().querySettings(null, null, null);
        if(settings != null && settings.size() > 0)
        {
        	// i counts the rows written, so each record fills the next row in store order. With
        	// the interval record first and the offline record second, values 1 and 1 give
        	// rowItems[0][1] = downloadImageNames[1] and rowItems[1][1] = offlineNames[1].
        	int i=0;
            for(Iterator iterator = settings.iterator(); iterator.hasNext();)
            {
                currentSetting = (RssSettingData)iterator.next();
                if(currentSetting.itemId == TYPE_DOWNLOAD_IMAGE)
                {
                    downloadImageIndex = currentSetting.value;
                    rowItems[i][1] = downloadImageNames[downloadImageIndex];
                    i++;
                } else if(currentSetting.itemId == TYPE_OFFLINE)
                {
                	 // Without a mounted SD card, offline download is forced back to option 0 and
                	 // stored, and the row keeps the text it already had, offlineNames[0] from
                	 // initRows.
                	 if(!RssUtil.isSdCardMounted()){
                		 offlineIndex = 0;
                		 RssSettingDAO.getInstance().save(createSetting(0, TYPE_OFFLINE));
                	 }else{
                		 offlineIndex = currentSetting.value;
                         rowItems[i][1] = offlineNames[offlineIndex];
                         i++;
                	 }
                }
            }
        } else
        {
            // On first run pendingType becomes 2, so the interval record is stored with
            // value 2. That is the same downloadImageNames[2] that initRows shows by default.
            // pendingType then stays nonzero for onCreateDialog.
            pendingType = TYPE_OFFLINE;
            RssSettingDAO.getInstance().save(createSetting(pendingType, TYPE_DOWNLOAD_IMAGE));
            RssSettingDAO.getInstance().save(createSetting(0, TYPE_OFFLINE));
        }
    }

    /**
     * Finds the settings ListView in the main_setting layout and attaches a new adapter and the
     * shared item click listener.
     */
    private void initListView(){
		listView = (ListView)findViewById(R.id.settings);
		adapter = new SettingAdapter(this, this);
		listView.setOnItemClickListener(itemClickListener);//每个item的点击事件
        listView.setAdapter(adapter);
	}
    
    private void initRows(){
        // rowCount sets both dimensions; only columns 0 and 1 are filled.
        rowItems = new String[rowCount][rowCount];
        rowItems[0][0] = getResources().getString(R.string.interval);
        // These are the defaults before storage is read: interval option 2, offline option 0 and
        // the unbound account text.
        rowItems[0][1] = downloadImageNames[2];
        rowItems[1][0] = getResources().getString(R.string.forward);
        rowItems[1][1] = offlineNames[0];
        rowItems[2][0] = getResources().getString(R.string.account);
        rowItems[2][1] = getResources().getString(R.string.account_desc);
    }
   
	@Override
	public boolean finishWithResult() {
		// Clears the inherited handler before finishing; the method always reports true.
		handle = null;
		this.finish();
		return true;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// Child views are the visible rows, so index 1 is the offline row only while the list
		// shows its top; it may be null.
		View view = listView.getChildAt(1);
		if(msg.what == 9000){//去掉文字，重新显示adapter
			if(view != null){
				TextView txt = (TextView) view.findViewById(R.id.source);
				txt.setText(R.string.empty);
			}
			adapter = new SettingAdapter(this, this);
	        listView.setAdapter(adapter);
		}else if(msg.what == 9001){
			// 9001 turns offline download back to option 0, shows its label and name in row 1,
			// stores 0 and rebuilds the adapter.
			offlineIndex = 0;
			if(view != null){
				TextView txt = (TextView) view.findViewById(R.id.source);
				txt.setText(R.string.offline);
				TextView date = (TextView) view.findViewById(R.id.date);
				date.setText(offlineNames[offlineIndex]);
			}
			RssSettingDAO.getInstance().save(createSetting(0, TYPE_OFFLINE));
			adapter = new SettingAdapter(this, this);
	        listView.setAdapter(adapter);
		}else if(msg.what == 607){
			adapter = new SettingAdapter(this, this);
	        listView.setAdapter(adapter);
		}else if(msg.what == 700){
			adapter = new SettingAdapter(this, this);
	        listView.setAdapter(adapter);
		}else if(msg.what == 3000){
			// Row position is type minus one: with currentType 2 and offlineIndex 1, row 1 shows
			// offlineNames[1]. Only the date text changes; the adapter is not rebuilt.
			View targetView = listView.getChildAt(currentType-1);
			if(targetView != null){
				if(currentType == TYPE_DOWNLOAD_IMAGE){
					TextView date = (TextView) targetView.findViewById(R.id.date);
					date.setText(downloadImageNames[downloadImageIndex]);
				}else if(currentType == TYPE_OFFLINE){
					TextView date = (TextView) targetView.findViewById(R.id.date);
					date.setText(offlineNames[offlineIndex]);
				}
			}
		}
		// Returning false leaves the message marked as unhandled for the caller.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login screen answers 607 after signing in and 700 after logging out; its back key
		// gives RESULT_OK (-1), which changes nothing here.
		switch(requestCode){
		case 607:
			if(resultCode != Activity.RESULT_OK){
				// Without extras there is no account name to show, so nothing is updated.
				if(data == null || data.getExtras() == null)
					break;
				Bundle bundle = data.getExtras();
				// Stored setting rows are reloaded before the account text is set; the matching
				// message then makes handleMessage rebuild the list.
				loadRows();
				rowItems[2][1] = getResources().getString(R.string.binding).concat(bundle.getString("account"));
				handle.sendEmptyMessage(requestCode);
			}
			break;
		case 700:
			if(resultCode != Activity.RESULT_OK){
				loadRows();
				// Logout puts the account row back to its unbound text.
				rowItems[2][1] = getResources().getString(R.string.account_desc);
				handle.sendEmptyMessage(requestCode);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Activity中去除title
        setContentView(R.layout.main_setting);
        appContext = getApplicationContext();
        // Account, password and sid default to an empty string, so with no saved values the
        // account row shows the unbound text.
        prefs = appContext.getSharedPreferences("QQRSS_setting", Activity.MODE_PRIVATE);
        RssForwardMicroData.getInstance().setAccount(prefs.getString("account", ""));
        RssForwardMicroData.getInstance().setPassword(prefs.getString("pwd", ""));
        RssForwardMicroData.getInstance().setSid(prefs.getString("sid", ""));
        // The option names must be loaded before initRows, which indexes both arrays.
        offlineNames = getResources().getStringArray(R.array.forwardOptions);
        downloadImageNames = getResources().getStringArray(R.array.intervalOptions);
        
		initRows();
		//show whether account is binded
		if(RssForwardMicroData.getInstance().getAccount() != null && !RssForwardMicroData.getInstance().getAccount().equals("") &&
		   RssForwardMicroData.getInstance().getPassword() != null && !RssForwardMicroData.getInstance().getPassword().equals("")){
				rowItems[2][1] = getResources().getString(R.string.binding).concat(RssForwardMicroData.getInstance().getAccount());
		}

		// The DAO is opened on the rss_setting store before loadRows reads it, and the list is
		// built last so it starts with the loaded rows.
		RssSettingDAO.getInstance().init(appContext, "rss_setting");
		loadRows();
		initListView();
    }

	@Override
	protected Dialog onCreateDialog(int dlgId) {
		Dialog dialog = null;
		switch (dlgId) {
            default:
                // Ids other than the two types fall back to the superclass.
                dialog = super.onCreateDialog(dlgId);
                break;
            case TYPE_DOWNLOAD_IMAGE://弹出定时自动下载频率的dialog
                // A nonzero pendingType preselects that index and switches to the other listener
                // pair; otherwise the stored downloadImageIndex is preselected.
                dialog = pendingType != 0 ? (new AlertDialog.Builder(this)).setTitle(R.string.interval).setSingleChoiceItems(R.array.intervalOptions, pendingType, new DownloadImageDialogListener(this)).setNegativeButton(R.string.cancel, new SettingNoOpListener(this)).create() : (new AlertDialog.Builder(this)).setTitle(R.string.interval).setSingleChoiceItems(R.array.intervalOptions, downloadImageIndex, new DownloadImageClickListener(this)).setNegativeButton(R.string.cancel, new SettingDialogCancelListener(this)).create();
                break;
            case TYPE_OFFLINE://弹出自动下载的dialog
                // The offline dialog preselects offlineIndex, which loadRows keeps at 0 without an
                // SD card.
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.forward).setSingleChoiceItems(R.array.forwardOptions, offlineIndex, new OfflineClickListener(this)).setNegativeButton(R.string.cancel, new OfflineNoOpListener(this)).create();
                break;
        }
		return dialog;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground cancels the queued image download requests of the shared command.
		RssImageDownloadCMD.getInstance().cancelRequests();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public  boolean onKeyUp(int keyCode, KeyEvent event){
	 	if(keyCode == KeyEvent.KEYCODE_MENU){
	 		RssImageDownloadCMD.getInstance().cancelRequests();
	 	}
	 	// The menu key also cancels downloads, but returning false reports the key as unhandled,
	 	// so default handling still runs.
	 	return false;
	}

	@Override
	protected void onDestroy() {
		// Only the superclass cleanup runs here; pending downloads were already cancelled in
		// onPause.
		super.onDestroy();
	};
}
