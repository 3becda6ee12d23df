/*
 * Renders one note as a list card. bindNote fills in the title, highlighted body text, time,
 * images and attachments, author, counters, notebook label and sync status, then wires click
 * listeners that forward to a ContentItemListener. Attachment strings are parsed in a background
 * task, and sync status is read from the store on a shared executor; both results are dropped if
 * the card has been rebound to another note by then. EventBus registration follows window attach
 * and detach, and a NoteStatusEvent for the bound cid rebinds the card. bindNote reads choiceMode
 * and showBottomBar, so set them before binding.
 */
package com.elnoren.mobile.note.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;

import app.base.util.ViewFinder;
import app.lifecycle.FragmentLauncher;
import e.g.i.e.e.c.TaskExecutor;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import app.video.upload.UnreadCounter;
import app.base2.ThreadPools;
import app.base2.TextSource;
import app.base2.Codes;
import app.note.event.NoteStatusEvent;
import app.core.feature.note.event.NoteBookSelectEvent;
import app.attachment.popup.AttachmentPopupHelper;
import app.note.detail2.ReadUserFragment;
import app.note.detail2.NoteListFragment;
import app.note.store.NoteBookDao;
import app.note.store.NoteDraftDao;
import app.note.store.NoteStore;
import app.media.HighlightUtils;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.attachment.AttachmentParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewNoteItem extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;

    public UserFlower friendFlower;//朋友的笔记上面的收藏点赞树
    /**
     * The note currently bound. Async callbacks compare against it by identity to drop results
     * meant for a previous binding. bindNote always sets it, converting a plain Note when needed.
     */
    public NoteInfo noteInfo;
    public CircleImageView avatarView;
    public TextView creatorText;

    public StatisUserDataView userFlowerView;
    public TextView timeText;
    public View coverView;
    public TextView titleText;
    public TextView contentText;

    public View topView;

    public View line1;

    public View viewLine1;
    public LinearLayout privateIconLayout;

    public View tagView;
    public TextView tagText;
    public TextView uploadingText;    //同步中
    public TextView topTagText;

    public ViewGroup bottomLayout;
    public ImageView praiseIcon;
    public TextView praiseText;
    public ViewGroup praiseLayout;
    public TextView replyText;
    public TextView readCountText;
    public ViewGroup replyLayout;
    public ViewGroup shareLayout;
    public DynamicItemImageAndVideoLayout imagesLayout;
    public LinearLayout llContainer;
    public View contentContainer;
    // 附件占位View
    public AttachmentViewLayout attachmentLayout;

    /**
     * Set on window attach and cleared on detach; showUploadingSign ignores events while it is
     * false.
     */
    public boolean attached;
    /**
     * When true, every touch is intercepted, the checkbox is shown, listener callbacks are skipped
     * and attachment long-click popups are not bound.
     */
    public boolean choiceMode;
    public NoteBookDao folderManager;
    public CheckBox selectCheckBox;
    public TextView noteBookText;
    public ContentItemListener contentItemListener;
    public boolean showBottomBar = true; // 是否显示底部操作栏
    /**
     * Kept so a rebind triggered by an event uses the same notebook-name setting as the last
     * bindNote call.
     */
    private boolean showNotebookName;

    /**
     * A single static pool shared by every instance, so store lookups from many cards queue on the
     * same threads.
     */
    public static Executor executor = ThreadPools.newExecutor(8, 10, 12);
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view. refreshUploadStatus uses it to bring store results back to that thread.
     */
    public Handler handler = new Handler();
    public NoteStore noteManager;

    /**
     * Callbacks for the card's actions. Every call site in this class checks that a listener is
     * set and that choice mode is off before calling.
     */
    public interface ContentItemListener {
        void onReply(NoteInfo note);

        void onPraise(NoteInfo note);

        void onShare(NoteInfo note);

        void onItemOperate(Note note, View view);
    }


    public NewNoteItem(Context context) {
        super(context);
        init(context);
    }

    public NewNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates item_new_note into this layout and caches its child views. Every other method
     * relies on these fields, so the layout must contain each id looked up here.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        folderManager = NoteBookDao.getInstance(getContext());
        noteManager = NoteStore.getInstance(getContext());

        inflater.inflate(R.layout.item_new_note, this);

        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        creatorText = findViewById(R.id.tv_creator);
        userFlowerView = (StatisUserDataView) findViewById(R.id.userFlower);

        timeText = findViewById(R.id.tv_time);
        llContainer = findViewById(R.id.llcontainer);
        coverView = findViewById(R.id.cover);
        titleText = findViewById(R.id.tv_note_title);
        contentText = findViewById(R.id.tv_note_content);

        tagView = findViewById(R.id.vTag);
        tagText = (TextView) findViewById(R.id.tvTag);
        uploadingText = findViewById(R.id.tvUploading);
        topTagText = (TextView) findViewById(R.id.tvTagTop);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseText = (TextView) findViewById(R.id.tvPraise);
        replyText = (TextView) findViewById(R.id.tvReply);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        shareLayout = (ViewGroup) findViewById(R.id.rlShare);
        readCountText = findViewById(R.id.tvReadCount);

        bottomLayout = (ViewGroup) findViewById(R.id.ll_buttom_rlayout);

        imagesLayout = findViewById(R.id.vg_images);
        contentContainer = findViewById(R.id.ll_contentainer);

        attachmentLayout = (AttachmentViewLayout) ViewFinder.find(this, R.id.view_forward_info);

        selectCheckBox = ViewFinder.find(this, R.id.cb_selected);
        noteBookText = ViewFinder.find(this, R.id.tvNoteBook);

        privateIconLayout = findViewById(R.id.iv_icon_private);
        // The private icon and line1 start hidden, and viewLine1 starts shown. setNoteInfo and the
        // status setters only ever hide the private icon again.
        privateIconLayout.setVisibility(GONE);
        topView = findViewById(R.id.top);

        viewLine1 = findViewById(R.id.viewline1);
        line1 = findViewById(R.id.line1);
        line1.setVisibility(GONE);
        viewLine1.setVisibility(VISIBLE);
    }


    /**
     * Runs only for notes owned by the current account, matched by either puid or uid. For other
     * notes the sync label is hidden at once, with no store lookup.
     */
    private void refreshUploadStatus() {
        if (!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid()) &&
                !StringUtils3.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            uploadingText.setVisibility(GONE);
            return;
        }
        // Captures the note being bound. If the view is rebound before the lookup returns, the
        // posted block sees a different noteInfo and returns without touching the views.
        NoteInfo info = noteInfo;
        executor.execute(() -> {
            // Runs on the executor thread, so the store read stays off the UI thread.
            Note note = NoteStore.getInstance(context).getNote(info.getCid());
            handler.post(() -> {
                if (noteInfo != info) {
                    return;
                }
                try {
                    // The syncing label is shown when the note's cid equals UnreadCounter's
                    // current chat id. The tag and private icon are hidden so only one status
                    // shows.
                    if (note != null && StringUtils3.isEqual(UnreadCounter.getInstance().getCurrentChatId(), note.getCid())) {
                        uploadingText.setText("同步中");
                        uploadingText.setVisibility(VISIBLE);
                        tagText.setVisibility(GONE);
                        privateIconLayout.setVisibility(GONE);
                    } else {
                        // Edit status 1 or 3 shows the unsynced label instead. Any other status,
                        // or a note missing from the store, hides the label.
                        if (note != null && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
                            uploadingText.setText("未同步");
                            uploadingText.setVisibility(VISIBLE);
                            tagText.setVisibility(GONE);
                            privateIconLayout.setVisibility(GONE);
                        } else {
                            uploadingText.setVisibility(GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Registration must pair with the unregister in onDetachedFromWindow, so events reach only
        // cards that are on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this view's own handlers, so child images,
        // attachments and text links do not react while items are being selected.
        if (choiceMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public void setContentItemListener(ContentItemListener listener) {
        this.contentItemListener = listener;
    }

    public void setFriendFlowerData(UserFlower friendFlower) {
        this.friendFlower = friendFlower;
    }

    /**
     * Binds without the notebook name label.
     */
    public void setNote(Note note) {
        bindNote(note, false);
    }

    public void setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
    }

    /**
     * 初始化附件数据。
     * 在刚加载页面时，为了优先展示页面UI，通过异步的方式解析附件内容，减少页面卡顿。解析完毕后再更新数据。
     */
    public void setNoteAttachment(Note note) {
        // Tags the attachment layout with the note's cid. The background parse compares this tag
        // before applying its result, because a recycled card may by then show another note.
        attachmentLayout.setTag(note.getCid());
        if (note.getAttachment0() == null) {
            // 没有附件解析结果，优先检查是否有附件内容
            if (!StringUtils3.isEmpty(note.getAttachments())) {
                // 存在附件字符串，则需要延迟解析
                attachmentLayout.setTag(note.getCid());
                // Parses the attachment string off the main thread and stores the list on the
                // note. The returned first attachment tells onComplete whether parsing produced
                // anything.
                TaskExecutor.getInstance().submit(new BackgroundTask<Attachment>() {
                    @Override
                    public Attachment doInBackground() {
                        ArrayList<Attachment> list = AttachmentParser.parseAttachmentList(note.getAttachments());
                        note.setAttachment(list);
                        return note.getAttachment0();
                    }
                }).observe((LifecycleOwner) getContext(), new TaskCallback<Attachment>() {

                    @Override
                    public void onComplete(Attachment result) {
                        Context context = getContext();
                        // Drops the result if the host is destroyed, or if the layout's tag now
                        // holds another note's cid.
                        if (ImageLoader2.isContextDestroyed(context)) return;
                        if (!note.getCid().equals(attachmentLayout.getTag())) return;
                        if (result != null && note.getCid().equals(attachmentLayout.getTag())) {
                            // 设置弹出框
                            if (!choiceMode) {
                                AttachmentPopupHelper.bindLayoutLongClick(attachmentLayout);
                            }
                        }
                        // Whether or not parsing found attachments, the layout is rebuilt from the
                        // note, so the images and line limits are refreshed too.
                        ArrayList<Attachment> attachments = loadAttachments(note);
                        attachTempAttachment(attachments, note);
                        if (attachments != null && !attachments.isEmpty()) {
                            attachmentLayout.setVisibility(View.VISIBLE);
                            attachmentLayout.setAttachmentListAt(attachments, 0);
                        } else {
                            attachmentLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            } else {
                // 没有附件内容
                ArrayList<Attachment> attachmentList = loadAttachments(note);
                // No attachment string at all: images and any temporary attachment are still
                // shown, synchronously.
                attachTempAttachment(attachmentList, note);
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                    attachmentLayout.setAttachmentListAt(attachmentList, 0);
                } else {
                    attachmentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // 有附件解析结果
            if (!choiceMode) {
                // Already-parsed notes get the long-press popup right away, unless the card is in
                // choice mode.
                AttachmentPopupHelper.bindLayoutLongClick(attachmentLayout);
            }
            ArrayList<Attachment> attachmentList = loadAttachments(note);
            attachTempAttachment(attachmentList, note);
            if (attachmentList != null && !attachmentList.isEmpty()) {
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentLayout.setAttachmentListAt(attachmentList, 0);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
        }
    }

    // 设置图片、视频展示，并返回附件列表副本
    private ArrayList<Attachment> loadAttachments(Note note) {

        // Images found in the content take priority. If the content yields none, the note's stored
        // image list is used. If the content yields some and the note has none stored, they are
        // saved back onto the note.
        List media = note.getAllImgsFromContent(context);

        if (media == null || media.isEmpty()) {
            media = note.getImgs();
        } else if (note.getImgs() == null || note.getImgs().isEmpty()) {
            note.setImgs((ArrayList) media);
        }
        // Copies the attachment list so that appending a temporary attachment later does not
        // change the note's own list through the display list.
        ArrayList<Attachment> attachmentList = note.getAttachment();
        if (attachmentList != null) {
            attachmentList = new ArrayList<>(attachmentList);
        }
        imagesLayout.setData(media, attachmentList);

        // Line limits depend on media. With no images and no attachments, the title may take 3
        // lines and the content 5; otherwise they get 2 and 3.
        if ((media == null || media.isEmpty()) && (attachmentList == null || attachmentList.isEmpty())) {
            titleText.setMaxLines(3);
            contentText.setMaxLines(5);
        } else {
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        }
        return attachmentList;
    }

    /**
     * When the hosting context is a TextSource, its text is highlighted inside the content.
     * content must not be null, because it is trimmed on both paths.
     */
    public void setNoteContent(String content) {
        if (getContext() instanceof TextSource) {
            TextSource source = (TextSource) getContext();
            SpannableStringBuilder ssb = HighlightUtils.highlight(content.trim(), source.getText());
            contentText.setText(ssb);
        } else {
            contentText.setText(content.trim());
        }
    }

    private void setNoteInfo(NoteInfo noteInfo) {
        bottomLayout.setVisibility(VISIBLE);
        readCountText.setVisibility(View.VISIBLE);
        creatorText.setText(noteInfo.getCreaterName());
        creatorText.setOnClickListener(v -> {
            // 打开用户主页
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("puid", noteInfo.getCreaterPuid());
            getContext().startActivity(intent);
        });
        // The avatar comes from the signed-in account, not from the note's creator. Guests pass an
        // empty string, leaving ImageLoader2 with only the icon_user_head_portrait fallback.
        if (!AccountManager.getInstance().isGuest()) {
            loadAvatar(AccountManager.getInstance().getCurrentAccount().getPic());
        } else {
            loadAvatar("");
        }
        avatarView.setOnClickListener(v -> {
            // 打开用户主页
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("puid", noteInfo.getCreaterPuid());
            getContext().startActivity(intent);
        });
        // The bottom bar is hidden only when all three counts are negative. A count of zero keeps
        // the bar visible.
        if (noteInfo.getPraise_count() < 0 && noteInfo.getReadPersonCount() < 0 && noteInfo.getReply_count() < 0) {
            bottomLayout.setVisibility(GONE);
        }
        // bindNote calls bindClickListeners after this method, and that replaces this listener on
        // replyLayout.
        replyLayout.setOnClickListener(v -> {
            // 笔记详情
            Intent intent = new Intent(getContext(), ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra("edit", true);
            getContext().startActivity(intent);
        });

        // An isPraise value of 0 shows the not-liked icon; any other value shows the liked icon.
        if (noteInfo.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        // A count of zero or less shows the plain label string instead of a number. Positive
        // counts go through NumberFormatUtils.
        if (noteInfo.getPraise_count() <= 0) {
            praiseText.setText(context.getString(R.string.topic_like));
        } else {
            praiseText.setText(NumberFormatUtils.formatCount(noteInfo.getPraise_count()));
        }
        if (noteInfo.getReply_count() <= 0) {
            replyText.setText(context.getString(R.string.topic_review));
        } else {
            replyText.setText(NumberFormatUtils.formatCount(noteInfo.getReply_count()));
        }
        // The owner's own view always counts, so a read count of 0 or less is raised to 1 on the
        // bound NoteInfo itself. For example, a new note of the current user shows the read label
        // followed by the formatted 1.
        if (StringUtils3.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (noteInfo.getReadPersonCount() <= 0) {
                noteInfo.setReadPersonCount(1);
            }
        }

        readCountText.setText(getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatCount(noteInfo.getReadPersonCount()));

        // The reader list opens only for a positive count outside choice mode. Otherwise the
        // listener is cleared, so a recycled card does not keep a listener from an earlier note.
        if (noteInfo.getReadPersonCount() > 0 && !choiceMode) {
            readCountText.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("noteId", noteInfo.getCid());
                bundle.putInt("readCount", noteInfo.getReadPersonCount());
                FragmentLauncher.startFragment(context, ReadUserFragment.class, bundle);
            });
        } else {
            readCountText.setOnClickListener(null);
        }
        // 不显示收藏点赞树
        userFlowerView.setVisibility(GONE);
        // An empty notebook name leaves the label's current text unchanged.
        if (!StringUtils3.isEmpty(noteInfo.getNotebookName())) {
            noteBookText.setText(noteInfo.getNotebookName());
        }

        if (StringUtils3.isEqual(noteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            String nodeBookCid = noteInfo.getNotebookCid();
            if (!StringUtils3.isEmpty(nodeBookCid)) {
                NoteBook book = NoteBookDao.getInstance(context).getByCid(nodeBookCid);
                if (book != null) {
                    if (book.getOpenedState() == 0) {
                        privateIconLayout.setVisibility(View.GONE);
                    } else if (book.getOpenedState() == 2) {
                        privateIconLayout.setVisibility(View.GONE);
                    } else {
                        privateIconLayout.setVisibility(View.GONE);
                    }
                } else {
                    privateIconLayout.setVisibility(View.GONE);
                }
            } else {
                privateIconLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadAvatar(String icon) {
        ImageLoader2.displayImage(getContext(), icon, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Shows the notebook label as plain gray text with no click action. An empty cid, or a cid the
     * DAO cannot find, falls back to the root-folder string.
     */
    public void setTvNoteBookVisible(Note note) {
        noteBookText.setVisibility(View.VISIBLE);
        noteBookText.setOnClickListener(null);
        noteBookText.setTextColor(0xFF999999);
        if (StringUtils3.isEmpty(note.getNotebookCid())) {
            noteBookText.setText(context != null ? context.getString(R.string.comment_root_folder) : "根目录");
        } else {
            NoteBook noteBook = folderManager.getByCid(note.getNotebookCid());
            if (noteBook == null) {
                noteBookText.setText(context.getString(R.string.comment_root_folder));
                return;
            } else {
                noteBookText.setText(noteBook.getName());
            }
        }
    }

    /**
     * Root-folder notes post a select event with a null notebook. A cid that is not found shows
     * the root label with no click listener.
     */
    private void setNoteBookName(Note note) {
        if (StringUtils3.isEmpty(note.getNotebookCid())) {
            noteBookText.setText(context != null ? context.getString(R.string.comment_root_folder) : "根目录");
            noteBookText.setOnClickListener(v -> EventBus.getDefault().post(new NoteBookSelectEvent(getContext(), null)));
        } else {
            NoteBook noteBook = folderManager.getByCid(note.getNotebookCid());
            if (noteBook == null) {
                noteBookText.setText(context.getString(R.string.comment_root_folder));
                noteBookText.setOnClickListener(null);
                return;
            } else {
                noteBookText.setText(noteBook.getName());
                // The notebook found here is captured by the listener, so a tap opens its note
                // list as it was at bind time.
                noteBookText.setOnClickListener(v -> openNoteBook(noteBook));
            }
        }
    }

    public void openNoteBook(NoteBook noteBook) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", noteBook);
        bundle.remove("kw");
        FragmentLauncher.startFragment(context, NoteListFragment.class, bundle);
    }

    /**
     * An update time of zero or less leaves the time label empty.
     */
    private void setPublishTime2View(Note note) {
        if (note.getUpdateTime() > 0) {
            timeText.setText(formatTime(note.getUpdateTime()));
        } else {
            timeText.setText("");
        }
    }

    /**
     * Notes from the current calendar year show month-day hour:minute; other years get the
     * four-digit year in front. Both the comparison and the output use the default time zone and
     * locale.
     */
    public String formatTime(long timeInMillis) {
        // 年份相同月日时分，年份不同年月日
        String currentYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String noteYear = new SimpleDateFormat("yyyy").format(new Date(timeInMillis)).toString();
        if (currentYear.equals(noteYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeInMillis)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeInMillis)).toString();
        }
    }

    /**
     * Binding runs in order: selection and notebook label, tags, attachments and media, text,
     * time, author and counters, bottom bar, sync status, then click listeners. The listeners come
     * last because they read the noteInfo set near the end.
     */
    public void bindNote(Note note, boolean showNotebookName) {
        this.showNotebookName = showNotebookName;
        if (choiceMode) {
            selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
        noteBookText.setVisibility(GONE);
        if (showNotebookName) {
            noteBookText.setVisibility(View.VISIBLE);
            setNoteBookName(note);
        }
        tagView.setVisibility(View.VISIBLE);
        // The tag text is hidden for edit statuses 0, 2, 4 and 5 and shown for any other value. A
        // status label set later in bindNote can hide it again.
        tagText.setVisibility(note.getEditStatus() == 0 ||
                note.getEditStatus() == 4 ||
                note.getEditStatus() == 2 ? GONE : View.VISIBLE);
        if (note.getEditStatus() == 5) {
            tagText.setVisibility(GONE);
        }

        // 设置图片类相关展示及事件
        imagesLayout.setOnOperateItemCallbacks(() -> {
            if (contentItemListener != null && !choiceMode) {
                contentItemListener.onItemOperate(note, this);
            }
            return true;
        });
        // 预处理附件列表
        setNoteAttachment(note);
        String title = note.getTitle();
        // ContentItems extracts the plain text from the stored content; only that text is shown
        // and highlighted.
        ContentItems contentItems = new ContentItems(getContext());
        contentItems.setContentText(note.getContent());
        String content = contentItems.getTxtContentText();

        // 设置笔记文本
        setNoteContent(content);

        if (note.getTop() == 1) {
            topTagText.setVisibility(View.VISIBLE);
        } else {
            topTagText.setVisibility(View.GONE);
        }
        // The content container gets a 10dp top margin only when a title is shown; otherwise it
        // sits flush against the header.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (StringUtils3.isBlank(title)) {
            titleText.setVisibility(View.GONE);
            params.topMargin = 0;
        } else {
            titleText.setVisibility(View.VISIBLE);
            params.topMargin = DisplayUtils.dpToPx(context, 10);
            HighlightUtils.applyHighlight(titleText, title);
        }
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            // Collapses runs of blank lines first, because content made only of line breaks
            // becomes empty here and is then hidden.
            content = trimBlankLines(content);
            if (StringUtils3.isEmpty(content)) {
                contentText.setVisibility(View.GONE);
            } else {
                HighlightUtils.applyHighlight(contentText, content);
                contentText.setVisibility(View.VISIBLE);
            }
        }
        setPublishTime2View(note);
        // A plain Note is converted and stamped with the current account as creator. This makes
        // the ownership checks in setNoteInfo and refreshUploadStatus match for local notes.
        if (note instanceof NoteInfo) {
            noteInfo = (NoteInfo) note;
            setNoteInfo(noteInfo);
        } else {
            noteInfo = NoteInfo.convertFromNote2(note);
            noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
            noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            setNoteInfo(noteInfo);
        }

        // The bottom bar and read count stay only when the edit status is not 5, the notebook name
        // is hidden and showBottomBar is set. Otherwise they are hidden and the header gets a 12dp
        // bottom margin in their place.
        if (note.getEditStatus() != 5 && !showNotebookName && showBottomBar) {
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
            params2.bottomMargin = 0;
        } else {
            readCountText.setVisibility(View.GONE);
            if (note.getEditStatus() == 5) {
                privateIconLayout.setVisibility(GONE);
                tagView.setVisibility(GONE);
            }
            bottomLayout.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
            params2.bottomMargin = DisplayUtils.dpToPx(context, 12);
        }
        //根据同步状态设置状态文字，-1时重新查询
        int status = UnreadCounter.getInstance().getUnreadCount(noteInfo.getCid());
        if (status == -1) {
            refreshUploadStatus();
        } else {
            setStatus(status);
        }
        attachmentLayout.setCurrentId(noteInfo.getCid());
        attachmentLayout.setFrom(Codes.FROM_NOTE);

        bindClickListeners();
    }



    /**
     * Appends the note's temporary attachment to the display list. For rich-text notes, or notes
     * with editor data, it only changes the display list. For other notes it is folded into the
     * note: the temporary fields are cleared, the list is stored on the note, and the note is
     * saved as a draft for edit status 5 or upserted otherwise.
     */
    private Attachment attachTempAttachment(ArrayList<Attachment> attachments, Note note) {
        Attachment tempAttachment = getTempAttachment(note);
        if (note.getIsRtf() == 1 || note.getEditorData() != null) {
            //1 无附件，2,已有附件
            if (tempAttachment != null) {
                // Creating a list here only changes the local variable; the caller's reference is
                // not replaced.
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                attachments.add(tempAttachment);
            }
        } else {
            //1 无附件，2,已有附件
            if (tempAttachment != null) {
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                attachments.add(tempAttachment);
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
                note.setAttachment(attachments);
                if (note.getEditStatus() == 5) {
                    NoteDraftDao.getInstance(context).saveDraft(note);
                } else {
                    noteManager.upsertNote(note);
                }
            }
        }
        return tempAttachment;
    }

    /**
     * Returns null unless the temporary attachment string is non-empty. For attachment type 26,
     * the file length and duration are refreshed from the local voice file when that file exists
     * and is not empty.
     */
    private Attachment getTempAttachment(Note note) {
        Attachment tempAttachment = null;
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            if (tempAttachment.getAttachmentType() == 26) {
                String local_Path = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(local_Path)) {
                    File voiceFile = new File(local_Path);
                    if (voiceFile.exists() && voiceFile.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(voiceFile.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getAudioDurationSeconds(voiceFile));
                    }
                }
            }
        }
        return tempAttachment;
    }

    /**
     * The listeners read noteInfo when tapped, not when bound, so a rebind needs no new listeners
     * for them to act on the new note.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(v -> {
            if (contentItemListener != null && !choiceMode) {
                contentItemListener.onPraise(noteInfo);
            }
        });
        replyLayout.setOnClickListener(v -> {
            if (contentItemListener != null && !choiceMode) {
                contentItemListener.onReply(noteInfo);
            }
        });
        shareLayout.setOnClickListener(v -> {
            if (contentItemListener != null && !choiceMode) {
                // Re-reads the note from the store at tap time. Edit status 5 or 3 blocks sharing
                // with a toast asking the user to sync first; a note missing from the store is
                // shared.
                Note note = noteManager.getNote(noteInfo.getCid());
                if (note != null && (note.getEditStatus() == 5 || (note.getEditStatus() == 3))) {
                    ToastUtils2.showToast(context, "笔记未同步，请同步后再转发");
                    return;
                }
                contentItemListener.onShare(noteInfo);
            }
        });
    }

    /**
     * Status 0 or 3 shows the syncing label, and 2 shows the unsynced label, each hiding the tag
     * and private icon; any other value, such as 1, hides the label.
     */
    private void setStatus(int status) {
        if (status == 0 || status == 3) {
            uploadingText.setText("同步中");
            uploadingText.setVisibility(VISIBLE);
            tagText.setVisibility(GONE);
            privateIconLayout.setVisibility(GONE);
        } else if (status == 2) {
            uploadingText.setText("未同步");
            uploadingText.setVisibility(VISIBLE);
            tagText.setVisibility(GONE);
            privateIconLayout.setVisibility(GONE);
        } else {
            uploadingText.setVisibility(GONE);
        }
    }

    /**
     * Delivered on the main thread. Only an attached card whose bound cid equals the event's note
     * id is rebound. Because noteInfo is already a NoteInfo, bindNote uses it directly rather than
     * converting it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  showUploadingSign(NoteStatusEvent event) {
        if (!attached)
            return;
        if (noteInfo==null)
            return;
        if(StringUtils3.isEqual(noteInfo.getCid(),event.getNoteId())){
            bindNote(noteInfo, showNotebookName);
        }
    }

    /**
     * Runs of line breaks separated only by whitespace collapse to a single break, so "a\n\n \nb"
     * becomes "a\nb". Null or whitespace-only input returns the empty string. Then one leading and
     * one trailing break are removed, so "\na\n" becomes "a".
     */
    public static String trimBlankLines(String input) {
        if (input != null) {
            Pattern repExp = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher m = repExp.matcher(input);
            input = m.replaceAll("\n");
        } else {
            input = "";
        }
        if (StringUtils3.isEmpty(input.trim())) {
            return "";
        }
        if (!StringUtils3.isEmpty(input) && input.charAt(0) == '\n') {
            input = input.substring(1, input.length());
        }
        if (!StringUtils3.isEmpty(input) && input.charAt(input.length() - 1) == '\n') {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    // 获取音频时长
    private long getAudioDurationSeconds(File audioFile) {
        long videoTime = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFile.getPath());
            mediaPlayer.prepare();
            videoTime = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            videoTime = 0;
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return videoTime;
    }
}
