/*
 * Field annotation naming a JSON key, kept at runtime so JsonCodec can read it by reflection.
 */
package com.selmetia.sdk.ad.custom.other;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a model field; JsonCodec reads and writes only fields that carry it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
