/*
 * Writes an Event as a new row, or over an existing one, for EventDao_Impl.insertEvent. bind fills
 * the four placeholders in the order of the column list.
 */
package com.oblera.pulse.tracker.internal.repository;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("deprecation")
class EventInsertionAdapter extends EntityInsertionAdapter {
  final EventDao_Impl this$0;

  public EventInsertionAdapter(final EventDao_Impl this$0, final RoomDatabase database) {
    super(database);
    this.this$0 = this$0;
    Intrinsics.checkNotNullParameter(database, "database");
  }

  @Override
  public String createQuery() {
    // nullif turns an id of 0 into NULL, so an Event not yet stored is inserted without a key of
    // its own. Any other id is kept, and OR REPLACE replaces a row with a clashing key; for
    // example, id 7 overwrites the existing row 7.
    final String _query = "INSERT OR REPLACE INTO `Event` (`_id`,`body`,`identity_ref`,`ready`) VALUES (nullif(?, 0),?,?,?)";
    return _query;
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object entity) {
    bind(statement, (Event) entity);
  }

  public void bind(final SupportSQLiteStatement statement, final Event entity) {
    int _argIndex = 1;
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
    // The boolean is stored as 1 or 0, which the DAO readers turn back into a boolean with `!= 0`.
    _tmp = entity.isReady ? 1 : 0;
    statement.bindLong(_argIndex, _tmp);
  }
}
