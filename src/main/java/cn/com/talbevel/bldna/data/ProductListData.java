/*
 * Gson-filled and read-only, like the category list reply. productlist stays null when the reply
 * has no such key, so read it only after checking the status.
 */
package cn.com.talbevel.bldna.data;

import java.util.List;

/**
 * Product list reply (Gson). Status 0 means success, otherwise msg says why.
 */
public class ProductListData {
    private int status;
    private String msg;
    private List<ProductData> productlist;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ProductData> getProductlist() {
        return productlist;
    }
}
