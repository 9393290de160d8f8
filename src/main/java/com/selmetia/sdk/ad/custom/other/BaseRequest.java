package com.selmetia.sdk.ad.custom.other;

/**
 * Base of the JSON models.
 */
public class BaseRequest {
}
