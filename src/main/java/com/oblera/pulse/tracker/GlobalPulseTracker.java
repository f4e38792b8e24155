/*
 * Declares the environment-wide controls of a tracker: turning tracking on or off, resetting the
 * environment id, setting consents, identifying or anonymising the user, and attaching a WebView
 * for hybrid tracking. Because it extends PulseTracker, the same object can also build and track
 * events.
 */
package com.oblera.pulse.tracker;

import android.webkit.WebView;

import com.oblera.pulse.tracker.consents.Consents;
import com.oblera.pulse.tracker.hybrid.PulseHybridEventListener;

/**
 * The settings shared by every tracker of one environment: identity, tracking and consents.
 */
public interface GlobalPulseTracker extends PulseTracker {

    void enableTracking(boolean enabled);

    void resetEnvironmentId();

    void setConsents(Consents consents);

    void setUserIdentified(String userId);

    void setUserAnonymous();

    void setupHybridMode(WebView webView, HybridWebController hybridWebController, boolean automaticEventTransform, PulseHybridEventListener pulseHybridEventListener);
}
