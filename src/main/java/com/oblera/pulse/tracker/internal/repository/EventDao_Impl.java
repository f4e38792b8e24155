/*
 * Persists and reads Event rows through Room. The constructor builds three entity adapters and two
 * shared statements on one RoomDatabase, and each write method runs its adapter or statement
 * inside its own transaction. insertBody links a new event to the newest Identity row without the
 * caller supplying its id. getEventsForIdentity and getOldest read rows back in ascending `_id`
 * order and rebuild Event objects column by column. Every method blocks, and all but
 * getRequiredConverters first check that they are not called from a suspending transaction.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class EventDao_Impl extends EventDao {
  /**
   * Every method uses this database, and it is passed to each adapter and shared statement so they
   * all prepare against it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEvent;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEvent;

  private final SharedSQLiteStatement __preparedStmtOfInsertBody;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsForIdentity;

  public EventDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EventInsertionAdapter(this, __db);
    this.__deletionAdapterOfEvent = new EventDeletionAdapter(this, __db);
    this.__updateAdapterOfEvent = new EventUpdateAdapter(this, __db);
    this.__preparedStmtOfInsertBody = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks the Identity with the highest `_id`, so the event belongs to
        // whichever identity was stored last. If the Identity table is empty, the subquery yields
        // NULL for `identity_ref`. `_id` is left out of the column list.
        final String _query = "INSERT INTO `Event` (`body`, `ready`, `identity_ref`) VALUES (?, ?, (SELECT `_id` FROM `Identity` ORDER BY `_id` DESC LIMIT 1))";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEventsForIdentity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Event WHERE identity_ref = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEvent(final Event pendingEvent) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // in that case.
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(pendingEvent);
      // Without this mark, endTransaction rolls the insert back; an exception from the adapter
      // skips it, so nothing is committed.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Event pendingEvent) {
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEvent.handle(pendingEvent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Event> events) {
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are deleted in one transaction, so a failure part-way leaves every row of the
      // list in place.
      __deletionAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<Event> events) {
    this.__db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBody(final String body, final int ready) {
    this.__db.assertNotSuspendingTransaction();
    // The statement is shared, so it is taken from the pool here and handed back in the outer
    // finally once the insert has run or failed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertBody.acquire();
    int _argIndex = 1;
    if (body == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, body);
    }
    _argIndex = 2;
    // `ready` is bound as given. The readers map any nonzero value to true, so 2 would read back
    // as ready.
    _stmt.bindLong(_argIndex, ready);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertBody.release(_stmt);
    }
  }

  @Override
  public void deleteEventsForIdentity(final long identityId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventsForIdentity.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, identityId);
    try {
      __db.beginTransaction();
      try {
        // Removes every event of that identity, not only the 100 that getEventsForIdentity
        // returns.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEventsForIdentity.release(_stmt);
    }
  }

  @Override
  public List<Event> getEventsForIdentity(final long identityId) {
    // Returns at most 100 events, lowest `_id` first; an identity with 250 events yields only its
    // oldest 100.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Event WHERE identity_ref = ? ORDER BY _id ASC LIMIT 100", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, identityId);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of `SELECT *` does not matter; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity_ref");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final long _tmpIdentity;
        _tmpIdentity = _cursor.getLong(_cursorIndexOfIdentity);
        final boolean _tmpIsReady;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        // Stored as an integer: 0 is false and any other value is true.
        _tmpIsReady = _tmp != 0;
        final Event _item;
        _item = new Event(_tmpId,_tmpBody,_tmpIdentity,_tmpIsReady);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released whether or not mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Event getOldest() {
    // Oldest event across all identities, judged by `_id`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Event ORDER BY _id ASC LIMIT 1", 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity_ref");
      final int _cursorIndexOfIsReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final Event _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        final long _tmpIdentity;
        _tmpIdentity = _cursor.getLong(_cursorIndexOfIdentity);
        final boolean _tmpIsReady;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReady);
        _tmpIsReady = _tmp != 0;
        _result = new Event(_tmpId,_tmpBody,_tmpIdentity,_tmpIsReady);
      } else {
        // An empty table gives null, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, since every column maps to a long, an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
