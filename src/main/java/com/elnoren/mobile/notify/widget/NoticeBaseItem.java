/*
 * Shows one notice as a card: a title, sender and time, recipient and copy lists, read counts,
 * body text with links, an image strip and attachments. initViews inflates the layout and caches
 * every child view, and both constructors run it. setData then fills those views from a
 * NoticeInfo, and its order matters because later steps overwrite visibility and text set by
 * earlier ones. Names, images and the sender open other screens on tap: the user info page, the
 * image viewer, or a web page for the wallet link.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls2;
import app.attachment.popup.AttachmentPopupHelper;
import app.contacts.ContactManager;
import app.media.ImageUtils;
import app.media.TextEditHelper;
import app.media.WebViewLauncher;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.notice.popup.ClickableSpanMovement;
import app.util2.CommonUtils2;
import app.core.mobile.chat.time.ChatTimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class NoticeBaseItem extends RelativeLayout {

    public TextView titleView;
    public View senderNameLayout;
    public TextView senderNameView;
    public TextView senderTimeView;

    // 通知
    public View senderLayout;
    public TextView readCountView;

    // 我发的
    public TextView sendView;
    public View sendNameLayout;
    public TextView readerNamesView;
    public View toccLayout;
    public TextView toccNamesView;

    // 未读 已读 人数
    public View readerCountLayout;
    public TextView readerCountView;
    public View readLayout;

    public TextView contentView;
    //私信类型
    public TextView typeView;
    /**
     * Set to true by the content link callback in setData so other code can tell that a tap hit a
     * link in the body.
     */
    public boolean contentLinkClicked = false;

    public AttachmentViewLayout attachmentLayout;
    public NoticeInfo data;
    public Context context;

    public LayoutInflater inflater;
    /**
     * Rebuilt on each bindImages call; the image click listeners read this field when tapped, so
     * they always open the list from the latest bind.
     */
    public ArrayList<String> imageUrls;
    /**
     * Screen width minus 24 dp, computed in initViews and used as the widest size an image may be
     * shown at.
     */
    public int imageMaxWidth;
    public LinearLayout imageLayout;


    public NoticeBaseItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }


    /**
     * A null attachment list still clears the layout, so a reused item shows nothing stale.
     */
    private void setAttachments() {
        ArrayList<Attachment> attachments = data.getList_attachment();
        if (attachments == null) {
            attachmentLayout.setAttachmentList(null);
            return;
        }
        // True when the signed-in account's puid differs from the creator's puid; the creator puid
        // is turned into a string before the compare.
        boolean isNotMust = !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), data.getCreaterPuid() + "");
        AttachmentPopupHelper.bindLayoutLongClickWithFlag(attachmentLayout, isNotMust);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setAttachmentList(attachments);
    }

    /**
     * The steps run in order and some undo earlier ones: the reader count text is set in the
     * sender branch and then rewritten by the status check, and the reader count layout can be
     * hidden later by the source type or by extend param.
     */
    public void setData(final NoticeInfo data) {
        this.data = data;
        // The null data is still stored in the field before returning, and the views keep whatever
        // they showed before.
        if (data == null) {
            return;
        }
        // A title from the data wins; only an empty title falls back to a label chosen by source
        // type.
        if (StringUtils3.isEmpty(data.getTitle())) {
            if (data.getSourceType() == 1000) {//私信
                titleView.setText(getResources().getString(R.string.pcenter_letter));
            } else if (data.getSourceType() == 4000 ||
                    data.getSourceType() == 4001 ||
                    data.getSourceType() == 4002) {//审批
                titleView.setText(getResources().getString(R.string.pcenter_notice_shenpi));
            } else {
                titleView.setText(getResources().getString(R.string.message_notice));
            }
        } else {
            titleView.setText(data.getTitle());
        }

        readerCountLayout.setVisibility(View.VISIBLE);

        sendNameLayout.setVisibility(View.VISIBLE);
        // Gray is applied unless there is exactly one receiver; the same rule follows for the copy
        // list.
        if (this.data == null || this.data.getReceiverArray() == null || this.data.getReceiverArray().size() != 1) {
            readerNamesView.setTextColor(0xFF666666);
        }

        if (this.data == null || this.data.getTocc() == null || this.data.getTocc().size() != 1) {
            toccNamesView.setTextColor(0xFF666666);
        }

        // Counts above 100000 show as "100000+", so 100001 becomes "100000+" while exactly 100000
        // prints "100000".
        if (data.getCount_read() > 100000) {
            readCountView.setText("100000+");
        } else {
            readCountView.setText(data.getCount_read() + "");
        }
        // Uses the contact remark for the creator's puid when there is one, and the creator name
        // from the data otherwise.
        final String senderName = ContactManager.getInstance(context).getRemarkOrDefaultByPuid("" + data.getCreaterPuid(), data.getCreaterName());
        // Source types 10000 and 20000 hide the sender name, the receiver and copy rows and the
        // reader count row. They show the read layout instead, with a larger time text.
        if (data.getSourceType() == 10000 || data.getSourceType() == 20000) {
            senderNameView.setVisibility(View.GONE);
            sendNameLayout.setVisibility(View.GONE);
            toccLayout.setVisibility(View.GONE);
            readerCountLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.VISIBLE);
            senderTimeView.setTextSize(14);
        } else {
            senderNameView.setVisibility(View.VISIBLE);
            sendNameLayout.setVisibility(View.VISIBLE);
            // 统计人数
            readerCountView.setText(data.getCount_read() + "/" + data.getCount_all());
            readLayout.setVisibility(View.GONE);
            // The receiver row stays visible only when there is a receiver list and the receiver
            // string is not blank; otherwise it is hidden even though it was shown above.
            if (this.data != null && this.data.getReceiverArray() != null && !StringUtils3.isBlank(data.getReceiverStr())) {
                readerNamesView.setText(buildNamesText(this.data.getReceiverArray()));
            } else {
                sendNameLayout.setVisibility(View.GONE);
            }
            if (this.data != null && this.data.getTocc() != null && !StringUtils3.isBlank(data.getToccName())) {
                toccNamesView.setText(buildNamesText(this.data.getTocc()));
                toccLayout.setVisibility(View.VISIBLE);
            } else {
                toccLayout.setVisibility(View.GONE);
            }
        }

        senderNameView.setText(senderName);
        senderNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserInfo("" + data.getCreaterPuid());
            }
        });
        senderTimeView.setText(ChatTimeFormatter.formatTime(data.getInsertTime()));

        if (StringUtils3.isEmpty(data.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            String content = data.getContent();
            // Each carriage return becomes a newline, so "a\r\nb" becomes "a\n\nb". The result is
            // written back into data, so later reads of the content see it too.
            content = content.replaceAll("\r", "\n");
            data.setContent(content);
            SpannableString spannable = new SpannableString(content);
            if (data.getSourceType() == 3007) {
                // 为“我的钱包”文字添加点击链接
                highlightPurseLink(content, spannable);
            }
            // The wallet span, if any, is added to the spannable before it is handed over, so both
            // that span and the links this helper adds reach the text view.
            TextEditHelper.setLinkText(getContext(), contentView, spannable, new TextEditHelper.TextEditCallback() {
                @Override
                public void onLinkClick(String url) {
                    contentLinkClicked = true;
                }
            });
            contentView.setVisibility(View.VISIBLE);
        }

        // This replaces the count text set in the sender branch: status 0 or 1 shows read/all and
        // makes the row tappable, any other status shows only the read count and blocks taps.
        if (data.getStatus() == 0 || data.getStatus() == 1) {
            readerCountView.setText(data.getCount_read() + "/" + data.getCount_all());
            readerCountLayout.setClickable(true);
        } else {
            readerCountView.setText(data.getCount_read() + "");
            readerCountLayout.setClickable(false);
        }

        // Images and attachments are rebound on every call, so an item reused for another notice
        // drops the old ones.
        bindImages(data.getImgs());
        setAttachments();
        if (data.getSourceType() == 1000) {  //私信
            typeView.setText(R.string.message_original_letter);
        } else if (data.getSourceType() == 4000 ||
                data.getSourceType() == 4001 ||
                data.getSourceType() == 4002) {  //审批
            typeView.setText("审批申请");
            readerCountLayout.setVisibility(View.GONE);
        }
        if (null != data.getExtendParam()) {
            //showRead 为1时关闭阅读环节
            if (data.getExtendParam().getShowRead() == 1) {
                readerCountLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Must run before setData, because every view field used there is looked up here from the
     * inflated layout.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.create_notify_base_item, this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        senderLayout = findViewById(R.id.vg_sender);
        senderNameLayout = findViewById(R.id.vg_sender_name);
        senderNameView = (TextView) findViewById(R.id.tv_sender_name);
        senderTimeView = (TextView) findViewById(R.id.tv_sender_time);

        readLayout = findViewById(R.id.ll_read);
        readCountView = (TextView) findViewById(R.id.tv_sender);

        sendNameLayout = findViewById(R.id.vg_send_name);
        sendView = (TextView) findViewById(R.id.tv_send);
        readerNamesView = (TextView) findViewById(R.id.tv_reader_names);
        readerNamesView.setMovementMethod(ClickableSpanMovement.getInstance());
        readerNamesView.setHighlightColor(Color.TRANSPARENT);
        imageLayout = (LinearLayout) findViewById(R.id.llImage);
        readerCountLayout = findViewById(R.id.vg_reader_count);
        readerCountView = (TextView) findViewById(R.id.tv_reader_count);

        contentView = (TextView) findViewById(R.id.tvContent);
        attachmentLayout = (AttachmentViewLayout) findViewById(R.id.view_attachments);

        toccNamesView = (TextView) findViewById(R.id.tv_reader_names_cs);
        toccNamesView.setMovementMethod(ClickableSpanMovement.getInstance());
        toccNamesView.setHighlightColor(Color.TRANSPARENT);
        toccLayout = findViewById(R.id.vg_send_name_cs);

        typeView = (TextView) findViewById(R.id.tv_name);
        inflater = LayoutInflater.from(context);
        // The 24 dp is taken off the full screen width.
        imageMaxWidth = DisplayUtils.getScreenWidth(context);
        imageMaxWidth -= DisplayUtils.dpToPx(context, 24);

    }


    public NoticeBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Joins the names with "、" and returns an empty string for an empty list. Entries that are
     * null, or that have a null name, are skipped. A person of type 1 with a non-blank puid
     * becomes a tappable link, and any other person becomes plain text.
     */
    private CharSequence buildNamesText(ArrayList<NoticePersonnelInfo> receiverArray) {
        if (CommonUtils2.isAnyCollectionEmpty(receiverArray)) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String name;
        String puid;
        int type;
        for (NoticePersonnelInfo info : receiverArray) {
            if (info == null) continue;
            name = info.getName();
            type = info.getType();
            puid = info.getPuid();
            if (name != null) {
                if (type == 1 && !StringUtils3.isBlank(puid)) {//可点击查看用户信息
                    sb.append(createPuidLink(puid, name)).append("、");
                } else {
                    sb.append(name).append("、");
                }
            }
        }
        // Removes the one trailing "、" left after the last name; for example "A、B、" becomes "A、B".
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }

        SpannableString spanString = new SpannableString(sb);
        // The gray color covers the whole text, including the link names, because their spans draw
        // nothing of their own.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * The span covers the whole name, and a tap opens the user info page for the given puid.
     */
    private SpannableString createPuidLink(final String puid, String name) {
        SpannableString ss = new SpannableString(name);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUserInfo(puid);
            }

            // Left empty so the link keeps the text's own paint, with no link color or underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }

        };
        ss.setSpan(clickableSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    //打开用户信息页
    public void openUserInfo(String puid) {
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("puid", puid);
        getContext().startActivity(intent);
    }


    /**
     * Only the first place where the wallet label appears in the content becomes a blue link, and
     * a tap opens the wallet page in a web view.
     */
    private void highlightPurseLink(String content, SpannableString spannable) {
        String purse = context.getString(R.string.setting_myPurse);

        // If the label does not appear, the content is left without a span.
        int index = content.indexOf(purse);
        if (index != -1) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = ApiUrls2.getMyPurseUrl();
                    WebViewLauncher.openWebPage(getContext(), url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            };
            spannable.setSpan(span, index, index + purse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Inflates one image view per entry and sizes it from the thumbnail size. It records each full
     * image URL in the same order, so a tap on image i opens the viewer at index i.
     */
    private void bindImages(List<TopicImage> images) {
        this.imageUrls = new ArrayList<>();
        imageLayout.removeAllViews();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                final TopicImage image = images.get(i);
                View view = inflater.inflate(R.layout.topic_image, null);
                imageLayout.addView(view);
                ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
                int width = 0;
                int height = 0;
                // When the thumbnail height is not positive, the layout params are left as
                // inflated and 0 by 0 is passed to the loader.
                if (image.getLitHeight() > 0) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Wide images are stretched to the max width with their aspect ratio kept.
                    // With a max width of 1000, a 400x300 thumbnail (400 > 333) becomes 1000x750,
                    // while a 200x150 one keeps its own size.
                    if (image.getLitWidth() > imageMaxWidth / 3) {
                        params.width = imageMaxWidth;
                        params.height = imageMaxWidth * image.getLitHeight() / image.getLitWidth();
                    } else {
                        params.width = image.getLitWidth();
                        params.height = image.getLitHeight();
                    }
                    // Heights over the max texture size are clamped to it, and the width is scaled
                    // by the same ratio.
                    if (params.height > ImageUtils.getMaxTextureSize()) {
                        params.height = ImageUtils.getMaxTextureSize();
                        params.width = image.getLitWidth() * params.height / image.getLitHeight();
                    }
                    // A computed height of 0 is raised to 1.
                    if (params.height == 0) {
                        params.height = 1;
                    }
                    width = params.width;
                    height = params.height;
                    imageView.setLayoutParams(params);
                }
                imageUrls.add(image.getImgUrl());
                bindImage(i, imageView, image.getLitimg(), width, height);
            }
        }
        // The strip is hidden for a null or empty list, so no empty gap is left.
        if (images == null || images.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the thumbnail with a default placeholder at the size worked out in bindImages; a tap
     * opens the viewer at this image's index in imageUrls.
     */
    private void bindImage(final int position, ImageView imageView, String url, int imageWidth, int imageHeight) {
        ImageLoader2.loadImage(getContext(), url, imageView, R.drawable.ic_default_image, 0, imageWidth, imageHeight);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageViewer(position, imageUrls);
            }
        });
    }

    private void startImageViewer(int position, ArrayList<String> imageUrls) {
        // Returns without opening the viewer when CommonUtils.isFastClick(2000) is true.
        if (CommonUtils.isFastClick(2000)) {
            return;
        }
        TopicImageViewerActivity.launchWithUrlsEdit(context, imageUrls, position, true);
    }
}
