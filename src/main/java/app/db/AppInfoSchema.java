/*
 * Describes the app table for BaseTable: its base name, the column names and, in a parallel array,
 * each column's SQL type. AppInfoDao passes an instance to DbUtils when creating each suffixed
 * table and uses these column constants in its queries, content values and row mapping, so
 * renaming a constant renames the stored column and every lookup that uses it.
 */
package app.db;

import app.base.db.BaseTable;

public class AppInfoSchema extends BaseTable {
    public static final String TABLE_NAME = "app";
    public static final String COLUMN_AID = "aId";//字符串
    public static final String COLUMN_APP_ID = "appId";//字符串
    public static final String COLUMN_APP_NAME = "appName";//字符串
    public static final String COLUMN_CATA_ID = "cataId";//字符串
    public static final String COLUMN_OWNER = "owner";//字符串
    public static final String COLUMN_UNIT_ID = "unitId";//字符串
    public static final String COLUMN_SITE_ORDER = "siteOrder";//int
    public static final String COLUMN_APP_URL = "appUrl";//字符串
    public static final String COLUMN_AVAILABLE = "available";//int
    public static final String COLUMN_RESOURCE_TYPE = "resourceType";//int
    public static final String COLUMN_DESCRIPTION = "description";//字符串
    public static final String COLUMN_FOCUS = "focus";//int
    public static final String COLUMN_LOGIN_ID = "loginId";//int
    public static final String COLUMN_LOGO_URL = "logoUrl";//字符串
    public static final String COLUMN_LOGIN_URL = "loginUrl";//字符串
    public static final String COLUMN_NEED_LOGIN = "needLogin";//int
    public static final String COLUMN_PROPERTIES = "properties";//字符串
    public static final String COLUMN_USER_CLIENT_TOOL = "userClientTool";//int
    public static final String COLUMN_OTHER_CONFIG = "otherConfig";
    /**
     * Written as 1 on every insert and update, and read back as added only when it equals 1.
     */
    public static final String COLUMN_ADD_STATE = "addState";//int 是否添加

    /**
     * Holds System.currentTimeMillis() from the last write, stored as an integer column.
     */
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_JSON_STR = "jsonStr";

    /**
     * Holds 22 names that pair by index with COLUMN_TYPES, so adding, removing or reordering a
     * column must be done in both arrays.
     */
    public static String[] COLUMNS = {
            COLUMN_AID,
            COLUMN_APP_ID,
            COLUMN_APP_NAME,
            COLUMN_CATA_ID,
            COLUMN_OWNER,
            COLUMN_UNIT_ID,
            COLUMN_SITE_ORDER,
            COLUMN_APP_URL,
            COLUMN_AVAILABLE,
            COLUMN_RESOURCE_TYPE,
            COLUMN_DESCRIPTION,
            COLUMN_FOCUS,
            COLUMN_LOGIN_ID,
            COLUMN_LOGO_URL,
            COLUMN_LOGIN_URL,
            COLUMN_NEED_LOGIN,
            COLUMN_PROPERTIES,
            COLUMN_USER_CLIENT_TOOL,
            COLUMN_OTHER_CONFIG,
            COLUMN_ADD_STATE ,
            COLUMN_UPDATE_TIME,
            COLUMN_JSON_STR
    };

    // SQL type of each column in COLUMNS, same order
    public static String[] COLUMN_TYPES = {
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
            " text",
            " integer",
            " text",
            " integer",
            " text",
            " integer",
            " integer",
            " text"
    };
    /**
     * Returns only the base name "app"; AppInfoDao appends its own suffix when it names the table.
     */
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

    /**
     * Returns null rather than an array, declaring no indexes for this table.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
