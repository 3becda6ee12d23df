/*
 * Combines a local LiveData and a network call into one MediatorLiveData of Resource2. The first
 * local value decides, through `shouldFetch`, whether to fetch. While fetching, local updates go
 * out as loading. A saveable response is saved on an io thread, then a fresh `loadFromDb` source
 * is emitted as success, or as error if saving fails. A response that is not saveable calls
 * `onFetchFailed` and emits errors carrying the local data.
 */
package app.network;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

public abstract class NetworkBoundResource<ResultType, RequestType> {

    public MediatorLiveData<Resource2<ResultType>> result = new MediatorLiveData<>();


    @MainThread
    public NetworkBoundResource() {
        result.setValue(Resource2.loading());

        final LiveData<ResultType> dbSource = loadFromDb();

        result.addSource(dbSource, data -> {
            // Removing the source first means only the first local value makes the fetch decision.
            result.removeSource(dbSource);

            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> result.setValue(Resource2.success(newData)));
            }
        });
    }

    // saves the response, then reloads the local data into the result
    @MainThread
    private void saveAndRefresh(@NonNull final Resource2<RequestType> response) {
        // Exceptions thrown by `saveCallResult` reach the error handler, which still adds a new
        // `loadFromDb` source and emits its values as errors. Each call adds another `loadFromDb`
        // source to the result.
        Observable
                .create(emitter -> {
                    saveCallResult(response.data);
                    emitter.onNext(response);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> result.addSource(loadFromDb(), newData -> result.setValue(Resource2.success(newData))), throwable -> result.addSource(loadFromDb(), newData -> result.setValue(Resource2.error(throwable, newData))));
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        result.addSource(dbSource, newData -> result.setValue(Resource2.loading(newData)));

        result.addSource(createCall(), response -> {
            // Responses whose status is neither success nor error, such as loading, are ignored.
            // `isSaveable` decides for both success and error responses.
            if (response.isSuccess() || response.isError()) {
                if (isSaveable(response)) {
                    // The local source is removed first, so its updates stop being re-sent as
                    // loading once the response is handled.
                    result.removeSource(dbSource);
                    saveAndRefresh(response);
                } else {
                    onFetchFailed();
                    result.removeSource(dbSource);
                    result.addSource(dbSource, newData -> result.setValue(Resource2.error(response.code, response.error, newData)));
                }
            }
        });
    }


    @WorkerThread
    public abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    public abstract boolean isSaveable(@NonNull Resource2<RequestType> response);

    @MainThread
    public boolean shouldFetch(@Nullable ResultType data) {
        return true;
    }

    @MainThread
    @NonNull
    public abstract LiveData<ResultType> loadFromDb();

    @MainThread
    @NonNull
    public abstract LiveData<Resource2<RequestType>> createCall();

    @MainThread
    public void onFetchFailed() {

    }

    public final LiveData<Resource2<ResultType>> asLiveData() {
        return result;
    }
}
