/*
 * Plain holder pairing a Context with a name. Both fields are public and mutable, and the getters
 * return them unchanged.
 */
package app.attachment.ui.holder;

import android.content.Context;

public class AttachmentTarget {

    public Context context;

    public String name;

    public AttachmentTarget(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

}
