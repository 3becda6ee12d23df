/*
 * Shows a paged list of shared notes and note folders, scoped to a notebook, a friend or a search
 * keyword, and keeps that list in step with note events. onAttach reads the arguments and builds
 * the stores and adapter, onCreateView builds the views, and onActivityCreated registers on the
 * event bus, sets up the title bar for the current mode, wires the row actions and loads the first
 * page. reloadNotes derives the page from the notes already loaded and restarts the loader.
 * NoteLoaderCallbacks.onLoadFinished rebuilds the shown items as folders followed by notes, and
 * switches the empty, reload and more-data states. The event subscribers and the praise toggle
 * change entries in place and refresh the adapter.
 */
package app.note.detail2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShareNoteListAdapter;
import com.elnoren.mobile.note.ui.ShareNoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.cache2.NoteImageDao;
import app.forward.AttachmentFactory;
import contact.repository.CacheManager;
import app.group.PraisePresenter;
import app.util2.SharedPrefs;
import app.attachment.popup.DynamicEventBus;
import app.attachment.popup.PublicNoteBookProvider;
import app.attachment.popup.ShareNoteLoader;
import app.note.event.NoteChangeEvent;
import app.note.event.NoteDeleteEvent;
import app.note.event.NoteOpenEvent;
import app.note.event.SyncStatusEvent;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import app.search.ui.SearchFragment;
import app.core.task.TaskCallback;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment handles list row taps and its own button taps itself, so onItemClick and onClick
 * get every such event.
 */
