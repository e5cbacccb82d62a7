/*
 * A read-only holder for one catalogue category. Its fields are filled by reflection from the
 * reply, so the field names must match the JSON keys.
 */
package cn.com.talbevel.bldna.data;

import java.io.Serializable;

/**
 * One category of the category list reply (Gson). Serializable, as it is put in an Intent extra.
 */
public class BLCategory implements Serializable {
    private String categoryid;
    private String name;
    private String link;
    private int rank;

    public String getCategoryid() {
        return categoryid;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public int getRank() {
        return rank;
    }
}
