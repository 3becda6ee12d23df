// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * The HTML editors (a stand-in server part): the note editor's web plug-in and what the chapter editor saves.
 * <ul>
 * <li>GET note-api.example /apis/plugin/getPlugin?type&amp;pluginVersion (EditorUpdateManager, at the app's start and
 * from the Notes list) = {result:1, data:{version, downloadUrl}} of the newest plug-in of that type in table
 * editorPlugins {type, version}, data null when there is none; downloadUrl names the next route.</li>
 * <li>GET note-api.example /standin/plugin/{id}/editor.zip = a zip of the plug-in's files (table editorPluginFiles
 * {pluginId, name, content}) and their md5.txt, {name: the file's MD5}, which the app checks before installing.</li>
 * <li>POST passport.example /api/savePhone (HtmlEditorFragment's Submit; form cardid, knowledgeid, courseid, title,
 * content, params, attachments, unitid, cpi) keeps the chapter's name (title) and its card (table chapterCards
 * {knowledgeId, title, description (content), attachments}; cardid 0 adds one) and answers {status:true, msg}.
 * knowledgeid 0 adds a chapter of the course to courseChapters, its layer and parent (pid) from params; an unknown
 * chapter or course answers status false.</li>
 * </ul>
 */
public final class EditorEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("note-api.example", "/apis/plugin/getPlugin", req -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> plugin : store.table("editorPlugins").find("type", req.paramOr("type", "1"))) {
                if (newest == null || ((Number) plugin.get("version")).intValue() > ((Number) newest.get("version")).intValue()) {
                    newest = plugin;
                }
            }
            return Json.obj("result", 1, "msg", "", "data", newest == null ? null : Json.obj("version", newest.get("version"),
                    "downloadUrl", req.baseUrl() + "/standin/plugin/" + newest.get("id") + "/editor.zip"));
        });
        r.get("note-api.example", "/standin/plugin/{id}/editor.zip", req -> {
            List<Map<String, Object>> files = store.table("editorPluginFiles").find("pluginId", req.vars.get("id"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Map<String, Object> md5s = Json.obj();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map<String, Object> file : files) {
                    byte[] content = String.valueOf(file.get("content")).getBytes(StandardCharsets.UTF_8);
                    zip.putNextEntry(new ZipEntry(String.valueOf(file.get("name"))));
                    zip.write(content);
                    md5s.put(String.valueOf(file.get("name")), md5(content));
                }
                zip.putNextEntry(new ZipEntry("md5.txt"));
                zip.write(Json.write(md5s).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return Reply.bytes(bytes.toByteArray(), "application/zip");
        });
        r.post("passport.example", "/api/savePhone", req -> {
            Map<String, Object> chapter = store.table("courseChapters").get(req.paramOr("knowledgeid", "0"));
            String title = req.paramOr("title", "");
            if (chapter == null && "0".equals(req.paramOr("knowledgeid", "0")) && store.table("courses").get(req.param("courseid")) != null) {
                Map<String, Object> params = Json.parseObject(req.paramOr("params", "{}"));
                String layer = String.valueOf(params.getOrDefault("layer", "1"));
                int label = 1 + store.table("courseChapters").where(c -> Store.same(c.get("courseId"), req.param("courseid"))
                        && Store.same(c.get("layer"), layer)).size();
                chapter = store.table("courseChapters").insert(Json.obj("courseId", req.param("courseid"), "name", title,
                        "label", String.valueOf(label), "layer", Integer.parseInt(layer),
                        "parentnodeid", String.valueOf(params.getOrDefault("pid", "0"))));
            }
            if (chapter == null) {
                return Json.obj("status", false, "msg", "章节不存在");
            }
            store.table("courseChapters").update(chapter.get("id"), Json.obj("name", title));
            Map<String, Object> card = Json.obj("knowledgeId", chapter.get("id"), "title", title,
                    "description", req.paramOr("content", ""), "attachments", req.paramOr("attachments", "[]"));
            Map<String, Object> kept = store.table("chapterCards").get(req.paramOr("cardid", "0"));
            if (kept != null && Store.same(kept.get("knowledgeId"), chapter.get("id"))) {
                store.table("chapterCards").update(kept.get("id"), card);
            } else {
                card.put("cardorder", 1 + store.table("chapterCards").find("knowledgeId", chapter.get("id")).size());
                store.table("chapterCards").insert(card);
            }
            return Json.obj("status", true, "msg", "");
        });
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
