// Stand-in for the app's server: its in-memory data (users, sessions, codes, devices, nights, music, family, feedback, uploads).
package com.jaltatix.sleep.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records are kept as JSON objects shaped like the app's beans (users also carry their password,
 * devices their owner's userId). Not thread-safe: the server calls it under its lock.
 */
final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> nights = new ArrayList<>();
    final List<JsonObject> music = new ArrayList<>();
    final List<JsonObject> family = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** session token -> userId */
    final Map<String, Long> tokens = new HashMap<>();
    /** phone -> {code, type} still waiting to be used */
    final Map<String, String[]> codes = new HashMap<>();
    /** phone -> last code sent, kept for the tests */
    final Map<String, String> sentCodes = new HashMap<>();
    /** upload path (under IMGURL) -> {content type, bytes} */
    final Map<String, Object[]> uploads = new HashMap<>();
    private long nextId = 100;

    Store(Path seedFile) throws IOException {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), JsonObject.class);
        addAll(users, seed, "users");
        addAll(devices, seed, "devices");
        addAll(music, seed, "music");
        addAll(family, seed, "family");
        List<JsonObject> seeded = new ArrayList<>();
        addAll(seeded, seed, "nights");
        LocalDate today = LocalDate.now();
        long id = 1;
        for (JsonObject n : seeded) {
            n.addProperty("date", today.minusDays(n.remove("daysAgo").getAsLong()).toString());
            n.addProperty("sleepReportId", id++);
            nights.add(n);
        }
    }

    private static void addAll(List<JsonObject> to, JsonObject seed, String key) {
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) to.add(e.getAsJsonObject());
    }

    long newId() {
        return ++nextId;
    }

    static long id(JsonObject o, String key) {
        return o.get(key).getAsLong();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (str(o, key).equals(value)) return o;
        return null;
    }

    JsonObject user(long userId) {
        return find(users, "userId", String.valueOf(userId));
    }

    JsonObject userByPhone(String phone) {
        return find(users, "phonenumber", phone);
    }

    JsonObject device(long deviceId) {
        return find(devices, "deviceId", String.valueOf(deviceId));
    }

    JsonObject deviceByMac(String mac) {
        for (JsonObject d : devices) if (str(d, "mac").equalsIgnoreCase(mac)) return d;
        return null;
    }

    JsonObject relationById(long userFamilyId) {
        return find(family, "userFamilyId", String.valueOf(userFamilyId));
    }

    /** The relation between a and b in either direction, pending or agreed. */
    JsonObject relation(long a, long b) {
        for (JsonObject r : family) {
            long from = id(r, "userId"), to = id(r, "familyId");
            if ((from == a && to == b) || (from == b && to == a)) return r;
        }
        return null;
    }

    /** A user sees their own data and that of agreed family members. */
    boolean canSee(long userId, long ownerId) {
        JsonObject r = relation(userId, ownerId);
        return userId == ownerId || (r != null && "2".equals(str(r, "status")));
    }

    /** Uses the code sent to phone for this purpose; a used code is gone. */
    boolean takeCode(String phone, String type, String code) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[1].equals(type) || !sent[0].equals(code)) return false;
        codes.remove(phone);
        return true;
    }

    static JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", id(u, "userId"));
        o.addProperty("phonenumber", str(u, "phonenumber"));
        o.addProperty("nickName", str(u, "nickName"));
        o.addProperty("avatar", str(u, "avatar"));
        return o;
    }

    // ---- sleep reports, computed from the stored nights ----

    /** Accepts "2021-5-4", "2021-05-04" and the like. */
    static LocalDate date(String s) {
        int[] f = fields(s, 3);
        return LocalDate.of(f[0], f[1], f[2]);
    }

    /** Accepts "yyyy-MM-dd HH:mm:ss", with seconds or minutes left out, or no time at all. */
    static LocalDateTime time(String s) {
        int[] f = fields(s, 3);
        return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]);
    }

    private static int[] fields(String s, int required) {
        String[] parts = s.trim().split("\\D+");
        if (parts.length < required || parts[0].isEmpty()) throw new IllegalArgumentException("日期格式错误：" + s);
        int[] f = new int[6];
        for (int i = 0; i < Math.min(6, parts.length); i++) f[i] = Integer.parseInt(parts[i]);
        return f;
    }

    JsonObject night(String mac, LocalDate date) {
        for (JsonObject n : nights) if (str(n, "mac").equalsIgnoreCase(mac) && str(n, "date").equals(date.toString())) return n;
        return null;
    }

    JsonObject nightById(long sleepReportId) {
        return find(nights, "sleepReportId", String.valueOf(sleepReportId));
    }

    private static JsonObject sideData(JsonObject night, String side) {
        return night != null && night.has(side) ? night.getAsJsonObject(side) : new JsonObject();
    }

    private static int average(JsonObject s, String key) {
        if (!s.has(key) || s.getAsJsonArray(key).size() == 0) return 0;
        int sum = 0;
        JsonArray a = s.getAsJsonArray(key);
        for (JsonElement e : a) sum += e.getAsInt();
        return Math.round((float) sum / a.size());
    }

    /** SleepReportBean.Side of one side of a night; grade "0" when there is no data. */
    static JsonObject side(JsonObject night, String side) {
        JsonObject s = sideData(night, side), o = new JsonObject();
        o.addProperty("grade", s.has("grade") ? str(s, "grade") : "0");
        o.addProperty("bedTime", str(s, "bedTime"));
        o.addProperty("wakeTime", str(s, "wakeTime"));
        o.addProperty("sleepMinutes", num(s, "deepMinutes") + num(s, "lightMinutes"));
        o.addProperty("avgHeartRate", average(s, "heart"));
        o.addProperty("avgBreathRate", average(s, "breath"));
        return o;
    }

    /** SleepReportBean of the night of mac that ended on date (grades "0", id 0 when none). */
    JsonObject report(String mac, LocalDate date) {
        JsonObject n = night(mac, date), o = new JsonObject();
        o.addProperty("sleepReportId", n == null ? 0 : id(n, "sleepReportId"));
        o.addProperty("date", date.toString());
        o.addProperty("mac", mac);
        o.add("left", side(n, "left"));
        o.add("right", side(n, "right"));
        return o;
    }

    /** AWeekReportBean rows for each day from first to last. */
    JsonArray days(String mac, LocalDate first, LocalDate last) {
        JsonArray rows = new JsonArray();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            JsonObject n = night(mac, d), o = new JsonObject();
            o.addProperty("date", d.toString());
            o.add("left", side(n, "left"));
            o.add("right", side(n, "right"));
            rows.add(o);
        }
        return rows;
    }

    /** StatisticsDataBean of a night. */
    static JsonObject statistics(JsonObject night) {
        JsonObject o = new JsonObject();
        o.addProperty("sleepReportId", id(night, "sleepReportId"));
        for (String side : new String[]{"left", "right"}) {
            JsonObject s = sideData(night, side), st = new JsonObject();
            for (String k : new String[]{"deepMinutes", "lightMinutes", "awakeMinutes", "outOfBed", "turnOver", "snore"}) st.addProperty(k, num(s, k));
            o.add(side, st);
        }
        return o;
    }

    /**
     * The hourly heart/breath samples of one side of all nights of mac within [from, to]. A night's
     * samples start at its bed time, which lies on the evening before its date when after noon.
     */
    JsonArray samples(String mac, String side, LocalDateTime from, LocalDateTime to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : nights) {
            JsonObject s = sideData(n, side);
            if (!str(n, "mac").equalsIgnoreCase(mac) || !s.has("heart")) continue;
            LocalTime bed = LocalTime.parse(str(s, "bedTime"));
            LocalDateTime t = LocalDate.parse(str(n, "date")).minusDays(bed.getHour() >= 12 ? 1 : 0).atTime(bed);
            JsonArray heart = s.getAsJsonArray("heart"), breath = s.getAsJsonArray("breath");
            for (int i = 0; i < heart.size(); i++, t = t.plusHours(1)) {
                if (t.isBefore(from) || t.isAfter(to)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("time", t.format(TIME));
                o.addProperty("heartRate", heart.get(i).getAsInt());
                o.addProperty("breathRate", i < breath.size() ? breath.get(i).getAsInt() : 0);
                found.add(o);
            }
        }
        found.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        JsonArray out = new JsonArray();
        for (JsonObject o : found) out.add(o);
        return out;
    }
}
