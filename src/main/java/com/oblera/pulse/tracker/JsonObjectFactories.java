/*
 * Static helpers that each build a new Gson object for one section of an event. The values come
 * from the environment's property objects and from android.os.Build. Every call returns a new
 * object, so a caller may change it without affecting other events. The actor and device sections
 * carry placeholder ids. The geo section is the only one that can be missing.
 */
package com.oblera.pulse.tracker;

import android.location.Location;
import android.os.Build;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.DeviceProperties;
import com.oblera.pulse.tracker.environment.ProviderProperties;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.environment.TrackerProperties;
import com.oblera.pulse.tracker.internal.utils.ObleraUtils;

/**
 * The standard parts of an event. A "0" value is a placeholder that the tracker fills in when it
 * sends the event: the user in the actor, the environment id and JWE in the device.
 */
public final class JsonObjectFactories {

    /**
     * The actor id, the environment id and the JWE field all share this one value.
     */
    private static final String PLACEHOLDER = "0";

    /**
     * The private constructor keeps the class to its static factories.
     */
    private JsonObjectFactories() {
    }

    public static JsonObject createActor() {
        JsonObject actor = new JsonObject();
        actor.addProperty("@id", PLACEHOLDER);
        return actor;
    }

    /**
     * Product and product type already have their defaults applied in ProviderProperties, so here
     * only productTag can be absent.
     */
    public static JsonObject createProvider(PulseEnvironment environment) {
        ProviderProperties properties = environment.getProviderProperties();
        JsonObject provider = new JsonObject();
        provider.addProperty("@id", properties.getId());
        provider.addProperty("product", properties.getProduct());
        provider.addProperty("productType", properties.getProductType());
        // When productTag is null, the key is left out entirely; it is not written as a JSON null.
        if (properties.getProductTag() != null) {
            provider.addProperty("productTag", properties.getProductTag());
        }
        return provider;
    }

    public static JsonObject createDevice(PulseEnvironment environment) {
        DeviceProperties properties = environment.getDeviceProperties();
        JsonObject device = new JsonObject();
        device.addProperty("environmentId", PLACEHOLDER);
        device.addProperty("jweIds", PLACEHOLDER);
        // The tablet flag is either passed in when DeviceProperties is built or read from a
        // boolean resource.
        device.addProperty("deviceType", properties.isTablet() ? "tablet" : "mobile");
        device.addProperty("osType", "Android");
        // OS version, manufacturer and model are read from android.os.Build on every call, not
        // from the environment.
        device.addProperty("osVersion", Build.VERSION.RELEASE);
        device.addProperty("manufacturer", Build.MANUFACTURER);
        device.addProperty("model", Build.MODEL);
        // This is the user agent that DeviceProperties built once, at construction, including any
        // extra tokens.
        device.addProperty("userAgent", properties.getUserAgent());
        return device;
    }

    /**
     * Copies the four tracker properties as they are; no defaults are applied here.
     */
    public static JsonObject createTracker(PulseEnvironment environment) {
        TrackerProperties properties = environment.getTrackerProperties();
        JsonObject tracker = new JsonObject();
        tracker.addProperty("type", properties.getType());
        tracker.addProperty("name", properties.getName());
        tracker.addProperty("version", properties.getVersionName());
        tracker.addProperty("versionCode", properties.getVersionCode());
        return tracker;
    }

    /**
     * Null when the location provider has no location.
     */
    public static JsonObject createGeoCoordinates(PulseEnvironment environment) {
        // The location is looked up again on each call rather than cached in the event factory.
        Location location = environment.getLocation();
        // With no location there is no geo section at all, so callers must handle a null result.
        if (location == null) {
            return null;
        }
        JsonObject coordinates = new JsonObject();
        coordinates.addProperty("latitude", ObleraUtils.truncateCoordinate(location.getLatitude()));
        coordinates.addProperty("longitude", ObleraUtils.truncateCoordinate(location.getLongitude()));
        return coordinates;
    }
}
