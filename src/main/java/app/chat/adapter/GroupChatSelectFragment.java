/*
 * Lists the user's group chats and lets the screen pick one or several of them, either to return a
 * selection, open a chat, forward shared content into the chosen conversation, or gather the
 * members of the chosen groups into a new chat. Group data flows from GroupCache through
 * loadGroups, which filters and prunes it into allGroups, and then through loadConversations,
 * which turns it into the conversationList shown by the adapter. Both background steps run on one
 * single-thread executor, so a conversation build always sees the groups the preceding load
 * stored. EventBus events and a Handler message throttle repeated reloads. Launched screens report
 * back through onActivityResult, keyed by the request codes declared at the top.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupSearchActivity;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.async.DefaultTaskCallback;
import app.base2.Codes;
import app.base2.SearchListViewFragment;
import e.g.u.chat.model.GroupWrapper;
import e.g.u.chat.model.IndexedTag;
import e.g.u.chat.model2.ConversationChangedEvent;
import app.chat.model2.PersonLoadedEvent;
import app.choice.ChoiceController;
import app.forward.AttachmentFactory;
import app.lifecycle.FragmentLauncher;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.player.session.SessionContext;
import app.search.ui.FragmentIntents;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.video.upload.ConversationSender;
import app.video.upload.GroupCache;
import topic.body.ForwardHistoryManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the adapter's action listener, so swipe-menu delete requests from rows arrive in
 * onDeleteClick.
 */
