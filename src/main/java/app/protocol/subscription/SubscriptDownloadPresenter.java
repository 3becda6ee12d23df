/*
 * Drives the download button that floats over a subscription web page. onCall hands the package
 * JSON to parseSubscriptInfo, which derives the key, the save path and a DownloadTask, and then
 * calls bindViews to place and label the button. The shared downloadState field, shown through
 * statusText and progressBar, is written by parsing, by the click flow, by
 * SubscriptProgressListener callbacks, by onResume and by onActivityResult, and it decides whether
 * a click starts a download or opens the download center. A click on a package that is not yet
 * downloaded is routed by size and network: packages over 10 MiB go to a chapter download screen,
 * and the rest pass Wi-Fi checks, a confirm dialog and a storage check before the DownloadManager
 * starts the task. addResourceToCollection posts a resource to a subscribe endpoint, stores the
 * returned resource locally, reports the outcome to the page as CLIENT_SUBSCRIBE_RES and then
 * starts the same download.
 */
package app.protocol.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.refresh.PullToRefreshWebView;
import com.fanzhou.ui.ScrollWebView;
import com.fanzhou.ui.WebClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.media.SdCardUtils;
import app.chat.mediapick.BaseProtocol;
import app.course.list.ResourceParser;
import app.course.list.CollectionManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.net.http2.DisplayUtils;
import app.capture.task.ChapterDownloadCheckTask;
import app.capture.task.HttpRequestTask;
import app.async.DefaultTaskCallback;
import app.api.ApiUrls2;
import app.util2.CommonUtils2;
import app.misavio.AppConstants;
import app.resources.DownloadListener2;
import app.resources.DownloadManager;
import special.chapter.ConfirmDialog;
import special.chapter.db.SpecialChapterDao;
import app.db.AppInfoDao;
import rss.subscription.SubscriptionDao;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptDownloadPresenter extends BaseProtocol {
    /**
     * Values held by downloadState. bindViews labels only NOT_DOWNLOADED, DOWNLOADING and
     * DOWNLOADED, and downloadOrOpen treats every value except NOT_DOWNLOADED as a download
     * already under way.
     */
    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_ERROR = 4;

    public static final int BASE62_RADIX = 62;
    public static final int LETTER_COUNT = 26;

    /**
     * A package's savePath is this directory plus its stripped key, while createDownloadTask
     * writes the archive as key + ".zip" under TEMP_DIR.
     */
    public static final String SUBSCRIPT_DIR = AppConstants.baseDir + File.separator + "subscript" + File.separator;
    public static final String TEMP_DIR = AppConstants.baseDir + File.separator + "subscript" + File.separator + "temp" + File.separator;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. Only packages strictly larger than this go to the
     * chapter download screen, so a package of exactly 10,485,760 bytes still downloads whole.
     */
    public static final int SIZE_THRESHOLD_BYTES = 10 * 1024 * 1024;
    /**
     * onActivityResult matches this request code to recognise the result from the chapter download
     * screen.
     */
    public static final int REQUEST_CHAPTER_DOWNLOAD = 43981;

    public TextView statusText;
    public ProgressBar progressBar;
    /**
     * Starts as DOWNLOADED. parseSubscriptInfo overwrites it for each payload, and onResume
     * ignores it until hasContent is set.
     */
    public int downloadState = STATE_DOWNLOADED;
    /**
     * Set by onCall. Until then onResume returns at once.
     */
    public boolean hasContent = false;
    public Context appContext;
    public DownloadManager downloadManager;
    public DownloadTask downloadTask;
    public String subscriptKey;
    public String downloadUrl;
    public String logoPath;
    public String appName;
    public String author;
    public String contentInfo;
    public long packageSize;
    public String savePath;
    /**
     * Kept so that addResourceToCollection can refuse a new request while this one is still
     * running.
     */
    public HttpRequestTask addResourceTask;

    public SubscriptDownloadPresenter(Activity act, WebClient webClient) {
        super(act, webClient);
        // The application context is used for DAO lookups, string formatting and resource
        // refreshes inside callbacks.
        appContext = act.getApplicationContext();
    }

    @Override
    public void destory() {
        super.destory();
        if (downloadManager != null) {
            // Only this presenter's listener is detached here. No call cancels or removes the
            // task, so it stays in the DownloadManager.
            downloadManager.removeListener(downloadTask);
        }
    }

    // 检查存储空间是否不足
    private boolean isStorageInsufficient(long requiredSize) {
        if (SdCardUtils.isAvailable()) {
            long availableSize = SdCardUtils.getAvailableBytes();
            // A size of -1 on either side counts as unknown and lets the download proceed, and so
            // does an unavailable card. Example: 30,000,000 bytes required against 20,000,000
            // available shows the dialog and returns true.
            if (availableSize != -1 && requiredSize != -1 && requiredSize > availableSize) {
                showInsufficientStorageDialog(requiredSize);
                return true;
            }
        }
        return false;
    }

    // 显示存储空间不足对话框
    private void showInsufficientStorageDialog(long requiredSize) {
        // No dialog is shown when listener is null or not added. The same guard recurs before the
        // dialogs and callbacks below.
        if (listener == null || !listener.isAdded()) return;

        String sizeStr = formatSize(requiredSize);
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessageText("当前专题包大小为" + sizeStr + ",由于手机存储空间不足导致无法下载，请前去清理!");
        // The dialog has a single button, labelled with a cancel string and given no click
        // handler, so it only informs the user.
        dialog.setConfirmButton(activity.getString(R.string.dialog_btn_add_group_cancel), null).show();
    }

    // 去除key前缀
    private String stripKeyPrefix(String key) {
        // Cuts at the first underscore only: "ab_12_c" becomes "12_c". A key without an underscore
        // comes back unchanged.
        int idx = key.indexOf("_");
        if (idx != -1) {
            key = key.substring(idx + 1);
        }
        return key;
    }

    // 显示下载确认对话框
    private void showDownloadConfirm(final String downloadInfo) {
        if (listener == null || !listener.isAdded()) return;

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("提示");
        // Reads the packageSize field, which bindViews set, rather than a parameter.
        dialog.setMessage("专题包大小为" + formatSize(packageSize) + ",允许下载?");
        dialog.setConfirmButton(activity.getString(R.string.downloadres_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls downloadChapter, which still runs the storage check
                        // before starting.
                        downloadChapter(downloadInfo);
                    }
                });
        dialog.setCancelButton(activity.getString(R.string.downloadres_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    // 下载章节
    private void downloadChapter(String downloadInfo) {
        // Uses the packageSize field. A known size larger than the free space stops here, after
        // the storage dialog has been shown.
        if (isStorageInsufficient(packageSize)) return;

        try {
            if (downloadManager != null) {
                // With no DownloadManager nothing starts, yet the view still switches to the
                // downloading state below.
                downloadManager.startDownload(downloadTask);
            }
            showDownloadingState();
        } catch (Exception e) {
            ToastUtils2.show(activity, "下载链接异常！！");
            e.printStackTrace();
        }
    }

    // 检查订阅状态
    private void checkSubscriptionStatus() {
        ChapterDownloadCheckTask task = new ChapterDownloadCheckTask();
        task.setListener(new ChapterDownloadCheckTask.ChapterCheckListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int result) {
                // The check runs on the shared thread pool with subscriptKey. A result of 1 resets
                // the button to "下载" and NOT_DOWNLOADED, and any other result leaves the button as
                // it is.
                if (result == 1) {
                    downloadState = STATE_NOT_DOWNLOADED;
                    statusText.setText("下载");
                    statusText.setTextColor(activity.getResources().getColor(R.color.download_subscript_text));
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subscriptKey);
    }

    // 显示下载中状态
    private void showDownloadingState() {
        statusText.setText("下载中");
        statusText.setTextColor(Color.WHITE);
        // Fills the bar to 100 of 100 and then, in this order, opens the download center and shows
        // the added-to-download-center toast.
        progressBar.setMax(100);
        progressBar.setProgress(100);
        downloadState = STATE_DOWNLOADING;
        openDownloadCenter();
        showAddedToast();
    }

    @Override
    public void onCall(String content) {
        // hasContent is set before parsing, so onResume's first check passes even when parsing
        // throws partway. Parse errors are only printed.
        hasContent = true;
        contentInfo = content;
        try {
            parseSubscriptInfo(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindViews(String downloadInfo) throws JSONException {
        final RelativeLayout downloadLayout = (RelativeLayout) contentView.findViewById(R.id.rlDownload);
        progressBar = (ProgressBar) contentView.findViewById(com.fanzhou.R.id.progress);
        statusText = (TextView) contentView.findViewById(com.fanzhou.R.id.tvShow);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        JSONObject infoObj = new JSONObject(downloadInfo);
        // abscissa and ordinate are dp offsets that become the button's left and top margins in
        // pixels. packageSize, in bytes, is also read here and stored in the field for the later
        // dialogs and storage check.
        final int width = infoObj.getInt("abscissa");
        final int height = infoObj.getInt("ordinate");
        packageSize = infoObj.getLong("packageSize");
        if (listener != null && listener.isAdded()) {
            setViewMargins(downloadLayout, DisplayUtils.dpToPx(activity, (float) width), DisplayUtils.dpToPx(activity, (float) height));
        }
        final WebView webView = (WebView) contentView.findViewById(com.elnoren.mobile.R.id.webView);
        if (webView != null && webView instanceof ScrollWebView) {
            ((ScrollWebView) webView).setOnScrollListener(new PullToRefreshWebView.OnScrollListener() {
                @Override
                public void onScrollChanged(int left, int top, int right, int bottom, int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean isSmooth) {
                    if (listener == null || !listener.isAdded()) return;

                    // Keeps the button moving with the page by reducing its top margin by the web
                    // view's scroll offset. If dpToPx gives 200 px and scrollY is 50, the top
                    // margin becomes 150 px.
                    setViewMargins(downloadLayout, DisplayUtils.dpToPx(activity, (float) width),
                            DisplayUtils.dpToPx(activity, (float) height) - ((ScrollWebView) webView).getScrollY());
                }
            });
        }
        // Colour 0 is fully transparent, so the label has no background of its own over the
        // progress bar.
        statusText.setBackgroundColor(0);
        statusText.setTextSize(12);
        // Only three states get a label here. PAUSED or ERROR leaves whatever text the view
        // already had.
        if (downloadState == STATE_DOWNLOADED) {
            statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
            statusText.setTextColor(Color.WHITE);
            progressBar.setMax(100);
            progressBar.setProgress(100);
        } else if (downloadState == STATE_NOT_DOWNLOADED) {
            statusText.setText("下载");
            statusText.setTextColor(activity.getResources().getColor(R.color.download_subscript_text));
        } else if (downloadState == STATE_DOWNLOADING) {
            statusText.setText("下载中");
            statusText.setTextColor(Color.WHITE);
            progressBar.setMax(100);
            progressBar.setProgress(100);
        }
        // The listener captures the raw payload and the size as they are at bind time.
        downloadLayout.setOnClickListener(new SubscriptClickListener(downloadInfo, packageSize));
        downloadLayout.setVisibility(View.VISIBLE);
    }

    // 解析订阅信息
    public void parseSubscriptInfo(String content) throws JSONException {
        if (listener != null && listener.isAdded()) {
            // The manager is fetched only while listener is added. Otherwise downloadManager keeps
            // its earlier value, which is null on the first call.
            downloadManager = DownloadManager.getInstance(activity);
        }
        JSONObject json = new JSONObject(content);
        // A missing required field throws JSONException, which stops the method before the task
        // lookup and view binding.
        String key = json.getString("key");
        downloadUrl = json.getString("downUrl");
        JSONObject contentObj = json.getJSONObject("content");
        logoPath = contentObj.getString("logopath");
        appName = contentObj.getString("appname");
        JSONObject otherConfig = contentObj.getJSONObject("otherConfig");
        author = otherConfig.getString("author");
        subscriptKey = stripKeyPrefix(key);
        savePath = SUBSCRIPT_DIR + subscriptKey;
        File saveDir = new File(savePath);

        if (downloadManager != null) {
            // An existing task under the same key is reused, so reopening the page shows its
            // progress instead of creating a second task.
            downloadTask = downloadManager.findTask(subscriptKey);
        }
        if (downloadTask != null) {
            if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
                downloadState = STATE_DOWNLOADED;
            } else {
                // An unfinished task has its listener removed before a fresh
                // SubscriptProgressListener is added, so progress reaches this presenter's current
                // views.
                downloadManager.removeListener(downloadTask);
                downloadManager.addListener(downloadTask, new SubscriptProgressListener(downloadTask));
                downloadState = STATE_DOWNLOADING;
            }
        } else {
            createDownloadTask(downloadUrl, subscriptKey);
            downloadState = STATE_NOT_DOWNLOADED;
        }

        // A chapter record for this key with status 1 marks the package as downloaded even when no
        // finished DownloadTask exists.
        List<SpecialForChapterItem> dbSearch = SpecialChapterDao.getInstance(appContext).queryBySpecialId(subscriptKey);
        if (dbSearch != null && !dbSearch.isEmpty() && dbSearch.get(0) != null && dbSearch.get(0).getStatus() == 1) {
            downloadState = STATE_DOWNLOADED;
        }
        // bindViews parses the same content again to read its position and size fields.
        bindViews(content);
    }

    public void subscribeToResource(String resinfo) {
        // -1 is the cfid used when the caller has none. addResourceToCollection still replaces it
        // with a cfid from the viewer extras when those hold JSON.
        addResourceToCollection(resinfo, -1L);
    }

    public void openDownloadCenter() {
        activity.startActivity(new Intent(activity, DownloadCenterActivity.class));
    }

    // 创建下载任务
    private void createDownloadTask(String downloadUrl, String taskId) {
        // The task id and the file name both come from the key: key "123" is saved as TEMP_DIR +
        // "123.zip". The raw payload is attached to the task through setContent.
        downloadTask = new DownloadTask(taskId, downloadUrl, TEMP_DIR, taskId + ".zip", appName, logoPath, author, 0);
        downloadTask.setContent(contentInfo);
        if (downloadManager != null) {
            // Without a manager the task exists only in this field and gets no listener.
            downloadManager.addTask(downloadTask);
            downloadManager.addListener(downloadTask, new SubscriptProgressListener(downloadTask));
        }
    }

    public void downloadWithNetworkCheck(final String downloadInfo, long packageSize) {
        // 大专题包转到按章节下载页面
        if (packageSize > SIZE_THRESHOLD_BYTES) {
            // Larger packages skip the network and storage checks here. The chapter screen
            // receives the raw payload under "value" and reports back through onActivityResult.
            Intent intent = new Intent(activity, ChapterDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("value", downloadInfo);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_CHAPTER_DOWNLOAD);
            return;
        }
        if (listener == null || !listener.isAdded()) return;

        // Wi-Fi asks for confirmation, a mobile connection goes through the no-Wi-Fi rules, and no
        // connection only shows a toast.
        if (CommonUtils2.isWifi(activity)) {
            showDownloadConfirm(downloadInfo);
        } else if (CommonUtils2.isNetworkConnected(activity)) {
            showNoWifiDialog(true, packageSize, downloadInfo);
        } else {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_Network_connection_exception));
        }
    }

    // 格式化大小
    private String formatSize(long size) {
        // Bytes become MB with at most one decimal, or GB from 1024 MB up. For example, 15,728,640
        // bytes gives "15M ", and 1,610,612,736 bytes is 1536 MB, which gives "1.5G ". The
        // default-locale NumberFormat picks the separators, and the unit keeps a trailing space.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        double sizeKB = size / 1024.0;
        double sizeMB = sizeKB / 1024.0;
        String sizeStr;
        if (sizeMB >= 1024.0) {
            double sizeGB = sizeMB / 1024.0;
            sizeStr = nf.format(sizeGB) + "G ";
        } else {
            sizeStr = nf.format(sizeMB) + "M ";
        }
        return sizeStr;
    }

    public void showAddedToast() {
        ToastUtils2.show(activity, activity.getString(R.string.downloadres_addtodownloadcneter));
    }

    @Override
    public void onResume() {
        if (!hasContent) return;
        // Nothing happens before content arrives, once the package is downloaded, or when the
        // manager or the task is missing.
        if (downloadState == STATE_DOWNLOADED || downloadManager == null || downloadTask == null) return;

        DownloadTask task = downloadManager.findTask(downloadTask.getId());
        // A finished task switches the views to downloaded and refreshes the resource list.
        // Otherwise the task is added to the manager again and given a new listener, on every
        // resume that finds it unfinished.
        if (task != null && task.getDownloadState() == DownloadState.FINISHED) {
            MyAndFriendsSubDataFragment.refreshResource(activity);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.setMax(100);
            }
            downloadState = STATE_DOWNLOADED;
            if (statusText != null) {
                statusText.setTextColor(Color.WHITE);
                statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
            }
        } else {
            downloadManager.addTask(downloadTask);
            downloadManager.addListener(downloadTask, new SubscriptProgressListener(downloadTask));
        }
    }

    // 添加资源到收藏
    public void addResourceToCollection(String resourceInfo, final long cfid) {
        // A task that is still running blocks any new add request; only a finished task or no
        // task lets the request proceed.
        if (addResourceTask != null && addResourceTask.isRunning()) return;

        if (StringUtils3.isEmpty(resourceInfo)) return;

        final Resource resource;
        // A one-element array holds the loading message that the callback below reads. It falls
        // back to "正在添加" when the JSON has no loadingMsg.
        final String[] hint = new String[1];
        try {
            JSONObject json = new JSONObject(resourceInfo);
            hint[0] = json.optString("loadingMsg", "正在添加");
            resource = ResourceParser.toResource(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable resource JSON returns here, before any request or UI change.
            return;
        }
        // When the viewer extras hold JSON, their cfid replaces the argument, and optLong yields 0
        // if the key is absent. Extras that fail to parse keep the argument. Example: an argument
        // of -1 with extras {"cfid":7} sends 7.
        String extra = viewerParams.getExtras();
        long cfidToUse = cfid;
        if (!StringUtils3.isEmpty(extra)) {
            try {
                JSONObject extraJson = new JSONObject(extra);
                cfidToUse = extraJson.optLong("cfid");
                resource.setCfid(cfidToUse);
            } catch (JSONException e) {
                e.printStackTrace();
                resource.setCfid(cfidToUse);
            }
        } else {
            resource.setCfid(cfidToUse);
        }
        // The new task replaces the field, so the running check above now applies to this request.
        addResourceTask = new HttpRequestTask();
        addResourceTask.setCallback(new DefaultTaskCallback() {
            @Override
            public void onPreExecute() {
                if (listener == null || !listener.isAdded()) return;

                webClient.showLoading(hint[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                if (listener == null || !listener.isAdded()) return;

                webClient.hideLoading();
                JSONObject json = null;
                if (result != null) {
                    try {
                        json = new JSONObject((String) result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success needs a JSON reply with result 1 and a msg object. Every other reply
                    // falls through to the failure report below.
                    if (json != null && json.optInt("result") == 1) {
                        JSONObject msgJson = json.optJSONObject("msg");
                        if (msgJson != null) {
                            Resource addedResource = ResourceParser.toResource(msgJson);
                            // A msg that does not parse into a Resource returns here without
                            // sending any status to the page.
                            if (addedResource == null) return;

                            // The collection entry is added with -1 rather than cfidToUse. The
                            // resource list refreshes whatever the add result is.
                            CollectionManager.getInstance().addResource(
                                    appContext,
                                    addedResource,
                                    -1L,
                                    new CollectionManager.ResourceAddCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onAddResult(Context context, boolean success, String message) {
                                            MyAndFriendsSubDataFragment.refreshResource(appContext);
                                        }
                                    });
                            // The returned resource is also stored by type, either as an app entry
                            // or as an RSS subscription, and each is inserted only when no
                            // matching row exists.
                            Object obj = ResourceClassBridge.toResourceInfo(addedResource);
                            if (obj instanceof AppInfo) {
                                AppInfo appInfo = (AppInfo) obj;
                                AppInfoDao appInfoDao = AppInfoDao.getInstance(getContext(), addedResource.getCataid());
                                if (!appInfoDao.existsByAidOwnerUnit(appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId())) {
                                    appInfoDao.insertInfo(appInfo);
                                }
                            } else if (obj instanceof RssCollectionsInfo) {
                                RssCollectionsInfo rssInfo = (RssCollectionsInfo) obj;
                                SubscriptionDao subDao = SubscriptionDao.getInstance(getContext());
                                if (!subDao.exists(rssInfo.getSiteId(), rssInfo.getUnitId(), rssInfo.getOwner())) {
                                    subDao.insert(rssInfo);
                                }
                            }
                            // The key and cataid come from the server's resource. For key "k1" and
                            // cataid "100" the page receives {"key":"k1", "cataid":"100",
                            // "status":1}.
                            String statusInfo = String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}",
                                    addedResource.getKey(), addedResource.getCataid(), 1);
                            sendResult("CLIENT_SUBSCRIBE_RES", statusInfo);
                            if (downloadManager != null) {
                                try {
                                    // After a successful subscribe the package download starts
                                    // directly, skipping the network, confirm and storage checks
                                    // of the click flow.
                                    downloadManager.startDownload(downloadTask);
                                } catch (Exception e) {
                                    ToastUtils2.show(activity, "下载链接异常！！");
                                    e.printStackTrace();
                                }
                            }
                            showDownloadingState();
                            return;
                        }
                    }
                }
                // Failure reports status 0 using the key and cataid of the resource the page sent.
                String statusInfo = String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}",
                        resource.getKey(), resource.getCataid(), 0);
                sendResult("CLIENT_SUBSCRIBE_RES", statusInfo);
            }
        });
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("resinfo", resourceInfo));
        addResourceTask.setParams(params);
        int find = 0;
        try {
            JSONObject json = new JSONObject(resourceInfo);
            JSONObject contentJson = json.optJSONObject("content");
            // find is the content's _source_ value. It is 0 when that key is absent, when content
            // is missing (the null dereference is caught) or when the JSON fails to parse.
            find = contentJson.optInt("_source_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint carries the account uid, the chosen cfid and find, and resinfo travels as a
        // request parameter.
        addResourceTask.execute(ApiUrls2.addExternalSubscribe(AccountManager.getInstance().getAccount().getUid(), cfidToUse, find));
    }

    // 下载或打开
    private void downloadOrOpen(String downloadInfo, long packageSize) {
        // Every state except NOT_DOWNLOADED, including PAUSED, just opens the download center.
        if (downloadState != STATE_NOT_DOWNLOADED) {
            openDownloadCenter();
        } else {
            downloadWithNetworkCheck(downloadInfo, packageSize);
        }
    }

    // 显示无wifi对话框
    private void showNoWifiDialog(boolean isKnownSize, long fileSize, final String packageInfo) {
        String message;
        if (isKnownSize) {
            message = String.format(appContext.getString(R.string.comment_no_wifi_message), formatSize(fileSize));
            // 5,242,880 bytes is 5 MiB. A smaller known size, such as 3,000,000 bytes, starts at
            // once with mobile data allowed and no dialog, so the message built above is never
            // shown.
            if (fileSize < 5242880L) {
                if (downloadTask != null) {
                    downloadTask.setAllowDownOnNoWifi(true);
                }
                // downloadChapter already shows the toast and opens the download center.
                downloadChapter(packageInfo);
                return;
            }
        } else {
            message = appContext.getString(R.string.comment_no_wifi_message_without_size);
        }
        // Larger or unknown sizes need the user's consent through the dialog below.
        if (listener == null || !listener.isAdded()) return;

        ConfirmDialog dialog = new ConfirmDialog(activity);
        ConfirmDialog sizeDialog = dialog.setMessage(message);
        sizeDialog.setConfirmButton(activity.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null) {
                    // The flag lets the progress listener keep the download running on mobile data
                    // instead of pausing it.
                    downloadTask.setAllowDownOnNoWifi(true);
                }
                downloadChapter(packageInfo);
            }
        }).setCancelButton(activity.getString(R.string.downloadres_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 设置视图边距
    public static void setViewMargins(View view, int leftMargin, int topMargin) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // The right and bottom margins are set to width + left and height + top from the copied
        // params. With width 80 and left 20, the right margin becomes 100.
        params.setMargins(leftMargin, topMargin, params.width + leftMargin, params.height + topMargin);
        view.setLayoutParams(new RelativeLayout.LayoutParams(params));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing()) return;

        // The button switches to downloaded only for this request code, a non-null intent,
        // RESULT_OK and a true "result" extra.
        if (requestCode == REQUEST_CHAPTER_DOWNLOAD && data != null && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("result", false)) {
                statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
                statusText.setTextColor(Color.WHITE);
                progressBar.setMax(100);
                progressBar.setProgress(100);
                downloadState = STATE_DOWNLOADED;
            }
        }
    }

    // 下载进度监听器
    public class SubscriptProgressListener implements DownloadListener2 {
        /**
         * The task whose id filters the progress and finish events.
         */
        public DownloadTask task;

        public SubscriptProgressListener(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onTaskRemoved(String downloadUrl) {
        }

        @Override
        public void onTaskReady(String downloadUrl) {
            // Ready and error events update the label without checking the task id.
            if (statusText != null) {
                statusText.setTextColor(Color.BLACK);
                statusText.setText(activity.getString(R.string.downloadres_readying));
            }
        }

        @Override
        public void onTaskError(String downloadUrl) {
            if (statusText != null) {
                statusText.setTextColor(Color.BLACK);
                statusText.setText(activity.getString(R.string.downloadres_netWorkError));
            }
        }

        @Override
        public void onTaskPaused(String downloadUrl) {
            if (statusText != null) {
                // PAUSED is recorded only when the label exists.
                downloadState = STATE_PAUSED;
                statusText.setTextColor(Color.BLACK);
                statusText.setText(activity.getString(R.string.downloadres_pausetask));
            }
        }

        @Override
        public void onTaskProgress(long receivedBytes, long totalBytes, int fileType, String downloadUrl) {
            // The callback's string argument is compared with the task id, so progress from other
            // tasks is ignored.
            if (task.getId().equals(downloadUrl)) {
                // On mobile data, a task not allowed to use it is paused and a toast appears. The
                // views below are still updated for this event.
                if (!CommonUtils2.isWifi(activity) && !task.isAllowDownOnNoWifi()) {
                    if (downloadManager != null) {
                        downloadManager.pauseTask(task);
                    }
                    String msg = activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi);
                    ToastUtils2.show(activity, msg);
                }
                if (progressBar != null) {
                    progressBar.setProgress((int) receivedBytes);
                    progressBar.setMax((int) totalBytes);
                }
                if (statusText != null) {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(1);
                    // 512 of 2048 bytes gives "25%", and 1 of 3 gives "33.3%".
                    double progress1 = receivedBytes * 100.0 / totalBytes;
                    String progress = nf.format(progress1);
                    statusText.setTextColor(Color.BLACK);
                    statusText.setText(progress + "%");
                }
                downloadState = STATE_DOWNLOADING;
            }
        }

        @Override
        public void onTaskFinished(String downloadUrl, String filePath) {
            // The second argument is matched against the task id before the views switch to
            // downloaded.
            if (task.getId().equals(filePath)) {
                MyAndFriendsSubDataFragment.refreshResource(activity);
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressBar.setMax(100);
                }
                downloadState = STATE_DOWNLOADED;
                if (statusText != null) {
                    statusText.setTextColor(Color.WHITE);
                    statusText.setText(activity.getString(R.string.downloadres_isDownloaded));
                }
            }
        }
    }

    // 点击监听器
    public class SubscriptClickListener implements View.OnClickListener {
        /**
         * Payload and size as captured by bindViews, passed unchanged on each click.
         */
        public String content;
        public long size;

        public SubscriptClickListener(String content, long size) {
            this.content = content;
            this.size = size;
        }

        @Override
        public void onClick(View v) {
            downloadOrOpen(content, size);
        }
    }
}
