/*
 * Runs a background computation and exposes its outcome as LiveData of Resource2. execute stores
 * the parameters and posts a loading value through onPrepare. It then subscribes to an Observable
 * that calls compute on the computation scheduler and delivers the result on the main thread.
 * There, postResult writes the result into the one MediatorLiveData this task owns. Subclasses
 * supply compute and may override onPrepare and onFinished.
 */
package app.attendance.stats;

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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class LiveResultTask<Params, Result> {

    private Params params;
    private final MediatorLiveData<Resource2<Result>> liveData;
    /**
     * Built once in the constructor. Each subscription reruns compute and reads the params field
     * as it is at that moment.
     */
    private Observable observable;

    public LiveResultTask() {
        liveData = new MediatorLiveData<>();
        observable = Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<Result>> emitter) throws Exception {
                // Reads the field rather than a captured value, so calling execute again before
                // this runs makes the earlier subscription compute with the newer params.
                emitter.onNext(compute(params));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected void onPrepare(Params params) {
        postResult(Resource2.<Result>loading(null));
    }

    @NonNull
    @WorkerThread
    protected abstract Resource2<Result> compute(Params params);


    protected void onFinished() {
    }

    @MainThread
    protected void postResult(@NonNull Resource2<Result> result) {
        // Skips setValue when CollectionUtils.equalsSafe reports the new value equal to the
        // current one, so observers are not notified again for the same result. setValue must run
        // on the main thread.
        if (!CollectionUtils.equalsSafe(liveData.getValue(), result)) {
            liveData.setValue(result);
        }
    }

    /**
     * Must be called on the main thread, because onPrepare reaches setValue directly. Every call
     * returns the same LiveData. The Disposable is not kept, so the subscription cannot be
     * cancelled from here.
     */
    public final LiveData<Resource2<Result>> execute(Params params) {
        this.params = params;
        onPrepare(params);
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
                // An exception thrown from compute arrives here and becomes an error resource with
                // no data. onFinished then runs, just as it does after a normal completion.
                postResult(Resource2.<Result>error(e, null));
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
