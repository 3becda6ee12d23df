// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Notice part (notices, contacts, friends, reminders, to-do list).
 * <ul>
 * <li>Friend groups: POST group.service.example /api/addUserFriendGroup {uid, gid, name, fids} adds a group to table
 * friendGroups and answers {result:1, msg:{id, name}}; an empty name is refused. GET /api/updateUserFriendGroup
 * ?id&amp;groupName renames it ({result:1, data:""}; unknown id: result 0). GET /api/delUserFriendGroup?groupId
 * removes it.</li>
 * <li>Timetable plug-in: GET kb.example /apis/curriculum/getSchedulePlugin?puid&amp;pluginVersion answers the newest plug-in
 * of table schedulePlugins ({version, blob}: a zip kept with Store.putBlob) as {result:1, data:{version, downloadUrl}}
 * (the blob's /standin/blob/ address), data null when there is none.</li>
 * <li>Notices: POST notice.example /apis/notice/sendNotice (multipart: title, content, touids, topuids, tocircles,
 * toclazzids, …) keeps the notice in table notices with its sender (puid) and an idCode, and answers TData&lt;NoticeInfo&gt;
 * {result:1, data:{id, idCode, title, content}}; a notice without any receiver is refused, save a topic discussion
 * (tag topicDiscuss), which has none.</li>
 * <li>People by id: POST portal.example /v2apis/user/getUser4C?uid (comma list)&amp;puid answers their profiles.
 * <li>Following: GET portal.example /v2apis/friend/getFollowers?isfollower&amp;page&amp;pageSize lists, from table follows
 * {puid (who follows), followedPuid (who is followed)}, the people the account follows (isfollower=1, as
 * PersonAttentionActivity asks for them) or its followers (else), each as the other account's profile (TDataList).</li>
 * <li>Contacts sync: GET passport.example /api/userUnitList = the account's units {fid, name} (table contactUnits, by
 * puid) as TMsgList {result:1, msg:[…]}; GET circle.example /api/updateCircleSortUrlByMcode?md5 = its team departments
 * (table teamDepts, by puid) as {result:1, data:{mcode, depts}} (mcode: their count). POST passport.example
 * /api/followStatus, form puids/uids: for each person {puid, uid, followedByMe, myFollower} from table follows.</li>
 * <li>Notice sync (the Msg tab's inbox): GET notice.example /apis/notice/pullNoticeData?puid&amp;lastTime = the notices of
 * table notices that the puid sent (sendTag 1) or receives in topuids/touids (sendTag 0), changed after lastTime, in one page
 * {list, lastPage:1, lastValue (newest change), offsetValue, pageSize}; isread/count_read from table noticeReads
 * {noticeId, puid}. GET /apis/notice/pullFolderData?puid&amp;lastTime = the puid's folders (table noticeFolders) the
 * same way, with mySendNoticeCount. GET api.service.example /apis/draft/getNoticeDrafts?puid = the puid's drafts
 * (table noticeDrafts), one page. GET /apis/notice/getNotice?puid&amp;id = that notice as the puid sees it, with the
 * attachment it was sent with (TMsg; unknown id or not the puid's: result 0); GET /apis/notice/readNotice?puid&amp;noticeId
 * keeps the puid's read in noticeReads (the notice counts as changed, so the puid's next pull brings it with isread 1);
 * GET /apis/notice/getNoticeReadDetails?datas=[{id, insertTime}] = [{id, count_read}] of those notices;
 * GET /apis/notice/getReaders_v2?noticeId&amp;isread&amp;kw = the receivers who have read it (isread 1) or not, as
 * profiles, with count_read/count_noread. GET api.example /apis/share/readLogTong?sid = readers of the notice's shared
 * link (table shareReads {sid, …}) as {allCount, list}. GET /apis/notice/deleteNotice?puid&amp;noticeId deletes the notice
 * for that puid (table noticeDeletes; TMsg); an unknown notice or one not the puid's is refused.</li>
 * <li>Notice replies (table noticeReplies {noticeId, content, creater_name, createrPuid, top}): GET notice.example
 * /apis/notice/getReplys?puid&amp;noticeId&amp;page&amp;pageSize&amp;order = one page of the notice's replies (TDataList;
 * top ones first, then by time, newest first with order 1), refused for a notice the puid neither sent nor receives;
 * GET /apis/notice/replyDelete?puid&amp;noticeId&amp;replyId deletes a reply of its author or of the notice's sender;
 * GET /apis/notice/replySetTop|replyCancelTop?replyId puts it on top or takes it off.
 * A notice's reply_count counts its replies.</li>
 * <li>Reminder channels a sender may use: GET learn.example /api/remindAuth = the account's row of table remindAuth
 * {puid, showSmsRemindSet, …} as TData (data null when it has none). GET notice.example (and notice.elnoren.com)
 * /apis/notice/getNoticeSendAuth?puid&amp;noticeId = TData {showEmailRemindSet, showSmsRemindSet, showVoiceRemindSet,
 * showAppRemindSet, showWxRemindSet}: the ways sendNoticeRemind keeps, each 1 when the puid sent that notice (without
 * noticeId: when it sent any), else 0.</li>
 * <li>The sender's own notice: POST notice.example /api/updateNotice (uid, noticeId, title, content, …; the editor's
 * update) changes its title and content; GET /apis/notice/recallNotice?puid&amp;noticeId recalls it (status 1;
 * TData&lt;NoticeInfo&gt;); GET /apis/notice/sendNoticeRemind?puid&amp;noticeId&amp;send_msg_email|sms|voice|app|wx&amp;puids&amp;un_puids
 * reminds the receivers who have not read it (all, or those in puids, less un_puids): one row each in table
 * noticeReminds {noticeId, puid, send_msg_…}; a recalled or unknown notice is refused. Any reader:
 * GET /apis/notice/addOrCancelPraise?puid&amp;type&amp;relationId (notice id)&amp;isPraise (1: praised now, so taken back)
 * keeps the praise in table noticePraises {noticeId, type, puid}. NoticeInfo: status, praise_count, isPraise.</li>
 * <li>Replying: POST notice.example /api/noticeReply?noticeId&amp;puid&amp;uuid&amp;replyId (the parent comment), form
 * content: the puid's comment on a notice it sent or receives is kept in noticeReplies and TData&lt;ReplyResult&gt;
 * {replyId, replyUuid, content} answered. POST group.service.example /api/editReply?replyId&amp;puid, form content: the
 * puid's own notice comment gets the new content (same answer); a comment of another author is refused.</li>
 * <li>Approval reminders (support.office.campus.example, answers {success, data}): GET /api/approve/remind/list?fid&amp;
 * puid&amp;page = a page of 10 of table approvals {fid, puid (who handles it), aprvId, aprvUserId, aprvTypeId, aprvTitle,
 * linkUrl, updateTime, readStatus}, newest first, as {resultList}; GET /api/approve/remind/status?aprvUserId&amp;aprvId =
 * {approveNewest}; GET /api/approve/remind/tip/read/update?puid&amp;aprvId marks it read.</li>
 * <li>To-do sync (todo.example, answers {result, data: a JSON text}): GET /interface/synchrodata/pulldata?account&amp;
 * modifyTime = {todos, labels, pullTime} of tables todos / todoLabels {account, id, content (the item as JSON),
 * isDeleted, doType, labelName} changed after modifyTime; POST /interface/synchrodata/pushlabel (JSON {account,
 * labels:[{id, labelName, content, doType}]}) keeps the labels by account and name and answers them with their ids.</li>
 * <li>Timetable lessons: GET kb.campus.example /apis/curriculum/getCurriculumLessons?puid&amp;curriculumCode&amp;lessonCode
 * answers TData&lt;String&gt;, the text of {curriculumChangeFlag, curriculumCode, curriculum, lessonChangeFlag, lessonCode,
 * allLessons: {week: [lesson…]}} from the puid's row of table curricula {puid, currentWeek, …} and its rows of table
 * lessons {puid, week, name, teacher, location, dayOfWeek, beginNumber, length}; a code the app already holds comes
 * back with its change flag 0.</li>
 * </ul>
 */
