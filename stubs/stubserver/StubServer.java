/*
 * Stand-in for the app's web service, which can't be had: a small working replacement in plain Java
 * (com.sun.net.httpserver). It listens on 127.0.0.1 (port 80, or the system property stub.port); the build
 * points every host name that the code writes at this machine (target/hosts, given to the JVM as
 * -Djdk.net.hosts.file), so every URL stays as the code writes it. It routes on the path alone:
 * /service.asmx/<Method> (the methods are registered by the *Api classes beside this file),
 * /AppCode/Common_Up/ (uploads), and any other path serves an uploaded file or one of stubs/files/.
 * Replies are bare JSON, almost always a top-level array; errors are [{"msg":"Err_Normal","msg_word":...}].
 * Every reply is computed from the store, which starts from stubs/seed.json (content that the service's staff
 * would enter), and from the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** One service method: gets the request, gives the reply (a JSONArray, a JSONObject or a String). */
    public interface Method {
        Object call(Req r) throws Exception;
    }

    static final Map<String, Method> METHODS = new HashMap<String, Method>();
    static final String DIR = System.getProperty("stub.dir", "stubs");
    private static HttpServer server;
    /** All data: named tables (JSONArrays of records) and counters, seeded from seed.json. */
    public static JSONObject store;
    /** Uploaded files by path. */
    static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Login tokens ("u") bound to user ids by Initialization_course. */
    static final Map<String, String> tokens = new HashMap<String, String>();
    /** The user id that Get_LoginNew let in last; Initialization_course binds its token to it. */
    static String lastLogin;
    /**
     * Paths (by their start) that fail until the next reset: "" answers HTTP 500, as a service that is down;
     * any other text is refused with that message. The tests fill it to try the app's error paths.
     */
    public static final Map<String, String> faults = new ConcurrentHashMap<String, String>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        AccountApi.register();
        HomeApi.register();
        CommunityApi.register();
        PeopleApi.register();
        CourseApi.register();
        InsuranceApi.register();
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 50);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** Forgets all that was stored since the start and reloads the seed data. */
    public static synchronized void reset() {
        try {
            store = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        uploads.clear();
        tokens.clear();
        faults.clear();
        lastLogin = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("stub.port", 80));
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String fault = null;
            for (Map.Entry<String, String> f : faults.entrySet()) {
                fault = path.startsWith(f.getKey()) ? f.getValue() : fault;
            }
            if ("".equals(fault)) {
                throw new IOException("down: " + path);
            } else if (fault != null) {
                reply = err(fault).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/service.asmx/")) {
                Method m = METHODS.get(path.substring("/service.asmx/".length()));
                if (m == null) {
                    status = 404;
                    reply = "no such method".getBytes(StandardCharsets.UTF_8);
                } else {
                    Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                    Object out;
                    synchronized (StubServer.class) {
                        out = m.call(new Req(p));
                    }
                    reply = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("/AppCode/Common_Up")) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = file(path);
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    static byte[] file(String path) throws IOException {
        byte[] b = uploads.get(path);
        if (b != null) {
            return b;
        }
        File f = new File(new File(DIR, "files"), path);
        return f.isFile() && !path.contains("..") ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Stores each part of a multipart upload; element i of the reply names part i+1's path. */
    static String upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONArray out = new JSONArray();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            if (head.contains("filename=")) {
                String name = head.substring(head.indexOf("filename=\"") + 10);
                name = name.substring(0, name.indexOf('"'));
                String stored = "/upload/" + next("upload") + "-" + name.replaceAll("[^A-Za-z0-9._]", "");
                uploads.put(stored, text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
                int k = out.length() + 1;
                out.put(obj("msg_" + k, "1", "msg_word_" + k, stored));
            }
            at = text.indexOf(boundary, next + 2);
        }
        return out.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    // ---- the store ----

    public static JSONArray table(String name) {
        JSONArray t = store.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            put(store, name, t);
        }
        return t;
    }

    /** The first record of the table whose field equals the value, or null. */
    public static JSONObject find(String table, String field, String value) {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(field))) {
                return o;
            }
        }
        return null;
    }

    /** The next number of a named counter, starting above the seed's records. */
    public static int next(String counter) {
        JSONObject c = store.optJSONObject("counters");
        if (c == null) {
            c = new JSONObject();
            put(store, "counters", c);
        }
        int n = c.optInt(counter, 1000) + 1;
        put(c, counter, n);
        return n;
    }

    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    public static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A reply of one object. */
    public static JSONArray one(JSONObject o) {
        return new JSONArray().put(o);
    }

    public static JSONArray ok(String msg) {
        return one(obj("msg", msg, "msg_word", ""));
    }

    public static JSONArray err(String word) {
        return one(obj("msg", "Err_Normal", "msg_word", word));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return now().substring(0, 10);
    }

    /** "N分钟前" style age of a "yyyy-MM-dd HH:mm:ss" time. */
    public static String ago(String time) {
        try {
            long min = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
            if (min < 1) {
                return "刚刚";
            }
            if (min < 60) {
                return min + "分钟前";
            }
            if (min < 60 * 24) {
                return min / 60 + "小时前";
            }
            return min / 60 / 24 + "天前";
        } catch (Exception e) {
            return time;
        }
    }

    /** One request: its form values and the user its token names. */
    public static class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        /** A form value, "" when absent. */
        public String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public int i(String k, int dflt) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The logged-in user: by the token u (decoded once with the form, as the real service does, so a
         *  token encoded twice names nobody), or u holding a user id. */
        public JSONObject user() {
            String id = tokens.get(s("u"));
            return find("users", "id", id != null ? id : s("u"));
        }
    }
}
