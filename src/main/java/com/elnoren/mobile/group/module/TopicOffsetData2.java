package com.elnoren.mobile.group.module;

import com.elnoren.mobile.group.Topic;

/** A page of topics read by offset (the cached form of a topic list page). */
public class TopicOffsetData2 extends TopicOffsetData<Topic> {
}
