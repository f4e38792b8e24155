/*
 * Moves the schema from version 2 to version 3. It rebuilds Identity without the ad_id column. It
 * then deletes events whose identity_ref points at no identity, and rebuilds Event with a foreign
 * key on identity_ref that cascades deletes. Each rebuild follows the same sequence: create a _new
 * table, copy the rows, drop the old table, rename _new.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        //Recreate identity table
        String tableName = "Identity";

        // A copy into a fresh table is used because this migration changes columns and
        // constraints, which SQLite's ALTER TABLE cannot do in place.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "_new` (" +
             "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
             "`change_type` INTEGER NOT NULL, " +
             "`environment_id` TEXT, " +
             "`user_id` TEXT, " +
             "`jwe_token` TEXT, " +
             "`do_tracking_app` INTEGER NOT NULL, " +
             "`do_tracking_cis` INTEGER NOT NULL, " +
             "`ready` INTEGER NOT NULL)"
        );
        // The copy names its columns, so the version 2 Identity's ad_id is left behind.
        String columns = "`_id`, `change_type`, `environment_id`, `user_id`, `jwe_token`, `do_tracking_app`, `do_tracking_cis`, `ready`";
        database.execSQL("INSERT INTO `" + tableName + "_new` (" + columns + ") SELECT " + columns + " FROM `" + tableName + "`");

        // Identity must be renamed back before Event_new is created, because the foreign key
        // refers to the table named Identity.
        database.execSQL("DROP TABLE `" + tableName + "`");
        database.execSQL("ALTER TABLE `" + tableName + "_new`" +
              " RENAME TO " +
              "`" + tableName + "`");

        //Recreate event table to include Foreign key constraint

        database.execSQL("DELETE FROM `Event`" +
              " WHERE `identity_ref`" +
              " NOT IN (SELECT `_id` FROM `" + tableName + "` ORDER BY _id ASC)"
        );

        tableName = "Event";
        String indexName = "index_Event_identity_ref";

        // The index is dropped before creating it under the same name on Event_new; otherwise the
        // CREATE INDEX would clash with the old one.
        database.execSQL("DROP INDEX `" + indexName + "`");

        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "_new` (" +
             "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
             "`body` TEXT NOT NULL, " +
             "`identity_ref` INTEGER NOT NULL, " +
             "`ready` INTEGER NOT NULL, " +
             "FOREIGN KEY(`identity_ref`) REFERENCES `Identity`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE " +
             ")"
        );
        database.execSQL("CREATE INDEX `" + indexName + "` ON `" + tableName + "_new` (`identity_ref`)");

        // The orphan events were deleted before this copy, so every copied identity_ref has a
        // matching identity. The copy matches columns by position, so the old Event must have
        // body, identity_ref and ready in this order.
        database.execSQL("INSERT INTO `" + tableName + "_new`" +
              " SELECT * FROM `" + tableName + "`"
        );
        database.execSQL("DROP TABLE `" + tableName + "`");
        // Once renamed, deleting an Identity row also deletes its events through ON DELETE
        // CASCADE.
        database.execSQL("ALTER TABLE `" + tableName + "_new`" +
              " RENAME TO " +
              "`" + tableName + "`"
        );

    }
}
