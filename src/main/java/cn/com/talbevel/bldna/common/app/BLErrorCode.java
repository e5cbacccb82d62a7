/*
 * Defines integer result codes and turns a code into a user-facing message loaded from the app's
 * string resources. Zero means success, and every failure code is negative, running without gaps
 * from -1000 to -1043. getErrorMsg needs a Context because the text lives in localized resources
 * rather than in this class.
 */
package cn.com.talbevel.bldna.common.app;

import android.content.Context;

import cn.com.talbevel.bldna.R;

/**
 * Holds only static constants and one static lookup, so no instance is needed. The values are
 * compile-time int constants, which is what lets them serve as case labels in the switch below.
 */
public class BLErrorCode {
    /**
     * 0成功
     */
    public static final int BL_SUCCESS                 = 0;
    /**
     * -1000超时
     */
    public static final int BL_TIMEOUT                 = -1000;

    /**
     * -1001 连接远程设备只能在手机和设备处于同一局域网
     */
    public static final int BL_NOT_LAN                 = -1001;
    /**
     * -1002 配网取消
     */
    public static final int BL_EASYCONFIG_CANCEL       = -1002;
    /**
     * -1003 创建socket失败
     */
    public static final int BL_CREATE_SOCKET_FAIL      = -1003;
    /**
     * -1004 设置socket选项失败
     */
    public static final int BL_SET_SOCKET_OPT_FAIL     = -1004;
    /**
     * -1005发送数据失败
     */
    public static final int BL_SOCKET_SEND_FAIL        = -1005;
    /**
     * -1006 select调用失败
     */
    public static final int BL_SELECT_FAIL             = -1006;
    /**
     * -1007 接收数据长度不够
     */
    public static final int BL_RECV_LEN_FAIL           = -1007;
    /**
     * -1008 设备返回字段校验出错
     */
    public static final int BL_HEAD_CHECK_FAIL         = -1008;
    /**
     * -1009 设备返回信息出错
     */
    public static final int BL_HEAD_MSG_FAIL           = -1009;
    /**
     * -1010 返回数据不合法(aes数据长度出错)
     */
    public static final int BL_AES_LEN_FAIL            = -1010;
    /**
     * -1011 返回数据不合法(aes数据check出错)
     */
    public static final int BL_AES_CHECK_FAIL          = -1011;
    /**
     * -1012 设备错误控制ID
     */
    public static final int BL_CONTROL_ID_FAIL         = -1012;
    /**
     * -1013 设备返回的数据dns解析错误
     * -1013 解析dns出错
     */
    public static final int BL_DNS_PARSE_FAIL          = -1013;
    /**
     * Codes -1014 through -1022 have no description here, and getErrorMsg reports each of them
     * with the generic error string.
     */
    public static final int BL_INIT_FAIL               = -1014;
    public static final int BL_JSON_ERR                = -1015;
    public static final int BL_JSON_TYPE_ERR           = -1016;
    public static final int BL_INFO_ERR                = -1017;
    public static final int BL_MALLOC_FAIL             = -1018;
    public static final int BL_PATTERN_FAIL            = -1019;
    public static final int BL_FILE_FAIL               = -1020;
    public static final int BL_USER_MSG_FAIL           = -1021;
    public static final int BL_FUNCTION_FAIL           = -1022;
    /**
     * -1023 license拒绝访问
     */
    public static final int BL_LICENSE_REJECT          = -1023;

    /**
     * -1024 操作太快了
     */
    public static final int BL_OPERATING_FAST          = -1024;
    /**
     * Codes -1025 through -1042, including the SSL failures, likewise reach the generic message
     * when passed to getErrorMsg.
     */
    public static final int BL_NOT_SUPPORT_REMOTE      = -1025;
    public static final int BL_DATA_ERR                = -1026;
    public static final int BL_IFTTT_DEVTYPE_ERR       = -1027;
    public static final int BL_ELE_BOARD_TIMEOUT       = -1028;
    public static final int BL_SERV_NOT_EXIT           = -1029;
    public static final int BL_BUFFER_SMALL            = -1030;
    public static final int BL_RECVDATA_ILLEGAL        = -1031;
    public static final int BL_SCRIPT_PARSE_FAIL       = -1032;
    public static final int BL_CALL_SYS_FUNC_FAIL      = -1033;
    public static final int BL_SDK_REGISTERING         = -1034;
    public static final int BL_SDK_NOT_REGISTER        = -1035;
    public static final int BL_LICENSE_INVALID         = -1036;
    public static final int BL_SSL_CONNECT_FAIL        = -1037;
    public static final int BL_SSL_HANDSHAKE_FAIL      = -1038;
    public static final int BL_SSL_CERT_FAIL           = -1039;
    public static final int BL_SSL_WRITE_FAIL          = -1040;
    public static final int BL_SSL_READ_FAIL           = -1041;
    public static final int BL_SSL_READ_BODY_FAIL      = -1042;
    /**
     * -1043 设备的加密方式不支持
     */
    public static final int BL_NOT_SUPPORT_ENCTYPE     = -1043;

    /**
     * get error str according to error code
     *
     * @param context context used to load the string resources
     * @param error_code the error code to describe
     * @return the localized message; a generic error message for unknown codes
     */
    public static String getErrorMsg(Context context, int error_code) {
        // Every branch of the switch assigns this, so it is definitely set before the return.
        String str;
        // Only two codes get their own resource. For example, -1000 selects R.string.BL_2040,
        // while -1043 or any number outside the defined set, such as 5, falls to the default
        // branch.
        switch (error_code) {
            case BLErrorCode.BL_SUCCESS:
                // Success maps to the BL_1001 resource even though its code is 0, so resource
                // names do not mirror the numeric codes.
                str = context.getString(R.string.BL_1001);
                break;
            case BLErrorCode.BL_TIMEOUT:
                str = context.getString(R.string.BL_2040);
                break;
            default:
                // Unmatched codes never throw; they all share this one fallback text, so a caller
                // cannot tell them apart from the returned message alone.
                str = context.getString(R.string.str_common_error_code);
                break;
        }
        return str;
    }
}
