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
 * <li>Classroom screen switch: GET /apis/toScreen/toScreenSwitchStatus[?status=0|1] (also on mobilelearn*) sets (when
 * given) and answers the signed-in account's cast status (table screenCast {puid, status}; 0 until set) as {result:1,
 * data:status}.</li>
 * <li>What the app casts: POST/GET /apis/toScreen/** and /apis/resControl/** (x.example, x.screen-portal.example) are
 * kept in table toScreen {puid, path, fields...}; answer {result:1}.</li>
 * <li>The screen's side of the STOMP link (standin.server.StompFront): POST /standin/stomp/send {destination, body}
 * delivers a message to the app's subscriptions, as the screen would.</li>
 * <li>Video and audio series search (video-search.example): GET /iphone/getdata.aspx?action=search&amp;sid=&amp;page=
 * (from 0)&amp;count= answers the rows of table seriesVideos {seriesid, id, title, series, owner, cateid, url1, m3u8,
 * coverurl, score, scorecount, playtimes} of that series, one page, as &lt;videolist&gt;&lt;videoitem&gt;... XML.</li>
 * <li>Live statuses (live.example): POST /api/liveStatus (and /api/liveStatusList, a chat's live cards), field data = JSON list of {streamName, vdoid}, answers
 * {result:1, data:[the rows of table lives {streamName, vdoid, liveId, livestatus, ...} asked for]} (unknown lives left
 * out).</li>
 * <li>The live players' stream hosts: GET stream-c.example (live.service.example, livestatus.example, live.library.example)/liveAPI/getlivestatus?streamName&amp;vdoid
 * answers that row of lives (its livestatus; {} when unknown); GET stream-b.example (live.example, live-detail.example, liveinfo.example)/liveAPI/newLiveDetail
 * answers {result:1, data:"{description: the row's description}"}; POST /liveAPI/updateOnlineCount on the status hosts and replay.example
 * (the watcher's heartbeat) is kept in table
 * liveWatchers {streamName, vdoid, puid, ...}; GET stream-a.example/live/xxt/watch/update?liveId and
 * /apis/live/watch/end are kept in table liveWatches {path, fields...}.</li>
 * <li>A live's owner sets its status: POST api.example/liveAPI/updateLiveStatus {streamName, vdoid, liveStatus,
 * forbiddenReview} writes livestatus into that row of lives (a new row for an unknown stream); answers {result:1}.</li>
 * <li>Online lessons (meeting-api.example): GET /apis/meet/getMeeting?puid&amp;uuid&amp;classid&amp;qrcode&amp;ext answers the
 * record of table meetings {qrcode (the room/channel), puid (its owner), uuid, qrcode_url, meetClass, tokens, ...} whose
 * qrcode (else uuid) is asked, as {result:1, data:"&lt;the record as a JSON string&gt;"}; none: {result:0}.</li>
 * <li>Video meetings (the meeting SDK's host apicx.calvodor.com, and meeting-cx.calvodor.com that the online lesson sets; form posts, answers carry code 0 for success): POST
 * /3.0/getRoom.do {room, uname, type, rsltype} answers the record of table rkRooms {room, rs (the media server),
 * prefix, tcp} of that room with code 0 and keeps the caller in table rkMembers {room, un, role: 1 for the room's
 * owner (the record's owner), else 0}; an unknown room answers {code:4001}. POST /3.0/getMeetingInfo.do {room}
 * answers {code:0, mbs: the room's rkMembers}. The control requests (/3.0/muteMeeting.do, closeMeeting.do,
 * muteMemberMedia.do, lookMemberVideo.do, kickMember.do) are kept in table rkControls {path, fields...}; {code:0}.</li>
 * <li>The robot assistant (not rebuilt; robot.coursehub.example): POST /v1/ask {question} keeps the question in
 * table robotQuestions {puid, question} and answers {result: {dataType, data}} from table robotAnswers
 * {question, dataType (text, event, SCREENINGOPEN, SCREENINGClOSE), data: [{contentTitle, contentUrl,
 * contentSubList: [{rowValue}]}]} whose question is the one asked; none: {result: {dataType: "text", data: []}}.</li>
 * <li>The audio centre's list (content.example): GET /api/scribeCataRes?cataId&amp;p2 (resource type)&amp;pageIndex
 * answers {result:1, pageIndex, totalPage, list: the rows of table cataChannels {cataId, resourceType, uuid, channel,
 * imgUrl, ...} of that category and type, 20 a page}; GET /api/channelList?cataId&amp;p2&amp;page (the video centre's) likewise.
 * GET /api/scribeAudioSearch?keyWord&amp;pageIndex: the same of the audio rows (resourceType 4) whose channel holds
 * keyWord. GET learn.example /api/cataList?p1: {result:1, list: the rows of table npAreas whose type is p1}.</li>
 * <li>The content centre's uploads (content.example): POST /api/upload/file?type (multipart file, title, author) keeps
 * the file (a blob) in table uploads {puid, type, showname, author, inserttime, fileId}; GET /api/upload/records?type
 * &amp;page answers {result:1, msg:{results: the account's uploads of that type, newest first, 10 a page, totalCount,
 * pageCount, cpage, pageSize}}.</li>
 * <li>Course video progress (the reportUrl a chapter's video JSON names; the stand-in serves
 * mooc1-api.coursehub.example/video/report): GET ?playingTime&amp;isdrag&amp;objectId&amp;clazzId&amp;userid&amp;enc... is kept in
 * table videoReports {the fields}; answers {isPassed:false}.</li>
 * </ul>
 */
