package app.bridge.impl;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

import app.attachment.AttachmentOpener;
import app.bridge.api.AttachmentProvider;
import app.bridge.api.AttachmentService;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.network.ApiClients;
import app.network.Resource2;
import app.registry.ServiceRegistry;
import okhttp3.Interceptor;

/**
 * Attachment conversions go to the attachment provider slot (D, ForwardBridgeImpl); cloud-file kinds to
 * DalneTiaUtils; voice playback to VoiceHelper; opening to AttachmentOpener.
 */
public class AttachmentServiceImpl implements AttachmentService {

    private VoiceListProvider voiceListProvider;

    private static AttachmentProvider provider() {
        return ServiceRegistry.getAttachmentProvider();
    }

    /** Video attachments (type 29) are uploaded by VideoUploader; nothing to undo for them here yet. */
    @Override
    public void removeMark(Attachment attachment, String editorId, int from) {
    }

    /** Voice attachments (type 26) are uploaded by VoiceUploadManager; nothing to undo for them here yet. */
    @Override
    public void removeVoice(Attachment attachment, String editorId, int from) {
    }

    /** Office and PDF files are converted for preview. */
    @Override
    public boolean isConvertible(AttDalneTiaFile file) {
        if (file == null) {
            return false;
        }
        DalneTiaFile1 f = new DalneTiaFile1();
        f.setName(file.getName());
        f.setSuffix(file.getSuffix());
        return DalneTiaUtils.isOfficeOrPdf(f);
    }

    /** Videos are transcoded. */
    @Override
    public boolean isTranscodable(AttDalneTiaFile file) {
        return DalneTiaUtils.isVideo(file);
    }

    @Override
    public boolean isImage(AttDalneTiaFile file) {
        return DalneTiaUtils.isImageAttachment(file);
    }

    @Override
    public boolean isVideo(AttDalneTiaFile file) {
        return DalneTiaUtils.isVideoAttachment(file);
    }

    /** The cloud disk's user token (api/token/uservalid), delivered to the observer. */
    @Override
    public void fetchUserToken(Context context, Observer<Resource2<UserToken>> observer) {
        LiveData<Resource2<UserToken>> live = ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .getUserTokenLive();
        if (context instanceof LifecycleOwner) {
            live.observe((LifecycleOwner) context, observer);
        } else {
            live.observeForever(observer);
        }
    }

    /** A cloud audio attachment as a playable voice attachment, or null when it is not audio. */
    @Override
    public Attachment toPlayableAttachment(Attachment attachment) {
        return DalneTiaUtils.dalneTiaFileToAudioAttachment(attachment);
    }

    /** Plays the voices from index on; ranges hold {index, start ms} pairs for VoiceHelper. */
    @Override
    public void playVoiceList(Context context, List<PlayVoiceAttachment> voices, int index, int[][] ranges) {
        if (!(context instanceof Activity) || voices == null) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (PlayVoiceAttachment v : voices) {
            if (v != null && v.getAttachment() != null) {
                attachments.add(v.getAttachment());
            }
        }
        VoiceHelper.getInstance().play((Activity) context, attachments, index, ranges);
    }

    @Override
    public void setVoiceListProvider(VoiceListProvider provider) {
        this.voiceListProvider = provider;
    }

    public VoiceListProvider getVoiceListProvider() {
        return voiceListProvider;
    }

    @Override
    public void openAttachment(Context context, Attachment attachment) {
        AttachmentOpener.openAttachment(context, attachment);
    }

    @Override
    public void saveVoice(Attachment voice) {
        // Open: the target of saving a recorded voice is not known from the callers.
    }

    @Override
    public Attachment toAttachment(DalneTiaFile1 file) {
        return provider().fromCloudFile(file);
    }

    @Override
    public Attachment toAttachment(ConversationInfo conversation) {
        return provider().fromConversation(conversation);
    }

    @Override
    public Attachment toAttachment(Topic topic) {
        return provider().fromTopic(topic);
    }

    @Override
    public Attachment toAttachment(Group group) {
        return provider().fromGroup(group);
    }

    @Override
    public Attachment toAttachment(NoteBook notebook) {
        return provider().fromNoteBook(notebook);
    }

    @Override
    public Attachment toAttachment(Context context, Object note, Account account) {
        return note instanceof Note ? provider().fromNote(context, (Note) note, account) : null;
    }

    @Override
    public Attachment convert(Object resource, Account account) {
        return resource instanceof Resource ? provider().fromResource((Resource) resource, account) : null;
    }

    @Override
    public Attachment createAttachment(TopicFolder folder, Group group) {
        return provider().fromTopicFolder(folder, group);
    }
}
