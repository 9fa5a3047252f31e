// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: the doctor requests.
package www.zsye.server;

class DoctorApi {
    static void register(StubServer s) {
        Store st = s.store;
    }
}
