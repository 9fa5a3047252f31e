// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: one request's fields and uploaded files.
package www.zsye.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final Map<String, String> params = new HashMap<>();
    /** part name -> stored relative path (e.g. /upload/<uuid>.jpg) */
    public final Map<String, String> files = new LinkedHashMap<>();
    public String msg = "操作成功";
    /** http://host:port of this server, as the client reached it. */
    public String base;

    /** The value, or null when missing, "" or "null" (all mean "not given"). */
    public String p(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    /** An absolute URL for a path of this server's (paths not starting with / are returned as they are). */
    public String abs(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    public String need(String name) {
        String v = p(name);
        if (v == null) throw new Fail(2, "缺少参数" + name);
        return v;
    }

    /** items[(page-1)*pagesize, page*pagesize); page defaults to 1, pagesize to 10. */
    public <T> List<T> page(List<T> all) {
        int page = p("page") == null ? 1 : Integer.parseInt(p("page"));
        int size = p("pagesize") == null ? 10 : Integer.parseInt(p("pagesize"));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
