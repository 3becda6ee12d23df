/*
 * Observer whose onChanged ignores every value, null included, so observing with it makes a
 * LiveData active without reacting to what it emits.
 */
package app.course.repository;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class NoopObserver<T> implements Observer<T> {

    @Override
    public void onChanged(@Nullable T t) {

    }
}