public final class MediaEndpoints implements Endpoints {
    private static final String SCREEN_HOSTS = "x.example,x.screen-portal.example";
    private static final String MEETING_SDK = "apicx.calvodor.com,meeting-cx.calvodor.com";

    @Override
    public void register(Routes r, Store store) {
        r.get(SCREEN_HOSTS + ",mobilelearn*", "/apis/toScreen/toScreenSwitchStatus", req -> {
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
        Routes.Handler liveStatuses = req -> {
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
        };
        r.post("live.example", "/api/liveStatus", liveStatuses).post("live.example", "/api/liveStatusList", liveStatuses);
        r.get("stream-c.example,live.service.example,livestatus.example,live.library.example", "/liveAPI/getlivestatus", req -> {
            Map<String, Object> live = store.table("lives").findOne("streamName", req.param("streamName"));
            return live == null ? Json.obj() : live;
        });
        r.get("stream-b.example,live.example,live-detail.example,liveinfo.example", "/liveAPI/newLiveDetail", req -> {
            Map<String, Object> live = store.table("lives").findOne("streamName", req.param("streamName"));
            return live == null ? Envelope.error("no such live")
                    : Envelope.data(Json.write(Json.obj("description", live.get("description"))));
        });
        r.post("stream-c.example,live.service.example,replay.example", "/liveAPI/updateOnlineCount", req -> Envelope.data(store.table("liveWatchers").insert(req.fields())));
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
        r.post(MEETING_SDK, "/3.0/getRoom.do", req -> {
            Map<String, Object> room = store.table("rkRooms").findOne("room", req.param("room"));
            if (room == null) {
                return Json.obj("code", 4001);
            }
            String uname = req.param("uname");
            store.table("rkMembers").deleteWhere(m -> Store.same(m.get("room"), room.get("room")) && Store.same(m.get("un"), uname));
            store.table("rkMembers").insert(Json.obj("room", room.get("room"), "un", uname,
                    "role", Store.same(room.get("owner"), uname) ? 1 : 0));
            Map<String, Object> answer = Json.obj("code", 0);
            answer.putAll(room);
            return answer;
        });
        r.post(MEETING_SDK, "/3.0/getMeetingInfo.do", req ->
                Json.obj("code", 0, "mbs", store.table("rkMembers").find("room", req.param("room"))));
        for (String path : new String[]{"/3.0/muteMeeting.do", "/3.0/closeMeeting.do", "/3.0/muteMemberMedia.do",
                "/3.0/lookMemberVideo.do", "/3.0/kickMember.do"}) {
            r.post(MEETING_SDK, path, req -> {
                Map<String, Object> rec = req.fields();
                rec.put("path", req.path);
                store.table("rkControls").insert(rec);
                return Json.obj("code", 0);
            });
        }
        r.post("robot.coursehub.example", "/v1/ask", req -> {
            String question = req.paramOr("question", "");
            store.table("robotQuestions").insert(Json.obj("puid", Accounts.puid(req), "question", question));
            Map<String, Object> answer = store.table("robotAnswers").findOne("question", question);
            return Json.obj("result", answer == null ? Json.obj("dataType", "text", "data", new ArrayList<>())
                    : Json.obj("dataType", answer.get("dataType"), "data", answer.get("data")));
        });
        for (String path : new String[]{"/api/scribeCataRes", "/api/channelList"}) {
            r.get("content.example", path, req -> channels(store.table("cataChannels").where(row -> Store.same(row.get("cataId"),
                    req.param("cataId")) && Store.same(row.get("resourceType"), req.param("p2"))), req.page()));
        }
        r.get("content.example", "/api/scribeAudioSearch", req -> channels(store.table("cataChannels").where(row ->
                Store.same(row.get("resourceType"), 4) && String.valueOf(row.get("channel")).contains(req.paramOr("keyWord", ""))), req.page()));
        r.get("learn.example", "/api/cataList", req ->
                Json.obj("result", 1, "list", store.table("npAreas").where(row -> Store.same(row.get("type"), req.param("p1")))));
        r.post("content.example", "/api/upload/file", req -> {
            Map<String, Object> file = req.saveUpload();
            store.table("uploads").insert(Json.obj("puid", Accounts.puid(req), "type", req.param("type"), "showname",
                    req.paramOr("title", String.valueOf(file.get("name"))), "author", req.paramOr("author", ""),
                    "inserttime", System.currentTimeMillis(), "fileId", file.get("id")));
            return Envelope.ok("");
        });
        r.get("content.example", "/api/upload/records", req -> {
            List<Map<String, Object>> mine = store.table("uploads").where(row -> Store.same(row.get("puid"), Accounts.puid(req))
                    && Store.same(row.get("type"), req.param("type")));
            java.util.Collections.reverse(mine);
            return Envelope.msg(Json.obj("results", Store.page(mine, req.page(), 10), "totalCount", mine.size(),
                    "pageCount", (mine.size() + 9) / 10, "cpage", req.page(), "pageSize", 10));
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

    /** One page (20 a page, from 1) of content-centre channels: {result:1, pageIndex, totalPage, list}. */
    private static Map<String, Object> channels(List<Map<String, Object>> all, int page) {
        return Json.obj("result", 1, "pageIndex", page, "totalPage", (all.size() + 19) / 20, "list", Store.page(all, page, 20));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
