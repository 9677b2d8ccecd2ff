// Stand-in server for the app's backend (restfull.php API): recaps (questions, stored answers,
// photos), model ratings, platforms, custom labels, app feedback, W9 form and user agreement.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves recaps, ratings, feedback, platforms, custom labels, the W-9 form and the user agreement,
 * each handler first resolving the user through auth. Recap questions come from store.recapForms
 * by the event's rfId. saveRecap checks every answer against its question type and options:
 * checkbox picks are joined by "||", percentage shares must total 100, and barchart values must be
 * non-negative whole numbers. It stores answers only after all of them pass, then keeps non-empty
 * uploaded parts as recap photos. The W-9 reply shows the SSN as its last four digits, and
 * saveWorkForm accepts that masked form back as the stored number.
 */
final class RecapApi extends Api {

    RecapApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/userEvent/recapEvent", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return recap(r);
            }
        });
        routes.put("/api/userEvent/recapEventSave", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return saveRecap(r);
            }
        });
        routes.put("/api/userEvent/saveModelRating", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return saveRating(r);
            }
        });
        routes.put("/api/userEvent/getModelFeedback", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return rating(r);
            }
        });
        routes.put("/api/userEvent/getPlatforms", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                auth(r);
                return Json.ok("Platforms", store.platforms.deepCopy());
            }
        });
        routes.put("/api/userEvent/getCustomLabels", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                auth(r);
                JsonArray labels = new JsonArray();
                labels.add(Json.copy(store.customLabels));
                return Json.ok("Custom labels", labels);
            }
        });
        routes.put("/api/userEvent/saveModelFeedback", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return saveFeedback(r);
            }
        });
        StubServer.Handler form = new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return w9Form(r);
            }
        };
        routes.put("/api/userEvent/getUserAgreementAndWorkForm", form);
        routes.put("/api/userEvent/getUserAgreementAndWorkForm2", form);
        routes.put("/api/userEvent/saveWorkForm", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return saveWorkForm(r);
            }
        });
        routes.put("/api/userEvent/saveUserAgreement", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return saveAgreement(r);
            }
        });
    }

    // ---------------------------------------------------------------------------------- recap

    private JsonArray questions(String rfId) {
        JsonArray out = new JsonArray();
        JsonArray form = rfId == null ? null : store.recapForms.get(rfId);
        if (form == null) {
            return out;
        }
        for (JsonElement q : form) {
            JsonObject o = q.getAsJsonObject();
            out.add(Json.obj(
                    "rq_id", Json.str(o, "rq_id"),
                    "rq_rf_id", rfId,
                    "rq_question", Json.str(o, "rq_question", ""),
                    "rq_question_type", Json.str(o, "rq_question_type", "text"),
                    "rq_options", Json.str(o, "rq_options", ""),
                    "rq_question_report_type", Json.str(o, "rq_question_report_type", "general")));
        }
        return out;
    }

    /** Questions of the event's report form, the user's stored answers and recap photos. */
    private JsonObject recap(Req r) {
        Store.User u = auth(r);
        String eventId = r.str("ue_id");
        String rfId;
        if (!empty(eventId)) {
            booked(u, eventId);
            rfId = store.events.get(eventId).rfId;
        } else {
            rfId = r.str("ue_rf_id");
        }
        JsonArray questions = questions(rfId);
        JsonArray answers = new JsonArray();
        JsonArray images = new JsonArray();
        if (!empty(eventId)) {
            for (JsonElement q : questions) {
                JsonObject qo = q.getAsJsonObject();
                String answer = store.recapAnswers.get(Store.key(u.id, eventId, Json.str(qo, "rq_id")));
                if (answer != null) {
                    answers.add(Json.obj("ma_rq_id", Json.str(qo, "rq_id"), "ma_ue_id", eventId,
                            "ma_model_user_id", u.id, "rq_question", Json.str(qo, "rq_question"),
                            "ma_answer", answer));
                }
            }
            for (Store.Document d : store.documents(u.id, eventId)) {
                if (d.isReceipt == 0) {
                    images.add(Json.obj("mrd_id", d.id, "mrd_document", d.file, "mrd_is_receipt", 0));
                }
            }
        }
        return Json.ok("Recap", Json.obj("questions", questions, "answers", answers, "images", images));
    }

    /**
     * Stores one answer per question in the format the recap screen reads back: text as is,
     * radio/select the option, checkbox "A||B", percentage "A|||40%%%B|||60" (option order),
     * barchart the number. New photos (parts upload_document1..N) become recap photos.
     */
    private JsonObject saveRecap(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "ue_id", "Event");
        Store.Booking b = booked(u, eventId);
        JsonObject answer = Json.object(r.params, "answer");
        if (answer == null) {
            answer = Json.parseObject(r.str("answer"));
        }
        if (answer == null) {
            answer = new JsonObject();
        }
        JsonArray questions = questions(store.events.get(eventId).rfId);

        // Checkbox answers come as {"0":..,"1":..} under every checkbox id, in the order of the
        // checkbox questions that have an answer.
        List<String> checkboxIds = new ArrayList<>();
        for (JsonElement q : questions) {
            JsonObject qo = q.getAsJsonObject();
            if ("checkbox".equals(Json.str(qo, "rq_question_type")) && answer.has(Json.str(qo, "rq_id"))) {
                checkboxIds.add(Json.str(qo, "rq_id"));
            }
        }

        Map<String, String> toStore = new LinkedHashMap<>();
        for (JsonElement q : questions) {
            JsonObject qo = q.getAsJsonObject();
            String id = Json.str(qo, "rq_id");
            if (!answer.has(id)) {
                continue;
            }
            String type = Json.str(qo, "rq_question_type", "text");
            String title = Json.str(qo, "rq_question", "");
            List<String> options = options(qo);
            JsonElement value = answer.get(id);
            String stored;
            if (type.equals("percentage")) {
                stored = percentage(title, options, value);
            } else if (type.equals("checkbox")) {
                stored = checkbox(title, options, value, checkboxIds.indexOf(id));
            } else {
                stored = Json.str(answer, id, "").trim();
                if ((type.equals("radio") || type.equals("select")) && !stored.isEmpty() && !options.contains(stored)) {
                    throw ApiError.invalid("\"" + title + "\": " + stored + " is not one of the choices.");
                }
                if (type.equals("barchart") && !stored.isEmpty()) {
                    try {
                        if (Integer.parseInt(stored) < 0) {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException e) {
                        throw ApiError.invalid("\"" + title + "\": the value must be a whole number.");
                    }
                }
            }
            toStore.put(id, stored);
        }

        for (Map.Entry<String, String> e : toStore.entrySet()) {
            store.recapAnswers.put(Store.key(u.id, eventId, e.getKey()), e.getValue());
        }
        JsonArray images = new JsonArray();
        for (Req.Part p : r.files) {
            if (p.data.length > 0) {
                Store.Document d = store.addDocument(u, eventId, p, 0, "recap");
                images.add(Json.obj(p.name, d.id));
            }
        }
        b.recapSaved = true;
        return Json.ok("Recap saved", Json.obj("images", images, "answers", toStore.size()));
    }

    private static List<String> options(JsonObject question) {
        String o = Json.str(question, "rq_options", "");
        if (o.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(o.split("\\|\\|", -1)));
    }

    private static String percentage(String title, List<String> options, JsonElement value) {
        JsonObject given = value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
        if (given == null && value != null && value.isJsonPrimitive()) {
            // Already in the stored form "A|||40%%%B|||60".
            given = new JsonObject();
            for (String seg : value.getAsString().split("%%%")) {
                String[] pair = seg.split("\\|\\|\\|");
                if (pair.length == 2) {
                    given.addProperty(pair[0], pair[1]);
                }
            }
        }
        if (given == null || given.size() == 0) {
            return "";
        }
        int total = 0;
        StringBuilder sb = new StringBuilder();
        for (String option : options) {
            String v = Json.str(given, option, "0").replaceAll("[^0-9]", "");
            int n = v.isEmpty() ? 0 : Integer.parseInt(v);
            total += n;
            if (sb.length() > 0) {
                sb.append("%%%");
            }
            sb.append(option).append("|||").append(n);
        }
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            if (!options.contains(e.getKey())) {
                throw ApiError.invalid("\"" + title + "\": unknown choice " + e.getKey() + ".");
            }
        }
        if (total != 100) {
            throw ApiError.invalid("\"" + title + "\". The values must sum a total of 100%.");
        }
        return sb.toString();
    }

    private static String checkbox(String title, List<String> options, JsonElement value, int index) {
        String text = "";
        if (value != null && value.isJsonObject()) {
            JsonObject o = value.getAsJsonObject();
            String byIndex = Json.str(o, String.valueOf(Math.max(index, 0)));
            if (byIndex == null && o.size() > 0) {
                byIndex = Json.str(o, o.keySet().iterator().next());
            }
            text = byIndex == null ? "" : byIndex;
        } else if (value != null && value.isJsonPrimitive()) {
            text = value.getAsString();
        }
        StringBuilder sb = new StringBuilder();
        for (String part : text.split("\\|\\|")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            if (!options.contains(p)) {
                throw ApiError.invalid("\"" + title + "\": " + p + " is not one of the choices.");
            }
            if (sb.length() > 0) {
                sb.append("||");
            }
            sb.append(p);
        }
        return sb.toString();
    }

    // -------------------------------------------------------------------------------- rating

    private JsonObject saveRating(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "ue_id", "Event");
        booked(u, eventId);
        double agent = number(r, "booking_agent_rating", 0, 5);
        double agency = number(r, "push_agency_rating", 0, 10);
        store.ratings.put(Store.key(u.id, eventId), Json.obj(
                "feedback", r.str("feedback", ""), "booking_agent_rating", agent,
                "push_agency_rating", agency, "saved", Store.now()));
        return Json.ok("Thank you for your rating!");
    }

    private static double number(Req r, String key, double min, double max) {
        String v = r.str(key);
        if (empty(v)) {
            return 0;
        }
        try {
            double d = Double.parseDouble(v.trim());
            if (d < min || d > max) {
                throw ApiError.invalid(key + " must be between " + (int) min + " and " + (int) max + ".");
            }
            return d;
        } catch (NumberFormatException e) {
            throw ApiError.invalid(key + " must be a number.");
        }
    }

    private JsonObject rating(Req r) {
        Store.User u = auth(r);
        String eventId = required(r, "ue_id", "Event");
        booked(u, eventId);
        JsonObject saved = store.ratings.get(Store.key(u.id, eventId));
        String feedback = saved == null ? "" : Json.str(saved, "feedback", "");
        int agent = saved == null ? 0 : (int) Math.floor(Double.parseDouble(Json.str(saved, "booking_agent_rating", "0")));
        int agency = saved == null ? 0 : (int) Math.floor(Double.parseDouble(Json.str(saved, "push_agency_rating", "0")));
        return Json.obj("success", true, "message", feedback,
                "ratingForBookingAgent", agent, "ratingForPushAgency", agency);
    }

    // ------------------------------------------------------------------------------ feedback

    private JsonObject saveFeedback(Req r) {
        Store.User u = auth(r);
        String message = r.str("message", "").trim();
        if (message.isEmpty()) {
            throw ApiError.invalid("Please write your feedback.");
        }
        String eventId = r.str("ue_id");
        if (!empty(eventId)) {
            booked(u, eventId);
        }
        store.feedback.add(Json.obj("user_id", u.id, "ue_id", eventId == null ? "" : eventId,
                "message", message, "time", Store.now()));
        return Json.ok("Thank you for your feedback!");
    }

    // ------------------------------------------------------------------------ W9, agreement

    private JsonObject w9Form(Req r) {
        Store.User u = auth(r);
        JsonObject wf = u.workForm;
        JsonObject p = u.profile;
        String ssn = maskedSsn(u);
        JsonObject model = Json.obj(
                "model_fname", Json.str(wf, "model_fname", Json.str(p, "model_fname", "")),
                "model_lname", Json.str(wf, "model_lname", Json.str(p, "model_lname", "")),
                "model_address", Json.str(wf, "model_address", Json.str(p, "model_address", "")),
                "model_state", Json.str(wf, "model_state", Json.str(p, "model_state", "")),
                "model_city2", Json.str(wf, "model_city2", Json.str(p, "model_city2", "")),
                "model_zipcode", Json.str(wf, "model_zipcode", Json.str(p, "model_zipcode", "")),
                "model_social_number", ssn,
                "model_company_name", Json.str(wf, "model_company_name", ""),
                "model_company_number", Json.str(wf, "model_company_number", ""),
                "model_certification_option2", Json.integer(wf, "model_certification_option2", 0),
                "model_agreement", u.agreement);
        JsonObject workForm = Json.copy(Json.object(store.w9, "workForm"));
        workForm.add("model", model);
        JsonArray agreement = Json.array(store.w9, "userAgreement");
        return Json.ok("W9 form", Json.obj("userAgreement", agreement.deepCopy(),
                "workForm", workForm));
    }

    private static String maskedSsn(Store.User u) {
        return u.ssn.length() >= 4 ? "*****" + u.ssn.substring(u.ssn.length() - 4) : "";
    }

    private JsonObject saveWorkForm(Req r) {
        Store.User u = auth(r);
        String[][] fields = {{"model_fname", "First name"}, {"model_lname", "Last name"},
                {"model_address", "Street address"}, {"model_city2", "City"}, {"model_state", "State"},
                {"model_zipcode", "Zip code"}};
        JsonObject wf = new JsonObject();
        for (String[] f : fields) {
            wf.addProperty(f[0], required(r, f[0], f[1]));
        }
        // The form shows the stored number masked; sent back unchanged it keeps the stored one.
        String sent = r.str("model_social_number", "");
        String ssn = !u.ssn.isEmpty() && sent.equals(maskedSsn(u)) ? u.ssn : sent.replaceAll("[^0-9]", "");
        if (ssn.length() != 9) {
            throw ApiError.invalid("Please enter a social security number of 9 digits.");
        }
        int individual = "0".equals(r.str("model_individual", "1").trim()) ? 0 : 1;
        wf.addProperty("model_individual", individual);
        if (individual == 0) {
            wf.addProperty("model_company_name", required(r, "model_company_name", "Company name"));
            wf.addProperty("model_company_number", required(r, "model_company_number", "Company number"));
        }
        wf.addProperty("model_certification_option2", "1".equals(r.str("model_certification_option2", "0").trim()) ? 1 : 0);
        wf.addProperty("saved", Store.now());
        u.workForm = wf;
        u.ssn = ssn;
        return Json.ok("Your W-9 form was saved.");
    }

    private JsonObject saveAgreement(Req r) {
        Store.User u = auth(r);
        String agreed = required(r, "model_agreement", "Agreement");
        if (agreed.equals("1")) {
            u.agreement = 1;
            u.agreementDate = r.str("model_agreement_date", Store.now());
            return Json.ok("Thank you for accepting the user agreement.");
        }
        if (agreed.equals("0")) {
            u.agreement = 0;
            u.agreementDate = "";
            return Json.ok("Your answer was saved.");
        }
        throw ApiError.invalid("model_agreement must be 1 or 0.");
    }
}
