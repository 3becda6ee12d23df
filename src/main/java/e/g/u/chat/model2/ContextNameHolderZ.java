/*
 * Pairs an Android Context with a name string, both set at construction and exposed through public
 * fields and getters.
 */
package e.g.u.chat.model2;

import android.content.Context;

public class ContextNameHolderZ {

    public Context context;
    public String name;

    // Holder constructor
    public ContextNameHolderZ(Context context, String name) {

        this.context = context;
        this.name = name;
    }

    // Public methods
    public Context getContext() {
        return context;
    }
    public String getName() {
         return name;
    }
}
