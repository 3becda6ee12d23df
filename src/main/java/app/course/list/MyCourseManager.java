/*
 * Keeps the signed-in user's course list as a folder tree and runs the server calls that change
 * it. Course resources come from the per-user CourseResourceCache (loadCourses, loadLiveResources,
 * preloadCourses) or from the server via fetchMyCourses, whose parseResponse writes the fresh list
 * into that cache and prunes HomeResourceDao before reading the data back. rebuildTree turns a
 * flat list into a tree under one shared rootResource and refills the shared treeResources and
 * flatResources lists, so every load that reaches listeners replaces that state. Join, update,
 * move and delete calls report through ResourceOperationCallback, while the listener sets hear
 * about loads, results and tree changes.
 */
package app.course.list;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import app.base.AppContext;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.misavio.ServerUrls;
import app.api.ApiUrls2;
import app.resource.table.CourseResourceCache;
import app.main.mobile.course.cache.HomeResourceDao;
import course.api.CourseApi;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程管理类
 */
public class MyCourseManager {

    /**
     * Prefix of the per-user SharedPreferences file; saveMcode and loadMcode append the uid, so
     * each account keeps its own stored mcode.
     */
    public static final String SP_NAME_PREFIX = "my_course_";
    /**
     * Used both as the field read from the course-list JSON in parseResponse and as the preference
     * key that stores it.
     */
    public static final String MCODE_KEY = "mcode";

    /**
     * Told by loadCourses: onStart before the cache read begins, then onLoaded with a freshly
     * rebuilt top-level list once the background read completes.
     */
    public interface ResourcesLoadListener {
        void onStart();
        void onLoaded(List<Resource> list);
    }

    // 通过前后台接口链接，获取课程资源后的回调
    public interface ResultListener {
        /**
         * fetchMyCourses calls this before the request, on the caller's thread; when reached
         * through preloadCourses that is a background thread, not the main thread.
         */
        void onStart();
        void onLoaded(List<Resource> list, String toast, Result detail);
        /**
         * Receives the server message when the parsed status is not 1, the raw error body text for
         * an unsuccessful HTTP reply, or the throwable's message when the call fails.
         */
        void onError3(String toast);
    }

    // 课程树结构变化监听器
    public interface ResourceChangeListener {
        /**
         * Fired by updateResourceUI, and through it by removeResource with the resource that was
         * just removed.
         */
        void onResourceChanged(Resource resource);
        void onResourceMoved(Resource from, Resource to);
        default void onResourcesLoaded(List<Resource> list) {}
        default void onResourcesAdded(Resource target, List<Resource> list) {}
        /**
         * Fired only by notifyChildrenChanged; unlike onResourcesLoaded, onResourcesAdded and
         * onRefresh it has no default, so every listener must implement it.
         */
        void onChildrenChanged(Resource from, List<Resource> list);

        /**
         * Called by notifyRefreshed; the default lets listeners that do not care leave it out.
         */
        default void onRefresh() {}
    }

    // 课程资源操作回调
    public interface ResourceOperationCallback {
        /**
         * Called before the network request starts, with the resource being worked on, the catalog
         * for updateCatalog, or null for the batch remove and move calls; a verification retry
         * calls it again.
         */
        void onResourceDone(Resource resource);
        /**
         * Carries the outcome; a failed call yields status 0 with the throwable's message, while
         * an HTTP reply that is not successful never reaches this method from any caller here.
         */
        void onResult(Resource resource, Result detail);
    }

    // 提供课程资源和根目录
    public interface ResourceProvider {
        List<Resource> getResources();

        Resource getRootFolder();
    }

    // 文件夹类型资源的cataid
    private static final String FOLDER_CATAID = "100000017";

    /**
     * Lazily created by getInstance; it is a public, non-final static, so other code can also read
     * or overwrite it directly.
     */
    public static MyCourseManager instance;

    /**
     * Copy-on-write sets let loadCourses and fetchMyCourses iterate over listeners while other
     * code adds or removes them.
     */
    public Set<ResourcesLoadListener> startListeners = new CopyOnWriteArraySet<>();
    public Set<ResultListener> resultListeners = new CopyOnWriteArraySet<>();

    /**
     * Shared output of loadLiveResources: every call returns this same object and attaches a
     * one-shot source that delivers one list into it.
     */
    public MediatorLiveData<List<Resource>> liveResources = new MediatorLiveData<>();

    /**
     * Working list for rebuildTree: it starts as a copy of the flat list, and after attachChildren
     * removes each placed item it holds only the items whose cfid matched no folder in the tree.
     */
    public List<Resource> treeResources = new ArrayList<>();

    /**
     * Copy of the last flat list passed to rebuildTree; loadLiveResources prefers it over the disk
     * cache whenever it is not empty.
     */
    public List<Resource> flatResources = new ArrayList<>();

    /**
     * Created on the first rebuildTree and reused afterwards; only its sub-resource list is
     * replaced by each rebuild, and it stays null until then.
     */
    public Resource rootResource;

    /**
     * Receivers of the notify methods and updateResourceUI; each notify loop skips null entries.
     */
    public Set<ResourceChangeListener> changeListeners = new HashSet<>();

