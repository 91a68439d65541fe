/*
 * Callback invoked with a key of type T and its long timeout value.
 */
package com.tencent.qphone.base.kernel;

//超时处理器
public interface TimeoutHandler<T> {
	public void handle(T key,long timeout);
}
