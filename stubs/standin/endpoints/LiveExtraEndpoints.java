// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * A live's own start and a YunShi replay's requests (a stand-in server part), on table lives {streamName, vdoid,
 * liveId, livestatus, description (the live's params as JSON text), viewerUrl, videoStartTime} that MediaEndpoints
 * reads, and table liveWatchers that its /liveAPI/updateOnlineCount keeps.
 * <ul>
 * <li>GET broadcast.example /apis/live/createLive?source&amp;sourceKey&amp;title (the broadcaster's start, after the
 * count-down): a new running live (livestatus 1) with its stream, vdoid, liveId and push address; {result:1,
 * data:{streamName, vdoid, liveId, pushUrl, liveTitle, ViewerName (the title), source, pullUrl}}.</li>
 * <li>GET broadcast.example /apis/live/watching/counts?streamName&amp;vdoid: {result:1, data: how many accounts
 * (puid) liveWatchers holds for the stream}; an unknown live: result -1.</li>
 * <li>GET broadcast.example /live/yunshi/get?infoId (the liveId): {result:1, data:{viewerUrl}} of that live; unknown: result 0.</li>
 * <li>GET broadcast.example /apis/live/put/watchMoment?liveId&amp;streamName&amp;watchMoment&amp;drag (a replay
 * watched as a task reports where it is): keeps watchMoment (seconds) in the live's description, which
 * /liveAPI/newLiveDetail hands back; {result:1}.</li>
 * <li>GET replay.example /liveAPI/selectLiveReplayTime?streamName: {videoStartTime} (seconds, 0 when not set) of that
 * live; unknown: 404.</li>
 * </ul>
 */
public final class LiveExtraEndpoints implements Endpoints {
    private static final String LIVES = "lives";

    @Override
    public void register(Routes r, Store store) {
        r.get("broadcast.example", "/apis/live/createLive", req -> {
            long id = store.nextId();
            String stream = "live" + id;
            Map<String, Object> params = Json.obj("streamName", stream, "vdoid", "v" + id, "liveId", String.valueOf(id),
                    "pushUrl", "rtmp://push.example/live/" + stream, "liveTitle", req.param("title"),
                    "ViewerName", req.param("title"), "source", req.param("source"),
                    "pullUrl", Json.obj("rtmpPullUrl", "rtmp://pull.example/live/" + stream));
            store.table(LIVES).insert(Json.obj("streamName", stream, "vdoid", "v" + id, "liveId", String.valueOf(id),
                    "livestatus", 1, "source", req.param("source"), "sourceKey", req.param("sourceKey"),
                    "description", Json.write(params)));
            return Envelope.data(params);
        });
        r.get("broadcast.example", "/apis/live/watching/counts", req -> {
            if (store.table(LIVES).findOne("streamName", req.param("streamName")) == null) {
                return Json.obj("result", -1);
            }
            Set<String> watching = new HashSet<>();
            for (Map<String, Object> w : store.table("liveWatchers").find("streamName", req.param("streamName"))) {
                watching.add(String.valueOf(w.get("puid")));
            }
            return Envelope.data(watching.size());
        });
        r.get("broadcast.example", "/live/yunshi/get", req -> {
            Map<String, Object> live = store.table(LIVES).findOne("liveId", req.param("infoId"));
            return live == null ? Envelope.error("直播不存在") : Envelope.data(Json.obj("viewerUrl", live.get("viewerUrl")));
        });
        r.get("broadcast.example", "/apis/live/put/watchMoment", req -> {
            Map<String, Object> live = store.table(LIVES).findOne("streamName", req.param("streamName"));
            if (live == null) {
                return Envelope.error("直播不存在");
            }
            Object text = live.get("description");
            Map<String, Object> description = text == null ? Json.obj() : Json.parseObject(String.valueOf(text));
            description.put("watchMoment", req.longParam("watchMoment", 0));
            store.table(LIVES).update(live.get("id"), Json.obj("description", Json.write(description)));
            return Envelope.data(null);
        });
        r.get("replay.example", "/liveAPI/selectLiveReplayTime", req -> {
            Map<String, Object> live = store.table(LIVES).findOne("streamName", req.param("streamName"));
            if (live == null) {
                return Reply.status(404, Envelope.error("直播不存在"));
            }
            Object start = live.get("videoStartTime");
            return Json.obj("videoStartTime", start == null ? 0 : start);
        });
    }
}
