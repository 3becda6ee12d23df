/*
 * Data access for downloaded chapter rows. The single instance registers the chapter table on the
 * writable database when it is built. query runs a where clause supplied by the caller and turns
 * each row into an RkChapterEntity through ROW_MAPPER and the inherited query(Cursor, RowMapper).
 */
package app.valsazo.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.valsazo.RkChapterEntity;

import app.base.AbstractRowMapper;
import app.base.RowMapper;
import app.base.db.DbUtils;
import app.cache2.BaseDao;

import java.util.List;

/** The downloaded chapters of the offline classroom lives (table tb_cc_chapter), read with a where clause. */
public class ChapterDao extends BaseDao {

    /**
     * getInstance builds it once from the application context, so the singleton does not hold on
     * to the Context the caller passed.
     */
    private static ChapterDao instance;

    public static synchronized ChapterDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each setter is filled from the ChapterTable column of the same meaning through the
     * AbstractRowMapper getters. The start-download flag is read as an int.
     */
    public static final RowMapper<RkChapterEntity> ROW_MAPPER = new AbstractRowMapper<RkChapterEntity>() {
        @Override
        public RkChapterEntity mapRow(Cursor cursor) throws SQLiteException {
            RkChapterEntity chapter = new RkChapterEntity();
            chapter.setCourseId(getString(cursor, ChapterTable.COLUMN_COURSE_ID));
            chapter.setChapterName(getString(cursor, ChapterTable.COLUMN_CHAPTER_NAME));
            chapter.setChapterIndex(getInt(cursor, ChapterTable.COLUMN_CHAPTER_INDEX));
            chapter.setTeacher(getString(cursor, ChapterTable.COLUMN_TEACHER));
            chapter.setClassify(getString(cursor, ChapterTable.COLUMN_CLASSIFY));
            chapter.setTimeStamp(getLong(cursor, ChapterTable.COLUMN_TIME_STAMP));
            chapter.setCurrentSize(getLong(cursor, ChapterTable.COLUMN_CURRENT_SIZE));
            chapter.setTotalSize(getLong(cursor, ChapterTable.COLUMN_TOTAL_SIZE));
            chapter.setFilePath(getString(cursor, ChapterTable.COLUMN_FILE_PATH));
            chapter.setCourseName(getString(cursor, ChapterTable.COLUMN_COURSE_NAME));
            chapter.setShare(getString(cursor, ChapterTable.COLUMN_SHARE));
            chapter.setStartDownload(getInt(cursor, ChapterTable.COLUMN_IS_START_DOWNLOAD));
            chapter.setDownloadUrl(getString(cursor, ChapterTable.COLUMN_DOWNLOAD_URL));
            chapter.setSubRoomId(getString(cursor, ChapterTable.COLUMN_SUB_ROOM_ID));
            return chapter;
        }
    };

    public ChapterDao(Context context) {
        super(context);
        // Registration runs on every construction, before any query on this DAO can run.
        DbUtils.registerTable(dbHelper.getWritableDatabase(), new ChapterTable(), ChapterTable.TABLE_NAME);
    }

    /** Chapters matching the where clause (e.g. "puid=1 and course_id=2 and download_status=2"). */
    public List<RkChapterEntity> query(String where) {
        // where goes into the SQL with no bind arguments, so any literal values must already be
        // quoted inside the string; a null where selects every row. Ordering by the chapter index
        // column returns chapters in index order.
        Cursor cursor = dbHelper.getReadableDatabase().query(ChapterTable.TABLE_NAME, null, where, null, null, null,
                ChapterTable.COLUMN_CHAPTER_INDEX);
        return query(cursor, ROW_MAPPER);
    }
}
