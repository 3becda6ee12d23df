package app.home.channelfilter;

import com.elnoren.mobile.group.Group;

/**
 * Told how joining a group from the home page went: joined at once, an application sent for
 * approval, refused by the group, or the request itself failed.
 */
public interface GroupJoinListener {

    void onJoined();

    void onApplySent(Group group, String message);

    void onJoinFailed(String message);

    void onRequestFailed(String message);
}
