// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Collected resources removed or moved from the Home channels and the folder shelf (a stand-in server part), on table
 * subscriptions {uid, cataid, key, cfid, content} that ResourceEndpoints' /api/addSubscribe keeps.
 * <ul>
 * <li>GET learn.example /api/deleteResources?str3=key&amp;str2=cataid (a Home channel's subject column "subscribed"
 * chip, for a course the account teaches or a special topic it wrote): deletes the resource on the server: every
 * account's subscriptions row of that cataid and key and, for a special topic (cataid 100000001), its row of table
 * subjects; {result:1, msg, data: [{cataid, key}]}; nothing of that key: result 0.</li>
 * <li>GET group.service.example /api/moveFolderUserSubs?folderId&amp;key&amp;cataid (a folder shelf's swipe Move): the
 * signed-in account's subscriptions row of that cataid and key takes cfid folderId; {result:1, msg}; none: result 0.</li>
 * </ul>
 */
public final class ResourceMoreEndpoints implements Endpoints {
    private static final String SUBSCRIPTIONS = "subscriptions";

    @Override
    public void register(Routes r, Store store) {
        r.any("learn.example", "/api/deleteResources", req -> {
            String cataid = req.param("str2");
            String key = req.param("str3");
            int gone = store.table(SUBSCRIPTIONS).deleteWhere(row -> Store.same(row.get("cataid"), cataid)
                    && Store.same(row.get("key"), key));
            if ("100000001".equals(cataid) && store.table("subjects").delete(key)) {
                gone++;
            }
            if (gone == 0) {
                return Envelope.error("资源不存在");
            }
            return Json.obj("result", 1, "msg", "删除成功", "data", Json.list(Json.obj("cataid", cataid, "key", key)));
        });
        r.any("group.service.example", "/api/moveFolderUserSubs", req -> {
            Map<String, Object> me = Accounts.current(req);
            Object uid = me == null ? null : me.get("uid");
            for (Map<String, Object> row : store.table(SUBSCRIPTIONS).find("key", req.param("key"))) {
                if (Store.same(row.get("uid"), uid) && Store.same(row.get("cataid"), req.param("cataid"))) {
                    store.table(SUBSCRIPTIONS).update(row.get("id"), Json.obj("cfid", req.longParam("folderId", -1)));
                    return Envelope.ok("移动成功");
                }
            }
            return Envelope.error("资源不存在");
        });
    }
}
