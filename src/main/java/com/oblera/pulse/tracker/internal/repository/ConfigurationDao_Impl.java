/*
 * Stores and loads the single Configuration row. insert binds each field into an INSERT OR REPLACE
 * inside a transaction and always writes _id 0, so a new configuration takes the old one's key.
 * get reads at most one row, maps SQL NULL to Java null column by column, and returns null when
 * the table is empty.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ConfigurationDao_Impl extends ConfigurationDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert.
   */
  private final EntityInsertionAdapter<Configuration> __insertionAdapterOfConfiguration;

  public ConfigurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfiguration = new EntityInsertionAdapter<Configuration>(__db) {
      @Override
      public String createQuery() {
        // On a conflict with the existing row, OR REPLACE removes it and inserts the new values
        // instead of failing.
        return "INSERT OR REPLACE INTO `Configuration` (`_id`,`cis`,`data_collector`,`min_version`,`configuration_refresh_interval`,`configuration_refresh_timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        // A null configuration throws here, before anything is bound.
        java.util.Objects.requireNonNull(value);
        // A literal 0 is bound rather than value.id; the two agree because the Configuration
        // constructor forces id to 0.
        stmt.bindLong(1, 0L);
        // Placeholders are 1-based and follow the column list of the query. Each boxed field binds
        // an explicit NULL when it is absent.
        if (value.cis == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cis);
        }
        if (value.dataCollector == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dataCollector);
        }
        if (value.version == null) {
          stmt.bindNull(4);
        } else {
          // The Integer is unboxed and widened to a long for binding, and get reads it back with
          // getInt.
          stmt.bindLong(4, value.version);
        }
        if (value.configurationRefreshInterval == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.configurationRefreshInterval);
        }
        if (value.configurationRefreshTimestamp == null) {
          stmt.bindNull(6);
        } else {
          // The refresh timestamp is stored as a long, in the millisecond units that Configuration
          // uses.
          stmt.bindLong(6, value.configurationRefreshTimestamp);
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Configuration configuration) {
    __db.assertNotSuspendingTransaction();
    // A transaction wraps the single insert, so the replace and its binds commit as one unit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfiguration.insert(configuration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Configuration get() {
    // There is no ORDER BY. Only one row is expected, and if several existed the one returned is
    // whichever SQLite yields first.
    final String _sql = "SELECT * FROM `Configuration` LIMIT 1";
    // Zero bind arguments. The query object is released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, and a missing
      // column throws at once instead of misreading data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCis = CursorUtil.getColumnIndexOrThrow(_cursor, "cis");
      final int _cursorIndexOfDataCollector = CursorUtil.getColumnIndexOrThrow(_cursor, "data_collector");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "min_version");
      final int _cursorIndexOfConfigurationRefreshInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration_refresh_interval");
      final int _cursorIndexOfConfigurationRefreshTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration_refresh_timestamp");
      final Configuration _result;
      // An empty table makes moveToFirst return false, and get returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCis;
        if (_cursor.isNull(_cursorIndexOfCis)) {
          _tmpCis = null;
        } else {
          _tmpCis = _cursor.getString(_cursorIndexOfCis);
        }
        final String _tmpDataCollector;
        if (_cursor.isNull(_cursorIndexOfDataCollector)) {
          _tmpDataCollector = null;
        } else {
          _tmpDataCollector = _cursor.getString(_cursorIndexOfDataCollector);
        }
        final Integer _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        }
        final Integer _tmpConfigurationRefreshInterval;
        if (_cursor.isNull(_cursorIndexOfConfigurationRefreshInterval)) {
          _tmpConfigurationRefreshInterval = null;
        } else {
          _tmpConfigurationRefreshInterval = _cursor.getInt(_cursorIndexOfConfigurationRefreshInterval);
        }
        final Long _tmpConfigurationRefreshTimestamp;
        if (_cursor.isNull(_cursorIndexOfConfigurationRefreshTimestamp)) {
          _tmpConfigurationRefreshTimestamp = null;
        } else {
          _tmpConfigurationRefreshTimestamp = _cursor.getLong(_cursorIndexOfConfigurationRefreshTimestamp);
        }
        // The stored _id goes to the constructor that asserts it is 0, so a row with any other id
        // fails that check.
        _result = new Configuration(_tmpId,_tmpCis,_tmpDataCollector,_tmpVersion,_tmpConfigurationRefreshInterval,_tmpConfigurationRefreshTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
