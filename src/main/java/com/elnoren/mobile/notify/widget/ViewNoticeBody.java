/*
 * Displays a single notice inside a topic-body view and routes the user's actions on it to a host.
 * initView inflates the notice layout and finds every child view. setData then fills those views
 * from a NoticeInfo and decides which action controls, reader lists and counters are visible, so
 * it must run after initView. Taps on the title, content, reader count, edit, recall and
 * unread-reminder controls go to a NoticeBodyListener, and anything else falls through to the
 * superclass. When the current user sent the notice, setData may start a network request whose
 * reply later toggles the unread-reminder control and re-runs the sender-name width calculation.
 */
package com.elnoren.mobile.notify.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.ViewTopicBody;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.popup.PopupManager;
import app.base.util.ViewFinder;
import app.contacts.ContactManager;
import app.api.ApiUrls2;
import app.attachment.popup.AttachmentPopupHelper;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.base2.Codes;
import e.g.u.v0.topicutil.NumberFormatUtils;
import app.contacts.select2.NoticeApi;
import app.notice.popup.ClickableSpanMovement;
import app.media.ImageUtils;
import app.util2.SharedPrefs;
import app.media.TextEditHelper;
import app.media.WebViewLauncher;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.CommonUtils2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 展示一个通知内容
 */
public class ViewNoticeBody extends ViewTopicBody {
    /**
     * Captured in initView and used for resources, toasts, preferences and clipboard access.
     * loadSendAuthInfo casts it to LifecycleOwner, so the cast throws when it is not one.
     */
    public Context context2;
    public LayoutInflater inflater2;

    public TextView titleView5;

    public TextView contentView;
    public TextView senderNameView;
    public TextView senderTimeView;
    public View readerCountLayout;
    public TextView readerCountView;
    public TextView readerNamesView;
    public TextView readerNamesCsView;
    public View sendNameLayout;
    public View sendNameCsLayout;
    public TextView senderView;
    public LinearLayout readLayout;
    public TextView sendView;
    public TextView sendCsView;
    public TextView editView;
    public TextView retracementView;
    public TextView unreadReminderView;

    public ImageView praiseTopLineView;

    public LinearLayout imageContainer2;
    public AttachmentViewLayout attachmentLayout2;
    /**
     * Screen width minus 24dp, set once in initView. bindImages scales thumbnails wider than a
     * third of this value up to exactly this width.
     */
    public int maxImageWidth;

    /**
     * Holds the notice last passed to setData and is null until then. Click routing, the popup
     * menu, bindImages and the asynchronous send-permission callback all read it again later.
     */
    public NoticeInfo noticeInfo;

    public NoticeBodyListener listener2;
    public String clazzId;

    public View bodyView;
    public View dividerView;

    public int from;
    /**
     * setData compares this with Codes.FROM_CREATOR_ONLY to hide the reader count and reader lists
     * on notices the current account did not create.
     */
    public int fromSecond;

    public TextView praiseCountView2;
    public Button praiseButton2;
    public View loadAllView2; //载入更多

    /**
     * Full-size image URLs in display order, rebuilt on every bindImages call. Each thumbnail's
     * tap handler passes its index into this list to the viewer, so the list order must match the
     * child order in imageContainer2.
     */
    public ArrayList<String> imageUrls;

    /**
     * Set to true by the content text-action callback in setData. While it is true, the next tap
     * on the edit control only clears it and does not start an edit.
     */
    public boolean expanded = false;


    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setNoticeBodyListener(NoticeBodyListener listener) {
        this.listener2 = listener;
    }

    public ViewNoticeBody(Context context) {
        super(context);
    }

