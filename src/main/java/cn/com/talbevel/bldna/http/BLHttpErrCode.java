/*
 * A single static lookup used where an SDK or cloud call fails, turning the call's status and
 * message into the text a toast shows.
 */
package cn.com.talbevel.bldna.http;

import android.content.Context;
import android.text.TextUtils;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLErrorCode;

/**
 * Text for an SDK or cloud error code. The codes BLErrorCode has its own text for get that text;
 * for any other code the server's message is shown when there is one, else BLErrorCode's generic
 * text.
 */
public class BLHttpErrCode {

    public static String getErrorMsg(Context context, int code, String msg) {
        String text = BLErrorCode.getErrorMsg(context, code);
        // An unlisted code with the msg "account not registered" returns that msg; with a null or
        // empty msg it returns the generic text.
        if (text.equals(context.getString(R.string.str_common_error_code)) && !TextUtils.isEmpty(msg)) {
            return msg;
        }
        return text;
    }
}
