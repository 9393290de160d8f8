/*
 * Request body for fetching popup ads. count asks for three ads unless it is changed before
 * sending.
 */
package com.selmetia.sdk.other;

import com.selmetia.sdk.ad.custom.other.BaseRequest;
import com.selmetia.sdk.ad.custom.other.SerializedName;

/** Body of the popup ads request (command 102). */
public class AdRequest extends BaseRequest {
	@SerializedName("count")
	public int count = 3;
}
