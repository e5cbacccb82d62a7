/*
 * Loads a device's schedule list from the cloud, shows it in a list view (or a placeholder when it
 * is empty), and opens the add or edit screens for three schedule kinds. onCreate binds the views
 * and builds the adapter over the static list mShowScheduleInfoList. queryScheduleList then
 * fetches on a background executor; on success, the handler's parsed list is copied into that
 * shared list on the UI thread before visibility and the adapter are refreshed. showDialogAction
 * offers one-time, cycle and delay choices, each capped by a count of the entries already shown.
 * Every add and edit screen is started for result with the same request code and the device did.
 */
package cn.com.talbevel.bldna.activity.devicecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.AddCycleActivity;
import cn.com.talbevel.bldna.activity.AddDelayActivity;
import cn.com.talbevel.bldna.activity.AddOneActivity;
import cn.com.talbevel.bldna.activity.AddScheduleTipActivity;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleSelectTipsStatus;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.ScheduleHttpHandler;
import cn.com.talbevel.bldna.adapter.ScheduleAdapter;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 加载定时的类
 */
public class ScheduleViewHandler {

    /**
     * Set to true by queryScheduleList; nothing in this class sets it back to false.
     */
    public boolean                  isGetData               = false;

    /**
     * Static, so every instance shares it. Each initData call replaces it with a new empty list
     * and hands that list to a new adapter. updateShowData changes it in place rather than
     * reassigning it, so the adapter keeps the same reference.
     */
    public static List<ScheduleInfo>     mShowScheduleInfoList;

    // 获取定时列表的后台管理器
    private ScheduleHttpHandler          mScheduleHttpHandler     = null;

    private Dialog                  mSelectDialog;
    /**
     * Every screen started here, the tip and all add or edit screens alike, uses this one request
     * code, so a result cannot be told apart by its code alone.
     */
    public static final int         REQUESTCODE              = 100;
    /**
     * Intent extra keys used by the start methods: SDID carries the device did, SEDIT the edit
     * flag, and SSCHEDULE the entry being edited, which is put only when one is given.
     */
    public static final String      SDID                     = "SDID";
    public static final String      SEDIT                    = "SEDIT";
    public static final String      SSCHEDULE                = "SSCHEDULE";

    private Context                 mContext;
    protected BLDeviceInfo              mBLDeviceInfo;
    private ListView                dcs_showlv;
    private RelativeLayout          dcs_nocontentrl;
    private ScheduleAdapter         mScheduleAdapter;
    private BLProgressDialog progressDialog;

    /**
     * initView must run before initData, because initData sets the adapter on the list view that
     * initView finds. The context is cast to Activity throughout, so it must be one. Nothing is
     * fetched here; queryScheduleList loads the data.
     */
    public void onCreate(Context context, BLDeviceInfo blDeviceInfo) {
        mContext = context;
        mBLDeviceInfo = blDeviceInfo;
        initView();
        setListener();
        initData();
    }

