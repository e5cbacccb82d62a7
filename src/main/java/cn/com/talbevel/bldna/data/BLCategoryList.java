/*
 * Reply of the category list request as Gson fills it from the JSON keys. It is read-only, and
 * categorylist stays null when the reply has no such key.
 */
package cn.com.talbevel.bldna.data;

import java.util.List;

/**
 * Category list reply (Gson). Status 0 means success, otherwise msg says why.
 */
public class BLCategoryList {
    private int status;
    private String msg;
    private List<BLCategory> categorylist;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<BLCategory> getCategorylist() {
        return categorylist;
    }
}
