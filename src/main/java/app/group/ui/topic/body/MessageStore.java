/*
 * Turns a list of group-membership messages (join applications, invitations, their outcomes and
 * leave notices) into list rows. getView reuses or inflates a row and its ViewHolder, then
 * resetViews blanks and hides every field. It then branches on the message type and its isCheck
 * state to fill in only the fields that case needs. Rows still awaiting a decision route their two
 * buttons to the OnApplyListener set through setListener. The flowers list supplied at
 * construction is searched by puid to decide whether a row also shows a StatisUserDataView, fed
 * with an Account built from the same message.
 */
package app.group.ui.topic.body;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;

import app.util2.ImageLoader2;
import com.elnoren.library.util.TimeFormatter;

import java.util.List;

/**
 * Each row's content depends on two integers from GroupMessage: getType picks the kind of message
 * (0, 1, 2, 3 or -1 here) and getIsCheck picks its decision state (0 pending, 1 or -1 decided by
 * this user, 2 or -2 decided by another admin). Any other combination leaves the row as resetViews
 * left it.
 */
public class MessageStore extends ArrayAdapter<GroupMessage> {

    /**
     * Used both as the adapter's resource in the constructor and as the layout getView inflates.
     * Because it is static and not final, reassigning it changes the row layout for every
     * instance.
     */
    public static int itemLayout = R.layout.item_group_message;

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag, and getView reads it back from there.
     */
    public static class ViewHolder {
        public GroupAvatar avatar;
        public TextView author;
        public TextView organization;
        public TextView requestTime;
        public TextView requestTitle;
        public TextView requestContent;
        public TextView primaryButton;
        public TextView secondaryButton;
        public StatisUserDataView statisDataView;
    }

    /**
     * Receives the decision for a pending application or invitation. The id passed is -1 for
     * reject and 1 for approve, the same values the isCheck branches use for decisions made by
     * this user.
     */
    public interface OnApplyListener {
        void onReject(GroupMessage message, int id);

        void onApprove(GroupMessage message, int id);
    }

    public LayoutInflater inflater;
    public Context context;
    /**
     * Searched linearly by puid for every row that can show stats; a null list would fail on the
     * first such row.
     */
    public List<UserFlower> flowers;
    /**
     * Pending rows call this without a null check, so setListener must run before a user can tap
     * their buttons.
     */
    public OnApplyListener listener;
    public ImageLoader2 configManager = ImageLoader2.getInstance();

    /**
     * Kept for starting the user-info screen and reading colour resources; the inflater is created
     * once from it.
     */
    public MessageStore(final Context context, List<GroupMessage> objects, List<UserFlower> flowers) {
        super(context, itemLayout, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.flowers = flowers;
    }

    public void setListener(OnApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Builds each row in three steps: obtain a holder, reset it, then show only what the message's
     * type and state call for. Every visible field must be set after resetViews, or a recycled row
     * would keep another message's text and click handlers.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vh;

        View view = null;
        // A null convertView means the list has no row to recycle, so the layout is inflated and
        // its children are looked up once and cached.
        if (convertView == null) {
            vh = new ViewHolder();
            view = inflater.inflate(itemLayout, null);

            vh.avatar = (GroupAvatar) view.findViewById(R.id.ivAvatar);
            vh.author = (TextView) view.findViewById(R.id.tvAuthor);
            vh.organization = (TextView) view.findViewById(R.id.tvOrganization);
            vh.requestTime = (TextView) view.findViewById(R.id.tvRequestTime);
            vh.requestTitle = (TextView) view.findViewById(R.id.tvRequest);
            vh.requestContent = (TextView) view.findViewById(R.id.tvRequestContent);
            vh.primaryButton = (TextView) view.findViewById(R.id.button);
            vh.secondaryButton = (TextView) view.findViewById(R.id.button2);
            vh.statisDataView = (StatisUserDataView) view.findViewById(R.id.statisDataView);

            view.setTag(vh);

        } else {
            view = convertView;
            // A recycled row always has a holder, because every row created above gets one as its
            // tag before it is returned.
            vh = (ViewHolder) convertView.getTag();
        }

        // Clear the View
        resetViews(vh);

        // Set the view
        final GroupMessage message = getItem(position);
        // Writes an empty string back into the item itself, so the verification line below never
        // reads "null" after string concatenation; the change persists in the adapter's data.
        if (message.getJoinDesc() == null) {
            message.setJoinDesc("");
        }

        // Type 0 is an application someone else made to join a group; it shows the applicant, the
        // group name and their verification text.
        if (message.getType() == 0) {
            vh.avatar.setImage(message.getU_photo());
            // The anonymous listener captures this row's message, which is why resetViews clears
            // it before the row is reused for another item.
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUserInfoActivity(message.getPersonId());
                }
            });
            vh.author.setText(message.getU_name());
            vh.author.setVisibility(View.VISIBLE);

