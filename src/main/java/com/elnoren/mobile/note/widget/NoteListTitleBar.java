/*
 * A title bar for the note list that inflates its own layout, wires three radio tabs and a
 * select-all toggle, and keeps a list of note groups built from the contact manager's person
 * groups. Clicking a tab other than the current one posts a NoteListTitleEvent on the default
 * EventBus with the mode, the clicked view id and the selected group. Clicking the friend tab
 * again opens a NoteGroupDialog for choosing a group. Choosing a group goes through
 * setSelFriendGroup or setSelFriendGroupUp, which move the old choice to lastNoteGroup, relabel
 * the friend tab and notify the NoteGroupListener. The noteGroups list is shared by every loading
 * path, and each load clears and refills it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;

import app.async.TaskCallback;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.base.util.ViewFinder;
import app.contacts.ContactManager;
import app.attachment.popup.ResultCallback2;
import app.core.mobile.note.event.NoteListTitleEvent;
import app.core.mobile.note.view.NoteGroupDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记列表标题栏
 */
public class NoteListTitleBar extends LinearLayout implements View.OnClickListener {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SELECT = 1;
    /************** 控件 ********************/
    public TextView titleText, selectAllText;

    /**
     * Sent in every tab-change event; setType also reloads the groups.
     */
    public int type = MODE_DEFAULT;

    public RadioGroup radioGroup;
    public RadioButton friendRadio, groupsRadio, myRadio;
    /**
     * Null until a tab is clicked or setupFriendTab runs; a click on this view counts as a repeat
     * click, not a tab change.
     */
    public Button currentTab;

    public NoteGroupListener noteGroupListener;
    /**
     * Remembers the last drawable resource so that relabelling the friend tab can apply it again;
     * 0 means no drawable.
     */
    public int friendBtnDrawable = 0;
    /**
     * selNoteGroup is the current choice; lastNoteGroup is the one it replaced at the latest
     * actual change.
     */
    public NoteGroup selNoteGroup, lastNoteGroup;

    public List<NoteGroup> noteGroups;
    public boolean allSelected = false;
    public ResultCallback2 selectAllListener;
    public NoteGroupDialog groupDialog;

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NoteListTitleBar(Context context) {
        super(context);
        initViews();
    }

    /**
     * getLayoutView inflates into this view, so every lookup searches its own children;
     * initGroupList runs last so noteGroups is non-null before any refresh.
     */
    private void initViews() {
        View v = getLayoutView();
        titleText = ViewFinder.findView(v, R.id.tvTitle);
        selectAllText = ViewFinder.findView(v, R.id.btnAllSel);
        radioGroup = ViewFinder.findView(v, R.id.rgContainer);
        friendRadio = ViewFinder.findView(v, R.id.rbtnFriend);
        groupsRadio = ViewFinder.findView(v, R.id.rbtnGroups);
        myRadio = ViewFinder.findView(v, R.id.rbtnMy);
        friendRadio.setOnClickListener(this);
        groupsRadio.setOnClickListener(this);
        myRadio.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        initGroupList();
    }

    public void initGroupList() {
        noteGroups = new ArrayList<>();
    }

    public void refreshGroups() {
        // 根据配置决定是否加载分组
        ServiceAppConfig config = ServiceAppConfig.getCurConfig();
        // Only option value 0 loads groups; any other value skips loading, but the width below is
        // still set.
        if (0 == config.getNoNoteOptions()) {
            List<PersonGroup> pGroups = ContactManager.copyOfGroups();
            if (pGroups == null || pGroups.isEmpty()) {
                // 如果分组为空，重新拉取
                ContactManager.getInstance(getContext()).fetchGroups(null);
            } else {
                loadPersonGroups(pGroups);
            }
        }
        // The tab group width is fixed at 178dp whatever the config says.
        radioGroup.getLayoutParams().width = DisplayUtils.dp2px(getContext(), 178.0F);
    }

    private void setFriendBtnText(int id) {
        friendRadio.setText(id);
        setFriendBtnDrawable(friendBtnDrawable);
    }

    public void setFriendBtnText(String text) {
        friendRadio.setText(text);
        setFriendBtnDrawable(friendBtnDrawable);
    }

