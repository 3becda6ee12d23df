/*
 * Bundles a context with a list of path strings so both travel as one value; the list is kept by
 * reference, not copied.
 */
package editor.holder;

import android.content.Context;

import java.util.List;

public class ContextPathsHolder {
    public Context context;

    public ContextPathsHolder(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public List<String> paths;

    public Context getContext() {
        return context;
    }

    public List<String> getPaths() {
        return paths;
    }
}