    /**
     * Set by loadCourses so a second call returns early while a cache read runs; cleared in
     * onComplete, or when the background read throws.
     */
    public boolean loading;

    /**
     * Only stored and handed back by this class; setProvider and clearProvider are the writers.
     */
    public ResourceProvider provider;

    /**
     * Double-checked creation: the class lock is taken only while instance is still null, and the
     * second check stops two racing callers from both creating one.
     */
    public static MyCourseManager getInstance() {
        if (instance == null) {
            synchronized (MyCourseManager.class) {
                if (instance == null) {
                    instance = new MyCourseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until the first rebuildTree has run.
     */
    public Resource getRootFolder3() {
        return rootResource;
    }

    // 树结构根节点需要特殊标记
    public Resource createRootFolder() {
        // The root carries FOLDER_CATAID, so findResource treats it as a folder, and cfid -2 for
        // itself; its content is the folder info that attachChildren reads through
        // ResourceHelper.getFolderInfo to match the top-level items.
        Resource root = new Resource();
        root.setCataid(FOLDER_CATAID);
        root.setCfid(-2);

        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1);
        // The folder name comes from a localized string resource, not from server data.
        folderInfo.setFolderName(AppContext.getString(R.string.note_root));
        root.setContent(JsonParser.getInstance().toJson(folderInfo));
        return root;
    }

    /**
     * Returns the live list, not a copy; every rebuildTree clears and refills it.
     */
    public List<Resource> getFlatResources() {
        return flatResources;
    }

    public ResourceProvider getProvider() {
        return provider;
    }

    public void setProvider(ResourceProvider provider) {
        this.provider = provider;
    }

    public void clearProvider() {
        this.provider = null;
    }

    /**
     * flatResources is copied on the calling thread before the io work starts, so a rebuild that
     * happens meanwhile does not change what this load filters.
     */
    public MediatorLiveData<List<Resource>> loadLiveResources(Context context) {
        MediatorLiveData<List<Resource>> source = new MediatorLiveData<>();
        final List<Resource> loadedResources = new ArrayList<>(flatResources);
        Observable.create(new ObservableOnSubscribe<List<Resource>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Resource>> e) throws Exception {
                // Runs on the io scheduler; the filtered list is delivered on the main thread.
                List<Resource> oldList = new ArrayList<>();

                // 内存中没有数据时从本地缓存中读取
                if (loadedResources.isEmpty()) {
                    oldList.addAll(CourseResourceCache.getInstance(context.getApplicationContext()).listForUser(AccountManager.getInstance().getAccount().getUid()));
                } else {
                    oldList.addAll(loadedResources);
                }
                // 只保留key包含tea_的资源
                List<Resource> newList = new ArrayList<>();
                // Keeps only resources whose key contains tea_; for example keys tea_12 and stu_3
                // give a one-element list, and an empty list is still emitted and forwarded.
                for (Resource resource : oldList) {
                    if (resource.getKey().contains("tea_")) {
                        newList.add(resource);
                    }
                }
                e.onNext(newList);
                e.onComplete();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Resource>>() {
                    @Override
                    public void accept(List<Resource> resources) throws Exception {
                        if (resources != null) {
                            source.postValue(resources);
                        }
                    }
                });

        // The observer removes the temporary source on its first value, so each call forwards
        // exactly one list into liveResources; until it arrives, liveResources keeps its previous
        // value. addSource must run on the main thread.
        liveResources.addSource(source, new Observer<List<Resource>>() {
            @Override
            public void onChanged(@Nullable List<Resource> resources) {
                liveResources.removeSource(source);
                liveResources.postValue(resources);
            }
        });
        return liveResources;
    }

    /**
     * Moves every item of flatList whose cfid equals the parent's folder cfid under the parent,
     * sets each child's parent link, removes them from flatList, then recurses into child folders.
     * Placed items leave the list, so each resource gets at most one parent and later folders scan
     * a shorter list. Example: with a root folder cfid of -1 and items A(cfid -1), F(cfid -1, a
     * folder whose folder cfid is 5), B(cfid 5) and C(cfid 9), the root gets A and F, F gets B,
     * and only C stays in flatList.
     */
    private void attachChildren(Resource parent, List<Resource> flatList) {
        List<Resource> children = new ArrayList<>();
        for (Resource resource : flatList) {
            if (resource.getCfid() == ResourceHelper.getFolderInfo(parent).getCfid()) {
                resource.setParent(parent);
                children.add(resource);
            }
        }
        // Always replaces the earlier children list, with an empty one when nothing matched.
        parent.setSubResource(children);
        flatList.removeAll(children);

        // 接着加载文件夹下的子目录
        for (Resource item : children) {
            // Only FOLDER_CATAID children are recursed into; other resources never receive
            // children here.
            if (StringUtils3.equal(item.getCataid(), FOLDER_CATAID)) {
                attachChildren(item, flatList);
            }
        }
    }

    /**
     * 加载当前用户的课程数据，
     * 通过本地持久化的缓存加载
     */
    public void loadCourses(Context context) {
        // Guests and a null context return before any listener is told anything.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        // A call made while a cache read is still running is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // 通知监听者，开始加载数据
        for (ResourcesLoadListener listener : startListeners) {
            if (listener != null) {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onStart();
                    }
                });
            }
        }
        final Context applicationContext = context.getApplicationContext();
        // The cache read and sorting run in doInBackground through TaskExecutor; onComplete then
        // receives the sorted list.
        TaskExecutor.getInstance().execute(new BackgroundTask<List<Resource>>() {
            @Override
            public List<Resource> doInBackground() {
                try {
                    // An exception here clears loading and returns an empty list, which onComplete
                    // still delivers to the listeners.
                    List<Resource> resources = CourseResourceCache.getInstance(applicationContext).listForUser(AccountManager.getInstance().getAccount().getUid());
                    ResourceRedCountManager.getInstance().sortResourcesLegacy(resources);
                    return resources;
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
                return new ArrayList<>();
            }
        }).setCallback(new TaskCallback<List<Resource>>() {
            @Override
            public void onComplete(final List<Resource> resources) {
                // rebuildTree runs once per listener, each time into a new list, so every listener
                // gets its own top-level list while the shared tree state is rebuilt from the same
                // resources each time; with no listeners the shared state stays untouched.
                for (final ResourcesLoadListener listener : startListeners) {
                    SafeRunner.runSafely(new ThrowingRunnable() {
                        @Override
                        public void run() throws Throwable {
                            if (listener != null) {
                                List<Resource> tree = new ArrayList<>();
                                rebuildTree(tree, resources);
                                listener.onLoaded(tree);
                            }
                        }
                    });
                }
                // loading is cleared only after every listener has run; onError below leaves it as
                // it is.
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 本地缓存为空时，从服务端拉取课程
     */
    public void preloadCourses(Context context, LifecycleOwner owner) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // A plain thread reads the cache; only an empty cache starts fetchMyCourses, whose onStart
        // notifications and request setup then run on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> resources = CourseResourceCache.getInstance(appContext).listForUser(AccountManager.getInstance().getAccount().getUid());
                    if (resources.isEmpty()) {
                        getInstance().fetchMyCourses(appContext, owner);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void fetchMyCourses(Context context, LifecycleOwner owner) {
        // Guests and a null context return before any listener hears onStart.
        if (context == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        for (ResultListener listener : resultListeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
        // The stored mcode is sent back as fid; the default -1 means nothing is stored and sends
        // an empty fid. Example: after parseResponse saved 37, the next call builds
        // backClazzDataUrl with "37".
        int mcode = loadMcode(appContext, AccountManager.getInstance().getAccount().getUid());
        String fid = mcode == -1 ? "" : "" + mcode;
        String url = ApiUrls2.backClazzDataUrl(fid);
        new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(context, owner, () -> {
                    fetchMyCourses(appContext, owner);
                }) {
                    @Override
                    public Result parseText(String body) throws IOException {
                        // parseResponse runs inside the converter, so the cache writes and the
                        // mcode save are finished before onResponse sees the Result.
                        return parseResponse(appContext, AccountManager.getInstance().getAccount(), body);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResultCall(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result body = response.body();
                            List<Resource> serverResources = new ArrayList<>();

                            if (body != null) {
                                // Only status 1 carries data; its list is the cache copy produced
                                // by parseResponse, sorted here once and shared by all listeners.
                                if (body.getStatus() == 1) {
                                    // 将所有的info放在数组里
                                    serverResources.addAll((List<Resource>) body.getData());

                                    ResourceRedCountManager.getInstance().sortResourcesLegacy(serverResources);
                                }
                            }
                            // A null body skips every listener but still reaches the refresh
                            // notification after this loop.
                            for (ResultListener listener : resultListeners) {
                                if (listener != null) {
                                    if (body == null) {
                                        continue;
                                    }
                                    if (body.getStatus() == 1) {
                                        // Each listener triggers its own rebuildTree, which also
                                        // replaces the shared tree state with the same server
                                        // list.
                                        List<Resource> treeResources = new ArrayList<>();
                                        rebuildTree(treeResources, serverResources);

                                        listener.onLoaded(treeResources, body.getMessage(), body);
                                    } else {
                                        listener.onError3(body.getMessage());
                                    }
                                }
                            }
                            // 在resultListeners执行完毕后通知刷新数据
                            RefreshManager.getInstance().notifyRefresh();
                        } else{
                            // For an unsuccessful reply the error body text goes to each
                            // listener's onError3; the refresh notification and the red-count
                            // refresh below run whether or not reading the body threw.
                            try {
                                String errorText = response.errorBody().string();
                                for (ResultListener listener : resultListeners) {
                                    if (listener != null) {
                                        // The error body is read once above and passed to each
                                        // listener. Any exception here stops the remaining
                                        // listeners but not the refresh below.
                                        listener.onError3(errorText);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 通知服务端错误
                            RefreshManager.getInstance().notifyRefresh();

                            // 异常时调用
                            ResourceRedCountManager.getInstance().refreshRedCounts(appContext);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // A failed call reaches only the listeners; unlike an unsuccessful reply
                        // it is followed by no refresh notification and no red-count refresh.
                        for (ResultListener listener : resultListeners) {
                            if (listener != null) {
                                listener.onError3(t.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Follows parent links upward; a resource without a parent is its own root, and after
     * rebuildTree every placed resource leads to rootResource.
     */
    public static Resource findRoot(Resource resource) {
        if (resource.getParent() == null) {
            return resource;
        }
        return findRoot(resource.getParent());
    }

    public interface MyCourseCallback {
    }

    /**
     * 检测账号是否存在选修课程。
     */
    private void checkElectiveCourse() {
        // Runs on every addElectiveListener call, and each answer goes to every registered
        // listener, so adding a second listener notifies the first one again.
        String url = ApiUrls2.haveElectiveCourse();
        new RequestBuilder().converter(new ResponseConverter<Boolean>() {
            @Override
            public Boolean convert(ResponseBody body) throws IOException {
                // A blank body, invalid JSON or a missing haveElectiveCourse key all give false;
                // an IOException from reading the body is not caught and leaves convert.
                try {
                    String text = body.string();
                    if (!StringUtils3.isBlank(text)) {
                        JSONObject result = new JSONObject(text);
                        return result.optBoolean("haveElectiveCourse");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchFlag(url)
                .enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        // Unsuccessful replies and failed calls notify nobody; a null body is
                        // reported to listeners as false.
                        if (response.isSuccessful()) {
                            for (ElectiveCourseListener listener : electiveListeners) {
                                if (listener != null) {
                                    Boolean value = response.body();
                                    listener.onElectiveChecked(value != null ? value : false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {

                    }
                });
    }

    public void notifyChildrenChanged(Resource parent, List<Resource> children) {
        // Loops over the change listeners and skips null entries; the same pattern is used by
        // every notify method below.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onChildrenChanged(parent, children);
            }
        }
    }

    /** A course or class changed on the server: reloads the course list (listeners hear the result). */
    public void notifyCourseChanged(Context context, LifecycleOwner owner) {
        fetchMyCourses(context, owner);
    }

    public void notifyRefreshed() {
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public void addChangeListener(ResourceChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ResourceChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * 按资源内容的类型加入课程或更新资源
     */
    public void joinResource(Context context, LifecycleOwner owner, final Resource resource, final ResourceOperationCallback callback) {
        // Guests return silently and the callback is never called.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Chooses the server call from the parsed content: a FolderInfo updates with type 2 and
        // its cfid, a Clazz with type 1 and its course and class ids, and a Course with type 0.
        // Any other content type ends the method without touching the callback.
        Object content = ResourceClassBridge.toResourceInfo(resource);
        if (content instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) content;
            long cfid = folderInfo.getCfid();
            updateResource(resource, callback, appContext, owner, 2, null, null, folderInfo.getCpi(), cfid);
        } else if (content instanceof Clazz) {
            Clazz clazz = (Clazz) content;
            updateResource(resource, callback, appContext, owner, 1, clazz.course.id, clazz.id, clazz.cpi, 0);
        } else if (content instanceof Course) {
            Course course = (Course) content;
            String courseId = course.id;
            String cpi = course.cpi;
            // A Course with roletype 0 is the only case sent to joinCourse instead of
            // updateResource; every other roletype updates with type 0 and no class id.
            if (course.roletype != 0) {
                updateResource(resource, callback, appContext, owner, 0, courseId, null, cpi, 0);
            } else {
                joinCourse(resource, callback, appContext, owner, 0, courseId, cpi);
            }
        } else if (content instanceof ExcellentCourse) {
            // 精品课的加入
            ExcellentCourse excellentCourse = (ExcellentCourse) content;
            joinExcellentCourse(resource, excellentCourse, callback);
        }
    }

    /**
     * Unlike the other operations it never calls onResourceDone and uses its own fixed base URL
     * with a plain Gson converter, so there is no verification retry.
     */
    private void joinExcellentCourse(final Resource resource, ExcellentCourse excellentCourse, final ResourceOperationCallback callback) {
        final Result result = new Result();
        new RequestBuilder()
                .converter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody body) throws IOException {
                        return GsonProvider.fromJson(body.string(), CourseBaseResponse.class);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, "http://ke.example/")
                .create(CourseApi.class)
                .joinExcellentCourse(excellentCourse.getCourseId())
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                        if (response.isSuccessful()) {
                            CourseBaseResponse baseResponse = response.body();
                            if (baseResponse != null) {
                                // Server result 1 maps to status 1 and anything else to 0; the
                                // server msg is copied either way.
                                if (baseResponse.getResult() == 1) {
                                    result.setStatus(1);
                                    result.setMessage(baseResponse.getMsg());
                                } else {
                                    result.setStatus(0);
                                    result.setMessage(baseResponse.getMsg());
                                }
                                if (callback != null) {
                                    callback.onResult(resource, result);
                                }
                            } else {
                                // A null body is reported as status 0 with no message.
                                if (callback != null) {
                                    result.setStatus(0);
                                    callback.onResult(resource, result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable t) {
                        result.setMessage(t.getMessage());
                        result.setStatus(0);
                        if (callback != null) {
                            callback.onResult(resource, result);
                        }
                    }
                });
    }

    // 加入课程，需要校验时校验通过后重试
    private void joinCourse(final Resource resource, final ResourceOperationCallback callback, final Context context, final LifecycleOwner owner, final int type, final String courseId, final String cpi) {
        // onResourceDone fires before the request, and again on each verification retry, because
        // the retry calls this method from the top.
        if (callback != null) {
            callback.onResourceDone(resource);
        }
        final Result result = new Result();
        new RequestBuilder()
                .converter(new VerifyBodyParser<CourseBaseResponse>(context, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        joinCourse(resource, callback, context, owner, type, courseId, cpi);
                    }
                }) {
                    @Override
                    public CourseBaseResponse parseText(String body) throws IOException {
                        return JsonParser.getInstance().fromJson(body, CourseBaseResponse.class);
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .deleteAssistantOrTeacher(courseId, cpi, AccountManager.getInstance().getAccount().getPuid(), 1, cpi)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                        if (response.isSuccessful()) {
                            CourseBaseResponse baseResponse = response.body();
                            if (baseResponse != null) {
                                // isStatus true maps to status 1, false to 0; the server msg is
                                // copied either way.
                                if (baseResponse.isStatus()) {
                                    result.setStatus(1);
                                    result.setMessage(baseResponse.getMsg());
                                } else {
                                    result.setStatus(0);
                                    result.setMessage(baseResponse.getMsg());
                                }
                                if (callback != null) {
                                    callback.onResult(resource, result);
                                }
                            } else {
                                if (callback != null) {
                                    result.setStatus(0);
                                    callback.onResult(resource, result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable t) {
                        result.setStatus(0);
                        result.setMessage(t.getMessage());
                        if (callback != null) {
                            callback.onResult(resource, result);
                        }
                    }
                });
    }

    public void updateResource(final Resource resource, final ResourceOperationCallback callback,
                               final Context context, final LifecycleOwner owner, final int type,
                               final String courseId, final String classId, final String cpi, final long cfid) {
        // Every id goes into the URL built by ApiUrls2.updateResourceUrl; joinResource passes null
        // ids and cfid 0 where a field does not apply to the resource type.
        String url = ApiUrls2.updateResourceUrl(courseId, classId, cfid, type, cpi);
        // Reported before the request is built; the verification retry below reruns this method,
        // so the callback can hear it more than once.
        if (callback != null) {
            callback.onResourceDone(resource);
        }

        new RequestBuilder()
                .converter(new VerifyBodyParser<Result>(context, owner, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        updateResource(resource, callback, context, owner, type, courseId, classId, cpi, cfid);
                    }
                }) {
                    @Override
                    public Result parseText(String body) throws IOException {
                        // The raw body is stored and DataParser.parseResultStatus fills the status
                        // from it, so the callback receives that parsed Result.
                        Result result = new Result();
                        result.setRawData(body);
                        DataParser.parseResultStatus(context, result);
                        return result;
                    }
                })
                .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchResultCall(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            // The Result comes from parseText; unsuccessful replies never reach
                            // the callback.
                            Result result = response.body();
                            if (callback != null) {
                                callback.onResult(resource, result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        if (callback != null) {
                            // A failed call is turned into a fresh Result with status 0 and the
                            // throwable's message.
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage(t.getMessage());
                            callback.onResult(resource, result);
                        }
                    }
                });
    }

    public void updateCatalog(final Context context, final LifecycleOwner owner, final Resource catalog,
                              final List<Resource> children, final ResourceOperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        try {
            // Each child whose contents are a Clazz becomes an object with type 1, courseId,
            // classId and cpi, each Course one with type 0, classId 0 and cpi; other contents are
            // skipped. Example: one class and one folder give a one-element array, and only
            // folders give an empty array that is still sent.
            JSONArray myCourseIds = new JSONArray();
            for (Resource child : children) {
                Object object = child.getContents();
                JSONObject idObject = new JSONObject();
                if (object instanceof Clazz) {
                    idObject.put("type", 1);
                    Clazz clazz = (Clazz) object;
                    String cpi = clazz.cpi;
                    idObject.put("courseId", clazz.course.id);
                    idObject.put("classId", clazz.id);
                    idObject.put("cpi", cpi);
                    myCourseIds.put(idObject);
                } else if (object instanceof Course) {
                    idObject.put("type", 0);
                    Course course = (Course) object;
                    String cpi = course.cpi;
                    idObject.put("courseId", course.id);
                    idObject.put("classId", 0);
                    idObject.put("cpi", cpi);
                    myCourseIds.put(idObject);
                }
            }

            // The catalog is reported only after the array is built, so a JSON error or a class
            // without a course in the loop goes to the catch below with no callback at all.
            if (callback != null) {
                callback.onResourceDone(catalog);
            }

            Map<String, String> params = new HashMap<>();
            // catalogId is the target folder's cfid read through ResourceHelper.getFolderInfo;
            // both values travel as strings in the params map.
            params.put("catalogId", "" + ResourceHelper.getFolderInfo(catalog).getCfid());
            params.put("myCourseIds", "" + myCourseIds.toString());

            new RequestBuilder()
                    .converter(new VerifyBodyParser<Result>(context, owner, new VerifyCallback() {
                        @Override
                        public void onVerified() {
                            // The verification retry rebuilds the id array and calls
                            // onResourceDone again.
                            updateCatalog(context, owner, catalog, children, callback);
                        }
                    }) {
                        @Override
                        public Result parseText(String body) throws IOException {
                            Result result = new Result();
                            result.setRawData(body);
                            DataParser.parseResultStatus(appContext, result);
                            return result;
                        }
                    })
                    .client(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .batchMoveCatalog(params)
                    .enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            if (response.isSuccessful()) {
                                Result result = response.body();
                                if (callback != null) {
                                    callback.onResult(catalog, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            if (callback != null) {
                                Result result = new Result();
                                result.setStatus(0);
                                result.setMessage(t.getMessage());
                                callback.onResult(catalog, result);
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions are printed and swallowed; the callback is not told.
            e.printStackTrace();
        }
    }

    public void notifyResourceMoved(Resource source, Resource target) {
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourceMoved(source, target);
            }
        }
    }

    public void notifyResourcesAdded(Resource target, List<Resource> list) {
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourcesAdded(target, list);
            }
        }
    }

    public void notifyResourcesLoaded(List<Resource> list) {
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourcesLoaded(list);
            }
        }
    }

    public void removeCourses(Context context, List<Resource> children, ResourceOperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        try {
            // Builds the same id array as updateCatalog, skipping children whose contents are
            // neither a Clazz nor a Course.
            JSONArray myCourseIds = new JSONArray();
            for (Resource child : children) {
                Object object = child.getContents();
                JSONObject idObject = new JSONObject();
                if (object instanceof Clazz) {
                    idObject.put("type", 1);
                    Clazz clazz = (Clazz) object;
                    String cpi = clazz.cpi;
                    idObject.put("courseId", clazz.course.id);
                    idObject.put("classId", clazz.id);
                    idObject.put("cpi", cpi);
                    myCourseIds.put(idObject);
                } else if (object instanceof Course) {
                    idObject.put("type", 0);
                    Course course = (Course) object;
                    String cpi = course.cpi;
                    idObject.put("courseId", course.id);
                    idObject.put("classId", 0);
                    idObject.put("cpi", cpi);
                    myCourseIds.put(idObject);
                }
            }

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("myCourseIds", new StringBody(myCourseIds.toString(), Charset.forName("UTF-8")));
            if (callback != null) {
                // The callback gets null instead of a resource because the request covers the
                // whole batch.
                callback.onResourceDone(null);
            }

            Map<String, String> params = new HashMap<>();
            params.put("myCourseIds", "" + myCourseIds.toString());

            // One Result is shared by the response and failure paths of this single request.
            final Result result = new Result();
            // Uses ApiClients.createRequest with a String body, so unlike updateCatalog there is
            // no verification retry here.
            ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .batchDeleteCatalog(params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                String resultStr = response.body();
                                // A blank body leaves the Result as constructed, without status
                                // parsing, and it still reaches the callback.
                                if (!StringUtils3.isBlank(resultStr)) {
                                    result.setRawData(resultStr);
                                    DataParser.parseResultStatus(appContext, result);
                                }

                                if (callback != null) {
                                    callback.onResult(null, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (callback != null) {
                                result.setStatus(0);
                                result.setMessage(t.getMessage());
                                callback.onResult(null, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as removeCourses, with a catalogId for the target folder sent to
     * batchReorderCatalog; guests return silently.
     */
    public void moveCoursesToFolder(Context context, Resource catalog, List<Resource> children, ResourceOperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        try {
            JSONArray myCourseIds = new JSONArray();
            for (Resource child : children) {
                Object object = child.getContents();
                JSONObject idObject = new JSONObject();
                if (object instanceof Clazz) {
                    idObject.put("type", 1);
                    Clazz clazz = (Clazz) object;
                    String cpi = clazz.cpi;
                    idObject.put("courseId", clazz.course.id);
                    idObject.put("classId", clazz.id);
                    idObject.put("cpi", cpi);
                    myCourseIds.put(idObject);
                } else if (object instanceof Course) {
                    idObject.put("type", 0);
                    Course course = (Course) object;
                    String cpi = course.cpi;
                    idObject.put("courseId", course.id);
                    idObject.put("classId", 0);
                    idObject.put("cpi", cpi);
                    myCourseIds.put(idObject);
                }
            }

            if (callback != null) {
                callback.onResourceDone(null);
            }

            Map<String, String> params = new HashMap<>();
            // The target folder's cfid, read through ResourceHelper.getFolderInfo; a catalog
            // without usable folder info throws into the catch below before any request.
            params.put("catalogId", "" + ResourceHelper.getFolderInfo(catalog).getCfid());
            params.put("myCourseIds", "" + myCourseIds.toString());

            final Result result = new Result();
            ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                    .create(CourseApi.class)
                    .batchReorderCatalog(params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                String resultStr = response.body();
                                if (!StringUtils3.isBlank(resultStr)) {
                                    result.setRawData(resultStr);
                                    DataParser.parseResultStatus(appContext, result);
                                }

                                // Status and message come from DataParser.parseResultStatus only
                                // when the body is not blank; the resource argument is always null
                                // here.
                                if (callback != null) {
                                    callback.onResult(null, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (callback != null) {
                                result.setStatus(0);
                                result.setMessage(t.getMessage());
                                callback.onResult(null, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners added here are notified by the next loadCourses, not by one already in progress if
     * they arrive after its onStart loop.
     */
    public void addStartListener(ResourcesLoadListener listener) {
        this.startListeners.add(listener);
    }

    public void removeStartListener(ResourcesLoadListener listener) {
        this.startListeners.remove(listener);
    }

    /**
     * Listeners added here hear every later fetchMyCourses, including ones started by
     * preloadCourses and notifyCourseChanged.
     */
    public void addResultListener(ResultListener listener) {
        this.resultListeners.add(listener);
    }

    public void removeResultListener(ResultListener listener) {
        this.resultListeners.remove(listener);
    }

    // 以平铺的资源列表重建树结构，顶层资源放入tree
    private void rebuildTree(List<Resource> tree, List<Resource> flat) {
        treeResources.clear();
        treeResources.addAll(flat);

        flatResources.clear();
        flatResources.addAll(flat);

        if (rootResource == null) {
            // The root is created once; later rebuilds reattach new children under the same
            // object.
            rootResource = createRootFolder();
        }
        attachChildren(rootResource, treeResources);

        ResourceRedCountManager.expandSubResources(rootResource);

        // The root's children come first, then the unplaced leftovers, in their flat-list order.
        tree.addAll(rootResource.getSubResource());
        tree.addAll(treeResources);
    }

    private Result parseResponse(Context context, Account account, String body) {
        // Starts with status 0 and the raw body stored, so every early exit returns a failed
        // Result that still carries the text.
        Result result = new Result();
        result.setStatus(0);
        result.setRawData(body);
        try {
            JSONObject json = new JSONObject(body);
            // Any error key ends parsing before the result field is read.
            if (json.has("error")) {
                return result;
            }

            // A missing result field reads as -1 and takes the errorMsg branch.
            int status = json.optInt("result", -1);
            if (status == 1) {
                List<Resource> listInfo = new ArrayList<>();
                // A missing channelList leaves the parsed list empty, which the steps below still
                // treat as the full server list.
                JSONArray infoArr = json.optJSONArray("channelList");
                if (infoArr != null) {
                    JSONObject itemObj;
                    for (int i = 0; i < infoArr.length(); i++) {
                        itemObj = infoArr.optJSONObject(i);
                        Resource info = ResourceParser.toResource(itemObj);
                        // Each parsed resource is tagged with the account uid before it is stored.
                        info.setOwner(account.getUid());
                        listInfo.add(info);
                    }
                }

                // 同步首页资源：更新服务端仍存在的资源，删除已不存在的资源
                HomeResourceDao homeResCache = new HomeResourceDao(context);
                List<HomeResource> originHomeResources = homeResCache.listByUser(account.getUid());
                boolean targetFound;
                List<HomeResource> keptHomeResources = new ArrayList<>();
                // A home entry survives only if a parsed resource has the same cataid and key; its
                // stored JSON is then refreshed from that resource, otherwise it is deleted by
                // key. Example: home entries (c1, k1) and (c1, k2) against one parsed (c1, k1)
                // keep the first and delete the second.
                for (HomeResource homeResource : originHomeResources) {
                    targetFound = false;
                    for (Resource resource : listInfo) {
                        if (StringUtils3.equal(homeResource.getCataid(), resource.getCataid())
                                && StringUtils3.equal(homeResource.getKey(), resource.getKey())) {
                            homeResource.setResourceJson(JsonParser.getInstance().toJson(resource));
                            targetFound = true;
                            break;
                        }
                    }
                    if (!targetFound) {
                        homeResCache.deleteByKey(homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey());
                    } else {
                        keptHomeResources.add(homeResource);
                    }
                }
                // Writes back only the kept entries, now holding the refreshed resource JSON.
                homeResCache.replaceAll(account.getUid(), keptHomeResources);

                // 置顶的资源按位置设置order，其余为0，然后写入数据库
                CourseResourceCache userResCache = new CourseResourceCache(context);
                // Pinned items (topsign 1) take their list index as order and every other item 0.
                // Example: pinned, plain, pinned gives orders 0, 0 and 2.
                for (int i = 0; i < listInfo.size(); i++) {
                    Resource item = listInfo.get(i);
                    if (item.getTopsign() == 1) {
                        item.setOrder(i);
                    } else {
                        item.setOrder(0);
                    }
                }
                // The whole parsed list is written for this uid before anything is returned.
                userResCache.replaceAll(account.getUid(), listInfo);

                // Then we get the cache of database as the resources which we return to MyCourseManager
                listInfo.clear();
                // The returned data is what listForUser reads back after the write, not the parsed
                // objects themselves.
                List<Resource> dbResources = userResCache.listForUser(account.getUid());
                listInfo.addAll(dbResources);

                result.setStatus(1);
                result.setMessage(json.optString("msg"));
                result.setData(listInfo);
                // 保存mcode，下次拉取课程时带上
                int mcode = json.optInt(MCODE_KEY);
                // optInt gives 0 when mcode is absent, so 0 is saved and the next fetchMyCourses
                // sends fid "0" instead of an empty one.
                saveMcode(context, account.getUid(), mcode);
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (Exception e) {
            // Any exception, from JSON or the caches, becomes status 0 with a message from
            // ImageLoader2.errorMessage.
            e.printStackTrace();
            result.setStatus(0);
            String errMsg = ImageLoader2.errorMessage(context, e);
            result.setMessage(errMsg);
        }
        return result;
    }

    /** Callbacks of deleteResource: before the request, and with its result. */
    public interface DeleteCallback {
        void onStart(Resource resource);

        void onComplete(Resource resource, Result result);
    }

    /** Deletes one course or class (see removeCourses); the callback is told about that resource. */
    public void deleteResource(Context context, LifecycleOwner owner, final Resource resource, final DeleteCallback callback) {
        // Adapts removeCourses for one item: removeCourses passes null to both callbacks, and this
        // wrapper hands back the original resource instead. It does not touch the loaded lists;
        // removeResource does that.
        removeCourses(context, Collections.singletonList(resource), new ResourceOperationCallback() {
            @Override
            public void onResourceDone(Resource done) {
                if (callback != null) {
                    callback.onStart(resource);
                }
            }

            @Override
            public void onResult(Resource done, Result result) {
                if (callback != null) {
                    callback.onComplete(resource, result);
                }
            }
        });
    }

    /** Takes a deleted resource out of the loaded lists and tells the change listeners. */
    public void removeResource(Resource resource) {
        // Removal matches by equals and searches only flatResources, the leftover treeResources
        // and the root's direct children.
        flatResources.remove(resource);
        treeResources.remove(resource);
        if (rootResource != null && rootResource.getSubResource() != null) {
            rootResource.getSubResource().remove(resource);
        }
        // Listeners then hear onResourceChanged with the removed resource.
        updateResourceUI(resource);
    }

    public void updateResourceUI(Resource resource) {
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourceChanged(resource);
            }
        }
    }

    public Resource findSubResource(String cataid, String key) {
        // Returns the first of the root's direct children whose key equals key, using
        // Objects.equals so two nulls match; rootResource must already exist from a rebuildTree.
        List<Resource> list = rootResource.getSubResource();
        for (Resource item : list) {
            if (Objects.equals(key, item.getKey())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 从结构树中找到对应的节点
     * @param cataid 种类id
     * @param key 具体id
     */
    public Resource findResource(Resource node, String cataid, String key) {
        // Null before the first rebuildTree, so nothing can be found yet.
        if (rootResource == null) {
            return null;
        }
        // 从根节点开始逐层查找文件夹
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(rootResource);
        while (queue.size() != 0) {
            Resource parent = queue.poll();
            // Only the root can match here, because every later node was already tested when its
            // parent's children were scanned.
            if (StringUtils3.equal(parent.getCataid(), cataid)
                    && StringUtils3.equal(parent.getKey(), key)) {
                return parent;
            }

            if (parent.getSubResource() == null) {
                continue;
            }

            for (Resource resource : parent.getSubResource()) {
                if (StringUtils3.equal(resource.getCataid(), cataid)
                        && StringUtils3.equal(resource.getKey(), key)) {
                    return resource;
                }

                // Non-folder resources are tested but never queued, so their own sub-resources, if
                // any, are not searched.
                if (StringUtils3.equal(resource.getCataid(), FOLDER_CATAID)) {
                    queue.add(resource);
                }
            }
        }
        return null;
    }

    /**
     * Receivers of checkElectiveCourse answers.
     */
    public Set<ElectiveCourseListener> electiveListeners = new CopyOnWriteArraySet<>();

    public void addElectiveListener(ElectiveCourseListener listener) {
        // Adding a listener starts a new check at once, and every listener hears its answer.
        electiveListeners.add(listener);
        checkElectiveCourse();
    }

    public void removeElectiveListener(ElectiveCourseListener listener) {
        electiveListeners.remove(listener);
    }

    public interface ElectiveCourseListener {
        void onElectiveChecked(boolean status);
    }

    private void saveMcode(Context context, String uid, int code) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME_PREFIX + uid, Context.MODE_PRIVATE);
        // commit writes synchronously; its success flag is ignored.
        preferences.edit().putInt(MCODE_KEY, code).commit();
    }

    private int loadMcode(Context context, String uid) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME_PREFIX + uid, Context.MODE_PRIVATE);
        // -1 when nothing is stored for this uid; fetchMyCourses turns that into an empty fid.
        return preferences.getInt(MCODE_KEY, -1);
    }
}
