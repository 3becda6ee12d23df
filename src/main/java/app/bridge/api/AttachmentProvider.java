/*
 * Declares factories that each produce an Attachment from one source type: a DalneTiaFile1,
 * ConversationInfo, Group, Topic, TopicFolder with its Group, NoteBook, Note or NoteInfo with a
 * Context, a Resource with an Account, or an existing Attachment through copyAttachment. Alongside
 * them are actions that send an attachment, start contact chats and conversations, open a
 * UserProfile and play a PlayVoiceAttachment list. There is also a ConversationCallback setter and
 * an activity-result hook that returns a boolean. toLiveAttachment turns an Attachment into
 * LiveData for observers.
 */
package app.bridge.api;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.api.playlist.ConversationCallback;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

public interface AttachmentProvider {

    /**
     * Observers get LiveData rather than a plain value; the no-op version returns null, not an
     * empty LiveData, so calling observe on its result throws a NullPointerException.
     */
    LiveData<Attachment> toLiveAttachment(Context context, Attachment attachment);

    Attachment fromCloudFile(DalneTiaFile1 file);

    void sendAttachment(Context context, Attachment attachment);

    Attachment fromConversation(ConversationInfo info);

    Attachment fromGroup(Group group);

    Attachment fromTopic(Topic topic);

    Attachment fromNoteBook(NoteBook noteBook);

    Attachment fromNote(Context context, Note note, Account account);

    Attachment copyAttachment(Attachment attachment);

    Attachment fromResource(Resource resource, Account account);

    Attachment fromTopicFolder(TopicFolder topicFolder, Group group);

    Attachment fromNoteInfo(Context context, NoteInfo noteInfo);

    /**
     * Takes both an Activity and a Fragment, like the launch methods across this package, plus an
     * options Bundle and an int action.
     */
    void launchContactChat(Activity activity, Fragment fragment,
                          ContactPersonInfo info, Bundle options, int action);

    void launchConversation(Activity activity, ConversationInfo info);

    void openProfile(Context context, UserProfile profile);

    /**
     * startIndex and loopOptions, a two-dimensional int array, are passed along with the voice
     * list; the no-op version reads none of them.
     */
    void showVoiceList(Context context, List<PlayVoiceAttachment> voices,
                      int startIndex, int[][] loopOptions);

    void setConversationCallback(ConversationCallback callback);

    /**
     * The parameters match Activity.onActivityResult, so a host can forward the same three values
     * it receives there.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    AttachmentProvider DEFAULT = new NoOpAttachmentProvider();

    /**
     * Every factory, copyAttachment and toLiveAttachment return null, and handleActivityResult
     * returns false; the action methods ignore their arguments and never call back.
     */
    class NoOpAttachmentProvider implements AttachmentProvider {
        @Override public LiveData<Attachment> toLiveAttachment(Context context, Attachment attachment) { return null; }
        @Override public Attachment fromCloudFile(DalneTiaFile1 file) { return null; }
        @Override public void sendAttachment(Context context, Attachment attachment) { /* no-op */ }
        @Override public Attachment fromConversation(ConversationInfo info) { return null; }
        @Override public Attachment copyAttachment(Attachment attachment) { return null; }
        @Override public Attachment fromNote(Context context, Note note, Account account) { return null; }
        @Override public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) { return null; }
        @Override public Attachment fromGroup(Group group) { return null; }
        @Override public Attachment fromResource(Resource resource, Account account) { return null; }
        @Override public Attachment fromTopic(Topic topic) { return null; }
        @Override public Attachment fromTopicFolder(TopicFolder topicFolder, Group group) { return null; }
        @Override public Attachment fromNoteBook(NoteBook noteBook) { return null; }
        @Override public void launchContactChat(Activity activity, Fragment fragment, ContactPersonInfo info, Bundle options, int action) { /* no-op */ }
        @Override public void launchConversation(Activity activity, ConversationInfo info) { /* no-op */ }
        @Override public void openProfile(Context context, UserProfile profile) { /* no-op */ }
        @Override public void showVoiceList(Context context, List<PlayVoiceAttachment> voices, int startIndex, int[][] loopOptions) { /* no-op */ }
        @Override public void setConversationCallback(ConversationCallback callback) { /* no-op */ }
        @Override public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    }
}
