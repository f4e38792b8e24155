package com.oblera.pulse.tracker.internal.repository;

import unnamed.gm6;
import unnamed.nk7;
import unnamed.s02;
import unnamed.x20;

@SuppressWarnings("deprecation")
class EventDeletionAdapter extends s02 {
  final EventDao_Impl this$0;

  public EventDeletionAdapter(final EventDao_Impl this$0,
      final gm6 database) {
    super(database);
    this.this$0 = this$0;
    x20.p(database, "database");
  }

  @Override
  public String createQuery() {
    // Only _id is matched, so the other fields of the passed Event may be stale without affecting
    // the delete.
    final String _query = "DELETE FROM `Event` WHERE `_id` = ?";
    return _query;
  }

  @Override
  public void bind(final nk7 statement, final Object entity) {
    bind(statement, (Event) entity);
  }

  public void bind(final nk7 statement, final Event entity) {
    int _argIndex = 1;
    statement.bindLong(_argIndex, entity.id);
  }
}
