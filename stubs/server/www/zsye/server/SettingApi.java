// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the setting requests.
package www.zsye.server;

class SettingApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
