// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.StompFront;
import standin.server.Store;

/**
 * Media part (screen-cast, lessons, live).
 * <ul>
 * <li>Classroom screen switch: GET /apis/toScreen/toScreenSwitchStatus[?status=0|1] sets (when given) and answers the
 * signed-in account's cast status (table screenCast {puid, status}; 0 until set) as {result:1, data:status}.</li>
 * <li>What the app casts: POST/GET /apis/toScreen/** and /apis/resControl/** (x.example, x.screen-portal.example) are
 * kept in table toScreen {puid, path, fields...}; answer {result:1}.</li>
 * <li>The screen's side of the STOMP link (standin.server.StompFront): POST /standin/stomp/send {destination, body}
 * delivers a message to the app's subscriptions, as the screen would.</li>
 * <li>Video and audio series search (video-search.example): GET /iphone/getdata.aspx?action=search&amp;sid=&amp;page=
 * (from 0)&amp;count= answers the rows of table seriesVideos {seriesid, id, title, series, owner, cateid, url1, m3u8,
 * coverurl, score, scorecount, playtimes} of that series, one page, as &lt;videolist&gt;&lt;videoitem&gt;... XML.</li>
 * <li>Live statuses (live.example): POST /api/liveStatus, field data = JSON list of {streamName, vdoid}, answers
 * {result:1, data:[the rows of table lives {streamName, vdoid, liveId, livestatus, ...} asked for]} (unknown lives left
 * out).</li>
 * <li>The live players' stream hosts: GET stream-c.example (live.service.example)/liveAPI/getlivestatus?streamName&amp;vdoid
 * answers that row of lives (its livestatus; {} when unknown); GET stream-b.example (live.example)/liveAPI/newLiveDetail
 * answers {result:1, data:"{description: the row's description}"}; POST /liveAPI/updateOnlineCount on the status hosts
 * (the watcher's heartbeat) is kept in table
 * liveWatchers {streamName, vdoid, puid, ...}; GET stream-a.example/live/xxt/watch/update?liveId and
 * /apis/live/watch/end are kept in table liveWatches {path, fields...}.</li>
 * <li>A live's owner sets its status: POST api.example/liveAPI/updateLiveStatus {streamName, vdoid, liveStatus,
 * forbiddenReview} writes livestatus into that row of lives (a new row for an unknown stream); answers {result:1}.</li>
 * <li>Online lessons (meeting-api.example): GET /apis/meet/getMeeting?puid&amp;uuid&amp;classid&amp;qrcode&amp;ext answers the
 * record of table meetings {qrcode (the room/channel), puid (its owner), uuid, qrcode_url, meetClass, tokens, ...} whose
 * qrcode (else uuid) is asked, as {result:1, data:"&lt;the record as a JSON string&gt;"}; none: {result:0}.</li>
 * <li>Course video progress (the reportUrl a chapter's video JSON names; the stand-in serves
 * mooc1-api.coursehub.example/video/report): GET ?playingTime&amp;isdrag&amp;objectId&amp;clazzId&amp;userid&amp;enc... is kept in
 * table videoReports {the fields}; answers {isPassed:false}.</li>
 * </ul>
 */
public final class MediaEndpoints implements Endpoints {
    private static final String SCREEN_HOSTS = "x.example,x.screen-portal.example";

