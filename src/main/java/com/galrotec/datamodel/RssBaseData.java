/*
 * Base for request handlers that decode TafUniPacket replies, turn nonzero result codes into error
 * messages and track in-flight requests. checkResult gates decodePacket: on failure it sends the
 * error and the packet is replaced by null. Pending requests sit in a static Vector shared by
 * every instance and are matched by RSS_REQ_TYPE alone.
 */
package com.galrotec.datamodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qq.jce.wup.TafUniPacket;
import com.galrotec.activity.RssHandle;

import java.util.Vector;

public class RssBaseData {
	public Context context = null;
	protected static Vector pendingRequests = new Vector();
	public RssHandle handle = null;
	public Handler handler = null;

	public Handler getHandler() {
		return handler;
	}

	public TafUniPacket decodePacket(Bundle bundle, byte[] data,
			int length) {
		TafUniPacket packet = new TafUniPacket();
		packet.setEncodeName("utf8");
		packet.decode(data);
		if (!checkResult(bundle, packet.getTafResultCode()))
			packet = null;
		return packet;
	}

	/**
	 * Sends the error as message -5550000, with requestType, errorType, errorCode and errorString
	 * in its data. handler is used first and handle only when handler is null; with neither set,
	 * the error is dropped.
	 */
	public void sendError(Bundle bundle, int errorType, int errorCode, String errorString) {
		Bundle errorBundle = new Bundle();
		errorBundle.putInt("requestType", bundle.getInt("RSS_REQ_TYPE"));
		errorBundle.putInt("errorType", errorType);
		errorBundle.putInt("errorCode", errorCode);
		errorBundle.putString("errorString", errorString);
		if (this.handler != null) {
			Message message = handler.obtainMessage(-5550000, 0, 0, null);
			message.setData(errorBundle);
			handler.sendMessage(message);
		} else if (handle != null) {
			Message message = handle.obtainMessage(-5550000, 0, 0, null);
			message.setData(errorBundle);
			handle.sendMessage(message);
		}
	}

	/**
	 * Codes 1 to 3 share error code 400001 with different message text. Any other value, including
	 * negatives, gets -5550001.
	 */
	public void sendErrorForCode(Bundle bundle, int resultCode) {
		switch (resultCode) {
		default:
			sendError(bundle, 1, -5550001, "出现未知错误");
			break;
		case 1:
			sendError(bundle, 1, 400001, "请求格式出错");
			break;
		case 2:
			sendError(bundle, 1, 400001, "后台服务因故障不能提供服务");
			break;
		case 3:
			sendError(bundle, 1, 400001, "后台数据库失败");
		}
	}

	public boolean checkResult(Bundle bundle, int resultCode) {
		if (resultCode == 0)
			return true;
		sendErrorForCode(bundle, resultCode);
		return false;
	}

	/**
	 * Two requests count as the same when their RSS_REQ_TYPE ints match, whatever else the bundles
	 * hold; a missing key reads as 0.
	 */
	public boolean isSameRequest(Bundle bundle1, Bundle bundle2) {
		if (bundle1 == null)
			return false;
		if (bundle2 == null)
			return false;
		if (bundle1.getInt("RSS_REQ_TYPE") == bundle2.getInt("RSS_REQ_TYPE"))
			return true;
		return false;
	}

	public byte[] buildRequest(Bundle bundle) {
		return null;
	}

	public Context getContext() {
		return this.context;
	}

	public synchronized void removePending(Bundle bundle) {
		try {
			if ((bundle != null)&& (!pendingRequests.isEmpty()))
				for (int i = 0; i < pendingRequests.size(); ++i) {
					Bundle pending = (Bundle) pendingRequests.get(i);
					if (isSameRequest(bundle, pending))
						pendingRequests.remove(pending);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for null, or when a request of the same type is already pending, so at most
	 * one request per type is queued here.
	 */
	public synchronized boolean addPending(Bundle bundle) {
		if (bundle == null)
			return false;
		if (!pendingRequests.isEmpty()) {
			for (int i = 0; i < pendingRequests.size(); ++i)
				if (isSameRequest(bundle,
						(Bundle) pendingRequests.get(i)))
					return false;
		}
		pendingRequests.add(bundle);
		return true;
	}
}
