/*
 * Carries the result of an app update check (a result code, upgrade type, app id, SDK id, URL,
 * description and title) as a Parcelable so it can be passed between processes. Values come from
 * the full constructor or from a Parcel through CREATOR, and the class has getters but no setters.
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 更新app newdata 信息
 */
public class AppUpdateInfo implements Parcelable
{
	private static final String tag = "AppUpdateInfo";
	
	private int iResult; //是否成功
	private int iUpgradeType;
	/**
	 * Stays 0 when the no-argument constructor is used, as does iUpgradeSdkId, while the three
	 * strings stay null.
	 */
	private int iAppid=0;
	private int iUpgradeSdkId=0;
	private String strUrl;
	private String strUpgradeDesc;
	private String strTitle;
	
	
	public AppUpdateInfo()
	{
	}
		
	public AppUpdateInfo(int iResult, int iUpgradeType, int iAppid, int iUpgradeSdkId, 
			String strUrl, String strUpgradeDesc, String strTitle)
	{
		this.iResult = iResult;
		this.iUpgradeType = iUpgradeType;
		this.iAppid = iAppid;
		this.iUpgradeSdkId = iUpgradeSdkId;
		this.strUrl = strUrl;
		this.strUpgradeDesc = strUpgradeDesc;
		this.strTitle = strTitle;

		
	}

	public int getiResult() {
		return iResult;
	}

	public String getStrUrl() {
		return strUrl;
	}

	public String getStrUpgradeDesc() {
		return strUpgradeDesc;
	}

	public String getStrTitle() {
		return strTitle;
	}

	public int getiUpgradeType() {
		return iUpgradeType;
	}

	public int getiAppid() {
		return iAppid;
	}

	public int getiUpgradeSdkId() {
		return iUpgradeSdkId;
	}

	public static final Parcelable.Creator<AppUpdateInfo> CREATOR = new Parcelable.Creator<AppUpdateInfo>()
	{
		public AppUpdateInfo createFromParcel(Parcel in)
		{
			return new AppUpdateInfo(in);
		}
		
		public AppUpdateInfo[] newArray(int size)
		{
			return new AppUpdateInfo[size];
		}
	};
	
public AppUpdateInfo(Parcel in)
{
	readFromParcel(in);
}

/**
 * Reads the four ints and then the three strings in exactly the order writeToParcel writes them. A
 * change to one order must be made to the other, or every later field is read from the wrong slot.
 * A RuntimeException is logged and rethrown, so a bad parcel still fails the caller.
 */
private void readFromParcel(Parcel in)
{
	try
	{
		iResult = in.readInt();
		iUpgradeType = in.readInt();
		iAppid = in.readInt();
		iUpgradeSdkId = in.readInt();
		strUrl = in.readString();
		strUpgradeDesc = in.readString();
		strTitle = in.readString();

	}
	catch (RuntimeException e)
	{
		Log.d(tag, "readFromParcel RuntimeException", e);
		throw e;
	}
}

public int describeContents()
{
	// No file descriptors are written, so no content flags are reported.
	return 0;
}

public void writeToParcel(Parcel dest, int flags)
{
	try
	{
		dest.writeInt(iResult);
		dest.writeInt(iUpgradeType);
		dest.writeInt(iAppid);
		dest.writeInt(iUpgradeSdkId);
		dest.writeString(strUrl);
		dest.writeString(strUpgradeDesc);
		dest.writeString(strTitle);

	}
	catch (RuntimeException e)
	{
		Log.d(tag, "writeToParcel RuntimeException", e);
		throw e;
	}
}


}
