/*
 * Renders one feed row for either a group topic (type 1) or a note (type 2) from a
 * DynamicDataInfo, and forwards taps to a DynamicEventListener set by the host. setDynamicDataInfo
 * first resets shared views, then calls bindTopicInfo or bindNoteInfo, then applies owner,
 * title_type and recommend rules that override what those helpers set, and finally wires the
 * bottom buttons. For notes it shows a sync badge, either straight from the UnreadCounter cache or
 * through a NoteSyncTask run on a shared executor. While attached to a window the view is
 * registered with EventBus and rebinds itself when a NoteStatusEvent names the note it shows.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;

import app.base.util.ViewFinder;
import app.contacts.ContactManager;
import app.lifecycle.FragmentLauncher;
import app.video.upload.UnreadCounter;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.core.mobile.theme.ThemeManager;
import app.attachment.popup.AttachmentPopupHelper;
import app.attachment.popup.DynamicEventListener;
import app.note.event.NoteStatusEvent;
import app.note.detail2.ReadUserFragment;
import app.note.store.NoteStore;
import app.media.HighlightUtils;
import topic.body.TopicFlowerFragment;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.group.select.GroupNavigator;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.core.AppConfig;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDynamicItemView extends LinearLayout {
    /**
     * Shared by every instance, so the sync lookups of all rows go through this one executor.
     */
    public static Executor sExecutor = ThreadPools.getExecutor();

    public RelativeLayout bottomLayout;
    public ViewGroup praiseLayout;
    public ViewGroup replyLayout;
    public ViewGroup shareLayout;
    public TextView praiseView;

    public TextView replyView;
    public LinearLayout privateIconLayout;
    public DynamicDataInfo dynamicInfo;
    /**
     * Set in onAttachedToWindow and cleared on detach; showUploadingSign ignores events while it
     * is false.
     */
    public boolean isAttached;

    /**
     * Shows or hides the latest-reply strip and the line under it as a pair; a null reply hides
     * both.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.VISIBLE);
            // The name gets a full-width colon appended before it is shown.
            String name = lastReply.getName() + "：";
            commentNameView.setText(name);
            commentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    // A puid of 0 or less is left out of the intent, so the profile screen then
                    // gets only the uid, which is always added.
                    if (lastReply.getPuid() > 0) {
                        intent.putExtra("puid", "" + lastReply.getPuid());
                    }
                    intent.putExtra("uid", "" + lastReply.getUid());
                    getContext().startActivity(intent);
                }
            });
            // Empty reply content shows a fixed placeholder text instead of smiley-processed
            // content.
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                commentView.setText("[图片]");
            } else {
                commentView.setText(SmileUtils.getSmiledText(getContext(), lastReply.getContent(), true));
            }
            commentTimeView.setText(ChatTimeFormatter.formatTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);
        }
    }

    public TextView creatorView;
    public TextView creator2View;
    public TextView timeView;
    public TextView noteTitleView;
    public TextView contentView;

    public ImageView praiseIcon;
    public DynamicItemImageAndVideoLayout imagesLayout;
    public AttachmentViewLayout forwardInfoLayout;

    public LinearLayout bottomButtonLayout;


    public View iconLayout;

    public TextView recommendView;
    public TextView notebookView;

    public TextView commentNameView;
    public TextView commentView;
    public TextView commentTimeView;
    public View commentLayout;
    public View bottomLineView;
    public TextView addFriendView;

    public View unitLayout;
    public TextView unitNameView;
    public ImageView downloadView;

    public TextView iconView;

    public TextView folderNameView;

    /**
     * When true, notebookView is hidden for topics and notes and gets no click listener.
     */
    public boolean fromNoteBook = false;
    public boolean fromHome = true;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view; the same holds for uiHandler.
     */
    public Handler handler = new Handler();
    public Context context;
    /**
     * bindNoteInfo compares this against "note_topic", "note" and "topic" to switch on the
     * notebook link and right-hand layout.
     */
    public String tag = "";
    public View contentLayout;//处理根据内容控件的显隐性处理topMargin
    /**
     * Recomputed on each bind and handed to the sync badge code as showNoteTopic, which decides
     * whether that code may toggle noteTopicLayout.
     */
    public boolean canOpenNote = false;

    public CircleImageView avatarView;
    public CircleImageView gaAvatarView;
    public ImageView attentionIcon;


    public StatisUserDataView flowerView;
    public TextView readCountView;

    public View rightLayout;
    public View dividerView;
    public TextView privateNoteView;

    public TextView noteTopicNameView;
    public View noteTopicLayout;
    /**
     * True only for the current user's own note with opened state 0; reset to false at the start
     * of each bind.
     */
    public boolean isPrivate;
    public View line1View;
    public View coverView;
    public View containerView;
    public TextView uploadingView;
    public Handler uiHandler = new Handler();
    public NoteStore noteManager;

    public ShareDynamicItemView(Context context) {
        this(context, null);
    }

    public ShareDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Static accessors to this row's state and views; SyncStatusUpdater reads the bound info and
     * the badge views through them.
     */
    public static DynamicEventListener getItemListener(ShareDynamicItemView view) {
        return view.itemListener;
    }

    public static DynamicDataInfo getDynamicInfo(ShareDynamicItemView view) {
        return view.dynamicInfo;
    }

    public static Context getViewContext(ShareDynamicItemView view) {
        return view.context;
    }

    public static View getNoteTopicLayout(ShareDynamicItemView view) {
        return view.noteTopicLayout;
    }

    public static TextView getUploadingView(ShareDynamicItemView view) {
        return view.uploadingView;
    }

    public static LinearLayout getPrivateIconLayout(ShareDynamicItemView view) {
        return view.privateIconLayout;
    }

    public static Handler getUiHandler(ShareDynamicItemView view) {
        return view.uiHandler;
    }

    /**
     * Opens the folder topic list for the given prefix folder on behalf of code outside this
     * class.
     */
    public static void openFolderFor(ShareDynamicItemView view, PrefixItem.PrefixFolder folder) {
        view.openFolder(folder);
    }

    /**
     * The login and current pairs are both read from the current account in init and are not
     * re-read on later binds.
     */
    public String currentUid, loginUid, loginPuid, currentPuid;
    public ContactManager friendManager;
    public View rightLayoutView;

    /**
     * Captures the account ids, inflates the row layout into this view, looks up the child views,
     * hides the parts that start hidden and applies theme colors. Every lookup must come after the
     * inflate call, since the children exist only once it has run.
     */
    private void init(Context context) {
        this.context = context;
        loginPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        loginUid = AccountManager.getInstance().getCurrentAccount().getUid();
        friendManager = ContactManager.getInstance(getContext());
        noteManager = NoteStore.getInstance(this.context);
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_new, this, true);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        gaAvatarView = (CircleImageView) findViewById(R.id.ga_avatar);

        iconLayout = findViewById(R.id.rl_icon);
        coverView = findViewById(R.id.cover);
        // The cover and the uploading badge start hidden; the sync code shows the badge when a
        // note needs it.
        coverView.setVisibility(View.GONE);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconView = (TextView) findViewById(R.id.iv_icon);
        downloadView = (ImageView) findViewById(R.id.ivDown);


        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        rightLayoutView = findViewById(R.id.rl_right);
        recommendView = (TextView) findViewById(R.id.tvRecommend);

        creatorView = (TextView) findViewById(R.id.tv_creator);
        creator2View = (TextView) findViewById(R.id.tv_creator2);
        timeView = (TextView) findViewById(R.id.tv_time);
        noteTitleView = (TextView) findViewById(R.id.tv_note_title);

        contentView = (TextView) findViewById(R.id.tv_note_content);
        folderNameView = (TextView) findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);


        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseView = (TextView) findViewById(R.id.tvPraise);
        replyView = (TextView) findViewById(R.id.tvReply);

        notebookView = (TextView) findViewById(R.id.tv_notebook);
        imagesLayout = (DynamicItemImageAndVideoLayout) findViewById(R.id.vg_images);
        forwardInfoLayout = (AttachmentViewLayout) ViewFinder.findView(this, R.id.view_forward_info);
        readCountView = (TextView) findViewById(R.id.tvReadCount);

        bottomLayout = (RelativeLayout) ViewFinder.findView(this, R.id.ll_bottom);

        unitLayout = findViewById(R.id.ll_unit);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);

        commentLayout = findViewById(R.id.llComment);
        commentNameView = (TextView) findViewById(R.id.tvCommentName);
        commentView = (TextView) findViewById(R.id.tvComment);
        commentTimeView = (TextView) findViewById(R.id.tvCommentTime);

        bottomLineView = findViewById(R.id.bottomLine);

        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        rightLayout = findViewById(R.id.llRight);
        dividerView = findViewById(R.id.view);
        noteTopicNameView = (TextView) findViewById(R.id.tv_Note_Topic);
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteView = (TextView) findViewById(R.id.tvPrivateNote);
        containerView = findViewById(R.id.container);
        uploadingView = (TextView) findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);

        // The right-hand layout and divider start hidden until a bind decides which of the two to
        // show.
        rightLayout.setVisibility(GONE);
        dividerView.setVisibility(GONE);
        currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        privateIconLayout = (LinearLayout) findViewById(R.id.iv_icon_private);

        bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_buttom_rlayout);
        unitNameView = (TextView) findViewById(R.id.tv_unit);
        line1View = findViewById(R.id.viewline1);
        applyThemeColors();
    }

    /**
     * Pulls theme-dependent colors and backgrounds through ThemeManager; it touches only colors,
     * so it can run again later without rebinding content.
     */
    public void applyThemeColors() {
        int backgroundId = ThemeManager.getResourceId(context, R.color.background);
        containerView.setBackgroundResource(backgroundId);

        noteTitleView.setTextColor(ThemeManager.getColor(context, R.color.ShareDynamicTitleItemColor));
        contentView.setTextColor(ThemeManager.getColor(context, R.color.ShareDynamicContentItemColor));
        timeView.setTextColor(ThemeManager.getColor(context, R.color.ShareDynamicTimeItemColor));
        commentView.setTextColor(ThemeManager.getColor(context, R.color.CommentTextColor2));
        avatarView.setBackgroundResource(ThemeManager.getResourceId(context, R.color.background));
    }

    public void setFromHomeDynamic(boolean fromHome) {
        this.fromHome = fromHome;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Must be set before setDynamicDataInfo: the values "10" and "12" change download,
     * right-layout, recommend and notebook-topic visibility during the bind.
     */
    public void setTitle_type(String title_type) {
        this.title_type = title_type;
    }

    public String title_type = "";

    /**
     * Every use of the listener is null-checked, so a row without one ignores taps.
     */
    public void setContentItemListener(DynamicEventListener itemListener) {
        this.itemListener = itemListener;
    }

    public DynamicEventListener itemListener;

    /**
     * Binds a feed item in a fixed order: reset views, bind type-specific content, apply owner and
     * title_type overrides, sync badge, then buttons. Later steps overwrite visibility set by
     * earlier ones, so moving a block changes what is shown.
     */
    public void setDynamicDataInfo(final DynamicDataInfo info) {
        dynamicInfo = info;

        int type = info.getType();
        int isRecom = info.getIsRecom(), recommend = info.getRecommend();
        // Resets every view a previous bind may have changed, since the same view can be bound to
        // another item or rebound by showUploadingSign.
        attentionIcon.setVisibility(GONE);
        downloadView.setVisibility(VISIBLE);

        privateNoteView.setVisibility(GONE);

        replyLayout.setVisibility(View.VISIBLE);
        praiseLayout.setVisibility(View.VISIBLE);

        iconView.setVisibility(View.GONE);

        notebookView.setVisibility(View.GONE);

        unitNameView.setVisibility(GONE);
        addFriendView.setVisibility(View.GONE);

        recommendView.setVisibility(GONE);
        recommendView.setText(R.string.btn_Recommend_text);

        bottomButtonLayout.setVisibility(View.VISIBLE);

        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        forwardInfoLayout.setVisibility(View.VISIBLE);
        // Clears the attachment context left by a previous item; bindNoteInfo sets the note source
        // again only when the note has attachments.
        forwardInfoLayout.setCurrentId(null);
        forwardInfoLayout.setFrom(-1);

        timeView.setVisibility(View.VISIBLE);
        unitNameView.setVisibility(GONE);
        uploadingView.setVisibility(View.GONE);

        contentLayout.setVisibility(View.VISIBLE);
        folderNameView.setOnClickListener(null);

        readCountView.setVisibility(View.GONE);

        String readStr = context.getString(R.string.pcenter_contents_addFocus);
        addFriendView.setText(readStr);

        isPrivate = false;
        // Type 1 is a group topic: the row shows the group logo, the topic creator and the group's
        // circle name.
        if (type == 1) {
            rightLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);

            iconView.setVisibility(GONE);

            privateIconLayout.setVisibility(View.GONE);
            Topic4Newest topic = info.getTopic();

            if (isRecom != 1) {
                iconView.setVisibility(GONE);
                iconView.setText("小组");
            }

            Group4Newest group = info.getCircle();
            // With attention 0 the follow button stays hidden but still gets a listener that
            // reports onDynamicOpened; with attention 1 both stay hidden.
            if (group != null) {
                if (group.getAttention() == 0) {
                    addFriendView.setVisibility(View.GONE);
                    attentionIcon.setVisibility(GONE);

                    addFriendView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemListener != null) {
                                itemListener.onDynamicOpened(info);
                            }
                        }
                    });

                } else if (group.getAttention() == 1) {
                    attentionIcon.setVisibility(GONE);
                    addFriendView.setVisibility(View.GONE);
                }
            }

            // Runs after the attention block and hides downloadView and attentionIcon again, so
            // the title_type "10" check below must follow it to show the download button.
            bindTopicInfo(topic, info.getCircle(), false);

            if (StringUtils3.isEqual(title_type, "10")) {
                downloadView.setVisibility(VISIBLE);
            }

            // For topics the recommend badge appears only when the item is recommended, title_type
            // is not "10" and the contact manager has no relation to the creator's puid; the
            // divider then replaces the right layout.
            if (recommend == 1 && !StringUtils3.isEqual(title_type, "10")) {
                if (friendManager.hasRelationByPuid(topic.getCreate_puid())) {
                    recommendView.setVisibility(View.GONE);
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }
                rightLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            NoteInfo note = info.getNote();
            bindNoteInfo(note, false);

            // Own note: no download button, the notebook topic is always shown, the right layout
            // appears unless title_type is "10", and opened state 0 marks the note private.
            if (StringUtils3.isEqual(note.getCreaterPuid(), currentPuid)) {
                downloadView.setVisibility(GONE);
                if (StringUtils3.isEqual(title_type, "10")) {
                    rightLayout.setVisibility(GONE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    rightLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                }
                canOpenNote = true;
                noteTopicLayout.setVisibility(View.VISIBLE);

                iconView.setVisibility(GONE);

                if (note.getOpenedState() == 0) {
                    privateIconLayout.setVisibility(View.VISIBLE);
                    isPrivate = true;
                } else if (note.getOpenedState() == 2) {
                    privateIconLayout.setVisibility(View.GONE);
                } else {
                    privateIconLayout.setVisibility(View.GONE);
                }

                String folderName = note.getNotebookName();
                // A note with no notebook cid is shown under a fixed root folder name instead of
                // its notebook name.
                if (StringUtils3.isEmpty(note.getNotebookCid())) {
                    folderName = "根目录";
                }
                noteTopicNameView.setText(folderName);
            } else {
                addFriendView.setVisibility(GONE);
                downloadView.setVisibility(GONE);

                if (StringUtils3.isEqual(title_type, "10")) {
                    rightLayout.setVisibility(GONE);
                    dividerView.setVisibility(View.VISIBLE);

                    if (!StringUtils3.isEqual(note.getCreaterPuid(), loginPuid)) {
                        downloadView.setVisibility(View.VISIBLE);
                    }

                    String unitName = note.getSchoolname();
                    // The unit name is shown only when it is non-empty and differs from the fixed
                    // name compared here.
                    if (!StringUtils3.isEmpty(unitName) && !StringUtils3.isEqual(unitName, "示例机构")) {
                        unitNameView.setVisibility(View.VISIBLE);
                        unitNameView.setText(unitName);
                    }
                } else {
                    rightLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                }
                privateIconLayout.setVisibility(View.GONE);

                noteTopicLayout.setVisibility(VISIBLE);
                canOpenNote = true;
                String topicName = note.getNotebookName();
                if (StringUtils3.isEmpty(note.getNotebookName())) {
                    topicName = "";
                }
                noteTopicNameView.setText(topicName);
            }
            // This replaces any listener bindNoteInfo set on the same layout. When notebooks are
            // enabled the note's creator gets onDynamicTagged and others get onDynamicMoved;
            // otherwise a toast is shown and the listener is not called.
            noteTopicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.notebookEnabled) {
                        if (StringUtils3.isEqual(info.getNote().getCreaterPuid(), currentPuid)) {
                            // 打标签
                            if (itemListener != null) {
                                itemListener.onDynamicTagged(info);
                            }
                        } else {
                            if (itemListener != null) {
                                itemListener.onDynamicMoved(info);
                            }
                        }
                    } else {
                        ToastUtils2.showToast(getViewContext(ShareDynamicItemView.this), "此单位不支持查看笔记本");
                    }
                }
            });

            // For notes the recommend badge ignores contact relations and follows only the
            // recommend flag and title_type.
            if (recommend == 1 && !StringUtils3.isEqual(title_type, "10")) {
                recommendView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(GONE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        // When fromNoteBook is false, notebookView keeps the visibility its type binder gave it
        // and taps on it report onDynamicMoved.
        if (type == 1 || type == 2) {
            attentionIcon.setVisibility(GONE);
            if (fromNoteBook) {
                notebookView.setVisibility(View.GONE);
            } else {
                notebookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onDynamicMoved(info);
                        }
                    }
                });
            }
        }

        // title_type "12" hides the unit row and recommend badge. For notes the topic layout stays
        // only if the notebook name set above is non-empty, which is why this block reads the text
        // back from noteTopicNameView after the type branches.
        if (StringUtils3.isEqual(title_type, "12")) {
            unitLayout.setVisibility(GONE);

            if (type == 2) {
                if (!StringUtils3.isEmpty(noteTopicNameView.getText().toString())) {
                    noteTopicLayout.setVisibility(VISIBLE);
                    canOpenNote = true;
                } else {
                    noteTopicLayout.setVisibility(GONE);
                    canOpenNote = false;
                }
            } else {
                canOpenNote = false;
                noteTopicLayout.setVisibility(GONE);
            }
            recommendView.setVisibility(GONE);
        }
        // Sync badge: a cached value other than -1 for the note cid is applied at once, while -1
        // starts a lookup through checkNoteSyncStatus.
        if (type == 2) {
            int existsType = UnreadCounter.getInstance().getUnreadCount(info.getNote().getCid());
            if (existsType == -1) {
                checkNoteSyncStatus(info, canOpenNote);
            } else {
                updateSyncState(existsType, info.getNote().getOpenedState(), canOpenNote);
            }
        }
        // Buttons are rewired on every bind; their handlers read dynamicInfo at tap time, so they
        // follow the latest bind.
        bindClickListeners();
    }

    /**
     * EventBus delivers this on the main thread. A status event for the note now bound causes a
     * full rebind, so the badge and related views are recomputed; events for other notes and for
     * topic rows are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteStatusEvent event) {
        if (!isAttached) {
            return;
        }
        if (dynamicInfo.getType() == 2 && StringUtils3.isEqual(dynamicInfo.getNote().getCid(), event.getCid())) {
            setDynamicDataInfo(dynamicInfo);
        }
    }

    /**
     * States 0 and 3 show "同步中", state 2 shows "未同步", and both hide the private icon and, when
     * showNoteTopic is true, the notebook topic. Any other value hides the badge, restores the
     * topic layout and shows the private icon for opened state 0. Example: state 3 with opened
     * state 0 still hides the private icon.
     */
    private void updateSyncState(int existsType, int openedState, boolean showNoteTopic) {
        if (existsType == 0 || existsType == 3) {
            if (showNoteTopic) {
                noteTopicLayout.setVisibility(View.GONE);
            }
            uploadingView.setText("同步中");
            privateIconLayout.setVisibility(View.GONE);
            uploadingView.setVisibility(View.VISIBLE);
        } else if (existsType == 2) {
            if (showNoteTopic) {
                noteTopicLayout.setVisibility(View.GONE);
            }
            privateIconLayout.setVisibility(View.GONE);
            uploadingView.setText("未同步");
            uploadingView.setVisibility(View.VISIBLE);
        } else {
            uploadingView.setVisibility(View.GONE);
            if (showNoteTopic) {
                noteTopicLayout.setVisibility(View.VISIBLE);
            }

            if (openedState == 0) {
                privateIconLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the note's creator, matched against the account's puid read at call time, gets a
     * background NoteSyncTask; for everyone else the no-badge state is applied at once, as in the
     * last branch of updateSyncState.
     */
    private void checkNoteSyncStatus(DynamicDataInfo info, final boolean showNoteTopic) {
        final DynamicDataInfo tempInfo = info;
        final int openedState = info.getNote().getOpenedState();
        if (StringUtils3.isEqual(info.getNote().getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            sExecutor.execute(new NoteSyncTask(this, tempInfo, showNoteTopic, openedState));
        } else {
            uploadingView.setVisibility(View.GONE);

            if (showNoteTopic) {
                noteTopicLayout.setVisibility(View.VISIBLE);
            }

            if (openedState == 0) {
                privateIconLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each bottom control passes the item bound at tap time to one listener callback: praise to
     * onDynamicRestored, reply to onDynamicTop, share to onDynamicExported, the last-reply strip
     * to onDynamicCollected, and download to onDynamicLongClick along with the tapped view.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDynamicRestored(getDynamicInfo(ShareDynamicItemView.this));
                }
            }
        });
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDynamicTop(getDynamicInfo(ShareDynamicItemView.this));
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDynamicExported(getDynamicInfo(ShareDynamicItemView.this));
                }
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDynamicCollected(getDynamicInfo(ShareDynamicItemView.this));
                }
            }
        });

        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDynamicLongClick(getDynamicInfo(ShareDynamicItemView.this), v);
                }
            }
        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        // Paired with the unregister call in onDetachedFromWindow; EventBus finds
        // showUploadingSign through its @Subscribe annotation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Collapses each run of blank lines into one newline and removes one leading and one trailing
     * newline; null, empty or whitespace-only text gives "". Example: "\n\na\n\n\nb\n" becomes
     * "\na\nb\n" after the regex, then "a\nb".
     */
    public static String trimBlankLines(String text) {
        if (StringUtils3.isEmpty(text)) {
            return "";
        }
        // Matches a line break followed by one or more lines that hold only whitespace; a single
        // line break between two text lines is left alone.
        Matcher m = Pattern.compile("(\r?\n(\\s*\r?\n)+)").matcher(text);
        String v = m.replaceAll("\n");
        if (StringUtils3.isEmpty(v.trim())) {
            return "";
        }
        // Only one newline is removed at each end; single newlines inside the text stay.
        if (!StringUtils3.isEmpty(v)) {
            if (v.charAt(0) == '\n') {
                v = v.substring(1, v.length());
            }
        }
        if (!StringUtils3.isEmpty(v)) {
            if (v.charAt(v.length() - 1) == '\n') {
                v = v.substring(0, v.length() - 1);
            }
        }
        return v;
    }

    /**
     * 设置话题动态
     */
    private void bindTopicInfo(final Topic4Newest topic, Group4Newest group, boolean isFromUnit) {
        // Topic rows show the group avatar and the second creator label instead of the user avatar
        // and first label; bindNoteInfo does the opposite, so each binder sets both pairs.
        avatarView.setVisibility(GONE);
        gaAvatarView.setVisibility(View.VISIBLE);
        creator2View.setVisibility(View.VISIBLE);
        creatorView.setVisibility(View.GONE);
        downloadView.setVisibility(GONE);
        attentionIcon.setVisibility(GONE);
        List<TopicImage> imgs = topic.getContent_imgs();
        // The attachment list is copied before it goes to the image layout and forwardInfoLayout,
        // so neither holds the topic's own list object.
        List attachmentInfos = topic.getAttachment();
        if (attachmentInfos != null) {
            attachmentInfos = new ArrayList<>(attachmentInfos);
        }

        imagesLayout.setData(imgs, topic.getContent_imgs_size(), attachmentInfos);
        // Text-only topics get more lines, with title 3, content 5 and folder 5; with images or
        // attachments these drop to 2, 3 and 3.
        if ((imgs == null || imgs.isEmpty()) && (attachmentInfos == null || attachmentInfos.isEmpty())) {
            noteTitleView.setMaxLines(3);
            contentView.setMaxLines(5);
            folderNameView.setMaxLines(5);
        } else {
            noteTitleView.setMaxLines(2);
            contentView.setMaxLines(3);
            folderNameView.setMaxLines(3);
        }

        if (group != null) {
            notebookView.setText(group.getName());
        }

        notebookView.setVisibility(View.VISIBLE);
        creator2View.setText(topic.getCreaterName());
        // The creator label opens the user's profile by creator id and puid, while the avatar,
        // which shows the group logo, reports onDynamicMoved instead.
        creator2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoActivity.startUserInfoWithPuid(getViewContext(ShareDynamicItemView.this), topic.getCreaterId() + "", topic.getCreate_puid());
            }
        });
        timeView.setText(ChatTimeFormatter.formatShort(topic.getUpdate_time(), getContext()));
        gaAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onDynamicMoved(getDynamicInfo(ShareDynamicItemView.this));
                }
            }
        });

        // The read count is shown only to the topic's creator, matched by uid or puid. Tapping
        // opens TopicFlowerFragment only when at least one person has read it; otherwise the
        // listener is cleared so a reused row does not keep an old one.
        if (StringUtils3.isEqual(topic.getCreaterId() + "", loginUid) || StringUtils3.isEqual(topic.getCreate_puid() + "", loginPuid)) {
            readCountView.setVisibility(View.VISIBLE);
            readCountView.setText(getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatCount(topic.getReadPersonCount()));
            if (topic.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", topic.getId() + "");
                        bundle.putString("uuid", topic.getUuid() + "");
                        bundle.putInt("readCount", topic.getReadPersonCount());
                        FragmentLauncher.startFragment(getViewContext(ShareDynamicItemView.this), TopicFlowerFragment.class, bundle);
                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(View.GONE);
            readCountView.setOnClickListener(null);
        }

        flowerView.setVisibility(GONE);

        if (group != null) {
            loadGroupLogo(group);
        }

        // Content is trimmed of blank lines before display; a non-blank title is shown highlighted
        // and pushes the content block down by 10dp.
        String content = trimBlankLines(topic.getContent());
        String title = topic.getTitle();

        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        if (StringUtils3.isBlank(title)) {
            noteTitleView.setVisibility(GONE);
            contentLp.topMargin = 0;
        } else {
            noteTitleView.setVisibility(View.VISIBLE);
            contentLp.topMargin = DisplayUtils.dpToPx(context, 10.0F);
            HighlightUtils.setHighlightedText(noteTitleView, title);

        }

        List<PrefixItem> prefix = topic.getPrefix();
        PrefixItem.PrefixFolder c = null;
        String folderName = null;
        // Only the first prefix is used, and only when its prefix type is 1; its folder supplies
        // both the shown name and the navigation target.
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1) {
            c = prefix.get(0).getPrefixFolder();
            folderName = c.folderName;
        }

        // The content block is hidden only when there is no prefix and no content; a non-folder
        // prefix with empty content keeps the block visible with contentView hidden.
        if ((prefix == null || prefix.isEmpty()) && StringUtils3.isEmpty(content)) {
            contentLayout.setVisibility(GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (StringUtils3.isEmpty(folderName)) {
                folderNameView.setVisibility(GONE);
            } else {
                folderNameView.setVisibility(View.VISIBLE);
                folderNameView.setText(folderName);
                final PrefixItem.PrefixFolder finalC = c;
                folderNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(finalC);
                    }
                });
            }
            if (!TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.VISIBLE);
                try {
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        // The folder name is prepended to the content and colored over its own
                        // characters only. Example: folder "Math" and content "notes" give
                        // "Mathnotes" with the color span on 0 to 4.
                        String allContent1 = folderName + content;
                        SpannableString spannableString = new SpannableString(allContent1);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffffff"));
                        spannableString.setSpan(span, 0, folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spannableString);
                    } else {
                        contentView.setText(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentView.setVisibility(GONE);
                // With no content, contentView shows the folder name alone when there is one.
                try {
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        contentView.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(folderName);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffffff"));
                        spannableString.setSpan(span, 0, folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spannableString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Attachments turn on the long-click popup; the flag passed is true when the current
        // account is not the topic's creator.
        if (attachmentInfos == null || attachmentInfos.isEmpty()) {
            forwardInfoLayout.setVisibility(GONE);
        } else {
            boolean containMyself = !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getCreate_puid());
            AttachmentPopupHelper.bindLayoutLongClickWithFlag(forwardInfoLayout, containMyself);

            forwardInfoLayout.setCurrentId(String.valueOf(topic.getId()));
            forwardInfoLayout.setVisibility(View.VISIBLE);
            forwardInfoLayout.setAttachmentListAt(attachmentInfos, 0);
        }

        // The latest reply may be null, in which case setLastReplyView hides the strip.
        setLastReplyView(topic.getLastReply());

        // A praise count of 0 or less shows the like label instead of a number; the reply count
        // below works the same way with the review label.
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        if (topic.getPraise_count() <= 0) {
            praiseView.setText(R.string.topic_like);

        } else {
            String likeCount = NumberFormatUtils.formatCount(topic.getPraise_count());
            praiseView.setText(likeCount);
        }

        if (topic.getReply_count() <= 0) {
            replyView.setText(R.string.topic_review);
        } else {
            String commentesCount = NumberFormatUtils.formatCount(topic.getReply_count());
            replyView.setText(commentesCount);
        }

        // Drawables are cleared because a note bind adds a down arrow to this view; the final text
        // is the circle name, replacing the group name set above.
        notebookView.setCompoundDrawables(null, null, null, null);
        notebookView.setText(topic.getCircleName());

        flowerView.setVisibility(GONE);
    }

    /**
     * Shows content highlighted and turns the first occurrence of the folder name into a link that
     * opens that folder; null or empty content hides the view. Example: content "see Math" with
     * folder "Math" at index 4 puts the span on 4 to 8. When the name does not occur, the view is
     * made visible and its text is left as it was.
     */
    private void setHighlightedText(String content, TextView contentTextView, final PrefixItem.PrefixFolder c, final DynamicDataInfo info) {
        if (content == null || StringUtils3.isEmpty(content.toString())) {
            contentTextView.setVisibility(GONE);
            return;
        } else {
            contentTextView.setVisibility(View.VISIBLE);
        }
        CharSequence sp = HighlightUtils.highlight(context, content);
        try {
            if (c != null && !StringUtils3.isEmpty(c.folderName)) {
                int i = content.indexOf(c.folderName);
                if (i < 0) {
                    return;
                }
                SpannableString spannableString = new SpannableString(sp);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openFolder(c);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };
                spannableString.setSpan(clickableSpan, i, c.folderName.length() + i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setText(spannableString);
            } else {
                contentTextView.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the movement method, so the text view no longer routes taps to link spans, and sets
     * the text again as a fresh SpannableString.
     */
    private void clearClickableSpans(TextView contentTextView) {
        CharSequence test = contentTextView.getText();
        try {
            SpannableString spannableString = new SpannableString(test);
            ClickableSpan clickableSpan = null;
            spannableString.setSpan(clickableSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTextView.setMovementMethod(null);
            contentTextView.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFolder(PrefixItem.PrefixFolder c) {
        // Opens the topic list of the folder's group; folderId is narrowed to int for the
        // navigator.
        GroupNavigator.openFolderTopicList(context, c.circleId, (int) c.folderId, c.folderName, null);
    }

    private void loadGroupLogo(Group4Newest group) {
        // Loads the group logo into the group avatar, with the default head portrait as the
        // placeholder.
        ImageLoader2.loadImage(getContext(), group.getLogo(), gaAvatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Fills the row from a note: user avatar and creator label, images, read count, title,
     * content, attachments, last reply, counts and the notebook link with a down arrow. isSelected
     * only picks the value 1 or 0 passed to flowerView.
     */
    private void bindNoteInfo(final NoteInfo note, boolean isSelected) {
        avatarView.setVisibility(View.VISIBLE);
        gaAvatarView.setVisibility(GONE);
        creator2View.setVisibility(GONE);
        creatorView.setVisibility(View.VISIBLE);
        creatorView.setMaxEms(6);
        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);
        // For the tags "note_topic", "note" and "topic" the right layout and notebook topic are
        // shown and a topic tap reports onDynamicMoved; setDynamicDataInfo may override both
        // afterwards.
        if (!StringUtils3.isEmpty(tag)) {
            if (tag.equals("note_topic") || tag.equals("note") || tag.equals("topic")) {
                rightLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);

                iconView.setVisibility(GONE);

                downloadView.setVisibility(GONE);
                attentionIcon.setVisibility(GONE);
                noteTopicNameView.setText(note.getNotebookName());
                noteTopicLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                            itemListener.onDynamicMoved(getDynamicInfo(ShareDynamicItemView.this));
                        }
                    }
                });
            }
        }

        List imgs = note.getImgs();
        List attachmentInfos = note.getAttachment();
        if (attachmentInfos != null) {
            attachmentInfos = new ArrayList<>(attachmentInfos);
        }

        // Same line limits as for topics, but folderNameView is left alone, since notes hide it
        // below.
        imagesLayout.setData(imgs, note.getImgs_size(), attachmentInfos);
        if ((imgs == null || imgs.isEmpty()) && (attachmentInfos == null || attachmentInfos.isEmpty())) {
            noteTitleView.setMaxLines(3);
            contentView.setMaxLines(5);
        } else {
            noteTitleView.setMaxLines(2);
            contentView.setMaxLines(3);
        }

        creatorView.setText(note.getCreaterName());
        // Both the creator name and the avatar open the creator's profile by puid only.
        creatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        timeView.setText(ChatTimeFormatter.formatShort(note.getUpdateTime(), getContext()));
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });

        // Flower data builds an Account for the note's creator, with sex set to -1, and passes it
        // with the count to flowerView.
        if (note.getFlowerData() != null) {
            final UserFlowerData count = note.getFlowerData().getCount();
            Account account = new Account();
            account.setUid(note.getCreaterId()); //被点赞用户id
            account.setName(note.getCreaterName()); //被点赞用户名称
            account.setPuid(note.getFlowerData().getPuid());
            account.setSex(-1);
            flowerView.setFlowerData(count, account, isSelected ? 1 : 0);
            flowerView.setVisibility(View.VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }

        // The read count appears only for the note's creator, matched by puid; tapping opens
        // ReadUserFragment with the note cid only when the count is positive.
        if (StringUtils3.isEqual(note.getCreaterPuid() + "", loginPuid)) {
            readCountView.setVisibility(View.VISIBLE);
            readCountView.setText(getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatCount(note.getReadPersonCount()));
            if (note.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        FragmentLauncher.startFragment(getViewContext(ShareDynamicItemView.this), ReadUserFragment.class, bundle);
                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(View.GONE);
            readCountView.setOnClickListener(null);
        }

        loadAvatar(note.getCreaterPic());

        String content = note.getContent();
        String title = note.getTitle();

        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        if (StringUtils3.isBlank(title)) {
            noteTitleView.setVisibility(GONE);
            contentLp.topMargin = 0;
        } else {
            noteTitleView.setVisibility(View.VISIBLE);
            contentLp.topMargin = DisplayUtils.dpToPx(context, 10.0F);
            HighlightUtils.setHighlightedText(noteTitleView, title);
        }

        // Content that is empty, or becomes empty after trimBlankLines, hides both contentView and
        // its layout. Example: "\n \n" trims to "", so both are hidden.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(GONE);
            contentLayout.setVisibility(GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            folderNameView.setVisibility(GONE);
            String temp = trimBlankLines(content);
            if (StringUtils3.isEmpty(temp)) {
                contentView.setVisibility(GONE);
                contentLayout.setVisibility(GONE);
            } else {
                HighlightUtils.setHighlightedText(contentView, temp);
            }
        }

        if (attachmentInfos == null || attachmentInfos.isEmpty()) {
            forwardInfoLayout.setVisibility(GONE);
        } else {
            boolean containMyself = !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), note.getCreaterPuid());
            AttachmentPopupHelper.bindLayoutLongClickWithFlag(forwardInfoLayout, containMyself);

            forwardInfoLayout.setCurrentId(note.getCid());
            // Notes tag the attachment layout with Codes.FROM_NOTE and the note cid; topics keep
            // the -1 set during the reset in setDynamicDataInfo.
            forwardInfoLayout.setFrom(Codes.FROM_NOTE);// 笔记标识
            forwardInfoLayout.setVisibility(View.VISIBLE);
            forwardInfoLayout.setAttachmentListAt(attachmentInfos, 0);
        }

        setLastReplyView(note.getLastReply());

        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        if (note.getPraise_count() <= 0) {
            praiseView.setText(R.string.topic_like);

        } else {
            String likeCount = NumberFormatUtils.formatCount(note.getPraise_count());
            praiseView.setText(likeCount);
        }

        if (note.getReply_count() <= 0) {
            replyView.setText(R.string.topic_review);
        } else {
            String commentesCount = NumberFormatUtils.formatCount(note.getReply_count());
            replyView.setText(commentesCount);
        }

        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.dynamic_down_arrow_ss);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        notebookView.setCompoundDrawables(null, null, drawable, null);
        notebookView.setText(note.getNotebookName());


        // flowerView ends hidden for notes too, whatever the flower block above chose, because
        // this line runs last.
        flowerView.setVisibility(GONE);
    }

    /**
     * 笔记和跟帖头像
     *
     * @param url
     */
    private void loadAvatar(String url) {
        // Loads the note creator's picture into the user avatar, with the default head portrait as
        // the placeholder.
        ImageLoader2.loadImage(getContext(), url, avatarView, R.drawable.icon_user_head_portrait);
    }

}
