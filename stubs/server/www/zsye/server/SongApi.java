// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the song requests.
package www.zsye.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SongApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("zhangysonghttpservice.getSongList", r -> r.page(list(st, r, "1", r.p("songtype"), r.p("searchcontent"), false)));
        s.on("zhangysonghttpservice.getTopSongList", r -> r.page(list(st, r, "1", null, null, true)));
        s.on("zhangysonghttpservice.getStoryList", r -> r.page(list(st, r, "2", null, r.p("searchcontent"), false)));
        s.on("zhangysonghttpservice.getTopStoryList", r -> r.page(list(st, r, "2", null, null, true)));
        s.on("zhangysonghttpservice.savePraise", r -> {
            Row song = song(st, r);
            if (mine(st, r, song.s("acskey")) != null) throw new Fail(1, "您已经赞过了");
            st.table("songpraises").add(new Row().with("userid", r.p("userid")).with("babyid", r.p("babyid"))
                    .with("acskey", song.s("acskey")));
            r.msg = "点赞成功";
            return null;
        });
        s.on("zhangysonghttpservice.cancelSavePraise", r -> {
            Row p = mine(st, r, song(st, r).s("acskey"));
            if (p == null) throw new Fail(1, "您还没有赞过");
            st.table("songpraises").remove(p);
            r.msg = "已取消赞";
            return null;
        });
    }

    /** Songs (type "1") or stories ("2") as SongsListObj; the boards order by praise count, then rank. */
    static List<Row> list(Store st, Req r, String type, String songtype, String search, boolean top) {
        List<Row> out = new ArrayList<>();
        for (Row song : st.all("songs", "type", type)) {
            if (songtype != null && !songtype.equals(song.s("songtype"))) continue;
            if (search != null && !song.s("title").toLowerCase().contains(search.toLowerCase())) continue;
            Row o = song.pick("acskey", "title", "spicurl", "musicurl", "musicname", "filesize", "filelength", "content");
            o.put("praisecount", String.valueOf(st.all("songpraises", "acskey", song.s("acskey")).size()));
            o.put("ispraise", mine(st, r, song.s("acskey")) != null ? "1" : "0");
            o.put("rank", song.s("rank"));
            out.add(o);
        }
        if (top) out.sort(Comparator.comparingInt((Row o) -> -Integer.parseInt(o.s("praisecount")))
                .thenComparingInt(o -> Integer.parseInt(o.s("rank"))));
        for (Row o : out) o.remove("rank");
        return out;
    }

    /** The song or story the like is about (acskey, of the type given: "1" song, "2" story); the user must exist. */
    private static Row song(Store st, Req r) {
        if (Accounts.user(st, r) == null || Accounts.baby(st, r) == null) throw new Fail(4, "请先登录");
        Row song = st.find("songs", "acskey", r.need("acskey"));
        if (song == null || r.p("type") != null && !r.p("type").equals(song.s("type"))) throw new Fail(1, "内容不存在");
        return song;
    }

    /** The like of the asking user and baby on the song, or null. */
    private static Row mine(Store st, Req r, String acskey) {
        for (Row p : st.all("songpraises", "acskey", acskey)) {
            if (p.s("userid").equals(r.p("userid")) && p.s("babyid").equals(r.p("babyid"))) return p;
        }
        return null;
    }
}
