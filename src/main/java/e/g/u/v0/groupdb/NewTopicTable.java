/*
 * Describes the newTopic table to BaseTable by its name, parallel arrays of column names and SQL
 * types, and no indexes. onUpgrade uses DbUtils to drop and rebuild the table from this same
 * description when the target version is 40 or below.
 */
package e.g.u.v0.groupdb;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

public class NewTopicTable extends BaseTable {
    public static final String TABLE_NAME = "newTopic";
    public static final String FOLDER_UUID = "folder_uuid";
    // 字段

    /**
     * 用户id
     */
    public static final String UID = "uid";
    /**
     * 群id
     */
    public static final String GROUP_ID = "groupId";
    /**
     * 标题
     */
    public static final String TOPIC_TITLE = "topicTitle";
    /**
     * 内容
     */
    public static final String TOPIC_CONTENT = "topicContent";
    /**
     * 选择的图片
     */
    public static final String SELECT_IMG = "selectImg";
    /**
     * 群讨论区id
     */
    public static final String GROUP_BBS_ID = "groupBBSId";
    /**
     * 添加的附件
     */
    public static final String ATTACHMENTS = "attachments";
    /**
     * 添加的临时附件
     */
    public static final String TEMP_ATTACHMENT = "temp_attachment";

    public static final String UUID = "uuid";

    /**
     * 是否是普通保存
     */
    public static final String IS_NORMAL_SAVE = "is_normal_save";

    /**
     * 图文内容
     */
    public static final String RTF_CONTENT = "rtf_content";

    public static final String IS_RTF = "isrtf";

    public static final String FORWARD_ID = "fordid";

    public static final String TAGS = "tags";

    public static final String CHAPTER_ID = "chapterId";

    public static final String DESCRIBES = "describes";

    public static final String CREATE_TIME = "createtime";

    public static final String UPDATE_TIME = "updatetime";

    public static final String NOTE_CONTENT = "noteContent";
    public static final String IS_EDIT = "isEdit";

    /**
     * Pairs position by position with COLUMN_TYPES, and both arrays hold 21 entries. A new column
     * must be added at the same index in both arrays.
     */
    public static final String[] COLUMNS = new String[]{
            UID, GROUP_ID, TOPIC_TITLE, TOPIC_CONTENT, SELECT_IMG,
            GROUP_BBS_ID, ATTACHMENTS, TEMP_ATTACHMENT, UUID, IS_NORMAL_SAVE,
            RTF_CONTENT, IS_RTF,FORWARD_ID,TAGS,CHAPTER_ID,DESCRIBES,CREATE_TIME,
            UPDATE_TIME,NOTE_CONTENT,IS_EDIT,FOLDER_UUID
    };

    /**
     * Each type starts with a space so it can follow the column name directly. The integer columns
     * are is_normal_save, isrtf, createtime, updatetime and isEdit.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " text", " text", " text",
            " text", " text", " text", " text", " integer",
            " text", " integer", " text"," text"," text"," text"," integer",
            " integer"," text"," integer"," text"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexes() {
        // Returns null rather than an empty array to mean that no index is defined.
        return null;
    }


    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading to version 40 or lower drops and recreates the table, which erases its rows,
        // and returns true. Upgrading to 41 or higher leaves the table untouched and returns
        // false.
        if (newVersion <= 40) {
            DbUtils.dropTable(db, TABLE_NAME);
            DbUtils.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }

}
