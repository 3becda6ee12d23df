/*
 * Shows one contact in a sortable friend list: display name with search highlighting, school,
 * avatar and an optional source label, with swipe-style action buttons on the right. The name
 * comes from ContactManager's stored remark for the uid, falling back to the contact's show name.
 * Tapping the avatar opens a chat using the contact's uid, which must parse as an int. The three
 * swipe methods set which right-side buttons are visible and set the container's right margin to
 * the negative of their width. setShowFromLabel must be called before bindPerson to take effect,
 * since the label is filled only during binding.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;

import app.contacts.ContactManager;
import app.registry.ServiceRegistry;
import app.media.HighlightUtils;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

public class FriendItemSortView extends LinearLayout {
    public Context context;
    /**
     * Read only inside bindPerson; it never hides a label that an earlier bind made visible.
     */
    public boolean showFromLabel = false; // 是否显示好友来源
    public ContactPersonInfo personInfo;

    public View itemContainer;
    public CheckBox checkBox;
    public ImageView iconView;
    public TextView nameView;
    public TextView deleteButton;
    public TextView attentionDeleteButton;
    public LinearLayout attentionLayout;
    public TextView attentionMeView;
    public TextView moveButton;
    public TextView schoolView;
    public TextView attentionView;
    public ImageView rightArrow;
    public TextView countView;
    public TextView groupNameView;
    public TextView timeView;
    public TextView fromLabel;  // 来源

    public FriendFlowerData flowerData;
    /**
     * Obtained once in the constructor and used to swap the show name for a stored remark name.
     */
    public ContactManager remarkManager;
    public StatisUserDataView userFlowerView;

    public FriendItemSortView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attrs, so both paths get context and
     * remarkManager set.
     */
    public FriendItemSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        remarkManager = ContactManager.getInstance(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        itemContainer = findViewById(R.id.itemContainerls);

        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        deleteButton = (TextView) findViewById(R.id.tvDelete);
        attentionDeleteButton = (TextView) findViewById(R.id.tvAttentionDelete);
        moveButton = (TextView) findViewById(R.id.tvMove);
        schoolView = (TextView) findViewById(R.id.tv_unit);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        rightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        countView = (TextView) findViewById(R.id.tvCount);
        groupNameView = (TextView) findViewById(R.id.tvGroupName);
        timeView = (TextView) findViewById(R.id.tvTime);

        userFlowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        attentionMeView = (TextView) findViewById(R.id.tvAttentionMe);
        attentionLayout = (LinearLayout) findViewById(R.id.linearl_attention);
        fromLabel = (TextView) findViewById(R.id.tvFrom);
    }

    public void setShowAttentionDelButton(boolean show) {
        // The move and delete buttons are always hidden here, whatever show is.
        deleteButton.setVisibility(GONE);
        moveButton.setVisibility(GONE);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        int progress = DisplayUtils.dpToPx(getContext(), 80);
        attentionDeleteButton.setVisibility(show ? VISIBLE : GONE);
        // Shown: minus 80 dp, e.g. -240 px at density 3; hidden: margin 0.
        lp.rightMargin = -(show ? progress : 0);
        itemContainer.setLayoutParams(lp);
    }

    public void setShowDelButton(boolean show) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        moveButton.setVisibility(show ? VISIBLE : GONE);
        deleteButton.setVisibility(show ? VISIBLE : GONE);
        // Move and delete together take 120 dp; hiding both returns the margin to 0.
        int progress = show ? 120 : 0;
        lp.rightMargin = -DisplayUtils.dpToPx(getContext(), progress);
        itemContainer.setLayoutParams(lp);
    }

    public void setShowFromLabel(boolean showFromLabel) {
        this.showFromLabel = showFromLabel;
    }

    private void bindFromLabel(ContactPersonInfo friend) {
        fromLabel.setVisibility(VISIBLE);
        int friendFrom = friend.getType();
        fromLabel.setClickable(false);
        // A type of 11 shows the common_all_web string; every other type shows the contacts text.
        if (friendFrom == 11) {
            fromLabel.setText(R.string.common_all_web);
        } else {
            fromLabel.setText("通讯录");
        }
    }

    public void bindPerson(ContactPersonInfo person, boolean shwoFlowerNum) {
        this.personInfo = person;
        String remarkName = personInfo.getShowName();
        if (remarkManager != null) {
            // The remark lookup is keyed by uid as a string and returns the show name when no
            // remark exists.
            remarkName = remarkManager.getRemarkOrDefaultByUid(personInfo.getUid() + "", personInfo.getShowName());
        }
        HighlightUtils.applyHighlight(nameView, remarkName);
        // The school line is collapsed when the school name is empty so the row does not keep a
        // blank line.
        if (!StringUtils3.isEmpty(personInfo.getSchoolname())) {
            schoolView.setText(personInfo.getSchoolname());
            schoolView.setVisibility(VISIBLE);
        } else {
            schoolView.setVisibility(GONE);
        }

        UserFlowerData userFlowerNum = person.getUserFlowerData();
        if (userFlowerNum != null) {
            Account u = person.toUserInfo();
            // The flower view's last argument is 1 when shwoFlowerNum is true, else 0.
            userFlowerView.setFlowerData(userFlowerNum, u, shwoFlowerNum ? 1 : 0);
            userFlowerView.setVisibility(VISIBLE);
        } else {
            userFlowerView.setVisibility(GONE);
        }

        userFlowerView.setVisibility(GONE);

        String icon = personInfo.getPic();
        // Falls back to the default head portrait drawable when the icon cannot be shown.
        ImageLoader2.display(context, icon,iconView,R.drawable.icon_user_head_portrait);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the uid at tap time from the currently bound person; a non-numeric uid
                // throws NumberFormatException here.
                openChat(Integer.parseInt(getPersonInfo().getUid()));
            }
        });


        if (showFromLabel) {
            bindFromLabel(person);
        }
    }
    private void openChat(int id) {
        // The int id is turned back into a string for the chat navigator; the two trailing
        // arguments are passed as null.
        ServiceRegistry.getChatNavigator().openChatWithId(context, "" + id, null, null);
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    /**
     * Returns to a resting state that keeps the move button and hides delete, with a 60 dp
     * negative margin, e.g. -180 px at density 3.
     */
    public void resetSwipe() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
        moveButton.setVisibility(VISIBLE);
        deleteButton.setVisibility(GONE);
        int progress = 60;
        lp.rightMargin = -DisplayUtils.dpToPx(getContext(), progress);
        itemContainer.setLayoutParams(lp);
    }
}
