/*
 * Renders one voice attachment as a card showing the icon, title, size, duration and upload
 * progress, and passes taps to the shared voice manager from AttachmentServices. bindContent
 * resolves the bound attachment into voiceAttachment, fills the text views and chooses which
 * upload state to show. While the window is visible, the card registers a play listener and an
 * upload observer with the manager. Their callbacks keep the play icon and the progress row
 * current, but only for events whose origin, id, type and local file path match this card. The
 * title can be edited in a reused dialog with a 16-character cap.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager.VoicePlayStatus;
import com.elnoren.mobile.attachment.model.AttVoice;

import app.lifecycle.CustomDialog;
import app.core.util.KeyboardUtils;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;
import app.attachment.AttachmentServices;
import app.attachment.ui.callback.ProgressListener;
import app.attachment.ui.callback.UploadObserver;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class ViewAttachmentNewVoice extends AttachmentView implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    public LayoutInflater inflater;
    public ImageView voiceIcon;//音频图标
    public TextView sizeText;  //音频大小
    public TextView titleText; //音频标题
    public View container;
    public ImageView modifyIcon;//编辑音频图标
    public ImageView removeIcon;
    public View progressLayout;
    public TextView statusText;
    public TextView uploadProcessText;
    public TextView timeText;//音频时长
    public ProgressBar progressBar;
    public View rootView;
    /**
     * Kept from init so the delete dialog, edit dialog and toast are built on the same context the
     * view was created with.
     */
    public Context context;
    public AnimationDrawable voiceAnimation;
    public int index = 0;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; updatePlayStatus does nothing
     * while it is false.
     */
    public boolean attached;
    /**
     * When false, every show and hide upload method returns at once and bindContent skips the
     * upload status row.
     */
    public boolean showProgress = false;
    public boolean canEdit;
    public PlaylistCallback playlistCallback;
    /**
     * Compared with UploadAttachment.getId() in isSameId, so upload events for other ids are
     * ignored; it is also passed to the manager on retry and on title updates.
     */
    public String currentId;
    /**
     * Must equal UploadAttachment.getFrom() for upload events to reach this card.
     */
    public int from;
    /**
     * Created once and reused on later openings of the title editor.
     */
    public CustomDialog editDialog;
    /**
     * The attachment actually displayed, set by loadAttachment; null when the bound attachment is
     * neither a voice attachment nor resolvable into one.
     */
    public Attachment voiceAttachment;
    /**
     * The watcher most recently added to the edit dialog, kept so the next opening can remove it
     * first.
     */
    private TextWatcher titleWatcher;

    public ViewAttachmentNewVoice(Context context) {
        super(context);
        
        // Both constructors inflate and bind the child views here, so every view field is non-null
        // before any setter such as setCanEdit runs.
        init(context);
    }

    public ViewAttachmentNewVoice(Context context, AttributeSet attr) {
        super(context, attr);
        
        init(context);
    }

    /**
     * Shows the edit icon only when editing is allowed; bindViews hides it by default, so a card
     * is read-only until this is called with true.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if (canEdit) {
            modifyIcon.setVisibility(View.VISIBLE);
        } else {
            modifyIcon.setVisibility(View.GONE);
        }
    }

    private void bindViews(View rootView) {
        voiceIcon = rootView.findViewById(R.id.ivImage);
        // Looked up through this view rather than rootView; it still resolves because init adds
        // rootView as a child before bindViews runs.
        removeIcon = findViewById(R.id.iv_remove);
        sizeText = rootView.findViewById(R.id.tvSize);
        titleText = rootView.findViewById(R.id.tvTitle);
        timeText = rootView.findViewById(R.id.tv_time);
        container = rootView.findViewById(R.id.rlcontainer);
        modifyIcon = rootView.findViewById(R.id.iv_modify);
        progressLayout = rootView.findViewById(R.id.ll_progess);
        progressBar = rootView.findViewById(R.id.pb);
        progressBar.setProgress(0);
        statusText = rootView.findViewById(R.id.tvStatus);
        uploadProcessText = rootView.findViewById(R.id.tvUploadProcess);
        modifyIcon.setVisibility(View.GONE);
        modifyIcon.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        // Must follow setOnClickListener, because setting a click listener makes a view clickable;
        // the row then stays inert until showUploadFailed enables it.
        progressLayout.setClickable(false);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root parameters are not applied; the
        // explicit match-width, wrap-height params below replace them.
        rootView = inflater.inflate(R.layout.lib_attachment_view_newvoice_file, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
    }

    /**
     * Picks the largest unit (GB, MB or KB) that holds at least one whole unit, and appends one
     * truncated decimal from the remainder. For example, 1536 gives kb 1 and no MB, so the result
     * is 1 plus 512*10/1024 = 5, or "1.5KB". Any size under 1024, including 0, is printed as
     * bytes, such as "500B".
     */
    public String formatFileSize(long size) {
        long kb = size / 1024;
        if (kb > 0) {
            // 判断G
            long gb = size / (1024 * 1024 * 1024);
            if (gb > 0) {
                return gb + "." + ((size % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024)) + "GB";
            } else {
                // 判断M
                long mb = size / (1024 * 1024);
                if (mb > 0) {
                    return mb + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
                } else {
                    // 判断K
                    return kb + "." + (size % 1024 * 10 / 1024) + "KB";
                }
            }
        } else {
            return size + "B";
        }
    }

    /**
     * Takes milliseconds and formats them as an elapsed time by printing the value as an instant
     * in GMT, so no local offset shifts the hours. For example, 3725000 ms reaches the one-hour
     * threshold and prints "1:02:05", while 65000 ms prints "01:05".
     */
    public String formatDuration(long duration) {
        String format;
        long hours = 60 * 60 * 1000;
        if (duration >= hours) {
            format = "H:mm:ss";
        } else {
            format = "mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(duration);
    }

    /**
     * Takes seconds and emits only the non-zero parts with Chinese unit suffixes. For example,
     * 3725 gives 1时2分5秒 and 120 gives 2分; 0 gives an empty string.
     */
    public String formatDurationText(long duration) {
        int hours = (int) duration / 3600;
        duration = duration % 3600;
        int minutes = (int) duration / 60;
        int seconds = (int) duration % 60;
        String text = "";
        if (hours > 0) {
            text += hours + "时";
        }
        if (minutes > 0) {
            text += minutes + "分";
        }
        if (seconds > 0) {
            text += seconds + "秒";
        }
        return text;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Registers the manager listeners while the window is visible and removes them otherwise, so
     * hidden cards get no callbacks. The direct onCompleted call refreshes the play icon at once,
     * because the card may have missed state changes while it was hidden.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            AttachmentServices.getVoiceManager().addProgressListener(playListener);
            try {
                AppCompatActivity cxt = (AppCompatActivity) getContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AttachmentServices.getVoiceManager().addUploadObserver(uploadListener);
            playListener.onCompleted();
        } else {
            AttachmentServices.getVoiceManager().removeProgressListener(playListener);
            AttachmentServices.getVoiceManager().removeUploadObserver(uploadListener);
        }
    }

    /**
     * Each callback drops the event unless it is for the same origin, id and attachment type as
     * this card. Except for cancel, the card's voice must also still lack both object ids, meaning
     * it is not uploaded yet. Most callbacks then also require the event's local path to equal the
     * card's.
     */
    public UploadObserver uploadListener = new UploadObserver() {

        @Override
        public void onUploadSuccess(UploadAttachment att) {
            // Success additionally requires the card to still have a local path, because that path
            // is how the uploaded file is matched back to this card.
            if(att == null || voiceAttachment == null || att.getFrom() != from || !isSameId(att)
                    || att.getAttachmentType() != voiceAttachment.getAttachmentType()
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId())
                    || CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getLocal_Path())||att.getAttachment() == null){
                return;
            }
            AttVoice voice = att.getAttachment().getAtt_voice();
            if (voice != null && Objects.equals(voice.getLocal_Path(), voiceAttachment.getAtt_voice().getLocal_Path())) {
                hideUploadState();
                // Must run before voiceAttachment's voice is replaced, because
                // syncVoiceAttachments matches playlist entries against the current local path;
                // after replacement that path is null.
                syncVoiceAttachments(att.getAttachment());
                voice.setLocal_Path(null);//上传成功之后将上传文件的地址设为空
                voiceAttachment.setAtt_voice(voice);
            }
        }

        /**
         * 保证当前播放列表中其他相同Local_Path的语音attachment也会刷新
         */
        private void syncVoiceAttachments(Attachment attachment) {
            if (playlistCallback!=null){
                List<Attachment> list = playlistCallback.getAttachmentList();
                if (list!=null&&!list.isEmpty()){
                    AttVoice voice = ViewAttachmentNewVoice.this.voiceAttachment.getAtt_voice();
                    for (int i =0;i<list.size();i++){
                        AttVoice v = list.get(i).getAtt_voice();
                        if (CommonUtils2.isBlank(v.getObjectId2())&&CommonUtils2.isBlank(v.getObjectId())){
                            if (Objects.equals(voice.getLocal_Path(),v.getLocal_Path())){
                                v.setLocal_Path(null);
                                v.setObjectId(attachment.getAtt_voice().getObjectId());
                                v.setObjectId2(attachment.getAtt_voice().getObjectId2());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onUploadFailed(UploadAttachment att) {
            if(att == null || voiceAttachment == null || att.getFrom() != from || !isSameId(att)
                    || att.getAttachmentType() != voiceAttachment.getAttachmentType()
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId())
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId2())||att.getAttachment() == null){
                return;
            }
            // Status 2 is checked first by updateUploadStatus, so a rebind shows the not-exist
            // state instead of querying the manager.
            voiceAttachment.getAtt_voice().setStatus(2);
            showUploadNotExist();
        }

        @Override
        public void onUploadCancel(UploadAttachment att) {
            if(att == null || voiceAttachment == null || att.getFrom() != from || !isSameId(att)
                    || att.getAttachmentType() != voiceAttachment.getAttachmentType()||att.getAttachment() == null){
                return;
            }
            AttVoice voice = att.getAttachment().getAtt_voice();
            if (voice != null && Objects.equals(voice.getLocal_Path(), voiceAttachment.getAtt_voice().getLocal_Path())) {
                showUploadingState();
            }
        }

        @Override
        public void onUploadStart(UploadAttachment att) {
            if(att == null || voiceAttachment == null || att.getFrom() != from || !isSameId(att)
                    || att.getAttachmentType() != voiceAttachment.getAttachmentType()
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId())
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId2())||att.getAttachment() == null){
                return;
            }
            AttVoice voice = att.getAttachment().getAtt_voice();
            if (voice != null && Objects.equals(voice.getLocal_Path(), voiceAttachment.getAtt_voice().getLocal_Path())) {
                showUploadFailed();
            }
        }

        @Override
        public void onUploadProgress(UploadAttachment att, int uploaded, int total) {
            if(att == null || voiceAttachment == null || att.getFrom() != from || !isSameId(att)
                    || att.getAttachmentType() != voiceAttachment.getAttachmentType()
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId())
                    || !CommonUtils2.isEmpty(voiceAttachment.getAtt_voice().getObjectId2())||att.getAttachment() == null){
                return;
            }
            AttVoice voice = att.getAttachment().getAtt_voice();
            if (voice != null && Objects.equals(voice.getLocal_Path(), voiceAttachment.getAtt_voice().getLocal_Path())) {
                showUploadProgress(uploaded, total);
            }
        }

    };

    /**
     * onCompleted just reruns updatePlayStatus, which reads the current state from the manager
     * rather than assuming playback stopped.
     */
    public ProgressListener playListener = new ProgressListener() {

        @Override
        public void onCompleted() {
            updatePlayStatus();
        }

        @Override
        public void onProgressUpdate(int progress, int duration) {
            IAttVoiceManager manager = AttachmentServices.getVoiceManager();
            VoicePlayStatus status = manager.getPlayStatus(voiceAttachment);
            if (status == VoicePlayStatus.PLAY) {
            }

        }

    };

    @Override
    public void bindContent() {
        loadAttachment();
        if (voiceAttachment == null || voiceAttachment.getAttachmentType() != 26
                || voiceAttachment.getAtt_voice() == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        updatePlayStatus();
        AttVoice voice = voiceAttachment.getAtt_voice();
        String sizeString = formatFileSize(voice.getFileLength());
        sizeText.setText(sizeString);
        sizeText.setVisibility(View.VISIBLE);
        // A title counts only after it has been edited; until then, or when the stored title is
        // blank, the placeholder 无标题 is shown and any audio extension is stripped from a real
        // title.
        if (voice.getTitleEdited() == 0) {
            titleText.setText("无标题");
        } else {
            String title = voice.getFileTitle();
            titleText.setText(!CommonUtils2.isBlank(title) ? stripAudioExtension(title) : "无标题");
        }
        titleText.setVisibility(View.VISIBLE);
        if (voice.getVoiceLength() == 0) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            // Voice length is stored in seconds and formatDuration expects milliseconds, so 125
            // becomes 125000 and prints "02:05".
            String text = formatDuration(voice.getVoiceLength() * 1000);
            timeText.setText(text);
        }
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IAttVoiceManager manager = AttachmentServices.getVoiceManager();
                manager.onVoiceClick(ViewAttachmentNewVoice.this, voiceAttachment);
            }
        });
        // The upload row is relevant only while the voice has neither object id, meaning it is not
        // uploaded yet, and only when progress display is enabled.
        if (CommonUtils2.isEmpty(voice.getObjectId2()) && CommonUtils2.isEmpty(voice.getObjectId())
                && showProgress) {
            titleText.setVisibility(View.VISIBLE);
            updateUploadStatus();
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        // status is the inherited field; only when it equals 1 does the card offer removal, and
        // otherwise the listener is cleared so a reused card cannot trigger a stale delete.
        if (status == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    private void showDeleteDialog() {
        new CustomDialog(context)
                .setMessage(R.string.lib_attachment_delete_attachemt_message)
                .setNegativeButton(R.string.lib_attachment_comment_cancle, null)
                .setPositiveButton(R.string.lib_attachment_common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IAttVoiceManager manager = AttachmentServices.getVoiceManager();
                        // Stops playback first so the manager does not keep playing an attachment
                        // that listeners are about to remove.
                        manager.stopIfPlaying(voiceAttachment);
                        notifyListeners();
                    }
                }).show();

    }

    /**
     * Chooses the icon from the manager's play state. When playing, it swaps in the animated
     * drawable and starts it, which needs that resource to be an animation drawable for the cast.
     * For pause and every other state, it stops any running animation before replacing the image,
     * so an animation never keeps running behind a static icon.
     */
    private void updatePlayStatus() {
        if (!attached) {
            return;
        }
        IAttVoiceManager manager = AttachmentServices.getVoiceManager();
        VoicePlayStatus status = manager.getPlayStatus(voiceAttachment);
        if (status == VoicePlayStatus.PLAY) {
            progressLayout.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.lib_attachment_anim_voice_play);
            AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
            animationDrawable.start();
        } else if (status == VoicePlayStatus.PAUSE) {
            if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) voiceIcon.getDrawable()).stop();
            }
            progressLayout.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.lib_attachment_icon_attach_voice_pause);
        } else {
            if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) voiceIcon.getDrawable()).stop();
            }
            progressLayout.setVisibility(View.GONE);
            voiceIcon.setImageResource(R.drawable.lib_attachment_icon_attach_voice_pause);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setPlaylistCallback(PlaylistCallback playlistCallback) {
        this.playlistCallback = playlistCallback;
    }

    /**
     * Returns null when no callback is set, so callers must handle a missing playlist.
     */
    public List<Attachment> getPlayList() {
        if (playlistCallback != null) {
            return playlistCallback.getAttachmentList();
        }
        return null;
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Resets the bar for a new upload, using the file length in bytes as the maximum.
     * showUploadProgress then sets raw uploaded bytes against it.
     */
    public void showUploadingState() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        long fileLength = voiceAttachment.getAtt_voice().getFileLength();
        progressBar.setMax((int) fileLength);
        progressBar.setProgress(0);
        statusText.setText("正在上传...");
        statusText.setTextColor(0xFF666666);
        uploadProcessText.setVisibility(View.VISIBLE);
        String processText = formatFileSize(0L)
                + "/" + formatFileSize(fileLength);
        uploadProcessText.setText(processText);
    }

    public void showUploadFailed() {
        if (!showProgress) {
            return;
        }
        // This is the only state that makes the row clickable, so tapping it to retry is possible
        // only after a failure.
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.lib_attachment_voiceattachment_upload_failed);
        statusText.setTextColor(0xFFFF3B30);
        uploadProcessText.setVisibility(View.GONE);
    }

    public void showUploadNotExist(){
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        statusText.setText(R.string.lib_attachment_voiceattachment_upload_notExist);
        statusText.setTextColor(0xFFFF3B30);
        uploadProcessText.setVisibility(View.GONE);
    }

    public void hideUploadState() {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.GONE);
    }

    public void showUploadProgress(int uploaded, int total) {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        statusText.setText("正在上传...");
        statusText.setTextColor(0xFF666666);
        uploadProcessText.setVisibility(View.VISIBLE);
        String processText = formatFileSize(uploaded)
                + "/" + formatFileSize(total);
        uploadProcessText.setText(processText);
        progressBar.setProgress(uploaded);
    }

    /**
     * Uses Objects.equals, so a null currentId matches an event whose id is also null.
     */
    private boolean isSameId(UploadAttachment att) {
        if (att == null) {
            return false;
        }
        return Objects.equals(currentId, att.getId());
    }

    @Override
    public void onClick(View view) {
        if (view == progressLayout) {
            // Asks the manager to act on the card's upload for this id and origin, then rereads
            // the status so the row reflects the result at once.
            AttachmentServices.getVoiceManager().setVoiceProgress(voiceAttachment, currentId, from);
            this.updateUploadStatus();
        } else if (view == modifyIcon) {
            showEditTitleDialog();
        }
    }

    /**
     * The edit field starts empty for a never-edited title, so the user does not see a generated
     * name. The OK button is then disabled until text is typed. Auto-dismiss is off, so the
     * positive handler dismisses the dialog itself. It writes the title only when it differs from
     * the one captured at opening, marks it edited and asks the manager to save it.
     */
    private void showEditTitleDialog() {
        final String originalTitle = voiceAttachment.getAtt_voice().getFileTitle();
        String content = originalTitle;
        if (voiceAttachment.getAtt_voice().getTitleEdited()==0){
            content = "";
        }
        // The dialog is reused between openings. Each opening replaces the TextWatcher on the
        // same EditText, so only one watcher runs.
        if (editDialog == null) {
            editDialog = new CustomDialog(context);
        }
        editDialog.setAutoDismiss(false);
        editDialog.setDialogTitle(R.string.lib_attachment_voiceattachment_update_title)
                .setInputText(content)
                .setPositiveButton(R.string.lib_attachment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = editDialog.getInputText();
                        if (!Objects.equals(title, originalTitle)) {
                            voiceAttachment.getAtt_voice().setFileTitle(title);
                            voiceAttachment.getAtt_voice().setTitleEdited(1);
                            // The raw input is shown here, unlike bindContent, which strips an
                            // audio extension from an edited title.
                            titleText.setText(title);
                            IAttVoiceManager manager = AttachmentServices.getVoiceManager();
                            manager.updateVoiceTitle(currentId, voiceAttachment);
                        }
                        editDialog.dismiss();
                    }
                }).setNegativeButton(R.string.lib_attachment_comment_cancle, null);
        if (voiceAttachment.getAtt_voice().getTitleEdited()==0){
            editDialog.getOkButton().setClickable(false);
            editDialog.getOkButton().setTextColor(Color.parseColor("#666666"));
        }
        if (titleWatcher != null) {
            editDialog.getContentEditText().removeTextChangedListener(titleWatcher);
        }
        titleWatcher = new TextWatcher() {

            // Holds the start index and inserted-character count of the last change, for
            // afterTextChanged to use.
            public static final int VOICE_TITLE_MAX_LENGTH = 16;

            public int start;
            public int count;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                start = i;
                count = i2;
            }

            // An empty field disables OK. Over 16 characters, the text typed after the insertion
            // point is kept and the head is cut to fit. For example, inserting "XY" at index 0 of
            // 15 characters gives start 0 and count 2, so lastStr is the 15 trailing characters,
            // headStr is "X", and the result has 16 characters with the cursor at 1. An insertion
            // at the end keeps the first 16 characters. The resulting setText re-enters this
            // method with 16 characters and changes nothing.
            @Override
            public void afterTextChanged(Editable editable) {

                String editStr = editable.toString();
                if (editable==null||CommonUtils2.isEmpty(editable.toString())){
                    editDialog.getOkButton().setClickable(false);
                    editDialog.getOkButton().setTextColor(Color.parseColor("#666666"));
                }else{
                    editDialog.getOkButton().setClickable(true);
                    editDialog.getOkButton().setTextColor(Color.parseColor("#ff0098fe"));
                    int max = VOICE_TITLE_MAX_LENGTH;
                    int toastStart = max;
                    if (editStr.length() > max) {
                        String lastStr = "";
                        if (start + count < toastStart) {
                            //如果说是通过中文等粘贴进来的文字,超出最大限制，那么最后一个汉字的index可能小于toastStart，要截取掉
                            lastStr = editStr.substring(start + count);
                        }
                        String headStr = editStr.substring(0, max - lastStr.length());
                        editDialog.getContentEditText().setText(headStr + lastStr);
                        editDialog.getContentEditText().setSelection(headStr.length());
                        Toast toast = createToast(context, "最多输入" + max + "个字");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        };
        editDialog.getContentEditText().addTextChangedListener(titleWatcher);
        editDialog.show();
        // The keyboard is requested 150 ms after show so the dialog's window and its edit text
        // exist before focus is asked for; the Handler posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(editDialog.getContentEditText());
            }
        }, 150);
    }

    /**
     * Builds a toast with a custom text view that is padded, white on the toast background and
     * capped at screen width minus 40 dp. The caller in the title watcher overrides the bottom
     * gravity set here with center.
     */
    private Toast createToast(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        TextView toastView = new TextView(context);
        toastView.setText(text);
        toastView.setBackgroundResource(R.drawable.lib_attachment_bg_toast);
        toastView.setTextSize(14);
        toastView.setPadding(ScreenUtils.dpToPx(context, 12),
                ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 12),
                ScreenUtils.dpToPx(context, 10));
        toastView.setTextColor(0XFFFFFFFF);
        toastView.setMaxWidth(ScreenUtils.getScreenWidth(context)
                - ScreenUtils.dpToPx(context, 40));
        toastView.setGravity(Gravity.CENTER);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public interface PlaylistCallback {
        List<Attachment> getAttachmentList();
    }

    /**
     * Clears voiceAttachment first so a failed resolution never leaves the previous binding's
     * attachment in place. Type 26 is used as is when it has voice data, and type 18 goes through
     * the manager; anything else leaves it null.
     */
    private void loadAttachment() {
        voiceAttachment = null;
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 26 && attachment.getAtt_voice() != null) {
            voiceAttachment = attachment;
        } else if (attachment.getAttachmentType() == 18) {
            // 类型18的附件需转换为语音附件
            voiceAttachment = AttachmentServices.getManager().resolveAttachment(attachment);
        }
    }

    /**
     * The checks run in order: status 2 shows not-exist. A voice with either object id hides the
     * row. Otherwise the manager's result decides: 1 shows failed, 0 shows waiting, and any other
     * value shows not uploaded in red. Unlike the show methods, this method does not check
     * showProgress itself.
     */
    private void updateUploadStatus() {
        AttVoice voice = voiceAttachment.getAtt_voice();
        if (voice.getStatus()==2){
            showUploadNotExist();
            return;
        }
        if (CommonUtils2.isEmpty(voice.getObjectId2()) && CommonUtils2.isEmpty(voice.getObjectId())) {
            IAttVoiceManager manager = AttachmentServices.getVoiceManager();
            int result = manager.getVoiceStatus(voiceAttachment, from, currentId);
            if (result == 1) {
                showUploadFailed();
            } else {
                if (result == 0) {
                    progressLayout.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.lib_attachment_voiceattachment_wait_upload);
                    statusText.setTextColor(0xFF666666);
                    uploadProcessText.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.lib_attachment_voiceattachment_unupload);
                    statusText.setTextColor(0xFFFF3B30);
                    uploadProcessText.setVisibility(View.GONE);
                }
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the text after the last dot only when it is one of the listed audio extensions,
     * compared case-sensitively. "memo.m4a" becomes "memo", while "memo.M4A", "notes.txt" and
     * ".mp3" are returned unchanged, the last because its dot is at index 0.
     */
    private String stripAudioExtension(String name) {
        if (CommonUtils2.isBlank(name)) {
            return name;
        }
        int start = name.lastIndexOf(".");
        if (start <= 0) {
            return name;
        }
        String ext = name.substring(start + 1);
        if (Objects.equals("mp3", ext) || Objects.equals("wav", ext) || Objects.equals("ogg", ext)
                || Objects.equals("amr", ext) || Objects.equals("mp3pro", ext) || Objects.equals("ra", ext)
                || Objects.equals("rma", ext) || Objects.equals("real", ext) || Objects.equals("midi", ext)
                || Objects.equals("mid", ext) || Objects.equals("mod", ext) || Objects.equals("flac", ext)
                || Objects.equals("ape", ext) || Objects.equals("aac", ext) || Objects.equals("aiff", ext)
                || Objects.equals("m4a", ext) || Objects.equals("wav", ext) || Objects.equals("wma", ext)) {
            return name.substring(0, start);
        }
        return name;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }
}
