/*
 * Package-private model of the registering app and device, which JsonCodec writes under its four
 * annotated keys.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * The app and device being registered; sent DESede-encrypted inside InitRequest.body.
 */
class RegisterRequest extends BaseRequest {
    @SerializedName("platform_id")
    String platformId;
    @SerializedName("package_name")
    String packageName;
    @SerializedName("device_sign")
    String deviceSign;
    @SerializedName("device_info")
    String deviceInfo;
}
