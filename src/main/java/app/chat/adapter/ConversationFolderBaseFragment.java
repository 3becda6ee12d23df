/*
 * Builds the message screen: a pull-to-refresh swipe list whose rows come from a background load
 * that gathers species conversations, folders and chats, sorts them and copies them into the
 * adapter's list on the main thread. A non-empty keyword starts a staged search: local contacts on
 * the search executor, then paged server contacts through a loader, then chat-history results from
 * a view model, then local notice pages, all merged into the adapter as extra items. Loads are
 * throttled: a call made while one runs, or under 300 ms after the last one ended, is turned into
 * a single delayed refresh message on the main handler. Event bus events, activity results and
 * adapter callbacks all lead back to reloadConversations or edit the shared search result list in
 * place. With a choice controller set before the views are built, the screen runs in select mode:
 * no search header, no pull-to-refresh, and matched contacts are appended as conversations.
 */
package app.chat.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app.chat.event.FolderChangedEvent;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.ConversationListInFolderActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.CourseChatForSearchActivity;
import com.elnoren.mobile.chat.ui.CourseMissionListActivity;
import com.elnoren.mobile.chat.ui.CreateConversationFolderActivity;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.mobile.chat.ui.MsgRecordSearchResultActivity;
import com.elnoren.mobile.chat.viewmodel.MessageSearchViewModel;
import com.elnoren.mobile.chat.widget.ConversationNotificationHeaderView;
import com.elnoren.mobile.misavio.ui.HomeworkListActivity;
import com.elnoren.mobile.group.ui.AtMeActivity;
import com.elnoren.mobile.group.ui.CommentValidateMsgActivity;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.FragmentTabHost;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;
import com.fanzhou.widget.SwipeListView2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.core.AppConfig;
import app.async.DefaultTaskCallback;
import app.net.http2.ActivityChecker;
import app.widget.ToastUtils2;
import app.base.util.ViewFinder;
import app.account.login.AccountAdapter;
import app.account.login.AccountListener;
import app.contacts.ContactManager;
import app.contacts.ContactsSync;
import contact.repository.AttentionManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.select.ContactFragment;
import app.core.util.KeyboardUtils;
import app.lifecycle.FragmentLauncher;
import app.log.Logger;
import app.menu.PopupMenu;
import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.api.ApiUrls2;
import app.study.mobile.chat.event.ConversationDeleteEvent;
import app.study.mobile.chat.event.ConversationInfoUpdateEvent;
import app.study.mobile.chat.event.ConversationUpdateEvent;
import e.g.u.chat.model2.FolderCacheSearcher;
import app.study.mobile.chat.event.MessageIconDoubleClickEvent;
import app.chat.model2.PersonLoadedEvent;
import app.study.mobile.chat.event.UnreadCountEvent;
import app.video.upload.ChatManager;
import app.video.upload.ClassCourseCache;
import app.video.upload.ConversationManager;
import app.video.upload.MessageSpeciesManager;
import app.video.upload.NoticeAuthManager;
import chat.store.MessageFileDao;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.iclass.sync.TempDataCache;
import app.chat.course.viewer.HomeworkListFragment;
import app.chat.course.viewer.HomeworkListFragment2;
import app.search.ui.BaseFragment3;
import app.search.ui.FragmentIntents;
import notice.db.NoticeDao;
import app.study.mobile.notice.event.NoticeOperationEvent;
import oa.approval.ApprovalListFragment;
import app.schedule2.ChatLauncher;
import app.study.mobile.prefs.NotificationHelper;
import app.core.mobile.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's row action listener, the tab host's visibility listener, the theme
 * listener and a back handler, so the adapter, tab host and theme manager all call back into this
 * one instance.
 */
