/*
 * One local image: its id, two paths and a choose flag that starts false and marks whether it is
 * picked. ThumbnailsUtil.MapgetHashValue takes exactly an image_id and path_file pair, returning
 * the thumbnail uri stored for the id or else the path itself.
 */
package www.zsye.com.ui.qa;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private boolean choose;
    private int image_id;
    private String path_file;
    private String path_absolute;

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public int getImage_id() {
        return image_id;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

}
