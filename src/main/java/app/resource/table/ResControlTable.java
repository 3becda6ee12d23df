/*
 * Schema for the table of per-catalog control parameters for resource items, such as availability,
 * whether login is needed, login and usable URLs, and an account key. It is stored as parallel
 * name and type arrays for BaseTable.
 */
package app.resource.table;

import app.base.db.BaseTable;

/**
 * 资源广场项目对应控制参数表
 */
public class ResControlTable extends BaseTable {

    public static final String TABLE_NAME = "resControl";

    public static final String COLUMN_CATA_ID = "cataId";
    public static final String COLUMN_CATA_NAME = "cataName";
    public static final String COLUMN_AVAILABLE = "available";
    public static final String COLUMN_NEED_LOGIN = "needLogin";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_LOGIN_URL = "loginUrl";
    public static final String COLUMN_USABLE_URL = "usableUrl";
    public static final String COLUMN_ACCOUNT_KEY = "accountKey";
    public static final String COLUMN_OTHER_CONFIG = "otherConfig";

    /**
     * Index-aligned with COLUMN_TYPES: available, needLogin and loginId are integers and the rest
     * are text. Inserting a column means adding it to both arrays at the same position.
     */
    public static String[] COLUMNS = new String[]{COLUMN_CATA_ID, COLUMN_CATA_NAME, COLUMN_AVAILABLE, COLUMN_NEED_LOGIN, COLUMN_LOGIN_ID
            ,COLUMN_LOGIN_URL, COLUMN_USABLE_URL, COLUMN_ACCOUNT_KEY, COLUMN_OTHER_CONFIG};

    public static final String[] COLUMN_TYPES = {
            " text",        // COLUMN_CATA_ID
            " text",        // COLUMN_CATA_NAME
            " integer",     // COLUMN_AVAILABLE
            " integer",     // COLUMN_NEED_LOGIN
            " integer",     // COLUMN_LOGIN_ID
            " text",        // COLUMN_LOGIN_URL
            " text",        // COLUMN_USABLE_URL
            " text",        // COLUMN_ACCOUNT_KEY
            " text"         // COLUMN_OTHER_CONFIG
    };

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    /**
     * There are no explicit defaults and no onUpgrade override, so schema changes here get no
     * table rebuild from this class.
     */
    @Override
    public String[] getColumnDefaults() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
