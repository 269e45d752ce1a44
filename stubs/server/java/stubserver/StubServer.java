/*
 * Stands in for the app's REST server, which can't be had: the JDK's HttpServer and Gson on 127.0.0.1, data in
 * memory, seeded from stubs/server/seed.json. It serves under
 * /rest what the patient app calls (accounts, profile, sync of records, documents, blood pressures, prescriptions and
 * risk assessments, doctors and follows, instant messages, feedback, push registration, the app version and the
 * knowledge feed), under /files the files behind the URLs it hands out, and plain methods for a test that plays the
 * doctor. Errors are an HTTP status with a RestError body {"code", "errorDetails"}, as RestClient.handleError reads
 * them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Gson GSON = new Gson();
    private static final String JSON = "application/json; charset=UTF-8";
    /** Lists of PatientLatestData besides the profile, each a table of rows owned by patientId. */
    private static final String[] SYNCED = {"records", "documents", "bloodPressures", "prescriptions",
            "riskAssessments"};
    private static final String[] PROFILE_FIELDS = {"firstName", "lastName", "birthday", "gender", "height", "weight",
            "ethnicity", "smoking", "diabetes"};
    private static final Set<String> KEPT_ON_UPDATE = Set.of("id", "patientId", "providerId", "uuid", "deleteFlag",
            "updateTime");
    private static final Pattern NUMBER = Pattern.compile("(?<=/)-?\\d+(?=/|$)");

    private record Part(String type, String filename, byte[] data) { }
    private record Pin(String pin, long expires) { }
    private record StoredFile(String type, byte[] data) { }

    /** An error answer: HTTP status plus the RestError code the app maps to a message. */
    private static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String details) {
            super(details);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
    private final Map<Long, JsonObject> doctors = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final JsonArray knowledge = new JsonArray();
    private final JsonObject appVersion = new JsonObject();
    private long lastId = 1000, lastTime;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        seed(Path.of("stubs/server/seed.json"));
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1, on any free port for 0. The app's API address is http://127.0.0.1:port/rest. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub REST server at " + server.base + "/rest");
    }

    // ---- the doctor's side, for tests ----

    /** The doctor approves (or refuses) the patient's pending follow request; returns the relation id. */
    public synchronized long confirmFollow(long doctorId, long patientId, boolean approve) {
        for (JsonObject f : table("follows").values()) {
            if (num(f, "providerId") == doctorId && num(f, "patientId") == patientId && num(f, "state") == 1) {
                return num(confirm(f, approve ? 2 : 3), "id");
            }
        }
        throw new IllegalStateException("no pending follow request of patient " + patientId + " to doctor " + doctorId);
    }

    /** The doctor prescribes a drug to the patient; returns the prescription id. */
    public synchronized long addPrescription(long doctorId, long patientId, String drugName, int drugID,
                                             int quantity, float size, String drugunit) {
        doctor(doctorId);
        patient(patientId);
        return num(insert("prescriptions", json("patientId", patientId, "providerId", doctorId, "drugName", drugName,
                "drugID", drugID, "quantity", quantity, "size", size, "drugunit", drugunit,
                "uuid", UUID.randomUUID().toString(), "deleteFlag", false)), "id");
    }

    /** The doctor sends the patient a text message; returns the message id. */
    public synchronized long sendMessage(long doctorId, long patientId, String text) {
        doctor(doctorId);
        patient(patientId);
        JsonObject m = json("from", doctorId, "fromType", "doctor", "to", patientId, "toType", "public",
                "content", text, "state", 1, "uuid", UUID.randomUUID().toString(), "deleteFlag", false);
        insert("messages", m).addProperty("createTime", num(m, "updateTime"));
        return num(m, "id");
    }

    /** Publishes the app's latest version, which the version check offers when it is newer than the app's. */
    public synchronized void publishAppVersion(int code, String name) {
        appVersion.addProperty("latest_version_code", code);
        appVersion.addProperty("latest_version", name);
        // the update's download: its bytes are no real package, only a file for the address to serve
        appVersion.addProperty("latest_url", putFile("patient-" + name + ".apk",
                "application/vnd.android.package-archive", ("patient " + name).getBytes(UTF_8)));
    }

    /** The last PIN sent to a phone by SMS, or null. */
    public synchronized String getPin(String phonecell) {
        Pin pin = pins.get(phonecell);
        return pin == null ? null : pin.pin();
    }

    /**
     * Copies of the stored rows of one kind: patients, records, documents, bloodPressures, prescriptions,
     * riskAssessments, follows, messages, feedback or pushes.
     */
    public synchronized List<JsonObject> list(String kind) {
        return table(kind).values().stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            StoredFile file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
            if (file != null && ex.getRequestMethod().equals("GET")) {
                type = file.type();
                out = file.data();
            } else if (path.startsWith("/rest/")) {
                out = GSON.toJson(api(ex, path.substring(6))).getBytes(UTF_8);
            } else {
                throw new Fail(404, 1002, "not found: " + path);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.code, f.getMessage());
        } catch (JsonParseException | NumberFormatException | IllegalStateException | ClassCastException
                 | UnsupportedOperationException e) {
            status = 400;
            out = error(1001, "bad request: " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error(1009, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private static byte[] error(int code, String details) {
        return GSON.toJson(json("code", code, "errorDetails", details)).getBytes(UTF_8);
    }

    private JsonElement api(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        boolean multipart = contentType.startsWith("multipart/");
        Map<String, Part> parts = multipart ? multipart(body, contentType) : Map.of();
        JsonObject in = multipart || body.length == 0 ? new JsonObject() : object(body);
        List<Long> n = new ArrayList<>();
        Matcher m = NUMBER.matcher(path);
        while (m.find()) {
            n.add(Long.parseLong(m.group()));
        }
        String route = ex.getRequestMethod() + " " + NUMBER.matcher(path).replaceAll("#");

        switch (route) {  // open to everyone
            case "POST patient/pin": return pin(in);
            case "POST patient/register/phonecell": return register(in);
            case "POST patient/session": return login(in);
            case "PUT patient/password/pin": return resetPassword(in);
            case "GET patient/android/latest_version/#": return appVersion;
            case "POST feedback": return result(insert("feedback", in));
            case "GET knowledge/#": return knowledge;
            default: break;
        }
        long me = session(ex);
        switch (route) {
            case "PUT patient/password/oldpassword": return changePassword(in, me);
            case "GET patient/profile/#":
                if (n.get(0) != me) throw new Fail(403, 1003, "not your profile");
                return patient(me);
            case "PUT patient/profile": return updateProfile(in, me);
            case "PUT common/avatar": return avatar(parts.get("stream"), me);
            case "GET patient/latest_data/#": return latestData(me, n.get(0));
            case "GET patient/latest_update_time": return latestUpdateTime(me);

            case "POST patient/record":
                stampDates(in, true);
                return result(create("records", in, "patientId", me));
            case "GET patient/record/#": return live("records", n.get(0), me, 2101);
            case "PUT patient/record":
                stampDates(in, false);
                return result(update("records", in, me, 2107));
            case "DELETE patient/record/#": return deleteRecord(n.get(0), me);
            case "POST patient/document": return createDocument(parts, me);
            case "PUT patient/document/content": {
                JsonObject doc = live("documents", num(in, "id"), me, 2110);
                doc.add("content", in.get("content"));
                return result(touch(doc));
            }
            case "DELETE patient/document/#": return result(delete("documents", n.get(0), me, 2111));

            case "POST patient/blood_pressure": return result(create("bloodPressures", in, "patientId", me));
            case "PUT patient/blood_pressure": return result(update("bloodPressures", in, me, 1002));
            case "DELETE patient/blood_pressure/#": return result(delete("bloodPressures", n.get(0), me, 1002));
            case "POST common/prescription": return result(create("prescriptions", in, "patientId", me));
            case "PUT common/prescription": return result(update("prescriptions", in, me, 1002));
            case "DELETE common/prescription/#": return result(delete("prescriptions", n.get(0), me, 1002));
            case "POST common/risk_assess": return result(create("riskAssessments", in, "patientId", me));
            case "PUT common/risk_assess": return result(update("riskAssessments", in, me, 1002));
            case "DELETE common/risk_assess/#": return result(delete("riskAssessments", n.get(0), me, 1002));

            case "POST user/doctor_list/filter": return findDoctors(in);
            case "GET common/follow/doctor_info/#": return doctor(n.get(0));
            case "POST common/follow": return follow(in, me);
            case "DELETE common/follow/#": {
                JsonObject f = relation(n.get(0), me);
                f.addProperty("state", 4);
                return result(touch(f));
            }
            case "GET common/follow/latest_providers/#":
                return array(table("follows").values().stream()
                        .filter(f -> num(f, "patientId") == me && num(f, "updateTime") > n.get(0))
                        .sorted(Comparator.comparingLong(f -> num(f, "updateTime"))));

            case "POST common/instant_message": return sendInstantMessage(parts, me);
            case "GET common/instant_message/old_paged_list": return messages(ex, me, true);
            case "GET common/instant_message/new_paged_list": return messages(ex, me, false);
            case "POST common/push_notification": {
                JsonObject row = table("pushes").values().stream().filter(p -> num(p, "userId") == me).findFirst()
                        .orElseGet(() -> insert("pushes", new JsonObject()));
                in.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                row.addProperty("userId", me);
                return result(row);
            }
            default: throw new Fail(404, 1002, "no such interface: " + route);
        }
    }

    // ---- accounts ----

    private JsonObject pin(JsonObject in) {
        String phone = phone(str(in, "phonecell"));
        boolean registered = patientByPhone(phone) != null;
        if (bool(in, "checkPhonecell") && !registered) throw new Fail(400, 2002, "phone not registered");
        if (!bool(in, "checkPhonecell") && registered) throw new Fail(400, 2001, "phone already registered");
        String pin = String.format("%06d", random.nextInt(1_000_000));
        pins.put(phone, new Pin(pin, System.currentTimeMillis() + 10 * 60_000));
        System.out.println("SMS to " + phone + ": " + pin);
        return json("pin", pin);
    }

    private void usePin(String phone, String pin) {
        Pin issued = pins.get(phone);
        if (issued == null || !issued.pin().equals(pin) || issued.expires() < System.currentTimeMillis()) {
            throw new Fail(400, 2004, "wrong or expired PIN");
        }
        pins.remove(phone);
    }

    private JsonObject register(JsonObject in) {
        String phone = phone(str(in, "phonecell")), password = password(str(in, "password"));
        if (patientByPhone(phone) != null) throw new Fail(400, 2001, "phone already registered");
        usePin(phone, str(in, "pin"));
        JsonObject p = new JsonObject();
        for (String k : new String[]{"username", "phonecell"}) p.addProperty(k, phone);
        for (String k : new String[]{"firstName", "lastName", "birthday", "gender", "ethnicity", "avatarUrl"}) {
            p.addProperty(k, "");
        }
        p.addProperty("createTime", System.currentTimeMillis());
        p.addProperty("uuid", UUID.randomUUID().toString());
        insert("patients", p);
        passwords.put(num(p, "id"), password);
        return result(p);
    }

    private JsonObject login(JsonObject in) {
        JsonObject p = patientByPhone(str(in, "username"));
        if (p == null) throw new Fail(400, 2002, "phone not registered");
        long id = num(p, "id");
        if (!passwords.get(id).equals(str(in, "password"))) throw new Fail(400, 2003, "wrong password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, id);
        return json("id", id, "session_id", token, "em_username", "public" + id);
    }

    private JsonObject resetPassword(JsonObject in) {
        JsonObject p = patientByPhone(str(in, "username"));
        if (p == null) throw new Fail(400, 2002, "phone not registered");
        String password = password(str(in, "password"));
        usePin(str(p, "phonecell"), str(in, "pin"));
        passwords.put(num(p, "id"), password);
        return result(p);
    }

    private JsonObject changePassword(JsonObject in, long me) {
        if (num(in, "id") != me) throw new Fail(403, 1003, "not your account");
        if (!passwords.get(me).equals(str(in, "oldPassword"))) throw new Fail(400, 2003, "wrong password");
        passwords.put(me, password(str(in, "password")));
        return result(patient(me));
    }

    private long session(HttpExchange ex) {
        Long user = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("session_id")));
        if (user == null || !user.toString().equals(ex.getRequestHeaders().getFirst("id"))) {
            throw new Fail(401, 401, "invalid session");
        }
        return user;
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(400, 2005, "invalid phone number");
        return phone;
    }

    private static String password(String password) {
        if (password.isEmpty()) throw new Fail(400, 2005, "empty password");
        return password;
    }

    private JsonObject patientByPhone(String phone) {
        return table("patients").values().stream().filter(p -> str(p, "phonecell").equals(phone)).findFirst()
                .orElse(null);
    }

    private JsonObject patient(long id) {
        JsonObject p = table("patients").get(id);
        if (p == null) throw new Fail(404, 1002, "no such patient");
        return p;
    }

    private JsonObject updateProfile(JsonObject in, long me) {
        JsonObject p = patient(me);
        for (String k : PROFILE_FIELDS) {
            if (in.has(k)) p.add(k, in.get(k));
        }
        return result(touch(p));
    }

    private JsonObject avatar(Part stream, long me) {
        if (stream == null) throw new Fail(400, 1001, "part stream missing");
        JsonObject p = patient(me);
        String url = putFile("avatar" + me + "_" + (++lastId) + "." + extension(stream), stream.type(), stream.data());
        touch(p).addProperty("avatarUrl", url);
        return json("url", url);
    }

    // ---- sync ----

    private JsonObject latestData(long me, long since) {
        JsonObject out = new JsonObject();
        out.add("patientProfile", patient(me));
        for (String kind : SYNCED) {
            out.add(kind, array(table(kind).values().stream()
                    .filter(r -> num(r, "patientId") == me && num(r, "updateTime") > since)
                    .sorted(kind.equals("riskAssessments")   // newest first
                            ? Comparator.comparingLong((JsonObject r) -> -num(r, "createTime"))
                                    .thenComparingLong(r -> -num(r, "id"))
                            : Comparator.comparingLong(r -> num(r, "id")))));
        }
        return out;
    }

    private JsonObject latestUpdateTime(long me) {
        long latest = num(patient(me), "updateTime");
        for (String kind : SYNCED) {
            for (JsonObject r : table(kind).values()) {
                if (num(r, "patientId") == me) latest = Math.max(latest, num(r, "updateTime"));
            }
        }
        return json("latest_update_time", latest);
    }

    /** Stores a new row owned by me, or returns the one the same client already created (same owner and uuid). */
    private JsonObject create(String kind, JsonObject in, String ownerKey, long me) {
        String uuid = str(in, "uuid");
        for (JsonObject row : table(kind).values()) {
            if (num(row, ownerKey) == me && !uuid.isEmpty() && uuid.equals(str(row, "uuid"))) return row;
        }
        in.addProperty(ownerKey, me);
        in.addProperty("deleteFlag", false);
        return insert(kind, in);
    }

    private JsonObject insert(String kind, JsonObject row) {
        long id = ++lastId;
        row.addProperty("id", id);
        table(kind).put(id, touch(row));
        return row;
    }

    /** A row of mine that is not deleted. */
    private JsonObject live(String kind, long id, long me, int notFound) {
        JsonObject row = table(kind).get(id);
        if (row == null || num(row, "patientId") != me || bool(row, "deleteFlag")) {
            throw new Fail(404, notFound, "no such " + kind + " row " + id);
        }
        return row;
    }

    private JsonObject update(String kind, JsonObject in, long me, int notFound) {
        JsonObject row = live(kind, num(in, "id"), me, notFound);
        in.entrySet().stream().filter(e -> !KEPT_ON_UPDATE.contains(e.getKey()))
                .forEach(e -> row.add(e.getKey(), e.getValue()));
        return touch(row);
    }

    /** Soft delete, so that latest_data reports it; deleting again answers as the first time did. */
    private JsonObject delete(String kind, long id, long me, int notFound) {
        JsonObject row = table(kind).get(id);
        if (row == null || num(row, "patientId") != me) throw new Fail(404, notFound, "no such " + kind + " row " + id);
        if (!bool(row, "deleteFlag")) touch(row).addProperty("deleteFlag", true);
        return row;
    }

    private JsonObject deleteRecord(long id, long me) {
        delete("records", id, me, 2105);
        for (JsonObject doc : table("documents").values()) {
            if (num(doc, "recordId") == id) delete("documents", num(doc, "id"), me, 2111);
        }
        return result(id);
    }

    private static void stampDates(JsonObject record, boolean create) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (create && str(record, "createDate").isEmpty()) record.addProperty("createDate", now);
        record.addProperty("modifyDate", now);
    }

    private JsonObject createDocument(Map<String, Part> parts, long me) {
        Part part = parts.get("document"), stream = parts.get("stream");
        if (part == null || stream == null) throw new Fail(400, 2109, "parts document and stream needed");
        JsonObject in = object(part.data());
        live("records", num(in, "recordId"), me, 2109);
        JsonObject doc = create("documents", in, "patientId", me);
        if (doc == in) {
            attach(doc, "doc" + num(doc, "id"), str(doc, "mimetype"), stream);
            doc.addProperty("length", stream.data().length);
        }
        return doc;
    }

    // ---- doctors and follows ----

    private JsonObject doctor(long id) {
        JsonObject d = doctors.get(id);
        if (d == null) throw new Fail(404, 2202, "no such doctor " + id);
        return d;
    }

    private JsonArray findDoctors(JsonObject in) {
        String name = str(in, "name"), organization = str(in, "organization");
        long offset = num(in, "offset"), rows = num(in, "rows");
        return array(doctors.values().stream()
                .filter(d -> str(d, "name").contains(name) && str(d, "organization").contains(organization))
                .skip(offset).limit(rows));
    }

    private JsonObject follow(JsonObject in, long me) {
        long doctorId = num(in, "providerId");
        JsonObject doctor = doctor(doctorId);
        for (JsonObject f : table("follows").values()) {
            if (num(f, "patientId") == me && num(f, "providerId") == doctorId
                    && (num(f, "state") == 1 || num(f, "state") == 2)) {
                throw new Fail(400, 2203, "already following this doctor");
            }
        }
        return result(insert("follows", json("patientId", me, "providerId", doctorId, "requester", str(in, "requester"),
                "message", str(in, "message"), "state", 1, "requestTime", System.currentTimeMillis(),
                "confirmTime", 0, "lastEncounter", 0, "encounterCount", 0, "doctorInfo", doctor.deepCopy())));
    }

    /** A follow relation that the caller is a side of. */
    private JsonObject relation(long id, long me) {
        JsonObject f = table("follows").get(id);
        if (f == null || num(f, "patientId") != me) {
            throw new Fail(404, 2205, "no such follow " + id);
        }
        return f;
    }

    private JsonObject confirm(JsonObject follow, int state) {
        follow.addProperty("state", state);
        follow.addProperty("confirmTime", num(touch(follow), "updateTime"));
        return follow;
    }

    // ---- instant messages ----

    private JsonObject sendInstantMessage(Map<String, Part> parts, long me) {
        Part part = parts.get("document"), stream = parts.get("stream");
        if (part == null) throw new Fail(400, 1001, "part document missing");
        JsonObject in = object(part.data());
        doctor(num(in, "to"));
        JsonObject message = create("messages", in, "from", me);
        if (message == in) {
            message.addProperty("createTime", num(message, "updateTime"));  // the app sends a placeholder
            message.addProperty("state", 1);
            if (stream != null) {
                message.addProperty("mimetype", stream.type());
                attach(message, "im" + num(message, "id"), stream.type(), stream);
            }
        }
        return message;
    }

    /** Messages between me and peerId, newest first: older than updateTime (0: the newest), or newer than it. */
    private JsonArray messages(HttpExchange ex, long me, boolean older) {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) q.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
        }
        long peer = Long.parseLong(q.get("peerId")), time = Long.parseLong(q.get("updateTime"));
        long rows = Long.parseLong(q.get("rows"));
        return array(table("messages").values().stream()
                .filter(m -> num(m, "from") == me && num(m, "to") == peer
                        || num(m, "from") == peer && num(m, "to") == me)
                .filter(m -> older ? time == 0 || num(m, "createTime") < time : num(m, "createTime") > time)
                .sorted(Comparator.comparingLong(m -> -num(m, "createTime"))).limit(rows));
    }

    // ---- files, seed ----

    private String putFile(String name, String type, byte[] data) {
        files.put(name, new StoredFile(type, data));
        return base + "/files/" + name;
    }

    private static String extension(Part part) {
        String name = part.filename() == null ? "" : part.filename();
        return name.matches(".*\\.\\w+") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "bin";
    }

    /** Stores a row's uploaded file and, for a picture, its thumbnail. */
    private void attach(JsonObject row, String name, String mime, Part stream) {
        String ext = extension(stream);
        row.addProperty("docUrl", putFile(name + "." + ext, mime, stream.data()));
        row.addProperty("iconUrl", mime.startsWith("image/")
                ? putFile(name + "_thumb." + ext, mime, thumbnail(stream.data(), ext)) : "");
    }

    /** The picture scaled to at most 100 pixels a side, or the bytes as they are when ImageIO can't read them. */
    private static byte[] thumbnail(byte[] data, String format) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                double scale = Math.min(1, 100.0 / Math.max(image.getWidth(), image.getHeight()));
                int w = Math.max(1, (int) (image.getWidth() * scale));
                int h = Math.max(1, (int) (image.getHeight() * scale));
                BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.drawImage(image, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (ImageIO.write(small, format, out)) return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("no thumbnail: " + e);
        }
        return data;
    }

    private void seed(Path path) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        JsonObject version = seed.getAsJsonObject("appVersion");
        publishAppVersion(version.get("code").getAsInt(), version.get("name").getAsString());
        for (JsonElement e : seed.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("avatarUrl", "");
            doctors.put(num(d, "id"), d);
        }
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            long id = num(a, "id");
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor(id * 0.27f, 0.5f, 0.85f));
            g.fillRect(0, 0, 160, 90);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String picture = putFile("article" + id + ".png", "image/png", png.toByteArray());
            String page = "<html><head><meta charset=\"utf-8\"/><title>" + str(a, "title") + "</title></head><body><h2>"
                    + str(a, "title") + "</h2><img src=\"" + picture + "\" width=\"100%\"/><p>" + str(a, "summary")
                    + "</p></body></html>";
            knowledge.add(json("ID", id, "Title", str(a, "title"), "IsHeadline", bool(a, "headline"),
                    "Publish_Time", num(a, "published"),  // seconds, as ArticleAdapter reads it
                    "Img_Small", picture, "Img_Large", picture,
                    "ContentUrl", putFile("article" + id + ".html", "text/html; charset=UTF-8", page.getBytes(UTF_8))));
        }
    }

    // ---- helpers ----

    private Map<Long, JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** A server time in ms, strictly increasing, so that "changed since t" never misses or repeats a row. */
    private long now() {
        return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
    }

    private static JsonObject result(JsonObject row) {
        return result(num(row, "id"));
    }

    private static JsonObject result(long id) {
        return json("id", id);
    }

    /** An object of the given key, value pairs. */
    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static JsonArray array(Stream<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** Marks a row as changed now; returns it. */
    private JsonObject touch(JsonObject row) {
        row.addProperty("updateTime", now());
        return row;
    }

    private static JsonObject object(byte[] json) {
        return JsonParser.parseString(new String(json, UTF_8)).getAsJsonObject();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The parts of a multipart/form-data body as Retrofit 1 writes it, by name. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF_8);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length, head = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            int next = head < 0 ? -1 : indexOf(body, delimiter, head + 4);
            if (next < 0) break;
            String headers = new String(body, start, head - start, UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*([^;\\s]+)").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(type.find() ? type.group(1) : "application/octet-stream",
                        file.find() ? file.group(1) : null, Arrays.copyOfRange(body, head + 4, next)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
