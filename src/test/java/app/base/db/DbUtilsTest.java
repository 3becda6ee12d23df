/*
 * Tests the DbUtils schema helpers on an in-memory SQLite database made fresh for each test and
 * closed after it. PersonTable describes the same person table in two versions, the later one with
 * an age column that defaults to 7. updateTable is seen first creating the table, then adding the
 * missing column without losing the inserted row. copyTableData is checked moving a row from a
 * wider table into a narrower one, and dropTable with tableExists closes the round.
 */
package app.base.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Per-account tables are made from a BaseTable and kept up to date without losing rows. */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {
    private SQLiteDatabase db;

    /** A schema whose later version has one column more, with a default. */
    static class PersonTable extends BaseTable {
        /**
         * Picks the schema version: false gives the two-column table, true the one with age.
         */
        final boolean withAge;

        PersonTable(boolean withAge) {
            this.withAge = withAge;
        }

        @Override
        public String getTableName() {
            return "person";
        }

        @Override
        public String[] getColumns() {
            return withAge ? new String[]{"uid", "name", "age"} : new String[]{"uid", "name"};
        }

        @Override
        public String[] getColumnTypes() {
            // Types and defaults always list three entries, each with its own leading space, so
            // the two-column version carries one spare entry for age.
            return new String[]{" text", " text", " integer"};
        }

        @Override
        public String[] getColumnDefaults() {
            return new String[]{" ", " ", " DEFAULT 7"};
        }
    }

    @Before
    public void setUp() {
        // create(null) opens a database in memory only, so nothing survives from one test to the
        // next.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void updateTableCreatesThenAddsMissingColumnsKeepingRows() {
        assertFalse(DbUtils.tableExists(db, "person_1"));
        DbUtils.updateTable(db, new PersonTable(false), "person_1");
        assertTrue(DbUtils.tableExists(db, "person_1"));
        ContentValues row = new ContentValues();
        row.put("uid", "u1");
        row.put("name", "Ann");
        db.insert("person_1", null, row);

        // Running updateTable again with the wider schema must add age rather than rebuild the
        // table: the earlier row stays, and its age reads as the default 7.
        DbUtils.updateTable(db, new PersonTable(true), "person_1");

        assertArrayEquals(new String[]{"uid", "name", "age"}, DbUtils.queryColumnNames(db, "person_1"));
        Cursor cursor = db.rawQuery("SELECT name, age FROM person_1", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Ann", cursor.getString(0));
        assertEquals(7, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void copyTableDataCopiesOnlySharedColumns() {
        DbUtils.createTable(db, new PersonTable(true), "old");
        DbUtils.createTable(db, new PersonTable(false), "new");
        db.execSQL("INSERT INTO old (uid, name, age) VALUES ('u2', 'Bo', 30)");

        // The source has uid, name and age, and the target only uid and name. Both column lists
        // are passed, and the copy takes just the shared two, so the single row arrives without
        // its age.
        DbUtils.copyTableData(db, "new", "old", DbUtils.queryColumnNames(db, "old"), new PersonTable(false).getColumns());

        Cursor cursor = db.rawQuery("SELECT uid, name FROM new", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("u2", cursor.getString(0));
        assertEquals("Bo", cursor.getString(1));
        cursor.close();
        DbUtils.dropTable(db, "new");
        assertFalse(DbUtils.tableExists(db, "new"));
    }
}
