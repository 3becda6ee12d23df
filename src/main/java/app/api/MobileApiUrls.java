package app.api;

import android.net.Uri;

/**
 * Request URLs of the mobile study and group services.
 */
public class MobileApiUrls {

    public static final String MOOC = ApiUrls2.MOOC;
    public static final String GROUP = ApiUrls2.GROUP;
    public static final String NOTICE = ApiUrls2.NOTICE;

    private static String encode(Object value) {
        return value == null ? "" : Uri.encode(String.valueOf(value));
    }

    public static String reLeftSlipUrl(Object cid, Object folderId, Object folderType, Object order) {
        return MOOC + "/api/reLeftSlip?cid=" + encode(cid) + "&folderId=" + encode(folderId) + "&folderType=" + encode(folderType)
                + "&order=" + encode(order);
    }

    public static String getMyFiledCourseUrl(Object pageIndex) {
        return MOOC + "/api/myFiledCourse?page=" + encode(pageIndex);
    }

    public static String createCircleAnnouncementUrl(Object puid, Object circleId) {
        return GROUP + "/api/createCircleAnnouncement?puid=" + encode(puid) + "&circleId=" + encode(circleId);
    }

    /** The context argument only tells who asks. */
    public static String getMyNoticesByKw(Object context, Object tag, Object type, Object lastValue, Object keyword,
                                          Object days, Object page, Object pageSize) {
        return NOTICE + "/api/myNoticesByKw?tag=" + encode(tag) + "&type=" + encode(type) + "&lastValue=" + encode(lastValue)
                + "&kw=" + encode(keyword) + "&days=" + encode(days) + "&page=" + encode(page) + "&pageSize=" + encode(pageSize);
    }
}
