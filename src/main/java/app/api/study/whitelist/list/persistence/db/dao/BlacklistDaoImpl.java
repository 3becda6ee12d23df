package app.api.study.whitelist.list.persistence.db.dao;

import android.arch.persistence.room.RoomDatabase;

/**
 * The BlacklistDao of BlacklistDatabase_Impl, on its database.
 */
public class BlacklistDaoImpl implements BlacklistDao {

    private final RoomDatabase database;

    public BlacklistDaoImpl(RoomDatabase database) {
        this.database = database;
    }
}
