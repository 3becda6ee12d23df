/*
 * Renders one reply in a reply-detail list, together with its nested sub-replies, by inflating a
 * fixed layout into this vertical LinearLayout and filling it from a TopicReply in setData.
 * setData calls private helpers that each fill one region: author, time, praise, text with
 * @-mention and link spans, images, attachments, sub-replies and the top tag. Taps and
 * long-presses are sent to the TopicReplyListener, and long-presses open a popup menu built in
 * showReplyPopup. Callers should set the listener, replyMeId, searchContent and userAuth before
 * setData or before any user interaction, because the helpers and handlers read those fields then.
 * A view tag keyed by tag_on_long_clicked is shared between long-click handlers and clickable
 * spans, so that a long-press does not also fire the span's tap action.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.widget.CircleImageView;

import app.base.popup.PopupManager;
import app.contacts.SessionManager;
import app.core.util.BitmapUtil;
import app.base2.ThreadPools;
import app.capture.task.ChatUtil;
import app.study.mobile.drawable.TextBadgeDrawable;
import app.group.TopicReplyListener;
import app.widget.ToastUtils2;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.LinkifyUtil;
import app.net.http2.EmojiSpanParser;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 回复详情的列表项
 */
public class NoteReplyItem extends LinearLayout {
    public Context context;
    public CircleImageView avatar;
    public TextView author;
    public TextView organization;
    public View headerView;
    public LayoutInflater inflater;
    public SessionManager userNameHelper;
    public StatisUserDataView userFlower;
    public Button friendsButton;
    public Button praiseButton;
    public Button replyButton;
    public TextView floor;
    public TextView time;
    public RelativeLayout replyLayout;
    public RelativeLayout replyContentLayout;
    public TextView replyContent;
    public LinearLayout replyImages;
    public TextView topTag;
    public RelativeLayout bottomLayout;
    public RelativeLayout tagLayout;
    /**
     * Most click handlers call this without a null check, so it must be set before the user can
     * tap the row.
     */
    public TopicReplyListener replyListener;
    public ArrayList<ImageView> imageViews;
    public TextView updateTip;
    public View coverView;
    public LinearLayout subReplies;
    /**
     * Id of one sub-reply to highlight; setSubReply compares each sub-reply's id against it, so it
     * must be set before setData.
     */
    public int replyMeId;
    public TextView markView;
    /**
     * Both are overwritten from userAuth each time showReplyPopup runs with a non-null userAuth;
     * only replyAuth feeds the edit and delete decisions.
     */
    public ReplyAuth replyAuth;
    /**
     * Source of the reply permissions, read lazily when a popup opens rather than in setData.
     */
    public UserAuth userAuth;
    public OperationAuth operationAuth;
    public AttachmentViewLayout attachmentLayout;
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Used as the keyword to highlight in reply and sub-reply text; a value set after setData has
     * no effect until the next setData.
     */
    public String searchContent; //搜索的内容
    /**
     * Six minutes in milliseconds (6 × 60 × 1000 = 360000); replies younger than this get the
     * alternate time colour and badge colour.
     */
    public static final long REPLY_RECENT_WINDOW_MS = 6 * 60 * 1000L;

    public NoteReplyItem(Context context) {
        super(context);
        setContextAndInit(context);
    }

