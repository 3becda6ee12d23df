/*
 * Caches contact-book departments in SQLite, one table per account puid named
 * contact_department_<puid>. The puid constructor, reached through getInstance, creates or updates
 * that table, and every query and write then targets tableName. toContentValues and mapper are the
 * two halves of the row format: they write and read the same fifteen columns, and the department
 * config is stored as JSON text. Reads filter on the level, custom, fid, open and ppath columns.
 * The search methods match a keyword against name, simplepinyin and space-stripped fullpinyin
 * using LIKE patterns.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import app.base.AbstractRowMapper;
import app.base.db.DbUtils;
import app.base.RowMapper;
import app.cache2.BaseDao3;
import json.JsonParser;

import java.util.List;

/**
 * 通讯录部门信息，按用户puid分表缓存
 */
public class DepartmentDao extends BaseDao3 {

    /**
     * Reads one cursor row by column name into a ContactsDepartmentInfo. The names must stay in
     * step with the keys written by toContentValues. The config column is handed over as its raw
     * JSON string through setDeptConfigJson.
     */
    public static final RowMapper<ContactsDepartmentInfo> mapper = new AbstractRowMapper<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo mapRow(Cursor cursor) throws SQLiteException {
            ContactsDepartmentInfo vo = new ContactsDepartmentInfo();
            vo.setId(getString(cursor, "id"));
            vo.setName(getString(cursor, "name"));
            vo.setLevel(getInt(cursor, "level"));
            vo.setPid(getString(cursor, "pid"));
            vo.setType(getInt(cursor, "type"));
            vo.setCustom(getInt(cursor, "custom"));
            vo.setCreatorid(getInt(cursor, "creatorid"));
            vo.setUsercount(getInt(cursor, "usercount"));
            vo.setDeptConfigJson(getString(cursor, "config"));
            vo.setFid(getString(cursor, "fid"));
            vo.setOpen(getInt(cursor, "open"));
            vo.setUnit(getString(cursor, "unit"));
            vo.setFullpinyin(getString(cursor, "fullpinyin"));
            vo.setSimplepinyin(getString(cursor, "simplepinyin"));
            vo.setPpath(getString(cursor, "ppath"));
            return vo;
        }
    };
    /**
     * Per-account table name, set only by the puid constructor. The single-argument constructor
     * leaves it empty, yet every query and write reads it.
     */
    public String tableName = "";
    /**
     * Overwritten on each getInstance call rather than reused.
     */
    public static DepartmentDao instance = null;
    /**
     * Opens the writable database through the inherited helper, but creates no table and leaves
     * tableName empty.
     */
    public DepartmentDao(Context context) {
        super(context);
        dbHelper.getWritableDatabase();
    }

    public DepartmentDao(Context context, String puid) {
        super(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // For example, puid 123 gives table contact_department_123, so each account's departments
        // are kept in a separate table.
        tableName = "contact_department_" + puid;
        // An existing table is passed to DbUtils.updateTable and a missing one to
        // DbUtils.createTable, both with a ContactDepartmentTable description.
        if (DbUtils.tableExists(db, tableName)) {
            DbUtils.updateTable(db, new ContactDepartmentTable(), tableName);
        } else {
            DbUtils.createTable(db, new ContactDepartmentTable(), tableName);
        }
    }

    /**
     * Builds a new DAO on every call, for the account currently held by AccountManager. After an
     * account switch, the next call targets the new account's table, while instances obtained
     * earlier keep their old table name.
     */
    public synchronized static DepartmentDao getInstance(Context context) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        instance = new DepartmentDao(context.getApplicationContext(), uid);
        return instance;
    }

    private String getTableName() {
        return tableName;
    }

    /**
     * 查询一级部门
     */
    public List<ContactsDepartmentInfo> listLevelOneDepartments(boolean isAuth) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        // With isAuth true, level-1 rows whose custom is not 1 are returned. With false, only
        // level-1 rows whose custom is 1 are returned.
        if (isAuth) {
            //非自定义的一级部门
            c = db.query(tableName, null, "level=? and custom!=?", new String[]{"1", "1"}, null, null, null);
        } else {//暂无授权时只显示自定义的部门
            c = db.query(tableName, null, "level=? and custom=?", new String[]{"1", "1"}, null, null, null);
        }
        // Hands the cursor and mapper to the inherited query method to build the result list.
        return query(c, mapper);
    }

    /**
     * 根据机构fid查询部门
     */
    public List<ContactsDepartmentInfo> listByFid(boolean isAuth, String fid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        // Authorized: level 1, custom not 1, matching fid and open not 2. Unauthorized: level 1,
        // custom 1 and open not 2, and the fid argument is not used in this branch.
        if (isAuth) {
            //非自定义的一级部门
            c = db.query(tableName, null, "level=? and custom!=? and fid=? and open!=?", new String[]{"1", "1", fid, "2"}, null, null, null);
        } else {//暂无授权时只显示自定义的部门
            c = db.query(tableName, null, "level=? and custom=?  and open!=?", new String[]{"1", "1", "2"}, null, null, null);
        }
        return query(c, mapper);
    }

    public List<ContactsDepartmentInfo> listByParentId(String pid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Direct children only, meaning rows whose pid equals the given id. Deeper descendants
        // need further calls with each child's id.
        Cursor c = db.query(tableName, null, "pid=?", new String[]{pid}, null, null, null);
        return query(c, mapper);
    }

    public List<ContactsDepartmentInfo> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        return query(c, mapper);
    }

    public boolean exist(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // getTableName returns the same tableName field that the other methods read directly.
        Cursor c = db.query(getTableName(), null, idSelection(), new String[]{id}, null, null, null);
        return exist(c);
    }

    public boolean insertAll(List<ContactsDepartmentInfo> list) {
        boolean result = false;
        // Null or empty input returns false without opening the database.
        if (list == null || list.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows go in one transaction. The first insert whose result is not above zero (insert
        // returns -1 on failure) stops the loop, setTransactionSuccessful is skipped, and
        // endTransaction then rolls back every row already inserted. For a list of three where the
        // second insert fails, the table is left unchanged and false is returned.
        db.beginTransaction();
        for (ContactsDepartmentInfo department : list) {
            ContentValues values = toContentValues(department);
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

    /**
     * 已存在则更新，否则插入
     */
    public boolean saveDepartment(ContactsDepartmentInfo department) {
        // Returns false without touching the database when no account is logged in.
        if (AccountManager.getInstance().isNotLoggedIn()) return false;
        // Holding this lock across the existence check and the write stops two callers on the same
        // instance from both inserting the same id. Because getInstance builds fresh instances,
        // callers holding different instances are not serialized by this lock.
        synchronized (this) {
            if (exist(department.getId())) {
                return updateDepartment(department);
            }
            return insertDepartment(department);
        }
    }

    public boolean updateDepartment(ContactsDepartmentInfo department) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(department);
            // Matches on id and returns true only if at least one row changed, so an unknown id
            // gives false.
            return db.update(tableName, values, idSelection(), new String[]{department.getId()}) > 0;
        }
    }

    public boolean insertDepartment(ContactsDepartmentInfo department) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(department);
            // SQLiteDatabase.insert returns -1 on failure, which the > 0 test turns into false.
            return db.insert(tableName, null, values) > 0;
        }
    }

    /**
     * 根据id获取部门
     */
    public ContactsDepartmentInfo getById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, idSelection(), new String[]{id}, null, null, null);
        // Maps the row matching id through mapper by way of the inherited get method.
        return get(cursor, mapper);
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns true only when at least one row with this id was removed.
        return db.delete(tableName, idSelection(), new String[]{id}) > 0;
    }

    public boolean deleteByFid(String fid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes the rows of one fid whose custom is not 1, and keeps rows with custom 1. Returns
        // true whatever the number of rows deleted.
        db.delete(tableName, "custom!=?  and fid=?", new String[]{"1", fid});
        return true;
    }

    public boolean deleteRootCustomDepartments() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes rows with custom 1 and pid -1. Rows with custom 1 under any other pid stay.
        db.delete(tableName, "custom=?  and pid=?", new String[]{"1", "-1"});
        return true;
    }

    public boolean deleteCustomDepartments() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with custom 1, whatever its pid.
        db.delete(tableName, "custom=?", new String[]{"1"});
        return true;
    }

    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Empties this account's table but keeps the table itself.
        db.delete(tableName, null, null);
        return true;
    }

    public List<ContactsDepartmentInfo> searchDepartments(String nameOrPinyin, boolean isAuth) {
        String match_start = "%";
        // Spaces become LIKE wildcards, so "zhang san" yields the pattern %zhang%san%, which also
        // matches text with anything between the two parts. nameOrPinyin must not be null, since
        // replace is called on it.
        String matchs = nameOrPinyin.replace(" ", "%");
        String match_end = "%";

        // Spaces are stripped from fullpinyin before matching, so the pattern %zhangsan% matches a
        // stored "zhang san". SQLite LIKE ignores ASCII case by default, so capitals in pinyin do
        // not affect matching.
        String selection = "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        String selectionNonAuth = "custom =? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        // Authorized callers see rows whose custom is not 1, others only rows whose custom is 1.
        // In both cases, rows with open 2 are excluded.
        if (isAuth) {
            c = db.query(tableName, null, selection, new String[]{"1", "2", match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
        } else {
            c = db.query(tableName, null, selectionNonAuth, new String[]{"1", "2", match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
        }
        return query(c, mapper);
    }

    /**
     * Builds the same query and arguments as searchDepartments.
     */
    public List<ContactsDepartmentInfo> searchDepartmentsByKeyword(String nameOrPinyin, boolean isAuth) {
        String match_start = "%";
        String matchs = nameOrPinyin.replace(" ", "%");
        String match_end = "%";

        String selection = "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        String selectionNonAuth = "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        if (isAuth) {
            c = db.query(tableName, null, selection, new String[]{"1", "2", match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
        } else {
            c = db.query(tableName, null, selectionNonAuth, new String[]{"1", "2", match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
        }
        return query(c, mapper);
    }

    public List<ContactsDepartmentInfo> searchInFidAndPpath(String nameOrPinyin, boolean isAuth, String fid, String ppath) {
        String match_start = "%";
        String matchs = nameOrPinyin.replace(" ", "%");
        String match_end = "%";
        String selection = "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        // Adds a ppath filter: the row's ppath must contain the given path (with spaces turned
        // into %) and must not equal it exactly. This leaves out the department at that exact path
        // while keeping rows whose ppath extends it.
        String selectionPpath = "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)";
        String selectionNonAuth = "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        if (isAuth) {
            // An empty or null ppath falls back to the query that filters on fid alone.
            if (!TextUtils.isEmpty(ppath)) {
                String pPathMatch = "";

                pPathMatch = "%" + ppath.replace(" ", "%") + "%";

                //这里添加 ppath不为空的判断
                c = db.query(tableName, null, selectionPpath, new String[]{"1", "2", fid, match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end, pPathMatch, ppath}, null, null, null);
            } else {
                c = db.query(tableName, null, selection, new String[]{"1", "2", fid, match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
            }

        } else {
            // Without authorization, fid and ppath are ignored, and only rows with custom 1 that
            // match the keyword are searched.
            c = db.query(tableName, null, selectionNonAuth, new String[]{"1", "2", match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
        }
        return query(c, mapper);
    }

    /**
     * 按名称或拼音查询 open 为 2 的部门，关键字为空时返回全部此类部门
     */
    public List<ContactsDepartmentInfo> searchOpenDepartments(String nameOrPinyin) {
        String match_start = "%";
        String matchs = nameOrPinyin.replace(" ", "%");
        String match_end = "%";

        // Selects only rows with open equal to 2, the value the other search methods exclude.
        String selectionOpenDepartment = "open=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        // replace has already run on the keyword, so a null keyword throws before this check. An
        // empty keyword lists every row with open 2.
        if (!TextUtils.isEmpty(nameOrPinyin)) {
            c = db.query(tableName, null, selectionOpenDepartment, new String[]{"2", match_start + matchs + match_end, match_start + matchs + match_end, match_start + matchs + match_end}, null, null, null);
        } else {
            c = db.query(tableName, null, "open=?", new String[]{"2"}, null, null, null);
        }
        return query(c, mapper);
    }

    private ContentValues toContentValues(ContactsDepartmentInfo department) {
        ContentValues values = new ContentValues();
        values.put("id", department.getId());
        values.put("name", department.getName());
        values.put("level", department.getLevel());
        values.put("pid", department.getPid());
        values.put("type", department.getType());
        values.put("custom", department.getCustom());
        values.put("creatorid", department.getCreatorid());
        values.put("usercount", department.getUsercount());
        // config is written as the JSON serialization of getDeptConfig, and mapper reads it back
        // as that JSON string.
        values.put("config", JsonParser.getInstance().toJson(department.getDeptConfig()));
        values.put("fid", department.getFid());
        values.put("open", department.getOpen());
        values.put("unit", department.getUnit());
        values.put("fullpinyin", department.getFullpinyin());
        values.put("simplepinyin", department.getSimplepinyin());
        values.put("ppath", department.getPpath());
        return values;
    }

    /**
     * Shared id filter used by exist, updateDepartment, getById and deleteById.
     */
    private String idSelection() {
        return "id = ?";
    }
}
