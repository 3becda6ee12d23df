/*
 * Base class for a background load whose outcome is published through LiveData. A subclass
 * implements compute, which runs on the RxJava io scheduler. Its Resource2 is then delivered on
 * the Android main thread to postResult, which stores it in liveData. load records the parameters,
 * posts a loading state, subscribes, and returns the same liveData instance on every call.
 */
package reader.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.network.Resource2;
import reader.bitmap.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class LiveDataLoader<Params, Result> {
    
    /**
     * Read by the observable only when it is subscribed, so load assigns it before subscribing. A
     * later load overwrites it.
     */
    public Params params;
    public final MediatorLiveData<Resource2<Result>> liveData = new MediatorLiveData<>();

    /**
     * The observable is cold: each subscription runs compute again. An exception thrown by compute
     * reaches onError instead of the caller.
     */
    public Observable<Resource2<Result>> observable = Observable
            .create(new ObservableOnSubscribe<Resource2<Result>>() {
                @Override
                public void subscribe(ObservableEmitter<Resource2<Result>> emitter)
                        throws Exception {
                    emitter.onNext(compute(params));
                    emitter.onComplete();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    public void onStart(Params params) {
        // Runs on the caller's thread and ends in setValue, so load must be called on the main
        // thread.
        postResult(Resource2.loading(null));
    }

    @WorkerThread
    @NonNull public abstract Resource2<Result> compute(Params params);

    public void onFinished() {
    }

    @MainThread
    public void postResult(Resource2<Result> result) {
        // Skips a result equal to the current value, so observers are not notified twice for the
        // same state.
        if (!CollectionUtils.equalsSafe(liveData.getValue(), result)) {
            liveData.setValue(result);
        }
    }

    public final LiveData<Resource2<Result>> load(Params params) {
        this.params = params;
        onStart(params);
        // The Disposable is not kept, so a started load cannot be cancelled and runs until compute
        // returns.
        observable.subscribe(new Observer<Resource2<Result>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Resource2<Result> result) {
                postResult(result);
            }

            @Override
            public void onError(Throwable e) {
                // A failure becomes an error resource carrying the exception and its message.
                // onFinished runs on both the error and completion paths.
                postResult(Resource2.error(e, e.getMessage(), null));
                onFinished();
            }

            @Override
            public void onComplete() {
                onFinished();
            }
        });
        return liveData;
    }
}
