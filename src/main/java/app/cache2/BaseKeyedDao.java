package app.cache2;

import android.content.Context;

/**
 * The DAO base under the name that some stores use; see {@link BaseDao}.
 */
public class BaseKeyedDao extends BaseDao {

    public BaseKeyedDao(Context context) {
        super(context);
    }
}
