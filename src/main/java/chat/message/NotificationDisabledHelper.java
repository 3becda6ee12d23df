/*
 * Stores lists of IDs whose notifications are disabled as comma-joined strings in SharedPrefs.
 * There is one fixed key for groups, one for users, and a per-uid key for groups. Each setter
 * joins a list and stores it. Each getter reads the string, defaulting to "", and splits it back,
 * so a list round-trips as long as no ID is empty or contains a comma.
 */
package chat.message;

import android.content.Context;
import android.text.TextUtils;

import app.util2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class NotificationDisabledHelper extends SharedPrefs {

    public static List<String> getDisabledGroups(Context context) {
        String groupsStr = SharedPrefs.getString(context, "GroupsOfNotificationDisabled", "");
        return split(groupsStr);
    }

    public static List<String> getDisabledUsers(Context context) {
        String usersStr = SharedPrefs.getString(context, "UsersOfNotificationDisabled", "");
        return split(usersStr);
    }

    public static void setDisabledGroups(Context context, List<String> groups) {
        String groupsStr = join(groups);
        SharedPrefs.putString(context, "GroupsOfNotificationDisabled", groupsStr);
    }

    public static void setDisabledUsers(Context context, List<String> users) {
        String usersStr = join(users);
        SharedPrefs.putString(context, "UsersOfNotificationDisabled", usersStr);
    }

    public static List<String> getDisabledGroupsOf(Context context, String uid) {
        // The key is the prefix plus uid, which gives each uid its own list, kept apart from the
        // list that getDisabledGroups reads.
        String groupsStr = SharedPrefs.getString(context, "GroupsOfNotificationDisabledNew" + uid, "");
        return split(groupsStr);
    }

    public static void setDisabledGroupsOf(Context context, List<String> users, String uid) {
        String usersStr = join(users);
        SharedPrefs.putString(context, "GroupsOfNotificationDisabledNew" + uid, usersStr);
    }

    /**
     * Order and duplicates are kept; for example, [a, b] becomes "a,b", and null or an empty list
     * becomes "".
     */
    public static String join(List<String> list) {
        if (list == null || list.isEmpty()) return "";

        StringBuilder builder = new StringBuilder();
        for (String id : list) {
            builder.append(id);
            builder.append(",");
        }

        // Drops the comma added after the last ID; the empty check above guarantees that comma is
        // there.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Empty pieces are skipped, so "" and "a,,b" give [] and [a, b]. joined must not be null.
     */
    public static List<String> split(String joined) {
        String[] arr = joined.split(",");
        List<String> out = new ArrayList<>();
        for (String id : arr) {
            if (!TextUtils.isEmpty(id)) {
                out.add(id);
            }
        }

        return out;
    }
}
