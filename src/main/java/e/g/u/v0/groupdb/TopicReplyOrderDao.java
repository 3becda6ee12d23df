/*
 * Stores an orders value for each (id, type) pair in tb_topic_reply_order, using its own
 * GroupDbHelper for db_group. insert and update return SQLite's result, or -1 when an exception is
 * caught. find returns the first row matching both keys, or null.
 */
package e.g.u.v0.groupdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.group.TopicReplyOrder;

/**
 * 回复评论的顺逆序
 */
public class TopicReplyOrderDao {

    public GroupDbHelper dbHelper;

    public TopicReplyOrderDao(Context ctx) {
        dbHelper = new GroupDbHelper(ctx);
    }

    /**
     * Omits _id and returns the new row id. The id column is the nullColumnHack.
     */
    public long insert(TopicReplyOrder order) {
        ContentValues cv = new ContentValues();
        cv.put("id", order.getId());
        cv.put("type", order.getType());
        cv.put("orders", order.getOrders());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return db.insert("tb_topic_reply_order", "id", cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long update(TopicReplyOrder order) {
        ContentValues cv = new ContentValues();
        // Also writes the object's _id, so every row matched by id and type takes that _id value.
        // Returns the count of changed rows.
        cv.put("_id", order.get_id());
        cv.put("id", order.getId());
        cv.put("type", order.getType());
        cv.put("orders", order.getOrders());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return db.update("tb_topic_reply_order", cv, "id = ? AND type = ? ", new String[] {order.getId() + "", order.getType() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public TopicReplyOrder find(int id, int type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The projection from TopicReplyOrderColumns must include _id, id, type and orders,
        // because each is read by name below.
        Cursor cursor = db.query("tb_topic_reply_order", TopicReplyOrderTable.TopicReplyOrderColumns.columns, "id = ? AND type = ? ", new String[]{id + "", type + ""}, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                TopicReplyOrder order = new TopicReplyOrder();
                order.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                order.setId(cursor.getInt(cursor.getColumnIndex("id")));
                order.setType(cursor.getInt(cursor.getColumnIndex("type")));
                order.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
                return order;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including the early return.
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }
}
