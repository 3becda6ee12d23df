/*
 * Most builders hand a host constant, a path and alternating name/value arguments to url(). url()
 * joins host and path and lets appendQuery encode each pair with Uri.encode and choose '?' or '&'.
 * toNameValuePairs builds the kind of list that url() expands into separate pairs. A few builders
 * instead return String.format templates or hand-built strings whose values go in unencoded, and
 * clazzUrl, courseUrl and courseLogUrl switch base or builder on FeatureFlags.isEnabledByDefault.
 * Besides its constants it reads ServerUrls, FeatureFlags, HttpUtils, ApiUrls and the current
 * account, and keeps no mutable state.
 */
package app.api;

import android.net.Uri;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;

import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers that build request URLs for course, class, cookie, log and task message
 * endpoints, and for the other services the app calls. Each builder puts its arguments in the
 * query under their names; a context argument only tells who asks and stays out of the URL.
 */
public class ApiUrls2 {

    /**
     * These hosts carry no trailing slash, and every path given to url() with them starts with
     * one, so host + path joins with a single slash.
     */
    public static final String LEARN = "https://learn.example";
    public static final String PASSPORT = "https://passport.example";
    public static final String NOTE = "https://notes.example";
    public static final String NOTICE = "https://notice.example";
    public static final String GROUP = "https://group.service.example";
    public static final String CIRCLE = "https://circle.example";
    public static final String PAN = "https://pan.example";
    public static final String LIVE = "https://live.example";
    public static final String MOOC = "https://mooc1-api.elnoren.com";
    public static final String MOBILE_LEARN = "https://mobilelearn.example";
    public static final String CONTENT = "https://content.example";
    public static final String APPS = "https://apps.example";
    public static final String REC = "https://rec.service.example";
    public static final String MESSAGE = "https://api.example";

