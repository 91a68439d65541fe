/*
 * Runs the home screen of a feed reader: it shows the subscribed sources through one shared
 * adapter in a grid or a list, and it fetches new summaries for them. Menu actions, button
 * listeners and activity results start work. They build requests from the SIM serial, the stored
 * prefs and the summary tables, place them in the RssReqLoginData singleton, and send them through
 * the command classes. Replies and offline sync progress come back as message codes to
 * handleMessage, which switches the loading and sync panels, the update dialogs and the view
 * style. The adapter, normalMode, the two panels and the sync counters are shared by all of these
 * paths. onCreate must find the panels before setLoadingState or refreshSources uses them.
 */
package com.galrotec.activity;

import MRSS.RSS_SummaryReqInfo;
import MRSS.ReqGetNS;
import MRSS.ReqLogin;
import MRSS.UserInfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrotec.RssContant;
import com.galrotec.command.RssGetSummaryCMD;
import com.galrotec.command.RssGetSummaryUpdateCMD;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssLoginCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.datamodel.RssReqLoginData;
import com.galrotec.util.RssUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen listing the sources with check_flag 1 in a grid or a list, chosen by
 * RSS_VIEW_STYLE_KEY, in normal or edit mode. Network results and offline sync progress arrive as
 * handler messages in handleMessage.
 */
public class RssHomeActivity extends RssBaseActivity
{
  /**
   * Replaced by a new MainAdapter each time showListView or showGridView runs, and set on both
   * views; its sources list decides the edit icon, the menu group and whether a refresh sends
   * anything.
   */
  MainAdapter adapter = null;
  Context applicationContext;
  private GridView gridView = null;
  View footerView = null;
  ListView listView = null;
  ViewGroup loadingPanel = null;
  /**
   * True in normal mode and false in edit mode; menu item 17 and finishWithResult flip it only
   * after the adapter and the icons have been updated.
   */
  boolean normalMode = true;
  /**
   * One listener serves both the grid and the list, so switching styles needs no new listener.
   */
  private AdapterView.OnItemClickListener itemClickListener = new HomeItemClickListener(this);

  private boolean loginRequested = false;

  /**
   * Cleared whenever any child activity returns a result.
   */
  boolean channelLaunching = false;

  boolean firstRun = false;
  /**
   * Set by onCreate when no login has happened yet; the first 1001 message then builds the view
   * and refreshes, and clears it, so later 1001 messages only handle the update state.
   */
  private boolean needInitialLoad = false;
  /**
   * Non-null while the update download dialog is up; messages 6003, 6001 and 6002 and the network
   * failure codes act on it only in that case.
   */
  ProgressDialog progressDialog = null;
  SharedPreferences prefs = null;

  ViewGroup syncPanel = null;
  private TextView syncStatusText = null;

  ProgressBar syncProgressBar = null;

  /**
   * Highest pending offline task count seen in the current sync run, used as the progress bar
   * maximum.
   */
  private int maxSyncCount = 0;

  /**
   * Tasks done so far, computed as maxSyncCount minus the current pending count.
   */
  private int syncedCount = 0;

  /**
   * Blocks a second settings screen until its result (request 605) comes back.
   */
  private boolean settingsOpen = false;
  /**
   * Limits the network error toast to one per refresh or update check.
   */
  private boolean tipPending = true;
  /**
   * Set by the manual update check (menu 26), so the 1001 reply also shows the "already latest"
   * dialog 502.
   */
  private boolean updateCheckPending = false;
  /**
   * Counts 6003 messages; the download dialog's maximum is 100, so 6001 prompts the install only
   * once 100 steps have been counted.
   */
  int progressCount = 0;
  /** The first-run hint over the channel button; none is shown, so it stays null. */
  View hintView = null;

