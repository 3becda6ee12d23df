/*
 * Builds comma-separated id strings for flower requests and copies returned flower counts onto
 * contact records.
 */
package app.flower.petal;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.util2.CommonUtils2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFlowerUtils {

    /**
     * Joins the list with commas and trims the trailing one, so [a, b] gives a,b. Null or empty
     * input gives an empty string.
     */
    public static String joinStrings(List<String> puids) {
        String ids = "";
        if (puids == null) {
            return ids;
        }
        Iterator<String> iterator = puids.iterator();
        while (iterator.hasNext()) {
            String puid = iterator.next();
            ids += puid + ",";
        }
        if (!CommonUtils2.isBlank(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Joins like joinStrings but skips users whose puid is blank, so [x, blank, y] gives x,y.
     */
    public static String joinPuids(List<ContactPersonInfo> users) {
        String ids = "";
        if (users == null) {
            return ids;
        }
        for (ContactPersonInfo u : users) {
            if (CommonUtils2.isBlank(u.getPuid())) {
                continue;
            }
            ids += u.getPuid() + ",";
        }
        if (!CommonUtils2.isBlank(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Each flower updates the first user whose uid or puid equals its own, fills in whichever id
     * that user lacks and sets the flower count; the loop then moves to the next flower. Users are
     * changed in place, because the copied list holds the same objects. A user matched by several
     * flowers keeps the last one's count.
     */
    public static void mergeFlowerData(List<ContactPersonInfo> users, List<UserFlower> flowers) {
        List<ContactPersonInfo> items = new ArrayList<>(users);
        for (UserFlower f : flowers) {
            for (ContactPersonInfo user : items) {
                if (StringUtils3.isEqual(user.getUid(), f.getUid()) ||
                    StringUtils3.isEqual(user.getPuid(), f.getPuid())) {
                    if (StringUtils3.isEmpty(user.getPuid())) {
                        user.setPuid(f.getPuid());
                    }
                    if (StringUtils3.isEmpty(user.getUid())) {
                        user.setUid(f.getUid());
                    }
                    user.setUserFlowerData(f.getCount());
                    break;
                }
            }
        }
    }
}
