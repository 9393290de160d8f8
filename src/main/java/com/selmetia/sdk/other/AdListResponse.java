/*
 * Model decoded from the ads reply. ads starts as an empty list, so a reply without that key
 * leaves it empty rather than null.
 */
package com.selmetia.sdk.other;

import java.util.ArrayList;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;
import com.selmetia.sdk.ad.custom.other.SerializedName;

/** Data of the popup ads reply (command 102). */
public class AdListResponse {
	@SerializedName("ads")
	public ArrayList<AdCocoaDetail> ads = new ArrayList<AdCocoaDetail>();
	@SerializedName("popup_view_flag")
	public int popupViewFlag;
}
