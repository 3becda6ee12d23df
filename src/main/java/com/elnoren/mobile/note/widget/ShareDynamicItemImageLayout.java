/*
 * Lays out the pictures and video thumbnails of one shared item inside a RelativeLayout: one
 * enlarged image, a grid of up to six square tiles in two rows of three, or one or more video
 * tiles. Tile sizes are computed from the screen width once per instance in initDimensions.
 * setChoiceModel may narrow them, so it has to be called before binding. Each bind method hides
 * stale views, picks a layout from the image and attachment counts, sizes every tile and loads it
 * through ImageUrls and ImageLoader2. A tap on a video passes a fast-click and network check, then
 * an optional mobile-data dialog, before AttachmentVideoActivity starts.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;

import app.base.util.ViewFinder;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.base2.ThreadPools;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * Child views are looked up in onFinishInflate, so every public view field and slot array stays
 * null until inflation finishes, and no bind method may run before then. The int size fields are
 * shared by all bind methods, and setChoiceModel rewrites four of them in place.
 */
public class ShareDynamicItemImageLayout extends RelativeLayout {
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Grid slots in reading order. imageViews keeps the same order, so index i in every bind loop
     * addresses image(i+1).
     */
    public BorderImageView image1;
    public BorderImageView image2;
    public BorderImageView image3;
    public BorderImageView image4;
    public BorderImageView image5;
    public BorderImageView image6;
    /**
     * Large view used only when exactly one image and no video are shown. Every bind method hides
     * it first or sets its visibility explicitly.
     */
    public BorderImageView singleImage;
    /**
     * Slot array built in onFinishInflate. Loops index it from 0 up to imgCount, which is at most
     * 6, matching its length.
     */
    public ImageView[] imageViews;

    /**
     * The first video tile: videoLayout wraps videoCover and the videoTime and videoSize labels.
     * It serves both as the leading tile in front of images and as the only, full-size tile when a
     * lone video is shown without images.
     */
    public ImageView videoCover;
    /**
     * Overflow marker. It shows when more than six entries exist, or, on the image paths of the
     * two-list bind methods, whenever the caller passes choiceModel.
     */
    public ImageView moreImage;
    public View videoLayout;
    /**
     * First row container. Bind paths that use the grid or the lone large video tile make it
     * visible; only singleImage lives outside it in the single-image branch, where it is hidden.
     */
    public View imagesLayout;
    public TextView videoSize;
    public TextView videoTime;

    /**
     * Video tiles two to six repeat the first tile's structure and are reached by index through
     * the parallel arrays below rather than by name.
     */
    public ImageView videoCover2;
    public View videoLayout2;
    public TextView videoSize2;
    public TextView videoTime2;

    public ImageView videoCover3;
    public View videoLayout3;
    public TextView videoSize3;
    public TextView videoTime3;

    /**
     * Second row container. It is visible only when a grid needs more than three slots, which
     * never happens when an image grid carries a leading video.
     */
    public View imagesLayout2;

    public ImageView videoCover4;
    public View videoLayout4;
    public TextView videoSize4;
    public TextView videoTime4;

    public ImageView videoCover5;
    public View videoLayout5;
    public TextView videoSize5;
    public TextView videoTime5;

    public ImageView videoCover6;
    public View videoLayout6;
    public TextView videoSize6;
    public TextView videoTime6;

    /**
     * Parallel arrays indexed by slot: videoLayouts[i] owns videoCovers[i], videoTimes[i] and
     * videoSizes[i]. The multi-video loops must index all four with the same i.
     */
    public View[] videoLayouts;
    public ImageView[] videoCovers;
    public TextView[] videoTimes;
    public TextView[] videoSizes;

    public View container;
    /**
     * Read once in initDimensions. Every size below is derived from it, so a later change in
     * screen width is not reflected until a new instance is built.
     */
    public int screenWidth;
    public int screenHeight;
    public int contentWidth; // 正文宽度
    public int gridWidth; // 网格内容宽度
    public int narrowWidth; // 窄屏宽度
    /**
     * Upper bound on the width of a single wide image or video frame. A computed width above it is
     * cut down to this value.
     */
    public int maxImageSize;
    public int halfImageSize; // 标准图片宽高（文件动态，2图）
    public int thirdImageSize; // 标准图片宽高（文件动态，3图）
    public int halfGridSize; // 标准网格图片宽高（网格）
    /**
     * Side of a grid tile when three tiles share a row, used by the topic and attachment binds. It
     * leaves 10dp for the two spaces between tiles.
     */
    public int thirdGridSize;

    public final String origin = "origin";
    /**
     * Set only by setChoiceModel. The bind methods read their own choiceModel argument instead of
     * this field.
     */
    public boolean choiceMode;
    /**
     * Optional receiver for long presses on video tiles. When it is null, those long presses are
     * still consumed without any action.
     */
    public OperateItemCallbacks operateCallbacks;

    public Handler handler = new Handler();

    /**
     * Sizes are computed in the constructor, before inflation completes, so they are ready by the
     * time the first bind runs.
     */
    public ShareDynamicItemImageLayout(Context context) {
        super(context);
        initDimensions();
    }

