/*
 * Pairs a NoticeInfo with an int type, with constants for types 1 to 4 that the type is not
 * checked against. The one-argument constructor leaves notice null, so getNotice returns null for
 * items built that way.
 */
package notice.model;

import com.elnoren.mobile.notify.NoticeInfo;

public class NoticeItem {

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public int type;

    public NoticeInfo notice;


    public NoticeItem(NoticeInfo notice, int type) {
        this.notice = notice;
        this.type = type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public NoticeItem(int type) {
        this.type = type;
    }
}
