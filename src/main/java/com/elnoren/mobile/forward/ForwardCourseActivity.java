/*
 * Lets the user forward the attachments, text and pictures held in ForwardParams into a course:
 * into a course resource folder, a class chat, a group topic or a course task editor. onCreate
 * reads forwardParams and sourceData from the intent extras and hosts a ResourceListFragment. When
 * a course resource is tapped, onResourceSelected opens a ResourceSelector, and selectionCallback
 * sends each choice down the matching forwarding path. The chat and topic paths start other
 * activities for a result, and onActivityResult finishes the job by sending messages or by closing
 * with RESULT_OK; the conversations field carries the target chats from the share methods to that
 * result.
 */
package com.elnoren.mobile.forward;

import android.support.v4.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import app.async.DefaultTaskCallback;
import app.attachment.select.ResourcePicker;
import app.editor.GroupMissionEditFragment;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.forward.AttachmentFactory;
import app.forward.ForwardBuilder;
import app.lifecycle.BaseActivity;
import app.lifecycle.FragmentLauncher;
import app.network.ApiClients;
import app.network.Resource2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.course.list.ResourceListFragment;
import app.resource.list.ResourceSelector;
import app.main.mobile.group.popup.ClassPickerPopup;
import app.util2.CommonUtils2;
import app.video.upload.ConversationSender;
import course.api.CourseApi;
import group.api.repo.GroupSearchRepository;
import json.JsonParser;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import topic.body.ForwardHistoryManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the left title button, which acts like the back key.
 */
public class ForwardCourseActivity extends BaseActivity implements View.OnClickListener {
    //选择班级请求
    public static final int REQUEST_SELECT_CLAZZ = 26640;
    //创建话题请求
    public static final int REQUEST_CREATE_TOPIC = 26641;
    /**
     * Request code for the GroupMissionEditFragment started by forwardToCourse; RESULT_OK from it
     * closes this screen without setting a result.
     */
    public static final int REQUEST_FORWARD_TO_COURSE = 26642;
    //转发结束
    public static final int REQUEST_FORWARD_FINISH = 26643;
    //分享到群聊
    public static final int REQUEST_SHARE_TO_CHAT = 26644;

    //课程话题加载器
    public static final int LOADER_COURSE_TOPICS = 0x8601;

    /**
     * Replaced, not appended to, by shareToClazzChats or shareToClazzChat just before the confirm
     * screen starts, and read back when REQUEST_SHARE_TO_CHAT returns.
     */
    public List<ConversationInfo> conversations;//群聊列表

    /**
     * Built in onCreate from the same extras; onBackPressed asks it first, so it must exist before
     * any back press.
     */
    public ResourceListFragment contentFragment;
    public List<Course> courses = new ArrayList<>();
    public View loadingView;
    public TextView loadingText;
    /**
     * Read from the "sourceData" extra and used by forwardResourcesToFolder and
     * openCreateTopicActivity, while the chat paths read forwardParams.getSourceData() instead.
     */
    public SourceData sourceData;
    /**
     * Filled once in onCreate from forwardParams' attachment list; stays empty when the intent
     * carries no extras.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Every forwarding path reads this, so it must be present in the extras.
     */
    public ForwardParams forwardParams;