    private void initView() {
        dcs_nocontentrl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.dcs_nocontentrl);
        dcs_showlv = (ListView) ((Activity) mContext).findViewById(R.id.dcs_showlv);
        progressDialog = BLProgressDialog.createDialog(mContext, null);
    }

    private void setListener() {
    }

    /**
     * Builds the http handler for this device's did, a fresh empty list and a new adapter. A
     * repeated call drops whatever was shown until the next successful query.
     */
    public void initData() {
        mScheduleHttpHandler = new ScheduleHttpHandler(mBLDeviceInfo.getDid());
        mShowScheduleInfoList = new ArrayList<ScheduleInfo>();
        mScheduleAdapter = new ScheduleAdapter((Activity) mContext, mShowScheduleInfoList, mScheduleHttpHandler);
        dcs_showlv.setAdapter(mScheduleAdapter);
        mScheduleAdapter.setOnDeleteListener(onDeleteListener);
        mScheduleAdapter.setOnEditListener(onEditListener);
    }

    public void queryScheduleList() {
        isGetData = true;
        queryScheduleListHandler();
    }

    /**
     * @Description 获取云端定时列表
     */
    private void queryScheduleListHandler() {
        // The network call runs on the shared executor, off the UI thread; views are touched only
        // inside runOnUiThread.
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BLStdControlResult result = mScheduleHttpHandler.queryScheduleList();
                // A status of 0 means success; any other status takes the error branch.
                if (result.getStatus() == 0) {
                    // The result is parsed here; the shown list is replaced later, on the UI
                    // thread, in updateShowData.
                    mScheduleHttpHandler.getScheduleList(result);
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // updateView posts once more to the UI thread, so the list change runs
                            // in a later pass of the UI message queue.
                            updateView();
                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the shown list keeps its old contents and updateUI only
                            // sets visibility from its size. An empty list therefore shows the
                            // placeholder. The toast text comes from BLHttpErrCode using the
                            // result's status and message.
                            updateUI();
                            Toast.makeText(mContext,
                                    BLHttpErrCode.getErrorMsg(mContext, result.getStatus(), result.getMsg()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    private void updateShowData() {
        // The adapter's list changes only on the UI thread, where the list view reads it.
        mShowScheduleInfoList.clear();
        // clear followed by addAll replaces the contents of the shared list without replacing the
        // list object held by the adapter.
        mShowScheduleInfoList.addAll(mScheduleHttpHandler.getmScheduleInfoList());
    }

    private void updateUI() {
        // An empty list hides the list view and shows the no-content layout, and a non-empty list
        // does the reverse. notifyDataSetChanged runs in both cases.
        if (mShowScheduleInfoList.size() == 0) {
            dcs_showlv.setVisibility(View.GONE);
            dcs_nocontentrl.setVisibility(View.VISIBLE);
        } else {
            dcs_showlv.setVisibility(View.VISIBLE);
            dcs_nocontentrl.setVisibility(View.GONE);
        }
        mScheduleAdapter.notifyDataSetChanged();
    }

    private void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShowData();
                updateUI();
            }
        });

    }

    /**
     * @Description 弹出选择定时的dialog
     */
    public void showDialogAction() {
        // Each call builds a new dialog and overwrites mSelectDialog; btnlistener dismisses
        // whichever dialog is stored at click time.
        mSelectDialog = new Dialog(mContext, R.style.my_dialog);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_addschedule, null);
        view.findViewById(R.id.da_onetimetv).setOnClickListener(btnlistener);
        view.findViewById(R.id.da_cycletimetv).setOnClickListener(btnlistener);
        view.findViewById(R.id.da_delaytimetv).setOnClickListener(btnlistener);
        view.findViewById(R.id.da_canceltv).setOnClickListener(btnlistener);

        mSelectDialog.setContentView(view);

        Window dialogWindow = mSelectDialog.getWindow();
        // The dialog sits at the bottom, spans the full screen width taken from the display
        // metrics, and wraps its content in height. A y of -20 offsets it 20 pixels from the
        // bottom-gravity position.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        view.measure(0, 0);
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mSelectDialog.show();
    }

    /**
     * @param type
     * @param limittimes
     * 
     * @Description 判断当前添加定时任务，是否已经达到上限
     */
    private boolean isAddQuantityCeiling(int type, int limittimes) {
        // Counts shown entries whose type equals type and returns true once the count reaches
        // limittimes. For example, with a limit of 7 and seven one-time entries, 7 >= 7 is true
        // and adding is blocked. A delay limit of 1 means any existing delay blocks another. Only
        // the list from the last successful query is counted.
        int num = 0;

        for (int i = 0; i < mShowScheduleInfoList.size(); i++) {
            num = mShowScheduleInfoList.get(i).getmSType() == type ? num + 1 : num;
        }
        return num >= limittimes ? true : false;
    }

    View.OnClickListener btnlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every branch falls through to the dismiss at the end, so the dialog closes whether a
            // screen opened, a toast was shown or cancel was pressed.
            if (v.getId() == R.id.da_canceltv) {
                // 取消时只关闭dialog
            } else if (v.getId() == R.id.da_onetimetv) {
                // The caps are 7 one-time, 16 cycle and 1 delay entries. When
                // ScheduleSelectTipsStatus returns true for a kind, that kind's editor opens
                // directly; otherwise the tip screen opens with the kind's code.
                if (isAddQuantityCeiling(ScheduleInfo.SONE, 7)) {
                    Toast.makeText(mContext, R.string.BL_overNumb, Toast.LENGTH_SHORT).show();
                } else {
                    if (ScheduleSelectTipsStatus.getInstance().getOneStatus()) {
                        startAddOneActivity(null, false);
                    } else {
                        showAddScheduleTip(AddScheduleTipActivity.TONE);
                    }
                }
            } else if (v.getId() == R.id.da_cycletimetv) {
                if (isAddQuantityCeiling(ScheduleInfo.SCYCLE, 16)) {
                    Toast.makeText(mContext, R.string.BL_overNumb, Toast.LENGTH_SHORT).show();
                } else {
                    if (ScheduleSelectTipsStatus.getInstance().getCycleStatus()) {
                        startAddCycleActivity(null, false);
                    } else {
                        showAddScheduleTip(AddScheduleTipActivity.TCYCLE);
                    }
                }
            } else if (v.getId() == R.id.da_delaytimetv) {
                if (isAddQuantityCeiling(ScheduleInfo.SDELAY, 1)) {
                    Toast.makeText(mContext, R.string.BL_overNumb, Toast.LENGTH_SHORT).show();
                } else {
                    if (ScheduleSelectTipsStatus.getInstance().getDelayStatus()) {
                        startAddDelayActivity(null, false);
                    } else {
                        showAddScheduleTip(AddScheduleTipActivity.TDELAY);
                    }
                }
            }
            mSelectDialog.dismiss();
        }

    };

    /**
     * @param stype
     * 
     * @Description 显示定时规则
     */
    private void showAddScheduleTip(int stype) {
        // The schedule kind travels under the literal key "ADDSTYPE", not one of the class
        // constants, alongside the device did.
        Intent intent = new Intent(mContext, AddScheduleTipActivity.class);
        intent.putExtra("ADDSTYPE", stype);
        intent.putExtra(SDID, mBLDeviceInfo.getDid());
        ((Activity) mContext).startActivityForResult(intent, REQUESTCODE);
    }

    /**
     * After a delete reported by the adapter, only visibility and the adapter are refreshed from
     * the current list; no new query is made.
     */
    ScheduleAdapter.OnDeleteListener onDeleteListener = new ScheduleAdapter.OnDeleteListener() {

        @Override
        public void onRefresh() {
            updateUI();
        }
    };

    ScheduleAdapter.OnEditListener onEditListener = new ScheduleAdapter.OnEditListener() {

        @Override
        public void editSchedule(ScheduleInfo mScheduleInfo) {
            // The entry's type picks the editor, which gets the entry with the edit flag set to
            // true. A type matching none of the three does nothing.
            if (mScheduleInfo.getmSType() == ScheduleInfo.SONE) {
                startAddOneActivity(mScheduleInfo, true);
            } else if (mScheduleInfo.getmSType() == ScheduleInfo.SCYCLE) {
                startAddCycleActivity(mScheduleInfo, true);
            } else if (mScheduleInfo.getmSType() == ScheduleInfo.SDELAY) {
                startAddDelayActivity(mScheduleInfo, true);
            }
        }

    };

    /**
     * The three start methods differ only in the target activity. New entries pass null and false,
     * so SSCHEDULE is absent and SEDIT is false.
     */
    private void startAddOneActivity(ScheduleInfo mScheduleInfo, boolean isedit) {
        Intent intent = new Intent(mContext, AddOneActivity.class);
        intent.putExtra(SEDIT, isedit);
        intent.putExtra(SDID, mBLDeviceInfo.getDid());
        if (mScheduleInfo != null) {
            intent.putExtra(SSCHEDULE, mScheduleInfo);
        }
        ((Activity) mContext).startActivityForResult(intent, REQUESTCODE);
    }

    private void startAddCycleActivity(ScheduleInfo mScheduleInfo, boolean isedit) {
        Intent intent = new Intent(mContext, AddCycleActivity.class);
        intent.putExtra(SEDIT, isedit);
        intent.putExtra(SDID, mBLDeviceInfo.getDid());
        if (mScheduleInfo != null) {
            intent.putExtra(SSCHEDULE, mScheduleInfo);
        }
        ((Activity) mContext).startActivityForResult(intent, REQUESTCODE);
    }

    private void startAddDelayActivity(ScheduleInfo mScheduleInfo, boolean isedit) {
        Intent intent = new Intent(mContext, AddDelayActivity.class);
        intent.putExtra(SEDIT, isedit);
        intent.putExtra(SDID, mBLDeviceInfo.getDid());
        if (mScheduleInfo != null) {
            intent.putExtra(SSCHEDULE, mScheduleInfo);
        }
        ((Activity) mContext).startActivityForResult(intent, REQUESTCODE);
    }
}
