// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the friend requests, private messages,
// dynamics and customer-service feedback.
package www.zsye.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendApi {
    static final String[] BABY = {"babyid", "userid", "babyname", "babysex", "babydate", "spicurl", "provice", "city", "area"};
    static final String[] CHAT = {"adddate", "content", "spicurl", "useraid", "babyaid"};

    static void register(StubServer s) {
        Store st = s.store;
        s.on("appuserinfohttpservice.myFriendList", r -> {
            String q = r.p("searchcontent");
            List<Row> out = new ArrayList<>();
            for (Row f : newest(st.all("friends", "babyaid", r.p("babyid")))) {
                Row b = st.find("babies", "babyid", f.s("babybid"));
                if (b != null && (q == null || b.s("babyname").contains(q))) out.add(b.pick(BABY));
            }
            return r.page(out);
        });
        s.on("appuserinfohttpservice.getAttentionBabyList", r -> {
            Row me = Accounts.baby(st, r);
            List<Row> out = new ArrayList<>();
            for (Row b : me == null ? out : newest(st.table("babies"))) {
                if (b.s("userid").equals(me.s("userid")) || friend(st, me.s("babyid"), b.s("babyid"))) continue;
                Row o = marks(b.pick(BABY), me);
                if (o.s("iscity").equals("1") || o.s("isage").equals("1")) out.add(o);
            }
            out.sort(Comparator.comparing((Row o) -> o.s("iscity") + o.s("isage")).reversed());
            return r.page(out);
        });
        s.on("appuserinfohttpservice.searchBabyList", r -> {
            String q = r.p("searchcontent");
            Row me = Accounts.baby(st, r);
            List<Row> out = new ArrayList<>();
            for (Row b : q == null ? out : newest(st.table("babies"))) {
                Row u = st.find("users", "userid", b.s("userid"));
                if (me != null && b.s("userid").equals(me.s("userid"))) continue;
                if (b.s("babyname").contains(q) || b.s("city").contains(q) || u != null && q.equals(u.s("mobile"))) {
                    out.add(marks(b.pick(BABY), me));
                }
            }
            return r.page(out);
        });
        s.on("appuserinfohttpservice.getFriendInfo", r -> {
            Row b = st.find("babies", "babyid", r.p("babybid"));
            Row u = b == null ? null : st.find("users", "userid", b.s("userid"));
            if (u == null) {
                r.msg = "该宝宝不存在";
                return null;
            }
            int integral = u.s("integral").isEmpty() ? 0 : Integer.parseInt(u.s("integral"));
            List<Object> photos = new ArrayList<>();
            for (Row p : newest(st.all("photonews", "babyid", b.s("babyid")))) {
                if (p.get("photoList") instanceof List) photos.addAll((List<?>) p.get("photoList"));
            }
            return b.pick(BABY).with("registerdate", u.s("registerdate")).with("integral", String.valueOf(integral))
                    .with("title", integral >= 500 ? "育儿达人" : integral >= 100 ? "育儿能手" : "新手爸妈")
                    .with("isfriend", friend(st, r.p("babyaid"), b.s("babyid")) ? "1" : "0")
                    .with("photoList", new ArrayList<>(photos.subList(0, Math.min(3, photos.size()))));
        });
        s.on("appuserinfohttpservice.addBabyFriend", r -> {
            String a = r.need("babyaid");
            Row b = st.find("babies", "babyid", r.need("babybid"));
            if (b == null) throw new Fail(4, "该宝宝不存在");
            if (b.s("userid").equals(r.need("useraid"))) throw new Fail(1, "不能添加自己为好友");
            if (friend(st, a, b.s("babyid"))) throw new Fail(1, "已经是好友了");
            st.table("friends").add(new Row().with("useraid", r.p("useraid")).with("babyaid", a)
                    .with("userbid", b.s("userid")).with("babybid", b.s("babyid")).with("adddate", now()));
            unread(b);
            r.msg = "添加好友成功";
            return null;
        });
        s.on("appuserinfohttpservice.removeBabyFriend", r -> {
            String a = r.need("babyaid"), b = r.need("babybid");
            if (!st.table("friends").removeIf(f -> f.s("babyaid").equals(a) && f.s("babybid").equals(b))) {
                throw new Fail(1, "还不是好友");
            }
            r.msg = "已取消好友";
            return null;
        });
        s.on("zhangycustomerhttpservice.getLatestCustomerServiceList", r ->
                older(r, newest(st.all("customerservice", "userid", r.p("userid"))), "adddate", "content", "spicurl", "usertype"));
        s.on("zhangycustomerhttpservice.commitCustomerService", r -> {
            if (Accounts.user(st, r) == null) throw new Fail(4, "请先登录");
            if (r.p("content") == null) throw new Fail(2, "请输入反馈内容");
            Row b = Accounts.baby(st, r);
            Row m = new Row().with("userid", r.p("userid")).with("babyid", r.p("babyid")).with("usertype", "2")
                    .with("content", r.p("content")).with("adddate", now()).with("spicurl", b == null ? "" : b.s("spicurl"));
            st.table("customerservice").add(m);
            r.msg = "反馈成功";
            return m.pick("adddate", "content", "spicurl", "usertype");
        });
        s.on("zhangymessagehttpservice.sendMessage", r -> {
            Row from = st.find("babies", "babyid", r.need("babyaid")), to = st.find("babies", "babyid", r.need("babybid"));
            if (r.p("content") == null) throw new Fail(2, "请输入私信内容");
            if (from == null || to == null || !from.s("userid").equals(r.need("useraid"))) throw new Fail(4, "用户不存在");
            Row m = new Row().with("messageid", st.nextId()).with("useraid", from.s("userid")).with("babyaid", from.s("babyid"))
                    .with("userbid", r.p("userbid")).with("babybid", to.s("babyid")).with("content", r.p("content"))
                    .with("adddate", now()).with("spicurl", from.s("spicurl")).with("read", "0");
            st.table("messages").add(m);
            if (to.s("userid").equals(r.p("userbid"))) unread(to);
            r.msg = "发送成功";
            return m.pick(CHAT);
        });
        s.on("zhangymessagehttpservice.getMessageListByUser", r -> {
            String mu = r.p("userid"), mb = r.p("babyid"), ou = r.p("useraid"), ob = r.p("babyaid");
            List<Row> l = new ArrayList<>();
            for (Row m : newest(st.table("messages"))) {
                boolean in = is(m, "a", ou, ob) && is(m, "b", mu, mb);
                if (in) m.put("read", "1");
                if (in || is(m, "a", mu, mb) && is(m, "b", ou, ob)) l.add(m);
            }
            return older(r, l, CHAT);
        });
        s.on("zhangymessagehttpservice.getMyMessageList", r -> {
            String mu = r.p("userid"), mb = r.p("babyid");
            Map<String, Row> talks = new LinkedHashMap<>();
            for (Row m : newest(st.table("messages"))) {
                boolean in = is(m, "b", mu, mb);
                if (!in && !is(m, "a", mu, mb)) continue;
                String side = in ? "a" : "b", u = m.s("user" + side + "id"), b = m.s("baby" + side + "id");
                Row t = talks.get(u + "/" + b);
                if (t == null) {
                    Row o = st.find("babies", "babyid", b);
                    t = new Row().with("userid", u).with("babyid", b).with("babyname", o == null ? "" : o.s("babyname"))
                            .with("spicurl", o == null ? "" : o.s("spicurl")).with("content", m.s("content"))
                            .with("adddate", m.s("adddate")).with("unreadcount", "0");
                    talks.put(u + "/" + b, t);
                }
                if (in && m.s("read").equals("0")) t.put("unreadcount", String.valueOf(Integer.parseInt(t.s("unreadcount")) + 1));
            }
            return r.page(new ArrayList<>(talks.values()));
        });
        s.on("zhangymessagehttpservice.getDynamicList", r -> {
            Row me = Accounts.baby(st, r);
            List<Row> out = new ArrayList<>();
            if (me == null) return out;
            String mb = me.s("babyid"), mine = me.s("babyname");
            me.put("unreadcount", "0");
            for (Row p : st.all("photonews", "babyid", mb)) {
                for (Row praise : st.all("photopraises", "photonewsid", p.s("acskey"))) {
                    if (!praise.s("babyid").equals(mb)) out.add(post(dyn(st, "1", praise.s("babyid"), praise.s("adddate"), "赞了你的照片", mine, p), p));
                }
            }
            for (Row c : st.table("photocomments")) {
                Row p = st.find("photonews", "acskey", c.s("photonewsid"));
                if (p == null || c.s("babyaid").equals(mb)) continue;
                Row d = dyn(st, "2", c.s("babyaid"), c.s("adddate"), c.s("recontent"), name(st, p.s("babyid")), p);
                if (c.s("commenttype").equals("2") && c.s("babybid").equals(mb)) {
                    out.add(post(d.with("type", "4").with("replay", last(st.all("photocomments", "photonewsid", p.s("acskey")), mb)), p));
                } else if (p.s("babyid").equals(mb)) {
                    out.add(post(d, p));
                }
            }
            for (Row reply : st.table("replies")) {
                Row q = st.find("questions", "questionid", reply.s("questionid"));
                if (q == null) continue;
                Row d = dyn(st, "5", reply.s("babyaid"), reply.s("adddate"), reply.s("recontent"), name(st, q.s("babyid")), new Row().with("content", q.s("title")));
                if (reply.s("babyaid").equals(mb)) {
                    if (reply.s("isreco").equals("1")) out.add(ask(d.with("type", "6").with("content", q.s("title")).with("contents", reply.s("recontent")), q));
                } else if (reply.s("commenttype").equals("2") && reply.s("babybid").equals(mb)) {
                    out.add(ask(d.with("type", "3").with("replay", last(st.all("replies", "questionid", q.s("questionid")), mb)), q));
                } else if (q.s("babyid").equals(mb)) {
                    out.add(ask(d, q));
                }
            }
            for (Row f : st.all("friends", "babybid", mb)) out.add(dyn(st, "7", f.s("babyaid"), f.s("adddate"), "添加你为好友", mine, new Row()));
            out.sort(Comparator.comparing((Row d) -> d.s("adddate")).reversed());
            return r.page(out);
        });
    }

    static String now() {
        return Store.now("yyyy-MM-dd HH:mm:ss");
    }

    /** Newest first by adddate; among equal dates the later stored first. */
    static List<Row> newest(List<Row> rows) {
        List<Row> l = new ArrayList<>(rows);
        Collections.reverse(l);
        l.sort(Comparator.comparing((Row m) -> m.s("adddate")).reversed());
        return l;
    }

    /** Chat paging: with an adddate cursor the page of messages older than it, else by page. */
    static List<Row> older(Req r, List<Row> newestFirst, String... keys) {
        String at = r.p("adddate");
        List<Row> l = new ArrayList<>();
        for (Row m : newestFirst) if (at == null || m.s("adddate").compareTo(at) < 0) l.add(m.pick(keys));
        if (at == null) return new ArrayList<>(r.page(l));
        int size = r.p("pagesize") == null ? 10 : Integer.parseInt(r.p("pagesize"));
        return new ArrayList<>(l.subList(0, Math.min(size, l.size())));
    }

    static boolean friend(Store st, String a, String b) {
        for (Row f : st.all("friends", "babyaid", a)) if (f.s("babybid").equals(b)) return true;
        return false;
    }

    /** iscity / isage against my baby: same city, born within three months of each other. */
    static Row marks(Row o, Row me) {
        boolean city = me != null && !me.s("city").isEmpty() && me.s("city").equals(o.s("city")), age = false;
        try {
            age = me != null && Math.abs(ChronoUnit.DAYS.between(LocalDate.parse(me.s("babydate")), LocalDate.parse(o.s("babydate")))) <= 92;
        } catch (RuntimeException e) {
            age = false;
        }
        return o.with("iscity", city ? "1" : "0").with("isage", age ? "1" : "0");
    }

    static void unread(Row baby) {
        baby.put("unreadcount", String.valueOf((baby.s("unreadcount").isEmpty() ? 0 : Integer.parseInt(baby.s("unreadcount"))) + 1));
    }

    static boolean is(Row m, String side, String u, String b) {
        return u != null && b != null && u.equals(m.s("user" + side + "id")) && b.equals(m.s("baby" + side + "id"));
    }

    static String name(Store st, String babyid) {
        Row b = st.find("babies", "babyid", babyid);
        return b == null ? "" : b.s("babyname");
    }

    /** The text of the last comment or reply of the baby among the rows. */
    static String last(List<Row> rows, String babyid) {
        String t = "";
        for (Row c : rows) if (c.s("babyaid").equals(babyid)) t = c.s("recontent");
        return t;
    }

    /** A DynamicObj: who did it (a), to what (babybname: contents), what they wrote (content). */
    static Row dyn(Store st, String type, String babyaid, String date, String content, String owner, Row of) {
        Row a = st.find("babies", "babyid", babyaid);
        return new Row().with("type", type).with("useraid", a == null ? "" : a.s("userid")).with("babyaid", babyaid)
                .with("spicurl", a == null ? "" : a.s("spicurl")).with("babyaname", name(st, babyaid)).with("babybname", owner)
                .with("adddate", date).with("content", content).with("contents", of.s("content")).with("replay", "")
                .with("photoList", new ArrayList<>()).with("picList", new ArrayList<>()).with("photonewsid", "")
                .with("questionid", "").with("usercid", "").with("babycid", "");
    }

    static Row post(Row d, Row p) {
        return d.with("photonewsid", p.s("acskey")).with("photoList", p.get("photoList") == null ? new ArrayList<>() : p.get("photoList"));
    }

    static Row ask(Row d, Row q) {
        return d.with("questionid", q.s("questionid")).with("usercid", q.s("userid")).with("babycid", q.s("babyid"))
                .with("picList", q.get("picList") == null ? new ArrayList<>() : q.get("picList"));
    }
}
