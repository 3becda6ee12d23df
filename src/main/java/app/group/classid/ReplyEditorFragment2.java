/*
 * Builds a reply input bar: a text box with @-mentions and smileys, plus switchable bottom panels
 * for images, media actions, smileys and voice input. It hands the text, mention data, selected
 * images and attachments to a ReplyListener. onAttach stores the activity and album helper.
 * onCreateView reads arguments, builds views and child fragments, then binds listeners.
 * onActivityCreated restores earlier text and opens the starting panel, which needs all of those
 * to exist. Panels are tagged child fragments in one container tracked by currentTag, and the
 * recording flags set by the voice callback route submit, back and image clicks through a discard
 * dialog.
 */
package app.group.classid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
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
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.fanzhou.common.AlbumItem;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils2;
import app.log.Logger;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.core.util.KeyboardUtils;
import app.search.ui.BaseFragment2;
import app.chat.adapter.ExpressionInputCallback;
import app.chat.adapter.SmilePanelFragment;
import app.chat.adapter.VoiceInputFragment;
import app.player.session.PlaybackFlag;
import topic.body.RecordPanel;
import app.group.ui.EmptyChatListener;
import app.media.AlbumDataManager;
import app.util2.SharedPrefs;
import app.media.VideoUploadHelper;
import app.voice.AudioRecordManager;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ReplyEditorFragment2 extends BaseFragment2 {
    public Activity activity;
    //面板类型
    public int paneType = 0;
    /**
     * These instances serve both as child fragment tags and as currentTag values; switchPanel
     * compares them with ==, so callers must pass these same fields, not equal strings.
     */
    public String TAG_VOICE = "tag_voice";
    public String TAG_IMAGE = "tag_image";
    public String TAG_OPERATION = "tag_operation";
    public String TAG_SMILE = "tag_smile";
    public String TAG_NONE = "tag_none";
    public String TAG_VOICE_INPUT = "tag_voice_input";
    //附件列表
    public List<Attachment> attachments = new ArrayList<>();

    //----------------------以下是传入的初始参数、或初始成员值-------------------------------
    //输入提示
    public String hintText;
    //上次输入尚未发送的文字内容
    public String historyText;
    //可选择的最大图片数目
    public int imageMaxCount;
    //上次输入尚未发送的选中图片
    public ArrayList<AlbumItem> historyImages;
    //是否可选择原图
    public int canChooseOriginalImg;
    //键盘类型
    //0 文字, 1 图片, 2 文字(图片按钮不可点), 3 表情
    public int inputType;
    /**
     * These three flags come from the arguments and are only forwarded to the RecordPanel in
     * setupFragments.
     */
    public boolean showExam;
    public boolean isManager;
    public boolean isCourseGroup;
    //是否从主回复窗口调起来的
    public boolean isFromMain;

    /**
     * Used to show operaPanel 100 ms after each panel switch.
     */
    public Handler handler = new Handler();
    /**
     * A new random value per view creation, passed to the voice fragment and used in onDestroy to
     * stop only this fragment's recording.
     */
    public String recordUuid;
    public String fromSource = "";

    //----------------------以下是初始化的成员值-------------------------------
    //当前的面板
    public String currentTag = TAG_NONE;
    public String pendingTag = "";

    //当前选择的图片个数
    public int imageCount = 0;
    /**
     * Receives every submission; when null, the submit methods do nothing, and the submit button
     * is not disabled either.
     */
    public ReplyListener replyListener;

    /**
     * Callbacks from the image picker: count changes reshape the bottom panel, record and add
     * requests are routed through actionListener as if that media item were chosen, and a picked
     * Uri goes to the video upload path.
     */
    public ReplyImageSelectFragment.SelectCallback pickerListener = new ReplyImageSelectFragment.SelectCallback() {
        @Override
        public void onCountChanged(int count) {
            showImagePanel(count);
        }

        @Override
        public void onRecordRequested() {
            if (actionListener != null) {
                actionListener.onEmojiPageChanged(R.string.attach_voice);
            }
        }

        @Override
        public boolean canRecord() {
            return isFromMain;
        }

        @Override
        public Activity getHostActivity() {
            // Returns null once the fragment is finishing, so the picker gets no activity to start
            // work on.
            return isFinishing() ? null : activity;
        }

        @Override
        public void onUriPicked(Uri uri) {
            // A Uri arriving after the fragment starts finishing is ignored.
            if (isFinishing()) return;
            handleUri(uri);
        }

        @Override
        public void onAddRequested() {
            if (actionListener != null) {
                actionListener.onEmojiPageChanged(R.string.attach_voice_input);
            }
        }
    };

    /**
     * Shared by RecordPanel and SmilePanelFragment: smiley taps insert into the text, and media
     * item taps arrive with a string resource id as the page identifying the item.
     */
    public ExpressionInputCallback actionListener = new EmptyChatListener() {
        @Override
        public void onSmileSelected(SmileUtils.SmileData smileData) {
            insertSmile(smileData);
        }

        @Override
        public void onEmojiPageChanged(int page) {
            if (isFinishing()) return;
            // While this stored flag is true, the video item only shows upload progress and every
            // other item is refused with a toast.
            boolean hasVideoUploading = SharedPrefs.get(activity, "UPLOADTASKSTATE", false);
            if (page == R.string.attach_video) {
                if (hasVideoUploading) {
                    VideoUploadHelper.initProgressView(activity, submitButton);
                } else {
                    VideoUploadHelper.pickVideo(activity);
                }
            } else {
                if (hasVideoUploading) {
                    ToastUtils2.show(activity, "视频上传中,请稍后...");
                    return;
                }
                // Voice and live items are refused during an active voice call.
                if (VoiceCallManager.isInstanceActive() && (page == R.string.attach_voice || page == R.string.attach_live)) {
                    ToastUtils2.show(activity, "正在语音通话，请稍后再试");
                    return;
                }
                if (newPictureLayout.getVisibility() == View.VISIBLE) {
                    newPictureLayout.setVisibility(View.GONE);
                }
                // Camera and album items go to the picker fragment; the two album items differ
                // only in the last argument, 0 or 2.
                if (page == R.string.attach_take_pic) {
                    attachmentFragment.openCamera(activity, ReplyEditorFragment2.this, isRecording);
                } else if (page == R.string.attach_picture) {
                    attachmentFragment.openAlbum(activity, ReplyEditorFragment2.this, canChooseOriginalImg, 0);
                } else if (page == R.string.attach_voice_input) {
                    showVoiceFragment();
                } else if (page == R.string.attach_aubum) {
                    attachmentFragment.openAlbum(activity, ReplyEditorFragment2.this, canChooseOriginalImg, 2);
                } else {
                    // Any other item is passed up to the host with the current content, mentions,
                    // images and attachments.
                    if (replyListener != null) {
                        replyListener.onSubmitMedia(page, getReplyContent(), getAtToNameJson(),
                                replyEditText.getRemindList(), getSelectedImages(), attachments);
                    }
                }
            }
        }
    };

    /**
     * True from record start until error, cancel, close or send; together with hasUnuploadedRecord
     * it sends submit and back through confirmDiscard and makes the image button reopen the voice
     * panel.
     */
    public boolean isRecording = false;
    /**
     * Set when a voice file is ready but not yet submitted as an attachment; confirmDiscard uses
     * it to pick the message.
     */
    public boolean hasUnuploadedRecord = false;
    /**
     * Receives the voice input fragment's lifecycle and keeps the recording flags, the uploading
     * and cover views and the text row in step with it.
     */
    public VoiceInputFragment.VoiceInputCallback voiceListener = new VoiceInputFragment.VoiceInputCallback() {
        @Override
        public void onExit(boolean isRecording) {
        }

        @Override
        public void onRecordStart() {
            isRecording = true;
        }

        @Override
        public void onSendVoice(int recordProvider, File recordFile, String recordUrl, long recordDuration) {
            hasUnuploadedRecord = true;
        }

        @Override
        public void onUploadStart() {
            // The uploading and cover views are hidden again on error, close or send.
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRecordError() {
            isRecording = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onShowFloat() {
            hideKeyboard();
            // 0 is View.VISIBLE, so this reopens the voice panel with the keyboard hidden.
            onVoicePanelVisibility(0);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onRecordCancel() {
            isRecording = false;
            // setupPane removes the voice fragment first, so the next voice panel is a fresh
            // instance and the starting pane comes back.
            setupPane(paneType);
        }

        @Override
        public void onClose() {
            isRecording = false;
            hasUnuploadedRecord = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            setupPane(paneType);
            textPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSendEmpty() {
        }

        @Override
        public void onSendAttachment(Attachment attachment, String filePath) {

            if (attachment != null) {
                attachments.add(attachment);
            }
            if (StringUtils3.isEmpty(filePath)) {
                filePath = "";
            }
            String input = replyEditText.getReplyContent();
            if (!StringUtils3.isEmpty(input)) {
                String catStr = input.concat(filePath);
                submitText(catStr);
            } else {
                submitText(filePath);
            }

            isRecording = false;
            hasUnuploadedRecord = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onExpandChanged(boolean visible) {
            // The text row is hidden while the voice panel is expanded.
            textPanel.setVisibility(visible?View.GONE:View.VISIBLE);
        }
    };

    /**
     * Makes sure the resume PlaybackFlag (false) is posted at most once after each pause post.
     */
    public boolean eventPosted;

    /**
     * Created in onAttach, read when loading the recent picture, released in onDestroy.
     */
    public AlbumDataManager uploadHelper;
    
    /**
     * Tapping the recent-picture preview hides it, opens the image panel and preselects that item;
     * if none was loaded it only hides the preview.
     */
    private void resendPicture() {
        newPictureLayout.setVisibility(View.GONE);
        if (selectedAlbumItem == null) return;

        showImageFragment();
        attachmentFragment.addSelectedItem(selectedAlbumItem);
    }

    /**
     * Must run after initView and setupFragments, because it uses their views and the media and
     * smiley fragments.
     */
    private void bindListeners() {
        //注册点击事件
        this.selectImageView.setOnClickListener(new ReplyClickListener());
        //注册点击事件
        this.smilesButton.setOnClickListener(new ReplyClickListener());
        //注册发送按钮的点击事件
        this.submitButton.setOnClickListener(new ReplyClickListener());
        this.newPictureLayout.setOnClickListener(new ReplyClickListener());

        //文字改变监听，改变发送按钮状态
        this.replyEditText.addTextChangedListener(this.textWatcher);
        // 触摸输入框时隐藏下方面板
        this.replyEditText.setOnTouchListener(this.touchListener);

        mediaFragment.setListener(actionListener);
        smileFragment.setListener(actionListener);
    }

    /**
     * Fast repeat clicks are ignored; while a video upload is flagged only the progress view is
     * shown; while recording or holding an unsent recording the discard dialog asks first and
     * submits on confirm.
     */
    private void submit() {
        if (CommonUtils.isFastClick()) return;
        boolean hasVideoUploading = SharedPrefs.get(activity, "UPLOADTASKSTATE", false);
        if (hasVideoUploading) {
            VideoUploadHelper.initProgressView(activity, submitButton);
        } else {
            if (isRecording || hasUnuploadedRecord) {
                confirmDiscard(true);
            } else {
                submitReply();
            }
        }
    }

    private boolean hasImages() {
        return imageCount != 0;
    }

    /**
     * Returns false only when there are no arguments, which makes onCreateView finish the
     * activity. Missing ints default to 0, so a missing inputType means text only. imageCount is
     * taken before video attachments are added: 2 history images plus 1 video attachment give
     * imageCount 2 but historyImages size 3, and the badge in initView shows 3.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) return false;

        this.hintText = args.getString("hintText");
        this.historyText = args.getString("historyText");
        this.imageMaxCount = args.getInt("imageMaxCount");
        this.historyImages = args.getParcelableArrayList("historyImages");
        // An absent list is replaced by an empty one so later size() and add calls have a list to
        // work on.
        if (this.historyImages == null) {
            this.historyImages = new ArrayList<>();
        }
        this.imageCount = this.historyImages.size();
        this.canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        this.inputType = args.getInt("inputType");
        this.showExam = args.getBoolean("showExam", false);
        this.isManager = args.getBoolean("isManager", false);
        this.isCourseGroup = args.getBoolean("isCourseGroup", false);
        this.isFromMain = args.getBoolean("isFromMain", false);
        // getString returns null when "from" is absent, replacing the "" default.
        this.fromSource = args.getString("from");
        List<Attachment> attachments = args.getParcelableArrayList("attachments");
        if (attachments != null && !attachments.isEmpty()) {
            addAttachments(attachments); // 视频附件单独处理, 会放入historyImages中
        }
        this.paneType = this.inputType;
        return true;
    }

    public ImageView selectImageView;
    public TextView imageCountView;
    public AtToInBlueEditText replyEditText;
    public Button smilesButton;
    public Button submitButton;
    public View operaPanel;
    public View newPictureLayout;
    public ImageView newPictureImage;
    public View uploadingView;
    public View coverView;
    public View textPanel;
    /**
     * Finds the views; submit starts disabled until updateSubmitState runs, the uploading and
     * cover views start hidden, and the count badge shows the history list size. readArguments
     * must run first because historyImages is read here.
     */
    private void initView(View root) {
        //图片选择按钮
        selectImageView = (ImageView) root.findViewById(R.id.btnSelectImage);
        imageCountView = (TextView) root.findViewById(R.id.tvImageCount);
        //回复内容
        replyEditText = (AtToInBlueEditText) root.findViewById(R.id.etReplyText);
        smilesButton = (Button) root.findViewById(R.id.btn_smilies);
        //发送按钮
        submitButton = (Button) root.findViewById(R.id.btnSubmit);
        submitButton.setEnabled(false);
        operaPanel = root.findViewById(R.id.rlOperaPanel);
        newPictureLayout = root.findViewById(R.id.ll_new_picture);
        newPictureImage = (ImageView) root.findViewById(R.id.img_new_picture);
        uploadingView = root.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        coverView = root.findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);
        textPanel = root.findViewById(R.id.rlTextPanel);
        if (historyImages.size() > 0) {
            //提示当前图片个数
            imageCountView.setText("" + historyImages.size());
            imageCountView.setVisibility(View.VISIBLE);
        }
    }
     //最近的图片
    public AlbumItem selectedAlbumItem;

    /**
     * One instance is created per button; all dispatch by the clicked view's id.
     */
    public class ReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSubmit: {
                    submit();
                    break;
                }
                case R.id.btnSelectImage: { //更多按钮的单击事件
                    onSelectImageClick();
                    break;
                }
                case R.id.btn_smilies: {
                    switchPanel(TAG_SMILE);
                    break;
                }
                case R.id.ll_new_picture: {
                    resendPicture();
                    break;
                }
            }
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Refreshes the submit button on every text edit.
            updateSubmitState();
        }
    };
    /**
     * On ACTION_DOWN it closes the bottom panels and the preview and schedules a keyboard hide. If
     * the panel was open at that moment, the down point is saved and every later event of the
     * gesture is moved to it, so the edit text sees no movement; otherwise (-1, -1) leaves events
     * unchanged. Returning false lets the edit text still handle the touch.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        PointF lastPoint = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                if (lastPoint.x >= 0) {
                    event.setLocation(lastPoint.x, lastPoint.y);
                }
            } else {
                if (operaPanel.getVisibility() == View.VISIBLE) {
                    lastPoint.set(event.getX(), event.getY());
                } else {
                    lastPoint.set(-1, -1);
                }
                operaPanel.setVisibility(View.GONE);
                onVoicePanelVisibility(View.GONE);
                newPictureLayout.setVisibility(View.GONE);
                hideKeyboardDelayed();
            }
            return false;
        }
    };

    /**
     * 更新发送按钮的状态
     */
    private void updateSubmitState() {
        // Enabled when there is non-blank text, a positive imageCount, or any attachment; disabled
        // only when all three are empty.
        if (StringUtils3.isBlank(this.replyEditText.getText().toString())
                && this.imageCount <= 0 && attachments.isEmpty()) {
            this.submitButton.setEnabled(false);
        } else {
            this.submitButton.setEnabled(true);
        }
    }

    /**
     * 初始化：
     * 1、还原上次输入的文字
     * 2、设置输入提示文字
     * 3、附加面板
     */
    private void setupInitialState() {
        // 输入内容
        restoreInputText();
        // 附加面板
        setupPane(paneType);
        // Only the image pane type loads the recent-picture preview.
        if (paneType == 1) {
            // 显示最近拍摄的图片
            loadRecentPicture();
        }
    }

    /**
     * 恢复上次输入的文字并设置输入提示
     */
    private void restoreInputText() {
        this.replyEditText.setHint(this.hintText);
        if (!StringUtils3.isBlank(this.historyText)) {
            // Converts smiley codes in the saved text to icons of size 20 and puts the cursor at
            // the end.
            Spannable span = SmileUtils.getSmiledTextByIconSize(getActivity(),
                    this.historyText, 20);
            this.replyEditText.setText(span);
            this.replyEditText.setSelection(span.length());
        }

        updateSubmitState();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupInitialState();
    }

    /**
     * Same pattern as the other show methods: hide the keyboard and preview, record the tag, add
     * or show this panel, hide the other three, then reveal operaPanel.
     */
    private void showImageFragment() {
        hideKeyboard();
        this.pendingTag = this.currentTag = TAG_IMAGE;
        newPictureLayout.setVisibility(View.GONE);
        Fragment picFragment = getChildFragmentManager().findFragmentByTag(TAG_IMAGE);
        // The first show adds the fragment to fl_footer_panel; later shows reuse the instance
        // found by tag. commitAllowingStateLoss lets switches run after state is saved, at the
        // cost of losing them on restore.
        if (picFragment == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_footer_panel, attachmentFragment, TAG_IMAGE)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(picFragment).commitAllowingStateLoss();
        }
        Fragment voiceFragm = getChildFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voiceFragm != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragm).commitAllowingStateLoss();
        }
        Fragment operaFragm = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operaFragm != null) {
            getChildFragmentManager().beginTransaction().hide(operaFragm).commitAllowingStateLoss();
        }
        Fragment smileFragm = getChildFragmentManager().findFragmentByTag(TAG_SMILE);
        if (smileFragm != null) {
            getChildFragmentManager().beginTransaction().hide(smileFragm).commitAllowingStateLoss();
        }
        // operaPanel appears 100 ms later, after the keyboard hide has been requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Builds the picker with the history images, limits and source, and configures the RecordPanel
     * from the flags; these instances are only added to the container the first time their panel
     * is shown.
     */
    private void setupFragments() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("historyImages", this.historyImages);
        bundle.putInt("canChooseOriginalImg", this.canChooseOriginalImg);
        bundle.putInt("imageMaxCount", this.imageMaxCount);
        bundle.putBoolean("isFromMain", this.isFromMain);
        bundle.putString("from", this.fromSource);
        this.attachmentFragment = ReplyImageSelectFragment.newInstance(bundle);
        this.mediaFragment = new RecordPanel();
        this.mediaFragment.setEnableVoice(true);
        this.mediaFragment.setManager(isManager);
        this.mediaFragment.setShowExam(showExam);
        this.mediaFragment.setCourseGroup(isCourseGroup);
        //笑脸选择fragment
        this.smileFragment = new SmilePanelFragment();
        this.attachmentFragment.setCallback(pickerListener);
    }

    /**
     * Fetches the newest album item off the main thread. The preview is shown only if it was taken
     * within 15 minutes (900000 ms) and is newer than the stored "last_picture_time", which is
     * then updated, so each picture is offered once. Example: taken 10 minutes ago and never
     * offered, it is shown; on the next open the stored time equals it and the preview stays
     * hidden.
     */
    private void loadRecentPicture() {
        TaskExecutor.getInstance().execute(new BackgroundTask<AlbumItem>() {
            @Override
            public AlbumItem doInBackground() {
                try {
                    return uploadHelper.getRecentItem(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).setCallback(new TaskCallback<AlbumItem>() {
            @Override
            public void onComplete(AlbumItem last) {
                // The result is dropped if the fragment is finishing when the task completes.
                if (isFinishing()) return;
                if (last == null) {
                    return;
                }
                selectedAlbumItem = last;
                long currentTimestamp = System.currentTimeMillis();
                long timestamp = last.getTokenTime();
                if (currentTimestamp - timestamp < 15 * 60 * 1000) {
                    SharedPreferences sp = activity.getSharedPreferences(
                            "recent_picture", Context.MODE_PRIVATE);
                    // The stored time defaults to 0, so the first recent picture is always
                    // offered.
                    if(timestamp > sp.getLong("last_picture_time", 0)) {
                        newPictureLayout.setVisibility(View.VISIBLE);
                        String path = "camera_default";
                        if (last != null) {
                            path = last.getThumbPath();
                            if (StringUtils2.isEmpty(path)) {
                                path = last.getMediaPath();
                            } else {
                                File file = new File(path);
                                if (!file.exists()) {
                                    path = last.getMediaPath();
                                }
                            }
                        }
                        path = "file://" + path;
                        ImageLoader2.with(activity).load(path).into(newPictureImage);
                        sp.edit().putLong("last_picture_time", timestamp).commit();
                    } else {
                        newPictureLayout.setVisibility(View.GONE);
                    }
                } else {
                    newPictureLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Removes rather than hides, so the next showVoiceFragment builds a new VoiceInputFragment
     * with the current recordUuid and callback.
     */
    private void removeVoiceFragment() {
        if (StringUtils3.isEqual(currentTag, TAG_VOICE)) {
            currentTag = TAG_NONE;
        }
        Fragment voiceFragm = getChildFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voiceFragm != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(voiceFragm).commitAllowingStateLoss();
        }
    }
    private void showOperationFragment() {
        hideKeyboard();
        newPictureLayout.setVisibility(View.GONE);
        this.pendingTag = this.currentTag = TAG_OPERATION;
        Fragment operationFragment = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operationFragment == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_footer_panel, mediaFragment, TAG_OPERATION)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
        }
        Fragment picFragment = getChildFragmentManager().findFragmentByTag(TAG_IMAGE);
        if (picFragment != null) {
            getChildFragmentManager().beginTransaction().hide(picFragment).commitAllowingStateLoss();
        }
        Fragment voiceFragm = getChildFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voiceFragm != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragm).commitAllowingStateLoss();
        }
        Fragment smileFragm = getChildFragmentManager().findFragmentByTag(TAG_SMILE);
        if (smileFragm != null) {
            getChildFragmentManager().beginTransaction().hide(smileFragm).commitAllowingStateLoss();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * The voice fragment is created here with type 1 and recordUuid, and its callback is set
     * before it is added.
     */
    private void showVoiceFragment() {
        hideKeyboard();
        newPictureLayout.setVisibility(View.GONE);
        this.pendingTag = this.currentTag = TAG_VOICE;
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voiceFragment == null) {
            voiceFragment = new VoiceInputFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("record_uuid", this.recordUuid);
            voiceFragment.setArguments(bundle);
            ((VoiceInputFragment) voiceFragment).setCallback(voiceListener);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_footer_panel, voiceFragment, TAG_VOICE)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
        }
        Fragment picFragment = getChildFragmentManager().findFragmentByTag(TAG_IMAGE);
        if (picFragment != null) {
            getChildFragmentManager().beginTransaction().hide(picFragment).commitAllowingStateLoss();
        }
        Fragment operaFragm = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operaFragm != null) {
            getChildFragmentManager().beginTransaction().hide(operaFragm).commitAllowingStateLoss();
        }
        Fragment smileFragm = getChildFragmentManager().findFragmentByTag(TAG_SMILE);
        if (smileFragm != null) {
            getChildFragmentManager().beginTransaction().hide(smileFragm).commitAllowingStateLoss();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void showSmileFragment() {
        hideKeyboard();
        newPictureLayout.setVisibility(View.GONE);
        pendingTag = currentTag = TAG_SMILE;
        Fragment smileFragment = getChildFragmentManager().findFragmentByTag(TAG_SMILE);
        if (smileFragment == null) {
            // 子fragment中添加fragment
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_footer_panel, this.smileFragment, TAG_SMILE)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().show(smileFragment).commitAllowingStateLoss();
        }
        Fragment voiceFragm = getChildFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voiceFragm != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragm).commitAllowingStateLoss();
        }
        Fragment operaFragm = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operaFragm != null) {
            getChildFragmentManager().beginTransaction().hide(operaFragm).commitAllowingStateLoss();
        }
        Fragment picFragment = getChildFragmentManager().findFragmentByTag(TAG_IMAGE);
        if (picFragment != null) {
            getChildFragmentManager().beginTransaction().hide(picFragment).commitAllowingStateLoss();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * 提交文本和图片
     */
    private void submitReply() {
        if (replyListener != null) {
            this.submitButton.setEnabled(false);
            replyListener.onSubmit(getReplyContent(), getAtToNameJson(), this.replyEditText.getRemindList(),
                    getSelectedImages(), attachments);
        }
    }

    /**
     * 提交文本和图片
     */
    private void submitText(String content) {
        if (replyListener != null) {
            this.submitButton.setEnabled(false);
            replyListener.onSubmit(content, getAtToNameJson(), this.replyEditText.getRemindList(),
                    getSelectedImages(), attachments);
        }
    }

    /**
     * The host's side of the editor: onSubmit and onSubmitMedia are called from this class, and
     * onContentChanged reports the unsent text and images on back.
     */
    public interface ReplyListener {
        void onSubmitRecord(int recordProvider, File recordFile, String recordUrl,
                            long recordDuration, String text, String atToName, List<AtToInfo> remindList,
                            List<AlbumItem> picItems, List<Attachment> attachments);

        void onSubmitMedia(int page, String text, String atToName, List<AtToInfo> remindList,
                      List<AlbumItem> picItems, List<Attachment> attachments);

        void onSubmit(String text, String atToName, List<AtToInfo> remindList,
                      List<AlbumItem> picItems, List<Attachment> attachments);

        void onContentChanged(String text, List<AlbumItem> picItems);
    }

    /**
     * 图片选择fragment
     */
    public ReplyImageSelectFragment attachmentFragment;
    public RecordPanel mediaFragment;
    public SmilePanelFragment smileFragment;

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
    }

    /**
     * While recording or holding an unsent recording the voice panel is reopened; otherwise the
     * operation panel opens when no image is chosen in the main reply, else the image panel.
     */
    public void onSelectImageClick() {
        if (!isRecording && !hasUnuploadedRecord) {
            if (imageCount <= 0 && isFromMain) {
                switchPanel(TAG_OPERATION);
            } else {
                switchPanel(TAG_IMAGE);
            }
        } else {
            hideKeyboard();
            onVoicePanelVisibility(0);
        }
    }

    public String getAtToNameJson() {
        return this.replyEditText.getAtToNameJsonString();
    }

    /**
     * 返回内容
     */
    public String getReplyContent() {
        return this.replyEditText.getReplyContent().trim();
    }

    /**
     * When the picker has no selection but imageCount is nonzero, the history list is returned
     * instead of the empty picker list.
     */
    public ArrayList<AlbumItem> getSelectedImages() {

        if (attachmentFragment.getSelectedItems().size() == 0 && imageCount != 0) {
            return this.historyImages;
        }
        return attachmentFragment.getSelectedItems();
    }

    /**
     * 判断面板是否已经隐藏
     */
    public boolean isPanelHidden() {
        // The preview counts as a panel, so the bar is hidden only when both it and operaPanel are
        // gone.
        return operaPanel.getVisibility() == View.GONE
                && newPictureLayout.getVisibility() == View.GONE;
    }

    /**
     * 隐藏界面下方的面板（表情面板、语音面板、图片面板、操作面板）
     */
    public void hideAllPanels() {
        // Fragments are only hidden, not removed, and the recent-picture preview is left as it is.
        operaPanel.setVisibility(View.GONE);
        currentTag = TAG_NONE;
        Fragment voiceFragm = getChildFragmentManager().findFragmentByTag(TAG_VOICE);
        if (voiceFragm != null) {
            getChildFragmentManager().beginTransaction().hide(voiceFragm).commitAllowingStateLoss();
        }
        Fragment operaFragm = getChildFragmentManager().findFragmentByTag(TAG_OPERATION);
        if (operaFragm != null) {
            getChildFragmentManager().beginTransaction().hide(operaFragm).commitAllowingStateLoss();
        }
        Fragment picFragment = getChildFragmentManager().findFragmentByTag(TAG_IMAGE);
        if (picFragment != null) {
            getChildFragmentManager().beginTransaction().hide(picFragment).commitAllowingStateLoss();
        }
        Fragment smileFragm = getChildFragmentManager().findFragmentByTag(TAG_SMILE);
        if (smileFragm != null) {
            getChildFragmentManager().beginTransaction().hide(smileFragm).commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Uses the stored activity, so it works only after onAttach.
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    /**
     * Reports the untrimmed text and current images to the host.
     */
    public void notifyReplyListener() {
        if (this.replyListener != null) {
            this.replyListener.onContentChanged(this.replyEditText.getReplyContent(), getSelectedImages());
        }
    }

    /**
     * enable发送按钮
     */
    public void enableSubmit() {
        // Sets the button on, then updateSubmitState turns it off again if there is nothing to
        // send.
        this.submitButton.setEnabled(true);
        updateSubmitState();
    }

    /**
     * 重置输入框为初始状态
     */
    public void resetInput() {
        // Clears panels, picker selection, attachments and text; the text change also fires the
        // watcher.
        hideAllPanels();

        attachmentFragment.clearSelection();
        attachments.clear();
        replyEditText.setText("");
        this.replyEditText.setHint(this.hintText);

        updateSubmitState();
        hideKeyboard();
    }

    public void onBackAction() {
        // With a recording in progress or unsent, asks before leaving; otherwise reports the
        // current content.
        if (isRecording || hasUnuploadedRecord) {
            confirmDiscard(false);
        } else {
            notifyReplyListener();
        }
    }

    public void hideKeyboardDelayed() {
        // Hides the keyboard 50 ms later.
        KeyboardUtils.hideDelayed(this.replyEditText, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes deliver a video, one as the data Uri and one as a "video_uri" string
        // extra; both go to handleUri, and every other result is forwarded to the picker.
        if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleUri(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String uri = data.getStringExtra("video_uri");
                if (!StringUtils3.isEmpty(uri)) {
                    handleUri(Uri.parse(uri));
                }
            }
        } else {
            if (attachmentFragment != null) {
                attachmentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The id is objectId2, else objectId; with neither, null is returned and the caller drops the
     * attachment. The media path is cleared and the cover URL becomes the thumbnail path.
     */
    private AlbumItem buildVideoItem(Attachment att) {
        AlbumItem albumItem = new AlbumItem();
        AttVideo att_video = att.getAtt_video();
        if (!StringUtils3.isEmpty(att_video.getObjectId2())) {
            albumItem.setId(att_video.getObjectId2());
        } else if (!StringUtils3.isEmpty(att_video.getObjectId())) {
            albumItem.setId(att_video.getObjectId());
        } else {
            return null;
        }
        albumItem.setMediaPath(null);
        albumItem.setOtherTag(att_video.getResid());
        albumItem.setSize(att_video.getFileLength());
        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
        albumItem.setHeight(att_video.getVideoHeight());
        albumItem.setWidth(att_video.getVideoWidth());
        albumItem.setDuration(att_video.getVideoLength());
        albumItem.setSuffix(att_video.getType());
        albumItem.setFileTitle(att_video.getFileTitle());
        albumItem.setThumbPath(att_video.getCoverUrl());
        return albumItem;
    }

    /**
     * Attachments of type 29 that carry a video object become items in historyImages; all others
     * are added to the field list (this.attachments, not the parameter).
     */
    private void addAttachments(List<Attachment> attachments) {
        for (Attachment attach : attachments) {
            if (attach.getAttachmentType() == 29 && attach.getAtt_video() != null) {
                AlbumItem item = buildVideoItem(attach);
                if (item != null) {
                    historyImages.add(item);
                }
            } else {
                this.attachments.add(attach);
            }
        }
    }

    /**
     * 设置当前显示面板
     */
    private void setupPane(int type) {
        // Always removes the voice fragment and hides operaPanel first; types 0 to 3 are handled
        // and any other value leaves the bar closed.
        Logger.info("NewReplyEditorFragment2", "------setupPane-----type====" + type);
        removeVoiceFragment();
        operaPanel.setVisibility(View.GONE);

        switch (type) {
            case 0: //仅文字
                hideAllPanels();
                hideKeyboardDelayed();
                break;
            case 1: //图片
                Logger.info("NewReplyEditorFragment2",
                        "------setupPane-----isMainReply====" + isFromMain + "----!hasImages()==" + !hasImages());
                if (isFromMain && !hasImages()) {//最高等级回复弹出面板
                    showOperationFragment();
                } else { //图片选择等级回复弹出面板
                    showImageFragment();
                }
                break;
            case 2:
                hideAllPanels();
                hideKeyboardDelayed();
                // Type 2 also makes the image button unclickable.
                selectImageView.setClickable(false);
                break;
            case 3: //表情键盘
                showSmileFragment();
                break;
            default:
        }
    }

    /**
     * 输入面板中更新图片个数
     */
    private void showImagePanel(int count) {
        Logger.info("NewReplyEditorFragment2", "------showImagePanel-----count====" + count);
        this.imageCount = count;
        if (count != 0) {
            paneType = 1;
            showImageFragment(); //更新底部面板，显示图片列表
            this.imageCountView.setText("" + count);
            imageCountView.setVisibility(View.VISIBLE);
        } else {
            Logger.info("NewReplyEditorFragment2", "------showImagePanel-----mInputType====" + inputType);
            if (paneType != 0) {
                setupPane(paneType);
            }
            this.imageCountView.setVisibility(View.GONE);
        }

        updateSubmitState();
    }

    /**
     * 面板切换，再次点击当前显示的面板时按返回处理
     */
    private void switchPanel(final String tagFlag) {
        // Tapping the button of the panel already showing is treated as back.
        if (operaPanel.getVisibility() != View.GONE && StringUtils3.isEqual(tagFlag, this.currentTag)) {
            this.onBackPressed();
        } else {
            // Reference comparison, so only the TAG_ fields match.
            if (tagFlag == TAG_SMILE) {
                // 显示笑脸面板
                this.showSmileFragment();
            } else if (tagFlag == TAG_VOICE) {
                // 显示语音面板
                this.showVoiceFragment();
            } else if (tagFlag == TAG_OPERATION) {
                // 显示操作面板
                this.showOperationFragment();
            } else if (tagFlag == TAG_IMAGE) {
                // 显示图片面板
                this.showImageFragment();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        onBackAction();
        // Always returns false after running onBackAction.
        return false;
    }

    /**
     * The message depends on hasUnuploadedRecord. Confirm releases the audio record manager, then
     * submits or reports content depending on doSubmit; cancel does nothing, so the recording
     * state stays.
     */
    public void confirmDiscard(final boolean doSubmit) {
        CustomerDialog confirmDialog = new CustomerDialog(getActivity());
        if (hasUnuploadedRecord) {
            confirmDialog.setMessageText("录音未上传，是否放弃上传？");
        } else {
            confirmDialog.setMessageRes(R.string.recode_not_finish_message);
        }
        confirmDialog.setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioRecordManager.releaseInstance();
                        if (doSubmit) {
                            submitReply();
                        } else {
                            notifyReplyListener();
                        }
                    }
                });
        confirmDialog.show();
    }

    /**
     * VISIBLE shows the voice panel and any other value hides all panels. PlaybackFlag events are
     * posted only while recording with no pending upload: true on each show, which also resets
     * eventPosted, and false on hide at most once until the next show.
     */
    public void onVoicePanelVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            showVoiceFragment();
        } else {
            hideAllPanels();
        }

        if (isRecording && !hasUnuploadedRecord) {
            boolean pause = visibility == View.VISIBLE;
            if (pause) {
                EventBus.getDefault().post(new PlaybackFlag(pause));
                eventPosted = false;
            } else if (!eventPosted) {
                EventBus.getDefault().post(new PlaybackFlag(pause));
                eventPosted = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops recording only when its key matches this fragment's recordUuid, then releases the
        // album helper.
        AudioRecordManager.stopIfSameKey(recordUuid);
        uploadHelper.release();
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    /**
     * Arguments must be set here; readArguments finishes the activity if they are missing.
     */
    public static ReplyEditorFragment2 newInstance(Bundle args) {
        ReplyEditorFragment2 fragment = new ReplyEditorFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    private void insertSmile(SmileUtils.SmileData smileData) {
        try {
            // The "[del]" code simulates a delete key press; other codes are inserted as icon
            // spans at the cursor, or appended when the cursor is -1 or at the end. Exceptions are
            // ignored.
            if ("[del]".equals(smileData.code)) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL);
                replyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            } else {
                int cursor = replyEditText.getSelectionStart();
                Spannable span = SmileUtils.getSmiledTextByIconSize(
                        activity, smileData.code, 20);
                Editable et = replyEditText.getEditableText();
                if (cursor < 0 || cursor >= et.length()) {
                    et.append(span);
                } else {
                    et.insert(cursor, span);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uploads the video at the Uri; on success the attachment is added and the reply submitted at
     * once, and a non-empty error message is shown as a toast.
     */
    private void handleUri(Uri uri) {
        VideoUploadHelper.uploadVideoUri(activity, uri, new VideoUploadHelper.AttachmentCallback() {
            @Override
            public void onAttachmentReady(Attachment attachment) {
                attachments.add(attachment);
                submitReply();
            }

            @Override
            public void onError(String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils2.show(activity, message);
                }
            }
        }, submitButton);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields must be set here, before onCreateView and any panel or keyboard method runs.
        uploadHelper = new AlbumDataManager(getContext());
        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments the host activity is finished and no view is returned.
        if (!readArguments()) {
            activity.finish();
            return null;
        }
        // A new key for each view creation.
        this.recordUuid = UUID.randomUUID().toString();

        View root = inflater.inflate(R.layout.fragment_new_reply_editor2, container, false);

        // Order matters: views first, then child fragments, then listeners that use both.
        initView(root);
        setupFragments();
        bindListeners();
        return root;
    }
}
