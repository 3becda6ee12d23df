/*
 * Lets the user pick conversations either to forward content to or to hand back to the calling
 * activity as a selection. onAttach reads the fragment arguments (mode, limits, preselected items,
 * forward history) into fields, and onActivityCreated wires up the list, header, search button and
 * confirm button. loadConversations builds the list on a single-thread executor and refills the
 * shared conversations list that the adapter shows. With a keyword in list mode 0, contact pages
 * are fetched through the LoaderManager, merged into persons, and fed back into loadConversations.
 * Confirming either finishes the host with the selected items or sends the argument content to
 * them through ConversationSender, then finishes.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.SelectChatSearchActivity;
import com.elnoren.mobile.chat.widget.LoadListView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.async.DefaultTaskCallback;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.contacts.ContactsSync;
import app.contacts.dao.ContactPersonInfoDao;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.api.ApiUrls2;
import e.g.u.chat.model2.EmptyHolderN;
import app.video.upload.ConversationManager;
import app.video.upload.ConversationSender;
import app.base2.Codes;
import app.forward.AttachmentFactory;
import topic.body.ForwardHistoryManager;
import app.search.ui.FragmentIntents;
import app.search.ui.SearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the adapter's action listener. Only onItemMenu and onAvatarClick do work; the
 * remaining callbacks are empty, and taps arrive through the list's item click listener instead.
 */
public class ForwardSelectFragment extends SearchFragment implements ConversationAdapter.ConversationActionListener {

    /**
     * Each request code routes a different child result in onActivityResult. The folder screen
     * reuses REQUEST_CHAT_SEARCH so that its selection flows back the same way as the search
     * screen's.
     */
    public static final int REQUEST_PERSON = 56;
    public static final int REQUEST_CHAT_SEARCH = 57;
    public static final int REQUEST_SHARE = 58;
    /**
     * Loader id for the paged contact search; loadPersonPage destroys and recreates it for each
     * page.
     */
    public static final int LOADER_PERSONS = 79;
    /**
     * Page size used both in the request URL and to derive the next page index from
     * persons.size().
     */
    public static final int PAGE_SIZE = 20;
    /**
     * What value the debounced reload message carries; uiHandler handles no other message.
     */
    public static final int MSG_RELOAD = 1;

    public TitleBarView titleBar;
    public LoadListView listView;
    public View createChatView;
    public Button rightButton;
    public ForwardSelectAdapter adapter;
    public View loadingView;

    /**
     * Comes from the KEY_MODE argument. MODE_FORWARD sends content to the picked conversations,
     * and every other mode returns the picked items as the activity result.
     */
    public int mode;
    /**
     * 0 lists all conversations plus keyword extras, 1 lists group conversations, and 2 lists
     * private ones. onActivityCreated sets only 0 or 1.
     */
    public int listMode = 0;
    public int sourceType;
    /**
     * Multi-select flag, read from "choiceModel" (default true). It is forced off when maxCount
     * ends up as 1.
     */
    public boolean choiceMode = true;
    public boolean selectMode;
    /**
     * Upper bound on the selection size. The default is 30, MODE_LIMITED lowers it to 10, and a
     * positive "maxcount" argument overrides both.
     */
    public int maxCount = 30;
    /**
     * Handed to the adapter in onAttach so rows can render their checked state. It is replaced by
     * the "selectedItems" argument list when one is supplied.
     */
    public ArrayList<ConversationInfo> selectedItems;
    /**
     * Same list instance the adapter was built with, so loadConversations clears and refills it
     * instead of assigning a new list.
     */
    public List<ConversationInfo> conversations;
    /**
     * Contacts returned by the paged keyword search, accumulated across pages and cleared by
     * setKeyword. Its size determines which page is requested next.
     */
    public List<ContactPersonInfo> persons = new ArrayList<>();
    public ConversationManager dataHelper;
    public ContactPersonInfoDao contactManager;
    /**
     * Past forward targets from the "histories" argument; loadConversations moves matching
     * conversations to the top.
     */
    public ArrayList<ForwardHistory> forwardHistories;
    public FragmentActivity hostActivity;
    /**
     * Total hit count reported by the server for the current keyword, compared with persons.size()
     * to decide whether more pages exist.
     */
    public int totalCount;

