/*
 * WebViewClient for the article reader. Links containing "type=page" are stored as currentUrl and
 * loaded through the activity's loadPage, while any other link goes to an external ACTION_VIEW
 * intent. When a page finishes, the loading layout is hidden, the WebView is shown and the
 * prev/next buttons are set from itemPosition. A load error while no SD card is mounted shows a
 * toast and closes the activity.
 */
package com.galrotec.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotec.R;
import com.galrotec.util.RssUtil;

class MainbodyWebViewClient extends WebViewClient {
	final RssMainbodyActivity activity;

	MainbodyWebViewClient(RssMainbodyActivity rssMainbodyActivity) {
		activity = rssMainbodyActivity;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains("type=page")) {
			activity.currentUrl = url;
			activity.loadPage();
			// Returning false lets the WebView load this URL itself as well, after loadPage has
			// run.
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
		// Returning true stops the WebView from loading the external link, which opens only in the
		// other app.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
    {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.webView.setVisibility(View.VISIBLE);
		// Prev and next are enabled from itemPosition against the ends of urlList. A list with one
		// entry disables both.
		if (activity.itemPosition == 0) {
			activity.setPrevButtonEnabled(false);
		} else {
			activity.setPrevButtonEnabled(true);
		}
		if (activity.itemPosition == activity.urlList
				.size() - 1) {
			activity.setNextButtonEnabled(false);
		} else {
			activity.setNextButtonEnabled(true);
		}
		super.onPageFinished(view, url);
    }

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// When the card is mounted, the error gets only the default handling below and the
		// activity stays open.
		if (!RssUtil.isSdCardMounted()) {
			activity.loadingLayout.setVisibility(View.GONE);
			activity.showToast(activity.getString(R.string.connect_server_error));
			activity.finishWithResult();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
