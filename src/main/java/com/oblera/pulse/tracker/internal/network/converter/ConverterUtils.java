package com.oblera.pulse.tracker.internal.network.converter;

import com.google.gson.JsonObject;

/**
 * Utils to be used by many deserializers
 **/
public class ConverterUtils {

    /**
     * Try to get a {@link Boolean} from the provided {@link JsonObject} by using the given key
     *
     * If any error happens {@code null} will be returned.
     */
    public static Boolean getSafeBooleanValue(JsonObject jsonObject, String key) {
        // Any exception from the lookup or the conversion, including a null jsonObject or a value
        // of another type, becomes null, so callers cannot tell a missing key from a bad one.
        try {
            return jsonObject.get(key) != null ? jsonObject.get(key).getAsBoolean() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Try to get a {@link String} from the provided {@link JsonObject} by using the given key
     *
     * If any error happens {@code null} will be returned.
     */
    public static String getSafeStringValue(JsonObject jsonObject, String key) {
        // Same rule as the boolean variant: an absent key, a null object and a failed conversion
        // all give null.
        try {
            return jsonObject.get(key) != null ? jsonObject.get(key).getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
