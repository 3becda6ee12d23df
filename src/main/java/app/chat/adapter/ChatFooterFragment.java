/*
 * Runs the chat input footer, which has three button slots, a text box or hold-to-talk button, and
 * a bottom panel area that holds an operation panel, an emoji pager or a voice-input fragment.
 * panelState and inputMode drive updateButtons, which picks the button for each slot, while
 * hidePanelShowInput and toggleInputPanel show or hide the input row and report that through
 * FooterCallback. For groups, loadGroupMembers fills the shared contacts list on background tasks.
 * After that, typing '@' filters the list into an AtPersonPopup, and each chosen person is
 * inserted as an "@name：" mention. A reply target is kept as the tag of replyView and is passed
 * with the text to the host's ExpressionInputCallback on send. Views are bound in onCreateView,
 * while listeners and child panels are created in onActivityCreated, so the image observer must be
 * set before that.
 */
package app.chat.adapter;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMGroup;

import e.g.u.chat.model2.EmptyHolderV;
import app.core.util.KeyboardUtils;
import app.net.http2.EmojiSpanParser;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.speech.ScreenUtils;
import app.live.player.PuidFlagStore;
import app.player.session.PlaybackFlag;
import app.base.BaseFragment;
import app.search.ui.KeyboardUtil;
import app.video.upload.ChatAtManager;
import app.video.upload.ChatManager;
import app.video.upload.ConversationManager;
import app.voice.AudioRecordManager;
import chat.message.AttachItem;
import chat.redpacket.ui.AtPersonPopup;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天输入栏容器：管理文字输入、语音、表情/操作面板切换。
 */
