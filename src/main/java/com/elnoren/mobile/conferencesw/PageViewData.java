/*
 * Ordered list of UserStatusData that can tell whether another list holds a different sequence of
 * users.
 */
package com.elnoren.mobile.conferencesw;

import java.util.ArrayList;

public class PageViewData extends ArrayList<UserStatusData> {

    /**
     * Returns true for a null list, a different size, a null entry at any index, or a uid mismatch
     * at the same position. For example, uids [1,2] and [2,1] count as changed, while the same
     * uids with different status do not.
     */
    public boolean isChangeUser(PageViewData other) {
        if (other == null) {
            return true;
        }
        if (this.size() != other.size()) {
            return true;
        }
        for (int i = 0; i < this.size(); i++) {
            UserStatusData selfData = this.get(i);
            UserStatusData otherData = other.get(i);
            if (selfData == null || otherData == null) {
                return true;
            }
            if (selfData.getUid() != otherData.getUid()) {
                return true;
            }
        }
        return false;
    }
}
