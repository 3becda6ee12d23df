package com.selnevio.recordereditor.activity;

import lib.ui.util.KeyboardObserver;

/**
 * Lets the web page re-adjust its layout whenever the observed keyboard state changes.
 */
public class RefreshListener implements KeyboardObserver.Listener {

    private final WebPageActivity activity;

    public RefreshListener(WebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShown(int position) {
        // Both keyboard transitions run the same relayout; the position argument is ignored, so
        // only the change itself matters, not where the keyboard sits.
        WebPageActivity.adjustLayout(activity);
    }

    @Override
    public void onHidden(int position) {
        WebPageActivity.adjustLayout(activity);
    }
}
