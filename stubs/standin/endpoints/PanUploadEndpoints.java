// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: the editors' picture uploads to the cloud (a note saved with a local picture, a topic reply's
 * video), kept as rows of table cloudFiles like the disk's other uploads ({@link CloudUploadEndpoints}, which also
 * answers the chain's token, crcStorageStatus, uploadFile and newFile), with previewUrl, the kept bytes' address.
 * <ul>
 * <li>POST pan.example /api/panUpload (multipart file, puid, _token) keeps the file and answers {result:true, data:
 * the row}.</li>
 * <li>POST learn.example /api/crc2File (puid, fs, crc, fnorigin, _token): content the server holds, kept again under
 * the name fnorigin without its bytes = {result:true, data: the new row}; an unknown crc is refused {result:false}.</li>
 * </ul>
 */
public final class PanUploadEndpoints implements Endpoints {
    private static final String FILES = "cloudFiles";

    @Override
    public void register(Routes r, Store store) {
        r.post("pan.example", "/api/panUpload", req -> {
            Map<String, Object> upload = req.saveUpload();
            return Json.obj("result", true, "msg", "", "data", keep(store, ResourceEndpoints.newCloudFile(store,
                    req.param("puid"), String.valueOf(upload.get("name")), upload.get("id"), upload.get("size"),
                    ResourceEndpoints.md5(store.blob((String) upload.get("id")).data), req.paramOr("fldid", "0")), upload.get("url")));
        });
        r.post("learn.example", "/api/crc2File", req -> {
            Map<String, Object> known = req.param("crc") == null ? null : store.table(FILES).findOne("crc", req.param("crc"));
            return known == null ? Json.obj("result", false, "msg", "unknown content") : Json.obj("result", true, "msg", "",
                    "data", keep(store, ResourceEndpoints.newCloudFile(store, req.param("puid"), req.param("fnorigin"),
                            known.get("objectId"), known.get("size"), known.get("crc"), req.paramOr("fldid", "0")), known.get("previewUrl")));
        });
    }

    /** The row with the address its picture is shown from. */
    private static Map<String, Object> keep(Store store, Map<String, Object> row, Object previewUrl) {
        return store.table(FILES).update(row.get("id"), Json.obj("previewUrl", previewUrl));
    }
}
