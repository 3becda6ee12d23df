/*
 * Lets the user browse, pick, open or forward to chat groups from a list that
 * MyChatGroupsViewModel fills, and the from, source, choiceModel, maxcount and contrastFrom
 * arguments decide which of these it does. onAttach reads the arguments and builds the adapter.
 * onActivityCreated attaches the view model observers and sets up the title bar, swipe mode and
 * listeners, then loads the list at once, or, when a ChoiceController is attached, only once a
 * search keyword arrives. Taps go through onItemToggle: in choice mode they change selectedItems
 * or open GroupMemberSelectFragment, otherwise onConversationClick opens a chat, returns the group
 * or starts a forward. Child screens report back through onActivityResult, keyed by the REQUEST_
 * constants, and submitSelection and the forward callbacks end by setting a result and finishing
 * the host activity.
 */
package app.chat.adapter;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.elnoren.mobile.chat.viewmodel.MyChatGroupsViewModel;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.choice.ChoiceController;
import e.g.u.chat.model.GroupWrapper;
import e.g.u.chat.model.IndexedTag;
import app.base2.Codes;
import app.base2.SearchListViewFragment;
import app.forward.AttachmentFactory;
import app.lifecycle.FragmentLauncher;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.video.upload.ConversationSender;
import app.user.profile.UserNameChecker;
import app.player.session.SessionContext;
import app.async.DefaultTaskCallback;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import topic.body.ForwardHistoryManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupSelectFragment extends SearchListViewFragment implements ConversationAdapter.ConversationActionListener {
    /**
     * Request codes that onActivityResult dispatches on, so each must stay distinct;
     * REQUEST_SELECT_MEMBERS goes to FragmentLauncher.startFragmentForResult, the others to
     * startActivityForResult.
     */
    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_CREATE_CHAT = 5;
    public static final int REQUEST_SHARE_TO_CHAT = 8;//选择分享聊天
    public static final int REQUEST_SELECT_MEMBERS = 65316;//选择私聊好友或群聊
    /**
     * Backing list shared with the adapter from onAttach on; the view model observer clears and
     * refills it in place, so replacing the reference later would leave the adapter showing the
     * old list.
     */
    public List<ConversationInfo> conversations;
    public ConversationListAdapter adapter;
    public int from;
    /**
     * Conversation picked in showForwardConfirm just before ShareToChatActivity is launched; the
     * REQUEST_SHARE_TO_CHAT result carries no conversation, so this field tells
     * forwardContentToConversation where to send.
     */
    public ConversationInfo currentConversation;
    /**
     * Chats picked in this session; the adapter gets this same list in onAttach, so additions and
     * removals show after notifyDataSetChanged, and submitSelection returns it under
     * "selectedItems".
     */
    public ArrayList<ConversationInfo> selectedItems = new ArrayList<>();// 选中项
    /**
     * Chats passed in as already selected; they are locked: isFixed reports them to the adapter
     * and toggleItemSelection refuses to change them, both matching by id.
     */
    public ArrayList<ConversationInfo> initialSelectedItems = new ArrayList<>();// 初始选中项
    /**
     * Contacts chosen on other screens; together with selectedItems it decides whether
     * submitSelection does anything, and in the create-chat flow it is merged into the member set.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();// 选中项
    public boolean choiceMode = false;//多个选择
    public boolean onlyChoicePerson = false;//只能选人
    public MyChatGroupsViewModel viewModel;
    /**
     * Hard cap on selectedItems; the default 30 is replaced only by a positive "maxcount"
     * argument, and a cap of 1 also turns multi-select off in onAttach.
     */
    public int maxCount = 30;
    public String title = "";
    public int source;
    /**
     * Second cap read from "selectmaxCount"; the default -1 skips the check, otherwise reaching it
     * shows selectMaxCountTips.
     */
    public int selectMaxCount;
    public String selectMaxCountTips;
    /**
     * When it equals "contrast", only one chat can be held: adding one clears the others, tapping
     * a selected one reopens its member picker, and submitSelection checks its size against
     * maxPerson.
     */
    public String contrastFrom;
    /**
     * Member limit for the contrast check; with the default 0 any chosen group whose getShowNum is
     * above 0 is refused at submit.
     */
    public int maxPerson;
    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Sends back the host activity's own launching Intent, with this fragment's arguments
        // merged in, as RESULT_CANCELED, so the caller can still read bundle values such as the
        // stored "selectedItems" list.
        Intent data = activity.getIntent();
        data.putExtras(getArguments());
        activity.setResult(Activity.RESULT_CANCELED, data);
        activity.finish();
        return true;
    }

    @Override
    public void setKeyword(String keyword) {
        // The keyword is stored before loading because the observer reads it to pick the
        // empty-list tip and to decide whether to put the count in the title.
        this.keyword = keyword;
        loadConversationList(keyword);
    }

    @Override
    public void onReset() {
        // A reset submits instead of clearing; submitSelection returns early when neither chats
        // nor contacts are selected.
        submitSelection();
    }

    @Override
    public void onFolderClick(ConversationFolder conversationFolder) {
    }

    @Override
    public void onItemClick2(ConversationInfo conversationInfo) {
    }

    @Override
    public void onAvatarClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onDeleteClick(final ConversationInfo info) {
        // Owned groups get the dissolve prompt and others the leave prompt; the same isMyGroup
        // flag goes to searchConversations so the action matches the text.
        String msg = info.isMyGroup() ? "您确定要解散该群聊？" : "您确定要退出该群聊？";
        new CustomerDialog(activity).setMessageText(msg).setCancelButton(getString(R.string.comment_cancle), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes the swiped-open row so the list returns to its
                                // resting state.
                                listView.closeOpenedItem();
                            }
                        }).setConfirmButton(getString(com.fanzhou.R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the leave or dissolve through the view model; its outcome comes
                        // back through the observers, which hide the loading view.
                        searchConversations(info.getId(), info.isMyGroup());
                        listView.closeOpenedItem();
                    }
                }).show();
    }

    @Override
    public void onTopClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onEditClick(ConversationInfo conversationInfo) {
    }

    @Override
    public void onSelectionChanged(ConversationInfo conversationInfo, boolean selected) {
    }

    @Override
    public void onItemMenu(ConversationInfo conversationInfo) {
    }

    @Override
    public void onItemSelected(ConversationInfo conversationInfo) {
    }

    @Override
    public void setCallback(ChoiceController controller) {
        // Once a controller is set the fragment runs embedded: the title bar is hidden, no search
        // bar is wired, lists load only for non-empty keywords, and selection counts go to the
        // controller instead of the Done button.
        listener = controller;
    }

    /**
     * EventBus subscriber; it receives events only between the register in onAttach and the
     * unregister in onDestroy.
     */
    @Subscribe
    public void loadChatGropData(IndexedTag indexedTag) {
        int index = indexedTag.getIndex();
        String chatGroupid = indexedTag.getText();
        // Only a tag with index 1 and a non-empty text loads a single group; every other tag is
        // ignored.
        if (index == 1 && !TextUtils.isEmpty(chatGroupid)) {
            loadGroupById(chatGroupid);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must stay paired with the unregister in onDestroy; EventBus throws if the same
        // subscriber is registered twice without unregistering.
        EventBus.getDefault().register(this);
        conversations = new ArrayList<>();
        viewModel = ViewModelProviders.of(this).get(MyChatGroupsViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            from = arguments.getInt(Codes.EXTRA_FROM);
            source = arguments.getInt(Codes.EXTRA_SOURCE, 0);
            title = arguments.getString("title", "");
            choiceMode = arguments.getBoolean("choiceModel", false);
            onlyChoicePerson = arguments.getBoolean("onlyChoicePerson", false);
            // Preselected chats go into initialSelectedItems, where they are locked, not into
            // selectedItems, so selectedItems starts empty and counts only new picks against the
            // caps.
            ArrayList<ConversationInfo> selectedChats = arguments.getParcelableArrayList("selectedItems");
            selectedPersons = arguments.getParcelableArrayList("selectedPersonItems");
            if (selectedChats == null) {
                selectedItems = new ArrayList<>();
                // An empty list is stored under the key so later reads of these arguments find a
                // list instead of null.
                arguments.putParcelableArrayList("selectedItems", selectedItems);
            } else {
                initialSelectedItems.addAll(selectedChats);
            }
            if (selectedPersons == null) {
                selectedPersons = new ArrayList<>();
                arguments.putParcelableArrayList("selectedPersonItems", selectedPersons);
            }
            int count = arguments.getInt("maxcount");
            // Zero or a missing "maxcount" keeps the default cap of 30.
            if (count > 0) {
                maxCount = count;
            }
            // 只能选一项时不使用多选模式
            if (maxCount == 1) {
                choiceMode = false;
            }
            selectMaxCount = arguments.getInt("selectmaxCount", -1);
            selectMaxCountTips = arguments.getString("selectmaxCountTips", "");
            contrastFrom = arguments.getString("contrastFrom", "");
            maxPerson = arguments.getInt("maxPerson", 0);
        }
        adapter = new ConversationListAdapter(activity, conversations);
        // Checkboxes are shown only when multi-select is on and chats, not just people, may be
        // picked.
        adapter.setChoiceMode(choiceMode && !onlyChoicePerson);
        adapter.setSelectedItems(selectedItems);
        adapter.setActionListener(this);
        adapter.setFrom(from);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending group fetch so it does not finish after the fragment is gone, then
        // unregisters from EventBus before the base teardown.
        ConversationManager.getInstance(getActivity()).cancelGroupFetch();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observers are attached first, so the load started further down reports through them.
        observeViewModel();
        if (!TextUtils.isEmpty(title)) {
            titleBar.titleView.setText(title);
        } else {
            titleBar.titleView.setText(activity.getString(com.fanzhou.R.string.pcenter_notes_group_addmember_MyGrouChat));
        }
        // In person-only mode the Done button is hidden; otherwise updateDoneButton gives it its
        // starting state, which is greyed and not clickable while nothing is selected.
        if (choiceMode) {
            if (onlyChoicePerson) {
                titleBar.rightButton.setVisibility(View.GONE);
            } else {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            }
            updateDoneButton();
        }
        // Standalone use wires the search bar and loads every group with no filter; embedded use
        // hides the title bar and waits for setKeyword.
        if (listener == null) {
            setupSearchBar();
            loadConversationList((String)null);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        // Swiping is switched off for member selection and switched on only for plain browsing:
        // not forward, select-group or send-to-group, and not choice mode. Any other case leaves
        // the list's swipe mode untouched.
        if (source == Codes.SOURCE_SELECT_MEMBER) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        } else {
            if (from != Codes.FROM_FORWARD && from != Codes.FROM_SELECT_GROUP && from != Codes.FROM_SEND_TO_GROUP && !choiceMode) {
                listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
            }
        }
        // The adapter is set after the swipe mode and before bindListeners, which also installs
        // the adapter's select listener.
        listView.setAdapter(adapter);
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH) {
            // In the forward, select-group and send-to-group flows, a confirmed search result is
            // handed straight to the caller and this screen closes too.
            if ((from == Codes.FROM_FORWARD || from == Codes.FROM_SELECT_GROUP || from == Codes.FROM_SEND_TO_GROUP) && (resultCode == Activity.RESULT_OK)) {// 分享
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                if (choiceMode) {
                    if (resultCode == Activity.RESULT_OK) {
                        activity.setResult(resultCode, data);
                        activity.finish();
                    } else {
                        if (data != null) {
                            ArrayList<ConversationInfo> selectedChats = data.getParcelableArrayListExtra("selectedItems");
                            ArrayList<ContactPersonInfo> selectedPersonList = data.getParcelableArrayListExtra("selectedPersonItems");
                            selectedItems.clear();
                            selectedItems.addAll(selectedChats);
                            selectedPersons.clear();
                            selectedPersons.addAll(selectedPersonList);
                            adapter.notifyDataSetChanged();
                            updateDoneButton();
                        }
                    }
                } else {
                    // Outside choice mode the full list is reloaded with no keyword after
                    // returning from search.
                    loadConversationList((String)null);
                }
            }
        } else if (requestCode == REQUEST_SELECT_MEMBERS) {
            // A confirmed member pick is passed on to the caller; only the select-contacts flow
            // also adds this screen's chat selection to that result.
            if (resultCode == Activity.RESULT_OK) {
                if (from == Codes.FROM_SELECT_CONTACTS) {
                    data.putExtra("selectedItems", selectedItems);
                }
                activity.setResult(resultCode, data);
                activity.finish();
            } else {
                // A cancelled pick with no data keeps the current selection.
                if (data == null)
                    return;

                ArrayList<ConversationInfo> selectedChats = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> selectedPersonList = data.getParcelableArrayListExtra("selectedPersonItems");
                // Each list is replaced only when its extra is present, so a missing extra keeps
                // the current picks.
                if(selectedChats!=null) {
                    selectedItems.clear();
                    selectedItems.addAll(selectedChats);
                }
                if(selectedPersonList!=null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selectedPersonList);
                    selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                }
                updateDoneButton();
            }

        } else if (requestCode == REQUEST_CREATE_CHAT) {// 创建群
            if (resultCode == Activity.RESULT_OK) {
                // A created chat ends this screen with an empty OK intent; the arguments and
                // selections are not passed on.
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT) {
            // ShareToChatActivity returns the edited text under "content" and chosen images under
            // "selectedBmp"; both are sent to the conversation saved in currentConversation.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> texts = data.getStringArrayListExtra("content");
                ArrayList albums = data.getParcelableArrayListExtra("selectedBmp");
                forwardContentToConversation(currentConversation, texts, albums);
            }
        }
    }

    /**
     * Done-button state follows selectedItems.size(), and only in choice mode. Embedded, the count
     * goes to the controller. Standalone, 0 gives plain greyed "done" that cannot be clicked, and
     * 3 gives blue, clickable "done(3)".
     */
    private void updateDoneButton() {
        if (!choiceMode) {
            return;
        }
        int size = selectedItems.size();
        if (listener != null) {
            listener.onSelectCountChanged(size);
        } else {
            if (size == 0) {
                titleBar.rightButton.setText(getString(R.string.comment_done));
                titleBar.rightButton.setClickable(false);
                titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
            } else {
                titleBar.rightButton.setText(getString(R.string.comment_done) + "(" + size + ")");
                titleBar.rightButton.setClickable(true);
                titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            }
        }
    }

    private void loadConversationList(String key) {
        // Embedded with an empty key, nothing is requested and the list keeps its contents until a
        // search term arrives.
        if (listener != null && TextUtils.isEmpty(key)) {
            return;
        }
        // Only the send-to-group flow asks for all groups; every other flow limits the load to the
        // user's own groups.
        boolean myGroupOnly = from != Codes.FROM_SEND_TO_GROUP;
        viewModel.loadGroups(key, myGroupOnly);
    }

    private void observeViewModel() {
        // A non-null list replaces the shared conversations contents; a null list means nothing
        // was obtained, so the list is left alone and a ChatManager login is started instead.
        viewModel.getConversations().observe(this, (Observer<List<ConversationInfo>>) list -> {
            loadingView.setVisibility(View.GONE);
            if (list != null) {
                conversations.clear();
                if (!list.isEmpty()) {
                    conversations.addAll(list);
                    noDataTipView.setVisibility(View.GONE);
                } else {
                    // The empty tip tells an empty data set (no keyword) apart from a search with
                    // no matches.
                    noDataTipView.setTipText(TextUtils.isEmpty(keyword) ? getString(R.string.has_no_data)
                                    : getString(com.fanzhou.R.string.common_no_search_result)
                    );
                    noDataTipView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // The list's resetState runs 600 ms after the refresh, not at once.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.resetState();
                    }
                }, 600);
                // The count goes into the title only while a keyword is set and no custom title
                // was passed; for example, 4 matches give the default group title followed by
                // "(4)".
                if (!TextUtils.isEmpty(keyword)) {
                    if (!TextUtils.isEmpty(title)) {
                        titleBar.titleView.setText(title);
                    } else {
                        titleBar.titleView.setText(activity.getString(com.fanzhou.R.string.pcenter_notes_group_addmember_MyGrouChat) + "(" + conversations.size() + ")");
                    }
                }
            }else {
                ChatManager.getInstance(activity.getApplicationContext()).login();
            }
        });

        // Failure path: hides the loading view, shows the result's message, then a fixed failure
        // toast.
        viewModel.getResultLiveData().observe(this, (Observer<Result<String>>) result -> {
            loadingView.setVisibility(View.GONE);
            ToastUtils2.showText(getContext(), result.getMessage());
            ToastUtils2.showText(activity, "获取群聊失败");

        });
    }

    private void loadGroupById(String key) {
        viewModel.loadGroup(key);
    }


    /**
     * Tells whether sending to a group is blocked by a mute. A null conversation or a group
     * ChatManager cannot find counts as allowed. In a muted group, type 11 lets only users whose
     * course info marks them as teacher through; other types let only the group owner through,
     * compared by uid with the current user.
     */
    private boolean isConversationForbidden(ConversationInfo conversation) {
        if (conversation == null)
            return false;

        GroupWrapper groupWrapper = ChatManager.getGroupWrapper(conversation.getId());
        if (groupWrapper == null)
            return false;

        boolean result;
        if (conversation.getType() == 11) {
            boolean isSilent = ChatManager.isSilentGroup(groupWrapper.getGroup());
            result = isSilent && !conversation.getChatCourseInfo().isTeacher();
        } else {
            boolean isSilent = ChatManager.isSilentGroup(groupWrapper.getGroup());
            result = isSilent && !TextUtils.equals(groupWrapper.getOwner(), AccountManager.getInstance().getCurrentUser().getUid());
        }
        return result;
    }

    private void onConversationClick(final ConversationInfo conversationInfo) {
        // In forwarding, a member-selection source opens the group's member picker; otherwise the
        // forward is confirmed first.
        if (from == Codes.FROM_FORWARD) {//分享
            if (source == Codes.SOURCE_SELECT_MEMBER) {
                setupGroupChatSettings(conversationInfo);
            } else {
                showForwardConfirm(conversationInfo);
            }
        } else if (from == Codes.FROM_SELECT_GROUP || from == Codes.FROM_SEND_TO_GROUP) {
            // Sending to a group first checks the mute state and then that the user's name is
            // complete; failing either keeps the screen open with nothing returned.
            if(from == Codes.FROM_SEND_TO_GROUP){
            	if(isConversationForbidden(conversationInfo)){
                    ToastUtils2.showText(activity,  "该群聊已禁言");
                    return;
                }
                if(!UserNameChecker.requireCompleteUserName(activity, false)){
                	return;
                }
            }
            // Returns the tapped group as a one-item "selectedItems" list and closes the screen.
            ArrayList<ConversationInfo> selectedList = new ArrayList<>();
            selectedList.add(conversationInfo);
            Intent data = new Intent();
            data.putExtra("selectedItems", selectedList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            // Type 2 opens the chat, or the member picker when selecting members; other types do
            // something only when maxCount is 1, where the tap becomes the whole selection and is
            // submitted at once.
            if (conversationInfo.getType() == 2) {
                if (source == Codes.SOURCE_SELECT_MEMBER) {
                    setupGroupChatSettings(conversationInfo);
                } else {
                    Intent intent = new Intent(activity, ChattingActivity.class);
                    intent.putExtra("imGroupName", conversationInfo.getId());
                    intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_GROUP_LIST);
                    startActivity(intent);
                }
            } else {
                if (maxCount == 1) {
                    // 只允许选择一项，直接返回
                    selectedItems.clear();
                    selectedItems.add(conversationInfo);
                    submitSelection();
                }
            }
        }
    }

    private void setupGroupChatSettings(ConversationInfo conversationInfo) {
        // Writes imGroupName and topTitle into this fragment's own arguments bundle and hands that
        // bundle to GroupMemberSelectFragment, so it inherits every other argument; its answer
        // arrives as REQUEST_SELECT_MEMBERS.
        Bundle arguments = getArguments();
        arguments.putString("imGroupName", conversationInfo.getId());
        arguments.putString("topTitle", conversationInfo.getTitle());
        FragmentLauncher.startFragmentForResult(this, GroupMemberSelectFragment.class, arguments, REQUEST_SELECT_MEMBERS);
    }

    /**
     * Wraps one conversation in a list because the sender and history code work on lists of
     * targets.
     */
    private void forwardSingleConversation(ConversationInfo conversationInfo) {
        List<ConversationInfo> conversationList = new ArrayList<>();
        conversationList.add(conversationInfo);
        forwardMessageBodies(conversationList);
    }

    private void showForwardConfirm(final ConversationInfo conversationInfo) {
        Bundle params = getArguments();
        if (params == null)
            return;

        String title = conversationInfo.getTitle();

        ArrayList attachmentList = params.getParcelableArrayList("attachmentList");
        ArrayList pictureList = params.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = params.getStringArrayList("textContent");

        // When the arguments carry no attachment, picture or text lists, the prebuilt
        // "chatMessageBodyList" is forwarded after a simple confirm dialog; if any of them is
        // present, ShareToChatActivity is opened to edit the content first.
        if (attachmentList == null && pictureList == null && textContent == null) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            // Group targets get a size suffix from the local EMClient group: a group named "Team"
            // with 12 members reads "Team(12人)", and an unknown group or one with zero members
            // gets a plain group-chat suffix.
            if (conversationInfo.getType() == 2) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                if (group != null && group.getMemberCount() > 0) {
                    title = title + "(" + group.getMemberCount() + "人)";
                } else {
                    title = title + "(群聊)";
                }
            }
            dialog.setMessageText("确定转发给：\n\n" + title);
            dialog.setCancelButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            forwardSingleConversation(conversationInfo);
                        }
                    });
            dialog.show();
        } else {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + title);
            intent.putExtra("conversationInfo", conversationInfo);
            intent.putParcelableArrayListExtra("attachment", attachmentList);
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            intent.putStringArrayListExtra("textContent", textContent);
            // 返回结果时转发给该会话
            currentConversation = conversationInfo;
            startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes every row view the adapter makes is a GropChatItemView, which
                // onItemToggle reads the checkbox from.
                ConversationInfo info = (ConversationInfo) parent.getItemAtPosition(position);
                onItemToggle(info,(GropChatItemView)view);
            }

        });

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadConversationList(keyword);
            }
        });

        // Adapter hooks: the row menu toggles selection the same way a tap does, and isFixed marks
        // initially selected chats, matched by id, as locked.
        adapter.setSelectListener(new ConversationListAdapter.ConversationActionListener() {
            @Override
            public void onConversationMenu(ConversationInfo conversationInfo, GropChatItemView groupChatItemView) {
                toggleItemSelection(conversationInfo, groupChatItemView);
            }

            @Override
            public boolean isFixed(ConversationInfo conversationInfo) {
                if (initialSelectedItems == null) {
                    return false;
                }
                for (int i = 0; i < initialSelectedItems.size(); i++) {
                    if (StringUtils3.isEqual(initialSelectedItems.get(i).getId(), conversationInfo.getId())) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The Done button submits whatever is selected; updateDoneButton keeps it unclickable
        // while selectedItems is empty.
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });

        // Only standalone use gets the search bar; it opens MyChatGroupSearchActivity with the
        // same arguments so the search runs in the same mode, and its answer returns as
        // REQUEST_SEARCH.
        if (listener == null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyChatGroupSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
    }

    /**
     * Shows the loading view and asks the view model to leave or dissolve group convId, with
     * isGroup, the caller's isMyGroup flag, choosing which.
     */
    private void searchConversations(String convId, boolean isGroup) {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.leaveOrDestroyGroup(convId, isGroup);
    }

    /**
     * Builds one text body per string and one image body per album item, skipping images that give
     * null; for example, 2 texts and 1 picture give 3 bodies. With argument attachments, bodies
     * and attachments go out in one call; without them only the bodies are sent, and with neither
     * nothing is sent.
     */
    private void forwardContent(List<ConversationInfo> conversationList, List<String> textList, List<AlbumItem> pictureList) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle params = getArguments();
        if (params == null)
            return;

        List attachmentList = params.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> bodies = new ArrayList<>();

        if (textList != null && !textList.isEmpty()) {
            for (String text : textList) {
                bodies.add(AttachmentFactory.createTextBody(text));
            }
        }
        if (pictureList != null && !pictureList.isEmpty()) {
            for (AlbumItem album : pictureList) {
                ChatMessageBody body = AttachmentFactory.albumImageBody(album);
                if (body != null) {
                    bodies.add(body);
                }
            }
        }

        if (attachmentList != null && !attachmentList.isEmpty()) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationList);
            sender.sendAttachmentsAndMessages(attachmentList, bodies, createForwardCallback(conversationList));

        } else if (bodies.size() > 0) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationList);
            sender.sendMessages(bodies, createForwardCallback(conversationList));
        }
    }

    /**
     * Wraps the single conversation chosen before ShareToChatActivity into the list that
     * forwardContent expects.
     */
    private void forwardContentToConversation(ConversationInfo conversationInfo, List<String> textList, List<AlbumItem> pictureList) {
        List<ConversationInfo> conversationList = new ArrayList<>();
        conversationList.add(conversationInfo);
        forwardContent(conversationList, textList, pictureList);
    }

    /**
     * Sends the prebuilt bodies and the argument attachments to the targets as separate batches.
     * Each non-empty batch has its own callback that records the forward on success, shows a toast
     * and then finishes the activity with RESULT_OK.
     */
    private void forwardMessageBodies(final List<ConversationInfo> conversationList) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle params = getArguments();
        if (params == null)
            return;

        ArrayList<ChatMessageBody> bodies = params.getParcelableArrayList("chatMessageBodyList");
        if (bodies != null && !bodies.isEmpty()) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationList);
            sender.sendMessages(bodies, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // The result is compared as a boxed integer: 1 records every target in the
                    // forward history and shows success, 2 shows failure, 6 shows the muted-group
                    // toast; any other value shows nothing but still finishes the screen.
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo conversation : conversationList) {
                            historyManager.addConversationForward(activity, conversation);
                        }
                        ToastUtils2.showText(activity, activity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.showText(activity, activity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showText(activity,  "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

            });
        }

        List attachments = params.getParcelableArrayList("attachmentList");
        if (attachments != null && !attachments.isEmpty()) {
            ConversationSender sender = new ConversationSender(activity);
            sender.addConversations(conversationList);
            sender.sendAttachments(attachments, new DefaultTaskCallback() {

                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo conversation : conversationList) {
                            historyManager.addConversationForward(activity, conversation);
                        }
                        ToastUtils2.showText(activity, activity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.showText(activity, activity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showText(activity,  "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

            });
        }
    }

    /**
     * Callback used by forwardContent; it works like the ones in forwardMessageBodies and adds
     * code 7, which shows the toast refusing a chat with oneself, and it always finishes with
     * RESULT_OK.
     */
    private DefaultTaskCallback createForwardCallback(final List<ConversationInfo> conversationList) {
        return new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ForwardHistoryManager historyManager = new ForwardHistoryManager();
                    for (ConversationInfo conversation : conversationList) {
                        historyManager.addConversationForward(activity, conversation);
                    }
                    ToastUtils2.showText(activity, activity.getString(R.string.forward_successful));
                } else if (result.equals(2)) {
                    ToastUtils2.showText(activity, activity.getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils2.showText(activity, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.showText(activity, "不能跟自己聊天");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

        };
    }

    /**
     * Forwarding to people goes through creating a chat, with no text and no pictures.
     */
    private void forwardToPersons(ArrayList<ContactPersonInfo> selectedPersonList) {
        startCreateChat("", null, selectedPersonList);
    }

    private void onItemToggle(ConversationInfo info, GropChatItemView groupChatItemView) {
        if (choiceMode) {
            // In select-group mode the checkbox is flipped first, because toggleItemSelection
            // reads the new checked state to decide between adding and removing.
            if (from == Codes.FROM_SELECT_GROUP) {
                if (info != null) {
                    groupChatItemView.checkBox.setChecked(!groupChatItemView.checkBox.isChecked());
                    toggleItemSelection(info, groupChatItemView);
                }
            } else {
                // In other choice flows, tapping a selected chat deselects it, or in contrast mode
                // reopens its member picker. Tapping an unselected chat opens the member picker
                // instead of selecting it here, and any selection comes back as
                // REQUEST_SELECT_MEMBERS.
                for (int i = 0; i < selectedItems.size(); i++) {
                    if ((info.getId()).equals(selectedItems.get(i).getId())) {
                        if(contrastFrom.equals("contrast")) {
                            setupGroupChatSettings(info);
                        } else {
                            groupChatItemView.checkBox.setChecked(!groupChatItemView.checkBox.isChecked());
                            toggleItemSelection(info, groupChatItemView);
                        }
                        return;
                    }
                }
                //未选中的群聊，进入群成员选择页面
                Bundle arguments = getArguments();
                arguments.putString("imGroupName", info.getId());
                FragmentLauncher.startFragmentForResult(this, GroupMemberSelectFragment.class, arguments, REQUEST_SELECT_MEMBERS);
            }
            return;
        }
        // Outside choice mode the tap is handled by onConversationClick, and a SessionContext
        // event is then posted on EventBus.
        if (info != null) {
            onConversationClick(info);
            EventBus.getDefault().post(new SessionContext(getContext()));
        }
    }

    private void toggleItemSelection(ConversationInfo conversationInfo, GropChatItemView groupChatItemView) {
        // 初始选中项不能编辑
        if (initialSelectedItems != null) {
            for (int i = 0; i < initialSelectedItems.size(); i++) {
                if (StringUtils3.isEqual(initialSelectedItems.get(i).getId(), conversationInfo.getId())) {
                    return;
                }
            }
        }

        // The row's checked state has already been flipped by the caller, so false means the user
        // unchecked it: the first entry with the same id is removed.
        boolean isSelected = groupChatItemView.isItemChecked();
        if (!isSelected) {
            int i = 0;
            while (i < selectedItems.size()) {
                String cid = selectedItems.get(i).getId();
                if (conversationInfo.getId().equals(cid)) {
                    groupChatItemView.checkBox.setChecked(true);
                    groupChatItemView.checkBox.setButtonDrawable(com.fanzhou.R.drawable.state_unchecked);
                    selectedItems.remove(i);
                    break;
                }
                i++;
            }
        } else {
            // Chats whose list pictures have not loaded yet are refused, and their checkbox is set
            // back to unchecked.
            if (conversationInfo.getListPic() == null || conversationInfo.getListPic().isEmpty()) {
                ToastUtils2.showText(activity,  "数据加载中，请稍后再试");
                groupChatItemView.checkBox.setChecked(false);
                return;
            }
            // With maxCount 30 and 30 already selected, the 31st pick is refused and unchecked;
            // the optional selectMaxCount cap is checked right after with its own message.
            if (selectedItems.size() >= maxCount) {
                ToastUtils2.showText(activity,  "目前最多只支持" + maxCount + "个选项哦");
                groupChatItemView.checkBox.setChecked(false);
                return;
            }
            if((selectMaxCount >= 0) && (selectedItems != null) && (selectedItems.size() >= selectMaxCount)) {
                ToastUtils2.showText(activity,  "" + selectMaxCountTips);
                groupChatItemView.checkBox.setChecked(false);
                return;
            }
            // In contrast mode the old pick is dropped, and notifyDataSetChanged redraws its row
            // before the new chat is added, keeping one selection at most.
            if(contrastFrom.equals("contrast") && (selectedItems != null) && (selectedItems.size() > 0)){
                selectedItems.clear();
                adapter.notifyDataSetChanged();
            }
            groupChatItemView.checkBox.setChecked(true);
            groupChatItemView.checkBox.setButtonDrawable(com.fanzhou.R.drawable.group_member_checked);
            selectedItems.add(conversationInfo);
        }
        updateDoneButton();
    }

    private void submitSelection() {
        // With nothing chosen the call does nothing and the screen stays open.
        if (selectedItems.isEmpty() && selectedPersons.isEmpty())
            return;

        // For creating a chat, each selected group's admins and members, read from the local
        // group, become contacts holding only a uid and go into one set with the directly chosen
        // contacts; groups ChatManager cannot find add nothing.
        if (from == Codes.FROM_CREATE_CHAT) {
            // 把所选群聊的成员和所选联系人合并后创建聊天
            Set set = new HashSet<ContactPersonInfo>();
            for (int i = 0; i < selectedItems.size(); i++) {
                EMGroup emGroup = ChatManager.getGroup(selectedItems.get(i).getId());
                if (null != emGroup) {
                    List<String> members = new ArrayList<>(emGroup.getAdminList());
                    members.addAll(emGroup.getMembers());
                    if (members.size() > 0) {
                        for (int j = 0; j < members.size(); j++) {
                            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                            contactPersonInfo.setUid(members.get(j));
                            set.add(contactPersonInfo);
                        }
                    }
                }
            }
            set.addAll(selectedPersons);
            forwardToPersons(new ArrayList<ContactPersonInfo>(set));
        } else {
            // In contrast mode only the first selected group is checked: with maxPerson 50, a
            // showNum of 80 shows the limit toast and the screen stays open.
            if(contrastFrom.equals("contrast")) {
                int groupCount = 0;
                if((selectedItems != null) && (selectedItems.size() > 0)) {
                    groupCount = selectedItems.get(0).getShowNum();
                }
                if(groupCount > maxPerson) {
                    ToastUtils2.showText(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "群聊"));
                    return;
                }
            }
            // The result carries every argument of this fragment plus the current selectedItems.
            Intent data = new Intent();
            Bundle arguments = getArguments();
            if (arguments != null) {
                data.putExtras(arguments);
            }
            if (from == Codes.FROM_SELECT_GROUP) {
                data.putExtra("selectedItems", selectedItems);
            } else {
                data.putExtra("selectedItems", selectedItems);
            }
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    private void startCreateChat(String text, List<AlbumItem> pictureList, ArrayList<ContactPersonInfo> selectedPersonList) {
        // An empty contact list shows a prompt and starts nothing.
        if (selectedPersonList.isEmpty()) {
            ToastUtils2.showText(getActivity(), "请选择联系人");
            return;
        }

        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        // This fragment's arguments are reused as the new screen's extras, with the chosen
        // contacts wrapped in a SelPersonInfo.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        SelPersonInfo personInfo = new SelPersonInfo();
        personInfo.setStaticPersonData(selectedPersonList);
        arguments.putParcelable("selPersonInfo", personInfo);
        // Only the forward flow attaches message bodies, and only when the text or pictures yield
        // some; from submitSelection the text is empty and the pictures are null, so nothing is
        // added.
        if (from == Codes.FROM_FORWARD) {
            ArrayList<ChatMessageBody> bodies = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) {
                bodies.add(AttachmentFactory.createTextBody(text));
            }
            if (pictureList != null && !pictureList.isEmpty()) {
                for (AlbumItem album : pictureList) {
                    ChatMessageBody chatMessageBody = AttachmentFactory.albumImageBody(album);
                    if (chatMessageBody != null) {
                        bodies.add(chatMessageBody);
                    }
                }
            }
            if (!bodies.isEmpty()) {
                arguments.putParcelableArrayList("chatMessageBodyList", bodies);
            }
        }
        intent.putExtras(arguments);
        // A successful result returns as REQUEST_CREATE_CHAT, which finishes this screen with
        // RESULT_OK.
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }
}
