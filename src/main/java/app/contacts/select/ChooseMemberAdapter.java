/*
 * Renders the list of already chosen members as rows with a delete control. A member can be a
 * person, a department or a group. getView reuses rows through a ViewHolder kept in the view tag,
 * then dispatches on the member's type ordinal to one of three bind methods. Because rows are
 * recycled, each bind method sets the visibility of every view it manages. A tap on a row's delete
 * text goes to the MemberRemoveListener given to setListener.
 */
package app.contacts.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;

import java.util.List;

/**
 * 已选成员适配器
 */
public class ChooseMemberAdapter extends ArrayAdapter<ChooseMember> {
    public Context context;
    public LayoutInflater inflater;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Called directly when a delete text is tapped, with no null check, so setListener must be
     * called before any row can be tapped.
     */
    public MemberRemoveListener removeListener;

    public interface MemberRemoveListener {
        void onRemove(ChooseMember chooseMember);
    }

    public void setListener(MemberRemoveListener listener) {
        this.removeListener = listener;
    }

    /**
     * The given list backs the rows, and getItem reads from it. The layout id passed to the
     * superclass is the same one getView inflates itself.
     */
    public ChooseMemberAdapter(Context context, List<ChooseMember> selectedMembers) {
        super(context, R.layout.item_choose_member, selectedMembers);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only when there is no recycled row. A recycled row
        // gets its holder back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_member, parent, false);
            holder = new ViewHolder();
            holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.rlAvatar);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.groupAvatar = (GroupAvatar) convertView.findViewById(R.id.ivGroupAvatar);
            holder.emailIcon = (ImageView) convertView.findViewById(R.id.ivEmail);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.ivPhone);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The member type is an int compared against the MEMBER_TYPE enum's ordinals. A value
        // matching none of the three leaves the recycled row showing whatever it last displayed.
        final ChooseMember member = getItem(position);
        if (member.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            bindPersonal(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            bindDepartment(holder, member);
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            bindGroup(holder, member);
        }

        // A fresh listener is attached on every bind and captures this position's member, so a
        // recycled row removes the member it now shows, not the one it showed before.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.onRemove(member);
            }
        });
        return convertView;
    }

    /**
     * Group rows show the group avatar and hide the person avatar, the phone icon and the email
     * icon. A tag label marks the row as a group.
     */
    private void bindGroup(ViewHolder holder, ChooseMember member) {
        Group group = member.getGroup();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.avatarImage.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);

        // Uses the logo's small image when the group has a logo; otherwise the avatar is built
        // from the group's photo list.
        if (group.getLogo_img() != null) {
            holder.groupAvatar.setImage(group.getLogo_img().getLitimg());
        } else {
            holder.groupAvatar.setImage(group.getPhotoList());
        }
        holder.groupAvatar.setVisibility(View.VISIBLE);
        holder.nameText.setText(group.getName());
        holder.tagText.setText("（小组）");
        holder.tagText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one of three layouts depending on the contact's type. Type 2 shows the phone number
     * with the phone icon, type 3 shows the email with the email icon, and any other type shows
     * the picture and name. The tag label is always hidden.
     */
    private void bindPersonal(ViewHolder holder, ChooseMember member) {
        final ContactPersonInfo personal = member.getPersonal();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.groupAvatar.setVisibility(View.GONE);
        holder.tagText.setVisibility(View.GONE);
        if (personal.getType() == 2) {
            holder.avatarImage.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(personal.getPhone());
        } else if (personal.getType() == 3) {
            holder.avatarImage.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(personal.getEmail());
        } else {
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            String bmpUrl = personal.getPic();
            // Loads the contact's picture into the round avatar, with the default head portrait
            // drawable used as placeholder.
            ImageLoader2.loadImage(context, bmpUrl, holder.avatarImage, R.drawable.icon_user_head_portrait);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.nameText.setText(personal.getName());
        }
    }

    /**
     * Hides the whole avatar container and its children, so a department row shows only its name
     * and a department tag.
     */
    private void bindDepartment(ViewHolder holder, ChooseMember member) {
        holder.avatarLayout.setVisibility(View.GONE);
        holder.groupAvatar.setVisibility(View.GONE);
        holder.avatarImage.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);
        holder.nameText.setText(member.getDepartment().getName());
        holder.tagText.setText("（部门）");
        holder.tagText.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the child view lookups for one row. It is stored as the row view's tag.
     */
    public static class ViewHolder {
        public RelativeLayout avatarLayout;
        // 头像
        public CircleImageView avatarImage;
        // 小组图片
        public GroupAvatar groupAvatar;
        // 邮件
        public ImageView emailIcon;
        // 手机
        public ImageView phoneIcon;
        // 名称
        public TextView nameText;
        // 标签
        public TextView tagText;
        // 删除
        public TextView deleteText;
    }
}
