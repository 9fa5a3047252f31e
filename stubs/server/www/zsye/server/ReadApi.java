// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the read requests.
package www.zsye.server;

class ReadApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
