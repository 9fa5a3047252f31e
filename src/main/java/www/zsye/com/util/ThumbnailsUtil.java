package www.zsye.com.util;

import java.util.HashMap;

/**
 * Image id to thumbnail uri, filled while the local photos are scanned.
 */
public class ThumbnailsUtil {

    private static HashMap<Integer, String> hash = new HashMap<Integer, String>();

    /** The thumbnail uri of the image if one was found, else the image's own path. */
    public static String MapgetHashValue(int imageId, String pathFile) {
        String value = hash.get(imageId);
        return value == null ? pathFile : value;
    }

    public static void put(int key, String value) {
        hash.put(key, value);
    }

    public static void clear() {
        hash.clear();
    }
}