    public ShareDynamicItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation from XML goes through this constructor, so initDimensions has already run when
        // onFinishInflate looks up the children.
        initDimensions();
    }

    @Override
    public void onFinishInflate() {
        // super.onFinishInflate runs first, so the inflated children are attached before the
        // lookups below search this view for them.
        super.onFinishInflate();
        // Lookups search this view's own hierarchy by id. Every id below must exist in the
        // inflated layout, or the matching field and array slot stays whatever ViewFinder
        // returned.
        container = ViewFinder.find(this, R.id.container);
        singleImage = (BorderImageView) ViewFinder.find(this, R.id.iv_image0);
        videoLayout = ViewFinder.find(this, R.id.rl);
        videoCover = (ImageView) ViewFinder.find(this, R.id.videoCover);
        videoTime = (TextView) ViewFinder.find(this, R.id.tvTime);
        videoSize = (TextView) ViewFinder.find(this, R.id.tvVideoSize);

        videoLayout2 = ViewFinder.find(this, R.id.rl2);
        videoCover2 = (ImageView) ViewFinder.find(this, R.id.videoCover2);
        videoTime2 = (TextView) ViewFinder.find(this, R.id.tvTime2);
        videoSize2 = (TextView) ViewFinder.find(this, R.id.tvVideoSize2);

        videoLayout3 = ViewFinder.find(this, R.id.rl3);
        videoCover3 = (ImageView) ViewFinder.find(this, R.id.videoCover3);
        videoTime3 = (TextView) ViewFinder.find(this, R.id.tvTime3);
        videoSize3 = (TextView) ViewFinder.find(this, R.id.tvVideoSize3);

        videoLayout4 = ViewFinder.find(this, R.id.rl4);
        videoCover4 = (ImageView) ViewFinder.find(this, R.id.videoCover4);
        videoTime4 = (TextView) ViewFinder.find(this, R.id.tvTime4);
        videoSize4 = (TextView) ViewFinder.find(this, R.id.tvVideoSize4);

        videoLayout5 = ViewFinder.find(this, R.id.rl5);
        videoCover5 = (ImageView) ViewFinder.find(this, R.id.videoCover5);
        videoTime5 = (TextView) ViewFinder.find(this, R.id.tvTime5);
        videoSize5 = (TextView) ViewFinder.find(this, R.id.tvVideoSize5);

        videoLayout6 = ViewFinder.find(this, R.id.rl6);
        videoCover6 = (ImageView) ViewFinder.find(this, R.id.videoCover6);
        videoTime6 = (TextView) ViewFinder.find(this, R.id.tvTime6);
        videoSize6 = (TextView) ViewFinder.find(this, R.id.tvVideoSize6);

        // image1 uses the id iv_image without a numeric suffix, while image2 to image6 use
        // iv_image_2 to iv_image_6.
        image1 = (BorderImageView) ViewFinder.find(this, R.id.iv_image);
        image2 = (BorderImageView) ViewFinder.find(this, R.id.iv_image_2);
        image3 = (BorderImageView) ViewFinder.find(this, R.id.iv_image_3);
        image4 = (BorderImageView) ViewFinder.find(this, R.id.iv_image_4);
        image5 = (BorderImageView) ViewFinder.find(this, R.id.iv_image_5);
        image6 = (BorderImageView) ViewFinder.find(this, R.id.iv_image_6);
        imagesLayout = ViewFinder.find(this, R.id.ll_images);
        imagesLayout2 = ViewFinder.find(this, R.id.ll_images1);
        moreImage = (ImageView) ViewFinder.find(this, R.id.iv_more);

        // This order defines slot numbering: slot 0 is image1 and slot 5 is image6. The arrays are
        // built only after all lookups, so they hold the resolved references.
        imageViews = new ImageView[]{image1, image2, image3, image4, image5, image6};

        // Index 0 is the main video tile that also fronts image grids. Indexes 3 to 5 are only
        // reached when a video grid needs two rows.
        videoLayouts = new View[]{videoLayout, videoLayout2, videoLayout3,
                videoLayout4, videoLayout5, videoLayout6};

        videoCovers = new ImageView[]{videoCover, videoCover2, videoCover3,
                videoCover4, videoCover5, videoCover6};

        videoTimes = new TextView[]{videoTime, videoTime2, videoTime3,
                videoTime4, videoTime5, videoTime6};

        videoSizes = new TextView[]{videoSize, videoSize2, videoSize3,
                videoSize4, videoSize5, videoSize6};
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 是否是启用模板模式，如果是，可能所在空间不足了，需要重新调整大小
     */
    public void setChoiceModel(boolean mode) {
        // Only a true value changes sizes: the grid loses 64dp of the screen instead of 30dp, and
        // maxImageSize loses 79dp instead of 45dp. Passing false later keeps the narrowed values,
        // because initDimensions runs only from the constructors.
        choiceMode = mode;
        if (choiceMode) {
            gridWidth = screenWidth - DisplayUtils.dipToPx(getContext(), 64);
            maxImageSize = screenWidth - DisplayUtils.dipToPx(getContext(), 79);
            // Worked example with screenWidth 1080 and dipToPx(n) returning 3n: gridWidth becomes
            // 888, halfGridSize becomes (888-15)/2 = 436 and thirdGridSize becomes (888-30)/3 =
            // 286. initDimensions gives 487 and 320 for the same values.
            halfGridSize = (gridWidth - DisplayUtils.dipToPx(getContext(), 5)) / 2;
            thirdGridSize = (gridWidth - DisplayUtils.dipToPx(getContext(), 10)) / 3;
        }
    }

    /**
     * Fills the note-image grid using halfImageSize and thirdImageSize. A null list only hides
     * singleImage. The method never shows imagesLayout itself and leaves every video tile
     * untouched.
     */
    public void setImageList(List<NoteImage> attList) {
        singleImage.setVisibility(View.GONE);
        if (attList != null) {
            // An empty list still runs the loop: all three first-row slots become INVISIBLE and
            // the container takes halfImageSize as its height.
            int itemCount = attList.size();//附件数量
            int imgCount = 3;
            int lineCount = 1;
            // Four or more items need the second row and six slots; three or fewer use one row of
            // three slots.
            if (itemCount > 3) {//大于单行显示数量
                imagesLayout2.setVisibility(View.VISIBLE);
                imgCount = 6;
                lineCount = 2;
            } else {
                imagesLayout2.setVisibility(View.GONE);
            }
            // Two or fewer items use the wider half size. For example, two items give two tiles of
            // halfImageSize, and slot 2 is visited but stays INVISIBLE because no third item
            // exists.
            int itemWidth = halfImageSize;
            if (itemCount > 2) {
                itemWidth = thirdImageSize;//网格图片宽度
            }
            ViewGroup.LayoutParams lp = null;

            // Every visited slot is first resized square to itemWidth, then either bound or made
            // INVISIBLE. INVISIBLE rather than GONE keeps the empty slot's space, so the filled
            // tiles keep their positions.
            for (int i = 0; i < imgCount; i++) {
                ImageView imageView = imageViews[i];
                lp = imageView.getLayoutParams();
                lp.height = itemWidth;
                lp.width = itemWidth;
                imageView.setLayoutParams(lp);
                // Four items are shown two by two: slot 2 stays an empty placeholder, and slots 3
                // and 4 take items 2 and 3 through i - 1. Slot 5 maps to index 4, which does not
                // exist, so it stays INVISIBLE.
                if (itemCount == 4 && i >= 2) {//4张图片特殊处理
                    if (i == 2) {//占位
                        imageView.setVisibility(View.INVISIBLE);
                    } else {//显示，绑定图片
                        int position = i - 1;
                        if (position < attList.size()) {
                            NoteImage att = attList.get(position);
                            bindNoteImage(imageView, att, lp.width, lp.height, attList.size());
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Skips the generic binding below, which would otherwise put item i into slot
                    // i and break the two-by-two arrangement.
                    continue;
                }

                if (i < attList.size()) {
                    NoteImage att = attList.get(i);
                    bindNoteImage(imageView, att, lp.width, lp.height, attList.size());
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            // 两行图片，调整整个容器高度
            lp = getLayoutParams();
            // Container height follows the row count. For example, five items with thirdImageSize
            // 270 and 5dp equal to 15px give 270 * 2 + 15 = 555.
            if (lineCount == 1) {//单行图片控件高度*1
                lp.height = itemWidth;
            } else {//双行图片控件高度*2
                lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
            }
            // setLayoutParams hands the changed params back to this view, which requests a new
            // layout at the new height.
            setLayoutParams(lp);

            // Only six slots exist, so a seventh item onward is not drawn; the marker stands in
            // for the rest.
            if (attList.size() > 6) {
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The long-press listeners built by the bind methods read this field when the press happens. A
     * callback set after binding therefore still applies.
     */
    public void setOnOperateItemCallbacks(OperateItemCallbacks callbacks) {
        this.operateCallbacks = callbacks;
    }

    /**
     * 绑定网格图片列表
     *
     * @param attList
     */
    public void setTopicImageList(List<TopicImage> attList) {
        // Topic counterpart of setImageList with the same slot rules. It differs in three ways:
        // tiles use the grid sizes, every tile starts as CENTER_CROP, and small images switch to
        // CENTER at twice their stored size.
        singleImage.setVisibility(View.GONE);
        if (attList != null) {
            int itemCount = attList.size();//附件数量
            int imgCount = 3;
            int lineCount = 1;
            if (itemCount > 3) {//大于单行显示数量
                imagesLayout2.setVisibility(View.VISIBLE);
                imgCount = 6;
                lineCount = 2;
            } else {
                imagesLayout2.setVisibility(View.GONE);
            }
            // Grid sizes here come from gridWidth, which setChoiceModel can narrow. The note-image
            // grid in setImageList uses contentWidth instead.
            int itemWidth = halfGridSize;
            if (itemCount > 2) {
                itemWidth = thirdGridSize;//网格图片宽度
            }
            ViewGroup.LayoutParams lp = null;

            for (int i = 0; i < imgCount; i++) {
                ImageView imageView = imageViews[i];
                // The scale type is reset on each bind because an earlier bind may have left this
                // view in CENTER mode for a small image.
                imageView.setScaleType(ScaleType.CENTER_CROP);
                lp = imageView.getLayoutParams();
                lp.height = itemWidth;
                lp.width = itemWidth;
                imageView.setLayoutParams(lp);
                // The same two-by-two placement as setImageList: slot 2 is a blank placeholder and
                // slots 3 and 4 show items 2 and 3.
                if (itemCount == 4 && i >= 2) {//4张图片特殊处理
                    if (i == 2) {//占位
                        imageView.setVisibility(View.INVISIBLE);
                    } else {//显示，绑定图片
                        int position = i - 1;
                        if (position < attList.size()) {
                            TopicImage att = attList.get(position);
                            int imgWidth = att.getWidth();
                            int imgHeight = att.getHeight();
                            String localPath = att.getLocalPath();
                            // A stored size of 0x0 is filled in from the local file's header, but
                            // only when the path names an existing regular file. A remote-only
                            // image keeps 0x0 and falls into the small-image branch below with a
                            // requested size of 0x0.
                            if (!TextUtils.isEmpty(localPath)) {
                                File localImg = new File(localPath);
                                if (imgWidth == 0 && imgHeight == 0) {
                                    if (localImg != null && localImg.isFile()) {
                                        // loadImageSize writes the measured size back into the
                                        // TopicImage. Later binds of the same object read it
                                        // directly and skip the file.
                                        loadImageSize(att);
                                        imgWidth = att.getWidth();
                                        imgHeight = att.getHeight();
                                    }
                                }
                            }

                            // An image under half a tile on either side is not stretched; it is
                            // centered at twice its stored size. For example, with itemWidth 320
                            // and a 100x400 image, 200 < 320, so CENTER is used and the loader is
                            // asked for 200x800.
                            if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                                imageView.setScaleType(ScaleType.CENTER);
                                bindTopicImage(imageView, att, imgWidth * 2, imgHeight * 2, false);
                            } else {
                                bindTopicImage(imageView, att, lp.width, lp.height, false);
                            }
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                    continue;
                }

                if (i < attList.size()) {
                    TopicImage att = attList.get(i);
                    int imgWidth = att.getWidth();
                    int imgHeight = att.getHeight();
                    String localPath = att.getLocalPath();
                    if (!TextUtils.isEmpty(localPath)) {
                        File localImg = new File(localPath);
                        if (imgWidth == 0 && imgHeight == 0) {
                            if (localImg != null && localImg.isFile()) {
                                loadImageSize(att);
                                imgWidth = att.getWidth();
                                imgHeight = att.getHeight();
                            }
                        }
                    }
                    if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                        imageView.setScaleType(ScaleType.CENTER);
                        bindTopicImage(imageView, att, imgWidth * 2, imgHeight * 2, false);
                    } else {
                        // Regular slots pass isSingle when the list holds exactly one item.
                        // bindTopicImage then builds a fitted 720 URL instead of the grid URL.
                        bindTopicImage(imageView, att, lp.width, lp.height, attList.size() == 1);
                    }
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            // 两行图片，调整整个容器高度
            lp = getLayoutParams();
            // Same row-count rule as setImageList, with the grid tile size. The 5dp between rows
            // matches the per-gap allowance built into the tile sizes.
            if (lineCount == 1) {//单行图片控件高度*1
                lp.height = itemWidth;
            } else {//双行图片控件高度*2
                lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
            }
            setLayoutParams(lp);

            // The marker here depends only on the count; this method has no choiceModel argument.
            if (attList.size() > 6) {
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the attachment itself under the extra key videoAttachment and starts the player
     * activity from this view's context.
     */
    private void startVideoActivity(Attachment attachment) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Binds topic images together with a list of video attachments. With images present, only
     * attachments.get(0) is shown, as a leading tile ahead of at most two images. Without images,
     * the attachments fill the grid by themselves. choiceModel matters only on the image path.
     */
    public void bindTopicImagesAndAttachments(List<TopicImage> attList, List<Attachment> attachments, boolean choiceModel) {
        // Every video tile is hidden and stripped of both listeners up front, so nothing from an
        // earlier bind on this view stays visible or clickable.
        videoLayout.setVisibility(GONE);
        videoLayout.setOnClickListener(null);
        videoLayout.setOnLongClickListener(null);

        videoLayout2.setVisibility(GONE);
        videoLayout2.setOnClickListener(null);
        videoLayout2.setOnLongClickListener(null);

        videoLayout3.setVisibility(GONE);
        videoLayout3.setOnClickListener(null);
        videoLayout3.setOnLongClickListener(null);

        videoLayout4.setVisibility(GONE);
        videoLayout4.setOnClickListener(null);
        videoLayout4.setOnLongClickListener(null);

        videoLayout5.setVisibility(GONE);
        videoLayout5.setOnClickListener(null);
        videoLayout5.setOnLongClickListener(null);

        videoLayout6.setVisibility(GONE);
        videoLayout6.setOnClickListener(null);
        videoLayout6.setOnLongClickListener(null);

        // All image views start GONE, and each branch below makes visible only the views it uses.
        // Hidden rows keep no stale pictures in view.
        singleImage.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        image4.setVisibility(View.GONE);
        image5.setVisibility(View.GONE);
        image6.setVisibility(View.GONE);
        boolean hasVideo = false;
        // Any non-empty attachment list counts as a video here, whatever the attachment types
        // inside it.
        if (attachments != null && !attachments.isEmpty()) {
            hasVideo = true;
        }

        // These three variables are shared by every branch below. Each branch overwrites them
        // before building a cover URL, except where noted.
        int videoWidth = 0;
        int videoHeight = 0;
        String videoUrl = "";
        if (attList != null && attList.size() > 0) {
            int itemCount = attList.size();//附件数量
            // A video takes one tile and the total is capped at three, so with a video the grid
            // always has one row. A video plus one image gives two half tiles. A video plus two or
            // more images gives three third tiles, and any further images are not shown.
            if (hasVideo) {
                itemCount++;
                if (itemCount > 3) {
                    itemCount = 3;
                }
            }

            int imgCount = 3;
            int lineCount = 1;

            // Reached only with exactly one image and no attachments, since a video always raises
            // the count to at least two.
            if (itemCount == 1) {
                singleImage.setVisibility(View.VISIBLE);
                singleImage.setScaleType(ScaleType.CENTER_CROP);
                imagesLayout2.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.GONE);
                TopicImage att = attList.get(0);
                int imgWidth = att.getWidth();
                int imgHeight = att.getHeight();
                ViewGroup.LayoutParams lp = singleImage.getLayoutParams();
                String localPath = att.getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    File localImg = new File(localPath);
                    // The header is read only when both stored sides are 0 and the local file
                    // exists; one known side is kept as it is.
                    if (imgWidth == 0 && imgHeight == 0) {
                        if (localImg != null && localImg.isFile()) {
                            loadImageSize(att);
                            imgWidth = att.getWidth();
                            imgHeight = att.getHeight();
                        }
                    }
                }

                // A height of 1 keeps the aspect-ratio divisions below from dividing by zero.
                if (imgHeight == 0) {
                    imgHeight = 1;
                }
                int maxWidth = 0;
                int maxHeight = 0;
                // Frame sizes are fractions of screenWidth. Squares get 0.6. Tall images are 0.65
                // high with a width floor of 0.5. Wide images are 0.5 high, with the width taken
                // from the aspect ratio and capped at maxImageSize. With screenWidth 1080, a
                // 400x300 image gives maxHeight 540 and maxWidth 400 * 540 / 300 = 720.
                if (imgWidth == imgHeight) {//正方形
                    maxWidth = maxHeight = (int) (screenWidth * 0.6D);
                } else if (imgHeight > imgWidth) {//高图
                    // With screenWidth 1080, a 300x900 image gives maxHeight 702 and width 300 *
                    // 702 / 900 = 234, which is raised to the 540 floor. A 0x0 image arrives as
                    // 0x1 and also takes this branch.
                    maxHeight = (int) (screenWidth * 0.65D);
                    maxWidth = imgWidth * maxHeight / imgHeight;
                    if (maxWidth <= (screenWidth * 0.5D)) {
                        maxWidth = (int) (screenWidth * 0.5D);   //容器最小宽度
                    }

                } else if (imgWidth > imgHeight) {//宽图
                    maxHeight = (int) (screenWidth * 0.5D); //容器高度
                    maxWidth = imgWidth * maxHeight / imgHeight;    //容器高度决定容器宽度
                    if (maxWidth <= 0) {
                        maxWidth = 1;
                    }
                    // With screenWidth 1080 and maxImageSize 945, a 1000x200 image gives 1000 *
                    // 540 / 200 = 2700, which is cut to 945.
                    if (maxWidth > maxImageSize) {//大于容器最大宽度
                        maxWidth = maxImageSize;
                    }
                }

                // An image whose doubled size is under the frame on either side is drawn at twice
                // its size with CENTER instead of being stretched, and the frame shrinks toward
                // it. Only the height is adjusted when the height is short; otherwise only the
                // width is adjusted.
                boolean loadLocal = false;
                //图片小于图片控件，控件大小按照实际图片大小显示
                if (imgHeight * 2 < maxHeight || imgWidth * 2 < maxWidth) {
                    loadLocal = true;
                    if (imgHeight * 2 < maxHeight) {
                        // The short height becomes the larger of the doubled height and half the
                        // frame. With maxHeight 540, a 100x80 image (160 < 270) gets 270 and a
                        // 200x150 image (300 > 270) gets 300. A height of 135 (270 equals 270)
                        // matches neither test and leaves 540 unchanged.
                        if (imgHeight * 2 < maxHeight / 2) {
                            maxHeight = maxHeight / 2;
                        } else if (imgHeight * 2 > maxHeight / 2) {
                            maxHeight = imgHeight * 2;
                        }
                    } else {
                        // Width uses the same rule when only the width is short. For example, a
                        // 200x400 image on a 1080 screen: the height of 800 is not short of 702,
                        // the width of 400 is short of 540, and 400 > 270, so maxWidth becomes
                        // 400.
                        if (imgWidth * 2 < maxWidth / 2) {
                            maxWidth = maxWidth / 2;
                        } else if (imgWidth * 2 > maxWidth / 2) {
                            maxWidth = imgWidth * 2;
                        }
                    }
                }

                // Both sides get 2px more than the frame, and the width also has a floor of
                // screenWidth * 0.5. In the 200x400 example the view is max(540, 400) + 2 = 542
                // wide while the frame is 400.
                lp.width = (int) (Math.max(screenWidth * 0.5D, maxWidth) + 2);
                lp.height = maxHeight + 2;

                singleImage.setLayoutParams(lp);
                // The small-image path asks the loader for twice the stored size, matching the
                // CENTER scaling. The normal path asks for the frame size.
                if (loadLocal) {
                    singleImage.setScaleType(ScaleType.CENTER);
                    bindTopicImage(singleImage, att, imgWidth * 2, imgHeight * 2, true);
                } else {
                    bindTopicImage(singleImage, att, maxWidth, maxHeight, true);
                }
                // The whole layout takes the single image's height, including the 2px. The params
                // object is changed in place here rather than passed back through setLayoutParams.
                ViewGroup.LayoutParams lp1 = getLayoutParams();
                lp1.height = lp.height;

            } else {
                singleImage.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.VISIBLE);
                // A grid with a video is capped at three tiles, so the second row can only appear
                // here for image-only lists of four or more.
                if (itemCount > 3) {//大于单行显示数量
                    imagesLayout2.setVisibility(View.VISIBLE);
                    imgCount = 6;
                    lineCount = 2;
                } else {
                    imagesLayout2.setVisibility(View.GONE);
                }
                int itemWidth = halfGridSize;
                if (itemCount > 2) {
                    itemWidth = thirdGridSize;//网格图片宽度
                    // image3 is hidden in advance for a row of three, and image2 as well for two
                    // tiles. The loop below makes visible whichever of them it binds, so these
                    // calls matter only for slots the loop does not reach.
                    image3.setVisibility(GONE);
                } else {
                    image2.setVisibility(GONE);
                    image3.setVisibility(GONE);
                }

                // The video claims the first tile: videoLayout is sized itemWidth square and
                // imgCount drops by one, so the images fill image1 onward beside it.
                if (hasVideo) {//附件视频，视频显示在第一个位替换图片
                    videoLayout.setVisibility(VISIBLE);
                    // Only the first attachment is used even when the list holds more; the rest
                    // are not displayed on this path.
                    Attachment attachment = attachments.get(0);
                    videoLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps within 1000 ms of the last accepted one, or while ImageLoader2
                            // reports the network as blocked, are dropped. Otherwise a large video
                            // on mobile data asks first through showNoWifiDialog.
                            if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                return;
                            }
                            if (shouldConfirmMobileData(attachment)) {
                                showNoWifiDialog(attachment);
                            } else {
                                startVideoActivity(attachment);
                            }
                        }
                    });
                    videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // With no callback the long press is still consumed by returning true,
                            // so Android does not also deliver it as a click.
                            if (operateCallbacks != null) {
                                return operateCallbacks.onItemLongClick();
                            }
                            return true;
                        }
                    });
                    // The cover and its frame are both sized to the tile by editing their params
                    // objects in place.
                    ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
                    lp.height = itemWidth;
                    lp.width = itemWidth;
                    ViewGroup.LayoutParams lp2 = videoLayout.getLayoutParams();
                    lp2.width = itemWidth;
                    lp2.height = itemWidth;

                    // itemCount is already capped at 3 here, so imgCount is 1 or 2, and the
                    // four-item path in the loop below runs only for image-only grids.
                    imgCount = itemCount - 1;
                    videoTime.setText(formatDuration(attachment));
                    videoSize.setText(formatFileSize(attachment));
                    // The cover URL and source dimensions come from getAtt_video for type 29 and
                    // from getAtt_noteVideo for type 51. Any other type keeps the empty URL and
                    // the zero sizes set before the branches.
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    }
                    // Grid covers go through toClampedUrl with 320, the same helper and limit used
                    // for grid images, and load at itemWidth square.
                    ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                            videoHeight, 320), videoCover, R.drawable.bg_img_default,
                            R.drawable.bg_img_default, itemWidth, itemWidth);
                }

                ImageView imageView = null;
                ViewGroup.LayoutParams lp = null;
                // Each slot is sized and scaled exactly as in setTopicImageList. Slot i shows
                // attList.get(i), except on the four-item path.
                for (int i = 0; i < imgCount; i++) {
                    imageView = imageViews[i];
                    imageView.setScaleType(ScaleType.CENTER_CROP);
                    lp = imageView.getLayoutParams();
                    lp.height = itemWidth;
                    lp.width = itemWidth;
                    imageView.setLayoutParams(lp);
                    if (itemCount == 4 && i >= 2) {//4张图片特殊处理
                        if (i == 2) {//占位
                            imageView.setVisibility(View.INVISIBLE);
                        } else {//显示，绑定图片
                            int position = i - 1;
                            if (position < attList.size()) {
                                TopicImage att = attList.get(position);
                                int imgWidth = att.getWidth();
                                int imgHeight = att.getHeight();
                                String localPath = att.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {
                                    File localImg = new File(localPath);
                                    if (imgWidth == 0 && imgHeight == 0) {
                                        if (localImg != null && localImg.isFile()) {
                                            loadImageSize(att);
                                            imgWidth = att.getWidth();
                                            imgHeight = att.getHeight();
                                        }
                                    }
                                }

                                if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                                    imageView.setScaleType(ScaleType.CENTER);
                                    bindTopicImage(imageView, att, imgWidth * 2, imgHeight * 2, false);
                                } else {
                                    bindTopicImage(imageView, att, lp.width, lp.height, false);
                                }
                            } else {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }
                        continue;
                    }

                    if (i < attList.size()) {
                        TopicImage att = attList.get(i);
                        int imgWidth = att.getWidth();
                        int imgHeight = att.getHeight();
                        String localPath = att.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            File localImg = new File(localPath);
                            if (imgWidth == 0 && imgHeight == 0) {
                                if (localImg != null && localImg.isFile()) {
                                    loadImageSize(att);
                                    imgWidth = att.getWidth();
                                    imgHeight = att.getHeight();
                                }
                            }
                        }
                        // A small image keeps CENTER and asks for twice its size, which makes
                        // bindTopicImage choose a fitted URL at the stored size.
                        if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                            imageView.setScaleType(ScaleType.CENTER);
                            bindTopicImage(imageView, att, imgWidth * 2, imgHeight * 2, false);
                        } else {
                            // Unlike setTopicImageList, a slot here never asks for the
                            // single-image URL, because one image with no video takes the
                            // singleImage path above.
                            bindTopicImage(imageView, att, lp.width, lp.height, false);
                        }
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
                // 两行图片，调整整个容器高度
                lp = getLayoutParams();
                // Container height uses the same one-row or two-row rule as setTopicImageList and
                // is applied to the params object in place.
                if (lineCount == 1) {//单行图片控件高度*1
                    lp.height = itemWidth;
                } else {//双行图片控件高度*2
                    lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
                }
            }

            // On the image path the marker follows choiceModel alone, not the number of images.
            if (choiceModel) {
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }

        } else {
            // No images: the attachments decide the layout by count. An empty or null list leaves
            // everything hidden from the reset at the top.
            singleImage.setVisibility(GONE);
            if (attachments != null && attachments.size() > 0) {
                int attachmentCount = attachments.size();
                // A lone video is shown as one large tile framed like a single image. Its source
                // size is read from the cover URL's rw and rh query parameters.
                if (attachmentCount == 1) {
                    Attachment attachment = attachments.get(0);
                    String url = "";
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        url = attVideo.getCoverUrl();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        url = attVideo.getCoverUrl();
                    }
                    // For a type other than 29 or 51 the URL is empty, both parameters come back
                    // empty, and the defaults below apply.
                    String sw = Uri.parse(url).getQueryParameter("rw");//视频宽
                    String sh = Uri.parse(url).getQueryParameter("rh");//视频高
                    // Without both parameters the size defaults to 720x1280, which is a tall
                    // frame. With screenWidth 1080 that is 702 high and 720 * 702 / 1280 = 394
                    // wide, raised to 540.
                    int imgWidth = 720;
                    int imgHeight = 1280;
                    if (!TextUtils.isEmpty(sw) && !TextUtils.isEmpty(sh)) {
                        // A parameter equal to 0 falls back to the matching default side. A
                        // non-numeric value makes Integer.parseInt throw NumberFormatException out
                        // of this method.
                        imgWidth = Integer.parseInt(sw);
                        imgHeight = Integer.parseInt(sh);

                        if (imgWidth == 0) {
                            imgWidth = 720;
                        }

                        if (imgHeight == 0) {
                            imgHeight = 1280;
                        }
                    }

                    // Same frame rules as the single image, but without the small-image
                    // adjustment, so the video frame is never shrunk toward the source size.
                    int maxWidth = 0;
                    int maxHeight = 0;
                    if (imgWidth == imgHeight) {//正方形
                        maxWidth = maxHeight = (int) (screenWidth * 0.6D);
                    } else if (imgHeight > imgWidth) {//高图
                        maxHeight = (int) (screenWidth * 0.65D);
                        maxWidth = imgWidth * maxHeight / imgHeight;
                        if (maxWidth <= (screenWidth * 0.5D)) {
                            maxWidth = (int) (screenWidth * 0.5D);   //容器最小宽度
                        }
                    } else if (imgWidth > imgHeight) {//宽图
                        maxHeight = (int) (screenWidth * 0.5D); //容器高度
                        maxWidth = imgWidth * maxHeight / imgHeight;    //容器高度决定容器宽度
                        if (maxWidth <= 0) {
                            maxWidth = 1;
                        }
                        if (maxWidth > maxImageSize) {//大于容器最大宽度
                            maxWidth = maxImageSize;
                        }
                    }

                    // The first-row image views are hidden while imagesLayout itself is shown, so
                    // only the video tile appears in that area.
                    imagesLayout2.setVisibility(GONE);
                    image1.setVisibility(GONE);
                    image2.setVisibility(GONE);
                    image3.setVisibility(GONE);

                    imagesLayout.setVisibility(VISIBLE);
                    videoTime.setText(formatDuration(attachment));
                    videoLayout.setVisibility(VISIBLE);
                    // Same tap rule as the leading tile: fast repeats and blocked network are
                    // ignored, and large videos on mobile data ask first.
                    videoLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                return;
                            }
                            if (shouldConfirmMobileData(attachment)) {
                                showNoWifiDialog(attachment);
                            } else {
                                startVideoActivity(attachment);
                            }
                        }
                    });
                    videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (operateCallbacks != null) {
                                return operateCallbacks.onItemLongClick();
                            }
                            return true;
                        }
                    });
                    videoSize.setText(formatFileSize(attachment));
                    // The cover and its frame take the computed frame size instead of a grid tile
                    // size.
                    ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
                    lp.height = maxHeight;
                    lp.width = maxWidth;
                    ViewGroup.LayoutParams lp2 = videoLayout.getLayoutParams();
                    lp2.width = maxWidth;
                    lp2.height = maxHeight;
                    // The container is 2px taller than the video frame.
                    ViewGroup.LayoutParams lp3 = getLayoutParams();
                    lp3.height = lp.height + 2;

                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    }
                    // The large cover uses toFittedUrl with 720, whereas grid covers use
                    // toClampedUrl with 320.
                    ImageLoader2.load(getContext(), ImageUrls.toFittedUrl(videoUrl, videoWidth,
                            videoHeight, 720),
                            videoCover, R.drawable.bg_img_default, R.drawable.bg_img_default,
                            maxWidth, maxHeight);
                } else {
                    // Several attachments and no images: video tiles form the grid. itemCount here
                    // is the slot count, 3 or 6, not the number of attachments.
                    int itemCount = 3;
                    int lineCount = 1;

                    imagesLayout.setVisibility(View.VISIBLE);
                    // Four or more attachments show the second row of video tiles.
                    if (attachmentCount > 3) {//大于单行显示数量
                        imagesLayout2.setVisibility(View.VISIBLE);
                        itemCount = 6;
                        lineCount = 2;
                    } else {
                        imagesLayout2.setVisibility(View.GONE);
                    }
                    int itemWidth = halfGridSize;
                    // Three or more attachments use third-width tiles. videoLayout3 is hidden in
                    // advance and the loop below shows it again when it has an attachment.
                    if (attachmentCount > 2) {
                        itemWidth = thirdGridSize;//网格图片宽度
                        videoLayout3.setVisibility(GONE);
                    } else {
                        videoLayout2.setVisibility(GONE);
                        videoLayout3.setVisibility(GONE);
                    }

                    for (int i = 0; i < itemCount; i++) {
                        // This local videoLayout shadows the field of the same name for the rest
                        // of the loop body, so the field is not touched inside the loop.
                        View videoLayout = videoLayouts[i];

                        // Every visited slot is resized to the tile and passed back through
                        // setLayoutParams before it is bound or blanked.
                        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
                        lp.height = itemWidth;
                        lp.width = itemWidth;
                        videoLayout.setLayoutParams(lp);
                        // Four videos follow the image grid's two-by-two pattern: slot 2 is left
                        // empty, and slots 3 and 4 show attachments 2 and 3.
                        if (attachmentCount == 4 && i >= 2) {//4张图片特殊处理
                            if (i == 2) {//占位
                                videoLayout.setVisibility(View.INVISIBLE);
                                videoLayout.setOnClickListener(null);
                            } else {//显示，绑定视频
                                int position = i - 1;
                                // Slot 5 maps to index 4, which does not exist in a four-item
                                // list, so it stays INVISIBLE.
                                if (attachments == null || position >= attachments.size()) {
                                    videoLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    videoLayout.setVisibility(View.VISIBLE);
                                    Attachment attachment = attachments.get(position);
                                    videoLayout.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                                return;
                                            }
                                            if (shouldConfirmMobileData(attachment)) {
                                                showNoWifiDialog(attachment);
                                            } else {
                                                startVideoActivity(attachment);
                                            }
                                        }
                                    });
                                    videoLayout.setOnLongClickListener(new OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (operateCallbacks != null) {
                                                return operateCallbacks.onItemLongClick();
                                            }
                                            return true;
                                        }
                                    });

                                    // The local videoCover shadows the field. The slot's own
                                    // cover, time and size views come from the parallel arrays at
                                    // the same index.
                                    ImageView videoCover = videoCovers[i];
                                    ViewGroup.LayoutParams lp1 = videoCover.getLayoutParams();
                                    lp1.height = itemWidth;
                                    lp1.width = itemWidth;
                                    videoTimes[i].setText(formatDuration(attachment));
                                    videoSizes[i].setText(formatFileSize(attachment));

                                    // Unlike the leading-tile case, an unknown type resets the URL
                                    // and sizes, because these shared variables would otherwise
                                    // still hold the previous slot's values.
                                    if (attachment.getAttachmentType() == 29) {
                                        AttVideo attVideo = attachment.getAtt_video();
                                        videoUrl = attVideo.getCoverUrl();
                                        videoWidth = attVideo.getVideoWidth();
                                        videoHeight = attVideo.getVideoHeight();
                                    } else if (attachment.getAttachmentType() == 51) {
                                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                                        videoUrl = attVideo.getCoverUrl();
                                        videoWidth = attVideo.getVideoWidth();
                                        videoHeight = attVideo.getVideoHeight();
                                    } else {
                                        videoUrl = "";
                                        videoWidth = 0;
                                        videoHeight = 0;
                                    }

                                    // Each grid cover is requested through toClampedUrl with 320
                                    // and loaded at itemWidth square.
                                    ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                                            videoHeight, 320), videoCover,
                                            R.drawable.bg_img_default, R.drawable.bg_img_default,
                                            itemWidth, itemWidth);
                                }
                            }
                            continue;
                        }

                        // Regular slots map index to index; the null test repeats the guard
                        // already applied by the enclosing branch.
                        if (attachments != null && i < attachments.size()) {
                            videoLayout.setVisibility(View.VISIBLE);
                            Attachment attachment = attachments.get(i);
                            videoLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                        return;
                                    }
                                    if (shouldConfirmMobileData(attachment)) {
                                        showNoWifiDialog(attachment);
                                    } else {
                                        startVideoActivity(attachment);
                                    }
                                }
                            });
                            videoLayout.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (operateCallbacks != null) {
                                        return operateCallbacks.onItemLongClick();
                                    }
                                    return true;
                                }
                            });
                            // Cover size and labels are set per slot exactly as on the four-item
                            // path above.
                            ImageView videoCover = videoCovers[i];
                            ViewGroup.LayoutParams lp1 = videoCover.getLayoutParams();
                            lp1.height = itemWidth;
                            lp1.width = itemWidth;
                            videoTimes[i].setText(formatDuration(attachment));
                            videoSizes[i].setText(formatFileSize(attachment));

                            if (attachment.getAttachmentType() == 29) {
                                AttVideo attVideo = attachment.getAtt_video();
                                videoUrl = attVideo.getCoverUrl();
                                videoWidth = attVideo.getVideoWidth();
                                videoHeight = attVideo.getVideoHeight();
                            } else if (attachment.getAttachmentType() == 51) {
                                AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                                videoUrl = attVideo.getCoverUrl();
                                videoWidth = attVideo.getVideoWidth();
                                videoHeight = attVideo.getVideoHeight();
                            } else {
                                videoUrl = "";
                                videoWidth = 0;
                                videoHeight = 0;
                            }

                            ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                                    videoHeight, 320), videoCover,
                                    R.drawable.bg_img_default, R.drawable.bg_img_default,
                                    itemWidth, itemWidth);
                        } else {
                            // Unfilled slots stay INVISIBLE and lose both listeners, so tapping a
                            // blank slot does nothing.
                            videoLayout.setVisibility(View.INVISIBLE);
                            videoLayout.setOnClickListener(null);
                            videoLayout.setOnLongClickListener(null);
                        }
                    }

                    // 两行图片，调整整个容器高度
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    // Video grids use the same height rule as image grids: one tile, or two tiles
                    // plus the 5dp row gap.
                    if (lineCount == 1) {//单行图片控件高度*1
                        lp.height = itemWidth;
                    } else {//双行图片控件高度*2
                        lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
                    }
                }
                // Reached only with a non-empty list. Seven or more attachments show the marker
                // while only six tiles are drawn.
                if (attachments.size() > 6) {
                    moreImage.setVisibility(View.VISIBLE);
                } else {
                    moreImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With screenWidth 1080 and dipToPx(n) returning 3n: contentWidth is 840, halfImageSize is
     * (840-15)/2 = 412 and thirdImageSize is (840-30)/3 = 270. gridWidth is 990, halfGridSize is
     * 487, thirdGridSize is 320, and maxImageSize is 945.
     */
    private void initDimensions() {
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        screenHeight = DisplayUtils.getScreenHeight(getContext());

        contentWidth = screenWidth - DisplayUtils.dipToPx(getContext(), 80); // 80为正文两边空白
        narrowWidth = screenWidth - DisplayUtils.dipToPx(getContext(), 95); // 窄屏宽度
        gridWidth = screenWidth - DisplayUtils.dipToPx(getContext(), 30);// 话题中网格
        maxImageSize = screenWidth - DisplayUtils.dipToPx(getContext(), 45);
        // The 5dp and 10dp subtracted leave one or two 5dp spaces between tiles in a row, the same
        // 5dp added between two rows when container heights are computed.
        halfImageSize = (contentWidth - DisplayUtils.dipToPx(getContext(), 5)) / 2; // 文件动态，2图
        thirdImageSize = (contentWidth - DisplayUtils.dipToPx(getContext(), 10)) / 3;// 文件动态，3图
        halfGridSize = (gridWidth - DisplayUtils.dipToPx(getContext(), 5)) / 2; // 网格
        thirdGridSize = (gridWidth - DisplayUtils.dipToPx(getContext(), 10)) / 3;// 网格，3图
    }

    /**
     * Uses binary units with one truncated decimal digit. Types other than 29 and 51 keep a length
     * of 0 and show 0B.
     */
    public String formatFileSize(Attachment attachment) {
        long length = 0;
        if (attachment.getAttachmentType() == 29) {
            AttVideo video = attachment.getAtt_video();
            length = video.getFileLength();
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo video = attachment.getAtt_noteVideo();
            length = video.getFileLength();
        }

        // For example, 5,767,168 bytes give 5 MB plus 524,288 * 10 / 1,048,576 = 5, so the result
        // is 5.5MB. 1,536 bytes give 1.5KB, and 500 bytes give 500B.
        long kb = length / 1024;
        if (kb > 0) {
            long mb = length / (1024 * 1024);
            if (mb > 0) {
                // The decimal digit is truncated, not rounded: 1,100,000 bytes give 1 MB plus
                // 51,424 * 10 / 1,048,576 = 0, so the result is 1.0MB.
                return mb + "." + (length % (1024 * 1024) * 10) / (1024 * 1024) + "MB";
            } else {
                return kb + "." + (length % 1024 * 10) / 1024 + "KB";
            }
        } else {
            return length + "B";
        }
    }

    /**
     * The stored length may be in seconds or in milliseconds, and the ratio of length to file size
     * in MB decides which. The result is a clock-style string built by SimpleDateFormat.
     */
    private String formatDuration(Attachment attachment) {
        long videoLength = 0;
        long videoSize = 0;
        // 时长可能是毫秒或秒量级，秒量级的时长需要 x1000
        if (attachment.getAttachmentType() == 29) {
            AttVideo video = attachment.getAtt_video();
            videoLength = video.getVideoLength();
            videoSize = video.getFileLength();
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo video = attachment.getAtt_noteVideo();
            videoLength = video.getVideoLength();
            videoSize = video.getFileLength();
        }
        // A ratio not above 200 is taken as seconds and multiplied by 1000. A length of 60 with a
        // 10 MB file gives 6, so 60,000 ms, shown as 01:00. A length of 120,000 with 10 MB gives
        // 12,000 and is kept, shown as 02:00.
        if (!(videoLength / ((float) videoSize / 1024 / 1024) > 200)) { // 大体估算，没有配置文件，无法判断
            // With a file size of 0, a positive length divides to infinity and is kept as
            // milliseconds. A zero length divides to NaN, fails the comparison, and is scaled to
            // 0, which is shown as 00:00.
            videoLength *= 1000;
        }

        SimpleDateFormat format;
        // One hour or more adds the hour field; shorter durations print minutes and seconds only.
        // For example, 3,725,000 ms is 01:02:05.
        if (videoLength >= 60 * 60 * 1000) {//大于一小时
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        // Formatting the duration as an instant in GMT keeps the local time-zone offset out of the
        // hours. HH is the hour of the day, so a duration of 24 hours or more wraps around.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(videoLength);
    }

    /**
     * 检测是否要显示无wifi dialog
     */
    public boolean shouldConfirmMobileData(Attachment attachment) {
        // Returns true only when all three conditions hold: CommonUtils2 reports a mobile
        // connection, at least one of the two object ids fails StringUtils3.hasValue, and the file
        // is larger than 5 MiB.
        boolean should = false;
        String ojbId = "";
        String ojbId2 = "";
        long videoSize = 0;//视频大小 bytes
        if (attachment.getAttachmentType() == 29) {
            AttVideo video = attachment.getAtt_video();
            ojbId = video.getObjectId();
            ojbId2 = video.getObjectId2();
            videoSize = video.getFileLength();
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo video = attachment.getAtt_noteVideo();
            ojbId = video.getObjectId();
            ojbId2 = video.getObjectId2();
            videoSize = video.getFileLength();
        }

        // The threshold is 5,242,880 bytes and is strict, so a file of exactly that size never
        // asks. Any type other than 29 or 51 keeps size 0 and never asks.
        if (CommonUtils2.isMobileConnected(getContext()) && (!StringUtils3.hasValue(ojbId) || !StringUtils3.hasValue(ojbId2))
                && videoSize > 5 * 1024 * 1024) {//视频大于5M提示
            should = true;
        }
        return should;
    }

    /**
     * The cancel button has no listener and only closes the dialog. Confirming starts the player
     * for the same attachment the tap was made on.
     */
    private void showNoWifiDialog(final Attachment attachment) {
        final CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageRes(R.string.comment_no_wifi_message_without_size);
        dialog.setCancelButton(R.string.cancel, null);
        // Confirming goes straight to startVideoActivity and skips the fast-click and network
        // checks, which already passed when the tile was tapped.
        dialog.setConfirmButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startVideoActivity(attachment);
            }
        });
        dialog.show();
    }

    /**
     * Setting inJustDecodeBounds makes decodeFile read only the header and fill outWidth and
     * outHeight without building a bitmap. If decoding fails, both are -1, and those values are
     * stored as they are.
     */
    private void loadImageSize(NoteImage att) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(att.getLocalPath(), options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        // The measured size is written back into the NoteImage, so later binds of the same object
        // find a non-zero size and skip the file read.
        att.setWidth(options.outWidth);
        att.setHeight(options.outHeight);
    }

    /**
     * Same header-only read as the NoteImage overload. It writes width and height, not the lit
     * sizes that bindTopicImagesWithVideo reads first for a single image.
     */
    private void loadImageSize(TopicImage att) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(att.getLocalPath(), options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        att.setWidth(options.outWidth);
        att.setHeight(options.outHeight);
    }

    /**
     * Chooses a source for one note image and loads it at reactWidth x reactHeight, with the same
     * default drawable in both drawable arguments. A null image returns before the view's
     * visibility is changed.
     */
    private void bindNoteImage(ImageView imageView, NoteImage att, int reactWidth, int reactHeight, int listSize) {
        if (att == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        String imgUrl = att.getImgUrl();
        String localPath = att.getLocalPath();
        // An existing local file wins outright and is loaded by path, whatever the list size or
        // requested size.
        if (!TextUtils.isEmpty(localPath)) {
            File localImg = new File(localPath);
            if (localImg != null && localImg.isFile()) {
                ImageLoader2.load(getContext(), localPath, imageView, R.drawable.bg_img_default,
                        R.drawable.bg_img_default, reactWidth, reactHeight);
                return;
            }
        }

        // With no image URL, the local path is passed on as it is, even when it names no file, so
        // the loader may receive an empty or missing path.
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = att.getLocalPath();
        } else {
            if (!TextUtils.isEmpty(imgUrl)) {
                // In a grid, the view's params are compared with the requested size. Grid callers
                // normally pass the params size itself, so the 320 clamped URL is used. The
                // small-image path requests twice the stored size, which falls below the tile on
                // at least one side and leads to the fitted branch.
                if (listSize > 1) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    int imgWidth = lp.width;
                    int imgHeight = lp.height;
                    if (imgWidth <= reactWidth && imgHeight <= reactHeight) {
                        // The URL is built from getLitimg with the stored size, although only
                        // getImgUrl was tested for emptiness above.
                        imgUrl = ImageUrls.toClampedUrl(att.getLitimg(), att.getWidth(), att.getHeight(), 320);
                    } else {
                        // Half the requested size is the stored size on the small-image path. For
                        // example, a 100x400 image in a 320 tile arrives as 200x800 and yields
                        // toFittedUrl(litimg, 100, 400, 720).
                        imgUrl = ImageUrls.toFittedUrl(att.getLitimg(), reactWidth / 2, reactHeight / 2, 720);
                    }
                } else {
                    // A one-item list always asks for a fitted 720 URL from the stored size,
                    // whatever was requested.
                    imgUrl = ImageUrls.toFittedUrl(att.getLitimg(), att.getWidth(), att.getHeight(), 720);
                }
            }
        }
        ImageLoader2.load(getContext(), imgUrl, imageView, R.drawable.bg_img_default,
                R.drawable.bg_img_default, reactWidth, reactHeight);
    }

    /**
     * Picks a URL for one topic image. When isSingle is set, it asks for a fitted 720 URL from
     * getImgUrl, or otherwise from the local path, both with the stored size. Unlike
     * bindNoteImage, an existing local file is never loaded directly by path here.
     */
    private void bindTopicImage(ImageView imageView, TopicImage att, int reactWidth, int reactHeight, boolean isSingle) {
        if (att == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        String imgUrl = null;
        if (isSingle) {
            if (!TextUtils.isEmpty(att.getImgUrl())) {
                imgUrl = ImageUrls.toFittedUrl(att.getImgUrl(), att.getWidth(), att.getHeight(), 720);
            } else if (!TextUtils.isEmpty(att.getLocalPath())) {
                imgUrl = ImageUrls.toFittedUrl(att.getLocalPath(), att.getWidth(), att.getHeight(), 720);
            }
        } else {
            // Grid use repeats bindNoteImage's test against the view's params, but on getImgUrl
            // itself instead of a separate thumbnail field.
            if (!TextUtils.isEmpty(att.getImgUrl())) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                int imgWidth = lp.width;
                int imgHeight = lp.height;
                if (imgWidth <= reactWidth && imgHeight <= reactHeight) {
                    imgUrl = ImageUrls.toClampedUrl(att.getImgUrl(), att.getWidth(), att.getHeight(), 320);
                } else {
                    imgUrl = ImageUrls.toFittedUrl(att.getImgUrl(), reactWidth / 2, reactHeight / 2, 720);
                }
            } else if (!TextUtils.isEmpty(att.getLocalPath())) {
                // Without a remote URL, the local path goes through toClampedUrl with 320, just as
                // a remote grid image would.
                imgUrl = ImageUrls.toClampedUrl(att.getLocalPath(), att.getWidth(), att.getHeight(), 320);
            }
        }

        // With neither source set, imgUrl stays null and the loader receives an empty string
        // instead.
        ImageLoader2.load(getContext(), TextUtils.isEmpty(imgUrl) ? "" : imgUrl, imageView, R.drawable.bg_img_default,
                R.drawable.bg_img_default, reactWidth, reactHeight);
    }

    /**
     * Image-only form. A null attachment hides the first video tile and clears its listeners
     * before the images are bound.
     */
    public void bindTopicImages(List<TopicImage> attList, boolean choiceModel) {
        bindTopicImagesWithVideo(attList, (Attachment) null, choiceModel);
    }

    /**
     * Binds topic images with at most one video. Video tiles two to six are never touched here,
     * unlike in bindTopicImagesAndAttachments.
     */
    public void bindTopicImagesWithVideo(List<TopicImage> attList, Attachment attachment, boolean choiceModel) {
        boolean hasVideo;
        // Only an attachment of type 29 counts as a video. Any other type, like null, hides the
        // first tile and removes its listeners.
        if (attachment != null && attachment.getAttachmentType() == 29) {
            videoLayout.setVisibility(VISIBLE);
            attachment.getAtt_video();
            videoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tap handling matches the other video tiles: fast repeats and blocked network
                    // are ignored, and a large file on mobile data asks first.
                    if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                        return;
                    }
                    if (shouldConfirmMobileData(attachment)) {
                        showNoWifiDialog(attachment);
                    } else {
                        startVideoActivity(attachment);
                    }
                }
            });
            videoLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (operateCallbacks != null) {
                        return operateCallbacks.onItemLongClick();
                    }
                    return true;
                }
            });
            hasVideo = true;
        } else {
            videoLayout.setVisibility(GONE);
            videoLayout.setOnClickListener(null);
            videoLayout.setOnLongClickListener(null);
            hasVideo = false;
        }

        // Only the cover URL is shared across branches here; the video width and height are
        // declared inside each branch that uses them.
        String videoUrl = "";
        if (attList != null && attList.size() > 0) {
            int itemCount = attList.size();//附件数量
            // As in bindTopicImagesAndAttachments, a video adds one tile and caps the total at
            // three, so a video always keeps the grid on one row.
            if (hasVideo) {
                itemCount++;
                if (itemCount > 3) {
                    itemCount = 3;
                }
            }

            // One image and no video take the large single view.
            if (itemCount == 1) {
                singleImage.setVisibility(View.VISIBLE);
                singleImage.setScaleType(ScaleType.CENTER_CROP);
                imagesLayout2.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.GONE);
                TopicImage att = attList.get(0);
                // The single image starts from the lit sizes. The header fallback fills width and
                // height instead, and those values are then used for this bind.
                int imgWidth = att.getLitWidth();
                int imgHeight = att.getLitHeight();
                ViewGroup.LayoutParams lp = singleImage.getLayoutParams();
                String localPath = att.getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    File localImg = new File(localPath);
                    if (imgWidth == 0 && imgHeight == 0 && localImg.isFile()) {
                        loadImageSize(att);
                        imgWidth = att.getWidth();
                        imgHeight = att.getHeight();
                    }
                }

                if (imgHeight == 0) {
                    imgHeight = 1;
                }
                // Frame rules and the small-image adjustment below match
                // bindTopicImagesAndAttachments. With screenWidth 1080, a 300x900 image gets a
                // 540x702 frame and a 542x704 view.
                int maxWidth = 0;
                int maxHeight = 0;
                if (imgWidth == imgHeight) {//正方形
                    maxWidth = maxHeight = (int) (screenWidth * 0.6D);
                } else if (imgHeight > imgWidth) {//高图
                    maxHeight = (int) (screenWidth * 0.65D);
                    maxWidth = imgWidth * maxHeight / imgHeight;
                    if (maxWidth <= (screenWidth * 0.5D)) {
                        maxWidth = (int) (screenWidth * 0.5D);   //容器最小宽度
                    }
                } else if (imgWidth > imgHeight) {//宽图
                    maxHeight = (int) (screenWidth * 0.5D); //容器高度
                    maxWidth = imgWidth * maxHeight / imgHeight;    //容器高度决定容器宽度
                    if (maxWidth <= 0) {
                        maxWidth = 1;
                    }
                    if (maxWidth > maxImageSize) {//大于容器最大宽度
                        maxWidth = maxImageSize;
                    }
                }

                // Doubled sizes short of the frame on either side switch to CENTER and shrink the
                // frame: the height when the height is short, otherwise the width.
                boolean loadLocal = false;
                //图片小于图片控件，控件大小按照实际图片大小显示
                if (imgHeight * 2 < maxHeight || imgWidth * 2 < maxWidth) {
                    loadLocal = true;
                    if (imgHeight * 2 < maxHeight) {
                        if (imgHeight * 2 < maxHeight / 2) {
                            maxHeight = maxHeight / 2;
                        } else if (imgHeight * 2 > maxHeight / 2) {
                            maxHeight = imgHeight * 2;
                        }
                    } else {
                        if (imgWidth * 2 < maxWidth / 2) {
                            maxWidth = maxWidth / 2;
                        } else if (imgWidth * 2 > maxWidth / 2) {
                            maxWidth = imgWidth * 2;
                        }
                    }
                }

                // The 2px margin and the half-screen width floor apply here as in the other
                // single-image paths.
                lp.width = (int) (Math.max(screenWidth * 0.5D, maxWidth) + 2);
                lp.height = maxHeight + 2;

                singleImage.setLayoutParams(lp);
                if (loadLocal) {
                    singleImage.setScaleType(ScaleType.CENTER);
                    bindTopicImage(singleImage, att, imgWidth * 2, imgHeight * 2, true);
                } else {
                    bindTopicImage(singleImage, att, maxWidth, maxHeight, true);
                }
                // The container height follows the single view, including its 2px margin.
                ViewGroup.LayoutParams lp1 = getLayoutParams();
                lp1.height = lp.height;

            } else {
                singleImage.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.VISIBLE);
                int imgCount = 3;
                int lineCount;
                // More than three tiles needs the second row, which only image-only lists of four
                // or more can reach.
                if (itemCount > 3) {//大于单行显示数量
                    imgCount = 6;
                    imagesLayout2.setVisibility(View.VISIBLE);
                    lineCount = 2;
                } else {
                    imagesLayout2.setVisibility(View.GONE);
                    lineCount = 1;
                }
                int itemWidth;
                // Three tiles use third-width slots; two tiles use half-width slots, with image2
                // and image3 hidden unless the loop below binds them.
                if (itemCount > 2) {
                    itemWidth = thirdGridSize;//网格图片宽度
                    image3.setVisibility(GONE);
                } else {
                    itemWidth = halfGridSize;
                    image2.setVisibility(GONE);
                    image3.setVisibility(GONE);
                }

                if (hasVideo) {//附件视频，视频显示在第一个位替换图片
                    // Sizes the leading video tile square. Its visibility and listeners were
                    // already set at the top of the method.
                    ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
                    lp.height = itemWidth;
                    lp.width = itemWidth;
                    ViewGroup.LayoutParams lp2 = videoLayout.getLayoutParams();
                    lp2.width = itemWidth;
                    lp2.height = itemWidth;

                    // One tile belongs to the video, so only one or two image slots are bound next
                    // to it.
                    imgCount = itemCount - 1;
                    videoTime.setText(formatDuration(attachment));
                    videoSize.setText(formatFileSize(attachment));
                    int videoWidth;
                    int videoHeight;
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    } else {
                        videoWidth = 0;
                        videoHeight = 0;
                    }
                    // The grid cover uses toClampedUrl with 320 at itemWidth square, like grid
                    // images.
                    ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                            videoHeight, 320), videoCover, R.drawable.bg_img_default,
                            R.drawable.bg_img_default, itemWidth, itemWidth);
                }

                ImageView imageView = null;
                ViewGroup.LayoutParams lp = null;
                for (int i = 0; i < imgCount; i++) {
                    imageView = imageViews[i];
                    imageView.setScaleType(ScaleType.CENTER_CROP);
                    lp = imageView.getLayoutParams();
                    lp.height = itemWidth;
                    lp.width = itemWidth;
                    imageView.setLayoutParams(lp);
                    // The four-item two-by-two placement applies only without a video, since a
                    // video caps the count at three.
                    if (itemCount == 4 && i >= 2) {//4张图片特殊处理
                        if (i == 2) {//占位
                            imageView.setVisibility(View.INVISIBLE);
                        } else {//显示，绑定图片
                            int position = i - 1;
                            if (position < attList.size()) {
                                TopicImage att = attList.get(position);
                                int imgWidth = att.getWidth();
                                int imgHeight = att.getHeight();
                                String localPath = att.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {
                                    File localImg = new File(localPath);
                                    if (imgWidth == 0 && imgHeight == 0 && localImg.isFile()) {
                                        loadImageSize(att);
                                        imgWidth = att.getWidth();
                                        imgHeight = att.getHeight();
                                    }
                                }

                                // Small images keep their doubled size with CENTER scaling, and
                                // the loader then gets a fitted URL at the stored size.
                                if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                                    imageView.setScaleType(ScaleType.CENTER);
                                    bindTopicImage(imageView, att, imgWidth * 2, imgHeight * 2, false);
                                } else {
                                    bindTopicImage(imageView, att, lp.width, lp.height, false);
                                }
                            } else {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }
                        continue;
                    }

                    if (i < attList.size()) {
                        TopicImage att = attList.get(i);
                        int imgWidth = att.getWidth();
                        int imgHeight = att.getHeight();
                        String localPath = att.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            File localImg = new File(localPath);
                            if (imgWidth == 0 && imgHeight == 0 && localImg.isFile()) {
                                loadImageSize(att);
                                imgWidth = att.getWidth();
                                imgHeight = att.getHeight();
                            }
                        }
                        if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                            imageView.setScaleType(ScaleType.CENTER);
                            bindTopicImage(imageView, att, imgWidth * 2, imgHeight * 2, false);
                        } else {
                            // A one-item list reaches this loop only with a video beside it, so
                            // isSingle can be true here, and that image gets the fitted 720 URL.
                            bindTopicImage(imageView, att, lp.width, lp.height, attList.size() == 1);
                        }
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
                // 两行图片，调整整个容器高度
                lp = getLayoutParams();
                // Height is set on the params object in place: one tile, or two tiles plus the 5dp
                // gap.
                if (lineCount == 1) {//单行图片控件高度*1
                    lp.height = itemWidth;
                } else {//双行图片控件高度*2
                    lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
                }
            }

            // With images present, the marker follows choiceModel only.
            if (choiceModel) {
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }

        } else {
            // With no images, a type 29 attachment is shown as one large video tile, using the
            // same rw and rh lookup and frame rules as the attachments-only paths. Without a video
            // nothing is laid out, and only the marker is hidden.
            if (hasVideo) {
                String url = "";
                if (attachment.getAttachmentType() == 29) {
                    url = attachment.getAtt_video().getCoverUrl();
                } else if (attachment.getAttachmentType() == 51) {
                    url = attachment.getAtt_noteVideo().getCoverUrl();
                }
                // Missing parameters fall back to 720x1280. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                String sw = Uri.parse(url).getQueryParameter("rw");//视频宽
                String sh = Uri.parse(url).getQueryParameter("rh");//视频高
                int imgWidth = 720;
                int imgHeight = 1280;
                if (!TextUtils.isEmpty(sw) && !TextUtils.isEmpty(sh)) {
                    imgWidth = Integer.parseInt(sw);
                    imgHeight = Integer.parseInt(sh);

                    if (imgWidth == 0) {
                        imgWidth = 720;
                    }

                    if (imgHeight == 0) {
                        imgHeight = 1280;
                    }
                }

                int maxWidth = 0;
                int maxHeight = 0;
                if (imgWidth == imgHeight) {//正方形
                    maxWidth = maxHeight = (int) (screenWidth * 0.6D);
                } else if (imgHeight > imgWidth) {//高图
                    maxHeight = (int) (screenWidth * 0.65D);
                    maxWidth = imgWidth * maxHeight / imgHeight;
                    if (maxWidth <= (screenWidth * 0.5D)) {
                        maxWidth = (int) (screenWidth * 0.5D);   //容器最小宽度
                    }
                } else if (imgWidth > imgHeight) {//宽图
                    maxHeight = (int) (screenWidth * 0.5D); //容器高度
                    maxWidth = imgWidth * maxHeight / imgHeight;    //容器高度决定容器宽度
                    if (maxWidth <= 0) {
                        maxWidth = 1;
                    }
                    if (maxWidth > maxImageSize) {//大于容器最大宽度
                        maxWidth = maxImageSize;
                    }
                }

                // Images and the second row are hidden so that only the video tile shows inside
                // imagesLayout.
                singleImage.setVisibility(GONE);
                imagesLayout2.setVisibility(GONE);
                image1.setVisibility(GONE);
                image2.setVisibility(GONE);
                image3.setVisibility(GONE);

                imagesLayout.setVisibility(VISIBLE);
                videoTime.setText(formatDuration(attachment));
                videoSize.setText(formatFileSize(attachment));
                // The cover and its frame take the computed frame size; the container gets the
                // frame height plus 2px.
                ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
                lp.height = maxHeight;
                lp.width = maxWidth;
                ViewGroup.LayoutParams lp2 = videoLayout.getLayoutParams();
                lp2.width = maxWidth;
                lp2.height = maxHeight;
                ViewGroup.LayoutParams lp3 = getLayoutParams();
                lp3.height = maxHeight + 2;

                int videoWidth;
                int videoHeight;
                if (attachment.getAttachmentType() == 29) {
                    AttVideo attVideo = attachment.getAtt_video();
                    videoUrl = attVideo.getCoverUrl();
                    videoWidth = attVideo.getVideoWidth();
                    videoHeight = attVideo.getVideoHeight();
                } else if (attachment.getAttachmentType() == 51) {
                    AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                    videoUrl = attVideo.getCoverUrl();
                    videoWidth = attVideo.getVideoWidth();
                    videoHeight = attVideo.getVideoHeight();
                } else {
                    videoWidth = 0;
                    videoHeight = 0;
                }
                // The large cover uses the fitted 720 URL at the frame size, matching the
                // lone-video case elsewhere.
                ImageLoader2.load(getContext(), ImageUrls.toFittedUrl(videoUrl, videoWidth,
                        videoHeight, 720),
                        videoCover, R.drawable.bg_img_default, R.drawable.bg_img_default,
                        maxWidth, maxHeight);
            }
            // The marker is always hidden when there are no images, whatever choiceModel says.
            moreImage.setVisibility(View.GONE);
        }
    }

    /**
     * NoteImage counterpart of bindTopicImagesAndAttachments with the same tile and frame rules.
     * Images go through bindNoteImage, which loads an existing local file directly and gets the
     * list size, so a lone image asks for a fitted 720 URL.
     */
    public void bindNoteImagesAndAttachments(List<NoteImage> attList, List<Attachment> attachments, boolean choiceModel) {
        // All six video tiles are hidden and lose both listeners first, so state from an earlier
        // bind cannot leak into this one.
        videoLayout.setVisibility(GONE);
        videoLayout.setOnClickListener(null);
        videoLayout.setOnLongClickListener(null);

        videoLayout2.setVisibility(GONE);
        videoLayout2.setOnClickListener(null);
        videoLayout2.setOnLongClickListener(null);

        videoLayout3.setVisibility(GONE);
        videoLayout3.setOnClickListener(null);
        videoLayout3.setOnLongClickListener(null);

        videoLayout4.setVisibility(GONE);
        videoLayout4.setOnClickListener(null);
        videoLayout4.setOnLongClickListener(null);

        videoLayout5.setVisibility(GONE);
        videoLayout5.setOnClickListener(null);
        videoLayout5.setOnLongClickListener(null);

        videoLayout6.setVisibility(GONE);
        videoLayout6.setOnClickListener(null);
        videoLayout6.setOnLongClickListener(null);

        singleImage.setVisibility(View.GONE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        image4.setVisibility(View.GONE);
        image5.setVisibility(View.GONE);
        image6.setVisibility(View.GONE);
        boolean hasVideo = false;
        // Any non-empty attachment list counts as a video, and only its first entry is shown
        // beside images.
        if (attachments != null && !attachments.isEmpty()) {
            hasVideo = true;
        }

        int videoWidth = 0;
        int videoHeight = 0;
        String videoUrl = "";
        if (attList != null && attList.size() > 0) {
            int itemCount = attList.size();//附件数量
            // A video adds a tile and the total is capped at three, keeping image-plus-video grids
            // to a single row.
            if (hasVideo) {
                itemCount++;
                if (itemCount > 3) {
                    itemCount = 3;
                }
            }

            int imgCount = 3;
            int lineCount = 1;

            if (itemCount == 1) {
                singleImage.setVisibility(View.VISIBLE);
                singleImage.setScaleType(ScaleType.CENTER_CROP);
                imagesLayout2.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.GONE);
                // One image and no attachments: the single large view is used, sized by the same
                // frame rules as the topic version.
                NoteImage att = attList.get(0);
                int imgWidth = att.getWidth();
                int imgHeight = att.getHeight();
                ViewGroup.LayoutParams lp = singleImage.getLayoutParams();
                String localPath = att.getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    File localImg = new File(localPath);
                    // The header is read only when both stored sides are 0 and the local file
                    // exists. The measured size is saved on the NoteImage.
                    if (imgWidth == 0 && imgHeight == 0) {
                        if (localImg != null && localImg.isFile()) {
                            loadImageSize(att);
                            imgWidth = att.getWidth();
                            imgHeight = att.getHeight();
                        }
                    }
                }

                if (imgHeight == 0) {
                    imgHeight = 1;
                }
                int maxWidth = 0;
                int maxHeight = 0;
                // With screenWidth 1080, a square image gets a 648x648 frame and a tall 300x900
                // image gets 540x702.
                if (imgWidth == imgHeight) {//正方形
                    maxWidth = maxHeight = (int) (screenWidth * 0.6D);
                } else if (imgHeight > imgWidth) {//高图
                    maxHeight = (int) (screenWidth * 0.65D);
                    maxWidth = imgWidth * maxHeight / imgHeight;
                    if (maxWidth <= (screenWidth * 0.5D)) {
                        maxWidth = (int) (screenWidth * 0.5D);   //容器最小宽度
                    }

                } else if (imgWidth > imgHeight) {//宽图
                    maxHeight = (int) (screenWidth * 0.5D); //容器高度
                    maxWidth = imgWidth * maxHeight / imgHeight;    //容器高度决定容器宽度
                    if (maxWidth <= 0) {
                        maxWidth = 1;
                    }
                    if (maxWidth > maxImageSize) {//大于容器最大宽度
                        maxWidth = maxImageSize;
                    }
                }

                // Doubled sizes short of the frame switch to CENTER, and the frame shrinks toward
                // the doubled size, with a floor of half the frame.
                boolean loadLocal = false;
                //图片小于图片控件，控件大小按照实际图片大小显示
                if (imgHeight * 2 < maxHeight || imgWidth * 2 < maxWidth) {
                    loadLocal = true;
                    if (imgHeight * 2 < maxHeight) {
                        if (imgHeight * 2 < maxHeight / 2) {
                            maxHeight = maxHeight / 2;
                        } else if (imgHeight * 2 > maxHeight / 2) {
                            maxHeight = imgHeight * 2;
                        }
                    } else {
                        if (imgWidth * 2 < maxWidth / 2) {
                            maxWidth = maxWidth / 2;
                        } else if (imgWidth * 2 > maxWidth / 2) {
                            maxWidth = imgWidth * 2;
                        }
                    }
                }

                // The view is 2px larger than the frame on each side, and its width is never below
                // half the screen plus 2.
                lp.width = (int) (Math.max(screenWidth * 0.5D, maxWidth) + 2);
                lp.height = maxHeight + 2;

                singleImage.setLayoutParams(lp);
                if (loadLocal) {
                    singleImage.setScaleType(ScaleType.CENTER);
                    // attList.size() is 1 here, so bindNoteImage uses its one-item branch unless a
                    // local file exists, which it loads directly.
                    bindNoteImage(singleImage, att, imgWidth * 2, imgHeight * 2, attList.size());
                } else {
                    bindNoteImage(singleImage, att, maxWidth, maxHeight, attList.size());
                }
                ViewGroup.LayoutParams lp1 = getLayoutParams();
                lp1.height = lp.height;

            } else {
                singleImage.setVisibility(View.GONE);
                imagesLayout.setVisibility(View.VISIBLE);
                if (itemCount > 3) {//大于单行显示数量
                    imagesLayout2.setVisibility(View.VISIBLE);
                    imgCount = 6;
                    lineCount = 2;
                } else {
                    imagesLayout2.setVisibility(View.GONE);
                }
                // Half-width tiles for two tiles; third-width tiles for three or more.
                int itemWidth = halfGridSize;
                if (itemCount > 2) {
                    itemWidth = thirdGridSize;//网格图片宽度
                    image3.setVisibility(GONE);
                } else {
                    image2.setVisibility(GONE);
                    image3.setVisibility(GONE);
                }

                if (hasVideo) {//附件视频，视频显示在第一个位替换图片
                    videoLayout.setVisibility(VISIBLE);
                    // Only attachments.get(0) is shown beside the images; the remaining
                    // attachments are ignored on this path.
                    Attachment attachment = attachments.get(0);
                    videoLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                return;
                            }
                            if (shouldConfirmMobileData(attachment)) {
                                showNoWifiDialog(attachment);
                            } else {
                                startVideoActivity(attachment);
                            }
                        }
                    });
                    videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (operateCallbacks != null) {
                                return operateCallbacks.onItemLongClick();
                            }
                            return true;
                        }
                    });
                    ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
                    lp.height = itemWidth;
                    lp.width = itemWidth;
                    ViewGroup.LayoutParams lp2 = videoLayout.getLayoutParams();
                    lp2.width = itemWidth;
                    lp2.height = itemWidth;

                    // imgCount becomes one or two, because the capped count includes the video
                    // tile.
                    imgCount = itemCount - 1;
                    videoTime.setText(formatDuration(attachment));
                    videoSize.setText(formatFileSize(attachment));
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    }
                    // The grid cover goes through toClampedUrl with 320; for unknown types the URL
                    // and sizes remain the empty values from the top of the method.
                    ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                            videoHeight, 320), videoCover, R.drawable.bg_img_default,
                            R.drawable.bg_img_default, itemWidth, itemWidth);
                }

                ImageView imageView = null;
                ViewGroup.LayoutParams lp = null;
                // Grid images receive the full list size, so with two or more images bindNoteImage
                // compares tile size and requested size to pick the clamped or fitted URL.
                for (int i = 0; i < imgCount; i++) {
                    imageView = imageViews[i];
                    imageView.setScaleType(ScaleType.CENTER_CROP);
                    lp = imageView.getLayoutParams();
                    lp.height = itemWidth;
                    lp.width = itemWidth;
                    imageView.setLayoutParams(lp);
                    // Without a video, four images sit two by two, with slot 2 as a blank
                    // placeholder.
                    if (itemCount == 4 && i >= 2) {//4张图片特殊处理
                        if (i == 2) {//占位
                            imageView.setVisibility(View.INVISIBLE);
                        } else {//显示，绑定图片
                            int position = i - 1;
                            if (position < attList.size()) {
                                NoteImage att = attList.get(position);
                                int imgWidth = att.getWidth();
                                int imgHeight = att.getHeight();
                                String localPath = att.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {
                                    File localImg = new File(localPath);
                                    if (imgWidth == 0 && imgHeight == 0) {
                                        if (localImg != null && localImg.isFile()) {
                                            loadImageSize(att);
                                            imgWidth = att.getWidth();
                                            imgHeight = att.getHeight();
                                        }
                                    }
                                }

                                if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                                    imageView.setScaleType(ScaleType.CENTER);
                                    bindNoteImage(imageView, att, imgWidth * 2, imgHeight * 2, attList.size());
                                } else {
                                    bindNoteImage(imageView, att, lp.width, lp.height, attList.size());
                                }
                            } else {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }
                        continue;
                    }

                    if (i < attList.size()) {
                        NoteImage att = attList.get(i);
                        int imgWidth = att.getWidth();
                        int imgHeight = att.getHeight();
                        String localPath = att.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            File localImg = new File(localPath);
                            if (imgWidth == 0 && imgHeight == 0) {
                                if (localImg != null && localImg.isFile()) {
                                    loadImageSize(att);
                                    imgWidth = att.getWidth();
                                    imgHeight = att.getHeight();
                                }
                            }
                        }

                        // A small image keeps CENTER scaling; its doubled request size leads
                        // bindNoteImage to a fitted URL at the stored size.
                        if (imgHeight * 2 < itemWidth || imgWidth * 2 < itemWidth) {
                            imageView.setScaleType(ScaleType.CENTER);
                            bindNoteImage(imageView, att, imgWidth * 2, imgHeight * 2, attList.size());
                        } else {
                            bindNoteImage(imageView, att, lp.width, lp.height, attList.size());
                        }
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
                // 两行图片，调整整个容器高度
                lp = getLayoutParams();
                // Container height is one tile, or two tiles plus the 5dp gap, set on the params
                // object in place.
                if (lineCount == 1) {//单行图片控件高度*1
                    lp.height = itemWidth;
                } else {//双行图片控件高度*2
                    lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
                }
            }

            // With images present, the marker follows choiceModel alone.
            if (choiceModel) {
                moreImage.setVisibility(View.VISIBLE);
            } else {
                moreImage.setVisibility(View.GONE);
            }

        } else {
            // No images: attachments alone decide the layout, and a null or empty list leaves
            // everything hidden from the reset above.
            singleImage.setVisibility(GONE);
            if (attachments != null && attachments.size() > 0) {
                int attachmentCount = attachments.size();
                if (attachmentCount == 1) {
                    Attachment attachment = attachments.get(0);
                    String url = "";
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        url = attVideo.getCoverUrl();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        url = attVideo.getCoverUrl();
                    }
                    // The lone video's frame comes from the cover URL's rw and rh parameters, with
                    // 720x1280 as the default and as the fallback for a 0 side.
                    String sw = Uri.parse(url).getQueryParameter("rw");//视频宽
                    String sh = Uri.parse(url).getQueryParameter("rh");//视频高
                    int imgWidth = 720;
                    int imgHeight = 1280;
                    if (!TextUtils.isEmpty(sw) && !TextUtils.isEmpty(sh)) {
                        imgWidth = Integer.parseInt(sw);
                        imgHeight = Integer.parseInt(sh);

                        if (imgWidth == 0) {
                            imgWidth = 720;
                        }

                        if (imgHeight == 0) {
                            imgHeight = 1280;
                        }
                    }

                    int maxWidth = 0;
                    int maxHeight = 0;
                    // Frame rules match the single image, without the small-image shrink step.
                    if (imgWidth == imgHeight) {//正方形
                        maxWidth = maxHeight = (int) (screenWidth * 0.6D);
                    } else if (imgHeight > imgWidth) {//高图
                        maxHeight = (int) (screenWidth * 0.65D);
                        maxWidth = imgWidth * maxHeight / imgHeight;
                        if (maxWidth <= (screenWidth * 0.5D)) {
                            maxWidth = (int) (screenWidth * 0.5D);   //容器最小宽度
                        }
                    } else if (imgWidth > imgHeight) {//宽图
                        maxHeight = (int) (screenWidth * 0.5D); //容器高度
                        maxWidth = imgWidth * maxHeight / imgHeight;    //容器高度决定容器宽度
                        if (maxWidth <= 0) {
                            maxWidth = 1;
                        }
                        if (maxWidth > maxImageSize) {//大于容器最大宽度
                            maxWidth = maxImageSize;
                        }
                    }

                    // Image views in the first row are hidden and imagesLayout is shown, leaving
                    // only the video tile visible there.
                    imagesLayout2.setVisibility(GONE);
                    image1.setVisibility(GONE);
                    image2.setVisibility(GONE);
                    image3.setVisibility(GONE);

                    imagesLayout.setVisibility(VISIBLE);
                    videoLayout.setVisibility(VISIBLE);
                    videoLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                return;
                            }
                            if (shouldConfirmMobileData(attachment)) {
                                showNoWifiDialog(attachment);
                            } else {
                                startVideoActivity(attachment);
                            }
                        }
                    });
                    videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (operateCallbacks != null) {
                                return operateCallbacks.onItemLongClick();
                            }
                            return true;
                        }
                    });
                    videoTime.setText(formatDuration(attachment));
                    videoSize.setText(formatFileSize(attachment));
                    ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
                    lp.height = maxHeight;
                    lp.width = maxWidth;
                    ViewGroup.LayoutParams lp2 = videoLayout.getLayoutParams();
                    lp2.width = maxWidth;
                    lp2.height = maxHeight;

                    ViewGroup.LayoutParams lp3 = getLayoutParams();
                    // The container is 2px taller than the video frame.
                    lp3.height = lp.height + 2;

                    if (attachment.getAttachmentType() == 29) {
                        AttVideo attVideo = attachment.getAtt_video();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    } else if (attachment.getAttachmentType() == 51) {
                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                        videoUrl = attVideo.getCoverUrl();
                        videoWidth = attVideo.getVideoWidth();
                        videoHeight = attVideo.getVideoHeight();
                    }
                    // The large cover asks for a fitted 720 URL at the frame size.
                    ImageLoader2.load(getContext(), ImageUrls.toFittedUrl(videoUrl, videoWidth,
                            videoHeight, 720),
                            videoCover, R.drawable.bg_img_default, R.drawable.bg_img_default,
                            maxWidth, maxHeight);
                } else {
                    int itemCount = 3;
                    int lineCount = 1;

                    imagesLayout.setVisibility(View.VISIBLE);
                    // Video grids switch to two rows at four or more attachments; itemCount here
                    // counts slots, 3 or 6.
                    if (attachmentCount > 3) {//大于单行显示数量
                        imagesLayout2.setVisibility(View.VISIBLE);
                        itemCount = 6;
                        lineCount = 2;
                    } else {
                        imagesLayout2.setVisibility(View.GONE);
                    }
                    int itemWidth = halfGridSize;
                    if (attachmentCount > 2) {
                        itemWidth = thirdGridSize;//网格图片宽度
                        videoLayout3.setVisibility(GONE);
                    } else {
                        videoLayout2.setVisibility(GONE);
                        videoLayout3.setVisibility(GONE);
                    }

                    // The local videoLayout and videoCover inside this loop shadow the fields;
                    // each slot's views come from the parallel arrays.
                    for (int i = 0; i < itemCount; i++) {
                        View videoLayout = videoLayouts[i];

                        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
                        lp.height = itemWidth;
                        lp.width = itemWidth;
                        videoLayout.setLayoutParams(lp);
                        // Four videos use the two-by-two pattern: slot 2 is cleared and blank, and
                        // slots 3 and 4 show attachments 2 and 3.
                        if (attachmentCount == 4 && i >= 2) {//4张图片特殊处理
                            if (i == 2) {//占位
                                videoLayout.setVisibility(View.INVISIBLE);
                                videoLayout.setOnClickListener(null);
                                videoLayout.setOnLongClickListener(null);
                            } else {//显示，绑定视频
                                int position = i - 1;
                                if (attachments == null || position >= attachments.size()) {
                                    videoLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    videoLayout.setVisibility(View.VISIBLE);
                                    Attachment attachment = attachments.get(position);
                                    videoLayout.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                                return;
                                            }
                                            if (shouldConfirmMobileData(attachment)) {
                                                showNoWifiDialog(attachment);
                                            } else {
                                                startVideoActivity(attachment);
                                            }
                                        }
                                    });
                                    videoLayout.setOnLongClickListener(new OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (operateCallbacks != null) {
                                                return operateCallbacks.onItemLongClick();
                                            }
                                            return true;
                                        }
                                    });

                                    ImageView videoCover = videoCovers[i];
                                    ViewGroup.LayoutParams lp1 = videoCover.getLayoutParams();
                                    lp1.height = itemWidth;
                                    lp1.width = itemWidth;
                                    videoTimes[i].setText(formatDuration(attachment));
                                    videoSizes[i].setText(formatFileSize(attachment));

                                    // An unknown type resets the shared URL and sizes, so a cover
                                    // from the previous slot is not requested again.
                                    if (attachment.getAttachmentType() == 29) {
                                        AttVideo attVideo = attachment.getAtt_video();
                                        videoUrl = attVideo.getCoverUrl();
                                        videoWidth = attVideo.getVideoWidth();
                                        videoHeight = attVideo.getVideoHeight();
                                    } else if (attachment.getAttachmentType() == 51) {
                                        AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                                        videoUrl = attVideo.getCoverUrl();
                                        videoWidth = attVideo.getVideoWidth();
                                        videoHeight = attVideo.getVideoHeight();
                                    } else {
                                        videoUrl = "";
                                        videoWidth = 0;
                                        videoHeight = 0;
                                    }

                                    ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                                            videoHeight, 320), videoCover,
                                            R.drawable.bg_img_default, R.drawable.bg_img_default,
                                            itemWidth, itemWidth);
                                }
                            }
                            continue;
                        }

                        // Regular slots show attachment i in slot i with its own duration and size
                        // labels.
                        if (attachments != null && i < attachments.size()) {
                            videoLayout.setVisibility(View.VISIBLE);
                            Attachment attachment = attachments.get(i);
                            videoLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CommonUtils.isFastClick(1000) || ImageLoader2.isNetworkBlocked(getContext())) {
                                        return;
                                    }
                                    if (shouldConfirmMobileData(attachment)) {
                                        showNoWifiDialog(attachment);
                                    } else {
                                        startVideoActivity(attachment);
                                    }
                                }
                            });
                            videoLayout.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (operateCallbacks != null) {
                                        return operateCallbacks.onItemLongClick();
                                    }
                                    return true;
                                }
                            });
                            ImageView videoCover = videoCovers[i];
                            ViewGroup.LayoutParams lp1 = videoCover.getLayoutParams();
                            lp1.height = itemWidth;
                            lp1.width = itemWidth;
                            videoTimes[i].setText(formatDuration(attachment));
                            videoSizes[i].setText(formatFileSize(attachment));

                            if (attachment.getAttachmentType() == 29) {
                                AttVideo attVideo = attachment.getAtt_video();
                                videoUrl = attVideo.getCoverUrl();
                                videoWidth = attVideo.getVideoWidth();
                                videoHeight = attVideo.getVideoHeight();
                            } else if (attachment.getAttachmentType() == 51) {
                                AttNoteVideo attVideo = attachment.getAtt_noteVideo();
                                videoUrl = attVideo.getCoverUrl();
                                videoWidth = attVideo.getVideoWidth();
                                videoHeight = attVideo.getVideoHeight();
                            } else {
                                videoUrl = "";
                                videoWidth = 0;
                                videoHeight = 0;
                            }

                            ImageLoader2.load(getContext(), ImageUrls.toClampedUrl(videoUrl, videoWidth,
                                    videoHeight, 320), videoCover,
                                    R.drawable.bg_img_default, R.drawable.bg_img_default,
                                    itemWidth, itemWidth);
                        } else {
                            // Unused slots become INVISIBLE and drop the click listener; the
                            // long-press listener was already cleared at the start of the method.
                            videoLayout.setVisibility(View.INVISIBLE);
                            videoLayout.setOnClickListener(null);
                        }
                    }

                    // 两行图片，调整整个容器高度
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if (lineCount == 1) {//单行图片控件高度*1
                        lp.height = itemWidth;
                    } else {//双行图片控件高度*2
                        lp.height = itemWidth * 2 + DisplayUtils.dipToPx(getContext(), 5);
                    }
                }
                // Only reached with a non-empty list; seven or more attachments show the marker,
                // since six tiles at most are drawn.
                if (attachments.size() > 6) {
                    moreImage.setVisibility(View.VISIBLE);
                } else {
                    moreImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lets the host react to long presses on video tiles. The returned value becomes the
     * onLongClick result, so returning true consumes the press.
     */
    public interface OperateItemCallbacks {

        boolean onItemLongClick();
    }
}
