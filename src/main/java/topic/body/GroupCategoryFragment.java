/*
 * Builds its own view in code: a title, then a list of the category's groups with a footer that
 * shows the load status and loads more when tapped. Pages are fetched on a background thread and
 * handed back to the main thread, where onPageLoaded appends them and decides whether more remain.
 * The loading and allLoaded flags keep requests to one at a time and stop them after the last
 * page. Join taps go through join, which starts a GroupJoiner and shows a toast for each outcome.
 */
package topic.body;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TDataList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls2;
import app.group.GroupParser;
import app.widget.ToastUtils2;

/**
 * The groups of a category ("cate" argument, a {@link GroupCate}; "isShowTopBar" shows its name on top), page by
 * page from the circle list, each with a join button ({@link GroupJoiner}).
 */
public class GroupCategoryFragment extends Fragment {

    public static final int PAGE_SIZE = 20;
    /**
     * Static, so one worker thread serves every instance of this fragment, and fetches run one
     * after another in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public GroupCate cate;
    public final List<Group> groups = new ArrayList<>();
    /**
     * The last page loaded successfully; it is 0 before the first load, so the first request asks
     * for page 1.
     */
    public int page = 0;
    public boolean loading;
    public boolean allLoaded;
    public ListView listView;
    public TextView titleView;
    public TextView footerView;
    public GroupsAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments();
        // Missing arguments or a missing "cate" leave cate null; the title is then empty and the
        // request uses 0 for the public flag.
        cate = args == null ? null : (GroupCate) args.getSerializable("cate");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setPadding(0, 24, 0, 24);
        titleView.setText(cate == null ? "" : cate.getCateName());
        titleView.setVisibility(args != null && args.getBoolean("isShowTopBar") ? View.VISIBLE : View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 24, 0, 24);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer both retries a failed page and loads the next one;
                // loadNextPage ignores taps while loading or after the end.
                loadNextPage();
            }
        });
        listView.addFooterView(footerView);
        adapter = new GroupsAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        loadNextPage();
        return root;
    }

    /** Loads the next page; nothing while a page loads or after the last one. */
    public void loadNextPage() {
        // The Activity check keeps the application-context lookup below from failing while the
        // fragment is detached.
        if (loading || allLoaded || getActivity() == null) return;
        loading = true;
        footerView.setText("正在加载...");
        // The page counter is not advanced here; onPageLoaded stores nextPage only on success, so
        // a failed page is requested again on retry.
        final int nextPage = page + 1;
        Account account = AccountManager.getInstance().getAccount();
        final String url = ApiUrls2.getCircleListUrl(account.getUid(), account.getFid(), nextPage,
                cate == null ? 0 : cate.getIspublic(), PAGE_SIZE, "");
        final Context app = getActivity().getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread; a null result is treated as a failure by
                // onPageLoaded.
                final TDataList<Group> result = GroupParser.fetchPlainGroupList(url, app);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(nextPage, result);
                    }
                });
            }
        });
    }

    void onPageLoaded(int pageNo, TDataList<Group> result) {
        // Cleared before the isAdded check so the flag never stays set, even when the result
        // arrives after the fragment left its Activity.
        loading = false;
        if (!isAdded()) return;
        // Only result code 1 counts as success; otherwise the footer shows the server's message,
        // or a retry prompt when there is none.
        if (result == null || result.getResult() != 1) {
            footerView.setText(result == null || TextUtils.isEmpty(result.getErrorMsg())
                    ? "加载失败，点击重试" : result.getErrorMsg());
            return;
        }
        List<Group> list = result.getData() == null ? null : result.getData().getList();
        page = pageNo;
        if (list != null) groups.addAll(list);
        int pageCount = result.getData() == null ? 0 : result.getData().getPageCount();
        // Loading ends when the page is missing, shorter than PAGE_SIZE, or the page count is
        // reached. With 45 groups, pages of 20, 20 and 5 end at page 3 because 5 < 20. A page
        // count of 0 is ignored.
        allLoaded = list == null || list.size() < PAGE_SIZE || (pageCount > 0 && page >= pageCount);
        footerView.setText(allLoaded ? (groups.isEmpty() ? "暂无小组" : "没有更多了") : "点击加载更多");
        adapter.notifyDataSetChanged();
    }

    void join(final Group group) {
        // The joiner gets the Activity and this fragment's loader manager; outcomes come back
        // through the listener below.
        GroupJoiner joiner = GroupJoiner.create(getActivity(), group, getLoaderManager(), 1);
        joiner.join(getView(), new GroupJoiner.GroupJoinListener() {
            @Override
            public void onJoined() {
                // Each callback checks isAdded because it may arrive after the fragment was
                // removed, when getActivity would be null.
                if (!isAdded()) return;
                ToastUtils2.showToast(getActivity(), "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
                // Redraws the rows, so the buttons are rebound from each group's current join
                // status.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onJoinFailed(String msg) {
                if (!isAdded()) return;
                ToastUtils2.showToast(getActivity(), TextUtils.isEmpty(msg) ? "加入小组失败" : msg);
            }

            @Override
            public void onApplySent(Group g, String msg) {
                if (!isAdded()) return;
                ToastUtils2.showToast(getActivity(), TextUtils.isEmpty(msg) ? "您的申请已发送成功" : msg);
            }
        });
    }

    class GroupsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Group getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. Rows built here hold the name at child 0 and the
            // button at child 1, which the binding below relies on.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context c = parent.getContext();
                row = new LinearLayout(c);
                row.setPadding(24, 16, 24, 16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                TextView name = new TextView(c);
                name.setTextSize(16);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(new Button(c), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final Group group = getItem(position);
            ((TextView) row.getChildAt(0)).setText(group.getName());
            Button button = (Button) row.getChildAt(1);
            // Only status 1 counts as joined and disables the button; every other value shows the
            // join text.
            boolean joined = group.getStatus_join() == 1;
            button.setText(joined ? "已加入" : "加入");
            button.setEnabled(!joined);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    join(group);
                }
            });
            return row;
        }
    }
}
