/*
 * Caches contact people in the PersonInGroup SQLite table, each row tagged with a group id, gid,
 * where 0 marks the default group and any other value a named group. A bulk refresh replaces one
 * side at a time: deleteByGrouping clears either the gid=0 rows or the gid!=0 rows, then insertAll
 * writes the new list in a single transaction. The single-person writers insertMember,
 * updateMember and replaceMember also put the person into ContactStore, and getByUidAndGid checks
 * that store before the table. toContentValues and the shared mapper cover the same 26 columns.
 */
package app.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao3;
import app.contacts.ContactStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录分组下的联系人信息
 * 存通讯录中的人员信息
 */
public class PersonInGroupDao extends BaseDao3 {
    /**
     * Created lazily once by getInstance. Unlike the per-account unit table, this DAO always uses
     * the fixed table name PersonInGroup.
     */
    public static PersonInGroupDao instance;
    public static final String TAG = "SqlitePersonInGroupDao";

    /**
     * Reads the same 26 columns that toContentValues writes, so adding a column means changing
     * both.
     */
    public static final RowMapper<ContactPersonInfo> mapper = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
            ContactPersonInfo vo = new ContactPersonInfo();
            vo.setId(getInt(cursor, "id"));
            vo.setUid(getString(cursor, "uid"));
            vo.setPuid(getString(cursor, "puid"));
            vo.setFid(getString(cursor, "fid"));
            vo.setDxfid(getString(cursor, "dxfid"));
            vo.setPpfid(getString(cursor, "ppfid"));
            vo.setName(getString(cursor, "name"));
            vo.setNick(getString(cursor, "nick"));
            vo.setCata(getInt(cursor, "cata"));
            vo.setPhone(getString(cursor, "phone"));
            vo.setEmail(getString(cursor, "email"));
            vo.setFullpinyin(getString(cursor, "fullpinyin"));
            vo.setSimplepinyin(getString(cursor, "simplepinyin"));
            vo.setDept(getString(cursor, "dept"));
            vo.setRights(getString(cursor, "rights"));
            vo.setPic(getString(cursor, "pic"));
            vo.setType(getInt(cursor, "type"));
            vo.setSex(getInt(cursor, "sex"));
            vo.setStatus(getInt(cursor, "status"));
            vo.setSchoolname(getString(cursor, "schoolname"));
            vo.setTopsign(getInt(cursor, "topsign"));
            vo.setInsertTime(getLong(cursor, "insertTime"));
            vo.setAttentionTime(getLong(cursor, "attentionTime"));
            vo.setAlias(getString(cursor, "alias"));
            vo.setGid(getInt(cursor, "gid"));
            vo.setEachother(getInt(cursor, "eachother"));
            return vo;
        }
    };

    public PersonInGroupDao(Context context) {
        super(context);
    }

    public synchronized static PersonInGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new PersonInGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 仅用于缓存通讯录数据，把自己的非分组数据清理掉，设置新的联系人缓存
     * 将默认组的所有原数据清空，然后存入新的人员数据，属于全量替换，并非覆盖
     */
    public boolean replaceUngroupedMembers(List<ContactPersonInfo> list) {
        // The delete and the insert are separate steps, not one transaction. A null or empty list
        // still clears the gid=0 rows, and then insertAll returns false.
        deleteByGrouping(true);
        return insertAll(list);
    }

    /**
     * 按分组取出人员
     *
     * @param isAuth 为true时取默认分组(gid=0)的人，否则取其他分组的人
     */
    public List<ContactPersonInfo> queryByGrouping(boolean isAuth) {
        //非默认分组
        String selectionAll = "gid != 0 ";
        //默认分组
        String selectionDefault = "gid = 0 ";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        if (isAuth) {
            c = db.query("PersonInGroup", null, selectionDefault, null, null, null, null);
        } else {
            c = db.query("PersonInGroup", null, selectionAll, null, null, null, null);
        }
        return query(c, mapper);
    }

    /**
     * 仅用于缓存通讯录数据，把自己除默认分组的数据清空，然后存入新的人员数据
     */
    public boolean replaceGroupedMembers(List<ContactPersonInfo> list) {
        // Leaves the gid=0 rows untouched. As in replaceUngroupedMembers, an empty list still
        // clears the grouped rows and returns false.
        deleteByGrouping(false);
        return insertAll(list);
    }

    /**
     * 保存联系人
     */
    public boolean saveMember(ContactPersonInfo person) {
        if (person == null) {
            return false;
        }
        // Routed through replaceMember, so ContactStore is also updated.
        return replaceMember(person);
    }


    /**
     * This is synchronized with deleteByGrouping on the same instance, so on the singleton a bulk
     * insert and a group delete do not interleave. The replace methods do not hold the lock across
     * both calls.
     */
    public synchronized boolean insertAll(List<ContactPersonInfo> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ContactPersonInfo p : list) {
            // People without a uid are skipped, because uid is the key used by updateMember,
            // deleteMatching and getByUidAndGid.
            if (p == null || TextUtils.isEmpty(p.getUid())) {
                continue;
            }
            ContentValues values = toContentValues(p);
            db.insert("PersonInGroup", null, values);
        }
        // A failed insert returns -1 instead of throwing, so it does not stop the commit.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Any non-empty list returns true, even if every entry was skipped.
        return true;
    }

    public synchronized boolean deleteByGrouping(boolean isDefaultGroup) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (isDefaultGroup) {
            // The literal selections need no arguments. They split the table exactly as
            // queryByGrouping does.
            db.delete("PersonInGroup", "gid=0", null);
        } else {
            db.delete("PersonInGroup", "gid!=0", null);
        }
        return true;
    }
    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("PersonInGroup", null, null);
        return true;
    }

    private ContentValues toContentValues(ContactPersonInfo p) {
        ContentValues values = new ContentValues();
        values.put("id", p.getId());
        values.put("uid", p.getUid());
        values.put("puid", p.getPuid());
        values.put("fid", p.getFid());
        values.put("dxfid", p.getDxfid());
        values.put("ppfid", p.getPpfid());
        values.put("name", p.getName());
        values.put("nick", p.getNick());
        values.put("cata", p.getCata());
        values.put("phone", p.getPhone());
        values.put("email", p.getEmail());
        values.put("fullpinyin", p.getFullpinyin());
        values.put("simplepinyin", p.getSimplepinyin());
        values.put("dept", p.getDept());
        values.put("rights", p.getRights());
        values.put("pic", p.getPic());
        values.put("type", p.getType());
        values.put("sex", p.getSex());
        values.put("status", p.getStatus());
        values.put("schoolname", p.getSchoolname());
        values.put("topsign", p.getTopsign());
        values.put("insertTime", p.getInsertTime());
        values.put("attentionTime", p.getAttentionTime());
        values.put("alias", p.getAlias());
        values.put("gid", p.getGid());
        values.put("eachother", p.getEachother());
        return values;
    }

    public boolean insertMember(ContactPersonInfo p) {
        // ContactStore gets p before the write, whatever the insert returns.
        ContactStore.getInstance().put(p);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(p);
        return db.insert("PersonInGroup", null, values) > 0;
    }

    public boolean deleteMember(ContactPersonInfo p) {
        if (p == null) {
            return false;
        }
        // The int gid is turned into a string for use as a selection argument.
        return deleteMatching(p.getUid(), p.getPuid(), p.getGid() + "");
    }

    /**
     * 仅在本表内删除数据
     */
    public boolean deleteMatching(String uid, String puid, String gid) {
        // Empty filters are left out, and gid is always added. For example, puid "p1", uid "" and
        // gid "3" give "puid=? and gid=? " with args ["p1","3"]. With both puid and uid empty,
        // every row in that gid is deleted.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(puid)) {
            selection.append("puid");
            selection.append("=? and ");
            args.add(puid);
        }
        if (!TextUtils.isEmpty(uid)) {
            selection.append("uid");
            selection.append("=? and ");
            args.add(uid);
        }
        selection.append("gid");
        selection.append("=? ");
        args.add(gid);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns true only when at least one row was removed. ContactStore is not touched here.
        return db.delete("PersonInGroup", selection.toString(), args.toArray(new String[0])) > 0;
    }

    public boolean updateMember(ContactPersonInfo p) {
        // ContactStore gets p before the update, even when no row matches.
        ContactStore.getInstance().put(p);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(p);
        // Matches on uid and gid, so only that person's row in this group is updated.
        return db.update("PersonInGroup", values, "uid=? and gid=?", new String[]{p.getUid(), p.getGid() + ""}) > 0;
    }

    public boolean replaceMember(ContactPersonInfo p) {
        ContactStore.getInstance().put(p);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(p);
        // replace is SQLite's insert-or-replace. It returns the row id, or -1 on failure.
        return db.replace("PersonInGroup", null, values) > 0;
    }

    public ContactPersonInfo getByUidAndGid(String uid, int gid) {
        // The cache lookup uses uid only. A cached person from another group falls through to the
        // database.
        ContactPersonInfo p = ContactStore.getInstance().get(uid);
        // A cache entry counts only when its gid also matches the requested group.
        if (p == null || p.getGid() != gid) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.query("PersonInGroup", null, "uid=? and gid=?", new String[]{uid, gid + ""}, null, null, null);
            p = get(c, mapper);
            // The database result is stored back so that the next lookup for this uid and gid is
            // served from ContactStore.
            ContactStore.getInstance().put(p);
        }
        return p;
    }
}