    public NoteReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContextAndInit(context);
    }

    /**
     * Both constructors route through here; context must be stored first because initViews builds
     * the inflater from it.
     */
    private void setContextAndInit(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Inflates item_topic_reply directly into this layout and caches every child the helpers use,
     * so each id looked up here must exist in that layout or the later calls fail.
     */
    public void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_topic_reply, this);
        avatar = (CircleImageView) findViewById(R.id.ivAvatar);
        author = (TextView) findViewById(R.id.tvAuthor);
        organization = (TextView) findViewById(R.id.tvOrganization);
        headerView = findViewById(R.id.rlReplyHeader);
        userFlower = (StatisUserDataView) findViewById(R.id.userFlower);
        friendsButton = (Button) findViewById(R.id.btnFriends);
        praiseButton = (Button) findViewById(R.id.btnPraise);
        replyButton = (Button) findViewById(R.id.btnReply);
        floor = (TextView) findViewById(R.id.tvFloor);
        time = (TextView) findViewById(R.id.tvReplyTime);
        replyLayout = (RelativeLayout) findViewById(R.id.rlReply);
        replyContentLayout = (RelativeLayout) findViewById(R.id.rlReplyContent);
        replyContent = (TextView) findViewById(R.id.tvReplyContent);
        replyImages = (LinearLayout) findViewById(R.id.llReplyImage);
        topTag = (TextView) findViewById(R.id.tvTopTag);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
        tagLayout = (RelativeLayout) findViewById(R.id.rlTag);
        updateTip = (TextView) findViewById(R.id.tvReplyEditTip);
        coverView = findViewById(R.id.viewCover);
        subReplies = (LinearLayout) findViewById(R.id.llSubReplies);
        markView = (TextView) findViewById(R.id.ivMark);

        attachmentLayout = (AttachmentViewLayout) findViewById(R.id.attachmentLayout);
        // Used in setData to swap the raw creator name for a contact remark when one exists.
        userNameHelper = SessionManager.getInstance(context);
    }

    /**
     * Builds a spannable copy of the text and colours each range reported by EmojiSpanParser,
     * where each key is used as the span start and its value as the span end.
     */
    private SpannableStringBuilder buildHighlightedText(String textContent) {
        SpannableStringBuilder spannableStringBuilder = null;
        SparseIntArray sparseIntArray = EmojiSpanParser.getEmojiPositions(textContent);
        spannableStringBuilder = new SpannableStringBuilder(textContent);
        spannableStringBuilder.setSpan(null, 0, textContent.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sparseIntArray != null && sparseIntArray.size() > 0) {
            for (int i = 0; i < sparseIntArray.size(); i++) {
                int pos = sparseIntArray.keyAt(i);//开始位置
                int emojiLength = sparseIntArray.get(pos);//结束位置
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
                spannableStringBuilder.setSpan(colorSpan, pos,
                        emojiLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Adds a clickable, coloured span over every occurrence of each display name of each @-target;
     * several names per target and several occurrences per name are all covered.
     */
    private void applyAtSpans(final SpannableStringBuilder spannableStringBuilder,
                              List<AtToInfo> atInfoList) {
        for (AtToInfo at : atInfoList) {
            final AtToInfo info = at;
            String[] array = info.getDisplayNames();
            for (int i = 0; i < array.length; i++) {
                String keyWord = array[i];
                int start = 0;
                while (start < spannableStringBuilder.length()) {
                    String oldStr = spannableStringBuilder.toString();
                    int keyWordIndex = oldStr.indexOf(keyWord, start);
                    if (keyWordIndex < 0) {
                        break;
                    }
                    // Resumes the search right after the current match: for "@Ann hi @Ann" and
                    // keyword "@Ann", the first match at 0 sets start to 4, the second at 8 sets
                    // start to 12, then indexOf returns -1 and the loop ends.
                    start = keyWordIndex + keyWord.length() - 1 + 1;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A long-press sets this tag just before the span would receive the
                            // release as a tap; skipping the action while it is set and then
                            // clearing it keeps a long-press from also opening the user's page.
                            if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                                replyListener.onTextSubmit(info.getUid(), info.getPuid());
                            }
                            widget.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    };
                    spannableStringBuilder.setSpan(clickableSpan,
                            keyWordIndex, keyWordIndex + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Appending a zero-width space makes the text end with a character that lies outside every
        // clickable span.
        if (spannableStringBuilder != null) {
            spannableStringBuilder.append("\u200b");
        }
    }

    /**
     * Fills every region in a fixed order; the reply is also stored as this view's tag, and the
     * row, header, reply button and reply area all send it to onReplyCopy.
     */
    public void setData(final TopicReply reply) {
        this.setTag(reply);
        ImageLoader2.displayImage(context, reply.getPhoto(),
                avatar, R.drawable.icon_user_head_portrait);
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onTextSubmit(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
            }
        });
//        结合通讯录显示备注名
        if (userNameHelper != null) {
            String title;
            // A non-zero puid is preferred for the remark lookup; otherwise the uid is used, and
            // both fall back to the creator name.
            if (reply.getCreaterPuid() != 0) {
                title = userNameHelper.getRemarkOrDefaultByPuid(reply.getCreaterPuid() + "", reply.getCreater_name());
            } else {
                title = userNameHelper.getRemarkOrDefaultByUid(reply.getCreater_id() + "", reply.getCreater_name());
            }
            author.setText(title);
        } else {
            author.setText(reply.getCreater_name());
        }

        organization.setText(reply.getCreaterFacility());
        // The organization line is hidden when blank or equal to one fixed facility name, and the
        // tag row offset is switched to match.
        if (StringUtils3.isBlank(reply.getCreaterFacility()) || StringUtils3.equals("示例公司", reply.getCreaterFacility())) {
            organization.setVisibility(GONE);
            setTagMargin(0);
        } else {
            organization.setVisibility(VISIBLE);
            setTagMargin(110);
        }
        setUserFlower(reply);
        setFriends(reply);
        floor.setText(reply.getFloor());
        setReplyTime(reply);
        setPraise(reply);
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyCopy(reply);
            }
        });
        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyCopy(reply);
            }
        });
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyCopy(reply);
            }
        });
        setReplyText(reply);
        setReplyImage(reply);
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            updateTip.setVisibility(GONE);
            updateTip.setText("");
        } else {
            updateTip.setText(reply.getUpdateText());
            updateTip.setVisibility(VISIBLE);
        }
        // showReplyPopup makes the cover visible and only the popup's dismiss hides it, so each
        // bind resets it to hidden.
        coverView.setVisibility(GONE);
        setSubReply(reply);
        // The whole-row listener checks for a null listener, unlike the header, reply button and
        // reply area listeners set above.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyCopy(reply);
                }
            }
        });
        setTopTag(reply);
        setAttachment(reply);
    }

    private void setAttachment(final TopicReply reply) {
        // Null or empty attachment lists hide the layout; otherwise the list is shown without a
        // tail view and a long-press opens the same reply menu as the text.
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(GONE);
        } else {
            List<Attachment> list = reply.getAttachment();
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(list);
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isLongClick, AttachmentView view) {
                    showReplyPopup(reply, null, replyContentLayout, replyContent, coverView);
                    // Returning false lets the attachment view go on handling the long-press after
                    // the menu opens.
                    return false;
                }
            });
            attachmentLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The friends button is always hidden; the reply argument is not read.
     */
    private void setFriends(TopicReply reply) {
        friendsButton.setVisibility(GONE);
    }

    /**
     * The icon reflects isPraise (0 gives the empty icon, any other value the praised one); a
     * count of zero or less shows no number.
     */
    private void setPraise(final TopicReply reply) {
        if (reply.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
        }
        if (reply.getPraiseCount() <= 0) {
            praiseButton.setText("");
        } else {
            praiseButton.setText(reply.getPraiseCount() + "");
        }
        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the praise button reports the reply through onReplyReport.
                replyListener.onReplyReport(reply);
            }
        });
    }

    /**
     * The flower statistics view is always hidden.
     */
    private void setUserFlower(TopicReply reply) {
        userFlower.setVisibility(GONE);
    }

    private void setReplyTime(TopicReply reply) {
        time.setText(ImageLoader2.formatTime(reply.getCreate_time()));
        // Age is measured from create_time in milliseconds: a reply created 5 minutes ago (300000
        // ≤ 360000) takes the second colour, one created 7 minutes ago takes the first.
        if (System.currentTimeMillis() - reply.getCreate_time() > REPLY_RECENT_WINDOW_MS) {
            time.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            time.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    /**
     * Takes a value in dp; 110 becomes 330 px on a density-3 screen, which is added as right
     * padding on the organization text and subtracted as the tag layout's left margin, so the two
     * overlap by the same amount; 0 removes both.
     */
    public void setTagMargin(int dmargin) {
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) tagLayout.getLayoutParams();
        int margin = DisplayUtils.dpToPx(context, dmargin);
        // Falls back to wrap-content margin params when the tag layout has none yet.
        if (param == null) {
            param = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        organization.setPadding(0, 0, margin, 0);
        param.leftMargin = -margin;
        tagLayout.setLayoutParams(param);
    }

    /**
     * 设置帖子的正文
     */
    private void setReplyText(final TopicReply topic) {
        // The text view is hidden only when there are no @-targets and the content is empty;
        // listeners are cleared too, so earlier handlers do not stay attached.
        if ((topic.getAtTo() == null || topic.getAtTo().isEmpty())
                && StringUtils3.isEmpty(topic.getContent())) {
            replyContent.setVisibility(GONE);
            replyContent.setText("");
            replyContent.setOnClickListener(null);
            replyContent.setOnLongClickListener(null);
        } else {
            // Any exception while building the spans is printed and swallowed, leaving the text
            // view's visibility as it was before this call.
            try {
                setReplyTextContent(topic);
                replyContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyCopy(topic);
                        }
                    }
                });
                replyContent
                        .setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showReplyPopup(topic, null, replyContentLayout, replyContent, coverView);
                                // Set after the popup opens so the clickable spans and link
                                // handler ignore the release of this same press.
                                v.setTag(R.id.tag_on_long_clicked, true);
                                return true;
                            }
                        });
                replyContent.setVisibility(VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setReplyTextContent(final TopicReply reply) {
        // A null content is written back into the reply object as an empty string, so later reads
        // of getContent on this reply see "" as well.
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        List<AtToInfo> atTo = reply.getAtTo();
        String content = reply.getContent();
        // Without @-targets the text gets keyword highlighting, linkify and smiley images; with
        // them, mention spans are added first and links are added through addLinks instead.
        if (atTo == null || atTo.isEmpty()) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            StringUtils3.highlightKeyword(spannableStringBuilder, searchContent, Color.parseColor("#FFFF0000"));
            LinkifyUtil.LinkListener mLinkListener = new LinkifyUtil.LinkListener() {
                @Override
                public void onPhoneClick(String uriString) {
                }

                @Override
                public void onLinkClick(String url) {
                    // Same long-press guard as the mention spans: a URL opens only when no
                    // long-press has just happened on replyContent.
                    if (replyContent.getTag(R.id.tag_on_long_clicked) == null) {
                        ChatUtil.openWebApp(context, url);
                    }
                    replyContent.setTag(R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onEmailClick(String uriString) {
                }
            };
            LinkifyUtil.linkify(spannableStringBuilder, mLinkListener, (Integer) null);
            Spannable span = SmileUtils.getSmiledText(context, spannableStringBuilder);
            replyContent.setMovementMethod(LinkMovementMethod.getInstance());
            replyContent.setText(span);
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            // Mention spans are applied to the raw content before keyword highlighting, so their
            // offsets refer to the unchanged text.
            applyAtSpans(spannableStringBuilder, atTo);
            spannableStringBuilder = StringUtils3.highlightKeyword(spannableStringBuilder, searchContent,
                    Color.parseColor("#FFFF0000"));
            // The text is set here and again after links and smileys are added below; the second
            // call is the one that stays.
            replyContent.setText(spannableStringBuilder);
            LinkifyUtil.LinkListener mLinkListener2 = new LinkifyUtil.LinkListener() {
                @Override
                public void onPhoneClick(String uriString) {
                }

                @Override
                public void onLinkClick(String url) {
                    if (replyContent.getTag(R.id.tag_on_long_clicked) == null) {
                        ChatUtil.openWebApp(context, url);
                    }
                    replyContent.setTag(R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onEmailClick(String uriString) {
                }
            };
            LinkifyUtil.addLinks(spannableStringBuilder, mLinkListener2);
            Spannable span = SmileUtils.getSmiledText(context, spannableStringBuilder);
            replyContent.setMovementMethod(LinkMovementMethod.getInstance());
            replyContent.setText(span);
        }
    }

    /**
     * 设置帖子的图片
     */
    private void setReplyImage(final TopicReply reply) {
        // Rebuilds the image strip from scratch on each bind; each thumbnail opens a preview at
        // its own index and a long-press opens the reply menu.
        final List<TopicImage> images = reply.getImg_data();
        replyImages.removeAllViews();
        if (images == null || images.isEmpty()) {
            replyImages.setVisibility(GONE);
        } else {
            final ArrayList<TopicImage> imgs = new ArrayList<TopicImage>();
            // Available width is the screen width minus 80 dp; on a 1080 px, density-3 screen that
            // is 1080 − 240 = 840 px.
            int screenWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 80);
            for (int i = 0; i < images.size(); i++) {
                final int position = i;
                TopicImage image = images.get(i);
                imgs.add(image);
                ImageView attachImage = new ImageView(context);
                attachImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                attachImage.setPadding(1, 1, 1, 1);
                attachImage.setBackgroundResource(R.drawable.bg_image_boder_d9d9d9);
                LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Height scaled to the available width while keeping the thumbnail's aspect ratio.
                int litImageHeight = (int) (((float) image.getLitHeight() / (float) image.getLitWidth()) * screenWidth);
                // With an available width of 840: a 600×400 thumbnail (wider than 280) becomes
                // 840×560; a 1200×900 one becomes 840×630; a 200×150 one keeps 200×150; a width of
                // exactly 840 matches neither scaling case and keeps its own size. A non-positive
                // height leaves the layout params unattached.
                if (image.getLitHeight() > 0) {
                    if (screenWidth > image.getLitWidth()
                            && image.getLitWidth() > screenWidth / 3) {
                        params.width = screenWidth;
                        params.height = litImageHeight;
                    } else if (screenWidth < image.getLitWidth()) {
                        params.width = screenWidth;
                        params.height = litImageHeight;
                    } else {
                        params.width = image.getLitWidth();
                        params.height = image.getLitHeight();
                    }
                    attachImage.setLayoutParams(params);
                }
                // The bottom margin is set on the same params object, so it takes effect only when
                // those params were attached in the branch above.
                params.setMargins(0, 0, 0, DisplayUtils.dpToPx(context, 13));
                ImageLoader2.displayImage(context, image.getLitimg(),
                        attachImage, R.drawable.bg_img_default);
                attachImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imgs holds every image of this reply in order, so position indexes the
                        // tapped one.
                        previewImages(imgs, position);
                    }
                });
                attachImage.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyPopup(reply, null, replyContentLayout, replyContent, coverView);
                        return true;
                    }
                });
                replyImages.addView(attachImage);
            }
            replyImages.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReplyCopy(reply);
                }
            });
            replyImages
                    .setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showReplyPopup(reply, null, replyContentLayout, replyContent, coverView);
                            return true;
                        }
                    });
            replyImages.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置回贴的回贴
     */
    private void setSubReply(final TopicReply reply) {
        // Inflates one item_sub_reply row per nested reply; each row gets its own text, images,
        // edit tip and cover, and long-presses pass this reply as the parent for edit callbacks.
        final List<TopicReply> replies = reply.getSecond_data();
        subReplies.removeAllViews();
        if (replies == null || replies.isEmpty()) {
            subReplies.setVisibility(GONE);
        } else {
            for (int i = 0; i < replies.size(); i++) {
                final TopicReply subReply = replies.get(i);
                final View itemView = inflater.inflate(R.layout.item_sub_reply, null);
                // The sub-reply whose id equals replyMeId gets a tinted background; every other
                // row is transparent.
                if (subReply.getId() == replyMeId) {
                    itemView.setBackgroundColor(Color.parseColor("#FFE9EEF4"));
                } else {
                    itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyListener.onReplyCopy(subReply);
                    }
                });
                subReplies.addView(itemView);
                final TextView textView = (TextView) itemView.findViewById(R.id.tvReply);
                final RelativeLayout imageLayout = (RelativeLayout) itemView.findViewById(R.id.rlImage);
                // This row-local cover shadows the field of the same name, so the popup opened
                // from a sub-reply dims only that row.
                final View coverView = itemView.findViewById(R.id.viewCover);
                coverView.setVisibility(GONE);
                final TextView updateTip = (TextView) itemView.findViewById(R.id.tvReplyEditTip);
                setReplyHeaderText(textView, subReply);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyListener.onReplyCopy(subReply);
                    }
                });
                textView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyPopup(subReply, reply, itemView, textView, coverView);
                        v.setTag(R.id.tag_on_long_clicked, true);
                        return true;
                    }
                });
                if (StringUtils3.isEmpty(subReply.getUpdateText())) {
                    updateTip.setVisibility(GONE);
                } else {
                    updateTip.setText(subReply.getUpdateText());
                    updateTip.setVisibility(VISIBLE);
                }
                setSubReplyImages(subReply, reply, imageLayout, itemView, textView, coverView);
            }
            subReplies.setVisibility(VISIBLE);
        }
    }

    /**
     * Builds one line "author 回复 recipient：content  time", with separate clickable and coloured
     * ranges, and replaces the time text with a badge image.
     */
    private void setReplyHeaderText(final TextView tvReply, final TopicReply subReply) {
        String author = subReply.getCreater_name();
        // A blank name becomes two spaces so the author's clickable span still covers at least one
        // character.
        if (StringUtils3.isBlank(author)) {
            author = "  ";
        }
        String recipient = "";
        String replyText = "";
        final TopicReply replyTo = subReply.getReplyTo();
        // The " 回复 recipient" part is added only when a reply-to target exists and is not the
        // sub-reply's own creator by puid; otherwise both strings stay empty and the colon follows
        // the author directly.
        if (replyTo != null && !String.valueOf(replyTo.getReplyToUid()).equals(subReply.getCreater_id()) && (subReply.getCreaterPuid() != replyTo.getReplyToPuid())) {
            recipient = replyTo.getReplyToName();
            if (StringUtils3.isBlank(recipient)) {
                recipient = "  ";
            }
            replyText = " 回复 ";
        }
        // For author "Li", recipient "Wang" and content "ok": "Li" is 0–2, " 回复 " is 2–6, "Wang"
        // is 6–10, "：" is at 10, and content starts at 11; showText is "Li 回复 Wang：ok  " (length
        // 15) and the time follows it.
        String showText = author + replyText + recipient + "：" + subReply.getContent() + "  ";
        String formatTime = ImageLoader2.formatTime(subReply.getCreate_time());
        // Uses ≤, so a sub-reply exactly six minutes old still counts as recent, the same boundary
        // setReplyTime uses.
        boolean inRecentWindow = System.currentTimeMillis() - subReply.getCreate_time() <= REPLY_RECENT_WINDOW_MS;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(showText + formatTime);
        // Tapping the author range opens that creator's page unless a long-press just happened; no
        // underline and a transparent background keep the name looking like plain text.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                    replyListener.onTextSubmit(subReply.getCreater_id() + "", subReply.getCreaterPuid() + "");
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, 0, author.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers only the recipient name; with no recipient the range is empty.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                    replyListener.onTextSubmit(replyTo.getReplyToUid() + "", replyTo.getReplyToPuid() + "");
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, (author + replyText).length(), (author + replyText + recipient).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //自己昵称颜色 #0099FF
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //回复 颜色 #666666
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), author.length(), (author + replyText).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //被回复人的昵称 颜色 #0099FF
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (author + replyText).length(), (author + replyText + recipient + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //回复内容 颜色 #666666
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (author + replyText + recipient + "：").length(), showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //文字背景颜色
        TextBadgeDrawable textBadgeDrawable = new TextBadgeDrawable(getContext());
        // The badge colour follows the same recency rule as the main reply's time colour.
        textBadgeDrawable.setTextSize(12);
        if (inRecentWindow) {
            textBadgeDrawable.setBadgeColor(Color.parseColor("#FFFF3333"));
        } else {
            textBadgeDrawable.setBadgeColor(Color.parseColor("#FFCCCCCC"));
        }
        textBadgeDrawable.setText(formatTime);
        int offset = DisplayUtils.dpToPx(getContext(), 3);
        // The extra 3 dp of height is added to the badge bounds before it is drawn to a bitmap.
        textBadgeDrawable.setBounds(0, 0, textBadgeDrawable.getIntrinsicWidth(), textBadgeDrawable.getIntrinsicHeight() + offset);
        Bitmap bitmap = BitmapUtil.drawableToBitmap(textBadgeDrawable);
        // The image span sits over the time characters, so the time is shown as the badge bitmap
        // while the underlying text still holds the formatted time.
        spannableStringBuilder.setSpan(new ImageSpan(getContext(), bitmap), showText.length(), (showText + formatTime).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Keyword highlighting runs after the fixed spans, and links and mentions are added after
        // that, so all of them sit on the same builder.
        spannableStringBuilder = StringUtils3.highlightKeyword(spannableStringBuilder, searchContent,
                Color.parseColor("#FFFF0000"));
        LinkifyUtil.LinkListener mLinkListener = new LinkifyUtil.LinkListener() {
            @Override
            public void onPhoneClick(String uriString) {
            }

            @Override
            public void onLinkClick(String url) {
                if (tvReply.getTag(R.id.tag_on_long_clicked) == null) {
                    ChatUtil.openWebApp(context, url);
                }
                tvReply.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void onEmailClick(String uriString) {
            }
        };
        LinkifyUtil.linkify(spannableStringBuilder, mLinkListener, (Integer) null);
        // Mention spans are added last here, after linkify, which is the reverse of the order used
        // for the main reply text.
        if (subReply.getAtTo() != null && !subReply.getAtTo().isEmpty()) {
            applyAtSpans(spannableStringBuilder, subReply.getAtTo());
        }
        Spannable span = SmileUtils.getSmiledText(context, spannableStringBuilder);
        tvReply.setText(span);
        tvReply.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置回帖回帖的图片
     */
    private void setSubReplyImages(final TopicReply subReply, final TopicReply parent, final View layout, final View itemView, final TextView textView, final View coverView) {
        // Shows up to three square thumbnails in the row's fixed image views, plus a "more" marker
        // when there are more than three.
        layout.setVisibility(GONE);
        final List<TopicImage> images = subReply.getImg_data();
        if (images == null || images.isEmpty()) {

        } else {
            ImageView iv0 = (ImageView) layout.findViewById(R.id.ivImage0);
            iv0.setVisibility(GONE);
            ImageView iv1 = (ImageView) layout.findViewById(R.id.ivImage1);
            iv1.setVisibility(GONE);
            ImageView iv2 = (ImageView) layout.findViewById(R.id.ivImage2);
            iv2.setVisibility(GONE);
            ImageView ivMore = (ImageView) layout.findViewById(R.id.ivMore);
            ivMore.setVisibility(GONE);
            // Each side is a third of the screen width minus 74 dp; on a 1080 px, density-3 screen
            // that is (1080 − 222) / 3 = 286 px.
            int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 74)) / 3;
            for (int i = 0; i < images.size() && i < 3; i++) {
                final int position = i;
                TopicImage image = images.get(i);
                ImageView imageView;
                if (i == 0) {
                    imageView = iv0;
                } else if (i == 1) {
                    imageView = iv1;
                } else if (i == 2) {
                    imageView = iv2;
                } else {
                    break;
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                setImageSize(imageView, width, width);
                final Uri uri = Uri.parse(image.getImgUrl());
                // File size is read from the full image URL's _fileSize query parameter.
                final String fileSize = uri.getQueryParameter("_fileSize");
                String imgUrl = image.getLitimg();
                // Images of at most 200 × 1024 = 204800 bytes load the full URL instead of the
                // thumbnail (150000 qualifies, 300000 does not); a non-numeric value makes
                // Long.parseLong throw.
                if (!StringUtils3.isBlank(fileSize) && Long.parseLong(fileSize) <= Long.parseLong("200") * 1024L) {
                    imgUrl = image.getImgUrl();
                }
                ImageLoader2.displayImage(context, imgUrl,
                        imageView, R.drawable.bg_img_default);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview receives the whole image list, including images beyond the
                        // three shown.
                        previewImages(images, position);
                    }
                });
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyPopup(subReply, parent, itemView, textView, coverView);
                        return true;
                    }
                });
                imageView.setVisibility(VISIBLE);
            }
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyListener.onReplyCopy(subReply);
                }
            });
            layout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showReplyPopup(subReply, parent, itemView, textView, coverView);
                    return true;
                }
            });
            if (images.size() > 3) {
                ImageView moreView = (ImageView) layout.findViewById(R.id.ivMore);
                moreView.setVisibility(VISIBLE);
            }
            layout.setVisibility(VISIBLE);

        }
    }

    /**
     * 弹出回复的悬浮view
     *
     * @param subReply 当前点击的回帖
     * @param parent   点击回帖所属的回复
     */
    public void showReplyPopup(final TopicReply subReply,
                               final TopicReply parent, View itemView, final TextView textView, final View coverView) {
        // Builds a focusable popup menu of copy, edit, delete and report entries chosen by content
        // and permissions, then places it above itemView and dims the given cover until it is
        // dismissed.
        View popView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout lineLayout = (LinearLayout) popView.findViewById(R.id.llItems);

        // The trailing true makes the popup focusable; together with the transparent background
        // and outside-touchable flag, a touch outside dismisses it.
        final PopupWindow pw = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);
        // Dismissing by any path, whether a button or an outside touch, hides the cover again.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(GONE);
            }
        });

        // True only when the content is not blank; it both enables the copy entry and tells later
        // entries whether an item is above them, so each hides its divider when it would be first.
        boolean needAddDivideLine = false;
        if (!StringUtils3.isBlank(subReply.getContent())) {
            needAddDivideLine = true;
        }
        //复制
        if (needAddDivideLine) {
            Button copyBtn = (Button) popView.findViewById(R.id.btn);
            copyBtn.setText(R.string.topiclist_code_Copy);
            copyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    if (subReply == null) {
                        return;
                    }
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setText(subReply.getContent());
                    ((ToastUtils2) null).showToast(context, R.string.copy_success_tip);
                }
            });
        }
        // When userAuth is set, both auth fields are refreshed from it on every popup.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        boolean edit = false;
        boolean delete = false;
        // The current account owns the reply when either uid or puid matches; owners can always
        // edit and delete, others only when replyAuth grants the matching flag as 1.
        if (StringUtils3.equals(subReply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.equals(subReply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            delete = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            delete = true;
        }

        if (StringUtils3.equals(subReply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid())
                || StringUtils3.equals(subReply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            edit = true;
        } else if (replyAuth != null && replyAuth.getUpdate() == 1) {
            edit = true;
        }
        //编辑
        if (edit) {
            View editview = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) editview.findViewById(R.id.btn1);
            View divideline1 = editview.findViewById(R.id.show_divler);

            // The divider is hidden only when there is no copy entry above, so the first visible
            // entry has no line on top.
            if (!needAddDivideLine) {
                divideline1.setVisibility(GONE);
            }
            lineLayout.addView(editview);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    replyListener.onReplyReplace(subReply, parent);
                }
            });
        }
        //删除
        if (delete) {
            View delview = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnDel = (Button) delview.findViewById(R.id.btn1);
            View delDivideLine = delview.findViewById(R.id.show_divler);
            // The delete divider is hidden only when neither copy nor edit precedes it.
            if (!needAddDivideLine && !edit) {
                delDivideLine.setVisibility(GONE);
            }

            lineLayout.addView(delview);
            btnDel.setText(R.string.common_delete);
            btnDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    confirmDelete(subReply);
                }
            });
        }

        //举报
        View reportView = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button reportbtn = (Button) reportView.findViewById(R.id.btn1);
        reportbtn.setText(context.getString(R.string.topic_Report));
        View divideline1 = reportView.findViewById(R.id.show_divler);

        // The report divider is hidden only when copy, edit and delete are all absent.
        if (!needAddDivideLine && !edit && !delete) {
            divideline1.setVisibility(GONE);
        }

        reportbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (replyListener != null) {
                    replyListener.onReplyClick(subReply);
                }
            }
        });

        // Report is added only for replies the current account does not own by uid or puid.
        if (!StringUtils3.equals(subReply.getCreater_id() + "", AccountManager.getInstance().getAccount().getUid()) &&
                !StringUtils3.equals(subReply.getCreaterPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
            lineLayout.addView(reportView);
        }
        //获取view的宽高
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popView.getMeasuredWidth();
        // The popup is measured with unspecified specs so its natural height is known before it is
        // placed.
        int height = popView.getMeasuredHeight();

        Rect frame = new Rect();
        if (null != itemView) {
            itemView.getGlobalVisibleRect(frame);
            // 弹窗显示在条目上方，且不低于最小顶部距离
            int popupTop = -height + frame.top;
            int minTop = DisplayUtils.dpToPx(getContext(), 30);
            // popupTop is the item's top minus the popup height: an item top of 500 px and popup
            // height of 150 px gives 350, while an item top of 100 gives −50, which is raised to
            // 30 dp (90 px at density 3).
            if (popupTop < minTop) {
                popupTop = minTop;
            }
            // Positions are taken from the top of the window that holds this view; the popup and
            // cover are shown only when itemView is non-null.
            pw.showAtLocation(this,
                    Gravity.TOP, 0, popupTop);
            coverView.setVisibility(VISIBLE);
            // The popup is also handed to PopupManager once it is showing.
            PopupManager.getInstance().showPopup(pw);
        }
    }

    /**
     * 删除某个回帖
     *
     * @param reply
     */
    public void confirmDelete(final TopicReply reply) {
        // Asks for confirmation first; only the confirm button reaches the listener's
        // onReplyDelete, and cancel just dismisses the dialog.
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessageText(context.getString(R.string.note_delete_reply));
        dialog.setCancelButton(R.string.comment_cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setConfirmButton(R.string.common_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        replyListener.onReplyDelete(reply);
                    }
                });
        dialog.show();
    }

    /**
     * Stored directly, but showReplyPopup replaces it whenever userAuth is non-null.
     */
    public void setmOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyListener(TopicReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * 设置置顶显示标签
     *
     * @param reply 列表数据
     */
    public void setTopTag(TopicReply reply) {
        // Only a top value of exactly 1 shows the tag.
        topTag.setVisibility(reply.getTop() == 1 ? VISIBLE : GONE);
    }

    /**
     * Must be called before setData, because sub-reply highlighting is decided while the rows are
     * built.
     */
    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

    /**
     * Reuses the view's existing layout params, which the inflated sub-reply layout provides.
     */
    private void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams vp = imageView.getLayoutParams();
        vp.width = width;
        vp.height = height;
        imageView.setLayoutParams(vp);
    }

    /**
     * 预览图片
     *
     * @param list
     * @param position
     */
    private void previewImages(List<TopicImage> list, int position) {
        // Each image gets a fresh preview config with edit and showOpt set to 1 before the viewer
        // starts; these objects are modified in place, so the caller's list sees the same configs.
        for (TopicImage topicImage : list) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            topicImage.setConfig(config);
        }
        TopicImageViewerActivity.start(context, new ArrayList(list), position, true);
    }

    /**
     * Read only when a popup is opened, so it can be set or changed after setData.
     */
    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * Takes effect on the next setData, since highlighting is applied when text is built.
     */
    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

}
