/*
 * Shows the summaries of one feed source, named by the SourceID extra, as a paged list of 25 rows
 * backed by the local summary table and refreshed from the server. Requests go out through the
 * shared RssReqLoginData singleton and command objects with this activity's handler attached.
 * Results come back as message codes to handleMessage, which resizes the adapter, toggles the
 * footer and empty view, and starts thumbnail downloads. A preference keyed by the source id holds
 * a value split on "_" that decides whether the load-more footer stays. Thumbnail files are looked
 * up as the storage path plus the picture URL's hashCode.
 */
package com.galrotec.activity;

import MRSS.RSS_SummaryReqInfo;
import MRSS.ReqGetNS;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotec.RssContant;
import com.galrotec.command.RssGetSummaryCMD;
import com.galrotec.command.RssGetSummaryUpdateCMD;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.database.RssSettingDAO;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.database.RssSummaryData;
import com.galrotec.datamodel.RssReqLoginData;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RssSummaryActivity extends RssBaseActivity implements android.widget.AbsListView.OnScrollListener {
	Context context;
	SummaryAdapter adapter = null;
	private ListView listView = null;
	private View footerView = null;
	ViewGroup progressContainer = null;// 動畫容器

	Bundle intentExtras = null;

	/**
	 * Set by refresh and read by buildSummaryRequest and handleMessage to choose between
	 * first-page handling and older-page handling.
	 */
	boolean isRefreshing = false;
	boolean isLoadingMore = false;
	/**
	 * One page of rows; buildSummaryRequest asks the server for the same 25 rows, and the footer
	 * is kept only once a full page is loaded.
	 */
	private final int pageSize = 25;

	private SharedPreferences prefs = null;

	/**
	 * Last values reported by onScroll, kept so the idle-state prefetch and downloadThumbnails
	 * know which rows are on screen.
	 */
	private int firstVisibleItem = 0;
	private int visibleItemCount = 0;
	boolean reloadAll = false;
	boolean returnedFromDetail = false;
	/**
	 * Position and row captured by loadMore before the list grows.
	 */
	private int savedPosition = 0;
	private Data savedItem = null;
	private boolean isFirstLaunch = true;
	/**
	 * Highest item id the source table records for this source, set in checkLocalData;
	 * handleMessage compares the first shown row's id to it to decide whether to reload.
	 */
	private int localCount = 0;
	String sourceId = "";
	private String title = "";
	private AdapterView.OnItemSelectedListener itemSelectListener = new SummaryScrollPrefetchListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SummaryItemClickListener(this);

	/**
	 * Runs when the detail screen returns: the list is rebuilt at its current size, queued image
	 * requests are cancelled, and the row reported as CUR_POS is scrolled to and has its
	 * thumbnails fetched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		returnedFromDetail = true;

		// Reload all using the current item count
		adapter.appendItems(adapter.getCount());

		RssImageDownloadCMD.getInstance().cancelRequests();

		int index = data.getIntExtra("CUR_POS", -1);
		if (index != -1) {
			listView.setSelection(index);
			prefetchThumbnails(index);
		}

		// Points the shared main handler back at this activity so messages routed through
		// RssContant reach handleMessage again.
		RssContant.mainHandle = handle;

	}

	/** Prefetch thumbnails of the selected item and the next four. */
	void prefetchThumbnails(int index) {
		// The end index is clamped to the last row: index 10 with 12 rows gives min(14, 11) = 11,
		// so rows 10 and 11; with 100 rows it gives 14, so five rows.
		int count = (index + 4) < adapter.getCount() - 1 ? (index + 4) : adapter.getCount() - 1;
		for (int i = index; i <= count; i++) {
			RssSummaryData sdata = (RssSummaryData) adapter.items.get(i);
			// A download is queued only when the row has a picture URL, no file exists under its
			// hashCode name, and updateDownloadImageFlag allows it; the singleton command is
			// configured through setters, so every setter must run before sendImageRequest.
			if (sdata.picUrl != null && !new File(RssUtil.getStoragePath() + sdata.picUrl.hashCode()).exists() && updateDownloadImageFlag()) {
				RssImageDownloadCMD.getInstance().setContext(context);
				RssImageDownloadCMD.getInstance().setHandle(handle);
				RssImageDownloadCMD.getInstance().setData(sdata);
				RssImageDownloadCMD.getInstance().setCacheOnly(true);
				RssImageDownloadCMD.getInstance().setNotifyLevel(1);
				RssImageDownloadCMD.getInstance().sendImageRequest();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inherited extras are prepared before super.onCreate runs.
		extras = new Bundle();
		extras.putBoolean("IsNotPushStachFlag", true);

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rss_summary_main);

		context = getApplicationContext();
		prefs = context.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);

		intentExtras = getIntent().getExtras();
		sourceId = intentExtras.getString("SourceID");
		title = intentExtras.getString("RssTitle");
		TextView titleView = (TextView) findViewById(R.id.summarytitle);
		titleView.setText(title);

		footerView = LayoutInflater.from(this).inflate(R.layout.listbuttonmenu, null);
		footerView.setOnClickListener(new SummaryMenuToggleListener(this));

		listView = (ListView) this.findViewById(R.id.pulldown_list);
		adapter = new SummaryAdapter(this, this);

		// The footer is added before setAdapter, as older ListView versions reject footers added
		// afterwards; it is removed right away when the adapter holds less than one page.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemSelectedListener(itemSelectListener);
		listView.setOnScrollListener(this);

		if (adapter.getCount() >= pageSize) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			listView.removeFooterView(footerView);
		}

		progressContainer = (ViewGroup) findViewById(R.id.progress_container);
		progressContainer.setVisibility(View.GONE);

		if (adapter.getCount() < 1) {
			((ViewGroup) findViewById(R.id.list_default)).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			((ViewGroup) findViewById(R.id.list_default)).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// Runs last because it reads the adapter's rows and may start a refresh that shows the
		// progress container.
		checkLocalData();
	}

	/**
	 * Extends the list by one page of older rows. If the local table has no full page before the
	 * oldest shown id, the server is asked for it; otherwise the next 25 rows are read locally.
	 * When the preference for this source has no part after "_", it is seeded with "0_" plus that
	 * oldest id.
	 */
	final void loadMore() {
		isLoadingMore = true;
		savedPosition = listView.getFirstVisiblePosition();
		savedItem = (Data) adapter.items.get(savedPosition);

		RssSummaryDAO.getInstance().init(this.context, "resource_summary");

		if (adapter.items.size() > 0) {
			Data lastData = (Data) adapter.items.get(adapter.getCount() - 1);
			if (!RssSummaryDAO.getInstance().hasFullPageBefore(lastData.itemId, intentExtras.getString("SourceID"))) {
				String url = prefs.getString(intentExtras.getString("SourceID"), "");
				String[] datas = url.split("_");

				if (datas.length <= 1 || datas[1] == null) {
					prefs.edit().putString(intentExtras.getString("SourceID"), "0_" + lastData.itemId).commit();
				}
				// Registers this activity's handler id as the target before the request leaves.
				RssContant.activityHash = handleId;
				sendRequest();
			} else {
				showLoading(false);
				adapter.appendItems(adapter.getCount() + pageSize);
			}
		}
	}

	/**
	 * Marks the next request as a refresh, so it asks for rows newer than the stored maximum and
	 * also sends the update request.
	 */
	private void refresh() {
		this.isRefreshing = true;

		// Request for refreshing
		this.sendRequest();
		showLoading(false);
	}

	/**
	 * The request is built and stored in the singleton before the commands are created, since each
	 * command is constructed from that same singleton; buildSummaryRequest reads isRefreshing, so
	 * callers must set it first.
	 */
	private void sendRequest() {
		RssReqLoginData.getInstance().setContext(this.context);
		RssReqLoginData.getInstance().setSummaryRequest(this.buildSummaryRequest());
		RssSettingDAO.getInstance().init(this.context, "rss_setting");
		RssReqLoginData.getInstance().setHandler(this.handle);

		RssGetSummaryCMD reqSummaryCmd = new RssGetSummaryCMD(RssReqLoginData.getInstance());
		reqSummaryCmd.sendSummaryRequest();
		if (this.isRefreshing) {
			RssGetSummaryUpdateCMD reqSummaryUpdateCmd = new RssGetSummaryUpdateCMD(RssReqLoginData.getInstance());
			reqSummaryUpdateCmd.sendSummaryUpdateRequest();
		}
	}

	/**
	 * Builds the request for this source. A refresh starts from the highest stored id with max 25;
	 * loading more starts from the oldest shown row's id with max -25. Any exception, such as a
	 * SourceID that is not a number, is printed, and the partly filled request is still returned.
	 */
	private ReqGetNS buildSummaryRequest() {
		ReqGetNS rssReq = new ReqGetNS();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getSimSerialNumber();
			rssReq.sIMEI = imei == null ? "" : imei;
			rssReq.sGUID = prefs.getString("RSS_GUID_KEY", "");
			rssReq.sLC = RssContant.channelLC;
			rssReq.sChannel = RssContant.channelSerial;
			rssReq.sQUA = prefs.getString("RSS_QUA_KEY", "");
			rssReq.iWidth = prefs.getInt("SCREEN_WIDTH", 0);

			RssSummaryDAO.getInstance().init(this.context, "resource_summary");

			ArrayList<RSS_SummaryReqInfo> rssList = new ArrayList<RSS_SummaryReqInfo>();
			RSS_SummaryReqInfo rssReqInfo = new RSS_SummaryReqInfo();
			rssReqInfo.sourceId = Integer.parseInt(this.intentExtras.getString("SourceID"));
			if (this.isRefreshing) {
				rssReqInfo.summaryBeginId = RssSummaryDAO.getInstance().maxIdOfSource(this.intentExtras.getString("SourceID"));
				rssReqInfo.max = 25;
			} else {
				rssReqInfo.summaryBeginId = ((Data) adapter.items.get(adapter.getCount() - 1)).itemId;
				rssReqInfo.max = -25;
			}
			rssList.add(rssReqInfo);
			rssReq.vecRSS_SRI = rssList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rssReq;
	}

	/**
	 * Returns this source's id to the caller as a one-element SOURCEIDS list with RESULT_OK,
	 * clears the handler reference and finishes; returning true lets onKeyDown consume the back
	 * key.
	 */
	public boolean finishWithSource() {
		Intent intent = new Intent();
		ArrayList<Integer> sourceIds = new ArrayList<Integer>();
		sourceIds.add(Integer.valueOf(intentExtras.getString("SourceID")));
		intent.putIntegerArrayListExtra("SOURCEIDS", sourceIds);
		setResult(Activity.RESULT_OK, intent);
		this.handle = null;
		finish();
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		// Dialog 201 is the custom progress dialog, also stored in the inherited processDialog
		// field.
		case 201:
			processDialog = new RssProcessDialog(RssSummaryActivity.this, R.style.Theme_dialog);
			processDialog.setContentView(R.layout.custom_progress_dialog);
			d = processDialog;
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// 在這邊預取可見幾筆圖片網址就好
			if (adapter != null && adapter.getCount() > 1) {
				// The range ends at the smaller of the last visible row and the adapter size,
				// since the visible count can include the footer: first 20, visible 8 and 25 rows
				// gives rows 20 to 24.
				int count = (this.firstVisibleItem + this.visibleItemCount) > adapter.getCount() ? adapter.getCount() : (this.firstVisibleItem + this.visibleItemCount);
				for (int i = this.firstVisibleItem; i < count; i++) {
					RssSummaryData data = (RssSummaryData) adapter.items.get(i);
					if (data.picUrl != null && !new File(RssUtil.getStoragePath() + data.picUrl.hashCode()).exists() && updateDownloadImageFlag()) {
						RssImageDownloadCMD.getInstance().setContext(context);
						RssImageDownloadCMD.getInstance().setHandle(handle);
						RssImageDownloadCMD.getInstance().setData(data);
						RssImageDownloadCMD.getInstance().setCacheOnly(true);
						RssImageDownloadCMD.getInstance().setNotifyLevel(1);
						RssImageDownloadCMD.getInstance().sendImageRequest();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 3001) {
			progressContainer.setVisibility(View.GONE);

			// A refresh resets the list to its first page; loading more grows it by one page from
			// the current size.
			if (this.isRefreshing) {
				RssSummaryDAO.getInstance().init(this.context, "resource_summary");

				adapter.appendItems(this.pageSize);
			} else {
				adapter.appendItems(adapter.getCount() + pageSize);
			}

			// An earlier message may have removed the footer, so it is added back when missing.
			if (listView.getFooterViewsCount() < 1) {
				listView.addFooterView(footerView, null, false);
			}

			if (adapter.getCount() < 1) {
				((ViewGroup) findViewById(R.id.list_default)).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				((ViewGroup) findViewById(R.id.list_default)).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			showLoading(false);
			footerView.setVisibility(View.VISIBLE);
			downloadThumbnails();
		} else if (msg.what == 3006) {
			progressContainer.setVisibility(View.GONE);

			// reset view container
			listView.setVisibility(View.VISIBLE);
			((ViewGroup) findViewById(R.id.list_default)).setVisibility(View.GONE);

			// After a refresh the footer stays only when the stored value for this source has a
			// second part, such as "0_1234"; otherwise it is removed. Loading more grows the list
			// by the count carried in arg1 and drops the footer.
			if (this.isRefreshing) {
				adapter.appendItems(this.pageSize);

				String url = prefs.getString(intentExtras.getString("SourceID"), "");
				String[] datas = url.split("_");
				if (datas.length > 1 && datas[1] != null) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					listView.removeFooterView(footerView);
				}
			} else {
				adapter.appendItems(adapter.getCount() + msg.arg1);
				listView.removeFooterView(footerView);
			}
		} else if (msg.what == 3003) {
			progressContainer.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else if (msg.what == 3005) {
			progressContainer.setVisibility(View.GONE);

			// If the local maximum id is above the first shown row's id, or local rows exist while
			// none are shown, the first page is reloaded.
			if (adapter.items != null && adapter.items.size() > 0) {
				Data firstData = (Data) adapter.items.get(0);
				if (firstData.itemId < localCount) {
					adapter.reloadItems(this.pageSize);
				}
			} else if (localCount > 0) {
				adapter.reloadItems(this.pageSize);
			}

			// After loading more with more than one row, the footer is removed; after a refresh it
			// is removed when under one page and shown otherwise.
			if (this.isRefreshing == false && adapter.getCount() > 1) {
				listView.removeFooterView(footerView);
			} else if (this.isRefreshing == true && adapter.getCount() < this.pageSize) {
				listView.removeFooterView(footerView);
			} else if (this.isRefreshing == true && adapter.getCount() >= this.pageSize) {
				footerView.setVisibility(View.VISIBLE);
			}
		} else if (msg.what == -5550000) {
			progressContainer.setVisibility(View.GONE);

			// Rows already loaded stay visible; with none, the footer is dropped.
			if (adapter.getCount() > 0) {
				listView.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);
				showLoading(false);
			} else {
				listView.removeFooterView(footerView);
			}

			// The offline-data toast appears only while isFirstLaunch is set, which the refresh
			// menu item sets again.
			if (isFirstLaunch) {
				isFirstLaunch = false;

				showToast(getString(R.string.not_connect_internet_show_offline_data));
			}
		}

		return super.handleMessage(msg);
	}

	/**
	 * Swaps the footer's idle row and loading row; either view may not be found, so each is
	 * null-checked.
	 */
	void showLoading(boolean loading) {
		LinearLayout footBottom = (LinearLayout) findViewById(R.id.footBottom);
		LinearLayout footBottomLoading = (LinearLayout) findViewById(R.id.footBottomLoading);
		if (loading) {
			if (footBottom != null)
				footBottom.setVisibility(View.GONE);
			if (footBottomLoading != null)
				footBottomLoading.setVisibility(View.VISIBLE);
		} else {
			if (footBottom != null)
				footBottom.setVisibility(View.VISIBLE);
			if (footBottomLoading != null)
				footBottomLoading.setVisibility(View.GONE);
		}
	}

	/* cache pages and thumbnail images for offline reading */
	void cacheItems(List newList) {
		if (isOfflineMode() && RssUtil.isSdCardMounted()) {
			prefs = context.getSharedPreferences("QQRSS_setting", Context.MODE_PRIVATE);
			int width = prefs.getInt("SCREEN_WIDTH", 0);
			for (Data d : (List<Data>) newList) {
				RssSummaryData data = (RssSummaryData) d;
				if (!new File(RssUtil.getStoragePath() + data.url.hashCode() + ".html").exists()) {
					// Download for a new page
					RssMainbodyData mainbodyData = new RssMainbodyData();
					// The page is keyed by the URL's hashCode, matching the file name checked
					// above.
					mainbodyData.itemId = data.url.hashCode();
					mainbodyData.url = data.url;
					mainbodyData.sourceTitle = title;
					RssOfflineCMD.getInstance().setContext(context);
					RssOfflineCMD.getInstance().setData(mainbodyData);
					RssOfflineCMD.getInstance().setScreenWidth(width);
					RssOfflineCMD.getInstance().setNotifyLevel(1);
					RssOfflineCMD.getInstance().setHandle(RssContant.secondaryHandle);
					RssOfflineCMD.getInstance().sendOfflineRequest();

					// Download for image cache
					if (data.picUrl != null && data.picUrl.trim().length() > 0 && URLUtil.isNetworkUrl(data.picUrl)) {
						if (!new File(RssUtil.getStoragePath() + data.picUrl.hashCode()).exists()) {
							RssOfflineCMD.getInstance().setContext(context);
							RssOfflineCMD.getInstance().setData((Data) null);
							RssOfflineCMD.getInstance().setUrl(data.picUrl);
							RssOfflineCMD.getInstance().setScreenWidth(width);
							RssOfflineCMD.getInstance().setHandle(RssContant.secondaryHandle);
							RssOfflineCMD.getInstance().sendOfflineRequest();
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches thumbnails after a load. The cap is an absolute index of min(size, 5), so the range
	 * runs from firstVisibleItem to at most index 4: with 30 rows and the top in view, rows 0 to
	 * 4.
	 */
	private void downloadThumbnails() {
		int count = 0;
		if (adapter.items != null && adapter.items.size() < 5) {
			count = adapter.items.size();
		} else if (adapter.items == null) {
			count = 0;
		} else {
			count = 5;
		}

		for (int i = this.firstVisibleItem; i < count; i++) {
			RssSummaryData data = (RssSummaryData) adapter.items.get(i);
			if (data.picUrl != null && !new File(RssUtil.getStoragePath() + data.picUrl.hashCode()).exists() && updateDownloadImageFlag()) {
				RssImageDownloadCMD.getInstance().setContext(context);
				RssImageDownloadCMD.getInstance().setHandle(handle);
				RssImageDownloadCMD.getInstance().setData(data);
				RssImageDownloadCMD.getInstance().setCacheOnly(true);
				RssImageDownloadCMD.getInstance().setNotifyLevel(1);
				RssImageDownloadCMD.getInstance().sendImageRequest();
			}
		}
	}

	/**
	 * Compares the highest id the source table records with the first shown row. A larger stored
	 * id, or stored rows while the list is empty, triggers a refresh with the progress animation;
	 * otherwise only thumbnails are fetched. A blank source id does nothing.
	 */
	private void checkLocalData() {
		if (sourceId != null && sourceId.trim().length() > 0) {
			localCount = RssSourceDAO.getInstance().getMaxId(sourceId);
			if (adapter.items != null && adapter.items.size() > 0) {
				// Compare the number in local DB
				Data firstData = (Data) adapter.items.get(0);
				if (firstData.itemId < localCount) {
					// Show animation
					progressContainer.setVisibility(View.VISIBLE);

					this.refresh();
				} else {
					downloadThumbnails();
				}
			} else if (localCount > 0) {
				progressContainer.setVisibility(View.VISIBLE);

				this.refresh();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back returns the source id through finishWithSource instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this.finishWithSource();
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		/**
		 * Rather than using XML for known menu entries, programmatically add them. Icons are added from the drawable library.
		 */
		menu.add(3, 12, Menu.NONE, R.string.refresh).setIcon(R.drawable.refresh);
		// Ids 12, 18 and 19 are the cases handled in onOptionsItemSelected.
		menu.add(3, 18, Menu.NONE, R.string.mark_all_as_read);
		menu.add(3, 19, Menu.NONE, R.string.mark_all_under_as_read);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every branch ends by returning false.
		switch (menuItem.getItemId()) {
		case 12:
			// Resetting isFirstLaunch lets the offline-data toast show again if that message
			// follows this refresh.
			isFirstLaunch = true;
			progressContainer.setVisibility(View.VISIBLE);
			this.refresh();
			break;

		case 18:
			// set sourceid_0 into preference
			prefs.edit().putString(intentExtras.getString("SourceID"), "1_0").commit();
			// The list is then rebuilt, and once rows exist the "1_0" value is replaced by "0_"
			// plus the newest shown id.
			handle.post(new SummaryLoadRunnable(this));

			adapter.appendItems(adapter.getCount());

			// Update read length
			if (adapter.getCount() > 0) {
				Data data = (Data) adapter.items.get(0);
				prefs.edit().putString(intentExtras.getString("SourceID"), "0_" + data.itemId).commit();
			}

			RssSourceDAO.getInstance().init(getApplicationContext(), "rss_source");
			RssSourceData source = (RssSourceData) RssSourceDAO.getInstance().getSource(Integer.valueOf(intentExtras.getString("SourceID")).intValue());
			// The source's unread count is zeroed and saved before the screen closes.
			source.localUnreadCount = 0;
			RssSourceDAO.getInstance().updateUnreadCounts(source, 0);

			this.incrementMkArStat();
			this.finishWithSource();

			break;

		case 19:
			RssSummaryDAO.getInstance().init(getApplicationContext(), "resource_summary");
			RssSummaryDAO.getInstance().querySummaries("source_id=?", new String[] { intentExtras.getString("SourceID") }, "id desc",
					Integer.toString(adapter.getCount()));

			if (adapter.items != null && adapter.items.size() > 0) {
				Data lastData = (Data) adapter.items.get(adapter.getCount() - 1);
				Data firstData = (Data) adapter.items.get(0);
				// The shown rows still unread are the ones the marking below changes.
				int unreadShown = 0;
				for (int i = 0; i < adapter.items.size(); i++) {
					if ("0".equals(((RssSummaryData) adapter.items.get(i)).unreadFlag))
						unreadShown++;
				}
				// Marks the id range from the oldest shown row to the newest shown row as read for
				// this source.
				RssSummaryDAO.getInstance().markRead(lastData.itemId, firstData.itemId, intentExtras.getString("SourceID"));

				reloadAll = true;

				adapter.appendItems(adapter.getCount());

				// The stored unread count drops by the unread rows counted above: 25 rows shown, 7
				// of them flagged "0", and a stored count of 40 leaves 33.
				RssSourceDAO.getInstance().init(getApplicationContext(), "rss_source");
				RssSourceData shownSource = (RssSourceData) RssSourceDAO.getInstance().getSource(Integer.valueOf(intentExtras.getString("SourceID")).intValue());
				// The decrement counts the rows that were unread, not the id range.
				shownSource.localUnreadCount -= unreadShown;
				RssSourceDAO.getInstance().updateUnreadCounts(shownSource, 2);

				this.incrementMkAurStat();
			}

			break;

		default:
			break;
		}

		return false;
	}

}
