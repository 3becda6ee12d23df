/*
 * Shows the paged list of files shared in one chat and lets the chat owner clear them all, delete
 * one, or pin and unpin one. The server is the main source, and MessageFileDao serves as a local
 * cache. The base list fragment asks buildUrl for each page, using lastValue (a send time) as the
 * cursor. parseResult writes successful, unfiltered pages into the cache, or puts cached rows in
 * place when a request fails and nothing is shown yet. onItemsLoaded then sets the next cursor and
 * the title-bar state. Row actions from FileHistoryAdapter go through AttachmentSyncManager, and
 * items, cache and adapter change only when the server answers with result 1.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.chat.ui.ChatHistoryFileSearchActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.study.contacts.bean.TContactList;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.attachment.AttachmentOpener;
import app.base2.BaseResultListFragment;
import e.g.u.chat.model2.NameHolder;
import chat.store.MessageFileDao;
import app.video.upload.AttachmentSyncManager;
import app.async.DefaultTaskCallback;
import com.android.common.utils.CommonUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 聊天文件
 */
public class ChatHistoryFileFragment extends BaseResultListFragment<MessageFileInfo> implements AdapterView.OnItemClickListener, FileHistoryAdapter.FileActionListener, View.OnClickListener {

    /**
     * Request code for the search screen; a RESULT_OK answer from it makes onActivityResult call
     * refresh2, so changes made there show up here.
     */
    public static final int REQUEST_SEARCH_FILE = 1;

    /**
     * Conversation id read from the arguments; it is sent with every server call and used as the
     * key for the cached rows.
     */
    public String chatId;
    /**
     * When true, rows can be swiped for actions, and onItemsLoaded shows the clear button once the
     * list has items.
     */
    public boolean isOwner;

    /**
     * Set when onDeleteHistoryFile removes a row without notifying the adapter; onResume does the
     * notify once and resets the flag.
     */
    public boolean dataChanged = false;

