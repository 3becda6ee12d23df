package app;

import app.misavio.ServerUrls;

/**
 * Web app pages of a course.
 */
public final class WebAppUrls {

    private WebAppUrls() {
    }

    /** The course's web (mobile site) page. */
    public static String courseWebAppUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/course/webapp?courseId=%s", courseId);
    }
}
