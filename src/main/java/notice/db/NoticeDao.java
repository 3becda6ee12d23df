/*
 * Caches notices for the signed-in account in a local SQLite table, list_noticeinfo, and serves
 * the counting, listing, paging, searching, saving and deleting that the notice screens need.
 * Every query and write filters on, or stamps, the puid read from AccountManager at call time, so
 * rows of several accounts can sit side by side in one table. Rows are keyed by puid, id and
 * sendTag together. toContentValues and noticeMapper are the two directions of one column mapping.
 * Most list methods page by id, and search builds a ranked temporary table on its first page and
 * reads later pages from it.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseDao, which supplies dbHelper and the query, get and exist helpers that turn cursors
 * into lists, single objects or a yes/no.
 */
public class NoticeDao extends BaseDao {
    /**
     * Shared instance, set lazily by getInstance and never reset here.
     */
    public static NoticeDao instance;

    /**
     * Synchronized so two threads arriving together cannot both see null and build two instances.
     * The application context is passed on so the singleton does not keep an Activity alive.
     */
    public static synchronized NoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoticeDao(Context context) {
        super(context);
        // Building the table in the constructor lets every method below assume list_noticeinfo
        // exists once an instance is made.
        DbUtils.createTable(dbHelper.getWritableDb(), new ListNoticeInfoTable(), ListNoticeInfoTable.TABLE_NAME);
    }

