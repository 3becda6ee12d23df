package app.api.study.whitelist.list.persistence.db.dao;

import android.arch.persistence.room.Dao;

/**
 * Access to the WhitelistEntity table of the web whitelist database (BlacklistDatabase).
 */
@Dao
public interface WhitelistDao {
}
