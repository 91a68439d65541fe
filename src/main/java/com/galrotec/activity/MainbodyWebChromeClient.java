/*
 * Overrides nothing, so the article WebView keeps its default chrome behaviour; it only holds its
 * activity.
 */
package com.galrotec.activity;

import android.webkit.WebChromeClient;

/**
 * The article screen's chrome client; the WebView's default behaviour is kept.
 */
class MainbodyWebChromeClient extends WebChromeClient {
	final RssMainbodyActivity activity;

	MainbodyWebChromeClient(RssMainbodyActivity activity) {
		this.activity = activity;
	}
}
