/*
 * Keeps a local, per-account copy of class and course data in a database and reads it back as
 * model objects. The three save methods turn Clazz or Course models into ClazzCache rows on an
 * RxJava io thread, insert them through the DAO, and report completion as a LiveData<Boolean>.
 * getClazzLiveData works the other way: it reads one row and rebuilds a Clazz with a nested
 * Course. Every row is stamped with the signed-in account's puid and the conversion time, and
 * reads pass that same puid to the DAO along with the class id.
 */
package api.response;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.course.persistence.db.ClazzCache;
import com.elnoren.mobile.course.persistence.db.ClazzCacheDatabase;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.annotations.NonNull;

public class ClazzCacheRepository {

    /**
     * Shared instance created lazily by getInstance; volatile so the double-checked lock below
     * publishes a fully constructed object to other threads.
     */
    private static volatile ClazzCacheRepository instance;
    private ClazzCacheDatabase database;

    public ClazzCacheRepository(Context context) {
        database = ClazzCacheDatabase.getInstance(context);
    }

    /**
     * Only the context of the first call builds the instance; later calls return the same object
     * and ignore their context. The second null check inside the lock stops two threads that both
     * saw null from each creating one.
     */
    public static ClazzCacheRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ClazzCacheRepository.class) {
                if (instance == null) {
                    instance = new ClazzCacheRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Converts on an io thread and inserts only when the row has both a non-empty course id and a
     * non-empty class id; otherwise nothing is written. The LiveData gets true either way, so true
     * means the work ran, not that a row was stored.
     */
    public LiveData<Boolean> saveClazz(Clazz clazz) {
        MediatorLiveData result = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ClazzCache clazzCache = toCache(clazz);
                if (clazzCache != null && !StringUtils3.isEmpty(clazzCache.getCourseId()) && !StringUtils3.isEmpty(clazzCache.getClassId())) {
                    database.clazzCacheDao().insert(clazzCache);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        // postValue rather than setValue, even though this runs on the main
                        // thread, so the value reaches observers on a later main-loop pass.
                        result.postValue(flag);
                    }
                });
        return result;
    }

    /**
     * Same flow and same id check as saveClazz, but the course fields come from target instead of
     * clazz.course.
     */
    public LiveData<Boolean> saveClazzWithCourse(Clazz clazz, Course target) {
        MediatorLiveData result = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Sets role to 4 on the caller's Course object itself before conversion, so the
                // stored row carries role 4 and the caller sees the change too.
                target.role = 4;
                ClazzCache clazzCache = toCacheWithCourse(clazz, target);
                if (clazzCache != null && !StringUtils3.isEmpty(clazzCache.getCourseId()) && !StringUtils3.isEmpty(clazzCache.getClassId())) {
                    database.clazzCacheDao().insert(clazzCache);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        result.postValue(flag);
                    }
                });
        return result;
    }

    /**
     * Writes one row per class of the course in a single insertAll. Exceptions from conversion or
     * insert are printed and swallowed, and true is still posted, so observers get true whether or
     * not anything was written.
     */
    public LiveData<Boolean> saveCourse(Course course) {
        MediatorLiveData result = new MediatorLiveData<>();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // A null course or an empty class list gives an empty list here.
                    database.clazzCacheDao().insertAll(toCaches(course));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        result.postValue(flag);
                    }
                });
        return result;
    }

    /**
     * Delivers at most one value: the first emission from the DAO's LiveData, converted to a Clazz
     * or passed on as null. The source is then detached, so later database changes are not
     * forwarded. The current account's puid is read once, when this method is called.
     */
    public LiveData<Clazz> getClazzLiveData(String clazzId) {
        MediatorLiveData result = new MediatorLiveData<>();
        LiveData<ClazzCache> source = database.clazzCacheDao().getClazzCache(AccountManager.getInstance().getAccount().getPuid(), clazzId);
        result.addSource(source, new Observer<ClazzCache>() {
            @Override
            public void onChanged(@NonNull ClazzCache clazzCache) {
                if (clazzCache != null) {
                    Clazz clazz = convertToClazzInstance(clazzCache);
                    result.removeSource(source);
                    result.postValue(clazz);
                } else {
                    result.removeSource(source);
                    result.postValue(null);
                }
            }
        });
        return result;
    }

    /**
     * Builds a row from a Clazz and its nested course. personid is set from clazz.cpi first and
     * then from course.personid, so a non-empty course personid wins. Example: cpi "11" with
     * course personid "22" stores "22"; cpi "11" with an empty course personid stores "11". Role
     * is only set when a course is present.
     */
    private ClazzCache toCache(Clazz clazz) {
        ClazzCache clazzCache = new ClazzCache();
        clazzCache.setPuid(AccountManager.getInstance().getAccount().getPuid());
        clazzCache.setUpdateTime(System.currentTimeMillis());
        if (clazz != null) {
            clazzCache.setClassId(clazz.id);
            clazzCache.setClazzName(clazz.name);
            clazzCache.setChatid(clazz.chatid);
            clazzCache.setBbsid(clazz.bbsid);
            if (!StringUtils3.isEmpty(clazz.cpi)) {
                clazzCache.setPersonid(clazz.cpi);
            }
            clazzCache.setBbsid(clazz.bbsid);
        }
        if (clazz.course != null) {
            clazzCache.setCourseId(clazz.course.id);
            clazzCache.setCourseName(clazz.course.name);
            clazzCache.setImgUrl(clazz.course.imageurl);
            clazzCache.setIsMirror(clazz.course.isMirror);
            clazzCache.setTeacherfactor(clazz.course.teacherfactor);
            clazzCache.setFid(clazz.course.fid);
            if (!StringUtils3.isEmpty(clazz.course.personid)) {
                clazzCache.setPersonid(clazz.course.personid);
            }
            clazzCache.setRole(clazz.course.role);
        }
        return clazzCache;
    }

    /**
     * Same mapping as toCache, but the course fields are read from the separate course argument,
     * so the Clazz's own nested course is ignored.
     */
    private ClazzCache toCacheWithCourse(Clazz clazz, Course course) {
        ClazzCache clazzCache = new ClazzCache();
        clazzCache.setPuid(AccountManager.getInstance().getAccount().getPuid());
        clazzCache.setUpdateTime(System.currentTimeMillis());
        if (clazz != null) {
            clazzCache.setClassId(clazz.id);
            clazzCache.setClazzName(clazz.name);
            clazzCache.setChatid(clazz.chatid);
            clazzCache.setBbsid(clazz.bbsid);
            if (!StringUtils3.isEmpty(clazz.cpi)) {
                clazzCache.setPersonid(clazz.cpi);
            }
            clazzCache.setBbsid(clazz.bbsid);
        }
        if (course != null) {
            clazzCache.setCourseId(course.id);
            clazzCache.setCourseName(course.name);
            clazzCache.setImgUrl(course.imageurl);
            clazzCache.setIsMirror(course.isMirror);
            clazzCache.setTeacherfactor(course.teacherfactor);
            clazzCache.setFid(course.fid);
            if (!StringUtils3.isEmpty(course.personid)) {
                clazzCache.setPersonid(course.personid);
            }
            clazzCache.setRole(course.role);
        }
        return clazzCache;
    }

    /**
     * Builds one row per entry of course.clazzList, all sharing the course's fields. Here
     * course.bbsid is written after clazz.bbsid and so replaces it, and personid follows the same
     * course-over-cpi rule. A null entry in the list still produces a row that carries only the
     * course fields, the puid and the time.
     */
    private List<ClazzCache> toCaches(Course course) {
        List<ClazzCache> caches = new ArrayList<>();
        if (course == null || course.clazzList == null || course.clazzList.isEmpty()) {
            return caches;
        }
        for (Clazz clazz : course.clazzList) {
            ClazzCache clazzCache = new ClazzCache();
            clazzCache.setPuid(AccountManager.getInstance().getAccount().getPuid());
            clazzCache.setUpdateTime(System.currentTimeMillis());
            if (clazz != null) {
                clazzCache.setClassId(clazz.id);
                clazzCache.setClazzName(clazz.name);
                clazzCache.setChatid(clazz.chatid);
                clazzCache.setBbsid(clazz.bbsid);
                if (!StringUtils3.isEmpty(clazz.cpi)) {
                    clazzCache.setPersonid(clazz.cpi);
                }
            }
            if (course != null) {
                clazzCache.setCourseId(course.id);
                clazzCache.setCourseName(course.name);
                clazzCache.setImgUrl(course.imageurl);
                clazzCache.setIsMirror(course.isMirror);
                clazzCache.setTeacherfactor(course.teacherfactor);
                clazzCache.setFid(course.fid);
                clazzCache.setBbsid(course.bbsid);
                if (!StringUtils3.isEmpty(course.personid)) {
                    clazzCache.setPersonid(course.personid);
                }
                clazzCache.setRole(course.role);
                caches.add(clazzCache);
            }
        }
        return caches;
    }

    /**
     * Rebuilds a Clazz and a new Course from one row. The single stored personid and bbsid fill
     * both clazz.cpi and course.personid, and both clazz.bbsid and course.bbsid. Returns null for
     * a null row.
     */
    private Clazz convertToClazzInstance(ClazzCache cache) {
        if (cache != null) {
            Clazz clazz = new Clazz();
            clazz.id = cache.getClassId();
            clazz.name = cache.getClazzName();
            clazz.cpi = cache.getPersonid();
            clazz.bbsid = cache.getBbsid();
            clazz.chatid = cache.getChatid();

            Course course = new Course();
            course.id = cache.getCourseId();
            course.name = cache.getCourseName();
            course.imageurl = cache.getImgUrl();
            course.isMirror = cache.getIsMirror();
            course.fid = cache.getFid();
            course.bbsid = cache.getBbsid();
            course.personid = cache.getPersonid();
            course.teacherfactor = cache.getTeacherfactor();
            course.role = cache.getRole();
            clazz.course = course;
            return clazz;
        }
        return null;
    }
}