    /**
     * One thread, so background list builds run one after another; onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created in onAttach and used for the delayed MSG_RELOAD and the delayed finishLoading
     * runnables; onDestroy clears both.
     */
    public Handler uiHandler;
    public LoaderManager loaderManager;
    public String keyword4;
    /**
     * True while a background build is in flight; loadConversations reschedules itself instead of
     * starting a second build.
     */
    public boolean searching = false;
    /**
     * Set once paging is switched on for the current keyword and reset by setKeyword. It decides
     * how onComplete handles the load-more footer.
     */
    public boolean loadingMore = false;
    public View headerView;
    public View footerView;

    public void resetListView() {
        // setup list
        listView.reset();
    }

    /**
     * Opens the contact picker to create a new chat. When arguments exist, the mode and from keys
     * are written into the fragment's own argument bundle. A RESULT_OK from the picker finishes
     * the host in onActivityResult.
     */
    public void openContactPicker() {
        Intent intent = new Intent(hostActivity, SelPersonActivity.class);
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
        }
        args.putInt(Codes.KEY_MODE, Codes.MODE_CREATE_CHAT);
        args.putInt(Codes.KEY_FROM, Codes.MODE_FORWARD);
        args.putParcelable("selectedItems", new SelPersonInfo());
        args.putString("title", "选择联系人");
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_PERSON);
    }

    /**
     * An empty selection does nothing. Forward mode goes to the confirm or share flow, and every
     * other mode hands the selection straight back.
     */
    public void confirmSelection() {
        if (selectedItems.isEmpty()) {
            return;
        }
        if (mode != Codes.MODE_FORWARD) {
            finishWithSelection();
        } else {
            confirmForward();
        }
    }

    /**
     * Returns the current selection under "selectedItems" with RESULT_OK and closes the host
     * activity.
     */
    private void finishWithSelection() {
        Intent intent = new Intent();
        intent.putExtra("selectedItems", selectedItems);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    /**
     * Chooses between a plain confirm dialog and the share editor, depending on which content
     * lists the arguments carry. Without arguments it returns silently.
     */
    private void confirmForward() {
        if (selectedItems == null) return;

        Bundle args = getArguments();
        if (args == null) return;

        ArrayList attachmentList = args.getParcelableArrayList("attachmentList");
        ArrayList pictureList = args.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = args.getStringArrayList("textContent");
        // Only counts as no content when all three lists are absent. A list that is present but
        // empty still takes the share-editor branch.
        boolean noContent = attachmentList == null && pictureList == null && textContent == null;

        if (noContent) {
            final CustomerDialog dialog = new CustomerDialog(hostActivity);
            // With a single target, the dialog names it. For type 2 the title is looked up in the
            // chat SDK's group manager: a group with 5 members shows as "Team(5人)", while a
            // missing group or a zero count appends "(群聊)" instead.
            if (selectedItems.size() == 1) {
                ConversationInfo conversationInfo = selectedItems.get(0);
                String title = conversationInfo.getTitle();
                if (conversationInfo.getType() == 2) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                    if (group != null && group.getMemberCount() > 0) {
                        title += "(" + group.getMemberCount() + "人)";
                    } else {
                        title += "(群聊)";
                    }
                }
                dialog.setMessageText("确定转发给：\n\n" + title);
            } else {
                // With several targets, the dialog shows a generic message instead of listing the
                // names.
                dialog.setMessageText("发送");
            }
            dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog_, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmButton(getString(com.fanzhou.R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog_, int which) {
                    dialog.dismiss();
                    // Reads the selectedItems field when the button is pressed, so it sends to
                    // whatever the selection holds at that moment.
                    forwardConversations(selectedItems);
                }
            });
            dialog.show();
        } else {
            // Text, pictures or attachments go through ShareToChatActivity first. Its
            // REQUEST_SHARE result triggers forwardWithContent with the edited content.
            Intent shareIntent = new Intent(hostActivity, ShareToChatActivity.class);
            if (selectedItems.size() == 1) {
                // Only a single target gets a "send to" title and its ConversationInfo; several
                // targets share a generic title.
                shareIntent.putExtra("title", getString(R.string.comment_send_to) + selectedItems.get(0).getTitle());
                shareIntent.putExtra("conversationInfo", selectedItems.get(0));
            } else {
                shareIntent.putExtra("title", "发送");
            }
            shareIntent.putParcelableArrayListExtra("attachment", attachmentList);
            shareIntent.putParcelableArrayListExtra("pictureList", pictureList);
            shareIntent.putStringArrayListExtra("textContent", textContent);
            startActivityForResult(shareIntent, REQUEST_SHARE);
        }
    }

    /**
     * Rebuilds the visible list off the UI thread from the conversation store and, while searching
     * in mode 0, from group members, server contacts and forward history.
     */
    public void loadConversations() {
        // Debounces: while a build runs, any pending reload is dropped and one new reload is
        // queued 500 ms later. A burst of calls therefore collapses into a single rebuild after
        // the current one.
        if (searching) {
            uiHandler.removeMessages(MSG_RELOAD);
            uiHandler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
            return;
        }

        // Embedded in a search host with no keyword there is nothing to show, so only the loading
        // view is hidden. The attached flag comes from SearchFragment.
        if (attached && TextUtils.isEmpty(keyword4)) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        searching = true;
        // Copied on the UI thread because mergePersons may add to persons while the background
        // task iterates over it.
        final List<ContactPersonInfo> personSnapshot = new ArrayList<>(persons);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                List<ConversationInfo> channels = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                // Each branch fills channels from the conversation store for its list mode and
                // then appends the special entries.
                if (listMode == 2) {
                    dataHelper.addPrivateConversations(channels);
                    dataHelper.appendSpecial(channels);
                } else if (listMode == 1) {
                    dataHelper.addGroupConversations(channels, keyword4);
                    dataHelper.appendSpecial(channels);
                } else {
                    dataHelper.addAllConversations(channels, keyword4);
                    dataHelper.appendSpecial(channels);
                    if (listMode == 0 && !TextUtils.isEmpty(keyword4)) {
                        // Holds the type 1 entries already listed; containsId checks it so that
                        // contacts matching one of them are not added a second time.
                        List<ConversationInfo> groupList = filterGroups(channels);
                        List<ContactPersonInfo> groupMemberList = contactManager.searchGroupMembers(keyword4);
                        if (groupMemberList != null) {
                            List<ConversationInfo> personList = new ArrayList<>();
                            for (ContactPersonInfo person : groupMemberList) {
                                // containsId also returns true for an empty uid, so contacts
                                // without a uid are skipped here.
                                if (!containsId(groupList, person.getUid())) {
                                    ConversationInfo personRecord = dataHelper.buildContactConversation(person);
                                    if (personRecord != null) {
                                        channels.add(personRecord);
                                        personList.add(personRecord);
                                    }
                                }
                            }
                            // Adds the group-member records to groupList as well. containsId only
                            // matches entries of type 1, 16, 28, 29 or 8, whatever list they are
                            // in.
                            groupList.addAll(personList);
                        }
                        // Server search results from loadPersonPage are appended after the local
                        // group-member matches.
                        for (int i = 0; i < personSnapshot.size(); i++) {
                            ContactPersonInfo person = personSnapshot.get(i);
                            if (!containsId(groupList, person.getUid())) {
                                ConversationInfo personRecord = dataHelper.buildContactConversation(person);
                                if (personRecord != null) {
                                    channels.add(personRecord);
                                }
                            }
                        }

                        // Histories are walked in reverse, and each match is moved to index 0, so
                        // the final order follows the history list. For histories [A,B,C],
                        // reversing gives C,B,A; moving each to the front in turn leaves A,B,C at
                        // the top. Only the first channel with a matching id is moved.
                        if (forwardHistories != null && !forwardHistories.isEmpty()) {
                            ArrayList<ForwardHistory> list = new ArrayList<>();
                            list.addAll(forwardHistories);
                            Collections.reverse(list);
                            for (ForwardHistory forwardHistory : list) {
                                ConversationInfo info = forwardHistory.getConversationInfo();
                                if (info == null)
                                    continue;
                                for (int i = 0; channels.size() > i; i++) {
                                    ConversationInfo item = channels.get(i);
                                    if (TextUtils.equals(info.getId(), item.getId())) {
                                        channels.remove(i);
                                        channels.add(0, item);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                return channels;
            }
        }, executor).addCallback(new TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> channels) {
                // The flag is cleared before the destroyed-activity check, so a later reload is
                // not blocked forever.
                searching = false;
                if (ImageLoader2.isDestroyed(getActivity())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Refilled in place because the adapter holds this exact list.
                conversations.clear();
                conversations.addAll(channels);
                listView.refreshAdapter(adapter);
                // 连续加载
                if (listMode == 0 && !TextUtils.isEmpty(keyword4)) {
                    // The first result for a keyword switches paging on. enableLoadMore fetches a
                    // contact page, whose completion calls loadConversations again.
                    if (!loadingMore) {
                        enableLoadMore();
                    } else {
                        // With paging already on, an empty result while nothing is loading stops
                        // the load indicator. Otherwise the indicator is finished after 300 ms
                        // with more data still allowed.
                        if (conversations.isEmpty() && !listView.getListView().isLoading()) {
                            listView.setLoading(false, null);
                            listView.getListView().finishLoading(false, null);
                            listView.refreshAdapter(adapter);
                        } else {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getListView().finishLoading(true, null);
                                }
                            }, 300);
                        }
                    }
                } else {
                    // Outside keyword search, the only work is to settle the load indicator when
                    // paging had been switched on.
                    if (loadingMore) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.getListView().finishLoading(true, null);
                            }
                        }, 300);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                searching = false;
            }
        });
    }

    /**
     * Runs once from onActivityCreated. After the first load, a keyword search in mode 0 gets a
     * tappable footer with automatic paging off, and tapping it starts paging.
     */
    private void setupSearchFooter() {
        loadConversations();
        if (listMode == 0 && !TextUtils.isEmpty(keyword4)) {
            listView.getListView().setLoadMoreEnabled(false);
            listView.getListView().addFooterView(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableLoadMore();
                }
            });
        }
    }

    /**
     * Marks paging active, requests the next contact page, swaps the footer for automatic
     * load-more, and makes every further page request go through loadPersonPage.
     */
    private void enableLoadMore() {
        loadingMore = true;
        loadPersonPage();
        listView.getListView().removeFooterView(footerView);
        listView.getListView().setLoadMoreEnabled(true);
        listView.getListView().setHasMoreData(true);
        listView.getListView().finishLoading(true, null);
        listView.getListView().setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPersonPage();}
        });
    }

    /**
     * initLoader reuses an existing loader with the same id, so the old one is destroyed first to
     * make the new URL take effect. The page index is persons.size()/20+1: 0 persons gives page 1,
     * 20 gives 2, and 35 also gives 2. In that case the partial page is fetched again, and
     * mergePersons drops the repeats by uid.
     */
    private void loadPersonPage() {
        loaderManager.destroyLoader(LOADER_PERSONS);
        int pageIndex = persons.size() / PAGE_SIZE + 1;
        String url = ApiUrls2.searchUserWithCntUrl(keyword4, pageIndex, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_PERSONS, args, new ContactLoaderCallbacks());
    }

    /**
     * Without multi-select, forward mode hides the right button and other modes label it as a
     * batch switch. With multi-select, the button shows the count. The flag is also stored in the
     * arguments, which the search and folder screens copy.
     */
    private void updateChoiceMode() {
        if (!choiceMode) {
            if (mode == Codes.MODE_FORWARD) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setText("批量");
            }
        } else {
            updateSelectionCount();
        }
        Bundle arguments = getArguments();
        if (null == arguments) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putBoolean("choiceModel", choiceMode);
        adapter.setChoiceMode(choiceMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * setButtonStyle comes from SearchFragment and styles the button from the selected count.
     */
    public void updateSelectionCount() {
        setButtonStyle(rightButton, selectedItems.size());
    }

    /**
     * Redraws the rows so their check marks match selectedItems, then updates the button count.
     */
    public void notifySelectionChanged() {
        listView.refreshAdapter(adapter);
        updateSelectionCount();
    }

    public void onConfirmClicked() {
        confirmSelection();
    }

    /**
     * Wires the views created in onCreateView to the state prepared in onAttach. It must run after
     * both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setLoading(false, null);

        // setup button
        if (!attached) {
            resetListView();
            listView.getListView().addHeaderView(headerView);
            this.createChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContactPicker();
                }
            });

            listView.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen gets a copy of the arguments plus the current selection
                    // and its size, with "kw" removed and select mode forced on. Its result
                    // returns under REQUEST_CHAT_SEARCH.
                    Intent searchIntent = new Intent(getActivity(), SelectChatSearchActivity.class);
                    Bundle arguments = getArguments();
                    Bundle bundle = arguments == null ? new Bundle() : new Bundle(arguments);
                    bundle.putInt("selCount", selectedItems.size());
                    bundle.putParcelableArrayList("selectedItems", selectedItems);
                    bundle.remove("kw");
                    bundle.putBoolean("selectModel", true);
                    searchIntent.putExtras(bundle);
                    startActivityForResult(searchIntent, REQUEST_CHAT_SEARCH);
                    // Also starts a contact sync with no callback.
                    ContactsSync.getInstance(hostActivity).syncWithCallback((app.async.TaskCallback) null);
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // setup data-source
        if (mode == Codes.MODE_FORWARD) {
            listMode = 0;
            titleBar.titleView.setText(R.string.forward_shard);
        } else if (mode == Codes.MODE_SELECT_GROUP) {
            listMode = 1;
            titleBar.titleView.setText("选择群聊");
        } else {
            listMode = 1;
            titleBar.titleView.setText("选择群聊");
        }

        adapter.setChoiceMode(choiceMode);
        adapter.setSelectMode(selectMode);
        titleBar.moreButton.setVisibility(View.VISIBLE);
        listView.getListView().setAdapter(adapter);
        // Rows without a ConversationInfo, such as a header row, yield null from getItemAtPosition
        // and are ignored.
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo info = (ConversationInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    onConversationClicked(info);
                }
            }
        });

        // Runs the first load. The footer state is reset right after, so load-more stays off until
        // paging is switched on.
        setupSearchFooter();

        listView.getListView().setHasMoreData(false);
        listView.getListView().resetFooter();

        // setup action bar
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick(500)) {
                    return;
                }
                if (choiceMode) {
                    confirmSelection();
                } else {
                    choiceMode = true;
                    updateChoiceMode();
                }
            }
        });
        // setup adapter
        adapter.setListener(this);
        updateChoiceMode();
    }

    /**
     * Routes the three child screens' results back into this screen's state or finishes the host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chat created from the contact picker ends this screen with the same result code but no
        // data.
        if (requestCode == REQUEST_PERSON && resultCode == Activity.RESULT_OK) {
            hostActivity.setResult(resultCode);
            hostActivity.finish();
        } else if (requestCode == REQUEST_CHAT_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            } else {
                if (data != null) {
                    ArrayList<ConversationInfo> selections = data.getParcelableArrayListExtra("selectedItems");
                    if (selections != null) {
                        selectedItems.clear();
                        selectedItems.addAll(selections);
                        notifySelectionChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> content = data.getStringArrayListExtra("content");
                ArrayList bmpList = data.getParcelableArrayListExtra("selectedBmp");
                forwardWithContent(selectedItems, content, bmpList);
            }
        }

    }

    /**
     * Prepares the data state before any view exists: the host reference, loader manager, empty
     * lists, an adapter bound to conversations, and the settings taken from the arguments.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        loaderManager = getLoaderManager();
        conversations = new ArrayList<>();
        selectedItems = new ArrayList<>();
        adapter = new ForwardSelectAdapter(hostActivity, conversations);
        dataHelper = ConversationManager.getInstance(hostActivity);
        contactManager = ContactPersonInfoDao.getInstance(hostActivity);
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt(Codes.KEY_MODE);
            sourceType = args.getInt(Codes.KEY_SOURCE_TYPE);
            choiceMode = args.getBoolean("choiceModel", true);
            selectMode = args.getBoolean("selectModel", false);
            // A supplied preselection replaces the fresh empty list, and this is the list later
            // given to the adapter.
            ArrayList<ConversationInfo> selectedItems = args.getParcelableArrayList("selectedItems");
            if (null != selectedItems)
                this.selectedItems = selectedItems;
            forwardHistories = args.getParcelableArrayList("histories");
            // Limits resolve in order. MODE_LIMITED with maxcount 0 gives 10, maxcount 5 gives 5
            // in any mode, and maxcount 1 also turns multi-select off.
            if (mode == Codes.MODE_LIMITED) {
                maxCount = 10;
            }

            int maxcount = args.getInt("maxcount");
            if (maxcount > 0) {
                maxCount = maxcount;
            }
            if (maxCount == 1) {
                choiceMode = false;
            }
        }

        adapter.setSelectedItems(selectedItems);
        // Created on the attaching thread and handles only the debounced reload message.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RELOAD:
                        loadConversations();
                        break;
                }
            }
        };
    }

    /**
     * The footer and header are inflated before bindViews, because bindViews looks up the
     * create-chat view inside headerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_list_page, null);
        footerView = inflater.inflate(com.fanzhou.R.layout.item_footer_conversation_search, null);
        headerView = inflater.inflate(R.layout.header_select_chat, null);

        bindViews(view);

        return view;
    }

    /**
     * Drops queued reloads and delayed runnables and stops the executor, so no further background
     * builds are started after destruction.
     */
    @Override
    public void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * A new keyword restarts paging and clears earlier contact results. An empty keyword also
     * empties the list at once, before the loading view is shown and a rebuild starts.
     */
    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        loadingMore = false;
        keyword4 = keyword;
        persons.clear();
        if (TextUtils.isEmpty(keyword)) {
            conversations.clear();
            adapter.notifyDataSetChanged();
        }
        loadingView.setVisibility(View.VISIBLE);
        loadConversations();
    }

    /**
     * An EmptyHolderN event replaces any delayed reload with an immediate one. It is only received
     * between onStart and onStop, while registered.
     */
    @Subscribe
    public void onLoadPersonFinished(EmptyHolderN data) {
        uiHandler.removeMessages(MSG_RELOAD);
        uiHandler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles a tap on a row, depending on the row type, the mode, multi-select and maxCount.
     */
    private void onConversationClicked(ConversationInfo conversationInfo) {
        // Type 21 rows carry a folder cache in their tag. Opening the folder passes a copy of the
        // arguments plus the current selection, and its result comes back through the
        // REQUEST_CHAT_SEARCH branch.
        if (conversationInfo.getType() == 21) {
            ConversationFolderManager.FolderCache folder = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            if (folder != null) {
                Intent intent = new Intent(hostActivity, FolderConversationFragment.class);
                Bundle arguments = getArguments();
                Bundle bundle = arguments == null ? new Bundle() : new Bundle(arguments);
                bundle.remove("kw");
                bundle.putParcelable("folderCache", folder);
                bundle.putInt("selCount", selectedItems.size());
                bundle.putParcelableArrayList("selectedItems", selectedItems);
                intent.putExtras(bundle);
                FragmentIntents.startFragmentForResult(this, intent, REQUEST_CHAT_SEARCH);
            }
            return;
        }
        if (mode == Codes.MODE_FORWARD) {
            // In forward mode with multi-select, the first tap on an empty selection forwards that
            // item immediately. Later taps only toggle items in and out.
            if (choiceMode) {
                if (selectedItems.size() == 0) {
                    toggleSelection(conversationInfo);
                    forwardSingle(conversationInfo);
                } else {
                    toggleSelection(conversationInfo);
                }
            } else {
                forwardSingle(conversationInfo);
            }
            return;
        }
        // single mode
        if (maxCount == 1) {
            selectedItems = new ArrayList<>();
            selectedItems.add(conversationInfo);
            confirmSelection();
            return;
        }
        // common select stuff
        toggleSelection(conversationInfo);
    }

    private void returnSingleSelection(ConversationInfo conversationInfo) {
        selectedItems.add(conversationInfo);
        Intent intent = new Intent();
        intent.putExtra("selectedItems", selectedItems);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    /**
     * Replaces whatever was selected with just this conversation, then runs the forward confirm
     * flow.
     */
    private void forwardSingle(ConversationInfo conversationInfo) {
        if (selectedItems == null) selectedItems = new ArrayList<>();
        selectedItems.clear();
        selectedItems.add(conversationInfo);
        confirmForward();
    }

    /**
     * Matches by id: an existing entry is removed, and a new one is added unless the limit is
     * reached. With maxCount 10 and 10 items selected, the toast is shown and nothing is added.
     */
    private void toggleSelection(ConversationInfo info) {
        boolean itemExist = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getId().equals(info.getId())) {
                selectedItems.remove(i);
                itemExist = true;
                break;
            }
        }
        if (!itemExist) {
            if (selectedItems.size() == maxCount) {
                ToastUtils2.show(hostActivity, "目前最多只支持" + maxCount + "个选项哦");
            } else {
                selectedItems.add(info);
            }
        }
        notifySelectionChanged();
    }

    @Override
    public void onItemClick2(ConversationInfo item) {

    }

    /**
     * A menu action on a row toggles it like a tap in selection mode.
     */
    @Override
    public void onItemMenu(ConversationInfo item) {
        toggleSelection(item);
    }

    @Override
    public void onSelectionChanged(ConversationInfo info, boolean selected) {

    }

    @Override
    public void onFolderClick(ConversationFolder folder) {

    }

    @Override
    public void onAvatarClick(ConversationInfo conversation) {
        UserInfoActivity.startUserInfo(hostActivity, conversation.getId());
    }

    /**
     * Keeps only type 1 entries, in their original order, in a new list.
     */
    private List<ConversationInfo> filterGroups(List<ConversationInfo> list) {
        List<ConversationInfo> groupList = new ArrayList<>();
        for (ConversationInfo info : list) {
            if (info.getType() == 1) {
                groupList.add(info);
            }
        }
        return groupList;
    }

    private void bindViews(View view) {
        titleBar = (TitleBarView) view.findViewById(R.id.v_title_bar);
        listView = (LoadListView) view.findViewById(R.id.v_load_list);
        createChatView = headerView.findViewById(R.id.v_create_new_chat);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        loadingView = view.findViewById(R.id.view_loading);
    }

    /**
     * An empty uid counts as already present, so the caller skips it. Otherwise only entries of
     * types 1, 16, 28, 29 and 8 are compared by id.
     */
    private boolean containsId(List<ConversationInfo> groupList, String uid) {
        if (TextUtils.isEmpty(uid)) return true;

        for (ConversationInfo conversationInfo : groupList) {
            if (conversationInfo.getType() == 1 ||
                    conversationInfo.getType() == 16 ||
                    conversationInfo.getType() == 28 ||
                    conversationInfo.getType() == 29 ||
                    conversationInfo.getType() == 8) {
                if (uid.equals(conversationInfo.getId())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Sends the prepared content directly, without the share editor. A non-empty
     * "chatMessageBodyList" and a non-empty "attachmentList" each get their own sender, and each
     * sender's callback finishes the host.
     */
    private void forwardConversations(final List<ConversationInfo> conversations) {
        listView.showLoading(getString(com.fanzhou.R.string.common_please_wait));
        Bundle args = getArguments();
        if (args == null) return;

        @SuppressWarnings("unchecked")
        List<ChatMessageBody> chatMessageBodyList = args.getParcelableArrayList("chatMessageBodyList");
        if (null != chatMessageBodyList && !chatMessageBodyList.isEmpty()) {
            ConversationSender sender = new ConversationSender(hostActivity);
            sender.addConversations(conversations);
            sender.sendMessages(chatMessageBodyList, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Result 1 records every target in the forward history and shows the success
                    // toast. Result 2 shows the failure toast, and 6 shows its own message. The
                    // host is finished with RESULT_OK whatever the result.
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo conversation : conversations){
                            historyManager.addConversationForward(hostActivity, conversation);
                        }
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(hostActivity, "该群聊已禁言");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }

        // Attachments are sent through a second, independent sender, so a bundle with both lists
        // triggers two sends.
        List attachmentList = args.getParcelableArrayList("attachmentList");
        if (null != attachmentList && !attachmentList.isEmpty()) {
            final ConversationSender messageSendManager = new ConversationSender(hostActivity);
            messageSendManager.addConversations(conversations);
            messageSendManager.sendAttachments(attachmentList, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo conversation : conversations){
                            historyManager.addConversationForward(hostActivity, conversation);
                        }
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(hostActivity, "该群聊已禁言");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }
    }

    /**
     * Turns the edited text and pictures into message bodies; pictures whose body comes back null
     * are skipped. Attachments go out together with those bodies in one send; with no attachments,
     * only the bodies are sent. If there is neither, nothing is sent.
     */
    private void forwardWithContent(final List<ConversationInfo> conversations, List<String> contents, List<AlbumItem> pictures) {
        listView.showLoading(getString(com.fanzhou.R.string.common_please_wait));
        Bundle args = getArguments();
        if (args == null) return;

        List attachmentList = args.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> messageBodies = new ArrayList<>();
        if (contents != null && !contents.isEmpty()) {
            for (String text : contents) {
                messageBodies.add(AttachmentFactory.createTextBody(text));
            }
        }
        if (pictures != null && !pictures.isEmpty()) {
            for (AlbumItem picture : pictures) {
                ChatMessageBody body = AttachmentFactory.albumImageBody(picture);
                if (body != null) {
                    messageBodies.add(body);
                }
            }
        }
        if (null != attachmentList && !attachmentList.isEmpty()) {
            ConversationSender sender = new ConversationSender(hostActivity);
            sender.addConversations(conversations);
            sender.sendAttachmentsWithMessages(attachmentList, messageBodies, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo conversation : conversations){
                            // Type 11 is the type mergePersons gives to searched contacts. A
                            // target titled "Li" with empty content is recorded as "Li(默认班级)". The
                            // title is changed on the selected object itself.
                            if (conversation.getType() == 11) {
                                // person records show their class name, falling back to a default one
                                String className = TextUtils.isEmpty(conversation.getContent()) ? "默认班级"
                                        : conversation.getContent().toString();
                                conversation.setTitle(conversation.getTitle() + "(" + className + ")");
                            }
                            historyManager.addConversationForward(hostActivity, conversation);
                        }
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(hostActivity, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.show(hostActivity, "不能跟自己聊天");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        } else if (!messageBodies.isEmpty()) {
            ConversationSender sender = new ConversationSender(hostActivity);
            sender.addConversations(conversations);
            sender.sendMessages(messageBodies, new DefaultTaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardHistoryManager historyManager = new ForwardHistoryManager();
                        for (ConversationInfo conversation : conversations){
                            historyManager.addConversationForward(hostActivity, conversation);
                        }
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(hostActivity, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.show(hostActivity, "不能跟自己聊天");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }
    }

    /**
     * Receives one page of the keyword contact search. A result of 1 merges the page, rebuilds the
     * list, and sets whether more pages exist.
     */
    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> arg0, TDataList<ContactPersonInfo> data) {
            // Destroyed right away so that the next loadPersonPage can start a fresh loader with
            // its own URL.
            loaderManager.destroyLoader(LOADER_PERSONS);
            if (data.getResult() == 1) {
                totalCount = data.getData().getAllCount();
                mergePersons(data.getData().getList());
                loadConversations();
                // With totalCount 45 and 40 persons merged, more data stays enabled; at 45 or
                // above, paging stops.
                if (persons.size() >= totalCount) {
                    listView.getListView().setHasMoreData(false);
                } else {
                    listView.getListView().setHasMoreData(true);
                }
            }
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<ContactPersonInfo>> loader = null;
            if (id == LOADER_PERSONS) {
                loader = new DataListLoader<>(hostActivity, args, ContactPersonInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> arg0) {
        }

    }

    /**
     * Appends only contacts whose uid is not already in persons, so refetched pages add nothing
     * twice. New entries are marked type 11, which forwardWithContent uses to add the class-name
     * suffix.
     */
    private void mergePersons(List<ContactPersonInfo> list) {
        for (ContactPersonInfo person : list) {
            boolean personReplaced = false;
            for (ContactPersonInfo person2 : persons) {
                if (person.getUid().equals(person2.getUid())) {
                    personReplaced = true;
                    break;
                }
            }
            if (!personReplaced) {
                person.setType(11);
                persons.add(person);
            }
        }
    }

    /**
     * The remaining adapter callbacks are left empty on this screen.
     */
    @Override
    public void onItemSelected(ConversationInfo conversation) {
    }

    public void onAvatarClick2(ConversationInfo info) {

    }

    @Override
    public void onTopClick(ConversationInfo info) {
    }

    @Override
    public void onEditClick(ConversationInfo info) {
    }

    @Override
    public void onDeleteClick(ConversationInfo conversation) {
    }
}