  /**
   * Returns a request for every source with check_flag 1, oldest submit time first, or null when
   * there are none. Each entry asks for at most 25 summaries after the largest stored id of that
   * source. If an exception occurs it is printed and the request filled so far is returned.
   */
  private ReqGetNS buildSourceRequest()
  {
    ReqGetNS req = new ReqGetNS();
    RSS_SummaryReqInfo reqinfo;
    try {
      // A null SIM serial is sent as an empty string, here and in the other two builders.
      String simSerial = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
      if (simSerial == null) {
        simSerial = "";
      }
      req.sIMEI = simSerial;
      req.sGUID = this.prefs.getString("RSS_GUID_KEY", "");
      req.sLC = RssContant.channelLC;
      req.sChannel = RssContant.channelSerial;
      req.sQUA = this.prefs.getString("RSS_QUA_KEY", "");
      req.iWidth = this.prefs.getInt("SCREEN_WIDTH", 0);

      // Binds the DAO singleton to the rss_source table before querying it.
      RssSourceDAO.getInstance().init(this.applicationContext, "rss_source");
      List sourceList = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

      ArrayList array = new ArrayList();
      if (sourceList.size() > 0) {
        for (int i = 0; i < sourceList.size(); i++) {
          reqinfo = new RSS_SummaryReqInfo();
          RssSourceData data = (RssSourceData)sourceList.get(i);
          reqinfo.sourceId = data.itemId;
          reqinfo.max = 25;

          RssSummaryDAO.getInstance().init(this.applicationContext, "resource_summary");
          // For example, a stored max id of 120 gives summaryBeginId 120; any result that is not
          // above 0 gives 0, so the server starts from the beginning.
          if (RssSummaryDAO.getInstance().maxIdOfSource(Integer.toString(data.itemId)) > 0)
            reqinfo.summaryBeginId = RssSummaryDAO.getInstance().maxIdOfSource(Integer.toString(data.itemId));
          else {
            reqinfo.summaryBeginId = 0;
          }
          array.add(reqinfo);
        }
        req.vecRSS_SRI = array;
      }
      else {
        // Null tells refreshSources that there is nothing to send.
        req = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return req;
  }

  /**
   * Same identity fields as buildSourceRequest, but for the source ids returned by the channel
   * screen. It never returns null, and an empty id list gives an empty vector.
   */
  private ReqGetNS buildSummaryRequest(ArrayList sourceIds)
  {
    ReqGetNS req = new ReqGetNS();
    try {
      String simSerial = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();

      if (simSerial == null) {
        simSerial = "";
      }
      req.sIMEI = simSerial;
      req.sGUID = this.prefs.getString("RSS_GUID_KEY", "");
      req.sLC = RssContant.channelLC;
      req.sChannel = RssContant.channelSerial;
      req.sQUA = this.prefs.getString("RSS_QUA_KEY", "");
      req.iWidth = this.prefs.getInt("SCREEN_WIDTH", 0);

      RssSummaryDAO.getInstance().init(this.applicationContext, "resource_summary");

      ArrayList infoList = new ArrayList();
      for (int i = 0; i < sourceIds.size(); i++) {
        RSS_SummaryReqInfo reqInfo = new RSS_SummaryReqInfo();
        reqInfo.sourceId = ((Integer)sourceIds.get(i)).intValue();
        reqInfo.max = 25;

        if (RssSummaryDAO.getInstance().maxIdOfSource(Integer.toString(((Integer)sourceIds.get(i)).intValue())) > 0)
          reqInfo.summaryBeginId = RssSummaryDAO.getInstance().maxIdOfSource(Integer.toString(((Integer)sourceIds.get(i)).intValue()));
        else {
          reqInfo.summaryBeginId = 0;
        }
        infoList.add(reqInfo);
      }
      req.vecRSS_SRI = infoList;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return req;
  }

  /**
   * Wraps the same identity fields in a UserInfo and adds the stored default version, 0 when none
   * is stored.
   */
  private ReqLogin buildLoginRequest()
  {
    ReqLogin req = new ReqLogin();
    UserInfo info = new UserInfo();
    String simSerial = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    if (simSerial == null) {
      simSerial = "";
    }
    info.imei = simSerial;
    info.guid = this.prefs.getString("RSS_GUID_KEY", "");
    info.locale = RssContant.channelLC;
    info.channel = RssContant.channelSerial;
    info.qua = this.prefs.getString("RSS_QUA_KEY", "");

    req.stUI = info;
    req.iDefaultVersion = this.prefs.getInt("RssDefaultVersion", 0);
    return req;
  }

  /**
   * Called before normalMode flips, so it draws the icons of the mode being entered: leaving
   * normal mode shows the edit-mode favorite and the active edit icon. Leaving edit mode shows the
   * normal icons, with the edit icon disabled when there are no sources.
   */
  final void updateModeIcons() {
    if (this.normalMode) {
      ((ImageView)findViewById(R.id.rss_home_middle_favorite)).setImageResource(R.drawable.home_fav_editmode);

      ((ImageView)findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.home_edit_active);
    } else {
      ((ImageView)findViewById(R.id.rss_home_middle_favorite)).setImageResource(R.drawable.home_fav_normal);

      if (this.adapter.sources.size() < 1) {
        ((ImageView)findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.home_edit_disabled);
      }
      else
        ((ImageView)findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.home_edit_normal);
    }
  }

  /**
   * Closes the download dialog first so that the install prompt does not appear on top of it.
   */
  private void showInstallPrompt()
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    new AlertDialog.Builder(this).setTitle("系统更新").setMessage("下载完成，立即安装？").setPositiveButton("确定", new ApkInstallListener(this)).setNegativeButton("取消", new DismissDialogListener(this)).create().show();
  }

  /**
   * The dialog runs from 0 to 100 and cannot be cancelled by Back; only its cancel button closes
   * it. Its progress comes from 6003 messages.
   */
  final void showProgressDialog()
  {
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setTitle(R.string.update_downloading);

    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    this.progressDialog.setMax(100);
    this.progressDialog.setProgress(0);
    this.progressDialog.setIndeterminate(false);
    this.progressDialog.setCancelable(false);
    this.progressDialog.setButton2(getText(R.string.update_cancel), new UpdateCancelListener(this));
    this.progressDialog.show();
  }

  /**
   * Sends both the update request and the summary request for all checked sources. Replies arrive
   * at this handler as 2001, 2003 or 2005, or as the failure codes. It resets the toast flag first
   * so that a failed refresh reports once.
   */
  private void refreshSources() {
    this.tipPending = true;
    prepareRefresh();

    // With no sources there is nothing to fetch, and the loading panel is not shown.
    if (this.adapter.sources.size() < 1) {
      return;
    }
    // When storage is low, queued offline work and image downloads are dropped and dialog 400 is
    // shown instead of fetching.
    if (RssUtil.isStorageLow()) {
      RssOfflineCMD.getInstance().clearPendingTasks();
      RssImageDownloadCMD.getInstance().cancelRequests();
      showDialog(400);
      if ((this.syncPanel != null) && (this.syncPanel.getVisibility() == View.VISIBLE)) {
        this.syncPanel.setVisibility(View.GONE);
      }
    }
    else {
      // Offline caching is turned on only when offline mode is set and the SD card is mounted.
      if ((isOfflineMode()) && (RssUtil.isSdCardMounted()))
        RssContant.offlineFlag = true;
      else {
        RssContant.offlineFlag = false;
      }

      setLoadingState(true);
      ReqGetNS request = buildSourceRequest();

      if (request != null) {
        RssReqLoginData.getInstance().setContext(this.applicationContext);
        RssReqLoginData.getInstance().setHandler(this.handle);

        // The request must be placed on the singleton before the commands are built, because both
        // commands read it from there.
        RssReqLoginData.getInstance().setSummaryRequest(request);
        new RssGetSummaryUpdateCMD(RssReqLoginData.getInstance()).sendSummaryUpdateRequest();
        new RssGetSummaryCMD(false, 0, RssReqLoginData.getInstance()).sendSummaryRequest();
      }
    }
  }

  /**
   * Runs only in offline mode. It starts the offline client and schedules a SummaryCacheTask for
   * the checked sources, newest submit time first, to run at once and then every 2000 ms on the
   * shared timer.
   */
  private void startBackgroundSync()
  {
    if (isOfflineMode()) {
      // Prefs are read again here from the application context before the stored screen width is
      // taken.
      this.prefs = this.applicationContext.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);

      int screenWidth = this.prefs.getInt("SCREEN_WIDTH", 0);

      RssOfflineCMD.startClient();
      RssSourceDAO.getInstance().init(getApplicationContext(), "rss_source");
      List sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time desc");

      SummaryCacheTask cacheTask = new SummaryCacheTask(this, sources, screenWidth);

      this.timer.schedule(cacheTask, 0L, 2000L);
    }
  }

  /**
   * Hides the panel and zeroes both counters and the bar, so the next sync run starts from 0 of 0.
   */
  private void resetSyncProgress() {
    this.syncPanel.setVisibility(View.GONE);
    this.syncedCount = 0;
    this.maxSyncCount = 0;
    this.syncProgressBar.setMax(this.maxSyncCount);
    this.syncProgressBar.setProgress(this.syncedCount);
  }

  /**
   * Loading and sync panels are never shown together. Loading hides sync, and finishing a load
   * shows sync only while offline tasks are pending.
   */
  private void setLoadingState(boolean loading) {
    // The loading and sync panels are never both visible; loading always hides the sync panel and
    // stops any animation on it.
    if (loading) {
      if ((this.syncPanel != null) && (this.syncPanel.getVisibility() == View.VISIBLE)) {
        this.syncPanel.setVisibility(View.GONE);
      }
      this.loadingPanel.setVisibility(View.VISIBLE);
      this.syncPanel.clearAnimation();
      this.syncPanel.setVisibility(View.GONE);
    } else {
      this.loadingPanel.setVisibility(View.GONE);
      // When loading ends, the sync panel comes back only if offline tasks are still queued.
      if (RssOfflineCMD.getInstance().getPendingCount() > 0)
        this.syncPanel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The panel is shown only when neither panel is visible, so a status update never covers the
   * loading panel; the text is set in every case.
   */
  private void showSyncStatus(String status)
  {
    if ((this.syncPanel.getVisibility() == View.GONE) && (this.loadingPanel.getVisibility() == View.GONE)) {
      this.syncPanel.setVisibility(View.VISIBLE);
    }
    this.syncStatusText.setText(status);
  }

  /**
   * Both views get the same new adapter and listener, and only the list is visible. The footer
   * count check keeps repeated style switches from adding the channel footer twice.
   */
  private void showListView() {
    this.listView = ((ListView)findViewById(R.id.home_list));
    if (this.listView.getFooterViewsCount() == 0) {
      this.listView.addFooterView(this.footerView, null, true);
    }
    this.adapter = new MainAdapter(this, this);
    this.listView.setOnItemClickListener(this.itemClickListener);
    this.listView.setAdapter(this.adapter);
    this.listView.setVisibility(View.VISIBLE);

    this.gridView = ((GridView)findViewById(R.id.home_grid));
    this.gridView.setOnItemClickListener(this.itemClickListener);
    this.gridView.setVisibility(View.GONE);
    this.gridView.setAdapter(this.adapter);
  }

  /**
   * Mirrors showListView with the grid visible; the footer still goes on the hidden list.
   */
  private void showGridView()
  {
    this.gridView = ((GridView)findViewById(R.id.home_grid));
    this.gridView.setVisibility(View.VISIBLE);
    this.adapter = new MainAdapter(this, this);
    this.gridView.setOnItemClickListener(this.itemClickListener);
    this.gridView.setAdapter(this.adapter);
    this.listView = ((ListView)findViewById(R.id.home_list));

    if (this.listView.getFooterViewsCount() == 0) {
      this.listView.addFooterView(this.footerView, null, true);
    }
    this.listView.setVisibility(View.GONE);
    this.listView.setAdapter(this.adapter);
  }

  /**
   * Item ids match those added in onCreateOptionsMenu. It returns false for every item.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case 12:
      refreshSources();
      break;
    case 26:
      // A network type of 0 gets the network error toast instead of a login request.
      if (getNetworkType() == 0)
        showToast(getString(R.string.network_error));
      else {
        // The login reply comes back as message 1001, where updateCheckPending decides which
        // update dialog appears.
        this.updateCheckPending = true;
        this.loginRequested = false;
        this.tipPending = true;
        prepareProcessDialog();
        // prepareProcessDialog has dismissed any earlier dialog, so only one checking dialog is
        // shown.
        this.processDialog = new RssProcessDialog(this, R.style.process_dialog);

        View view = LayoutInflater.from(this).inflate(R.layout.loading_msg, null);
        ((TextView)view.findViewById(R.id.message)).setText(R.string.update_checking);

        this.processDialog.setContentView(view);
        this.processDialog.show();

        RssReqLoginData.getInstance().setContext(this.applicationContext);
        RssReqLoginData.getInstance().setHandler(this.handle);
        RssReqLoginData.getInstance().setLoginRequest(buildLoginRequest());
        new RssLoginCMD(RssReqLoginData.getInstance()).sendLoginRequest();
      }
      break;
    case 13:
      // A stored value of true means list style. The stored flag and the posted code must agree:
      // 4002 shows the grid and 4001 shows the list.
      if (this.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false)) {
        this.prefs.edit().putBoolean("RSS_VIEW_STYLE_KEY", false).commit();
        this.handle.sendEmptyMessage(4002);
        // Only the switch to the list is counted.
        saveSourceListCount(0);
      } else {
        this.prefs.edit().putBoolean("RSS_VIEW_STYLE_KEY", true).commit();
        this.handle.sendEmptyMessage(4001);
        saveSourceListCount(1);
      }
      break;
    case 15:
      startActivity(new Intent(this, RssHelpActivity.class));
      break;
    case 16:
      new AlertDialog.Builder(this).setTitle("退出程序").setMessage("是否退出示例订阅").setPositiveButton("确定", new LogoutDialogListener(this)).setNegativeButton("取消", new DismissDialogListener(this)).create().show();

      break;
    case 11:
      // The flag is reset when request 605 returns.
      if (!this.settingsOpen) {
        this.settingsOpen = true;
        startActivityForResult(new Intent(this, RssSettingActivity.class), 605);
      }
      break;
    case 25:
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://fwd.rss.example:8080/forward.jsp?bid=349")));
      break;
    case 27:
      startActivity(new Intent(this, RssAboutActivity.class));
      break;
    case 17:
      // The adapter gets the new mode and the icons are drawn before normalMode flips, matching
      // updateModeIcons.
      this.adapter.reloadSourcesWithMode(!this.normalMode);
      updateModeIcons();

      this.normalMode = (!this.normalMode);
    }

    return false;
  }

  /**
   * Any returning child cancels image downloads and makes this screen the target of replies and
   * main-handler messages again. The sync panel is then shown or hidden from the offline queue
   * state.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    RssImageDownloadCMD.getInstance().cancelRequests();
    this.channelLaunching = false;
    RssContant.activityHash = this.handleId;

    // For the channel screen (601), the adapter is reloaded in normal mode. normalMode is briefly
    // set to false so that updateModeIcons draws the normal-mode icons, then set back to true.
    if (requestCode == 601) {
      ArrayList sourceIds = null;
      this.footerView.setClickable(true);
      this.adapter.reloadSourcesWithMode(true);
      this.normalMode = false;
      updateModeIcons();
      this.normalMode = true;

      sourceIds = intent.getIntegerArrayListExtra("SOURCEIDS");

      // Summaries are fetched only for a non-empty list of returned source ids, using the same two
      // commands as refreshSources.
      if ((sourceIds != null) && (sourceIds.size() > 0)) {
        if ((isOfflineMode()) && (RssUtil.isSdCardMounted()))
          RssContant.offlineFlag = true;
        else {
          RssContant.offlineFlag = false;
        }
        setLoadingState(true);
        RssReqLoginData.getInstance().setContext(this.applicationContext);
        RssReqLoginData.getInstance().setHandler(this.handle);
        RssReqLoginData.getInstance().setSummaryRequest(buildSummaryRequest(sourceIds));
        new RssGetSummaryUpdateCMD(RssReqLoginData.getInstance()).sendSummaryUpdateRequest();
        new RssGetSummaryCMD(false, 0, RssReqLoginData.getInstance()).sendSummaryRequest();
      }

    }
    else if (requestCode == 603) {
      ((ImageView)findViewById(R.id.rss_home_middle_favorite)).setImageResource(R.drawable.home_fav_normal);

      ((ViewGroup)findViewById(R.id.home_header)).setBackgroundDrawable(null);
    }
    else if (requestCode == 605) {
      this.settingsOpen = false;
      // After settings, offline mode with low storage stops all sync work, offline mode with
      // enough storage starts the background sync, and normal mode clears the queue and the
      // progress.
      if (isOfflineMode()) {
        if (RssUtil.isStorageLow()) {
          resetSyncProgress();
          RssOfflineCMD.getInstance().clearPendingTasks();
          RssImageDownloadCMD.getInstance().cancelRequests();
          showDialog(400);
        }
        else {
          startBackgroundSync();
        }
      }
      else {
        resetSyncProgress();
        RssOfflineCMD.getInstance().clearPendingTasks();
      }
    }
    else if (requestCode == 602) {
      // Request 602 only reloads the adapter's sources.
      this.adapter.reloadSources();
    }

    RssContant.mainHandle = this.handle;

    // Shown only while tasks are pending, the client is not paused and no load is in progress.
    if ((RssOfflineCMD.getInstance().getPendingCount() > 0) && (!RssOfflineCMD.getInstance().isClientPaused()) && (this.loadingPanel.getVisibility() == View.GONE)) {
      this.syncPanel.setVisibility(View.VISIBLE);
      showSyncStatus("正在同步下载" + (RssContant.currentTarget == null ? "" : RssContant.currentTarget) + "文章");
    } else {
      this.syncPanel.setVisibility(View.GONE);
    }
  }

  /**
   * In edit mode it returns to normal mode and returns false; in normal mode it shows the exit
   * confirmation and returns true.
   */
  @Override
  public boolean finishWithResult() {
    boolean handled;
    if (!this.normalMode) {
      this.adapter.setNormalMode(!this.normalMode);

      updateModeIcons();

      this.normalMode = (!this.normalMode);
      handled = false;
    } else {
      new AlertDialog.Builder(this).setTitle("退出程序").setMessage("是否退出示例订阅").setPositiveButton("确定", new LogoutDialogListener(this)).setNegativeButton("取消", new DismissDialogListener(this)).create().show();

      handled = true;
    }

    return handled;
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
    // Group 1 is the normal menu and group 2 holds only "edit done", shown only in edit mode with
    // at least one source.
    if ((this.normalMode) || (this.adapter.sources.size() < 1)) {
      menu.setGroupVisible(1, true);
      menu.setGroupVisible(2, false);

      // Item 1 is the view-style entry because it is the second item added; its title offers the
      // style that is not active.
      if (this.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false)) {
        menu.getItem(1).setTitle(R.string.menu_grid_view);

        menu.getItem(1).setIcon(R.drawable.menu_grid_view);
      }
      else {
        menu.getItem(1).setTitle(R.string.menu_list_view);

        menu.getItem(1).setIcon(R.drawable.menu_list_view);
      }
    }
    else {
      menu.setGroupVisible(1, false);
      menu.setGroupVisible(2, true);
    }

    return true;
  }

  /**
   * Only item 17 is in group 2. The order of the adds matters because onPrepareOptionsMenu finds
   * the view-style item by position 1.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    boolean listStyle = this.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false);

    menu.add(1, 12, 0, R.string.menu_refresh).setIcon(R.drawable.menu_refresh);

    if (listStyle) {
      menu.add(1, 13, 0, R.string.menu_grid_view).setIcon(R.drawable.menu_grid_view);
    }
    else {
      menu.add(1, 13, 0, R.string.menu_list_view).setIcon(R.drawable.menu_list_view);
    }

    menu.add(1, 11, 0, R.string.menu_settings).setIcon(R.drawable.menu_settings);

    menu.add(1, 15, 0, R.string.menu_help).setIcon(R.drawable.menu_help);

    menu.add(1, 16, 0, R.string.menu_exit).setIcon(R.drawable.menu_exit);

    menu.add(1, 25, 0, R.string.menu_feedback);
    menu.add(1, 26, 0, R.string.menu_check_update);
    menu.add(1, 27, 0, R.string.menu_about);

    menu.add(2, 17, 0, R.string.menu_edit_done).setIcon(R.drawable.menu_edit_done);

    return true;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Summary replies: close any process dialog, end loading and reload the sources from the
    // database.
    if ((msg.what == 2001) || (msg.what == 2003) || (msg.what == 2005)) {
      if (this.processDialog != null) {
        this.processDialog.dismiss();
      }
      setLoadingState(false);
      this.adapter.reloadSources();
    }
    else if ((msg.what == -5550000) || (msg.what == -5550002)) {
      setLoadingState(false);

      if (this.processDialog != null) {
        this.processDialog.dismiss();
      }
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
        showDialog(506);
      }
      if (this.tipPending) {
        showToast(getString(R.string.network_error));
        this.tipPending = false;
      }
      // The counters are zeroed when nothing is queued or offline sync cannot run; the bar itself
      // is left as it was.
      if ((RssOfflineCMD.getInstance().getPendingCount() == 0) || (!isOfflineMode()) || (!RssUtil.isSdCardMounted())) {
        this.syncPanel.setVisibility(View.GONE);
        this.syncedCount = 0;
        this.maxSyncCount = 0;
      }
    } else if (msg.what == 4002) {
      showGridView();
    } else if (msg.what == 4001) {
      showListView();
    } else if (msg.what == 6003) {
      // Progress queued before Cancel arrives after the dialog is gone, and is dropped.
      if (this.progressDialog != null) {
        // Each 6003 message advances the bar by one step.
        this.progressCount += 1;
        this.progressDialog.setProgress(this.progressCount);
      }
    } else if (msg.what == 6002) {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
        showDialog(506);
      }
    } else if (msg.what == 1001)
    {
      // On the first login reply after onCreate, the view is built from the stored style and the
      // first refresh is sent.
      if (this.needInitialLoad) {
        if (this.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false))
          showListView();
        else {
          showGridView();
        }

        refreshSources();
        this.needInitialLoad = false;
      }

      // If a manual check is pending but the checking dialog has already closed, no update dialog
      // is shown.
      if ((this.processDialog != null) && (!this.processDialog.isShowing()) && (this.updateCheckPending))
      {
        this.updateCheckPending = false;
      } else {
        if ((this.processDialog != null) && (this.processDialog.isShowing())) {
          this.processDialog.dismiss();
        }
        // RSS_CLIENT_UPDATE 1 shows the forced upgrade 504 and 0 shows the optional update 503. -1
        // (also the value when the key is missing) shows 502 only for a manual check, so an
        // automatic login with no update stays silent.
        int updateState = this.prefs.getInt("RSS_CLIENT_UPDATE", -1);
        if (updateState == 1) {
          showDialog(504);
        } else if (updateState == 0) {
          showDialog(503);
        } else if ((updateState == -1) && (this.updateCheckPending)) {
          showDialog(502);
        }
      }
      // The flag is cleared on every login reply, whichever branch ran.
      this.updateCheckPending = false;
    }
    else if (msg.what == 6001) {
      // The install prompt waits until 100 progress steps have been counted; earlier 6001 messages
      // do nothing.
      if (this.progressCount >= 100) {
        this.progressDialog.dismiss();
        showInstallPrompt();
      }
    }
    else if ((msg.what == 5000) || (msg.what == 5001) || (msg.what == 5006)) {
      // offline sync progress
      int pendingCount = RssOfflineCMD.getInstance().getPendingCount();
      // For example, 10 pending tasks give a bar at 0 of 10. When 4 remain it shows 6 of 10. If
      // the queue grows to 12, the maximum becomes 12 and progress 0.
      if (this.maxSyncCount < pendingCount) {
        this.maxSyncCount = pendingCount;
      }
      this.syncProgressBar.setMax(this.maxSyncCount);
      this.syncedCount = (this.maxSyncCount - pendingCount);
      this.syncProgressBar.setProgress(this.syncedCount);

      // The panel is shown only while the client runs, tasks are pending and the loading panel
      // exists and is hidden. At zero pending the progress is fully reset.
      if ((RssOfflineCMD.getInstance().isClientPaused()) || (pendingCount <= 0) || (this.loadingPanel == null) || (this.loadingPanel.getVisibility() != View.GONE))
      {
        if (pendingCount == 0)
          resetSyncProgress();
      }
      else {
        this.syncPanel.setVisibility(View.VISIBLE);
        showSyncStatus("正在同步下载" + (RssContant.currentTarget == null ? "" : RssContant.currentTarget) + "文章");
      }
    }
    else if (msg.what == 8000)
    {
      boolean offline = isOfflineMode();
      // The offline client is paused whenever offline mode is off.
      RssOfflineCMD.getInstance().setClientPaused(!offline);

      int pendingCount = RssOfflineCMD.getInstance().getPendingCount();

      // Without offline mode the panel hides; the counters are kept while tasks remain, so
      // progress continues if offline mode comes back.
      if (!offline) {
        this.syncPanel.setVisibility(View.GONE);
        if (pendingCount == 0) {
          this.syncedCount = 0;
          this.maxSyncCount = 0;
        }
      } else if (pendingCount > 0) {
        // Unlike the 5000 branch, the bar maximum is set only when the pending count raises it.
        if (this.maxSyncCount < pendingCount) {
          this.maxSyncCount = pendingCount;
          this.syncProgressBar.setMax(this.maxSyncCount);
        }
        this.syncedCount = (this.maxSyncCount - pendingCount);
        this.syncProgressBar.setProgress(this.syncedCount);

        this.syncPanel.setVisibility(View.VISIBLE);
        showSyncStatus("正在同步下载" + (RssContant.currentTarget == null ? "" : RssContant.currentTarget) + "文章");
      }
      else
      {
        // With nothing queued, a mounted SD card either triggers the low-storage stop or starts a
        // new background sync.
        this.syncPanel.setVisibility(View.GONE);

        if (RssUtil.isSdCardMounted()) {
          if (RssUtil.isStorageLow()) {
            RssOfflineCMD.getInstance().clearPendingTasks();
            RssImageDownloadCMD.getInstance().cancelRequests();
            showDialog(400);
          }
          else {
            startBackgroundSync();
          }
        }
      }
    }
    else if ((msg.what == 9001) && 
      (this.syncPanel.getVisibility() == View.VISIBLE)) {
      // Message 9001 hides the sync panel when it is visible.
      this.syncPanel.setVisibility(View.GONE);
    }

    // Every message, handled here or not, is passed on to the base class.
    return super.handleMessage(msg);
  }

  public void onCreate(Bundle savedInstanceState) {
    this.viewType = 1;
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.home);

    // Registers this handler as both the secondary and the main handler, so replies sent through
    // either reach handleMessage.
    RssContant.secondaryHandle = this.handle;
    RssContant.mainHandle = this.handle;
    this.applicationContext = getApplicationContext();

    // The footer must exist before showListView or showGridView, which add it to the list.
    this.footerView = LayoutInflater.from(this).inflate(R.layout.home_footer, null);
    this.footerView.setOnClickListener(new ChannelClickListener(this));
    this.footerView.setOnKeyListener(new ChannelKeyListener(this));
    this.prefs = this.applicationContext.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);

    boolean listStyle = this.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false);

    if (listStyle)
      showListView();
    else {
      showGridView();
    }
    if (this.adapter.sources.size() < 1) {
      ((ImageView)findViewById(R.id.rss_home_middle_edit)).setImageResource(R.drawable.home_edit_disabled);
    }

    // When already logged in, the 1001 message is posted now but builds nothing, because
    // needInitialLoad is false; the refresh happens below instead.
    if (RssContant.loggedIn) {
      this.handle.sendEmptyMessage(1001);
      this.needInitialLoad = false;
    } else {
      this.needInitialLoad = true;
    }
    ViewGroup buttonGroup = (ViewGroup)findViewById(R.id.home_edit_button);
    buttonGroup.setOnClickListener(new HomeToggleClickListener(this));
    buttonGroup.setOnTouchListener(new HomeToggleTouchListener(this));

    buttonGroup = (ViewGroup)findViewById(R.id.home_favorite_button);
    buttonGroup.setOnClickListener(new FavoriteClickListener(this));
    buttonGroup.setOnTouchListener(new HomeButtonTouchListener(this));

    // The panels are looked up before setLoadingState and refreshSources, which both use them.
    this.loadingPanel = ((ViewGroup)findViewById(R.id.home_loading));

    this.syncPanel = ((ViewGroup)findViewById(R.id.home_sync_panel));
    this.syncStatusText = ((TextView)findViewById(R.id.home_sync_text));
    this.syncProgressBar = ((ProgressBar)findViewById(R.id.home_sync_progress));

    this.syncProgressBar.setProgressDrawable(RssUtil.applyShape(getResources().getDrawable(R.drawable.home_sync_progress), false, null));

    // Before the first login only the loading panel shows; the 1001 message later builds the view
    // and refreshes.
    if (this.needInitialLoad) {
      setLoadingState(true);
    }
    else {
      setLoadingState(false);
      refreshSources();
    }
  }

  /**
   * Builds the update dialogs: 503 optional update, 502 already latest, 506 failure that leads to
   * logout, and 504 forced upgrade that cannot be cancelled and offers only upgrade or exit. Other
   * ids go to the base class.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    String updateAlarm = null;

    switch (id) {
    case 503:
      // The version text comes from prefs and is empty when the key is missing.
      String newVersion = this.prefs.getString("RSS_UPDATE_ALARM", "");

      dialog = new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage("检测到有新版本" + newVersion + "，是否立即更新？").setPositiveButton("立即更新", new UpdateRetryListener(this)).setNegativeButton("取消", new DismissDialogListener(this)).create();

      break;
    case 502:
      dialog = new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage(R.string.update_latest).setPositiveButton("确定", new DismissDialogListener(this)).create();

      break;
    case 506:
      dialog = new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage("程序更新失败，无法继续").setPositiveButton("确定", new LogoutDialogListener(this)).create();

      break;
    case 504:
      updateAlarm = this.prefs.getString("RSS_UPDATE_ALARM", "");

      dialog = new AlertDialog.Builder(this).setTitle(R.string.update_title).setMessage("检测到有新版本" + updateAlarm + "，需要您升级后才能继续使用").setCancelable(false).setPositiveButton("立即升级", new UpdateRetryListener(this)).setNegativeButton("退出", new LogoutDialogListener(this)).create();

      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  void hidePopup(boolean animate) {
    this.hintView.setVisibility(View.GONE);
  }

  /** Exit housekeeping before the launch screen's logout path. */
  void logout() {
    // Cancelling the Timer discards its scheduled tasks, including any SummaryCacheTask.
    this.timer.cancel();
    count("ST_C_EX_OK");
  }

  private void prepareProcessDialog() {
    // Dismisses and drops the current process dialog before a new one is created.
    if (this.processDialog != null) {
      this.processDialog.dismiss();
      this.processDialog = null;
    }
  }

  /** Makes this screen the target of the replies to the refresh. */
  private void prepareRefresh() {
    RssContant.activityHash = this.handleId;
  }

  /** Counts the switches to the list view (1); the grid is 0. */
  private void saveSourceListCount(int listStyle) {
    if (listStyle == 1) {
      count("ST_C_TO_SRC_LIST");
    }
  }
}
