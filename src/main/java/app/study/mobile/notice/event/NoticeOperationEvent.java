/*
 * An immutable event carrying a notice and an operation code. Both are fixed in the constructor
 * and only read back through the getters.
 */
package app.study.mobile.notice.event;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * A notice was deleted (operation 1) or edited (operation 2).
 */
public class NoticeOperationEvent {
    private final NoticeInfo notice;
    private final int operation;

    public NoticeOperationEvent(NoticeInfo notice, int operation) {
        this.notice = notice;
        this.operation = operation;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public int getOperation() {
        return operation;
    }
}
