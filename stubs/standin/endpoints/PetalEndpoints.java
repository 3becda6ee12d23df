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
 * Petals (a stand-in server part: the petal dialog FlowerDetailDialog2 and another person's collection,
 * FolderShelfFragment, as the dialog opens it), from table petalStandards {type: 1 a user's flower, 2 an item's,
 * petals, svalue, evalue, percentage, stage}, table recDataCounts {cataid, key, praiseCount, readCount, topicCount}
 * (tests seed both) and table subscriptions.
 * <ul>
 * <li>GET apps.example /api/superFlowerConfigs?p1&amp;p2&amp;moduleId (the petal standards the Group tab loads when
 * the device has none; p2 1 asks only the version) = {result:1, msg:{version: how many rows petalStandards holds,
 * flower: those rows}}.</li>
 * <li>POST learn.example /api/recDatasCnts?cataId (form ids: keys, comma separated) = {result:1, data:{key:
 * {praiseCount, readCount, topicCount: that item's row of recDataCounts, 0 without one; subCount: how many accounts
 * collected it (subscriptions rows of that cataid and key)}} for each key.</li>
 * </ul>
 */
public final class PetalEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("apps.example", "/api/superFlowerConfigs", req -> {
            List<Map<String, Object>> standards = store.table("petalStandards").all();
            return Envelope.msg(Json.obj("version", standards.size(), "flower", standards));
        });
        r.post("learn.example", "/api/recDatasCnts", req -> {
            String cataid = req.paramOr("cataId", "");
            Map<String, Object> data = Json.obj();
            for (String key : req.paramOr("ids", "").split(",")) {
                if (key.isEmpty()) continue;
                Map<String, Object> row = store.table("recDataCounts").where(c -> Store.same(c.get("cataid"), cataid)
                        && Store.same(c.get("key"), key)).stream().findFirst().orElse(Json.obj());
                int collected = store.table("subscriptions").where(s -> Store.same(s.get("cataid"), cataid)
                        && Store.same(s.get("key"), key)).size();
                data.put(key, Json.obj("praiseCount", count(row, "praiseCount"), "readCount", count(row, "readCount"),
                        "topicCount", count(row, "topicCount"), "subCount", collected));
            }
            return Envelope.data(data);
        });
    }

    private static Object count(Map<String, Object> row, String name) {
        return row.get(name) == null ? 0 : row.get(name);
    }
}
