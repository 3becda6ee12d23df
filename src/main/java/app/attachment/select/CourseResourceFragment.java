/*
 * Shows a student's course resources for one course, class and folder in a swipe list, with a
 * search bar header and a load-more footer. onCreate reads the arguments written by newInstance,
 * and onCreateView binds the views before the first loadData, because handleResponse uses the
 * adapter, list, footer and empty view. loadData, onRefresh and search each request the list URL
 * and pass a successful parsed answer to handleResponse, which fills the shared resources list and
 * decides what the empty view shows. A tap on a row routes by type: folders open a child listing,
 * some catalog ids open a web viewer with origin parameters, cloud-disk items open an image
 * gallery or a download, and the rest go to ResourceLauncher.
 */
package app.attachment.select;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.misavio.aphone.ui.course.CourseArgs;
import com.elnoren.misavio.aphone.ui.course.CourseResourceDataAdapter;
import com.elnoren.misavio.aphone.ui.course.FolderChildListActivity;
import com.elnoren.misavio.aphone.ui.course.ResourceDataSearchActivity;
import com.elnoren.misavio.model.CourseResourceDataListResponse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.common.ImageObject;
import com.fanzhou.common.PreviewConfig;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.network.ApiClients;
import app.network.Resource2;
import app.base.BaseFragment;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import app.media.ListUtils;
import app.cloud.upload.DalneTiaUtils;
import app.course.list.ResourceLauncher;
import app.course.list.ResourceUtils;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import course.api.CourseApi;
import app.network.request.RequestBuilder;
import e.g.u.courseparams.JsonParamBuilder;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.router.ServiceRouter;
import json.JsonParser;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class CourseResourceFragment extends BaseFragment {

    public static final int MAX_PAGE_SIZE = 2147483647;
    public static final int FIRST_PAGE = 0;
    public static final String TAG = CourseResourceFragment.class.getSimpleName();
    /**
     * The adapter is built over this same list instance, so rows change only through clear or
     * addAll followed by notifyDataSetChanged; taps look up entries here by position.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Holds the data of the latest successful page only; resources accumulates across pages.
     */
    public List<Resource> responseItems = new ArrayList<>();
    public SwipeRecyclerView resourceList;
    public LoadMoreFooter loadMoreFooter;
    public CourseResourceDataAdapter adapter;
    public String courseId, clazzId;
    public String personId;
    public String rootId;
    public String searchKey;
    /**
     * Set by onRefresh and cleared by handleResponse or by a refresh error, so a second refresh
     * started while one is in flight is dropped.
     */
    public boolean refreshing;
    /**
     * Origin id taken from each successful response; it stays null until the first one arrives and
     * feeds the tap's ext info, the web URL parameters and the download analysis.
     */
    public String fromId;
    public TextView emptyView;
    /**
     * The page is 1-based; search and onRefresh reset it to 1, and handleResponse clears the list
     * only when it is 1.
     */
    public int nextPage = 1;
    public StiffSearchBar searchBar;
    /**
     * Chooses the search-result wording and keeps the search bar visible in updateEmptyView;
     * search sets it, and setSearching lets the host set it.
     */
    public boolean searching;
    //调用 search 后置为 false
    public boolean initialSearch = true;
    public ResourceLauncher resourceHelper = new ResourceLauncher();
    /**
     * A tap tags the resource with the origin id before routing it, so whatever viewer opens
     * receives that tag in the ext info.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            final Resource resource = resources.get(position);
            try {
                JSONObject jsonObject = new JSONObject();
                // While fromId is still null, URLEncoder.encode throws a NullPointerException; the
                // catch swallows it and the ext info is left unchanged.
                jsonObject.put("_from_", URLEncoder.encode(fromId, "UTF-8"));
                resource.setExtInfo(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Folders are recognised by the adapter's view type and opened as a new listing rooted
            // at the folder's cfid.
            if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                openFolderList(courseId, String.valueOf(ResourceUtils.getFolderInfo(resource).getCfid()), ResourceUtils.getFolderInfo(resource).getFolderName());
            } else {
                // Every non-folder tap reports a read count first, whatever branch then opens it.
                reportResource(resource);
                // Two catalog ids go to the in-app web viewer, one goes to the cloud-disk path,
                // and every other id goes to ResourceLauncher with a login check.
                if (StringUtils3.isEqual(resource.getCataid(), "100000001") ||
                        Objects.equals(resource.getCataid(), "100000015")) {
                    openResource(resource);
                } else if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {
                    Object contents = resource.getContents();
                    // If the contents are not a YunPan, the tap does nothing beyond the read
                    // report.
                    if (contents instanceof YunPan) {
                        YunPan yunPan = (YunPan) contents;
                        openYunPan(resource, yunPan);
                    }
                } else {
                    resourceHelper.launchWithLogin(getContext(), CourseResourceFragment.this, resource);
                }
            }
        }
    };
    /**
     * The footer and the list both register this listener, so either trigger fetches the page held
     * in nextPage.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    /**
     * The text comes first: search wording when searching and either search() has run or the host
     * is the search activity, else the shared-folder tip when rootId is set, else the no-upload
     * tip. Visibility follows from the adapter's item count.
     */
    private void updateEmptyView() {
        FragmentActivity activity = getActivity();
        if (searching && (!initialSearch || activity instanceof ResourceDataSearchActivity)) {
            emptyView.setText(R.string.common_no_search_result);
        } else {
            if (!StringUtils3.isEmpty(rootId)) {
                emptyView.setText(com.elnoren.mobile.R.string.no_share_file_tip);
            } else {
                emptyView.setText(getString(com.elnoren.mobile.R.string.no_upload_material));
            }
        }
        // On a plain first load with no items only the empty view is shown; the list and search
        // bar keep whatever visibility they had.
        if (adapter.getItemCount() < 1) {
            //搜索后无结果时仍显示列表和搜索框
            if (searching && !initialSearch) {
                resourceList.setVisibility(View.VISIBLE);
                searchBar.show();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (searching) {
                searchBar.show();
            } else {
                searchBar.hide();
            }
            resourceList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public boolean isResourceListEmpty() {
        return ListUtils.isEmpty(resources);
    }

    /**
     * The footer starts hidden; checkLoadMore shows it only when the content is longer than one
     * screen.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        resourceList.addFooterView(loadMoreFooter);
        resourceList.setLoadMoreView(loadMoreFooter);
        resourceList.setAutoLoadMore(true);
        loadMoreFooter.setListener(loadMoreListener);
        resourceList.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }

    /**
     * Without arguments the defaults stay (page 1, null ids); with a bundle that lacks
     * "mNextPage", getInt yields 0, so handleResponse would not clear the list before adding.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            nextPage = args.getInt("mNextPage");
            courseId = args.getString("courseId");
            searchKey = args.getString("searchKey");
            this.rootId = args.getString("rootId");
            this.clazzId = args.getString("clazzId");
            this.personId = args.getString("personId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be bound before loadData runs, because its answer is drawn into the
        // adapter, list and empty view.
        View root = inflater.inflate(com.elnoren.mobile.R.layout.student_course_data_resource_fragment, container, false);
        bindViews(root);
        loadData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the request URL from the current fields; after a verification step, the parser's
     * callback runs loadData again with whatever the fields hold at that time.
     */
    private void loadData() {
        final String key = searchKey; // an answer asked for before a later search() is not drawn over that search's list
        String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, nextPage, clazzId, personId);
        new RequestBuilder()
                .parser(new VerifyBodyParser<CourseResourceDataListResponse>(this, () -> {
                    loadData();
                }) {
                    @Override
                    public CourseResourceDataListResponse parseText(String text) throws IOException {
                        return JsonParser.getInstance().fromJson(text, CourseResourceDataListResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResourceDataList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                        // Loading and error states are ignored; only a success whose captured key
                        // still equals the current searchKey reaches handleResponse.
                        if (response.isLoading()) {

                        } else if (response.isSuccess() && Objects.equals(key, searchKey)) {
                            handleResponse(response.data);
                        } else if (response.isError()) {

                        }
                    }
                });
    }

    /**
     * The refreshing flag drops repeat calls while one refresh is in flight. It is cleared on
     * error, or in handleResponse.
     */
    public void onRefresh() {
        if (refreshing) return;
        refreshing = true;

        // Resetting to page 1 makes handleResponse clear the old rows before adding the fresh
        // first page.
        loadMoreFooter.hide();
        nextPage = 1;

        String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, nextPage, clazzId, personId);
        new RequestBuilder()
                .parser(new VerifyBodyParser<CourseResourceDataListResponse>(this, () -> {
                    onRefresh();
                }) {
                    @Override
                    public CourseResourceDataListResponse parseText(String text) throws IOException {
                        return JsonParser.getInstance().fromJson(text, CourseResourceDataListResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResourceDataList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                        if (response.isLoading()) {

                        } else if (response.isSuccess()) {
                            handleResponse(response.data);
                        } else if (response.isError()) {
                            refreshing = false;
                        }
                    }
                });
    }

    /**
     * Only read by updateEmptyView; a change shows on screen at the next handled response.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /**
     * Skipped while the footer is loading. contentCount takes the adapter count less headers,
     * footers and one more; for example 22 items with one header and one footer give 19, and a
     * view showing rows 0 to 8 gives a span of 8 < 19 with last > 1, so the footer shows. With 7
     * items, contentCount is 4, and a span of 5 hides it.
     */
    private void checkLoadMore() {
        if (!loadMoreFooter.isLoading()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int footerCount = resourceList.getFooterCount();
            int headerCount = resourceList.getHeaderCount();
            int contentCount = resourceList.getAdapter().getItemCount() - headerCount - footerCount - 1;
            int onePageSize = last - firstPosition;
            if (onePageSize < contentCount && last > 1) {
                loadMoreFooter.show();
            } else {
                loadMoreFooter.hide();
            }
        }
    }

    /**
     * Fire and forget: both callbacks are empty, so a failed report neither retries nor blocks
     * opening the resource.
     */
    private void reportResource(Resource resource) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("dataId", resource.getDataId());
        map.put("courseId", courseId);
        map.put("clazzId", clazzId);
        map.put("cpi", personId);
        map.put("ut", "s");
        ApiClients.createRequest(ServerUrls.mooc2AnsUrl)
                .create(CourseApi.class).updateReadCount(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Reached from the adapter's related-item click; a blank key opens nothing. The title comes
     * from the app name or the RSS channel, and the page opens in the common viewer with client
     * tool 2.
     */
    private void openCircleMarket(Resource resource) {
        if (StringUtils3.isBlank(resource.getKey())) {
            return;
        }
        String resourceKey = resource.getKey();
        String title = "";
        if (resource.getContents() instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resource.getContents();
            // When the app's catalog id matches, the key loses its first five characters, for
            // example "abcdefgh" becomes "fgh".
            if (StringUtils3.isEqual(appInfo.getCataId(), "100000001") && appInfo.getCataId().length() > 5) {
                resourceKey = resourceKey.substring(5);
            }
            title = appInfo.getName();
        } else if (resource.getContents() instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) resource.getContents();
            title = rssChannelInfo.getChannel();
        }
        String url = String.format("https://circle.example/circlemarket/relative?resourceId=%s&cataid=%s", resourceKey, resource.getCataid());
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils3.isBlank(title)) {
            params.setTitle(title);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * AppInfo supplies its own tool type, forced to 2 when it is 0 and the catalog id is one of
     * three listed; ResWeb supplies its toolbar type. Any other contents leave type 0 and an empty
     * URL and title.
     */
    private void openResource(Resource resource) {
        int toolbarType = 0;
        String url = "";
        String title = "";
        if (resource.getContents() instanceof AppInfo) {
            AppInfo contents = (AppInfo) resource.getContents();
            toolbarType = contents.getUseClientTool();
            if (toolbarType == 0 && (Objects.equals(contents.getCataId(), "100000001") ||
                    Objects.equals(contents.getCataId(), "100000006") ||
                    Objects.equals(contents.getCataId(), "100000005"))) {
                toolbarType = 2;
            }
            url = contents.getUrl();
            title = contents.getName();
        } else if (resource.getContents() instanceof ResWeb) {
            ResWeb contents = (ResWeb) resource.getContents();
            toolbarType = contents.getToolbarType();
            url = contents.getResUrl();
            title = contents.getResTitle();
        }

        Intent intent;
        // Type 2 opens the common viewer; every other type opens the web app viewer.
        if (toolbarType == 2) {
            intent = new Intent(getContext(), WebAppCommonViewer.class);
        } else {
            intent = new Intent(getContext(), WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setReferer(resource.getReferer());
        params.setUseClientTool(toolbarType);
        params.setToolbarType(toolbarType);
        // With a non-empty fromId, even an empty URL becomes a bare "?_from_=..." query.
        url = appendFromParams(url);
        params.setUrl(url);
        params.setTitle(title);
        params.setShowCloseBtnOnForwardPage(1);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Returns the URL unchanged when fromId is empty. Otherwise _from_, uid, busi=1 and ext go in
     * front of an existing query, for example "p?a=1" becomes "p?_from_=F&uid=U&busi=1&ext=E&a=1".
     * A URL with "#INNER" and no "?" gets them before its first '#', so "p#INNER" becomes
     * "p?_from_=F&...&ext=E#INNER"; any other URL gets them appended at the end.
     */
    private String appendFromParams(String url) {
        if (StringUtils3.isEmpty(fromId)) {
            return url;
        }
        String f = fromId;
        String u = AccountManager.getInstance().getAccount().getPuid();
        int b = 1;
        String ext = encodeFromParam();
        StringBuilder stringBuilder = new StringBuilder();
        if (url.contains("?")) {
            int u_at = url.indexOf("?");
            String pre = url.substring(0, u_at);
            String bac = url.substring(u_at + 1);
            stringBuilder.append(pre);
            // The raw fromId is written here, while ext carries the same id URL-encoded inside
            // JSON.
            stringBuilder.append("?_from_=" + f);
            stringBuilder.append("&uid=" + u);
            stringBuilder.append("&busi=" + b);
            stringBuilder.append("&ext=" + ext);
            stringBuilder.append("&" + bac);
        } else if (url.contains("#INNER")) {
            int u_at = url.indexOf("#");
            String pre = url.substring(0, u_at);
            String bac = url.substring(u_at);
            stringBuilder.append(pre);
            stringBuilder.append("?_from_=" + f);
            stringBuilder.append("&uid=" + u);
            stringBuilder.append("&busi=" + b);
            stringBuilder.append("&ext=" + ext);
            stringBuilder.append(bac);
        } else {
            stringBuilder.append(url);
            stringBuilder.append("?_from_=" + f);
            stringBuilder.append("&uid=" + u);
            stringBuilder.append("&busi=" + b);
            stringBuilder.append("&ext=" + ext);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns an empty string when fromId is blank or encoding fails; otherwise the URL-encoded
     * JSON object {"_from_": fromId}.
     */
    private String encodeFromParam() {
        String resultData = "";
        try {
            JSONObject json = new JSONObject();
            if (CommonUtils2.isNotBlank(fromId)) {
                json.put("_from_", fromId);
                resultData = URLEncoder.encode(json.toString(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Image files open a gallery of every image in the current list. Other files are renamed to
     * the resource's data name, carry its forbid-download flag and origin analysis, and are handed
     * to the routed download service.
     */
    private void openYunPan(Resource resource, YunPan yunPan) {
        DalneTiaFile1 diskFile = DalneTiaUtils.convertToDalneTiaFile(yunPan);
        if (DalneTiaUtils.isImageFile(diskFile)) {
            previewYunPanImages(yunPan);
        } else {
            diskFile.setName(resource.getDataName());
            CloudParams params = new CloudParams();
            params.setDalneTiaFile(diskFile);
            params.setForbidDownload(resource.getForbidDownload());
            params.setCanStartClass(1);
            YunPanAnalysis analysisObject = new YunPanAnalysis();
            analysisObject.setBookFrom(1);
            analysisObject.setExt(JsonParamBuilder.buildFromParams(fromId));
            params.setAnalysisObject(analysisObject);
            ServiceRouter.getInstance().getService(IDalneTiaService.class).startDownload(getContext(), params);
        }
    }

    /**
     * Installs the layout manager, the search bar header, the load-more footer, the click listener
     * and the adapter. The select listener never marks a row selected and sends related clicks to
     * openCircleMarket, scroll state changes recheck the footer, and a tap on the search bar opens
     * the search activity with this fragment's course arguments.
     */
    private void bindViews(View root) {
        resourceList = (SwipeRecyclerView) root.findViewById(com.elnoren.mobile.R.id.resourceList);
        emptyView = (TextView) root.findViewById(com.elnoren.mobile.R.id.noDataTv);
        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.hide();
        searchBar = new StiffSearchBar(getContext());
        resourceList.addHeaderView(searchBar);
        searchBar.show();
        // setupLoadMore replaces the footer created above with a new one and attaches that one to
        // the list.
        setupLoadMore();
        resourceList.setOnItemClickListener(itemClickListener);
        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        resourceList.setAdapter(adapter);
        adapter.setSelectListener(new CourseResourceDataAdapter.OnResourceSelectListener() {
            @Override
            public boolean isSelected(Resource resource) {
                return false;
            }

            @Override
            public void onRelatedClick(Resource resource) {
                openCircleMarket(resource);
            }

            @Override
            public void onCheckedChanged(boolean allSelect, Resource resource) {
            }
        });
        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ResourceDataSearchActivity.class);
                CourseArgs courseArgs = new CourseArgs();
                courseArgs.setCourseId(courseId);
                courseArgs.setPersonId(personId);
                courseArgs.setClazzId(clazzId);
                courseArgs.setTeacher(false);
                courseArgs.setRootId(rootId);
                intent.putExtra("courseArgs", courseArgs);
                startActivity(intent);
            }
        });
    }

    /**
     * The list is cleared before the result is checked. On page 1, a result other than 1 leaves
     * resources empty; the adapter is notified, while the empty view is not updated.
     */
    @SuppressWarnings("unchecked")
    private void handleResponse(CourseResourceDataListResponse response) {
        // Clearing happens before the result code is read, so a failed first page still empties
        // the list.
        if (nextPage == 1) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }
        // Any parsed response ends a refresh, whether its result code is 1 or not.
        refreshing = false;
        if (response.getResult() == 1) {
            // Overwritten on each successful page, and may become null when the response has no
            // origin id.
            fromId = response.get_from_();
            responseItems = response.getData();

            resourceList.loadMoreFinish(false, false);
            loadMoreFooter.finishLoad(false, false);

            // Later pages are appended to what is already shown; an empty page adds nothing but
            // still updates the empty view.
            if (!ListUtils.isEmpty(responseItems)) {
                resources.addAll(responseItems);
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }
    }

    /**
     * The folder's cfid becomes the child listing's rootId, while course, class and person carry
     * over from this fragment.
     */
    private void openFolderList(String courseId, String cfid, String folderName) {
        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        CourseArgs courseArgs = new CourseArgs();
        courseArgs.setTitle(folderName);
        courseArgs.setCourseId(courseId);
        courseArgs.setClazzId(clazzId);
        courseArgs.setPersonId(personId);
        courseArgs.setRootId(cfid);
        intent.putExtra("courseArgs", courseArgs);
        startActivity(intent);
    }

    /**
     * Collects every image YunPan in list order and starts the viewer at the tapped one, matched
     * by resid; with no match the index stays 0. For example, with [image A, document, image B]
     * and B tapped, the gallery is [A, B] at index 1.
     */
    private void previewYunPanImages(YunPan yunPan) {
        ArrayList<TopicImage> topicImages = new ArrayList<>();
        int index = 0;
        for (Resource resource : resources) {
            Object content = resource.getContents();
            if (content instanceof YunPan) {
                YunPan pan = (YunPan) content;
                if (DalneTiaUtils.isImageFile(pan)) {
                    TopicImage topicImage = new TopicImage();
                    PreviewConfig config = new PreviewConfig();
                    ImageObject imageObject = new ImageObject();
                    config.setEdit(1);
                    imageObject.setNeedLoadUrl(1);
                    imageObject.setPreviewName(pan.getName());
                    imageObject.setObjectId(pan.getObjectId());
                    imageObject.setResId(pan.getResid());
                    topicImage.setImageObject(imageObject);
                    config.setShowOpt(1);
                    config.setJustShowOriginImg(1);
                    topicImage.setConfig(config);
                    topicImages.add(topicImage);
                    if (Objects.equals(yunPan.getResid(), pan.getResid())) {
                        // The item was just appended, so its index is the list's last position.
                        index = topicImages.indexOf(topicImage);
                    }
                }
            }
        }
        TopicImageViewerActivity.launchWithItemsAnim(getContext(), topicImages, index, true);
    }

    /**
     * Uses the same keys that onCreate reads back.
     */
    public static CourseResourceFragment newInstance(String courseId, String clazzId, String rootId, String searchKey, int nextPage, String personId) {
        CourseResourceFragment fragment = new CourseResourceFragment();
        Bundle arg = new Bundle();
        arg.putInt("mNextPage", nextPage);
        arg.putString("courseId", courseId);
        arg.putString("clazzId", clazzId);
        arg.putString("searchKey", searchKey);
        arg.putString("rootId", rootId);
        arg.putString("personId", personId);

        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Replaces only courseId and searchKey among the fields; rootId, clazzId and personId serve
     * this request alone, and an empty rootId is sent as folder "-1". It clears the rows and sets
     * searching with initialSearch false, so an empty result keeps the list and search bar
     * visible.
     */
    public void search(String rootId, String courseId, String searchKey, String clazzId, String personId) {
        this.courseId = courseId;
        this.searchKey = searchKey;
        nextPage = 1;
        resources.clear();
        adapter.notifyDataSetChanged();

        searching = true;
        initialSearch = false;
        loadMoreFooter.hide();
        String folderId;
        if (StringUtils3.isEmpty(rootId)) {
            folderId = "-1";
        } else {
            folderId = rootId;
        }
        String url = ApiUrls.studentDataListUrl(courseId, folderId, searchKey, nextPage, clazzId, personId);
        new RequestBuilder()
                .parser(new VerifyBodyParser<CourseResourceDataListResponse>(this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        // After verification it repeats the same search, passing folderId, which
                        // is already "-1" if the root was empty.
                        search(folderId, courseId, searchKey, clazzId, personId);
                    }
                }) {
                    @Override
                    public CourseResourceDataListResponse parseText(String text) throws IOException {
                        return JsonParser.getInstance().fromJson(text, CourseResourceDataListResponse.class);
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class).fetchResourceDataList(url)
                .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                        if (response.isLoading()) {

                        } else if (response.isSuccess() && Objects.equals(searchKey, CourseResourceFragment.this.searchKey)) {
                            handleResponse(response.data);
                        } else if (response.isError()) {

                        }
                    }
                });
    }
}
