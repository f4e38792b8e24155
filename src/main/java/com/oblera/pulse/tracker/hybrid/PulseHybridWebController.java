/*
 * Connects a WebView's pages to native tracking. Page JavaScript calls window.pulseEventHandler,
 * which forwards each event through the AndroidPulseTracker interface to the listener, optionally
 * rewritten first. setupWebController must run before pages load: it stores the environment,
 * listener and view, installs this client and the JavaScript interface, and starts observing the
 * environment's JWE token. Every page start reinstalls the JavaScript handler. For pages on the
 * first page's origin, it also writes the latest token into window.__nativeJwe__; that token is
 * null until the LiveData first delivers one.
 */
package com.oblera.pulse.tracker.hybrid;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Observer;

import com.oblera.pulse.tracker.HybridWebController;
import com.oblera.pulse.tracker.JsonObjectFactories;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PulseHybridWebController extends WebViewClient implements HybridWebController {

    private final static String ACTOR = "actor";
    private final static String DEVICE = "device";
    private static final String SESSION = "session";
    private static final String JWE_IDS = "jweIds";
    private static final String ENVIRONMENT_ID = "environmentId";

    private PulseHybridEventListener pulseHybridEventListener;
    private PulseEnvironment pulseEnvironment;
    private WebView webView;
    private String jweToken;
    private Boolean automaticEventTransform;
    private String pageOrigin;
    /**
     * Stores each new token in jweToken. Pages see a changed token only at their next page start,
     * not when it changes.
     */
    private final Observer<String> jweObserver = jwe -> storeJweToken(jwe);
    // The token is observed while the web view is attached, so a closed screen is not kept alive.
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            pulseEnvironment.getJweTokenLiveData().observeForever(jweObserver);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            pulseEnvironment.getJweTokenLiveData().removeObserver(jweObserver);
        }
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The token is given only to pages of the origin of the first page shown after setup.
        if (pageOrigin == null) pageOrigin = originOf(url);
        this.setupTrackerHybridMode(view, pageOrigin.equals(originOf(url)));
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    @Override
    public void setupWebController(PulseEnvironment environment, WebView webView, boolean automaticEventTransform, PulseHybridEventListener listener) {
        // A second setup first unhooks the previous view's listener and observer, so the old view
        // and environment stop receiving token updates.
        if (this.webView != null) {
            this.webView.removeOnAttachStateChangeListener(attachListener);
            pulseEnvironment.getJweTokenLiveData().removeObserver(jweObserver);
        }
        // Clearing the origin makes the next page that starts choose the origin again.
        pageOrigin = null;
        pulseEnvironment = environment;
        pulseHybridEventListener = listener;
        this.webView = webView;
        this.automaticEventTransform = automaticEventTransform;
        observeJweChanges();
        setupWebView();
    }

    private void setupTrackerHybridMode(WebView view, boolean trusted) {
        // Pages on another origin still get the event bridge, just not the token.
        if (trusted) setupNativeJweToken(view, jweToken);
        setupWebTrackerConnection(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PulseEventHandler(), "AndroidPulseTracker");
        webView.setWebViewClient(this);
    }

    private void observeJweChanges() {
        // Observes at once, since the view may already be attached. The attach listener then stops
        // and resumes observing as the view leaves and returns to a window.
        pulseEnvironment.getJweTokenLiveData().observeForever(jweObserver);
        webView.addOnAttachStateChangeListener(attachListener);
    }

    private void setupNativeJweToken(WebView view, String jwe) {
        String script = String.format("window.__nativeJwe__ = '%s';", jwe);
        view.evaluateJavascript(script, null);
    }

    private void setupWebTrackerConnection(WebView view) {
        view.evaluateJavascript("window.pulseEventHandler = (event) => { AndroidPulseTracker.handleEvent(event); }", null);
    }

    private void storeJweToken(String jweToken) {
        this.jweToken = jweToken;
    }

    /**
     * Replaces session with "0" and actor with a fresh actor object, and ensures a device object
     * that ends with jweIds and environmentId both set to "0". Input that is not a JSON object
     * makes getAsJsonObject throw.
     */
    private String transformInterceptedEvent(String event) {
        JsonObject jsonEvent = JsonParser.parseString(event).getAsJsonObject();
        if (jsonEvent.get(SESSION) != null) jsonEvent.remove(SESSION);
        jsonEvent.addProperty(SESSION, "0");
        if (jsonEvent.get(ACTOR) != null) jsonEvent.remove(ACTOR);
        jsonEvent.add(ACTOR, JsonObjectFactories.createActor());
        if (jsonEvent.get(DEVICE) != null) {
            jsonEvent.remove(JWE_IDS);
            jsonEvent.remove(ENVIRONMENT_ID);
        } else {
            jsonEvent.add(DEVICE, new JsonObject());
        }
        ((JsonObject) jsonEvent.get(DEVICE)).addProperty(JWE_IDS, "0");
        ((JsonObject) jsonEvent.get(DEVICE)).addProperty(ENVIRONMENT_ID, "0");
        return jsonEvent.toString();
    }

    public class PulseEventHandler {

        @JavascriptInterface
        public void handleEvent(String event) {
            // automaticEventTransform is set only by setupWebController. WebView calls
            // JavascriptInterface methods on its own background thread, not the main thread, so
            // the listener is called there too.
            if (automaticEventTransform) {
                event = transformInterceptedEvent(event);
            }
            pulseHybridEventListener.onPulseHybridEventIntercepted(event);
        }
    }
}
