package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumsObj implements Serializable {
    private boolean detail;
    private int position;
    private int index;
    private ArrayList<MyAlbumsObj> albumslist;
    private boolean click;
    private ArrayList<ArrayList<AlbumsyearObj>> pptList;

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public boolean isDetail() {
        return detail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setAlbumslist(ArrayList<MyAlbumsObj> albumslist) {
        this.albumslist = albumslist;
    }

    public ArrayList<MyAlbumsObj> getAlbumslist() {
        return albumslist;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isClick() {
        return click;
    }

    public void setPptList(ArrayList<ArrayList<AlbumsyearObj>> pptList) {
        this.pptList = pptList;
    }

    public ArrayList<ArrayList<AlbumsyearObj>> getPptList() {
        return pptList;
    }

}
