/*
 * One object serves as the body of all three requests. Each caller sets, through the setters, only
 * the fields its request takes, and queryinfo nests a Queryinfo object inside the body.
 */
package cn.com.talbevel.bldna.data;

/**
 * Request body of the category, product list and product detail requests, written with fastjson
 * (null fields are left out).
 */
public class CategoryData {
    private String pricategoryid;
    private String categoryid;
    private String pid;
    /**
     * Written as a nested JSON object under the key queryinfo, not flattened into the outer body.
     */
    private Queryinfo queryinfo;

    public String getPricategoryid() {
        return pricategoryid;
    }

    public void setPricategoryid(String pricategoryid) {
        this.pricategoryid = pricategoryid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Queryinfo getQueryinfo() {
        return queryinfo;
    }

    public void setQueryinfo(Queryinfo queryinfo) {
        this.queryinfo = queryinfo;
    }
}
