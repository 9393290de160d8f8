package com.selmetia.sdk;

/**
 * <br>设置广告被点击时的回调函数
 *
 */
public interface OnAdClickListener {
	/**
	 * 当用户响应广告并点击时该方法被调用
	 */
	public void onClick();
}
