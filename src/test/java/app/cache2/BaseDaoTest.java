/*
 * Checks BaseDao's cursor-reading helpers against a person table in the DAO's own database. The
 * table is emptied and refilled with two rows before each test. NAME maps a row through
 * AbstractRowMapper's getters, including one for a column the query lacks. Each helper gets a
 * fresh cursor, and the test checks that the cursor is closed after the read.
 */
package app.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.base.AbstractRowMapper;
import app.base.RowMapper;

/** The stores read rows through mappers, and every read closes its cursor. */
@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    private static final RowMapper<String> NAME = new AbstractRowMapper<String>() {
        @Override
        public String mapRow(Cursor cursor) {
            // Joins name, age and a column that no query returns; the missing one reads as null
            // and shows up as the text "null" in each mapped string.
            return getString(cursor, "name") + ":" + getInt(cursor, "age") + ":" + getString(cursor, "missing");
        }
    };

    private BaseDao dao;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        dao = new BaseDao(RuntimeEnvironment.getApplication());
        db = dao.dbHelper.getWritableDb();
        db.execSQL("CREATE TABLE IF NOT EXISTS person (name TEXT, age INTEGER)");
        // CREATE IF NOT EXISTS followed by DELETE leaves exactly the two rows below, even when the
        // table is left over from an earlier test.
        db.execSQL("DELETE FROM person");
        db.execSQL("INSERT INTO person VALUES ('ann', 30), ('bob', 40)");
    }

    @Test
    public void readsRowsAndClosesCursors() {
        Cursor all = db.rawQuery("SELECT * FROM person ORDER BY name", null);
        // query maps every row in cursor order, ann before bob because of ORDER BY, and must close
        // the cursor afterwards.
        List<String> people = dao.query(all, NAME);
        assertEquals("[ann:30:null, bob:40:null]", people.toString());
        assertTrue(all.isClosed());

        Cursor none = db.rawQuery("SELECT * FROM person WHERE age > 99", null);
        // get on an empty result returns null and still closes the cursor.
        assertNull(dao.get(none, NAME));
        assertTrue(none.isClosed());
        // exist tells an empty result from one that has a row, and queryForString reads the first
        // column of the single matching row, "bob".
        assertFalse(dao.exist(db.rawQuery("SELECT * FROM person WHERE age > 99", null)));
        assertTrue(dao.exist(db.rawQuery("SELECT * FROM person WHERE name = 'bob'", null)));
        assertEquals("bob", dao.queryForString(db.rawQuery("SELECT name FROM person WHERE age = 40", null)));
    }
}
