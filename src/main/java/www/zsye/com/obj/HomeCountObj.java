/*
 * Pairs reqdate with count. Only count has a setter, and it stores text, so callers keep numbers
 * as strings.
 */
package www.zsye.com.obj;

import java.io.Serializable;

public class HomeCountObj implements Serializable {
    private String reqdate;
    private String count;

    public String getReqdate() {
        return reqdate;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
