/*
 * Holds seven strings. All but imagePath have setters, so a caller builds an instance by setting
 * platName, url, imageUrl, content, title and fenxiangtype one by one. ImagePath has only a
 * getter, so on an instance built that way getImagePath returns null.
 */
package www.zsye.com.obj;

import java.io.Serializable;

/**
 * Serializable with only String fields, so an instance can be passed whole through Java
 * serialization.
 */
public class ShareObj implements Serializable {
    private String platName;
    private String imagePath;
    private String url;
    private String imageUrl;
    private String content;
    private String title;
    private String fenxiangtype;

    public void setPlatName(String platName) {
        this.platName = platName;
    }

    public String getPlatName() {
        return platName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFenxiangtype() {
        return fenxiangtype;
    }

    public void setFenxiangtype(String fenxiangtype) {
        this.fenxiangtype = fenxiangtype;
    }

}
