/*
 * Polls each registered device for its power state and mirrors the answer onto the toggle icon in
 * the matching list row. The timer calls exceGetDeviceStatus, which snapshots the did list and
 * hands one task per did to the shared executor. Each task sends a standard get of pwr, records
 * the value in the show list and posts a UI update. updateUI maps a did to a row through the
 * module list given to setModList, comparing against each module's first device. The did list and
 * the show list are copy-on-write because the timer thread, executor tasks and callers all touch
 * them.
 */
package cn.com.talbevel.bldna.activity.mainview.handler;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 获取设备是否点开的状态信息的handler类
 * 
 */
public class DeviceActionHandler {
    private List<BLFamilyModuleInfo> mModList;

    /**
     * The dids polled on each tick. addDeviceActions appends without removing duplicates, so a did
     * added twice is polled twice per tick.
     */
    private List<String> mDidList = new CopyOnWriteArrayList<String>();
    private Context mContext;
    private ListView mDeviceList;
    /**
     * One entry per did that has answered at least once; later answers update that entry in place
     * instead of adding another.
     */
    private List<DeviceAction> mShowDeviceActionList = new CopyOnWriteArrayList<DeviceAction>();
    private Timer mTimer;
    /**
     * True only while exceGetDeviceStatus is queuing tasks, not while they run; addDeviceActions
     * drops its whole batch during that window.
     */
    boolean isQueuing = false;

    /**
     * Polling starts at once and repeats every 3000 ms on the timer's own thread, until cancel.
     */
    public DeviceActionHandler(Context context, ListView listView) {
        this.mContext = context;
        this.mDeviceList = listView;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                exceGetDeviceStatus();
            }

        }, 0, 3000);
    }

    /** Stops the polling; the owning screen calls it when it is destroyed. */
    public void cancel() {
        mTimer.cancel();
    }

    /**
     * Runs one polling pass now on the caller's thread, alongside the timer. The pass only queues
     * tasks, so it returns without waiting for any reply.
     */
    public void tempExceMethod() {
        exceGetDeviceStatus();
    }

    /**
     * Synchronized so a manual pass and a timer pass queue one at a time. The tasks run later on
     * the executor, so replies from two passes can still overlap.
     */
    private synchronized void exceGetDeviceStatus() {
        isQueuing = true;
        // Iterates a copy, so dids added during the loop are first polled on the next pass.
        for (final String did : new ArrayList<String>(mDidList)) {
            PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

                @Override
                public void run() {
                    getDeviceStatus(did);
                }
            });
        }
        isQueuing = false;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void getDeviceStatus(String did) {
        try {
            BLStdControlParam controlParam = new BLStdControlParam();
            // Asks for the single parameter pwr; vals holds one empty list to match that one
            // parameter.
            ArrayList<String> strings = new ArrayList<String>();
            strings.add("pwr");
            ArrayList params = new ArrayList();
            ArrayList objects0 = new ArrayList();
            params.add(objects0);
            controlParam.setAct("get");
            controlParam.setParams(strings);
            controlParam.setVals(params);
            BLConfigParam configParam = new BLConfigParam();
            // Caps the local attempt at 3000 ms, the same length as the poll interval.
            configParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
            BLStdControlResult controlResult = BLLet.Controller.dnaControl(did, null, controlParam, configParam);
            // Only status 0 is used. Any other reply is dropped and the row keeps its previous
            // icon.
            if (controlResult.getStatus() == 0) {
                DeviceAction deviceAction = new DeviceAction();
                deviceAction.setDeviceDID(did);
                // Reads the first value of the first parameter, pwr, and casts it to Integer. A
                // value of another type throws ClassCastException, which the catch below prints.
                deviceAction.setDeviceAction((Integer) controlResult.getData()
                        .getVals().get(0).get(0).getVal());
                int position = -1;
                // Linear search by did. For example, with entries for A and B, a reply for B
                // updates index 1 and nothing is appended.
                for (int i = 0; i < mShowDeviceActionList.size(); i++) {
                    DeviceAction dAction = mShowDeviceActionList.get(i);
                    if (dAction.getDeviceDID().equals(did)) {
                        dAction.setDeviceAction(deviceAction.getDeviceAction());
                        position = i;
                        break;
                    }
                }
                if (position == -1) {
                    mShowDeviceActionList.add(deviceAction);
                }
                // The UI gets the fresh object, whose value equals the one just stored in the list
                // entry.
                updateUI(deviceAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the module whose first device has this did. The ListView's children start at its
     * first visible position, so that is taken from the module's index; a row not shown is skipped.
     */
    private void updateUI(final DeviceAction deviceAction) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until setModList is called no row can be found, so replies are stored but not
                // shown.
                if (mModList == null)
                    return;
                int position = -1;
                for (int i = 0; i < mModList.size(); i++) {
                    BLFamilyModuleInfo info = mModList.get(i);
                    if (info != null && info.getModuleDevs() != null && !info.getModuleDevs().isEmpty()
                            && info.getModuleDevs().get(0) != null) {
                        String did = info.getModuleDevs().get(0).getDid();

                        if (deviceAction.getDeviceDID().equals(did)) {
                            position = i;
                            break;
                        }
                    }
                }
                if (position == -1) {
                    return;
                }
                try {
                    // Example: module index 7 with first visible position 5 gives child 2.
                    View view = mDeviceList.getChildAt(position - mDeviceList.getFirstVisiblePosition());
                    if (view != null) {
                        ImageView image = (ImageView) view.findViewById(R.id.device_turniv);
                        // Values other than 0 and 1 leave the icon's selected state as it was.
                        if (deviceAction.getDeviceAction() == 0) {
                            image.setSelected(false);
                        } else if (deviceAction.getDeviceAction() == 1) {
                            image.setSelected(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public List<BLFamilyModuleInfo> getModList() {
        return mModList;
    }

    public void setModList(List<BLFamilyModuleInfo> modList) {
        this.mModList = modList;
    }

    private void addDeviceAction(String did) {
        mDidList.add(did);
    }

    public void addDeviceActions(List<String> dids) {
        // A batch that arrives during a pass is discarded, not deferred, and nothing here retries
        // it.
        if (!isQueuing)
            mDidList.addAll(dids);
    }

    public List<String> getDidList() {
        // Returns the live list, not a copy, so changes made through it affect the next poll.
        return mDidList;
    }

    public List<DeviceAction> getShowDeviceActionList() {
        return mShowDeviceActionList;
    }

}
