/*
 * Runs a report screen where the user picks one reason, adds up to maxImageCount images from the
 * album or the camera, writes an optional description, and submits it all as one multipart form
 * request. Two lists hold the images: selectedImages has the real picks, and displayImages is
 * rebuilt from it each time, with the shared addItem tile appended while there is room.
 * reportTypeSelected and selectedImages together decide whether the toolbar's submit action is
 * enabled. On submit, every picked image is compressed into a new JPEG whose path goes into
 * tempFilePaths, the form is posted through SocialApi.addReport, and handleSubmitResult deletes
 * those temporary files, restores the screen, and finishes the activity on success.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.fanzhou.common.AlbumItem;

import app.lifecycle.BaseActivity;
import app.network.ApiClients;
import app.network.Resource2;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.net.http2.BitmapScaler;
import app.util2.ImageLoader2;
import app.topic.popup.TopicEditorPopup;
import cloud.belrafen.upload.ProgressListener;
import cloud.belrafen.upload.ProgressRequestBody;
import account.api.SocialApi;
import topic.body.ReplyImageAdapter;
import app.common.storage.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * 群举报界面
 */
public class GroupReportActivity extends BaseActivity {

    /**
     * These request codes tell the two pickers apart in onActivityResult: the album result
     * replaces the whole selection, while camera results are appended one by one.
     */
    public static final int REQUEST_ALBUM = 65489;
    public static final int REQUEST_CAMERA = 65490;
    /**
     * Limits the shorter side of each uploaded image; decodeSampledBitmap and scaleBitmap both
     * test height when the image is landscape and width otherwise.
     */
    public static final int MAX_IMAGE_SIZE_PX = 1080;
    /**
     * Used only by the input's length filter; the counter text in onTextChanged writes the "/500"
     * suffix literally, so the two must be changed together.
     */
    public static final int MAX_TEXT_LENGTH = 500;
    public static final String CLOUD_DISK_TAG = "dalnetia";

    public View parentView;
    public CToolbar toolbar;
    public View loadingView;
    public LinearLayout reportTypeLayout;
    public RecyclerView imageRecycler;
    public EditText inputText;
    public TextView textCount;
    public ReplyImageAdapter imageAdapter;

    /**
     * 已经选择完成的图片集合
     */
    public List<AlbumItem> selectedImages;
    /**
     * Backing list of the image adapter: the entries of selectedImages in the same order, followed
     * by addItem while fewer than maxImageCount images are picked, so image positions match
     * selectedImages indices.
     */
    public List<AlbumItem> displayImages;
    /**
     * 最大添加图片数量
     */
    public int maxImageCount = 9;
    /**
     * buildSubmitBody sends parentUid as "puid" when it is non-blank and falls back to uid as
     * "uid" otherwise; only one of the two is ever sent.
     */
    public String uid;
    public String parentUid;
    public String sourceType;
    /**
     * The numeric sourceId is sent only when sourceIdStr is empty; otherwise the string form is
     * sent instead.
     */
    public long sourceId;
    public String sourceContent = "";
    public String sourceIdStr = "";
    /**
     * Label text of the checked reason row, set by updateReportTypeViews and turned into a numeric
     * code by getReportTypeCode.
     */
    public String reportType;

    public String[] reportTypes = null;
    /**
     * Parallel to reportTypes: entry i is the inflated row that shows reportTypes[i].
     */
    public View reportTypeViews[] = null;

    /**
     * 添加item
     */
    public AlbumItem addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    public TopicEditorPopup popup;
    /**
     * Paths of the compressed JPEGs created for the current submission; recreated by addImageParts
     * and deleted in handleSubmitResult whatever the outcome.
     */
    public ArrayList<String> tempFilePaths;
    /**
     * Created when the activity is built, so delayed scroll and popup-dismiss runnables run on the
     * main thread.
     */
    public Handler handler = new Handler();

