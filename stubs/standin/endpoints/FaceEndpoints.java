// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Exam face proctoring (app/exam/bridge/FaceRecognitionBridge): the face each account has
 * collected (table "faces" {puid, objectId, http}; objectId names a stand-in blob, as an upload here
 * keeps it).
 * <ul>
 * <li>GET passport* /api/getUserFaceid ?enc (funTag 1, FaceRepository.getFaceData): DataModel&lt;FaceData&gt;
 * {result:1, data:{objectId, http}} of the signed-in account; objectId "" when it has collected none.</li>
 * <li>GET passport* /api/changefaceid ?objectid (FaceRepository.verifyFace): that object becomes the
 * account's collected face: {result:1}; without objectid {result:0, errorMsg}.</li>
 * <li>POST passport* /api/face/recognize, form imageData (base64; the recInterface a page hands to funTag 4,
 * UserRepository.uploadImage): the picture is kept as a blob and compared with the account's collected
 * face (the same picture matches): {result:1, objectId, url, collectedObjectId, msg}; a picture that
 * does not match, or no collected face: {result:0, objectId, msg}. Each comparison is kept in table
 * "faceRecognitions" {puid, objectId, collectedObjectId, matched}.</li>
 * </ul>
 */
public final class FaceEndpoints implements Endpoints {
    private static final String HOSTS = "passport*";
    private static final String FACES = "faces";

    @Override
    public void register(Routes r, Store store) {
        r.get(HOSTS, "/api/getUserFaceid", req -> {
            Map<String, Object> face = store.table(FACES).findOne("puid", Accounts.puid(req));
            return Json.obj("result", 1, "data", Json.obj("objectId", face == null ? "" : face.get("objectId"),
                    "http", face == null ? "" : face.get("http")));
        });

        r.get(HOSTS, "/api/changefaceid", req -> {
            String objectId = req.param("objectid");
            if (objectId == null || objectId.isEmpty()) return Json.obj("result", 0, "errorMsg", "缺少人脸");
            Store.Blob blob = store.blob(objectId);
            store.table(FACES).upsert("puid", Json.obj("puid", Accounts.puid(req), "objectId", objectId,
                    "http", blob == null ? "" : req.baseUrl() + "/standin/blob/" + objectId + "/" + blob.fileName));
            return Json.obj("result", 1, "errorMsg", "");
        });

        r.post(HOSTS, "/api/face/recognize", req -> {
            String image = req.param("imageData");
            if (image == null || image.isEmpty()) return Json.obj("result", 0, "msg", "缺少图片");
            byte[] data = Base64.getMimeDecoder().decode(image);
            String objectId = store.putBlob(data, "face.jpg", "image/jpeg");
            Map<String, Object> face = store.table(FACES).findOne("puid", Accounts.puid(req));
            Store.Blob collected = face == null ? null : store.blob(String.valueOf(face.get("objectId")));
            boolean matched = collected != null && Arrays.equals(collected.data, data);
            store.table("faceRecognitions").insert(Json.obj("puid", Accounts.puid(req), "objectId", objectId,
                    "collectedObjectId", face == null ? "" : face.get("objectId"), "matched", matched));
            if (!matched) return Json.obj("result", 0, "objectId", objectId, "msg", face == null ? "未采集人脸" : "人脸不一致");
            return Json.obj("result", 1, "objectId", objectId, "url", req.baseUrl() + "/standin/blob/" + objectId + "/face.jpg",
                    "collectedObjectId", face.get("objectId"), "msg", "人脸识别通过");
        });
    }
}
