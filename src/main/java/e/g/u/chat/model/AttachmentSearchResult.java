/*
 * Holds attachment search hits that fall inside a time window, together with the keyword that
 * produced them.
 */
package e.g.u.chat.model;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;

import java.util.ArrayList;
import java.util.List;

public class AttachmentSearchResult {

    public String keyword;
    public List<ChatRecordSearchByAttachmentBean> items = new ArrayList<>();
    public long startTime;
    public long endTime;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<ChatRecordSearchByAttachmentBean> getItems() {
        return items;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setItems(List<ChatRecordSearchByAttachmentBean> items) {
        this.items = items;
    }

    /**
     * The window is half-open: with startTime 100 and endTime 200, a bean at 100 is added and one
     * at 200 is refused. While both bounds are still 0, no time can pass the test. Returns whether
     * the bean was added.
     */
    public boolean addIfInRange(ChatRecordSearchByAttachmentBean bean) {
        long time = bean.getTime();
        if (time >= startTime && time < endTime) {
            items.add(bean);
            return true;
        }
        return false;
    }
}