    @Override
    public void register(Routes r, Store store) {
        r.get(SCREEN_HOSTS, "/apis/toScreen/toScreenSwitchStatus", req -> {
            String puid = Accounts.puid(req);
            Map<String, Object> rec = store.table("screenCast").findOne("puid", puid);
            String status = req.param("status");
            if (status != null) {
                if (rec == null) {
                    rec = store.table("screenCast").insert(Json.obj("puid", puid, "status", Integer.parseInt(status)));
                } else {
                    rec = store.table("screenCast").update(rec.get("id"), Json.obj("status", Integer.parseInt(status)));
                }
            }
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", rec == null ? 0 : rec.get("status"));
            return answer;
        });
        for (String path : new String[]{"/apis/toScreen/**", "/apis/resControl/**"}) {
            Routes.Handler keep = req -> {
                Map<String, Object> rec = req.fields();
                rec.put("puid", Accounts.puid(req));
                rec.put("path", req.path);
                store.table("toScreen").insert(rec);
                return Envelope.ok("");
            };
            r.post(SCREEN_HOSTS, path, keep);
            r.get(SCREEN_HOSTS, path, keep);
        }
        r.get("video-search.example", "/iphone/getdata.aspx", req -> {
            String sid = req.paramOr("sid", "");
            int page = Integer.parseInt(req.paramOr("page", "0"));
            int count = Integer.parseInt(req.paramOr("count", "0"));
            List<Map<String, Object>> rows = store.table("seriesVideos").find("seriesid", sid);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><videolist>");
            for (Map<String, Object> row : Store.page(rows, page + 1, count)) {
                xml.append("<videoitem>");
                for (String tag : new String[]{"id", "title", "series", "seriesid", "owner", "cateid", "url1", "m3u8",
                        "coverurl", "score", "scorecount", "playtimes"}) {
                    Object value = row.get(tag);
                    if (value != null) {
                        xml.append('<').append(tag).append('>').append(escape(String.valueOf(value)))
                                .append("</").append(tag).append('>');
                    }
                }
                xml.append("</videoitem>");
            }
            Reply reply = Reply.text(xml.append("</videolist>").toString());
            reply.contentType = "text/xml; charset=utf-8";
            return reply;
        });
        r.post("live.example", "/api/liveStatus", req -> {
            List<Object> statuses = new ArrayList<>();
            Object asked = Json.parse(req.paramOr("data", "[]"));
            for (Object id : asked instanceof List ? (List<?>) asked : new ArrayList<>()) {
                Map<?, ?> liveId = (Map<?, ?>) id;
                Map<String, Object> live = liveId.get("streamName") == null ? null
                        : store.table("lives").findOne("streamName", liveId.get("streamName"));
                if (live == null && liveId.get("vdoid") != null) {
                    live = store.table("lives").findOne("vdoid", liveId.get("vdoid"));
                }
                if (live != null) {
                    statuses.add(live);
                }
            }
            return Envelope.data(statuses);
        });
        r.get("stream-c.example,live.service.example", "/liveAPI/getlivestatus", req -> {
            Map<String, Object> live = store.table("lives").findOne("streamName", req.param("streamName"));
            return live == null ? Json.obj() : live;
        });
        r.get("stream-b.example,live.example", "/liveAPI/newLiveDetail", req -> {
            Map<String, Object> live = store.table("lives").findOne("streamName", req.param("streamName"));
            return live == null ? Envelope.error("no such live")
                    : Envelope.data(Json.write(Json.obj("description", live.get("description"))));
        });
        r.post("stream-c.example,live.service.example", "/liveAPI/updateOnlineCount", req -> Envelope.data(store.table("liveWatchers").insert(req.fields())));
        for (String path : new String[]{"/live/xxt/watch/update", "/apis/live/watch/end"}) {
            r.get("stream-a.example", path, req -> {
                Map<String, Object> rec = req.fields();
                rec.put("path", req.path);
                return Envelope.data(store.table("liveWatches").insert(rec));
            });
        }
        r.post("api.example", "/liveAPI/updateLiveStatus", req -> {
            Map<String, Object> live = store.table("lives").findOne("streamName", req.param("streamName"));
            if (live == null) {
                live = store.table("lives").insert(Json.obj("streamName", req.param("streamName"), "vdoid", req.param("vdoid")));
            }
            store.table("lives").update(live.get("id"), Json.obj("livestatus", req.intParam("liveStatus", 0),
                    "forbiddenReview", req.intParam("forbiddenReview", 0)));
            return Envelope.ok("");
        });
        r.get("meeting-api.example", "/apis/meet/getMeeting", req -> {
            Map<String, Object> meeting = store.table("meetings").findOne("qrcode", req.param("qrcode"));
            if (meeting == null) {
                meeting = store.table("meetings").findOne("uuid", req.param("uuid"));
            }
            return meeting == null ? Envelope.error("no such meeting") : Envelope.data(Json.write(meeting));
        });
        r.get("mooc1-api.coursehub.example", "/video/report", req -> {
            store.table("videoReports").insert(req.fields());
            return Json.obj("isPassed", false);
        });
        r.post("*", "/standin/stomp/send", req -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = req.json instanceof Map ? (Map<String, Object>) req.json : req.fields();
            Object destination = m.get("destination");
            if (destination == null) {
                return Envelope.error("destination missing");
            }
            Object body = m.get("body");
            StompFront.publish(String.valueOf(destination), body instanceof String ? (String) body : Json.write(body));
            return Envelope.ok("sent");
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
