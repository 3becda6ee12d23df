package app.main.course.net.api;

import app.misavio.ServerUrls;

/**
 * Addresses of the course pages that a group opens in the web viewer.
 */
public class CourseApi {

    /** The sign-in task page of a group: format with groupId, puid, uid and the source number. */
    public static String getSignInUrl() {
        return ServerUrls.mobileLearnUrl + "pptSign/gotasksign?groupId=%s&puid=%s&uid=%s&source=%d";
    }
}
