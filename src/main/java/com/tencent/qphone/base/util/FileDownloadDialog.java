/*
 * Downloads one file from a URL into the activity's cache directory, with a dialog at each stage.
 * show() opens a spinner and connects on a private looper thread to read the content length. The
 * main-thread handler then shows a dialog with the file name and size. Pressing start streams the
 * body to disk on the same network thread, which posts progress, completion or error messages back
 * to the handler. mConn and mDownLoadFileSize are shared across the two threads. The network
 * thread is quit on completion, error or cancel, so each instance downloads at most once.
 */
package com.tencent.qphone.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileDownloadDialog {

	/**
	 * Passed as LinearLayout width and height; -1 and -2 are the values Android uses for
	 * MATCH_PARENT and WRAP_CONTENT.
	 */
	public final static int WC = -2;
	public final static int FP = -1;

	/**
	 * what codes for mMainThreadHandler; the network thread only sends these, so every dialog
	 * change happens on the activity's main looper.
	 */
	public final static int MSG_ERROR = -1;
	public final static int MSG_SHOW_FILEINFO = 0;
	public final static int MSG_SHOW_DOWNLOAD = 1;
	public final static int MSG_UPDATE_PROGRESS = 2;
	public final static int MSG_DOWNLOAD_COMPLETE = 3;

	/**
	 * Static, so every dialog instance notifies every registered listener; nothing here ever
	 * removes one.
	 */
	static ArrayList<MulDownloadListener> downloadListeners = new ArrayList<MulDownloadListener>();

	/**
	 * Body of the file-info dialog: name row and size row, both filled in at MSG_SHOW_FILEINFO.
	 */
	private class FileDownloadDialogContent {

		private LinearLayout mMainContent;

		private TextView mFileNameText;
		private TextView mFileInfoText;

		public FileDownloadDialogContent(Context context) {
			mMainContent = new LinearLayout(context);
			mFileNameText = new TextView(context);
			mFileInfoText = new TextView(context);

			mMainContent.setOrientation(LinearLayout.VERTICAL);
			mMainContent.setBackgroundColor(0xFFFFFFFF);

			mFileNameText.setTextColor(0xFF000000);
			// COMPLEX_UNIT_PX means 20 raw pixels, not scaled by screen density.
			mFileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);

			mFileInfoText.setTextColor(0xFF000000);
			mFileInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			

			mMainContent.addView(mFileNameText, new LinearLayout.LayoutParams(FP, WC));
			mMainContent.addView(mFileInfoText, new LinearLayout.LayoutParams(FP, WC));
		}

		public View getContent() {
			return mMainContent;
		}
	}

	public static void addDownloadListener(MulDownloadListener lis) {
		downloadListeners.add(lis);
	}

	private FileDownloadDialogContent mContent;

	/**
	 * Started in the constructor and quit at the end of any path; after quit, execute only logs
	 * and drops the task.
	 */
	private LooperThread mNetThread = new LooperThread("NetThread");
	private Dialog mInfoDialog;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mLoadingDialog;
	private Handler mMainThreadHandler;

	private String mTargetUrl;
	private int mFileSize;

	private String mFileName;
	private String mFilePath;

	/**
	 * Running byte count written by the network thread and read by the handler at
	 * MSG_UPDATE_PROGRESS.
	 */
	private int mDownLoadFileSize;

	private Activity mShowingActivity;
	
	/**
	 * Opened by the task in show() and read by startDownloading, so the start button depends on
	 * show() having connected first.
	 */
	private URLConnection mConn;

	public FileDownloadDialog(String fileUrl, final Activity activity) {

		mContent = new FileDownloadDialogContent(activity);

		// Started before anything is posted; execute waits for the looper to exist, so show() can
		// post right away.
		mNetThread.start();
		mMainThreadHandler = new Handler(activity.getMainLooper()) {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// Shared failure path for both the connect and download stages: close whichever
				// dialog is up, toast the text, stop the thread, then report onDownFailed.
				case MSG_ERROR:
					String errorMsg = (String) msg.obj;

					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}

					if (mInfoDialog.isShowing()) {
						mInfoDialog.dismiss();
					}

					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					Toast.makeText(mShowingActivity, errorMsg,
							Toast.LENGTH_SHORT).show();
					
					mNetThread.quit();
					
					for(MulDownloadListener lis : downloadListeners) {
						lis.onDownFailed();
					}

					break;
				case MSG_SHOW_FILEINFO:
					mLoadingDialog.dismiss();
					mContent.mFileNameText.setText(mFileName);
					mContent.mFileInfoText.setText("共 " + getMBSize((int)mFileSize)
							+ " MB");

					// Progress uses the same byte unit as the max, so 3145728 bytes shows "3" MB
					// and fills the bar at 3145728.
					mProgressDialog.setMax(mFileSize);
					mInfoDialog.show();
					break;
				case MSG_SHOW_DOWNLOAD:
					mInfoDialog.dismiss();
					mProgressDialog.show();
					try{
						// setProgressNumberFormat is looked up by reflection; an empty format
						// blanks the "current/max" label, which would otherwise show raw byte
						// counts. Any failure is only printed and the bar still works.
						Class<?> clazz = Class.forName("android.app.ProgressDialog"); 
						final Method m;
						try{
							m=clazz.getMethod("setProgressNumberFormat", java.lang.String.class);  
							m.invoke(mProgressDialog, "");
						}
						catch(SecurityException  sd)            {  
							sd.printStackTrace(); 
						}	
						catch(NoSuchMethodException  sm)            {  
							sm.printStackTrace();    
						}  
						catch(IllegalArgumentException  im)            {  
							im.printStackTrace(); 
						}  
						catch (IllegalAccessException ae) {  
							ae.printStackTrace(); 
						}			
						catch (InvocationTargetException aue) {  
							aue.printStackTrace(); 
						} 	

					}
					catch (ClassNotFoundException ce)   {  
						ce.printStackTrace();  
					}  

					break;
				case MSG_UPDATE_PROGRESS:
					// One message arrives per 1024-byte chunk; each shows whatever total the field
					// holds when it is handled.
					mProgressDialog.setProgress(mDownLoadFileSize);
					break;
				case MSG_DOWNLOAD_COMPLETE:
					// Listeners run before the progress dialog closes, and the thread is quit
					// last.
					for(MulDownloadListener lis : downloadListeners) {
						
						lis.onDownFinished();
					}
					
					mProgressDialog.dismiss();
					mNetThread.quit();
					break;
				}

			}
		};

		mTargetUrl = fileUrl;
		mShowingActivity = activity;
		// Saved as cache dir plus the text after the last '/', e.g. ".../files/b.apk" gives
		// "b.apk".
		mFilePath = activity.getCacheDir().getAbsolutePath();
		mFileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1);

		mLoadingDialog = new ProgressDialog(mShowingActivity);
		mLoadingDialog.setMessage("连接中...");
		mLoadingDialog.setIndeterminate(true);
		// Not cancellable, so only the file-info message or an error removes the spinner.
		mLoadingDialog.setCancelable(false);

		mInfoDialog = new AlertDialog.Builder(activity).setTitle("文件下载")
				.setView(mContent.getContent())
				.setPositiveButton("开始", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Switches dialogs on the main thread while the copy is queued on the
						// network thread.
						mMainThreadHandler
								.sendEmptyMessage(MSG_SHOW_DOWNLOAD);

						mNetThread.execute(new Runnable() {

							@Override
							public void run() {

								try {
									startDownloading();
								} catch (IOException e) {
									e.printStackTrace();
									Message errorMsg = mMainThreadHandler
											.obtainMessage(MSG_ERROR);
									errorMsg.obj = "下载失败\n" + e.getMessage();
									mMainThreadHandler.sendMessage(errorMsg);
								}
							}
						});

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or outside-touch cancel stops the thread without downloading;
						// listeners are not told.
						mNetThread.quit();
					}
				}).create();

		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle("正在下载 " + mFileName);
	}

	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros: 1572864 bytes gives 1.5.
	 */
	private String getMBSize(int size) {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(size / 1024.0 / 1024.0);
	}

	/**
	 * Runs on the network thread. It copies the body in 1024-byte chunks, flushing and posting
	 * progress after each. The finally block closes both streams even on failure, and completion
	 * is sent only when read reaches -1.
	 */
	private void startDownloading() throws IOException {

		InputStream is = mConn.getInputStream();
		if (is == null) {
			throw new RuntimeException("can't open inputstream");
		}

		FileOutputStream fos = new FileOutputStream(
				new File(mFilePath, mFileName));
		byte buf[] = new byte[1024];

		mDownLoadFileSize = 0;
		try {
			do {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				} else {
					fos.write(buf, 0, numread);
					fos.flush();
					mDownLoadFileSize += numread;
					mMainThreadHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				}
			} while (true);
		} finally {
			fos.close();
			is.close();
		}

		mMainThreadHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);

		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Call once after construction; the start button is usable only after this connect step has
	 * posted MSG_SHOW_FILEINFO.
	 */
	public void show() {

		mLoadingDialog.show();

		mNetThread.execute(new Runnable() {

			@Override
			public void run() {

				try {
					URL myURL = new URL(mTargetUrl);
					mConn = myURL.openConnection();
					mConn.connect();
					// getContentLength is -1 when the server sends no length; any value up to 0
					// becomes an IOException, so unsized responses never reach the info dialog.
					mFileSize = mConn.getContentLength();
					System.out.println(".............mFileSize:" + mFileSize);
					if (mFileSize <= 0) {
						throw new IOException("can't get the file size.");
					}

					mMainThreadHandler.sendEmptyMessage(MSG_SHOW_FILEINFO);

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Message errorMsg = mMainThreadHandler
							.obtainMessage(MSG_ERROR);
					errorMsg.obj = "URL 不正确";
					mMainThreadHandler.sendMessage(errorMsg);

				} catch (IOException e) {
					e.printStackTrace();
					Message errorMsg = mMainThreadHandler
							.obtainMessage(MSG_ERROR);
					errorMsg.obj = "连接错误\n" + e.getMessage();
					mMainThreadHandler.sendMessage(errorMsg);
				}

			}
		});
	}
}
