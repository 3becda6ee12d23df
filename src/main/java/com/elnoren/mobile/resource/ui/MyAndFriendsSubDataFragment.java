package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.attention.model.SharedDataList;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.JoinGroupActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.RecommendResource;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.TalentDataList;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.bookstore.ui.OpdsBookDetailActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.fanzhou.to.TData;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import app.util2.SharedPrefs;
import app.lib.image.loader.ImageSize;
import app.net.json.GsonHolder;
import app.net.http2.HttpHelper;
import app.common.util.ScanFeedback;
import app.net.http2.StringUtils3;
import app.net.http2.ToastUtil;
import app.util2.ImageLoader2;
import app.common.util.UrlUtil;
import app.base.StackFragment;
import app.misavio.settings.ApiUrls;
import app.account.login.AccountListener;
import app.study.login.callback.LoginTask;
import app.account.login.VoidCallback;
import app.api.ApiUrls2;
import app.resources.DownloadManager;
import app.net.http2.FileUtils2;
import app.media.ZipHelper;
import app.forward.AttachmentFactory;
import lib.app.main.homepage.HomepageCacheManager;
import app.event.BackTopEvent;
import app.settings.mode.PersonCenterFragment;
import app.study.mobile.main.popup.AddMenuListener;
import app.study.mobile.main.popup.AddMenuPopup;
import app.course.list.RecentReadFragment;
import app.resources.DownloadManager;
import app.course.list.DataManager;
import app.study.mobile.resource.MoveFolderDialog;
import app.course.list.CourseListFragment2;
import app.course.list.ResourceCollectManager;
import app.study.mobile.resource.ResourceCollector;
import app.course.list.ResourceLauncher;
import app.mobile.main.resource.ResourceMover;
import app.course.list.ResourceParser;
import app.course.list.ResultParseTask;
import app.course.list.ParamPostTask;
import app.resource.table.ResourceDao;
import app.resource.table.ResourceDao;
import app.course.list.ResourceSyncManager;
import app.market.ui.AppMarketFragment;
import app.study.mobile.resource.ui.AddResourceActivity;
import app.resource.list.FolderResourceAdapter;
import app.study.mobile.resource.ui.FolderSelector;
import app.mobile.main.resource.list.ResourceMenuHelper;
import app.study.mobile.resource.ui.ResourceEditActivity;
import app.resource.list.ResourceContainerFragment;
import app.study.mobile.settings.prefs.ResourcePrefs;
import app.course.list.ResourceFragment;
import app.user.profile.UserNameChecker;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import app.study.mobile.webapp.bridge.local.LocalPageState;
import app.study.storage.StoragePaths;
import app.util2.ImageUrls;
import app.log.Logger;
import permission.BroadcastPermission;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the item-click, collect-change, footer load-more and loader-completion callbacks
 * itself, so the same instance is handed to listView, ResourceCollectManager, listFooter and every
 * DataLoader it creates.
 */
