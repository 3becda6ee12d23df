/*
 * Pairs a context with a text string in one carrier object; both fields are public and can be
 * reassigned after construction.
 */
package editor.holder;

import android.content.Context;

public class ContextTextHolder {
    public Context context;

    public ContextTextHolder(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public String text;

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }
}
