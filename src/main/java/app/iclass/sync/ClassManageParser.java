package app.iclass.sync;

import com.elnoren.mobile.misavio.model.ClassManageInfo;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import json.gson.GsonProvider;

/**
 * Parses the class management detail of a class ({"result":1,"msg":..,"data":{clazzName,
 * studentCount, groupPower, addStudentBycouseSet, group:[...]}}) into a {@link ClassManageInfo}.
 */
public class ClassManageParser {

    private static final ClassManageParser INSTANCE = new ClassManageParser();

    public static ClassManageParser getInstance() {
        return INSTANCE;
    }

    /**
     * Reads result.getRawData(). Status 1 with the info as data on success; status 0 with the
     * server's message (or the parse error) otherwise.
     */
    public void parseClassManageInfo(Result result) {
        String raw = result.getRawData();
        try {
            JSONObject json = new JSONObject(raw == null ? "" : raw);
            boolean ok = json.optInt("result") == 1 || json.optBoolean("status");
            result.setMessage(json.optString("msg", json.optString("errorMsg")));
            JSONObject data = json.optJSONObject("data");
            if (ok && data != null) {
                result.setData(GsonProvider.fromJson(data.toString(), ClassManageInfo.class));
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
