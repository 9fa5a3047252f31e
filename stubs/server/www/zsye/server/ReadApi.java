// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the read requests.
package www.zsye.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class ReadApi {
    static final String B = "zhangyreadhttpservice.";

    static void register(StubServer s) {
        Store st = s.store;
        s.on(B + "getReadInfo", r -> {
            Row a = article(st, r);
            st.table("reads").add(new Row().with("userid", r.p("userid")).with("babyid", r.p("babyid"))
                    .with("evereadid", a.s("dataid")).with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")));
            a.put("viewcount", String.valueOf(Long.parseLong("0" + a.s("viewcount")) + 1));
            List<Row> tags = new ArrayList<>();
            for (Object id : list(a.get("tagids"))) {
                Row t = st.find("tags", "tagdetailid", String.valueOf(id));
                if (t != null) tags.add(t.pick("tagid", "tagdetailid", "tagname", "acskey"));
            }
            List<String> big = new ArrayList<>();
            for (Object p : list(a.get("bigPicList"))) big.add(r.abs(String.valueOf(p)));
            String page = "/wap/read" + a.s("dataid") + ".html";
            st.files.put(page, ("<html><meta charset=\"utf-8\"><body>" + a.s("content") + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return a.pick("subject", "sourcename", "sourceid", "readtype", "content")
                    .with("iscollect", collected(st, r, a) ? "1" : "0")
                    .with("collectcount", String.valueOf(st.all("collections", "evereadid", a.s("dataid")).size()))
                    .with("commentcount", String.valueOf(st.all("comments", "evereadid", a.s("dataid")).size()))
                    .with("tagList", tags).with("bigPicList", big).with("shareurl", r.abs("/zhangy" + page));
        });
        s.on(B + "getCommentList", r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : r.page(st.all("comments", "evereadid", article(st, r).s("dataid")))) out.add(comment(c));
            return out;
        });
        s.on(B + "submitComment", r -> {
            Row a = article(st, r), ba = st.find("babies", "babyid", r.need("babyaid"));
            Row u = st.find("users", "userid", r.need("useraid"));
            if (u == null || ba == null) throw new Fail(4, "用户不存在");
            String text = r.need("recontent"), type = "2".equals(r.p("commenttype")) ? "2" : "1";
            Row bb = "2".equals(type) ? st.find("babies", "babyid", r.need("babybid")) : null;
            if ("2".equals(type) && bb == null) throw new Fail(4, "被回复的宝宝不存在");
            int coins = st.all("comments", "evereadid", a.s("dataid")).isEmpty() ? 2 : 1;
            Row c = new Row().with("acskey", st.nextId()).with("evereadid", a.s("dataid"))
                    .with("useraid", u.s("userid")).with("babyaid", ba.s("babyid")).with("babyaname", ba.s("babyname"))
                    .with("userbid", bb == null ? "" : r.p("userbid")).with("babybid", bb == null ? "" : bb.s("babyid"))
                    .with("babybname", bb == null ? "" : bb.s("babyname")).with("commenttype", type)
                    .with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")).with("recontent", text).with("spicurl", ba.s("spicurl"));
            st.table("comments").add(c);
            u.put("integral", String.valueOf(Long.parseLong("0" + u.s("integral")) + coins));
            r.msg = "恭喜获得" + coins + "个福币";
            return comment(c);
        });
        s.on(B + "deleteComment", r -> {
            Row c = st.find("comments", "acskey", r.need("commentid"));
            if (c == null) throw new Fail(1, "评论不存在");
            st.table("comments").remove(c);
            r.msg = "删除成功";
            return null;
        });
        s.on(B + "collectReadInfo", r -> {
            Row a = article(st, r);
            if (Accounts.user(st, r) == null) throw new Fail(4, "请先登录");
            if (collected(st, r, a)) throw new Fail(1, "已经收藏过了");
            st.table("collections").add(new Row().with("userid", r.p("userid")).with("babyid", r.p("babyid"))
                    .with("evereadid", a.s("dataid")));
            r.msg = "收藏成功";
            return null;
        });
        s.on(B + "cancelCollectReadInfo", r -> {
            Row a = article(st, r);
            if (Accounts.user(st, r) == null) throw new Fail(4, "请先登录");
            if (!st.table("collections").removeIf(c -> mine(c, r) && c.s("evereadid").equals(a.s("dataid"))))
                throw new Fail(1, "尚未收藏");
            r.msg = "取消收藏成功";
            return null;
        });
        s.on(B + "getReadListBySource", r -> {
            Row src = st.find("sources", "sourceid", r.need("sourceid"));
            if (src == null) throw new Fail(1, "来源不存在");
            List<Row> all = new ArrayList<>();
            for (Row a : newest(st.all("articles", "sourceid", src.s("sourceid"))))
                if (r.p("readtype") == null || r.p("readtype").equals(a.s("readtype"))) all.add(a);
            return new Row().with("source", src.s("sourcename") + " 共" + all.size() + "篇")
                    .with("readList", reads(st, r, r.page(all)));
        });
        s.on(B + "getReadListByTag", r -> {
            String tag = r.need("tagdetailid");
            List<Row> all = new ArrayList<>();
            for (Row a : newest(st.table("articles")))
                for (Object id : list(a.get("tagids"))) if (tag.equals(String.valueOf(id))) all.add(a);
            return reads(st, r, r.page(all));
        });
        s.on(B + "getRemindList", r -> {
            LocalDate born = LocalDate.parse(r.need("babydate"));
            long age = Period.between(born, LocalDate.now()).toTotalMonths();
            List<Row> due = new ArrayList<>();
            for (Row m : st.table("reminders")) if (Long.parseLong(m.s("month")) <= age) due.add(m);
            due.sort(Comparator.comparingLong((Row m) -> Long.parseLong(m.s("month"))).reversed());
            List<Row> page;
            Row last = r.p("lastid") == null ? null : st.find("reminders", "dataid", r.p("lastid"));
            if (last == null) {
                page = r.page(due);
            } else {
                List<Row> rest = due.indexOf(last) < 0 ? new ArrayList<>() : due.subList(due.indexOf(last) + 1, due.size());
                page = rest.subList(0, Math.min(rest.size(), r.p("pagesize") == null ? 10 : Integer.parseInt(r.p("pagesize"))));
            }
            List<Row> out = new ArrayList<>();
            for (Row m : page) {
                out.add(m.pick("dataid", "tagnames", "content").with("acskey", m.s("dataid")).with("readtype", "3")
                        .with("reqdate", born.plusMonths(Long.parseLong(m.s("month"))).toString())
                        .with("picList", new ArrayList<>()));
            }
            Row end = out.isEmpty() ? null : out.get(out.size() - 1);
            return new Row().with("dataList", out).with("lastid", end == null ? Objects.toString(r.p("lastid"), "") : end.s("dataid"))
                    .with("reqdate", end == null ? Objects.toString(r.p("reqdate"), "") : end.s("reqdate"));
        });
        s.on("appuserinfohttpservice.MyCollections", r -> {
            if (Accounts.user(st, r) == null) throw new Fail(4, "请先登录");
            List<Row> arts = new ArrayList<>();
            if (r.p("datatype") == null || "1".equals(r.p("datatype"))) {
                for (Row c : st.table("collections"))
                    if (mine(c, r)) arts.add(0, st.find("articles", "dataid", c.s("evereadid")));
            }
            arts.removeIf(a -> a == null);
            return reads(st, r, r.page(arts));
        });
        s.on(B + "findSubscribeType", r -> {
            Row u = Accounts.user(st, r);
            if (u == null) throw new Fail(4, "请先登录");
            Row baby = null;
            for (Row b : st.all("babies", "userid", u.s("userid"))) if ("1".equals(b.s("isselect"))) baby = b;
            List<Row> out = new ArrayList<>();
            for (Row sub : r.page(st.all("subscriptions", "userid", u.s("userid")))) {
                Row src = st.find("sources", "sourceid", sub.s("sourceid"));
                if (src == null) continue;
                out.add(src.pick("sourceid", "sourcename", "sourceicon").with("userid", u.s("userid"))
                        .with("babyid", baby == null ? "" : baby.s("babyid"))
                        .with("acskey", sub.containsKey("acskey") ? sub.s("acskey") : sub.s("sourceid")));
            }
            return out;
        });
        s.on(B + "cancelSubscribeType", r -> {
            Row u = Accounts.user(st, r);
            if (u == null) throw new Fail(4, "请先登录");
            String src = r.need("sourceid");
            if (!st.table("subscriptions").removeIf(x -> x.s("userid").equals(u.s("userid")) && x.s("sourceid").equals(src)))
                throw new Fail(1, "尚未订阅");
            r.msg = "取消订阅成功";
            return null;
        });
    }

    static Row article(Store st, Req r) {
        Row a = st.find("articles", "dataid", r.need("evereadid"));
        if (a == null) throw new Fail(1, "文章不存在");
        return a;
    }

    static List<?> list(Object v) {
        return v instanceof List ? (List<?>) v : new ArrayList<>();
    }

    /** A collection row of the request's user (and baby, when given). */
    static boolean mine(Row c, Req r) {
        return r.p("userid") != null && r.p("userid").equals(c.s("userid"))
                && (r.p("babyid") == null || r.p("babyid").equals(c.s("babyid")));
    }

    static boolean collected(Store st, Req r, Row a) {
        for (Row c : st.all("collections", "evereadid", a.s("dataid"))) if (mine(c, r)) return true;
        return false;
    }

    /** Articles newest first: reqdate descending, then id descending. */
    static List<Row> newest(List<Row> rows) {
        List<Row> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((Row a) -> a.s("reqdate"))
                .thenComparingLong(a -> Long.parseLong("0" + a.s("dataid"))).reversed());
        return out;
    }

    /** Articles as SourceReadObj rows, with the request user's collect flag and live counts. */
    static List<Row> reads(Store st, Req r, List<Row> arts) {
        List<Row> out = new ArrayList<>();
        for (Row a : arts) {
            out.add(a.pick("readtype", "picList", "subject", "sourcename", "viewcount", "ishot", "isreco", "isnew")
                    .with("evereadid", a.s("dataid")).with("iscollect", collected(st, r, a) ? "1" : "0")
                    .with("collectcount", String.valueOf(st.all("collections", "evereadid", a.s("dataid")).size()))
                    .with("commentcount", String.valueOf(st.all("comments", "evereadid", a.s("dataid")).size())));
            if (!(a.get("picList") instanceof List)) out.get(out.size() - 1).put("picList", new ArrayList<>());
        }
        return out;
    }

    static Row comment(Row c) {
        return c.pick("acskey", "useraid", "babyaid", "babyaname", "userbid", "babybid", "babybname", "commenttype",
                "adddate", "recontent", "spicurl");
    }
}
