package app.dao;

import android.content.Context;

import com.elnoren.dao.SqliteShelfDao;

/** The bookshelf store made from a context (no injection): SqliteShelfDao over ShelfProvider. */
public class ShelfDaoImpl extends SqliteShelfDao {
    public ShelfDaoImpl(Context context) {
        super(context);
    }
}
