/*
 * Builds MD5 hex signatures from lists of strings: each item is wrapped in delimiters and the
 * pieces are joined before hashing. A list that ListUtils reports as empty, or any exception from
 * hashing, gives null. signParams turns a map into key=value strings sorted by key, appends a
 * fixed string at the end, and signs the result through signList.
 */
package app.welvatix;

import android.os.Build;
import android.support.annotation.RequiresApi;

import app.media.ListUtils;
import app.util2.Md5Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SignUtils {
    public static String signList(List<String> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : list) {
            // Example: ["a", "b"] becomes "[a][b]" before it is hashed.
            stringBuilder.append("[").append(item).append("]");
        }
        try {
            return Md5Utils.md5Hex(stringBuilder.toString());
        } catch (Exception e) {
            return null;
        }
    }
    public static String signJoined(String start, String end, List<String> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : list) {
            stringBuilder.append(start).append(item).append(end);
        }
        try {
            return Md5Utils.md5Hex(stringBuilder.toString());
        } catch (Exception e) {
            return null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static String signParams(HashMap<String, Object> params) {
        // Sorting by key makes the signature independent of HashMap iteration order. Null values
        // are rendered as "null" by String.valueOf.
        List<String> strParams = params.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + String.valueOf(entry.getValue()))
                .collect(Collectors.toList());
        strParams.add("SIGN_SALT_PLACEHOLDER");
        return signList(strParams);
    }
}
