/*
 * Tracks which network the device is on and counts bytes sent and received per day and per month,
 * split between wifi and everything else. A connectivity-change receiver reads the active
 * NetworkInfo and maps it to wifi, mobile or -1 (none) through setConnInfo. setConnInfo drops
 * repeats, updates the support flag and queues a "now,last" pair. NotifyNetThread takes those
 * pairs in order and fires transition callbacks, closing the shared connection wrapper when the
 * network type switches or the connection goes down. The byte counters are reset at day and month
 * boundaries, saved to the native config store at most once a minute, and restored by
 * loadDataCount.
 */
package com.tencent.qphone.base.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class NetConnInfoCenter {

	private static String tag = "NetConnInfoCenter";
	
	/**
	 * Starts at -2, meaning no event yet, while connClosed stores -1; the consumer thread treats
	 * both as having no network.
	 */
	private static int _activeNetInfoType = -2;
	
	private static AtomicBoolean _netSupport = new AtomicBoolean(true);

	/**
	 * Bounded to 1000 entries; when full, offer fails and the event is lost with only a log,
	 * though the current type is still updated.
	 */
	private static LinkedBlockingQueue<String> netChangeEventQueue =
			new LinkedBlockingQueue<String>(1000);
	
	private static NotifyNetThread notifyNetThread;
	
	/**
	 * Loops forever on the queue; the catch is inside the loop, so a bad event is logged and the
	 * next one is still handled.
	 */
	static class NotifyNetThread extends Thread {
		@Override
		public void run() {
			while (true)
			{
				try
				{
					String now_last = netChangeEventQueue.take();
					if(now_last!=null)
					{
						// Pairs come from setConnInfo as "now,last". For example, "1,0" is a move
						// from mobile to wifi, which closes the connection and then calls
						// onNetMobile2Wifi.
						int x = now_last.indexOf(",");
						int now_netWorkType = Integer.parseInt(now_last.substring(0, x));
						int last_netWorkType = Integer.parseInt(now_last.substring(x+1));
						
						QLog.d(tag, "NotifyNetThread "+now_netWorkType+" last:"+last_netWorkType);
						
						if (now_netWorkType == 0) {
							if (last_netWorkType == -1 || last_netWorkType == -2)
							{
								BaseApplication.getApplicationHelperCallbacker().onNetNone2Mobile();
							}
							else if (last_netWorkType == 1)
							{
								if (GlobalManagerImpl.getNetConnWrapper() != null) {
									GlobalManagerImpl.getNetConnWrapper().closeConn();
								}
								BaseApplication.getApplicationHelperCallbacker().onNetWifi2Mobile();
							}
						} else if (now_netWorkType == 1) {
							if (last_netWorkType == -1 || last_netWorkType == -2)
							{
								BaseApplication.getApplicationHelperCallbacker().onNetNone2Wifi();
							}
							else if (last_netWorkType == 0)
							{
								if (GlobalManagerImpl.getNetConnWrapper() != null) {
									GlobalManagerImpl.getNetConnWrapper().closeConn();
								}
								BaseApplication.getApplicationHelperCallbacker().onNetMobile2Wifi();
							}
						} else if (now_netWorkType == -1 || now_netWorkType == -2) {
							if (GlobalManagerImpl.getNetConnWrapper() != null) {
								GlobalManagerImpl.getNetConnWrapper().closeConn();
							}
							if (last_netWorkType == 0)
							{
								BaseApplication.getApplicationHelperCallbacker().onNetMobile2None();
							}
							else if (last_netWorkType == 1)
							{
								BaseApplication.getApplicationHelperCallbacker().onNetWifi2None();
							}
						}
					}
				}
				catch (Throwable e)
				{
					QLog.e(tag, e.toString(), e);
				}
			}
		}
	}
	
	/**
	 * Each call registers the same receiver again, so it is meant to run once.
	 */
	static void registerConnectionChangeReceiver() {
		// Apply the filter that catches network state change messages.
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		BaseApplication.getContext().registerReceiver(netStatusReceive, intentFilter);
	}
	
	/**
	 * Records the current connection type and queues a change event for
	 * NotifyNetThread. Repeated events with the same type are ignored.
	 */
	public synchronized static void setConnInfo(int infoType) {
		// same type as before, ignore
		if(_activeNetInfoType==infoType)
		{
			QLog.d(tag, "found repeat net event , now is " + isNetSupport()+" now:"+infoType+" last:"+_activeNetInfoType);
			return;
		}
		
		// Any other type leaves the support flag as it was but is still queued and recorded.
		if (infoType == ConnectivityManager.TYPE_MOBILE) {
			setNetSupport(true);
		} else if (infoType == ConnectivityManager.TYPE_WIFI) {
			setNetSupport(true);
		} else if (infoType == -2
				|| infoType == -1) {
			setNetSupport(false);
		}

		QLog.d(tag, "netstatus changed, now is " + isNetSupport()+" now:"+infoType+" last:"+_activeNetInfoType);
		
		// The old type is read here before it is overwritten below, so the pair carries the
		// transition; the method being synchronized keeps queued pairs in the order the types were
		// set.
		if (!netChangeEventQueue.offer(infoType+","+_activeNetInfoType)) {
			QLog.e(tag, "add netChangedEvent error");
		}
		
		_activeNetInfoType = infoType;
	}
	
	public static void init() {
		// Without this thread, queued events are never delivered and pile up until the queue
		// bound.
		notifyNetThread = new NotifyNetThread();
		notifyNetThread.start();
	}

	public static boolean isNetSupport() {
		return _netSupport.get();
	}

	public static int getConnInfo() {
		return _activeNetInfoType;
	}

	private static void setNetSupport(boolean isSupport) {
		_netSupport.set(isSupport);
	}

	static BroadcastReceiver netStatusReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own "networkInfo" may be a network going down while another is up,
			// so the active network is read instead. Failures here are only logged.
			try {
				checkConnInfo(context);
			} catch (Exception e) {
				QLog.e(tag, e.toString(), e);
			}
		}
	};

	public static void checkConnInfo(Context context) {
		ConnectivityManager comMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = comMgr.getActiveNetworkInfo();
		checkConnInfo(activeNetInfo);
	}
	
	/**
	 * MMS networks are skipped entirely, so bringing one up or down reports no change. A connected
	 * network that is neither wifi nor mobile changes nothing, while a null or not-connected
	 * network counts as closed.
	 */
	public static void checkConnInfo(NetworkInfo activeNetInfo) {
		if(activeNetInfo != null) {
			String typeName = activeNetInfo.getTypeName();
			if(typeName.toLowerCase().contains("mobile_mms")) return;
			if (activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
					wifiConnected();
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					mobileConnected();
				}
			} else {
				connClosed();
			}
		} else 
			connClosed();
	}
	
	private static void wifiConnected() {
		setConnInfo(ConnectivityManager.TYPE_WIFI);
	}

	private static void mobileConnected() {
		setConnInfo(ConnectivityManager.TYPE_MOBILE);
	}

	private static void connClosed() {
		setConnInfo(-1);
	}
	
	/**
	 * -1 means no date seen yet, so the first checkDate records the date without resetting
	 * counters.
	 */
	static int lastDay = -1;
	static int lastMonth = -1;
	static int lastYear = -1;

	/**
	 * Set at class load, so the first save happens only once a minute has passed.
	 */
	static long lastSaveTime = System.currentTimeMillis();

	private static AtomicLong currDaySendBytes = new AtomicLong();

	private static AtomicLong wifiCurrDaySendBytes = new AtomicLong();

	private static AtomicLong currDayReadBytes = new AtomicLong();

	private static AtomicLong wifiCurrDayReadBytes = new AtomicLong();

	private static AtomicLong currMonthSendBytes = new AtomicLong();

	private static AtomicLong wifiCurrMonthSendBytes = new AtomicLong();

	private static AtomicLong currMonthReadBytes = new AtomicLong();

	private static AtomicLong wifiCurrMonthReadBytes = new AtomicLong();

	/**
	 * 当有数据增量时，调用该函数
	 *
	 * @param isSend
	 *            true: 数据发送； false：数据接收
	 * @param datalen
	 *            数据增量
	 */
	public static void onDataIncrement(boolean isSend, int datalen) {
		// Traffic is attributed by the type recorded at call time, so mobile, none and the initial
		// -2 all go to the non-wifi counters.
		checkDate();
		if (isSend) {
			if (_activeNetInfoType == ConnectivityManager.TYPE_WIFI) {
				wifiCurrDaySendBytes.addAndGet(datalen);
				wifiCurrMonthSendBytes.addAndGet(datalen);
			} else {
				currDaySendBytes.addAndGet(datalen);
				currMonthSendBytes.addAndGet(datalen);
			}
		} else {
			if (_activeNetInfoType == ConnectivityManager.TYPE_WIFI) {
				wifiCurrDayReadBytes.addAndGet(datalen);
				wifiCurrMonthReadBytes.addAndGet(datalen);
			} else {
				currDayReadBytes.addAndGet(datalen);
				currMonthReadBytes.addAndGet(datalen);
			}
		}
	}

	/**
	 * 获取当前流量数据
	 *
	 * @param wifi
	 *            是否获取wifi下的流量 true： 获取wifi下的流量；false:获取非wifi下的流量
	 * @return 日发送、日接收、月发送、月接收字节数
	 */
	public static long[] getCurrentDataCount(boolean wifi) {
		checkDate();
		// The order is day send, day read, month send, month read.
		long datas[] = new long[4];
		if (wifi) {
			datas[0] = wifiCurrDaySendBytes.get();
			datas[1] = wifiCurrDayReadBytes.get();
			datas[2] = wifiCurrMonthSendBytes.get();
			datas[3] = wifiCurrMonthReadBytes.get();
		} else {
			datas[0] = currDaySendBytes.get();
			datas[1] = currDayReadBytes.get();
			datas[2] = currMonthSendBytes.get();
			datas[3] = currMonthReadBytes.get();
		}
		return datas;
	}

	private static void checkDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to give 1 to 12, the value that is stored.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		// A new day in the same month clears only the day counters. Going from month 1, day 31 to
		// month 2, day 1 clears the day and month counters.
		if (lastDay != -1 && (day != lastDay || month != lastMonth || year != lastYear)) {
			resetDataCount(false);
			if (month != lastMonth || year != lastYear) {
				resetDataCount(true);
			}
		}
		lastDay = day;
		lastMonth = month;
		lastYear = year;

		long now = System.currentTimeMillis();
		// Saves only after more than 60000 ms, and only when counting or reading, so nothing is
		// saved while idle.
		if (now - lastSaveTime > 1000 * 60) {
			storeDataCount();
			lastSaveTime = System.currentTimeMillis();
		}
	}

	/**
	 * Day counters are always cleared; month counters only when the flag is true.
	 */
	public static void resetDataCount(boolean clearCurrMonthData) {
		currDaySendBytes.set(0);
		currDayReadBytes.set(0);

		wifiCurrDaySendBytes.set(0);
		wifiCurrDayReadBytes.set(0);
		if (clearCurrMonthData) {
			currMonthSendBytes.set(0);
			wifiCurrMonthSendBytes.set(0);
			currMonthReadBytes.set(0);
			wifiCurrMonthReadBytes.set(0);
		}
	}

	private static final String sendReadDataCountKey = "__loginSdk_sendreaddatacount";

	public static void loadDataCount() {
		String datalen = GlobalManagerImpl.nativeConfigStore.getConfig(sendReadDataCountKey);
		// A missing or empty value leaves every counter at its current value.
		if (datalen != null) {
			{
				try {
					if (datalen.length() > 0) {
						String lens[] = datalen.split(";");
						// Fields 9 to 11 are the date they were counted on, so checkDate resets a
						// past day or month. Any other field count leaves the counters unchanged.
						if (lens.length == 8 || lens.length == 11) {
							currDaySendBytes.set(Long.parseLong(lens[0]));
							wifiCurrDaySendBytes.set(Long.parseLong(lens[1]));

							currDayReadBytes.set(Long.parseLong(lens[2]));
							wifiCurrDayReadBytes.set(Long.parseLong(lens[3]));

							currMonthSendBytes.set(Long.parseLong(lens[4]));
							wifiCurrMonthSendBytes.set(Long.parseLong(lens[5]));

							currMonthReadBytes.set(Long.parseLong(lens[6]));
							wifiCurrMonthReadBytes.set(Long.parseLong(lens[7]));
							// The eight-field form keeps whatever date is already held.
							if (lens.length == 11) {
								lastYear = Integer.parseInt(lens[8]);
								lastMonth = Integer.parseInt(lens[9]);
								lastDay = Integer.parseInt(lens[10]);
							}
						} else {
							QLog.d(tag, "data len store error " + datalen);
						}
					}
				} catch (Exception e) {
					// Counters parsed before a failing field keep their new values.
					QLog.d(tag, "error,data len store error " + datalen, e);
				}
			}
		}
	}

	public static void storeDataCount() {
		// Eight fields separated by ";", with non-wifi before wifi for each counter, then the year,
		// month and day they were counted on. loadDataCount reads them in this same order.
		String lens = currDaySendBytes.get() + ";" + wifiCurrDaySendBytes.get() + ";"
				+ currDayReadBytes.get() + ";" + wifiCurrDayReadBytes.get() + ";"
				+ currMonthSendBytes.get() + ";" + wifiCurrMonthSendBytes.get() + ";"
				+ currMonthReadBytes.get() + ";" + wifiCurrMonthReadBytes.get() + ";"
				+ lastYear + ";" + lastMonth + ";" + lastDay;
		// The string has eleven fields. If no date has been seen yet, the last three are -1, and
		// loading them back restores lastDay to -1, so the next checkDate does not reset anything.
		GlobalManagerImpl.nativeConfigStore.setConfig(sendReadDataCountKey, lens);
	}
	
}
