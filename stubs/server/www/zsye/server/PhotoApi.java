// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the photo requests.
package www.zsye.server;

class PhotoApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
