package app.core.main.loader;

import java.util.List;

/**
 * Receives the items a search loader found.
 */
public interface DataLoadListener<T> {

    void onLoaded(List<T> items);
}
