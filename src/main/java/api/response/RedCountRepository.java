/*
 * Fetches course task data over the network and keeps task red counts in a local database. Each
 * network loader builds a request whose converter reads the body as a string and hands it to a
 * MissionParser method, returning LiveData of Resource2 holding that Result. queryRedCounts and
 * saveRedCount work on TaskRedCountDatabase: a query delivers one snapshot, and a write runs off
 * the main thread and reports true or false.
 */
package api.response;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.course.api.ActivityApi;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.resource.table.CourseResourceCache;
import app.api.ApiUrls2;
import app.util2.CommonUtils2;
import app.network.request.RequestBuilder;
import app.network.converter.ResponseConverter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.annotations.NonNull;

import okhttp3.ResponseBody;

public class RedCountRepository {
    /**
     * One parser shared by every converter below.
     */
    public MissionParser missionParser;
    /**
     * Gives the person id sent with the mission list request.
     */
    public CourseResourceCache cache;
    public TaskRedCountDatabase database;

    /**
     * The application context is used for the database and the cache, not the Context that was
     * passed in.
     */
    public RedCountRepository(Context context) {
        this.database = TaskRedCountDatabase.getInstance(context.getApplicationContext());
        this.missionParser = new MissionParser();
        this.cache = CourseResourceCache.getInstance(context.getApplicationContext());
    }

    public static volatile RedCountRepository instance;

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static RedCountRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RedCountRepository.class) {
                if (instance == null) {
                    instance = new RedCountRepository(context);
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<Result>> loadMissionState(String courseId, String clazzId, String joinClassTime) {
        // Person id looked up by account uid and class id.
        String personId = cache.getPersonId(AccountManager.getInstance().getAccount().getUid(), clazzId);
        if (CommonUtils2.isBlank(joinClassTime)) {
            joinClassTime = "";
        }
        HashMap<String, String> params = new HashMap<>();
        // A blank joinClassTime is left out of the query map, so the server then receives no
        // joinclasstime parameter.
        if (CommonUtils2.isNotBlank(joinClassTime)) {
            params.put("joinclasstime", joinClassTime);
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return new RequestBuilder<Result>()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        // body.string() reads and consumes the whole body, so it can be read only
                        // once.
                        String raw = body.string();
                        return missionParser.parseMissionList(raw);
                    }
                })
                .build(ApiClients.ClientHolder.interceptedClient, ServerUrls.mobileLearnUrl)
                .create(ActivityApi.class)
                .getTaskActiveList(courseId, clazzId, puid, personId, params);
    }

    /**
     * The Result's data is the server's status integer, as parseStatus produces it.
     */
    public LiveData<Resource2<Result>> loadStatus(String courseId, String clazzId) {
        return new RequestBuilder<Result>()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String raw = body.string();
                        return missionParser.parseStatus(raw);
                    }
                })
                .build(ApiClients.ClientHolder.interceptedClient, ServerUrls.mobileLearnUrl)
                .create(ActivityApi.class)
                .getStatus(courseId, clazzId);
    }

    public LiveData<Resource2<Result>> loadRecentGroup(String courseId, String classId, String groupId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The class id is sent with a "classId" prefix, e.g. class 123 becomes "classId123"; the
        // second argument is an empty string.
        String url = ApiUrls2.getUserCircleTopicStats(puid, "", groupId, "classId" + classId);
        return new RequestBuilder<Result>()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String raw = body.string();
                        return missionParser.parseRecentGroup(raw);
                    }
                })
                .build(ApiClients.ClientHolder.interceptedClient, "http://group.yd.studyapp.example/")
                .create(ActivityApi.class)
                .getRecentGroup(url);
    }

    /**
     * Requests the live status URL for the class and course and parses the body into a LiveStatus
     * result.
     */
    public LiveData<Resource2<Result>> loadGroupState(String classId, String courseId) {
        String url = ApiUrls.liveStatusUrl(classId, courseId);
        return new RequestBuilder<Result>()
                .converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String raw = body.string();
                        return missionParser.parseLiveStatus(raw);
                    }
                })
                .build(ApiClients.ClientHolder.interceptedClient, ServerUrls.mobileLearnUrl)
                .create(ActivityApi.class)
                .getLiveStatus(url);
    }

    // Delivers the first database result only, then stops observing.
    public LiveData<List<TaskRedCount>> queryRedCounts(String id) {
        MediatorLiveData<List<TaskRedCount>> result = new MediatorLiveData<>();
        // The mediator observes this query only while the returned LiveData has an active
        // observer.
        LiveData<List<TaskRedCount>> source = database.taskRedCountDao().query(id);
        result.addSource(source, new Observer<List<TaskRedCount>>() {
            @Override
            public void onChanged(@NonNull List<TaskRedCount> taskRedCounts) {
                // Removing the source before posting means later database changes are not
                // forwarded; a caller that wants fresh data must query again.
                result.removeSource(source);
                result.postValue(taskRedCounts);
            }
        });
        return result;
    }

    public LiveData<Boolean> insertRedCount(TaskRedCount count) {
        // Delegates to saveRedCount, so both methods behave the same way.
        return saveRedCount(count);
    }


    // Writes to the database on a background thread and reports on the main thread.
    public LiveData<Boolean> saveRedCount(final TaskRedCount count) {
        // Returned right away; it later holds true after the insert, or false if the insert
        // throws.
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        Observable<Boolean> source = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                database.taskRedCountDao().insert(count);
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
        // subscribeOn moves the insert to the io scheduler, and observeOn delivers both outcomes
        // on the main thread.
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        result.postValue(aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error during the insert is reported as false rather than rethrown.
                        result.postValue(false);
                    }
                });
        return result;
    }
}
