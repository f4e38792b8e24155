/*
 * Binds an Event to an UPDATE that EventDao_Impl.update runs for each event of a list, all in one
 * transaction. The row is found by the event's id.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("deprecation")
class EventUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  final EventDao_Impl this$0;

  public EventUpdateAdapter(final EventDao_Impl this$0, final RoomDatabase database) {
    super(database);
    this.this$0 = this$0;
    Intrinsics.checkNotNullParameter(database, "database");
  }

  @Override
  public String createQuery() {
    // OR REPLACE removes any other row that would clash with the new values on a uniqueness
    // constraint, instead of failing the update.
    final String _query = "UPDATE OR REPLACE `Event` SET `_id` = ?,`body` = ?,`identity_ref` = ?,`ready` = ? WHERE `_id` = ?";
    return _query;
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object entity) {
    bind(statement, (Event) entity);
  }

  public void bind(final SupportSQLiteStatement statement, final Event entity) {
    int _argIndex = 1;
    // Parameter 1 sets `_id` and parameter 5 selects the row, and both take the same id, so the
    // key never changes. For example, event 7 rewrites row 7 only, and an id with no row updates
    // nothing.
    statement.bindLong(_argIndex, entity.id);
    _argIndex = 2;
    if (entity.body == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, entity.body);
    }
    _argIndex = 3;
    statement.bindLong(_argIndex, entity.identity);
    _argIndex = 4;
    final int _tmp;
    _tmp = entity.isReady ? 1 : 0;
    statement.bindLong(_argIndex, _tmp);
    _argIndex = 5;
    statement.bindLong(_argIndex, entity.id);
  }
}
