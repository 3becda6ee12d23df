/*
 * Shows the resources of one group folder in a RecyclerView and opens or collects them on tap.
 * onCreateView reads the group and folder from the arguments and builds the views in initView. It
 * then calls loadResources, which starts a loader whose id is the folder's cfid cast to int.
 * completeListener parses that loader's result into Resource objects and filters it, and
 * onLoadFinished hands the result to applyResult, which refills the list the adapter was built
 * with. initView must run before loadResources, because loading toggles loadingView and
 * reloadView.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.ListFooter;

import app.api.ApiUrls2;
import app.cloud.upload.DalneTiaUtils;
import app.course.list.ResourceCollector;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceUtils;
import app.media.ListUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 社群资源列表Fragment
 */
public class GroupResourceFragment extends BaseFragment {
    /**
     * Read from the "group" argument; loadResources calls group.getId(), so the arguments must
     * carry a group before the first load.
     */
    public Group group;
    public Resource folder;
    public RecyclerView resourceList;
    public TextView emptyView;
    public View loadingView;
    public View reloadView;
    public ListFooter footer;
    public ResourceAdapter adapter;
    /**
     * Passed to the adapter in initView; applyResult clears and refills this same instance and
     * then notifies the adapter.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Opens any tapped resource that is neither the sub-folder cataid nor cloud-disk content, with
     * a login step.
     */
    public ResourceLauncher helper = new ResourceLauncher();

