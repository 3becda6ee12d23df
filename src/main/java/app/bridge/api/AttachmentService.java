/*
 * Declares the attachment operations other modules reach through one interface, with one shared
 * default instance. Most results come back as return values. The user token instead arrives
 * through an Observer, and a VoiceListProvider can be registered to supply voice attachments.
 */
package app.bridge.api;

import android.arch.lifecycle.Observer;
import android.content.Context;
import app.network.Resource2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.model.Account;
import java.util.List;

/**
 * Seam: Converts, plays, opens and edits the attachments of notes and editors.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface AttachmentService {

    void removeMark(Attachment attachment, String editorId, int from);
    void removeVoice(Attachment attachment, String editorId, int from);
    boolean isConvertible(AttDalneTiaFile file);
    boolean isTranscodable(AttDalneTiaFile file);
    boolean isImage(AttDalneTiaFile file);
    boolean isVideo(AttDalneTiaFile file);
    /**
     * The token is delivered to the observer rather than returned; DEFAULT never calls it, so a
     * caller waiting on it gets no answer.
     */
    void fetchUserToken(Context context, Observer<Resource2<UserToken>> observer);
    Attachment toPlayableAttachment(Attachment attachment);
    void playVoiceList(Context context, List<PlayVoiceAttachment> attachments, int index, int[][] ranges);
    /**
     * DEFAULT drops the provider, so getVoiceList is never called through it.
     */
    void setVoiceListProvider(VoiceListProvider provider);
    void openAttachment(Context context, Attachment attachment);
    void saveVoice(Attachment voice);
    /**
     * These overloads are chosen at compile time by the argument's declared type, not by its
     * runtime class.
     */
    Attachment toAttachment(DalneTiaFile1 file);
    Attachment toAttachment(ConversationInfo conversation);
    Attachment toAttachment(Topic topic);
    Attachment toAttachment(Group group);
    Attachment toAttachment(NoteBook notebook);
    /**
     * note is typed Object, so any value compiles here and an implementation has to check its type
     * at run time; convert takes its resource the same way.
     */
    Attachment toAttachment(Context context, Object note, Account account);
    Attachment convert(Object resource, Account account);
    Attachment createAttachment(TopicFolder folder, Group group);

    /** Supplies the voice attachments to play next. */
    interface VoiceListProvider {
        /**
         * Nested in an interface, this type is implicitly public and static.
         */
        List<Attachment> getVoiceList();
    }

    /**
     * Interface fields are implicitly public static final, so this one instance is shared by every
     * user of DEFAULT.
     */
    AttachmentService DEFAULT = new NoOpAttachmentService();

    /**
     * Holds no fields, so the one shared instance carries no state between callers or threads.
     */
    class NoOpAttachmentService implements AttachmentService {
        @Override public void removeMark(Attachment attachment, String editorId, int from) { }
        @Override public void removeVoice(Attachment attachment, String editorId, int from) { }
        @Override public boolean isConvertible(AttDalneTiaFile file) { return false; }
        @Override public boolean isTranscodable(AttDalneTiaFile file) { return false; }
        @Override public boolean isImage(AttDalneTiaFile file) { return false; }
        @Override public boolean isVideo(AttDalneTiaFile file) { return false; }
        @Override public void fetchUserToken(Context context, Observer<Resource2<UserToken>> observer) { }
        @Override public Attachment toPlayableAttachment(Attachment attachment) { return null; }
        @Override public void playVoiceList(Context context, List<PlayVoiceAttachment> attachments, int index, int[][] ranges) { }
        @Override public void setVoiceListProvider(VoiceListProvider provider) { }
        @Override public void openAttachment(Context context, Attachment attachment) { }
        @Override public void saveVoice(Attachment voice) { }
        @Override public Attachment toAttachment(DalneTiaFile1 file) { return null; }
        @Override public Attachment toAttachment(ConversationInfo conversation) { return null; }
        @Override public Attachment toAttachment(Topic topic) { return null; }
        @Override public Attachment toAttachment(Group group) { return null; }
        @Override public Attachment toAttachment(NoteBook notebook) { return null; }
        @Override public Attachment toAttachment(Context context, Object note, Account account) { return null; }
        @Override public Attachment convert(Object resource, Account account) { return null; }
        @Override public Attachment createAttachment(TopicFolder folder, Group group) { return null; }
    }
}
