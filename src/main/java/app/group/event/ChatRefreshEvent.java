package app.group.event;

import com.elnoren.mobile.group.Topic;

/**
 * Asks the open topic and chat lists to reload. The action names what changed ("all" reloads
 * everything); orders carries the new sort order when the action is a reordering.
 */
public class ChatRefreshEvent {

    private String action;
    private int orders;
    private Topic topic;

    public ChatRefreshEvent() {
        this("all");
    }

    public ChatRefreshEvent(String action) {
        this.action = action;
    }

    public ChatRefreshEvent(String action, int orders) {
        this.action = action;
        this.orders = orders;
    }

    public String getAction() {
        return action;
    }

    public int getOrders() {
        return orders;
    }

    /** The topic the change is about (a checked topic leaving the review list), or null. */
    public Topic getTopic() {
        return topic;
    }
}
