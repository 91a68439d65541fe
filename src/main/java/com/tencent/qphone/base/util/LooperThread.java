/*
 * Thread that runs an Android Looper so other threads can queue Runnables on it with execute and
 * stop it with quit. mLock guards the handler, looper and flag. run publishes them under the lock
 * and calls notifyAll, so an execute that arrives just after start waits instead of losing its
 * task.
 */
package com.tencent.qphone.base.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LooperThread extends Thread {
	private Handler mHandler;
	private Looper mLooper;
	private boolean mIsLooping = false;
	private Object mLock = new Object();
	
	public LooperThread(String name){
		super(name);
	}

	public final void run(){
		Looper.prepare();
		
		synchronized (mLock) {
			mHandler = new Handler();
			mLooper = Looper.myLooper();
			mIsLooping = true;
			mLock.notifyAll();
		}
		
		/// 进入消息循环
		Looper.loop();
	}
	
	public final void quit() {
		synchronized (mLock) {
			mIsLooping = false;
			mHandler = null;
			
			if(mLooper != null)
				mLooper.quit();
		}
	}

	public final void execute(Runnable r){
		synchronized (mLock) {
			// Started but not yet looping: waits for run to make the handler.
			while (mLooper == null && isAlive()) {
				try {
					mLock.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			// After quit the handler is null, and a never-started thread skips the wait because
			// isAlive is false; both cases drop r with only a log.
			if(mIsLooping && mHandler != null){
				mHandler.post(r);
			}
			else{
				Log.e(this.getName(), "the thread[" + this.getName() + "] hasn't been started or has been ended!");
			}
		}
	}	
}
