/*
 * Polls one device's state through BLLet.Controller.queryDeviceState on a Timer thread, starting
 * in the constructor, and hands each integer result to the listener on the UI thread. The context
 * must be an Activity for runOnUiThread to work. cancel ends the polling for good.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.com.broadlink.sdk.BLLet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 获取设备外网的连接状态
 */
public class DeviceNetworkStatusHandler {
    private Context               mContext;
    private Timer                 mTimer;
    private OnViewDeviceStatus    mOnViewDeviceStatus;
    private String                mDid;

    public interface OnViewDeviceStatus {
        public void onRefreshUI(int device_network_online_state);
    }

    public DeviceNetworkStatusHandler(Context context, final String did, OnViewDeviceStatus statusListener) {
        mOnViewDeviceStatus = statusListener;
        mContext = context;
        mDid = did;
        mTimer = new Timer();
        // The first query runs at once (delay 0) and then every 5000 ms on the Timer's own thread,
        // so the blocking query never runs on the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDeviceStatus(did);
            }
        }, 0, 5000);
    }

    /**
     * Stops the polling; a cancelled Timer cannot schedule again.
     */
    public void cancel() {
        mTimer.cancel();
    }

    private void getDeviceStatus(String did) {
        // 查询设备状态
        int statusInt = BLLet.Controller.queryDeviceState(did);
        Log.v("statusIn", "statusInt " + statusInt);
        updateUI(statusInt);
    }

    private void updateUI(final int statusInt) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnViewDeviceStatus.onRefreshUI(statusInt);
            }
        });
    }

}
