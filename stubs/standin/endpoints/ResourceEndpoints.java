// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Resource part (home page, collections, cloud disk, attendance, check-in).
 * <ul>
 * <li>Seat check-in: GET mobilelearn.coursehub.example /reserve/verify?code checks in the reservation of table
 * seatReservations whose code it is ({result:1, msg:"signed"}, and the record's signed turns 1); an unknown
 * code or one already checked in is refused (result 0 with the reason). A test seeds the table.</li>
 * </ul>
 */
public final class ResourceEndpoints implements Endpoints {
    private static final String LEARN = "mobilelearn.coursehub.example";

    @Override
    public void register(Routes r, Store store) {
        r.get(LEARN, "/reserve/verify", req -> {
            String code = req.param("code");
            Map<String, Object> reservation = code == null ? null : store.table("seatReservations").findOne("code", code);
            if (reservation == null) {
                return Envelope.error("no reservation for this code");
            }
            if (Store.same(reservation.get("signed"), 1)) {
                return Envelope.error("already checked in");
            }
            store.table("seatReservations").update(reservation.get("id"), Json.obj("signed", 1));
            return Envelope.ok("signed");
        });
    }
}
