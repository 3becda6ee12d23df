/*
 * Shows group members in rows of up to four, where each list item is a GroupMember array and the
 * index inside the array picks one of four fixed slots in the row layout. getView first resets all
 * four slots to a blank state, then fills each non-null member with a name, an avatar and click
 * handlers. The deleteMode, longPressEnabled and userRole fields, set from outside, decide whether
 * delete buttons show and whether a long press asks the MemberActionListener to enter delete mode.
 * A tap on a member outside delete mode opens the user info screen. The setters only store values,
 * so the rows change on the next getView.
 */
package topic.body;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;

import app.util2.ImageLoader2;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.lib.image.loader.ImageSize;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;

import java.util.List;

public class GroupMemberGridAdapter extends ArrayAdapter<GroupMember[]> {

    /**
     * This layout is handed to the ArrayAdapter constructor and is also inflated directly in
     * getView.
     */
    public static int ITEM_LAYOUT = R.layout.item_group_user;

    public Context context;

    public LayoutInflater inflater;
    /**
     * Of the code here, only loadAvatar uses this instance; getView goes through the static
     * ImageLoader2.loadImage.
     */
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public boolean longPressEnabled;
    public boolean deleteMode;

    public MemberActionListener listener;

    /**
     * Callbacks to the host: onEnterDeleteMode after a qualifying long press or a row tap while in
     * delete mode, and onDeleteAvatar with the member uid, a flat member index and the constant 1.
     */
    public interface MemberActionListener {
        public void onEnterDeleteMode();

        public void onDeleteAvatar(String memberUid, int position, int index);
    }

    /**
     * A long press starts delete mode only when this equals 1.
     */
    public int userRole;

    public void setUserRole(int role) {
        this.userRole = role;
    }

    public int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public static class MemberViewHolder {
        public RelativeLayout[] userRows;
        public CircleImageView[] avatars;
        public CircleImageView[] tags;
        public TextView[] names;
        public ImageView[] deleteButtons;
    }

    /**
     * Together with displayOptions, this configures loadAvatar's requests at the size read from
     * the avatar width and height integer resources.
     */
    public ImageSize avatarSize;

    public DisplayImageOptions2 displayOptions;

    public GroupMemberGridAdapter(Context context, List<GroupMember[]> list) {
        super(context, ITEM_LAYOUT, list);
        this.context = context;
        inflater = LayoutInflater.from(context);
        int width = context.getResources().getInteger(com.fanzhou.R.integer.avatar_width);
        int height = context.getResources().getInteger(com.fanzhou.R.integer.avatar_height);
        avatarSize = new ImageSize(width, height);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded avatar
        // memory; images are cached in memory only, not on disk.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder().cacheInMemory(true).cacheOnDisk(false)
                .decodingOptions(bitmapOptions).build();
    }

