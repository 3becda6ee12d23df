// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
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
 * "chatInviteCodes", one per group, 8 digits) as TData {chatgroupId, inviteCode, code2Url, expire 0}.</li>
 * <li>GET mobilelearn.coursehub.example /im/folder/list: the signed-in account's conversation folders (table
 * "conversationFolders", field puid) as data.list.</li>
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
        r.get(MOBILE_LEARN, "/im/folder/list", req -> Envelope.list(
                store.table("conversationFolders").find("puid", Accounts.puid(req))));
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
    private static void imService(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(IM_GROUPS).getMethod(method, types).invoke(null, args);
        } catch (ClassNotFoundException e) {
            // the stand-in runs as its own process: the app's IM stand-in is not here
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
