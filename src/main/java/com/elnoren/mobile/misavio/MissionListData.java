/*
 * Pairs a MissionGroup with the list of tasks under it, each task held as an Attachment. Both are
 * plain settable references, and the list is stored as given, without a copy.
 */
package com.elnoren.mobile.misavio;

import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * 一个任务分组和它下面的任务(附件形式)
 */
public class MissionListData {
    private MissionGroup missionGroup;
    private List<Attachment> missionList;

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public List<Attachment> getMissionList() {
        return missionList;
    }

    public void setMissionList(List<Attachment> missionList) {
        this.missionList = missionList;
    }
}
