/*
 * Receives live status updates; LiveAttachmentManager may deliver null here.
 */
package app.attachment.ui.callback;

public interface LiveStatusListener {

    void onLiveStatusChanged(LiveStatusInfo status);

}