    /**
     * The bundle should hold Parcelables under the keys "group" and "folder", which onCreateView
     * reads back.
     */
    public static GroupResourceFragment newInstance(Bundle bundle) {
        GroupResourceFragment fragment = new GroupResourceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, group and folder stay null when loadResources runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            group = bundle.getParcelable("group");
            folder = bundle.getParcelable("folder");
        }
        View rootView = inflater.inflate(R.layout.fragment_group_resource_list, container, false);
        initView(rootView);
        // Called only after initView, since it sets the visibility of views that initView looks
        // up.
        loadResources();
        return rootView;
    }

    /** 初始化界面 */
    private void initView(View rootView) {
        //资源列表
        resourceList = (RecyclerView) rootView.findViewById(R.id.rv_resource);
        resourceList.setHasFixedSize(true);
        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resourceList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Switches the audio player window as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
            }
        });
        adapter = new ResourceAdapter(getActivity(), resources);
        adapter.setListener(new ResourceAdapter.OnResourceActionListener() {
            @Override
            public void onSubscribe(Resource resource) {
                // Lets the user pick a target folder and collects the resource there; onStart
                // shows the loading overlay and onResult hides it, redraws the rows and toasts the
                // message.
                ResourceCollector.pickFolderAndCollect(getActivity(), resource, new ResourceCollector.ResultCallback2() {
                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(Result result) {
                        // Once isFinishing reports true, the callback skips all view updates.
                        if (isFinishing()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        ToastUtils2.showToast(getActivity(), result.getMessage());
                    }
                });
            }

            @Override
            public void onResourceOption(Resource resource) {

            }

            @Override
            public void onItemClick(Resource resource) {
                // The branch is chosen in order: a resource with this cataid opens a nested
                // resource list for the same group, YunPan content goes to openYunPan, and
                // everything else goes to the launcher.
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    GroupNavigator.openResourceList(getActivity(), group, resource, 1, 64172);
                } else if (resource.getContents() instanceof YunPan) {
                    openYunPan(resource, (YunPan) resource.getContents());
                } else {
                    helper.launchWithLogin(getContext(), GroupResourceFragment.this, resource);
                }
            }
        });

        //创建底部
        footer = new ListFooter(getActivity());
        footer.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        // Load-more starts disabled; updateLoadMoreState turns it on or off later.
        footer.setLoadEnable(false);
        // Once the footer is added, the adapter's item count includes it, which
        // updateLoadMoreState subtracts back out.
        adapter.addFooterView(footer);
        resourceList.setAdapter(adapter);

        // The loading overlay id comes from the loader library's resources, not the app's R.
        loadingView = rootView.findViewById(com.fanzhou.R.id.loading_transparent);
        reloadView = rootView.findViewById(R.id.reload);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        emptyView.setText(getString(R.string.topiclist_resoure_nothing));

        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().activateWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // Re-checks the footer on every scroll state change.
                updateLoadMoreState();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /** 更新加载更多状态 */
    private void updateLoadMoreState() {
        // Acts only while the footer status equals 2; for any other status nothing changes.
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Compares the data rows with the visible span, for example 21 items minus 1 footer is
            // 20 rows and positions 3 to 12 give a span of 9, so 20 > 9 enables and triggers
            // load-more; with 5 rows and positions 0 to 5 visible, 5 > 5 is false and it is
            // disabled.
            if (resourceList.getAdapter().getItemCount() - adapter.getFooterViews().size() > (lastVisibleItemPosition - firstVisibleItemPosition)) {
                footer.setLoadEnable(true);
                footer.loadMore();
            } else {
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private boolean canAddDataFolder(Group group) {
        // Any missing group or auth object, or a flag other than exactly 1, counts as having no
        // permission.
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * Converts the YunPan into a file bean, wraps it with the resource's forbid-download flag and
     * an analysis object with bookFrom 2, then hands it to the IDalneTiaService that ARouter
     * resolves.
     */
    private void openYunPan(Resource resource, YunPan yunPan) {
        //将YunPan转换CloudDiskFile1
        DalneTiaFile1 dalneTiaFile1 = DalneTiaUtils.convertToDalneTiaFile(yunPan);
        dalneTiaFile1.setName(yunPan.getName());
        CloudParams cloudFileDetail = new com.elnoren.mobile.dalnetia.bean.CloudParams();
        cloudFileDetail.setDalneTiaFile(dalneTiaFile1);
        cloudFileDetail.setForbidDownload(resource.getForbidDownload());
        YunPanAnalysis panAnalysis = new YunPanAnalysis();
        panAnalysis.setBookFrom(2);
        cloudFileDetail.setAnalysisObject(panAnalysis);
        IDalneTiaService diskService = ARouter.getInstance().navigation(IDalneTiaService.class);
        diskService.startDownload(getContext(), cloudFileDetail);
    }

    /** 获取文件夹资源 */
    public Resource getFolderResource() {
        return folder;
    }

    /** 获取资源列表 */
    public void loadResources() {
        String apiUrl;
        // A cfid of -1 selects the by-type URL with an extra 0 argument; any other cfid uses the
        // plain folder URL; both request page 1.
        if (ResourceUtils.getFolderInfo(folder).getCfid() == -1L) {
            apiUrl = ApiUrls2.recsByTypeUrl(1, group.getId(), ResourceUtils.getFolderInfo(folder).getCfid(), 0);
        } else {
            apiUrl = ApiUrls2.recsUrl(1, group.getId(), ResourceUtils.getFolderInfo(folder).getCfid());
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        // initLoader reuses an existing loader with the same id and keeps its old arguments, so
        // the old one is destroyed first to make onCreateLoader run with the new URL.
        getLoaderManager().destroyLoader((int) ResourceUtils.getFolderInfo(folder).getCfid());
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        // The id is the cfid cast to int, for example -1 stays -1; every callback applies the same
        // cast, so the ids match.
        getLoaderManager().initLoader((int) ResourceUtils.getFolderInfo(folder).getCfid(), bundle, new FolderLoaderCallbacks());
    }

    /** 滚动到顶部 */
    public void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Already at the top, so nothing to do.
        if (firstVisibleItemPosition == 0) {
            return;
        }

        // Viewing rows 200 to 210, for example, jumps straight to row 10 first, so the smooth
        // scroll covers at most about ten rows.
        if (lastVisibleItemPosition > 10) {
            resourceList.scrollToPosition(10);
        }
        //让显示出来的更多数据自动回滑
        resourceList.smoothScrollToPosition(0);
    }

    /** 处理资源加载结果 */
    private void applyResult(Result result) {
        // Status 1 replaces the list and shows the empty text when it ends up empty; any other
        // status keeps the current rows and offers a reload that reruns loadResources.
        if (result.getStatus() == 1) {

            resources.clear();
            if (!ListUtils.isEmpty((Collection) result.getData())) {
                resources.addAll((Collection) result.getData());
            }
            adapter.notifyDataSetChanged();
            if (ListUtils.isEmpty(resources)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadResources();
                }
            });
        }
    }

    /** 文件夹加载回调 */
    public final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int id = loader.getId();
            // Destroying the finished loader means the next loadResources always creates a fresh
            // one.
            getLoaderManager().destroyLoader(id);
            // The overlay is hidden whatever the id, but only a result for the current folder's id
            // is applied.
            loadingView.setVisibility(View.GONE);

            // The int loader id is compared with the cfid cast to int, the same id that
            // loadResources used.
            if (id == (int) ResourceUtils.getFolderInfo(folder).getCfid()) {
                // 加载文件夹资源
                applyResult(data);
            }

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Returns null for any id that does not match the current folder.
            DataLoader loader = null;
            if (id == (int) ResourceUtils.getFolderInfo(folder).getCfid()) {
                loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(completeListener);
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * DataLoader calls this with the loader id and raw result; parsing and filtering happen here,
     * so onLoadFinished receives the filtered list.
     */
    public final DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int arg1, Result result) {
            int id = arg1;
            if (id == (int) ResourceUtils.getFolderInfo(folder).getCfid()) {
                DataParser.parseList3(getActivity(), result, Resource.class);

                // Filtering applies only when the user lacks add-data-folder permission and the
                // parse reported status 1.
                if (!canAddDataFolder(group) && result.getStatus() == 1) {
                    // 无权添加资料夹时，移除等级高于900的应用资源
                    Iterator<Resource> it = ((List<Resource>) result.getData()).iterator();
                    while (it.hasNext()) {
                        Resource r = it.next();
                        if (StringUtils3.isEqual(r.getCataid(), "100000001")) {
                            // Assumes entries with this cataid hold AppInfo contents.
                            AppInfo app = (AppInfo) r.getContents();
                            // Strictly greater than 900: level 950 is removed and level 900 is
                            // kept.
                            if (900 < app.getLevel()) {
                                it.remove();
                                // The contents are cleared only for entries that were removed.
                                r.setContents(null);
                            }
                        }
                    }
                }

            }
        }
    };
}
