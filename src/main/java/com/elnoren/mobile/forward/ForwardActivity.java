package com.elnoren.mobile.forward;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.base2.Codes;
import app.chat.adapter.ForwardSelectFragment;
import app.course.list.ResourceCollector;
import app.forward.AttachmentFactory;
import app.group.select.GroupSelectorHelper;
import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.search.ui.FragmentIntents;
import app.widget.ToastUtils2;

/**
 * The forward sheet: the ways to forward what AttachmentFactory.forward hands in (extras
 * "sourceData", "forwardMode", "attachments"), laid out by ForwardHeader; picking one opens its
 * target screen.
 */
public class ForwardActivity extends BaseActivity implements ForwardHeader.ForwardListener {
    public static final String O_SEND_TO_CHAT = "发送到聊天";
    public static final String O_SEND_TO_NOTE = "保存到笔记";
    public static final String O_SEND_TO_GROUP = "发送到小组";
    public static final String O_SEND_TO_FRIEND = "发送给好友";
    public static final String O_SEND_AS_CARD = "发送卡片";
    public static final String O_SEND_TO_APP = "发送到应用";
    public static final String O_SEND_TO_COURSE = "发送到课程";
    public static final String O_SEND_TO_NOTICE = "发送到通知";
    public static final String O_SEND_COPY = "复制链接";
    public static final String O_SEND_TO_CLASS = "发送到班级";
    public static final String O_SEND_TO_WE_FRIENDS = "微信好友";
    public static final String O_SEND_TO_BROWSER = "浏览器打开";
    public static final String O_SEND_TO_SYSTEM = "分享链接";
    public static final String O_SEND_TO_MICRO = "发布到微社区";
    public static final String C_LANG_MY_CLOUD_FORWARD_TO_CHAT_FILE = "发送文件";
    public static final String O_SEND_TO_PHONE_REGION = "发送到区域";
    public static final String O_SEND_TO_TOPIC = "发送到话题";
    public static final String O_SEND_TO_CLOUD = "保存到云盘";
    public static final String O_EXPORT_AS_PDF = "导出PDF";
    public static final String O_EXPORT_AS_WORD = "导出Word";
    public static final String O_SEND_TO_DINGDING = "钉钉";
    public static final String wechatText = "微信";
    public static final String wechatCircleText = "朋友圈";
    public static final String qqText = "QQ";

    private static final int REQUEST_SORT = 1;

    private ForwardParams params;
    private ForwardHeader header;
    private ArrayList<ForwardOption> options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        params = new ForwardParams();
        if (extras != null) {
            SourceData sourceData = extras.getParcelable("sourceData");
            params.setSourceData(sourceData);
            params.setSourceType(sourceData != null ? sourceData.getSourceType() : 0);
            params.setForwardMode(extras.getInt("forwardMode"));
            ArrayList<Attachment> attachments = extras.getParcelableArrayList("attachments");
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            // Without attachments handed in, what is forwarded is the source itself.
            Attachment fromSource = attachments.isEmpty() && sourceData != null
                    ? AttachmentFactory.attachmentFromSource(this, sourceData) : null;
            if (fromSource != null) {
                attachments.add(fromSource);
            }
            params.setAttachmentList(attachments);
        } else {
            params.setAttachmentList(new ArrayList<Attachment>());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        header = new ForwardHeader(this);
        header.setOnForwardListener(this);
        root.addView(header);
        Button cancel = new Button(this);
        cancel.setText(R.string.comment_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });
        root.addView(cancel);
        setContentView(root);

