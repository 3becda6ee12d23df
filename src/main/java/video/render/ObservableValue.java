/*
 * Holds one value and a list of observers, with every method synchronized on the instance.
 * setValue stores the value and sends it to each observer through onValueSet. dispatchValue sends
 * onDispatch without storing anything, so only stored values reach observers added later.
 */
package video.render;

import java.util.LinkedList;

public class ObservableValue<T> {
    public LinkedList<ValueObserver<T>> observers = new LinkedList<>();
    public Object value;

    public synchronized void addObserver(ValueObserver<T> observer) {
        if (observers.contains(observer)) {
            return;
        }

        observers.add(observer);
        // A new observer gets onAttach, then the stored value if it is non-null. Adding the same
        // observer twice is ignored.
        observer.onAttach();

        if (value != null) {
            observer.onValueSet(value);
        }
    }

    public synchronized boolean hasObservers() {
        return !observers.isEmpty();
    }

    public synchronized void dispatchValue(T value) {
        for (ValueObserver<T> observer : observers) {
            observer.onDispatch(value);
        }
    }

    public synchronized void setValue(Object value) {
        this.value = value;

        for (ValueObserver<T> observer : observers) {
            observer.onValueSet(value);
        }
    }

    // A null observer detaches and removes all observers.
    public synchronized void removeObserver(ValueObserver<T> observer) {
        if (observer != null) {
            observer.onDetach();
            observers.remove(observer);
        } else {
            for (ValueObserver<T> o : observers) {
                o.onDetach();
            }
            observers.clear();
        }
    }
    public synchronized void clearObservers() {
        removeObserver(null);
    }
}
