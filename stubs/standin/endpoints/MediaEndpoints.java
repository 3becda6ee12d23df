// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.StompFront;
import standin.server.Store;

/**
 * Media part (screen-cast, lessons, live): the classroom screen's side of the STOMP link (standin.server.StompFront).
 * POST /standin/stomp/send {destination, body} delivers a message to the app's subscriptions, as the screen would.
 */
public final class MediaEndpoints implements Endpoints {
    @Override
    public void register(Routes r, Store store) {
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
}
