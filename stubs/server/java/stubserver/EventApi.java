// Stand-in server for the app's backend (restfull.php API): the model's booked events, check in,
// check out, confirm/decline, event photos and receipts, photo delete.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the model's booked-event endpoints from the shared Store: register maps seven paths to
 * handlers, and each handler authenticates the token, reads request fields, and either returns
 * Json.ok or throws ApiError. The event lists keep the user's bookings whose event ends on or
 * after begin_date, or runs today, sort them by start, and build each reply with eventJson, which
 * fills seed gaps with defaults. Check-in needs the event password and an undeclined booking;
 * check-out also needs an active check-in and, when forceRecap is 1, a saved recap, and both add a
 * time record to the booking. Photo delete refuses the whole request if any id is not one of the
 * user's documents.
 */
final class EventApi extends Api {

    EventApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/userEvent/modelupcomingevents", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return events(r, false);
            }
        });
        routes.put("/api/userEvent/checkinevents", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return events(r, true);
            }
        });
        routes.put("/api/userEvent/checkin", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return checkIn(r);
            }
        });
        routes.put("/api/userEvent/checkout", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return checkOut(r);
            }
        });
        routes.put("/api/userEvent/saveModelConfirmationSelection", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return confirm(r);
            }
        });
        routes.put("/api/userEvent/saveModelUploadedImages", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return uploadImages(r);
            }
        });
        routes.put("/api/userEvent/deleteRecapPhotos", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return deletePhotos(r);
            }
        });
    }

    // --------------------------------------------------------------------------- events list

    /**
     * The user's booked events whose end is on or after begin_date (all when absent); with
     * todayOnly, the events running today (the check-in list).
     */
    private JsonObject events(Req r, boolean todayOnly) {
        Store.User u = auth(r);
        Calendar begin = null;
        String beginText = r.str("begin_date");
        if (!empty(beginText)) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(beginText.trim());
                begin = Calendar.getInstance();
                begin.setTime(d);
            } catch (ParseException e) {
                throw ApiError.invalid("begin_date must be yyyy-MM-dd.");
            }
        }
        Calendar todayStart = Store.dayStart(0);
        Calendar todayEnd = Store.dayStart(1);
        List<Store.Event> list = new ArrayList<>();
        for (Store.Booking b : store.bookings.values()) {
            if (!b.userId.equals(u.id)) {
                continue;
            }
            Store.Event e = store.events.get(b.eventId);
            if (e == null) {
                continue;
            }
            if (todayOnly) {
                if (e.start.before(todayEnd) && !e.end.before(todayStart)) {
                    list.add(e);
                }
            } else if (begin == null || !e.end.before(begin)) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Store.Event>() {
            @Override
            public int compare(Store.Event a, Store.Event b) {
                return a.start.compareTo(b.start);
            }
        });
        JsonArray array = new JsonArray();
        for (Store.Event e : list) {
            array.add(eventJson(e, u, store.booking(u, e.id), r));
        }
        return Json.ok(list.size() + " event(s)", Json.obj("userEvent", array));
    }

    JsonObject eventJson(Store.Event e, Store.User u, Store.Booking b, Req r) {
        JsonObject s = e.seed;
        String logo = Json.str(s, "customer_image", "");
        String name = Json.str(s, "ue_name", "");
        String city = Json.str(s, "ue_city", "");
        double lat = Double.parseDouble(Json.str(s, "ue_latitude", "0"));
        double lng = Double.parseDouble(Json.str(s, "ue_longitude", "0"));

        JsonArray times = new JsonArray();
        int slot = 0;
        for (JsonElement t : Json.array(s, "times")) {
            JsonObject to = t.getAsJsonObject();
            times.add(Json.obj("ed_id", e.id + "0" + (++slot), "ed_ue_id", e.id,
                    "ed_start_time", Json.str(to, "start"), "ed_end_time", Json.str(to, "end")));
        }

        JsonObject location = Json.obj("place", city, "state", Json.str(s, "ue_state", ""),
                "country", Json.str(s, "ue_country", ""), "lati", String.valueOf(lat), "longi", String.valueOf(lng),
                "lati_rad", String.valueOf(Math.toRadians(lat)), "longi_rad", String.valueOf(Math.toRadians(lng)),
                "city_id", Json.str(s, "city_id", ""), "county", Json.str(s, "county", ""), "city_status", "1");

        JsonArray images = new JsonArray();
        for (Store.Document d : store.documents(u.id, e.id)) {
            images.add(Json.obj("mrd_id", d.id, "mrd_document", d.file, "mrd_is_receipt", d.isReceipt));
        }

        JsonObject fb = Json.object(s, "facebookShareMessage");
        if (fb == null) {
            fb = Json.obj("fbBookedUpcomingEventsTitle", "I'm working at " + name,
                    "fbBookedUpcomingEventsDescription", name + " in " + city,
                    "fbBookedPastEventsTitle", "I worked at " + name,
                    "fbBookedPastEventsDescription", name + " in " + city,
                    "fbProfilePage", "http://" + r.host + "/models/" + Json.str(u.profile, "model_site_url", u.userName));
        }
        JsonObject tw = Json.object(s, "twitterShareMessage");
        if (tw == null) {
            tw = Json.obj("twitterBookedUpcomingEvents", "Working at " + name + " in " + city,
                    "twitterBookedPastEvents", "");
        }
        JsonObject influencer = Json.object(s, "influencerSpecificDetails");
        if (influencer == null) {
            influencer = Json.obj("industryType", "", "targetMarketGender", "", "targetMarketAgeRange", "",
                    "targetMarketWebsite", "", "typeOfPosts", new JsonArray());
        }

        return Json.obj(
                "ue_id", e.id,
                "ue_name", name,
                "ue_status", Json.str(s, "ue_status", "active"),
                "ue_post_datetime", Store.date("MM/dd/yyyy HH:mm:ss", e.posted.getTime()),
                "ue_start_date", Store.date("MM/dd/yyyy", e.start.getTime()),
                "ue_end_date", Store.date("MM/dd/yyyy HH:mm:ss", e.end.getTime()),
                "ue_street_address", Json.str(s, "ue_street_address", ""),
                "ue_venue", Json.str(s, "ue_venue", ""),
                "ue_city", city,
                "ue_state", Json.str(s, "ue_state", ""),
                "ue_country", Json.str(s, "ue_country", ""),
                "ue_zipcode", Json.str(s, "ue_zipcode", ""),
                "ue_rf_id", e.rfId,
                "ue_check_in", b != null && !b.checkIns.isEmpty() ? 1 : 0,
                "ue_check_in_password", e.password,
                "ue_force_recap_on_checkout", e.forceRecap,
                "ue_is_checked_in", b != null && b.checkedIn ? 1 : 0,
                "ue_latitude", lat,
                "ue_longitude", lng,
                "ue_additional_details", Json.str(s, "ue_additional_details", ""),
                "ue_enable_map", Json.integer(s, "ue_enable_map", 0),
                "ue_talent_role", Json.str(s, "ue_talent_role", ""),
                "eventtime", times,
                "location", location,
                "customer_image_url", logo.isEmpty() ? "" : r.filesBase() + logo,
                "instructions", Json.str(s, "instructions", ""),
                "booking_manager", Json.str(s, "booking_manager", ""),
                "onsite_contact", Json.str(s, "onsite_contact", ""),
                "require_recap", Json.bool(s, "require_recap", false),
                "images", images,
                "confirmation_status", b != null && b.confirmed,
                "facebookShareMessage", fb,
                "twitterShareMessage", tw,
                "hasToTakeTests", !store.openTests(u, e.id, 1).isEmpty(),
                "eventRate", Json.str(s, "eventRate", ""),
                "ratingIsRequired", b != null && b.ratingRequired,
                "isInfluencer", Json.bool(s, "isInfluencer", false),
                "influencerSpecificDetails", influencer);
    }

    // -------------------------------------------------------------------- check in and out

    private JsonObject checkIn(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "checkInUeId", "Event");
        Store.Booking b = booked(u, eventId);
        Store.Event e = store.events.get(eventId);
        if (b.declined) {
            throw ApiError.invalid("You declined this event.");
        }
        if (!e.password.equals(r.str("checkInPassword", "").trim())) {
            throw ApiError.invalid("Wrong check-in password for this event.");
        }
        if (b.checkedIn) {
            return Json.ok("Already checked in", Json.obj("checkInTime", lastTime(b, "checkin")));
        }
        String time = record(b, "checkin", r);
        b.checkedIn = true;
        return Json.ok("Checked in", Json.obj("checkInTime", time));
    }

    private JsonObject checkOut(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "checkInUeId", "Event");
        Store.Booking b = booked(u, eventId);
        Store.Event e = store.events.get(eventId);
        if (!e.password.equals(r.str("checkInPassword", "").trim())) {
            throw ApiError.invalid("Wrong check-in password for this event.");
        }
        if (!b.checkedIn) {
            throw ApiError.invalid("You are not checked in to this event.");
        }
        if (e.forceRecap == 1 && !b.recapSaved) {
            throw ApiError.invalid("Please fill in the recap before checking out.");
        }
        String time = record(b, "checkout", r);
        b.checkedIn = false;
        return Json.ok("Checked out", Json.obj("checkInTime", lastTime(b, "checkin"), "checkOutTime", time));
    }

    /** Adds a check-in or check-out record (time now, the request's place) and returns its time. */
    private static String record(Store.Booking b, String type, Req r) {
        String time = Store.now();
        b.checkIns.add(Json.obj("type", type, "time", time, "latitude", r.str("latitude", ""),
                "longitude", r.str("longitude", ""), "savedTime", r.str("checkInSavedTime", "")));
        return time;
    }

    private static String lastTime(Store.Booking b, String type) {
        String t = "";
        for (JsonObject o : b.checkIns) {
            if (type.equals(Json.str(o, "type"))) {
                t = Json.str(o, "time", "");
            }
        }
        return t;
    }

    private JsonObject confirm(Req r) {
        Store.User u = auth(r);
        Store.Booking b = booked(u, required(r, "ue_id", "Event"));
        String choice = required(r, "model_confirms", "Your choice");
        if (choice.equals("1")) {
            b.confirmed = true;
            b.declined = false;
            return Json.ok("Thank you for confirming this event.");
        }
        if (choice.equals("0")) {
            b.confirmed = false;
            b.declined = true;
            return Json.ok("Your booking manager was told that you cannot attend this event.");
        }
        throw ApiError.invalid("model_confirms must be 1 or 0.");
    }

    // --------------------------------------------------------------------- photos, receipts

    private JsonObject uploadImages(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "ue_id", "Event");
        if (booked(u, eventId).declined) {
            throw ApiError.invalid("You declined this event.");
        }
        int receipt = "1".equals(r.str("isReceipt", "0").trim()) ? 1 : 0;
        JsonArray ids = new JsonArray();
        for (Req.Part p : r.files) {
            if (p.data.length == 0) {
                continue;
            }
            Store.Document d = store.addDocument(u, eventId, p, receipt, "event");
            ids.add(Json.obj(p.name, d.id));
        }
        String what = receipt == 1 ? "receipt(s)" : "photo(s)";
        return Json.ok(ids.size() + " " + what + " saved", ids);
    }

    private JsonObject deletePhotos(Req r) {
        Store.User u = auth(r);
        JsonElement ids = r.params.get("photoIds");
        if (ids != null && ids.isJsonPrimitive()) {
            JsonObject wrapped = Json.parseObject("{\"a\":" + ids.getAsString() + "}");
            ids = wrapped == null ? null : wrapped.get("a");
        }
        if (ids == null || !ids.isJsonArray()) {
            throw ApiError.invalid("photoIds is required.");
        }
        List<String> wanted = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            if (id != null && !id.isJsonNull()) {
                wanted.add(id.getAsString().replace("internal_", ""));
            }
        }
        // An id that is not one of the user's photos (never stored, or deleted already) refuses
        // the whole request; null ids (photos never uploaded) have nothing to delete here.
        for (String id : wanted) {
            if (!ownDocument(u, id)) {
                throw ApiError.notFound("Photo not found.");
            }
        }
        int deleted = 0;
        Iterator<Store.Document> it = store.documents.iterator();
        while (it.hasNext()) {
            Store.Document d = it.next();
            if (d.userId.equals(u.id) && wanted.contains(d.id)) {
                it.remove();
                store.uploads.remove("report_document/" + d.file);
                deleted++;
            }
        }
        return Json.ok(deleted == 1 ? "Photo deleted" : deleted + " photos deleted", Json.obj("deleted", deleted));
    }

    private boolean ownDocument(Store.User u, String id) {
        for (Store.Document d : store.documents) {
            if (d.userId.equals(u.id) && d.id.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
