/*
 * Keeps a meeting's member list in the SQLite table mutlimeeting_users, one row per account with
 * audio, video, share state and role columns. The constructor opens a writable database through
 * MeetingDbHelper. Every method checks the shared db field first and returns 0 or an empty
 * collection once it is null, which finalize arranges when it closes the database and helper. Read
 * methods turn rows into MeetingUserInfo objects with memberState set to 1, and write methods
 * build ContentValues from the same five columns. syncAllUsers, also reached through insertUsers,
 * reads the stored rows first so it can carry their roles over when it replaces the table in one
 * transaction.
 */
package com.calvodor.multiVoice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.meeting.MeetingUserInfo;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MeetingUserDao {
    public static final String TAG = "b";

    /**
     * Opened once in the constructor and shared by every method; it is public and non-final, so
     * setting it to null anywhere makes all methods return 0 or empty results.
     */
    public SQLiteDatabase db = null;
    public MeetingDbHelper helper = null;
    public Context context;

    public MeetingUserDao(Context context) {
        helper = new MeetingDbHelper(context);
        db = helper.getWritableDatabase();
        this.context = context;
    }

    /**
     * query all user assist infos
     *
     * @return
     */
    private Map<String, MeetingUserInfo> queryUsersMap() {
        // Returns an empty map rather than null when the database is gone, so syncAllUsers can
        // call get on the result without a null check.
        if (null == db) {
            return new HashMap<String, MeetingUserInfo>();
        }

        Cursor cursor = null;
        Map<String, MeetingUserInfo> resultMap = null;
        try {
            cursor = db.query("mutlimeeting_users", null, null,
                    null, null, null, null);
            // A cursor with no rows leaves resultMap null, and it is swapped for an empty map
            // after the finally block.
            if (null != cursor && cursor.getCount() > 0) {
                resultMap = new HashMap<String, MeetingUserInfo>(cursor.getCount());
                boolean isFisrtGetColumIndex = true;
                Map<String, Integer> index = new HashMap<String, Integer>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Column positions are looked up on the first row only and reused for the
                    // rest, since they do not change between rows of one cursor.
                    if (isFisrtGetColumIndex) {
                        isFisrtGetColumIndex = false;
                        index.put("account", cursor.getColumnIndex("account"));
                        index.put("audio_state", cursor.getColumnIndex("audio_state"));
                        index.put("video_state", cursor.getColumnIndex("video_state"));
                        index.put("role", cursor.getColumnIndex("role"));
                        index.put("share_state", cursor.getColumnIndex("share_state"));
                    }
                    MeetingUserInfo user = new MeetingUserInfo();
                    user.account = cursor.getString(index.get("account"));
                    user.audioState = cursor.getInt(index.get("audio_state"));
                    user.videoState = cursor.getInt(index.get("video_state"));
                    user.role = cursor.getInt(index.get("role"));
                    user.shareState = cursor.getInt(index.get("share_state"));
                    user.memberState = 1;
                    // Keyed by account, so if two rows share an account the later row replaces the
                    // earlier one.
                    resultMap.put(user.account, user);
                }
            }
        } catch (Exception e) {
            // If reading fails part way, the rows already put in resultMap are still returned, so
            // the map can be partial.
            RKCloudLog.w(TAG, "queryAllUsers--exception info:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if (null == resultMap) {
            resultMap = new HashMap<String, MeetingUserInfo>();
        }

        return resultMap;
    }

    /**
     * clear all data
     *
     * @return
     */
    public final long clearAllUsers() {
        if (null == db) {
            return 0;
        }

        long result = 0;
        try {
            // A null where clause deletes every row, and delete then returns how many were
            // removed; on an exception 0 is returned.
            result = db.delete("mutlimeeting_users", null, null);
        } catch (Exception e) {
            RKCloudLog.w(TAG, "clearAllDatas--exception info:" + e.getMessage());
        }
        return result;
    }

    /**
     * query all member list
     *
     * @return
     */
    public final Map<String, RKCloudMeetingUserBean> queryAllUsers() {
        if (null == db) {
            return new HashMap<String, RKCloudMeetingUserBean>();
        }

        Cursor cursor = null;
        Map<String, RKCloudMeetingUserBean> resultMap = null;
        try {
            cursor = db.query("mutlimeeting_users", null, null, null,
                    null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                resultMap = new HashMap<String, RKCloudMeetingUserBean>(cursor.getCount());
                boolean isFisrtGetColumIndex = true;
                Map<String, Integer> index = new HashMap<String, Integer>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (isFisrtGetColumIndex) {
                        isFisrtGetColumIndex = false;
                        index.put("account", cursor.getColumnIndex("account"));
                        index.put("audio_state", cursor.getColumnIndex("audio_state"));
                        index.put("video_state", cursor.getColumnIndex("video_state"));
                        index.put("role", cursor.getColumnIndex("role"));
                        index.put("share_state", cursor.getColumnIndex("share_state"));
                    }

                    // The objects are MeetingUserInfo instances typed as RKCloudMeetingUserBean;
                    // memberState is fixed at 1 for every row rather than read from the table.
                    RKCloudMeetingUserBean user = new MeetingUserInfo();
                    user.account = cursor.getString(index.get("account"));
                    user.audioState = cursor.getInt(index.get("audio_state"));
                    user.videoState = cursor.getInt(index.get("video_state"));
                    user.role = cursor.getInt(index.get("role"));
                    user.shareState = cursor.getInt(index.get("share_state"));
                    user.memberState = 1;
                    resultMap.put(user.account, user);
                }
            }
        } catch (Exception e) {
            RKCloudLog.w(TAG, "queryAllUsers--exception info:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (null == resultMap) {
            resultMap = new HashMap<String, RKCloudMeetingUserBean>();
        }
        return resultMap;
    }

    /**
     * query speaking user assist infos
     *
     * @return
     */
    public final List<RKCloudMeetingUserBean> queryTalkingUsers() {
        if (null == db) {
            return new ArrayList<RKCloudMeetingUserBean>();
        }

        Cursor cursor = null;
        List<RKCloudMeetingUserBean> result = null;

        try {
            // Only rows whose audio_state column equals 3 are selected, with the value bound as a
            // string argument; there is no ORDER BY, so the list keeps the cursor's order.
            cursor = db.query("mutlimeeting_users", null, String.format("%s=?", "audio_state"),
                    new String[]{"3"}, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                result = new ArrayList<RKCloudMeetingUserBean>(cursor.getCount());
                boolean isFisrtGetColumIndex = true;

                Map<String, Integer> index = new HashMap<String, Integer>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (isFisrtGetColumIndex) {

                        isFisrtGetColumIndex = false;
                        index.put("account", cursor.getColumnIndex("account"));
                        index.put("audio_state", cursor.getColumnIndex("audio_state"));
                        index.put("video_state", cursor.getColumnIndex("video_state"));
                        index.put("role", cursor.getColumnIndex("role"));
                        index.put("share_state", cursor.getColumnIndex("share_state"));
                    }
                    RKCloudMeetingUserBean talkUser = new MeetingUserInfo();
                    talkUser.account = cursor.getString(index.get("account"));
                    talkUser.audioState = cursor.getInt(index.get("audio_state"));
                    talkUser.videoState = cursor.getInt(index.get("video_state"));
                    talkUser.role = cursor.getInt(index.get("role"));
                    talkUser.shareState = cursor.getInt(index.get("share_state"));
                    talkUser.memberState = 1;
                    result.add(talkUser);
                }
            }
        } catch (Exception e) {
            RKCloudLog.w(TAG, "queryTalkingUsers--exception info:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (null == result) {
            result = new ArrayList<RKCloudMeetingUserBean>();
        }
        return result;
    }

    @Override
    public void finalize() throws Throwable {
        // Closes the database, then the helper, and nulls both fields, so any call made afterwards
        // sees db as null and returns its empty result instead of using a closed database.
        RKCloudLog.d(TAG, "-----------------start finalize---------------------------");
        if (null != db) {
            db.close();
            db = null;
        }
        if (null != helper) {
            helper.close();
            helper = null;
        }
        super.finalize();
        RKCloudLog.d(TAG, "-----------------end finalize---------------------------");
    }

    /**
     * delete the user assist info
     *
     * @param account
     * @return
     */
    public final long deleteUser(String account) {
        if (null == db) {
            return 0;
        }

        long result = 0;
        try {
            // Removes every row with this account and returns the number removed, which is 0 when
            // no row matches.
            result = db.delete("mutlimeeting_users", String.format("%s=?", "account"),
                    new String[]{account});
        } catch (Exception e) {
            RKCloudLog.w(TAG, "clearAllDatas--exception info:" + e.getMessage());
        }
        return result;
    }

    /**
     * insert a user to table
     *
     * @param user
     * @return
     */
    public final long insertUser(final MeetingUserInfo user) {
        if (null == db) {
            return 0;
        }

        long result = 0;

        // The ContentValues carry only the five table columns; memberState is not stored.
        ContentValues values = new ContentValues();
        values.put("account", user.account);
        values.put("audio_state", user.audioState);
        values.put("video_state", user.videoState);
        values.put("role", user.role);
        values.put("share_state", user.shareState);

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be inserted,
            // so callers may see -1 as well as 0.
            result = db.insert("mutlimeeting_users", null, values);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * update user key infos
     *
     * @param account      user account
     * @param updateValues values need update
     * @return count of updated rows
     */
    public final long updateUser(String account, ContentValues updateValues) {
        if (null == db) {
            return 0;
        }

        long result = 0;
        try {
            // The caller's ContentValues must use the table's column names. Only rows with the
            // matching account change, and the count of changed rows is returned, 0 when the
            // account is absent.
            result = db.update("mutlimeeting_users", updateValues, String.format("%s=?", "account"),
                    new String[]{account});
            RKCloudLog.d(TAG, "updateUser--result:" + result);
        } catch (Exception e) {
            RKCloudLog.w(TAG, "updateUser--exception info:" + e.getMessage());
        }
        return result;
    }

    /**
     * Stores the meeting's member list (MeetingUserInfo entries) in place of the old one, keeping
     * the locally stored roles.
     */
    public final long insertUsers(final List<RKCloudMeetingUserBean> users) {
        // Every element must be a MeetingUserInfo, because the cast throws ClassCastException for
        // any other bean before anything is written; a null list throws on size.
        List<MeetingUserInfo> infos = new ArrayList<>(users.size());
        for (RKCloudMeetingUserBean user : users) {
            infos.add((MeetingUserInfo) user);
        }
        return syncAllUsers(infos);
    }

    /**
     * sync all user infos, keeping the locally stored role
     *
     * @param users all user infos
     * @return result
     */
    public final long syncAllUsers(final List<MeetingUserInfo> users) {
        if (null == db) {
            return 0;
        }

        long result = 0;
        // The stored rows are read before the transaction starts and before the table is cleared,
        // because the old roles are still needed after the delete.
        Map<String, MeetingUserInfo> localMap = queryUsersMap();
        db.beginTransaction();

        MeetingUserInfo user = null;
        MeetingUserInfo localUser = null;
        try {
            // Clearing and refilling inside one transaction means a failure leaves the old rows in
            // place, since endTransaction rolls back unless setTransactionSuccessful was reached.
            db.delete("mutlimeeting_users", null, null);

            for (Iterator<MeetingUserInfo> iterator = users.iterator(); iterator.hasNext(); ) {
                user = iterator.next();
                localUser = localMap.get(user.account);
                if (null != localUser) {
                    // This also writes the stored role into the caller's object. Example: stored
                    // alice has role 2, incoming alice has role 0 and bob has role 1, so alice is
                    // saved with role 2, bob with role 1, and result becomes 2.
                    user.role = localUser.role;
                }
                ContentValues values = new ContentValues();
                values.put("account", user.account);
                values.put("audio_state", user.audioState);
                values.put("video_state", user.videoState);
                values.put("role", user.role);
                values.put("share_state", user.shareState);
                long resultInsert = db.insert("mutlimeeting_users", null, values);
                // insert gives -1 on failure instead of throwing, so such a row is simply not
                // counted and the transaction still commits.
                if (resultInsert > 0) {
                    result++;
                }
            }

            // Marks the transaction for commit only after every insert ran without an exception.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            RKCloudLog.w(TAG, "sync all user infos--exception info:" + e.getMessage());
            result = 0;
        } finally {
            db.endTransaction();
        }

        // When the transaction was rolled back, result is 0, because none of the inserts counted
        // before the exception were kept.
        RKCloudLog.d(TAG, "sync all user infos--count:" + result);
        return result;
    }
}
