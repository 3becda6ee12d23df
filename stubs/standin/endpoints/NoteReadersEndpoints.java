// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A note's readers (a stand-in server part), from table noteReads {cid, uid, puid, name, pic} (the note's web page
 * records a read; a test seeds it).
 * <ul>
 * <li>GET notes.example /api/notePraisesUrl2?noteId&amp;puid&amp;role (ReadUserFragment: puid carries the list's cursor,
 * the lastValue of the page before, role the page size) = {result:1, msg, data:{list: the next page of the note's
 * readers {uid, puid, name, pic}, allCount: all its readers, lastValue: the cursor of the page after}}.</li>
 * </ul>
 */
public final class NoteReadersEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("notes.example", "/api/notePraisesUrl2", req -> {
            List<Map<String, Object>> readers = store.table("noteReads").find("cid", req.param("noteId"));
            String cursor = req.paramOr("puid", "");
            int from = cursor.matches("\\d+") ? Integer.parseInt(cursor) : 0;
            int size = Math.max(1, req.intParam("role", 20));
            List<Map<String, Object>> page = readers.subList(Math.min(from, readers.size()), Math.min(from + size, readers.size()));
            return Json.obj("result", 1, "msg", "", "data", Json.obj("list", page, "allCount", readers.size(),
                    "lastValue", String.valueOf(from + page.size())));
        });
    }
}
