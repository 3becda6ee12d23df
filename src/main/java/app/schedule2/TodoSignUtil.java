package app.schedule2;

import reader.bitmap.Md5Utils;

/**
 * Signs a request to the to-do server: the MD5 of the account and the time sent with it
 * (todo_enc, todo_time, todo_acount), so the server can check the pair.
 */
public class TodoSignUtil {

    public static String sign(String time, String account) {
        return Md5Utils.getStringMd5("[account=" + account + "][time=" + time + "]");
    }
}
