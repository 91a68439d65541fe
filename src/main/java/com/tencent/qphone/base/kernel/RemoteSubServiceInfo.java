/*
 * Plain holder describing a remote sub-service by component, id, name and version, with toString
 * formatting them for logs.
 */
package com.tencent.qphone.base.kernel;

import android.content.ComponentName;

public class RemoteSubServiceInfo {
	public RemoteSubServiceInfo()
	{
		
	}
	public ComponentName componentName;
	public String serviceId;
	public String serviceName;
	public int version;
	
	public String toString()
	{
		return componentName + " id:" + serviceId + " name:" + serviceName + " v:" + version;
	}
}
