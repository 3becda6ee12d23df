/*
 * Renders one shared-note card. initView inflates the item layout, looks up its child views once,
 * and wires the praise, reply, share and last-comment areas to an OnNoteItemActionListener.
 * setNoteInfo then fills those views from a NoteInfo and stores it in noteInfo, which those click
 * handlers read when tapped, so they report the item last bound. setNoteInfo splits the note's
 * attachments into two groups: the type 29/51 entries go to the image grid beside the note images,
 * and the position of the first other entry goes to the attachment list. It also sets title and
 * content line limits from what media is present, and the static stripBlankLines collapses blank
 * lines in the note body.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;

import app.contacts.ContactManager;
import app.base2.Codes;
import app.attachment.popup.AttachmentPopupHelper;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.media.HighlightUtils;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.common.image.loader.DisplayImageOptions2;
import app.util2.ImageLoader2;
import app.common.storage.PathUtils;
import app.net.http2.StringUtils3;
import app.base.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareNoteItemView extends LinearLayout {
    public Context context;

    public StatisUserDataView userFlower;
    //头像
    public CircleImageView avatar;
    // 姓名
    public TextView creatorName;
    public TextView organization;
    //时间
    public TextView timeText;
    //标题
    public TextView titleText;
    // 内容
    public TextView contentText;
    public ShareDynamicItemImageLayout imagesLayout;

    //笔记本名称
    public TextView notebookName;
    //附件组件
    public AttachmentViewLayout attachmentLayout;

    // 点赞
    public ImageView praiseIcon;
    public TextView praiseCount;
    public ViewGroup rlPraise;

     // 删除
    public TextView deleteButton;

    //评论
    public View commentLayout;
    public TextView commentName;
    public TextView commentText;
    public TextView commentTime;

    //评论
    public ViewGroup rlReply;
    public TextView replyCount;

    public ViewGroup rlShare;

    public View bottomLine;


    /**
     * Filled in initView from ContactManager; when it is null, setNoteInfo shows the creator name
     * from the note unchanged.
     */
    public ContactManager nameFormatter;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * May stay null; every handler checks it before calling, so taps are then ignored.
     */
    public OnNoteItemActionListener contentItemListener;
    /**
     * The NoteInfo last passed to setNoteInfo; the praise, reply, share and comment handlers read
     * it at tap time.
     */
    public NoteInfo noteInfo;

    /**
     * Read only inside setNoteInfo, so it must be set before binding; true hides the notebook name
     * row.
     */
    public boolean fromNoteBook = false;

    public Handler handler = new Handler();

    public ShareNoteItemView(Context context) {
        super(context);
        initView(context);
    }

    public ShareNoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setContentItemListener(OnNoteItemActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * With no picture URL, the avatar shows the default head. Otherwise it tries a synchronous
     * decode of the locally stored file for that URL, with RGB_565 and both caches off, and falls
     * back to an asynchronous load of the URL.
     */
    private void loadAvatar(final NoteInfo info) {
        //加载头像
        if (TextUtils.isEmpty(info.getCreaterPic())) {
            // Clearing the drawable lets the default head background show, instead of a bitmap
            // left from an earlier bind.
            avatar.setImageDrawable(null);
            avatar.setBackgroundResource(R.drawable.icon_user_head_portrait);
        } else {
            BitmapFactory.Options avatarLoadOptions = new BitmapFactory.Options();
            avatarLoadOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            DisplayImageOptions2 avatarOptions = new DisplayImageOptions2.Builder()
                    .cacheOnDisk(false)
                    .cacheInMemory(false)
                    .decodingOptions(avatarLoadOptions)
                    .build();

            StringBuilder sb = new StringBuilder();
            sb.append(info.getCreaterPic());
            final String avatarUrl = sb.toString();
            String avatarFilePath = PathUtils.getFilePath(avatarUrl);
            Bitmap bitmap = imageLoader.loadImageSync(avatarFilePath, avatarOptions);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            } else {
                // No local file decoded, so ImageLoader2.display loads the remote URL, with the
                // default head as placeholder.
                String iconUrl = info.getCreaterPic();
                ImageLoader2.display(getContext(), iconUrl, avatar, R.drawable.icon_user_head_portrait);
            }
        }
    }

    /**
     * Returns null for null or empty input; otherwise a new list, possibly empty, of the type 29
     * and 51 entries in their original order. Callers therefore test for both null and empty.
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return null;
        }

        ArrayList<Attachment> imageAttachments = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment item = attachments.get(i);
            if (item.getAttachmentType() == 29) {
                imageAttachments.add(item);
            } else if (item.getAttachmentType() == 51) {
                imageAttachments.add(item);
            }
        }
        return imageAttachments;
    }

    /**
     * Binds every part of the card from info and keeps it in noteInfo. The notebook, name and
     * avatar handlers set here capture info itself, so they act on this note even if noteInfo
     * changes later.
     */
    public void setNoteInfo(final NoteInfo info) {
        this.noteInfo = info;
        if (fromNoteBook){
            notebookName.setVisibility(GONE);
        } else {
            notebookName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentItemListener != null) {
                        // The label passed on is the notebook name with the creator's raw name in
                        // parentheses, not the contact remark shown in creatorName.
                        contentItemListener.onNotebookClick(info.getNotebookCid(), info.getNotebookName() + "(" + info.getCreaterName() + ")");
                    }
                }
            });
        }

        String createName = "";
        if (nameFormatter != null) {
            // Uses the contact remark stored for this creator id if there is one, else the name
            // from the note; the id is turned into a string by concatenation.
            createName = nameFormatter.getRemarkOrDefaultByUid("" + info.getCreaterId(), info.getCreaterName());
        } else {
            createName = info.getCreaterName();
        }
        creatorName.setText(createName);
        creatorName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("uid", info.getCreaterId());
                getContext().startActivity(intent);
            }
        });

        timeText.setText(ChatTimeFormatter.formatTime(info.getUpdateTime()));
        organization.setText(info.getSchoolname());
        //点击头像
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("uid", info.getCreaterId());
                getContext().startActivity(intent);
            }
        });
        if (info.getFlowerData() != null) {
            Account account = new Account();
            // StatisUserDataView takes an Account, so one is built from the creator's id and name
            // and the flower data's puid.
            account.setUid(info.getCreaterId());
            account.setName(info.getCreaterName());
            account.setPuid(info.getFlowerData().getPuid());
            userFlower.setFlowerData(info.getFlowerData().getCount(), account, 1);
            userFlower.setVisibility(VISIBLE);
        } else {
            userFlower.setVisibility(GONE);
        }

        userFlower.setVisibility(GONE);
        loadAvatar(info);

        new ContentItems(getContext()).setContentText(info.getContent());

        Pattern.compile(
                "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&#$%^&amp;*+?:_/=&lt;&#$%^&amp;*+?:_/=&lt;&gt;]*)?");
        String titleStr = "";
        if (!StringUtils3.isBlank(info.getTitle())) {
            titleStr = info.getTitle();
        }
        List<NoteImage> imgs = info.getImgs();
        ArrayList<Attachment> attachments = info.getAttachment();
        // Computed before the layout branches because it later decides whether the attachment list
        // shows and from which position.
        int imageAttachmentsIndex = findNonImageAttachmentIndex(attachments);
        ArrayList<Attachment> images = filterImageAttachments(attachments);
        // Three layouts: note images present, where the grid shows them plus any type 29/51
        // attachments; only attachments, where the grid shows just when some are type 29/51; or
        // neither, where the grid is hidden and the text gets more lines.
        if (imgs != null && !imgs.isEmpty()) {
            imagesLayout.setVisibility(VISIBLE);
            boolean isMoreImage = false;
            // True only when the image count exceeds six; imgs_size 8 gives true, 6 gives false.
            if (info.getImgs_size() > 6) {
                isMoreImage = true;
            }

            if (images != null && !images.isEmpty()) {
                imagesLayout.bindNoteImagesAndAttachments(imgs, images, isMoreImage);
            } else {
                imagesLayout.bindNoteImagesAndAttachments(imgs, (List<Attachment>) null, isMoreImage);
            }
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        } else if (attachments != null && !attachments.isEmpty()) {
            if (images != null && !images.isEmpty()) {
                imagesLayout.bindNoteImagesAndAttachments(null, images, false);
                imagesLayout.setVisibility(VISIBLE);
            } else {
                imagesLayout.setVisibility(GONE);
            }
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        } else {
            imagesLayout.setVisibility(GONE);
            // Without images or attachments, the text area grows from 2/3 to 3/5 lines for
            // title/content.
            titleText.setMaxLines(3);
            contentText.setMaxLines(5);
        }
        if (StringUtils3.isBlank(titleStr)) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            HighlightUtils.applyHighlight(titleText, titleStr);
        }
        String srcContent = info.getContent();
        // Content is hidden when null or empty, and also when stripBlankLines leaves nothing, e.g.
        // a body of only newlines and spaces.
        if (TextUtils.isEmpty(info.getContent())) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            String contentStr = stripBlankLines(srcContent);
            if (StringUtils3.isEmpty(contentStr)) {
                contentText.setVisibility(GONE);
            } else {
                HighlightUtils.applyHighlight(contentText, contentStr);
            }
        }

        if (attachments != null && !attachments.isEmpty()) {
            // Long-click handling on the attachment list depends on whether the signed-in
            // account's puid differs from the note creator's puid.
            boolean isOtherUser = !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    info.getCreaterPuid());
            AttachmentPopupHelper.bindLayoutLongClickWithFlag(attachmentLayout, isOtherUser);
            attachmentLayout.setCurrentId(info.getCid());
            attachmentLayout.setFrom(Codes.CODE_1);
        } else {
            attachmentLayout.setVisibility(GONE);
        }

        // 附件显示
        if (imageAttachmentsIndex != -1) {
            // This block sets the final visibility and can undo the GONE above. Types [29, 29, 5]
            // give position 2; eight entries all of type 29 give 6; three of type 29 give -1, so
            // the list is hidden.
            attachmentLayout.setVisibility(VISIBLE);
            attachmentLayout.setAttachmentListAt(attachments, imageAttachmentsIndex);
        } else {
            attachmentLayout.setVisibility(GONE);
        }

        setLastReplyView(info.getLastReply());

        // Any isPraise value other than 0 shows the praised icon.
        if (info.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Zero or negative counts show the label text instead of a number; reply count below works
        // the same way.
        if (info.getPraise_count() <= 0) {
            praiseCount.setText(R.string.topic_like);
        } else {
            praiseCount.setText(NumberFormatUtils.formatCount(info.getPraise_count()));
        }

        if (info.getReply_count() <= 0) {
            replyCount.setText(R.string.topic_review);
        } else {
            replyCount.setText(NumberFormatUtils.formatCount(info.getReply_count()));
        }

        notebookName.setText(info.getNotebookName());

    }


    /**
     * Inflates item_share_note straight into this view, so findViewById searches the card itself.
     * It must run before setNoteInfo, since every view field is assigned here.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_note, this);
        nameFormatter = ContactManager.getInstance(context);

        avatar = (CircleImageView) findViewById(R.id.ivAvatar);
        creatorName = (TextView) findViewById(R.id.tv_creator);
        organization = (TextView) findViewById(R.id.tvOrganization);
        timeText = (TextView) findViewById(R.id.tv_time);
        titleText = (TextView) findViewById(R.id.tv_note_title);
        contentText = (TextView) findViewById(R.id.tv_note_content);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCount = (TextView) findViewById(R.id.tvPraise);
        replyCount = (TextView) findViewById(R.id.tvReply);

        notebookName = (TextView) findViewById(R.id.tv_notebook);

        imagesLayout = (ShareDynamicItemImageLayout) findViewById(R.id.vg_images);
        commentLayout = findViewById(R.id.llComment);
        commentName = (TextView) findViewById(R.id.tvCommentName);
        commentText = (TextView) findViewById(R.id.tvComment);
        commentTime = (TextView) findViewById(R.id.tvCommentTime);

        bottomLine = findViewById(R.id.bottomLine);

        attachmentLayout = (AttachmentViewLayout) ViewFinder.findView(this, R.id.view_forward_info);

        rlPraise = (ViewGroup)findViewById(R.id.rlPraise);
        rlReply = (ViewGroup)findViewById(R.id.rlReply);
        rlShare = (ViewGroup)findViewById(R.id.rlShare);

        userFlower = (StatisUserDataView)findViewById(R.id.userFlower);

        // These handlers read the noteInfo field when tapped rather than capturing a value, so a
        // card rebound to another note reports the new one.
        rlPraise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onPraise(noteInfo);
                }
            }
        });

        rlReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onReply(noteInfo);
                }
            }
        });

        rlShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onShare(noteInfo);
                }
            }
        });

        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onComment(noteInfo);
                }
            }
        });


    }

    /**
     * A null reply hides both the comment row and the bottom divider; otherwise both show with
     * name, text and formatted time.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);
            commentName.setText(lastReply.getName() + "：");
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                // A reply with empty text shows the fixed placeholder "[图片]" instead.
                commentText.setText("[图片]");
            } else {
                commentText.setText(SmileUtils.getSmiledText(getContext(), lastReply.getContent(), true));
            }
            commentTime.setText(ChatTimeFormatter.formatTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }

    /**
     * Replaces each run of a line break plus blank lines with one '\n', then drops one leading and
     * one trailing '\n'. "\n\na\n  \nb\n" becomes "\na\nb\n" after the regex and "a\nb" after
     * trimming; null gives "".
     */
    public static String stripBlankLines(String content) {
        String txt;
        if (content != null) {
            Pattern pattern = Pattern.compile("(\\r?\\n(\\s*\\r?\\n)+)");
            Matcher matcher = pattern.matcher(content);
            txt = matcher.replaceAll("\n");
        } else {
            txt = "";
        }
        // Null or whitespace-only input returns "" here, so the charAt calls below always see a
        // string with at least one non-blank character.
        if (StringUtils3.isEmpty(txt.trim())) {
            return "";
        }

        if (!StringUtils3.isEmpty(txt)) {
            char firstChar = txt.charAt(0);
            if (firstChar == '\n') {
                txt = txt.substring(1, txt.length());
            }
        }

        if (!StringUtils3.isEmpty(txt)) {
            char lastChar = txt.charAt(txt.length() - 1);
            // Only a single '\n' is dropped at each end; a trailing "\r\n" keeps its '\r'.
            if (lastChar == '\n') {
                txt = txt.substring(0, txt.length() - 1);
            }
        }
        return txt;
    }

    /**
     * 返回第一个类型不是29或51的附件的位置；没有时，附件超过6个返回6，否则返回-1
     */
    private int findNonImageAttachmentIndex(List<Attachment> attachments) {
        int size = -1;
        if (attachments == null || attachments.isEmpty()) {
            return size;
        }

        for (int i = 0; i < attachments.size(); i++) {
            Attachment item = attachments.get(i);
            if (item.getAttachmentType() != 29 && item.getAttachmentType() != 51) {
                return i;
            }
        }
        if (attachments.size() > 6) {
            size = 6;
        }
        return size;
    }


    /**
     * Actions raised by the card. The first four receive the NoteInfo stored at tap time;
     * onNotebookClick receives the notebook cid and the composed notebook(creator) label.
     */
    public interface OnNoteItemActionListener {
        void onPraise(NoteInfo noteInfo);

        void onReply(NoteInfo noteInfo);

        void onShare(NoteInfo noteInfo);

        void onComment(NoteInfo noteInfo);

        void onNotebookClick(String cid, String name);
    }
}
