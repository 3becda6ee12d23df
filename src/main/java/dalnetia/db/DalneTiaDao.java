package dalnetia.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import java.util.List;

/**
 * Room data access for the cloud_belrafen table; every query and delete is keyed by the same triple of
 * cloudUserId, cloudType and cfid.
 */
@Dao
public interface DalneTiaDao {

    /**
     * A row whose primary key already exists is replaced whole, so fields left null in the new
     * object overwrite stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFiles(List<DalneTiaFile1> list);

    /**
     * Rows come back as LiveData, which recomputes whenever cloud_belrafen changes; a null userId or
     * cfid matches no row, since "= NULL" is never true in SQL.
     */
    @Query("SELECT * FROM cloud_belrafen WHERE cloudUserId = :userId AND cloudType = :cloudType AND cfid = :cfid")
    LiveData<List<DalneTiaFile1>> queryFiles(String userId, int cloudType,String cfid);

    @Query("DELETE FROM cloud_belrafen WHERE cloudUserId = :userId AND cloudType = :cloudType AND cfid = :cfid")
    int deleteFiles(String userId, int cloudType,String cfid);
}
