/*
 * Rebuilds Identity for version 8 with the eleven-column layout that the DAO reads, including ppid
 * and refresh_after. It copies the rows with SELECT *, which matches columns by position. So the
 * version 7 table must already have eleven columns in this same order. The old table is then
 * dropped and the new one renamed to Identity.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration7To8 extends Migration {

  public Migration7To8() {
    super(7, 8);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
    // Recreate identity table
    String tableName = "Identity";

    String query_ = "CREATE TABLE IF NOT EXISTS `" + tableName + "_new` (" +
          "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
          "`change_type` INTEGER NOT NULL, " +
          "`environment_id` TEXT, " +
          "`user_id` TEXT, " +
          "`ad_id` TEXT, " +
          "`jwe_token` TEXT, " +
          "`do_tracking_app` INTEGER NOT NULL, " +
          "`do_tracking_cis` INTEGER NOT NULL, " +
          "`ready` INTEGER NOT NULL," +
          "`ppid` TEXT, " +
          "`refresh_after` TEXT " +
          ")";

    database.execSQL(query_);

    database.execSQL("INSERT INTO `" + tableName + "_new` SELECT * FROM `" + tableName + "`");

    database.execSQL("DROP TABLE `" + tableName + "`");

    database.execSQL("ALTER TABLE `" + tableName + "_new`" +
          " RENAME TO " +
          "`" + tableName + "`");
  }
}
