package app.note.forward;

import android.content.Context;
import android.view.View;

/**
 * Header of a pull-to-refresh list: the list asks it for its view and tells it the pull state (pull, release,
 * loading, done). isReturnHeight: the list springs back to the header's height while loading.
 */
public abstract class PullToRefreshBaseHeader {
    public final Context context;
    public final boolean isReturnHeight;
    public View headerView;
    /** Background resource of the header, -1 when unset. */
    public int headerBackgroundRes = -1;
    /** Background set by the screen; wins over headerBackgroundRes. -1 when unset. */
    public int customBackgroundRes = -1;

    public PullToRefreshBaseHeader(Context context, boolean isReturnHeight) {
        this.context = context;
        this.isReturnHeight = isReturnHeight;
    }

    public void setHeaderBackgroundRes(int res) {
        headerBackgroundRes = res;
    }

    public void setCustomBackgroundRes(int res) {
        customBackgroundRes = res;
    }

    public abstract View createHeaderView();

    /** The list is refreshing. */
    public abstract void showLoading();

    /** Pulled far enough: letting go refreshes. */
    public abstract void showRelease();

    /** Back to the "pull to refresh" state. */
    public abstract void resetHeader();

    public abstract void hideArrow();

    public abstract void onScroll(float deltaY, int scrollY);

    public abstract void onRefreshComplete();
}
