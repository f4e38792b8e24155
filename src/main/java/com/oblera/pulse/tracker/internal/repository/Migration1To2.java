/*
 * Moves the schema from version 1 to version 2. It adds a NOT NULL ready column to Identity,
 * defaulting to 0. Existing rows that already have both an environment id and a JWE token are
 * marked ready. Then it rebuilds Event under its version 2 definition and creates the
 * Configuration table.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration1To2 extends Migration {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        //identity table
        database.execSQL(
                "ALTER TABLE `Identity` ADD COLUMN `ready` INTEGER NOT NULL DEFAULT 0"
        );

        //These identities are already ready
        database.execSQL(
                "UPDATE `Identity` SET `ready`=1 WHERE (`environment_id` IS NOT NULL AND `jwe_token` IS NOT NULL)"
        );

        //event table
        String tableName = "Event";
        String indexName = "index_Event_identity_ref";

        // The index is dropped first because it stays attached to the renamed table under the same
        // name. Creating it again on the new Event would then fail.
        database.execSQL("DROP INDEX `" + indexName + "`");

        database.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `" + tableName + "_tmp`");

        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`body` TEXT NOT NULL, " +
                "`identity_ref` INTEGER NOT NULL, " +
                "`ready` INTEGER NOT NULL)"
        );
        database.execSQL("CREATE INDEX `" + indexName + "` ON `" + tableName + "` (`identity_ref`)");

        // SELECT * copies by position, so Event_tmp must have exactly the four columns _id, body,
        // identity_ref and ready, in that order.
        database.execSQL("INSERT INTO `" + tableName + "` SELECT * FROM `" + tableName + "_tmp`");
        database.execSQL("DROP TABLE `" + tableName + "_tmp`");

        //configuration table
        final String sqlTableCreateWithPrimaryKey = "CREATE TABLE IF NOT EXISTS `Configuration` (" +
              "`_id` INTEGER NOT NULL, " +
              "`cis` TEXT, " +
              "`data_collector` TEXT, " +
              "`min_version` INTEGER, " +
              "`cis_refresh_interval` INTEGER, " +
              "PRIMARY KEY(`_id`)" +
        ")";
        // IF NOT EXISTS lets this step pass when a Configuration table is already present.
        database.execSQL(sqlTableCreateWithPrimaryKey);

    }
}
