/*
 * Converts models to and from JSON through one shared Gson instance. The instance is set up so
 * that only fields annotated with SerializedName take part, each named by the annotation's value.
 * encode writes those fields, and decode returns null for empty input and wraps Gson's parse
 * failures in ParseException.
 */
package com.selmetia.sdk.ad.custom.other;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;

/**
 * JSON of the models: only fields with a SerializedName, under its key. Keys absent from the JSON
 * leave the field's default.
 */
public class JsonCodec {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    // Gson names only the fields the exclusion strategy below keeps, so the
                    // annotation is present here.
                    return f.getAnnotation(SerializedName.class).value();
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Skips every field that has no annotation, inherited fields included, so such
                    // fields are neither written nor read.
                    return f.getAnnotation(SerializedName.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // Whole classes are never skipped, because filtering is done per field.
                    return false;
                }
            })
            .create();

    public static String encode(Object model) {
        return GSON.toJson(model);
    }

    /** Null for null or empty json. */
    public static <T> T decode(String json, Class<T> type) throws ParseException {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Gson reports malformed JSON as a JsonParseException subtype, which is rethrown here
            // as the checked ParseException.
            return GSON.fromJson(json, type);
        }
        catch (JsonParseException e) {
            throw new ParseException(e);
        }
    }
}
