package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object built field by field; {@link #toString()} gives its JSON text.
 */
public class JsonMap {
    private final JSONObject json = new JSONObject();

    public JsonMap put(String name, Object value) {
        try {
            json.put(name, value instanceof JsonMap ? ((JsonMap) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
