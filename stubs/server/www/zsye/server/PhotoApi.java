// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the photo requests.
// Posts in "photonews" (their photos in photoList), "photocomments", "photopraises", featured set in "photocollects".
package www.zsye.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class PhotoApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("zhangyphotohttpservice.submitPhoto", r -> {
            Row baby = mine(st, r, "userid", "babyid");
            String content = r.need("content"), id = st.nextId(), now = Store.now("yyyy-MM-dd HH:mm:ss");
            String[] dates = r.p("adddate") == null ? new String[0] : r.p("adddate").split(",");
            List<Row> photos = new ArrayList<>();
            for (String path : r.files.values()) {
                String pid = st.nextId(), d = photos.size() < dates.length ? dates[photos.size()].trim() : now;
                photos.add(new Row().with("acskey", pid).with("photoid", pid).with("photonewsid", id).with("spicurl", path)
                        .with("bpicurl", path).with("adddate", d.length() >= 10 ? d.substring(0, 10) : now.substring(0, 10)));
            }
            st.table("photonews").add(new Row().with("acskey", id).with("userid", baby.s("userid")).with("babyid", baby.s("babyid"))
                    .with("content", content).with("adddate", now).with("photoList", photos));
            r.msg = "发布成功";
            return null;
        });
        s.on("zhangyphotohttpservice.getNewsList", r -> r.page(posts(st, r, p -> true, r.p("babyid"))));
        s.on("zhangyphotohttpservice.getRecoNewsList", r -> {
            List<Row> liked = posts(st, r, p -> !st.all("photopraises", "photonewsid", p.s("acskey")).isEmpty(), r.p("babyid"));
            liked.sort(Comparator.comparing((Row p) -> -Integer.parseInt(p.s("praisecount"))));
            return r.page(liked);
        });
        s.on("zhangyphotohttpservice.getFriendNewsList", r -> {
            Row me = mine(st, r, "userid", "babyid");
            List<String> followed = st.all("friends", "babyaid", me.s("babyid")).stream().map(f -> f.s("babybid")).collect(Collectors.toList());
            return r.page(posts(st, r, p -> followed.contains(p.s("babyid")), me.s("babyid")));
        });
        s.on("zhangyphotohttpservice.getOtherNewsList", r -> {
            String baby = r.need("babyid");
            return r.page(posts(st, r, p -> baby.equals(p.s("babyid")), r.p("babybid") != null ? r.p("babybid") : baby));
        });
        s.on("zhangyphotohttpservice.getNewsInfo", r -> {
            List<Row> one = posts(st, r, p -> p.s("acskey").equals(r.need("photonewsid")), r.p("babyid"));
            if (one.isEmpty()) throw new Fail(1, "该帖子已被删除");
            return one.get(0);
        });
        s.on("zhangyphotohttpservice.removePhotoNews", r -> {
            Row baby = mine(st, r, "userid", "babyid"), post = post(st, r);
            if (!owns(baby, post) && !moderator(baby)) throw new Fail(1, "只能删除自己的帖子");
            st.table("photonews").remove(post);
            for (Row ph : photos(post)) st.table("photocollects").removeAll(st.all("photocollects", "photoid", ph.s("photoid")));
            st.table("photocomments").removeAll(st.all("photocomments", "photonewsid", post.s("acskey")));
            st.table("photopraises").removeAll(st.all("photopraises", "photonewsid", post.s("acskey")));
            r.msg = "删除成功";
            return null;
        });
        s.on("zhangyphotohttpservice.praisePhotoNews", r -> {
            Row baby = mine(st, r, "userid", "babyid"), post = post(st, r);
            if (praise(st, post, baby) != null) throw new Fail(1, "已经赞过了");
            st.table("photopraises").add(new Row().with("photonewsid", post.s("acskey")).with("userid", baby.s("userid"))
                    .with("babyid", baby.s("babyid")).with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")));
            return null;
        });
        s.on("zhangyphotohttpservice.cancelPraisePhotoNews", r -> {
            Row baby = mine(st, r, "userid", "babyid"), praise = praise(st, post(st, r), baby);
            if (praise == null) throw new Fail(1, "还没有赞过");
            st.table("photopraises").remove(praise);
            return null;
        });
        s.on("zhangyphotohttpservice.submitComment", r -> {
            Row baby = mine(st, r, "useraid", "babyaid"), post = post(st, r);
            Row c = new Row().with("commentid", st.nextId()).with("useraid", baby.s("userid")).with("babyaid", baby.s("babyid"))
                    .with("babyaname", baby.s("babyname")).with("commenttype", "1").with("babybname", "")
                    .with("recontent", r.need("recontent"));
            if ("2".equals(r.p("commenttype"))) {
                Row to = st.find("photocomments", "commentid", r.need("commentid"));
                if (to == null || !to.s("photonewsid").equals(post.s("acskey"))) throw new Fail(1, "该评论已被删除");
                c.with("commenttype", "2").with("babybname", to.s("babyaname")).with("userbid", to.s("useraid")).with("babybid", to.s("babyaid"));
            }
            st.table("photocomments").add(c.with("photonewsid", post.s("acskey")).with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")));
            r.msg = "评论成功";
            return comment(c);
        });
        s.on("zhangyphotohttpservice.deletePhotoComment", r -> {
            Row baby = mine(st, r, "userid", "babyid"), c = st.find("photocomments", "commentid", r.need("commentid"));
            if (c == null) throw new Fail(1, "该评论已被删除");
            if (!c.s("babyaid").equals(baby.s("babyid")) && !moderator(baby)) throw new Fail(1, "只能删除自己的评论");
            st.table("photocomments").remove(c);
            r.msg = "删除成功";
            return null;
        });
        s.on("zhangyphotohttpservice.getPhotoListByAge", r -> {
            Row baby = mine(st, r, "userid", "babyid");
            List<Row> all = new ArrayList<>();
            for (Row p : st.all("photonews", "babyid", baby.s("babyid"))) all.addAll(photos(p));
            all.sort(Comparator.comparing((Row ph) -> ph.s("adddate")).thenComparing(ph -> Long.parseLong(ph.s("photoid"))).reversed());
            return r.page(all);
        });
        s.on("zhangyphotohttpservice.collectPhoto", r -> {
            Row baby = mine(st, r, "userid", "babyid");
            Row ph = photo(st, r.need("photoid"));
            if (ph == null) throw new Fail(1, "该照片已被删除");
            if (collect(st, baby, ph.s("photoid")) != null) throw new Fail(1, "该照片已在精选集中");
            st.table("photocollects").add(new Row().with("id", st.nextId()).with("userid", baby.s("userid"))
                    .with("babyid", baby.s("babyid")).with("photoid", ph.s("photoid")).with("adddate", Store.now("yyyy-MM-dd")));
            r.msg = "已加入精选集";
            return null;
        });
        s.on("zhangyphotohttpservice.getGoodPhotoList", r -> {
            Row baby = mine(st, r, "userid", "babyid");
            List<Row> mine = st.all("photocollects", "babyid", baby.s("babyid")), out = new ArrayList<>();
            mine.sort(Comparator.comparing((Row c) -> c.s("adddate")).thenComparing(c -> Long.parseLong(c.s("id"))).reversed());
            for (Row c : mine) {
                Row ph = photo(st, c.s("photoid"));
                if (ph != null) out.add(ph.pick("acskey", "photoid", "photonewsid", "spicurl", "bpicurl").with("adddate", c.s("adddate")));
            }
            return r.page(out);
        });
        s.on("zhangyphotohttpservice.removePhotos", r -> {
            Row baby = mine(st, r, "userid", "babyid");
            int n = 0;
            for (String id : ids(r)) {
                Row ph = photo(st, id);
                if (ph == null || !owns(baby, st.find("photonews", "acskey", ph.s("photonewsid")))) continue;
                photos(st.find("photonews", "acskey", ph.s("photonewsid"))).remove(ph);
                st.table("photocollects").removeAll(st.all("photocollects", "photoid", id));
                n++;
            }
            if (n == 0) throw new Fail(1, "只能删除自己的照片");
            r.msg = "删除成功";
            return null;
        });
        s.on("zhangyphotohttpservice.cancelCollectPhoto", r -> {
            Row baby = mine(st, r, "userid", "babyid");
            for (String id : ids(r)) st.table("photocollects").remove(collect(st, baby, id));
            r.msg = "已移出精选集";
            return null;
        });
    }

    /** The request's baby (ids under the given names), which must be the given user's. */
    private static Row mine(Store st, Req r, String userKey, String babyKey) {
        Row baby = st.find("babies", "babyid", r.p(babyKey));
        if (r.p(userKey) == null || baby == null || !baby.s("userid").equals(r.p(userKey))) throw new Fail(4, "请先登录");
        return baby;
    }

    private static Row post(Store st, Req r) {
        Row post = st.find("photonews", "acskey", r.need("photonewsid"));
        if (post == null) throw new Fail(1, "该帖子已被删除");
        return post;
    }

    @SuppressWarnings("unchecked")
    private static List<Row> photos(Row post) {
        return (List<Row>) post.get("photoList");
    }

    private static Row photo(Store st, String photoid) {
        for (Row p : st.table("photonews")) for (Row ph : photos(p)) if (ph.s("photoid").equals(photoid)) return ph;
        return null;
    }

    private static List<String> ids(Req r) {
        return Arrays.stream(r.need("photoid").split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    private static boolean owns(Row baby, Row post) {
        return post != null && post.s("babyid").equals(baby.s("babyid")) && post.s("userid").equals(baby.s("userid"));
    }

    private static boolean moderator(Row baby) {
        return "1".equals(baby.s("ismj"));
    }

    private static Row praise(Store st, Row post, Row baby) {
        for (Row p : st.all("photopraises", "photonewsid", post.s("acskey"))) if (p.s("babyid").equals(baby.s("babyid"))) return p;
        return null;
    }

    private static Row collect(Store st, Row baby, String photoid) {
        for (Row c : st.all("photocollects", "babyid", baby.s("babyid"))) if (c.s("photoid").equals(photoid)) return c;
        return null;
    }

    private static Row comment(Row c) {
        return c.pick("commentid", "useraid", "babyaid", "babyaname", "babybname", "commenttype", "recontent");
    }

    /** The posts that pass, newest first, as MyAlbumsObj seen by the given baby (ispraise). */
    private static List<Row> posts(Store st, Req r, Predicate<Row> which, String viewer) {
        List<Row> out = new ArrayList<>();
        for (Row p : st.table("photonews")) {
            if (!which.test(p)) continue;
            Row b = st.find("babies", "babyid", p.s("babyid"));
            List<Row> praises = st.all("photopraises", "photonewsid", p.s("acskey"));
            List<Row> comments = st.all("photocomments", "photonewsid", p.s("acskey"));
            out.add(0, p.pick("acskey", "userid", "babyid", "content", "adddate")
                    .with("babyname", b == null ? "" : b.s("babyname")).with("babydate", b == null ? "" : b.s("babydate"))
                    .with("spicurl", b == null ? "" : b.s("spicurl")).with("shareurl", r.abs("/zhangy/wap/photonews.html?photonewsid=" + p.s("acskey")))
                    .with("praisecount", String.valueOf(praises.size())).with("commentcount", String.valueOf(comments.size()))
                    .with("ispraise", praises.stream().anyMatch(x -> x.s("babyid").equals(viewer)) ? "1" : "0")
                    .with("photoList", new ArrayList<>(photos(p)))
                    .with("commentList", comments.stream().map(PhotoApi::comment).collect(Collectors.toList())));
        }
        return out;
    }
}