            vh.organization.setText(message.getU_schoolName());
            vh.organization.setVisibility(View.VISIBLE);

            vh.requestTitle.setText("申请加入：" + message.getC_name());
            vh.requestTitle.setVisibility(View.VISIBLE);

            vh.requestContent.setText("验证信息：" + message.getJoinDesc());
            vh.requestContent.setVisibility(View.VISIBLE);

            // While pending, the time shown is the apply time and both buttons are live; once
            // decided, the check time replaces it. For example, isCheck 0 shows two tappable
            // buttons, while 1 shows a single flat label.
            if (message.getIsCheck() == 0) { // 未处理
                vh.requestTime.setText(TimeFormatter.format(message.getApplyTime()));

                vh.primaryButton.setText("拒绝");
                vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                vh.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReject(message, -1);
                    }
                });
                vh.primaryButton.setVisibility(View.VISIBLE);

                vh.secondaryButton.setText("同意");
                vh.secondaryButton.setTextColor(Color.parseColor("#FF0099FF"));
                vh.secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onApprove(message, 1);
                    }
                });
                vh.secondaryButton.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == 1) { // 我同意
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.primaryButton.setText("已同意");
                vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                // The transparent background replaces the bordered drawable, so the decided state
                // reads as a label; no click listener is attached because resetViews already
                // cleared it.
                vh.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                vh.primaryButton.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == 2) { // 其他人同意
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                // When another admin decided, the title text is replaced and no buttons are shown,
                // since resetViews left both hidden.
                vh.requestTitle.setText("已被其他管理员同意");
                vh.requestTitle.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == -1) { // 我拒绝
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.primaryButton.setText("已拒绝");
                vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                vh.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                vh.primaryButton.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -2) { // 其他人拒绝
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.requestTitle.setText("已被其他管理员拒绝");
                vh.requestTitle.setVisibility(View.VISIBLE);

            }

            // Puids are compared as strings, so the int is converted first, e.g. 1024 becomes
            // "1024". If nothing matches, the stats view stays hidden from the reset.
            UserFlower flower = findFlowerByPuid(message.getInviterPuid() + "");
            if (flower != null) {
                vh.statisDataView.setData(flower.getCount(), toAccount(message));
                vh.statisDataView.setVisibility(View.VISIBLE);
            }

        } else if (message.getType() == 1) {

            // Type 1 is the outcome of this user's own application, so the avatar shows the group:
            // the logo's thumbnail when a logo exists, otherwise the photo list.
            if (message.getLogo_img() != null) {
                vh.avatar.setImage(message.getLogo_img().getLitimg());
            } else {
                vh.avatar.setImage(message.getPhotoList());
            }

            vh.author.setText(message.getC_name());
            vh.author.setVisibility(View.VISIBLE);

            // This branch only sets the title and time; the buttons, organization and content all
            // stay hidden.
            if (message.getIsCheck() == 0) { // 未处理
                vh.requestTime.setText(TimeFormatter.format(message.getApplyTime()));

                vh.requestTitle.setText("审核中...");
                vh.requestTitle.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == 1) { // 同意申请
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.requestTitle.setText("同意您加入小组");
                vh.requestTitle.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == 2) { // 其他人同意
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.requestTitle.setText("已被其他管理员同意");
                vh.requestTitle.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -1) { // 拒绝申请
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.requestTitle.setText("拒绝您加入小组");
                vh.requestTitle.setVisibility(View.VISIBLE);
            } else if (message.getIsCheck() == -2) { // 其他人拒绝
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.requestTitle.setText("已被其他管理员拒绝");
                vh.requestTitle.setVisibility(View.VISIBLE);
            }

        } else if (message.getType() == 2) {

            vh.avatar.setImage(message.getU_photo());
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUserInfoActivity(message.getPersonId());
                }
            });

            vh.author.setText(message.getU_name());
            vh.author.setVisibility(View.VISIBLE);

            vh.organization.setText(message.getU_schoolName());
            vh.organization.setVisibility(View.VISIBLE);

            vh.requestTitle.setText("邀请您加入：" + message.getC_name());
            vh.requestTitle.setVisibility(View.VISIBLE);

            // For type 2 the apply time is set first and is kept only while pending; the decided
            // branches overwrite it with the check time. States 2 and -2 have no branch here, so
            // they show the apply time with no title change.
            vh.requestTime.setText(TimeFormatter.format(message.getApplyTime()));

            if (message.getIsCheck() == 0) { // 未处理

                vh.primaryButton.setText("拒绝");
                vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                vh.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReject(message, -1);
                    }
                });
                vh.primaryButton.setVisibility(View.VISIBLE);

                vh.secondaryButton.setText("同意");
                vh.secondaryButton.setTextColor(Color.parseColor("#FF0099FF"));
                vh.secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onApprove(message, 1);
                    }
                });
                vh.secondaryButton.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == 1) { // 同意邀请
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.primaryButton.setText("已同意");
                vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                vh.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                vh.primaryButton.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == -1) { // 我拒绝

                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));

                vh.primaryButton.setText("已拒绝");
                vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
                vh.primaryButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                vh.primaryButton.setVisibility(View.VISIBLE);

            }

            UserFlower flower = findFlowerByPuid(message.getInviterPuid() + "");
            if (flower != null) {
                vh.statisDataView.setData(flower.getCount(), toAccount(message));
                vh.statisDataView.setVisibility(View.VISIBLE);
            }
        } else if (message.getType() == 3) { // 邀请的结果

            // Type 3 reports how someone responded to an invitation, so the avatar, name, school
            // and profile link all come from the checking person rather than the requester.
            vh.avatar.setImage(message.getCheckPersonPhoto());
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUserInfoActivity(message.getCheckPersonId());
                }
            });

            vh.author.setText(message.getCheckPersonName());
            vh.author.setVisibility(View.VISIBLE);

            vh.organization.setText(message.getCheck_schoolName());
            vh.organization.setVisibility(View.VISIBLE);

            if (message.getIsCheck() == 1) { // 同意
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));
                vh.primaryButton.setVisibility(View.GONE);

                vh.requestTitle.setText("已同意加入：" + message.getC_name());
                vh.requestTitle.setVisibility(View.VISIBLE);

            } else if (message.getIsCheck() == -1) { // 拒绝
                vh.requestTime.setText(TimeFormatter.format(message.getCheckTime()));
                // The refused case shows the title, like the approved case.
                vh.requestTitle.setText("已拒绝加入：" + message.getC_name());
                vh.requestTitle.setVisibility(View.VISIBLE);
                vh.primaryButton.setVisibility(View.GONE);
            }

            // Uses the reviewer's puid, matching the uid and name toAccount picks for type 3, so
            // the stats belong to the person shown in the row.
            UserFlower flower = findFlowerByPuid(message.getReviewerPuid() + "");
            if (flower != null) {
                vh.statisDataView.setData(flower.getCount(), toAccount(message));
                vh.statisDataView.setVisibility(View.VISIBLE);
            }
        } else if (message.getType() == -1) { // 退群通知

            // Type -1 is a leave notice: it shows the group's image and name, with the leaving
            // member's name in the title.
            if (message.getLogo_img() != null) {
                vh.avatar.setImage(message.getLogo_img().getLitimg());
            } else {
                vh.avatar.setImage(message.getPhotoList());
            }

            vh.author.setText(message.getC_name());
            vh.author.setVisibility(View.VISIBLE);

            vh.requestTime.setText(TimeFormatter.format(message.getApplyTime()));

            vh.requestTitle.setText(message.getU_name() + " 退出了小组");
            vh.requestTitle.setVisibility(View.VISIBLE);

        }

        // Returns the reused row when one was given, otherwise the newly inflated one; both carry
        // the holder as their tag.
        return view;
    }

    /**
     * The profile screen receives the id as a string extra under "uid", e.g. 57 becomes "57".
     */
    private void startUserInfoActivity(int personId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", personId + "");
        context.startActivity(intent);
    }

    /**
     * Undoes every per-type change getView can make: text, colours, the pending buttons' click
     * handlers, the flat background of decided labels, and visibility. The request time is only
     * emptied, not hidden, and the avatar image is left as is because each handled type sets its
     * own.
     */
    private void resetViews(ViewHolder vh) {
        vh.avatar.setOnClickListener(null);
        vh.author.setText("");
        vh.author.setVisibility(View.GONE);

        vh.organization.setText("");
        vh.organization.setVisibility(View.GONE);

        vh.requestTime.setText("");

        vh.requestTitle.setText("");
        vh.requestTitle.setVisibility(View.GONE);

        vh.requestContent.setText("");
        vh.requestContent.setVisibility(View.GONE);

        vh.primaryButton.setText("");
        vh.primaryButton.setTextColor(Color.parseColor("#FF999999"));
        // Restores the bordered background that the decided states replace with transparent;
        // without it a reused row would keep a flat button.
        vh.primaryButton.setBackgroundResource(R.drawable.bg_btn_common_border_white);
        vh.primaryButton.setOnClickListener(null);
        vh.primaryButton.setVisibility(View.GONE);

        vh.secondaryButton.setText("");
        vh.secondaryButton.setTextColor(Color.parseColor("#FF999999"));
        vh.secondaryButton.setBackgroundResource(R.drawable.bg_btn_common_border_white);
        vh.secondaryButton.setOnClickListener(null);
        vh.secondaryButton.setVisibility(View.GONE);

        vh.statisDataView.setVisibility(View.GONE);
    }

    /**
     * Returns the first entry whose puid equals the given string, or null when none matches or the
     * list is empty; duplicates after the first are never reached.
     */
    private UserFlower findFlowerByPuid(String puid) {
        for (int i = 0; i < flowers.size(); i++) {
            if (flowers.get(i).getPuid().equals(puid)) {
                return flowers.get(i);
            }
        }

        return null;
    }

    /**
     * Builds the identity the stats view shows, taken from the same person as the row's avatar.
     * Types 0 and 2 use the requesting or inviting person, type 3 uses the checker. Any other type
     * yields an Account with no fields set, and a null message yields null.
     */
    private Account toAccount(GroupMessage msg) {
        if (msg == null) return null;

        Account account = new Account();

        switch (msg.getType()) {
            case 2:
            case 0:
                account.setUid(msg.getPersonId() + "");
                account.setPuid(msg.getInviterPuid() + "");
                account.setName(msg.getU_name());
                break;
            case 3:
                account.setUid(msg.getCheckPersonId() + "");
                account.setPuid(msg.getReviewerPuid() + "");
                account.setName(msg.getCheckPersonName());
                break;
            default:;
        }

        return account;
    }

}
