/*
 * Gathers the endpoint addresses used by the HTTP layer. It holds three kinds: fixed strings,
 * strings built once from the SDK license id, and getters in the nested Family and AppManager
 * classes that read the region-prefixed bases each time they are called. init must run once with
 * the host prefix before any getter is used, because until then those bases still hold a literal
 * %s. cloudUrl can afterwards send any of these URLs to another host through a system property.
 * Constants built from getCloudeNewBase take the license id only once, when the class is first
 * initialised, so BLLet must already hold it at that moment.
 */
package cn.com.talbevel.bldna.http.data;

import cn.com.broadlink.sdk.BLLet;

/**
 * This class contains some much used urls.
 *
 */
public class BLApiUrls {
    /**
     * Its %s is filled with the license id by getCloudeNewBase, not by init. This field must stay
     * declared above the constants that call getCloudeNewBase: static fields initialise in text
     * order, and because this field is not final it would still be null when those constants are
     * computed.
     */
    private static String CLOUD_NEW_BASE = "https://%srccode.ibroadlink.com";
    /**
     * Plain hosts with no prefix or placeholder; being compile-time constants, they are already
     * set when the concatenated constants below are built.
     */
    private static final String BASE_AC_URL = "http://cloudac.ibroadlink.com";
    private static final String BASE_TV_URL = "http://publictvir.ibroadlink.com";
    /**
     * These three are mutable. init rewrites them in place, and the Family and AppManager getters
     * read them at call time, so a getter called before init returns a host that still contains
     * %s.
     */
    public static String BASE_FAMILY_URL = "https://%sbizihcv0.ibroadlink.com";
    public static String BASE_APP_MANAGE = "https://%sbizappmanage.ibroadlink.com";
    public static String BASE_VIRTUAL_DEV = "https://%sbizvdreg.ibroadlink.com";
    public static void init(String rccode_url_head){
        BASE_FAMILY_URL = String.format(BASE_FAMILY_URL, rccode_url_head);
        BASE_APP_MANAGE = String.format(BASE_APP_MANAGE, rccode_url_head);
        BASE_VIRTUAL_DEV = String.format(BASE_VIRTUAL_DEV, rccode_url_head);
    }

    /**
     * The cloud requests the app sends itself pass their URL through here. When the system
     * property "bldna.cloud" holds a base such as http://127.0.0.1:8080, it replaces the scheme and
     * host; path and query are kept. Without it the URL is returned as written.
     */
    public static String cloudUrl(String url) {
        // The property is read on every call, so setting or clearing it at runtime takes effect on
        // the next request without rebuilding any URL.
        String base = System.getProperty("bldna.cloud");
        return base == null || base.isEmpty() ? url : base + url.replaceFirst("^[A-Za-z]+://[^/?]*", "");
    }

    /**
     * The two steps of an OAuth 2.0 code flow: the authorize page, then the token exchange at
     * BAIDU_AUTH_INFO2.
     */
    public static final String BAIDU_AUTH_INFO = "https://openapi.baidu.com/oauth/2.0/authorize";
    public static final String BAIDU_AUTH_INFO2 = "https://openapi.baidu.com/oauth/2.0/token";

    // 固件版本信息
    public static final String FW_VERSION = "http://fwversions.ibroadlink.com/getfwversion?devicetype=%1$s";

    /*
     * 遥控码库
     *
     */

    public static String getCloudeNewBase(){
        // Uses replace rather than String.format, so every %s is swapped for the license id and no
        // other % sequence is interpreted. When called later it returns the current id, but the
        // constants below captured the value present at class initialisation.
        return CLOUD_NEW_BASE.replace("%s", BLLet.getLicenseId());
    }

    /**
     * Computed once when the class loads; unlike the Family getters, these do not follow later
     * changes to the license id.
     */
    public static final String CLOUD_BRAND_LIST = getCloudeNewBase()+"/publicircode/v2/app/getbrand";
    public static final String CLOUD_BRAND_CLASS_LIST = getCloudeNewBase()+"/publicircode/v2/app/geturlbybrandversion?mtag=app";
    /**
     * Older AC endpoints on the fixed BASE_AC_URL host, used as written with no prefix or
     * formatting.
     */
    public static final String CLOUD_AC_BRAND_LIST = BASE_AC_URL + "/cloudac/reqcloudname";
    public static final String CLOUD_AC_RECOGNIZE_LIST = getCloudeNewBase()+"/publicircode/v2/cloudac/recognizeirdata?mtag=app";
    public static final String QUERY_BRAND_AC_LIST = BASE_AC_URL
            + "/cloudac/oldversion/requrlbyname";
    public static final String QUERY_CLOUD_AC_RECOGNIZE_LIST = BASE_AC_URL
            + "/cloudac/oldversion/recognize";

