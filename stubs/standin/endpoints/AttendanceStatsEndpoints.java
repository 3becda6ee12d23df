// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * More attendance statistics lists (a stand-in server part), on attendance.example from the tables ResourceEndpoints'
 * counts read: attendanceMembers {orgId, uid, uname}, attendancePunches {orgId, uid, date (yyyy-MM-dd), kind, late,
 * early, lateMinutes, earlyMinutes, cause, sdate, edate} and attendanceDepts {id, manager}.
 * <ul>
 * <li>GET /api/figure/attend/daily/early/list ?date&amp;orgId: {success:true, data: [{uid, username, times, hours,
 * minutes}] per person who left early that day} (LateEarlyListResponse, as /daily/late/list); /monthly/user/late/count
 * and /monthly/user/early/count ?month (yyyy-MM)&amp;orgId: the same over the month.</li>
 * <li>GET /api/figure/attend/monthly/goout/user/list and /monthly/overtime/user/list ?month&amp;uid (the asker; no
 * orgId is sent)&amp;cpage&amp;pageSize: {success:true, data:{list: the month's go-out (overtime) records [{uid, uname,
 * cause, sdate, edate, updatetime}] in the units the uid manages or belongs to}}.</li>
 * </ul>
 */
public final class AttendanceStatsEndpoints implements Endpoints {
    private static final String ATTENDANCE = "attendance.example";
    private static final String PUNCHES = "attendancePunches";
    private static final String MEMBERS = "attendanceMembers";

    @Override
    public void register(Routes r, Store store) {
        r.get(ATTENDANCE, "/api/figure/attend/daily/early/list", req -> lateEarly(store, req, "date", "early"));
        r.get(ATTENDANCE, "/api/figure/attend/monthly/user/late/count", req -> lateEarly(store, req, "month", "late"));
        r.get(ATTENDANCE, "/api/figure/attend/monthly/user/early/count", req -> lateEarly(store, req, "month", "early"));
        for (String kind : new String[]{"goOut", "overtime"}) {
            r.get(ATTENDANCE, "/api/figure/attend/monthly/" + kind.toLowerCase() + "/user/list", req -> {
                String asker = req.paramOr("uid", "");
                List<Object> units = new ArrayList<>();
                store.table("attendanceDepts").find("manager", asker).forEach(d -> units.add(String.valueOf(d.get("id"))));
                store.table(MEMBERS).find("uid", asker).forEach(m -> units.add(String.valueOf(m.get("orgId"))));
                String month = req.paramOr("month", "");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> row : store.table(PUNCHES).where(p -> kind.equals(p.get("kind"))
                        && units.contains(String.valueOf(p.get("orgId"))) && !month.isEmpty() && String.valueOf(p.get("date")).startsWith(month))) {
                    list.add(Json.obj("uid", row.get("uid"), "uname", name(store, row), "cause", row.get("cause"),
                            "sdate", row.getOrDefault("sdate", 0), "edate", row.getOrDefault("edate", 0),
                            "updatetime", row.get("createTime")));
                }
                return Json.obj("success", true, "msg", "", "data", Json.obj("list",
                        Store.page(list, req.intParam("cpage", 1), req.intParam("pageSize", 0))));
            });
        }
    }

    /** The unit's people late (or early) on the day / in the month, with how often and how long. */
    private static Map<String, Object> lateEarly(Store store, Req req, String when, String flag) {
        String on = req.paramOr(when, "");
        String at = "month".equals(when) && on.length() > 7 ? on.substring(0, 7) : on;
        Map<String, Map<String, Object>> people = new LinkedHashMap<>();
        for (Map<String, Object> row : store.table(PUNCHES).where(p -> Store.same(p.get("orgId"), req.param("orgId"))
                && Store.same(p.get(flag), 1) && !at.isEmpty()
                && ("date".equals(when) ? Store.same(p.get("date"), at) : String.valueOf(p.get("date")).startsWith(at)))) {
            Map<String, Object> p = people.computeIfAbsent(String.valueOf(row.get("uid")), uid -> Json.obj("uid",
                    row.get("uid"), "username", name(store, row), "times", 0, "minutes", 0));
            p.put("times", (Integer) p.get("times") + 1);
            p.put("minutes", (Integer) p.get("minutes") + (int) number(row.get(flag + "Minutes")));
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : people.values()) {
            int minutes = (Integer) p.get("minutes");
            p.put("hours", minutes / 60);
            p.put("minutes", minutes % 60);
            list.add(p);
        }
        return Json.obj("success", true, "msg", "", "data", list);
    }

    private static Object name(Store store, Map<String, Object> punch) {
        for (Map<String, Object> m : store.table(MEMBERS).find("orgId", punch.get("orgId"))) {
            if (Store.same(m.get("uid"), punch.get("uid"))) return m.getOrDefault("uname", String.valueOf(punch.get("uid")));
        }
        return String.valueOf(punch.get("uid"));
    }

    private static long number(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
