/*
 * Binds an Event to a delete-by-key statement that Room's deletion adapter runs for one event or
 * many. It runs inside the transactions EventDao_Impl opens, and only the event's id is used.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("deprecation")
class EventDeletionAdapter extends EntityDeletionOrUpdateAdapter {
  final EventDao_Impl this$0;

  public EventDeletionAdapter(final EventDao_Impl this$0,
      final RoomDatabase database) {
    super(database);
    this.this$0 = this$0;
    // Throws on a null database.
    Intrinsics.checkNotNullParameter(database, "database");
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM `Event` WHERE `_id` = ?";
    return _query;
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object entity) {
    // Any entity that is not an Event fails here with a ClassCastException.
    bind(statement, (Event) entity);
  }

  public void bind(final SupportSQLiteStatement statement, final Event entity) {
    int _argIndex = 1;
    // Only `_id` is bound, so body, identity and ready play no part in which row is removed.
    statement.bindLong(_argIndex, entity.id);
  }
}
