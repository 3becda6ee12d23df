/*
 * Shows the people of one notice who have read it, or have not, optionally filtered by a keyword,
 * in a pull-to-refresh list that NoticeViewModel fills in pages of 28. The notice is taken from
 * TempDataCache under "notice", and the read flag and keyword come from the fragment arguments.
 * onCreateView must build the views before onActivityCreated wires the listeners and starts the
 * first load. Each successful loadReaders reply replaces or extends the list, pushes the read and
 * unread totals to a hosting NoticeReadersActivity and stores the paging cursor in lastValue. It
 * then calls loadSendAuthInfo, which decides whether the remind button bar is shown.
 */
package notice.folder.edit;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.ReaderList;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeUnreadActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.to.TData;
import com.fanzhou.widget.PullToRefreshAndLoadListView;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SearchListView;

import app.contacts.FlowerQuery;
import e.g.f0.b.model.AttentionItemEvent;
import app.contacts.select.FriendListAdapter2;
import app.base.AppContext;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.flower.petal.UserFlowerCache;
import app.iclass.sync.TempDataCache;
import app.util2.SharedPrefs;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.Resource2;
import app.base.BaseFragment;
import app.util2.CommonUtils2;
import contact.repository.AttentionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通知详情，参与人员
 */
public class NoticeReadersFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, FriendListAdapter2.OnFriendActionListener, BackHandler {
    /**
     * Compared with the reply's getLastPage(); a value equal to 1 marks the final page and turns
     * off load-more.
     */
    private static final int ONE = 1;
    /**
     * Sent as the string "28" with every reader request, so each page asks for up to 28 people.
     */
    private static final int PAGE_SIZE = 28;

    /**
     * Passed to ValidateFriendActivity and matched in onActivityResult; the value fits in 16 bits,
     * which fragment request codes must do.
     */
    private static final int REQUEST_CODE_VALIDATE_FRIEND = 65091;   //校验好友

    private SearchListView listView;

    private TextView emptyTipView;

    private View loadingView;

    /**
     * Built once, on the first successful reply; later refreshes hand it a new contacts list
     * through setData instead of creating another adapter.
     */
    private ReaderListAdapter adapter;
    private NoticeInfo notice;

    /**
     * The rows shown so far; a refresh replaces it with a new list and a next-page load appends to
     * it.
     */
    private List<ContactPersonInfo> contacts;
    /**
     * When a controller has been set through setCallback before onActivityCreated runs, the search
     * bar is not added as a list header.
     */
    private ChoiceController listener;

    /**
     * Set in onCreate so that setUserVisibleHint, which can be called earlier, knows whether it
     * may touch the fragment yet.
     */
    private boolean created = false;
    /**
     * Bound to the thread that constructs the fragment and used to post the delayed
     * setLoadFinished call after a page arrives.
     */
    private Handler handler = new Handler();
    private AttentionManager helper;

    private View searchBar;
    private LinearLayout readLayout;
    private Button readButton;

    /**
     * Chooses which side of the notice is listed: true sends "1" to getReaderList, false sends
     * "0".
     */
    private boolean read;
    private String keyword;

    /**
     * Totals last reported by the server; each is overwritten only by a positive value, so a later
     * reply with 0 keeps the earlier number.
     */
    private int readCount, unreadCount;
    /**
     * Paging cursor from the previous reply; it is sent with the next-page request and is ignored
     * on refresh.
     */
    private String lastValue;


    LoaderManager loaderManager;
    NoticeViewModel viewModel;

