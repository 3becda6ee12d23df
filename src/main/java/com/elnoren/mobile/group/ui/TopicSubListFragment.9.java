package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.ActiveData;
import com.elnoren.mobile.group.bean.ActiveDetailBean;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.google.gson.JsonSyntaxException;
import app.choice.BackHandler;
import app.live.player.LiveStatusFetcher;
import app.base.BaseFragment;
import app.group.select.TopicManager;
import app.base2.ToolbarPopup;
import app.api.ApiUrls2;
import app.attachment.popup.AttachmentPopupHelper;
import app.base.popup.PopupManager;
import app.iclass.sync.TempDataCache;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.JsonParser;
import app.core.AppConfig;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSubListFragment extends BaseFragment implements BackHandler {
    public static final int REQUEST_CODE_SHARE_TOPIC = 65446;
    public static final int REQUEST_CODE_SET_TOP = 65447;
    public static final int FROM_TOPIC_LIST = 4;
    public Activity activity;
    public Group group;
    public boolean batchEditing;
    public int fromType;
    public List<Topic> topics = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<TopicFolder>();
    public boolean needRefresh;
    public CourseGroupClassItem courseClassItem;
    public long groupUpdateTime;
    public TopicFolder currentFolder;
    public OperationAuth operationAuth;
    public LiveStatusFetcher attachmentManager;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public View loadingView;

    public Button leftButton;

    public View headerView;
    public View emptyListView;

    public String lastValue = "";

    // lists handed on to sub folders in choice mode
    public List<Group> groupList = new ArrayList<>();
    public List<Topic> pendingTopics = new ArrayList<>();
    public List<TopicFolder> currentFolders = new ArrayList<>();
    public List<Topic> fixedTopics = new ArrayList<>();
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    public List<Topic> selectedTopics = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    /**
     * Does nothing when folder is null. After the user confirms, the folder is updated with mode
     * 1. The dialog is registered with PopupManager once it is shown, so it can be dismissed
     * together with other popups.
     */
    private void showFolderConfirmDialog(final TopicFolder folder, String message) {
        if (folder == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessageText(message);
        dialog.setConfirmButton(getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateFolderAt(TopicSubListFragment.this, folder, 1);
            }
        }).setCancelButton(getString(R.string.comment_cancle), null);
        dialog.show();

        PopupManager.getInstance().register(dialog);
    }

    /**
     * An empty forwardId skips the request entirely. Loader 19 is destroyed before initLoader
     * because initLoader reuses an existing loader with the same id, which would ignore the new
     * url and callback.
     */
    private void loadGroupChatInfo(String forwardId, String bbsid) {
        if (StringUtils3.isEmpty(forwardId)) {
            return;
        }
        loaderManager.destroyLoader(19);
        String url = ApiUrls2.topicUpdateUrl(bbsid, forwardId, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(19, bundle, new NewestTopicLoaderCallback(forwardId));
    }

    /**
     * Hides the loading view whatever the outcome. On a status other than 1 the server message is
     * shown as a toast. On success the share runs only when data.groupChatId is non-empty, and a
     * missing chatLogo array gives an empty logo list.
     */
    private void parseGroupChatResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result.getRawData().toString());
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    String groupchatId = data.optString("groupChatId");
                    String groupname = data.optString("groupname");
                    JSONArray jsonArray = data.optJSONArray("chatLogo");
                    ArrayList<String> groups = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; jsonArray.length() > i; i++) {
                            groups.add(jsonArray.getString(i));
                        }
                    }
                    if (!StringUtils3.isEmpty(groupchatId)) {
                        shareToChatGroup(groupchatId, groupname, groups);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils2.showToast(activity, result.getMessage());
        }
    }


    /**
     * Turns the raw response into the status, message and data of the same Result. A blank body
     * becomes status 0 with a generic parse-error message. A JSONException is only printed, so the
     * result is left as it was before parsing.
     */
    private void parseActiveDataResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(getActivity(), new JsonSyntaxException("")));
        } else {
            try {
                JSONObject json = new JSONObject(rawData);
                // The server's "result" field drives the status. Any value other than 1 is then
                // forced to 0 and paired with errorMsg, so callers only ever see 1 or 0.
                result.setStatus(json.optInt("result"));
                String msg = json.optString("msg");
                String errorMsg = json.optString("errorMsg");
                if (result.getStatus() == 1) {
                    ActiveData activeData = JsonParser.getInstance().fromJson(rawData, ActiveData.class);
                    List<ActiveDetailBean> list = activeData.getData();
                    // A response without a data list still yields an empty list rather than null.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    result.setData(list);
                    result.setMessage(msg);
                } else {
                    result.setStatus(0);
                    result.setMessage(errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops folders that share an id. The TreeSet keeps the first folder seen for each id. The
     * output is sorted by id as a string, not as a number: for example, ids 10, 9 and 2 come out
     * as "10", "2", "9".
     */
    private List<TopicFolder> removeDuplicateFolders(List<TopicFolder> folders) {
        Set<TopicFolder> folderSet = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                //字符串则按照asicc码升序排列
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        folderSet.addAll(folders);
        return new ArrayList<>(folderSet);
    }

    /**
     * Opens the topic body screen with request code 65185. The topic itself goes through
     * TempDataCache under the key "topic" and not through the bundle. The bundle starts from a
     * copy of this fragment's arguments, so those keys are passed on too.
     */
    private void openTopicDetail(Topic topic, boolean isFromLastReply) {
        Group group = this.group;
        TopicArgsBean argsBean = new TopicArgsBean(group, topic, 9);
        argsBean.setCourseGroupClassItem(courseClassItem);
        argsBean.setFolderlist(folderList);
        argsBean.setFolder(currentFolder);
        TopicManager.getInstance().createTopicIntent(activity, argsBean);
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        TempDataCache.getInstance().put("topic", topic);
        bundle.putParcelable("groupInfo", group);
        // The "folder" key is only set when inside a folder, so the receiver must handle its
        // absence.
        if (currentFolder != null) {
            bundle.putParcelable("folder", currentFolder);
        }
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putParcelableArrayList("folderlist", folderList);
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65185);
        // Pinned topics are marked read through markTopicRead. Any other topic only has its read
        // flag set to 0 locally.
        if (topic.getTop() == 1) {
            markTopicRead(topic);
        } else {
            topic.setAlreadlyRead(0);
        }
        recordGroupVisit(3);
    }

    /**
     * Returns the view's top edge in screen coordinates, index 1 of getLocationOnScreen.
     */
    private int getViewScreenY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }


    /**
     * Shows the loading view and restarts loader 9 so the new url for this topic is used. It
     * relies on the current account being present to supply the puid.
     */
    private void loadTopicDetail(Topic topic) {
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.destroyLoader(9);
        Bundle bundle = new Bundle();
        String url = ApiUrls2.choiceSetUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("url", url);
        loaderManager.initLoader(9, bundle, new AddHighlightCallback(topic));
    }

    /**
     * Clears the folder's unread count before opening it, with request code 65450. The key
     * "groupUndateTime" is spelled as the receiving screen reads it.
     */
    private void openFolderActivity(TopicFolder folder) {
        clearFolderUnreadCount(folder);
        Intent intent = new Intent(activity, TopicListInFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("folder", folder);
        bundle.putParcelable("parentFolder", currentFolder);
        bundle.putBoolean("group_choiceModel", batchEditing);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putLong("groupUndateTime", groupUpdateTime);
        bundle.putParcelableArrayList("folderlist", folderList);
        bundle.putInt("from", fromType);
        // In batch-edit mode the selection lists are passed down so the sub folder can continue
        // the same selection. The null checks below make sure empty lists, not null, are sent.
        // pendingTopics and currentFolders are not null-checked here.
        if (batchEditing) {
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            if (fixedTopics == null) {
                fixedTopics = new ArrayList<>();
            }
            if (fixedFolders == null) {
                fixedFolders = new ArrayList<>();
            }
            if (selectedTopics == null) {
                selectedTopics = new ArrayList<>();
            }
            if (selectedFolders == null) {
                selectedFolders = new ArrayList<>();
            }
            // The cast to ArrayList assumes these fields still hold ArrayList instances, which
            // holds for their initial values.
            bundle.putParcelableArrayList("fixedGroupList", (ArrayList) groupList);
            bundle.putParcelableArrayList("selectTopicList", (ArrayList) pendingTopics);
            bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList) currentFolders);
            bundle.putParcelableArrayList("currentTopicList", (ArrayList) selectedTopics);
            bundle.putParcelableArrayList("currentFolderList", (ArrayList) selectedFolders);
            bundle.putParcelableArrayList("subListFixedTopicList", (ArrayList) fixedTopics);
            bundle.putParcelableArrayList("subListFixedFolderList", (ArrayList) fixedFolders);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 65450);
    }


    /**
     * A type of 1 opens the last reply. Any other type updates the topic. Either way, confirming
     * turns off the many-pictures prompt for the rest of the app through AppConfig.promptManyPics.
     * Cancelling leaves the prompt on.
     */
    public void showManyPicsDialog(final Topic topic, final int type) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(getString(R.string.topic_many_pics_dialog_message));
        dialog.setConfirmButton(getString(R.string.topic_many_pics_dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    openLastReplyFor(TopicSubListFragment.this, topic, false);
                } else {
                    updateTopic(TopicSubListFragment.this, topic, false);
                }
                AppConfig.promptManyPics = false;
            }
        }).setCancelButton(getString(R.string.topic_many_pics_dialog_cancle), null);
        dialog.show();
    }

    /**
     * Editing sends the folder and uses request code 65448. Creating sends the parent id, using 0
     * at the root, and uses 65447. That is the same value as REQUEST_CODE_SET_TOP, so the result
     * handler cannot tell the two apart by code alone.
     */
    private void startFolderEditActivity(boolean isCreate, TopicFolder folder) {
        Intent intent = new Intent(activity, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        if (!isCreate) {
            bundle.putParcelable("folder", folder);
            intent.putExtras(bundle);
            startActivityForResult(intent, 65448);
        } else {
            bundle.putInt("rootFolderId", currentFolder != null ? currentFolder.getId() : 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, 65447);
        }

    }

    /**
     * A null list is ignored. Each topic's attachment is removed from attachmentManager.
     */
    private void removeAttachments(List<Topic> topics) {
        if (topics == null) {
            return;
        }
        for (Topic topic : topics) {
            attachmentManager.remove(topic.getAttachment());
        }
    }

    /**
     * Builds the long-press menu from the permissions, the pin state and the attachment type. The
     * order of the strings matters because openAttachment receives the tapped label text. Type 19
     * and course attachments can get no menu at all, in which case nothing is shown. The listener
     * is still attached.
     */
    private void showTopicMenu(View v, final Topic topic, final Attachment attachment) {
        if (topic == null || attachment == null) {
            return;
        }
        // operationAuth is dereferenced here without a null check, so the later null checks on it
        // never guard anything.
        boolean hasTopSetAuth = operationAuth.getTopSet() == 1;
        boolean hasFolderAuth = operationAuth.getAddTopicToFolder() == 1;
        boolean hasDeleteAuth;
        // Deleting is offered only at the root level. The creator, or a holder of the delete or
        // remove-from-folder right, may delete. Inside a folder, deletion never appears in this
        // menu.
        if (currentFolder == null) {
            hasDeleteAuth = ("" + AccountManager.getInstance().getAccount().getUid()).equals("" + topic.getCreaterId())
                    || (operationAuth != null && operationAuth.getDelete() == 1)
                    || (operationAuth != null && operationAuth.getDelTopicFromFolder() == 1);
        } else {
            hasDeleteAuth = false;
        }
        boolean isEmptyTopic = isEmptyTopic(topic, attachment);
        final ToolbarPopup toolbarPopup = new ToolbarPopup();
        final int attachType = attachment.getAttachmentType();
        // 是否显示举报选项
        boolean showReport = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())
                && AttachmentPopupHelper.canReport(attachment);
        // Only "empty" topics, as judged by isEmptyTopic, get the manage options: pin, move and
        // delete. Other topics only get copy, save, forward and report.
        if (isEmptyTopic) {
            // Pinned topics offer Unpin in the spot where unpinned topics offer Top. A top value
            // other than 0 or 1 shows no menu.
            if (topic.getTop() == 1) {
                // The full menu needs all three rights. With delete alone, only Delete is added.
                // With no rights, only the share options remain.
                if (hasDeleteAuth && hasFolderAuth && hasTopSetAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string
                                .grouplist_Unpin), getString(R.string.grouplist_Move), getString(R.string
                                .grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Unpin),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward),
                                getString(R.string.grouplist_Unpin), getString(R.string.grouplist_Move),
                                getString(R.string.grouplist_Delete)}, 32);
                    }
                } else if (hasDeleteAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward),
                                getString(R.string.grouplist_Delete)}, 32);
                    }

                } else {
                    if (attachType == 19) {
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward)}, 32);
                    }
                }
            } else if (topic.getTop() == 0) {
                if (hasTopSetAuth && hasDeleteAuth && hasFolderAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_Top),
                                getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Top),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_forward), getString(R.string.grouplist_Top),
                                    getString(R.string.grouplist_Move), getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward),
                                getString(R.string.grouplist_Top), getString(R.string.grouplist_Move),
                                getString(R.string.grouplist_Delete)}, 32);
                    }
                } else if (hasDeleteAuth) {
                    if (attachType == 19) {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_Delete)}, 32);
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_Delete), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.save_to_cloud), getString(R.string.grouplist_forward),
                                    getString(R.string.grouplist_Delete)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.grouplist_forward), getString(R.string
                                .grouplist_Delete)}, 32);
                    }
                } else {
                    if (attachType == 19 || isCourseAttachment(attachment)) {
                    } else if (isSpecialType(attachType)) {
                        if (showReport) {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud),
                                    getString(R.string.grouplist_forward), getString(R.string.topic_Report)}, 32);
                        } else {
                            toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string
                                    .save_to_cloud), getString(R.string.grouplist_forward)}, 32);
                        }
                    } else {
                        toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.grouplist_forward)}, 32);
                    }
                }
            }
        } else {
            if (attachType == 19 || isCourseAttachment(attachment)) {
            } else if (isSpecialType(attachType)) {
                if (showReport) {
                    toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud),
                            getString(R.string.grouplist_forward), getString(R.string.topic_Report)}, 32);
                } else {
                    toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy), getString(R.string.save_to_cloud),
                            getString(R.string.grouplist_forward)}, 32);
                }
            } else {
                toolbarPopup.showAt(activity, v, new String[]{getString(R.string.forward_copy),
                        getString(R.string.grouplist_forward)}, 32);
            }
        }
        toolbarPopup.setListener(new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(String text) {
                openAttachment(TopicSubListFragment.this, text, attachment, topic);
            }
        });
    }

    /**
     * Runs on the thread of the Looper it was created with. Only MSG_REFRESH is handled, and any
     * other message is ignored.
     */
    public class RefreshHandler extends Handler {
        public static final int MSG_REFRESH = 0;


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
            }
        }
    }
}
