/*
 * Saves and reads play progress for VideoItems through the DAO of PlayerDatabase, reached via one
 * shared instance created on first use. Writes are wrapped in an RxJava Observable that runs on
 * the io scheduler and is subscribed with no handlers, so the caller neither waits nor sees a
 * result. Reads call the DAO directly on the caller's thread. saveProgress fills a new record from
 * the item, the times and the current clock, and getPlayingPosition turns a stored record into a
 * resume position.
 */
package app.video.player.record;

import android.content.Context;

import com.elnoren.videoplayer.db.PlayerDatabase;
import com.elnoren.videoplayer.db.PlayerRecord;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RecordManager {

    public static RecordManager instance;

    /**
     * Created on the first call and reused afterwards; the instance holds no state of its own.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public void updateRecordAsync(final Context context, final PlayerRecord record) {
        // Returns at once; the update runs later on an io thread and its true result is discarded.
        Observable.fromCallable((Callable<Boolean>) () -> {
            getDatabase(context).getPlayerDao().updateRecord(record);
            return true;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public void saveProgress(Context context, VideoItem item, long playingTime, long duration) {
        // Only puid, id, name, times and insert time are filled; ext_id and extract stay unset on
        // the new record.
        PlayerRecord record = new PlayerRecord();
        record.setPuid(item.getPuid());
        record.setVideoId(item.getId());
        record.setVideoName(item.getName());
        record.setPlayingTime(playingTime);
        record.setDuration(duration);
        record.setInsertTime(System.currentTimeMillis());

        // Written through the REPLACE insert, so saving again for the same key replaces the
        // earlier row.
        insertRecordAsync(context, record);
    }

    // Resumes only from a record that was not played to the end
    public long getPlayingPosition(Context context, VideoItem item) {
        // Synchronous lookup. With playingTime 30000 and duration 60000 the result is 30000; with
        // playingTime 60000 and duration 60000 the strict less-than fails and the result is 0, as
        // it is when no record exists.
        PlayerRecord record = queryRecord(context, item.getId(), item.getPuid());
        if (record != null && record.getPlayingTime() < record.getDuration())
            return record.getPlayingTime();
        else
            return 0L;
    }

    public PlayerDatabase getDatabase(Context context) {
        // The application context is passed, so the database never depends on the Context given by
        // the caller.
        return PlayerDatabase.getInstance(context.getApplicationContext());
    }

    public void insertRecordAsync(final Context context, final PlayerRecord record) {
        Observable.fromCallable((Callable<Boolean>) () -> {
            getDatabase(context).getPlayerDao().insertRecord(record);
            return true;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public PlayerRecord queryRecord(Context context, String videoId, String puid) {
        // Runs on the calling thread, unlike the insert and update calls above.
        return getDatabase(context).getPlayerDao().queryRecord(videoId, puid);
    }

}
