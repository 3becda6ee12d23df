/*
 * Binds each rewarding user to an item_reward_user row and routes taps to an
 * OnRewardUserActionListener. Each user's flower count is matched by uid from the separate flowers
 * list. The friend button's label and action come from the AttentionManager state. The manager and
 * the listener are both optional and may be set after construction. Rows are reused, so every bind
 * rewrites all texts and both click listeners.
 */
package app.core.main.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.util2.ImageLoader2;
import contact.repository.AttentionManager;

/**
 * The users who rewarded a topic (RewardUserListActivity): avatar, name, school, the amount, their
 * flowers, and a friend button (a friend goes to validation, anyone else is added directly); a
 * tap on the row opens the user.
 */
public class RewardUserAdapter extends BaseAdapter {

    public final Context context;
    public final List<RewardListUserBean> users;
    public final List<UserFlower> flowers;
    /** The topic creator's uid. */
    public final String createId;
    /**
     * Set later through setAttentionManager; while it is null, every user counts as not a friend.
     */
    public AttentionManager attentionManager;
    public OnRewardUserActionListener listener;

    public RewardUserAdapter(Context context, List<RewardListUserBean> users, List<UserFlower> flowers, String createId) {
        this.context = context;
        this.users = users;
        this.flowers = flowers;
        this.createId = createId;
    }

    public void setAttentionManager(AttentionManager attentionManager) {
        this.attentionManager = attentionManager;
    }

    public void setOnRewardUserActionListener(OnRewardUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public RewardListUserBean getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a reused row gets every view rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reward_user, parent, false);
        }
        final RewardListUserBean user = getItem(position);
        ImageLoader2.loadImage(context, user.getPhoto(), (ImageView) convertView.findViewById(R.id.ivRewardAvatar),
                com.fanzhou.R.drawable.icon_user_head_portrait);
        ((TextView) convertView.findViewById(R.id.tvRewardName)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.tvRewardSchool)).setText(user.getSchoolName());
        ((TextView) convertView.findViewById(R.id.tvRewardFee)).setText(user.getFee());
        // With no matching flower entry, or one without a count, the flower text is set to empty
        // instead of keeping a reused row's old value.
        UserFlower flower = findFlower(user);
        ((TextView) convertView.findViewById(R.id.tvRewardFlower)).setText(
                flower != null && flower.getCount() != null ? String.valueOf(flower.getCount().getFolowCount()) : "");
        TextView friendView = convertView.findViewById(R.id.tvRewardFriend);
        // Uids are compared as strings, after String.valueOf on the bean's uid; the user's own row
        // hides the friend button.
        boolean isSelf = String.valueOf(user.getUid()).equals(AccountManager.getInstance().getAccount().getUid());
        // Any state other than 0 counts as a friend. The state is fixed at bind time, so a tap
        // acts on the state from when the row was last drawn.
        final boolean isFriend = attentionManager != null && attentionManager.getStateByUid(String.valueOf(user.getUid())) != 0;
        friendView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        friendView.setText(isFriend ? R.string.group_member_friend : R.string.group_member_add_friend);
        // Listeners are replaced on each bind, so a reused row acts on its current user and not on
        // the one it showed before.
        friendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setOnRewardUserActionListener has been called.
                if (listener == null) {
                    return;
                }
                if (isFriend) {
                    listener.onFriendActionWithValidation(user);
                } else {
                    listener.onFriendActionWithoutValidation(user);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
        return convertView;
    }

    /**
     * Searches flowers one by one, comparing uid strings. The first match wins, and the result is
     * null when the list is null or has no match.
     */
    private UserFlower findFlower(RewardListUserBean user) {
        if (flowers == null) {
            return null;
        }
        for (UserFlower flower : flowers) {
            if (String.valueOf(user.getUid()).equals(flower.getUid())) {
                return flower;
            }
        }
        return null;
    }

    public interface OnRewardUserActionListener {
        void onFriendActionWithValidation(RewardListUserBean user);

        void onFriendActionWithoutValidation(RewardListUserBean user);

        void onUserClick(RewardListUserBean user);
    }
}
