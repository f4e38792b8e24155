package com.oblera.pulse.tracker.internal.repository;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

/**
 * Writes one Identity per call. Parameter positions in bind must follow the column list in
 * createQuery.
 */
class IdentityInsertionAdapter extends EntityInsertionAdapter<Identity> {

    final IdentityDao_Impl dao;

    /**
     * Creates a new adapter instance.
     *
     * @param dao      Dao used for this adapter.
     * @param database Database used for this adapter.
     */
    public IdentityInsertionAdapter(IdentityDao_Impl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    /**
     * Creates the query of this adapter.
     *
     * @return The query.
     */
    @Override public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next _id. For example, id 0
        // inserts a new row, while id 5 replaces any existing row 5 together with all its columns.
        return "INSERT OR REPLACE INTO `Identity` (`_id`,`change_type`,`environment_id`,`ad_id`,`user_id`,`jwe_token`,`do_tracking_app`,`do_tracking_cis`,`ready`,`ppid`,`refresh_after`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Binds the fields of the given `entity` into the statement.
     *
     * @param statement The SQLite statement to bind into.
     * @param entity    The entity whose fields to bind into the statement.
     */
    @Override public void bind(SupportSQLiteStatement statement,
            Identity entity) {
        // 1-based positions. Here ad_id is 4 and user_id is 5, in the order the query lists them.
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
        // ppId is stored as converter-produced text. A null result is stored as NULL, and reads
        // turn it back through the same converter.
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
    }
}
