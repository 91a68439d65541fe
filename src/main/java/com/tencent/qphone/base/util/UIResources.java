/*
 * Looks up this package's resources by name rather than by generated ids, resolving each name and
 * type through Resources.getIdentifier against the context's own package. Each accessor returns
 * null for an unknown name, because getIdentifier reports such names as 0.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 按名字获取资源类
 */
public class UIResources {
	
	/** 上下文*/
	private final Context ctx;
	/** 资源*/
	private final Resources res;
	/** package name*/
	private final String packageName;

	/**
	 * Resources and package name are captured once, so every lookup targets the package of the
	 * context given here.
	 */
	public UIResources(Context ctx) {
		this.ctx = ctx;
		res = ctx.getResources();
		packageName = ctx.getPackageName();
	}

	/**
	 * 获取Layout
	 * @param id 名字
	 * @return View，没有时为null
	 */
	public View getLayout(String id) {
		int resId = getResId(id, "layout");
		// Inflates with no parent, so the root's layout parameters are not applied until the
		// caller adds the view.
		return (resId == 0) ? null : View.inflate(ctx, resId, null);
	}

	/**
	 * 根据名字获取strings内容
	 * @param id 名字
	 * @return String
	 */
	public String getString(String id) {
		int resId = getResId(id, "string");
		return (resId == 0) ? null : res.getString(resId);
	}

	/**
	 * 根据名字获取Drawable内容
	 * @param str 名字
	 * @return Drawable
	 */
	public Drawable getDrawable(String str) {
		int resId = getResId(str, "drawable");
		return (resId == 0) ? null : res.getDrawable(resId);
	}

	/**
	 * 根据id字符串查找View
	 * @param v View
	 * @param idStr id字符串
	 * @return View
	 */
	public View findViewById(View v, String idStr) {
		// Ids resolve in the context's package, and the search covers v and its descendants.
		int viewId = res.getIdentifier(idStr, "id", packageName);
		return viewId == 0 ? null : v.findViewById(viewId);
	}

	/**
	 * 根据名字获取资源ID
	 * @param name 名字
	 * @param type 类型
	 * @return int
	 */
	public int getResId(String name, String type) {
		return res.getIdentifier(name, type, packageName);
	}
}
