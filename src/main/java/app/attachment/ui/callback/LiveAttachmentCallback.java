/*
 * Lets the attachment UI subscribe to and unsubscribe from a live course's status, read its info
 * or current status, and get a placeholder status.
 */
package app.attachment.ui.callback;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public interface LiveAttachmentCallback {

    void subscribeLiveStatus(AttChatCourse topItem, LiveStatusListener listener);

    void unsubscribeLiveStatus(LiveStatusListener listener);

    LiveInfo getLiveInfo(AttChatCourse topItem);

    LiveStatusInfo getLiveStatus(AttChatCourse topItem);

    LiveStatusInfo createEmptyLiveStatus();
}
