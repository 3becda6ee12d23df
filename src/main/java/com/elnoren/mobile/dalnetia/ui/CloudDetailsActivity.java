package com.elnoren.mobile.dalnetia.ui;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.fanzhou.loader.Result;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import screencast.control.ScreenCastPlayer;
import app.download.task.Downloader;
import ppt.active.PptActiveRepository;
import app.api.ApiUrls2;
import subject.audio.SubjectAudioController;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaSelection;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import app.cloud.upload.SubjectAudioPlayer;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.CloudUrls;
import app.cloud.upload.url.TokenInterceptor;
import app.dalnetia.request.DalneTiaRepository;
import app.dalnetia.request.cache.CloudLocalCache;
import app.forward.AttachmentFactory;
import app.recent.RecentManager;
import e.g.u.f2.location.WebViewerLauncher;
import app.misavio.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件详情页
 */
public class CloudDetailsActivity extends BaseActivity {
    public static final int ROUTE_DEFAULT = 0;
    public static final int ROUTE_ALTERNATE = 1;
    /**
     * Compared against the "from" extra. FROM_THIRD_PARTY makes onCreate fetch server data before
     * showing anything. FROM_SHARED_LIST changes which of save and report are shown.
     * FROM_PERSONAL_CLOUD enables the unzip label and, with a personal yunPanType, the personal
     * folder-list path.
     */
    public static final int FROM_THIRD_PARTY = 13107; // 第三方
    public static final int FROM_SHARED_LIST = 13108; // 来自共享文件列表
    public static final int FROM_PERSONAL_CLOUD = 13109; // 来自个人云盘
    /**
     * Request codes checked in onActivityResult. A REQUEST_FOLDER_LIST result of any kind posts a
     * selection event and closes this screen.
     */
    public static final int REQUEST_OPEN_FILE = 34561;
    public static final int REQUEST_COPY_RIGHT = 34562;
    public static final int REQUEST_FOLDER_LIST = 34563;
    /**
     * Taken from the "cloud_analysis" extra. It may be null; setLocalFileAndOpen creates one on
     * demand and stamps it with the current object id before opening.
     */
    public YunPanAnalysis analysis;
    /**
     * Every view field stays null until initViews runs, so initViews has to come before any loader
     * or binder that touches them.
     */
    public View loadingView;
    public CToolbar titleBar;// 标题
    public RoundedImageView logoView;// 文件图标
    public TextView nameView;// 文件名称
    public TextView sizeView;// 文件大小
    public View progressView;// 进度条
    public ProgressBar progressBar;
    public TextView progressText;// 进度
    public TextView downButton;// 下载
    public TextView saveButton;// 保存
    public TextView reportButton;//举报
    public TextView onClassButton;//立即上课
    public View copyRightView;
    public RoundedImageView userAvatar;// 用户头像
    public TextView authorText;//作者
    public View durationLayout;//视频时长
    public TextView durationText;//视频时长
    public View bottomOptionView;
    /**
     * The one mutable model behind the screen. The parse methods write into this same instance and
     * return it, so the Resource data they produce is `file` itself. loadThirdPartyFile is the
     * only place shown that swaps in a new object.
     */
    public DalneTiaFile1 file;
    /**
     * Read from the "forbidDownload" extra. 1 sends the down button through openFileByType and
     * hides the save and forward actions.
     */
    public int forbidDownload = 0; // 0允许下载   1不允许下载
    /**
     * Read from the "canStartClass" extra. Only 0 together with a presentation file shows the
     * start-class button.
     */
    public int canStartClass = 0; //0可上课  1不可上课
    public int from = 0; // 来自哪里 三方: 13107 , 共享列表: 13108
    /**
     * Ordinal of CloudFragment.CLOUD_TYPE. onCreate defaults it to the personal cloud when the
     * extra is missing.
     */
    public int yunPanType = 0; // 云盘类型
    /**
     * Resolved by isFileDownloaded, downloadFile or setLocalFileAndOpen. It stays null until one
     * of them builds a path, yet downloadListener.onSuccess and the open paths dereference it.
     */
    public File localFile;
    public CloudCopyRightResponse.CopyRight copyRight;
    /**
     * Comes from the router-provided service in onCreate. onBackPressed cancels it so a download
     * does not keep running after the user leaves.
     */
    public Downloader downloader;
    /**
     * Replaced in onCreate by the parsed "requestMap" JSON extra when that extra is not blank. The
     * class button checks its "courseId"; createPptActive adds "pptData" to this same map,
     * overwriting the key on each tap.
     */
    public Map<String, String> requestMap = new HashMap<>();
    /**
     * The left action backs out and so cancels any download through onBackPressed. The right
     * action forwards the file, but it stays hidden until updateActionButtons shows it.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == titleBar.getLeftAction()) {
                onBackPressed();
            } else if (v == titleBar.getRightAction()) {
                forwardFile();
            }
        }
    };
    /**
     * One listener is shared by every bottom and header button and dispatches on the clicked
     * view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_report) {
                openGroupReport();
            } else if (id == R.id.tv_down) {
                openCloudFile();
            } else if (id == R.id.tv_save) {
                chooseSaveFolder();
            } else if (id == R.id.tv_on_class) {
                // A map that holds a non-blank courseId sends the tap to createPptActive. An empty
                // map, or one without courseId, asks the classroom service for a class URL
                // instead.
                if (requestMap == null || requestMap.isEmpty()) {
                    requestPptClass();
                } else if (CommonUtils2.isNotBlank(requestMap.get("courseId"))) {
                    createPptActive();
                } else {
                    requestPptClass();
                }
            } else if (id == R.id.ll_copy_right) {
                openCopyRight();
            }
        }
    };

    /**
     * Shows the duration row only for audio or video files with a positive duration; every other
     * case hides it, so stale values cannot linger.
     */
    private void updateDurationView() {
        boolean isVideo = DalneTiaUtils.isVideoFile(file);
        boolean isAudio = DalneTiaUtils.isAudioFile(file);
        if (isVideo || isAudio) {
            if (file.getDuration() > 0) {
                // The stored duration is multiplied by 1000 before formatting, e.g. 125 becomes
                // 125000.
                String videoTime = TimeFormatter.format(file.getDuration() * 1000,
                        TimeFormatter.Format.TT,
                        2);
                durationText.setText(getString(R.string.cloud_file_duration) + videoTime);
                durationLayout.setVisibility(View.VISIBLE);
            } else {
                durationLayout.setVisibility(View.GONE);
            }
        } else {
            durationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the unzip poll on the main thread; onDestroy clears it.
     */
    public Handler handler = new Handler();
    /**
     * zipReady becomes true once the server reports the extracted folder. zipRequesting is true
     * while a zip request is loading, so the poll does not stack a second request.
     */
    public boolean zipReady = false;
    public boolean zipRequesting = false;
    /**
     * Each tick sends requestZip(false) and schedules itself again one second later. It stops once
     * the folder is ready or while a request is in flight. requestZip's waiting branch removes any
     * pending copy before reposting, which keeps at most one tick queued.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!zipReady && !zipRequesting) {
                requestZip(false);
                handler.postDelayed(this, 1000);
            } else {
                // Removes everything queued on this handler, which in this class is only
                // pollRunnable.
                handler.removeCallbacksAndMessages(null);// 清除所有runnable
            }
        }
    };

    /**
     * The extracted-archive folder from a finished zip task. A zip error resets it to null.
     * openCloudFile uses it to open the listing directly instead of asking the server again.
     */
    public DalneTiaFile1 folder = null;
    /**
     * Blocks a second class request while one is pending. It is cleared on success or error, not
     * while loading.
     */
    public boolean pptRequesting = false;

    /**
     * Only relabels the down button. The actual unzip path in openCloudFile depends on the archive
     * type and a non-blank resid, not on this label.
     */
    private void updateUnzipButton() {
        // 只有个人云盘选择的压缩文件是自己上传的, 进入后才显示解压按钮
        if (DalneTiaUtils.isArchiveFile(file)
                && from == FROM_PERSONAL_CLOUD
                && yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()
                && StringUtils3.isSameUser(file.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            downButton.setText(getResources().getString(R.string.unzip));
        }
    }


    /**
     * A null file ends the screen, which covers a missing extra and a third-party lookup that
     * returned no data. The header is bound first from what is already known; the loaders then
     * enrich `file` in the background.
     */
    private void loadContent() {
        if (file == null) {
            finish();
            return;
        }
        bindFileInfo();
        loadFileDetail();
        loadQuestionInfo();
    }

    /**
     * Before forwarding, any non-empty objectId is made to travel inside parentPath as JSON.
     * Example: parentPath "/docs" with objectId "abc" becomes {"objectId":"abc"}, while a
     * parentPath that already contains "objectId" is left alone. The change stays on `file`, so a
     * later loadFileByParentPath sends this JSON.
     */
    private void forwardFile() {
        if (file == null) return;
        try {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            if (!StringUtils3.isEmpty(file.getObjectId())) {
                String parentPath = file.getParentPath();
                JSONObject object = new JSONObject();
                object.put("objectId", file.getObjectId());
                if (StringUtils3.isEmpty(parentPath)) {
                    file.setParentPath(object.toString());
                } else {
                    if (!parentPath.contains("objectId")) {
                        file.setParentPath(object.toString());
                    }
                }
            }
            sourceData.setDalneTiaFile(file);
            sourceData.setUser(AccountManager.getInstance().getAccount());
            AttachmentFactory.forward(this, sourceData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadFile() {
        if (StringUtils3.isEmpty(file.getObjectId())) {
            file.getResid();
        }
        // Without a download address there is nothing to fetch, so the user is told and the
        // download stops here.
        if (CommonUtils2.isEmpty(file.getDownUrl())) {
            ToastUtils2.showToastMessage(this, "文件下载地址不存在!!!");
            return;
        }
        // Both the per-object folder and the final file are resolved canonically and must stay
        // under the cloud folder. For example, an objectId or name containing "../" that escapes
        // it is refused with an error toast.
        File cloudDir = new File(AppConstants.baseDir + "/cloud/");
        File savePath = new File(AppConstants.baseDir + "/cloud/" + file.getObjectId() + "/");
        if (!isWithinDir(cloudDir, savePath)
                || (file.getName() != null && !isWithinDir(savePath, new File(savePath, file.getName())))) {
            ToastUtils2.showToastMessage(this, getString(R.string.cloud_error));
            return;
        }
        // localFile is assigned here only when the folder is newly created. Otherwise the value
        // set earlier by isFileDownloaded is what the listener opens on success.
        if (!savePath.exists()) {
            savePath.mkdirs();
            localFile = new File(savePath, file.getName());
        }
        // Progress, success and failure all arrive in downloadListener, which updates the progress
        // views and opens the finished file.
        downloader.setUrl(file.getDownUrl());
        downloader.setSavePath(savePath.getAbsolutePath());
        downloader.setFileName(file.getName());
        downloader.setListener(downloadListener);
        downloader.start(null);
    }

    private void verifyDownloadedFile() {
        // Runs on an IO thread because it hashes the local file. If the server's crc differs from
        // the local MD5, the local copy is deleted so the next open downloads it again. It always
        // emits true, so the action bar is shown on the main thread whether or not a copy existed.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Result<DataModel<Boolean>> result = new Result<>();
                String crc = file.getCrc();
                if (isFileDownloaded()) {
                    String localFileCrc = DalneTiaUtils.readFileMd5(localFile);
                    if (!Objects.equals(crc, localFileCrc)) {// 校验值不一样
                        localFile.delete();
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean verified) throws Exception {
                        if (verified) {
                            updateActionButtons();
                        }
                    }
                });
    }

    /**
     * Builds a recent-resource record from the file's YunPan form. The YunPan id serves as both id
     * and key; the record belongs to the current account's uid and unit, and it is saved
     * asynchronously.
     */
    private void shareToResource() {
        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setCataName("云盘");
        YunPan yunPan = DalneTiaUtils.toYunPan(file);
        resource.setContent(JsonParser.getInstance().toJson(yunPan));
        resource.setId(yunPan.getId());
        resource.setKey(yunPan.getId());
        resource.setOwner(AccountManager.getInstance().getAccount().getUid());
        resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
        RecentManager.getInstance().addResourceAsync(this, resource);
    }

    //权限判断和动态申请
    private void checkStoragePermission() {
        // requestEach reports the storage permission on its own. Granted goes on to download or
        // open the file. Both denial cases show the same toast and close the activity.
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> {
                    if (result.granted) {
                        downloadOrOpen();
                    } else if (result.shouldShowRequestPermissionRationale) {
                        ToastUtils2.showToast(CloudDetailsActivity.this, R.string.public_permission_external_storage_failed);
                        finish();
                    } else {
                        ToastUtils2.showToast(CloudDetailsActivity.this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    /**
     * Fetches share info for the extracted folder. On a positive result it attaches the info to
     * the folder before opening the shared listing, because openShareFolderList returns early
     * while the share info is null. A negative result shows the server's message; loading and
     * error do nothing.
     */
    private void loadFolderShare() {
        if (folder == null) {
            return;
        }
        DalneTiaRepository.getInstance()
                .shareFolder(folder)
                .observe(this, new Observer<Resource2<CloudFolderShareResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudFolderShareResponse> resource) {
                        if (resource.isLoading()) {
                            // 正在加载
                        } else if (resource.isSuccess()) {
                            if (resource.data != null) {
                                CloudFolderShareResponse response = resource.data;
                                if (response.getResult()) {
                                    FolderShare shareInfo = response.getData();
                                    folder.setShareInfo(shareInfo);
                                    openShareFolderList();
                                } else {
                                    ToastUtils2.showToast(CloudDetailsActivity.this, response.getMsg());
                                }
                            }
                        } else if (resource.isError()) {
                            // 错误
                        }
                    }
                });
    }

    /**
     * Opens the folder chooser. A chosen folder is handed to chooseSaveAction; cancelling does
     * nothing.
     */
    private void chooseSaveFolder() {
        CloudChooseHelper.launch(this, new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 file) {
                chooseSaveAction(folder, file);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends this file as a one-element JSON list under "pptData", together with whatever course
     * parameters came in requestMap. The loading view stays up until the request succeeds or
     * fails.
     */
    private void createPptActive() {
        List<DalneTiaFile1> list = new ArrayList<>();
        list.add(file);
        String ppt = JsonParser.getInstance().toJson(list);
        requestMap.put("pptData", ppt);
        PptActiveRepository.getInstance()
                .queryActive(requestMap)
                .observe(this, new Observer<Resource2<CreatePptActiveResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CreatePptActiveResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                handlePptActive(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Chooses how to open a file that is not yet local. Videos stream and audio plays in the
     * floating player. Images and question files preview. Everything else downloads. Video and
     * download both check the network first: on Wi-Fi they go ahead, on another connection files
     * above 5 × 1024 × 1024 = 5242880 bytes need confirmation, and with no connection a tip is
     * shown.
     */
    private void handleFileOpenByNetwork() {
        if (DalneTiaUtils.isVideoFile(file)) {
            if (CommonUtils2.isWifi(this)) {
                openVideoActivity();
            } else if (CommonUtils2.isNetworkConnected(this)) {
                CustomerDialog dialog = new CustomerDialog(this);
                dialog.setTitleText(getString(R.string.hint));
                double fileSize = 0;
                // An unparsable or missing size leaves 0, which skips the confirmation and plays
                // straight away.
                try {
                    fileSize = Double.parseDouble(file.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //流量提示
                if (fileSize > 5 * 1024 * 1024) {
                    String message = String.format(getString(R.string.net_work_no_wifi_cloud_play),
                            FileSizeFormatter.format(fileSize));
                    dialog.setMessageText(message);
                    dialog.setConfirmButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openVideoActivity();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    openVideoActivity();
                }


            } else {
                ToastUtils2.showToastTip(this, getString(R.string.downloadres_Network_connection_exception));
            }
        } else if (		//音频文件，检测是否具有悬窗权限，有直接播放，没有请求权限
                DalneTiaUtils.isCommonAudioFile(file)
        ) {

            // Audio is played through a floating window, so overlay permission is needed first.
            // Without it, a play status is broadcast to the audio controller and the user is sent
            // to grant the permission; playback does not start in that case.
            if (OverlayPermission.canDrawOverlays(this)) {
                openSharedFile();
            } else {
                SubjectAudioController.getInstance().broadcastPlayStatus(this, 3);
                OverlayPermission.requestOverlayPermission(this);
            }

        } else if (DalneTiaUtils.isImageFile(file)) {
            previewFile();
        } else if (DalneTiaUtils.isQuestionFile(file)) {
            // A question file without a preview address goes through previewFile, which fetches
            // one; otherwise its preview page opens directly.
            if (StringUtils3.isBlank(file.getPreview())) {
                previewFile();
            } else {
                openPreviewUrl();
            }
        }
        // 其他文件，检测网络类型，是wifi，直接下载，否，对话框提示，超过5M显示下载文件大小
        else if (CommonUtils2.isWifi(this)) {
            downloadFile();
        } else if (CommonUtils2.isNetworkConnected(this)) {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setTitleText(getString(R.string.hint));
            double fileSize = 0;
            // Same size rule as for video: a parse failure means 0 and downloads at once, and
            // anything above 5242880 bytes asks first.
            try {
                fileSize = Double.parseDouble(file.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //流量提示
            if (fileSize > 5 * 1024 * 1024) {
                String message = String.format(getString(R.string.net_work_no_wifi_cloud_play),
                        FileSizeFormatter.format(fileSize));
                dialog.setMessageText(message);
                dialog.setConfirmButton(getString(R.string.continuation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                downloadFile();
            }
        } else {
            ToastUtils2.showToastTip(this, getString(R.string.downloadres_Network_connection_exception));
        }

    }

    /**
     * True only when both the cloud type is personal and the screen was opened from the personal
     * cloud. It picks between the personal folder listing and the shared listing, and it is sent
     * along with zip tasks.
     */
    private boolean isPersonalFolderList() {
        return yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() && from == FROM_PERSONAL_CLOUD;
    }

    private void loadDiskFileByResid() {
        // Fetches the owner's download address by resid. The converter runs parseDownloadInfo,
        // which writes the address, duration and preview into `file` itself.
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return parseDownloadInfo(text);
                    }
                })
                .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                .getDownloadUrl(
                        file.getPuid(),
                        file.getResid()
                )
                .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDownloadUrlResponse(resource);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // 错误
                        }
                    }
                });
    }


    private void loadFileDetail() {
        loadCopyRight();
        loadingView.setVisibility(View.VISIBLE);

        try {
            // For the owner, the lookup key is chosen in the order resid, then objectId, then
            // parentPath. For any other viewer, the share endpoint is used when resid or objectId
            // exists, otherwise parentPath. With none of them an error toast appears.
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())
                    && StringUtils3.isSameUser(AccountManager.getInstance().getAccount().getPuid(), file.getPuid())) {
                if (file != null && !StringUtils3.isEmpty(file.getResid())) {
                    loadDiskFileByResid();
                } else if (file != null && !StringUtils3.isEmpty(file.getObjectId())) {
                    loadFileByObjectId();
                } else if (!StringUtils3.isEmpty(file.getParentPath())) {
                    loadFileByParentPath();
                } else {
                    ToastUtils2.showToastMessage(this, getString(R.string.cloud_error));
                }

            } else {
                // A missing resid is passed as an empty string, so the share request always gets a
                // non-null value and can rely on objectId alone.
                String res = file.getResid();
                if (StringUtils3.isEmpty(res)) {
                    res = "";
                }
                if (!StringUtils3.isEmpty(res) || !StringUtils3.isEmpty(file.getObjectId())) {
                    loadShareFile(res);
                } else if (!StringUtils3.isEmpty(file.getParentPath())) {
                    loadFileByParentPath();
                } else {
                    ToastUtils2.showToastMessage(this, getString(R.string.cloud_error));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third-party files have no disk record yet. The external address built from the resid is
     * posted with the name, and the returned record replaces `file` completely before the normal
     * loadContent flow runs on it. A response without data leaves `file` null, and loadContent
     * then closes the screen.
     */
    private void loadThirdPartyFile() {
        String downUrl = CloudUrls.externalFileUrl(file.getResid());
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudThirdDataResponse convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return JsonParser.getInstance().fromJson(text, CloudThirdDataResponse.class);
                    }
                })
                .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                .createThirdData(downUrl, file.getName())
                .observe(this, new Observer<Resource2<CloudThirdDataResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudThirdDataResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (resource.data != null) {
                                file = resource.data.getData();
                                loadContent();
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // 错误
                        }
                    }
                });
    }

    private void loadCopyRight() {
        // Looks up the owner of the object id. A successful response goes to showCopyRight, which
        // shows the author row only when user info is present. Any exception thrown while building
        // the request is only logged.
        try {
            ApiClients.builder()
                    .addInterceptors(new TokenInterceptor())
                    .converter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudCopyRightResponse convert(ResponseBody responseBody) throws IOException {
                            String text = responseBody.string();
                            return JsonParser.getInstance().fromJson(text, CloudCopyRightResponse.class);
                        }
                    })
                    .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                    .getBelonger(file.getObjectId())
                    .observe(this, new Observer<Resource2<CloudCopyRightResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCopyRightResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                showCopyRight(resource.data);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                                // 错误
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadFileByObjectId() {
        // Same flow as the resid lookup, keyed by owner and objectId instead. Unlike that lookup,
        // an error here shows the error message.
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return parseDownloadInfo(text);
                    }
                })
                .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                .getObjectDownloadUrl(
                        file.getPuid(),
                        file.getObjectId()
                )
                .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDownloadUrlResponse(resource);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // 错误
                            ToastUtils2.showToastMessage(CloudDetailsActivity.this, resource.error.getMessage());
                        }
                    }
                });
    }

    private void loadFileByParentPath() {
        try {
            // The parent path is URL-encoded before it is put into the status address. For
            // example, {"objectId":"abc"} from forwardFile becomes
            // %7B%22objectId%22%3A%22abc%22%7D. parseObjectInfo then fills in the download address
            // and objectId.
            String parentPath = URLEncoder.encode(file.getParentPath(), "utf-8");
            String statusUrl = CloudUrls.statusUrl(parentPath);
            ApiClients.builder()
                    .addInterceptors(new TokenInterceptor())
                    .converter(new ResponseConverter<DalneTiaFile1>() {
                        @Override
                        public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                            String text = responseBody.string();
                            return parseObjectInfo(text);
                        }
                    })
                    .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                    .getFileByUrl(statusUrl)
                    .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleDownloadUrlResponse(resource);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                                // 错误
                                ToastUtils2.showToastMessage(CloudDetailsActivity.this, resource.error.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void previewFile() {
        // A known thumbnail opens the image viewer at once with that single URL. Otherwise the
        // thumbnail record is fetched, and parseThumbnailInfo stores its thumbnail and preview on
        // `file`. Images then go to showThumbnail and question files to their preview page.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(file.getThumbnail());
        if (!StringUtils3.isEmpty(file.getThumbnail())) {
            TopicImageViewerActivity.launchWithUrls(this, urls, 0);
        } else {
            ApiClients.builder()
                    .addInterceptors(new TokenInterceptor())
                    .converter(new ResponseConverter<DalneTiaFile1>() {
                        @Override
                        public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                            String text = responseBody.string();
                            return parseThumbnailInfo(text);
                        }
                    })
                    .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                    .getThumbnail(
                            file.getResid(),
                            AccountManager.getInstance().getAccount().getPuid(),
                            file.getObjectId()
                    )
                    .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                            if (resource.isLoading()) {
                                // 正在加载
                            } else if (resource.isSuccess()) {
                                // 加载成功
                                if (DalneTiaUtils.isImageFile(file)) {
                                    showThumbnail(resource.data);
                                } else if (DalneTiaUtils.isQuestionFile(file)) {
                                    openPreviewUrl();
                                }
                            } else if (resource.isError()) {
                                // 错误
                                ToastUtils2.showToastMessage(CloudDetailsActivity.this, resource.error.getMessage());
                            }
                        }
                    });
        }
    }

