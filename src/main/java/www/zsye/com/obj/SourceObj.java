/*
 * Pairs a source string with its list of SourceReadObj entries, both exposed through getters only.
 */
package www.zsye.com.obj;

import java.util.ArrayList;

public class SourceObj {
    private ArrayList<SourceReadObj> readList;
    private String source;

    public ArrayList<SourceReadObj> getReadList() {
        return readList;
    }

    public String getSource() {
        return source;
    }

}
