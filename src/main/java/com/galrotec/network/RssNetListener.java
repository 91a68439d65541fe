package com.galrotec.network;

import android.os.Bundle;

/**
 * 网络监听器
 *
 */
public interface RssNetListener {
    // 请求开始
    public void onStart();

    // 请求结束
    public void onEnd();

    // 完成响应包的接收
    public void onComplete(Bundle extras);

    // 错误处理
    public void onError(Bundle extras, final int errorCode, final String msg);

    // 接收数据
    public void onData(byte[] data, int len);

}
