package app.cache2;

import android.content.Context;

/**
 * The DAO base under the name that some stores use; see {@link BaseDao}.
 */
public class BaseCacheDao extends BaseDao {

    public BaseCacheDao(Context context) {
        super(context);
    }
}
