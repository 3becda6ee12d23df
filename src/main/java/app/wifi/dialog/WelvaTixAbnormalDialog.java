/*
 * Shows a bottom dialog where the user adds a remark and an optional photo to a punch record, or
 * views an existing remark. initViews picks a mode from the AbNormalDialogParams: a later-punch
 * layout, a read-only view-remark layout that shows the stored picture, or otherwise the
 * abnormal-detail layout. One debounced click listener handles every button. Confirm either
 * submits the remark at once with an empty photo id or, when a photo preview is showing, uploads
 * it through CloudUploadManager and lets uploadCallback submit the resulting object id or report
 * failure. The PhotoHelper owns the captured photo and is cleared on cancel, delete, and each
 * submit.
 */
package app.wifi.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.wifi.bean.AbNormalDialogParams;
import com.elnoren.mobile.wifi.widget.AutoClearInputBox;
import com.fanzhou.loader.Result;

import app.cloud.upload.UploadListener;
import cloud.belrafen.upload.CloudUploadManager;
import app.welvatix.ObjectUtils;
import app.welvatix.PhotoHelper;
import app.welvatix.ViewClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class WelvaTixAbnormalDialog extends BasePunchDialog {

    public String remarkHint;
    /**
     * Rendered only when it is a SpannableString; any other value leaves the message view as the
     * layout defines it.
     */
    public Object message;
    public Context context;
    /**
     * May be null; confirm without a photo then does nothing.
     */
    public PunchCallback callback;
    public ImageView takePhotoView;
    public ImageView deleteView;
    public ImageView headIconView;
    public AutoClearInputBox remarkInput;
    /**
     * Supplies photo capture, the current photo file, and clearing; it must be set for photo taps
     * and for confirm with a preview.
     */
    public PhotoHelper punchController;
    public ScrollView rootScrollView;
    public AbNormalDialogParams params;
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The head icon opens the viewer only while the delete button is visible, which is the
            // state showBitmap sets.
            if (v.getId() == R.id.show_head_icon_iv && isDeleteVisible()) {
                if (punchController.hasPhoto()) {
                    openImageViewer(context, punchController.getPhotoFile().getAbsolutePath());
                }
            } else if (v.getId() == R.id.take_photo_iv) {
                // In view-remark mode the photo view holds the stored picture, so a tap opens that
                // picture instead of the camera.
                if (params != null && params.isViewRemark()) {
                    if (!StringUtils3.isEmpty(params.getPicture())) {
                        openImageViewer(context, params.getPicture());
                    }
                } else
                    punchController.takePhoto();
            } else if (v.getId() == R.id.delete_iv) {
                // Delete drops the helper's photo and brings back the capture button.
                clearPhoto();
                resetPhotoViews();
            } else if (v.getId() == R.id.tv_cancel) {
                clearPhoto();
                dismiss();
            } else if (v.getId() == com.fanzhou.R.id.tv_confirm) {
                // Upload needs both a visible preview and a helper photo; onPreUpload fires before
                // the upload starts, and the result arrives in uploadCallback.
                if (isDeleteVisible() && punchController.hasPhoto()) {
                    if (callback != null) {
                        callback.onPreUpload();
                    }
                    CloudUploadManager.getInstance().uploadFile(punchController.getPhotoFile(), uploadCallback);
                } else {
                    // Without a callback this branch neither submits nor dismisses, so the dialog
                    // stays open.
                    if (callback != null) {
                        clearPhoto();
                        // An empty string stands for no photo id, and the abnormal flag is false
                        // when params is null.
                        callback.onPunchSubmit(readRemarkText(), "", (params != null && params.isAbnormalPunch()));
                        dismiss();
                    }
                }
            }
        }
    };

    /**
     * Builder values are kept by reference; the view fields stay null until onCreate runs
     * initViews.
     */
    public WelvaTixAbnormalDialog(@NonNull Context context, Builder builder) {
        super(context);
        this.context = context;
        this.remarkHint = builder.title;
        this.message = builder.message;
        this.params = builder.params;
        this.punchController = builder.punchController;
        this.callback = builder.callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_abnormal_dialog);
        initViews();
    }

    public static class Builder {
        public String title;
        public Object message;
        public Context context;
        public AbNormalDialogParams params;
        public PhotoHelper punchController;
        public PunchCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(Object message) {
            this.message = message;
            return this;
        }

        public Builder setParams(AbNormalDialogParams params) {
            this.params = params;
            return this;
        }

        public Builder setPunchController(PhotoHelper controller) {
            this.punchController = controller;
            return this;
        }

        public Builder setCallback(PunchCallback callback) {
            this.callback = callback;
            return this;
        }

        public WelvaTixAbnormalDialog build() {
            return new WelvaTixAbnormalDialog(context, this);
        }
    }

    /**
     * Works only after initViews has found remarkInput.
     */
    private String readRemarkText() {
        return remarkInput.getText().toString();
    }

    /**
     * Delete visibility serves as the marker that a photo preview is on screen.
     */
    private boolean isDeleteVisible() {
        return deleteView.getVisibility() == View.VISIBLE;
    }

    private void initViews() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
        TextView leftBtn = findViewById(R.id.tv_cancel);
        TextView middleText = findViewById(com.fanzhou.R.id.tv_message);
        TextView rightBtn = findViewById(com.fanzhou.R.id.tv_confirm);
        TextView titleView = findViewById(com.fanzhou.R.id.tv_title);
        rootScrollView = findViewById(R.id.root_scrollview);
        takePhotoView = findViewById(R.id.take_photo_iv);
        deleteView = findViewById(R.id.delete_iv);
        headIconView = findViewById(R.id.show_head_icon_iv);
        remarkInput = findViewById(R.id.et_remark);
        remarkInput.setSingleLineMode(false);
        LinearLayout imageHolder = findViewById(R.id.iconLayout);

        TextView timeTv = findViewById(R.id.punchTimeTv);
        TextView wifiNameTv = findViewById(R.id.wifiNameTv);
        TextView labelWifiTv = findViewById(R.id.labelWiFiTv);
        TextView labelPunchAddressTv = findViewById(R.id.labelPunchAddressTv);
        LinearLayout abNormalDetailHolder = findViewById(R.id.abNormalLayout);
        RelativeLayout laterPunchLayout = findViewById(R.id.laterPunchLayout);
        TextView addressTv = findViewById(R.id.punchAddressTv);
        ImageView remarkDivider = findViewById(R.id.remarkDividerIv);

        // The photo row appears only for abnormal punches.
        imageHolder.setVisibility(params != null && params.isAbnormalPunch() ? View.VISIBLE : View.GONE);


        // Other message types, such as a plain String, are not shown.
        if (message != null && message instanceof SpannableString) {
            middleText.setText((SpannableString) message);
        }
        // Later-punch and view-remark modes share the later-punch layout; the title follows
        // view-remark, which wins when both flags are set.
        if (params != null && (params.isLaterPunch() || params.isViewRemark())) {
            titleView.setText(!params.isViewRemark() ? context.getResources().getString(R.string.later_punch_remark) : context.getResources().getString(R.string.view_remark));
            laterPunchLayout.setVisibility(View.VISIBLE);
            abNormalDetailHolder.setVisibility(View.GONE);
            if (params.isViewRemark()) {
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                remarkInput.setViewMode(true);
                remarkInput.setEnabled(false);
                takePhotoView.setVisibility(View.GONE);
                remarkDivider.setVisibility(View.INVISIBLE);
                // A single space is shown for an empty remark.
                remarkInput.setText(StringUtils3.isEmpty(params.getRemark()) ? " " : params.getRemark());
                // The default image is set first; the view stays hidden unless a picture string
                // exists, and then Glide loads it, using the same image for placeholder, error and
                // null fallback.
                takePhotoView.setImageResource(R.drawable.bg_img_default_att_header);
                if (!StringUtils3.isEmpty(params.getPicture())) {
                    takePhotoView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_img_default_att_header).error
                            (R.drawable.bg_img_default_att_header).fallback(R.drawable.bg_img_default_att_header);
                    Glide.with(getContext()).load(this.params.getPicture()).apply(options).
                            into(takePhotoView);
                }
            }

        } else {
            // Default mode shows the abnormal details under the bind-unit title string.
            titleView.setText(context.getResources().getString(R.string.bind_unit_dialog_title));
            laterPunchLayout.setVisibility(View.GONE);
            abNormalDetailHolder.setVisibility(View.VISIBLE);
        }

        // The time is always filled from params; the Wi-Fi rows appear only for WelvaTix punches
        // with a non-empty name, and the address rows only when a location exists.
        if (params != null) {
            timeTv.setText(params.getClockTime());
            if (params.isWelvaTix() && !StringUtils3.isEmpty(params.getWifiName())) {
                labelWifiTv.setVisibility(View.VISIBLE);
                wifiNameTv.setVisibility(View.VISIBLE);
                wifiNameTv.setText(params.getWifiName());
            }
            if (!StringUtils3.isEmpty(params.getLocation())) {
                addressTv.setVisibility(View.VISIBLE);
                labelPunchAddressTv.setVisibility(View.VISIBLE);
                addressTv.setText(params.getLocation());
            }
        }
        // All five views share clickListener, which switches on view id.
        deleteView.setOnClickListener(clickListener);
        takePhotoView.setOnClickListener(clickListener);
        headIconView.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);
        leftBtn.setOnClickListener(clickListener);
    }

    /**
     * Clears the helper's photo. Every exit path calls it.
     */
    private void clearPhoto() {
        if (ObjectUtils.isNotNull(punchController)) {
            punchController.clearPhoto();
        }
    }

    /**
     * Status 1 submits with the uploaded object id and status 0 reports failure; a null result or
     * any other status does nothing and leaves the dialog open.
     */
    public UploadListener uploadCallback = new UploadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    clearPhoto();
                    // The result data is cast to DalneTiaFile1; data of another type throws
                    // ClassCastException.
                    DalneTiaFile1 diskFile = (DalneTiaFile1) result.getData();
                    if (ObjectUtils.isNotNull(callback)) {
                        callback.onPunchSubmit(readRemarkText(), diskFile.getObjectId(), (params != null && params.isAbnormalPunch()));
                    }
                    // On success the dialog closes whether or not a callback is set, unlike the
                    // failure path below.
                    dismiss();
                    return;
                }
            }
            // The photo is cleared on failure either way, but the dialog closes only when a
            // callback exists.
            if (result != null && (result.getStatus() == 0)) {
                clearPhoto();
                if (callback != null) {
                    callback.onUploadFailed();
                    dismiss();
                }
            }
        }

        @Override
        public void onProgress(int rate, int progress) {
        }
    };

    /**
     * Inverse of showBitmap: shows the capture button again and hides the preview and delete
     * button.
     */
    private void resetPhotoViews() {
        takePhotoView.setVisibility(View.VISIBLE);
        headIconView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * Making delete visible is what confirm and the head-icon tap later read as having a photo.
     */
    public void showBitmap(Bitmap bitmap) {
        takePhotoView.setVisibility(View.GONE);
        headIconView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.VISIBLE);
        headIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headIconView.setImageBitmap(bitmap);
    }

    /**
     * View.getHeight returns 0 until the scroll view has been laid out.
     */
    @Override
    public int getContentHeight() {
        return rootScrollView.getHeight();
    }

    /**
     * onPreUpload precedes an upload, onUploadFailed follows a status-0 result, and onPunchSubmit
     * carries the remark, the photo object id or an empty string, and the abnormal flag.
     */
    public interface PunchCallback {

        void onPreUpload();

        void onUploadFailed();

        void onPunchSubmit(String remark, String photoId, boolean isAbnormal);
    }

    private void openImageViewer(Context context, String imageObject) {
        List<TopicImage> images = new ArrayList<>();
        TopicImage image = new TopicImage();
        image.setPosition(0);
        // A string containing "http" is treated as a remote URL; anything else, including an empty
        // string, is treated as a local file path.
        if (!StringUtils3.isEmpty(imageObject) && imageObject.contains("http"))
            image.setImgUrl(imageObject);
         else
            image.setLocalPath(imageObject);
        images.add(image);
        // Opens the viewer on the one image, at index 0.
        TopicImageViewerActivity.launchWithItems(context, images, 0, false);
    }
}
