/*
 * Declares the Room data access for play records in table record_video: insert and update both
 * replace on conflict, and the lookup finds the record for a video id and a puid.
 */
package app.video.player.record;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.videoplayer.db.PlayerRecord;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface RecordDao {

    @Insert(onConflict = REPLACE)
    void insertRecord(PlayerRecord record);

    @Update(onConflict = REPLACE)
    void updateRecord(PlayerRecord record);

    /**
     * Declared with a single-record return, so when no row matches the result is null.
     */
    @Query("SELECT * FROM record_video WHERE video_id = :videoId AND puid = :puid")
    PlayerRecord queryRecord(String videoId, String puid);

}
