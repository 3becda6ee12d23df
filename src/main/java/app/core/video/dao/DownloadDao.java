package app.core.video.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the video download service (FileDownloadService): one row per video it
 * downloads. The service opens it when it starts and closes it when it stops.
 */
public class DownloadDao extends SQLiteOpenHelper {
    public static final String DB_NAME = "video_download.db";
    public static final String TABLE = "downloads";

    private static DownloadDao instance;

    private DownloadDao(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (video_id TEXT PRIMARY KEY, remote_url TEXT, local_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
