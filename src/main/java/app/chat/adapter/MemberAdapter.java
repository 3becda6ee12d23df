package app.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;

import java.util.List;

import app.base2.Codes;
import app.util2.ImageLoader2;
import contact.repository.AttentionManager;

/**
 * The member list of a group chat picker. When selectable, each row's check box shows whether the
 * member is picked (fixed members stay checked). When browsing profiles (type CODE_20) each other
 * member gets a friend button (attention state 2 or 3 = friend) that goes to the click listener.
 */
public class MemberAdapter extends BaseAdapter {
    public Context context;
    public List<ContactPersonInfo> members;
    public List<ContactPersonInfo> selectedPersons;
    public List<ContactPersonInfo> fixedPersons;
    public boolean selectable = true;
    public AttentionManager attentionManager;
    public int mode;
    public int type;
    public MemberClickListener memberClickListener;

    public MemberAdapter(Context context, List<ContactPersonInfo> members) {
        this.context = context;
        this.members = members;
    }

    public void setSelectedPersons(List<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setFixedPersons(List<ContactPersonInfo> fixedPersons) {
        this.fixedPersons = fixedPersons;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setAttentionManager(AttentionManager attentionManager) {
        this.attentionManager = attentionManager;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMemberClickListener(MemberClickListener memberClickListener) {
        this.memberClickListener = memberClickListener;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static boolean containsPuid(List<ContactPersonInfo> list, ContactPersonInfo member) {
        if (list != null) {
            for (ContactPersonInfo person : list) {
                if (TextUtils.equals(person.getPuid(), member.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGropChatSwipeListItem item = convertView instanceof ViewGropChatSwipeListItem
                ? (ViewGropChatSwipeListItem) convertView : new ViewGropChatSwipeListItem(context);
        final ContactPersonInfo member = members.get(position);
        item.setSlideable(false);
        String name = member.getName();
        item.nameText.setText(TextUtils.isEmpty(name) ? member.getNick() : name);
        ImageLoader2.loadImage(context, member.getPic(), item.avatar, R.drawable.default_avatar);
        if (selectable) {
            boolean checked = containsPuid(fixedPersons, member) || containsPuid(selectedPersons, member);
            item.checkBox.setVisibility(View.VISIBLE);
            item.checkBox.setChecked(checked);
            item.checkBox.setButtonDrawable(checked ? com.fanzhou.R.drawable.group_member_checked : com.fanzhou.R.drawable.state_unchecked);
        } else {
            item.checkBox.setVisibility(View.GONE);
        }
        String myUid = AccountManager.getInstance().getAccount().getUid();
        if (type == Codes.CODE_20 && attentionManager != null && !TextUtils.equals(myUid, member.getUid())) {
            int state = attentionManager.getStateByUid(member.getUid());
            final boolean isFriend = state == 2 || state == 3;
            item.friendButton.setVisibility(View.VISIBLE);
            item.friendButton.setText(isFriend ? context.getString(com.fanzhou.R.string.pcenter_message_addfirend_Added)
                    : context.getString(com.fanzhou.R.string.pcenter_message_addfirend_addFriend));
            item.friendButton.setTextColor(isFriend ? Color.GRAY : context.getResources().getColor(R.color.normal_blue));
            item.friendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberClickListener != null) {
                        memberClickListener.onValidateFriend(member, isFriend);
                    }
                }
            });
        } else {
            item.friendButton.setVisibility(View.GONE);
            item.friendButton.setOnClickListener(null);
        }
        return item;
    }

    public interface MemberClickListener {
        /** The friend button of a member: isFriend tells whether the member is a friend already. */
        void onValidateFriend(ContactPersonInfo item, boolean isFriend);
    }
}
