/*
 * Keeps an index into a list of SongsListObj plus the musictype and playType strings. Every field
 * has a setter, and nothing here keeps playLocation inside the list's bounds.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class NowPlayingObj implements Serializable {
    /**
     * An int index that is 0 on a new instance. A caller must check it against
     * songsStorysObj.size() before calling get, since an index past the end throws
     * IndexOutOfBoundsException.
     */
    private int playLocation;
    private String musictype;
    private String playType;
    private ArrayList<SongsListObj> songsStorysObj;

    public void setPlayLocation(int playLocation) {
        this.playLocation = playLocation;
    }

    public int getPlayLocation() {
        return playLocation;
    }

    public void setMusictype(String musictype) {
        this.musictype = musictype;
    }

    public String getMusictype() {
        return musictype;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getPlayType() {
        return playType;
    }

    public void setSongsStorysObj(ArrayList<SongsListObj> songsStorysObj) {
        this.songsStorysObj = songsStorysObj;
    }

    public ArrayList<SongsListObj> getSongsStorysObj() {
        return songsStorysObj;
    }

}
