package app.main.core.lifecycle.helper;

/**
 * Asked before the page is swiped back: true when the page still has somewhere to go back to
 * inside itself (a fragment, a web history, an open panel), so the swipe does not close it.
 */
public interface AddedChecker {

    boolean check();
}
