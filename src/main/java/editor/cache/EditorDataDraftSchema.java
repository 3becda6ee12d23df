/*
 * Reuses every column of the editor data table under a separate draft table name, and returns
 * false from every upgrade call.
 */
package editor.cache;

import android.database.sqlite.SQLiteDatabase;

public class EditorDataDraftSchema extends EditorDataSchema {
    public static final String DRAFT_TABLE_NAME = "EditorDataDraft";

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    @Override
    public String getTableName() {
        return DRAFT_TABLE_NAME;
    }
}
