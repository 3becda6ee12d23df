/*
 * A process-wide AttachmentVoiceController that routes voice upload work to VideoUploader.
 * Observers are wrapped in ForwardingUploadListener, kept in a set and registered with the
 * uploader. Removal matches wrappers by the identity of the original observer and unregisters each
 * match. Queuing and status queries pass straight through to the uploader with the same arguments.
 */
package app.attachment.ui.live;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.ui.callback.AttachmentVoiceController;
import app.attachment.ui.callback.UploadObserver;
import app.lifecycle.AppManager;
import app.video.upload.VideoUploader;

import java.util.HashSet;
import java.util.Iterator;

public class VoiceAttachmentController implements AttachmentVoiceController {

    /**
     * Created lazily by getInstance; volatile lets the double-checked locking publish a fully
     * built instance.
     */
    public static volatile VoiceAttachmentController INSTANCE;

    public Context context;
    /**
     * One wrapper per addVoiceListener call; VideoUploader holds the wrappers, so this set is the
     * only way to find them again for removal.
     */
    public HashSet<ForwardingUploadListener> listeners = new HashSet<>();

    public VoiceAttachmentController() {
        this.context = AppManager.getInstance().application();
    }

    public static VoiceAttachmentController getInstance() {
        if (INSTANCE == null) {
            synchronized (VoiceAttachmentController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoiceAttachmentController();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void addVoiceListener(UploadObserver listener) {
        ForwardingUploadListener forwardUploadListener = new ForwardingUploadListener(listener);
        listeners.add(forwardUploadListener);
        VideoUploader.getInstance(context).addListener(forwardUploadListener);
    }

    @Override
    public void setVoiceProgress(Attachment attachment, String uuid, int progress) {
        // Hands the attachment, uuid and progress to VideoUploader's enqueueVideoAttachment.
        VideoUploader.getInstance(context).enqueueVideoAttachment(attachment, uuid, progress);
    }

    @Override
    public int getVoiceStatus(Attachment attachment, int progress, String uuid) {
        return VideoUploader.getInstance(context).getUploadStatus(attachment, progress, uuid);
    }

    @Override
    public void removeVoiceListener(UploadObserver listener) {
        // Reference comparison on the wrapped observer. Every matching wrapper is removed through
        // the iterator, so the loop stays valid, and is then unregistered from the uploader.
        Iterator<ForwardingUploadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ForwardingUploadListener adapter = iterator.next();
            if (adapter.getListener() == listener) {
                iterator.remove();
                VideoUploader.getInstance(context).removeListener(adapter);
            }
        }
    }
}