    /**
     * Receives the choice made in a ResourceSelector; contents is a Course or a Clazz, and each
     * method casts it to match.
     */
    public ResourceSelector.SelectionCallback selectionCallback = new ResourceSelector.SelectionCallback() {

        @Override
        public void onFolderSelected(Object contents) {
            Course course = (Course) contents;
            // Forward mode 4 is refused with a toast; any other mode goes on to pick a folder
            // inside the course.
            if (canForward() && forwardParams.getForwardMode() != 4) {
                //课程资料
                chooseCourseFolder(course);
            } else {
                ToastUtils2.show(ForwardCourseActivity.this, "暂不支持的转发类型");
            }
        }

        @Override
        public void onClazzChatSelected(Object contents) {
            if(contents instanceof Course) {
                Course course = (Course)contents;
                // Two or more classes open the class picker, exactly one class is forwarded to
                // directly, and a null or empty list shows a toast; e.g. a list of 3 goes to
                // selectClazzes.
                if (course.clazzList != null && course.clazzList.size() > 1) {
                    selectClazzes(course);
                } else if(course.clazzList != null && !course.clazzList.isEmpty()){
                    //直接发给班级
                    Clazz clazz = course.clazzList.get(0);
                    forwardToClazz(clazz);
                } else {
                    ToastUtils2.show(ForwardCourseActivity.this, "暂无班级");
                }
            } else {
                // A Clazz carries its course, which forwardToClazz needs for the chat title and
                // picture.
                Clazz clazz = (Clazz)contents;
                forwardToClazz(clazz);
            }
        }

        @Override
        public void onTopicSelected(Object contents) {
            if(contents instanceof Course) {
                Course course = (Course)contents;
                // A course with classes looks up the group by the course's own bbsid with no
                // class; a course without classes first runs the topic loader, and
                // handleLoadResult does the same lookup on success.
                if (course.clazzList != null && !course.clazzList.isEmpty()) {
                    loadGroupForTopic(course.bbsid, course, null);
                } else {
                    loadCourseTopics(course);
                }
            } else {
                Clazz clazz = (Clazz)contents;
                // For a single class, the class's bbsid is used and the class is passed on so the
                // topic is tied to it.
                loadGroupForTopic(clazz.bbsid, clazz.course, clazz);
            }
        }

        @Override
        public void onCourseSelected(Object contents) {
            Course course = (Course) contents;
            // Forwarding to a whole course goes to the task editor, not to a chat.
            forwardToCourse(course);
        }
    };

    /**
     * Gate for forwardToCourse: forward mode 2 is refused; otherwise only the type of the first
     * attachment is compared against a fixed set of eight type codes.
     */
    private boolean canForwardAttachment() {
        if (forwardParams.getForwardMode() == 2) {
            //暂不支持的转发类型
            return false;
        } else {
            // Only attachments[0] is checked; with no attachments there is nothing to forward.
            if (attachments.isEmpty()) {
                return false;
            }
            int type = attachments.get(0).getAttachmentType();
            return type == 18
                    || type == 2
                    || type == 3
                    || type == 4
                    || type == 6
                    || type == 17
                    || type == 29
                    || type == 26;
        }
    }

    /**
     * Needs setContentView to have run; the overlay starts hidden and is shown only while a topic
     * load or group lookup is running.
     */
    private void initLoadingViews() {
        loadingView = findViewById(R.id.loading_transparent);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 将一个list的数据根据需求拼接成一个字符串，分割符是<br>
     * 形参是一个List<String>
     */
    private String joinLinesWithBreaks(List<String> contents) {
        // E.g. ["a","b","c"] gives "a<br>b<br>c": no separator after the last item, and an empty
        // list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.size(); i++) {
            if(i == contents.size() - 1){
                sb.append(contents.get(i));
            }else {
                sb.append(contents.get(i));
                sb.append("<br>");
            }
        }
        return sb.toString();
    }

