/*
 * RxJava DisposableObserver whose stream callbacks are empty. Subclasses supply onProgress,
 * onSuccess and onFailure, and dispatchProgress forwards to onProgress.
 */
package cloud.belrafen.upload;

public abstract class ProgressSubscriber<T> extends io.reactivex.observers.DisposableObserver<T> {

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    public void dispatchProgress(long progress, long total) {
        onProgress(progress, total);
    }

    public abstract void onProgress(long progress, long total);
    public abstract void onSuccess(T t);
    public abstract void onFailure(Throwable e);
}
