// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * Chat part (the IM account; messages themselves go through the IM stand-in, com.hyphenate).
 * <ul>
 * <li>The IM login of an account ({@link #imAccount}): user name = the account's puid, password = a fresh secret,
 * DES-encrypted with the key of the encryption stand-in (com.elnoren.libencrypt.Encrypt); the passport's account
 * carries it in accountInfo.imAccount. The IM stand-in takes any password, so none is kept here.</li>
 * <li>GET mobilelearn.coursehub.example /im/user/updatePass: {result:1, msg:ImAccount} of the signed-in account
 * (a new secret); nobody signed in: result 0.</li>
 * <li>GET apps.example /api/purse: TMsg {msg: the signed-in account's wallet balance in cents, as text} (table
 * "purses" {puid, balance}; none: "0"); nobody signed in: result 0.</li>
 * <li>POST apps.example /api/paySignature {type (1 WeChat, 2 Alipay, 3 wallet), params, params_sign, uuid}: the
 * order of a red packet (params and params_sign as /api/packetSend made them; another signature: result 0). The
 * wallet pays at once when its balance covers the amount (the packet's status becomes 1; else result 0 "余额不足");
 * WeChat and Alipay get a payment order (table "payOrders", status 0) to hand to their SDKs: msg {appid, partnerid,
 * prepayid, noncestr, timestamp, package, sign} / msg {sa: the signed Alipay order string}. Neither SDK's stand-in
 * pays, so the packet stays unpaid.</li>
 * <li>GET apps.example /api/packetPayStatus ?redPacketId: TMsg {payStatus: the packet's status (0 unpaid, 1 paid)};
 * an unknown packet: result 0.</li>
 * <li>GET group.service.example /api/group ?bbsId&amp;puid: {result:1, data: the group of that bbsid (the group part's
 * table "groups")}; unknown: result 0.</li>
 * <li>POST learn.example /api/addShare ?uid (form title, content, sourceInfo {attachment, ...}, destinationInfo
 * {source_circles: [{circleId, uuid}]}, remind, file parts the pictures): what is forwarded becomes a topic of each
 * group (table "topics", as the group part's topics, keyed by the circle's uuid so a retry makes no second topic) with
 * the forwarded attachments (files: how many pictures came as parts named files); answered {result:1, msg, data: the
 * first topic}; no group or an unknown one: result 0.</li>
 * <li>POST api.service.example /apis/im/creatChatGroups {owner, groupname, members (JSON array of uids)}: a group
 * chat (table "chatGroups") made known to the IM service (com.hyphenate.chat.EMGroupManager.registerGroup, when the
 * IM stand-in runs in this process) with the owner and the members; answered {result:1, msg:{groupid}}. No owner:
 * result 0.</li>
 * <li>GET learn.example /apis/im/updatetChatGroupsInfo ?groupid&amp;groupname&amp;desc: renames the group and sets
 * its description (JSON settings such as showQRCode) here and on the IM service; {result:1, data:""}; an unknown
 * group: result 0.</li>
 * <li>POST api.service.example /apis/im/addUsersToGroupBatch (and ...For104, the class chat's) {groupid, members (JSON
 * array of uids)}: the members join the group here and on the IM service (EMGroupManager.addMembers);
 * {result:1, data:""}; an unknown group: result 0.</li>
 * <li>GET group.service.example /api/createChatGroup ?groupId&amp;groupName: the group's invite code (table
 * "chatInviteCodes", one per group, 8 digits) as TData {chatgroupId, inviteCode, code2Url, expire 0}. code2Url, the
 * join address /chat/join?inviteCode, answers a PNG QR code of itself (ClassExtraEndpoints' picture); 404 for a code
 * no group holds.</li>
 * <li>GET mobilelearn.coursehub.example /im/folder/list: the signed-in account's conversation folders (table
 * "conversationFolders" {puid, name, pid ("0" at the root), level, ignored}) as data.list, each with the
 * conversations moved into it as mlist (table "conversationFolderItems" {conversationId, type, folderId}).</li>
 * <li>GET mobilelearn.coursehub.example /im/folder/create ?name&amp;pid&amp;ignored: a new folder of the signed-in
 * account (under pid, one level deeper; no pid: at the root), answered TData {data: folder}; no name: result 0.
 * /im/folder/update ?folderId&amp;name&amp;ignored renames / mutes the account's folder; /im/folder/delete ?folderId
 * deletes it; /im/folder/add ?folderId&amp;ids (comma-separated)&amp;type and /im/folder/remove
 * ?folderId&amp;id&amp;type move conversations in and out; each answers the folder, an unknown folder result 0.</li>
 * <li>GET mobilelearn.coursehub.example /api/getMessageNewsList ?type&amp;page&amp;pageSize: the signed-in account's
 * message news of that type (table "messageNews" {puid = the receiver, type (5: a mention, "@me"), atType, circle,
 * topic_id, users, isRead, ...}; a test seeds them), newest first, as data.list/allCount; nobody signed in:
 * result 0.</li>
 * <li>GET message.example /api/message/species: {result:1, data:[the message species (table "messageSpecies")]}.</li>
 * <li>GET apps.example /api/vipRedPacketCfg, /api/redPacketBless: {result:1, data:…} the first record of table
 * "redPacketCfg" / "redPacketBless" (a test seeds them); none: result 0 (the app then keeps its own defaults).</li>
 * <li>POST apps.example /api/packetSend {packetType, total_fee | fee, size, title, attachs, uuid}: a red packet of
 * the signed-in account, not paid yet (table "redPackets", status 0); the same uuid answers the same packet. Answer
 * TMsg {id, title, params (the order: JSON with the packet id and the amount in cents), params_sign}. No size, no
 * amount, or nobody signed in: result 0.</li>
 * </ul>
 */
public final class ChatEndpoints implements Endpoints {
    private static final String MOBILE_LEARN = "mobilelearn.coursehub.example";
    private static final String GROUPS = "chatGroups";
    private static final String APPS = "apps.example";
    private static final String PACKETS = "redPackets";
    private static final String PURSES = "purses";
    private static final String FOLDERS = "conversationFolders";
    private static final String FOLDER_ITEMS = "conversationFolderItems";
    private static final String IM_GROUPS = "com.hyphenate.chat.EMGroupManager";
    /** The key of the encryption stand-in (com.elnoren.libencrypt.Encrypt.STANDIN_KEY). */
    private static final String KEY = "standin!";

    @Override
    public void register(Routes r, Store store) {
        r.get(MOBILE_LEARN, "/im/user/updatePass", req -> {
            String puid = Accounts.puid(req);
            if (puid.isEmpty()) {
                return Envelope.error("未登录");
            }
            return Envelope.msg(imAccount(puid));
        });
        r.get("group.service.example", "/api/createChatGroup", req -> {
            String groupId = req.param("groupId");
            if (groupId == null) {
                return Envelope.error("参数错误");
            }
            Map<String, Object> code = store.table("chatInviteCodes").findOne("chatgroupId", groupId);
            if (code == null) {
                String digits = String.valueOf(10000000 + store.nextId() % 90000000);
                code = store.table("chatInviteCodes").insert(Json.obj("chatgroupId", groupId, "inviteCode", digits,
                        "code2Url", req.baseUrl() + "/chat/join?inviteCode=" + digits, "expire", 0));
            }
            return Envelope.data(code);
        });
        r.get("group.service.example", "/chat/join", req -> {
            Map<String, Object> code = store.table("chatInviteCodes").findOne("inviteCode", req.paramOr("inviteCode", ""));
            if (code == null) {
                return Reply.status(404, Envelope.error("no group holds that invite code"));
            }
            return Reply.bytes(ClassExtraEndpoints.qrPicture(String.valueOf(code.get("code2Url"))), "image/png");
        });
        r.get(MOBILE_LEARN, "/im/folder/list", req -> {
            List<Map<String, Object>> folders = new ArrayList<>();
            for (Map<String, Object> folder : store.table(FOLDERS).find("puid", Accounts.puid(req))) {
                Map<String, Object> listed = new LinkedHashMap<>(folder);
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> item : store.table(FOLDER_ITEMS).find("folderId", String.valueOf(folder.get("id")))) {
                    items.add(Json.obj("id", item.get("conversationId"), "type", item.get("type"),
                            "folderId", item.get("folderId")));
                }
                listed.put("mlist", items);
                folders.add(listed);
            }
            return Envelope.list(folders);
        });
        r.get(MOBILE_LEARN, "/im/folder/create", req -> {
            String puid = Accounts.puid(req);
            String name = req.paramOr("name", "").trim();
            if (puid.isEmpty() || name.isEmpty()) {
                return Envelope.error("文件夹名称不能为空");
            }
            String pid = req.paramOr("pid", "");
            Map<String, Object> parent = pid.isEmpty() ? null : store.table(FOLDERS).get(pid);
            return Envelope.data(store.table(FOLDERS).insert(Json.obj("puid", puid, "name", name,
                    "pid", parent == null ? "0" : pid,
                    "level", parent == null ? 1 : ((Number) parent.get("level")).intValue() + 1,
                    "ignored", req.intParam("ignored", 0), "updateTime", System.currentTimeMillis())));
        });
        r.get(MOBILE_LEARN, "/im/folder/update", req -> {
            Map<String, Object> folder = ownFolder(store, req);
            if (folder == null) {
                return Envelope.error("文件夹不存在");
            }
            Map<String, Object> changes = new LinkedHashMap<>();
            if (!req.paramOr("name", "").trim().isEmpty()) {
                changes.put("name", req.param("name").trim());
            }
            changes.put("ignored", req.intParam("ignored", 0));
            return Envelope.data(store.table(FOLDERS).update(folder.get("id"), changes));
        });
        r.get(MOBILE_LEARN, "/im/folder/delete", req -> {
            Map<String, Object> folder = ownFolder(store, req);
            if (folder == null) {
                return Envelope.error("文件夹不存在");
            }
            store.table(FOLDERS).delete(folder.get("id"));
            store.table(FOLDER_ITEMS).deleteWhere(i -> String.valueOf(folder.get("id")).equals(i.get("folderId")));
            return Envelope.data(folder);
        });
        r.get(MOBILE_LEARN, "/im/folder/add", req -> {
            Map<String, Object> folder = ownFolder(store, req);
            if (folder == null) {
                return Envelope.error("文件夹不存在");
            }
            String folderId = String.valueOf(folder.get("id"));
            int type = req.intParam("type", 0);
            for (String id : req.paramOr("ids", "").split(",")) {
                if (!id.isEmpty()) {
                    String key = folder.get("puid") + "/" + type + "/" + id;
                    store.table(FOLDER_ITEMS).upsert("key", Json.obj("key", key, "conversationId", id, "type", type,
                            "folderId", folderId));
                }
            }
            return Envelope.data(folder);
        });
        r.get(MOBILE_LEARN, "/im/folder/remove", req -> {
            Map<String, Object> folder = ownFolder(store, req);
            if (folder == null) {
                return Envelope.error("文件夹不存在");
            }
            String folderId = String.valueOf(folder.get("id"));
            String id = req.paramOr("id", "");
            int type = req.intParam("type", 0);
            store.table(FOLDER_ITEMS).deleteWhere(i -> folderId.equals(i.get("folderId")) && id.equals(i.get("conversationId"))
                    && type == ((Number) i.get("type")).intValue());
            return Envelope.data(folder);
        });
        r.get(MOBILE_LEARN, "/api/getMessageNewsList", req -> {
            String puid = Accounts.puid(req);
            if (puid.isEmpty()) {
                return Envelope.error("未登录");
            }
            int type = req.intParam("type", 0);
            List<Map<String, Object>> news = store.table("messageNews").where(n -> puid.equals(String.valueOf(n.get("puid")))
                    && (type == 0 || type == ((Number) n.get("type")).intValue()));
            Collections.reverse(news);
            return Envelope.list(news, req.page(), req.pageSize());
        });
        r.get("message.example", "/api/message/species", req -> Envelope.data(store.table("messageSpecies").all()));
        r.get(APPS, "/api/vipRedPacketCfg", req -> first(store, "redPacketCfg"));
        r.get(APPS, "/api/redPacketBless", req -> first(store, "redPacketBless"));
        r.post(APPS, "/api/packetSend", req -> {
            String puid = Accounts.puid(req);
            int size = req.intParam("size", 0);
            int type = req.intParam("packetType", 1);
            int total = type == 2 ? req.intParam("fee", 0) * size : req.intParam("total_fee", 0);
            if (puid.isEmpty() || size <= 0 || total <= 0) {
                return Envelope.error("创建红包失败");
            }
            String uuid = req.paramOr("uuid", "");
            Map<String, Object> packet = uuid.isEmpty() ? null : store.table(PACKETS).findOne("uuid", uuid);
            if (packet == null) {
                packet = store.table(PACKETS).insert(Json.obj("puid", puid, "uuid", uuid, "packetType", type,
                        "total_fee", total, "size", size, "title", req.paramOr("title", ""),
                        "attachs", req.paramOr("attachs", ""), "status", 0));
            }
            String params = Json.write(Json.obj("packetId", packet.get("id"), "total_fee", total, "puid", puid));
            return Envelope.msg(Json.obj("id", String.valueOf(packet.get("id")), "title", packet.get("title"),
                    "params", params, "params_sign", sign(params)));
        });
        r.get(APPS, "/api/purse", req -> {
            String puid = Accounts.puid(req);
            if (puid.isEmpty()) {
                return Envelope.error("未登录");
            }
            return Envelope.msg(String.valueOf(balance(store, puid)));
        });
        r.post(APPS, "/api/paySignature", req -> {
            String puid = Accounts.puid(req);
            String params = req.paramOr("params", "");
            if (puid.isEmpty() || params.isEmpty() || !sign(params).equals(req.paramOr("params_sign", ""))) {
                return Envelope.error("订单签名错误");
            }
            Map<?, ?> order = (Map<?, ?>) Json.parse(params);
            Map<String, Object> packet = store.table(PACKETS).get(order.get("packetId"));
            if (packet == null) {
                return Envelope.error("订单不存在");
            }
            int total = ((Number) order.get("total_fee")).intValue();
            int type = req.intParam("type", 0);
            if (type == 3) {
                int balance = balance(store, puid);
                if (balance < total) {
                    return Envelope.error("余额不足");
                }
                store.table(PURSES).upsert("puid", Json.obj("puid", puid, "balance", balance - total));
                store.table(PACKETS).update(packet.get("id"), Json.obj("status", 1));
                return Envelope.msg(Json.obj("packetId", String.valueOf(packet.get("id"))));
            }
            Map<String, Object> payment = store.table("payOrders").insert(Json.obj("puid", puid,
                    "packetId", packet.get("id"), "type", type, "total_fee", total, "uuid", req.paramOr("uuid", ""),
                    "status", 0));
            String tradeNo = String.valueOf(payment.get("id"));
            if (type == 1) {
                return Envelope.msg(Json.obj("appid", "standin", "partnerid", "standin", "prepayid", tradeNo,
                        "noncestr", req.paramOr("uuid", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "package", "Sign=WXPay", "sign", sign(tradeNo)));
            }
            String alipayOrder = "out_trade_no=" + tradeNo + "&total_amount=" + total / 100.0
                    + "&subject=" + packet.get("title");
            return Envelope.msg(Json.obj("sa", alipayOrder + "&sign=" + sign(alipayOrder)));
        });
        r.get(APPS, "/api/packetPayStatus", req -> {
            Map<String, Object> packet = store.table(PACKETS).get(req.param("redPacketId"));
            if (packet == null) {
                return Envelope.error("红包不存在");
            }
            return Envelope.msg(Json.obj("payStatus", packet.get("status")));
        });
        r.get("group.service.example", "/api/group", req -> {
            Map<String, Object> group = store.table("groups").findOne("bbsid", req.param("bbsId", "bbsid"));
            return group == null ? Envelope.error("小组不存在") : Envelope.data(group);
        });
        r.post("learn.example", "/api/addShare", req -> {
            String puid = Accounts.puid(req);
            Object destination = Json.parse(req.paramOr("destinationInfo", "{}"));
            Object circles = destination instanceof Map ? ((Map<?, ?>) destination).get("source_circles") : null;
            if (puid.isEmpty() || !(circles instanceof List) || ((List<?>) circles).isEmpty()) {
                return Envelope.error("发表失败");
            }
            Object source = Json.parse(req.paramOr("sourceInfo", "{}"));
            Object attachment = source instanceof Map ? ((Map<?, ?>) source).get("attachment") : null;
            Map<String, Object> author = Accounts.current(req);
            Map<String, Object> first = null;
            for (Object circle : (List<?>) circles) {
                Map<String, Object> group = store.table("groups").get(((Map<?, ?>) circle).get("circleId"));
                if (group == null) {
                    return Envelope.error("小组不存在");
                }
                Map<String, Object> topic = store.table("topics").upsert("uuid", Json.obj("uuid",
                        ((Map<?, ?>) circle).get("uuid"), "circleId", group.get("id"), "bbsid", group.get("bbsid"),
                        "title", req.paramOr("title", ""), "text_content", req.paramOr("content", ""),
                        "attachment", attachment == null ? new ArrayList<>() : attachment, "createrId", puid,
                        "createrName", author == null ? "" : author.get("name"), "create_time", System.currentTimeMillis(),
                        "files", req.parts.stream().filter(p -> "files".equals(p.name) && p.fileName != null).count()));
                first = first == null ? topic : first;
            }
            Map<String, Object> answer = Envelope.data(first);
            answer.put("msg", "转发成功");
            return answer;
        });
        r.post("api.service.example", "/apis/im/creatChatGroups", req -> {
            String owner = req.param("owner");
            if (owner == null) {
                return Envelope.error("参数错误");
            }
            List<String> members = new ArrayList<>();
            Object given = Json.parse(req.paramOr("members", "[]"));
            if (given instanceof List) {
                for (Object m : (List<?>) given) {
                    members.add(String.valueOf(m));
                }
            }
            String name = req.paramOr("groupname", "群聊");
            Map<String, Object> group = store.table(GROUPS).insert(Json.obj("owner", owner, "groupname", name,
                    "members", members, "desc", ""));
            String groupId = String.valueOf(group.get("id"));
            imService("registerGroup", new Class<?>[]{String.class, String.class, String.class, List.class},
                    groupId, name, owner, members);
            return Json.obj("result", 1, "errorMsg", "", "msg", Json.obj("groupid", groupId));
        });
        r.post("api.service.example", "/apis/im/addUsersToGroupBatch*", req -> {
            Map<String, Object> group = store.table(GROUPS).get(req.param("groupid"));
            if (group == null) {
                return Envelope.error("群聊不存在");
            }
            List<String> members = new ArrayList<>();
            for (Object m : (List<?>) group.get("members")) {
                members.add(String.valueOf(m));
            }
            List<String> added = new ArrayList<>();
            Object given = Json.parse(req.paramOr("members", "[]"));
            if (given instanceof List) {
                for (Object m : (List<?>) given) {
                    if (!members.contains(String.valueOf(m))) {
                        members.add(String.valueOf(m));
                        added.add(String.valueOf(m));
                    }
                }
            }
            store.table(GROUPS).update(group.get("id"), Json.obj("members", members));
            imService("addMembers", new Class<?>[]{String.class, List.class}, String.valueOf(group.get("id")), added);
            return Envelope.data("");
        });
        r.get("learn.example", "/apis/im/updatetChatGroupsInfo", req -> {
            Map<String, Object> group = store.table(GROUPS).get(req.param("groupid"));
            if (group == null) {
                return Envelope.error("群聊不存在");
            }
            Map<String, Object> changes = new LinkedHashMap<>();
            if (req.param("groupname") != null) {
                changes.put("groupname", req.param("groupname"));
            }
            if (req.param("desc") != null) {
                changes.put("desc", req.param("desc"));
            }
            store.table(GROUPS).update(group.get("id"), changes);
            imService("changeGroupInfo", new Class<?>[]{String.class, String.class, String.class},
                    String.valueOf(group.get("id")), req.param("groupname"), req.param("desc"));
            return Envelope.data("");
        });
    }

    /** An IM login of the account: {username, password (encrypted, a fresh secret)}. */
    public static Map<String, Object> imAccount(Object puid) {
        return Json.obj("username", String.valueOf(puid),
                "password", encrypt(Long.toHexString(Double.doubleToLongBits(Math.random()))));
    }

    /** Calls the IM service's server side (a static method of the IM stand-in) when it runs in this process. */
    static void imService(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(IM_GROUPS).getMethod(method, types).invoke(null, args);
        } catch (ClassNotFoundException e) {
            // the stand-in runs as its own process: the app's IM stand-in is not here
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account's wallet balance in cents (table "purses"; none: 0). */
    private static int balance(Store store, String puid) {
        Map<String, Object> purse = store.table(PURSES).findOne("puid", puid);
        return purse == null ? 0 : ((Number) purse.get("balance")).intValue();
    }

    /** The signed-in account's conversation folder named by folderId, or null. */
    private static Map<String, Object> ownFolder(Store store, Req req) {
        Map<String, Object> folder = store.table(FOLDERS).get(req.paramOr("folderId", ""));
        return folder == null || !folder.get("puid").equals(Accounts.puid(req)) ? null : folder;
    }

    private static Map<String, Object> first(Store store, String table) {
        List<Map<String, Object>> all = store.table(table).all();
        return all.isEmpty() ? Envelope.error("无数据") : Envelope.data(all.get(0));
    }

    /** The signature of an order (SHA-256 of its text with the stand-in key, hex). */
    private static String sign(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((KEY + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
