/*
 * Shows the current account's locally saved topic drafts for one group. The user can reopen a
 * rich-text draft in the editor, delete a single draft from a long-press popup after confirming,
 * or clear every draft of the group. Drafts are read from the draft store on a shared background
 * executor, and each stored history record is rebuilt into a Topic carrying the account's
 * identity, attachments and note images. The finished list is posted to the handler, which refills
 * the topics list that the adapter renders. onAttach must run before the view is built, because
 * initView hands topics, resourceManager and topicSource to the adapter, and loadDrafts reads
 * groupId and bbsId.
 */
package app.group.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicSubListAdapter;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import app.attachment.AttachmentParser;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.contacts.ContactManager;
import app.flower.petal.UserFlowerManager;
import e.g.u.v0.groupdb.TopicHistoryCache;
import app.iclass.sync.TempDataCache;
import app.core.util.KeyboardUtils;
import app.live.player.LiveStatusFetcher;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.base.popup.PopupManager;
import app.search.ui.SearchFragment;
import json.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class DraftBoxFragment extends SearchFragment implements View.OnClickListener {
    public static final int REQUEST_CODE_OPEN = 599;
    public static final int REQUEST_CODE_EDIT = 679;
    /**
     * The only message code the handler reacts to; it only redraws the adapter, and only once an
     * adapter exists.
     */
    public static final int MESSAGE_REFRESH = 5;

    /**
     * One executor shared by every instance; loadDrafts runs its store query and record conversion
     * here, away from the view thread.
     */
    public static Executor executor = ThreadPools.getExecutor();

    public Activity activity;
    public View loadingView;
    public SwipeListView listView;
    /**
     * The single list the adapter renders. It is created in onAttach and afterwards only cleared
     * and refilled in place, so the adapter's reference to it stays valid across reloads.
     */
    public List<Topic> topics;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * loadDrafts, refreshListStatus and onPause post to it so that views and topics are touched on
     * that thread rather than on the executor.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_REFRESH) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    public Bundle arguments;
    public LoaderManager loaderManager;

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public AppCompatTextView titleView;
    /**
     * One third of the screen width after 36dp is taken off. For example, a 1080px screen at
     * density 3 gives (1080 - 108) / 3 = 324px.
     */
    public int columnWidth;

    public TopicSubListAdapter adapter;
    public View noListTipView;
    public View noDataArrowView;   //没有数据时箭头指向

    public TextView noDataTipView;

    /**
     * Passed to the LiveStatusFetcher in onAttach; each update it receives redraws the adapter.
     */
    public TopicUpdateListener updateListener = new TopicUpdateListener();
    public int fromType;
    public LiveStatusFetcher topicSource;
    /**
     * Per-context instance of the draft store. loadDrafts reads it, mergeAttachments writes a
     * record back, and removeTopic and clearAll delete from it.
     */
    public TopicHistoryCache draftStore;
    /**
     * Set to true by removeTopic and clearAll, reset to false each time initView runs, and read by
     * the toolbar back action and onBackPressed to decide whether result code 3 is set on the host
     * activity.
     */
    public boolean hasChanges = false;

    public ContactManager resourceManager;
    /**
     * groupId and bbsId stay null when the arguments carry no "groupInfo"; the store queries and
     * deletes then receive null for both.
     */
    public String groupId;
    public String bbsId;
    public Group group;


    /**
     * Keys read from the bundle are Codes.EXTRA_FROM, "groupInfo" and, in openUserInfo,
     * "clazzData".
     */
    public static DraftBoxFragment newInstance(Bundle bundle) {
        DraftBoxFragment fragment = new DraftBoxFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The arguments bundle must be non-null here, since getInt is called on it directly.
        super.onAttach(activity);
        this.activity = activity;
        topics = new ArrayList<>();
        arguments = getArguments();
        loaderManager = getLoaderManager();
        topicSource = new LiveStatusFetcher(activity, updateListener);
        draftStore = TopicHistoryCache.getInstance(activity);
        resourceManager = ContactManager.getInstance(activity);
        fromType = arguments.getInt(Codes.EXTRA_FROM);
        group = arguments.getParcelable("groupInfo");
        if (group != null) {
            groupId = group.getId();
            bbsId = group.getBbsid();
        }
        int windowWidth = DisplayUtils.getScreenWidth(activity);
        columnWidth = (windowWidth - DisplayUtils.dp2px(activity, 36.0F)) / 3;
    }

    public TopicSubListAdapter.TopicActionListener topicListener = new TopicSubListAdapter.TopicActionListener() {
        @Override
        public void onTopicItemClick(Topic topic, final View anchorView) {
            // Only drafts given EditorData in loadDrafts (stored with isRtf == 1) react to a tap;
            // plain drafts do nothing. The Topic travels to the editor through TempDataCache under
            // "topic", and only the group goes into the intent bundle.
            if (topic.getEditorData() != null) {
                Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                TempDataCache.getInstance().put("topic", topic);
                bundle.putInt("from", Codes.CODE_58);
                intent.putExtra("args", bundle);
                // reload the drafts once the rich-text editor returns
                startActivityForResult(intent, 65298);
            }
        }

        @Override
        public void onTopicLongClick(View anchorView, View parent, Topic topic) {
            // showItemPopup takes (topic, parent, anchor), so anchorView arrives there as the
            // positioning parent. The view passed here as parent is the one made visible while the
            // popup is up and hidden again when it closes.
            showItemPopup(topic, anchorView, parent);
        }

        // Reply, praise, share, more and last-reply callbacks do nothing for drafts; the checked
        // and selected queries below always answer false.
        @Override
        public void onReplyClick(Topic topic) {
        }

        @Override
        public void onPraiseClick(Topic topic) {
        }

        @Override
        public void onShareClick(Topic topic) {
        }

        @Override
        public void onTopicMore(Topic topic) {
        }

        @Override
        public void onLastReplyClick(Topic topic) {
        }

        @Override
        public void onTopicChecked(Topic topic, boolean isChecked) {
        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            return false;
        }

        @Override
        public boolean isTopicSelected(Topic topic) {
            return false;
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return null;
        }

        @Override
        public void onAttachmentLongClick(View view, Topic topic, Attachment attachment) {
        }

        @Override
        public void onUserClick(String puid) {
            openUserInfo(puid);
        }

        @Override
        public UserFlower getTopicFlower(Topic topic) {
            // Returns null until loadUserFlowers has created the loader after the first non-empty
            // load.
            return getUserFlower(topic.getCreate_puid());
        }
    };

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // The left action sets result code 3 only if a draft was deleted, then hands over to
            // normal back navigation.
            if (actionView == DraftBoxFragment.this.toolbar.getLeftAction()) {
                if (hasChanges) {
                    activity.setResult(3);
                }
                activity.onBackPressed();
            } else if (actionView == DraftBoxFragment.this.toolbar.getRightAction2()) {
                showClearDialog();
            }
        }
    };

    public void openUserInfo(String puid) {
        Intent intent = new Intent(this.activity, UserInfoActivity.class);
        // String concatenation turns a null puid into the text "null" rather than passing null.
        intent.putExtra("puid", "" + puid);
        ChatCourseInfo cci = getArguments().getParcelable("clazzData");
        // With class data present, the profile screen also receives a source code under
        // EXTRA_FROM2 together with the class info.
        if (cci != null) {
            intent.putExtra(Codes.EXTRA_FROM2, Codes.CODE_54);
            intent.putExtra("clazzData", cci);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The floating audio player window is shown 500ms after the fragment pauses, posted
        // through the fragment's handler.
        handler.postDelayed(() -> AudioPlayerController.getInstance().showFloatWindows(), 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load. It runs after onCreateView, so listView, loadingView and adapter already
        // exist when the posted results arrive.
        loadDrafts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated and initView does not run.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onReset() {

    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // attached comes from SearchFragment; the toolbar is shown only when that flag is false.
        if (!attached) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        loadingView = view.findViewById(R.id.viewLoading);
        noListTipView = view.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(R.id.tv_no_data_arrow);

        rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The final toolbar state shows only the clear action and the draft-box title; the
        // new-topic icon set above stays hidden.
        rightAction.setVisibility(View.GONE);
        rightAction2.setVisibility(View.VISIBLE);
        rightAction2.setText(R.string.common_clear);
        titleView.setText(getString(R.string.comment_draftbox));
        listView = view.findViewById(R.id.lvTopic);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DisplayUtils.dp2px(activity, 8.0F));
        listView.initFooter();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDrafts();
            }
        });
        setupListeners();
        // Every fresh view starts with no recorded deletions.
        hasChanges = false;
        // The adapter gets the shared topics list; the other two list arguments are new empty
        // lists, and no extra last argument is given.
        adapter = new TopicSubListAdapter(activity, new ArrayList<>(), topics, new ArrayList<>(), resourceManager, topicSource, null);
        adapter.setGroup(group);
        adapter.setListMode(Codes.CODE_58);
        adapter.setTopicActionListener(topicListener);
        listView.setAdapter(adapter);

        noDataTipView = view.findViewById(R.id.tvNoDataTip);
        noDataTipView.setText(getString(R.string.comment_draftbox_emptyhint));
        listView.setOpenLongClickMod(true);

    }

    private void setupListeners() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDrafts();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll activates the audio player's switch window; fling
                // and idle states do not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // The soft keyboard is hidden on any scroll that is not idle, and only while the
                // fragment is attached.
                if (getActivity() != null) {
                    if (scrollState != SCROLL_STATE_IDLE) {
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    public UserFlowerManager userFlowerLoader;

    /**
     * The flower loader is created once and reused. Each call filters again on the creator puids
     * of the current topics, and every change redraws the adapter. Because loadDrafts gives each
     * draft the account's own puid, the list holds that puid once per draft.
     */
    private void loadUserFlowers() {
        if (userFlowerLoader == null) {
            userFlowerLoader = new UserFlowerManager(getActivity(), loaderManager);
            userFlowerLoader.setListener(new UserFlowerManager.ChangeListener() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        userFlowerLoader.startFilter(this, getCreatorPuids());
    }

    private UserFlower getUserFlower(String puid) {
        // Without a loader there is no flower to show, so the adapter gets null.
        if (userFlowerLoader == null) return null;
        return userFlowerLoader.findByPuid(puid);
    }

    private List<String> getCreatorPuids() {
        List<String> list = new ArrayList<>();
        // topics is null only before onAttach has run.
        if (topics == null) return list;
        for (Topic topic : topics) {
            list.add(topic.getCreate_puid());
        }
        return list;
    }

    @Override
    public void setButtonStyle(Button button, int resId) {
        super.setButtonStyle(button, resId);
    }

    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        loadDrafts();
    }

    /**
     * Shows the loading view, then converts the stored history of the account and group into
     * Topics on the executor. The last step posts back to the handler to swap the list, refresh
     * flowers, update the empty state and set the footer.
     */
    private void loadDrafts() {
        loadingView.setVisibility(View.VISIBLE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the executor thread, keyed by account uid, groupId and bbsId.
                List<TopicHistory> all = draftStore.listByGroup(AccountManager.getInstance().getAccount().getUid(), groupId, bbsId);
                final ArrayList<Topic> result = new ArrayList<>();
                // A null result and an empty result both take the else branch, which clears the
                // shown list.
                if (all != null && !all.isEmpty()) {
                    for (TopicHistory history : all) {
                        Topic t = new Topic();
                        t.setUuid(history.getUuid());
                        t.setBbsid(bbsId);
                        t.setTitle(history.getTitle());
                        Group g = new Group();
                        g.setId(groupId);
                        g.setBbsid(bbsId);
                        t.setGroup(g);
                        // Every draft is shown as written by the current account: puid, numeric
                        // id, photo and name all come from the account, not from the stored
                        // record.
                        t.setCreate_puid(AccountManager.getInstance().getAccount().getPuid());
                        // An empty uid leaves createrId unset. A non-empty uid must be numeric, or
                        // parseInt throws on the executor thread.
                        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
                            t.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                        }
                        t.setPhoto(AccountManager.getInstance().getAccount().getPic());
                        t.setCreate_time(history.getCreateTime());
                        t.setUpdate_time(history.getUpdateTime());
                        t.setContent(history.getContent());
                        t.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        // Only records flagged 1 get EditorData, which is what later lets
                        // onTopicItemClick open them in the editor.
                        if (history.getIsRtf() == 1) {
                            EditorData editorData = new EditorData();
                            editorData.setId(history.getUuid());
                            editorData.setContent(history.getRtfContent());
                            editorData.setTitle(history.getTitle());
                            editorData.setNoteContent(history.getNoteContent());
                            t.setEditorData(editorData);
                        }
                        // items stays null when the record has no stored attachment string.
                        ArrayList<Attachment> items = null;
                        String attachmentStr = history.getAttachments();
                        if (!TextUtils.isEmpty(attachmentStr)) {
                            items = AttachmentParser.parseAttachmentList(attachmentStr);
                        }
                        // The returned temp attachment is appended here only when there was no
                        // stored list; otherwise mergeAttachments has already added it.
                        Attachment tempAttachment = mergeAttachments(items, history);
                        if (tempAttachment != null && items == null) {
                            items = new ArrayList<>();
                            items.add(tempAttachment);
                        }
                        // The note content is parsed by ContentItems to find embedded images; each
                        // one is copied field by field into a TopicImage for the list item.
                        if (!TextUtils.isEmpty(history.getNoteContent())) {
                            ContentItems mContentItems = new ContentItems(activity);
                            mContentItems.setContentText(history.getNoteContent());
                            List<NoteImage> images = mContentItems.getAllNoteImages();
                            if (images != null && !images.isEmpty()) {
                                List<TopicImage> contentImages = new ArrayList<>();
                                for (NoteImage noteImage : images) {
                                    TopicImage topicImage = new TopicImage();
                                    topicImage.setLocalPath(noteImage.getLocalPath());
                                    topicImage.setImgUrl(noteImage.getImgUrl());
                                    topicImage.setHeight(noteImage.getHeight());
                                    topicImage.setWidth(noteImage.getWidth());
                                    topicImage.setCode(noteImage.getCode());
                                    topicImage.setPosition(noteImage.getPosition());
                                    topicImage.setLitimg(noteImage.getLitimg());
                                    topicImage.setLitWidth(noteImage.getLitWidth());
                                    topicImage.setLitHeight(noteImage.getLitHeight());
                                    topicImage.setUploadOriginal(noteImage.isUploadOriginal());
                                    contentImages.add(topicImage);
                                }
                                t.setContent_imgs(contentImages);
                            }
                        }
                        t.setTags(history.getTags());
                        t.setAttachment(items);
                        t.setAlreadlyRead(0);
                        result.add(t);
                    }
                    // Results are applied on the handler's thread. The list is refilled in place
                    // before notifying, and user flowers are loaded only in this non-empty branch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            loadingView.setVisibility(View.GONE);
                            topics.clear();
                            topics.addAll(result);
                            adapter.notifyDataSetChanged();
                            loadUserFlowers();
                            updateEmptyView();
                            refreshListStatus();
                        }
                    });
                } else {
                    // The empty case ends the refresh and clears the list the same way, but loads
                    // no flowers.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            loadingView.setVisibility(View.GONE);
                            topics.clear();
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            refreshListStatus();
                        }
                    });
                }
            }
        });
    }

    /**
     * After the dialog is confirmed, every draft of the account and group is deleted, and then the
     * empty view and footer are updated.
     */
    private void showClearDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(R.string.note_draft_clear_notice)
                .setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                        updateEmptyView();
                        refreshListStatus();
                    }
                })
                .show();
    }

    /**
     * Deletes every stored draft for this account and group, including any not currently loaded,
     * and records the change for the back result.
     */
    private void clearAll() {
        hasChanges = true;
        draftStore.deleteByGroup(AccountManager.getInstance().getAccount().getUid(), groupId, bbsId);
        topics.clear();
        adapter.notifyDataSetChanged();
        refreshListStatus();
    }

    /**
     * Far jumps are shortened before animating. If the first visible row is 0, nothing happens.
     * If, say, rows 40 to 47 are visible, the list first jumps to row 10, then smooth-scrolls to 0
     * after 20ms, so the animation covers at most about ten rows. If the last visible row is 10 or
     * less, only the smooth scroll runs.
     */
    private void scrollToTop() {
        if (listView != null) {
            int position = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (position == 0) {
                return;
            }
            if (lastVisiblePosition > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * The footer change is delayed by 1000ms through the handler. A non-empty list shows the
     * footer with empty text, and an empty list hides it.
     */
    private void refreshListStatus() {
        if (!topics.isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.showFooter(true, "");
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooter();
                }
            }, 1000);
        }
    }

    @Override
    public boolean canGoBack() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
        }
        return true;
    }

    /**
     * The clear action is blue and clickable only while drafts exist, and the no-list tip shows
     * only when the list is empty. The arrow view is hidden when the list is empty and is not
     * shown again here.
     */
    private void updateEmptyView() {
        if (topics.size() > 0) {
            rightAction2.setTextColor(0xFF0099FF);
            rightAction2.setClickable(true);
            noListTipView.setVisibility(View.GONE);
        } else {
            noDataArrowView.setVisibility(View.GONE);
            rightAction2.setTextColor(0xFF666666);
            rightAction2.setClickable(false);
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65298 is the request code used when opening a draft in the editor, so any return from
        // the editor reloads the list, whatever the result code.
        if (requestCode == 65298) {
            loadDrafts();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only records the result for the host activity; returning false leaves back handling to
        // the caller.
        if (hasChanges) {
            activity.setResult(3);
        }
        return false;
    }

    /**
     * Searches from the end and removes only the first uuid match found. The store delete runs by
     * uuid even when no list entry matched, and hasChanges is set in either case.
     */
    private void removeTopic(Topic topic) {
        if (topics != null && !topics.isEmpty()) {
            for (int i = topics.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(topics.get(i).getUuid(), topic.getUuid())) {
                    topics.remove(i);
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
        refreshListStatus();
        hasChanges = true;
        draftStore.deleteByGroupAndUuid(AccountManager.getInstance().getAccount().getUid(), groupId, bbsId, topic.getUuid());
    }

    /**
     * Builds a popup from a layout with several buttons and leaves only the delete button visible.
     * It is placed just above the pressed row, but never closer than 30dp to the top of the
     * window.
     */
    private void showItemPopup(final Topic topic, View parent, final View anchor) {
        if (topic == null)
            return;
        // The anchor view is visible exactly while the popup is open; the dismiss listener hides
        // it again.
        anchor.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.pw_toolbar_3_2, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, true);
        final int backgroundColor = this.activity.getResources().getColor(android.R.color.transparent);
        popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setVisibility(View.GONE);
            }
        });
        Button btn0 = (Button) view.findViewById(R.id.btn0);
        View line0 = view.findViewById(R.id.line0);
        View line = view.findViewById(com.fanzhou.R.id.line1);
        View line2 = view.findViewById(R.id.line2);
        Button btn1 = (Button) view.findViewById(R.id.btn1);
        Button btn2 = (Button) view.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.common_delete));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                confirmDelete(topic);
            }
        });
        Button btn3 = (Button) view.findViewById(R.id.btn3);

        // Every button and divider is first made visible, then all but btn2 are hidden, so delete
        // is the only action left.
        btn0.setVisibility(View.VISIBLE);
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);

        btn0.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        line0.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);

        // The popup content is measured without constraints, because its size is needed for the
        // touch bounds below and for the vertical offset.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();

        // 实现这段代码可以让popupWindow点击外面的区域会消失
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // A press outside the measured content area, or an ACTION_OUTSIDE event, closes
                // the popup and consumes the event; touches inside pass through to the buttons.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth)
                        || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        Rect rect = new Rect();
        // If the parent is not visible, rect stays all zero, so yoff becomes minus the popup
        // height and the 30dp minimum is used.
        if (parent.getVisibility() == View.VISIBLE) {
            parent.getGlobalVisibleRect(rect);
        }
        // The popup's top is placed so that its bottom meets the parent's top. For example, a
        // parent top of 900px and a popup height of 150px give 750, while a parent top of 200px
        // gives 50. At density 3 that is below the 90px minimum, so 90 is used.
        int yoff = -measuredHeight + rect.top;
        int topSpace = DisplayUtils.dp2px(getContext(), 30.0F);

        popupWindow.showAtLocation(parent, Gravity.TOP, 0, yoff >= topSpace ? yoff : topSpace);
        // The popup is registered with PopupManager after being shown.
        PopupManager.getInstance().add(popupWindow);
    }


    /**
     * Asks before deleting; only the confirm button calls removeTopic, and cancel leaves list and
     * store untouched.
     */
    public void confirmDelete(final Topic topic) {
        String defaultContent = getString(R.string.note_draft_deletenoteinfo);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageText(defaultContent).setCancelButton(R.string.comment_cancle, null)
                .setConfirmButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeTopic(topic);
                    }
                })
                .show();
    }

    /**
     * Opens the file in a MediaPlayer to read its length in whole seconds. Integer division
     * truncates, so 4999ms becomes 4. An IOException yields 0, and the player is released in every
     * case.
     */
    private long getVoiceDuration(File file) {
        long duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
            duration = mp.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return duration;
    }

    /**
     * Returns the record's temporary attachment, or null if it has none. For a rich-text record
     * the stored draft is left unchanged, and the attachment is appended only to a list passed in
     * non-null. For any other record that has a temporary attachment, the attachment is folded
     * into the attachment list, the temporary fields are cleared, and the record is saved back to
     * the store. On later loads that attachment is therefore read from the stored list.
     */
    private Attachment mergeAttachments(ArrayList<Attachment> items, TopicHistory item) {
        Attachment attachment = getTempAttachment(item);
        if (item.getIsRtf() == 1) {
            if (items == null) {
                items = new ArrayList<>();
            }
            if (attachment != null)
                items.add(attachment);
        } else {
            // The save happens on the executor thread inside loadDrafts, once per affected record.
            if (attachment != null) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.add(attachment);
                item.setTempAttachment_str(null);
                item.setTempAttachment(null);
                item.setAttachments(JsonParser.getInstance().toJson(items));
                draftStore.save(item);
            }
        }
        return attachment;
    }

    /**
     * Parses the record's temporary attachment JSON, if present.
     */
    private Attachment getTempAttachment(TopicHistory item) {
        Attachment attachment = null;
        if (!StringUtils3.isEmpty(item.getTempAttachment_str())) {
            attachment = JsonParser.getInstance().fromJson(item.getTempAttachment_str(), Attachment.class);
            // voice attachment: fill in file size and duration from the local file
            if (attachment.getAttachmentType() == 26) {
                // Size and duration are filled in only when the local path is non-empty and the
                // file exists with a non-zero length; otherwise the parsed values stay as stored.
                String current_Chat_Local_Path = attachment.getAtt_voice().getLocal_Path();
                File voicefile = null;
                if (!StringUtils3.isEmpty(current_Chat_Local_Path)) {
                    voicefile = new File(current_Chat_Local_Path);
                    if (voicefile.exists() && voicefile.length() > 0) {
                        attachment.getAtt_voice().setFileLength(voicefile.length());
                        attachment.getAtt_voice().setVoiceLength(getVoiceDuration(voicefile));
                    }
                }
            }
        }
        return attachment;
    }

    /**
     * Observer given to the LiveStatusFetcher; each update redraws the whole list through the
     * adapter.
     */
    public class TopicUpdateListener implements LiveStatusFetcher.UpdateObserver {


        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }
    }
}
