/*
 * Saves a Bitmap as a full-quality JPEG after creating any missing parent folders. Write errors
 * are printed, not thrown, so the method returns normally either way, and the stream is closed in
 * the finally block even when compress fails.
 */
package www.zsye.com.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Writes the bitmap as a JPEG to path, creating the folder if needed. */
    public static void saveBitmap2file(Bitmap bmp, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel, so
                // transparency in the bitmap is not preserved.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