    /**
     * TV area, city and provider lookups on the fixed BASE_TV_URL host.
     */
    public static final String GET_PROVINCES_LIST = BASE_TV_URL
            + "/publictv/getprovince";
    public static final String GET_CITY_LIST = BASE_TV_URL
            + "/publictv/getcity";
    public static final String GET_PROVIDER_LIST = BASE_TV_URL
            + "/publictv/getprovider";
    public static final String QUERY_PROVIDER_CODE_LIST = BASE_TV_URL
            + "/publictv/geturlbyarea";

    public static final String CLOUD_TV_BRAND_LIST = BASE_TV_URL
            + "/publictv/gettvbrand";
    /**
     * Area and set-top-box provider queries on the license-prefixed host, fixed at class load like
     * CLOUD_BRAND_LIST.
     */
    public static final String CLOUD_PROVINCES_LIST = getCloudeNewBase()+"/publicircode/v2/app/getsubarea";
    public static final String CLOUD_PROVIDERS_LIST = getCloudeNewBase()+"/publicircode/v2/stb/getprovider";
    public static final String CLOUD_PROVINCES_CODE_LIST = getCloudeNewBase()+"/publicircode/v2/stb/geturlbyarea";
    public static final String QUERY_BRAND_TV_LIST =BASE_TV_URL + "/publictv/geturldbybrand";

    public static final String CLOUD_AREA_BY_ID = getCloudeNewBase()+"/publicircode/v2/app/getareainfobyid";
    public static final String CLOUD_PROVIDER_BY_ID = getCloudeNewBase()+"/publicircode/v2/stb/getproviderinfobyid";
    public static final String CLOUD_CHANNEL_LIST_BY_ID =getCloudeNewBase()+"/publicircode/v2/stb/getchannel";

    public static final String FEEDBACK = "http://feedback.ibroadlink.com/feedback/report";
    public static final String QT_FM_PROGRAM_LIST = "http://api.qingting.fm/api/tongli/qtradiov4/programs";
    public static final String QT_FM_CHANNEL_LIST = "http://api.qingting.fm/api/tongli/qtradiov4/items";
    /**
     * %1$s takes the device id through String.format; the id values already in the query are fixed
     * text.
     */
    public static final String QT_FM_CATEGORIES = "http://api.qingting.fm/api/tongli/qtradiov4/categories?id=507&deviceid=%1$s";
    public static final String QT_FM_RADIO_CATEGORY = "http://api.qingting.fm/api/tongli/qtradiov2/categories?id=100002&deviceid=%1$s";
    public static final String QT_FM_RADIO_STATION_LIST = "http://api.qingting.fm/api/tongli/qtradiov2/items";
    /**
     * Both URLs already carry ?method=..., so any further parameter must be appended with &.
     */
    public static final String SPK_GET_NET_RADIO_UPDATE_TIME = "https://ms1.ibroadlink.com/spkchannel?method=getupdatetime";
    public static final String SPK_GET_ALL_RADIO_LIST = "https://ms1.ibroadlink.com/spkchannel?method=getall";
    public static final String MS1_VERSION_URL = "http://upgrade.ibroadlink.com/sw/musicbox/stable/version.html";
    public static final String XIMA_GET_CATEGORIES = "http://3rd.ximalaya.com/categories";
    /**
     * %1$s is the category id filled by String.format; XIMA_GET_CATEGORIES and the two search URLs
     * have no placeholder.
     */
    public static final String XIMA_GET_CATEGORIES_TAGS = "http://3rd.ximalaya.com/categories/%1$s/tags";
    public static final String XIMA_GET_CATEGORIES_ALBUMS = "http://3rd.ximalaya.com/categories/%1$s/hot_albums";
    public static final String XIMA_SEARCH_ALBUMS = "http://3rd.ximalaya.com/search/albums";
    public static final String XIMA_SEARCH_VOICE = "http://3rd.ximalaya.com/search/tracks";

