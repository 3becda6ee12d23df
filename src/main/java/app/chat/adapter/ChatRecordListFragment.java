/*
 * Shows a conversation's media messages as a four-column grid split into month sections, and loads
 * older pages as the user scrolls. Subclasses supply queryMessages, which searches the
 * conversation backwards from nextLoadTime, and parseMessage, which turns one message into an item
 * or drops it. loadMore runs the query on a background executor, moves nextLoadTime past the
 * batch, appends the parsed items to sourceList and regroups all of sourceList through groupByDate
 * and createDateGroup. Its callback then refills displayList, the list the adapter shares. The
 * loading and hasMore flags keep loads from overlapping and stop them after an empty page, while
 * the scroll listener starts further loads and keeps a floating month label in step with the first
 * visible row.
 */
package app.chat.adapter;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.group.TopicImage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import app.base2.RecyclerListFragment;
import app.base2.ThreadPools;
import e.g.u.chat.model.PicSearchResult;
import app.util2.ImageLoader2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class ChatRecordListFragment extends RecyclerListFragment
        implements ChatRecordAdapter2.ItemClickListener {

    /**
     * Month pattern used for section keys. It is read from resources in onActivityCreated before
     * the first load, because createDateGroup formats every group key with it. Being static, it is
     * shared by all instances.
     */
    public static String dateFormat = "";
    /**
     * Shared executor on which the background queries of every subclass run.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public EMConversation conversation;
    public ChatRecordAdapter2 adapter;
    public GridLayoutManager layoutManager;
    /**
     * Upper timestamp for the next backward search. Starting ten seconds past creation time lets
     * the first query include messages stamped up to ten seconds ahead. After each batch, loadMore
     * moves it below that batch's times.
     */
    public long nextLoadTime = System.currentTimeMillis() + DateUtils.SECOND_IN_MILLIS * 10;

    /**
     * Grouped rows actually shown: each month label is followed by its items. The adapter holds
     * this same list object, so it is cleared and refilled in place rather than reassigned.
     */
    public List<ChatRecordSearchByPicItemBean> displayList;
    /**
     * Every parsed item loaded so far, without labels. It is regrouped in full after each batch.
     */
    public List<ChatRecordSearchByPicItemBean> sourceList;
    /**
     * Collects the topic image of each loaded item that has one, in the order each sorted batch
     * was appended.
     */
    public ArrayList<TopicImage> topicImages;

    public TextView topLabel;

    /**
     * Cleared once a query returns nothing. From then on, loadMore returns at once.
     */
    public boolean hasMore = true;
    /**
     * True from the moment a load is submitted until its completion or error handler runs. It
     * keeps scroll events from starting a second query.
     */
    public boolean loading = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The format must be set before the first batch arrives, because groupByDate uses it right
        // away.
        dateFormat = getString(R.string.chat_search_date_format);

        titleBar.tvTitle.setText(R.string.attach_picture);
        titleBar.rightIcon.setVisibility(View.VISIBLE);
        noDataTipView.setTipText(getString(R.string.groupinfo_noresult_message));

        layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        displayList = new ArrayList<>();
        sourceList = new ArrayList<>();
        topicImages = new ArrayList<>();
        adapter = new ChatRecordAdapter2(displayList, this);
        recyclerView.setAdapter(adapter);
        String conversationId = getArguments().getString("conversationId");
        // Without a known conversation there is nothing to search. The host activity is closed and
        // setup stops before the scroll listener is added or the first load starts.
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        if (conversation == null) {
            getActivity().finish();
            return;
        }
        setupScrollListener();
        // Label rows span all four columns, so each month starts on a new line. Media items take
        // one cell each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (displayList.get(position).getType() == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL){
                    return 4;
                }
                return 1;
            }
        });
        // Starts the first page. Later pages come from the scroll listener or from the completion
        // callback.
        loadMore();
    }

    @Override
    public boolean onBackPressed() {
        // Closes the whole host activity and returns true, so the back press counts as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_data_list_recyler_chat_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        topLabel = view.findViewById(R.id.tvTopLabel);
        // ARGB colour whose 0xa0 alpha leaves the floating label partly see-through over the grid.
        topLabel.setBackgroundColor(0xa0eae9ee);
        return view;
    }

    /**
     * Maps one queried message to a grid item. Returning null drops the message, so a page can
     * show fewer items than were queried.
     */
    public abstract ChatRecordSearchByPicItemBean parseMessage(EMMessage message);

    @Override
    public void onItemClick(View v, ChatRecordSearchByPicItemBean bean) {
        // 子类实现
    }
    /**
     * True when no load is running, more history may exist, and the last visible position is fewer
     * than 13 entries from the end. Example: with 40 entries and entry 30 last visible, the gap is
     * 10, so a page is requested. With entry 20 visible the gap is 20, so nothing happens.
     */
    private boolean shouldLoadMore(){
        if (!loading && hasMore){
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            if (displayList.size() - lastIndex < 13) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the next batch of older messages starting at nextLoadTime. It runs on the background
     * executor, and a null or empty result marks the end of the history.
     */
    public abstract List<EMMessage> queryMessages();

    private void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        // Set before submitting, so scroll events that arrive during the query cannot start
        // another one.
        loading = true;
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ChatRecordSearchByPicItemBean>>() {
                    @Override
                    public List<ChatRecordSearchByPicItemBean> doInBackground() {
                        List<EMMessage> messages = queryMessages();
                        if (messages == null || messages.isEmpty()) {
                            hasMore = false;
                            return null;
                        }
                        // Starts from the last message's time, lowers it to the oldest time in the
                        // batch, then steps one below. Example: times 1000, 900 and 950 give 949
                        // at first, then 900 in the loop, then 899, so the next query begins
                        // before this batch.
                        nextLoadTime = messages.get(messages.size() - 1).getMsgTime() - 1;
                        List<ChatRecordSearchByPicItemBean> itemBeanList = new ArrayList<>();
                        for (EMMessage message : messages) {
                            long msgTime = message.getMsgTime();
                            if (msgTime < nextLoadTime) {
                                nextLoadTime = msgTime;
                            }
                            ChatRecordSearchByPicItemBean itemBean = parseMessage(message);
                            if (itemBean != null) {
                                itemBeanList.add(itemBean);
                            }
                        }
                        nextLoadTime = nextLoadTime - 1;
                        // The order comes from the item class's compareTo. Only this batch is
                        // sorted, and it is appended after earlier batches.
                        Collections.sort(itemBeanList);
                        for (ChatRecordSearchByPicItemBean chatRecordSearchByPicItemBean : itemBeanList) {
                            if (chatRecordSearchByPicItemBean.getTopicImage() != null) {
                                topicImages.add(chatRecordSearchByPicItemBean.getTopicImage());
                            }
                        }
                        //保存原数据
                        sourceList.addAll(itemBeanList);
                        // Regroups everything loaded so far, not just the new batch, so items of
                        // one month that arrive across pages can fall under a single label.
                        return groupByDate(sourceList);
                    }
                }, backgroundExecutor).setCallback(new TaskCallback<List<ChatRecordSearchByPicItemBean>>() {
                    @Override
                    public void onComplete(List<ChatRecordSearchByPicItemBean> result) {
                        // Drops the result if the screen's context is already gone, leaving the
                        // views untouched.
                        if (ImageLoader2.isContextDestroyed(getContext())){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        loading = false;
                        // Null means the query found nothing. The empty tip appears only when no
                        // rows have ever been shown.
                        if (result == null) {
                            if(displayList.isEmpty()) {
                                noDataTipView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        noDataTipView.setVisibility(View.GONE);
                        // The whole grouped list is replaced because labels built earlier may have
                        // changed with the new batch.
                        displayList.clear();
                        displayList.addAll(result);
                        adapter.notifyDataSetChanged();
                        // Chains another page while the visible end is still near the bottom, so a
                        // short first page fills the screen without any scrolling.
                        if(shouldLoadMore()){
                            loadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resets the flag so a later scroll can retry; hasMore is left as it was.
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 按月分组
     * @param list 原始的一组消息记录条目
     * @return 分组后的列表
     */
    private List<ChatRecordSearchByPicItemBean> groupByDate(List<ChatRecordSearchByPicItemBean> list) {
        if (list == null) {
            return null;
        }
        // 先分组数据
        List<PicSearchResult> chatRecordResults = new ArrayList<>();
        PicSearchResult currentResult = null;
        // Walks the items in list order and asks the current group to take each one. When there is
        // no group yet, or addIfInRange refuses, a new month group starts with that item. Groups
        // are therefore contiguous runs, so a month that reappears after another month gets a
        // second label.
        for (ChatRecordSearchByPicItemBean bean : list) {
            boolean addRet = false;
            if (currentResult != null) {
                addRet = currentResult.addIfInRange(bean);
            }
            if (!addRet) {
                currentResult = createDateGroup(bean);
                chatRecordResults.add(currentResult);
            }
        }
        // 展开结果,分组的标签作为一个item添加到列表中
        List<ChatRecordSearchByPicItemBean> itemBeans = new ArrayList<>();
        for (PicSearchResult result : chatRecordResults) {
            // Each group becomes a label row followed by its items. Every item also receives the
            // group's keyword, which updateTopLabel reads for whichever row is first on screen.
            ChatRecordSearchByPicItemBean label = new ChatRecordSearchByPicItemBean();
            label.setLabel(result.getKeyword());
            itemBeans.add(label);
            label.setType(ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL);
            for (ChatRecordSearchByPicItemBean bean : result.getItems()) {
                bean.setLabel(result.getKeyword());
            }
            itemBeans.addAll(result.getItems());
        }
        return itemBeans;
    }

    /**
     * 新起一个分组
     * @param ir 该分组的第一个成员
     * @return PicSearchResult对象
     */
    private PicSearchResult createDateGroup(ChatRecordSearchByPicItemBean ir) {
        // The key is the item's time formatted with dateFormat. The range runs from midnight on
        // day 1 of that month to midnight on day 1 of the next month, in the device's time zone.
        // Calendar.add carries December over into January of the following year.
        long timeInMillis = ir.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        String key = DateFormat.format(dateFormat, calendar).toString();
        PicSearchResult result = new PicSearchResult();
        result.setKeyword(key);
        // begin of a month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        result.setStartTime(calendar.getTimeInMillis());
        //next month
        calendar.add(Calendar.MONTH, 1);
        result.setEndTime(calendar.getTimeInMillis());
        // Only the first item is added directly. Later ones join through addIfInRange in
        // groupByDate.
        result.getItems().add(ir);
        return result;
    }

    /**
     * 设置滚动处理器
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The floating month label shows only while the list is moving and has rows, and
                // it hides again once scrolling settles.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && !displayList.isEmpty()) {
                    topLabel.setVisibility(View.VISIBLE);
                } else {
                    topLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll step checks the load threshold first, then refreshes the label text.
                if (shouldLoadMore()) {
                    loadMore();
                }
                updateTopLabel();
            }
        });
    }

    private void updateTopLabel() {
        if (displayList.isEmpty()) {
            topLabel.setVisibility(View.GONE);
            return;
        }
        // Labels and items both carry the month keyword, so either kind of row at the top gives
        // the right text.
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        ChatRecordSearchByPicItemBean bean = displayList.get(firstIndex);
        topLabel.setText(bean.getLabel());
    }
}
