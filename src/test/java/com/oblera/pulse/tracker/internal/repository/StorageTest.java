/*
 * Checks the storage layer on Robolectric's Android database. A file built by hand at schema
 * version 7 opens with its rows intact, and a version 1 file migrates step by step.
 * DatabaseCleaner keeps only the newest rows, and enable_advanced_testing selects an unnamed
 * in-memory database. Helper repository builds a module over a new environment with one option
 * set. Helper create writes a file through the framework SQLite helper, so the module later finds
 * it by name.
 */
package com.oblera.pulse.tracker.internal.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.startup.DatabaseCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private RepositoryDiModule repository(String option, Object value) {
        PulseEnvironment environment = new PulseEnvironment.Builder(context, "app").setConfigurationOption(option, value).build();
        return new RepositoryDiModule(new PulseEnvironmentDiModule(environment));
    }

    /**
     * onCreate runs the statements only when the file does not exist yet, and onUpgrade does
     * nothing. The open writable database is returned, and the caller closes it.
     */
    private SupportSQLiteDatabase create(String name, int version, String... statements) {
        return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name)
                .callback(new SupportSQLiteOpenHelper.Callback(version) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        for (String statement : statements) {
                            db.execSQL(statement);
                        }
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build()).getWritableDatabase();
    }

    /**
     * Reads the first column of the first row as a long; a query that returns no rows would throw
     * from getLong.
     */
    private static long count(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void version7DatabaseKeepsItsIdentities() throws Exception {
        // Builds the version 7 layout with one identity; the file is closed so that the module
        // opens it itself.
        create("pulse7.db", 7,
                "CREATE TABLE `Identity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `change_type` INTEGER NOT NULL, `environment_id` TEXT, `user_id` TEXT, `ad_id` TEXT, `jwe_token` TEXT, `do_tracking_app` INTEGER NOT NULL, `do_tracking_cis` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `ppid` TEXT, `refresh_after` TEXT)",
                "CREATE TABLE `Event` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` TEXT NOT NULL, `identity_ref` INTEGER NOT NULL, `ready` INTEGER NOT NULL, FOREIGN KEY(`identity_ref`) REFERENCES `Identity`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX `index_Event_identity_ref` ON `Event` (`identity_ref`)",
                "CREATE TABLE `Configuration` (`_id` INTEGER NOT NULL, `cis` TEXT, `data_collector` TEXT, `min_version` INTEGER, `configuration_refresh_interval` INTEGER, `configuration_refresh_timestamp` INTEGER, PRIMARY KEY(`_id`))",
                "INSERT INTO Identity VALUES (1, 0, 'env', 'user', 'ad', 'jwe', 1, 1, 1, NULL, NULL)").close();
        // database_name points the module at that file.
        IdentityDao dao = repository("database_name", "pulse7.db").provideIdentityDao();
        // The read runs on a pool thread through supplyAsync, and get waits for its result.
        Identity identity = CompletableFuture.supplyAsync(() -> dao.get(1)).get();
        assertEquals("env", identity.environmentId);
        assertEquals("user", identity.userId);
        assertEquals("ad", identity.adId);
        assertEquals("jwe", identity.jweToken);
    }

    @Test
    public void version1MigratesStepByStep() throws Exception {
        // Version 1 lacks Identity's ready, ppid and refresh_after columns and has no foreign key
        // on Event. Identity 1 has an environment and a token, while identity 2 is a type 2 change
        // with only a user. Event 2 refers to identity 9, which does not exist.
        SupportSQLiteDatabase db = create("pulse1.db", 1,
                "CREATE TABLE `Identity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `change_type` INTEGER NOT NULL, `environment_id` TEXT, `ad_id` TEXT, `user_id` TEXT, `jwe_token` TEXT, `do_tracking_app` INTEGER NOT NULL, `do_tracking_cis` INTEGER NOT NULL)",
                "CREATE TABLE `Event` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` TEXT NOT NULL, `identity_ref` INTEGER NOT NULL, `ready` INTEGER NOT NULL)",
                "CREATE INDEX `index_Event_identity_ref` ON `Event` (`identity_ref`)",
                "INSERT INTO Identity VALUES (1, 0, 'env', 'ad', NULL, 'jwe', 1, 1)",
                "INSERT INTO Identity VALUES (2, 2, NULL, NULL, 'user', NULL, 1, 0)",
                "INSERT INTO Event VALUES (1, '{}', 1, 1)",
                "INSERT INTO Event VALUES (2, '{}', 9, 1)");
        // After the step from 1 to 2, the new ready column is 1 for identity 1 and 0 for identity
        // 2.
        PulseDatabase.MIGRATION_1_2.migrate(db);
        assertEquals(1, count(db, "SELECT ready FROM Identity WHERE _id = 1"));
        assertEquals(0, count(db, "SELECT ready FROM Identity WHERE _id = 2"));
        // The step from 2 to 3 drops the event whose identity is missing, leaves identity 2 as it
        // was and gives Event one foreign key.
        PulseDatabase.MIGRATION_2_3.migrate(db);
        assertEquals(1, count(db, "SELECT COUNT(*) FROM Event"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM Identity WHERE _id = 2 AND user_id = 'user' AND ready = 0"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM pragma_foreign_key_list('Event')"));
        db.close();
    }

    @Test
    public void cleanerKeepsTheNewestRows() {
        // Advanced testing uses the in-memory database, so the only rows are the ones this test
        // adds.
        RepositoryDiModule repository = repository("enable_advanced_testing", true);
        for (int i = 0; i < 5; i++) {
            // The five identities end up with ids 1 to 5, and the lookups below rely on that.
            repository.provideIdentityDao().add(new Identity(0, 5, null, null, null, null, 0, 0, false, null, null));
        }
        for (int i = 0; i < 5; i++) {
            repository.provideEventDao().insert(new Event(0, "{\"n\":" + i + "}", 0, true));
        }
        // As the asserts show, 2 is how many events are kept and 3 is how many identities. Ids 3
        // to 5 remain, and of the events only n = 3 and n = 4 remain.
        new DatabaseCleaner(repository.provideCleanerDao(), 2, 3).clean();
        assertNull(repository.provideIdentityDao().get(2));
        assertNotNull(repository.provideIdentityDao().get(3));
        assertEquals(2, repository.provideEventDao().getEventsForIdentity(5).size());
        assertEquals("{\"n\":3}", repository.provideEventDao().getOldest().body);
    }

    @Test
    public void advancedTestingSelectsTheInMemoryDatabase() {
        // The in-memory database has no name; otherwise the file is pulse.db.
        assertNull(repository("enable_advanced_testing", true).providePulseDatabase().getOpenHelper().getDatabaseName());
        assertEquals("pulse.db", repository("enable_advanced_testing", false).providePulseDatabase().getOpenHelper().getDatabaseName());
    }
}
