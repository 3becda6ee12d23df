package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopTopicList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetListData;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.PullToRefreshListView;
import com.google.gson.JsonSyntaxException;

import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.cache.queue.ParcelableQueue;
import app.log.Logger;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.forward.AttachmentFactory;
import app.base.BaseFragment;
import app.group.select.TopicManager;
import app.live.player.LiveStatusFetcher;
import app.choice.BackHandler;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSubListFragment extends BaseFragment implements BackHandler {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int FROM_TOPIC_LIST = 4;

    public static final int LOAD_FORM = 1;

    public static final int REQUEST_CODE_SHARE_TOPIC = 65447;

    public LoaderManager loaderManager;

    public boolean isGroupLoaded;
    public Group group;
    public boolean needRefresh;

    public RelativeLayout contentLayout;
    public View loadingView;
    public View emptyView;
    public PullToRefreshListView listView;
    public View emptyListView;
    public View contentView;
    public View bottomView;
    public TopicListFooter footer;
    public View headerView;
    public TextView titleView;
    public TopicSubListAdapter adapter;

    public ParcelableQueue<Parcelable> parcelableCache;
    public int fromType;
    public boolean batchEditing;
    public CourseGroupClassItem courseClassItem;
    public int defaultSort;
    public long groupUpdateTime;
    public TopicFolder currentFolder;
    public TopicFolder parentFolder;

    public ArrayList<Topic> topics = new ArrayList<Topic>();
    public ArrayList<Topic> allTopics = new ArrayList<Topic>();
    public ArrayList<Topic> deletedTopics = new ArrayList<Topic>();
    public List<Topic> topTopics = new ArrayList<Topic>();
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public int pendingCount = 0;
    public int pageIndex = 0;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    public LiveStatusFetcher attachmentManager;
    public Activity activity;
    public Bundle arguments;


    public void openUserInfo(String puid) {
        Intent userDetail = new Intent(activity, UserInfoActivity.class);
        // Concatenating with "" turns a null puid into the string "null" instead of passing null.
        userDetail.putExtra("puid", ("" + puid));
        ChatCourseInfo chatCourse = getArguments().getParcelable("clazzData");
        // Class data from the arguments is forwarded only when it is present, together with the
        // matching source code.
        if (chatCourse != null) {
            userDetail.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
            userDetail.putExtra("clazzData", chatCourse);
        }
        startActivityForResult(userDetail, 65027);
    }


    private void removeFolder(TopicFolder folder) {
        Iterator<TopicFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            TopicFolder f = iterator.next();
            // Only the first folder with a matching id is removed. Null entries are skipped.
            if (f != null && f.getId() == folder.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    private void loadTopicDetail2(Topic mTopic) {
        if (StringUtils3.isNullOrEmpty(group.getId())) {
            return;
        }
        try {
            // The loader with id 5 is destroyed before initLoader. initLoader would otherwise
            // reuse an existing loader and its old URL and callback instead of starting a request
            // for this topic.
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            String uid = AccountManager.getInstance().getCurrentUser().getPuid();
            // The request targets the delete-topic URL built from the user's puid, the group id,
            // and the topic's bbsid, uuid and numeric id. An empty group id returns earlier
            // without any request.
            String url = ApiUrls2.deleteTopicUrl(uid, group.getId(), mTopic.getBbsid(), mTopic.getUuid(),
                    String.valueOf(mTopic.getId()));
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(5, bundle, new DeleteTopicLoaderCallback(mTopic));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分享话题
    private void shareTopic(Topic topic) {
        // The fragment's group is attached when the topic has none. Sharing is skipped when
        // neither has a group.
        if (topic.getGroup() == null && null != group) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null)
            return;

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentFactory.createTopicAttachment(topic));
        AttachmentFactory.forwardToChat(getActivity(), sourceData);
    }


    private boolean isCourseAttachment(Attachment attachment) {
        boolean isCourseAttachment = false;
        // This is true only for attachment type 15 whose chat-course part exists and has type 1.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse != null && attChatCourse.getType() == 1) {
                isCourseAttachment = true;
            }
        }
        return isCourseAttachment;
    }

    private void loadTopicContent(final Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        // The loader with id 7 is destroyed for the same reason, so each call sends a fresh
        // request bound to this topic.
        loaderManager.destroyLoader(7);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls2.getTopSetUrl(topic.getUuid(), topic.getId()));
        loaderManager.initLoader(7, bundle, new SetTopCallback(topic));
    }


    private void loadTopicList(boolean request) {
        try {
            // The group id must parse as a positive integer. A non-numeric id throws
            // NumberFormatException, which the catch below turns into the same "group does not
            // exist" toast and early return.
            if (StringUtils3.isEmpty(group.getId()) || Integer.parseInt(group.getId()) <= 0) {
                ToastUtils2.show(activity, "小组不存在");
                if (StudyBuildConfig.DEBUG) {
                    Logger.debug("TopicSubListFragment", "Group ID:" + group.getId());
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(activity, "小组不存在");
            if (StudyBuildConfig.DEBUG) {
                Logger.debug("TopicSubListFragment", "Group ID:" + group.getId());
            }
            return;
        }
        // The empty and content views are hidden before loading starts. The loading spinner is
        // shown only when request is true, so a silent reload shows neither.
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (request) {
            loadingView.setVisibility(View.VISIBLE);
        }
        int gridSpcaing = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 36.0F);
        int columnWidth = gridSpcaing / 3;


        // Folder mode, or a list that already has topics and needs no refresh, loads the next
        // page; otherwise the list is rebuilt from scratch. The && binds tighter than ||, so the
        // condition reads as folder OR (non-empty AND not needRefresh).
        if (fromType == TYPE_FOLDER || !topics.isEmpty() && !needRefresh) {
            loadTopicPage();
        } else if (batchEditing) {
            loadTopicPage();
        } else {
            reloadTopics();
        }
    }


    private void onGroupCoverUpdated(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                // On success, only a non-null parsed image list replaces the group's cover images.
                // A parse error is silently ignored, and the loading view is already hidden.
                JSONObject dataToJson = new JSONObject(result.getRawData()).optJSONObject("data");
                String json = dataToJson.optString("introduceImgList");
                e.p.c.e_2 jsonParser = new e.p.c.e_2();
                e.p.c.w.a_2<List<String>> typeToken = new e.p.c.w.a_2<List<String>>() {
                };
                List<String> imglist = (List<String>) jsonParser.a(json, typeToken.b());
                if (imglist != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(imglist);
                    showIntroduceImage();
                }
            } catch (Exception e) {
            }
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                // The server message is preferred. This fallback text is used only when that
                // message is empty.
                msg = "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils2.show(activity, msg);
        }
    }


    private boolean isGroupChecked(Group group) {
        // A null group counts as unchecked.
        if (group != null && group.getIsCheck() == 1) {
            return true;
        }
        return false;
    }

    public boolean isDeptGroup(Group group) {
        // A null group is never a department group. Otherwise the check compares the department id
        // to 10000.
        if (group == null) {
            return false;
        }
        return group.getDeptId() == 10000;
    }


    /**
     * 资料附件
     *
     * @param result the Result object to fill
     */
    private void parseResourceList(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            result.setStatus(jsonObject.optInt("result"));
            String msg = jsonObject.optString("msg");
            String errorMsg = jsonObject.optString("errorMsg");

            // On success, the "data" array becomes a list of Resource objects and "msg" becomes
            // the message. Any other result is normalised to status 0 with "errorMsg".
            if (result.getStatus() == 1) {
                Type type = new e.p.c.w.a_2<ArrayList<Resource>>() {
                }.b();
                List<Resource> resources = (List<Resource>) JsonParser.getInstance().fromJson(
                        jsonObject.optJSONArray("data").toString(), type);
                result.setData(resources);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static TopicSubListFragment newInstance(Bundle args) {
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Topic findTopicInList(Topic topic) {
        for (Topic t : allTopics) {
            // Null entries and a null argument never match. Topics are compared by id, not by
            // reference.
            if (t != null && topic != null && t.getId() == topic.getId()) {
                return t;
            }
        }
        return null;
    }


    private void parseTopicList(Result result) {

        Context context = getActivity();
        // Parsing needs a context for error messages. Once the fragment is detached it reports
        // failure with status 0 and no message.
        if (context == null) {
            result.setStatus(0);
            return;
        }

        Context applicationContext = context.getApplicationContext();
        try {
            ParameterizedType type = DataParser.type(TopicOffsetListData.class, Topic.class);
            TopicOffsetListData offsetListData = (TopicOffsetListData) JsonParser.getInstance().fromJson(result.getRawData(), type);
            if (offsetListData.getResult() == 1) {
                result.setStatus(1);
                TopicOffsetData<Topic> data = offsetListData.getData();
                if (data == null) {
                    data = new TopicOffsetData<>();
                    offsetListData.setData(data);
                }

                // The missing auth objects and lists are filled with empty instances, so callers
                // can read data.getUserAuth().getGroupAuth() and similar without null checks.
                if (data.getUserAuth() == null) {
                    data.setUserAuth(new UserAuth());
                }
                if (data.getUserAuth().getGroupAuth() == null) {
                    data.getUserAuth().setGroupAuth(new GroupAuth());
                }
                if (data.getUserAuth().getOperationAuth() == null) {
                    data.getUserAuth().setOperationAuth(new OperationAuth());
                }
                if (data.getUserAuth().getReplyAuth() == null) {
                    data.getUserAuth().setReplyAuth(new ReplyAuth());
                }
                if (data.getList() == null) data.setList(new ArrayList<Topic>());
                if (data.getFolder_list() == null) data.setFolder_list(new ArrayList<TopicFolder>());

                result.setData(offsetListData);
                result.setMessage(offsetListData.getMsg());
                List<Topic> topicList = data.getList();
                boolean join = isJoined();
                for (Topic topic : topicList) {
                    topic.setGroup(group);
                    topic.setUserAuth(offsetListData.getData().getUserAuth());
                    // A topic is flagged with read state 1 only when the user has joined, the
                    // topic was created at or after groupUpdateTime, and the current user is not
                    // its creator. Own posts are never flagged.
                    if (join && topic.getCreate_time() >= groupUpdateTime && !AccountManager.getInstance().getCurrentUser().getUid().equals("" + topic.getCreaterId())) {
                        topic.setAlreadlyRead(1);
                    }
                }

                List<TopicFolder> folderList = data.getFolder_list();
                if (join) {
                    for (TopicFolder folder : folderList) {
                        TopicFolder.LastTopic lastTopic = folder.getLastTopic();
                        // Folders follow the same rule as topics, but use a strict "after
                        // groupUpdateTime" comparison and the folder's last updater instead of the
                        // creator. A null last topic is skipped.
                        if (lastTopic != null && !StringUtils3.equals(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getCurrentUser().getUid()) && folder.getLastUpdateTime() > groupUpdateTime) {
                            folder.setUnReadCount(1);
                        }
                    }
                }
            } else {
                result.setStatus(0);
                result.setMessage(offsetListData.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(applicationContext, e));
        }
    }


    private void markTopicRead(Topic topic) {
        for (Topic t : topics) {
            // Only the first topic with the same id has its read flag cleared.
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    private void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        // The group's topic count is decremented before the lists are searched, so it drops even
        // if the topic is in neither list. Only the first match by id is removed from each list.
        group.setTopic_Count(group.getTopic_Count() - 1);
        for (int i = 0; i < topTopics.size(); i++) {
            if (topTopics.get(i).getId() == topic.getId()) {
                topTopics.remove(i);
                break;
            }
        }

        for (int i = 0; i < topics.size(); i++) {
            Topic t = topics.get(i);
            if (t.getId() == topic.getId()) {
                topics.remove(i);
                // The removed topic is kept in deletedTopics, so the removal can be reported after
                // the list itself no longer holds it.
                deletedTopics.add(t);
                break;
            }
        }

        adapter.notifyDataSetChanged();

        updateListVisibility();
    }

    private void setDescriptionText(final String description, final boolean isFolder) {
        titleView.setMaxLines(2);
        // The line count is only known after layout, so the text is adjusted in a one-shot global
        // layout listener that unregisters itself first. Without removing it, each layout pass
        // would run this again.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        if (isFolder) {
                            titleView.setLines(1);
                            titleView.setTextSize(18);
                            titleView.setText(description);
                        } else {
                            int lineCount = titleView.getLineCount();
                            // A description that wraps beyond one line is shown at the smaller
                            // size 15 and capped at two lines with an ending ellipsis. Folder
                            // titles are forced to one line at size 18.
                            if (lineCount > 1) {
                                titleView.setMaxLines(2);
                                titleView.setTextSize(15);
                                titleView.setText(description);
                            } else {
                                titleView.setText(description);
                            }
                        }
                    }
                });

    }

    private void handleJoinResult(Result result) {
        if (result.getStatus() == 1) {
            // Once joining succeeds, the topics are reloaded. On failure, the content is hidden
            // only when the user is still not a member with join status 1, and any running
            // pull-to-refresh is stopped first so the spinner does not hang.
            loadTopics("", result, false);
        } else {
            if (group.getStatus_join() != 1) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                contentView.setVisibility(View.GONE);
            }
            bottomView.setVisibility(View.GONE);
            footer.reset();

            String errorMsg = result.getMessage();
            ToastUtils2.showError(activity, errorMsg);
        }
    }


    /**
     * 根据话题的标题，描述，图片列表是否为空判断是否为空
     */
    private boolean isEmptyTopic(Topic topic, Attachment attachment) {
        boolean titleEmpty = StringUtils3.isEmpty(topic.getTitle());
        boolean contentEmpty = StringUtils3.isEmpty(topic.getContent());
        boolean hasAttachment = attachment != null;
        boolean emptyImage = topic.getContent_imgs().size() == 0;
        return titleEmpty && contentEmpty && emptyImage && hasAttachment;
    }

    private void handleTopicCount(Result result) {
        loadingView.setVisibility(View.GONE);
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result.getRawData());
            int resultStatus = json.getInt("result");
            if (resultStatus == 1) {
                JSONObject data = json.getJSONObject("data");
                int allCount = data.getInt("allCount");
                // When the count is positive the member container opens; a count of zero or less
                // opens the notice editor instead. Missing keys throw and are only logged.
                if (allCount > 0) {
                    openMemberContainer(true);
                } else {
                    openNoticeEditor(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onGroupLoaded(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            bindGroup();

        } else {
            // A failed group load shows the empty view, and tapping it triggers the list's
            // refresh.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.refresh();
                }
            });

            String errorMsg = result.getMessage();
            ToastUtils2.showError(activity, errorMsg);
        }
    }

    private void openFolderList(Topic topic) {
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("group", group);
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelable("mfolder", currentFolder);
        intent.putExtras(args);
        startActivity(intent);
    }

    private void openLastReply(Topic topic, boolean refresh) {
        LastReply lastReply = topic.getLastReply();
        // Without a last reply, or with reply id 0, the topic is refreshed instead of being opened
        // at a reply.
        if (lastReply == null || lastReply.getReplyId() == 0) {
            refreshTopic(topic);
            return;
        }
        TopicArgsBean bean = new TopicArgsBean(group, topic, 9);
        bean.setReplyId(lastReply.getReplyId());
        bean.setCourseGroupClassItem(courseClassItem);
        bean.setFolderlist(folderList);
        TopicManager.getInstance().createTopicIntent(getActivity(), bean);

        // The topic body screen is opened with from = 9, the last reply id and the folder list,
        // and its result returns under request code 65185.
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 9);
        args.putString("groupId", group.getId());
        args.putLong("topicId", topic.getId());
        args.putInt("replyId", lastReply.getReplyId());
        args.putParcelable("courseGroupClassInfo", courseClassItem);
        args.putParcelableArrayList("folderlist", folderList);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65185);
        recordGroupVisit(3);

    }

    private void parseTopTopics(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            result.setStatus(jsonObject.optInt("result"));
            if (result.getStatus() == 1) {
                result.setMessage(jsonObject.optString("msg"));
                JSONObject data = jsonObject.optJSONObject("data");
                // A successful response without a "data" object is downgraded to status 0 with a
                // generic parse-error message.
                if (data == null) {
                    result.setStatus(0);
                    result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
                    return;
                }
                ParameterizedType type = DataParser.type(TopTopicList.class, Topic.class);
                json = data.toString();

                TopTopicList topTopicList = (TopTopicList) JsonParser.getInstance().fromJson(json, type);

                if (topTopicList.getList() == null) {
                    topTopicList.setList(new ArrayList<Topic>());
                }
                List<Topic> topics = topTopicList.getList();
                for (Topic topic : topics) {
                    topic.setGroup(group);
                    // Topics receive the list's user auth only when the response carries one.
                    // Otherwise each topic keeps whatever auth it already had.
                    if (topTopicList.getUserAuth() != null) {
                        topic.setUserAuth(topTopicList.getUserAuth());
                    }
                }
                result.setData(topTopicList);
            } else {
                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.errorMessage(getActivity(), new JsonSyntaxException("")));
        }
    }

}
