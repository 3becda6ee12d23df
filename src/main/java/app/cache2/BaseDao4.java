package app.cache2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;
import app.note.store.DynamicCacheTable;
import app.note.store.EditRecordTable;
import app.note.store.Note2Table;
import app.note.store.NoteBook2Table;
import app.note.store.NoteDraftTable;
import app.note.store.NoteGroupTable;
import app.note.store.NoteHistoryTable;
import app.note.store.ThreadLogTable;
import editor.cache.EditorDataDraftSchema;
import editor.cache.EditorDataSchema;

/**
 * The DAO base of the note stores (notes, drafts, notebooks, groups, edit records, feed cache,
 * editor data, note images); see {@link BaseDao}. The first store made creates the note tables
 * that are missing in the shared database.
 */
public class BaseDao4 extends BaseDao {

    public BaseDao4(Context context) {
        super(context);
        createNoteTables(getWritableDatabase());
    }

    private static void createNoteTables(SQLiteDatabase db) {
        BaseTable[] tables = {new Note2Table(), new NoteDraftTable(), new NoteBook2Table(), new NoteGroupTable(),
                new EditRecordTable(), new DynamicCacheTable(), new ThreadLogTable(), new EditorDataSchema(),
                new EditorDataDraftSchema(), new NoteImageTable(), new NoteHistoryTable()};
        for (BaseTable table : tables) {
            DbUtils.createTable(db, table, table.getTableName());
        }
    }
}
