/*
 * Binds a list of group contacts into rows that are either section headers or member rows, and
 * each member row has a swipe-out panel of mute, appoint and delete buttons. getView reuses a
 * ViewHolder stored as the row's tag, clears it with resetViewHolder, then picks the header or
 * member layout from the item's member type. For member rows, the GroupAuth flags decide which
 * buttons appear and whether the row may slide. Clicks are forwarded to the MemberActionListener
 * field, and an optional UserFlower list, matched by puid, drives the flower view.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.misavio.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ViewSwipeListItem;

import app.contacts.ContactManager;
import contact.repository.AttentionManager;
import app.iclass.sync.member.CourseMemberListener;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<ContactPersonInfo> {

    /**
     * Caches the child views of one inflated row so a recycled row skips the findViewById lookups;
     * one instance is stored as the row's tag in getView.
     */
    public static class ViewHolder {
        public LinearLayout itemContainer;
        //分类
        public RelativeLayout categoryLayout;
        public TextView categoryText;

        //成员
        public RelativeLayout memberLayout;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView tagText;
        public ImageView muteIcon;
        public TextView unitText;
        public TextView addFriendText;
        public LinearLayout attentionLayout;
        public TextView attentionText;
        //操作菜单
        public LinearLayout operationPanel;
        public TextView muteButton;
        public TextView appointButton;
        public TextView deleteButton;
        /**
         * 云花
         */
        public ViewMoocPetal petalView;
        public StatisUserDataView flowerView;
    }

    /**
     * Receives row actions with the ContactPersonInfo the row was bound to; the adapter calls
     * these only while a listener is set, and it does not change the member itself.
     */
    public static interface MemberActionListener {
        void onMute(ContactPersonInfo member);

        void onUnmute(ContactPersonInfo member);

        void onAppointManager(ContactPersonInfo member);

        void onDismissManager(ContactPersonInfo member);

        void onDeleteMember(ContactPersonInfo member);

        void onAddFriend(ContactPersonInfo person);

        void onCancelFriend(ContactPersonInfo person);
    }

    /**
     * Static, so every adapter shares it: it is passed to the ArrayAdapter constructor and
     * inflated in getView, and a change affects adapters created and rows inflated afterwards.
     */
    public static int itemLayout = R.layout.item_mooc_cource_member;
    public Context context;
    /**
     * Read on every bind to decide which operation buttons a member row gets; after construction
     * it is never null.
     */
    public GroupAuth auth;
    public LayoutInflater inflater;
    public ContactManager memberManager;

    /**
     * May be null; each click handler reads this field at click time and does nothing when it is
     * null.
     */
    public MemberActionListener memberListener;
    public AttentionManager callback;
    //云花
    public List<UserFlower> flowers;

    /**
     * Same as the three-argument constructor, then keeps the flower list scanned by
     * findFlowerByPuid; with a null list no flower is ever shown.
     */
    public GroupMemberAdapter(Context context, List<ContactPersonInfo> dataList, GroupAuth auth, List<UserFlower> list) {
        this(context, dataList, auth);
        this.flowers = list;
    }

    /**
     * Delegates to the three-argument constructor; clicks still reach only a listener given to
     * setMemberListener.
     */
    public GroupMemberAdapter(Context context, List<ContactPersonInfo> dataList, GroupAuth auth, CourseMemberListener memberListener, ChatCourseInfo courseInfo) {
        this(context, dataList, auth);
    }

    public GroupMemberAdapter(Context context, List<ContactPersonInfo> dataList, GroupAuth auth) {
        // ArrayAdapter keeps dataList as its backing list, so getItem reads members straight from
        // it and later changes show after notifyDataSetChanged.
        super(context, itemLayout, dataList);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.auth = auth;
        // A null auth becomes a default GroupAuth so getView can read its flags without null
        // checks; whatever flag values that default holds then decide which buttons appear.
        if (this.auth == null) {
            this.auth = new GroupAuth();
        }

        memberManager = ContactManager.getInstance(this.context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setCallback(AttentionManager callback) {
        this.callback = callback;
    }

    /**
     * Replaces the list scanned by findFlowerByPuid; rows already on screen keep their old flower
     * view until they are bound again.
     */
    public void setFlowers(List<UserFlower> list) {
        this.flowers = list;
    }

    /**
     * Returns a recycled row to a blank state before each bind: both layouts are hidden, and the
     * avatar is reset to the default. The tag, mute sign, friend button, attention text and petals
     * are hidden, and all three operation buttons are hidden with their click listeners removed.
     * Without this, a row reused from a manager could still show that member's tag or fire the
     * previous member's listener.
     */
    private void resetViewHolder(ViewHolder holder) {
        holder.categoryLayout.setVisibility(View.GONE);
        holder.memberLayout.setVisibility(View.GONE);
        // Set before loadAvatar so a member with an empty picture shows the default image instead
        // of the previous occupant's avatar.
        holder.avatar.setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
        holder.tagText.setText("");
        holder.tagText.setVisibility(View.GONE);
        holder.muteIcon.setVisibility(View.GONE);
        holder.addFriendText.setVisibility(View.GONE);
        holder.addFriendText.setOnClickListener(null);

        holder.muteButton.setOnClickListener(null);
        holder.muteButton.setVisibility(View.GONE);
        holder.appointButton.setOnClickListener(null);
        holder.appointButton.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(null);
        holder.deleteButton.setVisibility(View.GONE);
        // Measured with every button hidden; header rows keep this offset, while member rows
        // measure again after their buttons are made visible.
        offsetPanelOutside(holder);

        holder.petalView.setVisibility(View.GONE);
        holder.attentionText.setVisibility(View.GONE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row inflates the layout and fills a new ViewHolder; a recycled row
        // returns the holder saved as its tag, which assumes every convertView came from this
        // adapter.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.itemContainer);
            //Category
            holder.categoryLayout = convertView.findViewById(R.id.rlCategory);
            holder.categoryText = convertView.findViewById(R.id.tvCategory);
            //Member
            holder.memberLayout = convertView.findViewById(R.id.rlMember);
            holder.avatar = convertView.findViewById(R.id.ivAvatar);
            holder.nameText = convertView.findViewById(R.id.tvMemberName);
            holder.tagText = convertView.findViewById(R.id.tvMemberTag);
            holder.muteIcon = convertView.findViewById(R.id.ivMuteSign);
            holder.unitText = convertView.findViewById(R.id.tvUnit);
            holder.addFriendText = convertView.findViewById(R.id.tvAddFriend);

            holder.attentionLayout = convertView.findViewById(R.id.linearl_attention);
            holder.attentionText = convertView.findViewById(R.id.tvAttentionMe);
            //Operation
            holder.operationPanel = convertView.findViewById(R.id.rlOperationPanel);
            holder.muteButton = convertView.findViewById(R.id.btnMute);
            holder.appointButton = convertView.findViewById(R.id.btnRight);
            holder.deleteButton = convertView.findViewById(R.id.btnRight2);

            //云花
            holder.petalView = convertView.findViewById(R.id.statisDataView);
            holder.flowerView = convertView.findViewById(R.id.userFlower);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactPersonInfo member = getItem(position);
        //重置显示
        resetViewHolder(holder);
        // Every row starts locked; only a granted mute, appoint or delete action turns sliding
        // back on below.
        setSwipeable(convertView, false);
        //显示头像
        loadAvatar(holder.avatar, member.getPic());
        // Member types 1 to 4 are drawn as section headers showing only the category text and
        // cannot slide; any other type falls through to the member row branch.
        if (member.getMemberType() == 1) {
            //创建人，管理员
            holder.categoryText.setText("创建者、管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSwipeable(convertView, false);
        } else if (member.getMemberType() == 2) {
            //管理员
            holder.categoryText.setText("管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSwipeable(convertView, false);
        } else if (member.getMemberType() == 3) {
            //成员
            holder.categoryText.setText("成员（按最新加入排序）");
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSwipeable(convertView, false);
        } else if (member.getMemberType() == 4) {
            holder.categoryText.setText(context.getString(R.string.pcenter_wechat_Owner));
            holder.categoryLayout.setVisibility(View.VISIBLE);
            setSwipeable(convertView, false);
        } else {
            //显示成员
            holder.nameText.setText(member.getShowName(context));
            holder.unitText.setVisibility(View.GONE);
            // Manager value 5 gets the owner tag and 1 the manager tag; only for other values is
            // the mute sign shown when getMute() is 1, so a tagged member never shows it.
            if (member.getManager() == 5) {
                holder.tagText.setText(context.getString(R.string.pcenter_wechat_Owner));
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (member.getManager() == 1) {
                holder.tagText.setText("管理员");
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.tagText.setVisibility(View.VISIBLE);
            } else {
                if (member.getMute() == 1) {
                    holder.muteIcon.setVisibility(View.VISIBLE);
                }
            }
            //禁言
            if (auth.getShowSignbanSet() == 1 && member.getManager() == 0) {
                holder.muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            // Decided at click time from the bound member: mute value 0 goes to
                            // onMute, and any other value goes to onUnmute.
                            if (member.getMute() == 0) {
                                memberListener.onMute(member);
                            } else {
                                memberListener.onUnmute(member);
                            }
                        }
                    }
                });
                // Label follows the same rule as the click: value 0 shows the mute text, while any
                // other value shows one of two unmute texts, chosen by whether getAddManager() is
                // 1.
                if (member.getMute() == 0) {
                    holder.muteButton.setText(context.getString(R.string.message_tip_mute_person));
                } else {
                    if (auth.getAddManager() == 1) {
                        holder.muteButton.setText(context.getString(R.string.message_tip_unMute_person));
                    } else {
                        holder.muteButton.setText(context.getString(R.string.message_tip_unMute_person2));
                    }
                }
                holder.muteButton.setVisibility(View.VISIBLE);
                setSwipeable(convertView, true);
            }
            //任命管理员
            if (auth.getAddManager() == 1 && (member.getManager() == 0 || (member.getManager() == 1))) {
                holder.appointButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            if (member.getManager() == 0) {
                                memberListener.onAppointManager(member);
                            } else {
                                memberListener.onDismissManager(member);
                            }
                        }
                    }
                });
                if (member.getManager() == 0) {
                    holder.appointButton.setText(context.getString(R.string.topiclist_code_Appoint));
                } else {
                    holder.appointButton.setText(context.getString(R.string.topiclist_code_DismissAppoint));
                }
                holder.appointButton.setVisibility(View.VISIBLE);
                setSwipeable(convertView, true);
            }
            //删除
            if (auth.getDelMem() == 1 && (member.getManager() == 0 || ((member.getManager() == 1) && (auth.getAddManager() == 1)))) {
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            memberListener.onDeleteMember(member);
                        }
                    }
                });
                holder.deleteButton.setVisibility(View.VISIBLE);
                setSwipeable(convertView, true);
            }

            // 自己不能删
            if (Boolean.valueOf(AccountManager.getInstance().getCurrentAccount().getUid().equals(member.getUid()))) {
                setSwipeable(convertView, false);
            }

            // Re-measures now that the granted buttons are visible and moves the panel just past
            // the right edge; e.g. a panel measuring 160 px gives a right margin of -160.
            offsetPanelOutside(holder);
            holder.memberLayout.setVisibility(View.VISIBLE);
            //云花
            bindFlowerData(holder, member);
        }
        return convertView;
    }

    //根据puid查找云花
    private UserFlower findFlowerByPuid(String puid) {
        // With no list set, no row shows a flower.
        if (this.flowers == null) {
            return null;
        }
        // Linear scan returning the first flower whose puid matches through StringUtils3.isEqual,
        // or null if none does; each bound member row pays one scan.
        for (int i = 0; i < this.flowers.size(); i++) {
            if (StringUtils3.isEqual(puid, flowers.get(i).getPuid())) {
                return flowers.get(i);
            }
        }
        return null;
    }

    /**
     * For any member other than the current account, shows the friend button. Statuses 2 and 3
     * give a gray "added" style with clicks on the button and the attention layout going to
     * onCancelFriend; any other status gives a blue add style routed to onAddFriend. Status 1 also
     * shows the attention text. The current account's row keeps the reset state.
     */
    private void bindActionButtons(final ContactPersonInfo member, ViewHolder holder, int friendStatus) {
        if (!member.getUid().equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            holder.addFriendText.setVisibility(View.VISIBLE);
            if (friendStatus == 2 || friendStatus == 3) {
                //好友
                if (friendStatus == 2) {
                    holder.addFriendText.setText(context.getString(com.fanzhou.R.string.pcenter_message_addfirend_Added));
                } else {
                    holder.addFriendText.setText(com.fanzhou.R.string.persioninfo_added_friend);
                }
                holder.addFriendText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            memberListener.onCancelFriend(member);
                        }
                    }
                });
                holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            memberListener.onCancelFriend(member);
                        }
                    }
                });
                holder.addFriendText.setBackgroundResource(com.fanzhou.R.drawable.gray_btn_border_5);
                holder.addFriendText.setTextColor(context.getResources().getColor(com.fanzhou.R.color.account_gray));
            } else {
                //非好友 ，未关注
                holder.addFriendText.setText(context.getString(com.fanzhou.R.string.pcenter_message_addfirend_addFriend));
                //添加
                holder.addFriendText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            memberListener.onAddFriend(member);
                        }
                    }
                });
                holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberListener != null) {
                            memberListener.onAddFriend(member);
                        }
                    }
                });
                holder.addFriendText.setBackgroundResource(com.fanzhou.R.drawable.blue_btn_border_5);
                holder.addFriendText.setTextColor(context.getResources().getColor(R.color.normal_blue));


            }
            if (friendStatus == 1) {
                holder.attentionText.setVisibility(View.VISIBLE);
            } else {
                holder.attentionText.setVisibility(View.GONE);
            }
        }
    }

    //用负的右边距把操作面板移到可见区域之外
    private void offsetPanelOutside(ViewHolder holder) {
        // UNSPECIFIED specs let the panel report its natural width at once, without waiting for a
        // layout pass; hidden buttons are GONE and add no width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.operationPanel.measure(widthSpec, heightSpec);
        int panelWidth = holder.operationPanel.getMeasuredWidth();
        // The cast requires itemContainer's parent to give it MarginLayoutParams; setLayoutParams
        // is called again so the new margin is laid out.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        layoutParams.rightMargin = -panelWidth;
        holder.itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Only rows whose root is a ViewSwipeListItem can slide; for any other view, this call does
     * nothing.
     */
    public void setSwipeable(View view, boolean swipeable) {
        if (ViewSwipeListItem.class.isInstance(view)) {
            ((ViewSwipeListItem) view).setSlideable(swipeable);
        }
    }

    private void loadAvatar(CircleImageView imageView, String pic) {
        // An empty picture leaves the default image set by resetViewHolder; otherwise ImageLoader2
        // loads the URL and is passed the same default drawable.
        if (StringUtils3.isEmpty(pic)) return;
        ImageLoader2.loadImage(context, pic, imageView, com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    public void openUserInfo(String userName) {
        // Opens the user info screen with the given value under the "uid" extra, started from the
        // adapter's context.
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", userName);
        context.startActivity(intent);
    }

    //云花
    public void bindFlowerData(ViewHolder holder, ContactPersonInfo person) {
        // Hidden first, then shown only when a flower matches the member's puid.
        holder.flowerView.setVisibility(View.GONE);
        // Looks up by the member's puid; when found, the member is converted to an Account and
        // shown together with the flower count.
        UserFlower flower = findFlowerByPuid(person.getPuid());
        if (flower != null) {
            holder.flowerView.setVisibility(View.VISIBLE);
            Account userInfo = person.toUserInfo();
            holder.flowerView.setData(flower.getCount(), userInfo);
        }
    }

    /**
     * Takes effect for rows already bound too, since their click handlers read this field when
     * clicked.
     */
    public void setMemberListener(MemberActionListener memberListener) {
        this.memberListener = memberListener;
    }
}
