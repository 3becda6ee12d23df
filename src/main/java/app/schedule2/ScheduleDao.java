/*
 * Reads and writes schedule rows in ScheduleTable and label rows in LabelTable of the SQLite
 * database reached through ScheduleDbHelper, and turns cursor rows into ScheduleInfo and
 * ScheduleLabelInfo objects. Apart from the two grouping methods, each method opens its database
 * handle itself, runs one query or one or two statements, and closes any cursor it opened in a
 * finally block. Each one also catches exceptions and returns a fallback of 0, -1, false, null or
 * an empty list. Rows are scoped by an account string, and both tables share a doType column:
 * markLabelDeleted and the doType setters can write 3, most list queries keep only doType below 3,
 * the doType>0 lists see the rest, and the reset methods purge doType 3 rows and zero the others.
 * The grouping methods stitch several list queries into one flat list of flag-1 header items, each
 * followed by its schedules.
 */
package app.schedule2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.ListUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Can be built directly with the public constructor or shared through getInstance.
 * getGroupedSchedules reads its done section through the shared instance even when it is called on
 * another one.
 */
public class ScheduleDao {
    /**
     * Filled lazily by getInstance and never cleared, so the context passed on the first call
     * decides which application context the shared DAO keeps.
     */
    public static ScheduleDao instance;
    /**
     * Helper created in the constructor. Most methods open their database through it, while
     * updateSchedule, the two reset methods, the two count methods, updateScheduleLabel,
     * updateLabelIdByLabel and updateReadState call ScheduleDbHelper.getInstance(context) instead.
     */
    public ScheduleDbHelper dbHelper;
    /**
     * Holds the application context taken in the constructor. It is used to build the helpers and
     * to read the section header strings from resources.
     */
    public Context context;

    /**
     * Every ScheduleDao made here builds its own ScheduleDbHelper, independent of the one that
     * ScheduleDbHelper.getInstance hands out.
     */
    public ScheduleDao(Context context) {
        // Keeping the application context instead of the caller's context keeps a long-lived DAO,
        // such as the shared instance, from holding on to an Activity.
        this.context = context.getApplicationContext();
        dbHelper = new ScheduleDbHelper(this.context);
    }

