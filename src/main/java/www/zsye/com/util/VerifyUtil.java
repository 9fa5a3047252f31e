package www.zsye.com.util;

import java.util.ArrayList;

import www.zsye.com.obj.SongsListObj;

public class VerifyUtil {

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    /** Whether the song (by acskey) is already in the list; false for a null list. */
    public static boolean whetherSongs(ArrayList<SongsListObj> list, SongsListObj song) {
        if (list == null || song == null) {
            return false;
        }
        for (SongsListObj obj : list) {
            if (obj != null && obj.getAcskey() != null && obj.getAcskey().equals(song.getAcskey())) {
                return true;
            }
        }
        return false;
    }
}
