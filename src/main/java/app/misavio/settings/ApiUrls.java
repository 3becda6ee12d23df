/*
 * Builds the request and page addresses the app sends to its course, passport, statistics,
 * attendance, messaging and reservation back ends. Many members hold or return a format template
 * whose %s and %d slots the caller must fill with String.format in the order they appear. The
 * remaining methods take the values as arguments and return a finished address. Hosts mostly come
 * from ServerUrls: the static fields concatenate them once, when this class initialises, while the
 * methods concatenate on every call, and a number of methods use fixed hosts instead. No state is
 * kept between calls. A few methods choose a host or a query layout from their arguments or from
 * FeatureFlags.
 */
package app.misavio.settings;

import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import android.content.Context;

import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.net.http2.StringUtils3;
import app.punch.daily.WfwFidResolver;
import app.util2.CommonUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 教学平台 API 地址常量
 */
public class ApiUrls {

    // --- SSO 登录 ---

    public static final String ssoLoginUrl = "http://sso.learning.example/sso/fycaslogin";

    /**
     * Template with a single %s for fid, so a caller formats it with one argument. Unlike most
     * fields here, it is a fixed string and does not read ServerUrls.
     */
    public static final String schoolApiBase = "http://www.learning.example/schoolapi/stype?fid=%s";

    // --- 学习上报 ---

    public static final String playReportParams = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&dtype=Video&view=json";

    // --- 53kf 在线客服 ---

    public static final String kfChatUrl = "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1";
    /**
     * A second chat-page address on a different host that drops the style parameter. Both chat
     * addresses are complete and need no formatting.
     */
    public static final String kfChatUrlAlt = "http://www15.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID_2";

    /**
     * Concatenated once at class initialisation, so it keeps whatever ServerUrls.passportUrl held
     * at that moment. The three slots are schoolid, name and pwd, in that order. String.format
     * inserts values exactly as given, so a name or password containing & or = has to be
     * URL-encoded by the caller first.
     */
    public static final String schoolLoginUrl = ServerUrls.passportUrl + "api/login?schoolid=%s&name=%s&pwd=%s";
    /**
     * Only a base path; callers append the rest of the gas route themselves.
     */
    public static final String gasBaseUrl = ServerUrls.moocUrl + "gas/";

    /**
     * The single %s fills a path segment, not a query parameter.
     */
    public static final String uploadFileUrl = ServerUrls.moocUrl + "u/28/%s";

    /**
     * The address ends in a discussion-posting path and has no placeholders, so anything else the
     * request needs has to be appended or sent in the body by the caller.
     */
    public static final String loginApiBase = ServerUrls.moocUrl + "bbsapi/addDiscuss";

    /**
     * Also has no placeholders, so it is used the same way as the field above: request data is
     * added separately.
     */
    public static final String logApiBase = ServerUrls.moocUrl + "bbsapi/addClassDiscussReply";

    /**
     * Three slots in order: schoolid, discussid, userid. type=0 and view=json are fixed in the
     * string.
     */
    public static final String phoneApiBase = ServerUrls.moocUrl + "bbsapi/addBBSPraise?schoolid=%s&discussid=%s&type=0&userid=%s&view=json";

    // --- 城市/院校列表 ---

    public static final String allCityUrl = ServerUrls.passportUrl + "org/allcity";
    /**
     * Two slots, cityid then pid; letter and allowjoin are always sent empty.
     */
    public static final String pptApiBase = ServerUrls.passportUrl + "org/froms?cityid=%s&letter=&allowjoin=&pid=%s";
    /**
     * Slots are schoolid then enc. This field is separate from ServerUrls.screenApiBase, which
     * toScreenSwitchStatusUrl uses as a host prefix.
     */
    public static final String screenApiBase = ServerUrls.passportUrl + "api/schoolinfo?schoolid=%s&enc=%s";

    /**
     * The slot takes the page name, which is placed just before the .html suffix.
     */
    public static final String activeApiBase = ServerUrls.moocUrl + "phone/course/%s.html";

    // --- 手机统计 ---

    public static final String phoneTjUrl = ServerUrls.ptrUrl + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
    /**
     * Same path and query as phoneTjUrl, but on the mooc1ApiUrl host. Its four slots are courseId,
     * classId, schoolid and userid.
     */
    public static final String phoneTjFallbackUrl = ServerUrls.mooc1ApiUrl + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
    /**
     * The plural getphonetjs endpoint takes three slots and, unlike the single form, no userid.
     */
    public static final String phoneTjsUrl = ServerUrls.ptrUrl + "phone/getphonetjs?courseId=%s&classId=%s&schoolid=%s";
    /**
     * Same endpoint as phoneTjFallbackUrl with the userid parameter left out, so it takes three
     * arguments instead of four.
     */
    public static final String phoneDataBaseUrl = ServerUrls.mooc1ApiUrl + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s";

