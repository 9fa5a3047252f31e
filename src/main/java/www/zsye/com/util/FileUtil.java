package www.zsye.com.util;

import java.io.File;
import java.util.ArrayList;

public class FileUtil {

    /** Names of the files under dir (and its subfolders) whose name contains keyword. */
    public static ArrayList<String> searchFile(String keyword, File dir) {
        ArrayList<String> result = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                result.addAll(searchFile(keyword, f));
            } else if (f.getName().contains(keyword)) {
                result.add(f.getName());
            }
        }
        return result;
    }
}
