/*
 * Remembers push registrations locally so that autoRegisterPush can replay every stored one to the
 * BaseServiceHelper passed in. Each registration is keyed by a string built from uin, push id,
 * status and command. A registration is made either by numeric push id with a status or by command
 * string, and autoRegisterPush tells the two apart by whether pushCmd is empty. The register and
 * unRegister methods here only edit the map, and nothing reaches the helper until autoRegisterPush
 * runs.
 */
package com.tencent.qphone.base.util;

import android.os.RemoteException;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class AppPushInfo 
{
	private static final String tag = "AppPushInfo";
	
	BaseServiceHelper helper;
	public AppPushInfo(BaseServiceHelper helper)
	{
		this.helper = helper;
	}
	/**
	 * One registration. The id form leaves pushCmd as "", and the command form leaves pushId and
	 * iStatus at 0.
	 */
	class PushInfo
	{
		String uin;
	    long pushId;
	    int iStatus;
		BaseActionListener pushCallbacker;
		
		public PushInfo(String uin, long pushId, BaseActionListener pushCallback)
		{
			this.uin = uin;
			this.pushCallbacker = pushCallback;
			this.pushId = pushId;
		}
		
		public PushInfo(String uin, String pushCmd, BaseActionListener pushCallback)
		{
			this.uin = uin;
			this.pushCallbacker = pushCallback;
			this.pushCmd = pushCmd;
		}
		String pushCmd = "";
		
		public String getPushInfoKey()
		{			
			// The map key joins uin, pushId, iStatus and pushCmd with "_". Uin 10001 with id 5 and
			// status 1 gives "10001_5_1_", and a command registration gives "10001_0_0_" plus the
			// command. The callback is not part of it.
			return uin+"_"+pushId+"_"+iStatus+"_"+pushCmd;
		}
		
		public String toString()
		{
			return "uin:"+uin+" pushId:"+pushId+" pushCmd:"+pushCmd+" pushCallbacker:"+pushCallbacker;
		}
		
		 /**
		  * Equality and hash use uin, pushId and pushCmd but not iStatus or the callback, unlike
		  * the map key. One unRegisterPush can therefore remove entries stored under several keys.
		  */
		 @Override
		    public int hashCode() {
		        final int prime = 31;
		        int result = 1;
		        result = prime * result + ((pushCmd == null) ? 0 : pushCmd.hashCode());
		        result = prime * result + (int) (pushId ^ (pushId >>> 32));
		        result = prime * result + ((uin == null) ? 0 : uin.hashCode());
		        return result;
		    }

		    @Override
		    public boolean equals(Object obj) {
		        if (this == obj)
		            return true;
		        if (obj == null)
		            return false;
		        if (getClass() != obj.getClass())
		            return false;
		        PushInfo other = (PushInfo) obj;
		        if (pushCmd == null) {
		            if (other.pushCmd != null)
		                return false;
		        } else if (!pushCmd.equals(other.pushCmd))
		            return false;
		        if (pushId != other.pushId)
		            return false;
		        if (uin == null) {
		            if (other.uin != null)
		                return false;
		        } else if (!uin.equals(other.uin))
		            return false;
		        return true;
		    }
	}
	
	ConcurrentHashMap<String, PushInfo> pushInfos = new ConcurrentHashMap<String, PushInfo>();
	
	public void registerPush(String uin, long pushId, int iStatus, BaseActionListener pushCallback) throws RemoteException
	{
		PushInfo pushInfo = new PushInfo(uin, pushId, pushCallback);
		pushInfo.iStatus = iStatus;
		// The first registration for a key wins. A later one with the same key is dropped, even if
		// it is for another callback.
		if(!pushInfos.containsKey(pushInfo.getPushInfoKey()))
		{
			// putIfAbsent still refuses to overwrite if another thread added the same key after
			// the containsKey check.
			pushInfos.putIfAbsent(pushInfo.getPushInfoKey(), pushInfo);
		}
	}
	
	/**
	 * The callback argument plays no part in matching, since equals ignores it.
	 */
	public void unRegisterPush(String uin, long pushId, BaseActionListener pushCallback) throws RemoteException
	{
		PushInfo pushInfo = new PushInfo(uin, pushId, pushCallback);
		// the map is keyed by strings, so match the stored values by equality, whatever their status
		pushInfos.values().removeAll(Collections.singleton(pushInfo));
	}
	
	public void registerPush(String uin, String pushCmd, BaseActionListener pushCallback)
	{
		PushInfo pushInfo = new PushInfo(uin, pushCmd, pushCallback);
		if(!pushInfos.containsKey(pushInfo.getPushInfoKey()))
		{
			pushInfos.putIfAbsent(pushInfo.getPushInfoKey(), pushInfo);
		}
	}
	
	public void unRegisterPush(String uin, String pushCmd, BaseActionListener pushCallback)
	{
		PushInfo pushInfo = new PushInfo(uin, pushCmd, pushCallback);
		pushInfos.values().removeAll(Collections.singleton(pushInfo));
	}

	protected void autoRegisterPush()
	{
		PushInfo pushInfo = null;
		 // The map's iterator does not throw if registrations change during the loop, and such
		 // changes may or may not be seen.
		 Iterator<PushInfo> its = pushInfos.values().iterator();
		 
		 while(its.hasNext())
		 {
			 pushInfo = its.next();
			 // A RemoteException for one entry is logged, and the loop goes on to the next entry.
			 try
			{
				 if(pushInfo != null)
				 {
					 // no command: the push was registered by id
					 if(pushInfo.pushCmd == null || pushInfo.pushCmd.length() == 0)
						helper.registerPush(pushInfo.uin, pushInfo.pushId, pushInfo.iStatus, pushInfo.pushCallbacker);
					 else
						helper.registerPush(pushInfo.uin, pushInfo.pushCmd, pushInfo.pushCallbacker);
				 }
			}
			catch (RemoteException e)
			{				
				Log.e(tag, "msfSdk autoRegisterPush error", e);
			}
		 }
	}
}
