/*
 * Persists Identity rows in the SQLite table Identity. Writes go through two adapter objects, each
 * called inside its own transaction. Reads run one fixed query each, map the first row into an
 * Identity column by column, and return null when nothing matches. The ppid column holds JSON that
 * is turned into PpIdValues by one shared PpIdValueConverter. The adapters reach that converter
 * through the static getPpIdValueConverter accessor, so reads and writes convert with the same
 * instance. Every method asserts it is not running inside a suspending transaction before it
 * touches the database.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.database.Cursor;

import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.internal.repository.converter.PpIdValueConverter;

import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * The adapter fields below are declared with raw types, so calls such as insert(identity) raise
 * unchecked warnings; this annotation suppresses them.
 */
@SuppressWarnings("unchecked")
public final class IdentityDao_Impl extends IdentityDao {
  /**
   * Every query and transaction runs on this database, and the same instance is handed to both
   * adapters.
   */
  private final RoomDatabase __db;

  /**
   * Its SQL is INSERT OR REPLACE with nullif(?, 0) on _id. An Identity with id 0 gets a fresh
   * autoincrement id. A non-zero id that already exists replaces that whole row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfIdentity;

  /**
   * Its SQL is UPDATE OR REPLACE … WHERE _id = ?, and it binds the entity id both as the new _id
   * and as the key. So it rewrites the row with the same id, and changes nothing when no row has
   * that id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIdentity;

  /**
   * Field initializers run before the constructor body, so this converter already exists when the
   * adapters are built and first reach it through getPpIdValueConverter.
   */
  private final PpIdValueConverter __ppIdValueConverter = new PpIdValueConverter();

