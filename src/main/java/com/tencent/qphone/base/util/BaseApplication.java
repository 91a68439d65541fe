/*
 * Application subclass that sets up the SDK's shared process state when the app starts. It stores
 * the context and class loader in statics, registers two broadcast receivers and starts the
 * connection of a single BaseServiceProxy. The receivers turn package add, remove and change
 * broadcasts for BasicConst.MAIN_SERVICE, plus a start broadcast, into onMsf* calls. Each of
 * those, like onMsfConnected and onMsfDisConnected, fans out to every MulServiceInfoListener
 * registered in the static map. getAppid, getHelpCallbacker and needInitSubServie return the
 * defaults 0, null and an empty list.
 */
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.helper.MulServiceInfoListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends Application
{
	private static final String tag = "BaseApplication";
	/**
	 * Set in onCreate and null before it, as are classLoader and serviceProxy.
	 */
	static Context context;
	String packageName;	
	private ServiceIntentReceiver serviceInstallReceiver = new ServiceIntentReceiver();
	private ServiceStartIntentReceiver serviceStartIntentReceiver = new ServiceStartIntentReceiver();
	UIResources resources = null;
	
	private static BaseServiceProxy serviceProxy = null;
	
	public static BaseServiceProxy getBaseServiceProxy()
	{
		
		return serviceProxy;
	}

	public static Context getContext()
	{
		
		return context;
	}
	
	private static Handler handler = new Handler();

	public static Handler getHandler()
	{
		return handler;
	}
	
	public void onCreate()
	{
		super.onCreate();
		// Must come first, because getContext() is used for the receiver registrations just below.
		context = this;
		Log.d(tag, "Sdk registerMsfInstallReceivers...");
		System.out.println("..........##Sdk registerMsfInstallReceivers");
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		getContext().registerReceiver(serviceInstallReceiver, filter);
		
		IntentFilter filter2 = new IntentFilter("com.tencent.qphone.base.receiver");
		getContext().registerReceiver(serviceStartIntentReceiver, filter2);
		// SimpleAccount.readFromParcel reads attributes with this loader, so accounts parceled
		// before onCreate get a null loader.
		classLoader = context.getClassLoader();
		resources = new UIResources(this);
		packageName = this.getPackageName();
		// The proxy is built once per process and kept in a static, while startConn runs on every
		// onCreate.
		if (serviceProxy == null)
		{
			serviceProxy = new BaseServiceProxy(this);
			
		
		}
		serviceProxy.startConn();

	}

	/** The app id this application registers with the account service. */
	public int getAppid()
	{
		return 0;
	}

	public HelperCallbacker getHelpCallbacker()
	{
		return null;
	}

	/** The sub-services to start with the application. */
	public ArrayList needInitSubServie()
	{
		return new ArrayList();
	}

	public void onTerminate()
	{
		super.onTerminate();
	}
	
	static ClassLoader classLoader = null;
	static ConcurrentHashMap<Integer, MulServiceInfoListener> msfServiceInfoListeners = new ConcurrentHashMap<Integer, MulServiceInfoListener>();
	static AtomicInteger seq = new AtomicInteger();
	
	
	
	public static void registerMsfServiceInfoListener(MulServiceInfoListener listener)
	{
		// Ids start at 1 and rise by one per call, so each registration gets a new key. The
		// listener stays in the map until removeMsfServiceInfoListener is called with its id.
		listener.setId(seq.incrementAndGet());
		msfServiceInfoListeners.put(listener.getId(), listener);
	}
	
	public static MulServiceInfoListener removeMsfServiceInfoListener(int id)
	{
		
		return msfServiceInfoListeners.remove(id);
	}
	
	public void onMsfDisConnected()
	{
		// Each listener is called inside its own try, so one that throws is logged and the rest
		// still run. The same pattern repeats in the onMsf* methods below.
		for (Map.Entry<Integer, MulServiceInfoListener> entry : msfServiceInfoListeners.entrySet()) 
		{
			try 
			{
				entry.getValue().onMulDisConnected();			
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
		}
	}


	public void onMsfConnected()
	{

		 
		for (Map.Entry<Integer, MulServiceInfoListener> entry : msfServiceInfoListeners.entrySet()) 
		{
			try 
			{
				entry.getValue().onMulConnected();
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
		}
	}

	public  void onMsfInstalled()
	{
		System.out.println("..........##onMsfInstalled "+msfServiceInfoListeners.size());
		for (Map.Entry<Integer, MulServiceInfoListener> entry : msfServiceInfoListeners.entrySet()) 
		{
			try 
			{
				entry.getValue().onMulInstalled();
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
		}
	}

	public void onMsfRemoved()
	{
		for (Map.Entry<Integer, MulServiceInfoListener> entry : msfServiceInfoListeners.entrySet()) 
		{
			try 
			{
				entry.getValue().onMulRemoved();
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
		}
	}

	public void onMsfChanged()
	{
		
		for (Map.Entry<Integer, MulServiceInfoListener> entry : msfServiceInfoListeners.entrySet()) 
		{
			try 
			{
				entry.getValue().onMulChanged();
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
		}
	}
	
	public  void onMsfStarted()
	{
		System.out.println("..........##onMsfStarted "+msfServiceInfoListeners.size());
		for (Map.Entry<Integer, MulServiceInfoListener> entry : msfServiceInfoListeners.entrySet()) 
		{
			try 
			{
				entry.getValue().onMulStarted();
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
		}
	}
	
	public static ClassLoader getContextClassLoader()
	{
		
		return classLoader;
	}
	
	class ServiceStartIntentReceiver extends BroadcastReceiver
	{

		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.tencent.qphone.base.receiver".equals(action))
			{
				// A missing extra reads as -1. Only the value 2004 leads to onMsfStarted, and
				// other values are ignored.
				int flag = intent.getIntExtra("receive_flag", -1);
				if(flag == 2004)
				{
					onMsfStarted();
				}
			}
			else
			{
				return;
			}
		}
	}

	class ServiceIntentReceiver extends BroadcastReceiver
	{

		public void onReceive(Context context, Intent intent)
		{
			if(intent.getDataString() ==null || !intent.getDataString().startsWith("package:"))
			{
				return;
			}
			// Strips the 8-character "package:" prefix, so "package:com.example.app" leaves
			// "com.example.app" to compare with BasicConst.MAIN_SERVICE. Other packages are
			// ignored.
			String tmpStr = intent.getDataString().substring(8);
			if(tmpStr.equals(BasicConst.MAIN_SERVICE)==false)
			{
				return;
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				onMsfInstalled();
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				onMsfRemoved();
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED))
			{
				onMsfChanged();
			}
			else
			{
				return;
			}
		}
	}
}
