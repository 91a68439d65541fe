/*
 * Carries one request to the account service across the binder: the service and command, the
 * account, a Bundle of extras, an opaque wup buffer and a listener binder for the reply.
 * writeToParcel and CREATOR.createFromParcel are a matched pair that must write and read the same
 * fields in the same order and types. A new field has to be added at the same position in both.
 * Each instance takes an id from a process-wide counter, and the parcel carries that id so the
 * receiving copy keeps the sender's.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request to the account service: the command, the account it is for, its extras and wup
 * buffer, and the listener that receives the reply.
 */
public class ToServiceMsg implements Parcelable {
	/**
	 * Shared by every instance in the process. incrementAndGet keeps ids distinct across threads,
	 * and the first id drawn is 1.
	 */
	private static final AtomicInteger requestIds = new AtomicInteger();

	public String serviceName;
	public String uin;
	public String serviceCmd;
	public Bundle extraData = new Bundle();
	public IBaseActionListener actionListener;
	/**
	 * A value of -1 marks appId, timeout and requestSsoSeq as unset. requestSsoSeq has no setter,
	 * so it changes only when read from a parcel.
	 */
	private int appId = -1;
	private long timeout = -1;
	private boolean needCallback = true;
	private byte[] wupBuffer;
	/**
	 * This also runs inside createFromParcel, where the parcel's id then overwrites the fresh one,
	 * but the counter on the receiving side still advances.
	 */
	private int requestId = requestIds.incrementAndGet();
	private int requestSsoSeq = -1;

	public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
		this.serviceName = serviceName;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	public String getUin() {
		return uin;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public Bundle getExtraData() {
		return extraData;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public boolean isNeedCallback() {
		return needCallback;
	}

	public void setNeedCallback(boolean needCallback) {
		this.needCallback = needCallback;
	}

	public byte[] getWupBuffer() {
		return wupBuffer;
	}

	public void putWupBuffer(byte[] wupBuffer) {
		this.wupBuffer = wupBuffer;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getRequestSsoSeq() {
		return requestSsoSeq;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(serviceName);
		out.writeString(uin);
		out.writeString(serviceCmd);
		out.writeBundle(extraData);
		// Only the listener's binder crosses the process boundary, and a null listener is written
		// as a null binder.
		out.writeStrongBinder(actionListener == null ? null : actionListener.asBinder());
		out.writeInt(appId);
		out.writeLong(timeout);
		// The boolean travels as an int and reads back true only for 1.
		out.writeInt(needCallback ? 1 : 0);
		out.writeByteArray(wupBuffer);
		out.writeInt(requestId);
		out.writeInt(requestSsoSeq);
	}

	public static final Parcelable.Creator<ToServiceMsg> CREATOR = new Parcelable.Creator<ToServiceMsg>() {
		public ToServiceMsg createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three strings are read in the order
			// they were written: serviceName, uin, serviceCmd.
			ToServiceMsg msg = new ToServiceMsg(in.readString(), in.readString(), in.readString());
			// The bundle is read with this class's loader so that Parcelable values inside the
			// extras can be rebuilt.
			msg.extraData = in.readBundle(ToServiceMsg.class.getClassLoader());
			msg.actionListener = IBaseActionListener.Stub.asInterface(in.readStrongBinder());
			msg.appId = in.readInt();
			msg.timeout = in.readLong();
			msg.needCallback = in.readInt() == 1;
			// createByteArray reads the length-prefixed array that writeByteArray wrote, so a null
			// buffer comes back as null.
			msg.wupBuffer = in.createByteArray();
			msg.requestId = in.readInt();
			msg.requestSsoSeq = in.readInt();
			return msg;
		}

		public ToServiceMsg[] newArray(int size) {
			return new ToServiceMsg[size];
		}
	};
}
