/*
 * Caches cloud file listings in a local database, keyed by cloud user id, cloud type and folder id
 * (cfid). queryFiles delivers one snapshot of a listing. replaceFiles deletes and inserts a
 * listing on the calling thread. saveFiles first stamps each file with the key and then does the
 * same delete and insert on an io thread. fetchQuestionCount is a plain network request built
 * against a URL from ServerUrls and uses no token interceptor.
 */
package app.dalnetia.request.cache;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.persistence.db.CloudListDatabase;

import app.network.ApiClients;
import app.network.Resource2;
import app.cloud.upload.url.DalneTiaApi;
import app.misavio.ServerUrls;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class CloudLocalCache {

    public static volatile CloudLocalCache instance;
    public CloudListDatabase database;

    public CloudLocalCache(Context context) {
        database = CloudListDatabase.getInstance(context);
    }

    /**
     * Only the context of the first call is used; later calls get the existing instance whatever
     * context they pass.
     */
    public static CloudLocalCache getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudLocalCache.class) {
                if (instance == null) {
                    instance = new CloudLocalCache(context);
                }
            }
        }
        return instance;
    }

    public synchronized LiveData<List<DalneTiaFile1>> queryFiles(String cloudUserId, int cloudType, String cfid) {
        MediatorLiveData<List<DalneTiaFile1>> result = new MediatorLiveData<>();
        LiveData<List<DalneTiaFile1>> source = database.getDalneTiaDao().queryFiles(cloudUserId, cloudType, cfid);
        result.addSource(source, new Observer<List<DalneTiaFile1>>() {
            @Override
            public void onChanged(@NonNull List<DalneTiaFile1> dalneTiaFiles) {
                // Removing the source on its first emission means result delivers a single
                // snapshot, and later database changes for the same key are not forwarded.
                result.removeSource(source);
                result.postValue(dalneTiaFiles);
            }
        });
        return result;
    }

    public synchronized void replaceFiles(String cloudUserId, int cloudType, String cfid, List<DalneTiaFile1> files) {
        // The files are inserted as given; unlike saveFiles, this does not set their cfid,
        // cloudUserId or cloudType.
        database.getDalneTiaDao().deleteFiles(cloudUserId, cloudType, cfid);
        database.getDalneTiaDao().insertFiles(files);
    }

    public void saveFiles(final String cloudUserId, final int cloudType, final String cfid, final List<DalneTiaFile1> files) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                for (DalneTiaFile1 file : files) {
                    // Stamping each file with the key ties it to the listing that deleteFiles
                    // clears, so the next save for the same key replaces it.
                    file.setCfid(cfid);
                    file.setCloudUserId(cloudUserId);
                    file.setCloudType(cloudType);
                }
                database.getDalneTiaDao().deleteFiles(cloudUserId, cloudType, cfid);
                database.getDalneTiaDao().insertFiles(files);
                emitter.onNext(true);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) throws Exception {

            }
        });

    }

    public LiveData<Resource2<DataModel<QuestionInfo>>> fetchQuestionCount(DalneTiaFile1 file) {
        // The full URL is the import-export base followed by "que/question-num", and it is passed
        // to the request as its URL together with the file's puid, resid and objectId.
        String questCountUrl = ServerUrls.importExportUrl + "que/question-num";
        return ApiClients.builder()
                .setBaseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .getQuestionInfo(questCountUrl, file.getPuid(), file.getResid(), file.getObjectId());
    }
}