    /**
     * The address ends with "?", so callers append key=value pairs directly, with no leading
     * separator. Methods like this one rebuild the string from ServerUrls on each call rather than
     * caching it in a field.
     */
    public static String teachingClassSettingUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/clsGroupSetting?";
    }

    /**
     * Five slots, in order: activePrimaryId, chatId, general, classId, uid. sys, ls and appType
     * are fixed.
     */
    public static String preSignUrl() {
        return ServerUrls.mobileLearnUrl + "pptSign/preSign?activePrimaryId=%s&sys=1&chatId=%s&general=%s&ls=1&appType=15&classId=%s&uid=%s";
    }

    public static String updateClassFieldUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/updateClassFiled";
    }

    public static String quickVoteUrl() {
        return ServerUrls.mobileLearnUrl + "widget/quickvote/goQVote?courseId=%s&classId=%s";
    }

    public static String taskActiveListUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/activeAPI/taskactivelist?courseId=%s&classId=%s&uid=%s";
    }

    public static String knowledgeMargUrl() {
        // Six slots: clazzid, courseid, knowledgeid, cardid, userid, then control.
        return ServerUrls.moocUrl + "knowledge/marg?clazzid=%s&courseid=%s&knowledgeid=%s&cardid=%s&userid=%s&view=json&control=%s";
    }

    public static String taskMsgUrl() {
        // Six slots: id, userid, type, limit, offset, orderway. The sort key and the fields list
        // are fixed, so the response shape can only be changed by editing this string.
        return ServerUrls.mooc1ApiUrl + "gas/taskmsg?id=%s&userid=%s&type=%s&limit=%s&offset=%s&order=time&orderway=%s&fields=id,userid,taskrefid,classid,courseid,taskcreatetime,taskopentime,taskendtime,status,type,coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
    }

    public static String clazzPersonListUrl() {
        // Slots are the class id, then offset and limit, which sit inside the nested
        // person.fields(...) expression. The parentheses and commas are sent unencoded.
        return ServerUrls.mooc1ApiUrl + "gas/clazz?id=%s&fields=person.fields(userId,username,avatarurl).offset(%s).limit(%s)&isteachcourse=true&view=json";
    }

    public static String submitStudyUrl() {
        return ServerUrls.moocUrl + "job/submitstudy?node=%s&userid=%s&clazzid=%s&courseid=%s&personid=%s&view=json";
    }

    public static String unfinishedTaskMsgUrl() {
        // Two slots, userid and type. Only id and taskcreatetime are requested, with
        // unfinish=true.
        return ServerUrls.mooc1ApiUrl + "gas/taskmsg?userid=%s&type=%s&view=json&unfinish=true&fields=id,taskcreatetime";
    }

    public static String updateClassStateUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassManage/updateClassState?";
    }

    public static String addIosUnintUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/addIosUnint?";
    }

    public static String addZtChapterUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/data/addztchapter";
    }

    public static String moocStatisticsStdUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s";
    }

    public static String addIosUnintForStuUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/addIosUnintForStu?";
    }

    public static String addLibResourceUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/data/addlibresource";
    }

    public static String courseManageUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/courseManage?courseId=%s";
    }

    public static String classThemeInfoUrl() {
        return ServerUrls.mobileLearnUrl + "classroomapi/classtheme/info?chatId=%s";
    }

    public static String importZtChapterUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/data/import-ztchapter-zt";
    }

    public static String moocStatisticsTchUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/statistics-tch?classId=%s&courseId=%s";
    }

    public static String addPlanUrl() {
        // Four slots, then an #INNER fragment. String.format replaces the slots in place, so the
        // fragment stays at the end after the query values.
        return ServerUrls.mobileLearnUrl + "ppt/taskPlanAPI/addPlan?courseId=%s&classId=%s&puid=%s&source=%s#INNER";
    }

    public static String groupMoveActiveUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/moveActive?";
    }

    public static String courseFactorsUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/coursecontroller/factors";
    }

    public static String taskMoveActiveUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/moveActive?";
    }

    public static String createPptUrl() {
        return ServerUrls.mobileLearnUrl + "widget/teachingPlan/createPPT?";
    }

    public static String createTaskAnswerUrl() {
        // The last slot is %d, so showSaveBtn must be an integral value. For example, passing 0
        // yields showSaveBtn=0, while passing the string "0" makes String.format throw
        // IllegalFormatConversionException.
        return ServerUrls.mobileLearnUrl + "pptAnswer/createTaskAnswer?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
    }

    public static String studentSaveRenwuUrl() {
        // String.format with no arguments returns the text unchanged only while it contains no
        // conversion, so a literal % in mobileLearnUrl would be read as a format specifier.
        return String.format(ServerUrls.mobileLearnUrl + "widget/apis/renwu/studentSaveRenwu?");
    }

    public static String createChapterPptUrl() {
        return ServerUrls.mobileLearnUrl + "widget/teachingPlan/createChapterPPT";
    }

    public static String updateOneMsgStatusUrl() {
        return ServerUrls.mooc1ApiUrl + "api/phone/updateOneMsgStatus?userid=%s&id=%s&view=json";
    }

    public static String taskMoveActiveSortUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/moveActivesort?";
    }

    public static String v5LoginUrl() {
        return ServerUrls.passportUrl + "v5/login?status=bind&retainStatus=1";
    }

    public static String sortChapterUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/edit/sortchapter";
    }

    public static String courseFactorsZtUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/coursecontroller/factors?type=zt";
    }

    public static String selectPersonUrl() {
        // Five %s slots (courseId, classId, source, uid, activePrimaryId) followed by an integer
        // showSaveBtn.
        return ServerUrls.mobileLearnUrl + "selectperson/goselectperson?courseId=%s&classId=%s&source=%s&uid=%s&activePrimaryId=%s&showSaveBtn=%d";
    }

    public static String groupMoveActiveSortUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/moveActivesort?";
    }

    public static String simpleActiveUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/activeAPI/getSimpleActive?bsid=%s&uid=%s&clazzid=%s";
    }

    public static String toCustomerUrl() {
        return ServerUrls.passportUrl + "v5/toCustomer";
    }

    public static String groupMoveTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/movetp?";
    }

    public static String createTaskDataUrl() {
        return ServerUrls.mobileLearnUrl + "information/createTaskData?courseId=%s&classId=%s&source=%s&puid=%s&logId=0";
    }

    public static String coursebulletFormatUrl() {
        return String.format(ServerUrls.mooc1ApiUrl + "edit/coursebulletFormat");
    }

    public static String taskMoveTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/movetp?";
    }

    public static String deleteTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/planAPI/deletetp?tpid=%s";
    }

    public static String thesisExistUrl() {
        return ServerUrls.mobileLearnUrl + "thesisapi/exist?classId=%s";
    }

    public static String sortCPlansUrl() {
        return ServerUrls.mobileLearnUrl + "widget/CWareDataController/sortCPlans";
    }

    public static String teachingPlanDeleteTpUrl() {
        return ServerUrls.mobileLearnUrl + "teachingPlanAPI/deletetp?id=%s";
    }

    public static String deleteOneMsgUrl() {
        return ServerUrls.mooc1ApiUrl + "api/phone/deleteOneMsg?userid=%s&id=%s&view=json";
    }

    public static String studentSubmitRenwuUrl() {
        return String.format(ServerUrls.mobileLearnUrl + "widget/apis/renwu/studentSubmitRenwu?");
    }

    public static String renwuPublishSettingUrl() {
        return ServerUrls.mobileLearnUrl + "widget/renwu/publishSetting?";
    }

    public static String discussPageUrl() {
        return ServerUrls.mobileLearnUrl + "newdiscuss/godiscuspage?courseId=%s&classId=%s&puid=%s&type=%s&activePriId=%s&source=%s";
    }

    public static String analysisScoreV2Url() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/analysisScoreV2?courseId=%s&classId=%s#INNER";
    }

    public static String activeLibraryPublishSettingUrl() {
        return ServerUrls.mobileLearnUrl + "widget/renwu/activeLibraryPublishSetting?";
    }

    public static String editClazzNameUrl() {
        // clazzname goes into the query as given, so spaces or & need encoding beforehand.
        // checkClazzName is %d and needs an integer.
        return ServerUrls.mooc1ApiUrl + "clazz/editclazzname?courseid=%s&clazzid=%s&clazzname=%s&checkClazzName=%d";
    }

    public static String techProgressUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/tch-progress?courseId=%s&classId=%s#INNER";
    }

    public static String stuSubmitUrl() {
        return String.format(ServerUrls.mobileLearnUrl + "task/stuSubmit?");
    }

    public static String catalogUrl() {
        return ServerUrls.mooc1ApiUrl + "tocatelog?courseId=%s";
    }

    public static String analysisScoreNewUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/analysisScore_new?courseId=%s&classId=%s#INNER";
    }

    public static String updateIsLookUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/updateIsLook?activeId=%s&uid=%s";
    }

    public static String jumpTpUrl() {
        return ServerUrls.mobileLearnUrl + "teachingPlanAPI/jumptp?courseId=%s&uid=%s&fid=%s&tpid=%s";
    }

    public static String mobileIndexUrl() {
        // Uses the stat2AnsUrl host. The three slots are courseid, clazzid and cpi, with ut=t and
        // the #INNER fragment fixed.
        return ServerUrls.stat2AnsUrl + "mobile/index?courseid=%s&clazzid=%s&cpi=%s&ut=t#INNER";
    }

    public static String updateNoticeUrl() {
        return ServerUrls.mobileLearnUrl + "notice/updateNotice?uid=%s&nid=%s";
    }

    public static String taskStatusUrl() {
        return ServerUrls.mooc1ApiUrl + "api/task-status?classId=%s&qtype=work,exam&view=json";
    }

    public static String visitStatisticNewUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/visitStatistic_new?courseId=%s&classId=%s#INNER";
    }

    public static String phoneUploadUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/uploadfile";
    }

    public static String isPassFinishStandardUrl() {
        return ServerUrls.mooc1ApiUrl + "exam/test/isPassFinishStandard?examid=%s&courseid=%s&classid=%s&view=json";
    }

    public static String robotChatUrl() {
        // unitId and robotId are fixed in the string; only courseid is left for the caller.
        // questionAnswerUrl returns this same template.
        return ServerUrls.robotUrl + "chat?unitId=YOUR_UNIT_ID&robotId=YOUR_ROBOT_ID&referUrl=app&courseid=%s";
    }

    public static String setBeginsStatusUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/beginsAPI/setStatus?bsid=%s&isbegins=%s&tpid=%s";
    }

    public static String examListUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/examList?courseId=%s&classId=%s";
    }

    public static String mWorkSpecialUrl() {
        // Six slots, in order: workid, schoolid, knowledgeid, courseid, curschoolid, userid.
        return ServerUrls.courseUrl + "android/mworkspecial?workid=%s&schoolid=%s&needRedirect=true&knowledgeid=%s&courseid=%s&curschoolid=%s&userid=%s";
    }

    public static String workListUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/workList?courseId=%s&classId=%s";
    }

    public static String classPersonUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, int getAllStudent, String lastClazzPersonId) {
        // Formats the address itself. classId comes first in the query although courseId is the
        // first parameter: for example, ("c1", "k2", 0, 1, 20, 0, "") gives
        // classId=k2&courseId=c1&innerGroupId=0&page=1&pageSize=20&getAllStudent=0&lastClazzPersonId=.
        // innerGroupId is formatted with %d as a long.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(getAllStudent), lastClazzPersonId);
    }

    public static String pwdForAppUrl() {
        return ServerUrls.passportUrl + "pwd/getpwdforapp?t=1&v=9";
    }

    public static String clazzPersonUrl() {
        return ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,clazzname";
    }

    public static String classDetailHistoryUrl(String courseId, String classId, String require, long innerGroupId, int page, int pageSize, int getAllStudent) {
        // require is inserted as given. The student variant below URL-encodes it first.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&getAllStudent=%d", classId, courseId, Long.valueOf(innerGroupId), require, Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(getAllStudent));
    }

    public static String jobFinishedListUrl() {
        return ServerUrls.mooc1ApiUrl + "api/phone/jobfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
    }

    public static String phoneTimeListUrl() {
        return ServerUrls.mobileLearnUrl + "phoneactivehistory/phonetimelist?courseId=%s&classId=%s";
    }

    public static String classDetailClientUrl(String courseId, String classId, String ut) {
        // ut passes straight into the query, after classId and courseId.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClsDetail_client?classId=%s&courseId=%s&ut=%s", classId, courseId, ut);
    }

    public static String createTaskGradeUrl() {
        return ServerUrls.mobileLearnUrl + "pptPingFen/createTaskGrade?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
    }

    public static String wrongCollectionTypeUrl() {
        return ServerUrls.mooc1ApiUrl + "wrong-collection/type?courseId=%s&classId=%s&cpi=%s";
    }

    public static String courseGasUrl(String courseId, String uid) {
        // Only id and userid are filled in; the nested fields expression, including rankid(2), is
        // fixed.
        return String.format(ServerUrls.mooc1ApiUrl + "gas/course?id=%s&userid=%s&fields=role,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(2),coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json", courseId, uid);
    }

    public static String taskSetStatusUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/setstatus?";
    }

    public static String archiveStudentUrl() {
        return ServerUrls.mooc1ApiUrl + "visit/doarchive/student?clazzid=%s";
    }

    public static String studyInfoUrl(String classId, String courseId, String uid, String ut, String cpi) {
        // The arguments appear in the query in the same order as the parameters.
        return String.format(ServerUrls.mobileLearnUrl + "widget/userStudyInfo/studyInfo?classId=%s&courseId=%s&uid=%s&ut=%s&cpi=%s", classId, courseId, uid, ut, cpi);
    }

    public static String groupGradeUrl() {
        return ServerUrls.mobileLearnUrl + "pptPingFen/groupGrade?courseId=%s&activePrimaryId=%s&source=%s";
    }

    public static String v6LoginUrl() {
        return ServerUrls.passportUrl + "v6/login";
    }

    public static String gasClazzUrl(String clazzId) {
        // Only the class id is substituted; the field list, including the nested course fields, is
        // fixed.
        return String.format(ServerUrls.mooc1ApiUrl + "gas/clazz?id=%s&fields=id,bbsid,classscore,isstart,chatid,name,state,isthirdaq,isfiled,information,discuss,course.fields(id,name,imageurl,teacherfactor)&view=json", clazzId);
    }

    public static String groupTaskStatusUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/getTaskStatus?groupId=%s&uid=%s&tuid=%s";
    }

    public static String stuSettingTchUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/stu-setting-tch?courseId=%s";
    }

    public static String mkdirDataUrl(String courseId, String dataName, String courseName, String rootId, String isOpen) {
        // dataType=afolder and source=1 are fixed. dataName and courseName are inserted unencoded,
        // so names with reserved characters need encoding first.
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/mkdir?courseId=%s&dataName=%s&courseName=%s&rootId=%s&dataType=afolder&source=1&isOpen=%s", courseId, dataName, courseName, rootId, isOpen);
    }

    public static String groupSetDelUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/setdel?aid=%s&status=%s";
    }

    public static String v9RegisterUrl() {
        return ServerUrls.passportUrl + "v9/register?toIndex=true";
    }

    public static String monitorVersionUrl(String uid, String version) {
        // Both uid and version are inserted as given, and view=json is fixed.
        return String.format(ServerUrls.passportUrl + "api/monitor-version?uid=%s&version=%s&view=json", uid, version);
    }

    public static String groupListUrl() {
        // Six slots: groupId, uid, status, type, then the two paging values.
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/getList?groupId=%s&uid=%s&status=%s&type=%s&pstart=%s&pconut=%s";
    }

    public static String planListUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/planAPI/list?uid=%s&courseId=%s";
    }

    public static String deleteDataUrl(String courseId, String dataId, String unitId) {
        // 没有 unitId 时改用 mooc1 接口，并传空 unitId
        String baseUrl = ServerUrls.mooc2AnsUrl;
        if (CommonUtils2.isBlank(unitId)) {
            baseUrl = ServerUrls.mooc1ApiUrl;
            unitId = "";
        }
        // For example, courseId "c1", dataId "d9" and unitId "u3" give mooc2AnsUrl +
        // "phone/data/delete?dataId=d9&courseId=c1&unitId=u3". dataId is placed first even though
        // courseId is the first parameter.
        return String.format(baseUrl + "phone/data/delete?dataId=%s&courseId=%s&unitId=%s", dataId, courseId, unitId);
    }

    public static String preAddQuestionUrl() {
        return ServerUrls.mobileLearnUrl + "pptTestPaper/preAddQuestion?circleId=%s&uid=%s&tid=%s&appType=17";
    }

    public static String teachingPlanListUrl() {
        return ServerUrls.mobileLearnUrl + "teachingPlanAPI/list?uid=%s&courseId=%s";
    }

    public static String mobileVersionUrl(String uid) {
        return String.format(ServerUrls.passportUrl + "api/mobile-version?uid=%s&view=json", uid);
    }

    public static String gotaskSignUrl() {
        return ServerUrls.mobileLearnUrl + "newsign/gotasksign?circleId=%s&uid=%s&tid=%s&appType=%s";
    }

    public static String deleteDataBaseUrl() {
        // Always uses mooc2AnsUrl and ends with "?". Unlike deleteDataUrl, it does not switch
        // hosts for a missing unitId.
        return String.format(ServerUrls.mooc2AnsUrl + "phone/data/delete?");
    }

    public static String cookiesUrl(String fid) {
        // A blank fid returns the bare cookies address with no query string; otherwise fid is
        // appended as the only parameter.
        if (StringUtils3.isBlank(fid)) {
            return "https://passport.learning.example/api/cookies";
        }
        return String.format("https://passport.learning.example/api/cookies?fid=%s", fid);
    }

    public static String editCourseInfoUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/coursecontroller/editcourseinfo?courseId=%s";
    }

    public static String gotoAddClsUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/gotoAddCls?courseId=%s&onlyOneCls=true&ut=t";
    }

    public static String groupAnswerUrl() {
        return ServerUrls.mobileLearnUrl + "pptAnswer/groupAnswer?courseId=%s&source=%s";
    }

    public static String courseIndexUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/courseindex?courseid=%s";
    }

    public static String allFolderUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/allFolder?courseId=%s", courseId);
    }

    public static String toCreateWorkUrl() {
        return ServerUrls.mooc1ApiUrl + "work/phone/toCreateWork?GroupId=%s";
    }

    public static String loginIndexUrl() {
        return ServerUrls.mobileLearnUrl + "login/index?type=1&app=4&courseId=%s";
    }

    public static String integralDetailUrl(String classId, String uid) {
        return String.format(ServerUrls.mobileLearnUrl + "integral/getIntegraldetail?classId=%s&uid=%s", classId, uid);
    }

    public static String simulateLoginUrl() {
        return ServerUrls.ptrUrl + "android/simulateLogin?courseId=%s&classId=%s&schoolId=%s&userId=%s&ut=%s&enc=%s";
    }

    public static String phoneDataUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/data?courseId=%s&ut=t";
    }

    public static String eryaFeedbackUrl() {
        return ServerUrls.moocUrl + "erya/feedback";
    }

    public static String workLibListUrl() {
        return ServerUrls.mooc1ApiUrl + "work/phone/workLib-list?courseId=%s&cpi=%s&teachPlan=%s";
    }

    public static String examTchUrl() {
        return ServerUrls.mooc1ApiUrl + "exam/phone/exam-tch?courseId=%s";
    }

    public static String setCurrentStatusUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/activeAPI/setcurrentstatus?aid=%s&oid=%s&cstatus=%s";
    }

    public static String isupCourseUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/beginsAPI/isupCrouse?tpid=%s&chartId=%s";
    }

    public static String forwardDataBaseUrl() {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/forwardData?");
    }

    public static String taskSetStatusWithParamsUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/setstatus?aid=%s&classId=%s&status=%s&uid=%s&title=%s&url=%s&courseId=%s";
    }

    public static String analysisJobByNodeUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/analysisJobByNode?courseId=%s&classId=%s&chapterId=%s";
    }

    public static String publishListUrl() {
        return ServerUrls.mooc1ApiUrl + "work/phone/publish-list?courseId=%s";
    }

    public static String nodePublishSettingUrl() {
        return ServerUrls.mooc1ApiUrl + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true";
    }

    public static String goAddZjPageUrl() {
        return ServerUrls.mobileLearnUrl + "zj/goAddZjPage?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String teachSettingTchUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/teach-setting-tch?courseId=%s&ut=t";
    }

    /**
     * Uses the same host switch as deleteDataUrl. For example, dataId "d9" with a blank unitId
     * gives mooc1ApiUrl + "phone/data/dataSort?dataId=d9&unitId=".
     */
    public static String dataSortUrl(String dataId, String unitId) {
        String baseUrl = ServerUrls.mooc2AnsUrl;
        if (CommonUtils2.isBlank(unitId)) {
            baseUrl = ServerUrls.mooc1ApiUrl;
            unitId = "";
        }
        return String.format(baseUrl + "phone/data/dataSort?dataId=%s&unitId=%s", dataId, unitId);
    }

    public static String eryaSaveUrl() {
        return ServerUrls.moocUrl + "erya/savephone";
    }

    public static String thesisHistoryUrl() {
        return ServerUrls.mobileLearnUrl + "thesis/history/list?courseId=%s&classId=%s&uid=%s&tid=%s";
    }

    public static String beginsUserCountUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/beginsAPI/getUsercount?bsid=%s&uid=%s";
    }

    public static String classroomActiveListUrl() {
        return ServerUrls.mobileLearnUrl + "classroomapi/active/list?chatId=%s&uid=%s&courseId=%s&classId=%s";
    }

    public static String updateRetireUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassManage/updateRetire?";
    }

    public static String allActivesUrl() {
        return ServerUrls.mobileLearnUrl + "classroomModel/allActives?classroomId=%s&tuid=%s&chatId=%s";
    }

    public static String workLibraryUrl() {
        return ServerUrls.mobileLearnUrl + "pptTest/workLibrary?courseId=%s&classId=%s&uid=%s&appType=15&source=%s";
    }

    public static String updateGroupUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/updateGroup?";
    }

    public static String mirrorCourseStatisticUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/mirror_course_statistic?courseId=%s&classId=%s#INNER";
    }

    public static String startThesisUrl() {
        return ServerUrls.mobileLearnUrl + "taskthesis/teacher/start?courseId=%s&classId=%s&source=%s&puid=%s&activePrimaryId=%s";
    }

    public static String updateCustomPointsUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/updateCustomPoints?";
    }

    public static String toScreenSwitchStatusUrl() {
        // The prefix is ServerUrls.screenApiBase, not this class's screenApiBase field of the same
        // name. The address ends with "?" for caller-appended pairs.
        return ServerUrls.screenApiBase + "apis/toScreen/toScreenSwitchStatus?";
    }

    public static String jobUnfinishedListUrl() {
        return ServerUrls.mooc1ApiUrl + "api/phone/jobunfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
    }

    public static String createInnerGroupUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/createClsInnerGroup?";
    }

    public static String taskSetDelUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/setdel?aid=%s&status=%s";
    }

    public static String publishListUnitUrl() {
        return ServerUrls.mooc1ApiUrl + "work/phone/publish-list?courseId=%s&unitid=%s";
    }

    public static String deleteStuUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/deleteStu?";
    }

    public static String preAddQuestionCourseUrl() {
        return ServerUrls.mobileLearnUrl + "pptTestPaper/preAddQuestion?courseId=%s&classId=%s&uid=%s&tid=%s&appType=15&source=%s&showSaveBtn=%d";
    }

    public static String ananasStatusUrl() {
        return ServerUrls.mooc1ApiUrl + "ananas/status/";
    }

    public static String disMissInnerGroupUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/disMissClsInnerGroup?";
    }

    public static String signTaskUrl() {
        return ServerUrls.mobileLearnUrl + "pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=%s&showSaveBtn=%d";
    }

    public static String subtitleUrl() {
        return ServerUrls.moocUrl + "richvideo/subtitle?mid=%s&view=json";
    }

    public static String classPersonOrderScoreUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId, int order) {
        // lastClazzPersonId comes before order here. classPersonOrderScore2Url puts order first
        // and adds isStudent and view.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&order=%d", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), lastClazzPersonId, Integer.valueOf(order));
    }

    public static String inviteCodeUrl(String classId, int type) {
        // type is formatted with %d after classId.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/intoClassInvitecode?classId=%s&type=%d", classId, Integer.valueOf(type));
    }

    public static String fetchClsDetailUrl(String classId, String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClsDetail?classId=%s&courseId=%s&ut=t", classId, courseId);
    }

    public static String taskSaveTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/savetp?";
    }

    public static String factorsExportUrl(String appCourseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/coursecontroller/factors?type=exportZT&appCourseId=%s", appCourseId);
    }

    public static String statisticsStdUrl(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s", courseId, classId);
    }

    public static String toClsSettingUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/toClsSetting?courseId=%s&classId=%s&ut=t&editClsName=true";
    }

    public static String groupUpdateTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/updatetp?";
    }

    public static String fetchClassStuListUrl(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClassStuList?classId=%s&courseId=%s", classId, courseId);
    }

    public static String studyRecordV3Url(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/stu/study-record-v3?courseId=%s&classId=%s", courseId, classId);
    }

    public static String planJumpTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/planAPI/jumptp?uid=%s&courseId=%s&tpid=%s&fid=%s";
    }

    public static String teachingPlanSaveTpUrl() {
        return ServerUrls.mobileLearnUrl + "teachingPlanAPI/savetp?uid=%s&courseId=%s&mastSort=%s&fid=%s";
    }

    public static String liveStatusUrl(String streamName, String vdoid) {
        // Uses a fixed live-service host that does not depend on ServerUrls. streamName and vdoid
        // are inserted as given.
        return String.format("https://live.library.example/liveAPI/getlivestatus?streamName=%s&vdoid=%s", streamName, vdoid);
    }

    public static String studyRecordUrl(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/stu/studyRecord?courseId=%s&classId=%s", courseId, classId);
    }

    public static String permissionSettingsUrl(String courseId, String teacherId) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s&view=json", courseId, teacherId);
    }

    public static String permissionSettingsPlainUrl(String courseId, String teacherId) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s", courseId, teacherId);
    }

    public static String planListCountUrl(String uid, String courseId) {
        // Uses a fixed host rather than ServerUrls.mobileLearnUrl, so changing the configured
        // servers does not affect it.
        return String.format("http://mobile2.learning.example/ppt/planAPI/listCount?uid=%s&courseId=%s", uid, courseId);
    }

    public static String createNewChapterUrl(String courseId, String knowledgeId) {
        return String.format(ServerUrls.mooc1ApiUrl + "createnewchapter?specialType=newMag&courseId=%s&layer=1&knowledgeId=%s", courseId, knowledgeId);
    }

    public static String newPublishSettingUrl(String courseId, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "widget/renwu/newPublishSetting?courseId=%s&classId=%s", courseId, classId);
    }

    public static String setLogUrl(String uid, String courseId, String classId, String chapterId, String personId, String encode) {
        // chapterId is checked only for null. An empty string still produces "chapterId=&", while
        // null drops the parameter entirely.
        if (chapterId != null) {
            // When personId is blank, personid is left out of the query. For example, uid "u",
            // courseId "c", classId "k", chapterId null, personId blank and encode "e" give
            // statLogUrl + "log/setlog?uid=u&courseId=c&classId=k&encode=e&view=json".
            if (StringUtils3.isBlank(personId)) {
                return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid, courseId, classId, chapterId, encode);
            }
            return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&personid=%s&view=json", uid, courseId, classId, chapterId, encode, personId);
        }
        if (StringUtils3.isBlank(personId)) {
            return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid, courseId, classId, encode);
        }
        return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&personid=%s&view=json", uid, courseId, classId, encode, personId);
    }

    public static String changeScoreUrl(String classId, String fid, String tid, String uid, String score) {
        return String.format(ServerUrls.studyApiUrl + "apis/active/courseintegral/changeScore?classid=%s&fid=%s&tid=%s&uid=%s&score=%s", classId, fid, tid, uid, score);
    }

    public static String chapterRenameUrl(String courseId, String chapterId, String chapterName, String coursename) {
        return String.format(ServerUrls.mooc1ApiUrl + "course/phone/chapterrename?courseId=%s&chapterId=%s&chapterName=%s&coursename=%s", courseId, chapterId, chapterName, coursename);
    }

    public static String groupAnswerRenwuUrl(String groupId) {
        return String.format(ServerUrls.mobileLearnUrl + "widget/apis/renwu/groupAnswer?groupId=%s", groupId);
    }

    public static String groupDelTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/deltp?";
    }

    public static String taskTeacherActiveListUrl(String courseId, String classId, String uid, String mcode, String status) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/getTeacherActiveListV2?courseId=%s&classId=%s&uid=%s&mcode=%s&status=%s", courseId, classId, uid, mcode, status);
    }

    public static String asyncActiveLibdataUrl(String courseId, String uid, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/asyncActiveLibdata?courseId=%s&uid=%s&classId=%s", courseId, uid, classId);
    }

    public static String activeLibraryCountUrl(String courseId, String uid, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/getActiveLibraryCount?courseId=%s&uid=%s&classId=%s", courseId, uid, classId);
    }

    public static String nodePublishUrl(String courseId, String clazzId, String chapterId) {
        return String.format(ServerUrls.mooc1ApiUrl + "course/phone/node/publish?courseId=%s&clazzid=%s&chapterId=%s", courseId, clazzId, chapterId);
    }

    public static String phoneDataClassUrl(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data?courseId=%s&classId=%s&&ut=s", courseId, classId);
    }

    public static String activeDataUrl(String activeId) {
        return String.format("https://mobile.learning.example/ppt/taskAPI/getActiveDataV2?activeId=%s", activeId);
    }

    public static String coursedetailsStdUrl(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/coursedetails-std-client?courseId=%s&classId=%s", courseId, classId);
    }

    /**
     * The branches and strings match setLogUrl exactly, so both methods return the same address
     * for the same arguments.
     */
    public static String setLogUrlVariant(String uid, String courseId, String classId, String chapterId, String personId, String encode) {
        if (chapterId != null) {
            if (StringUtils3.isBlank(personId)) {
                return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid, courseId, classId, chapterId, encode);
            }
            return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&personid=%s&view=json", uid, courseId, classId, chapterId, encode, personId);
        }
        if (StringUtils3.isBlank(personId)) {
            return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid, courseId, classId, encode);
        }
        return String.format(ServerUrls.statLogUrl + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&personid=%s&view=json", uid, courseId, classId, encode, personId);
    }

    public static String renwuAttendUrl(String id) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/renwuAPI/getAttend?id=%s", id);
    }

    public static String updateCourseOfferedUrl(String courseId, int activityTranMode) {
        // Uses the studyUrl host, while changeScoreUrl and endActiveUrl use studyApiUrl.
        // activityTranMode is formatted with %d.
        return String.format(ServerUrls.studyUrl + "apis/active/courseOffered/updateCourseOffered?courseId=%s&activityTranMode=%d", courseId, Integer.valueOf(activityTranMode));
    }

    public static String inviteCodeStatusUrl(String courseId, String uid) {
        // Uses a fixed host. setInviteCodeStatusUrl writes to the same service, adding an integer
        // status.
        return String.format("https://x.learning.example/apis/connectInviteCode/getInviteCodeStatus?courseId=%s&uid=%s", courseId, uid);
    }

    public static String taskDelTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/deltp?";
    }

    public static String teacherNoticeUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getTeacher_notice?courseId=%s", courseId);
    }

    public static String getCourseOfferedUrl(String courseId) {
        return String.format(ServerUrls.studyUrl + "apis/active/courseOffered/getCourseOffered?courseId=%s", courseId);
    }

    public static String folderListUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/data/api/getfolderlist?";
    }

    public static String groupActiveDetailUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/getActiveDetail?uid=%s&groupId=%s";
    }

    public static String groupSaveTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/groupAPI/savetp?";
    }

    public static String punchValidateUrl(String deptId, String wifiMac, String latLng, String datetime, String enc) throws UnsupportedEncodingException {
        // Empty wifiMac or latLng become empty parameters; otherwise they are URL-encoded as
        // UTF-8. deptId, datetime and enc are inserted unencoded. UTF-8 support is guaranteed by
        // Java, so the declared UnsupportedEncodingException does not arise in practice.
        return String.format("http://support.office.learning.example/api/apps/punch/auto/user/validate?deptId=%s&wifiMac=%s&latLng=%s&datetime=%s&sign=officeApp&enc=%s", deptId,
                !StringUtils3.isEmpty(wifiMac) ? URLEncoder.encode(wifiMac, "utf-8") : "",
                !StringUtils3.isEmpty(latLng) ? URLEncoder.encode(latLng, "utf-8") : "",
                datetime, enc);
    }

    public static String updateHidCourseCoverUrl(String courseId, int hiddenCourseCover) {
        // hiddenCourseCover is boxed and printed through %s, which gives its plain decimal digits,
        // the same as %d would.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/update-hidcoucover?courseId=%s&hiddenCourseCover=%s", courseId, Integer.valueOf(hiddenCourseCover));
    }

    public static String ktListUrl(String classId, String puid, String courseId) {
        return String.format(ServerUrls.mobileLearnUrl + "kthd/ktlist?classId=%s&puid=%s&courseId=%s", classId, puid, courseId);
    }

    public static String punchWifiListUrl(String datetime, String enc) {
        // deptId is not a parameter. It comes from WfwFidResolver.resolveFid() on each call and is
        // turned into text with String.valueOf.
        return String.format("http://support.office.learning.example/api/apps/punch/dept/wifi/list?deptId=%s&datetime=%s&sign=officeApp&enc=%s", String.valueOf(WfwFidResolver.resolveFid()), datetime, enc);
    }

    public static String punchMonthStatisticsUrl(String yearMonth, String deptId, String uid, String datetime, String enc) {
        // yearMonth is the first parameter but the third query value. For example, ("2020-01",
        // "7", "9", "t", "e") gives
        // deptId=7&uid=9&yearMonth=2020-01&datetime=t&sign=officeApp&enc=e.
        return String.format("http://support.office.learning.example/api/apps/punch/user/month/statistics/list?deptId=%s&uid=%s&yearMonth=%s&datetime=%s&sign=officeApp&enc=%s", deptId, uid, yearMonth, datetime, enc);
    }

    public static String taskUpdateTpUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/taskAPI/updatetp?";
    }

    public static String ananasJobUrl(String jobid, String knowledgeid, String courseid, String clazzid, String jtoken) {
        // Five slots in parameter order. jtoken is inserted as given.
        return String.format(ServerUrls.mooc1ApiUrl + "ananas/job?jobid=%s&knowledgeid=%s&courseid=%s&clazzid=%s&jtoken=%s", jobid, knowledgeid, courseid, clazzid, jtoken);
    }

    public static String activeListUrl() {
        return ServerUrls.mobileLearnUrl + "ppt/activeAPI/getActiveList?bsid=%s";
    }

    public static String punchUserListUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        return String.format("http://support.office.learning.example/api/apps/punch/user/list?deptId=%s&uid=%s&clockinDate=%s&datetime=%s&sign=officeApp&enc=%s", deptId, uid, clockinDate, datetime, enc);
    }

    public static String visitStartFaceUrl(String courseId, String clazzId, String cpi) {
        return String.format(ServerUrls.mooc1ApiUrl + "visit/course/startface?courseId=%s&clazzId=%s&cpi=%s", courseId, clazzId, cpi);
    }

    public static String courseRoleUrl(String courseId, String userId) {
        // Built by concatenation, not formatting, so a null id becomes the text "null" and a % in
        // an id is harmless.
        return ServerUrls.mooc1ApiUrl + "courseapi/courseRole?courseId=" + courseId + "&userId=" + userId;
    }

    public static String setInviteCodeStatusUrl(String courseId, String uid, int status) {
        // status is formatted with %d after courseId and uid.
        return String.format("https://x.learning.example/apis/connectInviteCode/setInviteCodeStatus?courseId=%s&uid=%s&status=%d", courseId, uid, Integer.valueOf(status));
    }

    public static String getTeacherUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getTeacher?courseId=%s", courseId);
    }

    public static String synActiveEnableUrl(String courseId, int enable) {
        // enable 为 -1 时返回查询地址，否则返回设置地址
        if (enable == -1) {
            return String.format("http://study-api.learning.example/apis/config/courseClass/getSynActiveToOtherClassEnable?courseId=%s", courseId);
        }
        // Any value other than -1 goes to the setter unchecked. For example, enable 1 gives
        // ...setSynActiveToOtherClassEnable?courseId=c&enable=1, and enable 0 gives enable=0.
        return String.format("http://study-api.learning.example/apis/config/courseClass/setSynActiveToOtherClassEnable?courseId=%s&enable=%s", courseId, Integer.valueOf(enable));
    }

    public static String punchDayStatisticsUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        // The template matches punchDayStatisticsPlainUrl; this method fills it in parameter
        // order.
        return String.format("http://support.office.learning.example/api/apps/punch/user/day/statistics/list?deptId=%s&uid=%s&clockinDate=%s&datetime=%s&sign=officeApp&enc=%s", deptId, uid, clockinDate, datetime, enc);
    }

    public static String teacherDataListUrl(String courseId, String rootId, String require, int pageNum, String cpi, String unitId, int business) {
        // The host choice follows the same rule as deleteDataUrl: a blank unitId switches to
        // mooc1ApiUrl and sends an empty unitId.
        String baseUrl = ServerUrls.mooc2AnsUrl;
        String unitIdValue;
        if (CommonUtils2.isBlank(unitId)) {
            baseUrl = ServerUrls.mooc1ApiUrl;
            unitIdValue = "";
        } else {
            unitIdValue = unitId;
        }
        // A blank cpi drops the cpi parameter. Otherwise cpi is placed between pageNum and unitId.
        boolean cpiBlank = StringUtils3.isBlank(cpi);
        String trueValue = "true";
        if (cpiBlank) {
            // business is turned into a word: only 1 gives "true", and any other value, such as 0
            // or 2, gives "false". pageNum is boxed and printed through %s.
            return String.format(baseUrl + "phone/data/teacher-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&unitId=%s&business=%s", courseId, rootId, require, Integer.valueOf(pageNum), unitIdValue, business != 1 ? "false" : trueValue);
        }
        return String.format(baseUrl + "phone/data/teacher-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&cpi=%s&unitId=%s&business=%s", courseId, rootId, require, Integer.valueOf(pageNum), cpi, unitIdValue, business != 1 ? "false" : trueValue);
    }

    public static String selfServiceUrl(String clazzid, String nodeid, String code, String userid) {
        return String.format(ServerUrls.mooc1ApiUrl + "courseapi/selfservice?clazzid=%s&nodeid=%s&code=%s&userid=%s", clazzid, nodeid, code, userid);
    }

    public static String jumpExpandReadUrl(String courseId, String clazzId, String cpi) {
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/jumpexpandread?courseId=%s&clazzId=%s&cpi=%s&ut=s", courseId, clazzId, cpi);
    }

    public static String deleteChapterUrl(String courseId, String nodeId) {
        return String.format(ServerUrls.mooc1ApiUrl + "edit/deletechapter?courseid=%s&nodeid=%s", courseId, nodeId);
    }

    public static String editNewCatelogUrl(String courseId, String chapterId, int layer) {
        // layer uses %d and must be an integer. specialType=new is fixed.
        return String.format(ServerUrls.mooc1ApiUrl + "editnewcatelog2?specialType=new&courseId=%s&chapterId=%s&layer=%d", courseId, chapterId, Integer.valueOf(layer));
    }

    public static String editConfigUrl(int type) {
        // Uses a fixed host instead of ServerUrls. type is boxed and printed through %s.
        return String.format("http://mobile3.learning.example/ppt/renwuAPI/geteditconfig?type=%s", Integer.valueOf(type));
    }

    public static String createGroupUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "courseapi/createGroup?courseId=%s", courseId);
    }

    public static String studentDataListUrl(String courseId, String rootId, String require, int pageNum, String classId, String cpi) {
        // Drops cpi when it is blank, like teacherDataListUrl does. Unlike that method, it always
        // uses mooc1ApiUrl whatever the unit.
        if (StringUtils3.isBlank(cpi)) {
            return String.format(ServerUrls.mooc1ApiUrl + "phone/data/student-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&classId=%s", courseId, rootId, require, Integer.valueOf(pageNum), classId);
        }
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/student-datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&classId=%s&cpi=%s", courseId, rootId, require, Integer.valueOf(pageNum), classId, cpi);
    }

    public static String assistantAuthSettingUrl() {
        return ServerUrls.mooc1ApiUrl + "teachingClassManage/assistantAuthSetting?";
    }

    public static String newActiveLibraryPublishUrl(String aid, String courseId, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "widget/renwu/newActiveLibraryPublishSetting?aid=%s&courseId=%s&classId=%s&activeLibraryOrNotBegin=1", aid, courseId, classId);
    }

    public static String restartActiveUrl(long activePrimaryId) {
        // Uses a fixed host. activePrimaryId is printed in decimal through %s, and timeLong is
        // always sent empty at the end.
        return String.format("https://mobile.learning.example/widget/active/restartActive?activePrimaryId=%s&timeLong=", Long.valueOf(activePrimaryId));
    }

    public static String courseResourceDataListUrl(String courseId, String rootId, String require, int pageNum, int pageSize) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/courseresource/datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&pageSize=%s", courseId, rootId, require, Integer.valueOf(pageNum), Integer.valueOf(pageSize));
    }

    public static String classPersonOrderScore2Url(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId, int order) {
        // Puts order before lastClazzPersonId and appends isStudent=1 and view=json, which
        // classPersonOrderScoreUrl does not.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&order=%d&lastClazzPersonId=%s&isStudent=1&view=json", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(order), lastClazzPersonId);
    }

    public static String dataRenameUrl(String dataId, String dataName, String isOpen, boolean isOpenFlag) {
        // isOpenFlag alone decides whether isOpen is sent. For example, ("d1", "n", "1", false)
        // gives ...dataReNameNew?dataId=d1&dataName=n, with the isOpen value left out.
        if (isOpenFlag) {
            return String.format(ServerUrls.mooc1ApiUrl + "phone/data/dataReNameNew?dataId=%s&dataName=%s&isOpen=%s", dataId, dataName, isOpen);
        }
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data/dataReNameNew?dataId=%s&dataName=%s", dataId, dataName);
    }

    public static String dataMoveUrl(String dataId, long rootId, String unitId) {
        String baseUrl = ServerUrls.mooc2AnsUrl;
        if (CommonUtils2.isBlank(unitId)) {
            baseUrl = ServerUrls.mooc1ApiUrl;
            unitId = "";
        }
        // rootId 为 -1 时传空 rootId
        if (rootId != -1) {
            // For example, dataId "d1", rootId 42 and unitId "u" give mooc2AnsUrl +
            // "phone/data/dataMove?dataId=d1&rootId=42&unitId=u".
            return String.format(baseUrl + "phone/data/dataMove?dataId=%s&rootId=%s&unitId=%s", dataId, Long.valueOf(rootId), unitId);
        }
        return String.format(baseUrl + "phone/data/dataMove?dataId=%s&rootId=&unitId=%s", dataId, unitId);
    }

    public static String activeListSftpUrl(int sftp) {
        // Returns an unformatted template with two slots, bsid and sftp, which the caller fills.
        return ServerUrls.mobileLearnUrl + "ppt/activeAPI/getActiveList?bsid=%s&sftp=%s";
    }

    public static String taskStatusRoleUrl(String courseId, String classId, String uid, int role) {
        // role uses %d and must be an integer.
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/getTaskStatus?courseId=%s&classId=%s&uid=%s&role=%d", courseId, classId, uid, Integer.valueOf(role));
    }

    public static String taskListUrl(String courseId, String classId, String uid, int status, int type, String mcode, int role) {
        // status, type and role use %d; courseId, classId, uid and mcode are inserted as text.
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/getList?courseId=%s&classId=%s&uid=%s&status=%d&type=%d&mcode=%s&role=%d", courseId, classId, uid, Integer.valueOf(status), Integer.valueOf(type), mcode, Integer.valueOf(role));
    }

    public static String classroomPlansUrl(String courseId, String classId, String puid, int page, int pageSize, int ifPPTList) {
        // The three integer arguments are boxed and printed through %s, giving their decimal
        // digits.
        return String.format(ServerUrls.mobileLearnUrl + "widget/teachingPlan/getClassroonPlans?courseId=%s&classId=%s&puid=%s&page=%s&pageSize=%s&ifPPTList=%s", courseId, classId, puid, Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(ifPPTList));
    }

    public static String deleteCardUrl(String id, String courseId, String userId, String enc) {
        return String.format(ServerUrls.mooc1ApiUrl + "courseapi/deletecard?id=%s&courseId=%s&userId=%s&enc=%s", id, courseId, userId, enc);
    }

    public static String nodePublishSettingEditUrl(String courseId, String chapterId, int isChapter) {
        return String.format(ServerUrls.mooc1ApiUrl + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true&isChapter=%d", courseId, chapterId, Integer.valueOf(isChapter));
    }

    public static String renwuActiveUrl(String aid, int isclone) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/renwuAPI/getActive?aid=%s&isclone=%s", aid, Integer.valueOf(isclone));
    }

    public static String batchSetDelUrl(String aids) {
        // aids fills a single parameter, so a list of ids must already be joined into one string.
        // status=-1 is fixed.
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/batchsetdel?aids=%s&status=-1", aids);
    }

    public static String deleteCPlansUrl() {
        // Formatting with no arguments leaves the text as is, provided the base URL holds no %.
        return String.format(ServerUrls.mobileLearnUrl + "widget/CWareDataController/deleteCPlansById");
    }

    public static String asyncActivePageUrl(String courseId, String uid, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "ppt/taskAPI/asyncActivePage?courseId=%s&uid=%s&classId=%s", courseId, uid, classId);
    }

    public static String chapterSearchUrl(String courseId, String searchValue, int st, int sz, int level, String dts, String reqENC, int published) {
        // Uses a fixed search host. st, sz, level and published use %d; searchValue is inserted
        // unencoded.
        return String.format("https://yz4.learning.example/service/fullTextSearchInterface/getChapter?courseId=%s&searchValue=%s&st=%d&sz=%d&level=%d&dts=%s&reqENC=%s&published=%d", courseId, searchValue, Integer.valueOf(st), Integer.valueOf(sz), Integer.valueOf(level), dts, reqENC, Integer.valueOf(published));
    }

    public static String knowledgeCardsUrl(String clazzid, String courseid, String knowledgeid, int num, int isPhone, String control, String cpi) {
        // FeatureFlags.isEnabledByDefault picks the mooc1ApiUrl host; otherwise moocUrl is used.
        // The path and query are the same in both branches.
        if (FeatureFlags.isEnabledByDefault) {
            return String.format(ServerUrls.mooc1ApiUrl + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s", clazzid, courseid, knowledgeid, Integer.valueOf(num), Integer.valueOf(isPhone), control, cpi);
        }
        return String.format(ServerUrls.moocUrl + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s&cpi=%s", clazzid, courseid, knowledgeid, Integer.valueOf(num), Integer.valueOf(isPhone), control, cpi);
    }

    public static String punchAddUrl(PunchRecord record, String enc) throws UnsupportedEncodingException {
        // Address and device are URL-encoded only when non-empty; an empty or null value is sent
        // as an empty parameter.
        String encodedAddress = !StringUtils3.isEmpty(record.getClockinAddress()) ? URLEncoder.encode(record.getClockinAddress(), "utf-8") : "";
        String encodedDevice = !StringUtils3.isEmpty(record.getDevice()) ? URLEncoder.encode(record.getDevice(), "utf-8") : "";
        // The coordinates are tested with isBlank, not isEmpty, before encoding.
        String encodedLngLat = !StringUtils3.isBlank(record.getClockinLngLat()) ? URLEncoder.encode(record.getClockinLngLat(), "utf-8") : "";
        // wifiMac and wifiName are encoded unconditionally. URLEncoder.encode throws
        // NullPointerException on null, so the record must carry both values.
        String encodedWifiMac = URLEncoder.encode(record.getWifiMac(), "utf-8");
        String encodedWifiName = URLEncoder.encode(record.getWifiName(), "utf-8");
        // deptId, uid, msign and datetime are inserted raw. duty, automatic and seq use %d, and
        // the slot order differs from the order of the getters in the record.
        return String.format("http://support.office.learning.example/api/apps/punch/auto/user/add?deptId=%s&uid=%s&device=%s&msign=%s&duty=%d&address=%s&automatic=%d&lngLat=%s&wifiName=%s&wifiMac=%s&datetime=%s&seq=%d&sign=officeApp&enc=%s",
                record.getDeptId(), record.getUid(), encodedDevice, record.getMsign(), Integer.valueOf(record.getDuty()), encodedAddress,
                Integer.valueOf(record.getAutomatic()), encodedLngLat, encodedWifiName, encodedWifiMac, record.getDatetime(),
                Integer.valueOf(record.getSeq()), enc);
    }

    // --- 考勤 ---

    public static String punchListUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        // Five slots in parameter order, with sign=officeApp fixed.
        return String.format("http://support.office.learning.example/api/apps/punch/auto/user/list?deptId=%s&uid=%s&clockinDate=%s&datetime=%s&sign=officeApp&enc=%s", deptId, uid, clockinDate, datetime, enc);
    }

    public static String punchAttendUrl(ASQueryParams params) {
        // All four values come from the params object; deptId and uid go through Integer.valueOf
        // before formatting.
        return String.format("http://support.office.learning.example/api/apps/punch/auto/user/attend?deptId=%s&uid=%s&datetime=%s&sign=officeApp&enc=%s", Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()), params.getDateTime(), params.getEnc());
    }

    public static String whiteboardAddUrl(String courseId, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "widget/whiteboard/addwb?courseId=%s&classId=%s&isTeachingCalendar=1", courseId, classId);
    }

    public static String endActiveUrl(long activeId) {
        // activeId is printed with %d as a long.
        return String.format(ServerUrls.studyApiUrl + "apis/active/common/endActive?activeId=%d", Long.valueOf(activeId));
    }

    public static String classPersonStudentUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId) {
        // Same endpoint as classPersonUrl, but without getAllStudent and with isStudent=1 and
        // view=json added.
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), lastClazzPersonId);
    }

    public static String classDetailHistoryStudentUrl(String classId, String courseId, String require, long innerGroupId, int page, int pageSize, int isStudent) {
        try {
            // Encoding require here lets characters such as & or spaces survive as a single value.
            // classDetailHistoryUrl does not do this, and a null require makes URLEncoder throw
            // NullPointerException.
            require = URLEncoder.encode(require, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, require stays unencoded and the address is still built. Java
            // guarantees UTF-8 support, so this branch is not reached in practice.
            e.printStackTrace();
        }
        return String.format(ServerUrls.mooc1ApiUrl + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=%d", classId, courseId, Long.valueOf(innerGroupId), require, Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(isStudent));
    }

    // --- 其他 ---

    public static String punchDayStatisticsPlainUrl() {
        // An unformatted copy of the punchDayStatisticsUrl template, with five slots: deptId, uid,
        // clockinDate, datetime, enc.
        return "http://support.office.learning.example/api/apps/punch/user/day/statistics/list?deptId=%s&uid=%s&clockinDate=%s&datetime=%s&sign=officeApp&enc=%s";
    }

    public static String libArmSoUrl() {
        // Returns a fixed download address for a native library file.
        return "http://tmc.m.reader.example/so/libarm.so";
    }

    public static String cookieUrl() {
        return "https://passport.learning.example/api/cookie";
    }

    public static String newResourceActiveUrl() {
        return "http://study-api.learning.example/apis/active/resource/newResourceActive";
    }

    public static String liveTelecastUrl() {
        // Returns the same fixed address as liveTelecastAltUrl.
        return "https://live.library.example/liveTelecast";
    }

    public static String liveTelecastAltUrl() {
        return "https://live.library.example/liveTelecast";
    }

    public static String groupAddUiUrl() {
        // Uses a fixed host, not ServerUrls. Four slots: courseId, classId, puid, source.
        return "http://yz6.learning.example/group/addUI?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String preAddQuestion2QuizUrlAlt() {
        // Uses a fixed host. source=1 and showSaveBtn=0 are fixed, leaving courseId, classId and
        // uid to fill.
        return "https://mobile.learning.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0";
    }

    // --- 课程页、班级页 ---

    public static String courseAnalysisUrl() {
        // One slot, courseId, followed by the #INNER fragment.
        return ServerUrls.mooc1ApiUrl + "phone/moocAnalysis/course-analysis?courseId=%s#INNER";
    }

    public static String topicListUrl(String courseId) {
        return String.format(ServerUrls.mooc1ApiUrl + "bbsapi/topiclist?courseId=%s&view=json", courseId);
    }

    public static String clazzDataUrl(String classId, String puid, String courseId) {
        // The parameter order (classId, puid, courseId) differs from the query order. For example,
        // ("k", "p", "c") gives ...phone/data?courseId=c&classId=k&puid=p&ut=t.
        return String.format(ServerUrls.mooc1ApiUrl + "phone/data?courseId=%s&classId=%s&puid=%s&ut=t", courseId, classId, puid);
    }

    public static String missionPptUrl() {
        return ServerUrls.mobileLearnUrl + "widget/teachingPlan/goCreatePPT?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String missionsUrl(String courseId, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "widget/group/missions?courseId=%s&classId=%s", courseId, classId);
    }

    public static String testMissionUrl() {
        return ServerUrls.mobileLearnUrl + "pptTestPaper/preAddQuestion?courseId=%s&classId=%s&uid=%s&appType=15";
    }

    // --- 课程群聊的活动入口 ---

    public static String questionAnswerUrl() {
        // The returned template keeps robotChatUrl's single courseid slot.
        return robotChatUrl();
    }

    public static String teacherWorkUrl() {
        // Delegates, so the template has publishListUrl's single courseId slot.
        return publishListUrl();
    }

    public static String studentWorkUrl() {
        // Delegates, so the template has workListUrl's two slots: courseId, then classId.
        return workListUrl();
    }

    public static String teacherExamUrl() {
        // Returns examTchUrl's template with one courseId slot.
        return examTchUrl();
    }

    public static String studentExamUrl() {
        // Returns examListUrl's template with courseId and classId slots.
        return examListUrl();
    }

    public static String voteQuestionUrl() {
        // The delegated template ends in an integer showSaveBtn slot, so the last argument must be
        // integral.
        return preAddQuestionCourseUrl();
    }

    public static String preemptiveAnswerUrl() {
        // Returns createTaskAnswerUrl's template, whose final showSaveBtn slot is %d.
        return createTaskAnswerUrl();
    }

    public static String gradeUrl() {
        // Returns createTaskGradeUrl's template, which has the same slot layout as
        // createTaskAnswerUrl.
        return createTaskGradeUrl();
    }

    public static String signInUrl() {
        // Returns signTaskUrl's template, with four %s slots and a trailing %d.
        return signTaskUrl();
    }

    public static String voteUrl() {
        return quickVoteUrl();
    }

    // --- 小组任务 ---

    public static String addMissionUrl() {
        // The delegated address ends with "?" for caller-appended pairs.
        return renwuPublishSettingUrl();
    }

    public static String editMissionUrl() {
        return studentSaveRenwuUrl();
    }

    public static String activeLibraryCountUrl() {
        // This no-argument overload returns a group-save address ending with "?", a different
        // endpoint from the three-argument activeLibraryCountUrl. Java picks between them by the
        // number of arguments.
        return ServerUrls.mobileLearnUrl + "widget/apis/renwu/groupSaveRenwu?";
    }

    // --- 课程导航(网页) ---

    /** One page of the user's message news of a type (5: the "@me" mentions); imgWidth sizes the pictures. */
    public static String getMessageNewsList(String puid, int type, String lastValue, int imgWidth, int page, int pageSize) {
        // The int arguments are autoboxed for their %d slots, while lastValue is inserted as text.
        return String.format(ServerUrls.mobileLearnUrl + "api/getMessageNewsList?puid=%s&type=%d&lastValue=%s&imgWidth=%d&page=%d&pageSize=%d",
                puid, type, lastValue, imgWidth, page, pageSize);
    }

    public static String getNoticeUrl(String courseId, String classId) {
        return String.format(ServerUrls.mobileLearnUrl + "notice/noticeList?courseId=%s&classId=%s", courseId, classId);
    }

    public static String getProfileUrl(String courseId, String classId) {
        return String.format(ServerUrls.mooc1ApiUrl + "phone/courseinfo?courseId=%s&classId=%s", courseId, classId);
    }

    /**
     * showSaveBtn is %s here, so either a number or a string fills it, unlike the %d slot in
     * createTaskAnswerUrl.
     */
    public static String getSettingsUrlFormat() {
        return ServerUrls.mobileLearnUrl + "widget/renwu/settings?courseId=%s&classId=%s&source=%s&puid=%s&activePrimaryId=%s&showSaveBtn=%s";
    }

    public static String getViewerGroupUrlFormat() {
        return ServerUrls.mobileLearnUrl + "group/viewGroup?courseId=%s&classId=%s&puid=%s&uid=%s&source=%s&showSaveBtn=%s";
    }

    public static String getEditorGroupUrlFormat() {
        return ServerUrls.mobileLearnUrl + "group/editGroup?courseId=%s&classId=%s&puid=%s";
    }

    public static String getShareGroupUrlFormat() {
        return ServerUrls.mobileLearnUrl + "group/shareGroup?courseId=%s&classId=%s&source=%s&puid=%s&activePrimaryId=%s&showSaveBtn=%s";
    }

    public static String getGroupUrlFormat() {
        return ServerUrls.mobileLearnUrl + "group/groupList?courseId=%s&classId=%s&source=%s";
    }

    // --- 会话文件夹、聊天 ---

    public static String getFolders(Context context) {
        // Returns a fixed path on mobileLearnUrl with no query values.
        return ServerUrls.mobileLearnUrl + "im/folder/list";
    }

    public static String delFolder(Context context, String folderId) {
        return String.format(ServerUrls.mobileLearnUrl + "im/folder/delete?folderId=%s", folderId);
    }

    public static String addToFolderUrl(Context context, String folderId, String ids, int type) {
        // ids fills a single parameter, so several ids must already be joined. type uses %d.
        return String.format(ServerUrls.mobileLearnUrl + "im/folder/add?folderId=%s&ids=%s&type=%d", folderId, ids, type);
    }

    public static String delFromFolderUrl(String folderId, String id, int type) {
        return String.format(ServerUrls.mobileLearnUrl + "im/folder/remove?folderId=%s&id=%s&type=%d", folderId, id, type);
    }

    public static String userStatusUrl(int status) {
        // status is formatted with %d.
        return String.format(ServerUrls.mobileLearnUrl + "im/user/status?status=%d", status);
    }

    public static String updateImPassUrl(Context context) {
        return ServerUrls.mobileLearnUrl + "im/user/updatePass";
    }

    public static String updateChatStatusUrl(Context context, int type, String chatId, int status) {
        // type and status are integers; chatId sits between them in the query.
        return String.format(ServerUrls.mobileLearnUrl + "im/chat/updateStatus?type=%d&chatId=%s&status=%d", type, chatId, status);
    }

    public static String updateChatAttachmentUrl(String chatId) {
        return String.format(ServerUrls.mobileLearnUrl + "im/chat/attachment?chatId=%s", chatId);
    }

    public static String goChatroom(String streamName, String vdoid, String uid) {
        return String.format(ServerUrls.mobileLearnUrl + "live/chatroom?streamName=%s&vdoid=%s&uid=%s", streamName, vdoid, uid);
    }

    // --- 小组、资源、订阅 ---

    public static String getCreateGroupChatUrl(String puid, String groupId) {
        return String.format(ServerUrls.mobileLearnUrl + "group/createChat?puid=%s&groupId=%s", puid, groupId);
    }

    public static String getUploadCoverUrl() {
        return ServerUrls.mobileLearnUrl + "group/uploadCover";
    }

    public static String getGroupResourceUrl(int page, String groupId, long folderId, int type) {
        // page and type are ints and folderId is a long; all three use %d.
        return String.format(ServerUrls.mobileLearnUrl + "group/resource/list?page=%d&groupId=%s&folderId=%d&type=%d", page, groupId, folderId, type);
    }

    public static String getCloudFileInfoUrl(String resid, String token) {
        // resid and token are inserted as given, with no encoding.
        return String.format(ServerUrls.mobileLearnUrl + "cloud/fileInfo?resid=%s&token=%s", resid, token);
    }

    public static String getNoticeWebUrl() {
        return ServerUrls.mobileLearnUrl + "notice/create";
    }

    public static String buildSelfSubjectUrl(String uid, String puid, String cfid, String source) {
        // Four slots in parameter order on mooc1ApiUrl.
        return String.format(ServerUrls.mooc1ApiUrl + "special/selfSubject?uid=%s&puid=%s&cfid=%s&source=%s", uid, puid, cfid, source);
    }

    public static String createCourseUrl() {
        return ServerUrls.mooc1ApiUrl + "phone/coursecontroller/createcourse";
    }

    public static String clazzStatusUrl() {
        // Template with a single id slot that requests only id, state and isfiled.
        return ServerUrls.mooc1ApiUrl + "gas/clazz?id=%s&fields=id,state,isfiled&view=json";
    }

    public static String resourceCatasUrl(Context context) {
        return ServerUrls.mobileLearnUrl + "subscribe/resourceCatas";
    }

    public static String rssCataList() {
        return ServerUrls.mobileLearnUrl + "subscribe/rssCatas";
    }

    public static String appInfosUrl(Context context, String cataId) {
        // cataId fills the only parameter.
        return String.format(ServerUrls.mobileLearnUrl + "subscribe/appInfos?cataId=%s", cataId);
    }

    // --- 座位预约 ---

    public static String getMyReserveListUrl(int page) {
        // page is formatted with %d.
        return String.format(ServerUrls.mobileLearnUrl + "reserve/myList?page=%d", page);
    }

    public static String getCancelReserveUrl(String id) {
        return String.format(ServerUrls.mobileLearnUrl + "reserve/cancel?id=%s", id);
    }

    public static String getEndReserveUrl(String id) {
        return String.format(ServerUrls.mobileLearnUrl + "reserve/end?id=%s", id);
    }

    public static String getVerifyUrl(String code) {
        // code is inserted as given, so a code containing reserved characters must be encoded by
        // the caller.
        return String.format(ServerUrls.mobileLearnUrl + "reserve/verify?code=%s", code);
    }
}
