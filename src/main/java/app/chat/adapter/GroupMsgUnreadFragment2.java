package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.mobile.chat.ui.GroupMsgUnReadersRemindSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import json.JsonParser;
import app.async.DefaultTaskCallback;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.contacts.FlowerLoader;
import contact.repository.AttentionManager;
import contact.repository.ContactLoader;
import app.contacts.select.FriendListAdapter2.OnFriendActionListener;
import json.gson.GsonProvider;
import app.core.util.KeyboardUtils;
import app.net.util.HttpHelper;
import app.util2.CommonUtils2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.api.ApiUrls2;
import app.base2.SearchListViewFragment;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import e.g.u.chat.model.GroupWrapper;
import app.chat.message.ReadStatusManager;
import app.forward.AttachmentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群消息未读用户
 */
public class GroupMsgUnreadFragment2 extends SearchListViewFragment implements AdapterView.OnItemClickListener, OnFriendActionListener, View.OnClickListener {
    public static final int REQUEST_VALIDATE_FRIEND = 65091;
    public static final int MSG_REFRESH_UNREAD = 65092;
    public static final int REQUEST_SELECT_READERS = 65093;
    public ArrayList<ContactPersonInfo> allData;   // 未读人数数据
    public ArrayList<ContactPersonInfo> listItems; // 未读人数数据
    public ArrayList<ContactPersonInfo> selectedPersons;
    public ContactsAdapter adapter;
    public FlowerLoader loader;
    public AttentionManager imageLoader;

    public String groupId;                         // 群号
    public String msgId;                           // 群消息ID
    public GroupWrapper conversation;
    public UnreadRemindPopup remindPopup;

    public String conversationKey;
    public boolean allSelected = true;

