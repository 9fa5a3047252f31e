/*
 * Holds one list of OrderReadObj subscription entries, exposed through a plain getter and a setter
 * that stores the given reference.
 */
package www.zsye.com.obj;

import java.util.ArrayList;

/**
 * 我的订阅
 */
public class OrderRObj{
    protected ArrayList<OrderReadObj> orderList;

    public ArrayList<OrderReadObj> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<OrderReadObj> orderList) {
        this.orderList = orderList;
    }

}
