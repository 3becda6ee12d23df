/*
 * Takes the first element of a JSON object's "data" array and maps it to a CloudObject. It returns
 * null for empty input, for a missing or empty array, and for any parse error, which is printed
 * rather than thrown.
 */
package app.dalnetia.request;

import com.elnoren.mobile.dalnetia.CloudObject;

import json.JsonParser;
import app.net.http2.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudObjectParser {

    public CloudObject parseCloudObject(String source) {
        CloudObject object = null;
        if (!StringUtils3.isEmpty(source)) {
            try {
                JSONObject root = new JSONObject(source);
                JSONArray array = root.optJSONArray("data");
                // For example, {"data":[{...},{...}]} gives only the first entry, and {"data":[]}
                // gives null.
                if (array != null && array.length() > 0) {
                    object = JsonParser.getInstance().fromJson(array.get(0).toString(), CloudObject.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }
}
