// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the friend requests.
package www.zsye.server;

class FriendApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
