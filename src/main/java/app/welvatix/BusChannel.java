package app.welvatix;

import android.arch.lifecycle.MutableLiveData;

/**
 * One channel of the in-process event bus: the last value sent, delivered to its observers.
 */
public class BusChannel<T> extends MutableLiveData<T> {
}
