/*
 * Holds the AdCocoaDetail objects decoded from the "ad_list" field of the reply data.
 */
package com.selmetia.sdk.ad.custom.other;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;

import java.util.List;

/**
 * Data of the ad list reply (command 103).
 */
public class AdListRequest extends BaseRequest {
    @SerializedName("ad_list")
    public List<AdCocoaDetail> adList;
}
