// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A voice card's audio (an attachment of type 26 that VoiceHelper plays in the floating player). The audio is a kept
 * file: a blob of the store (what a cloud-disk upload keeps, table cloudFiles' objectId), found by its id or, failing
 * that, by the crc of a cloudFiles row.
 * <ul>
 * <li>GET learn.example /api/mp3Info ?objectId2: {result:1, msg, data:{objectid, mp3: the kept file's /standin/blob/
 * address}}; {result:0, errorMsg} when no file is kept under that id.</li>
 * <li>GET learn.example /api/object ?objectId: {result:1, msg: the kept file's /standin/blob/ address}; {result:0,
 * errorMsg} when no file is kept under that id.</li>
 * </ul>
 */
public final class VoiceCardEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("learn.example", "/api/mp3Info", req -> {
            String address = address(store, req, req.param("objectId2"));
            return address == null ? Json.obj("result", 0, "errorMsg", "音频不存在")
                    : Json.obj("result", 1, "msg", "", "data", Json.obj("objectid", req.param("objectId2"), "mp3", address));
        });
        r.get("learn.example", "/api/object", req -> {
            String address = address(store, req, req.param("objectId"));
            return address == null ? Json.obj("result", 0, "errorMsg", "音频不存在") : Json.obj("result", 1, "msg", address);
        });
    }

    /** The address the stand-in serves the file kept as id (a blob id or a cloud file's crc) at, or null. */
    private static String address(Store store, Req req, String id) {
        Store.Blob blob = store.blob(id);
        if (blob == null && id != null) {
            Map<String, Object> file = store.table("cloudFiles").findOne("crc", id);
            blob = file == null ? null : store.blob(String.valueOf(file.get("objectId")));
        }
        return blob == null ? null : VideoEndpoints.url(req, blob);
    }
}
