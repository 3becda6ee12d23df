/*
 * Gives an empty body to each EMGroupChangeListener callback listed here. A listener can then be
 * written as a subclass that overrides only the events it needs. Nothing is stored and no call
 * order is required.
 */
package app.chat.adapter;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMMucSharedFile;

import java.util.List;

/**
 * A group change listener that ignores every change; subclasses take the ones they handle.
 */
public abstract class GroupChangeAdapter implements EMGroupChangeListener {
    /**
     * Invitation and join-request events are ignored unless a subclass overrides them.
     */
    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
    }

    @Override
    public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {
    }

    @Override
    public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
    }

    @Override
    public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
    }

    @Override
    public void onInvitationAccepted(String groupId, String invitee, String reason) {
    }

    @Override
    public void onInvitationDeclined(String groupId, String invitee, String reason) {
    }

    /**
     * Removal and destruction of a group also do nothing here, so a subclass that must react when
     * it loses a group has to override these.
     */
    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }

    @Override
    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
    }

    /**
     * muteExpire is passed through from the SDK; this class never reads it.
     */
    @Override
    public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
    }

    @Override
    public void onMuteListRemoved(String groupId, List<String> mutes) {
    }

    /**
     * Admin and owner changes are ignored as well.
     */
    @Override
    public void onAdminAdded(String groupId, String administrator) {
    }

    @Override
    public void onAdminRemoved(String groupId, String administrator) {
    }

    @Override
    public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
    }

    @Override
    public void onMemberJoined(String groupId, String member) {
    }

    @Override
    public void onMemberExited(String groupId, String member) {
    }

    @Override
    public void onAnnouncementChanged(String groupId, String announcement) {
    }

    /**
     * Shared-file events pass the whole file when one is added but only its id when one is
     * deleted.
     */
    @Override
    public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
    }

    @Override
    public void onSharedFileDeleted(String groupId, String fileId) {
    }
}
