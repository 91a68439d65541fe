/*
 * Hook interface that receives a FromServiceMsg together with the IBaseActionListener it would
 * otherwise reach.
 */
package com.tencent.qphone.base;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * Looks at a reply before its listener does; true means the reply was handled here.
 */
public interface FromServiceMsgFilter {
	boolean doFilter(FromServiceMsg msg, IBaseActionListener listener);
}
