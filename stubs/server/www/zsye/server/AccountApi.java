// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the account requests.
package www.zsye.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class AccountApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("appuserinfohttpservice.userLogin", r -> {
            Row u = st.find("users", "mobile", r.need("username"));
            if (u == null) throw new Fail(1, "该手机号未注册");
            if (!u.s("userpswd").equals(r.need("userpswd"))) throw new Fail(1, "密码错误");
            r.msg = "登录成功";
            return Accounts.userObj(st, u);
        });
        s.on("appuserinfohttpservice.sendMobileVerificationCode", r -> {
            String mobile = r.need("mobile"), type = r.need("requesttype");
            boolean known = st.find("users", "mobile", mobile) != null;
            if ("1".equals(type) && known) throw new Fail(1, "该手机号已注册");
            if (!"1".equals(type) && !known) throw new Fail(1, "该手机号未注册");
            st.table("codes").removeIf(c -> c.s("mobile").equals(mobile) && c.s("requesttype").equals(type));
            st.table("codes").add(new Row().with("mobile", mobile).with("requesttype", type)
                    .with("code", String.format("%06d", new Random().nextInt(1000000))));
            r.msg = "验证码已发送";
            return null;
        });
        s.on("appuserinfohttpservice.checkVerificationCode", r -> {
            code(st, r);
            return null;
        });
        s.on("appuserinfohttpservice.forgetPSWD", r -> {
            Row c = code(st, r);
            Row u = st.find("users", "mobile", r.need("mobile"));
            if (u == null) throw new Fail(1, "该手机号未注册");
            u.put("userpswd", password(r));
            st.table("codes").remove(c);
            r.msg = "更改成功";
            return null;
        });
        s.on("appuserinfohttpservice.userRegister", r -> {
            Row c = code(st, r);
            String mobile = r.need("username"), pswd = password(r);
            if (st.find("users", "mobile", mobile) != null) throw new Fail(1, "该手机号已注册");
            Row u = Accounts.addUser(st, mobile, pswd);
            edit(st.find("babies", "userid", u.s("userid")), r);
            st.table("codes").remove(c);
            r.msg = "注册成功";
            return Accounts.userObj(st, u);
        });
        s.on("appuserinfohttpservice.editHeadImg", r -> {
            Row b = ownBaby(st, r);
            String path = r.files.get("headimg");
            if (path == null) throw new Fail(1, "头像上传失败");
            b.put("spicurl", path);
            r.msg = "头像修改成功";
            return new Row().with("spicurl", path);
        });
        s.on("zhangysettinghttpservice.getProviceList", r -> areas(st, "0"));
        s.on("zhangysettinghttpservice.getCityList", r -> areas(st, r.need("areaid")));
        s.on("zhangysettinghttpservice.getAreaList", r -> areas(st, r.need("areaid")));
        s.on("appuserinfohttpservice.addBabyInfo", r -> {
            Row u = user(st, r);
            if (st.all("babies", "userid", u.s("userid")).size() >= 3) throw new Fail(1, "最多只能添加3个宝宝");
            edit(Accounts.addBaby(st, u, "宝宝", "2", Store.now("yyyy-MM-dd")), r);
            return Accounts.userObj(st, u);
        });
        s.on("appuserinfohttpservice.changeBabyInfo", r -> {
            Row b = ownBaby(st, r);
            for (Row o : st.all("babies", "userid", b.s("userid"))) o.put("isselect", o == b ? "1" : "0");
            return Accounts.userObj(st, user(st, r));
        });
        s.on("appuserinfohttpservice.removeBabyInfo", r -> {
            Row b = ownBaby(st, r);
            if ("1".equals(b.s("isselect"))) throw new Fail(1, "不能删除当前宝宝");
            st.table("babies").remove(b);
            r.msg = "删除成功";
            return Accounts.userObj(st, user(st, r));
        });
        s.on("appuserinfohttpservice.editUserInfo", r -> {
            edit(ownBaby(st, r), r);
            r.msg = "保存成功";
            return Accounts.userObj(st, user(st, r));
        });
        s.on("appuserinfohttpservice.userThirdLogin", r -> {
            Row u = st.find("users", "thirduid" + r.need("logintype"), r.need("userid"));
            if (u == null) throw new Fail(1, "该账号未绑定");
            r.msg = "登录成功";
            return Accounts.userObj(st, u);
        });
        s.on("appuserinfohttpservice.bindAccount", r -> {
            String key = "thirduid" + r.need("logintype"), uid = r.need("userid");
            Row u = st.find("users", "mobile", r.need("username"));
            if (u == null || !u.s("userpswd").equals(r.need("userpswd"))) throw new Fail(1, "手机号或密码错误");
            for (Row o : st.all("users", key, uid)) o.remove(key);
            u.put(key, uid);
            r.msg = "绑定成功";
            return null;
        });
    }

    /** The stored code of the request's mobile (username at registration) and requesttype, if it is the one given. */
    private static Row code(Store st, Req r) {
        String mobile = r.p("mobile") != null ? r.p("mobile") : r.need("username"), type = r.need("requesttype");
        for (Row c : st.all("codes", "mobile", mobile)) {
            if (c.s("requesttype").equals(type) && c.s("code").equals(r.p("verificationcode"))) return c;
        }
        throw new Fail(1, "验证码错误");
    }

    private static String password(Req r) {
        String p = r.need("userpswd");
        if (!p.equals(r.p("userpswd1"))) throw new Fail(1, "两次密码不一致");
        if (p.length() < 6 || p.length() > 16) throw new Fail(1, "请输入6-16位密码");
        return p;
    }

    private static Row user(Store st, Req r) {
        return Accounts.needUser(st, r.p("userid"));
    }

    /** The request's baby, which must be one of the request's user. */
    private static Row ownBaby(Store st, Req r) {
        Row b = Accounts.baby(st, r);
        if (b == null || !b.s("userid").equals(user(st, r).s("userid"))) throw new Fail(4, "宝宝不存在");
        return b;
    }

    /** The baby's profile fields given in the request (the place only when all three are given). */
    private static void edit(Row b, Req r) {
        for (String k : new String[] {"babyname", "babysex", "babydate"}) if (r.p(k) != null) b.put(k, r.p(k));
        if (r.p("provice") != null && r.p("city") != null && r.p("area") != null) {
            for (String k : new String[] {"provice", "city", "area"}) b.put(k, r.p(k));
        }
    }

    private static List<Row> areas(Store st, String parent) {
        List<Row> out = new ArrayList<>();
        for (Row a : st.all("areas", "parentid", parent)) out.add(a.pick("areaid", "areaname"));
        return out;
    }
}