    /**
     * Runs after onCreateView, so listView, searchBar and loadingView already exist here. It reads
     * the notice and arguments, installs the search, paging, refresh and click listeners, then
     * starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        helper = new AttentionManager(getActivity());
        Bundle extras = getArguments();
        // If nothing is cached under "notice", the field stays null, and the later notice.getId()
        // calls in loadReaders need it to be set.
        Object values = TempDataCache.getInstance().get("notice");
        if (values != null) {
            notice = (NoticeInfo) values;
        }
        // getArguments() must be non-null here; a missing "read" key gives false, so the unread
        // side is listed.
        read = extras.getBoolean("read");
        keyword = extras.getString("kw");

        listView.initHeader();
        // The search bar becomes a header only when no ChoiceController has been set, which is why
        // setCallback has to be called before this point to take effect.
        if (listener == null) {
            listView.addSearchBar(searchBar);
        }


        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toSearch = new Intent(getActivity(), NoticeReadersSearchActivity.class);
                // The notice is put back in the cache before leaving, because onDestroy removes it
                // and the search screen reads it from the same key.
                TempDataCache.getInstance().put("notice", notice);
                Bundle extrabundle = getArguments();
                if (extrabundle != null) {
                    toSearch.putExtras(extrabundle);
                }
                startActivity(toSearch);
            }

        });

        // Scrolling to the end passes false, so the request carries lastValue and the reply is
        // appended.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadReaders(false);
            }

        });
        listView.setOnItemClickListener(this);
        // Pull-to-refresh passes true, which drops the cursor and rebuilds the list from the first
        // page.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadReaders(true);
            }

        });
        loadingView.setVisibility(View.VISIBLE);
        // lastValue is still null at this point, so this first load starts at the first page even
        // though refresh is false.
        loadReaders(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the friend-validation result is handled; on RESULT_OK the adapter redraws so the
        // changed friend state shows.
        switch (requestCode) {
            case REQUEST_CODE_VALIDATE_FRIEND:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout supplies the list, the empty-data tip, the loading view and the remind bar
        // with its button.
        View view = inflater.inflate(R.layout.fragment_notify_unreaders, null);
        listView = (SearchListView) view.findViewById(R.id.lvUser);
        emptyTipView = (TextView) view.findViewById(R.id.tvNoDataTip);
        loadingView = view.findViewById(R.id.viewLoading);
        readLayout = (LinearLayout) view.findViewById(R.id.ll_read);
        readButton = (Button) view.findViewById(R.id.bt_read);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the unread screen with read=false, putting the notice back in the cache
                // first as that screen reads it from there.
                Intent intent = new Intent(getActivity(), NoticeUnreadActivity.class);
                Bundle extras = new Bundle();
                TempDataCache.getInstance().put("notice", notice);
                extras.putBoolean("read", false);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        // Inflated here, not in onActivityCreated, so it exists when addSearchBar and its click
        // listener are set up there.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removing "notice" here means any screen opened later needs the notice put back into the
        // cache first.
        helper.release();
        TempDataCache.getInstance().remove("notice");
        super.onDestroy();
    }

    /**
     * EventBus callback; when a follow state changes elsewhere, the rows are redrawn so their
     * follow state is current.
     */
    @Subscribe
    public void onFollowStatusUpdate(AttentionItemEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A null item is ignored; only a real ContactPersonInfo opens a profile.
        ContactPersonInfo person = (ContactPersonInfo) parent
                .getItemAtPosition(position);
        if (person == null) {
            return;
        }
        openUserInfo(person);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onActivityCreated the views and view model do not exist yet, so visibility
        // changes are ignored until then.
        if (!created || viewModel == null) {
            return;
        }
        // Each time the page becomes visible the list is reloaded from the first page, so counts
        // and rows changed on another tab show up.
        if (isVisibleToUser) {
            loadReaders(true);
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setKeyword(String s) {
        if (contacts != null) {
            contacts.clear();
            adapter.notifyDataSetChanged();
        }
        keyword = s;
        listView.setSelection(0);
        loadReaders(true);

    }

    private void openUserInfo(ContactPersonInfo person) {
        // The profile screen receives both the puid and the uid of the tapped person.
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("puid", person.getPuid());
        intent.putExtra("uid", person.getUid());
        startActivity(intent);
    }

    // 加载参与人员列表，refresh 时从第一页开始
    private void loadReaders(boolean refresh) {
        // A refresh sends a null cursor so the server starts again from the first page.
        String lv = refresh ? null : lastValue;
        // Nothing is requested once the context is reported as destroyed, so no observer is
        // attached to a dead screen.
        if (ImageLoader2.isDestroyed(getContext())) {
            return;
        }
        emptyTipView.setVisibility(View.GONE);
        // Parameters in order: notice id as text, its id code, "1" or "0" for read or unread, the
        // keyword, the cursor and the page size "28".
        viewModel.getReaderList(notice.getId() + "",
                                notice.getIdCode(),
                                read ? "1" : "0",
                                keyword,
                                lv,
                                PAGE_SIZE + "")
                              .observe(this, new Observer<Resource2<TDataReaderList>>() {
                                  @Override
                                  public void onChanged(@Nullable Resource2<TDataReaderList> resource) {
                                      // Replies that are neither successful nor errors change
                                      // nothing, so the loading view stays until a final state
                                      // arrives.
                                      if (resource.isSuccessful()) {
                                          if (ImageLoader2.isDestroyed(getActivity())) {
                                              return;
                                          }
                                          loadingView.setVisibility(View.GONE);
                                          TDataReaderList result=resource.data;
                                          // Only a result code of 1 with non-null data is applied;
                                          // other replies just hide the loading view.
                                          if(result!=null&&result.getResult()==1){
                                              ReaderList readList = result.getData();
                                              if (readList != null) {
                                                  if (readList.getCount_read() > 0) {
                                                      readCount = readList.getCount_read();
                                                  }
                                                  if (readList.getCount_noread() > 0) {
                                                      unreadCount = readList.getCount_noread();
                                                  }
                                                  // The totals go to the host only when it is a
                                                  // NoticeReadersActivity; any other host gets no
                                                  // count updates.
                                                  if (getActivity() instanceof NoticeReadersActivity) {
                                                      NoticeReadersActivity activity = (NoticeReadersActivity) getActivity();
                                                      activity.setReadedCount(readCount);
                                                      activity.setUnreadCount(unreadCount);
                                                  }
                                                  // A new list is made on the first reply and on every
                                                  // refresh. When the adapter already exists it gets
                                                  // the new list and the view scrolls back to the top.
                                                  if (contacts == null || refresh) {
                                                      contacts = new ArrayList<ContactPersonInfo>();
                                                      if (adapter == null) {
                                                          adapter = new ReaderListAdapter(getActivity(), contacts);
                                                          listView.setAdapter(adapter);
                                                          adapter.setAttentionManager(helper);
                                                          adapter.setOnFriendActionListener(NoticeReadersFragment2.this);
                                                      } else {
                                                          listView.setSelection(0);
                                                          adapter.setData(contacts);
                                                          adapter.notifyDataSetChanged();
                                                      }
                                                  }

                                                  List<ContactPersonInfo> loadContacts = readList.getList();
                                                  if (loadContacts != null) {
                                                      // Walks backwards so that removing index i never
                                                      // shifts an entry not yet visited; nulls and people
                                                      // with an empty uid are dropped.
                                                      for (int i = loadContacts.size() - 1; i >= 0; i--) {
                                                          ContactPersonInfo person = loadContacts.get(i);
                                                          if (person == null) {
                                                              loadContacts.remove(i);
                                                              continue;
                                                          }
                                                          if (TextUtils.isEmpty(person.getUid())) {
                                                              loadContacts.remove(i);
                                                          }
                                                      }

                                                      // Appends the filtered page. For example, with 28
                                                      // rows already shown and a next page of 28 with 2
                                                      // empty uids, the list grows to 54.
                                                      contacts.addAll(loadContacts);

                                                      // 调整头像大小
                                                      adjustAvatarSize();
                                                      onEmptyList();
                                                      adapter.notifyDataSetChanged();
                                                  }

                                                  // The empty tip is shown only when no rows remain
                                                  // after filtering, including those from earlier
                                                  // pages.
                                                  if (contacts.size() > 0) {
                                                      emptyTipView.setVisibility(View.GONE);
                                                  } else {
                                                      emptyTipView.setVisibility(View.VISIBLE);
                                                  }
                                                  if (readList.getLastPage() == ONE) {
                                                      listView.setHasMoreData(false);
                                                  } else {
                                                      listView.setHasMoreData(true);
                                                  }
                                                  adapter.notifyDataSetChanged();
                                                  if (contacts.isEmpty()) {
                                                      listView.onRefreshComplete();
                                                      searchBar.setVisibility(View.GONE);
                                                      // With no rows at all the search bar is hidden as
                                                      // well and the tip shows the no-data text.
                                                      emptyTipView.setText(getString(R.string.has_no_data));
                                                  } else {
                                                      searchBar.setVisibility(View.VISIBLE);
                                                      //当数据过多时，默认获取一页的数据，此时需要加载更多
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
                                                  // Saved after every applied page; the next
                                                  // onLoadNextPage sends it back to continue from
                                                  // here.
                                                  lastValue = readList.getLastValue();

                                                  // The send-permission check runs again after each
                                                  // applied page, so the remind bar follows the latest
                                                  // state.
                                                  loadSendAuthInfo();
                                              }
                                          }


                                      } else if (resource.isError()) {
                                          loadingView.setVisibility(View.GONE);
                                          if (listView.isRefreshing()) {
                                              listView.onRefreshComplete();
                                          }
                                          listView.setLoadFinished(true, null);
                                      }
                                  }
                              });
    }

    private void loadSendAuthInfo() {
        // item_id is "14" when the "ds" preference holds a non-empty value and null otherwise.
        String spmsSet = SharedPrefs.getString(getContext(), "ds", null);
        String item_id = (TextUtils.isEmpty(spmsSet) ? null : "14");
        // Without a network a toast is shown and the bar is left as it is; without a login the
        // login flow starts and nothing is requested.
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            ToastUtils2.showNoNetwork(getContext());
            return;
        }
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().login();
            return;
        }


        // Asks for the send settings of this notice; the reply decides the visibility of
        // readLayout.
        viewModel.getSendAuthInfo(item_id, notice.getId() + "")
                              .observe(this, new Observer<Resource2<TData<NoticeSendAuthInfo>>>() {
                                  @Override
                                  public void onChanged(@Nullable Resource2<TData<NoticeSendAuthInfo>> resource) {
                                      if (resource.isSuccessful()) {
                                          TData<NoticeSendAuthInfo> result = resource.data;
                                          if (result == null) {
                                              return;
                                          }
                                          int status = result.getResult();
                                          if (status == 1) {
                                              NoticeSendAuthInfo sendAuthInfo = result.getData();
                                              // The bar can appear only if at least one reminder
                                              // channel (app, SMS, WeChat, email or voice) has a
                                              // non-zero show flag; otherwise it is hidden.
                                              if (sendAuthInfo.getShowAppRemindSet() != 0 || sendAuthInfo.getShowSmsRemindSet() != 0 || sendAuthInfo.getShowWxRemindSet() != 0 || sendAuthInfo.getShowEmailRemindSet() != 0 || sendAuthInfo.getShowVoiceRemindSet() != 0) {
                                                  // For a sourceType above 4002 this branch does
                                                  // nothing, so readLayout keeps whatever visibility
                                                  // it had.
                                                  if (notice.getSourceType() <= 4002) {
                                                      // Needs send_sign 1 and a status other than 1. The
                                                      // bar is then hidden once everyone has read, e.g. 10
                                                      // read of 10, and shown for 7 of 10.
                                                      if (notice.getSend_sign() == 1 && notice.getStatus() != 1) {
                                                          if (notice.getCount_read() == notice.getCount_all()) {
                                                              readLayout.setVisibility(View.GONE);
                                                          } else {
                                                              readLayout.setVisibility(View.VISIBLE);
                                                          }
                                                      } else
                                                          readLayout.setVisibility(View.GONE);
                                                  }
                                              } else {
                                                  readLayout.setVisibility(View.GONE);
                                              }
                                          } else {
                                              // A result code other than 1 shows the server's
                                              // error message as a toast.
                                              String errorMsg = result.getErrorMsg();
                                              ToastUtils2.showText(getContext(), errorMsg);
                                          }
                                      } else if (resource.isError()) {
                                          if (null != resource.error) {
                                              ToastUtils2.showText(getContext(), resource.error.getMessage());
                                          }
                                      }
                                  }
                              });
    }

    /**
     * Rewrites avatar URLs from the fixed "psize=100_100c" size to 60dp in pixels. On a screen
     * where 60dp is 180px this gives "psize=180_180c". Rows already rewritten no longer hold the
     * marker, so re-running over the whole list on each page leaves them unchanged.
     */
    private void adjustAvatarSize() {
        if (contacts == null) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            ContactPersonInfo contact = contacts.get(i);
            String cover = contact.getPic();
            if (cover == null) {
                continue;
            }
            if (cover.contains("psize=100_100c")) {
                cover = cover.replace("psize=100_100c", "psize="
                        + DisplayUtils.dp2px(AppContext.getContext(), 60.0F) + "_"
                        + DisplayUtils.dp2px(AppContext.getContext(), 60.0F) + "c");
                contact.setPic(cover);
            }
        }

    }

