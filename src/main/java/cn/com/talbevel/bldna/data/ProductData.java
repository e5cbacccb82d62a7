/*
 * Gson fills these fields from the JSON keys of the same names. With no setters, an entry is read
 * as the server sent it, and a key the reply lacks leaves its field null.
 */
package cn.com.talbevel.bldna.data;

/**
 * One product of the product list reply (Gson).
 */
public class ProductData {
    private String pid;
    private String name;
    private String model;
    private String shortcuticon;
    private String brandname;

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getShortcuticon() {
        return shortcuticon;
    }

    public String getBrandname() {
        return brandname;
    }
}
