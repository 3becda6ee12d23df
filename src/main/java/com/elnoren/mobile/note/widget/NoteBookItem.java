/*
 * A list row that inflates item_notebook and shows one notebook: its name, note count, pin tag,
 * folder icon and sharing description. Beside these sits a strip of action buttons (pin, edit,
 * move, delete, restore). itemContainer's negative right margin pushes that strip past the row's
 * edge by exactly the width of the visible buttons. setNoteBook(NoteBook) fills the views and
 * binds click handlers that forward each action to the OnItemActionListener. One of
 * setShowEditAndDelete, resetActions, hideActions or showRecycleActions then chooses which buttons
 * show and sizes the margin. The first two read noteBook.getTop(), so a NoteBook must be bound
 * before calling them.
 */
package com.elnoren.mobile.note.widget;

import app.core.mobile.theme.ThemeManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.study.account.AccountManager;

import app.contacts.ContactManager;
import lib.app.ui.host.StickDisabledHost;
import lib.app.ui.note.adapter.NoteBookListAdapter;
import app.net.http2.TextHelper;
import app.net.http2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookItem extends LinearLayout {

    public View checkArea;
    public View itemContainer;
    public View frontView;
    public TextView tagView;
    public ImageView icon;
    public TextView introView;
    public TextView nameView;
    public TextView numCountView;
    public TextView deleteButton;
    public TextView moveButton;
    public TextView reBackButton;
    public TextView editButton;
    public TextView stickButton;
    public ImageView nextIcon;
    public CheckBox checkBox;
    public View line1;
    public View line2;

    /**
     * Assigned only by setNoteBook(NoteBook); the ShareNoteBook overload leaves it unchanged.
     */
    public NoteBook noteBook;
    public ContactManager contactManager;
    public Context context;
    /**
     * 对应的group
     */
    public List<Group> groups = new ArrayList<>();
    /**
     * Receives every row action, not only delete; while it is null, all button and checkbox clicks
     * do nothing.
     */
    public NoteBookListAdapter.OnItemActionListener deleteItemListener;
    public ImageView sortIcon;

    public NoteBookItem(Context context) {
        this(context, null);
    }

    /**
     * Inflation happens here, so every view field is already looked up once construction finishes.
     */
    public NoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contactManager = ContactManager.getInstance(context);
        initViews();
    }

    /**
     * setNoteBook also sets frontView's background, so whichever of the two runs last decides that
     * drawable.
     */
    public void applyTheme() {
        itemContainer.setBackgroundResource(ThemeManager.getThemeResource(context, R.drawable.background));
        frontView.setBackgroundResource(ThemeManager.getThemeResource(context, R.drawable.selector_list_item));
        nameView.setTextColor(ThemeManager.getThemeColor(context, R.color.CommentTextColor));
        numCountView.setTextColor(ThemeManager.getThemeColor(context, R.color.CommentTextColor2));
        introView.setTextColor(ThemeManager.getThemeColor(context, R.color.CommentTextColor2));
    }

    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Passing this as the root attaches the layout's children directly under this vertical
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook, this);
        itemContainer = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        icon = (ImageView) findViewById(R.id.ivIcon);
        introView = (TextView) findViewById(R.id.tvIntroduction);
        nameView = (TextView) findViewById(R.id.tvName);
        moveButton = (TextView) findViewById(R.id.tvMove);
        stickButton = (TextView) findViewById(R.id.tvStick);
        editButton = (TextView) findViewById(R.id.tvEdit);
        reBackButton = (TextView) findViewById(R.id.tvReBack);
        tagView = (TextView) findViewById(R.id.tvTag);
        numCountView = (TextView) findViewById(R.id.tv_num_count);
        nextIcon = (ImageView) findViewById(R.id.icon_next);
        deleteButton = (TextView) findViewById(R.id.tvDelete);
        line1 =  findViewById(R.id.line1);
        line2 =  findViewById(R.id.line2);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        checkArea = findViewById(R.id.vCheckArea);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
        // The default divider state; only showRecycleActions swaps the two lines, and nothing here
        // swaps them back.
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.GONE);
    }

    /**
     * Width adds up, in dp, the buttons that will be visible: pin is 86 when pinned (longer Unpin
     * label, matching setNoteBook) or 56, then 112 for edit and delete and 56 for move. Example:
     * an unpinned notebook with showEditAndDelete true gives 56 + 112 + 56 = 224 dp. In a
     * StickDisabledHost with false, width stays 0 and the margin is just -1 px.
     */
    public void setShowEditAndDelete(boolean showEditAndDelete) {
        int width = 0;
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();

        if (getContext() instanceof StickDisabledHost) {
            stickButton.setVisibility(View.GONE);
        } else {
            width = noteBook.getTop() == 1 ? 86 : 56;
            stickButton.setVisibility(View.VISIBLE);
        }

        if (showEditAndDelete) {
            width = width + 112;
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            width = width + 56;
        } else {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        }

        reBackButton.setVisibility(View.GONE);
        // A negative right margin stretches itemContainer past the row's right edge by the
        // buttons' total width, plus one extra pixel.
        params.rightMargin = -DisplayUtils.dpToPx(getContext(), width) - 1;
        itemContainer.setLayoutParams(params);
    }

    /**
     * Produces the same layout as setShowEditAndDelete(false): only the pin button, unless the
     * host disables pinning.
     */
    public void resetActions() {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();

        int width = 0;
        if (getContext() instanceof StickDisabledHost) {
            stickButton.setVisibility(View.GONE);
        } else {
            width = noteBook.getTop() == 1 ? 86 : 56;
            stickButton.setVisibility(View.VISIBLE);
        }
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        reBackButton.setVisibility(View.GONE);

        params.rightMargin = -DisplayUtils.dpToPx(getContext(), width) - 1;
        itemContainer.setLayoutParams(params);
    }

    /**
     * Every button is gone, so the width is 0 and only the one-pixel offset remains.
     */
    public void hideActions() {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        stickButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        reBackButton.setVisibility(View.GONE);
        params.rightMargin = -DisplayUtils.dpToPx(getContext(), 0) - 1;
        itemContainer.setLayoutParams(params);
    }

    /**
     * The recycle-bin layout shows delete and restore with a fixed 112 dp, whatever the pin state,
     * and switches the divider from line1 to line2.
     */
    public void showRecycleActions() {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        stickButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        moveButton.setVisibility(View.GONE);
        reBackButton.setVisibility(View.VISIBLE);
        params.rightMargin = -DisplayUtils.dpToPx(getContext(), 112) - 1;
        itemContainer.setLayoutParams(params);

        line1.setVisibility(View.GONE);
        line2.setVisibility(View.VISIBLE);
    }

    public void setDeleteItemListener(NoteBookListAdapter.OnItemActionListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    /**
     * getTop() == 1 means pinned. A pinned notebook shows the tag and the Unpin label, widens the
     * pin button to 86 dp and pads the name 34 dp on the right. Otherwise the button is 56 dp and
     * the padding is 2 dp. The 86/56 widths must match those in setShowEditAndDelete and
     * resetActions, or the margin will not hide the strip exactly.
     */
    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
        TextHelper.bindText(nameView, noteBook.getName());
        numCountView.setText(noteBook.getNumCount() + "");
        int nameEditPadding;
        int width;
        tagView.setVisibility(noteBook.getTop() == 1 ? View.VISIBLE : View.GONE);
        stickButton.setText(noteBook.getTop() == 1 ? context.getString(R.string.grouplist_Unpin) :
                context.getString(R.string.grouplist_Top));
        MarginLayoutParams params = (MarginLayoutParams) stickButton.getLayoutParams();
        if (noteBook.getTop() == 1) {
            width = 86;
            params.width = DisplayUtils.dpToPx(context, width);
            nameEditPadding = 34;
            nameView.setPadding(0, 0, DisplayUtils.dpToPx(getContext(), nameEditPadding), 0);
        } else {
            width = 56;
            params.width = DisplayUtils.dpToPx(context, width);
            nameEditPadding = 2;
            nameView.setPadding(0, 0, DisplayUtils.dpToPx(getContext(), nameEditPadding), 0);
        }

        frontView.setBackgroundResource(R.drawable.selector_list_note_item);

        // Opened state picks the description: 1 shares with friends, 2 with some friends, 3 with
        // the public. Any negative value gives no description and the private icon. 0 or any value
        // above 3 keeps the private text but switches to the private icon.
        String introduction = context.getString(R.string.note_private);
        int iconSrc = R.drawable.ic_cloud_share_folder;
        if (noteBook.getOpenedState() == 1) {
            introduction = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            introduction = context.getString(R.string.note_SharewithsomeFriends);
            // A stored introduction takes priority. Without one, the text is built from group
            // names that ContactManager resolves from the comma-separated friendsGroupIds and the
            // parsed circle groups. If that resolves to nothing, the generic some-friends text
            // stays.
            String _introduction = noteBook.getIntroduce();
            if (TextUtils.isEmpty(_introduction)) {
                // 查找对应的名字
                String friendsGroupIds = noteBook.getFriendsGroupIds();
                String groupInfos = noteBook.getGroupInfos();
                parseCircleGroups(groupInfos);
                // ids stays null when the notebook has no friends-group ids.
                String[] ids = null;
                if (friendsGroupIds != null && !TextUtils.isEmpty(friendsGroupIds)) {
                    ids = friendsGroupIds.split(",");
                }

                String groupName = contactManager.getGroupNamesJoined(ids, groups);
                if (!TextUtils.isEmpty(groupName)) {
                    introduction = context.getString(R.string.note_Share_to) + groupName;
                }
            } else {
                introduction = context.getString(R.string.note_Share_to) + _introduction;
            }
        } else if (noteBook.getOpenedState() == 3) {
            introduction = context.getString(R.string.note_SharewithPublic);
        } else if (noteBook.getOpenedState() < 0) {
            introduction = null;
            iconSrc = R.drawable.ic_folder_private;
        } else {
            iconSrc = R.drawable.ic_folder_private;
        }

        // 草稿夹、回收站和协作文件夹使用各自的图标
        if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
            iconSrc = R.drawable.ic_folder_draft;
        } else if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-3")) {
            iconSrc = R.drawable.icon_recycle_note;
        } else if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-4")) {
            iconSrc = R.drawable.icon_cooperate_note;
        }
        // iconSrc is computed regardless; the flag only decides whether the icon is shown at all.
        if(!noteBook.isShowIcon()) {
            icon.setVisibility(GONE);
        } else {
                icon.setVisibility(VISIBLE);
            icon.setImageResource(iconSrc);
        }

        //非本人创建的文件夹、草稿夹和回收站不显示描述信息
        if (TextUtils.isEmpty(introduction) ||
                (!TextUtils.isEmpty(noteBook.getCreaterPuid())
                        && !TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), noteBook.getCreaterPuid()))
                || noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")
                || noteBook != null && TextUtils.equals(noteBook.getCid(), "-3")) {
            introView.setVisibility(View.GONE);
        } else {
            introView.setText(introduction);
            introView.setVisibility(View.VISIBLE);
        }

        // The handlers read noteBook and deleteItemListener when clicked, so they act on the
        // latest bound notebook and the latest listener.
        bindClickListeners();
    }

    /**
     * Expects an object whose "circleGroup" array holds objects with groupId and groupName, and
     * builds a Group from each. Missing keys become empty strings through optString. Clearing
     * first keeps groups from a previously bound notebook from leaking into this one. On malformed
     * JSON the stack trace is printed and any groups parsed before the failure stay in the list.
     */
    public void parseCircleGroups(String groupInfos) {
        groups.clear();
        if (!TextUtils.isEmpty(groupInfos)) {
            try {
                JSONObject groupsJson = new JSONObject(groupInfos);
                JSONArray array = groupsJson.optJSONArray("circleGroup");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        if (jo != null) {
                            Group group = new Group();
                            String groupId = jo.optString("groupId");
                            String groupName = jo.optString("groupName");
                            group.setId(groupId);
                            group.setName(groupName);
                            groups.add(group);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each listener callback receives the row's current noteBook.
     */
    private void bindClickListeners() {

        stickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteItemListener != null) {
                    deleteItemListener.togglePinNoteBook(noteBook);
                }
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookEdit(noteBook);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookDelete(noteBook);
                }
            }
        });

        moveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookMove(noteBook);
                }
            }
        });

        reBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteItemListener != null) {
                    deleteItemListener.onReBack(noteBook);
                }
            }
        });
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteItemListener != null) {
                    deleteItemListener.onNoteBookSelected(noteBook);
                }
            }
        });
    }

    /**
     * The count and the arrow icon are always shown or hidden together.
     */
    public void setCountVisible(boolean show) {
        numCountView.setVisibility(show ? VISIBLE : GONE);
        nextIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSortVisible(boolean visible) {
        sortIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The shared-notebook binding hides the count, tag and description and always shows the icon.
     * States 1 to 3 all map to the shared-folder icon, and any other state uses the private one.
     * It leaves the noteBook field and the click handlers as they were.
     */
    public void setNoteBook(ShareNoteBook noteBook) {
        TextHelper.bindText(nameView, noteBook.getName());
        numCountView.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);

        nameView.setPadding(0, 0, DisplayUtils.dpToPx(getContext(), 2), 0);

        frontView.setBackgroundResource(R.drawable.selector_list_note_item);

        icon.setVisibility(VISIBLE);
        int iconSrc = R.drawable.ic_cloud_share_folder;
        if (noteBook.getOpenedState() == 1) {
            iconSrc = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 2) {
            iconSrc = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 3) {
            iconSrc = R.drawable.ic_cloud_share_folder;
        } else {
            iconSrc = R.drawable.ic_folder_private;
        }
        icon.setImageResource(iconSrc);

        introView.setVisibility(View.GONE);
    }
}
