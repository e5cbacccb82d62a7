/*
 * Three catalogue request URLs, each computed once from its BLApiUrls path when the class is first
 * used. Because they are static final, they never change afterwards, even if the host prefix does.
 */
package cn.com.talbevel.bldna.common.app;

import cn.com.talbevel.bldna.http.data.BLApiUrls;

/**
 * Addresses of the product catalogue requests. This class is loaded the first time a screen reads
 * one of them, after PowerSevenApplication has run BLApiUrls.init(), so the host prefix is filled.
 */
public class BLConstants {
    public static final String GET_CATEGORYLIST_LIST = BLApiUrls.cloudUrl(BLApiUrls.AppManager.ADD_PRODUCT_DIRECTORY());
    public static final String GET_PRODUCT_LIST = BLApiUrls.cloudUrl(BLApiUrls.AppManager.ADD_PRODUCT_LIST());
    public static final String GET_PRODUCT_DETAIL = BLApiUrls.cloudUrl(BLApiUrls.AppManager.ADD_PRODUCT_DETAIL());
}