    @Override
    public void setCallback(ChoiceController listener) {
        this.listener = listener;
    }


    /**
     * Called after each page is added, before the adapter redraws; its body is empty.
     */
    public void onEmptyList() {

    }

    /**
     * Builds a comma-separated list of the puids that still have no flower data, iterating over a
     * copy of the list. Contacts found in UserFlowerCache get their count set here and are left
     * out. For example, A with data, B cached, and C and D with puids "p3" and "p4" give "p3,p4";
     * if none are missing the result is "".
     */
    public String buildMissingFlowerPuids(List<ContactPersonInfo> contact) {
        StringBuilder builder = new StringBuilder();
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>(contact);
        for (ContactPersonInfo info : list) {
            if (info.getUserFlowerData() != null) {
                continue;
            }
            FlowerQuery query = new FlowerQuery(info.getUid(), info.getPuid());
            UserFlower userFlower = UserFlowerCache.getInstance().get(query);
            if (userFlower != null) {
                info.setUserFlowerData(userFlower.getCount());
                continue;
            }
            builder.append(info.getPuid());
            builder.append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * For each flower, the first contact whose uid or puid matches gets its count, plus any uid or
     * puid it lacks, and the search stops there. So one flower updates at most one contact; a
     * flower with no match is skipped.
     */
    public void mergeFlowers(List<ContactPersonInfo> contacts, List<UserFlower> flowers) {
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>(contacts);
        for (UserFlower flower : flowers) {
            for (ContactPersonInfo info : list) {
                if (StringUtils3.isEqual(info.getUid(), flower.getUid())
                        || StringUtils3.isEqual(info.getPuid(), flower.getPuid())) {

                    if (StringUtils3.isEmpty(info.getPuid())) {
                        info.setPuid(flower.getPuid());
                    }
                    if (StringUtils3.isEmpty(info.getUid())) {
                        info.setUid(flower.getUid());
                    }
                    info.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onFriendAction(ContactPersonInfo friend, boolean add) {
        ValidateFriendActivity.startByPid(getActivity(), REQUEST_CODE_VALIDATE_FRIEND, friend.
                getPuid(), !add);
    }

    @Override
    public void onReset() {
    }

}
