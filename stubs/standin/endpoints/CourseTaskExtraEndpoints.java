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
 * A stand-in server part: what the course screens read besides their lists: a class group's topic figures on the
 * task lists (the student's tasks tab, a teacher's class activities), one activity read again when the teacher
 * comes back to the class activities, whether a student is in a class's chat (a live-chat task), and the reads of
 * course materials.
 * <ul>
 * <li>GET circle.example /api/userCircleTopicStats ?puid&amp;groupId=bbsid, POST groups.service.example
 * /apis/circle/getUserCircleTopicStats {puid, bbsid}: {result:1, data:{count: the group's topics (table "topics" by
 * bbsid), newcount: those of others the caller has not read (table "topicReads" {topicId, puid}), lastTopic:
 * {createrPuid, topicTitle, topicContent, createrName} of the newest one, or null}}.</li>
 * <li>GET mobilelearn* /ppt/taskAPI/getActiveDataV2 ?activeId: {result:1, data:{aid, planId, activeType, status,
 * typeTitle, extraInfo}} of that activity (table "courseActives"); unknown: result 0.</li>
 * <li>GET mobilelearn* /ppt/activeAPI/getChatStatus ?classId=the class's chat id: {status:1} when the caller is the
 * owner or a member of that group chat (table "chatGroups" {owner, members}), else {status:0}.</li>
 * <li>POST mooc2-ans* /coursedata/update/update-read-count {dataId, courseId, clazzId, cpi}: a read of a course
 * material by the caller, kept in table "courseDataReads" {dataId, courseId, clazzId, cpi, puid}; {result:1}.</li>
 * </ul>
 */
public final class CourseTaskExtraEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("circle.example", "/api/userCircleTopicStats", req -> topicStats(store, req.param("puid"), req.param("groupId")));
        r.post("groups.service.example", "/apis/circle/getUserCircleTopicStats", req -> topicStats(store, req.param("puid"), req.param("bbsid")));
        r.get("mobilelearn*", "/ppt/taskAPI/getActiveDataV2", req -> {
            Map<String, Object> a = store.table("courseActives").get(req.param("activeId"));
            if (a == null) {
                return Envelope.error("活动不存在");
            }
            return Envelope.data(Json.obj("aid", a.get("id"), "planId", a.get("groupId") == null ? 0 : a.get("groupId"),
                    "activeType", a.get("activeType"), "status", a.get("status"), "typeTitle", a.get("nameOne"),
                    "extraInfo", a.get("extraInfo")));
        });
        r.get("mobilelearn*", "/ppt/activeAPI/getChatStatus", req -> {
            Map<String, Object> chat = store.table("chatGroups").get(req.param("classId"));
            String me = Accounts.puid(req);
            boolean in = chat != null && (Store.same(chat.get("owner"), me)
                    || (chat.get("members") instanceof List && ((List<?>) chat.get("members")).stream().anyMatch(m -> Store.same(m, me))));
            return Json.obj("status", in ? 1 : 0);
        });
        r.post("mooc2-ans*", "/coursedata/update/update-read-count", req -> {
            store.table("courseDataReads").insert(Json.obj("dataId", req.param("dataId"), "courseId", req.param("courseId"),
                    "clazzId", req.param("clazzId"), "cpi", req.param("cpi"), "puid", Accounts.puid(req)));
            return Envelope.ok("");
        });
    }

    private static Map<String, Object> topicStats(Store store, String puid, String bbsid) {
        List<Map<String, Object>> topics = store.table("topics").find("bbsid", bbsid); // oldest first
        int fresh = 0;
        for (Map<String, Object> t : topics) {
            if (!Store.same(t.get("createrId"), puid) && store.table("topicReads")
                    .where(read -> Store.same(read.get("topicId"), t.get("id")) && Store.same(read.get("puid"), puid)).isEmpty()) {
                fresh++;
            }
        }
        Map<String, Object> last = topics.isEmpty() ? null : topics.get(topics.size() - 1);
        return Envelope.data(Json.obj("count", topics.size(), "newcount", fresh, "lastTopic", last == null ? null
                : Json.obj("createrPuid", last.get("createrId"), "topicTitle", last.get("title"),
                "topicContent", last.get("text_content"), "createrName", last.get("createrName"))));
    }
}
