package com.oblera.pulse.tracker.internal.repository;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;

/**
 * Rewrites every column of the row whose _id equals entity.id.
 */
class IdentityUpdateAdapter extends EntityDeletionOrUpdateAdapter<Identity> {

    final IdentityDao_Impl dao;

    /**
     * Creates a new adapter instance.
     *
     * @param dao      Dao used for this adapter.
     * @param database Database used for this adapter.
     */
    public IdentityUpdateAdapter(IdentityDao_Impl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    /**
     * Creates the query of this adapter.
     *
     * @return The query.
     */
    @Override public String createQuery() {
        // The WHERE parameter (12) and the first SET parameter both take entity.id, so _id never
        // changes here. OR REPLACE removes any other row that would clash on a constraint.
        return "UPDATE OR REPLACE `Identity` SET `_id` = ?,`change_type` = ?,`environment_id` = ?,`ad_id` = ?,`user_id` = ?,`jwe_token` = ?,`do_tracking_app` = ?,`do_tracking_cis` = ?,`ready` = ?,`ppid` = ?,`refresh_after` = ? WHERE `_id` = ?";
    }

    /**
     * Binds the fields of the given `entity` into the statement.
     *
     * @param statement The SQLite statement to bind into.
     * @param entity    The entity whose fields to bind into the statement.
     */
    @Override public void bind(SupportSQLiteStatement statement,
            Identity entity) {
        // Positions 1 to 11 mirror the insert adapter, and position 12 is the WHERE key.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.changeType);
        if (entity.environmentId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.environmentId);
        }
        if (entity.adId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.adId);
        }
        if (entity.userId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, entity.userId);
        }
        if (entity.jweToken == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, entity.jweToken);
        }
        statement.bindLong(7, entity.doTrackingApp);
        statement.bindLong(8, entity.doTrackingCis);
        final int _tmp = entity.isReady() ? 1 : 0;
        statement.bindLong(9, _tmp);
        final String _tmpPpIdJson;
        _tmpPpIdJson = IdentityDao_Impl.getPpIdValueConverter(dao).fromPpIdValueToJson(entity.ppId);
        if (_tmpPpIdJson == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, _tmpPpIdJson);
        }
        if (entity.refreshAfter == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, entity.refreshAfter);
        }
        // Binding a different value here than at position 1 would move the row to a new _id.
        statement.bindLong(12, entity.id);
    }
}
