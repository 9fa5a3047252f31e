// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the question requests.
package www.zsye.server;

class QuestionApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
