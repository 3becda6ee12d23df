package app.study.social.contacts.select;

import app.contacts.select.FollowerListFragment;

/**
 * The following/followers list of another account (argument "user"), as PersonAttentionActivity opens it: the same
 * list as {@link FollowerListFragment} ("isfollower", "ui_flag").
 */
public class LessonMeetingState extends FollowerListFragment {
}
