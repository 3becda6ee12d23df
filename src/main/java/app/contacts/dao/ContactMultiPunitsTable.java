/*
 * Declares a two-column table of name and fid, both text, through the BaseTable getters; it
 * overrides no upgrade step.
 */
package app.contacts.dao;

import app.base.db.BaseTable;

/**
 * 二级单位表
 */
public class ContactMultiPunitsTable extends BaseTable {
  public static final String TABLE_NAME = "contact_multipunits";
  public static final String NAME = "name";
  public static final String FID = "fid";

  public static final String[] COLUMNS = new String[]{NAME, FID};

  public static final String[] COLUMN_TYPES = new String[]{" text", " text"};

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
