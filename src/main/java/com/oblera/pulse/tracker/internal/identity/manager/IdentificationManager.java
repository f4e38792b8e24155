/*
 * Starts the identification pipeline through a configuration listener and fans completion events
 * out to registered listeners. setup reads the CIS URL, and when it is empty nothing starts.
 * Otherwise it creates a Processor that calls invokeListeners, then a Source that feeds it, and
 * asks the source for its first item.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.oblera.pulse.tracker.internal.config.ConfigurationManager;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.utils.SafeList;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

public class IdentificationManager {
    private final ConfigurationManager configurationManager;
    private final SourceFactory sourceFactory;
    private final ProcessorFactory processorFactory;
    private final Provider<String> cisUrlProvider;
    private Source source;
    private Processor processor;
    private final SafeList<Listener> listeners;
    public interface Listener {
        void onIdentificationDone();
    }

    public IdentificationManager(@NonNull ConfigurationManager configurationManager,
                                 @NonNull Provider<String> cisUrlProvider,
                                 @NonNull ProcessorFactory processorFactory,
                                 @NonNull SourceFactory sourceFactory) {
        this.configurationManager = configurationManager;
        this.cisUrlProvider = cisUrlProvider;
        this.sourceFactory = sourceFactory;
        this.processorFactory = processorFactory;
        this.listeners = new SafeList<>();
        // setup is tied to configuration changes, and each run with a URL replaces the processor
        // and source fields with new ones.
        this.configurationManager.addAndInvokeListener(() -> setup());
    }

    public void addListener(@NonNull Listener listener) {
        listeners.add(listener);
    }

    public void invokeListeners() {
        for (Listener listener : listeners) {
            listener.onIdentificationDone();
        }
    }

    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    public void setup() {
        String cisUrl = cisUrlProvider.get();
        // Any exception thrown by the log call is swallowed so the early return still happens;
        // earlier processor and source fields stay as they were.
        if (TextUtils.isEmpty(cisUrl)) {
            try {
                Log.w("PULSE", "Identification routine disabled because URL unknown.");
            } catch (Exception ignored) {
            }
            return;
        }
        // The processor is created first because the source is built around it.
        processor = processorFactory.create(() -> invokeListeners());
        source = sourceFactory.create(processor);
        source.offerNext();
    }
}