  public IdentityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapters get this DAO, not just the database, because their bind methods need the
    // private converter to serialise ppId.
    this.__insertionAdapterOfIdentity = new IdentityInsertionAdapter(this, __db);
    this.__updateAdapterOfIdentity = new IdentityUpdateAdapter(this, __db);
  }

  /**
   * An empty list means the database supplies no converters here; this DAO creates its own
   * PpIdValueConverter instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts inside a transaction. If insert throws, setTransactionSuccessful is skipped, so
   * endTransaction rolls the insert back. Otherwise endTransaction commits it.
   */
  @Override
  public void add(Identity identity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIdentity.insert(identity);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when the insert throws;
      // an open transaction would otherwise stay on the connection.
      __db.endTransaction();
    }
  }

  /**
   * Uses the same commit or rollback pattern as add, but through the update adapter. An Identity
   * whose id matches no row leaves the table unchanged and throws nothing here.
   */
  @Override
  public void update(Identity identity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfIdentity.handle(identity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up one row by primary key and returns null when that id is absent. For example, get(42)
   * on a table holding ids 40 and 41 returns null.
   */
  @Override
  public Identity get(long id) {
    final String _sql = "SELECT * FROM Identity WHERE _id = ?";
    // The statement comes from a pool and is sized for one bound argument. It is handed back in
    // the finally block, so it must not be used after release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is rather than a copy, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A table missing one
      // of these columns, such as ppid or refresh_after, makes this throw instead of returning a
      // partial Identity.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfChangeType = CursorUtil.getColumnIndexOrThrow(_cursor, "change_type");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "environment_id");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfJweToken = CursorUtil.getColumnIndexOrThrow(_cursor, "jwe_token");
      final int _cursorIndexOfDoTrackingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_app");
      final int _cursorIndexOfDoTrackingCis = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_cis");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfPpIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ppid");
      final int _cursorIndexOfRefreshAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_after");
      final Identity _result;
      // moveToFirst is false on an empty result, which produces null. Because _id is the primary
      // key, at most one row can match.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpChangeType;
        _tmpChangeType = _cursor.getInt(_cursorIndexOfChangeType);
        final String _tmpEnvironmentId;
        // Nullable TEXT columns keep SQL NULL as Java null instead of turning it into a value.
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAdId;
        if (_cursor.isNull(_cursorIndexOfAdId)) {
          _tmpAdId = null;
        } else {
          _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpJweToken;
        if (_cursor.isNull(_cursorIndexOfJweToken)) {
          _tmpJweToken = null;
        } else {
          _tmpJweToken = _cursor.getString(_cursorIndexOfJweToken);
        }
        final int _tmpDoTrackingApp;
        // The tracking flags are NOT NULL integer columns and are passed through as int without
        // any range check.
        _tmpDoTrackingApp = _cursor.getInt(_cursorIndexOfDoTrackingApp);
        final int _tmpDoTrackingCis;
        _tmpDoTrackingCis = _cursor.getInt(_cursorIndexOfDoTrackingCis);
        final boolean _tmpReady;
        // ready is stored as an integer; any non-zero value reads as true. This mirrors the
        // adapters, which write 1 or 0.
        _tmpReady = _cursor.getInt(_cursorIndexOfReady) != 0;
        String _tmpPpId;
        if (_cursor.isNull(_cursorIndexOfPpIdValue)) {
          _tmpPpId = null;
        } else {
          _tmpPpId = _cursor.getString(_cursorIndexOfPpIdValue);
        }
        // The converter is called even when ppid is NULL and receives null in that case; what it
        // returns for null is up to the converter.
        PpIdValues _tmpPpIdValue =
            __ppIdValueConverter.toPpIdValuesFromJson(_tmpPpId);
        String _tmpRefreshAfter;
        if (_cursor.isNull(_cursorIndexOfRefreshAfter)) {
          _tmpRefreshAfter = null;
        } else {
          _tmpRefreshAfter = _cursor.getString(_cursorIndexOfRefreshAfter);
        }
        _result = new Identity(_tmpId,_tmpChangeType,_tmpEnvironmentId,_tmpUserId,_tmpAdId,_tmpJweToken,_tmpDoTrackingApp,_tmpDoTrackingCis,_tmpReady,_tmpPpIdValue,_tmpRefreshAfter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cleanups run in finally, so an exception during mapping still closes the cursor and
      // returns the statement to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the highest _id whatever its ready flag, or null on an empty table. For
   * ids 3, 7 and 9 it returns 9. The row is mapped exactly as in get.
   */
  @Override
  public Identity getLast() {
    final String _sql = "SELECT * FROM Identity ORDER BY _id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfChangeType = CursorUtil.getColumnIndexOrThrow(_cursor, "change_type");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "environment_id");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfJweToken = CursorUtil.getColumnIndexOrThrow(_cursor, "jwe_token");
      final int _cursorIndexOfDoTrackingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_app");
      final int _cursorIndexOfDoTrackingCis = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_cis");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfPpIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ppid");
      final int _cursorIndexOfRefreshAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_after");
      final Identity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpChangeType;
        _tmpChangeType = _cursor.getInt(_cursorIndexOfChangeType);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAdId;
        if (_cursor.isNull(_cursorIndexOfAdId)) {
          _tmpAdId = null;
        } else {
          _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpJweToken;
        if (_cursor.isNull(_cursorIndexOfJweToken)) {
          _tmpJweToken = null;
        } else {
          _tmpJweToken = _cursor.getString(_cursorIndexOfJweToken);
        }
        final int _tmpDoTrackingApp;
        _tmpDoTrackingApp = _cursor.getInt(_cursorIndexOfDoTrackingApp);
        final int _tmpDoTrackingCis;
        _tmpDoTrackingCis = _cursor.getInt(_cursorIndexOfDoTrackingCis);
        final boolean _tmpReady;
        _tmpReady = _cursor.getInt(_cursorIndexOfReady) != 0;
        String _tmpPpId;
        if (_cursor.isNull(_cursorIndexOfPpIdValue)) {
          _tmpPpId = null;
        } else {
          _tmpPpId = _cursor.getString(_cursorIndexOfPpIdValue);
        }
        PpIdValues _tmpPpIdValue =
            __ppIdValueConverter.toPpIdValuesFromJson(_tmpPpId);
        String _tmpRefreshAfter;
        if (_cursor.isNull(_cursorIndexOfRefreshAfter)) {
          _tmpRefreshAfter = null;
        } else {
          _tmpRefreshAfter = _cursor.getString(_cursorIndexOfRefreshAfter);
        }
        _result = new Identity(_tmpId,_tmpChangeType,_tmpEnvironmentId,_tmpUserId,_tmpAdId,_tmpJweToken,_tmpDoTrackingApp,_tmpDoTrackingCis,_tmpReady,_tmpPpIdValue,_tmpRefreshAfter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Identity getLastReady() {
    // Only rows with ready = 1 count, and the one with the highest id wins. With rows 5 (ready), 8
    // (not ready) and 9 (ready) it returns 9. If 9 were not ready it would return 5. Returns null
    // when no row is ready.
    final String _sql = "SELECT * FROM Identity WHERE `ready` = 1 ORDER BY _id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfChangeType = CursorUtil.getColumnIndexOrThrow(_cursor, "change_type");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "environment_id");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfJweToken = CursorUtil.getColumnIndexOrThrow(_cursor, "jwe_token");
      final int _cursorIndexOfDoTrackingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_app");
      final int _cursorIndexOfDoTrackingCis = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_cis");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfPpIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ppid");
      final int _cursorIndexOfRefreshAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_after");
      final Identity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpChangeType;
        _tmpChangeType = _cursor.getInt(_cursorIndexOfChangeType);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAdId;
        if (_cursor.isNull(_cursorIndexOfAdId)) {
          _tmpAdId = null;
        } else {
          _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpJweToken;
        if (_cursor.isNull(_cursorIndexOfJweToken)) {
          _tmpJweToken = null;
        } else {
          _tmpJweToken = _cursor.getString(_cursorIndexOfJweToken);
        }
        final int _tmpDoTrackingApp;
        _tmpDoTrackingApp = _cursor.getInt(_cursorIndexOfDoTrackingApp);
        final int _tmpDoTrackingCis;
        _tmpDoTrackingCis = _cursor.getInt(_cursorIndexOfDoTrackingCis);
        final boolean _tmpReady;
        _tmpReady = _cursor.getInt(_cursorIndexOfReady) != 0;
        String _tmpPpId;
        if (_cursor.isNull(_cursorIndexOfPpIdValue)) {
          _tmpPpId = null;
        } else {
          _tmpPpId = _cursor.getString(_cursorIndexOfPpIdValue);
        }
        PpIdValues _tmpPpIdValue =
            __ppIdValueConverter.toPpIdValuesFromJson(_tmpPpId);
        String _tmpRefreshAfter;
        if (_cursor.isNull(_cursorIndexOfRefreshAfter)) {
          _tmpRefreshAfter = null;
        } else {
          _tmpRefreshAfter = _cursor.getString(_cursorIndexOfRefreshAfter);
        }
        _result = new Identity(_tmpId,_tmpChangeType,_tmpEnvironmentId,_tmpUserId,_tmpAdId,_tmpJweToken,_tmpDoTrackingApp,_tmpDoTrackingCis,_tmpReady,_tmpPpIdValue,_tmpRefreshAfter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Identity getOldestNotReady() {
    // Picks the lowest _id among rows with ready = 0. With rows 4 (ready), 6 (not ready) and 7
    // (not ready) it returns 6. Returns null once every row is ready.
    final String _sql = "SELECT * FROM Identity WHERE `ready` = 0 ORDER BY _id ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfChangeType = CursorUtil.getColumnIndexOrThrow(_cursor, "change_type");
      final int _cursorIndexOfEnvironmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "environment_id");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfJweToken = CursorUtil.getColumnIndexOrThrow(_cursor, "jwe_token");
      final int _cursorIndexOfDoTrackingApp = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_app");
      final int _cursorIndexOfDoTrackingCis = CursorUtil.getColumnIndexOrThrow(_cursor, "do_tracking_cis");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfPpIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ppid");
      final int _cursorIndexOfRefreshAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_after");
      final Identity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpChangeType;
        _tmpChangeType = _cursor.getInt(_cursorIndexOfChangeType);
        final String _tmpEnvironmentId;
        if (_cursor.isNull(_cursorIndexOfEnvironmentId)) {
          _tmpEnvironmentId = null;
        } else {
          _tmpEnvironmentId = _cursor.getString(_cursorIndexOfEnvironmentId);
        }
        final String _tmpAdId;
        if (_cursor.isNull(_cursorIndexOfAdId)) {
          _tmpAdId = null;
        } else {
          _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpJweToken;
        if (_cursor.isNull(_cursorIndexOfJweToken)) {
          _tmpJweToken = null;
        } else {
          _tmpJweToken = _cursor.getString(_cursorIndexOfJweToken);
        }
        final int _tmpDoTrackingApp;
        _tmpDoTrackingApp = _cursor.getInt(_cursorIndexOfDoTrackingApp);
        final int _tmpDoTrackingCis;
        _tmpDoTrackingCis = _cursor.getInt(_cursorIndexOfDoTrackingCis);
        final boolean _tmpReady;
        _tmpReady = _cursor.getInt(_cursorIndexOfReady) != 0;
        String _tmpPpId;
        if (_cursor.isNull(_cursorIndexOfPpIdValue)) {
          _tmpPpId = null;
        } else {
          _tmpPpId = _cursor.getString(_cursorIndexOfPpIdValue);
        }
        PpIdValues _tmpPpIdValue =
            __ppIdValueConverter.toPpIdValuesFromJson(_tmpPpId);
        String _tmpRefreshAfter;
        if (_cursor.isNull(_cursorIndexOfRefreshAfter)) {
          _tmpRefreshAfter = null;
        } else {
          _tmpRefreshAfter = _cursor.getString(_cursorIndexOfRefreshAfter);
        }
        _result = new Identity(_tmpId,_tmpChangeType,_tmpEnvironmentId,_tmpUserId,_tmpAdId,_tmpJweToken,_tmpDoTrackingApp,_tmpDoTrackingCis,_tmpReady,_tmpPpIdValue,_tmpRefreshAfter);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Static so the separate adapter classes in this package can read the private converter; they
   * pass in the DAO that owns it.
   */
  public static PpIdValueConverter getPpIdValueConverter(IdentityDao_Impl impl) {
    return impl.__ppIdValueConverter;
  }
}
