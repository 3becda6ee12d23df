/*
 * Builds full request URLs for class person lists and class detail history by formatting query
 * values onto ServerUrls.mooc1ApiUrl, one String.format call per method.
 */
package contacts.api;

import app.misavio.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ClassUrls {

    /**
     * classId is written before courseId even though courseId is the first parameter, and %s turns
     * a null lastClazzPersonId into the text null. Example: ("c1","k2",3,1,20,"p9") ends in
     * classId=k2&courseId=c1&innerGroupId=3&page=1&pageSize=20&lastClazzPersonId=p9&isStudent=1&view=json.
     */
    public static String getStudentPersonsUrl(String courseId,String classId,long innerGroupId
            ,int page,int pageSize, String lastClazzPersonId){
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&" +
                        "page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json", classId,courseId, innerGroupId, page, pageSize, lastClazzPersonId);
    }

    /**
     * Same URL as the student list except isStudent=0.
     */
    public static String getTeacherPersonsUrl(String courseId,String classId,long innerGroupId
            ,int page,int pageSize, String lastClazzPersonId){
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&" +
                        "page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=0&view=json", classId,courseId, innerGroupId, page, pageSize, lastClazzPersonId);
    }

    public static String getClassDetailUrl(String clazzId,String courseId,String fileId,long innerGroupId,
                                           int page,int size){
        // Only fileId is URL-encoded as UTF-8 before filling the require parameter. If encoding
        // throws, the stack trace is printed and the raw value is used. The other values are
        // inserted as given.
        try {
            fileId = URLEncoder.encode(fileId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?" +
                        "classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=1",
                clazzId, courseId, innerGroupId,fileId,page,size);
    }

    /**
     * Identical to getClassDetailUrl apart from isStudent=0.
     */
    public static String getTeacherClassDetailUrl(String clazzId,String courseId,String fileId,long innerGroupId,
                                           int page,int size){
        try {
            fileId = URLEncoder.encode(fileId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?" +
                        "classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=0",
                clazzId, courseId, innerGroupId,fileId,page,size);
    }

    /**
     * Unlike the two list methods above, adds getAllStudent and sends neither isStudent nor view.
     */
    public static String getAllStudentPersonsUrl(String courseId,String classId,long innerGroupId
            ,int page,int pageSize,int getAllStudent, String lastClazzPersonId){
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&" +
                        "page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s", classId,courseId, innerGroupId,
                page, pageSize, getAllStudent, lastClazzPersonId);
    }

}
