// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: a small working replacement on the JDK's
// HttpServer. POST /zhangy/servlet/ACSClientHttp (form or multipart) -> {"error_code","error_msg","result"};
// GET/HEAD /zhangy|/files|/app|/media/<path> serve the file store (with Range).
package www.zsye.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public interface Handler {
        Object handle(Req r);
    }

    public final Store store = Store.seed();
    public final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 20163).base());
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        Api.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/zhangy/servlet/ACSClientHttp", s::api);
        for (String prefix : new String[] {"/zhangy", "/files", "/app", "/media"}) {
            s.http.createContext(prefix + "/", ex -> s.file(ex, ex.getRequestURI().getPath().substring(prefix.length())));
        }
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public void on(String beanDotMethod, Handler h) {
        handlers.put(beanDotMethod, h);
    }

    /** Runs a request as if it came over HTTP (for tests setting up data); a failure throws Fail. */
    public Object call(String beanDotMethod, Map<String, String> params) {
        Req r = new Req();
        r.base = base();
        r.params.putAll(params);
        synchronized (store) {
            return handlers.get(beanDotMethod).handle(r);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void api(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.params.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
            }
        }
        JsonObject out = new JsonObject();
        Object result = null;
        int code = 0;
        Handler h = handlers.get(r.params.get("beanName") + "." + r.params.get("methodName"));
        try {
            if (h == null) throw new Fail(3, "未知的接口");
            synchronized (store) {
                result = h.handle(r);
            }
        } catch (Fail f) {
            code = f.code;
            r.msg = f.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 1;
            r.msg = e.toString();
        }
        out.addProperty("error_code", code);
        out.addProperty("error_msg", r.msg);
        out.add("result", code == 0 ? gson.toJsonTree(result) : null);
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8), 0, -1);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (int at = indexOf(body, sep, 0), next; at >= 0; at = next) {
            next = indexOf(body, sep, at + sep.length);
            int head = at + sep.length + 2, split = indexOf(body, "\r\n\r\n".getBytes(), head);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, head, split - head, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, split + 4, next - 2);
            Matcher n = name.matcher(headers), f = file.matcher(headers);
            if (!n.find()) continue;
            if (f.find()) {
                String fn = f.group(1), ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
                String path = "/upload/" + UUID.randomUUID() + ext;
                store.files.put(path, data);
                r.files.put(n.group(1), path);
            } else {
                r.params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] data = store.files.get(path);
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0], 0, 0);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(ex, 200, mime(path), data, 0, data.length);
            return;
        }
        long len = data.length, from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Long.parseLong(m.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, mime(path), data, 0, 0);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        send(ex, 206, mime(path), data, (int) from, (int) (to - from + 1));
    }

    /** Sends data[off, off+n); n = -1 means the whole array. HEAD gets the headers only. */
    private static void send(HttpExchange ex, int status, String type, byte[] data, int off, int n) throws IOException {
        if (n < 0) n = data.length;
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, n == 0 ? -1 : n);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(data, off, n);
            }
        }
        ex.close();
    }

    private static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "html": return "text/html; charset=UTF-8";
            case "json": return "application/json; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }
}
