/*
 * Read-only view of a live course's counters, flags, raw status and status code.
 */
package app.attachment.ui.callback;

public interface LiveStatusInfo{

    int getReviewCount();

    int getForward();

    int getIsDelete();

    int getIfreview();

    Object getRawStatus();

    int getReward();

    int getLiveStatusCode();

}
