/*
 * Builds the settings header for a group chat: it inflates a fixed layout, wires its rows to click
 * and switch handlers, and shows one group's name, mute state, silent-talk state and join QR code.
 * Callers must pass a group through setGroupData or showGroup before any handler that reads the
 * group runs. bindGroup stores the group and decides which rows the current user sees. The QR and
 * silent handlers then send requests, store settings in the group description as JSON, and send a
 * group command message after a save succeeds. Network work runs in BackgroundTask instances whose
 * results are observed on the hosting context, so that context must be a LifecycleOwner.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;

import app.api.ApiUrls2;
import app.async.DefaultTaskCallback;
import app.base.util.ViewFinder;
import app.chat.adapter.ChatHistoryFileFragment;
import app.contacts.dao.ContactPersonInfoDao;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.forward.AttachmentFactory;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.net.util.HttpHelper;
import com.google.gson.reflect.TypeToken;
import app.search.ui.FragmentIntents;
import app.util2.ImageUrls;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.chat.message.MessageFactory;
import app.main.mobile.chat.message.MuteList;
import chat.message.NotificationDisabledHelper;
import e.g.u.chat.model2.NameFlagHolder;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomDetailHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public Context context;
    public View headerView;
    /**
     * Whether the QR detail panel is currently expanded; it is flipped on each successful load and
     * close, and when a non-owner collapses the panel.
     */
    public Boolean qrCodeShown = false;
    public GroupActionListener listener;
    /**
     * Group currently shown; set only by bindGroup and read by most handlers below.
     */
    public EMGroup group;
    public ConversationManager groupDataHelper;
    /**
     * Set to true only by the confirm button of the unsilence dialog, so the dialog's dismiss
     * listener can tell a confirmation from a cancel.
     */
    public boolean silentConfirmed = false;

    /**
     * Callbacks for rows whose handling belongs to the host; a null listener makes those rows do
     * nothing.
     */
    public interface GroupActionListener {
        void onGroupManageClick();

        void onReportClick();

        void onGroupNameClick(EMGroup group);

        void onAddMemberClick();

        void onSearchClick();
    }

    public SearchBar searchBar;
    public RelativeLayout groupNameLayout;
    public TextView groupNameView;
    public RelativeLayout qrCodeLayout;
    public SwitchButton qrCodeSwitch;
    public ViewGroup groupGroupQRCodeContainer;
    public TextView qrCodeArrow;
    public ViewGroup addMemberContainer;
    public RelativeLayout noDisturbingLayout;
    public RelativeLayout silentLayout;
    public SwitchButton noDisturbSwitch;
    public SwitchButton silentSwitch;
    public TextView clearChatRecordView;
    public TextView actionHistoryView;
    public ViewGroup groupMemberLayout;
    public ViewGroup actionHistoryContainer;
    public ViewGroup clearChatRecordContainer;

    public TextView historyFileView;
    public ViewGroup searchChatRecordContainer;

    public String currentUid;
    public TextView memberLabelView;
    public TextView groupMemberCountView;
    public TextView inviteCodeView;
    public ImageView qrCodeImage;
    public View qrCodeDetailView;
    public TextView instructionsView;
    public ViewGroup groupManageContainer;
    public ViewGroup reportContainer;
    /**
     * Result of the last successful QR load; closeGroupQRCode does nothing while this is null.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    public TextView groupManageView;
    public TextView reportView;


    public ChatRoomDetailHeader(Context context) {
        super(context);
        init(context);
    }

    public ChatRoomDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatRoomDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors funnel here, so the helpers, the inflated layout and the current user
     * id exist before any bind call.
     */
    public void init(Context context) {
        this.context = context;
        groupDataHelper = ConversationManager.getInstance(this.context);
        contactManager = ContactPersonInfoDao.getInstance(this.context);
        // Inflated with no parent, so the layout's root parameters are ignored; the header is then
        // added with full width and wrap-content height.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_chat_room_header, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(headerView, params);

        bindViews(headerView);
        // Compared with the group owner in bindGroup and openGroupMembers to decide owner-only
        // controls.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Looks up every row and attaches this object as the click or checked-change listener. The QR
     * switch gets its listener later, in bindGroup, and the QR row gets one there only for
     * non-owners.
     */
    public void bindViews(View titleBar) {
        searchBar = titleBar.findViewById(R.id.searchBar);

        groupNameLayout = titleBar.findViewById(R.id.rlGroupName);
        groupNameView = titleBar.findViewById(R.id.tvGroupName);
        qrCodeLayout = titleBar.findViewById(R.id.rlGroupQRCode);
        qrCodeSwitch = titleBar.findViewById(R.id.cbGroupQRCode);
        groupGroupQRCodeContainer = titleBar.findViewById(R.id.llGroupQRCode);
        qrCodeArrow = titleBar.findViewById(R.id.iv2);
        addMemberContainer = titleBar.findViewById(R.id.rlAddMember);
        noDisturbingLayout = titleBar.findViewById(R.id.rlNoDisturbing);
        noDisturbSwitch = titleBar.findViewById(R.id.cbNoDisturbing);
        clearChatRecordView = titleBar.findViewById(R.id.tvClearChatRecord);
        actionHistoryView = titleBar.findViewById(R.id.tvActionHistory);
        groupMemberLayout = titleBar.findViewById(R.id.rlGroupMember);
        actionHistoryContainer = titleBar.findViewById(R.id.vgActionHistory);
        clearChatRecordContainer = titleBar.findViewById(R.id.vgClearChatRecord);

        historyFileView = titleBar.findViewById(R.id.tvHistoryFile);
        searchChatRecordContainer = titleBar.findViewById(R.id.vgSearchChatRecord);

        memberLabelView = titleBar.findViewById(R.id.tvMemberLable);
        groupMemberCountView = titleBar.findViewById(R.id.tvGroupMemberCount);

        inviteCodeView = titleBar.findViewById(R.id.tvInviteCode);
        qrCodeImage = titleBar.findViewById(R.id.ivGroupQRCode);
        qrCodeDetailView = titleBar.findViewById(R.id.vgGroupQRCodeDetail);
        instructionsView = titleBar.findViewById(R.id.tvInstructions);
        groupManageContainer = titleBar.findViewById(R.id.vgGroupManage);
        groupManageView = titleBar.findViewById(R.id.tvGroupManage);

        // Hidden until bindGroup has a group, because its click handler dereferences the group.
        instructionsView.setVisibility(GONE);

        reportContainer = titleBar.findViewById(R.id.vgReport);
        reportView = titleBar.findViewById(R.id.tvReport);
        reportView.setOnClickListener(this);

        noDisturbSwitch.setOnCheckedChangeListener(this);

        clearChatRecordView.setOnClickListener(this);
        actionHistoryView.setOnClickListener(this);

        actionHistoryView.setVisibility(GONE);

        // These two are looked up on the whole header rather than on the inflated view, which
        // works because that view is a child of this layout.
        silentLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewFinder.findView(this, R.id.cbSilent);
        silentSwitch.setOnCheckedChangeListener(this);

        addMemberContainer.setOnClickListener(this);
        searchBar.setVisibility(VISIBLE);
        searchBar.setOnClickListener(this);
        instructionsView.setOnClickListener(this);

        // These views are null-checked because the inflated layout may not contain them.
        if (searchChatRecordContainer != null) {
            searchChatRecordContainer.setOnClickListener(this);
        }
        if (historyFileView != null) {
            historyFileView.setOnClickListener(this);
        }
        if (groupManageView != null) {
            groupManageView.setOnClickListener(this);
        }
    }


    /**
     * Detaches the listener around setChecked so that changing the switch from code does not
     * re-enter onCheckedChanged and start another load or close request.
     */
    private void setGroupQRCode(boolean isShow) {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitch.setChecked(isShow);
        qrCodeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A single handler serves all three switches; it tells them apart by reference.
        if (compoundButton == noDisturbSwitch) {
            // A mute toggle before any group is bound is ignored; the switch only changes
            // visually.
            if (group != null) {
                List<String> disableGroups = MuteList.getMutedGroups();
                // A missing stored list is treated as empty, so the first mute creates it.
                if (disableGroups == null) {
                    disableGroups = new ArrayList<>();
                }
                String groupId = group.getGroupId();

                // The contains check keeps a group id from being added twice; removing an id that
                // is absent leaves the list unchanged.
                if (noDisturbSwitch.isChecked()) {
                    if (!disableGroups.contains(groupId)) {
                        disableGroups.add(groupId);
                        MuteList.addMutedGroup(groupId);
                    }
                } else {
                    disableGroups.remove(groupId);
                    MuteList.removeMutedGroup(groupId);
                }
                // The whole list is saved on every toggle and then passed to the notification
                // helper under the chat client's current user id.
                MuteList.saveMutedGroups(disableGroups);
                String uid = EMClient.getInstance().getCurrentUser();
                NotificationDisabledHelper.setDisabledGroupsOf(getContext(), disableGroups, uid);
            }
        } else if (compoundButton == silentSwitch) {
            // The switch has already changed when this runs; toggleSilentMode reads its new state.
            toggleSilentMode();
        } else if (compoundButton == qrCodeSwitch) {
            // Switching on requests the QR code with refresh 0. Switching off hides the panel at
            // once and asks the server to close the code, and a failed close turns the switch back
            // on.
            if (qrCodeSwitch.isChecked()) {
                loadGroupQRCode(group, 0);
            } else {
                qrCodeDetailView.setVisibility(GONE);
                closeGroupQRCode();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == clearChatRecordView) {
            showClearChatDialog();

        } else if (v == searchBar) {
            if (listener != null) {
                listener.onSearchClick();
            }
        } else if (v == qrCodeLayout) {
            // Collapsing needs no request; expanding always reloads the code with refresh 1.
            if (qrCodeShown) {
                qrCodeArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                qrCodeShown = !qrCodeShown;
                qrCodeDetailView.setVisibility(GONE);
            } else {
                loadGroupQRCode(group, 1);
            }

        } else if (v == addMemberContainer) {
            if (listener != null) {
                listener.onAddMemberClick();
            }

        } else if (v == actionHistoryView) {
            //活动历史
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            // Requires a bound group; the history page is shown in the in-app web viewer with the
            // client tool enabled.
            params.setUrl(ApiUrls2.getPhoneActiveHistoryUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (v == instructionsView) {
            // inviteCodeInfo is null until a QR load has succeeded; the invite code is then left
            // unset.
            AttChatGroup attChatGroup = new AttChatGroup();
            attChatGroup.setGroupId(group.getGroupId());
            attChatGroup.setGroupName(groupDataHelper.getGroupTitle(group));
            attChatGroup.setInviteCode(inviteCodeInfo != null ? inviteCodeInfo.getInviteCode() : null);

            attChatGroup.setListPic((ArrayList<String>) groupDataHelper.getGroupAvatars(group, new ArrayList<String>()));

            SourceData sd = new SourceData();
            sd.setSourceType(23);
            sd.setAttChatGroup(attChatGroup);

            // The bound group is forwarded as an attachment through the forwarding flow; the name
            // and avatar list come from the same helper that titles the group elsewhere.
            AttachmentFactory.forward(context, sd);
        } else if (v == qrCodeSwitch) {
            onCheckedChanged(qrCodeSwitch, qrCodeSwitch.isChecked());

        } else if (v == historyFileView) {
            // Debounced in openGroupMembers, so a second tap within 300 ms is dropped.
            openGroupMembers();

        } else if (v == searchChatRecordContainer) {
            openChatRecordSearch();

        } else if (v == groupManageView) {
            if (listener != null) {
                listener.onGroupManageClick();
            }
        } else if (v == reportView) {
            if (listener != null) {
                listener.onReportClick();
            }
        }
    }

    /**
     * Does nothing for null; otherwise binds with refresh 1, so an enabled owner's QR code is
     * loaded with that flag.
     */
    public void setGroupData(EMGroup group) {
        if (group == null) {
            return;
        }
        bindGroup(group, 1);
    }

    public void setGroupInfoHeaderListener(GroupActionListener listener) {
        this.listener = listener;

    }


    /**
     * Requires a non-null group. Up to four avatar URLs go into the request along with the group
     * id, its title and the refresh flag, and the response decides the switch state, the panel and
     * whether the setting is saved.
     */
    private void loadGroupQRCode(final EMGroup emGroup, final int refresh) {
        List<String> groupMembers = new ArrayList<>(emGroup.getAdminList());
        groupMembers.addAll(emGroup.getMembers());

        List<String> images = new ArrayList<>();

        // Admins come first, then members. For example, with 2 admins and 5 members, all known,
        // the pictures are both admins' and the first two members'.
        for (String uid : groupMembers) {
            ContactPersonInfo contactServer = null;
            // A lookup that throws is logged and treated like an unknown contact, which is skipped
            // and does not count toward the four.
            try {
                contactServer = contactManager.resolveByUid(uid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (contactServer == null) {
                continue;
            }
            images.add(contactServer.getPic());
            if (images.size() == 4) {
                break;
            }
        }

        try {
            String groupName = groupDataHelper.getGroupTitle(emGroup);
            // If building the URL throws JSONException, the catch below only logs it, so no
            // request is sent and the switch and panel stay as they were.
            final String url = ApiUrls2.createChatGroup(emGroup.getGroupId(), groupName, images, refresh);
            // The body fetch and parse run on the executor. An empty body or any exception yields
            // null, which the callback treats as failure. The result is delivered through observe
            // on the hosting context.
            TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> t = null;
                    try {
                        String json = HttpHelper.fetchString(url);
                        if (!TextUtils.isEmpty(json)) {
                            t = JsonParser.getInstance().fromJson(json, new TypeToken<TData<ImInviteCodeInfo>>() {
                            }.getType());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return t;
                }
            }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> data) {
                    // A null result means the request or parse failed; the switch is forced off
                    // without firing the listener.
                    if (data == null) {
                        setGroupQRCode(false);
                        qrCodeDetailView.setVisibility(GONE);
                        ToastUtils2.show(context, "获取群二维码失败");
                        return;
                    }
                    // Stays 0 unless the server reports success, so a failed result takes the
                    // error-toast branch below.
                    int refreshTime = 0;
                    if (data.getResult() == 1) {
                        inviteCodeInfo = data.getData();
                        refreshTime = inviteCodeInfo.getExpire();
                        // Only result 1 with expire 0 counts as a usable code. For example, result
                        // 1 with expire 0 checks the switch, expands the panel, shows the code and
                        // saves the switch state.
                        if (refreshTime == 0) {
                            setGroupQRCode(true);
                            qrCodeDetailView.setVisibility(View.VISIBLE);
                            qrCodeArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_down2, 0);
                            // Toggled rather than set, so the flag stays correct only while each
                            // successful load follows a collapsed state.
                            qrCodeShown = !qrCodeShown;
                            showInviteCode(inviteCodeInfo);
                            saveQRCodeSwitch();
                            return;
                        }
                    }

                    // Every case that is not usable turns the switch off and hides the panel.
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    // With result 1 and expire 1, the off state is saved without a toast. Any
                    // other expire, or a result other than 1, shows the server message, or a
                    // default text when the message is empty.
                    if (refreshTime == 1) {
                        saveQRCodeSwitch();
                    } else {
                        String message = data.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "获取群二维码失败";
                        }

                        ToastUtils2.show(context, message);
                    }

                }

                @Override
                public void onError(Throwable reason) {
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    ToastUtils2.show(context, reason.getMessage());
                }
            });


        } catch (JSONException e) {
            // See the note before the task: the JSONException comes from URL building, so no
            // callback runs.
            e.printStackTrace();
        }

    }

    /**
     * Same as setGroupData but lets the caller choose the refresh flag used when the owner's QR
     * code is loaded.
     */
    public void showGroup(EMGroup group, int refresh) {
        if (group == null) {
            return;
        }
        bindGroup(group, refresh);
    }

    /**
     * A white placeholder is shown until the image loader fills the view.
     */
    public void showInviteCode(ImInviteCodeInfo inviteCodeInfo) {
        qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        String codeUrl = inviteCodeInfo.getCode2Url();
        // 202 dp converted to pixels for this screen, used as the square edge requested from the
        // image URL helper.
        final int size = DisplayUtils.dp2px(context, 202.0F);
        // An empty URL is passed to the loader unchanged, without conversion.
        if (!TextUtils.isEmpty(codeUrl)) {
            codeUrl = ImageUrls.toSquareUrl(codeUrl, size);
        }
        ImageLoader2.load(getContext(), codeUrl, qrCodeImage);


        SpannableString ss = new SpannableString("使用云帆客户端首页右上角的扫一扫");
        ss.setSpan(new ForegroundColorSpan(0xff0099ff), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String inCode = inviteCodeInfo.getInviteCode();
        inviteCodeView.setText(inCode);
    }

    /**
     * Always false here, so the owner sees group management and the add-member and QR rows are
     * shown. Returning true would show the silent row to the owner and hide the add-member and QR
     * rows.
     */
    public boolean isHideGroupActions() {
        return false;
    }

    /**
     * Resets row visibility, stores the group, and then applies the owner-only controls, the group
     * name, the mute state and the QR rows. It can run again for a new group or a refresh.
     */
    private void bindGroup(final EMGroup emGroup, int refresh) {
        if (emGroup == null) {
            return;
        }
        searchBar.setVisibility(VISIBLE);
        groupMemberLayout.setVisibility(VISIBLE);
        actionHistoryView.setVisibility(VISIBLE);
        noDisturbSwitch.setVisibility(VISIBLE);

        // Stored before any setChecked below, because the mute handler reads this field when the
        // listener fires.
        group = emGroup;
        // The silent row and group management start hidden; only the owner branch below may show
        // one of them.
        silentLayout.setVisibility(GONE);
        if (groupManageContainer != null) {
            groupManageContainer.setVisibility(GONE);
        }

        if (group.getOwner().equals(currentUid)) {
            //群主
            if (ChatManager.isSilentGroup(emGroup)) {
                //禁言状态
                silentSwitch.setOnCheckedChangeListener(null);
                // Listener detached so that reflecting a silent group does not run
                // toggleSilentMode and save again. A group that is not silent leaves the switch as
                // it was.
                silentSwitch.setChecked(true);
                silentSwitch.setOnCheckedChangeListener(this);
            }
            if (isHideGroupActions()) {
                silentLayout.setVisibility(VISIBLE);
            } else {
                if (groupManageContainer != null) {
                    groupManageContainer.setVisibility(VISIBLE);
                }
            }
            // Only the owner gets the arrow and a name-row click that passes this group to the
            // listener.
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_right_arrow), null);
            groupNameView.setCompoundDrawablePadding(DisplayUtils.dp2px(context, 6.0f));
            // The anonymous listener captures the group passed to this call, so a later bind
            // replaces it with a new one.
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupNameClick(emGroup);
                    }
                }
            });
        } else {
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        try {
            groupNameView.setText(ChatManager.isDefaultGroupName(emGroup) ? "未命名" : emGroup.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mute listener stays attached, so when this changes the switch state it runs the mute
        // handler, which rewrites the stored list with the same membership.
        List<String> disableGroups = MuteList.getMutedGroups();
        if (disableGroups != null && disableGroups.contains(emGroup.getGroupId())) {
            noDisturbSwitch.setChecked(true);
        } else {
            noDisturbSwitch.setChecked(false);
        }

        // For a group in folder 1002, the switch is made unclickable; nothing here makes it
        // clickable again.
        if (ConversationFolderManager.getInstance(context).isInFolder(emGroup.getGroupId(), 1002)) {
            noDisturbSwitch.setClickable(false);
        }

        // The owner gets a QR switch and loads the code only when the group already has QR
        // enabled. Other users get a tappable row, shown only when QR is enabled, which loads the
        // code with refresh 1.
        if (isHideGroupActions()) {
            addMemberContainer.setVisibility(GONE);
            qrCodeLayout.setVisibility(GONE);
        } else {
            addMemberContainer.setVisibility(VISIBLE);
            if (emGroup.getOwner().equals(currentUid)) {
                //组长
                qrCodeSwitch.setOnCheckedChangeListener(this);
                qrCodeSwitch.setVisibility(VISIBLE);
                groupGroupQRCodeContainer.setVisibility(GONE);
                if (ChatManager.isQrCodeEnabled(emGroup)) {
                    loadGroupQRCode(emGroup, refresh);
                }
            } else {
                qrCodeLayout.setOnClickListener(this);
                qrCodeSwitch.setVisibility(GONE);
                groupGroupQRCodeContainer.setVisibility(VISIBLE);
                if (ChatManager.isQrCodeEnabled(emGroup)) {
                    qrCodeLayout.setVisibility(VISIBLE);
                } else {
                    qrCodeLayout.setVisibility(GONE);
                }
            }
        }

        // Shown last, once the group field is set, because the forward handler needs it.
        instructionsView.setVisibility(VISIBLE);

    }

    /**
     * Resolves member uids to contacts for the QR avatar list; assigned in init.
     */
    public ContactPersonInfoDao contactManager;

    /**
     * Asks the server to end the current invite code, with expiry value 1000, and rolls the switch
     * back on if that fails.
     */
    private void closeGroupQRCode() {
        // With no loaded code there is nothing to close; the switch stays off and the panel hidden
        // as set by the caller.
        if (inviteCodeInfo == null) {
            return;
        }
        String inviteCode = inviteCodeInfo.getInviteCode();
        final String url = ApiUrls2.updateChatGroupIncodeUrl(group.getGroupId(), inviteCode, 1000L);
        // Same fetch-and-parse pattern as the load: an empty body or an exception gives null.
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> t = null;
                try {
                    String json = HttpHelper.fetchString(url);
                    if (!TextUtils.isEmpty(json)) {
                        t = JsonParser.getInstance().fromJson(json, new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return t;
            }
        }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> data) {
                // Each failure path re-checks the switch without firing the listener and shows the
                // panel again, so the UI matches a code that is still open.
                if (data == null) {
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(View.VISIBLE);
                    ToastUtils2.show(context, "关闭群二维码失败");
                } else if (data.getResult() == 1) {
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    saveQRCodeSwitch();
                    qrCodeArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                    qrCodeShown = !qrCodeShown;
                } else {
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(View.VISIBLE);
                    String message = data.getErrorMsg();
                    if (TextUtils.isEmpty(message)) {
                        message = "关闭群二维码失败";
                    }
                    ToastUtils2.show(context, message);
                }

            }

            @Override
            public void onError(Throwable reason) {
                setGroupQRCode(true);
                qrCodeDetailView.setVisibility(View.VISIBLE);
                ToastUtils2.show(context, reason.getMessage());
            }
        });

    }

    /**
     * Stores the QR code switch state in the group description when it differs from the group.
     */
    private void saveQRCodeSwitch() {
        // Saves only when the switch differs from the flag currently read from the group, which
        // avoids a sync after loads that change nothing.
        if (ChatManager.isQrCodeEnabled(group) == qrCodeSwitch.isChecked()) {
            return;
        }
        // An empty description starts a new object. A description that is not valid JSON is also
        // replaced, leaving only the key written below.
        String ext = group.getDescription();
        JSONObject groupExtras = null;
        if (!TextUtils.isEmpty(ext)) {
            try {
                groupExtras = new JSONObject(ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (groupExtras == null) {
            groupExtras = new JSONObject();
        }
        try {
            if (qrCodeSwitch.isChecked()) {
                groupExtras.put("showQRCode", 1);
            } else {
                groupExtras.put("showQRCode", 0);
            }
            // On a successful sync, saveGroupSetting also sends the silent command with the silent
            // switch's current state.
            saveGroupSetting(group.getGroupId(), groupExtras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works without a bound group; the activity then receives a null conversation id.
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        intent.putExtra("conversationId", group != null ? group.getGroupId() : null);
        getContext().startActivity(intent);
    }

    /**
     * Clears the local history of the bound group but leaves one group-init message behind. The
     * toast shows even when there is no group or no conversation.
     */
    private void clearChatRecord() {
        String groupId = group != null ? group.getGroupId() : null;
        if (!TextUtils.isEmpty(groupId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
            if (conversation != null) {
                if (group != null) {
                    // The init message keeps the last message's time, or the current time when the
                    // conversation is empty. For example, if the last message was at t=1,000,000
                    // ms, the saved marker also has t=1,000,000.
                    EMMessage lastMessage = conversation.getLastMessage();
                    long messageTime = System.currentTimeMillis();
                    if (lastMessage != null) {
                        messageTime = lastMessage.getMsgTime();
                    }
                    // The delete must come before the save, or the new marker would be removed
                    // with the rest.
                    ChatManager.deleteConversation(getContext(), groupId);
                    EMMessage message = MessageFactory.createGroupInitMessage();
                    message.setMsgTime(messageTime);
                    message.setFrom(AccountManager.getInstance().getAccount().getUid());
                    message.setTo(groupId);
                    ChatManager.saveMessageLocally(message);
                } else {
                    ChatManager.deleteConversation(getContext(), groupId);
                }
            }
        }
        ToastUtils2.show(getContext(), "聊天记录已清空");
    }

    /**
     * Clearing happens only from the confirm button; cancel does nothing.
     */
    private void showClearChatDialog() {
        CustomerDialog dlg = new CustomerDialog(context);
        dlg.setMessageRes(R.string.comment_clear_message).setConfirmButton(R.string.common_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearChatRecord();
            }
        }).setCancelButton(R.string.cancel, null);
        dlg.show();
    }

    /**
     * Requires a bound group. The 300 ms fast-click guard drops repeated taps before an intent is
     * built.
     */
    private void openGroupMembers() {
        if (CommonUtils.isFastClick(300L)) {
            return;
        }
        Intent intent = new Intent(getContext(), ChatHistoryFileFragment.class);
        intent.putExtra("chatId", group.getGroupId());
        // Passes whether the current user owns the group so the opened screen can adjust.
        intent.putExtra("isOwner", group.getOwner().equals(currentUid));
        FragmentIntents.startFragment(getContext(), intent);
    }

    /**
     * The description is parsed the same way as in saveQRCodeSwitch: if it is empty or cannot be
     * parsed, a new object is used.
     */
    private void toggleSilentMode() {
        String ext = group.getDescription();
        JSONObject groupExtras = null;
        if (!TextUtils.isEmpty(ext)) {
            try {
                groupExtras = new JSONObject(ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (groupExtras == null) {
            groupExtras = new JSONObject();
        }
        try {
            // Turning silence off is deferred to the confirmation dialog. Turning it on saves
            // silent 1 at once and posts the flag event with the new state.
            if (!silentSwitch.isChecked()) {
                showSilentDialog(groupExtras);
            } else {
                groupExtras.put("silent", 1);
                saveGroupSetting(group.getGroupId(), groupExtras);
                EventBus.getDefault().post(new NameFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the extras for the group through the conversation helper. Only a true result sends the
     * silent command, so a failed sync sends nothing.
     */
    private void saveGroupSetting(final String groupId, JSONObject groupExtras) {
        groupDataHelper.syncGroupInfo(groupId, groupExtras, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The switch is read when the sync finishes, not when the save was requested, so
                // the command carries the state at that moment.
                if ((Boolean) result) {
                    ChatRoomDetailHeader.this.sendSilentCmdMessage(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Turning silence off needs confirmation. If the dialog closes any other way, such as cancel
     * or back, onDismiss puts the switch back on without firing onCheckedChanged, so nothing is
     * saved again.
     */
    private void showSilentDialog(final JSONObject groupExtras) {
        // Reset on each show so that a confirmation from an earlier dialog cannot stop this
        // dialog's dismiss listener from turning the switch back on.
        silentConfirmed = false;
        CustomerDialog cd = new CustomerDialog(getContext());
        cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!silentConfirmed) {
                    silentSwitch.setOnCheckedChangeListener(null);
                    silentSwitch.setChecked(true);
                    silentSwitch.setOnCheckedChangeListener(ChatRoomDetailHeader.this);
                }
            }
        });
        // Confirm writes silent 0 and posts the event while the switch is still off. It sets
        // silentConfirmed last, so if the put throws, the dismiss listener still turns the switch
        // back on.
        cd.setMessageRes(R.string.message_chat_talk)
                .setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            groupExtras.put("silent", 0);
                            saveGroupSetting(group.getGroupId(), groupExtras);
                            EventBus.getDefault().post(new NameFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
                            silentConfirmed = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Created when the header is constructed, so the delayed send below runs on that thread's
     * looper.
     */
    public Handler handler = new Handler();

    /**
     * 禁言/非禁言命令消息
     *
     * @param groupId
     * @param silent  0:非禁言  1：禁言
     */
    private void sendSilentCmdMessage(String groupId, int silent) {
        // A group CMD message with action silentTalk, carrying the silent flag as an attribute for
        // the group's clients to read.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody body = new EMCmdMessageBody("silentTalk");
        message.addBody(body);
        message.setTo(groupId);
        message.setAttribute("silent", silent);
        EMClient.getInstance().chatManager().sendMessage(message);
        // The same message object is sent once now and once more 100 ms later through the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }, 100);
    }

}
