// Stand-in for the app's server: one handler per call of zzw.library.http.api.Api.
package com.jaltatix.sleep.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static com.jaltatix.sleep.server.Store.id;
import static com.jaltatix.sleep.server.Store.str;

/**
 * Keys are "METHOD path" as in Api's annotations. Handlers run under the store's lock; code 200
 * is success, 403 a record the session's user may not touch, 500 any other refusal (msg says why).
 */
final class Routes {
    interface Handler {
        JsonObject handle(StandInServer.Call c);
    }

    static final class Route {
        final boolean open;
        final Handler handler;

        Route(boolean open, Handler handler) {
            this.open = open;
            this.handler = handler;
        }
    }

    private final Map<String, Route> map = new HashMap<>();
    private final Store s;
    private final Random random = new SecureRandom();

    Route get(String key) {
        return map.get(key);
    }

    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(String msg) {
        return reply(200, msg);
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = ok("操作成功");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        return reply(500, msg);
    }

    private static JsonObject denied() {
        return reply(403, "没有权限");
    }

    /** Calls anyone may make. */
    private void open(String key, Handler h) {
        map.put(key, new Route(true, h));
    }

    /** Calls that need a session (c.uid is its user). */
    private void auth(String key, Handler h) {
        map.put(key, new Route(false, h));
    }

    Routes(Store store) {
        s = store;
        account();
        devices();
        reports();
        family();
        files();
    }

