// Stand-in server for the app's backend (restfull.php API): base of the handler groups.
package stubserver;

import java.util.Map;

/** A group of endpoints working on the shared store. */
abstract class Api {

    final Store store;

    Api(Store store) {
        this.store = store;
    }

    /** Puts each endpoint path (as in ServerRequest.getServerRequestName) with its handler. */
    abstract void register(Map<String, StubServer.Handler> routes);

    /** The user of the request's token; an unknown or missing token answers errorCode 401. */
    Store.User auth(Req r) {
        Store.User u = store.userOfToken(r.token());
        if (u == null) {
            throw ApiError.unauthorized();
        }
        return u;
    }

    static String required(Req r, String key, String label) {
        String v = r.str(key);
        if (empty(v)) {
            throw ApiError.invalid(label + " is required.");
        }
        return v.trim();
    }

    /** The user's booking for the event; none (or an unknown event) answers errorCode 404. */
    Store.Booking booked(Store.User u, String eventId) {
        Store.Booking b = store.booking(u, eventId);
        if (b == null || !store.events.containsKey(eventId)) {
            throw ApiError.notFound("You are not booked for this event.");
        }
        return b;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