    /**
     * Inflates view_notify_body into this layout at full width and wrap-content height, computes
     * maxImageWidth, then binds child views through getScreenY. The global-layout listener removes
     * itself on the first layout pass and does nothing else.
     */
    @Override
    public void initView(Context context) {
        this.context2 = context;
        inflater2 = LayoutInflater.from(context);
        bodyView = inflater2.inflate(R.layout.view_notify_body, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(bodyView, lp);

        // For example, on a 1080px screen at density 3, 24dp is 72px, so maxImageWidth is 1008px.
        maxImageWidth = DisplayUtils.getScreenWidth(context2) - DisplayUtils.dp2px(context2, 24);
        getScreenY(bodyView);

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewNoticeBody.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public ViewNoticeBody(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewNoticeBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up each child of the inflated body and makes this view the click listener for the
     * title, content, edit, recall, unread-reminder and reader-count controls, which onClick
     * dispatches. The reply-order, praise and load-all buttons call listener2 directly.
     */
    private void getScreenY(View body) {
        this.titleView5 = (TextView) body.findViewById(R.id.tvTitle);
        this.praiseButton2 = (Button) body.findViewById(R.id.btnPraise);
        this.praiseCountView2 = (TextView) body.findViewById(R.id.tv_praise_count);
        titleView5.setOnClickListener(this);
        this.contentView = (TextView) body.findViewById(R.id.tvContent);
        contentView.setOnClickListener(this);

        senderNameView = (TextView) body.findViewById(R.id.tv_sender_name);
        senderTimeView = (TextView) body.findViewById(R.id.tv_sender_time);
        readerCountLayout = body.findViewById(R.id.vg_reader_count);
        sendNameLayout = body.findViewById(R.id.vg_send_name);
        sendNameCsLayout = body.findViewById(R.id.vg_send_name_cs);
        readerCountView = (TextView) body.findViewById(R.id.tv_reader_count);
        readerNamesView = (TextView) body.findViewById(R.id.tv_reader_names);
        // The movement method lets the clickable names built by buildReaderNames respond to taps.
        // The transparent highlight color keeps a tapped name from flashing a selection
        // background.
        readerNamesView.setMovementMethod(ClickableSpanMovement.getInstance());
        readerNamesView.setHighlightColor(Color.TRANSPARENT);
        readerNamesCsView = (TextView) body.findViewById(R.id.tv_reader_names_cs);
        readerNamesCsView.setMovementMethod(ClickableSpanMovement.getInstance());
        readerNamesCsView.setHighlightColor(Color.TRANSPARENT);
        senderView = (TextView) body.findViewById(R.id.tv_sender);
        readLayout = (LinearLayout) body.findViewById(R.id.ll_read);
        sendView = (TextView) body.findViewById(R.id.tv_send);
        sendCsView = (TextView) body.findViewById(R.id.tv_send_cs);
        editView = (TextView) body.findViewById(R.id.tv_edit);
        retracementView = (TextView) body.findViewById(R.id.tv_retracement);
        unreadReminderView = (TextView) body.findViewById(R.id.tv_unread_reminder);
        praiseTopLineView = (ImageView) body.findViewById(R.id.ivPraiseTopLine);
        dividerView = body.findViewById(R.id.dividerLine);

        // Found through ViewFinder on this view rather than on body, so the search covers the
        // whole hierarchy under this view.
        attachmentLayout2 = (AttachmentViewLayout) ViewFinder.find(this, R.id.view_attachments);

        editView.setOnClickListener(this);
        retracementView.setOnClickListener(this);
        unreadReminderView.setOnClickListener(this);

        imageContainer2 = (LinearLayout) body.findViewById(R.id.llImage);
        imageContainer2.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the image area opens the copy/recall popup. Returning false leaves
                // the event unconsumed.
                openPopupMenu(ViewNoticeBody.this);
                return false;
            }
        });
        praiseUserLayout = (RelativeLayout) body.findViewById(R.id.rlPraiseUser);
        praiseUserLayout.setVisibility(View.GONE);
        praiseUserView = (TextView) body.findViewById(R.id.tvPraiseUser);
        // Both calls stop the soft keyboard from opening when the content and title views take
        // focus.
        isDiscussTopic();
        adjustTitleWidths();
        readerCountLayout.setOnClickListener(this);

        replyOrderButton = (Button) body.findViewById(R.id.btnReplyOrder);
        replyOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these buttons forwards only when a listener has been set, so taps before
                // setNoticeBodyListener is called do nothing.
                if (listener2 != null) {
                    listener2.onReplyOrder();
                }
            }
        });

        praiseButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener2 != null) {
                    listener2.onPraise();
                }
            }
        });

        loadAllView2 = body.findViewById(R.id.viewLoadAll);
        loadAllView2.setVisibility(GONE);
        loadAllView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener2 != null) {
                    listener2.onLoadAll();
                }
            }
        });
    }

    /**
     * Binds the notice's attachments into attachmentLayout2. A null list returns early, and the
     * layout keeps whatever it showed before.
     */
    private void updateReplyOrderButton() {
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
        if (attachments == null) {
            return;
        }

        // The flag is true when the account's puid text differs from the creator puid turned into
        // a string. For example, account "123" and creater puid 123 give equal strings, so the
        // creator gets false.
        boolean showDlForFolder = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), "" + noticeInfo.getCreaterPuid());
        AttachmentPopupHelper.bindLayoutLongClickWithFlag(attachmentLayout2, showDlForFolder);
        attachmentLayout2.setShowTailView(false);
        attachmentLayout2.setAttachmentList(attachments);
    }

    /**
     * Dispatches clicks from the views registered in getScreenY by identity. Any other view falls
     * through to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        if (v == readerCountLayout) {
            if (listener2 != null) {
                listener2.onReaderCount();
            }
        } else if (v == editView) {
            // While expanded is set, one tap here only resets it, so the first tap after the
            // content text action never reaches onEdit.
            if (expanded) {
                expanded = false;
            } else {
                if (listener2 != null) {
                    listener2.onEdit();
                }
            }
        } else if (v == retracementView) {
            if (listener2 != null) {
                listener2.onRecall();
            }
        } else if (v == unreadReminderView) {
            if (listener2 != null) {
                // When every recipient has read, that is count_read equals count_all, a toast is
                // shown instead of sending a reminder. Nothing at all happens when listener2 is
                // null.
                if (noticeInfo.getCount_read() == noticeInfo.getCount_all()) {
                    ToastUtils2.showText(context2, R.string.message_notice_NoUnreadContactsReminder);
                } else {
                    listener2.onUnreadReminder();
                }
            }
        } else if (v == contentView) {
            if (listener2 != null) {
                listener2.onEdit();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * A null notice is stored and returns before any view is touched, so the previous content
     * stays on screen. Later steps override earlier ones: the sign-in/out branch hides content
     * after the send_sign branch, and extendParam.showRead == 1 hides the reader count after the
     * source-type branch has shown it.
     */
    public void setData(final NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
        if (noticeInfo == null) {
            return;
        }
        // An empty title falls back to the letter label for source type 1000 and to the generic
        // notice label for every other type.
        if (StringUtils3.isEmpty(noticeInfo.getTitle())) {
            if (noticeInfo.getSourceType() == 1000) {
                titleView5.setText(R.string.pcenter_letter);
            } else {
                titleView5.setText(getResources().getString(R.string.message_notice));
            }
        } else {
            titleView5.setText(noticeInfo.getTitle());
        }

        // send_sign == 1 shows the edit control. Status 1 then hides recall and the reminder; any
        // other status shows recall and asks the server whether reminders are allowed, leaving the
        // reminder's visibility to that reply.
        if (noticeInfo.getSend_sign() == 1) {
            editView.setVisibility(View.VISIBLE);
            if (noticeInfo.getStatus() == 1) {
                retracementView.setVisibility(View.GONE);
                unreadReminderView.setVisibility(View.GONE);
            } else {
                retracementView.setVisibility(View.VISIBLE);
                loadSendAuthInfo();
            }
        } else {
            editView.setVisibility(View.GONE);
            retracementView.setVisibility(View.GONE);
            unreadReminderView.setVisibility(View.GONE);
        }

        if (noticeInfo.getSourceType() == 4001 || noticeInfo.getSourceType() == 4002) {
            //签到通知和签退通知
            if (noticeInfo.getSend_sign() == 1 && noticeInfo.getStatus() != 1) {
                loadSendAuthInfo();
            } else {
                unreadReminderView.setVisibility(View.GONE);
            }
            contentView.setVisibility(GONE);
            imageContainer2.setVisibility(GONE);
            attachmentLayout2.setVisibility(GONE);
            dividerView.setVisibility(View.GONE);
        }

        // Both reader lists get grey text unless the list has exactly one entry and the current
        // user sent the notice. In that case the color is left unchanged from whatever it already
        // was.
        if (noticeInfo != null && noticeInfo.getReceiverArray() != null && noticeInfo.getReceiverArray().size() == 1) {
            if (noticeInfo.getSend_sign() != 1) {
                readerNamesView.setTextColor(0xff666666);
            }
        } else {
            readerNamesView.setTextColor(0xff666666);
        }

        if (noticeInfo != null && noticeInfo.getTocc() != null && noticeInfo.getTocc().size() == 1) {
            if (noticeInfo.getSend_sign() != 1) {
                readerNamesCsView.setTextColor(0xff666666);
            }
        } else {
            readerNamesCsView.setTextColor(0xff666666);
        }

        // Read counts above 100000 display as "100000+", while exactly 100000 still shows as
        // "100000".
        if (noticeInfo.getCount_read() > 100000) {
            senderView.setText("100000+");
        } else {
            senderView.setText(noticeInfo.getCount_read() + "");
        }

        // Prefers the local contact remark for the creator's puid and falls back to the creater
        // name carried by the notice.
        final String senderShowName = ContactManager.getInstance(context2).getRemarkOrDefaultByPuid(noticeInfo.getCreaterPuid() + "", noticeInfo.getCreaterName());

        // Source types 10000 and 20000 hide the sender name, both reader lists and the reader
        // count, and show readLayout with the read count instead.
        if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
            senderNameView.setVisibility(GONE);
            sendNameLayout.setVisibility(GONE);
            sendNameCsLayout.setVisibility(GONE);
            readerCountLayout.setVisibility(GONE);
            readLayout.setVisibility(View.VISIBLE);
            senderTimeView.setTextSize(14);
        } else {
            // With FROM_CREATOR_ONLY, the reader count and lists appear only when the current
            // account's puid matches the creator puid as a string.
            if (fromSecond == Codes.FROM_CREATOR_ONLY) {
                if ((noticeInfo.getCreaterPuid() + "").equals(AccountManager.getInstance().getAccount().getPuid())) {
                    readerCountLayout.setVisibility(VISIBLE);
                    sendNameLayout.setVisibility(VISIBLE);
                    sendNameCsLayout.setVisibility(VISIBLE);
                } else {
                    readerCountLayout.setVisibility(GONE);
                    sendNameLayout.setVisibility(GONE);
                    sendNameCsLayout.setVisibility(GONE);
                }
            } else {
                readerCountLayout.setVisibility(VISIBLE);
                sendNameLayout.setVisibility(VISIBLE);
                sendNameCsLayout.setVisibility(VISIBLE);
            }

            // A list row stays visible only when both the structured list and its display string
            // are present. The display string decides visibility, while the shown text is built
            // from the list.
            if (noticeInfo != null && noticeInfo.getReceiverArray() != null && !StringUtils3.isBlank(noticeInfo.getReceiverStr())) {
                readerNamesView.setText(buildReaderNames(noticeInfo.getReceiverArray()));
            } else {
                sendNameLayout.setVisibility(GONE);
            }

            if (noticeInfo != null && noticeInfo.getTocc() != null && !StringUtils3.isBlank(noticeInfo.getToccName())) {
                readerNamesCsView.setText(buildReaderNames(noticeInfo.getTocc()));
            } else {
                sendNameCsLayout.setVisibility(GONE);
            }
            senderNameView.setVisibility(View.VISIBLE);
            // The status check further down overwrites this read/total text, and that check also
            // runs for types 10000 and 20000.
            readerCountView.setText(noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
            readLayout.setVisibility(GONE);


        }

        if (noticeInfo.getExtendParam() != null&&noticeInfo.getExtendParam().getShowRead() == 1) {
            readerCountLayout.setVisibility(GONE);
        }

        senderNameView.setText(senderShowName);
        // Tapping the sender name opens the creator's user-info screen through callPhone.
        senderNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(noticeInfo.getCreaterPuid() + "");
            }
        });

        senderTimeView.setText(ChatTimeFormatter.formatTime(noticeInfo.getInsertTime()));
        if (StringUtils3.isEmpty(noticeInfo.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {

            // Carriage returns become line feeds, and the result is written back into the notice,
            // so a later copy or re-bind sees the same string. For example, "a\r\nb" becomes
            // "a\n\nb".
            String newContent = noticeInfo.getContent().replaceAll("\r", "\n");
            noticeInfo.setContent(newContent);
            SpannableString spannableString = new SpannableString(newContent);
            if (noticeInfo.getSourceType() == 3007) {
                //钱包链接特殊处理
                highlightPurseLink(newContent, spannableString);
            }

            // The spannable is bound to contentView through TextEditHelper. Its text-action
            // callback sets expanded, which makes the next edit tap a no-op.
            TextEditHelper.bind(getContext(), contentView, spannableString, new TextEditHelper.TextEditCallback() {
                @Override
                public void onTextAction(String text) {
                    setExpanded(ViewNoticeBody.this, true);
                }
            });

            // Sign-in/out notices keep the content hidden even when text exists.
            if (noticeInfo.getSourceType() != 4001 && noticeInfo.getSourceType() != 4002) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
        // isPraise 0 shows the not-yet-praised icon and any other value shows the praised icon,
        // the same mapping setPraiseState uses.
        if (noticeInfo.getIsPraise() == 0) {
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }

        // Status 0 or 1 shows read/total and keeps the reader count tappable. Any other status
        // shows only the read count and makes it unclickable. For example, 3 read of 10 shows
        // "3/10" or just "3".
        if (noticeInfo.getStatus() == 0 || noticeInfo.getStatus() == 1) {
            readerCountView.setText(noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
            readerCountLayout.setClickable(true);
        } else {
            readerCountView.setText(noticeInfo.getCount_read() + "");
            readerCountLayout.setClickable(false);
        }

        // Runs after the action controls' visibility has been settled, so the sender name's cap
        // accounts for whichever controls are now showing.
        refreshMaxWidth();

        // bindImages reads noticeInfo's source type, which is why the field is stored at the top
        // of this method before this point.
        bindImages(noticeInfo.getImgs());
        updateReplyOrderButton();
        setPraiseCount(noticeInfo.getPraise_count());
    }

    /**
     * Caps the sender name at screen width minus 30dp, minus each visible neighbour's measured
     * width plus its margin. At density 3 on a 1080px screen the start is 990px. A visible 150px
     * time view with its 8dp (24px) margin removes 174px, and any visible edit, recall or reminder
     * control removes its own width plus 8dp or 18dp.
     */
    private void refreshMaxWidth() {
        int width = DisplayUtils.getScreenWidth(context2) - DisplayUtils.dp2px(context2, 30);
        int subWidth = this.measureViewWidth(senderTimeView, 8);
        subWidth += this.measureViewWidth(readLayout, 8);
        subWidth += this.measureViewWidth(editView, 8);
        subWidth += this.measureViewWidth(retracementView, 18);
        subWidth += this.measureViewWidth(unreadReminderView, 18);
        width -= subWidth;
        senderNameView.setMaxWidth(width);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setFrom2(int from) {
        this.fromSecond = from;
    }

    @Override
    public void setLoadAllVisibility(int visibility) {
        // Ignored until getScreenY has found the view, so calling this before initView is
        // harmless.
        if (loadAllView2 != null) {
            loadAllView2.setVisibility(visibility);
        }
    }

    @Override
    public void setPraiseCount(int count) {
        // Positive counts are formatted through NumberFormatUtils. Zero or negative counts leave
        // the previous text in place.
        if (count > 0) {
            praiseCountView2.setText(NumberFormatUtils.formatCount(count));
            praiseCountView2.setVisibility(View.GONE);
        } else {
            praiseCountView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPraiseState(int state) {
        // State 0 shows the praise icon and any other state shows the praised icon.
        if (state == 0) {
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            praiseButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    /**
     * Rebuilds the image column and imageUrls together, so index i in the list always matches the
     * i-th child. Only thumbnails with a positive lit height get explicit sizes; the others keep
     * the layout's size and are loaded with 0 for both width and height.
     */
    private void bindImages(List<TopicImage> images) {
        imageUrls = new ArrayList<>();
        // 清空内容
        imageContainer2.removeAllViews();

        // 添加所有的图片
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                TopicImage ti = images.get(i);

                View child = inflater2.inflate(R.layout.topic_image, null);
                imageContainer2.addView(child);
                ImageView imageView = (ImageView) child.findViewById(R.id.ivImage);
                int width = 0;
                int height = 0;
                if (ti.getLitHeight() > 0) {
                    android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // With maxImageWidth 1008 the threshold is 336. A 400x300 thumbnail becomes
                    // 1008 wide and 1008*300/400 = 756 high, while a 300x200 thumbnail keeps
                    // 300x200.
                    if (ti.getLitWidth() > maxImageWidth / 3) {
                        params.width = maxImageWidth;
                        int h = maxImageWidth * ti.getLitHeight() / ti.getLitWidth();
                        params.height = h;
                    } else {
                        params.width = ti.getLitWidth();
                        params.height = ti.getLitHeight();
                    }
                    // Heights above ImageUtils.getMaxTextureSize() are clamped and the width is
                    // rescaled to keep the aspect ratio. If the cap were 4096, a 500x4000
                    // thumbnail scaled to 1008x8064 would end up 512x4096.
                    if (params.height > ImageUtils.getMaxTextureSize()) {
                        params.height = ImageUtils.getMaxTextureSize();
                        params.width = params.height * ti.getLitWidth() / ti.getLitHeight();
                    }
                    // Integer division can round a very flat image's height to 0, for example
                    // 1008*1/2000 = 0, so it is raised to one pixel.
                    if (params.height == 0) {
                        params.height = 1; // 至少为1
                    }

                    width = params.width;
                    height = params.height;
                    imageView.setLayoutParams(params);
                }

                imageUrls.add(ti.getImgUrl());
                loadImage(i, imageView, ti.getLitimg(), width, height);
            }
        }
        // The column shows only when images exist and the notice is not a sign-in/out type.
        if (images != null && !images.isEmpty() && noticeInfo.getSourceType() != 4001 && noticeInfo.getSourceType() != 4002) {
            imageContainer2.setVisibility(VISIBLE);
        } else {
            imageContainer2.setVisibility(GONE);
        }
    }

    /**
     * Makes the first occurrence of the my-purse label in the content clickable and blue; a tap
     * opens the purse URL as a web page. Later occurrences stay plain. The indices apply to
     * spannableString because it wraps the same text as newContent.
     */
    private void highlightPurseLink(String newContent, SpannableString spannableString) {
        String matchedString = context2.getString(R.string.setting_myPurse);
        int index = newContent.indexOf(matchedString);
        if (index != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = ApiUrls2.getMyPurseUrl();
                    WebViewLauncher.openWebPage(getContext(), url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xff0099ff);
                }
            }, index, index + matchedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Loads the thumbnail at the computed size with a default placeholder, and makes a tap open
     * the viewer at this index over the full-size URL list.
     */
    private void loadImage(final int position, ImageView imageView, String imgUrl, int width, int height) {
        ImageLoader2.load(getContext(), imgUrl, imageView, R.drawable.ic_notice_img_default,
                0, width, height);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(position, imageUrls);
            }
        });
    }

    private void openImageViewer(int position, ArrayList<String> imageUrls) {
        // When CommonUtils.isFastClick(2000L) reports a repeated tap, the viewer is not opened.
        if (CommonUtils.isFastClick(2000L)) {
            return;
        }
        TopicImageViewerActivity.launchWithUrlsEdit(context2, imageUrls, position, true);
    }

    /**
     * Callbacks from the notice body to its host. Each one fires only when a listener is set,
     * whether from button taps, onClick dispatch or the popup's recall button.
     */
    public interface NoticeBodyListener {
        void onReaderCount();

        void onEdit();

        void onRecall();

        void onUnreadReminder();

        void onReplyOrder();

        void onPraise();

        void onLoadAll();
    }

    /**
     * Copies only the content text, not the title, through the deprecated text ClipboardManager,
     * then shows a success tip.
     */
    @SuppressWarnings("deprecation")
    private void copyTitleAndContent() {
        ClipboardManager cmb = (ClipboardManager) context2.getSystemService(Context
                .CLIPBOARD_SERVICE);
        cmb.setText(contentView.getText().toString());
        ToastUtils2.showTip(context2, R.string.copy_success_tip);
    }

    /**
     * Asks the notice service whether the current user may send reminders and sets the reminder's
     * visibility from the reply. Without a network it shows a toast and returns; when login is
     * needed it starts login and returns. The value stored under "noticeId_s" is sent as the id,
     * and the value under "ds" only decides whether fromId is "14" or null.
     */
    private void loadSendAuthInfo() {
        String title = SharedPrefs.getString(context2, "ds", null);
        String id = SharedPrefs.getString(context2, "noticeId_s", null);

        if (!CommonUtils2.isNetworkConnected(context2)) {
            ToastUtils2.showNoNetwork(context2);
            return;
        }
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().startLogin();
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();

        String fromId = null;
        if (!TextUtils.isEmpty(title)) {
            fromId = "14";
        }
        // The reply is observed with context2 cast to LifecycleOwner, so delivery follows that
        // owner's lifecycle.
        ApiClients
                .withBaseUrl("https://notice.elnoren.com/")
                .create(NoticeApi.class)
                .getNoticeSendAuth(puid, fromId, id)
                .observe((LifecycleOwner) context2, new Observer<Resource2<TData<NoticeSendAuthInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeSendAuthInfo>> res) {
                        if (res.isSuccess()) {
                            TData<NoticeSendAuthInfo> result = res.data;
                            if (result == null) {
                                return;
                            }
                            if (result.getResult() == 1) {
                                NoticeSendAuthInfo authInfo = result.getData();
                                // When all five remind channels are off, the reminder is hidden.
                                // Otherwise, for source types up to 4002, it shows only for the
                                // sender's notice with status other than 1 that still has unread
                                // recipients, and types above 4002 leave it unchanged. The checks
                                // read whatever notice is bound when the reply arrives.
                                if (authInfo.getShowEmailRemindSet() == 0
                                        && authInfo.getShowSmsRemindSet() == 0
                                        && authInfo.getShowVoiceRemindSet() == 0
                                        && authInfo.getShowAppRemindSet() == 0
                                        && authInfo.getShowWxRemindSet() == 0) {
                                    getUnreadReminderView(ViewNoticeBody.this).setVisibility(GONE);
                                } else {
                                    if (getNoticeInfo(ViewNoticeBody.this).getSourceType() <= 4002) {
                                        if (getNoticeInfo(ViewNoticeBody.this).getSend_sign() == 1 && getNoticeInfo(ViewNoticeBody.this).getStatus() != 1) {
                                            if (getNoticeInfo(ViewNoticeBody.this).getCount_read() == getNoticeInfo(ViewNoticeBody.this).getCount_all()) {
                                                getUnreadReminderView(ViewNoticeBody.this).setVisibility(GONE);
                                            } else {
                                                getUnreadReminderView(ViewNoticeBody.this).setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            getUnreadReminderView(ViewNoticeBody.this).setVisibility(GONE);
                                        }
                                    }
                                }

                                // The reminder may have changed visibility, so the sender name's
                                // width cap is recomputed.
                                refreshMaxWidth(ViewNoticeBody.this);
                            } else {
                                // A result code other than 1 shows the server's error message as a
                                // toast.
                                ToastUtils2.showMessage(getAppContext(ViewNoticeBody.this), result.getErrorMsg());
                            }
                        } else if (res.isError() && res.error != null) {
                            ToastUtils2.showMessage(getAppContext(ViewNoticeBody.this), res.error.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds a popup with a copy button, plus a recall button when the current user created the
     * notice, its status is not 1 and its source type is at most 4000. The superclass listener
     * gets onBeforeAction even when no notice is bound. The content background turns grey while
     * the popup is open and returns to white, along with the title, on dismiss.
     */
    private void showTopicMenu() {
        if (listener != null) {
            listener.onBeforeAction();
        }

        if (noticeInfo == null) {
            return;
        }
        contentView.setBackgroundColor(Color.parseColor("#FF999999"));
        View menuView = this.inflater2.inflate(R.layout.pw_toolbar_2, null);

        // The popup is focusable, has a transparent background and dismisses on outside touch, so
        // tapping elsewhere closes it and runs the dismiss listener.
        final PopupWindow pw = new PopupWindow(menuView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        pw.setBackgroundDrawable(new ColorDrawable(context2.getResources().getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getTitleView(ViewNoticeBody.this).setBackgroundColor(0xffffffff);
                contentView.setBackgroundColor(0xffffffff);
            }
        });

        Button btn = (Button) menuView.findViewById(R.id.btn);
        btn.setText("复制");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }

                copyContentOf(ViewNoticeBody.this);
            }
        });
        if (AccountManager.getInstance().getAccount().getPuid().equals(noticeInfo.getCreaterPuid() + "") && (noticeInfo.getStatus() != 1) && (noticeInfo.getSourceType() <= 4000)) {
            menuView.findViewById(R.id.deliverline).setVisibility(View.VISIBLE);
            Button btn1 = (Button) menuView.findViewById(R.id.btn1);
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(context2.getString(R.string.message_notice_recall));
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pw != null && pw.isShowing()) {
                        pw.dismiss();
                    }

                    if (null != getNoticeBodyListener(ViewNoticeBody.this)) {
                        getNoticeBodyListener(ViewNoticeBody.this).onRecall();
                    }
                }
            });
        }

        // Measured without constraints to get its natural size before placement.
        menuView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = menuView.getMeasuredWidth();
        int height = menuView.getMeasuredHeight();
        int y = 0;
        Rect rect = new Rect();

        // With content visible, the popup sits its own height above the content's on-screen top
        // but no higher than 30dp from the top. For example, a top of 600px with a 120px popup
        // gives y = 480, while a top of 100px gives -20, which is raised to 30dp. With only images
        // visible, it drops centred horizontally above contentView. With neither visible, rect
        // stays empty and y clamps to 30dp.
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.getGlobalVisibleRect(rect);
        } else if (imageContainer2.getVisibility() == VISIBLE) {
            pw.showAsDropDown(contentView, DisplayUtils.getScreenWidth(context2) / 2 - width / 2, -height);
            PopupManager.getInstance().add(pw);
            return;
        }
        y = -height + rect.top;
        int top = DisplayUtils.dp2px(getContext(), 30);
        y = y < top ? top : y;
        pw.showAtLocation(this, Gravity.TOP, 0, y);
        PopupManager.getInstance().add(pw);
    }

    /**
     * Stops the keyboard from opening when contentView takes focus. On API 10 and below it clears
     * the input type; otherwise it calls EditText.setShowSoftInputOnFocus(false) by reflection.
     * Any failure is swallowed and leaves the default behavior.
     */
    public void isDiscussTopic() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion <= 10) {
            contentView.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                method.setAccessible(true);
                method.invoke(contentView, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does the same as isDiscussTopic for titleView5.
     */
    public void adjustTitleWidths() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion <= 10) {
            titleView5.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                method.setAccessible(true);
                method.invoke(titleView5, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * These static accessors reach instance members through an explicit instance. The popup's copy
     * button uses copyContentOf, and the send-permission callback uses refreshMaxWidth.
     */
    public static void copyContentOf(ViewNoticeBody viewNoticeBody) {
        viewNoticeBody.copyTitleAndContent();
    }

    public static void refreshMaxWidth(ViewNoticeBody viewNoticeBody) {
        viewNoticeBody.refreshMaxWidth();
    }


    /**
     * Joins names with "、", making type 1 entries with a non-blank puid clickable and skipping
     * null items and null names. The trailing separator is removed and the whole string is greyed.
     * For example, A (type 1) and B (type 0) give "A、B" with only A clickable. An empty list
     * returns "".
     */
    private CharSequence buildReaderNames(ArrayList<NoticePersonnelInfo> list) {
        if (CommonUtils2.isAnyCollectionEmpty(new Collection[]{list})) {
            return "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (NoticePersonnelInfo item : list) {
            if (item == null) continue;
            String name = item.getName();
            int type = item.getType();
            String puid = item.getPuid();
            if (name != null) {
                if (type == 1 && !StringUtils3.isBlank(puid)) {
                    ssb.append(makeClickableName(puid, name)).append("、");
                } else {
                    ssb.append(name).append("、");
                }
            }
        }

        if (ssb.length() > 0) {
            ssb.delete(ssb.length() - 1, ssb.length());
        }

        SpannableString spannableString = new SpannableString(ssb);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)),
                0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * The empty updateDrawState skips the default link color and underline, so the name is drawn
     * like the text around it and takes the grey span added by buildReaderNames.
     */
    private SpannableString makeClickableName(String puid, String name) {
        SpannableString spannableString = new SpannableString(name);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                callPhone(puid);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens UserInfoActivity with the given puid as the "puid" extra.
     */
    public void callPhone(String values) {
        Intent phoneIntent = new Intent(getContext(), UserInfoActivity.class);
        phoneIntent.putExtra("puid", values);
        getContext().startActivity(phoneIntent);
    }

    /**
     * A spec of 0 means UNSPECIFIED with size 0, so the view reports its natural width, and the
     * margin is added in pixels. Views that are not VISIBLE count as 0.
     */
    private int measureViewWidth(View view, float marginDp) {
        if (view.getVisibility() == VISIBLE) {
            view.measure(0, 0);
            return view.getMeasuredWidth() + DisplayUtils.dp2px(context2, marginDp);
        }
        return 0;
    }

    /**
     * Stores the flag and returns the value just stored.
     */
    public static boolean setExpanded(ViewNoticeBody viewNoticeBody, boolean expanded) {
        viewNoticeBody.expanded = expanded;
        return viewNoticeBody.expanded;
    }

    public static void openImageViewerFor(ViewNoticeBody viewNoticeBody, int position, ArrayList list) {
        viewNoticeBody.openImageViewer(position, list);
    }

    public static NoticeBodyListener getNoticeBodyListener(ViewNoticeBody viewNoticeBody) {
        return viewNoticeBody.listener2;
    }

    public static TextView getTitleView(ViewNoticeBody viewNoticeBody) {
        return viewNoticeBody.titleView5;
    }

    public static Context getAppContext(ViewNoticeBody viewNoticeBody) {
        return viewNoticeBody.context2;
    }

    public static NoticeInfo getNoticeInfo(ViewNoticeBody viewNoticeBody) {
        return viewNoticeBody.noticeInfo;
    }

    public static TextView getUnreadReminderView(ViewNoticeBody viewNoticeBody) {
        return viewNoticeBody.unreadReminderView;
    }

    public static ArrayList getImageUrls(ViewNoticeBody viewNoticeBody) {
        return viewNoticeBody.imageUrls;
    }

    public static void openPopupMenu(ViewNoticeBody viewNoticeBody) {
        viewNoticeBody.showTopicMenu();
    }
}
