/*
 * Each handler is made on first request, by starting its HandlerThread and wrapping its looper.
 * Client-side storing and business work each run on their own thread and queue.
 */
package com.oblera.pulse.tracker.internal.threads;

import android.os.HandlerThread;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

/**
 * Two threads: the client thread stores what the app hands over, the business thread identifies
 * and dispatches.
 */
public class ThreadsDiModule {

    final Provider<HandlerWrapper> businessThreadHandlerProvider = new SingletonProvider<HandlerWrapper>() {
        @Override
        public HandlerWrapper create() {
            return startThread("PulseBusinessThread");
        }
    };

    final Provider<HandlerWrapper> clientThreadHandlerProvider = new SingletonProvider<HandlerWrapper>() {
        @Override
        public HandlerWrapper create() {
            return startThread("PulseClientThread");
        }
    };

    private static HandlerWrapper startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // wrapper is always built on a running loop.
        return HandlerWrapper.create(thread.getLooper());
    }

    public HandlerWrapper provideBusinessThreadHandler() {
        return businessThreadHandlerProvider.get();
    }

    public HandlerWrapper provideClientThreadHandler() {
        return clientThreadHandlerProvider.get();
    }
}
