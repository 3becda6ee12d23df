package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAnnouncement;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.ActiveDetailBean;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.async.TaskCallback;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.cache.queue.LinkedQueue;
import app.api.ApiUrls2;
import app.attachment.popup.AttachmentPopupHelper;
import app.choice.BackHandler;
import app.forward.AttachmentFactory;
import app.group.TopicUploader2;
import app.base.BaseFragment;
import app.group.select.TopicManager;
import e.g.u.v0.groupdb.TopicFolderUnreadCache;
import app.live.player.LiveStatusFetcher;
import app.base.popup.PopupManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TopicSubListFragment extends BaseFragment implements BackHandler {
    public static final int REQUEST_CODE = 65316;

    public LoaderManager loaderManager;
    public View emptyView;
    public View headerView;
    public View loadingView;
    public Activity activity;
    public Button leftButton;
    public Bundle arguments;
    public Group group;
    public GroupModel groupModel;
    public TopicSubListAdapter adapter;
    public OperationAuth operationAuth;
    public ArrayList<Topic> topics = new ArrayList<>();
    public ArrayList<Topic> allTopics = new ArrayList<>();
    public List<Topic> loadedTopics = new ArrayList<>();
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public boolean isAdmin = false;
    public boolean needRefresh;
    public boolean allLoaded;
    public boolean batchEditing;
    public int pageIndex = 0;
    public LinkedQueue<Group> groupCache;
    public List<Topic> pendingTopics = new ArrayList<>();
    public PopupWindow popupWindow;

    /**
     * A null announcement on success does nothing, and the loading view stays hidden.
     */
    private void handleAnnouncementResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            GroupAnnouncement notice = (GroupAnnouncement) result.getData();
            if (notice == null) return;
            group.setAnnouncement(notice);
            String url = notice.getAnnouncementUrl();
            openNoticeUrl(url);
        } else {
            String msg = result.getMessage();
            ToastUtils2.show(activity, msg);
        }
    }

    /**
     * The keyboard counts as showing only when the height gap is not exactly zero. Any leftover
     * inset that getNavigationBarHeight does not cover counts as a keyboard.
     */
    private boolean isSoftKeyboardShowing(Activity context) {
        int bottom = context.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        // 获取屏幕的可见区域
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = getNavigationBarHeight();
        //可见区域之下，应用程序未涂抹的屏幕部分的高度，因此当键盘可见时，它用于键盘的高度。
        int keyboardHeight = bottom - rect.bottom - statusBarHeight;
        if (keyboardHeight == 0) {
            return false;
        } else {
            return true;
        }
    }

    private List<Topic> removeDuplicateTopics(List<Topic> topicInfos) {
        // Ids are compared as decimal strings, so the result is sorted lexically (for example "10"
        // comes before "9"), not numerically. When two topics share an id, the first one added is
        // kept and later ones are dropped.
        Set<Topic> set = new TreeSet<>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(topicInfos);
        // The returned list is in id-string order, not in the input order.
        return new ArrayList<>(set);
    }

    /**
     * Actions are matched against localized button labels, so the labels must stay the same as the
     * ones the popup shows. Delete asks for confirmation first.
     */
    private void handleAttachmentAction(String action, Attachment attachment, Topic topic) {
        if (StringUtils3.isEqual(getString(R.string.forward_copy), action)) {
            AttachmentPopupHelper.copyAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.save_to_cloud), action)) {
            saveAttachmentToDalneTia(attachment);
        } else if (StringUtils3.isEqual(getString(R.string.topic_Report), action)) {
            AttachmentPopupHelper.reportAttachment(activity, attachment);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_forward), action)) {
            forwardAttachment(attachment, topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Delete), action)) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessageText(getResources().getString(R.string.common_delete_remind));
            dialog.setCancelButton(getString(R.string.topiclist_code_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setConfirmButton(getString(R.string.topiclist_code_Delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            deleteTopic(TopicSubListFragment.this, topic);
                        }
                    });
            dialog.show();

        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Top), action)) {
            setTopicTop(topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Unpin), action)) {
            cancelTopicTop(topic);
        } else if (StringUtils3.isEqual(getString(R.string.grouplist_Move), action)) {
            openFolderList(topic);
        }
    }

    private void forwardAttachment(Attachment attachment, Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        AttachmentFactory.forward(activity, 1, sourceData, attachments);
    }

    /**
     * Builds a copy of the topic that carries just the one attachment. Text, title and share URL
     * are blanked, while the id, author and counters are kept so the copy still refers to the same
     * topic.
     */
    private Topic createSingleAttachmentTopic(Topic topic, Attachment attachment) {

        Topic newTopic = new Topic();
        TopicBody topicBody = new TopicBody();
        List<Attachment> attachments = new ArrayList<Attachment>();

        attachments.add(attachment);

        topicBody.setImg_data(topic.getContent_imgs());
        topicBody.setText_content("");
        topicBody.setTitle("");
        topicBody.setType(1);
        topicBody.setChoice(topic.getChoice());
        topicBody.setCreate_time(topic.getCreate_time());
        topicBody.setCreaterFacility(topic.getCreaterFacility());
        topicBody.setCreaterName(topic.getCreaterName());
        topicBody.setCreaterId(topic.getCreaterId());
        topicBody.setId(topic.getId());
        topicBody.setIsPraise(topic.getIsPraise());
        topicBody.setIsRepost(topic.getIsRepost());
        topicBody.setPhoto(topic.getPhoto());
        topicBody.setPraise_count(topic.getPraise_count());
        topicBody.setReadPersonCount(topic.getReadPersonCount());
        topicBody.setShareUrl("");
        topicBody.setReply_count(topic.getReply_count());


        newTopic.setAttachment(attachments);
        newTopic.setTopicBody(topicBody);
        newTopic.setChoice(topic.getChoice());
        newTopic.setContent("");
        newTopic.setContent_imgs(topic.getContent_imgs());
        newTopic.setCreaterId(topic.getCreaterId());
        newTopic.setCreaterName(topic.getCreaterName());
        newTopic.setCreate_time(topic.getCreate_time());
        newTopic.setId(topic.getId());
        newTopic.setIsPraise(topic.getIsPraise());
        newTopic.setPhoto(topic.getPhoto());
        newTopic.setPraise_count(topic.getPraise_count());
        newTopic.setReply_count(topic.getReply_count());
        newTopic.setTitle("");
        newTopic.setTop(topic.getTop());
        newTopic.setCreaterFacility(topic.getCreaterFacility());
        newTopic.setIsRepost(topic.getIsRepost());
        newTopic.setType(topic.getType());
        newTopic.setReadPersonCount(topic.getReadPersonCount());
        newTopic.setShareUrl("");
        newTopic.setGroup(topic.getGroup());

        return newTopic;
    }

    /**
     * Removes only the first topic with a matching id and reports whether one was found.
     */
    private boolean removeTopicById(List<Topic> l, long tid) {
        boolean removed = false;
        int index = 0;
        while (index < l.size()) {
            Topic t = l.get(index);
            if (t.getId() == tid) {
                l.remove(index);
                removed = true;
                break;
            }
            index++;
        }
        return removed;
    }

    /**
     * Replaces the first entry in allTopics with the same id, or appends the topic if none
     * matches. This keeps at most one copy per id as long as allTopics started without duplicates.
     */
    private void updateCachedTopic(Topic newTopic) {
        boolean updated = false;
        for (int i = 0; i < allTopics.size(); i++) {
            Topic t1 = allTopics.get(i);
            if (t1.getId() == newTopic.getId()) {
                allTopics.set(i, newTopic);
                updated = true;
                break;
            }
        }
        if (updated == false) {
            allTopics.add(newTopic);
        }
    }

    /**
     * No popup is shown during batch editing or before operationAuth is known. The anchor is made
     * visible here and hidden again on dismiss or when no items apply.
     */
    private void showToolbarPopup(View rootView, View anchorView, Topic t) {
        if (batchEditing) {
            return;
        }
        if (operationAuth == null) {
            return;
        }

        anchorView.setVisibility(View.VISIBLE);

        View moveDivider = null;
        View deleteDivider = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View pw = inflater.inflate(R.layout.pw_toolbar_1_group, null);
        RelativeLayout contentView = (RelativeLayout) pw.findViewById(R.id.rlContent);
        LinearLayout ll = (LinearLayout) pw.findViewById(R.id.llItems);

        // The popup is focusable, and the transparent background plus outside touch lets a tap
        // outside dismiss it and so run the dismiss listener.
        popupWindow = new PopupWindow(pw, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                anchorView.setVisibility(View.GONE);
            }
        });
        //注：添加一个复制按钮
        Button btn = (Button) pw.findViewById(R.id.btn);
        btn.setText(getString(R.string.forward_copy));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // A topic with no group takes this fragment's group before copying. If both are
                // null, the copy is skipped.
                if (t.getGroup() == null && group != null) {
                    t.setGroup(group);
                }
                if (t.getGroup() == null) {
                    return;
                }

                Attachment attachment = AttachmentFactory.topicAttachment(t);
                AttachmentPopupHelper.copyAttachment(activity, attachment);
            }
        });

        // 置顶
        boolean showTop = false;
        if (operationAuth.getTopSet() == 1) {
            showTop = true;
        }
        if (showTop) {
            LayoutInflater inflater1 = LayoutInflater.from(activity);
            View view5 = inflater1.inflate(R.layout.pw_toolbar_item, null);
            view5.findViewById(R.id.show_divler);
            Button btn1 = (Button) view5.findViewById(R.id.btn1);
            ll.addView(view5);
            if (t.getTop() == 1) {
                btn1.setText(getString(R.string.pcenter_replyme_Unpin));
            } else {
                btn1.setText(getString(R.string.pcenter_replyme_Top));
            }

            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (t.getTop() == 1) {
                        unpinTopic(TopicSubListFragment.this, t);
                    } else {
                        pinTopic(TopicSubListFragment.this, t);
                    }
                }
            });
        }

        // Active topics never get the move option.
        boolean showAddToFolder = operationAuth != null && operationAuth.getAddTopicToFolder() == 1 && (!t.isActiveTopic());

        // 添加到文件夹
        if (showAddToFolder) {
            LayoutInflater inflater2_1 = LayoutInflater.from(activity);
            View view5_2 = inflater2_1.inflate(R.layout.pw_toolbar_item, null);
            moveDivider = view5_2.findViewById(R.id.show_divler);
            Button btn1_2 = (Button) view5_2.findViewById(R.id.btn1);
            ll.addView(view5_2);
            btn1_2.setText(getString(R.string.topiclist_code_Move));

            btn1_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    moveTopic(TopicSubListFragment.this, t);
                }
            });

        }

        // 加重
        boolean showDimmed = operationAuth.getAddTopicToFolder() == 1 && (!t.isActiveTopic());
        if (showDimmed) {
            LayoutInflater inflater3_1 = LayoutInflater.from(activity);
            View view5_3 = inflater3_1.inflate(R.layout.pw_toolbar_item, null);
            Button btn1_3 = (Button) view5_3.findViewById(R.id.btn1);
            ll.addView(view5_3);
            if (t.getChoice() == 1) {
                btn1_3.setText(getString(R.string.topiclist_code_Dimmed));
            } else {
                btn1_3.setText(getString(R.string.topiclist_code_Highlight));
            }

            btn1_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (t.getChoice() == 1) {
                        dimTopic(TopicSubListFragment.this, t);
                    } else {
                        highlightTopic(TopicSubListFragment.this, t);
                    }
                }
            });
        }

        // 删除
        boolean showDelete = false;
        // The uid and creator id are compared as strings, so both numeric and text ids match by
        // their printed form.
        if (isAdmin
                || ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + t.getCreaterId())
                || (operationAuth != null && (operationAuth.getDelete() == 1))
                || (operationAuth != null && operationAuth.getDelTopicFromFolder() == 1)) {
            showDelete = true;
        }

        if (showDelete) {
            LayoutInflater inflater4 = LayoutInflater.from(activity);
            View view6 = inflater4.inflate(R.layout.pw_toolbar_item, null);
            deleteDivider = view6.findViewById(R.id.show_divler);
            Button btn2 = (Button) view6.findViewById(R.id.btn1);
            ll.addView(view6);
            btn2.setText(getString(R.string.topiclist_code_Delete));
            btn2.setOnClickListener(new DeleteClickListener(this, t));
        }

        // The highlight item is not counted here, so a topic that only allows highlighting gets no
        // popup and its anchor is hidden again.
        if (!(showTop || showAddToFolder || showDelete)) {
            anchorView.setVisibility(View.GONE);
            return;
        }


        int topAuth = 0;
        int moveAdthAuth = 0;
        int deleteAuth = 0;

        if (showTop) {
            topAuth = 1 << 8;
        }
        if (showAddToFolder) {
            moveAdthAuth = 1 << 4;
        }
        if (showDelete) {
            deleteAuth = 1;
        }
        // This cannot be reached while the check above holds, since at least one of the three
        // flags is set to get here.
        if ((topAuth | moveAdthAuth | deleteAuth) == 0) {
            return;
        }

        // Each present option sets its own flag (top 1<<8 = 256, move 1<<4 = 16, delete 1), so the
        // mask is one of 0, 1, 16, 17, 256 and the sums of these. OR-ing with 0x11 gives exactly
        // 17 only when the top flag is absent, so the move divider is hidden whenever pin/unpin is
        // not offered. Adding a new flag bit above 17 changes when this test holds.
        if (((topAuth | moveAdthAuth | deleteAuth) | 0x11) == 17 && moveDivider != null) {
            moveDivider.setVisibility(View.GONE);
        }

        // OR-ing with 1 gives exactly 1 only when neither the top nor the move flag is set, so the
        // delete divider is hidden when delete is the only item counted in the mask.
        if (((topAuth | moveAdthAuth | deleteAuth) | 1) == 1 && deleteDivider != null) {
            deleteDivider.setVisibility(View.GONE);
        }

        // The popup is measured unconstrained before it is shown, so its width and height are
        // known for placement.
        pw.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int popupWidth = pw.getMeasuredWidth();
        int popupHeight = pw.getMeasuredHeight();

        int y = getViewScreenY(anchorView);
        int statusTopHeight = ImageLoader2.getStatusBarHeight(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        int height = anchorView.getMeasuredHeight();
        // Fallback used when the status bar height is reported as -1.
        if (statusTopHeight == -1) {
            statusTopHeight = 60;
        }

        Rect rect = new Rect();
        // The rect stays all zero when the root view is hidden, so rootY then depends only on the
        // popup height.
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.getGlobalVisibleRect(rect);
        }
        // The popup height is negative here, so the popup's top edge sits that far above the root
        // view's visible top. With a 200 px popup and a root top of 300, the offset is 100.
        int rootY = (int) -popupHeight + rect.top; // 标题bar底部计算到上伸的距离
        //屏幕中间显示
        int width = (DisplayUtils.getScreenWidth(activity) - popupWidth) / 2;
        // The popup normally opens above the anchor. If it would rise under the status bar it
        // drops below the anchor when there is room; otherwise it is centred vertically.
        if ((y - popupHeight) < statusTopHeight) {
            if ((screenHeight - y - height) > popupHeight) {
                contentView.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
                popupWindow.showAsDropDown(anchorView, width, 0);
            } else {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, width, 0);
            }
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, rootY);
        }
        PopupManager.getInstance().add(popupWindow);

    }

    /**
     * Only the first matching entry in topics and in loadedTopics is updated. notifyDataSetChanged
     * runs again at the end, even when nothing matched.
     */
    private void updateTopicChoice(int choice, long id) {
        int i = 0;
        while (i < topics.size()) {
            Topic t = topics.get(i);
            if (t.getId() != id) {
                i++;
                continue;
            }
            t.setChoice(choice);
            Topic updatedTopic = findTopic(t);
            if (updatedTopic != null) {
                updatedTopic.setChoice(choice);
            }
            updateCachedTopic(t);
            adapter.notifyDataSetChanged();
            break;
        }
        for (Topic topic : loadedTopics) {
            if (topic.getId() == id) {
                topic.setChoice(choice);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openFriendValidation(String targetPuid, boolean isFans) {
        ValidateFriendActivity.startByFriendId(activity, 65446, targetPuid, isFans);
    }

    /**
     * Loader 6 is destroyed first so that initLoader starts a new request with this URL instead of
     * reusing an earlier loader's result. The unread cache is cleared right away, before the
     * server replies.
     */
    private void deleteFolder(TopicFolder folder, int mode) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        loaderManager.destroyLoader(6);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl",
                ApiUrls2.getDeleteFolderUrl(group.getId(), group.getBbsid(), "" + folder.getId(), folder.getFolder_uuid(), mode));
        loaderManager.initLoader(6, bundle, new ResultLoaderCallback(folder));
        TopicFolderUnreadCache.getInstance(activity, uid).clearUnread("" + folder.getId());
    }

    private void clearFolderUnreadCount(TopicFolder folder) {
        for (TopicFolder item : folders) {
            if (item.getId() == folder.getId()) {
                item.setUnReadCount(0);
                break;
            }
        }
    }

    /**
     * Nothing is saved when there is no uid or folder. Otherwise it stores either the folder's
     * update time or the current time.
     */
    private void saveFolderReadTime(TopicFolder folder, boolean useUpdateTime) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (uid == null) {
            return;
        }
        if (folder != null) {
            if (useUpdateTime) {
                TopicManager.getInstance().saveFolderReadTime(activity, "" + folder.getId(), group.getId(), uid, folder.getUpdateTime());
            } else {
                TopicManager.getInstance().saveFolderReadTime(activity, "" + folder.getId(), group.getId(), uid, System.currentTimeMillis());
            }
        }
    }

    /**
     * Status 1 removes the folder locally. Status 0 only shows the message. Status -1 asks the
     * user again through a dialog, and any other status is ignored.
     */
    private void handleRemoveFolderResult(Result result, TopicFolder folder) {
        if (result.getStatus() == 1) {
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getId() == folder.getId()) {
                    folders.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateFolderView();
            ToastUtils2.show(getActivity(), result.getMessage());
            return;
        }
        if (result.getStatus() == 0) {
            ToastUtils2.show(getActivity(), result.getMessage());
        } else if (result.getStatus() == -1) {
            showFolderDeleteDialog(folder, result.getMessage());
        }
    }

    public void sendChatGroupTopic(String groupId, String groupName, ArrayList<String> pics) {
        AttChatGroup chatGroup = new AttChatGroup();
        chatGroup.setGroupId(groupId);
        chatGroup.setListPic(pics);
        chatGroup.setGroupName(groupName);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(createChatGroupAttachment(chatGroup));
        TopicUploader2.getInstance().publish(activity, group, AccountManager.getInstance().getAccount(), attachments, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // A null result gets no feedback. Result 1 reloads the list, and any other value
                // shows the server's error message.
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    TopicSubListFragment.getRefreshHelper(TopicSubListFragment.this).refresh();
                } else {
                    ToastUtils2.show(activity, data.getErrorMsg());
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }

    /**
     * Attachment type 30 with mission atype 37 marks this as a chat-group card.
     */
    private Attachment createChatGroupAttachment(AttChatGroup chatGroup) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        AttMission mission = new AttMission();
        mission.setAtype(37);
        attachment.setAtt_mission(mission);
        attachment.setAtt_chat_group(chatGroup);
        return attachment;
    }

    private void handleActiveReadResult(Result result) {
        List data;
        boolean changed = false;
        // Each read record marks at most one loaded active topic, the first one whose first
        // attachment's mission aid equals the active id. The adapter is refreshed only when
        // something changed.
        if (result.getStatus() == 1 && (data = (List) result.getData()) != null && !data.isEmpty()) {
            for (ActiveDetailBean bean : (List<ActiveDetailBean>) data) {
                int activeId = bean.getActiveId();
                for (Topic topic : loadedTopics) {
                    if (topic.isActiveTopic()) {
                        // An active topic is assumed to have at least one attachment.
                        AttMission mission = ((Attachment) topic.getAttachment().get(0)).getAtt_mission();
                        if (mission != null && !StringUtils3.isEmpty(mission.getAid())
                                && mission.getAid().equals("" + activeId)) {
                            topic.setAlreadlyRead(1);
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }


    public class AdapterUpdateListener implements LiveStatusFetcher.UpdateObserver {
        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }

    }
}
