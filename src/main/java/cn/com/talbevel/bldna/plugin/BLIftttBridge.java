/*
 * Receives scene commands from the H5 page and turns them into a launch of AddSceneActivity. The
 * plugin parses the JSON, reads the first command's first parameter and value, and puts them in
 * Intent extras. The whole cmds array, the scene name, and the device and class name of the
 * hosting H5Activity go in as well. It then finishes any open AddSceneDeviceActivity, starts the
 * scene screen and finishes the H5 page.
 */
package cn.com.talbevel.bldna.plugin;

import android.content.Intent;

import cn.com.talbevel.bldna.activity.H5Activity;
import cn.com.talbevel.bldna.activity.scenes.AddSceneActivity;
import cn.com.talbevel.bldna.activity.scenes.AddSceneDeviceActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLIftttBridge - 场景指令的Cordova插件
 *
 */
public class BLIftttBridge extends CordovaPlugin implements BLPluginInterfacer {

    /**
     * Extra key under which saveIftttCmds passes the first parameter string of the first command.
     */
    public static final String INTENT_PWR = "INTENT_PWR";

    /**
     * Extra key under which saveIftttCmds passes the first value of the first command, as an int.
     */
    public static final String INTENT_VAL = "INTENT_VAL";

    /**
     * (non-Javadoc)
     *
     * @see CordovaPlugin#execute(String, JSONArray,
     *      CallbackContext)
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isSupported = false;
        // Any non-null action, known or not, ends with true, so Cordova never reports an invalid
        // action for it; only a null action returns false.
        if (action != null) {
            switch (action) {
                case "saveSceneCmds":
                    saveIftttCmds(args.getString(0));
                    break;
                default:
                    break;
            }
            // 任何非空的action都视为已处理
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * 设置IFTTT指令到场景
     *
     * @param sceneCmdsJson 场景指令
     */
    private void saveIftttCmds(String sceneCmdsJson) throws JSONException {
        JSONObject sceneObj = new JSONObject(sceneCmdsJson);
        JSONArray cmdsArray = sceneObj.optJSONArray("cmds");
        String sceneName = sceneObj.optString("name");
        // Expects cmds to hold at least one command whose params and vals arrays each have an
        // entry; only the first entry of each feeds the PWR and VAL extras, while the full cmds
        // array goes as INTENT_DATA.
        JSONObject cmdObj = cmdsArray.getJSONObject(0);
        String pwr = cmdObj.optJSONArray("params").getString(0);
        int val = cmdObj.optJSONArray("vals").getInt(0);
        H5Activity activity = (H5Activity) BLIftttBridge.this.cordova.getActivity();
        Intent intent = new Intent();
        intent.putExtra("INTENT_DATA", cmdsArray.toString());
        intent.putExtra("INTENT_NAME", sceneName);
        intent.putExtra(BLIftttBridge.INTENT_PWR, pwr);
        intent.putExtra(BLIftttBridge.INTENT_VAL, val);
        intent.putExtra("INTENT_DEVICE", activity.mBlDeviceInfo);
        intent.putExtra("INTENT_ACTION", activity.mClassName);
        intent.setClass(activity, AddSceneActivity.class);
        // With CLEAR_TOP, an AddSceneActivity already in the task is brought forward and the
        // activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The AddSceneDeviceActivity instance held in its static field, if any, is finished before
        // the launch.
        if (AddSceneDeviceActivity.mActivity != null) {
            AddSceneDeviceActivity.mActivity.finish();
        }
        activity.startActivity(intent);
        // The H5 page is finished after startActivity, so the scene screen takes its place.
        activity.finish();
    }
}
