/*
 * Gives Java access to native config storage. The constructor loads the msfboot library through
 * KernelUtil, so an instance must exist before any of its methods run. Every other method is
 * declared native, including reading, writing, listing and encrypting config values and choosing
 * where they are saved.
 */
package com.tencent.msf.boot.config;

import android.content.Context;

import com.tencent.qphone.base.kernel.KernelUtil;

public class NativeConfigStore {
	private static final String libName = "msfboot";
	
	Context context;

	public NativeConfigStore(Context context) {
		this.context = context;
		KernelUtil.loadLibrary(libName, context);
	}

	public native void setSaveRootPath(String path);

	public native void removeConfig(String key);

	public native void saveEncryptedCoreConfig(byte[] data);

	public native void saveCoreConfig(byte[] data);

	public native byte[] encrpytCoreConfig(byte[] data);

	public native byte[] decrpytCoreConfig(byte[] data);

	public native String readCoreConfig();

	public native String getConfig(String key);

	public native void setConfig(String key, String value);
	
	public native String[] getConfigList(String key);

	public native void loadConfig(Context c, boolean shoudUseInnerFileName);
}
