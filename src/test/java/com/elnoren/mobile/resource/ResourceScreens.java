package com.elnoren.mobile.resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the resource part's job tests share: a wait that lets the screens lay out, and a laid-out row by its text. */
public final class ResourceScreens {

    private ResourceScreens() {
    }

    /** Runs the main looper (layout frames included) until done holds, at most 10 s, and asserts that it does. */
    public static void awaitShown(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /** The child of the list whose views show the text, if it is laid out with a height; else null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getHeight() > 0 && child.getVisibility() == View.VISIBLE && shows(child, text)) {
                return child;
            }
        }
        return null;
    }

    /** Whether a visible TextView with a height under the view shows the text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return view.getHeight() > 0 && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
