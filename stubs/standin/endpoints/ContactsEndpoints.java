// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A unit's contacts (beside NoticeEndpoints' units and team departments: tables "contactUnits" {puid, fid, name} and
 * "teamDepts" {puid, id, name, pid, level, custom 1}), and two note lists of the note editor.
 * Table "unitDepts" {id, fid (the unit), pid (the parent department, none at level 1), name, level, open, custom 1 and
 * creatorid for a department a user added}; table
 * "unitMembers" {fid, deptid, puid (a number, as the phone keeps uids), uid, name, phone, …}: who is in which department (of a unit, or a team
 * department's id with fid -1); a member's profile is its account's (table accounts) when there is one, else the row's
 * with status 2 (not using the app).
 * <ul>
 * <li>GET learn.example /api/deptsMcode?p2 (unit|custom)&amp;deptId (the unit's fid, -1 for the teams)&amp;md5: the unit's
 * departments (custom: the asker's team departments) as {result:1, data:{mcode, lastUpdateTime, unit:{name}, depts}}.</li>
 * <li>GET passport.example /api/rosterUsersByPuid?p2 (byunit|bycustom)&amp;deptId&amp;pageSize&amp;lastValue (the offset): one
 * page of the unit's (of the asker's teams') members, each once (cata 1, team members 16: the phone's unit contacts),
 * as TMsgNew {result:1, msg:{userList}, lastGetTime,
 * pagesOffset:{lastValue, lastAuxValue, lastPage}}.</li>
 * <li>GET learn.example /api/usersDepts?deptId&amp;pageSize&amp;lastGetTime: the unit's member-department links {uid, fid,
 * deptid, rootDeptid, ppath} in one page {result:1, data:{list, lastPage:1, lastValue, lastAuxValue}}. GET
 * passport.example /api/unitDeptUserLogs?deptId&amp;lastGetTime: the same for links made after lastGetTime, as type "1"
 * changes with the member's profile (user).</li>
 * <li>POST directory.example /apis/dept/getDepts (form pid, level, …): the departments (of units and teams) under pid,
 * TMsgList2 {result:1, data:{depts}}. POST portal.example /v2apis/roster/getUsers (form deptid, name, fid, …): the
 * members of that department (without deptid: of that unit), whose name holds name, as TMsgList {result:1, msg:[…]}.</li>
 * <li>POST learn.example /apis/dept/addDept?puid&amp;pid&amp;name&amp;type: type 2 makes a team department of the asker
 * (teamDepts, under the team department pid if any), else (or when pid is a unit's department) a department of the unit
 * under department pid (unitDepts); either is the asker's (custom 1, creatorid the puid sent);
 * an empty name or an unknown parent is refused; answers TData {data: the new id}.</li>
 * <li>GET notes.example /apis/note/getNotes?puid&amp;notebookCid&amp;page&amp;pageSize&amp;kw: the notes (table "notes", not
 * deleted) of the notebook, for notebookCid -4 the co-operative notes (those whose cooperators, a comma list, name the
 * puid, or the puid's own that have cooperators), whose title or text holds kw, one page as TDataPageOffList
 * {data:{list, poff:{lastValue (the page), lastPage}}}.</li>
 * <li>GET mooc1-api.elnoren.com /api/myClassList?query&amp;p3 (page size)&amp;currentPage: the asker's micro courses (table
 * "microCourses" {puid, uuid, title, cover, url, createrName, insertTime}) whose title holds query, one page as
 * TDataListLastId {data:{list, allCount, lastPage, lastValue}}.</li>
 * <li>GET portal.example /apis/persongroup/getPersonGroup?tid&amp;puid&amp;page&amp;pageSize: the asker's contact groups
 * (table "personGroups" {puid, …}); /apis/persongroup/getPersonUserGroup (same query): the people in them (table
 * "personGroupMembers" {puid (the asker), …}); each one page as TDataList.</li>
 * </ul>
 */
public final class ContactsEndpoints implements Endpoints {
    private static final String DEPTS = "unitDepts";
    private static final String TEAMS = "teamDepts";
    private static final String MEMBERS = "unitMembers";

    @Override
    public void register(Routes r, Store store) {
        r.get("learn.example", "/api/deptsMcode", req -> {
            boolean teams = "custom".equals(req.param("p2")) || "-1".equals(req.param("deptId"));
            List<Map<String, Object>> rows = teams ? store.table(TEAMS).find("puid", Accounts.puid(req))
                    : store.table(DEPTS).find("fid", req.paramOr("deptId", ""));
            Map<String, Object> unit = store.table("contactUnits").findOne("fid", req.paramOr("deptId", ""));
            long newest = 0;
            List<Object> depts = new ArrayList<>();
            for (Map<String, Object> d : rows) {
                newest = Math.max(newest, changed(d));
                depts.add(dept(store, d, teams));
            }
            return Envelope.data(Json.obj("mcode", rows.size() + "-" + newest, "lastUpdateTime", newest,
                    "unit", Json.obj("name", unit == null ? "" : unit.get("name")), "depts", depts));
        });
        r.get("passport.example", "/api/rosterUsersByPuid", req -> {
            List<Map<String, Object>> people = new ArrayList<>();
            for (Map<String, Object> m : members(store, req.paramOr("deptId", ""), Accounts.puid(req))) {
                if (people.stream().noneMatch(p -> Store.same(p.get("puid"), m.get("puid")))) {
                    people.add(m);
                }
            }
            int from = Math.max(0, req.intParam("lastValue", 0));
            int size = req.intParam("pageSize", 0) > 0 ? req.intParam("pageSize", 0) : people.size();
            List<Object> page = new ArrayList<>();
            for (int i = from; i < Math.min(people.size(), from + size); i++) {
                Map<String, Object> p = person(store, people.get(i));
                p.put("cata", "-1".equals(req.param("deptId")) ? 16 : 1);
                page.add(p);
            }
            int next = from + page.size();
            return Json.obj("result", 1, "msg", Json.obj("userList", page), "lastGetTime", System.currentTimeMillis(),
                    "pagesOffset", Json.obj("lastValue", String.valueOf(next), "lastAuxValue", "", "lastPage", next >= people.size() ? 1 : 0));
        });
        r.get("learn.example", "/api/usersDepts", req -> {
            List<Object> links = new ArrayList<>();
            for (Map<String, Object> m : members(store, req.paramOr("deptId", ""), Accounts.puid(req))) {
                links.add(link(store, m));
            }
            return Envelope.data(Json.obj("list", links, "lastPage", 1, "lastValue", System.currentTimeMillis(), "lastAuxValue", ""));
        });
        r.get("passport.example", "/api/unitDeptUserLogs", req -> {
            long after = req.longParam("lastGetTime", 0);
            List<Object> changes = new ArrayList<>();
            for (Map<String, Object> m : members(store, req.paramOr("deptId", ""), Accounts.puid(req))) {
                if (changed(m) > after) {
                    Map<String, Object> change = link(store, m);
                    change.put("type", "1");
                    Map<String, Object> user = person(store, m);
                    user.put("cata", "-1".equals(req.param("deptId")) ? 16 : 1);
                    change.put("user", user);
                    changes.add(change);
                }
            }
            return Envelope.data(Json.obj("list", changes, "lastPage", 1, "lastValue", System.currentTimeMillis(), "lastAuxValue", ""));
        });
        r.post("directory.example", "/apis/dept/getDepts", req -> {
            String pid = req.paramOr("pid", "");
            List<Object> depts = new ArrayList<>();
            for (Map<String, Object> d : store.table(DEPTS).find("pid", pid)) {
                depts.add(dept(store, d, false));
            }
            for (Map<String, Object> d : store.table(TEAMS).find("pid", pid)) {
                depts.add(dept(store, d, true));
            }
            return Envelope.data(Json.obj("depts", depts));
        });
        r.post("portal.example", "/v2apis/roster/getUsers", req -> {
            String deptid = req.paramOr("deptid", "");
            String fid = req.paramOr("fid", "");
            String name = req.paramOr("name", "");
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> m : store.table(MEMBERS).all()) {
                Map<String, Object> p = person(store, m);
                if ((deptid.isEmpty() ? fid.isEmpty() || Store.same(m.get("fid"), fid) : Store.same(m.get("deptid"), deptid))
                        && String.valueOf(p.get("name")).contains(name)) {
                    people.add(p);
                }
            }
            return Envelope.msg(people);
        });
        r.post("learn.example", "/apis/dept/addDept", req -> {
            String name = req.paramOr("name", "").trim();
            String pid = req.paramOr("pid", "");
            boolean team = "2".equals(req.param("type")) && store.table(DEPTS).get(pid) == null;
            Object creator = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> parent = pid.isEmpty() ? null : store.table(team ? TEAMS : DEPTS).get(pid);
            if (name.isEmpty() || !pid.isEmpty() && parent == null || !team && parent == null) {
                return Envelope.error("操作失败,请稍后重试");
            }
            int level = parent == null ? 1 : (int) number(parent.get("level")) + 1;
            Map<String, Object> row = team
                    ? store.table(TEAMS).insert(Json.obj("puid", Accounts.puid(req), "name", name, "pid", pid, "level", level, "custom", 1,
                            "creatorid", creator))
                    : store.table(DEPTS).insert(Json.obj("fid", parent.get("fid"), "pid", pid, "name", name, "level", level, "custom", 1,
                            "creatorid", creator));
            return Envelope.data(String.valueOf(row.get("id")));
        });
        r.get("notes.example", "/apis/note/getNotes", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            String book = req.paramOr("notebookCid", "");
            String keyword = req.paramOr("kw", "");
            List<Object> notes = new ArrayList<>();
            for (Map<String, Object> n : store.table("notes").all()) {
                String cooperators = String.valueOf(n.getOrDefault("cooperators", "")).trim();
                boolean in = "-4".equals(book)
                        ? !cooperators.isEmpty() && (Store.same(n.get("puid"), me) || java.util.Arrays.asList(cooperators.split(",")).contains(me))
                        : Store.same(n.get("puid"), me) && Store.same(n.getOrDefault("notebookCid", ""), book);
                String text = String.valueOf(n.getOrDefault("content", "")).replaceAll("<[^>]+>", "");
                if (in && number(n.get("deleted")) == 0 && (String.valueOf(n.get("title")).contains(keyword) || text.contains(keyword))) {
                    Map<String, Object> author = Accounts.byId(store, n.get("puid"));
                    notes.add(Json.obj("cid", n.get("cid"), "notebookCid", n.get("notebookCid"), "title", n.get("title"), "content", text,
                            "createTime", n.get("createTime"), "updateTime", changed(n), "createrPuid", String.valueOf(n.get("puid")),
                            "createrName", author == null ? "" : author.get("name")));
                }
            }
            int page = Math.max(1, req.intParam("page", 1));
            int size = req.intParam("pageSize", 0);
            List<Object> one = Store.page(notes, page, size);
            boolean last = size <= 0 || page * size >= notes.size();
            return Envelope.data(Json.obj("list", one, "poff", Json.obj("lastValue", String.valueOf(page), "lastPage", last ? 1 : 0)));
        });
        r.get("portal.example", "/apis/persongroup/getPersonGroup", req -> Envelope.list(
                store.table("personGroups").find("puid", Accounts.puid(req)), req.intParam("page", 1), req.intParam("pageSize", 0)));
        r.get("portal.example", "/apis/persongroup/getPersonUserGroup", req -> Envelope.list(
                store.table("personGroupMembers").find("puid", Accounts.puid(req)), req.intParam("page", 1), req.intParam("pageSize", 0)));
        r.get("mooc1-api.elnoren.com", "/api/myClassList", req -> {
            String query = req.paramOr("query", "");
            List<Map<String, Object>> mine = store.table("microCourses").where(c -> Store.same(c.get("puid"), Accounts.puid(req))
                    && String.valueOf(c.get("title")).contains(query));
            int page = Math.max(1, req.intParam("currentPage", 1));
            int size = req.intParam("p3", 0);
            List<Map<String, Object>> one = Store.page(mine, page, size);
            boolean last = size <= 0 || page * size >= mine.size();
            return Envelope.data(Json.obj("list", one, "allCount", mine.size(), "lastPage", last ? 1 : 0, "lastValue", String.valueOf(page)));
        });
    }

    /** The members of a unit (its fid), or with -1 those of the asker's team departments. */
    private static List<Map<String, Object>> members(Store store, String fid, String asker) {
        if (!"-1".equals(fid)) {
            return store.table(MEMBERS).find("fid", fid);
        }
        List<Map<String, Object>> teams = store.table(TEAMS).find("puid", asker);
        return store.table(MEMBERS).where(m -> teams.stream().anyMatch(t -> Store.same(t.get("id"), m.get("deptid"))));
    }

    private static Map<String, Object> dept(Store store, Map<String, Object> d, boolean team) {
        Object creator = d.get("creatorid");
        return Json.obj("id", String.valueOf(d.get("id")), "name", d.get("name"), "pid", String.valueOf(d.getOrDefault("pid", "")),
                "fid", String.valueOf(d.getOrDefault("fid", team ? "-1" : "")), "level", number(d.getOrDefault("level", 1)),
                "custom", team ? 1 : number(d.get("custom")), "open", number(d.get("open")),
                "creatorid", creator != null && String.valueOf(creator).matches("\\d{1,9}") ? creator : 0,
                "usercount", store.table(MEMBERS).find("deptid", d.get("id")).size());
    }

    /** A member as ContactPersonInfo: its account's profile (else the row's fields) with its unit and department. */
    private static Map<String, Object> person(Store store, Map<String, Object> m) {
        Map<String, Object> account = Accounts.byId(store, m.get("puid"));
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[]{"puid", "uid", "name", "phone", "email", "pic", "sex"}) {
            Object v = account != null && account.get(k) != null ? account.get(k) : m.get(k);
            if (v != null) p.put(k, v);
        }
        p.putIfAbsent("uid", m.get("puid"));
        if (account == null) {
            p.put("status", 2);
        }
        Map<String, Object> dept = store.table(DEPTS).get(m.get("deptid"));
        p.put("fid", String.valueOf(m.get("fid")));
        p.put("deptID", String.valueOf(m.get("deptid")));
        p.put("dept", dept == null ? "" : dept.get("name"));
        return p;
    }

    private static Map<String, Object> link(Store store, Map<String, Object> m) {
        Map<String, Object> dept = store.table(DEPTS).get(m.get("deptid"));
        Object root = m.get("deptid");
        while (dept != null && dept.get("pid") != null && store.table(DEPTS).get(dept.get("pid")) != null) {
            dept = store.table(DEPTS).get(dept.get("pid"));
            root = dept.get("id");
        }
        return Json.obj("uid", String.valueOf(person(store, m).get("uid")), "fid", number(m.get("fid")),
                "deptid", number(m.get("deptid")), "rootDeptid", number(root), "ppath", "");
    }

    private static long changed(Map<String, Object> row) {
        Object t = row.containsKey("updateTime") ? row.get("updateTime") : row.get("createTime");
        return t instanceof Number ? ((Number) t).longValue() : 0L;
    }

    private static long number(Object v) {
        try {
            return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
