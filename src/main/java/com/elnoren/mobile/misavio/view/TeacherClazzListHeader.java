/*
 * A vertical header view whose child views come from a layout inflated into itself, with setters
 * that fill or toggle them. initHeader looks up the cover, play button, item row container and
 * create button, and routes the search, play and create clicks to one listener. setUp replaces the
 * item list and rebuilds one TextView row per HeaderItem. The view fields stay null until
 * initHeader runs, which setUp and setCourseCover trigger lazily. Until then clearItems only
 * clears the list, and the show and hide methods do nothing. Each click handler reads the listener
 * when the click happens, so the listener can be set or replaced at any time, and clicks are
 * dropped while it is null.
 */
package com.elnoren.mobile.misavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.HeaderItem;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader2;

/**
 * Header of a teacher's class list: the course cover (with a play button when the course has an
 * intro video), the course entries (resources, chapters, statistics ...), a search bar and the
 * "new class" button, which needs the course setting right.
 */
public class TeacherClazzListHeader extends LinearLayout {

    /**
     * Receives every click from the header. Each handler skips the call when no listener is set.
     */
    public interface OnItemOperationListener {
        void onItemClick(HeaderItem item);

        void onSearchClick();

        void onVideoClick();

        void onCreateClazzClick();
    }

    /**
     * All view fields are null until initHeader looks them up.
     */
    private View coverLayout;
    private ImageView coverView;
    private ImageView videoView;
    private LinearLayout itemContainer;
    private View createView;
    /**
     * The items behind the rows shown. getItems returns this same list, so a caller's edits change
     * it without redrawing the rows until setUp runs again.
     */
    private final List<HeaderItem> items = new ArrayList<>();
    private OnItemOperationListener listener;

    public TeacherClazzListHeader(Context context) {
        this(context, null);
    }

    public TeacherClazzListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views become children of this LinearLayout, which
        // is what lets findViewById in initHeader find them.
        LayoutInflater.from(context).inflate(R.layout.view_teacher_clazz_list_header, this, true);
    }

    /** Finds the views and wires the clicks; call once after construction. */
    public void initHeader() {
        coverLayout = findViewById(R.id.fl_clazz_cover);
        coverView = findViewById(R.id.iv_clazz_course_cover);
        videoView = findViewById(R.id.iv_clazz_course_video);
        itemContainer = findViewById(R.id.ll_clazz_header_items);
        createView = findViewById(R.id.tv_clazz_create);
        // The search view is not kept in a field. Its only wiring is this click listener.
        findViewById(R.id.tv_clazz_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after initHeader still receives
                // the click.
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick();
                }
            }
        });
        createView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateClazzClick();
                }
            }
        });
    }

    public void setOnItemOperationListener(OnItemOperationListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        // Before initHeader the container is null, so only the list is cleared.
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
    }

    public void setUp(List<HeaderItem> headerItems) {
        // Lazy setup, so setUp works even when initHeader was never called.
        if (itemContainer == null) {
            initHeader();
        }
        // Replaces instead of appending. A null list leaves the header with no rows.
        items.clear();
        if (headerItems != null) {
            items.addAll(headerItems);
        }
        itemContainer.removeAllViews();
        for (final HeaderItem item : items) {
            // Inflated against the container so its layout params apply, but not attached. The row
            // is added explicitly below.
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_teacher_course_header, itemContainer, false);
            view.setText(item.getTitle());
            // Places the icon above the text. The three zeros mean no drawable at the left, right
            // or bottom.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            // The loop variable is final and captured per row, so each row reports its own
            // HeaderItem. Three items give three rows, and tapping the second one passes the
            // second item.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            itemContainer.addView(view);
        }
    }

    public List<HeaderItem> getItems() {
        return items;
    }

    /** Shows the cover image; the play button appears only when the course has a video. */
    public void setCourseCover(String url, boolean hasVideo) {
        // Lazy setup keyed on coverView, in case the cover is set before any item list.
        if (coverView == null) {
            initHeader();
        }
        ImageLoader2.load(getContext(), url, coverView);
        // GONE both hides the play button and frees its space, so a course without a video shows
        // the bare cover.
        videoView.setVisibility(hasVideo ? VISIBLE : GONE);
    }

    /**
     * This and the three show/hide methods below do nothing before initHeader, because their view
     * field is still null.
     */
    public void showCourseCover() {
        if (coverLayout != null) {
            coverLayout.setVisibility(VISIBLE);
        }
    }

    public void hideCourseCover() {
        if (coverLayout != null) {
            coverLayout.setVisibility(GONE);
        }
    }

    public void showCourseSetting() {
        if (createView != null) {
            createView.setVisibility(VISIBLE);
        }
    }

    public void hideCourseSetting() {
        if (createView != null) {
            createView.setVisibility(GONE);
        }
    }
}
