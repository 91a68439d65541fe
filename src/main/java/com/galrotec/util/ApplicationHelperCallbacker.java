/*
 * Subclass of HelperCallbacker that keeps the BaseApplicationImpl it was given; it adds no
 * behaviour of its own.
 */
package com.galrotec.util;

import com.tencent.qphone.base.util.HelperCallbacker;

/**
 * The app's helper callbacker, bound to its application.
 */
public class ApplicationHelperCallbacker extends HelperCallbacker {
	final BaseApplicationImpl application;

	public ApplicationHelperCallbacker(BaseApplicationImpl application) {
		this.application = application;
	}
}
