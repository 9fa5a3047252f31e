// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: users and their babies, as every area
// reads them (tables "users" and "babies"; a baby row is sent as BabyListObj, its "tagList" included).
package www.zsye.server;

import java.util.ArrayList;
import java.util.List;

public class Accounts {
    /** A new user with one selected baby; the password is kept to check logins. */
    public static Row addUser(Store st, String mobile, String pswd) {
        String today = Store.now("yyyy-MM-dd");
        Row u = new Row().with("userid", st.nextId()).with("username", mobile).with("mobile", mobile)
                .with("userpswd", pswd).with("integral", "0").with("ishy", "0").with("stopdate", today)
                .with("invitecode", "ZS" + st.nextId()).with("registerdate", today);
        st.table("users").add(u);
        addBaby(st, u, "宝宝", "2", today).put("isselect", "1");
        return u;
    }

    public static Row addBaby(Store st, Row user, String name, String sex, String date) {
        Row b = new Row().with("babyid", st.nextId()).with("userid", user.s("userid")).with("babyname", name)
                .with("babysex", sex).with("babydate", date).with("spicurl", "").with("isselect", "0")
                .with("ismj", "0").with("unreadcount", "0").with("tagList", new ArrayList<>())
                .with("remindflag", "1").with("messageflag", "1").with("dynamicflag", "1").with("advertiseflag", "1")
                .with("provice", "").with("city", "").with("area", "");
        st.table("babies").add(b);
        return b;
    }

    /** The user as UserObj: the record without the password, today's date and the babies. */
    public static Row userObj(Store st, Row user) {
        Row o = new Row();
        o.putAll(user);
        o.remove("userpswd");
        o.put("nowdate", Store.now("yyyy-MM-dd"));
        List<Row> babies = st.all("babies", "userid", user.s("userid"));
        o.put("babyList", babies);
        return o;
    }

    /** The user of that id; a failure when there is none. */
    public static Row needUser(Store st, String id) {
        Row u = st.find("users", "userid", id);
        if (u == null) throw new Fail(4, "用户不存在");
        return u;
    }

    /** The baby of that id; a failure when there is none. */
    public static Row needBaby(Store st, String id) {
        Row b = st.find("babies", "babyid", id);
        if (b == null) throw new Fail(4, "宝宝不存在");
        return b;
    }

    /** The request's user (param userid), or null. */
    public static Row user(Store st, Req r) {
        return st.find("users", "userid", r.p("userid"));
    }

    /** The request's baby (param babyid), or null. */
    public static Row baby(Store st, Req r) {
        return st.find("babies", "babyid", r.p("babyid"));
    }
}
