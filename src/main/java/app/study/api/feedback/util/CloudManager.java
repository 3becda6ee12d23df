/*
 * Keeps feedback messages in one SQLite table in feedback.db. loadMessages maps each row to a
 * FeedbackMessage. insertMessage and updateMessage write every column through the shared values()
 * mapping. Updates find a row by _id, so a message must carry the row id it got on insert or on
 * load.
 */
package app.study.api.feedback.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.feedback.FeedbackMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation kept on the device, per school (fid) and user name: the messages the
 * user sent and the replies fetched from the feedback server.
 */
public class CloudManager extends SQLiteOpenHelper {
    private static final String TABLE = "feedback_message";

    public CloudManager(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, "feedback.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the local row key; id holds the server's "id" field for fetched messages.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, content TEXT,"
                + " info TEXT, mediaType INTEGER, messageType INTEGER, sign INTEGER, state INTEGER, imageName TEXT,"
                + " imagePath TEXT, imageUrl TEXT, owner TEXT, schoolId TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The messages of this school and user, oldest first. */
    public List<FeedbackMessage> loadMessages(String fid, String name) {
        List<FeedbackMessage> list = new ArrayList<>();
        // IS rather than = lets a null fid or name match rows stored with null, which = never
        // matches.
        Cursor c = getReadableDatabase().query(TABLE, null, "schoolId IS ? AND owner IS ?", new String[]{fid, name},
                null, null, "time ASC");
        try {
            while (c.moveToNext()) {
                FeedbackMessage m = new FeedbackMessage();
                m.set_id(c.getInt(c.getColumnIndex("_id")));
                m.setId(c.getInt(c.getColumnIndex("id")));
                m.setContent(c.getString(c.getColumnIndex("content")));
                m.setInfo(c.getString(c.getColumnIndex("info")));
                m.setMediaType(c.getInt(c.getColumnIndex("mediaType")));
                m.setMessageType(c.getInt(c.getColumnIndex("messageType")));
                m.setSign(c.getInt(c.getColumnIndex("sign")));
                m.setState(c.getInt(c.getColumnIndex("state")));
                m.setImageName(c.getString(c.getColumnIndex("imageName")));
                m.setImagePath(c.getString(c.getColumnIndex("imagePath")));
                m.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
                m.setOwner(c.getString(c.getColumnIndex("owner")));
                m.setSchoolId(c.getString(c.getColumnIndex("schoolId")));
                m.setTime(c.getLong(c.getColumnIndex("time")));
                list.add(m);
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            c.close();
        }
        return list;
    }

    /** Inserts the message; returns its row id, or -1 when it failed. */
    public int insertMessage(FeedbackMessage message) {
        // SQLite returns a long row id, or -1 on error, cast to int here; updateMessage needs this
        // value in _id.
        return (int) getWritableDatabase().insert(TABLE, null, values(message));
    }

    /** Rewrites the message's row; returns the number of rows changed. */
    public int updateMessage(FeedbackMessage message) {
        // Matches no row and returns 0 when _id is -1 or unset.
        return getWritableDatabase().update(TABLE, values(message), "_id = ?", new String[]{String.valueOf(message.get_id())});
    }

    private ContentValues values(FeedbackMessage m) {
        // _id is left out, so SQLite assigns it on insert and an update never changes the key.
        ContentValues v = new ContentValues();
        v.put("id", m.getId());
        v.put("content", m.getContent());
        v.put("info", m.getInfo());
        v.put("mediaType", m.getMediaType());
        v.put("messageType", m.getMessageType());
        v.put("sign", m.getSign());
        v.put("state", m.getState());
        v.put("imageName", m.getImageName());
        v.put("imagePath", m.getImagePath());
        v.put("imageUrl", m.getImageUrl());
        v.put("owner", m.getOwner());
        v.put("schoolId", m.getSchoolId());
        v.put("time", m.getTime());
        return v;
    }
}
