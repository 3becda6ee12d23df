/*
 * Holds protocol code strings and resource type names, and builds a small JSON message from a
 * code, a type value and a type name. buildJson reads none of the constants itself; callers choose
 * which ones to pass in.
 */
package app.group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议码
 */
public class ProtocolCodes {

    public static String CODE_1000 = "1000";

    public static String CODE_1001 = "1001";

    public static String CODE_1002 = "1002";

    public static String CODE_1003 = "1003";

    public static String CODE_1004 = "1004";

    public static String CODE_1005 = "1005";

    public static String CODE_1006 = "1006";

    public static String CODE_1007 = "1007";

    public static String CODE_1008 = "1008";

    public static String CODE_2000 = "2000";

    public static String CODE_2001 = "2001";

    public static String CODE_2002 = "2002";

    public static String CODE_2003 = "2003";

    public static String CODE_2004 = "2004";

    public static String CODE_2005 = "2005";

    public static String CODE_3000 = "3000";

    public static String CODE_3001 = "3001";

    /** The resource type of a channel's topic list. */
    public static String TYPE_CHANNEL = "channel";

    /** The resource types of a book's topic lists (book, chapter, page level). */
    public static String TOPIC_TYPE_PRIMARY = "book";

    public static String TOPIC_TYPE_SECONDARY = "chapter";

    public static String TOPIC_TYPE_TERTIARY = "page";

    /**
     * Puts type_value under "type" and type_name under "name" alongside the code and returns the
     * serialized object; on a JSONException the error is printed and whatever was put before it is
     * still returned.
     */
    public static String buildJson(String code, String type_value, String type_name) {
        JSONObject json = new JSONObject();
        try {
            json.put("", code);
            json.put("type", type_value);
            json.put("name", type_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