    public CToolbar.ToolbarActionListener toolbarListener = new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // The left action goes back and the right action submits; after either one,
            // ImageLoader2.track is called with the root view.
            if (toolbar.getLeftAction() == actionView) {
                GroupReportActivity.this.onBackPressed();
                ImageLoader2.track(getApplicationContext(), parentView);
            } else if (toolbar.getRightAction() == actionView) {
                submit();
                ImageLoader2.track(getApplicationContext(), parentView);
            }
        }
    };

    /**
     * Set on the first reason click and never cleared; updateSubmitState needs it together with a
     * non-empty selectedImages.
     */
    public boolean reportTypeSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report);
        // All source identifiers arrive in the "args" bundle; without it the screen shows a
        // failure toast and closes before any view is set up.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle == null) {
            ToastUtils2.showToast(this, "举报失败");
            finish();
            return;
        }
        this.uid = bundle.getString("uid");
        this.parentUid = bundle.getString("puid");
        this.sourceType = bundle.getString("type");
        // Bundle.getLong yields 0 for a missing key, and the getString calls below yield null,
        // which replaces the "" defaults of sourceIdStr and sourceContent.
        this.sourceId = bundle.getLong("sourceId");
        this.sourceIdStr = bundle.getString("sourceIdstr");
        this.sourceContent = bundle.getString("sourceContent");
        initViews();
    }

    private void initViews() {
        parentView = findViewById(R.id.parentView);
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.topic_Report);
        toolbar.getRightAction().setText(R.string.submit);
        toolbar.getRightAction().setTextSize(14);
        // Submit starts disabled and grey; only updateSubmitState turns it on once a reason and at
        // least one image are present.
        toolbar.getRightAction().setEnabled(false);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.viewLoading);
        reportTypes = getResources().getStringArray(R.array.type_report);
        reportTypeLayout = findViewById(R.id.llReportType);
        imageRecycler = findViewById(R.id.rvSelectedImage);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(layoutManager);

        inputText = findViewById(R.id.etInputText);
        // LengthFilter truncates typed or pasted text beyond MAX_TEXT_LENGTH characters, so the
        // counter can never exceed the limit.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_TEXT_LENGTH);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = lengthFilter;
        inputText.setFilters(filters);
        //输入框监听
        initInputListeners();

        textCount = findViewById(R.id.tvTextCount);
        TextView tvImgUploadTip = findViewById(R.id.tvImgUploadTip);

        String tip = getString(R.string.report_uploadimg_tag);
        // The tip string must contain both the full-width "（" and the "*", because indexOf returns
        // -1 for a missing character and setSpan rejects a negative start; the text from "（" to
        // the end is greyed and the star is red.
        int optionalTextStart = tip.indexOf("（");
        int optionalTextEnd = tip.length();

        SpannableString spannableText = new SpannableString(tip);
        spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), optionalTextStart, optionalTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int red_star_index = tip.indexOf("*");
        spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), red_star_index, red_star_index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvImgUploadTip.setText(spannableText);

        initReportTypeViews();
        initImageAdapter();
    }

    private void initInputListeners() {

        // While the input can scroll, the parent is told not to intercept, so a drag moves the
        // text instead of the page; the request is released on ACTION_UP, and returning false lets
        // the EditText still handle the touch.
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etInputText) {
                    if (canScroll(inputText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against the limit, for example 37 characters gives
                // "37/500".
                String text = charSequence.length() + "/500";
                textCount.setText(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Compares the laid-out text height with the visible inner height. Example: layout 900, view
     * 640 with 20 padding top and bottom gives extent 600 and difference 300, so scrollY 0 gives
     * true because 0 < 299. Short text gives a negative difference, for example -400, and both
     * tests fail at scrollY 0.
     */
    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    private void initReportTypeViews() {
        // Inflates one row per entry of the reason array, in array order, and hides the divider
        // above the first row.
        reportTypeViews = new View[reportTypes.length];
        for (int i = 0; i < reportTypes.length; i++) {
            View rtypeView = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, null);
            TextView reportText = rtypeView.findViewById(R.id.tvReport);
            reportText.setText(reportTypes[i]);
            rtypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before updateSubmitState reads it; reportType itself is set
                    // afterwards by updateReportTypeViews, and updateSubmitState does not read it.
                    reportTypeSelected = true;
                    updateSubmitState();
                    updateReportTypeViews(v);
                }
            });
            if (i == 0) {
                rtypeView.findViewById(R.id.divideLine).setVisibility(View.GONE);
            }
            reportTypeLayout.addView(rtypeView);
            reportTypeViews[i] = rtypeView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                // The album hands back its full selection; a missing extra becomes an empty list,
                // which setSelectedImages ignores, so the previous selection stays.
                ArrayList<AlbumItem> selectedImages = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedImages == null) {
                    selectedImages = new ArrayList<>();
                }
                setSelectedImages(selectedImages);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            JCameraResult cameraResult = data.getParcelableExtra("data");
            if (cameraResult != null) {
                // Only optMode 1 is handled; camera results with any other mode add nothing.
                int optMode = cameraResult.getOptMode();
                if (optMode == 1) {
                    List<Uri> uriList = cameraResult.getImageUris();
                    if (uriList != null && !uriList.isEmpty()) {
                        for (Uri uri : uriList) {
                            // The path is taken as everything after the URI scheme's colon, and
                            // each resulting item is appended through addImage.
                            String filePath = uri.getSchemeSpecificPart();
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setMediaPath(filePath);
                            addImage(albumItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not check maxImageCount itself; the camera is given only the remaining slot count, and
     * the add tile is dropped once the list reaches the limit.
     */
    private void addImage(AlbumItem item) {
        selectedImages.add(item);
        displayImages.clear();
        displayImages.addAll(selectedImages);
        if (displayImages.size() < maxImageCount) {
            displayImages.add(addItem);
        }
        imageAdapter.notifyDataSetChanged();
        scrollToLastImage();
        updateSubmitState();
    }

    private void initImageAdapter() {
        // The selection starts empty and the display shows only the add tile, so the first tap
        // always opens the image menu.
        selectedImages = new ArrayList<>();
        displayImages = new ArrayList<>();
        displayImages.add(addItem);
        imageAdapter = new ReplyImageAdapter(this, displayImages);
        imageAdapter.setListener(new ReplyImageAdapter.ReplyImageActionListener() {
            @Override
            public void onAddClick() {
                showImageMenu();
            }

            @Override
            public void onPreviewClick(ReplyImageAdapter.SelectedImageViewHolder holder) {
            }

            @Override
            public void onDeleteClick(ReplyImageAdapter.SelectedImageViewHolder holder) {
                // Images lead displayImages in the same order as selectedImages, so the adapter
                // position indexes selectedImages directly.
                removeImage(holder.getAdapterPosition());
            }

            // The report's list holds only the add tile and picked images: the other tiles never show.
            @Override
            public void onTakePhotoClick() {
            }

            @Override
            public void onGalleryClick() {
            }

            @Override
            public void onVoiceInputClick() {
            }

            @Override
            public void onVoiceClick() {
            }

            @Override
            public void onErrorClick(ReplyImageAdapter.SelectedImageViewHolder holder) {
            }
        });
        imageRecycler.setAdapter(imageAdapter);
    }

    /**
     * Removing from a full list of 9 brings the add tile back, because the rebuilt display then
     * has 8 entries.
     */
    private void removeImage(int position) {
        selectedImages.remove(position);
        displayImages.clear();
        displayImages.addAll(selectedImages);
        if (displayImages.size() < maxImageCount) {
            displayImages.add(addItem);
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitState();
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // The album receives a copy of the current picks and the limit, and its result replaces
        // the selection wholesale in onActivityResult.
        ArrayList<AlbumItem> selectedBmp = new ArrayList<>();
        selectedBmp.addAll(selectedImages);
        intent.putExtra("selectedBmp", selectedBmp);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera(int maxPicCount) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // maxPicCount is the number of free slots computed by tryOpenCamera, so camera shots
        // cannot push the selection past maxImageCount.
        builder.maxImage(maxPicCount);
        // An extra single-option message is configured while a voice call instance is active.
        if (VoiceCallManager.isInstanceActive()) {
            builder.singleOptMessage("正在语音通话，请稍后再试");
        }
        builder.cameraId(257);
        JCameraActivity.start2(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * 自动滑动到最后一张图片
     */
    private void scrollToLastImage() {
        // Posting with a delay lets the adapter handle the data change before the list scrolls
        // towards its end.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager imageLayoutManager = imageRecycler.getLayoutManager();
                ((LinearLayoutManager) imageLayoutManager).smoothScrollToPosition(imageRecycler, null, imageAdapter.getItemCount());
            }
        }, 200);
    }

    private void submit() {
        // Checks run in order: a reason must be chosen, at least one image must exist, and the
        // form must build; any failure leaves the screen unchanged.
        if (CommonUtils2.isBlank(reportType)) {
            ToastUtils2.showToast(this, "请先选择您要举报的原因");
            return;
        }
        List<AlbumItem> temps = selectedImages;
        if (temps == null || temps.isEmpty()) {
            return;
        }
        MultipartBody body = buildSubmitBody();
        if (body == null) {
            return;
        }
        // Disabling submit and showing the loading view blocks repeated taps until
        // handleSubmitResult re-enables the action.
        toolbar.getRightAction().setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        // The observer is registered with this activity as its owner, so results are delivered to
        // handleSubmitResult on the screen that sent them.
        ApiClients.createRequest("https://groupyd.elnoren.com/", true).create(SocialApi.class)
                .addReport(body).observe(this, new Observer<Resource2<ResponseResult<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<String>> resource2) {
                        // Success passes the server result to handleSubmitResult; an error passes
                        // null so the screen is restored and a default message is shown.
                        if (resource2.isSuccess()) {
                            handleSubmitResult(resource2.data);
                        } else if (resource2.isError()) {
                            handleSubmitResult(null);
                        }
                    }
                });
    }

    /**
     * Runs for both success and error: restores the button and loading view, removes the
     * compressed copies, then closes only when the result code is 1.
     */
    private void handleSubmitResult(final ResponseResult<String> data) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        //删除临时文件
        if (tempFilePaths != null && !tempFilePaths.isEmpty()) {
            for (int i = 0; i < tempFilePaths.size(); i++) {
                File file = new File(tempFilePaths.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        if (data != null && data.getResult() == 1) {
            String tips = data.getMsg();
            // A blank server message falls back to the default success text; the same fallback
            // applies to the error message below, including when data is null.
            ToastUtils2.showToast(GroupReportActivity.this, CommonUtils2.isBlank(tips) ? "举报成功" : tips);
            setResult(RESULT_OK);
            finish();
        } else {
            String error = data != null ? data.getErrorMsg() : null;
            ToastUtils2.showToast(GroupReportActivity.this, CommonUtils2.isBlank(error) ? "举报失败" : error);
        }
    }

    /**
     * Builds the form fields, then the image parts; any exception, including one from compression,
     * returns null and submit stops quietly.
     */
    private MultipartBody buildSubmitBody() {
        try {
            String describe = inputText.getText().toString();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (CommonUtils2.isBlank(parentUid)) {
                builder.addFormDataPart("uid", "" + uid);
            } else {
                builder.addFormDataPart("puid", "" + parentUid);
            }
            builder.addFormDataPart("type", sourceType);
            // The code is worked out before the form fields are filled because it decides which
            // text goes into reportDescribe below.
            int reportTypeCode = getReportTypeCode(reportType);
            if (CommonUtils2.isEmpty(sourceIdStr)) {
                builder.addFormDataPart("sourceId", sourceId + "");
            } else {
                builder.addFormDataPart("sourceIdstr", sourceIdStr);
            }
            if (!CommonUtils2.isEmpty(sourceContent)) {
                builder.addFormDataPart("sourceContent", sourceContent);
            }
            builder.addFormDataPart("reportType", reportTypeCode + "");
            // A reason that matches none of the seven mapped strings gets code 0; if the user also
            // typed nothing, the reason's own text is sent as the description.
            if (reportTypeCode == 0 && CommonUtils2.isBlank(describe)) {
                builder.addFormDataPart("reportDescribe", reportType);
            } else {
                builder.addFormDataPart("reportDescribe", describe);
            }
            addImageParts(builder, selectedImages);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each image is resolved to a real path, compressed to a new JPEG, and attached under the
     * repeated "files" field; items whose compressed file does not exist are skipped.
     */
    private void addImageParts(MultipartBody.Builder builder, List<AlbumItem> dataList) throws Exception {
        tempFilePaths = new ArrayList<>();
        for (AlbumItem da : dataList) {
            String path = getValidMediaPath(da);
            //压缩
            String tempPath = compressImage(path);
            if (!CommonUtils2.isBlank(tempPath) && new File(tempPath).exists()) {
                File file = new File(tempPath);
                ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressListener() {
                    @Override
                    public void onProgress(long uploaded, long contentLength, boolean done) {

                    }
                });
                // The path is recorded before the part is added, so handleSubmitResult can delete
                // every file that went into the body.
                tempFilePaths.add(tempPath);
                builder.addFormDataPart("files", file.getName(), requestBody);
            }
        }
    }

    private String getValidMediaPath(AlbumItem da) {
        if (da == null || CommonUtils2.isBlank(da.getMediaPath())) {
            return null;
        }
        String mediaPath = da.getMediaPath();
        if (mediaPath.startsWith("file://")) {
            int schemeIndex = mediaPath.indexOf("file://");
            if (schemeIndex == 0) {
                mediaPath = mediaPath.substring(7);
            }
        }
        if (CommonUtils2.isBlank(mediaPath)) {
            return null;
        }
        File file = new File(mediaPath);
        if (file.exists()) {
            return mediaPath;
        }
        return null;
    }

    /**
     * 压缩图片
     *
     * @param imagePath
     * @return 返回压缩后的存储地址
     */
    public String compressImage(String imagePath) {
        // Each call writes a new file named after the current millisecond time in the app's
        // "images" storage directory.
        File compressFile = new File(AppStorage.getInstance().getDir("images"), System.currentTimeMillis() + ".jpg");
        String compressImagePath = compressFile.toString();
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(imagePath);
            bitmap = scaleBitmap(bitmap);
            // Saves as JPEG at quality 30; a failed save returns null, so addImageParts skips that
            // image.
            if (!ImageLoader2.saveBitmap(bitmap, compressImagePath, Bitmap.CompressFormat.JPEG, 30)) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // The finally block recycles whichever bitmap was last assigned, after saving or after
            // an OutOfMemoryError.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return compressImagePath;
    }

    /**
     * The second stage after sampling: it brings the shorter side down to MAX_IMAGE_SIZE_PX, and a
     * square image takes the width branch. Example: a 1500x2000 portrait bitmap is scaled by width
     * to 1080.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_SIZE_PX) {
                bitmap = BitmapScaler.scaleByHeight(bitmap, MAX_IMAGE_SIZE_PX);
            }
        } else {
            if (width > MAX_IMAGE_SIZE_PX) {
                bitmap = BitmapScaler.scaleByWidth(bitmap, MAX_IMAGE_SIZE_PX);
            }
        }
        return bitmap;
    }

    /**
     * Decodes in two passes: bounds only, to read the size, then a sampled decode. The factor is
     * shorter side / 1080 by integer division, so 3000 gives 2 and 2000 gives 1, which means no
     * sampling. The decoder rounds the factor down to a power of two.
     */
    public Bitmap decodeSampledBitmap(String imagePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        int scaleFactor = 1;
        if (photoHeight < photoWidth) {
            scaleFactor = 1;
            if (photoHeight > MAX_IMAGE_SIZE_PX) {
                scaleFactor = photoHeight / MAX_IMAGE_SIZE_PX;
            }
        } else {
            scaleFactor = 1;
            if (photoWidth > MAX_IMAGE_SIZE_PX) {
                scaleFactor = photoWidth / MAX_IMAGE_SIZE_PX;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Enables submit in blue only when images exist and a reason was clicked; the colour is set
     * only when switching from disabled, so repeated calls change nothing.
     */
    private void updateSubmitState() {
        if (selectedImages == null || selectedImages.isEmpty() || !reportTypeSelected) {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        } else {
            if (!toolbar.getRightAction().isEnabled()) {
                toolbar.getRightAction().setEnabled(true);
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            }
        }
    }

    private void showImageMenu() {
        // The popup is created once and reused; camera and album choices start their activity
        // first and dismiss the menu 210 ms later.
        if (popup == null) {
            popup = new TopicEditorPopup(this);
            popup.setListener(new TopicEditorPopup.OptionListener() {
                @Override
                public void onCamera() {
                    tryOpenCamera();
                    //延迟隐藏乱，等收起菜单收起完成之后再隐藏
                    hideImageMenuDelayed();
                }

                @Override
                public void onPick() {
                    openAlbum();
                    //延迟隐藏乱，等收起菜单收起完成之后再隐藏
                    hideImageMenuDelayed();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        popup.show(parentView);
    }

    private void tryOpenCamera() {
        // A full selection is refused with a toast; otherwise the camera gets the free slots, for
        // example 6 picked gives 3.
        if (selectedImages.size() >= maxImageCount) {
            ToastUtils2.showToast(GroupReportActivity.this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        openCamera(maxImageCount - selectedImages.size());
    }

    private void hideImageMenuDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }, 210);
    }

    /**
     * Maps the reason label to codes 1 to 7 by comparing it with seven string resources; a blank
     * or unmatched label gives 0, so the labels in the reason array must match these strings
     * exactly to get a non-zero code.
     */
    private int getReportTypeCode(String typeDes) {
        if (CommonUtils2.isBlank(typeDes)) {
            return 0;
        }
        if (typeDes.equals(getString(R.string.group_report_sq))) {
            return 1;
        }
        if (typeDes.equals(getString(R.string.group_report_sr))) {
            return 2;
        }
        if (typeDes.equals(getString(R.string.group_report_gg))) {
            return 3;
        }
        if (typeDes.equals(getString(R.string.group_report_fd))) {
            return 4;
        }
        if (typeDes.equals(getString(R.string.group_report_copy))) {
            return 5;
        }
        if (typeDes.equals(getString(R.string.group_report_bl))) {
            return 6;
        }
        if (typeDes.equals(getString(R.string.group_report_rsgj))) {
            return 7;
        }
        return 0;
    }

    /**
     * Replaces both lists with the album result and re-adds the add tile when there is room; an
     * empty result changes nothing.
     */
    private void setSelectedImages(List<AlbumItem> selectedImages) {
        if (selectedImages.size() > 0) {
            this.selectedImages.clear();
            displayImages.clear();
            this.selectedImages.addAll(selectedImages);
            displayImages.addAll(selectedImages);
            if (this.selectedImages.size() < maxImageCount) {
                displayImages.add(addItem);
            }
            imageAdapter.notifyDataSetChanged();
            scrollToLastImage();
            updateSubmitState();
        }
    }

    /**
     * Single choice: the check icon shows only on the clicked row, and that row's label becomes
     * reportType.
     */
    private void updateReportTypeViews(View check) {
        for (int i = 0; i < reportTypeViews.length; i++) {
            View reportView = reportTypeViews[i];
            TextView textView = reportView.findViewById(R.id.tvReport);
            ImageView checkView = reportView.findViewById(R.id.ivReport);
            if (check == reportView) {
                checkView.setVisibility(View.VISIBLE);
                reportType = textView.getText().toString();
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }
}
