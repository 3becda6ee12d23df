/*
 * Builds the bottom section of a course detail page: one button that either drops the course or
 * dismisses the class, plus a load footer kept hidden as an end-of-list marker. Construction
 * inflates and binds the views and caches the signed-in user id. setCourseData chooses the button
 * text by whether the user is the course's teacher. A click goes to the CourseDetailListener
 * together with that flag; the listener is looked up at click time, so it may be registered before
 * or after the data.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

/**
 * 课程详情页面，底部视图，退课解散班级按钮模块
 */


public class CourseDetailFooter extends RelativeLayout {

    public ViewGroup quitGroupLayout;
    public Button quitButton;
    public View memberMoreView;
    public View loadFooterView;
    public TextView loadingText;
    public View footerView;

    public EMGroup group;
    public ContactPersonInfo personInfo;
    public String currentUid;
    public Context context;


    public interface CourseDetailListener {
        /**
         * isOwner tells the receiver whether the action dismisses the class or drops the course.
         */
        void onGroupAction(EMGroup group, boolean isOwner);
    }

    /**
     * Returns the current listener, which is null until one is set; the click handler checks for
     * that.
     */
    public static CourseDetailListener getListener(CourseDetailFooter courseDetailFooter) {
        return courseDetailFooter.listener;
    }

    public CourseDetailListener listener;

    public CourseDetailFooter(Context context) {
        super(context);
        init(context);
    }

    public CourseDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseDetailFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCourseDetailFooterListener(CourseDetailListener l) {
        this.listener = l;
    }

    private void init(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(R.layout.view_course_detail_footer, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, layoutParams);
        bindViews(footerView);
        // The user id is read once, so an account must exist before this view is created.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    private void bindViews(View view) {
        quitGroupLayout = view.findViewById(R.id.rlQuitGroup);
        quitButton = view.findViewById(R.id.btnQuitGroup);
        // The quit row starts hidden.
        quitGroupLayout.setVisibility(View.GONE);

        memberMoreView = view.findViewById(R.id.v_member_more);

        loadFooterView = view.findViewById(R.id.vLoadFooter);
        // The spinner is hidden, the text becomes the list-end string, and the whole footer stays
        // hidden until a caller shows it.
        loadingText = loadFooterView.findViewById(R.id.tv_loading);
        final View headProgressBar = loadFooterView.findViewById(R.id.head_progressBar);
        headProgressBar.setVisibility(GONE);
        loadingText.setText(view.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(GONE);
    }

    public void setCourseData(final EMGroup group, final ChatCourseInfo chatCourseInfo) {
        // A null group leaves the views unchanged; chatCourseInfo is read without a check, so it
        // must be non-null whenever group is.
        if (group == null) {
            return;
        }
        this.group = group;
        // Ownership comes from the course info's teacher flag rather than from the group owner, so
        // currentUid plays no part here.
        final boolean isOwner = chatCourseInfo.isTeacher();

        // The row is set hidden again, so this call does not reveal it; it only prepares the
        // button's text and click behaviour.
        quitGroupLayout.setVisibility(View.GONE);
        // Teachers see "解散班级" (dismiss class); everyone else sees "退课" (drop course).
        if (isOwner) {
            quitButton.setText("解散班级");
        } else {
            quitButton.setText("退课");
        }
        // group and isOwner are fixed for each call; a new setCourseData installs a listener with
        // the new values.
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(CourseDetailFooter.this) != null) {
                    getListener(CourseDetailFooter.this).onGroupAction(group, isOwner);
                }
            }
        });
    }
}
