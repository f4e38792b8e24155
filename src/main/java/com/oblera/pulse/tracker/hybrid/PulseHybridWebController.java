package com.oblera.pulse.tracker.hybrid;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblera.pulse.tracker.HybridWebController;
import com.oblera.pulse.tracker.JsonObjectFactories;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import unnamed.cl3;
import unnamed.jl3;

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

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.setupTrackerHybridMode(view);
    }

    @Override
    public void setupWebController(PulseEnvironment environment, WebView webView, boolean automaticEventTransform, PulseHybridEventListener listener) {
        pulseEnvironment = environment;
        pulseHybridEventListener = listener;
        this.webView = webView;
        this.automaticEventTransform = automaticEventTransform;
        observeJweChanges();
        setupWebView();
    }

    private void setupTrackerHybridMode(WebView view) {
        setupNativeJweToken(view, jweToken);
        setupWebTrackerConnection(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PulseEventHandler(), "AndroidPulseTracker");
        webView.setWebViewClient(this);
    }

    private void observeJweChanges() {
        pulseEnvironment.getJweTokenLiveData().observeForever(jwe -> storeJweToken(jwe));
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

    private String transformInterceptedEvent(String event) {
        cl3 jsonEvent = jl3.b(event).c();
        if (jsonEvent.u(SESSION) != null) jsonEvent.v(SESSION);
        jsonEvent.t(SESSION, "0");
        if (jsonEvent.u(ACTOR) != null) jsonEvent.v(ACTOR);
        jsonEvent.q(ACTOR, JsonObjectFactories.createActor());
        if (jsonEvent.u(DEVICE) != null) {
            jsonEvent.v(JWE_IDS);
            jsonEvent.v(ENVIRONMENT_ID);
        } else {
            jsonEvent.q(DEVICE, new cl3());
        }
        ((cl3) jsonEvent.s.get(DEVICE)).t(JWE_IDS, "0");
        ((cl3) jsonEvent.s.get(DEVICE)).t(ENVIRONMENT_ID, "0");
        return jsonEvent.toString();
    }

    public class PulseEventHandler {

        @JavascriptInterface
        public void handleEvent(String event) {
            if (automaticEventTransform) {
                event = transformInterceptedEvent(event);
            }
            pulseHybridEventListener.onPulseHybridEventIntercepted(event);
        }
    }
}
