package app.core.study.group.event;

/** The group's profile changed; open group pages reload it. */
public class GroupRefreshEvent {
}
