/*
 * Caches note image records in a local SQLite table, one row per image keyed by its code, holding
 * the remote URL, thumbnail, sizes, local file path and that file's last-modified time. Writes go
 * through toContentValues and reads through rowMapper. Before an insert or update, the local
 * file's modified time is captured when none is set yet. Each single-record find method later
 * compares that time with the file on disk, and once the file has changed it deletes the row and
 * returns null. Methods ending in InDb take a database from the caller so several calls can share
 * one transaction, while the rest get one from the helper inherited from BaseDao4.
 */
package app.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;

/**
 * dbHelper and the cursor helpers query, get and exist used below are not declared here and come
 * from BaseDao4.
 */
public class NoteImageDao extends BaseDao4 {
    /**
     * Stays null until the first getInstance call; the public constructor can still build further
     * instances, and those do not replace this one.
     */
    public static NoteImageDao instance;
    /**
     * Reads one cursor row back into a NoteImage using the same columns toContentValues writes;
     * the upload flag is stored as an integer and only the value 1 reads back as true.
     */
    public static final RowMapper<NoteImage> rowMapper = new AbstractRowMapper<NoteImage>() {
        @Override
        public NoteImage mapRow(Cursor cursor) throws SQLiteException {
            NoteImage noteImage = new NoteImage();
            noteImage.setCode(getString(cursor, NoteImageTable.ID));
            noteImage.setImgUrl(getString(cursor, NoteImageTable.IMG_URL));
            noteImage.setLitimg(getString(cursor, NoteImageTable.LITIMG));
            noteImage.setWidth(getInt(cursor, NoteImageTable.WIDTH));
            noteImage.setHeight(getInt(cursor, NoteImageTable.HEIGHT));
            noteImage.setLitWidth(getInt(cursor, NoteImageTable.LIT_WIDTH));
            noteImage.setLitHeight(getInt(cursor, NoteImageTable.LIT_HEIGHT));
            noteImage.setLocalPath(getString(cursor, NoteImageTable.LOCAL_PATH));
            noteImage.setUploadOriginal(getInt(cursor, NoteImageTable.IS_UPLOAD_ORIGINAL) == 1);
            noteImage.setLocalFileTime(getLong(cursor, NoteImageTable.LOCAL_FILE_TIME));
            return noteImage;
        }
    };

    /**
     * Synchronized so two threads calling at once cannot both see null and build two DAOs; the
     * application context is kept instead of the caller's, so a short-lived Activity passed in is
     * not held for the life of the shared instance.
     */
    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoteImageDao(Context context) {
        super(context);
        // Each construction passes NoteImageTable's name and column definitions to
        // DbUtils.createTable on a writable database, before any query here runs.
        DbUtils.createTable(dbHelper.getWritableDb(), new NoteImageTable(), NoteImageTable.TABLE_NAME);
    }

    private String getTableName() {
        return NoteImageTable.TABLE_NAME;
    }

    private String getIdWhereClause() {
        // The id is bound as a parameter instead of concatenated, so an id containing quotes is
        // matched literally.
        return NoteImageTable.ID + " = ?";
    }

    /**
     * Maps every column including ID, so the same values serve both insert and update; on update
     * the id is rewritten with the object's own code, which is the value the WHERE clause matched,
     * so it stays unchanged.
     */
    private ContentValues toContentValues(NoteImage noteImage) {
        ContentValues cv = new ContentValues();
        cv.put(NoteImageTable.ID, noteImage.getCode());
        cv.put(NoteImageTable.IMG_URL, noteImage.getImgUrl());
        cv.put(NoteImageTable.LITIMG, noteImage.getLitimg());
        cv.put(NoteImageTable.WIDTH, noteImage.getWidth());
        cv.put(NoteImageTable.HEIGHT, noteImage.getHeight());
        cv.put(NoteImageTable.LIT_WIDTH, noteImage.getLitWidth());
        cv.put(NoteImageTable.LIT_HEIGHT, noteImage.getLitHeight());
        cv.put(NoteImageTable.LOCAL_PATH, noteImage.getLocalPath());
        cv.put(NoteImageTable.IS_UPLOAD_ORIGINAL, noteImage.isUploadOriginal());
        cv.put(NoteImageTable.LOCAL_FILE_TIME, noteImage.getLocalFileTime());
        return cv;
    }

