/*
 * Parcelable reply message with public routing fields, private request ids, failure details, a raw
 * byte buffer and an attribute map. Setters fill it on the sending side, and writeToParcel
 * flattens every field. CREATOR rebuilds the message on the other side of a Binder call, such as
 * IBaseActionListener's.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The account service's reply to a ToServiceMsg: a result code (1000 success, 1001 a business
 * failure with its own code), named attributes, extras and a wup buffer.
 */
public class FromServiceMsg implements Parcelable {
	public int appId;
	public String uin;
	public String serviceCmd;
	public int resultCode;
	public Bundle extraData = new Bundle();
	private int requestId;
	/**
	 * Stays -1 until setRequestSsoSeq is called.
	 */
	private int requestSsoSeq = -1;
	private int businessFailCode;
	private String businessFailMsg;
	private byte[] wupBuffer;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	public FromServiceMsg(int appId, int requestId, String uin, String serviceCmd) {
		this.appId = appId;
		this.requestId = requestId;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	public FromServiceMsg(String uin, String serviceCmd) {
		// Sets appId to -1 and requestId to 0.
		this(-1, 0, uin, serviceCmd);
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setRequestSsoSeq(int requestSsoSeq) {
		this.requestSsoSeq = requestSsoSeq;
	}

	public void setMsgResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setMsgSuccess() {
		resultCode = 1000;
	}

	/**
	 * Unlike setMsgResult, this also records the failure code, which getBusinessFailCode returns,
	 * and the failure message.
	 */
	public void setBusinessFail(int resultCode, int failCode, String failMsg) {
		this.resultCode = resultCode;
		this.businessFailCode = failCode;
		this.businessFailMsg = failMsg;
	}

	public int getBusinessFailCode() {
		return businessFailCode;
	}

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public byte[] getWupBuffer() {
		return wupBuffer;
	}

	public void putWupBuffer(byte[] wupBuffer) {
		this.wupBuffer = wupBuffer;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the wire format; CREATOR must read in exactly this order, so a new
	 * field means changing both.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(appId);
		out.writeInt(requestId);
		out.writeString(uin);
		out.writeString(serviceCmd);
		out.writeInt(resultCode);
		out.writeBundle(extraData);
		out.writeInt(requestSsoSeq);
		out.writeInt(businessFailCode);
		out.writeString(businessFailMsg);
		out.writeByteArray(wupBuffer);
		// writeMap writes each value through Parcel.writeValue, so attributes may hold only types
		// a Parcel can write; any other type makes this throw.
		out.writeMap(attributes);
	}

	public static final Parcelable.Creator<FromServiceMsg> CREATOR = new Parcelable.Creator<FromServiceMsg>() {
		public FromServiceMsg createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the four reads come in appId, requestId,
			// uin, serviceCmd order, matching writeToParcel.
			FromServiceMsg msg = new FromServiceMsg(in.readInt(), in.readInt(), in.readString(), in.readString());
			msg.resultCode = in.readInt();
			msg.extraData = in.readBundle(FromServiceMsg.class.getClassLoader());
			msg.requestSsoSeq = in.readInt();
			msg.businessFailCode = in.readInt();
			msg.businessFailMsg = in.readString();
			msg.wupBuffer = in.createByteArray();
			// Fills the map the constructor created instead of replacing it.
			in.readMap(msg.attributes, FromServiceMsg.class.getClassLoader());
			return msg;
		}

		public FromServiceMsg[] newArray(int size) {
			return new FromServiceMsg[size];
		}
	};
}
