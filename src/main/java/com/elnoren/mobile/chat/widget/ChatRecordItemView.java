/*
 * Renders one row of a chat record list from a MessageInfo and its Hyphenate EMMessage: a tip
 * line, a text, expression, call, reply, image, GIF, voice, video, file or attachment bubble, and
 * the send or read status. An adapter calls bind for each row. bind resets the row, resolves the
 * child views of the received or sent side, and setupContent then dispatches on message type to
 * one setup method that makes the matching bubble visible. Clicks, long presses and status changes
 * go back to the adapter through ChatViewCallback, mostly as notifyDataSetChanged, which makes the
 * adapter call bind again. In choice mode the row takes every touch itself and toggles the message
 * in ForwardManager instead.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.net.http2.DisplayUtils;
import app.base.util.ViewFinder;
import chat.message.ChatViewCallback;
import chat.message.KeyValuePair;
import chat.message.MessageInfo;
import e.g.u.chat.model2.ContextHolderX;
import app.video.upload.ChatManager;
import app.video.upload.ChatRecordAdapter;
import app.video.upload.ChatReplyCache;
import app.video.upload.ExpressionManager;
import app.video.upload.ForwardManager;
import app.video.upload.StatusCache;
import app.video.upload.VideoUploadManager;
import app.video.upload.VoicePlayer;
import app.core.mobile.chat.util.AtSpanHelper;
import app.core.mobile.chat.util.BitmapUploader;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.core.mobile.chat.util.GroupVoiceHelper;
import app.core.mobile.chat.util.PushManager;
import app.base2.ThreadPools;
import app.core.mobile.tools.ClickUtils;
import app.media.ImageUtils;
import app.media.TextEditHelper;
import com.elnoren.library.util.TimeFormatter;
import app.media.WebViewLauncher;
import app.contacts.dao.ContactPersonInfoDao;
import app.core.AppConfig;
import app.common.storage.PathUtils;
import json.JsonParser;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

//聊天记录Item容器
public class ChatRecordItemView extends LinearLayout {

    //捆绑数据，显示聊天内容
    public MessageInfo recordData;
    //聊天记录回调
    public ChatViewCallback chatRecordCallback;

    /**
     * Message of the row being shown, copied from recordData by bind; null for rows that carry
     * only tip text, and every setup method reads this field rather than a parameter unless it is
     * handed a quoted message.
     */
    public EMMessage message;
    /**
     * Reset to null on every bind and set only by setupAttachment, so it is non-null only for text
     * messages that carry an Attachment; onItemClicked hands it to ForwardManager along with the
     * message.
     */
    public Attachment attachment;

    public TextView timeView;
    public TextView tipView;
    public TextView tipView2;
    /**
     * Container for the received-message layout and container for the sent-message layout; bind
     * shows exactly one of them and bindItemViews resolves the per-message fields below from
     * inside that one.
     */
    public View fromView;
    public View toView;
    public ImageView avatarView;
    public TextView userNameView;
    public CheckBox checkBox;
    public TextMessageView textMessageView;
    public ImageMessageView imageMessageView;
    public VoiceMessageView voiceMessageView;
    public VoiceTextMessageView voiceTextMessageView;
    public ProgressBar progressBar;
    public AttachmentMessageView attachmentMessageView;
    public VideoMessageView videoMessageView;
    /**
     * Status, bubble and progress views are looked up again from the chosen side on every bind, so
     * they always point into the side currently shown and are null until the first bindItemViews
     * call.
     */
    public ImageView statusIcon;
    public TextView statusText;
    public TextView statusText2;
    public ViewGroup itemContainer;
    public ViewGroup messageContainer;
    /**
     * When true, onInterceptTouchEvent routes every touch to the row and the setup methods skip
     * their click and long-press listeners; set through setChoiceModel and applied on the next
     * bind.
     */
    public boolean choiceMode;
    /**
     * When true, tapping a voice bubble in setupVoice shows a toast instead of playing the audio.
     */
    public boolean fromChatRoom = false;
    /**
     * Keyword highlight request consumed by highlightKeyword; its markShow flag is set after the
     * first highlight so it is shown once.
     */
    public MsgMarkInfo markInfo;
    public Context context;
    /**
     * Local contact store used by setupReply to prefer the saved display name of the quoted
     * sender.
     */
    public ContactPersonInfoDao contactManager;
    /**
     * Static, so one executor is created when the class loads and is shared by every item view in
     * the process.
     */
    public static Executor threadPool = ThreadPools.create(5, 8, 10);

    public ChatRecordItemView(Context context) {
        this(context, null);
    }

    /**
     * Stores the context and fetches the contact store once per view; child views are resolved
     * later, in onFinishInflate and bindItemViews.
     */
    public ChatRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contactManager = ContactPersonInfoDao.getInstance(context);
    }

    /**
     * findChildView hides each view it finds, so the time, tip, item and side containers all start
     * GONE until bind decides what to show.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        timeView = findChildView(this, R.id.tv_time);
        tipView = findChildView(this, R.id.tv_tip);
        tipView2 = findChildView(this, R.id.tv_tip2);
        itemContainer = findChildView(this, R.id.view_item);
        fromView = findChildView(this, R.id.view_item_from);
        toView = findChildView(this, R.id.view_item_to);
        // Looked up with findViewById rather than findChildView, so it is not hidden here; bind
        // hides it instead.
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the whole gesture to this row, so bubbles, links and avatars never
        // see it and a tap reaches the row listener set in setupContent, which calls
        // onItemClicked.
        if (choiceMode) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setChatRecordCallback(ChatViewCallback chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    /**
     * Only stores the flag; listeners and the checkbox change on the next bind.
     */
    public void setChoiceModel(boolean choice) {
        choiceMode = choice;
    }

    //是否来自课堂
    public void setFromChatRoom(boolean fromChatRoom) {
        this.fromChatRoom = fromChatRoom;
    }

    public void setMsgMarkInfo(MsgMarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The time header is shown only for rows the adapter marked pinned; the hidden flag is passed
     * through to ChatTimeFormatter unchanged.
     */
    private void updateTimeView() {
        if (recordData.pinned) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(ChatTimeFormatter.format(recordData.time, recordData.hidden));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    private void setupContent() {
        // Clears the row tag each bind so no value from a previously shown message stays attached
        // to a recycled view.
        setTag(null);
        if (message == null) {
            return;
        }
        updateTimeView();
        // TXT messages split on recordData.attachment: with one they go to setupAttachment,
        // without one to setupText, which itself tries expression, call and video forms first;
        // types not listed here show no bubble.
        switch (message.getType()) {
            case TXT: {
                if (recordData.attachment == null) {
                    setupText();
                } else {
                    setupAttachment(recordData.attachment);
                }
            }
            break;
            case IMAGE: {
                showImage(message);
            }
            break;
            case FILE:
                setupFileMessage();
                break;
            case VOICE: {
                setupVoice();
            }
            break;
            default:
        }

        // The checkbox state is read from ForwardManager rather than kept in the view, so a
        // recycled row shows the selection of the message it now holds.
        if (choiceMode) {
            checkBox.setVisibility(View.VISIBLE);
            if (ForwardManager.getInstance().containsMsgId(message.getMsgId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // The row listener only matters in choice mode, where onInterceptTouchEvent delivers
            // every tap to the row itself.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked();
                }
            });
        } else {
            // For received messages a tap on the avatar goes to the callback when one is set,
            // otherwise it opens the profile screen; the literal "course_user_id" sender is
            // excluded from both.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 课程占位账号不响应头像点击
                        if (!"course_user_id".equals(message.getFrom())) {
                            if (chatRecordCallback != null) {
                                chatRecordCallback.onGroupClick(message.getFrom());
                            } else {
                                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                                intent.putExtra("uid", message.getFrom());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                // For sent messages the avatar always opens the profile screen for the sender id,
                // with no callback involved.
                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                        intent.putExtra("uid", message.getFrom());
                        getContext().startActivity(intent);
                    }
                });
                // Send status is refreshed only for sent messages and only outside choice mode.
                updateSendStatus();
            }
        }
    }

    /**
     * Starts a download through ImageUtils and, on each LiveData change, records SUCCESS for
     * saveFileKey in StatusCache even when the file is null; the adapter is refreshed only when a
     * file arrived, so the next bind finds the file on disk and shows it.
     */
    private void downloadImageFile(String saveFileKey, String saveFilePath, String fileUrlPath) {
        LiveData<File> liveData = ImageUtils.downloadImageFileLive(getContext(), saveFilePath, fileUrlPath);
        if (liveData != null) {
            liveData.observeForever(new Observer<File>() {
                @Override
                public void onChanged(@Nullable File file) {
                    // Stored as the enum ordinal, which is the form StatusCache keeps;
                    // showImageBody compares only the entry time, not this value.
                    StatusCache.getInstance().cacheStatus(saveFileKey, EMMessage.Status.SUCCESS.ordinal());
                    if (file != null) {
                        if (chatRecordCallback != null) {
                            chatRecordCallback.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation; on confirm it shows the progress bar and hides the status icon before
     * the callback is asked to act.
     */
    private void showResendDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessageText(getContext().getString(R.string.resend_the_message))
                .setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.groupchat_Resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        if (chatRecordCallback != null) {
                            // The send time is reset to now, so on the next bind updateSendStatus
                            // sees a fresh INPROGRESS message and shows the spinner instead of
                            // turning it into FAIL again.
                            message.setMsgTime(System.currentTimeMillis());
                            message.setAttribute("isReSend", true);
                            chatRecordCallback.canRevoke(message, true);
                        }
                    }
                }).show();
    }

    /**
     * Shows progress, read or unread state, or the failed icon for a sent message; choice mode and
     * uploading videos, marked by temp_video_path, are left alone because setupVideo draws their
     * status.
     */
    private void updateSendStatus() {
        if (choiceMode) {
            return;
        }
        String tmpFilePath = message.getStringAttribute("temp_video_path", null);
        if (!TextUtils.isEmpty(tmpFilePath)) {
            // 发送视频时，不显示状态
            return;
        }
        // statusText is reset first because the view is recycled and may still carry the text,
        // drawable or listener of another message.
        statusText.setClickable(false);
        statusText.setVisibility(View.GONE);
        if (message.direct() == EMMessage.Direct.SEND) {
            // In group chats statusText2 stays INVISIBLE so it keeps its space for the read count;
            // in single chats it is GONE.
            boolean readVisible = chatRecordCallback != null && chatRecordCallback.isGroupChat();
            if (readVisible) {
                statusText2.setVisibility(View.INVISIBLE);
            } else {
                statusText2.setVisibility(View.GONE);
            }
            // A message still INPROGRESS counts as sending only if it was stamped less than 60
            // seconds ago and after ChatManager.startTime; otherwise its status is set to FAIL,
            // and the FAIL block at the end of this method then draws the failed icon in the same
            // pass.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                long time = message.getMsgTime();
                // Example: a message stamped 90 000 ms ago fails the first test (90 000 is not
                // below 60 000) and becomes FAIL; one stamped 20 000 ms ago but before
                // ChatManager.startTime also becomes FAIL.
                if (System.currentTimeMillis() - time < 60 * 1000 &&
                        time > ChatManager.startTime) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                }
            } else if (message.status() == EMMessage.Status.SUCCESS) {
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    // 显示已读
                    int showRead = 0;
                    // If reading showRead throws, the value stays 0 and the read count then shows
                    // only in group chats where readVisible is already true.
                    try {
                        showRead = message.getIntAttribute("showRead");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    if (chatRecordCallback != null && (readVisible || showRead == 1)) {
                        // When readVisible is false this branch is entered only because showRead
                        // == 1, and only when chatRecordCallback is set.
                        String text = chatRecordCallback.getMessageText(message);
                        // The text comes from the callback and a tap opens the group reader list
                        // for this message and group.
                        statusText2.setVisibility(View.VISIBLE);
                        statusText2.setTextSize(14);
                        statusText2.setText(text);
                        statusText2.setTextColor(0xff0099ff);
                        statusText2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getContext(), GroupMsgReadersActivity.class);
                                i.putExtra("groupId", message.getTo());
                                i.putExtra("msgId", message.getMsgId());
                                getContext().startActivity(i);
                            }
                        });
                    }
                } else if (TextUtils.equals(message.getFrom(), message.getTo())) {
                    // 发给自己的消息不显示已读未读状态
                    statusText.setVisibility(View.GONE);
                } else {
                    // Single-chat status uses plain text with no compound drawable; isAcked
                    // decides between the read and unread string and color.
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (message.getChatType() == EMMessage.ChatType.Chat && message.status() != EMMessage.Status.CREATE) {
                        if (message.isAcked()) {
                            statusText.setText(context.getString(R.string.groupchat_read));
                            statusText.setTextColor(0xff999999);
                        } else {
                            statusText.setText(context.getString(R.string.groupchat_unread));
                            statusText.setTextColor(0xff0099ff);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        // This check sits outside the SEND branch, so it also covers a message that the INPROGRESS
        // timeout above has just marked as FAIL; the failed icon replaces any text, and a tap
        // opens the resend dialog.
        if (message.status() == EMMessage.Status.FAIL) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
            statusText.setText("");
            statusText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showResendDialog();
                }
            });
        }
    }

    /**
     * Hides the quote header and dashed line of the text bubble, so call, file and attachment
     * placeholders reusing textMessageView show no stale reply.
     */
    private void hideMessageViews() {
        textMessageView.replyContainer.setVisibility(GONE);
        textMessageView.dashLine.setVisibility(GONE);
    }

    //通话消息
    private boolean setupCallTip() {
        //是否是通话消息
        boolean isCall = message.getBooleanAttribute("attChatCall", false);
        // A text message with attChatCall set is drawn as a call record; returning true stops
        // setupText from drawing it as plain text as well.
        if (isCall) {
            hideMessageViews();
            //显示文本消息布局
            textMessageView.setVisibility(View.VISIBLE);

            // Two spaces separate the body from a placeholder, and the ImageSpan covers only the
            // placeholder, so the call icon replaces it; with a 5-character body msg has length 7
            // and the span covers 7 to 13, the six placeholder characters.
            String msg = ((EMTextMessageBody) message.getBody()).getMessage() + "  ";
            SpannableString spannableString = new SpannableString(msg + "[语音聊天]");
            ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.icon_message_call);
            spannableString.setSpan(imageSpan, msg.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textMessageView.messageText.setText(spannableString);
            // The same long-press handler goes on the bubble, the reply container and the text, so
            // a long press anywhere on the bubble opens the callback menu; it returns false with
            // no callback so the press is not consumed.
            OnLongClickListener longClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(textMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            };
            if (!choiceMode) {
                textMessageView.setOnLongClickListener(longClickListener);
                textMessageView.replyContainer.setOnLongClickListener(longClickListener);
                textMessageView.messageText.setOnLongClickListener(longClickListener);

                textMessageView.messageText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap posts a ContextHolderX carrying this context on the default
                        // EventBus; what reacts depends on its subscribers.
                        EventBus.getDefault().post(new ContextHolderX(getContext()));
                    }
                });
            }
        }
        return isCall;
    }


    //处理回复消息
    private void setupReply() {
        // Reply header: rows without a replyInfo attribute, or whose JSON cannot be parsed, have
        // the header hidden, which matters because the text view is recycled.
        String replyInfo = message.getStringAttribute("replyInfo", null);

        if (TextUtils.isEmpty(replyInfo)) {
            hideMessageViews();
            return;
        }

        //解析回复消息体
        ChatMsgReply reply = ChatReplyCache.getInstance().get(message.getMsgId());
        // ChatReplyCache is keyed by message id, so the JSON is parsed once per message and later
        // binds reuse the parsed object.
        if (reply == null) {
            //json转bean
            reply = JsonParser.getInstance().fromJson(replyInfo, ChatMsgReply.class);
        }

        if (reply == null) {
            hideMessageViews();
            return;
        }

        // Stored again even after a cache hit; putting the same object back under the same key
        // leaves the cache as it was.
        ChatReplyCache.getInstance().put(message.getMsgId(), reply);

        textMessageView.replyContainer.setVisibility(VISIBLE);
        textMessageView.dashLine.setVisibility(VISIBLE);
        //获取本地联系人
        ContactPersonInfo personInfo = contactManager.resolveByUid(reply.getUid());
        // A locally saved contact name wins, and the name stored in the reply JSON is used only
        // when there is no contact or its display name is empty.
        String name = personInfo != null ? personInfo.getShowName() : null;
        if (TextUtils.isEmpty(name)) {
            name = reply.getName();
        }
        textMessageView.replyNameText.setText(name);
        textMessageView.replyTimeText.setText(TimeFormatter.format(reply.getTimestamp()));

        ChatMsgBody body = reply.getBody();
        // The quoted message is looked up in the local Hyphenate store; it decides both how the
        // image preview loads and whether the header is clickable.
        EMMessage quoteMessage = EMClient.getInstance().chatManager().getMessage(reply.getMessageId());
        // A non-empty remote path marks a quoted image: the preview replaces the quoted text,
        // loading from the local message when it exists and from the bare remote path otherwise.
        if (!TextUtils.isEmpty(body.getRemotePath())) {
            //回复的是图片
            textMessageView.replyImageView.setVisibility(VISIBLE);
            if (quoteMessage != null) {
                setupImageMessage(quoteMessage);
            } else {
                //本地数据库无流水消息，仅用图片地址显示
                textMessageView.replyImageView.showReplyImage(body.getRemotePath(), reply.getMessageId());
            }
            // The cover background over the preview differs by direction so it matches the bubble
            // of a received or sent row.
            boolean grayLayer = message.direct() == EMMessage.Direct.RECEIVE;
            textMessageView.replyImageView.coverView.setBackgroundResource(grayLayer ?
                    R.drawable.chat_im_att_bg_white : R.drawable.chat_im_att_bg_blue);
            textMessageView.replyContentText.setVisibility(GONE);
        } else {
            textMessageView.replyContentText.setVisibility(VISIBLE);
            Spannable span = SmileUtils.getSmiledText(getContext(), body.getContent(), 0);
            textMessageView.replyContentText.setText(span);
            textMessageView.replyImageView.setVisibility(GONE);
        }

        // The header becomes clickable only when the quoted message exists locally; otherwise its
        // listener is cleared so a recycled row cannot open another message's quote.
        if (quoteMessage != null) {
            final String replyId = reply.getMessageId();
            textMessageView.replyContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onPersonClick(replyId);
                    }
                }
            });
        } else {
            textMessageView.replyContainer.setOnClickListener(null);
        }
    }

    /**
     * Expression messages are text messages with an expression_id attribute; an id that
     * ExpressionManager does not know returns false, so the message falls through to the call,
     * video and plain text checks.
     */
    private boolean setupExpressionTip() {
        String expId = message.getStringAttribute("expression_id", null);
        if (TextUtils.isEmpty(expId)) {
            return false;
        }

        ExpressionManager em = ExpressionManager.getInstance(context);
        ExpressionInfo info = em.findExpression(expId);
        if (info == null) {
            return false;
        }

        setupExpression(info);
        return true;
    }

    /**
     * A text message with temp_video_path is a video still being uploaded from that local path,
     * drawn from its VideoUploadManager task; false means either no such attribute or no task at
     * all, and setupText then draws it as plain text.
     */
    private boolean setupVideo() {
        String tmpPath = message.getStringAttribute("temp_video_path", null);
        if (TextUtils.isEmpty(tmpPath)) {
            return false;
        }
        // The checkbox is hidden for uploading videos; onItemClicked then returns early when the
        // checkbox is GONE, and also refuses selection while temp_video_path is set.
        if (choiceMode) {
            checkBox.setVisibility(View.GONE);
        }
        //视频消息布局
        videoMessageView.setClickable(false);
        videoMessageView.setLongClickable(false);
        videoMessageView.setVisibility(View.VISIBLE);
        videoMessageView.videoView.coverView.setVisibility(View.GONE);
        // The bubble is made non-clickable and the cover hidden because the video view shows the
        // upload task itself.
        VideoUploadManager.VideoTask ve = VideoUploadManager.getInstance(getContext()).getTask(tmpPath);
        videoMessageView.videoView.setType(AutoVideoView.TYPE.TYPE_CHAT_RIGHT);
        ViewGroup.LayoutParams lp = videoMessageView.videoView.getLayoutParams();
        // With no running task the row shows a resend control whose tap starts a new upload task
        // from the same Uri for this message id; the task returned by getVideoTask is then used to
        // size and fill the view.
        if (ve == null) {
            progressBar.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
            statusText.setCompoundDrawablePadding(DisplayUtils.dpToPx(getContext(), 2));
            statusText.setTextColor(0xFF666666);
            statusText.setText(context.getString(R.string.groupchat_Resend));
            statusText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新上传 ...
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    VideoUploadManager.getInstance(getContext()).prepareUriTask(getContext(), Uri.parse(tmpPath), message.getMsgId());
                }
            });
            ve = VideoUploadManager.getInstance(getContext()).getVideoTask(tmpPath);
            if (ve == null) {
                return false;
            }
        }
        // Portrait videos, where width is less than height, get an 88 by 148 dp frame and
        // everything else, squares included, 148 by 88; for example a 720 by 1280 video gets 88
        // wide and 148 tall.
        if (ve.getVideoWidth() < ve.getVideoHeight()) {
            lp.width = DisplayUtils.dpToPx(getContext(), 88);
            lp.height = DisplayUtils.dpToPx(getContext(), 148);
        } else {
            lp.width = DisplayUtils.dpToPx(getContext(), 148);
            lp.height = DisplayUtils.dpToPx(getContext(), 88);
        }
        videoMessageView.videoView.setVideoInfo(ve);
        videoMessageView.videoView.setLayoutParams(lp);
        return true;
    }

    //文本消息
    private void setupText() {
        //表情消息
        if (setupExpressionTip()) {
            return;
        }
        //通话消息
        if (setupCallTip()) {
            return;
        }
        //视频消息
        if (setupVideo()) {
            return;
        }

        //处理回复消息
        setupReply();

        //显示文本消息布局
        textMessageView.setVisibility(VISIBLE);
        // Plain text path, reached only when none of the expression, call or video forms claimed
        // the message; setupReply has already shown or hidden the quote header above the text.
        EMTextMessageBody textBody = (EMTextMessageBody) message.getBody();
        String text = textBody.getMessage();
        Spannable spannable = SmileUtils.getSmiledText(getContext(), text, 0);

        try {
            // The @ mentions in atToInfo are colored to suit the bubble background of each
            // direction; if reading the attribute throws, the empty catch leaves the text without
            // mention spans.
            String atToInfo = message.getStringAttribute("atToInfo");
            if (!TextUtils.isEmpty(atToInfo)) {
                int color = message.direct() == EMMessage.Direct.RECEIVE ? 0xFF333333 : 0xFFFFFFFF;
                spannable = AtSpanHelper.applyAtSpan(spannable, atToInfo, color);
            }
        } catch (HyphenateException e) {
        }
        // Shared between TextEditHelper and the placeText span below: the long-press handler sets
        // suppressClick, and the span's click clears it instead of opening its page once.
        final TextEditHelper.TextEditCallback callback = new TextEditHelper.TextEditCallback() {
            @Override
            public void afterUrlClick(String url) {
            }

            @Override
            public void onUrlClick(String url) {
                BitmapUploader.openLink(getContext(), url);
            }

            @Override
            public void onUrlLongClick(String url) {
                BitmapUploader.showLinkMenu(getRootView(), url);
            }

            @Override
            public boolean allowOrientation() {
                return true;
            }
        };
        // TextEditHelper receives the text, the callback and a link color; link clicks call
        // openLink and link long presses call showLinkMenu on the root view.
        TextEditHelper.bindText(getContext(), textMessageView.messageText, spannable, callback, 0xFF0000FF);

        if (!choiceMode) {
            OnLongClickListener longClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        // Setting suppressClick first means the click that can follow this long
                        // press on the placeText link is swallowed instead of opening the page.
                        callback.suppressClick = true;
                        chatRecordCallback.onAttachmentClick(textMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            };
            textMessageView.setOnLongClickListener(longClickListener);
            textMessageView.replyContainer.setOnLongClickListener(longClickListener);
            textMessageView.messageText.setOnLongClickListener(longClickListener);

            textMessageView.messageText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Full-screen text opens only when ClickUtils.isFastClick reports true for
                    // this view, and it shows the text currently displayed, spans dropped.
                    if (ClickUtils.isFastClick(v)) {
                        showBigText(textMessageView.messageText.getText().toString());
                    }
                }
            });
        }

        // placeText holds a JSON key and value; the key is appended on a new line as an underlined
        // link and the value is opened as a web page, except in choice mode or when the JSON does
        // not parse.
        String extraMsg = message.getStringAttribute("placeText", "");
        if (!choiceMode && !TextUtils.isEmpty(extraMsg)) {
            final KeyValuePair pair = JsonParser.getInstance().fromJson(extraMsg, KeyValuePair.class);
            if (pair != null) {
                textMessageView.messageText.append("\n");
                final SpannableString spannableString = new SpannableString(pair.getKey());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                        // A click that follows a long press only clears the flag, so the
                        // long-press menu is not followed by a page opening.
                        if (callback.suppressClick) {
                            callback.suppressClick = false;
                        } else {
                            WebViewLauncher.openWebPageOrientation(getContext(), pair.getValue(), callback.allowOrientation());
                        }
                        callback.afterUrlClick(pair.getValue());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF0000FF);
                        ds.setUnderlineText(true);     //为文字设置下划线

                    }
                };
                spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textMessageView.messageText.append(spannableString);
            }
        }

        // Runs last so the keyword search also covers the appended placeText link.
        highlightKeyword();
    }

    /**
     * Highlights the keyword once, in the message named by markInfo only; rows with another id
     * return without touching the flag, so the request waits for its own row.
     */
    private void highlightKeyword() {
        if (markInfo != null && !markInfo.isMarkShow()) {
            if (!TextUtils.equals(markInfo.getMsgId(), message.getMsgId())) {
                return;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(textMessageView.messageText.getText());
            String key = markInfo.getKeyword();
            // indexOf returns -1 when the keyword is not in the shown text, and no span is set
            // then.
            int keyIndex = builder.toString().indexOf(key);
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#99007aff"));
            if (keyIndex >= 0) {
                builder.setSpan(backgroundColorSpan, keyIndex, keyIndex + (key.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textMessageView.messageText.setText(builder);
            // After 2000 ms the adapter is refreshed; because markShow is already true by then,
            // the rebind redraws the text without the span, so the highlight stays about two
            // seconds.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.notifyDataSetChanged();
                    }
                }
            }, 2000);
            markInfo.setMarkShow(true);
        }
    }

    /**
     * Passes the text as the MessageText extra, using the stored context for the Intent and
     * getContext for starting it.
     */
    private void showBigText(String text) {
        Intent intent = new Intent(context, ChatMessageBigTextActivity.class);
        intent.putExtra("MessageText", text);
        getContext().startActivity(intent);
    }

    /**
     * A voiceToText attribute, even an empty one, switches to the transcription layout; only a
     * null value keeps the plain voice bubble.
     */
    private void setupVoice() {
        String voiceText = message.getStringAttribute("voiceToText", null);
        if (voiceText != null) {
            setupVoiceText(voiceText);
            return;
        }

        voiceMessageView.setEmMessage(message);
        voiceMessageView.setVisibility(VISIBLE);
        if (!choiceMode) {
            voiceMessageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is blocked while the row belongs to a chat room sync, and a toast
                    // is shown instead.
                    if (fromChatRoom) {
                        ToastUtils2.show(getContext(), "正在同步课堂中，暂不允许听语音");
                    } else {
                        VoicePlayer.playVoiceMessage(getContext(), message);
                    }
                }
            });

            voiceMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(voiceMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            });

            // The transcription area gets a long-press handler only when the voice view already
            // has text; otherwise long-clicking is turned off for it.
            String text = voiceMessageView.getText();
            if (!TextUtils.isEmpty(text)) {
                voiceMessageView.voiceTextView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chatRecordCallback != null) {
                            chatRecordCallback.onTextClick(voiceMessageView.voiceTextView, message, text);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                voiceMessageView.voiceTextView.setLongClickable(false);
            }
        }

        // The row whose id matches VoicePlayer.currentMessageId shows the animated icon and starts
        // it; every other row shows a static frame, so a rebind moves the animation with playback.
        if (VoicePlayer.currentMessageId != null && VoicePlayer.currentMessageId.equals(message.getMsgId())) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.voice_to_icon);
            }
            // The cast assumes the voice_from_icon and voice_to_icon drawables are
            // AnimationDrawable resources; starting it is what makes the icon move.
            AnimationDrawable drawable = (AnimationDrawable) voiceMessageView.voiceIcon.getDrawable();
            drawable.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceMessageView.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }

        // For received voice the status icon is the unheard marker, visible until the message is
        // listened to.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            statusIcon.setVisibility(message.isListened() ? View.INVISIBLE : View.VISIBLE);
            if (message.isListened()) {
                // A listened but unacked message sends a read ack during bind, directly for single
                // chat and through ChatRecordAdapter for groups; every bind repeats this while
                // isAcked is still false.
                if (!message.isAcked()) {
                    // 还未发送已读回执；发送已读回执
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        try {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ChatRecordAdapter.sendGroupReadAck(getContext(), message);
                    }
                }
            }
            // A received voice still in progress gets a MessageSendCallback that refreshes the
            // list when the transfer ends.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new MessageSendCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // For sent voice only INPROGRESS shows the spinner; SUCCESS and FAIL both hide spinner
            // and status icon here.
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binding a transcription marks the voice as listened, and the rest mirrors setupVoice for the
     * playing icon and the received-side progress.
     */
    private void setupVoiceText(String text) {
        message.setListened(true);
        voiceTextMessageView.bind(message, text);
        voiceTextMessageView.setVisibility(VISIBLE);
        if (!choiceMode) {
            voiceTextMessageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.playVoiceMessage(getContext(), message);
                }
            });

            voiceTextMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(voiceTextMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            });
        }

        if (VoicePlayer.currentMessageId != null && VoicePlayer.currentMessageId.equals(message.getMsgId())) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable drawable = (AnimationDrawable) voiceTextMessageView.voiceIcon.getDrawable();
            drawable.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceTextMessageView.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new MessageSendCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every lookup also sets the found view to GONE, which is how each bind starts from a blank
     * row; setup methods must then make their own bubble visible, and a wrong target type fails
     * the unchecked cast only where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findChildView(View parent, int vid) {
        View childView = ViewFinder.findView(parent, vid);
        if (childView != null) {
            childView.setVisibility(View.GONE);
        }
        return (T) childView;
    }

    /**
     * Fills the reply preview from a quoted image message that exists locally; non-image bodies
     * are ignored and GIFs are tried first.
     */
    private void setupImageMessage(EMMessage quoteMessage) {
        EMMessageBody body = quoteMessage.getBody();
        if (!(body instanceof EMImageMessageBody)) {
            return;
        }
        EMImageMessageBody imageBody = (EMImageMessageBody) body;
        String remoteUrl = imageBody.getThumbnailUrl();
        if (quoteMessage.direct() == EMMessage.Direct.RECEIVE) {
            // 接收到的消息
            boolean loadOk = loadGifPreview(quoteMessage, imageBody);
            // When the GIF path did not show anything, an ImageDownloadCallback is attached to the
            // quoted message so the list is refreshed once its thumbnail download ends.
            if (!loadOk) {
                EMCallBack callback = new ImageDownloadCallback(quoteMessage, remoteUrl);
                quoteMessage.setMessageStatusCallback(callback);

                // A received thumbnail without a local path falls back to the path
                // GroupVoiceHelper derives from the thumbnail URL.
                String filePath = imageBody.thumbnailLocalPath();

                if (TextUtils.isEmpty(filePath)) {
                    filePath = GroupVoiceHelper.getLocalPath(remoteUrl);
                }

                // The preview's tag holds the path last shown, so the same image is not loaded
                // again on each bind.
                if (!filePath.equals(textMessageView.replyImageView.getTag())) {
                    showReplyImage(quoteMessage, imageBody.getThumbnailUrl(), filePath);
                }
            }
        } else {
            // 发送的消息
            boolean loadOk = loadGifPreview(quoteMessage, imageBody);
            if (!loadOk) {
                // For sent quotes the search goes thumbnail, then the original local file, then
                // the cache path for the thumbnail URL; a thumbnail path that is not an existing
                // file is dropped first.
                String filePath = imageBody.thumbnailLocalPath();
                if (!TextUtils.isEmpty(filePath) && !new File(filePath).isFile()) {
                    filePath = null;
                }

                if (TextUtils.isEmpty(filePath)) {
                    filePath = imageBody.getLocalUrl();
                }

                if (TextUtils.isEmpty(filePath)) {
                    filePath = PathUtils.getCachePath(remoteUrl);
                }

                if (!filePath.equals(textMessageView.replyImageView.getTag())) {
                    showReplyImage(quoteMessage, remoteUrl, filePath);
                }
            }
        }
    }

    //回复中的gif图片
    private boolean loadGifPreview(EMMessage quoteMessage, EMImageMessageBody body) {
        // GIF form of the reply preview, keyed off a positive gifFileSize attribute; true means a
        // GIF file was found and shown, false lets setupImageMessage show a static thumbnail.
        textMessageView.replyImageView.setGifIconVisibility(GONE);
        long gifSize = quoteMessage.getLongAttribute("gifFileSize", 0);
        if (gifSize > 0) {
            File gifFile = null;
            String path = body.getLocalUrl();
            if (!TextUtils.isEmpty(path)) {
                gifFile = new File(path);
            }
            // If the local file is missing, the cache path derived from the remote URL is tried,
            // and that path is also where a download will be saved.
            if (gifFile == null || !gifFile.isFile()) {
                path = PathUtils.getCachePathFor(body.getRemoteUrl());
                if (!TextUtils.isEmpty(path)) {
                    gifFile = new File(path);
                }
            }
            if (gifFile != null && gifFile.isFile()) {
                // Skipping the load when the tag already equals the path keeps a playing GIF from
                // restarting on every rebind.
                if (!path.equals(textMessageView.replyImageView.getTag())) {
                    showReplyImage(quoteMessage, body.getThumbnailUrl(), path);
                }
                return true;
            }
            textMessageView.replyImageView.setGifIconVisibility(View.VISIBLE);
            // The StatusCache key uses the id of the replying message, this.message, not the
            // quoted one.
            String saveFileKey = "gif_" + this.message.getMsgId();
            // Only GIFs below 1024 * 1024 = 1 048 576 bytes are fetched automatically; larger ones
            // just show the GIF icon over the static thumbnail.
            if (gifSize < 1024 * 1024) {
                // 1M以内的gif自动下载
                downloadImageFile(saveFileKey, path, body.getRemoteUrl());
            }
        }
        return false;
    }

    //图片表情
    private void setupExpression(ExpressionInfo info) {
        // Expressions are local drawable resources shown at their own size with no cover and no
        // tap action; the resource name is kept as the view tag.
        imageMessageView.setGifIconVisibility(GONE);
        //显示图片消息布局
        imageMessageView.setVisibility(VISIBLE);
        imageMessageView.setTag(info.getResName());
        imageMessageView.setClickable(false);
        if (!choiceMode) {
            imageMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(imageMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Layout params are reset to wrap content because the recycled image view may still carry
        // the size set for a photo.
        ViewGroup.LayoutParams lp = imageMessageView.imageView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageMessageView.imageView.setLayoutParams(lp);
        imageMessageView.imageView.setImageResource(info.getResId());
        imageMessageView.coverView.setVisibility(GONE);
    }

    /**
     * Image bubble: the GIF path is tried first, then a static thumbnail from the best available
     * local file; for sent images the spinner follows the message status.
     */
    private void showImage(EMMessage message) {
        //显示图片消息布局
        imageMessageView.setVisibility(VISIBLE);
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String remoteUrl = body.getThumbnailUrl();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // 接收到的消息
            boolean loadOk = showImageBody(message, body);
            if (!loadOk) {
                EMCallBack callback = new ImageDownloadCallback(message, remoteUrl);
                message.setMessageStatusCallback(callback);
                // A received image with no GIF shown gets the download callback, and its spinner
                // is hidden here; the callback also hides it when the download ends.
                progressBar.setVisibility(View.GONE);

                String filePath = body.thumbnailLocalPath();

                if (TextUtils.isEmpty(filePath)) {
                    filePath = GroupVoiceHelper.getLocalPath(remoteUrl);
                }
                // The image view's tag is compared with the chosen path so the same thumbnail is
                // not reloaded on each bind.
                if (!TextUtils.equals(filePath, (String) imageMessageView.getTag())) {
                    showImageMessage(imageMessageView, body.getThumbnailUrl(), filePath);
                }
            }
        } else {
            // 发送的消息
            boolean loadOk = showImageBody(message, body);
            if (!loadOk) {
                // Sent images try the thumbnail, then the original file, each kept only if it
                // exists as a file, and finally the cache path of the thumbnail URL.
                String filePath = body.thumbnailLocalPath();
                if (!TextUtils.isEmpty(filePath) && !new File(filePath).isFile()) {
                    filePath = null;
                }

                if (TextUtils.isEmpty(filePath)) {
                    filePath = body.getLocalUrl();
                    if (!new File(filePath).isFile()) {
                        filePath = null;
                    }
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = PathUtils.getCachePath(remoteUrl);
                }
                if (!TextUtils.equals(filePath, (String) imageMessageView.getTag())) {
                    showImageMessage(imageMessageView, remoteUrl, filePath);
                }
            }

            // SUCCESS and FAIL both hide spinner and status icon; only INPROGRESS shows the
            // spinner, and other statuses leave both views as findChildView left them.
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        if (!choiceMode) {
            imageMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(imageMessageView, message, null);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows a GIF from disk when one exists and returns true; otherwise it sets up automatic or
     * tap-started download and returns false so showImage falls back to the static thumbnail.
     */
    private boolean showImageBody(EMMessage message, EMImageMessageBody body) {
        imageMessageView.setClickable(false);
        imageMessageView.setGifIconVisibility(GONE);
        // A positive gifFileSize attribute is what marks the image as a GIF; zero or a missing
        // attribute skips straight to returning false.
        long gifSize = message.getLongAttribute("gifFileSize", 0);
        if (gifSize > 0) {
            //gif图片
            File gifFile = null;
            String path = body.getLocalUrl();
            if (!TextUtils.isEmpty(path)) {
                gifFile = new File(path);
            }
            // The local file is tried first, then the cache path for the remote URL, which also
            // becomes the save path for any download started below.
            if (gifFile == null || !gifFile.isFile()) {
                path = PathUtils.getCachePathFor(body.getRemoteUrl());
                if (!TextUtils.isEmpty(path)) {
                    gifFile = new File(path);
                }
            }
            if (gifFile == null || !gifFile.isFile()) {
                imageMessageView.setGifIconVisibility(View.VISIBLE);
                final String saveFilePath = path;
                final String saveFileKey = "gif_" + this.message.getMsgId();
                // Below 1 MiB the GIF downloads on bind; larger GIFs wait for a tap on the
                // download button.
                if (gifSize < 1024 * 1024) {
                    // 1M以内的gif自动下载
                    downloadImageFile(saveFileKey, saveFilePath, body.getRemoteUrl());
                } else {
                    // 点击下载
                    StatusCache cache = StatusCache.getInstance();
                    StatusCache.Entry entry = cache.get(saveFileKey);
                    // A StatusCache entry younger than 50 000 ms is taken as a download already
                    // under way and only the spinner is shown; for example an entry written 20 s
                    // ago shows the spinner, one written 60 s ago shows the download button again.
                    if (entry == null || System.currentTimeMillis() - entry.time > 50 * 1000) {
                        imageMessageView.gifDownloadView.setVisibility(View.VISIBLE);
                        imageMessageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageMessageView.gifDownloadView.setVisibility(View.GONE);
                                imageMessageView.gifProgressBar.setVisibility(View.VISIBLE);
                                StatusCache cache = StatusCache.getInstance();
                                // INPROGRESS is cached before the download starts so rebinds
                                // during the next 50 seconds keep showing the spinner instead of
                                // the button.
                                cache.cacheStatus(saveFileKey, EMMessage.Status.INPROGRESS.ordinal());
                                downloadImageFile(saveFileKey, saveFilePath, body.getRemoteUrl());
                            }
                        });
                    } else {
                        imageMessageView.gifProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Found on disk: the GIF is shown unless the tag shows it is already displayed.
                if (!path.equals(imageMessageView.getTag())) {
                    showImageMessage(imageMessageView, body.getThumbnailUrl(), path);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Video attachments without AttVideo data show nothing; otherwise the cover URL goes to the
     * video bubble, and for sent videos the spinner follows the message status.
     */
    private void setupVideoMessage(EMMessage message, Attachment attachment) {
        AttVideo attachmentVideo = attachment.getAtt_video();
        if (attachmentVideo == null) {
            return;
        }

        //显示视频消息布局
        videoMessageView.setVisibility(VISIBLE);
        String remoteUrl = attachmentVideo.getCoverUrl();
        showVideoMessage(videoMessageView, remoteUrl, attachmentVideo);

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            progressBar.setVisibility(View.GONE);
        } else {
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        if (!choiceMode) {
            videoMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(videoMessageView, message, attachment);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Clears any tap-to-download listener left on the recycled view and passes the callback before
     * delegating; the row's own message is always the one shown.
     */
    private boolean showImageMessage(ImageMessageView imageMessageView, String remoteUrl,
                                     String filePath) {
        imageMessageView.setOnClickListener(null);
        imageMessageView.setChatRecordCallback(chatRecordCallback);
        return imageMessageView.showMessage(message, remoteUrl, filePath);
    }

    /**
     * The tag is set on the passed view while listener and cover are set on the field; the only
     * caller passes the field, so both refer to the same view.
     */
    private boolean showVideoMessage(VideoMessageView view, String remoteUrl,
                                     AttVideo videoAttachment) {
        view.setTag(remoteUrl);
        videoMessageView.setOnClickListener(null);
        videoMessageView.coverView.setVisibility(VISIBLE);
        return view.bindVideo(message, remoteUrl, videoAttachment);
    }


    /**
     * Same pattern as showImageMessage, but draws the quoted message into the reply preview of the
     * text bubble.
     */
    private boolean showReplyImage(EMMessage quoteMessage, String remoteUrl,
                                   String saveFilePath) {
        textMessageView.replyImageView.setOnClickListener(null);
        textMessageView.replyImageView.setChatRecordCallback(chatRecordCallback);
        return textMessageView.replyImageView.showMessage(quoteMessage, remoteUrl, saveFilePath);
    }


    /**
     * Watches a received image's thumbnail download. Results are posted through the view
     * because the callback may arrive off the main thread, even while the view is detached.
     */
    public class ImageDownloadCallback implements EMCallBack {
        public EMMessage message;

        public String url;

        public ImageDownloadCallback(EMMessage message, String url) {
            this.message = message;
            this.url = url;
        }

        @Override
        public void onSuccess() {
            // The status is changed on the message object right away, and the view work runs
            // through post, only when a callback exists to refresh the list.
            message.setStatus(EMMessage.Status.SUCCESS);
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        chatRecordCallback.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, String status) {
        }

        @Override
        public void onError(final int code, String message) {
            this.message.setStatus(EMMessage.Status.FAIL);
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        // Any error except 403 just refreshes the list; a 403 instead fetches the
                        // URL with Glide into the cache path, and no refresh follows that save.
                        if (code != 403) {
                            chatRecordCallback.notifyDataSetChanged();
                        } else {
                            File file = new File(PathUtils.getCachePath(url));
                            saveBitmapToFile(file, url);
                        }
                    }
                });
            }
        }
    }

    //下载图片并保存到文件
    public void saveBitmapToFile(final File file, final String url) {
        // Loads the URL with Glide on the application context so the load does not follow this
        // view's lifecycle, then writes it as a JPEG at quality 80.
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // An existing file is never overwritten; write errors are only printed and the
                // stream is closed in finally.
                if (!file.isFile()) {
                    BufferedOutputStream outputStream = null;
                    try {
                        outputStream = new BufferedOutputStream(new FileOutputStream(file));
                        resource.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Attached to received voice messages still in progress; both outcomes hide the spinner and
     * ask the adapter to rebind, which then shows the new status.
     */
    public class MessageSendCallback implements EMCallBack {
        public EMMessage message;

        public MessageSendCallback(EMMessage message) {
            this.message = message;
        }

        @Override
        public void onSuccess() {
            // Nothing happens without a callback, because the refresh is the only effect besides
            // hiding the spinner.
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        chatRecordCallback.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, String status) {
        }

        @Override
        public void onError(int code, String message) {
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        chatRecordCallback.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * File messages are shown as a fixed label followed by the sender id, in the text bubble with
     * the quote header hidden.
     */
    private void setupFileMessage() {
        hideMessageViews();
        //显示文本消息布局
        textMessageView.setVisibility(VISIBLE);
        textMessageView.messageText.setText("日志文件：" + message.getFrom());
    }

    /**
     * Toggles forward selection; ignored outside choice mode, when the checkbox is hidden, and
     * while a video is still uploading.
     */
    public void onItemClicked() {
        if (!choiceMode) {
            return;
        }
        if (checkBox.getVisibility() == GONE) {
            return;
        }
        String tmpPath = message.getStringAttribute("temp_video_path", null);
        if (!TextUtils.isEmpty(tmpPath)) {
            ToastUtils2.show(getContext(), "视频上传中，请稍后再试");
            return;
        }
        if (checkBox.isChecked()) {
            ForwardManager.getInstance().removeByMsgId(message.getMsgId());
            checkBox.setChecked(false);
        } else {
            // addForward can refuse the message, and the checkbox is checked only when it accepts.
            if (ForwardManager.getInstance().addForward(message, attachment)) {
                checkBox.setChecked(true);
            }
        }
    }

    //更新消息体内容
    public boolean bind(MessageInfo data) {
        // Resets the row and returns true when only a tip line is shown, either with no message or
        // with a chatMessageTip attribute, and false when a message bubble was drawn.
        recordData = data;
        message = recordData.message;
        attachment = null;
        itemContainer.setVisibility(View.GONE);
        fromView.setVisibility(GONE);
        toView.setVisibility(GONE);
        timeView.setVisibility(View.GONE);
        // The url and path values of the MessageInfo are shown as the first and second tip lines
        // before any message is looked at.
        setTipMsg(data.url);
        setTipMsg2(data.path);
        checkBox.setVisibility(View.GONE);

        // Rows without a message end here with only the tip lines, since the side containers were
        // just hidden.
        if (message == null) {
            return true;
        }

        // 消息提示
        String tipJson = message.getStringAttribute("chatMessageTip", null);
        // A message carrying chatMessageTip JSON is drawn as a tip in place of a bubble, replacing
        // the text set from data.url, with the time header if pinned.
        if (!TextUtils.isEmpty(tipJson) && context != null) {
            ChatMessageTip tip = PushManager.getInstance().parseMessageTip(tipJson, ChatMessageTip.class);
            setTipMsg(tip);
            updateTimeView();
            return true;
        }


        // The side follows the message direction, and its views must be resolved before
        // setupContent because every setup method works on the fields set there.
        boolean isReceive = message.direct() == EMMessage.Direct.RECEIVE;
        View itemView = isReceive ? fromView : toView;
        bindItemViews(itemView);
        setupContent();
        return false;
    }

    /**
     * Re-resolves all per-message views inside the chosen side, hiding each one, then shows only
     * the side container, message container and avatar; a null side leaves the fields untouched.
     */
    private void bindItemViews(View itemView) {
        if (itemView == null) {
            return;
        }
        statusIcon = findChildView(itemView, R.id.iv_status);
        statusText = findChildView(itemView, R.id.tv_status);
        statusText2 = findChildView(itemView, R.id.tv_status2);
        textMessageView = findChildView(itemView, R.id.v_text_message);
        imageMessageView = findChildView(itemView, R.id.v_image_message);
        attachmentMessageView = findChildView(itemView, R.id.v_attachment_message);
        videoMessageView = findChildView(itemView, R.id.v_video_message);
        avatarView = findChildView(itemView, R.id.iv_icon_avatar);
        messageContainer = findChildView(itemView, R.id.vg_message);
        // The message container is made visible right after it is hidden by the lookup, since
        // every bubble sits inside it.
        messageContainer.setVisibility(VISIBLE);
        voiceMessageView = findChildView(itemView, R.id.v_voice_message);
        voiceTextMessageView = findChildView(itemView, R.id.v_voice_text_message);
        progressBar = findChildView(itemView, R.id.pb_status);

        avatarView.setVisibility(VISIBLE);
        // The name view is left hidden until setUserName is called.
        userNameView = findChildView(itemView, R.id.tv_user_name);
        itemView.setVisibility(VISIBLE);
        itemContainer.setVisibility(VISIBLE);
    }

    //加载头像
    public void setPicUrl(String url) {
        // Needs avatarView from bindItemViews; an empty URL falls back to the default group head
        // image, which is also the placeholder while loading.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.display(getContext(), url, avatarView,
                    R.drawable.ic_group_head_item);
        } else {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        }
    }

    //显示提示消息
    public void setTipMsg(ChatMessageTip tipMessage) {
        // LinkMovementMethod lets clickable spans in the tip's display text receive taps.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence tip = tipMessage.getShowMsg(getContext(), false);
        if (!TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    //显示提示文字
    public void setTipMsg(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    //显示第二行提示文字
    public void setTipMsg2(String tip) {
        // Same rule as setTipMsg for the second line: empty or null text hides it.
        boolean visibility = !TextUtils.isEmpty(tip);
        if (visibility) {
            tipView2.setVisibility(View.VISIBLE);
            tipView2.setText(tip);
        } else {
            tipView2.setVisibility(View.GONE);
        }
    }

    //加载用户名称
    public void setUserName(String name) {
        // The null check covers calls before any bindItemViews, when the name view has not been
        // resolved yet.
        if (userNameView != null) {
            userNameView.setVisibility(VISIBLE);
            userNameView.setText(name);
        }
    }

    /**
     * Stores the attachment for forwarding, then picks a placeholder for red packets when
     * AppConfig disallows them, the video bubble for video attachments, or the generic attachment
     * view.
     */
    private void setupAttachment(Attachment attachment) {
        this.attachment = attachment;
        if (!AppConfig.supportRedPacket && attachment.getAtt_red_packet() != null) {
            hideMessageViews();
            textMessageView.setVisibility(VISIBLE);
            textMessageView.messageText.setText("[你所属单位不支持红包]");
        } else if (attachment.getAtt_video() != null) {
            setupVideoMessage(message, attachment);
        } else {
            attachmentMessageView.setVisibility(VISIBLE);
            attachmentMessageView.bind(attachment, message);
            // The generic attachment view gets its long-press handler whether or not choice mode
            // is on, and it passes the attachment to the callback.
            attachmentMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.onAttachmentClick(attachmentMessageView, message, attachment);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