public class ChatFooterFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Values of panelState. updateButtons has a layout for the first three; STATE_EXTRA, set only
     * by showExtraPanel, matches none of its branches and leaves the buttons as they are.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_VOICE = 1;
    public static final int STATE_PANEL = 2;
    public static final int STATE_EXTRA = 3;

    /**
     * Page index passed to emojiPanel.setCurrentItem whenever the panel area is shown or hidden.
     */
    public static final int PANEL_TEXT = 0;
    public static final int PANEL_KEYBOARD = 1;
    public static final int PANEL_OPERATION = 1;

    public Button voiceButton;
    public ChatFooterEditText inputEditText;
    public TextView sendButton;
    public Button keyboardButton;
    public Button operationButton;
    public Button emojiButton;
    public TextView voiceRecordButton;

    /**
     * Set in onAttach; used for inflating course buttons, smiley conversion and toasts.
     */
    public FragmentActivity hostActivity;
    /**
     * Taken from the host in onActivityCreated when it implements ExpressionInputCallback, or set
     * through setActivityCallback. Both expression panels get the value they see at creation, so a
     * later change reaches only this fragment.
     */
    public ExpressionInputCallback activityCallback;

    /**
     * Chooses the button layout in updateButtons; it is changed by the click handlers,
     * hidePanelShowInput and showExtraPanel.
     */
    public int panelState = STATE_IDLE;
    public int inputMode = 0; // 0: text, 1: voice
    /**
     * True from showVoiceRecording until hideVoiceRecording; exposed through isVoiceHolding.
     */
    public boolean voiceHolding = false;

    /**
     * Three slots that each hold at most one button; switchButtons moves the buttons between them
     * rather than toggling their visibility.
     */
    public ViewGroup btnGroup1;
    public ViewGroup btnGroup2;
    public ViewGroup btnGroup3;
    public View footerPanelContainer;
    public LinearLayout inputLayout;
    public View topDivider;
    public View bottomDivider;
    public LinearLayout courseContainer;
    public FooterCallback footerCallback;
    public TextView replyView;
    public View inputView;

    /**
     * Set by the voice panel's onRecordStart and cleared when it closes, cancels or sends. While
     * it is true, resetPanels does nothing and resetDraft stops the recorder.
     */
    public boolean recording;
    /**
     * Read only by onShowFloat; set false on cancel and true after a voice message is sent.
     */
    public boolean voiceCanceled;

    public ExpressionPanelFragment operationPanel;
    public ExpressionPagerFragment emojiPanel;
    public VoiceInputFragment footerPanel;

    /**
     * Only stored by setImageInputObserver and handed to the edit text in onActivityCreated, so it
     * takes effect only if set before then.
     */
    public Observer<TData<File>> imageInputObserver;

    /**
     * Set once by loadGroupMembers and never cleared here, so members load at most once per
     * fragment, and '@' lookup in afterTextChanged stays off until that call.
     */
    public boolean mentioning;
    /**
     * Computed on the background task; when true, an empty '@' query also offers the everyone
     * entry.
     */
    public boolean isOwner;
    /**
     * Written by buildMemberList on background threads and read by searchContacts on the main
     * thread, hence the synchronized wrapper.
     */
    public List<ContactPersonInfo> contacts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read when the mention popup is first created; later changes do not reach an existing popup.
     */
    public List<String> memberUids;
    public ChatAtManager mentionProvider;
    public AtPersonPopup mentionPopup;
    /**
     * Last keyboard height from the keyboard listener. It is added to the input view's measured
     * height to size the mention popup.
     */
    public int keyboardHeight;
    /**
     * Raised around edits made by the mention code itself, so afterTextChanged does not refilter
     * or reopen the popup because of them.
     */
    public boolean suppressMention;

    /**
     * Receives events from the voice-input panel; the close, cancel and send paths all end by
     * restoring the input row and the buttons.
     */
    public VoiceInputFragment.VoiceInputCallback panelListener = new VoiceInputFragment.VoiceInputCallback() {
        @Override
        public void onExit(boolean voice) {
        }

        @Override
        public void onRecordError() {
        }

        @Override
        public void onRecordStart() {
            recording = true;
        }

        @Override
        public void onUploadStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSendEmpty() {
        }

        @Override
        public void onClose() {
            recording = false;
            hidePanelShowInput();
            refreshSendButton();
        }

        @Override
        public void onRecordCancel() {
            recording = false;
            voiceCanceled = false;
            hidePanelShowInput();
            refreshSendButton();
        }

        @Override
        public void onShowFloat() {
            hideKeyboard();
            // PlaybackFlag(true) is posted only while a recording is running and voiceCanceled is
            // false.
            if (recording && !voiceCanceled) {
                EventBus.getDefault().post(new PlaybackFlag(true));
            }
        }

        @Override
        public void onSendAttachment(Attachment attachment, String description) {
        }

        @Override
        public void onSendVoice(int mode, File file, String filePath, long duration) {
            // The footer returns to its text layout first, then the file and duration are
            // forwarded unchanged to the host.
            recording = false;
            voiceCanceled = true;
            hidePanelShowInput();
            refreshSendButton();
            if (footerCallback != null) {
                footerCallback.onVoiceFinished(mode, file, filePath, duration);
            }
        }

        @Override
        public void onExpandChanged(boolean open) {
            // The input row is hidden while the voice panel is expanded and shown again when it
            // collapses.
            toggleInputPanel(!open);
        }
    };

    /**
     * Ignores repeat calls, because mentioning is never reset; the member load runs on the
     * executor's background thread.
     */
    public void loadGroupMembers(Context context, EMGroup group) {
        if (mentioning) {
            return;
        }
        mentioning = true;
        TaskExecutor.getInstance().create(new GroupLoadTask(this, group, context)).execute();
    }

    public static class GroupLoadTask implements BackgroundTask<Void> {
        public final ChatFooterFragment footer;
        public final EMGroup group;
        public final Context context;

        public GroupLoadTask(ChatFooterFragment footer, EMGroup group, Context context) {
            this.footer = footer;
            this.group = group;
            this.context = context;
        }

        @Override
        public Void doInBackground() {
            // The current account owns the group when its uid equals the group's owner uid.
            footer.isOwner = TextUtils.equals(group.getOwner(), AccountManager.getInstance().getAccount().getUid());
            footer.memberUids = ConversationManager.getInstance(context).getMemberUids(group, null);
            // buildMemberList fills contacts from the local DAO and returns the uids it could not
            // resolve; only those are requested from the repository below.
            List<String> ids = footer.buildMemberList(context, group);
            // observeForever is never removed here, so each later change in the repository result
            // triggers another rebuild. LiveData takes observers only on the main thread.
            TaskExecutor.getInstance().postToMain(() -> ContactRepository.getInstance(context).loadByUids(ids)
                    .observeForever(new GroupObserver(this)));
            return null;
        }
    }

    public static class GroupObserver implements Observer<List<ContactPersonInfo>> {
        public final GroupLoadTask task;

        public GroupObserver(GroupLoadTask task) {
            this.task = task;
        }

        @Override
        public void onChanged(@Nullable List<ContactPersonInfo> list) {
            // Results that arrive after the host is gone are dropped. Otherwise the member list is
            // rebuilt off the main thread from the DAO; the delivered list itself is not read.
            if (ImageLoader2.isDestroyed(task.footer.getContext())) {
                return;
            }
            TaskExecutor.getInstance().create(new GroupLoadCallback(this)).execute();
        }
    }

    public static class GroupLoadCallback implements BackgroundTask<Void> {
        public final GroupObserver observer;

        public GroupLoadCallback(GroupObserver observer) {
            this.observer = observer;
        }

        @Override
        public Void doInBackground() {
            GroupLoadTask task = observer.task;
            // The list of still-missing uids returned here is discarded.
            task.footer.buildMemberList(task.context, task.group);
            return null;
        }
    }

    private List<ContactPersonInfo> searchContacts(String query) {
        List<ContactPersonInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            if (isOwner) {
                ContactPersonInfo everyone = new ContactPersonInfo();
                everyone.setUid("-1");
                everyone.setPuid("-1");
                everyone.setName("全体成员");
                result.add(everyone);
            }
            result.addAll(contacts);
        } else {
            // Index-based reads on the synchronized list; each get is locked, but the loop as a
            // whole is not.
            for (int i = 0; i < contacts.size(); i++) {
                ContactPersonInfo contact = contacts.get(i);
                if (contact.isSearchResult(query)) {
                    result.add(contact);
                }
            }
        }
        return result;
    }

    /**
     * Builds the ordered uid list (owner first, then admins, then members), resolves each uid
     * through the DAO into contacts, and returns the uids with no local record.
     */
    private List<String> buildMemberList(Context context, EMGroup group) {
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(context);
        List<String> admins = new ArrayList<>(group.getAdminList());
        admins.addAll(group.getMembers());
        String owner = group.getOwner();
        // Example: admins [b], members [a, c], owner a gives [b, a, c], then [b, c] after remove,
        // then [a, b, c]. remove drops only the first match, and a uid found in both lists is
        // resolved and added once per occurrence.
        admins.remove(owner);
        admins.add(0, owner);
        // Cleared before the loop, so until the loop ends the list holds only the entries resolved
        // so far.
        contacts.clear();
        List<String> missing = new ArrayList<>();
        for (String uid : admins) {
            ContactPersonInfo info = dao.resolveByUid(uid);
            if (info != null) {
                if (ChatManager.isMuted(group, uid)) {
                    info.setMute(1);
                } else {
                    info.setMute(0);
                }
                // Role codes stored on the contact: 5 for the owner, 1 for an admin, 0 for
                // everyone else.
                if (uid.equals(group.getOwner())) {
                    info.setManager(5);
                } else if (ChatManager.isAdmin(group, uid)) {
                    info.setManager(1);
                } else {
                    info.setManager(0);
                }
                contacts.add(info);
            } else {
                missing.add(uid);
            }
        }
        return missing;
    }

    /**
     * Shows "name: content" or just the content above the input and keeps the reply as the view's
     * tag, which the send button and getReplyTarget read back.
     */
    public void showReply(ChatMsgReply reply, boolean userNameUsed) {
        StringBuilder builder = new StringBuilder();
        if (userNameUsed) {
            builder.append(reply.getName());
            builder.append(": ");
            builder.append(reply.getBody().getContent());
        } else {
            builder.append(reply.getBody().getContent());
        }
        replyView.setText(builder.toString());
        replyView.setTag(reply);
        replyView.setVisibility(View.VISIBLE);

        // A mention of the author is added only when names are shown and the reply is not the
        // current user's own message; the person carries only a name.
        if (userNameUsed && !TextUtils.equals(reply.getUid(), AccountManager.getInstance().getAccount().getUid())) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(reply.getName());
            insertMention(person);
        }

        // Closes any panel and returns to text mode with the keyboard up, so the user can type the
        // reply at once.
        hidePanelShowInput();
        setInputMode(0);
        updateSendState();
        showKeyboard();
    }

    public void setImageInputObserver(Observer<TData<File>> observer) {
        imageInputObserver = observer;
    }

    public void setFooterCallback(FooterCallback callback) {
        footerCallback = callback;
    }

    public void updateSendState() {
        updateButtons(inputEditText.getText().toString());
    }

    public void clearInput() {
        inputEditText.setText("");
        clearReplyTag();
    }

    /**
     * Resets the emoji pager to its first page, then makes the panel area visible; the caller must
     * have placed a fragment in it.
     */
    public void showPanel() {
        emojiPanel.setCurrentItem(PANEL_TEXT);
        footerPanelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the footer back in text mode with no panel, keyboard or popup. It is skipped while a
     * recording runs, so resuming does not interrupt it.
     */
    public void resetPanels() {
        if (recording) {
            return;
        }
        hidePanelShowInput();
        hideKeyboard();
        setInputMode(0);
        updateSendState();
        dismissMentionPopup();
    }

    public void hideKeyboard() {
        KeyboardUtil.hide(inputEditText);
    }

    public void showKeyboard() {
        KeyboardUtil.show(inputEditText);
    }

    /**
     * Mode 0 shows the text box and refreshes the buttons. Mode 1 hides the keyboard, places the
     * keyboard button in slot 1 so the user can switch back, and shows the hold-to-talk button.
     * Any other value is only stored.
     */
    public void setInputMode(int mode) {
        this.inputMode = mode;
        if (mode == 0) {
            inputLayout.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            refreshSendButton();
        } else if (mode == 1) {
            hideKeyboard();
            switchButtons(keyboardButton, emojiButton, operationButton);
            inputLayout.setVisibility(View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the panel area and marks the state idle. When the mention popup is showing, it leaves
     * the course row and input as the popup set them.
     */
    public void hidePanelShowInput() {
        if (emojiPanel != null) {
            emojiPanel.setCurrentItem(PANEL_TEXT);
        }
        footerPanelContainer.setVisibility(View.GONE);
        panelState = STATE_IDLE;
        if (mentionPopup != null && mentionPopup.isShowing()) {
            return;
        }
        toggleInputPanel(true);
    }

    /**
     * Shows or hides the course row and input view together and reports 0 for shown or 1 for
     * hidden to the host.
     */
    public void toggleInputPanel(boolean show) {
        courseContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        inputView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (footerCallback != null) {
            footerCallback.onPanelVisibilityChanged(show ? 0 : 1);
        }
    }

    public void refreshSendButton() {
        updateButtons(inputEditText.getText().toString());
    }

    public String getInputText() {
        return inputEditText.getText().toString();
    }

    public boolean isVoiceHolding() {
        return voiceHolding;
    }

    public ChatMsgReply getReplyTarget() {
        Object tag = replyView.getTag();
        if (tag instanceof ChatMsgReply) {
            return (ChatMsgReply) tag;
        }
        return null;
    }

    public void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    /**
     * Restores a saved draft without moving focus. Text goes through smiley conversion at icon
     * size 20 with the cursor at the end; a reply is shown as in showReply but adds no mention.
     */
    public void restoreDraft(String text, ChatMsgReply reply, boolean userNameUsed) {
        if (!TextUtils.isEmpty(text)) {
            Spannable spannable = SmileUtils.getSmiledTextByIconSize(hostActivity, text, 20);
            inputEditText.setText(spannable);
            inputEditText.setSelection(spannable.length());
        }
        if (reply != null) {
            StringBuilder builder = new StringBuilder();
            if (userNameUsed) {
                builder.append(reply.getName());
                builder.append(": ");
                builder.append(reply.getBody().getContent());
            } else {
                builder.append(reply.getBody().getContent());
            }
            replyView.setText(builder.toString());
            replyView.setTag(reply);
            replyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list returns early and keeps any existing buttons; otherwise the course row
     * is rebuilt with one button per item.
     */
    public void showCourseButtons(List<AttachItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        courseContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        for (AttachItem item : items) {
            View itemView = inflater.inflate(com.elnoren.mobile.R.layout.item_course_chat_button, null);
            ImageView icon = itemView.findViewById(com.fanzhou.R.id.iv_icon);
            TextView label = itemView.findViewById(com.elnoren.mobile.R.id.tv_label);
            icon.setImageResource(item.getIconRes());
            label.setText(item.getLabel());
            // Each button is 24dp tall, with 8dp above and below, 10dp on the left and 10dp of
            // horizontal padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ScreenUtils.dpToPx(hostActivity, 24.0F));
            params.topMargin = ScreenUtils.dpToPx(hostActivity, 8.0F);
            params.leftMargin = ScreenUtils.dpToPx(hostActivity, 10.0F);
            params.bottomMargin = ScreenUtils.dpToPx(hostActivity, 8.0F);
            itemView.setPadding(ScreenUtils.dpToPx(hostActivity, 10.0F), 0,
                    ScreenUtils.dpToPx(hostActivity, 10.0F), 0);
            // item is the for-each variable, so each listener reports its own item's label.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerCallback != null) {
                        footerCallback.onCourseClicked(item.getLabel());
                    }
                }
            });
            courseContainer.addView(itemView, params);
        }
        // The bottom divider is hidden once course buttons are shown and is not restored in this
        // class.
        bottomDivider.setVisibility(View.GONE);
    }

    public void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setBackgroundResource(com.elnoren.mobile.R.drawable.chat_send_btn_disable);
            setInputFocusable(false);
        } else {
            sendButton.setBackgroundResource(com.elnoren.mobile.R.drawable.chat_send_btn);
            setInputFocusable(true);
        }
    }

    public void setInputFocusable(boolean focusable) {
        inputEditText.setFocusable(focusable);
        inputEditText.setFocusableInTouchMode(focusable);
    }

    /**
     * Host hooks; onPanelVisibilityChanged receives 0 when the input row or course row is shown
     * and 1 when it is hidden.
     */
    public interface FooterCallback {
        void onPanelVisibilityChanged(int state);

        void onCourseClicked(int labelRes);

        void onVoiceInputStart();

        void onVoiceFinished(int mode, File file, String filePath, long duration);

        void onPersonClick(String messageId);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard and popup, puts operationPanel into the panel area, posts an
        // EmptyHolderV event and sets STATE_VOICE before refreshing the buttons.
        if (v == emojiButton) {
            dismissMentionPopup();
            hideKeyboard();
            setInputMode(0);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.replace(com.elnoren.mobile.R.id.fl_footer_panel, operationPanel).commitAllowingStateLoss();
            EventBus.getDefault().post(new EmptyHolderV());
            panelState = STATE_VOICE;
            updateSendState();
            showPanel();
        } else if (v == operationButton) {
            setInputMode(0);
            // Acts as a toggle: a second press while STATE_PANEL closes the emoji pager and brings
            // the keyboard back.
            if (panelState == STATE_PANEL) {
                panelState = STATE_IDLE;
                hidePanelShowInput();
                showKeyboard();
            } else {
                hideKeyboard();
                FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                tx.replace(com.elnoren.mobile.R.id.fl_footer_panel, emojiPanel).commitAllowingStateLoss();
                panelState = STATE_PANEL;
                showPanel();
            }
            updateSendState();
            // -1 is passed to the host on every press, whether the pager opened or closed.
            if (activityCallback != null) {
                activityCallback.onEmojiPageChanged(-1);
            }
        } else if (v == voiceButton) {
            dismissMentionPopup();
            hidePanelShowInput();
            setInputMode(1);
        } else if (v == keyboardButton) {
            hidePanelShowInput();
            setInputMode(0);
            updateSendState();
            showKeyboard();
        } else if (v == sendButton) {
            // The host decides whether the text is sent. A false return keeps the text and the
            // reply; with no host callback, the input is cleared without anything being sent.
            if (activityCallback != null) {
                ChatMsgReply reply = null;
                Object tag = replyView.getTag();
                if (tag instanceof ChatMsgReply) {
                    reply = (ChatMsgReply) tag;
                }
                if (!activityCallback.onReplySubmitted(inputEditText.getText(), reply)) {
                    return;
                }
            }
            clearReplyTag();
            inputEditText.setText("");
            updateSendState();
        } else if (v == inputEditText) {
            hidePanelShowInput();
            setInputMode(0);
            updateSendState();
            showKeyboard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned root.
        View root = inflater.inflate(com.elnoren.mobile.R.layout.fra_chat_footer, null);
        bindViews(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    /**
     * Views exist by now because onCreateView ran first, so listeners can be bound here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();

        if (hostActivity instanceof ExpressionInputCallback) {
            activityCallback = (ExpressionInputCallback) hostActivity;
        }

        // Both expression panels share activityCallback, so events from them go straight to the
        // host.
        operationPanel = new ExpressionPanelFragment();
        operationPanel.setListener(activityCallback);

        emojiPanel = new ExpressionPagerFragment();
        emojiPanel.setListener(activityCallback);

        inputEditText.setImageInputObserver(imageInputObserver);

        footerPanel = new VoiceInputFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        footerPanel.setArguments(args);
        footerPanel.setCallback(panelListener);

        // null counts as blank text, so the idle layout becomes voice, emoji and operation.
        updateButtons(null);

        // Each keyboard change updates keyboardHeight and resizes a visible mention popup so it
        // stays above the keyboard and input; returning false leaves the event to other handlers.
        KeyboardUtils.setKeyboardListener(hostActivity, (activity, shown, height) -> {
            keyboardHeight = height;
            if (mentionPopup != null && mentionPopup.isShowing()) {
                mentionPopup.resizeToAnchor(topDivider, keyboardHeight + inputView.getMeasuredHeight());
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts from a closed footer unless a recording is running.
        resetPanels();
    }

    private void bindViews(View view) {
        btnGroup1 = view.findViewById(com.elnoren.mobile.R.id.vg_btn1);
        btnGroup2 = view.findViewById(com.elnoren.mobile.R.id.vg_btn2);
        btnGroup3 = view.findViewById(com.elnoren.mobile.R.id.vg_btn3);

        voiceButton = view.findViewById(com.elnoren.mobile.R.id.btn_voice);
        inputEditText = view.findViewById(com.elnoren.mobile.R.id.et_message);
        voiceRecordButton = view.findViewById(com.elnoren.mobile.R.id.btn_voice_record);
        emojiButton = view.findViewById(com.elnoren.mobile.R.id.btn_smilies);
        operationButton = view.findViewById(com.elnoren.mobile.R.id.btn_operation);
        sendButton = view.findViewById(com.elnoren.mobile.R.id.chatting_send_btn);
        keyboardButton = view.findViewById(com.elnoren.mobile.R.id.btn_keybord);
        footerPanelContainer = view.findViewById(com.elnoren.mobile.R.id.fl_footer_panel);
        inputLayout = view.findViewById(com.elnoren.mobile.R.id.ll_input);
        topDivider = view.findViewById(com.elnoren.mobile.R.id.top_divider);
        bottomDivider = view.findViewById(com.elnoren.mobile.R.id.bottom_divider);
        replyView = view.findViewById(com.elnoren.mobile.R.id.tv_msg_reply);
        inputView = view.findViewById(com.elnoren.mobile.R.id.vg_input);

        // Empties slot 1 so that switchButtons, which expects each slot to hold at most one
        // button, controls its content.
        btnGroup1.removeAllViews();
        courseContainer = view.findViewById(com.elnoren.mobile.R.id.vg_course);
    }

    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts voice input here; hideVoiceRecording restores the idle
                // look.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoiceInput();
                }
                return false;
            }
        });
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace with the cursor at position 0 removes the reply target and consumes
                // the key. Otherwise, a true result from completeMentionInput consumes the key, so
                // the default one-character delete does not run after a whole mention is removed.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText editText = (EditText) v;
                    if (editText.getSelectionStart() == 0 && editText.getSelectionEnd() == 0) {
                        clearReplyTag();
                        return true;
                    }
                    return completeMentionInput();
                }
                return false;
            }
        });
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerCallback != null) {
                    // The view is visible only after showReply or restoreDraft has set a reply
                    // tag; clearReplyTag hides it along with the tag.
                    footerCallback.onPersonClick(((ChatMsgReply) v.getTag()).getMessageId());
                }
            }
        });
    }

    /**
     * Refuses to start with a toast during an active voice call or when PuidFlagStore reports its
     * flag as enabled; otherwise switches to the recording look and notifies the host.
     */
    private void startVoiceInput() {
        if (VoiceCallManager.isInstanceActive()) {
            ToastUtils2.show(hostActivity, com.fanzhou.R.string.on_voice_call);
            return;
        }
        if (PuidFlagStore.getEnabledFlag()) {
            ToastUtils2.showMessage(hostActivity, "正在直播请稍后再试");
            return;
        }
        showVoiceRecording();
        if (footerCallback != null) {
            footerCallback.onVoiceInputStart();
        }
    }

    /**
     * Stops an ongoing recording before closing the panel, so no recording keeps running after a
     * reset.
     */
    public void resetDraft() {
        if (recording) {
            AudioRecordManager.getInstance().stopRecording();
            recording = false;
        }
        hidePanelShowInput();
        refreshSendButton();
    }

    /**
     * Clears the text and the tag together, so getReplyTarget and send see no reply afterwards.
     */
    private void clearReplyTag() {
        replyView.setText("");
        replyView.setTag(null);
        replyView.setVisibility(View.GONE);
    }

    /**
     * Whitespace-only text counts as empty. Example: "hi" with STATE_IDLE gives voice, emoji,
     * send; empty text with STATE_PANEL gives voice, emoji, keyboard. STATE_EXTRA leaves the slots
     * unchanged.
     */
    public void updateButtons(String text) {
        if (!TextUtils.isEmpty(text) && !text.trim().isEmpty()) {
            if (panelState == STATE_IDLE) {
                switchButtons(voiceButton, emojiButton, sendButton);
            } else if (panelState == STATE_VOICE) {
                switchButtons(voiceButton, keyboardButton, sendButton);
            } else if (panelState == STATE_PANEL) {
                switchButtons(voiceButton, emojiButton, sendButton);
            }
        } else if (panelState == STATE_IDLE) {
            switchButtons(voiceButton, emojiButton, operationButton);
        } else if (panelState == STATE_VOICE) {
            switchButtons(voiceButton, keyboardButton, operationButton);
        } else if (panelState == STATE_PANEL) {
            switchButtons(voiceButton, emojiButton, keyboardButton);
        }
    }

    /**
     * Does nothing once the context is destroyed. The send button sits flush in slot 3, while the
     * other buttons get 7dp left and 5dp right margins.
     */
    private void switchButtons(Button btn1, Button btn2, TextView btn3) {
        if (ImageLoader2.isDestroyed(getContext())) {
            return;
        }
        attachView(btnGroup1, btn1);
        attachView(btnGroup2, btn2);
        attachView(btnGroup3, btn3);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) btnGroup3.getLayoutParams();
        if (btn3 == sendButton) {
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            params.leftMargin = ScreenUtils.dpToPx(getContext(), 7.0F);
            params.rightMargin = ScreenUtils.dpToPx(getContext(), 5.0F);
        }
        btnGroup3.setLayoutParams(params);
    }

    /**
     * Returns early when the child is already this slot's content; otherwise the slot is emptied
     * and the child is taken out of its old slot by clearing that whole slot, which holds only
     * this child.
     */
    private void attachView(ViewGroup parent, TextView child) {
        if (parent.getChildCount() > 0) {
            if (parent.getChildAt(0) == child) {
                return;
            }
            parent.removeAllViews();
        }
        ViewGroup currentParent = (ViewGroup) child.getParent();
        if (currentParent != null) {
            currentParent.removeAllViews();
        }
        parent.addView(child);
    }

    // Compares the tail of text with suffix character by character.
    private boolean endsWith(CharSequence text, CharSequence suffix) {
        // Example: text "abc" with suffix "bc" starts at index 1 and matches b and c, returning
        // true; a suffix longer than the text returns false at once.
        if (text.length() < suffix.length()) {
            return false;
        }
        int textIndex = text.length() - suffix.length();
        int remaining = suffix.length();
        int suffixIndex = 0;
        while (--remaining >= 0) {
            if (text.charAt(textIndex++) != suffix.charAt(suffixIndex++)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches the hold-to-talk button to its pressed drawable and release text, and tells the
     * host that the keyboard is hidden.
     */
    private void showVoiceRecording() {
        voiceHolding = true;
        voiceRecordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.voice_rcd_btn_talk_pressed);
        voiceRecordButton.setText(com.elnoren.mobile.R.string.button_loosen_end);
        if (activityCallback != null) {
            activityCallback.onKeyboardHidden();
        }
    }

    public void hideVoiceRecording() {
        voiceHolding = false;
        voiceRecordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.voice_rcd_btn_talk_nor);
        voiceRecordButton.setText(com.elnoren.mobile.R.string.voice_input_hold_speaking);
    }

    public void setActivityCallback(ExpressionInputCallback callback) {
        this.activityCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void setMentionProvider(ChatAtManager provider) {
        mentionProvider = provider;
    }

    // On backspace right after a mention's trailing colon, removes the whole "@name：" mention.
    private boolean completeMentionInput() {
        // Needs a mention provider to check names; without one, backspace behaves normally.
        if (mentionProvider == null) {
            return false;
        }

        Editable editable = inputEditText.getEditableText();
        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();
        CharSequence beforeCursor = editable.subSequence(0, start);

        // A selection range or a cursor at position 0 falls back to normal deletion.
        if (start < end || beforeCursor.length() <= 0) {
            return false;
        }
        // The character just before the cursor must be a full-width or ASCII colon.
        if (beforeCursor.charAt(start - 1) != "：".charAt(0)
                && beforeCursor.charAt(start - 1) != ":".charAt(0)) {
            return false;
        }

        SparseIntArray spans = EmojiSpanParser.parseSpans(beforeCursor);
        if (spans == null || spans.size() <= 0) {
            return false;
        }

        // The last span entry's key is taken as its start and its value as its end; the end must
        // be the colon just before the cursor. Example: "hi @Ann：" has its cursor at 8, so an
        // entry mapping 3 to 7 qualifies.
        int spanStart = spans.keyAt(spans.size() - 1);
        int spanEnd = spans.get(spanStart);
        if (spanEnd != start - 1) {
            return false;
        }

        // Skips the span's first character; in the example this gives "Ann". The span counts as a
        // mention only if it is an everyone name or a known contact.
        String content = editable.subSequence(spanStart + 1, spanEnd).toString();
        if (!"所有人".equals(content)
                && !"全体成员".equals(content)
                && !"all".equals(content)
                && mentionProvider.findContact(content) == null) {
            return false;
        }

        CharSequence matched = editable.subSequence(spanStart, spanEnd);
        // Deletes from the span start to the cursor, which leaves "hi " in the example, with
        // suppressMention raised so afterTextChanged does not refilter during the edit.
        suppressMention = true;
        editable.delete(spanStart, beforeCursor.length());
        // If text remains, the person is also unchecked in a visible popup; emptying the input
        // closes the popup instead.
        if (editable.length() > 0) {
            if (mentionPopup != null && mentionPopup.isShowing()) {
                mentionPopup.removePersonByName(matched.toString().substring(1));
            }
        } else {
            dismissMentionPopup();
        }
        suppressMention = false;
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Buttons follow every edit. The '@' lookup runs only after members were requested and
        // only for edits not made by the mention code itself.
        updateButtons(s.toString());
        if (!mentioning || suppressMention) {
            return;
        }

        // Only the last '@' counts, and the query is everything after it, spaces included; a query
        // with no match closes the popup.
        int atIndex = s.toString().lastIndexOf("@");
        if (atIndex >= 0) {
            String query = s.toString().substring(atIndex + 1);
            List<ContactPersonInfo> result = searchContacts(query);
            if (!result.isEmpty()) {
                showMentionPopup(result, s.toString().substring(atIndex));
            } else {
                dismissMentionPopup();
            }
        } else {
            dismissMentionPopup();
        }
    }

    /**
     * Hides the course row while the popup is up; the dismiss listener shows it again and reports
     * 0 to the host.
     */
    private void showMentionPopup(List<ContactPersonInfo> result, final String mentionText) {
        courseContainer.setVisibility(View.GONE);
        if (footerCallback != null) {
            footerCallback.onPanelVisibilityChanged(1);
        }
        // The popup is created once per fragment with the member uids known at that moment.
        if (mentionPopup == null) {
            mentionPopup = new AtPersonPopup(getContext(), memberUids);
            mentionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    courseContainer.setVisibility(View.VISIBLE);
                    if (footerCallback != null) {
                        footerCallback.onPanelVisibilityChanged(0);
                    }
                }
            });
        }

        // The listener is replaced on each call so that it removes the query text typed most
        // recently.
        mentionPopup.setListener(new AtPersonPopup.PersonSelectListener() {
            @Override
            public void onPersonChecked(ContactPersonInfo person, boolean checked) {
                suppressMention = true;
                String text = inputEditText.getText().toString();
                if (checked) {
                    // Checking a person first removes the typed "@query" when the text still ends
                    // with it, then inserts "@name："; unchecking removes the last "@name：" for
                    // that person.
                    if (!TextUtils.isEmpty(mentionText) && text.endsWith(mentionText)) {
                        inputEditText.setText(text.substring(0, text.length() - mentionText.length()));
                        EditText editText = inputEditText;
                        editText.setSelection(editText.getText().toString().length());
                    }
                    insertMention(person);
                } else {
                    // The same "@name：" format that insertMention writes, so the last such mention
                    // can be found again.
                    String tag = "@" + person.getName() + "：";
                    int index = text.lastIndexOf(tag);
                    if (index >= 0) {
                        inputEditText.setText(text.substring(0, index)
                                + text.substring(index + tag.length()));
                        EditText editText = inputEditText;
                        editText.setSelection(editText.getText().toString().length());
                    }
                }
                suppressMention = false;
                mentionPopup.resizeToAnchor(topDivider, keyboardHeight + inputView.getMeasuredHeight());
            }
        });
        mentionPopup.setPersons(result);
        // Selection is cleared only when the popup opens fresh, so checks survive refiltering
        // while it stays open.
        if (!mentionPopup.isShowing()) {
            mentionPopup.clearSelection();
            mentionPopup.showAsDropDown(topDivider, 0, 0, Gravity.BOTTOM);
        }
        mentionPopup.resizeToAnchor(topDivider, keyboardHeight + inputView.getMeasuredHeight());
    }

    public void insertMention(ContactPersonInfo person) {
        int cursor = inputEditText.getSelectionStart();
        Editable editable = inputEditText.getEditableText();
        String mention = "@" + person.getName() + "：";
        // A cursor at the end or an invalid one (-1) both lead to append.
        if (cursor >= 0 && cursor < editable.length()) {
            editable.insert(cursor, mention);
        } else {
            editable.append(mention);
        }
        if (inputMode != 0) {
            setInputMode(0);
        }
        showKeyboard();
    }

    /**
     * The course row is always shown again, even when no popup was open.
     */
    private void dismissMentionPopup() {
        if (mentionPopup != null && mentionPopup.isShowing()) {
            mentionPopup.dismiss();
        }
        courseContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts an emoji span at the cursor, or appends it at the end; any exception is printed and
     * the input is left as it was.
     */
    public void insertSmile(SmileUtils.SmileData smile) {
        try {
            // Calling onKeyDown directly deletes like a backspace, but it does not go through the
            // OnKeyListener set in bindListeners, so the reply-tag and whole-mention rules do not
            // apply here.
            if ("[del]".equals(smile.code)) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return;
            }
            int selection = inputEditText.getSelectionStart();
            Spannable spannable = SmileUtils.getSmiledTextByIconSize(hostActivity, smile, 20);
            Editable editable = inputEditText.getEditableText();
            if (selection >= 0 && selection < editable.length()) {
                editable.insert(selection, spannable);
            } else {
                editable.append(spannable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole text with the emoji appended, converting it again at icon size 20, and
     * moves the cursor to the end; empty input is ignored.
     */
    public void appendSmileText(String emoji) {
        if (!TextUtils.isEmpty(emoji)) {
            Spannable spannable = SmileUtils.getSmiledTextByIconSize(hostActivity,
                    inputEditText.getText() + emoji, 20);
            inputEditText.setText(spannable);
            inputEditText.setSelection(spannable.length());
        }
    }

    /**
     * Places the voice-input fragment in the panel area and sets STATE_EXTRA; it does not make the
     * area visible itself.
     */
    public void showExtraPanel() {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(com.elnoren.mobile.R.id.fl_footer_panel, footerPanel).commitAllowingStateLoss();
        panelState = STATE_EXTRA;
    }
}
