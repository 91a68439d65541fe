/*
 * Callbacks for base service events (connected, disconnected, changed, installed, removed,
 * started), plus an id that can be set and read.
 */
package com.tencent.qphone.base.helper;

public interface MulServiceInfoListener
{
  public abstract int getId();

  public abstract void onMulConnected();

  public abstract void onMulDisConnected();
 
  public abstract void onMulChanged();
  
  public abstract void onMulInstalled();
  
  public abstract void onMulRemoved();
  
  public abstract void onMulStarted();

  public abstract void setId(int id);
}
