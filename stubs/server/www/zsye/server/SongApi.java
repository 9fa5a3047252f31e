// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the song requests.
package www.zsye.server;

class SongApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
