/*
 * Turns an identity JSON object into an IdentityResponse. Each top-level field is read through the
 * ConverterUtils helpers, so a missing or mistyped field becomes null instead of failing the whole
 * parse. The nested ppId object is handed to a new PpIdValuesConverter with the same context.
 */
package com.oblera.pulse.tracker.internal.network.converter;

import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.internal.identity.manager.IdentityResponse;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import static com.oblera.pulse.tracker.internal.network.converter.ConverterUtils.getSafeBooleanValue;
import static com.oblera.pulse.tracker.internal.network.converter.ConverterUtils.getSafeStringValue;

/**
 * Deserialize a {@link IdentityResponse} from the JSON
 **/
public class IdentityResponseConverter implements JsonDeserializer<IdentityResponse> {

    /**
     * Keys of the top-level identity object; each constant is read once in deserialize.
     */
    private static final String JWE = "jwe";
    private static final String USER_ID = "userId";
    private static final String ENVIRONMENT_ID = "environmentId";
    private static final String XANDR_AD_ID = "adId";
    private static final String DO_TRACKING = "doTracking";
    private static final String REFRESH_AFTER = "refreshAfter";
    private static final String PP_ID = "ppId";

    @Override
    public IdentityResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
        // Only the per-field reads are guarded; a top-level element that is not an object makes
        // getAsJsonObject throw here.
        JsonObject jsonObject = json.getAsJsonObject();

        // The arguments go in the order environmentId, jwe, userId, adId, doTracking,
        // refreshAfter, ppId. refreshAfter is read as a string, so a numeric 3600 arrives as
        // "3600". An absent ppId key passes null, which PpIdValuesConverter turns into a
        // PpIdValues with three null vendors rather than a null.
        return new IdentityResponse(getSafeStringValue(jsonObject, ENVIRONMENT_ID),
                                    getSafeStringValue(jsonObject, JWE), getSafeStringValue(jsonObject, USER_ID),
                                    getSafeStringValue(jsonObject, XANDR_AD_ID), getSafeBooleanValue(jsonObject, DO_TRACKING),
                                    getSafeStringValue(jsonObject, REFRESH_AFTER),
                                    new PpIdValuesConverter().deserialize(jsonObject.get(PP_ID), PpIdValues.class, context));
    }
}
