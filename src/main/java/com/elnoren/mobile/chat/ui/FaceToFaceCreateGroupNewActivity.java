package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base2.Codes;
import app.base2.ThreadPools;
import app.lifecycle.BaseActivity;
import app.async.DefaultTaskCallback;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.main.feature.chat.ui.ContactAdapter;
import app.chat.adapter.GroupChangeAdapter;
import e.g.u.chat.model.GroupWrapper;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.video.upload.GroupCreator;
import app.forward.AttachmentFactory;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactLoader;
import app.util2.ImageUrls;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.chat.message.MessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Shows a freshly created group's invite code and QR image, and keeps a grid of up to ten member
 * contacts in step with join and exit events for that group.
 */
public class FaceToFaceCreateGroupNewActivity extends BaseActivity {
    public TitleBarView titleBar;
    public SwipeRecyclerView recyclerView;
    public TextView joinButton;
    public View loadingView;
    public TextView invitationCodeView;
    public ImageView invitationCodeImage;

    public ImInviteCodeInfo inviteCodeInfo;
    public List<ContactPersonInfo> contacts = new ArrayList<>();
    public List<String> memberIds = Collections.synchronizedList(new ArrayList<String>());

    public ContactPersonInfoDao sessionHelper;

    public ContactAdapter contactAdapter;

    public GroupWrapper chatGroup;

    public static Executor executor = ThreadPools.getExecutor();

