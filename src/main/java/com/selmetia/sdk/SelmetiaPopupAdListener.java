package com.selmetia.sdk;

/**
 * The same callback type reports request, display and close outcomes, so what onSucceed means
 * depends on where it was registered.
 */
public interface SelmetiaPopupAdListener {
	/**
	 * 接口请求或展示成功
	 */
	public void onSucceed();
	/**
	 * 接口请求或展示失败
	 * @param errorCode
	 * @param message
	 */
	public void onError(int errorCode, String message);

}
