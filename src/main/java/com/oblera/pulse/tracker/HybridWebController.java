/*
 * A single setup call passes the controller the environment, the WebView, whether web events are
 * transformed automatically, and the listener that receives intercepted events.
 */
package com.oblera.pulse.tracker;

import android.webkit.WebView;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.hybrid.PulseHybridEventListener;

/**
 * Connects the web tracker of a page in a WebView to the native tracker.
 */
public interface HybridWebController {
    void setupWebController(PulseEnvironment environment, WebView webView, boolean automaticEventTransform, PulseHybridEventListener listener);
}
