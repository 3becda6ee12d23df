/*
 * Declares the schema of a contact group table: id, name, member count, an order value, and insert
 * and update times. These are six names paired by index with six types, and only name is text.
 */
package app.contacts.dao;

import app.base.db.BaseTable;

public class PersonGroupTable extends BaseTable {
  public static final String TABLE_NAME = "PersonGroup";
  public static final String ID = "id";
  public static final String NAME = "name";
  /**
   * 联系人数量
   */
  public static final String CNT = "cnt";
  public static final String NORDER = "norder";
  public static final String INSERT_TIME = "insert_time";
  public static final String UPDATE_TIME = "update_time";

  public static final String[] COLUMNS =
      new String[]{ID, NAME, CNT, NORDER, INSERT_TIME, UPDATE_TIME};

  /**
   * This array is index-aligned with COLUMNS, so a new column needs an entry at the same position
   * in both arrays.
   */
  public static final String[] COLUMN_TYPES =
      new String[]{" integer", " text", " integer", " integer", " integer", " integer"};

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public String[] getColumns() {
    return COLUMNS;
  }

  @Override
  public String[] getPrimaryKeys() {
    return null;
  }

  @Override
  public String[] getColumnTypes() {
    return COLUMN_TYPES;
  }

}
