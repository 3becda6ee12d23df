/*
 * Builds a TopicApi getCircleInfo request from the current account's puid plus key, pageSize and
 * an extra params map, and returns the TData LiveData as is. One instance is created lazily.
 */
package group.api.repo;

import android.arch.lifecycle.LiveData;

import app.network.ApiClients;
import app.network.Resource2;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import group.api.TopicApi;

import java.util.Map;

public class GroupSearchRepository {
    public static GroupSearchRepository instance;

    /**
     * The second check inside the class lock keeps concurrent first callers from building two
     * instances.
     */
    public static GroupSearchRepository getInstance() {
        if (instance == null) {
            synchronized (GroupSearchRepository.class) {
                if (instance == null) {
                    instance = new GroupSearchRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<com.fanzhou.to.TData<Group>>> findGroups(String key,
                                                                       int pageSize,
                                                                       Map<String, Object> params){
        // The puid is read from the account on every call, so a change of account applies to the
        // next search.
        return ApiClients.createRequest("https://circle.example/", true)
                .create(TopicApi.class)
                .getCircleInfo(AccountManager.getInstance().getAccount().getPuid(), key, pageSize, params);
    }
}
