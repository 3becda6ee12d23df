/*
 * Maps empty input to an empty string. For URLs containing the photo host, it rewrites
 * psize=100_100c to psize=origin; other URLs pass through unchanged.
 */
package e.g.u.v0.topicutil;

import app.net.http2.StringUtils3;

public class PhotoUrlUtils {

    public static final String PHOTO_HOST = "img.example";

    public static String fixPhotoUrl(String photoUrl) {
        if (StringUtils3.isEmpty(photoUrl)) return "";
        if (photoUrl.contains(PHOTO_HOST)) {
            photoUrl = photoUrl.replace("psize=100_100c", "psize=origin");
        }
        return photoUrl;
    }
}
