/*
 * Shows either the list of people someone follows or the list of their followers, using three
 * Intent extras: the target account, whether it is the signed-in user, and the list type. onCreate
 * reads those extras before initViews and setupContent run, because setupContent builds both the
 * title and the fragment from them. The title depends on the list type and, for another person, on
 * their sex value. The fragment class depends on currentUser, while the isfollower and ui_flag
 * arguments depend only on the list type.
 */
package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.R;

import app.contacts.select.FollowerListFragment;
import app.study.social.contacts.select.LessonMeetingState;
import app.lifecycle.BaseActivity;

public class PersonAttentionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Compared against the attentionType extra; in setupContent any value other than
     * TYPE_FOLLOWING gets the followers wording.
     */
    public static final int TYPE_FOLLOWING = 1; //关注
    public static final int TYPE_FOLLOWERS = 2; //粉丝

    public Button backButton;
    public TextView titleView;

    public FragmentManager fragmentManager;
    public boolean currentUser = false; //是否是自己
    public Account account;
    public int attentionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personattention);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // getExtras() returns null when the Intent carries no extras, so launchers must always
        // supply a bundle here.
        currentUser = data.getBoolean("isCurrentUser", false);
        // Only read when currentUser is false, both for the sex-based title and the user argument
        // of the fragment.
        account = data.getParcelable("user");
        // getInt defaults to 0, which matches neither type constant.
        attentionType = data.getInt("attentionType");
        initViews();
        setupContent();
    }

    private void setupContent() {
        String title;
        if (currentUser) {
            // For the signed-in user the title is fixed text for either the following or the
            // followers list, with no pronoun.
            title = attentionType == TYPE_FOLLOWING ? "我关注的人" : "关注我的人";
        } else {
            // account must be non-null on this path, since it is dereferenced for the pronoun
            // choice.
            int sex = account.getSex();
            String man = "他";
            String woman = "她";
            String ta = "ta";
            if (attentionType == TYPE_FOLLOWING) {
                // sex 1 picks 他, 0 picks 她, and any other value falls back to ta; e.g. sex 2 with
                // TYPE_FOLLOWING gives ta关注的人.
                title = (sex == 1 ? man : (sex == 0 ? woman : ta)) + "关注的人";
            } else {
                title = "关注" + (sex == 1 ? man : (sex == 0 ? woman : ta)) + "的人";
            }
        }
        titleView.setText(title);

        // replace swaps whatever is in the frame container, so running this again on recreation
        // leaves a single list fragment rather than stacking them.
        Fragment fragment = createFragment(attentionType);
        fragmentManager.beginTransaction().replace(R.id.fl_frame_context,
                fragment).commit();
    }

    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Both list types choose between the same two fragment classes and differ only in isfollower,
     * 1 for following and 0 for followers. ui_flag is 11 in all four branches, and only the
     * other-person branches pass the account under user. A type matching neither constant returns
     * null.
     */
    public Fragment createFragment(int attentionType) {
        Fragment fragment = null;
        Bundle args = null;
        switch (attentionType) {
            case TYPE_FOLLOWING:
                if (currentUser) {
                    fragment = new FollowerListFragment();
                    args = new Bundle();
                    args.putInt("isfollower", 1);
                    args.putInt("ui_flag", 11);
                } else {
                    fragment = new LessonMeetingState();
                    args = new Bundle();
                    args.putInt("isfollower", 1);
                    args.putInt("ui_flag", 11);
                    args.putParcelable("user", account);
                }
                fragment.setArguments(args);
                break;
            case TYPE_FOLLOWERS:
                if (currentUser) {
                    fragment = new FollowerListFragment();
                    args = new Bundle();
                    args.putInt("isfollower", 0);
                    args.putInt("ui_flag", 11);
                } else {
                    fragment = new LessonMeetingState();
                    args = new Bundle();
                    args.putInt("isfollower", 0);
                    args.putInt("ui_flag", 11);
                    args.putParcelable("user", account);
                }
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }


    @Override
    public void onClick(View v) {
        // The back button simply closes the screen; no result is set.
        if (v.getId() == R.id.btnLeft) {
            finish();
        }
    }
}
