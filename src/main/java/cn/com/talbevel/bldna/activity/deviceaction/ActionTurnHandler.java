/*
 * Builds a standard control command that sets the device's "pwr" parameter to the given value and
 * sends it through the SDK controller. exceAction assembles the command and a local timeout, then
 * isExceSuccess sends it with retries and reports whether a send returned status 0. Every call
 * blocks the calling thread, including the sleeps between retries, so the shown caller runs it on
 * a background executor.
 */
package cn.com.talbevel.bldna.activity.deviceaction;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;

import java.util.ArrayList;

public class ActionTurnHandler {
    /**
     * 设备控制方法
     * 
     * @param del_did
     *            设备did
     * @param last_action
     *            状态0/1 关/开
     * @return 是否执行成功
     */
    public boolean exceAction(String del_did, int last_action) {
        BLStdControlParam controlParam = new BLStdControlParam();
        ArrayList<String> params = new ArrayList<String>();
        // params and vals are parallel lists: the i-th name pairs with the i-th inner list of
        // values, so here "pwr" gets one value at idx 0.
        params.add("pwr");
        ArrayList<ArrayList<BLStdData.Value>> vals = new ArrayList<ArrayList<BLStdData.Value>>();
        ArrayList<BLStdData.Value> vas = new ArrayList<BLStdData.Value>();
        BLStdData.Value v = new BLStdData.Value();
        v.setIdx(0);
        // last_action is passed through unchanged; nothing here limits it to 0 or 1.
        v.setVal(last_action);
        vas.add(v);
        vals.add(vas);
        controlParam.setAct("set");
        controlParam.setParams(params);
        controlParam.setVals(vals);

        BLConfigParam configParam = new BLConfigParam();
        // The timeout is given as a string and is passed to every attempt below.
        configParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
        /**
         * 返回的状态码 0 为成功
         */
        return isExceSuccess(del_did, controlParam, configParam);
    }

    // 最多尝试三次，每次失败后等待 100ms
    private boolean isExceSuccess(String del_did, BLStdControlParam controlParam, BLConfigParam configParam) {
        boolean isSuccess = true;
        // Each retry re-sends the same controlParam and configParam objects.
        if (BLLet.Controller.dnaControl(del_did, null, controlParam, configParam).getStatus() != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (BLLet.Controller.dnaControl(del_did, null, controlParam, configParam).getStatus() != 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (BLLet.Controller.dnaControl(del_did, null, controlParam, configParam).getStatus() != 0) {
                    isSuccess = false;
                }
            }
        }
        // True as soon as any attempt returns 0, false only when all three fail.
        return isSuccess;
    }
}
