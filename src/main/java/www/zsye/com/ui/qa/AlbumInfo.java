/*
 * One album of local photos: its PhotoInfo list, plus the id and paths of one image and the
 * album's name, each stored as given with no checks.
 */
package www.zsye.com.ui.qa;

import java.util.List;

public class AlbumInfo {
    private List<PhotoInfo> list;
    private int image_id;
    private String path_file;
    private String path_absolute;
    private String name_album;

    /**
     * Returns the stored list itself, not a copy, so a change made through it, such as setChoose
     * on a PhotoInfo, is seen by every holder of this album.
     */
    public List<PhotoInfo> getList() {
        return list;
    }

    public void setList(List<PhotoInfo> list) {
        this.list = list;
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

    public void setName_album(String name_album) {
        this.name_album = name_album;
    }

    public String getName_album() {
        return name_album;
    }

}
