/*
 * Pairs a reward total with a user list; nothing here keeps rewardCount equal to the list size.
 */
package com.elnoren.mobile.group.bean;

import java.util.List;

public class RewardUserInfo {

    private int rewardCount;
    private List<RewardListUserBean> rewardLists;

    public int getRewardCount() {
        return rewardCount;
    }

    public List<RewardListUserBean> getRewardLists() {
        return rewardLists;
    }
}
