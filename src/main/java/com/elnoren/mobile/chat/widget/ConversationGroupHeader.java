/*
 * A group-chat settings header view that inflates its own settings layout and fills it for one
 * group. Its rows, switches, QR-code state and silent-mode state all follow the group passed to
 * showGroup or setGroupData, and bindGroup then shows or hides rows by group kind and by whether
 * the current user is owner or admin. Switch changes are saved in two ways: the mute list is kept
 * locally, while the silent and QR-code flags are merged into the group's description JSON and
 * synced through ConversationManager. QR codes are fetched and closed over HTTP on a background
 * task, and the result is observed on the context's lifecycle. Most clicks read the group field,
 * so a group must be bound first, and taps on navigation rows go to the GroupHeaderListener.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import app.contacts.dao.ContactPersonInfoDao;
import app.util2.ImageUrls;
import app.api.ApiUrls2;
import chat.message.NotificationDisabledHelper;
import app.main.mobile.chat.message.MuteList;
import app.chat.message.MessageFactory;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.chat.adapter.ChatHistoryFileFragment;
import app.forward.AttachmentFactory;
import app.search.ui.FragmentIntents;
import app.base.util.ViewFinder;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.net.util.HttpHelper;
import app.async.DefaultTaskCallback;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import json.JsonParser;
import e.g.u.chat.model2.NameFlagHolder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and checked-change listener, so both callbacks tell their sources apart by
 * comparing the view against the stored fields.
 */
