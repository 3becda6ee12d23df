/*
 * Stores note books for the current account in the "note_book2" table, reads them back through the
 * shared cursorMapper, and keeps their order, status and tree shape in step with each other. Rows
 * form a tree through p_cid; a null or empty p_cid marks a root book. Most reads filter on the uid
 * of AccountManager's current account, and every write stamps that uid through toContentValues or
 * toUpdateValues. Edits set edit_status and update_time before writing. A change of opened state
 * is copied down to all descendants in the same transaction. Sort values are doubles stored as
 * strings and are reassigned in blocks by resortAndStick and reassignSorts.
 */
package app.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import app.api.ErrorReporter;
import app.attachment.popup.NoteSorter;
import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.cache2.BaseDao4;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Data access for note books; write methods mostly lock on the instance so a compare-then-write
 * sequence on one book is not interleaved with another on the same object.
 */
public class NoteBookDao extends BaseDao4 {

    /**
     * Application context kept so the DAO does not hold on to an Activity.
     */
    public Context appContext;
    /**
     * Lazily created by getInstance; the constructor stays public, so other instances can still
     * exist and they do not share its lock.
     */
    public static NoteBookDao instance;
    /**
     * Supplies the lowest sort under a parent when insertNewBook places a new book.
     */
    public NoteSorter sortHelper;

    /**
     * Builds a NoteBook from one row by column name; "subFolderCount" exists only in the rawQuery
     * results of listByParent and searchInParent.
     */
    public static final RowMapper<NoteBook> cursorMapper = new AbstractRowMapper<NoteBook>() {

        @Override
        public NoteBook mapRow(Cursor cursor) throws SQLiteException {
            NoteBook bookModel = new NoteBook();
            bookModel.setCid(getString(cursor, "local_id"));
            bookModel.setName(getString(cursor, "name"));
            bookModel.setIntroduce(getString(cursor, "introduce"));
            bookModel.setVersion(getInt(cursor, "version_code"));
            bookModel.setEditStatus(getInt(cursor, "edit_status"));
            bookModel.setOpenedState(getInt(cursor, "open"));
            bookModel.setTop(getInt(cursor, "stick"));
            bookModel.setFriendsGroupIds(getString(cursor, "friends_groupid"));
            bookModel.setCircleGroupIds(getString(cursor, "circle_groupids"));
            bookModel.setGroupInfos(getString(cursor, "group_infos"));
            bookModel.setPcid(getString(cursor, "p_cid"));
            // A sort string that cannot be parsed leaves the book at 0, which sortComparator
            // places after every non-zero sort.
            double sort = 0.0f;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bookModel.setSort(sort);

            bookModel.setLevel(getInt(cursor, "level"));
            // Level is clamped to at least 1, so a stored 0 or a negative value reads back as 1.
            if (bookModel.getLevel() < 1) {
                bookModel.setLevel(1);
            }
            bookModel.setSubNoteBookCount(getInt(cursor, "subFolderCount"));
            bookModel.setCreateTime(getLong(cursor, "create_time"));
            bookModel.setUpdateTime(getLong(cursor, "update_time"));
            bookModel.setUsersGroupId(getString(cursor, "usersGroupId"));
            bookModel.setDeptIds(getString(cursor, "deptIds"));
            bookModel.setTag(getString(cursor, "tag"));
            bookModel.setCanSync(getInt(cursor, "canSync"));
            bookModel.setOperable(getInt(cursor, "operable"));
            bookModel.setDisplayable(getInt(cursor, "displayable"));
            return bookModel;
        }
    };

    public NoteBookDao(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
        sortHelper = new NoteSorter(context.getApplicationContext());
    }

    /**
     * Creates the shared instance on first call from the application context; later calls ignore
     * their argument and return that instance.
     */
    public static synchronized NoteBookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Full column set for inserts and whole-row updates; user_id comes from the current account,
     * not from the book.
     */
    private ContentValues toContentValues(NoteBook bookModel) {
        ContentValues values = new ContentValues();
        values.put("name", bookModel.getName());
        values.put("introduce", bookModel.getIntroduce());
        values.put("local_id", bookModel.getCid());
        values.put("version_code", bookModel.getVersion());
        values.put("edit_status", bookModel.getEditStatus());
        values.put("open", bookModel.getOpenedState());
        values.put("friends_groupid", bookModel.getFriendsGroupIds());
        values.put("circle_groupids", bookModel.getCircleGroupIds());
        values.put("group_infos", bookModel.getGroupInfos());
        values.put("stick", bookModel.getTop());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        // Sort is stored as its String.valueOf text, and mapRow parses it back, e.g. 2.5 goes in
        // as "2.5".
        values.put("sort", String.valueOf(bookModel.getSort()));
        values.put("create_time", bookModel.getCreateTime());
        values.put("update_time", bookModel.getUpdateTime());
        values.put("usersGroupId", bookModel.getUsersGroupId());
        values.put("deptIds", bookModel.getDeptIds());
        values.put("p_cid", bookModel.getPcid());
        values.put("tag", bookModel.getTag());
        values.put("canSync", bookModel.getCanSync());
        values.put("operable", bookModel.getOperable());
        values.put("displayable", bookModel.getDisplayable());
        return values;
    }