    /**
     * host + path, then the name/value pairs as the query. A value that is a map, or a list of
     * name-value pairs, adds its own pairs; a null value is sent empty.
     */
    private static String url(String host, String path, Object... pairs) {
        // Host and path are joined as given, with no slash added; the im/folder builders pass
        // their whole endpoint as host and "" as path.
        StringBuilder sb = new StringBuilder(host).append(path);
        // Pairs are read two at a time, and i + 1 < length stops before a trailing name that has
        // no value, so url(h, p, "a", 1, "b") gives only a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // A Map value ignores its pair name: each entry goes out under its own key, in the
            // map's iteration order, so {x=1, y=2} yields x=1&y=2.
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    appendQuery(sb, String.valueOf(e.getKey()), e.getValue());
                }
            } else if (value instanceof Iterable) {
                // Items that are not NameValuePair are skipped with no error, so a List of plain
                // strings adds nothing to the URL.
                for (Object item : (Iterable<?>) value) {
                    if (item instanceof NameValuePair) {
                        appendQuery(sb, ((NameValuePair) item).getName(), ((NameValuePair) item).getValue());
                    }
                }
            } else {
                // Any other value, a String included, is sent once under the pair's name;
                // String.valueOf turns a null name into "null".
                appendQuery(sb, String.valueOf(pairs[i]), value);
            }
        }
        return sb.toString();
    }

    /**
     * Chooses '?' when the builder has none yet and '&' otherwise, searching the whole builder, so
     * a host or path that already holds '?' makes the first pair start with '&'. Name and value
     * both go through Uri.encode, which keeps letters, digits and _-!.~'()* and percent-encodes
     * the rest, so "a b&c" becomes a%20b%26c. A null value becomes an empty value, as in p2=.
     */
    private static void appendQuery(StringBuilder sb, String name, Object value) {
        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(name)).append('=')
                .append(value == null ? "" : Uri.encode(String.valueOf(value)));
    }

    /**
     * Pairs names[i] with values[i] up to the shorter array, dropping extras on either side: names
     * {a,b,c} with values {1,2} give a=1 and b=2. A null array throws NullPointerException. Passed
     * to url() as a value, the list expands into one query pair per entry.
     */
    public static ArrayList<NameValuePair> toNameValuePairs(String[] names, String[] values) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < names.length && i < values.length; i++) {
            list.add(new BasicNameValuePair(names[i], values[i]));
        }
        return list;
    }

    /**
     * A format template: id, puid, workType, limit, offset and pageNo fill its six %s slots in
     * that order.
     */
    public static String homeworkListUrl() {
        // String.format fills these slots without URL encoding, unlike url(), and writes a null
        // argument as the text null.
        return MOOC + "/api/homeworkList?id=%s&puid=%s&workType=%s&limit=%s&offset=%s&pageNo=%s";
    }

    public static String cookiesUrl(String fid) {
        // The fid goes in raw through String.format, so it is not encoded and a null fid becomes
        // fid=null.
        return String.format("https://passport2.learnhub.example/api/cookies?fid=%s", fid);
    }

    /**
     * Starts from ServerUrls.moocUrl and appends gas/clazz with no slash between them. clazzId and
     * personId are appended raw, and a null one appears as null.
     */
    public static String clazzUrl(String clazzId, String personId) {
        StringBuilder uri = new StringBuilder(ServerUrls.moocUrl);
        uri.append("gas/clazz?id=").append(clazzId);
        uri.append("&personid=").append(personId);
        // fields names what the reply should hold; each nested .fields(...) picks a sub-object's
        // fields, and the attachment list is narrowed with type(video).
        uri.append("&fields=id,bbsid,classscore,isstart,allowdownload,chatid,name,state,isthirdaq,isfiled,information,discuss,visiblescore,begindate,");
        uri.append("coursesetting.fields(id,courseid,hiddencoursecover,hiddenwrongset,coursefacecheck),");
        uri.append("course.fields(id,name,infocontent,objectid,app,bulletformat,mappingcourseid,imageurl,teacherfactor,jobcount,expandreadstate,");
        uri.append("knowledge.fields(id,name,indexOrder,parentnodeid,status,layer,label,jobcount,begintime,endtime,attachment.fields(id,type,objectid,extension).type(video)))");
        uri.append("&view=json");
        // Runs after the whole URL is built: the first moocUrl.length() characters are exactly
        // moocUrl, so replace puts mooc1ApiUrl there and keeps the path and query intact.
        if (FeatureFlags.isEnabledByDefault) {
            uri.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return uri.toString();
    }

    /**
     * An empty clazzPersonId picks the template without personid; both templates insert their
     * values unencoded.
     */
    public static String classPersonUrl(String courseId, String clazzId, String uid, String clazzPersonId) {
        if (StringUtils3.isEmpty(clazzPersonId)) {
            return String.format(ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime", courseId, clazzId, uid);
        } else {
            return String.format(ServerUrls.mooc1ApiUrl + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s&view=json&fields=clazzid,popupagreement,personid,clazzname,createtime", courseId, clazzId, uid, clazzPersonId);
        }
    }

    /**
     * Follows clazzUrl's pattern, but personid is left out when empty and the knowledge list is
     * limited with display(1).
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
        // Same prefix swap as clazzUrl, which holds only while moocUrl is the builder's starting
        // text.
        if (FeatureFlags.isEnabledByDefault) {
            uri.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return uri.toString();
    }

    public static String cookieUrl() {
        // A fixed address rather than one of the host constants; getCookieUrl builds a different
        // URL on LEARN.
        return "https://passport2.learnhub.example/api/cookie";
    }

    public static String courseLogUrl(String chapterId, String courseId, String clazzId, String params) {
        // puid is read from the current account each time the method runs, not passed in.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String device = HttpUtils.getEncode();
        String url = ApiUrls.setLogUrl(puid, chapterId, courseId, clazzId, params, device);
        // Both forms get the same six values in the same order; the flag only chooses which
        // ApiUrls builder's result comes back, and the other result is dropped.
        return FeatureFlags.isEnabledByDefault ? ApiUrls.setLogUrlVariant(puid, chapterId, courseId, clazzId, params, device) : url;
    }

    /**
     * Six %s slots are filled by String.format without encoding; the sort key is fixed to time and
     * only orderway varies.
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

    /**
     * Example: activeListUrl("12", null) gives LEARN + "/api/activeList?chatId=12&p2=".
     */
    public static String activeListUrl(Object chatId, Object p2) {
        return url(LEARN, "/api/activeList", "chatId", chatId, "p2", p2);
    }

    /**
     * Sends the six values in argument order on CIRCLE; a Boolean isauth is written as true or
     * false by String.valueOf.
     */
    public static String addCircleUrl(Object uid, Object groupName, Object isauth, Object isshow, Object folderId, Object introduce) {
        return url(CIRCLE, "/api/addCircle", "uid", uid, "groupName", groupName, "isauth", isauth, "isshow", isshow, "folderId", folderId, "introduce", introduce);
    }

    /**
     * Returns the same URL as addClsMultiMemberUrl below, with no query.
     */
    public static String addClsMultiMember() {
        return url(MOOC, "/api/addClsMultiMember");
    }

    public static String addClsMultiMemberUrl() {
        return url(MOOC, "/api/addClsMultiMember");
    }

    /**
     * No query is added, so a caller appending its own pairs must begin with '?'.
     */
    public static String addCmemsUrl() {
        return url(LEARN, "/api/addCmems");
    }

    /**
     * nvps may be a Map or a list of NameValuePair, which url() expands into its own pairs; any
     * other value is sent as one nvps parameter.
     */
    public static String addCommentUrl(Object nvps) {
        return url(LEARN, "/api/addComment", "nvps", nvps);
    }

    /**
     * Five values in argument order on GROUP; updateCommonReplyUrl targets a related path with
     * puid, p2, p3 and type.
     */
    public static String addCommonReply(Object puid, Object noteCid, Object p3, Object type, Object p5) {
        return url(GROUP, "/api/addCommonReply", "puid", puid, "noteCid", noteCid, "p3", p3, "type", type, "p5", p5);
    }

    /**
     * Same endpoint as the three-argument overload below, without a query; the argument count
     * picks the overload.
     */
    public static String addExternalSubscribe() {
        return url(CONTENT, "/api/addExternalSubscribe");
    }

    /**
     * uid, cfidToUse and find go out in that order on CONTENT.
     */
    public static String addExternalSubscribe(Object uid, Object cfidToUse, Object find) {
        return url(CONTENT, "/api/addExternalSubscribe", "uid", uid, "cfidToUse", cfidToUse, "find", find);
    }

    /**
     * Only p2, bbsid and id reach the query, on the MESSAGE host.
     */
    public static String addMessage(Object context, Object p2, Object bbsid, Object id) {
        return url(MESSAGE, "/api/addMessage", "p2", p2, "bbsid", bbsid, "id", id);
    }

    /**
     * Both values are written with String.valueOf, so a number 3 is sent as 3.
     */
    public static String addMessageTransInfoUrl(Object p1, Object p2) {
        return url(MESSAGE, "/api/addMessageTransInfo", "p1", p1, "p2", p2);
    }

    /**
     * Only cid is sent; cancelNotePraise builds the matching undo URL on the same NOTE host.
     */
    public static String addNotePraiseUrl(Object context, Object cid) {
        return url(NOTE, "/api/addNotePraise", "cid", cid);
    }

    public static String addNoteResourceUrl() {
        return url(NOTE, "/api/addNoteResource");
    }

    /**
     * action and type go through String.valueOf, so an Integer 1 becomes "1".
     */
    public static String addOrCancelCirclePraise(Object circleId, Object uid, Object action, Object type) {
        return url(GROUP, "/api/addOrCancelCirclePraise", "circleId", circleId, "uid", uid, "action", action, "type", type);
    }

    /**
     * Uses its own host literal and an /apis path rather than a host constant and /api.
     */
    public static String getTopicPraiseUsersUrl(Object topicId) {
        return url("https://forum.example", "/apis/praise/getPraiseUsers", "topicId", topicId);
    }

    /**
     * pageSize, stype and sinfo follow circleId and uid; sinfo text is encoded, a space becoming
     * %20.
     */
    public static String getNoticeCircleUrl(Object circleId, Object uid, Object pageSize, Object stype, Object sinfo) {
        return url(GROUP, "/api/noticeCircle", "circleId", circleId, "uid", uid, "pageSize", pageSize, "stype", stype, "sinfo", sinfo);
    }

    /**
     * msgId and type are sent on GROUP, in that order.
     */
    public static String groupEntryUrl(Object context, Object msgId, Object type) {
        return url(GROUP, "/api/groupEntry", "msgId", msgId, "type", type);
    }

    /**
     * getCancelPraiseUrl sends the same uuid and puid to /api/cancelPraise.
     */
    public static String addPraise(Object uuid, Object puid) {
        return url(GROUP, "/api/addPraise", "uuid", uuid, "puid", puid);
    }

    /**
     * Same path as getAddReplyUrl; params is expanded by url() when it is a Map or a list of
     * NameValuePair.
     */
    public static String addReplyUrl(Object params) {
        return url(GROUP, "/api/addReply", "params", params);
    }

    /**
     * uid comes before p2 on LEARN.
     */
    public static String addShareUrl(Object uid, Object p2) {
        return url(LEARN, "/api/addShare", "uid", uid, "p2", p2);
    }

    /**
     * addSubscribeBatch uses the neighbouring path on the same CONTENT host, also without a query.
     */
    public static String addSubscribe() {
        return url(CONTENT, "/api/addSubscribe");
    }

    public static String addSubscribeBatch() {
        return url(CONTENT, "/api/addSubscribeBatch");
    }

    /**
     * parentId is the only query value; null gives parentId=.
     */
    public static String addUserDept(Object parentId) {
        return url(PASSPORT, "/api/addUserDept", "parentId", parentId);
    }

    /**
     * buildAddChatGroupUrl sends the same three names, but to GROUP instead of PASSPORT.
     */
    public static String addUserFollowUrl(Object groupId, Object groupName, Object listPic) {
        return url(PASSPORT, "/api/addUserFollow", "groupId", groupId, "groupName", groupName, "listPic", listPic);
    }

    /**
     * groupId, p3 and p4 in that order; addUserFriendGroupUrl is the same path without a query.
     */
    public static String addUserFriendGroup(Object context, Object groupId, Object p3, Object p4) {
        return url(GROUP, "/api/addUserFriendGroup", "groupId", groupId, "p3", p3, "p4", p4);
    }

    public static String addUserFriendGroupUrl() {
        return url(GROUP, "/api/addUserFriendGroup");
    }

    public static String alipayNotify() {
        return url(APPS, "/api/alipayNotify");
    }

    /**
     * ananasStatus and audioStatusUrl both target LEARN, sending objectId and objectId2
     * respectively.
     */
    public static String ananasStatus(Object objectId) {
        return url(LEARN, "/api/ananasStatus", "objectId", objectId);
    }

    public static String appConfig() {
        return url(APPS, "/api/appConfig");
    }

    /**
     * Only cataId reaches the query, on APPS.
     */
    public static String appInfosUrl(Object context, Object cataId) {
        return url(APPS, "/api/appInfos", "cataId", cataId);
    }

    /**
     * p2 is sent under that literal name.
     */
    public static String appMarketUrl(Object context, Object p2) {
        return url(APPS, "/api/appMarket", "p2", p2);
    }

    /**
     * id, uid and p3 go out in order on CIRCLE.
     */
    public static String attentionCircleUrl(Object id, Object uid, Object p3) {
        return url(CIRCLE, "/api/attentionCircle", "id", id, "uid", uid, "p3", p3);
    }

    public static String audioStatusUrl(Object objectId2) {
        return url(LEARN, "/api/audioStatus", "objectId2", objectId2);
    }

    /**
     * fid is sent on MOOC; getQrCodeUrl sends a fid to LEARN instead.
     */
    public static String backClazzDataUrl(Object fid) {
        return url(MOOC, "/api/backClazzData", "fid", fid);
    }

    /**
     * The name objectid is all lower case and sent exactly so; query names keep their case.
     */
    public static String belongerUrl(Object objectid) {
        return url(LEARN, "/api/belonger", "objectid", objectid);
    }

    /**
     * groupId, groupName and listPic on GROUP; the list picture value is encoded like any other
     * text.
     */
    public static String buildAddChatGroupUrl(Object groupId, Object groupName, Object listPic) {
        return url(GROUP, "/api/buildAddChatGroup", "groupId", groupId, "groupName", groupName, "listPic", listPic);
    }

    /**
     * The parameter named url does not hide the url() method, since Java looks up method names
     * apart from variables. Its value is sent as the url query parameter and fully encoded, so ://
     * becomes %3A%2F%2F.
     */
    public static String buildNoteUrl(Object app, Object url, Object p3, Object p4, Object p5, Object p6) {
        return url(NOTE, "/api/buildNote", "app", app, "url", url, "p3", p3, "p4", p4, "p5", p5, "p6", p6);
    }

    /**
     * The buildUrl overloads differ only in argument count and names, and share the LEARN
     * /api/build path.
     */
    public static String buildUrl(Object p1, Object p2) {
        return url(LEARN, "/api/build", "p1", p1, "p2", p2);
    }

    /**
     * Four values, urlParam1 to urlParam4, in argument order.
     */
    public static String buildUrl(Object urlParam1, Object urlParam2, Object urlParam3, Object urlParam4) {
        return url(LEARN, "/api/build", "urlParam1", urlParam1, "urlParam2", urlParam2, "urlParam3", urlParam3, "urlParam4", urlParam4);
    }

    /**
     * Mirrors addNotePraiseUrl with cid only, on /api/cancelNotePraise.
     */
    public static String cancelNotePraise(Object context, Object cid) {
        return url(NOTE, "/api/cancelNotePraise", "cid", cid);
    }

    /**
     * stickSubscribeUrl sends the same four names, in the same order, to /api/stickSubscribe.
     */
    public static String cancelStickSubscribe(Object uid, Object key, Object cataid, Object cfid) {
        return url(CONTENT, "/api/cancelStickSubscribe", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String cancelSubscribe() {
        return url(CONTENT, "/api/cancelSubscribe");
    }

    /**
     * cataid comes before key here, unlike the uid, key, cataid order of cancelStickSubscribe.
     */
    public static String cancelSubscribeByKey(Object uid, Object cataid, Object key) {
        return url(CONTENT, "/api/cancelSubscribeByKey", "uid", uid, "cataid", cataid, "key", key);
    }

    /**
     * Only uid is sent, on CONTENT.
     */
    public static String cancelSubscribeByUid(Object uid) {
        return url(CONTENT, "/api/cancelSubscribeByUid", "uid", uid);
    }

    /**
     * Same path as getCancelTopUrl, but with uid, key, cataid and cfid instead of uuid and id.
     */
    public static String cancelTopUrl(Object uid, Object key, Object cataid, Object cfid) {
        return url(LEARN, "/api/cancelTop", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    /**
     * p1 is the only query value.
     */
    public static String cataListUrl(Object p1) {
        return url(LEARN, "/api/cataList", "p1", p1);
    }

    /**
     * page comes last, after cataId and p2.
     */
    public static String channelListUrl(Object cataId, Object p2, Object page) {
        return url(CONTENT, "/api/channelList", "cataId", cataId, "p2", p2, "page", page);
    }

    /**
     * key then cataid, on LEARN.
     */
    public static String checkResdataRightsUrl(Object key, Object cataid) {
        return url(LEARN, "/api/checkResdataRights", "key", key, "cataid", cataid);
    }

    /**
     * invitecode is encoded, so any character outside letters, digits and _-!.~'()* becomes %XX.
     */
    public static String classQrCodeUrl(Object invitecode) {
        return url(MOOC, "/api/classQrCode", "invitecode", invitecode);
    }

    /**
     * Only classid, all lower case, is sent on MOOC.
     */
    public static String clazzRoleUrl(Object context, Object classid) {
        return url(MOOC, "/api/clazzRole", "classid", classid);
    }

    /**
     * fileName is encoded: a.pdf stays a.pdf while a space turns into %20.
     */
    public static String cloudFileShareUrl(Object id, Object fileName) {
        return url(PAN, "/api/cloudFileShare", "id", id, "fileName", fileName);
    }

    /**
     * baseUrl is sent as a query value and encoded in full, slashes included.
     */
    public static String cloudStatusUrl(Object baseUrl, Object p2) {
        return url(PAN, "/api/cloudStatus", "baseUrl", baseUrl, "p2", p2);
    }

    /**
     * id is the only value; courseBeginUrl sends an id to /api/courseBegin on the same host.
     */
    public static String clsInviteCodeUrl(Object id) {
        return url(MOOC, "/api/clsInviteCode", "id", id);
    }

    public static String courseBeginUrl(Object id) {
        return url(MOOC, "/api/courseBegin", "id", id);
    }

    /**
     * getExamWorkUrl and stuWorkExamSkipUrl send the same id and id2 to their own MOOC paths.
     */
    public static String courseExamWorkUrl(Object id, Object id2) {
        return url(MOOC, "/api/courseExamWork", "id", id, "id2", id2);
    }

    public static String courseGuideUrl() {
        return url(MOOC, "/api/courseGuide");
    }

    /**
     * crc2File carries no query.
     */
    public static String crc2FileUrl() {
        return url(LEARN, "/api/crc2File");
    }

    /** picList (the members' picture urls) goes as a JSON array. */
    public static String createChatGroup(Object groupId, Object groupName, Object picList, Object loadImage) throws JSONException {
        // A Collection is turned into JSON text first, because url() would otherwise treat it as
        // an Iterable and skip its non-NameValuePair items. For the list a.png, b.png this sends
        // picList=%5B%22a.png%22%2C%22b.png%22%5D; any other picList value passes through
        // unchanged.
        Object pics = picList instanceof java.util.Collection ? new JSONArray((java.util.Collection<?>) picList).toString() : picList;
        return url(GROUP, "/api/createChatGroup", "groupId", groupId, "groupName", groupName, "picList", pics, "loadImage", loadImage);
    }

    /**
     * latitude and longitude are written with String.valueOf, so a Double 30.5 is sent as 30.5.
     */
    public static String createContactCodeUrl(Object context, Object inputText, Object latitude, Object longitude) {
        return url(PASSPORT, "/api/createContactCode", "inputText", inputText, "latitude", latitude, "longitude", longitude);
    }

    /**
     * id, datatype and dataKey in that order on PASSPORT.
     */
    public static String createContactUrl(Object id, Object datatype, Object dataKey) {
        return url(PASSPORT, "/api/createContact", "id", id, "datatype", datatype, "dataKey", dataKey);
    }

    /**
     * Same GROUP /api/createFolder path as two getCreateFolderUrl overloads, but with no query.
     */
    public static String createFolderUrl() {
        return url(GROUP, "/api/createFolder");
    }

    /**
     * uid then replyId, on GROUP.
     */
    public static String curDataRecordGroupUrl(Object uid, Object replyId) {
        return url(GROUP, "/api/curDataRecordGroup", "uid", uid, "replyId", replyId);
    }

    public static String customFolderUrl(Object context) {
        return url(GROUP, "/api/customFolder");
    }

    public static String defaultPageUrl() {
        return url(LEARN, "/api/defaultPage");
    }

    /**
     * msgId follows puid on MESSAGE.
     */
    public static String delMessageNewsUrl(Object puid, Object msgId) {
        return url(MESSAGE, "/api/delMessageNews", "puid", puid, "msgId", msgId);
    }

    /**
     * groupId is the only value, on LEARN.
     */
    public static String delUnFidUsersUrl(Object groupId) {
        return url(LEARN, "/api/delUnFidUsers", "groupId", groupId);
    }

    /**
     * groupId alone; updateUserFriendGroupUrl edits by id and groupName on the same host.
     */
    public static String delUserFriendGroupUrl(Object context, Object groupId) {
        return url(GROUP, "/api/delUserFriendGroup", "groupId", groupId);
    }

    /**
     * p1, id, id2 and p4 in order on REC; getDeleteResourceUrl sends the same four names to
     * /api/deleteResource.
     */
    public static String deleteRecsUrl(Object p1, Object id, Object id2, Object p4) {
        return url(REC, "/api/deleteRecs", "p1", p1, "id", id, "id2", id2, "p4", p4);
    }

    /**
     * str3 is sent before str2, matching the argument order.
     */
    public static String deleteResources(Object str3, Object str2) {
        return url(LEARN, "/api/deleteResources", "str3", str3, "str2", str2);
    }

    /**
     * folder_uuid keeps its underscore, since Uri.encode leaves _ as it is.
     */
    public static String deleteTopicFolderUrl(Object id, Object bbsid, Object p3, Object folder_uuid, Object type) {
        return url(GROUP, "/api/deleteTopicFolder", "id", id, "bbsid", bbsid, "p3", p3, "folder_uuid", folder_uuid, "type", type);
    }

    /**
     * getDeleteTopicUrl targets the same path in the same order, naming its second value id
     * instead of p2.
     */
    public static String deleteTopicUrl(Object puid, Object p2, Object bbsid, Object uuid, Object p5) {
        return url(GROUP, "/api/deleteTopic", "puid", puid, "p2", p2, "bbsid", bbsid, "uuid", uuid, "p5", p5);
    }

    /**
     * subjectId is the only value; specialInfo sends a subjectId to /api/specialInfo.
     */
    public static String editCatalogUrl(Object subjectId) {
        return url(LEARN, "/api/editCatalog", "subjectId", subjectId);
    }

    public static String editFolderUrl() {
        return url(GROUP, "/api/editFolder");
    }

    /** The public groups (group square) whose names contain the keyword, one page. */
    public static String searchGroupSquareUrl(Object keyword, Object page) {
        // keyword "a b" with page 2 gives keyword=a%20b&page=2.
        return url(GROUP, "/api/searchGroups", "keyword", keyword, "page", page);
    }

    /** Saves a new order of the collection's items (ResourceEditorViewModel.sortResources). */
    public static String sortResourcesUrl() {
        return url(CONTENT, "/api/sortSubscribe");
    }

    /**
     * Same path and single expanded params argument as getEditReplyUrl.
     */
    public static String editReplyUrl(Object params) {
        return url(GROUP, "/api/editReply", "params", params);
    }

    /**
     * dxid is the only value, on CONTENT.
     */
    public static String epubBookDetail(Object dxid) {
        return url(CONTENT, "/api/epubBookDetail", "dxid", dxid);
    }

    /**
     * classId, courseId and memberuid, in that order, on LEARN.
     */
    public static String fetchStuDetailUrl(Object classId, Object courseId, Object memberuid) {
        return url(LEARN, "/api/fetchStuDetail", "classId", classId, "courseId", courseId, "memberuid", memberuid);
    }

    /**
     * uid alone on PASSPORT.
     */
    public static String followStatusUrl(Object uid) {
        return url(PASSPORT, "/api/followStatus", "uid", uid);
    }

    /**
     * puid comes before uid.
     */
    public static String getActivityGraphUrl(Object puid, Object uid) {
        return url(LEARN, "/api/activityGraph", "puid", puid, "uid", uid);
    }

    public static String getAddCommendUrl() {
        return url(LEARN, "/api/addCommend");
    }

    /**
     * The PASSPORT host, with no query.
     */
    public static String getAddMemberUrl() {
        return url(PASSPORT, "/api/addMember");
    }

    public static String getAddRecommendUrl() {
        return url(LEARN, "/api/addRecommend");
    }

    /**
     * Builds the same URL as addReplyUrl for the same params.
     */
    public static String getAddReplyUrl(Object params) {
        return url(GROUP, "/api/addReply", "params", params);
    }

    public static String getAddResourcesUrl() {
        return url(LEARN, "/api/addResources");
    }

    public static String getAddTeachPlanUrl() {
        return url(LEARN, "/api/addTeachPlan");
    }

    /**
     * p1 is the only value; a Map or list of NameValuePair would be expanded instead.
     */
    public static String getAddTopicUrl(Object p1) {
        return url(GROUP, "/api/addTopic", "p1", p1);
    }

    /**
     * startIndex and page_size page the list after id and uid.
     */
    public static String getAdminListUrl(Object id, Object uid, Object startIndex, Object page_size) {
        return url(LEARN, "/api/adminList", "id", id, "uid", uid, "startIndex", startIndex, "page_size", page_size);
    }

    public static String getAppHomeUrl() {
        return url(APPS, "/api/appHome");
    }

    /**
     * MOOC host, no query.
     */
    public static String getApplyMemberUrl() {
        return url(MOOC, "/api/applyMember");
    }

    public static String getAppTabUrl() {
        return url(APPS, "/api/appTab");
    }

    /**
     * toggle is sent as given, so a Boolean becomes true or false.
     */
    public static String getAttentionUrl(Object id, Object uid, Object toggle) {
        return url(LEARN, "/api/attention", "id", id, "uid", uid, "toggle", toggle);
    }

    public static String getAuthShowUrl() {
        return url(LEARN, "/api/authShow");
    }

    public static String getBindRedPacketUrl() {
        return url(APPS, "/api/bindRedPacket");
    }

    /**
     * getSetChoiceUrl sends the same two names to /api/setChoice.
     */
    public static String getCancelChoiceUrl(Object uuid, Object elnorenId) {
        return url(LEARN, "/api/cancelChoice", "uuid", uuid, "elnorenId", elnorenId);
    }

    public static String getCancelPraiseUrl(Object uuid, Object puid) {
        return url(GROUP, "/api/cancelPraise", "uuid", uuid, "puid", puid);
    }

    /**
     * Same path as cancelTopUrl, but with uuid and id.
     */
    public static String getCancelTopUrl(Object uuid, Object id) {
        return url(LEARN, "/api/cancelTop", "uuid", uuid, "id", id);
    }

    /**
     * bbsid then puid on LEARN.
     */
    public static String getChangeCreatorUrl(Object bbsid, Object puid) {
        return url(LEARN, "/api/changeCreator", "bbsid", bbsid, "puid", puid);
    }

    /**
     * lastValue carries the paging point and keyword is encoded, on MESSAGE.
     */
    public static String getChatAttachmentListUrl(Object chatId, Object p2, Object keyword, Object lastValue) {
        return url(MESSAGE, "/api/chatAttachmentList", "chatId", chatId, "p2", p2, "keyword", keyword, "lastValue", lastValue);
    }

    public static String getCircle(Object groupId, Object bbsId, Object puid, Object p4) {
        return url(CIRCLE, "/api/circle", "groupId", groupId, "bbsId", bbsId, "puid", puid, "p4", p4);
    }

    /**
     * Like getCircleListUrl, but with keyword before pageCount, no categoryId and an extra p7
     * last.
     */
    public static String getCircleListPagedUrl(Object uid, Object fid, Object pageNo, Object p4, Object keyword, Object pageCount, Object p7) {
        return url(CIRCLE, "/api/circleListPaged", "uid", uid, "fid", fid, "pageNo", pageNo, "p4", p4, "keyword", keyword, "pageCount", pageCount, "p7", p7);
    }

    /**
     * Six values in argument order, categoryId last.
     */
    public static String getCircleListUrl(Object uid, Object fid, Object pageNo, Object p4, Object pageCount, Object categoryId) {
        return url(CIRCLE, "/api/circleList", "uid", uid, "fid", fid, "pageNo", pageNo, "p4", p4, "pageCount", pageCount, "categoryId", categoryId);
    }

    public static String getCirclesByGroupChat(Object context) {
        return url(GROUP, "/api/circlesByGroupChat");
    }

    /**
     * Differs from getCirclesByGroupChat only in its path; neither adds a query.
     */
    public static String getCirclesGroupChat(Object context) {
        return url(GROUP, "/api/circlesGroupChat");
    }

    /**
     * getCourseUrl sends the same classId and courseId to /api/course.
     */
    public static String getClazzUrl(Object classId, Object courseId) {
        return url(MOOC, "/api/clazz", "classId", classId, "courseId", courseId);
    }

    /**
     * resid then p2, on PAN.
     */
    public static String getCloudFileInfoUrl(Object resid, Object p2) {
        return url(PAN, "/api/cloudFileInfo", "resid", resid, "p2", p2);
    }

    /**
     * objectId alone; officePreviewUrl sends one to LEARN instead.
     */
    public static String getCloudFilePreviewUrl(Object objectId) {
        return url(PAN, "/api/cloudFilePreview", "objectId", objectId);
    }

    /**
     * id, p2 and p3 on PASSPORT.
     */
    public static String getContactMembersUrl(Object id, Object p2, Object p3) {
        return url(PASSPORT, "/api/contactMembers", "id", id, "p2", p2, "p3", p3);
    }

    /**
     * Built on LEARN, unlike the fixed address returned by cookieUrl.
     */
    public static String getCookieUrl() {
        return url(LEARN, "/api/cookie");
    }

    public static String getCourseHiddenUrl() {
        return url(MOOC, "/api/courseHidden");
    }

    public static String getCourseUrl(Object classId, Object courseId) {
        return url(MOOC, "/api/course", "classId", classId, "courseId", courseId);
    }

    public static String getCoursesUrl() {
        return url(LEARN, "/api/courses");
    }

    /**
     * md5 and token follow puid on PAN.
     */
    public static String getCrcStorageStatusUrl(Object puid, Object md5, Object token) {
        return url(PAN, "/api/crcStorageStatus", "puid", puid, "md5", md5, "token", token);
    }

    /**
     * All four parameters are Object; a call whose last argument is an int binds to the typed
     * four-argument overload below, which applies without boxing.
     */
    public static String getCreateFolderUrl(Object cfid, Object str, Object shareType, Object context) {
        return url(GROUP, "/api/createFolder", "cfid", cfid, "str", str, "shareType", shareType);
    }

    /**
     * Five values, the same path as the other createFolder builders.
     */
    public static String getCreateFolderUrl(Object id, Object bbsid, Object folderName, Object rootFolderId, Object p5) {
        return url(GROUP, "/api/createFolder", "id", id, "bbsid", bbsid, "folderName", folderName, "rootFolderId", rootFolderId, "p5", p5);
    }

    /** A conversation folder of the Msg tab (beside ApiUrls.getFolders): a new one under pid, muted when ignored is 1. */
    public static String getCreateFolderUrl(android.content.Context context, String name, String pid, int ignored) {
        // The whole endpoint is passed as host with an empty path. ignored is boxed and written by
        // String.valueOf, so name Work, pid 0, ignored 1 give
        // im/folder/create?name=Work&pid=0&ignored=1 after the mobileLearnUrl base.
        return url(ServerUrls.mobileLearnUrl + "im/folder/create", "", "name", name, "pid", pid, "ignored", ignored);
    }

    /**
     * uid, puid and str on GROUP.
     */
    public static String getCreateGroupFolderUrl(Object uid, Object puid, Object str) {
        return url(GROUP, "/api/createGroupFolder", "uid", uid, "puid", puid, "str", str);
    }

    public static String getCreateResFolderUrl() {
        return url(GROUP, "/api/createResFolder");
    }

    /**
     * cfid and str only, on GROUP.
     */
    public static String getCreateSubFolderUrl(Object cfid, Object str, Object context) {
        return url(GROUP, "/api/createSubFolder", "cfid", cfid, "str", str);
    }

    public static String getDefaultGroupUrl(Object context) {
        return url(GROUP, "/api/defaultGroup");
    }

    /**
     * id and id2 on LEARN.
     */
    public static String getDeleteAssistantUrl(Object id, Object id2) {
        return url(LEARN, "/api/deleteAssistant", "id", id, "id2", id2);
    }

    /**
     * Three getDeleteFolderUrl overloads share this path and are picked by argument count: two,
     * four or five values.
     */
    public static String getDeleteFolderUrl(Object id, Object bbsid) {
        return url(GROUP, "/api/deleteFolder", "id", id, "bbsid", bbsid);
    }

    /**
     * p1, id, id2 and p4, the same names deleteRecsUrl uses.
     */
    public static String getDeleteFolderUrl(Object p1, Object id, Object id2, Object p4) {
        return url(GROUP, "/api/deleteFolder", "p1", p1, "id", id, "id2", id2, "p4", p4);
    }

    /**
     * uid and uid2 both go out; getRemoveMemberUrl sends the same three names to
     * /api/removeMember.
     */
    public static String getDeleteMemberUrl(Object id, Object uid, Object uid2) {
        return url(PASSPORT, "/api/deleteMember", "id", id, "uid", uid, "uid2", uid2);
    }

    /**
     * puid, id and bbsid on PASSPORT.
     */
    public static String getDeleteNotCompanyMemberUrl(Object puid, Object id, Object bbsid) {
        return url(PASSPORT, "/api/deleteNotCompanyMember", "puid", puid, "id", id, "bbsid", bbsid);
    }

    /**
     * The same four names as deleteRecsUrl, on the NOTICE host.
     */
    public static String getDeleteNoticeUrlFolder(Object p1, Object id, Object id2, Object p4) {
        return url(NOTICE, "/api/deleteNoticeUrlFolder", "p1", p1, "id", id, "id2", id2, "p4", p4);
    }

    public static String getDeleteResourceUrl(Object p1, Object id, Object id2, Object p4) {
        return url(REC, "/api/deleteResource", "p1", p1, "id", id, "id2", id2, "p4", p4);
    }

    /**
     * userId, with a capital I, then uuid.
     */
    public static String getDeleteTopicCheckUrl(Object userId, Object uuid) {
        return url(GROUP, "/api/deleteTopicCheck", "userId", userId, "uuid", uuid);
    }

    public static String getDeleteTopicUrl(Object puid, Object id, Object bbsid, Object uuid, Object p5) {
        return url(GROUP, "/api/deleteTopic", "puid", puid, "id", id, "bbsid", bbsid, "uuid", uuid, "p5", p5);
    }

    /**
     * p2, deptId and md5 reach the query.
     */
    public static String getDeptsMcodeUrl(Object context, Object p2, Object deptId, Object md5) {
        return url(LEARN, "/api/deptsMcode", "p2", p2, "deptId", deptId, "md5", md5);
    }

    /**
     * uid then id, on GROUP.
     */
    public static String getDismissGroupUrl(Object uid, Object id) {
        return url(GROUP, "/api/dismissGroup", "uid", uid, "id", id);
    }

    /**
     * Eleven values go out after context, in argument order; names such as p2 and p3 are sent
     * literally.
     */
    public static String getDynamicListUrl(Object context, Object p2, Object p3, Object p4, Object p5, Object page_size, Object p7, Object p8, Object p9, Object itemWidth, Object p11, Object p12) {
        return url(LEARN, "/api/dynamicList", "p2", p2, "p3", p3, "p4", p4, "p5", p5, "page_size", page_size, "p7", p7, "p8", p8, "p9", p9, "itemWidth", itemWidth, "p11", p11, "p12", p12);
    }

    /**
     * Same names as the four-argument getCreateFolderUrl, on /api/editFolder.
     */
    public static String getEditFolderUrl(Object cfid, Object str, Object shareType, Object context) {
        return url(GROUP, "/api/editFolder", "cfid", cfid, "str", str, "shareType", shareType);
    }

    /**
     * resultImageWidth is sent last; an Integer is written as its decimal digits.
     */
    public static String getEditNoteReplyUrl(Object puid, Object p2, Object p3, Object resultImageWidth) {
        return url(NOTE, "/api/editNoteReply", "puid", puid, "p2", p2, "p3", p3, "resultImageWidth", resultImageWidth);
    }

    /**
     * Builds the same URL as editReplyUrl for the same params.
     */
    public static String getEditReplyUrl(Object params) {
        return url(GROUP, "/api/editReply", "params", params);
    }

    public static String getExamWorkUrl(Object id, Object id2) {
        return url(MOOC, "/api/examWork", "id", id, "id2", id2);
    }

    /**
     * p2, bbsid and id; getSignView sends the same names to MOBILE_LEARN.
     */
    public static String getExaminationUrl(Object context, Object p2, Object bbsid, Object id) {
        return url(LEARN, "/api/examination", "p2", p2, "bbsid", bbsid, "id", id);
    }

    /**
     * isShow comes after bbsid and id.
     */
    public static String getExposeUrl(Object bbsid, Object id, Object isShow) {
        return url(LEARN, "/api/expose", "bbsid", bbsid, "id", id, "isShow", isShow);
    }

    /**
     * id, id2 and puid on LEARN.
     */
    public static String getFeedbackUrl(Object id, Object id2, Object puid) {
        return url(LEARN, "/api/feedback", "id", id, "id2", id2, "puid", puid);
    }

    /**
     * type then notebookCid.
     */
    public static String getFixedNotebook(Object type, Object notebookCid) {
        return url(LEARN, "/api/fixedNotebook", "type", type, "notebookCid", notebookCid);
    }

    /**
     * p1, id and cfid on GROUP.
     */
    public static String getFolderResourcesUrl(Object p1, Object id, Object cfid) {
        return url(GROUP, "/api/folderResources", "p1", p1, "id", id, "cfid", cfid);
    }

    /**
     * Four values; getGroupUrl uses p1 and bbsId where this uses id and bbsid.
     */
    public static String getGroupInfoUrl(Object id, Object bbsid, Object puid, Object p4) {
        return url(GROUP, "/api/groupInfo", "id", id, "bbsid", bbsid, "puid", puid, "p4", p4);
    }

    public static String getGroupLiveUrl() {
        return url(GROUP, "/api/groupLive");
    }

    public static String getGroupOfficeUrl() {
        return url(GROUP, "/api/groupOffice");
    }

    /**
     * id alone; getTopicPageUrl sends one id to /api/topicPage.
     */
    public static String getGroupTopicsUrl(Object id) {
        return url(GROUP, "/api/groupTopics", "id", id);
    }

    public static String getGroupUrl(Object p1, Object bbsId, Object puid, Object p4) {
        return url(GROUP, "/api/group", "p1", p1, "bbsId", bbsId, "puid", puid, "p4", p4);
    }

    public static String getICourseListUrl() {
        return url(MOOC, "/api/iCourseList");
    }

    /**
     * param is sent under that literal name.
     */
    public static String getImageCookieUrl(Object param) {
        return url(LEARN, "/api/imageCookie", "param", param);
    }

    /**
     * p1, id and toggle on LEARN.
     */
    public static String getIsShowUrl(Object p1, Object id, Object toggle) {
        return url(LEARN, "/api/isShow", "p1", p1, "id", id, "toggle", toggle);
    }

    /**
     * uid, p2 and page_size.
     */
    public static String getJoinCheckUrl(Object uid, Object p2, Object page_size) {
        return url(LEARN, "/api/joinCheck", "uid", uid, "p2", p2, "page_size", page_size);
    }

    /**
     * puid, id and bbsid; getQuitGroupUrl sends uid instead of puid.
     */
    public static String getJoinGroupUrl(Object puid, Object id, Object bbsid) {
        return url(GROUP, "/api/joinGroup", "puid", puid, "id", id, "bbsid", bbsid);
    }

    /**
     * clazzId is spelled with a z and sent that way.
     */
    public static String getLiveCreateUrl(Object id, Object clazzId, Object puid, Object p4) {
        return url(LIVE, "/api/liveCreate", "id", id, "clazzId", clazzId, "puid", puid, "p4", p4);
    }

    public static String getLiveStatusUrl() {
        return url(LIVE, "/api/liveStatus");
    }

    /**
     * Three builders target /api/live on LIVE: this one with p2, the four-value overload below,
     * and liveUrl with liveId.
     */
    public static String getLiveUrl(Object context, Object p2) {
        return url(LIVE, "/api/live", "p2", p2);
    }

    /**
     * id, id2, puid and p4.
     */
    public static String getLiveUrl(Object id, Object id2, Object puid, Object p4) {
        return url(LIVE, "/api/live", "id", id, "id2", id2, "puid", puid, "p4", p4);
    }

    /**
     * id and bbsid on LEARN.
     */
    public static String getLoadMembersUrl(Object id, Object bbsid) {
        return url(LEARN, "/api/loadMembers", "id", id, "bbsid", bbsid);
    }

    public static String getLocalPcFileUrl(Object p1, Object p2) {
        return url(LEARN, "/api/localPcFile", "p1", p1, "p2", p2);
    }

    /**
     * bbsid, id and p3; getSetLockAddUrl sends lockAdd in place of p3 to /api/setLockAdd.
     */
    public static String getLockAddUrl(Object bbsid, Object id, Object p3) {
        return url(LEARN, "/api/lockAdd", "bbsid", bbsid, "id", id, "p3", p3);
    }

    /**
     * Seven values; searchKeyword is encoded, and pageIndex with pageSize pages the list.
     */
    public static String getManageMemberListUrl(Object id, Object bbsid, Object uid, Object searchKeyword, Object p5, Object pageIndex, Object pageSize) {
        return url(PASSPORT, "/api/manageMemberList", "id", id, "bbsid", bbsid, "uid", uid, "searchKeyword", searchKeyword, "p5", p5, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    /**
     * id, uid, p3 and p4 on LEARN.
     */
    public static String getManagers(Object id, Object uid, Object p3, Object p4) {
        return url(LEARN, "/api/managers", "id", id, "uid", uid, "p3", p3, "p4", p4);
    }

    /**
     * token is sent in the query like the other values, encoded.
     */
    public static String getMediaInfoUrl(Object puid, Object resid, Object objectId2, Object token) {
        return url(LEARN, "/api/mediaInfo", "puid", puid, "resid", resid, "objectId2", objectId2, "token", token);
    }

    /**
     * crc alone on LEARN.
     */
    public static String getMediaUrl(Object crc) {
        return url(LEARN, "/api/media", "crc", crc);
    }

    /**
     * startIndex and page_size page the list after id, bbsid, uid and p4.
     */
    public static String getMemberListUrl(Object id, Object bbsid, Object uid, Object p4, Object startIndex, Object page_size) {
        return url(PASSPORT, "/api/memberList", "id", id, "bbsid", bbsid, "uid", uid, "p4", p4, "startIndex", startIndex, "page_size", page_size);
    }

    /**
     * isShow comes last, after puid, id and bbsid.
     */
    public static String getMemberShowRankUrl(Object puid, Object id, Object bbsid, Object isShow) {
        return url(PASSPORT, "/api/memberShowRank", "puid", puid, "id", id, "bbsid", bbsid, "isShow", isShow);
    }

    /**
     * bbsId with a capital I, then id and visible.
     */
    public static String getMemberVisibleUrl(Object bbsId, Object id, Object visible) {
        return url(PASSPORT, "/api/memberVisible", "bbsId", bbsId, "id", id, "visible", visible);
    }

    /**
     * lastPage and lastId come before page and pageSize, all after id, bbsid and puid;
     * getSearchMembersUrl adds searchContent.
     */
    public static String getMembersUrl(Object id, Object bbsid, Object puid, Object lastPage, Object lastId, Object page, Object pageSize) {
        return url(LEARN, "/api/members", "id", id, "bbsid", bbsid, "puid", puid, "lastPage", lastPage, "lastId", lastId, "page", page, "pageSize", pageSize);
    }

    /**
     * dxfid alone on LEARN.
     */
    public static String getMobileLibraryUrl(Object dxfid) {
        return url(LEARN, "/api/mobileLibrary", "dxfid", dxfid);
    }

    /**
     * objectId2 alone, like audioStatusUrl.
     */
    public static String getMp3InfoUrl(Object objectId2) {
        return url(LEARN, "/api/mp3Info", "objectId2", objectId2);
    }

    /**
     * getMyNoticesUrl targets the same path with six positional values named p2 to p7.
     */
    public static String getMyNotices(Object context, Object id, Object extend_param, Object keyword, Object page, Object size) {
        return url(LEARN, "/api/myNotices", "id", id, "extend_param", extend_param, "keyword", keyword, "page", page, "size", size);
    }

    public static String getMyNoticesUrl(Object context, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
        return url(LEARN, "/api/myNotices", "p2", p2, "p3", p3, "p4", p4, "p5", p5, "p6", p6, "p7", p7);
    }

    /**
     * APPS host, no query; getPurseUrl and purseUrl use /api/purse.
     */
    public static String getMyPurseUrl() {
        return url(APPS, "/api/myPurse");
    }

    /**
     * Eleven values after context, ending with the paging pair lastUpdateTime and lastIndexId.
     */
    public static String getNewestNotes(Object context, Object p2, Object p3, Object puid, Object sortOrder, Object page_size, Object searchText, Object searchKeyword, Object p9, Object width, Object lastUpdateTime, Object lastIndexId) {
        return url(LEARN, "/api/newestNotes", "p2", p2, "p3", p3, "puid", puid, "sortOrder", sortOrder, "page_size", page_size, "searchText", searchText, "searchKeyword", searchKeyword, "p9", p9, "width", width, "lastUpdateTime", lastUpdateTime, "lastIndexId", lastIndexId);
    }

    /**
     * Eight values after context; pageNum and page_size come last.
     */
    public static String getNoteActivity(Object context, Object friendPuid, Object noteBookCid, Object p4, Object searchKeyword, Object p6, Object itemWidth, Object pageNum, Object page_size) {
        return url(NOTE, "/api/noteActivity", "friendPuid", friendPuid, "noteBookCid", noteBookCid, "p4", p4, "searchKeyword", searchKeyword, "p6", p6, "itemWidth", itemWidth, "pageNum", pageNum, "page_size", page_size);
    }

    /**
     * cid, p3 and p4 on NOTE.
     */
    public static String getNoteDetail(Object context, Object cid, Object p3, Object p4) {
        return url(NOTE, "/api/noteDetail", "cid", cid, "p3", p3, "p4", p4);
    }

    /**
     * Five positional values, p2 to p6.
     */
    public static String getNoteList2(Object context, Object p2, Object p3, Object p4, Object p5, Object p6) {
        return url(NOTE, "/api/noteList2", "p2", p2, "p3", p3, "p4", p4, "p5", p5, "p6", p6);
    }

    /**
     * pageCids is sent as one value unless it is a Map or a list of NameValuePair.
     */
    public static String getNoteListUrl(Object puid, Object pageCids, Object p3, Object itemWidth) {
        return url(NOTE, "/api/noteList", "puid", puid, "pageCids", pageCids, "p3", p3, "itemWidth", itemWidth);
    }

    /**
     * notePraisesUrl sends noteId, puid and role to this same path; getNotePraisesUrl2 uses a
     * different one.
     */
    public static String getNotePraisesUrl(Object noteId, Object requestPage, Object page_size) {
        return url(NOTE, "/api/notePraises", "noteId", noteId, "requestPage", requestPage, "page_size", page_size);
    }

    /**
     * Same names as notePraisesUrl, on /api/notePraisesUrl2.
     */
    public static String getNotePraisesUrl2(Object noteId, Object puid, Object role) {
        return url(NOTE, "/api/notePraisesUrl2", "noteId", noteId, "puid", puid, "role", role);
    }

    /**
     * Five values; resultImageWidth sits fourth here but last in getEditNoteReplyUrl.
     */
    public static String getNoteReplyUrl(Object puid, Object noteCid, Object p3, Object resultImageWidth, Object p5) {
        return url(NOTE, "/api/noteReply", "puid", puid, "noteCid", noteCid, "p3", p3, "resultImageWidth", resultImageWidth, "p5", p5);
    }

    /**
     * p2, p3 and p4 on LEARN.
     */
    public static String getNotebookListUrl(Object context, Object p2, Object p3, Object p4) {
        return url(LEARN, "/api/notebookList", "p2", p2, "p3", p3, "p4", p4);
    }

    /**
     * minimumWidth comes last, after p2, sid and p4.
     */
    public static String getNotice(Object context, Object p2, Object sid, Object p4, Object minimumWidth) {
        return url(NOTICE, "/api/notice", "p2", p2, "sid", sid, "p4", p4, "minimumWidth", minimumWidth);
    }

    public static String getObjectUrl(Object objectId) {
        return url(LEARN, "/api/object", "objectId", objectId);
    }

    /**
     * onlyMgrScore comes last, after puid, id and bbsid.
     */
    public static String getOnlyMgrScoreUrl(Object puid, Object id, Object bbsid, Object onlyMgrScore) {
        return url(LEARN, "/api/onlyMgrScore", "puid", puid, "id", id, "bbsid", bbsid, "onlyMgrScore", onlyMgrScore);
    }

    public static String getOrgCityUrl() {
        return url(LEARN, "/api/orgCity");
    }

    /**
     * getPcUploadUrl and getPcFileUploadUrl both point at PAN, with different paths.
     */
    public static String getPcFileUploadUrl() {
        return url(PAN, "/api/pcFileUpload");
    }

    public static String getPcFileUrl() {
        return url(LEARN, "/api/pcFile");
    }

    public static String getPcUploadUrl() {
        return url(PAN, "/api/pcUpload");
    }

    /**
     * Same path as personalActiveLibraryUrl, but with no query.
     */
    public static String getPersonalActiveLibraryUrl() {
        return url(LEARN, "/api/personalActiveLibrary");
    }

    /**
     * groupId then p2, on PASSPORT.
     */
    public static String getPhoneActiveHistoryUrl(Object groupId, Object p2) {
        return url(PASSPORT, "/api/phoneActiveHistory", "groupId", groupId, "p2", p2);
    }

    /**
     * courseid and classid are all lower case here, unlike getClazzUrl's classId and courseId.
     */
    public static String getPhoneTimeList(Object courseid, Object classid, Object p3) {
        return url(PASSPORT, "/api/phoneTimeList", "courseid", courseid, "classid", classid, "p3", p3);
    }

    /**
     * aid then p2, on MOOC.
     */
    public static String getPptPreviewUrl(Object aid, Object p2) {
        return url(MOOC, "/api/pptPreview", "aid", aid, "p2", p2);
    }

    /**
     * uuid then puid, the same pair as addPraise.
     */
    public static String getPraiseUrl(Object uuid, Object puid) {
        return url(GROUP, "/api/praise", "uuid", uuid, "puid", puid);
    }

    /**
     * cfid alone on LEARN.
     */
    public static String getPublishUrl(Object cfid) {
        return url(LEARN, "/api/publish", "cfid", cfid);
    }

    /**
     * Same URL as purseUrl.
     */
    public static String getPurseUrl() {
        return url(APPS, "/api/purse");
    }

    /**
     * p2 alone on LEARN.
     */
    public static String getQaUrl(Object context, Object p2) {
        return url(LEARN, "/api/qa", "p2", p2);
    }

    public static String getQrCodeUrl(Object fid) {
        return url(LEARN, "/api/qrCode", "fid", fid);
    }

    /**
     * uid, id and bbsid on GROUP.
     */
    public static String getQuitGroupUrl(Object uid, Object id, Object bbsid) {
        return url(GROUP, "/api/quitGroup", "uid", uid, "id", id, "bbsid", bbsid);
    }

    public static String getReadRankListUrl() {
        return url(LEARN, "/api/readRankList");
    }

    public static String getReadReportUrl() {
        return url(LEARN, "/api/readReport");
    }

    public static String getReadTimeUrl() {
        return url(LEARN, "/api/readTime");
    }

    public static String getRedPacketAttachUrl() {
        return url(APPS, "/api/redPacketAttach");
    }

    /**
     * APPS host, no query.
     */
    public static String getRedPacketBlessUrl(Object context) {
        return url(APPS, "/api/redPacketBless");
    }

    /**
     * userId, uuid and bbsid on GROUP.
     */
    public static String getReleaseTopicUrl(Object userId, Object uuid, Object bbsid) {
        return url(GROUP, "/api/releaseTopic", "userId", userId, "uuid", uuid, "bbsid", bbsid);
    }

    /**
     * Same three names as getDeleteMemberUrl.
     */
    public static String getRemoveMemberUrl(Object id, Object uid, Object uid2) {
        return url(PASSPORT, "/api/removeMember", "id", id, "uid", uid, "uid2", uid2);
    }

    /**
     * taskKey alone; setRenWuTitleAndContent uses the matching set path with no query.
     */
    public static String getRenWuTitleAndContent(Object taskKey) {
        return url(LEARN, "/api/renWuTitleAndContent", "taskKey", taskKey);
    }

    /**
     * folder_uuid, folderName, bbsid and pid in that order.
     */
    public static String getRenameFolderUrl(Object context, Object folder_uuid, Object folderName, Object bbsid, Object pid) {
        return url(GROUP, "/api/renameFolder", "folder_uuid", folder_uuid, "folderName", folderName, "bbsid", bbsid, "pid", pid);
    }

    /**
     * id and str on GROUP.
     */
    public static String getRenameGroupFolderUrl(Object id, Object str) {
        return url(GROUP, "/api/renameGroupFolder", "id", id, "str", str);
    }

    public static String getRenameResFolderUrl() {
        return url(GROUP, "/api/renameResFolder");
    }

    public static String getResourceCenterHomeUrl() {
        return url(APPS, "/api/resourceCenterHome");
    }

    public static String getResourceWebUrl() {
        return url(REC, "/api/resourceWeb");
    }

    public static String getRewardUrl() {
        return url(GROUP, "/api/reward");
    }

    /**
     * nextPage and page_size page the list for the target named by category and targetId.
     */
    public static String getRewardUserListUrl(Object uid, Object category, Object targetId, Object nextPage, Object page_size) {
        return url(GROUP, "/api/rewardUserList", "uid", uid, "category", category, "targetId", targetId, "nextPage", nextPage, "page_size", page_size);
    }

    /**
     * Nine values after context; lastValue and lastAuxValue are the paging pair.
     */
    public static String getRosterUsersByPuid(Object context, Object p2, Object p3, Object p4, Object isForceLocal, Object deptId, Object p7, Object pageSize, Object lastValue, Object lastAuxValue) {
        return url(PASSPORT, "/api/rosterUsersByPuid", "p2", p2, "p3", p3, "p4", p4, "isForceLocal", isForceLocal, "deptId", deptId, "p7", p7, "pageSize", pageSize, "lastValue", lastValue, "lastAuxValue", lastAuxValue);
    }

    /**
     * Same paging names as getMembersUrl, with searchContent fourth.
     */
    public static String getSearchMembersUrl(Object id, Object bbsid, Object puid, Object searchContent, Object lastPage, Object lastId, Object page, Object pageSize) {
        return url(LEARN, "/api/searchMembers", "id", id, "bbsid", bbsid, "puid", puid, "searchContent", searchContent, "lastPage", lastPage, "lastId", lastId, "page", page, "pageSize", pageSize);
    }

    /**
     * attention comes after id and uid.
     */
    public static String getSetAttentionUrl(Object id, Object uid, Object attention) {
        return url(LEARN, "/api/setAttention", "id", id, "uid", uid, "attention", attention);
    }

    /**
     * verifyMode comes after bbsid and id.
     */
    public static String getSetCheckUrl(Object bbsid, Object id, Object verifyMode) {
        return url(LEARN, "/api/setCheck", "bbsid", bbsid, "id", id, "verifyMode", verifyMode);
    }

    public static String getSetChoiceUrl(Object uuid, Object elnorenId) {
        return url(LEARN, "/api/setChoice", "uuid", uuid, "elnorenId", elnorenId);
    }

    /**
     * createTime is written by String.valueOf, so a Long 1000 is sent as 1000.
     */
    public static String getSetGroupValueUrl(Object bbsid, Object id, Object createTime) {
        return url(GROUP, "/api/setGroupValue", "bbsid", bbsid, "id", id, "createTime", createTime);
    }

    /**
     * isCheck last, after bbsid and id.
     */
    public static String getSetIsCheckUrl(Object bbsid, Object id, Object isCheck) {
        return url(LEARN, "/api/setIsCheck", "bbsid", bbsid, "id", id, "isCheck", isCheck);
    }

    /**
     * isShow last; getExposeUrl sends the same three names to /api/expose.
     */
    public static String getSetIsShowUrl(Object bbsid, Object id, Object isShow) {
        return url(LEARN, "/api/setIsShow", "bbsid", bbsid, "id", id, "isShow", isShow);
    }

    public static String getSetLockAddUrl(Object bbsid, Object id, Object lockAdd) {
        return url(LEARN, "/api/setLockAdd", "bbsid", bbsid, "id", id, "lockAdd", lockAdd);
    }

    /**
     * setManagerUrl uses the same path with memberId and action instead of uid2 and isSetManager.
     */
    public static String getSetManagerUrl(Object id, Object uid, Object uid2, Object isSetManager) {
        return url(LEARN, "/api/setManager", "id", id, "uid", uid, "uid2", uid2, "isSetManager", isSetManager);
    }

    /**
     * memberVisible last, after bbsid and id.
     */
    public static String getSetMemberVisibleUrl(Object bbsid, Object id, Object memberVisible) {
        return url(PASSPORT, "/api/setMemberVisible", "bbsid", bbsid, "id", id, "memberVisible", memberVisible);
    }

    /**
     * valuePairs is expanded by url() when it is a Map or a list of NameValuePair, and then the
     * name valuePairs itself is not sent.
     */
    public static String getSetPublicUrl(Object valuePairs) {
        return url(LEARN, "/api/setPublic", "valuePairs", valuePairs);
    }

    /**
     * id and uid only; getShowActivityUrl adds toggle on /api/showActivity.
     */
    public static String getSetShowActivityUrl(Object id, Object uid, Object context) {
        return url(LEARN, "/api/setShowActivity", "id", id, "uid", uid);
    }

    /**
     * showQrcode last; getShowQrcodeUrl uses p1, id and toggle instead.
     */
    public static String getSetShowQrcodeUrl(Object bbsid, Object id, Object showQrcode) {
        return url(LEARN, "/api/setShowQrcode", "bbsid", bbsid, "id", id, "showQrcode", showQrcode);
    }

    /**
     * setTopUrl targets the same path with uid, key, cataid and cfid.
     */
    public static String getSetTopUrl(Object uuid, Object id) {
        return url(LEARN, "/api/setTop", "uuid", uuid, "id", id);
    }

    /**
     * Nine values after context, itemWidth eighth.
     */
    public static String getShareNoteListUrl(Object context, Object puid, Object cid, Object p4, Object p5, Object p6, Object p7, Object itemWidth, Object p9, Object p10) {
        return url(NOTE, "/api/shareNoteList", "puid", puid, "cid", cid, "p4", p4, "p5", p5, "p6", p6, "p7", p7, "itemWidth", itemWidth, "p9", p9, "p10", p10);
    }

    /**
     * The path keeps the get prefix, /api/getGroupList.
     */
    public static String getGroupListUrl(Object uid, Object puid) {
        return url(GROUP, "/api/getGroupList", "uid", uid, "puid", puid);
    }

    /**
     * pageNum, pageSize and p4 on GROUP.
     */
    public static String getShieldedGroupListUrl(Object context, Object pageNum, Object pageSize, Object p4) {
        return url(GROUP, "/api/shieldedGroupList", "pageNum", pageNum, "pageSize", pageSize, "p4", p4);
    }

    /** A page of the user's recycle bin, from the item after offsetValue; kw filters by title. */
    public static String getRecycleBinResourceUrl(Object context, Object offsetValue, Object pageSize, Object kw) {
        // puid is read from the current account each time the URL is built; a null kw is sent as
        // kw= with an empty value.
        return url("https://note.service.example", "/apis/recyclebin/getResource", "puid", AccountManager.getInstance().getCurrentAccount().getPuid(),
                "offsetValue", offsetValue, "pageSize", pageSize, "kw", kw == null ? "" : kw);
    }

    /**
     * pageNum and pageSize on LEARN.
     */
    public static String getShieldingUsersUrl(Object context, Object pageNum, Object pageSize) {
        return url(LEARN, "/api/shieldingUsers", "pageNum", pageNum, "pageSize", pageSize);
    }

    public static String getShowActivityUrl(Object id, Object uid, Object toggle) {
        return url(LEARN, "/api/showActivity", "id", id, "uid", uid, "toggle", toggle);
    }

    /**
     * groupChatRoom last, on MESSAGE.
     */
    public static String getShowChatRoomUrl(Object puid, Object id, Object bbsid, Object groupChatRoom) {
        return url(MESSAGE, "/api/showChatRoom", "puid", puid, "id", id, "bbsid", bbsid, "groupChatRoom", groupChatRoom);
    }

    /**
     * p1, id and isCompany.
     */
    public static String getShowCompanyUrl(Object p1, Object id, Object isCompany) {
        return url(LEARN, "/api/showCompany", "p1", p1, "id", id, "isCompany", isCompany);
    }

    /**
     * Same names as getShowPicUrl, but on GROUP instead of LEARN.
     */
    public static String getShowGroupChatUrl(Object puid, Object id, Object bbsid, Object p4) {
        return url(GROUP, "/api/showGroupChat", "puid", puid, "id", id, "bbsid", bbsid, "p4", p4);
    }

    public static String getShowPicUrl(Object puid, Object id, Object bbsid, Object p4) {
        return url(LEARN, "/api/showPic", "puid", puid, "id", id, "bbsid", bbsid, "p4", p4);
    }

    public static String getShowQrcodeUrl(Object p1, Object id, Object toggle) {
        return url(LEARN, "/api/showQrcode", "p1", p1, "id", id, "toggle", toggle);
    }

    /**
     * Two getSignBanUrl overloads share this path: three values here, five in the next one, which
     * adds a start time.
     */
    public static String getSignBanUrl(Object p1, Object id, Object signState) {
        return url(MOBILE_LEARN, "/api/signBan", "p1", p1, "id", id, "signState", signState);
    }

    /**
     * sign_ban_startTime keeps its underscores; a Long time is written as its digits.
     */
    public static String getSignBanUrl(Object puid, Object id, Object bbsid, Object signBan, Object sign_ban_startTime) {
        return url(MOBILE_LEARN, "/api/signBan", "puid", puid, "id", id, "bbsid", bbsid, "signBan", signBan, "sign_ban_startTime", sign_ban_startTime);
    }

    /**
     * p2 alone on MOBILE_LEARN.
     */
    public static String getSignInUrl(Object context, Object p2) {
        return url(MOBILE_LEARN, "/api/signIn", "p2", p2);
    }

    /**
     * signViewUrl targets the same path with p2 only.
     */
    public static String getSignView(Object context, Object p2, Object bbsid, Object id) {
        return url(MOBILE_LEARN, "/api/signView", "p2", p2, "bbsid", bbsid, "id", id);
    }

    public static String getSpecialCourseTwoUrl() {
        return url(MOOC, "/api/specialCourseTwo");
    }

    /**
     * cpi comes last, after classId, courseId and puid.
     */
    public static String getStudentInClazzUrl(Object classId, Object courseId, Object puid, Object cpi) {
        return url(MOOC, "/api/studentInClazz", "classId", classId, "courseId", courseId, "puid", puid, "cpi", cpi);
    }

    /**
     * moduleId last, after p1 and p2.
     */
    public static String getSuperFlowerConfigs(Object p1, Object p2, Object moduleId) {
        return url(APPS, "/api/superFlowerConfigs", "p1", p1, "p2", p2, "moduleId", moduleId);
    }

    public static String getTeachingMobileIndexUrl() {
        return url(LEARN, "/api/teachingMobileIndex");
    }

    public static String getTeachingResourceLibraryUrl() {
        return url(REC, "/api/teachingResourceLibrary");
    }

    /**
     * id and id2 on LEARN.
     */
    public static String getTimerUrl(Object id, Object id2) {
        return url(LEARN, "/api/timer", "id", id, "id2", id2);
    }

    public static String getTokenUrl() {
        return url(PASSPORT, "/api/token");
    }

    /**
     * newTopState last, after uid and id.
     */
    public static String getTopGroupUrl(Object uid, Object id, Object newTopState) {
        return url(GROUP, "/api/topGroup", "uid", uid, "id", id, "newTopState", newTopState);
    }

    /**
     * Seven values; keyword is encoded and lastValue pages the list.
     */
    public static String getTopicCheckListUrl(Object bbsid, Object puid, Object itemWidth, Object clazzDataId, Object keyword, Object page_size, Object lastValue) {
        return url(GROUP, "/api/topicCheckList", "bbsid", bbsid, "puid", puid, "itemWidth", itemWidth, "clazzDataId", clazzDataId, "keyword", keyword, "page_size", page_size, "lastValue", lastValue);
    }

    /**
     * bbsId with a capital I, then id and check.
     */
    public static String getTopicCheckUrl(Object bbsId, Object id, Object check) {
        return url(GROUP, "/api/topicCheck", "bbsId", bbsId, "id", id, "check", check);
    }

    /**
     * Six values; classKey comes last.
     */
    public static String getOpenedTopTopicListUrl(Object bbsid, Object puid, Object itemWidth, Object page, Object folder_uuid, Object classKey) {
        return url(GROUP, "/api/openedTopTopicList", "bbsid", bbsid, "puid", puid, "itemWidth", itemWidth, "page", page, "folder_uuid", folder_uuid, "classKey", classKey);
    }

    /**
     * Eight values; folderId and folder_uuid are both sent, as separate names.
     */
    public static String getTopTopicListUrl(Object bbsid, Object puid, Object keyword, Object itemWidth, Object page, Object folderId, Object classKey, Object folder_uuid) {
        return url(GROUP, "/api/topTopicList", "bbsid", bbsid, "puid", puid, "keyword", keyword, "itemWidth", itemWidth, "page", page, "folderId", folderId, "classKey", classKey, "folder_uuid", folder_uuid);
    }

    /**
     * Nine values; topicListUrl targets the same path with bbsid and puid first.
     */
    public static String getTopicListUrl(Object p1, Object uid, Object p3, Object itemWidth, Object p5, Object p6, Object p7, Object p8, Object p9) {
        return url(GROUP, "/api/topicList", "p1", p1, "uid", uid, "p3", p3, "itemWidth", itemWidth, "p5", p5, "p6", p6, "p7", p7, "p8", p8, "p9", p9);
    }

    /**
     * Ten values; orders comes last.
     */
    public static String getTopicListWithPoffUrl(Object bbsid, Object puid, Object p3, Object top_topic_count, Object lastValue, Object page_size, Object p7, Object p8, Object p9, Object orders) {
        return url(GROUP, "/api/topicListWithPoff", "bbsid", bbsid, "puid", puid, "p3", p3, "top_topic_count", top_topic_count, "lastValue", lastValue, "page_size", page_size, "p7", p7, "p8", p8, "p9", p9, "orders", orders);
    }

    /**
     * Eight values ending with folder_uuid and classKey.
     */
    public static String getOpenedTopicListWithPoffUrl(Object bbsid, Object puid, Object keyword, Object itemWidth, Object lastValue, Object page_size, Object folder_uuid, Object classKey) {
        return url(GROUP, "/api/openedTopicListWithPoff", "bbsid", bbsid, "puid", puid, "keyword", keyword, "itemWidth", itemWidth, "lastValue", lastValue, "page_size", page_size, "folder_uuid", folder_uuid, "classKey", classKey);
    }

    /**
     * puid then circleId, on GROUP.
     */
    public static String circleGroupChatAltUrl(Object puid, Object circleId) {
        return url(GROUP, "/api/circleGroupChat", "puid", puid, "circleId", circleId);
    }

    public static String getDeleteFolderUrl(Object circleId, Object bbsid, Object folderId, Object folder_uuid, Object mode) {
        // folderId is sent under the name id, matching the two-value overload.
        return url(GROUP, "/api/deleteFolder", "circleId", circleId, "bbsid", bbsid, "id", folderId, "folder_uuid", folder_uuid, "mode", mode);
    }

    /**
     * subjectMarketUrl sends the same p1 and fid to APPS.
     */
    public static String getTopicMarketUrl(Object p1, Object fid) {
        return url(GROUP, "/api/topicMarket", "p1", p1, "fid", fid);
    }

    /**
     * needCheck last, after puid, id and bbsid.
     */
    public static String getTopicNeedCheckUrl(Object puid, Object id, Object bbsid, Object needCheck) {
        return url(GROUP, "/api/topicNeedCheck", "puid", puid, "id", id, "bbsid", bbsid, "needCheck", needCheck);
    }

    public static String getTopicPageUrl(Object id) {
        return url(GROUP, "/api/topicPage", "id", id);
    }

    /**
     * topicId, uuid, uid and page.
     */
    public static String getTopicUserListUrl(Object topicId, Object uuid, Object uid, Object page) {
        return url(GROUP, "/api/topicUserList", "topicId", topicId, "uuid", uuid, "uid", uid, "page", page);
    }

    /**
     * getUsersDepts sends the same four names to LEARN.
     */
    public static String getUnitDeptUserLogs(Object context, Object deptId, Object pageSize, Object lastGetTime, Object lastAuxValue) {
        return url(PASSPORT, "/api/unitDeptUserLogs", "deptId", deptId, "pageSize", pageSize, "lastGetTime", lastGetTime, "lastAuxValue", lastAuxValue);
    }

    public static String getUnitPortalUrl() {
        return url(PASSPORT, "/api/unitPortal");
    }

    /**
     * md5 alone; the leading argument is not sent.
     */
    public static String getUpdateCircleSortUrlByMcode(Object context, Object md5) {
        return url(CIRCLE, "/api/updateCircleSortUrlByMcode", "md5", md5);
    }

    /**
     * With three Object arguments this overload is picked unless the last argument is an int,
     * which binds to the typed overload below.
     */
    public static String getUpdateFolderUrl(Object id, Object folderName, Object p3) {
        return url(GROUP, "/api/updateFolder", "id", id, "folderName", folderName, "p3", p3);
    }

    /** A conversation folder of the Msg tab renamed, or muted (ignored 1) or not. */
    public static String getUpdateFolderUrl(String folderId, String name, int ignored) {
        // The full endpoint is passed as host with an empty path; an ignored of 0 is sent as
        // ignored=0.
        return url(ServerUrls.mobileLearnUrl + "im/folder/update", "", "folderId", folderId, "name", name, "ignored", ignored);
    }

    /**
     * params is expanded like in addReplyUrl.
     */
    public static String getUpdateGroupUrl(Object params) {
        return url(GROUP, "/api/updateGroup", "params", params);
    }

    /**
     * cid, p3 and p4 on NOTE.
     */
    public static String getUpdateNoteUrl(Object context, Object cid, Object p3, Object p4) {
        return url(NOTE, "/api/updateNote", "cid", cid, "p3", p3, "p4", p4);
    }

    /**
     * optype follows shieldUserPuid.
     */
    public static String getUpdateShieldingUserUrl(Object puid, Object shieldUserPuid, Object optype) {
        return url(PASSPORT, "/api/updateShieldingUser", "puid", puid, "shieldUserPuid", shieldUserPuid, "optype", optype);
    }

    /**
     * formParams is expanded when it is a Map or a list of NameValuePair.
     */
    public static String getUpdateTopicUrl(Object formParams) {
        return url(GROUP, "/api/updateTopic", "formParams", formParams);
    }

    /**
     * getUploadLogoUrl uses bbs rather than bbsid and the PAN host.
     */
    public static String getUploadGroupLogoUrl(Object bbsid, Object id) {
        return url(GROUP, "/api/uploadGroupLogo", "bbsid", bbsid, "id", id);
    }

    public static String getUploadKeyByCountUrl(Object p1) {
        return url(PAN, "/api/uploadKeyByCount", "p1", p1);
    }

    /**
     * p1, p2 and p3; getUploadKeyByCountUrl sends only p1.
     */
    public static String getUploadKeyUrl(Object p1, Object p2, Object p3) {
        return url(PAN, "/api/uploadKey", "p1", p1, "p2", p2, "p3", p3);
    }

    public static String getUploadLogoUrl(Object bbs, Object id) {
        return url(PAN, "/api/uploadLogo", "bbs", bbs, "id", id);
    }

    /**
     * uploadNoteUrl builds the same URL from the same noteCid.
     */
    public static String getUploadNoteUrl(Object noteCid) {
        return url(NOTE, "/api/uploadNote", "noteCid", noteCid);
    }

    /**
     * getUserUrl targets /api/user too, with inviteCode and vPara.
     */
    public static String getUser(Object p1, Object account, Object account2) {
        return url(PASSPORT, "/api/user", "p1", p1, "account", account, "account2", account2);
    }

    /**
     * puid, p2, groupId and p4 on CIRCLE.
     */
    public static String getUserCircleTopicStats(Object puid, Object p2, Object groupId, Object p4) {
        return url(CIRCLE, "/api/userCircleTopicStats", "puid", puid, "p2", p2, "groupId", groupId, "p4", p4);
    }

    /**
     * Same names as addUserFriendGroup, on /api/userFriendGroup.
     */
    public static String getUserFriendGroupUrl(Object context, Object groupId, Object p3, Object p4) {
        return url(GROUP, "/api/userFriendGroup", "groupId", groupId, "p3", p3, "p4", p4);
    }

    /**
     * p2 and p3 on PASSPORT.
     */
    public static String getUserFriendGroups(Object context, Object p2, Object p3) {
        return url(PASSPORT, "/api/userFriendGroups", "p2", p2, "p3", p3);
    }

    /**
     * creatorId, puid and p3.
     */
    public static String getUserInfoUrl(Object creatorId, Object puid, Object p3) {
        return url(PASSPORT, "/api/userInfo", "creatorId", creatorId, "puid", puid, "p3", p3);
    }

    public static String getUserUnitList() {
        return url(PASSPORT, "/api/userUnitList");
    }

    public static String getUserUrl(Object inviteCode, Object vPara) {
        return url(PASSPORT, "/api/user", "inviteCode", inviteCode, "vPara", vPara);
    }

    public static String getUsersDepts(Object context, Object deptId, Object pageSize, Object lastGetTime, Object lastAuxValue) {
        return url(LEARN, "/api/usersDepts", "deptId", deptId, "pageSize", pageSize, "lastGetTime", lastGetTime, "lastAuxValue", lastAuxValue);
    }

    /**
     * isBool last, after p1 and id.
     */
    public static String getValidateUrl(Object p1, Object id, Object isBool) {
        return url(LEARN, "/api/validate", "p1", p1, "id", id, "isBool", isBool);
    }

    /** One page of the validation messages (join requests, invitations, friend requests) sent to puid. */
    public static String validateMsgListUrl(Object puid, Object page, Object pageSize) {
        // page and pageSize follow puid.
        return url(GROUP, "/api/validateMsgList", "puid", puid, "page", page, "pageSize", pageSize);
    }

    /** Answers the validation message id: status 1 accepts, -1 refuses. */
    public static String handleValidateMsgUrl(Object puid, Object id, Object status) {
        // A status of -1 is sent as -1, since Uri.encode leaves the minus sign as it is.
        return url(GROUP, "/api/handleValidateMsg", "puid", puid, "id", id, "status", status);
    }

    /**
     * keyword alone, encoded.
     */
    public static String getWebSearchUrl(Object keyword) {
        return url(LEARN, "/api/webSearch", "keyword", keyword);
    }

    /**
     * liveShareUrlByStream sends streamName and vdoid to LIVE.
     */
    public static String goChatroom(Object streamName, Object puid, Object vdoid) {
        return url(LEARN, "/api/goChatroom", "streamName", streamName, "puid", puid, "vdoid", vdoid);
    }

    public static String haveElectiveCourse() {
        return url(MOOC, "/api/haveElectiveCourse");
    }

    public static String imageMoveUrl() {
        return url(LEARN, "/api/imageMove");
    }

    public static String imageRotateUrl() {
        return url(LEARN, "/api/imageRotate");
    }

    public static String imageZoomUrl() {
        return url(LEARN, "/api/imageZoom");
    }

    public static String importCoursePassportUrl() {
        return url(MOOC, "/api/importCoursePassport");
    }

    public static String importCourseTrustUrl() {
        return url(MOOC, "/api/importCourseTrust");
    }

    public static String importCourseUrl() {
        return url(MOOC, "/api/importCourse");
    }

    public static String insertNewChapter() {
        return url(MOOC, "/api/insertNewChapter");
    }

    public static String insertRecsUrl() {
        return url(REC, "/api/insertRecs");
    }

    /**
     * Two joinCircleUrl overloads share this path: three values here, five in the next.
     */
    public static String joinCircleUrl(Object puid, Object id, Object bbsId) {
        return url(CIRCLE, "/api/joinCircle", "puid", puid, "id", id, "bbsId", bbsId);
    }

    /**
     * uid, id, p3, folderId and p5.
     */
    public static String joinCircleUrl(Object uid, Object id, Object p3, Object folderId, Object p5) {
        return url(CIRCLE, "/api/joinCircle", "uid", uid, "id", id, "p3", p3, "folderId", folderId, "p5", p5);
    }

    /**
     * token is sent last, encoded like the rest.
     */
    public static String leftSlipUrl(Object id, Object p2, Object p3, Object p4, Object token) {
        return url(LEARN, "/api/leftSlip", "id", id, "p2", p2, "p3", p3, "p4", p4, "token", token);
    }

    /**
     * id, p2, puid and p4 on LIVE.
     */
    public static String liveCourseUrl(Object id, Object p2, Object puid, Object p4) {
        return url(LIVE, "/api/liveCourse", "id", id, "p2", p2, "puid", puid, "p4", p4);
    }

    /**
     * liveReview also sends only streamName, to /api/liveReview.
     */
    public static String liveCoursewareUrl(Object streamName) {
        return url(LIVE, "/api/liveCourseware", "streamName", streamName);
    }

    public static String liveLogoUrl() {
        return url(LIVE, "/api/liveLogo");
    }

    public static String liveReview(Object streamName) {
        return url(LIVE, "/api/liveReview", "streamName", streamName);
    }

    /**
     * sessionId alone on LIVE.
     */
    public static String liveShareUrlById(Object sessionId) {
        return url(LIVE, "/api/liveShareUrlById", "sessionId", sessionId);
    }

    public static String liveShareUrlByStream(Object streamName, Object vdoid) {
        return url(LIVE, "/api/liveShareUrlByStream", "streamName", streamName, "vdoid", vdoid);
    }

    public static String liveStatusListUrl() {
        return url(LIVE, "/api/liveStatusList");
    }

    public static String liveTelecastUrl() {
        return url(LIVE, "/api/liveTelecast");
    }

    /**
     * liveId alone; two getLiveUrl overloads share this path.
     */
    public static String liveUrl(Object liveId) {
        return url(LIVE, "/api/live", "liveId", liveId);
    }

    /**
     * nTimeNow is written by String.valueOf, so a Long 1000 is sent as 1000.
     */
    public static String logAcEvent(Object nStatus, Object strUid, Object strUrl, Object nTimeNow, Object p5) {
        return url(LEARN, "/api/logAcEvent", "nStatus", nStatus, "strUid", strUid, "strUrl", strUrl, "nTimeNow", nTimeNow, "p5", p5);
    }

    public static String menusUrl(Object context) {
        return url(LEARN, "/api/menus");
    }

    /**
     * id alone on MESSAGE.
     */
    public static String messageDetail(Object id) {
        return url(MESSAGE, "/api/messageDetail", "id", id);
    }

    /**
     * moveResourceUrl sends folderId, key and cataid to REC, without activity6.
     */
    public static String moveFolderUserSubs(Object activity6, Object folderId, Object key, Object cataid) {
        return url(GROUP, "/api/moveFolderUserSubs", "activity6", activity6, "folderId", folderId, "key", key, "cataid", cataid);
    }

    public static String moveResourceUrl(Object context, Object folderId, Object key, Object cataid) {
        return url(REC, "/api/moveResource", "folderId", folderId, "key", key, "cataid", cataid);
    }

    /**
     * query, p3 and currentPage on MOOC.
     */
    public static String myClassListUrl(Object context, Object query, Object p3, Object currentPage) {
        return url(MOOC, "/api/myClassList", "query", query, "p3", p3, "currentPage", currentPage);
    }

    /**
     * courseId then classId, on NOTE.
     */
    public static String newCgUrl(Object courseId, Object classId) {
        return url(NOTE, "/api/newCg", "courseId", courseId, "classId", classId);
    }

    public static String newFileUrl() {
        return url(LEARN, "/api/newFile");
    }

    /**
     * Two noteLiveUrl overloads share this path: p2 alone here, four values in the next.
     */
    public static String noteLiveUrl(Object context, Object p2) {
        return url(NOTE, "/api/noteLive", "p2", p2);
    }

    /**
     * puid, uid, id and p4.
     */
    public static String noteLiveUrl(Object puid, Object uid, Object id, Object p4) {
        return url(NOTE, "/api/noteLive", "puid", puid, "uid", uid, "id", id, "p4", p4);
    }

    /**
     * Same path as getNotePraisesUrl.
     */
    public static String notePraisesUrl(Object noteId, Object puid, Object role) {
        return url(NOTE, "/api/notePraises", "noteId", noteId, "puid", puid, "role", role);
    }

    /**
     * lastUpdateTime, page and p4.
     */
    public static String notesVersionUrl(Object context, Object lastUpdateTime, Object page, Object p4) {
        return url(LEARN, "/api/notesVersion", "lastUpdateTime", lastUpdateTime, "page", page, "p4", p4);
    }

    /**
     * params is expanded like in addReplyUrl.
     */
    public static String noticeReplyUrl(Object params) {
        return url(NOTICE, "/api/noticeReply", "params", params);
    }

    public static String officePreviewUrl(Object objectId) {
        return url(LEARN, "/api/officePreview", "objectId", objectId);
    }

    /**
     * packetStatus sends rid to /api/packetStatus on APPS.
     */
    public static String packetPayStatus(Object redPacketId) {
        return url(APPS, "/api/packetPayStatus", "redPacketId", redPacketId);
    }

    public static String packetSend() {
        return url(APPS, "/api/packetSend");
    }

    public static String packetStatus(Object rid) {
        return url(APPS, "/api/packetStatus", "rid", rid);
    }

    /**
     * objectId alone on PAN.
     */
    public static String panScreenFileUrl(Object objectId) {
        return url(PAN, "/api/panScreenFile", "objectId", objectId);
    }

    public static String panUploadUrl() {
        return url(PAN, "/api/panUpload");
    }

    public static String panUservalidTokenUrl() {
        return url(PAN, "/api/panUservalidToken");
    }

    public static String paySignature() {
        return url(APPS, "/api/paySignature");
    }

    /**
     * courseId and courseId2 are sent as two separate names; the same path without a query is
     * getPersonalActiveLibraryUrl.
     */
    public static String personalActiveLibraryUrl(Object puid, Object page_size, Object pageIndex, Object classId, Object courseId, Object courseId2) {
        return url(LEARN, "/api/personalActiveLibrary", "puid", puid, "page_size", page_size, "pageIndex", pageIndex, "classId", classId, "courseId", courseId, "courseId2", courseId2);
    }

    public static String phoneCoursesUrl() {
        return url(PASSPORT, "/api/phoneCourses");
    }

    /**
     * puid, p2 and page_size on GROUP.
     */
    public static String praiseListUrl(Object puid, Object p2, Object page_size) {
        return url(GROUP, "/api/praiseList", "puid", puid, "p2", p2, "page_size", page_size);
    }

    /**
     * preAddQuestionUrl targets the same path with p2 only.
     */
    public static String preAddQuestion(Object context, Object p2, Object courseId) {
        return url(LEARN, "/api/preAddQuestion", "p2", p2, "courseId", courseId);
    }

    public static String preAddQuestionUrl(Object context, Object p2) {
        return url(LEARN, "/api/preAddQuestion", "p2", p2);
    }

    /**
     * attachmentsLegacy then p2.
     */
    public static String productAnswerView(Object attachmentsLegacy, Object p2) {
        return url(LEARN, "/api/productAnswerView", "attachmentsLegacy", attachmentsLegacy, "p2", p2);
    }

    public static String purseUrl(Object context) {
        return url(APPS, "/api/purse");
    }

    /**
     * Eight values in argument order on PASSPORT; accessToken and openId are encoded like any
     * other value.
     */
    public static String qqOpenIdLogin(Object accessToken, Object expiresIn, Object p3, Object p4, Object openId, Object p6, Object p7, Object unionId) {
        return url(PASSPORT, "/api/qqOpenIdLogin", "accessToken", accessToken, "expiresIn", expiresIn, "p3", p3, "p4", p4, "openId", openId, "p6", p6, "p7", p7, "unionId", unionId);
    }

    /**
     * cataId alone on LEARN.
     */
    public static String recDatasCntsUrl(Object cataId) {
        return url(LEARN, "/api/recDatasCnts", "cataId", cataId);
    }

    /**
     * puid, page and p3.
     */
    public static String recommendUrl(Object puid, Object page, Object p3) {
        return url(LEARN, "/api/recommend", "puid", puid, "page", page, "p3", p3);
    }

    /**
     * recsUrl sends the first three of these names to /api/recs.
     */
    public static String recsByTypeUrl(Object p1, Object id, Object cfid, Object p4) {
        return url(REC, "/api/recsByType", "p1", p1, "id", id, "cfid", cfid, "p4", p4);
    }

    public static String recsUrl(Object p1, Object id, Object cfid) {
        return url(REC, "/api/recs", "p1", p1, "id", id, "cfid", cfid);
    }

    /**
     * callback then p2, on APPS.
     */
    public static String redPacketSplitUrl(Object callback, Object p2) {
        return url(APPS, "/api/redPacketSplit", "callback", callback, "p2", p2);
    }

    public static String registerUrl() {
        return url(LEARN, "/api/register");
    }

    public static String remindAuthUrl(Object context, Object p2) {
        return url(LEARN, "/api/remindAuth", "p2", p2);
    }

    /**
     * params is expanded like in addReplyUrl; replyUpdateUrl uses /api/replyUpdate.
     */
    public static String replyAddUrl(Object params) {
        return url(GROUP, "/api/replyAdd", "params", params);
    }

    /**
     * Five values; lastValue and page_size page the list.
     */
    public static String replyMeListUrl(Object puid, Object searchContent, Object lastValue, Object page_size, Object p5) {
        return url(GROUP, "/api/replyMeList", "puid", puid, "searchContent", searchContent, "lastValue", lastValue, "page_size", page_size, "p5", p5);
    }

    public static String replyUpdateUrl(Object params) {
        return url(GROUP, "/api/replyUpdate", "params", params);
    }

    public static String resourceCatasUrl(Object context) {
        return url(REC, "/api/resourceCatas");
    }

    public static String resourceToScreenUrl() {
        return url(PAN, "/api/resourceToScreen");
    }

    /**
     * state, id, puid and id2 on LEARN.
     */
    public static String saveAndFindPlantIdUrl(Object state, Object id, Object puid, Object id2) {
        return url(LEARN, "/api/saveAndFindPlantId", "state", state, "id", id, "puid", puid, "id2", id2);
    }

    public static String savePhone() {
        return url(PASSPORT, "/api/savePhone");
    }

    public static String scannerPageUrl(Object id) {
        return url(LEARN, "/api/scannerPage", "id", id);
    }

    /**
     * keyWord with a capital W is sent exactly so; scribeSearchUrl uses the same spelling.
     */
    public static String scribeAudioSearchUrl(Object keyWord, Object pageIndex) {
        return url(CONTENT, "/api/scribeAudioSearch", "keyWord", keyWord, "pageIndex", pageIndex);
    }

    /**
     * cataId, p2 and pageIndex on CONTENT.
     */
    public static String scribeCataResUrl(Object cataId, Object p2, Object pageIndex) {
        return url(CONTENT, "/api/scribeCataRes", "cataId", cataId, "p2", p2, "pageIndex", pageIndex);
    }

    public static String scribeCatasUrl(Object p1) {
        return url(CONTENT, "/api/scribeCatas", "p1", p1);
    }

    /**
     * keyWord then currentPage.
     */
    public static String scribeSearchUrl(Object keyWord, Object currentPage) {
        return url(CONTENT, "/api/scribeSearch", "keyWord", keyWord, "currentPage", currentPage);
    }

    /**
     * baseUrl is sent as an encoded query value, as in cloudStatusUrl.
     */
    public static String searchMoocNameType2Url(Object baseUrl, Object p2) {
        return url(MOOC, "/api/searchMoocNameType2", "baseUrl", baseUrl, "p2", p2);
    }

    /**
     * searchMoocNameUrl2 targets a different path with p1 and id.
     */
    public static String searchMoocNameUrl(Object id, Object p2) {
        return url(MOOC, "/api/searchMoocName", "id", id, "p2", p2);
    }

    public static String searchMoocNameUrl2(Object p1, Object id) {
        return url(MOOC, "/api/searchMoocNameUrl2", "p1", p1, "id", id);
    }

    /**
     * keyword, p2 and page_size on PASSPORT.
     */
    public static String searchUserWithCntUrl(Object keyword, Object p2, Object page_size) {
        return url(PASSPORT, "/api/searchUserWithCnt", "keyword", keyword, "p2", p2, "page_size", page_size);
    }

    /**
     * p1, p2, objectid and p4.
     */
    public static String selfServiceUrl(Object p1, Object p2, Object objectid, Object p4) {
        return url(LEARN, "/api/selfService", "p1", p1, "p2", p2, "objectid", objectid, "p4", p4);
    }

    /**
     * conversationKey and groupName are encoded like any other text.
     */
    public static String sendRemind(Object context, Object p2, Object conversationKey, Object groupName, Object type) {
        return url(LEARN, "/api/sendRemind", "p2", p2, "conversationKey", conversationKey, "groupName", groupName, "type", type);
    }

    /**
     * Same path as getSetManagerUrl, with different names.
     */
    public static String setManagerUrl(Object id, Object uid, Object memberId, Object action) {
        return url(LEARN, "/api/setManager", "id", id, "uid", uid, "memberId", memberId, "action", action);
    }

    public static String setRenWuTitleAndContent() {
        return url(LEARN, "/api/setRenWuTitleAndContent");
    }

    /**
     * Same path as getSetTopUrl, with uid, key, cataid and cfid.
     */
    public static String setTopUrl(Object uid, Object key, Object cataid, Object cfid) {
        return url(LEARN, "/api/setTop", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    /**
     * uid, puid, page and p4.
     */
    public static String sharedDataUrl(Object uid, Object puid, Object page, Object p4) {
        return url(LEARN, "/api/sharedData", "uid", uid, "puid", puid, "page", page, "p4", p4);
    }

    /**
     * circleId, uid and p3 on CIRCLE.
     */
    public static String showCircleActivityUrl(Object circleId, Object uid, Object p3) {
        return url(CIRCLE, "/api/showCircleActivity", "circleId", circleId, "uid", uid, "p3", p3);
    }

    public static String noticeSelectionViewUrl(Object context, Object p2) {
        return url(LEARN, "/api/noticeSelectionView", "p2", p2);
    }

    /**
     * noticeSelectionViewUrl and this builder each send only p2, to their own LEARN paths.
     */
    public static String preAddVoteUrl(Object context, Object p2) {
        return url(LEARN, "/api/preAddVote", "p2", p2);
    }

    public static String signViewUrl(Object context, Object p2) {
        return url(MOBILE_LEARN, "/api/signView", "p2", p2);
    }

    /**
     * cfid alone on LEARN.
     */
    public static String sourcesByUidUrl(Object cfid) {
        return url(LEARN, "/api/sourcesByUid", "cfid", cfid);
    }

    /**
     * resId alone.
     */
    public static String specialChaptersUrl(Object resId) {
        return url(LEARN, "/api/specialChapters", "resId", resId);
    }

    public static String specialInfo(Object subjectId) {
        return url(LEARN, "/api/specialInfo", "subjectId", subjectId);
    }

    public static String stickSubscribeUrl(Object uid, Object key, Object cataid, Object cfid) {
        return url(CONTENT, "/api/stickSubscribe", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    /**
     * Same id and id2 names as getExamWorkUrl and courseExamWorkUrl.
     */
    public static String stuWorkExamSkipUrl(Object id, Object id2) {
        return url(MOOC, "/api/stuWorkExamSkip", "id", id, "id2", id2);
    }

    public static String subjectMarketUrl(Object p1, Object fid) {
        return url(APPS, "/api/subjectMarket", "p1", p1, "fid", fid);
    }

    /**
     * p1 alone on CONTENT.
     */
    public static String subscribeCountUrl(Object p1) {
        return url(CONTENT, "/api/subscribeCount", "p1", p1);
    }

    /**
     * page, p2 and p3.
     */
    public static String talentUrl(Object page, Object p2, Object p3) {
        return url(LEARN, "/api/talent", "page", page, "p2", p2, "p3", p3);
    }

    /**
     * cpi follows id and id2.
     */
    public static String taskListUrl(Object id, Object id2, Object cpi) {
        return url(MOOC, "/api/taskList", "id", id, "id2", id2, "cpi", cpi);
    }

    /**
     * uuid, topicId and p3.
     */
    public static String topicDetailUrl(Object uuid, Object topicId, Object p3) {
        return url(GROUP, "/api/topicDetail", "uuid", uuid, "topicId", topicId, "p3", p3);
    }

    /**
     * deleteWithTopic is written by String.valueOf, so a Boolean becomes true or false.
     */
    public static String topicFolderActionUrl(Object id, Object bbsid, Object id2, Object folder_uuid, Object deleteWithTopic) {
        return url(GROUP, "/api/topicFolderAction", "id", id, "bbsid", bbsid, "id2", id2, "folder_uuid", folder_uuid, "deleteWithTopic", deleteWithTopic);
    }

    /**
     * Eight values; shares its path with getTopicListUrl.
     */
    public static String topicListUrl(Object bbsid, Object puid, Object p3, Object top_topic_count, Object p5, Object p6, Object p7, Object p8) {
        return url(GROUP, "/api/topicList", "bbsid", bbsid, "puid", puid, "p3", p3, "top_topic_count", top_topic_count, "p5", p5, "p6", p6, "p7", p7, "p8", p8);
    }

    /**
     * bbsId with a capital I, then topicId and p3.
     */
    public static String topicUpdateUrl(Object bbsId, Object topicId, Object p3) {
        return url(GROUP, "/api/topicUpdate", "bbsId", bbsId, "topicId", topicId, "p3", p3);
    }

    public static String updateAttachs() {
        return url(LEARN, "/api/updateAttachs");
    }

    /**
     * groupId, inviteCode and p3 on GROUP.
     */
    public static String updateChatGroupIncodeUrl(Object groupId, Object inviteCode, Object p3) {
        return url(GROUP, "/api/updateChatGroupIncode", "groupId", groupId, "inviteCode", inviteCode, "p3", p3);
    }

    /**
     * nvps is expanded like in addCommentUrl.
     */
    public static String updateCircleParamsUrl(Object nvps) {
        return url(CIRCLE, "/api/updateCircleParams", "nvps", nvps);
    }

    /**
     * nvps is expanded like in addCommentUrl.
     */
    public static String updateCommentUrl(Object nvps) {
        return url(LEARN, "/api/updateComment", "nvps", nvps);
    }

    /**
     * puid, p2, p3 and type on GROUP.
     */
    public static String updateCommonReplyUrl(Object puid, Object p2, Object p3, Object type) {
        return url(GROUP, "/api/updateCommonReply", "puid", puid, "p2", p2, "p3", p3, "type", type);
    }

    public static String updateCourseInfoUrl() {
        return url(MOOC, "/api/updateCourseInfo");
    }

    /**
     * Five values, uid and uid2 sent separately.
     */
    public static String updateFollowTopsignUrl(Object puid, Object uid, Object p3, Object uid2, Object p5) {
        return url(PASSPORT, "/api/updateFollowTopsign", "puid", puid, "uid", uid, "p3", p3, "uid2", uid2, "p5", p5);
    }

    /**
     * readStatus last, after messageId and puid.
     */
    public static String updateMessageReadStatusUrl(Object messageId, Object puid, Object readStatus) {
        return url(MESSAGE, "/api/updateMessageReadStatus", "messageId", messageId, "puid", puid, "readStatus", readStatus);
    }

    public static String updateNoticeUrl(Object context) {
        return url(NOTICE, "/api/updateNotice");
    }

    /**
     * params is expanded like in addReplyUrl.
     */
    public static String updateReplyUrl(Object params) {
        return url(GROUP, "/api/updateReply", "params", params);
    }

    /**
     * courseId, classId, cfid, type and cpi on REC.
     */
    public static String updateResourceUrl(Object courseId, Object classId, Object cfid, Object type, Object cpi) {
        return url(REC, "/api/updateResource", "courseId", courseId, "classId", classId, "cfid", cfid, "type", type, "cpi", cpi);
    }

    /**
     * json is sent as one encoded value, so braces and quotes become %7B, %22 and so on.
     */
    public static String updateTopicFolderSortUrl(Object puid, Object json) {
        return url(GROUP, "/api/updateTopicFolderSort", "puid", puid, "json", json);
    }

    /**
     * id then groupName, on GROUP.
     */
    public static String updateUserFriendGroupUrl(Object context, Object id, Object groupName) {
        return url(GROUP, "/api/updateUserFriendGroup", "id", id, "groupName", groupName);
    }

    /**
     * bbsId then id, on CIRCLE.
     */
    public static String uploadCircleLogo(Object bbsId, Object id) {
        return url(CIRCLE, "/api/uploadCircleLogo", "bbsId", bbsId, "id", id);
    }

    public static String uploadFileUrl() {
        return url(PAN, "/api/uploadFile");
    }

    public static String uploadMediaUrl(Object context) {
        return url(PAN, "/api/uploadMedia");
    }

    public static String uploadNoteUrl(Object noteCid) {
        return url(NOTE, "/api/uploadNote", "noteCid", noteCid);
    }

    /**
     * Fourteen values after context, in argument order. A List given as one of the id lists adds
     * nothing unless its items are NameValuePair, since url() skips the other items.
     */
    public static String uploadNotebook(Object context, Object cid, Object name, Object pcid, Object openedState, Object top, Object sort, Object p8, Object friendsGroupIds, Object circleGroupIds, Object version, Object introduce, Object usersGroupId, Object deptIds, Object p15) {
        return url(PAN, "/api/uploadNotebook", "cid", cid, "name", name, "pcid", pcid, "openedState", openedState, "top", top, "sort", sort, "p8", p8, "friendsGroupIds", friendsGroupIds, "circleGroupIds", circleGroupIds, "version", version, "introduce", introduce, "usersGroupId", usersGroupId, "deptIds", deptIds, "p15", p15);
    }

    /**
     * p1 alone on PASSPORT.
     */
    public static String userLogin4ThirdUrl(Object p1) {
        return url(PASSPORT, "/api/userLogin4Third", "p1", p1);
    }

    /**
     * userTongUrl also sends only puid to PASSPORT, on its own path.
     */
    public static String userStatisticUrl(Object puid) {
        return url(PASSPORT, "/api/userStatistic", "puid", puid);
    }

    /**
     * p1 alone on PASSPORT.
     */
    public static String userStatusUrl(Object p1) {
        return url(PASSPORT, "/api/userStatus", "p1", p1);
    }

    public static String userTongUrl(Object puid) {
        return url(PASSPORT, "/api/userTong", "puid", puid);
    }

    /**
     * enc then puid.
     */
    public static String verifyBindStatus(Object enc, Object puid) {
        return url(PASSPORT, "/api/verifyBindStatus", "enc", enc, "puid", puid);
    }

    /**
     * nameValuePairs is expanded into its own pairs when it is a Map or a list of NameValuePair.
     */
    public static String verifyInviteCodeUrl(Object nameValuePairs) {
        return url(PASSPORT, "/api/verifyInviteCode", "nameValuePairs", nameValuePairs);
    }

    public static String vipRedPacketCfgUrl(Object context) {
        return url(APPS, "/api/vipRedPacketCfg");
    }

    /**
     * Five values in argument order on PASSPORT.
     */
    public static String weixinUserInfoUrl(Object accessToken, Object openId, Object p3, Object p4, Object p5) {
        return url(PASSPORT, "/api/weixinUserInfo", "accessToken", accessToken, "openId", openId, "p3", p3, "p4", p4, "p5", p5);
    }
}
