/*
 * Runs work on RxJava's io scheduler and keeps every resulting Disposable in one
 * CompositeDisposable, so dispose() can cancel them all at once. execute loads data through a
 * DataTask and reports success or failure on the main thread. runAction runs an Action on an io
 * thread and returns no result. Once dispose() has been called, the composite cannot be reused,
 * and anything added to it later is disposed immediately.
 */
package app.attendance.stats;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxExecutor {

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * load() runs on an io thread, while onSuccess and onFailure run on the main thread.
     */
    public <T> void execute(final DataTask<T> task) {
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                T data = task.load();
                // A null result counts as failure. RxJava does not accept null items, so this
                // throws instead, and onFailure receives a "data is null" exception.
                if (data != null) {
                    // No onComplete is ever emitted, so the empty onComplete below is never
                    // reached, and onSuccess is the only success signal.
                    emitter.onNext(data);
                } else {
                    throw new Exception("data is null");
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onError(Throwable e) {
                        task.onFailure(e);
                    }

                    @Override
                    public void onNext(T t) {
                        task.onSuccess(t);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added as soon as the subscription starts, so dispose() can cut it off
                        // before load() finishes.
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void runAction(Action action) {
        // just() emits on the calling thread, and observeOn moves delivery, and with it run(),
        // onto an io thread.
        Disposable disposable = Observable.just(action)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Action>() {
                    @Override
                    public void accept(Action runnable) throws Exception {
                        runnable.run();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions from run() end up here and are only printed; the caller is
                        // not told about them.
                        throwable.printStackTrace();
                    }
                });
        disposables.add(disposable);
    }

    public void dispose() {
        // After this call the CompositeDisposable cannot be reused.
        disposables.dispose();
    }

    /**
     * The callback set used by execute. load may throw or return null, and both outcomes land in
     * onFailure.
     */
    public static abstract class DataTask<T> {

        public abstract T load() throws Exception;

        public abstract void onSuccess(T t);

        public abstract void onFailure(Throwable e);
    }

    public static abstract class Action {
        public abstract void run() throws Exception;
    }
}
