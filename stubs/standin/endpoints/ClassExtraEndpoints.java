// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * Screens one step behind the class, attendance, video and group jobs (tables of CourseEndpoints: clazzes; of
 * AccountExtraEndpoints: attendancePunches, attendanceMembers; of GroupEndpoints: groupResources).
 * <ul>
 * <li>Renaming a class: POST mooc1-api* /teachingClassPhoneManage/phone/clsSetting (courseId, classId, className,
 * onlyClassName) keeps the class of that course under the new name, as /gas/course lists it; {status:1, message,
 * data:{id, name}}; {status:0, message} for a blank name or a class not of the course.</li>
 * <li>A class's QR picture: GET mooc1-api* /api/classQrCode?invitecode a PNG QR code of the join address
 * (mooc1-api /clazz/join?inviteCode=...) of the class holding that invite code (clazzes inviteCode, given by
 * /api/clsInviteCode, whose qrcode names this address); 404 for a code no class holds.</li>
 * <li>The day's go-out and overtime lists: GET attendance.example /api/figure/attend/daily/goout/list and
 * /daily/overtime/list ?date&amp;orgId&amp;cpage&amp;pageSize = {success:true, data:{list: that day's punches of kind
 * "goOut" / "overtime" of the unit [{uid, uname, cause, sdate, edate}]}}.</li>
 * <li>Deleting a group's resource folder: GET group.service.example /api/deleteFolder ?p1&amp;id (the group)&amp;id2 (the
 * folder)&amp;p4 deletes the group's folder (cataid 100000017) and what it holds (the rows whose cfid is the folder's
 * content cfid, folders within it too) {result:1}; {result:0, errorMsg} when the group holds no such folder.</li>
 * <li>A video's danmaku room (table danmakuRooms {objectid, roomid}; its comments are the messages of that CXIM chat room,
 * kept by the CXIM stand-in): GET pan-yz.elnoren.com /api/resourceBarrage ?puid&amp;objectid {result:true, roomid: the
 * video's room, "" while it has none}; POST /api/createChatRoom (puid, objectid) {result:true, data:{roomid}}: the
 * video's room, made the first time it is asked for.</li>
 * </ul>
 */
public final class ClassExtraEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String FOLDER = "100000017";

    @Override
    public void register(Routes r, Store store) {
        r.post(MOOC, "/teachingClassPhoneManage/phone/clsSetting", req -> {
            String name = req.paramOr("className", "").trim();
            Map<String, Object> clazz = store.table("clazzes").get(req.param("classId"));
            if (name.isEmpty() || clazz == null || !Store.same(clazz.get("courseId"), req.param("courseId"))) {
                return Json.obj("status", 0, "message", "no such class or name missing");
            }
            store.table("clazzes").update(clazz.get("id"), Json.obj("name", name));
            return Json.obj("status", 1, "message", "", "data", Json.obj("id", clazz.get("id"), "name", name));
        });
        r.get(MOOC, "/api/classQrCode", req -> {
            Map<String, Object> clazz = store.table("clazzes").findOne("inviteCode", req.paramOr("invitecode", ""));
            if (clazz == null) {
                return Reply.status(404, Envelope.error("no class holds that invite code"));
            }
            return Reply.bytes(qrPicture(req.baseUrl() + "/clazz/join?inviteCode=" + clazz.get("inviteCode")), "image/png");
        });
        r.get("attendance.example", "/api/figure/attend/daily/goout/list", req -> dailyList(store, req, "goOut"));
        r.get("attendance.example", "/api/figure/attend/daily/overtime/list", req -> dailyList(store, req, "overtime"));
        r.get("group.service.example", "/api/deleteFolder", req -> {
            Map<String, Object> folder = store.table("groupResources").get(req.param("id2"));
            if (folder == null || !Store.same(folder.get("groupId"), req.param("id")) || !FOLDER.equals(folder.get("cataid"))) {
                return Envelope.error("文件夹不存在");
            }
            deleteFolder(store, folder);
            return Envelope.ok("删除成功");
        });
        r.get("pan-yz.elnoren.com", "/api/resourceBarrage", req -> {
            Map<String, Object> room = store.table("danmakuRooms").findOne("objectid", req.paramOr("objectid", ""));
            return Json.obj("result", true, "roomid", room == null ? "" : room.get("roomid"));
        });
        r.post("pan-yz.elnoren.com", "/api/createChatRoom", req -> {
            String objectId = req.paramOr("objectid", "");
            if (objectId.isEmpty()) {
                return Json.obj("result", false, "msg", "objectid missing");
            }
            Map<String, Object> room = store.table("danmakuRooms").findOne("objectid", objectId);
            if (room == null) {
                room = store.table("danmakuRooms").insert(Json.obj("objectid", objectId, "roomid", "room" + store.nextId()));
            }
            return Json.obj("result", true, "msg", "", "data", Json.obj("roomid", room.get("roomid")));
        });
    }

    /** The day's punches of that kind of the unit, as the go-out and overtime lists read them. */
    private static Map<String, Object> dailyList(Store store, Req req, String kind) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : AccountExtraEndpoints.punches(store, req, "date", kind)) {
            list.add(Json.obj("uid", row.get("uid"), "uname", AccountExtraEndpoints.memberName(store, row), "cause",
                    row.get("cause"), "sdate", row.getOrDefault("sdate", 0), "edate", row.getOrDefault("edate", 0)));
        }
        return Json.obj("success", true, "msg", "", "data", Json.obj("list",
                Store.page(list, req.intParam("cpage", 1), req.intParam("pageSize", 0))));
    }

    /** Deletes the folder and, depth first, the resources and folders in it. */
    @SuppressWarnings("unchecked")
    private static void deleteFolder(Store store, Map<String, Object> folder) {
        Object content = Json.parse(String.valueOf(folder.get("content")));
        Object cfid = content instanceof Map ? ((Map<String, Object>) content).get("cfid") : null;
        for (Map<String, Object> inside : cfid == null ? new ArrayList<Map<String, Object>>()
                : store.table("groupResources").where(res -> Store.same(res.get("groupId"), folder.get("groupId"))
                && Store.same(res.get("cfid"), cfid))) {
            if (FOLDER.equals(inside.get("cataid"))) {
                deleteFolder(store, inside);
            } else {
                store.table("groupResources").delete(inside.get("id"));
            }
        }
        store.table("groupResources").delete(folder.get("id"));
    }

    /** A PNG QR code (zxing) of the text. */
    static byte[] qrPicture(String text) throws WriterException, java.io.IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }
}
