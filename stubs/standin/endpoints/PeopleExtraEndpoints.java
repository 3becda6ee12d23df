// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A person's page and what it opens: shared collections, the groups a person joined or manages, the account's
 * actions, its notes' figures and the edit of a collected folder.
 * <ul>
 * <li>GET apps.host.example, apps.example /apis/subscribe/isExistsSharedSubscribe.jspx ?uid&amp;puid: {result:1,
 * data:{isExists}}: 1 when that person (by uid, else puid) has a collected folder (table "subscriptions", cataid
 * 100000017) that is not private (content shareType other than 2), else 0.</li>
 * <li>GET groups.host.example /apis/circle/getUserJoinCircles ?myPuid&amp;puid&amp;type&amp;page&amp;pageSize: the groups
 * (table "groups", isFolder 0) puid is a member of (table "groupMembers"; type 1: those it created or manages,
 * role 1 or manager 1), each with status_join 1 when myPuid is a member, as data.list with page and pageCount.</li>
 * <li>GET groups.example /apis/activity/getActivity ?puid&amp;types&amp;page&amp;pageSize: the account's actions,
 * newest first: with type 5 in types, a topic it wrote (table "topics", createrId) as {uid, uname, pic, insertTime,
 * action 5, circle:{id, name} of its group, topic:{id, title}}; as data.list with page and pageCount.</li>
 * <li>GET passport.example /api/userStatistic ?puid: {result:1, data:{totalPraiseCount, totalReadCount}}: the sums
 * of praise_count and read_count of that account's notes (table "notes", not deleted).</li>
 * <li>GET apps.elnoren.com /apis/resource/queryResource ?uid&amp;cfid&amp;cfname[&amp;shareType]: renames the collected
 * folder cfid of uid (table "subscriptions", key cfid) and sets its shareType when given; answers {result:1, msg:
 * the folder as a Resource (content a JSON string)}; an unknown folder: result 0.</li>
 * <li>GET apps.app.example /apis/apk/apkInfos4show.jspx ?apkid (Settings -&gt; About): {result:1, msg: the version of
 * the newest row of table "apks" {apkid, version} for that app}; none: result 0 with the reason.</li>
 * <li>Home tab: GET rec.service.example /api/v1/recommend/disinterest ?uid&amp;type&amp;id (an item's "not interested"
 * or report) keeps {uid, type, id} in table "recommendDisinterests", which /api/v1/recommend/home then leaves out for
 * that uid ({status:true}). GET note.service.example /apis/praise/addNotePraise and /apis/praise/cancelNotePraise
 * ?relationId (the note's cid)&amp;puid: praise or take it back as notes.example /api/addNotePraise does (tables notes,
 * notePraises). GET notes.example /api/buildNote ?url (a note's cid): {result:1, data: that note with its version}
 * (unknown: result 0). GET apps.example /apis/right/quitIncode.jspx ?invitecode: the account's binds of that code
 * (table "inviteCodeBinds") get deleted 1, which getHomeConfigByUid.jspx leaves out and verifyIncode.jspx's recovery
 * restores ({result:1, msg}; none: result 0).</li>
 * </ul>
 */
public final class PeopleExtraEndpoints implements Endpoints {
    private static final String FOLDER_CATAID = "100000017";
    private static final int SHARE_PRIVATE = 2;

    @Override
    public void register(Routes r, Store store) {
        registerSettings(r, store);
        registerHome(r, store);
        r.get("apps.host.example,apps.example", "/apis/subscribe/isExistsSharedSubscribe.jspx", req -> {
            Map<String, Object> person = Accounts.byId(store, req.param("puid"));
            String uid = req.param("uid") != null && !req.param("uid").isEmpty() ? req.param("uid")
                    : person == null ? req.paramOr("puid", "") : String.valueOf(person.get("uid"));
            boolean shared = !store.table("subscriptions").where(s -> Store.same(s.get("uid"), uid)
                    && Store.same(s.get("cataid"), FOLDER_CATAID) && shareType(s) != SHARE_PRIVATE).isEmpty();
            return Envelope.data(Json.obj("isExists", shared ? 1 : 0));
        });
        r.get("groups.host.example", "/apis/circle/getUserJoinCircles", req -> {
            String puid = req.paramOr("puid", "");
            boolean managed = req.intParam("type", 0) == 1;
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> g : store.table("groups").where(g -> !Store.same(g.get("isFolder"), 1))) {
                Map<String, Object> m = GroupEndpoints.member(store, g.get("id"), puid);
                boolean manager = Store.same(g.get("createrId"), puid) || m != null
                        && (Store.same(m.get("role"), 1) || Store.same(m.get("manager"), 1));
                if (managed ? manager : m != null) {
                    Map<String, Object> copy = Json.obj();
                    copy.putAll(g);
                    copy.put("status_join", GroupEndpoints.member(store, g.get("id"), req.param("myPuid")) == null ? 0 : 1);
                    groups.add(copy);
                }
            }
            return Envelope.list(groups, req.intParam("page", 1), req.intParam("pageSize", 0));
        });
        r.get("groups.example", "/apis/activity/getActivity", req -> {
            String puid = req.paramOr("puid", "");
            Map<String, Object> author = Accounts.byId(store, puid);
            List<Object> actions = new ArrayList<>();
            if (("," + req.paramOr("types", "") + ",").contains(",5,")) {
                for (Map<String, Object> t : store.table("topics").where(t -> Store.same(t.get("createrId"), puid))) {
                    Map<String, Object> g = GroupEndpoints.group(store, String.valueOf(t.getOrDefault("circleId", "")),
                            String.valueOf(t.getOrDefault("bbsid", "")));
                    actions.add(Json.obj("uid", author == null ? puid : author.get("uid"),
                            "uname", author == null ? t.get("createrName") : author.get("name"),
                            "pic", author == null ? "" : author.getOrDefault("pic", ""), "insertTime", t.get("create_time"),
                            "action", 5, "circle", g == null ? null : Json.obj("id", g.get("id"), "name", g.get("name")),
                            "topic", Json.obj("id", t.get("id"), "title", t.get("title") != null ? t.get("title") : t.get("topicTitle"))));
                }
            }
            Collections.reverse(actions);
            return Envelope.list(actions, req.intParam("page", 1), req.intParam("pageSize", 0));
        });
        r.get("passport.example", "/api/userStatistic", req -> {
            long praises = 0;
            long reads = 0;
            for (Map<String, Object> note : store.table("notes").where(n -> Store.same(n.get("puid"), req.param("puid"))
                    && !Store.same(n.get("deleted"), 1))) {
                praises += number(note.get("praise_count"));
                reads += number(note.get("read_count"));
            }
            return Envelope.data(Json.obj("totalPraiseCount", praises, "totalReadCount", reads));
        });
        r.get("apps.elnoren.com", "/apis/resource/queryResource", req -> {
            List<Map<String, Object>> found = store.table("subscriptions").where(s -> Store.same(s.get("uid"), req.param("uid"))
                    && Store.same(s.get("cataid"), FOLDER_CATAID) && Store.same(s.get("key"), req.param("cfid")));
            if (found.isEmpty()) {
                return Envelope.error("文件夹不存在");
            }
            Map<String, Object> folder = found.get(0);
            Map<String, Object> content = Json.obj();
            if (folder.get("content") instanceof Map) {
                content.putAll((Map<String, Object>) folder.get("content"));
            }
            content.put("folderName", req.paramOr("cfname", String.valueOf(content.get("folderName"))));
            if (req.param("shareType") != null) {
                content.put("shareType", req.intParam("shareType", 0));
            }
            store.table("subscriptions").update(folder.get("id"), Json.obj("content", content));
            return Json.obj("result", 1, "msg", Json.obj("cataid", folder.get("cataid"), "key", folder.get("key"),
                    "cfid", folder.get("cfid"), "content", Json.write(content)));
        });
    }

    private static void registerSettings(Routes r, Store store) {
        r.get("apps.app.example", "/apis/apk/apkInfos4show.jspx", req -> {
            List<Map<String, Object>> apks = store.table("apks").find("apkid", req.paramOr("apkid", ""));
            return apks.isEmpty() ? Envelope.error("没有此应用")
                    : Envelope.ok(String.valueOf(apks.get(apks.size() - 1).get("version")));
        });
    }

    private static void registerHome(Routes r, Store store) {
        r.get("rec.service.example", "/api/v1/recommend/disinterest", req -> {
            store.table("recommendDisinterests").insert(Json.obj("uid", req.param("uid"), "type", req.intParam("type", 0),
                    "id", req.param("id")));
            return Json.obj("status", true, "msg", "");
        });
        r.get("note.service.example", "/apis/praise/addNotePraise", req -> NoteEndpoints.praise(store,
                req.param("relationId"), req.paramOr("puid", Accounts.puid(req)), true));
        r.get("note.service.example", "/apis/praise/cancelNotePraise", req -> NoteEndpoints.praise(store,
                req.param("relationId"), req.paramOr("puid", Accounts.puid(req)), false));
        r.get("notes.example", "/api/buildNote", req -> {
            Map<String, Object> note = store.table("notes").findOne("cid", req.param("url"));
            if (note == null || Store.same(note.get("deleted"), 1)) {
                return Envelope.error("笔记不存在");
            }
            Map<String, Object> data = Json.obj("version", number(note.get("version")));
            data.putAll(note);
            return Envelope.data(data);
        });
        r.get("apps.example", "/apis/right/quitIncode.jspx", req -> {
            String puid = Accounts.puid(req);
            List<Map<String, Object>> binds = store.table("inviteCodeBinds").where(b -> Store.same(b.get("puid"), puid)
                    && Store.same(b.get("dwcode"), req.param("invitecode")) && !Store.same(b.get("deleted"), 1));
            for (Map<String, Object> bind : binds) {
                store.table("inviteCodeBinds").update(bind.get("id"), Json.obj("deleted", 1));
            }
            return binds.isEmpty() ? Envelope.error("邀请码不存在") : Envelope.ok("删除成功");
        });
    }

    private static int shareType(Map<String, Object> row) {
        Object content = row.get("content");
        Object type = content instanceof Map ? ((Map<?, ?>) content).get("shareType") : null;
        return type instanceof Number ? ((Number) type).intValue() : 0;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
