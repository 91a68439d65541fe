/*
 * Extends BaseApplication to give the base framework the app id from RssForwardMicroData, a new
 * ApplicationHelperCallbacker bound to this instance on each call, and an empty list of
 * sub-services to start.
 */
package com.galrotec.util;

import com.galrotec.datamodel.RssForwardMicroData;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.HelperCallbacker;

import java.util.ArrayList;

public class BaseApplicationImpl extends BaseApplication {
	
	String TAG = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int getAppid() {
		return RssForwardMicroData.appId;
	}

	@Override
	public HelperCallbacker getHelpCallbacker() {
		return new ApplicationHelperCallbacker(this);
		 
	}

	@Override
	public ArrayList needInitSubServie() {
		return new ArrayList();
	}
}
