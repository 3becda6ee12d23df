/*
 * Binds one mixed list of search results to list rows, picking a person, department or group
 * layout from each item's runtime type in getView. The caller fills the adapter through setters:
 * the item list in the constructor, reference lists for people and departments used to mark
 * checkboxes, and listeners that get clicks. Person and department checkbox states are rebuilt
 * from those lists on every bind. Group rows instead ask GroupActionListener for their state and
 * report changes back to it. That listener must be set before any Group item is shown, since the
 * group binders call it with no null check.
 */
package notice.folder.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.fanzhou.widget.CircleImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base2.Codes;
import app.contacts.ContactManager;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.util2.ImageUrls;

import java.util.ArrayList;

/**
 * Rows are recycled through convertView, so every bind sets each view's visibility, text and
 * listeners again rather than relying on what the layout started with.
 */
public class ContactSearchAdapter extends BaseAdapter {
    private DepartmentClickListener departmentListener;
    private PersonActionListener personListener;
    private GroupActionListener groupListener;
    Context context;
    ArrayList<ContactPersonInfo> persons;
    ArrayList<ContactsDepartmentInfo> departments;
    /**
     * Raw list whose elements may be ContactPersonInfo, ContactsDepartmentInfo or Group; elements
     * of any other type fall through getView and return convertView untouched, which is null when
     * there is nothing to recycle.
     */
    ArrayList items;
    ArrayList<ContactsDepartmentInfo> selectedDepartments;
    ArrayList<ContactPersonInfo> selectedPersons;
    ContactManager contactManager;
    boolean checkable;
    String keyword;
    /**
     * Set only by setMode when given MODE_HIDE_CHECKBOX; a later setMode with any other value does
     * not reset it to false.
     */
    private boolean checkboxHidden;
    /**
     * Read once in the constructor, so an account switch while the adapter lives is not seen by
     * later binds.
     */
    private String selfUid;
    private int mode;
    private boolean showExtra;
    private GroupManager groupManager;

