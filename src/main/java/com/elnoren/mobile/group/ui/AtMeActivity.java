/*
 * Shows a paged list of @-mention messages for the current account. loadData works out the next
 * page from how many items are already held and starts a Loader. AtMeLoaderCallbacks appends each
 * successful page to atMeList, which the adapter also holds, and sets the footer's load-more
 * state. A tapped item goes to handleAtMe, which opens a topic, note or notice screen depending on
 * its type. The static helpers expose the activity's state to other callers.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtMe;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.User4AtMe;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataListLoader;
import com.fanzhou.to.TDataList;

import app.lifecycle.BaseActivity;
import app.misavio.settings.ApiUrls;
import app.core.mobile.group.AtMeAdapter;
import app.video.upload.MessageSpeciesManager;
import app.group.select.TopicManager;
import app.core.mobile.group.ui.MarkReadTask;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.net.http2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：@我的
 */
public class AtMeActivity extends BaseActivity {
    /**
     * Only this id gets a loader in onCreateLoader. It is destroyed after every result, so each
     * page request starts a fresh loader.
     */
    public final static int LOADER_ID = 1;

    /**
     * Used both as the requested page size and as the divisor that turns the loaded count into the
     * next page number.
     */
    public static final int PAGE_SIZE = 20;

    public Button leftButton;


    public TextView titleView;

    public ListView listView;

    public View loadingView;

