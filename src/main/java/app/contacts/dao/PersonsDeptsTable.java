/*
 * Declares the five columns of the user-to-department table: uid and ppath as text, the three ids
 * as integer. PersonsDeptsDao creates it as TABLE_NAME plus an underscore and a tag, not under
 * TABLE_NAME alone.
 */
package app.contacts.dao;

import app.base.db.BaseTable;

public class PersonsDeptsTable extends BaseTable {

    public static final String TABLE_NAME = "persons_depts";
    public static final String UID = "uid";
    public static final String DEPT_ID = "deptid";
    public static final String FID = "fid";
    public static final String ROOT_DEPT_ID = "rootDeptid";
    public static final String PPATH = "ppath";

    public static final String[] COLUMNS = new String[] {UID, DEPT_ID, FID, ROOT_DEPT_ID, PPATH};
    public static final String[] COLUMN_TYPES = new String[] {" text"
                        , " integer"
                        , " integer"
                        , " integer"
                        , " text"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getPrimaryKeys() {
        // Returns an empty array, where the other table classes here return null.
        return new String[0];
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
