package com.elnoren.mobile.study.home.mainpage.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import java.util.List;

/**
 * The recommendations a user praised (one row per praise).
 */
@Dao
public interface PraiseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PraiseItem item);

    @Query("SELECT * FROM praiseTable WHERE puid = :puid")
    List<PraiseItem> queryByPuid(String puid);

    /** A praise status of 0 (not praised) removes the recommendation's praise rows. */
    @Query("DELETE FROM praiseTable WHERE recommendId = :recommendId AND :praiseStatus = 0")
    int update(String recommendId, int praiseStatus);
}