    /**
     * The numeric id goes back into the intent as a string extra named uid.
     */
    public void openUserInfo(int id) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", "" + id);
        context.startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(ITEM_LAYOUT, null);
            holder = new MemberViewHolder();
            // Four slots per row: each GroupMember array must hold at most four entries, because
            // slot arrays are indexed by the member's array index.
            holder.userRows = new RelativeLayout[4];
            holder.avatars = new CircleImageView[4];
            holder.tags = new CircleImageView[4];
            holder.names = new TextView[4];
            holder.deleteButtons = new ImageView[4];
            holder.userRows[0] = (RelativeLayout) convertView.findViewById(R.id.rlUser0);
            holder.avatars[0] = (CircleImageView) convertView.findViewById(R.id.ivAvatar0);
            holder.tags[0] = (CircleImageView) convertView.findViewById(R.id.ivTag0);
            holder.names[0] = (TextView) convertView.findViewById(R.id.tvUserName0);
            holder.deleteButtons[0] = (ImageView) convertView
                    .findViewById(R.id.ivDelete0);
            holder.userRows[1] = (RelativeLayout) convertView.findViewById(R.id.rlUser1);
            holder.avatars[1] = (CircleImageView) convertView.findViewById(R.id.ivAvatar1);
            holder.tags[1] = (CircleImageView) convertView.findViewById(R.id.ivTag1);
            holder.names[1] = (TextView) convertView.findViewById(R.id.tvUserName1);
            holder.deleteButtons[1] = (ImageView) convertView
                    .findViewById(R.id.ivDelete1);
            holder.userRows[2] = (RelativeLayout) convertView.findViewById(R.id.rlUser2);
            holder.avatars[2] = (CircleImageView) convertView.findViewById(R.id.ivAvatar2);
            holder.tags[2] = (CircleImageView) convertView.findViewById(R.id.ivTag2);
            holder.names[2] = (TextView) convertView.findViewById(R.id.tvUserName2);
            holder.deleteButtons[2] = (ImageView) convertView
                    .findViewById(R.id.ivDelete2);
            holder.userRows[3] = (RelativeLayout) convertView.findViewById(R.id.rlUser3);
            holder.avatars[3] = (CircleImageView) convertView.findViewById(R.id.ivAvatar3);
            holder.tags[3] = (CircleImageView) convertView.findViewById(R.id.ivTag3);
            holder.names[3] = (TextView) convertView.findViewById(R.id.tvUserName3);
            holder.deleteButtons[3] = (ImageView) convertView
                    .findViewById(R.id.ivDelete3);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Every slot is reset before filling because a recycled row may still show the previous
        // position's members, images and row listeners; slots without a member stay blank.
        int count = 4;
        for (int i = 0; i < count; i++) {
            holder.userRows[i].setVisibility(View.VISIBLE);
            holder.avatars[i].setVisibility(View.INVISIBLE);
            holder.avatars[i].setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
            holder.tags[i].setVisibility(View.GONE);
            holder.deleteButtons[i].setVisibility(View.INVISIBLE);
            holder.names[i].setVisibility(View.INVISIBLE);
            holder.names[i].setText("");
            holder.userRows[i].setOnClickListener(null);
        }
        GroupMember[] groupMembers = getItem(position);
        // Null entries and missing trailing entries leave their slot blank, so an array of two
        // members followed by two nulls shows two avatars.
        for (int i = 0, len = groupMembers.length; i < len; i++) {
            final GroupMember member = groupMembers[i];
            if (member == null) {
                continue;
            }
            final CircleImageView avatar = holder.avatars[i];
            String name = member.getName();
            // Falls back to the nickname when the name is empty.
            if (StringUtils3.isEmpty(name)) {
                name = member.getNick();
            }
            holder.names[i].setText(name);
            // Asks for the avatar URL in size 120, with the head-portrait drawable as the default
            // image.
            String url = ImageUrls.getSizedUrl(member.getPic(), 120);
            ImageLoader2.loadImage(context, url, avatar, com.fanzhou.R.drawable.icon_user_head_portrait);
            holder.tags[i].setVisibility(View.GONE);
            // In delete mode every member except the signed-in account, matched by uid string,
            // gets a visible delete button.
            if (deleteMode) {
                holder.deleteButtons[i].setVisibility(View.VISIBLE);
                if (AccountManager.getInstance().getAccount().getUid().equals(member.getUid())) {
                    holder.deleteButtons[i].setVisibility(View.GONE);
                }
            } else {
                holder.deleteButtons[i].setVisibility(View.GONE);
            }

            holder.avatars[i].setVisibility(View.VISIBLE);
            holder.names[i].setVisibility(View.VISIBLE);
            holder.avatars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on avatars do nothing in delete mode; otherwise the uid is parsed as an
                    // int, and a non-numeric uid is caught and only logged.
                    if (deleteMode) {
                        return;
                    }
                    try {
                        openUserInfo(Integer.parseInt(member.getUid()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            holder.avatars[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Entering delete mode needs long press not yet flagged, delete mode off and
                    // role 1; returning true consumes the press, while false lets the normal click
                    // follow.
                    if (!longPressEnabled && !deleteMode && userRole == 1) {
                        if (listener != null) {
                            listener.onEnterDeleteMode();
                        }
                        return true;
                    }
                    return false;
                }
            });
            // The slot index is copied into a final local so the anonymous listener can read it.
            final int column = i;
            holder.deleteButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The flat index is row position times four plus slot, so slot 2 of row 5
                        // reports 22.
                        listener.onDeleteAvatar(member.getUid(), (position * 4) + column, 1);
                    }
                }
            });

            holder.userRows[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode && listener != null) {
                        listener.onEnterDeleteMode();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Loads the bitmap asynchronously and shows it only if the view's tag still equals the url, so
     * a recycled view now bound to another member keeps its image; the bitmap is saved under
     * cacheKey either way.
     */
    private void loadAvatar(final ImageView avatar, final String url, final String cacheKey) {
        imageLoader.loadImage(url, avatarSize, displayOptions, new ImageLoadListener() {

            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Appending an empty string turns a null url into the text null, so the
                    // comparison does not throw.
                    if ((url + "").equals(avatar.getTag())) {
                        avatar.setImageBitmap(loadedImage);
                    }
                    ImageLoader2.saveBitmap(loadedImage, cacheKey);
                }

            }
        });
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }
}
