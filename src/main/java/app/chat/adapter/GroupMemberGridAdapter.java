/*
 * Renders group members in rows of up to four. Each adapter item is a GroupMember array whose
 * entries fill the four slots of item_group_user. getView inflates a row once, caches the slot
 * views in GroupMemberViewHolder, and resets every slot before filling it. A slot with a blank uid
 * becomes an add tile; the others show name, avatar, delete button and click handlers that report
 * to MemberActionListener. Avatars load from a cached file when one exists, otherwise from the URL
 * through loadAvatar, which saves the bitmap to that file. The deletable flag switches taps from
 * opening user info to edit mode.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import app.contacts.ContactManager;
import app.common.image.loader.DisplayImageOptions2;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.lib.image.loader.ImageSize;
import app.common.storage.PathUtils;
import com.android.common.utils.CommonUtils;
import app.net.http2.StringUtils3;

import java.io.File;
import java.util.List;

public class GroupMemberGridAdapter extends ArrayAdapter<GroupMember[]> {

    /**
     * Row layout; it must contain slot views with ids ending 0 to 3, which getView looks up.
     */
    public static int ITEM_LAYOUT = R.layout.item_group_user;

    public Context context;

    public LayoutInflater inflater;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public int columnCount;
    public int selectedPosition;
    /**
     * Avatar decode size, taken from the avatar_width and avatar_height integer resources.
     */
    public ImageSize imageSize;
    public DisplayImageOptions2 displayOptions;

    public MemberActionListener listener;
    /**
     * When true, delete buttons show on every member except the current account, avatar taps stop
     * opening user info, and slot taps call onEditClick.
     */
    public boolean deletable;
    public ContactManager contactManager;


    public GroupMemberGridAdapter(Context context, List<GroupMember[]> objects) {
        super(context, ITEM_LAYOUT, objects);

        this.context = context;
        inflater = LayoutInflater.from(context);

        int imageWidth = context.getResources().getInteger(com.fanzhou.R.integer.avatar_width);
        int imageHeight = context.getResources().getInteger(com.fanzhou.R.integer.avatar_height);
        imageSize = new ImageSize(imageWidth, imageHeight);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory; disk
        // caching is turned off because loadAvatar saves its own copy under
        // PathUtils.getCachePath.
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder().
                cacheInMemory(true).
                cacheOnDisk(false).
                decodingOptions(decodingOptions).
                build();
        contactManager = ContactManager.getInstance(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation and view lookup happen only for a new row; reused rows get their holder
            // back from the tag.
            convertView = inflater.inflate(ITEM_LAYOUT, null);
            GroupMemberViewHolder holder = new GroupMemberViewHolder();

            holder.layouts = new RelativeLayout[4];
            holder.avatars = new CircleImageView[4];
            holder.names = new TextView[4];
            holder.deleteButtons = new ImageView[4];
            holder.tags = new ImageView[4];
            holder.addFriendButtons = new TextView[4];

            holder.layouts[0] = (RelativeLayout) convertView.findViewById(R.id.rlUser0);
            holder.avatars[0] = (CircleImageView) convertView.findViewById(R.id.ivAvatar0);
            holder.names[0] = (TextView) convertView.findViewById(R.id.tvUserName0);
            holder.deleteButtons[0] = (ImageView) convertView.findViewById(R.id.ivDelete0);
            holder.tags[0] = (ImageView) convertView.findViewById(R.id.ivTag0);
            // Only slot 0 gets an add-friend view, so the other entries of addFriendButtons stay
            // null, and code must use them only for i == 0.
            holder.addFriendButtons[0] = (TextView) convertView.findViewById(R.id.tv_add_friend0);

            holder.layouts[1] = (RelativeLayout) convertView.findViewById(R.id.rlUser1);
            holder.avatars[1] = (CircleImageView) convertView.findViewById(R.id.ivAvatar1);
            holder.names[1] = (TextView) convertView.findViewById(R.id.tvUserName1);
            holder.deleteButtons[1] = (ImageView) convertView.findViewById(R.id.ivDelete1);
            holder.tags[1] = (ImageView) convertView.findViewById(R.id.ivTag1);

            holder.layouts[2] = (RelativeLayout) convertView.findViewById(R.id.rlUser2);
            holder.avatars[2] = (CircleImageView) convertView.findViewById(R.id.ivAvatar2);
            holder.names[2] = (TextView) convertView.findViewById(R.id.tvUserName2);
            holder.deleteButtons[2] = (ImageView) convertView.findViewById(R.id.ivDelete2);
            holder.tags[2] = (ImageView) convertView.findViewById(R.id.ivTag2);

            holder.layouts[3] = (RelativeLayout) convertView.findViewById(R.id.rlUser3);
            holder.avatars[3] = (CircleImageView) convertView.findViewById(R.id.ivAvatar3);
            holder.names[3] = (TextView) convertView.findViewById(R.id.tvUserName3);
            holder.deleteButtons[3] = (ImageView) convertView.findViewById(R.id.ivDelete3);
            holder.tags[3] = (ImageView) convertView.findViewById(R.id.ivTag3);

            convertView.setTag(holder);
        }

        GroupMemberViewHolder holder = (GroupMemberViewHolder) convertView.getTag();
        // Every slot is reset because convertView may still hold another row's members. Slots with
        // no member stay blank, and a null avatar tag makes loads still pending for the old member
        // skip setting their bitmap.
        for (int i = 0; i < 4; i++) {
            holder.layouts[i].setVisibility(View.VISIBLE);
            holder.avatars[i].setVisibility(View.INVISIBLE);
            holder.avatars[i].setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
            holder.avatars[i].setTag(null);
            holder.deleteButtons[i].setVisibility(View.INVISIBLE);
            holder.names[i].setVisibility(View.INVISIBLE);
            holder.names[i].setText("");
            holder.layouts[i].setOnClickListener(null);
            holder.tags[i].setVisibility(View.GONE);
        }

        final GroupMember[] members = getItem(position);
        // Null entries leave their slot blank; an array longer than four would index past the
        // holder arrays.
        for (int i = 0; i < members.length; i++) {
            final GroupMember member = members[i];
            if (member == null) {
                continue;
            }

            // A manager value of 5 shows the ic_creater tag on that slot.
            if (member.getManager() == 5) {
                holder.tags[i].setVisibility(View.VISIBLE);
                holder.tags[i].setImageResource(R.drawable.ic_creater);
            }
            final CircleImageView avatar = holder.avatars[i];
            // A member with a blank uid stands for the add tile: only the avatar shows, and a tap
            // calls onAddClick.
            if (StringUtils3.isBlank(member.getUid())) {
                avatar.setImageResource(R.drawable.topic_img_add);
                avatar.setVisibility(View.VISIBLE);
                avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View iv) {
                        try {
                            if (listener != null) {
                                listener.onAddClick();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                String name = member.getName();
                // Falls back to the nickname when the name is blank.
                if (StringUtils3.isBlank(name)) {
                    name = member.getNick();
                }
                holder.names[i].setText(name);
                // The picture URL is stored as the avatar's tag so a load that finishes late
                // applies its bitmap only if the view still shows the same member.
                avatar.setTag(member.getPic());
                if (!StringUtils3.isBlank(member.getPic())) {
                    // The cache path is derived from the URL. An existing file is loaded through
                    // its file URI, and if that decode returns null, the network load in
                    // loadAvatar is tried.
                    final String path = PathUtils.getCachePath(member.getPic());
                    File file = new File(path);
                    if (file.exists()) {
                        String uri = Uri.fromFile(file).toString();
                        imageLoader.loadImage(uri, imageSize, displayOptions, new ImageLoadListener() {

                            @Override
                            public void onComplete(String imageUri, View view, final Bitmap loadedBitmap) {
                                if (loadedBitmap != null) {
                                    if (("" + member.getPic()).equals(avatar.getTag())) {
                                        avatar.setImageBitmap(loadedBitmap);
                                    }
                                } else {
                                    loadAvatar(avatar, member.getPic(), path);
                                }
                            }
                        });
                    } else {
                        loadAvatar(avatar, member.getPic(), path);
                    }
                }

                if (deletable) {
                    holder.deleteButtons[i].setVisibility(View.VISIBLE);
                    // The current account never gets a delete button on its own slot.
                    if (AccountManager.getInstance().getAccount().getUid().equals(member.getUid())) {
                        holder.deleteButtons[i].setVisibility(View.GONE);
                    }
                } else {
                    holder.deleteButtons[i].setVisibility(View.GONE);
                }

                avatar.setVisibility(View.VISIBLE);
                holder.names[i].setVisibility(View.VISIBLE);

                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In deletable mode avatar taps do nothing. Otherwise the uid is parsed as
                        // an int, and a non-numeric uid throws inside the try, which catches and
                        // prints it.
                        if (deletable) {
                            return;
                        }
                        try {
                            openUserInfo(Integer.parseInt(member.getUid()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                avatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                final int itemPos = i;
                holder.deleteButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports a flat member index of row times four plus slot; row 2, slot
                            // 1 gives 9. The last argument is always 1 here.
                            listener.onRemoveClick(member.getUid(), position * 4 + itemPos, 1);
                        }
                    }
                });

                holder.layouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deletable && listener != null) {
                            listener.onEditClick();
                        }
                    }
                });

                // Only slot 0 has an add-friend view; its listener is set, but the view is hidden
                // right after.
                if (i == 0) {
                    holder.addFriendButtons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAddFriend(member.getUid());
                            }
                        }
                    });
                    holder.addFriendButtons[i].setVisibility(View.GONE);
                }
            }

        }

        return convertView;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Loads the avatar from its URL, applies it only if the view's tag still matches, and always
     * saves the bitmap to path so the next render reads it from file.
     */
    private void loadAvatar(final ImageView avatar, final String picUrl, final String path) {
        imageLoader.loadImage(picUrl, imageSize, displayOptions, new ImageLoadListener() {

            @Override
            public void onComplete(String imageUri, View view, final Bitmap loadedBitmap) {
                if (loadedBitmap != null) {
                    if (("" + picUrl).equals(avatar.getTag())) {
                        avatar.setImageBitmap(loadedBitmap);
                    }
                    CommonUtils.saveBitmap(loadedBitmap, path);
                }
            }
        });
    }

    public void openUserInfo(int uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // The uid goes back into the extra as a string.
        intent.putExtra("uid", "" + uid);
        context.startActivity(intent);
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public void reset(){

    };
    /**
     * Each array is indexed by slot number 0 to 3, matching the layout ids.
     */
    public static class GroupMemberViewHolder {

        public RelativeLayout[] layouts;
        public CircleImageView[] avatars;
        public TextView[] names;
        public ImageView[] deleteButtons;
        public ImageView[] tags;
        public TextView[] addFriendButtons;
    }

    public interface MemberActionListener {

        /**
         * Gets the member uid, the flat index row times four plus slot, and the value 1 from this
         * adapter.
         */
        void onRemoveClick(String data, int pos, int orientation);

        void onAddClick();

        void onEditClick();

        void onAddFriend(String uid);
    }
}
