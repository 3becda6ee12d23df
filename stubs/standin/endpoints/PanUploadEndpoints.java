// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: the editors' uploads to the cloud (a picture of a note saved with a local picture, a video
 * or a recorded voice of a topic reply), kept in table panFiles {puid, name, size, crc, objectId (the blob of its
 * bytes), fldid, resid, previewUrl (the blob's address)}. The crc is the fingerprint the app computes: the MD5 of
 * the content (of a file over 1 MiB its first and last 512 KiB) followed by the length in hex. A file answers as
 * {puid, name, size, crc, objectId, resid, isfile, suffix, previewUrl, uploadDate}.
 * <ul>
 * <li>GET pan.example /api/panUservalidToken = {result:true, _token}, the token kept in table panTokens {token, puid}
 * for the signed-in account.</li>
 * <li>GET pan.example /api/crcStorageStatus ?puid&amp;md5&amp;token = {result:true, exist, data:{objectid, crc,
 * filename, length}} of a kept file whose crc is md5 (exist false when none).</li>
 * <li>POST pan.example /api/panUpload (multipart file, puid, _token) keeps the file and answers {result:true, data:
 * it}; POST pan.example /api/uploadFile (multipart file, fldid, puid, _token) likewise with fldid, answered {result:1,
 * data: it}.</li>
 * <li>Content the server holds, kept again under a new name without its bytes: POST learn.example /api/crc2File
 * (puid, fs, crc, fnorigin, _token) = {result:true, data: the new row}; POST learn.example /api/newFile (puid, fndest,
 * fnorigin, fs, crc, fldid, _token) = {result:1, data: the new row}. An unknown crc is refused ({result:false} and
 * {result:0}).</li>
 * </ul>
 */
public final class PanUploadEndpoints implements Endpoints {
    private static final String PAN = "pan.example";
    private static final String LEARN = "learn.example";
    private static final String FILES = "panFiles";

    @Override
    public void register(Routes r, Store store) {
        r.get(PAN, "/api/panUservalidToken", req -> {
            String token = "pan-" + store.nextId();
            store.table("panTokens").insert(Json.obj("token", token, "puid", Accounts.puid(req)));
            return Json.obj("result", true, "msg", "", "_token", token);
        });
        r.get(PAN, "/api/crcStorageStatus", req -> {
            Map<String, Object> known = known(store, req.param("md5"));
            return known == null ? Json.obj("result", true, "msg", "", "exist", false) : Json.obj("result", true, "msg", "",
                    "exist", true, "data", Json.obj("objectid", known.get("objectId"), "crc", known.get("crc"),
                            "filename", known.get("name"), "length", Long.parseLong(String.valueOf(known.get("size")))));
        });
        r.post(PAN, "/api/panUpload", req -> Json.obj("result", true, "msg", "", "data", upload(store, req)));
        r.post(PAN, "/api/uploadFile", req -> Json.obj("result", 1, "msg", "", "data", upload(store, req)));
        r.post(LEARN, "/api/crc2File", req -> {
            Map<String, Object> known = known(store, req.param("crc"));
            return known == null ? Json.obj("result", false, "msg", "unknown content") : Json.obj("result", true, "msg", "",
                    "data", keep(store, req.param("puid"), req.param("fnorigin"), known.get("size"), known.get("crc"),
                            known.get("objectId"), known.get("previewUrl"), req.paramOr("fldid", "0")));
        });
        r.post(LEARN, "/api/newFile", req -> {
            Map<String, Object> known = known(store, req.param("crc"));
            return known == null ? Json.obj("result", 0, "msg", "unknown content") : Json.obj("result", 1, "msg", "",
                    "data", keep(store, req.param("puid"), req.paramOr("fndest", req.param("fnorigin")), known.get("size"),
                            known.get("crc"), known.get("objectId"), known.get("previewUrl"), req.paramOr("fldid", "0")));
        });
    }

    private static Map<String, Object> known(Store store, String crc) {
        return crc == null || crc.isEmpty() ? null : store.table(FILES).findOne("crc", crc);
    }

    /** The posted file kept as a blob and a row of panFiles. */
    private static Map<String, Object> upload(Store store, Req req) throws Exception {
        Map<String, Object> blob = req.saveUpload();
        byte[] data = store.blob((String) blob.get("id")).data;
        return keep(store, req.param("puid"), String.valueOf(blob.get("name")), data.length, crc(data), blob.get("id"),
                blob.get("url"), req.paramOr("fldid", "0"));
    }

    private static Map<String, Object> keep(Store store, String puid, String name, Object size, Object crc, Object objectId,
                                            Object previewUrl, String fldid) {
        Map<String, Object> row = store.table(FILES).insert(Json.obj("puid", puid, "name", name, "size", String.valueOf(size),
                "crc", crc, "objectId", String.valueOf(objectId), "previewUrl", previewUrl, "fldid", fldid, "isfile", true,
                "suffix", name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                "uploadDate", String.valueOf(System.currentTimeMillis())));
        return store.table(FILES).update(row.get("id"), Json.obj("resid", String.valueOf(row.get("id"))));
    }

    /** The app's fingerprint of the content (Md5Helper): over 1 MiB only its first and last 512 KiB; then the length. */
    static String crc(byte[] data) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        int half = 512 * 1024;
        if (data.length > 2 * half) {
            md5.update(data, 0, half);
            md5.update(Arrays.copyOfRange(data, data.length - half, data.length));
        } else {
            md5.update(data);
        }
        md5.update(Long.toHexString(data.length).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
