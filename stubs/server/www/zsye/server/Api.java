// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the methods, one registration each.
package www.zsye.server;

import java.util.LinkedHashMap;
import java.util.Map;

class Api {
    static void register(StubServer s) {
        Store st = s.store;
        HomeApi.register(s);
        AccountApi.register(s);
        ReadApi.register(s);
        SongApi.register(s);
        PhotoApi.register(s);
        QuestionApi.register(s);
        FriendApi.register(s);
        DoctorApi.register(s);
        SettingApi.register(s);
        s.on("appuserinfohttpservice.getUserInfo", r -> {
            return Accounts.userObj(st, Accounts.needUser(st, r.p("userid")));
        });
        s.on("appuserinfohttpservice.submitUseRecord", r -> {
            String[] starts = r.need("starttimes").split(","), ends = r.need("endtimes").split(",");
            if (starts.length != ends.length) throw new Fail(2, "开始和结束时间数量不一致");
            for (int i = 0; i < starts.length; i++) {
                st.table("userecords").add(new Row().with("userid", r.p("userid")).with("babyid", r.p("babyid"))
                        .with("starttime", starts[i].trim()).with("endtime", ends[i].trim()));
            }
            return null;
        });
        s.on("appversionhttpservice.updateNewVersion", r -> {
            Store.Version v = st.version;
            String given = r.p("versioncode");
            boolean newer = given == null || compareVersions(v.versioncode, given) > 0;
            r.msg = newer ? "有新版本" : "已经是最新版本";
            Map<String, String> m = new LinkedHashMap<>();
            m.put("isupdate", newer ? "1" : "0");
            m.put("qzupdate", v.qzupdate);
            m.put("versioncode", v.versioncode);
            m.put("descr", v.descr);
            m.put("updateurl", v.updateurl);
            return m;
        });
    }

    /** Dotted numbers compared segment by segment; a missing segment counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(x, i), num(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long num(String[] s, int i) {
        String d = i < s.length ? s[i].replaceAll("\\D", "") : "";
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }
}
