package app.cache2;

import android.content.Context;

/**
 * The DAO base under the name that some stores use; see {@link BaseDao}.
 */
public class BaseDao4 extends BaseDao {

    public BaseDao4(Context context) {
        super(context);
    }
}
