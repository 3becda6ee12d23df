/*
 * Adapts the inherited editor footer for notices: it appends remind and reply-mode items to the
 * operation row, hides several inherited items and gives the row items fixed equal widths. It also
 * adds a voice-input panel. Clicks on the two new items and results from voice input go to one
 * FooterListener set through setListener, while attachments from voice input go to the inherited
 * listener. Opening voice input switches the shared panel to wrap its content and keeps the old
 * height, which showFontPanel and showToolsPanel put back before delegating to the superclass. The
 * host changes single items through setPanelVisible and setControlsVisible.
 */
package notice.folder.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;

import app.net.http2.DisplayUtils;
import app.chat.adapter.VoiceInputFragment;
import app.note.editor.OperationBottomFragment;
import app.editor.html.DraftManager;

import java.io.File;

/**
 * 功能:通知Footer
 **/
public class NoticeFooterFragment extends OperationBottomFragment {
    public FooterListener listener3;
    public RelativeLayout remindPanel;
    public RelativeLayout replyModePanel;

    /**
     * Panel height from before voice input switched to wrap_content; it stays zero until voice
     * input first opens.
     */
    public int savedHeight;

    //语音录入
    public VoiceInputFragment.VoiceInputCallback attachListener = new VoiceInputFragment.VoiceInputCallback() {
        @Override
        public void onRecordStart() {
            isRecording = true;
            isRecordCanceled = false;
        }

        @Override
        public void onRecordCancel() {
            isRecording = false;
            isRecordCanceled = true;
        }

        @Override
        public void onUploadStart() {
        }

        @Override
        public void onRecordError() {
        }

        @Override
        public void onClose() {
            isRecording = false;
            isRecordCanceled = true;

            // Closing hides all panels, brings back the tool rows and asks the host to show the
            // keyboard again.
            hideAllPanels();
            updateToolVisibility(true);
            if (listener3 != null) {
                listener3.onEditorFocusChanged(true);
            }
        }

        @Override
        public void onShowFloat() {
            // The host hides the keyboard before the voice panel takes its place.
            if (listener3 != null) {
                listener3.onEditorFocusChanged(false);
            }
            openVoiceInput();
        }

        @Override
        public void onSendEmpty() {
        }

        @Override
        public void onExpandChanged(boolean clearContent) {
            // clearContent true hides the tool rows, which the host receives as
            // onToolsToggled(true).
            updateToolVisibility(!clearContent);
        }

        @Override
        public void onSendVoice(int index, File file, String title, long mRecordTime) {
        }

        @Override
        public void onSendAttachment(Attachment att, String title) {
            // Title and attachment are forwarded only while listener3 is set, and each only when
            // present; the cleanup after them matches onClose except that the keyboard is not
            // raised again.
            if (listener3 != null) {
                if (!TextUtils.isEmpty(title)) {
                    listener3.onTitleFilled(title);
                }

                if (att != null) {
                    listener.onAttachmentAdded(att);
                }
            }
            isRecording = false;
            isRecordCanceled = true;
            hideAllPanels();
            updateToolVisibility(true);
        }

        @Override
        public void onExit(boolean isAiTyping) {
        }

        @Override
        public void onFinish() {
        }
    };

    private void updateToolVisibility(boolean visible) {
        // onToolsToggled gets the inverse of visible, so the host shows its cover view while these
        // rows are hidden.
        divider1.setVisibility(visible ? View.VISIBLE : View.GONE);
        divider2.setVisibility(visible ? View.VISIBLE : View.GONE);
        vgBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (listener3 != null) {
            listener3.onToolsToggled(!visible);
        }
    }

