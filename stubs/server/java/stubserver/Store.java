// Stand-in server for the app's backend (restfull.php API): the data, loaded from the seed file and
// kept in memory with everything the app sends while the server runs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * All state of the stand-in. Access is serialised by the server (one request at a time inside
 * the store's monitor). Dates in the seed are day offsets from the day the server starts, so
 * "today", "upcoming" and "past" events exist whenever it is started.
 */
final class Store {

    // ---------------------------------------------------------------------------------- records

    static final class User {
        String id;
        String userName;
        String passwordHash;
        String status;
        String type;
        String regDate;
        String lastLogin = "";
        String comesFrom = "";
        String recruiterId = "";
        /** model_* fields of the profile, values as the profile screen reads them. */
        JsonObject profile = new JsonObject();
        /** model_receive_mail, model_receive_sms ("Yes"/"No"). */
        JsonObject marketing = new JsonObject();
        /** City keys of the cities the model can work in. */
        List<String> coverCities = new ArrayList<>();
        /** Path under uploaded_files of the head shot, "" when none. */
        String headshot = "";
        Set<String> pushTokens = new LinkedHashSet<>();
        /** Saved W9 work form (model_* keys, SSN kept apart). */
        JsonObject workForm = new JsonObject();
        String ssn = "";
        int agreement;
        String agreementDate = "";
        List<JsonObject> accountPhotos = new ArrayList<>();
    }

    static final class Session {
        String token;
        String userId;
        long expires;
    }

    static final class Event {
        String id;
        JsonObject seed;
        Calendar start;
        Calendar end;
        Calendar posted;
        String rfId;
        String password;
        int forceRecap;
        boolean open;
    }

    static final class Booking {
        String userId;
        String eventId;
        boolean confirmed;
        boolean declined;
        boolean ratingRequired;
        boolean checkedIn;
        boolean recapSaved;
        /** Check-in and check-out records, oldest first; any at all means the model checked in once. */
        List<JsonObject> checkIns = new ArrayList<>();
    }

    static final class Invitation {
        String userId;
        String eventId;
        /** "" (no answer yet), "Pending" (applied) or "Declined". */
        String selection = "";
        String selectedAt = "";
    }

    static final class Document {
        String id;
        String userId;
        String eventId;
        String file;
        int isReceipt;
        String origin;
    }

    static final class Test {
        String id;
        JsonObject seed;
        List<String> eventIds = new ArrayList<>();
        int afterBooking;
        int allowedFails;
        int passPercent;
        boolean graded;
    }

    static final class Attempt {
        String status = "pending";
        int used;
        float percent;
        String date = "";
        List<JsonObject> history = new ArrayList<>();
    }

    static final class Upload {
        byte[] data;
        String contentType;
    }

    // ------------------------------------------------------------------------------------ state

    String androidVersion = "1.0";
    String iosVersion = "1.0";
    boolean autoApproveSignups;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, Invitation> invitations = new LinkedHashMap<>();
    final Map<String, Test> tests = new LinkedHashMap<>();
    final Map<String, Attempt> attempts = new HashMap<>();
    final List<Document> documents = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Set<String> placeholders = new LinkedHashSet<>();

    /** commonGenderFields, femaleSpecificFields, maleSpecificFields, recruitingAgents, howFindUs. */
    JsonObject lookups = new JsonObject();
    /** state key -> {city key: city name}. */
    final Map<String, JsonObject> citiesByState = new LinkedHashMap<>();
    /** report form id -> questions. */
    final Map<String, JsonArray> recapForms = new HashMap<>();
    /** user|event|question -> stored answer. */
    final Map<String, String> recapAnswers = new LinkedHashMap<>();
    /** user|event -> {feedback, booking_agent_rating, push_agency_rating, saved}. */
    final Map<String, JsonObject> ratings = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    JsonArray platforms = new JsonArray();
    JsonObject customLabels = new JsonObject();
    JsonObject w9 = new JsonObject();

    private int nextId = 1000;
    private final SecureRandom random = new SecureRandom();
    private final Calendar today = dayStart(0);

    // ------------------------------------------------------------------------------------- load

    static Store load(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        JsonObject seed = Json.parseObject(text);
        if (seed == null) {
            throw new IOException("Seed file is not a JSON object: " + seedFile);
        }
        Store s = new Store();
        s.read(seed);
        return s;
    }

