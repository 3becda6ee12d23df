package app.rx;

import io.reactivex.functions.Consumer;

/**
 * Receives the one result (such as a permission request's granted flag) of an observable.
 */
public abstract class ResultConsumer<T> implements Consumer<T> {
}
