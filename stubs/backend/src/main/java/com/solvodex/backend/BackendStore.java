package com.solvodex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory state of the backend replacement, loaded from backend-data.json: the catalogue,
 * users, tours, bookings, files, links and the chat (Twist) workspace. Every change stamps the changed
 * record with the next version, which is what sync reads. All methods are synchronized: the HTTP
 * server calls them from several threads.
 */
final class BackendStore {

    /** Server-side user fields that never leave the backend inside a user record. */
    private static final Set<String> PRIVATE_USER_FIELDS = Set.of(
            "email_verified", "fake_email", "device_id", "location_status", "notification_status");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9 ()-]{5,19}");
    private static final int MAX_NAME_LENGTH = 50;
    /** An image address after the image base: prefix, an optional "/fit_WxH", suffix. */
    private static final Pattern IMAGE_PATH = Pattern.compile("(.+?)(?:/(\\w+)_(\\d+)x(\\d+))?(\\.\\w+)");
    /** The plain images (images/0.png ...) the image addresses are answered with. */
    private static final int IMAGE_FILES = 5;

    /** A failed request: HTTP status and the JSON body to answer with. */
    static final class Failure extends RuntimeException {
        final int status;
        final JsonElement body;

        Failure(int status, JsonElement body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** One syncable record: a catalogue entry, a user or a tour. */
    private static final class Rec {
        final String type;
        final int id;
        long version;
        final JsonObject data;

        Rec(String type, int id, long version, JsonObject data) {
            this.type = type;
            this.id = id;
            this.version = version;
            this.data = data;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private long version;
    private final String operatorCode;
    private final JsonObject settings;
    /** type -> id -> record, in load order. */
    private final Map<String, Map<Integer, Rec>> records = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> magicCodes = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    /** "tourId:userId:tourPreTripItemId" of every checked pre-trip item. */
    private final Set<String> checkedItems = new HashSet<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    private final Map<String, String> files = new LinkedHashMap<>();
    /** prefix + suffix of every image in the data -> its place in the data. */
    private final Map<String, Integer> images = new HashMap<>();
    private final List<JsonObject> analyticsEvents = new ArrayList<>();
    /** Link address (path and query) -> the link's data, as Branch hands it to the app. */
    private final Map<String, JsonObject> links = new LinkedHashMap<>();
    private int nextUserId;
    private int nextParticipantId;

    private final int workspaceId;
    private final Map<Integer, JsonObject> twistUsers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> threads = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> comments = new HashMap<>();
    /** "twistUserId:threadId" -> obj_index of the last comment read. */
    private final Map<String, Integer> readIndex = new HashMap<>();
    private int nextCommentId = 1;

    BackendStore(InputStream data) {
        JsonObject root = gson.fromJson(new InputStreamReader(data, StandardCharsets.UTF_8), JsonObject.class);
        operatorCode = root.get("tour_operator_code").getAsString();
        settings = root.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("catalogue").entrySet()) {
            for (JsonElement item : entry.getValue().getAsJsonArray()) {
                put(entry.getKey(), item.getAsJsonObject());
            }
        }
        // the settings travel with the catalogue: one record, synced and in the snapshot
        records.computeIfAbsent("settings", t -> new LinkedHashMap<>()).put(1, new Rec("settings", 1, ++version, settings));
        for (JsonElement user : root.getAsJsonArray("users")) {
            put("user", user.getAsJsonObject());
            nextUserId = Math.max(nextUserId, user.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement tour : root.getAsJsonArray("tours")) {
            put("tour", tour.getAsJsonObject());
            for (JsonElement participant : tour.getAsJsonObject().getAsJsonArray("participants")) {
                nextParticipantId = Math.max(nextParticipantId, participant.getAsJsonObject().get("id").getAsInt());
            }
        }
        nextUserId++;
        nextParticipantId++;
        root.getAsJsonArray("bookings").forEach(b -> bookings.add(b.getAsJsonObject()));
        root.getAsJsonObject("files").entrySet().forEach(f -> files.put(f.getKey(), f.getValue().getAsString()));
        root.getAsJsonObject("links").entrySet().forEach(l -> links.put(l.getKey(), l.getValue().getAsJsonObject()));

        JsonObject twist = root.getAsJsonObject("twist");
        workspaceId = twist.get("workspace_id").getAsInt();
        twist.getAsJsonArray("users").forEach(u -> twistUsers.put(u.getAsJsonObject().get("id").getAsInt(), u.getAsJsonObject()));
        twist.getAsJsonArray("channels").forEach(c -> channels.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject()));
        twist.getAsJsonArray("threads").forEach(t -> threads.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject()));
        for (JsonElement element : twist.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            addCommentInternal(comment.get("thread_id").getAsInt(), comment.get("creator").getAsInt(),
                    comment.get("recipients").getAsString(), comment.get("content").getAsString(),
                    comment.get("posted_ts").getAsLong());
        }
        for (JsonElement element : twist.getAsJsonArray("read")) {
            JsonObject read = element.getAsJsonObject();
            readIndex.put(read.get("user").getAsInt() + ":" + read.get("thread_id").getAsInt(), read.get("obj_index").getAsInt());
        }
    }

    private void put(String type, JsonObject data) {
        int id = data.get("id").getAsInt();
        records.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(id, new Rec(type, id, ++version, data));
    }

    private Rec rec(String type, int id) {
        Map<Integer, Rec> byId = records.get(type);
        return byId == null ? null : byId.get(id);
    }

    private void touch(Rec rec) {
        rec.version = ++version;
    }

    /** Turns the data file's "/files/..." links into full URLs of the running server. */
    synchronized void resolveFileLinks(String rootUrl) {
        for (Map<Integer, Rec> byId : records.values()) {
            for (Rec rec : byId.values()) resolveFileLinks(rec.data, rootUrl);
        }
        resolveFileLinks(settings, rootUrl);
    }

    private void resolveFileLinks(JsonElement element, String rootUrl) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> resolveFileLinks(e, rootUrl));
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("p") && object.has("s")) images.putIfAbsent(string(object, "p") + string(object, "s"), images.size());
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("/files/")) {
                    entry.setValue(new JsonPrimitive(rootUrl + value.getAsString().substring(1)));
                } else {
                    resolveFileLinks(value, rootUrl);
                }
            }
        }
    }

    synchronized String operatorCode() {
        return operatorCode;
    }

    /** The e-mails the backend would have sent, oldest first: "to link". */
    synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    synchronized List<JsonObject> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    // ---------------------------------------------------------------- auth

    /** The user id of an access token, or 401. */
    synchronized int userByToken(String token) {
        Integer userId = token == null ? null : tokens.get(token);
        if (userId == null) throw new Failure(401, message("detail", "Invalid token."));
        return userId;
    }

    private String issueToken(int userId) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), userId);
        return token.toString();
    }

    private Rec userByEmail(String email) {
        for (Rec user : records.get("user").values()) {
            JsonElement userEmail = user.data.get("email");
            if (userEmail != null && !userEmail.isJsonNull() && userEmail.getAsString().equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private Rec newUser(String email, boolean fakeEmail, String deviceId) {
        int id = nextUserId++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("login", "user" + id);
        user.addProperty("email", email);
        user.addProperty("email_verified", false);
        user.addProperty("fake_email", fakeEmail);
        user.addProperty("first_name", (String) null);
        user.addProperty("last_name", (String) null);
        user.addProperty("display_name", "user" + id);
        user.addProperty("phone", (String) null);
        user.addProperty("is_staff", false);
        user.add("avatar", JsonNull.INSTANCE);
        user.addProperty("twist_id", (String) null);
        user.addProperty("twist_api_key", (String) null);
        if (deviceId != null) user.addProperty("device_id", deviceId);
        put("user", user);
        return rec("user", id);
    }

    /**
     * A known e-mail gets no token (that user signs in by magic link); an unknown one signs up; no
     * e-mail gives the device a restricted login under a fake e-mail, the same user again for the
     * same device id. A started session comes with its user.
     */
    synchronized JsonObject checkUser(JsonObject body) {
        String email = string(body, "email");
        String deviceId = string(body, "did");
        JsonObject answer = new JsonObject();
        if (email != null) {
            if (!email.contains("@")) throw new Failure(400, message("message", "Enter a valid e-mail address."));
            Rec user = userByEmail(email);
            if (user != null) {
                answer.addProperty("token", (String) null);
                answer.addProperty("email_verified", user.data.get("email_verified").getAsBoolean());
                answer.addProperty("fake_email", false);
                return answer;
            }
            Rec created = newUser(email, false, deviceId);
            answer.addProperty("token", issueToken(created.id));
            answer.addProperty("email_verified", false);
            answer.addProperty("fake_email", false);
            answer.add("user", renderUser(created));
            return answer;
        }
        if (deviceId == null) throw new Failure(400, message("message", "Either email or did is required."));
        Rec deviceUser = null;
        for (Rec user : records.get("user").values()) {
            if (deviceId.equals(string(user.data, "device_id")) && user.data.get("fake_email").getAsBoolean()) deviceUser = user;
        }
        if (deviceUser == null) deviceUser = newUser(deviceId + "@device.invalid", true, deviceId);
        answer.addProperty("token", issueToken(deviceUser.id));
        answer.addProperty("email_verified", false);
        answer.addProperty("fake_email", true);
        answer.add("user", renderUser(deviceUser));
        return answer;
    }

    /**
     * Issues a one-time magic code for a known e-mail and "sends" its sign-in link, a link of the
     * link service that carries the code: it is printed and kept in the outbox.
     */
    synchronized String createMagicLink(JsonObject body, String rootUrl) {
        String email = string(body, "email");
        if (email == null) throw new Failure(400, message("message", "E-mail is required."));
        Rec user = userByEmail(email);
        if (user == null) throw new Failure(404, message("message", "No account uses this e-mail."));
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        magicCodes.put(code, user.id);
        String address = "/l/sign-in?magic_code=" + code;
        JsonObject data = message("type", "magic_auth");
        data.addProperty("code", code);
        links.put(address, data);
        String link = rootUrl + address.substring(1);
        outbox.add(email + " " + link);
        System.out.println("[backend] magic link for " + email + ": " + link);
        return code;
    }

    /** Uses up a magic code: the e-mail is then verified and a session token issued. */
    synchronized JsonObject verifyMagicCode(String code) {
        Integer userId = magicCodes.remove(code);
        if (userId == null) throw new Failure(404, message("message", "This link is invalid or was already used."));
        Rec user = rec("user", userId);
        user.data.addProperty("email_verified", true);
        touch(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issueToken(userId));
        answer.add("user", renderUser(user));
        answer.add("tour_operator", records.get("tour_operator").values().iterator().next().data);
        answer.add("settings", settings);
        return answer;
    }

    /** The invitation code of a tour: a new restricted user joins that tour. */
    synchronized JsonObject loginByCode(String code) {
        Rec tour = null;
        for (Rec candidate : records.get("tour").values()) {
            if (code.equalsIgnoreCase(string(candidate.data, "invite_code"))) tour = candidate;
        }
        if (tour == null) throw new Failure(404, message("message", "Unknown invitation code."));
        Rec user = newUser("invite-" + UUID.randomUUID() + "@invite.invalid", true, null);
        addParticipant(tour, user.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issueToken(user.id));
        answer.addProperty("message", "You joined " + tour.data.get("name").getAsString() + ".");
        answer.addProperty("email_verified", false);
        answer.addProperty("fake_email", true);
        answer.add("user", renderUser(user));
        answer.add("tour_operator", records.get("tour_operator").values().iterator().next().data);
        answer.add("settings", settings);
        return answer;
    }

    /**
     * Branch's session start (install on a first launch, open after it): the data of the link the
     * app was opened with, with +clicked_branch_link true; for an unknown link or none, a plain
     * launch's answer.
     */
    synchronized JsonObject openSession(JsonObject body, boolean install) {
        String url = string(body, "android_app_link_url");
        if (url == null) url = string(body, "external_intent_uri");
        // Only the path and query pick the link here, so the same address under any host gives the
        // same data, whereas Branch resolves a link under the link domain it was created on.
        JsonObject link = url == null ? null : links.get(address(url));
        JsonObject data = link == null ? new JsonObject() : link.deepCopy();
        data.addProperty("+clicked_branch_link", link != null);
        data.addProperty("+is_first_session", install);
        if (link != null) data.addProperty("~referring_link", url);
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", UUID.randomUUID().toString());
        for (String token : List.of("randomized_bundle_token", "randomized_device_token")) {
            String known = string(body, token);
            answer.addProperty(token, known == null || known.equals("bnc_no_value") ? UUID.randomUUID().toString() : known);
        }
        answer.addProperty("link", link != null ? url : "");
        answer.addProperty("data", data.toString());
        return answer;
    }

    /** The path and query of a link, or null for no URL. */
    private static String address(String url) {
        try {
            URI uri = new URI(url);
            return uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    /** Checks and stores first name, last name and phone; null clears a field. Errors come back as 406. */
    synchronized void updateProfile(int userId, JsonObject body) {
        String firstName = string(body, "first_name");
        String lastName = string(body, "last_name");
        String phone = string(body, "phone");
        JsonArray errors = new JsonArray();
        checkName(errors, "first_name", firstName);
        checkName(errors, "last_name", lastName);
        if (phone != null && !PHONE.matcher(phone).matches()) {
            errors.add(fieldError("phone", "Enter a phone number of digits, spaces and an optional leading +."));
        }
        if (!errors.isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.add("errors", errors);
            throw new Failure(406, answer);
        }
        Rec user = rec("user", userId);
        user.data.addProperty("first_name", firstName);
        user.data.addProperty("last_name", lastName);
        user.data.addProperty("phone", phone);
        String displayName = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        user.data.addProperty("display_name", displayName.isEmpty() ? user.data.get("login").getAsString() : displayName);
        touch(user);
        // Fellow participants see the new name in their tours.
        for (Rec tour : records.get("tour").values()) {
            if (participant(tour, userId) != null) touch(tour);
        }
    }

    private static void checkName(JsonArray errors, String field, String value) {
        if (value == null) return;
        if (value.length() > MAX_NAME_LENGTH) {
            errors.add(fieldError(field, "At most " + MAX_NAME_LENGTH + " characters."));
        } else if (value.chars().anyMatch(Character::isDigit)) {
            errors.add(fieldError(field, "A name cannot contain digits."));
        }
    }

    private static JsonObject fieldError(String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("field", field);
        error.addProperty("message", message);
        return error;
    }

    /** A chat-client token for the user, valid for an hour from now. */
    synchronized JsonObject twilioToken(int userId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", userId);
        answer.addProperty("identity", "user-" + userId);
        answer.addProperty("apn_token", issueChatToken(userId, "apn"));
        answer.addProperty("fcm_token", issueChatToken(userId, "fcm"));
        answer.addProperty("token_ttl", 3600);
        answer.addProperty("voip_token", (String) null);
        answer.addProperty("voip_token_ttl", (Integer) null);
        answer.addProperty("created_ts", System.currentTimeMillis());
        return answer;
    }

    private String issueChatToken(int userId, String kind) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return kind + "." + userId + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---------------------------------------------------------------- sync

    /**
     * The records the user may see that changed after the version `after` (and before `before`),
     * oldest first: the catalogue, the user's own record and the tours the user takes part in.
     * The reported notification and location states are stored for fellow participants.
     */
    synchronized JsonArray sync(int userId, long after, Long before, String type, Integer limit,
                                Integer notificationStatus, String locationStatus) {
        Rec self = rec("user", userId);
        if (notificationStatus != null) self.data.addProperty("notification_status", notificationStatus == 1);
        if (locationStatus != null) self.data.addProperty("location_status", locationStatusCode(locationStatus));

        List<Rec> changed = new ArrayList<>();
        for (Map<Integer, Rec> byId : records.values()) {
            for (Rec rec : byId.values()) {
                if (rec.version <= after || (before != null && rec.version >= before)) continue;
                if (type != null && !type.equals(rec.type)) continue;
                if (rec.type.equals("user") && rec.id != userId) continue;
                if (rec.type.equals("tour") && participant(rec, userId) == null) continue;
                changed.add(rec);
            }
        }
        changed.sort(Comparator.comparingLong(r -> r.version));
        if (limit != null && changed.size() > limit) changed = changed.subList(0, limit);
        JsonArray answer = new JsonArray();
        for (Rec rec : changed) answer.add(syncRecord(rec, userId));
        return answer;
    }

    /** The whole catalogue and the settings (no users, no tours) at their current versions. */
    synchronized JsonArray snapshot() {
        JsonArray answer = new JsonArray();
        for (Map<Integer, Rec> byId : records.values()) {
            for (Rec rec : byId.values()) {
                if (!rec.type.equals("user") && !rec.type.equals("tour")) answer.add(syncRecord(rec, 0));
            }
        }
        return answer;
    }

    private JsonObject syncRecord(Rec rec, int userId) {
        JsonObject record = new JsonObject();
        record.addProperty("version", rec.version);
        record.addProperty("type", rec.type);
        record.addProperty("id", rec.id);
        record.addProperty("action", 0);
        JsonObject data;
        if (rec.type.equals("user")) data = renderUser(rec);
        else if (rec.type.equals("tour")) data = renderTour(rec, userId);
        else data = rec.data;
        record.add("data", data);
        return record;
    }

    private static int locationStatusCode(String status) {
        switch (status) {
            case "notReported": return 0;
            case "always": return 1;
            case "inUse": return 2;
            case "denied": return 3;
            case "restricted": return 4;
            default: return -1;
        }
    }

    private JsonObject renderUser(Rec user) {
        JsonObject copy = user.data.deepCopy();
        PRIVATE_USER_FIELDS.forEach(copy::remove);
        copy.addProperty("position_status", positionStatus(user.data));
        return copy;
    }

    /** How fresh the latest position is: ok up to 30 minutes, warning up to 2 hours, then critical. */
    private static String positionStatus(JsonObject user) {
        JsonElement position = user.get("latest_position");
        if (position == null || !position.isJsonObject()) return "unknown";
        long minutes = Duration.between(Instant.parse(position.getAsJsonObject().get("timestamp").getAsString()), Instant.now()).toMinutes();
        if (minutes <= 30) return "ok";
        return minutes <= 120 ? "warning" : "critical";
    }

    /** The tour as the user sees it: participants with their current data, the user's own checked items. */
    private JsonObject renderTour(Rec tour, int userId) {
        JsonObject copy = tour.data.deepCopy();
        copy.remove("participants");
        copy.remove("invite_code");
        copy.add("users", participants(tour));
        for (JsonElement element : copy.getAsJsonArray("pre_trip_items")) {
            JsonObject item = element.getAsJsonObject();
            item.addProperty("is_checked", checkedItems.contains(tour.id + ":" + userId + ":" + item.get("id").getAsInt()));
        }
        return copy;
    }

    private JsonArray participants(Rec tour) {
        JsonArray users = new JsonArray();
        for (JsonElement element : tour.data.getAsJsonArray("participants")) {
            JsonObject participant = element.getAsJsonObject();
            JsonObject user = rec("user", participant.get("user").getAsInt()).data;
            JsonObject participantUser = new JsonObject();
            participantUser.add("id", user.get("id"));
            participantUser.add("first_name", user.get("first_name"));
            participantUser.add("last_name", user.get("last_name"));
            participantUser.add("display_name", user.get("display_name"));
            participantUser.add("latest_position", user.has("latest_position") ? user.get("latest_position") : JsonNull.INSTANCE);
            participantUser.addProperty("position_status", positionStatus(user));
            participantUser.add("location_status", user.has("location_status") ? user.get("location_status") : JsonNull.INSTANCE);
            participantUser.addProperty("notification_status", user.has("notification_status") && user.get("notification_status").getAsBoolean());
            participantUser.add("avatar", user.get("avatar"));
            participantUser.add("phone", user.get("phone"));
            JsonObject entry = new JsonObject();
            entry.add("id", participant.get("id"));
            entry.add("user", participantUser);
            entry.add("role", participant.get("role"));
            users.add(entry);
        }
        return users;
    }

    private JsonObject participant(Rec tour, int userId) {
        for (JsonElement element : tour.data.getAsJsonArray("participants")) {
            if (element.getAsJsonObject().get("user").getAsInt() == userId) return element.getAsJsonObject();
        }
        return null;
    }

    /** A new traveller on the tour: travellers have no role, only guides do. */
    private void addParticipant(Rec tour, int userId) {
        JsonObject participant = new JsonObject();
        participant.addProperty("id", nextParticipantId++);
        participant.addProperty("user", userId);
        participant.add("role", JsonNull.INSTANCE);
        tour.data.getAsJsonArray("participants").add(participant);
        touch(tour);
    }

    /** The tour of a participant, or 404 for tours the user does not take part in. */
    private Rec tourOf(int userId, int tourId) {
        Rec tour = rec("tour", tourId);
        if (tour == null || participant(tour, userId) == null) throw new Failure(404, message("detail", "Not found."));
        return tour;
    }

    // ---------------------------------------------------------------- tours

    /** Stores the position; participants see it through tour updates. */
    synchronized JsonObject reportLocation(int userId, JsonObject body) {
        if (!body.has("lat") || !body.has("lng")) throw new Failure(400, message("status", "lat and lng are required"));
        double lat = body.get("lat").getAsDouble();
        double lng = body.get("lng").getAsDouble();
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) throw new Failure(400, message("status", "position out of range"));
        Rec user = rec("user", userId);
        JsonObject position = new JsonObject();
        position.addProperty("latitude", lat);
        position.addProperty("longitude", lng);
        position.addProperty("timestamp", Instant.now().toString());
        user.data.add("latest_position", position);
        touch(user);
        return message("status", "ok");
    }

    synchronized JsonObject tourUpdates(int userId, int tourId) {
        JsonObject answer = new JsonObject();
        answer.add("users", participants(tourOf(userId, tourId)));
        return answer;
    }

    /** Stores the checked state of the tour's pre-trip items, keyed by their ids, for this user. */
    synchronized void checkPreTripItems(int userId, int tourId, JsonObject body) {
        Rec tour = tourOf(userId, tourId);
        Set<Integer> itemIds = new HashSet<>();
        tour.data.getAsJsonArray("pre_trip_items").forEach(i -> itemIds.add(i.getAsJsonObject().get("id").getAsInt()));
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            int itemId = parseId(entry.getKey());
            if (!itemIds.contains(itemId)) throw new Failure(400, message("detail", "Item " + itemId + " is not in tour " + tourId + "."));
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String key = tourId + ":" + userId + ":" + parseId(entry.getKey());
            if (entry.getValue().getAsBoolean()) checkedItems.add(key);
            else checkedItems.remove(key);
        }
        touch(tour);
    }

    /**
     * tripflow selects tour activities (the alternatives in the same time slot are unselected);
     * request_booking asks for their booking.
     */
    synchronized void updateTourSelections(int userId, int tourId, JsonObject body) {
        Rec tour = tourOf(userId, tourId);
        Set<Integer> selected = ids(body.getAsJsonArray("tripflow"));
        Set<Integer> toBook = ids(body.getAsJsonArray("request_booking"));
        Set<Integer> known = new HashSet<>();
        for (JsonObject slot : slots(tour)) slot.getAsJsonArray("activities").forEach(a -> known.add(a.getAsJsonObject().get("id").getAsInt()));
        for (int id : selected) if (!known.contains(id)) throw new Failure(400, message("detail", "Unknown tour activity " + id + "."));
        for (int id : toBook) if (!known.contains(id)) throw new Failure(400, message("detail", "Unknown tour activity " + id + "."));
        for (JsonObject slot : slots(tour)) {
            JsonArray activities = slot.getAsJsonArray("activities");
            boolean slotTouched = false;
            for (JsonElement a : activities) slotTouched |= selected.contains(a.getAsJsonObject().get("id").getAsInt());
            for (JsonElement element : activities) {
                JsonObject activity = element.getAsJsonObject();
                int id = activity.get("id").getAsInt();
                if (slotTouched) activity.addProperty("is_selected", selected.contains(id));
                if (toBook.contains(id) && activity.get("booking_state").getAsInt() == 0) activity.addProperty("booking_state", 1);
            }
        }
        touch(tour);
    }

    private static List<JsonObject> slots(Rec tour) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement day : tour.data.getAsJsonArray("days")) {
            day.getAsJsonObject().getAsJsonArray("timeslots").forEach(s -> slots.add(s.getAsJsonObject()));
        }
        return slots;
    }

    // ---------------------------------------------------------------- search and bookings

    /** Itineraries whose name, description, highlights, regions or trip types contain the query. */
    synchronized JsonArray searchItineraries(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        JsonArray answer = new JsonArray();
        if (q.isEmpty()) return answer;
        for (Rec itinerary : records.get("itinerary").values()) {
            boolean match = contains(itinerary.data, "name", q) || contains(itinerary.data, "description", q)
                    || contains(itinerary.data, "highlights", q)
                    || namesContain("region", itinerary.data.getAsJsonArray("regions"), q)
                    || namesContain("trip_type", itinerary.data.getAsJsonArray("trip_types"), q);
            if (match) {
                JsonObject hit = new JsonObject();
                hit.addProperty("itinerary", itinerary.id);
                answer.add(hit);
            }
        }
        return answer;
    }

    private boolean namesContain(String type, JsonArray ids, String q) {
        if (ids == null) return false;
        for (JsonElement id : ids) {
            Rec rec = rec(type, id.getAsInt());
            if (rec != null && contains(rec.data, "name", q)) return true;
        }
        return false;
    }

    private static boolean contains(JsonObject object, String field, String q) {
        String value = string(object, field);
        return value != null && value.toLowerCase(Locale.ROOT).contains(q);
    }

    /** Looks a booking reference (or one booking number) up. */
    synchronized JsonObject searchBooking(int userId, String query) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject booking : bookings) {
            if (booking.get("reference").getAsString().equalsIgnoreCase(query.trim())
                    || booking.get("number").getAsString().equalsIgnoreCase(query.trim())) matches.add(booking);
        }
        JsonObject answer = new JsonObject();
        if (matches.isEmpty()) {
            answer.addProperty("status", "not_found");
            answer.addProperty("message", "No booking found for " + query.trim() + ".");
            return answer;
        }
        for (JsonObject booking : matches) {
            Rec tour = rec("tour", booking.get("group_tour").getAsInt());
            if (participant(tour, userId) != null) {
                answer.addProperty("status", "already_exists");
                answer.addProperty("message", "You already take part in " + tour.data.get("name").getAsString() + ".");
                answer.addProperty("user_itinerary_id", tour.id);
                return answer;
            }
        }
        JsonArray numbers = new JsonArray();
        for (JsonObject booking : matches) {
            if (booking.getAsJsonArray("registrations").size() < booking.get("max_people").getAsInt()) numbers.add(bookingNumber(booking));
        }
        if (numbers.isEmpty()) {
            answer.addProperty("status", "booking_ref_used");
            answer.addProperty("message", "Every place on this booking is already taken.");
            return answer;
        }
        answer.addProperty("status", "found");
        answer.add("booking_numbers", numbers);
        answer.addProperty("show_booking_numbers", numbers.size() > 1);
        return answer;
    }

    private JsonObject bookingNumber(JsonObject booking) {
        Rec tour = rec("tour", booking.get("group_tour").getAsInt());
        JsonObject groupTour = new JsonObject();
        groupTour.addProperty("id", tour.id);
        groupTour.add("name", tour.data.get("name"));
        groupTour.add("description", tour.data.get("description"));
        groupTour.add("start_date", tour.data.get("start_date"));
        JsonObject number = new JsonObject();
        for (String key : List.of("id", "number", "first_name", "last_name", "max_people", "provider", "created_by", "created_ts", "booking")) {
            number.add(key, booking.get(key));
        }
        number.add("group_tour", groupTour);
        number.addProperty("registrations_count", booking.getAsJsonArray("registrations").size());
        return number;
    }

    /** Adds the user to the tour of a booking number; the answer's status names the outcome. */
    synchronized JsonObject createFromBooking(int userId, int bookingNumberId, int leadingTourId) {
        JsonObject booking = null;
        for (JsonObject candidate : bookings) {
            if (candidate.get("id").getAsInt() == bookingNumberId) booking = candidate;
        }
        if (booking == null || booking.get("group_tour").getAsInt() != leadingTourId) {
            throw new Failure(400, statusMessage("error", "No booking " + bookingNumberId + " for tour " + leadingTourId + "."));
        }
        Rec tour = rec("tour", leadingTourId);
        if (participant(tour, userId) != null) {
            JsonObject answer = statusMessage("already_exists", "You already take part in " + tour.data.get("name").getAsString() + ".");
            answer.addProperty("user_itinerary_id", tour.id);
            return answer;
        }
        JsonArray registrations = booking.getAsJsonArray("registrations");
        if (registrations.size() >= booking.get("max_people").getAsInt()) {
            return statusMessage("booking_ref_used", "Every place on this booking is already taken.");
        }
        registrations.add(userId);
        addParticipant(tour, userId);
        JsonObject answer = statusMessage("created", "You joined " + tour.data.get("name").getAsString() + ".");
        answer.addProperty("version", tour.version);
        answer.add("tour", renderTour(tour, userId));
        return answer;
    }

    private static JsonObject statusMessage(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    // ---------------------------------------------------------------- files and analytics

    /** A stored file by name, or null. */
    synchronized String file(String name) {
        return files.get(name);
    }

    /**
     * The PNG for an image address (the path after the image base) of an image in the data, in
     * its original or an allowed size; one of a few plain images, so that neighbours differ. Else null.
     */
    synchronized byte[] image(String path) throws IOException {
        Matcher address = IMAGE_PATH.matcher(path);
        Integer index = address.matches() ? images.get(address.group(1) + address.group(5)) : null;
        JsonObject allowed = settings.getAsJsonObject("images").getAsJsonObject("allowed");
        if (index == null || address.group(2) != null && !(allowed.getAsJsonArray("fit").contains(new JsonPrimitive(address.group(2)))
                && allowed.getAsJsonArray("width").contains(new JsonPrimitive(Integer.valueOf(address.group(3))))
                && allowed.getAsJsonArray("height").contains(new JsonPrimitive(Integer.valueOf(address.group(4)))))) return null;
        try (InputStream png = BackendStore.class.getResourceAsStream("/images/" + index % IMAGE_FILES + ".png")) {
            return png.readAllBytes();
        }
    }

    synchronized int storeAnalytics(int userId, JsonArray events) {
        for (JsonElement event : events) {
            if (!event.isJsonObject()) throw new Failure(400, message("detail", "Each event must be an object."));
        }
        for (JsonElement event : events) {
            JsonObject stored = event.getAsJsonObject().deepCopy();
            stored.addProperty("received_user", userId);
            stored.addProperty("received_at", Instant.now().toString());
            analyticsEvents.add(stored);
        }
        return events.size();
    }

    // ---------------------------------------------------------------- chat (Twist)

    /** The Twist user of an API key, or 401 in Twist's error format. */
    synchronized int twistUserByKey(String apiKey) {
        if (apiKey != null) {
            for (Rec user : records.get("user").values()) {
                if (apiKey.equals(string(user.data, "twist_api_key"))) return Integer.parseInt(user.data.get("twist_id").getAsString());
            }
        }
        throw new Failure(401, twistError(401, "Invalid token"));
    }

    static JsonObject twistError(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error_uuid", UUID.randomUUID().toString());
        error.addProperty("error_code", code);
        error.addProperty("error_string", text);
        return error;
    }

    private void requireWorkspace(int id) {
        if (id != workspaceId) throw new Failure(404, twistError(404, "Workspace not found"));
    }

    private JsonObject channelOf(int twistUserId, int channelId) {
        JsonObject channel = channels.get(channelId);
        if (channel == null || !memberIds(channel).contains(twistUserId)) throw new Failure(404, twistError(404, "Channel not found"));
        return channel;
    }

    private JsonObject threadOf(int twistUserId, int threadId) {
        JsonObject thread = threads.get(threadId);
        if (thread == null) throw new Failure(404, twistError(404, "Thread not found"));
        channelOf(twistUserId, thread.get("channel_id").getAsInt());
        return thread;
    }

    private static Set<Integer> memberIds(JsonObject channel) {
        return ids(channel.getAsJsonArray("members"));
    }

    synchronized JsonArray twistUsers(int twistUserId, int workspace) {
        requireWorkspace(workspace);
        JsonArray answer = new JsonArray();
        twistUsers.values().forEach(answer::add);
        return answer;
    }

    synchronized JsonArray twistChannels(int twistUserId, int workspace) {
        requireWorkspace(workspace);
        JsonArray answer = new JsonArray();
        for (JsonObject channel : channels.values()) {
            if (!memberIds(channel).contains(twistUserId)) continue;
            JsonObject copy = channel.deepCopy();
            copy.remove("members");
            answer.add(copy);
        }
        return answer;
    }

    /** Threads of a channel, most recently commented first, with the last comment as snippet. */
    synchronized JsonArray twistThreads(int twistUserId, int channelId, int limit) {
        channelOf(twistUserId, channelId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject thread : threads.values()) {
            if (thread.get("channel_id").getAsInt() != channelId) continue;
            JsonObject copy = thread.deepCopy();
            List<JsonObject> threadComments = comments.getOrDefault(thread.get("id").getAsInt(), List.of());
            JsonObject last = threadComments.isEmpty() ? null : threadComments.get(threadComments.size() - 1);
            copy.addProperty("snippet", last == null ? null : last.get("content").getAsString());
            copy.addProperty("snippet_creator", last == null ? null : last.get("creator").getAsInt());
            copy.addProperty("last_updated_ts", last == null ? 0 : last.get("posted_ts").getAsLong());
            list.add(copy);
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get("last_updated_ts").getAsLong()).reversed());
        JsonArray answer = new JsonArray();
        list.stream().limit(limit).forEach(answer::add);
        return answer;
    }

    /** The newest `limit` comments of a thread, oldest first. */
    synchronized JsonArray twistComments(int twistUserId, int threadId, int limit) {
        threadOf(twistUserId, threadId);
        List<JsonObject> threadComments = comments.getOrDefault(threadId, List.of());
        JsonArray answer = new JsonArray();
        threadComments.subList(Math.max(0, threadComments.size() - limit), threadComments.size()).forEach(c -> answer.add(c.deepCopy()));
        return answer;
    }

    /** Adds a comment; the writer has read the thread up to it. */
    synchronized JsonObject addComment(int twistUserId, int threadId, String recipients, String content) {
        threadOf(twistUserId, threadId);
        if (content == null || content.isBlank()) throw new Failure(400, twistError(400, "Content is required"));
        JsonObject comment = addCommentInternal(threadId, twistUserId, recipients == null ? "EVERYONE_IN_THREAD" : recipients,
                content, Instant.now().getEpochSecond());
        readIndex.put(twistUserId + ":" + threadId, comment.get("obj_index").getAsInt());
        return comment;
    }

    private JsonObject addCommentInternal(int threadId, int creator, String recipients, String content, long postedTs) {
        List<JsonObject> threadComments = comments.computeIfAbsent(threadId, t -> new ArrayList<>());
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextCommentId++);
        comment.addProperty("thread_id", threadId);
        comment.addProperty("creator", creator);
        JsonObject twistUser = twistUsers.get(creator);
        comment.addProperty("creator_name", twistUser == null ? null : twistUser.get("short_name").getAsString());
        comment.addProperty("posted_ts", postedTs);
        comment.addProperty("content", content);
        comment.addProperty("obj_index", threadComments.size());
        comment.addProperty("recipients", recipients);
        comment.add("reactions", new JsonObject());
        threadComments.add(comment);
        return comment;
    }

    /** Moves the user's read index of the thread to obj_index. */
    synchronized void markRead(int twistUserId, int threadId, int objIndex) {
        threadOf(twistUserId, threadId);
        int last = comments.getOrDefault(threadId, List.of()).size() - 1;
        if (objIndex < -1 || objIndex > last) throw new Failure(400, twistError(400, "obj_index out of range"));
        readIndex.put(twistUserId + ":" + threadId, objIndex);
    }

    /** The backend's copy of a read: the app user has read the whole thread. */
    synchronized void markReadForCpUser(String threadId, String cpUserId) {
        Rec user = rec("user", parseId(cpUserId));
        JsonObject thread = threads.get(parseId(threadId));
        if (user == null || thread == null || string(user.data, "twist_id") == null) {
            throw new Failure(400, message("detail", "Unknown user or thread."));
        }
        int twistUserId = Integer.parseInt(user.data.get("twist_id").getAsString());
        readIndex.put(twistUserId + ":" + thread.get("id").getAsInt(), comments.getOrDefault(thread.get("id").getAsInt(), List.of()).size() - 1);
    }

    /**
     * Threads of the user's channels with comments past the read index; obj_index is the newest
     * comment, direct_mention whether an unread comment names the user as recipient.
     */
    synchronized JsonArray unreadThreads(int twistUserId, int workspace) {
        requireWorkspace(workspace);
        JsonArray answer = new JsonArray();
        for (JsonObject thread : threads.values()) {
            int threadId = thread.get("id").getAsInt();
            int channelId = thread.get("channel_id").getAsInt();
            if (!memberIds(channels.get(channelId)).contains(twistUserId)) continue;
            List<JsonObject> threadComments = comments.getOrDefault(threadId, List.of());
            int read = readIndex.getOrDefault(twistUserId + ":" + threadId, -1);
            if (threadComments.size() - 1 <= read) continue;
            boolean mention = false;
            for (JsonObject comment : threadComments.subList(read + 1, threadComments.size())) {
                mention |= List.of(comment.get("recipients").getAsString().split(",")).contains(String.valueOf(twistUserId));
            }
            JsonObject unread = new JsonObject();
            unread.addProperty("channel_id", channelId);
            unread.addProperty("thread_id", threadId);
            unread.addProperty("obj_index", threadComments.size() - 1);
            unread.addProperty("direct_mention", mention);
            answer.add(unread);
        }
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject message(String key, String text) {
        JsonObject object = new JsonObject();
        object.addProperty(key, text);
        return object;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int parseId(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, message("detail", "Not an id: " + value));
        }
    }

    private static Set<Integer> ids(JsonArray array) {
        if (array == null) return Collections.emptySet();
        Set<Integer> ids = new HashSet<>();
        array.forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }
}