    public static final String QUERY_CITY_INFO = BASE_TV_URL
            + "/publictv/query/areainfobyid";
    public static final String QUERY_PROVIDER_INFO = BASE_TV_URL
            + "/publictv/query/providerinfobyid";
    public static final String QUERY_TV_CHANNEL_LIST = BASE_TV_URL
            + "/publictv/tvchannel/getchannel";
    public static final String QUERY_CHANNEL_HAS_NUM_LIST = BASE_TV_URL
            + "/publictv/tvchannel/getlistchannel";
    public static final String UPLOAD_REVISE_IRDA = BASE_TV_URL
            + "/publictv/user/revisedata";
    public static final String UPDATE_CHANNEL = BASE_TV_URL
            + "/publictv/user/revisechannel";
    public static final String SP_HISTORY = "http://cn-clouddb.ibroadlink.com/spmini/history/status";

    public static final String WEIXIN_REQUEST_TOKEN = "http://wechat.ibroadlink.com/control/key";
    /**
     * Both URLs end in access_token=, so the token is appended directly to the string.
     */
    public static final String WEIXIN_REQUEST_QR = "https://api.weixin.qq.com/device/create_qrcode?access_token=";
    public static final String WEIXIN_REQUEST_AUTHORIZE = "https://api.weixin.qq.com/device/authorize_device?access_token=";

    /**
     * These are getters rather than constants so that each call reads BASE_FAMILY_URL as it stands
     * then, picking up the prefix set by init. Marking these static methods final only stops a
     * subclass from hiding them.
     */
    public static class Family {

        /**
         * Icon image URLs under /ec4appsysinfo, resolved against the family base like the API
         * paths below.
         */
        public static final String RM_TC() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/model/other/tc_home_big_off.png";
        }

