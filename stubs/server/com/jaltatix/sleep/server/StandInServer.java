// Stand-in for the app's server: a small in-memory HTTP server on this machine answering the calls of zzw.library.http.api.Api.
package com.jaltatix.sleep.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Listens on the host and port of the system property sleep.server.url (default
 * http://localhost:8765/, the app's Api.URL) and reads its seed from the folder of the property
 * sleep.server.dir (default stubs/server, relative to the working directory): seed.json and the
 * media under files/. Every start begins from the seed. Answers are JSON {code, msg, data, token,
 * imgUrl} with HTTP 200; a call that needs a session and has no valid token in the
 * "Authorization" header answers code 401. GET of any other path serves uploads and files/
 * without a session.
 * <p>
 * One server runs per JVM even when test sandboxes load this class more than once: it is
 * registered with the platform MBean server, through which every copy of this class reaches it.
 */
public final class StandInServer {
    private static final ObjectName NAME = objectName("com.jaltatix.sleep.server:type=StandInServer");
    private static final StandInServer HANDLE = new StandInServer();

    private StandInServer() {
    }

    private static ObjectName objectName(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Operations of the running server, for any copy of this class. */
    public interface Control {
        String smsCode(String phone);

        void shutdown();
    }

    /** Starts the server, or returns the one already running. */
    public static StandInServer start() {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (beans) {
            if (beans.isRegistered(NAME)) return HANDLE;
            URI url = URI.create(System.getProperty("sleep.server.url", "http://localhost:8765/"));
            Path dir = Paths.get(System.getProperty("sleep.server.dir", "stubs/server")).toAbsolutePath().normalize();
            try {
                beans.registerMBean(new StandardMBean(new Live(url, dir), Control.class), NAME);
            } catch (IOException | JMException e) {
                throw new IllegalStateException("Stand-in server could not start on " + url, e);
            }
            System.out.println("[stand-in server] listening on " + url + " with data from " + dir);
            return HANDLE;
        }
    }

    /** Stops the running server (if any); its data is dropped. */
    public static void stop() {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (beans) {
            if (!beans.isRegistered(NAME)) return;
            try {
                beans.invoke(NAME, "shutdown", new Object[0], new String[0]);
                beans.unregisterMBean(NAME);
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last verification code sent to phone (the server logs it, as no SMS is sent), or null. */
    public static String lastSmsCode(String phone) {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (beans) {
            if (!beans.isRegistered(NAME)) return null;
            try {
                return (String) beans.invoke(NAME, "smsCode", new Object[]{phone}, new String[]{String.class.getName()});
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One request's parameters (query, form or multipart fields), uploaded files and session user. */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        long uid;

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return !str(key).trim().isEmpty();
        }

        long lng(String key) {
            try {
                return Long.parseLong(str(key).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("参数错误：" + key);
            }
        }
    }

    static final class Upload {
        final String name, type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The running HTTP server with its store. */
    private static final class Live implements Control {
        private final HttpServer http;
        private final ExecutorService pool;
        private final Store store;
        private final Routes routes;
        private final Path dir;

        Live(URI url, Path dir) throws IOException {
            this.dir = dir;
            Path seed = dir.resolve("seed.json");
            if (!Files.isRegularFile(seed)) throw new IOException("No seed at " + seed + " (set -Dsleep.server.dir)");
            store = new Store(seed);
            routes = new Routes(store);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 0);
            http.setExecutor(pool);
            http.createContext("/", this::handle);
            http.start();
        }

        @Override
        public String smsCode(String phone) {
            synchronized (store) {
                return store.sentCodes.get(phone);
            }
        }

        @Override
        public void shutdown() {
            http.stop(0);
            pool.shutdownNow();
        }

        private void handle(HttpExchange ex) throws IOException {
            try {
                String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
                Routes.Route route = routes.get(method + " " + path);
                if (route == null) {
                    serveFile(ex, path);
                    return;
                }
                Call call = parse(ex);
                JsonObject out;
                synchronized (store) {
                    Long uid = store.tokens.get(ex.getRequestHeaders().getFirst("Authorization"));
                    if (!route.open && uid == null) {
                        out = Routes.reply(401, "登录已过期，请重新登录");
                    } else {
                        call.uid = uid == null ? 0 : uid;
                        out = route.handler.handle(call);
                    }
                }
                sendJson(ex, out);
            } catch (IllegalArgumentException e) {
                sendJson(ex, Routes.reply(500, e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(ex, Routes.reply(500, "服务器错误"));
            } finally {
                ex.close();
            }
        }

        /** Uploads first, then the seed media under files/ (nothing outside it). */
        private void serveFile(HttpExchange ex, String path) throws IOException {
            Object[] upload;
            synchronized (store) {
                upload = store.uploads.get(path);
            }
            if (upload != null) {
                send(ex, 200, (String) upload[0], (byte[]) upload[1]);
                return;
            }
            Path files = dir.resolve("files"), file = dir.resolve(path).normalize();
            if (!"GET".equals(ex.getRequestMethod()) || !file.startsWith(files) || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, contentType(path), Files.readAllBytes(file));
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- request parsing ----

    private static Call parse(HttpExchange ex) throws IOException {
        Call call = new Call();
        decodeForm(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return call;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), call.params);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (b.find()) decodeMultipart(body, b.group(1), call);
        }
        return call;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\""),
            PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    private static void decodeMultipart(byte[] body, String boundary, Call call) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF ("--" ends the body)
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = PART_NAME.matcher(head), f = FILENAME.matcher(head), t = PART_TYPE.matcher(head);
            if (n.find()) {
                if (f.find()) call.files.put(n.group(1), new Upload(f.group(1), t.find() ? t.group(1).trim() : "", content));
                else call.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
