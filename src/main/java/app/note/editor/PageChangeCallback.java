package app.note.editor;

import app.chat.adapter.ExpressionInputCallback;

/**
 * Adds a callback carrying the page index that is now current.
 */
public interface PageChangeCallback extends ExpressionInputCallback {
    void onPageChanged(int currentItem);
}
