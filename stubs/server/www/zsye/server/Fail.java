// Stand-in for the app's server (servlet ACSClientHttp), which can't be had: a failure answer (error_code, error_msg).
package www.zsye.server;

@SuppressWarnings("serial")
public class Fail extends RuntimeException {
    public final int code;

    public Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
