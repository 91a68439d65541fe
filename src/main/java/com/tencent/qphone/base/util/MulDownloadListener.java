/*
 * Callbacks FileDownloadDialog runs on the main thread when a download finishes or fails.
 */
package com.tencent.qphone.base.util;

public interface MulDownloadListener {

	void onDownFinished();
	void onDownFailed();

}
