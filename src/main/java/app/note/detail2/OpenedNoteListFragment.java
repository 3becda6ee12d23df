/*
 * Shows a server-loaded list of notes for a fixed, comma-separated set of note cids passed as the
 * "noteCids" argument, requesting them in pages of twenty. onCreate parses the argument and counts
 * pages, onCreateView finds and wires the views, and onActivityCreated builds the adapter and
 * starts the first load through resetAndLoad. buildPageCids must run before loadNotes because the
 * request URL is built from pageCids. Results arrive in NoteListLoaderCallbacks, which fills the
 * shared noteList that the adapter displays. Item actions, EventBus events and activity results
 * then patch items in noteList in place, open other screens, or reload from page one.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.CommonLog;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.CommomLogListTitleBar;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataListLoaderNew;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataListNew;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;

import app.lifecycle.FragmentLauncher;
import app.core.task.TaskCallback;
import app.util2.CommonUtils2;
import app.contacts.ContactManager;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.forward.AttachmentFactory;
import contact.repository.CacheManager;
import app.group.PraisePresenter;
import app.attachment.popup.DynamicEventBus;
import app.attachment.popup.NoteEventListener;
import app.note.event.NoteDeleteEvent;
import app.note.event.NoteOpenEvent;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.core.mobile.theme.ThemeManager;
import app.event.BackTopEvent;
import app.base.BaseFragment;
import app.base.popup.PopupManager;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the back and reload views, as the title bar's group listener
 * (any log change reloads the list), and as a theme listener registered in initViews and
 * unregistered in onDestroy.
 */