    /**
     * 查询所有数据
     */
    public List<NoteImage> findAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns every row without the file-time check the single-record finders apply, so rows
        // whose local file has changed come back as stored.
        Cursor cursor = db.query(NoteImageTable.TABLE_NAME, null, null, null, null, null, null);
        return query(cursor, rowMapper);
    }

    public boolean deleteById(String id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // SQLite's delete returns the count of removed rows, so an id with no row gives false.
        return db.delete(NoteImageTable.TABLE_NAME,getIdWhereClause(),new String[] {id})>0;
    }

    public boolean exist(String id){
        // Null or empty ids return false without touching the database.
        if(TextUtils.isEmpty(id)){
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[] {id}, null, null, null);
        return exist(cursor);
    }

    public boolean update(NoteImage noteImage){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // When no file time is recorded and the local path names an existing regular file, that
        // file's modified time is stored so later finds can notice it changing; the passed object
        // itself is modified. Example: localFileTime 0 and a file last modified at 5000 puts 5000
        // in both the object and the row.
        if (noteImage.getLocalFileTime() == 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile()) {
                noteImage.setLocalFileTime(file.lastModified());
            }
        }
        // Matches on the image's code; false when no row has that code, and no row is inserted in
        // that case.
        return db.update(NoteImageTable.TABLE_NAME, toContentValues(noteImage), getIdWhereClause(), new String[] {noteImage.getCode()})>0;
    }


    /**
     * Returns null for a null or empty list; otherwise a list holding, in input order, the match
     * for each path that found one, so paths with no row or a stale row leave no entry and the
     * result can be shorter than the input.
     */
    public List<NoteImage> findByPathsOrUrls(List<String> paths) {
        List<NoteImage> images = null;
        if (paths != null && !paths.isEmpty()) {
            images = new ArrayList<>();
            // A writable database and a transaction are used because each lookup may delete a
            // stale row.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (String path : paths) {
                NoteImage image = findByPathOrUrlInDb(path, db);
                if (image != null) {
                    images.add(image);
                }
            }
            // Marking success before ending the transaction commits any stale-row deletions made
            // in the loop.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return images;
    }

    public NoteImage findByPathOrUrlInDb(String path, SQLiteDatabase db) {
        // The same argument is bound to both placeholders, so a row matches when either its local
        // path or its remote URL equals it.
        Cursor cursor = db.query(NoteImageTable.TABLE_NAME, null, NoteImageTable.LOCAL_PATH + " =? or " + NoteImageTable.IMG_URL + " =?", new String[] {
                path, path}, null, null, null);
        NoteImage noteImage = get(cursor, rowMapper);
        // A row keeps its cached data only while the file at its local path still has the recorded
        // time: stored 5000 with the file now reporting 6000 deletes the row by id and returns
        // null. A recorded time of 0, an empty path, or a path that is no longer a regular file
        // skips the check and returns the row as stored.
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile() && file.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                noteImage = null;
            }
        }
        return noteImage;
    }


    public NoteImage findByLocalPath(String localPath) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Same stale-file rule as findByPathOrUrlInDb, matched only on the local path column and
        // run on the helper's database.
        Cursor cursor = db.query(NoteImageTable.TABLE_NAME, null, NoteImageTable.LOCAL_PATH + " =?", new String[] {localPath}, null, null, null);
        NoteImage noteImage = get(cursor, rowMapper);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile() && file.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                noteImage = null;
            }
        }
        return noteImage;
    }

    public NoteImage findByUrl(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Matched only on the remote URL, yet a row found this way is still checked against its
        // local file when it has one.
        Cursor cursor = db.query(NoteImageTable.TABLE_NAME, null, NoteImageTable.IMG_URL + " =?", new String[] {url}, null, null, null);
        NoteImage noteImage = get(cursor, rowMapper);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile() && file.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                noteImage = null;
            }
        }
        return noteImage;
    }

    public NoteImage findById(String id) {
        // Null or empty ids return null before any query; otherwise the same stale-file deletion
        // applies.
        if(TextUtils.isEmpty(id)){
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[] {id}, null, null, null);
        NoteImage noteImage = get(cursor, rowMapper);
        if (noteImage != null && noteImage.getLocalFileTime() != 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile() && file.lastModified() != noteImage.getLocalFileTime()) {
                deleteById(noteImage.getCode());
                noteImage = null;
            }
        }
        return noteImage;
    }

    public boolean deleteAll(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row; the result is true whether or not any rows existed.
        db.delete(NoteImageTable.TABLE_NAME, null, null);
        return true;
    }

    /**
     * All inserts share one transaction: the first insert returning -1 or 0 stops the loop,
     * success is never marked, and endTransaction rolls back rows already added, so either all
     * images are stored or none. An empty list returns true; unlike insert, no local file time is
     * filled in here.
     */
    public boolean insertAll(List<NoteImage> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean isSuccessful = true;
        for (NoteImage image : list) {
            if (db.insert(NoteImageTable.TABLE_NAME, null, toContentValues(image)) <= 0) {
                isSuccessful = false;
                break;
            }
        }
        if (isSuccessful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return isSuccessful;
    }

    public boolean deleteUnidentified(NoteImage noteImage) {
        List<String> whereStatements = new ArrayList<>();
        List<String> whereValues = new ArrayList<>();
        // Only non-empty URL and path values become conditions; when both are empty the method
        // returns false without querying.
        if (!TextUtils.isEmpty(noteImage.getImgUrl())) {
            whereStatements.add(NoteImageTable.IMG_URL + "=?");
            whereValues.add(noteImage.getImgUrl());
        }
        if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
            whereStatements.add(NoteImageTable.LOCAL_PATH + "=?");
            whereValues.add(noteImage.getLocalPath());
        }
        if (whereStatements.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(NoteImageTable.ID + " is null and ");
        // The OR group gets parentheses only with two terms so the id-is-null test binds to both;
        // for URL u and path p the clause is "id is null and (img_url=? or local_path=?)" with
        // arguments u, p.
        if (whereStatements.size() > 1) {
            stringBuilder.append("(");
        }
        for (int i = 0; i < whereStatements.size(); i++) {
            String sql = whereStatements.get(i);
            if (i > 0) {
                stringBuilder.append(" or ");
            }
            stringBuilder.append(sql);
        }
        if (whereStatements.size() > 1) {
            stringBuilder.append(")");
        }
        // Values were added in the same order as their conditions, so each placeholder binds to
        // its own column's value.
        return db.delete(NoteImageTable.TABLE_NAME, stringBuilder.toString(), whereValues.toArray(new String[] {}))>0;
    }

    public boolean insert(NoteImage noteImage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same file-time capture as update, done before the values are built so the new row
        // carries it.
        if (noteImage.getLocalFileTime() == 0 && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile()) {
                noteImage.setLocalFileTime(file.lastModified());
            }
        }
        // SQLiteDatabase.insert returns the new row id or -1 on error, so false means nothing was
        // written.
        return db.insert(NoteImageTable.TABLE_NAME, null, toContentValues(noteImage))>0;
    }

    /**
     * Updates when a row with this code exists; otherwise it deletes id-less rows sharing the URL
     * or path and then inserts. The delete must come first because an image without a code is
     * itself an id-less row and would be removed by a delete run afterwards. A null or empty code
     * always takes the insert path.
     */
    public boolean save(NoteImage noteImage){
        if(exist(noteImage.getCode())){
            return update(noteImage);
        }else{
            deleteUnidentified(noteImage);
            return insert(noteImage);
        }
    }

    public boolean insertInDb(NoteImage image, SQLiteDatabase database) {
        // Works on a caller-supplied database so it can run inside the caller's transaction; a
        // null database returns false.
        if (database == null) {
            return false;
        }
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile()) {
                image.setLocalFileTime(file.lastModified());
            }
        }
        return database.insert(NoteImageTable.TABLE_NAME, null, toContentValues(image))>0;
    }

    public boolean saveInDb(NoteImage image, SQLiteDatabase database) {
        if (database == null) {
            return false;
        }
        // Concatenation turns a null code into the text "null", which is not empty, so the
        // existence query still runs and looks for that text as an id; an empty code stays empty
        // and falls through to insert.
        if(existsInDb(""+image.getCode(), database)){
            return updateInDb(image, database);
        }else{
            return insertInDb(image, database);
        }
    }

    /**
     * Same check as exist(String) but on the given database, so it sees rows written earlier in a
     * transaction the caller still has open.
     */
    public boolean existsInDb(String id, SQLiteDatabase db){
        if(TextUtils.isEmpty(id)){
            return false;
        }
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[] {id}, null, null, null);
        return exist(cursor);
    }

    /**
     * Update counterpart of insertInDb, with the same null-database check and file-time capture;
     * false when no row has the image's code.
     */
    public boolean updateInDb(NoteImage image, SQLiteDatabase database) {
        if (database == null) {
            return false;
        }
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile()) {
                image.setLocalFileTime(file.lastModified());
            }
        }
        return database.update(NoteImageTable.TABLE_NAME, toContentValues(image), getIdWhereClause(), new String[] {image.getCode()})>0;
    }

    /**
     * Id lookup on a caller-supplied database; a null database returns null, and a stale row is
     * removed through deleteById, which takes its database from the helper, not from the one
     * passed in.
     */
    public NoteImage findByIdInDb(String id, SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(NoteImageTable.TABLE_NAME, null, getIdWhereClause(), new String[] {id}, null, null, null);
        NoteImage image = get(cursor, rowMapper);
        if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File file = new File(image.getLocalPath());
            if (file.isFile() && file.lastModified() != image.getLocalFileTime()) {
                deleteById(image.getCode());
                image = null;
            }
        }
        return image;
    }

}
