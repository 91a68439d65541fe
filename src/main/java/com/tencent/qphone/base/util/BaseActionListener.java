/*
 * Each reply from the account service goes first to an optional filter. Unless the filter returns
 * true, the reply then goes to the subclass's onActionResult.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.FromServiceMsgFilter;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * Receives the account service's replies: the filter sees each reply first, and what it does not
 * handle goes to onActionResult.
 */
public abstract class BaseActionListener extends IBaseActionListener.Stub {
	/**
	 * While no filter is set, every reply reaches onActionResult.
	 */
	private FromServiceMsgFilter filter;

	public void setFilter(FromServiceMsgFilter filter) {
		this.filter = filter;
	}

	public void onRecvFromMsg(FromServiceMsg msg) {
		// When doFilter returns true the filter has consumed the reply, and the subclass never
		// sees it.
		if (filter != null && filter.doFilter(msg, this)) {
			return;
		}
		onActionResult(msg);
	}

	public abstract void onActionResult(FromServiceMsg msg);
}
