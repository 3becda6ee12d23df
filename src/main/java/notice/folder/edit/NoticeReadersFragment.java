/*
 * Shows who has or has not read a notice, depending on the read argument, as a paged,
 * pull-to-refresh list with an optional search bar. The notice comes from a shared temp cache.
 * loadReaders asks NoticeViewModel for one page at a time, passing the lastValue cursor from the
 * previous response, or null to start over, and appends the people to the adapter. Each successful
 * page also pushes read and unread counts to a NoticeReadersActivity host and refreshes a header
 * that counts outside readers through ExternalReadViewModel. Tapping a person opens their profile,
 * and the follow action goes through a friend-validation screen whose result redraws the list.
 */
package notice.folder.edit;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.ReaderList;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersSearchActivity;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.NoticeOutsidersReadHeader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SearchListView;

import app.base.AppContext;
import app.contacts.FlowerQuery;
import app.contacts.select.FriendListAdapter2;
import app.flower.petal.UserFlowerCache;
import app.iclass.sync.TempDataCache;
import app.lifecycle.FragmentLauncher;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.network.Resource2;
import app.base.BaseFragment;
import contact.repository.AttentionManager;
import e.g.f0.b.model.AttentionItemEvent;
import app.choice.BackHandler;
import app.choice.ChoiceController;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NoticeReadersFragment extends BaseFragment implements AdapterView.OnItemClickListener
        , FriendListAdapter2.OnFriendActionListener, BackHandler {
    /**
     * Sent as the type parameter of every reader-list request.
     */
    public static final int READER_TYPE = 28;
    /**
     * Backing list shared with the adapter; it is replaced by a new list on reset or first load
     * and appended to for later pages.
     */
    private List<ContactPersonInfo> readers;
    private SearchListView listView;
    private View searchBar;
    private View loadingView;
    private TextView noDataTip;
    /**
     * When set before onActivityCreated runs, the search bar is left out of the list.
     */
    private ChoiceController listener;
    private NoticeInfo notice;
    private AttentionManager presenter;
    /**
     * Search filter sent with each request; it is set from the kw argument and by setKeyword.
     */
    private String keyword;
    /**
     * These counts are overwritten only by positive values from a response, so a zero in a later
     * response keeps the earlier number.
     */
    private int readCount;
    private int noReadCount;
    private Activity activity;
    /**
     * True lists people who have read the notice; it is also the only case in which the outsiders
     * header can show.
     */
    private boolean isRead;
    private ReaderListAdapter adapter;

    public static final int TYPE_READ = 1;
    private LoaderManager loaderManager;
    public static final int REQUEST_VALIDATE_FRIEND = 65091;// 添加朋友

    /**
     * Paging cursor returned by the server; it is passed to the next request unless that request
     * is a reset.
     */
    private String lastValue;

    private boolean created = false;

    private LiveData<TListNewData<ExternalReadListInfo>> externalReadData;
    private ExternalReadViewModel externalReadViewModel;// 外出人员
    private NoticeViewModel noticeViewModel;
    private NoticeOutsidersReadHeader outsidersHeader;
    /**
     * Outside-reader count from the reader list, added to the external list's total in the header.
     */
    private int otherReadersCount;

    /**
     * Handler bound to the looper of the thread that creates the fragment, used to delay marking
     * the list as loaded.
     */
    Handler handler = new Handler();

    /**
     * Rewrites avatar URLs that ask for the 100_100c crop so they ask for a square of 60dp in
     * pixels, e.g. psize=180_180c where 60dp is 180px. URLs already rewritten no longer contain
     * the token, so running over the whole list after every page changes only the new entries.
     */
    private void refreshPictureSizes() {
        if (readers == null) {
            return;
        }
        for (int i = 0; i < readers.size(); i++) {
            ContactPersonInfo person = readers.get(i);
            String pic = person.getPic();
            if (pic != null && pic.contains("psize=100_100c")) {
                person.setPic(pic.replace("psize=100_100c",
                        "psize=" + DisplayUtils.dp2px(AppContext.getContext(), 60.0F) + "_" +
                                DisplayUtils.dp2px(AppContext.getContext(), 60.0F) + "c"));
            }
        }
    }

    /**
     * Requests one page of readers and, on success, appends it and updates counts, headers and the
     * empty state; reset true clears the list and starts from the first page.
     */
    private void loadReaders(boolean reset) {

        // Skips the request once the screen behind the context is gone, as reported by
        // ImageLoader2.isDestroyed.
        if (ImageLoader2.isDestroyed(getContext())) {
            return;
        }
        noDataTip.setVisibility(View.GONE);
        // A reset sends a null cursor so the server starts at the first page; otherwise lastValue
        // continues after the last page. Each call adds a new observer on the returned LiveData.
        noticeViewModel.getReaderList("" + notice.getId(), notice.getIdCode(),
                isRead ? "1" : "0", keyword, reset ? null : lastValue, "" + READER_TYPE)
                .observe(this, new Observer<Resource2<TDataReaderList>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataReaderList> resource) {
                        if (resource.isSuccess()) {
                            if (ImageLoader2.isDestroyed(getActivity())) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            TDataReaderList data = resource.data;
                            if (data == null || data.getResult() != 1) return;
                            ReaderList dataContent = data.getData();
                            if (dataContent == null) return;
                            if (dataContent.getCount_read() > 0) {
                                readCount = dataContent.getCount_read();
                            }
                            if (dataContent.getCount_noread() > 0) {
                                noReadCount = dataContent.getCount_noread();
                            }
                            if (dataContent.getOtherReadersCount() > 0) {
                                otherReadersCount = dataContent.getOtherReadersCount();
                            }
                            // 外出人员
                            observeReadCount(3, notice.getIdCode(), "1", otherReadersCount);
                            // Only a NoticeReadersActivity host receives the counts; any other
                            // host just shows the list.
                            if (getActivity() instanceof NoticeReadersActivity) {
                                NoticeReadersActivity parent =
                                        (NoticeReadersActivity) getActivity();
                                parent.setReadedCount(readCount);
                                parent.setUnreadCount(noReadCount);
                            }

                            // The first load or a reset starts a fresh list. The adapter is
                            // created only once; on later resets it gets the new list and the view
                            // scrolls to the top.
                            if (null == readers || reset) {
                                readers = new ArrayList<>();
                                if (null == adapter) {
                                    adapter = new ReaderListAdapter(getActivity(), readers);
                                    listView.setAdapter(adapter);
                                    adapter.setDataHelper(presenter);
                                    adapter.setActionListener(NoticeReadersFragment.this);
                                } else {
                                    listView.setSelection(0);
                                    adapter.setItems(readers);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            List<ContactPersonInfo> list = dataContent.getList();
                            if (list != null) {
                                // Walks backwards so that removing an entry does not shift the
                                // ones still to be checked; null entries and people with an empty
                                // uid are dropped.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    ContactPersonInfo person = list.get(i);
                                    if (person == null || TextUtils.isEmpty(person.getUid()))
                                        list.remove(i);
                                }
                                readers.addAll(list);
                                refreshPictureSizes();
                                onListUpdated();
                                adapter.notifyDataSetChanged();
                            }

                            if (readers.size() > 0) {
                                noDataTip.setVisibility(View.GONE);
                            } else {
                                noDataTip.setVisibility(View.VISIBLE);
                            }

                            // A lastPage of 1 stops further next-page loads; any other value keeps
                            // paging on.
                            if (dataContent.getLastPage() == 1) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }

                            adapter.notifyDataSetChanged();

                            // An empty list hides the search bar and shows the no-data text;
                            // otherwise the search bar shows.
                            if (readers.isEmpty()) {
                                listView.onRefreshComplete();
                                searchBar.setVisibility(View.GONE);
                                noDataTip.setText(getString(R.string.has_no_data));
                            } else {
                                searchBar.setVisibility(View.VISIBLE);
                                // The list is marked as finished loading 100 ms after the adapter
                                // update.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setLoadFinished(true, null);
                                    }
                                }, 100);

                            }

                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            // The cursor is saved last, so the next non-reset call continues after
                            // this page.
                            lastValue = dataContent.getLastValue();

                        } else if (resource.isError()) {
                            // On error the loading view and the refresh spinner stop and the
                            // cursor stays as it was, so the next page request asks for the same
                            // page again.
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            listView.setLoadFinished(true, null);
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = this.getLoaderManager();
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        presenter = new AttentionManager(getActivity());
        Bundle args = getArguments();
        // The notice is read from the cache under notice and left there until onDestroy removes
        // it. Arguments must be set, since read and kw are taken from them without a null check.
        Object mNotice = TempDataCache.getInstance().get("notice");
        if (mNotice != null)
            this.notice = (NoticeInfo) mNotice;
        isRead = args.getBoolean("read");
        keyword = args.getString("kw");
        listView.prepare();
        // The search bar is added only when setCallback has not supplied a ChoiceController.
        if (null == listener) {
            listView.addSearchBar(searchBar);
        }
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NoticeReadersSearchActivity.class);
                // Puts the notice back under the same cache key and forwards the same arguments,
                // so the search screen gets the same notice in the cache and the same read and kw
                // values.
                TempDataCache.getInstance().put("notice", notice);
                Bundle data = getArguments();
                if (data != null) {
                    intent.putExtras(data);
                }
                startActivity(intent);
            }
        });

        // The header stays hidden until observeReadCount finds outside readers; tapping it opens
        // NoticeOutsidersFragment with the notice's sid and id.
        outsidersHeader = new NoticeOutsidersReadHeader(getActivity());
        outsidersHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到外出视图
                Bundle bundle = new Bundle();
                bundle.putString("sid", notice.getIdCode());
                bundle.putInt("noticeId", notice.getId());
                FragmentLauncher.startFragment(activity, NoticeOutsidersFragment.class, bundle);
            }
        });

        listView.addHeaderView(outsidersHeader);
        outsidersHeader.hide();

        // Next-page loads continue from lastValue, while pull-to-refresh resets to the first page.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadReaders(false);
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReaders(true);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        // The first load passes reset as false, but lastValue is still null, so it also requests
        // the first page.
        loadReaders(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful friend validation only redraws the rows; the list is not reloaded.
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for observeReadCount and the header click, which use this stored activity rather
        // than getActivity().
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks that onCreate ran; setUserVisibleHint also waits for onActivityCreated to set the
        // view model before it loads.
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_readers, null);
        // This view model must exist before the first page arrives, since observeReadCount uses it
        // from the load callback.
        externalReadViewModel = ViewModelProviders.of(this).get(ExternalReadViewModel.class);
        listView = (SearchListView) view.findViewById(R.id.lvUser);
        noDataTip = (TextView) view.findViewById(R.id.tvNoDataTip);
        loadingView = view.findViewById(R.id.viewLoading);
        // The search bar is inflated apart from the layout and added to the list in
        // onActivityCreated.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the notice cached for this screen and for the search screen.
        TempDataCache.getInstance().remove("notice");
        super.onDestroy();
    }

    @Subscribe
    public void onFollowStatusUpdate(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a data item, such as headers added with addHeaderView, give null and are
        // ignored.
        Object o = parent.getItemAtPosition(position);
        if (null == o) return;
        ContactPersonInfo info = (ContactPersonInfo) o;
        openUserInfo(info);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only after onCreate and onActivityCreated have run. Each time the tab becomes
        // visible, the list reloads from the first page.
        if (!created || noticeViewModel == null) return;
        if (isVisibleToUser) {
            loadReaders(true);
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setKeyword(String kw) {
        // Clears the shown list at once, then reloads from the first page with the new keyword.
        if (null != readers) {
            readers.clear();
            adapter.notifyDataSetChanged();
        }
        this.keyword = kw;
        listView.setSelection(0);
        loadReaders(true);
    }

    private void openUserInfo(ContactPersonInfo info) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("puid", info.getPuid());
        intent.putExtra("uid", info.getUid());
        startActivity(intent);
    }

    /**
     * Hook called after each page is appended; it does nothing here.
     */
    public void onListUpdated() {

    }

    @Override
    public void setCallback(ChoiceController listener) {
        this.listener = listener;
    }

    /**
     * Fills flower counts from UserFlowerCache for people who lack them and returns the puids
     * still missing as a comma list; two misses with puids 11 and 22 give 11,22, and none gives an
     * empty string. It iterates over a copy of the list but updates the same person objects.
     */
    public String getPuidsWithoutFlowers(List<ContactPersonInfo> list) {
        StringBuilder stirng = new StringBuilder();
        ArrayList<ContactPersonInfo> clone = new ArrayList<>(list);
        for (int i = 0; i < clone.size(); i++) {
            ContactPersonInfo info = clone.get(i);
            if (info.getUserFlowerData() == null) {
                FlowerQuery key = new FlowerQuery(info.getUid(), info.getPuid());
                UserFlower flower = UserFlowerCache.getInstance().get(key);
                if (flower != null) {
                    info.setUserFlowerData(flower.getCount());
                } else {
                    stirng.append(info.getPuid()).append(",");
                }
            }
        }
        if (stirng.length() > 0) {
            // Drops the trailing comma left by the loop.
            stirng.deleteCharAt(stirng.length() - 1);
        }
        return stirng.toString();
    }

    /**
     * Matches each flower to the first person with the same uid or puid, fills whichever id that
     * person lacks, and sets the count. Later people with the same ids are not updated for that
     * flower.
     */
    public void applyFlowers(List<ContactPersonInfo> list, List<UserFlower> userFlowers) {
        ArrayList<ContactPersonInfo> clone = new ArrayList<>(list);
        for (UserFlower flower : userFlowers) {
            for (ContactPersonInfo info : clone) {
                if (StringUtils3.isSameValue(info.getUid(), flower.getUid()) ||
                        StringUtils3.isSameValue(info.getPuid(), flower.getPuid())) {

                    if (StringUtils3.isBlank(info.getPuid())) {
                        info.setPuid(flower.getPuid());
                    }
                    if (StringUtils3.isBlank(info.getUid())) {
                        info.setUid(flower.getUid());
                    }
                    info.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo person, boolean isFollowed) {
        // The result returns to onActivityResult under REQUEST_VALIDATE_FRIEND; the flag passed is
        // the opposite of the current follow state.
        ValidateFriendActivity.startByPid(getActivity(), REQUEST_VALIDATE_FRIEND, person.getPuid(),
                !isFollowed);
    }

    /**
     * Fetches the external reader list; the one caller passes type 3 and crpid 1. The header shows
     * only on the read tab when otherCount plus the external total is positive, so 2 plus 5 shows
     * 7; a zero total or the unread tab hides it.
     */
    private void observeReadCount(int type, String sid, String crpid, final int otherCount) {
        externalReadData = externalReadViewModel.getExternalReadList(activity, type + "", sid, crpid);
        externalReadData.observe(this, new Observer<TListNewData<ExternalReadListInfo>>() {
            @Override
            public void onChanged(@Nullable TListNewData<ExternalReadListInfo> externalData) {
                if (externalData.getResult() == 1) {
                    DataInfo data = externalData.getData();
                    if (data != null) {
                        int count = otherCount + data.getAllCount();
                        if (count > 0 && isRead) {
                            outsidersHeader.show();
                            outsidersHeader.setReaderCount("" + count);
                        } else {
                            outsidersHeader.hide();

                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
