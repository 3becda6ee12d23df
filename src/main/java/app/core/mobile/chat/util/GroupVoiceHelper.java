package app.core.mobile.chat.util;

import android.text.TextUtils;

import com.hyphenate.util.PathUtil;

import java.io.File;

/**
 * Where a chat image of a remote url is kept on this device: the IM's image folder, under the
 * last segment of the url (without its query). Empty for an empty url.
 */
public class GroupVoiceHelper {

    public static String getLocalPath(String remoteUrl) {
        if (TextUtils.isEmpty(remoteUrl)) {
            return "";
        }
        String name = remoteUrl;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(remoteUrl.hashCode());
        }
        return new File(PathUtil.getInstance().getImagePath(), name).getAbsolutePath();
    }
}
