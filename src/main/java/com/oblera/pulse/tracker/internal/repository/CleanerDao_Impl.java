/*
 * Trims the Event and Identity tables so that only the newest rows by _id remain. The two DELETE
 * statements are SharedSQLiteStatements built once in the constructor. Each trim call acquires
 * one, binds the keep count, runs it in its own transaction and then releases it. clean runs the
 * superclass logic inside a single outer transaction.
 */
package com.oblera.pulse.tracker.internal.repository;

import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CleanerDao_Impl extends CleanerDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfTrimIdentities;

  private final SharedSQLiteStatement __preparedStmtOfTrimEvents;

  public CleanerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfTrimIdentities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks the _id of the (N+1)th newest row, and everything at or below it is
        // deleted. With ids 1..10 and N = 3, OFFSET 3 gives 7, so ids 1..7 go and 8, 9, 10 stay.
        // If N is at least the row count, the subquery gives NULL, "_id <= NULL" is never true,
        // and nothing is deleted.
        final String _query = "DELETE FROM Identity WHERE _id <= (SELECT _id FROM Identity ORDER BY _id DESC LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
    this.__preparedStmtOfTrimEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Event WHERE _id <= (SELECT _id FROM Event ORDER BY _id DESC LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clean(final int eventsAmountToKeep, final int identitiesAmountToKeep) {
    // Transactions opened by calls made from super.clean nest inside this one, so nothing commits
    // until this outer transaction is marked successful and ended.
    __db.beginTransaction();
    try {
      super.clean(eventsAmountToKeep, identitiesAmountToKeep);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void trimEvents(final int amountToKeep) {
    // Room check made before any blocking work on the database.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrimEvents.acquire();
    int _argIndex = 1;
    // Index 1 is the OFFSET placeholder, the number of newest events to keep.
    _stmt.bindLong(_argIndex, amountToKeep);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The release sits in an outer finally, so the shared statement goes back for reuse even
      // when the delete or the transaction throws.
      __preparedStmtOfTrimEvents.release(_stmt);
    }
  }

  @Override
  public void trimIdentities(final int amountToKeep) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrimIdentities.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, amountToKeep);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfTrimIdentities.release(_stmt);
    }
  }
}