    /**
     * Puts the serialized folder list under "selectInfo"; if that throws, the error is printed and
     * the object is returned without the key.
     */
    private String buildSelectInfoJson(List<Resource> folders) {
        JSONObject object = new JSONObject();
        try {
            object.put("selectInfo", JsonParser.getInstance().toJson(folders));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker was sent copies with their course cleared, so the course is set back on each
        // returned class before titles are built from it.
        if (requestCode == REQUEST_SELECT_CLAZZ) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle args = data.getBundleExtra("data");
                Course course = (Course) args.get("course");
                ArrayList<Clazz> clazzList = args.getParcelableArrayList("clazzList");
                for (Clazz clazz : clazzList) {
                        clazz.course = course;
                }
                shareToClazzChats(clazzList);
            }
        } else if (requestCode == REQUEST_CREATE_TOPIC) {
            // A created topic ends the forward, so RESULT_OK is passed up to whoever started this
            // screen.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }
        } else if (requestCode == REQUEST_FORWARD_TO_COURSE || requestCode == REQUEST_FORWARD_FINISH) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT) {
            // Sends to the chats stored in conversations by the share method that started this
            // request, along with the text and pictures the confirm screen returns.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> textMsgs = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> pictureInfos = data.getParcelableArrayListExtra("selectedBmp");
                forwardToConversations(conversations, textMsgs, pictureInfos);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back key first, e.g. to leave a folder; the activity closes only
        // when the fragment returns false.
        if (contentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the left button is handled; other clicks are ignored.
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_course);
        Bundle args = getIntent().getExtras();
        // Attachments are copied from forwardParams, so it must be present whenever extras are.
        if (args != null) {
            forwardParams = args.getParcelable("forwardParams");
            List<Attachment> attachmentList = forwardParams.getAttachmentList();
            sourceData = args.getParcelable("sourceData");
            attachments.addAll(attachmentList);
        }
        // The fragment receives the same extras, which may be null.
        contentFragment = ResourceListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, contentFragment).commit();
        // Must follow setContentView, because initLoadingViews looks up views in the inflated
        // layout.
        initLoadingViews();
        initContent();
    }

    private void initContent() {
    }

    /**
     * Opens a folder picker scoped to the course id and name; the picked folder and the course go
     * on to forwardResourcesToFolder.
     */
    private void chooseCourseFolder(final Course course) {
        ResourcePicker.pickResource(this,
                course.id,
                course.name,
                new ResourcePicker.ResourceCallback() {
                    @Override
                    public void onPicked(Resource folder) {
                        forwardResourcesToFolder(course, folder);
                    }
                });
    }

    /**
     * Runs a DataLoader on the course's group URL under LOADER_COURSE_TOPICS;
     * CourseTopicLoaderCallbacks then hides the overlay and hands the result to handleLoadResult.
     */
    private void loadCourseTopics(Course course) {
        final Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.createGroupUrl(course.id));

        //显示进度
        getSupportLoaderManager().destroyLoader(LOADER_COURSE_TOPICS);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("话题正在加载…");
        getSupportLoaderManager().initLoader(LOADER_COURSE_TOPICS, args, new CourseTopicLoaderCallbacks(course));
    }

    /**
     * Refused with a toast when canForwardAttachment fails; otherwise opens the editor with the
     * course id, an empty class id, mode 3, from 0 and the forward parameters.
     */
    private void forwardToCourse(Course course) {
        if(!canForwardAttachment()) {
            ToastUtils2.show(this,"暂不支持的转发类型");
            return;
        }
        Bundle args = new Bundle();
        args.putString("courseId", course.id);
        args.putString("classId", "");
        args.putInt("mode", 3);
        args.putInt("from", 0);
        args.putParcelable("forwardParams", forwardParams);
        FragmentLauncher.startFragmentForResult(this, GroupMissionEditFragment.class, args, REQUEST_FORWARD_TO_COURSE);
    }

    /**
     * Builds one type-11 conversation per selected class, titled "course(class)" with the course
     * image, stores the list in conversations and opens the confirm screen; the actual send
     * happens in onActivityResult.
     */
    private void shareToClazzChats(List<Clazz> clazzList) {
        List<ConversationInfo> conversationList = new ArrayList<>();
        for(Clazz clazz : clazzList) {
            ConversationInfo conversation = new ConversationInfo();
            conversation.setId(clazz.chatid);
            conversation.setTitle(clazz.course.name + "(" + clazz.name + ")");
            conversation.setContent(new SpannableString(clazz.name));
            conversation.setType(11);
            conversation.setPic(clazz.course.imageurl);
            conversationList.add(conversation);
        }
        conversations = conversationList;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        intent.putExtra("title", "确认发送");
        intent.putParcelableArrayListExtra("attachment", attachments);
        // Pictures and text come from forwardParams' source data and are added only when the
        // emptiness check passes, so otherwise the confirm screen gets neither key.
        ArrayList<ForwardPictureInfo> pictureInfoList = (ArrayList) forwardParams.getSourceData().getPictureInfoList();
        if(!CommonUtils2.isAnyCollectionEmpty(pictureInfoList)){
            intent.putParcelableArrayListExtra("pictureList", pictureInfoList);
        }
        ArrayList<String> textContent = (ArrayList) forwardParams.getSourceData().getTextContent();
        if (!CommonUtils2.isAnyCollectionEmpty(textContent)) {
            intent.putStringArrayListExtra("textContent", textContent);
        }
        startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
    }

    /**
     * Sends the class picker copies of the course's classes with their course link cleared; a
     * class whose copy() returns null is left out.
     */
    private void selectClazzes(Course course) {
        Intent intent = new Intent(this, ClazzSelectorActivity.class);
        Bundle args = new Bundle();
        // This replaces the course's chapter list with an empty one for good, not only for the
        // intent.
        course.chapterList = new ArrayList<>();
        ArrayList<Clazz> clazzList = course.clazzList;
        ArrayList<Clazz> cloneClazzes = new ArrayList<>();
        for(Clazz clazz : clazzList) {
            Clazz cloneClazz = clazz.copy();
            if(cloneClazz != null) {
                cloneClazz.course = null;
                cloneClazzes.add(cloneClazz);
            }
        }
        // This replaces the course's own class list with the copies while the intent is sent; the
        // original Clazz objects are put back once the selector has been started.
        course.clazzList = cloneClazzes;
        args.putParcelable("course", course);
        args.putParcelableArrayList("clazzList", cloneClazzes);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SELECT_CLAZZ);
        course.clazzList = clazzList;
    }

    /**
     * Taps too close together are ignored. A Course with exactly one attachment uses selector mode
     * 0 when canForward allows and 1 otherwise, a Course with any other attachment count uses 0,
     * and any other contents use 1.
     */
    public void onResourceSelected(Resource folder) {
        if(CommonUtils.isFastClick())return;
        Object contents = folder.getContents();
        if(contents instanceof Course) {
            if(attachments == null) {
                return;
            }
            if(attachments.size() == 1) {
                if(canForward()) {
                    openSelector(contents, 0);
                } else {
                    openSelector(contents, 1);
                }
            } else {
                openSelector(contents, 0);
            }
        } else {
            openSelector(contents, 1);
        }
    }

    /**
     * Returns true unconditionally; onFolderSelected and onResourceSelected consult it.
     */
    private boolean canForward() {
        return true;
    }

    private void openSelector(Object contents, int mode) {
        // The selector gets 1 for forward mode 2 and 0 for every other mode; e.g. mode 4 becomes
        // 0.
        int forwardMode = forwardParams.getForwardMode() == 2 ? 1 : 0;
        ResourceSelector resourceSelector = new ResourceSelector(contents,getCurrentFocus(), this,mode, forwardMode);
        resourceSelector.show();
        resourceSelector.setSelectionCallback(selectionCallback);
    }

    private void forwardResourcesToFolder(final Course course, Resource folder) {
        // The picked folder is turned into FolderInfo to get its id for the request.
        FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(folder);
        List<Resource> resources = ForwardBuilder.getInstance().buildResources(sourceData,forwardParams);
        // An empty list from the builder means the source type cannot go into a folder, so a toast
        // is shown and nothing is sent.
        if (resources.isEmpty()) {
            ToastUtils2.show(this, "暂不支持的转发类型");
            return;
        }
        String postJson = buildSelectInfoJson(resources);
        ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .forwardToFolder(course.id,
                        folderInfo.getCfid() == -1 ? "0" : folderInfo.getCfid() + "",
                        postJson,
                        false)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                String result = response.body();
                                JSONObject resultJson = new JSONObject(result);
                                // Only a JSON body with "status" true counts as success and closes
                                // the screen with RESULT_OK; a body that is not JSON is caught
                                // below and shows the failure toast.
                                if (resultJson.optBoolean("status")) {
                                    ToastUtils2.showResource(ForwardCourseActivity.this, R.string.forward_successful);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                                }
                            } else {
                                // An HTTP error status shows the same failure toast as a body
                                // whose status is false.
                                ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network or conversion failures also show the failure toast, and the
                        // screen stays open.
                        ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    }
                });
    }

    private void loadGroupForTopic(String bbsId, Course course, Clazz clazz) {
        // An empty bbsid stops with a toast and no lookup is made.
        if (StringUtils3.isEmpty(bbsId)) {
            ToastUtils2.show(ForwardCourseActivity.this,"小组bbsid不能为空");
            return;
        }
        // The repository's LiveData is observed with this activity as owner. Loading shows the
        // overlay, error hides it, and success hides it and opens the topic editor only when the
        // TData result is 1; any other result does nothing further.
        GroupSearchRepository
                .getInstance()
                .findGroups(bbsId, 256, new HashMap<>())
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> dataResource) {
                        if (dataResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (dataResource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<Group> tGroup = dataResource.data;
                            if (tGroup != null && tGroup.getResult() == 1) {
                                Group group = dataResource.data.getData();
                                openCreateTopicActivity(group, course, clazz);
                            }
                        } else if (dataResource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Passes the one group found as the selected group, from 3, the class info from
     * buildGroupClassItem, the source pictures and the joined text; the bundle goes both into the
     * "args" extra and into the top-level extras.
     */
    private void openCreateTopicActivity(final Group group, final Course course, final Clazz clazz) {
        Intent intent = new Intent(this, CreateTopicActivityNew.class);
        ArrayList<Group> selectedGroupList = new ArrayList<>();
        selectedGroupList.add(group);
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardParams", forwardParams);
        bundle.putParcelableArrayList("selectedGroups", selectedGroupList);
        bundle.putInt("from", 3);
        bundle.putParcelable("courseGroupClassInfo", buildGroupClassItem(course, clazz));
        if(sourceData.getPictureInfoList() != null) {
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }
        // Text is added only when there is at least one line.
        List<String> topicContents = sourceData.getTextContent();
        if (topicContents != null && !topicContents.isEmpty()) {
            bundle.putString("forwardText", joinLinesWithBreaks(topicContents));
        }
        intent.putExtra("args", bundle);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_TOPIC);
    }

    /**
     * @param course 课程信息
     * @param clazz 班级信息
     * @return 群信息包装类，将班级信息转换为群信息
     */
    private CourseGroupClassItem buildGroupClassItem(Course course, Clazz clazz) {
        // Without a class, the newly created item is replaced by the picker's default item for the
        // course id and role; with a class, rule 1, the class chat id, bbsid, id and name, and the
        // course id are filled in.
        CourseGroupClassItem groupClassItem = new CourseGroupClassItem();
        if(clazz == null) {
            groupClassItem = ClassPickerPopup.getDefaultItem(course.id, course.role);
        } else {
            groupClassItem.setRule(1);
            groupClassItem.setChatId(clazz.chatid);
            groupClassItem.setClassBbsid(clazz.bbsid);
            groupClassItem.setClassId(clazz.id);
            groupClassItem.setbName(clazz.name);
            groupClassItem.setCourseId(course.id);
        }
        return groupClassItem;
    }

    /**
     * A class with an empty name is shown as the course's default class; otherwise course "Math"
     * with class "A" gets the title "Math(A)". clazz.course must be set.
     */
    private void forwardToClazz(Clazz clazz) {
        ConversationInfo conversation = new ConversationInfo();
        conversation.setId(clazz.chatid);
        if (StringUtils3.isEmpty(clazz.name)) {
            conversation.setTitle(clazz.course.name + "默认班级");
            conversation.setContent(new SpannableString("默认班级"));
        } else {
            conversation.setTitle(clazz.course.name + "(" + clazz.name + ")");
            conversation.setContent(new SpannableString(clazz.name));
        }
        conversation.setType(11);
        conversation.setPic(clazz.course.imageurl);
        shareToClazzChat(conversation, clazz);
    }

    /**
     * Stores the single conversation in conversations and opens the confirm screen, titled with
     * the class name, or the default-class label, and the student count.
     */
    private void shareToClazzChat(ConversationInfo conversation, Clazz clazz) {
        List<ConversationInfo> conversationList = new ArrayList<>();
        conversationList.add(conversation);
        conversations = conversationList;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        if(StringUtils3.isEmpty(clazz.name)) {
            intent.putExtra("title", "发送给 " + "默认班级" + "(" + clazz.studentcount + " 人)");
        } else {
            intent.putExtra("title", getString(R.string.comment_send_to) + clazz.name + "(" + clazz.studentcount + "人)");
        }
        intent.putParcelableArrayListExtra("attachment", attachments);
        ArrayList<ForwardPictureInfo> pictureInfoList = (ArrayList) forwardParams.getSourceData().getPictureInfoList();
        if(!CommonUtils2.isAnyCollectionEmpty(pictureInfoList)){
            intent.putParcelableArrayListExtra("pictureList", pictureInfoList);
        }
        ArrayList<String> textContent = (ArrayList) forwardParams.getSourceData().getTextContent();
        if (!CommonUtils2.isAnyCollectionEmpty(textContent)) {
            intent.putStringArrayListExtra("textContent", textContent);
        }
        startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
    }

    /**
     * Sends the attachments to one conversation and does nothing when there are none. Code 1
     * records forward history and shows a success toast, 2 and 6 show error toasts, and any code
     * closes the screen with RESULT_OK.
     */
    private void forwardAttachmentsToConversation(final ConversationInfo conversationInfo) {
        if (attachments != null && !attachments.isEmpty()) {
            ConversationSender sender = new ConversationSender(this);
            sender.setConversation(conversationInfo);
            sender.sendAttachments(attachments, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardHistoryManager().addConversationForward(ForwardCourseActivity.this, conversationInfo);
                        ToastUtils2.showResource(ForwardCourseActivity.this, R.string.forward_successful);
                    } else if (result.equals(2)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, "该班级已禁言");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Turns each text line and each picture into a message body, skipping pictures the factory
     * returns null for. Attachments are sent together with the bodies; without attachments the
     * bodies are sent alone; with neither, nothing is sent and the screen stays open.
     */
    private void forwardToConversations(final List<ConversationInfo> conversationList, List<String> textContent, List<AlbumItem> pictureInfos) {
        List<ChatMessageBody> bodyList = new ArrayList<>();
        if (textContent != null && !textContent.isEmpty()) {
            for (String s : textContent) {
                bodyList.add(AttachmentFactory.createTextBody(s));
            }
        }
        if (pictureInfos != null && !pictureInfos.isEmpty()) {
            for (AlbumItem item : pictureInfos) {
                ChatMessageBody body = AttachmentFactory.albumImageBody(item);
                if (body != null) {
                    bodyList.add(body);
                }
            }
        }
        if (attachments != null && !attachments.isEmpty()) {
            ConversationSender sender = new ConversationSender(this);
            sender.setConversations(conversationList);
            sender.sendAttachmentsAndMessages(attachments, bodyList, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Code 1 records every target chat in the forward history, codes 2, 6 and 7
                    // show their own errors, and whatever the code, the screen closes with
                    // RESULT_OK.
                    if (result.equals(1)) {
                        ForwardHistoryManager forwardHistoryManager = new ForwardHistoryManager();
                        for (ConversationInfo conversationInfo1 : conversationList) {
                            forwardHistoryManager.addConversationForward(ForwardCourseActivity.this, conversationInfo1);
                        }
                        ToastUtils2.showResource(ForwardCourseActivity.this, R.string.forward_successful);
                    } else if (result.equals(2)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, "不能跟自己聊天");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (!bodyList.isEmpty()) {
            // Text and pictures only: same result handling as the attachment branch above.
            ConversationSender sender = new ConversationSender(this);
            sender.setConversations(conversationList);
            sender.sendMessages(bodyList, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager forwardHistoryManager = new ForwardHistoryManager();
                        for (ConversationInfo conversationInfo1 : conversationList) {
                            forwardHistoryManager.addConversationForward(ForwardCourseActivity.this, conversationInfo1);
                        }
                        ToastUtils2.showResource(ForwardCourseActivity.this, R.string.forward_successful);
                    } else if (result.equals(2)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.showError(ForwardCourseActivity.this, "不能跟自己聊天");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Filters by loader id so only topic loads reach handleLoadResult.
     */
    private void handleCourseLoadResult(int id, Result result, Course course) {
        if (id == LOADER_COURSE_TOPICS) {
            handleLoadResult(result, course);
        }
    }

    private void handleLoadResult(Result result, Course course) {
        // Status 1 goes on to the group lookup by the course's bbsid with no class; any other
        // status shows the result's message.
        if (result.getStatus() == 1) {
            loadGroupForTopic(course.bbsid, course, null);
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Attached to each topic DataLoader; for the topic loader id it passes the result to
     * DataParser.parseResultStatus, and other ids are ignored.
     */
    public class LoadCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            if (id == LOADER_COURSE_TOPICS) {
                DataParser.parseResultStatus(ForwardCourseActivity.this, result);
            }
        }
    }

    /**
     * Keeps the chosen course so the result handler knows which course's group to look up.
     */
    public class CourseTopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Course course;

        public CourseTopicLoaderCallbacks(Course course) {
            this.course = course;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader gets the bundle that holds apiUrl, along with the completion listener.
            DataLoader mooc1apiResultLoader = new DataLoader(ForwardCourseActivity.this, args);
            mooc1apiResultLoader.setOnCompleteListener(new LoadCompleteListener());
            return mooc1apiResultLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            final int id = loader.getId();
            // The loader is destroyed once its result arrives, so the LoaderManager does not
            // deliver the same result again and the next loadCourseTopics starts fresh.
            getSupportLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            handleCourseLoadResult(loader.getId(), result, course);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
