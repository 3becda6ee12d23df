/*
 * Builds the request URLs for course screens and data endpoints as plain strings, with no shared
 * state between calls. Most methods append a path and query to a base from ServerUrls and fill its
 * placeholders with String.format, while a few use fixed hosts. Arguments are inserted as given,
 * without URL encoding, so a null becomes the text "null". One method returns an unfilled template
 * for the caller to format.
 */
package course.api;

import app.misavio.ServerUrls;

public final class CourseUrls {

    public static String courseDetailUrl(String courseId, String uid) {
        // Placeholders fill in order: courseId goes to id and uid to userid. isteachcourse=true
        // asks for the course from the teacher's side.
        return String.format(ServerUrls.mooc1ApiUrl
                        + "gas/course?id=%s&userid=%s&fields=role,personid,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                courseId, uid);
    }

    public static String authorizeUrl(String courseId) {
        // The host is written into the string, not taken from ServerUrls, so changing the
        // configured bases leaves this URL and the import page below unchanged.
        return String.format("http://v1.coursehub.example/teaching/toAuthorize?courseId=%s", courseId);
    }

    public static String importCoursePageUrl(String courseId) {
        return String.format("http://v1.coursehub.example/teaching/importCoursePage?courseId=%s", courseId);
    }

    public static String teachingPlanUrl(String courseId) {
        return String.format("https://mobilelearn.coursehub.example/widget/teachingPlan/teachingPlanListView?courseId=%s&choiceBox=1", courseId);
    }

    public static String courseClassUrl(String courseId, String uid, String personId) {
        // Only the class list is requested, through the clazz subfields with rankid(2), and
        // personid is sent alongside userid.
        return String.format(ServerUrls.mooc1ApiUrl
                        + "gas/course?id=%s&userid=%s&personid=%s" +
                        "&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)&view=json",
                courseId, uid, personId);
    }

    public static String courseFullUrl(String courseId, String uid, String personId) {
        // Fetches the same fields as courseDetailUrl plus schools and the clazz subfields of
        // courseClassUrl in one request, so it needs personId as well.
        return String.format(ServerUrls.mooc1ApiUrl
                        + "gas/course?id=%s&userid=%s&personid=%s" +
                        "&fields=role,personid,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,schools,name,mappingcourseid,classscore,imageurl,isfiled,createrid," +
                        "clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)," +
                        "coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json",
                courseId, uid, personId);
    }

    public static String pptListViewUrl(String courseId, String classId) {
        return String.format("https://mobilelearn.coursehub.example/widget/teachingPlan/pptListView?courseId=%s&classId=%s", courseId, classId);
    }

    public static String addWhiteboardUrl(String courseId, String classId) {
        return String.format("https://mobilelearn.coursehub.example/widget/whiteboard/addwb?courseId=%s&classId=%s", courseId, classId);
    }

    public static String inviteCodeUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl
                + "gas/clsInviteCode?courseid=%s&fields=id,inviteCode,createTime,validTime,cls2dbcurl", courseId);
    }

    public static String knowledgeUrl(String knowledgeId, String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl
                + "gas/knowledge?id=%s&courseid=%s&fields=id,name,card.fields(id,description,title,cardorder)", knowledgeId, courseId);
    }

    public static String workLibListUrl(String courseId, String classId, int openMode) {
        // openMode is an int formatted through %s, so 1 becomes openMode=1.
        return String.format(ServerUrls.mooc1ApiUrl
                + "work/phone/workLib-list?courseId=%s&classId=%s&openMode=%s", courseId, classId, openMode);
    }

    public static String searchBoxUrl() {
        // Takes no arguments and always returns the same constant string.
        return "https://m.coursehub.example/mobile/searchbox?type=select";
    }

    /** The course-with-chapters of one class, the same fields the chapter list reads. */
    public static String getKnowledgeUrl(String clazzId, String courseId, String personId) {
        // The class id fills the id parameter here, and courseid is a separate field, so swapping
        // the first two arguments queries the wrong record.
        return String.format(ServerUrls.mooc1ApiUrl
                + "gas/clazz?id=%s&courseid=%s&personid=%s&fields=id,bbsid,classscore,isstart,allowdownload,chatid,name,state,isfiled,"
                + "course.fields(id,name,infocontent,objectid,bulletformat,mappingcourseid,imageurl,"
                + "knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,begintime))&view=json", clazzId, courseId, personId);
    }

    /** The teacher's default course page, opened when no specific page applies. */
    public static String defaultPageUrl() {
        // Joined by plain concatenation, so mobileLearnUrl must end with a slash for the path to
        // be valid.
        return ServerUrls.mobileLearnUrl + "widget/course/defaultPage";
    }

    /** The resource page of a mirrored course; dataId may be empty for the root, role is "t" or "s". */
    public static String resourceUrl(String courseId, String dataId, String role) {
        // An empty dataId yields "dataId=" with no value, which is how the root is requested.
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/list?courseid=%s&dataId=%s&role=%s", courseId, dataId, role);
    }

    /** A template with one %s for the course id: the course's question-answer robot. */
    public static String robotChatUrl() {
        // Not formatted here, so the caller must apply String.format with the course id. Any
        // percent sign in robotUrl would then be read as a format directive.
        return ServerUrls.robotUrl + "v1/chat?courseId=%s";
    }

    /** The face check a course can require before a student enters it. */
    public static String visitStartFaceUrl(String courseId, String clazzId, String personId) {
        // personId is sent under the parameter name cpi, as in jumpExpandReadUrl below.
        return String.format(ServerUrls.mooc1ApiUrl + "visit/face/start?courseId=%s&clazzId=%s&cpi=%s", courseId, clazzId, personId);
    }

    /** The course's extended reading page. */
    public static String jumpExpandReadUrl(String courseId, String clazzId, String personId) {
        return String.format(ServerUrls.mooc1ApiUrl + "course/expandread?courseId=%s&clazzId=%s&cpi=%s", courseId, clazzId, personId);
    }
}
