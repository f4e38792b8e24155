/*
 * Declares the Room database and its four DAOs. It also holds the migration instances that
 * OnDiskPulseDatabaseProvider registers, covering upgrades 1→2, 2→3 and 7→8.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.migration.Migration;
import androidx.room.RoomDatabase;

public abstract class PulseDatabase extends RoomDatabase {

    public abstract CleanerDao cleanerDao();

    public abstract EventDao eventDao();

    public abstract ConfigurationDao configurationDao();

    public abstract IdentityDao identityDao();

    // migrations
    static final Migration MIGRATION_1_2 = new Migration1To2();

    static final Migration MIGRATION_2_3 = new Migration2To3();

    static final Migration MIGRATION_7_8 = new Migration7To8();
}