    /**
     * 所有未读
     *
     * @return
     */
    public int countUnread() {
        // Counts received rows (sendTag 0) of the current account where isread is 0 or readStatus
        // is 1, so a row with isread 1 and readStatus 0 is not counted. count(1) yields a single
        // row. The result stays 0 when the cursor is null or empty.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and sendTag =? and ( isread =? or readStatus =? ) ",
                new String[]{puid, "0", "0", "1"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        // Closed by hand because the count methods read the cursor themselves instead of passing
        // it to the BaseDao helpers.
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 文件夹内的未读
     *
     * @return
     */
    public int countUnreadInFolder(Folders folder) {
        // Same condition as countUnread, narrowed to one folder. The folder id is bound as text,
        // so folder 7 is passed as "7".
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and folderId =? and sendTag =? and ( isread =? or readStatus =? ) ",
                new String[]{puid, folder.getId() + "", "0", "0", "1"}, null, null, null);

        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 文件夹内的全部
     *
     * @return
     */
    public int countInFolder(Folders folder) {
        // Counts every row in the folder, whether sent or received and whether read or not.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and folderId =?", new String[]{puid, folder.getId() + ""}, null,
                null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 已发
     *
     * @return
     */
    public int countSent() {
        // sendTag 1 marks sent rows, as the note in toContentValues says.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"}, "puid =? and sendTag =?",
                new String[]{puid, "1"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 全部消息
     *
     * @return
     */
    public int countAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Uses rawQuery where the others use query, with the same single count(1) result: all rows
        // of the account, in every folder and both directions.
        Cursor cursor = db.rawQuery("select count(1) from list_noticeinfo where puid =?", new String[]{puid});
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 精品应用
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listNormalAll(String exceptId) {
        // Lists rows with sourceType 0 or 14 in any folder and direction. An empty exceptId gives
        // the first page: all pinned rows (top 1), newest topTime first, then the 20 highest-id
        // unpinned rows. A non-empty exceptId returns only unpinned rows with id below it, so
        // pinned rows appear once, on the first page.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null,
                    "sourceType in (0,14) and top =? and puid =?",
                    new String[]{"1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));

            // The limit "0,20" means offset 0, count 20. Example: unpinned ids 50 down to 1 give
            // 50..31 here. The caller then passes "31", and the else branch returns 30..11.
            cursor = db.query("list_noticeinfo", null,
                    "sourceType in (0,14) and top =? and puid =?",
                    new String[]{"0", puid}, null, null, "id desc ", "0,20");
        } else {
            // Pinned rows are not queried on later pages, so scrolling never repeats them.
            cursor = db.query("list_noticeinfo", null,
                    "sourceType in (0,14) and top =? and puid =? and id <?",
                    new String[]{"0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        // Appends the unpinned page after any pinned rows, which keeps pinned rows at the front of
        // the returned list.
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 平台消息
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listPlatformAll(String exceptId) {
        // Same two-step paging as listNormalAll, for sourceType 4000, 4001 or 4002 in every folder
        // and direction.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null,
                    "sourceType in (4000,4001,4002) and top =? and puid =?", new String[]{"1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null,
                    "sourceType in (4000,4001,4002) and top =? and puid =?", new String[]{"0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null,
                    "sourceType in (4000,4001,4002) and top =? and puid =? and id <?", new String[]{"0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 消息 - 收件箱
     *
     * @return
     */
    public List<NoticeInfo> listInbox(String exceptId) {
        // Received rows (sendTag 0) in any folder, paged the same way. Compare listInboxFolder,
        // which keeps only folder 0.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and top =? and puid =?",
                    new String[]{"0", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and top =? and puid =?",
                    new String[]{"0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and top =? and puid =? and id <?",
                    new String[]{"0", "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 消息 - 已阅读
     *
     * @return
     */
    public List<NoticeInfo> listRead() {
        // Unlike the other lists, this has no paging and no pinned-first order, and it needs both
        // isread and readStatus to be 1. Without ORDER BY, row order is whatever SQLite returns.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        cursor = db.query("list_noticeinfo", null,
                "puid =? and isread =? and readStatus =?", new String[]{puid, "1", "1"}, null,
                null, null);
        return query(cursor, noticeMapper);
    }

    /**
     * 消息 - 已发
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listSentNotices(String exceptId) {
        // Sent rows (sendTag 1) in folder 0 only, so sent rows filed in another folder are left
        // out.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?", new String[]{"1", "0", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"1", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and id <?",
                    new String[]{"1", "0", "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 消息 - 收件箱（根文件夹）
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listInboxFolder(String exceptId) {
        // Received rows in folder 0 only, paged like the other lists.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"0", "0", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"0", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and id <?",
                    new String[]{"0", "0", "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 根据重要性过滤消息列表
     *
     * @param exceptId
     * @param sendTag  0收件箱 1发件箱
     * @param tag      重要性 for sendTag =1
     * @return
     */
    public List<NoticeInfo> listByTag(String exceptId, String sendTag, String tag) {
        // sendTag and tag are bound exactly as given and compared as text. Example: sendTag "1"
        // with tag "2" returns sent rows whose tag column equals "2", pinned first on the opening
        // page.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and tag =? and top =? and puid =?", new String[]
                    {sendTag, tag, "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and tag =? and top =? and puid =?",
                    new String[]{sendTag, tag, "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and tag =? and top =? and puid =? and id <?",
                    new String[]{sendTag, tag, "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 根据文件夹分页
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listByFolder(String exceptId, int folderId, int tempPost) {
        // The WHERE text is built by formatting, so puid and folderId go into the SQL as literals.
        // Only exceptId is a bound argument.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        String finalWhereStr;
        StringBuilder whereSb = new StringBuilder();
        // The leading space separates the clause from "where" in the SQL below, and the trailing
        // "and " lets the top condition follow. Example: puid 123 and folder 5 give " puid = 123
        // and folderId = 5 and ".
        whereSb.append(String.format(" puid = %s and folderId = %s and ", puid, folderId + ""));
        // tempPost adds one extra filter: 1 for sourceType 0 or 14, 2 for sourceType 1000, 3 for
        // sourceType 4000 to 4002, and 4 for the countUnread condition. Any other value adds
        // nothing.
        if (tempPost == 1) whereSb.append(" sourceType in (0,14) and ");
        else if (tempPost == 2) whereSb.append(" sourceType = 1000 and ");
        else if (tempPost == 3) whereSb.append(" sourceType in (4000,4001,4002) and ");
        else if (tempPost == 4) whereSb.append(" sendTag = 0 and (isread = 0 or readStatus = 1) and ");
        finalWhereStr = whereSb.toString();

        String selectSql;
        String[] selectArgs = null;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            //拿置顶的
            selectSql = "select * from list_noticeinfo where" + finalWhereStr + " top = 1 order by topTime desc";
            // Pinned rows of the folder are read into notices before the second query replaces
            // selectSql.
            Cursor cursor = db.rawQuery(selectSql, null);
            notices.addAll(query(cursor, noticeMapper));
            //接着拿剩余的20条
            selectSql = "select * from list_noticeinfo where" + finalWhereStr + " top = 0 order by id desc limit 20";
        } else {
            // Later pages skip pinned rows and take up to 20 unpinned rows with id below exceptId,
            // the same keyset scheme as the other lists.
            selectSql = "select * from list_noticeinfo where" + finalWhereStr + " top = 0 and id < ? order by id desc limit 20";
            selectArgs = new String[]{exceptId};
        }
        Cursor cursor = db.rawQuery(selectSql, selectArgs);
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 根据阅读状态过滤消息列表
     *
     * @param exceptId
     * @param status   （全部 ，已读，未读）
     * @return
     */
    public List<NoticeInfo> listReadByStatus(String exceptId, int status) {
        // status is compared with isread, while readStatus 1 always qualifies. So status 0 gives
        // the countUnread condition, and status 1 gives rows with isread 1 or readStatus 1. Only
        // received rows in folder 0 are included.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )",
                    new String[]{"0", "0", "1", puid, status + "", "1"}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and ( " +
                    "isread =? or readStatus =? )", new String[]{"0", "0", "0", puid, status + "", "1"}, null, null, "id " +
                    "desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and ( " +
                    "isread =? or readStatus =? ) and id <?", new String[]{"0", "0", "0", puid, status + "", "1", exceptId}, null, null, "id " +
                    "desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 根据消息来源过滤（收件箱根文件夹）
     *
     * @param exceptId
     * @param sourceType 消息来源
     * @return
     */
    public List<NoticeInfo> listBySourceType(String exceptId, int sourceType) {
        // One exact sourceType, limited to received rows in folder 0, paged like the other lists.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType =? and top =? and puid =?",
                    new String[]{"0", "0", sourceType + "", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType =? and top =? and puid =?",
                    new String[]{"0", "0", sourceType + "", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType =? and top =? and puid =? and id <?",
                    new String[]{"0", "0", sourceType + "", "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 根据消息来源过滤（不限收发和文件夹）
     *
     * @param exceptId
     * @param sourceType 消息来源
     * @return
     */
    public List<NoticeInfo> listAllBySourceType(String exceptId, int sourceType) {
        // Same sourceType match without the sendTag and folder limits, so sent rows and every
        // folder are included.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sourceType =? and top =? and puid =?",
                    new String[]{sourceType + "", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sourceType =? and top =? and puid =?",
                    new String[]{sourceType + "", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sourceType =? and top =? and puid =? and id <?",
                    new String[]{sourceType + "", "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 消息 - 平台消息
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listPlatformNotices(String exceptId) {
        // The platform sourceTypes of listPlatformAll, but only received rows in folder 0.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (4000,4001,4002) " +
                    "and top =? and puid =?", new String[]{"0", "0", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (4000,4001,4002) " +
                    "and top =? and puid =?", new String[]{"0", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (4000,4001," +
                    "4002) and top =? and puid =? and id <?", new String[]{"0", "0", "0", puid, exceptId}, null, null,
                    "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * 消息 - 精品应用
     *
     * @param exceptId
     * @return
     */
    public List<NoticeInfo> listNormalNotices(String exceptId) {
        // sourceType 0 or 14 like listNormalAll, but only received rows in folder 0.
        SQLiteDatabase db = dbHelper.getReadableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor;
        List<NoticeInfo> notices = new ArrayList<>();
        if (TextUtils.isEmpty(exceptId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (0,14) and top =? " +
                    "and puid =?", new String[]{"0", "0", "1", puid}, null, null, "topTime desc ");
            notices.addAll(query(cursor, noticeMapper));
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (0,14) and top =? " +
                    "and puid =?", new String[]{"0", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (0,14) and top =? " +
                    "and puid =? and id <?", new String[]{"0", "0", "0", puid, exceptId}, null, null, "id desc ", "0,20");
        }
        notices.addAll(query(cursor, noticeMapper));
        return notices;
    }

    /**
     * Acts as an upsert on the puid, id and sendTag key: existsNotice picks update or insert, so
     * one id can be stored twice, once received and once sent. Returns false for null, otherwise
     * the result of the chosen write. The check and the write are separate statements with no
     * transaction around them.
     */
    public boolean saveNotice(NoticeInfo notice) {
        if (notice == null) {
            return false;
        }
        boolean exists = existsNotice(notice);
        if (exists) {
            return updateNotice(notice);
        } else {
            return insertNotice(notice);
        }
    }

    /**
     * Returns false only for a null or empty list. Otherwise it returns true even when some
     * saveNotice calls returned false. Each notice is saved separately, with no surrounding
     * transaction.
     */
    public boolean saveAll(List<NoticeInfo> notices) {
        if (notices == null || notices.isEmpty()) {
            return false;
        }
        for (NoticeInfo notice : notices) {
            saveNotice(notice);
        }
        return true;
    }

    public boolean deleteByIdAndSendTag(int noticeId, int sendTag) {
        SQLiteDatabase database = dbHelper.getWritableDb();
        // Returns true whatever delete reports, including when no row matched.
        database.delete("list_noticeinfo", "puid =? and id =? and sendTag =?", new String[]{AccountManager.getInstance().getAccount().getPuid(), noticeId + "", sendTag + ""});
        return true;
    }

    public boolean delete(String id) {
        SQLiteDatabase database = dbHelper.getWritableDb();
        // Matches only puid and id, so both the received and the sent copy of that id are removed.
        database.delete("list_noticeinfo", "puid =? and id =?", new String[]{AccountManager.getInstance().getAccount().getPuid(), id});
        return true;
    }

    public boolean deleteNoticeInfo(NoticeInfo info) {
        SQLiteDatabase database = dbHelper.getWritableDb();
        // Same key as deleteByIdAndSendTag, taken from the notice. info must not be null.
        database.delete("list_noticeinfo", "puid =? and id =? and sendTag =?", new String[]{AccountManager.getInstance().getAccount().getPuid(), info.getId() + "", info.getSendTag() + ""});
        return true;
    }

    /**
     * 删除和文件夹相关所有的通知
     *
     * @return
     */
    public boolean deleteByFolder(String folderId) {
        SQLiteDatabase database = dbHelper.getWritableDb();
        // Removes both received and sent rows in the folder, for the current account only.
        database.delete("list_noticeinfo", "puid =? and folderId =?", new String[]{AccountManager.getInstance().getAccount().getPuid(), folderId});
        return true;
    }

    public boolean clearAll() {
        SQLiteDatabase database = dbHelper.getWritableDb();
        // Clears only the current account's rows. Cached rows of other puids stay.
        database.delete("list_noticeinfo", "puid =?", new String[]{AccountManager.getInstance().getAccount().getPuid()});
        return true;
    }

    public boolean updateNotice(NoticeInfo notice) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Writes every column from toContentValues, including puid, id and sendTag. These equal
        // the WHERE values, so the key does not change. Returns true when at least one row was
        // changed.
        int count = db.update("list_noticeinfo", toContentValues(notice), "puid =? and id =? and " +
                "sendTag =?", new String[]{puid, notice.getId() + "", notice.getSendTag() + ""});
        return count > 0;
    }

    /**
     * puid comes from the signed-in account, not from the notice, so a row is always filed under
     * whoever is signed in when it is saved. Every key here must match a column read by
     * noticeMapper.
     */
    private ContentValues toContentValues(NoticeInfo notice) {
        ContentValues values = new ContentValues();
        values.put("puid", AccountManager.getInstance().getAccount().getPuid());
        values.put("id", notice.getId());
        values.put("logo", notice.getLogo());
        values.put("title", notice.getTitle());
        // content is left out when null, so an update keeps the stored content instead of
        // overwriting it, and an insert leaves the column at its table default.
        if (notice.getContent() != null) {
            values.put("content", notice.getContent());
        }
        values.put("createrPuid", notice.getCreaterPuid());
        values.put("insertTime", notice.getInsertTime());
        values.put("createrName", notice.getCreaterName());
        values.put("toNames", notice.getToNameStr());
        values.put("sourceType", notice.getSourceType());
        values.put("tag", notice.getTag());
        values.put("idCode", notice.getIdCode());
        values.put("send_sign", notice.getSend_sign());
        values.put("top", notice.getTop());
        values.put("count_all", notice.getCount_all());
        values.put("count_read", notice.getCount_read());
        values.put("isread", notice.getIsread());
        values.put("readStatus", notice.getReadStatus());
        values.put("folderId", notice.getFolderId());
        values.put("letterMode", notice.getLetterMode());
        values.put("allowComments", notice.getAllowComments());
        values.put("receiverArray", notice.getReceiverArrayStr());
        values.put("tocc", notice.getToccStr());
        values.put("editor_data_id", notice.getEditorId());
        values.put("is_rtf", notice.getIsRtf());
        // Same rule as content: a null rtf_content keeps the stored value on update.
        if (notice.getRtf_content() != null) {
            values.put("rtf_content", notice.getRtf_content());
        }
        values.put("extend_param", notice.getExtendParamStr());
        values.put("imgs", notice.getImgStr());
        values.put("attachment", notice.getAttachment());
        values.put("reply", notice.getReplyStr());
        values.put("issuing_dept_id", notice.getIssuingDeptId());
        values.put("sourceUrl", notice.getSourceUrl());
        values.put("isProcess", notice.getIsProcess());
        values.put("status", notice.getStatus());
        values.put("issuingArray", notice.getIssuingArrayStr());
        values.put("sendTag", notice.getSendTag());//0 收通知   1 发通知
        values.put("topTime", notice.getTopTime());
        values.put("updateTime", notice.getUpdateTime());

        return values;
    }

    public NoticeInfo getNoticeById(String id) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Looks up only the received copy (sendTag 0), so a sent row with the same id is not
        // found. get maps the result through noticeMapper.
        Cursor cursor = dbHelper.getReadableDb().query("list_noticeinfo", null, "puid =? and id =? and sendTag =?",
                new String[]{puid, id, "0"}, null, null, null);
        return get(cursor, noticeMapper);
    }

    public NoticeInfo getNoticeByIdAndSendTag(int id, int sendTag) {
        SQLiteDatabase database = dbHelper.getReadableDb();
        // Same three-column key as existsNotice, with id and sendTag passed directly.
        Cursor cursor = database.query("list_noticeinfo", null,
                "puid =? and id =? and sendTag =?",
                new String[]{AccountManager.getInstance().getAccount().getPuid(), id + "", sendTag + ""},
                null, null, null);
        return get(cursor, noticeMapper);
    }

    public NoticeInfo findNotice(NoticeInfo notice) {
        SQLiteDatabase database = dbHelper.getReadableDb();
        // Reads back the stored row for the notice's key, so the caller gets the cached values
        // rather than the argument's own fields.
        Cursor cursor = database.query("list_noticeinfo", null,
                "puid =? and id =? and sendTag =?",
                new String[]{AccountManager.getInstance().getAccount().getPuid(), notice.getId() + "", notice.getSendTag() + ""},
                null, null, null);
        return get(cursor, noticeMapper);
    }

    public boolean insertNotice(NoticeInfo notice) {
        ContentValues values = toContentValues(notice);
        SQLiteDatabase database = dbHelper.getWritableDb();
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so a failed insert yields
        // false.
        long inserts = database.insert("list_noticeinfo", null, values);
        return inserts > 0;
    }

    public boolean existsNotice(NoticeInfo notice) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = dbHelper.getReadableDb();
        // Uses the same key as updateNotice and the deletes, which is what lets saveNotice choose
        // update or insert correctly.
        Cursor cursor = db.query("list_noticeinfo", null, "puid =? and id =? and " +
                "sendTag =?", new String[]{puid, notice.getId() + "", notice.getSendTag() + ""}, null, null,
                null);
        return exist(cursor);
    }

    /**
     * 搜索出的列表根据关键字进行排序
     */
    public List<NoticeInfo> searchNotices(String keyword, int postType, int folderId, String tag, int offset) {
        // Calls searchNoticesPage with tempPost 0, so a folder search (postType 6) filters by
        // folder alone, with no source or unread filter.
        return searchNoticesPage(keyword, postType, folderId, tag, 0, offset);
    }

    /**
     * 搜索并分页，不传offset则默认为0不分页
     *
     * @param keyword
     * @param offset  (规则为上一页条数)
     * @return
     */
    public List<NoticeInfo> searchNoticesPage(String keyword, int postType, int folderId, String tag, int tempPost, int offset) {
        List<NoticeInfo> list = new ArrayList<>();
        // An empty keyword returns an empty list at once and leaves any existing notice_search
        // table as it was.
        if (TextUtils.isEmpty(keyword)) {
            return list;
        }
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor;
        //第一次查询
        if (offset == 0) {
            // SQLite temporary tables belong to the connection that made them, so later pages find
            // notice_search only through that same connection.
            db.execSQL("drop table if exists notice_search");
            // The % on each side makes every LIKE a substring match, e.g. "math" becomes "%math%".
            // A % or _ typed in the keyword keeps its wildcard meaning.
            String search = "%" + keyword + "%";
            // Twelve copies are bound because buildSearchSql has six placeholders in the ranking
            // CASE and six in the WHERE, all taking the same pattern.
            db.execSQL(buildSearchSql(keyword, postType, folderId, tag, tempPost),
                    new Object[]{search, search, search, search, search, search, search, search, search, search, search, search});
            // The first page is the first 20 rows of the freshly built table.
            cursor = db.rawQuery("select * from notice_search limit 20 offset 0", null);
        } else {
            //分页查询
            cursor = db.rawQuery(String.format("select * from notice_search limit 20 offset %s", offset + ""), null);
        }
        list.addAll(query(cursor, noticeMapper));
        return list;
    }

    private String buildSearchSql(String keyword, int postType, int folderId, String tag, int tempPost) {
        StringBuilder searchSb = new StringBuilder();
        // Copies every column plus searchType, a rank taken from the first field that matches:
        // title 6, createrName 5, toNames 4, tocc 3, content 2, reply 1, otherwise 0. Example: a
        // row matching in both title and content ranks 6, and one matching only in reply ranks 1.
        searchSb.append("create temporary table notice_search as select *, ");
        searchSb.append("case when title like ? then 6 ");
        searchSb.append("when createrName like ? then 5 ");
        searchSb.append("when toNames like ? then 4 ");
        searchSb.append("when tocc like ? then 3 ");
        searchSb.append("when content like ? then 2 ");
        searchSb.append("when reply like ? then 1 else 0 end as searchType ");
        // "where" has no trailing space. buildSearchCondition's text starts with a space and ends
        // with "and ", so the LIKE group can follow directly.
        searchSb.append("from list_noticeinfo where");

        // keyword is not used for the condition; it only reaches the SQL through the bound
        // patterns.
        String preBuildSql = buildSearchCondition(postType,folderId,tag,tempPost);

        searchSb.append(preBuildSql);
        // A row enters the table when any of these six fields matches. Their order differs from
        // the CASE, which is harmless because all twelve bindings hold the same pattern.
        searchSb.append("(title like ? ");
        searchSb.append("or createrName like ? ");
        searchSb.append("or content like ? ");
        searchSb.append("or toNames like ? ");
        searchSb.append("or tocc like ? ");
        searchSb.append("or reply like ?) ");

        // Highest rank first, and within one rank the highest id first.
        searchSb.append("order by searchType desc, id desc");
        Logger.debug("#getQueryString#", searchSb.toString());
        return searchSb.toString();
    }

    private String buildSearchCondition(int postType, int folderId, String tag, int tempPost) {
        StringBuilder whereSb = new StringBuilder();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // puid goes in as a literal. Every later clause also ends with "and " so they chain before
        // the LIKE group.
        whereSb.append(String.format(" puid = %s and ",puid));

        // postType picks the filter: 1 for sourceType 0 or 14, 2 for sourceType 1000, 3 for
        // sourceType 4000 to 4002, 4 for received rows with isread 0 or readStatus 1, 5 for sent
        // rows of one tag, 6 for one folder plus the tempPost filter, and 7 for all sent rows. Any
        // other value keeps only the puid filter. For 5, single quotes in tag are doubled, so it's
        // becomes 'it''s'. A null tag is formatted as the text null inside quotes.
        if (postType == 1){
            //消息=>精品应用
            whereSb.append(" sourceType in (0,14) and ");
        }else if (postType == 2){
            //消息=>校内通知
            whereSb.append(" sourceType = 1000 and ");
        }else if (postType == 3){
            //消息=>大家转平台
            whereSb.append(" sourceType in (4000,4001,4002) and ");
        }else if (postType == 4){
            //未读
            whereSb.append(" sendTag = 0 and (isread = 0 or readStatus = 1) and ");
        }else if (postType == 5){
            //重要性，单引号转义后拼入
            whereSb.append(String.format(" sendTag = 1 and tag = '%s' and ",tag == null ? null : tag.replace("'", "''")));
        }else if (postType == 6){
            //文件夹
            whereSb.append(String.format(" folderId = %s and ",folderId+""));
            //过滤条件
            if (tempPost == 1){
                //消息=>精品应用
                whereSb.append(" sourceType in (0,14) and ");
            }else if (tempPost == 2){
                //消息=>校内通知
                whereSb.append(" sourceType = 1000 and ");
            }else if (tempPost == 3){
                //消息=>大家转平台
                whereSb.append(" sourceType in (4000,4001,4002) and ");
            }else if (tempPost == 4){
                //文件夹-未读过滤
                whereSb.append(" sendTag = 0 and (isread = 0 or readStatus = 1) and ");
            }
        }else if (postType == 7) {
            //已发
            whereSb.append(" sendTag = 1 and ");
        }
        // Always returns at least the puid clause, never an empty string, so the caller's "where"
        // is always followed by a condition.
        return whereSb.toString();
    }

    /**
     * Stateless mapper shared by all list and get methods. The AbstractRowMapper getters read by
     * column name, so rows from SELECT * and from notice_search, which adds searchType, map the
     * same way. Each column read here must be written by toContentValues under the same name, or
     * it comes back as the getter's default.
     */
    public static final RowMapper<NoticeInfo> noticeMapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeInfo notice = new NoticeInfo();
            notice.setId(getInt(cursor, "id"));
            notice.setLogo(getString(cursor, "logo"));
            notice.setTitle(getString(cursor, "title"));
            notice.setContent(getString(cursor, "content"));
            notice.setCreaterPuid(getInt(cursor, "createrPuid"));
            notice.setInsertTime(getLong(cursor, "insertTime"));
            notice.setCreaterName(getString(cursor, "createrName"));
            notice.setToNameStr(getString(cursor, "toNames"));
            notice.setSourceType(getInt(cursor, "sourceType"));
            notice.setTag(getString(cursor, "tag"));
            notice.setIdCode(getString(cursor, "idCode"));
            notice.setSend_sign(getInt(cursor, "send_sign"));
            notice.setTop(getInt(cursor, "top"));
            notice.setCount_all(getInt(cursor, "count_all"));
            notice.setCount_read(getInt(cursor, "count_read"));
            notice.setIsread(getInt(cursor, "isread"));
            notice.setReadStatus(getInt(cursor, "readStatus"));
            notice.setFolderId(getInt(cursor, "folderId"));
            notice.setLetterMode(getString(cursor, "letterMode"));
            notice.setAllowComments(getInt(cursor, "allowComments"));
            notice.setReceiverArrayStr(getString(cursor, "receiverArray"));
            notice.setToccStr(getString(cursor, "tocc"));
            notice.setEditorId(getString(cursor, "editor_data_id"));
            notice.setIsRtf(getInt(cursor, "is_rtf"));
            notice.setRtf_content(getString(cursor, "rtf_content"));
            notice.setExtendParamStr(getString(cursor, "extend_param"));
            notice.setImgStr(getString(cursor, "imgs"));
            notice.setAttachment(getString(cursor, "attachment"));
            notice.setReplyStr(getString(cursor, "reply"));
            notice.setIssuingDeptId(getString(cursor, "issuing_dept_id"));
            notice.setSourceUrl(getString(cursor, "sourceUrl"));
            notice.setIsProcess(getInt(cursor, "isProcess"));
            notice.setStatus(getInt(cursor, "status"));
            notice.setIssuingArrayStr(getString(cursor, "issuingArray"));
            // sendTag is part of the row key. A mapped object carries it, so passing the object
            // back to updateNotice, findNotice or deleteNoticeInfo targets the same row.
            notice.setSendTag(getInt(cursor, "sendTag"));
            notice.setTopTime(getLong(cursor, "topTime"));
            notice.setUpdateTime(getLong(cursor, "updateTime"));
            return notice;
        }
    };
}
