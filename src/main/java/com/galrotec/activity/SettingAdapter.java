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
        return 3;
    }

    @Override
    public Object getItem(int i)
    {
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0l;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = null;
        RowViewHolder rowviewholder = null;

        if(view == null){
        	view1 = owner.inflater.inflate(R.layout.setting_item, null);
        	rowviewholder = new RowViewHolder();
        	rowviewholder.titleView = (TextView)view1.findViewById(R.id.title);
        	rowviewholder.dateView = (TextView)view1.findViewById(R.id.date);
        	rowviewholder.sourceView = (TextView)view1.findViewById(R.id.source);
        	rowviewholder.iconView = (ImageView)view1.findViewById(R.id.icon);
        	view1.setTag(rowviewholder);
            
        }else{
        	rowviewholder = (RowViewHolder)view.getTag();
        	view1 = view;
        }

        rowviewholder.titleView.setText(owner.rowItems[i][0]);
        rowviewholder.dateView.setText(owner.rowItems[i][1]);
        rowviewholder.iconView.setImageResource(R.drawable.setting_weibo_icon);
        // Recycled views keep their old text, background and listener, so every row resets the
        // source text here.
        rowviewholder.sourceView.setText(R.string.empty);

        //sdcard处于不可用状态
        if(!RssUtil.isSdCardMounted()){
        	if(1 == i){
                view1.setBackgroundResource(R.color.setting_disabled_bg);
        		rowviewholder.sourceView.setText(R.string.offline);
        		rowviewholder.sourceView.setVisibility(View.VISIBLE);
                view1.setOnTouchListener(new SettingListTouchBlocker(this));
        	}else{
                rowviewholder.sourceView.setVisibility(View.GONE);
                view1.setBackgroundResource(R.drawable.setting_list_item_selector);
                android.view.View.OnTouchListener ontouchlistener = new SettingAdapterTouchListener(this);
                view1.setOnTouchListener(ontouchlistener);
        	}
        }else{
        	// Visibility is set in both branches because a recycled view may have come from the
        	// other row type.
        	if(1 == i){
        		rowviewholder.sourceView.setVisibility(View.VISIBLE);
        	}else{
        		rowviewholder.sourceView.setVisibility(View.GONE);
        	}
        }
        
        return view1;
    }
}