    @Override
    public BaseAdapter createAdapter() {
        // The adapter is built on the base class's items list, so each action changes items and
        // then calls notifyDataSetChanged to redraw.
        FileHistoryAdapter adapter = new FileHistoryAdapter(items);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public Class getItemClass() {
        return MessageFileInfo.class;
    }

    @Override
    public HashMap<String, String> getExtraParams() {
        // With no keyword, no extra parameter is sent; otherwise the keyword goes out as "kw".
        if (StringUtils3.isEmpty(keyword)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("kw", keyword);
        return params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before calling super so that chatId and isOwner are already set when
        // the base class's setup runs.
        Bundle args = getArguments();
        chatId = args.getString("chatId");
        isOwner = args.getBoolean("isOwner", false);
        super.onActivityCreated(savedInstanceState);

        addSearchBar();

        searchBar.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        if (isOwner) {
            listView.setSwipeMode(SwipeListView.MODE_SWIPE);
        }

        titleBar.titleView.setText(R.string.history_file);

        titleBar.rightButton.setText(R.string.common_clear);
        // The clear button starts hidden; onItemsLoaded is the only place that shows it.
        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.rightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_FILE && resultCode == Activity.RESULT_OK) {
            refresh2();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so NameHolder events arrive only while an
        // activity hosts the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v == searchBar) {
            Intent intent = new Intent(activity, ChatHistoryFileSearchActivity.class);
            // The search screen gets the same arguments, chatId and isOwner, and is started for a
            // result so onActivityResult can refresh.
            intent.putExtras(getArguments());
            startActivityForResult(intent, REQUEST_SEARCH_FILE);
        } else if (v == titleBar.rightButton) {
            // Clearing runs only after the user confirms; cancel does nothing.
            new CustomerDialog(activity).setMessageRes(R.string.chat_history_file_clear_hint)
                    .setCancelButton(R.string.cancel, null)
                    .setConfirmButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearFiles();
                        }
                    })
                    .show();
        }
    }

    @Subscribe
    public void onDeleteHistoryFile(NameHolder nameHolder) {
        // Receives the NameHolder posted by deleteFile, whose name is the deleted file's message
        // id. When the attached flag is set, the event is ignored.
        if (attached) {
            return;
        }

        // Removes only the first row whose message id matches; breaking right away also keeps the
        // loop from running over the shifted indices.
        for (int i = 0; i < items.size(); i++) {
            MessageFileInfo attachmentInfo = items.get(i);
            if (StringUtils3.isEqual(nameHolder.getName(), attachmentInfo.getMsgId())) {
                items.remove(i);
                dataChanged = true;
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is taken from the AdapterView rather than items, and a null result is ignored.
        MessageFileInfo attachmentInfo = (MessageFileInfo) parent.getItemAtPosition(position);
        if (attachmentInfo != null) {
            AttachmentOpener.openAttachment(getContext(), attachmentInfo.getAttachment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies removals made by onDeleteHistoryFile while the screen was in the background.
        if (dataChanged) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            dataChanged = false;
        }
    }

    private void clearFiles() {
        // Closes any row swiped open and shows the loading view; each branch of the callback hides
        // it again, except when the host is finishing.
        listView.closeOpenedItems();
        loadingView.setVisibility(View.VISIBLE);
        AttachmentSyncManager.getInstance(activity).clearAllAttachments(chatId, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the screen has closed, so all view work is skipped
                // then.
                if (CommonUtils.isFinishing(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // A null result only hides the loading view and shows no message.
                if (result == null) {
                    return;
                }
                TData tData = (TData) result;
                // A result of 1 means success: the empty tip replaces the list, and the clear
                // button and search bar are hidden. Items are emptied, and MessageFileDao.clearAll
                // empties the cache.
                if (tData != null && tData.getResult() == 1) {
                    noDataTipView.setVisibility(View.VISIBLE);
                    titleBar.rightButton.setVisibility(View.GONE);
                    if (searchBar != null) {
                        searchBar.setVisibility(View.GONE);
                    }
                    if (items != null && items.size() > 0) {
                        items.clear();
                        listView.resetState();
                    }
                    MessageFileDao.getInstance(getContext()).clearAll();
                    adapter.notifyDataSetChanged();
                } else {
                    // On any other result, the server's error message is shown only if it is not
                    // empty.
                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                        ToastUtils2.showText(getContext(), tData.getErrorMsg());
                    }
                }
            }
        });
    }

    private void deleteFile(MessageFileInfo file) {
        listView.closeOpenedItems();
        loadingView.setVisibility(View.VISIBLE);
        // The single message id is passed after the callback, so only that file is deleted on the
        // server.
        AttachmentSyncManager.getInstance(activity).deleteAttachments(chatId, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (CommonUtils.isFinishing(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }
                TData tData = (TData) result;
                if (tData != null && tData.getResult() == 1) {
                    // On success the file leaves both the in-memory list and the cache, found
                    // there by its message id.
                    items.remove(file);
                    MessageFileDao.getInstance(getContext())
                            .deleteByMsgIds(new String[]{file.getMsgId()});
                    adapter.notifyDataSetChanged();
                    listView.finishLoad(true, null);

                    // When the attached flag is set, the deletion is posted as a NameHolder so
                    // other registered instances can drop the same row.
                    if (attached) {
                        EventBus.getDefault().post(new NameHolder(file.getMsgId()));
                    }
                } else {
                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                        ToastUtils2.showText(getContext(), tData.getErrorMsg());
                    }
                }
            }
        }, file.getMsgId());
    }

    @Override
    public void onTopToggle(final MessageFileInfo file) {
        listView.closeOpenedItems();
        loadingView.setVisibility(View.VISIBLE);
        // A positive topTime means the file is pinned, so the request unpins it (flag 0);
        // otherwise it pins it (flag 1). For example, topTime 0 gives topFlag 1.
        final int topFlag = file.getTopTime() > 0 ? 0 : 1;
        AttachmentSyncManager.getInstance(activity).setTopAttachments(chatId, topFlag, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object data) {
                if (CommonUtils.isFinishing(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (data == null) {
                    return;
                }
                TData tData = (TData) data;
                if (tData != null && tData.getResult() == 1) {
                    // A pin moves the file to index 0 locally, with the current time as its
                    // topTime, and saves it to the cache. An unpin reloads the list through
                    // refresh2 instead of placing the row locally.
                    if (topFlag == 1) {
                        items.remove(file);
                        file.setTopTime(System.currentTimeMillis());
                        items.add(0, file);
                        MessageFileDao.getInstance(getContext()).update(file);
                        adapter.notifyDataSetChanged();
                    } else {
                        refresh2();
                    }

                    if (attached) {
                        // Sets RESULT_OK on the host activity, which is the result
                        // onActivityResult here waits for after the search screen.
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                } else {
                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                        ToastUtils2.showText(getContext(), tData.getErrorMsg());
                    }
                }
            }
        }, file.getMsgId());
    }

    @Override
    public void onUserClick(String uid) {
        UserInfoActivity.startUserInfo(getActivity(), uid);
    }

    @Override
    public String buildUrl(String lastValue, int pageSize) {
        // lastValue is the send-time cursor from onItemsLoaded; the keyword narrows the list when
        // searching.
        return ApiUrls2.getChatAttachmentListUrl(chatId, null, keyword, lastValue);
    }

    @Override
    public void parseResult(Result result) {
        super.parseResult(result);
        int status = result.getStatus();
        if (status == 1) {
            TDataListLastId dataListLastId = (TDataListLastId) result.getData();
            TContactList tContactList = dataListLastId.getData();
            List<MessageFileInfo> fileHistoryList;
            if (tContactList == null) {
                fileHistoryList = null;
            } else {
                fileHistoryList = tContactList.getList();
            }
            // Only non-empty pages with no keyword are cached, so search results never replace
            // cached rows. On the first page (empty lastValue), the chat's unsynced cached rows
            // are deleted first. Each row is stamped with chatId before replaceAll so it stays
            // tied to this chat.
            if (fileHistoryList != null && !fileHistoryList.isEmpty() && StringUtils3.isEmpty(keyword)) {
                //第一页时先清除本会话的缓存
                if (StringUtils3.isEmpty(lastValue)) {
                    MessageFileDao.getInstance(getActivity()).deleteUnsyncedConversation(chatId);
                }
                for (MessageFileInfo attachmentInfo : fileHistoryList) {
                    attachmentInfo.setConversationId(chatId);
                }
                MessageFileDao.getInstance(getActivity()).replaceAll(fileHistoryList);
            }
        } else {
            //请求失败且列表为空时使用本地缓存
            if (items.isEmpty()) {
                // When the request fails and nothing is shown yet, cached rows matching chatId and
                // keyword are wrapped as a result-1 TDataListLastId, and the Result is rewritten
                // in place with status 1.
                List<MessageFileInfo> list = MessageFileDao.getInstance(getActivity()).searchByName(chatId, keyword);
                if (list != null && !list.isEmpty()) {
                    TDataListLastId dataListLastId = new TDataListLastId();
                    TListLastId tListLastId = new TListLastId();
                    dataListLastId.setData(tListLastId);
                    tListLastId.setList(list);
                    dataListLastId.setResult(1);

                    result.setStatus(1);
                    result.setData(dataListLastId);
                }
            } else {
                // When the request fails but rows are already shown, paging stops and the load
                // spinner ends.
                listView.setHasMoreData(false);
                listView.finishLoad(true, null);
            }
        }
    }

    @Override
    public void onItemsLoaded(List<MessageFileInfo> list) {
        if (!items.isEmpty()) {
            if (isOwner) {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            } else {
                titleBar.rightButton.setVisibility(View.GONE);
            }
            // Scans from the last item backwards for the last positive send time, which becomes
            // the next cursor. For example, send times [900, 800, 0] give "800". If none is
            // positive, the cursor becomes "0".
            long sendTime = 0;
            for (int i = items.size() - 1; i >= 0; i--) {
                sendTime = items.get(i).getSend_time();
                if (sendTime > 0) {
                    break;
                }
            }
            lastValue = sendTime + "";
        } else {
            // An empty list hides both the clear button and the search bar.
            titleBar.rightButton.setVisibility(View.GONE);
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDelete(final MessageFileInfo file) {
        // Deleting one file also needs confirmation; only the delete button calls deleteFile.
        new CustomerDialog(activity).setMessageRes(R.string.history_file_delete_dialog)
                .setConfirmButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(file);
                    }
                })
                .setCancelButton(R.string.cancel, null)
                .show();
    }
}
