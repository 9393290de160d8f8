/*
 * Point account record; each field is a boxed Integer or a String keyed by its SerializedName, so
 * any field stays null until something assigns it.
 */
package com.selmetia.sdk.ad.custom;

import com.selmetia.sdk.ad.custom.other.BaseRequest;
import com.selmetia.sdk.ad.custom.other.SerializedName;

public class AdCocoaPoint extends BaseRequest {
	@SerializedName(value="total")
	public Integer total;
	@SerializedName(value="amount")
	public Integer amount;
	@SerializedName(value="used")
	public Integer used;
	@SerializedName(value="balance")
	public Integer balance;
	@SerializedName(value="remark")
	public String remark;
}
