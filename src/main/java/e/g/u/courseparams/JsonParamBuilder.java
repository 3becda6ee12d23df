/*
 * Builds small JSON parameter strings. buildCourseParams merges course id, class id and the
 * account's puid into caller-supplied JSON, or into a fresh object when that text is blank or does
 * not parse. buildFromParams wraps one _from_ value. Both return "" when they cannot produce
 * output.
 */
package e.g.u.courseparams;

import com.elnoren.study.account.AccountManager;

import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamBuilder {

    public static String buildCourseParams(String courseId, String classId, String json) {
        JSONObject jsonObject = null;
        if (CommonUtils2.isNotBlank(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // These keys overwrite same-named input keys, e.g. {"uid":"x","a":1} keeps a and
            // replaces uid. A null courseId or classId removes that key instead of storing null.
            jsonObject.put("courseid", courseId);
            jsonObject.put("classid", classId);
            String uid = AccountManager.getInstance().getAccount().getPuid();
            jsonObject.put("uid", uid);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String buildFromParams(String from) {
        // A blank from yields "" rather than an empty JSON object.
        if (CommonUtils2.isNotBlank(from)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("_from_", from);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
