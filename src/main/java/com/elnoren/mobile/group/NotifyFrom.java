package com.elnoren.mobile.group;

/** Which screen a change of a group or topic came from, so that screen can skip its own change. */
public enum NotifyFrom {
    GROUPINFO, TOPICBODY, TOPICLIST
}
