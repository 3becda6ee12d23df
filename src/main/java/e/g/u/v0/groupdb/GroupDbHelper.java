/*
 * Opens db_group at version 1 and creates the topic reply order table from TopicReplyOrderTable's
 * SQL. Any version change drops that table by name and rebuilds it through onCreate, so every
 * stored row is lost.
 */
package e.g.u.v0.groupdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupDbHelper extends SQLiteOpenHelper {

    public static final String TAG = GroupDbHelper.class.getSimpleName();

    public static final String DB_NAME = "db_group";
    public static final int DB_VERSION = 1;

    public Context context;


    public GroupDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        // 创建回复排序表
        db.execSQL(TopicReplyOrderTable.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The name here must match the table that TopicReplyOrderTable creates and
        // TopicReplyOrderDao queries, or the old table survives and onCreate fails on it.
        db.execSQL("DROP TABLE IF EXISTS tb_topic_reply_order");
        //删除存在的数据表  
        //重新创建数据表  
        onCreate(db);
    }
}
