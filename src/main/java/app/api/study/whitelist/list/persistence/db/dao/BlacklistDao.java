package app.api.study.whitelist.list.persistence.db.dao;

import android.arch.persistence.room.Dao;

/**
 * Access to the BlacklistEntity table of the web blacklist database (BlacklistDatabase).
 */
@Dao
public interface BlacklistDao {
}