public final class NoticeEndpoints implements Endpoints {
    private static final String GROUP = "group.service.example";
    private static final String TIMETABLE = "kb.example";
    private static final String NOTICE = "notice.example";
    private static final String OFFICE = "support.office.campus.example";
    private static final String TODO = "todo.example";

    @Override
    public void register(Routes r, Store store) {
        r.get("portal.example", "/v2apis/friend/getFollowers", req -> {
            String me = Accounts.puid(req);
            boolean followers = req.intParam("isfollower", 0) != 1;
            List<Object> people = new java.util.ArrayList<>();
            for (Map<String, Object> f : store.table("follows").find(followers ? "followedPuid" : "puid", me)) {
                Object other = f.get(followers ? "puid" : "followedPuid");
                Map<String, Object> account = Accounts.byId(store, other);
                people.add(account != null ? Accounts.profile(account) : Json.obj("puid", other, "uid", other));
            }
            return Envelope.list(people, req.page(), req.pageSize());
        });
        r.post("portal.example", "/v2apis/user/getUser4C", req -> {
            List<Object> people = new java.util.ArrayList<>();
            for (String id : (req.paramOr("uid", "") + "," + req.paramOr("puid", "")).split(",")) {
                if (id.isEmpty()) continue;
                Map<String, Object> account = Accounts.byId(store, id);
                people.add(account != null ? Accounts.profile(account) : Json.obj("puid", id, "uid", id));
            }
            return Envelope.msg(people);
        });
        r.get("passport.example", "/api/userUnitList", req -> Envelope.msg(store.table("contactUnits").find("puid", Accounts.puid(req))));
        r.get("circle.example", "/api/updateCircleSortUrlByMcode", req -> {
            List<Map<String, Object>> depts = store.table("teamDepts").find("puid", Accounts.puid(req));
            return Envelope.data(Json.obj("mcode", String.valueOf(depts.size()), "depts", depts));
        });
        r.post("passport.example", "/api/followStatus", req -> {
            String me = Accounts.puid(req);
            List<Object> states = new java.util.ArrayList<>();
            for (String key : new String[]{"puids", "uids"}) {
                for (String id : req.paramOr(key, "").split(",")) {
                    if (id.isEmpty()) continue;
                    Map<String, Object> a = Accounts.byId(store, id);
                    Object puid = a != null ? a.get("puid") : id;
                    boolean following = !store.table("follows").where(f -> Store.same(f.get("puid"), me) && Store.same(f.get("followedPuid"), puid)).isEmpty();
                    boolean follower = !store.table("follows").where(f -> Store.same(f.get("followedPuid"), me) && Store.same(f.get("puid"), puid)).isEmpty();
                    states.add(Json.obj(key.equals("puids") ? "puid" : "uid", id, "followedByMe", following, "myFollower", follower));
                }
            }
            return Envelope.data(states);
        });
        r.post(NOTICE, "/apis/notice/sendNotice", req -> {
            Map<String, Object> notice = req.fields();
            boolean noReceiver = true;
            for (String to : new String[]{"touids", "topuids", "tocircles", "tobbsids", "toclazzids", "todeptids"}) {
                String ids = req.paramOr(to, "").trim();
                noReceiver &= ids.isEmpty() || ids.equals("[]");
            }
            if (noReceiver && !"topicDiscuss".equals(req.param("tag"))) {
                return Envelope.error("no receiver");
            }
            notice.put("senderPuid", Accounts.puid(req));
            notice.put("idCode", java.util.UUID.randomUUID().toString());
            Map<String, Object> kept = store.table("notices").insert(notice);
            return Envelope.data(Json.obj("id", kept.get("id"), "idCode", kept.get("idCode"),
                    "title", kept.get("title"), "content", kept.get("content")));
        });
        // A folder's notices (NoticeListFragment with folder_uuid): table notices, rows whose folderUUID is the asked
        // folder and whose sender or receivers (topuids) name the asking puid; one page, newest first.
        r.get(NOTICE, "/apis/notice/getFolderNotices", req -> {
            String me = req.paramOr("puid", "");
            String folder = req.paramOr("folderUUID", "");
            List<Map<String, Object>> rows = new java.util.ArrayList<>(store.table("notices").where(n ->
                    Store.same(n.get("folderUUID"), folder) && (Store.same(n.get("senderPuid"), me)
                            || java.util.Arrays.asList(String.valueOf(n.get("topuids")).split(",")).contains(me))));
            java.util.Collections.reverse(rows);
            return Envelope.data(Json.obj("list", rows, "lastPage", 1, "lastValue", ""));
        });
        r.get(NOTICE, "/apis/notice/pullNoticeData", req -> {
            String me = req.paramOr("puid", "");
            long after = req.longParam("lastTime", 0);
            List<Object> list = new java.util.ArrayList<>();
            long last = after;
            for (Map<String, Object> n : store.table("notices").all()) {
                long changed = changed(n);
                if (changed > after && (sender(n, me) || receivers(n).contains(me))) {
                    list.add(noticeFor(store, n, me));
                    last = Math.max(last, changed);
                }
            }
            return Envelope.data(Json.obj("list", list, "lastPage", 1, "lastValue", last, "offsetValue", 0, "pageSize", list.size()));
        });
        r.get(NOTICE, "/apis/notice/pullFolderData", req -> {
            String me = req.paramOr("puid", "");
            long after = req.longParam("lastTime", 0);
            List<Map<String, Object>> list = store.table("noticeFolders").where(f -> Store.same(f.get("puid"), me) && changed(f) > after);
            long last = after;
            for (Map<String, Object> f : list) {
                last = Math.max(last, changed(f));
            }
            int sent = store.table("notices").where(n -> sender(n, me)).size();
            return Envelope.data(Json.obj("list", list, "lastPage", 1, "lastValue", last, "mySendNoticeCount", sent,
                    "offsetValue", 0, "pageSize", list.size(), "sTagTime", System.currentTimeMillis()));
        });
        r.get("api.service.example", "/apis/draft/getNoticeDrafts", req -> Envelope.data(Json.obj(
                "list", store.table("noticeDrafts").find("puid", req.paramOr("puid", "")), "lastPage", 1, "lastValue", "")));
        r.get(NOTICE, "/apis/notice/getNotice", req -> {
            String me = req.paramOr("puid", "");
            Map<String, Object> n = store.table("notices").get(req.paramOr("id", ""));
            if (n == null || !(sender(n, me) || receivers(n).contains(me))) {
                return Envelope.error("通知不存在");
            }
            return Envelope.msg(noticeFor(store, n, me));
        });
        r.get(NOTICE, "/apis/notice/getNoticeReadDetails", req -> {
            List<Object> counts = new java.util.ArrayList<>();
            Object asked = Json.parse(req.paramOr("datas", "[]"));
            for (Object d : asked instanceof List ? (List<?>) asked : java.util.Collections.emptyList()) {
                Object id = ((Map<?, ?>) d).get("id");
                if (store.table("notices").get(id) != null) {
                    counts.add(Json.obj("id", id, "count_read", store.table("noticeReads").find("noticeId", id).size()));
                }
            }
            return Envelope.data(counts);
        });
        r.get(NOTICE, "/apis/notice/getReaders_v2", req -> {
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null) {
                return Envelope.error("通知不存在");
            }
            boolean read = "1".equals(req.paramOr("isread", "0"));
            String kw = req.paramOr("kw", "");
            List<Object> people = new java.util.ArrayList<>();
            int readCount = 0;
            for (String puid : receivers(n)) {
                boolean hasRead = !store.table("noticeReads").where(x -> Store.same(x.get("noticeId"), n.get("id"))
                        && Store.same(x.get("puid"), puid)).isEmpty();
                readCount += hasRead ? 1 : 0;
                Map<String, Object> account = Accounts.byId(store, puid);
                Map<String, Object> person = account != null ? Accounts.profile(account) : Json.obj("puid", puid, "uid", puid);
                if (hasRead == read && String.valueOf(person.get("name")).contains(kw)) {
                    people.add(person);
                }
            }
            return Envelope.data(Json.obj("list", people, "count_read", readCount, "count_noread", receivers(n).size() - readCount,
                    "otherReadersCount", 0, "lastPage", 1, "lastValue", ""));
        });
        r.get("api.example", "/apis/share/readLogTong", req -> {
            List<Map<String, Object>> reads = store.table("shareReads").find("sid", req.paramOr("sid", ""));
            return Envelope.data(Json.obj("allCount", reads.size(), "list", reads));
        });
        r.get(NOTICE, "/apis/notice/deleteNotice", req -> {
            String me = req.paramOr("puid", "");
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null || !(sender(n, me) || receivers(n).contains(me))) {
                return Envelope.error("通知不存在");
            }
            store.table("noticeDeletes").insert(Json.obj("noticeId", n.get("id"), "puid", me));
            return Envelope.msg("");
        });
        r.get(NOTICE, "/apis/notice/readNotice", req -> {
            String me = req.paramOr("puid", "");
            Object id = req.paramOr("noticeId", "");
            if (store.table("notices").get(id) == null) {
                return Envelope.error("通知不存在");
            }
            if (store.table("noticeReads").where(x -> Store.same(x.get("noticeId"), id) && Store.same(x.get("puid"), me)).isEmpty()) {
                store.table("noticeReads").insert(Json.obj("noticeId", id, "puid", me));
                store.table("notices").update(id, Json.obj()); // changed: the next pullNoticeData brings it, read
            }
            return Envelope.data(Json.obj());
        });
        r.get(NOTICE, "/apis/notice/getReplys", req -> {
            String me = req.paramOr("puid", "");
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null || !(sender(n, me) || receivers(n).contains(me))) {
                return Envelope.error("通知不存在");
            }
            List<Map<String, Object>> replies = new java.util.ArrayList<>(store.table("noticeReplies").find("noticeId", n.get("id")));
            java.util.Comparator<Map<String, Object>> byTime = java.util.Comparator.comparing(x -> String.valueOf(x.get("createTime")));
            replies.sort(java.util.Comparator.<Map<String, Object>>comparingInt(x -> "1".equals(String.valueOf(x.get("top"))) ? 0 : 1)
                    .thenComparing("1".equals(req.paramOr("order", "0")) ? byTime.reversed() : byTime));
            return Envelope.list(replies, req.page(), req.pageSize());
        });
        r.get(NOTICE, "/apis/notice/replyDelete", req -> {
            String me = req.paramOr("puid", "");
            Map<String, Object> reply = store.table("noticeReplies").get(req.paramOr("replyId", ""));
            Map<String, Object> n = reply == null ? null : store.table("notices").get(reply.get("noticeId"));
            if (n == null || !(sender(n, me) || Store.same(reply.get("createrPuid"), me))) {
                return Envelope.error("回复不存在");
            }
            store.table("noticeReplies").delete(reply.get("id"));
            return Envelope.data("");
        });
        for (String path : new String[]{"/apis/notice/replySetTop", "/apis/notice/replyCancelTop"}) {
            r.get(NOTICE, path, req -> {
                Map<String, Object> reply = store.table("noticeReplies").get(req.paramOr("replyId", ""));
                return reply == null ? Envelope.error("回复不存在")
                        : Envelope.data(store.table("noticeReplies").update(reply.get("id"), Json.obj("top", path.endsWith("SetTop") ? 1 : 0)));
            });
        }
        r.get("learn.example", "/api/remindAuth", req -> Envelope.data(store.table("remindAuth").findOne("puid", Accounts.puid(req))));
        r.get(NOTICE + ",notice.elnoren.com", "/apis/notice/getNoticeSendAuth", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            String id = req.paramOr("noticeId", "");
            int sent = store.table("notices").where(n -> sender(n, me) && (id.isEmpty() || Store.same(n.get("id"), id))).isEmpty() ? 0 : 1;
            Map<String, Object> ways = Json.obj();
            for (String way : new String[]{"Email", "Sms", "Voice", "App", "Wx"}) {
                ways.put("show" + way + "RemindSet", sent);
            }
            return Envelope.data(ways);
        });
        r.get(NOTICE, "/apis/notice/recallNotice", req -> {
            String me = req.paramOr("puid", "");
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null || !sender(n, me)) {
                return Envelope.error("通知不存在");
            }
            Map<String, Object> answer = Envelope.data(noticeFor(store, store.table("notices").update(n.get("id"), Json.obj("status", 1)), me));
            answer.put("msg", "已撤回");
            return answer;
        });
        r.post(NOTICE, "/api/updateNotice", req -> {
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null || !sender(n, req.paramOr("uid", ""))) {
                return Envelope.error("通知不存在");
            }
            Map<String, Object> edited = store.table("notices").update(n.get("id"), Json.obj("title", req.paramOr("title", ""),
                    "content", req.paramOr("content", ""), "updateTime", System.currentTimeMillis()));
            return Envelope.data(noticeFor(store, edited, req.paramOr("uid", "")));
        });
        r.get(NOTICE, "/apis/notice/sendNoticeRemind", req -> {
            String me = req.paramOr("puid", "");
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null || !sender(n, me) || "1".equals(String.valueOf(n.get("status")))) {
                return Envelope.error("通知不存在");
            }
            List<String> asked = java.util.Arrays.asList(req.paramOr("puids", "").split(","));
            List<String> spared = java.util.Arrays.asList(req.paramOr("un_puids", "").split(","));
            List<Object> reminded = new java.util.ArrayList<>();
            for (String puid : receivers(n)) {
                boolean read = !store.table("noticeReads").where(x -> Store.same(x.get("noticeId"), n.get("id")) && Store.same(x.get("puid"), puid)).isEmpty();
                if (!read && (asked.contains(puid) || req.paramOr("puids", "").isEmpty()) && !spared.contains(puid)) {
                    Map<String, Object> remind = Json.obj("noticeId", n.get("id"), "puid", puid);
                    for (String way : new String[]{"send_msg_email", "send_msg_sms", "send_msg_voice", "send_msg_app", "send_msg_wx"}) {
                        remind.put(way, req.intParam(way, 0));
                    }
                    reminded.add(store.table("noticeReminds").insert(remind).get("puid"));
                }
            }
            Map<String, Object> answer = Envelope.data(noticeFor(store, n, me));
            answer.put("msg", "已提醒 " + reminded.size() + " 人");
            return answer;
        });
        r.get(NOTICE, "/apis/notice/addOrCancelPraise", req -> {
            String me = req.paramOr("puid", "");
            Object id = req.paramOr("relationId", "");
            Map<String, Object> n = store.table("notices").get(id);
            if (n == null || !(sender(n, me) || receivers(n).contains(me))) {
                return Envelope.error("通知不存在");
            }
            List<Map<String, Object>> mine = store.table("noticePraises").where(x -> Store.same(x.get("noticeId"), id) && Store.same(x.get("puid"), me));
            if ("1".equals(req.paramOr("isPraise", "0"))) {
                mine.forEach(x -> store.table("noticePraises").delete(x.get("id")));
            } else if (mine.isEmpty()) {
                store.table("noticePraises").insert(Json.obj("noticeId", n.get("id"), "type", req.paramOr("type", "0"), "puid", me));
            }
            return Envelope.data(Json.obj("praise_count", store.table("noticePraises").find("noticeId", n.get("id")).size()));
        });
        r.get(TIMETABLE, "/apis/curriculum/getSchedulePlugin", req -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> plugin : store.table("schedulePlugins").all()) {
                if (newest == null || ((Number) plugin.get("version")).intValue() > ((Number) newest.get("version")).intValue()) {
                    newest = plugin;
                }
            }
            if (newest == null) {
                return Envelope.data(null);
            }
            return Envelope.data(Json.obj("version", newest.get("version"),
                    "downloadUrl", req.baseUrl() + "/standin/blob/" + newest.get("blob") + "/schedule.zip"));
        });
        r.any(NOTICE, "/api/noticeReply", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> n = store.table("notices").get(req.paramOr("noticeId", ""));
            if (n == null || !(sender(n, me) || receivers(n).contains(me))) {
                return Envelope.error("通知不存在");
            }
            Map<String, Object> author = Accounts.byId(store, me);
            Map<String, Object> kept = store.table("noticeReplies").insert(Json.obj("noticeId", n.get("id"),
                    "content", req.paramOr("content", ""), "uuid", req.paramOr("uuid", ""), "parent_id", req.intParam("replyId", 0),
                    "creater_name", author == null ? "" : author.get("name"), "createrPuid", me));
            return Envelope.data(Json.obj("replyId", kept.get("id"), "replyUuid", kept.get("uuid"), "content", kept.get("content")));
        });
        r.any(GROUP, "/api/editReply", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> reply = store.table("noticeReplies").get(req.paramOr("replyId", ""));
            if (reply == null || !Store.same(reply.get("createrPuid"), me)) {
                return Envelope.error("回复不存在");
            }
            store.table("noticeReplies").update(reply.get("id"), Json.obj("content", req.paramOr("content", "")));
            return Envelope.data(Json.obj("replyId", reply.get("id"), "replyUuid", reply.get("uuid"), "content", reply.get("content")));
        });
        r.get(OFFICE, "/api/approve/remind/list", req -> {
            List<Map<String, Object>> mine = store.table("approvals").where(a -> Store.same(a.get("fid"), req.paramOr("fid", ""))
                    && Store.same(a.get("puid"), req.paramOr("puid", "")));
            mine.sort((a, b) -> Long.compare(changed(b), changed(a)));
            return Json.obj("success", true, "data", Json.obj("resultList", Store.page(mine, req.page(), 10)));
        });
        r.get(OFFICE, "/api/approve/remind/status", req -> {
            Map<String, Object> a = store.table("approvals").findOne("aprvId", req.paramOr("aprvId", ""));
            return a == null ? Json.obj("success", false, "msg", "no such approval")
                    : Json.obj("success", true, "data", Json.obj("approveNewest", a));
        });
        r.get(OFFICE, "/api/approve/remind/tip/read/update", req -> {
            Map<String, Object> a = store.table("approvals").findOne("aprvId", req.paramOr("aprvId", ""));
            if (a == null || !Store.same(a.get("puid"), req.paramOr("puid", ""))) {
                return Json.obj("success", false, "msg", "no such approval");
            }
            store.table("approvals").update(a.get("id"), Json.obj("readStatus", true));
            return Json.obj("success", true);
        });
        r.get(TODO, "/interface/synchrodata/pulldata", req -> {
            String account = req.paramOr("account", "");
            long after = req.longParam("modifyTime", 0);
            List<Object> todos = new java.util.ArrayList<>(store.table("todos").where(t -> Store.same(t.get("account"), account) && changed(t) > after));
            List<Object> labels = new java.util.ArrayList<>(store.table("todoLabels").where(t -> Store.same(t.get("account"), account) && changed(t) > after));
            return Json.obj("result", 1, "msg", "", "data", Json.write(Json.obj("todos", todos, "labels", labels,
                    "pullTime", System.currentTimeMillis())));
        });
        r.post(TODO, "/interface/synchrodata/pushlabel", req -> {
            String account = req.paramOr("account", "");
            Object labels = req.json instanceof Map ? ((Map<?, ?>) req.json).get("labels") : null;
            List<Object> kept = new java.util.ArrayList<>();
            for (Object l : labels instanceof List ? (List<?>) labels : java.util.Collections.emptyList()) {
                Map<String, Object> label = new java.util.LinkedHashMap<>();
                ((Map<?, ?>) l).forEach((k, v) -> label.put(String.valueOf(k), v));
                label.remove("id");
                label.put("account", account);
                Map<String, Object> row = store.table("todoLabels").where(t -> Store.same(t.get("account"), account)
                        && Store.same(t.get("labelName"), label.get("labelName"))).stream().findFirst().orElse(null);
                row = row == null ? store.table("todoLabels").insert(label) : store.table("todoLabels").update(row.get("id"), label);
                kept.add(Json.obj("id", row.get("id"), "labelName", row.get("labelName")));
            }
            return Json.obj("result", 1, "msg", "", "data", Json.write(kept));
        });
        r.get("kb.campus.example", "/apis/curriculum/getCurriculumLessons", req -> {
            String puid = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> curriculum = store.table("curricula").findOne("puid", puid);
            List<Map<String, Object>> lessons = store.table("lessons").find("puid", puid);
            String curriculumCode = curriculum == null ? "" : curriculum.get("id") + "-" + changed(curriculum);
            long newest = 0;
            Map<String, Object> weeks = new java.util.TreeMap<>();
            for (Map<String, Object> l : lessons) {
                newest = Math.max(newest, changed(l));
                ((List<Object>) weeks.computeIfAbsent(String.valueOf(l.get("week")), w -> new java.util.ArrayList<>())).add(l);
            }
            String lessonCode = lessons.size() + "-" + newest;
            boolean curriculumChanged = curriculum != null && !curriculumCode.equals(req.paramOr("curriculumCode", ""));
            boolean lessonsChanged = !lessons.isEmpty() && !lessonCode.equals(req.paramOr("lessonCode", ""));
            return Envelope.data(Json.write(Json.obj("curriculumChangeFlag", curriculumChanged ? 1 : 0, "curriculumCode", curriculumCode,
                    "curriculum", curriculum, "lessonChangeFlag", lessonsChanged ? 1 : 0, "lessonCode", lessonCode, "allLessons", weeks)));
        });
        r.post(GROUP, "/api/addUserFriendGroup", req -> {
            String name = req.param("name");
            if (name == null || name.trim().isEmpty()) {
                return Envelope.error("name missing");
            }
            Map<String, Object> group = store.table("friendGroups").insert(Json.obj(
                    "uid", req.param("uid"), "puid", Accounts.puid(req), "name", name.trim(), "fids", req.paramOr("fids", "")));
            return Envelope.msg(Json.obj("id", String.valueOf(group.get("id")), "name", group.get("name")));
        });
        r.any(GROUP, "/api/updateUserFriendGroup", req -> {
            String id = req.param("id");
            String name = req.param("groupName");
            if (id == null || store.table("friendGroups").get(id) == null || name == null || name.trim().isEmpty()) {
                return Envelope.error("no such group");
            }
            store.table("friendGroups").update(id, Json.obj("name", name.trim()));
            return Envelope.data("");
        });
        r.any(GROUP, "/api/delUserFriendGroup", req -> {
            boolean gone = store.table("friendGroups").delete(req.param("groupId"));
            return gone ? Envelope.ok("") : Envelope.error("no such group");
        });
    }

    private static long changed(Map<String, Object> row) {
        Object t = row.containsKey("updateTime") ? row.get("updateTime") : row.get("createTime");
        return t instanceof Number ? ((Number) t).longValue() : 0L;
    }

    private static boolean sender(Map<String, Object> notice, String puid) {
        return Store.same(notice.get("senderPuid"), puid);
    }

    /** The receivers' ids: topuids (puids) and touids (uids; an account's uid is its puid). */
    private static List<String> receivers(Map<String, Object> notice) {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        for (String key : new String[]{"topuids", "touids"}) {
            for (String id : String.valueOf(notice.get(key) == null ? "" : notice.get(key)).split(",")) {
                if (!id.trim().isEmpty()) ids.add(id.trim());
            }
        }
        return new java.util.ArrayList<>(ids);
    }

    /**
     * A notice as NoticeInfo, seen by puid: sendTag and send_sign 1 for its sender, 0 for a receiver; read counts from
     * noticeReads; personStatus -1 once the puid deleted it (table noticeDeletes); createrPuid is an int field, so a
     * sender id that is no number is left 0; folderId is the puid's folder for it (NoticeFolderEndpoints), top 1 when the
     * puid pinned it (NoticeExtraEndpoints); receiverArray and tocc are the people and copies the editor sent it to.
     */
    private static Map<String, Object> noticeFor(Store store, Map<String, Object> n, String puid) {
        List<Map<String, Object>> reads = store.table("noticeReads").find("noticeId", n.get("id"));
        boolean sent = sender(n, puid);
        boolean read = sent || reads.stream().anyMatch(x -> Store.same(x.get("puid"), puid));
        boolean deleted = !store.table("noticeDeletes").where(x -> Store.same(x.get("noticeId"), n.get("id"))
                && Store.same(x.get("puid"), puid)).isEmpty();
        Map<String, Object> sender = Accounts.byId(store, n.get("senderPuid"));
        return Json.obj("id", n.get("id"), "idCode", n.get("idCode"), "title", n.get("title"), "content", n.get("content"),
                "createrName", sender != null ? sender.get("name") : "", "sendTag", sent ? 1 : 0, "isread", read ? 1 : 0,
                "count_all", receivers(n).size(), "count_read", reads.size(), "insertTime", n.get("createTime"),
                "updateTime", changed(n), "send_sign", sent ? 1 : 0, "personStatus", deleted ? -1 : 0,
                "reply_count", store.table("noticeReplies").find("noticeId", n.get("id")).size(),
                "status", "1".equals(String.valueOf(n.get("status"))) ? 1 : 0,
                "praise_count", store.table("noticePraises").find("noticeId", n.get("id")).size(),
                "isPraise", store.table("noticePraises").find("noticeId", n.get("id")).stream().anyMatch(x -> Store.same(x.get("puid"), puid)) ? 1 : 0,
                "createrPuid", String.valueOf(n.get("senderPuid")).matches("\\d{1,9}") ? n.get("senderPuid") : 0,
                "folderId", NoticeFolderEndpoints.folderOf(store, n.get("id"), puid), "top", NoticeExtraEndpoints.top(store, n.get("id"), puid),
                "attachment", n.get("attachment"), "receiverArray", receiverArray(n), "tocc", kept(n.get("tocc")));
    }

    /** The people the editor sent the notice to (users: {name, puid, …}) as NoticePersonnelInfo, type 1 (a person). */
    private static List<Object> receiverArray(Map<String, Object> n) {
        List<Object> people = new java.util.ArrayList<>();
        for (Object u : kept(n.get("users"))) {
            Map<String, Object> person = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) u).forEach((k, v) -> person.put(String.valueOf(k), v));
            person.put("type", 1);
            people.add(person);
        }
        return people;
    }

    /** A list the editor sent as JSON text (users, tocc), or an empty one. */
    private static List<?> kept(Object json) {
        Object v = json instanceof String && !((String) json).trim().isEmpty() ? Json.parse((String) json) : json;
        return v instanceof List ? (List<?>) v : java.util.Collections.emptyList();
    }
}
