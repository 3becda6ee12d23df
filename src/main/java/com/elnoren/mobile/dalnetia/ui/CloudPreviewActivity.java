/*
 * Shows a cloud file, taken from the "cloudFile" intent extra, in an embedded web preview
 * fragment, and lets the user open a local copy through the toolbar's right action. That action
 * first asks for write access to external storage through RxPermissions. Once access is granted,
 * openOrDownload looks for an existing copy under baseDir/cloud/<objectId>/ and either opens it or
 * starts the Downloader obtained from the routed IDalneTiaService. downloadListener drives the
 * progress panel and opens the file on success, while the pause and delete labels cancel the
 * transfer and clear the listener. Before a directory is created or a file is looked up, its
 * canonical path is checked to stay under the cloud folder.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.download.task.Downloader;
import app.misavio.AppConstants;
import app.lifecycle.BaseActivity;
import app.cloud.upload.FileSizeFormatter;
import app.cloud.upload.DalneTiaUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

import java.io.File;
import java.io.IOException;

/**
 * publicDesription:云盘文件预览界面
 */
public class CloudPreviewActivity extends BaseActivity {

    /**
     * Progress panel: initViews hides it, openOrDownload shows it, and it is hidden again on
     * success or when delete is tapped.
     */
    public View progressView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView pauseTextView;
    public TextView deleteTextView;
    /**
     * True after the pause label cancelled the transfer; the next tap on that label calls
     * startDownload again rather than resuming a paused task.
     */
    public boolean isPause = false;
    public DalneTiaFile1 cloudFile;
    /**
     * Target file of the last open or download; isLocalFileReady, startDownload and openFile each
     * reassign it.
     */
    public File localFile;
    /**
     * Downloader from the routed IDalneTiaService; startDownload sets its URL, save path, file
     * name and listener again on every start.
     */
    public Downloader downloadTask;


    public CToolbar toolbar;
    /**
     * Created lazily by the first openFile call and reused; its objectId is overwritten on each
     * open.
     */
    public YunPanAnalysis yunPanAnalysis;
    /**
     * 开始和取消下载button事件处理
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Delete cancels and clears the listener, then hides the panel; isPause and the pause
            // label are left as they were.
            if (v.getId() == R.id.tv_delete) {
                downloadTask.cancel();
                downloadTask.setListener((Downloader.DownloadListener) null);
                progressView.setVisibility(View.GONE);
            } else if (v.getId() == R.id.tv_pause) {
                // Resuming goes through startDownload, which configures the downloader from
                // scratch and attaches downloadListener again.
                if (isPause) {
                    isPause = false;
                    pauseTextView.setText("暂停");
                    startDownload();
                } else {
                    pauseTextView.setText("开始");
                    // Pausing clears the listener before calling cancel(), the reverse of the
                    // order used by the delete branch.
                    downloadTask.setListener((Downloader.DownloadListener) null);
                    isPause = true;
                    downloadTask.cancel();
                }
            }

        }
    };

    /**
     * 顶部栏监听接口
     */
    public CToolbar.ToolbarActionListener toolbarActionListener = new CToolbar.ToolbarActionListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // Matches by identity against this activity's own toolbar actions: the right action
            // starts the permission-then-open flow, and the left one behaves like Back.
            if (actionView == CloudPreviewActivity.this.toolbar.getRightAction()) {
                requestStoragePermission();
            } else if (actionView == CloudPreviewActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    public WebAppViewerFragment webViewerFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_preview);
        // Fetched before the cloudFile check, so onDestroy can still cancel it when the activity
        // finishes early for a missing extra.
        this.downloadTask = ARouter.getInstance().navigation(IDalneTiaService.class).getDownloader();
        cloudFile = getIntent().getParcelableExtra("cloudFile");
        if (cloudFile == null) {
            finish();
            return;
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only cancels; the listener stays attached.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }


