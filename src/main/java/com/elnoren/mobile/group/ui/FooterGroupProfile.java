/*
 * A footer view that inflates footer_group_profile, switches a ViewFlipper between its loading,
 * content and empty children, and shows or hides a quit row based on a Group's join status and
 * auth flags. Taps on the load view and on the quit button go to an OptionListener.
 * setOptionListener must therefore be called before either can be tapped, or the call on a null
 * listener throws NullPointerException. The view's height is recorded once, after its first
 * layout.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;

import app.net.http2.QueryStrings;

public class FooterGroupProfile extends RelativeLayout {

    /**
     * Set in inflateLayout and used by updateQuitVisibility to read the quit label string.
     */
    public Context context;

    public View contentView;
    public ViewFlipper loadFlipper;
    public View loadView;
    public View loadingView;
    public View noDataView;
    public View quitView;
    public Button quitButton;

    /**
     * Stays 0 until the first global layout pass, when it takes this view's height.
     */
    public int viewHeight = 0;

    public OptionListener optionListener;

    public static final int STATE_LOADING = 0;
    public static final int STATE_CONTENT = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final String exemptGroupId = "199315";

    public FooterGroupProfile(Context context) {
        this(context, null);
    }

    public FooterGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterGroupProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        this.context = context;
        // Inflated without a parent, so the LayoutParams given to addView below set its width and
        // height.
        contentView = LayoutInflater.from(context).inflate(R.layout.footer_group_profile, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);

        ViewTreeObserver observer = getViewTreeObserver();
        // The listener removes itself after its first call, so viewHeight reflects only the first
        // layout and later size changes are not tracked.
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewHeight = FooterGroupProfile.this.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }


    private void bindViews(final View contentView) {

        loadFlipper = (ViewFlipper) contentView.findViewById(R.id.vfLoad);

        loadView = contentView.findViewById(R.id.viewLoad);
        loadView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });

        loadingView = contentView.findViewById(R.id.viewLoading);
        noDataView = contentView.findViewById(R.id.viewNoDataHint);

        quitView = contentView.findViewById(R.id.viewQuit);
        quitButton = (Button) contentView.findViewById(R.id.btnQuit);
        quitButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionListener.onQuit();
                    }
                });
    }

    /**
     * Switches the flipper to child 1 before asking the listener to load again.
     */
    public void reload() {
        showState(STATE_CONTENT);
        optionListener.onReload();
    }

    /**
     * The quit view is shown only when status_join is 1, the group id is not exemptGroupId and the
     * auth quit flag is 1; otherwise it is hidden. A source of 9 skips the show step, so the view
     * keeps whatever visibility it already had.
     */
    public void updateQuitVisibility(Group group, int source) {
        GroupAuth groupAuth = group.getGroupAuth();
        // A null auth is replaced by a new GroupAuth, so the flag reads below need no null checks.
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
        }
        if (group.getStatus_join() == 1 && !QueryStrings.isEqual(group.getId(), exemptGroupId)
                && groupAuth.getQuit() == 1) {
            // When dismiss is 1 the button keeps its current text; only the other branch sets the
            // quit-group label.
            if (groupAuth.getDismiss() == 1) {
                if (source != 9) {
                    quitView.setVisibility(View.VISIBLE);
                }
            } else {
                quitButton.setText(context.getString(R.string.something_xuexitong_quitgroups));
                if (source != 9) {
                    quitView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            quitView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call first makes the flipper visible, then picks child 0, 1 or 2. STATE_ERROR and any
     * other value fall to default and hide the flipper, so showState(3) leaves it GONE.
     */
    public void showState(final int state) {
        loadFlipper.setVisibility(VISIBLE);
        switch (state) {
            case STATE_LOADING:
                loadFlipper.setDisplayedChild(0);
                break;
            case STATE_CONTENT:
                loadFlipper.setDisplayedChild(1);
                break;
            case STATE_EMPTY:
                loadFlipper.setDisplayedChild(2);
                break;
            default:
                loadFlipper.setVisibility(GONE);
                break;
        }
    }

    /**
     * 隐藏退出按钮
     */
    public void hideQuitView() {
        quitView.setVisibility(View.GONE);
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OptionListener {
        void onReload();

        void onQuit();
    }
}