public class GroupChatSelectFragment extends SearchListViewFragment
    implements ConversationAdapter.ConversationActionListener {
    
    // 请求码常量
    public static final int REQUEST_PICK_CONVERSATION = 1;
    public static final int REQUEST_CHAT_DETAIL = 65316;
    public static final int REQUEST_CREATE_CHAT = 5;
    public static final int REQUEST_SHARE_CONTENT = 8;
    
    // Handler 消息类型
    public static final int MSG_REFRESH_CONVERSATIONS = 1;
    
    // 字段声明
    public int selectMode;
    /**
     * Groups as last loaded, after keyword filtering and removal of hidden or dissolved groups;
     * null until the first load, which loadGroups uses to tell whether the full list still has to
     * be fetched.
     */
    public List<GroupWrapper> allGroups;
    public ConversationListAdapter listAdapter;
    /**
     * Same list instance the adapter was built with, so loadConversations refills it in place with
     * clear and addAll and then notifies the adapter instead of replacing it.
     */
    public List<ConversationInfo> conversationList;
    /**
     * Conversation remembered while the share screen is open, so the REQUEST_SHARE_CONTENT result
     * knows where to send the returned content.
     */
    public ConversationInfo pendingConversation;
    public boolean choiceMode = false;
    /**
     * Upper bound on picked conversations, enforced in toggleSelection; a positive "maxcount"
     * argument overrides the default of 30.
     */
    public int maxSelectCount = 30;
    public String title = "";
    public int chatSource;
    public boolean onlyChoicePerson = false;
    
    public ConversationManager conversationManager;
    public Handler handler;
    /**
     * One worker thread, so group loads and conversation builds queue behind each other instead of
     * racing on allGroups; onDestroy stops it.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True while a conversation build is in flight; further load requests during that time are
     * deferred by 500 ms through the handler.
     */
    public boolean loading = false;
    /**
     * Picked conversations, also shared with the adapter so rows can show their checked state.
     */
    public ArrayList<ConversationInfo> selectedConversations = new ArrayList<>();
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Time of the last finished conversation build, used by the event handlers to throttle
     * reloads.
     */
    public long lastLoadTime = 0;
    public String searchKeyword;
    public static boolean autoRefreshEnabled = true;

    /**
     * 创建转发结果回调
     */
    private DefaultTaskCallback createForwardCallback(final List<ConversationInfo> conversations) {
        // Builds the callback used after forwarding content from the share screen. Result 1
        // records every target conversation in the forward history and shows the success text; 2,
        // 6 and 7 each show their own toast; any other value shows nothing. Whatever the outcome,
        // the activity finishes with RESULT_OK.
        return new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    // 保存到转发历史
                    ForwardHistoryManager historyManager = new ForwardHistoryManager();
                    for (ConversationInfo info : conversations) {
                        historyManager.addConversationForward(activity, info);
                    }
                    ToastUtils2.show(activity, activity.getString(R.string.forward_successful));
                } else if (result.equals(2)) {
                    ToastUtils2.show(activity, activity.getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils2.show(activity, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.show(activity, "不能跟自己聊天");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
    }
    
    /**
     * Reads the launch arguments, creates the handler that services deferred refreshes, and builds
     * the adapter. EventBus registration here is paired with unregistering in onDestroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        conversationManager = ConversationManager.getInstance(this.activity);
        conversationList = new ArrayList<>();

        Bundle args = getArguments();
        if (args != null) {
            selectMode = args.getInt(Codes.EXTRA_FROM);
            choiceMode = args.getBoolean("choiceModel", false);
            onlyChoicePerson = args.getBoolean("onlyChoicePerson", false);
            title = args.getString("title", "");
            chatSource = args.getInt(Codes.EXTRA_FROM3, 0);
            // A missing list comes back as null; the checks below replace it with an empty list
            // and store it back into the arguments, so later intents built from the arguments
            // carry the same lists.
            selectedConversations = args.getParcelableArrayList("selectedItems");
            selectedPersons = args.getParcelableArrayList("selectedPersonItems");
            
            if (selectedConversations == null) {
                selectedConversations = new ArrayList<>();
                args.putParcelableArrayList("selectedItems", selectedConversations);
            }
            if (selectedPersons == null) {
                selectedPersons = new ArrayList<>();
                args.putParcelableArrayList("selectedPersonItems", selectedPersons);
            }
            
            // Example: "maxcount" of 0 or absent keeps 30; "maxcount" of 1 sets the limit to 1 and
            // also turns multi-choice off, so a single tap selects and confirms through
            // handleConversationClick.
            int maxCount = args.getInt("maxcount");
            if (maxCount > 0) {
                maxSelectCount = maxCount;
            }
            if (maxSelectCount == 1) {
                choiceMode = false;
            }
        }
        
        // Created without an explicit Looper, so it binds to the thread running onAttach; deferred
        // refresh messages therefore run loadConversations on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH_CONVERSATIONS) {
                    loadConversations();
                }
            }
        };
        
        listAdapter = new ConversationListAdapter(activity, conversationList);
        // Checkboxes are shown only when multi-choice is on and the screen is not limited to
        // picking persons.
        listAdapter.setChoiceMode(!choiceMode || onlyChoicePerson ? false : true);
        listAdapter.setSelectedItems(selectedConversations);
        listAdapter.setActionListener(this);
    }
    
    /**
     * Sets the title, wires the reload button, search entry, row clicks, checkbox callbacks and
     * the confirm button, and starts the first group load when no external controller drives the
     * list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (!TextUtils.isEmpty(title)) {
            titleBar.tvTitle.setText(title);
        } else {
            titleBar.tvTitle.setText(activity.getString(com.fanzhou.R.string.pcenter_notes_group_addmember_MyGrouChat));
        }
        
        if (choiceMode) {
            if (onlyChoicePerson) {
                titleBar.tvRight.setVisibility(View.GONE);
            } else {
                titleBar.tvRight.setVisibility(View.VISIBLE);
            }
            // Sets the confirm button's text and enabled state from any selection handed in
            // through the arguments.
            updateCommentButton();
        }
        
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadGroups(searchKeyword);
            }
        });
        
        // With a ChoiceController attached, the controller supplies keywords through setKeyword
        // and takes the selection count, so the local title bar and search bar are not used and no
        // load starts here.
        if (listener == null) {
            setupSearchBar();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyChatGroupSearchActivity.class);
                    Bundle args = getArguments();
                    // The arguments, including the current selection lists, go to the search
                    // screen, which reports its picks back under REQUEST_PICK_CONVERSATION.
                    intent.putExtras(args == null ? new Bundle() : args);
                    startActivityForResult(intent, REQUEST_PICK_CONVERSATION);
                }
            });
            // A null keyword loads the full group list once; later calls with an empty keyword
            // return early because allGroups is already set.
            loadGroups((String) null);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        
        // Rows can only be swiped outside the CODE_6 and CODE_15 modes and outside multi-choice.
        if (selectMode != Codes.CODE_6 && selectMode != Codes.CODE_15 && !choiceMode) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        }
        
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo info = (ConversationInfo) parent.getItemAtPosition(position);
                
                // In CODE_15 multi-choice a tap only toggles the row. In other multi-choice modes
                // a tap on an already picked group unpicks it, while a tap on an unpicked one
                // opens the member picker for that group instead of selecting the whole group.
                if (choiceMode) {
                    if (selectMode == Codes.CODE_15) {
                        if (info != null) {
                            GropChatItemView school_Group_Item = (GropChatItemView) view;
                            // The checkbox is flipped before toggleSelection because that method
                            // reads the row's new checked state to decide between adding and
                            // removing.
                            school_Group_Item.checkBox.setChecked(!school_Group_Item.checkBox.isChecked());
                            toggleSelection(info, school_Group_Item);
                        }
                    } else {
                        if (info == null) {
                            return;
                        }
                        boolean isSelected = false;
                        for (int i = 0; i < selectedConversations.size(); i++) {
                            if (info.getId().equals(selectedConversations.get(i).getId())) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected) {
                            GropChatItemView school_Group_Item = (GropChatItemView) view;
                            school_Group_Item.checkBox.setChecked(!school_Group_Item.checkBox.isChecked());
                            toggleSelection(info, school_Group_Item);
                        } else {
                            Intent intent = new Intent(activity, GroupMemberSelectFragment.class);
                            Bundle args = getArguments();
                            // Writes the group id into the fragment's own arguments bundle, so it
                            // persists into later intents built from those arguments.
                            args.putString("imGroupName", info.getId());
                            intent.putExtras(args);
                            FragmentIntents.startFragmentForResult(GroupChatSelectFragment.this, intent, REQUEST_CHAT_DETAIL);
                        }
                    }
                } else {
                    if (info != null) {
                        handleConversationClick(info);
                        // A SessionContext event is posted only after a tap outside multi-choice
                        // that has a row item.
                        EventBus.getDefault().post(new SessionContext(getContext()));
                    }
                }
            }
        });
        
        // Taps on the checkbox itself land here and go through the same selection bookkeeping as
        // row taps.
        listAdapter.setSelectListener(new ConversationListAdapter.ConversationActionListener() {
            @Override
            public void onConversationMenu(ConversationInfo conversationInfo, GropChatItemView school_Group_Item) {
                toggleSelection(conversationInfo, school_Group_Item);
            }

            @Override
            public boolean isFixed(ConversationInfo conversationInfo) {
                return false;
            }
        });
        
        titleBar.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }
    
    /**
     * Backing out always reports RESULT_CANCELED with the launching intent and closes the
     * activity.
     */
    @Override
    public boolean onBackPressed() {
        activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        activity.finish();
        return true;
    }
    
    /**
     * Results from launched screens arrive here, keyed by request code. Depending on the case, the
     * fragment either passes the result straight through and finishes, or merges returned
     * selection lists, or reloads the group list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_CONVERSATION) {
            // In CODE_6 and CODE_15, a successful pick on the search screen is passed straight
            // through as this screen's result.
            if ((selectMode == Codes.CODE_6 || selectMode == Codes.CODE_15) &&
                resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else if (choiceMode) {
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(resultCode, data);
                    activity.finish();
                } else {
                    // A cancelled search in multi-choice still returns its edited selection lists,
                    // which replace the local ones so picks made while searching are kept.
                    ArrayList<ConversationInfo> selected =
                        data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactPersonInfo> selectedPersonItems =
                        data.getParcelableArrayListExtra("selectedPersonItems");
                    selectedConversations.clear();
                    selectedConversations.addAll(selected);
                    selectedPersons.clear();
                    selectedPersons.addAll(selectedPersonItems);
                    listAdapter.notifyDataSetChanged();
                    updateCommentButton();
                }
            } else {
                // 重新加载群组列表
                allGroups = GroupCache.getInstance().getGroupInfos();
                removeHiddenGroups();
                loadConversations();
            }
        } else if (requestCode == REQUEST_CHAT_DETAIL) {
            // The member picker finishes this screen on RESULT_OK; on any other result it returns
            // its current selection, and only the lists it actually returned replace the local
            // ones.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (data == null) return;
                ArrayList<ConversationInfo> selected =
                    data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> selectedPersonItems =
                    data.getParcelableArrayListExtra("selectedPersonItems");
                if (selected != null) {
                    selectedConversations.clear();
                    selectedConversations.addAll(selected);
                }
                if (selectedPersonItems != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selectedPersonItems);
                    selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                }
                listAdapter.notifyDataSetChanged();
                updateCommentButton();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // 如果创建成功，关闭
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SHARE_CONTENT && resultCode == Activity.RESULT_OK && data != null) {
            // 在此处理分享返回的内容
            ArrayList<String> content = data.getStringArrayListExtra("content");
            ArrayList<AlbumItem> bmps = data.getParcelableArrayListExtra("selectedBmp");
            forwardContentTo(pendingConversation, content, bmps);
        }
    }
    
    /**
     * Stops the pending group fetch, drops any queued refresh, interrupts work on the fragment's
     * executor and unregisters from EventBus, in that order, before the base teardown.
     */
    @Override
    public void onDestroy() {
        ConversationManager.getInstance(getActivity()).cancelGroupFetch();
        handler.removeMessages(MSG_REFRESH_CONVERSATIONS);
        executor.shutdownNow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ========== EventBus 事件处理 ==========
    
    @Subscribe
    public void loadChatGropData(IndexedTag indexed) {
        // Only an event with index 1 and a non-empty text is acted on: that group id is dropped
        // from allGroups and the list is rebuilt without fetching groups again.
        int index = indexed.getIndex();
        String fid = indexed.getText();
        if (index == 1 && !TextUtils.isEmpty(fid)) {
            removeGroupFromList(fid);
            loadConversations();
        }
    }

    /**
     * Throttles reloads after person data loads. Any queued refresh is dropped first, so a burst
     * of events leads to at most one pending reload. Example: an event 300 ms after the last build
     * schedules a reload 500 ms later, while one 800 ms after reloads at once.
     */
    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent holder) {
        handler.removeMessages(MSG_REFRESH_CONVERSATIONS);
        if (System.currentTimeMillis() - lastLoadTime > 500) {
            loadConversations();
        } else {
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CONVERSATIONS, 500);
        }
    }
    
    /**
     * Same throttling as onLoadPersonFinished with a 2000 ms window, delivered on the main thread.
     * For example, a change 1500 ms after the last build is deferred by 2000 ms.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void updateConversation(ConversationChangedEvent holder) {
        handler.removeMessages(MSG_REFRESH_CONVERSATIONS);
        if (System.currentTimeMillis() - lastLoadTime > 2000) {
            loadConversations();
        } else {
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CONVERSATIONS, 2000);
        }
    }

    // ========== ConversationActionListener 接口实现 ==========
    
    @Override
    public void setKeyword(String keyword) {
        // The keyword is kept so the empty-result tip can tell "no data" from "no search result".
        searchKeyword = keyword;
        loadGroups(keyword);
    }

    @Override
    public void setCallback(ChoiceController controller) {
        // Stores the controller in the base class's listener field; onActivityCreated, loadGroups
        // and updateCommentButton all change their behaviour once it is set.
        listener = controller;
    }
    
    @Override
    public void onItemClick2(ConversationInfo conversationInfo) {
    }

    @Override
    public void onAvatarClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onTopClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onItemMenu(ConversationInfo conversationInfo) {
    }

    @Override
    public void onEditClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
    }
    
    @Override
    public void onSelectionChanged(ConversationInfo conversationInfo, boolean isChecked) {
    }
    
    /**
     * The reset action commits the current selection, the same as tapping the confirm button.
     */
    @Override
    public void onReset() {
        confirmSelection();
    }
    
    @Override
    public void onDeleteClick(final ConversationInfo info) {
        // Groups the user owns are dissolved, while other groups are left; the dialog text and the
        // call made on confirm both follow isMyGroup.
        String message = info.isMyGroup() ? "您确定要解散该群聊？" : "您确定要退出该群聊？";
        
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText(message)
              .setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Either button closes the swiped-open row, so the menu does not stay open
                    // after the dialog.
                    listView.closeOpenedItems();
                }
            })
              .setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    destroyOrLeaveGroup(info.getId(), info.isMyGroup());
                    listView.closeOpenedItems();
                }
            })
              .show();
    }

    @Override
    public void onItemSelected(ConversationInfo conversationInfo) {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    // ========== 内部方法 ==========
    
    private void handleConversationClick(ConversationInfo info) {
        // Handles a tap outside multi-choice; the branches are checked in order, so the group-type
        // check only applies outside CODE_6 and CODE_15. CODE_6 opens the member picker when
        // chatSource is CODE_20 and otherwise forwards to the conversation. CODE_15 returns the
        // single conversation as the result. A type 2 conversation opens the member picker or the
        // chat screen. Otherwise a single-pick screen selects the conversation and confirms it.
        if (selectMode == Codes.CODE_6) {
            if (chatSource == Codes.CODE_20) {
                openGroupDetail(info);
            } else {
                confirmForwardToConversation(info);
            }
        } else if (selectMode == Codes.CODE_15) {
            ArrayList<ConversationInfo> selected = new ArrayList<>();
            selected.add(info);
            Intent intent = new Intent();
            intent.putExtra("selectedItems", selected);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (info.getType() == 2) {
            if (chatSource == Codes.CODE_20) {
                openGroupDetail(info);
            } else {
                Intent intent = new Intent(activity, ChattingActivity.class);
                intent.putExtra("imGroupName", info.getId());
                intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_17);
                startActivity(intent);
            }
        } else if (maxSelectCount == 1) {
            selectedConversations.clear();
            selectedConversations.add(info);
            confirmSelection();
        }
    }

    /**
     * Puts the group id and title into the fragment's own arguments and opens the member picker
     * with them; its answer comes back under REQUEST_CHAT_DETAIL.
     */
    private void openGroupDetail(ConversationInfo info) {
        Bundle args = getArguments();
        args.putString("imGroupName", info.getId());
        args.putString("topTitle", info.getTitle());
        FragmentLauncher.startFragmentForResult(this, GroupMemberSelectFragment.class, args, REQUEST_CHAT_DETAIL);
    }

    /**
     * Starts creating a chat with the given persons and no text or image content.
     */
    private void createGroupWithPersons(ArrayList<ContactPersonInfo> persons) {
        createChatWithPersons("", null, persons);
    }
    
    /**
     * Opens the create-chat screen with the chosen persons wrapped in a SelPersonInfo. Only in
     * CODE_6 are the text and images turned into message bodies, text first and then each image
     * that converts; the list is attached only when it is not empty. An empty person list shows a
     * toast and opens nothing.
     */
    private void createChatWithPersons(String attachment, List<AlbumItem> bodies,
                                      ArrayList<ContactPersonInfo> contactPersonInfos) {
        if (contactPersonInfos.isEmpty()) {
            ToastUtils2.show(getActivity(), "请选择联系人");
            return;
        }
        
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = getArguments();
        if (args == null) args = new Bundle();

        SelPersonInfo info = new SelPersonInfo();
        info.setStaticPersonData(contactPersonInfos);
        args.putParcelable("selPersonInfo", info);
        
        if (selectMode == Codes.CODE_6) {
            ArrayList<ChatMessageBody> msgs = new ArrayList<>();
            if (!TextUtils.isEmpty(attachment)) {
                ChatMessageBody body = AttachmentFactory.createTextBody(attachment);
                msgs.add(body);
            }
            
            if (bodies != null && !bodies.isEmpty()) {
                for (AlbumItem bitmap : bodies) {
                    ChatMessageBody body = AttachmentFactory.albumImageBody(bitmap);
                    if (body != null) {
                        msgs.add(body);
                    }
                }
            }
            
            if (!msgs.isEmpty()) {
                args.putParcelableArrayList("chatMessageBodyList", msgs);
            }
        }
        
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }
    
    /**
     * Keeps selectedConversations in step with the row's checked state. Unchecking removes the
     * first entry with the same id, matched by id because the stored object may differ from the
     * row's. Checking past the limit is undone: with maxSelectCount 30 and 30 already picked, the
     * toast shows, the box is unchecked, and nothing is added.
     */
    private void toggleSelection(ConversationInfo info, GropChatItemView view) {
        if (!view.isItemChecked()) {
            for (int i = 0; i < selectedConversations.size(); i++) {
                String id = selectedConversations.get(i).getId();
                if (info.getId().equals(id)) {
                    selectedConversations.remove(i);
                    break;
                }
            }
        } else {
            if (selectedConversations.size() >= maxSelectCount) {
                ToastUtils2.show(activity, "目前最多只支持" + maxSelectCount + "个选项哦");
                view.checkBox.setChecked(false);
                return;
            }
            selectedConversations.add(info);
        }
        updateCommentButton();
    }
    
    /**
     * Commits the selection; it does nothing when neither conversations nor persons are picked. In
     * CODE_4, the admins and members of every picked group that ChatManager knows are merged with
     * the picked persons into a set, then a chat is created with them. A ContactPersonInfo built
     * from a uid merges with another only if that class's equals and hashCode treat them as equal.
     * Other modes finish with the arguments as the result, plus the picked conversations in
     * CODE_15.
     */
    private void confirmSelection() {
        if (selectedConversations.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }
        
        if (selectMode == Codes.CODE_4) {
            Set<ContactPersonInfo> allMembers = new HashSet<>();
            
            for (int i = 0; i < selectedConversations.size(); i++) {
                // Groups that ChatManager does not return are skipped, so their members are not
                // added.
                EMGroup group = ChatManager.getGroup(selectedConversations.get(i).getId());
                if (group != null) {
                    List<String> admins = new ArrayList<>(group.getAdminList());
                    admins.addAll(group.getMembers());
                    
                    if (admins.size() > 0) {
                        for (int j = 0; j < admins.size(); j++) {
                            ContactPersonInfo info = new ContactPersonInfo();
                            info.setUid(admins.get(j));
                            allMembers.add(info);
                        }
                    }
                }
            }
            
            allMembers.addAll(selectedPersons);
            ArrayList<ContactPersonInfo> allMemberList = new ArrayList<>(allMembers);
            createGroupWithPersons(allMemberList);
        } else {
            Intent intent = new Intent();
            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }
            if (selectMode == Codes.CODE_15) {
                intent.putExtra("selectedItems", selectedConversations);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
    
    /**
     * Forwards to one conversation. With no attachment, picture or text lists in the arguments it
     * asks for confirmation and then sends the prepared message bodies. Otherwise it opens the
     * share screen with those lists and remembers the target for the returned result. Does nothing
     * when the fragment has no arguments.
     */
    private void confirmForwardToConversation(final ConversationInfo info) {
        final Bundle args = getArguments();
        if (args == null) return;
        
        String name = info.getTitle();
        final ArrayList attachments = args.getParcelableArrayList("attachmentList");
        final ArrayList<AlbumItem> pictureList = args.getParcelableArrayList("pictureList");
        final ArrayList<String> textContent = args.getStringArrayList("textContent");

        if (attachments == null && pictureList == null && textContent == null) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            
            // Group conversations show their member count after the name when the chat client
            // reports one above zero, and a plain group label otherwise.
            if (info.getType() == 2) {
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(info.getId());
                if (emGroup != null && emGroup.getMemberCount() > 0) {
                    name = name + "(" + emGroup.getMemberCount() + "人)";
                } else {
                    name = name + "(群聊)";
                }
            }
            
            dialog.setMessageText("确定转发给：\n\n" + name);
            dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
            
            dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                        forwardConversationList(info);
                    }
                });
            dialog.show();
        } else {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + name);
            intent.putExtra("conversationInfo", info);
            intent.putParcelableArrayListExtra("attachment", attachments);
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            intent.putStringArrayListExtra("textContent", textContent);
            pendingConversation = info;
            startActivityForResult(intent, REQUEST_SHARE_CONTENT);
        }
    }
    
    /**
     * Wraps the single target in a list because the sending path works on lists of conversations.
     */
    private void forwardConversationList(ConversationInfo info) {
        List<ConversationInfo> conversationInfos = new ArrayList<>();
        conversationInfos.add(info);
        forwardAttachments(conversationInfos);
    }
    
    /**
     * Wraps the single target in a list for forwardContent.
     */
    private void forwardContentTo(ConversationInfo info, List<String> content, List<AlbumItem> bmps) {
        List<ConversationInfo> conversationInfos = new ArrayList<>();
        conversationInfos.add(info);
        forwardContent(conversationInfos, content, bmps);
    }
    
    /**
     * Sends the prepared "chatMessageBodyList" and the "attachmentList" from the arguments to the
     * given conversations. Each non-empty list gets its own ConversationSender and its own
     * callback. Every callback finishes the activity with RESULT_OK; result 1 also records each
     * target in the forward history.
     */
    private void forwardAttachments(final List<ConversationInfo> conversationInfos) {
        loadingView.setVisibility(View.VISIBLE);

        final Bundle args = getArguments();
        if (args == null) return;

        // 发送 ChatMessageBody
        ArrayList<ChatMessageBody> chatMessageBodyList =
            args.getParcelableArrayList("chatMessageBodyList");
        if (chatMessageBodyList != null && !chatMessageBodyList.isEmpty()) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationInfos);
            sender.sendMessages(chatMessageBodyList, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo info : conversationInfos) {
                            historyManager.addConversationForward(activity, info);
                        }
                        ToastUtils2.show(activity, activity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(activity, activity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        // 发送 Attachment
        List attachmentList = args.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationInfos);
            sender.sendAttachments(attachmentList, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo info : conversationInfos) {
                            historyManager.addConversationForward(activity, info);
                        }
                        ToastUtils2.show(activity, activity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(activity, activity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }
    
    /**
     * Builds message bodies from the returned text lines and from each image that converts, texts
     * first. When the arguments also hold attachments, everything is sent in one call; otherwise
     * only the bodies are sent, and only when there is at least one. In both cases
     * createForwardCallback reports the outcome.
     */
    private void forwardContent(final List<ConversationInfo> conversationInfos,
                               List<String> content, List<AlbumItem> bmps) {
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        if (args == null) return;
        
        List attachmentList = args.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        
        if (content != null && !content.isEmpty()) {
            for (String s : content) {
                chatMessageBodyList.add(AttachmentFactory.createTextBody(s));
            }
        }
        
        if (bmps != null && !bmps.isEmpty()) {
            for (AlbumItem bitmap : bmps) {
                ChatMessageBody body = AttachmentFactory.albumImageBody(bitmap);
                if (body != null) {
                    chatMessageBodyList.add(body);
                }
            }
        }
        
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationInfos);
            sender.sendAttachmentsAndMessages(attachmentList,
                chatMessageBodyList, createForwardCallback(conversationInfos));
        } else if (chatMessageBodyList.size() > 0) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationInfos);
            sender.sendMessages(chatMessageBodyList, createForwardCallback(conversationInfos));
        }
    }
    
    /**
     * Rebuilds conversationList from allGroups on the fragment's executor. A request that arrives
     * while a build is running is folded into one refresh 500 ms later instead of running in
     * parallel. A null allGroups yields null, which leaves the list and title untouched, whereas a
     * null from the builder becomes an empty list.
     */
    private void loadConversations() {
        // Skips the work when the host activity is no longer usable.
        if (ImageLoader2.isInvalidActivity(activity)) {
            return;
        }
        
        if (loading) {
            handler.removeMessages(MSG_REFRESH_CONVERSATIONS);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CONVERSATIONS, 500);
        } else {
            loading = true;
            TaskExecutor.getInstance()
                .execute(new BackgroundTask<List<ConversationInfo>>() {
                    @Override
                    public List<ConversationInfo> doInBackground() {
                        if (allGroups == null) return null;
                        
                        List<ConversationInfo> result =
                            conversationManager.buildConversations(new ArrayList(allGroups));
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        return result;
                    }
                }, executor)
                .addCallback(new TaskCallback<List<ConversationInfo>>() {
                    @Override
                    public void onComplete(List<ConversationInfo> conversationInfos) {
                        // The flag is cleared before the activity check so a build that finishes
                        // after the screen closes does not block later loads.
                        loading = false;
                        if (ImageLoader2.isInvalidActivity(getActivity())) {
                            return;
                        }
                        
                        // Marks the finish time that the event handlers use to decide between an
                        // immediate and a deferred reload.
                        lastLoadTime = System.currentTimeMillis();
                        loadingView.setVisibility(View.GONE);
                        
                        if (conversationInfos != null) {
                            conversationList.clear();
                            conversationList.addAll(conversationInfos);
                            
                            if (conversationList.isEmpty()) {
                                noDataTipView.setTipText(
                                    getString(TextUtils.isEmpty(searchKeyword) ? R.string.has_no_data : com.fanzhou.R.string.common_no_search_result)
                                );
                                noDataTipView.setVisibility(View.VISIBLE);
                                // The footer is hidden or shown 600 ms later instead of at once,
                                // after the list has had time to update.
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.hideFooter();
                                    }
                                }, 600);
                            } else {
                                noDataTipView.setVisibility(View.GONE);
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.showFooter(true, null);
                                    }
                                }, 600);
                            }
                            listAdapter.notifyDataSetChanged();
                            
                            if (!TextUtils.isEmpty(title)) {
                                titleBar.tvTitle.setText(title);
                            } else {
                                // Without a custom title, the default title gets the count
                                // appended, e.g. 12 conversations add "(12)".
                                titleBar.tvTitle.setText(
                                    activity.getString(com.fanzhou.R.string.pcenter_notes_group_addmember_MyGrouChat) +
                                    "(" + conversationInfos.size() + ")"
                                );
                            }
                        }
                    }
                    
                    // A failed build only clears the flag and hides the spinner; the previous list
                    // stays on screen.
                    @Override
                    public void onError(Throwable error) {
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                    }
                });
        }
    }
    
    /**
     * Loads groups from GroupCache on the fragment's executor, either all of them or those
     * matching the keyword, drops hidden and dissolved ones, and then rebuilds the conversations.
     * An empty keyword returns early when an external controller is attached or allGroups is
     * already loaded, so only the first plain load reads the cache.
     */
    private void loadGroups(final String keyword) {
        if (listener != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        if (allGroups != null && TextUtils.isEmpty(keyword)) {
            return;
        }
        
        loadingView.setVisibility(View.VISIBLE);
        
        TaskExecutor.getInstance()
            .execute(new BackgroundTask<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    if (TextUtils.isEmpty(keyword)) {
                        allGroups = GroupCache.getInstance().getGroupInfos();
                    } else {
                        List<GroupWrapper> groups = GroupCache.getInstance().getGroupInfos();
                        allGroups = conversationManager.filterGroups(groups, keyword);
                    }
                    // Pruning runs on the worker thread before the result is posted, so
                    // loadConversations never sees hidden or dissolved groups from this path.
                    removeHiddenGroups();
                    return true;
                }
            }, executor)
            .addCallback(new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    if (ImageLoader2.isInvalidActivity(getActivity())) {
                        return;
                    }
                    
                    if (!result) {
                        loadingView.setVisibility(View.GONE);
                        if (allGroups == null || allGroups.isEmpty()) {
                            ToastUtils2.show(activity, "获取群聊失败");
                        }
                        reloadView.setVisibility(View.VISIBLE);
                        ChatManager.getInstance(activity.getApplicationContext()).login();
                    } else {
                        // The conversation build is queued on the same single-thread executor, so
                        // it runs after this load has stored allGroups.
                        loadConversations();
                    }
                }
                
                @Override
                public void onError(Throwable error) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(activity, "获取群聊失败");
                }
            });
    }
    
    /**
     * Refreshes the selection count; only used in multi-choice. With a controller attached, the
     * controller gets the total; otherwise the title bar button shows the done text with the total
     * in brackets. For example, 2 conversations and 1 person give "(3)" in blue and clickable,
     * while a total of 0 gives the bare text in gray and not clickable.
     */
    private void updateCommentButton() {
        if (!choiceMode) return;
        
        int totalSelected = selectedConversations.size() + selectedPersons.size();
        if (listener != null) {
            listener.onSelectCountChanged(totalSelected);
        } else if (totalSelected == 0) {
            titleBar.tvRight.setText(getString(R.string.comment_done));
            titleBar.tvRight.setClickable(false);
            titleBar.tvRight.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String text = getString(R.string.comment_done) + "(" + totalSelected + ")";
            titleBar.tvRight.setText(text);
            titleBar.tvRight.setClickable(true);
            titleBar.tvRight.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }
    
    /**
     * Walks backwards so removing an entry does not shift the ones still to be checked; going
     * forwards, removing index 2 would move index 3 into slot 2 and skip it.
     */
    private void removeHiddenGroups() {
        if (allGroups != null) {
            for (int i = allGroups.size() - 1; i >= 0; i--) {
                GroupWrapper group = allGroups.get(i);
                if (ConversationManager.isHiddenGroup(group) ||
                    ConversationManager.isDissolved(group)) {
                    allGroups.remove(i);
                }
            }
        }
    }
    
    /**
     * Removes only the first group whose id matches and does nothing on a null list or empty id.
     */
    private void removeGroupFromList(String conversationId) {
        if (allGroups == null || TextUtils.isEmpty(conversationId)) return;
        
        for (int i = 0; i < allGroups.size(); i++) {
            GroupWrapper gw = allGroups.get(i);
            if (conversationId.equals(gw.getGroupId())) {
                allGroups.remove(i);
                return;
            }
        }
    }
    
    /**
     * Dissolves or leaves the group through the chat client. A HyphenateException is turned into a
     * false result. On success the group is removed locally and the list is rebuilt without a new
     * fetch. This task is not given the fragment's executor, so it does not queue behind the load
     * tasks and is not interrupted by onDestroy.
     */
    private void destroyOrLeaveGroup(final String groupId, final boolean isDestroy) {
        loadingView.setVisibility(View.VISIBLE);
        
        TaskExecutor.getInstance()
            .execute(new BackgroundTask<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    boolean result = false;
                    try {
                        if (isDestroy) {
                            EMClient.getInstance()
                                .groupManager()
                                .destroyGroup(groupId);
                        } else {
                            EMClient.getInstance()
                                .groupManager()
                                .leaveGroup(groupId);
                        }
                        result = true;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            })
            .addCallback(new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    loadingView.setVisibility(View.GONE);
                    if (result) {
                        removeGroupFromList(groupId);
                        loadConversations();
                    } else {
                        ToastUtils2.show(activity, "操作失败！");
                    }
                }
                
                @Override
                public void onError(Throwable error) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(activity, "操作失败！");
                }
            });
    }
}
