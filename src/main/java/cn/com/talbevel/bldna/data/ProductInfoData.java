package cn.com.talbevel.bldna.data;

/**
 * Holds no fields, so every instance carries the same nothing.
 */
public class ProductInfoData {
}