    @Override
    public void openVoiceInput() {
        // Reuses the fragment tagged TAG_RECORD_VOICE when it exists, otherwise adds one with type
        // 1 and the inherited sessionId. The font and operation fragments are hidden so only voice
        // shows in the panel, and every transaction commits allowing state loss.
        if (listener != null) {
            listener.setToolbarEnabled(true);
        }
        //保存当前的panel的高度
        ViewGroup.LayoutParams params = mCurrentPanel.getLayoutParams();
        // Kept before switching to wrap_content so the font and tools panels can restore it.
        savedHeight = params.height;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 初始化草稿
        if (DraftManager.getInstance(getContext()).getCurrentDraft() == null) {
            // A draft is created first when none is current.
            DraftManager.getInstance(getContext()).createDraft();
        }

        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag("TAG_RECORD_VOICE");
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
        } else {
            VoiceInputFragment voiceFragment1 = new VoiceInputFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("record_uuid", sessionId);
            voiceFragment1.setArguments(bundle);
            voiceFragment1.setCallback(attachListener);
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment1, "TAG_RECORD_VOICE").commitAllowingStateLoss();
        }
        Fragment fontFragment = getChildFragmentManager().findFragmentByTag("TAG_FONTSELECT");
        if (fontFragment != null) {
            getChildFragmentManager().beginTransaction().hide(fontFragment).commitAllowingStateLoss();
        }

        Fragment moreFragment = getChildFragmentManager().findFragmentByTag(OPERATION_TAG);
        if (moreFragment != null) {
            getChildFragmentManager().beginTransaction().hide(moreFragment).commitAllowingStateLoss();
        }

        toolbarFragment.setCurrentItem(0);
        iv_operation.setImageResource(R.drawable.note_panel_open);
        mCurrentPanel.setVisibility(View.VISIBLE); //显示页面
        panelMode = 4;
        updateKeyboardIcon(true);
    }

    @Override
    public void showFontPanel() {
        //恢复panel的高度
        if (savedHeight > 0) {
            setPanelHeight(savedHeight);
        }
        super.showFontPanel();
    }

    @Override
    public void showToolsPanel() {
        //恢复panel的高度
        if (savedHeight > 0) {
            setPanelHeight(savedHeight);
        }
        super.showToolsPanel();
    }

    public void setPanelVisible(int type, boolean visible) {
        // Type 1 is the remind item and 2 the reply-mode item; other types, or calls before
        // onCreateView has created the items, do nothing.
        if (type == 1 && remindPanel != null) {
            remindPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (type == 2 && replyModePanel != null) {
            replyModePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // The two added items are handled here; any other click goes to the superclass.
        if (v == remindPanel) {
            if (listener3 != null) {
                listener3.onRemindClick();
            }
        } else if (v == replyModePanel) {
            if (listener3 != null) {
                listener3.onReplyModeClick();
            }
        } else {
            super.onClick(v);
        }
    }

    private void setItemWidth(View itemView, int width) {
        // Fixing the width and clearing the weight keeps LinearLayout from stretching the item;
        // the cast requires a LinearLayout parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        params.width = width;
        params.weight = 0;
        itemView.setLayoutParams(params);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with llOperation as parent for layout params but not attached, then appended
        // after the inherited items.
        remindPanel = (RelativeLayout) inflater.inflate(R.layout.layout_notice_oper_remind, llOperation, false);
        replyModePanel = (RelativeLayout) inflater.inflate(R.layout.layout_notice_oper_reply_mode, llOperation, false);
        llOperation.addView(remindPanel);
        llOperation.addView(replyModePanel);

        remindPanel.setOnClickListener(this);
        replyModePanel.setOnClickListener(this);

        // fontSelectLayout, composeSelectLayout and styleSelectLayout start hidden here;
        // setControlsVisible shows them when the editor gains focus.
        voiceButtonLayout.setVisibility(View.GONE);
        rlCamera.setVisibility(View.GONE);
        fontSelectLayout.setVisibility(View.GONE);
        composeSelectLayout.setVisibility(View.GONE);
        styleSelectLayout.setVisibility(View.GONE);

        // The keyboard item keeps its natural width, and the rest of the screen is split into
        // sixths. For example, 1080px wide with a 120px key gives (1080-120)/6 = 160px per item.
        int totalWidth = DisplayUtils.getScreenWidth(getContext());
        // measure(0, 0) passes unspecified specs, so the keyboard item reports its natural width
        // before layout.
        llKeyboard.measure(0, 0);
        int keyWidth = llKeyboard.getMeasuredWidth();
        int otherWidth = (totalWidth - keyWidth) / 6;

        setItemWidth(operations, otherWidth);
        setItemWidth(fontSelectLayout, otherWidth);
        setItemWidth(composeSelectLayout, otherWidth);
        setItemWidth(styleSelectLayout, otherWidth);
        setItemWidth(remindPanel, otherWidth);
        setItemWidth(replyModePanel, otherWidth);
        return contentView;
    }

    public void setControlsVisible(boolean visible) {
        // The host calls this on editor focus changes; the null checks let it run before
        // onCreateView has found the views.
        if (fontSelectLayout != null) {
            fontSelectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (composeSelectLayout != null) {
            composeSelectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (styleSelectLayout != null) {
            styleSelectLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Implemented by NoticeEditFragment in initToolbar; each call is skipped while listener3 is
     * null.
     */
    public interface FooterListener {
        void onToolsToggled(boolean visible);

        void onTitleFilled(String title);

        void onRemindClick();

        void onReplyModeClick();

        void onEditorFocusChanged(boolean hasFocus);
    }

    public void setListener(FooterListener listener) {
        listener3 = listener;
    }
}
