package cn.com.talbevel.bldna.activity.devicecontrol.handler;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceAction;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStatusHandler {

    private Timer             mTimer;
    private Context           mContext;
    private ImageView         mImageView;
    private ImageView         mImageView1;
    private ImageView         mImageView2;
    private List<String>      mDidList     = new CopyOnWriteArrayList<String>();
    public DeviceAction       mDeviceAction;
    private BLProgressDialog  progressDialog;


    /**
     * The progress dialog is shown now and dismissed by the first status answer, or by a cancel.
     * Polling every 3000 ms starts at once; until dids are added to the list, each poll does
     * nothing.
     */
    public DeviceStatusHandler(Context context, ImageView imageView, ImageView imageView1, ImageView imageView2) {
        progressDialog = BLProgressDialog.createDialog(context, null);
        progressDialog.show();
        mContext = context;
        mImageView = imageView;
        mImageView1 = imageView1;
        mImageView2 = imageView2;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                exceGetDeviceStatus();
            }
        }, 0, 3000);
    }

    public void tempExceMethod() {
        exceGetDeviceStatus();
    }

    /**
     * @Description 查询列表中每个设备的开关状态
     */
    private synchronized void exceGetDeviceStatus() {
        for (final String did : mDidList) {
            PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    getDeviceStatus(did);
                }
            });
        }
    }

    private void getDeviceStatus(String did) {
        try {
            BLStdControlParam controlParam = new BLStdControlParam();
            // Builds a "get" request for the single "pwr" parameter. vals holds one empty list per
            // parameter, so params and vals stay the same length.
            ArrayList<String> params = new ArrayList<String>();
            params.add("pwr");
            ArrayList vlList = new ArrayList();
            vlList.add(new ArrayList());
            controlParam.setAct("get");
            controlParam.setParams(params);
            controlParam.setVals(vlList);
            BLConfigParam configParam = new BLConfigParam();
            configParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
            BLStdControlResult result = BLLet.Controller.dnaControl(did, null, controlParam, configParam);
            // A non-zero status leaves the images unchanged for this poll and only ends the wait.
            if (result.getStatus() == 0) {
                DeviceAction mDeviceAction = new DeviceAction();
                mDeviceAction.setDeviceDID(did);
                // Reads the first value of the first parameter as an Integer. Missing data or a
                // failed cast is caught below, so that device is simply skipped.
                mDeviceAction.setDeviceAction((Integer) result.getData().getVals().get(0).get(0).getVal());
                updateUI(mDeviceAction);
            } else {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateUI(final DeviceAction deviceAction) {
        // Holds the most recent result from any device and is written from worker threads.
        mDeviceAction = deviceAction;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // All three images show the same state. Values other than 0 or 1 leave them as
                // they are.
                if (deviceAction.getDeviceAction() == 0) {
                    mImageView.setSelected(false);
                    mImageView1.setSelected(false);
                    mImageView2.setSelected(false);
                } else if (deviceAction.getDeviceAction() == 1) {
                    mImageView.setSelected(true);
                    mImageView1.setSelected(true);
                    mImageView2.setSelected(true);
                }
            }
        });
    }

    /**
     * Stops future polls and closes the progress dialog, but tasks already handed to the executor
     * still run. A cancelled Timer cannot schedule again.
     */
    public void cancelDeviceAction() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        progressDialog.dismiss();
    }

    private void addDeviceAction(String did) {
        mDidList.add(did);
    }

    /**
     * Returns the live list that the poll loop iterates. A poll goes over the list as it was when
     * the poll began, so a did added meanwhile is polled from the next one.
     */
    public List<String> getDidList() {
        return mDidList;
    }


    public Timer getmTimer() {
        return mTimer;
    }

    public void setmTimer(Timer mTimer) {
        this.mTimer = mTimer;
    }



}
