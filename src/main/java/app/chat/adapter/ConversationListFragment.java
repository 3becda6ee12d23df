/*
 * Runs a batch-edit screen over the conversation list: it loads conversations off the main thread,
 * lets the user tick rows and drag pinned rows into a new order, then deletes the ticked items,
 * moves them to a folder, or saves the pinned order. Loading goes through loadConversations, which
 * refills the shared conversations list and recounts pinned rows into topCount; drop and
 * saveTopConversations read that list and count. Every selection change goes through
 * toggleConversation or the select-all button into refreshAll, which redraws rows, the bottom bar
 * and the select-all label. onAttach builds the lists, adapter, managers and handler, and
 * onCreateView binds views; onActivityCreated needs both before it wires listeners and starts the
 * first load.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.mobile.chat.widget.LoadSortListView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.fanzhou.to.TData;
import com.mobeta.android.dslv.DragSortListView;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.base.BaseFragment;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.video.upload.ConversationTopManager;
import app.async.DefaultTaskCallback;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.chat.model2.PersonLoadedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the adapter's action and selection listener and as the drag-sort drop listener; most
 * action callbacks are empty, and only the item-menu and conversation-selected callbacks change
 * the selection.
 */
public class ConversationListFragment extends BaseFragment implements ConversationAdapter.ConversationActionListener, DragSortListView.DropListener,
        ConversationSelectAdapter.ConversationSelectListener {
    /**
     * Message code the handler turns into a loadConversations call; it is used both to retry a
     * load requested mid-load and to reload after a person-loaded event.
     */
    public static final int MSG_REFRESH = 1;
    /**
     * Request code for the move-to-folder screen; onActivityResult reacts only when this code
     * comes back with RESULT_OK.
     */
    public static final int REQUEST_MOVE_FOLDER = 9;

    public FragmentActivity activity;
    public ConversationManager conversationManager;
    public ConversationFolderManager folderManager;
    public ConversationSelectAdapter adapter;
    public View loadingView;
    public Handler handler;
    /**
     * Rows shown in the list; each load clears and refills this same object instead of replacing
     * it, and drop reorders it directly.
     */
    public List<ConversationInfo> conversations;
    /**
     * Passed to TaskExecutor for both loads and deletes; once onDestroy shuts it down,
     * loadConversations returns at once.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Ticked conversations, matched by getId when toggling; the whole list is also sent to the
     * move screen as a parcelable extra.
     */
    public ArrayList<ConversationInfo> selectedConversations;
    public boolean editable = true;
    /**
     * True while a load is in flight; a load requested during that time becomes a single retry 500
     * ms later instead of a parallel load.
     */
    public boolean loading = false;
    public boolean allSelected = false;
    public TitleBarView titleBar;
    public LoadSortListView listView;
    public NoticeBatchEditingHeader batchHeader;
    /**
     * Count of rows with getTop() >= 0 from the latest load; drop clamps targets below it, and
     * onComplete shows the batch header only when it is non-zero.
     */
    public int topCount = 0;
    public TextView deleteButton;
    public TextView moveButton;
    public View dividerView;

    /**
     * Select-all is on only when the list is non-empty and the selection has the same size; only
     * sizes are compared, not contents.
     */
    private void updateSelectAllState() {
        if (conversations.size() > 0 && conversations.size() == selectedConversations.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        updateSelectAllText();
    }

    private void refreshList() {
        loadConversations();
    }

    private void bindListeners() {
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header view added in onActivityCreated, so
                // positions need no offset; the header row gives null and is ignored.
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                if (item == null) return;
                toggleSelection(item);
            }
        });

        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then rebuilds the selection: every current row when turning on,
                // nothing when turning off.
                allSelected = !allSelected;
                selectedConversations.clear();
                if (allSelected) selectedConversations.addAll(conversations);
                refreshAll();
            }
        });

        titleBar.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on this button within 500 ms, keyed by the view's hash code, is
                // ignored so a double tap does not save twice.
                if (CommonUtils.isFastClick(v.hashCode() + "", 500L)) {
                    return;
                }
                saveTopConversations();
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoveFolder();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
    }

    private void showDeleteConfirm() {
        // Confirming deletes the live selectedConversations list, so the selection at the moment
        // of pressing is what gets deleted.
        String title = getString(R.string.topiclist_resourcelist_delete_resource);
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(title)
                .setCancelButton(getString(R.string.comment_cancle), null)
                .setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected(selectedConversations);
                    }
                })
                .show();
    }

    /**
     * Collects pinned rows in their current displayed order, including any reordering from drop,
     * and hands them to the top manager; the confirm button is then hidden until the next drop
     * shows it.
     */
    private void saveTopConversations() {
        List<ConversationInfo> update = new ArrayList<>();
        for (ConversationInfo info : conversations) {
            if (info.getTop() >= 0) update.add(info);
        }

        ConversationTopManager.getInstance(getContext()).saveTopConversations(update);
        ToastUtils2.show(getContext(), R.string.save_success);
        setConfirmVisible(true);
    }

    private void updateSelectAllText() {
        if (allSelected)
            titleBar.rightButton.setText(getString(com.fanzhou.R.string.public_cancel_select_all));
        else
            titleBar.rightButton.setText(getString(com.fanzhou.R.string.public_select_all));
    }

    private void toggleSelection(ConversationInfo info) {
        toggleConversation(info);
    }

    /**
     * Removes the first selected entry whose id equals the given one, or appends the item when
     * none matches: with ids [a, b] selected, toggling b leaves [a] and toggling c gives [a, b,
     * c]. Selected items need non-null ids for the equals call.
     */
    private void toggleConversation(ConversationInfo info) {
        boolean find = false;

        for (int i = 0; i < selectedConversations.size(); i++) {
            ConversationInfo item = selectedConversations.get(i);

            if (item.getId().equals(info.getId())) {
                selectedConversations.remove(i);
                find = true;
                break;
            }
        }

        if (!find) selectedConversations.add(info);
        refreshAll();
    }

    /**
     * Passing true greys the button and makes it unclickable, while false gives it the delete
     * colour and makes it clickable; updateBottomBar passes its flags with this meaning.
     */
    private void setDeleteButtonEnabled(boolean enabled) {
        if (!enabled) {
            deleteButton.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.color_commen_del));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setClickable(true);
        } else {
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setClickable(false);
        }
    }

    /**
     * Same meaning as setDeleteButtonEnabled: true greys and disables, false shows the button in
     * blue and clickable.
     */
    private void setMoveButtonEnabled(boolean enabled) {
        if (!enabled) {
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            moveButton.setTextColor(Color.WHITE);
            moveButton.setClickable(true);
        } else {
            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setClickable(false);
        }
    }

    /**
     * Sends the current selection to the move screen; its answer arrives in onActivityResult under
     * REQUEST_MOVE_FOLDER.
     */
    public void openMoveFolder() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        intent.putParcelableArrayListExtra("listConversation", selectedConversations);
        intent.putExtra("curFolderId", "0");
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    public void loadConversations() {
        if (executor.isShutdown()) {
            return;
        }

        // Removing the pending message before resending collapses repeated requests into one
        // retry, pushed back 500 ms by each new request.
        if (loading) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 500L);
            return;
        }

        loading = true;

        TaskExecutor.getInstance()
                .execute(new BackgroundTask<List<ConversationInfo>>() {
                    @Override
                    public List<ConversationInfo> doInBackground() {
                        // Filled on a fresh list, so the shown conversations list stays untouched
                        // until onComplete swaps its contents on the callback.
                        List<ConversationInfo> toolbars = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                        addFromManager(toolbars, null);

                        // Only the first conversation of type 3 is left out
                        for (int i = 0; i < toolbars.size(); i++) {
                            ConversationInfo conv = toolbars.get(i);

                            if (conv.getType() == 3) {
                                toolbars.remove(i);
                                break;
                            }
                        }

                        // The manager adds its own conversations after the type filter above, so
                        // that removal applies only to entries from addFromManager; the combined
                        // list is then sorted.
                        conversationManager.loadConversations(toolbars, null);
                        conversationManager.sortConversations(toolbars);

                        int topCount = 0;

                        // Counts pinned rows (getTop() >= 0) in the sorted list; drop and
                        // onComplete rely on this count.
                        for (int i = 0; i < toolbars.size(); i++) {
                            ConversationInfo info = toolbars.get(i);

                            if (info.getTop() >= 0)
                                topCount += 1;
                        }

                        // Written on the worker thread and read later on the main thread in
                        // onComplete and drop.
                        ConversationListFragment.this.topCount = topCount;
                        return toolbars;
                    }
                }, executor)
                .setCallback(new TaskCallback<List<ConversationInfo>>() {
                    @Override
                    public void onComplete(List<ConversationInfo> data) {
                        loading = false;

                        // The flag is cleared before this check, so a finishing activity does not
                        // leave later loads blocked.
                        if (ImageLoader2.isFinishing(getActivity())) {
                            return;
                        }

                        conversations.clear();
                        conversations.addAll(data);

                        // With no rows, select-all is reset and its button hidden.
                        if (conversations.size() > 0) {
                            titleBar.rightButton.setVisibility(View.VISIBLE);
                        } else {
                            allSelected = false;
                            titleBar.rightButton.setVisibility(View.GONE);
                        }

                        listView.refresh(adapter);
                        updateSelectAllState();

                        // With nothing pinned there is nothing to reorder or save, so the confirm
                        // button is hidden along with the header.
                        if (ConversationListFragment.this.topCount == 0) {
                            setConfirmVisible(true);
                            batchHeader.hide();
                        } else {
                            batchHeader.show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the flag is reset on failure; the list keeps its previous rows.
                        loading = false;
                    }
                });
    }

    public void updateBottomBar() {
        // An empty selection greys both buttons and shows the grey divider between them.
        if (selectedConversations.isEmpty()) {
            setMoveButtonEnabled(true);
            setDeleteButtonEnabled(true);

            dividerView.setVisibility(View.VISIBLE);
            dividerView.setBackgroundColor(Color.parseColor("#cccccc"));
            return;
        }

        boolean hasFolder = false;
        boolean hasCommon = false;
        boolean hasOther = false;

        // Type 21 is a folder; types 1, 2 and 11 are ordinary conversations
        for (int i = 0; i < selectedConversations.size(); i++) {
            ConversationInfo info = selectedConversations.get(i);
            if (info.getType() == 21) {
                hasFolder = true;
            } else if (info.getType() == 1 || 
			info.getType() == 11 || 
			info.getType() == 2) {
                hasCommon = true;
            } else {
                hasOther = true;
            }

            // Stops once all three kinds have been seen, since further items cannot change either
            // button.
            if (hasFolder && hasCommon && hasOther) break;
        }

        dividerView.setVisibility(View.GONE);

        // Any folder in the selection greys Move. Delete is active only when the selection holds
        // folders or ordinary conversations and nothing else: a type 21 plus a type 1 gives Move
        // grey and Delete active, while a single type 5 gives Move active and Delete grey.
        if (hasFolder) {
            setMoveButtonEnabled(true);
        } else {
            if (hasCommon || hasOther) {
                setMoveButtonEnabled(false);
            }
        }

        if ((!hasFolder && !hasCommon) || hasOther) {
            setDeleteButtonEnabled(true);
        } else {
            setDeleteButtonEnabled(false);
        }
    }

    /**
     * The one redraw path after a selection change: rows first, then the bottom bar from the
     * selection, then the select-all flag and label.
     */
    public void refreshAll() {
        listView.refresh(adapter);
        updateBottomBar();
        updateSelectAllState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions, and stays hidden until a load finds pinned rows.
        batchHeader = new NoticeBatchEditingHeader(getContext());
        listView.getListView().addHeaderView(batchHeader);
        batchHeader.hide();

        listView.setLoadEnabled(false, null);
        titleBar.titleView.setText(getString(com.fanzhou.R.string.common_batch_edit));
        adapter.setCheckable(editable);

        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(getString(com.fanzhou.R.string.public_select_all));
        titleBar.rightButton.setTextColor(0xFF0099FF);
        listView.getListView().setAdapter(adapter);

        // Listeners are bound before the first load; onResume then asks for another load, which
        // the loading flag turns into a delayed retry if this one is still running.
        bindListeners();
        refreshList();

        titleBar.actionButton.setText(R.string.ok_button);
        adapter.setSelectListener(this);
        updateBottomBar();

        listView.getListView().setDropListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed move clears the selection and redraws; the list rows themselves are not
        // reloaded here.
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            selectedConversations.clear();
            refreshAll();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // These lists are created once per attach; later code only clears and refills them, never
        // replaces them.
        conversations = new ArrayList<>();
        selectedConversations = new ArrayList<>();
        adapter = new ConversationSelectAdapter(this.activity, conversations);
        conversationManager = ConversationManager.getInstance(this.activity);
        folderManager = ConversationFolderManager.getInstance(this.activity);
        adapter.setSelectedList(selectedConversations);

        // Created during onAttach on the main thread, so MSG_REFRESH reloads and the folder
        // deletion posted by deleteConversations run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH) {
                    loadConversations();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list_edit, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Shutting the executor first makes any later loadConversations call, including one from a
        // pending message, return early; pending messages and posted runnables are then dropped.
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent event) {
        // Replaces any delayed retry with an immediate reload.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows start and stop, so person-loaded events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parameter means hide: true hides the confirm button, false shows it.
     */
    public void setConfirmVisible(boolean hide) {
        titleBar.actionButton.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSelectionChanged(ConversationInfo info, boolean checked) {

    }

    @Override
    public void onItemClick2(ConversationInfo info) {

    }

    @Override
    public void onFolderClick(ConversationFolder folder) {

    }

    @Override
    public void onAvatarClick(ConversationInfo info) {

    }

    @Override
    public void onTopClick(ConversationInfo info) {

    }

    @Override
    public void onDeleteClick(ConversationInfo info) {

    }

    @Override
    public void onItemSelected(ConversationInfo info) {

    }

    @Override
    public void onEditClick(ConversationInfo info) {

    }

    @Override
    public void onItemMenu(ConversationInfo info) {
        // Toggles the row exactly as a row tap does.
        toggleConversation(info);
    }

    @Override
    public void onConversationSelected(ConversationInfo info) {
        // Same toggle as onItemMenu and a row tap.
        toggleConversation(info);
    }

    private void bindViews(View view) {
        titleBar = (TitleBarView) view.findViewById(R.id.v_title_bar);
        listView = (LoadSortListView) view.findViewById(R.id.v_load_list);
        deleteButton = (TextView) view.findViewById(R.id.tvDelete);
        moveButton = (TextView) view.findViewById(com.fanzhou.R.id.tvMove);
        dividerView = view.findViewById(R.id.viewDivider);
        loadingView = view.findViewById(R.id.viewLoading);
    }

    public void deleteSelected(final List<ConversationInfo> list) {
        loadingView.setVisibility(View.VISIBLE);
        // snapshot keeps the full selection, and remaining goes to deleteConversations, which
        // drops each ordinary conversation it deletes and keeps folders and other types.
        // Afterwards snapshot minus remaining is exactly the deleted ordinary items, and only
        // those leave list: for [chat A, folder F], remaining ends as [F], snapshot as [A], list
        // as [F].
        final List<ConversationInfo> snapshot = new ArrayList<>(list);
        final List<ConversationInfo> remaining = new ArrayList<>(list);

        TaskExecutor.getInstance()
                .execute(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return deleteConversations(remaining);
                    }
                }, executor)
                .setCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        snapshot.removeAll(remaining);
                        list.removeAll(snapshot);
                        // True means no folder deletion started, so the spinner goes now; on false
                        // the folder callback hides it later.
                        if (result) {
                            loadingView.setVisibility(View.GONE);
                            refreshAll();
                        }
                        loadConversations();
                    }

                    @Override
                    public void onError(Throwable error) {
                        loadingView.setVisibility(View.GONE);
                        snapshot.removeAll(remaining);
                        list.removeAll(snapshot);
                        ToastUtils2.show(activity, R.string.message_unknown_error);
                        refreshAll();
                        loadConversations();
                    }
                });
    }

    /**
     * Takes the manager's conversations, runs them through folderManager.attachFolders, and keeps
     * non-null entries whose title contains the keyword; with a null or empty keyword, as in
     * loadConversations, every non-null entry is kept.
     */
    private void addFromManager(List<ConversationInfo> list, String keyword) {
        List<ConversationInfo> search = conversationManager.getMessageSpeciesConversations();

        if (!search.isEmpty()) {
            folderManager.attachFolders(search, true);

            for (ConversationInfo info : search) {
                addIfMatches(list, info, keyword);
            }
        }
    }

    // Ordinary conversations are deleted locally; folders are deleted through the folder manager
    public boolean deleteConversations(List<ConversationInfo> list) {
        // Runs on the worker thread. Types 1, 2 and 11 are deleted at once and removed from the
        // list in place; type 21 ids are joined with a trailing comma, so folders f1 and f2 give
        // "f1,f2,"; other types stay in the list untouched.
        StringBuilder ids = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            ConversationInfo info = list.get(i);

            if (info.getType() == 1 || 
		info.getType() == 2 || 
		info.getType() == 11) {
                ChatManager.deleteConversation(getContext(), info.getId());
                list.remove(i);
                // Steps back after the removal so the element that shifted into slot i is not
                // skipped: for [A, B] with A deleted, i becomes -1, then 0, which is B.
                i -= 1;
            } else if (info.getType() == 21) {
                ids.append(info.getId()).append(",");
            }
        }

        if (ids.length() > 0) {
            // The folder request is posted to the main-thread handler, and returning false tells
            // deleteSelected that a folder deletion is pending and the spinner must stay.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    folderManager.deleteFolder(ids.toString(), new DefaultTaskCallback() {
                        @Override
                        public void onPostExecute(Object o) {
                            if (ImageLoader2.isFinishing(activity)) {
                                return;
                            }

                            loadingView.setVisibility(View.GONE);
                            // A null result only hides the spinner; a result other than 1 shows
                            // the returned message or a generic error; a result of 1 clears the
                            // whole selection and reloads.
                            if (o == null) {
                                return;
                            }

                            TData data = (TData) o;

                            if (data == null || data.getResult() != 1) {
                                String msg = data.getErrorMsg();

                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.message_unknown_error);
                                }
                                ToastUtils2.showText(activity, msg);
                            } else {
                                selectedConversations.clear();
                                loadConversations();
                                refreshAll();
                            }
                        }

                        @Override
                        public void onPreExecute() {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            return false;
        }

        return true;
    }

    private void addIfMatches(List<ConversationInfo> list, ConversationInfo info, String keyword) {
        if (info == null) return;

        if (matchesTitle(info, keyword)) list.add(info);
    }

    /**
     * A null or empty keyword matches everything; otherwise the title must be non-null and contain
     * the keyword.
     */
    private boolean matchesTitle(ConversationInfo info, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (info.getTitle() == null) return false;
            if (!info.getTitle().contains(keyword)) return false;
        }
        return true;
    }

    @Override
    public void drop(int position, int move) {
        // Keep the dropped item within the pinned section
        if (move >= topCount) move = topCount - 1;
        // Moves the row from position to the clamped target in the shown list: with topCount 3, a
        // drop at 5 lands at 2. The order lives only in memory until the confirm button, shown
        // below, saves it.
        ConversationInfo dropped = conversations.remove(position);
        this.conversations.add(move, dropped);
        adapter.notifyDataSetChanged();
        setConfirmVisible(false);
    }
}
