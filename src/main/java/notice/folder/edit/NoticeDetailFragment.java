/*
 * Shows one notice above its comments in a pull-to-refresh list and handles the actions its body
 * and reply rows raise. onCreateView builds the list and starts loadNotice; a loaded notice goes
 * through showNotice, which may mark it read and then asks loadReplies for a page that
 * ReplyListObserver receives. That observer works on the paging and refresh flags through the
 * static accessors at the end of the class. Editors and pickers are started for a result, and
 * onActivityResult reloads the notice, reloads the comments or sends a reminder depending on the
 * request code.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.ui.ViewTopicReplyListFooter;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeUnreadRemindActivity;
import com.elnoren.mobile.notify.ui.ShowNoticeAdapter;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.PullToRefreshListView;

import app.attachment.popup.AttachmentPopupHelper;
import app.iclass.sync.TempDataCache;
import app.base2.Codes;
import app.lifecycle.WeakHandlerFragment;
import app.media.ParcelUtils;
import app.network.Resource2;
import app.widget.ToastUtils2;
import notice.repository.NoticeRepository;
import topic.body.ReplyListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice detail (hosted by NoticeBodyActivity; arguments = its extras "noticeId", "sendTag", "folderId",
 * "sourceType", "noticetitle", "clazzId", "from"): the notice body (ViewNoticeBody) heads a list of the notice's
 * inline replies, the sort bar and the comments, which are paged in from apis/notice/getReplys by
 * {@link ReplyListObserver}, over the reply bar that opens the reply editor. Pulling the list down reloads the notice
 * and its comments.
 */