    private void read(JsonObject seed) {
        JsonObject version = Json.object(seed, "appVersion");
        androidVersion = Json.str(version, "android", androidVersion);
        iosVersion = Json.str(version, "ios", iosVersion);
        autoApproveSignups = Json.bool(seed, "autoApproveSignups", false);

        lookups = Json.copy(Json.object(seed, "lookups"));
        JsonObject cities = Json.object(seed, "cities");
        if (cities != null) {
            for (Map.Entry<String, JsonElement> e : cities.entrySet()) {
                citiesByState.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }

        for (JsonElement e : Json.array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = Json.str(u, "user_id");
            user.userName = Json.str(u, "user_name");
            user.passwordHash = hash(user.userName, Json.str(u, "password", ""));
            user.status = Json.str(u, "user_status", "Active");
            user.type = Json.str(u, "user_type", "model");
            user.regDate = Json.str(u, "user_reg_date", date("yyyy-MM-dd", today.getTime()));
            user.comesFrom = Json.str(u, "user_comes_from", "");
            user.profile = Json.copy(Json.object(u, "profile"));
            user.marketing = Json.copy(Json.object(u, "marketing"));
            for (JsonElement c : Json.array(u, "cover_cities")) {
                user.coverCities.add(c.getAsString());
            }
            user.headshot = Json.str(u, "headshot", "");
            if (!user.headshot.isEmpty()) {
                placeholders.add(user.headshot);
            }
            users.put(user.id, user);
        }

        for (JsonElement e : Json.array(seed, "events")) {
            JsonObject o = e.getAsJsonObject();
            Event ev = new Event();
            ev.id = Json.str(o, "ue_id");
            ev.seed = o;
            ev.start = dayStart(Json.integer(o, "start_offset_days", 0));
            ev.end = dayStart(Json.integer(o, "end_offset_days", Json.integer(o, "start_offset_days", 0)));
            ev.end.set(Calendar.HOUR_OF_DAY, 23);
            ev.end.set(Calendar.MINUTE, 59);
            ev.end.set(Calendar.SECOND, 59);
            ev.posted = dayStart(Json.integer(o, "post_offset_days", -30));
            ev.posted.set(Calendar.HOUR_OF_DAY, 10);
            ev.rfId = Json.str(o, "ue_rf_id", "");
            ev.password = Json.str(o, "ue_check_in_password", "");
            ev.forceRecap = Json.integer(o, "ue_force_recap_on_checkout", 0);
            ev.open = !"closed".equalsIgnoreCase(Json.str(o, "availability", "open"));
            String logo = Json.str(o, "customer_image", "");
            if (!logo.isEmpty()) {
                placeholders.add(logo);
            }
            events.put(ev.id, ev);
        }

        for (JsonElement e : Json.array(seed, "bookings")) {
            JsonObject o = e.getAsJsonObject();
            Booking b = new Booking();
            b.userId = Json.str(o, "user_id");
            b.eventId = Json.str(o, "ue_id");
            b.confirmed = Json.bool(o, "confirmation_status", false);
            b.ratingRequired = Json.bool(o, "ratingIsRequired", false);
            bookings.put(key(b.userId, b.eventId), b);
        }

        for (JsonElement e : Json.array(seed, "opportunities")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement uid : Json.array(o, "user_ids")) {
                Invitation inv = new Invitation();
                inv.userId = uid.getAsString();
                inv.eventId = Json.str(o, "ue_id");
                invitations.put(key(inv.userId, inv.eventId), inv);
            }
        }

        JsonObject forms = Json.object(seed, "recapForms");
        if (forms != null) {
            for (Map.Entry<String, JsonElement> e : forms.entrySet()) {
                recapForms.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }

        for (JsonElement e : Json.array(seed, "tests")) {
            JsonObject o = e.getAsJsonObject();
            Test t = new Test();
            t.id = Json.str(o, "ct_id");
            t.seed = o;
            for (JsonElement id : Json.array(o, "ue_ids")) {
                t.eventIds.add(id.getAsString());
            }
            t.afterBooking = Json.integer(o, "ct_after_booking", 0);
            t.allowedFails = Json.integer(o, "ct_allowed_fails", 0);
            t.passPercent = Json.integer(o, "ct_percentage", 0);
            t.graded = Json.integer(o, "ct_type", 0) == 1;
            String banner = Json.str(o, "ct_banner", "");
            if (!banner.isEmpty()) {
                placeholders.add(banner);
            }
            tests.put(t.id, t);
        }

        platforms = Json.array(seed, "platforms");
        for (JsonElement p : platforms) {
            String logo = Json.str(p.getAsJsonObject(), "logo", "");
            if (!logo.isEmpty()) {
                placeholders.add(logo);
            }
        }
        customLabels = Json.copy(Json.object(seed, "customLabels"));
        w9 = Json.copy(Json.object(seed, "w9"));
    }

    // ---------------------------------------------------------------------------------- helpers

    static String key(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Salted SHA-256 of the password; the user name is the salt. */
    static String hash(String userName, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(((userName == null ? "" : userName.toLowerCase(Locale.US)) + ":" + password)
                    .getBytes(StandardCharsets.UTF_8));
            return hex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Calendar dayStart(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return c;
    }

    static String date(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    static String now() {
        return date("yyyy-MM-dd HH:mm:ss", new Date());
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(Json.str(u.profile, "model_email", ""))) {
                return u;
            }
        }
        return null;
    }

    /** The user of a live session token, or null. */
    User userOfToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Session s = sessions.get(token);
        if (s == null) {
            return null;
        }
        if (s.expires < new Date().getTime()) {
            sessions.remove(token);
            return null;
        }
        return users.get(s.userId);
    }

    Session openSession(User u) {
        Session s = new Session();
        s.token = newToken();
        s.userId = u.id;
        s.expires = new Date().getTime() + 30L * 24 * 60 * 60 * 1000;
        sessions.put(s.token, s);
        return s;
    }

    Booking booking(User u, String eventId) {
        return eventId == null ? null : bookings.get(key(u.id, eventId));
    }

    Invitation invitation(User u, String eventId) {
        return eventId == null ? null : invitations.get(key(u.id, eventId));
    }

    /** Name of the city with that key in any state, or null. */
    String cityName(String cityKey) {
        for (JsonObject cities : citiesByState.values()) {
            if (cities.has(cityKey)) {
                return cities.get(cityKey).getAsString();
            }
        }
        return null;
    }

    List<Document> documents(String userId, String eventId) {
        List<Document> list = new ArrayList<>();
        for (Document d : documents) {
            if (d.userId.equals(userId) && d.eventId.equals(eventId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Stores an uploaded file under uploaded_files/<folder>/ and returns its path there. */
    String saveUpload(String folder, String prefix, Req.Part part) {
        String ext = ".jpg";
        if (part.filename != null && part.filename.lastIndexOf('.') > 0) {
            ext = part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase(Locale.US);
        }
        String path = folder + "/" + prefix + "_" + newToken().substring(0, 12) + ext;
        Upload up = new Upload();
        up.data = part.data;
        up.contentType = ext.equals(".png") ? "image/png" : "image/jpeg";
        uploads.put(path, up);
        return path;
    }

    /** Stores a photo or receipt of the user for the event (file under uploaded_files/report_document/). */
    Document addDocument(User u, String eventId, Req.Part p, int receipt, String origin) {
        String path = saveUpload("report_document", u.id + "_" + eventId, p);
        Document d = new Document();
        d.id = newId();
        d.userId = u.id;
        d.eventId = eventId;
        d.file = path.substring("report_document/".length());
        d.isReceipt = receipt;
        d.origin = origin;
        documents.add(d);
        return d;
    }

    Attempt attempt(User u, Test t) {
        String k = key(u.id, t.id);
        Attempt a = attempts.get(k);
        if (a == null) {
            a = new Attempt();
            attempts.put(k, a);
        }
        return a;
    }

    int attemptsLeft(Test t, Attempt a) {
        return Math.max(0, t.allowedFails + 1 - a.used);
    }

    /** Tests of the event still open for the user: not passed and with attempts left. */
    List<Test> openTests(User u, String eventId, Integer afterBooking) {
        List<Test> list = new ArrayList<>();
        for (Test t : tests.values()) {
            if (!t.eventIds.contains(eventId)) {
                continue;
            }
            if (afterBooking != null && t.afterBooking != afterBooking) {
                continue;
            }
            Attempt a = attempt(u, t);
            if (!"passed".equals(a.status) && attemptsLeft(t, a) > 0) {
                list.add(t);
            }
        }
        return list;
    }

    /** File served at uploaded_files/<path>: an upload, or a plain placeholder for seeded art. */
    Upload file(String path) {
        Upload up = uploads.get(path);
        if (up == null && placeholders.contains(path)) {
            up = new Upload();
            up.data = placeholderPng(path);
            up.contentType = "image/png";
        }
        return up;
    }

    /** A 96x96 PNG of one colour picked from the name: the stand-in's art for seeded images. */
    static byte[] placeholderPng(String name) {
        int h = name.hashCode();
        int r = 60 + ((h >> 16) & 0x7f);
        int g = 60 + ((h >> 8) & 0x7f);
        int b = 60 + (h & 0x7f);
        int size = 96;
        byte[] raw = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
