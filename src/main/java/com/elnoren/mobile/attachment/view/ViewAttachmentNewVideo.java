/*
 * Renders a video attachment as a card in one of two layouts, a compact row with icon, title and
 * size, or an expanded cover picture with duration, and keeps that card in step with upload
 * events. Construction inflates the layout and binds the child views; callers then set from,
 * currentId and optionally expend. bindContent then reads the inherited attachment, fills text and
 * cover, installs the open-on-tap handler and calls updateStatus to pick an upload state. While
 * the window is visible, uploadListener is registered with the view config and routes matching
 * upload events into the show methods, each of which toggles the progress widgets of the layout
 * that expend selects.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.view.widget.VoicePlayProgressView;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.speech.ScreenUtils;
import app.lifecycle.CustomDialog;
import app.attachment.AttachmentServices;
import app.attachment.ui.callback.UploadObserver;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Acts as its own click listener only for the two progress areas; the tap on the whole card is a
 * separate anonymous listener installed in bindContent.
 */
public class ViewAttachmentNewVideo extends AttachmentView implements View.OnClickListener {

    // 当前附件view来源
    public int from;

    public View rootView;
    public Context context;
    /**
     * container's layout height is rewritten by getCoverSize every time a cover size is computed.
     */
    public View container, processLayout, processLayoutExpend, expendLayout, rightLayout;
    public TextView titleText, sizeText, processText, timeText, hiddenProcessText, sizeTextExpend, processTextExpend;
    public ImageView coverImage, removeIcon, videoCover;
    public LayoutInflater inflater;
    /**
     * Computed once in bindViews from the screen width; used as the landscape cover size and as
     * the default when the cover URL carries no dimensions.
     */
    public int coverWidth, coverHeight;
    public VoicePlayProgressView voiceProgress, voiceProgressExpend;
    /**
     * Static and mutable, so a change affects every instance: bindViews derives coverHeight from
     * both values, and getCoverSize uses coverRatioWidth directly for portrait covers.
     */
    public static float coverRatioWidth = 690;
    public static float coverRatioHeight = 460;
    //状态显示扩展用
    public boolean expend = false;
    //当前在编辑状态中的id
    public String currentId;