    public ViewTopicListFooter footer;
    public AtMeAdapter adapter;
    /**
     * Updated on each successful page and compared with atMeList.size() to decide whether more
     * pages remain.
     */
    public int totalCount;//服务器返回总数
    /**
     * The same instance is given to AtMeAdapter, so addAll on this list followed by
     * notifyDataSetChanged is how new rows appear.
     */
    public List<AtMe> atMeList = new ArrayList<>();
    public View reloadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me);
        initViews();
        loadData();
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("@我的");

        listView = (ListView) findViewById(R.id.lvAtMe);
        footer = new ViewTopicListFooter(this);
        footer.setPublishHint("没有更多内容了");
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);
        adapter = new AtMeAdapter(this, atMeList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rapid repeat taps, as judged by CommonUtils.isFastClick, are dropped so the
                // target screen is not opened twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                AtMe atMe = (AtMe) adapterView.getItemAtPosition(position);
                openAtMe(AtMeActivity.this, atMe);
            }
        });
        footer.setTopicListFooterListener(new ViewTopicListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                reloadData(AtMeActivity.this);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer row, so this fires when scrolling stops with the
                // footer as the last visible row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Loading is shown only when the footer reports state 0 and load more is
                    // enabled; otherwise an idle stop at the bottom does nothing.
                    if (footer.getState() == 0 && footer.isLoadMoreEnabled()) {
                        footer.showLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        // This view becomes visible only after a failed load with nothing yet listed; tapping it
        // asks for the same page again.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData(AtMeActivity.this);
            }
        });
    }


    /**
     * Requests the page that follows the items already held, so repeated calls page forward rather
     * than restart.
     */
    private void loadData() {
        reloadView.setVisibility(View.GONE);
        // For example, 0 items gives page 1 and 40 items gives page 3.
        int pageNum = (atMeList.size() / PAGE_SIZE) + 1;
        if (pageNum == 1) {
            // The full-screen loading view is used only for the first page; later pages rely on
            // the footer.
            loadingView.setVisibility(View.VISIBLE);
        }
        // The URL carries the current account's puid, 64dp converted to pixels for this screen,
        // the page number and PAGE_SIZE; the other arguments are passed as they stand.
        String url = ApiUrls.getMessageNewsList(AccountManager.getInstance().getCurrentAccount().getPuid(), 5, "", DisplayUtils.dpToPx(this, 64.0F), pageNum, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // initLoader reuses an existing loader with the same id and ignores new args, which is why
        // onLoadFinished destroys the loader before the next call.
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, new AtMeLoaderCallbacks());
    }


    public final class AtMeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<AtMe>> {
        @Override
        public Loader<TDataList<AtMe>> onCreateLoader(int id, Bundle args) {
            // Any id other than LOADER_ID leaves this null.
            Loader<TDataList<AtMe>> loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new DataListLoader<>(AtMeActivity.this,
                            args, AtMe.class, false);
                    break;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<AtMe>> loader, TDataList<AtMe> result) {
            // The loader is destroyed first so the next loadData builds a new one with the new
            // page's URL.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            footer.reset();

            // A result of 1 is success; any other value takes the error branch and leaves the list
            // unchanged.
            if (result.getResult() == 1) {
                // Unread entries of type 0 are cleared on every successful page, not only the
                // first.
                MessageSpeciesManager.getInstance(AtMeActivity.this).clearUnreadByType(0);
                totalCount = result.getData().getAllCount();
                for (AtMe msg : result.getData().getList()) {
                    if (msg.getUsers() != null) {
                        for (User4AtMe user : msg.getUsers()) {
                            // Names are prefixed in place before the items join atMeList, so the
                            // adapter only sees the prefixed form.
                            user.setName("@" + user.getName());
                        }

                    }
                }
                atMeList.addAll(result.getData().getList());
                adapter.notifyDataSetChanged();

                // Example: with totalCount 45, after two pages 40 < 45 enables load more; after
                // the third, 45 >= 45 ends paging. An empty result with a total of 0 gets the
                // no-data state.
                if (atMeList.size() >= totalCount) {
                    if (atMeList.isEmpty()){
                        footer.updateState(false, false);//无数据标识
                    }else{
                        footer.updateState(false, true);
                    }

                } else {
                    footer.updateState(true, false);
                }
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "加载失败";
                }
                ToastUtil.showToast(AtMeActivity.this, message);
                // Items already shown stay on screen after a failed later page; the reload view
                // covers only the empty case.
                if (atMeList.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<AtMe>> loader) {

        }
    }

    /**
     * 处理@我的 设置已读状态  跳转到对应页面
     *
     * @param atMe
     */
    public static void openAtMe(AtMeActivity atMeActivity, AtMe atMe) {
        // Forwards to the instance method.
        atMeActivity.handleAtMe(atMe);
    }

    private void handleAtMe(final AtMe atMe) {
        if (atMe.getIsRead() == 0) {
            new MarkReadTask().setListener(new MarkReadTask.ResultListener() {
                @Override
                public void onResult(int result) {
                    if (!isFinishing()) {
                        atMe.setIsRead(1);
                        adapter.notifyDataSetChanged();
                    }

                }
            });
        }
        int type = atMe.getAtType();
        // Type 0 is handled as a topic mention.
        if (type == 0) {
            type = 1;
        }
        if (type == 1) {
            // Each branch returns silently when its related object is missing, and any type other
            // than 1 to 3 opens nothing.
            if(atMe.getCircle()==null){
                return;
            }
            Group group = new Group();
            group.setId(atMe.getCircle().getId() + "");
            Topic topic=new Topic();
            topic.setId(atMe.getTopic_id());
            TopicArgsBean tab = new TopicArgsBean(group, topic, 3);
            tab.setPosition(atMe.getReplyCurNum());
            tab.setReplyId(atMe.getId());
            tab.setShowFrom(true);
            TopicManager.getInstance().createTopicIntent(this,tab);
            Intent intent = new Intent(this, TopicBodyActivity.class);
            Bundle bundle = new Bundle();
            // TopicBodyActivity receives this bundle under the "args" extra, with from 3, the
            // reply position, group and topic ids and the reply id.
            bundle.putInt("from", 3);
            bundle.putInt("position", atMe.getReplyCurNum());
            bundle.putString("groupId", atMe.getCircle().getId() + "");
            bundle.putLong("topicId", atMe.getTopic_id());
            bundle.putInt("replyId", atMe.getId());
            // 显示来自
            bundle.putBoolean("showFrom", true);
            intent.putExtra("args", bundle);
            startActivity(intent);
        } else if (type == 2) {
            if(atMe.getNote()==null){
                return;
            }
            Intent intent = new Intent(this, ShowNoteActivity.class);
            // The note screen gets the account uid, while the list request uses the puid.
            intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
            intent.putExtra("noteId",atMe.getNoteCid());
            startActivity(intent);
        } else if (type == 3) {
            if(atMe.getNotice()==null){
                return;
            }
            Intent intent = new Intent(this, NoticeBodyActivity.class);
            // This is the only branch that starts its screen with the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("noticeId",atMe.getNoticeId());
            startActivity(intent);
        }
    }

    /**
     * The next page is chosen from the current item count, so a retry after a failure asks for the
     * same page.
     */
    public static void reloadData(AtMeActivity atMeActivity) {
        atMeActivity.loadData();
    }


    public static ViewTopicListFooter getFooter(AtMeActivity atMeActivity) {
        return atMeActivity.footer;
    }

    public static View getLoadingView(AtMeActivity atMeActivity) {
        return atMeActivity.loadingView;
    }

    public static int getTotalCount(AtMeActivity atMeActivity) {
        return atMeActivity.totalCount;
    }

    /**
     * Returns the value it stored.
     */
    public static int setTotalCount(AtMeActivity atMeActivity, int count) {
        atMeActivity.totalCount = count;
        return count;
    }

    public static List getAtMeList(AtMeActivity atMeActivity) {
        return atMeActivity.atMeList;
    }

    public static AtMeAdapter getAdapter(AtMeActivity atMeActivity) {
        return atMeActivity.adapter;
    }

    public static View getReloadView(AtMeActivity atMeActivity) {
        return atMeActivity.reloadView;
    }
}
