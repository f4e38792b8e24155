/*
 * Builds a PpIdValues from an object keyed by vendor name, where each vendor entry holds a
 * ppId1/ppId2 pair. A null input element is treated as an empty object. A vendor that is absent
 * gives null, and a present vendor gives identifiers whose fields are each null when missing or
 * unreadable.
 */
package com.oblera.pulse.tracker.internal.network.converter;

import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.advertising.VendorAdIdentifiers;
import com.oblera.pulse.tracker.advertising.vendors.AdvertisingVendors;

import java.lang.reflect.Type;
import java.util.Locale;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import static com.oblera.pulse.tracker.internal.network.converter.ConverterUtils.getSafeStringValue;

/**
 * Deserialize a {@link com.oblera.pulse.tracker.advertising.PpIdValues} from the JSON
 **/
public class PpIdValuesConverter implements JsonDeserializer<PpIdValues> {

    /**
     * Field names inside each vendor object.
     */
    private static final String PPID1 = "ppId1";
    private static final String PPID2 = "ppId2";

    /**
     * Vendor keys come from the enum constant names lowercased with Locale.ROOT, so XANDR always
     * becomes "xandr" whatever the device locale; Turkish casing, for example, would otherwise
     * change the "i".
     */
    private static final String XANDR = AdvertisingVendors.XANDR.name().toLowerCase(Locale.ROOT);
    private static final String ADFORM = AdvertisingVendors.ADFORM.name().toLowerCase(Locale.ROOT);
    private static final String DELTA = AdvertisingVendors.DELTA.name().toLowerCase(Locale.ROOT);

    @Override
    public PpIdValues deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
        JsonParseException {
        // The caller passes jsonObject.get(PP_ID), which is Java null when the key is absent, and
        // the empty fallback makes all three vendor lookups below return null.
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : new JsonObject();

        JsonObject members = jsonObject;
        // The cast is not guarded, so a vendor key whose value is not an object (a string, say)
        // throws ClassCastException, unlike the field reads inside.
        JsonObject xandrJsonObject = (JsonObject) members.get(XANDR);
        JsonObject adformJsonObject = (JsonObject) members.get(ADFORM);
        JsonObject deltaJsonObject = (JsonObject) members.get(DELTA);

        // Example: {"xandr":{"ppId1":"a"}} gives xandr = ("a", null) while adform and delta stay
        // null. An absent vendor is null, not an empty pair.
        VendorAdIdentifiers xandrPpIds = xandrJsonObject != null ?
            new VendorAdIdentifiers(getSafeStringValue(xandrJsonObject, PPID1),
                                    getSafeStringValue(xandrJsonObject, PPID2)) : null;

        VendorAdIdentifiers adformPpIds = adformJsonObject != null ?
            new VendorAdIdentifiers(getSafeStringValue(adformJsonObject, PPID1),
                                    getSafeStringValue(adformJsonObject, PPID2)) : null;

        VendorAdIdentifiers deltaPpIds = deltaJsonObject != null ?
            new VendorAdIdentifiers(getSafeStringValue(deltaJsonObject, PPID1),
                                    getSafeStringValue(deltaJsonObject, PPID2)) : null;

        // The constructor arguments go in the order xandr, adform, delta.
        return new PpIdValues(xandrPpIds, adformPpIds, deltaPpIds);
    }
}
