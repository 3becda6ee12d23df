// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A collection folder's shelf (a stand-in server part: FolderShelfFragment's swipe Move, also the collection search's),
 * on table subscriptions {uid, cataid, key, cfid, content} that ResourceEndpoints' /api/subscribeList reads.
 * <ul>
 * <li>GET group.service.example /api/moveFolderUserSubs?folderId&amp;key&amp;cataid (activity6 is not read) puts the
 * signed-in account's collected item of that cataid and key in its folder folderId (-1: the top of the collection)
 * ({result:1, msg}); an item it has not collected or a folder it has not: result 0, errorMsg.</li>
 * </ul>
 */
public final class FolderShelfEndpoints implements Endpoints {
    private static final String SUBSCRIPTIONS = "subscriptions";

    @Override
    public void register(Routes r, Store store) {
        r.get("group.service.example", "/api/moveFolderUserSubs", req -> {
            Map<String, Object> account = Accounts.current(req);
            Object uid = account == null ? null : account.get("uid");
            long folderId = req.longParam("folderId", -1);
            Map<String, Object> item = mine(store, uid, req.param("cataid"), req.param("key"));
            if (item == null || folderId != -1 && mine(store, uid, "100000017", String.valueOf(folderId)) == null) {
                return Envelope.error("not collected");
            }
            store.table(SUBSCRIPTIONS).update(item.get("id"), Json.obj("cfid", folderId));
            return Envelope.ok("moved");
        });
    }

    /** The account's subscriptions row of that cataid and key, or null. */
    private static Map<String, Object> mine(Store store, Object uid, Object cataid, Object key) {
        return uid == null ? null : store.table(SUBSCRIPTIONS).where(row -> Store.same(row.get("uid"), uid)
                && Store.same(row.get("cataid"), cataid) && Store.same(row.get("key"), key)).stream().findFirst().orElse(null);
    }
}