    /**
     * Creates the shared DAO on the first call and returns the same object afterwards. Later calls
     * ignore their context argument.
     */
    public static ScheduleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleDao(context);
        }
        return instance;
    }

    /**
     * Overwrites the row whose id equals scheduleInfo's cid with seventeen of its fields,
     * creattime and account among them. It returns the number of rows changed, so 0 means either
     * that no row had that id or that the update threw. typefrom and doType are not written, so
     * any doType already on the row is kept.
     */
    public int updateSchedule(ScheduleInfo scheduleInfo) {
        try {
            // Writes go through getReadableDatabase, which in Android's SQLiteOpenHelper normally
            // returns the same writable database that getWritableDatabase would.
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("title", scheduleInfo.getTitle());
            values.put("content", scheduleInfo.getContent());
            values.put("priority", scheduleInfo.getPriority());
            values.put("priorityname", scheduleInfo.getPriorityname());
            values.put("prioritynew", scheduleInfo.getPrioritynew());
            values.put("happentime", scheduleInfo.getHappentime());
            values.put("remindtime", scheduleInfo.getRemindtime());
            values.put("creattime", scheduleInfo.getCreattime());
            values.put("remindState", scheduleInfo.getRemindState());
            values.put("donestate", scheduleInfo.getDonestate());
            values.put("readstate", scheduleInfo.getReadstate());
            values.put("orderposition", scheduleInfo.getOrderposition());
            values.put("lable", scheduleInfo.getLable());
            values.put("lableId", scheduleInfo.getLableId());
            values.put("attContent", scheduleInfo.getAttContent());
            values.put("sid", scheduleInfo.getSid());
            values.put("account", scheduleInfo.getAccount());
            // The local row id is bound as text to the id placeholder; a cid of 12, for example,
            // binds "12".
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{scheduleInfo.getCid() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Deletes by local row id and returns the count of removed rows. A return of 0 covers both no
     * match and a caught exception.
     */
    public int deleteScheduleById(int id) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            return sqLiteDatabase.delete("ScheduleTable", "id = ?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Removes every schedule row carrying this sid, whatever its account or doType, and returns
     * the count. A return of 0 covers both no match and a caught exception.
     */
    public int deleteScheduleBySid(int sid) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            return sqLiteDatabase.delete("ScheduleTable", "sid = ?", new String[]{sid + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lists the account's schedules that have the given donestate and a doType below 3, highest
     * prioritynew first. Rows with equal prioritynew come back in whatever order SQLite yields.
     * doType is selected but never copied into the ScheduleInfo. The result is an empty list,
     * never null, when nothing matches or the query fails.
     */
    public List<ScheduleInfo> listDoneStateSchedulesByPriority(int donestate, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // The donestate int is bound as text, so 1 becomes "1". The account string is bound as
            // given.
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate",
                            "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"},
                    "donestate=? and account=? and doType<3", new String[]{donestate + "", account}, null, null, "prioritynew desc");
            // The null check guards against a query that returned no cursor. Each pass reads one
            // row by column name and copies it into a new ScheduleInfo.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                // The local row id becomes cid, the key that updateSchedule, updatePriority,
                // updateDoneState and updateRemindState read back when writing.
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor both on success and after a caught exception,
            // and only a cursor that was actually created is closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }


    /**
     * Sets doType on the schedule row with this local id and returns the changed-row count. Unlike
     * most writers here it returns -1, not 0, when an exception is caught. Writing 3 hides the row
     * from the doType<3 listings until resetScheduleDoTypes deletes it.
     */
    public int updateDoType(int id, int doType) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", doType);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{id + ""});
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Reports whether at least one LabelTable row has this sid, in any account and with any
     * doType. A swallowed query failure reads as false.
     */
    public boolean hasLabelWithSid(int sid) {
        Cursor cursor = null;
        boolean hasLabel = false;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"sid"}, "sid=?", new String[]{sid + ""}, null, null, null);
            // getCount is enough here: the answer depends only on whether any row matched, so no
            // column is read.
            if (cursor != null && cursor.getCount() >= 1) {
                hasLabel = true;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasLabel;
    }


    /**
     * Reads the doType of the label with this local id. The value starts at 0 and the loop
     * overwrites it on every row, so with several matches the last row read wins. A missing label,
     * a stored doType of 0 and a caught exception all return 0.
     */
    public int getLabelDoType(int id) {
        Cursor cursor = null;
        int doType = 0;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "doType"}, "id=?", new String[]{id + ""}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                doType = cursor.getInt(cursor.getColumnIndex("doType"));

            }
        } catch (Exception e) {

        } finally {
            // The close has its own try, so a failure while closing cannot escape the method and
            // replace the value already computed.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return doType;
    }


    /**
     * Purges every schedule row with doType 3 in any account, because the delete has no account
     * filter. It then sets doType to 0 on all remaining rows of the given account and returns the
     * count from that update. A return of 0 means no rows or an exception, and a delete that
     * succeeded before a failing update stays done.
     */
    public int resetScheduleDoTypes(String account) {
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", 0);
            // The delete must run before the update: updating first would turn this account's
            // doType 3 rows into 0, and they would then escape the delete.
            sqLiteDatabase.delete("ScheduleTable", "doType = ?", new String[]{3 + ""});
            return sqLiteDatabase.update("ScheduleTable", values, "account=?", new String[]{account});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the first schedule row with this sid in any account, or null when none exists or the
     * query fails. doType is not read, and sid is set from the argument rather than from the row.
     */
    public ScheduleInfo getScheduleBySid(int sid) {
        Cursor cursor = null;
        ScheduleInfo scheduleInfo = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "readstate", "content",
                    "donestate", "remindtime", "happentime", "creattime", "remindState", "lable", "lableId", "priority", "priorityname",
                    "orderposition", "typefrom", "attContent"}, "sid=?", new String[]{sid + ""}, null, null, null);
            // Using if rather than while means only the first row is read, so any further rows
            // with the same sid are ignored.
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));

                scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfo;
    }

    /**
     * Builds a ScheduleLabelInfo for the label with this local id, or returns null when nothing
     * matches or the query fails. The loop replaces the object on each row, so with several
     * matches the last one is returned. cid comes from the argument, and doType is not read.
     */
    public ScheduleLabelInfo getLabelById(int id) {
        Cursor cursor = null;
        ScheduleLabelInfo scheduleLabelInfo = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "sid", "account", "labelname", "creattime"}, "id=?", new String[]{id + ""}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setCid(id);
                scheduleLabelInfo.setLabelname(labelname);
                scheduleLabelInfo.setCreattime(creattime);
                scheduleLabelInfo.setAccount(account);
                scheduleLabelInfo.setSid(sid);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleLabelInfo;
    }


    /**
     * True when any schedule row, in any account and with any doType, has this sid. It is false
     * when nothing matches or when a failure is swallowed.
     */
    public boolean hasScheduleWithSid(int sid) {
        Cursor cursor = null;
        boolean has = false;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"sid"}, "sid=?", new String[]{sid + ""}, null, null, null);
            if (cursor != null && cursor.getCount() >= 1) {
                has = true;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has;
    }

    /**
     * Returns the doType of the schedule with this local id, or -1 when no row matches or the
     * query throws. This keeps a missing row apart from a real doType of 0.
     */
    public int getScheduleDoTypeById(int id) {
        int doType = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "doType"}, "id=?", new String[]{id + ""}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                doType = cursor.getInt(cursor.getColumnIndex("doType"));

            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return doType;

    }

    /**
     * Same lookup keyed by sid, but the fallback is 0, so a missing row or a failure looks the
     * same as doType 0. Only the first matching row is read.
     */
    public int getScheduleDoTypeBySid(int sid) {
        Cursor cursor = null;
        int doType = 0;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "doType"}, "sid=?", new String[]{sid + ""}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                doType = cursor.getInt(cursor.getColumnIndex("doType"));

            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return doType;

    }


    /**
     * Inserts a new schedule row from scheduleInfo. It writes neither the object's cid nor any
     * doType, because the row id comes from the table. The result is the new local row id narrowed
     * to int, or -1 on failure.
     */
    public int insertSchedule(ScheduleInfo scheduleInfo) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", scheduleInfo.getSid());
            values.put("title", scheduleInfo.getTitle());
            values.put("content", scheduleInfo.getContent());
            values.put("priority", scheduleInfo.getPriority());
            values.put("priorityname", scheduleInfo.getPriorityname());
            values.put("prioritynew", scheduleInfo.getPrioritynew());
            values.put("remindtime", scheduleInfo.getRemindtime());
            values.put("happentime", scheduleInfo.getHappentime());
            // creattime is stamped with the current time in milliseconds, and the object's own
            // creattime is ignored. updateSchedule, by contrast, writes the object's value.
            values.put("creattime", System.currentTimeMillis());
            values.put("remindState", scheduleInfo.getRemindState());
            values.put("donestate", scheduleInfo.getDonestate());
            values.put("readstate", scheduleInfo.getReadstate());
            values.put("lable", scheduleInfo.getLable());
            values.put("lableId", scheduleInfo.getLableId());
            values.put("orderposition", scheduleInfo.getOrderposition());
            values.put("typefrom", scheduleInfo.getTypefrom());
            values.put("attContent", scheduleInfo.getAttContent());
            values.put("account", scheduleInfo.getAccount());

            // SQLiteDatabase.insert itself returns -1 when the row cannot be inserted, so callers
            // get -1 both for that case and for a caught exception. intValue keeps only the low 32
            // bits of the long row id.
            Long id = sqLiteDatabase.insert("ScheduleTable", null, values);
            return new Long(id).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Lists the account's schedules whose lable text equals the given name, done or undone, with
     * doType below 3. Matching is on the stored text, not on lableId. No ORDER BY is given, so the
     * row order is whatever SQLite returns.
     */
    public List<ScheduleInfo> listLabelSchedules(String label, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname",
                            "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable",
                            "lableId", "typefrom", "attContent", "doType"},
                    "lable=? and account=? and doType<3 ", new String[]{label, account}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * Same query as listLabelSchedules with donestate fixed at 0. getGroupedSchedules uses it to
     * fill each label's section, again in unspecified order.
     */
    public List<ScheduleInfo> listUndoneLabelSchedules(String label, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "readstate", "content", "priority", "priorityname",
                            "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable",
                            "lableId", "typefrom", "attContent", "doType"},
                    "lable=? and account=? and donestate=0 and doType<3 ", new String[]{label, account}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * Lists the account's schedules with doType above 0, which includes the doType 3 rows hidden
     * from the other listings. Rows with doType 0 or a negative value are left out. It is the only
     * schedule reader here that copies doType into each ScheduleInfo.
     */
    public List<ScheduleInfo> listSchedulesWithDoType(String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "doType", "prioritynew", "account", "title", "readstate", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition",
                            "lable", "lableId", "typefrom", "attContent"}, "account=? and doType>?",
                    new String[]{account, 0 + ""}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                int doType = cursor.getInt(cursor.getColumnIndex("doType"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfo.setDoType(doType);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }


    /**
     * Counts the account's schedules that are unread (readstate 0), have remindState 1, are not
     * done (donestate 0), and have a remindtime strictly below the current time in milliseconds. A
     * remindtime equal to the timestamp taken at the call is not counted. doType is not filtered,
     * so doType 3 rows count too.
     */
    public int countDueUnreadSchedules(String account) {
        int unread = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"readstate", "donestate", "remindState", "remindtime", "account"}
                    , "account=? and readstate=? and remindState=? and donestate=? and remindtime<?", new String[]{account, 0 + "", 1 + "", 0 + "", System.currentTimeMillis() + ""}, null, null, null);
            // Only the number of matching rows is used, and no column is read. An exception here
            // lands in the catch, and the method returns 0.
            unread = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unread;
    }

    /**
     * Returns the schedule with this local id, or null when it is missing or the query fails. cid
     * comes from the argument and doType is not read. Unlike getScheduleBySid, sid is read from
     * the row.
     */
    public ScheduleInfo getScheduleById(int id) {
        Cursor cursor = null;
        ScheduleInfo scheduleInfo = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "readstate", "content",
                    "donestate", "remindtime", "happentime", "creattime", "remindState", "lable", "lableId", "priority", "priorityname",
                    "orderposition", "typefrom", "attContent"}, "id=?", new String[]{id + ""}, null, null, null);
            // Only the first row is read, which is the single row when id is unique.
            if (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfo;
    }

    /**
     * LabelTable counterpart of resetScheduleDoTypes. It deletes every label with doType 3 in any
     * account, then sets doType 0 on all of this account's labels and returns that count, or 0 on
     * failure. The purge runs first so that this account's doType 3 labels are not reset to 0 and
     * kept.
     */
    public int resetLabelDoTypes(String account) {
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", 0);
            sqLiteDatabase.delete("LabelTable", "doType = ?", new String[]{3 + ""});
            return sqLiteDatabase.update("LabelTable", values, "account=?", new String[]{account});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the given account into every schedule row, because a null where clause matches the
     * whole table. It returns how many rows changed. LabelTable rows are not touched.
     */
    public int reassignAccount(String account) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("account", account);
            return sqLiteDatabase.update("ScheduleTable", values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same filter as listDoneStateSchedulesByPriority (donestate, account, doType below 3), but
     * ordered by happentime ascending, earliest first.
     */
    public List<ScheduleInfo> listSchedulesByHappenTime(int donestate, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState",
                            "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"},
                    "donestate=? and account=? and doType<3", new String[]{donestate + "", account}, null, null, "happentime asc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * Assigns one schedule to a label by writing both lableId and the lable text on its row. Both
     * are needed because getGroupedSchedules groups by the text, while
     * getGroupedSchedulesByLabelId and deleteLabel match on lableId. Returns the changed-row
     * count, or 0 on failure.
     */
    public int updateScheduleLabel(int scheduleId, int labelId, String labelName) {
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("lableId", labelId);
            values.put("lable", labelName);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{scheduleId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets lableId on every schedule of the account whose lable text equals labelName, bringing
     * the id column in line with the name. Rows with any doType, including 3, are updated. Returns
     * the count, or 0 on failure.
     */
    public int updateLabelIdByLabel(String labelName, int labelId, String account) {
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("lableId", labelId);
            return sqLiteDatabase.update("ScheduleTable", values, "lable=? and account=?", new String[]{labelName, account});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lists the account's schedules with this donestate and a doType below 3. They are sorted
     * descending by the column named in orderKey, then by happentime descending. orderKey is
     * pasted into the ORDER BY text rather than bound, so it must be a bare column name of
     * ScheduleTable: "prioritynew", for example, gives "prioritynew desc,happentime desc". An
     * unknown name makes the query throw, and the method returns an empty list.
     */
    public List<ScheduleInfo> listSchedulesOrderedBy(int donestate, String orderKey, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "readstate", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState",
                            "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"},
                    "donestate=? and account=? and doType<3", new String[]{donestate + "", account}, null, null
                    , orderKey + " desc,happentime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * 获取按分组名分组后的日程（各分组、未分组、已完成）
     */
    public List<ScheduleInfo> getGroupedSchedules(String account) {
        // Builds one flat list for a sectioned view. Each label from listLabelsByAccount
        // contributes a flag-1 header titled with its name, followed by its undone schedules
        // matched by name. Next come a default header with the unlabelled undone schedules, then a
        // done header with donestate 1 schedules, newest created first. A section appears only
        // when it has rows: label A with two undone schedules, label B with none, one unlabelled
        // schedule and nothing done give [A header, a1, a2, default header, u1].
        List<ScheduleLabelInfo> labels = listLabelsByAccount(account);
        List<ScheduleInfo> temp = new ArrayList<>();
        for (ScheduleLabelInfo labelInfo : labels) {
            // Headers are plain ScheduleInfo objects with only title and flag 1 set. Every other
            // field keeps what the ScheduleInfo constructor leaves.
            ScheduleInfo header = new ScheduleInfo();
            header.setTitle(labelInfo.getLabelname());
            header.setFlag(1);
            List<ScheduleInfo> infos = listUndoneLabelSchedules(labelInfo.getLabelname(), account);
            // An undone schedule whose lable names a label that listLabelsByAccount does not
            // return, such as one with doType 3, ends up in no section. The default section below
            // takes only rows whose lable is empty or null.
            if (!ListUtils.isEmpty(infos)) {
                temp.add(header);
                temp.addAll(infos);
            }
        }

        ScheduleInfo defaultHeader = new ScheduleInfo();
        // Header titles come from string resources through the stored application context.
        defaultHeader.setTitle(context.getResources().getString(R.string.schedule_default_label));
        defaultHeader.setFlag(1);
        List<ScheduleInfo> defaultLabels = listSchedulesWithoutLabel(account);
        if (!ListUtils.isEmpty(defaultLabels)) {
            temp.add(defaultHeader);
            temp.addAll(defaultLabels);
        }

        ScheduleInfo doneHeader = new ScheduleInfo();
        doneHeader.setTitle(context.getResources().getString(R.string.schedule_has_done));
        doneHeader.setFlag(1);
        // The done section is fetched for the account argument, like the other sections.
        List<ScheduleInfo> doneLabels = getInstance(context).listSchedulesByCreateTime(1, account);
        if (!ListUtils.isEmpty(doneLabels)) {
            temp.add(doneHeader);
            temp.addAll(doneLabels);
        }
        return temp;
    }

    /**
     * Stores a sid on the schedule with this local id and returns the changed-row count, or 0 on
     * failure. getScheduleBySid, hasScheduleWithSid and deleteScheduleBySid later find the row by
     * this value.
     */
    public int updateScheduleSid(int scheduleId, int sid) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{scheduleId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lists the account's undone schedules whose lableId matches, latest happentime first. Rows
     * marked deleted are left out. A labelId of 0 lists schedules without a label.
     */
    public List<ScheduleInfo> listSchedulesByLabelId(int labelId, String account) {
        List<ScheduleInfo> labels = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // lableId is compared with the argument, which getGroupedSchedulesByLabelId fills with
            // a label's sid rather than its local id, so this query ties schedules to labels by
            // sid. doType is filtered but not copied into the objects.
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "account", "title", "content", "priority", "prioritynew",
                            "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate",
                            "orderposition", "lable", "lableId", "typefrom", "attContent"}, "lableId=? and donestate=? and account=? and doType<3",
                    new String[]{labelId + "", 0 + "", account}, null, null, "happentime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                // rowLabelId holds the stored column value, kept apart from the labelId parameter,
                // although the where clause makes the two equal.
                int rowLabelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String acc = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(rowLabelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(acc);
                scheduleInfo.setSid(sid);
                labels.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labels;
    }

    /**
     * Same filter as the other donestate listings, sorted by orderposition ascending and then
     * newest creattime first. For example, rows with (orderposition, creattime) of (2,5), (1,7)
     * and (1,9) come out as (1,9), (1,7), (2,5).
     */
    public List<ScheduleInfo> listSchedulesByOrderPosition(int donestate, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate",
                            "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"},
                    "donestate=? and account=? and doType<3", new String[]{donestate + "", account}, null, null, "orderposition asc,creattime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * Lists the account's labels with doType above 0, doType 3 ones included. It and getLabelBySid
     * are the two label readers that copy doType into the result.
     */
    public List<ScheduleLabelInfo> listLabelsWithDoType(String account) {
        List<ScheduleLabelInfo> labels = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // The threshold 0 is bound as text, while doType is compared with it in SQL.
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "sid", "account", "labelname", "creattime", "doType"}, "account=? and doType>?",
                    new String[]{account, 0 + ""}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String acc = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                int doType = cursor.getInt(cursor.getColumnIndex("doType"));

                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setCid(id);
                scheduleLabelInfo.setLabelname(labelname);
                scheduleLabelInfo.setCreattime(creattime);
                scheduleLabelInfo.setAccount(acc);
                scheduleLabelInfo.setSid(sid);
                scheduleLabelInfo.setDoType(doType);
                labels.add(scheduleLabelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labels;
    }

    /**
     * Returns the sid of the label with this local id. A missing label and a caught exception both
     * give 0.
     */
    public int getLabelSid(int id) {
        Cursor cursor = null;
        int sid = 0;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "sid"}, "id=?", new String[]{id + ""}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                sid = cursor.getInt(cursor.getColumnIndex("sid"));
            }

        } catch (Exception e) {
            // The return inside catch still runs the finally block, so the cursor is closed on
            // this path as well.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sid;
    }

    /**
     * Same filter as the other donestate listings, newest creattime first. getGroupedSchedules
     * calls it with donestate 1 for its done section.
     */
    public List<ScheduleInfo> listSchedulesByCreateTime(int donestate, String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate", "donestate", "orderposition",
                            "lable", "lableId", "typefrom", "attContent", "doType"},
                    "donestate=? and account=? and doType<3", new String[]{donestate + "", account}, null,
                    null, "creattime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                // The variable cid holds the row's sid column and goes to setSid, while the row id
                // goes to setCid.
                int cid = cursor.getInt(cursor.getColumnIndex("sid"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(cid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * Writes newPriority into the priority column only. prioritynew, which
     * listDoneStateSchedulesByPriority sorts on, and priorityname are left unchanged. Only the cid
     * of scheduleInfo is used. Returns the changed-row count, or 0 on failure.
     */
    public int updatePriority(ScheduleInfo scheduleInfo, int newPriority) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("priority", newPriority);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{scheduleInfo.getCid() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns the first label with this sid in any account, including its doType, or null when
     * there is none or a failure was swallowed. sid is set from the argument.
     */
    public ScheduleLabelInfo getLabelBySid(int sid) {
        ScheduleLabelInfo scheduleLabelInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "labelname", "account", "creattime", "sid", "doType"},
                    "sid=?", new String[]{sid + ""}, null, null, null);
            // Only the first row is read, so any further labels sharing the sid are ignored.
            if (cursor != null && cursor.moveToNext()) {
                scheduleLabelInfo = new ScheduleLabelInfo();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int doType = cursor.getInt(cursor.getColumnIndex("doType"));
                scheduleLabelInfo.setCid(id);
                scheduleLabelInfo.setLabelname(labelname);
                scheduleLabelInfo.setCreattime(creattime);
                scheduleLabelInfo.setAccount(account);
                scheduleLabelInfo.setDoType(doType);
                scheduleLabelInfo.setSid(sid);
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return scheduleLabelInfo;
    }

    /**
     * Removes every label row with this sid in any account and leaves the schedules whose lableId
     * holds that sid untouched. Returns the removed count, or -1 when an exception was caught.
     */
    public int deleteLabelBySid(int sid) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            return sqLiteDatabase.delete("LabelTable", "sid = ?", new String[]{sid + ""});
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Sets doType on the account's labels whose labelname matches and returns the count, or -1 on
     * failure. A value of 3 hides the label from listLabelsByAccount and so from both grouping
     * methods. Unlike markLabelDeleted, this leaves the schedules' lableId as it was.
     */
    public int updateLabelDoTypeByName(String label, String account, int doType) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", doType);
            return sqLiteDatabase.update("LabelTable", values, "labelname =? and account=?", new String[]{label, account});
        } catch (Exception e) {

        }
        return -1;
    }


    /**
     * Stores a sid on the label with this local id and returns the changed-row count, or 0 on
     * failure. Schedules reach the label through that sid in listSchedulesByLabelId, deleteLabel
     * and markLabelDeleted.
     */
    public int updateLabelSid(int id, int sid) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            return sqLiteDatabase.update("LabelTable", values, "id=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Filters on the given donestate and on the uid of AccountManager's current account rather
     * than an account argument. No doType filter is applied, so doType 3 rows appear here as well.
     * orderKey goes into ORDER BY as text, as in listSchedulesOrderedBy. Any exception while
     * querying, including one from the account lookup, yields an empty list.
     */
    public List<ScheduleInfo> listDoneSchedules(int donestate, String orderKey) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // the account placeholder is bound to the uid of the current AccountManager account
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "prioritynew", "account", "title", "readstate", "content",
                            "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState",
                            "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"},
                    "donestate=? and account=?", new String[]{donestate + "", AccountManager.getInstance().getCurrentAccount().getUid()}, null, null
                    , orderKey + " desc," + "happentime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));

                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }

    /**
     * Returns the first label of the account with exactly this name, or null. Labels with doType 3
     * are found too. The result's account is taken from the argument, and doType is not read.
     */
    public ScheduleLabelInfo getLabelByName(String labelname, String account) {
        ScheduleLabelInfo scheduleLabelInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "sid", "labelname", "creattime", "account"},
                    "labelname=? and account=?", new String[]{labelname, account}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setCid(id);
                scheduleLabelInfo.setLabelname(name);
                scheduleLabelInfo.setCreattime(creattime);
                scheduleLabelInfo.setAccount(account);
                scheduleLabelInfo.setSid(sid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleLabelInfo;
    }

    /**
     * 根据账号获取未分组(无分组标签)的未完成日程
     */
    public List<ScheduleInfo> listSchedulesWithoutLabel(String account) {
        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // Unlabelled means the lable text is empty or null, which is the state deleteLabel
            // leaves behind. lableId is not checked, so a row that has lableId 0 but keeps a label
            // name, as markLabelDeleted leaves it, is not included. The rows are sorted by
            // happentime, newest first.
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"id", "sid", "account", "title", "content", "priority", "prioritynew",
                            "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate",
                            "orderposition", "lable", "lableId", "typefrom", "attContent", "doType"}, "( lable = ''or lable is null ) and donestate=? and account=? and doType<3",
                    new String[]{0 + "", account}, null, null, "happentime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                int prioritynew = cursor.getInt(cursor.getColumnIndex("prioritynew"));
                String priorityname = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happentime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderposition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int labelId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typefrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account1 = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));


                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setCid(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPrioritynew(prioritynew);
                scheduleInfo.setPriorityname(priorityname);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindtime(remindTime);
                scheduleInfo.setHappentime(happentime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderposition);
                scheduleInfo.setLableId(labelId);
                scheduleInfo.setTypefrom(typefrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account1);
                scheduleInfo.setSid(sid);
                scheduleInfos.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scheduleInfos;
    }


    /**
     * Writes donestate for the schedule whose local id is scheduleInfo's cid, and returns the
     * changed-row count, or 0 on failure. A value of 1 moves the schedule into the done sections
     * of the grouping methods, which query donestate 1, and 0 moves it back into their undone
     * sections.
     */
    public int updateDoneState(ScheduleInfo scheduleInfo, int state) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("donestate", state);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{scheduleInfo.getCid() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inserts labelname, creattime, sid and account from the label object. Unlike insertSchedule,
     * creattime here is the object's own value, and doType is not written.
     */
    public int insertLabel(ScheduleLabelInfo label) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("labelname", label.getLabelname());
            values.put("creattime", label.getCreattime());
            values.put("sid", label.getSid());
            values.put("account", label.getAccount());
            // The new local row id is narrowed to int. -1 comes back both when insert reports
            // failure and when an exception is caught.
            Long id = sqLiteDatabase.insert("LabelTable", null, values);
            return new Long(id).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Detaches the account's schedules whose lableId equals the label's sid by zeroing lableId and
     * blanking the lable text, then deletes the label row by its local id and account. Returns the
     * number of labels deleted, or 0 on failure.
     */
    public int deleteLabel(ScheduleLabelInfo label, String account) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("lableId", 0);
            values.put("lable", "");
            // The detach runs first and outside any transaction. If the delete below throws, the
            // schedules stay detached and the method returns 0.
            sqLiteDatabase.update("ScheduleTable", values, "lableId=? and account=?", new String[]{label.getSid() + "", account});
            return sqLiteDatabase.delete("LabelTable", "id = ? and account=? ", new String[]{label.getCid() + "", account});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Zeroes lableId on every schedule whose lableId equals sid, in any account, but keeps their
     * lable text. It then sets doType 3 on the label with this local id, so listLabelsByAccount
     * skips it until resetLabelDoTypes removes it. Returns the number of label rows changed, or -1
     * when an exception was swallowed.
     */
    public int markLabelDeleted(int id, int sid) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("lableId", 0);
            sqLiteDatabase.update("ScheduleTable", values, "lableId=?", new String[]{sid + ""});
            ContentValues values1 = new ContentValues();
            values1.put("doType", 3);
            return sqLiteDatabase.update("LabelTable", values1, "id=?", new String[]{id + ""});
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Deletes the label row with this local id and leaves any schedules that point at its sid
     * unchanged. Returns the count, or -1 on a caught exception.
     */
    public int deleteLabelById(int id) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            return sqLiteDatabase.delete("LabelTable", "id = ?", new String[]{id + ""});
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Sets the sid on the account's labels with this name and returns the count, or 0 on failure.
     * Schedules already pointing at an older sid are not updated.
     */
    public int updateLabelSidByName(String label, String account, int sid) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            return sqLiteDatabase.update("LabelTable", values, "labelname =? and account=?", new String[]{label, account});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reports whether the account has a label with exactly this name, doType 3 labels included.
     * The arguments are account first and name second, the reverse of getLabelByName.
     */
    public boolean labelExists(String account, String labelname) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"labelname", "account"}, "labelname=? and account=?",
                    new String[]{labelname, account}, null, null, null);
            if (cursor != null && cursor.getCount() >= 1) {
                exist = true;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Writes remindState for the schedule whose local id is scheduleInfo's cid.
     * countDueUnreadSchedules counts only rows whose remindState is 1. Returns the changed-row
     * count, or 0 on failure.
     */
    public int updateRemindState(ScheduleInfo scheduleInfo, int state) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("remindState", state);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{scheduleInfo.getCid() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The arguments are state first and id second. Setting readstate back to 0 makes the schedule
     * eligible again for both unread counts when their other conditions hold.
     */
    public int updateReadState(int state, int id) {
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("readstate", state);
            return sqLiteDatabase.update("ScheduleTable", values, "id=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Builds the same header-and-rows list as getGroupedSchedules, with three differences.
     * Schedules are matched to each label by lableId against the label's sid, the default section
     * is lableId 0, and the done section comes from listSchedulesOrderedBy, sorted by happentime
     * descending. Undone schedules detached by markLabelDeleted therefore show up in the default
     * section here, while the name-based grouping gives them no section.
     */
    public List<ScheduleInfo> getGroupedSchedulesByLabelId(String account) {
        List<ScheduleLabelInfo> labels = listLabelsByAccount(account);
        List<ScheduleInfo> temp = new ArrayList<>();
        for (ScheduleLabelInfo labelInfo : labels) {
            ScheduleInfo header = new ScheduleInfo();
            header.setTitle(labelInfo.getLabelname());
            header.setFlag(1);
            // The label's sid, not its local id, is the key. A label whose sid is 0 would
            // therefore collect the same unlabelled schedules that the default section below
            // lists.
            List<ScheduleInfo> infos = listSchedulesByLabelId(labelInfo.getSid(), account);
            if (!ListUtils.isEmpty(infos)) {
                temp.add(header);
                temp.addAll(infos);
            }
        }

        ScheduleInfo defaultHeader = new ScheduleInfo();
        defaultHeader.setTitle(context.getResources().getString(R.string.schedule_default_label));
        defaultHeader.setFlag(1);
        List<ScheduleInfo> defaultLabels = listSchedulesByLabelId(0, account);
        if (!ListUtils.isEmpty(defaultLabels)) {
            temp.add(defaultHeader);
            temp.addAll(defaultLabels);
        }

        ScheduleInfo doneHeader = new ScheduleInfo();
        doneHeader.setTitle(context.getResources().getString(R.string.schedule_has_done));
        doneHeader.setFlag(1);
        // Passing "happentime" as orderKey produces "happentime desc,happentime desc", which sorts
        // the same as a single happentime desc.
        List<ScheduleInfo> doneLabels = listSchedulesOrderedBy(1, "happentime", account);

        if (!ListUtils.isEmpty(doneLabels)) {
            temp.add(doneHeader);
            temp.addAll(doneLabels);
        }
        return temp;
    }


    /**
     * Sets doType on the label with this local id and returns the changed-row count, or -1 on
     * failure. A value of 3 hides the label from listLabelsByAccount, while its schedules keep
     * their lableId.
     */
    public int updateLabelDoTypeById(int id, int doType) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("doType", doType);
            return sqLiteDatabase.update("LabelTable", values, "id=?", new String[]{id + ""});
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Counts the account's unread, undone schedules with doType below 3 whose happentime lies
     * strictly between 0 and the current time. The lower bound leaves out rows whose happentime is
     * 0 or negative. For example, with the clock at 5000, happentimes 0, 4000 and 6000 give a
     * count of 1.
     */
    public int countUnreadPastSchedules(String account) {
        int past = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = ScheduleDbHelper.getInstance(context).getReadableDatabase();
            cursor = sqLiteDatabase.query("ScheduleTable", new String[]{"readstate", "happentime", "donestate", "account", "doType"}
                    , "readstate=? and  happentime>? and happentime<? and donestate=? and account=? and doType<3", new String[]{0 + "", 0 + "", System.currentTimeMillis() + "", 0 + "", account}, null, null, null);
            // Only the number of matching rows is used. An exception from the query lands in the
            // catch, and the method returns 0.
            past = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return past;
    }

    /**
     * 根据账号获取分组
     */
    public List<ScheduleLabelInfo> listLabelsByAccount(String account) {
        List<ScheduleLabelInfo> labels = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // Keeps labels with doType below 3, newest creattime first, and that order is the
            // section order of both grouping methods. doType is selected but not copied into the
            // objects.
            cursor = sqLiteDatabase.query("LabelTable", new String[]{"id", "sid", "account", "labelname", "creattime", "doType"},
                    "account=? and doType<3", new String[]{account}, null, null, "creattime desc");
            // Each pass copies one label row into a new ScheduleLabelInfo, with its local id as
            // cid and its sid kept separately for the lableId matches.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelname = cursor.getString(cursor.getColumnIndex("labelname"));
                long creattime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String acc = cursor.getString(cursor.getColumnIndex("account"));
                int sid = cursor.getInt(cursor.getColumnIndex("sid"));
                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setCid(id);
                scheduleLabelInfo.setLabelname(labelname);
                scheduleLabelInfo.setCreattime(creattime);
                scheduleLabelInfo.setAccount(acc);
                scheduleLabelInfo.setSid(sid);
                labels.add(scheduleLabelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labels;
    }
}
