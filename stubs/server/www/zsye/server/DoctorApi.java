// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the doctor requests, membership orders
// and achievements. Payment is an outside billing service: nothing here marks an order or a membership paid.
package www.zsye.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class DoctorApi {
    static final String[] ORDER = {"orderid", "status", "babydate", "babysex", "mobile", "doctorPrice", "doctorType"};

    static void register(StubServer s) {
        Store st = s.store;
        s.on("zhangydoctorhttpservice.getDoctorList", r -> {
            List<Row> out = new ArrayList<>();
            for (Row d : r.page(st.table("doctors"))) out.add(d.pick("doctorid", "name", "title", "spicurl", "descr"));
            return out;
        });
        s.on("zhangydoctorhttpservice.getCommentList", r -> {
            List<Row> all = new ArrayList<>(st.table("doctorcomments"));
            all.sort((a, b) -> a.s("adddate").equals(b.s("adddate"))
                    ? Long.compare(Long.parseLong(b.s("acskey")), Long.parseLong(a.s("acskey"))) : b.s("adddate").compareTo(a.s("adddate")));
            List<Row> out = new ArrayList<>();
            for (Row c : r.page(all)) out.add(c.pick("acskey", "spicurl", "babyname", "adddate", "content", "commentlevel"));
            return out;
        });
        s.on("zhangydoctorhttpservice.submitDoctorComment", r -> {
            Row u = user(st, r), b = Accounts.baby(st, r);
            if (r.p("content") == null || r.p("content").trim().isEmpty()) throw new Fail(2, "评论不能为空");
            int level;
            try {
                level = Math.max(0, Math.min(5, Math.round(Float.parseFloat(r.need("commentlevel")))));
            } catch (NumberFormatException e) {
                throw new Fail(2, "评分有误");
            }
            st.table("doctorcomments").add(new Row().with("acskey", st.nextId()).with("userid", u.s("userid"))
                    .with("babyid", b == null ? "" : b.s("babyid")).with("mobile", r.p("mobile"))
                    .with("spicurl", b == null ? "" : b.s("spicurl")).with("babyname", b == null ? u.s("username") : b.s("babyname"))
                    .with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")).with("content", r.p("content"))
                    .with("commentlevel", String.valueOf(level)));
            r.msg = "评论成功";
            return null;
        });
        s.on("zhangydoctorhttpservice.getOrderInfo", r -> {
            List<Row> mine = st.all("orders", "userid", user(st, r).s("userid"));
            return mine.isEmpty() ? null : mine.get(mine.size() - 1).pick(ORDER);
        });
        s.on("zhangydoctorhttpservice.submitOrder", r -> {
            Row u = user(st, r);
            String mobile = r.need("mobile"), date = r.need("babydate");
            if (!mobile.matches("1\\d{10}")) throw new Fail(2, "请输入正确的手机号码");
            Row o = r.p("orderid") == null ? null : order(st, r);
            if (o != null && !u.s("userid").equals(o.s("userid"))) throw new Fail(1, "订单不存在");
            if (o == null) {
                o = new Row().with("orderid", st.nextId()).with("userid", u.s("userid")).with("doctorPrice", "")
                        .with("doctorType", "").with("orderno", "").with("adddate", Store.now("yyyy-MM-dd HH:mm:ss"));
                st.table("orders").add(o);
            }
            o.with("status", "4").with("babydate", date).with("babysex", r.p("babysex")).with("mobile", mobile);
            return o.pick(ORDER);
        });
        s.on("zhangydoctorhttpservice.getDoctorPriceList", r -> {
            List<Row> p = st.table("doctorprices");
            return new Row().with("doctorPrice", join(p, "price")).with("doctorType", join(p, "months"));
        });
        s.on("zhangydoctorhttpservice.selectPackage", r -> {
            Row o = order(st, r);
            String price = r.need("doctorprice"), months = r.need("doctortype");
            boolean known = st.table("doctorprices").stream()
                    .anyMatch(p -> p.s("price").equals(price) && p.s("months").equals(months));
            if (!known) throw new Fail(1, "套餐不存在");
            o.with("doctorPrice", price).with("doctorType", months);
            return null;
        });
        s.on("zhangydoctorhttpservice.getPayNo", r -> {
            Row o = order(st, r);
            if (o.s("doctorPrice").isEmpty()) throw new Fail(1, "请选择套餐");
            o.with("orderno", "YS" + st.nextId()).with("status", "1");
            return new Row().with("orderno", o.s("orderno"));
        });
        s.on("appuserinfohttpservice.getVipPriceList2", r -> {
            List<Row> p = st.table("vipprices");
            return new Row().with("vipPrice", join(p, "price")).with("vipInfo", join(p, "info")).with("vipType", join(p, "months"));
        });
        s.on("appuserinfohttpservice.submitVipOrder", r -> {
            Row u = user(st, r);
            String price = r.need("subprice"), months = r.need("subtype");
            boolean known = st.table("vipprices").stream()
                    .anyMatch(p -> p.s("price").equals(price) && p.s("months").equals(months));
            if (!known) throw new Fail(1, "套餐不存在");
            Row o = new Row().with("payno", "HY" + st.nextId()).with("userid", u.s("userid")).with("mobile", r.p("mobile"))
                    .with("babydate", r.p("babydate")).with("subprice", price).with("subtype", months).with("status", "1")
                    .with("adddate", Store.now("yyyy-MM-dd HH:mm:ss"));
            st.table("viporders").add(o);
            return o.pick("payno");
        });
        s.on("appuserinfohttpservice.getMyAchievement", r -> {
            String uid = user(st, r).s("userid"), bid = r.p("babyid");
            Set<String> days = new HashSet<>(), reads = new HashSet<>();
            int[] hours = new int[24];
            for (Row e : st.all("userecords", "userid", uid)) {
                String t = e.s("starttime");
                if (bid != null && !bid.equals(e.s("babyid")) || !t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:.*")) continue;
                days.add(t.substring(0, 10));
                hours[Integer.parseInt(t.substring(11, 13)) % 24]++;
            }
            for (Row e : st.all("reads", "userid", uid)) if (bid == null || bid.equals(e.s("babyid"))) reads.add(e.s("evereadid"));
            Row out = new Row().with("logincount", String.valueOf(days.size())).with("readcount", String.valueOf(reads.size()))
                    .with("questioncount", String.valueOf(st.all("questions", "userid", uid).size()));
            // t(k) counts the logins in the hour before o'clock k-1 (the app shows index q as "(q-1)-q点", 0 as "23-0点")
            for (int h = 0; h < 24; h++) out.put("t" + ((h + 1) % 24 + 1), String.valueOf(hours[h]));
            return out;
        });
    }

    private static Row user(Store st, Req r) {
        return Accounts.needUser(st, r.p("userid"));
    }

    private static Row order(Store st, Req r) {
        Row o = st.find("orders", "orderid", r.need("orderid"));
        if (o == null) throw new Fail(1, "订单不存在");
        if ("2".equals(o.s("status"))) throw new Fail(1, "订单已支付");
        return o;
    }

    private static String join(List<Row> rows, String key) {
        return rows.stream().map(p -> p.s(key)).collect(Collectors.joining(","));
    }
}
