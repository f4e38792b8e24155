/*
 * Abstract store of identity rows, queried by id, by most recent, by most recent ready, or by
 * oldest not yet ready.
 */
package com.oblera.pulse.tracker.internal.repository;

public abstract class IdentityDao {

    public abstract void add(Identity identity);

    public abstract void update(Identity identity);

    public abstract Identity get(long id);

    public abstract Identity getLast();

    public abstract Identity getLastReady();

    public abstract Identity getOldestNotReady();
}