public class ConversationGroupHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public Context context;
    public ConversationManager groupHelper;
    public SearchBar searchBar;
    public ViewGroup addMemberLayout;
    public RelativeLayout groupNameLayout;
    public TextView groupNameView;
    public RelativeLayout noDisturbLayout;
    public SwitchButton noDisturbSwitch;
    public TextView clearRecordView;
    public TextView actionHistoryView;
    public TextView historyFileView;
    public TextView groupManageView;
    public TextView memberLabelView;
    public TextView memberCountView;
    public TextView reportView;

    public ViewGroup memberLayout, qrCodeLayout, searchRecordLayout;
    public ViewGroup clearRecordLayout, actionHistoryLayout, groupManageLayout, reportLayout;
    public ViewGroup associateCourseLayout, oneKeyGroupLayout;
    public TextView associateCourseView, oneKeyGroupView;
    public SwitchButton qrCodeSwitch;
    public ImageView qrCodeImage;
    public TextView qrCodeArrowView;
    public TextView inviteCodeText, instructionsView;
    public View qrCodeDetailView;

    public RelativeLayout groupQRCodeLayout;
    /**
     * Uid of the signed-in account, read once in initView and compared against the group owner and
     * the admin list to decide which controls appear.
     */
    public String currentUserId;
    /**
     * Null until bindGroup runs, and most handlers below dereference it without a check.
     */
    public EMGroup group;
    /**
     * The last invite-code payload returned by the server. It stays null until a QR-code load
     * succeeds, and closeGroupQRCode does nothing while it is null.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    /**
     * Flipped rather than assigned on each expand or collapse, so it only stays accurate if every
     * open is paired with one close.
     */
    public Boolean qrCodeExpanded = false;
    public GroupHeaderListener infoListener;
    public View rootView;
    public RelativeLayout silentLayout; public SwitchButton silentSwitch;
    public ContactPersonInfoDao imHelper;
    /**
     * Set per silent-off dialog: true only after the confirm button saved successfully, which
     * tells the dismiss listener whether to restore the switch.
     */
    public boolean silentConfirmed = false;
    /**
     * Created on the thread that builds the view, and used only to post the delayed resend in
     * sendSilentCmd.
     */
    public Handler handler = new Handler();

    public ConversationGroupHeader(Context context) {
        super(context);
        initView(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The account must already be signed in: getAccount().getUid() is read here with no null
     * check.
     */
    public void initView(Context context) {
        this.context = context;
        this.groupHelper = ConversationManager.getInstance(context);
        imHelper = ContactPersonInfoDao.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // explicit MATCH_PARENT by WRAP_CONTENT params on the next lines take their place.
        rootView = inflater.inflate(R.layout.view_conversation_group_header, null);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParam);
        bindViews(rootView);
        currentUserId = AccountManager.getInstance().getAccount().getUid();
    }

    public void bindViews(View rootView) {
        searchBar = (SearchBar) rootView.findViewById(R.id.searchBar);
        groupNameLayout = (RelativeLayout) rootView.findViewById(R.id.rlGroupName);
        groupNameView = (TextView) rootView.findViewById(R.id.tvGroupName);
        groupQRCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rlGroupQRCode);
        qrCodeSwitch = (SwitchButton) rootView.findViewById(R.id.cbGroupQRCode);
        qrCodeLayout = (ViewGroup) rootView.findViewById(R.id.llGroupQRCode);
        qrCodeArrowView = (TextView) rootView.findViewById(R.id.iv2);
        addMemberLayout = (ViewGroup) rootView.findViewById(R.id.rlAddMember);
        noDisturbLayout = (RelativeLayout) rootView.findViewById(R.id.rlNoDisturbing);
        noDisturbSwitch = (SwitchButton) rootView.findViewById(R.id.cbNoDisturbing);
        clearRecordView = (TextView) rootView.findViewById(R.id.tvClearChatRecord);
        actionHistoryView = (TextView) rootView.findViewById(R.id.tvActionHistory);
        memberLayout = (ViewGroup) rootView.findViewById(R.id.rlGroupMember);
        actionHistoryLayout = (ViewGroup) rootView.findViewById(R.id.vgActionHistory);
        clearRecordLayout = (ViewGroup) rootView.findViewById(R.id.vgClearChatRecord);
        historyFileView = (TextView) rootView.findViewById(R.id.tvHistoryFile);
        searchRecordLayout = (ViewGroup) rootView.findViewById(R.id.vgSearchChatRecord);
        memberLabelView = (TextView) rootView.findViewById(R.id.tvMemberLable);
        memberCountView = (TextView) rootView.findViewById(R.id.tvGroupMemberCount);
        inviteCodeText = (TextView) rootView.findViewById(R.id.tvInviteCode);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.ivGroupQRCode);
        qrCodeDetailView = rootView.findViewById(R.id.vgGroupQRCodeDetail);
        instructionsView = (TextView) rootView.findViewById(R.id.tvInstructions);
        groupManageLayout = (ViewGroup) rootView.findViewById(R.id.vgGroupManage);
        groupManageView = (TextView) rootView.findViewById(R.id.tvGroupManage);
        // Rows that need a group (instructions, action history, search) start hidden and are made
        // visible in bindGroup, so they cannot be tapped before group is set.
        instructionsView.setVisibility(GONE);
        reportLayout = (ViewGroup) rootView.findViewById(R.id.vgReport);
        reportView = (TextView) rootView.findViewById(R.id.tvReport);
        reportView.setOnClickListener(this);

        noDisturbSwitch.setOnCheckedChangeListener(this);
        clearRecordView.setOnClickListener(this);
        actionHistoryView.setOnClickListener(this);
        actionHistoryView.setVisibility(GONE);
        // These two lookups search from this view instead of rootView; both find the same
        // children, because rootView is this view's only child.
        silentLayout = (RelativeLayout)ViewFinder.findView(this,R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewFinder.findView(this,R.id.cbSilent);
        silentSwitch.setOnCheckedChangeListener(this);
        addMemberLayout.setOnClickListener(this);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(this);
        instructionsView.setOnClickListener(this);
        associateCourseLayout = (ViewGroup) rootView.findViewById(R.id.vgAssociateCourse);
        this.associateCourseView = (TextView) rootView.findViewById(R.id.tvAssociateCourse);
        oneKeyGroupLayout = (ViewGroup) rootView.findViewById(R.id.vgOneKeyGroup);
        this.oneKeyGroupView = (TextView) rootView.findViewById(R.id.tvOneKeyGroup);
        // The null checks below let the same class work with layouts that omit these rows, because
        // findViewById returns null for an id that is not present.
        if (associateCourseView != null) {
            associateCourseView.setOnClickListener(this);
        }
        if (oneKeyGroupView != null) {
            oneKeyGroupView.setOnClickListener(this);
        }
        if (searchRecordLayout != null) searchRecordLayout.setOnClickListener(this);
        if (historyFileView != null) historyFileView.setOnClickListener(this);
        if (groupManageView != null) groupManageView.setOnClickListener(this);
        searchBar.setSearchText(getResources().getString(R.string.pcenter_wechat_search_member));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mute toggle: the persisted list of muted group ids is updated and then handed to the
        // notification helper for the current chat user. If group is still null the change is
        // ignored and nothing is saved.
        if (buttonView == noDisturbSwitch) {
            if (null != group) {
                List<String> mutedGroups = MuteList.getMutedGroups();
                if (null == mutedGroups) {
                    // A missing stored list is treated as empty, so the first mute creates it.
                    mutedGroups = new ArrayList<>();
                }
                String groupId = group.getGroupId();
                if (noDisturbSwitch.isChecked()) {
                    // The contains check keeps a group id from being stored twice when the switch
                    // is set on while already muted.
                    if (!mutedGroups.contains(groupId)) {
                        mutedGroups.add(groupId);
                        MuteList.addMutedGroup(groupId);
                    }
                } else {
                    mutedGroups.remove(groupId);
                    MuteList.removeMutedGroup(groupId);
                }
                // The whole list is written back on every toggle, then the same list is pushed to
                // the notification-disabled store keyed by the chat login user.
                MuteList.saveMutedGroups(mutedGroups);
                String userId = EMClient.getInstance().getCurrentUser();
                NotificationDisabledHelper.setDisabledGroupsOf(getContext(), mutedGroups, userId);
            }

        } else if (buttonView == silentSwitch) {
            updateSilentMode();
        } else if (buttonView == qrCodeSwitch) {
            // Turning the QR switch on asks the server for a code (loadImage 0); turning it off
            // hides the details at once and asks the server to close the code. Each callback then
            // sets the switch to the server's answer.
            if (qrCodeSwitch.isChecked()) {
                loadGroupQRCode(group, 0);
            } else {
                qrCodeDetailView.setVisibility(GONE);
                closeGroupQRCode();
            }
        }
    }

    /**
     * Detaching the listener first stops the programmatic setChecked from re-entering
     * onCheckedChanged, which would otherwise start another load or close request.
     */
    private void setGroupQRCode(boolean open) {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitch.setChecked(open);
        qrCodeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == clearRecordView) {
            showClearRecordDialog();
        } else if (v == searchBar) {
            if (null != infoListener) {
                infoListener.onSearchClick();
            }
        } else if (v == groupQRCodeLayout) {
            // Tapping the read-only QR row toggles the details: collapsing is local, while
            // expanding fetches the code again with loadImage 1, and that success path expands the
            // view and flips the flag.
            if (qrCodeExpanded) {
                qrCodeArrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                qrCodeExpanded = !qrCodeExpanded;
                qrCodeDetailView.setVisibility(View.GONE);
            } else {
                loadGroupQRCode(group, 1);
            }
        } else if (v == addMemberLayout) {
            if (null != infoListener) {
                infoListener.onAddMemberClick();
            }
        } else if (v == actionHistoryView) {
            // Reachable only after bindGroup, which is the only place that makes this row visible;
            // group.getGroupId() would fail otherwise.
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls2.getPhoneActiveHistoryUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (v == instructionsView) {
            // Shares the group as a forwardable card. The invite code is included only if a
            // QR-code load has already filled inviteCodeInfo, and otherwise it is null.
            AttChatGroup chatGroup = new AttChatGroup();
            chatGroup.setGroupId(group.getGroupId());
            chatGroup.setGroupName(groupHelper.getGroupTitle(group));
            chatGroup.setInviteCode(inviteCodeInfo != null ? inviteCodeInfo.getInviteCode() : null);
            ArrayList<String> pics = (ArrayList<String>) groupHelper.getGroupAvatars(group, new ArrayList<>());
            chatGroup.setListPic(pics);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(23);
            sourceData.setAttChatGroup(chatGroup);
            AttachmentFactory.forward(context, sourceData);
        } else if (v == qrCodeSwitch) {
            onCheckedChanged(qrCodeSwitch, qrCodeSwitch.isChecked());
        } else if (v == searchRecordLayout) {
            //搜索聊天记录
            openChatRecordSearch();
        } else if (v == historyFileView) {
            //历史文件
            openGroupManage();
        } else if (v == groupManageView) {
            //群管理
            if (null != infoListener) {
                infoListener.onGroupManageClick();
            }
        } else if (v == associateCourseView) {
            if (null != infoListener) {
                infoListener.onAssociateCourseClick();
            }
        } else if (v == oneKeyGroupView) {
            if (null != infoListener) {
                infoListener.onOneKeyGroupClick();
            }
        } else if (v == reportView) {
            if (null != infoListener) {
                infoListener.onReportClick();
            }
        }
    }

    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        // A null conversation id is passed through unchanged when no group is bound.
        intent.putExtra("conversationId", group != null ? group.getGroupId() : null);
        getContext().startActivity(intent);
    }

    private void showClearRecordDialog() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageRes(R.string.comment_clear_message)
                .setConfirmButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatRecordsNow();
                    }
                }).setCancelButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Clearing deletes the whole conversation and then saves one local group-init message stamped
     * with the old last message's time, or the current time if there was none. The group's
     * conversation therefore still exists after the wipe.
     */
    private void clearChatRecordsNow() {
        String conversationId = group != null ? group.getGroupId() : null;
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                if (group != null) {
                    EMMessage lastMessage = conversation.getLastMessage();
                    long conversationTime = System.currentTimeMillis();
                    if (lastMessage != null) {
                        conversationTime = lastMessage.getMsgTime();
                    }
                    // The timestamp must be read before deleteConversation, because the last
                    // message is gone after the delete.
                    ChatManager.deleteConversation(getContext(), conversationId);
                    EMMessage message = MessageFactory.createGroupInitMessage();
                    message.setMsgTime(conversationTime);
                    message.setFrom(AccountManager.getInstance().getAccount().getUid());
                    message.setTo(conversationId);
                    ChatManager.saveMessageLocally(message);
                } else {
                    ChatManager.deleteConversation(getContext(), conversationId);
                }
            }
        }
        // The confirmation toast is shown on every path, including when no group or conversation
        // was found.
        ToastUtils2.showToast(getContext(), "聊天记录已清空");
    }

    /**
     * Binds with loadImage 1, unlike showGroup, where the caller chooses the value; a null group
     * leaves the view unchanged.
     */
    public void setGroupData(EMGroup group) {
        if (group == null) {
            return;
        }
        bindGroup(group, 1);
    }

    public void setGroupInfoHeaderListener(GroupHeaderListener listener) {
        this.infoListener = listener;
    }

    /**
     * Callbacks for the rows whose handling lives outside this view; each call site checks for a
     * null listener first, so unregistered taps are ignored.
     */
    public static interface GroupHeaderListener {
        //群名称点击
        public void onGroupNameClick(EMGroup group);

        //添加成员
        public void onAddMemberClick();

        //搜索点击
        public void onSearchClick();

        //群管理点击
        void onGroupManageClick();

        /**
         * 关联课程
         */
        void onAssociateCourseClick();

        /**
         * 一键分组
         */
        void onOneKeyGroupClick();

        /**
         * 举报
         */
        void onReportClick();
    }

    /**
     * Gathers up to four avatar URLs for the server request. Admins are walked first, then
     * members, and uids that cannot be resolved are skipped. For example, admins [a] and members
     * [b, c, d, e] give the pictures of a, b, c and d, or of a, c, d and e if b fails to resolve.
     */
    private void loadGroupQRCode(final EMGroup group, int loadImage) {
        List<String> adminList = group.getAdminList();
        List<String> members = group.getMembers();
        // A uid that appears in both the admin and member lists is visited twice and can add its
        // picture twice.
        List<String> uids = new ArrayList<>(adminList);
        uids.addAll(members);
        List<String> picList = new ArrayList<>();
        ContactPersonInfo info;
        for (String uid : uids) {
            info = null;
            try {
                info = imHelper.resolveByUid(uid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (info == null) {
                continue;
            }
            picList.add(info.getPic());
            if (picList.size() == 4) {
                break;
            }
        }
        try {
            String groupName = groupHelper.getGroupTitle(group);
            // loadImage is passed through to the request URL unchanged; bindGroup forwards its
            // showQRCodeAnimation argument here.
            final String url = ApiUrls2.createChatGroup(group.getGroupId(), groupName, picList, loadImage);
            TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> data = null;
                    try {
                        String result = HttpHelper.fetchString(url);
                        if (!TextUtils.isEmpty(result)) {
                            // An empty body, a network error or a parse error all leave data null,
                            // which the callback treats as a failed load.
                            data = JsonParser.getGson().fromJson(result, new TypeToken<TData<ImInviteCodeInfo>>() {
                            }.getType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return data;
                }
            }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {

                @Override
                public void onComplete(TData<ImInviteCodeInfo> result) {
                    if (result == null) {
                        setGroupQRCode(false);
                        qrCodeDetailView.setVisibility(GONE);
                        String tips = "获取群二维码失败";
                        ToastUtils2.showToast(context, tips);
                    } else {
                        int code = result.getResult();
                        // Success needs both result 1 and expire 0. Note that code is reused to
                        // hold expire, so the later check on code tests expire, not result.
                        if (code == 1) {
                            inviteCodeInfo = result.getData();
                            code = inviteCodeInfo.getExpire();
                            if (code == 0) {
                                setGroupQRCode(true);
                                qrCodeDetailView.setVisibility(View.VISIBLE);
                                qrCodeArrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_down2, 0);
                                // Flipped here, not set, so a load that succeeds while already
                                // expanded leaves the flag false while the details are visible.
                                qrCodeExpanded = !qrCodeExpanded;
                                showInviteCode(inviteCodeInfo);
                                // Writes the enabled flag into the group description only if it
                                // differs from the switch, which is now on.
                                syncQRCodeSetting();
                                return;
                            }
                        }
                        setGroupQRCode(false);
                        qrCodeDetailView.setVisibility(View.GONE);
                        // Example traces: result 1 with expire 1 turns the switch off and syncs
                        // the off state with no toast; result 1 with expire 2, or result 0, shows
                        // the server message or the default failure text instead.
                        if (code == 1) {
                            syncQRCodeSetting();
                        } else {
                            String errMsg = result.getErrorMsg();
                            String errorMsg = TextUtils.isEmpty(errMsg) ? "获取群二维码失败" : errMsg;
                            ToastUtils2.showToast(context, errorMsg);
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(View.GONE);
                    ToastUtils2.showToast(context, error.getMessage());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of the load path. On success the switch stays off and the off state is synced; on a
     * null result, an error or a non-1 result, the switch is put back on and the details are shown
     * again.
     */
    private void closeGroupQRCode() {
        if (inviteCodeInfo == null) {
            return;
        }
        // The invite code from the last successful load identifies which code the server should
        // update.
        final String url = ApiUrls2.updateChatGroupIncodeUrl(group.getGroupId(), inviteCodeInfo.getInviteCode(), 1000L);
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> data = null;
                try {
                    String result = HttpHelper.fetchString(url);
                    if (!TextUtils.isEmpty(result)) {
                        data = JsonParser.getGson().fromJson(result, new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> result) {
                if (result == null) {
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(View.VISIBLE);
                    ToastUtils2.showToast(context, "关闭群二维码失败");
                } else {
                    int code = result.getResult();
                    if (code == 1) {
                        setGroupQRCode(false);
                        qrCodeDetailView.setVisibility(View.GONE);
                        syncQRCodeSetting();
                        qrCodeArrowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
                        // The arrow is reset to collapsed, and the flag is flipped rather than set
                        // to false.
                        qrCodeExpanded = !qrCodeExpanded;
                    } else {
                        setGroupQRCode(true);
                        qrCodeDetailView.setVisibility(View.VISIBLE);
                        String errMsg = result.getErrorMsg();
                        String errorMsg = TextUtils.isEmpty(errMsg) ? "关闭群二维码失败" : errMsg;
                        ToastUtils2.showToast(context, errorMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                setGroupQRCode(true);
                qrCodeDetailView.setVisibility(View.VISIBLE);
                ToastUtils2.showToast(context, error.getMessage());
            }
        });
    }

    /**
     * Saves the QR-code flag only when the stored group setting and the switch disagree. This
     * avoids a group-info sync on loads that merely confirm the existing state.
     */
    private void syncQRCodeSetting() {
        boolean showQRCode = ChatManager.isQrCodeEnabled(group);
        if (showQRCode == qrCodeSwitch.isChecked()) {
            // no data synchronization need.
            return;
        }
        String description = group.getDescription();
        JSONObject jsonSetting = null;
        // Other keys in the description JSON are kept: an empty or unparseable description starts
        // a fresh object, and only showQRCode is overwritten.
        if (!TextUtils.isEmpty(description)) {
            try {
                jsonSetting = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null == jsonSetting) {
            jsonSetting = new JSONObject();
        }
        try {
            if (qrCodeSwitch.isChecked()) {
                jsonSetting.put("showQRCode", 1);
            } else {
                jsonSetting.put("showQRCode", 0);
            }
            saveGroupSetting(group.getGroupId(), jsonSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showGroup(EMGroup group, int showQRCodeAnimation) {
        if (group == null) {
            return;
        }
        bindGroup(group, showQRCodeAnimation);
    }

    /**
     * Shows or hides each row for this group and current user, and binds the switch states. Rows
     * that this method only ever sets visible, such as add-member, are never hidden again on a
     * later bind.
     */
    protected void bindGroup(final EMGroup group, int showQRCodeAnimation) {
        if (group == null) {
            return;
        }
        searchBar.setVisibility(View.VISIBLE);
        memberLayout.setVisibility(View.VISIBLE);
        actionHistoryView.setVisibility(View.VISIBLE);
        noDisturbSwitch.setVisibility(View.VISIBLE);
        this.group = group;
        // The silent row is hidden for every group here, even though its switch state is still
        // bound below for owners and admins.
        silentLayout.setVisibility(View.GONE);
        if (null != groupManageLayout) {
            groupManageLayout.setVisibility(GONE);
        }
        // Owner or admin: group management is shown and the name row gets an arrow and a click
        // handler. Other users see a plain name with no click handler set here.
        if (group.getOwner().equals(currentUserId) || ChatManager.isAdmin(group, currentUserId)) {
            // Silent mode is only ever switched on here, without firing onCheckedChanged, so
            // nothing is saved.
            if (ChatManager.isSilentGroup(group)) {
                silentSwitch.setOnCheckedChangeListener(null);
                silentSwitch.setChecked(true);
                silentSwitch.setOnCheckedChangeListener(this);
            }

            if (null != groupManageLayout) {
                groupManageLayout.setVisibility(View.VISIBLE);
            }

            Drawable drawable = getResources().getDrawable(R.drawable.ic_right_arrow);
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            groupNameView.setCompoundDrawablePadding(DisplayUtils.dpToPx(this.context, 6));
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != infoListener) {
                        infoListener.onGroupNameClick(group);
                    }
                }
            });
        } else {
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        try {
            // A group still carrying the default name is shown with a fixed placeholder label
            // instead.
            groupNameView.setText(ChatManager.isDefaultGroupName(group) ? "未命名" : group.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> mutedGroups = MuteList.getMutedGroups();

        // group is already assigned and the listener is attached, so a change in state here runs
        // onCheckedChanged. That call re-saves the same mute membership the list already holds.
        if (null == mutedGroups || !mutedGroups.contains(group.getGroupId())) {
            noDisturbSwitch.setChecked(false);
        } else {
            noDisturbSwitch.setChecked(true);
        }

        // When the group is in conversation folder 1002, the mute switch stops accepting taps;
        // nothing shown here makes it clickable again.
        if (ConversationFolderManager.getInstance(context).isInFolder(group.getGroupId(), 1002)) {
            noDisturbSwitch.setClickable(false);
        }

        boolean isCourseGroup = ConversationManager.isCourseGroup(group);
        boolean isClassGroup = ConversationManager.isClassGroup(group);
        // Add member shows for ordinary groups, and for course groups only to the owner or an
        // admin; class groups never show it. For example, a course group viewed by a plain member
        // stays hidden, while a non-course, non-class group shows the row to everyone.
        if (!isClassGroup && (!isCourseGroup || (isCourseGroup && (group.getOwner().equals(currentUserId) || ChatManager.isAdmin(group, currentUserId)))))
            addMemberLayout.setVisibility(View.VISIBLE);
        if (isCourseGroup
                && (group.getOwner().equals(currentUserId) || ChatManager.isAdmin(group, currentUserId))) {
            if (null != associateCourseLayout) {
                associateCourseLayout.setVisibility(View.VISIBLE);
            }
        }

        // Only the owner sees one-key grouping; admins do not.
        if (ConversationManager.isOneKeyGroup(group) && group.getOwner().equals(currentUserId)) {
            if (null != oneKeyGroupLayout) {
                oneKeyGroupLayout.setVisibility(View.VISIBLE);
            }
        }
        // Class and course groups have no QR row. Owners and admins get the switch and load the
        // code when it is enabled. Everyone else gets a tap-to-expand row that exists only while
        // the code is enabled.
        if (isClassGroup || isCourseGroup) {
            groupQRCodeLayout.setVisibility(GONE);
        } else if (group.getOwner().equals(currentUserId) || ChatManager.isAdmin(group, currentUserId)) {
            // Reattached on each bind, so the switch keeps reporting changes even if an earlier
            // call detached it.
            qrCodeSwitch.setOnCheckedChangeListener(this);
            qrCodeSwitch.setVisibility(View.VISIBLE);
            qrCodeLayout.setVisibility(GONE);
            if (ChatManager.isQrCodeEnabled(group)) {
                loadGroupQRCode(group, showQRCodeAnimation);
            }
        } else {
            groupQRCodeLayout.setOnClickListener(this);
            qrCodeSwitch.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.VISIBLE);
            if (ChatManager.isQrCodeEnabled(group)) {
                groupQRCodeLayout.setVisibility(VISIBLE);
            } else {
                groupQRCodeLayout.setVisibility(GONE);
            }
        }
        instructionsView.setVisibility(VISIBLE);
    }

    public void showInviteCode(ImInviteCodeInfo info) {
        // A white placeholder is shown first so that a previous group's code does not show while
        // the new image loads.
        qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        String gcode2url = info.getCode2Url();
        // A 202 dp square size in pixels is requested. An empty URL is passed to the loader
        // unchanged, without resizing.
        int imageWidth = DisplayUtils.dpToPx(context, 202);
        if (!TextUtils.isEmpty(gcode2url)) {
            gcode2url = ImageUrls.toSquareUrl(gcode2url, imageWidth);
        }
        ImageLoader2.load(getContext(), gcode2url, qrCodeImage);

        String inviteTip = "使用示例客户端首页右上角的扫一扫";
        SpannableString ss = new SpannableString(inviteTip);
        ss.setSpan(new ForegroundColorSpan(0XFF0099FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The invite code is shown as text next to the image so it can be entered by hand.
        inviteCodeText.setText(info.getInviteCode());
    }

    /**
     * Despite its name, this opens the chat-history-file fragment for the group and tells it
     * whether the current user is the owner.
     */
    private void openGroupManage() {
        // Taps within 300 ms of the previous one are ignored, so one fragment is opened per burst
        // of taps.
        if (CommonUtils.isFastClick(300)) return;
        Intent intent = new Intent(getContext(), ChatHistoryFileFragment.class);
        intent.putExtra("chatId", group.getGroupId());
        intent.putExtra("isOwner", group.getOwner().equals(currentUserId));
        FragmentIntents.startFragment(getContext(), intent);
    }

    /**
     * Turning silent on is saved at once, and an event with the group id and the new state is
     * posted. Turning it off goes through a confirmation dialog. Either way, the flag is merged
     * into the existing description JSON.
     */
    private void updateSilentMode() {
        JSONObject json = null;
        String description = group.getDescription();
        if (!TextUtils.isEmpty(description)) {
            try {
                json = new JSONObject(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null == json) {
            json = new JSONObject();
        }
        try {

            if (silentSwitch.isChecked()) {
                json.put("silent", 1);
                saveGroupSetting(group.getGroupId(), json);
                EventBus.getDefault().post(new NameFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
            } else {
                showSilentDialog(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the dialog is dismissed without confirming, the switch is set back to on without firing
     * onCheckedChanged, so nothing is saved again.
     */
    private void showSilentDialog(final JSONObject json) {
        // Reset before each dialog so that an earlier confirmation cannot stop this dismissal from
        // reverting the switch.
        silentConfirmed = false;
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!silentConfirmed) {
                    silentSwitch.setOnCheckedChangeListener(null);
                    silentSwitch.setChecked(true);
                    silentSwitch.setOnCheckedChangeListener(ConversationGroupHeader.this);
                }
            }
        });
        dialog.setMessageRes(R.string.message_chat_talk)
                .setConfirmButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            json.put("silent", 0);
                            saveGroupSetting(group.getGroupId(), json);
                            EventBus.getDefault().post(new NameFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
                            // Set only after the save call and the event have run, so a
                            // JSONException leaves it false and the dismiss listener restores the
                            // switch to on.
                            silentConfirmed = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Every successful sync is followed by a silentTalk command that carries the silent switch's
     * current state. This includes the QR-code saves from syncQRCodeSetting, not only silent-mode
     * changes.
     */
    private void saveGroupSetting(final String groupId, JSONObject json) {
        groupHelper.syncGroupInfo(groupId, json, new DefaultTaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                if ((Boolean) result) {
                    sendSilentCmd(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Sends a group CMD message named silentTalk with a silent attribute of 1 or 0. The same
     * message object is sent once now and once more 100 ms later through the view's handler.
     */
    private void sendSilentCmd(String targetId, int silent) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
        message.addBody(cmdBody);
        message.setTo(targetId);
        message.setAttribute("silent", silent);

        EMClient.getInstance().chatManager().sendMessage(message);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }, 100);
    }

    /**
     * Lets the owning screen remove the one-key row after bindGroup has shown it; this does
     * nothing if the layout has no such row.
     */
    public void hideOneKeyGroup() {
        if (null != oneKeyGroupLayout) {
            oneKeyGroupLayout.setVisibility(GONE);
        }
    }
}
