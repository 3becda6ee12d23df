package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MsgReadUsers;

import app.lifecycle.BaseActivity;
import e.g.u.chat.model.GroupWrapper;
import app.video.upload.ChatManager;
import app.chat.adapter.GroupMsgListFragment;
import app.chat.adapter.GroupMsgUnreadFragment;
import app.chat.message.ReadStatusManager;
import app.widget.ToastUtils2;

/**
 * 群消息已读未读跟踪界面
 */
public class GroupMsgReadersActivity extends BaseActivity {
    public RadioGroup tabGroup;
    public RadioButton readTab;
    public RadioButton unreadTab;
    public ViewPager viewPager;

    public GroupWrapper chatGroup;
    public String msgId;

    public GroupMsgUnreadFragment unreadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_msg_readers);
        bindViews();

        String chatId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        MsgReadUsers readUsers = ReadStatusManager.getInstance().getReadUsers(msgId);
        chatGroup = ChatManager.getGroupWrapper(chatId);

        // The group info is treated as unusable when it reports more than one member but lists no
        // admins and no members. The sole-member case is still accepted.
        if (chatGroup == null || (chatGroup.getMemberCount() > 1 && chatGroup.getAdmins().isEmpty() && chatGroup.getMembers().isEmpty())) {
            ToastUtils2.show(this, getString(R.string.fail_to_get_group_chat_info));
            finish();
        } else {
            // readUsers is used without a null check, so it must exist for this msgId.
            int readUserCount = readUsers.getReadUserCount();
            // The unread count is the tracked total minus the read count. For example, 10 tracked
            // and 3 read gives 7 unread.
            int unReadUserCount = readUsers.size() - readUserCount;
            unreadTab.setText("未读(" + unReadUserCount + ")");
            readTab.setText("已读(" + readUserCount + ")");
        }
    }

    private void bindViews() {
        tabGroup = findViewById(R.id.rg_head);
        readTab = findViewById(R.id.rb_tab_left);
        unreadTab = findViewById(R.id.rb_tab_right);
        viewPager = findViewById(R.id.viewpager);

        // The pager is set up before onCreate decides whether to finish, so its fragments may be
        // created even for an invalid group.
        viewPager.setAdapter(new ReadersPagerAdapter(getSupportFragmentManager()));
        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the read list and page 1 the unread list; the tab clicks and
                // onPageSelected rely on this order.
                viewPager.setCurrentItem(0, false);
            }
        });
        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tabGroup.check(readTab.getId());
                } else {
                    tabGroup.check(unreadTab.getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void updateReadTitle(int count) {
        readTab.setText("已读(" + count + ")");
    }

    /**
     * A count of zero hides the unread page's remind control; the count is pushed only after that
     * page has been created.
     */
    public void updateUnreadTitle(int count) {
        unreadTab.setText("未读(" + count + ")");
        if (unreadFragment != null) {
            unreadFragment.setRemindVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public class ReadersPagerAdapter extends FragmentStatePagerAdapter {
        public ReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                //已读
                Fragment fragment = new GroupMsgListFragment();
                // Both pages receive the launching intent's extras, plus a "read" flag. getExtras
                // returns a fresh copy, so the flag set for one page does not reach the other.
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("read", true);
                fragment.setArguments(bundle);
                return fragment;
            } else {
                //未读
                unreadFragment = new GroupMsgUnreadFragment();
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("read", false);
                unreadFragment.setArguments(bundle);
                return unreadFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
