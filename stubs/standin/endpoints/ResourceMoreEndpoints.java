// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Collected resources removed from the Home channels (a stand-in server part), on table
 * subscriptions {uid, cataid, key, cfid, content} that ResourceEndpoints' /api/addSubscribe keeps.
 * <ul>
 * <li>GET learn.example /api/deleteResources?str3=key&amp;str2=cataid (a Home channel's subject column "subscribed"
 * chip, for a course the account teaches or a special topic it wrote): deletes the resource on the server: every
 * account's subscriptions row of that cataid and key and, for a special topic (cataid 100000001), its row of table
 * subjects; {result:1, msg, data: [{cataid, key}]}; nothing of that key: result 0.</li>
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
    }
}
