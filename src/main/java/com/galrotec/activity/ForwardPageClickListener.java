/*
 * Click listener that moves the main-body activity forward one page by passing true to navigate.
 */
package com.galrotec.activity;

import android.view.View;

class ForwardPageClickListener  implements View.OnClickListener
{
	final RssMainbodyActivity activity;
	ForwardPageClickListener( RssMainbodyActivity rssMainbodyActivity)
	{
		activity = rssMainbodyActivity;
	}
		@Override
		public void onClick(View view) {
			activity.navigate(true);
		}
}
