// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: one stored record, a JSON object.
package www.zsye.server;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, Object> {
    /** The value as a string ("" when absent). */
    public String s(String key) {
        Object v = get(key);
        return v == null ? "" : v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : v.toString();
    }

    public Row with(String key, Object value) {
        put(key, value);
        return this;
    }

    /** A copy holding only the given keys (absent ones as ""), for answers that show part of a record. */
    public Row pick(String... keys) {
        Row r = new Row();
        for (String k : keys) r.put(k, containsKey(k) ? get(k) : "");
        return r;
    }
}
