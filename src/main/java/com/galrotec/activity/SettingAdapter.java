/*
 * List adapter for the settings screen. The owner activity holds the row texts and the inflater,
 * and getView fills a new or recycled row from rowItems[position]. When the storage card is not
 * mounted, row 1 gets a disabled background, the offline label and a touch listener that swallows
 * input. The other rows get the normal selector background and a SettingAdapterTouchListener.
 * While the card is mounted, only the source label's visibility changes per row.
 */
package com.galrotec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotec.util.RssUtil;

/**
 * Always shows three rows backed by owner.rowItems; row 1 is the offline download setting.
 */
public class SettingAdapter extends BaseAdapter
{
    final RssSettingActivity owner;

    public SettingAdapter(RssSettingActivity activity, Context context)
    {
        super();
        owner = activity;
        // getView inflates through the owner's inflater, so it has to be set before the list asks
        // for views.
        activity.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // Fixed at three rows, so owner.rowItems must have at least three entries, each with a
        // title at index 0 and a date at index 1.
        return 3;
    }

    @Override
    public Object getItem(int position)
    {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = null;
        RowViewHolder holder = null;

        // A new row is inflated once and its child views are cached in a RowViewHolder tag; a
        // recycled row reuses that tag instead of calling findViewById again.
        if(convertView == null){
        	row = owner.inflater.inflate(R.layout.setting_item, null);
        	holder = new RowViewHolder();
        	holder.titleView = (TextView)row.findViewById(R.id.title);
        	holder.dateView = (TextView)row.findViewById(R.id.date);
        	holder.sourceView = (TextView)row.findViewById(R.id.source);
        	holder.iconView = (ImageView)row.findViewById(R.id.icon);
        	row.setTag(holder);
            
        }else{
        	holder = (RowViewHolder)convertView.getTag();
        	row = convertView;
        }

        holder.titleView.setText(owner.rowItems[position][0]);
        holder.dateView.setText(owner.rowItems[position][1]);
        holder.iconView.setImageResource(R.drawable.setting_weibo_icon);
        // Recycled views keep their old text, background and listener, so every row resets the
        // source text here.
        holder.sourceView.setText(R.string.empty);

        //sdcard处于不可用状态
        if(!RssUtil.isSdCardMounted()){
        	if(1 == position){
                row.setBackgroundResource(R.color.setting_disabled_bg);
        		holder.sourceView.setText(R.string.offline);
        		holder.sourceView.setVisibility(View.VISIBLE);
                // This listener consumes every touch, so no click or selection reaches the greyed
                // row.
                row.setOnTouchListener(new SettingListTouchBlocker(this));
        	}else{
                holder.sourceView.setVisibility(View.GONE);
                row.setBackgroundResource(R.drawable.setting_list_item_selector);
                row.setOnTouchListener(new SettingAdapterTouchListener(this));
        	}
        }else{
        	// Visibility is set in both branches because a recycled view may have come from the
        	// other row type.
        	if(1 == position){
        		holder.sourceView.setVisibility(View.VISIBLE);
        	}else{
        		holder.sourceView.setVisibility(View.GONE);
        	}
        }
        
        return row;
    }
}
