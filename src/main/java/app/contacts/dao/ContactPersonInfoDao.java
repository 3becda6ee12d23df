/*
 * Keeps contact person records for the signed-in account in a SQLite table named after that
 * account's puid, and keeps the ContactStore lookup in step with what is read and written. The
 * two-argument constructor picks the table and creates or upgrades it, so every other method
 * depends on it having run. Writes go through three value builders that decide which columns a
 * save touches. Reads map cursors through fullMapper or briefMapper via the base class's get and
 * query helpers; most single lookups try ContactStore first and then the table, putting what they
 * find into ContactStore. Keyword searches all build the same LIKE filter and pass it to one of
 * three grouping queries, and the cata column splits rows into the sets that deletes and searches
 * filter on.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.async.TaskCallback;
import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao3;
import app.contacts.ContactStore;
import e.g.f0.b.model.ContactPersonEvent;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.log.Logger;
import app.util2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * 数据访问
 */

public class ContactPersonInfoDao extends BaseDao3 {

    /**
     * Log tag passed to Logger.debug by insertAllContacts and the background task in
     * loadPersonsAsync.
     */
    public static final String TAG = "ContactPersonInfoDao";

    /**
     * Set only by the two-argument constructor; every query and write in this class targets this
     * table, so a dao built with the one-argument constructor keeps the initial value.
     */
    public String tableName = "";
    /**
     * Overwritten by each getInstance call with a newly built dao rather than being reused.
     */
    public static ContactPersonInfoDao instance;


