/*
 * Model of the registration request, which JsonCodec writes with its four fields under their
 * SerializedName keys.
 */
package com.selmetia.sdk.ad.custom.other;

/**
 * Registration (command 101): the SDK key, the DESede key pair and the encrypted RegisterRequest;
 * the reply's data carries the new client id, or the server's key when ours is refused.
 */
public class InitRequest extends BaseRequest {
    @SerializedName("public_key")
    public String publicKey;
    @SerializedName("keys")
    public String keys;
    @SerializedName("body")
    public String body;
    @SerializedName("client_id")
    public String clientId;

    /**
     * Stores the string as given, so the caller passes text that is already encrypted.
     */
    public void setBody(String body) {
        this.body = body;
    }
}
