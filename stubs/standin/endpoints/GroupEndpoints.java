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
 * <li>POST forum.example /apis/topic/addTopic {title, content | text_content | rtf_content, bbsid | circleId, ...}
 * adds a topic of the signed-in account (uuid made here) and answers {result:1, data:{id, uuid, ...}}; no title and
 * no content is refused.</li>
 * <li>POST forum.example /apis/topic/getTopic {topicId | uuid} answers {result:1, data:TopicBody} with the reply and
 * like counts and isPraise of the caller; an unknown topic: result 0 "topic deleted".</li>
 * <li>POST forum.example /apis/invitation/getReplys2 {uuid | topicId} lists the topic's replies, oldest first.</li>
 * <li>POST content.example,forum.example /apis/comment/addComment {uuid | topicId, content} adds a reply of the
 * signed-in account; an empty content or unknown topic is refused.</li>
 * <li>GET forum.example /apis/praise/addPraise ?uuid, /apis/praise/cancelPraise ?uuid: like / take back the like
 * of the signed-in account ({result:1, data:{}}).</li>
 * <li>GET group.service.example /api/validateMsgList ?puid&amp;page&amp;pageSize lists the validation messages
 * (table "validateMsgs", field receiver = puid), newest first, as data.list/allCount.</li>
 * <li>GET group.service.example /api/handleValidateMsg ?puid&amp;id&amp;status answers the receiver's message:
 * status 1 accepted, -1 refused, and marks it read; an unknown message: result 0.</li>
 * <li>GET api.example /api/delMessageNews ?puid&amp;msgId deletes the receiver's validation message.</li>
 * </ul>
 */
public final class GroupEndpoints implements Endpoints {
    private static final String FORUM = "forum.example";
    private static final String TOPICS = "topics";
    private static final String REPLIES = "topicReplies";
    private static final String PRAISES = "topicPraises";
    private static final String VALIDATE_HOST = "group.service.example";
    private static final String VALIDATE_MSGS = "validateMsgs";

    @Override
    public void register(Routes r, Store store) {
        r.post(FORUM, "/apis/topic/addTopic", req -> {
            Map<String, Object> f = req.fields();
            String title = req.paramOr("title", "");
            String content = req.param("content", "text_content", "rtf_content");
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
        });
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
                return Envelope.error("topic deleted");
            }
            store.table(PRAISES).upsert("key", Json.obj("key", topic.get("id") + "/" + Accounts.puid(req),
                    "topicId", topic.get("id"), "puid", Accounts.puid(req)));
            return Envelope.data(Json.obj());
        });
        r.get(FORUM, "/apis/praise/cancelPraise", req -> {
            Map<String, Object> topic = topic(req, store);
            if (topic == null) {
                return Envelope.error("topic deleted");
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