public class OpenedNoteListFragment extends BaseFragment implements View.OnClickListener, CommomLogListTitleBar.NoteGroupListener,
        ThemeManager.ThemeListener {
    public static final int IMAGE_COLUMN_COUNT = 3;
    public static final int REQUEST_CODE_SELECT_NOTEBOOK = 1085;
    public final static int REQUEST_CODE_NOTE_EDIT = 1004;
    public final static int REQUEST_CODE_RESERVED = 65320;
    /**
     * Each of the three request kinds (note page, single-note refresh, contact top sign) has its
     * own loader id, so starting one does not replace a loader of another kind.
     */
    public final static int LOADER_NOTE_LIST = 66;
    public final static int REQUEST_CODE_VALIDATE_FRIEND = 65059;
    public final static int LOADER_DYNAMIC_DATA = 18;
    public final static int LOADER_TOP_SIGN = 33;

    /**
     * One-based index of the page most recently requested; loadNextPage increments it before
     * building pageCids, and both reset paths set it back to 1.
     */
    public int pageIndex = 1;

    public static final int PAGE_SIZE = 20;
    /**
     * Item count of noteList once the third page has loaded; while it is 0 the back-to-top button
     * stays hidden.
     */
    public int scrollThreshold = 0;
    /**
     * Runs the deferred load-more check and the delayed failure handling posted from
     * onLoadFinished.
     */
    public Handler handler = new Handler();
    public Activity activity;
    public LoaderManager loaderManager;
    public CommomLogListTitleBar titleBar;
    public FloatListView listView;
    public View loadingView;
    public View reloadView;
    public TextView noDataView;
    public ImageView backTopView;
    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public TextView titleView;
    public NoteStore noteManager;
    public ShareLogAdapter adapter;
    public ContactManager contactManager;
    /**
     * Rows for the adapter; resetAndLoad swaps in a new list object, which the adapter only
     * receives through setItems in onLoadFinished.
     */
    public List<Parcelable> noteList;
    /**
     * puid of the signed-in account, read once in onCreate and put into the note list URL.
     */
    public String puid;
    /**
     * Pixel width passed to the list request, computed in onActivityCreated.
     */
    public int itemWidth;
    public List<UserFlower> flowers;
    public View container;
    /**
     * Stays 1 unless onCreate finds a comma in the argument and splits it.
     */
    public int pageCount = 1;
    public String noteCidsArg;
    /**
     * Comma-joined cids of the page about to be requested; written only by buildPageCids.
     */
    public String pageCids;
    public String[] cidArray;

    /**
     * Routes adapter row actions to fragment methods: open goes to the creator's top sign, menu
     * shows the popup, collected opens the latest reply, moved opens the notebook's shared list,
     * deleted opens friend validation, top opens the edit screen, renamed asks to delete, exported
     * shares, restored toggles praise. onNoteShared and onNoteLocked have empty bodies.
     */
    public NoteEventListener noteActionListener = new NoteEventListener() {
        @Override
        public void onNoteOpened(NoteInfo noteInfo) {
            openProfile(noteInfo);
        }

        @Override
        public void onNoteMenuClick(NoteInfo noteInfo, View parent) {
            showItemPopup(noteInfo, parent);
        }

        @Override
        public void onNoteCollected(NoteInfo noteInfo) {
            onReplyRequest(noteInfo);
        }

        @Override
        public void onNoteShared(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteMoved(NoteInfo noteInfo) {
            openNotebookShare(noteInfo);
        }

        @Override
        public void onNoteDeleted(NoteInfo noteInfo) {
            openFriendValidate(noteInfo, true);
        }

        @Override
        public void onNoteTop(NoteInfo noteInfo) {
            openNoteEditor(noteInfo);
        }

        @Override
        public void onNoteLocked(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteRenamed(NoteInfo noteInfo) {
            showDeleteDialog(noteInfo);
        }

        @Override
        public void onNoteTagged(NoteInfo noteInfo) {
            // A note without a notebook cid opens the notebook picker for a result; otherwise the
            // list of that notebook opens directly.
            String notebookCid = noteInfo.getNotebookCid();
            if (StringUtils3.isEmpty(notebookCid)) {
                openSelectPage();
            } else {
                NoteListFragment.startByCid(activity, notebookCid);
            }
        }

        @Override
        public void onNoteExported(NoteInfo noteInfo) {
            checkSyncAndShare(noteInfo);
        }

        @Override
        public void onNoteRestored(NoteInfo note) {
            togglePraise(note);
        }

        @Override
        public void onValueChanged(String notebookCid, String value) {
            openShareNoteList(notebookCid, value);
        }
    };

    /**
     * The cid string stored here is read back in onCreate, so the fragment should be created
     * through this method for any notes to load.
     */
    public static OpenedNoteListFragment newInstance(String noteCids) {
        OpenedNoteListFragment fragment = new OpenedNoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("noteCids", noteCids);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads theme-dependent colours and drawables for the background, title text and title bar; it
     * needs the views found in initViews, which is why it runs at the end of initViews and again
     * in onThemeChanged.
     */
    private void applyTheme() {
        container.setBackgroundResource(ThemeManager.getThemeResource(activity, R.color.background));
        listView.setBackgroundResource(ThemeManager.getThemeResource(activity, R.color.background));


        titleView.setTextColor(ThemeManager.getThemeColor(activity, R.color.CommentTextColor));
        titleBar.titleView.setTextColor(ThemeManager.getThemeColor(activity, R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(ThemeManager.getThemeResource(activity, com.fanzhou.R.drawable.top_toolbar_bg));
        listView.setThemeMode(ThemeManager.getThemeMode());
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // The index moves first so buildPageCids slices the new page; the new rows are appended by
        // onLoadFinished because pageIndex is no longer 1.
        pageIndex++;
        buildPageCids();
        loadNotes();
    }


    // 按页拼接当前页要请求的笔记cid
    private void buildPageCids() {
        // pageCount exceeds 1 only when onCreate split the argument, so cidArray is set in this
        // branch; with one page the argument string is sent unchanged.
        if (pageCount > 1) {
            StringBuilder sb = new StringBuilder();
            // end is the inclusive last index of the page; for page 2 begin is 20 and end is 39.
            int end = pageIndex * PAGE_SIZE - 1;
            int begin = (pageIndex - 1) * PAGE_SIZE;
            // Example with 45 cids and pageCount 3: page 1 appends indexes 0 to 19 with commas
            // after 0 to 18 and nothing after 19; page 3 (begin 40, end 59) appends 40 to 44 with
            // commas after all but 44, giving five cids.
            for (int i = begin; i < cidArray.length; i++) {
                if (i <= end) {
                    sb.append(cidArray[i]);
                }
                // On an earlier page the comma stops before end so the page's last cid has none
                // after it; on the last page the comma stops before the array's final index
                // instead.
                if (pageIndex < pageCount && i < end) {
                    sb.append(",");
                } else if (pageIndex == pageCount && i != cidArray.length - 1) {
                    sb.append(",");
                }
            }
            pageCids = sb.toString();
        } else {
            pageCids = noteCidsArg;
        }
    }

    /**
     * Fetches fresh content for one note; DynamicLoaderCallbacks copies the result onto the
     * matching row.
     */
    private void loadNoteDetail(final NoteInfo ni) {
        if (ni == null) {
            return;
        }
        // Destroying first makes initLoader build a new loader with this URL, since LoaderManager
        // would otherwise hand back an existing loader with the same id and ignore the new bundle.
        loaderManager.destroyLoader(LOADER_DYNAMIC_DATA);
        String url = ApiUrls2.getUpdateNoteUrl(activity, ni.getCid(), 1, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_DYNAMIC_DATA, bundle, new DynamicLoaderCallbacks());
    }

    private void togglePraise(final NoteInfo ni) {
        // A request for this note is still pending, so a second tap is ignored until the callback
        // clears the flag.
        if (ni.isPraiseing()) {
            return;
        }

        String url;
        // The URL is picked from the state before it is flipped below: not praised means add,
        // praised means cancel.
        if (ni.getIsPraise() == 0) {
            url = ApiUrls2.addNotePraiseUrl(activity, ni.getCid());
        } else {
            url = ApiUrls2.cancelNotePraise(activity, ni.getCid());
        }

        // The row is updated before the server answers; e.g. not praised with 4 praises becomes
        // praised with 5.
        if (ni.getIsPraise() == 0) {
            ni.setIsPraise(1);
            ni.setPraise_count(ni.getPraise_count() + 1);
        } else {
            ni.setIsPraise(0);
            ni.setPraise_count(ni.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();

        PraisePresenter presenter = new PraisePresenter(activity);
        // The pending flag is broadcast so other views showing this note can reflect the in-flight
        // request.
        ni.setPraiseing(true);
        DynamicEventBus.getInstance().notifyState(ni.isPraiseing(), NotifyFrom.TOPICBODY, ni);
        presenter.praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onError(Throwable err) {
                // Flipping again restores the state from before the tap; e.g. praised with 5 goes
                // back to not praised with 4.
                if (ni.getIsPraise() == 1) {
                    ni.setIsPraise(0);
                    ni.setPraise_count(ni.getPraise_count() - 1);
                } else {
                    ni.setIsPraise(1);
                    ni.setPraise_count(ni.getPraise_count() + 1);
                }
                adapter.notifyDataSetChanged();
                ni.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(ni.isPraiseing(), NotifyFrom.TOPICBODY, ni);
            }

            @Override
            public void onComplete(TData<PraiseResult> dataTData) {
                // Only a result of 1 clears the cache and broadcasts the changed note; any other
                // result keeps the local toggle, and in both cases the pending flag is cleared and
                // broadcast.
                if (dataTData.getResult() == 1) {
                    CacheManager.getInstance().clearAll();
                    DynamicEventBus.getInstance().notifyChanged(ni, NotifyFrom.TOPICBODY);
                }


                ni.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(ni.isPraiseing(), NotifyFrom.TOPICBODY, ni);
            }

        });
    }

    /**
     * 检查笔记同步情况并转发笔记
     *
     * @param noteInfo
     */
    private void checkSyncAndShare(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }

        // Only a note found in the local store with edit status 3 or 5 blocks sharing with a
        // toast; notes missing from the store go on to shareNote.
        Note note = noteManager.getNote(noteInfo.getCid());
        if (note != null && (note.getEditStatus() == 5
                || note.getEditStatus() == 3)) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.forward_note_sync_message));
            return;
        }

        shareNote(noteInfo);
    }

    private void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        // Notes created by the signed-in account are forwarded without checking opened state;
        // other people's notes with opened state 0 or 2 get the warning dialog first.
        if (!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            if (noteInfo.getOpenedState() == 0
                    || noteInfo.getOpenedState() == 2) {
                showShareDenied(noteInfo);
                return;
            }
        }
        sendNoteToChat(noteInfo);
    }

    private void sendNoteToChat(NoteInfo noteInfo) {
        // Wraps the note as a chat attachment in a SourceData with source type 9 and hands it to
        // AttachmentFactory.forward.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentFactory.noteInfoAttachment(activity, noteInfo));
        AttachmentFactory.forward(activity, sourceData);
    }

    /**
     * 显示分享被拒绝的弹出框
     *
     * @param noteInfo
     */
    private void showShareDenied(NoteInfo noteInfo) {
        CustomerDialog dialog = new CustomerDialog(activity);
        // The message depends on opened state 0 or 2; confirming still forwards the note,
        // cancelling does nothing.
        if (noteInfo.getOpenedState() == 0) {
            dialog.setMessageText(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.setMessageText(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendNoteToChat(noteInfo);
            }
        });
        dialog.show();
    }


    public void closeTitleMenu() {
        // Closing is skipped when the menu is already gone.
        if (titleBar.menuView.getVisibility() == View.GONE) {
            return;
        }
        titleBar.closeMenu();
    }

    @Override
    public void onLogChanged(CommonLog log) {
        reloadAfterChange();
    }

    public void reloadAfterChange() {
        // The list is emptied in place so the adapter, once it holds this list object, drops the
        // old rows at once instead of showing them until the reload finishes.
        noteList.clear();
        adapter.notifyDataSetChanged();

        // Before the views exist the list has been cleared but no reload is started.
        if (listView == null) {
            return;
        }
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        // This resets paging and the back-to-top threshold and rebuilds pageCids for page 1.
        pageIndex = 1;
        scrollThreshold = 0;
        buildPageCids();
        loadNotes();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list and adapter are built here because onCreateView has already created the list
        // view they attach to.
        noteList = new ArrayList<>();
        adapter = new ShareLogAdapter(activity);

        // Screen width minus a 36dp margin, split into three columns; e.g. 1080 px with 36dp equal
        // to 108 px gives (1080 - 108) / 3 = 324.
        itemWidth = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 36)) / 3;
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getThemeResource(activity, R.drawable.ic_new_topic), 0, 0, 0);
        rightButton2.setVisibility(View.GONE);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(ThemeManager.getThemeResource(activity, R.drawable.icon_common_log_add_person), 0, 0, 0);
        rightButton.setVisibility(View.GONE);
        adapter.setContentItemListener(noteActionListener);
        listView.setAdapter(adapter);

        setListeners();
        closeTitleMenu();

        // Starts the first page request with a fresh list and paging state.
        resetAndLoad();
    }

    private void setListeners() {
        titleBar.setNoteGroupListener(this);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.toggleMenu();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within 500 ms of the previous one, or after the activity is destroyed, are
                // ignored.
                if (CommonUtils.isFastClick(500) || ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }

                Parcelable obj = (Parcelable) parent.getItemAtPosition(position);
                if (obj == null) return;
                if (obj instanceof NoteInfo) {
                    NoteInfo ni = (NoteInfo) obj;
                    // Type 1 opens the plain detail page in startNoteActivity.
                    openNoteByType(ni, 1);
                }
            }
        });
    }


    private void openSelectPage() {
        // Starts NoteListFragment with empty arguments under REQUEST_CODE_SELECT_NOTEBOOK.
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, new Bundle(), REQUEST_CODE_SELECT_NOTEBOOK);
    }


    /**
     * 加载笔记列表
     */
    private void loadNotes() {
        AccountManager accountManager = AccountManager.getInstance();
        // Guests get no request, and the loading and reload views are left as they are.
        if (accountManager.isGuest()) {
            return;
        }
        // Destroyed so initLoader creates a loader for this page's URL instead of reusing the one
        // from the previous page.
        loaderManager.destroyLoader(LOADER_NOTE_LIST);
        // The spinner covers only an empty list, so refreshing or paging keeps existing rows
        // visible.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);

        String url = buildNoteListUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Without a network no loader is started, and for an empty list the reload option replaces
        // the spinner.
        if (!CommonUtils2.isNetworkConnected(activity)) {
            loadingView.setVisibility(View.GONE);
            if (adapter.getCount() == 0) {
                reloadView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Results are handled by NoteListLoaderCallbacks.onLoadFinished.
        loaderManager.initLoader(LOADER_NOTE_LIST, bundle, new NoteListLoaderCallbacks());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are used by every later step, so onCreate has to run before onCreateView
        // and any load.
        activity = getActivity();
        loaderManager = getLoaderManager();
        noteManager = NoteStore.getInstance(activity);
        contactManager = ContactManager.getInstance(activity);

        AccountManager am = AccountManager.getInstance();
        puid = am.getAccount().getPuid();
        Bundle args = getArguments();
        if (null != args) {
            noteCidsArg = args.getString("noteCids");

            // Without a comma the argument is one cid, cidArray stays null and pageCount stays 1;
            // with commas 21 cids give (21 - 1) / 20 + 1 = 2 pages, 20 cids give 1.
            if (!StringUtils3.isEmpty(noteCidsArg) && noteCidsArg.contains(",")) {
                cidArray = noteCidsArg.split(",");
                pageCount = (cidArray.length - 1) / PAGE_SIZE + 1;
            }

        }
        // Registers for the back-to-top, note-deleted and note-opened events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_epub_opend_note_list, container, false);
        // initViews needs activity, which onCreate has already set.
        initViews(view);
        return view;
    }


    public String buildNoteListUrl() {
        // The request carries only the current page's cids; a blank argument yields null instead
        // of a URL.
        if (!StringUtils3.isBlank(noteCidsArg)) {
            return ApiUrls2.getNoteListUrl(puid, pageCids, 125, itemWidth);
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // Back finishes the hosting activity; reload retries the current page with the pageCids
        // already built.
        if (v == leftButton) {
            activity.finish();
        } else if (v == reloadView) {
            loadNotes();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from onCreate and the theme registration from
        // initViews.
        EventBus.getDefault().unregister(this);
        ThemeManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A friend validation that returns OK only redraws rows; the edit request and request code
        // 62226 reload from page one on OK; everything else is ignored.
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_NOTE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                reloadAfterChange();
            }
        } else if (requestCode == 62226) {
            if (resultCode == Activity.RESULT_OK) {
                reloadAfterChange();
            }
        }
    }

    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Only events of type 1 scroll and reload.
        if (event.getType() == 1) {
            scrollToTop();
        }
    }


    @Subscribe
    public void onNoteDel(NoteDeleteEvent event) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }

        Note n = event.getNote();
        // Nothing to remove when the list has no rows yet.
        if (noteList == null || noteList.isEmpty()) {
            return;
        }
        for (Parcelable o : noteList) {
            if (!(o instanceof NoteInfo)) {
                continue;
            }

            NoteInfo desNoteInfo = (NoteInfo) o;
            if (StringUtils3.isEqual(n.getCid(), desNoteInfo.getCid())) {
                // Removing from an ArrayList inside a for-each makes the next iteration throw
                // ConcurrentModificationException, so the loop must stop right after the first
                // match.
                noteList.remove(desNoteInfo);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onNoteOpend(NoteOpenEvent event) {
        NoteInfo note = event.getNoteInfo();
        boolean needLoadDetail = event.needLoadDetail();
        String cid = note.getCid();
        // When the event asks for detail the note is refetched from the server; otherwise its
        // counts are copied from the event onto rows with the same cid.
        if (needLoadDetail) {
            loadNoteDetail(note);
        } else {
            // The loop does not stop at a match, so every row with this cid is updated.
            for (Parcelable o : this.noteList) {
                if (!(o instanceof NoteInfo)) {
                    continue;
                }

                NoteInfo desNote = (NoteInfo) o;

                if (desNote.getCid().equals(cid)) {
                    desNote.setPraise_count(note.getPraise_count());
                    desNote.setReadPersonCount(note.getReadPersonCount());
                    desNote.setReply_count(note.getReply_count());
                    // With no replies the stored last reply is cleared so the row stops showing
                    // it.
                    if (note.getReply_count() == 0) {
                        desNote.setLastReply(null);
                    }
                    // An empty notebook name in the event leaves the row's existing name
                    // untouched.
                    if (!StringUtils3.isEmpty(note.getNotebookName())) {
                        desNote.setNotebookName(note.getNotebookName());
                    }

                    desNote.setIsPraise(note.getIsPraise());
                }
            }
            adapter.notifyDataSetChanged();


        }

    }

    private void openNotebookShare(NoteInfo noteInfo) {
        // The shared list title is the notebook name followed by the creator in brackets, e.g.
        // "Notebook(Creator)".
        openShareNoteList(noteInfo.getNotebookCid(), noteInfo.getNotebookName() + "(" + noteInfo.getCreaterName() + ")");
    }


    /**
     * Called from onLoadFinished after a successful page leaves the list non-empty.
     */
    public void onListLoaded() {
    }

    public void onReplyRequest(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }

        // Type 3 opens the latest reply, and opens nothing when the note has no last reply.
        openNoteByType(noteInfo, 3);
    }

    private void openNoteByType(NoteInfo noteInfo, int type) {
        startNoteActivity(noteInfo, type);
    }


    private void openShareNoteList(String notebookCid, String notebookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        // The extras carry the notebook cid and the title text chosen by the caller.
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        startActivity(intent);
    }

    public void openProfile(NoteInfo noteInfo) {
        // Sends the creator's id through setContactTopSign with the top sign turned on rather than
        // opening a screen.
        String uid = noteInfo.getCreaterId();
        setContactTopSign(uid, true);
    }

    private void openNoteEditor(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }

        // Type 2 opens the note in edit mode scrolled to replies.
        openNoteByType(noteInfo, 2);
    }


    /**
     * Turns a finished page request into list rows, empty or failure views, and the list's
     * load-more state.
     */
    public final class NoteListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataListNew<NoteInfo>> {

        @Override
        public Loader<TDataListNew<NoteInfo>> onCreateLoader(int id, Bundle args) {
            // The loader reads its URL from the bundle built in loadNotes.
            if (id == LOADER_NOTE_LIST) {
                return new DataListLoaderNew<NoteInfo>(activity, args, NoteInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataListNew<NoteInfo>> loader,
                                   TDataListNew<NoteInfo> result) {
            // The loader is destroyed so the next initLoader with this id builds a new one;
            // stopRefresh ends any pull-to-refresh spinner.
            loaderManager.destroyLoader(LOADER_NOTE_LIST);
            listView.stopRefresh();
            noDataView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                // Page 1 replaces the rows; later pages append to them.
                if (pageIndex == 1) {
                    noteList.clear();
                }
                // The list is empty only at the start of a load, which is when a list swapped in
                // by resetAndLoad must be handed to the adapter; later pages reuse the object the
                // adapter already holds.
                if (noteList.isEmpty()) {
                    adapter.setItems(noteList);
                }

                List<NoteInfo> resultData = result.getData();
                if (resultData != null && !resultData.isEmpty()) {
                    noteList.addAll(resultData);
                }

                // After three full pages of 20 the threshold becomes 60, and the back-to-top
                // button can then appear.
                if (pageIndex == 3) {
                    scrollThreshold = noteList.size();
                }

                adapter.notifyDataSetChanged();
                if (noteList.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    showNoDataTip();
                } else {
                    onListLoaded();
                }

                // With pageCount 3, pages 1 and 2 allow loading more and page 3 stops it.
                if (pageIndex < pageCount) {
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                }
            } else {
                // On failure the spinner is hidden after one second, and the empty tip shows only
                // if no earlier rows exist; existing rows are kept.
                handler.postDelayed(new Runnable() {    // 延时处理数据加载失败
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (adapter != null && adapter.getCount() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            showNoDataTip();
                        }
                    }
                }, 1000);

            }

            // Posted to run after this callback returns: if the list can load more and is not
            // already doing so it asks for the next page, otherwise it marks loading complete.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.canLoadMore() && !listView.isLoadingMore()) {
                        listView.loadMore();
                    } else {
                        listView.completeLoad(true, null);
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataListNew<NoteInfo>> loader) {
        }

    }


    private void showNoDataTip() {
        // The no-data view shows a fixed string resource whichever path reached it.
        noDataView.setText(activity.getResources().getString(R.string.wf_no_data));
    }


    public void setContactTopSign(String uid, boolean isTopSign) {
        // Destroyed first so the new URL and callbacks replace any earlier top-sign request.
        loaderManager.destroyLoader(LOADER_TOP_SIGN);
        AccountManager accountManager = AccountManager.getInstance();
        // The URL carries the account's puid and uid, an empty string, the target uid and 1 or 0
        // for the requested state.
        String url = ApiUrls2.updateFollowTopsignUrl(accountManager.getAccount().getPuid(), accountManager.getAccount().getUid(),
                "", uid, isTopSign ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        // Carries the requested uid and state to the callbacks, which apply them locally only on
        // success.
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setUid(uid);
        contactPersonInfo.setTopsign(isTopSign ? 1 : 0);
        loaderManager.initLoader(LOADER_TOP_SIGN, bundle, new TopSignLoaderCallbacks(contactPersonInfo));
    }

    /**
     * Applies a top-sign change to ContactManager once the server accepts it.
     */
    public class TopSignLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo contactInfo;

        public TopSignLoaderCallbacks(ContactPersonInfo contactInfo) {
            this.contactInfo = contactInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOP_SIGN) {
                return new MsgLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader,
                                   TMsg<String> result) {
            // The spinner shown by setContactTopSign is hidden on every outcome.
            loaderManager.destroyLoader(LOADER_TOP_SIGN);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // On success the requested state is stored through ContactManager and rows are
                // redrawn.
                if (contactInfo.getTopsign() == 1) {
                    contactManager.setTopSign(contactInfo.getUid());
                } else {
                    contactManager.clearTopSign(contactInfo.getUid());
                }
                adapter.notifyDataSetChanged();
            } else {
                String error = result.getErrorMsg();
                // Without a server message a fixed fallback text is shown.
                if (StringUtils3.isBlank(error)) {
                    error = "加载失败了，稍候再试吧";
                }
                ToastUtils2.show(activity, error);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }


    }

    public void openFriendValidate(NoteInfo noteInfo, boolean forPersonalCard) {
        if (noteInfo == null) {
            return;
        }

        String creatorPuid = noteInfo.getCreaterPuid();
        // A note without a creator puid opens nothing.
        if (StringUtils3.isEmpty(creatorPuid)) {
            return;
        }

        // forPersonalCard is passed inverted; the result returns to onActivityResult under
        // REQUEST_CODE_VALIDATE_FRIEND.
        ValidateFriendActivity.startByPid(activity, REQUEST_CODE_VALIDATE_FRIEND, creatorPuid, !forPersonalCard);
    }

    /**
     * Applies a single-note refresh requested by loadNoteDetail to the row with the same cid.
     */
    public final class DynamicLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DYNAMIC_DATA) {
                return new MsgLoader<DynamicDataInfo>(activity, args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(LOADER_DYNAMIC_DATA);
            if (result.getResult() == 1) {
                DynamicDataInfo dynamicDataInfo = result.getMsg();
                // A successful result without a message changes nothing.
                if (dynamicDataInfo == null) {
                    return;
                }

                // Only the first matching row gets the new title, content, images, image sizes and
                // attachment; its counts are left alone.
                for (Parcelable o : noteList) {
                    if (!(o instanceof NoteInfo)) {
                        continue;
                    }

                    NoteInfo noteInfo = (NoteInfo) o;
                    if (StringUtils3.isEqual(noteInfo.getCid(),
                            dynamicDataInfo.getNote().getCid())) {
                        noteInfo.setTitle(dynamicDataInfo.getNote()
                                .getTitle());

                        noteInfo.setContent(dynamicDataInfo.getNote()
                                .getContent());

                        noteInfo.setImgs(dynamicDataInfo.getNote().getImgs());
                        noteInfo.setImgs_size(dynamicDataInfo.getNote().getImgs_size());
                        noteInfo.setAttachment(dynamicDataInfo.getNote().getAttachment());

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }

    }

    private void initViews(View contentView) {

        // Views are found and wired here; applyTheme is called last because it needs container and
        // the title views found below.
        titleBar = (CommomLogListTitleBar) contentView.findViewById(R.id.viewTitleBar);
        titleBar.setTitle(activity.getResources().getString(R.string.readbook_note));
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        listView = (FloatListView) contentView.findViewById(R.id.listView);

        loadingView = contentView.findViewById(R.id.viewLoading);
        reloadView = contentView.findViewById(R.id.viewReload);
        View blankSpace = contentView.findViewById(R.id.viewReload2);
        // The second reload area is made non-clickable so only reloadView retries.
        blankSpace.setClickable(false);
        noDataView = (TextView) contentView.findViewById(R.id.tvNoDataTip);
        reloadView.setOnClickListener(this);

        // Pull-to-refresh reloads from page one, and reaching the end asks loadNextPage for the
        // next slice of cids.
        listView.initPullRefresh();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With a threshold of 60, first visible 50 plus 12 visible gives 62, which passes
                // it and shows the button; while the threshold is 0 the button stays hidden.
                if (firstVisibleItem + visibleItemCount > scrollThreshold
                        && totalItemCount > 0) {
                    if (scrollThreshold > 0) {
                        backTopView.setVisibility(View.VISIBLE);
                    } else {
                        backTopView.setVisibility(View.GONE);
                    }
                } else {
                    backTopView.setVisibility(View.GONE);
                }
            }
        });

        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.navigation_img_back, 0, 0, 0);

        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) contentView.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        backTopView = (ImageView) contentView.findViewById(R.id.ivBackTop);
        container = contentView.findViewById(com.elnoren.scan.R.id.container);
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // Unregistered again in onDestroy.
        ThemeManager.registerListener(this);
        applyTheme();
    }

    private void deleteNote(Note note) {
        // The note is saved-or-deleted in the local store, then its cid is uploaded through
        // NoteManager before the row is removed.
        noteManager.saveOrDelete(note);
        NoteManager.getInstance(activity).uploadNotes(note.getCid(), null);

        for (Parcelable o : noteList) {
            if (!(o instanceof NoteInfo)) {
                continue;
            }

            NoteInfo noteInfo = (NoteInfo) o;
            // The loop stops after the first removal, as a for-each over an ArrayList cannot
            // continue after remove.
            if (StringUtils3.isEqual(note.getCid(), noteInfo.getCid())) {
                noteList.remove(noteInfo);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showDeleteDialog(final NoteInfo noteInfo) {
        // Reached from the row's renamed callback; only the confirm button deletes.
        new CustomerDialog(activity).setMessageText(getString(R.string.note_deletenoteinfo)).setCancelButton(
                        getString(R.string.Timeline_code_Cancel), null)
                .setConfirmButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(noteInfo);
                    }
                }).show();
    }

    private void showItemPopup(final NoteInfo noteInfo, View rootView) {
        // A full-screen popup whose hidden "add attention" item leaves a relabelled item, a cancel
        // button and the backdrop, each of which only dismisses it.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = (TextView) contentView.findViewById(R.id.tvAddAttention);
        TextView tvShieldOther = (TextView) contentView.findViewById(R.id.tvShield);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        View rlpop = contentView.findViewById(R.id.rlpop);
        View llShiledOther = contentView.findViewById(R.id.llShield);
        tvAddAttention.setVisibility(View.GONE);
        tvShieldOther.setText(activity.getResources().getString(R.string.dont_show_ta_dynamic));
        llShiledOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // With a background drawable set, outside-touchable and focusable let touches outside the
        // content and the back key dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Registered with PopupManager after showing.
        PopupManager.getInstance().addPopup(popupWindow);
    }

    private void startNoteActivity(NoteInfo noteInfo, int type) {
        // All three types open ShowNoteActivity with the note cid, the creator ids and the
        // notebook.
        if (type == 1) { // 笔记详情页面
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
            intent.putExtra("createrId", noteInfo.getCreaterId());
            intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
            intent.putExtra("notebookCid", noteInfo.getNotebookCid());
            // The default notebook name is written onto the NoteInfo itself, so the row keeps it
            // afterwards.
            if (TextUtils.isEmpty(noteInfo.getNotebookName())) {
                noteInfo.setNotebookName(getString(R.string.comment_root_folder));
            }
            intent.putExtra("notebookName", noteInfo.getNotebookName());
            startActivity(intent);
        } else if (type == 2) { //编辑笔记详情页面
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
            intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
            intent.putExtra("createrId", noteInfo.getCreaterId());
            intent.putExtra("notebookCid", noteInfo.getNotebookCid());
            intent.putExtra("notebookName", noteInfo.getNotebookName());
            // Edit mode also asks the screen to scroll to replies; this branch starts from the
            // activity rather than the fragment.
            intent.putExtra("edit", true);
            intent.putExtra("isScrollToReply", true);
            activity.startActivity(intent);
        } else if (type == 3) {  //笔记最新回复页面
            LastReply lastReply = noteInfo.getLastReply();
            // Without a last reply there is nothing to open.
            if (lastReply == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra("from", Codes.CODE_29);
            intent.putExtra("replyId", lastReply.getReplyId());
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_23);
            intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
            intent.putExtra("createrId", noteInfo.getCreaterId());
            intent.putExtra("notebookCid", noteInfo.getNotebookCid());
            intent.putExtra("notebookName", noteInfo.getNotebookName());
            activity.startActivity(intent);
        }
    }


    //重置并加载
    private void resetAndLoad() {
        // A new list object instead of clear: the adapter keeps showing the old rows until the
        // first page arrives and setItems swaps in this list, and after a failed load the old rows
        // stay.
        noteList = new ArrayList<>();
        pageIndex = 1;
        scrollThreshold = 0;
        buildPageCids();
        loadNotes();
    }

    /**
     * 滚动到最顶部
     */
    private void scrollToTop() {
        if (listView != null) {
            int fv = listView.getFirstVisiblePosition();
            int lv = listView.getLastVisiblePosition();
            // Far down the list, e.g. first visible 30 and last 40, the list first jumps to row 10
            // so the smooth scroll covers only ten rows.
            if (fv != 0 && lv > 10) {
                listView.setSelection(10);
            }
            // After 20 ms the list scrolls smoothly to the top and reloads from page one; the
            // button is hidden at once.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    resetAndLoad();
                }
            }, 20);
            backTopView.setVisibility(View.GONE);
        }
    }

    private void mergeFlowers(List<UserFlower> userFlowers) {

        // Created on first use.
        if (flowers == null) {
            flowers = new ArrayList<>();
        }
        // Walking backwards keeps indexes valid while removing; e.g. existing A(uid1), B(uid2)
        // merged with A2(uid1) leaves B, then A2 is appended.
        for (int i = flowers.size() - 1; i >= 0; i--) {
            UserFlower existedFlower = flowers.get(i);
            for (UserFlower newUserFlower : userFlowers) {
                // A match on either uid or puid counts as a duplicate.
                if (StringUtils3.isEqual(existedFlower.getUid(), newUserFlower.getUid())
                        || StringUtils3.isEqual(existedFlower.getPuid(), newUserFlower.getPuid())) {
                    flowers.remove(i);    //去掉重复的
                    break;
                }
            }
        }

        flowers.addAll(userFlowers);
        bindFlowerData();
    }

    private void bindFlowerData() {
        // Does nothing until both lists exist.
        if (noteList == null || flowers == null) {
            return;
        }

        for (Parcelable obj : noteList) {
            if (obj instanceof NoteInfo) {
                NoteInfo item = (NoteInfo) obj;
                for (int j = 0; j < flowers.size(); j++) {
                    UserFlower userFlower = flowers.get(j);
                    if (userFlower != null) {
                        // Each row gets the first flower whose puid equals its creator's puid;
                        // rows without a match keep whatever flower data they had.
                        if (StringUtils3.isEqual(item.getCreaterPuid(), userFlower.getPuid())) {
                            item.setFlowerData(userFlower);
                            break;
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
        // Rows are redrawn so the adapter picks up the new theme as well.
        adapter.notifyDataSetChanged();
    }
}