    private void loadQuestionInfo() {
        // Only question files ask the local cache for a question count; showQuestionNum then puts
        // it where the size text was.
        if (DalneTiaUtils.isQuestionFile(file)) {
            CloudLocalCache.getInstance(this)
                    .fetchQuestionCount(file)
                    .observe(this, new Observer<Resource2<DataModel<QuestionInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<DataModel<QuestionInfo>> resource) {
                            if (resource.isLoading()) {
                                // 加载中
                            } else if (resource.isSuccess()) {
                                // 加载成功
                                if (resource.data != null) {
                                    QuestionInfo info = resource.data.getData();
                                    showQuestionNum(info);
                                }
                            } else if (resource.isError()) {
                                // error
                            }
                        }
                    });

        }
    }

    private String buildSourceContentJson() {
        // Builds the report payload from five fields of the file. org.json's put drops a key whose
        // value is null, so missing fields are left out rather than written as null.
        JSONObject object = new JSONObject();
        try {
            object.put("resid", file.getResid());
            object.put("objectId", file.getObjectId());
            object.put("downUrl", file.getDownUrl());
            object.put("puid", file.getPuid());
            object.put("name", file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void openFile() {
        // Used while screen casting is active. The type checks run in order and the first match
        // wins. Office and PDF files open an online preview, and audio goes to loadMediaAndPlay
        // and the cast player instead of the floating player. Only files that match no type fall
        // back to the local copy or a download.
        if (DalneTiaUtils.isVideoFile(file)) {
            openVideoActivity();
        } else if (DalneTiaUtils.isOfficeOrPdf(file)) {
            openFileUrlByObjectId(file);
        } else if (DalneTiaUtils.isCommonAudioFile(file)) {
            loadMediaAndPlay();
        } else if (DalneTiaUtils.isImageFile(file)) {
            previewFile();
        } else if (DalneTiaUtils.isQuestionFile(file)) {
            if (StringUtils3.isBlank(file.getPreview())) {
                previewFile();
            } else {
                openPreviewUrl();
            }
        } else if (!isFileDownloaded()) {
            handleFileOpenByNetwork();
        } else {
            setLocalFileAndOpen(localFile.getAbsolutePath());
        }

    }

    private void openVideoActivity() {
        // The video screen gets the file converted to an attachment, so it streams rather than
        // reading a local copy.
        Intent intent = new Intent(this, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", DalneTiaUtils.dalneTiaFileToAttachment(file));
        startActivity(intent);
    }

    private void loadMediaAndPlay() {
        // Asks for the playable address of the audio file as the current user. Both a null body
        // and a request error show the same retry message.
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return GsonProvider.fromJson(text, CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                .getMediaInfoLive(
                        AccountManager.getInstance().getAccount().getPuid(),
                        file.getResid(),
                        file.getObjectId()
                )
                .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {
                            // 正在加载
                        } else if (resource.isSuccess()) {
                            // 加载成功
                            if (resource.data != null) {
                                playMedia(resource.data);
                            } else {
                                ToastUtils2.showToastMessage(CloudDetailsActivity.this, "暂时无法播放，请稍后再试!");
                            }
                        } else if (resource.isError()) {
                            // 错误
                            ToastUtils2.showToastMessage(CloudDetailsActivity.this, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }

    private void bindFileInfo() {
        // Marks the object as a file, then shows a thumbnail for images and videos, scaled through
        // replaceOriginWithSize with 150 by 150 and 50. It falls back to the type icon when there
        // is no thumbnail. The size text is parsed as a byte count; a value that cannot be parsed
        // leaves the view unchanged.
        file.setIsfile(true);
        int fileRes = DalneTiaUtils.getFileIconRes(this, file);
        if (DalneTiaUtils.isImageFile(file) || DalneTiaUtils.isVideoFile(file)) {
            String thumbnailUrl = file.getThumbnail();
            if (StringUtils3.isEmpty(thumbnailUrl)) {
                logoView.setImageResource(fileRes);
            } else {
                thumbnailUrl = DalneTiaUtils.replaceOriginWithSize(thumbnailUrl, 150, 150, 50);
            }
            ImageLoader2.load(this, thumbnailUrl, logoView, fileRes, fileRes);
        } else {
            logoView.setImageResource(fileRes);
        }

        nameView.setText(file.getName());
        if (StringUtils3.isEmpty(file.getSize())) {
            sizeView.setText("");
        } else {
            try {
                double size = Double.parseDouble(file.getSize());
                String content = getString(R.string.comment_size) + "：" + FileSizeFormatter.format(size);
                sizeView.setText(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A presentation file that may start a class shows the class button and restyles the down
        // button as a bordered secondary button. All other files get the filled style and no class
        // button.
        if (DalneTiaUtils.isPptFile(file) && canStartClass == 0) {
            onClassButton.setVisibility(View.VISIBLE);
            downButton.setBackgroundResource(R.drawable.blue_border_corner_0099ff);
            downButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        } else {
            downButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downButton.setTextColor(getResources().getColor(R.color.white));
            onClassButton.setVisibility(View.GONE);
        }

        // These two run last because they may replace the visibility and text set above.
        updateDurationView();
        updateUnzipButton();
    }


    private void initViews() {
        // Every optional part starts hidden: loading, report, class button, forward, author row,
        // duration and the whole bottom bar. They appear only when later responses or rules turn
        // them on.
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        bottomOptionView = findViewById(R.id.bottom_option);
        titleBar = (CToolbar) findViewById(R.id.title_bar);
        titleBar.setOnActionClickListener(toolbarListener);
        reportButton = (TextView) findViewById(R.id.tv_report);
        reportButton.setVisibility(View.GONE);
        reportButton.setOnClickListener(clickListener);
        onClassButton = (TextView) findViewById(R.id.tv_on_class);
        onClassButton.setVisibility(View.GONE);
        onClassButton.setOnClickListener(clickListener);
        // 标题右侧转发按钮
        titleBar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        titleBar.getRightAction().setVisibility(View.GONE);
        // 作者
        copyRightView = findViewById(R.id.ll_copy_right);
        copyRightView.setVisibility(View.GONE);
        copyRightView.setOnClickListener(clickListener);
        authorText = (TextView) findViewById(R.id.tv_author);
        userAvatar = findViewById(R.id.iv_user);
        // 进度条
        progressView = findViewById(R.id.progress_view);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);

        downButton = findViewById(R.id.tv_down);
        downButton.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(clickListener);
        nameView = (TextView) findViewById(R.id.tv_name);
        sizeView = (TextView) findViewById(R.id.tv_size);
        bottomOptionView.setVisibility(View.GONE);

        logoView = findViewById(R.id.iv_logo);
        durationLayout = findViewById(R.id.rl_duration);
        durationLayout.setVisibility(View.GONE);
        durationText = findViewById(R.id.tv_duration);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The separator is appended
     * so that a sibling such as ".../cloud2" is not counted as inside ".../cloud". A path that
     * cannot be resolved counts as outside.
     */
    private static boolean isWithinDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Besides answering, this creates the object's folder and sets localFile as side effects. The
     * answer is true only when the folder already existed and the named file is present in it. A
     * new folder, a blank name, or a path escaping the folder all give false.
     */
    private boolean isFileDownloaded() {
        File cloudDir = new File(AppConstants.baseDir + "/cloud/");
        File savePath = new File(AppConstants.baseDir + "/cloud/" + file.getObjectId() + "/");
        if (!isWithinDir(cloudDir, savePath)) {
            return false;
        }
        if (!savePath.exists()) {
            savePath.mkdirs();
            if (StringUtils3.isBlank(file.getName())) {
                return false;
            }
            File target = new File(savePath, file.getName());
            if (!isWithinDir(savePath, target)) {
                return false;
            }
            localFile = target;
        } else {
            if (StringUtils3.isBlank(file.getName())) {
                return false;
            }
            File target = new File(savePath, file.getName());
            if (!isWithinDir(savePath, target)) {
                return false;
            }
            localFile = target;
            if (localFile != null && localFile.exists()) {
                return true;
            }
        }
        return false;
    }

    private void requestPptClass() {
        // Taps within 300 ms are dropped, and so is any tap while a class request is pending.
        if (CommonUtils.isFastClick(300)) return;
        if (pptRequesting)
            return;
        pptRequesting = true;
        ApiClients.builder()
                .converter(new ResponseConverter<PPTClassResponseResult>() {
                    @Override
                    public PPTClassResponseResult convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return JsonParser.getInstance().fromJson(text, PPTClassResponseResult.class);
                    }
                })
                .baseUrl("https://classroom.example/")
                .create(DalneTiaApi.class)
                .beginPptClass(buildFileJson(file))
                .observe(this, new Observer<Resource2<PPTClassResponseResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<PPTClassResponseResult> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            // Even within a successful response, only code 200 with result 1 opens
                            // the returned class page. Any other result shows the server's error
                            // text, and a non-200 code shows a message about unsupported emoji or
                            // characters.
                            if (resource.code == 200) {
                                if (resource.data != null) {
                                    PPTClassResponseResult responseResult = resource.data;
                                    if (responseResult.getResult() == 1) {
                                        if (responseResult.getData() != null) {
                                            openWebPage(responseResult.getData().getUrl());
                                        }
                                    } else {
                                        ToastUtils2.showToastMessage(CloudDetailsActivity.this, responseResult.getErrorMsg());
                                    }
                                }
                            } else {
                                ToastUtils2.showToastMessage(CloudDetailsActivity.this, "含有不支持的表情或字符");
                            }
                            pptRequesting = false;
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // 错误
                            pptRequesting = false;
                        }
                    }
                });
    }

    private void openCloudFile() {
        // While screen casting is active, every file type opens through openFile and the download
        // rules below are skipped.
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            openFile();
            return;
        }
        if (forbidDownload == 1) {
            openFileByType();
        } else if (DalneTiaUtils.isOfficeOrPdf(file)) {
            // Office and PDF files without a preview address get one built from the current user,
            // the objectId and the URL-encoded name. For example, "a b.pdf" is encoded as
            // "a+b.pdf". If no address can be built, the file is downloaded after the storage
            // permission check.
            if (CommonUtils2.isBlank(file.getPreview())) {
                if (CommonUtils2.isNotBlank(file.getObjectId())) {
                    String fileName = "";
                    if (CommonUtils2.isNotBlank(file.getName())) {
                        try {
                            fileName = URLEncoder.encode(file.getName(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    String previewUrl = CloudUrls.previewUrl(
                            AccountManager.getInstance().getAccount().getPuid(),
                            file.getObjectId(),
                            fileName);
                    file.setPreview(previewUrl);
                }
            }
            //文件预览
            if (CommonUtils2.isBlank(file.getPreview())) {
                checkStoragePermission();
            } else {
                previewCloudFile();
            }
        } else if (DalneTiaUtils.isArchiveFile(file) && !StringUtils3.isBlank(file.getResid())) {
            // An archive whose folder is already known opens straight away. Non-personal listings
            // load share info first when it is missing. An unknown folder disables the button and
            // starts the zip task, showing the waiting toast.
            if (folder != null) {
                if (!isPersonalFolderList()) {
                    if (folder != null && folder.getShareInfo() == null) {
                        loadFolderShare();
                    } else {
                        openShareFolderList();
                    }
                } else {
                    openFolderList();
                }
            } else {
                updateDownButton(false);
                requestZip(true);
            }
        } else {
            checkStoragePermission();
        }
    }

    private void openCopyRight() {
        if (copyRight != null) {
            WebViewerLauncher.openWebViewer(this, "", ApiUrls2.belongerUrl(copyRight.getObjectid()));
        }
    }

    private void downloadOrOpen() {
        // Reached only after storage permission is granted; it opens the local copy when present
        // and otherwise follows the network rules.
        if (!isFileDownloaded()) {
            handleFileOpenByNetwork();
        } else {
            setLocalFileAndOpen(localFile.getAbsolutePath());
        }
    }

    private void previewCloudFile() {
        // The preview screen gets the whole file object, including the preview address set in
        // openCloudFile.
        Intent intent = new Intent(this, CloudPreviewActivity.class);
        intent.putExtra("cloudFile", file);
        startActivity(intent);
    }

    private void openPreviewUrl() {
        // A blank preview address gets an error toast instead of opening an empty page.
        if (StringUtils3.isBlank(file.getPreview())) {
            ToastUtils2.showToastMessage(this, "获取文件地址出错！");
        } else {
            WebViewerLauncher.openWebViewer(this, "", file.getPreview());
        }
    }

    private void openFolderList() {
        // Opens the extracted folder as a personal listing. Any result from that screen then
        // closes this one through onActivityResult.
        Intent intent = new Intent(this, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        if (folder == null) {
            return;
        }
        bundle.putParcelable("folder", folder);
        bundle.putInt("folderEnable", 0);
        bundle.putInt("titleClickAble", 0);
        bundle.putInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FOLDER_LIST);
    }

    private void openShareFolderList() {
        // Requires the share info that loadFolderShare attaches. The cloud type goes as its own
        // intent extra beside the bundle so the listing can tell the unit cloud from the personal
        // cloud.
        if (folder == null || folder.getShareInfo() == null) {
            return;
        }
        if (folder.getShareInfo() != null) {
            Intent intent = new Intent(this, CloudFileListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 0);
            bundle.putParcelable("folder", folder);
            bundle.putInt("folderEnable", 0);
            bundle.putInt("titleClickAble", 0);
            bundle.putInt("comeFrom", 20498);
            /**
             * 区分单位云盘和个人云盘
             */
            intent.putExtra("yunPanType", yunPanType);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_FOLDER_LIST);
        }
    }

    private void openSharedFile() {
        // Starts the floating audio player on a one-item list at index 0.
        SubjectAudioPlayer controller = SubjectAudioPlayer.getInstance();
        List<DalneTiaFile1> files = new ArrayList<>();
        files.add(file);
        controller.play(this, files, 0);
    }

    private void openFileByType() {
        // Follows the same type order as openFile, but audio goes to the floating player behind
        // the overlay permission check instead of the cast player.
        if (DalneTiaUtils.isVideoFile(file)) {
            openVideoActivity();
        } else if (DalneTiaUtils.isOfficeOrPdf(file)) {
            openFileUrlByObjectId(file);
        } else if (DalneTiaUtils.isCommonAudioFile(file)) {
            //音频文件，检测是否具有悬窗权限，有直接播放，没有请求权限
            if (OverlayPermission.canDrawOverlays(this)) {
                openSharedFile();
            } else {
                SubjectAudioController.getInstance().broadcastPlayStatus(this, 3);
                OverlayPermission.requestOverlayPermission(this);
            }
        } else if (DalneTiaUtils.isImageFile(file)) {
            previewFile();
        } else if (DalneTiaUtils.isQuestionFile(file)) {
            if (StringUtils3.isBlank(file.getPreview())) {
                previewFile();
            } else {
                openPreviewUrl();
            }
        } else if (!isFileDownloaded()) {
            handleFileOpenByNetwork();
        } else {
            setLocalFileAndOpen(localFile.getAbsolutePath());
        }

    }

    private void updateActionButtons() {
        // Called after the local copy has been checked. With downloads forbidden, save and forward
        // are hidden and report keeps its initial hidden state. Otherwise forward is shown.
        // Shared-list files always offer save, and report only for other people's files.
        // Elsewhere, the user's own files hide both, and other people's files show both.
        bottomOptionView.setVisibility(View.VISIBLE);
        if (forbidDownload == 1) {
            // 隐藏右上角转发按钮
            saveButton.setVisibility(View.GONE);
            titleBar.getRightAction().setVisibility(View.GONE);
        } else {
            titleBar.getRightAction().setVisibility(View.VISIBLE);
            if (from == FROM_SHARED_LIST) {
                saveButton.setVisibility(View.VISIBLE);
                if (StringUtils3.isSameUser(file.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    reportButton.setVisibility(View.GONE);
                } else {
                    reportButton.setVisibility(View.VISIBLE);
                }
            } else if (StringUtils3.isSameUser(file.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                saveButton.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
            }
        }
        updateDurationView();
        updateUnzipButton(); // 查看来源，能否解压显示 是否解压按钮
    }

    private void openGroupReport() {
        // The report screen reads its values from an "args" bundle: the reporter's uid and puid,
        // the type, the object id and a JSON summary of the file.
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "dalnetia");
        bundle.putString("sourceIdstr", file.getObjectId());
        bundle.putString("sourceContent", buildSourceContentJson());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_FILE) {
            openSharedFile();
        } else if (requestCode == REQUEST_COPY_RIGHT) {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    copyRight = data.getParcelableExtra("copyRight");
                }
            }
        } else if (requestCode == REQUEST_FOLDER_LIST) {
            EventBus.getDefault().post(new DalneTiaSelection());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops an ongoing download before leaving, so its listener cannot touch the views of a
        // closed screen.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Pending poll ticks are removed so requestZip cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_details);
        // The downloader is fetched before the extras are read, so back navigation can always
        // cancel it, even on the early-finish path.
        downloader = ARouter.getInstance().navigation(IDalneTiaService.class).getDownloader();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            file = extras.getParcelable("cloudFile");
            // A name without a dot gets the stored suffix, e.g. "report" with suffix "pdf" becomes
            // "report.pdf". A name that already has a dot is left unchanged.
            if (!StringUtils3.isBlank(file.getName()) && file.getName().lastIndexOf(".") == -1
                    && !StringUtils3.isBlank(file.getSuffix())) {
                file.setName(file.getName() + "." + file.getSuffix());
            }

            forbidDownload = extras.getInt("forbidDownload", 0);
            canStartClass = extras.getInt("canStartClass", 0);
            from = extras.getInt("from", 0);
            String rqStr = extras.getString("requestMap");
            if (CommonUtils2.isNotBlank(rqStr)) {
                requestMap = GsonProvider.fromJson(rqStr, HashMap.class);
            }
            yunPanType = extras.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            analysis = extras.getParcelable("cloud_analysis");

        }
        // Views must exist before either loading path writes to them. With no extras, `file` stays
        // null, so loadContent closes the screen.
        initViews();
        if (this.from == FROM_THIRD_PARTY) {// 第三方文件
            loadThirdPartyFile();
        } else {
            loadContent();
        }
    }

    private DalneTiaFile1 parseDownloadInfo(String text) {
        // An empty body leaves `file` as it was. On a positive result the download address comes
        // from "url" and is set even when "data" is blank. From "data", a positive duration and a
        // non-blank preview are copied over, and previewUrl fills in when no preview exists.
        // Malformed JSON is only logged.
        if (StringUtils3.isEmpty(text)) {
            return file;
        }
        try {
            JSONObject object = new JSONObject(text);
            boolean result = object.optBoolean("result");
            if (result) {
                String downUrl = object.optString("url");
                String data = object.optString("data");
                if (!StringUtils3.isBlank(data)) {
                    DalneTiaFile1 diskFile1 = GsonProvider.fromJson(data, DalneTiaFile1.class);
                    if (diskFile1.getDuration() > 0) {
                        file.setDuration(diskFile1.getDuration());
                    }
                    if (CommonUtils2.isNotBlank(diskFile1.getPreview())) {
                        file.setPreview(diskFile1.getPreview());
                    }
                    if (CommonUtils2.isEmpty(file.getPreview())) {
                        file.setPreview(file.getPreviewUrl());
                    }
                }
                file.setDownUrl(downUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return file;
    }

    private DalneTiaFile1 parseObjectInfo(String text) {
        // Fills in the download address and objectId from the status response; an empty body or a
        // failed parse leaves `file` unchanged.
        if (!StringUtils3.isEmpty(text)) {
            CloudObject cloudObject = JsonParser.getInstance().fromJson(text, CloudObject.class);
            if (cloudObject != null) {
                file.setDownUrl(cloudObject.getDownload());
                file.setObjectId(cloudObject.getObjectid());
            }
        }
        return file;
    }

    private DalneTiaFile1 parseThumbnailInfo(String text) {
        // Only the first entry of the "data" array is used. Its http address becomes the thumbnail
        // and its preview becomes the preview address. A missing or empty array changes nothing.
        if (!StringUtils3.isEmpty(text)) {
            try {
                JSONObject object = new JSONObject(text);
                JSONArray thumbnails = object.optJSONArray("data");
                if (thumbnails != null && thumbnails.length() > 0) {
                    CloudObject cloudObject = JsonParser.getInstance().fromJson(thumbnails.get(0).toString(), CloudObject.class);
                    file.setThumbnail(cloudObject.getHttp());
                    file.setPreview(cloudObject.getPreview());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private void playAudio(String url) {
        // Sends one titled item to the screen-cast player and starts it at index 0.
        List<MediaData> list = new ArrayList<>();
        MediaData mediaData = new MediaData();
        mediaData.setMediaPath(url);
        mediaData.setTitle(file.getName());
        list.add(mediaData);
        ScreenCastPlayer.getInstance().start(this, list, 0);
    }

    private void requestZip(boolean hint) {
        // Clears the in-flight flag before each request; the loading state sets it again. A blank
        // owner is sent as "" and a blank cfid as "0".
        zipRequesting = false;
        String puid = StringUtils3.isBlank(file.getPuid()) ? "" : file.getPuid();
        String cfid = StringUtils3.isBlank(file.getCfid()) ? "0" : file.getCfid();
        boolean isPersonalFolderList = isPersonalFolderList();
        DalneTiaRepository.getInstance()
                .createZipTask(file.getResid(), AccountManager.getInstance().getAccount().getPuid(), puid, cfid, isPersonalFolderList)
                .observe(this, new Observer<Resource2<CloudZipResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudZipResponse> resource) {
                        // While loading, pollRunnable skips its ticks. Code 1 means still working:
                        // a toast appears only for the first, user-started call, and the poll is
                        // re-armed for one second. Code 2 means done: the folder is stored,
                        // polling stops, and the listing opens.
                        if (resource.isLoading()) {
                            zipRequesting = true;
                            // 正在加载
                        } else if (resource.isSuccess()) {
                            zipRequesting = false;
                            // 加载成功
                            if (resource.data != null) {
                                CloudZipResponse response = resource.data;
                                if (response.getResult()) {
                                    if (response.getCode() == 1) {
                                        // 等待
                                        if (hint)
                                            ToastUtils2.showToast(CloudDetailsActivity.this, getResources().getString(R.string.ziping), Toast.LENGTH_LONG);
                                        handler.removeCallbacks(pollRunnable);
                                        handler.postDelayed(pollRunnable, 1000);
                                    } else if (response.getCode() == 2) {
                                        // 完成
                                        folder = response.getData();
                                        zipReady = true;
                                        handler.removeCallbacks(pollRunnable);
                                        updateDownButton(true);
                                        if (!isPersonalFolderList()) {
                                            if (folder != null && folder.getShareInfo() == null) {
                                                loadFolderShare();
                                            } else {
                                                openShareFolderList();
                                            }
                                        } else {
                                            openFolderList();
                                        }
                                    }
                                } else {
                                    // 错误
                                    handler.removeCallbacks(pollRunnable);
                                    updateDownButton(true);
                                    checkStoragePermission();
                                }
                            }
                        } else if (resource.isError()) {
                            // 错误
                            folder = null;
                            zipRequesting = false;
                            handler.removeCallbacks(pollRunnable);
                            updateDownButton(true);
                        }
                    }
                });
    }

    private void updateDownButton(boolean shouldClick) {
        // Enabled shows "open now" in the filled style. Disabled shows the zipping label and style
        // and ignores taps until a zip response restores it.
        if (shouldClick) {
            downButton.setEnabled(true);
            downButton.setClickable(true);
            downButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            downButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            downButton.setText(getResources().getString(R.string.open_right_now));
        } else {
            downButton.setEnabled(false);
            downButton.setClickable(false);
            downButton.setTextColor(ContextCompat.getColor(this, R.color.color_ebf7ff));
            downButton.setText(getResources().getString(R.string.ziping));
            downButton.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }

    private void loadShareFile(String resId) {
        // Asks for a shared file's address as the current viewer, passing the owner's puid, the
        // objectId and the resid (which may be empty). parseDownloadInfo fills in `file` as for
        // the owner's lookups.
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return parseDownloadInfo(text);
                    }
                })
                .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                .getShareDownloadUrl(
                        AccountManager.getInstance().getAccount().getPuid(),
                        file.getPuid(),
                        file.getObjectId(),
                        resId
                )
                .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DalneTiaFile1> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDownloadUrlResponse(resource);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // 错误
                            ToastUtils2.showToastMessage(CloudDetailsActivity.this, resource.error.getMessage());
                        }
                    }
                });
    }


    /**
     * Stores the path on the file before opening. Audio goes to the floating player. Other types
     * go to DalneTiaUtils.openFile, with analysis created on demand and carrying the current
     * object id.
     */
    private void setLocalFileAndOpen(String filePath) {
        localFile = new File(filePath);
        // Without a stored suffix, the text after the last dot of the local name is used. For
        // example, "notes.final.txt" gives "txt". A name without a dot gives the whole name, since
        // lastIndexOf returns -1 and the substring starts at 0.
        String fileSuffix = file.getSuffix();
        if (StringUtils3.isEmpty(fileSuffix)) {
            String name = localFile.getName();
            fileSuffix = name.substring(name.lastIndexOf(".") + 1);
        }
        file.setLocal_path(filePath);
        if (DalneTiaUtils.isCommonAudioFile(file)) {
            if (OverlayPermission.canDrawOverlays(this)) {
                openSharedFile();
            } else {
                SubjectAudioController.getInstance().broadcastPlayStatus(this, 3);
                OverlayPermission.requestOverlayPermission(this);
            }
        } else {
            if (analysis == null) {
                analysis = new YunPanAnalysis();
            }
            analysis.setObjectId(file.getObjectId());
            DalneTiaUtils.openFile(this, localFile.getAbsolutePath(), fileSuffix, analysis);
        }
    }

    private void openWebPage(String url) {
        // The class page opens in the in-app web viewer, with the client-tool option set to 2.
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void saveToCloud(DalneTiaFile1 targetFolder) {
        // Copies the file into a folder of the user's own. Null ids and names are sent as empty
        // strings, and extinfo and its type are added only when the file has extinfo. The server's
        // message is shown whether or not the save succeeded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
        params.put("sarepuid", file.getPuid() == null ? "" : file.getPuid());
        params.put("objectid", file.getObjectId() == null ? "" : file.getObjectId());
        params.put("fleid", file.getResid() == null ? "" : file.getResid());
        params.put("fn", file.getName() != null ? file.getName() : "");
        if (file.getExtinfo() != null) {
            params.put("extinfo", DalneTiaUtils.parseExtInfo(file.getExtinfo()));
            params.put("type", DalneTiaUtils.getExtInfoType(file.getExtinfo()));
        }
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .converter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String text = responseBody.string();
                        return JsonParser.getInstance().fromJson(text, CloudBaseResponse.class);
                    }
                })
                .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                .batchSaveResources(params)
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                        if (resource.isLoading()) {
                            // 正在加载
                        } else if (resource.isSuccess()) {
                            showBaseResponseMessage(resource);
                        } else if (resource.isError()) {
                            // 错误
                            ToastUtils2.showToastMessage(CloudDetailsActivity.this, resource.error.getMessage());
                        }
                    }
                });
    }

    private void shareToCloud(DalneTiaFile1 targetFolder) {
        // Saves a copy into a shared folder, so the target must carry share info. If it does not,
        // the resulting exception ends in the catch and no request is sent.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("puid", AccountManager.getInstance().getAccount().getPuid());
            params.put("fldid", targetFolder.getResid() == null ? "" : targetFolder.getResid());
            params.put("shareid", targetFolder.getShareInfo().getShareid() == null ? "" : targetFolder.getShareInfo().getShareid());
            params.put("fleid", file.getResid() == null ? "" : file.getResid());
            params.put("frompuid", file.getPuid() == null ? "" : file.getPuid());
            params.put("objectid", file.getObjectId() != null ? file.getObjectId() : "");
            if (file.getExtinfo() != null) {
                params.put("extinfo", DalneTiaUtils.parseExtInfo(file.getExtinfo()));
                params.put("type", DalneTiaUtils.getExtInfoType(file.getExtinfo()));
            }
            ApiClients.builder()
                    .addInterceptors(new TokenInterceptor())
                    .converter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                            String text = responseBody.string();
                            return JsonParser.getInstance().fromJson(text, CloudBaseResponse.class);
                        }
                    })
                    .baseUrl("https://disk.example/").create(DalneTiaApi.class)
                    .saveShareCopy(params)
                    .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudBaseResponse> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (resource.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils2.showToastMessage(CloudDetailsActivity.this, resource.data.getMsg());
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFileUrlByObjectId(DalneTiaFile1 cloudFile) {
        // Office and PDF files open an online preview page addressed by objectId, without
        // downloading.
        WebViewerLauncher.openWebViewer(this, "", ApiUrls2.officePreviewUrl(cloudFile.getObjectId()));
    }

    private void showThumbnail(DalneTiaFile1 diskFile1) {
        // A usable thumbnail is also stored on `file`, so the next previewFile opens the viewer
        // without a request. A null record or empty thumbnail shows an error toast.
        if (diskFile1 != null) {
            if (diskFile1 != null && !StringUtils3.isEmpty(diskFile1.getThumbnail())) {
                ArrayList<String> urls = new ArrayList<>();
                file.setThumbnail(diskFile1.getThumbnail());
                urls.add(diskFile1.getThumbnail());
                TopicImageViewerActivity.launchWithUrls(this, urls, 0);
            } else {
                ToastUtils2.showToastMessage(this, "获取图片地址出错！");
            }
        } else {
            ToastUtils2.showToastMessage(this, "获取图片地址出错！");
        }
    }

    private void chooseSaveAction(DalneTiaFile1 folder, DalneTiaFile1 positonFolder) {

        // Whether the chosen folder is an owned share is the only deciding factor: not owned
        // copies into the share, owned saves directly. positonFolder being null or not leads to
        // the same calls.
        if (positonFolder == null) {
            if (!DalneTiaUtils.isOwnedShare(folder)) {
                shareToCloud(folder);
            } else {
                saveToCloud(folder);
            }
        } else {
            if (!DalneTiaUtils.isOwnedShare(folder)) {
                shareToCloud(folder);
            } else {
                saveToCloud(folder);
            }
        }
    }

    private void showQuestionNum(QuestionInfo info) {
        // The question count takes the place of the size text. A count of zero clears it, and a
        // null info leaves the size as it was.
        if (info == null) {
            return;
        }
        if (info.getNum() > 0) {
            String content = getString(R.string.string_question_num) + ": " + info.getNum();
            sizeView.setText(content);
        } else {
            sizeView.setText("");
        }
    }

    private void showBaseResponseMessage(Resource2<CloudBaseResponse> resource) {
        // Both outcomes show the server's message text.
        if (resource.data.getResult()) {
            ToastUtils2.showToastMessage(this, resource.data.getMsg());
        } else {
            ToastUtils2.showToastMessage(this, resource.data.getMsg());
        }

    }

    private void showCopyRight(CloudCopyRightResponse response) {
        // The author row appears only when data is present, the result is positive and user info
        // exists. The avatar falls back to the default portrait when its photo cannot be loaded.
        if (response.getData() == null) {
            return;
        }
        if (response.getResult()) {
            copyRight = response.getData();
            if (copyRight != null) {
                CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
                if (userInfo != null) {
                    copyRightView.setVisibility(View.VISIBLE);
                    authorText.setText(userInfo.getRealname());
                    ImageLoader2.load(this, userInfo.getPhoto(), userAvatar, R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);
                }
            }

        }
    }

    private void handlePptActive(CreatePptActiveResponse response) {
        // Result 1 opens the returned activity page when it has a non-blank URL; any other result
        // shows the server's message.
        if (response.getResult() == 1) {
            if (CommonUtils2.isNotBlank(response.getData().getUrl())) {
                WebViewerLauncher.openWebViewer(this, "", response.getData().getUrl());
            }
        } else {
            ToastUtils2.showToast(this, response.getMsg());
        }
    }

    private String buildFileJson(DalneTiaFile1 file) {
        // The suffix falls back to the text after the last dot of the name, e.g. "lesson.pptx"
        // gives "pptx". resid and extinfo are included only when they are non-blank. If both name
        // and suffix are missing, the substring throws and the JSON built so far is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", file.getObjectId());
            json.put("size", file.getSize());
            String name = file.getName();
            json.put("name", name);
            String suffix = file.getSuffix();
            if (StringUtils3.isBlank(suffix)) {
                suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            }
            json.put("suffix", suffix);
            if (!StringUtils3.isBlank(file.getResid())) {
                json.put("resid", file.getResid());
            }
            if (!StringUtils3.isBlank(file.getExtinfo())) {
                json.put("extinfo", file.getExtinfo());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    private VideoItem buildVideoItem(CloudVideoObject cloudVideoObject) {
        // Lists the available clarities in the order HD, SD, MD and skips empty addresses, so the
        // player's list may have from zero to three entries.
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<>();
        if (!StringUtils3.isEmpty(cloudVideoObject.getHd())) {
            ClarityItem hd = new ClarityItem();
            hd.setType("HD");
            hd.setUrl(cloudVideoObject.getHd());
            hd.setClarityString(getString(R.string.clarity_HD));
            list.add(hd);
        }
        if (!StringUtils3.isEmpty(cloudVideoObject.getSd())) {
            ClarityItem sd = new ClarityItem();
            sd.setType("SD");
            sd.setUrl(cloudVideoObject.getSd());
            sd.setClarityString(getString(R.string.clarity_SD));
            list.add(sd);
        }
        if (!StringUtils3.isEmpty(cloudVideoObject.getMd())) {
            ClarityItem md = new ClarityItem();
            md.setType("MD");
            md.setUrl(cloudVideoObject.getMd());
            md.setClarityString(getString(R.string.clarity_MD));
            list.add(md);
        }

        address.setCarityList(list);
        item.setAddress(address);
        item.setName(file.getName());
        return item;
    }

    private void handleDownloadUrlResponse(Resource2<DalneTiaFile1> resource) {
        // Copies only the download address from the loaded record and then checks the local copy.
        // That check is what finally shows the action bar.
        if (resource != null) {
            DalneTiaFile1 diskFile1 = resource.data;
            if (diskFile1 != null) {
                file.setDownUrl(diskFile1.getDownUrl());
                verifyDownloadedFile();
            }
        } else {
            ToastUtils2.showToastMessage(this, "获取文件下载地址出错");
        }
    }

    private void playMedia(CloudMediaResponse response) {
        // Prefers the HD address and falls back to SD. A negative result, missing data, or two
        // empty addresses all show the same error.
        if (response.getResult()) {
            if (response.getData() != null) {
                CloudVideoObject videoObject = response.getData();
                String playUrl = videoObject.getHd();
                if (CommonUtils2.isEmpty(playUrl)) {
                    playUrl = videoObject.getSd();
                }
                if (CommonUtils2.isEmpty(playUrl)) {
                    ToastUtils2.showToastMessage(this, "获取音频地址出错！");
                } else {
                    playAudio(playUrl);
                }
            } else {
                ToastUtils2.showToastMessage(this, "获取音频地址出错！");
            }
        } else {
            ToastUtils2.showToastMessage(this, "获取音频地址出错！");
        }
    }

    public Downloader.DownloadListener downloadListener = new Downloader.DownloadListener() {
        @Override
        public void onSuccess(File targetFile) {
            // The progress views give way to an "open now" button, and the file then opens from
            // localFile, not from the listener's targetFile argument.
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
            downButton.setText(getString(R.string.open_right_now));
            setLocalFileAndOpen(localFile.getAbsolutePath());
        }

        @Override
        public void onError(String message) {
            // 错误
            progressText.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
            ToastUtils2.showToastMessage(CloudDetailsActivity.this, CommonUtils2.isBlank(message) ? "下载失败" : message);
        }

        @Override
        public void onStart() {
            // 开始
            if (!CommonUtils2.isNetworkConnected(CloudDetailsActivity.this) && !CommonUtils2.isWifi(CloudDetailsActivity.this)) {
                if (!CommonUtils2.isWifi(CloudDetailsActivity.this) || !CommonUtils2.isNetworkConnected(CloudDetailsActivity.this)) {
                    if (!CommonUtils2.isWifi(CloudDetailsActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showToastTip(CloudDetailsActivity.this, "WiFi连接失败");
                    } else if (!CommonUtils2.isNetworkConnected(CloudDetailsActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showToastTip(CloudDetailsActivity.this, "移动数据无法连接");
                    } else {
                        // 网络连接异常
                        progressText.setText("");
                        ToastUtils2.showToastTip(CloudDetailsActivity.this, "网络连接异常");
                    }
                }
            } else {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                downButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(long progress, long totalByte) {
            // Skips an unknown total and progress beyond the total. The percentage uses integer
            // division, e.g. 1500 of 4000 bytes gives 150000 / 4000 = 37, shown as "37%".
            if (totalByte > 0 && progress <= totalByte) {
                long pro = progress * 100 / totalByte;
                String progressStr = pro + "%";
                progressText.setText(progressStr);
                progressBar.setProgress((int) pro);
            }
        }
    };
}
