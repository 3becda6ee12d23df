package app.cache2;

import android.content.Context;

/**
 * The DAO base under the name that some stores use; see {@link BaseDao}.
 */
public class BaseDao2 extends BaseDao {

    public BaseDao2(Context context) {
        super(context);
    }
}