        options = new ArrayList<>();
        ForwardHeader.addDefaultOptions(options);
        ForwardHeader.addMoreOptions(options);
        showOptions();
    }

    private void showOptions() {
        header.updateAvailability(options, params);
        header.populateOptions(options, params);
    }

    /** The link of the single attachment forwarded, if it has one. */
    private String shareUrl() {
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments == null || attachments.size() != 1) {
            return null;
        }
        return AttachmentFactory.shareUrlOf(attachments.get(0));
    }

    /** Opens a screen of the given class with the forward in its extras, and closes the sheet. */
    private void openTarget(Intent intent) {
        intent.putExtra("forwardParams", params);
        intent.putExtra("sourceData", params.getSourceData());
        intent.putParcelableArrayListExtra("attachmentList", params.getAttachmentList());
        startActivity(intent);
        finish();
    }

    @Override
    public void onOptionSelected(String option) {
    }

    @Override
    public void onSendToChat() {
        Intent intent = new Intent(this, ForwardSelectFragment.class);
        intent.putExtra(Codes.KEY_MODE, Codes.MODE_FORWARD);
        intent.putParcelableArrayListExtra("attachmentList", params.getAttachmentList());
        intent.putExtra("sourceData", params.getSourceData());
        FragmentIntents.startFragment(this, intent);
        finish();
    }

    @Override
    public void onSendToFriend() {
        onSendToChat();
    }

    @Override
    public void onSendFiles() {
        onSendToChat();
    }

    /** The group is picked first (the group selector); the topic editor then forwards to it. */
    @Override
    public void onSendToGroup() {
        GroupSelectorHelper.getInstance().setGroupCallback(new GroupSelectorHelper.GroupSelectionCallback() {
            @Override
            public void onSelectionResult(List<Group> groups, List<Topic> topics, List<TopicFolder> topicFolders,
                                          List<Group> selectGroups) {
                onGroupsSelected(groups);
            }

            @Override
            public void onGroupsSelected(List<Group> groups) {
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(ForwardActivity.this, ForwardToGroupEditorActivity.class);
                intent.putParcelableArrayListExtra("selectedGroups", new ArrayList<>(groups));
                openTarget(intent);
            }
        });
        GroupSelectorHelper.startSelectorWithTitle(this, O_SEND_TO_GROUP);
    }

    @Override
    public void onSendToCourse() {
        openTarget(new Intent(this, ForwardCourseActivity.class));
    }

    @Override
    public void onSendToClass() {
        openTarget(new Intent(this, ClazzSelectorActivity.class));
    }

    @Override
    public void onCopyLink() {
        String url = shareUrl();
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
        ToastUtils2.show(this, R.string.copy_success_tip);
        finish();
    }

    @Override
    public void onSendToWeb() {
        String url = shareUrl();
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finish();
    }

    @Override
    public void onShareLink() {
        String url = shareUrl();
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(send, getString(R.string.comment_send_to)));
        finish();
    }

    @Override
    public void onSendToWeFriends() {
        onShareLink();
    }

    @Override
    public void onCloseRequested() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onMoreClicked() {
        Intent intent = new Intent(this, ForwardOptionSortActivity.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList("forwardOptionList", options);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_SORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SORT && resultCode == RESULT_OK && data != null) {
            ArrayList<ForwardOption> sorted = data.getParcelableArrayListExtra("forwardOptionList");
            if (sorted != null) {
                options = sorted;
                showOptions();
            }
            header.performOption((ForwardOption) data.getParcelableExtra("option"));
        }
    }

    /** The targets this app has no screen for here: the sheet stays open. */
    private void unavailable() {
        ToastUtils2.show(this, R.string.forward_failed);
    }

    @Override
    public void onSendToNote() {
        unavailable();
    }

    @Override
    public void onSendAsCard() {
        onSendToChat();
    }

    @Override
    public void onSendToRegion() {
        unavailable();
    }

    @Override
    public void onSendToMicro() {
        unavailable();
    }

    @Override
    public void onSendToTopic() {
        onSendToGroup();
    }

    @Override
    public void onSaveToCloud() {
        unavailable();
    }

    @Override
    public void onCreateNote() {
        unavailable();
    }

    @Override
    public void onSendToApp() {
        unavailable();
    }

    @Override
    public void onSendToNotice() {
        unavailable();
    }

    @Override
    public void onExportAs(String type) {
        unavailable();
    }

    @Override
    public void onForwardSpecial() {
        onShareLink();
    }

    /** Stores a resource that is not collected yet into the chosen folder of the collection. */
    public static void collectResourceFrom(ForwardActivity activity, Resource resource, Resource folder) {
        if (activity.isFinishing() || resource == null) {
            return;
        }
        ResourceCollector.addResourceToCollection(activity, folder, resource, null);
        activity.finish();
    }
}
