/*
 * Lists the folders and groups a note can be shared to in one ListView. The constructor merges
 * them into GroupFolderEntry items, each holding either a folder or a group with its sort value,
 * and sorts them. Every row uses one layout and shows its folder or group section. moveItem
 * reorders by adjacent swaps that exchange contents between entries, calling moveListener for each
 * swap, so the listener must be set before moving. The second constructor builds a groups-only
 * list.
 */
package app.note.detail2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteGroupAdapter extends BaseAdapter {
    public final int TYPE_FOLDER = 0;
    public final int TYPE_GROUP = 1;
    /**
     * Read into items only by rebuildItems, which only the constructor calls; later changes to
     * folders or groups do not reach items.
     */
    public List<GroupFolder> folders;
    public List<Group> groups;
    public Context context;
    public List<Group> recommendGroups;
    public ArrayList<GroupFolderEntry> items = new ArrayList<>();

    /**
     * False for the full constructor, true for the groups-only one.
     */
    public boolean ignoreMove;

    public NoteGroupAdapter(List<GroupFolder> folders, List<Group> groups, List<Group> recommendGroups, Context context) {
        this.folders = folders;
        this.groups = groups;
        this.recommendGroups = recommendGroups;
        this.context = context;
        ignoreMove = false;
        rebuildItems();
    }

    public NoteGroupAdapter(ArrayList<Group> myGroups, Context context) {
        // ignoreMove is set after the delegated constructor has already built items.
        this(new ArrayList<GroupFolder>(), myGroups, new ArrayList<Group>(), context);
        ignoreMove = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Each entry holds either a group or a folder; a non-null group is returned, otherwise the
        // folder.
        return items.get(position).getGroup() == null ? items.get(position).getFolder()
                : items.get(position).getGroup();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Counts the first folders.size() positions as folders by position alone, while getView
        // picks the binding from the entry's content.
        if (position < folders.size()) {
            return TYPE_FOLDER;
        } else {
            return TYPE_GROUP;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupFolderEntry entry = items.get(position);
        GroupViewHolder viewHolder;
        if (convertView == null) {
            // One layout serves both kinds; the holder is stored in the view's tag and reused on
            // recycling.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_in_note, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        int itemViewType = getItemViewType(position);

        // Hidden for both kinds, because a recycled row may come from either.
        viewHolder.timeView.setVisibility(View.GONE);
        viewHolder.addButton.setVisibility(View.GONE);
        if (entry.getGroup() == null) {
            bindFolder(position, convertView, viewHolder);
        } else {
            bindGroup(position, convertView, viewHolder);
        }
        return convertView;
    }

    private void bindFolder(int position, View convertView, GroupViewHolder viewHolder) {
        viewHolder.myGroupLayout.setVisibility(View.GONE);
        viewHolder.recommendLayout.setVisibility(View.GONE);
        viewHolder.categoryView.setVisibility(View.GONE);
        viewHolder.folderLayout.setVisibility(View.VISIBLE);
        // Only the folder section stays visible; the count button and badge are hidden.
        viewHolder.folderNameView.setText(items.get(position).getFolder().getName());
        viewHolder.countButton.setVisibility(View.GONE);
        viewHolder.badgeView.setVisibility(View.GONE);
    }

    private void bindGroup(int position, View convertView, GroupViewHolder viewHolder) {
        Group group = items.get(position).getGroup();
        viewHolder.folderLayout.setVisibility(View.GONE);
        viewHolder.categoryView.setVisibility(View.GONE);
        viewHolder.recommendLayout.setVisibility(View.GONE);

        viewHolder.categoryView.setText("");
        viewHolder.myGroupLayout.setVisibility(View.VISIBLE);

        if (group != null) {
            // Shows the member count, e.g. 12 members gives "共享给12人".
            viewHolder.contentView.setText("共享给" + group.getMem_count() + "人");
            viewHolder.nameView.setText(group.getName());
            // The share-to icon is set first, then setImage is called with the logo's litimg when
            // a logo exists, or with the photo list otherwise.
            viewHolder.avatarView.setImageResource(R.drawable.ic_folder_share_to);

            if (group.getLogo_img() == null) {
                viewHolder.avatarView.setImage(group.getPhotoList());
            } else {
                viewHolder.avatarView.setImage(group.getLogo_img().getLitimg());
            }
        }
    }

    /**
     * Moves an entry by adjacent swaps, and only one loop runs. For example, from 4 to 1 the swaps
     * are (4,3), (3,2), (2,1), so the moved content lands at 1 and the contents at 1 to 3 shift
     * down one slot. Equal positions swap nothing but still notify.
     */
    public void moveItem(int fromPosition, int toPosition) {
        for (int position = fromPosition; position > toPosition; position--) {
            swapItems(position, position - 1);
        }
        for (int position = fromPosition; position < toPosition; position++) {
            swapItems(position, position + 1);
        }
        notifyDataSetChanged();
    }

    private int getMaxSort() {
        // Starts at 0, so the result is 0 when there are no items or every sort value is at most
        // 0.
        int sort = 0;
        for (GroupFolder folder : folders) {
            if (folder.getSort() > sort) {
                sort = folder.getSort();
            }
        }
        for (Group group : groups) {
            if (group.getSort() > sort) {
                sort = group.getSort();
            }
        }
        return sort;
    }

    private void rebuildItems() {
        items.clear();
        // Folders are added before groups, then Collections.sort applies GroupFolderEntry's own
        // ordering.
        for (GroupFolder folder : folders) {
            items.add(new GroupFolderEntry(folder.getSort(), null, folder));
        }
        for (Group group : groups) {
            items.add(new GroupFolderEntry(group.getSort(), group, null));
        }
        Collections.sort(items);
    }

    public ArrayList<GroupFolderEntry> getItems() {
        return items;
    }

    private void swapItems(int posFrom, int posTo) {
        // Called before the contents change, with no null check.
        moveListener.onItemMoved(posFrom, posTo);
        GroupFolderEntry entryFrom = items.get(posFrom);
        GroupFolderEntry entryTo = items.get(posTo);
        // Only contents move between the two entries; each entry keeps its sort value. In the
        // mixed cases the moved field is cleared on the other side, so each entry still holds
        // exactly one of group or folder.
        if (entryFrom.getFolder() == null) {
            if (entryTo.getFolder() == null) {
                Group temp = entryFrom.getGroup();
                entryFrom.setGroup(entryTo.getGroup());
                entryTo.setGroup(temp);
            } else {
                entryTo.setGroup(entryFrom.getGroup());
                entryFrom.setFolder(entryTo.getFolder());
                entryFrom.setGroup(null);
                entryTo.setFolder(null);
            }
        } else {
            if (entryTo.getFolder() == null) {
                entryFrom.setGroup(entryTo.getGroup());
                entryTo.setFolder(entryFrom.getFolder());
                entryFrom.setFolder(null);
                entryTo.setGroup(null);
            } else {
                GroupFolder folder = entryFrom.getFolder();
                entryFrom.setFolder(entryTo.getFolder());
                entryTo.setFolder(folder);
            }
        }
    }

    /**
     * Caches the row's views once per inflated row.
     */
    public static class GroupViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout myGroupLayout;
        public RelativeLayout recommendLayout;
        public RelativeLayout folderLayout;
        public TextView categoryView;
        public GroupAvatar avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView folderNameView;
        public Button countButton;
        public TextView timeView;
        public ImageView folderLogoView;
        public BadgeView badgeView;
        public TextView deleteView;
        public TextView moveView;
        public TextView stickView;
        public TextView tagView;
        public FrameLayout coverFrame;
        public Button joinButton;
        public GroupHead recommendAvatarView;
        public TextView groupNameView;
        public TextView overviewView;
        public ImageView addButton;

        public GroupViewHolder(View convertView) {
            itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            myGroupLayout = (RelativeLayout) convertView.findViewById(R.id.rlMyGroup);
            recommendLayout = (RelativeLayout) convertView.findViewById(R.id.rlRecommend);
            folderLayout = (RelativeLayout) convertView.findViewById(R.id.rlFolder);
            categoryView = (TextView) convertView.findViewById(R.id.tvCategory);
            avatarView = (GroupAvatar) convertView.findViewById(com.fanzhou.R.id.iv_icon);
            nameView = (TextView) convertView.findViewById(R.id.tvName);
            contentView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvContent);
            folderNameView = (TextView) convertView.findViewById(R.id.tvFolderName);
            countButton = (Button) convertView.findViewById(R.id.btnCount);
            timeView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvTime);
            folderLogoView = (ImageView) convertView.findViewById(R.id.ivFolderLogo);
            // The badge is created in code and attached to the folder logo rather than found in
            // the layout.
            badgeView = new BadgeView(convertView.getContext());
            badgeView.setTargetView(folderLogoView);
            deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            moveView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvMove);
            stickView = (TextView) convertView.findViewById(R.id.tvStick);
            tagView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvTag);
            joinButton = (Button) convertView.findViewById(R.id.btnJoinGroup);
            recommendAvatarView = (GroupHead) convertView.findViewById(R.id.viewRecommendAvatar);
            groupNameView = (TextView) convertView.findViewById(R.id.tvGroupName);
            overviewView = (TextView) convertView.findViewById(R.id.tvOverview);
            addButton = (ImageView) convertView.findViewById(R.id.ibtnAdd);
            // Hidden once at creation, since no bind step shows them again.
            convertView.findViewById(R.id.red_circle).setVisibility(View.GONE);
            convertView.findViewById(R.id.red_circle_head).setVisibility(View.GONE);
        }
    }

    public interface OnItemMoveListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public interface OnGroupSelectListener {
        void onGroupSelected(Group group);
    }

    /**
     * Must be set before moveItem, because swapItems calls it on every swap.
     */
    public OnItemMoveListener moveListener;

    public void setMoveListener(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }
}
