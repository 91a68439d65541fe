/*
 * Splash screen that starts the app session. It reads the channel properties and the stored
 * account data. It copies the first two rows of the settings table into shared preferences, or
 * creates default rows when the table is empty. It then builds and sends a login request and
 * schedules a home-screen task two seconds later. The login request carries device data, a client
 * descriptor string from qua(), and usage statistics that buildStatistics() reads from the source
 * table and preferences and then resets. When launched with LOGOUT_FLAG_KEY equal to 1, it instead
 * stops the network clients, clears the shared session state in RssContant and the singletons, and
 * finishes.
 */
package com.galrotec.activity;

import MRSS.ReqLogin;
import MRSS.Statistic;
import MRSS.UserInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galrotec.R;
import com.galrotec.RssContant;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssLoginCMD;
import com.galrotec.command.RssNetCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssSettingDAO;
import com.galrotec.database.RssSettingData;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.datamodel.RssForwardMicroData;
import com.galrotec.datamodel.RssReqLoginData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssLanchActivity extends Activity {
	protected boolean isFirstLaunch = true;
	protected RssProcessDialog processDialog = null;
	private Context context;
	private SharedPreferences prefs = null;
	/**
	 * Created in onCreate and also published as RssContant.currentHandle, so it receives the login
	 * response and runs the delayed launch task.
	 */
	private RssHandle handler = null;
	public int retryCount = 0;
	private SharedPreferences.Editor prefsEditor = null;
	/**
	 * Extras of the launching intent; only LOGOUT_FLAG_KEY is read from them.
	 */
	private Bundle launchExtras = null;

	
	/**
	 * Builds a settings row with the arguments in value-then-id order, so createSettingData(2, 1)
	 * is item 1 with value 2.
	 */
	private RssSettingData createSettingData(int value, int id)
	{
		RssSettingData d = new RssSettingData();
		d.itemId = id;
		d.value = value;
		return d;
	}
	
	
	/**
	 * Stores the display width under SCREEN_WIDTH only once: a stored nonzero width is never
	 * overwritten, and nothing is written while prefs is still null.
	 */
	private void saveScreenWidth()
	{
		if(prefs==null)
			return;
		int tmp = prefs.getInt("SCREEN_WIDTH", 0);
		if(tmp==0)
		{
			
			WindowManager wm = this.getWindowManager();
			 int width = wm.getDefaultDisplay().getWidth();
			 SharedPreferences.Editor editor= prefs.edit();
			 editor.putInt("SCREEN_WIDTH", width);
			 editor.commit();
			
		}
	}
	
	/**
	 * Assembles the login request from device and stored data. It reads prefs, so it must run
	 * after onCreate loads them, and after loadChannelConfig so that the locale and channel fields
	 * are set. Each call also drains the statistic counters through buildStatistics.
	 */
	private ReqLogin reqLogin()
	{
		ReqLogin req = new ReqLogin();
		UserInfo ui = new UserInfo();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM serial number is what fills ui.imei; a null result becomes an empty string.
		String imsi = tm.getSimSerialNumber();
		ui.imei = imsi==null?"":imsi;
		// Empty when no GUID has been stored yet.
		String guid = prefs.getString("RSS_GUID_KEY", "");
		ui.guid = guid;
		ui.locale = RssContant.channelLC;
		ui.channel = RssContant.channelSerial;
		String tmpSrt = qua();
		ui.qua = tmpSrt==null?"":tmpSrt;
		req.stUI = ui;
		req.iDefaultVersion = prefs.getInt("RssDefaultVersion", 0);
		req.stStatistic = buildStatistics();
		return req;
	}
	
	/**
	 * Builds an ampersand-separated client descriptor from fixed tokens, a screen-and-font field,
	 * the device model and a closing suffix.
	 */
	private String qua(){
		StringBuilder qua = new StringBuilder();
		
		qua.append("ADRRSS10").append("/");
		qua.append("GA").append("/");
		qua.append("120035").append("&");
		
		qua.append("QQRSS").append("/");
		qua.append("010045").append("&");
		
		qua.append("ADR").append("&");
		
		
		
		// Measures one CJK glyph at text size 14 in the default normal typeface, so the descriptor
		// reports the device's rendered font width.
		Paint p = new Paint();

        p.setTextSize(14);

        Typeface font = Typeface.create("", Typeface.NORMAL);

        p.setTypeface(font);

        String str = "国";
        int fontWith = (int)p.measureText(str);
        
		// Width/16, height/16 and the glyph width are appended with no separator between them; for
		// example, 480x800 with a 14-pixel glyph gives 30, 50 and 14, which becomes "305014&".
		qua.append((int)getScreenWidth()/16).append(getScreenHeight()/16).append(fontWith).append("&");
		
		
		
		String model =  Build.MODEL;
		// The character class matches space, '|', '/', '_' and '&'. Removing them keeps the model
		// name from introducing separator characters, so "Nexus One" becomes "NexusOne".
		String regEx="[ |\\/|\\_|\\&|\\|]";
		Pattern p1 = Pattern.compile(regEx);
        Matcher m = p1.matcher(model);
        model = m.replaceAll("");
		
		qua.append(model).append("&");
		
		qua.append("&V2");
		
		return qua.toString();
	}
	
	
	/**
	 * Uses the application context stored in onCreate, so it cannot be called before onCreate has
	 * run.
	 */
	private int getScreenWidth(){
		WindowManager wm = (WindowManager)context.getSystemService(Service.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	private int getScreenHeight(){
		WindowManager wm = (WindowManager)context.getSystemService(Service.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Produces the Statistic items for the login request: one per checked source, one per source
	 * with page views, and one per preference counter. Reading is destructive, because page-view
	 * counts and counters are reset to zero as they are collected, so each value is reported by a
	 * single call only.
	 */
	public ArrayList buildStatistics()
	{
		RssSourceDAO.getInstance().init(this.getApplicationContext(), "rss_source");
		ArrayList list = new ArrayList();
		List sList = null;
		Statistic sItem = null;
		
		
		// Checked sources (check_flag=1) in submission order. Names use the list position, such as
		// ST_CNL_SUB_0 and ST_CNL_SUB_1, and the value is the source's itemId.
		sList = RssSourceDAO.getInstance().querySources("check_flag=?", new String[]{"1"}, "submit_million_time asc");
		for(int i=0;i<sList.size();i++)
		{
			sItem = new Statistic();
			sItem.name = "ST_CNL_SUB_" + i;
			sItem.value = ((Data) sList.get(i)).itemId;
			list.add(sItem);
		}
		
		
		
		// All sources; only those with a positive pvCount produce an entry, named after the
		// itemId, so item 12 gives ST_CNL_PV12.
		sList = RssSourceDAO.getInstance().querySources(null, null, "submit_million_time asc");
		for(int i=0;i<sList.size();i++)
		{
			
			RssSourceData item = (RssSourceData)sList.get(i);
			if(item.pvCount>0){
			sItem = new Statistic();
			sItem.name = "ST_CNL_PV" + item.itemId;
			sItem.value = item.pvCount;
			list.add(sItem);
			
			((RssSourceData)sList.get(i)).pvCount = 0;
			// The count is cleared in memory and written back through updateUnreadCounts, so the
			// next call starts from zero for this source.
			RssSourceDAO.getInstance().updateUnreadCounts((RssSourceData)sList.get(i), 3);
			}
		}
		
		
		// Every counter below follows the same steps: read with default 0, reset to 0 with an
		// immediate commit, then add to the list. The key name is reused as the statistic name,
		// including the trailing underscore of ST_C_FL_CNT_.
		sItem = new Statistic();
		sItem.name = "ST_C_TO_SRC_LIST";
		sItem.value = prefs.getInt("ST_C_TO_SRC_LIST", 0);
		prefs.edit().putInt("ST_C_TO_SRC_LIST", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_ON_PREFETCH";
		sItem.value = prefs.getInt("ST_C_ON_PREFETCH", 0);
		prefs.edit().putInt("ST_C_ON_PREFETCH", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_ET_SRC";
		sItem.value = prefs.getInt("ST_C_ET_SRC", 0);
		prefs.edit().putInt("ST_C_ET_SRC", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_MK_AR";
		sItem.value = prefs.getInt("ST_C_MK_AR", 0);
		prefs.edit().putInt("ST_C_MK_AR", 0).commit();
		list.add(sItem);
		
		
		sItem = new Statistic();
		sItem.name = "ST_C_MK_AUR";
		sItem.value = prefs.getInt("ST_C_MK_AUR", 0);
		prefs.edit().putInt("ST_C_MK_AUR", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_MK_UR";
		sItem.value = prefs.getInt("ST_C_MK_UR", 0);
		prefs.edit().putInt("ST_C_MK_UR", 0).commit();
		list.add(sItem);
		
		
		
		
		sItem = new Statistic();
		sItem.name = "ST_C_FL_CNT_";
		sItem.value = prefs.getInt("ST_C_FL_CNT_", 0);
		prefs.edit().putInt("ST_C_FL_CNT_", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_AD_FAV";
		sItem.value = prefs.getInt("ST_C_AD_FAV", 0);
		prefs.edit().putInt("ST_C_AD_FAV", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_VI_IMG";
		sItem.value = prefs.getInt("ST_C_VI_IMG", 0);
		prefs.edit().putInt("ST_C_VI_IMG", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_CK_UPT";
		sItem.value = prefs.getInt("ST_C_CK_UPT", 0);
		prefs.edit().putInt("ST_C_CK_UPT", 0).commit();
		list.add(sItem);
		
		
		sItem = new Statistic();
		sItem.name = "ST_C_EX_OK";
		sItem.value = prefs.getInt("ST_C_EX_OK", 0);
		prefs.edit().putInt("ST_C_EX_OK", 0).commit();
		list.add(sItem);
		
		
		sItem = new Statistic();
		sItem.name = "ST_C_MB_RLY";
		sItem.value = prefs.getInt("ST_C_MB_RLY", 0);
		prefs.edit().putInt("ST_C_MB_RLY", 0).commit();
		list.add(sItem);
		
		sItem = new Statistic();
		sItem.name = "ST_C_RF_SUB";
		sItem.value = prefs.getInt("ST_C_RF_SUB", 0);
		prefs.edit().putInt("ST_C_RF_SUB", 0).commit();
		list.add(sItem);
		return list;
		
	}
	
	/**
	 * Copies channelserial and channelLC from the raw channel properties into RssContant. It
	 * returns false and leaves the old values in place when the resource cannot be opened or
	 * parsed. A missing key sets its field to null. onCreate ignores the result.
	 */
	public boolean loadChannelConfig()
    {
    	boolean flag = false;
    	Properties prop = new Properties();
        try (InputStream ins = this.getResources().openRawResource(R.raw.channel))
        {    
        	prop.load(ins);
        } 
        catch (Exception e)
        {
        	return flag;
        }  
        if (prop != null)
        {
        	RssContant.channelSerial = (String)prop.get("channelserial");
        	RssContant.channelLC = (String)prop.get("channelLC");
        }
        flag = true; 
        
    	return flag;
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this instance's hash; the same value is passed to LanchHandle below.
		RssContant.launchHashCode = this.hashCode();
		context = this.getApplicationContext();
		launchExtras = this.getIntent().getExtras();
		prefs = this.context
						.getSharedPreferences("QQRSS_setting",
								Context.MODE_PRIVATE);
		// Logout happens only when the extra is present and equals 1; any other value starts the
		// app normally.
		boolean logout = false;
		if(launchExtras!=null)
			if(launchExtras.containsKey("LOGOUT_FLAG_KEY"))
				if(launchExtras.getInt("LOGOUT_FLAG_KEY")==1)
					logout = true;
		if(logout)
		{
			// Stops the network, image and offline clients and drops the cache and session globals
			// before finishing, so nothing from the old session is kept when the package restarts.
			RssNetCMD.shutdownExecutor();
			RssImageDownloadCMD.stopClient();
			RssOfflineCMD.stopClient();
	        if(RssContant.cache!=null){
	        	RssContant.cache.clear();
	        	RssContant.cache = null;
	        }

			RssContant.sessionActive  = false;
			RssContant.sessionInfo = null;
			RssContant.sessionCache = null;
			RssContant.currentHandle = null;
			stopService(new Intent(this, RssMobileStateListenerService.class));
			RssForwardMicroData.getInstance().reset();
			this.finish();
			ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.restartPackage(getPackageName());
			return ;
		}
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lanch_main);
		
		loadChannelConfig();
		RssForwardMicroData.getInstance().setAccount(prefs.getString("account", ""));
		RssForwardMicroData.getInstance().setPassword(prefs.getString("pwd", ""));
		RssForwardMicroData.getInstance().setSid(prefs.getString("sid", ""));
		RssSettingDAO.getInstance().init(context, "rss_setting");
		// Only the first two rows are used: row 0 goes to RSS_DOWNLOAD_IMAGE_KEY and row 1 to
		// RSS_OFFLINE_KEY. Further rows are ignored and null rows are skipped, so the mapping
		// depends on querySettings returning the rows in that order.
		List settingList = RssSettingDAO.getInstance().querySettings(null, null, null);
		if ((settingList != null) && (settingList.size() > 0)) 
		{
			for (int i = 0; i < settingList.size(); i++) 
				if (i == 0) 
				{
					RssSettingData settingData = (RssSettingData) settingList.get(i);
					if (settingData != null) 
					{
						this.prefsEditor = prefs.edit();
						this.prefsEditor.putInt(
								"RSS_DOWNLOAD_IMAGE_KEY",
								settingData.value);
						this.prefsEditor.commit();

					}

				} 
				else if (i == 1 ) 
				{
					RssSettingData settingData = (RssSettingData) settingList
							.get(i);
					if (settingData != null) 
					{
						this.prefsEditor = prefs.edit();
						this.prefsEditor.putInt("RSS_OFFLINE_KEY",
								settingData.value);
						this.prefsEditor.commit();
					}
				} 
		}
		else 
		{
			// 初始化 相关的设置。。。
			RssSettingDAO.getInstance().save(createSettingData(2, 1));
			// Defaults are written to both the table and preferences: item 1 gets 2
			// (RSS_DOWNLOAD_IMAGE_KEY) and item 2 gets 0 (RSS_OFFLINE_KEY).
			RssSettingDAO.getInstance().save(createSettingData(0, 2));
			this.prefsEditor = prefs.edit();
			prefsEditor.putInt(
					"RSS_DOWNLOAD_IMAGE_KEY", 2);
			prefsEditor.commit();
			this.prefsEditor = prefs.edit();
			prefsEditor.putInt("RSS_OFFLINE_KEY",
					0);
			prefsEditor.commit();
		}

		// The handler is created and published before the login request is sent, so the response
		// has a target. The launch task is posted unconditionally and runs after 2000 ms.
		handler = new LanchHandle(this, hashCode());
		RssContant.currentHandle = handler;
		handler.postDelayed(new LaunchHomeTask(this), 2000);
		RssReqLoginData.getInstance().setContext(context);
		RssReqLoginData.getInstance().setHandler(handler);
		// reqLogin runs here, after the channel config and preferences are loaded, and it drains
		// the statistic counters.
		RssReqLoginData.getInstance().setLoginRequest(reqLogin());
		RssLoginCMD loginCMD = new RssLoginCMD(RssReqLoginData.getInstance());
		loginCMD.sendLoginRequest();
		saveScreenWidth();
		
		this.startService(new Intent(this, RssMobileStateListenerService.class));
		
	}

	/**
	 * The back key is consumed so the splash cannot be left early; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽后退键
		if (KeyEvent.KEYCODE_BACK == keyCode)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
