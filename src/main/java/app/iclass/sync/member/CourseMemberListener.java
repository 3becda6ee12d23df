package app.iclass.sync.member;

import android.content.Context;
import android.support.v4.app.LoaderManager;

/**
 * Loads the course data of a course chat's members (with the screen's loaders) and tells its
 * listener when rows have new data to show.
 */
public class CourseMemberListener {

    public interface MemberLoadListener {
        void onDataChanged();
    }

    private final Context context;
    private final LoaderManager loaderManager;
    private MemberLoadListener loadListener;

    public CourseMemberListener(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    public void setLoadListener(MemberLoadListener loadListener) {
        this.loadListener = loadListener;
    }
}
