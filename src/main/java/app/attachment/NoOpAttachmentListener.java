package app.attachment;

import android.content.Context;
import android.widget.TextView;

import app.attachment.ui.callback.AttachmentListener;
import app.attachment.ui.callback.AttachmentVoiceController;
import app.attachment.ui.callback.LiveAttachmentCallback;
import app.attachment.ui.callback.LiveInfo;
import app.attachment.ui.callback.LiveStatusInfo;
import app.attachment.ui.callback.LiveStatusListener;
import app.attachment.ui.callback.ProgressListener;
import app.attachment.ui.callback.UploadObserver;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;

public class NoOpAttachmentListener implements AttachmentListener{

    @Override
    public void onAttachmentEdit(Context context, Attachment attachment) {

    }

    @Override
    public void onAttachmentOpen(Context context, Attachment attachment) {

    }

    @Override
    public void onAttachmentDownloadStart(Context context, String dir, String taskName, int fileType) {

    }

    @Override
    public void onAttachmentShare(Context context, String title, String desc) {

    }

    /**
     * Returns null, so callers have no live callback to subscribe through and must check before
     * use.
     */
    @Override
    public LiveAttachmentCallback getLiveAttachmentCallback() {
        return null;
    }

    /**
     * Always false, so a caller that gates attachment display on this shows nothing.
     */
    @Override
    public boolean canShowAttachment(Context context) {
        return false;
    }

    @Override
    public int getAttachmentStatus(String taskId) {
        return 0;
    }

    /**
     * Returns null rather than the attachment passed in, so callers cannot rely on getting their
     * input back.
     */
    @Override
    public Attachment resolveAttachment(Attachment attachment) {
        return null;
    }

    @Override
    public void bindAttachmentText(TextView textView, String content) {

    }

    @Override
    public void onAttachmentSelected(Attachment attachment) {

    }

    /**
     * Returns null, not EmptyAttachmentVoiceHelper.INSTANCE, even though that helper implements
     * AttachmentVoiceController.
     */
    @Override
    public AttachmentVoiceController getVoiceController() {
        return null;
    }

    @Override
    public boolean isVoiceEnabled() {
        return false;
    }

    @Override
    public IAttVoiceManager getVoiceManager() {
        return null;
    }

    @Override
    public int checkDalneTiaFile(Context context, AttDalneTiaFile attDalneTiaFile) {
        return 0;
    }

    @Override
    public boolean isAttachmentLocal(Attachment attachment) {
        return false;
    }

    @Override
    public void onAttachmentRemove(Context context, Attachment attachment) {

    }

    @Override
    public void onAttachmentDelete(Context context, Attachment attachment) {

    }

    /**
     * One object fills three roles at once: voice upload controller, voice player manager and
     * live-course callback. Each method is empty or returns null or 0.
     */
    public static class EmptyAttachmentVoiceHelper implements AttachmentVoiceController, IAttVoiceManager, LiveAttachmentCallback{
        /**
         * Created once when the class is loaded and shared by every caller. getInstance returns
         * this same object.
         */
        public static final EmptyAttachmentVoiceHelper INSTANCE = new EmptyAttachmentVoiceHelper();


        @Override
        public void subscribeLiveStatus(AttChatCourse attChatCourse, LiveStatusListener listener) {

        }

        @Override
        public void unsubscribeLiveStatus(LiveStatusListener listener) {

        }

        @Override
        public LiveInfo getLiveInfo(AttChatCourse attChatCourse) {
            return null;
        }

        @Override
        public LiveStatusInfo getLiveStatus(AttChatCourse attChatCourse) {
            return null;
        }

        /**
         * Returns null, unlike LiveAttachmentManager, which returns a placeholder status with code
         * -1.
         */
        @Override
        public LiveStatusInfo createEmptyLiveStatus() {
            return null;
        }

        public static EmptyAttachmentVoiceHelper getInstance() {
            return INSTANCE;
        }

        @Override
        public void addVoiceListener(UploadObserver listener) {

        }

        @Override
        public void setVoiceProgress(Attachment attachment, String noteId, int noteType) {

        }

        /**
         * Always reports upload status 0, whatever attachment, progress or uuid is passed.
         */
        @Override
        public int getVoiceStatus(Attachment attachment, int progress, String uuid) {
            return 0;
        }

        @Override
        public void removeVoiceListener(UploadObserver listener) {

        }

        @Override
        public void stopIfPlaying(Attachment attachment) {

        }

        @Override
        public void onVoiceClick(ViewAttachmentNewVoice view, Attachment attachment) {

        }

        /**
         * Returns null, not a VoicePlayStatus constant, so callers comparing against STOP or PLAY
         * must handle null first.
         */
        @Override
        public IAttVoiceManager.VoicePlayStatus getPlayStatus(Attachment attachment) {
            return null;
        }

        @Override
        public void removeProgressListener(ProgressListener listener) {

        }

        @Override
        public void addProgressListener(ProgressListener listener) {

        }

        @Override
        public void removeUploadObserver(UploadObserver listener) {

        }

        @Override
        public void updateVoiceTitle(String videoUuid, Attachment attachment) {

        }

        @Override
        public void addUploadObserver(UploadObserver listener) {

        }



    }
}
