package app.cache2;

import android.content.Context;

/**
 * The DAO base under the name that some stores use; see {@link BaseDao}.
 */
public class BaseDao3 extends BaseDao {

    public BaseDao3(Context context) {
        super(context);
    }
}
