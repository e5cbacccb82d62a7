/*
 * Drives the on/off screen for one device. onCreate binds the Activity's views and wires the
 * action button, then builds a DeviceStatusHandler for the device's did, picks the show image by
 * product id and starts a DeviceNetworkStatusHandler with the callback given to the constructor. A
 * click reads the cached state from the status handler and runs ActionTurnHandler.exceAction on
 * the application's task executor. It then switches back to the UI thread to close the progress
 * dialog and set the selected state of the three images. The context must be an Activity, and
 * onCreate must run before clicks or the getters are used.
 */
package cn.com.talbevel.bldna.activity.devicecontrol;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.deviceaction.ActionTurnHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.DeviceNetworkStatusHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.DeviceStatusHandler;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.view.BLProgressDialog;

public class DeviceControlViewHandler {
    private Context mContext;
    protected BLDeviceInfo mBLDeviceInfo;
    private RelativeLayout ac_devcierl;
    private ImageView dcd_action_btn, dcd_action_iv, dcd_show_iv;
    private BLProgressDialog progressDialog;
    private ActionTurnHandler mActionTurnHandler = null;
    /**
     * Its mDeviceAction holds the cached on/off state; while that is null a click only shows the
     * BL_device_OFF toast and sends nothing.
     */
    private DeviceStatusHandler mDeviceActionHandler;
    private DeviceNetworkStatusHandler.OnViewDeviceStatus mOnViewDeviceStatus;
    private DeviceNetworkStatusHandler mDeviceNetworkStatusHandler;

    /**
     * Only creates the ActionTurnHandler and keeps the callback; the context, device and views
     * arrive in onCreate.
     */
    public DeviceControlViewHandler(DeviceNetworkStatusHandler.OnViewDeviceStatus mOnViewDeviceStatus) {
        mActionTurnHandler = new ActionTurnHandler();
        this.mOnViewDeviceStatus = mOnViewDeviceStatus;
    }

    public void onCreate(Context context, BLDeviceInfo mBLDeviceInfo) {
        this.mContext = context;
        this.mBLDeviceInfo = mBLDeviceInfo;
        // initView must come first because setListener and initData use the bound views.
        // startDeviceNetworkStatus reads mBLDeviceInfo without the null check that initData makes.
        initView();
        setListener();
        initData();
        startDeviceNetworkStatus();
    }

    private void initView() {
        // Each lookup casts mContext to Activity, so a context of another kind throws
        // ClassCastException.
        ac_devcierl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.ac_devcierl);
        dcd_action_btn = (ImageView) ((Activity) mContext).findViewById(R.id.dcd_action_btn);
        dcd_action_iv = (ImageView) ((Activity) mContext).findViewById(R.id.dcd_action_iv);
        dcd_show_iv = (ImageView) ((Activity) mContext).findViewById(R.id.dcd_show_iv);
        progressDialog = BLProgressDialog.createDialog(mContext, null);
    }

    private void setListener() {
        dcd_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String did = mBLDeviceInfo.getDid();
                onClickHandler(dcd_action_btn, dcd_action_iv, dcd_show_iv, did);
            }
        });
    }

    public void initData() {
        // With null device info no status handler is created and the show image keeps its layout
        // default.
        if (mBLDeviceInfo != null) {
            mDeviceActionHandler = new DeviceStatusHandler(mContext, dcd_action_btn, dcd_action_iv, dcd_show_iv);
            // Adds this device's did to the list held by the status handler.
            mDeviceActionHandler.getDidList().add(mBLDeviceInfo.getDid());
            // Plug is tested before socket, and a pid matching neither leaves the image as the
            // layout set it.
            if (OEMInfo.isPlug(mBLDeviceInfo.getPid())) {
                dcd_show_iv.setImageResource(R.drawable.draw_deviceplugshow_btn);
            } else if(OEMInfo.isSocket(mBLDeviceInfo.getPid())){
                dcd_show_iv.setImageResource(R.drawable.draw_deviceshow_btn);
            }
        }
    }

    public void onClickHandler(final ImageView actionBtn, final ImageView actionIv, final ImageView showIv, final String actiondid) {
        if (mDeviceActionHandler.mDeviceAction == null) {
            Toast.makeText(mContext, R.string.BL_device_OFF, Toast.LENGTH_LONG).show();
        } else {
            // Toggle rule: a cached 0 sends 1, and any other value sends 0, so a cached 1 and a
            // cached 2 both send 0.
            int nextStatus = mDeviceActionHandler.mDeviceAction.getDeviceAction() == 0 ? 1 : 0;
            progressDialog.show();
            final int actionStatus = nextStatus;
            PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread and may block through up to three attempts.
                    final boolean isExceSuccess = mActionTurnHandler.exceAction(actiondid, actionStatus);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (isExceSuccess) {
                                // Selected means on: a successful 1 selects all three images and a
                                // successful 0 clears them.
                                if (actionStatus == 0) {
                                    actionBtn.setSelected(false);
                                    actionIv.setSelected(false);
                                    showIv.setSelected(false);
                                } else {
                                    actionBtn.setSelected(true);
                                    actionIv.setSelected(true);
                                    showIv.setSelected(true);
                                }
                            } else {
                                Toast.makeText(mContext, R.string.BL_execute_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The cache is written on the worker thread, and only on success. After a
                    // failure the cached state is unchanged, so the next click sends the same
                    // target again.
                    if (isExceSuccess) {
                        mDeviceActionHandler.mDeviceAction.setDeviceAction(actionStatus);
                    }
                }
            });
        }
    }

    private void startDeviceNetworkStatus() {
        // Kept so that the screen can stop its polling when it closes.
        mDeviceNetworkStatusHandler = new DeviceNetworkStatusHandler(mContext, mBLDeviceInfo.getDid(), mOnViewDeviceStatus);
    }

    public DeviceNetworkStatusHandler getmDeviceNetworkStatusHandler() {
        return mDeviceNetworkStatusHandler;
    }

    public DeviceStatusHandler getmDeviceActionHandler() {
        return mDeviceActionHandler;
    }

    public void setmDeviceActionHandler(DeviceStatusHandler mDeviceActionHandler) {
        this.mDeviceActionHandler = mDeviceActionHandler;
    }

}
