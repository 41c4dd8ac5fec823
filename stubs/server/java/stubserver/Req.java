// One request to the stub server: its path, and its parameters from the query, a form or a multipart body.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Req {
    public static class Upload {
        public String field, filename;
        public byte[] data;
    }

    static final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    static final AtomicInteger fileSeq = new AtomicInteger();

    public final String path, method;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Upload> files = new ArrayList<>();

    Req(HttpExchange ex, String path) throws Exception {
        this.path = path;
        this.method = ex.getRequestMethod();
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** Stores an upload and returns the URL at which the server serves it back. */
    public String save(Upload u) {
        String name = u.filename == null || u.filename.isEmpty() ? u.field : u.filename;
        String at = "/files/" + fileSeq.incrementAndGet() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        stored.put(at, u.data);
        return "http://api.example:9080" + at;
    }

    private void form(String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
            String field = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename == null) {
                params.put(field, new String(data.toByteArray(), StandardCharsets.UTF_8));
            } else {
                Upload u = new Upload();
                u.field = field;
                u.filename = filename;
                u.data = data.toByteArray();
                files.add(u);
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
