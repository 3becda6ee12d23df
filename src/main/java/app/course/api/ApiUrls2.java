package app.course.api;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;

import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.net.http2.StringUtils3;

/**
 * Static helpers that build request URLs for course, class, cookie, log and task message
 * endpoints.
 */
public class ApiUrls2 {

    public static String cookiesUrl(String fid) {
        return String.format("https://passport2.learnhub.example/api/cookies?fid=%s", fid);
    }

    public static String clazzUrl(String clazzId, String personId) {
        StringBuilder uri = new StringBuilder(ServerUrls.moocUrl);
        uri.append("gas/clazz?id=").append(clazzId);
        uri.append("&personid=").append(personId);
        uri.append("&fields=id,bbsid,classscore,isstart,allowdownload,chatid,name,state,isthirdaq,isfiled,information,discuss,visiblescore,begindate,");
        uri.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset,coursefacecheck),");
        uri.append("course.fields(id,name,infocontent,objectid,app,bulletformat,mappingcourseid,imageurl,teacherfactor,jobcount,expandreadstate,");
        uri.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,jobcount,begintime,endtime,attachment.fields(id,type,objectid,extension).type(video)))");
        uri.append("&view=json");
        // The URL is built on moocUrl and the prefix is swapped afterwards, so the replace length
        // has to match moocUrl exactly or the path gets cut.
        if (FeatureFlags.isEnabledByDefault) {
            // This replaces only the leading host prefix and leaves the query unchanged.
            uri.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return uri.toString();
    }

    public static String classPersonUrl(String courseId, String clazzId, String uid, String clazzPersonId) {
        // With an empty or null clazzPersonId the personid parameter is left out entirely, rather
        // than sent with a blank value.
        if (StringUtils3.isEmpty(clazzPersonId)) {
            return String.format(ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime", courseId, clazzId, uid);
        } else {
            return String.format(ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime", courseId, clazzId, uid, clazzPersonId);
        }
    }

    /**
     * With an empty personId the personid parameter is omitted, and the knowledge list is limited
     * by display(1).
     */
    public static String courseUrl(String personId, String courseId) {
        StringBuilder uri = new StringBuilder(ServerUrls.moocUrl);
        uri.append("gas/course?id=").append(courseId);
        if (!StringUtils3.isEmpty(personId)) {
            uri.append("&personid=").append(personId);
        }
        uri.append("&fields=id,name,role,objectid,app,mappingcourseid,bulletformat,imageurl,privately,teacherfactor,expandreadstate,");
        uri.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset),");
        uri.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,begintime).display(1)");
        uri.append("&view=json");
        // This does the same prefix swap as clazzUrl, so keep it after all the appends.
        if (FeatureFlags.isEnabledByDefault) {
            uri.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return uri.toString();
    }

    public static String cookieUrl() {
        return "https://passport2.learnhub.example/api/cookie";
    }

    public static String courseLogUrl(String chapterId, String courseId, String clazzId, String params) {
        String puid = AccountManager.F().g().getPuid();
        String device = HttpUtils.getEncode();
        // The default log URL is always built, even when the flag selects the variant instead.
        String url = ApiUrls.setLogUrl(puid, chapterId, courseId, clazzId, params, device);
        return FeatureFlags.isEnabledByDefault ? ApiUrls.setLogUrlVariant(puid, chapterId, courseId, clazzId, params, device) : url;
    }

    /**
     * This returns a format template, not a URL. The caller must fill its six %s slots in order:
     * id, userid, type, limit, offset, orderway.
     */
    public static String taskMsgUrl() {
        //本地item id  用户id 类型 显示数量 分页位移量 desc-asc orderway  显示字段
        return ServerUrls.mooc1ApiUrl + "gas/taskmsg?" +
                "id=%s&userid=%s&type=%s" +
                "&limit=%s&offset=%s&order=time" +
                "&orderway=%s" +
                "&fields=id,userid,taskrefid,classid,courseid,taskcreatetime,taskopentime,taskendtime,status,type," +
                "coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
    }

}
