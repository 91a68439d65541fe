/*
 * Full-screen viewer for a series of images whose URLs arrive in the launching Intent, with
 * paging, zoom and a menu item that opens the source page. onCreate decodes the first image from a
 * cache file named after the IMAGE_NAME extra, falls back to a bundled drawable, fits it to the
 * stored screen width and wires the buttons. Paging through showPage either decodes the cached
 * file for the new URL, or shows a progress dialog and asks RssImageDownloadCMD for it, with the
 * reply handled in handleMessage. Zoom state lives in scale, the two factors and mMatrix, and
 * every step rebuilds bp from the unscaled originBp.
 */
package com.galrotec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotec.R;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.command.RssOfflineCMD;
import com.galrotec.database.RssMainbodyData;
import com.galrotec.util.RssUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class RssViewImageActivity extends RssBaseActivity
{
	/**
	 * Application context handed to the download and offline commands; set in onCreate.
	 */
	private Context appContext;

	/**
	 * The "QQRSS_setting" preferences; only SCREEN_WIDTH is read from them here.
	 */
	private SharedPreferences preferences = null;

	/**
	 * originBp is the decoded image at natural size, and bp is the scaled copy on screen. Each
	 * zoom rebuilds bp from originBp with the cumulative mMatrix rather than rescaling bp.
	 */
	private Bitmap originBp = null;
	private Bitmap bp = null;

	private ImageView magView = null;
	private ImageView minView = null;

	/**
	 * Dimensions of originBp, used as the source rectangle in every createBitmap call.
	 */
	private int bpWidth = 0;
	private int bpHeight = 0;

	/**
	 * Per-click multipliers. After each zoom click both are recomputed from the other and the new
	 * scale.
	 */
	float zoomInFactor = 0.9f;
	float zoomOutFactor = 1.11f;

	/**
	 * Display scale relative to originBp. Magnify clicks cap it at 3, and shrink clicks never
	 * leave it below 0.9, but the fit-to-width value from onCreate or loadBitmap can start lower,
	 * for example 0.5.
	 */
	private float scale = 1;

	/**
	 * Counter that paging sets to 10 and reaching a zoom limit sets to 5; a zoom click that
	 * doesn't reach a limit raises 1 or 2 by one.
	 */
	int delay2Hidden = 5;

	/**
	 * Cumulative transform. It is created anew with the fit scale in onCreate and loadBitmap, and
	 * each zoom click post-scales it.
	 */
	private Matrix mMatrix = null;

	private int viewWidth = 0;

	private TextView pager;
	private TextView mViewTitle;

	/**
	 * totalCnt comes from BIG_IMG_LENGTH rather than imgArray.length, so the extra must not exceed
	 * the array's size or indexing fails.
	 */
	private int curIndex = 0;
	private int totalCnt = 0;
	private String[] imgArray = null;
	private ImageView image = null;
	private ImageView preImgView = null;
	private ImageView nextImgView = null;
	/**
	 * URL of the image on screen; its hashCode names its cache file.
	 */
	private String curUrl = null;
	/**
	 * sourceUrl is opened by menu item 28, and sourceTitle is shown in the title view.
	 */
	private String sourceUrl = null;
	private String sourceTitle = null;
	/**
	 * Progress dialog shown while a download is pending and closed by handleMessage.
	 */
	protected RssProcessDialog pd = null;

	/**
	 * Stacks factor onto mMatrix and rebuilds bp from originBp, so the size on screen is originBp
	 * times the fit scale times every factor since the last reset. If an Error is thrown, the old
	 * bitmap stays shown but mMatrix keeps the new factor.
	 */
	private void zoomImage(float factor) {
		try {
			mMatrix.postScale(factor, factor);
			bp = Bitmap.createBitmap(originBp, 0, 0, bpWidth, bpHeight, mMatrix, true);
			image.setImageBitmap(bp);
			image.setScaleType(ImageView.ScaleType.CENTER);
			image.invalidate();
		} catch (Error err) {
		}
	}

	/**
	 * Click handler of magView. It enables the shrink button first, then disables itself once
	 * scale reaches the cap of 3.
	 */
	private class MagnifyListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				// 放大的最大系数是3
				if (scale == 3)
					return;
				
				// With the starting values and scale 1: newScale is 0.9. zoomInFactor becomes 1.11 +
				// 0.05 = 1.16, zoomOutFactor becomes 1.16 - 0.05 = 1.11, and the image is scaled by
				// 1.16.
				float newScale = scale * zoomInFactor;
				setMinEnabled(true);
				// scale is clamped to exactly 3, so the equality check above blocks further
				// clicks.
				if (newScale > 3) {
					scale = 3;
					setMagEnabled(false);
					zoomInFactor = (float) (zoomOutFactor + (1f - scale) / 2);
					zoomOutFactor = (float) (zoomInFactor + (scale - 1f) / 2);
				} else{
					scale = newScale;
					setMagEnabled(true);
					zoomInFactor = (float) (zoomOutFactor + (1f - scale) / 2);
					zoomOutFactor = (float) (zoomInFactor + (scale - 1f) / 2);
				}
				zoomImage(zoomInFactor);

				if (scale < 3) {
					if (delay2Hidden == 1 || delay2Hidden == 2)
						delay2Hidden += 1;
				} else if (scale == 3)
					delay2Hidden = 5;
			} catch (Error err) {
				return;
			}

		}
	}

	/**
	 * Click handler of minView. This mirrors the magnify handler with a floor of 0.9 instead of a
	 * cap of 3, and scales the image by zoomOutFactor.
	 */
	private class ShrinkListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				// The exact float comparison holds because the clamp below stores the same 0.9f
				// literal.
				if (scale == 0.9f)
					return;
				float newScale = scale * zoomOutFactor;
				setMagEnabled(true);
				if (newScale < 0.9f) {
					scale = 0.9f;
					setMinEnabled(false);
					zoomInFactor = (float) (zoomOutFactor + (1f - scale) / 2);
					zoomOutFactor = (float) (zoomInFactor + (scale - 1f) / 2);
				} else{
					scale = newScale;
					setMinEnabled(true);
					zoomInFactor = (float) (zoomOutFactor + (1f - scale) / 2);
					zoomOutFactor = (float) (zoomInFactor + (scale - 1f) / 2);
				}
				zoomImage(zoomOutFactor);

				if (scale > 0.9f) {
					if (delay2Hidden == 1 || delay2Hidden == 2)
						delay2Hidden += 1;
				} else if (scale == 0.9f)
					delay2Hidden = 5;
			} catch (Error err) {
				return;
			}

		}
	}

	/**
	 * With isFromRes true it decodes the bundled default image and ignores path. With false it
	 * reads the whole file at path and decodes it. The bitmap is then fitted to SCREEN_WIDTH with
	 * a fresh matrix, which discards any zoom.
	 */
	private void loadBitmap(String path, boolean isFromRes) {
		if (isFromRes) {
			try {
				originBp = BitmapFactory.decodeResource(this.getResources(),R.drawable.defaultimg);
			} catch (Error err) {
				return;
			}
		} else {
			try {
				BufferedInputStream buffer = new BufferedInputStream(
						new FileInputStream(path));
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(
						1024);
				byte[] fragment = new byte[1024];
				int len;
				// The file is read in 1 KB chunks into a growable buffer, so decodeByteArray gets
				// all the bytes at once.
				while ((len = buffer.read(fragment)) != -1) {
					byteBuffer.write(fragment, 0, len);
				}
				buffer.close();
				byte[] data = byteBuffer.toByteArray();
				originBp = BitmapFactory
						.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {

			} catch (Error e) {
				// An Error thrown while reading or decoding leads to a GC request and a 200 ms
				// pause, and no retry.
				try {
					System.gc();
					try {
						Thread.sleep(200);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (Error err) {
					return;
				}

			}
		}
		try {
			// Because originBp is a field, this fallback runs only when decoding returned null or
			// nothing was ever loaded. A read that throws leaves the previous bitmap in place, and
			// that one is shown again.
			if (originBp == null) {
				showToast("加载大图失败，请稍后再试");
				try {
					originBp = BitmapFactory.decodeResource(this
							.getResources(), R.drawable.defaultimg);
				} catch (Exception e) {
					
				} catch (Error e) {
					System.gc();
					try {
						Thread.sleep(200);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			bpWidth = originBp.getWidth();
			bpHeight = originBp.getHeight();
			// Fits the width only when the bitmap is wider, for example 480 / 960 = 0.5. A
			// narrower image starts at its natural size, whatever the last one was zoomed to.
			// SCREEN_WIDTH must already be stored, because the default of 0 gives scale 0.
			viewWidth = preferences.getInt("SCREEN_WIDTH", 0);
			if (viewWidth < bpWidth)
				scale = (float) viewWidth / (float) bpWidth;
			else
				scale = 1;
			mMatrix = new Matrix();
			mMatrix.postScale(scale, scale);
			// If the scaled copy can't be built, bp keeps its earlier bitmap and that is what is
			// shown.
			try {
				bp = Bitmap.createBitmap(originBp, 0, 0, bpWidth, bpHeight,
						mMatrix, true);
			} catch (Error e) {
			}
			image.setImageBitmap(bp);

		} catch (Error err) {
			return;
		}
	}

	/**
	 * curIndex is 1-based, so it maps to imgArray[curIndex - 1]. forward true advances to the
	 * next image and false goes back one. At either end the index stays the same but the current
	 * image is loaded again.
	 */
	private void showPage(boolean forward) {

		if (forward) {
			if (curIndex < totalCnt) {
				curIndex++;
				pager.setText(curIndex + "/" + totalCnt);
				curUrl = imgArray[curIndex - 1];
				// After a move, the arrow at the end just reached is disabled and the opposite
				// arrow is re-enabled. For example, going from 4/5 to 5/5 disables next and
				// enables prev.
				if(curIndex == totalCnt)
				{
					setNextEnabled(false);
				}
				if (curIndex > 1)
					setPrevEnabled(true);
			} else {
				setNextEnabled(false);
			}

		} else {
			if (curIndex > 1) {
				curIndex--;
				pager.setText(curIndex + "/" + totalCnt);
				curUrl = imgArray[curIndex - 1];
				if(curIndex == 1)
				{
					setPrevEnabled(false);
				}
				if (curIndex < totalCnt)
					setNextEnabled(true);
			} else {
				setPrevEnabled(false);
			}
		}
		
		// Paging re-enables both zoom buttons and sets delay2Hidden to 10. loadBitmap below then
		// resets scale to the fit value.
		this.enableZoomButtons();

		// The cache file name is the storage path plus curUrl.hashCode(). handleMessage reads
		// the same name after a download, so the two must stay in step.
		File bpfile = new File(RssUtil.getStoragePath()+curUrl.hashCode());
		if (bpfile.exists()) {
			// 加载图片
			loadBitmap(RssUtil.getStoragePath()+curUrl.hashCode(), false);

		} else {
			// While the download runs, the placeholder drawable is shown under a progress dialog
			// that handleMessage closes.
			image.setImageResource(R.drawable.default_img);
			pd = new RssProcessDialog(this,
					R.style.download_progress);
			pd.setContentView(R.layout.progress_dialog_content);
			TextView tv = (TextView) pd
					.findViewById(R.id.LoadingMsgTxtId);
			tv.setText("正在获取图片");
			pd.show();
			// The command is a shared instance configured through setters, so each field is set
			// again before every request. Its reply messages go to handle, and handleMessage below
			// acts on 5002, -5550000 and -5550002.
			RssImageDownloadCMD.getInstance().setContext(appContext);
			RssImageDownloadCMD.getInstance().setHandle(handle);
			RssImageDownloadCMD.getInstance().setData(null);
			RssImageDownloadCMD.getInstance().setUrl(curUrl);
			RssImageDownloadCMD.getInstance().setCacheOnly(true);
			RssImageDownloadCMD.getInstance().setNotifyLevel(2);
			RssImageDownloadCMD.getInstance().sendImageRequest();

		}
	}

	/**
	 * Bound to preImgView; showPage turns that view unclickable at the first image.
	 */
	private class PreviousImageListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showPage(false);
		}
	}

	/**
	 * Bound to nextImgView; showPage turns that view unclickable at the last image.
	 */
	private class NextImageListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showPage(true);
		}
	}

	/**
	 * The drawable and clickability change together, so a disabled look always comes with blocked
	 * clicks. Called at the list ends by showPage and onCreate.
	 */
	private void setPrevEnabled(boolean enabled) {
		if (!enabled) {
			preImgView.setImageResource(R.drawable.defaultpre);
			preImgView.setClickable(false);
		} else {
			preImgView.setImageResource(R.drawable.previous_page);
			preImgView.setClickable(true);
		}
	}

	private void setNextEnabled(boolean enabled) {
		if (!enabled) {
			nextImgView.setImageResource(R.drawable.defaultlast);
			nextImgView.setClickable(false);
		} else {
			nextImgView.setImageResource(R.drawable.next_page);
			nextImgView.setClickable(true);
		}
	}

	/**
	 * Called by both zoom listeners and by enableZoomButtons.
	 */
	final void setMinEnabled(boolean enabled) {
		if (!enabled) {
			minView.setImageResource(R.drawable.defaultmin);
			minView.setClickable(false);
		} else {
			minView.setImageResource(R.drawable.small);
			minView.setClickable(true);
		}
	}

	final void setMagEnabled(boolean enabled) {
		if (!enabled) {
			magView.setImageResource(R.drawable.defaultmag);
			magView.setClickable(false);
		} else {
			magView.setImageResource(R.drawable.big);
			magView.setClickable(true);
		}
	}

	/**
	 * Called on every page change, since the new image starts unzoomed.
	 */
	private void enableZoomButtons() {
			delay2Hidden = 10;
			setMagEnabled(true);
			setMinEnabled(true);
	}
	
	/**
	 * Because curIndex is 1-based, the previous image is imgArray[curIndex - 2] and the next one
	 * imgArray[curIndex]. Each request carries the screen width.
	 */
	private void preloadNeighbors()
	{
		RssMainbodyData mainBodyData = new RssMainbodyData();
		if (curIndex > 1) {
			// Each request repeats all the setters on the shared instance, and the two requests
			// are sent one after the other. A missing SCREEN_WIDTH is sent as 0.
			RssOfflineCMD.getInstance().setContext(appContext);
			RssOfflineCMD.getInstance().setData(null);
			RssOfflineCMD.getInstance().setUrl(
					imgArray[curIndex - 2]);
			RssOfflineCMD.getInstance().setScreenWidth(
					preferences.getInt("SCREEN_WIDTH", 0));
			RssOfflineCMD.getInstance().sendOfflineRequest();
		}
		if (curIndex < totalCnt) {
			mainBodyData.url = imgArray[curIndex];
			RssOfflineCMD.getInstance().setContext(appContext);
			RssOfflineCMD.getInstance().setData(null);
			RssOfflineCMD.getInstance().setUrl(
					imgArray[curIndex]);
			RssOfflineCMD.getInstance().setScreenWidth(
					preferences.getInt("SCREEN_WIDTH", 0));
			RssOfflineCMD.getInstance().sendOfflineRequest();
		}
	}
	/**
	 * Drops the bitmap and handle references before finishing. The bitmaps are not recycled here.
	 */
	@Override
	public boolean finishWithResult() {
		try {
			if (originBp != null) {
				originBp = null;
			}
			if (bp != null)
				bp = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		handle = null;
		finish();
		return true;
	}

	/**
	 * On 5002 the dialog is closed and the cache file for curUrl is decoded. -5550000 and -5550002
	 * close the dialog with a connection-error toast and then load the bundled default image. The
	 * toast appears only when the dialog was still showing. Every message also reaches the base
	 * handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 5002) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			if (curUrl != null)
				loadBitmap(RssUtil.getStoragePath()+ curUrl.hashCode(), false);

		} else if (msg.what == -5550000) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				showToast(getString(R.string.connect_server_error));
			}
			loadBitmap(null, true);
		} else if (msg.what == -5550002) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				showToast(getString(R.string.connect_server_error));
			}
			loadBitmap(null, true);
		}

		return super.handleMessage(msg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting to turn the title OFF
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Making it full screen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout is set only after requestWindowFeature, because Android rejects that call
		// once content has been set.
		setContentView(R.layout.bigpic);

		appContext = this.getApplicationContext();

		preferences = appContext.getSharedPreferences("QQRSS_setting",
				MODE_PRIVATE);

		// The extras must carry CUR_BIG_IMG from 1 to BIG_IMG_LENGTH and a BIG_IMG_ARRAY of that
		// length. If CUR_BIG_IMG is missing it reads as 0, and imgArray[-1] below throws.
		Bundle extras = getIntent().getExtras();
		// IMAGE_NAME names the first image's cache file, whereas paging names files by the URL's
		// hashCode.
		int itemId = extras.getInt("IMAGE_NAME");
		// 得到传来的原文地址等参数，用于分享
		sourceUrl = extras.getString("SOURCE_MAINPAGE_URL");
		sourceTitle = extras.getString("SOURCE_MAINPAGE_TITLE");
		curIndex = extras.getInt("CUR_BIG_IMG");

		totalCnt = extras.getInt("BIG_IMG_LENGTH");

		imgArray = extras.getStringArray("BIG_IMG_ARRAY");

		pager = (TextView) super.findViewById(R.id.PageId);
		pager.setText(curIndex + "/" + totalCnt);
		curUrl = imgArray[curIndex - 1];
		mViewTitle = (TextView) super.findViewById(R.id.BigimgtitleId);
		mViewTitle.setText(sourceTitle);
		// 构造出大图
		image = (ImageView) super.findViewById(R.id.BigImgId);

		// 尝试加载大图
		String itemIdString = RssUtil.getStoragePath()+itemId;

		try {
			File bpfile = new File(itemIdString);
			// An empty or missing file is skipped, so originBp stays null and the default image
			// below is used.
			if (bpfile.exists() && bpfile.length() > 0) {
				BufferedInputStream buffer = new BufferedInputStream(
						new FileInputStream(itemIdString));
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(
						1024);
				byte[] fragment = new byte[1024];
				int len;
				while ((len = buffer.read(fragment)) != -1) {
					byteBuffer.write(fragment, 0, len);
				}
				buffer.close();
				byte[] data = byteBuffer.toByteArray();
				originBp = BitmapFactory
						.decodeByteArray(data, 0, data.length);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
			System.gc();
			try {
				Thread.sleep(200);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// 如果不存在图片，设置默认大图并给出提示
		if (originBp == null) {
			showToast("加载大图失败，请稍后再试");
			try {
				originBp = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.defaultimg);
			} catch (Error e) {
				e.printStackTrace();
				try {
					Thread.sleep(200);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		bpWidth = originBp.getWidth();
		bpHeight = originBp.getHeight();
		// Unlike loadBitmap, this only lowers scale for wide images and otherwise keeps the field
		// default of 1. For example, a 960-pixel-wide image on a 480-pixel screen gets 0.5.
		viewWidth = preferences.getInt("SCREEN_WIDTH", 0);
		if (viewWidth < bpWidth)
			scale = (float) viewWidth / (float) bpWidth;
		try {
			mMatrix = new Matrix();
			mMatrix.postScale(scale, scale);
			// If this throws an Error, bp stays null and the image view is set to nothing.
			bp = Bitmap.createBitmap(originBp, 0, 0, bpWidth, bpHeight,mMatrix, true);
		} catch (Error e) {

		}

		image.setImageBitmap(bp);

		// magView (Zoomoutbotton) magnifies and minView (Zoominbotton) shrinks.
		magView = (ImageView) super.findViewById(R.id.Zoomoutbotton);
		minView = (ImageView) super.findViewById(R.id.Zoominbotton);
		magView.setOnClickListener(new MagnifyListener());
		minView.setOnClickListener(new ShrinkListener());
		preImgView = (ImageView) super.findViewById(R.id.Toprightbotton);
		preImgView.setOnClickListener(new PreviousImageListener());
		nextImgView = (ImageView) super.findViewById(R.id.Topleftbotton);
		nextImgView.setOnClickListener(new NextImageListener());
		// The arrows start out matching curIndex's place in the list. For example, 1/1 disables
		// both.
		if (curIndex > 1)
			setPrevEnabled(true);
		else
			setPrevEnabled(false);

		if (curIndex < totalCnt)
			setNextEnabled(true);
		else
			setNextEnabled(false);

		// Neighbours are requested only here; showPage does not call preloadNeighbors.
		preloadNeighbors();
	}

	/**
	 * 系统menu初始化，在此添加初始menu按钮项
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 28 must match the case in onOptionsItemSelected.
		menu
				.add(6, 28, 0,
						R.string.main_share_org_item).setIcon(
						R.drawable.mainbody_menu_share);

		return true;
	}

	/**
	 * 菜单点击处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Uri uri;
		switch (item.getItemId()) {
		case 28:
			// The SOURCE_MAINPAGE_URL extra must be present for this to open a page.
			uri = Uri.parse(sourceUrl);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		}
		// Unhandled items return false, so other handlers can still process them.
		return false;
	}
}
