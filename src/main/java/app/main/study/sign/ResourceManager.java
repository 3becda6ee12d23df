package app.main.study.sign;

/**
 * Addresses of the check-in service: a scanned check-in is sent to SIGN_URL with its query
 * (signId, userId, time, phoneId, enc, ctype) appended.
 */
public class ResourceManager {

    public static final String SIGN_URL = "https://sign.service.example/sign/phoneSign?";
}
