/*
 * Defines the schema of a contact detail table: a fixed name and twenty-seven column names paired
 * by index with twenty-seven types. The getters expose these arrays, and onUpgrade rebuilds the
 * table for databases older than version 30.
 */
package app.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import app.base.db.BaseTable;
import app.base.db.DbUtils;

/**
 * 通讯录详情表
 */
public class ContactPersonInfoTable extends BaseTable {

  public static final String TABLE_NAME = "ContactPersonInfo";
  public static final String ID = "id";
  public static final String UID = "uid";
  public static final String PUID = "puid";
  public static final String FID = "fid";
  public static final String DXFID = "dxfid";
  public static final String PPFID = "ppfid";
  public static final String NAME = "name";
  public static final String NICK = "nick";
  public static final String CATA = "cata";
  public static final String PHONE = "phone";
  public static final String EMAIL = "email";
  public static final String FULL_PINYIN = "fullpinyin";
  public static final String SIMPLE_PINYIN = "simplepinyin";
  public static final String DEPT = "dept";
  public static final String DEPT_ID = "dept_id";
  public static final String RIGHTS = "rights";
  public static final String PIC = "pic";
  public static final String TYPE = "type";
  public static final String SEX = "sex";
  public static final String STATUS = "status";
  public static final String SCHOOL_NAME = "schoolname";
  public static final String TOP_SIGN = "topsign";
  public static final String INSERT_TIME = "insertTime";
  public static final String ATTENTION_TIME = "attentionTime";
  public static final String ALIAS = "alias";
  public static final String UNIT_FID = "unitFid";
  public static final String PPATH = "ppath";

  /**
   * This array is index-aligned with COLUMN_TYPES, so inserting a column in the middle shifts
   * every type after it; both arrays must change at the same position.
   */
  public static final String[] COLUMNS =
      new String[]{ID, UID, PUID, FID, DXFID, PPFID, NAME, NICK, CATA, PHONE, EMAIL,
          FULL_PINYIN, SIMPLE_PINYIN, DEPT, DEPT_ID, RIGHTS, PIC, TYPE, SEX, STATUS, SCHOOL_NAME,
          TOP_SIGN, INSERT_TIME, ATTENTION_TIME, ALIAS, UNIT_FID, PPATH};

  /**
   * Sample pairs: index 8 CATA is integer, index 14 DEPT_ID is text, indexes 17 to 19 (TYPE, SEX,
   * STATUS) are integer, and indexes 21 to 23 (TOP_SIGN and the two time columns) are integer.
   */
  public static final String[] COLUMN_TYPES =
      new String[]{" integer", " text", " text", " text", " text", " text", " text", " text",
          " integer", " text", " text", " text", " text", " text", " text", " text", " text",
          " integer", " integer", " integer", " text", " integer", " integer", " integer", " text",
          " text", " text"};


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

  @Override
  public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Versions below 30 are rebuilt rather than migrated, so contact detail rows from them are
    // dropped. For example, oldVersion 29 rebuilds and returns true, while 30 returns false and
    // keeps the rows.
    if (oldVersion < 30) {
      DbUtils.dropTable(db, getTableName());
      DbUtils.createTable(db, this, getTableName());
      return true;
    }
    return false;
  }
}
