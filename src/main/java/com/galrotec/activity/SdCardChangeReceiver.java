package com.galrotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrotec.RssContant;
import com.galrotec.command.RssOfflineCMD;

/**
 * 用于接收SDcard变化的receiver，执行SDcard添加、删除时操作
 * 
 */
public class SdCardChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// MEDIA_MOUNTED sends 9000. Any other action clears pending offline tasks if there are
		// any, sending 9002 in that case, and then always sends 9001. Nothing happens while
		// currentHandle is null.
		if (RssContant.currentHandle != null
			&& intent
				.getAction()
				.equals(
					Intent.ACTION_MEDIA_MOUNTED))
		{
			RssContant.currentHandle.sendEmptyMessage(9000);
		}
		else if (RssContant.currentHandle != null)
		{
			if (RssOfflineCMD
				.getInstance()
				.getPendingCount() > 0)
			{
				// 清除获取图片任务队列
				RssOfflineCMD
					.getInstance()
					.clearPendingTasks();
				if (RssContant.currentHandle != null)
				{
					RssContant.currentHandle.sendEmptyMessage(9002);
				}
			}
			if (RssContant.currentHandle != null)
			{
				RssContant.currentHandle
					.sendEmptyMessage(9001);
			}
		}
	}
}
