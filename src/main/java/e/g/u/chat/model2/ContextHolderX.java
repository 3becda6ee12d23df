/*
 * Wraps a single Android Context given at construction and returns it from getContext.
 */
package e.g.u.chat.model2;

import android.content.Context;

public class ContextHolderX {

    public Context context;

    // Holder constructor
    public ContextHolderX(Context context) {

        this.context = context;
    }

    // Public methods
    public Context getContext() {
        return context;
    }

}