    /**
     * Each call reads the current account's puid and builds a new dao, which repeats the table
     * existence check and the create-or-upgrade step. getCurrentAccount() is dereferenced
     * directly, so a current account must exist. The application context is passed so the dao
     * holds no shorter-lived context.
     */
    public static synchronized ContactPersonInfoDao getInstance(Context ctx) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        instance = new ContactPersonInfoDao(ctx.getApplicationContext(), puid);
        return instance;
    }

    /**
     * Leaves tableName as initialised; only the puid constructor below sets it.
     */
    public ContactPersonInfoDao(Context ctx) {
        super(ctx);
    }

    /**
     * Names the table and makes sure it exists before any other method runs. The writable database
     * is needed because both branches may change the schema.
     */
    public ContactPersonInfoDao(Context ctx, String puid) {
        super(ctx);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // For example, puid "123" gives table "ContactPersonInfo_123"; the puid is concatenated
        // into the name unchanged.
        tableName = "ContactPersonInfo_" + puid;
        // An existing table is passed to DbUtils.upgradeTable with the ContactPersonInfoTable
        // definition; a missing one is created from the same definition.
        if (DbUtils.tableExists(db, tableName)) {
            DbUtils.upgradeTable(db, new ContactPersonInfoTable(), tableName);
        } else {
            DbUtils.createTable(db, new ContactPersonInfoTable(), tableName);
        }
    }

    /**
     * Reads every column that buildValues writes except unitFid. queryBySelection's cursor holds
     * only fifteen named columns plus a summed cata, so for rows from that query the remaining
     * fields depend on how AbstractRowMapper's getters handle absent columns.
     */
    public static final RowMapper<ContactPersonInfo> fullMapper = new AbstractRowMapper<ContactPersonInfo>() {

        @Override
        public ContactPersonInfo mapRow(Cursor rs) throws SQLiteException {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setId(getInt(rs, "id"));
            person.setUid(getString(rs, "uid"));
            person.setPuid(getString(rs, "puid"));
            person.setFid(getString(rs, "fid"));
            person.setDxfid(getString(rs, "dxfid"));
            person.setPpfid(getString(rs, "ppfid"));
            person.setName(getString(rs, "name"));
            person.setNick(getString(rs, "nick"));
            person.setCata(getInt(rs, "cata"));
            person.setPhone(getString(rs, "phone"));
            person.setEmail(getString(rs, "email"));
            person.setFullpinyin(getString(rs, "fullpinyin"));
            person.setSimplepinyin(getString(rs, "simplepinyin"));
            person.setDept(getString(rs, "dept"));
            person.setDeptID(getString(rs, "dept_id"));
            person.setRights(getString(rs, "rights"));
            person.setPic(getString(rs, "pic"));
            person.setType(getInt(rs, "type"));
            person.setSex(getInt(rs, "sex"));
            person.setStatus(getInt(rs, "status"));
            person.setSchoolname(getString(rs, "schoolname"));
            person.setTopsign(getInt(rs, "topsign"));
            person.setInsertTime(getLong(rs, "insertTime"));
            person.setAttentionTime(getLong(rs, "attentionTime"));
            person.setAlias(getString(rs, "alias"));
            person.setPpath(getString(rs, "ppath"));
            return person;
        }
    };

    /**
     * Fills only uid, puid, name, nick, dept, pic, cata and schoolname; listBriefBySelection and
     * searchGroupMembers use it for list-style results.
     */
    public static final RowMapper<ContactPersonInfo> briefMapper = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor rs) throws SQLiteException {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(getString(rs, "uid"));
            person.setPuid(getString(rs, "puid"));
            person.setName(getString(rs, "name"));
            person.setNick(getString(rs, "nick"));
            person.setDept(getString(rs, "dept"));
            person.setPic(getString(rs, "pic"));
            person.setCata(getInt(rs, "cata"));
            person.setSchoolname(getString(rs, "schoolname"));
            return person;
        }
    };

    /**
     * 保存用户在某个单位里的信息
     */
    public boolean saveUnitContact(ContactPersonInfo person, String unitFid) {
        // Returns false when person is null or unitFid is empty, and also when any step throws,
        // because the catch only prints the trace.
        boolean saveOK = false;
        if (person == null || TextUtils.isEmpty(unitFid)) return saveOK;
        try {
            // The existence check looks only at rows with cata 1 for this uid and unitFid.
            // findUnitContact returns null for an empty uid, so such a person goes to the insert
            // path.
            if (findUnitContact(person.getUid(), unitFid) != null) {
                SQLiteDatabase db = dbHelper.getWritableDb();
                ContentValues values = buildValues(person, unitFid);
                // The values come from buildValues and include the person's own cata, so the
                // updated row carries that cata afterwards even though only cata 1 rows are
                // matched. This path does not update ContactStore, while the insert path does.
                saveOK = db.update(tableName, values, "uid=? and unitFid=? and cata=1", new String[]{person.getUid(), unitFid}) > 0;
            } else {
                saveOK = insertContact(person, unitFid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveOK;
    }

    /**
     * Returns false for null. resolveByUid checks ContactStore before the table, so a person held
     * only in ContactStore takes the update path, and updateContact then returns false if no row
     * has that uid. New rows are inserted with an empty unitFid.
     */
    public boolean saveContact(ContactPersonInfo person) {
        if (null == person) return false;
        ContactPersonInfo obj = resolveByUid(person.getUid());
        if (obj != null) {
            return updateContact(person);
        } else {
            return insertContact(person, "");
        }
    }

    /**
     * For each person, removes rows that match its uid together with the given deptId and cata,
     * then inserts the full record. The inserted row takes cata and dept_id from the person, not
     * from the parameters. All work runs in one transaction that commits only if every insert
     * returns a positive row id; the first failure stops the loop and rolls back earlier deletes
     * and inserts. Null entries and entries with an empty uid are skipped and do not affect the
     * result. ContactStore is not updated.
     */
    public boolean replaceUnitContacts(List<ContactPersonInfo> persons, String cata, String deptId) {
        if (null == persons || persons.isEmpty()) return false;
        boolean success = true;
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (ContactPersonInfo person : persons) {
            if (person == null || TextUtils.isEmpty(person.getUid()))
                continue;
            ContentValues values = buildValues(person, "");
            // Deleting before inserting keeps repeated calls from piling up duplicate rows for the
            // same uid, department and cata.
            db.delete(tableName, "uid=? and dept_id=? and cata =?", new String[]{person.getUid(), deptId, cata});

            long newID = db.insert(tableName, null, values);
            success = newID > 0;

            if (!success) {
                break;
            }
        }
        // If every entry was skipped, success is still true and the empty transaction is
        // committed.
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return success;
    }

    /**
     * Synchronized on this dao instance only. For each person, cata 8 rows for the uid are removed
     * first. If a row for the uid still remains, updateContact rewrites its basic columns and the
     * loop moves on; otherwise the full record is inserted. Only a failed insert makes the method
     * return false and roll back; the result of updateContact is ignored.
     */
    public synchronized boolean insertOrUpdateContacts(List<ContactPersonInfo> persons) {
        if (null == persons || persons.isEmpty()) return false;
        boolean success = true;
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (ContactPersonInfo person : persons) {
            if (person == null || TextUtils.isEmpty(person.getUid()))
                continue;
            // Built for every person but used only on the insert path.
            ContentValues values = buildValues(person, "");
            // Running this delete before the findByUid check means a uid stored only as cata 8
            // counts as absent and is inserted fresh.
            db.delete(tableName, "uid=? and cata =8", new String[]{person.getUid()});
            if (findByUid(person.getUid()) != null) {
                updateContact(person);
                continue;
            }
            long newID = db.insert(tableName, null, values);
            success = newID > 0;
            if (!success) {
                break;
            }
        }
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return success;
    }

    /**
     * The person goes into ContactStore before the insert, so ContactStore holds it even when the
     * insert fails. Returns true only for a positive row id.
     */
    public boolean insertContact(ContactPersonInfo person, String unitFid) {
        ContactStore.getInstance().put(person);
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = buildValues(person, unitFid);
        long newID = db.insert(tableName, null, values);
        return newID > 0;
    }

    /**
     * The int unitFid is bound as its decimal text, for example 42 becomes "42". Only cata 1 rows
     * are removed; returns true when at least one row went.
     */
    public boolean deleteUnitFriend(String uid, int unitFid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        int deleteRows = db.delete(tableName, "uid=? and cata=? and unitFid=?", new String[]{uid, "1", unitFid + ""});
        return deleteRows > 0;
    }

    /**
     * Sets alias on every row with this uid. On success the first matching row is read back with
     * fullMapper and put into ContactStore, so later lookups through ContactStore see the new
     * alias.
     */
    public boolean updateAlias(String uid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = dbHelper.getWritableDb();
        boolean success = db.update(tableName, values, "uid=?", new String[]{uid}) > 0;
        if (success) {
            Cursor cursor = db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null);
            ContactPersonInfo info = get(cursor, fullMapper);
            ContactStore.getInstance().put(info);
        }
        return success;
    }

    /**
     * Sets alias on every row with this puid in both this table and the PersonInGroup table. The
     * result reports only this table; the PersonInGroup count is ignored. On success the first
     * matching row is read back and put into ContactStore.
     */
    public boolean updateAliasByPuid(String puid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = dbHelper.getWritableDb();
        boolean success = db.update(tableName, values, "puid=?", new String[]{puid}) > 0;
        db.update("PersonInGroup", values, "puid=?", new String[]{puid});
        if (success) {
            Cursor cursor = db.query(tableName, null, "puid=?", new String[]{puid}, null, null, null);
            ContactPersonInfo obj = get(cursor, fullMapper);
            ContactStore.getInstance().put(obj);
        }
        return success;
    }

    /**
     * Puts the person into ContactStore first, then rewrites the columns from buildBasicValues on
     * every row with this uid. cata, dept, dept_id, type, status, schoolname, topsign and unitFid
     * are not in those values, so each row keeps its stored ones. Returns false when no row has
     * the uid.
     */
    public boolean updateContact(ContactPersonInfo person) {
        ContactStore.getInstance().put(person);
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = buildBasicValues(person);
        int affectedRows = db.update(tableName, values, "uid=?", new String[]{person.getUid()});
        return affectedRows > 0;
    }

    /**
     * Removes every cata 1 row and returns true whether or not any row matched.
     */
    public boolean deleteUnitContacts() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "cata =1", null);
        return true;
    }

    /**
     * Removes cata 2 and cata 4 rows; returns true whatever the count.
     */
    public boolean deleteExternal() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "cata =2 or cata =4", null);
        return true;
    }

    /**
     * Only cata 17 rows with both this puid and this dept_id are removed; returns true when at
     * least one went.
     */
    public boolean deleteInPuidDept(String puid, String deptId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        int affectedRows = db.delete(tableName, "puid=? and dept_id=? and cata=17", new String[]{puid, deptId});
        return affectedRows > 0;
    }

    /**
     * Removes cata 1 rows whose unitFid equals the argument, is an empty string, or is NULL, so
     * rows written with an empty unitFid by saveContact or insertOrUpdateContacts are removed too
     * if their cata is 1. Returns true whatever the count.
     */
    public boolean deleteByUnitFid(String unitFid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "cata=? and (unitFid=? or unitFid=? or unitFid is NULL)", new String[]{"1", unitFid, ""});
        return true;
    }

    /**
     * Removes rows with cata 1, 2 or 4; returns true whatever the count.
     */
    public boolean deleteSpecialContacts() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "cata =1 or cata =2 or cata =4", null);
        return true;
    }

    /**
     * Empties the table and removes two stored preference entries, so code that reads those
     * entries finds them absent. Returns true whatever the count.
     */
    public boolean clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, null, null);
        SharedPrefs.remove(dbHelper.getContext(), "sp_key_friend_md5");
        SharedPrefs.remove(dbHelper.getContext(), "sp_key_teamDept_md5");
        return true;
    }

    /**
     * profile must not be null, since getUid is called on it before any check. Returns false for
     * an empty uid.
     */
    public boolean saveProfile(UserProfile profile) {
        if (TextUtils.isEmpty(profile.getUid())) return false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        boolean success = false;
        // Only the row count is needed here, so the cursor is closed right after reading it.
        Cursor existCursor = db.query(tableName, null, "uid=?", new String[]{profile.getUid()}, null, null, null);
        int existing = existCursor.getCount();
        existCursor.close();
        if (existing > 0) {
            // Passing -1 leaves cata out of the values, so existing rows keep their cata while the
            // profile columns are rewritten on every row with this uid.
            ContentValues values = buildProfileValues(profile, -1);
            int i = db.update(tableName, values, "uid=?", new String[]{profile.getUid()});
            success = i > 0;
        } else {
            // A profile with no stored row is inserted with cata 8.
            ContentValues values = buildProfileValues(profile, 8);
            long rowId = db.insert(tableName, null, values);
            success = rowId > 0;
        }
        if (success) {
            // After a successful write, the first row for the uid is read back and put into
            // ContactStore, and a ContactPersonEvent with it is posted on the default EventBus so
            // subscribers receive the refreshed record.
            Cursor cursor = db.query(tableName, null, "uid=?", new String[]{profile.getUid()}, null, null, null);
            ContactPersonInfo info = get(cursor, fullMapper);
            ContactStore.getInstance().put(info);
            EventBus.getDefault().post(new ContactPersonEvent(info));
            cursor.close();
        }
        return success;
    }

    /**
     * The int is bound as text, for example 4 becomes "4"; returns true whatever the count.
     */
    public boolean deleteByCata(int cata) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "cata =?", new String[]{"" + cata});
        return true;
    }

    /**
     * Matches on fid alone, whatever the cata. "" + fid turns a null fid into the text "null", so
     * null matches rows whose fid is that text, not NULL ones. Returns true whatever the count.
     */
    public boolean deleteByFidValue(String fid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "fid =?", new String[]{"" + fid});
        return true;
    }

    /**
     * Unlike deleteByFidValue, only cata 1 rows with this fid are removed; returns true whatever
     * the count.
     */
    public boolean deleteByFid(String fid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "fid=? and cata=?", new String[]{fid, "1"});
        return true;
    }

    /**
     * Only cata 2 rows are removed; returns true when at least one row went.
     */
    public boolean deleteFriend(String uid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        int deletedRow = db.delete(tableName, "uid=? and cata=2", new String[]{uid});
        return deletedRow > 0;
    }

    /**
     * Removes every row with this dept_id and cata; the list argument plays no part in which rows
     * go.
     */
    public void deleteDeptContacts(List<ContactPersonInfo> persons, String cata, String deptId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete(tableName, "dept_id=? and cata =?", new String[]{deptId, cata});
    }

    /**
     * Inserts every person with the given unitFid inside one transaction, then removes cata 8 rows
     * for the uids that were handled. The transaction commits only if every insert returned a
     * positive row id; a failure stops the loop and rolls back the inserts and the delete. Null
     * entries and entries with empty uids are skipped. Elapsed time is logged at the end.
     */
    public boolean insertAllContacts(List<ContactPersonInfo> persons, String unitFid) {
        long start = System.currentTimeMillis();
        if (null == persons || persons.isEmpty()) return false;
        boolean success = true;
        StringBuilder uids = new StringBuilder();
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (int j = 0; j < persons.size(); j++) {
            ContactPersonInfo person = persons.get(j);
            if (person == null || TextUtils.isEmpty(person.getUid()))
                continue;
            // Each uid is added as a quoted SQL literal with inner quotes doubled, for example O'k
            // becomes 'O''k', which is what lets the list be placed directly into the IN clause
            // below.
            DatabaseUtils.appendEscapedSQLString(uids, person.getUid());
            // The comma decision uses the list index, so skipped entries at the end leave one
            // trailing comma. For example, [a, b, null] builds 'a','b', and the check below strips
            // the comma, giving ('a','b').
            if (j < persons.size() - 1) {
                uids.append(",");
            }
            ContentValues values = buildValues(person, unitFid);
            long newID = db.insert(tableName, null, values);
            success = newID > 0;
            if (!success) {
                break;
            }
        }
        if (uids.length() > 0) {
            if (uids.substring(uids.length() - 1, uids.length()).equals(",")) {
                uids.deleteCharAt(uids.length() - 1);
            }
            uids.insert(0, "(").append(")");
            // Runs inside the same transaction, so it is rolled back along with the inserts when
            // any insert failed.
            db.delete(tableName, "cata =8 and uid in " + uids.toString(), null);
        }
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        long end = System.currentTimeMillis();
        Logger.debug(TAG, "insertAllContactOrFriends:size=" + persons.size() + " ; time=" + (end - start));
        return success;
    }

    /**
     * Full column set used by the insert paths and by saveUnitContact's update. unitFid comes from
     * the argument, since ContactPersonInfo supplies no value for it here, and fullMapper does not
     * read it back.
     */
    private ContentValues buildValues(ContactPersonInfo info, String unitFid) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("uid", info.getUid());
        values.put("puid", info.getPuid());
        values.put("fid", info.getFid());
        values.put("dxfid", info.getDxfid());
        values.put("ppfid", info.getPpfid());
        values.put("name", info.getName());
        values.put("nick", info.getNick());
        values.put("cata", info.getCata());
        values.put("phone", info.getPhone());
        values.put("email", info.getEmail());
        values.put("fullpinyin", info.getFullpinyin());
        values.put("simplepinyin", info.getSimplepinyin());
        values.put("dept", info.getDept());
        values.put("dept_id", info.getDeptID());
        values.put("rights", info.getRights());
        values.put("pic", info.getPic());
        values.put("type", info.getType());
        values.put("sex", info.getSex());
        values.put("status", info.getStatus());
        values.put("schoolname", info.getSchoolname());
        values.put("topsign", info.getTopsign());
        values.put("insertTime", info.getInsertTime());
        values.put("attentionTime", info.getAttentionTime());
        values.put("alias", info.getAlias());
        values.put("unitFid", unitFid);
        values.put("ppath", info.getPpath());
        return values;
    }

    /**
     * Like buildValues but without cata, dept, dept_id, type, status, schoolname, topsign and
     * unitFid, so an update with these values leaves those columns as stored.
     */
    private ContentValues buildBasicValues(ContactPersonInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("uid", info.getUid());
        values.put("puid", info.getPuid());
        values.put("fid", info.getFid());
        values.put("dxfid", info.getDxfid());
        values.put("ppfid", info.getPpfid());
        values.put("name", info.getName());
        values.put("nick", info.getNick());
        values.put("phone", info.getPhone());
        values.put("email", info.getEmail());
        values.put("fullpinyin", info.getFullpinyin());
        values.put("simplepinyin", info.getSimplepinyin());
        values.put("rights", info.getRights());
        values.put("pic", info.getPic());
        values.put("sex", info.getSex());
        values.put("insertTime", info.getInsertTime());
        values.put("attentionTime", info.getAttentionTime());
        values.put("alias", info.getAlias());
        values.put("ppath", info.getPpath());
        return values;
    }

    /**
     * cata is written only when positive, so saveProfile's -1 leaves it out and its 8 sets it.
     * Pinyin, alias and department id columns are not set from a profile.
     */
    private ContentValues buildProfileValues(UserProfile profile, int cata) {
        ContentValues values = new ContentValues();
        values.put("uid", profile.getUid());
        values.put("puid", profile.getPuid());
        values.put("fid", profile.getFid());
        values.put("name", profile.getName());
        values.put("nick", profile.getNick());
        if (cata > 0) {
            values.put("cata", cata);
        }
        values.put("phone", profile.getPhone());
        values.put("email", profile.getEmail());
        values.put("dept", profile.getDept());
        values.put("rights", profile.getRights());
        values.put("pic", profile.getPic());
        values.put("sex", profile.getSex());
        values.put("status", profile.getStatus());
        values.put("schoolname", profile.getSchoolname());
        return values;
    }

    /**
     * Looks up the uid, then writes in the finally block. Rows that exist get uid, name and pic
     * rewritten on every match; otherwise a new row is inserted with cata 8. Returns false when
     * the lookup itself failed, since the cursor is then null. Because the return sits inside
     * finally, any exception from the try block is discarded.
     */
    public boolean upsertPerson(String name, String uid, String pic) {
        boolean success = true;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ContentValues values = null;
        try {
            db = dbHelper.getWritableDb();
            cursor = db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null);

            values = new ContentValues();
            values.put("uid", uid);
            values.put("name", name);
            values.put("pic", pic);
        } catch (Exception e) {
        } finally {
            // the row is written whenever the lookup cursor was obtained
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int rows = db.update(tableName, values, "uid=?", new String[]{uid});
                    success = rows > 0;
                } else {
                    values.put("cata", 8);
                    long newRowId = db.insert(tableName, null, values);
                    success = newRowId > 0;
                }
                cursor.close();
                return success;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty uid. ContactStore is tried first; a table hit is put into
     * ContactStore before it is returned.
     */
    public ContactPersonInfo resolveByUid(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        ContactPersonInfo person = ContactStore.getInstance().getByUid(uid);
        if (person == null) {
            String _uid = AccountManager.getInstance().getCurrentAccount().getUid();
            // When the argument contains the current account's uid followed by "/", for example
            // current uid "100" and argument "100/x", the row for "100" is returned as is and not
            // put into ContactStore. contains also matches longer uids such as "5100/x". If that
            // row is missing, the full argument is looked up below.
            if (!TextUtils.isEmpty(_uid) && uid.contains(_uid + "/")) {
                person = findByUid(_uid);
                if (person != null) {
                    return person;
                }
            }
        }
        if (person == null) {
            person = findByUid(uid);
            if (person != null) {
                ContactStore.getInstance().put(person);
            }
        }
        return person;
    }

    /**
     * Returns null for an empty uid or unitFid, or when the query throws. Only cata 1 rows are
     * considered, and the cursor is closed in every case.
     */
    public ContactPersonInfo findUnitContact(String uid, String unitFid) {
        ContactPersonInfo person = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(unitFid)) return person;
        try {
            cursor = dbHelper.getReadableDb().query(tableName, null, "uid=? and unitFid=? and cata=1", new String[]{uid, unitFid}, null, null, null);
            person = get(cursor, fullMapper);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return person;
    }

    /**
     * Reads the table only and never touches ContactStore; resolveByUid and insertOrUpdateContacts
     * rely on this for direct table checks.
     */
    private ContactPersonInfo findByUid(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        Cursor cursor = null;
        ContactPersonInfo person = null;
        try {
            cursor = dbHelper.getReadableDb().query(tableName, null, "uid=?", new String[]{uid}, null, null, null);
            person = get(cursor, fullMapper);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return person;
    }

    /**
     * cata is bound as text; returns null for an empty uid or when the query throws.
     */
    public ContactPersonInfo findByUidAndCata(String uid, int cata) {
        if (TextUtils.isEmpty(uid)) return null;
        Cursor cursor = null;
        ContactPersonInfo person = null;
        try {
            cursor = dbHelper.getReadableDb().query(tableName, null, "uid=? and cata=?", new String[]{uid, cata + ""}, null, null, null);
            person = get(cursor, fullMapper);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return person;
    }

    /**
     * The row found in the table is put into ContactStore even when it is null. The finally block
     * closes the cursor before either return inside the try takes effect. On an exception, null is
     * returned.
     */
    public ContactPersonInfo findByPuid(String puid) {
        ContactPersonInfo person = ContactStore.getInstance().getByPuid(puid);
        if (person == null) {
            Cursor cursor = null;
            try {
                cursor = dbHelper.getReadableDb().query(tableName, null, "puid=?", new String[]{puid}, null, null, null);
                ContactPersonInfo tmp = get(cursor, fullMapper);
                person = tmp;
                ContactStore.getInstance().put(person);
                return person;
            } catch (Exception e) {
                e.printStackTrace();
                return person;
            } finally {
                if (cursor != null) cursor.close();
            }

        }
        return person;
    }

    /**
     * On a ContactStore miss, the table result is put into ContactStore even when it is null.
     */
    public ContactPersonInfo findByName(String name) {
        ContactPersonInfo person = ContactStore.getInstance().getByName(name);
        if (person == null) {
            Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "name=?", new String[]{name}, null, null, null);
            person = get(cursor, fullMapper);
            ContactStore.getInstance().put(person);
        }
        return person;
    }

    /**
     * true counts cata 1 rows; false counts rows with cata 2 or 4. Returns 0 when there is no row
     * or the query throws.
     */
    public int countByType(boolean isUnit) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            cursor = isUnit ? db.rawQuery("select count(1) from " + tableName + " where cata=?", new String[]{"1"})
                    : db.rawQuery("select count(1) from " + tableName + " where cata=? or cata=?", new String[]{"2", "4"});
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Returns every row with a non-null id, one entry per row with no grouping.
     */
    public List<ContactPersonInfo> listAll() {
        Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "id is not null ", null, null, null, null);
        return query(cursor, fullMapper);
    }

    /**
     * Goes through queryBySelection, so rows identical in its fifteen grouped columns come back as
     * one entry with their cata values summed.
     */
    public List<ContactPersonInfo> listContacts() {
        return queryBySelection("cata<8", null);
    }

    /**
     * selection is placed into the SQL verbatim and args bind its placeholders. "group by uid"
     * gives one row per uid; SQLite takes the other columns from an arbitrary row of each group.
     */
    public List<ContactPersonInfo> listBriefBySelection(String selection, String[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append("select *")
                .append(" from ").append(tableName)
                .append(" where ").append(selection)
                .append(" group by uid");

        return query(dbHelper.getReadableDb().rawQuery(sb.toString(), args), briefMapper);
    }

    /**
     * 根据转换得来的UidList获取数据
     */
    public List<ContactPersonInfo> listByUids(String puid, String uidSubStr) {
        // uidSubStr is placed into the IN clause unchanged, so callers must pass a comma-separated
        // list of quoted literals such as 'a','b'. The puid argument is not part of the query.
        // Results are grouped to one row per uid.
        Cursor cursor = dbHelper.getReadableDb().rawQuery("select *  from " + tableName + " where uid in (" + uidSubStr + ") group by uid", null);
        return query(cursor, fullMapper);
    }

    public List<ContactPersonInfo> listByCata(int cata) {
        // One entry per row whose cata equals the argument, which is bound as text.
        Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "cata=?", new String[]{cata + ""}, null, null, null);
        return query(cursor, fullMapper);
    }

    public List<ContactPersonInfo> listByFid(String fid) {
        // Limited to cata 1 or 16 rows; "" + fid binds a null fid as the text "null".
        String selection = "(cata =1 or cata =16) and fid=?";
        Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "" + selection, new String[]{"" + fid}, null, null, null);
        return query(cursor, fullMapper);
    }

    /**
     * An empty or null list returns a new empty list without querying. Each uid is escaped into a
     * quoted literal, for example ["a","b"] gives ('a','b'); String.valueOf turns a null entry
     * into the literal 'null'.
     */
    public List<ContactPersonInfo> listByUidList(List<String> uidList) {
        if (uidList == null || uidList.isEmpty()) return new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < uidList.size(); i++) {
            String uid = uidList.get(i);
            DatabaseUtils.appendEscapedSQLString(builder, String.valueOf(uid));
            if (i < uidList.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "uid in " + builder.toString(), null, null, null, null);
        return query(cursor, fullMapper);
    }

    /**
     * Same construction as listByUidList, but it matches the puid column.
     */
    public List<ContactPersonInfo> listByPuidList(List<String> puidList) {
        if (puidList == null || puidList.isEmpty()) return new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < puidList.size(); i++) {
            String puid = puidList.get(i);
            DatabaseUtils.appendEscapedSQLString(builder, String.valueOf(puid));
            if (i < puidList.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "puid in " + builder.toString(), null, null, null, null);
        return query(cursor, fullMapper);
    }

    /**
     * The two branches return different shapes. true gives every cata 1 row as stored, while false
     * groups cata 2 and cata 4 rows through queryBySelection, so the returned cata is a sum.
     */
    public List<ContactPersonInfo> listByType(boolean isUnit) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = null;
        if (isUnit) {
            cursor = db.rawQuery("select *  from " + tableName + " where cata=?", new String[]{"1"});
        } else {
            return queryBySelection("cata=? or cata=?", new String[]{"2", "4"});
        }
        return query(cursor, fullMapper);
    }

    public List<ContactPersonInfo> listByName(String name) {
        Cursor cursor = dbHelper.getReadableDb().query(tableName, null, "name=?", new String[]{name}, null, null, null);
        return query(cursor, fullMapper);
    }

    /**
     * Builds "select uid, name, …, schoolname, sum(cata) as cata from <table> where <selection>
     * group by" those same fifteen columns. Rows for one person that agree on all fifteen columns
     * collapse into one entry whose cata is the sum; for example rows with cata 1 and 2 come back
     * as one entry with cata 3. Columns outside the list, such as alias or dept_id, are not in the
     * cursor. selection is inserted verbatim and args bind its placeholders.
     */
    public List<ContactPersonInfo> queryBySelection(String selection, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String[] columns = new String[]{"uid", "name", "id", "fid", "puid", "nick", "phone", "email", "fullpinyin",
                "pic", "simplepinyin", "sex", "status", "dept", "schoolname"};
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            sb.append(column).append(",");
        }
        sb.append("sum(").append("cata").append(") as ").append("cata")
                .append(" from ").append(tableName)
                .append(" where ").append(selection).append(" group by ");
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            sb.append(column);
            if (i < columns.length - 1) {
                sb.append(",");
            }
        }
        return query(db.rawQuery(sb.toString(), args), fullMapper);
    }

    /**
     * Returns whole rows, one per uid; the columns array has a single entry, so the group by
     * clause is just uid.
     */
    public List<ContactPersonInfo> queryGroupedBySelection(String selection, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String[] columns = new String[]{"uid"};
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(tableName)
                .append(" where ").append(selection).append(" group by ");
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            sb.append(column);
            if (i < columns.length - 1) {
                sb.append(",");
            }
        }
        return query(db.rawQuery(sb.toString(), args), fullMapper);
    }

    /**
     * The caller's list is changed in place, so it must support remove. Walking backwards keeps
     * remove(i) from shifting entries not yet visited. Uids already in ContactStore or marked as
     * loading are dropped; the rest are marked loading. Returns null when none remain.
     */
    public List<ContactPersonInfo> fetchMissing(List<String> missingUids) {
        for (int i = missingUids.size() - 1; i >= 0; i--) {
            String uid = missingUids.get(i);
            ContactPersonInfo info = ContactStore.getInstance().getByUid(uid);
            if (info != null || ContactStore.getInstance().isLoading(uid)) {
                missingUids.remove(i);
            } else {
                ContactStore.getInstance().markLoading(uid);
            }
        }
        if (missingUids.isEmpty()) return null;
        // Runs synchronously on the calling thread. Every requested uid is marked finished
        // afterwards, including those with no row, so a later call can request them again.
        List<ContactPersonInfo> persons = listByUidList(missingUids);
        for (ContactPersonInfo person : persons) {
            ContactStore.getInstance().put(person);
        }
        for (String missingUid : missingUids) {
            ContactStore.getInstance().finishLoading(missingUid);
        }
        return persons;
    }


    /**
     * Returns null for an empty keyword. Spaces become wildcards, for example "zh san" gives
     * "%zh%san%", and fullpinyin is compared with its spaces removed. Only rows with cata below 8
     * are searched, and results go through queryBySelection, so each entry's cata is a sum.
     */
    public List<ContactPersonInfo> searchFriends(String keyword) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        builder.append("cata<8 and (");
        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        // phone and email are searched only for keywords longer than three characters, for example
        // "1380" but not "138". Each appended placeholder is followed by its argument, which keeps
        // args in the same order as the ? marks.
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?)");
        args.add(likeArgs);
        return queryBySelection(builder.toString(), args.toArray(new String[0]));
    }

    /**
     * Limited to cata 1, 16 or 17 rows and grouped by uid. Because min(cata) is the only
     * aggregate, SQLite takes the other columns from the row holding that minimum, and results are
     * ordered by cata. Mapping uses briefMapper.
     */
    public List<ContactPersonInfo> searchGroupMembers(String keyword) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        builder.append("(");
        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?")
                .append(")")
                .append(" and  (")
                .append("cata")
                .append("=1 or ")
                .append("cata")
                .append("=16 or ")
                .append("cata")
                .append("=17)");
        // This argument belongs to the alias placeholder, which sits before the cata condition
        // appended above.
        args.add(likeArgs);
        SQLiteDatabase db = dbHelper.getReadableDb();
        StringBuilder sb = new StringBuilder();
        sb.append("select min(").append("cata").append(") as ").append("cata").append(",*").append(" from ")
                .append(tableName)
                .append(" where ")
                .append(builder.toString())
                .append(" group by uid order by ").append("cata");
        return query(db.rawQuery(sb.toString(), args.toArray(new String[0])), briefMapper);
    }

    /**
     * No cata filter is applied. The selection is a bare chain of ORs, which is safe only because
     * listBriefBySelection adds no other condition to it. Results come back one per uid through
     * briefMapper.
     */
    public List<ContactPersonInfo> searchAllByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?");
        args.add(likeArgs);
        return listBriefBySelection(builder.toString(), args.toArray(new String[0]));
    }

    /**
     * true searches cata 1 or 16 rows, false searches cata 2, 4 or 17 rows, with the same keyword
     * rules and summed cata as searchFriends.
     */
    public List<ContactPersonInfo> searchByKeywordType(String keyword, boolean isUnitGroup) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (isUnitGroup) {
            builder.append("(cata =1 or cata =16) and (");
        } else {
            builder.append("(cata =2 or cata =4 or cata=17) and (");
        }
        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?)");
        args.add(likeArgs);
        return queryBySelection(builder.toString(), args.toArray(new String[0]));
    }

    /**
     * When uidStr is non-empty it is placed into the IN clause unchanged and must already be a
     * list of quoted literals. It adds no placeholder, so the args order is unaffected. Results
     * are whole rows, one per uid.
     */
    public List<ContactPersonInfo> searchContacts(String keyword, String uidStr) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(uidStr)) {
            builder.append(" uid in (" + uidStr + ") and ");
        }
        builder.append("(");
        List<String> args = new ArrayList<>();
        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?)");
        args.add(likeArgs);
        return queryGroupedBySelection(builder.toString(), args.toArray(new String[0]));
    }

    /**
     * With isCourse true and type 1 the fid argument filters unitFid; otherwise it filters
     * dept_id. For isCourse false, cata 2, 4 or 17 rows are searched. fid is added to args right
     * after the prefix because its ? comes before the keyword placeholders, and "" + fid binds a
     * null fid as the text "null".
     */
    public List<ContactPersonInfo> searchDeptContacts(String keyword, boolean isCourse, int type, String fid) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (isCourse) {
            if (type == 1) {
                builder.append("(cata =1 or cata =16) and unitFid=? and (");
            } else {
                builder.append("(cata =1 or cata =16) and dept_id=? and (");
            }
        } else {
            builder.append("(cata =2 or cata =4 or cata =17) and dept_id=? and (");
        }
        args.add("" + fid);

        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?)");
        args.add(likeArgs);
        return queryBySelection(builder.toString(), args.toArray(new String[0]));
    }

    /**
     * Combines searchDeptContacts' cata and fid filter with searchContacts' optional verbatim uid
     * list. The uid list carries no placeholder, so fid is still the first bound argument.
     */
    public List<ContactPersonInfo> searchDeptContactsInUids(String keyword, boolean isUnit, int type, String fid, String uidStr) {
        if (TextUtils.isEmpty(keyword)) return null;
        String likeArgs = "%" + keyword.replace(" ", "%") + "%";
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(uidStr)) {
            builder.append(" uid in (" + uidStr + ") and ");
        }
        List<String> args = new ArrayList<>();
        if (isUnit) {
            if (type == 1) {
                builder.append("(cata =1 or cata =16) and unitFid=? and (");
            } else {
                builder.append("(cata =1 or cata =16) and dept_id=? and (");
            }
        } else {
            builder.append("(cata =2 or cata =4 or cata =17) and dept_id=? and (");
        }
        args.add("" + fid);
        builder.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        args.add(likeArgs);
        args.add(likeArgs);
        args.add(likeArgs);
        if (keyword.length() > 3) {
            builder.append("phone like ? or ");
            args.add(likeArgs);
            builder.append("email like ?  or ");
            args.add(likeArgs);
        }
        builder.append("alias like ?)");
        args.add(likeArgs);
        return queryBySelection(builder.toString(), args.toArray(new String[0]));
    }

    /**
     * Returns the alias from ContactStore when it is non-empty. Otherwise it scans PersonInGroup
     * rows and then contact-table rows for this puid, caches the first row with an alias and
     * returns that alias. If none has one, the last row scanned is put into ContactStore and null
     * is returned, so later calls still hit the database.
     */
    public String findAliasByPuid(String puid) {
        if (TextUtils.isEmpty(puid)) return null;
        ContactPersonInfo info = ContactStore.getInstance().getByPuid(puid);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getAlias())) {
                return info.getAlias();
            } else {
                info = null;
            }
        }
        if (info == null) {
            SQLiteDatabase db = dbHelper.getReadableDb();
            // PersonInGroup rows are checked before the contact table, so an alias found there
            // wins over one stored here.
            List<ContactPersonInfo> admins = query(db.query("PersonInGroup", null, "puid=?", new String[]{puid}, null, null, null), fullMapper);
            ContactPersonInfo backup = null;
            if (admins != null) {
                for (ContactPersonInfo admin : admins) {
                    backup = admin;
                    if (!TextUtils.isEmpty(admin.getAlias())) {
                        ContactStore.getInstance().put(admin);
                        return admin.getAlias();
                    }
                }
            }
            List<ContactPersonInfo> list = query(db.query(tableName, null, "puid=?", new String[]{puid}, null, null, null), fullMapper);
            if (list != null) {
                for (ContactPersonInfo person : list) {
                    backup = person;
                    if (!TextUtils.isEmpty(person.getAlias())) {
                        ContactStore.getInstance().put(person);
                        return person.getAlias();
                    }
                }
            }
            if (backup != null) {
                ContactStore.getInstance().put(backup);
            }
        }
        return null;
    }

    /**
     * Same steps as findAliasByPuid, but only the contact table is searched by uid, and there is
     * no early return for an empty argument.
     */
    public String findAliasByUid(String uid) {
        ContactPersonInfo info = ContactStore.getInstance().getByUid(uid);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getAlias())) {
                return info.getAlias();
            } else {
                info = null;
            }
        }
        if (info == null) {
            SQLiteDatabase db = dbHelper.getReadableDb();
            ContactPersonInfo backup = null;
            List<ContactPersonInfo> list = query(db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null), fullMapper);
            if (list != null) {
                for (ContactPersonInfo person : list) {
                    backup = person;
                    if (!TextUtils.isEmpty(person.getAlias())) {
                        ContactStore.getInstance().put(person);
                        return person.getAlias();
                    }
                }
            }
            if (backup != null) {
                ContactStore.getInstance().put(backup);
            }
        }
        return null;
    }

    /**
     * Drops uids already in ContactStore or marked loading from the caller's list, and marks the
     * rest loading. Returns at once when none remain. The background task reads this same list
     * object, so the caller must not change it after this call. The executor argument plays no
     * part; the task runs on TaskExecutor.
     */
    public void loadPersonsAsync(final List<String> uids, final TaskCallback callback, final Executor executor) {
        for (int i = uids.size() - 1; i >= 0; i--) {
            String uid = uids.get(i);
            ContactPersonInfo info = ContactStore.getInstance().getByUid(uid);
            if (info != null || ContactStore.getInstance().isLoading(uid)) {
                uids.remove(i);
            } else {
                ContactStore.getInstance().markLoading(uid);
            }
        }
        if (uids.isEmpty()) return;
        TaskExecutor.getInstance().execute(new BackgroundTask<String>(){

            @Override
            public String doInBackground() {
                long start = System.currentTimeMillis();
                // Rows are read and put into ContactStore off the calling thread. Every remaining
                // uid is then marked finished, even those with no row.
                List<ContactPersonInfo> persons = listByUidList(uids);
                for (ContactPersonInfo person : persons) {
                    ContactStore.getInstance().put(person);
                }
                for (String uid : uids) {
                    ContactStore.getInstance().finishLoading(uid);
                }
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "loadPersonListByUidsForConversation:" + (end - start) + ";   listSize:" + uids.size() + ";" + persons.size());
                // The task's result is always null, so callback.onPostExecute receives null and
                // serves only as a completion signal.
                return null;
            }
        }).setCallback(new app.core.task.TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            // Errors from the background task are ignored, and the caller's callback is not
            // invoked for them.
            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
