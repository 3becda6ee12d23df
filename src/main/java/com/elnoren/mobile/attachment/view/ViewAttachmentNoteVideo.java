/*
 * Renders a note video attachment in one of two layouts: a compact row with an icon, a title and a
 * size, or an expanded card with a cover image, a duration and a size. init inflates the layout
 * and binds the views once. setExpend switches which container is visible, and bindContent then
 * fills the layout that the expend flag selects, so setExpend should be called before bindContent.
 * A click opens the attachment through the attachment services manager, asking for confirmation
 * first when the file is large and the device is on a mobile connection. The remove button is
 * shown only when status is 1, and it notifies listeners after a confirming dialog.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.lifecycle.CustomDialog;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.util2.ImageLoader2;
import app.attachment.AttachmentServices;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ViewAttachmentNoteVideo extends AttachmentView {
    public Context context;
    public LayoutInflater inflater;
    public View rootView;
    public ImageView removeButton;
    public TextView sizeText, titleText, expandSizeText, timeText;
    public ImageView coverImage, iconView;
    public View rlLeft;
    public String currentId;
    public int from;
    /**
     * When true, bindContent fills the expanded cover card instead of the compact row; set through
     * setExpend.
     */
    public boolean expend = false;
    public View rlRight, rlcontainer;
    /**
     * Default cover size in pixels, computed in bindViews from the screen width and the 690:460
     * design ratio.
     */
    public int coverWidth;
    public int coverHeight;
    public static float designWidth = 690;
    public static float designHeight = 460;

    public ViewAttachmentNoteVideo(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNoteVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent so that the FrameLayout params below, full width and content
        // height, decide its size when it is added.
        rootView = inflater.inflate(R.layout.lib_attachment_view_note_video_file, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        removeButton = (ImageView) rootView.findViewById(R.id.iv_remove);
        sizeText = (TextView) rootView.findViewById(R.id.tvSize);
        expandSizeText = (TextView) rootView.findViewById(R.id.tvSize_expend);
        rlcontainer = rootView.findViewById(R.id.rlcontainer);
        rlLeft = rootView.findViewById(R.id.rlRight);
        rlRight = rootView.findViewById(R.id.rl_expend);
        coverImage = rootView.findViewById(R.id.videoCover);
        timeText = rootView.findViewById(R.id.tvTime);
        iconView = rootView.findViewById(R.id.ivImage);
        titleText = rootView.findViewById(R.id.tvTitle);
        // The cover spans the screen width minus 30dp. For example, a 1080 px screen at density 3
        // gives 1080 − 90 = 990 px wide, and 990 / 690 × 460 = 660 px high.
        coverWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 30.0F);
        coverHeight = (int) (coverWidth / designWidth * designHeight);
        // The field initializer has already run when the constructors call init, so expend is
        // false here and the compact row is shown with its bordered background; setExpend makes
        // the same choice later.
        if (expend) {
            rlRight.setVisibility(View.VISIBLE);
            rlLeft.setVisibility(View.GONE);
            rlcontainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rlRight.setVisibility(GONE);
            rlLeft.setVisibility(VISIBLE);
            rlcontainer.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    /**
     * Picks the largest unit whose whole value is at least one and appends a single truncated
     * decimal digit taken from the remainder. For example, 1,536 bytes gives 1 KB plus 512 × 10 /
     * 1024 = 5, so "1.5KB"; below 1024 bytes the plain byte count is returned.
     */
    public String formatFileSize(long fileSize) {
        long kb = fileSize / 1024;
        if (kb > 0) {
            long mb = fileSize / (1024 * 1024);
            if (mb > 0) {
                long gb = fileSize / (1024 * 1024 * 1024);
                if (gb > 0) {
                    return gb + "." + (fileSize % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024) + "GB";
                } else {
                    return mb + "." + (fileSize % (1024 * 1024)) * 10 / (1024 * 1024) + "MB";
                }
            } else {
                return kb + "." + (fileSize % 1024) * 10 / 1024 + "KB";
            }
        }
        return fileSize + "B";
    }

    public View getRlcontainer() {
        return rlcontainer;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Only toggles visibility and background; the cover, duration and title are filled by
     * bindContent, which must run again after this to match the new mode.
     */
    public void setExpend(boolean expend) {
        this.expend = expend;
        if (this.expend) {
            rlRight.setVisibility(View.VISIBLE);
            rlLeft.setVisibility(View.GONE);
            rlcontainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rlRight.setVisibility(GONE);
            rlLeft.setVisibility(VISIBLE);
            rlcontainer.setBackgroundResource(R.drawable.lib_attachment_bg_circle_border_f4f5f6);
        }
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    // The stored length is either in milliseconds or in seconds; a small ratio to the file size means seconds
    private String formatDuration(AttNoteVideo att_noteVideo) {
        long durationEnd = att_noteVideo.getVideoLength();
        // Ratio of the stored length to the file size in megabytes. For example, 30,000 stored for
        // a 10 MB file gives 3,000 and is kept as milliseconds, while 30 for the same file gives
        // 3, so it is treated as seconds and becomes 30,000 ms; both format as "00:30".
        float videoLength = durationEnd / (att_noteVideo.getFileLength() / 1024.0f / 1024.0f);
        if (!(videoLength > 200)) {
            durationEnd *= 1000;
        }
        SimpleDateFormat sdf;
        // An hour or more (3,600,000 ms) needs the hour field; shorter clips show only minutes and
        // seconds.
        if (durationEnd >= 1 * 60 * 60 * 1000) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        // The duration is formatted as a time since the epoch, so the zone must be GMT to keep a
        // local offset out of the hours.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(durationEnd);
    }

    @Override
    public void bindContent() {
        // Only type 51 with note video data is drawn; anything else hides the whole inflated
        // layout.
        if (attachment != null && attachment.getAttachmentType() == 51 && attachment.getAtt_noteVideo() != null) {
            final AttNoteVideo att_noteVideo = attachment.getAtt_noteVideo();
            rootView.setVisibility(View.VISIBLE);
            // The compact row shows a generic video icon first, which a cover image replaces
            // further down when a cover URL exists; a blank title hides the title line.
            if (!expend) {
                iconView.setImageResource(R.drawable.lib_attachment_icon_video);
                if (CommonUtils2.isBlank(att_noteVideo.getFileTitle())) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(att_noteVideo.getFileTitle());
                    titleText.setVisibility(View.VISIBLE);
                }
            }
            sizeText.setText(formatFileSize(att_noteVideo.getFileLength()));
            sizeText.setVisibility(VISIBLE);
            if (expend) {
                String durationStr = formatDuration(att_noteVideo);
                timeText.setText(durationStr);
                expandSizeText.setText(formatFileSize(att_noteVideo.getFileLength()));
                // The size comes from the rw and rh parameters of the cover URL in the
                // attachment's separate video data, and computeCoverSize also sets the container
                // height.
                final Point point = computeCoverSize(attachment.getAtt_video());
                RequestOptions imageOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.lib_attachment_bg_img_default)
                        .error(R.drawable.lib_attachment_bg_img_default)
                        .fallback(R.drawable.lib_attachment_bg_img_default);
                // The requested decode size is the computed point, and centerCrop fills that box
                // from the cover.
                if (coverWidth > 0 && coverHeight > 0) {
                    imageOptions.override(point.x, point.y);
                }
                imageOptions.centerCrop();
                // The layout params are edited in place so the image view takes the computed size.
                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                params.height = point.y;
                params.width = point.x;
                ImageLoader2.loadWithOptions(getContext(), att_noteVideo.getCoverUrl(), coverImage, imageOptions);
            } else {
                if (!CommonUtils2.isEmpty(att_noteVideo.getCoverUrl())) {
                    ImageLoader2.loadWithPlaceholder(context, att_noteVideo.getCoverUrl(), iconView, R.drawable.lib_attachment_bg_circle_border_f4f5f6);
                }
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within 1000 ms of the previous one are dropped.
                    if (CommonUtils2.isClickThrottled(1000L)) {
                        return;
                    }
                    // On a mobile connection, a file that has a remote object id and is larger
                    // than 5 × 1024 × 1024 = 5,242,880 bytes asks for confirmation before opening;
                    // otherwise it opens at once.
                    if (CommonUtils2.isMobileConnected(context)
                            && (!CommonUtils2.isEmpty(att_noteVideo.getObjectId()) || (!CommonUtils2.isEmpty(att_noteVideo.getObjectId2())))
                            && att_noteVideo.getFileLength()  > 5*1024*1024){
                        showNoWifiDialog();
                    }else{
                        openAttachment();
                    }
                }
            });
            // A status of 1 enables removal; other values hide the button and clear its listener
            // so a handler from an earlier binding does not remain.
            if (status == 1) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void openAttachment() {
        AttachmentServices.getManager().onAttachmentOpen(getContext(), attachment);
    }

    private void showDeleteDialog() {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(R.string.lib_attachment_delete_attachemt_message)
                .setNegativeButton(R.string.lib_attachment_comment_cancle, null)
                .setPositiveButton(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only calls notifyListeners; cancelling does nothing.
                        notifyListeners();
                    }
                }).show();
    }

    /**
     * Returns the cover display size in pixels and, as a side effect, sets the container height to
     * it and centers the container horizontally.
     */
    public Point computeCoverSize(AttVideo videoData) {
        Point point = new Point();
        String cover = "";
        int width = 0, height = 0;
        if (videoData == null || CommonUtils2.isEmpty(videoData.getCoverUrl())) {
            point.x = coverWidth;
            point.y = coverHeight;
        } else {
            cover = videoData.getCoverUrl();
            String attRw = Uri.parse(cover).getQueryParameter("rw");
            String attRh = Uri.parse(cover).getQueryParameter("rh");
            // Both dimensions must be present to be parsed; otherwise width and height stay 0 and
            // the square fallback below applies.
            if (!CommonUtils2.isEmpty(attRw) && !CommonUtils2.isEmpty(attRh)) {
                width = Integer.parseInt(attRw);
                height = Integer.parseInt(attRh);
            }
            if (width != 0 && height != 0) {
                // Landscape or square covers use the default card size. Portrait covers get a
                // fixed height of 690 + 120 = 810 px with the width scaled to keep the ratio, e.g.
                // rw 720 and rh 1280 give 810 / 1280 × 720 = 455 px after truncation.
                if (width >= height) {
                    point.x = coverWidth;
                    point.y = coverHeight;
                } else if (width < height) {
                    point.y = (int) (designWidth + 120);
                    point.x = (int) ((designWidth + 120) / height * width);
                }
            } else {
                // Without usable dimensions the cover is a square of coverWidth on each side.
                point.x = point.y = coverWidth;
            }
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlcontainer.getLayoutParams();
        params.height = point.y;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return point;
    }

    /**
     * Continue opens the attachment; cancel only dismisses the dialog.
     */
    private void showNoWifiDialog() {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(R.string.lib_attachment_comment_no_wifi_message_without_size);
        customDialog.setNegativeButton(R.string.lib_attachment_comment_cancle, null);
        customDialog.setPositiveButton(R.string.lib_attachment_continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                openAttachment();
            }
        });
        customDialog.show();
    }
}
