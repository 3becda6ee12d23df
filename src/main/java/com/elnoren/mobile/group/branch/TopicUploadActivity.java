/*
 * Lets the user pick one video from the camera, the album or the cloud-drive picker, or receive
 * one through the launch extras. It uploads local videos to cloud storage, then publishes a new
 * topic or updates an existing one. The topic carries the cloud file as attachment JSON, plus the
 * title, description and chosen tag uuids. Local files move through a queue:
 * startUploadAfterNetworkCheck, uploadNextFile, prepareUpload, checkFileExists, then either a
 * multipart upload or a create-by-checksum call. Each result sets the file's upload flag and calls
 * onFileUploadFinished, which starts the next file. A one-second ticker and the shared handler
 * redraw progress from the byte counters, and the release button is enabled only once
 * showCloudFile runs for the first cloud file.
 */
package com.elnoren.mobile.group.branch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicVideoTagInfo;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.mobile.attachment.view.widget.VoicePlayProgressView;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TData;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import shared.core.app.call.event.CallingStatusEvent;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import app.cloud.upload.Md5Helper;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import cloud.belrafen.upload.MultipartParams;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.peltemex.PelteMexPopup;
import app.bridge.impl.CourseNavigator;
import app.media.VideoAttachmentHelper;
import app.registry.ServiceRegistry;
import app.search.ui.KeyboardUtil;
import e.g.u.f2.location.WebViewerLauncher;
import app.util2.CommonUtils2;
import app.core.util.KeyboardUtils;
import json.gson.GsonProvider;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.lifecycle.BaseActivity;
import app.reader.net.RateLimiter;
import app.storage.CacheDirs;
import app.compress.VideoCompressor;
import app.compress.config.CompressConfig;
import app.util2.ImageLoader2;
import com.google.gson.Gson;
import app.router.ServiceRouter;
import com.zhy.view.flowlayout.TagAdapter;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicUploadActivity extends BaseActivity {
    /**
     * Request code passed to CourseNavigator.openWebHelp; onActivityResult only acts on the album
     * and camera codes.
     */
    public static final int REQUEST_PC_FILE = 62245;
    /**
     * Used both as the camera capture type and to check that a returned JCameraResult was recorded
     * in video mode.
     */
    public static final int CAMERA_VIDEO_MODE = 2;
    /**
     * Sent as the camera record type and as the album picker's chooseMediaType, so both sources
     * are limited to video.
     */
    public static final int VIDEO_TYPE = 1;
    public static final int SINGLE_CHOICE = 1;
    /**
     * Bundle key for the album picker; openMediaChooser sets it to 1.
     */
    public static final String IMG_MAX_SIZE_KEY = "imgMaxSize";
    public static final int REQUEST_ALBUM_PICK = 62242;
    public static final int REQUEST_CAMERA = 62241;
    /**
     * Shared by every instance; importVideoFromUri runs attachment creation on it so file
     * processing stays off the main thread.
     */
    public static Executor BACKGROUND_EXECUTOR = ThreadPools.getExecutor();

    public TopicDetailViewModel viewModel;
    /**
     * Holds the LiveData from the latest submit so uploadObserver can be attached to it.
     */
    public LiveData<TData<String>> uploadResult;
    public View waitView;
    /**
     * Set true by showCloudFile and false when the layout returns to the empty state;
     * onBackPressed uses it to decide whether to ask before leaving.
     */
    public boolean hasCloudVideo = false;
    public TextView timeText;
    /**
     * A value of 1 means an existing topic is being edited: its tags are preselected from tagUuid,
     * submit goes through submitReply with topicUuid, and the leave and success paths differ.
     */
    public int videoEdit; //是否编辑
    /**
     * Stored in seconds. Cloud files supply seconds directly, and local files are converted from
     * the milliseconds that readVideoDuration returns.
     */
    public long videoDuration;
    /**
     * Filled by tagListObserver; every index in selectedTagPositions refers to this list.
     */
    public List<TopicVideoTagInfo> videoTags;
    public View tagLayout;
    public TagFlowLayout tagFlowLayout;
    public TagAdapter tagAdapter;
    public String bbsId;
    public String topicUuid;
    /**
     * Replaced by the flow layout's own set on every selection change, and seeded in edit mode
     * when message 5 builds the tags.
     */
    public Set<Integer> selectedTagPositions = new HashSet<>();
    /**
     * Used as the flow layout's selection cap and as the threshold for the too-many-tags toast.
     */
    public int maxTagCount = 5;

    /**
     * Limit enforced on the trimmed title by the title TextWatcher.
     */
    public int maxTitleLength = 50;
    /**
     * File shown in the preview and being uploaded; message 0 reads it to decide whether to draw
     * progress.
     */
    public ImportFileInfo currentFile;
    /**
     * Files awaiting or finished upload. Flag 0 means pending: uploadNextFile takes the first such
     * file, and allFilesUploaded treats any other flag as done.
     */
    public List<ImportFileInfo> uploadQueue = new ArrayList<>();
    /**
     * Incoming local picks from the extras, album or camera. refreshPreview copies them into
     * uploadQueue with their flag reset to 0.
     */
    public List<ImportFileInfo> selectedFiles = new ArrayList<>();
    /**
     * Cloud files from the picker or from finished uploads. Its first entry is what preview plays
     * and what the release button submits.
     */
    public ArrayList<DalneTiaFile1> cloudFiles = new ArrayList<>();
    /**
     * Cloud files passed in through the extras; they are used only when cloudFiles is empty.
     */
    public ArrayList<DalneTiaFile1> selectedCloudFiles = new ArrayList<>();

    public InputMethodManager inputManager;
    // 标题
    public CToolbar titleBar;
    public TextView addVideoText;
    public ImageView playIcon;  //云盘视频播放图标
    public EditText titleInput;
    public ImageView coverView;
    // clear buttons
    public ImageButton clearTitleButton;
    public ImageButton clearDescButton;
    public EditText descInput;
    public Runnable tickRunnable = new ProgressTicker();
    public int uploadCount = 0;
    /**
     * Seconds counted by ProgressTicker since uploadNextFile last reset it; updateProgress divides
     * by it to get an average speed.
     */
    public int tickCount;
    public TextView processText;
    public VoicePlayProgressView progressView;
    public String introduce;
    public String tagUuid;
    //上传状态组件
    public TextView uploadStatusText;
    /**
     * Average bytes-per-second text computed by updateProgress.
     */
    public String progressText;
    /**
     * totalBytes and uploadedBytes are written by updateProgress from the request body's progress
     * callback and read by message 0 on each tick.
     */
    public long totalBytes;
    public long uploadedBytes;
    public ImageView optionIcon;
    public Future<Void> transcodeTask;

    /**
     * Current multipart call. cancelPendingUploads cancels and clears it, and updateProgress and
     * uploadToCloud stop working once it reports cancelled.
     */
    public Call<String> uploadCall;
    public EditorData editorData;
    public TextView userAgreementText;

    /**
     * Created without a Looper argument, so it runs on the thread that creates the activity.
     * Message 0 redraws progress, 1 shows the first cloudFiles entry, 2 shows the first
     * selectedCloudFiles entry, and 5 builds the tag views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int percent = 0;
            if (what == 0) {
                // 刷新上传进度
                long uploaded = uploadedBytes;
                long total = totalBytes;
                // Guards the division. Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100, so
                // 25%.
                if (total != 0) {
                    percent = (int) (uploaded * 1.0 / total * 100.0);
                }
                String uploadedText = "0";
                String totalText;
                // A zero total means no progress has been reported yet, so the uploaded side stays
                // "0" and the total falls back to the file's own length.
                if (totalBytes == 0) {
                    totalText = currentFile != null ? FileSizeFormatter.format(currentFile.length()) : "";
                } else {
                    uploadedText = FileSizeFormatter.format(uploaded);
                    totalText = FileSizeFormatter.format(total);
                }
                String sizeText = uploadedText + "/" + totalText;
                if (progressText != null) {
                    String speedText = progressText + "/s";
                }
                // The progress view gets the raw byte counts as its max and current length, and
                // the percent text is drawn beside it.
                if (currentFile != null) {
                    uploadStatusText.setText(sizeText);
                    progressView.setShowProgress(true);
                    progressView.setMaxLength(total);
                    progressView.setCurLength(uploaded);
                    processText.setText(percent + "%");
                } else if (currentFile != null) {
                    String emptyText = "0/" + FileSizeFormatter.format(currentFile.length());
                    uploadStatusText.setText(emptyText);
                }
            } else if (what == 1) {
                // Sent after a cloud pick and after every queued upload is finished, so release
                // becomes available only once a cloud file exists.
                if (cloudFiles != null && cloudFiles.size() > 0) {
                    showCloudFile(cloudFiles.get(0));
                }
            } else if (what == 2) {
                if (selectedCloudFiles != null && selectedCloudFiles.size() > 0) {
                    showCloudFile(selectedCloudFiles.get(0));
                }
            } else if (what == 5) {
                // 编辑时标记已选标签
                if (videoEdit == 1 && !TextUtils.isEmpty(tagUuid) && videoTags != null && !videoTags.isEmpty()) {
                    String[] uuids = tagUuid.split(",");
                    for (int i = 0; i < videoTags.size(); i++) {
                        for (String uuid : uuids) {
                            if (uuid.equals(videoTags.get(i).getUuid())) {
                                videoTags.get(i).setTagFlag(1);
                            }
                        }
                    }
                }
                tagLayout.setVisibility(View.VISIBLE);
                // A new adapter is built on every message 5, so each tag-list result redraws the
                // whole flow layout.
                tagAdapter = new TagAdapter(videoTags) {
                    @Override
                    public View getView(FlowLayout parent, int position, Object item) {
                        // Each tag is inflated fresh from the tab layout. Its colour is set only
                        // in edit mode, so new topics keep the layout's default colour.
                        View view = LayoutInflater.from(getApplicationContext())
                                .inflate(R.layout.layout_topic_vtab, null);
                        TextView tabName = (TextView) view.findViewById(R.id.tv_tab_name);
                        if (item instanceof TopicVideoTagInfo) {
                            TopicVideoTagInfo tagInfo = (TopicVideoTagInfo) item;
                            tabName.setText("" + tagInfo.getTitle());
                            if (videoEdit == 1) {
                                if (tagInfo.getTagFlag() == 1) {
                                    tabName.setTextColor(Color.parseColor("#0099FF"));
                                } else {
                                    tabName.setTextColor(Color.parseColor("#666666"));
                                }
                            }
                        }
                        return view;
                    }
                };
                tagFlowLayout.setMaxSelectCount(maxTagCount);
                tagFlowLayout.setAdapter(tagAdapter);
                // Turns the preselected uuids into positions. Example: tagUuid "a,c" and tags
                // [a,b,c] give {0,2}. These positions also go into selectedTagPositions, so submit
                // sends them even if the user never touches the tags.
                if (videoEdit == 1) {
                    Set<Integer> selected = new HashSet<>();
                    if (!TextUtils.isEmpty(tagUuid) && videoTags != null && !videoTags.isEmpty()) {
                        String[] uuids = tagUuid.split(",");
                        for (int i = 0; i < videoTags.size(); i++) {
                            for (String uuid : uuids) {
                                if (uuid.equals(videoTags.get(i).getUuid())) {
                                    selected.add(i);
                                    selectedTagPositions.add(i);
                                }
                            }
                        }
                    }
                    if (!selected.isEmpty()) {
                        tagAdapter.setSelectedList(selected);
                    }
                }
            }
        }
    };

    /**
     * Left action goes back through onBackPressed, which keeps the pending-upload and leave
     * checks; the right action is the release button.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionArea) {
            if (actionArea == titleBar.getLeftAction()) {
                onBackPressed();
            } else if (actionArea == titleBar.getRightAction()) {

                // Returns early when RateLimiter.isTooSoon(500) reports the tap as too close to
                // the previous one, so one quick double tap submits once.
                if (RateLimiter.isTooSoon(500)) {
                    return;
                }

                //云盘操作获取返回的数据
                DalneTiaFile1 dalneTiaFile1 = null;
                // cloudFiles takes precedence over the launch-time selectedCloudFiles. If both are
                // empty, the tap does nothing.
                if (cloudFiles != null && cloudFiles.size() > 0) {
                    dalneTiaFile1 = cloudFiles.get(0);
                } else if (selectedCloudFiles != null && selectedCloudFiles.size() > 0) {
                    dalneTiaFile1 = selectedCloudFiles.get(0);
                }
                String vTitle = titleInput.getText().toString().trim();
                String vDec = descInput.getText().toString().trim();
                if (dalneTiaFile1 != null) {
                    long createTime = System.currentTimeMillis();
                    String objectId = dalneTiaFile1.getObjectId();
                    String resid = dalneTiaFile1.getResid();
                    dalneTiaFile1.getPuid();
                    String thumbnail = dalneTiaFile1.getThumbnail();
                    // 云盘视频作为附件内容提交
                    AttVideo attVideo = new AttVideo();
                    attVideo.setResid(resid);
                    attVideo.setCreateTime(createTime);
                    // The cloud size arrives as a string; Long.parseLong throws
                    // NumberFormatException if it is not a plain integer.
                    attVideo.setFileLength(Long.parseLong(dalneTiaFile1.getSize()));
                    attVideo.setVideoLength(videoDuration);
                    // The cloud object id goes into objectId2 while url and objectId are left
                    // null.
                    attVideo.setUrl(null);
                    attVideo.setObjectId(null);
                    attVideo.setObjectId2(objectId);
                    attVideo.setFileTitle(vTitle);
                    attVideo.setType(dalneTiaFile1.getSuffix());
                    attVideo.setCoverUrl(dalneTiaFile1.getThumbnail());
                    String content;
                    // Gson output is parsed back through JSONObject. On JSONException the content
                    // becomes an empty string and submission still goes ahead.
                    try {
                        Gson mapper = GsonProvider.getGson();
                        content = new JSONObject(mapper.toJson(attVideo)).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        content = "";
                    }
                    TopicUploadActivity.this.submitTopic(content, vTitle, vDec, thumbnail);
                }
            }
        }
    };

    /**
     * Offers three labelled sources in a popup anchored to the title bar; the tapped label string
     * decides which picker opens.
     */
    private void showSourceChooser() {
        PelteMexPopup popup = new PelteMexPopup();
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.attach_take_pic));
        options.add(getResources().getString(R.string.choose_pick));
        options.add(getResources().getString(R.string.choose_from_cloud));
        popup.showOptions(this, options);
        popup.show(titleBar);
        // Dispatch compares the tapped text with the localized strings, so the labels added above
        // must match these resource lookups; onCancel does nothing.
        popup.setCancelListener(new PelteMexPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String button) {
                if (StringUtils3.isEqual(button, getResources().getString(R.string.choose_from_cloud))) {
                    openCloudPicker();
                } else if (StringUtils3.isEqual(button, getResources().getString(R.string.choose_pick))) {
                    openMediaChooser(VIDEO_TYPE);
                } else if (StringUtils3.isEqual(button, getResources().getString(R.string.pc_file))) {
                    CourseNavigator.openWebHelp(TopicUploadActivity.this, null, REQUEST_PC_FILE);
                } else if (StringUtils3.isEqual(button, getResources().getString(R.string.attach_take_pic))) {
                    openCamera();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //上传下一个文件
    private void uploadNextFile() {
        // The counter and the one-second ticker are reset before the scan, so the speed for each
        // file is measured from its own start.
        tickCount = 0;
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);
        // Takes the first file whose flag is still 0 and stops. If no file is pending, currentFile
        // keeps its previous value.
        for (int i = 0; i < uploadQueue.size(); i++) {
            ImportFileInfo info = uploadQueue.get(i);
            if (info.getUpload() != 0) {
                continue;
            }
            currentFile = info;
            uploadedBytes = 0;
            // Seeds the total with the file length so the first ticks show a size before any
            // progress callback arrives.
            totalBytes = (int) info.length();
            prepareUpload(currentFile);
            break;
        }
    }

    /**
     * Reschedules itself every second and sends message 0, so progress is redrawn once a second
     * while tickCount counts the elapsed seconds.
     */
    public class ProgressTicker implements Runnable {
        @Override
        public void run() {
            tickCount++;
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(0);
        }
    }

    //判断是否上传结束
    private boolean allFilesUploaded() {
        // Returns true on an empty queue. Failed (2) and oversized (3) files count as done,
        // because only flag 0 blocks.
        for (ImportFileInfo info : uploadQueue) {
            if (info.getUpload() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels the live multipart call first so its callbacks see isCanceled, then stops the
     * progress ticker.
     */
    private void cancelPendingUploads() {
        if (uploadCall != null) {
            if (!uploadCall.isCanceled()) {
                uploadCall.cancel();
            }
            uploadCall = null;
        }
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * Sums every queued file and reports the sum only above 5242880 bytes (5 MiB), otherwise 0.
     * Example: two 3 MiB files give 6291456, which is returned; one 4 MiB file gives 0, so no
     * mobile-data prompt.
     */
    private long calculateLargeTotalSize() {
        if (uploadQueue == null || uploadQueue.isEmpty()) {
            return 0;
        }
        long totalSize = 0;
        for (ImportFileInfo uploadFile : uploadQueue) {
            totalSize += uploadFile.length();
        }
        if (totalSize > 5242880L) {
            return totalSize;
        }
        return 0;
    }

    /**
     * Maps selected positions to tags, sorts them by id and joins their uuids with commas.
     * Example: positions {2,0} with ids 9 and 4 give "uuidOf4,uuidOf9". No selection yields an
     * empty string.
     */
    private String collectTagUuids() {
        StringBuilder builder = new StringBuilder();
        if (selectedTagPositions == null || selectedTagPositions.isEmpty()) {
            return builder.toString();
        }
        List<TopicVideoTagInfo> selectedTags = new ArrayList<>();
        for (Integer position : selectedTagPositions) {
            selectedTags.add(videoTags.get(position));
        }
        if (selectedTags.isEmpty()) {
            return builder.toString();
        }
        sortTagsById(selectedTags);
        for (TopicVideoTagInfo tagInfo : selectedTags) {
            builder.append(tagInfo.getUuid()).append(",");
        }
        // Strips the single trailing comma left by the join loop.
        if (!TextUtils.isEmpty(builder.toString())
                && builder.substring(builder.length() - 1, builder.length()).equals(",")) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Plays the same file the release button would submit, preferring cloudFiles over
     * selectedCloudFiles. Nothing opens when both are empty.
     */
    private void previewSelectedVideo() {
        Intent intent;
        //预览视频
        if (cloudFiles != null && cloudFiles.size() > 0) {
            intent = new Intent(this, AttachmentVideoActivity.class);
            intent.putExtra("videoAttachment", DalneTiaUtils.dalneTiaFileToAttachment(cloudFiles.get(0)));
            startActivity(intent);
        } else if (selectedCloudFiles != null && selectedCloudFiles.size() > 0) {
            intent = new Intent(this, AttachmentVideoActivity.class);
            intent.putExtra("videoAttachment", DalneTiaUtils.dalneTiaFileToAttachment(selectedCloudFiles.get(0)));
            startActivity(intent);
        }
    }

    /**
     * Limits the cloud picker to one video-suffixed file with folders browsable. Returned items
     * are cast to DalneTiaFile1 and appended to cloudFiles, so each pick adds to the list rather
     * than replacing it.
     */
    private void openCloudPicker() {
        List<String> filterVideo = new ArrayList<>();
        filterVideo.addAll(DalneTiaUtils.getVideoSuffixes());
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setMaxCount(1);
        cloudSelectRules.setTitleClickAble(1);
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setSupportExp(filterVideo);
        cloudSelectRules.setSubscribeSupportExp(new ArrayList<>());
        cloudSelectRules.setFilterType(CloudFragment.Category.video.name());
        LiveData<List<Object>> liveData = ServiceRouter.getInstance().getService(IDalneTiaService.class).selectFiles(this, cloudSelectRules);
        liveData.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Object> cloudS = new ArrayList<>();
                    for (Object item : objects) {
                        DalneTiaFile1 cloudFile = (DalneTiaFile1) item;
                        cloudS.add(cloudFile);
                        cloudFiles.add(cloudFile);
                    }
                    if (cloudFiles != null && cloudFiles.size() > 0) {
                        setUploadLayout(false);
                        DalneTiaFile1 dalneTiaFile1 = cloudFiles.get(0);

                        // The cover is loaded only when the cloud file has a thumbnail; otherwise
                        // the previous cover stays.
                        if (!TextUtils.isEmpty(dalneTiaFile1.getThumbnail())) {
                            ImageLoader2.with(TopicUploadActivity.this).asBitmap().load(dalneTiaFile1.getThumbnail()).into(coverView);
                        }

                        String title = "" + dalneTiaFile1.getName();
                        // Cloud duration is in seconds, so it is multiplied by 1000 for
                        // TimeFormatter, which receives milliseconds elsewhere too.
                        String durTime = TimeFormatter.format(dalneTiaFile1.getDuration() * 1000L, TimeFormatter.Format.TT, 2);
                        videoDuration = dalneTiaFile1.getDuration();
                        setTitleNameAndTime(title, durTime);
                        // Stops any upload ticker, then message 1 calls showCloudFile to enable
                        // release for the picked file.
                        handler.removeCallbacks(tickRunnable);
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    private void refreshPreview() {
        // New picks are reset to flag 0 before joining the queue so uploadNextFile will take them;
        // the queue head then becomes the previewed file.
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (ImportFileInfo selectedFile : selectedFiles) {
                selectedFile.setUpload(0);
            }
            uploadQueue.addAll(selectedFiles);
        }

        if (uploadQueue != null && uploadQueue.size() > 0) {
            currentFile = uploadQueue.get(0);
        }

        // Release stays disabled while a local file is shown; only showCloudFile enables it.
        updateReleaseAction(false);
        if (currentFile != null) {
            int fileIcon = DalneTiaUtils.getFileIconRes(this, currentFile);
            if (!TextUtils.isEmpty(currentFile.getAbsolutePath())) {
                ImageLoader2.with(this).asBitmap().load(Uri.fromFile(new File(currentFile.getAbsolutePath()))).into(coverView);
            } else {
                coverView.setImageResource(fileIcon);
            }
            String title = "" + currentFile.getName();
            String durTime = TimeFormatter.format(readVideoDuration(currentFile.getAbsolutePath()), TimeFormatter.Format.TT, 2);
            // Converts metadata milliseconds to whole seconds. Example: 65400 ms gives 65.
            // readVideoDuration is called twice here, once for the text and once for the number.
            videoDuration = Long.parseLong("" + readVideoDuration(currentFile.getAbsolutePath()) / 1000);
            setTitleNameAndTime(title, durTime);
        }
    }

    /**
     * Requires viewModel to exist, because initTagViews uses it, and requires the extras to be
     * read first, because refreshPreview and the description prefill depend on them.
     */
    private void initViews() {
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        titleBar = (CToolbar) findViewById(R.id.title_bar);
        titleBar.setOnActionClickListener(toolbarListener);

        titleBar.getTitleView().setText(getString(R.string.topic_learning_title));

        titleInput = (EditText) findViewById(R.id.ed_video_title);
        descInput = (EditText) findViewById(R.id.ed_video_dec);
        clearTitleButton = (ImageButton) findViewById(R.id.ibtn_clear);
        clearDescButton = (ImageButton) findViewById(R.id.ibtn_clear2);

        coverView = (ImageView) findViewById(R.id.iv_icon);
        progressView = (VoicePlayProgressView) findViewById(R.id.vPlayProgressView_expend);
        processText = (TextView) findViewById(R.id.tv_process_expend);
        playIcon = (ImageView) findViewById(R.id.im_play_sp);
        timeText = (TextView) findViewById(R.id.tv_time);

        uploadStatusText = (TextView) findViewById(R.id.tv_upload);
        optionIcon = (ImageView) findViewById(R.id.tvOptioin);
        addVideoText = (TextView) findViewById(R.id.tv_addvideo);
        userAgreementText = (TextView) findViewById(R.id.tv_user_xy);

        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewerLauncher.openWebViewer(TopicUploadActivity.this, getString(R.string.setting_userProtocol), "https://portal.example/agree/userAgreement");
            }
        });

        optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(getString(R.string.topic_learning_dele_video));
            }
        });
        titleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput(titleInput);
            }
        });
        descInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput(descInput);
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewSelectedVideo();
            }
        });
        addVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourceChooser();
            }
        });

        //标签布局
        tagLayout = findViewById(R.id.linear_tag_);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_tj);
        // The preview is filled before tags load, so the title and duration appear while the tag
        // request is still pending.
        refreshPreview();
        initTagViews();


        //标题字数限制
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String trimmed = s.toString().trim();
                if (trimmed.length() > 0) {
                    clearTitleButton.setVisibility(View.VISIBLE);
                } else {
                    clearTitleButton.setVisibility(View.GONE);
                }
                // Titles longer than maxTitleLength are cut back to it. The length is measured on
                // the trimmed text, and the cut is shifted by the leading spaces so it removes
                // characters from the end of the trimmed text.
                if (!TextUtils.isEmpty(trimmed) && trimmed.length() > maxTitleLength) {
                    ToastUtils2.showToast(TopicUploadActivity.this, getString(R.string.topic_learning_max_video_title));
                    // Example: two leading spaces and 52 trimmed characters give start 2, and
                    // delete(52, 54) leaves 50. The delete fires this watcher again, but the text
                    // is then within the limit, so nothing more is cut.
                    int start = s.toString().indexOf(trimmed);
                    s.delete(start + maxTitleLength, start + trimmed.length());
                    trimmed = s.toString().trim();
                }
            }
        });
        //描述字数限制
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trimmed = s.toString().trim();
                if (trimmed.length() > 0) {
                    clearDescButton.setVisibility(View.VISIBLE);
                } else {
                    clearDescButton.setVisibility(View.GONE);
                }

                // Same trimming scheme as the title, with a fixed limit of 500 characters for the
                // description.
                if (!TextUtils.isEmpty(trimmed) && trimmed.length() > 500) {
                    ToastUtils2.showToast(TopicUploadActivity.this, getString(R.string.topic_learning_max_video_des));
                    int start = s.toString().indexOf(trimmed);
                    s.delete(start + 500, start + trimmed.length());
                    trimmed = s.toString().trim();
                }
            }
        });
        clearTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleInput.setText("");
            }
        });
        clearDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descInput.setText("");
            }
        });
        // Prefills the description passed in for editing. The clear button is shown directly here
        // because the watcher decides visibility only on later edits.
        if (!TextUtils.isEmpty(introduce)) {
            descInput.setText(introduce);
            clearDescButton.setVisibility(View.VISIBLE);
        } else {
            clearDescButton.setVisibility(View.GONE);
        }

    }

    // init tag
    private void initTagViews() {
        // The wait view is shown until tagListObserver hides it, on both success and failure.
        waitView.setVisibility(View.VISIBLE);
        viewModel.loadVideoTags(bbsId).observe(this, tagListObserver);

        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Stores the flow layout's own selection set, which collectTagUuids later reads.
                selectedTagPositions = selectPosSet;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Colours the tapped tag from the current selectedTagPositions, and shows the
                // limit toast when an unselected tag is tapped while maxTagCount are already
                // chosen.
                TextView textView = (TextView) view.findViewById(R.id.tv_tab_name);
                if (selectedTagPositions != null && selectedTagPositions.size() > 0) {
                    if (selectedTagPositions.contains(position)) {
                        textView.setTextColor(Color.parseColor("#0099FF"));
                    } else {
                        textView.setTextColor(Color.parseColor("#666666"));
                        if (maxTagCount > 0 && selectedTagPositions.size() >= maxTagCount) {
                            ToastUtils2.showToast(TopicUploadActivity.this, getString(R.string.topic_learning_max_tag));
                        }
                    }
                } else {
                    textView.setTextColor(Color.parseColor("#666666"));
                }
                return false;
            }
        });
    }

    /**
     * A result of 1 hands the server message to postDelayTime, which finishes the page; any other
     * result hides the wait view and shows the error so the user can retry.
     */
    public Observer uploadObserver = new Observer<TData<String>>() {
        @Override
        public void onChanged(@Nullable TData<String> result) {
            if (result.getResult() == 1) {
                postDelayTime(result.getMsg());
            } else {
                waitView.setVisibility(View.GONE);
                ToastUtils2.showToast(TopicUploadActivity.this, result.getErrorMsg());
            }
        }
    };

    /**
     * A success with a non-empty list builds the tags through message 5; an empty list or a
     * failure hides the tag area. A fallback message is shown when the server gives no error text.
     */
    public Observer tagListObserver = new Observer<TData<TopicVideoTagList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicVideoTagList> result) {
            if (result.getResult() == 1) {
                waitView.setVisibility(View.GONE);
                if (result.getData() != null) {
                    videoTags = result.getData().getList();
                    if (videoTags == null || videoTags.isEmpty()) {
                        tagLayout.setVisibility(View.GONE);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            } else {
                waitView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.showToast(TopicUploadActivity.this, result.getErrorMsg());
                } else {
                    ToastUtils2.showToast(TopicUploadActivity.this, "获取视频标签失败");
                }
            }
        }
    };

    /**
     * Pending uploads are checked first, so the cancel-upload dialog wins over the leave dialog
     * when both apply.
     */
    @Override
    public void onBackPressed() {
        //确保文件上传完毕
        if (!allFilesUploaded()) {
            showCancelUploadDialog();
            return;
        }
        if (hasCloudVideo) {
            showLeaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Exit cancels the live call and the ticker before finishing, so no progress or response
     * callback runs against a finishing activity.
     */
    private void showCancelUploadDialog() {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(getResources().getString(R.string.cancel_batch_upload));
        dialog.setConfirmButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                cancelPendingUploads();
                finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The wording depends on edit mode. The dialog is not cancelable, so it closes only through
     * its buttons.
     */
    private void showLeaveDialog() {
        String msg = videoEdit == 1 ? getResources().getString(R.string.topic_learning_video_edit) : getResources().getString(R.string.topic_learning_video_destroy);
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(msg);
        dialog.setCancelable(false);
        dialog.setConfirmButton(getResources().getString(R.string.topiclist_nothing_hint_giveUp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        })
                .setCancelButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    // 发布成功后延时提示并关闭页面
    private void postDelayTime(final String msg) {
        // Waits 1000 ms before the toast and finish. Edit mode refreshes web fragments and posts
        // CallingStatusEvent(5); a new topic returns RESULT_OK to the caller.
        handler.postDelayed(new Runnable() {
            public void run() {
                waitView.setVisibility(View.GONE);
                ToastUtils2.showToast(TopicUploadActivity.this, msg);
                if (videoEdit == 1) {
                    WebViewerUtil.getInstance().refreshFragments(1);
                    EventBus.getDefault().post(new CallingStatusEvent(5));
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }, 1000);
    }

    /**
     * Wi-Fi uploads at once. On another connection, a queue above 5 MiB asks first, and cancelling
     * finishes the activity. With no connection the upload is still started and fails through the
     * request error paths.
     */
    private void startUploadAfterNetworkCheck() {
        long allFileSize;
        if (CommonUtils2.isWifi(this)) {
            uploadNextFile();
        } else if (CommonUtils2.isNetworkConnected(this)) {
            allFileSize = calculateLargeTotalSize();
            if (allFileSize > 5242880L) {
                String fileSize = "" + FileSizeFormatter.format(allFileSize);
                String msg = String.format(getString(R.string.cloud_zallario_consumption_flow), fileSize);
                CustomerDialog dialog = new CustomerDialog(this);
                dialog.setMessageText(msg).setConfirmButton(R.string.record_upload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadNextFile();
                    }
                }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            } else {
                uploadNextFile();
            }
        } else {
            uploadNextFile();
        }
    }

    /**
     * Sends message 1 only when the queue has entries, so finished uploads lead to the cloudFiles
     * preview and the release button.
     */
    private boolean sendFirstFilePreviewIfQueued() {
        if (uploadQueue != null && uploadQueue.size() > 0) {
            handler.sendEmptyMessage(1);
            return true;
        }
        return false;
    }

    /**
     * Needs mounted external storage, otherwise it shows a toast and stops. The camera is asked
     * for one compressed video, and an ongoing voice call only adds the singleOptMessage text.
     */
    private void openCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
            return;
        }

        KeyboardUtils.hideKeyboard(getCurrentFocus());
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.maxImage(1);
        builder.videoNeedCompress(true);
        //占线状态切换
        if (ServiceRegistry.getCallStatus().isInVoiceCall()) {
            builder.cameraId(258);
            builder.singleOptMessage(getResources().getString(R.string.on_voice_call));
        } else {
            builder.cameraId(258);
        }
        builder.captureType(CAMERA_VIDEO_MODE);
        builder.recordType(VIDEO_TYPE);
        ServiceRegistry.getFragmentLauncher().launchCamera(this, null, builder.build(), REQUEST_CAMERA);
    }

    public void hideImm(View v) {
        // Uses the input manager fetched in onCreate, so it must not run before onCreate.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first album item is used. Its path becomes a one-element selectedFiles, which
        // refreshPreview moves into the queue before the network check starts the upload.
        if (requestCode == REQUEST_ALBUM_PICK) {
            if (resultCode == RESULT_OK) {
                List<AlbumItem> selectedFileList = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedFileList != null && selectedFileList.size() > 0) {
                    String filePath = selectedFileList.get(0).getMediaPath();
                    List<ImportFileInfo> fileInfos = new ArrayList<>();
                    fileInfos.add(new ImportFileInfo(filePath));
                    selectedFiles = fileInfos;
                    //显示上传布局
                    setUploadLayout(false);
                    refreshPreview();
                    startUploadAfterNetworkCheck();
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Only video-mode camera results are imported; any other opt mode is ignored.
            JCameraResult cameraResult = data.getParcelableExtra("data");
            if (cameraResult.getOptMode() == CAMERA_VIDEO_MODE) {
                importVideoFromUri(cameraResult.getVideoUri());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_cloud_file_upload);
        // Registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        inputManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

        // Extras are read before initViews, because that method depends on selectedFiles,
        // introduce, bbsId and tagUuid.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedFiles = (ArrayList<ImportFileInfo>) bundle.getSerializable("selectFile");
            selectedCloudFiles = (ArrayList<DalneTiaFile1>) bundle.getSerializable("selectCloudDiskFile1");
            bbsId = bundle.getString("bbsid", "");
            introduce = bundle.getString("introduce", "");
            videoEdit = bundle.getInt("videoEdit", 0);
            topicUuid = bundle.getString("uuid", "");
            tagUuid = bundle.getString("tagUuid", "");
        }
        initViews();
        // A cloud file passed in skips uploading altogether, and message 2 shows it and enables
        // release. Otherwise any passed local files start uploading right away.
        if (selectedCloudFiles != null && selectedCloudFiles.size() > 0) {
            setUploadLayout(false);
            DalneTiaFile1 dalneTiaFile1 = selectedCloudFiles.get(0);

            if (!TextUtils.isEmpty(dalneTiaFile1.getThumbnail())) {
                ImageLoader2.with(this).asBitmap().load(dalneTiaFile1.getThumbnail()).into(coverView);
            }
            String title = "" + dalneTiaFile1.getName();
            String durTime = TimeFormatter.format(dalneTiaFile1.getDuration() * 1000L, TimeFormatter.Format.TT, 2);
            videoDuration = dalneTiaFile1.getDuration();
            setTitleNameAndTime(title, durTime);
            handler.removeCallbacks(tickRunnable);
            handler.sendEmptyMessage(2);
        } else {
            startUploadAfterNetworkCheck();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the self-rescheduling ticker so it cannot keep posting after the activity is gone.
        handler.removeCallbacks(tickRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showSoftInput(View view) {
        // Skips showing the keyboard on a finishing activity.
        if (isFinishing()) {
            return;
        }
        KeyboardUtil.showKeyboard(view);
    }

    private void onFileUploadFinished(ImportFileInfo fileInfo) {
        // The flag is copied onto queue entries by matching path, so an entry still gets its
        // result when a different object for the same file was uploaded.
        for (ImportFileInfo info : uploadQueue) {
            if (StringUtils3.isEqual(fileInfo.getAbsolutePath(), info.getAbsolutePath())) {
                info.setUpload(fileInfo.getUpload());
            }
        }
        // The ticker stops here; uploadNextFile restarts it if another file is pending.
        handler.removeCallbacks(tickRunnable);
        // Once every queued file is finished, this posts the preview message and returns true.
        // Otherwise the follow-on uploadNextFile call starts the next pending file.
        if (allFilesUploaded() && sendFirstFilePreviewIfQueued()) return;
        uploadNextFile();
    }

    /**
     * Files above 2097152000 bytes (2000 MiB) are flagged 3 and finished without any network call;
     * all others go on to the checksum lookup.
     */
    private void prepareUpload(ImportFileInfo info) {
        //判断文件大小，设置页面显示
        if (info.length() > 2097152000L) {
            info.setUpload(3);
            onFileUploadFinished(info);
        } else {
            checkFileExists(info);
        }
    }

    //初始化页面布局
    private void setUploadLayout(boolean isUpload) {
        updateReleaseAction(false);
        if (isUpload) {
            hasCloudVideo = false;
            optionIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            processText.setVisibility(View.GONE);
            coverView.setBackground(null);
            coverView.setImageResource(R.drawable.bg_circle_border_ff0099ff_transparent_xx);
            uploadStatusText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            addVideoText.setVisibility(View.VISIBLE);
        } else {
            optionIcon.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            processText.setVisibility(View.VISIBLE);
            coverView.setBackgroundResource(R.drawable.best_lib_topic_up_video_bg);
            uploadStatusText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            addVideoText.setVisibility(View.GONE);
        }
    }

    private void updateReleaseAction(boolean allowRelease) {
        // The label, listener and enabled state are reapplied on every call, so callers only
        // choose enabled or not.
        titleBar.getRightAction().setVisibility(View.VISIBLE);
        titleBar.setOnActionClickListener(toolbarListener);

        titleBar.getRightAction().setText(getResources().getString(R.string.topiccheck_list_release));
        if (allowRelease) {
            titleBar.getRightAction().setEnabled(true);
            titleBar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            titleBar.getRightAction().setEnabled(false);
            titleBar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * Returns the duration in milliseconds from the metadata. Integer.parseInt throws when the key
     * is missing, and the retriever is released in finally either way.
     */
    private int readVideoDuration(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            return Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            // Release errors are caught and logged so they cannot replace the returned duration or
            // the original exception.
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 删除视频
    private void showDeleteConfirm(String message) {
        // Confirming clears picked cloud files, drops the current file from the queue and cancels
        // its call, then uploadNextFile moves on to any other pending file before the layout
        // resets to empty.
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(message);
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.grouplist_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 删除数据
                if (cloudFiles != null && cloudFiles.size() > 0) {
                    cloudFiles.clear();
                }
                uploadQueue.remove(currentFile); //删除当前文件
                cancelPendingUploads();
                uploadNextFile();
                setUploadLayout(true);
            }
        }).setCancelButton(getString(R.string.comment_cancle), null).show();
    }

    public void openMediaChooser(int type) {
        // Asks the picker for one item of the given media type, with an empty preselection and
        // original images allowed.
        Bundle bundle = new Bundle();
        bundle.putInt("canChooseOriginalImg", 1);
        bundle.putSerializable("selectedBmp", new ArrayList<AlbumItem>());
        bundle.putInt(IMG_MAX_SIZE_KEY, 1);
        bundle.putInt("chooseMediaType", type);
        ServiceRegistry.getFragmentLauncher().launchWithBundle(this, null, bundle, REQUEST_ALBUM_PICK);
    }

    private void checkFileExists(final ImportFileInfo info) {
        // The checksum is an MD5 hex of the file and is sent with the account puid. Loading states
        // are ignored; success with data dispatches the upload, and an error marks the file failed
        // (2).
        final String crc = computeFileCrc(info);
        ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).converter(new ResponseConverter<FileCrcResponse>() {
            @Override
            public FileCrcResponse convert(ResponseBody body) throws IOException {
                return GsonProvider.fromJson(body.string(), FileCrcResponse.class);
            }
        }).baseUrl("https://storage.example/").create(DalneTiaApi.class).getCrcStorageStatusLive(AccountManager.getInstance().getAccount().getPuid(), crc).observe(this, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        if (response.data != null) {
                            dispatchUpload(info, response.data.isExist(), crc);
                        }
                    } else if (response.isError()) {
                        info.setUpload(2);
                        onFileUploadFinished(info);
                    }
                }
            }
        });
    }

    /**
     * If the server already has the checksum, uploadToCloud only creates the cloud record and no
     * bytes are sent. Otherwise the file is posted as multipart with a progress-reporting body.
     */
    private void uploadFile(final ImportFileInfo info, boolean isExist, String crc) {
        uploadCount++;
        if (!isExist) {
            Map<String, Object> paramMaps = new HashMap<>();
            MultipartParams.putStringPart(paramMaps, "puid", AccountManager.getInstance().getAccount().getPuid());
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(info, new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    updateProgress(bytesRead, contentLength);
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", info.getName(), progressRequestBody)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            // Read and write timeouts are set to Integer.MAX_VALUE so files up to the 2000 MiB
            // limit are not cut off by a timer.
            uploadCall = ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).readTimeout(Integer.MAX_VALUE)
                    .writeTimeout(Integer.MAX_VALUE).baseUrl("https://storage.example/").create(DalneTiaApi.class).uploadBodyWithParams(builder.build(), new HashMap<>());
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        if (StringUtils3.isBlank(response.body())) {
                            return;
                        }
                        handleUploadResponse(response, info);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Cancelled calls are not marked failed, because the delete and exit paths
                    // that cancel them update the queue or finish the page themselves.
                    if (call.isCanceled()) {
                        return;
                    }
                    info.setUpload(2);
                    onFileUploadFinished(info);
                }
            });
        } else {
            uploadToCloud(crc, info);
        }
    }

    // 按ID顺序显示
    private void sortTagsById(List<TopicVideoTagInfo> selectedTags) {
        if (selectedTags != null && selectedTags.size() > 0) {
            Collections.sort(selectedTags, new Comparator<TopicVideoTagInfo>() {
                @Override
                public int compare(TopicVideoTagInfo o1, TopicVideoTagInfo o2) {
                    return o1.getId() - o2.getId();
                }
            });
        }
    }

    // submit topic
    private void submitTopic(String content, String title, String introduce, String coverUrl) {
        // The wait view stays until uploadObserver or postDelayTime hides it. labelUuids is sent
        // only when at least one tag is chosen.
        waitView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", bbsId);
        params.put("content", content);
        params.put("title", title);
        params.put("introduce", introduce);
        params.put("coverUrl", coverUrl);
        String labelIds = collectTagUuids();
        if (!TextUtils.isEmpty(labelIds)) {
            params.put("labelUuids", labelIds);
        }
        // Edit mode updates the existing topic through submitReply with its uuid; a new topic goes
        // through postTopic with type "27" and an empty uuid.
        if (videoEdit == 1) {
            params.put("uuid", "" + topicUuid);
            uploadResult = viewModel.submitReply(params);
            uploadResult.observe(this, uploadObserver);
        } else {
            params.put("type", "27");
            params.put("uuid", "");
            uploadResult = viewModel.postTopic(params);
            uploadResult.observe(this, uploadObserver);
        }
    }

    private void importVideoFromUri(final Uri uri) {
        if (uri == null) {
            return;
        }
        // A fresh random id ties the created attachment to this import. The work runs on the
        // executor, then posts back to the handler so that views are touched only on the main
        // thread.
        editorData = new EditorData();
        editorData.setId(UUID.randomUUID().toString());
        BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final UploadAttachment createVideoAttachment = VideoAttachmentHelper.createUploadAttachment(TopicUploadActivity.this,
                        uri, editorData.getId(), Codes.CODE_47);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (createVideoAttachment != null) {
                            AttVideo video = createVideoAttachment.getAttachment().getAtt_video();
                            if (video != null) {
                                // The attachment's processed file path, not the camera uri,
                                // becomes the one file queued for upload.
                                String processFilePath = video.getFile_path();
                                List<ImportFileInfo> fileTypes = new ArrayList<>();
                                fileTypes.add(new ImportFileInfo(processFilePath));
                                selectedFiles = fileTypes;
                                //设置上传布局
                                setUploadLayout(false);
                                refreshPreview();
                                startUploadAfterNetworkCheck();
                            }
                        }
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallingStatus(CallingStatusEvent event) {

    }

    //转码后回到主线程上传，失败则直接上传原文件
    private void transcodeVideo(final ImportFileInfo info) {
        // On API 18 and above, the video is compressed to a timestamped mp4 in the video cache
        // directory; below that, the original file goes straight to prepareUpload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String fileName = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
            final File storageDir = new File(CacheDirs.videoCacheDir, fileName);
            File parentFile = storageDir.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                transcodeTask = VideoCompressor.getInstance().compress(info.getAbsolutePath(), storageDir.getAbsolutePath(), new CompressConfig(), new VideoCompressor.CompressListener() {
                    @Override
                    public void onSuccess() {
                        // The compressed copy becomes the current file, and counters are reset to
                        // its size before it is uploaded.
                        ImportFileInfo compressed = new ImportFileInfo(storageDir.getPath());
                        currentFile = compressed;
                        uploadedBytes = 0;
                        totalBytes = (int) compressed.length();
                        // Resets the original's flag to 0.
                        info.setUpload(0);
                        prepareUpload(compressed);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        //继续上传,没有进行转码
                        prepareUpload(info);
                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onCancel() {
                        transcodeTask.cancel(true);
                    }

                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //继续上传
            prepareUpload(info);
        }
    }

    /**
     * Both dispatch methods only forward to uploadFile.
     */
    private void dispatchUploadWithFile(final ImportFileInfo info, boolean isExist, String crc, DalneTiaFile1 dalneTiaFile1) {
        uploadFile(info, isExist, crc);
    }

    private void dispatchUpload(ImportFileInfo info, boolean isExist, String crc) {
        dispatchUploadWithFile(info, isExist, crc, null);
    }

    private void updateProgress(long bytesRead, long contentLength) {
        // Progress from a cancelled call is dropped so the redraw does not show stale numbers.
        if (uploadCall != null && uploadCall.isCanceled()) {
            return;
        }
        uploadedBytes = bytesRead;
        totalBytes = contentLength;
        // Average speed is the bytes sent divided by the elapsed seconds. Example: 6,000,000 bytes
        // after 3 ticks gives 2,000,000 per second. Before the first tick it reads "0".
        if (tickCount > 0) {
            progressText = FileSizeFormatter.format(bytesRead / tickCount);
        } else {
            progressText = "0";
        }
    }

    private void handleUploadResponse(Response<String> response, ImportFileInfo info) {
        try {
            String body = response.body();
            if (StringUtils3.isEmpty(body)) return;
            JSONObject resultObj = new JSONObject(body);
            // The JSON "result" flag decides the outcome. A true result marks the file 1 and adds
            // a cloud file built from the response, which message 1 later shows.
            boolean result = resultObj.optBoolean("result");
            if (result) {
                info.setUpload(1);
                DalneTiaFile1 local = DalneTiaUtils.buildDalneTiaFileFromImport(info, response.body(), AccountManager.getInstance().getAccount());
                cloudFiles.add(local);
            } else {
                info.setUpload(2);
            }
            onFileUploadFinished(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadToCloud(String crc, final ImportFileInfo info) {
        try {
            if (uploadCall != null && uploadCall.isCanceled()) {
                return;
            }
            // Creates the cloud record from the checksum, size, name and current time, with no
            // file bytes sent; it returns early if the current call was cancelled.
            ApiClients.builder().interceptors(new Interceptor[]{new TokenInterceptor()}).baseUrl("https://storage.example/")
                    .create(DalneTiaApi.class).createFileByCrcLive(AccountManager.getInstance().getAccount().getPuid(),
                    info.length(), info.getName(),
                    System.currentTimeMillis(), crc).observe(this, new Observer<Resource2<CloudUploadResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudUploadResponse> response) {
                    // Success with data goes to handleCloudUploadResponse; an error marks the file
                    // failed (2) and moves the queue on.
                    if (response.isSuccess() && response.data != null) {
                        handleCloudUploadResponse(info, response.data);
                    } else if (response.isError()) {
                        info.setUpload(2);
                        onFileUploadFinished(info);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCloudUploadResponse(ImportFileInfo info, CloudUploadResponse cloudUploadResponse) {
        try {
            // Mirrors handleUploadResponse, but the cloud file comes straight from the response
            // data.
            if (cloudUploadResponse.getResult()) {
                info.setUpload(1);
                DalneTiaFile1 file = cloudUploadResponse.getData();
                cloudFiles.add(file);
            } else {
                info.setUpload(2);
            }
            onFileUploadFinished(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCloudFile(DalneTiaFile1 dalneTiaFile1) {
        // Marks that a cloud video exists, which changes back behaviour, enables release, swaps
        // progress for the play icon and shows the file size. The size string is parsed as a
        // double.
        hasCloudVideo = true;
        updateReleaseAction(true);
        playIcon.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        processText.setVisibility(View.GONE);
        String videoSize = FileSizeFormatter.format(Double.parseDouble(dalneTiaFile1.getSize()));
        uploadStatusText.setText(videoSize);
    }

    private String computeFileCrc(ImportFileInfo info) {
        String crc = "";
        try {
            // ImportFileInfo is passed straight to FileInputStream, so it is treated as a File.
            // Any read error is logged and the checksum stays empty.
            FileInputStream fs = new FileInputStream(info);
            crc = Md5Helper.md5Hex(fs);
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils3.isEmpty(crc)) crc = "";

        return crc;
    }

    //设置视频标题和时间
    private void setTitleNameAndTime(String videotitleString, String videodurTimeString) {
        // 如果有. 去掉
        if (videotitleString.contains(".")) {
            // Drops the text after the last dot. Example: "lesson.01.mp4" becomes "lesson.01".
            videotitleString = videotitleString.substring(0, videotitleString.lastIndexOf("."));
        }
        // setText fires the title watcher, so long names are trimmed to maxTitleLength. The cursor
        // is then moved to the end of the result.
        titleInput.setText(videotitleString);
        if (!TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            clearTitleButton.setVisibility(View.VISIBLE);
        } else {
            clearTitleButton.setVisibility(View.GONE);
        }
        titleInput.setSelection(titleInput.getText().length());

        timeText.setText(videodurTimeString);
    }

}
