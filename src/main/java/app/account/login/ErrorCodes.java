/*
 * Holds the bracketed four-digit codes that the login handlers put in front of the localized error
 * text, and maps face check result codes to hint strings.
 */
package app.account.login;

/**
 * 错误码
 */
public final class ErrorCodes {

    /**
     * Each value already includes its square brackets, so callers concatenate it directly, e.g.
     * "[0101]" plus the error text.
     */
    public static final String ERROR_CODE_0101 = "[0101]";
    public static final String ERROR_CODE_0102 = "[0102]";
    public static final String ERROR_CODE_0103 = "[0103]";
    public static final String ERROR_CODE_0104 = "[0104]";
    public static final String ERROR_CODE_0105 = "[0105]";
    public static final String ERROR_CODE_0106 = "[0106]";
    public static final String ERROR_CODE_0107 = "[0107]";
    public static final String ERROR_CODE_0108 = "[0108]";
    public static final String ERROR_CODE_0201 = "[0201]";
    public static final String ERROR_CODE_0202 = "[0202]";
    public static final String ERROR_CODE_0203 = "[0203]";
    public static final String ERROR_CODE_0204 = "[0204]";
    public static final String ERROR_CODE_0205 = "[0205]";
    public static final String ERROR_CODE_0206 = "[0206]";
    public static final String ERROR_CODE_0301 = "[0301]";
    public static final String ERROR_CODE_0302 = "[0302]";
    public static final String ERROR_CODE_0303 = "[0303]";
    public static final String ERROR_CODE_0304 = "[0304]";
    public static final String ERROR_CODE_0305 = "[0305]";
    public static final String ERROR_CODE_0306 = "[0306]";

    /**
     * 0401 is the prefix the safety interceptor puts on its locked-IP message.
     */
    public static final String ERROR_CODE_0401 = "[0401]";


    /**
     * The hint for a face check result code: 1001 no face, 1002 several faces, 1003 face not inside the
     * frame; empty for other codes.
     */
    public static String getMessage(int code) {
        switch (code) {
            case 1001:
                return "未检测到人脸";
            case 1002:
                return "检测到多张人脸";
            case 1003:
                return "请将人脸置于框内";
            // Any other code, including 0 or a negative one, yields an empty string rather than
            // null.
            default:
                return "";
        }
    }
}