@Deprecated
public class MyAndFriendsSubDataFragment extends StackFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
                   ResourceCollectManager.OnCollectChangedListener, ListFooter.OnLoadMoreListener,
                   DataLoader.OnCompleteListener {
    /**
     * Loader id for the recommended-resource page. ResultLoaderCallback routes its result to
     * handleRecommendResult, and onCompleteInBackground parses it with parseRecommend.
     */
    public static final int LOADER_RECOMMEND = 3846;
    /**
     * Loader id for the subscription data matched against recommended rows. When
     * ResultLoaderCallback creates this loader it adds the callback's fieldsMap to the loader
     * arguments.
     */
    public static final int LOADER_RECOMMEND_SUBSCRIP = 3847;
    /**
     * Page size for the list requests. loadSharedData, loadRecommend, loadTalents and
     * handleRecommendResult write the number 20 directly rather than reading this constant.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Same action string that onActivityResult broadcasts after a system-app edit has been written
     * to ResourceDao.
     */
    public static final String ACTION_REFRESH = "com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment";
    /**
     * Format with two %s slots, filled with resource id and then catalog id. openRelative formats
     * an identical pattern.
     */
    public static final String RELATIVE_URL = "https://market.example/circlemarket/relative?resourceId=%s&cataid=%s";
    public static final String EXTRA_FOLDER_ID = "folderId";
    /**
     * Request code for MySubDataSearchActivity. That activity is started through the host
     * activity, so the result reaches this fragment only if the host passes it on.
     */
    public static final int REQUEST_SEARCH = 65520;
    /**
     * Loader id for the shared-data feed. It has the same value as REQUEST_SELECT_FOLDER, but
     * loader ids and activity request codes are separate number spaces.
     */
    public static final int LOADER_SHARED_DATA = 1;
    public static final int REQUEST_ADD_RESOURCE = 2;
    /**
     * Request code of the folder-selection result that onActivityResult handles in its requestCode
     * == 1 branch.
     */
    public static final int REQUEST_SELECT_FOLDER = 1;
    /**
     * Loader id for the talent feed, used by loadTalents and TalentLoaderCallback.
     */
    public static final int LOADER_TALENT = 4;
    public static final int REQUEST_LOCAL = 65440;
    public static final int LOADER_RESULT = 61409;
    /**
     * Results for this loader id are parsed by parseStatus through DataParser.parseResultStatus.
     */
    public static final int LOADER_RESULT_STATUS = 61410;
    /**
     * Loader id for the subscriber counts of a page of talents, requested by loadSubscribeCounts.
     */
    public static final int LOADER_SUBSCRIBE_COUNT = 61411;
    /**
     * Request code for SystemAppEditActivity. onActivityResult stores the returned resource and
     * reloads the folder list.
     */
    public static final int REQUEST_EDIT_SYSTEM_APP = 61412;
    /**
     * Root for unzipped subscript packages. Each package lives in a subfolder named after its app
     * id, and openLocalSubscript looks for index.html inside it.
     */
    public static final String SUBSCRIPT_DIR = StoragePaths.appDir + File.separator + "subscript" + File.separator;
    /**
     * Holds the downloaded package archives, each named appId.zip. openLocalSubscript and
     * deleteLocalSubscript delete them.
     */
    public static final String SUBSCRIPT_TEMP_DIR = StoragePaths.appDir + File.separator + "subscript" + File.separator + "temp" + File.separator;

    public View contentView;
    public Group group;
    public RelativeLayout rlLeft;
    public CircleImageView ivPhoto;
    public StatisUserDataView userFlowerView;
    public Button btnBack;
    /**
     * Display height in pixels, set in onActivityCreated. The scroll listener compares the
     * scrolled distance with three times this value.
     */
    public int screenHeight;
    public UserFlowerData userFlowerData;
    public LabelHeader courseHeader;
    public ImageSize avatarSize;
    public HeaderCommonUse commonUseHeader;
    /**
     * Singleton obtained in onCreate.
     */
    public ResourceSyncManager resourceSyncManager;
    public LabelHeader cloudHeader;
    /**
     * DataManager singleton. It supplies per-folder favorite counts to the adapter and calls
     * countUpdateListener when those counts change.
     */
    public DataManager folderCountManager;
    public LabelHeader systemAppHeader;
    /**
     * Created in onAttach from the attached activity. showMoveDialog uses it to move a resource
     * into another folder.
     */
    public ResourceMover resourceMover;
    /**
     * Increased by the size of the rebuilt list on every folder load in folderCallback.
     */
    public int resourceCount;
    // 推荐列表是否已经开始加载
    public boolean recommendLoaded;
    public ListFooter listFooter;
    // 文件夹资源是否正在加载
    public boolean folderLoading;
    /**
     * Page count reported by the last successful talent load. loadTalents wraps talentPage back to
     * 1 once it passes this value.
     */
    public int talentPageCount;
    /**
     * Page count derived in handleRecommendResult from the server's item count. loadRecommend
     * wraps recommendPage back to 1 once it passes this value.
     */
    public int recommendPageCount;
    /**
     * Set in onResume. Until then onFragmentVisible skips the folder-change check.
     */
    public boolean hasResumed;
    /**
     * Total number of shared items reported by the server. Footer logic compares it with
     * sharedDataList.size() to decide whether more pages exist.
     */
    public int sharedDataCount;
    public View manualInputView;
    public EditText etIsbn;
    public Button btnCancel;
    /**
     * Host activity captured in onAttach. Most methods use it instead of getActivity(), so it
     * stays set even after detach.
     */
    public Activity activity;
    public Button btnSearch;
    public Animation fadeIn;
    public SwipeListView listView;
    public Animation fadeOut;
    /**
     * Built in initList over the same list objects as resources, sharedDataList, talentList and
     * recommendResources. Changing those lists and calling notifyDataSetChanged is how every load
     * updates the screen, so the lists must be mutated rather than replaced after initList.
     */
    public FolderResourceAdapter adapter;
    public RefreshFolderReceiver refreshFolderReceiver;
    public TextView tvTitle;
    public SystemAppEditReceiver systemAppEditReceiver;
    public View pbWait;
    public Button btnMy;
    public Button btnScan;
    public SearchBar searchBar;
    public List<Resource> tempResources;
    /**
     * Resource the user last chose to move. The move dialog and the folder-selection result both
     * read it, so it must be set before either runs.
     */
    public Resource selectedResource;
    /**
     * Marker row with catalog id "CATA_TAG", appended after the folder items for signed-in users.
     * There is one instance, so contains and remove find it by reference.
     */
    public Resource recommendTag;
    public ImageView ivToTop;
    public ArrayList<Group> groups;
    public Button btnNote;
    /**
     * Shared item to open once the request-992 result returns OK. openSharedBook clears it after
     * launching the detail screen.
     */
    public SharedData pendingSharedData;
    public Handler handler = new Handler();
    public ResourceLauncher resourceLauncher = new ResourceLauncher();
    /**
     * Folder update time last acted on. refreshFolderIfChanged compares it with ResourcePrefs and
     * broadcasts a reload when they differ.
     */
    public long lastUpdateTime = 0L;
    public List<Resource> resources = new ArrayList<>();
    /**
     * Row count visible while the list is at the top, captured by the scroll listener. With the
     * default of 5, the back-to-top icon appears once the first visible item passes 35.
     */
    public int visibleItemCount = 5;
    public List<SharedData> sharedDataList = new ArrayList<>();
    public boolean itemClicked = false;
    /**
     * True between ZipHelper's onStart and its onFinish or onError.
     */
    public boolean unzipping = false;
    // 当前列表类型：0 推荐收藏，1 共享资源，2 达人
    public int loadType = 0;
    public List<TalentData> talentList = new ArrayList<>();
    /**
     * 1-based current talent page. On refresh it advances and wraps, and on the first load it is
     * replaced by a random page from 1 to 9.
     */
    public int talentPage = 1;
    /**
     * 1-based current recommend page, chosen the same way as talentPage in loadRecommend.
     */
    public int recommendPage = 1;
    // 达人列表中尚未加载的页码，随机顺序
    public List<Integer> talentPages = new ArrayList<>();
    // 推荐列表中尚未加载的页码，随机顺序
    public List<Integer> recommendPages = new ArrayList<>();
    /**
     * Set by onLoadMore and cleared on refresh or tab switch. While true, the loaders fetch the
     * first entry of the shuffled page list instead of the current page.
     */
    public boolean loadingMore = false;
    /**
     * Rows of catalog 100000009 read from ResourceDao on each folder load and placed at the head
     * of resources.
     */
    public List<Resource> appResources = new ArrayList<>();
    public List<RecommendResource> recommendResources = new ArrayList<>();
    /**
     * Filled by handleRecommendSubscripResult only while the recommend tab is showing.
     * RecommendActionListener.findSubscripData searches it by key.
     */
    public List<RecommendSubscripData> recommendSubscripData = new ArrayList<>();

    /**
     * Registered with DownloadManager in onAttach and removed in onDestroy. A folder change or
     * deletion reloads the folder list unless the fragment is finishing.
     */
    public DownloadManager.FolderListener folderListener = new DownloadManager.FolderListener() {
        @Override
        public void onChanged() {
            if (isFinishing()) {
                return;
            }
            loadFolderResources();
        }

        @Override
        public void onDeleted() {
            if (isFinishing()) {
                return;
            }
            loadFolderResources();
        }

        @Override
        public void onStart() {
        }
    };

    /**
     * The only receiver of DownloadManager.loadFolder results. It turns one folder load into the
     * full resources list shown above the feeds.
     */
    public DownloadManager.FolderResourceCallback folderCallback = new DownloadManager.FolderResourceCallback() {
        @Override
        public void onLoaded(long fid, List<Resource> folderResource, Account account) {
            // Cleared before any early return, so later loads are not blocked even when this
            // result is thrown away.
            folderLoading = false;
            if (isFinishing() || adapter == null) {
                folderResource.clear();
                return;
            }
            // Drops a result loaded for another account, for example a load started before a login
            // switch that finishes after it.
            if (!Objects.equals(account.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                return;
            }
            // Replaces the list contents under a lock on the class object and puts the recommend
            // tag last. Guests get no tag, so isResourceListEmpty then sees a truly empty list.
            synchronized (MyAndFriendsSubDataFragment.class) {
                resources.clear();
                resources.addAll(folderResource);
                if (!AccountManager.getInstance().isGuest()) {
                    resources.add(recommendTag);
                }
                adapter.notifyDataSetChanged();
                folderResource.clear();
            }
            // System apps are read synchronously from the DAO and inserted at index 0. The final
            // order is system apps, folder items, recommend tag, which onItemClick's index
            // arithmetic relies on.
            appResources = ResourceDao.getInstance(activity)
                    .listByCatalog(AccountManager.getInstance().getAccount().getUid(), "100000009");
            resources.addAll(0, appResources);
            // The system-app header is disabled when exactly four system-app rows exist and
            // enabled for any other count.
            if (appResources.size() == 4) {
                systemAppHeader.disable();
            } else {
                systemAppHeader.enable();
            }
            resourceCount = resourceCount + resources.size();
            adapter.notifyDataSetChanged();
            folderCountManager.setContext(activity);
            // The first folder load after creation or an account change triggers one
            // DownloadManager refresh. The flag keeps later loads from repeating it.
            if (!recommendLoaded) {
                recommendLoaded = true;
                refreshFolders();
            }
        }

        @Override
        public void onStart() {
        }
    };

    // 刷新列表
    public DataManager.DataUpdateListener countUpdateListener = new DataManager.DataUpdateListener() {
        @Override
        public void onUpdate() {
            // DataManager is a shared singleton, so the adapter and attachment are checked before
            // redrawing.
            if (isAdded() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Counts talent loads, starting at 1 and incremented after each successful page. While it is 1
     * or less, loadTalents picks a random first page and the shuffled page list is rebuilt.
     */
    public int talentLoadCount = 1;

    /**
     * The adapter asks this provider for a folder's favorite count by folder id. deleteFolder uses
     * the same provider to decide whether to confirm.
     */
    public FolderResourceAdapter.FolderCountProvider folderCountProvider =
            new FolderResourceAdapter.FolderCountProvider() {
                @Override
                public int getCount(long folderId) {
                    return folderCountManager.getFavoriteCount(folderId);
                }
            };

    /**
     * Registered in onCreateView and unregistered in onDestroyView. It keeps the headers, feeds
     * and paging state in line with the signed-in account.
     */
    public AccountListener accountListener = new AccountListener() {
        @Override
        public void onLogout() {
            // Resetting the flag makes the next folder load call refreshFolders again for the new
            // session.
            recommendLoaded = false;
            if (commonUseHeader != null) {
                commonUseHeader.disable();
            }
            if (cloudHeader != null) {
                cloudHeader.disable();
            }
            if (courseHeader != null) {
                courseHeader.disable();
            }
            if (courseHeader != null) {
                courseHeader.disable();
            }
            if (systemAppHeader != null) {
                systemAppHeader.disable();
            }
            // Clears every feed and returns the talent and recommend paging to their starting
            // values. A later login then starts from a random first page again.
            resources.clear();
            sharedDataList.clear();
            talentList.clear();
            talentLoadCount = 1;
            talentPages.clear();
            recommendPages.clear();
            talentPage = 1;
            talentPageCount = 0;
            recommendPage = 1;
            recommendPageCount = 0;
            loadingMore = false;
            // Footer paging is switched off and the folder list is reloaded for the signed-out
            // state.
            listFooter.setLoadEnable(false);
            adapter.notifyDataSetChanged();
            loadFolderResources();
        }

        @Override
        public void onLogin() {
            // Reloads folders for the new account and turns footer paging back on with the loading
            // indicator showing.
            recommendLoaded = false;
            updateTitle();
            loadFolderResources();
            listFooter.setLoadEnable(true);
            listFooter.showLoading();
            if (commonUseHeader != null) {
                commonUseHeader.enable();
            }
            if (cloudHeader != null) {
                cloudHeader.enable();
            }
            if (courseHeader != null) {
                courseHeader.enable();
            }
            if (systemAppHeader != null) {
                systemAppHeader.enable();
            }
        }

        @Override
        public void onAccountUpdated() {
        }
    };

    /**
     * Starting page and total for the shared feed. loadSharedData computes its page from
     * sharedDataList.size() instead.
     */
    public int sharedPage = 1;
    public int sharedTotal = 0;
    public int talentTotal = 0;
    /**
     * Counterpart of talentLoadCount for the recommend feed. It starts at 1 and is incremented
     * after each successful recommend page.
     */
    public int recommendLoadCount = 1;

    /**
     * Callbacks for HeaderSubscripItemView. Study room, common use and cloud go through
     * requireLogin first, and the download center opens directly.
     */
    public HeaderSubscripItemView.OnItemClickListener headerItemListener =
            new HeaderSubscripItemView.OnItemClickListener() {
                @Override
                public void onStudyRoomClick() {
                    AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new LoginTask() {
                        @Override
                        public void run() {
                            openStudyRoom();
                        }
                    });
                }

                @Override
                public void onCommonUseClick() {
                    AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new LoginTask() {
                        @Override
                        public void run() {
                            openCommonUse();
                        }
                    });
                }

                @Override
                public void onDownloadClick() {
                    openDownloadCenter();
                }

                @Override
                public void onCloudClick() {
                    AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new LoginTask() {
                        @Override
                        public void run() {
                            openDalneTia();
                        }
                    });
                }
            };

    /**
     * Reads the typed ISBN. A blank value shows a toast and keeps the panel open. Otherwise the
     * panel is hidden and CaptureISBNLoading starts with the same "CaptureIsbn" extra that
     * handleScanResult reads.
     */
    private void searchIsbn() {
        String isbn = etIsbn.getText().toString();
        if (StringUtils3.isBlank(isbn)) {
            ToastUtil.showRes(activity, R.string.scan_please_input_isbn);
            return;
        }
        showManualInput(false);
        Intent intent = new Intent(activity, CaptureISBNLoading.class);
        intent.putExtra("CaptureIsbn", isbn);
        startActivity(intent);
    }

    /**
     * Two-button dialog: the negative button opens the bookshelf and the positive button calls
     * openScanner.
     */
    private void showAddedToBookshelfDialog() {
        new CustomerDialog(getActivity())
                .setMessageRes(R.string.already_add_to_bookshelf)
                .setNegativeButtonRes(R.string.goto_bookshelf,
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           openBookShelf();
                       }
                   }
                )
                .setPositiveButtonRes(R.string.continue_to_scan,
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           openScanner();
                       }
                   }
                )
                .show();
    }

    /**
     * After login, opens a WebAppCommonViewer on the course-creation URL with client tool 2 and a
     * fixed title.
     */
    private void createCourse() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(activity, WebAppCommonViewer.class);
                           WebViewerParams params = new WebViewerParams();
                           params.setUseClientTool(2);
                           params.setUrl(ApiUrls.createCourseUrl());
                           params.setTitle("\u65b0\u5efa\u8bfe\u7a0b");
                           intent.putExtra("webViewerParams", params);
                           startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Opens CreateFolderActivity only after requireLogin has run the task.
     */
    private void createFolder() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
                           startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Opens CreateNewGroupActivity after login.
     */
    private void createGroup() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                           startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Opens CreateSubjectActivity after login, passing the integer "type" extra as it stands.
     */
    private void createSubject() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
                           intent.putExtra("type", 0x00007800);
                           startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Does nothing when the first row is already visible. When the last visible row is beyond 10,
     * it first jumps to position 10, so the smooth scroll covers about ten rows instead of the
     * whole list.
     */
    private void scrollToTop() {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (first == 0) return;
        if (last > 10)
            listView.setSelection(10);
        // The 20 ms delay lets the jump to position 10 lay out before the smooth scroll starts
        // from there.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    /**
     * Started from the host activity with request code 889, so the result goes to the activity
     * rather than this fragment. Request 887 in onActivityResult leads here.
     */
    private void openInvitationCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        getActivity().startActivityForResult(intent, 889);
    }

    /**
     * Broadcasts the folder-refresh action when the stored folder update time has changed or the
     * list is empty. RefreshFolderReceiver then reloads. For example, a stored 1000 against a
     * remembered 900 broadcasts once and records 1000, so an unchanged, non-empty list causes no
     * second broadcast.
     */
    private void refreshFolderIfChanged() {
        // Returns without action when the host activity is no longer usable.
        if (ImageLoader2.isInvalidActivity(getActivity())) {
            return;
        }
        long updateTime = ResourcePrefs.getFolderUpdateTime(activity);
        if (updateTime != lastUpdateTime || isResourceListEmpty()) {
            Intent intent = new Intent("action_broadcast_resource_refresh_folder");
            getActivity().sendBroadcast(intent);
            lastUpdateTime = updateTime;
        }
    }

    /**
     * After login, forwards a source of type 22 carrying an AttStudyRoom built from the current
     * account's uid, puid and name.
     */
    private void shareStudyRoom() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           SourceData sourceData = new SourceData();
                           sourceData.setSourceType(22);
                           AttStudyRoom attStudyRoom = new AttStudyRoom();
                           attStudyRoom.setUid(AccountManager.getInstance().getAccount().getUid());
                           attStudyRoom.setpUid(AccountManager.getInstance().getAccount().getPuid());
                           attStudyRoom.setUserName(AccountManager.getInstance().getAccount().getName());
                           sourceData.setAttStudyRoom(attStudyRoom);
                           AttachmentFactory.forward(activity, sourceData);
                       }
                   }
                );
    }

    /**
     * Always attaches an empty arguments bundle, so getArguments() is non-null for fragments built
     * here.
     */
    public static MyAndFriendsSubDataFragment newInstance() {
        MyAndFriendsSubDataFragment fragment = new MyAndFriendsSubDataFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing BookShelf in the task instead of stacking a
     * second one.
     */
    private void openBookShelf() {
        Intent intent = new Intent(getContext(), BookShelf.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * After login, starts the search screen from the host activity with REQUEST_SEARCH.
     */
    private void openSearch() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                           getActivity().startActivityForResult(intent, REQUEST_SEARCH);
                       }
                   }
                );
    }

    /**
     * Pushes PersonCenterFragment onto the fragment stack through StackFragment's
     * notifyFragmentAdded.
     */
    private void openModeFragment() {
        notifyFragmentAdded(PersonCenterFragment.newInstance());
    }

    /**
     * Closes any swiped-open row before leaving, so it is not still open on return.
     */
    private void openSystemApps() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           listView.closeOpenedItems();
                           Intent intent = new Intent(activity, SystemAppActivity.class);
                           startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Creates the marker once. Later calls from the loader callbacks keep the same instance, which
     * the reference comparisons in folderCallback and isResourceListEmpty depend on.
     */
    private void initRecommendTag() {
        if (recommendTag == null) {
            recommendTag = new Resource();
            recommendTag.setCataid("CATA_TAG");
            recommendTag.setCataName(activity.getString(R.string.bookCollections_recommend_resource));
        }
    }

    /**
     * Builds the adapter over the four feed lists and wires its callbacks. It must run after
     * initView because it uses listView, tvTitle and listFooter.
     */
    private void initList() {
        updateTitle();
        tempResources = new ArrayList<>();
        groups = new ArrayList<>();
        // talentList is replaced before the adapter is built, so the adapter holds this new
        // instance. Later code must clear and add to it rather than reassign it.
        talentList = new ArrayList<>();
        adapter = new FolderResourceAdapter(activity, resources, sharedDataList, talentList, recommendResources);
        adapter.setResourceCallbacks(new ResourceActionListener());
        adapter.setRecommendCallbacks(new RecommendActionListener());
        // Opens ResourceContainerFragment in ContainerFragmentActivity, passing the sharer's uid
        // as a string together with their name.
        adapter.setOnSharedUserClickListener(new FolderResourceAdapter.OnSharedUserClickListener() {
            @Override
            public void onUserClick(SharedData sharedData) {
                Intent intent = new Intent(activity, ContainerFragmentActivity.class);
                intent.putExtra("class", ResourceContainerFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putString("uid", "" + sharedData.getUid());
                bundle.putString("name", sharedData.getUname());
                intent.putExtra("data", bundle);
                activity.startActivity(intent);
            }
        });
        adapter.setFolderCountProvider(folderCountProvider);
        adapter.setOnRelativeClickListener(new FolderResourceAdapter.OnRelativeClickListener() {
            @Override
            public void onRelativeClick(String resourceId, Object appOrRss, String cataId) {
                openRelative(resourceId, appOrRss, cataId);
            }
        });
        // Lets the adapter read loadType and report tab switches. Each branch sets the new tab,
        // may start a load, and sets the footer for that tab.
        adapter.setLoadTypeListener(new FolderResourceAdapter.LoadTypeListener() {
            @Override
            public int getLoadType() {
                return loadType;
            }

            @Override
            public void onLoadTypeChanged(int type) {
                // recommendLoadCount starts at 1 and is only incremented, so switching to this tab
                // reloads with isRefresh true and advances recommendPage.
                if (type == 0) {
                    listFooter.setLoadEnable(true);
                    loadType = 0;
                    loadingMore = false;
                    if (recommendLoadCount >= 1) {
                        loadRecommend(true);
                    }
                    adapter.notifyDataSetChanged();
                    // Shows "no more" only when every shuffled page has been loaded and the list
                    // has items. For example, with 45 items there are 3 pages, and after three
                    // loads recommendPages is empty.
                    if (recommendPages.isEmpty() && !recommendResources.isEmpty()) {
                        listFooter.showNoMore();
                    } else {
                        listFooter.setLoadEnable(true);
                        listFooter.showLoading();
                    }
                } else if (type == 1) {
                    listFooter.setLoadEnable(true);
                    loadType = 1;
                    adapter.notifyDataSetChanged();
                    if (sharedDataList.size() >= sharedDataCount && !sharedDataList.isEmpty()) {
                        listFooter.showNoMore();
                    } else {
                        listFooter.showLoading();
                    }
                } else if (type == 2) {
                    loadType = 2;
                    loadingMore = false;
                    if (talentLoadCount >= 1) {
                        loadTalents(true);
                    }
                    adapter.notifyDataSetChanged();
                    if (talentPages.isEmpty() && !talentList.isEmpty()) {
                        listFooter.showNoMore();
                    } else {
                        listFooter.setLoadEnable(true);
                        listFooter.showLoading();
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleCount,
                                 int totalItemCount
            ) {
                // The visible row count is captured only while the list is at the top, where it
                // reflects the real screen capacity.
                if (firstVisibleItem == 0) {
                    visibleItemCount = visibleCount;
                }
                if (firstVisibleItem > visibleItemCount * 7) {
                    ivToTop.setVisibility(View.VISIBLE);
                } else {
                    ivToTop.setVisibility(View.GONE);
                }
                // getScrollDistance returns -1 when there is no row to measure, and the check
                // below is then skipped.
                int distance = getScrollDistance(firstVisibleItem);
                if (distance == -1) {
                    return;
                }
                // 滚动超过三屏时显示回到顶部
                if (distance > screenHeight * 3 && HomepageCacheManager.getInstance().isEnabled(activity)) {
                    HomepageCacheManager.getInstance().setMode(0);
                    HomepageCacheManager.getInstance().show();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Footer state is refreshed only when scrolling stops and the user is signed in.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !AccountManager.getInstance().isGuest()) {
                    updateFooterState();
                }
            }
        });
        resourceLauncher.setListener(listener);
    }

    /**
     * True for an empty list or a list holding only the recommend tag, which is what a signed-in
     * user with no folder items has.
     */
    private boolean isResourceListEmpty() {
        return resources.isEmpty() || resources.size() == 1 && resources.contains(recommendTag);
    }

    /**
     * Asks DownloadManager to refresh. Any resulting change comes back through folderListener.
     */
    private void refreshFolders() {
        DownloadManager.getInstance().refresh(getActivity());
    }

    /**
     * Drops the call while a load is in flight. The flag is cleared only in
     * folderCallback.onLoaded, so a callback that never arrives blocks later loads.
     */
    private void loadFolderResources() {
        if (folderLoading) {
            return;
        }
        folderLoading = true;
        DownloadManager.getInstance().loadFolder(getActivity(), -1L, folderCallback);
    }

    /**
     * Acts only when the last row, the footer, is visible, and then sets the footer for the
     * current tab.
     */
    private void updateFooterState() {
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            if (loadType == 0) {
                if (recommendPages.size() <= 0 && !recommendResources.isEmpty()) {
                    listFooter.showNoMore();
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showLoading();
                }
            } else if (loadType == 1) {
                // Shared tab: nothing loaded and a total of zero disables loading. Fewer items
                // than the total, or an empty list, shows the loading state. Otherwise the footer
                // is left as it is.
                if (sharedDataList.isEmpty() && sharedDataCount == 0) {
                    listFooter.setLoadEnable(false);
                } else if (sharedDataList.size() < sharedDataCount || sharedDataList.isEmpty()) {
                    listFooter.setLoadEnable(true);
                    listFooter.showLoading();
                }
            } else if (talentPages.size() <= 0 && !talentList.isEmpty()) {
                listFooter.showNoMore();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showLoading();
            }
        }
    }

    /**
     * Opens ResourceFragment in its own activity. pushStudyRoom puts the same fragment on this
     * stack instead.
     */
    private void openStudyRoom() {
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", ResourceFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * After login, pushes a ResourceFragment onto this fragment stack rather than starting a new
     * activity.
     */
    private void pushStudyRoom() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           ResourceFragment fragment = ResourceFragment.newInstance(new Bundle());
                           notifyFragmentAdded(fragment);
                       }
                   }
                );
    }

    /**
     * After login, reaches IDalneTiaService through ARouter and opens it with folder use on, title
     * click off and cloud type 0.
     */
    private void openDalneTia() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           CloudParams cloudParams = new CloudParams();
                           cloudParams.setFolderEnable(1);
                           cloudParams.setTitleClickAble(0);
                           cloudParams.setCloudType(0);
                           ARouter.getInstance().navigation(IDalneTiaService.class)
                                  .openDalneTia(getContext(), cloudParams);
                       }
                   }
                );
    }

    /**
     * The Timer task runs 300 ms later on the Timer's own thread. By then onActivityResult has
     * shown the panel and requested focus on etIsbn.
     */
    private void showKeyboardDelayed() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) MyAndFriendsSubDataFragment.this.getActivity()
                                                                             .getSystemService(
                                                                                     Context.INPUT_METHOD_SERVICE
                                                                             );
                inputManager.showSoftInput(etIsbn, 0);
            }
        }, 300L);
    }

    /**
     * Opens CourseListFragment2 in a container activity with the toolBar flag 1 and the mode value
     * passed as they stand.
     */
    private void openMyCourse() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
                           intent.putExtra("class", CourseListFragment2.class.getName());
                           Bundle bundle = new Bundle();
                           bundle.putInt("toolBar", 1);
                           bundle.putInt("mode", 0x00006930);
                           intent.putExtra("data", bundle);
                           startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Launches BookShelf without requiring login, unlike most other header actions.
     */
    private void openDownloadCenter() {
        BookShelf.launch(activity);
    }

    /**
     * After login, opens RecentReadFragment in ContainerFragmentActivity.
     */
    private void openCommonUse() {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
                           intent.putExtra("class", RecentReadFragment.class.getName());
                           activity.startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Needs no login. The web page URL is built from the current account's fid, and the close
     * button on forwarded pages is turned off.
     */
    private void openSubscriptionCenter() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        params.setUrl(ApiUrls2.subjectMarketUrl("专题市场", AccountManager.getInstance().getAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Pushes the app market only when StackFragment's listener is set.
     */
    private void openAppMarket() {
        if (listener != null) {
            AppMarketFragment fragment = AppMarketFragment.newInstance(ApiUrls2.appMarketUrl(activity, 0L),
                    activity.getResources().getString(R.string.app_market_title));
            notifyFragmentAdded(fragment);
        }
    }

    /**
     * Called from each onCreateView and paired with the unregister in onDestroyView. The receiver
     * only accepts senders holding the permission BroadcastPermission supplies.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_resource_refresh_folder");
        refreshFolderReceiver = new RefreshFolderReceiver();
        activity.registerReceiver(refreshFolderReceiver, filter, BroadcastPermission.get(getContext()), null);
    }

    /**
     * Returns early once a receiver exists, so it is registered once per fragment instance even
     * across view recreation. It is unregistered in onDestroy.
     */
    private void registerSystemAppReceiver() {
        if (systemAppEditReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnoren.mobile.resource.ui.SystemAppEditActivity");
        systemAppEditReceiver = new SystemAppEditReceiver();
        activity.registerReceiver(systemAppEditReceiver, filter, BroadcastPermission.get(getContext()), null);
    }

    /**
     * ResourceCollectManager calls this when collected items change. The folder list is reloaded
     * only while attached.
     */
    @Override
    public void onCollectChanged() {
        if (isAdded()) {
            loadFolderResources();
        }
    }

    /**
     * The recommend tab is refreshed each time the fragment becomes visible. The folder-change
     * check runs only after onResume has run at least once.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (loadType == 0) {
            loadingMore = false;
            loadRecommend(true);
        }
        if (hasResumed) {
            refreshFolderIfChanged();
        }
    }

    /**
     * Guests and accounts without a photo get the default drawable. Photos on photo.example are
     * resized through ImageUrls. Other URLs get w=256&h=256 appended with "?" or "&", for example
     * "a.jpg?x=1" becomes "a.jpg?x=1&w=256&h=256".
     */
    public void loadAvatar() {
        if (AccountManager.getInstance().isGuest()) {
            ivPhoto.setImageResource(R.drawable.icon_user_head_portrait);
            return;
        }
        String pic = AccountManager.getInstance().getAccount().getPic();
        if (pic != null && !pic.trim().equals("")) {
            String url = pic.contains("photo.example") ? ImageUrls.resize(pic, 120) : pic + (pic.contains("?") ? "&" : "?") + "w=256&h=256";
            ImageLoader2.loadImage(activity, url, ivPhoto, R.drawable.icon_user_head_portrait);
        } else {
            ivPhoto.setImageResource(R.drawable.icon_user_head_portrait);
        }
    }

    public void updateTitle() {
        tvTitle.setText(R.string.maintab_maetag);
    }

    /**
     * Handles scan data that arrived on the host activity's launching intent, then records the
     * screen height for the scroll listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleScanResult(getActivity().getIntent());
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Dispatches by request code: 991 is a scan return, 992 is a login before opening a shared
     * book, 887 is the invitation flow, 1 is folder selection, and the rest are search and
     * system-app editing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the scan to handleScanResult. If the scanner reported that the user chose manual
        // input, the ISBN panel is shown empty and focused and the keyboard is raised.
        if (requestCode == 991 && data != null) {
            boolean isManualInput = data.getBooleanExtra("inputIsbn", false);
            handleScanResult(data);
            if (isManualInput) {
                showManualInput(true);
                etIsbn.setText("");
                etIsbn.requestFocus();
                showKeyboardDelayed();
                ScanFeedback.onManualInput(activity);
            }
        } else if (requestCode == 992) {
            // Opens the shared item that was waiting for this login result.
            if (resultCode == Activity.RESULT_OK) {
                if (pendingSharedData != null) {
                    openSharedBook(pendingSharedData);
                }
            }
        } else if (requestCode != 993 || resultCode != 1) {
            if (requestCode == 887 && resultCode == Activity.RESULT_OK) {
                openInvitationCode();
            } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                listView.closeOpenedItems();
                if (data != null) {
                    FolderInfo folder = (FolderInfo) data.getParcelableExtra("folder");
                    if (folder != null) {
                        long folderId = folder.getCfid();
                        // A folder id of -1 means no folder was chosen, and nothing is moved.
                        if (folderId != -1L && selectedResource != null) {
                            if (resources.contains(selectedResource)) {
                                resources.remove(selectedResource);
                            }
                            selectedResource.setCfid(folderId);
                            selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                            ResourceDao.getInstance(activity).updateFolderAndOrder(selectedResource);
                            folder.setSubsCount(folder.getSubsCount() + 1);
                            ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.fromFolderInfo(folder));
                            ResultParseTask task = new ResultParseTask();
                            task.setForceRefresh(true);
                            task.execute(new String[]{
                                    ApiUrls2.moveResourceUrl(activity, folderId, selectedResource.getKey(),
                                            selectedResource.getCataid())
                            });
                        }
                    }
                }
            } else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Resource res = (Resource) bundle.getParcelable("resource");
                }
            } else if (requestCode == REQUEST_EDIT_SYSTEM_APP && resultCode == Activity.RESULT_OK && data != null) {
                final Resource res = (Resource) data.getBundleExtra("data").getParcelable("resource");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ResourceDao.getInstance(activity).insert(res);
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment");
                        activity.sendBroadcast(refreshIntent);
                    }
                }).start();
                loadFolderResources();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept here because many later calls, including loader callbacks, read
        // this field rather than getActivity().
        this.activity = activity;
        DownloadManager.getInstance().addFolderListener(folderListener);
        ResourceCollectManager.getInstance().register(this);
        // Avatar dimensions come from integer resources, so they can differ per configuration.
        int width = getResources().getInteger(R.integer.avatar_width);
        int height = getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageSize(width, height);
        folderCountManager = DataManager.getInstance();
        folderCountManager.addListener(countUpdateListener);
        resourceMover = new ResourceMover(this.activity);
        // Registering here means EventBus events can arrive before the view exists; onBackTop
        // checks the list before using it.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes a swiped-open row and consumes the press. Only when no row is open
        // does the stack handle it.
        if (listView.isItemOpened()) {
            listView.closeOpenedItems();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Reacts only to events whose tab value is 2, and jumps to the top without animation.
     */
    @Subscribe
    public void onBackTop(BackTopEvent backTopEvent) {
        if (isAdded() && !isFinishing() && backTopEvent.getTab() == 2) {
            ListView list = listView;
            if (list != null && list.getSelectedItemPosition() != 0) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Dispatches clicks by view id. The search bar is built in code, so it is compared by its
     * runtime id rather than a resource id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnScan) {
            showAddPopup(v, false);
        } else if (id == searchBar.getId()) {
            openSearch();
        } else if (id == R.id.btnMy) {
            createFolder();
        } else if (id == R.id.to_top) {
            listView.setSelection(0);
        } else if (id == R.id.rlLeft) {
            openModeFragment();
        } else if (id == R.id.btnBack) {
            activity.finish();
        } else if (id == R.id.headerBar) {
            scrollToTop();
        } else if (id == R.id.btnSearch) {
            searchIsbn();
        } else if (id == R.id.btnCancel) {
            showManualInput(false);
        }
    }

    /**
     * Runs on the loader's background thread, so parsing finishes before onLoadFinished sees the
     * Result. Empty raw data returns early and leaves the Result as the loader built it.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        switch (id) {
            case LOADER_RECOMMEND:
                parseRecommend(result);
                break;
            case LOADER_RECOMMEND_SUBSCRIP:
                // The parsed list is left on the Result for handleRecommendSubscripResult.
                DataParser.parseList3(context, result, RecommendSubscripData.class);
                break;
            case LOADER_RESULT_STATUS:
                parseStatus(context, id, result);
                break;
            case LOADER_SUBSCRIBE_COUNT:
                parseSubscribeCounts(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the current folder update time as the baseline, so refreshFolderIfChanged
        // broadcasts only for later changes or an empty list.
        lastUpdateTime = ResourcePrefs.getFolderUpdateTime(activity);
        resourceSyncManager = ResourceSyncManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: listeners first, the recommend tag before the adapter needs it, initView
        // before initList because initList uses the views, then the first recommend load and the
        // receivers.
        AccountManager.getInstance().registerListener(this, accountListener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Remove-then-add leaves exactly one registration, although onAttach has already added
        // this listener and onDestroyView removes it.
        folderCountManager.removeListener(countUpdateListener);
        folderCountManager.addListener(countUpdateListener);
        initRecommendTag();
        View view = inflater.inflate(R.layout.my_and_friends_sub_data,
                                     container,
                                     false);
        initView(inflater, view);
        initList();
        loadRecommend(true);
        // inflate was called with attachToRoot false, so a parent is normally absent; the check
        // detaches the view if one exists.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        listFooter.showLoading();
        registerRefreshReceiver();
        registerSystemAppReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the DownloadManager and collect-manager registrations made in onAttach, and the
        // system-app receiver registration.
        DownloadManager.getInstance().removeFolderListener(folderListener);
        ResourceCollectManager.getInstance().unregister(this);
        if (systemAppEditReceiver != null) {
            getActivity().unregisterReceiver(systemAppEditReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the account listener, the refresh receiver and the count listener registered for
        // this view. onCreateView registers them again if the view is rebuilt.
        AccountManager.getInstance().unregisterListener(this);
        releaseViews();
        SharedPrefs.save(activity, "", "");
        if (refreshFolderReceiver != null) {
            getActivity().unregisterReceiver(refreshFolderReceiver);
        }
        // EventBus is registered in onAttach, and again in onCreateView when needed, and is
        // unregistered here.
        EventBus.getDefault().unregister(this);
        DataManager manager = folderCountManager;
        if (manager != null) {
            manager.removeListener(countUpdateListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Positions include header rows, so the header count is subtracted. Indices below
     * resources.size() are resource rows; past them, the feed index is position minus headers
     * minus resources.size(). For example, with 2 headers and 10 resources, position 15 is feed
     * item 3.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View v,
                            int position,
                            long id
    ) {
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        itemClicked = true;
        if (position - listView.getHeaderViewsCount() < resources.size()) {
            Resource resource = resources.get(position - listView.getHeaderViewsCount());
        } else {
            Object objItem = parent.getItemAtPosition(position);
            if (objItem instanceof SharedData) {
                SharedData sharedData = sharedDataList.get(position - listView.getHeaderViewsCount() - resources.size());
                // Shared types 100000001 and 100000006 open in the common web viewer with tool 2.
                // Type 100000004 opens as a shared book, and any other type does nothing.
                if (!StringUtils3.isEqual("" + sharedData.getType(), "100000001")
                        && !StringUtils3.isEqual("" + sharedData.getType(), "100000006")) {
                    if (StringUtils3.isEqual("" + sharedData.getType(), "100000004")) {
                        openSharedBook(sharedData);
                    }
                } else {
                    openSharedWeb(sharedData, 2);
                }
            } else if (objItem instanceof TalentData) {
                // Talent rows use the same offset arithmetic as shared rows.
                openTalent(talentList.get(position - listView.getHeaderViewsCount() - resources.size()));
            } else if (objItem instanceof RecommendResource && resourceLauncher != null) {
                ((RecommendResource) objItem).getResource();
            }
        }
    }

    @Override
    public void onResume() {
        hasResumed = true;
        super.onResume();
    }

    // 找到名字带 images\ 前缀的文件，把它移到 images 目录下
    private void fixImagePaths(String folderName) {
        // Every entry whose name contains "images\" is moved. substring(7) removes that
        // 7-character prefix, so "images\a.png" becomes
        // "a.png" inside the images folder.
        File file = new File(SUBSCRIPT_DIR + folderName);
        // listFiles returns null when the path is not a readable directory, and that case is
        // skipped. Only the package's top-level entries are examined.
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File newFile : files) {
                    String fileName = newFile.getName();
                    if (fileName.contains("images\\")) {
                        extractFile(fileName.substring(7), fileName, folderName);
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the first underscore, so "abc_123" becomes "123". A value without an
     * underscore comes back unchanged.
     */
    private String stripPrefix(String appId) {
        int pos = appId.indexOf("_");
        if (pos != -1 && appId != null) {
            appId = appId.substring(pos + 1);
        }
        return appId;
    }

    /**
     * Guests load nothing. The previous loader is destroyed so that initLoader builds a new one
     * with the new arguments instead of reusing the old loader under the same id. The page follows
     * from what is held, so 40 items give page 3, and a refresh always asks for page 1.
     */
    private void loadSharedData(boolean isRefresh) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_SHARED_DATA);
        Bundle bundle = new Bundle();
        int page = !isRefresh ? sharedDataList.size() / 20 + 1 : 1;
        bundle.putString("url", ApiUrls2.sharedDataUrl(AccountManager.getInstance().getAccount().getUid(),
                AccountManager.getInstance().getAccount().getPuid(), page, 20));
        getLoaderManager().initLoader(LOADER_SHARED_DATA, bundle, new SharedDataLoaderCallback(isRefresh));
    }

    /**
     * Chooses the page in three steps. A refresh advances recommendPage and wraps to 1 past the
     * page count. The first load picks a random page from 1 to 9, for example Math.random() 0.5
     * gives 5. Loading more takes the head of the shuffled remaining pages.
     */
    private void loadRecommend(boolean isRefresh) {
        getLoaderManager().destroyLoader(LOADER_RECOMMEND);
        Bundle bundle = new Bundle();
        if (isRefresh) {
            recommendPage++;
            if (recommendPage > recommendPageCount) {
                recommendPage = 1;
            }
        }
        int page = recommendPage;
        if (recommendLoadCount <= 1) {
            page = (int) (Math.random() * 9.0 + 1.0);
            recommendPage = page;
        }
        if (loadingMore) {
            List<Integer> pages = recommendPages;
            if (pages != null && !pages.isEmpty()) {
                page = recommendPages.get(0).intValue();
            }
        }
        bundle.putString("apiUrl", ApiUrls2.recommendUrl(AccountManager.getInstance().getAccount().getPuid(), page, 20));
        // The chosen page goes to the callback, so handleRecommendResult can remove it from
        // recommendPages.
        getLoaderManager().initLoader(LOADER_RECOMMEND, bundle, new ResultLoaderCallback(page, isRefresh));
    }

    /**
     * Same page selection as loadRecommend, using the talent fields. Guests load nothing.
     */
    private void loadTalents(boolean isRefresh) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_TALENT);
        Bundle bundle = new Bundle();
        if (isRefresh) {
            talentPage++;
            if (talentPage > talentPageCount) {
                talentPage = 1;
            }
        }
        int page = talentPage;
        if (talentLoadCount <= 1) {
            page = (int) (Math.random() * 9.0 + 1.0);
            talentPage = page;
        }
        if (loadingMore) {
            List<Integer> pages = talentPages;
            if (pages != null && !pages.isEmpty()) {
                page = talentPages.get(0).intValue();
            }
        }
        bundle.putString("url", ApiUrls2.talentUrl(page, 20, 1));
        getLoaderManager().initLoader(LOADER_TALENT, bundle, new TalentLoaderCallback(isRefresh));
    }

    /**
     * After login, opens ResourceEditActivity for the root level (folder id -1). The mode is 1
     * when a pinned resource was long-pressed and 0 otherwise.
     */
    private void editResources(final int mode) {
        AccountManager
                .getInstance()
                .requireLogin(this,
                   new LoginTask() {
                       @Override
                       public void run() {
                           Intent intent = new Intent(activity, ResourceEditActivity.class);
                           Bundle bundle = new Bundle();
                           bundle.putLong("folderId", -1L);
                           bundle.putInt("editMode", mode);
                           intent.putExtras(bundle);
                           MyAndFriendsSubDataFragment.this.startActivity(intent);
                       }
                   }
                );
    }

    /**
     * Estimates scroll distance as one row height times the first visible index. getChildAt counts
     * visible children, so this samples the child that many rows below the first visible one; rows
     * of other heights make the estimate approximate.
     */
    private int getScrollDistance(int firstVisibleItem) {
        ListView list = listView;
        View child = list.getChildAt(list.getHeaderViewsCount());
        if (child == null) {
            return -1;
        }
        return child.getHeight() * firstVisibleItem;
    }

    /**
     * The folder dialog starts from the selected resource's current folder. Choosing a different,
     * real folder moves the resource, and closing the dialog runs the change check either way.
     */
    private void showMoveDialog(final int position) {
        MoveFolderDialog moveFolderDialog = new MoveFolderDialog(getActivity());
        moveFolderDialog.setTitleRes(R.string.sub_moveToFolder);
        moveFolderDialog.setOnFolderSelectedListener(new FolderSelector.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(long folderId, Resource srcFolder) {
                // Picking the current folder or -1 changes nothing.
                if (folderId != -1L && folderId != selectedResource.getCfid()) {
                    selectedResource.setCfid(folderId);
                    selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                    // position indexes resources directly, so it must be the adapter position of
                    // the swiped row within that list.
                    resources.remove(position);
                    resourceMover.moveResource(AccountManager.getInstance().getAccount(), folderCountManager,
                            folderId, selectedResource);
                    selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                    ResourceDao.getInstance(activity).updateFolderAndOrder(selectedResource);
                    if (isAdded()) {
                        ToastUtil.show(activity, "操作成功");
                        // Stamping both update times makes the following refreshFolderIfChanged
                        // see a new time and broadcast a reload.
                        ResourcePrefs.setFolderUpdateTime(activity, System.currentTimeMillis());
                        ResourcePrefs.setResourceUpdateTime(activity, System.currentTimeMillis());
                        refreshFolderIfChanged();
                    }
                    // 通知服务器资源已移动
                    ResultParseTask task = new ResultParseTask();
                    task.setForceRefresh(true);
                    task.execute(new String[]{
                            ApiUrls2.moveResourceUrl(activity, folderId, selectedResource.getKey(),
                                    selectedResource.getCataid())
                    });
                }
            }
        });
        moveFolderDialog.setOnFinishListener(new FolderSelector.OnFinishListener() {
            @Override
            public void onFinish() {
                refreshFolderIfChanged();
            }
        });
        List<Resource> temp = new ArrayList<>();
        temp.add(selectedResource);
        // The single selected resource is passed as the list being moved.
        moveFolderDialog.show(selectedResource.getCfid(), -1L, false, true, temp);
    }

    /**
     * A count of 0 or less leaves the list untouched. Otherwise it refills the list with 1..n in
     * random order; for 3 pages it might become [2, 3, 1].
     */
    private void shuffleRecommendPages(int pageCount) {
        if (pageCount <= 0) {
            return;
        }
        recommendPages.clear();
        for (int i = 1; i <= pageCount; i++) {
            recommendPages.add(Integer.valueOf(i));
        }
        Collections.shuffle(recommendPages);
    }

    /**
     * Same as shuffleRecommendPages, for the talent page list.
     */
    private void shuffleTalentPages(int pageCount) {
        if (pageCount <= 0) {
            return;
        }
        talentPages.clear();
        for (int i = 1; i <= pageCount; i++) {
            talentPages.add(Integer.valueOf(i));
        }
        Collections.shuffle(talentPages);
    }

    /**
     * On success the toast depends on the catalog. For a 100000001 item authored by the current
     * user, the local unzipped copy of the first returned resource is deleted too.
     */
    private void unsubscribe(final Resource resource) {
        DownloadManager.getInstance().unsubscribe(getActivity(), resource, new DownloadManager.ResourceClickListener() {
            @Override
            public void onSuccess(Context context, List<Resource> list, boolean success, String message) {
                if (success) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                        ToastUtil.show(getActivity(), "操作成功");
                    } else if (StringUtils3.isEqual(resource.getCataid(), "100000001")
                            && ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null
                            && ResourceClassBridge.parseAuthorPuid(resource.getContent())
                                                  .equals(AccountManager.getInstance().getAccount().getPuid())) {
                        ToastUtil.show(getActivity(), "操作成功");
                        Resource createdResource = list.get(0);
                        deleteLocalSubscript(createdResource.getCataid(), createdResource.getKey());
                    } else {
                        ToastUtil.showRes(getActivity(), R.string.cancel_subscription);
                    }
                }
            }

            @Override
            public void onFailure(Context context, List<Resource> list, boolean success, String message) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Each fade animation is loaded once and reused. Hiding the panel also hides the keyboard if
     * the input method is active.
     */
    private void showManualInput(boolean show) {
        if (show) {
            if (fadeIn == null) {
                fadeIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
            }
            manualInputView.setVisibility(View.VISIBLE);
            manualInputView.startAnimation(fadeIn);
        } else {
            if (fadeOut == null) {
                fadeOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            }
            manualInputView.setVisibility(View.GONE);
            manualInputView.startAnimation(fadeOut);
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
            }
        }
    }

    /**
     * Started from the host activity, so the REQUEST_EDIT_SYSTEM_APP result reaches
     * onActivityResult only if the host passes it on.
     */
    private void editSystemApp(Resource resource) {
        Intent intent = new Intent(activity, SystemAppEditActivity.class);
        intent.putExtra("resource", resource);
        activity.startActivityForResult(intent, REQUEST_EDIT_SYSTEM_APP);
    }

    /**
     * Only folders (catalog 100000017) are forwarded, as source type 11. The owner uid becomes the
     * user when it is not empty.
     */
    private void forwardResource(Resource resource) {
        if (!StringUtils3.isEqual("100000017", resource.getCataid())) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(resource);
        Account account = new Account();
        account.setUid(resource.getOwner());
        if (!StringUtils3.isEmpty(account.getUid())) {
            sourceData.setUser(account);
        }
        AttachmentFactory.forward(activity, sourceData);
        listView.closeOpenedItems();
    }

    /**
     * Converts the resource to a Clazz and requests its status on the shared thread pool. The
     * result is the "succ" field of the JSON reply, and a null reply or any exception gives false.
     */
    private void requestClazz(Resource resource) {
        Object associatedData = ResourceClassBridge.toClazz(resource);
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                String url = String.format(ApiUrls.clazzStatusUrl(), params[0]);
                try {
                    String result = HttpHelper.get(url);
                    if (result != null) {
                        return new JSONObject(result).optBoolean("succ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{((Clazz) associatedData).id});
    }

    /**
     * Sends the talents' puids as one JSON array string, for example ["p1","p2"]. The list given
     * to the callback is the same object added to talentList, so counts written later show in the
     * adapter.
     */
    private void loadSubscribeCounts(List<TalentData> talentDatas) {
        JSONArray puids = new JSONArray();
        for (int i = 0; i < talentDatas.size(); i++) {
            puids.put(talentDatas.get(i).getPuid());
        }
        getLoaderManager().destroyLoader(LOADER_SUBSCRIBE_COUNT);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls2.subscribeCountUrl(puids.toString()));
        getLoaderManager().initLoader(LOADER_SUBSCRIBE_COUNT, bundle, new ResultLoaderCallback(talentDatas));
    }

    private void openLocalSubscript(String appId, String title) {
        String indexPath = StoragePaths.appDir + File.separator + "subscript" + File.separator + appId + File.separator + "index.html";
        String folderPath = StoragePaths.appDir + File.separator + "subscript" + File.separator + appId;
        String zipPath = StoragePaths.appDir + File.separator + "subscript" + File.separator + "temp" + File.separator + appId + ".zip";
        if (!new File(indexPath).exists()) {
            ToastUtil.show(activity, activity.getString(R.string.downloadres_localfilenotexists));
            File folder = new File(folderPath);
            File zipFile = new File(zipPath);
            if (folder.exists()) {
                FileUtils2.delete(folder);
            }
            if (zipFile.exists()) {
                FileUtils2.delete(zipFile);
            }
            DownloadTask task = new DownloadTask(appId, null, null, null, null, null, 0);
            DownloadManager.getInstance(activity).removeTask(task);
            adapter.notifyDataSetChanged();
            return;
        }
        String url = "file://" + StoragePaths.appDir + File.separator + "subscript" + File.separator + appId + File.separator
                + "index.html";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // Marks the local page as offline before the viewer starts.
        LocalPageState.online = false;
        activity.startActivity(intent);
    }

    /**
     * Reads the "CaptureIsbn" extra and does nothing when it is absent.
     */
    public void handleScanResult(Intent intent) {
        String captureIsbn = intent.getStringExtra("CaptureIsbn");
        if (captureIsbn != null) {
            ScanFeedback.onScanned(activity);
            Intent isbnIntent = new Intent(activity, CaptureISBNLoading.class);
            isbnIntent.putExtra("CaptureIsbn", captureIsbn);
            // Codes containing "BORROWMACHINE:" or "GEDE:" go to CaptureISBNLoading with request
            // code 993. Other codes are tried in order: group join, user QR, URL, site, and
            // otherwise a toast.
            if (!captureIsbn.contains("BORROWMACHINE:") && !captureIsbn.contains("GEDE:")) {
                if (captureIsbn.startsWith("GROUP:")) {
                    Intent groupIntent = new Intent(activity, JoinGroupActivity.class);
                    groupIntent.putExtra("CaptureIsbn", captureIsbn);
                    activity.startActivity(groupIntent);
                } else if (captureIsbn.startsWith("userInfoQR:")) {
                    // replace removes every occurrence of the marker, not only the leading one.
                    String userInfo = captureIsbn.replace("userInfoQR:", "");
                    UserInfoActivity.startUserInfo(activity, userInfo);
                } else if (StringUtils3.isUrl(captureIsbn)) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    params.setUrl(captureIsbn);
                    Intent webIntent = new Intent(activity, WebAppViewerActivity.class);
                    webIntent.putExtra("webViewerParams", params);
                    startActivity(webIntent);
                } else if (UrlUtil.parseSite(captureIsbn) != null) {
                    AppInfo info = new AppInfo();
                    info.setCataId("100000009");
                    info.setAppId(getString(R.string.site_id_scan));
                    info.setResourceType(0);
                    info.setAvailable(1);
                    info.setNeedLogin(1);
                    info.setLoginId(1);
                    info.setDescription(captureIsbn);
                } else {
                    ToastUtil.showRes(getActivity(), R.string.scan_result_cannot_process);
                }
            } else {
                getActivity().startActivityForResult(isbnIntent, 993);
            }
        }
    }

    /**
     * Wires the manual ISBN panel. Search, done, next or an Enter key release all run searchIsbn.
     */
    private void initManualInput(View view) {
        manualInputView = view.findViewById(R.id.manualInputIsbn);
        etIsbn = (EditText) manualInputView.findViewById(R.id.etISBN);
        etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,
                                          int actionId,
                                          KeyEvent event
            ) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    searchIsbn();
                }
                // Returning true consumes every editor action, including ones that do not trigger
                // a search.
                return true;
            }
        });
        btnCancel = (Button) manualInputView.findViewById(R.id.btnCancel);
        btnSearch = (Button) manualInputView.findViewById(R.id.btnSearch);
        btnCancel.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        TextView tvTop = (TextView) manualInputView.findViewById(R.id.tvTop);
        TextView tvBottom = (TextView) manualInputView.findViewById(R.id.tvBottom);
        tvTop.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
    }

    private void initView(LayoutInflater inflater, View view) {
        // Tapping the header bar scrolls the list to the top through onClick.
        view.findViewById(R.id.headerBar).setOnClickListener(this);

        ivPhoto = (CircleImageView) view.findViewById(R.id.ivPhoto);
        rlLeft = (RelativeLayout) view.findViewById(R.id.rlLeft);
        rlLeft.setOnClickListener(this);

        userFlowerView = (StatisUserDataView) view.findViewById(R.id.userFlower);
        userFlowerView.setOnClickListener(this);
        userFlowerView.setStarNum(3);
        userFlowerView.setVisibility(View.GONE);

        ivToTop = (ImageView) view.findViewById(R.id.to_top);
        ivToTop.setOnClickListener(this);

        listView = (SwipeListView) view.findViewById(R.id.listView);

        tvTitle = (TextView) view.findViewById(R.id.tvAppTitle);

        pbWait = view.findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);

        btnMy = (Button) findViewIn(view, R.id.btnMy);
        btnMy.setVisibility(View.GONE);

        btnScan = (Button) findViewIn(view, R.id.btnScan);
        btnScan.setOnClickListener(this);

        btnBack = (Button) findViewIn(view, R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnNote = (Button) findViewIn(view, R.id.btnNote);
        btnNote.setOnClickListener(null);
        btnNote.setVisibility(View.GONE);

        // The back button shows only when the host's "args" bundle sets isShowBackBtn. A missing
        // bundle hides it.
        Bundle bundle = activity.getIntent().getBundleExtra("args");
        boolean isShowBack = bundle != null ? bundle.getBoolean("isShowBackBtn") : false;
        if (isShowBack) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }

        searchBar = new SearchBar(activity);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        // Header order decides the header count that onItemClick and the long-click handler
        // subtract from positions.
        listView.addHeaderView(searchBar);

        commonUseHeader = new HeaderCommonUse(activity);
        commonUseHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommonUse();
            }
        });

        // 头部订阅中心
        LabelHeader subscriptionHeader = new LabelHeader(activity);
        subscriptionHeader.setIcon(R.drawable.ic_resource_bookmark);
        subscriptionHeader.showDivider();
        subscriptionHeader.setLabel(getString(R.string.subscrip_res_center));
        subscriptionHeader.setLabelTextColor(0xFF0066CC);
        subscriptionHeader.hideArrow();
        subscriptionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscriptionCenter();
            }
        });
        listView.addHeaderView(subscriptionHeader);

        courseHeader = new LabelHeader(getActivity());
        courseHeader.setIcon(R.drawable.ic_resource_course);
        courseHeader.setLabel(getString(R.string.bookCollections_myCourse));
        courseHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyCourse();
            }
        });
        // Login-only headers start disabled for guests, and accountListener enables them on login.
        if (AccountManager.getInstance().isGuest()) {
            courseHeader.disable();
        }

        LabelHeader downloadHeader = new LabelHeader(activity);
        downloadHeader.setIcon(R.drawable.ic_resource_download);
        downloadHeader.setLabel(getString(R.string.downloadcenter_title));
        downloadHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadCenter();
            }
        });

        cloudHeader = new LabelHeader(getActivity());
        cloudHeader.setIcon(R.drawable.ic_resource_cloud);
        cloudHeader.setLabel(getString(R.string.bookCollections_PCSyncCloudDrive));
        cloudHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDalneTia();
            }
        });
        if (AccountManager.getInstance().isGuest()) {
            cloudHeader.disable();
        }

        systemAppHeader = new LabelHeader(activity);
        systemAppHeader.setIcon(R.drawable.ic_folder_private);
        systemAppHeader.setLabel(getResources().getString(R.string.system_app));
        systemAppHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemApps();
            }
        });
        if (AccountManager.getInstance().isGuest()) {
            systemAppHeader.disable();
        }

        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View v,
                                           int position,
                                           long id
            ) {
                // Long presses on header rows return false, so they are not consumed.
                if (position < listView.getHeaderViewsCount()) {
                    return false;
                }
                // 只有收藏列表中的资源可以长按
                if (position - listView.getHeaderViewsCount() < resources.size()) {
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof Resource) {
                        Resource folder = (Resource) item;
                        editResources(folder.getTopsign() == 1 ? 1 : 0);
                    }
                }
                // Every long press below the headers is consumed, even on rows that open nothing.
                return true;
            }
        });

        listView.setOnItemClickListener(this);
        listView.setHasMoreData(false);
        listView.setRefreshEnabled(false);

        // Footer paging starts disabled. Login, tab switches and loader callbacks turn it on.
        listFooter = new ListFooter(activity);
        listFooter.setOnLoadMoreListener(this);
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);

        initManualInput(view);
        initExtraViews();
    }

    /**
     * Acts only for catalog 100000001 with a key. The folder and zip are found by the app id that
     * stripPrefix derives from the key.
     */
    private void deleteLocalSubscript(String cataId, String key) {
        if ("100000001".equals(cataId) && key != null) {
            String appId = stripPrefix(key);
            String zipPath = SUBSCRIPT_TEMP_DIR + appId + ".zip";
            File folder = new File(SUBSCRIPT_DIR + appId);
            File zipFile = new File(zipPath);
            if (folder.exists()) {
                FileUtils2.delete(folder);
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    /**
     * OK retries the extraction with the same archive, app id and title.
     */
    private void showUnzipFailedDialog(final String zipPath, final String appId, final String title) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("\u4e13\u9898\u89e3\u538b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u8fdb\u884c\u89e3\u538b\uff01");
        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                unzipSubscript(zipPath, appId, title);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null).show();
    }

    /**
     * Shows a non-cancelable progress dialog while extracting. On success, image paths are
     * rearranged and the local page opens. On error, the retry dialog appears.
     */
    private void unzipSubscript(final String zipPath, final String appId, final String title) {
        ZipHelper extractor = new ZipHelper();
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitle("\u63d0\u793a");
        dialog.setMessageText("\u4e13\u9898\u5305\u6b63\u5728\u89e3\u538b\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
        dialog.setCancelable(false);
        extractor.setListener(new ZipHelper.ZipCallback() {
            @Override
            public void onStart() {
                unzipping = true;
                dialog.show();
            }

            @Override
            public void onFinish(File[] files) {
                unzipping = false;
                fixImagePaths(appId);
                openLocalSubscript(appId, title);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                unzipping = false;
                showUnzipFailedDialog(zipPath, appId, title);
                dialog.dismiss();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        File file = new File(zipPath);
        if (file.exists()) {
            // If the archive is missing, nothing starts, so no dialog appears and unzipping stays
            // false.
            extractor.extractAsync(file, SUBSCRIPT_DIR, "ZIP_PASSWORD_PLACEHOLDER", true);
        }
    }

    /**
     * Fills the Result from the JSON reply. "result" becomes the status, with 0 taking "errorMsg";
     * otherwise page, total pages, item count and channel list are packed into a ListData. Parse
     * errors are printed and leave whatever was already set.
     */
    private void parseRecommend(Result result) {
        try {
            String rawData = result.getRawData();
            JSONObject object = new JSONObject(rawData);
            int status = object.optInt("result");
            result.setStatus(status);
            if (status == 0) {
                result.setMessage(object.optString("errorMsg"));
            } else {
                ListData<RecommendResource> data = new ListData<>();
                int page = object.optInt("cpage");
                int pageCount = object.optInt("totalPage");
                int count = object.optInt("count");
                ArrayList<RecommendResource> list = new ArrayList<>();
                parseChannelList(list, object.optJSONArray("channelList"));
                data.setPage(page);
                data.setPageCount(pageCount);
                data.setList(list);
                data.setAllCount(count);
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sources 0 and 2 go through login to BookDetailActivity with type 6 and the item's detail
     * URL. Other sources open the OPDS detail only when Book.isFromShuCheng accepts them.
     */
    private void openSharedBook(final SharedData sharedData) {
        int source = sharedData.getSource();
        if (source != 0 && source != 2) {
            if (Book.isFromShuCheng(source)) {
                Intent intent = new Intent(activity, OpdsBookDetailActivity.class);
                intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_UID, sharedData.getBookuid());
                activity.startActivity(intent);
            }
        } else {
            AccountManager
                    .getInstance()
                    .requireLogin(this,
                       new LoginTask() {
                           @Override
                           public void run() {
                               AccountManager
                                       .getInstance()
                                       .requireLogin(MyAndFriendsSubDataFragment.this,
                                               new LoginTask() {
                                                   @Override
                                                   public void run() {
                                                       Bundle bundle = new Bundle();
                                                       bundle.putInt("type", 6);
                                                       bundle.putString("detailUrl", sharedData.getInterfdetailurl());
                                                       Intent intent = new Intent(activity, BookDetailActivity.class);
                                                       intent.putExtras(bundle);
                                                       activity.startActivity(intent);
                                                       pendingSharedData = null;
                                                   }
                                               }
                                       );
                           }
                       }
                    );
        }
    }

    /**
     * Turns the "msg" array into SubscribePublicCnt objects with Gson and sets status 1. A missing
     * array or bad JSON leaves the Result unchanged.
     */
    private void parseSubscribeCounts(Result result) {
        if (result == null) {
            return;
        }
        try {
            JSONArray array = new JSONObject(result.getRawData()).optJSONArray("msg");
            if (array == null) {
                return;
            }
            new ArrayList<>();
            List list = (List) GsonHolder.get().fromJson(array.toString(),
                    new TypeToken<List<SubscribePublicCnt>>() {}.getType());
            result.setStatus(1);
            result.setData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one entry into the package's images folder under destName, 1 KB at a time, then
     * deletes the original. A missing images folder makes the output stream fail, and the original
     * is kept.
     */
    private void extractFile(String destName, String fileName, String folderName) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(SUBSCRIPT_DIR + File.separator + folderName, fileName);
            if (!file.exists()) {
                return;
            }
            bis = new BufferedInputStream(new FileInputStream(file));
            bos = new BufferedOutputStream(new FileOutputStream(new File(
                    SUBSCRIPT_DIR + File.separator + folderName + File.separator + "images", destName)));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
                bos.flush();
            }
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Colors a pair of tab buttons: white for the selected one, blue for the other.
     */
    private void setTabColors(RadioButton selected, RadioButton unselected) {
        selected.setTextColor(activity.getResources().getColor(R.color.white));
        unselected.setTextColor(activity.getResources().getColor(R.color.blue_0099ff));
    }

    /**
     * Removes the first entry whose key equals selectedResource's key and reports whether one was
     * found. selectedResource must be set.
     */
    private boolean removeSelected(List<Resource> folderResource) {
        for (int i = 0; i < folderResource.size(); i++) {
            if (selectedResource.getKey().equals(folderResource.get(i).getKey())) {
                folderResource.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the URL through ParamPostTask, adding form parameters only when given. Callers here
     * pass null.
     */
    private void postUrl(String url, List<NameValuePair> params) {
        ParamPostTask task = new ParamPostTask(activity);
        if (params != null) {
            task.setParams(params);
        }
        task.execute(new String[]{url});
    }

    /**
     * Maps each entry of the add menu to its action. The popup opens as a dropdown under the view
     * unless showAtTop is requested.
     */
    private void showAddPopup(View view, boolean showAtTop) {
        AddMenuPopup popup = new AddMenuPopup(getActivity());
        popup.setMenu(R.array.home_popup_Add);
        popup.setOnMenuClickListener(new AddMenuListener() {
            @Override
            public void onShareStudyRoom() {
                shareStudyRoom();
            }

            @Override
            public void onCreateGroup() {
                createGroup();
            }

            @Override
            public void onSwitchMode() {
                openModeFragment();
            }

            @Override
            public void onAddResource() {
                Intent intent = new Intent(activity, AddResourceActivity.class);
                MyAndFriendsSubDataFragment.this.startActivityForResult(intent, REQUEST_ADD_RESOURCE);
            }

            @Override
            public void onStudyRoom() {
                pushStudyRoom();
            }

            @Override
            public void onEditResources() {
                editResources(0);
            }

            @Override
            public void onScan() {
                openScanner();
            }

            @Override
            public void onAppMarket() {
                openAppMarket();
            }

            @Override
            public void onCreateSubject() {
                createSubject();
            }

            @Override
            public void onCreateFolder() {
                createFolder();
            }

            @Override
            public void onInvitationCode() {
                AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new LoginTask() {
                    @Override
                    public void run() {
                        openInvitationCode();
                    }
                });
            }

            @Override
            public void onCreateCourse() {
                createCourse();
            }
        });
        if (showAtTop) {
            popup.showAtTop(view);
        } else {
            popup.showAsDropDown(view);
        }
    }

    /**
     * Opens the talent's resource page in ResourceContainerFragment, passing name, puid, tid and
     * the parcelable TalentData.
     */
    private void openTalent(TalentData td) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", ResourceContainerFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", td.getName());
        bundle.putParcelable("talentData", td);
        bundle.putString("puid", td.getPuid());
        bundle.putString("uid", td.getTid());
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * The app id is the text after the last "/" of the detail URL, for example ".../abc123" gives
     * "abc123". A recorded download opens or unzips the package, an existing folder alone opens
     * it, and anything else returns false.
     */
    private boolean openLocalSharedData(SharedData sharedData) {
        DownloadManager taskDao = DownloadManager.getInstance(activity);
        String interfdetailurl = sharedData.getInterfdetailurl();
        int pos = interfdetailurl.lastIndexOf("/");
        if (pos != -1) {
            String appId = interfdetailurl.substring(pos + 1);
            if (appId != null) {
                String zipPath = SUBSCRIPT_TEMP_DIR + appId + ".zip";
                DownloadTask task = taskDao.findTask(appId);
                File indexFile = new File(SUBSCRIPT_DIR + appId);
                if (task != null) {
                    if (indexFile.exists()) {
                        openLocalSubscript(appId, sharedData.getTitle());
                        return true;
                    }
                    unzipSubscript(zipPath, appId, sharedData.getTitle());
                    return true;
                }
                if (indexFile.exists()) {
                    openLocalSubscript(appId, sharedData.getTitle());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * tag 2 picks WebAppCommonViewer and any other tag WebAppViewerActivity. The same tag is also
     * the client-tool value.
     */
    private void openSharedWeb(SharedData data, int tag) {
        Intent intent;
        if (tag == 2) {
            intent = new Intent(activity, WebAppCommonViewer.class);
        } else {
            intent = new Intent(activity, WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(tag);
        params.setUrl(data.getInterfdetailurl());
        params.setTitle(data.getTitle());
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * The folder's favorite count decides the path. A positive count asks for confirmation with
     * that count in the message; zero unsubscribes at once. The resource's contents must be a
     * FolderInfo.
     */
    public void deleteFolder(int position, final Resource resource) {
        int countNum = folderCountProvider.getCount(((FolderInfo) resource.getContents()).getCfid());
        if (countNum > 0) {
            final CustomerDialog myDialog = new CustomerDialog(activity);
            myDialog.setMessageText("该文件夹有" + countNum + "个收藏，是否全部删除？");
            myDialog.setNegativeButton(getString(R.string.comment_cancle),
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               myDialog.dismiss();
                           }
                       }
            );
            myDialog.setPositiveButton(getString(R.string.comment_ok),
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               listView.closeOpenedItems();
                               unsubscribe(resource);
                           }
                       }
            );
            myDialog.show();
        } else {
            listView.closeOpenedItems();
            unsubscribe(resource);
        }
    }

    @Override
    public void onLoadMore() {
        // Sets loadingMore before loading, so the loaders take the next shuffled page rather than
        // refreshing.
        loadingMore = true;
        if (loadType == 0) {
            loadRecommend(false);
        } else if (loadType == 1) {
            loadSharedData(false);
        } else {
            loadTalents(false);
        }
    }

    /**
     * Matches counts to talents by puid with a nested loop, so a page of 20 talents and 20 counts
     * takes 400 comparisons. Talents without a match keep the 0 set before the request.
     */
    private void onSubscribeCountsLoaded(Result result, List<TalentData> talentDatas) {
        if (result != null && result.getStatus() == 1) {
            for (SubscribePublicCnt cnt : (ArrayList<SubscribePublicCnt>) result.getData()) {
                for (TalentData data : talentDatas) {
                    if (StringUtils3.isEqual(data.getPuid(), cnt.getPuid())) {
                        data.setSubCnt(cnt.getCnt());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates recommend paging from a successful result and appends its rows. A failure on the
     * recommend tab shows the footer error.
     */
    private void handleRecommendResult(Result result, int page, boolean isRefresh) {
        if (result.getStatus() == 1) {
            ListData<RecommendResource> data = (ListData<RecommendResource>) result.getData();
            int allCount = data.getAllCount();
            // Rounds up: an allCount of 45 gives 45/20 = 2, and the remainder 5 makes it 3 pages.
            int pageCount = allCount / 20;
            if (allCount % 20 != 0) {
                pageCount++;
            }
            if (isRefresh) {
                recommendResources.clear();
            }
            recommendPageCount = pageCount;
            // The page list is rebuilt on the first load, when it is exhausted, or on refresh. The
            // page just loaded is then removed, so 3 pages with page 2 loaded leaves something
            // like [3, 1].
            if (recommendLoadCount <= 1 || recommendPages.isEmpty() || isRefresh) {
                shuffleRecommendPages(recommendPageCount);
            }
            // Integer.decode produces an Integer object, so remove(Object) deletes that page
            // number rather than the element at that index.
            recommendPages.remove(Integer.decode("" + page));
            recommendResources.addAll(data.getList());
            // A refresh that landed on the last page disables the footer view itself, not just its
            // loading.
            if (isRefresh && recommendPageCount == page) {
                listFooter.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
            recommendLoadCount++;
            if (loadType == 0) {
                // The empty-list message depends on the recommend paging state.
                if (recommendPages.size() <= 0) {
                    if (recommendResources.isEmpty()) {
                        listFooter.setLoadEnable(true);
                        // A fixed message is shown when every page is loaded and no recommendation
                        // exists.
                        listFooter.showMessage("\u6682\u65e0\u63a8\u8350\u6536\u85cf");
                    }
                } else {
                    listFooter.setLoadEnable(true);
                }
            }
            afterRecommendLoaded(data.getList());
        } else if (loadType == 0) {
            listFooter.showError();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps subscription rows only while the recommend tab is showing, and redraws on any
     * successful result.
     */
    private void handleRecommendSubscripResult(Result result) {
        if (result.getStatus() == 1) {
            ArrayList data = (ArrayList) result.getData();
            if (data != null && !data.isEmpty() && loadType == 0) {
                recommendSubscripData.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void parseStatus(Context context, int id, Result result) {
        DataParser.parseResultStatus(context, result);
    }

    /**
     * An empty resource id opens nothing. For an app in catalog 100000001 the first five
     * characters of the id are dropped, so "12345678" becomes "678". The title comes from the app
     * name or the RSS channel name.
     */
    private void openRelative(String resourceId, Object appOrRss, String cataId) {
        if (StringUtils3.isEmpty(resourceId)) {
            return;
        }
        String name;
        if (appOrRss instanceof AppInfo) {
            AppInfo info = (AppInfo) appOrRss;
            if (info.getCataId().equals("100000001")) {
                resourceId = resourceId.substring(5);
            }
            name = info.getName();
        } else if (appOrRss instanceof RssChannelInfo) {
            name = ((RssChannelInfo) appOrRss).getChannel();
        } else {
            name = "";
        }
        // Same pattern as RELATIVE_URL: resource id first, catalog id second.
        String url = String.format("https://market.example/circlemarket/relative?resourceId=%s&cataid=%s", resourceId, cataId);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils3.isEmpty(name)) {
            params.setTitle(name);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Static way for other code to ask for a folder reload. It sends the action
     * RefreshFolderReceiver listens for, and a null context sends nothing.
     */
    public static void refreshResource(Context context) {
        Logger.log(MyAndFriendsSubDataFragment.class.getSimpleName() + " ->  refreshResource2() start");
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent("action_broadcast_resource_refresh_folder"));
        Logger.log(MyAndFriendsSubDataFragment.class.getSimpleName() + " ->  refreshResource2() end");
    }

    /**
     * Each array element is converted separately, so a bad or unconvertible entry is skipped
     * without losing the others. A null or empty array adds nothing.
     */
    public static void parseChannelList(List<RecommendResource> list, JSONArray array) {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    Resource resource = ResourceParser.toResource(array.getJSONObject(i));
                    if (resource != null) {
                        RecommendResource recommendResource = new RecommendResource();
                        recommendResource.setResource(resource);
                        list.add(recommendResource);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the resource keys with commas into a "courseId" UTF-8 part, for example keys a, b, c
     * give "a,b,c". Entries without a resource are skipped.
     */
    private void addCourseIds(List<RecommendResource> list, MultipartEntity entity) {
        int size = list.size();
        String courseIds = "";
        for (int i = 0; i < size; i++) {
            Resource resource = list.get(i).getResource();
            if (resource != null) {
                if (i == size - 1) {
                    courseIds = courseIds + resource.getKey();
                } else {
                    courseIds = courseIds + resource.getKey() + ",";
                }
            }
        }
        try {
            entity.addPart("courseId", new StringBody(courseIds, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void afterRecommendLoaded(List<RecommendResource> list) {
    }

    private void initExtraViews() {
    }

    private void releaseViews() {
    }

    public FolderShelfFragment getFolderShelfFragment() {
        return null;
    }

    public void openScanner() {
    }

    /**
     * Adapter callbacks for the recommended rows: matching subscription data, subscribing and
     * collecting.
     */
    public class RecommendActionListener implements FolderResourceAdapter.RecommendCallbacks {
        @Override
        public RecommendSubscripData findSubscripData(Resource resource) {
            // Linear search matching the resource key to each entry's mooc course id. The first
            // match wins, and null means none.
            for (RecommendSubscripData data : recommendSubscripData) {
                if (StringUtils3.isEqual(resource.getKey(), data.getMooc_courseId())) {
                    return data;
                }
            }
            return null;
        }

        @Override
        public void onSubscribe(Resource resource) {
            // Unlike ResourceActionListener.onSubscribe, this path does not go through
            // requireLogin or the user-name check. Success redraws and shows the server message.
            DownloadManager.getInstance().subscribe(getActivity(), resource, new DownloadManager.ResourceClickListener() {
                @Override
                public void onSuccess(Context context, List<Resource> list, boolean success, String message) {
                    adapter.notifyDataSetChanged();
                    ToastUtil.showMessage(getActivity(), message);
                }

                @Override
                public void onFailure(Context context, List<Resource> list, boolean success, String message) {
                }

                @Override
                public void onStart() {
                }
            });
        }

        @Override
        public void onCollect(Resource resource) {
            // The wait indicator is shown when collecting starts and hidden when the result
            // arrives, together with a redraw and the returned message.
            new ResourceCollector().collect(getActivity(), resource, new ResourceCollector.Callback() {
                @Override
                public void onResult(int code, String message) {
                    pbWait.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showMessage(getActivity(), message);
                }

                @Override
                public void onStart() {
                    pbWait.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Registered once per fragment instance by registerSystemAppReceiver. A matching action
     * reloads the folder list while the fragment is attached.
     */
    public class SystemAppEditReceiver extends BroadcastReceiver {
        public SystemAppEditReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()
                    && StringUtils3.isEqual("com.elnoren.mobile.resource.ui.SystemAppEditActivity", intent.getAction())) {
                loadFolderResources();
            }
        }
    }

    /**
     * Receives the broadcasts sent by refreshFolderIfChanged and refreshResource, and reloads the
     * folder list while the fragment is attached.
     */
    public class RefreshFolderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("RefreshReceiver", "has received *********");
            if (isAdded()) {
                loadFolderResources();
            }
        }
    }

    /**
     * Handles one page of shared data. refresh decides whether the new page replaces the list or
     * is appended.
     */
    public class SharedDataLoaderCallback implements LoaderManager.LoaderCallbacks<TData<SharedDataList>> {
        public boolean refresh;

        public SharedDataLoaderCallback(boolean isRefresh) {
            refresh = isRefresh;
        }

        @Override
        public void onLoadFinished(Loader<TData<SharedDataList>> loader, TData<SharedDataList> result) {
            // The loader is destroyed at once, so the next loadSharedData creates a new one
            // instead of receiving this cached result again.
            getLoaderManager().destroyLoader(LOADER_SHARED_DATA);
            if (result.getResult() == 1) {
                initRecommendTag();
                if (result.getData() != null) {
                    // An empty page leaves the list and total as they were. Only a non-empty page
                    // updates sharedDataCount and adds items.
                    if (result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                        sharedDataCount = result.getData().getAllCount();
                        if (refresh) {
                            sharedDataList.clear();
                        }
                        sharedDataList.addAll(result.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                    if (loadType == 1) {
                        listFooter.setLoadEnable(true);
                        if (sharedDataList.size() >= sharedDataCount) {
                            // The "no friend collections" message needs both a null list and
                            // nothing held; otherwise a complete list shows "no more".
                            if (result.getData().getList() == null && sharedDataList.isEmpty()) {
                                listFooter.showMessage(activity.getString(R.string.bookCollections_noFirendCollections));
                            } else {
                                listFooter.showNoMore();
                            }
                        } else {
                            listFooter.showLoading();
                        }
                    }
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showMessage(activity.getString(R.string.bookCollections_noFirendCollections));
                }
            } else {
                // A failure toasts the server message or a generic one, and shows the footer error
                // only on the shared tab.
                String errorMsg = result.getErrorMsg();
                String message = StringUtils3.isEmpty(errorMsg)
                        ? activity.getString(R.string.exception_data_get_error) : errorMsg;
                ToastUtil.show(activity, message);
                if (loadType == 1) {
                    listFooter.setLoadEnable(true);
                    listFooter.showError();
                }
            }
        }

        @Override
        public Loader<TData<SharedDataList>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, SharedDataList.class);
        }

        @Override
        public void onLoaderReset(Loader<TData<SharedDataList>> loader) {
        }
    }

    /**
     * One callback type serves three loaders. The (page, refresh) constructor is for recommend
     * pages, the talent-list constructor for subscriber counts, and the field-map constructor for
     * recommend subscription data.
     */
    public class ResultLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        public List<TalentData> talents = new ArrayList<>();
        public int page;
        public boolean refresh;
        public HashMap<String, String> fieldsMap;

        public ResultLoaderCallback(int page, boolean isRefresh) {
            this.page = page;
            refresh = isRefresh;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed before dispatch, so a later initLoader with this id builds a
            // fresh loader.
            getLoaderManager().destroyLoader(loader.getId());
            int id = loader.getId();
            if (id == LOADER_RECOMMEND) {
                handleRecommendResult(result, page, refresh);
            } else if (id == LOADER_RECOMMEND_SUBSCRIP) {
                handleRecommendSubscripResult(result);
            } else if (id == LOADER_SUBSCRIBE_COUNT) {
                onSubscribeCountsLoaded(result, talents);
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            // Both branches build a DataLoader that reports to this fragment. The subscription
            // loader also carries fieldsMap in its arguments.
            if (id != LOADER_RECOMMEND_SUBSCRIP) {
                loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(MyAndFriendsSubDataFragment.this);
            } else {
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(MyAndFriendsSubDataFragment.this);
            }
            return loader;
        }

        public ResultLoaderCallback(List<TalentData> talentDatas) {
            talents = talentDatas;
        }

        public ResultLoaderCallback(HashMap<String, String> fields) {
            fieldsMap = fields;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Handles one page of talents. refresh decides whether the page replaces talentList or is
     * appended.
     */
    public class TalentLoaderCallback implements LoaderManager.LoaderCallbacks<TData<TalentDataList>> {
        public boolean refresh;

        public TalentLoaderCallback(boolean isRefresh) {
            refresh = isRefresh;
        }

        @Override
        public void onLoadFinished(Loader<TData<TalentDataList>> loader, TData<TalentDataList> result) {
            getLoaderManager().destroyLoader(LOADER_TALENT);
            if (result.getResult() == 1) {
                initRecommendTag();
                if (result.getData() != null && result.getData().getList() != null
                        && !result.getData().getList().isEmpty()) {
                    List<TalentData> list = result.getData().getList();
                    // Counts are reset to 0 before loadSubscribeCounts fills them, so talents
                    // missing from the count reply show 0.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSubCnt(0);
                    }
                    loadSubscribeCounts(list);
                    if (refresh) {
                        talentList.clear();
                    }
                    // Page bookkeeping follows the page number the server reports, not the one
                    // requested.
                    talentPageCount = result.getData().getPageCount();
                    if (talentLoadCount <= 1 || talentPages.isEmpty() || refresh) {
                        shuffleTalentPages(talentPageCount);
                    }
                    // As in handleRecommendResult, Integer.decode makes this remove the page
                    // number and not an index.
                    talentPages.remove(Integer.decode("" + result.getData().getPage()));
                    talentList.addAll(list);
                    if (refresh && talentPage == result.getData().getPage()) {
                        listFooter.setEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                    talentLoadCount++;
                    if (loadType == 2) {
                        if (talentPages.size() <= 0) {
                            listFooter.showNoMore();
                        } else {
                            listFooter.setLoadEnable(true);
                        }
                    }
                }
            } else {
                // A failure toasts the message. On the talent tab the footer stays enabled and
                // shows "no more" only when nothing is held; on other tabs it shows "no more".
                String errorMsg = result.getErrorMsg();
                String message = StringUtils3.isEmpty(errorMsg)
                        ? activity.getString(R.string.exception_data_get_error) : errorMsg;
                ToastUtil.show(activity, message);
                if (loadType == 2) {
                    listFooter.setLoadEnable(true);
                    if (talentList.isEmpty()) {
                        listFooter.showNoMore();
                    }
                } else {
                    listFooter.showNoMore();
                }
            }
        }

        @Override
        public Loader<TData<TalentDataList>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, TalentDataList.class);
        }

        @Override
        public void onLoaderReset(Loader<TData<TalentDataList>> loader) {
        }
    }

    /**
     * Swipe-menu actions on folder rows: subscribe, delete, move, edit, more, pin and refresh.
     */
    public class ResourceActionListener implements FolderResourceAdapter.ResourceCallbacks {
        @Override
        public void onSubscribe(final Resource resource) {
            AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new LoginTask() {
                @Override
                public void run() {
                    // Stops here when the user-name check does not pass.
                    if (!UserNameChecker.requireCompleteUserName(getContext(), false)) {
                        return;
                    }
                    DownloadManager.getInstance().subscribe(getActivity(), resource, new DownloadManager.ResourceClickListener() {
                        @Override
                        public void onSuccess(Context context, List<Resource> list, boolean success, String message) {
                            if (success) {
                                ToastUtil.show(activity, message);
                            }
                        }

                        @Override
                        public void onFailure(Context context, List<Resource> list, boolean success, String message) {
                        }

                        @Override
                        public void onStart() {
                        }
                    });
                }
            });
        }

        @Override
        public void onDelete(int position, final Resource resource) {
            // Folders (catalog 100000017) go through deleteFolder. Other items get a confirmation
            // whose wording marks deletion when the user authored a 100000001 item.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                deleteFolder(position, resource);
            } else {
                CustomerDialog dialog = new CustomerDialog(activity);
                String alert = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                dialog.setMessageText(StringUtils3.isEqual(resource.getCataid(), "100000001")
                        && ResourceClassBridge.parseAuthorPuid(resource.getContent()) != null
                        && ResourceClassBridge.parseAuthorPuid(resource.getContent())
                                              .equals(AccountManager.getInstance().getAccount().getPuid())
                        ? getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)") : alert);
                dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface di, int which) {
                                   di.dismiss();
                                   listView.closeOpenedItems();
                               }
                           }
                );
                dialog.setPositiveButton(getString(R.string.something_xuexitong_ok),
                           new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface di, int which) {
                                   listView.closeOpenedItems();
                                   unsubscribe(resource);
                               }
                           }
                );
                dialog.show();
            }
        }

        @Override
        public void onMove(int position, Resource resource) {
            // The row is closed and the resource remembered before choosing between system-app
            // editing and the move dialog.
            listView.closeOpenedItems();
            selectedResource = resource;
            AppInfo info = ResourceClassBridge.toAppInfo(resource);
            // 系统应用走编辑页，其他资源弹出移动文件夹对话框
            if (info != null && (StringUtils3.isEqual(info.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_book_mark))
                    || StringUtils3.isEqual(info.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_course))
                    || StringUtils3.isEqual(info.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_cloud))
                    || StringUtils3.isEqual(info.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_down)))) {
                editSystemApp(resource);
            } else {
                showMoveDialog(position);
            }
        }

        @Override
        public void onEdit(int position, Resource resource) {
            listView.closeOpenedItems();
            // Only folders open the edit screen, receiving the folder resource as "resFolder".
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                Intent intent = new Intent(activity, CreateFolderActivity.class);
                intent.putExtra("resFolder", resource);
                startActivity(intent);
            }
        }

        @Override
        public void onSharedResourceClick() {
            // Records an analytics event for opening the shared resources.
            new Resource().setCataid("SHAREDDATA_TAG");
            MobclickAgent.onEvent(activity, "getIntoSharedResource");
        }

        @Override
        public void onMore(int position, Resource resource) {
            // Shows the resource information through ResourceMenuHelper and closes the swiped row.
            ResourceMenuHelper.showResourceInfo(activity, resource);
            listView.closeOpenedItems();
        }

        @Override
        public void onSubscriptionCenterClick() {
            openSubscriptionCenter();
        }

        /**
         * Flips the pin flag locally, posts the matching cancel or set URL, stores the new flag in
         * ResourceDao and reloads the list so the new order shows.
         */
        @Override
        public void onToggleTop(Resource resource) {
            listView.closeOpenedItems();
            if (resource.getTopsign() == 1) {
                resource.setTopsign(0);
                postUrl(ApiUrls2.cancelTopUrl(AccountManager.getInstance().getAccount().getUid(), resource.getKey(),
                        resource.getCataid(), resource.getCfid()), null);
            } else {
                resource.setTopsign(1);
                postUrl(ApiUrls2.setTopUrl(AccountManager.getInstance().getAccount().getUid(), resource.getKey(),
                        resource.getCataid(), resource.getCfid()), null);
            }
            ResourceDao.getInstance(activity)
                             .updateTopSign(resource.getOwner(), resource.getCataid(), resource.getKey(),
                                     resource.getTopsign());
            loadFolderResources();
        }

        @Override
        public void onRefresh() {
            // Clears loadingMore so the loaders use the refresh page logic rather than the head of
            // the shuffled page list.
            loadingMore = false;
            if (loadType == 0) {
                loadRecommend(true);
            } else if (loadType == 1) {
                loadSharedData(true);
            } else {
                loadTalents(true);
            }
        }
    }
}
