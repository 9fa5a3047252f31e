// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: its data, in memory, seeded from
// /seed.json and the area files it lists under "seeds" (each adds rows to the named tables).
package www.zsye.server;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    public Version version = new Version();
    /** Class path resources copied into the file store at start, served under the same path. */
    public List<String> shipped = new ArrayList<>();
    /** More seed files (class path resources), one per area. */
    public List<String> seeds = new ArrayList<>();
    /** table name -> records; tables are made on first use. */
    public Map<String, List<Row>> tables = new LinkedHashMap<>();
    /** path (starting with /) -> bytes, served under /zhangy, /files, /app and /media */
    public final transient Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final transient AtomicLong ids = new AtomicLong(1000);

    public static class Version {
        public String versioncode, descr, updateurl, qzupdate;
    }

    public synchronized List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first record of the table whose key has the value, or null. */
    public Row find(String table, String key, String value) {
        for (Row r : table(table)) if (value != null && value.equals(r.s(key))) return r;
        return null;
    }

    /** The records of the table whose key has the value. */
    public List<Row> all(String table, String key, String value) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table)) if (value != null && value.equals(r.s(key))) out.add(r);
        return out;
    }

    /** A new id, unique in the whole store (seed ids stay below 1000). */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The date (yyyy-MM-dd) that many days before today. */
    public static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    public static Store seed() {
        Store s = read("/seed.json", Store.class);
        for (String path : s.seeds) {
            Store more = read(path, Store.class);
            more.tables.forEach((name, rows) -> s.table(name).addAll(rows));
            s.shipped.addAll(more.shipped);
        }
        for (List<Row> rows : s.tables.values()) {
            for (Row r : rows) {
                if (r.containsKey("daysago")) r.put("reqdate", daysAgo(Integer.parseInt(r.s("daysago"))));
            }
        }
        for (String path : s.shipped) {
            try (InputStream in = Store.class.getResourceAsStream(path)) {
                s.files.put(path, in.readAllBytes());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return s;
    }

    private static <T> T read(String path, Class<T> type) {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
