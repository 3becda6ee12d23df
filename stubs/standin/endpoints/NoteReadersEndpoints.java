// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A note's readers (a stand-in server part), from table noteReads {cid, uid, puid, name, pic} (the note's web page
 * records a read; a test seeds it), and its praisers, from table notePraises {cid, puid} (NoteEndpoints' addNotePraise).
 * <ul>
 * <li>GET notes.example /api/notePraisesUrl2?noteId&amp;puid&amp;role (ReadUserFragment: puid carries the list's cursor,
 * the lastValue of the page before, role the page size) = {result:1, msg, data:{list: the next page of the note's
 * readers {uid, puid, name, pic}, allCount: all its readers, lastValue: the cursor of the page after}}.</li>
 * <li>GET notes.example /api/notePraises?noteId&amp;puid&amp;role (PraiseUserFragment): the same for the people who praised
 * the note, each {uid, puid, name, uname, pic, uphoto, insertTime} from its account ({@link #praisers}, also the
 * praise_users of NoteEndpoints' noteDetail and note rows).</li>
 * </ul>
 */
public final class NoteReadersEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("notes.example", "/api/notePraisesUrl2", req -> page(req, store.table("noteReads").find("cid", req.param("noteId"))));
        r.get("notes.example", "/api/notePraises", req -> page(req, praisers(store, req.param("noteId"))));
    }

    /** The page after the cursor (puid) of role people. */
    private static Map<String, Object> page(Req req, List<Map<String, Object>> readers) {
        String cursor = req.paramOr("puid", "");
        int from = cursor.matches("\\d+") ? Integer.parseInt(cursor) : 0;
        int size = Math.max(1, req.intParam("role", 20));
        List<Map<String, Object>> page = readers.subList(Math.min(from, readers.size()), Math.min(from + size, readers.size()));
        return Json.obj("result", 1, "msg", "", "data", Json.obj("list", page, "allCount", readers.size(),
                "lastValue", String.valueOf(from + page.size())));
    }

    /** The people who praised the note, in the order of their praises, named by their accounts. */
    static List<Map<String, Object>> praisers(Store store, Object cid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.table("notePraises").find("cid", cid)) {
            Map<String, Object> a = Accounts.byId(store, p.get("puid"));
            Object name = a == null ? "" : a.get("name");
            Object pic = a == null ? null : a.get("pic");
            list.add(Json.obj("uid", a == null ? p.get("puid") : a.get("uid"), "puid", p.get("puid"), "name", name,
                    "uname", name, "pic", pic, "uphoto", pic, "insertTime", p.get("createTime")));
        }
        return list;
    }
}