    private JsonObject session(JsonObject user) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, id(user, "userId"));
        JsonObject o = ok("登录成功");
        o.addProperty("token", token);
        return o;
    }

    private void account() {
        open("POST login", c -> {
            JsonObject u = s.userByPhone(c.str("username"));
            if (u == null || !str(u, "password").equals(c.str("password"))) return fail("账号或密码错误");
            return session(u);
        });
        open("POST loginBySms", c -> {
            JsonObject u = s.userByPhone(c.str("phonenumber"));
            if (u == null) return fail("该手机号未注册");
            if (!s.takeCode(c.str("phonenumber"), "1", c.str("code"))) return fail("验证码错误");
            return session(u);
        });
        open("POST sendCode", c -> {
            String phone = c.str("phonenumber").trim(), type = c.str("type");
            if (phone.isEmpty()) return fail("请输入手机号");
            if (!type.matches("[123]")) return fail("验证码类型错误");
            boolean known = s.userByPhone(phone) != null;
            if (type.equals("2") && known) return fail("该手机号已注册");
            if (!type.equals("2") && !known) return fail("该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            s.codes.put(phone, new String[]{code, type});
            s.sentCodes.put(phone, code);
            System.out.println("[stand-in server] SMS code for " + phone + " (type " + type + "): " + code);
            return ok("验证码已发送");
        });
        open("POST register", c -> {
            String phone = c.str("phonenumber").trim(), password = c.str("password");
            if (phone.isEmpty() || password.isEmpty()) return fail("手机号和密码不能为空");
            if (s.userByPhone(phone) != null) return fail("该手机号已注册");
            if (!s.takeCode(phone, "2", c.str("code"))) return fail("验证码错误");
            JsonObject u = new JsonObject();
            u.addProperty("userId", s.newId());
            u.addProperty("phonenumber", phone);
            u.addProperty("password", password);
            u.addProperty("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.addProperty("avatar", "");
            s.users.add(u);
            return ok("注册成功");
        });
        open("POST recoverPassword", c -> {
            String phone = c.str("phonenumber").trim(), password = c.str("password");
            JsonObject u = s.userByPhone(phone);
            if (u == null) return fail("该手机号未注册");
            if (password.isEmpty()) return fail("密码不能为空");
            if (!s.takeCode(phone, "3", c.str("code"))) return fail("验证码错误");
            u.addProperty("password", password);
            return ok("密码已重置");
        });
        auth("GET getInfo", c -> data(Store.publicUser(s.user(c.uid))));
        auth("POST user/update", c -> {
            if (c.lng("userId") != c.uid) return denied();
            if (!c.has("nickName")) return fail("昵称不能为空");
            s.user(c.uid).addProperty("nickName", c.str("nickName").trim());
            return ok("修改成功");
        });
        auth("POST user/avatar", c -> {
            StandInServer.Upload f = c.files.get("avatarfile");
            if (f == null || f.bytes.length == 0) return fail("请选择图片");
            String path = store("profile/avatar/" + c.uid + "_", f);
            s.user(c.uid).addProperty("avatar", path);
            JsonObject o = ok("上传成功");
            o.addProperty("imgUrl", path);
            return o;
        });
        auth("GET user/friends", c -> {
            long me = c.lng("userId");
            if (me != c.uid) return denied();
            JsonArray rows = new JsonArray();
            for (JsonObject r : s.family) {
                if (!"2".equals(str(r, "status")) || (id(r, "userId") != me && id(r, "familyId") != me)) continue;
                JsonObject other = s.user(id(r, "userId") == me ? id(r, "familyId") : id(r, "userId")), o = new JsonObject();
                o.addProperty("userId", id(other, "userId"));
                o.addProperty("nickName", str(other, "nickName"));
                o.addProperty("avatar", str(other, "avatar"));
                rows.add(o);
            }
            return data(rows);
        });
        auth("GET music/list", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : s.music) if (str(m, "type").equals(c.str("type"))) list.add(m);
            JsonObject bean = new JsonObject();
            bean.add("postBeanList", list);
            return data(bean);
        });
    }

    private JsonObject ownDevice(StandInServer.Call c) {
        JsonObject d = s.device(c.lng("deviceId"));
        if (d == null) throw new IllegalArgumentException("设备不存在");
        return id(d, "userId") == c.uid ? d : null;
    }

    /** Lifting and hardness values are whole numbers 0..100. */
    private static String level(StandInServer.Call c, String key) {
        String v = c.str(key).trim();
        if (!v.matches("\\d{1,3}") || Integer.parseInt(v) > 100) throw new IllegalArgumentException("参数错误：" + key);
        return String.valueOf(Integer.parseInt(v));
    }

    private void devices() {
        auth("GET device/list", c -> {
            long owner = c.lng("userId");
            if (!s.canSee(c.uid, owner)) return denied();
            JsonArray rows = new JsonArray();
            for (JsonObject d : s.devices) if (id(d, "userId") == owner) rows.add(d);
            return data(rows);
        });
        auth("POST device/bind", c -> {
            if (c.lng("userId") != c.uid) return denied();
            String mac = c.str("mac").trim().toUpperCase();
            if (mac.isEmpty()) return fail("设备MAC不能为空");
            JsonObject d = s.deviceByMac(mac);
            if (d != null && id(d, "userId") != c.uid) return fail("设备已被其他用户绑定");
            if (d == null) {
                d = new JsonObject();
                d.addProperty("deviceId", s.newId());
                d.addProperty("userId", c.uid);
                d.addProperty("mac", mac);
                d.addProperty("isReachable", "0");
                JsonObject state = new JsonObject();
                for (String k : new String[]{"ms1", "ms2", "ms3", "ms4"}) state.addProperty(k, "0");
                for (String k : new String[]{"psbl", "psbr", "pswl", "pswr", "pnbl", "pnbr", "pnwl", "pnwr"}) state.addProperty(k, "50");
                d.add("state", state);
                s.devices.add(d);
            }
            for (String k : new String[]{"deviceType", "deviceVersion", "friendlyName", "blueName"}) d.addProperty(k, c.str(k));
            return ok("绑定成功");
        });
        auth("POST device/unbind", c -> {
            if (c.lng("userId") != c.uid) return denied();
            JsonObject d = ownDevice(c);
            if (d == null) return denied();
            s.devices.remove(d);
            return ok("解绑成功");
        });
        auth("POST device/motor", c -> {
            JsonObject d = ownDevice(c);
            if (d == null) return denied();
            if (!"1".equals(str(d, "isReachable"))) return fail("设备离线");
            JsonObject st = d.getAsJsonObject("state");
            st.addProperty("ms1", level(c, "leftTop"));
            st.addProperty("ms2", level(c, "leftBottom"));
            st.addProperty("ms3", level(c, "rightTop"));
            st.addProperty("ms4", level(c, "rightBottom"));
            return ok("设置成功");
        });
        auth("POST device/pressure", c -> {
            JsonObject d = ownDevice(c);
            if (d == null) return denied();
            if (!"1".equals(str(d, "isReachable"))) return fail("设备离线");
            JsonObject st = d.getAsJsonObject("state");
            String[][] keys = {{"leftTop", "bl"}, {"rightTop", "br"}, {"leftBottom", "wl"}, {"rightBottom", "wr"}};
            for (String[] k : keys) {
                String v = level(c, k[0]);
                st.addProperty("ps" + k[1], v);
                st.addProperty("pn" + k[1], v); // the stand-in bed reaches the set hardness at once
            }
            return ok("设置成功");
        });
    }

    /** The device of mac if the session's user may see its data, else null; unknown mac refuses. */
    private JsonObject visibleDevice(StandInServer.Call c, JsonObject d) {
        if (d == null) throw new IllegalArgumentException("设备不存在");
        return s.canSee(c.uid, id(d, "userId")) ? d : null;
    }

    private void reports() {
        auth("GET report/night", c -> {
            JsonObject d = visibleDevice(c, s.deviceByMac(c.str("mac")));
            return d == null ? denied() : data(s.report(str(d, "mac"), Store.date(c.str("date"))));
        });
        auth("GET report/week", c -> {
            JsonObject d = visibleDevice(c, s.device(c.lng("deviceId")));
            LocalDate last = Store.date(c.str("date"));
            return d == null ? denied() : data(s.days(str(d, "mac"), last.minusDays(6), last));
        });
        auth("GET report/month", c -> {
            JsonObject d = visibleDevice(c, s.deviceByMac(c.str("mac")));
            YearMonth m = YearMonth.of((int) c.lng("year"), (int) c.lng("month"));
            return d == null ? denied() : data(s.days(str(d, "mac"), m.atDay(1), m.atEndOfMonth()));
        });
        auth("GET report/statistics", c -> {
            JsonObject n = s.nightById(c.lng("sleepReportId"));
            if (n == null) return fail("报告不存在");
            return visibleDevice(c, s.deviceByMac(str(n, "mac"))) == null ? denied() : data(Store.statistics(n));
        });
        auth("GET report/heartBreath", c -> {
            JsonObject d = visibleDevice(c, s.deviceByMac(c.str("mac")));
            if (d == null) return denied();
            LocalDateTime from = Store.time(c.str("beginTime")), to = Store.time(c.str("endTime"));
            JsonObject o = new JsonObject();
            o.addProperty("mac", str(d, "mac"));
            o.add("left", s.samples(str(d, "mac"), "left", from, to));
            o.add("right", s.samples(str(d, "mac"), "right", from, to));
            return data(o);
        });
    }

    /** UseFamilyBean rows of me with the given status; name and avatar are the other party's. */
    private JsonObject relations(StandInServer.Call c, String status) {
        long me = c.lng("userId");
        if (me != c.uid) return denied();
        JsonArray rows = new JsonArray();
        for (JsonObject r : s.family) {
            long from = id(r, "userId"), to = id(r, "familyId");
            if (!status.equals(str(r, "status")) || (from != me && to != me)) continue;
            JsonObject other = s.user(from == me ? to : from), o = r.deepCopy();
            o.addProperty("nickName", str(other, "nickName"));
            o.addProperty("avatar", str(other, "avatar"));
            rows.add(o);
        }
        return data(rows);
    }

    private void family() {
        auth("GET family/search", c -> {
            String p = c.str("param").trim();
            if (p.isEmpty()) return fail("请输入手机号或昵称");
            long without = c.has("userId") ? c.lng("userId") : c.uid;
            JsonArray rows = new JsonArray();
            for (JsonObject u : s.users) {
                long uid = id(u, "userId");
                if (uid == c.uid || uid == without) continue;
                if (str(u, "phonenumber").equals(p) || str(u, "nickName").contains(p)) rows.add(Store.publicUser(u));
            }
            return data(rows);
        });
        auth("POST family/add", c -> {
            long from = c.lng("userId"), to = c.lng("familyId");
            if (from != c.uid) return denied();
            if (to == from) return fail("不能添加自己");
            if (s.user(to) == null) return fail("用户不存在");
            JsonObject r = s.relation(from, to);
            if (r != null) return fail("2".equals(str(r, "status")) ? "已经是亲属" : "已有待处理的申请");
            r = new JsonObject();
            r.addProperty("userFamilyId", s.newId());
            r.addProperty("userId", from);
            r.addProperty("familyId", to);
            r.addProperty("status", "1");
            s.family.add(r);
            return ok("申请已发送");
        });
        auth("GET family/list", c -> relations(c, "2"));
        auth("GET family/applyList", c -> relations(c, "1"));
        auth("POST family/handle", c -> {
            JsonObject r = s.relationById(c.lng("userFamilyId"));
            if (r == null || !"1".equals(str(r, "status"))) return fail("申请不存在");
            if (id(r, "familyId") != c.uid) return denied();
            switch (c.str("isAgree")) {
                case "1":
                    r.addProperty("status", "2");
                    return ok("已同意");
                case "2":
                    s.family.remove(r);
                    return ok("已拒绝");
                default:
                    return fail("参数错误：isAgree");
            }
        });
    }

    /** Keeps an upload under prefix + a new id + its (sanitised) name; returns its path. */
    private String store(String prefix, StandInServer.Upload f) {
        String name = f.name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = prefix + s.newId() + "_" + (name.isEmpty() ? "file" : name);
        String type = f.type.isEmpty() || f.type.startsWith("multipart/") ? StandInServer.contentType(name) : f.type;
        s.uploads.put(path, new Object[]{type, f.bytes});
        return path;
    }

    private void files() {
        auth("POST feedback", c -> {
            if (!c.has("content")) return fail("请填写反馈内容");
            JsonObject f = new JsonObject();
            f.addProperty("userId", c.uid);
            f.addProperty("content", c.str("content"));
            f.addProperty("img", c.str("img"));
            f.addProperty("type", c.str("type"));
            f.addProperty("time", LocalDateTime.now().withNano(0).toString());
            s.feedback.add(f);
            return ok("提交成功");
        });
        auth("POST common/upload", c -> {
            StandInServer.Upload f = c.files.get("file");
            if (f == null || f.bytes.length == 0) return fail("请选择文件");
            JsonObject o = new JsonObject();
            o.addProperty("url", store("profile/upload/" + c.uid + "_", f));
            o.addProperty("fileName", f.name);
            return data(o);
        });
    }
}
