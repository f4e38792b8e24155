/*
 * Implements the abstract PulseDatabase on Room. It declares the schema for the Event, Identity
 * and Configuration tables, creates them on first open, checks an existing file against that
 * schema, and builds each DAO lazily. Room calls createOpenHelper with its configuration, and the
 * delegate built there creates tables, turns foreign keys on at each open and starts the
 * invalidation tracker, whose table list must match the three tables created here. The DAO getters
 * and clearAllTables all work through this one database instance, so DAOs share its connection and
 * transaction state.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import kotlin.jvm.internal.Intrinsics;

public final class PulseDatabase_Impl extends PulseDatabase {
    /**
     * Cached DAO instances are volatile so the unlocked fast-path read in each getter sees a DAO
     * that another thread fully built inside the lock.
     */
    private volatile CleanerDao _cleanerDao;
    private volatile ConfigurationDao _configurationDao;
    private volatile EventDao _eventDao;
    private volatile IdentityDao _identityDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // The tracker watches these three tables so observing queries are re-run after writes; the
        // empty maps mean there are no shadow tables or views, and a new table must be listed here
        // as well as in createAllTables.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "Event", "Identity", "Configuration");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 8, which Room compares with the file's stored version to choose between
        // create, migrate or validate; of the two hash strings passed below, the first is the
        // identity hash written into room_master_table and the second is accepted as a legacy
        // match.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Event rows point at Identity through identity_ref, and ON DELETE CASCADE removes
                // an identity's events when it is deleted, which only works because onOpen enables
                // foreign keys.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` TEXT NOT NULL, `identity_ref` INTEGER NOT NULL, `ready` INTEGER NOT NULL, FOREIGN KEY(`identity_ref`) REFERENCES `Identity`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Indexes the foreign key column so cascades and lookups by identity avoid a full
                // scan of Event; onValidateSchema expects this exact index name.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_identity_ref` ON `Event` (`identity_ref`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Identity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `change_type` INTEGER NOT NULL, `environment_id` TEXT, `ad_id` TEXT, `user_id` TEXT, `jwe_token` TEXT, `do_tracking_app` INTEGER NOT NULL, `do_tracking_cis` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `ppid` TEXT, `refresh_after` TEXT)");
                // Unlike the other two tables, Configuration's _id is not AUTOINCREMENT, so
                // inserts must supply it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Configuration` (`_id` INTEGER NOT NULL, `cis` TEXT, `data_collector` TEXT, `min_version` INTEGER, `configuration_refresh_interval` INTEGER, `configuration_refresh_timestamp` INTEGER, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in the fixed row 42; Room reads it back on later
                // opens and rejects the file if it differs from the hash given to RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e10a04ab5a77cf26f204272232f8fdb3')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops all three tables so createAllTables can rebuild them when Room takes the
                // destructive migration path.
                db.execSQL("DROP TABLE IF EXISTS `Event`");
                db.execSQL("DROP TABLE IF EXISTS `Identity`");
                db.execSQL("DROP TABLE IF EXISTS `Configuration`");
                List list = PulseDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List list = PulseDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        RoomDatabase.Callback callback = (RoomDatabase.Callback) it.next();
                        callback.getClass();
                        Intrinsics.checkNotNullParameter(db, "db");
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored first so the base class and the DAOs work against it.
                PulseDatabase_Impl.this.mDatabase = db;
                // SQLite leaves foreign keys off per connection by default, so without this the
                // CASCADE on Event.identity_ref would not fire.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Must come after mDatabase is set; it installs what the invalidation tracker
                // needs to notice writes to the three tables.
                PulseDatabase_Impl.this.internalInitInvalidationTracker(db);
                List list = PulseDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Drops any FTS sync triggers before migrations alter tables; this schema declares
                // no FTS tables of its own.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Runs for an existing file that passes the version check: it compares each table's
            // live columns, foreign keys and indices with the expected TableInfo, in the order
            // Event, Identity, Configuration, and returns the first mismatch with expected and
            // found dumps so Room can fail the open.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap columnsEvent = new HashMap(4);
                // Column arguments are name, SQL type, not-null flag, primary-key position (1 for
                // _id, 0 otherwise), default value (none) and the created-from-entity flag.
                columnsEvent.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                columnsEvent.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, 1));
                columnsEvent.put("identity_ref", new TableInfo.Column("identity_ref", "INTEGER", true, 0, null, 1));
                columnsEvent.put("ready", new TableInfo.Column("ready", "INTEGER", true, 0, null, 1));
                HashSet foreignKeysEvent = new HashSet(1);
                // Mirrors the CREATE TABLE clause: identity_ref references Identity._id with
                // CASCADE on delete and NO ACTION on update.
                foreignKeysEvent.add(new TableInfo.ForeignKey("Identity", "CASCADE", "NO ACTION", Arrays.asList("identity_ref"), Arrays.asList("_id")));
                HashSet indicesEvent = new HashSet(1);
                indicesEvent.add(new TableInfo.Index("index_Event_identity_ref", false, Arrays.asList("identity_ref"), Arrays.asList("ASC")));
                TableInfo expectedEvent = new TableInfo("Event", columnsEvent, foreignKeysEvent, indicesEvent);
                TableInfo existingEvent = TableInfo.read(db, "Event");
                if (!expectedEvent.equals(existingEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "Event(com.oblera.pulse.tracker.internal.repository.Event).\n Expected:\n" + expectedEvent + "\n Found:\n" + existingEvent);
                }
                HashMap columnsIdentity = new HashMap(11);
                columnsIdentity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                columnsIdentity.put("change_type", new TableInfo.Column("change_type", "INTEGER", true, 0, null, 1));
                columnsIdentity.put("environment_id", new TableInfo.Column("environment_id", "TEXT", false, 0, null, 1));
                columnsIdentity.put("ad_id", new TableInfo.Column("ad_id", "TEXT", false, 0, null, 1));
                columnsIdentity.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
                columnsIdentity.put("jwe_token", new TableInfo.Column("jwe_token", "TEXT", false, 0, null, 1));
                columnsIdentity.put("do_tracking_app", new TableInfo.Column("do_tracking_app", "INTEGER", true, 0, null, 1));
                columnsIdentity.put("do_tracking_cis", new TableInfo.Column("do_tracking_cis", "INTEGER", true, 0, null, 1));
                columnsIdentity.put("ready", new TableInfo.Column("ready", "INTEGER", true, 0, null, 1));
                columnsIdentity.put("ppid", new TableInfo.Column("ppid", "TEXT", false, 0, null, 1));
                columnsIdentity.put("refresh_after", new TableInfo.Column("refresh_after", "TEXT", false, 0, null, 1));
                TableInfo expectedIdentity = new TableInfo("Identity", columnsIdentity, new HashSet(0), new HashSet(0));
                TableInfo existingIdentity = TableInfo.read(db, "Identity");
                if (!expectedIdentity.equals(existingIdentity)) {
                    return new RoomOpenHelper.ValidationResult(false, "Identity(com.oblera.pulse.tracker.internal.repository.Identity).\n Expected:\n" + expectedIdentity + "\n Found:\n" + existingIdentity);
                }
                HashMap columnsConfiguration = new HashMap(6);
                columnsConfiguration.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                columnsConfiguration.put("cis", new TableInfo.Column("cis", "TEXT", false, 0, null, 1));
                columnsConfiguration.put("data_collector", new TableInfo.Column("data_collector", "TEXT", false, 0, null, 1));
                columnsConfiguration.put("min_version", new TableInfo.Column("min_version", "INTEGER", false, 0, null, 1));
                columnsConfiguration.put("configuration_refresh_interval", new TableInfo.Column("configuration_refresh_interval", "INTEGER", false, 0, null, 1));
                columnsConfiguration.put("configuration_refresh_timestamp", new TableInfo.Column("configuration_refresh_timestamp", "INTEGER", false, 0, null, 1));
                TableInfo expectedConfiguration = new TableInfo("Configuration", columnsConfiguration, new HashSet(0), new HashSet(0));
                TableInfo existingConfiguration = TableInfo.read(db, "Configuration");
                // Only when all three tables match does validation succeed.
                if (expectedConfiguration.equals(existingConfiguration)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "Configuration(com.oblera.pulse.tracker.internal.repository.Configuration).\n Expected:\n" + expectedConfiguration + "\n Found:\n" + existingConfiguration);
            }
        }, "e10a04ab5a77cf26f204272232f8fdb3", "57dba1b72fdeecf70a4a42e195b00f25");
        // Builds the low-level helper from the file name and the RoomOpenHelper callback, so
        // create, upgrade and open events reach the delegate above; a null name gives an in-memory
        // database.
        Context context = configuration.context;
        Intrinsics.checkNotNullParameter(context, "context");
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(context);
        configBuilder.name(configuration.name);
        configBuilder.callback(openHelperCallback);
        SupportSQLiteOpenHelper.Configuration helperConfiguration = configBuilder.build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    /**
     * Double-checked lazy init: the unlocked read returns an existing DAO cheaply, and the
     * re-check under the lock makes two racing threads build a single CleanerDao_Impl; the other
     * DAO getters follow the same pattern.
     */
    @Override
    public CleanerDao cleanerDao() {
        CleanerDao cleanerDao;
        if (this._cleanerDao != null) {
            return this._cleanerDao;
        }
        synchronized (this) {
            if (this._cleanerDao == null) {
                this._cleanerDao = new CleanerDao_Impl(this);
            }
            cleanerDao = this._cleanerDao;
        }
        return cleanerDao;
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, since every row is deleted synchronously.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks to commit so deleting Event and Identity cannot fail
            // partway, and all three deletes commit or roll back together.
            writableDatabase.execSQL("PRAGMA defer_foreign_keys = TRUE");
            writableDatabase.execSQL("DELETE FROM `Event`");
            writableDatabase.execSQL("DELETE FROM `Identity`");
            writableDatabase.execSQL("DELETE FROM `Configuration`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deleted pages back to
            // the main file and VACUUM then shrinks it; VACUUM is skipped while an outer
            // transaction is still open, because SQLite will not vacuum inside one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ConfigurationDao configurationDao() {
        ConfigurationDao configurationDao;
        if (this._configurationDao != null) {
            return this._configurationDao;
        }
        synchronized (this) {
            if (this._configurationDao == null) {
                this._configurationDao = new ConfigurationDao_Impl(this);
            }
            configurationDao = this._configurationDao;
        }
        return configurationDao;
    }

    /**
     * No auto-migrations are declared, so this list and the spec set below are empty.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Maps each DAO interface to the type converter classes its implementation needs, so Room can
     * check the converters given to the builder.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap map = new HashMap();
        map.put(EventDao.class, EventDao_Impl.getRequiredConverters());
        map.put(IdentityDao.class, IdentityDao_Impl.getRequiredConverters());
        map.put(CleanerDao.class, CleanerDao_Impl.getRequiredConverters());
        map.put(ConfigurationDao.class, ConfigurationDao_Impl.getRequiredConverters());
        return map;
    }

    @Override
    public EventDao eventDao() {
        EventDao eventDao;
        if (this._eventDao != null) {
            return this._eventDao;
        }
        synchronized (this) {
            if (this._eventDao == null) {
                this._eventDao = new EventDao_Impl(this);
            }
            eventDao = this._eventDao;
        }
        return eventDao;
    }

    @Override
    public IdentityDao identityDao() {
        IdentityDao identityDao;
        if (this._identityDao != null) {
            return this._identityDao;
        }
        synchronized (this) {
            if (this._identityDao == null) {
                this._identityDao = new IdentityDao_Impl(this);
            }
            identityDao = this._identityDao;
        }
        return identityDao;
    }
}