    public GroupChangeListener groupChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group_new);
        bindViews();
        sessionHelper = ContactPersonInfoDao.getInstance(this);

        titleBar.rightContainer.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(getString(R.string.face_to_face_create_group));
        titleBar.rightTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared,0,0,0);

        showPersonPicker();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        contactAdapter = new ContactAdapter(this, contacts);
        recyclerView.setAdapter(contactAdapter);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(chatGroup.getGroupId());
            }
        });

        titleBar.rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInviteGroup();
            }
        });

        groupChangeListener = new GroupChangeListener();
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void bindViews() {
        titleBar = findViewById(R.id.viewTitleBar);
        recyclerView = findViewById(R.id.rv_main);
        joinButton = findViewById(R.id.tvJoinGroup);
        loadingView = findViewById(R.id.vLoadding);
        invitationCodeView = findViewById(R.id.tvInvitationCode);
        invitationCodeImage = findViewById(R.id.ivInvitationCode);
    }

    private void showPersonPicker() {
        Intent intent = getIntent();
        // Tags this activity's own intent as the caller so the group creator can tell where the
        // request came from.
        intent.putExtra( Codes.EXTRA_FROM, Codes.CODE_44 );
        SelPersonInfo selPerson = new SelPersonInfo();
        new GroupCreator(this, selPerson, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // A result of Integer 0 or null means creation failed or was cancelled, so the
                // screen closes. The check uses reference comparison with Integer.valueOf(0),
                // which matches only the cached boxed zero.
                if (result != null && result != Integer.valueOf(0)) {
                    ImInviteCodeInfo inviteCodeInfo = (ImInviteCodeInfo) result;
                    showInviteCode(inviteCodeInfo);
                } else {
                    finish();
                }
            }
        }).createGroupOnServer(null, true, 0);
    }

    private void showInviteCode(ImInviteCodeInfo inviteCodeInfo) {
        this.inviteCodeInfo = inviteCodeInfo;
        // The server returns only an id; the group must already be known to the local chat client,
        // otherwise nothing can be shown or joined.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(inviteCodeInfo.getChatgroupId());
        if(group == null){
            ToastUtils2.show(FaceToFaceCreateGroupNewActivity.this, "创建群聊失败");
            finish();
            return;
        }
        this.chatGroup = new GroupWrapper(group);

        String codeUrl = inviteCodeInfo.getCode2Url();
        // The QR image is requested at the display size of 120dp in pixels, for both width and
        // height, so the server scales it to fit the view.
        int dp2px = DisplayUtils.dp2px(this, 120.0F);
        if (!TextUtils.isEmpty(codeUrl)) {
            codeUrl = ImageUrls.toSizedUrlWithMode(codeUrl, dp2px, dp2px, 1);
        }
        invitationCodeView.setText(inviteCodeInfo.getInviteCode());
        ImageLoader2.loadImage(this, codeUrl, invitationCodeImage);
        loadingView.setVisibility(View.GONE);
        titleBar.rightTextView.setVisibility(View.VISIBLE);

        // The owner is the first member listed. Later members are appended by onMemberJoined.
        memberIds.add(chatGroup.getOwner());
        loadContactList();
    }

    /**
     * Rebuilds the visible contact list from memberIds on a background executor, replacing the
     * list wholesale when done.
     */
    private void loadContactList() {
        // This list is filled on the background thread and read in onComplete, which runs after
        // doInBackground returns.
        List<String> failedIds = new ArrayList<>();
        final List<String> ids;
        synchronized (memberIds) {
            ids = new ArrayList<>(memberIds);
        }
        TaskExecutor.getInstance().run(new BackgroundTask<ArrayList<ContactPersonInfo>>() {
            @Override
            public ArrayList<ContactPersonInfo> doInBackground() {
                ArrayList<ContactPersonInfo> newContacts = new ArrayList<>();
                // Only the first ten members are resolved and shown. For example, with 14 ids, ids
                // 11 to 14 are never looked up.
                int fetchCount = 0;
                for (String memberId : ids) {
                    ContactPersonInfo contactPersonInfo = null;
                    try {
                        // A lookup failure is treated the same as a missing record: the member
                        // gets a placeholder holding only the uid.
                        contactPersonInfo = sessionHelper.resolveByUid(memberId);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    if (contactPersonInfo != null) {
                        newContacts.add(contactPersonInfo);
                    } else {
                        // Uids not found locally get a uid-only placeholder now and are fetched
                        // remotely afterwards.
                        ContactPersonInfo info = createContact(memberId);
                        newContacts.add(info);
                        failedIds.add(memberId);
                    }
                    fetchCount++;
                    if (fetchCount == 10) {
                        break;
                    }
                }
                return newContacts;
            }
        }, executor).setCallback(new TaskCallback<ArrayList<ContactPersonInfo>>() {
            @Override
            public void onComplete(ArrayList<ContactPersonInfo> result) {
                // The task can finish after the activity is gone; touching the adapter then is
                // skipped.
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupNewActivity.this)) {
                    return;
                }
                contacts.clear();
                if (result != null) {
                    contacts.addAll(result);
                }
                if (!failedIds.isEmpty()) {
                    // This fetches the unknown members. A non-null result triggers one more
                    // rebuild, which then finds them locally. If the lookup still fails, the cycle
                    // can repeat.
                    sendGroupInvite(failedIds);
                }
                contactAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Returns null for an empty id, so the list can then hold a null entry.
     */
    private ContactPersonInfo createContact(String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            return null;
        }
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setUid(memberId);
        return contactPersonInfo;
    }

    private void openChat(String chatId) {
        if (StringUtils3.isEmpty(chatId)) {
            return;
        }
        // An empty message is saved locally before opening the chat, presumably so the group has a
        // local message to display.
        EMMessage emptyMessage = MessageFactory.createGroupInitMessage();
        emptyMessage.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
        emptyMessage.setTo(chatId);
        ChatManager.saveMessageLocally(emptyMessage);

        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("imGroupName", chatId);
        startActivity(intent);
        // Reports success to the caller of startForResult before this screen closes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private void sendGroupInvite(List<String> failedIds) {
        ContactLoader.getInstance(this).loadPersons(failedIds, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupNewActivity.this)) {
                    return;
                }
                if (result != null) {
                    loadContactList();
                }
            }
        });
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FaceToFaceCreateGroupNewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public class GroupChangeListener extends GroupChangeAdapter {

        @Override
        public void onUserRemoved(String groupId, String groupName) {

        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {

        }

        @Override
        public void onMemberJoined(String groupId, String member) {
            // Events for other groups are ignored. chatGroup is null until showInviteCode runs, so
            // an event arriving earlier is ignored too.
            if (chatGroup == null || !StringUtils3.isEqual(groupId, chatGroup.getGroupId())) {
                return;
            }
            memberIds.add(member);
            loadContactList();
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            if (chatGroup == null || !StringUtils3.isEqual(groupId, chatGroup.getGroupId())) {
                return;
            }
            // Removes only the first occurrence of the member id.
            memberIds.remove(member);
            loadContactList();
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason) {

        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {

        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {

        }

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {

        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {

        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {

        }

        @Override
        public void onAllMemberMuteStateChanged(String groupId, boolean isMuted) {

        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {

        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {

        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {

        }

        @Override
        public void onWhiteListAdded(String groupId, List<String> whitelist) {

        }

        @Override
        public void onWhiteListRemoved(String groupId, List<String> whitelist) {

        }
    }

    /**
     * 转发群聊邀请
     */
    private void shareInviteGroup() {
        ConversationManager manager = ConversationManager.getInstance(this);
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(chatGroup.getGroupId());
        attChatGroup.setGroupName(manager.getGroupTitle(chatGroup));
        attChatGroup.setInviteCode(inviteCodeInfo.getInviteCode());
        ArrayList<String> listPic = (ArrayList<String>) manager.getGroupAvatars(chatGroup, new ArrayList<String>());
        attChatGroup.setListPic(listPic);

        SourceData sourceData = new SourceData();
        // 23 is the source type under which the forward flow reads the attached group invite.
        sourceData.setSourceType(23);
        sourceData.setAttChatGroup(attChatGroup);
        AttachmentFactory.forward(this, sourceData);
    }
}
