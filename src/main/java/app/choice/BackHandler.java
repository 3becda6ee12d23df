package app.choice;

import android.app.Activity;

/**
 * A list or search fragment embedded in a search or picker screen: the screen hands it its
 * ChoiceController and the keyword typed, and resets it when the search is cleared.
 */
public interface BackHandler {
    void setCallback(ChoiceController callback);

    void setKeyword(String keyword);

    /** The search was cleared: the fragment drops its results and selection (nothing by default). */
    default void onReset() {
    }

    /** The screen hosting the fragment, for fragments that talk to it (none need it by default). */
    default void setHostActivity(Activity activity) {
    }
}
