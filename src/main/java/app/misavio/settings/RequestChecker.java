package app.misavio.settings;

import org.json.JSONObject;

/**
 * Checks a server reply for a verification demand ({"error": ..., "verify_png_path": ...}) and
 * hands it to an {@link ErrorListener}, which shows the verify-code screen.
 */
public final class RequestChecker {

    public interface ErrorListener {
        /** isForResult: open the verify screen for a result. */
        void onError(JSONObject json, boolean isForResult);
    }

    private RequestChecker() {
    }

    /** Whether the reply demands verification (it has a non-empty "error"). */
    public static boolean needsVerification(JSONObject json) {
        return json != null && json.optString("error", "").length() > 0;
    }

    /**
     * Returns true when the reply can be used; otherwise the listener got the demand and false is
     * returned.
     */
    public static boolean check(String text, ErrorListener listener) {
        try {
            JSONObject json = new JSONObject(text);
            if (needsVerification(json)) {
                if (listener != null) {
                    listener.onError(json, false);
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
