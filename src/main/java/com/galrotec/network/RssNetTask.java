/*
 * Sends postData as one POST on its own thread and reports the outcome to the listener. The
 * listener gets onStart, then onData with the response bytes, or onError on any exception, and
 * always onEnd followed by onComplete.
 */
package com.galrotec.network;

import android.os.Bundle;

import com.galrotec.network.http.Http;

/**
 * 网络请求任务
 */
public class RssNetTask extends Thread {

    private RssNetListener listener; // 网络监听器
    private Bundle extras = null; // 额外数据
    private byte[] postData; // 发送数据

    public void setExtras(Bundle extra) {
        extras = extra;
    }

    public void setListener(RssNetListener listener) {
        this.listener = listener;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    @Override
    public void run() {
        // Without a listener the thread does nothing, not even the request.
        if (listener != null) {
            try {
                listener.onStart();
                byte[] data = Http.requestBytes("http://rss-server.example:8080", postData, "POST", null);
                listener.onData(data, data.length);
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, whatever its cause, is reported as code -1 with the same timeout
                // message.
                listener.onError(extras, -1, "网络连接超时，请重试。");
            } finally {
                listener.onEnd();
                listener.onComplete(extras);
            }
        }
    }
}
