/*
 * Runs a note editor's bottom bar. The bar is a row of buttons (tools toggle, camera, voice,
 * keyboard, font, list styles, checkbox, undo, redo) above a footer container. That container
 * holds child fragments, found by tag and shown or hidden one at a time, while panelMode records
 * which panel is open. Button taps and child-panel callbacks are forwarded to one
 * OperationListener, which the host sets through setOperationListener. Voice recording goes
 * through the shared AudioRecordManager singleton, whose record key is compared with this
 * fragment's sessionId to decide which screen owns a recording. EventBus events refresh the
 * list-style icons and can stop or upload the owned recording.
 */
package app.note.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.fanzhou.common.AlbumItem;

import app.note.event.DirectUploadEvent;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.base2.Codes;
import app.chat.adapter.AttachPopup;
import app.core.util.KeyboardUtils;
import app.editor.html.DraftManager;
import app.util2.ImageLoader2;
import e.g.u.b1.livemodel.StreamStartedEvent;
import app.log.Logger;
import app.media.AlbumDataManager;
import app.media.state.MediaStateManager;
import app.reader.net.ActivityUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.base.BaseFragment;
import app.voice.AudioRecordManager;
import app.core.editor.record.VoiceRecordFragment.RecordCallback;
import editor.holder.EditingStatusHolder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callback interfaces of its child panels and of the recorder. bindPanelListeners
 * registers it with the three child fragments, and startRecording2 registers it with
 * AudioRecordManager, so their events arrive through the override methods below.
 */
