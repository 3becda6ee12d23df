/*
 * Defines the schema of a table of people placed in custom groups, with twenty-six column names
 * matched by index to twenty-six types. It repeats most ContactPersonInfoTable columns but leaves
 * out dept_id, unitFid and ppath, and adds gid and eachother. It overrides no upgrade step.
 */
package app.contacts.dao;

import app.base.db.BaseTable;

/**
 * 自定义分组用户表
 */
public class PersonInGroupTable extends BaseTable {
  public static final String TABLE_NAME = "PersonInGroup";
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
  public static final String GID = "gid";
  /**
   * 是否双向通讯录
   */
  public static final String EACHOTHER = "eachother";

  /**
   * Position i here pairs with position i of COLUMN_TYPES. After DEPT the order differs from
   * ContactPersonInfoTable, so arrays from the two classes cannot be swapped.
   */
  public static final String[] COLUMNS =
      new String[]{ID, UID, PUID, FID, DXFID, PPFID, NAME, NICK, CATA, PHONE, EMAIL,
          FULL_PINYIN, SIMPLE_PINYIN, DEPT, RIGHTS, PIC, TYPE, SEX, STATUS, SCHOOL_NAME, TOP_SIGN,
          INSERT_TIME, ATTENTION_TIME, ALIAS, GID, EACHOTHER};
  /**
   * Notable pairs: index 8 CATA is integer, index 16 TYPE is integer, index 24 GID is text and
   * index 25 EACHOTHER is integer.
   */
  public static final String[] COLUMN_TYPES =
      new String[]{" integer", " text", " text", " text", " text", " text", " text", " text",
          " integer", " text", " text", " text", " text", " text", " text", " text", " integer",
          " integer", " integer", " text", " integer", " integer", " integer", " text", " text",
          " integer"};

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
