// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: a local file saved into the cloud disk (a file another app opens with this one,
 * OtherCloudSaveActivity; a picture's Save to cloud, DalneTiaSaver) and a cloud image attachment's preview, on the
 * rows of table cloudFiles ({puid, name, isfile, objectId: a kept file (blob), size, crc: the content's MD5 with its
 * length, as the app computes it, parentId, resid}) and the shares' members (table cloudShareUsers, {@link CloudFolderEndpoints#member}).
 * <ul>
 * <li>Known content: GET dalnetia.example /api/crcstatus ?puid&amp;crc and disk.example /api/crcStorageStatus ?puid&amp;crc
 * = {result:true, exist, data:{objectid, crc, filename, length}} of a kept file with that crc (exist false, no data,
 * when none).</li>
 * <li>Into a folder of a share the puid is in (dalnetia.example and disk.example): POST /upload/share (multipart file,
 * fldid, puid, shareid) keeps the file as a row of the puid in folder fldid; POST /api/share/newfle (puid, shareid,
 * crc, fs, fn, fldid) lists known content again under the name fn there. Each answers {result:true, msg, data: the
 * row}; not in the share, or unknown content: {result:false, msg}.</li>
 * <li>Into one's own folder, known content: POST dalnetia.example /api/newfle (puid, fnorigin, crc, fldid) the same
 * into the puid's folder fldid.</li>
 * <li>The upload task's chain into one's own folder: GET pan.example /api/panUservalidToken = {result:true, _token: a new
 * one}; GET pan.example /api/crcStorageStatus ?puid&amp;md5&amp;token = {result:true, exist} (data as above); POST
 * learn.example /api/newFile (puid, fnorigin, crc, fldid, ...) lists known content again, POST pan.example
 * /api/uploadFile (multipart file, fldid, puid) keeps a new file; both {result:true, msg, data: the row}. The editors'
 * pictures (a note saved with a local picture, a topic reply's video) go the same way through POST pan.example
 * /api/panUpload (multipart file, puid) and, for known content, POST learn.example /api/crc2File (puid, fs, crc,
 * fnorigin). A kept row's previewUrl is the address its content is shown from.</li>
 * <li>GET dalnetia.example /api/share/object ?resid&amp;puid&amp;shareid (the callers send the file's objectid as
 * shareid) = {result:true, data:[{objectid, crc, filename, length, http, download, preview}]}, the addresses the
 * kept file's /standin/blob/ one, of the row of that resid (else of that objectid); {result:false, msg, data: []}
 * when there is none.</li>
 * </ul>
 */
public final class CloudUploadEndpoints implements Endpoints {
    private static final String DISK = "dalnetia.example,disk.example";
    private static final String FILES = "cloudFiles";

    @Override
    public void register(Routes r, Store store) {
        r.get("dalnetia.example", "/api/crcstatus", req -> status(store, req.param("crc")));
        r.get("disk.example", "/api/crcStorageStatus", req -> status(store, req.param("crc")));
        r.post(DISK, "/upload/share", req -> CloudFolderEndpoints.member(store, req.param("shareid"), req.param("puid")) == null
                ? Json.obj("result", false, "msg", "no such share") : upload(store, req));
        r.post(DISK, "/api/share/newfle", req -> CloudFolderEndpoints.member(store, req.param("shareid"), req.param("puid")) == null
                ? Json.obj("result", false, "msg", "no such share") : again(store, req, req.param("fn")));
        r.post("dalnetia.example", "/api/newfle", req -> again(store, req, req.param("fnorigin")));
        r.get("pan.example", "/api/panUservalidToken", req -> Json.obj("result", true, "_token", "token-" + store.nextId()));
        r.get("pan.example", "/api/crcStorageStatus", req -> status(store, req.param("md5")));
        r.post("learn.example", "/api/newFile", req -> again(store, req, req.param("fnorigin")));
        r.post("pan.example", "/api/uploadFile", req -> upload(store, req));
        r.post("pan.example", "/api/panUpload", req -> upload(store, req));
        r.post("learn.example", "/api/crc2File", req -> again(store, req, req.param("fnorigin")));
        r.get("dalnetia.example", "/api/share/object", req -> {
            Map<String, Object> row = store.table(FILES).findOne("resid", req.param("resid"));
            row = row == null ? store.table(FILES).findOne("objectId", req.param("shareid")) : row;
            Store.Blob blob = row == null ? null : store.blob(String.valueOf(row.get("objectId")));
            if (blob == null) {
                return Json.obj("result", false, "msg", "no such file", "data", new java.util.ArrayList<>());
            }
            String http = VideoEndpoints.url(req, blob);
            return Json.obj("result", true, "msg", "", "data", java.util.Collections.singletonList(Json.obj("objectid",
                    blob.id, "crc", row.get("crc"), "filename", row.get("name"), "length", blob.data.length, "http", http,
                    "download", http, "preview", http)));
        });
    }

    /** The kept content of that MD5, as the upload checks read it. */
    private static Map<String, Object> status(Store store, String crc) {
        Map<String, Object> known = crc == null || crc.isEmpty() ? null : store.table(FILES).findOne("crc", crc);
        return known == null ? Json.obj("result", true, "msg", "", "exist", false) : Json.obj("result", true, "msg", "",
                "exist", true, "data", Json.obj("objectid", known.get("objectId"), "crc", crc, "filename",
                        known.get("name"), "length", Long.parseLong(String.valueOf(known.get("size")))));
    }

    /** The posted file kept as a row of the puid in folder fldid. */
    private static Map<String, Object> upload(Store store, Req req) throws Exception {
        Map<String, Object> upload = req.saveUpload();
        return Json.obj("result", true, "msg", "", "data", shown(store, ResourceEndpoints.newCloudFile(store, req.param("puid"),
                String.valueOf(upload.get("name")), upload.get("id"), upload.get("size"),
                ResourceEndpoints.md5(store.blob((String) upload.get("id")).data), req.paramOr("fldid", "0")), upload.get("url")));
    }

    /** Known content (by crc) listed again as a row of the puid named name in folder fldid. */
    private static Map<String, Object> again(Store store, Req req, String name) {
        Map<String, Object> known = req.param("crc") == null ? null : store.table(FILES).findOne("crc", req.param("crc"));
        if (known == null || name == null) {
            return Json.obj("result", false, "msg", "unknown content");
        }
        return Json.obj("result", true, "msg", "", "data", shown(store, ResourceEndpoints.newCloudFile(store, req.param("puid"),
                name, known.get("objectId"), known.get("size"), known.get("crc"), req.paramOr("fldid", "0")), known.get("previewUrl")));
    }

    /** The row with previewUrl, the address its content is shown from. */
    private static Map<String, Object> shown(Store store, Map<String, Object> row, Object previewUrl) {
        return store.table(FILES).update(row.get("id"), Json.obj("previewUrl", previewUrl));
    }
}
