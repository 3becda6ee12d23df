/*
 * Shows one video's cover with its duration and file size, and opens the player on tap.
 * setAttVideo and onSizeChanged both call refreshCover, which does nothing until a video is set
 * and the view has a width. Only then does it load the cover at the view's size, fill the labels
 * and attach the click listener. A tap opens AttachmentVideoActivity with the attachment, after a
 * confirmation dialog when shouldConfirmCellular reports a large video on a mobile network.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DynamicItemVideoView extends RelativeLayout implements View.OnClickListener {

    public AttVideo video;
    public Attachment attachment;
    public ImageView coverView;
    public TextView sizeView;
    public TextView timeView;

    public DynamicItemVideoView(Context context) {
        this(context, null);
    }

    public DynamicItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    /**
     * Inflates the layout as children of this view, so findViews searches it.
     */
    private void inflateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_item_video, this);
        findViews();
    }

    private void findViews() {
        coverView = (ImageView) findViewById(R.id.videoCover);
        sizeView = (TextView) findViewById(R.id.tvVideoSize);
        timeView = (TextView) findViewById(R.id.tvTime);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshCover();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAttVideo(AttVideo video) {
        this.video = video;
        refreshCover();
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    private void refreshCover() {
        if (video != null && getMeasuredWidth() > 0) {
            // The cover URL is requested cropped to the view's own measured size.
            String coverUrl = ImageUrls.toSizedUrlWithMode(video.getCoverUrl(), getMeasuredWidth(), getMeasuredHeight(), ImageUrls.MODE_CROP);
            ImageLoader2.loadImage(getContext(), coverUrl, coverView,
                    R.drawable.bg_img_default, R.drawable.bg_img_default,
                    getMeasuredWidth(), getMeasuredHeight());
            timeView.setText(formatDuration(video));
            sizeView.setText(formatSize(video.getFileLength()));
            // The listener is attached only here, so taps before the first refresh with both a
            // video and a size are not handled by this view.
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 1000ms of the previous one, as judged by CommonUtils.isFastClick, are
        // ignored.
        if (!CommonUtils.isFastClick(1000L)) {
            if (video == null) return;
            if (ImageLoader2.isFinishing(getContext())) {
                return;
            }
            // attachment comes from setAttachment, which the layout calls right after setAttVideo.
            if (shouldConfirmCellular(attachment)) {
                showWifiDialog(attachment);
            } else {
                startVideoActivity(attachment);
            }
        }
    }

    private void startVideoActivity(Attachment videoAtt) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        // 视频播放
        intent.putExtra("videoAttachment", videoAtt);
        // The whole attachment is passed under the extra key videoAttachment.
        getContext().startActivity(intent);
    }

    private String formatDuration(AttVideo att_video) {
        long duration = att_video.getVideoLength();
        // getVideoLength may be in seconds or milliseconds, and the ratio of length to size in MB
        // decides. Length 90 with 10MB gives 9, not above 200, so it is read as seconds, becomes
        // 90000ms and prints 01:30. Length 90000 with 10MB gives 9000 and stays milliseconds. Zero
        // size with zero length gives NaN, which also takes the seconds branch.
        float size = (float) att_video.getFileLength() / 1024 / 1024; // size/byte to size/M
        float rate = duration / size;

        if (!(rate > 200)) { // duration/second
            duration *= 1000;
        }
        SimpleDateFormat formatter;
        // Hours are shown only from 3600000ms on.
        if (duration >= 60 * 60 * 1000) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        // 时区调整至GMT+0
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // DateFormat.format reads the Long as milliseconds since the epoch; with the GMT zone set
        // above, that prints the elapsed time.
        return formatter.format(duration);
    }

    private void showWifiDialog(Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageRes(R.string.comment_no_wifi_message_without_size);
        // Cancel only dismisses; only the confirm button starts the player.
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startVideoActivity(attachment);
            }
        });
        dialog.show();
    }


    /**
     * Uses integer math with one truncated decimal. 1572864 gives 1 MB plus 524288*10/1048576 = 5,
     * so 1.5MB; 1536 gives 1.5KB; anything under 1024 prints plain bytes, such as 500B.
     */
    public String formatSize(long size) {
        long ret;
        String suffix;
        long kb = size / 1024;
        if (kb > 0) {
            long mb = size / (1024 * 1024);
            if (mb > 0) {
                ret = mb;
                long deci = size % (1024 * 1024);
                deci = deci * 10 / (1024 * 1024);
                suffix = "." + deci + "MB";
            } else {
                ret = kb;
                long deci = size % 1024;
                deci = deci * 10 / 1024;
                suffix = "." + deci + "KB";
            }
        } else {
            ret = size;
            suffix = "B";
        }
        return ret + suffix;
    }

    /**
     * True only on a mobile network, with at least one object id set, for files over 5242880 bytes
     * (5*1024*1024). Type 29 reads the video object and type 51 the note video object; any other
     * type keeps length 0 and returns false.
     */
    public boolean shouldConfirmCellular(Attachment attachment) {
        String objectId = "";
        String objectId2 = "";
        long length = 0;
        if (attachment.getAttachmentType() == 29) {
            AttVideo att_video = attachment.getAtt_video();
            objectId = att_video.getObjectId();
            objectId2 = att_video.getObjectId2();
            length = att_video.getFileLength();
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo att_noteVideo = attachment.getAtt_noteVideo();
            objectId = att_noteVideo.getObjectId();
            objectId2 = att_noteVideo.getObjectId2();
            length = att_noteVideo.getFileLength();
        }
        return CommonUtils2.isMobileNetwork(getContext())
                && (!StringUtils3.isEmpty(objectId) || !StringUtils3.isEmpty(objectId2))
                && length > 5242880L; // 5MB
    }
}
