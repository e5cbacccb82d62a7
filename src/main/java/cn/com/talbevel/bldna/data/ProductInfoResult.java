/*
 * Gson-filled and read-only; productinfo stays null when the reply carries no productinfo key.
 */
package cn.com.talbevel.bldna.data;

/**
 * Product detail reply (Gson). Status 0 means success.
 */
public class ProductInfoResult {
    private int status;
    private ProductInfoData productinfo;

    public int getStatus() {
        return status;
    }

    public ProductInfoData getProductinfo() {
        return productinfo;
    }
}
