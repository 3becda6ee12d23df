/*
 * A reply composer that reads its setup from fragment arguments and builds a text editor with a
 * footer area. The footer swaps between an image picker, a voice/action panel and a smile panel,
 * and there is a separate voice-recording panel. Callbacks from the picker, the panels and the
 * recorder update shared state (historyCount, attachments, voiceRecording, recordNotUploaded), and
 * that state decides which footer shows and whether submit is enabled. Content leaves through
 * SubmitListener: onSubmitVideo for a plain submit or a newly uploaded attachment, onSubmitImages
 * for other panel actions. Back presses and outside clicks push the current text and images to a
 * BaseReplyActivity host. Arguments must be set before onCreateView, which finishes the activity
 * when they are missing.
 */
package app.group.classid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.fanzhou.common.AlbumItem;

import app.chat.adapter.ExpressionInputCallback;
import app.chat.adapter.SmilePanelFragment;
import app.player.session.PlaybackFlag;
import topic.body.BaseReplyActivity;
import topic.body.RecordPanel;
import app.group.ui.EmptyChatListener;
import app.media.AlbumDataManager;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import app.base.BaseFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.net.http2.StringUtils2;
import voice.audio.VoiceManager;
import app.core.editor.record.VoiceRecordFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ReplyEditorFragment extends BaseFragment {
    /**
     * Copy of the inputType argument that switchModeFor uses to restore the starting layout: 0 and
     * 2 show the keyboard, 1 shows the image or voice panel, 3 shows the smile panel.
     */
    public int pageMode = 0;
    /**
     * Tag under which showRecordFragment places the recording fragment in the activity's fragment
     * manager.
     */
    public String voiceTag = "tag_voice";

    public Activity activity;
    public View clickContainer;
    public AtToInBlueEditText replyEditText;
    public ImageView selectImageButton;
    public Button smiliesButton;
    public TextView imageCountView;
    public Button submitButton;
    public View newPictureView;
    public ImageView newPictureImage;

    /**
     * Holds attachments passed in the arguments plus uploaded video and voice attachments. A
     * non-empty list alone is enough to enable submit. resetInput swaps in a new list instead of
     * clearing this one.
     */
    public List<Attachment> attachments = new ArrayList<Attachment>();

    public SubmitListener submitListener;
    public String historyText;
    public String hintText;
    public ArrayList<AlbumItem> historyImages;

    public ReplyImageSelectFragment imagePicker;
    public SmilePanelFragment extraPanel;
    public RecordPanel voicePanel;

    public int inputType;
    public boolean isCourseGroup;
    public boolean isFromMain;
    public boolean showExam;
    public boolean isManager;
    public Handler handler = new Handler();
    public AlbumItem newPicture;
    public AlbumDataManager uploadManager;
    public String from = "";
    // 记录图号的个数
    public int historyCount = 0;
    /**
     * Upper bound on selectable images, handed to the picker in initPickers; it is 0 when the
     * argument is absent.
     */
    public int imageMaxCount;
    public int canChooseOriginalImg;

    /**
     * Picker callbacks. Add and record requests are sent back through actionListener with a string
     * resource id, so they take the same path as a panel button press.
     */
    public ReplyImageSelectFragment.SelectCallback imagePickerListener = new ReplyImageSelectFragment.SelectCallback() {
        @Override
        public void onAddRequested() {
            if (actionListener != null) {
                actionListener.onEmojiPageChanged(R.string.attach_voice_input);
            }
        }

        @Override
        public void onCountChanged(int selectedCount) {
            // historyCount mirrors the picker's count so that updateSubmitEnabled and
            // getSelectedImages see it. When the count drops to zero and the page did not open in
            // keyboard mode (inputType 0), the starting footer is restored.
            historyCount = selectedCount;
            if (selectedCount != 0) {
                showFooterFragment(imagePicker);
                imageCountView.setText(selectedCount + "");
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                if (inputType != 0) {
                    switchModeFor(pageMode);
                }
                imageCountView.setVisibility(View.GONE);
            }
            updateSubmitEnabled();
        }

        @Override
        public void onUriPicked(Uri uri) {
            // The picker may call back after the host activity has begun finishing, so the upload
            // is skipped in that case.
            if (isFinishing()) {
                return;
            }
            uploadFromUri(uri);
        }

        @Override
        public Activity getHostActivity() {
            if (isFinishing()) {
                return null;
            }
            return activity;
        }

        @Override
        public void onRecordRequested() {
            if (actionListener != null) {
                actionListener.onEmojiPageChanged(R.string.attach_voice);
            }
        }

        @Override
        public boolean canRecord() {
            // Recording is offered only when the editor was opened with isFromMain set.
            return isFromMain;
        }
    };

    /**
     * Shared by voicePanel, extraPanel and the picker callbacks; the action resource id decides
     * between video, camera, album, recording or handing off to submitListener.
     */
    public ExpressionInputCallback actionListener = new EmptyChatListener() {
        @Override
        public void onSmileSelected(SmileUtils.SmileData smileData) {
            insertSmileText(smileData);
        }

        @Override
        public void onEmojiPageChanged(int actionRes) {
            if (isFinishing()) {
                return;
            }
            // The UPLOADTASKSTATE preference marks a video upload in progress. While it is set,
            // the video action shows the progress view and every other action is refused with a
            // toast.
            boolean isUploadBoltOn = SharedPrefs.get(activity, "UPLOADTASKSTATE", false);
            if (actionRes == R.string.attach_video) {
                // 是否正在上传视频
                if (isUploadBoltOn) {
                    VideoUploadHelper.initProgressView(activity, submitButton);
                } else {
                    VideoUploadHelper.pickVideo(activity);
                }
                return;
            }

            if (isUploadBoltOn) {
                ToastUtils2.showText(activity, "视频上传中,请稍后...");
                return;
            }

            // Voice and live actions are refused while a voice call instance is active; other
            // actions still go through.
            if (VoiceCallManager.isInstanceActive() && (actionRes == R.string.attach_voice || actionRes == R.string.attach_live)) {
                ToastUtils2.showText(activity, "正在语音通话，请稍后再试");
                return;
            }

            if (newPictureView.getVisibility() == View.VISIBLE) {
                newPictureView.setVisibility(View.GONE);
            }
            // Any visible recent-picture suggestion has already been hidden above, so it does not
            // overlap the camera or album flow.
            if (actionRes == R.string.attach_take_pic) {
                imagePicker.openCamera(activity, ReplyEditorFragment.this, voiceRecording);
            } else if (actionRes == R.string.attach_picture) {
                imagePicker.openAlbum(activity, ReplyEditorFragment.this, canChooseOriginalImg, 0);
            } else if (actionRes == R.string.attach_voice) {
                showRecordFragment();
            } else if (submitListener != null) {
                submitListener.onSubmitImages(actionRes, getReplyContent(), getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
            }

        }
    };

    public View recordPanelView;
    public View operaPanel;

    public View uploadingView;
    public String recordUuid;
    public boolean voiceRecording = false;
    public boolean recordNotUploaded = false;
    public boolean eventPosted;
    public View coverView;
    /**
     * 录音回调
     */
    public VoiceRecordFragment.RecordCallback recordCallback = new VoiceRecordFragment.RecordCallback() {
        @Override
        public void onRecordStart() {
            // 开始录音
            voiceRecording = true;
        }

        @Override
        public void onRecordRestart() {

        }

        @Override
        public void onRecordContinue() {

        }

        @Override
        public void onRecordStopped() {
            // 退出录音，隐藏recordPanelView，底部显示对应panal
            voiceRecording = false;
            recordNotUploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            // 停止时，恢复具有的输入状态
            switchModeFor(pageMode);
        }

        @Override
        public void onRecordError() {
            // 录音发生异常
            voiceRecording = false;
            // recordNotUploaded is left unchanged here, so a recording reset earlier still
            // triggers the discard dialog.
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onRecordConfirm() {
            // 退出录音，隐藏recordPanelView，底部显示对应panal
            voiceRecording = false;
            // Only voiceRecording is cleared, so a pending recordNotUploaded survives confirm.
            switchModeFor(pageMode);
        }

        @Override
        public void onUploadStart2() {
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {
            // 录音上传完成
            if (attachment != null) {
                // A null attachment still leads to notifySubmit, which sends the current text and
                // images without a new voice item.
                attachments.add(attachment);
            }
            notifySubmit();
            voiceRecording = false;
            recordNotUploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onUploadStart() {
            // 开始上传时，隐藏软键盘
            hideKeyboard();
            // While voiceRecording is true and nothing is pending, making the panel visible also
            // posts PlaybackFlag(true).
            setRecordPanelVisible(View.VISIBLE);
        }

        @Override
        public void onOverlayGranted(boolean isGranted) {
        }

        @Override
        public void onReset() {
            recordNotUploaded = true;
        }
    };

    /**
     * Touching the editor collapses the footer, the recording panel and the suggestion so the
     * keyboard takes over. It returns false so the EditText still gets the touch for focus and
     * cursor placement.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                operaPanel.setVisibility(View.GONE);
                setRecordPanelVisible(View.GONE);
                newPictureView.setVisibility(View.GONE);
            }
            return false;
        }
    };
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Submit availability is re-checked on every edit, because an empty editor with no
            // images or attachments disables it.
            updateSubmitEnabled();

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public ReplyEditorFragment() {
    }

    public static ReplyEditorFragment newInstance(Bundle args) {
        ReplyEditorFragment fragment = new ReplyEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here and released in onDestroy; loadRecentPicture queries it in the background.
        uploadManager = new AlbumDataManager(getContext());
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases voice resources keyed by this instance's recordUuid, the same id given to the
        // recording fragment.
        VoiceManager.release(recordUuid);
        uploadManager.release();
    }

    @Override
    public void onResume() {
        // The footer is collapsed on return to the page; operaPanel exists because onCreateView
        // runs before onResume.
        if (this.operaPanel.getVisibility() == View.VISIBLE) {
            operaPanel.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 65331 the video Uri comes from data.getData(); for 65332 it comes from the
        // "video_uri" string extra. Any other code is forwarded to the picker, which started the
        // camera and album intents.
        if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri videoUri = data.getData();
                uploadFromUri(videoUri);
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 返回可上传本地视频的uri
                String path = data.getStringExtra("video_uri");
                if (!StringUtils3.isBlank(path)) {
                    uploadFromUri(Uri.parse(path));
                }
            }
        } else {
            if (imagePicker != null) {
                imagePicker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments fails only when no Bundle was set; the host activity is then finished and
        // no view is returned.
        if (!readArguments()) {
            activity.finish();
            return null;
        }

        // A fresh id per view creation ties the recording fragment to the VoiceManager.release
        // call in onDestroy.
        recordUuid = UUID.randomUUID().toString();
        View root = inflater.inflate(R.layout.fragment_new_reply_editor, container, false);

        initView(root);
        initPickers();
        // Listener binding comes last because it needs both the views from initView and the panels
        // from initPickers.
        bindClickListeners();

        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Pushes the current text and images to the host, then returns false.
        notifyReplyListener();
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial mode is applied here, after the view exists, because switchModeFor uses the
        // child fragment manager and the keyboard.
        loadInitialState();
    }

    /**
     * Absent ints read as 0, so a missing inputType means keyboard mode. A null historyImages is
     * replaced by an empty list so historyCount starts at 0, while three history images start it
     * at 3.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        hintText = args.getString("hintText");
        historyText = args.getString("historyText");
        imageMaxCount = args.getInt("imageMaxCount");
        historyImages = args.getParcelableArrayList("historyImages");
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        historyCount = historyImages.size();
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        inputType = args.getInt("inputType");
        showExam = args.getBoolean("showExam", false);
        isManager = args.getBoolean("isManager", false);
        isCourseGroup = args.getBoolean("isCourseGroup", false);
        isFromMain = args.getBoolean("isFromMain", false);
        from = args.getString("from");
        // Argument attachments are appended to the field list rather than replacing it; a local of
        // the same name shadows the field here.
        List<Attachment> attachments = args.getParcelableArrayList("attachments");

        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.addAll(attachments);
        }

        pageMode = inputType;
        return true;
    }

    /**
     * Builds the picker from its own Bundle carrying the history images and limits, and configures
     * the voice panel with the group flags. The panels are only created here; they are attached
     * later by switchModeFor or showFragment.
     */
    private void initPickers() {
        Bundle fromBundle = new Bundle();
        fromBundle.putParcelableArrayList("historyImages", historyImages);
        fromBundle.putInt("canChooseOriginalImg", canChooseOriginalImg);
        fromBundle.putInt("imageMaxCount", imageMaxCount);
        fromBundle.putString("from", from);
        imagePicker = ReplyImageSelectFragment.newInstance(fromBundle);

        voicePanel = new RecordPanel();
        voicePanel.setReplyMode(true);
        voicePanel.setManager(isManager);
        voicePanel.setShowExam(showExam);
        voicePanel.setCourseGroup(isCourseGroup);


        extraPanel = new SmilePanelFragment();


        imagePicker.setCallback(imagePickerListener);
    }

    private void initView(View root) {
        clickContainer = root.findViewById(R.id.rlClickContainer);
        replyEditText = root.findViewById(R.id.etReplyText);
        selectImageButton = root.findViewById(R.id.btnSelectImage);
        smiliesButton = root.findViewById(R.id.btn_smilies);
        submitButton = root.findViewById(R.id.btnSubmit);
        // Starts disabled; fillHistoryText calls updateSubmitEnabled once the history text is in
        // place.
        submitButton.setEnabled(false);
        operaPanel = root.findViewById(R.id.rlOperaPanel);
        imageCountView = root.findViewById(R.id.tvImageCount);

        // 新图片提示相关
        newPictureView = root.findViewById(R.id.ll_new_picture);
        newPictureImage = root.findViewById(R.id.img_new_picture);

        recordPanelView = root.findViewById(R.id.rlOperaRecodePanel);

        coverView = root.findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);

        uploadingView = root.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);

        // The badge shows the history count before the picker reports any count.
        if (historyImages.size() > 0) {
            imageCountView.setText("" + historyImages.size());
            imageCountView.setVisibility(View.VISIBLE);
        }
    }

    private void loadInitialState() {
        fillHistoryText();
        switchModeFor(pageMode);

        // Only the image mode (1) looks for a recent photo to suggest.
        if (pageMode == 1) {
            loadRecentPicture();
        }
    }

    private void bindClickListeners() {
        // Each view gets its own ClickHandler; all of them dispatch on the clicked view id.
        clickContainer.setOnClickListener(new ClickHandler());
        selectImageButton.setOnClickListener(new ClickHandler());
        smiliesButton.setOnClickListener(new ClickHandler());
        submitButton.setOnClickListener(new ClickHandler());
        newPictureView.setOnClickListener(new ClickHandler());
        replyEditText.addTextChangedListener(textWatcher);
        replyEditText.setOnTouchListener(touchListener);


        voicePanel.setListener(actionListener);
        extraPanel.setListener(actionListener);
    }

    private void fillHistoryText() {
        replyEditText.setHint(hintText);

        if (!StringUtils3.isEmpty(historyText)) {
            // History text is converted to smile spans, and the cursor is placed at the end.
            final Spannable span = SmileUtils.getSmiledText(getActivity(), historyText, 0);
            replyEditText.setText(span);
            replyEditText.setSelection(span.length());
        }

        updateSubmitEnabled();
    }

    /**
     * Submit is enabled when there is any text, a positive historyCount or at least one
     * attachment. For example, empty text with 2 images enables it. The text is not trimmed here,
     * so whitespace alone also enables it.
     */
    private void updateSubmitEnabled() {
        if (StringUtils3.isEmpty(replyEditText.getText().toString())
                && historyCount <= 0 && attachments.isEmpty()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Fetches the newest picture off the main thread. It is suggested only if it is under 15
     * minutes old and newer than the last picture already suggested.
     */
    private void loadRecentPicture() {
        TaskExecutor.create().execute(new BackgroundTask<AlbumItem>() {
            @Override
            public AlbumItem doInBackground() {
                return uploadManager.getLatestPicture(getActivity());
            }
        }).setCallback(new TaskCallback<AlbumItem>() {
            @Override
            public void onComplete(AlbumItem albumItem) {
                if (isFinishing()) {
                    return;
                }
                if (albumItem == null) {
                    return;
                }
                newPicture = albumItem;
                final long tokenTime = System.currentTimeMillis();
                final long uploadTime = albumItem.getTokenTime();
                // 1*60*1000*15 is 900000 ms, or 15 minutes. tokenTime is the current time and
                // uploadTime is the picture's own time.
                if (tokenTime - uploadTime >= 1 * 60 * 1000 * 15) {
                    newPictureView.setVisibility(View.GONE);
                } else {
                    SharedPreferences sp = activity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
                    // last_picture_time in the recent_picture preferences records the newest
                    // picture already suggested, so each picture is shown at most once. Once its
                    // time is stored, a later load of the same picture has uploadTime <= useTime
                    // and stays hidden.
                    long useTime = sp.getLong("last_picture_time", 0);
                    if (uploadTime <= useTime) {
                        newPictureView.setVisibility(View.GONE);
                    } else {
                        newPictureView.setVisibility(View.VISIBLE);
                        String path = "camera_default";
                        if (albumItem != null) {
                            String thumbPath = albumItem.getThumbPath();
                            if (StringUtils2.isEmpty(thumbPath)) {
                                path = albumItem.getMediaPath();
                            } else if (!new File(thumbPath).exists()) {
                                path = albumItem.getMediaPath();
                            } else {
                                path = thumbPath;
                            }
                        }
                        path = "file://" + path;

                        com.bumptech.glide.Glide.with(activity).load(path).into(newPictureImage);

                        // commit writes the preference synchronously before the callback returns.
                        sp.edit().putLong("last_picture_time", uploadTime).commit();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public void setSubmitListener(SubmitListener listener) {
        this.submitListener = listener;
    }

    private void switchModeFor(int mode) {
        // The recording panel is hidden first in every mode, including unknown modes that change
        // nothing else.
        recordPanelView.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                operaPanel.setVisibility(View.GONE);
                showKeyboard();
                break;
            case 1:
                // When opened from the main entry with no images, the voice panel shows; otherwise
                // the image picker shows.
                if (isFromMain && !hasHistoryImages()) {
                    showFooterFragment(voicePanel);
                } else {
                    showFooterFragment(imagePicker);
                }
                break;
            case 2:
                operaPanel.setVisibility(View.GONE);
                showKeyboard();
                // Mode 2 also makes the image button stop responding to clicks.
                selectImageButton.setClickable(false);
                break;
            case 3:
                showFooterFragment(extraPanel);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard, puts the fragment into the footer container and shows operaPanel after
     * 100 ms. A GONE set on operaPanel within those 100 ms is undone when the posted runnable
     * runs.
     */
    private void showFooterFragment(Fragment fragment) {
        hideKeyboard();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, fragment).commitAllowingStateLoss();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
        setRecordPanelVisible(View.GONE);
        newPictureView.setVisibility(View.GONE);
    }

    public void showKeyboard() {
        replyEditText.requestFocus();
        ((InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(replyEditText, InputMethodManager.SHOW_FORCED);
    }

    private boolean hasHistoryImages() {
        return historyCount != 0;
    }

    /**
     * Acts as a toggle for the fragment already in the footer: a visible panel is hidden, a hidden
     * one reopens after 100 ms. A fragment not yet added replaces the current footer. For example,
     * tapping the smile button while the smile panel is open closes it.
     */
    private void showFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            if (operaPanel.getVisibility() == View.VISIBLE) {
                operaPanel.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                setRecordPanelVisible(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operaPanel.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        } else {
            showFooterFragment(fragment);
        }
    }

    /**
     * A recording in progress or still pending takes priority and reopens the recording panel.
     * Otherwise the choice matches switchModeFor's mode 1: voice panel when opened from main with
     * no images, else the picker.
     */
    private void showDefaultPanel() {
        if (voiceRecording || recordNotUploaded) {
            hideKeyboard();
            setRecordPanelVisible(View.VISIBLE);
        } else {
            if (historyCount <= 0 && isFromMain) {
                showFragment(voicePanel);
            } else {
                showFragment(imagePicker);
            }
        }
    }

    /**
     * Adds the suggested recent picture to the picker's selection after showing the picker;
     * nothing happens if no suggestion was loaded.
     */
    private void showNewPicture() {
        newPictureView.setVisibility(View.GONE);
        if (newPicture == null) {
            return;
        }
        showFooterFragment(imagePicker);
        imagePicker.addSelectedItem(newPicture);
    }

    private void insertSmileText(SmileUtils.SmileData smileData) {
        try {
            // The "[del]" code sends a delete key press to the editor instead of inserting text.
            if ("[del]".equals(smileData.code)) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                replyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            } else {
                int start = replyEditText.getSelectionStart();
                Spannable spannable = SmileUtils.getSmiledText(activity, smileData);
                Editable editable = replyEditText.getEditableText();
                // An invalid cursor (negative) or a cursor at the end appends; otherwise the spans
                // go in at the cursor.
                if (start < 0 || start >= editable.length()) {
                    editable.append(spannable);
                } else {
                    editable.insert(start, spannable); // 光标所在位置插入文字
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * The recording fragment lives in the activity's fragment manager inside flRooterRecodePanel,
     * not in the footer, so switching the footer leaves it attached. The keyboard, suggestion and
     * footer are closed first.
     */
    private void showRecordFragment() {
        hideKeyboard();
        newPictureView.setVisibility(View.GONE);
        operaPanel.setVisibility(View.GONE);
        VoiceRecordFragment fragment = new VoiceRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("record_uuid", recordUuid);
        fragment.setArguments(bundle);
        fragment.setCallback(recordCallback);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flRooterRecodePanel, fragment, voiceTag).commitAllowingStateLoss();
        recordPanelView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = ((InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    /**
     * PlaybackFlag events are posted only while recording with nothing pending. Each show posts
     * true and re-arms the flag, while hides post false only once until the next show. For
     * example, hide, hide, show, hide posts false, true, false.
     */
    public void setRecordPanelVisible(int visibility) {
        recordPanelView.setVisibility(visibility);
        // 正在录音且没有待上传的录音时
        if (voiceRecording && !recordNotUploaded) {
            boolean canPlay = (visibility == View.VISIBLE);
            if (canPlay) {
                EventBus.getDefault().post(new PlaybackFlag(canPlay));
                eventPosted = false;
            } else {
                // 解决多次post
                if (!eventPosted) {
                    EventBus.getDefault().post(new PlaybackFlag(canPlay));
                    eventPosted = true;
                }
            }
        }
    }

    /**
     * The message depends on whether a reset recording is pending. Confirm stops all voice
     * playback and then either submits (isDoReplay) or hands the state to the host; cancel does
     * nothing.
     */
    public void showDiscardDialog(final boolean isDoReplay) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        if (recordNotUploaded) {
            dialog.setMessageText("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessageRes(R.string.recode_not_finish_message);
        }
        dialog.setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        VoiceManager.stopAll();
                        if (isDoReplay) {
                            notifySubmit();
                        } else {
                            notifyReplyListener();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Disables submit before handing off so repeated taps do nothing until enableSubmit or
     * resetInput re-checks. With no listener set, nothing happens and the button stays as it was.
     */
    private void notifySubmit() {
        if (submitListener != null) {
            submitButton.setEnabled(false);
            submitListener.onSubmitVideo(getReplyContent(), getAtToNameJson(), replyEditText.getRemindList(), getSelectedImages(), attachments);
        }
    }

    public void notifyReplyListener() {
        if (getActivity() instanceof BaseReplyActivity) {
            ((BaseReplyActivity) getActivity()).onImagesChanged(
                    replyEditText.getReplyContent(), getSelectedImages());
        }
    }

    /**
     * Forces the button on, then updateSubmitEnabled turns it off again if there is nothing to
     * send.
     */
    public void enableSubmit() {
        submitButton.setEnabled(true);
        updateSubmitEnabled();
    }

    /**
     * Clears the picker selection, attachments and text, then re-checks submit, which stays off
     * unless historyCount is still positive.
     */
    public void resetInput() {
        imagePicker.clearSelection();
        // A new list, as the host may still hold the sent one (AttachmentPresenter's reply result).
        attachments = new ArrayList<Attachment>();
        replyEditText.setText("");
        replyEditText.setHint(hintText);
        updateSubmitEnabled();
        hideKeyboard();
    }

    public String getAtToNameJson() {
        return replyEditText.getAtToNameJsonString();
    }

    public String getReplyContent() {
        // Content is trimmed here, unlike the check in updateSubmitEnabled.
        return replyEditText.getReplyContent().trim();
    }

    /**
     * Falls back to the history images when the picker has none selected but historyCount is
     * nonzero. For example, a page opened with 3 history images returns those 3 before the picker
     * reports anything.
     */
    public List<AlbumItem> getSelectedImages() {
        if (imagePicker.getSelectedItems().size() == 0 && historyCount != 0) {
            return historyImages;
        }
        return imagePicker.getSelectedItems();
    }

    /**
     * A successful video upload appends the attachment and submits immediately. An error with an
     * empty message is dropped without a toast.
     */
    private void uploadFromUri(Uri videoUri) {
        VideoUploadHelper.uploadVideoUri(activity, videoUri, new VideoUploadHelper.AttachmentCallback() {
            @Override
            public void onAttachmentReady(Attachment attachment) {
                attachments.add(attachment);
                notifySubmit();
            }

            @Override
            public void onError(String message) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                ToastUtils2.showText(activity, message);
            }
        }, submitButton);
    }

    /**
     * Receives submissions. onSubmitVideo is called from notifySubmit; onSubmitImages is called
     * with the action resource id for panel actions not handled locally.
     */
    public interface SubmitListener {

        void onSubmitVideo(String replyContent, String atToNameJson, List<AtToInfo> atToInfos, List<AlbumItem> images, List<Attachment> attachments);

        void onSubmitImages(int selectedType, String replyContent, String atToNameJson, List<AtToInfo> atToInfos, List<AlbumItem> images, List<Attachment> attachments);

    }

    /**
     * Routes clicks by view id to submit, leave, image/voice panel, smile panel or the
     * recent-picture suggestion.
     */
    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.btnSubmit) {
                onSubmitClick();
            } else if (vid == R.id.rlClickContainer) {
                // Tapping outside while a recording is in progress or pending asks for
                // confirmation before the state goes to the host.
                if (voiceRecording || recordNotUploaded) {
                    showDiscardDialog(false);
                } else {
                    notifyReplyListener();
                }
            } else if (vid == R.id.btnSelectImage) {
                showDefaultPanel();
            } else if (vid == R.id.btn_smilies) {
                showFragment(extraPanel);
            } else if (vid == R.id.ll_new_picture) {
                showNewPicture();
            }
        }
    }

    /**
     * Ignores fast repeat taps and shows upload progress while a video upload runs. A recording in
     * progress or pending asks first, through the discard dialog, and submits on confirm.
     */
    private void onSubmitClick() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        boolean state = SharedPrefs.get(activity, "UPLOADTASKSTATE", false);
        if (state) {
            VideoUploadHelper.initProgressView(activity, submitButton);
            return;
        }
        // 如果有录音尚未做出明确操作进行提醒，告知放弃上传
        if (voiceRecording || recordNotUploaded) {
            showDiscardDialog(true);
        } else {
            notifySubmit();
        }

    }
}
