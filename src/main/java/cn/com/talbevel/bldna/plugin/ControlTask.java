/*
 * Runs one control command off the main thread. doInBackground builds the SDK parameters and makes
 * the blocking call, and onPostExecute, on the main thread, answers the Cordova callback once with
 * either success or error.
 */
package cn.com.talbevel.bldna.plugin;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;

import com.alibaba.fastjson.JSON;

import org.apache.cordova.CallbackContext;

/**
 * 执行H5页面的设备控制指令, 结果回传给JS
 */
public class ControlTask extends AsyncTask<String, Void, BLStdControlResult> {
    private String mTimeout;

    private CallbackContext mCallbackContext;

    public ControlTask(Activity activity, String timeout, CallbackContext callbackContext) {
        mTimeout = timeout;
        mCallbackContext = callbackContext;
    }

    /**
     * @param params vid (设备did), pid, firmVer, commandData ({"act":…, "params":[…], "vals":[[{"idx":…, "val":…}]]})
     */
    @Override
    protected BLStdControlResult doInBackground(String... params) {
        // commandData is parsed straight into the SDK's control parameter class, so its keys must
        // match that class.
        BLStdControlParam controlParam = JSON.parseObject(params[3], BLStdControlParam.class);
        BLConfigParam configParam = new BLConfigParam();
        // With no timeout given, the config stays empty and the SDK's own timeouts apply; a given
        // value bounds both local and remote control.
        if (!TextUtils.isEmpty(mTimeout)) {
            configParam.put("CONTROLLER_LOCAL_TIMEOUT", mTimeout);
            configParam.put("CONTROLLER_REMOTE_TIMEOUT", mTimeout);
        }
        return BLLet.Controller.dnaControl(params[0], null, controlParam, configParam);
    }

    @Override
    protected void onPostExecute(BLStdControlResult result) {
        // Status 0 sends only the result's data as JSON. Any other status sends a BLJsBaseResult,
        // shaped like {"code":..., "msg":...}, to the error callback.
        if (result.getStatus() == 0) {
            mCallbackContext.success(JSON.toJSONString(result.getData()));
        } else {
            BLJsBaseResult jsResult = new BLJsBaseResult();
            jsResult.setCode(result.getStatus());
            jsResult.setMsg(result.getMsg());
            mCallbackContext.error(JSON.toJSONString(jsResult));
        }
    }
}
