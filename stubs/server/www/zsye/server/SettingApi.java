// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the settings requests (push flags kept
// on the baby's record).
package www.zsye.server;

class SettingApi {
    static final String[] FLAGS = {"remindflag", "messageflag", "dynamicflag", "advertiseflag"};

    static void register(StubServer s) {
        Store st = s.store;
        s.on("zhangysettinghttpservice.getSettingInfo", r -> baby(st, r).pick(FLAGS));
        s.on("zhangysettinghttpservice.settingPushFlag", r -> {
            Row b = baby(st, r);
            for (String f : FLAGS) {
                if (r.p(f) != null) b.put(f, r.p(f));
            }
            return null;
        });
    }

    private static Row baby(Store st, Req r) {
        Row b = Accounts.baby(st, r);
        if (b == null || !b.s("userid").equals(r.p("userid"))) throw new Fail(4, "宝宝不存在");
        return b;
    }
}
