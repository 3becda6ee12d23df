/*
 * Names the message-center SQLite database and its version, plus three tables for categories,
 * message profiles and message bodies. For each table it gives the column names and a PROJECTION
 * array. MessageDao builds its ContentValues keys, where clauses and cursor reads from these
 * constants, so renaming a value changes which column the SQL addresses.
 */
package message.store;

import android.provider.BaseColumns;

public class MessageContract {

	public static final int DB_VERSION = 2;
	
	public static final String DB_NAME = "db_message_center";
	
	public static final String CATEGORY_TABLE = "tb_message_category";
	
	public static final String PROFILE_TABLE = "tb_message_profile";
	
	public static final String BODY_TABLE = "tb_message_body";
	
	/**
	 * Implements BaseColumns for the _id row key, which PROJECTION lists first. The separate id
	 * column, together with unit_id, is what MessageDao matches categories on.
	 */
	public static final class CategoryColumns implements BaseColumns{
		
		public static final String TABLE = CATEGORY_TABLE;
		
		public static final String ID_COLUMN = "id";
		
		public static final String NAME_COLUMN = "name";
		
		public static final String NEED_LOGIN_COLUMN = "need_login";
		
		public static final String UNIT_ID_COLUMN = "unit_id";
		
		/**
		 * Cursor.getColumnIndex returns -1 for a column missing from the projection, so every
		 * column MessageDao reads back must appear in this array.
		 */
		public static final String[] PROJECTION = new String[]{"_id",ID_COLUMN, NAME_COLUMN, NEED_LOGIN_COLUMN, UNIT_ID_COLUMN};
	}
	
	public static final class ProfileColumns implements BaseColumns{
		
		public static final String TABLE = PROFILE_TABLE;
		
		public static final String ID_COLUMN = "id";
		
		public static final String UID_COLUMN = "uid";
		
		public static final String CATA_ID_COLUMN = "cata_id";
		
		public static final String TYPE_ID_COLUMN = "type_id";
		
		public static final String TYPE_NAME_COLUMN = "type_name";
		
		public static final String TITLE_COLUMN = "title";
		
		public static final String SENDER_COLUMN = "sender";
		
		public static final String SENDER_NAME_COLUMN = "sender_name";
		
		public static final String SEND_TIME_COLUMN = "send_time";
		
		public static final String END_TIME_COLUMN = "end_time";
		
		public static final String UPDATE_TIME_COLUMN = "update_time";
		
		public static final String DESCRIPTION_COLUMN = "description";
		
		public static final String BODY_COLUMN = "body";
		
		public static final String LOGO_IMG_COLUMN = "logo_img";
		
		public static final String INVALID_COLUMN = "invalid";
		
		public static final String UNREAD_COLUMN = "unread";
		
		/**
		 * Lists all sixteen profile columns plus _id, so queryProfile and listProfiles can read
		 * every field back by name.
		 */
		public static final String[] PROJECTION = new String[]{"_id", ID_COLUMN, UID_COLUMN, CATA_ID_COLUMN, TYPE_ID_COLUMN, TYPE_NAME_COLUMN,
												TITLE_COLUMN, SENDER_COLUMN, SENDER_NAME_COLUMN, SEND_TIME_COLUMN, END_TIME_COLUMN, 
												UPDATE_TIME_COLUMN, DESCRIPTION_COLUMN, BODY_COLUMN, LOGO_IMG_COLUMN, INVALID_COLUMN, UNREAD_COLUMN};
	}
	
	/**
	 * Rows are looked up by msg_id and deleted by cate_id. This table's body column is separate
	 * from the profile table's body column of the same name.
	 */
	public static final class MessageBodyColumns implements BaseColumns{
		
		public static final String TABLE = BODY_TABLE;
		
		public static final String CATE_ID_COLUMN = "cate_id";
		
		public static final String MSG_ID_COLUMN = "msg_id";
		
		public static final String TYPE_ID_COLUMN = "type_id";
		
		public static final String BODY_COLUMN = "body";
		
		public static final String[] PROJECTION = new String[]{"_id", CATE_ID_COLUMN, MSG_ID_COLUMN, TYPE_ID_COLUMN, BODY_COLUMN};
	}
}