    public ViewAttachmentNewVideo(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Looks up every child of the inflated layout; the setVisibility and listener calls that
     * follow need each of these ids to be present, since findViewById returns null for a missing
     * id.
     */
    private void bindViews(View v) {
        removeIcon = v.findViewById(R.id.iv_remove);
        sizeText = v.findViewById(R.id.tvSize);
        sizeTextExpend = v.findViewById(R.id.tvSize_expend);
        container = v.findViewById(R.id.rlcontainer);
        rightLayout = v.findViewById(R.id.rlRight);
        expendLayout = v.findViewById(R.id.rl_expend);
        voiceProgress = v.findViewById(R.id.vPlayProgressView);
        voiceProgressExpend = v.findViewById(R.id.vPlayProgressView_expend);
        processText = v.findViewById(R.id.tv_process);
        processTextExpend = v.findViewById(R.id.tv_process_expend);
        processLayout = v.findViewById(R.id.rl_process);
        processLayoutExpend = v.findViewById(R.id.rl_process_expend);
        processLayout.setVisibility(GONE);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it;
        // the progress areas accept taps only once a failure or not-uploaded state enables them.
        processLayout.setOnClickListener(this);
        processLayout.setClickable(false);
        processLayoutExpend.setOnClickListener(this);
        processLayoutExpend.setClickable(false);
        processLayoutExpend.setVisibility(GONE);
        videoCover = v.findViewById(R.id.videoCover);
        timeText = v.findViewById(R.id.tvTime);
        coverImage = v.findViewById(R.id.ivImage);
        titleText = v.findViewById(R.id.tvTitle);
        hiddenProcessText = v.findViewById(R.id.tvProcess);
        hiddenProcessText.setVisibility(GONE);
        // The cover keeps a 690:460 ratio across the screen width minus 30 dp; e.g. a 1080 px
        // screen at density 3 gives 1080 - 90 = 990 px, and 990 / 690 * 460 = 660 px, computed in
        // float so the ratio is not truncated before the cast.
        coverWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 30f);
        coverHeight = (int) ((coverWidth / coverRatioWidth) * coverRatioHeight);
        // Same branch as setExpend; at construction it always takes the compact path, for the
        // reason given at the expend field.
        if (expend) {
            expendLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(GONE);
            processLayout.setVisibility(GONE);
            container.setBackgroundColor(0);
        } else {
            expendLayout.setVisibility(GONE);
            rightLayout.setVisibility(VISIBLE);
            processLayout.setVisibility(VISIBLE);
            container.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    /**
     * Inflating with a null root drops the root's XML layout params, so explicit full-width,
     * wrap-content params are supplied when adding it; bindViews must run after the inflate
     * because it reads from rootView.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_attachment_view_newvideo_file, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
    }

    /**
     * Only toggles visibility and the container background; nothing is written into the newly
     * shown widgets, so bindContent has to run again after switching.
     */
    public void setExpend(boolean expend) {
        this.expend = expend;
        if (this.expend) {
            expendLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(GONE);
            processLayout.setVisibility(GONE);
            container.setBackgroundColor(0);
        } else {
            expendLayout.setVisibility(GONE);
            rightLayout.setVisibility(VISIBLE);
            processLayout.setVisibility(VISIBLE);
            container.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    /**
     * 取文件长度
     */
    public String formatSize(long size) {
        // Picks the largest unit with a non-zero whole count and appends one decimal digit,
        // truncated rather than rounded: 1,572,864 bytes gives mCount 1 and left (524,288 * 10) /
        // 1,048,576 = 5, so "1.5MB". 1,023 bytes gives "1023B" and 0 gives "0B". The remainder is
        // taken before multiplying by 10, which keeps the product small.
        long gSize = 1024 * 1024 * 1024;
        long mSize = 1024 * 1024;
        long kSize = 1024;
        long gCount = size / gSize;
        if (gCount > 0) {
            long left = (size % gSize * 10) / gSize;
            return gCount + "." + left + "GB";
        }
        long mCount = size / mSize;
        if (mCount > 0) {
            long left = (size % mSize * 10) / mSize;
            return mCount + "." + left + "MB";
        }
        long kCount = size / kSize;
        if (kCount > 0) {
            long left = (size % kSize * 10) / kSize;
            return kCount + "." + left + "KB";
        }
        return size + "B";
    }

    /**
     * A null event attachment never matches; otherwise the id comparison tolerates nulls, as
     * described at currentId.
     */
    private boolean matchesCurrentId(UploadAttachment attachment) {
        if (attachment == null) {
            return false;
        }
        return Objects.equals(currentId, attachment.getId());
    }

    public void setCurrentId(String id) {
        this.currentId = id;
    }

    /**
     * Needs the inherited attachment to hold a video; bindContent checks that before calling,
     * while onClick calls this directly. A video status of 2 goes straight to showNotExist. When
     * neither object id is set, the view config's status for this attachment, from and currentId
     * picks the branch; otherwise the size text is shown and the progress area hidden.
     */
    private void updateStatus() {
        rootView.setVisibility(VISIBLE);
        final AttVideo video = attachment.getAtt_video();
        if (video.getStatus() == 2) {
            showNotExist();
            return;
        }
        if (expend) {
            // Both ids must be empty before the view config is asked; either id alone is enough to
            // show the plain size.
            if (CommonUtils2.isEmpty(video.getObjectId2()) && CommonUtils2.isEmpty(video.getObjectId())) {
                int result = AttachmentServices.getViewConfig().getVoiceStatus(attachment, from, currentId);
                // Result 1 and any value other than 0 or 1 both make the progress area visible and
                // tappable with the refresh image, so a tap reaches onClick's retry; 0 hides the
                // area and leaves it untappable.
                switch (result) {
                    case 1: {//上传失败
                        voiceProgressExpend.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
                        processTextExpend.setTextColor(0xffff3b30);
                        processLayoutExpend.setVisibility(VISIBLE);
                        processLayoutExpend.setClickable(true);
                        break;
                    }
                    case 0: {//等待上传
                        processLayoutExpend.setVisibility(GONE);
                        processTextExpend.setVisibility(View.INVISIBLE);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_wait_upload);
                        processTextExpend.setTextColor(0xff999999);
                        processLayoutExpend.setClickable(false);
                        break;
                    }
                    default: {//未上传
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_unupload);
                        processTextExpend.setTextColor(0xffff3b30);
                        processTextExpend.setVisibility(View.INVISIBLE);
                        voiceProgressExpend.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processLayoutExpend.setVisibility(VISIBLE);
                        processLayoutExpend.setClickable(true);
                        break;
                    }
                }
            } else {
                processLayout.setVisibility(GONE);
                processLayout.setClickable(false);
                sizeText.setText(formatSize(video.getFileLength()));
                sizeText.setVisibility(VISIBLE);
                sizeText.setTextColor(0xff999999);
            }
        } else {
            // In the compact layout the failed and not-uploaded results colour the size text
            // instead of showing processText, which stays gone.
            if (CommonUtils2.isEmpty(video.getObjectId2()) && CommonUtils2.isEmpty(video.getObjectId())) {
                int result = AttachmentServices.getViewConfig().getVoiceStatus(attachment, from, currentId);
                switch (result) {
                    case 1: {//上传失败
                        voiceProgress.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
                        sizeText.setTextColor(0xffff3b30);
                        processLayout.setVisibility(VISIBLE);
                        processText.setVisibility(View.GONE);
                        processLayout.setClickable(true);
                        break;
                    }
                    case 0: {//等待上传
                        processLayout.setVisibility(View.GONE);
                        processText.setVisibility(View.GONE);
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_wait_upload);
                        sizeText.setTextColor(0xff999999);
                        processLayout.setClickable(false);
                        break;
                    }
                    default: {//未上传
                        processTextExpend.setText(R.string.lib_attachment_voiceattachment_unupload);
                        sizeText.setTextColor(0xffff3b30);
                        processText.setVisibility(View.GONE);
                        voiceProgress.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
                        processLayout.setVisibility(VISIBLE);
                        processLayout.setClickable(true);
                        break;
                    }
                }
            } else {
                processLayout.setVisibility(View.GONE);
                processLayout.setClickable(false);
                sizeText.setText(formatSize(video.getFileLength()));
                sizeText.setVisibility(VISIBLE);
                sizeText.setTextColor(0xff999999);
            }
        }
    }

    /**
     * Guesses the unit of getVideoLength by dividing it by the file size in MB: more than 200
     * units per MB is read as milliseconds, otherwise as seconds. E.g. a 10 MB video of length 60
     * gives 6 per MB, so it becomes 60,000 ms and formats as "01:00"; a length of 60,000 gives
     * 6,000 per MB and is kept as is.
     */
    private String formatDuration(AttVideo video) {
        long duration = video.getVideoLength();
        float mSize = (float) video.getFileLength() / 1024f / 1024f;
        // With a file length of 0 the float division gives Infinity for a positive duration, which
        // counts as milliseconds, or NaN for a zero duration, which fails the comparison and is
        // multiplied.
        float durSize = duration / mSize;
        if (durSize > 200f) {
            //已经是毫秒了
        } else {
            //秒转为毫秒
            duration = duration * 1000;
        }
        SimpleDateFormat sdf;
        // Hours appear only from one hour (3,600,000 ms) up. Formatting the millisecond count as a
        // date in GMT makes the fields read as elapsed time, e.g. 3,725,000 ms gives "01:02:05".
        if (duration >= (60 * 60 * 1000)) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));//避免时区影响
        return sdf.format(duration);
    }

    @Override
    public void bindContent() {
        // Hides the whole card unless the inherited attachment has type 28 or 29 and a video;
        // every later step relies on these holding.
        if (attachment == null ||
                ((attachment.getAttachmentType() != 29)
                        && (attachment.getAttachmentType() != 28)) ||
                attachment.getAtt_video() == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        final AttVideo video = attachment.getAtt_video();
        // Title and generic icon are set only in compact mode, since the expanded layout shows the
        // cover and duration instead; a blank title hides the title view.
        if (!expend) {
            coverImage.setImageResource(R.drawable.lib_attachment_icon_video);
            if (CommonUtils2.isBlank(video.getFileTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(video.getFileTitle());
                titleText.setVisibility(View.VISIBLE);
            }
        }
        // Written in both modes because updateStatus may recolour or replace this text right
        // after.
        sizeText.setText(formatSize(video.getFileLength()));
        sizeText.setVisibility(View.VISIBLE);
        if (expend) {
            //设置展开的
            timeText.setText(formatDuration(video));
            sizeTextExpend.setText(formatSize(video.getFileLength()));
            // getCoverSize also resizes the container, so the container, the cover's layout params
            // and the Glide override below all use the same point.
            final Point point = getCoverSize(attachment.getAtt_video());
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)
                    .error(R.drawable.lib_attachment_bg_img_default)
                    .fallback(R.drawable.lib_attachment_bg_img_default);
            // The guard tests the stored screen-derived size, not the point, so the override is
            // skipped only when that size is not positive.
            if (coverWidth > 0 && coverHeight > 0) {
                options.override(point.x, point.y);
            }
            options.centerCrop();
            // The layout params object is edited in place so that the cover view takes the
            // computed width and height.
            ViewGroup.LayoutParams params = videoCover.getLayoutParams();
            params.height = point.y;
            params.width = point.x;
            ImageLoader2.loadWithOptions(getContext(), attachment.getAtt_video().getCoverUrl(), videoCover, options);
        } else {
            // Without a cover URL, the generic video icon set above stays in place.
            if (!CommonUtils2.isEmpty(video.getCoverUrl())) {
                ImageLoader2.load4(
                        context,
                        video.getCoverUrl(),
                        coverImage,
                        R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }
        }
        // Set again on every bind, replacing the previous card listener; it captures this bind's
        // video, so a video swapped in by onUploadSuccess is seen only after the next bindContent.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when CommonUtils2.isClickThrottled reports true for a 1,000 ms
                // window.
                if (CommonUtils2.isClickThrottled(1000L)) {
                    return;
                }
                // Confirmation is asked only on a mobile network, for a video with at least one
                // object id, larger than 5 MB (5,242,880 bytes); e.g. a 6 MB video with an id on
                // mobile data shows the dialog, while the same video on another network opens
                // directly.
                if (CommonUtils2.isMobileNetwork(context)
                        && (!CommonUtils2.isEmpty(video.getObjectId()) || !CommonUtils2.isEmpty(video.getObjectId2()))
                        && video.getFileLength() > (1024 * 1024 * 5)) {
                    showNoWifiDialog();
                } else {
                    downloadVideo();
                }
            }

        });
        // Must run after the text and cover above, because it may overwrite the size text or hand
        // off to showNotExist.
        updateStatus();
        // status is inherited; only the value 1 shows the remove icon, and any other value also
        // clears its listener so that a hidden icon keeps no handler.
        if (status == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    /**
     * Only the positive button acts, calling the base class's notifyListeners; the negative button
     * has no listener and just closes.
     */
    private void showDeleteDialog() {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.lib_attachment_delete_attachemt_message);
        dialog.setNegativeButton(R.string.lib_attachment_comment_cancle, null);
        dialog.setPositiveButton(R.string.lib_attachment_common_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListeners();
                    }
                });
        dialog.show();
    }

    /**
     * Continue runs the same downloadVideo the tap would have run without the dialog; cancel does
     * nothing else.
     */
    private void showNoWifiDialog() {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.lib_attachment_comment_no_wifi_message_without_size);
        dialog.setNegativeButton(R.string.lib_attachment_comment_cancle, null);
        dialog.setPositiveButton(R.string.lib_attachment_continuation,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadVideo();
                    }
                });
        dialog.show();
    }

    /**
     * 下载
     */
    private void downloadVideo() {
        // Opening is handed entirely to the attachment manager with the current attachment.
        AttachmentServices.getManager().onAttachmentOpen(getContext(), attachment);
    }

    /**
     * 文件不存在状态
     */
    public void showNotExist() {
        // Hides the progress area and replaces the size text with the not-exist message in the
        // colour used for failure text; in expanded mode the duration and cover are still filled
        // in so the card keeps its shape.
        if (expend) {
            voiceProgressExpend.setShowProgress(false);
            sizeTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_notExist);
            sizeTextExpend.setTextColor(0xffff3b30);
            processTextExpend.setVisibility(View.INVISIBLE);
            processLayoutExpend.setVisibility(View.GONE);
            processLayoutExpend.setClickable(false);
            timeText.setText(formatDuration(attachment.getAtt_video()));
            // Same cover sizing and loading sequence as in bindContent and showNormalState.
            final Point point = getCoverSize(attachment.getAtt_video());
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)
                    .error(R.drawable.lib_attachment_bg_img_default)
                    .fallback(R.drawable.lib_attachment_bg_img_default);
            if (coverWidth > 0 && coverHeight > 0) {
                options.override(point.x, point.y);
            }
            options.centerCrop();
            ViewGroup.LayoutParams params = videoCover.getLayoutParams();
            params.height = point.y;
            params.width = point.x;
            ImageLoader2.loadWithOptions(getContext(), attachment.getAtt_video().getCoverUrl(), videoCover, options);
        } else {
            voiceProgress.setShowProgress(false);
            sizeText.setText(R.string.lib_attachment_voiceattachment_upload_notExist);
            sizeText.setTextColor(0xffff3b30);
            processLayout.setVisibility(View.GONE);
            processLayout.setClickable(false);
            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getCoverUrl())) {
                ImageLoader2.load4(
                        context,
                        attachment.getAtt_video().getCoverUrl(),
                        coverImage,
                        R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }
        }
    }

    /**
     * 上传失败状态
     */
    public void showUploadFailed() {
        // Leaves the progress area tappable with the refresh image so a tap reaches onClick's
        // retry; in compact mode processText stays gone.
        if (expend) {
            voiceProgressExpend.setShowProgress(false);
            voiceProgressExpend.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
            processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
            processTextExpend.setTextColor(0xffff3b30);
            processLayoutExpend.setVisibility(View.VISIBLE);
            processTextExpend.setVisibility(View.VISIBLE);
            processLayoutExpend.setClickable(true);
        } else {
            voiceProgress.setShowProgress(false);
            voiceProgress.setImageResource(R.drawable.lib_attachment_voice_upload_refresh_bg);
            processTextExpend.setText(R.string.lib_attachment_voiceattachment_upload_failed);
            processTextExpend.setTextColor(0xffff3b30);
            processLayout.setVisibility(View.VISIBLE);
            processText.setVisibility(View.GONE);
            processLayout.setClickable(true);
        }
    }

    /**
     * 等待上传
     */
    public void showUploading() {
        // Turns the progress ring on with the upload image and keeps the area untappable, so no
        // retry can start while progress is shown.
        if (expend) {
            voiceProgressExpend.setShowProgress(true);
            voiceProgressExpend.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            processLayoutExpend.setVisibility(View.VISIBLE);
            processTextExpend.setVisibility(View.VISIBLE);
            processLayoutExpend.setClickable(false);
        } else {
            voiceProgress.setShowProgress(true);
            voiceProgress.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            processLayout.setVisibility(View.VISIBLE);
            processText.setVisibility(View.VISIBLE);
            processLayout.setClickable(false);
        }
    }

    /**
     * Both progress areas take the same path: the view config is told to restart the upload for
     * this attachment, currentId and from, then updateStatus re-reads the status so the widgets
     * change without waiting for an upload event.
     */
    @Override
    @RequiresApi(api = 19)
    public void onClick(View v) {
        if (v == processLayout) {
            AttachmentServices.getViewConfig().setVoiceProgress(attachment, currentId, from);
            updateStatus();
        } else if (v == processLayoutExpend) {
            AttachmentServices.getViewConfig().setVoiceProgress(attachment, currentId, from);
            updateStatus();
        }
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * 获取封面尺寸
     */
    public Point getCoverSize(AttVideo video) {
        int width = 0;//宽
        int height = 0;//高
        Point point = new Point();
        if (video != null && !CommonUtils2.isEmpty(video.getCoverUrl())) {
            String cover = video.getCoverUrl();
            //获取url后缀，以拿到封面宽高
            String widthStr = Uri.parse(cover).getQueryParameter("rw");
            String heightStr = Uri.parse(cover).getQueryParameter("rh");
            if (!CommonUtils2.isEmpty(widthStr) && !CommonUtils2.isEmpty(heightStr)) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value, and
                // nothing here catches it.
                width = Integer.parseInt(widthStr);
                height = Integer.parseInt(heightStr);
            }
            // A zero from either parameter falls back to the square.
            if (width != 0 && height != 0) {
                if (width >= height) {
                    point.x = coverWidth;
                    point.y = coverHeight;
                } else if (width < height) {
                    point.y = (int) (coverRatioWidth + 120);
                    point.x = (int) ((coverRatioWidth + 120) / height * width);
                }
            } else {
                point.y = point.x = coverWidth;
            }
        } else {
            point.x = coverWidth;
            point.y = coverHeight;
        }
        // The cast needs container's parent in the layout to give it FrameLayout.LayoutParams; the
        // container height then follows the cover height on every call.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.height = point.y;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return point;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            AttachmentServices.getViewConfig().addVoiceListener(uploadListener);
        } else {
            AttachmentServices.getViewConfig().removeVoiceListener(uploadListener);
        }
    }

    /**
     * 上传实时状态更新
     */
    public void updateUploadProgress(int progress, int max) {
        if (expend) {
            voiceProgressExpend.setShowProgress(true);
            voiceProgressExpend.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            voiceProgressExpend.setMaxLength(max);
            voiceProgressExpend.setCurLength(progress);
            processTextExpend.setText(formatSize(progress) + "/" + formatSize(max));
            processTextExpend.setTextColor(0xff999999);
            processTextExpend.setVisibility(View.VISIBLE);
            processLayoutExpend.setVisibility(View.VISIBLE);
            processTextExpend.setText((int) (1.0 * progress / max * 100) + "%");
            processLayoutExpend.setClickable(false);
        } else {
            voiceProgress.setShowProgress(true);
            voiceProgress.setImageResource(R.drawable.lib_attachment_voice_upload_bg);
            voiceProgress.setMaxLength(max);
            voiceProgress.setCurLength(progress);
            sizeText.setText(formatSize(progress) + "/" + formatSize(max));
            sizeText.setTextColor(0xff999999);
            processLayout.setVisibility(View.VISIBLE);
            processText.setVisibility(View.VISIBLE);
            processText.setText((int) (1.0 * progress / max * 100) + "%");
            processLayout.setClickable(false);
        }
    }

    /**
     * 上传状态监听
     */
    public UploadObserver uploadListener = new UploadObserver() {
        @Override
        public void onUploadStart(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if ((attachment.getFrom() == from) && matchesCurrentId(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVideo.this.attachment.getAttachmentType()) {
                if (CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())
                        && CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId2())) {
                    final Attachment attachment2 = attachment.getAttachment();
                    if (attachment2 == null) {
                        return;
                    }
                    AttVideo attVideo = attachment2.getAtt_video();
                    if (attVideo == null || CommonUtils2.isEmpty(attVideo.getFile_path())
                            || !Objects.equals(attVideo.getFile_path(),
                            ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                        return;
                    }
                    showUploadFailed();
                }
            }
        }

        @Override
        public void onUploadFailed(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if ((attachment.getFrom() == from) && matchesCurrentId(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVideo.this.attachment.getAttachmentType()) {
                if (CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())
                        && CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId2())) {
                    final Attachment attachment2 = attachment.getAttachment();
                    if (attachment2 == null) {
                        return;
                    }
                    AttVideo attVideo = attachment2.getAtt_video();
                    if (attVideo == null || CommonUtils2.isEmpty(attVideo.getFile_path())
                            || !Objects.equals(attVideo.getFile_path(),
                            ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                        return;
                    }
                    showNotExist();
                }
            }
        }

        @Override
        public void onUploadCancel(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if ((attachment.getFrom() == from) && matchesCurrentId(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVideo.this.attachment.getAttachmentType()) {
                // No object-id check here, so a cancel event also reaches a card that already has
                // an id, as long as the file path matches.
                final Attachment attachment2 = attachment.getAttachment();
                if (attachment2 == null) {
                    return;
                }
                AttVideo attVideo = attachment2.getAtt_video();
                if (attVideo == null || CommonUtils2.isEmpty(attVideo.getFile_path())
                        || !Objects.equals(attVideo.getFile_path(),
                        ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                    return;
                }
                showUploading();
            }
        }

        @Override
        public void onUploadProgress(UploadAttachment attachment, int progress, int max) {
            if (attachment == null) {
                return;
            }
            if ((attachment.getFrom() == from) && matchesCurrentId(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVideo.this.attachment.getAttachmentType()) {
                if (CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())
                        && CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId2())) {
                    final Attachment attachment2 = attachment.getAttachment();
                    if (attachment2 == null) {
                        return;
                    }
                    AttVideo attVideo = attachment2.getAtt_video();
                    if (attVideo == null || CommonUtils2.isEmpty(attVideo.getFile_path())
                            || !Objects.equals(attVideo.getFile_path(),
                            ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                        return;
                    }
                    updateUploadProgress(progress, max);
                }
            }
        }

        @Override
        public void onUploadSuccess(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if ((attachment.getFrom() == from) && matchesCurrentId(attachment)
                    && attachment.getAttachmentType() == ViewAttachmentNewVideo.this.attachment.getAttachmentType()) {
                // Only the primary object id must be empty here, and this card must still hold a
                // file path.
                if (CommonUtils2.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())
                        && ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path() != null) {
                    final Attachment attachment2 = attachment.getAttachment();
                    if (attachment2 == null) {
                        return;
                    }
                    AttVideo attVideo = attachment2.getAtt_video();
                    if (attVideo == null || CommonUtils2.isEmpty(attVideo.getFile_path())
                            || !Objects.equals(attVideo.getFile_path(),
                            ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                        return;
                    }
                    // Runs before the swap below, so it shows the size, duration and cover of the
                    // video the card held before the event.
                    showNormalState();
                    // The event's video object itself loses its file path and becomes this card's
                    // video, so later events for the same file fail the path comparison and are
                    // ignored.
                    attVideo.setFile_path(null);
                    ViewAttachmentNewVideo.this.attachment.setAtt_video(attVideo);
                }
            }
        }
    };

    /**
     * Restores the normal look: progress ring off, size text back to the formatted file length,
     * progress area hidden and untappable, and the cover reloaded; in expanded mode the duration
     * and cover size are recomputed as well.
     */
    public void showNormalState() {
        if (expend) {
            voiceProgressExpend.setShowProgress(false);
            sizeTextExpend.setText(formatSize(attachment.getAtt_video().getFileLength()));
            sizeTextExpend.setTextColor(0xff999999);
            processTextExpend.setVisibility(View.INVISIBLE);
            processLayoutExpend.setVisibility(View.GONE);
            processLayoutExpend.setClickable(false);
            timeText.setText(formatDuration(attachment.getAtt_video()));
            final Point point = getCoverSize(attachment.getAtt_video());
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.lib_attachment_bg_img_default)
                    .error(R.drawable.lib_attachment_bg_img_default)
                    .fallback(R.drawable.lib_attachment_bg_img_default);
            if (coverWidth > 0 && coverHeight > 0) {
                options.override(point.x, point.y);
            }
            options.centerCrop();
            ViewGroup.LayoutParams params = videoCover.getLayoutParams();
            params.height = point.y;
            params.width = point.x;
            ImageLoader2.loadWithOptions(getContext(), attachment.getAtt_video().getCoverUrl(),
                    videoCover, options);
        } else {
            voiceProgress.setShowProgress(false);
            sizeText.setText(formatSize(attachment.getAtt_video().getFileLength()));
            sizeText.setTextColor(0xff999999);
            processLayout.setVisibility(View.GONE);
            processLayout.setClickable(false);

            if (!CommonUtils2.isEmpty(attachment.getAtt_video().getCoverUrl())) {
                ImageLoader2.load4(
                        context,
                        attachment.getAtt_video().getCoverUrl(),
                        coverImage,
                        R.drawable.lib_attachment_bg_circle_border_f4f5f6);
            }
        }
    }

}
