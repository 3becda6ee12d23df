/*
 * Stores which departments each user belongs to under each fid, in a table named after a tag,
 * which is the account puid when built through getInstance. It answers lookups, prefix searches on
 * ppath, per-department counts and open-department filtering over that table. The two-argument
 * constructor fixes the table name and makes sure the table exists, and every later read or write
 * goes through that name and the inherited dbHelper. Reads map rows with the shared mapper and
 * writes use toContentValues, so both must cover the same five columns.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 个人部门表
 */
public class PersonsDeptsDao extends BaseDao3 {

    /**
     * Builds one PersonsDeptsInfo per cursor row, reading each of the five columns by its name:
     * uid and ppath as strings, the three ids as ints.
     */
    public static final RowMapper<PersonsDeptsInfo> mapper = new AbstractRowMapper<PersonsDeptsInfo>() {
        @Override
        public PersonsDeptsInfo mapRow(Cursor cursor) throws SQLiteException {
            PersonsDeptsInfo PersonsDeptsInfo = new PersonsDeptsInfo();
            PersonsDeptsInfo.setUid(getString(cursor, PersonsDeptsTable.UID));
            PersonsDeptsInfo.setDeptid(getInt(cursor, PersonsDeptsTable.DEPT_ID));
            PersonsDeptsInfo.setFid(getInt(cursor, PersonsDeptsTable.FID));
            PersonsDeptsInfo.setRootDeptid(getInt(cursor, PersonsDeptsTable.ROOT_DEPT_ID));
            PersonsDeptsInfo.setPpath(getString(cursor, PersonsDeptsTable.PPATH));
            return PersonsDeptsInfo;
        }
    };

    /**
     * Only the two-argument constructor sets this, to persons_depts_ plus the tag; the
     * one-argument constructor leaves the empty string.
     */
    public String tableName = "";

    public static PersonsDeptsDao instance;