    /**
     * Partial column set for updateEditedBook: name, local_id, version_code, stick, create_time,
     * tag and canSync are left out, so that path cannot change them.
     */
    private ContentValues toUpdateValues(NoteBook bookModel) {
        ContentValues values = new ContentValues();
        values.put("introduce", bookModel.getIntroduce());
        values.put("edit_status", bookModel.getEditStatus());
        values.put("open", bookModel.getOpenedState());
        values.put("friends_groupid", bookModel.getFriendsGroupIds());
        values.put("circle_groupids", bookModel.getCircleGroupIds());
        values.put("group_infos", bookModel.getGroupInfos());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("sort", String.valueOf(bookModel.getSort()));
        values.put("update_time", bookModel.getUpdateTime());
        values.put("usersGroupId", bookModel.getUsersGroupId());
        values.put("deptIds", bookModel.getDeptIds());
        values.put("p_cid", bookModel.getPcid());
        values.put("operable", bookModel.getOperable());
        values.put("displayable", bookModel.getDisplayable());
        return values;
    }

    /**
     * Only edit_status, used by removeRecursively to mark the book itself rather than delete its
     * row.
     */
    private ContentValues toEditStatusValues(NoteBook bookModel) {
        ContentValues values = new ContentValues();
        values.put("edit_status", bookModel.getEditStatus());
        return values;
    }

    private String tableName() {
        return "note_book2";
    }


    /**
     * Matches on local_id alone with no user_id filter, so updates and deletes by this clause
     * reach a row whatever account owns it.
     */
    private String whereByLocalId() {
        return "local_id = ?";
    }

    /**
     * Removes the book and its subtree first, then reassigns sorts among the books left under the
     * same parent; the result is that of the resort step, not of the removal.
     */
    public boolean deleteBookAndResort(NoteBook bookModel) {
        if (bookModel == null) {
            return false;
        }
        //1.先从数据库删除
        removeBook(bookModel);
        //2.重新排序分配sort
        return resortUnderParent(bookModel);
    }

    /**
     * Writes the partial update only when the stored copy differs from the given book; the
     * caller's object is changed in place to edit status 1 with a fresh update_time.
     */
    public boolean updateEditedBook(NoteBook bookModel) {
        synchronized (this) {
            NoteBook temp = getByCid(bookModel.getCid());
            if (!bookModel.equals(temp)) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                boolean updated = false;
                bookModel.setEditStatus(1);
                bookModel.setUpdateTime(System.currentTimeMillis());
                // The update is counted as done only if at least one row matched the local_id.
                if (db.update(tableName(), toUpdateValues(bookModel), whereByLocalId(), new String[]{bookModel.getCid()}) > 0) {
                    updated = true;
                }
                // The transaction commits only when the row was updated; otherwise endTransaction
                // rolls back, including any child changes.
                if (updated) {
                    // A changed opened state is pushed to every descendant inside the same
                    // transaction, so parent and subtree commit or roll back together.
                    if (bookModel.isChangedOpenedState(temp)) {
                        propagateToChildren(db, bookModel);
                    }
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
                return updated;
            }
            return false;
        }
    }

    /**
     * Same flow as updateEditedBook, but it writes the full column set from toContentValues, so
     * name, stick, tag and the other columns change too.
     */
    public boolean updateAllFields(NoteBook bookModel) {
        synchronized (this) {
            NoteBook temp = getByCid(bookModel.getCid());
            if (!bookModel.equals(temp)) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                boolean updated = false;
                bookModel.setEditStatus(1);
                bookModel.setUpdateTime(System.currentTimeMillis());
                if (db.update(tableName(), toContentValues(bookModel), whereByLocalId(), new String[]{bookModel.getCid()}) > 0) {
                    updated = true;
                }
                if (updated) {
                    if (bookModel.isChangedOpenedState(temp)) {
                        propagateToChildren(db, bookModel);
                    }
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
                return updated;
            }
            return false;
        }
    }


