// Stand-in server for the app's backend (restfull.php API): opportunities (apply/decline) and
// model tests (questions, grading against stored answers, attempts).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers four routes over the shared store: the user's invitations listed as opportunities,
 * applying to or declining one, the tests still open for a job, and grading submitted answers. An
 * opportunity's status follows its selection, the event's open flag and start day, and preTests
 * over the job's tests with afterBooking 0. Applying is refused until the event is available and
 * those tests are all passed. Submitting grades each answered test against its seed's "correct"
 * values, counts the attempt, records its history and reports the lowest graded percent. The
 * modelTests route turns an ApiError into a reply whose "success" is the string "false".
 */
final class JobApi extends Api {

    static final String RESPOND = "Please respond";
    static final String TEST_REQUIRED = "Required test to apply";
    static final String APPLIED = "Booked";
    static final String GONE = "No longer available";

    JobApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/userEvent/getModelOpportunities", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return opportunities(r);
            }
        });
        routes.put("/api/userEvent/saveModelOpportunitySelection", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return select(r);
            }
        });
        routes.put("/api/userEvent/modelTests", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                // The test screen shows a failure only for the string "false" (its own check).
                try {
                    return tests(r);
                } catch (ApiError e) {
                    JsonObject reply = Json.fail(e.code, e.getMessage());
                    reply.addProperty("success", "false");
                    return reply;
                }
            }
        });
        routes.put("/api/userEvent/saveModelTests", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return submit(r);
            }
        });
    }

    // -------------------------------------------------------------------------- opportunities

    private boolean available(Store.Event e) {
        return e.open && !e.start.before(Store.dayStart(0));
    }

    /** Pre-application tests of the job: "passed" all, "open" some still to take, "failed" out. */
    private String preTests(Store.User u, Store.Event e) {
        boolean open = false;
        boolean failed = false;
        for (Store.Test t : store.tests.values()) {
            if (!t.eventIds.contains(e.id) || t.afterBooking != 0) {
                continue;
            }
            Store.Attempt a = store.attempt(u, t);
            if (!"passed".equals(a.status)) {
                if (store.attemptsLeft(t, a) > 0) {
                    open = true;
                } else {
                    failed = true;
                }
            }
        }
        return open ? "open" : failed ? "failed" : "passed";
    }

    private JsonObject opportunities(Req r) {
        Store.User u = auth(r);
        JsonArray list = new JsonArray();
        for (Store.Invitation inv : store.invitations.values()) {
            Store.Event e = store.events.get(inv.eventId);
            if (!inv.userId.equals(u.id) || e == null || inv.selection.equals("Declined")
                    || store.booking(u, e.id) != null) {
                continue;
            }
            String status;
            String action;
            if (inv.selection.equals("Pending")) {
                status = APPLIED;
                action = "applied";
            } else if (!available(e)) {
                status = GONE;
                action = "none";
            } else {
                String tests = preTests(u, e);
                if (tests.equals("open")) {
                    status = TEST_REQUIRED;
                    action = "takeTest";
                } else if (tests.equals("failed")) {
                    status = GONE;
                    action = "none";
                } else {
                    status = RESPOND;
                    action = "apply";
                }
            }
            list.add(opportunityJson(e, status, action, r));
        }
        return Json.ok(list.size() + " opportunities", Json.obj("model_opportunities", list));
    }

    private JsonObject opportunityJson(Store.Event e, String status, String action, Req r) {
        JsonObject s = e.seed;
        String logo = Json.str(s, "customer_image", "");
        JsonArray dates = new JsonArray();
        JsonArray times = Json.array(s, "times");
        JsonObject slot = times.size() > 0 ? times.get(0).getAsJsonObject() : new JsonObject();
        Calendar day = (Calendar) e.start.clone();
        int n = 0;
        while (!day.after(e.end) && n < 60) {
            dates.add(Json.obj("ed_id", e.id + "0" + (++n), "ed_date", Store.date("MM/dd/yyyy", day.getTime()),
                    "ed_start_time", Json.str(slot, "start", ""), "ed_end_time", Json.str(slot, "end", "")));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return Json.obj(
                "ue_id", e.id,
                "ue_name", Json.str(s, "ue_name", ""),
                "ue_status", e.open ? "1" : "0",
                "ue_post_datetime", Store.date("yyyy-MM-dd HH:mm:ss", e.posted.getTime()),
                "ue_start_date", Store.date("MM/dd/yyyy", e.start.getTime()),
                "ue_end_date", Store.date("MM/dd/yyyy", e.end.getTime()),
                "ue_street_address", Json.str(s, "ue_street_address", ""),
                "ue_city", Json.str(s, "ue_city", ""),
                "ue_state", Json.str(s, "ue_state", ""),
                "ue_country", Json.str(s, "ue_country", ""),
                "ue_zipcode", Json.str(s, "ue_zipcode", ""),
                "ue_rf_id", e.rfId,
                "ue_check_in", 0,
                "ue_check_in_password", "",
                "ue_additional_details", Json.str(s, "ue_additional_details", ""),
                "ue_enable_map", Json.integer(s, "ue_enable_map", 0),
                "ue_is_checked_in", false,
                "ue_latitude", Double.parseDouble(Json.str(s, "ue_latitude", "0")),
                "ue_longitude", Double.parseDouble(Json.str(s, "ue_longitude", "0")),
                "actionItem", Json.obj("type", action),
                "scheduledDates", dates,
                "ue_talent_role", Json.str(s, "ue_talent_role", ""),
                "customer_image_url", logo.isEmpty() ? "" : r.filesBase() + logo,
                "ai_url_name", Json.str(s, "ai_url_name", ""),
                "rateText", Json.str(s, "rateText", Json.str(s, "eventRate", "")),
                "statusText", status,
                "rateAdjustments", Json.array(s, "rateAdjustments").deepCopy(),
                "location", Json.obj("place", Json.str(s, "ue_city", "")),
                "hasToTakePushUniversity", Json.bool(s, "hasToTakePushUniversity", false),
                "isInfluencer", Json.bool(s, "isInfluencer", false));
    }

    private JsonObject select(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "ue_id", "Opportunity");
        Store.Invitation inv = store.invitation(u, eventId);
        Store.Event e = store.events.get(eventId);
        if (inv == null || e == null) {
            throw ApiError.notFound("This opportunity is not available to you.");
        }
        String status = required(r, "am_status", "Your choice");
        if (status.equalsIgnoreCase("Declined")) {
            inv.selection = "Declined";
            inv.selectedAt = Store.now();
            return Json.ok("You declined this opportunity.");
        }
        if (!status.equalsIgnoreCase("Pending")) {
            throw ApiError.invalid("am_status must be Pending or Declined.");
        }
        if (!available(e)) {
            throw ApiError.invalid("This opportunity is no longer available.");
        }
        if (!preTests(u, e).equals("passed")) {
            throw ApiError.invalid("Please take the required test before applying.");
        }
        inv.selection = "Pending";
        inv.selectedAt = Store.now();
        return Json.ok("Thank you for applying. Your booking manager will contact you.");
    }

    // ----------------------------------------------------------------------------------- tests

    /** The request's ue_id: a job the user is booked for or invited to; any other answers 404. */
    private String knownJob(Store.User u, Req r) {
        String eventId = required(r, "ue_id", "Job");
        if (!store.events.containsKey(eventId)
                || (store.booking(u, eventId) == null && store.invitation(u, eventId) == null)) {
            throw ApiError.notFound("No tests found for this job.");
        }
        return eventId;
    }

    private JsonObject tests(Req r) {
        Store.User u = auth(r);
        String eventId = knownJob(u, r);
        Integer afterBooking = null;
        String rab = r.str("required_after_booking");
        if (!empty(rab)) {
            afterBooking = "0".equals(rab.trim()) ? 0 : 1;
        }
        List<Store.Test> list = store.openTests(u, eventId, afterBooking);
        if (list.isEmpty()) {
            throw ApiError.notFound("There is no test left to take for this job.");
        }
        JsonArray tests = new JsonArray();
        for (Store.Test t : list) {
            tests.add(testJson(u, t, r));
        }
        return Json.obj("success", true, "message", list.size() + " test(s)", "tests", tests);
    }

    private JsonObject testJson(Store.User u, Store.Test t, Req r) {
        JsonObject s = t.seed;
        // A video in the seed is a file served by the stand-in, shown through an iframe.
        String video = Json.str(s, "ct_video", "");
        String videoFrame = video.isEmpty() ? "" : "<iframe src=\"" + r.filesBase() + video
                + "\" width=\"640\" height=\"360\" allowfullscreen></iframe>";
        Store.Attempt a = store.attempt(u, t);
        JsonArray questions = new JsonArray();
        for (JsonElement q : Json.array(s, "questions")) {
            JsonObject qo = q.getAsJsonObject();
            // The correct answers stay on the server.
            questions.add(Json.obj("id", Json.str(qo, "id"), "question", Json.str(qo, "question", ""),
                    "type", Json.str(qo, "type", "text"), "options", Json.array(qo, "options").deepCopy()));
        }
        return Json.obj(
                "mt_id", u.id + t.id,
                "mt_user_id", u.id,
                "mt_ct_id", t.id,
                "mt_status", a.status,
                "mt_date", a.date,
                "mt_percent", a.percent,
                "mt_questions", "",
                "mt_attempts_left", store.attemptsLeft(t, a),
                "ct_id", t.id,
                "ct_user_id", Json.str(s, "ct_user_id", "1"),
                "ct_name", Json.str(s, "ct_name", ""),
                "ct_products", Json.integer(s, "ct_products", 0),
                "ct_type", t.graded ? 1 : 0,
                "ct_percentage", t.passPercent,
                "ct_video_url", videoFrame,
                "video_referrer", Json.str(s, "video_referrer", ""),
                "ct_created_by_admin", 1,
                "ct_after_booking", t.afterBooking,
                "ct_allowed_fails", t.allowedFails,
                "ct_banner", Json.str(s, "ct_banner", ""),
                "questions", questions);
    }

    /** Answers of one question: the text, the chosen option, or the checked options. */
    private static List<String> answerOf(Req r, String questionId) {
        List<String> values = new ArrayList<>();
        String plain = r.str("answer_" + questionId);
        String multi = r.str("answer_" + questionId + "[]");
        if (multi != null) {
            // "{'0':'Red','1':'Green'}" in the order the options were ticked.
            Matcher m = Pattern.compile("'\\d+':'(.*?)'(?=,'\\d+':|\\s*\\}\\s*$)").matcher(multi.trim());
            while (m.find()) {
                values.add(m.group(1));
            }
            if (values.isEmpty()) {
                JsonObject o = Json.parseObject(multi);
                if (o != null) {
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        values.add(e.getValue().getAsString());
                    }
                }
            }
        } else if (plain != null) {
            values.add(plain);
        }
        return values;
    }

    private JsonObject submit(Req r) {
        Store.User u = auth(r);
        String eventId = knownJob(u, r);
        List<Store.Test> open = store.openTests(u, eventId, null);
        List<Store.Test> answered = new ArrayList<>();
        for (Store.Test t : open) {
            for (JsonElement q : Json.array(t.seed, "questions")) {
                String id = Json.str(q.getAsJsonObject(), "id");
                if (!answerOf(r, id).isEmpty()) {
                    answered.add(t);
                    break;
                }
            }
        }
        if (answered.isEmpty()) {
            for (Store.Test t : open) {
                if ("1".equals(r.str("showAll")) || t.afterBooking == 0) {
                    answered.add(t);
                }
            }
        }
        if (answered.isEmpty()) {
            throw ApiError.invalid("There is no test to submit for this job.");
        }

        boolean graded = false;
        boolean allPassed = true;
        int lowestPercent = 100;
        int remaining = Integer.MAX_VALUE;
        int remainingFailed = Integer.MAX_VALUE;
        for (Store.Test t : answered) {
            Store.Attempt a = store.attempt(u, t);
            Map<String, Object> given = new LinkedHashMap<>();
            int gradedQuestions = 0;
            int correct = 0;
            for (JsonElement q : Json.array(t.seed, "questions")) {
                JsonObject qo = q.getAsJsonObject();
                String id = Json.str(qo, "id");
                List<String> values = answerOf(r, id);
                given.put(id, values);
                if (t.graded && qo.has("correct")) {
                    gradedQuestions++;
                    if (isCorrect(qo, values)) {
                        correct++;
                    }
                }
            }
            a.used++;
            a.date = Store.date("yyyy-MM-dd", new Date());
            int percent = gradedQuestions == 0 ? 100 : Math.round(100f * correct / gradedQuestions);
            boolean passed = !t.graded || percent >= t.passPercent;
            a.percent = percent;
            a.status = passed ? "passed" : "failed";
            a.history.add(Json.obj("answers", given, "percent", percent, "status", a.status, "time", Store.now()));
            if (t.graded) {
                graded = true;
                lowestPercent = Math.min(lowestPercent, percent);
                remaining = Math.min(remaining, store.attemptsLeft(t, a));
            }
            if (!passed) {
                allPassed = false;
                remainingFailed = Math.min(remainingFailed, store.attemptsLeft(t, a));
            }
        }
        String result = allPassed ? "passed" : "failed";
        int left = !allPassed ? remainingFailed : remaining == Integer.MAX_VALUE ? 0 : remaining;
        String message = allPassed ? "Test passed" : "Test failed with " + lowestPercent + "%";
        return Json.obj("success", true, "message", message,
                "gradedTest", graded ? "1" : "0",
                "result", result,
                "percent", String.valueOf(graded ? lowestPercent : 100),
                "remainingAttempts", String.valueOf(left));
    }

    private static boolean isCorrect(JsonObject question, List<String> values) {
        JsonElement c = question.get("correct");
        if (c.isJsonArray()) {
            Set<String> want = new HashSet<>();
            for (JsonElement x : c.getAsJsonArray()) {
                want.add(x.getAsString().trim().toLowerCase(Locale.US));
            }
            Set<String> got = new HashSet<>();
            for (String v : values) {
                got.add(v.trim().toLowerCase(Locale.US));
            }
            return want.equals(got);
        }
        return values.size() == 1 && values.get(0).trim().equalsIgnoreCase(c.getAsString().trim());
    }
}
