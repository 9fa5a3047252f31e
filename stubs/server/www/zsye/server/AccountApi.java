// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the account requests.
package www.zsye.server;

class AccountApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
