// Stand-in server for the app's backend (restfull.php API): log in, forgot password, push tokens,
// sign up with its lookup lists and cities, profile load/save and profile photos.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class UserApi extends Api {

    /** Every key of data.model in getModelProfileData (the profile screen reads each one). */
    static final String[] PROFILE_KEYS = {
            "model_fname", "model_lname", "model_email", "model_site_url", "model_address",
            "model_apartment_number", "model_country", "model_state", "model_city2", "model_city",
            "model_zipcode", "model_phone", "model_mobile", "model_fax", "model_birth_date",
            "model_gender", "model_bust_size_id", "model_hip_size", "model_dress_size_id",
            "model_bust_cup_id", "model_suit_size_id", "model_neck_size_id", "model_chest_id",
            "model_waist_id", "model_height_id", "model_weight", "model_eye_color",
            "model_hair_color_id", "model_primary_language", "model_second_language",
            "model_third_language", "model_show_size", "model_intrest", "model_looks_as",
            "model_ethnicity", "model_business_aptitude", "model_sales_aptitude",
            "model_speaking_capability", "model_smoking", "model_min_hourly_rate",
            "model_min_flat_rate"};

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    UserApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/users/login", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return login(r);
            }
        });
        routes.put("/api/users/forgotpassword", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return forgotPassword(r);
            }
        });
        routes.put("/api/userEvent/addPushNotificationToken", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return pushToken(r, true);
            }
        });
        routes.put("/api/userEvent/removePushNotificationToken", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return pushToken(r, false);
            }
        });
        routes.put("/api/users/getRequiredSignUpInformation", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return requiredSignUpInformation();
            }
        });
        routes.put("/api/users/getCitiesForSignUp", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return cities(r);
            }
        });
        routes.put("/api/userEvent/getCitiesForState", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                auth(r);
                return cities(r);
            }
        });
        routes.put("/api/users/signUpModel", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return signUp(r);
            }
        });
        routes.put("/api/userEvent/getModelProfileData", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return profile(r);
            }
        });
        routes.put("/api/userEvent/saveModelProfileData", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return saveProfile(r);
            }
        });
        routes.put("/api/userEvent/checkIfProfileUrlIsAvailable", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return profileUrlAvailable(r);
            }
        });
        routes.put("/api/userEvent/saveModelAccountUploadedPhotos", new StubServer.Handler() {
            public JsonObject handle(Req r) {
                return accountPhoto(r);
            }
        });
    }

    // ------------------------------------------------------------------------------ log in

    private JsonObject login(Req r) {
        String name = r.str("username", "").trim();
        String password = r.str("password", "");
        Store.User u = name.isEmpty() ? null : store.userByName(name);
        if (u == null && !name.isEmpty()) {
            u = store.userByEmail(name);
        }
        if (u == null || !u.passwordHash.equals(Store.hash(u.userName, password))) {
            throw ApiError.invalid("Invalid username or password");
        }
        if (u.status.equalsIgnoreCase("Pending")) {
            throw new ApiError("403", "Your account is awaiting approval.");
        }
        if (!u.status.equalsIgnoreCase("Active")) {
            throw new ApiError("403", "Your account is not active.");
        }
        Store.Session s = store.openSession(u);
        u.lastLogin = Store.now();
        JsonObject data = Json.obj(
                "user_id", u.id,
                "modelFirstName", Json.str(u.profile, "model_fname", ""),
                "user_name", u.userName,
                "user_password", "",
                "user_reg_date", u.regDate,
                "user_lastlogin_datetime", u.lastLogin,
                "user_comes_from", u.comesFrom,
                "user_type", u.type,
                "user_status", u.status,
                "user_acquired", "",
                "user_flag_account", "0",
                "user_token", s.token,
                "user_token_expire", Store.date("yyyy-MM-dd HH:mm:ss", new Date(s.expires)),
                "user_confirm_hash", "",
                "user_requested_password", "",
                "user_is_contact_id", "0",
                "modelCountry", Json.str(u.profile, "model_country", ""));
        return Json.ok("Logged in", data);
    }

    private JsonObject forgotPassword(Req r) {
        String method = r.str("method", "").trim().toLowerCase(Locale.US);
        Store.User u;
        String sentTo;
        if (method.equals("e-mail") || method.equals("email")) {
            String email = required(r, "user_email", "E-mail address");
            u = store.userByEmail(email);
            if (u == null) {
                throw ApiError.notFound("No account found for this e-mail address.");
            }
            sentTo = "by e-mail to " + email;
        } else if (method.equals("sms")) {
            String phone = digits(required(r, "user_phone_number", "Phone number"));
            u = null;
            for (Store.User x : store.users.values()) {
                if (!phone.isEmpty() && (phone.equals(digits(Json.str(x.profile, "model_mobile", "")))
                        || phone.equals(digits(Json.str(x.profile, "model_phone", ""))))) {
                    u = x;
                    break;
                }
            }
            if (u == null) {
                throw ApiError.notFound("No account found for this phone number.");
            }
            sentTo = "by SMS to " + r.str("user_phone_number");
        } else {
            throw ApiError.invalid("Please choose e-mail or SMS.");
        }
        String newPassword = r.str("new_password", "");
        if (newPassword.isEmpty()) {
            throw ApiError.invalid("Please enter a new password.");
        }
        if (!newPassword.equals(r.str("confirm_password", ""))) {
            throw ApiError.invalid("The passwords do not match.");
        }
        u.passwordHash = Store.hash(u.userName, newPassword);
        // The old sessions end with the old password.
        Iterator<Store.Session> it = store.sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().userId.equals(u.id)) {
                it.remove();
            }
        }
        return Json.ok("Your password has been changed. A confirmation was sent " + sentTo + ".");
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private JsonObject pushToken(Req r, boolean add) {
        Store.User u = auth(r);
        String id = r.str("pushNotificationToken", "").trim();
        if (!id.isEmpty()) {
            if (add) {
                u.pushTokens.add(id);
            } else {
                u.pushTokens.remove(id);
            }
        }
        return Json.ok(add ? "Push notification token saved" : "Push notification token removed",
                Json.obj("pushNotificationTokens", u.pushTokens.size()));
    }

    // ----------------------------------------------------------------------------- sign up

    private JsonObject requiredSignUpInformation() {
        JsonObject common = Json.copy(Json.object(store.lookups, "commonGenderFields"));
        // Sign-up compares gender keys with "male"/"female".
        JsonObject genders = new JsonObject();
        JsonObject g = Json.object(common, "model_gender");
        if (g != null) {
            for (Map.Entry<String, JsonElement> e : g.entrySet()) {
                genders.add(e.getKey().toLowerCase(Locale.US), e.getValue());
            }
        }
        common.add("model_gender", genders);
        JsonObject data = Json.obj(
                "commonGenderFields", common,
                "femaleSpecificFields", Json.copy(Json.object(store.lookups, "femaleSpecificFields")),
                "maleSpecificFields", Json.copy(Json.object(store.lookups, "maleSpecificFields")),
                "recruitingAgents", Json.copy(Json.object(store.lookups, "recruitingAgents")),
                "howFindUs", Json.copy(Json.object(store.lookups, "howFindUs")));
        return Json.ok("Sign up information", data);
    }

    private JsonObject cities(Req r) {
        String state = required(r, "state", "State");
        JsonObject cities = store.citiesByState.get(state);
        if (cities == null || cities.size() == 0) {
            throw ApiError.notFound("No cities found for this state.");
        }
        return Json.ok("Cities", Json.copy(cities));
    }

    private JsonObject signUp(Req r) {
        String userName = required(r, "user_name", "Username");
        if (userName.contains(" ")) {
            throw ApiError.invalid("The username must not contain spaces.");
        }
        String password = r.str("user_password", "");
        if (password.isEmpty()) {
            throw ApiError.invalid("Password is required.");
        }
        required(r, "model_fname", "First name");
        required(r, "model_lname", "Last name");
        String email = required(r, "model_email", "E-mail address");
        if (!EMAIL.matcher(email).matches()) {
            throw ApiError.invalid("Please enter a valid e-mail address.");
        }
        String country = required(r, "model_country", "Country");
        String state = required(r, "model_state", "State");
        checkCountryState(country, state);
        required(r, "model_gender", "Gender");
        required(r, "model_birth_date", "Birth date");
        if (store.userByName(userName) != null) {
            throw ApiError.invalid("This username is already taken.");
        }
        if (store.userByEmail(email) != null) {
            throw ApiError.invalid("An account with this e-mail address already exists.");
        }
        String site = r.str("model_site_url", "").trim();
        if (!site.isEmpty()) {
            if (site.contains(" ")) {
                throw ApiError.invalid("The personal page name must not contain spaces.");
            }
            if (siteTaken(site, null)) {
                throw ApiError.invalid("This personal page name is already taken.");
            }
        }
        Req.Part headshot = file(r, "model_headshot_img");
        if (headshot == null) {
            throw ApiError.invalid("Please add a head shot photo.");
        }

        Store.User u = new Store.User();
        u.id = store.newId();
        u.userName = userName;
        u.passwordHash = Store.hash(userName, password);
        u.status = store.autoApproveSignups ? "Active" : "Pending";
        u.type = "model";
        u.regDate = Store.date("yyyy-MM-dd", new Date());
        u.comesFrom = r.str("user_comes_from", "");
        if ("Recruiting Agent".equalsIgnoreCase(u.comesFrom)) {
            u.recruiterId = r.str("model_recruiter_agent_user_id", "");
        }
        for (String k : PROFILE_KEYS) {
            String v = r.str(k);
            if (v == null && k.equals("model_height_id")) {
                v = r.str("model_height");
            } else if (v == null && (k.equals("model_intrest") || k.equals("model_looks_as") || k.equals("model_ethnicity"))) {
                v = r.str(k + "_ar");
            }
            u.profile.addProperty(k, v == null ? "" : v.trim());
        }
        u.profile.addProperty("model_gender", genderLabel(r.str("model_gender")));
        u.profile.addProperty("model_smoking", yesNo(r.str("model_smoking"), ""));
        u.profile.addProperty("model_birth_date", normaliseDate(r.str("model_birth_date")));
        u.marketing.addProperty("model_receive_mail", yesNo(r.str("model_receive_mail"), "No"));
        u.marketing.addProperty("model_receive_sms", yesNo(r.str("model_receive_sms"), "No"));
        u.coverCities = cityKeys(r.str("city", ""));

        u.headshot = store.saveUpload("model_photos", u.id + "_head", headshot);
        u.accountPhotos.add(Json.obj("file", u.headshot, "photoType", "head_shot", "status", "pending", "date", Store.now()));
        String[][] more = {{"model_midshot_img", "mid_shot"}, {"model_fullbody_img", "full_body"}};
        for (String[] m : more) {
            Req.Part p = file(r, m[0]);
            if (p != null) {
                String path = store.saveUpload("model_photos", u.id + "_" + m[1], p);
                u.accountPhotos.add(Json.obj("file", path, "photoType", m[1], "status", "pending", "date", Store.now()));
            }
        }
        store.users.put(u.id, u);
        return Json.ok(u.status.equals("Active") ? "Your account was created."
                : "Your account was created and awaits approval.", Json.obj("user_id", u.id, "user_status", u.status));
    }

    private static Req.Part file(Req r, String name) {
        for (Req.Part p : r.files) {
            if (name.equals(p.name) && p.data.length > 0) {
                return p;
            }
        }
        return null;
    }

    private void checkCountryState(String country, String state) {
        JsonObject common = Json.object(store.lookups, "commonGenderFields");
        JsonObject countries = Json.object(common, "model_country");
        if (countries != null && !countries.has(country)) {
            throw ApiError.invalid("Unknown country " + country + ".");
        }
        JsonObject states = Json.object(Json.object(common, "model_state"), country);
        if (states != null && !states.has(state)) {
            throw ApiError.invalid("Unknown state " + state + " for " + country + ".");
        }
    }

    private boolean siteTaken(String site, Store.User except) {
        for (Store.User x : store.users.values()) {
            if (x != except && site.equalsIgnoreCase(Json.str(x.profile, "model_site_url", ""))) {
                return true;
            }
        }
        return false;
    }

    /** The gender label ("Male"/"Female") for a key or label in any letter case. */
    private String genderLabel(String value) {
        JsonObject g = Json.object(Json.object(store.lookups, "commonGenderFields"), "model_gender");
        if (value != null && g != null) {
            for (Map.Entry<String, JsonElement> e : g.entrySet()) {
                if (e.getKey().equalsIgnoreCase(value) || e.getValue().getAsString().equalsIgnoreCase(value)) {
                    return e.getValue().getAsString();
                }
            }
        }
        return value == null ? "" : value;
    }

    private static String yesNo(String v, String fallback) {
        if (empty(v)) {
            return fallback;
        }
        return v.trim().equalsIgnoreCase("yes") ? "Yes" : v.trim().equalsIgnoreCase("no") ? "No" : v.trim();
    }

    /** "1990-5-4" -> "1990-05-04"; other text is kept. */
    static String normaliseDate(String v) {
        if (v == null) {
            return "";
        }
        String[] p = v.trim().split("-");
        if (p.length == 3) {
            try {
                return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(p[0]),
                        Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            } catch (NumberFormatException e) {
                return v.trim();
            }
        }
        return v.trim();
    }

    private List<String> cityKeys(String commaList) {
        List<String> keys = new ArrayList<>();
        for (String k : commaList.split(",")) {
            String key = k.trim();
            if (!key.isEmpty() && store.cityName(key) != null && !keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    // ----------------------------------------------------------------------------- profile

    private JsonObject profile(Req r) {
        Store.User u = auth(r);
        JsonObject model = new JsonObject();
        for (String k : PROFILE_KEYS) {
            model.addProperty(k, Json.str(u.profile, k, ""));
        }
        JsonObject marketing = Json.obj(
                "model_receive_mail", Json.str(u.marketing, "model_receive_mail", "No"),
                "model_receive_sms", Json.str(u.marketing, "model_receive_sms", "No"));

        JsonObject common = Json.copy(Json.object(store.lookups, "commonGenderFields"));
        // The profile screen compares gender keys with "Male"/"Female": key and label alike.
        JsonObject genders = new JsonObject();
        JsonObject g = Json.object(common, "model_gender");
        if (g != null) {
            for (Map.Entry<String, JsonElement> e : g.entrySet()) {
                genders.add(e.getValue().getAsString(), e.getValue());
            }
        }
        common.add("model_gender", genders);
        common.addProperty("headshotUrl", u.headshot.isEmpty() ? "" : r.filesBase() + u.headshot);
        JsonObject cover = new JsonObject();
        for (String key : u.coverCities) {
            String name = store.cityName(key);
            if (name != null) {
                cover.addProperty(key, name);
            }
        }
        common.add("model_cover_city", cover);

        JsonObject possible = Json.obj(
                "commonGenderFields", common,
                "femaleSpecificFields", Json.copy(Json.object(store.lookups, "femaleSpecificFields")),
                "maleSpecificFields", Json.copy(Json.object(store.lookups, "maleSpecificFields")));
        return Json.ok("Profile", Json.obj("model", model, "modelMarketing", marketing, "formPossibleValues", possible));
    }

    private JsonObject saveProfile(Req r) {
        Store.User u = auth(r);
        JsonObject model = Json.object(r.params, "model");
        if (model == null) {
            model = r.params;
        }
        String first = Json.str(model, "model_fname", Json.str(u.profile, "model_fname", "")).trim();
        String last = Json.str(model, "model_lname", Json.str(u.profile, "model_lname", "")).trim();
        String email = Json.str(model, "model_email", Json.str(u.profile, "model_email", "")).trim();
        if (first.isEmpty() || last.isEmpty()) {
            throw ApiError.invalid("First and last name are required.");
        }
        if (!EMAIL.matcher(email).matches()) {
            throw ApiError.invalid("Please enter a valid e-mail address.");
        }
        Store.User other = store.userByEmail(email);
        if (other != null && other != u) {
            throw ApiError.invalid("An account with this e-mail address already exists.");
        }
        String site = Json.str(model, "model_site_url", "").trim();
        if (site.contains(" ")) {
            throw ApiError.invalid("The personal page name must not contain spaces.");
        }
        if (!site.isEmpty() && siteTaken(site, u)) {
            throw ApiError.invalid("This personal page name is already taken.");
        }
        String country = Json.str(model, "model_country");
        String state = Json.str(model, "model_state");
        if (!empty(country) && !empty(state)) {
            checkCountryState(country, state);
        }

        for (String k : PROFILE_KEYS) {
            String v = Json.str(model, k);
            if (v != null) {
                u.profile.addProperty(k, v.trim());
            }
        }
        if (model.has("model_birth_date")) {
            u.profile.addProperty("model_birth_date", normaliseDate(Json.str(model, "model_birth_date")));
        }
        if (model.has("model_gender")) {
            u.profile.addProperty("model_gender", genderLabel(Json.str(model, "model_gender")));
        }
        if (model.has("model_smoking")) {
            u.profile.addProperty("model_smoking", yesNo(Json.str(model, "model_smoking"), ""));
        }
        for (String k : new String[]{"model_receive_mail", "model_receive_sms"}) {
            if (model.has(k)) {
                u.marketing.addProperty(k, yesNo(Json.str(model, k), "No"));
            }
        }
        if (model.has("model_cover_city")) {
            u.coverCities = cityKeys(Json.str(model, "model_cover_city", ""));
        }
        return Json.ok("Profile saved");
    }

    private JsonObject profileUrlAvailable(Req r) {
        Store.User u = auth(r);
        String site = r.str("model_site_url", r.str("url", "")).trim();
        if (site.isEmpty()) {
            throw ApiError.invalid("Please enter a personal page name.");
        }
        boolean available = !site.contains(" ") && !siteTaken(site, u);
        return Json.ok(available ? "This personal page name is available." : "This personal page name is already taken.",
                Json.obj("available", available));
    }

    private JsonObject accountPhoto(Req r) {
        Store.User u = auth(r);
        Req.Part photo = file(r, "user_image");
        if (photo == null && !r.files.isEmpty()) {
            photo = r.files.get(0);
        }
        if (photo == null || photo.data.length == 0) {
            throw ApiError.invalid("No photo received.");
        }
        String type = r.str("photoType", "upload_photo");
        String path = store.saveUpload("model_photos", u.id + "_" + type, photo);
        u.accountPhotos.add(Json.obj("file", path, "photoType", type, "status", "pending", "date", Store.now()));
        // The profile screen shows one photo (headshotUrl): the latest upload of any kind, since
        // the app calls each of them "your profile picture". A new file name, so its cache renews.
        u.headshot = path;
        return Json.ok("Your photo was uploaded and will be verified by an administrator.",
                Json.obj("photoUrl", r.filesBase() + path));
    }
}
