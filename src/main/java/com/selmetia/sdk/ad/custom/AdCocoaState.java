/*
 * Ad action states, each with a numeric code and a display label.
 */
package com.selmetia.sdk.ad.custom;

public enum AdCocoaState {
	DOWNLOAD(0, "下载"), INSTALL(1, "安装"), OPEN(2, "打开"), ERROR(-1, "");

	public int state;
	public String msg;

	AdCocoaState(int state, String msg) {
		this.state = state;
		this.msg = msg;
	}

	/**
	 * Scans all values in order; a code with no match, such as 5, gives ERROR, while 1 gives
	 * INSTALL.
	 */
	public static AdCocoaState getInstance(int state) {
		for (AdCocoaState downState : AdCocoaState.values()) {
			if (downState.state == state) {
				return downState;
			}
		}
		return AdCocoaState.ERROR;
	}
}
