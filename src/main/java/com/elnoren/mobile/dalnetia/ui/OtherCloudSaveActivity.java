/*
 * Shows a local file handed over by an intent and lets the user either save it to the cloud drive
 * or forward it as a cloud attachment. At start-up, after a login check, the intent's uri is
 * resolved: a file uri is used as it is, and a content uri is first copied into a temp folder.
 * Both then pass a storage permission check before showFilePreview records filePath and localFile,
 * which every later action reads. The save button opens a folder chooser, then either uploads with
 * a progress panel or hands the file to CloudUploader. The toolbar share action hashes the file
 * and asks the server whether it already holds it; a match is forwarded at once, and otherwise the
 * user goes through the upload list, whose result is forwarded. objectId is set by upload results
 * and hash matches and is used when opening the file externally.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.account.login.VoidCallback;
import json.gson.GsonProvider;
import app.lifecycle.BaseActivity;
import app.network.Resource2;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.FileSizeFormatter;
import app.cloud.upload.FileUploadTask2;
import app.cloud.upload.Md5Helper;
import app.dalnetia.request.DalneTiaRepository;
import cloud.belrafen.upload.CloudUploader;
import app.forward.AttachmentFactory;
import app.misavio.AppConstants;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCloudSaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the upload list screen; onActivityResult only reacts to results that carry
     * this code.
     */
    public static final int REQUEST_CODE_UPLOAD_LIST = 22530;
    /**
     * Message code handled by UploadHandler to open the cloud folder chooser.
     */
    public static final int MSG_START_SAVE = 22788;
    public CToolbar toolbar;
    public View contentLayout;
    public ImageView imageView;
    public ImageView iconView;
    public TextView nameText;
    public TextView saveButton;
    public TextView openButton;
    public View loadingView;
    public View uploadView;
    public ProgressBar progressBar;
    public TextView closeButton;
    public TextView progressText;
    public View uploadingLayout;
    public View uploadSuccessLayout;
    public View uploadFailLayout;
    public TextView failReloadText;
    public TextView uploadText;
    /**
     * Local file being previewed and saved, set only in showFilePreview; it stays null until a uri
     * has been resolved and permission granted, so the upload, open and hash paths all depend on
     * that step.
     */
    public File localFile;
    /**
     * Task for the upload that is running; cancelUpload acts on it only when it is non-null.
     */
    public FileUploadTask2 uploadTask;
    /**
     * Cloud object id of the file, filled by a successful upload response or by a hash match, and
     * passed to the analytics object when the file is opened.
     */
    public String objectId;
    /**
     * Path of the local file; an empty value makes onRestart close the screen and openUploadList
     * return without launching.
     */
    public String filePath;
    /**
     * Folder or target picked in the chooser; startUpload reads its resid as the destination
     * folder, so it must be set before an upload starts.
     */
    public DalneTiaFile1 cloudFile;

    /**
     * The left toolbar action behaves like back; the right action makes sure the user is logged in
     * before the hash check and forward flow runs.
     */
    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == OtherCloudSaveActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == OtherCloudSaveActivity.this.toolbar.getRightAction()) {
                AccountManager.getInstance().runAfterLogin(OtherCloudSaveActivity.this,
                        new VoidCallback() {
                            @Override
                            public void onFinished() {
                                checkCrcAndSave();
                            }
                        });
            }
        }
    };

    /**
     * Drives the upload panel from FileUploadTask2 callbacks; each callback returns early once the
     * activity is finishing so that views are not touched after the screen is closed.
     */
    public FileUploadTask2.UploadListener uploadCallback = new FileUploadTask2.UploadListener() {
        @Override
        public void onStart() {
            if (isFinishing()) {
                return;
            }
            uploadView.setVisibility(View.VISIBLE);
            uploadingLayout.setVisibility(View.VISIBLE);
            uploadFailLayout.setVisibility(View.GONE);
            uploadSuccessLayout.setVisibility(View.GONE);
            // Progress is reset here because the same panel is reused by every upload started from
            // this screen.
            progressBar.setProgress(0);
            progressText.setText("");
        }

        @Override
        public void onProgress2(int uploadedLen, int totalLen) {
            if (isFinishing()) {
                return;
            }
            progressBar.setMax(totalLen);
            progressBar.setProgress(uploadedLen);
            // Percentage uses double division so integer truncation does not yield 0 before the
            // end; for example 512 of 2048 bytes gives 0.25 * 100 = 25.
            int progress = (int) (uploadedLen * 1.0 / totalLen * 100);
            progressText.setText(progress + "%");
            // Once every byte is sent the close button is hidden and the label switches to the
            // processing text, so the user cannot cancel while the server side finishes.
            if (progress == 100) {
                closeButton.setVisibility(View.GONE);
                uploadText.setText("正在转码");
            } else {
                closeButton.setVisibility(View.VISIBLE);
                uploadText.setText("正在上传");
            }
        }

        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            // An empty response leaves the panel as it is, showing neither success nor failure.
            String data = result.getRawData();
            if (StringUtils3.isEmpty(data)) {
                return;
            }
            try {
                final JSONObject jobj = new JSONObject(data);
                final boolean res = jobj.optBoolean("result");
                final String msg = jobj.optString("msg");
                // Success shows the success layout and hides the panel after one second; failure
                // shows the fail layout and delays both hiding the panel and the toast with the
                // server's msg by the same second.
                if (res) {
                    uploadingLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.GONE);
                    uploadSuccessLayout.setVisibility(View.VISIBLE);
                    uploadView.postDelayed(new Runnable() {
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    // After a successful upload the save button is disabled and shows the saved
                    // label so the same file is not saved twice.
                    updateSaveButton(false);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                            ToastUtils2.showText(OtherCloudSaveActivity.this, msg);
                        }
                    }, 1000);
                    uploadSuccessLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.VISIBLE);
                }
                // 解析出data中的数据, 取出objectId
                String objectObject = jobj.optString("data");
                // This parse runs for success and failure alike, so any objectId the server
                // returns in data replaces the current value.
                if (objectObject != null) {
                    DalneTiaFile1 dataFile = GsonProvider.fromJson(objectObject, DalneTiaFile1.class);
                    if (dataFile != null) {
                        objectId = dataFile.getObjectId();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the panel only when a task exists; onBackPressed hides it again on its own.
     */
    private void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.onCancelled();
            uploadView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the folder chooser when it receives MSG_START_SAVE; other message codes are ignored.
     */
    public class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_SAVE:
                    chooseCloudFolder();
                    break;
            }
        }
    }

    /**
     * Hashes the file on the io scheduler and moves the result to the main thread, because the
     * repository observer below is bound to this activity's lifecycle and updates views.
     */
    private void checkCrcAndSave() {
        io.reactivex.Observable.fromCallable(this::computeCrc)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(crc -> {
        final DalneTiaRepository dalneTiaRepository = DalneTiaRepository.getInstance();
        // The observer may see several states: loading shows the spinner, success decides between
        // forwarding and asking for an upload, and an error only hides the spinner.
        dalneTiaRepository.getFileCrc(crc).observe(this, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    // When the server already holds content with this hash, nothing is uploaded. A
                    // DalneTiaFile1 is built from the existing object and forwarded straight
                    // away. Otherwise the user is asked to upload first.
                    if (resource.data != null && resource.data.isExist()) {
                        CloudObject file = resource.data.getData();
                        if (file != null) {
                            try {
                                // The forwarded entry is built locally: parentPath holds a JSON
                                // object with the existing objectId, size and name come from the
                                // local file, and crc is the hash just computed.
                                final DalneTiaFile1 cloudFile = new DalneTiaFile1();
                                cloudFile.setObjectId(file.getObjectid());
                                JSONObject subJObj = new JSONObject();
                                subJObj.put("objectId", file.getObjectid());
                                cloudFile.setParentPath(subJObj.toString());
                                cloudFile.setPuid(AccountManager.getInstance().getAccount().getPuid());
                                cloudFile.setSize(localFile.length() + "");
                                cloudFile.setIsfile(true);
                                cloudFile.setCrc(crc);
                                cloudFile.setName(localFile.getName());

                                ArrayList<DalneTiaFile1> fileList = new ArrayList<>();
                                fileList.add(cloudFile);

                                forwardCloudFile(fileList);
                                // objectId is recorded after forwarding so a later open of the
                                // file reports the matched cloud object.
                                objectId = file.getObjectid();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            displayNeedUploadDialog();
                        }
                    } else {
                        displayNeedUploadDialog();
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
                });
    }

    /**
     * Returns the MD5 hex digest of localFile, or an empty string when reading fails or the digest
     * is blank; never returning null matters because RxJava's fromCallable rejects null values.
     */
    private String computeCrc() {
        String crc = "";
        try {
            FileInputStream fis = new FileInputStream(localFile);
            crc = Md5Helper.md5Hex(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils3.isBlank(crc) ? "" : crc;
    }

    /**
     * A missing intent closes the screen, while a missing uri or a scheme other than file or
     * content returns with nothing loaded.
     */
    private void handleIntentUri() {
        if (getIntent() == null) {
            finish();
            return;
        }
        Uri fileUri = getIntent().getParcelableExtra("uri");
        if (fileUri == null) {
            return;
        }
        String scheme = fileUri.getScheme();
        if (StringUtils3.isEqual(scheme, "file")) {
            // A file uri already has a usable path and goes straight to the permission check,
            // whereas content uris are first copied to a temp file.
            requestFilePermission(fileUri.getPath());
        } else if (StringUtils3.isEqual(scheme, "content")) {
            try {
                copyUriToTemp(fileUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before doOnCreate, since the intent handling ends in showFilePreview, which writes
     * into these views.
     */
    private void initViews() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);
        contentLayout = findViewById(R.id.ll_content);
        imageView = findViewById(R.id.iv_image);
        iconView = findViewById(R.id.iv_icon);
        nameText = findViewById(R.id.tv_name);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        // The right toolbar action shows a share icon and is the entry point for the hash check
        // and forward flow.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp,
                0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        openButton = findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        progressBar = uploadView.findViewById(R.id.progress_bar);
        closeButton = uploadView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        progressText = uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(R.id.rl_upload_fail);
        failReloadText = uploadView.findViewById(R.id.tv_fail_reload);
        failReloadText.setText("上传失败");
        uploadText = uploadView.findViewById(R.id.tv_upload);
        // The button starts enabled with the save label; it is switched off only by a successful
        // upload.
        updateSaveButton(true);
    }

    /**
     * Toggles the save button between its save and saved states, with the matching label and
     * background for each.
     */
    private void updateSaveButton(boolean enabled) {
        saveButton.setEnabled(enabled);
        if (enabled) {
            saveButton.setText(getString(R.string.save_to_cloud));
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_save);
        } else {
            saveButton.setText("已保存到云盘");
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_saved);
        }
    }

    private void chooseCloudFolder() {
        CloudChooseHelper.launch(this, new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 cloudFile, DalneTiaFile1 currentFolder) {
                // The chosen entry is stored because startUpload later reads its resid as the
                // target folder.
                OtherCloudSaveActivity.this.cloudFile = cloudFile;
                decideSaveAction(cloudFile, currentFolder);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Picks an upload path: with no current folder the chosen entry is tested, otherwise the
     * current folder is. An owned share uses FileUploadTask2 with the progress panel, and anything
     * else goes through saveImportedFile; for example, choosing inside a folder that is an owned
     * share starts the panel upload.
     */
    private void decideSaveAction(DalneTiaFile1 cloudFile, DalneTiaFile1 currentFolder) {
        if (currentFolder == null) {
            if (!DalneTiaUtils.isOwnedShare(cloudFile)) {
                saveImportedFile();
            } else {
                startUpload();
            }
        } else {
            if (DalneTiaUtils.isOwnedShare(currentFolder)) {
                startUpload();
            } else {
                saveImportedFile();
            }
        }
    }

    private void openFileExternally() {
        if (localFile != null && localFile.exists()) {
            String filename = localFile.getName();
            // Suffix is the text after the last dot; "report.pdf" gives "pdf", and a name with no
            // dot gives the whole name, since -1 + 1 = 0.
            String suffix = filename.substring(filename.lastIndexOf(".") + 1);
            YunPanAnalysis panAnalysis = new YunPanAnalysis();
            panAnalysis.setObjectId(objectId);
            DalneTiaUtils.openFile(this, localFile.getAbsolutePath(), suffix, panAnalysis);
        }
    }

    private void startUpload() {
        if (localFile != null && localFile.exists()) {
            // cloudFile must already be set by the folder chooser, since its resid names the
            // destination folder.
            String residFolderId = cloudFile.getResid();
            uploadTask = new FileUploadTask2(localFile, residFolderId, OtherCloudSaveActivity.this);
            uploadTask.setListener(uploadCallback);
            // Runs on the thread pool executor so this upload does not wait behind other
            // AsyncTasks on the serial executor.
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void saveImportedFile() {
        // Wrapped in SafeRunner so exceptions thrown while building or starting the import do not
        // escape to the caller.
        SafeRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ImportFileInfo file = new ImportFileInfo(filePath);
                CloudUploader cloudUploader = CloudUploader.getInstance();
                cloudUploader.checkAndUpload(OtherCloudSaveActivity.this, file,
                        cloudFile, new Observer<Result>() {
                            @Override
                            public void onChanged(@Nullable Result result) {
                                // A result status of 1 counts as saved; every other status shows
                                // the failure toast.
                                if (result.getStatus() == 1) {
                                    ToastUtils2.showText(OtherCloudSaveActivity.this, "保存成功");
                                } else {
                                    ToastUtils2.showText(OtherCloudSaveActivity.this, "保存失败");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Shown when the server has no copy of the file; confirming opens the upload list, and
     * declining leaves the screen unchanged.
     */
    private void displayNeedUploadDialog() {
        try {
            CustomerDialog dialog = new CustomerDialog(OtherCloudSaveActivity.this);
            dialog.setTitle(getString(R.string.prompt));
            dialog.setMessage(getString(R.string.transfer_need_upload_file));
            dialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUploadList();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(getString(R.string.btn_no), null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUploadList() {
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> mUplodFiles = new ArrayList<>();
        // Without a file path the upload list is not opened, so the dialog simply closes.
        if (StringUtils3.isEmpty(filePath)) {
            return;
        }
        ImportFileInfo fileInfo = new ImportFileInfo(filePath);
        mUplodFiles.add(fileInfo);
        Bundle bd = new Bundle();
        bd.putSerializable("selectFile", mUplodFiles);
        // The list is sent with mode 0 and folder id "0" along with the single selected file; the
        // picked cloud files return through onActivityResult.
        bd.putInt("mode", 0);
        bd.putString("folderId", "0");
        intent.putExtras(bd);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_LIST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_cloud_save);
        initViews();
        doOnCreate();
    }

    private void doOnCreate() {
        // Loading the intent waits for login when one is needed, so the preview is built only
        // after the account is available.
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().runAfterLogin(this, new VoidCallback() {
                @Override
                public void onFinished() {
                    handleIntentUri();
                }
            });
        } else {
            handleIntentUri();
        }
    }

    /**
     * Requests write storage permission; granting shows the preview, while refusing shows a toast
     * and closes the screen, since nothing can be shown without the file.
     */
    private void requestFilePermission(final String filePath) {
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> {
                    if (permissionResult.granted) {
                        OtherCloudSaveActivity.this.showFilePreview(filePath);
                    } else {
                        ToastUtils2.showToast(OtherCloudSaveActivity.this, R.string.public_permission_external_storage_failed);
                        finish();
                    }
                });
    }

    private void showFilePreview(String filePath) {
        // filePath is stored before it is checked, so an empty path still clears any earlier value
        // before the screen closes.
        this.filePath = filePath;
        if (StringUtils3.isEmpty(this.filePath)) {
            finish();
            return;
        }
        localFile = new File(this.filePath);
        // A path that does not exist closes the screen, so localFile is always an existing file
        // whenever a preview is shown.
        if (localFile == null || !localFile.exists()) {
            finish();
            return;
        }
        String filename = localFile.getName();
        toolbar.getTitleView().setText(filename);
        nameText.setText(filename);
        String mimetype = FileSizeFormatter.getMimeType(localFile.getAbsolutePath());
        // Videos get a generated thumbnail in imageView, images are loaded into iconView, and any
        // other type shows a type icon in iconView.
        if (StringUtils3.isEqual(mimetype, FileSizeFormatter.getVideoMimeType(mimetype))) {
            imageView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localFile.getAbsolutePath(), MediaStore
                    .Images.Thumbnails.MICRO_KIND);
            // The micro thumbnail is cropped to 200 by 200, and OPTIONS_RECYCLE_INPUT frees the
            // source bitmap once the crop is made.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils
                    .OPTIONS_RECYCLE_INPUT);
            imageView.setImageBitmap(bitmap);
        } else if (StringUtils3.isEqual(mimetype, FileSizeFormatter.getImageMimeType(mimetype))) {
            imageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            ImageLoader2.load(this, localFile.getAbsolutePath(), iconView);
        } else {
            int resid = DalneTiaUtils.getFileIconRes(this, localFile);
            imageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(resid);
        }
        // The open button is shown only when the file's mime type equals the type
        // FileSizeFormatter reports as openable for this path.
        boolean openable = StringUtils3.isEqual(mimetype, FileSizeFormatter.getOpenableMimeType(localFile.getAbsolutePath()));

        if (openable) {
            openButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the upload list that carries data is forwarded; cancelling
        // returns nothing to forward.
        if (requestCode == REQUEST_CODE_UPLOAD_LIST && resultCode == RESULT_OK && data != null) {
            ArrayList<DalneTiaFile1> cloudFileList = data.getParcelableArrayListExtra("data");
            forwardCloudFile(cloudFileList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving also requires login, and the folder chooser opens only after the callback
            // reports login is done.
            case R.id.btn_save:
                AccountManager.getInstance().runAfterLogin(this,
                        new VoidCallback() {
                            @Override
                            public void onFinished() {
                                chooseCloudFolder();
                            }
                        });
                break;
            case R.id.btn_open:
                openFileExternally();
                break;
            case R.id.btn_close:
                cancelUpload();
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to a screen that never loaded a file closes it rather than leaving an empty
        // preview.
        if (StringUtils3.isEmpty(filePath)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the upload panel is visible, back cancels the upload and hides the panel instead
        // of leaving the screen.
        if (uploadView != null && uploadView.getVisibility() == View.VISIBLE) {
            cancelUpload();
            uploadView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forwards only the first entry of the list as source type 18 with the current account
     * attached; an empty or null list does nothing.
     */
    private void forwardCloudFile(ArrayList<DalneTiaFile1> cloudFileList) {
        if (cloudFileList == null || cloudFileList.isEmpty()) {
            return;
        }
        DalneTiaFile1 file = cloudFileList.get(0);
        try {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            // Entries without an objectId are forwarded as they are. Otherwise a parentPath that
            // is blank or lacks an objectId key is replaced by a JSON object holding the file's
            // own objectId, while one that already contains the key is kept.
            if (!StringUtils3.isBlank(file.getObjectId())) {
                String parentId = file.getParentPath();
                // parentId = {"objectId":"bef89cb00f2f1019b3b855d9e739bda8"}
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", file.getObjectId());
                if (StringUtils3.isBlank(parentId)) {
                    file.setParentPath(jsonObject.toString());
                } else if (!parentId.contains("objectId")) {
                    file.setParentPath(jsonObject.toString());
                }
            }
            sourceData.setDalneTiaFile(file);
            sourceData.setUser(AccountManager.getInstance().getAccount());
            AttachmentFactory.forward(this, sourceData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void copyUriToTemp(Uri uri) throws Exception {
        io.reactivex.Observable.
                create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> e) throws Exception {
                        File file = null;
                        Cursor cursor = null;
                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            // The display name comes from the first row of the query; any failure
                            // in the query, the copy or the stream setup is caught below and
                            // leaves no file.
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            String displayName = null;
                            int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            cursor.moveToFirst();
                            displayName = cursor.getString(displayNameIndex);
                            in = getContentResolver().openInputStream(uri);
                            // Copies are kept under the app's base directory in cloud/temp, and
                            // that folder is created when it is missing.
                            File bookPath = new File(AppConstants.baseDir + "/cloud/temp/");
                            if (!bookPath.exists()) {
                                bookPath.mkdirs();
                            }
                            // keep only the last path segment so the copy stays inside the temp folder
                            file = new File(bookPath, new File(displayName).getName());
                            // An older copy with the same name is deleted so the new content is
                            // not mixed with stale data.
                            if (file.exists()) {
                                file.delete();
                            }
                            out = new FileOutputStream(file);
                            IOUtils.copy(in, out);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A partial copy is deleted on failure, and file is set to null so
                            // that nothing is emitted.
                            if (file != null) {
                                file.delete();
                                file = null;
                            }
                        } finally {
                            // Cursor and streams are closed in finally whether the copy worked or
                            // not, with a close failure only logged.
                            try {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                        // A failed copy leaves the file null, and nothing is emitted then.
                        if (file != null) {
                            e.onNext(file);
                        }
                        e.onComplete();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // The copied file then goes through the same permission check and preview
                        // as a file uri.
                        if (file != null && !StringUtils3.isEmpty(file.getAbsolutePath())) {
                            requestFilePermission(file.getAbsolutePath());
                        }
                    }
                });
    }
}