public class NoticeDetailFragment extends WeakHandlerFragment implements ViewNoticeBody.NoticeBodyListener,
        ReplyListAdapter.ReplyListener {

    /**
     * Rows asked for in each comment request; getPageSize hands the same value to the reply
     * observer.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * only by these, so they must stay distinct.
     */
    public static final int REQUEST_EDIT_NOTICE = 1;
    public static final int REQUEST_UNREAD_REMIND = 2;
    public static final int REQUEST_REPLY = 3;

    /**
     * Built on replies and replyOrder; every newly loaded or changed notice is handed to it
     * through setNotice.
     */
    public ShowNoticeAdapter noticeAdapter;
    /**
     * Headers are bodyView, then stateView, then the web view of a rich-text notice; footers are
     * loadMoreFooter, then the load-all bar.
     */
    public PullToRefreshListView topicListView;
    public ViewNoticeBody bodyView;
    /**
     * Shows the loading text until a notice loads, then either hides or shows the server's error
     * text.
     */
    public TextView stateView;
    public ViewTopicReplyListFooter loadMoreFooter;
    /**
     * The load-all footer; it starts hidden and onLoadAll hides it again.
     */
    public View loadAllLayout;
    /**
     * Created for the first rich-text notice only, so it stays null for plain notices and
     * clearWebCache and showWebContent then do nothing.
     */
    public WebView webView;

    /**
     * Null until the first successful load; openReplyEditor, reloadReplies, onEdit, onReaderCount
     * and onPraise return early while it is null.
     */
    public NoticeInfo notice;
    public int noticeId;
    public int fromType;
    /**
     * The one list instance the adapter was built on; being final, it can only be changed in
     * place, never replaced.
     */
    public final List<TopicReply> replies = new ArrayList<>();
    /** The last page received, after the replies already listed were dropped from it. */
    public List<TopicReply> pageReplies;
    /**
     * Current sort order, toggled by onReplyOrder and sent with every page request.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();
    /**
     * 1-based page of the next comment request; refresh and reloadReplies reset it to 1 and
     * loadNextPage advances it.
     */
    public int page = 1;
    /**
     * Read and written only through getLoadedCount and setLoadedCount.
     */
    public int loadedCount;
    public int replyIndex;
    public boolean hasMore;
    /**
     * Set by loadReplies when a request starts; cleared only through setLoadingMore.
     */
    public boolean loadingMore;
    /**
     * Set whenever comments restart at page 1; cleared only through setRefreshing.
     */
    public boolean refreshing;
    /**
     * Whether the load-all bar applies; set in onCreate and cleared by onLoadAll.
     */
    public boolean hasLoadAll;
    public boolean loadingFinished;
    public boolean scrolling;
    /**
     * Set through markScrollPending and read through isPendingScroll.
     */
    public boolean scrollPending;
    /** A pull-to-refresh waits for both the notice (replyPending) and its comments (netDataReady). */
    public boolean pendingFlag;
    /**
     * True from refresh until the notice response arrives; isReplyReady reports its inverse.
     */
    public boolean replyPending;
    /**
     * Set true when a failed notice means no comments will follow, or through setNetDataReady;
     * loadNotice's observer finishes a pull only once it is true.
     */
    public boolean netDataReady;

    public static NoticeDetailFragment newInstance(Bundle args) {
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        // The arguments are stored unchanged; onCreate and onCreateView read them.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments read as an empty bundle, so noticeId and fromType fall back to 0;
        // fromType is also sent with each comment request.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        noticeId = args.getInt("noticeId", 0);
        fromType = args.getInt("from", 0);
        // Opened at the comments: the "load all" bar can bring back what lies before them.
        hasLoadAll = fromType == app.base2.Codes.CODE_29;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        // The views are built in code rather than inflated; header order is body first, then the
        // state line, with a web view appended later for rich text.
        topicListView = new PullToRefreshListView(context);
        bodyView = new ViewNoticeBody(context);
        Object clazzId = getArguments() != null ? getArguments().get("clazzId") : null; // openers put an int or a String
        bodyView.setClazzId(clazzId != null ? String.valueOf(clazzId) : null);
        bodyView.setNoticeBodyListener(this);
        bodyView.titleView5.setText(getArguments() != null ? getArguments().getString("noticetitle") : null);
        topicListView.addHeaderView(bodyView);
        stateView = new TextView(context);
        stateView.setTextSize(14);
        stateView.setTextColor(0xFF999999);
        stateView.setText("正在加载…");
        topicListView.addHeaderView(stateView);
        loadMoreFooter = new ViewTopicReplyListFooter(context);
        loadMoreFooter.setTopicReplyListFooterListener(new ViewTopicReplyListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more request from the footer advances page and fetches the next comments.
                loadNextPage(NoticeDetailFragment.this);
            }
        });
        topicListView.addFooterView(loadMoreFooter);
        TextView loadAll = new TextView(context);
        loadAll.setText("加载全部");
        loadAll.setVisibility(View.GONE);
        loadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadAll();
            }
        });
        loadAllLayout = loadAll;
        topicListView.addFooterView(loadAllLayout);
        // The adapter shares replies and replyOrder with this fragment and reports body and reply
        // actions back to it.
        noticeAdapter = new ShowNoticeAdapter(context, replies, null);
        noticeAdapter.setTopicReplyOrder(replyOrder);
        noticeAdapter.setBodyListener(this);
        noticeAdapter.setReplyListener(this);
        topicListView.setAdapter(noticeAdapter);
        topicListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down goes through refresh, which reloads the notice before the comments.
                refresh();
            }
        });
        // Started before the view is returned; the response arrives later through the LiveData
        // observer, on the main thread.
        loadNotice();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take all the space the reply bar leaves.
        root.addView(topicListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView replyBar = new TextView(context);
        replyBar.setId(R.id.tvReply);
        replyBar.setText(R.string.topic_body_reply_hint);
        replyBar.setTextColor(0xFF999999);
        // 12dp in pixels, truncated: density 2.0 gives 24 and density 1.5 gives 18.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        replyBar.setPadding(padding, padding, padding, padding);
        replyBar.setBackgroundColor(0xFFF5F6F8);
        replyBar.setOnClickListener(v -> openReplyEditor());
        root.addView(replyBar);
        return root;
    }

    /** The reply bar under the notice opens its reply editor for a new comment; a sent comment is listed when it returns. */
    public void openReplyEditor() {
        if (notice == null) {
            return;
        }
        // The notice is placed in this shared store under "noticeInfo" before the editor starts;
        // the intent itself carries only an empty args bundle.
        app.course.list.ResourceManager.getInstance().put("noticeInfo", notice);
        Intent intent = new Intent(getContext(), com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity.class);
        intent.putExtra("args", new Bundle());
        startActivityForResult(intent, REQUEST_REPLY);
    }

    /** Reloads the notice and its comments from the first page. */
    public void refresh() {
        // Both halves of the pull are marked outstanding, so the pull indicator stays until
        // loadNotice's observer sees netDataReady set.
        pendingFlag = true;
        replyPending = true;
        netDataReady = false;
        refreshing = true;
        // Comments restart at page 1 once showNotice calls loadReplies.
        page = 1;
        loadNotice();
    }

    /** Fetches the notice by id; an unknown id or a failed request shows the server's message. */
    public void loadNotice() {
        // The screen width in pixels goes as the maximum content width.
        String maxWidth = String.valueOf(getResources().getDisplayMetrics().widthPixels);
        NoticeRepository.getInstance().getNotice(String.valueOf(noticeId), "", "", maxWidth, 0)
                .observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                        // Loading updates are ignored; only a final success or error is handled.
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        TMsg<NoticeInfo> msg = resource.data;
                        // Success needs all of these: a successful resource, a body, result 1 and
                        // a non-null notice.
                        if (resource.isSuccessful() && msg != null && msg.getResult() == 1 && msg.getMsg() != null) {
                            showNotice(msg.getMsg());
                        } else {
                            stateView.setText(msg != null && !TextUtils.isEmpty(msg.getErrorMsg()) ? msg.getErrorMsg()
                                    : "通知加载失败");
                            netDataReady = true; // no comments follow a notice that failed to load
                        }
                        // Whatever the outcome, the notice half of a refresh is done; on success
                        // netDataReady is not set here, so a pull stays open until it is set
                        // through setNetDataReady.
                        replyPending = false;
                        if (pendingFlag && netDataReady) {
                            pendingFlag = false;
                            netDataReady = false;
                            topicListView.refreshComplete();
                        }
                    }
                });
    }

    public void showNotice(final NoticeInfo loaded) {
        // Only the first successful load in this fragment sends the read mark; later refreshes
        // skip it even while isread is still 0.
        boolean first = notice == null;
        notice = loaded;
        bodyView.setData(loaded);
        noticeAdapter.setNotice(loaded);
        stateView.setVisibility(View.GONE);
        // isRtf 1 adds the web view header, or reuses it, and loads the HTML.
        if (loaded.getIsRtf() == 1) {
            showRichText(loaded);
        }
        if (first && loaded.getIsread() == 0) {
            NoticeRepository.getInstance().markNoticeRead(String.valueOf(loaded.getId()), loaded.getIdCode())
                    .observe(this, new Observer<Resource2<TData<NoticeReadResult>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeReadResult>> result) {
                            // Only a confirmed result 1 sets isread on the shown notice; a failed
                            // mark leaves it at 0.
                            if (result != null && result.isSuccessful() && result.data != null && result.data.getResult() == 1) {
                                loaded.setIsread(1);
                            }
                        }
                    });
        }
        // Comments are requested only after a notice exists, since the request needs its id and id
        // code.
        loadReplies();
    }

    /** A rich-text notice (isRtf 1) shows its HTML in a web view under the body. */
    public void showRichText(NoticeInfo loaded) {
        // Kept after creation, so repeated loads reuse one header instead of adding another.
        if (webView == null) {
            webView = new WebView(getContext());
            topicListView.addHeaderView(webView);
        }
        webView.loadDataWithBaseURL(null, loaded.getContent(), "text/html", "utf-8", null);
    }

    /** One page of comments; each page lands in {@link ReplyListObserver}. */
    public void loadReplies() {
        loadingMore = true;
        // Needs notice to be non-null; every value goes as a string: the page such as "1", the
        // size "20", the current order, the screen width and fromType.
        NoticeRepository.getInstance().getReplies(String.valueOf(notice.getId()), notice.getIdCode(),
                String.valueOf(page), String.valueOf(PAGE_SIZE), String.valueOf(replyOrder.getOrders()),
                String.valueOf(getResources().getDisplayMetrics().widthPixels), String.valueOf(fromType))
                .observe(this, new ReplyListObserver(this));
    }

    /** The reader count: who has read the notice and who has not. */
    @Override
    public void onReaderCount() {
        if (notice != null) {
            // The notice is left in TempDataCache under "notice"; the intent carries nothing else.
            TempDataCache.getInstance().put("notice", notice);
            startActivity(new Intent(getContext(), NoticeReadersActivity.class));
        }
    }

    /** Oldest first / newest first: the comments are loaded again in the other order. */
    @Override
    public void onReplyOrder() {
        // 1 becomes 0 and any other value becomes 1, so 0 turns into 1 and 1 into 0.
        replyOrder.setOrders(replyOrder.getOrders() == 1 ? 0 : 1);
        noticeAdapter.applyReplyOrder(replyOrder.getOrders());
        reloadReplies();
    }

    /** "Load all": the comments from the first page on. */
    @Override
    public void onLoadAll() {
        // Cleared first so the bar is not offered again; the reload then starts from page 1.
        hasLoadAll = false;
        loadAllLayout.setVisibility(View.GONE);
        reloadReplies();
    }

    public void reloadReplies() {
        // Before the notice loads there is no id to ask with, so nothing happens.
        if (notice == null) {
            return;
        }
        refreshing = true;
        page = 1;
        loadReplies();
    }

    /**
     * The sender edits the notice in the notice editor (the rich-text one for isRtf 1, as the list opens a draft),
     * which updates it (FROM_EDIT_NOTICE, the notice in TempDataCache "notice"); the edited notice is loaded again.
     * A tap on the content comes here too: only the sender's own notice (send_sign 1, as the edit button) opens it.
     */
    @Override
    public void onEdit() {
        if (notice == null || notice.getSend_sign() != 1) {
            return;
        }
        TempDataCache.getInstance().put("notice", ParcelUtils.copy(notice));
        // isRtf 1 picks the rich-text editor; any other value picks the plain one.
        Intent intent = new Intent(getContext(), notice.getIsRtf() == 1 ? CreateNoticeEditorActivity.class : CreateNoticeActivity2.class);
        intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_EDIT_NOTICE);
        startActivityForResult(intent, REQUEST_EDIT_NOTICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NOTICE && resultCode == Activity.RESULT_OK) {
            TempDataCache.getInstance().remove("noticeInfo"); // the editor hands the updated notice there
            // An edit that returned OK reloads both the notice and its comments through refresh.
            refresh();
        } else if (requestCode == REQUEST_REPLY && resultCode == Activity.RESULT_OK) {
            // A sent reply reloads only the comments, from page 1.
            reloadReplies();
        } else if (requestCode == REQUEST_UNREAD_REMIND && resultCode == NoticeUnreadRemindActivity.RESULT_REMIND_SET) {
            // Only RESULT_REMIND_SET sends a reminder; the chosen ways arrive as the
            // "noticeRemindInfo" extra.
            sendUnreadRemind((NoticeRemindInfo) data.getParcelableExtra("noticeRemindInfo"));
        }
    }

    /** Recall, after the same confirmation as the notice list's: a recalled notice has status 1. */
    @Override
    public void onRecall() {
        new CustomerDialog(getActivity()).setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runs only on confirm, and notice must be non-null by then.
                NoticeRepository.getInstance().recallNotice(String.valueOf(notice.getId()), notice.getIdCode())
                        .observe(NoticeDetailFragment.this, new Observer<Resource2<TData<NoticeInfo>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                                // A null resource, a failure or a missing body ends here without a
                                // toast.
                                if (resource == null || !resource.isSuccess() || resource.data == null) {
                                    return;
                                }
                                if (resource.data.getResult() == 1) {
                                    // On result 1 the notice is marked recalled locally and
                                    // redrawn, keeping the old logo unless the server returns a
                                    // non-empty one.
                                    notice.setStatus(1);
                                    if (resource.data.getData() != null && !TextUtils.isEmpty(resource.data.getData().getLogo())) {
                                        notice.setLogo(resource.data.getData().getLogo());
                                    }
                                    bodyView.setData(notice);
                                    ToastUtils2.showToast(getContext(), resource.data.getMsg());
                                } else {
                                    ToastUtils2.showToast(getContext(), resource.data.getErrorMsg());
                                }
                            }
                        });
            }
        }).setNegativeButton(getString(R.string.comment_cancle), (DialogInterface.OnClickListener) null).show();
    }

    /** Remind those who have not read it yet: the ways are chosen in NoticeUnreadRemindActivity, then sent. */
    @Override
    public void onUnreadReminder() {
        startActivityForResult(new Intent(getContext(), NoticeUnreadRemindActivity.class), REQUEST_UNREAD_REMIND);
    }

    public void sendUnreadRemind(NoticeRemindInfo ways) {
        // Each way goes as the string of its flag, in the order email, sms, voice, app, wx; the
        // last two parameters go empty.
        NoticeRepository.getInstance().sendNoticeRemind(String.valueOf(notice.getId()), String.valueOf(ways.getSend_msg_email()),
                String.valueOf(ways.getSend_msg_sms()), String.valueOf(ways.getSend_msg_voice()), String.valueOf(ways.getSend_msg_app()),
                String.valueOf(ways.getSend_msg_wx()), "", "").observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                if (resource != null && resource.isSuccess() && resource.data != null) {
                    // Result 1 shows the server's message, any other result its error message.
                    ToastUtils2.showToast(getContext(), resource.data.getResult() == 1 ? resource.data.getMsg() : resource.data.getErrorMsg());
                }
            }
        });
    }

    /** Praise the notice, or take the praise back (type 0: the notice, as getPraises asks; isPraise: praised now). */
    @Override
    public void onPraise() {
        if (notice == null) {
            return;
        }
        // Sends type "0", the notice id and the current isPraise value.
        NoticeRepository.getInstance().togglePraise("0", String.valueOf(notice.getId()), String.valueOf(notice.getIsPraise()))
                .observe(this, new Observer<Resource2<TData<PraiseResult>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<PraiseResult>> result) {
                        if (result != null && result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                            // Flipped locally only after result 1: isPraise 1 with 5 praises
                            // becomes 0 and 4, isPraise 0 with 5 becomes 1 and 6.
                            int praised = notice.getIsPraise() == 1 ? 0 : 1;
                            notice.setIsPraise(praised);
                            notice.setPraise_count(notice.getPraise_count() + (praised == 1 ? 1 : -1));
                            noticeAdapter.setNotice(notice);
                        }
                    }
                });
    }

    /** Report a comment. */
    @Override
    public void onReplyClick(TopicReply reply) {
        // Reported under the "noticeReply" kind with the comment's id and text.
        AttachmentPopupHelper.startReport(getContext(), "noticeReply", String.valueOf(reply.getId()), reply.getContent());
    }

    /** Edit a comment in the notice's reply editor. */
    @Override
    public void onReplyPageChanged(TopicReply reply, int targetReplyId, int position) {
        // Like openReplyEditor, but the args carry the comment under "editReply" and it starts
        // without a result, so no reload follows its return.
        app.course.list.ResourceManager.getInstance().put("noticeInfo", notice);
        Intent intent = new Intent(getContext(), com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("editReply", reply);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /** Put a comment on top (or take it off), then list the comments again. */
    @Override
    public void onReplyCollect(TopicReply reply) {
        // A comment with top 1 is taken off top, any other is put on top; a successful resource
        // then reloads from page 1 without checking its result.
        String replyId = String.valueOf(reply.getId());
        (reply.getTop() == 1 ? NoticeRepository.getInstance().cancelReplyTop(replyId)
                : NoticeRepository.getInstance().setReplyTop(replyId)).observe(this, new Observer<Resource2<TData<NoticeReplyTopResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeReplyTopResult>> result) {
                if (result != null && result.isSuccessful()) {
                    reloadReplies();
                }
            }
        });
    }

    /** A comment deleted from its menu is deleted on the server too; a refused delete lists it again. */
    @Override
    public void onReplyDelete(TopicReply reply) {
        NoticeRepository.getInstance().deleteReply(String.valueOf(notice.getId()), String.valueOf(reply.getId()))
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        // Loading states pass; a finished response reloads only when it is not a
                        // success with result 1, so a refused delete brings the comment back and
                        // an accepted one leaves the list as it is.
                        if (result != null && !result.isLoading()
                                && !(result.isSuccessful() && result.data != null && result.data.getResult() == 1)) {
                            reloadReplies();
                        }
                    }
                });
    }

    // State the reply observer and its tasks read and set.

    public static List<TopicReply> getReplies(NoticeDetailFragment f) {
        // Returns the same list the adapter shows, not a copy.
        return f.replies;
    }

    public static void setReplies(NoticeDetailFragment f, List<TopicReply> page) {
        // Stores the page in pageReplies; replies itself is not touched here.
        f.pageReplies = page;
    }

    public static NoticeInfo getNotice(NoticeDetailFragment f) {
        return f.notice;
    }

    public static Context getHostContext(NoticeDetailFragment f) {
        return f.getContext();
    }

    public static PullToRefreshListView getTopicListView(NoticeDetailFragment f) {
        return f.topicListView;
    }

    public static ViewTopicReplyListFooter getLoadMoreFooter(NoticeDetailFragment f) {
        return f.loadMoreFooter;
    }

    public static View getLoadAllLayout(NoticeDetailFragment f) {
        return f.loadAllLayout;
    }

    public static int getFromType(NoticeDetailFragment f) {
        return f.fromType;
    }

    public static boolean hasLoadAll(NoticeDetailFragment f) {
        return f.hasLoadAll;
    }

    public static int getHeaderCount(NoticeDetailFragment f) {
        // Counts the body, the state line and, once added, the web view.
        return f.topicListView.getHeaderViewsCount();
    }

    public static int getPageSize(NoticeDetailFragment f) {
        // The same constant whatever fragment is passed.
        return PAGE_SIZE;
    }

    public static int getReplyCount(NoticeDetailFragment f) {
        // 0 until a notice has loaded.
        return f.notice == null ? 0 : f.notice.getReply_count();
    }

    public static int getLoadedCount(NoticeDetailFragment f) {
        return f.loadedCount;
    }

    public static void setLoadedCount(NoticeDetailFragment f, int count) {
        f.loadedCount = count;
    }

    public static void setHasMore(NoticeDetailFragment f, boolean hasMore) {
        f.hasMore = hasMore;
    }

    public static void setLoadingMore(NoticeDetailFragment f, boolean loadingMore) {
        f.loadingMore = loadingMore;
    }

    public static boolean getLoadingFinished(NoticeDetailFragment f) {
        return f.loadingFinished;
    }

    public static boolean isRefreshing(NoticeDetailFragment f) {
        return f.refreshing;
    }

    public static void setRefreshing(NoticeDetailFragment f, boolean refreshing) {
        f.refreshing = refreshing;
    }

    public static void loadNextPage(NoticeDetailFragment f) {
        // Advances page before the request, so page 2 is asked for after page 1.
        f.page++;
        f.loadReplies();
    }

    public static void refreshReplyViews(NoticeDetailFragment f) {
        // Passes the current notice, which may still be null, to the adapter again.
        f.noticeAdapter.setNotice(f.notice);
    }

    public static void refreshFooter(NoticeDetailFragment f) {
        // No text while no comment is listed; the no-more text once at least one is.
        f.loadMoreFooter.setNoMoreText(f.replies.isEmpty() ? "" : "没有更多评论了");
    }

    public static void updateReplyVisibility(NoticeDetailFragment f) {
        // Sorting is offered only from two comments on: 1 comment disables it, 2 enable it.
        f.noticeAdapter.setReplyOrderEnabled(f.replies.size() > 1);
    }

    public static boolean isPendingScroll(NoticeDetailFragment f) {
        return f.scrollPending;
    }

    public static void markScrollPending(NoticeDetailFragment f) {
        f.scrollPending = true;
    }

    public static void setScrolling(NoticeDetailFragment f, boolean scrolling) {
        f.scrolling = scrolling;
    }

    public static void setReplyIndex(NoticeDetailFragment f, int index) {
        f.replyIndex = index;
        // Setting an index also clears scrolling.
        f.scrolling = false;
    }

    public static boolean isRequesting(NoticeDetailFragment f) {
        // Reports pendingFlag, that is, whether a pull-to-refresh is still outstanding.
        return f.pendingFlag;
    }

    public static void setPendingFlag(NoticeDetailFragment f, boolean pending) {
        f.pendingFlag = pending;
    }

    public static boolean isReplyReady(NoticeDetailFragment f) {
        // True once the notice response of a refresh has arrived.
        return !f.replyPending;
    }

    public static void setReplyPending(NoticeDetailFragment f, boolean pending) {
        f.replyPending = pending;
    }

    public static void setNetDataReady(NoticeDetailFragment f, boolean ready) {
        f.netDataReady = ready;
    }

    public static void clearWebCache(NoticeDetailFragment f) {
        // Both web helpers do nothing for a notice that never showed rich text.
        if (f.webView != null) {
            f.webView.clearCache(true);
        }
    }

    public static void showWebContent(NoticeDetailFragment f, boolean show) {
        if (f.webView != null) {
            f.webView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
