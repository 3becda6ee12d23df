package app.api.study.whitelist.list.persistence.db.dao;

import android.arch.persistence.room.RoomDatabase;

/**
 * The WhitelistDao of BlacklistDatabase_Impl, on its database.
 */
public class WhitelistDaoImpl implements WhitelistDao {

    private final RoomDatabase database;

    public WhitelistDaoImpl(RoomDatabase database) {
        this.database = database;
    }
}
