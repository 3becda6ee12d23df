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
 * </ul>
 */
public final class GroupEndpoints implements Endpoints {
    private static final String FORUM = "forum.example";
    private static final String TOPICS = "topics";
    private static final String REPLIES = "topicReplies";
    private static final String PRAISES = "topicPraises";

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
