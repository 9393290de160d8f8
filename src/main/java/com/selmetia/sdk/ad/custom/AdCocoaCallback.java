package com.selmetia.sdk.ad.custom;

/**
 * Receives a request's outcome: onSucceed with the data, or onError with a code and message.
 */
public interface AdCocoaCallback<T> {
	/**
	 * 请求成功时的回调函数
	 * @param obj 返回的具体信息
	 */
	public void onSucceed(T obj);

	/**
	 * 请求失败时的回调函数
	 * @param errorCode   失败出错代码
	 * @param errorMsg 失败出错信息 
	 */
	public void onError(int errorCode, String errorMsg);
}
