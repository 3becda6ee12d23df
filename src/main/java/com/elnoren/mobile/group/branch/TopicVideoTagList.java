/*
 * Holds a list of video tag entries behind one getter, with no setter.
 */
package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicVideoTagInfo;
import java.util.List;

public class TopicVideoTagList {

    private List<TopicVideoTagInfo> list;

    public List<TopicVideoTagInfo> getList() {
        return list;
    }
}
