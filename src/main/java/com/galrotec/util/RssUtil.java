/*
 * Static helpers: one rebuilds a drawable tree so that each bitmap in it is painted through a
 * given shape, and the others check the external storage state and its free space. applyShape
 * recurses through layer and state-list drawables, copies their structure, and turns each bitmap
 * into a shaped drawable, clipped horizontally when it is a progress layer. The storage helpers
 * build on isSdCardMounted and use the path from RssContant.
 */
package com.galrotec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;

import com.galrotec.RssContant;

public class RssUtil {

	public static Drawable applyShape(Drawable drawable, boolean isProgressLayer,
			Shape shape) {
		if (drawable instanceof LayerDrawable) {
			LayerDrawable outerLayer = (LayerDrawable) drawable;
			int len = outerLayer.getNumberOfLayers();
			Drawable[] drawableArray = new Drawable[len];
			for (int i = 0; i < len; i++) {
				// Only layers tagged progress or secondaryProgress are clipped, so their fill
				// shows from the left in proportion to the level, while other layers stay whole.
				int progressLayer = 0;
				int id = outerLayer.getId(i);
				switch (id) {
				case android.R.id.progress:
				case android.R.id.secondaryProgress:
					progressLayer = 1;
					break;
				default:
					progressLayer = 0;
				}
				drawableArray[i] = applyShape(outerLayer.getDrawable(i),
						progressLayer == 1, shape);
			}
			LayerDrawable newOuterLayer = new LayerDrawable(drawableArray);
			for (int i = 0; i < len; i++) {
				// Layer ids are copied over so that lookups by android.R.id.progress still find
				// the rebuilt layers.
				newOuterLayer.setId(i, outerLayer.getId(i));
			}
			return newOuterLayer;
		} else if (drawable instanceof StateListDrawable) {
			StateListDrawable slDrawable = (StateListDrawable) drawable;
			StateListDrawable newSlDrawable = new StateListDrawable();
			int len = slDrawable.getStateCount();
			for (int i = 0; i < len; i++) {
				// Each stored entry is copied with its own state set and child, and the source
				// drawable is left in its state.
				int[] states = slDrawable.getStateSet(i);
				newSlDrawable.addState(states,
						applyShape(slDrawable.getStateDrawable(i), isProgressLayer, shape));
			}
			return newSlDrawable;
		} else if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
			// REPEAT tiles the bitmap across the width, and CLAMP repeats its edge row downward,
			// so a small bitmap fills a larger shape.
			BitmapShader bitmapShader = new BitmapShader(bitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);
			if (isProgressLayer)
				return new ClipDrawable(shapeDrawable, Gravity.LEFT,
						ClipDrawable.HORIZONTAL);
			else
				return shapeDrawable;
		} else
			return drawable;
	}

	/*
	 * 判断SdCard是否存在并且可以读写
	 */
	public static boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/*
	 * 获得SD卡目录
	 */
	public static String getStoragePath() {
		if (isSdCardMounted()) {
			return RssContant.SD_CARD_PATH;
		}
		return "//data/data/com.galrotec.activity/temp/";
	}

	/*
	 * 获得SD卡剩余大小
	 */
	public static long getAvailableStorageSize() {
		StatFs stat = new StatFs(RssContant.SD_CARD_PATH);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size. For example, 2,000 blocks of 4,096
		// bytes give 8,192,000 bytes.
		return availableBlocks * blockSize;
	}

	/*
	 * 存储空间是否小于10K
	 */
	public static boolean isStorageLow() {
		try {
			// Low means fewer than 10 * 1024 = 10,240 bytes free. With no card mounted, or when
			// StatFs throws, the result is false.
			if (isSdCardMounted() && getAvailableStorageSize() < 10 * 1024) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
