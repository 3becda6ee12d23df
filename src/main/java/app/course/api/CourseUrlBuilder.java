/*
 * Builds mooc1 API course URLs that request either the course with its classes or only its
 * classes, both asking for clazz data with rankid(2). Each call first asks CourseResourceCache for
 * the teacher person id stored for the signed-in account's uid and this course.
 */
package app.course.api;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.misavio.ServerUrls;
import app.resource.table.CourseResourceCache;
import app.net.http2.StringUtils3;

public class CourseUrlBuilder {

    public static String courseUrl(Context context, String courseId, String userId) {
        String personId =CourseResourceCache.getInstance(context).getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        // The host is always mooc1ApiUrl, unlike ApiUrls2.courseUrl, which chooses the host by
        // feature flag.
        StringBuilder uri = new StringBuilder(ServerUrls.mooc1ApiUrl);
        uri.append("gas/course?id=").append(courseId);
        // personid is sent only when the cache returns a non-empty id; userId is always appended
        // raw, so a null becomes userid=null.
        if (!StringUtils3.isEmpty(personId)) {
            uri.append("&personid=").append(personId);
        }
        uri.append("&userid=").append(userId);
        uri.append("&fields=id,name,role,objectid,app,mappingcourseid,imageurl,bbsid,app,teacherfactor,schools,personid,");
        uri.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset),");
        uri.append("clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)");
        uri.append("&view=json");
        return uri.toString();
    }


    public static String courseClazzUrl(Context context, String courseId, String userId) {
        // Same person id lookup and prefix as courseUrl; only the fields selector differs, limited
        // to clazz sub-fields.
        String personId =CourseResourceCache.getInstance(context).getTeacherPersonId(AccountManager.getInstance().getAccount().getUid(), courseId);
        StringBuilder uri = new StringBuilder(ServerUrls.mooc1ApiUrl);
        uri.append("gas/course?id=").append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            uri.append("&personid=").append(personId);
        }
        uri.append("&userid=").append(userId);
        uri.append("&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2)");
        uri.append("&view=json");
        return uri.toString();
    }
}
