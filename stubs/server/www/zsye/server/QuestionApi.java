// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the question requests.
package www.zsye.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

class QuestionApi {
    static final String B = "zhangyquestionhttpservice.";

    static void register(StubServer s) {
        Store st = s.store;
        s.on(B + "getQuestionKeywordList", r -> st.table("keywords"));
        s.on(B + "getQuestionList", r -> {
            String age = r.p("agetype"), type = r.p("questiontype"), text = r.p("searchcontent");
            List<Row> out = new ArrayList<>();
            for (Row q : newest(st.table("questions"))) {
                if (age != null && !age.equals(ageType(q)) || type != null && !type.equals(q.s("status"))
                        || text != null && !(q.s("title") + q.s("content")).contains(text)) continue;
                out.add(q);
            }
            return shown(st, r, r.page(out));
        });
        s.on(B + "getMyQuestionList", r -> {
            String key = r.p("babyid") != null ? "babyid" : "userid";
            return shown(st, r, r.page(newest(st.all("questions", key, r.p(key)))));
        });
        s.on(B + "getMyAnswerList", r -> {
            List<Row> out = new ArrayList<>();
            for (Row q : newest(st.table("questions"))) if (answered(st, q, r.p("babyid"))) out.add(q);
            return shown(st, r, r.page(out));
        });
        s.on(B + "getQuestionInfo", r -> shown(st, r, List.of(question(st, r.need("questionid")))).get(0));
        s.on(B + "submitQuestion", r -> {
            Row u = user(st, r.need("userid")), b = baby(st, r.need("babyid"));
            int score = r.p("score") == null ? 0 : Integer.parseInt(r.p("score"));
            if (score < 0 || score > num(u, "integral")) throw new Fail(1, "福币不足，无法悬赏" + score + "个福币");
            List<String> pics = new ArrayList<>(new TreeMap<>(r.files).values());
            String date = r.p("babydate") != null ? r.p("babydate") : b.s("babydate");
            Row q = new Row().with("questionid", st.nextId()).with("userid", u.s("userid")).with("babyid", b.s("babyid"))
                    .with("babydate", date).with("title", r.need("title")).with("content", r.need("content"))
                    .with("score", String.valueOf(score)).with("status", "0").with("picList", pics)
                    .with("adddate", Store.now("yyyy-MM-dd HH:mm:ss"));
            st.table("questions").add(q);
            u.put("integral", String.valueOf(num(u, "integral") - score + 2));
            r.msg = "提问成功";
            return null;
        });
        s.on(B + "getQuestionReplyList", r -> {
            question(st, r.need("questionid"));
            List<Row> all = newest(st.all("replies", "questionid", r.p("questionid")));
            all.sort((x, y) -> y.s("isreco").compareTo(x.s("isreco")));
            List<Row> out = new ArrayList<>();
            for (Row p : r.page(all)) out.add(reply(st, r, p));
            return out;
        });
        s.on(B + "replayQuestion", r -> {
            Row q = question(st, r.need("questionid")), u = user(st, r.need("useraid")), b = baby(st, r.need("babyaid"));
            boolean first = st.all("replies", "questionid", q.s("questionid")).isEmpty();
            Row target = "2".equals(r.p("commenttype")) ? baby(st, r.need("babybid")) : null;
            Row p = new Row().with("relpyid", st.nextId()).with("questionid", q.s("questionid"))
                    .with("commenttype", "2".equals(r.p("commenttype")) ? "2" : "1").with("replyid", r.p("replyid") == null ? "" : r.p("replyid"))
                    .with("useraid", u.s("userid")).with("babyaid", b.s("babyid")).with("babyaname", b.s("babyname"))
                    .with("userbid", target == null ? "" : target.s("userid")).with("babybid", target == null ? "" : target.s("babyid"))
                    .with("babybname", target == null ? "" : target.s("babyname"))
                    .with("useratype", r.p("useratype") == null ? "1" : r.p("useratype")).with("recostatus", q.s("status"))
                    .with("isreco", "0").with("praisecount", "0").with("recontent", r.need("recontent"))
                    .with("spicurl", b.s("spicurl")).with("adddate", Store.now("yyyy-MM-dd HH:mm:ss"));
            st.table("replies").add(p);
            u.put("integral", String.valueOf(num(u, "integral") + (first ? 2 : 1)));
            r.msg = "回复成功";
            return reply(st, r, p);
        });
        s.on(B + "adoptReplay", r -> {
            Row q = question(st, r.need("questionid")), p = replyOf(st, r.need("replyid"));
            if (!q.s("userid").equals(r.need("userid"))) throw new Fail(1, "只有提问者才能采纳");
            if ("1".equals(q.s("status"))) throw new Fail(1, "该问题已采纳过回答");
            if (!q.s("questionid").equals(p.s("questionid"))) throw new Fail(1, "回答不属于该问题");
            q.put("status", "1");
            p.put("isreco", "1");
            for (Row o : st.all("replies", "questionid", q.s("questionid"))) o.put("recostatus", "1");
            Row answerer = st.find("users", "userid", p.s("useraid"));
            if (answerer != null) answerer.put("integral", String.valueOf(num(answerer, "integral") + num(q, "score")));
            r.msg = "采纳成功";
            return reply(st, r, p);
        });
        s.on(B + "savePraise", r -> {
            Row p = replyOf(st, r.need("replyid"));
            if (praise(st, p, r.need("babyid")) != null) throw new Fail(1, "已经赞过了");
            st.table("replypraises").add(new Row().with("replyid", p.s("relpyid")).with("questionid", p.s("questionid"))
                    .with("userid", r.p("userid")).with("babyid", r.p("babyid")).with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")));
            p.put("praisecount", String.valueOf(num(p, "praisecount") + 1));
            r.msg = "点赞成功";
            return null;
        });
        s.on(B + "cancelSavePraise", r -> {
            Row p = replyOf(st, r.need("replyid")), praise = praise(st, p, r.need("babyid"));
            if (praise == null) throw new Fail(1, "还没有赞过");
            st.table("replypraises").remove(praise);
            p.put("praisecount", String.valueOf(Math.max(0, num(p, "praisecount") - 1)));
            r.msg = "已取消赞";
            return null;
        });
        s.on(B + "deleteQuestion", r -> {
            moderator(st, r);
            Row q = question(st, r.need("questionid"));
            st.table("questions").remove(q);
            for (Row p : st.all("replies", "questionid", q.s("questionid"))) st.table("replies").remove(p);
            st.table("replypraises").removeAll(st.all("replypraises", "questionid", q.s("questionid")));
            r.msg = "删除成功";
            return null;
        });
        s.on(B + "deleteQuestionReply", r -> {
            moderator(st, r);
            Row p = replyOf(st, r.need("replyid"));
            st.table("replies").remove(p);
            st.table("replypraises").removeAll(st.all("replypraises", "replyid", p.s("relpyid")));
            r.msg = "删除成功";
            return null;
        });
    }

    /** Questions as QuestionObj: the asker's baby, the reply count, whether the requesting baby answered. */
    static List<Row> shown(Store st, Req r, List<Row> qs) {
        List<Row> out = new ArrayList<>();
        for (Row q : qs) {
            Row b = st.find("babies", "babyid", q.s("babyid")), o = new Row();
            o.putAll(q);
            o.put("babyname", b == null ? "" : b.s("babyname"));
            o.put("babysex", b == null ? "" : b.s("babysex"));
            o.put("spicurl", b == null ? "" : b.s("spicurl"));
            o.put("commentcount", String.valueOf(st.all("replies", "questionid", q.s("questionid")).size()));
            o.put("isanswer", answered(st, q, r.p("babyid")) ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    static Row reply(Store st, Req r, Row p) {
        Row o = new Row();
        o.putAll(p);
        o.put("ispraise", r.p("babyid") != null && praise(st, p, r.p("babyid")) != null ? "1" : "0");
        return o;
    }

    static boolean answered(Store st, Row q, String babyid) {
        for (Row p : st.all("replies", "questionid", q.s("questionid"))) if (p.s("babyaid").equals(babyid)) return true;
        return false;
    }

    /** age at asking: "0" 0-1y, "1" 1-3y, "2" 3-6y, "3" pregnancy (born later), "4" older */
    static String ageType(Row q) {
        String born = q.s("babydate"), asked = q.s("adddate").substring(0, 10);
        if (born.length() < 10 || born.compareTo(asked) > 0) return born.length() < 10 ? "4" : "3";
        int months = (Integer.parseInt(asked.substring(0, 4)) - Integer.parseInt(born.substring(0, 4))) * 12
                + Integer.parseInt(asked.substring(5, 7)) - Integer.parseInt(born.substring(5, 7))
                - (asked.substring(8).compareTo(born.substring(8)) < 0 ? 1 : 0);
        return months < 12 ? "0" : months < 36 ? "1" : months < 72 ? "2" : "4";
    }

    static List<Row> newest(List<Row> rows) {
        List<Row> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    static Row praise(Store st, Row p, String babyid) {
        for (Row praise : st.all("replypraises", "replyid", p.s("relpyid"))) if (praise.s("babyid").equals(babyid)) return praise;
        return null;
    }

    static void moderator(Store st, Req r) {
        user(st, r.need("userid"));
        if (!"1".equals(baby(st, r.need("babyid")).s("ismj"))) throw new Fail(1, "没有删除权限");
    }

    static Row question(Store st, String id) {
        Row q = st.find("questions", "questionid", id);
        if (q == null) throw new Fail(1, "问题不存在或已删除");
        return q;
    }

    static Row replyOf(Store st, String id) {
        Row p = st.find("replies", "relpyid", id);
        if (p == null) throw new Fail(1, "回答不存在或已删除");
        return p;
    }

    static Row user(Store st, String id) {
        return Accounts.needUser(st, id);
    }

    static Row baby(Store st, String id) {
        return Accounts.needBaby(st, id);
    }

    static int num(Row row, String key) {
        String v = row.s(key);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }
}
