/*
 * Singleton front end for flower data: it checks whether standard values are stored locally, loads
 * petal standard values asynchronously, and fetches users' flowers either as lifecycle-bound
 * LiveData or as an enqueued Retrofit call. Both user-flower paths build a FlowerApi client and
 * treat a result field of 1 as success. On success they put every returned UserFlower into
 * UserFlowerCache and then pass the list on, while other outcomes reach onError as a message
 * string. Sub-flower data is loaded through FlowerDataLoader for a non-empty resource list. Each
 * listener call is skipped when the listener is null.
 */
package app.flower.petal;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.PetalsStandardValue;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TDataList;

import app.contacts.FlowerQuery;
import app.core.task.TaskCallback;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.ErrorMessages;
import app.flower.petal.store.FlowerStore;
import exception.message.ExceptionMessages;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 小花相关管理类
 */
public class FlowerManager {
    /**
     * MODE_ONE and MODE_TWO are the only load results that loadStandardValue reports as success;
     * any other value goes to onError.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    /**
     * Declared volatile so a thread that reads instance outside the lock in getInstance sees a
     * fully constructed object.
     */
    public static volatile FlowerManager instance;

    /**
     * The null check happens outside the lock and is repeated inside it, so only one thread
     * creates the instance.
     */
    public static FlowerManager getInstance() {
        if (instance == null) {
            synchronized (FlowerManager.class) {
                if (instance == null) {
                    instance = new FlowerManager();
                }
            }
        }
        return instance;
    }

    // 本地是否已有标准值数据
    public boolean hasFlowerData(Context context) {
        // 检查本地是否有标准值数据，没有则返回false
        FlowerStore store = FlowerStore.from(context);
        // 暂时通过检查模式1，2 来判断标准值是否存在本地
        return store.hasData(1, 2);
    }

