// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the home requests.
package www.zsye.server;

class HomeApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
