package www.zsye.com.obj;

/**
 * The answer of one request as the screens get it: the request's own code, the server's message
 * and the parsed result (null on failure).
 */
public class BaseModel {
	private int infCode;
	private String error_msg;
	private Object result;

	public BaseModel(int infCode) {
		this.infCode = infCode;
	}

	public int getInfCode() {
		return infCode;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
