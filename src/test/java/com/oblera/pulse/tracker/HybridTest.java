/*
 * Checks the hybrid web bridge in three ways. The native JWE is injected into a page when it
 * starts. Events posted from page JavaScript reach the listener with session and identity fields
 * rewritten. Detaching the WebView stops it observing the JWE live data. A real tracker against
 * the local servers supplies the JWE.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblera.pulse.tracker.hybrid.PulseHybridWebController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HybridTest extends PulseTestSupport {

    /** A WebView that keeps every script it is asked to run. */
    static class RecordingWebView extends WebView {
        final List<String> scripts = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        /**
         * Records the script and runs nothing, so the test reads exactly what the controller asked
         * to execute; the result callback is never called here.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    }

    @Test
    public void pageEventsReachTheListenerAndTheNativeJweIsInjected() throws Exception {
        GlobalPulseTracker tracker = start(builder().build());
        // Waiting for the first identity lets jweTokenLiveData hold a value to compare against the
        // injected script.
        awaitIdentity(1);
        RecordingWebView webView = new RecordingWebView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        // Setting the view as an activity's content attaches it, which the removal at the end
        // undoes.
        Robolectric.setupActivity(Activity.class).setContentView(webView);
        PulseHybridWebController controller = new PulseHybridWebController();
        tracker.setupHybridMode(webView, controller, true, events::add);
        // Setup runs twice with the same view and controller, and the assertions below must hold
        // after the repeat.
        tracker.setupHybridMode(webView, controller, true, events::add);

        controller.onPageStarted(webView, "https://page.example/", null);
        String jwe = (String) com.oblera.pulse.tracker.environment.LiveDataHolder.jweTokenLiveData.getValue();
        // The first recorded script assigns the current JWE to a window global; the third recorded
        // script must not contain that assignment.
        assertEquals("window.__nativeJwe__ = '" + jwe + "';", webView.scripts.get(0));
        controller.onPageStarted(webView, "https://other.example/", null);
        assertFalse(webView.scripts.get(2).contains("__nativeJwe__"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The interface object is looked up by name and called through reflection because the test
        // has no compile-time type for it.
        Object handler = shadowOf(webView).getJavascriptInterface("AndroidPulseTracker");
        handler.getClass().getMethod("handleEvent", String.class)
                .invoke(handler, "{\"type\":\"View\",\"session\":{\"@id\":\"web\"},\"device\":{\"jweIds\":\"x\"}}");
        // The listener gets the event as a JSON string; type passes through, while session, device
        // jweIds and actor id come back as the string 0.
        JsonObject event = JsonParser.parseString(events.get(0)).getAsJsonObject();
        assertEquals("View", event.get("type").getAsString());
        assertEquals("0", event.get("session").getAsString());
        assertEquals("0", event.getAsJsonObject("device").get("jweIds").getAsString());
        assertEquals("0", event.getAsJsonObject("actor").get("@id").getAsString());

        ((ViewGroup) webView.getParent()).removeView(webView);
        // Removing the view from its parent detaches it, and the JWE live data is left with no
        // observers.
        assertFalse(com.oblera.pulse.tracker.environment.LiveDataHolder.jweTokenLiveData.hasObservers());
    }
}
