/*
 * Composes a new group topic from forwarded content and posts it to the selected groups. onCreate
 * reads forwardParams, selectedGroups and bbsid from the extras. When a bbsid is known, it loads
 * that group's details through a LoaderManager loader, and handleResult merges the loaded group
 * into selectedGroups before sending is enabled. submit builds a form holding the source info and
 * one destination entry per group, then passes it to GroupForwardLoader. That loader reports back
 * through onLoadStart/onLoadEnd and onSuccess/onFailure. On success the activity records forward
 * history, may share the topic into the group, sends red packets and finishes with a message. The
 * push-remind checkbox decides both the form's remind flag and whether the topic is shared
 * afterwards.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.chat.adapter.SendRedPacketFragment;
import app.util2.SharedPrefs;
import app.misavio.ServerUrls;
import app.forward.ForwardEditorBaseActivity;
import app.forward.GroupForwardLoader;
import app.net.http2.QueryStrings;
import app.widget.ToastUtils2;
import app.core.AppConfig;
import app.core.mobile.group.share.TopicShareHelper;
import app.torvilin.RedPacketSender;
import topic.body.ForwardHistoryManager;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@Deprecated
public class ForwardToGroupEditorActivity extends ForwardEditorBaseActivity
        implements ForwardEditorBaseActivity.SubmitListener, GroupForwardLoader.LoadListener {
    /**
     * The same id is used for the LoaderManager calls and for the switch in onCompleteListener, so
     * a result is only parsed and handled when the ids match.
     */
    public static final int GROUP_LOADER_ID = 0x00006801;
    public LinearLayout pushRemindLayout;//推送提醒
    public CheckBox sendMessageBox;
    public ArrayList<Group> selectedGroups = new ArrayList<>();
    public ForwardParams forwardParams;
    public String bbsid;
    public String currentBbsid;
    public GroupForwardLoader presenter;
    public LinkedHashMap<String, Integer> attachItems = new LinkedHashMap<>();
    /**
     * Maps group id to the uuid that submit sends for that group. onLoadEnd clears it.
     */
    public Map<String, String> uuidMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are copied into fields before super.onCreate, so they are already set for
        // anything the base class does while it is being created.
        Bundle bundle = getIntent().getExtras();
        forwardParams = (ForwardParams) bundle.getParcelable("forwardParams");
        selectedGroups = bundle.getParcelableArrayList("selectedGroups");
        bbsid = bundle.getString("bbsid");
        super.onCreate(savedInstanceState);
        presenter = new GroupForwardLoader(this);
        presenter.setListener(this);
        setListener(this);
        pushRemindLayout = (LinearLayout) findViewById(R.id.llShowPushRemind);
        sendMessageBox = (CheckBox) findViewById(R.id.cbsendMessageToMember);
        pushRemindLayout.setVisibility(View.GONE);
        pushRemindLayout.setOnClickListener(this);
        pushRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectedAttachments();
            }
        });
        // A bbsid from the extras takes priority. Otherwise the group is loaded only when exactly
        // one group was selected and that group has a bbsid.
        if (!QueryStrings.isEmpty(bbsid)) {
            currentBbsid = bbsid;
            openWebPostApp();
        } else {
            if (selectedGroups != null && selectedGroups.size() == 1) {
                Group group = selectedGroups.get(0);
                if (group != null) {
                    updateRemindVisibility(group);
                    if (!QueryStrings.isEmpty(group.getBbsid())) {
                        currentBbsid = group.getBbsid();
                        openWebPostApp();
                    }
                }
            }

        }
    }

    private void openWebPostApp() {
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls2.getGroupUrl(null, currentBbsid,
                AccountManager.getInstance().getAccount().getPuid(), 256));
        // initLoader reuses an existing loader with the same id and could hand back its old
        // result. Destroying it first makes each call start a fresh load.
        getSupportLoaderManager().destroyLoader(GROUP_LOADER_ID);
        showLoadingBar();
        getSupportLoaderManager().initLoader(GROUP_LOADER_ID, bundle, new GroupLoaderCallbacks());
    }

    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(ForwardToGroupEditorActivity.this, args);
            loader.setOnCompleteListener(onCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            hideLoadingBar();
            getSupportLoaderManager().destroyLoader(id);
            if (id == GROUP_LOADER_ID) {
                handleResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {

        }

    }

    public DataLoader.OnCompleteListener onCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case GROUP_LOADER_ID:
                    DataParser.parseObject(context, result, Group.class);
                    break;
            }
        }
    };

    /**
     * A status of 1 means the group loaded. Any other status disables the send button and shows
     * the server message.
     */
    private void handleResult(Result result) {
        int status = result.getStatus();
        if (status == 1) {
            Group group = (Group) result.getData();
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<Group>();
            }
            boolean hasExist = false;
            // A loaded group replaces the selected entry with the same id at the same index and
            // keeps that entry's isCreater flag. For example, with [a, b] and a loaded group with
            // id b, the old b is removed from index 1 and the new one is inserted at index 1. The
            // loop breaks straight away, so the shifted indices are never used.
            for (int i = 0; i < selectedGroups.size(); i++) {
                Group selectedGroup = selectedGroups.get(i);
                if (group.getId().equals(selectedGroup.getId())) {
                    selectedGroups.remove(selectedGroup);
                    //有新的加上原来的权限
                    group.setIsCreater(selectedGroup.getIsCreater());
                    selectedGroups.add(i, group);

                    hasExist = true;
                    break;
                }
            }
            if (!hasExist) {
                selectedGroups.add(group);
            }
            if (selectedGroups != null && selectedGroups.size() == 1) {
                updateRemindVisibility(group);
            }
            setRightEnabled(true);
            openWebApp();
        } else {
            setRightEnabled(false);
            ToastUtils2.showText(this, result.getMessage());
        }
    }

    private void updateRemindVisibility(Group group) {
        if (group == null) {
            return;
        }
        GroupAuth groupAuth = group.getGroupAuth();
        if (groupAuth != null) {
            if (groupAuth.getAddMem() == 1) {
                pushRemindLayout.setVisibility(View.GONE);
            } else {
                pushRemindLayout.setVisibility(View.GONE);
            }
        } else {
            pushRemindLayout.setVisibility(View.GONE);
        }
    }

    private void openSelectedAttachments() {
        // The checked state is read before it is flipped. So the explanation dialog can only
        // appear when the box is about to become checked, and only while the "createTopicRemind"
        // pref is still 0.
        if (!sendMessageBox.isChecked()) {
            int createTopicRemind = SharedPrefs.getInt(this, "createTopicRemind", 0);
            if (createTopicRemind == 0) {
                showGroupSelector();
            }
        }
        sendMessageBox.setChecked(!sendMessageBox.isChecked());
    }

    private void openWebApp() {
        // Pictures are only added in forward mode 2. Each picture becomes one AlbumItem that
        // carries both its local path and its remote URL.
        if (forwardParams == null || forwardParams.getForwardMode() != 2) {
            return;
        }
        SourceData sourceData = forwardParams.getSourceData();
        if (sourceData == null) return;
        List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
        if (pictureInfoList == null) {
            return;
        }
        List<AlbumItem> itemList = new ArrayList<AlbumItem>();
        for (ForwardPictureInfo pictureInfo : pictureInfoList) {
            AlbumItem item = new AlbumItem();
            item.setMediaPath(pictureInfo.getLocalPath());
            item.setMediaUrl(pictureInfo.getImgUrl());
            itemList.add(item);
        }
        setAlbumItems(itemList);
    }

    private TopicUploadParam buildUploadParam() {
        TopicUploadParam param = new TopicUploadParam();
        // Title and content are set only when they are not blank. A new random uuid is made on
        // every call.
        if (!QueryStrings.isBlank(getTitleText())) {
            param.setTitle(getTitleText());
        }
        if (!QueryStrings.isBlank(getContentText())) {
            param.setContent(getContentText());
        }
        param.setUuid("" + UUID.randomUUID());
        param.setPuid(AccountManager.getInstance().getAccount().getPuid());
        param.setAttachment(JsonParser.getInstance().toJson(getAttachmentList()));
        return param;
    }

    private void applyHeaders(Map<String, String> headers) {
    }

    @Override
    public void styleTitleView(TextView tvTitle) {
        tvTitle.setText("新话题");
    }

    @Override
    public void styleButton(Button tvSend) {
        tvSend.setText(getResources().getString(R.string.topiclist_code_Sure));
        tvSend.setTextColor(Color.parseColor("#0099FF"));
        tvSend.setVisibility(View.VISIBLE);
    }

    @Override
    public void styleContentEdit(EditText etTitle) {
        
    }

    @Override
    public void styleTitleEdit(EditText etTitle) {

    }

    @Override
    public void onAddRedPacket() {
        // Uses only the first selected group. If that group has no bbsid, it returns without
        // opening anything.
        Group group = selectedGroups.get(0);
        if (QueryStrings.isEmpty(group.getBbsid())) return;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ServerUrls.BASE_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        params.setUseClientTool(1);

        params.setPostFields(buildPostFields());

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        // Results are matched on the request codes, so they must stay distinct.
        startActivityForResult(intent, REQUEST_ATTACHMENT_RESULT);
    }

    @Override
    public void onAddSignIn() {
        Intent intent = new Intent(this, SendRedPacketFragment.class);
        TorviLinParam paperParams = new TorviLinParam();
        paperParams.setStype("3");
        intent.putExtra("attachs", paperParams);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_TOPIC_EDITOR);
        int memberCount = 0;
        // The member count sums mem_count over every selected group. For example, groups of 12 and
        // 30 give 42.
        for (Group group : selectedGroups) {
            memberCount += group.getMem_count();
        }
        intent.putExtra("memberCount", memberCount);
        startFragmentForResult(intent, REQUEST_ATTACHMENT);
    }

    @Override
    public void onAddExamination() {
        WebViewerParams params = new WebViewerParams();
        // The examination page is built from the first selected group's bbsid and id.
        Group group = selectedGroups.get(0);
        params.setUrl(ApiUrls2.getExaminationUrl(this, 6, group.getBbsid(), group.getId()));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    @Override
    public LinkedHashMap<String, Integer> getAttachMenuItems() {
        // The menu is built once and then cached, so later changes to selectedGroups do not change
        // it. LinkedHashMap keeps the menu in the order the entries are put in.
        if (attachItems.isEmpty()) {
            attachItems.put(getString(R.string.attach_picture), R.drawable.image_icon);
            attachItems.put(getString(R.string.attach_take_pic), R.drawable.photograph_icon);
            attachItems.put(getString(R.string.attach_voice), R.drawable.item_voice);
            attachItems.put(getString(R.string.attach_video), R.drawable.item_chat_video);
            attachItems.put(getString(R.string.attach_yun_pan), R.drawable.item_att_cloud_file);
            attachItems.put(getString(R.string.attach_local_file), R.drawable.item_att_file);

            attachItems.put(getString(R.string.attach_qa), R.drawable.item_chat_qa);
            attachItems.put(getString(R.string.attach_my), R.drawable.item_chat_my);
            // Examination and sign-in entries appear only when exactly one group is selected and
            // the current user's uid equals that group's creator id.
            if (selectedGroups.size() == 1) {
                Group group = selectedGroups.get(0);
                if (QueryStrings.isEqual(AccountManager.getInstance().getAccount().getUid(), group.getCreaterId())) {
                    attachItems.put(getString(R.string.attach_examination), R.drawable.item_chat_test_mission);
                    attachItems.put(getString(R.string.attach_sign_in), R.drawable.item_chat_sign_in);
                }
            }

            attachItems.put(getString(R.string.attach_grouplist), R.drawable.item_chat_group);
            attachItems.put(getString(R.string.attach_live), R.drawable.item_chat_live);
            if (AppConfig.SHOW_NOTE) {
                attachItems.put(getString(R.string.attach_note), R.drawable.item_chat_note);
            }
            attachItems.put(getString(R.string.attach_location), R.drawable.item_chat_location);
            attachItems.put(getString(R.string.attach_linker), R.drawable.item_chat_linkers);
        }
        return attachItems;
    }

    @Override
    public List<Attachment> loadInitialAttachments() {
        List<Attachment> attachments = forwardParams.getAttachmentList();
        List<Attachment> attachmentList = new ArrayList<Attachment>();
        if (attachments != null) {
            attachmentList.addAll(attachments);
        }
        return attachments;
    }

    @Override
    public void onLoadStart() {
        setRightEnabled(false);
        showLoading();
    }

    //进行网络交互时菊花转动完成需要关闭菊花，以及置换状态
    @Override
    public void onLoadEnd() {
        // Clearing the map means the next submit gives each group a new uuid.
        uuidMap.clear();
        setRightEnabled(true);
        hideLoading();
    }

    public boolean isDeptGroup(Group group) {
        return group != null && group.getDeptId() == 10000;
    }

    @Override
    public void onFailure(Result result) {
        String message = result.getMessage();
        ToastUtils2.showText(this, QueryStrings.isEmpty(message) ? "发表失败" : message);
    }

    @Override
    public void onSuccess(Result result) {
        GroupManager.getInstance(this).refreshGroups();
        // Only the first selected group decides whether the forward is recorded as group subjects
        // or as a group forward.
        if (!selectedGroups.isEmpty() && isDeptGroup(selectedGroups.get(0))) {
            new ForwardHistoryManager().recordGroupSubjects(this, selectedGroups);
        } else {
            new ForwardHistoryManager().recordGroupForward(this, selectedGroups);
        }
        try {
            //解析返回的json数据，生成一个话题返回去
            JSONObject jsonObject = new JSONObject(result.getRawData());
            JSONObject data = jsonObject.optJSONObject("data");
            long topicId = 0;
            if (data != null) {
                topicId = data.optLong("id");
            }
            // topicId stays 0 when "data" or its "id" is missing. In that case both sharing and
            // red packets are skipped.
            if (topicId != 0) {
                //话题发布后再分享话题
                TopicEditResult topicEditResult = JsonParser.getInstance().fromJson(jsonObject.optString("data"), TopicEditResult.class);
                topicEditResult.setTopicId(topicId);
                shareTopic(topicEditResult);
                //添加红包
                Topic topic = new Topic();
                topic.setId(topicId);
                topic.setTitle(getTitleText());
                topic.setContent(getContentText());
                RedPacketSender.sendTopicRedPapers(selectedGroups, topic, getAlbumItemList(), getAttachmentList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = result.getMessage();
        message = QueryStrings.isEmpty(message) ? getString(R.string.forward_successful) : message;
        Intent intent = new Intent();
        intent.putExtra("success", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void submit() {
        setRightEnabled(false);
        showLoading();
        FormParams4Group params = new FormParams4Group();
        params.setTitle(getTitleText());
        params.setContent(getContentText());
        params.setImages(getAlbumItemList());
        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
        // If no source info can be built, the method undoes the earlier button disabling and
        // loading indicator before returning, so the user can try again.
        if (sourceInfo == null) {
            ToastUtils2.showText(this, "发表失败");
            setRightEnabled(true);
            AccountManager.getInstance().getAccount();
            hideLoading();
            return;
        }
        params.setSourceInfo(sourceInfo);
        DestinationInfo4Group destinationInfo = new DestinationInfo4Group();
        destinationInfo.setSource_type(forwardParams.getSourceType());
        destinationInfo.setType(1);//群
        List<SourceCircle> sourceCircles = new ArrayList<SourceCircle>();
        for (Group group : selectedGroups) {
            if (group == null) {
                continue;
            }
            SourceCircle sourceCircle = new SourceCircle();
            sourceCircle.setCircleId(group.getId());
            String uuid = uuidMap.get(group.getId());
            // A group id that already has a uuid in this cycle reuses it. Otherwise a new uuid is
            // made and stored. Null groups are skipped and get no destination entry.
            if (QueryStrings.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                uuidMap.put(group.getId(), uuid);
            }
            sourceCircle.setUuid(uuid);
            sourceCircles.add(sourceCircle);
        }
        destinationInfo.setSource_circles(sourceCircles);
        params.setDestinationInfo(destinationInfo);
        // The remind flag sent with the form comes from the same checkbox that shareTopic checks
        // later.
        if (sendMessageBox.isChecked()) {
            params.setRemind(1);//发生到群消息
        } else {
            params.setRemind(0);//不发送到群消息
        }
        presenter.submitForm(params);
    }

    public void shareTopic(TopicEditResult result) {
        // Sharing happens only when a group is selected, the remind box is checked and a result
        // exists, and it targets the first group only.
        if (selectedGroups.isEmpty() || !sendMessageBox.isChecked() || result == null) {
            return;
        }
        Group group = selectedGroups.get(0);
        Topic topic = buildTopic(result, group);
        if (isDeptGroup(group)) {
            TopicShareHelper.shareToDept(this, topic, group.getBbsid());
        } else {
            // A non-department group is shared only when it has a group chat id.
            if (!QueryStrings.isBlank(group.getGroupChatId())) {
                TopicShareHelper.shareToGroupChat(this, group, topic);
            }
        }

    }

    public Topic buildTopic(TopicEditResult result, Group group) {
        Topic topic = new Topic();
        topic.setId(result.getTopicId());
        topic.setShareUrl(result.getShareUrl());
        topic.setContent_imgs(result.getImg_data());
        topic.setCreate_time(result.getCreate_time());
        topic.setCreaterFacility(result.getCreaterFacility());
        topic.setPhoto(result.getPhoto());
        topic.setTitle(getTitleText());
        topic.setContent(getContentText());
        try {
            // If the uid is not numeric, parseInt throws before the name is set, so the topic has
            // neither a creator id nor a creator name.
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topic.setGroup(group);
        return topic;
    }

    /**
     * 显示选择群提醒的提示框
     */
    public void showGroupSelector() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText("成员将收到红点提醒，且此话题默认置顶");
        dialog.setConfirmButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Storing 1 stops openSelectedAttachments from showing this dialog again.
                SharedPrefs.putInt(ForwardToGroupEditorActivity.this, "createTopicRemind",
                        1);
                dialogInterface.dismiss();
            }
        }).show();
    }

}
