/*
 * Trims stored events and identities. clean() trims events first, then identities, through methods
 * that a subclass implements.
 */
package com.oblera.pulse.tracker.internal.repository;

public abstract class CleanerDao {

    /**
     * Keeps only the newest events and identities, up to the given counts; 0 removes all.
     */
    public void clean(int eventsAmountToKeep, int identitiesAmountToKeep) {
        trimEvents(eventsAmountToKeep);
        trimIdentities(identitiesAmountToKeep);
    }

    public abstract void trimEvents(int amountToKeep);

    public abstract void trimIdentities(int amountToKeep);
}