    // 异步加载花瓣标准值
    public synchronized void loadStandardValue(Context context, final StandardValueListener listener) {
        // The loader is given the application context rather than the caller's context, which may
        // be an Activity.
        context = context.getApplicationContext();

        PetalStandardLoader fpsLoader = new PetalStandardLoader(context);
        fpsLoader.loadAsync(new TaskCallback<PetalsStandardValue>() {
            @Override
            public void onComplete(PetalsStandardValue response) {
                // A null response ends here, so the listener gets neither onSuccess nor onError.
                if (response == null) {
                    return;
                }
                // For example, a load result of 2 calls onSuccess(2), while 0 or 3 calls
                // onError().
                if (response.getLoadResult() == MODE_ONE || response.getLoadResult() == MODE_TWO) {
                    if (listener != null) {
                        listener.onSuccess(response.getLoadResult());
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }


    // 查询用户的小花和同道
    public void observeUserFlowers(LifecycleOwner owner, String currentPuid, String puids, final UserFlowerListener listener) {
        // These guards return without any callback when the owner is null or destroyed, the user
        // is a guest, or currentPuid is blank, so callers are not told the query was skipped.
        if (owner == null) {
            return;
        }
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (CommonUtils2.isBlank(currentPuid)) {
            return;
        }
        FlowerApi flowerApi = ApiClients.createRequest(FlowerApi.FLOWER_BASE_URL, true).create(FlowerApi.class);
        // LiveData delivers values only while the owner is at least started and drops the observer
        // when the owner is destroyed, so onChanged can run several times or not at all.
        flowerApi.getUserTongsLive(currentPuid, puids).observe(owner, new Observer<Resource2<TDataList<UserFlower>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<UserFlower>> response) {
                if (response.isSuccess()) {
                    TDataList<UserFlower> result = response.data;
                    // A result of 1 means success; the list is cached before onSuccess runs, so
                    // cache lookups made inside the listener already find the new entries.
                    if (result.getResult() == 1) {
                        List<UserFlower> list = result.getData().getList();
                        FlowerManager.this.saveFlowers(list);
                        if (listener != null) {
                            listener.onSuccess(list);
                        }
                    } else {
                        String errorMsg = result.getErrorMsg();
                        if (listener != null) {
                            listener.onError(errorMsg);
                        }
                    }
                } else if (response.isError()) {
                    String msg = ExceptionMessages.getErrorMessage(response.error);
                    if (listener != null) {
                        listener.onError(msg);
                    }
                }
            }
        });
    }

    /**
     * Unlike observeUserFlowers, this method has no owner, guest or blank-puid checks, so the
     * request is always sent; it also passes 1 as the extra third argument to getUserTongs.
     */
    public void fetchUserFlowers(final Context context, String currentPuid, String puids, final UserFlowerListener listener) {
        FlowerApi flowerApi = ApiClients.createRequest(FlowerApi.FLOWER_BASE_URL, true).create(FlowerApi.class);
        flowerApi.getUserTongs(currentPuid, puids, 1).enqueue(new Callback<TDataList<UserFlower>>() {
            @Override
            public void onResponse(Call<TDataList<UserFlower>> call,
                                   Response<TDataList<UserFlower>> response) {
                // A non-2xx HTTP response is reported through onError.
                if (response.isSuccessful()) {
                    TDataList<UserFlower> result = response.body();
                    if (result.getResult() == 1) {
                        FlowerManager.this.saveFlowers(result.getData().getList());
                        if (listener != null) {
                            listener.onSuccess(result.getData().getList());
                        }
                    } else {
                        // Here the HTTP call succeeded but the server's result field was not 1, so
                        // the server's own error message is reported.
                        String errorMsg = result.getErrorMsg();
                        if (listener != null) {
                            listener.onError(errorMsg);
                        }
                    }
                } else {
                    if (listener != null) {
                        // message() is the HTTP status message, which can be empty, so the
                        // listener may get an empty string.
                        listener.onError(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<TDataList<UserFlower>> call, Throwable throwable) {
                // Network and conversion failures land here, and ErrorMessages turns the throwable
                // into display text using the application context.
                String message = ErrorMessages.getErrorMessage(context.getApplicationContext(), throwable);
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    /**
     * Stores each flower under a FlowerQuery built from its uid and puid; a null list stores
     * nothing.
     */
    private void saveFlowers(List<UserFlower> list) {
        if (list == null) {
            return;
        }
        for (UserFlower uf : list) {
            FlowerQuery key = new FlowerQuery(uf.getUid(), uf.getPuid());
            UserFlowerCache.getInstance().put(key, uf);
        }
    }

    public void loadSubFlowers(Context context, LifecycleOwner lifecycleOwner,
                               String currentPuid,
                               List<Resource> resources,
                               final SubFlowerListener listener) {
        // A null or empty resource list returns without any callback to the listener.
        if (resources == null || resources.isEmpty()) {
            return;
        }
        context = context.getApplicationContext();
        FlowerDataLoader loader = new FlowerDataLoader(context);
        loader.setResources(resources);
        // The lifecycle owner and current puid are passed through to the loader together with the
        // resources set just above.
        loader.loadFlowers(lifecycleOwner, currentPuid, new TaskCallback<FlowerDataList<SubFlowerData>>() {
            @Override
            public void onComplete(FlowerDataList<SubFlowerData> datas) {
                // A null result produces no callback; loader failures are reported by onError
                // below.
                if (datas != null) {
                    if (datas.getResult() == 1) {
                        if (listener != null) {
                            listener.onSuccess(datas.getData());
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(datas.getErrorMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    // getMessage() can return null, so onError may receive a null message.
                    listener.onError(e.getMessage());
                }
            }
        });
    }


    /**
     * Callbacks for both user-flower queries; onSuccess gets the same list that was just cached.
     */
    public interface UserFlowerListener {
        void onSuccess(List<UserFlower> list);

        void onError(String msg);
    }

    /**
     * onSuccess receives the load result, which is always MODE_ONE or MODE_TWO.
     */
    public interface StandardValueListener {
        void onSuccess(int result);

        void onError();
    }

    /**
     * onSuccess receives the data list from a loader result equal to 1; onError gets either the
     * server's error message or a throwable's message.
     */
    public interface SubFlowerListener {
        void onSuccess(List<SubFlowerData> list);

        void onError(String msg);
    }
}