    private void requestStoragePermission() {
        // requestEach emits one result per requested permission, so with a single permission the
        // subscriber runs once per request. Both denial branches show the same toast and close the
        // activity.
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(r -> {
                    if (r.granted) {
                        openOrDownload();
                    } else if (r.shouldShowRequestPermissionRationale) {
                        ToastUtils2.show(CloudPreviewActivity.this, R.string.public_permission_external_storage_failed);
                        finish();
                    } else {
                        ToastUtils2.show(CloudPreviewActivity.this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    /***
     * 开始下载文件
     */
    private void startDownload() {

        if (StringUtils3.isEmpty(cloudFile.getObjectId())) {
            cloudFile.getResid();
        }
        // An empty download URL ends the start with a toast and returns before any path is built.
        if (CommonUtils2.isEmpty(cloudFile.getDownUrl())) {
            ToastUtils2.showText(this, "文件下载地址不存在!!!");
            return;
        }
        // Directory is baseDir/cloud/<objectId>/; an objectId such as "../x" resolves outside
        // baseDir/cloud and is rejected by isCloudPathValid.
        File path = new File(AppConstants.baseDir + "/cloud/" + cloudFile.getObjectId() + "/");
        if (!isCloudPathValid(path)) {
            ToastUtils2.showText(this, "下载失败");
            return;
        }
        // localFile is assigned here on every start, and onSuccess relies on it being non-null.
        if(!path.exists()) {
            path.mkdirs();
        }
        localFile = new File(path, cloudFile.getName());

        // Configures the shared downloader, attaches the listener and starts the transfer.
        downloadTask.setUrl(cloudFile.getDownUrl());
        downloadTask.setSavePath(path.getAbsolutePath());
        downloadTask.setFileName(cloudFile.getName());
        downloadTask.setListener(downloadListener);
        downloadTask.start(null);
    }

    /**
     * Sets the toolbar title to the file name and shows its right action with the "more" icon.
     * Both progress labels share actionClickListener, which branches on the view id.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(cloudFile.getName());
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        pauseTextView = (TextView) findViewById(R.id.tv_pause);
        pauseTextView.setOnClickListener(actionClickListener);
        deleteTextView = (TextView) findViewById(R.id.tv_delete);
        deleteTextView.setOnClickListener(actionClickListener);

        WebViewerParams params = new WebViewerParams();
        params.setUrl(cloudFile.getPreview());
        params.setUseClientTool(0);
        webViewerFragment = WebAppViewerFragment.newInstance(params);
        // commitAllowingStateLoss commits even after the activity's state has been saved, at the
        // risk of this transaction being lost if that state is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, webViewerFragment).commitAllowingStateLoss();
    }

    /**
     * Runs two containment checks: the directory must equal or lie under baseDir/cloud, and the
     * named file must resolve inside that directory. With name "a.pdf", path/a.pdf passes; with
     * "../b", the file resolves to cloud/b, which lies outside cloud/<objectId>, so the check
     * fails. A null name skips the second check.
     */
    private boolean isCloudPathValid(File path) {
        File cloudDir = new File(AppConstants.baseDir + "/cloud/");
        if (!isWithin(cloudDir, path)) {
            return false;
        }
        String name = cloudFile.getName();
        return name == null || isWithin(path, new File(path, name));
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links. Adding the separator stops
     * a sibling such as "/cloud2" from matching the base "/cloud". Any IOException counts as
     * outside.
     */
    private boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the directory already existed and the named file exists in it. A
     * directory created here returns false because it is new. A blank name also returns false,
     * leaving localFile unchanged, although the directory may already have been created.
     */
    private boolean isLocalFileReady() {
        File path = new File(AppConstants.baseDir + "/cloud/" + cloudFile.getObjectId() + "/");
        if (!isCloudPathValid(path)) {
            return false;
        }
        if(!path.exists()) {
            path.mkdirs();
            if (StringUtils3.isBlank(cloudFile.getName())) {
                return false;
            }
            localFile = new File(path, cloudFile.getName());
        } else {
            if (StringUtils3.isBlank(cloudFile.getName())) {
                return false;
            }
            localFile = new File(path, cloudFile.getName());
            if (null != localFile && localFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When no local copy exists, the panel is shown and the pause state is reset before the
     * download starts; otherwise the existing file is opened directly.
     */
    private void openOrDownload() {
        if (!isLocalFileReady()) {
            // 需要下载
            progressView.setVisibility(View.VISIBLE);
            isPause = false;
            pauseTextView.setText("暂停");
            startDownload();
        } else {
            // 可以直接打开
            openFile(localFile.getAbsolutePath());
        }
    }

    public Downloader.DownloadListener downloadListener = new Downloader.DownloadListener() {
        @Override
        public void onStart() {
            // The progress text and bar are shown when either network check passes. Otherwise the
            // text is cleared and a hint toast appears, and which message it shows depends on the
            // two checks being called again.
            if (CommonUtils2.isNetworkConnected(CloudPreviewActivity.this) ||
                    CommonUtils2.isWifi(CloudPreviewActivity.this)) {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                if (CommonUtils2.isWifi(CloudPreviewActivity.this)
                        && CommonUtils2.isNetworkConnected(CloudPreviewActivity.this)) {
                } else {
                    if (!CommonUtils2.isWifi(CloudPreviewActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showHint(CloudPreviewActivity.this, "WiFi连接失败");
                    } else if (!CommonUtils2.isNetworkConnected(CloudPreviewActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showHint(CloudPreviewActivity.this, "移动数据无法连接");
                    } else {
                        progressText.setText("");
                        ToastUtils2.showHint(CloudPreviewActivity.this, "网络连接异常");
                    }
                }
            }
        }

        @Override
        public void onProgress(long sofar, long total) {
            // Guards against progress past the total. A total of 0 skips the update, so the
            // division never sees it. Example: 512 of 2048 bytes gives 25.
            if (total > 0 && sofar <= total) {
                String lengthString = FileSizeFormatter.format(sofar);
                String totalString = FileSizeFormatter.format(total);
                progressText.setText(lengthString + "/" + totalString);
                // sofar is a long, so sofar * 100 is computed in long arithmetic; an int product
                // would overflow once sofar passed about 21 million bytes.
                progressBar.setProgress((int) (sofar * 100 / total));
            }
        }

        @Override
        public void onSuccess(File file) {
            // The File argument is not used; the path opened is the one startDownload built from
            // the objectId and the name.
            progressView.setVisibility(View.GONE);
            openFile(localFile.getAbsolutePath());
        }

        @Override
        public void onError(String errorMsg) {
            // Only the progress text is hidden, so the panel and bar stay visible. A blank message
            // is replaced with the default failure text.
            progressText.setVisibility(View.GONE);
            if (CommonUtils2.isBlank(errorMsg)) {
                errorMsg = "下载失败";
            }
            ToastUtils2.showText(CloudPreviewActivity.this, errorMsg);

        }
    };

    /**
     * The type comes from the suffix, or else from the text after the last dot: "report.pdf" gives
     * "pdf", and a name with no dot gives the whole name, because lastIndexOf returns -1 and
     * substring(0) keeps everything. The local path is recorded on cloudFile and the objectId on
     * the analysis object before DalneTiaUtils opens the file.
     */
    private void openFile(String localPath) {
        localFile = new File(localPath);
        // 打开文件
        String type = cloudFile.getSuffix();
        if (StringUtils3.isEmpty(type)) {
            String name = localFile.getName();
            type = name.substring(name.lastIndexOf(".") + 1);
        }
        cloudFile.setLocal_path(localPath);
        if (null == yunPanAnalysis) {
            yunPanAnalysis = new YunPanAnalysis();
        }
        yunPanAnalysis.setObjectId(cloudFile.getObjectId());
        DalneTiaUtils.openFile(this, localFile.getAbsolutePath(), type, yunPanAnalysis);
    }
}
