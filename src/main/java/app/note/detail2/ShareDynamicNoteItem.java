/*
 * Fills one feed row with a shared note taken from a DynamicDataInfo. bindView accepts only
 * DynamicDataInfo items whose note is non-null. bindNote first restores the default visibility of
 * the row's views, then fills in the creator, time, title and body, media, last reply, and praise
 * and reply counts. It then picks the right-hand controls from whether the current account created
 * the note and from tabType, topicType and the recommend flag. The sync label comes from
 * UnreadCounter, or, when that has no entry, from an asynchronous NoteStore lookup in
 * loadSyncStatus. The holder's R.id.tvUploading tag holds the bound note's cid so a late result
 * can tell whether the holder was recycled. topicType, tabType and listener are read on every
 * bind, so they must be set before rows are bound.
 */
package app.note.detail2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.CircleImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.contacts.ContactManager;
import app.lifecycle.FragmentLauncher;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.attachment.popup.AttachmentPopupHelper;
import app.attachment.popup.DynamicEventListener;
import app.note.store.NoteStore;
import app.media.HighlightUtils;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.adapter.BaseRecyclerAdapter;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.webapp.preload.PreloadManager;
import app.note.preload.NotePreloadTask;
import app.video.upload.UnreadCounter;
import e.g.u.v0.topicutil.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ShareDynamicNoteItem extends BaseRecyclerAdapter<Parcelable, BaseViewHolder> {

    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Only "note_topic", "note" and "topic" turn on the notebook branch at the top of bindNote;
     * the empty default skips it.
     */
    public String              topicType   = "";
    /**
     * "10" and "12" select special layouts in bindNote; any other value, including the empty
     * default, gives the default layout.
     */
    public String              tabType     = "";


    /**
     * Reassigned on every bindView, so it is non-null before the recommend branch of bindNote
     * calls hasRelationByPuid.
     */
    public ContactManager praiseHelper;

    /**
     * Receives every click action from the row; it may be null, and each call site checks for that
     * before calling it.
     */
    public DynamicEventListener listener;
    public Disposable disposable;
    public Handler handler = new Handler();


    public ShareDynamicNoteItem() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_new;
    }

    @Override
    public int getViewType() {
        return ShareDynamicAdapter.TYPE_DEFAULT;
    }

    /**
     * Data of any other type, or a DynamicDataInfo without a note, binds nothing, and the holder's
     * views are left as they were.
     */
    @Override
    public void bindView(BaseViewHolder holder, Parcelable data, int position) {
        if (data instanceof DynamicDataInfo) {
            DynamicDataInfo dynamicData = (DynamicDataInfo) data;
            praiseHelper = ContactManager.getInstance(context);
            if (dynamicData.getNote() != null) {
                bindNote(dynamicData, holder);
            }
        }
    }

    private void bindNote(final DynamicDataInfo dynamicInfo, BaseViewHolder holder) {
        final NoteInfo note = dynamicInfo.getNote();
        int recommed = dynamicInfo.getRecommend();

        // 重置所有控件状态
        resetViews(holder);
        holder.setVisible(R.id.ivAvatar, true);
        holder.setGone(R.id.ga_avatar, false);
        holder.setGone(R.id.tv_creator2, false);
        TextView tv_creator = holder.getView(R.id.tv_creator);
        TextView tv_Note_topic = holder.getView(R.id.tv_Note_Topic);
        TextView tv_Note_title = holder.getView(R.id.tv_note_title);
        TextView tv_Note_content = holder.getView(R.id.tv_note_content);
        TextView tv_Note_time = holder.getView(com.fanzhou.R.id.tv_time);
        CircleImageView ivAvatar = holder.getView(R.id.ivAvatar);
        StatisUserDataView userFlower = holder.getView(R.id.userFlower);
        DynamicItemImageAndVideoLayout pvImages = holder.getView(R.id.vg_images);
        final TextView tvReadCount = holder.getView(R.id.tvReadCount);
        final TextView tv_Folder = holder.getView(R.id.tv_Folder);
        TextView tv_Notebook = holder.getView(R.id.tv_notebook);
        TextView tvPraise = holder.getView(R.id.tvPraise);
        TextView tvReply = holder.getView(R.id.tvReply);
        final ImageView ivPraise = holder.getView(R.id.ivPraise);
        final View view = holder.getView(R.id.view);
        final View llRight = holder.getView(R.id.llRight);
        final View ll_notebook = holder.getView(R.id.ll_Note_Topic);
        final View iv_icon_private = holder.getView(R.id.iv_icon_private);
        final View tvAddFriend = holder.getView(R.id.tvAddFriend);
        final View iv_Down = holder.getView(R.id.ivDown);
        final View iv_icon = holder.getView(com.fanzhou.R.id.iv_icon);
        final TextView tv_recommend = holder.getView(R.id.tvRecommend);
        // The recommend button starts hidden and is shown only by the recommend branch further
        // down.
        tv_recommend.setVisibility(View.GONE);
        tv_recommend.setText(R.string.btn_Recommend_text);
        TextView tv_unit = holder.getView(R.id.tv_unit);
        View rlContent = holder.getView(com.fanzhou.R.id.rlContent);
        AttachmentViewLayout view_forward_info = holder.getView(R.id.view_forward_info);
        tv_Notebook.setVisibility(View.GONE);
        tv_creator.setVisibility(View.VISIBLE);
        tv_creator.setMaxEms(6);
        holder.setGone(R.id.ivAttention, false);
        iv_Down.setVisibility(View.GONE);
        // bindClicks runs at the end of bindNote and sets a new click listener on the same
        // ll_Note_Topic view, so that later listener is the one that stays in effect. The notebook
        // name set here is also overwritten by whichever creator branch runs below.
        if (!StringUtils3.isEmpty(topicType) && (topicType.equals("note_topic") || topicType.equals("note") || topicType.equals("topic"))) {

            holder.setVisible(R.id.llRight, true);
            holder.setGone(R.id.view, false);
            holder.setGone(com.fanzhou.R.id.iv_icon, false);
            tv_Note_topic.setText(note.getNotebookName());
            holder.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!= null)
                        listener.onDynamicMoved(dynamicInfo);
                }
            });

        }

        //显示图片
        List imgs = note.getImgs();
        // The attachment list is copied into a new ArrayList, so the list passed to pvImages and
        // view_forward_info is not the note's own list object.
        ArrayList attachments = note.getAttachment();
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }
        pvImages.setData(imgs, note.getImgs_size(),attachments);
        // A row with media gets fewer text lines: title 2 and content 3, compared with 3 and 5
        // when there are no images or attachments.
        if ((imgs != null && !imgs.isEmpty()) ||
                (attachments != null && !attachments.isEmpty())) {
            tv_Note_title.setMaxLines(2);
            tv_Note_content.setMaxLines(3);
        } else {
            tv_Note_title.setMaxLines(3);
            tv_Note_content.setMaxLines(5);
        }

        // The menu callback hands the row's container view to onDynamicMenuClick as the anchor and
        // returns true whether or not a listener is set.
        pvImages.setOnOperateItemCallbacks(() -> {
            if (listener != null) {
                listener.onDynamicMenuClick(dynamicInfo, holder.getView(com.elnoren.scan.R.id.container));
            }
            return true;
        });

        tv_creator.setText(note.getCreaterName());
        // The creator name and the avatar below both open UserInfoActivity with the creator's puid
        // as the "puid" extra.
        tv_creator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                context.startActivity(intent);
            }
        });

        tv_Note_time.setText(ChatTimeFormatter.formatTime(note.getUpdateTime()));
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                context.startActivity(intent);
            }
        });
        String createid = note.getCreaterPuid();
        userFlower.setVisibility(View.GONE);

        // The read count is shown only to the creator. Appending "" turns a null puid into the
        // text "null", so a null never matches a real account puid here.
        if (StringUtils3.isEqual(createid + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
            tvReadCount.setVisibility(View.VISIBLE);
            tvReadCount.setText(context.getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatInt(note.getReadPersonCount()));
            // The list of readers opens only when at least one person has read the note. Otherwise
            // the listener is cleared so that a recycled holder does not keep the previous note's
            // handler.
            if (note.getReadPersonCount() > 0) {
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());

                        FragmentLauncher.startFragment(context, ReadUserFragment.class, bundle);
                    }
                });
            } else {
                tvReadCount.setOnClickListener(null);
            }
        } else {
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }

        loadAvatar(note.getCreaterPic(), ivAvatar);

        String content = note.getContent();

        // The title goes through stripBlankLines, so a title made only of blank lines counts as
        // blank.
        String noteTitle = stripBlankLines(note.getTitle());

        // The cast requires that rlContent sits inside a LinearLayout. The top margin is 0 when
        // there is no title and 10dp when there is one, which keeps the spacing above the content.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();


        if (StringUtils3.isBlank(noteTitle)) {  //没有标题则不显示
            tv_Note_title.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
        } else {   //有标题则显示
            tv_Note_title.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DisplayUtils.dp2px(context, 10);
            HighlightUtils.applyHighlightSplit(tv_Note_title,noteTitle);
        }
        // The raw content is checked first, and then the stripped text. Content such as "\n \n"
        // passes the first check, but stripBlankLines turns it into "", so the second check hides
        // both views.
        if (TextUtils.isEmpty(content)) {   //没有内容则不显示
            tv_Note_content.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
        } else {  //有内容则显示
            tv_Note_content.setVisibility(View.VISIBLE);
            tv_Folder.setVisibility(View.GONE);
            String noteContent = stripBlankLines(content);
            if (StringUtils3.isEmpty(noteContent)) {   //没有内容则不显示
                tv_Note_content.setVisibility(View.GONE);
                rlContent.setVisibility(View.GONE);
            } else {   //有内容则显示
                HighlightUtils.applyHighlightSplit(tv_Note_content,noteContent);
            }

        }

        // The long-click flag is true when the current account is not the creator. The copied
        // attachment list starts at index 0.
        if (attachments != null && !attachments.isEmpty()) {
            AttachmentPopupHelper.bindLayoutLongClickWithFlag(view_forward_info, !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), note.getCreaterPuid()));
            view_forward_info.setCurrentId(note.getCid());
            view_forward_info.setFrom(Codes.FROM_NOTE);
            view_forward_info.setVisibility(View.VISIBLE);
            view_forward_info.setAttachmentListAt(attachments, 0);
        } else {
            view_forward_info.setVisibility(View.GONE);
        }

        bindLastReply(note.getLastReply(), holder);

        // An isPraise of 0 shows the not-praised icon, and any other value shows the praised icon.
        if (note.getIsPraise() == 0) {
            //未赞
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            //已赞
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }

        // 赞
        if (note.getPraise_count() <= 0) {
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(NumberFormatUtils.formatInt(note.getPraise_count()));
        }
        // 评论
        if (note.getReply_count() <= 0) {
            tvReply.setText(R.string.topic_review);
        } else {
            tvReply.setText(NumberFormatUtils.formatInt(note.getReply_count()));
        }
        // 发布者为我
        if (StringUtils3.isEqual(note.getCreaterPuid(),AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (StringUtils3.isEqual(tabType, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }else{
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            ll_notebook.setVisibility(View.VISIBLE);
            iv_icon.setVisibility(View.GONE);

            if (note.getOpenedState() == 0) {
                iv_icon_private.setVisibility(View.VISIBLE);
            } else if (note.getOpenedState() == 2){
                iv_icon_private.setVisibility(View.GONE);
            } else {
                iv_icon_private.setVisibility(View.GONE);
            }

            tv_Note_topic.setText(StringUtils3.isEmpty(note.getNotebookCid()) ? "根目录" : note.getNotebookName());
        } else {   //不是我
            // For notes created by other accounts, a NotePreloadTask with the note's cid and
            // version is submitted on every bind.
            PreloadManager.getInstance().submitTask(new NotePreloadTask(note.getCid(),note.getVersion()));
            tvAddFriend.setVisibility(View.GONE);
            if (StringUtils3.isEqual(tabType, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                if (!StringUtils3.isEqual(note.getCreaterPuid(),AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    iv_Down.setVisibility(View.VISIBLE);
                }
                String unitTitle;
                String unitName = note.getSchoolname();
                // The unit name is shown only when it is non-empty and different from that fixed
                // name. Otherwise tv_unit stays hidden from resetViews.
                if (!StringUtils3.isEmpty(unitName) && !StringUtils3.isEqual(unitName, "示例机构")) {
                    unitTitle = unitName;
                    tv_unit.setVisibility(View.VISIBLE);
                    tv_unit.setText(unitTitle);
                }
            }else{
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            iv_icon_private.setVisibility(View.GONE);
            ll_notebook.setVisibility(View.VISIBLE);

            tv_Note_topic.setText(StringUtils3.isEmpty(note.getNotebookName()) ? "" : note.getNotebookName());

        }
        // This tracks whether applyUploadState may show the notebook row again. Only tab "12" with
        // an empty topic text turns it off.
        boolean showNoteTopic = true;
        // Recommended rows outside tab "10" show the recommend button only when ContactManager
        // reports no relation with the creator, and they always replace llRight with the plain
        // view.
        if (recommed == 1 && !StringUtils3.isEqual(tabType, "10")) {

            if (praiseHelper.hasRelationByPuid(note.getCreaterPuid())){
                tv_recommend.setVisibility(View.GONE);
            }else{
                tv_recommend.setVisibility(View.VISIBLE);
            }

            llRight.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);

        }
        // Tab "12" hides the unit row, hides the recommend button, and shows the notebook row only
        // if the topic text set above is non-empty.
        if (StringUtils3.isEqual(tabType, "12")) {
            holder.setGone(R.id.ll_unit, false);
            if (!StringUtils3.isEmpty(tv_Note_topic.getText().toString())) {
                ll_notebook.setVisibility(View.VISIBLE);
            } else {
                ll_notebook.setVisibility(View.GONE);
                showNoteTopic = false;
            }
            tv_recommend.setVisibility(View.GONE);
        }

        // A count of -1 means the counter has no state for this note, so loadSyncStatus works it
        // out. Any other value is applied at once. The tag is set before that so the asynchronous
        // callback can compare cids.
        UnreadCounter counter = UnreadCounter.getInstance();
        int uploadState = counter.getUnreadCount(dynamicInfo.getNote().getCid());
        holder.itemView.setTag(R.id.tvUploading, note.getCid());
        if (uploadState == -1) {
            loadSyncStatus(holder,dynamicInfo,showNoteTopic);
        } else {
            applyUploadState(holder, uploadState,note.getOpenedState(), showNoteTopic);
        }


        // The click handlers are bound last and rebound on every bind, so they capture this row's
        // DynamicDataInfo even when the holder is recycled.
        bindClicks(holder,dynamicInfo);
    }

    /**
     * setGone(id, false) makes a view GONE, while setVisible(id, true) makes it VISIBLE. Some of
     * these defaults, such as ivDown, are changed again straight afterwards in bindNote.
     */
    private void resetViews(BaseViewHolder holder) {

        holder.setGone(R.id.ivAttention, false);
        holder.setVisible(R.id.ivDown, true);
        holder.setGone(R.id.tvPrivateNote, false);
        holder.setVisible(R.id.rlReply, true);
        holder.setVisible(R.id.rlPraise, true);
        holder.setGone(com.fanzhou.R.id.iv_icon, false);
        holder.setGone(R.id.tv_notebook, false);
        holder.setGone(R.id.tv_unit, false);
        holder.setGone(R.id.tvAddFriend, false);
        holder.setGone(R.id.tvRecommend, false);
        holder.setVisible(R.id.ll_buttom_rlayout, true);
        holder.setVisible(R.id.ll_unit, true);
        holder.setVisible(R.id.rl_icon, true);
        holder.setVisible(R.id.view_forward_info, true);
        holder.setVisible(com.fanzhou.R.id.tv_time, true);
        holder.setVisible(com.fanzhou.R.id.rlContent, true);
        holder.setGone(R.id.tvReadCount, false);
    }

    /**
     * Only the creator's notes are looked up. The note is read from NoteStore on the io scheduler,
     * and the result is mapped on the main thread. The result is 0 when UnreadCounter's current
     * chat id equals the note cid. It is -1 when there is no local note or its editStatus is
     * neither 1 nor 3. It is 2 otherwise. Other creators get -1 straight away.
     */
    private void loadSyncStatus(BaseViewHolder holder,DynamicDataInfo dynamicInfo,boolean showNoteTopic) {
        final int openedState = dynamicInfo.getNote().getOpenedState();
        if (StringUtils3.isEqual(dynamicInfo.getNote().getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            Observable.create(new ObservableOnSubscribe<Result<Note>>() {
                @Override
                public void subscribe(ObservableEmitter<Result<Note>> emitter) throws Exception {
                    Note note = NoteStore.getInstance(context).getNote(dynamicInfo.getNote().getCid());
                    Result<Note> result = new Result<>();
                    result.setData(note);
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result<Note>>() {
                @Override
                public void accept(Result<Note> noteResult) throws Exception {
                    Note note = noteResult.getData();
                    int uploadState;
                    UnreadCounter counter = UnreadCounter.getInstance();
                    if (StringUtils3.isEqual(counter.getCurrentChatId(), dynamicInfo.getNote().getCid())) {
                        uploadState = 0; //上传中
                    } else if (note == null || (note.getEditStatus() != 1 && note.getEditStatus() != 3)) {
                        uploadState = -1;
                    } else {
                        uploadState = 2; //未同步
                    }
                    // This is applied only if the holder still shows the note that was queried.
                    if (!StringUtils3.isEqual((String) holder.itemView.getTag(R.id.tvUploading), dynamicInfo.getNote().getCid())) {
                        return;
                    }
                    applyUploadState(holder,uploadState,openedState,showNoteTopic);
                }
            });
        } else {
            applyUploadState(holder,-1,openedState, showNoteTopic);
        }
    }

    /**
     * tag is bindNote's showNoteTopic. For example, state 2 with openedState 0 shows "未同步" and
     * hides both the private icon and, when tag is true, the notebook row. Any state other than 0,
     * 2 and 3 hides the label and shows the private icon only for openedState 0. Other values
     * leave the icon as bindNote set it.
     */
    private void applyUploadState(BaseViewHolder holder, int uploadState, int openedState,boolean tag) {
        if (uploadState == 0 || uploadState == 3) {  //同步中
            if (tag) {
                holder.setGone(R.id.ll_Note_Topic, false);
            }
            holder.setVisible(R.id.tvUploading, true);
            holder.setGone(R.id.iv_icon_private, false);
            holder.setText(R.id.tvUploading, "同步中");
        } else if (uploadState == 2) {  //未同步
            if (tag) {
                holder.setGone(R.id.ll_Note_Topic, false);
            }
            holder.setVisible(R.id.tvUploading, true);
            holder.setGone(R.id.iv_icon_private, false);
            holder.setText(R.id.tvUploading, "未同步");
        } else {
            holder.setGone(R.id.tvUploading, false);
            if (tag) {
                holder.setVisible(R.id.ll_Note_Topic, true);
            }

            if (openedState == 0) {
                holder.setVisible(R.id.iv_icon_private, true);
            }
        }
    }

    // Collapses runs of blank lines into one line break and drops a leading or trailing line break
    public static String stripBlankLines(String input) {
        if (StringUtils3.isEmpty(input)) {
            return "";
        }
        // The pattern matches a line break followed by one or more lines that hold only
        // whitespace. For example, "a\n\n\nb" and "a\n  \nb" both become "a\nb", while a single
        // "\n" is left as it is.
        Pattern p = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        Matcher m = p.matcher(input);
        String result = m.replaceAll("\n");

        // Text made only of whitespace after the replacement is returned as "".
        if(StringUtils3.isEmpty(result.trim())){
            return "";
        }
        // Only one leading '\n' and one trailing '\n' are removed, so "\nabc\n" becomes "abc". A
        // trailing "\r\n" loses only its '\n'.
        if (!StringUtils3.isEmpty(result) && result.charAt(0) == '\n') {
            result = result.substring(1, result.length());
        }
        if (!StringUtils3.isEmpty(result) && result.charAt(result.length() - 1) == '\n') {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Each bind sets fresh listeners. The notebook row sends the creator to onDynamicTagged and
     * anyone else to onDynamicMoved, and each of the other five views forwards to a single
     * listener method.
     */
    private void bindClicks(BaseViewHolder holder, final DynamicDataInfo dynamicInfo) {
        holder.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils3.isEqual(dynamicInfo.getNote().getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    if (listener != null)
                        listener.onDynamicTagged(dynamicInfo);
                } else {
                    if (listener != null)
                        listener.onDynamicMoved(dynamicInfo);
                }

            }
        });



        holder.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDynamicRestored(dynamicInfo);
            }
        });

        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDynamicTop(dynamicInfo);
            }
        });

        holder.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDynamicExported(dynamicInfo);
            }
        });

        holder.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null)
                    listener.onDynamicCollected(dynamicInfo);
            }
        });

        holder.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDynamicLongClick(dynamicInfo, view);
            }
        });
    }

    /**
     * A null reply hides both the comment row and its bottom line. When the name is clicked, the
     * user page gets "uid" every time and "puid" only when it is above 0, and both are passed as
     * strings.
     */
    private void bindLastReply(final LastReply lastReply, BaseViewHolder holder) {
        if (lastReply != null) {
            holder.setVisible(R.id.llComment, true);
            holder.setVisible(R.id.bottomLine, true);

            TextView tvCommentName = holder.getView(R.id.tvCommentName);
            TextView tvCommentTime = holder.getView(R.id.tvCommentTime);
            TextView tvComment = holder.getView(R.id.tvComment);


            tvCommentName.setText(lastReply.getName() + "：");
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);

                    if (lastReply.getPuid() > 0) {
                        intent.putExtra("puid", lastReply.getPuid() + "");
                    }

                    intent.putExtra("uid", lastReply.getUid() + "");

                    context.startActivity(intent);
                }
            });

            // A reply with empty text is shown as "[图片]". Otherwise the text goes through
            // SmileUtils.getSmiledText.
            if (StringUtils3.isEmpty(lastReply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(context, lastReply.getContent(), true));
            }

            tvCommentTime.setText(ChatTimeFormatter.formatTime(lastReply.getTime(), context));

        } else {
            holder.setGone(R.id.llComment, false);
            holder.setGone(R.id.bottomLine, false);
        }
    }

    /**
     * The creator's picture URL is loaded with the default head portrait drawable as the fallback
     * image.
     */
    private void loadAvatar(String cover, ImageView iv_Cover) {
        ImageLoader2.loadImage(context, cover, iv_Cover,
                com.fanzhou.R.drawable.icon_user_head_portrait);
    }


    /**
     * This is read on every bind, so it takes effect for rows bound after the call.
     */
    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }


    public void setListener(DynamicEventListener listener) {
        this.listener = listener;
    }

    /**
     * Rows already on screen keep their layout until they are bound again.
     */
    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
