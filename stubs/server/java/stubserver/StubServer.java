// Stand-in for the app's backend: a small working server on the JDK's com.sun.net.httpserver,
// listening on 127.0.0.1 at the ports the app's URLs use. Each area class (AccountApi, HomeApi, ...) adds its routes.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final int[] PORTS = {80, 8181, 9080};
    static final String[] PREFIXES = {"/sydavex/mobile", "/app/mobile", "/mobile"};
    static final String[] AREAS = {"AccountApi", "HomeApi", "EventApi", "VideoApi", "LawApi", "ScanApi", "ShopApi"};
    static final Map<String, Handler> routes = new LinkedHashMap<>();

    public static void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("msg", "");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "fail");
        m.put("msg", msg);
        return m;
    }

    /** Starts the server once per JVM, from the system class loader, so that all Robolectric sandboxes share one. */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperties().containsKey("stubserver.started")) return;
        ClassLoader loader = ClassLoader.getSystemClassLoader(); // outside every Robolectric sandbox
        loader.loadClass(StubServer.class.getName()).getMethod("start").invoke(null);
        System.getProperties().put("stubserver.started", "yes");
    }

    public static void start() throws Exception {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        Seed.load(seed);
        // the files staff put up (stubs/server/files, e.g. the update package), served as uploads are
        for (File f : new File(new File(seed).getAbsoluteFile().getParentFile(), "files").listFiles()) {
            Req.stored.put("/files/" + f.getName(), Files.readAllBytes(f.toPath()));
        }
        route("/files/*", r -> Req.stored.get(r.path));
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getMethod("register").invoke(null);
            } catch (ClassNotFoundException absent) {
                // that area has no endpoints yet
            }
        }
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        for (int port : PORTS) {
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress(ip, port), 50);
            } catch (java.net.BindException e) {
                throw new IllegalStateException(ip + ":" + port + " is taken: another stub server runs there"
                        + " (give another one -Dstub.ip=127.0.0.N with a hosts file mapping the names to it)", e);
            }
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    static void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex, strip(ex.getRequestURI().getPath()));
            // a test takes one endpoint down with the system property "stub.down" (its path): it then fails as a broken backend does
            if (r.path.equals(System.getProperty("stub.down"))) throw new IllegalStateException("down: " + r.path);
            Handler h = find(r.path);
            Object out = h == null ? null : h.handle(r);
            if (out == null) {
                send(ex, 404, "text/plain", ("no such page: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                byte[] b = (byte[]) out;
                boolean png = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P', jpeg = b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
                send(ex, 200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", b);
            } else {
                String body = out instanceof String ? (String) out : JSON.toJSONString(out);
                String type = body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static String strip(String path) {
        for (String p : PREFIXES) {
            if (path.startsWith(p + "/")) return path.substring(p.length());
        }
        return path;
    }

    static Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) return e.getValue();
        }
        return null;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server listening on " + System.getProperty("stub.ip", "127.0.0.1") + " ports 80, 8181, 9080");
    }
}
