// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the home requests.
package www.zsye.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {
    @SuppressWarnings("unchecked")
    static void register(StubServer s) {
        Store st = s.store;
        s.on("zhangyreadhttpservice.getHomeList", r -> {
            List<String> tags = r.p("tagids") != null ? Arrays.asList(r.p("tagids").split(",")) : babyTags(st, r);
            String day = r.p("reqdate") == null ? Store.now("yyyy-MM-dd") : r.p("reqdate"), kw = r.p("keyword");
            List<Row> all = new ArrayList<>(), matching = new ArrayList<>();
            for (Row a : st.table("articles")) {
                if (!tags.isEmpty() && ((List<?>) a.getOrDefault("tagids", new ArrayList<>())).stream()
                        .noneMatch(t -> tags.contains(String.valueOf(t)))) continue;
                if (kw != null && !a.s("subject").contains(kw)) continue;
                matching.add(a);
                if (a.s("reqdate").compareTo(day) <= 0) all.add(a);
            }
            all.sort(Comparator.comparing((Row a) -> a.s("reqdate")).thenComparing(a -> Long.parseLong(a.s("dataid"))).reversed());
            List<Row> page;
            if (r.p("lastid") != null) {
                int at = 0;
                while (at < all.size() && !all.get(at).s("dataid").equals(r.p("lastid"))) at++;
                int size = r.p("pagesize") == null ? 10 : Integer.parseInt(r.p("pagesize"));
                page = all.subList(Math.min(all.size(), at + 1), Math.min(all.size(), at + 1 + size));
            } else {
                page = r.page(all);
            }
            List<Row> data = new ArrayList<>();
            for (Row a : page) data.add(homeItem(st, r, a));
            Map<String, Row> counts = new LinkedHashMap<>();
            for (Row a : matching) {
                Row c = counts.computeIfAbsent(a.s("reqdate"), d -> new Row().with("reqdate", d).with("count", "0"));
                c.put("count", String.valueOf(Integer.parseInt(c.s("count")) + 1));
            }
            if (data.isEmpty()) r.msg = "没有更多内容了";
            Row last = page.isEmpty() ? null : page.get(page.size() - 1);
            return new Row().with("dataList", data).with("countList", new ArrayList<>(counts.values()))
                    .with("lastid", last == null ? "" : last.s("dataid")).with("reqdate", last == null ? day : last.s("reqdate"));
        });
        s.on("zhangyreadhttpservice.getActivityList", r -> {
            List<Row> events = new ArrayList<>(), finds = new ArrayList<>();
            for (Row a : st.table("activities")) events.add(a.pick("acskey", "spicurl").with("linkurl", r.abs(a.s("linkurl"))));
            for (Row f : st.table("findmodules")) finds.add(f.pick("newmoduletype", "isnew"));
            if (events.isEmpty() || finds.isEmpty()) r.msg = "暂无活动";
            return new Row().with("activityList", events).with("findList", finds);
        });
        s.on("zhangytaghttpservice.getTagList", r -> {
            List<Row> out = new ArrayList<>();
            for (Row t : st.table("tags")) out.add(t.pick("tagid", "tagdetailid", "tagname", "acskey"));
            return out;
        });
        s.on("zhangytaghttpservice.setTag", r -> {
            Row baby = Accounts.needBaby(st, r.p("babyid"));
            List<String> ids = r.p("tagdetailids") == null ? new ArrayList<>() : Arrays.asList(r.p("tagdetailids").split(","));
            List<Row> chosen = new ArrayList<>();
            for (Row t : st.table("tags")) {
                if (ids.contains(t.s("tagdetailid"))) chosen.add(t.pick("tagid", "tagdetailid", "tagname", "acskey"));
            }
            baby.put("tagList", chosen);
            r.msg = "设置成功";
            return null;
        });
        s.on("zhangyfindhttpservice.getFindInfo", r -> {
            Row found = new Row();
            List<Row> finds = new ArrayList<>();
            for (Row f : st.table("findmodules")) finds.add(f.pick("newmoduletype", "newisshow", "isnew"));
            found.put("findList", finds);
            found.put("songList", songs(st, r, "1"));
            found.put("storyList", songs(st, r, "2"));
            List<Row> doctors = st.table("doctors");
            Row doctor = doctors.isEmpty() ? new Row().pick("name", "title", "spicurl", "descr")
                    : doctors.get(0).pick("doctorid", "name", "title", "spicurl", "descr");
            boolean paid = st.all("orders", "userid", r.p("userid")).stream().anyMatch(o -> "2".equals(o.s("status")));
            found.put("doctorInfo", doctor.with("isbuy", paid ? "1" : "0"));
            List<Row> sales = st.table("flashsales");
            found.put("buyInfo", sales.isEmpty() ? new Row().pick("acskey", "spicurl", "oldprice", "nowprice", "unit", "buyurl")
                    .with("name", "当前没有闪购活动")
                    : sales.get(0).pick("acskey", "name", "spicurl", "oldprice", "nowprice", "unit").with("buyurl", r.abs(sales.get(0).s("buyurl"))));
            List<Row> questions = new ArrayList<>(st.table("questions"));
            questions.sort(Comparator.comparing((Row q) -> q.s("adddate")).reversed());
            List<Row> qs = new ArrayList<>();
            for (Row q : questions.subList(0, Math.min(3, questions.size()))) {
                qs.add(new Row().with("acskey", q.s("questionid")).with("userid", q.s("userid"))
                        .with("babyid", q.s("babyid")).with("title", q.s("title")));
            }
            found.put("questionList", qs);
            List<Row> news = new ArrayList<>(st.table("photonews")), photos = new ArrayList<>();
            news.sort(Comparator.comparing((Row n) -> n.s("adddate")).reversed());
            for (Row n : news) {
                for (Object p : (List<?>) n.getOrDefault("photoList", new ArrayList<>())) {
                    if (photos.size() == 3) break;
                    Row photo = new Row();
                    photo.putAll((Map<String, ?>) p);
                    photos.add(photo);
                }
            }
            found.put("photoList", photos);
            return found;
        });
    }

    /** The tags stored on the request's baby (setTag), as tagdetailids. */
    private static List<String> babyTags(Store st, Req r) {
        List<String> ids = new ArrayList<>();
        Row baby = Accounts.baby(st, r);
        if (baby != null) {
            for (Object t : (List<?>) baby.getOrDefault("tagList", new ArrayList<>())) ids.add(((Map<?, ?>) t).get("tagdetailid").toString());
        }
        return ids;
    }

    /** An article as HomeDataListObj; addminute counts from the start of its day. */
    private static Row homeItem(Store st, Req r, Row a) {
        String id = a.s("dataid"), user = r.p("userid");
        long secs;
        try {
            secs = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd").parse(a.s("reqdate")).getTime()) / 1000;
        } catch (ParseException e) {
            secs = 0;
        }
        List<String> names = new ArrayList<>();
        for (Object t : (List<?>) a.getOrDefault("tagids", new ArrayList<>())) {
            Row tag = st.find("tags", "tagdetailid", String.valueOf(t));
            if (tag != null) names.add(tag.s("tagname"));
        }
        boolean collected = user != null && st.all("collections", "evereadid", id).stream().anyMatch(c -> user.equals(c.s("userid")));
        return a.pick("dataid", "reqdate", "readtype", "picList", "sourcename", "viewcount", "subject", "ishot", "isreco", "isnew", "content")
                .with("acskey", id).with("articleid", id)
                .with("collectcount", String.valueOf(st.all("collections", "evereadid", id).size()))
                .with("commentcount", String.valueOf(st.all("comments", "evereadid", id).size()))
                .with("iscollect", collected ? "1" : "0").with("addminute", String.valueOf(secs)).with("tagnames", String.join(",", names));
    }

    /** The first three songs (type "1") or stories ("2") as SongsListObj, with the request's praise. */
    private static List<Row> songs(Store st, Req r, String type) {
        List<Row> out = new ArrayList<>();
        for (Row s : st.all("songs", "type", type)) {
            if (out.size() == 3) break;
            List<Row> praises = st.all("songpraises", "acskey", s.s("acskey"));
            boolean mine = praises.stream().anyMatch(p -> p.s("babyid").equals(r.p("babyid")));
            out.add(s.pick("acskey", "title", "spicurl", "musicurl", "musicname", "filesize", "filelength", "content")
                    .with("praisecount", String.valueOf(praises.size())).with("ispraise", mine ? "1" : "0"));
        }
        return out;
    }
}
