/*
 * Base for table descriptors whose subclasses supply a table name, column names, column types and
 * index columns. The type constants start with a space so they can follow a column name, and
 * onUpgrade returns false unless overridden.
 */
package app.book.store;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class BookColumns implements BaseColumns {
	public static final String INTEGER_TYPE = " integer";
	public static final String TEXT_TYPE = " text";
	public static final String BLOB_TYPE = " blob";

	public abstract String getTableName();

	public abstract String[] getColumnNames();

	public abstract String[] getColumnTypes();

	public abstract String[] getIndexColumns();

	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return false;
	}
}
