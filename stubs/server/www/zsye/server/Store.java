// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: its data, in memory, seeded from /seed.json.
package www.zsye.server;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
    public Version version = new Version();
    /** Class path resources copied into the file store at start, served under the same path. */
    public List<String> shipped = new ArrayList<>();
    public final List<UseRecord> useRecords = new ArrayList<>();
    /** path (starting with /) -> bytes, served under /zhangy, /files, /app and /media */
    public final transient Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static class Version {
        public String versioncode, descr, updateurl, qzupdate;
    }

    public static class UseRecord {
        public String userid, babyid, starttime, endtime;
    }

    public static Store seed() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            for (String path : s.shipped) {
                try (InputStream in = Store.class.getResourceAsStream(path)) {
                    s.files.put(path, in.readAllBytes());
                }
            }
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
