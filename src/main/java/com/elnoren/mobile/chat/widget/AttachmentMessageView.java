/*
 * Chat bubble for an attachment message. bind reuses or creates the attachment view through
 * AttachmentCache and pads its inner content on the bubble's tail side. It then overlays a send or
 * receive background and, for note attachments in single chats, starts a network check of whether
 * the note can be edited. Each bind first calls clearNoteEditableCheck, so a reused bubble stops
 * listening to the previous message's check. Click, long-click and clickable settings are passed
 * on to the current attachmentView.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewNote;
import com.elnoren.mobile.attachment.view.AttachmentViewRedPacket;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMMessage;

import app.contacts.dao.ContactPersonInfoDao;
import app.network.Resource2;
import app.network.ApiClients;
import app.chat.message.AttachmentCache;
import app.chat.message.AttachmentCache.AttachmentEntry;
import app.attachment.popup.api.NoteApi;
import app.attachment.AttachmentOpener;
import app.attachment.AttachmentViewFactory;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;

import java.util.HashMap;

public class AttachmentMessageView extends RelativeLayout {

    public AttachmentView attachmentView;
    /**
     * Background views are created once in init and added again on every bind that has an
     * attachment.
     */
    public View receiveBackground;
    public View sendBackground;
    /**
     * The pending note-editable request and its observer, kept so the next bind or a finished
     * result can detach it.
     */
    private LiveData<Resource2<TData<HashMap<String, Integer>>>> noteEditableData;
    private Observer<Resource2<TData<HashMap<String, Integer>>>> noteEditableObserver;

    public AttachmentMessageView(Context context) {
        super(context);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 统一设置气泡宽度
        int w = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 124);
        // Needs layout params to exist, which holds once the view is inflated inside a parent.
        getLayoutParams().width = w;
    }

    @Override
    public void setClickable(boolean clickable) {
        if (attachmentView != null) {
            attachmentView.setClickable(clickable);
        }
        super.setClickable(clickable);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        if (attachmentView != null) {
            attachmentView.setLongClickable(longClickable);
        }
        super.setLongClickable(longClickable);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (attachmentView != null) {
            attachmentView.setOnClickListener(l);
        }
        super.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (listener == null) {
            attachmentView.setOnLongClickListener(null);
        } else {
            attachmentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(attachmentView);
                    return true;
                }
            });
        }
    }

    public AttachmentMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        receiveBackground = new TextView(getContext());
        ((TextView) receiveBackground).setBackgroundResource(R.drawable.chat_im_attchment_from_bg_normal);
        receiveBackground.setClickable(false);
        sendBackground = new TextView(getContext());
        ((TextView) sendBackground).setBackgroundResource(R.drawable.chat_im_attachment_to_bg_normal);
        sendBackground.setClickable(false);
    }

    /**
     * padding is 5 dp, added on the side where the bubble's tail sits.
     */
    public void bind(Attachment attachment, EMMessage message) {
        int padding = DisplayUtils.dp2px(getContext(), 5);
        attachmentView = null;
        removeAllViews();
        // Must run before the new binding, so a result for the previous message cannot change this
        // bubble's edit tip.
        clearNoteEditableCheck();
        if (attachment == null) {
            // A null attachment gets a placeholder that is not added, with no background and no
            // note check.
            attachmentView = new AttachmentViewUnsupportedType(getContext());
        } else {
            AttachmentEntry cacheEntry = AttachmentCache.getInstance().findEntry(attachment);
            if (cacheEntry == null) {
                attachView(attachment);
            } else {
                View view = cacheEntry.getView();
                if (view != null && view.getParent() == null) {
                    attachmentView = (AttachmentView) view;
                    // A reused red packet view is refreshed, since its state may have changed
                    // since it was cached.
                    if (attachmentView instanceof AttachmentViewRedPacket) {
                        ((AttachmentViewRedPacket) attachmentView).refreshState();
                    }
                } else {
                    attachView(attachment);
                    cacheEntry.setView(attachmentView);
                }
            }
            // Transparent so the bubble background added below shows around the content.
            attachmentView.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(attachmentView, layoutParams);
            View child = attachmentView.getChildAt(0);
            int[] p;
            if (cacheEntry != null) {
                // 首次使用缓存时记录原始内边距
                if (cacheEntry.getIndexes() == null) {
                    // Stores the paddings from before the 5 dp is added. If the left padding is
                    // 10, a received bind sets 15, and the next bind starts from the stored 10
                    // again instead of 15.
                    cacheEntry.setIndexes(new int[]{
                            child.getPaddingLeft(), child.getPaddingTop(),
                            child.getPaddingRight(), child.getPaddingBottom()});
                }
                p = cacheEntry.getIndexes();
            } else {
                p = new int[]{
                        child.getPaddingLeft(), child.getPaddingTop(),
                        child.getPaddingRight(), child.getPaddingBottom()};
            }
            // Received messages are padded on the left, sent ones on the right.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                child.setPadding(p[0] + padding, p[1], p[2], p[3]);
                // Added after the attachment view, so the background is drawn above it.
                addView(receiveBackground, layoutParams);
            } else {
                child.setPadding(p[0], p[1], p[2] + padding, p[3]);
                addView(sendBackground, layoutParams);
            }
            // 检查笔记可编辑状态
            checkNoteEditable(message, attachment);
        }
    }

    /**
     * New views get a white content background and style 1 before the attachment is bound.
     */
    private void attachView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        if (attachmentView.getChildCount() > 0) {
            View child = attachmentView.getChildAt(0);
            child.setBackgroundColor(Color.WHITE);
        }
        attachmentView.setStyle(1);
        attachmentView.setAttachment(attachment);
        attachmentView.bindContent();
        if (attachmentView instanceof ViewAttachmentNewVoice) {
            // A tapped voice card plays on with the voice cards of the chat shown (AttachmentOpener.voiceListener).
            ((ViewAttachmentNewVoice) attachmentView).setPlaylistCallback(() -> AttachmentOpener.voiceListener == null
                    ? null : AttachmentOpener.voiceListener.getAttachmentList());
        }
    }

    /**
     * Only single-chat messages with attachment type 2 and a note are checked. If the current user
     * created the note, the other party's puid is checked, using the sender for received messages
     * and the recipient for sent ones. Otherwise the current user's own puid is checked. An empty
     * puid means no request is made.
     */
    private void checkNoteEditable(EMMessage message, Attachment attachment) {
        if (message == null || attachment == null
                || message.getChatType() != EMMessage.ChatType.Chat
                || attachment.getAttachmentType() != 2) return;
        final AttNote note = attachment.getAtt_note();
        if (note == null) return;
        final boolean isCreator = StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), note.getCreatorId());
        String puid = null;
        if (isCreator) {
            String otherUid = message.direct() == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo();
            ContactPersonInfo contactPersonInfo = ContactPersonInfoDao.getInstance(getContext()).resolveByUid(otherUid);
            if (contactPersonInfo != null) {
                puid = contactPersonInfo.getPuid();
            }
        } else {
            puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        }
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        final LiveData<Resource2<TData<HashMap<String, Integer>>>> data = ApiClients.createInterceptedRequest("https://notes.example/")
                .create(NoteApi.class)
                .checkIsCooperator(puid, note.getCid(), null);
        Observer<Resource2<TData<HashMap<String, Integer>>>> observer = new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> resource) {
                        // Loading states keep the observer attached; on success or error it
                        // detaches itself and clears the fields only if they still point to this
                        // request.
                        if (resource.isSuccess() || resource.isError()) {
                            data.removeObserver(this);
                            if (noteEditableObserver == this) {
                                noteEditableObserver = null;
                                noteEditableData = null;
                            }
                        }
                        if (resource.isSuccess()) {
                            // The edit tip is shown only when the response's result is 1; any
                            // other success result, or an error, hides it.
                            if (resource.data != null && resource.data.getResult() == 1) {
                                setEditTip(true, isCreator);
                            } else {
                                setEditTip(false, isCreator);
                            }
                        } else if (resource.isError()) {
                            setEditTip(false, isCreator);
                        }
                    }
                };
        noteEditableData = data;
        noteEditableObserver = observer;
        // The context is cast to LifecycleOwner, so this view must live in a context that is one.
        data.observe((LifecycleOwner) getContext(), observer);
    }

    /**
     * Detaches any pending check and forgets it; safe to call when none is pending.
     */
    private void clearNoteEditableCheck() {
        if (noteEditableData != null && noteEditableObserver != null) {
            noteEditableData.removeObserver(noteEditableObserver);
        }
        noteEditableData = null;
        noteEditableObserver = null;
    }

    /**
     * Only note views show the tip; every other attachment view ignores it.
     */
    private void setEditTip(boolean show, boolean isCreator) {
        if (attachmentView instanceof AttachmentViewNote) {
            ((AttachmentViewNote) attachmentView).setEditTip(show, isCreator);
        }
    }
}