    /**
     * Builds a new dialog on each call and replaces the field. It fills the dialog from the cached
     * groups at once, then refreshes it when loadGroups calls back.
     */
    public void showGroupDialog() {
        groupDialog = new NoteGroupDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        ServiceAppConfig config = ServiceAppConfig.getCurConfig();
        if (0 == config.getNoNoteOptions()) {
            final List<PersonGroup> groups = ContactManager.copyOfGroups();
            ContactManager.getInstance(getContext()).loadGroups(new TaskCallback() {

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onUpdateProgress(Object anything) {

                }

                @Override
                public void onPostExecute(Object anything) {
                    // Uses whatever dialog the field holds when the load completes, which may be a
                    // newer one.
                    if (groupDialog != null) {
                        // Reads the groups again after the load, shadowing the copy taken before
                        // it.
                        List<PersonGroup> groups = ContactManager.copyOfGroups();
                        loadPersonGroups(groups);
                        groupDialog.setGroups(noteGroups);
                        if (selNoteGroup == null) {
                            return;
                        }
                        // Matches on both id and group id in the fresh list; if there is no match,
                        // the dialog keeps the selection ids set earlier.
                        NoteGroup ng = groupDialog.findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());
                        if (ng == null) {
                            return;
                        }
                        groupDialog.setSelectedId(ng.getId());
                        groupDialog.setSelectedGroupId(ng.getGroupId());
                        // The Up variant keeps the arrow pointing up because the dialog is still
                        // open.
                        setSelFriendGroupUp(ng);
                        groupDialog.refreshList();
                    }
                }
            });
            // Fills the list from the cache right away, so the dialog has entries without waiting
            // for the callback.
            loadPersonGroups(groups);
        } else {
            noteGroups.clear();
        }
        groupDialog.setGroups(noteGroups);
        if (selNoteGroup != null) {
            groupDialog.setSelectedId(selNoteGroup.getId());
            groupDialog.setSelectedGroupId(selNoteGroup.getGroupId());
        }
        groupDialog.setGroupSelectListener(new NoteGroupDialog.GroupSelectListener() {

            @Override
            public void onGroupSelected(NoteGroup group) {
                // Picking the group that is already selected changes nothing.
                if (selNoteGroup != null && selNoteGroup.equals(group)) {
                    return;
                }
                setSelFriendGroup(group);
            }
        });
        groupDialog.setCanceledOnTouchOutside(true);
        // On close the arrow turns back down (white), whichever tab is checked.
        groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setFriendBtnDrawable(R.drawable.white_ic_down);
            }
        });
        setFriendBtnDrawable(R.drawable.white_ic_up);
        groupDialog.show();
    }

    public View getLayoutView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_note_list_title_bar, this);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    public NoteGroup getLastNoteGroup() {
        return lastNoteGroup;
    }

    @Override
    public void onClick(View v) {
        // A repeat click only does something on the friend tab, where it opens the group dialog
        // unless the option value is 1.
        if (v == currentTab) {
            if (currentTab == friendRadio) {
                ServiceAppConfig config = ServiceAppConfig.getCurConfig();
                if (1 == config.getNoNoteOptions()) {
                    return;
                }
                showGroupDialog();
            }
        } else if (v == selectAllText) {
            // Each click flips the flag, and the label names the action the next click will take.
            // For example, the first click sets true, shows the unselect-all text and passes true
            // to the listener.
            allSelected = !allSelected;
            if (allSelected) {
                selectAllText.setText(R.string.downloadres_unSelectAll);
            } else {
                selectAllText.setText(R.string.downloadres_selectAll);
            }
            if (selectAllListener != null) {
                selectAllListener.onResult(allSelected);
            }
        } else {
            // Only the radio buttons reach this branch, and RadioButton extends Button, so the
            // cast holds.
            currentTab = (Button) v;
            EventBus.getDefault().post(new NoteListTitleEvent(type, v.getId(), selNoteGroup));
        }
    }

    public void setType(int type) {
        this.type = type;
        refreshGroups();
    }

    /**
     * Option value 1 removes all drawables and padding. Otherwise res is placed at the end of the
     * text with 20px padding. The value is stored in either case.
     */
    public void setFriendBtnDrawable(int res) {
        this.friendBtnDrawable = res;
        ServiceAppConfig config = ServiceAppConfig.getCurConfig();
        if (1 == config.getNoNoteOptions()) {
            friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            friendRadio.setCompoundDrawablePadding(0);
        } else {
            friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
            friendRadio.setCompoundDrawablePadding(20);
        }
    }

    private void loadPersonGroups(List<PersonGroup> groups) {
        noteGroups.clear();
        for (PersonGroup pg : groups) {
            NoteGroup ng = toNoteGroup(pg);
            noteGroups.add(ng);
        }
    }

    /**
     * Each converted group gets id 3 and, as its group id, the decimal string of the person group
     * id. For example, person group 42 becomes id 3, group id "42", which matches the type that
     * selectGroup forces.
     */
    private NoteGroup toNoteGroup(PersonGroup pg) {
        NoteGroup ng = new NoteGroup();
        ng.setGroupId("" + pg.getId());
        ng.setName(pg.getName());
        ng.setId(3);
        ng.setPuid(AccountManager.getInstance().getAccount().getPuid());
        return ng;
    }

    public void setNoteGroupListener(NoteGroupListener listener) {
        this.noteGroupListener = listener;
    }

    public interface NoteGroupListener {
        void onGroupSelected(NoteGroup group);
    }

    /**
     * The arrow is reset before the equality check, so it is reset even when the same group is
     * chosen again: white if the friend tab is checked, blue if not. lastNoteGroup and the
     * listener change only on a real change.
     */
    public void setSelFriendGroup(NoteGroup ng) {
        if (ng == null) {
            return;
        }
        if (friendRadio.isChecked()) {
            setFriendBtnDrawable(R.drawable.white_ic_down);
        } else {
            setFriendBtnDrawable(R.drawable.blue_ic_down);
        }
        if (ng.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        selNoteGroup = ng;
        setFriendBtnText(ng.getName());
        if (noteGroupListener != null) {
            noteGroupListener.onGroupSelected(ng);
        }

    }

    /**
     * Same as setSelFriendGroup, but it only turns the arrow up, and only while the dialog is
     * showing.
     */
    public void setSelFriendGroupUp(NoteGroup ng) {
        if (ng == null) {
            return;
        }
        if (groupDialog != null && groupDialog.isShowing()) {
            if (friendRadio.isChecked()) {
                setFriendBtnDrawable(R.drawable.white_ic_up);
            } else {
                setFriendBtnDrawable(R.drawable.blue_ic_up);
            }
        }
        if (ng.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        selNoteGroup = ng;
        setFriendBtnText(ng.getName());
        if (noteGroupListener != null) {
            noteGroupListener.onGroupSelected(ng);
        }

    }

    /**
     * Reloads groups from the cache and re-finds the current selection in the dialog.
     * NoteGroup.equals then decides whether the listener fires again.
     */
    public void syncSelection() {
        ServiceAppConfig config = ServiceAppConfig.getCurConfig();
        if (1 == config.getNoNoteOptions()) {
            return;
        }
        List<PersonGroup> groups = ContactManager.copyOfGroups();
        // A null cache leaves noteGroups and the dialog unchanged.
        if (groups == null) {
            return;
        }
        loadPersonGroups(groups);
        if (groupDialog != null) {
            groupDialog.setGroups(noteGroups);
            if (selNoteGroup == null) {
                return;
            }
            NoteGroup ng = groupDialog.findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());

            if (ng != null) {
                setSelFriendGroup(ng);
            }
        }
    }

    /**
     * RadioGroup.check does not call the click listener, so no tab event is posted here;
     * currentTab is set by hand so the next friend click opens the dialog.
     */
    public void setupFriendTab() {
        titleText.setVisibility(View.GONE);
        radioGroup.check(R.id.rbtnFriend);
        currentTab = friendRadio;
        setFriendBtnDrawable(R.drawable.white_ic_down);
    }

    public void showPopup(PopupWindow popup) {
        showPopupAt(popup, friendRadio);
    }

    public void showPopupAt(PopupWindow popup, View parent) {
        // Drops the popup below the anchor, shifted 25dp to the left.
        popup.showAsDropDown(parent, -DisplayUtils.dp2px(getContext(), 25.0F), 0);
    }

    /**
     * 选中指定分组，找不到时按给定信息新建分组
     *
     * @param groupId 分组类型
     * @param groupEntityId 分组ID
     * @param name 分组名称
     */
    public void selectGroup(int groupId, String groupEntityId, String name) {
        // A non-empty entity id forces type 3, the same type toNoteGroup gives contact groups.
        if (!StringUtils3.isEmpty(groupEntityId)) {
            groupId = 3;
        }
        if (groupDialog == null) {
            groupDialog = new NoteGroupDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        }
        groupDialog.setGroups(noteGroups);
        // 分组ID为正整数时直接构造分组
        if (!StringUtils3.isEmpty(groupEntityId)) {
            // If parsing fails, i stays 0 and the code falls through to the dialog lookup. For
            // example, "17" builds a group directly, while "abc" or "0" is looked up.
            int i = 0;
            try {
                i = Integer.parseInt(groupEntityId);
            } catch (Exception e) {
            }
            if (i > 0) {
                NoteGroup tmp = new NoteGroup();
                tmp.setId(groupId);
                tmp.setGroupId(groupEntityId);
                tmp.setName(name);
                tmp.setPuid(AccountManager.getInstance().getAccount().getPuid());
                setSelFriendGroup(tmp);
                return;
            }
        }
        // First tries an exact match on type and entity id, then on type alone.
        NoteGroup ng = groupDialog.findGroup(groupId, groupEntityId);

        if (ng != null) {
            setSelFriendGroup(ng);
            return;
        } else {
            // 无法精准匹配，找不到groupEntityId完全相同的item, 可以考虑使用groupId来选择
            ng = groupDialog.findGroup(groupId, null);
            if (ng != null) {
                setSelFriendGroup(ng);
                return;
            }
        }
        // 找不到，说明可能不存在该group，直接创建相应的group id
        ng = new NoteGroup(groupId, name);
        ng.setGroupId(groupEntityId);
        setSelFriendGroup(ng);

    }

}
