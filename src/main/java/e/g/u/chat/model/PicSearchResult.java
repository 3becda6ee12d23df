/*
 * Holds picture search hits that fall inside a time window, together with the keyword that
 * produced them.
 */
package e.g.u.chat.model;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;

import java.util.ArrayList;
import java.util.List;

public class PicSearchResult {

    public String keyword;
    public List<ChatRecordSearchByPicItemBean> items = new ArrayList<>();
    public long startTime;
    public long endTime;


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<ChatRecordSearchByPicItemBean> getItems() {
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

    public void setItems(List<ChatRecordSearchByPicItemBean> items) {
        this.items = items;
    }

    /**
     * Uses the same half-open test as the attachment search: time must be at least startTime and
     * below endTime. While both bounds are 0 nothing is added. Returns whether the bean was added.
     */
    public boolean addIfInRange(ChatRecordSearchByPicItemBean bean) {
        long time = bean.getTime();
        if (time >= startTime && time < endTime) {
            items.add(bean);
            return true;
        }
        return false;
    }
}
