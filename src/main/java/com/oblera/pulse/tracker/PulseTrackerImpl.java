/*
 * Tracks events by building a JSON object through a chain of trackers and handing its string form
 * to the Engine. The public constructor makes a root with no parent or transform, and update makes
 * a child that keeps the same environment and engine and adds one Transform. Building walks up to
 * the root, which starts with an empty object. Each level then applies its transform on the way
 * back down, and only the tracker that was called merges the caller's updates last. Consent,
 * identity, tracking and network calls delegate to the engine that the whole chain shares.
 */
package com.oblera.pulse.tracker;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblera.pulse.tracker.consents.Consents;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.hybrid.PulseHybridEventListener;
import com.oblera.pulse.tracker.internal.Engine;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

public class PulseTrackerImpl implements GlobalPulseTracker {

    private final PulseEnvironment pulseEnvironment;
    private final Engine engine;
    private final PulseTrackerImpl parent;
    /**
     * The root points at itself, and every child copies its parent's value, so global() on any
     * tracker in a chain returns the same root.
     */
    private final GlobalPulseTracker global;
    private final Transform transform;

    public PulseTrackerImpl(PulseEnvironment pulseEnvironment, Engine engine) {
        this.pulseEnvironment = pulseEnvironment;
        this.engine = engine;
        this.global = this;
        this.parent = null;
        this.transform = null;
    }

    private PulseTrackerImpl(PulseEnvironment pulseEnvironment, Engine engine, PulseTrackerImpl parent, Transform transform) {
        this.pulseEnvironment = pulseEnvironment;
        this.engine = engine;
        this.global = parent.global;
        this.parent = parent;
        this.transform = transform;
    }

    private JsonObject applyTransform(JsonObject event) {
        return (transform != null) ? transform.apply(event, pulseEnvironment) : event;
    }

    /**
     * Parents are always asked with null updates, so the caller's updates are merged once, at the
     * tracker where build or track was called.
     */
    private JsonObject getEventFromParent() {
        return (parent != null) ? parent.buildEvent(null) : new JsonObject();
    }

    /**
     * Example: a root, then child A with transform Ta, then child B with Tb. B.build(u) gets {}
     * from the root, Ta fills it, Tb adds or replaces keys, and u overwrites any key it shares
     * with them. The event is rebuilt on every call, so transformed values are fresh each time.
     */
    private JsonObject buildEvent(JsonObject updates) {
        JsonObject event = getEventFromParent();
        JsonObject updatedEvent = applyTransform(event);
        return (updates != null) ? mergeProperties(updatedEvent, updates) : updatedEvent;
    }

    /**
     * Adds each update into event in place. JsonObject.add replaces an existing key, so updates
     * win over transformed values.
     */
    private JsonObject mergeProperties(JsonObject event, JsonObject updates) {
        for (Map.Entry<String, JsonElement> property : updates.entrySet()) {
            event.add(property.getKey(), property.getValue());
        }
        return event;
    }

    @Override
    public JsonObject build(JsonObject updates) {
        return buildEvent(updates);
    }

    @Override
    public void track() {
        track(null);
    }

    @Override
    public void trackBlocking() {
         trackBlocking(null, null, null);
    }

    @Override
    public void track(JsonObject updates) {
        JsonElement event = buildEvent(updates);
        engine.postEvent(event.toString());
    }

    @Override
    public void trackBlocking(JsonObject updates, Long timeout, TimeUnit timeUnit) {
        JsonElement event = buildEvent(updates);
        engine.postEventBlocking(event.toString(), timeout, timeUnit);
    }

    @Override
    public void enableTracking(boolean enabled) {
        engine.setTracking(enabled);
    }

    @Override
    public PulseEnvironment getPulseEnvironment() {
        return this.pulseEnvironment;
    }

    @Override
    public GlobalPulseTracker global() {
        return global;
    }

    @Override
    public void resetEnvironmentId() {
        this.engine.resetEnvironmentId();
    }

    public void retryNetworkOperations() {
        this.engine.retryNetworkOperations();
    }

    @Override
    public void setConsents(Consents consents) {
        this.engine.setConsents(consents);
    }

    @Override
    public void setUserIdentified(String userId) {
        this.engine.setUserIdentified(userId);
    }

    @Override
    public void setUserAnonymous() {
        this.engine.setUserAnonymous();
    }

    @Override
    public PulseTracker update(Transform transform) {
        return new PulseTrackerImpl(pulseEnvironment, engine, this, transform);
    }

    @Override
    public void setupHybridMode(WebView webView, HybridWebController hybridWebController, boolean automaticEventTransform, PulseHybridEventListener pulseHybridEventListener) {
        hybridWebController.setupWebController(pulseEnvironment, webView, automaticEventTransform, pulseHybridEventListener);
        // The controller is configured either way, but it becomes the web view's client only when
        // it is a WebViewClient; otherwise a warning is logged.
        if (hybridWebController instanceof WebViewClient) {
            webView.setWebViewClient((WebViewClient) hybridWebController);
        } else {
            Log.w("PULSE", "Passed HybridWebController parameter is not an instance of WebViewClient");
        }

    }

}
