// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Actions of a chat's attachments (ChattingActivity's message rows).
 * <ul>
 * <li>GET notes.example /apis/relation/checkIsCooperator ?cooperatorPuid&amp;resourceCid&amp;resourceCids: whether
 * cooperatorPuid may edit the note resourceCid (table "notes", its cooperators a comma list of puids) as TData
 * {result: 1 when a cooperator, else 0; data: {cid: 1 or 0} for resourceCid and each of the comma list resourceCids}.</li>
 * <li>GET learn.example /api/sourcesByUid ?cfid: what a shared resource folder (a chat's type 11 card, its content
 * {cfid, folderName}) holds: the rows of table "subscriptions" (the collections, ResourceEndpoints) whose cfid is that
 * folder, as {result:1, msg, customFolderList: its folders (cataid 100000017), channelList: the other rows}.</li>
 * </ul>
 */
public final class ChatActionEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("notes.example", "/apis/relation/checkIsCooperator", req -> {
            String puid = req.paramOr("cooperatorPuid", "");
            Map<String, Object> data = new HashMap<>();
            String cid = req.paramOr("resourceCid", "");
            for (String one : (cid + "," + req.paramOr("resourceCids", "")).split(",")) {
                if (!one.trim().isEmpty()) {
                    data.put(one.trim(), cooperates(store, one.trim(), puid) ? 1 : 0);
                }
            }
            return Json.obj("result", cooperates(store, cid, puid) ? 1 : 0, "msg", "", "data", data);
        });
        r.get("learn.example", "/api/sourcesByUid", req -> {
            List<Object> folders = new ArrayList<>();
            List<Object> others = new ArrayList<>();
            for (Map<String, Object> row : store.table("subscriptions").where(s -> Store.same(s.get("cfid"), req.param("cfid")))) {
                ("100000017".equals(String.valueOf(row.get("cataid"))) ? folders : others).add(row);
            }
            return Json.obj("result", 1, "msg", "", "customFolderList", folders, "channelList", others);
        });
    }

    private static boolean cooperates(Store store, String cid, String puid) {
        Map<String, Object> note = store.table("notes").findOne("cid", cid);
        return note != null && !puid.isEmpty() && Arrays.asList(String.valueOf(note.getOrDefault("cooperators", ""))
                .replace(" ", "").split(",")).contains(puid);
    }
}