public class ShareNoteListFragment extends SearchFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Sent as the page size with each request, and also the divisor that turns the count of loaded
     * notes into the next page number.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * This code uses only this one loader id; it is destroyed before each init and after each
     * result, so every reload builds a new loader with the new URL.
     */
    public static final int LOADER_ID = 66;

    /**
     * A non-empty value scopes the list to one notebook; onAttach overwrites it with the cid of
     * the noteBook argument when one is passed.
     */
    private String noteBookCid;
    private String noteBookName;
    /**
     * Read from the "fpuid" argument; when it and noteBookCid are both empty the fragment runs as
     * the general list with a search header.
     */
    private String friendPuid;
    /**
     * Screen width less 30dp, sent in the request URL; for example a 1080 px screen at density 3
     * gives 1080 - 90 = 990.
     */
    private int itemWidth;
    /**
     * Taken from the "curUser" argument and compared by uid with userAccount, so the private-note
     * tip is not shown to the notebook's owner.
     */
    private Account currentUser;
    /**
     * Taken from the "userInfo" argument; its sex picks the pronoun in the private-note tip.
     */
    private Account userAccount;
    private String searchKeyword;
    private int userSex;
    private String fromFlowers;
    private String noteTitle;
    private View searchBar;
    private SwipeListView listView;
    private View loadingView;
    private View reloadView;
    private NoteBookDao noteFolderManager;
    private View noDataView;
    private ImageView noDataImage;
    private TextView noDataTipText;
    /**
     * Every note loaded so far across pages, in load order; its size gives the next page number
     * and decides whether more data exists.
     */
    private List<NoteInfo> noteInfos;
    /**
     * Items the adapter shows: the latest response's folders followed by all loaded notes. The
     * adapter is handed this list on each successful load, so replacing the field takes effect for
     * the adapter at the next load.
     */
    private List<Parcelable> displayItems;
    /**
     * Read from shared preferences; a notebook with this cid, or with resumeCid, gets the
     * upload-style empty view and a create action.
     */
    private String worksCid;
    private String resumeCid;
    private LoaderManager loaderManager;
    private Handler handler = new Handler();
    private ShareNoteListAdapter adapter;
    private NoteStore noteSyncManager;
    private Activity activity;
    private TextView emptyTipView;
    /**
     * Filled from the server's count on each successful load; noteAllCount minus this value is the
     * number shown as hidden private notes.
     */
    private int allCount;//展示的条数
    private int noteAllCount;//所有的条数
    private View titleBarView;
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;
    private NoteImageDao sourceManager;
    private RelativeLayout personalNoteLayout;
    private TextView personalNoteText;
    private ImageView createButton;
    private NoteBook noteBook;
    /**
     * Read from the Codes.EXTRA_FROM argument; FROM_HIDE_SIGN makes the note detail hide its sign
     * and left title.
     */
    private int enterType;//添加传递参数
    /**
     * Read from "enterMarkType"; the value 3 turns on the private notebook check in
     * onLoadFinished.
     */
    private int markType = 0;//进入笔记列表的标记
    /**
     * Posted as deleted when the private notebook check closes the screen, so other listeners drop
     * that note.
     */
    private String noteCid;
    /**
     * Set in initViews and cleared by the first showPersonalNoteTip call, so the tip can appear at
     * most once per view creation.
     */
    private boolean pendingPersonalTip;
    private NoteListTitleBar titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The search bar is inflated on its own so initViews can add it as a list header only in
        // the general mode.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View root = inflater.inflate(R.layout.fragment_share_note_list, null);
        // initViews must run here because onActivityCreated later uses titleBar, titleText and the
        // buttons that it finds.
        initViews(root);
        return root;
    }

    /**
     * Wraps the cid and name in a new NoteBook inside a SourceData with source type 10 and hands
     * it to AttachmentFactory.forward; reached from the right button on a plain notebook.
     */
    private void forwardNoteBook(String cid, String name) {
        SourceData bean = new SourceData();
        bean.setSourceType(10);
        NoteBook noteBook = new NoteBook();
        noteBook.setCid(cid);
        noteBook.setName(name);
        bean.setNoteBook(noteBook);
        AttachmentFactory.forward(activity, bean);
    }

    /**
     * Opens the note detail marked as coming from the shared note list, passing only the note's
     * cid.
     */
    private void openNoteDetail(NoteInfo noteInfo) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", noteInfo.getCid());
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_SHARE_NOTE);
        if (enterType == Codes.FROM_HIDE_SIGN) {
            intent.putExtra("isShowSign", false);
            intent.putExtra("isShowTitleLeft", false);
        }
        startActivity(intent);
    }

    /**
     * Starts the editor for a result, with the notebook given by PublicNoteBookProvider rather
     * than the one this list shows.
     */
    public void openCreateNote() {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", new PublicNoteBookProvider(activity).getPublicNoteBook());
        intent.putExtra("useNewEditor", true);
        startActivityForResult(intent, 62226);
    }

    /**
     * Starts the editor on the current notebook with its folder locked and the title filled in; it
     * is started from the activity, not for a result.
     */
    public void openCreateNoteWithTitle(String title) {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("title", title);
        intent.putExtra("useNewEditor", true);
        activity.startActivity(intent);
    }

    /**
     * 显示个人笔记的提示
     */
    public void showPersonalNoteTip() {
        // The tip needs both the "fromFlowers" argument and the first call since the views were
        // created.
        if ("fromFlowers".equals(fromFlowers) && pendingPersonalTip) { //判断前一个是否是献花页
            // Needs at least one hidden note and a viewer other than the owner; currentUser and
            // userAccount must be non-null here, as both are dereferenced.
            if (noteAllCount > 0 && (noteAllCount - allCount > 0) && !currentUser.getUid().equals(userAccount.getUid())) { //判断此笔记夹下的是否有个人笔记
                personalNoteLayout.setVisibility(View.VISIBLE);
                userSex = userAccount.getSex();
                // A sex of 1 picks "他"; any other value picks "她".
                SpannableString spanName = new SpannableString("其中有" + (noteAllCount - allCount) + "条为" + (userSex == 1 ? "他" : "她") + "的私有笔记，您不能看到哦");
                // The red span starts at index 3, just after the three-character prefix "其中有". Its
                // end uses the digit count of the hidden count that is printed. Example:
                // noteAllCount 25 and allCount 20 print "5", so the span covers index 3 to 4.
                spanName.setSpan(new ForegroundColorSpan(Color.RED), 3, String.valueOf(noteAllCount - allCount).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //字体颜色改变
                // Appends to whatever text the view already holds.
                personalNoteText.append(spanName);

                // Hides the tip again after 5000 ms through the fragment's main-thread handler.
                handler.postDelayed(new Runnable() {  //5秒之后提示消失
                    @Override
                    public void run() {
                        personalNoteLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
        // Cleared whether or not the tip was shown, so later loads never show it.
        pendingPersonalTip = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws when a subscriber registers twice, so registration is skipped if it is
        // already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // General mode, with no notebook and no friend: when attached is true the whole title bar
        // is hidden, otherwise the right button gets the new-topic icon and the title is hidden.
        if (StringUtils3.isEmpty(noteBookCid)
                && TextUtils.isEmpty(friendPuid)) {
            if (attached) {
                titleBarView.setVisibility(View.GONE);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText("好友笔记");
                titleText.setVisibility(View.GONE);
            }
        } else {
            // Scoped mode hides the tab group and shows the title and the back button.
            titleBar.radioGroup.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            // The notebook branch wins when both a notebook and a friend are set.
            if (!StringUtils3.isEmpty(noteBookCid)) {
                //个人笔记夹
                titleText.setText(noteBookName);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(com.fanzhou.R.drawable.group_shared, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
            } else if (!StringUtils3.isEmpty(friendPuid)) {
                //好友笔记
                if (!StringUtils3.isEmpty(noteTitle)) {
                    titleText.setText(noteTitle);
                } else {
                    titleText.setText(activity.getString(R.string.tab_note));
                }
                rightButton.setVisibility(View.GONE);
            }
        }
        // 简历、作品集
        if (noteBook != null && TextUtils.equals(resumeCid, noteBook.getCid())) {
            titleText.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        } else if (noteBook != null && TextUtils.equals(worksCid, noteBook.getCid())) {
            titleText.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        }

        // Routes the row buttons drawn by the adapter to the handlers below.
        adapter.setContentItemListener(new ShareNoteItemView.OnNoteItemActionListener() {
            @Override
            public void onShare(NoteInfo noteInfo) {
                // Forwarding is refused when the local copy has edit status 5 or 3; the toast asks
                // the user to sync first. A note with no local copy is forwarded.
                Note note = noteSyncManager.getNote(noteInfo.getCid());
                if (note != null
                        && (note.getEditStatus() == 5
                        || note.getEditStatus() == 3)) {
                    ToastUtils2.showToast(activity, "笔记未同步，请同步后再转发");
                } else {
                    shareNote(noteInfo);
                }
            }

            @Override
            public void onReply(NoteInfo noteInfo) {
                // Opens the detail with "edit" set, without the from-shared marker that
                // openNoteDetail adds.
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("edit", true);
                getContext().startActivity(intent);
            }

            @Override
            public void onPraise(NoteInfo noteInfo) {
                togglePraise(noteInfo);
            }

            @Override
            public void onComment(NoteInfo noteInfo) {
                // The comment action opens the detail at the last reply, so it does nothing when
                // the note has none.
                LastReply reply = noteInfo.getLastReply();
                if (reply == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("from", Codes.FROM_LAST_REPLY);
                intent.putExtra("replyId", reply.getReplyId());
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                activity.startActivity(intent);
            }

            @Override
            public void onNotebookClick(String notebookCid, String notebookName) {
                openNoteBookList(notebookCid, notebookName);
            }
        });
        // Fresh lists are made before the first load because reloadNotes derives the page number
        // from noteInfos.size().
        listView.setAdapter(adapter);
        noteInfos = new ArrayList<>();
        displayItems = new ArrayList<>();
        reloadNotes();
    }

    @Override
    public void onAttach(Activity activity) {
        // The stores, preferences and arguments are read here, before onCreateView, so initViews
        // can already test noteBook against resumeCid and worksCid.
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        sourceManager = NoteImageDao.getInstance(activity);
        noteFolderManager = NoteBookDao.getInstance(activity);
        noteSyncManager = NoteStore.getInstance(activity);
        resumeCid = SharedPrefs.getString(activity, "MY_RESUME_CID", "");
        worksCid = SharedPrefs.getString(activity, "MY_WORKS_CID", "");

        Bundle argsBundle = getArguments();
        if (argsBundle != null) {
            noteBookCid = argsBundle.getString("noteBookCid");
            noteBookName = argsBundle.getString("noteBookName");
            friendPuid = argsBundle.getString("fpuid");
            noteTitle = argsBundle.getString("title");
            fromFlowers = argsBundle.getString("fromFlowers");
            userAccount = argsBundle.getParcelable("userInfo");
            currentUser = argsBundle.getParcelable("curUser");
            noteAllCount = argsBundle.getInt("noteAllCount");
            noteBook = argsBundle.getParcelable("noteBook");
            markType = argsBundle.getInt("enterMarkType", 0);
            noteCid = argsBundle.getString("noteCid");
            enterType = argsBundle.getInt(Codes.EXTRA_FROM);
        }
        // A noteBook argument overrides any cid and name passed as plain strings.
        if (noteBook != null) {
            noteBookCid = noteBook.getCid();
            noteBookName = noteBook.getName();
        }

        noteInfos = new ArrayList<>();
        displayItems = new ArrayList<>();
        adapter = new ShareNoteListAdapter(activity);
        // Tells the adapter whether rows belong to one notebook, based on the cid after the
        // override above.
        adapter.setFromNoteBook(!StringUtils3.isEmpty(noteBookCid));
        itemWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dp2px(activity, 30.0f);
    }

    /**
     * Builds a ShareNoteLoader from the args that carry the page URL; any other id gets no loader.
     */
    private class NoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TShareNoteDataList> {

        @Override
        public Loader<TShareNoteDataList> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new ShareNoteLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TShareNoteDataList> loader, TShareNoteDataList data) {
            // Destroying the loader at once keeps this result from being delivered again and lets
            // the next initLoader start fresh.
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            // Both the pull-refresh and the load-more indicators end whatever the result.
            listView.onRefreshComplete();
            listView.onLoadComplete();
            emptyTipView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            // Only a result of 1 is treated as success; every other value goes to the failure
            // branch below.
            if (data.getResult() == 1) {
                allCount = data.getData().getAllCount();
                // After clearing, the adapter is pointed at this list and the folders from this
                // response go in first, so folders come before notes.
                displayItems.clear();
                if (displayItems.isEmpty()) {
                    adapter.setItems(displayItems);
                    List<ShareNoteBook> noteBooks = data.getData().getFolderList();
                    if (noteBooks != null) {
                        displayItems.addAll(noteBooks);
                    }
                }
                // For markType 3, a notebook with opened state 0 that belongs to someone else
                // shows a toast, posts a delete for noteCid, closes the activity and returns
                // before the list is changed.
                if (markType == 3 && data.getData() != null) {
                    if (data.getData().getOpenedState() == 0 && !StringUtils3.isEqual(data.getData().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                        ToastUtils2.showToastRes(activity, R.string.notebook_detail_private_preview_tip);
                        if (!StringUtils3.isEmpty(noteCid)) {
                            Note note = new Note();
                            note.setCid(noteCid);
                            EventBus.getDefault().post(new NoteDeleteEvent(note));
                        }

                        activity.finish();
                        return;
                    }
                }

                // The page's notes are appended to every note loaded so far, and the whole set is
                // then re-added after the folders. Example: two pages of 20 leave 40 notes, shown
                // as folders followed by those 40.
                noteInfos.addAll(data.getData().getList());
                displayItems.addAll(noteInfos);
                adapter.notifyDataSetChanged();

                // More pages are offered while fewer notes than allCount are loaded. Example:
                // allCount 45 with 40 loaded keeps loading on; once a third page brings it to 45,
                // loading stops.
                if (noteInfos.size() >= allCount) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
                if (displayItems.isEmpty()) {
                    // Resume and works notebooks show the upload view. Other lists show the tip
                    // text, which is the server message or the default line, and hide the right
                    // button when the notebook is flagged as deleted.
                    if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                        noDataView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        emptyTipView.setVisibility(View.VISIBLE);

                        if (data.getData().getNotebookDeleted() == 1) {
                            if (!StringUtils3.isEmpty(noteBookCid)) {
                                rightButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (!StringUtils3.isEmpty(noteBookCid)) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                        }
                        if (StringUtils3.isEmpty(data.getMsg())) {
                            emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
                        } else {
                            emptyTipView.setText(data.getMsg());
                        }
                    }
                } else {
                    // A hook with an empty body here, run only when something is shown.
                    onDataLoaded();
                }
            } else {
                // The reload view appears only when nothing is shown, so a failed next-page load
                // keeps the current rows and only shows the toast.
                if (displayItems.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadNotes();
                        }
                    });
                }
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showToast(activity, msg);
            }
            listView.onLoadFinish(true, null);
            // Posting defers the check until current UI work has run, and ends the refresh only if
            // neither a refresh nor a load is still in progress.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!listView.isRefreshing() && !listView.isLoading()) {
                        listView.onRefreshComplete();
                    }
                }
            });
            // Runs after every load, but pendingPersonalTip limits the tip to the first call.
            showPersonalNoteTip();
        }

        @Override
        public void onLoaderReset(Loader<TShareNoteDataList> loader) {

        }
    }

    private void onNoteClicked(NoteInfo noteInfo) {
        openNoteDetail(noteInfo);
    }

    /**
     * Opens a new list screen scoped to the tapped notebook.
     */
    private void openNoteBookList(String notebookCid, String notebookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Taps are told apart by comparing the view with each stored button.
        if (v == leftButton) {
            activity.finish();
        } else if (v == searchBar) {
            startActivity(new Intent(activity, ShareNoteSearchActivity.class));
        } else if (v == rightButton) {
            // In general mode, or for a resume or works notebook, the right button creates a note;
            // for any other notebook it forwards the notebook.
            if (StringUtils3.isEmpty(noteBookCid) || StringUtils3.isEqual(resumeCid, noteBookCid)
                    || StringUtils3.isEqual(worksCid, noteBookCid)) {
                if (StringUtils3.isEqual(resumeCid, noteBookCid)
                        || StringUtils3.isEqual(worksCid, noteBookCid)) {
                    String title = "";
                    if (StringUtils3.isEqual(resumeCid, noteBookCid)) {
                        title = "上传简历";
                    } else if (StringUtils3.isEqual(worksCid, noteBookCid)) {
                        title = "上传作品";
                    }
                    openCreateNoteWithTitle(title);
                } else {
                    openCreateNote();
                }
            } else {
                forwardNoteBook(noteBookCid, noteBookName);
            }
        } else if (v == createButton && (StringUtils3.isEqual(resumeCid, noteBookCid)
                || StringUtils3.isEqual(worksCid, noteBookCid))) {
            String title = "";
            if (StringUtils3.isEqual(resumeCid, noteBookCid)) {
                title = "上传简历";
            } else if (StringUtils3.isEqual(worksCid, noteBookCid)) {
                title = "上传作品";
            }
            openCreateNoteWithTitle(title);
        }
    }

    /**
     * Arguments are set only when a cid is given; with none the fragment has no arguments and runs
     * in general mode.
     */
    public static ShareNoteListFragment newInstance(String noteBookCid, String noteBookName, String keyword) {
        ShareNoteListFragment fragment = new ShareNoteListFragment();
        if (!StringUtils3.isEmpty(noteBookCid)) {
            Bundle argBundle = new Bundle();
            argBundle.putString("noteBookCid", noteBookCid);
            argBundle.putString("noteBookName", noteBookName);
            argBundle.putString("kw", keyword);
            fragment.setArguments(argBundle);
        }
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's own adapter, so the search header row is
        // accounted for and yields neither a note nor a folder.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof NoteInfo) {
            onNoteClicked((NoteInfo) item);
        } else if (item instanceof ShareNoteBook) {
            ShareNoteBook noteBook = (ShareNoteBook) item;
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBook.getCid());
            intent.putExtra("noteBookName", noteBook.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Also stops the shared audio player so playback does not outlive the screen.
        EventBus.getDefault().unregister(this);
        AudioPlayerController.getInstance().stop();
        super.onDestroy();
    }

    /**
     * An empty hook, called after a successful non-empty load and after each note change event.
     */
    public void onDataLoaded() {
    }

    @Subscribe
    public void onNewNote(NoteChangeEvent evt) {
        Note note = evt.getNote();
        if (note == null) {
            return;
        }
        // For an edited note, the matching loaded entry takes the new content, images, attachment
        // and title and is then put back at the same index in displayItems.
        if (!evt.isNew()) {
            NoteInfo info = null;
            for (NoteInfo noteInfo : noteInfos) {
                if (note.getCid().equals(noteInfo.getCid())) {
                    noteInfo.setContent(note.getContent());
                    noteInfo.setImgs(note.getImgs());
                    noteInfo.setAttachment(note.getAttachment());
                    noteInfo.setTitle(note.getTitle());
                    info = noteInfo;
                    break;
                }
            }
            for (int i = 0; i < displayItems.size(); i++) {
                Parcelable item = displayItems.get(i);
                if (item instanceof NoteInfo) {
                    NoteInfo itemInfo = (NoteInfo) item;
                    if (note.getCid().equals(itemInfo.getCid())) {
                        displayItems.remove(i);
                        displayItems.add(i, info);
                        break;
                    }
                }
            }
        } else {
            // The list holds NoteInfo only; a plain Note is converted so later loops can cast it.
            NoteInfo info = note instanceof NoteInfo ? (NoteInfo) note : NoteInfo.convertFromNote(note);
            // A new note goes to the top of both lists without a reload, so the next page number
            // counts it.
            noteInfos.add(0, info);
            displayItems.add(0, info);
        }
        if (displayItems.isEmpty()) {
            if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                noDataView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
            }
        } else {
            noDataView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
        }
        onDataLoaded();
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onNoteOpend(NoteOpenEvent event) {
        NoteInfo note = event.getNoteInfo();
        for (NoteInfo ni : noteInfos) {
            if (ni.getCid().equals(note.getCid())) {
                ni.setReadPersonCount(note.getReadPersonCount());
                ni.setReadCount(note.getReadCount());
                ni.setPraise_count(note.getPraise_count());
                ni.setPraise_users(note.getPraise_users());
                ni.setIsPraise(note.getIsPraise());
                ni.setReply_count(note.getReply_count());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In general, non-attached mode the title bar refreshes its groups on every resume.
        if (StringUtils3.isEmpty(noteBookCid) && StringUtils3.isEmpty(friendPuid) && !attached) {
            titleBar.refreshGroups();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        searchKeyword = keyword;
        noteInfos = new ArrayList<>();
        displayItems = new ArrayList<>();
        reloadNotes();
    }

    /**
     * Each note without flower data gets the first flower whose uid matches its creator id or
     * whose puid matches its creator puid; with a null list nothing changes and the adapter is not
     * refreshed.
     */
    private void bindFlowers(List<UserFlower> flowers) {
        if (noteInfos != null && flowers != null) {
            for (NoteInfo noteInfo : noteInfos) {
                if (noteInfo.getFlowerData() != null) {
                    continue;
                }
                for (int i = 0; i < flowers.size(); i++) {
                    UserFlower flower = flowers.get(i);
                    if (noteInfo.getCreaterId().equals(flower.getUid())
                            || noteInfo.getCreaterPuid().equals(flower.getPuid())) {
                        noteInfo.setFlowerData(flower);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadNotes() {

        loaderManager.destroyLoader(LOADER_ID);
        // The full-screen loading view appears only when the adapter shows nothing, so next-page
        // loads keep the current rows on screen.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        // Integer division picks the page after the loaded notes. Example: 0 notes gives page 1,
        // 20 gives 2, and 35 gives 35 / 20 + 1 = 2.
        int pageNum = noteInfos.size() / PAGE_SIZE + 1;
        String url = ApiUrls2.getNoteActivity(activity, friendPuid, noteBookCid, null, searchKeyword, 128, itemWidth, pageNum, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        // New callbacks are made for each load; they are bound to this fragment's lists and views.
        loaderManager.initLoader(LOADER_ID, args, new NoteLoaderCallbacks());
    }

    private void initViews(View root) {
        // Armed here so the private-note tip may show once for each set of views.
        pendingPersonalTip = true;
        personalNoteLayout = root.findViewById(R.id.rlPersonnalNote);
        personalNoteText = root.findViewById(R.id.tvPersonnalNote);
        titleBarView = root.findViewById(R.id.viewTitleBar);
        // Tapping the title bar scrolls the list back to the top.
        titleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        titleBar = (NoteListTitleBar) titleBarView;
        listView = root.findViewById(R.id.listView);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DisplayUtils.dp2px(activity, 8.0f));
        listView.setOnItemClickListener(this);
        loadingView = root.findViewById(R.id.viewLoading);
        reloadView = root.findViewById(R.id.viewReload);
        emptyTipView = root.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        // 简历、作品集
        noDataView = root.findViewById(R.id.viewNoData);
        noDataImage = root.findViewById(R.id.iv_img);
        noDataTipText = root.findViewById(com.fanzhou.R.id.tvTip);
        createButton = root.findViewById(R.id.tvCreate);

        // The upload-style empty view is set up only for the resume or works notebook, with
        // matching image, text and create action.
        if (noteBook != null && TextUtils.equals(resumeCid, noteBook.getCid())) {
            noDataImage.setImageResource(R.drawable.icon_my_resume);
            noDataTipText.setText("您暂时还没有上传简历哦～");
            createButton.setBackgroundResource(R.drawable.icon_upload_resume);
            createButton.setOnClickListener(this);
        } else if (noteBook != null && TextUtils.equals(worksCid, noteBook.getCid())) {
            noDataImage.setImageResource(R.drawable.icon_my_works);
            noDataTipText.setText("快上传自己创作的各种作品吧");
            createButton.setBackgroundResource(R.drawable.icon_upload_works);
            createButton.setOnClickListener(this);
        }

        listView.setupPullRefresh();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties both lists so the reload fetches page 1 again.
                noteInfos = new ArrayList<>();
                displayItems = new ArrayList<>();
                reloadNotes();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Next-page loads keep the lists, so the page number advances with the loaded
                // count.
                reloadNotes();
            }
        });
        // The search header is added only in general, non-attached mode, the same case in which
        // onActivityCreated leaves the title bar as a search list.
        if (!attached && TextUtils.isEmpty(noteBookCid) && TextUtils.isEmpty(friendPuid)) {
            listView.addHeaderView(searchBar);
        }
        searchBar.setOnClickListener(this);
        leftButton = root.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = root.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        titleText = root.findViewById(R.id.tvTitle);
    }

    /**
     * The URL is chosen from the state before the flip; the local state then flips at once.
     * Example: unpraised with 7 praises becomes praised with 8, and an error turns it back to
     * unpraised with 7.
     */
    private void togglePraise(final NoteInfo noteInfo) {
        final String url;
        if (noteInfo.getIsPraise() == 0) {
            url = ApiUrls2.addNotePraiseUrl(activity, noteInfo.getCid());
        } else {
            url = ApiUrls2.cancelNotePraise(activity, noteInfo.getCid());
        }

        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        PraisePresenter presenter = new PraisePresenter(activity);
        // The praising flag is raised before the request and cleared in onComplete, with listeners
        // told each time. onError undoes the local change and clears the flag as well.
        noteInfo.setPraiseing(true);
        DynamicEventBus.getInstance().notifyState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);

        presenter.praise(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                if (result.getResult() == 1) {
                    // A successful praise clears every cache held by CacheManager and tells
                    // listeners that the note changed.
                    CacheManager.getInstance().clearAll();
                    adapter.notifyDataSetChanged();
                    DynamicEventBus.getInstance().notifyChanged(noteInfo, NotifyFrom.TOPICBODY);
                }
                noteInfo.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable error) {
                if (noteInfo.getIsPraise() == 0) {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                } else {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                }
                adapter.notifyDataSetChanged();
                noteInfo.setPraiseing(false);
                DynamicEventBus.getInstance().notifyState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);

            }
        });
    }

    @Subscribe
    public void onNoteDel(NoteDeleteEvent evt) {
        // Events that arrive while the activity is finishing are ignored.
        if (ImageLoader2.isFinishing(activity)) {
            return;
        }
        Note note = evt.getNote();
        if (noteInfos != null && !noteInfos.isEmpty()) {
            // The loop stops right after removing, which keeps the for-each from stepping over a
            // list it has just changed.
            for (NoteInfo noteInfo : noteInfos) {
                if (StringUtils3.isEqual(note.getCid(), noteInfo.getCid())) {
                    noteInfos.remove(noteInfo);
                    displayItems.remove(noteInfo);
                    break;
                }
            }
        }
        if (displayItems.isEmpty()) {
            if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                noDataView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
            }
        } else {
            noDataView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The owner's notes, and notes whose opened state is neither 0 nor 2, are forwarded at once;
     * the rest ask for confirmation first.
     */
    private void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        if (StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                || (noteInfo.getOpenedState() != 0 && noteInfo.getOpenedState() != 2)) {
            forwardNoteAsAttachment(noteInfo);
        } else {
            showPrivateNoteDialog(noteInfo);
        }
    }

    /**
     * Wraps the note as a chat attachment in a SourceData with source type 9 and hands it to
     * AttachmentFactory.forward.
     */
    private void forwardNoteAsAttachment(NoteInfo noteInfo) {
        SourceData bean = new SourceData();
        bean.setSourceType(9);
        bean.setChatAttachment(AttachmentFactory.noteInfoAttachment(activity, noteInfo));
        AttachmentFactory.forward(activity, bean);
    }

    /**
     * The message depends on whether the opened state is 0 or 2; confirming forwards the note
     * anyway, and cancelling does nothing.
     */
    private void showPrivateNoteDialog(final NoteInfo noteInfo) {
        CustomerDialog dlg = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dlg.setMessageText(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dlg.setMessageText(getString(R.string.pcenter_notes_share_limit_message));
        }
        dlg.setCancelButton(R.string.cancel, null);
        dlg.setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNoteAsAttachment(noteInfo);
            }

        });
        dlg.show();
    }

    @Subscribe
    public void onSyncFinish(SyncStatusEvent event) {
    }
}