        public static final String RM_AC() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/icon_module_rm_ac.png";
        }

        public static final String RM_TV() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/icon_module_rm_tv.png";
        }

        public static final String RM_STB() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/icon_module_rm_stb.png";
        }

        public static final String RM_CHANNEL() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/icon_module_rm_stb_channel.png";
        }

        public static final String RM_CTRL_CENTRE() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/icon_module_total_control.png";
        }

        public static final String RM_STATISTICS() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/icon_module_statistics.png";
        }

        public static final String RM_LAMP() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/lamp_home_big_off.png";
        }

        public static final String RM_CURTAIN() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/curtain_on.png";
        }

        public static final String RM_COMMON() {
            return BASE_FAMILY_URL
                    + "/ec4appsysinfo/moduleicon/commonpanel.png";
        }

        /**
         * Returns the same URL as AppManager.QUERY_DEFAULT_ROOM. It is the only Family getter
         * built on BASE_APP_MANAGE instead of BASE_FAMILY_URL.
         */
        public static final String QUERY_DEFAULT_ROOM() {
            return BASE_APP_MANAGE + "/ec4/v1/system/defineroom";
        }

        public static final String APP_VERSION_URL() {
            return BASE_FAMILY_URL + "/ec4appsysinfo/app/update";
        }

        public static final String APP_HELP_URL() {
            return BASE_FAMILY_URL + "/ec4appsysinfo/helppage/help.html";
        }

        public static final String FAMILY_REQUEST_TIMESTAMP() {
            return BASE_FAMILY_URL + "/ec4/v1/common/api";
        }

        public static final String GET_DEVICE_FAMILY() {
            return BASE_FAMILY_URL + "/ec4/v1/dev/getfamily";
        }

        public static final String GET_RM_BTN_ICON_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/system/defineircodeicon";
        }

        public static final String CREATE_FAMILY() {
            return BASE_FAMILY_URL + "/ec4/v1/family/add";
        }

        public static final String EDIT_FAMILY_INFO() {
            return BASE_FAMILY_URL + "/ec4/v1/family/modifyinfo";
        }

        public static final String EDIT_FAMILY_ICON() {
            return BASE_FAMILY_URL + "/ec4/v1/family/modifyicon";
        }

        public static final String EDIT_ROOM_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/room/manage";
        }

        /**
         * This getter and the next two cover the /member/invited paths: reqqrcode, scanqrcode and
         * joinfamily.
         */
        public static final String REQUEST_FAMILY_QRCODE() {
            return BASE_FAMILY_URL + "/ec4/v1/member/invited/reqqrcode";
        }

        public static final String REQUEST_QRCODE_FAMILY_INFO() {
            return BASE_FAMILY_URL + "/ec4/v1/member/invited/scanqrcode";
        }

        public static final String FAMILY_JOIN_BY_QR() {
            return BASE_FAMILY_URL + "/ec4/v1/member/invited/joinfamily";
        }

        public static final String JOIN_PUBLIC_FAMILY() {
            return BASE_FAMILY_URL + "/ec4/v1/member/joinpublicfamily";
        }

        public static final String FAMILY_NUM_QUERY() {
            return BASE_FAMILY_URL + "/ec4/v1/member/getfamilymember";
        }

        public static final String FAMILY_NUM_DELETE() {
            return BASE_FAMILY_URL + "/ec4/v1/member/delfamilymember";
        }

        public static final String GET_CONFIG_DEVICE_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/dev/getconfigdev";
        }

        /**
         * Whatever its name, this getter points at /user/getfamilyid, not at a family version
         * path.
         */
        public static final String GET_FAMILY_VERSION_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/user/getfamilyid";
        }

        public static final String GET_FAMILY_VERSION() {
            return BASE_FAMILY_URL + "/ec4/v1/family/getversion";
        }

        public static final String GET_FAMILY_LIST_DETAL_INFO() {
            return BASE_FAMILY_URL + "/ec4/v1/family/getallinfo";
        }

        public static final String GET_CATEGORY_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/system/getchilddir";
        }

        public static final String GET_SCENE_DETAIL() {
            return BASE_FAMILY_URL + "/ec4/v1/system/scenedetail";
        }

        public static final String ADD_MODULE() {
            return BASE_FAMILY_URL + "/ec4/v1/module/add";
        }

        public static final String MODIFY_MODULE_ORDER() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modifyorder";
        }

        public static final String ADD_MODULE_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/module/addlist";
        }

        public static final String EDIT_MODULE_FLAG() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modifyflag";
        }

        public static final String EDIT_MODULE_INFO_AND_ROOM() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modifyandmovemodule";
        }

        public static final String EDIT_MODULE() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modify";
        }

        public static final String EDIT_MODULE_NEW() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modifybasicinfo";
        }

        public static final String DELETE_MODULE() {
            return BASE_FAMILY_URL + "/ec4/v1/module/del";
        }

        public static final String DELETE_DEV() {
            return BASE_FAMILY_URL + "/ec4/v1/dev/deldev";
        }

        public static final String MODIFY_MODULE_ROOM() {
            return BASE_FAMILY_URL + "/ec4/v1/module/movemodule";
        }

        public static final String SET_PEAK_INFO() {
            return BASE_FAMILY_URL + "/ec4/v1/electricinfo/config";
        }

        public static final String QUERY_PEAK_INFO() {
            return BASE_FAMILY_URL + "/ec4/v1/electricinfo/query";
        }


        public static final String DELETE_FAMILY() {
            return BASE_FAMILY_URL + "/ec4/v1/family/del";
        }

        public static final String QUIT_FAMILY() {
            return BASE_FAMILY_URL + "/ec4/v1/member/quitfamily";
        }

        public static final String DEV_ROOM_EDIT() {
            return BASE_FAMILY_URL + "/ec4/v1/dev/movedev";
        }

        public static final String ADD_PIC() {
            return BASE_FAMILY_URL + "/ec4/v1/system/addpic";
        }

        public static final String MODULE_NAME_EDIT() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modifyname";
        }

        public static final String MODULE_RELATION_EDIT() {
            return BASE_FAMILY_URL + "/ec4/v1/module/modifyrelation";
        }

        public static final String SET_USER_PRIVATE_DAT() {
            return BASE_FAMILY_URL + "/ec4/v1/family/upsertprivatedata";
        }

        public static final String GET_USER_PRIVATE_DAT() {
            return BASE_FAMILY_URL + "/ec4/v1/family/getprivatedata";
        }

        /**************
         * 联动
         ***************/
        // 增加联动规则
        public static final String LINKAGE_ADD() {
            return BASE_FAMILY_URL + "/ec4/v1/linkage/add";
        }

        // 删除联动规则
        public static final String LINKAGE_DELETE() {
            return BASE_FAMILY_URL + "/ec4/v1/linkage/delete";
        }

        // 查询联动规则
        public static final String LINKAGE_QUERY() {
            return BASE_FAMILY_URL + "/ec4/v1/linkage/query";
        }

        // 更新联动规则
        public static final String LINKAGE_UPDATE() {
            return BASE_FAMILY_URL + "/ec4/v1/linkage/update";
        }

        public static final String DELETE_FAMILY_DEVICE_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/dev/dellist";
        }

        /**
         * The authmanager paths come in two groups. The auth/... paths list authorizations and the
         * devices under each, while the dev/... paths list devices and the authorizations on each;
         * both groups have a query path and an update path.
         */
        public static final String AUTH_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/authmanager/auth/list";
        }

        public static final String GET_DEV_LIST_BY_AUTH() {
            return BASE_FAMILY_URL
                    + "/ec4/v1/authmanager/auth/devlist/query";
        }

        public static final String UPDATE_DEV_LIST_BY_AUTH() {
            return BASE_FAMILY_URL
                    + "/ec4/v1/authmanager/auth/devlist/update";
        }

        public static final String GET_AUTHORIZED_DEV_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/authmanager/dev/list";
        }

        public static final String GET_DEV_AUTH_LIST() {
            return BASE_FAMILY_URL
                    + "/ec4/v1/authmanager/dev/authlist/query";
        }

        public static final String UPDATE_DEV_AUTH_LIST() {
            return BASE_FAMILY_URL
                    + "/ec4/v1/authmanager/dev/authlist/update";
        }
    }

    /**
     * Most getters here use BASE_APP_MANAGE. APPLY_VIRTUAL_DEV uses BASE_VIRTUAL_DEV, and
     * DEVICE_AUTH and DEVICE_AUTH_LIST use BASE_FAMILY_URL; init sets all three bases.
     */
    public static class AppManager {
        public static final String PRODUCT_ICON() {
            return BASE_APP_MANAGE + "/ec4/v1/system/configfile";
        }

        public static final String ADD_PRODUCT_DIRECTORY() {
            return BASE_APP_MANAGE + "/ec4/v1/system/language/category/list";
        }

        public static final String ADD_PRODUCT_LIST() {
            return BASE_APP_MANAGE + "/ec4/v1/system/language/product/list";
        }

        public static final String ADD_PRODUCT_DETAIL() {
            return BASE_APP_MANAGE + "/ec4/v1/system/language/product/info";
        }

        public static final String ADD_QR_PRODUCT_DETAIL() {
            return BASE_APP_MANAGE + "/ec4/v1/system/getproductdetailbyqrcode";
        }

        public static final String GET_SP_APPLIANCE_LIST() {
            return BASE_APP_MANAGE + "/ec4/v1/system/getsmartplugapp";
        }

        public static final String QUERY_DEFAULT_ROOM() {
            return BASE_APP_MANAGE + "/ec4/v1/system/defineroom";
        }

        /**
         * Lies under /ec/v2 on its own base, unlike the /ec4/v1 paths used elsewhere.
         */
        public static final String APPLY_VIRTUAL_DEV() {
            return BASE_VIRTUAL_DEV + "/ec/v2/thirdparty/dev/didapply";
        }

        public static final String DEVICE_AUTH() {
            return BASE_FAMILY_URL + "/ec4/v1/auth/add";
        }

        public static final String DEVICE_AUTH_LIST() {
            return BASE_FAMILY_URL + "/ec4/v1/auth/query";
        }

        /**
         * The query already holds mtag=locationconfig, so any further parameter goes after &.
         */
        public static final String LOCATION_CONFIG_URL() {
            return BASE_APP_MANAGE
                    + "/ec4/v1/system/config/getconfig?mtag=locationconfig";
        }
    }

    /*
     * 查询设备用电数据
     */
    public static final String QUERY_DEV_ELEC = "https://%srtasquery.ibroadlink.com/dataservice/v1/device/stats";
    /**
     * Like QUERY_DEV_ELEC above, this URL keeps a bare %s in its host that neither init nor
     * getCloudeNewBase fills. A caller must String.format it with the prefix before use, or pass
     * it through cloudUrl, which drops the host.
     */
    public static final String QUERY_DEV_HISTORY = "https://%srtasquery.ibroadlink.com/dataservice/v1/device/status";
    /*
     * 查询第三方设备合法性
     */
    public static final String THIRD_DEV_VALIDITY_CHECK_URL = "http://3rddevrecognize.ibroadlink.com/ec/v1/thirdparty/productinfo/check";

}
