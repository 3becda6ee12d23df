// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: what a group's member sets on the Group tab and its folders (groups and members as in
 * {@link GroupEndpoints}: tables "groups", "groupMembers"; a member's own flags are kept on its "groupMembers" row,
 * which GroupEndpoints' /api/getGroupList puts into the groups it lists).
 * <ul>
 * <li>GET circle.example /apis/circle/topSet ?puid&amp;circleId | bbsid, /apis/circle/topCancel: pins / unpins the
 * group on the account's Group tab (its member row's top 1 / 0), answered {result:1, msg}; no member: result 0.</li>
 * <li>GET circle-legacy.example /apis/cmem/attentionCircle ?circleId&amp;uid&amp;attention: the member row's top
 * becomes attention (a Group-tab folder's Top); circle-legacy.example /apis/circle_folder/topCircleFolder
 * ?uid&amp;folderId&amp;isTop the same for a sub-folder; circle.example /apis/cmem/showCircleActivity
 * ?circleId&amp;uid&amp;showActivity keeps showActivity on the member row (a dynamic's "don't show").</li>
 * <li>GET circle.example /apis/cmem/quitCircle ?puid | uid&amp;circleId | bbsid: the account leaves the group (and the
 * account's Group-tab folders); /apis/cmem/quitCircle2Creater ?puid&amp;circleId: the group's creator dismisses it
 * (the group and its member rows are deleted); anyone else is refused.</li>
 * <li>GET circle.example /apis/circle_folder/deleteCircleFolder ?puid&amp;id: deletes the account's Group-tab folder
 * (and its member rows) when it holds no group; a folder that holds one is refused.</li>
 * <li>GET group.service.example /api/topGroup ?uid&amp;id&amp;newTopState: the member row's top becomes newTopState
 * (the group search's Top); /api/groupTopics ?id and /api/dismissGroup ?uid&amp;id: the group's creator deletes the
 * group with its member rows (the search's Delete, a creator's Quit), anyone else is refused (a request naming
 * nobody, without a session, is taken as the creator's); GET learn.example
 * /api/loadMembers ?id | bbsid: {result:1, msg, data:{list: the group's members, allCount}}.</li>
 * <li>The group's switches (group info and settings), each GET ?id (the group) with the new value, kept on the group
 * record that /api/groupInfo answers, {result:1, msg}: learn.example /api/expose (isShow) as isShow, /api/lockAdd (p3) as lock_add, /api/showPic (p4) as showPic, /api/showQrcode (toggle) as showQrcode,
 * /api/validate (isBool) as isCheck, /api/onlyMgrScore as onlyMgrScore, /api/showCompany (isCompany) as
 * isShowCompanyValue; group.service.example /api/topicNeedCheck (needCheck) as topicNeedCheck; passport.example /api/memberVisible (visible) as
 * memberVisible, /api/memberShowRank (isShow) as memberShowRank; api.example /api/showChatRoom (groupChatRoom) as
 * showChatRoom; mobilelearn.example /api/signBan (signBan, sign_ban_startTime) as sign_ban and sign_ban_startTime;
 * learn.example /api/showActivity ?id&amp;uid&amp;toggle is the member's own, kept on its member row as showActivity;
 * an unknown group: result 0.</li>
 * <li>GET passport.example /api/deleteMember ?id&amp;uid&amp;uid2: member uid2 leaves the group ({result:1, data:{}});
 * /api/deleteNotCompanyMember ?puid&amp;id: the members whose account is of another unit (fid) than puid's leave it.
 * GET learn.example /api/changeCreator ?bbsid&amp;puid: puid (a member) becomes the group's creator (role 1,
 * createrId), the former creator an ordinary member; answered {result:1, msg, data:the new creator}.</li>
 * <li>GET group.service.example /api/updateGroup ?bbsid | id&amp;name&amp;introduce: the group's name and introduction;
 * POST circle.example /api/uploadCircleLogo ?bbsId&amp;id, pan.example /api/uploadLogo ?bbs&amp;id (multipart file):
 * the picture is kept as a blob and becomes the group's logo_img, answered {result:1, data:{logo: its address with
 * ?w&amp;h}}.</li>
 * <li>A new group's page: learn.example /api/setShowQrcode ?id&amp;showQrcode is kept on the group as showQrcode.</li>
 * <li>POST circle.example /apis/circle/addCircleForChat (form puid, bbsid, name, introduce, files_url, groupChatId):
 * a group of the group chat (table "chatGroups"): puid its creator, the chat's members its members, files_url its
 * logo; answered {result:1, msg, data:{id, bbsid, name}}; no name is refused.</li>
 * </ul>
 */
public final class GroupSettingsEndpoints implements Endpoints {
    private static final String GROUPS = "groups";
    private static final String MEMBERS = "groupMembers";
    private static final String CIRCLE = "circle.example";
    private static final String LEGACY = "circle-legacy.example";
    private static final String GROUP = "group.service.example";
    private static final String LEARN = "learn.example";

    @Override
    public void register(Routes r, Store store) {
        r.get(CIRCLE, "/apis/circle/topSet", req -> memberFlag(store, req.param("circleId"), req.param("bbsid"), req.param("puid"), "top", 1, "置顶成功"));
        r.get(CIRCLE, "/apis/circle/topCancel", req -> memberFlag(store, req.param("circleId"), req.param("bbsid"), req.param("puid"), "top", 0, "已取消置顶"));
        r.get(LEGACY, "/apis/cmem/attentionCircle", req -> memberFlag(store, req.param("circleId"), null, req.param("uid"),
                "top", req.intParam("attention", 0), "设置成功"));
        r.get(LEGACY, "/apis/circle_folder/topCircleFolder", req -> memberFlag(store, req.param("folderId"), null, req.param("uid"),
                "top", req.intParam("isTop", 0), "设置成功"));
        r.get(CIRCLE, "/apis/cmem/showCircleActivity", req -> memberFlag(store, req.param("circleId"), null, req.param("uid"),
                "showActivity", req.intParam("showActivity", 1), "设置成功"));
        r.get(CIRCLE, "/apis/cmem/quitCircle", req -> {
            String puid = puidOf(store, req.param("puid", "uid"));
            Map<String, Object> g = GroupEndpoints.group(store, req.param("circleId"), req.param("bbsid"));
            Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"), puid);
            if (m == null) {
                return Envelope.error("你不是该小组成员");
            }
            store.table(MEMBERS).delete(m.get("id"));
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            for (Map<String, Object> fm : store.table(MEMBERS).find("puid", puid)) {
                Map<String, Object> f = store.table(GROUPS).get(fm.get("groupId"));
                if (f != null && f.get("list") instanceof List) {
                    ((List<?>) f.get("list")).removeIf(x -> Store.same(((Map<?, ?>) x).get("id"), g.get("id")));
                }
            }
            return Envelope.ok("已退出小组");
        });
        r.get(CIRCLE, "/apis/cmem/quitCircle2Creater", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("circleId"), req.param("bbsid"));
            if (g == null || !isCreator(store, g, req.param("puid"))) {
                return Envelope.error("只有创建者可以解散小组");
            }
            store.table(MEMBERS).deleteWhere(m -> Store.same(m.get("groupId"), g.get("id")));
            store.table(GROUPS).delete(g.get("id"));
            return Envelope.ok("小组已解散");
        });
        r.get(CIRCLE, "/apis/circle_folder/deleteCircleFolder", req -> {
            Map<String, Object> f = store.table(GROUPS).get(req.paramOr("id", ""));
            if (f == null || !Store.same(f.get("isFolder"), 1) || GroupEndpoints.member(store, f.get("id"), req.param("puid")) == null) {
                return Envelope.error("文件夹不存在");
            }
            List<?> inside = f.get("list") instanceof List ? (List<?>) f.get("list") : new ArrayList<>();
            if (inside.stream().anyMatch(x -> !Store.same(((Map<?, ?>) x).get("isFolder"), 1))) {
                return Envelope.error("文件夹不为空");
            }
            store.table(MEMBERS).deleteWhere(m -> Store.same(m.get("groupId"), f.get("id")));
            store.table(GROUPS).delete(f.get("id"));
            return Envelope.ok("删除成功");
        });
        registerSearch(r, store);
        registerSwitches(r, store);
        registerInfo(r, store);
        r.post(CIRCLE, "/apis/circle/addCircleForChat", req -> {
            String name = req.param("name");
            String puid = req.param("puid");
            if (name == null || name.trim().isEmpty() || puid == null) {
                return Envelope.error("小组名称不能为空");
            }
            String url = req.paramOr("files_url", "");
            Map<String, Object> g = store.table(GROUPS).insert(Json.obj("name", name, "introduce", req.paramOr("introduce", ""),
                    "bbsid", req.paramOr("bbsid", java.util.UUID.randomUUID().toString()), "isFolder", 0, "createrId", puid,
                    "groupChatId", req.param("groupChatId"), "logo_img", Json.obj("imgUrl", url, "litimg", url)));
            store.table(MEMBERS).insert(Json.obj("groupId", g.get("id"), "puid", puid, "role", 1));
            Map<String, Object> chat = req.param("groupChatId") == null ? null : store.table("chatGroups").get(req.param("groupChatId"));
            for (Object m : chat != null && chat.get("members") instanceof List ? (List<?>) chat.get("members") : new ArrayList<>()) {
                String member = puidOf(store, String.valueOf(m));
                if (GroupEndpoints.member(store, g.get("id"), member) == null) {
                    store.table(MEMBERS).insert(Json.obj("groupId", g.get("id"), "puid", member));
                }
            }
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            Map<String, Object> reply = Envelope.data(Json.obj("id", String.valueOf(g.get("id")), "bbsid", g.get("bbsid"), "name", name));
            reply.put("msg", "创建成功");
            return reply;
        });
    }

    private static void registerInfo(Routes r, Store store) {
        r.get("passport.example", "/api/deleteMember", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), null);
            Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"), puidOf(store, req.param("uid2")));
            if (m == null) {
                return Envelope.error("该成员不在小组中");
            }
            store.table(MEMBERS).delete(m.get("id"));
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            return Envelope.data(Json.obj());
        });
        r.get("passport.example", "/api/deleteNotCompanyMember", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), req.param("bbsid"));
            Map<String, Object> me = Accounts.byId(store, req.param("puid"));
            if (g == null || me == null) {
                return Envelope.error("小组不存在");
            }
            int left = store.table(MEMBERS).deleteWhere(m -> {
                Map<String, Object> a = Accounts.byId(store, m.get("puid"));
                return Store.same(m.get("groupId"), g.get("id")) && !Store.same(m.get("puid"), me.get("puid"))
                        && (a == null || !Store.same(a.get("fid"), me.get("fid")));
            });
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            return Envelope.ok("已清理" + left + "位成员");
        });
        r.get(LEARN, "/api/changeCreator", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, null, req.param("bbsid"));
            Map<String, Object> next = g == null ? null : GroupEndpoints.member(store, g.get("id"), puidOf(store, req.param("puid")));
            if (next == null) {
                return Envelope.error("该成员不在小组中");
            }
            for (Map<String, Object> m : store.table(MEMBERS).find("groupId", g.get("id"))) {
                if (Store.same(m.get("role"), 1)) store.table(MEMBERS).update(m.get("id"), Json.obj("role", 0));
            }
            store.table(MEMBERS).update(next.get("id"), Json.obj("role", 1));
            store.table(GROUPS).update(g.get("id"), Json.obj("createrId", next.get("puid")));
            Map<String, Object> reply = Envelope.data(GroupEndpoints.memberJson(store, next));
            reply.put("msg", "创建者已更换");
            return reply;
        });
        r.get(GROUP, "/api/updateGroup", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), req.param("bbsid"));
            String name = req.param("name");
            if (g == null || name != null && name.trim().isEmpty()) {
                return Envelope.error("小组信息修改失败");
            }
            Map<String, Object> changes = Json.obj();
            if (name != null) changes.put("name", name);
            if (req.param("introduce") != null) changes.put("introduce", req.param("introduce"));
            store.table(GROUPS).update(g.get("id"), changes);
            return Envelope.ok("修改成功");
        });
        Routes.Handler logo = req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), req.param("bbsId", "bbs"));
            if (g == null || req.file() == null) {
                return Envelope.error("头像上传失败");
            }
            String url = String.valueOf(req.saveUpload().get("url"));
            store.table(GROUPS).update(g.get("id"), Json.obj("logo_img", Json.obj("imgUrl", url, "litimg", url, "width", 300, "height", 300)));
            return Envelope.data(Json.obj("logo", url + "?w=300&h=300"));
        };
        r.any(CIRCLE, "/api/uploadCircleLogo", logo);
        r.any("pan.example", "/api/uploadLogo", logo);
    }

    private static void registerSwitches(Routes r, Store store) {
        String[][] switches = {
                {LEARN, "/api/expose", "isShow", "isShow"},
                {LEARN, "/api/lockAdd", "p3", "lock_add"}, {LEARN, "/api/showPic", "p4", "showPic"},
                {LEARN, "/api/showQrcode", "toggle", "showQrcode"}, {LEARN, "/api/validate", "isBool", "isCheck"},
                {LEARN, "/api/onlyMgrScore", "onlyMgrScore", "onlyMgrScore"}, {LEARN, "/api/showCompany", "isCompany", "isShowCompanyValue"},
                {GROUP, "/api/topicNeedCheck", "needCheck", "topicNeedCheck"},
                {"passport.example", "/api/memberVisible", "visible", "memberVisible"},
                {"passport.example", "/api/memberShowRank", "isShow", "memberShowRank"},
                {"api.example", "/api/showChatRoom", "groupChatRoom", "showChatRoom"},
                {LEARN, "/api/setShowQrcode", "showQrcode", "showQrcode"}};
        for (String[] sw : switches) {
            r.get(sw[0], sw[1], req -> {
                Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), null);
                if (g == null) {
                    return Envelope.error("小组不存在");
                }
                store.table(GROUPS).update(g.get("id"), Json.obj(sw[3], req.intParam(sw[2], 0)));
                return Envelope.ok("设置成功");
            });
        }
        r.get("mobilelearn.example", "/api/signBan", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), null);
            if (g == null) {
                return Envelope.error("小组不存在");
            }
            store.table(GROUPS).update(g.get("id"), Json.obj("sign_ban", req.intParam("signBan", 0),
                    "sign_ban_startTime", req.longParam("sign_ban_startTime", 0)));
            return Envelope.ok("设置成功");
        });
        r.get(LEARN, "/api/showActivity", req -> memberFlag(store, req.param("id"), null, req.param("uid"), "showActivity",
                req.intParam("toggle", 0), "设置成功"));
    }

    private static void registerSearch(Routes r, Store store) {
        r.get(GROUP, "/api/topGroup", req -> memberFlag(store, req.param("id"), null, req.param("uid"), "top",
                req.intParam("newTopState", 0), req.intParam("newTopState", 0) == 1 ? "置顶成功" : "已取消置顶"));
        Routes.Handler dismiss = req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), null);
            String puid = req.param("uid") != null ? req.param("uid") : Accounts.puid(req);
            if (g != null && puid.isEmpty()) puid = String.valueOf(g.get("createrId")); // no account named: the device of its creator
            if (g == null || !isCreator(store, g, puid)) {
                return Envelope.error("只有创建者可以解散小组");
            }
            store.table(MEMBERS).deleteWhere(m -> Store.same(m.get("groupId"), g.get("id")));
            store.table(GROUPS).delete(g.get("id"));
            return Envelope.ok("小组已解散");
        };
        r.get(GROUP, "/api/groupTopics", dismiss);
        r.get(GROUP, "/api/dismissGroup", dismiss);
        r.get("learn.example", "/api/loadMembers", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), req.param("bbsid"));
            if (g == null) {
                return Envelope.error("小组不存在");
            }
            List<Object> members = new ArrayList<>();
            for (Map<String, Object> m : store.table(MEMBERS).find("groupId", g.get("id"))) {
                members.add(GroupEndpoints.memberJson(store, m));
            }
            Map<String, Object> reply = Envelope.data(Json.obj("list", members, "allCount", members.size()));
            reply.put("msg", members.size() + "位成员");
            return reply;
        });
    }

    /** Sets field to value on the member row of puid in the group (by id, else bbsid): {result:1, msg} or result 0. */
    private static Map<String, Object> memberFlag(Store store, String id, String bbsid, String uid, String field, Object value, String done) {
        Map<String, Object> g = GroupEndpoints.group(store, id, bbsid);
        Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"), puidOf(store, uid));
        if (m == null) {
            return Envelope.error("你不是该小组成员");
        }
        store.table(MEMBERS).update(m.get("id"), Json.obj(field, value));
        return Envelope.ok(done);
    }

    /** The puid of the account whose uid or puid this is (the id itself when no account has it). */
    static String puidOf(Store store, String uid) {
        Map<String, Object> a = uid == null ? null : Accounts.byId(store, uid);
        return a == null || a.get("puid") == null ? uid : String.valueOf(a.get("puid"));
    }

    /** Whether puid created the group (its member row has role 1, or the group names it its createrId). */
    static boolean isCreator(Store store, Map<String, Object> g, String puid) {
        Map<String, Object> m = GroupEndpoints.member(store, g.get("id"), puidOf(store, puid));
        return m != null && (Store.same(m.get("role"), 1) || Store.same(g.get("createrId"), m.get("puid")));
    }
}
