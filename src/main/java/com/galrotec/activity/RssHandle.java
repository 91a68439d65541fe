/*
 * Android Handler that also stores an integer id given to its constructor.
 */
package com.galrotec.activity;

import android.os.Handler;

/**
 * A handler that carries the id of the screen it belongs to.
 */
public class RssHandle extends Handler {
	public int id;

	public RssHandle(int id) {
		this.id = id;
	}
}
