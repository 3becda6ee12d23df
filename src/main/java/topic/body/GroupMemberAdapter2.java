package topic.body;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;

import app.util2.ImageLoader2;
import contact.repository.AttentionManager;

import java.util.List;

/**
 * Member list of the group profile. Member rows (type 0) show avatar, name, manager badge, the
 * member's flower figures and a friend button, and slide open a menu to set or cancel the manager
 * role and to remove the member where the group's rights allow it. A member with type 2 is the
 * count header row, which also opens the rank page.
 */
public class GroupMemberAdapter2 extends ArrayAdapter<GroupMember> {

    public interface MemberActionCallback {
        void onValidateFriend(GroupMember member);

        void onDeleteMember(GroupMember member);

        void onCancelManager(GroupMember member);

        void onAddFriend(GroupMember member);

        void onSetManager(GroupMember member);

        UserFlower getUserFlower(GroupMember member);

        void onRankClick();
    }

    private static final int TYPE_MEMBER = 0;
    private static final int TYPE_COUNT = 1;

    private final LayoutInflater inflater;
    private GroupAuth groupAuth;
    private AttentionManager attentionManager;
    private MemberActionCallback callback;

    public GroupMemberAdapter2(Context context, List<GroupMember> members, GroupAuth groupAuth) {
        super(context, R.layout.item_group_member2, members);
        this.inflater = LayoutInflater.from(context);
        this.groupAuth = groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
        notifyDataSetChanged();
    }

    public void setAttentionManager(AttentionManager attentionManager) {
        this.attentionManager = attentionManager;
    }

    public void setMemberActionCallback(MemberActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getMemberType() == 2 ? TYPE_COUNT : TYPE_MEMBER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupMember member = getItem(position);
        if (getItemViewType(position) == TYPE_COUNT) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_group_member_count, parent, false);
            ((TextView) view.findViewById(R.id.tvMemberCount)).setText(member.getName());
            view.findViewById(R.id.tvMemberRank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onRankClick();
                    }
                }
            });
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_group_member2, parent, false);
        ImageView avatar = (ImageView) view.findViewById(R.id.ivMemberAvatar);
        ImageLoader2.load(getContext(), member.getPic(), avatar);
        String name = member.getNick() != null && member.getNick().length() > 0 ? member.getNick() : member.getName();
        ((TextView) view.findViewById(R.id.tvMemberName)).setText(name);
        boolean isManager = member.getManager() > 0;
        TextView roleView = (TextView) view.findViewById(R.id.tvMemberRole);
        roleView.setText(isManager ? getContext().getString(R.string.group_member_manager) : "");

        TextView flowerView = (TextView) view.findViewById(R.id.tvMemberFlower);
        UserFlower flower = callback == null ? null : callback.getUserFlower(member);
        flowerView.setText(flower != null && flower.getCount() != null ? String.valueOf(flower.getCount().getFolowCount()) : "");

        TextView friendView = (TextView) view.findViewById(R.id.tvMemberFriend);
        boolean isSelf = member.getUid() != null && member.getUid().equals(AccountManager.getInstance().getAccount().getUid());
        final boolean isFriend = attentionManager != null && attentionManager.getStateByUid(member.getUid()) != 0;
        friendView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        friendView.setText(isFriend ? R.string.group_member_friend : R.string.group_member_add_friend);
        friendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                if (isFriend) {
                    callback.onValidateFriend(member);
                } else {
                    callback.onAddFriend(member);
                }
            }
        });

        // The slide menu: manager role (needs the add-manager right) and removal (needs the
        // delete-member right); one's own row has neither.
        TextView managerView = (TextView) view.findViewById(R.id.tvMemberManager);
        boolean canManage = !isSelf && groupAuth != null && groupAuth.getAddManager() == 1;
        managerView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        managerView.setText(isManager ? R.string.cancel_manager : R.string.set_manager);
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                if (member.getManager() > 0) {
                    callback.onCancelManager(member);
                } else {
                    callback.onSetManager(member);
                }
            }
        });
        View deleteView = view.findViewById(R.id.tvMemberDelete);
        deleteView.setVisibility(!isSelf && groupAuth != null && groupAuth.getDelMem() == 1 ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeleteMember(member);
                }
            }
        });
        return view;
    }
}
