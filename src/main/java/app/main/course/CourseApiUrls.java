package app.main.course;

import app.misavio.ServerUrls;

/**
 * Pages and endpoints of the course home (the course list screen).
 */
public final class CourseApiUrls {

    private CourseApiUrls() {
    }

    /** Help page: how to import a course. */
    public static String importCourseUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/help/importCourse";
    }

    /** Guide page: how to change the student number bound to the account. */
    public static String modifyStudentNumberUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/help/modifyStudentNumber";
    }

    /** The course list's extra web page (no title). */
    public static String untitledPageUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/course/extraPage";
    }

    /** The course search page. */
    public static String searchCourseUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/course/search";
    }

    /** Whether the user has bound a student number; sign is the day's digest of date+puid+salt. */
    public static String verifyBindStatus(String sign, String puid) {
        return String.format(ServerUrls.mooc1ApiUrl + "api/student/verifyBindStatus?puid=%s&sign=%s&view=json", puid, sign);
    }
}
