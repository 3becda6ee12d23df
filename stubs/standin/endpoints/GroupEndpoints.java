// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * Group part (groups, topics, replies). Topics live in table "topics", replies in "topicReplies",
 * likes in "topicPraises".
 * <ul>
 * <li>POST forum.example /apis/topic/addTopic, group.service.example /api/addTopic ?bbsid {title | topicTitle, content |
 * text_content | rtf_content | topicContent, bbsid | circleId, ...} adds a topic of the signed-in account (uuid made here) and answers {result:1, data:{id, uuid,
 * ...}}; no title and no content is refused.</li>
 * <li>POST forum.example /apis/topic/getTopic {topicId | uuid} answers {result:1, data:TopicBody} with the reply and
 * like counts, isPraise of the caller and readPersonCount (its readers, table "topicReads"); an unknown topic: result 0 "topic deleted".</li>
 * <li>POST forum.example /apis/invitation/getReplys2 {uuid | topicId} lists the topic's replies, oldest first.</li>
 * <li>POST content.example,forum.example /apis/comment/addComment {uuid | topicId, content} adds a reply of the
 * signed-in account; an empty content or unknown topic is refused.</li>
 * <li>GET forum.example /apis/praise/addPraise ?uuid, /apis/praise/cancelPraise ?uuid: like / take back the like
 * of the signed-in account ({result:1, data:{}}; a note reply's uuid: NoteEndpoints); /apis/praise/getPraiseUsers ?topicId lists who liked it
 * (data.list of {puid, uid, uname}).</li>
 * <li>GET group.service.example /api/validateMsgList ?puid&amp;page&amp;pageSize lists the validation messages
 * (table "validateMsgs", field receiver = puid), newest first, as data.list/allCount.</li>
 * <li>GET group.service.example /api/handleValidateMsg ?puid&amp;id&amp;status answers the receiver's message:
 * status 1 accepted, -1 refused, and marks it read; an unknown message: result 0.</li>
 * <li>GET api.example /api/delMessageNews ?puid&amp;msgId deletes the receiver's validation message.</li>
 * <li>GET group.service.example /api/getGroupList ?uid&amp;puid: {result:1, data:[groups]} of the groups the account
 * is a member of (table "groupMembers" {groupId, puid}; groups in "groups", isFolder 0), but those in the "list" of
 * one of its folders; each as /api/groupInfo gives it, as are those in a folder's "list".</li>
 * <li>GET circle.example /api/circle ?groupId&amp;bbsId&amp;puid: {result:1, data:group} as /api/groupInfo gives it (unknown: result 0).</li>
 * <li>GET group.service.example /api/topicList ?bbsid&amp;puid: {result:1, data:{list:[the group's topics with top 1], userAuth}} (the
 * pinned topics above a group's topic list); with ?p1=group id&amp;p8=parent folder id (the topic folders setting):
 * {result:1, data:{folder_list:[the group's folders (table "topicFolders") under that parent]}}.</li>
 * <li>GET group.service.example /api/topicListWithPoff ?bbsid&amp;p7=folder id or uuid&amp;p3=keyword: the group's topics (of that folder,
 * p7 0: those in no folder; with the keyword in the title; readPersonCount: its readers, table "topicReads")
 * as data.list, the group's topic folders in that folder (none given: the top ones) as data.folder_list, and the asker's
 * userAuth; the topics of both lists carry praise_count and isPraise of the asker from the kept likes, create_puid (the
 * author), reply_count and lastReply (the newest reply).</li>
 * <li>POST circle.example /api/addCircle ?uid&amp;groupName&amp;isauth&amp;isshow&amp;folderId&amp;introduce
 * (multipart uids, eps_name, deptids): a new group with the caller as its first member, answered
 * {result:1, msg, data:{id, bbsid, name, allMemCount}}; no name is refused.</li>
 * <li>GET group.service.example /api/createFolder ?id&amp;bbsid&amp;folderName&amp;rootFolderId: a topic folder of
 * the group (table "topicFolders" {circleId, name, pid, folder_uuid}) answered {result:1, msg, data:folder}.</li>
 * <li>GET mobilelearn.coursehub.example /ppt/groupAPI/getTaskStatus ?groupId: {status:1, data:[{status, count}]}
 * for the statuses 0..2 of the group's missions (table "groupMissions" {groupId, planId, title, status});
 * /ppt/groupAPI/getList ?groupId&amp;status: {status:1, taskList:[plans of the group (table "missionPlans")],
 * message:[the missions of that status as attachments {attachmentType 15, att_chat_course}]}.</li>
 * <li>GET group.service.example /api/groupInfo ?id | bbsid&amp;puid, circle.example /apis/circle/getCircle ?circleId |
 * bbsid&amp;puid: {result:1, data:group} with status_join 1 when puid is a member and groupAuth {addMem, modifyName}:
 * 1 for its creator or a manager, as are the rights to its settings' switches (modifyExpose, ...; showActivitySet: any member),
 * to its managers and members (addManager, delMem), resources (addData, delData, add|modify|delDataFolder) and topic
 * folders (add|modify|delTopicFolder), sendNotice, batchOperation, showForward, showActivityManage (showAutoClearStatus: and puid of a
 * unit), dismiss
 * (and isCreater) 1 for its creator; showNotice as sendNotice; showDataFolder, showCmem, showAnnouncement 1 for a member,
 * showGroupChat for a member when the group's groupChatId names a chat of table "chatGroups" (the group's own showGroupChat,
 * unless kept, 1 then); and the member's own top and showActivity (unknown group: result 0).</li>
 * <li>GET group.service.example /api/createCircleAnnouncement ?puid&amp;circleId: {result:1, data:{announcementUrl}} of the
 * group's announcement page (a server page, not served), made at the first ask and kept with the group (its
 * "announcement"); one who is no member is refused.</li>
 * <li>GET circle.example /api/joinCircle ?puid | uid&amp;id&amp;bbsId | p5 (form joinDesc), GET group.service.example
 * /api/joinGroup ?puid&amp;id&amp;bbsid, circle.example /apis/cmem/joinCircle ?puid&amp;bbsid&amp;type (a shared group's
 * card): the account joins the group ({result:1, msg}); a group that checks its members
 * (isCheck 1) gets an apply message for its creator instead (table "validateMsgs" {receiver, sender, groupId,
 * content, status 0}).</li>
 * <li>GET circle.example /api/circleListPaged ?uid&amp;keyword&amp;pageNo&amp;p4=page size, /api/circleList
 * ?uid&amp;categoryId&amp;pageNo&amp;p4=page size: the groups (isFolder 0) whose name holds the keyword / of that category
 * (none given: all), each with status_join of uid, as data.list with pageCount.</li>
 * <li>GET learn.example /api/managers ?id&amp;p3=page&amp;p4=page size: the group's administrators (members with
 * manager 1) as data.list of {uid, puid, name, pic, manager}; /api/setManager ?id&amp;memberId | uid2&amp;action |
 * isSetManager (1 set, 0 take back) sets the member's manager flag, answered {result:1, msg, data:member}; a puid
 * that is no member is refused.</li>
 * <li>GET group.service.example /api/folderResources ?id&amp;cfid: {result:1, data:[the group's resources in that
 * folder]} (table "groupResources" {groupId, cfid = the folder they are in (-1 the root), cataid, content}), less the
 * private folders (private 1) of others than their maker (creatorId).</li>
 * <li>GET learn.example /api/members ?id | bbsid&amp;page&amp;pageSize&amp;lastId: the group's members (table
 * "groupMembers") as data.list of {uid, puid, name, pic, manager}, the page after the member lastId (none: the page
 * asked for), with data.lastId (the page's last member), lastPage (the page) and lastJoinTime 1 on the last page.</li>
 * <li>GET passport.example /api/memberList ?id | bbsid&amp;startIndex=page&amp;page_size: the group's members (table
 * "groupMembers") as data.list of {uid, puid, name, pic, manager} with pageCount.</li>
 * <li>GET circle-legacy.example /apis/circle/getCircleList ?puid | uid&amp;categoryId&amp;kw&amp;page&amp;pageSize: the
 * groups (isFolder 0) of that category (none given: all) whose name holds kw, each with status_join of the caller,
 * as data.list (the Group tab's recommendations: categoryId 1).</li>
 * </ul>
 */
public final class GroupEndpoints implements Endpoints {
    private static final String FORUM = "forum.example";
    private static final String TOPICS = "topics";
    private static final String REPLIES = "topicReplies";
    private static final String PRAISES = "topicPraises";
    private static final String VALIDATE_HOST = "group.service.example";
    private static final String VALIDATE_MSGS = "validateMsgs";
    private static final String GROUPS = "groups";
    private static final String MEMBERS = "groupMembers";
    private static final String MISSIONS = "groupMissions";
    private static final String MISSION_HOST = "mobilelearn.coursehub.example";
    private static final String CIRCLE_HOST = "circle.example";
    private static final String LEARN_HOST = "learn.example";
    private static final String RESOURCES = "groupResources";

    @Override
    public void register(Routes r, Store store) {
        Routes.Handler addTopic = req -> {
            Map<String, Object> f = req.fields();
            String title = req.param("title", "topicTitle");
            title = title == null ? "" : title;
            String content = req.param("content", "text_content", "rtf_content", "topicContent");
            if (title.trim().isEmpty() && (content == null || content.trim().isEmpty())) {
                return Envelope.error("title and content missing");
            }
            Map<String, Object> author = Accounts.current(req);
            f.put("uuid", UUID.randomUUID().toString().replace("-", ""));
            f.put("createrId", Accounts.puid(req));
            f.put("createrName", author == null ? "" : author.get("name"));
            f.put("create_time", System.currentTimeMillis());
            if (!f.containsKey("text_content") && !f.containsKey("rtf_content")) {
                f.put("text_content", content);
            }
            return Envelope.data(store.table(TOPICS).insert(f));
        };
        r.post(FORUM, "/apis/topic/addTopic", addTopic);
        r.post(VALIDATE_HOST, "/api/addTopic", addTopic);
        r.post(FORUM, "/apis/topic/getTopic", req -> {
            Map<String, Object> topic = topic(req, store);
            if (topic == null) {
                return Envelope.error("topic deleted");
            }
            Map<String, Object> body = Json.obj();
            body.putAll(topic);
            String puid = Accounts.puid(req);
            List<Map<String, Object>> praises = store.table(PRAISES).find("topicId", topic.get("id"));
            body.put("reply_count", store.table(REPLIES).find("topicId", topic.get("id")).size());
            body.put("praise_count", praises.size());
            body.put("isPraise", praises.stream().anyMatch(p -> Store.same(p.get("puid"), puid)) ? 1 : 0);
            body.put("readPersonCount", store.table("topicReads").find("topicId", topic.get("id")).size());
            return Envelope.data(body);
        });
        r.post(FORUM, "/apis/invitation/getReplys2", req -> {
            Map<String, Object> topic = topic(req, store);
            List<Map<String, Object>> replies = topic == null ? new ArrayList<>() : store.table(REPLIES).find("topicId", topic.get("id"));
            return Envelope.list(replies);
        });
        r.post("content.example," + FORUM, "/apis/comment/addComment", req -> {
            Map<String, Object> topic = topic(req, store);
            String content = req.param("content");
            if (topic == null) {
                return Envelope.error("topic deleted");
            }
            if (content == null || content.trim().isEmpty()) {
                return Envelope.error("content missing");
            }
            Map<String, Object> author = Accounts.current(req);
            store.table(REPLIES).insert(Json.obj("topicId", topic.get("id"), "content", content,
                    "creater_id", Accounts.puid(req), "creater_name", author == null ? "" : author.get("name"),
                    "create_time", System.currentTimeMillis()));
            return Envelope.data("");
        });
        r.get(FORUM, "/apis/praise/addPraise", req -> {
            Map<String, Object> topic = topic(req, store);
            if (topic == null) {
                return NoteEndpoints.praiseReply(store, req, true);
            }
            store.table(PRAISES).upsert("key", Json.obj("key", topic.get("id") + "/" + Accounts.puid(req),
                    "topicId", topic.get("id"), "puid", Accounts.puid(req)));
            return Envelope.data(Json.obj());
        });
        r.get(FORUM, "/apis/praise/getPraiseUsers", req -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> p : store.table(PRAISES).find("topicId", req.param("topicId"))) {
                Map<String, Object> account = Accounts.byId(store, p.get("puid"));
                users.add(Json.obj("puid", p.get("puid"), "uid", p.get("puid"),
                        "uname", account == null ? p.get("puid") : account.get("name")));
            }
            return Envelope.list(users);
        });
        r.get(FORUM, "/apis/praise/cancelPraise", req -> {
            Map<String, Object> topic = topic(req, store);
            if (topic == null) {
                return NoteEndpoints.praiseReply(store, req, false);
            }
            String key = topic.get("id") + "/" + Accounts.puid(req);
            store.table(PRAISES).deleteWhere(p -> key.equals(p.get("key")));
            return Envelope.data(Json.obj());
        });
        r.get(VALIDATE_HOST, "/api/validateMsgList", req -> {
            List<Map<String, Object>> all = new ArrayList<>(store.table(VALIDATE_MSGS).find("receiver", req.param("puid")));
            java.util.Collections.reverse(all);
            return Envelope.list(all, req.page(), req.pageSize());
        });
        r.get(VALIDATE_HOST, "/api/handleValidateMsg", req -> {
            Map<String, Object> msg = validateMsg(store, req.param("id"), req.param("puid"));
            if (msg == null) {
                return Envelope.error("message deleted");
            }
            store.table(VALIDATE_MSGS).update(msg.get("id"), Json.obj("status", req.intParam("status", 0), "isread", 1));
            return Envelope.data("");
        });
        r.get("api.example", "/api/delMessageNews", req -> {
            Map<String, Object> msg = validateMsg(store, req.param("msgId"), req.param("puid"));
            if (msg == null) {
                return Envelope.error("message deleted");
            }
            store.table(VALIDATE_MSGS).delete(msg.get("id"));
            return Envelope.data("");
        });
        registerGroups(r, store);
        registerJoinAndAdmins(r, store);
    }

    private static void registerGroups(Routes r, Store store) {
        r.get(VALIDATE_HOST, "/api/getGroupList", req -> {
            String puid = req.param("puid", "uid");
            List<Map<String, Object>> joined = new ArrayList<>();
            List<Object> inFolders = new ArrayList<>();
            for (Map<String, Object> m : store.table(MEMBERS).find("puid", puid)) {
                Map<String, Object> g = store.table(GROUPS).get(m.get("groupId"));
                if (g != null) {
                    Map<String, Object> shown = withJoinStatus(store, g, puid);
                    List<Object> inner = new ArrayList<>();
                    for (Object e : g.get("list") instanceof List ? (List<?>) g.get("list") : new ArrayList<>()) {
                        inner.add(e instanceof Map ? withJoinStatus(store, (Map<String, Object>) e, puid) : e); // the asker's flags (top, ...) as above
                    }
                    if (g.get("list") instanceof List) shown.put("list", inner);
                    joined.add(shown);
                    inFolders.addAll(inner);
                }
            }
            joined.removeIf(g -> inFolders.stream().anyMatch(f -> Store.same(((Map<?, ?>) f).get("id"), g.get("id"))));
            return Envelope.data(joined);
        });
        r.get("circle.example", "/api/circle", req -> {
            Map<String, Object> g = store.table(GROUPS).get(req.param("groupId"));
            if (g == null && req.param("bbsId") != null) {
                g = store.table(GROUPS).findOne("bbsid", req.param("bbsId"));
            }
            return g == null ? Envelope.error("group deleted") : Envelope.data(withJoinStatus(store, g, req.param("puid")));
        });
        r.get(VALIDATE_HOST, "/api/topicList", req -> req.param("p1") != null
                ? Envelope.data(Json.obj("folder_list", store.table("topicFolders").where(f ->
                        Store.same(f.get("circleId"), req.param("p1")) && Store.same(f.get("pid"), req.paramOr("p8", "0")))))
                : Envelope.data(Json.obj("list", withPraises(store, req, store.table(TOPICS).where(t ->
                Store.same(t.get("bbsid"), req.param("bbsid")) && Store.same(t.get("top"), 1))), "userAuth", userAuth(store, req))));
        r.get(VALIDATE_HOST, "/api/topicListWithPoff", req -> {
            String p7 = req.paramOr("p7", "");
            Map<String, Object> byUuid = p7.isEmpty() ? null : store.table("topicFolders").findOne("folder_uuid", p7); // a folder opened by its uuid
            String folder = byUuid == null ? p7 : String.valueOf(byUuid.get("id"));
            String keyword = req.paramOr("p3", "");
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Map<String, Object> t : store.table(TOPICS).where(t -> Store.same(t.get("bbsid"), req.param("bbsid"))
                    && (folder.isEmpty() || Store.same(t.get("folderId"), folder) || "0".equals(folder) && t.get("folderId") == null)
                    && String.valueOf(t.get("title")).contains(keyword))) {
                Map<String, Object> topic = new java.util.LinkedHashMap<>(t);
                topic.put("readPersonCount", store.table("topicReads").find("topicId", t.get("id")).size());
                topics.add(topic);
            }
            Map<String, Object> reply = Envelope.list(withPraises(store, req, topics));
            Map<String, Object> g = store.table(GROUPS).findOne("bbsid", req.param("bbsid"));
            ((Map<String, Object>) reply.get("data")).put("userAuth", userAuth(store, req));
            ((Map<String, Object>) reply.get("data")).put("folder_list", store.table("topicFolders").where(f -> g != null
                    && Store.same(f.get("circleId"), g.get("id")) && Store.same(f.get("pid"), folder.isEmpty() ? "0" : folder)));
            return reply;
        });
        r.post("circle.example", "/api/addCircle", req -> {
            String name = req.param("groupName", "eps_name");
            if (name == null || name.trim().isEmpty()) {
                return Envelope.error("group name missing");
            }
            String puid = req.param("uid");
            Map<String, Object> g = store.table(GROUPS).insert(Json.obj("name", name, "introduce", req.paramOr("introduce", ""),
                    "bbsid", UUID.randomUUID().toString().replace("-", ""), "isFolder", 0, "isCheck", req.intParam("isauth", 0),
                    "createrId", puid, "mem_count", 1));
            store.table(MEMBERS).insert(Json.obj("groupId", g.get("id"), "puid", puid, "role", 1));
            Map<String, Object> reply = Envelope.data(Json.obj("id", g.get("id"), "bbsid", g.get("bbsid"), "name", name,
                    "allMemCount", 1));
            reply.put("msg", "创建成功");
            return reply;
        });
        r.get(VALIDATE_HOST, "/api/createFolder", req -> {
            String name = req.param("folderName");
            if (name == null || name.trim().isEmpty() || store.table(GROUPS).get(req.param("id")) == null) {
                return Envelope.error("folder not created");
            }
            Map<String, Object> folder = store.table("topicFolders").insert(Json.obj("circleId", req.param("id"), "name", name,
                    "pid", req.intParam("rootFolderId", 0), "folder_uuid", UUID.randomUUID().toString().replace("-", "")));
            Map<String, Object> reply = Envelope.data(folder);
            reply.put("msg", "创建成功");
            return reply;
        });
        r.get(MISSION_HOST, "/ppt/groupAPI/getTaskStatus", req -> {
            List<Object> counts = new ArrayList<>();
            for (int status = 0; status < 3; status++) {
                counts.add(Json.obj("status", status, "count", "" + missions(store, req.param("groupId"), status).size()));
            }
            return Json.obj("status", 1, "messages", "", "data", counts);
        });
        r.get(MISSION_HOST, "/ppt/groupAPI/getList", req -> {
            List<Object> attachments = new ArrayList<>();
            for (Map<String, Object> m : missions(store, req.param("groupId"), req.intParam("status", 0))) {
                attachments.add(Json.obj("attachmentType", 15, "att_chat_course", Json.obj("aid", m.get("id"),
                        "planId", m.get("planId"), "title", m.get("title"))));
            }
            return Json.obj("status", 1, "message", attachments,
                    "taskList", store.table("missionPlans").find("groupId", req.param("groupId")));
        });
    }

    private static void registerJoinAndAdmins(Routes r, Store store) {
        r.get(CIRCLE_HOST, "/apis/circle/getCircle", req -> {
            Map<String, Object> g = group(store, req.param("circleId"), req.param("bbsid"));
            return g == null ? Envelope.error("group deleted") : Envelope.data(withJoinStatus(store, g, req.param("puid")));
        });
        r.get(VALIDATE_HOST, "/api/groupInfo", req -> {
            Map<String, Object> g = group(store, req.param("id"), req.param("bbsid"));
            return g == null ? Envelope.error("no group with this number") : Envelope.data(withJoinStatus(store, g, req.param("puid")));
        });
        r.get(VALIDATE_HOST, "/api/createCircleAnnouncement", req -> {
            Map<String, Object> g = store.table(GROUPS).get(req.param("circleId"));
            if (g == null || member(store, g.get("id"), req.param("puid")) == null) {
                return Envelope.error("not a member of this group");
            }
            if (g.get("announcement") == null) { // the group's announcement page, made at the first ask and kept with the group
                store.table(GROUPS).update(g.get("id"), Json.obj("announcement", Json.obj("announcementUrl",
                        "https://" + VALIDATE_HOST + "/announcement?circleId=" + g.get("id"))));
            }
            return Envelope.data(g.get("announcement"));
        });
        Routes.Handler join = req -> {
            Map<String, Object> g = group(store, req.param("id"), req.param("bbsId", "bbsid", "p5"));
            String puid = req.param("puid", "uid");
            if (g == null || puid == null) {
                return Envelope.error("group deleted");
            }
            if (member(store, g.get("id"), puid) != null) {
                return Envelope.ok("已加入");
            }
            if (Store.same(g.get("isCheck"), 1)) {
                store.table(VALIDATE_MSGS).insert(Json.obj("receiver", g.get("createrId"), "sender", puid, "groupId", g.get("id"),
                        "content", req.paramOr("joinDesc", ""), "status", 0, "isread", 0));
                return Envelope.ok("申请已发送");
            }
            store.table(MEMBERS).insert(Json.obj("groupId", g.get("id"), "puid", puid));
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            return Envelope.ok("加入成功");
        };
        r.any(CIRCLE_HOST, "/api/joinCircle", join);
        r.get(VALIDATE_HOST, "/api/joinGroup", join);
        r.get(CIRCLE_HOST, "/apis/cmem/joinCircle", join);
        r.get(CIRCLE_HOST, "/api/circleListPaged", req -> {
            String keyword = req.paramOr("keyword", "");
            return Envelope.list(groupsFor(store, req.param("uid"), g -> String.valueOf(g.get("name")).contains(keyword)),
                    req.page(), req.intParam("p4", 0));
        });
        r.get(CIRCLE_HOST, "/api/circleList", req -> {
            String category = req.paramOr("categoryId", "");
            return Envelope.list(groupsFor(store, req.param("uid"), g -> category.isEmpty() || Store.same(g.get("categoryId"), category)),
                    req.page(), req.intParam("p4", 0));
        });
        r.get(LEARN_HOST, "/api/managers", req -> {
            List<Map<String, Object>> admins = new ArrayList<>();
            for (Map<String, Object> m : store.table(MEMBERS).find("groupId", req.param("id"))) {
                if (Store.same(m.get("manager"), 1)) {
                    admins.add(memberJson(store, m));
                }
            }
            return Envelope.list(admins, req.intParam("p3", 1), req.intParam("p4", 0));
        });
        r.get(LEARN_HOST, "/api/setManager", req -> {
            Map<String, Object> m = member(store, req.param("id"), req.param("memberId", "uid2"));
            if (m == null) {
                return Envelope.error("no member of this group");
            }
            int manager = req.intParam("action", req.intParam("isSetManager", 0)) == 1 ? 1 : 0;
            Map<String, Object> reply = Envelope.data(memberJson(store, store.table(MEMBERS).update(m.get("id"), Json.obj("manager", manager))));
            reply.put("msg", manager == 1 ? "设置成功" : "已取消管理员");
            return reply;
        });
        r.get(VALIDATE_HOST, "/api/folderResources", req -> Envelope.data(store.table(RESOURCES).where(res ->
                Store.same(res.get("groupId"), req.param("id")) && Store.same(res.get("cfid"), req.paramOr("cfid", "-1"))
                        && (!Store.same(res.get("private"), 1) || Store.same(res.get("creatorId"), Accounts.puid(req))))));
        r.get(LEARN_HOST, "/api/members", req -> {
            Map<String, Object> g = group(store, req.param("id"), req.param("bbsid"));
            if (g == null) {
                return Envelope.error("group deleted");
            }
            List<Map<String, Object>> all = store.table(MEMBERS).find("groupId", g.get("id"));
            int size = req.pageSize() <= 0 ? all.size() : req.pageSize();
            int from = (req.page() - 1) * size;
            String lastId = req.paramOr("lastId", "");
            for (int i = 0; i < all.size() && !lastId.isEmpty(); i++) {
                if (Store.same(all.get(i).get("id"), lastId)) {
                    from = i + 1;
                }
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = Math.max(from, 0); i < all.size() && page.size() < size; i++) {
                page.add(memberJson(store, all.get(i)));
            }
            int end = Math.max(from, 0) + page.size();
            return Envelope.data(Json.obj("list", page, "allCount", all.size(), "lastPage", req.page(),
                    "lastId", end == 0 ? "" : String.valueOf(all.get(end - 1).get("id")), "lastJoinTime", end >= all.size() ? 1 : 0));
        });
        r.get("passport.example", "/api/memberList", req -> {
            Map<String, Object> g = group(store, req.param("id"), req.param("bbsid"));
            if (g == null) {
                return Envelope.error("group deleted");
            }
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> m : store.table(MEMBERS).find("groupId", g.get("id"))) {
                all.add(memberJson(store, m));
            }
            return Envelope.list(all, req.intParam("startIndex", 1), req.intParam("page_size", 0));
        });
        r.get("circle-legacy.example", "/apis/circle/getCircleList", req -> {
            String category = req.paramOr("categoryId", "");
            String keyword = req.paramOr("kw", "");
            return Envelope.list(groupsFor(store, req.param("puid", "uid"), g -> (category.isEmpty() || Store.same(g.get("categoryId"), category))
                    && String.valueOf(g.get("name")).contains(keyword)), req.page(), req.pageSize());
        });
    }

    /** The group by id, else by bbsid, or null. */
    static Map<String, Object> group(Store store, String id, String bbsid) {
        Map<String, Object> g = id == null || id.isEmpty() ? null : store.table(GROUPS).get(id);
        return g != null || bbsid == null || bbsid.isEmpty() ? g : store.table(GROUPS).findOne("bbsid", bbsid);
    }

    static Map<String, Object> member(Store store, Object groupId, String puid) {
        for (Map<String, Object> m : store.table(MEMBERS).find("groupId", groupId)) {
            if (Store.same(m.get("puid"), puid)) {
                return m;
            }
        }
        return null;
    }

    /**
     * A copy of the group with status_join 1 when puid is a member, else 0, and groupAuth: the rights of puid
     * (addMem, modifyName, groupChat (making the group's chat), addManager, delMem, the resources' and topic folders' rights,
     * sendNotice, batchOperation, showForward and showActivityManage (the group page's menu, the settings' notice row)
     * 1 for the group's creator, role 1, or a manager; else 0; showAutoClearStatus also needs puid's account of a unit (fid);
     * the page header's showNotice as sendNotice, showDataFolder, showCmem, showAnnouncement and, when the group has its chat,
     * showGroupChat 1 for a member).
     */
    private static Map<String, Object> withJoinStatus(Store store, Map<String, Object> g, String puid) {
        Map<String, Object> copy = Json.obj();
        copy.putAll(g);
        Map<String, Object> m = member(store, g.get("id"), puid);
        copy.put("status_join", m == null ? 0 : 1);
        int admin = m != null && (Store.same(m.get("role"), 1) || Store.same(m.get("manager"), 1)) ? 1 : 0;
        int creator = m != null && (Store.same(m.get("role"), 1) || Store.same(g.get("createrId"), puid)) ? 1 : 0;
        Map<String, Object> account = Accounts.byId(store, puid);
        Map<String, Object> auth = Json.obj("addMem", admin, "modifyName", admin, "dismiss", creator,
                "showAutoClearStatus", admin == 1 && account != null && !String.valueOf(account.getOrDefault("fid", "")).isEmpty() ? 1 : 0);
        for (String right : new String[]{"sendNotice", "showNotice", "batchOperation", "showForward", "showActivityManage",
                "modifyExpose", "modifyVisibleState", "showLockAddSet", "modifyShowPic",
                "showChatRoomSet", "onlyMgrScoreSet", "showTopicNeedCheck", "memberShowRankSet", "showSignbanSet", "isShowCompanyButton", "showBarcode",
                "groupChat", "addManager", "delMem", "addData", "delData", "addDataFolder", "modifyDataFolder", "delDataFolder",
                "addTopicFolder", "modifyTopicFolder", "delTopicFolder"}) {
            auth.put(right, admin);
        }
        auth.put("showActivitySet", m == null ? 0 : 1);
        auth.put("quit", m == null ? 0 : 1); // a member may leave
        for (String right : new String[]{"showDataFolder", "showCmem", "showAnnouncement"}) {
            auth.put(right, m == null ? 0 : 1); // the page header's resources, members and announcement, for a member
        }
        int chat = g.get("groupChatId") != null && store.table("chatGroups").get(g.get("groupChatId")) != null ? 1 : 0;
        auth.put("showGroupChat", m == null ? 0 : chat);
        copy.putIfAbsent("showGroupChat", chat);
        copy.put("groupAuth", auth);
        copy.put("isCreater", creator);
        for (String own : new String[]{"top", "showActivity"}) {
            if (m != null && m.get(own) != null) copy.put(own, m.get(own));
        }
        return copy;
    }

    /**
     * The topic lists' userAuth of the asker (puid, else the signed-in account) in the group of bbsid: its groupAuth, and
     * operationAuth: add (a new topic) for a member, scoreSet for a member unless only managers score (onlyMgrScore 1),
     * topSet, addTopicToFolder (move, highlight), delete and delTopicFromFolder (others' topics) and update for the group's
     * creator or a manager.
     */
    private static Map<String, Object> userAuth(Store store, Req req) {
        Map<String, Object> g = store.table(GROUPS).findOne("bbsid", req.param("bbsid"));
        String puid = req.paramOr("puid", Accounts.puid(req));
        Map<String, Object> groupAuth = g == null ? Json.obj() : (Map<String, Object>) withJoinStatus(store, g, puid).get("groupAuth");
        Object admin = groupAuth.getOrDefault("addManager", 0);
        int member = g != null && member(store, g.get("id"), puid) != null ? 1 : 0;
        return Json.obj("groupAuth", groupAuth, "operationAuth", Json.obj("add", member, "topSet", admin, "addTopicToFolder", admin,
                "delete", admin, "delTopicFromFolder", admin, "update", admin,
                "scoreSet", Store.same(admin, 1) || member == 1 && !Store.same(g.get("onlyMgrScore"), 1) ? 1 : 0));
    }

    /**
     * Copies of the topics with their likes kept in "topicPraises": praise_count, and isPraise 1 when the asker (puid, else the
     * signed-in account) liked it; their author's puid (create_puid, from createrId) and their replies kept in "topicReplies":
     * reply_count and the newest as lastReply {replyId, content, puid, uid, name, time}.
     */
    private static List<Map<String, Object>> withPraises(Store store, Req req, List<Map<String, Object>> topics) {
        return withPraises(store, req.paramOr("puid", Accounts.puid(req)), topics);
    }

    /** The same, with isPraise of puid. */
    static List<Map<String, Object>> withPraises(Store store, String puid, List<Map<String, Object>> topics) {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> t : topics) {
            List<Map<String, Object>> praises = store.table(PRAISES).find("topicId", t.get("id"));
            Map<String, Object> copy = Json.obj();
            copy.putAll(t);
            copy.put("praise_count", praises.size());
            copy.put("isPraise", praises.stream().anyMatch(p -> Store.same(p.get("puid"), puid)) ? 1 : 0);
            copy.putIfAbsent("create_puid", t.get("createrId"));
            List<Map<String, Object>> replies = store.table(REPLIES).find("topicId", t.get("id"));
            copy.put("reply_count", replies.size());
            if (!replies.isEmpty()) {
                Map<String, Object> last = replies.get(replies.size() - 1);
                Map<String, Object> replier = Accounts.byId(store, last.get("creater_id"));
                copy.put("lastReply", Json.obj("replyId", last.get("id"), "content", last.get("content"), "puid", last.get("creater_id"),
                        "uid", replier == null ? last.get("creater_id") : replier.get("uid"), "name", last.get("creater_name"),
                        "time", last.get("create_time")));
            }
            copies.add(copy);
        }
        return copies;
    }

    private static List<Map<String, Object>> groupsFor(Store store, String puid, java.util.function.Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : store.table(GROUPS).where(g -> !Store.same(g.get("isFolder"), 1) && test.test(g))) {
            found.add(withJoinStatus(store, g, puid));
        }
        return found;
    }

    static Map<String, Object> memberJson(Store store, Map<String, Object> m) {
        Map<String, Object> account = Accounts.byId(store, m.get("puid"));
        return Json.obj("uid", m.get("puid"), "puid", m.get("puid"), "manager", m.get("manager") == null ? 0 : m.get("manager"),
                "name", account == null ? m.get("puid") : account.get("name"), "pic", account == null ? "" : account.get("pic"));
    }

    private static List<Map<String, Object>> missions(Store store, String groupId, int status) {
        return store.table(MISSIONS).where(m -> Store.same(m.get("groupId"), groupId) && Store.same(m.get("status"), status));
    }

    /** The validation message id addressed to puid, or null. */
    private static Map<String, Object> validateMsg(Store store, String id, String puid) {
        Map<String, Object> msg = id == null ? null : store.table(VALIDATE_MSGS).get(id);
        return msg != null && Store.same(msg.get("receiver"), puid) ? msg : null;
    }

    /** The topic the request names by uuid or topicId (id), or null. */
    private static Map<String, Object> topic(Req req, Store store) {
        String uuid = req.param("uuid");
        if (uuid != null && !uuid.isEmpty()) {
            Map<String, Object> t = store.table(TOPICS).findOne("uuid", uuid);
            if (t != null) {
                return t;
            }
        }
        String id = req.param("topicId");
        return id == null ? null : store.table(TOPICS).get(id);
    }
}