public class ConversationFolderBaseFragment
        extends BaseFragment3
        implements View.OnClickListener,
        ConversationAdapter.ConversationActionListener,
        FragmentTabHost.OnTabVisibilityListener,
        ThemeManager.ThemeListener,
        BackHandler {
    /**
     * Only a RESULT_OK result under this code is handled, and all it does is redraw the list.
     */
    public static final int REQUEST_CODE_CHAT = 0x3;
    /**
     * Result carries the moved conversation and an "in" flag that picks the target folder.
     */
    public static final int REQUEST_CODE_FOLDER = 0x4;
    /**
     * On return the updated notice is read from the temp data cache, not from the result intent.
     */
    public static final int REQUEST_CODE_NOTICE = 20;//打开通知详情并回填结果的请求码

    /**
     * Server contact page size; the next page number is loaded contacts / 20 + 1, so with 40
     * loaded the request asks for page 3.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Handler message that reloads the list; removed before each send so a burst of requests
     * leaves one pending.
     */
    public static final int MSG_REFRESH = 0x1;
    /**
     * Loader id checked in onCreateLoader and destroyed after every finished page.
     */
    public static final int CONTACT_LOADER_ID = 79;
    /**
     * Handler message that only redraws the adapter, used to debounce info update events.
     */
    public static final int MSG_NOTIFY_UPDATE = 0x2;
    /**
     * The to-top button appears once the first visible position exceeds 30, i.e. from position 31.
     */
    public static final int SCROLL_TOP_THRESHOLD = 30;
    public static final String KEY_FROM = "from";
    public static final int DEFAULT_FLAG = 0x1;
    /**
     * Request code used when the comment validation screen is opened for a result.
     */
    public static final int REQUEST_COMMENT_VALIDATE = 65299;

    public static int sPageFlag = 2;
    /**
     * Static executors are shared by every instance of this fragment: the background pool runs
     * mark-read, unread clearing and file sync reset, and the search pool runs local contact
     * searches.
     */
    public static Executor sBackgroundExecutor = ThreadPools.create(0x3, 0x3, 0x6);
    public static Executor sSearchExecutor = ThreadPools.create(0x10);
    /**
     * Serial executor, so conversation loads submitted by any instance run one after another,
     * never in parallel.
     */
    public static Executor sLoadExecutor = ThreadPools.serial();
    public static boolean sLoadFlag = false;

    public ConversationManager conversationManager;
    public MessageSpeciesManager speciesManager;
    public ConversationFolderManager folderManager;

    public FragmentActivity hostActivity;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public View contentContainer;
    public View topView;
    public ImageView toTopButton;
    public SwipeListView2 listView;
    public TextView loadingText;
    public View loadingView;
    public View loadingView2;
    public ConversationAdapter adapter;
    public View contactHeader;
    public TextView noDataTipView;
    public TextView noDataArrowView;
    public ViewGroup noListTipView;
    public AttentionManager attentionManager;
    /**
     * The adapter is built on this list, so its contents are always replaced in place (clear plus
     * addAll) and the field is never reassigned after onActivityCreated.
     */
    public List<ConversationInfo> conversations;
    /**
     * Built lazily by getContactConversation and cached for the life of the fragment.
     */
    public ConversationInfo contactConversation;

    public Handler mainHandler;
    public String keyword;
    public NoticeDao noticeDao;

    public LoaderManager loaderManager;
    /**
     * Current load job; the background task reads it to check cancellation and hands it to the
     * conversation manager, which is detached again in onDetach.
     */
    public AsyncJob<List<ConversationInfo>> loadTask;
    /**
     * Replaced by a new synchronized list at the start of each background load; the completion
     * callback copies from this field into the on-screen list.
     */
    public List<ConversationInfo> loadedConversations;
    public ContactPersonInfoDao contactDao;
    /**
     * Synchronized because the main thread fills it while the load thread takes a snapshot of it
     * in select mode.
     */
    public List<ContactPersonInfo> matchedContacts = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
    /**
     * All server contacts fetched so far for the keyword; its size decides the next page number
     * and whether more pages remain.
     */
    public List<ContactPersonInfo> loadedContacts = new ArrayList<>();

    /**
     * Offset into the local notice search; reset to 0 on each chat-history result and advanced by
     * the size of each returned page.
     */
    public int noticeOffset;
    public int totalContacts; //联系人总数
    // 是否已隐藏
    public boolean isHidden = false;
    /**
     * False after setKeyword, true once startSearch has run; refreshSearchList uses it to choose
     * between starting the server search and updating the empty tip.
     */
    public boolean searchStarted = false;
    /**
     * Set while a load runs; together with lastLoadTime it makes loadConversations reschedule
     * rather than start a second load.
     */
    public boolean loadingInProgress = false;
    public long lastLoadTime = 0L;
    /**
     * Cleared by the first refreshConversations, so the select-mode footer set-up happens only
     * once.
     */
    public boolean firstLoad = true;
    /**
     * Guards loadContacts so a second page request is ignored while a loader is still running.
     */
    public boolean contactLoading = false;
    /**
     * Stays true after the header is closed, so the notification header is offered at most once
     * per fragment instance.
     */
    public boolean notificationHeaderShown = false;
    /**
     * Footer with the search-more view, added to the list only in select mode on the first
     * refresh; clicking it restarts the server search.
     */
    public View searchFooter;
    public View searchMoreView;

    public ChoiceController choiceController;
    public CircleProgressBar progressBar;
    /**
     * Mixed list of section labels, chat-history results and notices, handed to the adapter as
     * extra items after the conversations.
     */
    public List<Parcelable> searchResults = new ArrayList<>();
    public SearchBar searchBar;

    /**
     * Registered with contact sync only in select mode; changes are ignored.
     */
    public Observer<Boolean> syncObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isStarted) {
        }
    };

    /**
     * On account change the folders are refreshed and a ConversationUpdateEvent is posted, which
     * this fragment's own updateConversation turns into a reload.
     */
    public AccountListener accountListener = new AccountAdapter() {
        @Override
        public void onAccountChanged() {
            ConversationFolderManager.getInstance(getContext()).refreshFolders();
            EventBus.getDefault().post(new ConversationUpdateEvent());
        }
    };

    public MessageSearchViewModel searchViewModel;
    /**
     * The single search LiveData being observed; observeLatest removes this fragment's observers
     * from it before switching to a new one.
     */
    private LiveData<?> searchLiveData;


    public ConversationFolderBaseFragment() {
    }

    /**
     * Any non-null arguments make onActivityCreated hide the top bar.
     */
    public static ConversationFolderBaseFragment newInstance(Bundle args) {
        ConversationFolderBaseFragment fragment = new ConversationFolderBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before the server search has started this disables load-more and starts it; afterwards it
     * re-enables load-more 50 ms later and shows the "no search result" tip only when nothing is
     * loading and contacts, conversations and chat-history results are all empty.
     */
    private void refreshSearchList(final String keyword) {
        if (!searchStarted) {
            listView.setLoadMoreEnabled(false, null);
            startSearch(keyword);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable can run after the activity is gone, so it does nothing
                    // then.
                    if (ActivityChecker.isDestroyed(getActivity())) {
                        return;
                    }
                    listView.setLoadMoreEnabled(true, null);
                }
            }, 50);

            // Example: keyword with no contact match, no title match and no chat history, and no
            // page loading, shows the tip with the arrow hidden; any one non-empty source hides
            // the tip.
            if (!listView.isLoading() && this.matchedContacts.isEmpty() && this.conversations.isEmpty() && CommonUtils2.isEmpty(this.searchResults)) {
                noListTipView.setVisibility(View.VISIBLE);
                noDataArrowView.setVisibility(View.GONE);
                noDataTipView.setText(com.fanzhou.R.string.common_no_search_result);
                noDataTipView.setVisibility(View.VISIBLE);
            } else {
                noDataTipView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Resolves each themed resource for the current mode; called once while binding views and
     * again on every theme change.
     */
    private void applyTheme() {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getResId(hostActivity, com.elnoren.mobile.R.drawable.toolbar_add),
                0, 0, 0);
        searchBar.setMode(ThemeManager.getMode());
        contentContainer.setBackgroundResource(ThemeManager.getResId(hostActivity, com.elnoren.mobile.R.color.background));
        loadingView.setBackgroundResource(ThemeManager.getResId(hostActivity, com.elnoren.mobile.R.color.background));
        topView.setBackgroundResource(ThemeManager.getResId(hostActivity, com.fanzhou.R.drawable.top_toolbar_bg));
        titleView.setTextColor(ThemeManager.getColor(hostActivity, com.elnoren.mobile.R.color.CommentTextColor));
        listView.setThemeMode(ThemeManager.getMode());
    }

    /**
     * Pseudo conversation of type 13, which openConversation maps to the contacts screen.
     */
    private ConversationInfo getContactConversation() {
        if (contactConversation == null) {
            contactConversation = new ConversationInfo();
            contactConversation.setType(13);
            // getString throws when the fragment is not attached; the title is then left unset but
            // the object is still cached.
            try {
                contactConversation.setTitle(getString(com.fanzhou.R.string.pcenter_message_Contacts));
            } catch (Exception e) {
                e.printStackTrace();
            }
            contactConversation.setImageResourse(com.elnoren.mobile.R.drawable.ic_contact);
        }
        return contactConversation;
    }

    /**
     * Compares each of the first header-count child views with the search bar and returns its
     * index, or -1 when it is not among them.
     */
    private int findHeaderIndex() {
        for (int i = 0; i < this.listView.getHeaderViewsCount(); i++) {
            if (this.listView.getChildAt(i) == this.searchBar) {
                return i;
            }
        }
        return -1;
    }

    private void openContacts() {
        Bundle args = new Bundle();
        args.putInt(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        FragmentLauncher.startFragment(getContext(), ContactFragment.class, args);
    }

    private void openGroupMessages() {
        Intent intent = new Intent(hostActivity, GroupMessageActivity.class);
        startActivity(intent);
    }

    private void openChatLauncher() {
        ChatLauncher.launch(getContext());
    }

    /**
     * Marks the search as started, requests the first server contact page and wires the list's
     * next-page callback to fetch further pages for the same keyword; loadContacts ignores calls
     * made while a page is loading.
     */
    private void startSearch(final String keyword) {
        this.searchStarted = true;
        this.listView.setHasMoreData(true);
        this.loadContacts(keyword);
        this.searchMoreView.setVisibility(View.GONE);
        listView.setLoadMoreEnabled(false, null);

        this.listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadContacts(keyword);
            }
        });
    }

    /**
     * Runs on the search executor; returns local group members matching the keyword followed by
     * matching friends not already among them.
     */
    private List<ContactPersonInfo> searchPersons(String keyword) {
        long s = System.currentTimeMillis();
        List<ContactPersonInfo> persons = this.contactDao.searchGroupMembers(keyword);
        List<ContactPersonInfo> result = new ArrayList<>();

        // With more than 500 member matches the friend merge is skipped and the members are
        // returned alone.
        if (persons.size() > 500) {
            result.addAll(persons);
        } else {
            long s1 = System.currentTimeMillis();
            Logger.info("ConversationFragment", "searchTime1:" + (s1 - s));
            // Working copy of the members, so a friend found in it is removed once and the members
            // list itself is not changed.
            List<ContactPersonInfo> dup = new ArrayList<>();
            if (persons != null)
                dup.addAll(persons);
            List<ContactPersonInfo> friends = ContactManager.getInstance(getContext()).getFriendsByType(1);
            long s2 = System.currentTimeMillis();
            Logger.info("ConversationFragment", "searchTime2:" + (s2 - s1));
            List<ContactPersonInfo> searchResult = new ArrayList<>();
            // Example: members [A, B], matching friends [B, C] gives [A, B, C]; each matching
            // friend object, B included, is tagged type 14, but only C is added.
            for (ContactPersonInfo p : friends) {
                if (p.isSearchResult(keyword)) {
                    p.setType(14);
                    if (dup.indexOf(p) < 0) {
                        searchResult.add(p);
                    } else {
                        dup.remove(p);
                    }
                }
            }
            s = System.currentTimeMillis();
            Logger.info("ConversationFragment", "searchTime3:" + (s - s2));
            if (persons != null)
                result.addAll(persons);
            result.addAll(searchResult);
        }
        Logger.info("ConversationFragment", "searchTime4:" + (System.currentTimeMillis() - s));
        return result;
    }

    private void openUserInfo(String imUsername) {
        Intent intent = new Intent(hostActivity, UserInfoActivity.class);
        intent.putExtra("uid", imUsername);
        startActivity(intent);
    }

    /**
     * Runs on the load thread; takes the species conversations, adds a folder entry built from
     * them when one is returned, and keeps each whose title matches the keyword.
     */
    private void appendMatchingConversations(String keyword) {
        List<ConversationInfo> list = this.conversationManager.getMessageSpeciesConversations();
        if (!list.isEmpty()) {
            // The second argument is true only outside select mode.
            ConversationInfo folder = this.folderManager.buildFolderInfo(list, this.choiceController == null);
            if (folder != null) {
                list.add(folder);
            }
            for (ConversationInfo info : list) {
                addIfMatches(this.loadedConversations, info, keyword);
            }
        }
    }

    /**
     * Added before the contact header in onActivityCreated, so the search bar sits above it.
     */
    public void addSearchHeader() {
        this.searchBar.setSearchText(getString(com.elnoren.mobile.R.string.pcenter_message_search));
        this.listView.addHeaderView(this.searchBar);
    }

    /**
     * Resets all search paging and tips for the new keyword, then lets updateSearchState either
     * start the local contact search or clear the search lists.
     */
    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        this.searchStarted = false;
        this.listView.setLoadNextPageListener(null);
        this.listView.setHasMoreData(false);
        this.noDataTipView.setVisibility(View.GONE);
        this.noListTipView.setVisibility(View.GONE);
        this.searchMoreView.setVisibility(View.GONE);
        updateSearchState();
    }

    /**
     * Subscribes to the view model search for the current keyword; each emission rebuilds the
     * chat-history part from scratch, switches paging to notices and restarts notice loading at
     * offset 0.
     */
    private void observeSearchResults() {
        observeLatest(searchViewModel.search(keyword), searchGroup -> {
            List<Parcelable> searchResultsList = new ArrayList<>();
            // A label row is added only when there are history results, so an empty search adds no
            // heading.
            if (!CommonUtils2.isEmpty(searchGroup)) {
                SearchResultLabel label = new SearchResultLabel();
                label.setLabel(hostActivity.getString(com.elnoren.mobile.R.string.message_chat_history));
                searchResultsList.add(label);
                searchResultsList.addAll(searchGroup);
            }

            searchResults.clear();
            searchResults.addAll(searchResultsList);

            refreshSearchList(keyword);

            adapter.setExtraItems(searchResults);
            adapter.setSearchKeyword(keyword);
            adapter.notifyDataSetChanged();

            // From here on, the list's next-page callback loads notice pages instead of contact
            // pages.
            listView.setLoadNextPageListener(new RefreshListener(this));

            noticeOffset = 0;
            loadNoticeResults();
        });
    }

    /**
     * Keeps only one search LiveData observed, so a result for an older keyword can no longer
     * reach the list; observation is bound to this fragment's lifecycle.
     */
    private <T> void observeLatest(LiveData<T> data, Observer<T> observer) {
        if (searchLiveData != null) {
            searchLiveData.removeObservers(this);
        }
        searchLiveData = data;
        data.observe(this, observer);
    }

    /**
     * Reads one page of notices from the local store starting at noticeOffset and appends it to
     * searchResults; an empty page ends paging.
     */
    private void loadNoticeResults() {
        //加载通知文件夹搜索的数据
        List<NoticeInfo> noticeList = noticeDao.searchNotices(keyword, 0, 0, null, noticeOffset);
        if (!CommonUtils2.isEmpty(noticeList)) {
            // The inbox label is added only for the first page. Example: first call returns 12
            // notices, giving the label plus 12 rows and offset 12; a later call returning nothing
            // sets has-more to false.
            if (noticeOffset == 0) {
                SearchResultLabel noticeLabel = new SearchResultLabel();
                noticeLabel.setLabel(hostActivity.getString(com.elnoren.mobile.R.string.in_box));
                searchResults.add(noticeLabel);
            }
            searchResults.addAll(noticeList);
            noticeOffset += noticeList.size();
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }

        refreshSearchList(keyword);
        adapter.notifyDataSetChanged();
    }

    /**
     * Static so it holds only an explicit fragment reference; each next-page request loads the
     * next notice page.
     */
    private static class RefreshListener implements PullToRefreshAndLoadListView.OnLoadNextPageListener {
        private ConversationFolderBaseFragment fragment;

        RefreshListener(ConversationFolderBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadNextPage() {
            this.fragment.loadNoticeResults();
        }

    }


    /**
     * For a non-empty keyword shows the loading view and searches local contacts off the main
     * thread; for an empty keyword clears every search list and restores the list footer.
     */
    public void updateSearchState() {
        final String key = this.keyword;
        if (!TextUtils.isEmpty(key)) {
            loadingView.setVisibility(View.VISIBLE);
            TaskExecutor.getInstance().submit(new BackgroundTask<List<ContactPersonInfo>>() {
                @Override
                public List<ContactPersonInfo> doInBackground() {
                    // Skips the search when the keyword has already changed since the task was
                    // submitted.
                    if (!TextUtils.equals(key, keyword)) return null;
                    // The shared lists are cleared by the callback on the main thread before
                    // matchedContacts is filled.
                    return searchPersons(key);
                }
            }, sSearchExecutor).start(new TaskCallback<List<ContactPersonInfo>>() {
                @Override
                public void onComplete(List<ContactPersonInfo> persons) {
                    // A later keyword wins; results for an older one are dropped here.
                    if (!TextUtils.equals(key, keyword)) return;
                    // Both contact lists are cleared before the local matches go in, so server
                    // pages for a previous keyword do not linger.
                    matchedContacts.clear();
                    loadedContacts.clear();
                    matchedContacts.addAll(persons);
                    reloadConversations();
                }

                @Override
                public void onError(Throwable cause) {
                }
            });
            // The footer restarts the server search from whatever keyword is set when it is
            // clicked.
            this.searchFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch(keyword);
                }
            });
        } else {
            loadingView.setVisibility(View.GONE);
            this.matchedContacts.clear();
            this.loadedContacts.clear();
            this.conversations.clear();
            this.searchResults.clear();
            this.listView.setHasMoreData(true);
            this.listView.resetFooter();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null entries are skipped; others are added only when their title matches.
     */
    private void addIfMatches(List<ConversationInfo> result, ConversationInfo info, String keyword) {
        if (info == null) {
            return;
        }
        if (matchesTitle(info, keyword)) {
            result.add(info);
        }
    }

    /**
     * An empty keyword matches everything; otherwise the title must contain the keyword with case
     * kept, so "Math" does not match "ma", and a null title never matches.
     */
    private boolean matchesTitle(ConversationInfo info, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (info.getTitle() == null) {
                return false;
            }
            if (!info.getTitle().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    public void reloadConversations() {
        loadConversations(this.keyword);
    }

    public void openInviteCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivity(intent);
    }

    /**
     * One loader per contact page; the loader is destroyed after each result so the next
     * initLoader call builds a new one with the new URL.
     */
    public final class ContactLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Any other id returns null, so only the contact loader id is served.
            if (id == CONTACT_LOADER_ID) {
                return new DataListLoader<>(hostActivity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> personTDataList) {
            // initLoader reuses a live loader with the same id and its old result, so it is
            // destroyed before the next page can be fetched.
            loaderManager.destroyLoader(CONTACT_LOADER_ID);
            contactLoading = false;
            boolean allLoaded = true;
            // A result of 1 means success. Example: total 45, after two pages 40 are loaded so
            // paging stays on; after the third, 45 reach the total and paging stops.
            if (personTDataList.getResult() == 1) {
                totalContacts = personTDataList.getData().getAllCount();
                addPersons(personTDataList.getData().getList());
                reloadConversations();
                if (loadedContacts.size() >= totalContacts) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                    allLoaded = false;
                }
            } else {
                // On failure paging stops and load-more is re-enabled 50 ms later; allLoaded stays
                // true, so chat-history search still starts.
                listView.setHasMoreData(false);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityChecker.isDestroyed(getActivity())) {
                            return;
                        }
                        listView.setLoadMoreEnabled(true, null);
                    }
                }, 50L);
            }
            // 联系人没有更多数据后再加载聊天记录和通知的搜索结果
            if (allLoaded) {
                observeSearchResults();
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }
    }

    /**
     * Requests the next server page of contacts for the keyword; with 0 loaded it asks for page 1,
     * with 20 loaded page 2.
     */
    private void loadContacts(String keyword) {
        if (contactLoading) return;

        contactLoading = true;
        loaderManager.destroyLoader(CONTACT_LOADER_ID);

        String serviceURL = ApiUrls2.searchUserWithCntUrl(keyword, (loadedContacts.size() / PAGE_SIZE + 1), PAGE_SIZE);

        Bundle args = new Bundle();
        args.putString("url", serviceURL);
        loaderManager.initLoader(CONTACT_LOADER_ID, args, new ContactLoaderCallback());
    }

    /**
     * Every server person counts toward loadedContacts, but only those whose uid is not already in
     * matchedContacts are tagged type 11 and added. Example: local match has uid 7, page has 7 and
     * 9, so only 9 is added.
     */
    private void addPersons(List<ContactPersonInfo> persons) {
        loadedContacts.addAll(persons);
        for (ContactPersonInfo person : persons) {
            boolean isExists = false;
            for (ContactPersonInfo dp : matchedContacts) {
                if (person.getUid().equals(dp.getUid())) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                person.setType(11);
                matchedContacts.add(person);
            }
        }
    }

    /**
     * Adds a header asking to enable notifications when they are off, at most once and never in
     * select mode.
     */
    public void showNotificationHeader() {
        if (this.notificationHeaderShown || this.choiceController != null) {
            return;
        }
        if (!NotificationHelper.isEnabled(getContext())) {
            final ConversationNotificationHeaderView headerView = new ConversationNotificationHeaderView(getContext());
            this.listView.addHeaderView(headerView);
            this.notificationHeaderShown = true;
            // Removing and re-adding the contact header moves it below the new notification
            // header, since list headers appear in the order they are added.
            if (this.contactHeader != null) {
                this.listView.removeHeaderView(this.contactHeader);
                addHeader(this.contactHeader);
            }
            headerView.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the settings also removes the header; the shown flag stays set, so
                    // it is not added again.
                    NotificationHelper.openSettings(getContext());
                    listView.removeHeaderView(headerView);
                }
            });
            headerView.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.removeHeaderView(headerView);
                }
            });
        }
    }

    public void openGroupNameEdit() {
        startActivity(new Intent(hostActivity, GroupNameEditActivity.class));
    }

    /**
     * The search bar is inflated on its own because it is added later as a list header; bindViews
     * needs it already set, and needs hostActivity from onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.elnoren.mobile.R.layout.fragment_message_merge, null);
        this.searchBar = (SearchBar) inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
        this.searchBar.setMode(ThemeManager.getMode());
        bindViews(v);
        this.searchFooter = inflater.inflate(com.fanzhou.R.layout.item_footer_conversation_search, null);
        this.searchMoreView = this.searchFooter.findViewById(com.fanzhou.R.id.vSearchMore);
        return v;
    }

    /**
     * Creates the list backing the adapter, adds the search and contact headers outside select
     * mode, and wires item clicks, long clicks and scrolling before the first load is triggered
     * from onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.conversations = new ArrayList<>();
        if (getArguments() != null) {
            this.topView.setVisibility(View.GONE);
        }
        if (this.choiceController == null) {
            addSearchHeader();
            this.contactHeader = LayoutInflater.from(hostActivity).inflate(com.elnoren.mobile.R.layout.header_common_use2, null);
            ((TextView) this.contactHeader.findViewById(com.elnoren.mobile.R.id.tv_content)).setText(getString(com.elnoren.mobile.R.string.message_contact));
            ((CircleImageView) this.contactHeader.findViewById(com.fanzhou.R.id.iv_icon)).setImageResource(com.elnoren.mobile.R.drawable.ic_message_contact);
            this.contactHeader.findViewById(com.elnoren.mobile.R.id.viewline).setVisibility(View.GONE);
            this.contactHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContacts();
                }
            });
            addHeader(this.contactHeader);
        }
        this.adapter = new ConversationAdapter(this.hostActivity, this.conversations);
        this.adapter.setListener(this);
        this.adapter.setMessageCallback(this.attentionManager);
        if (this.choiceController != null) {
            this.adapter.setSelectMode(true);
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks for which isFastClick(1000) is true are dropped.
                if (!CommonUtils.isFastClick(1000L)) {
                    Object tag = parent.getItemAtPosition(position);
                    if (tag instanceof ConversationInfo) {
                        ConversationInfo info = (ConversationInfo) tag;
                        openConversation(info);
                    } else if (tag instanceof MessageSearchResult) {
                        MessageSearchResult searchResult = (MessageSearchResult) tag;
                        //多条数据
                        if (searchResult.getListMsg().size() > 1) {
                            Intent intent = new Intent(hostActivity, MsgRecordSearchResultActivity.class);
                            intent.putExtra("kw", keyword);
                            intent.putExtra("messageSearchResult", searchResult);
                            startActivity(intent);
                        } else {
                            int conversationType = searchResult.getConversationType();
                            ChatCourseInfo chatCourseInfo = searchResult.getChatCourseInfo();
                            Intent intent;
                            // Course info present selects the course chat variant, which also gets
                            // the course info.
                            if (chatCourseInfo != null) {
                                //班级课程
                                intent = new Intent(hostActivity, CourseChatForSearchActivity.class);
                                intent.putExtra("chatCourseInfo", chatCourseInfo);
                            } else {
                                intent = new Intent(hostActivity, ChattingForSearchActivity.class);
                            }
                            // Conversation types 1 and 2 pass the id as a group name; all other
                            // types pass it as a username.
                            if (conversationType == 0x1 || conversationType == 0x2) {
                                intent.putExtra("imGroupName", searchResult.getId());
                            } else {
                                intent.putExtra("imUsername", searchResult.getId());
                            }
                            intent.putExtra("firstMsgTime", searchResult.getLastMsgTime());
                            intent.putExtra("kw", keyword);
                            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE_SEARCH);
                            startActivity(intent);
                        }
                    } else if (tag instanceof NoticeInfo) {
                        //通知标签的搜索数据，加载网络url
                        NoticeInfo noticeInfo = (NoticeInfo) tag;
                        // A notice with a source URL opens in the web viewer after its read state
                        // is updated locally; one without opens the notice body for a result,
                        // handled in onActivityResult.
                        if (!TextUtils.isEmpty(noticeInfo.getSourceUrl())) {
                            //通知更新阅读状态，未读标签会随之更新
                            if (noticeInfo.getIsread() == 0) {
                                //未读
                                noticeInfo.setIsread(1);
                                noticeInfo.setCount_read(noticeInfo.getCount_read() + 1);
                                noticeDao.saveNotice(noticeInfo);

                                MessageSpeciesManager.getInstance(hostActivity).consumeUnread(3);
                            } else if (noticeInfo.getReadStatus() == 1) {
                                noticeInfo.setReadStatus(0);
                                noticeDao.saveNotice(noticeInfo);
                                MessageSpeciesManager.getInstance(hostActivity).adjustUnread(1, false);
                            }
                            Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
                            WebViewerParams params = new WebViewerParams();
                            params.setTitle("");
                            params.setUseClientTool(1);
                            params.setUrl(noticeInfo.getSourceUrl());
                            intent.putExtra("webViewerParams", params);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(hostActivity, NoticeBodyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("sendTag", noticeInfo.getSendTag());
                            bundle.putInt("noticeId", noticeInfo.getId());
                            bundle.putInt("folderId", noticeInfo.getFolderId());
                            bundle.putInt("sourceType", noticeInfo.getSourceType());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_CODE_NOTICE);
                        }
                    }
                }
            }
        });
        // The list's existing long-click listener is captured before it is replaced, so the new
        // one can fall back to it.
        final AdapterView.OnItemLongClickListener c = this.listView.getOnItemLongClickListener();
        if (this.choiceController == null) {
            this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ConversationInfo info = (ConversationInfo) parent.getItemAtPosition(position);
                    if (info != null) {
                        // Because openBatchEdit returns true, a long press on a non-null
                        // conversation opens batch edit and consumes the event.
                        if (openBatchEdit()) {
                            return true;
                        }
                        if (info.getTop() >= 0) {
                            openTopConversations();
                            return true;
                        } else if (c != null) {
                            return c.onItemLongClick(parent, view, position, id);
                        }
                    }
                    return false;
                }
            });
            this.listView.setOpenLongClickMod(true);
            this.listView.setLoadMoreEnabled(true, null);
        } else {
            // Select mode watches contact sync with the empty observer.
            ContactsSync.getInstance(getContext()).observeSyncResult(this, this.syncObserver);
        }
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // In select mode, starting a touch scroll hides a visible keyboard.
                if (choiceController != null && scrollState == SCROLL_STATE_TOUCH_SCROLL && KeyboardUtils.isShowing(hostActivity)) {
                    KeyboardUtils.hide(hostActivity.getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (choiceController != null) {
                    return;
                }
                // Outside select mode the to-top button follows the scroll position against
                // SCROLL_TOP_THRESHOLD.
                if (firstVisibleItem > SCROLL_TOP_THRESHOLD) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
        this.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
        // The loading view stays until the first load completes or fails; select mode never shows
        // it here.
        if (this.choiceController == null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
        this.titleView.setText(com.elnoren.mobile.R.string.message_receive_data_message);
        this.conversationManager.init();
        NoticeAuthManager.getInstance(this.hostActivity).loadAuthInfo();
    }

    /**
     * Chat results only redraw; folder results move the returned conversation; notice results swap
     * in the updated notice at its old index.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo info = (ConversationInfo) data.getParcelableExtra("conversationInfo");
                boolean in = data.getBooleanExtra("in", false);
                if (info != null) {
                    // Moving into the system folder reloads the list here; moving to root does
                    // not.
                    if (in) {
                        folderManager.moveToSystemFolder(info);
                        reloadConversations();
                    } else {
                        folderManager.moveToRoot(info);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_NOTICE && resultCode == Activity.RESULT_OK && data != null) {
            // The notice is removed from the temp cache once read, so a later result cannot reuse
            // it.
            NoticeInfo notice = (NoticeInfo) TempDataCache.getInstance().get("notice");
            if (notice != null) {
                TempDataCache.getInstance().remove("notice");
                if (searchResults != null) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        Parcelable item = searchResults.get(i);
                        if (item instanceof NoticeInfo && ((NoticeInfo) item).getId() == notice.getId()) {
                            searchResults.remove(i);
                            searchResults.add(i, notice);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Folders (type 21) get their own confirmation text; every other type gets the generic one.
     * Both delete only after the positive button is pressed.
     */
    @Override
    public void onDeleteClick(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == 21) {
            final String message = getString(com.elnoren.mobile.R.string.comment_delete_folder_message);
            new CustomerDialog(hostActivity).setMessage(message).setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null).setPositiveButton(getString(com.elnoren.mobile.R.string.common_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteConversation(conversationInfo);
                }
            }).show();
            return;
        }
        new CustomerDialog(hostActivity).setMessageRes(com.elnoren.mobile.R.string.conversation_delete).setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null).setPositiveButton(getString(com.elnoren.mobile.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteConversation(conversationInfo);
            }
        }).show();
    }


    /**
     * Types 1, 2 and 11 are deleted through the chat manager and the list reloaded at once; type
     * 21 deletes the folder through the folder manager's callback; any other type only closes
     * swiped rows and reloads.
     */
    public void deleteConversation(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == 1
                || conversationInfo.getType() == 2
                || conversationInfo.getType() == 11) {
            ChatManager.deleteConversation(getContext(), conversationInfo.getId());
            listView.closeOpenedItems();
            reloadConversations();
        } else if (conversationInfo.getType() == 21) {
            this.folderManager.deleteFolder(conversationInfo.getId(), new DefaultTaskCallback() {
                @Override
                public void onPreExecute() {
                    loadingView2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object res) {
                    if (ActivityChecker.isDestroyed(hostActivity)) {
                        return;
                    }
                    loadingView2.setVisibility(View.GONE);
                    TData data = (TData) res;
                    // A null result or a result other than 1 shows the returned error message, or
                    // a generic one when it is empty, and leaves the list unchanged.
                    if (data == null || data.getResult() != 1) {
                        String errMsg = data != null ? data.getErrorMsg() : null;
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(com.elnoren.mobile.R.string.message_unknown_error);
                        }
                        ToastUtils2.show(hostActivity, errMsg);
                        return;
                    }
                    listView.closeOpenedItems();
                    reloadConversations();
                }
            });
        } else {
            listView.closeOpenedItems();
            reloadConversations();
        }
    }

    /**
     * loadedConversations is replaced at the start of each background load, so the inserted item
     * lasts only until the next load starts.
     */
    public void prependConversation(ConversationInfo conversationInfo) {
        this.loadedConversations.add(0, conversationInfo);
    }

    /**
     * With a keyword set it first ends the search in select mode and reloads, then dispatches on
     * the conversation type; types 1, 17, 2, 13 and 21 open their screen without the extra reload
     * the other types do.
     */
    public void openConversation(ConversationInfo info) {
        if (!TextUtils.isEmpty(this.keyword)) {
            if (this.choiceController != null) {
                this.choiceController.finishSearch();
            }
            reloadConversations();
        }
        if (info.getType() == 3) {
            openNoticeList();
            reloadConversations();
        } else if (info.getType() == 1
                || info.getType() == 17) {
            Intent intent = new Intent(hostActivity, ChattingActivity.class);
            intent.putExtra("imUsername", info.getId());
            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
            startActivity(intent);
        } else if (info.getType() == 2) {
            // A group that isConversationManager.isType103 accepts opens as a live course instead
            // of a group chat.
            if (ConversationManager.isType103(ChatManager.getGroup(info.getId()))) {
                openLiveCourse(info);
            } else {
                Intent intent = new Intent(hostActivity, ChattingActivity.class);
                intent.putExtra("imGroupName", info.getId());
                intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
                startActivity(intent);
            }
        } else if (info.getType() == 4) {
            openHomeworkList();
            reloadConversations();
        } else if (info.getType() == 6) {
            openExamList();
            reloadConversations();
        } else if (info.getType() == 7) {
            openGroupMessages();
            reloadConversations();
        } else if (info.getType() == 8 ||
                info.getType() == 16 ||
                info.getType() == 27 ||
                info.getType() == 28 ||
                info.getType() == 29) {
            openUserInfo(info.getId());
            reloadConversations();
        } else if (info.getType() == 9) {
            openAtMe(info);
            reloadConversations();
        } else if (info.getType() == 10) {
            openMessageSpecies(info);
            reloadConversations();
        } else if (info.getType() == 11) {
            openLiveCourse(info);
            reloadConversations();
        } else if (info.getType() == 12) {
            openReplyMe(info);
            reloadConversations();
        } else if (info.getType() == 13) {
            openContacts();
        } else if (info.getType() == 14) {
            openWebTool(info);
            reloadConversations();
        } else if (info.getType() == 15) {
            onPlaceholderClick();
            reloadConversations();
        } else if (info.getType() == 18) {
            openCommentList(info);
            reloadConversations();
        } else if (info.getType() == 20) {
            openToolMessages(info);
            reloadConversations();
        } else if (info.getType() == 21) {
            // Folder rows carry their FolderCache as the tag object.
            openFolder(((ConversationFolderManager.FolderCache) info.getTagObj()).folder);
        } else if (info.getType() == 22) {
            startActivity(new Intent(hostActivity, RemindBoxActivity.class));
            reloadConversations();
        } else if (info.getType() == 23) {
            openCourseMissions();
            reloadConversations();
        } else if (info.getType() == 24) {
            openCommentValidate(info);
            reloadConversations();
        } else if (info.getType() == 25) {
            openApprovalList(info);
            reloadConversations();
        } else if (info.getType() == 26) {
            openChatLauncher();
            reloadConversations();
        }
    }

    /**
     * Does nothing without course info; an empty chat id opens the large course message screen,
     * any other id the course chat.
     */
    private void openLiveCourse(ConversationInfo info) {
        ChatCourseInfo ci = info.getChatCourseInfo();
        if (ci == null) {
            return;
        }
        if (TextUtils.isEmpty(ci.getChatid())) {
            Intent intent = new Intent(hostActivity, LargeCourseMessageActivity.class);
            intent.putExtra("chatCourseInfo", ci);
            startActivity(intent);
        } else {
            openCourseChat(ci);
        }
    }

    private void openExamList() {
        Intent intent = new Intent(hostActivity, HomeworkListActivity.class);
        intent.putExtra("type", HomeworkListFragment.workType);
        startActivity(intent);
    }

    /**
     * Unread for the matching species type is cleared only when the row shows unread messages,
     * here and in the similar open methods below.
     */
    private void openCommentList(ConversationInfo info) {
        startActivity(new Intent(hostActivity, CommentValidateMsgActivity.class));
        if (info.getUnReadCount() > 0) {
            speciesManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(info.getType()));
        }
    }

    private void openCommentValidate(ConversationInfo info) {
        Intent intent = new Intent(getActivity(), CommentValidateMsgActivity.class);
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, 1);
        args.putInt("unReadAttachCount", info.getUnReadCount());
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_COMMENT_VALIDATE);
        if (info.getUnReadCount() > 0) {
            speciesManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(info.getType()));
        }
    }

    private void openReplyMe(ConversationInfo info) {
        Intent intent = new Intent(hostActivity, ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        startActivity(intent);
        if (info.getUnReadCount() > 0) {
            speciesManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(info.getType()));
        }
    }

    /**
     * Without a MessageSpecies tag nothing opens; the toolbar type and list URL both come from
     * that species.
     */
    private void openToolMessages(ConversationInfo info) {
        MessageSpecies ms = (MessageSpecies) info.getTagObj2();
        if (ms == null) {
            return;
        }
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", ms.getToolbarType());
        intent.putExtra("title", "");
        intent.putExtra("url", ms.getMessageListUrl());
        startActivity(intent);
    }

    private void openWebTool(ConversationInfo info) {
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        intent.putExtra("url", ApiUrls2.getReadRankListUrl());
        startActivity(intent);
        if (info.getUnReadCount() > 0) {
            speciesManager.clearUnreadByType(ConversationInfo.convertToMessageSpeciesType(info.getType()));
        }
    }

    public void onPlaceholderShow() {
    }

    public void onPlaceholderClick() {
    }

    private void clearPlaceholder() {
    }

    public void onListAction() {
    }

    public void onFoldClick(ConversationInfo c) {
    }

    @Override
    public void onTopClick(ConversationInfo info) {
        openTopConversations();
        listView.closeOpenedItems();
    }

    public void onValidateFriend(ConversationInfo info, boolean checked) {
        ValidateFriendActivity.startByFriendId(getActivity(), 3, info.getId(), !checked);
    }

    @Override
    public void onAvatarClick(ConversationInfo info) {
        if (info.getType() == 1
                || info.getType() == 17) {
            openUserInfo(info.getId());
        }
    }

    /**
     * Hides one conversation by dropping it from the manager and from the saved and shown lists.
     */
    public void onHideConversation(ConversationInfo info) {
        listView.closeOpenedItems();
        this.conversationManager.removeConversation(info);
        List<ConversationInfo> saves = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo c = conversations.get(i);
            // Items of type 17, and the hidden item, are left out both of the saved list and of
            // the list on screen.
            if (c.getType() != 17 && !c.equals(info)) {
                saves.add(c);
            }
        }
        // The saved list is written first, then copied into the adapter's list in place so the
        // adapter sees it without a new instance.
        this.conversationManager.saveConversations(saves);
        this.conversations.clear();
        this.conversations.addAll(saves);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * For folders, the folder whose id is "SYSTEM_MSG_FOLDER" clears species unread by
     * conversation ids, and any other folder marks each chat read; a plain row is marked read and
     * reloaded only when the chat client has that conversation.
     */
    @Override
    public void onItemSelected(ConversationInfo info) {
        if (info.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) info.getTagObj();
            if ("SYSTEM_MSG_FOLDER".equals(info.getId())) {
                clearFolderUnread(folderCache);
            } else {
                markFolderRead(folderCache);
            }
        } else {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(info.getId());
            if (conversation != null) {
                this.conversationManager.markRead(conversation);
                reloadConversations();
            }
        }
    }

    /**
     * A folder row opens folder editing when its cache is present; any other row opens the
     * move-folder screen with current folder id "0". Swiped rows are closed either way.
     */
    @Override
    public void onEditClick(ConversationInfo info) {
        if (info.getType() == 21) {
            ConversationFolderManager.FolderCache folder = (ConversationFolderManager.FolderCache) info.getTagObj();
            if (folder != null) {
                Intent intent = new Intent(hostActivity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", folder.folder);
                startActivity(intent);
            }
            listView.closeOpenedItems();
            return;
        }
        Intent intent = new Intent(hostActivity, MoveConversationFolderActivity.class);
        intent.putExtra("conversationInfo", info);
        intent.putExtra("curFolderId", "0");
        startActivity(intent);
        listView.closeOpenedItems();
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
        openFolder(folder);
    }

    @Override
    public void onItemClick2(ConversationInfo conversationInfo) {
    }

    @Override
    public void onItemMenu(ConversationInfo conversationInfo) {
    }

    @Override
    public void onSelectionChanged(ConversationInfo conversationInfo, boolean isSelected) {
    }

    /**
     * Works on a copy of the shown list and passes every conversation with a non-negative top
     * value to the sort screen.
     */
    private void openTopConversations() {
        ArrayList<ConversationInfo> tops = new ArrayList<>();
        ArrayList<ConversationInfo> list = new ArrayList<>(this.conversations);
        for (ConversationInfo info : list) {
            if (info.getTop() >= 0) {
                tops.add(info);
            }
        }
        Intent intent = new Intent(hostActivity, SortFragmentHolder.class);
        intent.putParcelableArrayListExtra("listSortConversation", tops);
        FragmentIntents.startFragment(getContext(), intent);
    }

    private void openAtMe(ConversationInfo info) {
        startActivity(new Intent(hostActivity, AtMeActivity.class));
        this.speciesManager.markRead(info.getId());
    }

    private void openCourseMissions() {
        startActivity(new Intent(hostActivity, CourseMissionListActivity.class));
    }


    /**
     * Called on attach and again from refreshConversations whenever the static folder list is
     * still null.
     */
    public void initFolderManager() {
        this.folderManager = ConversationFolderManager.getInstance(hostActivity);
        this.folderManager.refreshFolders();
    }

    /**
     * Does nothing for a missing or empty folder; otherwise marks each chat read on the background
     * pool and then posts ConversationUpdateEvent, which leads to a reload.
     */
    public void markFolderRead(final ConversationFolderManager.FolderCache curFolder) {
        if (curFolder == null || curFolder.conversionInfoList == null || curFolder.conversionInfoList.isEmpty()) {
            return;
        }

        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                for (ConversationInfo info : curFolder.conversionInfoList) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(info.getId());
                    if (conversation != null) {
                        conversationManager.markRead(conversation);
                    }
                }
                return null;
            }
        }, sBackgroundExecutor).start(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void res) {
                EventBus.getDefault().post(new ConversationUpdateEvent());
            }

            @Override
            public void onError(Throwable cause) {
            }
        });
    }

    /**
     * Collects the folder's conversation ids on the background pool and clears their unread on
     * completion unless the fragment is finishing.
     */
    public void clearFolderUnread(final ConversationFolderManager.FolderCache curFolder) {
        if (curFolder == null || curFolder.conversionInfoList == null || curFolder.conversionInfoList.isEmpty()) {
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {
                List<String> ids = new ArrayList<>();
                for (ConversationInfo info : curFolder.conversionInfoList) {
                    ids.add(info.getId());
                }
                return ids;
            }
        }, sBackgroundExecutor).start(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> ids) {
                if (ConversationFolderBaseFragment.this.isFinishing()) {
                    return;
                }
                speciesManager.clearUnreadByIds(ids);
            }

            @Override
            public void onError(Throwable cause) {
            }
        });
    }

    private void openFolder(ConversationFolder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        Intent intent = new Intent(hostActivity, ConversationListInFolderActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private void openHomeworkList() {
        Intent intent = new Intent(hostActivity, HomeworkListActivity.class);
        intent.putExtra("type", HomeworkListFragment2.examType);
        startActivity(intent);
    }

    private void openNoticeList() {
        Intent intent = new Intent(hostActivity, NoticeListActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        startActivity(intent);
    }

    private void openApprovalList(ConversationInfo info) {
        Intent intent = new Intent(hostActivity, ApprovalListFragment.class);
        FragmentIntents.startFragment(getContext(), intent);
    }

    public void syncSpecies(boolean isSyncNow) {
        this.speciesManager.syncFromServer(isSyncNow);
    }

    /**
     * Entry point for every list reload; returns early without a context or list, reschedules when
     * throttled, and otherwise runs the build on the serial load executor.
     */
    public void loadConversations(final String keyword) {
        if (ActivityChecker.isDestroyed(getContext())) return;
        if (listView == null) return;
        // Example: a load ended at t=1000 ms and a call arrives at t=1100, so MSG_REFRESH fires at
        // 1300, when 300 ms have passed and the load runs.
        if (loadingInProgress || (System.currentTimeMillis() - lastLoadTime < 300L)) {
            mainHandler.removeMessages(MSG_REFRESH);
            mainHandler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
            return;
        }
        // In select mode with an empty keyword nothing is loaded.
        if (this.choiceController == null
                || !TextUtils.isEmpty(keyword)) {
            getString(com.elnoren.mobile.R.string.message_other_people_use);
            loadingInProgress = true;
            // The footer is reset only when a keyword is set and the server search has not started
            // yet.
            if (!(TextUtils.isEmpty(keyword) || searchStarted)) {
                listView.resetFooter();
            }
            this.loadTask = TaskExecutor.getInstance().submit(new BackgroundTask<List<ConversationInfo>>() {
                @Override
                public List<ConversationInfo> doInBackground() {
                    Thread.currentThread().setName("conversation_list");
                    loadedConversations = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                    int count = 0;
                    try {
                        conversationManager.setLoadJob(loadTask);
                        appendMatchingConversations(keyword);
                        conversationManager.loadConversations(loadedConversations, keyword);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // A cancelled job returns its list unsorted and posts no unread count or
                    // folder searcher.
                    if (loadTask.isCanceled()) {
                        return loadedConversations;
                    }
                    conversationManager.sortConversations(loadedConversations, choiceController != null);
                    if (choiceController != null) {
                        // A snapshot of matchedContacts is taken so main-thread edits during the
                        // build do not affect it.
                        List<ContactPersonInfo> tempList = new ArrayList<>(matchedContacts);
                        loadedConversations.addAll(buildContactConversations(tempList));
                    } else {
                        FolderCacheSearcher searcher = new FolderCacheSearcher();
                        // Folders always add their unread count; other rows add theirs only when
                        // not no-disturbing and showNum is 1. Example: folder 3, normal chat 2,
                        // no-disturbing chat 5 gives 5.
                        for (ConversationInfo info : loadedConversations) {
                            if (info.getType() == 21) {
                                searcher.addFolderCache((ConversationFolderManager.FolderCache) info.getTagObj());
                                count += info.getUnReadCount();
                            } else if (!info.isNoDisturbing() && info.getShowNum() == 1) {
                                count += info.getUnReadCount();
                            }
                        }
                        EventBus.getDefault().post(new UnreadCountEvent(count));
                        // Posted sticky so subscribers that register later still receive the
                        // latest folder searcher.
                        EventBus.getDefault().postSticky(searcher);
                    }
                    return loadedConversations;
                }
            }, sLoadExecutor);
            this.loadTask.start(new TaskCallback<List<ConversationInfo>>() {
                @Override
                public void onComplete(List<ConversationInfo> conversationInfos) {
                    // When finishing, the flags are left as they are and nothing is shown.
                    if (isFinishing()) {
                        return;
                    }
                    loadingInProgress = false;
                    lastLoadTime = System.currentTimeMillis();

                    if (ActivityChecker.isDestroyed(getActivity())) {
                        return;
                    }

                    if (choiceController == null) {
                        listView.onRefreshComplete();
                    }
                    loadingView.setVisibility(View.GONE);
                    titleView.setText(getString(com.elnoren.mobile.R.string.message_communication));
                    progressBar.setVisibility(View.GONE);
                    // The adapter's list is replaced in place with the freshly built one.
                    conversations.clear();
                    conversations.addAll(loadedConversations);
                    adapter.notifyDataSetChanged();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityChecker.isDestroyed(getContext())) {
                                return;
                            }
                            listView.setLoadMoreEnabled(true, null);
                        }
                    }, 50);
                    if (choiceController != null) {
                        refreshSearchList(keyword);
                    }
                }

                // On failure the throttle flags are reset the same way, but the shown list is kept
                // unchanged.
                @Override
                public void onError(Throwable cause) {
                    if (ActivityChecker.isDestroyed(getActivity())) {
                        return;
                    }
                    loadingInProgress = false;
                    lastLoadTime = System.currentTimeMillis();
                    loadingView.setVisibility(View.GONE);
                    titleView.setText(getString(com.elnoren.mobile.R.string.message_communication));
                    progressBar.setVisibility(View.GONE);
                    if (choiceController != null) {
                        refreshSearchList(keyword);
                    } else {
                        listView.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Logs in to chat, syncs species counts, initialises folders when needed and reloads; in
     * select mode the first call also disables pull-to-refresh and adds the search footer.
     */
    public void refreshConversations(String keyword) {
        sLoadFlag = false;
        ChatManager.getInstance(this.hostActivity).login();
        if (this.choiceController != null && firstLoad) {
            listView.setPullRefreshEnabled(false);
            listView.addFooterView(searchFooter);
            listView.initFooter();
        }
        syncSpecies(true);
        speciesManager.loadSyncCountAsync();
        if (ConversationFolderManager.folders == null) {
            initFolderManager();
        }
        loadConversations(keyword);
        if (this.firstLoad) {
            this.firstLoad = false;
            findHeaderIndex();
        }
    }

    private void openCourseChat(ChatCourseInfo chatCourseInfo) {
        Intent intent = new Intent(hostActivity, CourseChatActivity.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        intent.putExtra("imGroupName", chatCourseInfo.getChatid() + "");
        startActivity(intent);
    }

    public void addHeader(View view) {
        this.listView.addHeaderView(view);
    }

    /**
     * Turns matched contacts into conversations, skipping any whose uid is already a type-1
     * conversation id. Example: chats a and b, contacts a and c, gives only c; null builds are
     * dropped.
     */
    private List<ConversationInfo> buildContactConversations(List<ContactPersonInfo> matchedContacts2) {
        List<String> fids = new ArrayList<>();


        if (loadedConversations != null && !loadedConversations.isEmpty()) {
            for (int i = 0; i < loadedConversations.size(); i++) {
                ConversationInfo info = loadedConversations.get(i);
                if (info.getType() == 1) {
                    fids.add(info.getId());
                }
            }
        }
        List<ConversationInfo> matchedConversations = new ArrayList<>();
        if (matchedContacts2 != null && matchedContacts2.size() > 0) {
            for (int i = 0; i < matchedContacts2.size(); i++) {
                ContactPersonInfo m = matchedContacts2.get(i);
                if (!fids.contains(m.getUid())) {
                    ConversationInfo mc = conversationManager.buildContactConversation(m);
                    if (mc != null) {
                        matchedConversations.add(mc);
                    }
                }
            }
        }
        return matchedConversations;
    }

    private void openMessageSpecies(ConversationInfo info) {
        Bundle args = new Bundle();
        args.putString("messageSpeciesId", info.getId());
        args.putString("title", info.getTitle());
        Intent intent = new Intent(hostActivity, MessageMergeFragment.class);
        intent.putExtras(args);
        FragmentIntents.startFragment(getContext(), intent);
    }

    /**
     * Debug builds get one extra first item; the chosen label is matched back by text, so labels
     * must stay distinct.
     */
    public void showMoreMenu(View view) {
        String[] menuStrings;
        if (AppConfig.DEBUG) {
            menuStrings = new String[]{getString(com.elnoren.mobile.R.string.pcenter_message_conversation)
                    , "添加朋友", getString(com.elnoren.mobile.R.string.public_new_folder), getString(com.fanzhou.R.string.common_batch_edit)};
        } else {
            menuStrings = new String[]{"添加朋友", getString(com.elnoren.mobile.R.string.public_new_folder), getString(com.fanzhou.R.string.common_batch_edit)};
        }
        new PopupMenu().setItems(Arrays.asList(menuStrings))
                .setBackground(getResources().getDrawable(com.fanzhou.R.mipmap.cl_toolbar_menu_background_r20dp))
                .setListener(new PopupMenu.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String label) {
                        if (TextUtils.equals(label, getString(com.elnoren.mobile.R.string.pcenter_message_conversation))) {
                            openGroupNameEdit();
                        } else if (TextUtils.equals(label, "添加朋友")) {
                            openInviteCode();
                        } else if (TextUtils.equals(label, getString(com.elnoren.mobile.R.string.public_new_folder))) {
                            Intent intent = new Intent(hostActivity, CreateConversationFolderActivity.class);
                            intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
                            startActivity(intent);
                        } else if (TextUtils.equals(label, getString(com.fanzhou.R.string.common_batch_edit))) {
                            Bundle args = new Bundle();
                            args.putInt(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
                            FragmentLauncher.startFragment(getContext(), ConversationListFragment.class, args);
                        } else if (TextUtils.equals(label, "云会议")) {
                        }
                    }
                }).show(rightButton, -DisplayUtils.dpToPx(getContext(), 4.0F), -DisplayUtils.dpToPx(getContext(), 6.0F),
                Gravity.BOTTOM | Gravity.END);
    }

    /**
     * Always returns true, which the long-click listener treats as handled.
     */
    public boolean openBatchEdit() {
        Intent intent = new Intent(hostActivity, ConversationListFragment.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE);
        FragmentIntents.startFragment(getContext(), intent);
        return true;
    }

    /**
     * Needs hostActivity from onAttach and the search bar inflated just before; the right button
     * is shown unless the config's no-message-options value is 1.
     */
    private void bindViews(View view) {
        this.titleView = (TextView) findViewIn(view, com.elnoren.mobile.R.id.tvTitle);
        this.titleView.setText(this.hostActivity.getResources().getString(com.elnoren.mobile.R.string.message_communication));
        this.topView = findViewIn(view, com.fanzhou.R.id.top);
        this.listView = (SwipeListView2) findViewIn(view, com.elnoren.mobile.R.id.lvMessage);
        this.noListTipView = (ViewGroup) findViewIn(view, com.elnoren.mobile.R.id.vg_no_list_tip);
        this.noDataArrowView = (TextView) findViewIn(view, com.elnoren.mobile.R.id.v_no_data_arrow);
        this.noDataTipView = (TextView) findViewIn(view, com.elnoren.mobile.R.id.tv_no_data_tip);
        this.contentContainer = findViewIn(view, com.elnoren.mobile.R.id.contaier);
        this.listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        this.loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        this.loadingView2 = view.findViewById(com.elnoren.mobile.R.id.viewLoading2);
        this.toTopButton = (ImageView) findViewIn(view, com.elnoren.mobile.R.id.to_top);
        this.loadingText = (TextView) findViewIn(this.loadingView2, com.elnoren.mobile.R.id.tvLoading);
        this.leftButton = (Button) findViewIn(view, com.elnoren.mobile.R.id.btnLeft);
        this.leftButton.setVisibility(View.GONE);
        this.rightButton = (Button) findViewIn(view, com.elnoren.mobile.R.id.btnRight);
        this.leftButton.setOnClickListener(this);
        if (ServiceAppConfig.getCurConfig().getNoMessageOptions() != 1) {
            this.rightButton.setVisibility(View.VISIBLE);
        }
        this.rightButton.setOnClickListener(this);
        // Pull-to-refresh exists only outside select mode; it clears pending class-course data and
        // refreshes 500 ms later.
        if (this.choiceController == null) {
            this.listView.enablePullRefresh();
            this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ClassCourseCache.getInstance(hostActivity).clearPending();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshConversations(keyword);
                        }
                    }, 500);
                }
            });
        }
        this.searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which isFastClick(500) is true do not open the search screen.
                if (!CommonUtils.isFastClick(500L)) {
                    Intent intent = new Intent(hostActivity, ConversationSearchActivity.class);
                    startActivity(intent);
                }
            }
        });
        this.toTopButton.setOnClickListener(this);
        this.progressBar = (CircleProgressBar) findViewIn(view, com.elnoren.mobile.R.id.pbLoadingTitle);
        this.progressBar.setVisibility(View.VISIBLE);
        applyTheme();
        // Registered here and unregistered in onDestroy.
        ThemeManager.register(this);
    }

    public <T extends View> T findViewIn(View parent, int id) {
        return ViewFinder.find(parent, id);
    }

    /**
     * Gathers managers and DAOs, creates the main handler and registers for events and account
     * changes before any view exists, since bindViews and onActivityCreated use them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = getActivity();
        this.loaderManager = getLoaderManager();
        this.contactDao = ContactPersonInfoDao.getInstance(activity);
        this.conversationManager = ConversationManager.getInstance(activity);
        this.speciesManager = new MessageSpeciesManager(activity);
        this.attentionManager = new AttentionManager(getContext());
        this.noticeDao = NoticeDao.getInstance(activity);
        initFolderManager();
        ((NotificationManager) hostActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Created on the main thread during attach, so handled messages run on the main thread;
        // messages are dropped once finishing.
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                if (msg.what == MSG_REFRESH) {
                    reloadConversations();
                } else if (msg.what == MSG_NOTIFY_UPDATE) {
                    notifyAdapterChanged();
                }
            }
        };
        // 注册更新消息列表的事件监听
        EventBus.getDefault().register(this);
        resetFileSync();
        searchViewModel = ViewModelProviders.of(this).get(MessageSearchViewModel.class);
        // Removed again in onDestroyView.
        AccountManager.getInstance().addListener(this, this.accountListener);
    }

    private void resetFileSync() {
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                MessageFileDao.getInstance(hostActivity).resetSync();
                return null;
            }
        }, sBackgroundExecutor).execute();
    }

    private void notifyAdapterChanged() {
        ConversationAdapter conversationAdapter = this.adapter;
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a true flag triggers the refresh and notice auth reload.
     */
    public void onRefreshRequest(boolean refresh) {
        if (refresh) {
            refreshConversations(keyword);
            NoticeAuthManager.getInstance(this.hostActivity).loadAuthInfo();
        }
    }

    /**
     * Refreshes only when the host is not the main tab activity, or its current tab tag is
     * "tabMessage".
     */
    @Override
    public void onResume() {
        super.onResume();
        String curTabTag = "";
        if (getActivity() instanceof MainTabActivity) {
            curTabTag = ((MainTabActivity) getActivity()).getCurrentTabTag();
        }
        if (curTabTag.equals("tabMessage") || curTabTag.isEmpty()) {
            this.isHidden = false;
            refreshConversations(this.keyword);
            showNotificationHeader();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isHidden = true;
        listView.closeOpenedItems();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The right button and the btnRight2 id are matched by id; the left and to-top buttons by
     * identity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == com.elnoren.mobile.R.id.btnRight) {
            showMoreMenu(view);
        } else if (view == this.leftButton) {
            hostActivity.onBackPressed();
        } else if (view == this.toTopButton) {
            listView.setSelection(0);
        } else if (view.getId() == com.elnoren.mobile.R.id.btnRight2) {
            openContacts();
        }
    }

    /**
     * Drops pending handler work and the manager's reference to the load job before unregistering
     * from the event bus.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.mainHandler.removeCallbacksAndMessages(null);
        this.conversationManager.setLoadJob((AsyncJob) null);
        EventBus.getDefault().unregister(this);
        this.attentionManager.release();
    }

    /**
     * Runs on the posting thread at priority 10 and posts the reload to the main handler; outside
     * select mode it cancels delivery so lower-priority subscribers do not get the event, with any
     * exception from the cancel caught.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void updateConversation(ConversationUpdateEvent event) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                reloadConversations();
            }
        });
        if (this.choiceController == null) {
            try {
                EventBus.getDefault().cancelEventDelivery(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The folders from the server are applied after the list was built: it is built again with them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFoldersChanged(FolderChangedEvent event) {
        reloadConversations();
    }

    /**
     * Bursts of info updates within 500 ms collapse into a single adapter redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConversationInfo(ConversationInfoUpdateEvent event) {
        mainHandler.removeMessages(MSG_NOTIFY_UPDATE);
        mainHandler.sendEmptyMessageDelayed(MSG_NOTIFY_UPDATE, 500);
    }

    /**
     * Re-runs the chat-history search only while a keyword is set.
     */
    @Subscribe
    public void onDeleteConversationEvent(ConversationDeleteEvent event) {
        if (!TextUtils.isEmpty(keyword)) {
            observeSearchResults();
        }
    }

    /**
     * Replaces any pending refresh with an immediate one.
     */
    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent event) {
        mainHandler.removeMessages(MSG_REFRESH);
        mainHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Operation 1 removes the matching notice from the search results; operation 2 swaps in the
     * new notice at the same index.
     */
    @Subscribe
    public void onNoticeOper(NoticeOperationEvent event) {
        NoticeInfo notice = event.getNotice();
        if (event.getOperation() == 1) {
            if (searchResults != null) {
                for (Parcelable item : searchResults) {
                    if (item instanceof NoticeInfo) {
                        NoticeInfo current = (NoticeInfo) item;
                        if (current.getId() == notice.getId()) {
                            // Returning right after the removal keeps the for-each loop from
                            // continuing over the changed list.
                            searchResults.remove(current);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } else if (event.getOperation() == 2 && searchResults != null) {
            for (int i = 0; i < searchResults.size(); i++) {
                Parcelable item = searchResults.get(i);
                if (item instanceof NoticeInfo && ((NoticeInfo) item).getId() == notice.getId()) {
                    searchResults.remove(i);
                    searchResults.add(i, notice);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Subscribe
    public void onDoubleClickMessageIcon(MessageIconDoubleClickEvent event) {
        if (getUserVisibleHint()) {
            scrollToNextUnread();
        }
    }

    /**
     * Scans forward from one before the first visible position for the next unread row worth
     * showing and selects it, offset by the header count; with none found it jumps to the top.
     */
    private void scrollToNextUnread() {
        if (this.conversations.isEmpty()) {
            return;
        }
        int headerCount = listView.getHeaderViewsCount();
        int index = listView.getFirstVisiblePosition() - 1;
        // 找到下一个需要提醒的未读会话
        while (true) {
            if (index >= conversations.size()) {
                index = -1;
                break;
            }
            if (index >= 0) {
                ConversationInfo info = conversations.get(index);
                if (info.getUnReadCount() > 0) {
                    int type = info.getType();
                    // Non-chat types stop at any unread count; types 1, 2 and 11 stop only when
                    // not muted, checked as a group for every type but 1.
                    if (type != 2 && type != 1 && type != 11 || !ConversationManager.isMuted(type != 1, info.getId())) {
                        break;
                    }
                }
            }
            index++;
        }
        if (index < 0) {
            listView.setSelection(0);
        } else {
            // Example: 2 headers and a match at conversation 6 selects list position 8.
            listView.setSelection(index + headerCount);
        }
    }

    @Override
    public void onTabShown() {
        this.isHidden = false;
    }

    @Override
    public void onTabHidden() {
        this.isHidden = true;
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
        ConversationAdapter conversationAdapter = this.adapter;
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the views are built, since view binding, headers and listeners all
     * branch on the controller.
     */
    @Override
    public void setCallback(ChoiceController controller) {
        this.choiceController = controller;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.unregister(this);
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