    public GroupMsgUnreadFragment2() {
        selectedPersons = new ArrayList<>();
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UNREAD) {
                refreshEmptyView();
            }
        }
    };

    private void refreshEmptyView() {
        // 如果页面仍在加载中，显示重新加载界面
        if (loadingView.getVisibility() == View.VISIBLE || listView.isRefreshing()) {
            showEmptyPlaceholder();
        }
    }

    private void scheduleRefresh() {
        loadUnreadReaders();
        // 20秒后，提醒空白界面
        handler.removeMessages(MSG_REFRESH_UNREAD);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_UNREAD, 20000);
    }

    private void loadUnreadReaders() {
        List<String> readers = ReadStatusManager.getInstance().getReadUsers(msgId).getUnReadUserIds();
        if (getContext() instanceof GroupMsgReadersActivity) {
            ((GroupMsgReadersActivity) getContext()).updateUnreadTitle(readers.size());
        }

        if (readers.isEmpty()) { // 如果被缓存的未读取用户为空，则加载完成，直接显示空白界面
            listItems.clear();
            adapter.notifyDataSetChanged();
            noDataTipView.setVisibility(View.VISIBLE);

            loadingView.setVisibility(View.GONE);
            listView.stopRefresh();
            searchBar.disableSearch();
            return;
        } else {
            if (!CommonUtils2.isNetworkConnected(getContext())) {
                ToastUtils2.showToast(getContext(), R.string.exception_connect_timeout);
                showEmptyPlaceholder();
                return;
            }
            ContactLoader.getInstance(getContext()).loadPersons(readers, new DefaultTaskCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void onPostExecute(Object data) {
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    noDataTipView.setVisibility(View.GONE);
                    listView.stopRefresh();

                    List<ContactPersonInfo> list = (List<ContactPersonInfo>) data;

                    listItems.clear();
                    if (list == null || list.isEmpty()) {
                        // 加载用户信息失败，显示重新加载界面
                        showEmptyPlaceholder();
                    } else {
                        listItems.addAll(list);
                        selectedPersons.clear();
                        selectedPersons.addAll(listItems);
                        updateSelectedCount();
                        searchBar.enableSearch();
                    }

                    adapter.notifyDataSetChanged();
                    onDataLoaded();
                }
            });
        }
    }

    public void onDataLoaded() {
    }

    private void showEmptyPlaceholder() {
        loadingView.setVisibility(View.GONE);
        listView.stopRefresh();
        reloadView.setVisibility(View.VISIBLE);
        noDataTipView.setVisibility(View.GONE);
        searchBar.disableSearch();
    }

    private void remindInApp() {
        sendRemind("4");
    }

    private void remindCall() {
        sendRemind("3");
    }

    private void remindEmail() {
        sendRemind("1");
    }

    private void remindSms() {
        sendRemind("2");
    }

    private void updateSelectedCount() {
        notifySelected(selectedPersons.size());
    }

    private HashMap<String, String> buildRemindParams(boolean inApp) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            StringBuilder persons = new StringBuilder();
            for (int i = 0; i < selectedPersons.size(); i++) {
                persons.append(selectedPersons.get(i)
                        .getUid())
                        .append(",");
            }
            params.put("tuids", persons.toString());

            AttChatGroup chatGroup = new AttChatGroup();
            chatGroup.setGroupId(conversation.getGroupId());
            chatGroup.setGroupName(ConversationManager.getInstance(getContext())
                    .getGroupTitle(conversation));
            chatGroup.setListPic((ArrayList<String>) ConversationManager.getInstance(getContext())
                    .getGroupAvatars(conversation, new ArrayList<String>()));
            if (inApp) {
                Attachment attachment = AttachmentFactory.chatGroupAttachment(chatGroup);
                if (attachment != null) {
                    List<Attachment> attachments = new ArrayList<Attachment>();
                    attachments.add(attachment);
                    params.put("attachment", JsonParser.getInstance()
                            .toJson(attachments));
                }
            }
            return params;
        }
        return null;
    }

    /*
     * 根据条件过滤数据
     */
    @Override
    public void setKeyword(String keyword) {
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        if (allData == null || allData.isEmpty()) {
            return;
        }

        List<ContactPersonInfo> dataList = new ArrayList<>();
        for (int index = 0; index < allData.size(); index++) {
            ContactPersonInfo info = allData.get(index);
            if (info.isSearchResult(keyword)) {
                dataList.add(info);
            }
        }

        listItems.clear();
        listItems.addAll(dataList);
        adapter.notifyDataSetChanged();
        if (dataList.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
    }

    private void sendRemind(String type) {
        if (StringUtils3.isEmpty(type)) {
            return;
        }
        if (!CommonUtils2.isNetworkConnected(getContext())) {
            ToastUtils2.showToast(getContext());
            return;
        }

        if (AccountManager.getInstance()
                .isGuestUser()) {
            AccountManager.getInstance()
                    .gotoLogin();
            return;
        }

        final HashMap<String, String> params = buildRemindParams(type.contains("4"));
        if (params == null || params.isEmpty()) {
            ToastUtils2.showToast(getContext(), "没有需要提醒的人员");
            return;
        }
        String groupName = ConversationManager.getInstance(getContext())
                .getGroupTitle(conversation);
        final String url = ApiUrls2.sendRemind(getContext(),
                                                      1,
                                                      conversationKey,
                                                      groupName,
                                                      type);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<TData<String>>() {
                    @Override
                    public TData<String> doInBackground() {
                        try {
                            // 1. 获取数据
                            String jsonStr = HttpHelper.postForm(url, params);
                            // 2. 解析数据为对象
                            TData<String> result = (TData<String>) GsonProvider.fromJson(jsonStr,
                                                                                new TypeToken<TData<String>>() {
                                                                                }.getType());
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                })
                .setCallback(new TaskCallback<TData<String>>() {
                    @Override
                    public void onComplete(TData<String> result) {
                        if (result == null) {
                            return;
                        }
                        if (result == null || result.getResult() != 1) {
                            ToastUtils2.showToast(getContext(), result.getErrorMsg());
                        } else {
                            ToastUtils2.showToast(getContext(), result.getMsg());

                            // 发送成功了，关闭当前页面
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(Throwable tr) {
                    }
                });

    }

    public void showSmsRemindDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(
                getString(R.string.message_notice_UnreadSmsReminder) + selectedPersons.size() + getString(R.string.message_notice_Unread));
        dialog.setCancelButton(R.string.comment_cancle, null)
                .setConfirmButton(com.fanzhou.R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindSms();
                    }
                });
        dialog.show();
    }

    private void showCallRemindDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getString(R.string.message_notice_UnreadCallReminder) + selectedPersons.size() + getString(R.string.message_notice_Unread));
        dialog.setCancelButton(R.string.comment_cancle, null)
                .setConfirmButton(com.fanzhou.R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindCall();
                    }
                });
        dialog.show();
    }

    private void showRemindPopup() {
        if (remindPopup == null) {
            remindPopup = new UnreadRemindPopup(getContext());
            remindPopup.setListener(new UnreadRemindPopup.RemindListener() {

                @Override
                public void onSmsRemind() {
                    showSmsRemindDialog();
                }

                @Override
                public void onPhoneRemind() {
                    showCallRemindDialog();
                }

                @Override
                public void onInAppRemind() {
                    showInAppRemindDialog();
                }

                @Override
                public void onEmailRemind() {
                    showEmailRemindDialog();
                }

            });
        }
        remindPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    public void showEmailRemindDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getString(R.string.message_notice_UnreadEmailReminder) + selectedPersons.size() +  getString(R.string.message_notice_Unread));
        dialog.setCancelButton(R.string.comment_cancle, null)
                .setConfirmButton(com.fanzhou.R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindEmail();
                    }
                });
        dialog.show();
    }

    public void showInAppRemindDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getString(R.string.message_notice_UnreadInAppReminder) + selectedPersons.size() + getString(R.string.message_notice_Unread));
        dialog.setCancelButton(R.string.comment_cancle, null)
                .setConfirmButton(com.fanzhou.R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindInApp();
                    }
                });
        dialog.show();
    }

    @Override
    public void onReset() {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        showRemindPopup();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loader = new FlowerLoader(getActivity());
        imageLoader = new AttentionManager(getActivity());

        listItems = new ArrayList<>();

        adapter = new ContactsAdapter(getContext(), listItems);
        adapter.setSelectedPeople(selectedPersons);
        adapter.setSelectable(true);
        adapter.setDataHelper(imageLoader);
        adapter.setActionListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        conversation = ChatManager.getGroupWrapper(groupId);
        loadingView.setVisibility(View.GONE);
        if (conversation != null && (conversation.getMemberCount() <= 1 || !conversation.getAdmins()
                .isEmpty() || !conversation.getMembers()
                .isEmpty())) {

            reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reloadView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    scheduleRefresh();
                }
            });

            if (listener == null) {
                titleBar.actionButton.setVisibility(View.VISIBLE);
                titleBar.actionButton.setText(com.fanzhou.R.string.public_cancel_select_all);
                titleBar.actionButton.setTextColor(0xFF0099FF);
                titleBar.actionButton.setOnClickListener(this);

                titleBar.titleView.setText("");

                titleBar.menuButton.setVisibility(View.VISIBLE);
                titleBar.menuButton.setOnClickListener(this);

                updateSelectedCount();

                addSearchBar(true);
                searchBar.setOnClickListener(this);

                scheduleRefresh();
            } else {
                titleBar.setVisibility(View.GONE);
            }

        } else {
            ToastUtils2.showToast(getContext(), getString(R.string.fail_to_get_group_chat_info));
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SELECT_READERS) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {// 点击了取消，也可以再把数据返回
                ArrayList<ContactPersonInfo> selectItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectItems != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selectItems);
                }
                updateSelectedCount();
                adapter.notifyDataSetChanged();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    /*
     * 传入读、未读用户数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        groupId = bundle.getString("groupId");
        msgId = bundle.getString("msgId");
        allData = bundle.getParcelableArrayList("allData");

        conversationKey = groupId + "_" + msgId;

        ArrayList<ContactPersonInfo> selectedItems = bundle.getParcelableArrayList("selectedItems");
        if (selectedItems != null) {
            selectedPersons = selectedItems;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.actionButton) {
            if (allSelected) {
                selectedPersons.clear();
                allSelected = false;
                titleBar.actionButton.setText(com.fanzhou.R.string.public_select_all);
            } else {
                selectedPersons.clear();
                selectedPersons.addAll(listItems);
                allSelected = true;
                titleBar.actionButton.setText(com.fanzhou.R.string.public_cancel_select_all);
            }
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        } else if (v == searchBar) {
            Intent it = new Intent(getActivity(), GroupMsgUnReadersRemindSearchActivity.class);
            Bundle data = getArguments();
            if (data != null) {
                data.putParcelableArrayList("allData", listItems);
                data.putBoolean("choiceModel", true);
                data.putInt("selCount", selectedPersons.size());
                data.putParcelableArrayList("selectedItems", selectedPersons);
                it.putExtras(data);
            }
            startActivityForResult(it, REQUEST_SELECT_READERS);
        } else if (v == titleBar.menuButton) {
            onReset();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (person != null) {
            if (selectedPersons.contains(person)) {
                selectedPersons.remove(person);
            } else {
                selectedPersons.add(person);
            }
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo person, boolean requested) {
        ValidateFriendActivity.startByPid(getActivity(), REQUEST_VALIDATE_FRIEND, person.getPuid(), !requested);
    }
}
