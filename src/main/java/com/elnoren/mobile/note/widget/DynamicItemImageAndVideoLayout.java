/*
 * Shows up to six media thumbnails for one list item. setData gathers the images and pulls the
 * video attachments out of the given list, trims them to six, and fills in missing image sizes
 * from local files. populateViews then turns them into child views in a fixed order: videos, then
 * images, then the more icon when showMore is set. onMeasure and onLayout size and place those
 * children by count: one item gets a size from its aspect ratio, two get square halves, and three
 * or more get a three-column square grid of at most two rows. Child views are pooled in imageViews
 * and videoViews and reused by index until the view is detached.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.TopicImage;

import app.net.http2.DisplayUtils;
import app.cloud.upload.DalneTiaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicItemImageAndVideoLayout extends ViewGroup {
    /**
     * Static, so all instances share them, and each init rewrites both from its context's density:
     * a 5dp gap between cells, and 30dp kept free beside a single landscape item.
     */
    public static int spacing;
    public static int margin;

    /**
     * videos and attachments are filled and trimmed together, so index i of each refers to the
     * same video; populateViews pairs them by index.
     */
    public List<AttVideo> videos = new ArrayList<>(); // 视频列表
    public List<TopicImage> images = new ArrayList<>(); // 图片列表
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Pools of child views, reused by position across setData calls; they only grow, and they are
     * emptied when the view leaves the window.
     */
    public List<DynamicItemImageView> imageViews = new ArrayList<>();
    public List<DynamicItemVideoView> videoViews = new ArrayList<>();
    public ImageView moreIcon;
    /**
     * Set by setData when more than six items exist; it makes populateViews add moreIcon as the
     * last child.
     */
    public boolean showMore;

    public OperateItemCallbacks callbacks;

    public DynamicItemImageAndVideoLayout(Context context) {
        this(context, null);
    }

    public DynamicItemImageAndVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        spacing = DisplayUtils.dp2px(getContext(), 5f);
        margin = DisplayUtils.dp2px(getContext(), 30f);
        moreIcon = new ImageView(getContext());
        moreIcon.setImageResource(R.drawable.pic_more);
        setClickable(false);
        setLongClickable(false);
    }

    public void setData(@Nullable List<? extends TopicImage> images,
                        @NonNull List<Attachment> attachments) {
        setData(images, 0, attachments);
    }

    /**
     * allImagesSize may be larger than the list passed in, and it feeds the more-than-six check.
     * The attachments argument is changed in place: each video attachment taken for display is
     * removed from it.
     */
    public void setData(@Nullable List<? extends TopicImage> _images,
                        int allImagesSize,
                        @NonNull List<Attachment> attachments) {
        reset();
        if (_images != null) {
            // Only applied when an image list is given; with a null list and 0, the count stays 0.
            if (allImagesSize <= 0) allImagesSize = _images.size();
            for (TopicImage topicImage : _images) {
                images.add(topicImage);
            }
        }

        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                // Only type 29 attachments that carry a video object are taken; each moves from
                // the caller's list into videos and this.attachments.
                if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                    this.videos.add(attachment.getAtt_video());
                    this.attachments.add(attachment);

                    // Stepping i back keeps the element that shifted into slot i from being
                    // skipped.
                    attachments.remove(i--);
                }
            }
        }

        // 视频和图片加起来的总数大于6，不显示全部
        if ((allImagesSize + videos.size()) > 6) {
            showMore = true;
            // Example: 8 images and 2 videos make 10 > 6, so images are cut to min(5, 8) = 5 and
            // videos to 6 - 5 = 1. With 3 images and 5 videos, images stay at 3 and videos are cut
            // to 3. With no videos, up to 6 images are kept.
            int remainingImageCount = 6; // 剩余的图片数
            if (!videos.isEmpty()) {
                remainingImageCount = Math.min(5, images.size());
            }
            for (int i = remainingImageCount; i < images.size(); i++) {
                images.remove(i--);
            }

            int remainingVideoCount = 6 - remainingImageCount; // 剩余的视频数
            // Removes the same index from videos and attachments so the two lists stay aligned.
            for (int i = remainingVideoCount; i < videos.size(); i++) {
                videos.remove(i);
                this.attachments.remove(i--);
            }
        }

        // 填充长宽，如果有图片存储在本地
        for (TopicImage image : images) {
            // Runs before measuring, because onMeasure sizes a lone image from these dimensions.
            loadImageSize(image);
        }

        // A hidden, empty layout keeps its old children; populateViews runs only when something is
        // shown.
        if (isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            populateViews();
        }
    }

    /**
     * Clears the data only; current children and pooled views stay until populateViews replaces
     * them.
     */
    public void reset() {
        images.clear();
        videos.clear();
        attachments.clear();
        showMore = false;
    }

    @Override
    public void onDetachedFromWindow() {
        // With the pools dropped, the next populateViews creates fresh child views instead of
        // reusing the earlier ones.
        super.onDetachedFromWindow();
        // 释放视图集合
        imageViews.clear();
        videoViews.clear();
    }

    public boolean isEmpty() {
        return images.isEmpty() && videos.isEmpty();
    }

    private AttVideo attachmentToVideo(Attachment attachment) {
        if (attachment.getAttachmentType() == 18 &&
                DalneTiaUtils.isVideo(attachment.getAtt_dalnetia())) {
            AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
            AttVideo attVideo = new AttVideo();
            attVideo.setCoverUrl(dalneTiaFile.getThumbnail());
            try {
                attVideo.setFileLength(Long.parseLong(dalneTiaFile.getFileSize()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            attVideo.setVideoWidth((int) dalneTiaFile.getDuration());
            return attVideo;
        }
        return null;
    }

    /**
     * Fills only a missing width or height, and only when the local path names an existing file;
     * otherwise the sides stay 0 and computeSize falls back to its default size.
     */
    private void loadImageSize(TopicImage image) {
        if (image.getWidth() == 0 || image.getHeight() == 0) {
            if (!TextUtils.isEmpty(image.getLocalPath()) &&
                    new File(image.getLocalPath()).isFile()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile reads only the header into outWidth and
                // outHeight and allocates no bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getLocalPath(), options);
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;

                image.setWidth(options.outWidth);
                image.setHeight(options.outHeight);
            }
        }
    }

    /**
     * onMeasure and onLayout rely on this child order and on the resulting child count.
     */
    private void populateViews() {
        removeAllViews();
        // Counts all shown items; an image is bound with target size 720 only when it is the
        // single item, otherwise with 320.
        int allImagesSize = videos.size() + images.size();
        for (int i = 0; i < videos.size(); i++) {
            DynamicItemVideoView videoView;
            if (i < videoViews.size()) {
                videoView = videoViews.get(i);
            } else {
                videoView = new DynamicItemVideoView(getContext());
                videoViews.add(videoView);
            }
            videoView.setAttVideo(videos.get(i));
            videoView.setAttachment(attachments.get(i));
            // The long press is always reported as consumed, whether or not callbacks is set, and
            // the callback's return value is ignored.
            videoView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (callbacks != null) {
                        callbacks.onItemLongClick();
                    }
                    return true;
                }
            });
            addView(videoView);
        }
        for (int i = 0; i < images.size(); i++) {
            DynamicItemImageView imageView;
            if (i < imageViews.size()) {
                imageView = imageViews.get(i);
            } else {
                imageView = new DynamicItemImageView(getContext());
                imageViews.add(imageView);
            }
            imageView.bind(images.get(i), allImagesSize == 1 ? 720 : 320);

            addView(imageView);
        }
        // When six items are shown, the icon is child 6: onLayout pins it to the bottom-right
        // corner and onMeasure leaves it at its drawable's size.
        if (showMore) addView(moreIcon);
    }

    /**
     * Places children left to right with spacing, wrapping to a second row once x reaches the
     * layout width; the step before child i uses the measured width of child i-1.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isEmpty()) return;
        int childCount = getChildCount();

        Point p = new Point(0, 0);
        View child = getChildAt(0);
        child.layout(p.x, p.y, p.x + child.getMeasuredWidth(), p.y + child.getMeasuredHeight());
        if (childCount == 1) {
            return;
        }

        p.x += (child.getMeasuredWidth() + spacing);
        child = getChildAt(1);
        child.layout(p.x, p.y, p.x + child.getMeasuredWidth(), p.y + child.getMeasuredHeight());
        if (childCount == 2) {
            return;
        }

        // With exactly four children, an extra step forms a 2x2 block. For width W and cell c = (W
        // - 2*spacing)/3, children 0 and 1 sit at x = 0 and c + spacing. The cursor then reaches
        // 3c + 3*spacing, which is at least W, so it wraps to x = 0 and children 2 and 3 fill row
        // 1.
        if (childCount == 4) {
            p.x += (child.getMeasuredWidth() + spacing);
        }

        // 剩余其他child
        for (int i = 2; i < childCount; i++) {
            // With five or six children, child 2 ends row 0 at x = 2c + 2*spacing and the next
            // child wraps to row 1.
            if (i < 6) {
                p.x += (child.getMeasuredWidth() + spacing);
                if (p.x >= getMeasuredWidth()) {
                    p.x = 0;
                    p.y += (child.getMeasuredHeight() + spacing);
                }
                child = getChildAt(i);
                child.layout(p.x, p.y, p.x + child.getMeasuredWidth(), p.y + child.getMeasuredHeight());
            } else {
                // 显示更多样式
                child = getChildAt(i);
                // Any child from index 6 on (the more icon) is aligned to the bottom-right corner,
                // drawn over the last cell.
                int cl = getMeasuredWidth() - child.getMeasuredWidth();
                int ct = getMeasuredHeight() - child.getMeasuredHeight();
                int cr = getMeasuredWidth();
                int cb = getMeasuredHeight();
                child.layout(cl, ct, cr, cb);
            }
        }
    }

    /**
     * Assumes populateViews has run, because the single-child case reads the first video or image
     * directly rather than the child view.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (isEmpty()) {
            setMeasuredDimension(width, 0);
            return;
        }

        int childWidth, childHeight;
        if (getChildCount() == 1) {
            Size size;
            if (!videos.isEmpty()) {
                size = getVideoSize(videos.get(0), width);
            } else {
                size = getImageSize(images.get(0), width);
            }
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(size.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.getHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(width, size.getHeight());
        } else if (getChildCount() == 2) {
            // Two items become equal squares side by side; for example, width 1000 and spacing 15
            // give 492px cells.
            childWidth = (width - spacing) / 2;
            childHeight = childWidth;
            int size = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(size, size);
            }
            setMeasuredDimension(width, childHeight);
        } else {
            // Three or more items get square cells a third of the width after two gaps; for
            // example, width 1000 and spacing 15 give 323px cells.
            childWidth = (width - spacing * 2) / 3;
            childHeight = childWidth;
            int childSize = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int moreSize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                if (i < 6) {
                    getChildAt(i).measure(childSize, childSize);
                } else {
                    moreIcon.measure(moreSize, moreSize);
                }
            }
            // More than three children need two rows, and the more icon counts as a child here.
            int height = getChildCount() > 3 ? childHeight * 2 + spacing : childHeight; // 超过3张图片需要两行，否则需要一行
            setMeasuredDimension(width, height);
        }
    }

    private Size getImageSize(@NonNull TopicImage image, int maxWidth) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        return computeSize(imgWidth, imgHeight, maxWidth);
    }

    private Size getVideoSize(AttVideo video, int maxWidth) {
        int videoWidth = video.getVideoWidth();
        int videoHeight = video.getVideoHeight();

        return computeSize(videoWidth, videoHeight, maxWidth);
    }

    /**
     * Equal or unknown sides give a 0.6*maxWidth square. Landscape is 0.5*maxWidth tall, with its
     * width from the aspect ratio capped at maxWidth - margin. Portrait is 0.65*maxWidth tall,
     * with its width from the aspect ratio but at least half of maxWidth. Example with maxWidth
     * 1000 and margin 90: 1600x900 gives height 500 and width min(888, 910) = 888.
     */
    private Size computeSize(int width, int height, int maxWidth) {
        int finalWidth, finalHeight;
        if (width == height || width == 0 || height == 0) {
            finalWidth = finalHeight = (int) (maxWidth * 0.6);
        } else {
            if (width > height) {
                finalHeight = (int) (maxWidth * 0.5);
                finalWidth = Math.min(width * finalHeight / height, maxWidth - margin);
            } else {
                finalHeight = (int) (maxWidth * 0.65);
                finalWidth = Math.max(width * finalHeight / height, maxWidth / 2);
            }
        }
        // 处理极端比例图片
        if (height * 4 < finalHeight) {
            // For 2000x100 at maxWidth 1000, 100*4 = 400 < 500, so the height halves to 250. For
            // 600x200, 800 is not below 500 but 400 is, so the height becomes 400. A source height
            // of 0 also takes the halving branch.
            finalHeight /= 2;
        } else if (height * 2 < finalHeight) {
            finalHeight = height * 2;
        }
        return new Size(finalWidth, finalHeight);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public interface OperateItemCallbacks {
        /**
         * Called from a video child's long press.
         */
        boolean onItemLongClick();
    }

    public void setOnOperateItemCallbacks(OperateItemCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
