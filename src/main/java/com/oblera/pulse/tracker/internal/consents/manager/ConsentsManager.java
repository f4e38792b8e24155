/*
 * Holds a single Consents reference. volatile makes a value set on one thread visible to gets on
 * any other thread, without locking.
 */
package com.oblera.pulse.tracker.internal.consents.manager;

import com.oblera.pulse.tracker.consents.Consents;

/**
 * Holds the consents last set by the app; null until then.
 */
public class ConsentsManager {
    private volatile Consents consents;

    public Consents getConsents() {
        return consents;
    }

    public void setConsents(Consents consents) {
        this.consents = consents;
    }
}
