package com.oblera.pulse.tracker.internal.repository;

import unnamed.ep4;
import unnamed.gm6;

/**
 * The migrations are static fields so the on-disk provider registers these same instances. Each
 * one steps the schema by exactly one version.
 */
public abstract class PulseDatabase extends gm6 {

    public abstract CleanerDao cleanerDao();

    public abstract EventDao eventDao();

    public abstract ConfigurationDao configurationDao();

    public abstract IdentityDao identityDao();

    // migrations
    static final ep4 MIGRATION_1_2 = new Migration1To2();

    static final ep4 MIGRATION_2_3 = new Migration2To3();

    static final ep4 MIGRATION_7_8 = new Migration7To8();
}
