/*
 * Holds one process-wide BoundedCache of user flower records keyed by FlowerQuery. It is created
 * eagerly and filled by FlowerManager after successful fetches.
 */
package app.flower.petal;

import com.elnoren.mobile.resource.flower.UserFlower;

import app.contacts.FlowerQuery;
import app.search.ui.BoundedCache;

/**
 * 用户小花和同道信息缓存
 */
public class UserFlowerCache extends BoundedCache<FlowerQuery, UserFlower> {
    public static UserFlowerCache instance = new UserFlowerCache(1000, 800);

    public UserFlowerCache(int size, int count) {
        super(size, count);
    }

    public static UserFlowerCache getInstance() {
        return instance;
    }
}