    /**
     * One ContentValues is reused for every book: edit status and update_time are set once, so all
     * rows share one timestamp, and only sort is replaced on each pass.
     */
    public boolean updateSorts(List<NoteBook> list) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues value = new ContentValues();
            value.put("edit_status", 1);
            value.put("update_time", System.currentTimeMillis());
            for (NoteBook bookModel : list) {
                value.put("sort", String.valueOf(bookModel.getSort()));
                db.update(tableName(), value, whereByLocalId(), new String[]{bookModel.getCid()});
            }
            // Commits whatever rows matched; books whose local_id has no row are skipped and the
            // method still returns true.
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
    }

    /**
     * Writes the full column set without comparing, without touching edit status or update_time,
     * and without taking the instance lock.
     */
    public boolean updateBook(NoteBook bookModel) {
        boolean updated = dbHelper.getWritableDatabase().update(tableName(), toContentValues(bookModel), whereByLocalId(), new String[]{bookModel.getCid()}) > 0;
        return updated;
    }

    /**
     * Changes stick and sort only, marks the row edit status 1 and stamps update_time, again only
     * when the stored copy differs.
     */
    public boolean updateStickAndSort(NoteBook bookModel) {
        synchronized (this) {
            NoteBook temp = getByCid(bookModel.getCid());
            if (!bookModel.equals(temp)) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues noteBookContentValues = new ContentValues();
                noteBookContentValues.put("edit_status", 1);
                noteBookContentValues.put("stick", bookModel.getTop());
                noteBookContentValues.put("sort", String.valueOf(bookModel.getSort()));
                noteBookContentValues.put("update_time", System.currentTimeMillis());
                boolean updated = db.update(tableName(), noteBookContentValues, whereByLocalId(), new String[]{bookModel.getCid()}) > 0;
                return updated;
            }
            return false;
        }
    }

    /**
     * An empty cid counts as absent; otherwise any row with that local_id counts, whatever its
     * user_id or status.
     */
    public boolean exist(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return exist(db.query(tableName(), null, whereByLocalId(), new String[]{cid}, null, null, null));
    }

    /**
     * Unlike exist, this also requires the row to belong to the current account, so a row owned by
     * another uid reads as null here.
     */
    public NoteBook getByCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName(), null, whereByLocalId() + " and user_id=?", new String[]{cid, AccountManager.getInstance().getAccount().getUid()}, null, null, null);
        return get(cursor, cursorMapper);
    }


    /**
     * Runs removeRecursively in one transaction and commits only if the book's own status update
     * matched a row, so the note and descendant deletions are undone when it did not.
     */
    public boolean removeBook(NoteBook bookModel) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean deleted = removeRecursively(db, bookModel);
        if (deleted) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return deleted;
    }

    // count of notes in the notebook
    public int countNotesInBook(String noteBookId) {
        // Counts the book's note2 rows for the current account, leaving out edit statuses 2 and 5;
        // max(update_time) is selected but only column 0 is read.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = String.format("select count(1),max(%s) from %s where %s = ? and %s != ? and %s != ? and %s = ?", "update_time", "note2", "notebook_local_id", "edit_status", "edit_status", "user_id");
        Cursor cursor = db.rawQuery(sql, new String[]{noteBookId, String.valueOf(2), String.valueOf(5), AccountManager.getInstance().getAccount().getUid()});
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Deletes one row on the caller's database handle, so it joins whatever transaction that
     * handle has open.
     */
    public boolean deleteRow(NoteBook bookModel, SQLiteDatabase db) {
        synchronized (this) {
            boolean deleted = db.delete(tableName(), whereByLocalId(), new String[]{bookModel.getCid()}) > 0;
            return deleted;
        }


    }

    /**
     * 获取笔记本递归子文件夹下的所有笔记本
     *
     * @param bookModelCid
     * @return
     */
    public List<NoteBook> listDescendants(String bookModelCid) {
        // Collects direct children of any status or user first, then appends the descendants of
        // each child, so the list runs level by level down each branch; the recursion follows
        // p_cid links and has no visited set, so the links must form a tree.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<NoteBook> result = query(db.query(tableName(), null, "p_cid=?", new String[]{bookModelCid}, null, null, null), cursorMapper);
        if (!result.isEmpty()) {
            List<NoteBook> noteBooks = new ArrayList<>();
            for (NoteBook bookModel : result) {
                noteBooks.addAll(listDescendants(bookModel.getCid()));
            }
            result.addAll(noteBooks);
        }
        return result;
    }

    /**
     * Filters the whole subtree in memory with a case-sensitive contains; books with no name are
     * skipped, and a null name would throw from contains.
     */
    public List<NoteBook> searchDescendantsByName(String parentId, String name) {
        List<NoteBook> descendants = listDescendants(parentId);
        if (descendants.isEmpty()) {
            return descendants;
        }
        List<NoteBook> result = new ArrayList<>();
        for (NoteBook bookModel : descendants) {
            if (TextUtils.isEmpty(bookModel.getName()) || !bookModel.getName().contains(name)) {
                continue;
            }
            result.add(bookModel);
        }
        return result;
    }

    /**
     * Passing null leads listChildren into searchBooks, so this starts from the root books that
     * are not status 2.
     */
    public List<NoteBook> listAllWithCounts() {
        return listChildrenWithCounts((String) null);
    }

    /**
     * Each book's count is its own notes plus the counts already totalled for its children, so it
     * covers the whole subtree; e.g. a book with 3 notes whose two children total 4 and 1 gets 8.
     */
    public List<NoteBook> listChildrenWithCounts(String pCid) {
        List<NoteBook> rst = listChildren(pCid);
        if (rst != null && !rst.isEmpty()) {
            for (NoteBook bookModel : rst) {
                int n_cnt = countNotesInBook(bookModel.getCid());
                List<NoteBook> books = listChildrenWithCounts(bookModel.getCid());
                if (books != null && !books.isEmpty()) {
                    for (NoteBook m : books) {
                        n_cnt += m.getNumCount();
                    }
                }
                bookModel.setNumCount(n_cnt);
            }
        }
        return rst;
    }


    /**
     * An empty parent id falls back to searching root books; otherwise it reads the current
     * account's direct children that are not status 2, newest update first.
     */
    public List<NoteBook> listChildrenByName(String parentId, String name) {
        if (TextUtils.isEmpty(parentId)) {
            return searchBooks(false, name);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = "edit_status!=? and user_id=? and p_cid=?";
        String[] selectArgs = new String[]{"2", AccountManager.getInstance().getAccount().getUid(), parentId};
        // The name is matched with LIKE %name%, so % or _ typed in the name act as wildcards.
        if (!TextUtils.isEmpty(name)) {
            selection += " and " + "name" + " like ?";
            String selectName = "%" + name + "%";
            selectArgs = new String[]{"2", AccountManager.getInstance().getAccount().getUid(), parentId, selectName};
        }
        Cursor cursor = db.query(tableName(), null, selection, selectArgs, null, null, "update_time desc");
        return query(cursor, cursorMapper);
    }

    public List<NoteBook> listChildren(String pcid) {
        return listChildrenByName(pcid, (String) null);
    }

    public List<NoteBook> listBooks(boolean topOnly) {
        return searchBooks(topOnly, null);
    }

    /**
     * Every book of the current account, status 2 included, newest update first.
     */
    public List<NoteBook> listByUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid()};
        Cursor cursor = db.query(tableName(), null, String.format("%s=?", "user_id"), selectArgs, null, null, "update_time desc");
        return query(cursor, cursorMapper);
    }

    public List<NoteBook> listActive() {
        return listBooks(false);
    }

    /**
     * Both branches read only root books (p_cid null or empty) of the current account; the flag
     * only decides the status filter, as true keeps status-2 rows and false leaves them out.
     */
    public List<NoteBook> searchBooks(boolean topOnly, String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        if (topOnly) {
            String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), ""};
            String where;
            if (!TextUtils.isEmpty(name)) {
                where = String.format("%s=? and (%s is null or %s=?)" + " and %s like ?", "user_id", "p_cid", "p_cid", "name");
                // The third argument fills the LIKE placeholder that the name branch adds, so the
                // array length must keep matching the placeholders in the format.
                selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), "", "%" + name + "%"};
            } else {
                where = String.format("%s=? and (%s is null or %s=?)", "user_id", "p_cid", "p_cid");
            }
            cursor = db.query(tableName(), null, where, selectArgs, null, null, "update_time desc");
        } else {
            String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), "2", ""};
            String where;
            if (!TextUtils.isEmpty(name)) {
                where = String.format("%s=? and %s!=? and (%s is null or %s=?)" + " and %s like ?", "user_id", "edit_status", "p_cid", "p_cid", "name");
                selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), "2", "", "%" + name + "%"};
            } else {
                where = String.format("%s=? and %s!=? and (%s is null or %s=?)", "user_id", "edit_status", "p_cid", "p_cid");
            }
            cursor = db.query(tableName(), null, where, selectArgs, null, null, "update_time desc");
        }
        return query(cursor, cursorMapper);
    }

    public List<NoteBook> searchByName(String keyword) {
        return searchInParent(keyword, (NoteBook) null);
    }

    /**
     * Exact name match within one parent, with statuses 2 and 4 left out; an empty pcid looks
     * among root books.
     */
    public NoteBook getByName(String pcid, String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (TextUtils.isEmpty(pcid)) {
            cursor = db.query(tableName(), null, String.format("%s=? and %s!=? and %s!=? and %s=? and (%s is null or %s=?)", "name", "edit_status", "edit_status", "user_id", "p_cid", "p_cid"), new String[]{name, "2", "4", AccountManager.getInstance().getAccount().getUid(), ""}, null, null, null);
        } else {
            cursor = db.query(tableName(), null, String.format("%s=? and %s!=? and %s!=? and %s=? and  %s=?", "name", "edit_status", "edit_status", "user_id", "p_cid"), new String[]{name, "2", "4", AccountManager.getInstance().getAccount().getUid(), pcid}, null, null, null);
        }
        return get(cursor, cursorMapper);
    }


    /**
     * Books of the current account whose canSync column equals the given value, newest update
     * first.
     */
    public List<NoteBook> listByCanSync(int canSync) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), canSync + ""};
        Cursor cursor = db.query(tableName(), null, String.format("%s=? and %s=?", "user_id", "canSync"), selectArgs, null, null, "update_time desc");
        return query(cursor, cursorMapper);
    }

    /**
     * Finds books whose friends_groupid holds "groupId," and removes that text, e.g. "a,b,c," with
     * groupId "b" becomes "a,c,"; each changed book is saved through updateAllFields, which marks
     * it edited.
     */
    public List<NoteBook> removeFriendsGroup(String groupId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), "%" + groupId + ",%"};
        Cursor cursor = db.query(tableName(), null, "user_id=? and friends_groupid like ?", selectArgs, null, null, null);
        List<NoteBook> desList = query(cursor, cursorMapper);
        if (desList == null || desList.isEmpty()) {
            // No match gives null, not an empty list.
            return null;
        }
        for (NoteBook res : desList) {
            String friendsGroupIds = res.getFriendsGroupIds();
            if (!TextUtils.isEmpty(friendsGroupIds)) {
                res.setFriendsGroupIds(friendsGroupIds.replace(groupId + ",", ""));
                updateAllFields(res);
            }
        }
        return desList;
    }

    /**
     * Direct children, or root books for an empty parent id, that are not status 2, ordered by
     * sort; subFolderCount counts every row whose p_cid is the book, of any status or user.
     */
    public List<NoteBook> listByParent(String parentId) {
        String sql;
        String[] selectedArgs;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (TextUtils.isEmpty(parentId)) {
            sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) as subFolderCount from note_book2 t1 where t1.edit_status!='2' and t1.user_id=?" + " and (t1.p_cid is null or t1.p_cid=?)";
            selectedArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), ""};
        } else {
            sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) as subFolderCount from note_book2 t1 where t1.edit_status!='2' and t1.user_id=?" + " and t1.p_cid=?";
            selectedArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), parentId};
        }
        Cursor cursor = db.rawQuery(sql + " order by " + "t1.sort", selectedArgs);
        return query(cursor, cursorMapper);
    }


    /**
     * 按置顶拆分笔记本, 置顶与未置顶的笔记本分别重新分配sort
     */
    public boolean reorderBooks(List<NoteBook> bookList, String pcid) {
        // Books with top equal to 1 and all others are resorted in separate groups, each against
        // the existing rows that share its stick value.
        if (bookList == null || bookList.isEmpty()) {
            return false;
        }

        List<NoteBook> top = new ArrayList<>();
        List<NoteBook> unTop = new ArrayList<>();

        boolean insertRes = true;
        boolean topRes = true;
        boolean unTopRes = true;

        for (NoteBook model : bookList) {
            if (1 == model.getTop()) {
                top.add(model);
            } else {
                unTop.add(model);
            }
        }

        if (!top.isEmpty()) {
            topRes = resortAndStick(top, pcid, 1);
            // The result is true only if every non-empty group reports success.
            insertRes = insertRes && topRes;
        }

        if (!unTop.isEmpty()) {
            unTopRes = resortAndStick(unTop, pcid, 0);
            insertRes = insertRes && unTopRes;
        }
        return insertRes;
    }

    /**
     * Orders the given books by sortComparator and places them ahead of the existing rows under
     * the same parent that have the same stick value and are not status 2.
     */
    public boolean resortAndStick(List<NoteBook> stickBooks, String pcid, int insertTop) {
        if (stickBooks == null || stickBooks.isEmpty()) {
            return false;
        }
        Collections.sort(stickBooks, sortComparator);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder selection = new StringBuilder();
        selection.append("edit_status")
                .append("!=? and ")
                .append("user_id")
                .append("=? and ")
                .append("stick")
                .append("=? and ");
        String[] selectedArgs;
        if (TextUtils.isEmpty(pcid)) {
            selection.append("(")
                    .append("p_cid")
                    .append(" is NULL or ")
                    .append("p_cid")
                    .append("=?)");
            selectedArgs = new String[]{"2", AccountManager.getInstance().getAccount().getUid(), insertTop + "", ""};
        } else {
            selection.append("p_cid")
                    .append("=?");
            selectedArgs = new String[]{"2", AccountManager.getInstance().getAccount().getUid(), insertTop + "", pcid};
        }
        Cursor cursor = db.query(tableName(),
                new String[]{"local_id", "sort"},
                selection.toString(), selectedArgs, null, null, "sort,update_time desc");
        int keyIndex = cursor.getColumnIndex("local_id");
        int sortKeyIndex = cursor.getColumnIndex("sort");
        if (cursor.moveToNext()) {
            try {
                double min = Double.parseDouble(cursor.getString(sortKeyIndex));
                //确定大于最低sort是否可以放下指定数量的排序空间
                boolean sortRes = reassignSorts(stickBooks, min);
                if (!sortRes) {
                    long updateTime = System.currentTimeMillis();
                    // Existing rows move to n+2, n+3 and so on for n given books, leaving exactly
                    // the slots 2 to n+1 free.
                    double initSort = stickBooks.size() + 2;
                    List<ContentValues> updateValues = new ArrayList<>();
                    do {
                        ContentValues value = new ContentValues();
                        value.put("local_id", cursor.getString(keyIndex));
                        value.put("update_time", updateTime);
                        value.put("edit_status", 1);
                        value.put("sort", initSort++);
                        updateValues.add(value);
                    } while (cursor.moveToNext());
                    cursor.close();
                    batchUpdate(updateValues);
                    // With min set to n+2, reassignSorts gets step (n+1)/(n+1) = 1, so the books
                    // take 2, 3, ... n+1; e.g. n = 3 gives 2, 3, 4 and the old rows start at 5.
                    min = stickBooks.size() + 2;
                    reassignSorts(stickBooks, min);
                    return true;
                }
            } catch (NumberFormatException e) {
                // An unparsable lowest sort leaves the books unsorted and still returns true.
                e.printStackTrace();
            }
        } else {
            // No matching rows: min 0 selects the branch that numbers the books from 2 upward.
            reassignSorts(stickBooks, 0.0f);
        }
        cursor.close();
        return true;
    }

    /**
     * Applies each value set to the row whose local_id it carries, all in one transaction.
     */
    private void batchUpdate(List<ContentValues> values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ContentValues value : values) {
            db.update(tableName(), value, whereByLocalId(), new String[]{value.getAsString("local_id")});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Orders higher top values first, then ascending sort with 0 after any non-zero sort, then
     * newer update_time first; e.g. among equal top values, sorts 3, 0 and 1 order as 1, 3, 0.
     */
    public static Comparator<NoteBook> sortComparator = new Comparator<NoteBook>() {

        @Override
        public int compare(NoteBook lhs, NoteBook rhs) {
            int lt = lhs.getTop();
            int rt = rhs.getTop();
            if (lt != rt) {
                return rt - lt;
            }
            double ls = lhs.getSort();
            double rs = rhs.getSort();
            if (ls != rs) {
                if (ls == 0.0d) {
                    return 1;
                }
                if (rs == 0.0d) {
                    return -1;
                }
                return ls < rs ? -1 : 1;
            } else {
                long lt3 = lhs.getUpdateTime();
                long rt3 = rhs.getUpdateTime();
                if (lt3 != rt3) {
                    return lt3 <= rt3 ? 1 : -1;
                }
                return 0;
            }
        }

    };

    /**
     * True when the two values differ by less than 1e-12, the same bound reassignSorts uses for
     * its step.
     */
    public static boolean almostEqual(double a, double b) {
        return Math.abs(b - a) < Math.pow(10.0, -12.0);
    }

    /**
     * The current account's books that are not status 2, optionally only direct children of the
     * parent and optionally LIKE-matched on name, ordered by sort and carrying subFolderCount.
     */
    public List<NoteBook> searchInParent(String keyword, NoteBook parent) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> args = new ArrayList<>();
        args.add(AccountManager.getInstance().getAccount().getUid());
        String sql = "select t1.*,(select count(1) from note_book2 t2 where t2.p_cid = t1.local_id) as subFolderCount from note_book2 t1 where t1.edit_status!='2' and t1.user_id=?";
        if (parent != null) {
            sql += " and t1.p_cid =?";
            args.add(parent.getCid());
        }
        if (!TextUtils.isEmpty(keyword)) {
            sql += " and t1.name like ?";
            args.add("%" + keyword + "%");
        }
        Cursor cursor = db.rawQuery(sql + " order by " + "t1.sort", args.toArray(new String[0]));
        return query(cursor, cursorMapper);
    }

    /**
     * Copies opened state, group and department ids, group infos and introduce to each child not
     * in status 2, marks it edit status 1, and writes the full column set on the caller's handle.
     */
    public void propagateToChildren(SQLiteDatabase db, NoteBook bookModel) {
        // Only direct children are fetched here. Deeper levels are reached
        // by the recursive call below, which copies from the updated child.
        List<NoteBook> children = listChildren(bookModel.getCid());
        if (children == null || children.isEmpty()) {
            return;
        }
        for (NoteBook temp : children) {
            temp.setOpenedState(bookModel.getOpenedState());
            temp.setFriendsGroupIds(bookModel.getFriendsGroupIds());
            temp.setCircleGroupIds(bookModel.getCircleGroupIds());
            temp.setUsersGroupId(bookModel.getUsersGroupId());
            temp.setDeptIds(bookModel.getDeptIds());
            temp.setGroupInfos(bookModel.getGroupInfos());
            temp.setEditStatus(1);
            temp.setIntroduce(bookModel.getIntroduce());
            temp.setUpdateTime(System.currentTimeMillis());
            db.update("note_book2", toContentValues(temp), whereByLocalId(), new String[]{temp.getCid()});
            propagateToChildren(db, temp);
        }
    }

    /**
     * Counts all rows of the current account, whatever their status.
     */
    public int countByUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectArgs = new String[]{AccountManager.getInstance().getAccount().getUid()};
        Cursor rawQuery = db.rawQuery("select count(1) from note_book2 where user_id =?", selectArgs);
        int count = 0;
        if (rawQuery != null && rawQuery.moveToNext()) {
            count = rawQuery.getInt(0);
        }
        rawQuery.close();
        return count;
    }


    /**
     * Writes a book as it came, with edit status 0: an update when its local_id exists under any
     * user, otherwise an insert.
     */
    public boolean upsertLocalBook(NoteBook bookModel) {
        boolean rst;
        if (exist(bookModel.getCid())) {
            rst = updateLocalBook(bookModel);
        } else {
            rst = insertLocalBook(bookModel);
        }
        return rst;
    }

    /**
     * Refuses a book without a cid; a missing or non-positive create time is filled with the
     * current time.
     */
    private boolean insertLocalBook(NoteBook bookModel) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean insertRes = false;
            if (TextUtils.isEmpty(bookModel.getCid())) {
                return false;
            }

            if (bookModel.getCreateTime() <= 0) {
                bookModel.setCreateTime(System.currentTimeMillis());
            }

            bookModel.setEditStatus(0);
            insertRes = db.insert(tableName(), null, toContentValues(bookModel)) > 0;
            return insertRes;
        }
    }


    /**
     * Overwrites the full column set with edit status 0 and no comparison with the stored copy.
     */
    private boolean updateLocalBook(NoteBook bookModel) {
        synchronized (this) {
            boolean updateRes = false;
            bookModel.setEditStatus(0);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            updateRes = db.update(tableName(), toContentValues(bookModel), whereByLocalId(), new String[]{bookModel.getCid()}) > 0;
            return updateRes;
        }
    }

    /**
     * Existing books go through updateAllFields, which marks them edited and writes only on
     * change; new ones go through insertNewBook.
     */
    public boolean upsertBook(NoteBook bookModel) {
        boolean upsertRes = true;
        if (exist(bookModel.getCid())) {
            upsertRes = updateAllFields(bookModel);
        } else {
            upsertRes = insertNewBook(bookModel);
        }
        return upsertRes;
    }


    /**
     * A missing cid is replaced by a random UUID string, so the caller's object carries the new id
     * after the call.
     */
    public boolean insertNewBook(NoteBook bookModel) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean insertRes = false;
            if (TextUtils.isEmpty(bookModel.getCid())) {
                bookModel.setCid(UUID.randomUUID().toString());
            }

            if (bookModel.getCreateTime() <= 0) {
                bookModel.setCreateTime(System.currentTimeMillis());
            }

            // sort 排序
            double minSort = sortHelper.minSortOf(bookModel.getPcid(), false);
            // A lowest sort of 0 keeps the new book at 0; otherwise it gets the midpoint of 1 and
            // that value, e.g. 3 gives (3 + 1) / 2 = 2, which is below the existing rows.
            if (minSort == 0.0f) {
                bookModel.setSort(0.0f);
            } else {
                bookModel.setSort((minSort + 1) / 2.0f);
            }
            bookModel.setUpdateTime(System.currentTimeMillis());
            // New books are written with edit status 3, unlike the 0 used by insertLocalBook.
            bookModel.setEditStatus(3);
            insertRes = db.insert(tableName(), null, toContentValues(bookModel)) > 0;
            return insertRes;
        }
    }

    /**
     * Inserts all books in one transaction and stops at the first failed insert, rolling back
     * every row already added; an empty list commits nothing and returns true.
     */
    public boolean insertAll(List<NoteBook> books) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean inserted = true;
        for (NoteBook book : books) {
            inserted = db.insert(tableName(), null, toContentValues(book)) > 0;
            if (!inserted) {
                break;
            }
        }
        if (inserted) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return inserted;
    }

    /**
     * Deletes the row by local_id, of any user.
     */
    public boolean deleteById(NoteBook bookModel) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete(tableName(), whereByLocalId(), new String[]{bookModel.getCid()}) > 0;
        }
    }

    /**
     * Deletes the book's own notes except those in status 5, reports the book as JSON through
     * ErrorReporter, and physically deletes every descendant row.
     */
    public boolean removeRecursively(SQLiteDatabase db, NoteBook bookModel) {
        // 删除笔记本所有的笔记
        db.delete("note2", "notebook_local_id=? and edit_status!=?", new String[]{bookModel.getCid(), "5"});
        ErrorReporter.getInstance().report(new Throwable("remove noteBook:" + JsonParser.getInstance().toJson(bookModel)));
        bookModel.setEditStatus(2);
        ContentValues contentValues = toEditStatusValues(bookModel);
        //删除所有子笔记本
        List<NoteBook> chilResults = listDescendants(bookModel.getCid());
        if (chilResults != null && !chilResults.isEmpty()) {
            for (NoteBook descendant : chilResults) {
                deleteRow(descendant, db);
            }
        }
        // The book itself is kept and marked status 2, which the listing queries leave out; the
        // return tells whether that mark matched a row.
        return db.update(tableName(), contentValues, whereByLocalId(), new String[]{bookModel.getCid()}) > 0;
    }


    /**
     * Deletes every row of every user and always returns true.
     */
    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName(), null, null);
        }
        return true;
    }


    /**
     * Hands reorderBooks a new empty list together with the book's own p_cid, the parent that
     * contained it.
     */
    public boolean resortUnderParent(NoteBook pNoteBook) {
        if (pNoteBook == null) {
            return false;
        }

        return reorderBooks(new ArrayList<>(), pNoteBook.getPcid());
    }

    /**
     * Gives the books sorts that fit below min and writes them with insertAll, whose result is not
     * looked at.
     */
    private boolean reassignSorts(List<NoteBook> books, double min) {
        double sort;
        //没有空余排序位置
        if (min <= 1) {
            for (int i = 0; i < books.size(); i++) {
                NoteBook m = books.get(i);
                sort = i + 2;
                m.setSort(sort);
            }
            insertAll(books);
            return true;
        } else {
            double threshold = Math.pow(10.0, -12.0);
            // Spreads n books evenly over the open range from 1 to min, e.g. min 4 with 2 books
            // gives step 1 and sorts 2 and 3.
            double step = (min - 1) / (books.size() + 1);
            // A step at or below 1e-12 is too small to keep the sorts apart, so false asks the
            // caller to renumber first.
            if (step <= threshold) {
                return false;
            }
            for (int i = 0; i < books.size(); i++) {
                books.get(i).setSort((i + 1) * step + 1);
            }
            insertAll(books);
            return true;
        }

    }

    /**
     * Gives rows stored with an empty user_id to the current account; does nothing while the
     * current uid is empty.
     */
    public void reassignUserId() {
        String userId = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update note_book2 set user_id=? where user_id=?", new String[]{userId, ""});
    }

    /**
     * Sums the note counts of the book and of every descendant, whatever their status; e.g. a book
     * with 2 notes and one child with 5 gives 7.
     */
    public int countNotesRecursive(NoteBook noteBook) {
        if (noteBook == null) {
            return 0;
        }
        List<NoteBook> desList = listDescendants(noteBook.getCid());
        if (desList == null) {
            desList = new ArrayList<>();
        }
        desList.add(noteBook);
        int count = 0;
        if (desList != null && !desList.isEmpty()) {
            for (NoteBook m : desList) {
                count += countNotesInBook(m.getCid());
            }
        }
        return count;
    }

    /**
     * Exact match on the whole friends_groupid value, unlike the LIKE used by removeFriendsGroup;
     * statuses 2 and 4 are left out and only the first row is returned.
     */
    public NoteBook getByFriendsGroup(String groupId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName(), null, "friends_groupid=? and edit_status!=? and edit_status!=? and user_id=?", new String[]{groupId, "2", "4", AccountManager.getInstance().getAccount().getUid()}, null, null, null);
        return get(cursor, cursorMapper);
    }
}