public class OperationBottomFragment extends BaseFragment implements View.OnClickListener, PageChangeCallback, RecordCallback, AudioRecordManager.RecordListener, AudioRecordManager.AudioDataListener,
        VoiceRecordFragment.VoiceRecordCallback{

        /**
         * When an activity result with this code arrives, onActivityResult simply retries
         * checkAndStartVoice.
         */
        public static final int REQUEST_RECORD_AUDIO = 40976;  // 录音
        /**
         * Child-fragment tag under which mFontSelectFragment is added on first use by
         * showFontPanel and later found to show or hide it.
         */
        public static final String FONT_SELECT_TAG = "TAG_FONTSELECT";
        /**
         * The panel methods look up and hide any child fragment registered under this tag, so a
         * recording panel never stays visible beside the tools or font panel.
         */
        public static final String RECORD_VOICE_TAG = "TAG_RECORD_VOICE";
        /**
         * Tag for the tools child fragment. It is a non-final static, so changing it affects every
         * instance and must happen before onActivityCreated adds the fragment.
         */
        public static String OPERATION_TAG = "operation" ;
        /**
         * 0：初始状态
         * 2：工具栏被弹出
         * 3：字体和样式选择框被弹出
         * 4：语音被弹出
         */
        public static final int PANEL_NONE = 0, PANEL_TOOLS = 2, PANEL_FONT = 3, PANEL_VOICE = 4;
        /**
         * 草稿文件前缀
         */
        public static String DRAFT_PREFIX = "caogao_";
        /**
         * Passed to startRecordWithPermission by requestVoiceRecording. On API 23 and above the
         * result returns through onActivityResult, which ends in handleOverlayResult.
         */
        public static final int REQUEST_OVERLAY_RECORD = 40977;   //悬浮框录音
        /**
         * Used by initRecorder. On a granted result onActivityResult starts recording with
         * startRecord(false) and does not update the listener.
         */
        public static final int REQUEST_OVERLAY_VOICE = 40978;   //悬浮框录音

        public RelativeLayout voiceButtonLayout;
        /**
         * Every forward in this class null-checks it, so events that arrive before
         * setOperationListener is called are dropped silently.
         */
        public OperationListener       listener;
        /**
         * Created in onResume and released in onPause. showRecentPicturePopup reads it from the
         * tools-button click, so it is only usable while the fragment is resumed.
         */
        public AlbumDataManager recentPictureHelper;

        /**
         * Created in onActivityCreated but added to the child fragment manager only the first time
         * showFontPanel runs.
         */
        public NoteFontFragment mFontSelectFragment;

        public LinearLayout       llOperation;
        public View divider1;
        public View divider2;
        public View voiceline;

        /**
         * The tools-toggle button. Its clicks open the tools panel or, when that panel is already
         * open, only hide the keyboard.
         */
        public View operations;
        public ImageView iv_operation;

        public ImageView iv_voice;
        public View vgBottom;
        public View rlCamera;

        public AttachPopup cameraPopup;

        public TextView tvUnreadCount;
        public LinearLayout llKeyboard;
        public ImageView ivKeyboard;


        /**
         * Kept alongside the toolbar's own copy. setToolMenuIds pushes the ids to toolbarFragment,
         * or into the arguments if the toolbar does not exist yet.
         */
        public int[]                              mToolMenuIds;
        public OperationPanelFragment              toolbarFragment;

        public View fontSelectLayout;
        public ImageView ivFontSel;

        public View composeSelectLayout;
        public ImageView ivComposeSel;

        public View styleSelectLayout;
        public ImageView ivStyleSel;

        public View checkboxSelectLayout;
        public ImageView ivCheckboxSel;

        public View undoLayout;
        public ImageView ivUndo;

        public View redoLayout;
        public ImageView ivRedo;

        /**
         * Footer container that every panel child fragment shares. Its visibility, not the
         * children's, decides whether any panel shows at all.
         */
        public View                    mCurrentPanel;

        public VoiceRecordFragment recordFragment;

        /**
         * Set to PANEL_TOOLS by showToolsPanel, PANEL_FONT by showFontPanel and PANEL_NONE by
         * hideAllPanels. onClick compares it to decide between opening a panel and hiding the
         * keyboard.
         */
        public int panelMode = PANEL_NONE;
        /**
         * Read from the arguments. onDestroy skips stopping this session's recording when it
         * equals Codes.CODE_1.
         */
        public int sourceType;

        /**
         * The no-argument constructor binds this Handler to the looper of the thread that
         * constructs the fragment. It runs the popup timers and the posted onStopRecord callback.
         */
        public Handler handler = new Handler();
        /**
         * Only used for the one-second delayed attachment callback after a new recorder is created
         * in startRecording2.
         */
        public Handler delayHandler = new Handler();

        /**
         * Stores the taken-time of the last picture offered in the popup, so the same picture is
         * never offered twice.
         */
        public SharedPreferences recentPrefs;
        private static final String KEY_LAST_IMAGE_TIME = "last_picture_time";
        /**
         * A fresh random id each time the view is created. It becomes AudioRecordManager's record
         * key when this fragment starts recording, and it is replaced by the manager's existing
         * key when resuming from the float view.
         */
        public String sessionId;
        /**
         * Set true as soon as a recording is requested, before any permission result. It is
         * cleared by stop, confirm, or a cancelled overlay result.
         */
        public boolean isRecording = false;
        /**
         * Set true only by onReset. Every start, stop and attachment-ready callback resets it to
         * false.
         */
        public boolean isRecordCanceled = false;
        public String fontName;
        public boolean fromFloatView;
        /**
         * Defaults to true, but onActivityCreated overwrites it from the arguments bundle whenever
         * one exists.
         */
        public boolean canRecord = true;
        /**
         * Set by the editor when the last recording could not be inserted into the note.
         */
        public boolean recordInsertFailed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view=inflater.inflate(R.layout.fra_richtext_operation_bottom,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
            // Regenerated on every view creation, so a recreated view no longer matches a record
            // key set by its earlier view.
            sessionId = UUID.randomUUID().toString();
            iv_operation = view.findViewById(R.id.iv_operation);
            operations = view.findViewById(R.id.rl_operation);
            mCurrentPanel = view.findViewById(R.id.fl_footer_panel);
            vgBottom = view.findViewById(R.id.vg_bottom);
            divider1 = view.findViewById(R.id.line1);
            divider2 = view.findViewById(R.id.line2);
            voiceline = view.findViewById(R.id.voiceline);
            // The voice line starts hidden, and every restore path below sets it back to GONE.
            voiceline.setVisibility(View.GONE);
            rlCamera = view.findViewById(R.id.rl_camera);
            rlCamera.setOnClickListener(this);
            voiceButtonLayout = (RelativeLayout)view.findViewById(R.id.rlBtnOperaPanel);
            iv_voice = view.findViewById(R.id.iv_voice);
            voiceButtonLayout.setOnClickListener(this);
            tvUnreadCount = view.findViewById(R.id.tv_unread_count);
            tvUnreadCount.setVisibility(View.GONE);
            llKeyboard = view.findViewById(R.id.llkeyboard);
            llKeyboard.setOnClickListener(this);
            ivKeyboard = view.findViewById(R.id.iv_keyboard_hidden);
            ivKeyboard.setImageResource(R.drawable.note_open_keyboard);
            llOperation = view.findViewById(R.id.ll_operation);
            ivFontSel = view.findViewById(R.id.iv_font_sel);
            fontSelectLayout=view.findViewById(R.id.rl_font_sel);
            fontSelectLayout.setOnClickListener(this);
            ivComposeSel = view.findViewById(R.id.iv_compose_sel);
            composeSelectLayout=view.findViewById(R.id.rl_compose_select);
            composeSelectLayout.setOnClickListener(this);
            ivStyleSel = view.findViewById(R.id.iv_style_sel);
            styleSelectLayout=view.findViewById(R.id.rl_style_select);
            styleSelectLayout.setOnClickListener(this);
            ivCheckboxSel = view.findViewById(R.id.iv_checkbox_sel);
            checkboxSelectLayout=view.findViewById(R.id.rl_checkbox_sel);
            // The checkbox button is hidden from the start, and no path here makes it visible
            // again; its click handler still works if the host shows it.
            checkboxSelectLayout.setVisibility(View.GONE);
            checkboxSelectLayout.setOnClickListener(this);
            ivUndo = view.findViewById(R.id.iv_undo);
            undoLayout=view.findViewById(R.id.rl_undo);
            undoLayout.setOnClickListener(this);
            ivRedo = view.findViewById(R.id.iv_redo);
            redoLayout=view.findViewById(R.id.rl_redo);
            redoLayout.setOnClickListener(this);

        }


        @Override
       public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            EventBus.getDefault().register(this);
            // Private preferences file that holds only the last-offered picture time, read by
            // getLastPictureTime.
            recentPrefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);

            Bundle bundle = getArguments();
            // With a bundle present, a missing "canRecord" key reads as false and disables voice.
            // With no bundle at all, canRecord keeps its default of true.
            if (null != bundle) {
                sourceType = bundle.getInt(Codes.EXTRA_FROM);
                canRecord = bundle.getBoolean("canRecord");
                fromFloatView = bundle.getBoolean("isFromFloatView", false);
            }

            if (canRecord) {
                voiceButtonLayout.setClickable(true);
                setVoiceIcon(R.drawable.note_richtext_pic_voice);
            } else {
                voiceButtonLayout.setClickable(false);
                setVoiceIcon(R.drawable.note_richtext_pic_voice_gray);
            }

            cameraPopup = new AttachPopup(getActivity());

            toolbarFragment = new OperationPanelFragment();
            // The toolbar shares this fragment's arguments, which is how ids stored under
            // "list_tools" by setToolMenuIds reach it.
            toolbarFragment.setArguments(getArguments());
            mFontSelectFragment = new NoteFontFragment();

            recordFragment = new VoiceRecordFragment();

            // Must run after the three child fragments are constructed. Its null checks would
            // otherwise skip them, and their callbacks would never reach this fragment.
            bindPanelListeners();
            // Only the tools fragment is added up front. The font fragment is added lazily by
            // showFontPanel.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_footer_panel, toolbarFragment, OPERATION_TAG)
                    .commitAllowingStateLoss();
            operations.setOnClickListener(this);
            // The container starts hidden, so the tools fragment, although added, is not visible
            // until showToolsPanel runs.
            mCurrentPanel.setVisibility(View.GONE);
            cameraPopup.setPictureSelectListener(new AttachPopup.PictureSelectListener() {
                @Override
                public void onPictureSelected(String path) {
                    if (null != listener) {
                        listener.onPictureSelected(path);
                    }
                }
            });
            if(fromFloatView){//悬浮框来时需要初始化
                // Adopts the manager's current key as sessionId so that the ownership checks in
                // startRecording2, directUpload and onDestroy treat the running recording as this
                // fragment's own.
                sessionId = AudioRecordManager.getRecordKey();
                AudioRecordManager.getInstance().setListener(this);
                AudioRecordManager.getInstance().setDataListener(this);
                isRecording = true;
                isRecordCanceled = false;
                if (null != listener) {
                    listener.onRecordModeChanged(true);
                }
            }
        }


        @Override
        public void onRecognizeClicked() {
            if (null != listener) {
                listener.onTap();
            }

        }

    @Override
    public void onRecordResume() {
        if (null != listener) {
            listener.onRecordResume();
        }
    }

    @Override
    public void onRecordPause() {
        if (null != listener) {
            listener.onRecordPause();
        }
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {
    }

    @Override
    public void onUploadStart() {
            // A child panel's upload-start request goes through the same gating as the voice
            // button, including the canRecord and live-stream checks.
            checkAndStartVoice();
    }

    @Override
    public void onUploadStart2() {
            if (null != listener) {
                listener.onFooterVisibility(View.VISIBLE);
            }
    }

    @Override
        public void onRecordError() {
            if (null != listener) {
                listener.onFooterVisibility(View.GONE);
            }
        }

        @Override
        public boolean onReplySubmitted(CharSequence s, ChatMsgReply chatMsgReply) {
            return false;
        }

        @Override
        public void onRecordStart() {
            isRecording = true;
            isRecordCanceled = false;
            if (null != listener) {
                listener.onRecordingBegin();
                listener.onVoiceSessionReady();
            }

        }

        @Override
        public void onRecordContinue() {

        }

        @Override
        public void onRecordStop() {
            if (null != listener) {
                listener.onRecordingEnd();
                listener.onRecordingState(false);
            }
            vgBottom.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            voiceline.setVisibility(View.GONE);
            hideAllPanels();
            isRecording = false;
            isRecordCanceled = false;
        }

        @Override
        public void onRecordRestart() {
            hideAllPanels();
            if (null != listener) {
                listener.onPanelClosed();
            }

        }

        @Override
        public void onRecordConfirm() {

            isRecording = false;
            hideAllPanels();
        }

        @Override
        public void onRecordCancel() {
            if (null != listener) {
                listener.onKeyboardShown();
            }
        }

        @Override
        public void onReset() {
            isRecordCanceled = true;
        }

        @Override
        public void onProgress(long time) {
            if (null != listener) {
                listener.onRecordDuration(time);
            }
        }

        @Override
        public void onExpressionSelected(ExpressionInfo info) {

        }

        @Override
        public void onEmojiPageChanged(int page) {
            // The page number is passed as a position to handleAttachAction, where it is compared
            // against string resource ids, with yesLv false.
            handleAttachAction(page,false);
        }

        @Override
        public void onKeyboardHidden() {

        }

        /**
         * 处理工具面板选项
         */
        public void handleAttachAction(int position, boolean yesLv) {

            if(position == R.string.attach_voice){
                checkAndStartVoice();
            } else if (position == R.string.attach_voice_input) {
                openVoiceInput();
            } else {
                if (null != listener) {
                    listener.onAttachRequested(position, yesLv);
                }
            }

        }

        public void openVoiceInput() {
        }

        @Override
        public void onOverlayGranted(boolean isCancel) {

            if (isCancel) {
                isRecording = false;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (REQUEST_RECORD_AUDIO == requestCode) {
                checkAndStartVoice();
            }else if(REQUEST_OVERLAY_RECORD == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean granted = false;
                if (Settings.canDrawOverlays(getActivity())) {
                    granted = true;
                } else {
                    // The manager is released only when no record file exists, so audio that was
                    // already captured survives a denied permission.
                    if (!AudioRecordManager.hasRecordFile()) {
                        // 释放
                        AudioRecordManager.releaseInstance();
                    }
                    String message = getString(R.string.alert_window_permission_denied);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                handleOverlayResult(granted);
            } else if(REQUEST_OVERLAY_VOICE == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Unlike the record-code branch, this one does not go through handleOverlayResult,
                // so isRecording and the listener's recording state are not updated here.
                if (Settings.canDrawOverlays(getActivity())) {
                    AudioRecordManager.getInstance().startRecord(false);
                } else {
                    if (!AudioRecordManager.hasRecordFile()) {
                        // 释放
                        AudioRecordManager.releaseInstance();
                    }
                    String message = getString(R.string.alert_window_permission_denied);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Has three outcomes. Granted starts recording and reports recording true. Denied with no
         * record file clears isRecording and reports false. Denied while a record file exists
         * keeps the recording state and reports true, so an earlier recording is not discarded.
         */
        public void handleOverlayResult(boolean granted) {
            if (granted) {
                AudioRecordManager.getInstance().startRecord(true);
                onOverlayGranted(false);
                if (null != listener) {
                    listener.onRecordingState(true);
                }
            } else {
                if (!AudioRecordManager.hasRecordFile()) {
                    onOverlayGranted(true);
                    if (null != listener) {
                        listener.onRecordingState(false);
                    }
                } else {
                    onOverlayGranted(false);
                    if (null != listener) {
                        listener.onRecordingState(true);
                    }
                }

            }
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {
            isRecordCanceled = false;
            hideAllPanels();
            vgBottom.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            voiceline.setVisibility(View.GONE);
            if (null != listener) {
                listener.onAttachmentAdded(attachment);
            }
        }

        @Override
        public void onPageChanged(int page) {
            if (null != listener) {
                listener.onTextStyleChanged(page);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == operations) {
                clearFontSelection();
                // Runs on every tools-button tap, but the popup appears only for a new, recent
                // picture; see showRecentPicturePopup.
                showRecentPicturePopup();
                // When the tools panel is already open, a second tap only hides the keyboard and
                // leaves the panel open.
                if (panelMode != PANEL_TOOLS) {
                    showToolsPanel();
                } else if (panelMode == PANEL_TOOLS) {
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                }
            } else if (v == rlCamera) {
                if (null != listener) {
                    listener.onAttachRequested(R.string.attach_take_pic, true);
                }
            } else if (v == voiceButtonLayout) {
                clearFontSelection();

                // Taps while the recording flag is set are ignored here, and nothing happens when
                // panelMode is PANEL_VOICE.
                if (panelMode != PANEL_VOICE) {
                    if (isRecording) {
                        return;
                    }

                    checkAndStartVoice();
                }
            } else if (v == llKeyboard) {
                if (null != listener) {
                    listener.onKeyboardClicked();
                }
            } else if (v == fontSelectLayout) {
                // Marks the font icon selected, and clearFontSelection in the other paths unmarks
                // it. A tap while the font panel is open only hides the keyboard.
                ivFontSel.setSelected(true);
                if (panelMode != PANEL_FONT) {

                    showFontPanel();
                } else {
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                }
            } else if (v == composeSelectLayout) {//有序无序
                if (null != listener) {
                    // Sends the icon's current selected state unchanged. That state is set only by
                    // updateListSelection from EventBus (list type 2), not toggled by the click.
                    listener.onOrderedListToggled(ivComposeSel.isSelected());
                }
            } else if (v == styleSelectLayout) {//有序无序
                if (null != listener) {
                    // As with the compose button, the selection reflects list type 1 from
                    // updateListSelection and is not changed locally.
                    listener.onStyleToggled(ivStyleSel.isSelected());
                }
            }  else if (v == checkboxSelectLayout) {
                // The checkbox is the one toggle that flips its own selected state before
                // forwarding the new value to the host.
                if(ivCheckboxSel.isSelected()){
                    ivCheckboxSel.setSelected(false);
                } else {
                    ivCheckboxSel.setSelected(true);
                }
                if (null != listener) {
                    listener.onCheckboxChanged( ivCheckboxSel.isSelected());
                }
            }
            else if (v == redoLayout) {//重做
                if (null != listener) {
                    listener.onRedoClicked();
                }
            } else if (v == undoLayout) {//撤销
                if (null != listener) {
                    listener.onUndoClicked();
                }
            }
        }

        /**
         * 检测录音权限，录音操作
         */
        public void checkAndStartVoice() {
            // When recording is disallowed, the user sees a toast and no recorder is touched.
            if (!canRecord) {
                ToastUtils2.showToast(getActivity(), R.string.note_video_limite_voice);
                return;
            }
            startRecording2();
        }

        public void onVoiceStopped(){

        }
        public void stopVoiceRecording(){
            // Guards against there being no recorder instance before asking it to end recording.
            if (AudioRecordManager.getInstance() != null) {
                AudioRecordManager.getInstance().onEndRecord();
            }
        }

        public void startRecording2() {
            // 其他页面的录音正在进行时不允许开始
            if (AudioRecordManager.getInstance() != null
                    && (AudioRecordManager.getInstance().getRecordState() == 1 || AudioRecordManager.getInstance().getRecordState() == 4)
                    && !TextUtils.equals(sessionId, AudioRecordManager.getRecordKey())) {
                ToastUtils2.showMessage(getActivity(), "\u6709\u5176\u4ed6\u5f55\u97f3\u6b63\u5728\u8fdb\u884c......");
                return;
            }
            // Applies the second gate. An active live stream blocks a new recording, and while
            // already recording it blocks only when the recorder is in state 4.
            if (!isRecording) {
                if (MediaStateManager.getLiveState().isActive()) {
                    ToastUtils2.showMessage(getActivity(), "\u6b63\u5728\u76f4\u64ad\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    return;
                }
            } else if (MediaStateManager.getLiveState().isActive() && AudioRecordManager.getInstance() != null
                    && AudioRecordManager.getInstance().getRecordState() == 4) {
                ToastUtils2.showMessage(getActivity(), "\u6b63\u5728\u76f4\u64ad\u8bf7\u7a0d\u540e\u518d\u8bd5");
                return;
            }
            // While already recording, state 1 shows a fixed message, state 4 re-requests
            // recording through requestVoiceRecording, and any other state falls through with no
            // action.
            if (isRecording) {
                if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                    ToastUtils2.showMessage(getActivity(), "\u6b63\u5728\u5f55\u97f3\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    return;
                }
                if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 4) {
                    requestVoiceRecording();
                    return;
                }
            } else {
                // For a fresh start, an active voice call blocks recording with a message.
                if (MediaStateManager.getVoiceCallState().isActive()) {
                    ToastUtils2.showMessage(getContext(), "\u6b63\u5728\u8bed\u97f3\u901a\u8bdd\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    return;
                }
                // Float display and caption are set only on a newly created manager. An existing
                // instance keeps its earlier settings.
                if (AudioRecordManager.getInstance() == null) {
                    AudioRecordManager.newInstance(getActivity());
                    AudioRecordManager.getInstance().setShowFloat(true);
                    AudioRecordManager.getInstance().setCaption(fontName);
                    // After 1000 ms the host receives an attachment built from whatever manager
                    // instance exists then. If the manager was released in between, the call is
                    // skipped.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener && AudioRecordManager.getInstance() != null) {
                                listener.onRecordAttachment(AudioRecordManager.getInstance().buildAttachment());
                            }
                        }
                    }, 1000);
                }
                AudioRecordManager.getInstance().setListener(this);
                AudioRecordManager.getInstance().setDataListener(this);
                // The key is set before the request, so any later ownership check already matches
                // this fragment's sessionId.
                AudioRecordManager.setRecordKey(sessionId);
                requestVoiceRecording();
                // The flag is set before the permission result arrives. A denial with no record
                // file clears it again through handleOverlayResult.
                isRecording = true;
                isRecordCanceled = false;
                if (null != listener) {
                    listener.onRecordModeChanged(true);
                }
            }
        }

        public long getLastPictureTime() {
            // Returns 0 when nothing has been stored, so the first recent picture passes the
            // "newer than last offered" check.
            return recentPrefs.getLong(KEY_LAST_IMAGE_TIME, 0);
        }

        public void hideAllPanels() {
            // Returns early when the fragment is detached, because its child fragment manager and
            // views cannot be used then.
            if (!isAdded()) return;
            mCurrentPanel.setVisibility(View.GONE);
            Fragment fontSelectFragment = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
            if (null != fontSelectFragment) {
                getChildFragmentManager().beginTransaction().hide(fontSelectFragment).commitAllowingStateLoss();
            }
            Fragment toolsFragment = getChildFragmentManager().findFragmentByTag(OPERATION_TAG);
            if (null != toolsFragment) {
                getChildFragmentManager().beginTransaction().hide(toolsFragment).commitAllowingStateLoss();
            }

            Fragment recordVoiceFragment = getChildFragmentManager().findFragmentByTag(RECORD_VOICE_TAG);
            if (null != recordVoiceFragment) {
                getChildFragmentManager().beginTransaction().hide(recordVoiceFragment).commitAllowingStateLoss();
            }

            iv_operation.setImageResource(R.drawable.note_panel_open);
            clearFontSelection();
            // Resetting panelMode means the next tools or font tap opens its panel instead of only
            // hiding the keyboard.
            panelMode = PANEL_NONE;
            if (null != listener) {
                listener.onPanelsHidden();
            }

            // Also dismisses the recent-picture popup, so closing the panels removes it as well.
            if (cameraPopup.isShowing()) {
                cameraPopup.dismiss();
            }
        }

        private void clearFontSelection() {
            ivFontSel.setSelected(false);
        }

        //显示最近照片
        public void showRecentPicturePopup() {
            AlbumItem item = recentPictureHelper.getLatestPicture(getActivity());
            if (item == null) return;

            long lastTime = getLastPictureTime();
            if (item.getTokenTime() <= lastTime) return;

            long current = System.currentTimeMillis();
            long time = current - item.getTokenTime();
            if (time > TimeUnit.MINUTES.toMillis(10)) return;

            // The time is stored before the path is checked, so a picture with an empty path is
            // still treated as already offered.
            saveLastPictureTime(item.getTokenTime());
            String path = item.getMediaPath();

            if (StringUtils3.isEmpty(path)) path = item.getMediaPath();
            if (StringUtils3.isEmpty(path)) return;

            ImageLoader2.with(getActivity()).load(path).into(cameraPopup.imageView);
            cameraPopup.setImage(path);

            // The popup appears 300 ms later and is dismissed at 5300 ms, so it stays visible for
            // about five seconds. Both runnables bail out if the activity has been destroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityDestroyed(getActivity())) return;

                    // The negative y offset lifts the popup above the bar. For example, a 150 px
                    // bar on a 3x screen gives 150 + 408 = 558 px.
                    int offset = vgBottom.getHeight() + DisplayUtils.dp2px(getActivity(), 136);
                    cameraPopup.showAsDropDown(vgBottom, 0, -offset, Gravity.BOTTOM | Gravity.LEFT);
                    PopupManager.getInstance().show(cameraPopup);
                }
            }, 300);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityDestroyed(getActivity())) return;

                    cameraPopup.dismiss();
                }
            }, 5300);
        }

        public void saveLastPictureTime(long time) {
            // commit writes synchronously, so the stored time is in place before the popup
            // appears.
            SharedPreferences.Editor editor = recentPrefs.edit();
            editor.putLong(KEY_LAST_IMAGE_TIME, time);
            editor.commit();
        }

        @Override
        public void onResume() {
            super.onResume();
            // A new helper is built on each resume to pair with the release in onPause.
            recentPictureHelper = new AlbumDataManager(getContext());
        }

        @Override
        public void onPause() {
            super.onPause();
            recentPictureHelper.release();
        }


        @Override
        public void onDestroy() {
            // Stops this session's recording through stopIfSameKey unless sourceType equals
            // Codes.CODE_1, in which case the recording is left running.
            EventBus.getDefault().unregister(this);
            if(sourceType  != Codes.CODE_1){
                AudioRecordManager.stopIfSameKey(sessionId);
            }
            super.onDestroy();
        }

        public void bindPanelListeners() {
            if (null != toolbarFragment) {
                toolbarFragment.setListener(this);
            }

            if (null != mFontSelectFragment) {
                mFontSelectFragment.setListener(this);
            }

            if (null != recordFragment) {
                recordFragment.setCallback(this);
            }
        }

        /**
         * Before onActivityCreated, toolbarFragment is null, so the ids are stored in the
         * arguments under "list_tools" and reach the toolbar when it is created with those
         * arguments.
         */
        public void setToolMenuIds(int[] ids) {
            mToolMenuIds = ids;
            if (null != toolbarFragment) {
                toolbarFragment.setToolIds(ids);
            } else {
                getArguments().putIntArray("list_tools", ids);
            }
        }

        public void setDefaultPanelHeight() {
            // Sets the container to 100 dp, converted to pixels. The new height applies at the
            // next layout pass.
            mCurrentPanel.getLayoutParams().height = DisplayUtils.dp2px(getContext(), 100);
        }

        public void refreshExtraPanel() {
            if (null != mFontSelectFragment) {
                mFontSelectFragment.refreshIfReady();
            }
        }

        private void updateListSelection(EditingItemStatus status) {
            // List type 1 selects the style icon and type 2 selects the compose icon; any other
            // value clears both.
            ivStyleSel.setSelected(status.getOrderedListType() == 1);
            ivComposeSel.setSelected(status.getOrderedListType() == 2);
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setRecordPanelEnabled(boolean enabled) {
            if (null != recordFragment) {
                recordFragment.updateRecognizeState(enabled);
            }
        }


        /**
         * Runs on the main thread and ignores events whose context is not this fragment's, so
         * editors in other activities do not change these icons.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEditingItemStatusChanged(EditingStatusHolder holder) {
            if (holder.getContext() == getContext()) {
                updateListSelection(holder.getStatus());
                mFontSelectFragment.refreshIfReady();
            }
        }

        public void setOperationListener(OperationListener listener) {
            this.listener = listener;
        }

        @Subscribe
        public void onPauseRecordVoice(StreamStartedEvent event){
            if (isRecording && AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getRecordState() == 1) {
                AudioRecordManager.getInstance().stopRecording();
            }
        }

        @Subscribe
        public void directUpload(DirectUploadEvent event) {

            // Acts only on the recording this fragment owns. It stops a state-1 recording first,
            // then uploads directly or only if ready, depending on the event.
            if (AudioRecordManager.getInstance() != null && TextUtils.equals(sessionId,AudioRecordManager.getRecordKey())) {
                if (AudioRecordManager.getInstance().getRecordState() == 1) {
                    AudioRecordManager.getInstance().stopRecording();
                }

                if (event.shouldUpload()) {
                    AudioRecordManager.getInstance().upload();
                } else {
                    AudioRecordManager.getInstance().uploadIfReady();
                }
            }

        }

        @Override
        public void onAudioData(byte[] data,double length) {
            if (null != listener) {
                listener.onAudioData(data,length);
            }
        }

        @Override
        public void onStopRecord() {
            // Posts to handler so the host hears about the stop on the handler's looper, whatever
            // thread the manager calls from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onRecordingState(true);
                        listener.onLayoutChanged();
                    }
                }
            });
        }

        @Override
        public void onRecordReset() {

        }

        @Override
        public void onRecordStopped() {

        }

        @Override
        public void onShowFloat() {

        }

        @Override
        public void onMarkClicked() {

        }

        @Override
        public void onEndClicked() {

        }

        /**
         * 显示工具面板
         */
        public void showToolsPanel() {
            // Disables the host toolbar and restores the full bar before showing the container.
            if (null != listener) {
                listener.setToolbarEnabled(false);
            }
            vgBottom.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            voiceline.setVisibility(View.GONE);
            mCurrentPanel.setVisibility(View.VISIBLE);
            Fragment toolsFragment = getChildFragmentManager().findFragmentByTag(OPERATION_TAG);
            // Re-adds the tools fragment if no child is registered under its tag, for example
            // after it was removed.
            if (null != toolsFragment) {
                getChildFragmentManager().beginTransaction().show(toolsFragment).commitAllowingStateLoss();
            } else {
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_footer_panel, toolbarFragment, OPERATION_TAG)
                        .commitAllowingStateLoss();
            }

            Fragment fontSelectFragment = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
            if (null != fontSelectFragment) {
                getChildFragmentManager().beginTransaction().hide(fontSelectFragment).commitAllowingStateLoss();
            }
            // 现阶段的录音
            Fragment recordVoiceFragment = getChildFragmentManager().findFragmentByTag(RECORD_VOICE_TAG);
            if (null != recordVoiceFragment) {
                getChildFragmentManager().beginTransaction().hide(recordVoiceFragment).commitAllowingStateLoss();
            }
            iv_operation.setImageResource(R.drawable.icon_note_down);
            panelMode = PANEL_TOOLS;
            // Marks the keyboard icon as shown whenever a panel opens.
            updateKeyboardIcon(true);
        }

        /**
         * 开启文字样式
         */
        public void showFontPanel() {
            if (null != listener) {
                listener.setToolbarEnabled(false);
            }
            vgBottom.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            voiceline.setVisibility(View.GONE);

            mCurrentPanel.setVisibility(View.VISIBLE);
            // Makes sure a current draft is loaded before the font panel, which is shown next, is
            // displayed.
            if(DraftManager.getInstance(getContext()).getCurrentDraft() == null){
                DraftManager.getInstance(getContext()).loadDraft();
            }
            Fragment fontSelectFragment = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
            if (null != fontSelectFragment) {
                getChildFragmentManager().beginTransaction().show(fontSelectFragment).commitAllowingStateLoss();

            } else {
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_footer_panel, mFontSelectFragment, FONT_SELECT_TAG)
                        .commitAllowingStateLoss();
            }

            Fragment toolsFragment = getChildFragmentManager().findFragmentByTag(OPERATION_TAG);
            if (null != toolsFragment) {
                getChildFragmentManager().beginTransaction().hide(toolsFragment).commitAllowingStateLoss();
            }
            // 现阶段的录音
            Fragment recordVoiceFragment = getChildFragmentManager().findFragmentByTag(RECORD_VOICE_TAG);
            if (null != recordVoiceFragment) {
                getChildFragmentManager().beginTransaction().hide(recordVoiceFragment).commitAllowingStateLoss();
            }

            // Resets the hidden tools panel to its first page, so it reopens there.
            toolbarFragment.setCurrentItem(0);
            iv_operation.setImageResource(R.drawable.note_panel_open);
            mCurrentPanel.setVisibility(View.VISIBLE);
            panelMode = PANEL_FONT;
            updateKeyboardIcon(true);
        }

        /**
         * height is in pixels. It is applied to the shared container, and the toolbar's pages and
         * the font panel are resized to match.
         */
        public void setPanelHeight(int height) {
            Logger.info("EditorOperationBottomFragment----setPanelHeight----height---" + height);
            mCurrentPanel.getLayoutParams().height = height;

            if (null != toolbarFragment) {
                toolbarFragment.rebuildPagesDelayed(height);
            }

            if (null != mFontSelectFragment) {
                mFontSelectFragment.setHeight(height);
            }
        }

        public void updateVoiceLayout(boolean show) {
            // Showing restores the bar. Hiding while recording with no panel open calls
            // onVoiceStopped, and the host is told the panels are hidden in both cases.
            if (show) {
                vgBottom.setVisibility(View.VISIBLE);
                voiceline.setVisibility(View.GONE);
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }else {
                if (isRecording && panelMode == PANEL_NONE) {
                    onVoiceStopped();
                }
            }
            if (null != listener) {
                listener.onPanelsHidden();
            }
        }

        public void updateKeyboardIcon(boolean isKeyboardShown) {
            // Skipped when the fragment is detached or the activity is destroyed, because the icon
            // views may no longer be valid then.
            if (isAdded() && !ActivityUtils.isActivityDestroyed(getContext())) {
                if (isKeyboardShown) {
                    ivKeyboard.setImageResource(R.drawable.note_open_keyboard);
                } else {
                    ivKeyboard.setImageResource(R.drawable.note_open_keyboard_icon);
                }
            }
        }

        public void updatePanelIcons(boolean alignmentStyleMixed) {
            if (isAdded() && !ActivityUtils.isActivityDestroyed(getContext())) {
                // Mixed alignment greys out and disables only the font, compose and style buttons;
                // checkbox, undo and redo are unaffected.
                if (alignmentStyleMixed) {
                    ivFontSel.setImageResource(R.drawable.note_font_select_unable);
                    ivComposeSel.setImageResource(R.drawable.note_richtext_compose_unable);
                    ivStyleSel.setImageResource(R.drawable.note_richtext_style_unable);
                    fontSelectLayout.setClickable(false);
                    composeSelectLayout.setClickable(false);
                    styleSelectLayout.setClickable(false);
                } else {
                    ivFontSel.setImageResource(R.drawable.note_font_select);
                    ivComposeSel.setImageResource(R.drawable.note_compose_select);
                    ivStyleSel.setImageResource(R.drawable.note_style_select);
                    fontSelectLayout.setClickable(true);
                    composeSelectLayout.setClickable(true);
                    styleSelectLayout.setClickable(true);
                }
            }
        }



        public void requestVoiceRecording() {
            // Assumes a recorder instance exists. States 0 and 4 start a permission-aware
            // recording that ends in handleOverlayResult, and any other state does nothing.
            int state = AudioRecordManager.getInstance().getRecordState();
            if (state == 0) {
                AudioRecordManager.getInstance().startRecordWithPermission(this, true, REQUEST_OVERLAY_RECORD, new AudioRecordManager.ResultCallback2() {
                    @Override
                    public void onResult(boolean granted) {
                        handleOverlayResult(granted);
                    }
                });
            } else if (state == 4) {
                AudioRecordManager.getInstance().startRecordWithPermission(this, true, REQUEST_OVERLAY_RECORD, new AudioRecordManager.ResultCallback2() {
                    @Override
                    public void onResult(boolean granted) {
                        handleOverlayResult(granted);
                    }
                });
            }
        }

        public void initRecorder() {
            // A separate start path that, unlike startRecording2, sets neither the record listener
            // nor the record key.
            if (ActivityUtils.isActivityDestroyed(getActivity())) return;
            if (AudioRecordManager.getInstance() == null) {
                AudioRecordManager.newInstance(getActivity());
            }
            AudioRecordManager.getInstance().setDataListener(this);
            // Returns without starting when the recorder is already in state 1.
            if(AudioRecordManager.getInstance().getRecordState() == 1){
                return;
            }
            AudioRecordManager.getInstance().startRecordWithPermission(this, true,
                    REQUEST_OVERLAY_VOICE, new AudioRecordManager.ResultCallback2() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                AudioRecordManager.getInstance().startRecord(false);
                            }
                        }
                    });
        }

        public void setVoiceIcon(int res_id) {
            iv_voice.setImageResource(res_id);
        }

    @Override
    public void onAudioError(Throwable throwable) {
        if (null != listener) {
            listener.onRecordError(throwable);
        }
    }

    /**
     * The host's single callback surface. Position values in onAttachRequested are string resource
     * ids, such as R.string.attach_take_pic from the camera button.
     */
    public interface OperationListener {
        void onTap();

        void onRecordResume();

        void onRecordPause();

        void onRedoClicked();

        void onPanelsHidden();

        void onUndoClicked();

        void onLayoutChanged();

        void onVoiceSessionReady();

        void onRecordError(Throwable throwable);

        void onAudioData(byte[] data, double length);

        /**
         * Called one second after startRecording2 creates a new recorder, with that recorder's
         * built attachment.
         */
        void onRecordAttachment(Attachment attachment);

        void onPictureSelected(String path);

        void setToolbarEnabled(boolean enabled);

        void onTextStyleChanged(int page);

        void onAttachRequested(int position, boolean yesLv);

        void onRecordDuration(long time);

        void onFooterVisibility(int visibility);

        /**
         * Receives true when recording starts or continues, and false when it stops or permission
         * is denied with no record file.
         */
        void onRecordingState(boolean recording);

        void onAttachmentAdded(Attachment attachment);

        void onOrderedListToggled(boolean selected);

        void onKeyboardShown();

        void onCheckboxChanged(boolean selected);

        void onStyleToggled(boolean selected);

        void onPanelClosed();

        void onKeyboardClicked();

        void onRecordModeChanged(boolean recording);

        void onRecordingBegin();

        void onRecordingEnd();
    }
}
