package video.render;

/**
 * Watches an ObservableValue: told when attached and detached, of each value set, and of each value dispatched.
 */
public interface ValueObserver<T> {
    void onAttach();

    void onValueSet(Object value);

    void onDispatch(T value);

    void onDetach();
}