    /**
     * Builds a new DAO on every call, tagged with the current account's puid, and replaces the
     * static instance. Each call therefore repeats the table existence check, and a change of
     * account switches to that account's table.
     */
    public static synchronized PersonsDeptsDao getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        instance = new PersonsDeptsDao(context.getApplicationContext(), puid);
        return instance;
    }

    public PersonsDeptsDao(Context context) {
        super(context);
        dbHelper.getWritableDb();
    }

    public PersonsDeptsDao(Context context, String tag) {
        super(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // For example, tag 1001 gives the table persons_depts_1001.
        this.tableName = PersonsDeptsTable.TABLE_NAME + "_" + tag;
        if (DbUtils.tableExists(db, tableName)) {
            DbUtils.updateTable(db, new PersonsDeptsTable(), tableName);
        } else {
            DbUtils.createTable(db, new PersonsDeptsTable(), tableName);
        }
    }

    private ContentValues toContentValues(PersonsDeptsInfo PersonsDeptsInfo) {
        ContentValues values = new ContentValues();
        values.put(PersonsDeptsTable.UID, PersonsDeptsInfo.getUid());
        values.put(PersonsDeptsTable.DEPT_ID, PersonsDeptsInfo.getDeptid());
        values.put(PersonsDeptsTable.FID, PersonsDeptsInfo.getFid());
        values.put(PersonsDeptsTable.ROOT_DEPT_ID, PersonsDeptsInfo.getRootDeptid());
        values.put(PersonsDeptsTable.PPATH, PersonsDeptsInfo.getPpath());
        return values;
    }

    /**
     * Inserts one row without a duplicate check. The lock on this instance serializes inserts made
     * through it, and a failed insert returns -1, which yields false.
     */
    private boolean insertRow(PersonsDeptsInfo PersonsDeptsInfo) {
        if (PersonsDeptsInfo == null) {
            return false;
        }

        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues cv = toContentValues(PersonsDeptsInfo);
            return db.insert(tableName, null, cv) > 0;
        }
    }

    /**
     * Guests and null input get false; every other call returns true, whether the row was added,
     * already present, or not written. Presence is judged only on uid, deptid and fid, so a row
     * that differs only in rootDeptid or ppath is not added.
     */
    public boolean saveIfAbsent(PersonsDeptsInfo PersonsDeptsInfo) {
        if (AccountManager.getInstance().isGuest()){
            return false;
        }
        if (PersonsDeptsInfo == null) {
            return false;
        }
        if (!existsRow(PersonsDeptsInfo.getUid(), PersonsDeptsInfo.getDeptid(), PersonsDeptsInfo.getFid())) {
            insertRow(PersonsDeptsInfo);
        }
        return true;
    }

    public boolean deleteRow(PersonsDeptsInfo PersonsDeptsInfo) {
        if (PersonsDeptsInfo == null) {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDb();
        // The int ids are turned into strings for the selection arguments. Every row with the same
        // uid, deptid and fid is removed, and the result is true if at least one was.
        return db.delete(tableName, PersonsDeptsTable.UID + "=? and "
                + PersonsDeptsTable.DEPT_ID + "=? and " + PersonsDeptsTable.FID + "=?",
                new String[]{PersonsDeptsInfo.getUid(), PersonsDeptsInfo.getDeptid() + "", PersonsDeptsInfo.getFid() + ""}) > 0;
    }

    public boolean clear() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return db.delete(tableName, null, null) > 0;
    }

    private boolean existsRow(String uid, int deptid, int fid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query(tableName, null, PersonsDeptsTable.UID + "=? and "
                + PersonsDeptsTable.DEPT_ID + "=? and " + PersonsDeptsTable.FID + "=?",
                new String[]{uid, deptid + "", fid + ""}, null, null, null);
        return exist(cursor);
    }

    public List<PersonsDeptsInfo> queryByUidAndFid(String uid, int fid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query(tableName, null, PersonsDeptsTable.UID + "=? and "
                + PersonsDeptsTable.FID + "=?", new String[]{uid, fid + ""}, null, null, null);
        return query(cursor, mapper);
    }

    public List<PersonsDeptsInfo> queryByDeptid(String deptid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query(tableName, null, PersonsDeptsTable.DEPT_ID + "=? ", new String[]{deptid}, null, null, null);
        return query(cursor, mapper);
    }

    /**
     * Turns the keyword into a LIKE prefix pattern: "a b" becomes "a%b%", which matches ppath
     * values starting with a that contain b later. A % or _ already in the keyword also acts as a
     * wildcard, and a null keyword throws.
     */
    public List<PersonsDeptsInfo> searchByPpath(String keyword, String fid) {
        keyword = keyword.replace(" ", "%") + "%";
        SQLiteDatabase db = dbHelper.getReadableDb();
        db.execSQL("PRAGMA case_sensitive_like = 1");
        Cursor cursor = db.query(tableName, null, PersonsDeptsTable.PPATH + " like " + " ? and " + PersonsDeptsTable.FID + "=?", new String[]{keyword, fid + ""}, null, null, null);
        return query(cursor, mapper);
    }

    /**
     * Returns, in the order of depts, the departments whose open is 2 and whose id appears among
     * this user's rows; all other departments are left out. A department is added once per
     * matching row, so a user holding deptid 7 under two fids yields it twice. Null or empty
     * depts, or a user with no rows, gives an empty list.
     */
    public List<ContactsDepartmentInfo> filterOpenDepts(String uid, List<ContactsDepartmentInfo> depts) {
        List<ContactsDepartmentInfo> result = new ArrayList<>();
        if (depts == null || depts.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query(tableName, null, PersonsDeptsTable.UID + "=?", new String[]{uid}, null, null, null);
        List<PersonsDeptsInfo> dbPDs = query(cursor, mapper);
        if (dbPDs != null && dbPDs.size() > 0) {
            for (int i = 0; i < depts.size(); i++) {
                String deptid = depts.get(i).getId();
                if (depts.get(i).getOpen() == 2) { //部门设置的open==2时,才需要进行进一步判断
                    for (int j = 0; j < dbPDs.size(); j++) {
                        String deptid2 = dbPDs.get(j).getDeptid() + "";
                        if (deptid.equals(deptid2)) {
                            result.add(depts.get(i));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts rows per deptid for one fid. The TreeMap orders keys as strings, so deptids 5, 5 and
     * 12 give {"12"=1, "5"=2}. Any exception is printed and whatever was read so far is returned,
     * which may be empty.
     */
    public Map<String, Integer> countDeptsByFid(String fid) {
        Map<String, Integer> map = new TreeMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            cursor = db.query(tableName, new String[]{"deptid", "count(*) as num"}, "fid=?", new String[]{fid}, PersonsDeptsTable.DEPT_ID, null, null);
            int deptid;
            int count;
            while (cursor.moveToNext()) {
                deptid = cursor.getInt(0);
                count = cursor.getInt(1);
                map.put(String.valueOf(deptid), count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public boolean deleteByFid(int fid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return db.delete(tableName, PersonsDeptsTable.FID + "=?", new String[]{fid + ""}) > 0;
    }

    /**
     * 批量插入数据
     */
    public boolean insertAll(List<PersonsDeptsInfo> PersonsDeptsInfos) {
        // All inserts share one transaction. The loop stops at the first insert that returns -1,
        // the transaction is then not marked successful, and endTransaction discards the whole
        // batch, so the method returns false. There is no duplicate check.
        boolean result = false;
        if (PersonsDeptsInfos == null || PersonsDeptsInfos.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (PersonsDeptsInfo p : PersonsDeptsInfos) {
            ContentValues values = toContentValues(p);
            result = db.insert(tableName, null, values) > 0;
            if (!result) {
                break;
            }
        }
        if (result) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return result;
    }
}
