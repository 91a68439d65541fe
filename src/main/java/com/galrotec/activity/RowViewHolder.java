/*
 * Holds one list row's source, title, date and icon views for reuse.
 */
package com.galrotec.activity;

import android.widget.ImageView;
import android.widget.TextView;

class RowViewHolder
{
	TextView sourceView;
	TextView titleView;
	TextView dateView;
	ImageView iconView;
}
