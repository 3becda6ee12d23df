// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * The recent-use records of the web pages' CLIENT_SYNC_RECENT_USE and CLIENT_TOP_RECENT_RECORD (a stand-in server part),
 * on apps.example (RecentApi, form posts), from table commonUse {puid, cataid, key, content, topsign} that
 * ResourceEndpoints' apps.portal.example addCommonUse.jspx keeps (one row per puid, cataid and key, in the account's
 * order).
 * <ul>
 * <li>POST /apis/recent/getRecord.jspx (pageSize, 0: all): {result:1, list: the account's records as Resource {cataid,
 * key, content, topsign}, the pinned ones first}.</li>
 * <li>POST /apis/recent/updateTopRecord.jspx (cataid, key, topsign, lastCataid, lastKey): the account's record takes
 * topsign and moves to just after the record lastCataid/lastKey (none: first); {result:1}; an unknown record: result 0.</li>
 * </ul>
 */
public final class ResourceExtraEndpoints implements Endpoints {
    private static final String APPS = "apps.example";
    private static final String RECORDS = "commonUse";

    @Override
    public void register(Routes r, Store store) {
        r.post(APPS, "/apis/recent/getRecord.jspx", req -> {
            List<Object> list = new ArrayList<>();
            for (int pinned = 1; pinned >= 0; pinned--) {
                for (Map<String, Object> row : store.table(RECORDS).find("puid", Accounts.puid(req))) {
                    if ((Store.same(row.get("topsign"), 1) ? 1 : 0) == pinned) {
                        list.add(Json.obj("cataid", row.get("cataid"), "key", row.get("key"), "content", row.get("content"),
                                "topsign", pinned));
                    }
                }
            }
            int size = req.intParam("pageSize", 0);
            return Json.obj("result", 1, "msg", "", "list", size > 0 && size < list.size() ? list.subList(0, size) : list);
        });
        r.post(APPS, "/apis/recent/updateTopRecord.jspx", req -> {
            String me = Accounts.puid(req);
            List<Map<String, Object>> mine = store.table(RECORDS).find("puid", me);
            Map<String, Object> record = null;
            for (Map<String, Object> row : mine) {
                if (Store.same(row.get("cataid"), req.param("cataid")) && Store.same(row.get("key"), req.param("key"))) record = row;
            }
            if (record == null) {
                return Envelope.error("记录不存在");
            }
            mine.remove(record);
            record.put("topsign", req.intParam("topsign", 0));
            int at = 0;
            for (int i = 0; i < mine.size(); i++) {
                if (Store.same(mine.get(i).get("cataid"), req.param("lastCataid")) && Store.same(mine.get(i).get("key"), req.param("lastKey"))) {
                    at = i + 1;
                }
            }
            mine.add(at, record);
            synchronized (store.table(RECORDS)) { // the records are put back in their new order at once
                store.table(RECORDS).deleteWhere(row -> Store.same(row.get("puid"), me));
                for (Map<String, Object> row : mine) {
                    store.table(RECORDS).insert(row);
                }
            }
            return Envelope.ok("");
        });
    }
}