    /**
     * The items list is kept by reference, so the caller can change it and call
     * notifyDataSetChanged without building a new adapter; the person and department lists start
     * empty so lookups work before any setter runs.
     */
    public ContactSearchAdapter(Context context, ArrayList items) {
        persons = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        selectedDepartments = new ArrayList<>();
        departments = new ArrayList<>();
        checkboxHidden = false;
        this.context = context;
        this.items = items;
        contactManager = ContactManager.getInstance(context);
        // Assumes an account is signed in when the adapter is built, because getUid is called
        // directly on the current account.
        selfUid = AccountManager.getInstance().getCurrentAccount().getUid();
        groupManager = GroupManager.getInstance(this.context);
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    /**
     * Both selection setters store the caller's list itself, so later edits by the caller show up
     * on the next bind; passing null makes every lookup on that list return false.
     */
    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setSelectedDepartments(ArrayList<ContactsDepartmentInfo> selectedDepartments) {
        this.selectedDepartments = selectedDepartments;
    }

    public void setPersons(ArrayList<ContactPersonInfo> persons) {
        this.persons = persons;
    }

    public void setDepartments(ArrayList<ContactsDepartmentInfo> departments) {
        this.departments = departments;
    }

    public void setPersonListener(PersonActionListener listener) {
        personListener = listener;
    }

    public void setDepartmentListener(DepartmentClickListener listener) {
        departmentListener = listener;
    }

    public void setGroupListener(GroupActionListener listener) {
        groupListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Call before rows are bound; the mode is also compared against MODE_HIDE_FRIEND_ACTION when
     * person rows are drawn.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == Codes.MODE_HIDE_CHECKBOX) {
            checkboxHidden = true;
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * A null item list is treated as empty, so the list shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    /**
     * No bounds check; position must be below getCount.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("null")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof ContactPersonInfo) {
            final ContactPersonInfo info = (ContactPersonInfo) item;
            // A recycled view is reused only if it is already a FriendItemView; otherwise the
            // person layout is inflated with no parent.
            if (!(convertView instanceof FriendItemView)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, null);
            }

            // If the inflated root is not a FriendItemView, the row is returned without any data
            // bound.
            if (convertView instanceof FriendItemView) {
                FriendItemView view = (FriendItemView) convertView;
                view.showExtraInfo(showExtra);
                if (TextUtils.isEmpty(info.getDept())) {
                    view.deptView.setVisibility(View.GONE);
                } else {
                    view.deptView.setVisibility(View.VISIBLE);
                }
                // The divider's left margin is set to 99dp on every bind; the dp value goes
                // through DisplayUtils to become pixels for this screen.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.dividerView.getLayoutParams();
                layoutParams.setMargins(DisplayUtils.dp2px(context, 99.0F), 0, 0, 0);

                view.bindData(info, false);

                if (checkable) {
                    view.cbSelect.setVisibility(View.VISIBLE);
                    view.btnAction.setVisibility(View.GONE);
                    view.actionContainer.setVisibility(View.GONE);
                    view.cbSelect.setChecked(containsPerson(info));

                    // Three checkbox states, checked in order: a puid found in selectedPersons
                    // gets the mr_checked drawable, else one found in persons gets the plain
                    // checked drawable, else unchecked. For example, a person in both lists shows
                    // mr_checked, because the selectedPersons test runs first.
                    if(isPuidInList(info.getPuid(),1)){
                        view.cbSelect.setChecked(true);
                        view.cbSelect.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
                    }else if(isPuidInList(info.getPuid(),0)){
                        view.cbSelect.setChecked(true);
                        view.cbSelect.setButtonDrawable(com.fanzhou.R.drawable.group_member_checked);
                    }else{
                        view.cbSelect.setChecked(false);
                        view.cbSelect.setButtonDrawable(com.fanzhou.R.drawable.state_unchecked);
                    }

                } else {
                    view.cbSelect.setVisibility(View.GONE);
                    view.btnAction.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(keyword)) {
                        view.actionContainer.setVisibility(View.GONE);
                    } else {
                        view.actionContainer.setVisibility(View.VISIBLE);
                    }

                    if (selfUid.equals(info.getUid()) || mode == Codes.MODE_HIDE_FRIEND_ACTION) {
                        view.btnAction.setVisibility(View.GONE);
                        view.actionContainer.setVisibility(View.GONE);
                    }
                }
                view.btnAction.setVisibility(View.GONE);
                view.actionContainer.setVisibility(View.GONE);

                view.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
        } else if (item instanceof ContactsDepartmentInfo) {
            final ContactsDepartmentInfo department = (ContactsDepartmentInfo) item;
            DepartmentViewHolder holder;
            // The holder is taken from the tag only when the tag is a DepartmentViewHolder; a
            // recycled person or group row is replaced by a freshly inflated department layout.
            if (convertView != null && convertView.getTag() instanceof DepartmentViewHolder) {
                holder = (DepartmentViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.notice_department_item_forsearch, null);
                holder = new DepartmentViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Guards a tag that is present but null; the holder is always set on a new inflate.
            if (holder == null) return convertView;
            holder.nameView.setText(department.getName());
            // open == 2 uses the functional department icon and shows the unit text in countView;
            // other rows hide the count.
            if (department.getOpen() == 2) {
                holder.photo.setImageResource(R.drawable.icon_functional_department);
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(department.getUnit());
                holder.selfCreateView.setVisibility(View.GONE);
            } else {
                // Otherwise custom == 1 selects the team icon and any other value the plain
                // department icon.
                if (department.getCustom() == 1) {
                    holder.photo.setImageResource(R.drawable.icon_search_result_team);
                    holder.countView.setVisibility(View.GONE);
                    if (TextUtils.equals(department.getCreatorid() + "", AccountManager.getInstance().getCurrentAccount().getUid())) {
                        holder.selfCreateView.setVisibility(View.GONE);
                    } else {
                        holder.selfCreateView.setVisibility(View.GONE);
                    }
                } else {
                    holder.photo.setImageResource(R.drawable.icon_search_result_dept);
                    holder.countView.setVisibility(View.GONE);
                    holder.selfCreateView.setVisibility(View.GONE);
                }
            }

            // Same priority as person rows: an id in selectedDepartments wins over one in
            // departments, and each gets its own checked drawable.
            if(isDepartmentInList(department.getId(), 1)){
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
            }else if(isDepartmentInList(department.getId(), 0)){
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_checked);
            }else{
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.state_unchecked);
            }

            // A click also flips the checkbox's own checked state before the listener runs, but
            // only the department is passed on; the next bind rebuilds the shown state from the
            // two lists.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (departmentListener != null) {
                        departmentListener.onDepartmentClick(department);
                    }
                }
            });
        } else if (item instanceof Group) {
            final Group group = (Group) item;

            GroupViewHolder holder;
            if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
                holder = (GroupViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.notice_group_item_forsearch, null);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            }

            if (holder == null) return convertView;

            // Must run before the folder or group binder, because a recycled holder may still
            // carry the other kind's click listener, text or hidden views.
            resetGroupViews(holder);

            // getIsFolder == 1 sends the row to the folder binder and any other value to the plain
            // group binder; the creator and top flags below apply to both.
            if (group.getIsFolder() == 1) {
                bindFolderItem(holder, group);
            } else {
                bindGroupItem(holder, group);
            }

            if (group.getIsCreater() == 1) {
                holder.selfView.setVisibility(View.VISIBLE);
            } else {
                holder.selfView.setVisibility(View.GONE);
            }

            // Any nonzero top value shows the top label; only 0 hides it.
            if (group.getTop() == 0) {
                holder.topView.setVisibility(View.GONE);
            } else {
                holder.topView.setText(context.getString(com.fanzhou.R.string.grouplist_Top));
                holder.topView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Returns the shared group views to a known start: visible, with no enter-folder click
     * listener and empty enter-folder text.
     */
    private void resetGroupViews(GroupViewHolder holder) {
        holder.countView.setVisibility(View.VISIBLE);
        holder.enterFolderView.setVisibility(View.VISIBLE);
        holder.enterFolderView.setOnClickListener(null);
        holder.enterFolderView.setText("");
        holder.icon.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds a folder row. Its checkbox is visible unless permission is 1 or checkboxHidden is set.
     * Its drawable and change listener depend on isEnabled, and a count of the folder's groups is
     * shown unless the listener calls the group a folder with an enter link.
     */
    private void bindFolderItem(GroupViewHolder holder, final Group group) {
        holder.descView.setVisibility(View.GONE);

        // getPermission() == 1 hides the checkbox; otherwise its visibility follows
        // checkboxHidden.
        if (groupListener.getPermission() == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);

        } else {
            if (checkboxHidden) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(false);
        }
        // The old listener is removed before setChecked, so restoring the state of this recycled
        // row does not report a change for the group it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean isManaged = groupListener.isGroupChecked(group);
        holder.checkBox.setChecked(isManaged);
        // The listener is attached only while the box is enabled; a disabled box gets the
        // unavailable drawable instead.
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupListener.onGroupChecked(group, isChecked);
                }
            });
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }

        // When the listener reports a folder, the enter link replaces the count and tapping it
        // calls onEnterFolder with this group.
        boolean isFolder = groupListener.isGroupFolder(group);
        if (isFolder) {
            holder.enterFolderView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.GONE);
            holder.enterFolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupListener.onEnterFolder(group);
                }
            });
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.enterFolderView.setVisibility(View.GONE);
        }
        holder.icon.setImageResource(R.drawable.ic_folder_course_group_42dp);
        holder.nameView.setText(group.getName());

        // A count of 0 shows empty text; 5 shows "5". With no GroupManager the count view is
        // hidden.
        if (groupManager != null) {
            int count = groupManager.getFolderGroupCount(group);
            holder.countView.setText(count != 0 ? "" + count : "");
        } else {
            holder.countView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a plain group row: checkbox visibility and enabled state from permission and
     * checkboxHidden, checked state from the listener, logo image, name, and a member-count line.
     */
    private void bindGroupItem(final GroupViewHolder holder, final Group group) {
        if (groupListener.getPermission() == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);

        } else {
            if (checkboxHidden) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(true);
        }
        // Tapping the icon checks the box while it is visible and enabled. When the listener below
        // is attached, that reports the group as checked; it never unchecks.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isEnabled() && holder.checkBox.getVisibility() == View.VISIBLE) {
                    holder.checkBox.setChecked(true);
                }
            }
        });

        // Clearing the recycled listener first keeps the setChecked calls below from firing
        // onGroupChecked for a state that was only being restored.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean isManaged = groupListener.isGroupManaged(group);
        // A managed group is shown checked with the mr_checked drawable, and no change listener is
        // attached, so toggling its box is never reported to the listener.
        if (isManaged) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_mr_checked);
        } else {
            holder.checkBox.setButtonDrawable(com.fanzhou.R.drawable.checkbox_group_member);
            boolean isChecked = groupListener.isGroupChecked(group);
            holder.checkBox.setChecked(isChecked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupListener.onGroupChecked(group, isChecked);
                }
            });
        }

        // No logo shows the default group head image.
        if (group.getLogo_img() != null) {
            loadImage(holder.icon, group.getLogo_img().getLitimg(), R.drawable.ic_group_head_item);
        } else {
            holder.icon.setImageResource(R.drawable.ic_group_head_item);
        }

        holder.nameView.setText(group.getName());

        holder.countView.setVisibility(View.GONE);

        String mem_count = "";
        // The "shared with N people" text is shown only for 1..100000 members; for example 25
        // gives shared-with text + "25" + people text + " ". descView is shown in that case and
        // hidden otherwise.
        if (group.getMem_count() <= 100000 && group.getMem_count() > 0) {
            String sharedwith = context.getString(R.string.grouplist_Sharedwith);
            String people = context.getString(R.string.grouplist_people);
            mem_count = sharedwith + group.getMem_count() + people + " ";
            holder.descView.setText(mem_count);
            holder.descView.setVisibility(View.VISIBLE);

        } else {
            holder.descView.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the add-friend button from stat. 2 and 3 use gray styling and report clicks with
     * isAdd false; 2 sets the "added" text and then hides the button. Any other value shows the
     * add text in blue and reports isAdd true. For example, stat 3 with an empty keyword shows the
     * added-friend text in gray, while stat 3 with a keyword hides the button.
     */
    private void bindPersonButton(FriendItemView holder, final ContactPersonInfo info, int stat) {
        if (stat == 2 || stat == 3) {
            if (stat == 2) {
                holder.btnAction.setText(context.getString(com.fanzhou.R.string.pcenter_message_addfirend_Added));
                holder.btnAction.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(keyword) && stat == 3) {
                holder.btnAction.setVisibility(View.GONE);
            } else {
                holder.btnAction.setText(com.fanzhou.R.string.persioninfo_added_friend);
            }
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personListener != null) {
                        personListener.onPersonAction(info, false);
                    }
                }
            });

            holder.actionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personListener != null) {
                        personListener.onPersonAction(info, false);
                    }
                }
            });
            holder.btnAction.setBackgroundResource(com.fanzhou.R.drawable.gray_btn_attachment);
            holder.btnAction.setTextColor(context.getResources().getColor(com.fanzhou.R.color.account_gray));

        } else {
            holder.btnAction.setText(context.getString(com.fanzhou.R.string.pcenter_message_addfirend_addFriend));
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personListener != null) {
                        personListener.onPersonAction(info, true);
                    }
                }
            });

            holder.actionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personListener != null) {
                        personListener.onPersonAction(info, true);
                    }
                }
            });
            holder.btnAction.setBackgroundResource(com.fanzhou.R.drawable.blue_btn_attachment);
            holder.btnAction.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        // Only stat 1 shows the status tag; every other value hides it.
        if (stat == 1) {
            holder.statusTag.setVisibility(View.VISIBLE);
        } else {
            holder.statusTag.setVisibility(View.GONE);
        }
    }

    /**
     * Matches on uid, not object identity; null entries in persons and empty uids on either side
     * never match.
     */
    private boolean containsPerson(ContactPersonInfo person) {
        if (person == null || persons == null) {
            return false;
        }
        for (int i = 0, size = persons.size(); i < size; i++) {
            ContactPersonInfo info = persons.get(i);
            if (info != null && !TextUtils.isEmpty(info.getUid()) && !TextUtils.isEmpty(person.getUid())
                    && info.getUid().equals(person.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * openType 0 searches persons and any other value searches selectedPersons, comparing puid
     * strings. An empty puid or null list gives false; list elements must be non-null, since each
     * one's getPuid is called.
     */
    private boolean isPuidInList(String puid, int openType) {
        boolean sel = false;
        if (openType == 0) {
            if (TextUtils.isEmpty(puid) || persons == null) {
                return false;
            }
            for (int i = 0, size = persons.size(); i < size; i++) {
                ContactPersonInfo info = persons.get(i);
                if (puid.equals(info.getPuid())) {
                    sel = true;
                    break;
                }
            }
        }else{
            if (TextUtils.isEmpty(puid) || selectedPersons == null) {
                return false;
            }
            for (int i = 0, size = selectedPersons.size(); i < size; i++) {
                ContactPersonInfo info = selectedPersons.get(i);
                if (puid.equals(info.getPuid())) {
                    sel = true;
                    break;
                }
            }
        }
        return sel;
    }

    /**
     * Department twin of isPuidInList: openType 0 searches departments, anything else
     * selectedDepartments, matching on id with the same empty, null and non-null-element rules.
     */
    private boolean isDepartmentInList(String id, int openType) {
        boolean sel = false;
        if (openType == 0) {
            if (TextUtils.isEmpty(id) || departments == null) {
                return false;
            }
            for (int i = 0, size = departments.size(); i < size; i++) {
                ContactsDepartmentInfo info = departments.get(i);
                if (id.equals(info.getId())) {
                    sel = true;
                    break;
                }
            }
        }else{
            if (TextUtils.isEmpty(id) || selectedDepartments == null) {
                return false;
            }
            for (int i = 0, size = selectedDepartments.size(); i < size; i++) {
                ContactsDepartmentInfo info = selectedDepartments.get(i);
                if (id.equals(info.getId())) {
                    sel = true;
                    break;
                }
            }
        }
        return sel;
    }

    /**
     * Rewrites the URL to a square 120 variant before loading and passes defaultResId to
     * ImageLoader2 with it.
     */
    private void loadImage(ImageView iv, String urlStr, int defaultResId) {
        urlStr = ImageUrls.toSquareUrl(urlStr, 120);
        ImageLoader2.load(iv.getContext(), urlStr, iv, defaultResId);
    }

    /**
     * isAdd is true from the add-friend state and false from the already-added states in
     * bindPersonButton.
     */
    public interface PersonActionListener {
        void onPersonAction(ContactPersonInfo info, boolean isAdd);
    }

    public interface DepartmentClickListener {
        void onDepartmentClick(ContactsDepartmentInfo department);
    }

    /**
     * Queried on every group bind and told of checkbox and enter-folder actions; isGroupManaged
     * takes priority over isGroupChecked for plain groups.
     */
    public interface GroupActionListener {
        boolean isGroupManaged(Group group);

        boolean isGroupChecked(Group group);

        void onGroupChecked(Group group, boolean isChecked);

        void onEnterFolder(Group group);

        boolean isGroupFolder(Group group);

        /**
         * A value of 1 hides and disables the checkbox on both folder and group rows.
         */
        int getPermission();
    }

    /**
     * Looks up the department row's views once per inflate and is stored as the row's tag for
     * reuse.
     */
    public static class DepartmentViewHolder {
        CheckBox checkBox;
        CircleImageView photo;
        TextView nameView;
        TextView selfCreateView;
        TextView countView;

        public DepartmentViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            photo = (CircleImageView) view.findViewById(R.id.ivPhoto);
            nameView = (TextView) view.findViewById(com.fanzhou.R.id.tv_name);
            selfCreateView = (TextView) view.findViewById(R.id.tv_self_create);
            countView = (TextView) view.findViewById(R.id.tvCount);

        }
    }

    /**
     * Looks up the group row's views once per inflate; the same holder serves both folder and
     * plain group rows, which is why resetGroupViews runs before each bind.
     */
    public static class GroupViewHolder {
        CheckBox checkBox;
        RoundedImageView icon;
        TextView nameView;
        TextView countView;
        TextView selfView;
        TextView topView;
        TextView enterFolderView;
        TextView descView;

        public GroupViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
            icon = (RoundedImageView) view.findViewById(R.id.ga_icon);
            nameView = (TextView) view.findViewById(com.fanzhou.R.id.tv_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            selfView = (TextView) view.findViewById(R.id.tv_self);
            topView = (TextView) view.findViewById(R.id.tv_top);
            enterFolderView = (TextView) view.findViewById(R.id.tvEnterFolder);
            descView = (TextView) view.findViewById(com.fanzhou.R.id.tvContent);
        }
    }
}
