/*
 * A LinearLayout that inflates a note feed item, keeps its child views in public fields and fills
 * them from a NoteInfo. The constructors call initViews, which reads the signed-in account ids,
 * looks up every child view and applies theme colors. The host then calls setContentItemListener
 * and setNoteInfo. setNoteInfo first resets many views to a default state, then bindNote fills
 * author, time, counts, title, content, attachments and last reply. The click handlers read
 * noteInfo and the listener when clicked, so they always report the note bound most recently.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;

import app.base.util.ViewFinder;
import app.contacts.ContactManager;
import app.core.mobile.theme.ThemeManager;
import app.attachment.popup.NoteEventListener;
import app.note.detail2.ReadUserFragment;
import app.attachment.popup.AttachmentPopupHelper;
import app.note.store.NoteStore;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.media.HighlightUtils;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.base2.Codes;
import app.lifecycle.FragmentLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareCommomLogItemView extends LinearLayout {
    public TextView commentName;
    public TextView commentText;
    public TextView commentTime;
    public View commentLayout;
    public TextView uploadingText;
    public TextView iconText;
    public View dividerLine;
    public View bottomLine;
    public TextView privateNote;
    public TextView noteTopic;
    public TextView notebookName;
    public View noteTopicLayout;
    public LinearLayout privateIcon;
    public View divider;
    public View contentLayout;
    public LinearLayout bottomLayout;
    public View rightLayout;
    public ViewGroup replyLayout;
    public ViewGroup praiseLayout;
    public ViewGroup shareLayout;
    public ImageView praiseIcon;
    public TextView praiseCount;
    public TextView replyCount;
    public TextView folderName;
    public StatisUserDataView flowerView;
    public CircleImageView avatar;
    public CircleImageView gaAvatar;
    public TextView creatorName;
    public TextView creatorName2;
    public TextView timeText;

    public TextView contentText;
    public TextView titleText;
    public ImageView attentionIcon;
    public TextView addFriendButton;
    public ImageView downArrow;
    public View rightContainer;
    public View container;
    public TextView readCount;                           // 阅读数
    public TextView recommendButton;                     // 推荐
    public View iconLayout;
    public ContactManager imageManager;
    public NoteStore imageHelper;
    public NoteInfo noteInfo;
    public NoteEventListener contentListener;
    public Context context;
    /**
     * Captured once in initViews, so it keeps the account that was signed in when the view was
     * built.
     */
    public String selfPuid;
    public String selfUid;
    public View cover;
    public TextView unitName; 
    public View unitLayout;
    public RelativeLayout bottomContainer;
    public DynamicItemImageAndVideoLayout imageVideoLayout;
    public AttachmentViewLayout forwardInfoView;

    public boolean isRecommended = false;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow, false before the first attach.
     */
    public boolean attached;
    public Handler handler = new Handler();
    public String currentUid;
    public String currentPuid;

    public ShareCommomLogItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareCommomLogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setContentItemListener(NoteEventListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Resets visibility and text before binding so that state left by a previously bound note does
     * not carry over, then binds and installs the click handlers.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        attentionIcon.setVisibility(GONE);
        downArrow.setVisibility(GONE);
        privateNote.setVisibility(GONE);

        replyLayout.setVisibility(View.VISIBLE);
        praiseLayout.setVisibility(View.VISIBLE);

        // 默认状态下，文字或图片不可见
        iconText.setVisibility(View.GONE);
        notebookName.setVisibility(GONE);
        unitName.setVisibility(GONE);
        addFriendButton.setVisibility(View.GONE);
        recommendButton.setVisibility(View.GONE);
        recommendButton.setText(R.string.btn_Recommend_text);
        bottomLayout.setVisibility(View.VISIBLE);
        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        // Made visible here; bindNote hides it again when the note has no attachments.
        forwordInfoViewSetVisibility(View.VISIBLE);
        // Clears the id and uses -1 as the source so that a note without attachments keeps no
        // earlier note's values; bindNote sets both again when attachments exist.
        forwardInfoView.setCurrentId(null);
        forwardInfoView.setFrom(-1);

        timeText.setVisibility(View.VISIBLE);
        unitName.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        folderName.setOnClickListener(null);
        readCount.setVisibility(View.GONE);

        addFriendButton.setText("关注");
        // Passes false, so any flower data is bound with type 0.
        bindNote(noteInfo, false);

        // The handlers are recreated on every bind but read the note through getNoteInfo when
        // clicked.
        setClickListeners();
    }

    /**
     * Each handler checks the listener for null when clicked, so setContentItemListener may be
     * called before or after setNoteInfo; with no listener, clicks do nothing.
     */
    private void setClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onNoteRestored(getNoteInfo());
                }
            }
        });

        replyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onNoteTop(getNoteInfo());
                }
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onNoteExported(getNoteInfo());
                }
            }
        });

        commentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onNoteCollected(getNoteInfo());
                }
            }
        });

        downArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onNoteMenuClick(getNoteInfo(), v);
                }
            }
        });
    }

    NoteInfo getNoteInfo() {
        return noteInfo;
    }

    NoteEventListener getListener() {
        return contentListener;
    }

    /**
     * Returns the context passed to the constructor; it is used to launch the read-users fragment.
     */
    Context getHostContext() {
        return context;
    }

    /**
     * Must run before setNoteInfo, because it assigns every view field that setNoteInfo and
     * bindNote use.
     */
    private void initViews(Context cxt) {
        this.context = cxt;
        selfPuid = AccountManager.getInstance().getAccount().getPuid();
        selfUid = AccountManager.getInstance().getAccount().getUid();
        imageManager = ContactManager.getInstance(getContext());
        imageHelper = NoteStore.getInstance(context);
        // Inflating with this as the root attaches the children to this layout, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(
                R.layout.item_share_dynamic_new, this);
        avatar = (CircleImageView) this
                .findViewById(R.id.ivAvatar);
        gaAvatar = (CircleImageView) this
                .findViewById(R.id.ga_avatar);
        iconLayout = findViewById(R.id.rl_icon);
        cover = findViewById(R.id.cover);
        // Cover, uploading text, right layout and divider are hidden only here; setNoteInfo and
        // bindNote never change them, so they stay hidden.
        cover.setVisibility(GONE);
        attentionIcon = (ImageView) this
                .findViewById(R.id.ivAttention);
        iconText = (TextView) this.findViewById(R.id.iv_icon);
        downArrow = (ImageView) this.findViewById(R.id.ivDown);// 下拉图标

        addFriendButton = (TextView) findViewById(R.id.tvAddFriend);
        rightContainer = findViewById(R.id.rl_right);
        recommendButton = (TextView) findViewById(R.id.tvRecommend);

        creatorName = (TextView) this
                .findViewById(R.id.tv_creator);
        creatorName2 = (TextView) findViewById(R.id.tv_creator2);
        timeText = (TextView) this.findViewById(R.id.tv_time);

        titleText = (TextView) findViewById(R.id.tv_note_title);
        contentText = (TextView) this
                .findViewById(R.id.tv_note_content);// 内容
        folderName = (TextView) this.findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);

        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCount = (TextView) this.findViewById(R.id.tvPraise);
        replyCount = (TextView) this.findViewById(R.id.tvReply);

        notebookName = (TextView) this.findViewById(R.id.tv_notebook);
        imageVideoLayout = (DynamicItemImageAndVideoLayout) findViewById(R.id.vg_images);
        forwardInfoView = (AttachmentViewLayout) ViewFinder.findView(this,R.id.view_forward_info);

        readCount = (TextView) findViewById(R.id.tvReadCount);

        bottomContainer = (RelativeLayout) ViewFinder.findView(this,R.id.ll_bottom);
        unitLayout = findViewById(R.id.ll_unit);

        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);
        commentLayout = findViewById(R.id.llComment);
        commentName = (TextView) findViewById(R.id.tvCommentName);
        commentText = (TextView) this.findViewById(R.id.tvComment);
        commentTime = (TextView) this.findViewById(R.id.tvCommentTime);
        bottomLine = findViewById(R.id.bottomLine);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        rightLayout = findViewById(R.id.llRight);
        divider = findViewById(R.id.view);

        noteTopic = (TextView) this.findViewById(R.id.tv_Note_Topic);
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNote = (TextView) this.findViewById(R.id.tvPrivateNote);
        container = findViewById(R.id.container);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        uploadingText.setVisibility(View.GONE);
        rightLayout.setVisibility(GONE);
        divider.setVisibility(GONE);
        // Reads the same account ids as selfPuid and selfUid, again at construction time.
        currentPuid = AccountManager.getInstance().getAccount().getPuid();
        currentUid = AccountManager.getInstance().getAccount().getUid();
        privateIcon = (LinearLayout) findViewById(R.id.iv_icon_private);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);
        unitName = (TextView) findViewById(R.id.tv_unit);
        dividerLine = findViewById(R.id.viewline1);

        // Runs last because it needs container, titleText, contentText, timeText, commentText and
        // avatar, which are all assigned above.
        applyTheme();
    }

    /**
     * Public so that it can be called again to recolor the view. The backgrounds use resource ids
     * and the texts use colors, both resolved through ThemeManager.
     */
    public void applyTheme(){
        container.setBackgroundResource(ThemeManager.getResId(context, R.color.background));
        titleText.setTextColor(ThemeManager.getColor(context, R.color.ShareDynamicTitleItemColor));
        contentText.setTextColor(ThemeManager.getColor(context, R.color.ShareDynamicContentItemColor));
        timeText.setTextColor(ThemeManager.getColor(context, R.color.ShareDynamicTimeItemColor));
        commentText.setTextColor(ThemeManager.getColor(context, R.color.CommentTextColor2));
        avatar.setBackgroundResource(ThemeManager.getResId(context, R.color.background));
    }

    /**
     * Fills the views for one note; setNoteInfo is the only caller shown.
     */
    private void bindNote(final NoteInfo note, boolean isTopicContent) {
        avatar.setVisibility(View.VISIBLE);
        gaAvatar.setVisibility(View.GONE);
        creatorName2.setVisibility(View.GONE);
        creatorName.setVisibility(View.VISIBLE);
        creatorName.setMaxEms(6);
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);

        // A non-null attachment list is copied, so the view works on its own list rather than the
        // note's. A null list stays null and is passed on as null.
        List<NoteImage> imgList = note.getImgs();
        ArrayList<Attachment> attachmentList = note.getAttachment();
        if (attachmentList != null) {
            attachmentList = new ArrayList<>(attachmentList);
        }

        imageVideoLayout.setData(imgList, attachmentList);
        // If there are any images or attachments, the title is capped at 2 lines and the content
        // at 3; otherwise the caps are 3 and 5. For example, a note with one image gets 2 and 3.
        if((imgList != null && !imgList.isEmpty()) || (attachmentList != null && !attachmentList.isEmpty())){
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        }else{
            titleText.setMaxLines(3);
            contentText.setMaxLines(5);
        }

        creatorName.setText(note.getCreaterName());
        // Both the name and the avatar open UserInfoActivity with the creator's puid as the "puid"
        // extra.
        creatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        timeText.setText(ChatTimeFormatter.format(note.getUpdateTime()));
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // The Account is built from the creator id and name plus the flower data's puid. The
        // visibility chosen in this branch is overwritten by the statement that follows it.
        if (note.getFlowerData() != null){
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            account.setPuid(note.getFlowerData().getPuid());
            flowerView.setFlowerData(note.getFlowerData().getCount(), account, isTopicContent ? 1 : 0);
            flowerView.setVisibility(View.VISIBLE);
        }else {
            flowerView.setVisibility(View.GONE);
        }
        //我的文件夹和共读文件夹没有鲜花
        flowerView.setVisibility(View.GONE);

        // 阅读人数
        if (StringUtils3.isEqual("" + note.getCreaterPuid(), selfPuid)) {
            // Reached only when the creator's puid, turned into a string, equals the signed-in
            // puid. The label is the localized read prefix followed by the formatted count.
            readCount.setVisibility(View.VISIBLE);
            readCount.setText(getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatCount(note.getReadPersonCount()));

            // Clicking opens ReadUserFragment with the note id and the count only when the count
            // is positive. Otherwise the click handler is cleared so that the previous note's
            // handler is not kept.
            if (note.getReadPersonCount() > 0) {
                readCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        FragmentLauncher.startFragment(getHostContext(), ReadUserFragment.class, bundle);
                    }
                });
            } else {
                readCount.setOnClickListener(null);
            }
        } else {
            readCount.setVisibility(View.GONE);
            readCount.setOnClickListener(null);
        }

        // Uses icon_user_head_portrait as the placeholder image.
        loadAvatar(note.getCreaterPic());
        String content = note.getContent();
        String title = note.getTitle();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // With no title, the content block's top margin is 0; with a title it is 10dp, which sits
        // between the title and the content.
        if(StringUtils3.isBlank(title)){
            titleText.setVisibility(GONE);
            layoutParams.topMargin = 0;
        }else{
            titleText.setVisibility(VISIBLE);
            layoutParams.topMargin = DisplayUtils.dpToPx(context,10);
            HighlightUtils.applyHighlight(titleText,title);
        }
        // Empty content hides the whole content block. Content that cleanText reduces to nothing,
        // such as "\n \n", is hidden the same way.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            // folderName is hidden only when the content is non-empty; otherwise its visibility is
            // left as it was.
            folderName.setVisibility(View.GONE);
            content = cleanText(content);
            if(StringUtils3.isEmpty(content)) {
                contentText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }else {
                HighlightUtils.applyHighlight(contentText, content);
            }
        }

        // setNoteInfo made the attachment view visible, so it is hidden here when the list is null
        // or empty.
        if (attachmentList == null || attachmentList.isEmpty()) {
            forwordInfoViewSetVisibility(GONE);
        } else {

            // The download flag is true only when the signed-in puid, read fresh from
            // AccountManager, equals the creator's puid.
            boolean isShowDownloadBtn = true;
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),note.getCreaterPuid())) {
                isShowDownloadBtn = true;
            }else {
                isShowDownloadBtn = false;
            }
            AttachmentPopupHelper.bindLayoutLongClickWithFlag(forwardInfoView,isShowDownloadBtn);
            // The attachment view receives the note id, the note source code and the list,
            // starting at index 0.
            forwardInfoView.setCurrentId(note.getCid());
            forwardInfoView.setFrom(Codes.FROM_NOTE);
            forwardInfoView.setAttachmentListAt(attachmentList, 0);
        }

        setLastReplyView(note.getLastReply());

        // An isPraise value of 0 selects dynamic_prise; any other value selects dynamic_prised.
        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // A count of zero or less shows the label string instead of a number. For example, a
        // praise count of 0 shows topic_like, while a count of 5 shows the result of
        // NumberFormatUtils.formatCount(5).
        if (note.getPraise_count() <= 0) {
            praiseCount.setText(R.string.topic_like);
        } else {
            praiseCount.setText(NumberFormatUtils.formatCount(note.getPraise_count()));
        }

        if (note.getReply_count() <= 0) {
            replyCount.setText(R.string.topic_review);
        } else {
            replyCount.setText(NumberFormatUtils.formatCount(note.getReply_count()));
        }

        // setCompoundDrawables draws with the bounds already set on the drawable, so the bounds
        // are set to its minimum size first. notebookName itself stays hidden from setNoteInfo.
        Drawable drawable= getResources().getDrawable(R.drawable.dynamic_down_arrow_ss);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        notebookName.setCompoundDrawables(null, null, drawable, null);
        notebookName.setText(note.getNotebookName());
    }

    private void forwordInfoViewSetVisibility(int state) {
        forwardInfoView.setVisibility(state);
    }

    /**
     * A null reply hides the comment row and the bottom line. Otherwise the row shows the name
     * with a full-width colon, the content with emoticon codes converted by SmileUtils, or a fixed
     * placeholder when the content is empty, and the time formatted by formatTime.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            commentName.setText(lastReply.getName() + "：");
            if(StringUtils3.isEmpty(lastReply.getContent())){
                commentText.setText("[图片]");
            }else{
                commentText.setText(SmileUtils.getSmiledText(getContext(), lastReply.getContent(), true));
            }
            commentTime.setText(ChatTimeFormatter.formatTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * 两个以上换行变成一个，首尾的换行去掉
     */
    public static String cleanText(String content) {
        // Example: "\n\nA\n\n\nB\n" becomes "\nA\nB\n" after the replace, and then "A\nB" once the
        // leading and trailing newline are removed. At most one newline is removed at each end,
        // and spaces are kept.
        String result = "";
        if(content != null) {
            // The pattern needs at least two line breaks, which may be separated by whitespace; a
            // single "\n" or "\r\n" is not matched. Because \s also matches line breaks, a whole
            // run is replaced by one "\n".
            Pattern CR_LF_Pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher CR_LF_Matcher = CR_LF_Pattern.matcher(content);
            result = CR_LF_Matcher.replaceAll("\n");
        }
        // Null, empty or whitespace-only input returns "".
        if(StringUtils3.isEmpty(result.trim())){
            return "";
        }
        if(!StringUtils3.isEmpty(result) && (result.charAt(0) == '\n')){
            result = result.substring(1, result.length());
        }

        if(!StringUtils3.isEmpty(result) && (result.charAt(result.length()-1) == '\n')){
            result = result.substring(0, result.length()-1);
        }
        return result;
    }

    /**
     * Returns a new list of the type 29 and 51 attachments in their original order. An empty list
     * is returned when none match, and null is returned for null or empty input.
     */
    private ArrayList<Attachment> filterMediaAttachments(List<Attachment> attachmentList) {
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ArrayList<Attachment> mediaAttachments = new ArrayList<>();
            for (int i = 0; i < attachmentList.size(); i++) {
                Attachment attachment = attachmentList.get(i);
                if (attachment.getAttachmentType() == 29) {
                    mediaAttachments.add(attachment);
                } else if (attachment.getAttachmentType() == 51) {
                    mediaAttachments.add(attachment);
                }
            }
            return mediaAttachments;
        }
        return null;
    }

    /**
     * 找到第一个类型不为 29、51 的附件位置
     */
    private int getFirstNonMediaIndex(List<Attachment> attachmentList) {
        // Examples: types [29, 51, 7] give 2, [29, 51] gives 1, and [29] gives -1. Null or empty
        // input gives -1.
        int firstNonMediaIndex = -1;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (int i = 0; i < attachmentList.size(); i++) {
                Attachment attachment = attachmentList.get(i);
                if (attachment.getAttachmentType() == 29 ||
                        attachment.getAttachmentType() == 51) {
                    continue;
                } else {
                    firstNonMediaIndex = i;
                    break;
                }
            }
            if (firstNonMediaIndex < 0) {
                // 全部为 29、51 类型时，多于一个则取 1
                firstNonMediaIndex = attachmentList.size() > 1 ? 1 : -1;
            }
        }
        return firstNonMediaIndex;
    }

    /**
     * The placeholder drawable is shown while the image loads and when the url gives no image.
     */
    private void loadAvatar(String avatarUrl) {
            ImageLoader2
                    .loadImage(getContext(), avatarUrl, avatar, R.drawable.icon_user_head_portrait);
    }

}
