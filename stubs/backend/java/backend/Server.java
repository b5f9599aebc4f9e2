// Stand-in for the app's REST backend (the endpoints of interfaces/ApiInterface.java), kept in
// memory: accounts, e-mailed codes (printed to stdout, as e-mail can't be sent), lock records per
// user, key fobs, access codes and history per lock, and shares. Every answer is HTTP 200 with
// {"status":0|1,"message":..,"data":..}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Server {
    private static final long CODE_LIFETIME = 10 * 60 * 1000;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private int nextId = 1;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new LinkedHashMap<>(); // purpose:email -> code, expiry
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> accessCodes = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> shares = new LinkedHashMap<>();
    private final Map<String, JsonArray> fobs = new LinkedHashMap<>();
    private final Map<String, JsonArray> history = new LinkedHashMap<>();

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Backend listening on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonObject reply;
        try {
            String body = read(exchange.getRequestBody());
            JsonObject in = body.trim().isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            if (path.startsWith("deepLink/")) {
                reply = deepLink(path.substring(9), exchange.getRequestHeaders().getFirst("Host") != null
                        ? exchange.getRequestHeaders().getFirst("Host") : "localhost:" + http.getAddress().getPort());
            } else {
                reply = dispatch(path, in);
            }
        } catch (RuntimeException e) {
            reply = reply(0, "Invalid request: " + e.getMessage(), null);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject dispatch(String path, JsonObject in) {
        switch (path) {
            case "login": return login(in);
            case "checkEmail": return checkEmail(in);
            case "register": return register(in);
            case "sendEmail": return sendEmail(in);
            case "changePw": return changePassword(in);
            case "UpdateInfo": return updateInfo(in);
            case "deactivate_acnt": return deactivate(in);
            case "getServerTime": return serverTime();
            case "getAppVersion": return appVersion();
            case "shareDevice": return shareDevice(in);
            case "getSharedDevice": return getSharedDevice(in);
            case "getSharedDevices": return getSharedDevices(in);
            case "removeSharedCode": return removeSharedCode(in);
            case "addDevice": return addDevice(in);
            case "removeDevice": return removeDevice(in);
            case "removeAllDevices": return removeAllDevices(in);
            case "deviceGet": return deviceGet(in);
            case "updateHistory": return updateHistory(in);
            case "getHistory": return getHistory(in);
            case "addDltAllKeyFob": return setKeyFobs(in);
            case "updateDltkeyFob": return updateKeyFob(in);
            case "updateAccessCode": return saveAccessCode(in);
            case "removeAccessCode": return removeAccessCode(in);
            case "listAccessCode": return listAccessCodes(in);
            default: return null;
        }
    }

    // ---------- accounts ----------

    private JsonObject login(JsonObject in) {
        JsonObject user = userByEmail(str(in, "email"));
        if (user == null || !hash(str(user, "salt"), str(in, "password")).equals(str(user, "hash")))
            return reply(0, "Invalid email or password", null);
        return reply(1, "Login successful", publicUser(user));
    }

    private JsonObject checkEmail(JsonObject in) {
        String email = str(in, "email");
        if (userByEmail(email) != null)
            return reply(0, "Email already exists", null);
        issueCode("register", email);
        return reply(1, "Verification code sent to " + email, null);
    }

    private JsonObject register(JsonObject in) {
        String email = str(in, "email").trim();
        if (userByEmail(email) != null)
            return reply(0, "Email already exists", null);
        String error = checkCode("register", email, str(in, "verification_code"));
        if (error != null)
            return reply(0, error, null);
        if (str(in, "password").length() < 6)
            return reply(0, "Password must be at least 6 characters", null);
        codes.remove(codeKey("register", email));
        JsonObject user = new JsonObject();
        int id = nextId++;
        user.addProperty("id", id);
        user.addProperty("name", str(in, "name"));
        user.addProperty("email", email);
        user.addProperty("phone", str(in, "phone"));
        setPassword(user, str(in, "password"));
        users.put(id, user);
        return reply(1, "Registered successfully", publicUser(user));
    }

    private JsonObject sendEmail(JsonObject in) {
        String email = str(in, "email");
        if (userByEmail(email) == null)
            return reply(0, "Email does not exist", null);
        issueCode("reset", email);
        return reply(1, "Verification code sent to " + email, null);
    }

    private JsonObject changePassword(JsonObject in) {
        String email = str(in, "email");
        JsonObject user = userByEmail(email);
        if (user == null)
            return reply(0, "Email does not exist", null);
        String error = checkCode("reset", email, str(in, "code"));
        if (error != null)
            return reply(0, error, null);
        String password = str(in, "new_password");
        if (!password.equals(str(in, "confirm_password")))
            return reply(0, "Passwords do not match", null);
        if (password.length() < 6)
            return reply(0, "Password must be at least 6 characters", null);
        codes.remove(codeKey("reset", email));
        setPassword(user, password);
        return reply(1, "Password changed successfully", null);
    }

    private JsonObject updateInfo(JsonObject in) {
        JsonObject user = users.get(num(in, "id"));
        if (user == null)
            return reply(0, "User not found", null);
        String email = str(in, "email").trim();
        JsonObject holder = userByEmail(email);
        if (holder != null && holder != user)
            return reply(0, "Email already exists", null);
        for (String key : new String[]{"name", "email", "phone"}) {
            if (in.has(key) && !in.get(key).isJsonNull())
                user.addProperty(key, str(in, key).trim());
        }
        return reply(1, "Account updated successfully", publicUser(user));
    }

    private JsonObject deactivate(JsonObject in) {
        int id = num(in, "id");
        JsonObject user = users.remove(id);
        if (user != null) {
            codes.remove(codeKey("register", str(user, "email")));
            codes.remove(codeKey("reset", str(user, "email")));
            for (JsonObject share : new ArrayList<>(shares.values())) {
                if (num(share, "user_id") == id)
                    removeShare(share);
            }
            devices.values().removeIf(record -> num(record, "user_id") == id);
        }
        return reply(1, "Account deactivated", null);
    }

    // ---------- locks ----------

    private JsonObject addDevice(JsonObject in) {
        String action = str(in, "action");
        int deviceId = num(in, "device_id"), id = num(in, "id");
        for (String key : new String[]{"action", "KeyFob", "accessCode", "id", "device_id"})
            in.remove(key);
        if ("update".equalsIgnoreCase(action)) {
            JsonObject record = devices.get(deviceId);
            if (record == null)
                record = devices.get(id);
            if (record == null)
                return reply(0, "Lock not found", null);
            merge(record, in);
            for (JsonObject share : shares.values()) {
                if (!isAdmin(record) && !str(record, "shareCode").isEmpty() && str(share, "shareCode").equals(str(record, "shareCode")))
                    share.addProperty("usedCount", num(record, "usedCount"));
            }
            return reply(1, "Lock updated successfully", null);
        }
        int userId = num(in, "user_id");
        String mac = str(in, "device");
        if (!users.containsKey(userId) || mac.isEmpty())
            return reply(0, "Unknown user or lock", null);
        JsonObject record = findRecord(userId, mac);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", nextId);
            record.addProperty("device_id", nextId);
            devices.put(nextId++, record);
        }
        merge(record, in);
        return reply(1, "Lock added successfully", null);
    }

    private JsonObject removeDevice(JsonObject in) {
        removeRecord(num(in, "device_id"));
        return reply(1, "Lock removed successfully", null);
    }

    private JsonObject removeAllDevices(JsonObject in) {
        for (String id : str(in, "device_ids").split(",")) {
            if (!id.trim().isEmpty())
                removeRecord(Integer.parseInt(id.trim()));
        }
        return reply(1, "Locks removed successfully", null);
    }

    private JsonObject deviceGet(JsonObject in) {
        JsonArray list = new JsonArray();
        for (JsonObject record : devices.values()) {
            if (num(record, "user_id") != num(in, "user_id"))
                continue;
            list.add(full(record));
        }
        return reply(1, "Lock list", list);
    }

    private JsonObject serverTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject reply = reply(1, "Server time", null);
        reply.addProperty("data", format.format(new Date()));
        return reply;
    }

    private JsonObject appVersion() {
        JsonObject reply = reply(1, "App version", null);
        reply.addProperty("version", "3.1.0");
        return reply;
    }

    // ---------- sharing ----------

    private JsonObject shareDevice(JsonObject in) {
        int owner = num(in, "user_id");
        String code = str(in, "shareCode");
        JsonObject record = findRecord(owner, str(in, "device"));
        if (record == null || !isAdmin(record))
            return reply(0, "Only the lock's admin can share it", null);
        if (code.isEmpty() || shareByCode(code) != null)
            return reply(0, "Share code already in use", null);
        JsonObject share = new JsonObject();
        int id = nextId++;
        share.addProperty("id", id);
        share.addProperty("user_id", owner);
        share.addProperty("device", str(in, "device"));
        for (String key : new String[]{"shareCode", "usage", "userName", "isExpirable", "start_date", "end_date"}) {
            if (in.has(key) && !in.get(key).isJsonNull())
                share.add(key, in.get(key));
        }
        share.addProperty("usedCount", 0);
        shares.put(id, share);
        return reply(1, "Lock shared successfully", null);
    }

    private JsonObject deepLink(String code, String host) {
        if (shareByCode(code) == null)
            return reply(0, "Invalid share code", null);
        JsonObject reply = reply(1, "Share link", null);
        reply.addProperty("data", "http://" + host + "/share/" + code);
        return reply;
    }

    private JsonObject getSharedDevice(JsonObject in) {
        JsonObject share = shareByCode(str(in, "shareCode"));
        if (share == null)
            return reply(0, "Invalid share code", null);
        JsonObject record = findRecord(num(share, "user_id"), str(share, "device"));
        if (record == null || !isAdmin(record))
            return reply(0, "The shared lock no longer exists", null);
        JsonObject data = share.deepCopy();
        data.add("deviceInfo", full(record));
        return reply(1, "Shared lock", data);
    }

    private JsonObject getSharedDevices(JsonObject in) {
        JsonArray list = new JsonArray();
        for (JsonObject share : shares.values()) {
            if (num(share, "user_id") == num(in, "user_id") && str(share, "device").equalsIgnoreCase(str(in, "device")))
                list.add(share);
        }
        return reply(1, "Shared access list", list);
    }

    private JsonObject removeSharedCode(JsonObject in) {
        JsonObject share = shares.get(num(in, "share_device_id"));
        if (share != null)
            removeShare(share);
        return reply(1, "Shared access removed", null);
    }

    // ---------- per-lock data ----------

    private JsonObject updateHistory(JsonObject in) {
        JsonArray stored = history.computeIfAbsent(key(str(in, "mac_address")), k -> new JsonArray());
        JsonArray records = in.has("records") && in.get("records").isJsonArray() ? in.getAsJsonArray("records") : new JsonArray();
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            boolean known = false;
            for (JsonElement old : stored) {
                JsonObject o = old.getAsJsonObject();
                known |= str(o, "date").equals(str(record, "date")) && str(o, "event").equals(str(record, "event"))
                        && str(o, "user_type").equals(str(record, "user_type"));
            }
            if (!known) {
                record.addProperty("isSavedToServer", true);
                stored.add(record);
            }
        }
        return reply(1, "History updated", null);
    }

    private JsonObject getHistory(JsonObject in) {
        JsonArray records = history.get(key(str(in, "mac_address")));
        if (records == null || records.size() == 0)
            return reply(0, "No records found", null);
        JsonObject data = new JsonObject();
        data.addProperty("mac_address", str(in, "mac_address"));
        data.add("records", records);
        return reply(1, "History", data);
    }

    private JsonObject setKeyFobs(JsonObject in) {
        JsonArray list = in.has("KeyFob") && in.get("KeyFob").isJsonArray() ? in.getAsJsonArray("KeyFob") : new JsonArray();
        fobs.put(key(str(in, "device")), list);
        return reply(1, "Key fobs saved", null);
    }

    private JsonObject updateKeyFob(JsonObject in) {
        Iterator<JsonElement> it = fobList(str(in, "device")).iterator();
        while (it.hasNext()) {
            JsonObject fob = it.next().getAsJsonObject();
            if (str(fob, "fobId").equals(str(in, "fobId"))) {
                if (num(in, "is_delete") == 1)
                    it.remove();
                else
                    fob.addProperty("name", str(in, "name"));
                return reply(1, num(in, "is_delete") == 1 ? "Key fob deleted" : "Key fob renamed", null);
            }
        }
        return reply(0, "Key fob not found", null);
    }

    private JsonObject saveAccessCode(JsonObject in) {
        JsonObject code = null;
        for (JsonObject c : accessCodes.values()) {
            if (str(c, "device").equalsIgnoreCase(str(in, "device")) && num(c, "index") == num(in, "index"))
                code = c;
        }
        if (code == null) {
            code = new JsonObject();
            int id = nextId++;
            code.addProperty("id", id);
            accessCodes.put(id, code);
        }
        code.addProperty("device", str(in, "device"));
        code.addProperty("shared_name", str(in, "shared_name"));
        code.addProperty("secretCode", str(in, "secretCode"));
        code.addProperty("index", num(in, "index"));
        return reply(1, "Access code saved", code);
    }

    private JsonObject removeAccessCode(JsonObject in) {
        accessCodes.remove(num(in, "access_code_id"));
        return reply(1, "Access code removed", null);
    }

    private JsonObject listAccessCodes(JsonObject in) {
        return reply(1, "Access codes", codesOf(str(in, "device")));
    }

    // ---------- helpers ----------

    private void removeRecord(int id) {
        JsonObject record = devices.remove(id);
        if (record == null || !isAdmin(record))
            return;
        String mac = str(record, "device");
        for (JsonObject share : new ArrayList<>(shares.values())) {
            if (str(share, "device").equalsIgnoreCase(mac))
                removeShare(share);
        }
        accessCodes.values().removeIf(c -> str(c, "device").equalsIgnoreCase(mac));
        fobs.remove(key(mac));
        history.remove(key(mac));
    }

    /** Revokes a share and drops the lock records its recipients made from it. */
    private void removeShare(JsonObject share) {
        shares.remove(num(share, "id"));
        devices.values().removeIf(record -> !isAdmin(record) && str(record, "shareCode").equals(str(share, "shareCode"))
                && str(record, "device").equalsIgnoreCase(str(share, "device")));
    }

    /** A lock record as the app reads it: with the lock's fobs and codes, and no live state. */
    private JsonObject full(JsonObject record) {
        JsonObject item = record.deepCopy();
        item.add("KeyFob", fobList(str(record, "device")).deepCopy());
        item.add("accessCode", codesOf(str(record, "device")));
        item.addProperty("lockConnectionState", 0);
        item.addProperty("lockState", 0);
        return item;
    }

    private JsonObject findRecord(int userId, String mac) {
        for (JsonObject record : devices.values()) {
            if (num(record, "user_id") == userId && str(record, "device").equalsIgnoreCase(mac))
                return record;
        }
        return null;
    }

    private JsonObject shareByCode(String code) {
        for (JsonObject share : shares.values()) {
            if (str(share, "shareCode").equals(code))
                return share;
        }
        return null;
    }

    private JsonArray fobList(String mac) {
        return fobs.computeIfAbsent(key(mac), k -> new JsonArray());
    }

    private JsonArray codesOf(String mac) {
        JsonArray list = new JsonArray();
        for (JsonObject code : accessCodes.values()) {
            if (str(code, "device").equalsIgnoreCase(mac))
                list.add(code.deepCopy());
        }
        return list;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (str(user, "email").equalsIgnoreCase(email.trim()))
                return user;
        }
        return null;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("salt");
        copy.remove("hash");
        return copy;
    }

    private void setPassword(JsonObject user, String password) {
        String salt = Long.toHexString(random.nextLong());
        user.addProperty("salt", salt);
        user.addProperty("hash", hash(salt, password));
    }

    private String issueCode(String purpose, String email) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(codeKey(purpose, email), new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME)});
        System.out.println("E-mail to " + email.trim() + ": verification code " + code);
        return code;
    }

    /** Null when the code is the pending, unexpired one; otherwise the reason. */
    private String checkCode(String purpose, String email, String code) {
        String[] pending = codes.get(codeKey(purpose, email));
        if (pending == null || !pending[0].equals(code.trim()))
            return "Invalid verification code";
        if (System.currentTimeMillis() > Long.parseLong(pending[1]))
            return "Verification code expired";
        return null;
    }

    private static String codeKey(String purpose, String email) {
        return purpose + ":" + email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isAdmin(JsonObject record) {
        return str(record, "user_type").equalsIgnoreCase("admin");
    }

    private static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            if (!entry.getValue().isJsonNull())
                target.add(entry.getKey(), entry.getValue());
        }
    }

    private static String key(String mac) {
        return mac.toUpperCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        if (data != null)
            reply.add("data", data);
        return reply;
    }
}
