/*
 * Drives the scene grid page: it lists the current family's scene modules (those with followDev
 * 0), reloads family data on pull-to-refresh, and runs a tapped scene by sending one standard
 * control command to each device in the module. onCreate fixes the order: views, then data list
 * and adapter, then listeners, then the first fill. mModList and mExceDeviceList are shared with
 * SceneAdapter, and a non-empty mExceDeviceList marks a scene run in progress that blocks new
 * taps. Network and device calls run on FULL_TASK_EXECUTOR, while view changes are posted to the
 * UI thread. In edit mode a tap opens AddSceneActivity, with the module passed through the static
 * mCurrEditBLFamilyModuleInfo.
 */
package cn.com.talbevel.bldna.activity.mainview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.mainview.handler.SceneExceInfo;
import cn.com.talbevel.bldna.activity.scenes.AddSceneActivity;
import cn.com.talbevel.bldna.adapter.SceneAdapter;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneListViewHandler {
    /**
     * Bundle key set to true when AddSceneActivity is opened to edit an existing scene.
     */
    public static String ISEDIT = "ISEDIT";
    /**
     * Request code for startActivityForResult; the result comes back to the hosting Activity,
     * because mContext is that Activity.
     */
    public static int requestCode = 200;
    private Context mContext;
    private RelativeLayout hpscene_layoutid;
    private SwipeRefreshLayout mBLPullToRefreshView;
    private GridView ascene_gv;
    private TextView ascene_emptytv;
    private TextView ascene_excetv;
    /**
     * When true, grid taps open the editor instead of running the scene.
     */
    public boolean isEditMode = false;
    /**
     * Static handoff to AddSceneActivity; it keeps the last module opened for editing and is not
     * cleared here.
     */
    public static BLFamilyModuleInfo mCurrEditBLFamilyModuleInfo = null;

    /**
     * This same instance is handed to SceneAdapter and is only refilled in place (clear then
     * addAll), so the adapter always sees the current contents.
     */
    private List<BLFamilyModuleInfo> mModList = new ArrayList<BLFamilyModuleInfo>();
    private SceneAdapter mSceneAdapter;
    /**
     * Holds at most one entry: a tap adds one only when the list is empty, and exceScene clears it
     * about a second after the run. Status is set to 0 at start, then to 1 if every device
     * succeeded or 2 if any failed.
     */
    private List<SceneExceInfo> mExceDeviceList;

    private BLProgressDialog progressDialog;// 等待窗口

    /**
     * initView must run before initData, because updateView calls notifyDataSetChanged on the
     * adapter that initView creates.
     */
    public void onCreate(Context context) {
        mContext = context;
        findView();
        initView();
        setListener();
        initData();
    }

    private void findView() {
        hpscene_layoutid = (RelativeLayout) ((Activity) mContext).findViewById(R.id.hpscene_layoutid);
        mBLPullToRefreshView = (SwipeRefreshLayout) ((Activity) mContext).findViewById(R.id.phscene_layout_srl);
        ascene_gv = (GridView) ((Activity) mContext).findViewById(R.id.ascene_gv);
        ascene_emptytv = (TextView) ((Activity) mContext).findViewById(R.id.ascene_emptytv);
        ascene_excetv = (TextView) ((Activity) mContext).findViewById(R.id.ascene_excetv);

        // Starts with the failure text under the grid empty; exceScene fills it and clears it
        // again.
        ascene_excetv.setText("");

    }

    private void setListener() {
        // 设置下拉刷新
        mBLPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshListView();
            }
        });
        // Sets the four colours the refresh spinner cycles through.
        mBLPullToRefreshView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // 设置场景列表的点击和滚动监听
        ascene_gv.setOnItemClickListener(onItemClickListener);
        ascene_gv.setOnScrollListener(onScrollListener);

    }

    private void initView() {

        mExceDeviceList = new ArrayList<SceneExceInfo>();

        progressDialog = BLProgressDialog.createDialog(mContext, null);

        // Fills mModList before the adapter is built, so the grid has data on its first layout.
        updateModuleInfos();

        mSceneAdapter = new SceneAdapter(mContext, mModList, mExceDeviceList);
        mSceneAdapter.setListener(onListener);
        ascene_gv.setAdapter(mSceneAdapter);
        mSceneAdapter.notifyDataSetInvalidated();
    }

    public void initData() {
        updateView();
    }

    /**
     * May be called from a worker thread by onRefreshListView. mModList changes and the views
     * update on the UI thread, where the adapter reads the list.
     */
    private void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateModuleInfos();
                // Shows the empty-state label only when no scene module passed the filter.
                if (mModList.size() == 0) {
                    ascene_emptytv.setVisibility(View.VISIBLE);
                } else {
                    ascene_emptytv.setVisibility(View.GONE);
                }
                mSceneAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The two family requests run in sequence and short-circuit, so the second is not sent if the
     * first fails. The grid is refreshed before addFamilyDevice runs. The spinner is stopped on
     * the UI thread whether or not the requests succeed.
     */
    public void onRefreshListView() {
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (BLFamilyManager.getInstance().requestAllFamilyIdByUserId().getStatus() == 0
                        && BLFamilyManager.getInstance().requestAllFamilyInfo().getStatus() == 0) {
                    BLFamilyManager.getInstance().initShowFamily();
                    updateView();
                    BLFamilyManager.getInstance().addFamilyDevice(mContext);
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBLPullToRefreshView.setRefreshing(false);
                    }
                });
            }
        });

    }

    /**
     * Stores the module in the static field before launching the editor, so AddSceneActivity can
     * read it together with ISEDIT=true.
     */
    private void gotoEditUI(BLFamilyModuleInfo blFamilyModuleInfo) {
        mCurrEditBLFamilyModuleInfo = blFamilyModuleInfo;
        Intent intent = new Intent(mContext, AddSceneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ISEDIT, true);
        intent.putExtras(bundle);
        ((Activity) mContext).startActivityForResult(intent, requestCode);

    }

    /**
     * Also writes the static DeviceActivity.blFamilyAllInfo that getDeviceName reads. If
     * getShowFamily returns null, mModList keeps its previous contents. Example: modules with
     * followDev [0, 1, 0] leave the first and third in mModList.
     */
    private void updateModuleInfos() {
        DeviceActivity.blFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
        if (DeviceActivity.blFamilyAllInfo != null) {
            List<BLFamilyModuleInfo> filterModuleInfos = new ArrayList<BLFamilyModuleInfo>();
            for (int i = 0; i < DeviceActivity.blFamilyAllInfo.getModuleInfos().size(); i++) {
                if (DeviceActivity.blFamilyAllInfo.getModuleInfos().get(i).getFollowDev() == 0) {
                    filterModuleInfos.add(DeviceActivity.blFamilyAllInfo.getModuleInfos().get(i));
                }
            }
            mModList.clear();
            mModList.addAll(filterModuleInfos);
        }
    }

    /**
     * Looks only at followDev==1 modules and matches the did of each one's first device. It
     * returns that module's name, or "" when none matches, in which case exceScene falls back to
     * modelName. It relies on blFamilyAllInfo having been set by updateModuleInfos.
     */
    public static String getDeviceName(String did) {
        for (int i = 0; i < DeviceActivity.blFamilyAllInfo.getModuleInfos().size(); i++) {
            BLFamilyModuleInfo moduleinfo = DeviceActivity.blFamilyAllInfo.getModuleInfos().get(i);
            if (moduleinfo.getFollowDev() == 1) {
                if (moduleinfo.getModuleDevs() != null && moduleinfo.getModuleDevs().size() > 0) {
                    if (moduleinfo.getModuleDevs().get(0).getDid().equals(did)) {
                        return moduleinfo.getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Runs on a worker thread and controls the module's devices one after another, posting UI
     * updates as it goes.
     */
    private void exceScene(BLFamilyModuleInfo moduleinfo) {

        String exceFailedDesc = "";
        boolean isExceFailed = false;
        String deviceName = "";
        String scene_failure;

        for (BLFamilyModuleInfo.ModuleDeviceInfo devinfo : moduleinfo.getModuleDevs()) {
            String did = devinfo.getDid();
            try {
                // Each device's content is JSON with act, name, pid and modelName, a params array
                // whose first entry is used, and a vals array whose first entry is read as a
                // string and parsed again for val and idx. Example: act "set", params ["p1"], vals
                // ["{\"val\":1,\"idx\":2}"] gives params [p1] and vals [[{idx:2, val:1}]]. A
                // JSONException skips only that device and does not mark the run as failed.
                JSONObject jSONObject = new JSONObject(devinfo.getContent());
                String act = jSONObject.optString("act");
                JSONArray paramsArray = jSONObject.getJSONArray("params");
                String params = paramsArray.getString(0);
                JSONArray valsArray = jSONObject.getJSONArray("vals");
                String vals = valsArray.getString(0);
                JSONObject valsJson = new JSONObject(vals);
                int val = valsJson.optInt("val");
                int idx = valsJson.optInt("idx");
                String modelName = jSONObject.optString("modelName");
                String sceneName = jSONObject.optString("name");
                String pid = jSONObject.optString("pid");

                BLStdControlParam blStdControlParam = new BLStdControlParam();
                ArrayList<String> plist = new ArrayList<String>();
                plist.add(params);
                ArrayList<ArrayList<BLStdData.Value>> vlist = new ArrayList<ArrayList<BLStdData.Value>>();
                ArrayList<BLStdData.Value> vxlist = new ArrayList<BLStdData.Value>();
                BLStdData.Value vx = new BLStdData.Value<>();
                vx.setIdx(idx);
                vx.setVal(val);
                vxlist.add(vx);
                vlist.add(vxlist);

                blStdControlParam.setAct(act);
                blStdControlParam.setParams(plist);
                blStdControlParam.setVals(vlist);

                BLConfigParam localConfigParam = new BLConfigParam();
                // Uses a 3000 ms local timeout for each control call.
                localConfigParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
                BLStdControlResult stdControlResult = BLLet.Controller.dnaControl(devinfo.getDid(), null,
                        blStdControlParam, localConfigParam);

                deviceName = getDeviceName(devinfo.getDid());
                if (deviceName.equals("")) {
                    deviceName = modelName;
                }
                scene_failure = mContext.getString(R.string.BL_execute_failure);

                // Status -4000 gets exactly one resend; any other non-zero status fails at once.
                // Each failure appends "\n<device>  <scene>  --<failure text>" to the accumulated
                // description.
                if (stdControlResult.getStatus() != 0) {
                    if (stdControlResult.getStatus() == -4000) {
                        stdControlResult = BLLet.Controller.dnaControl(devinfo.getDid(), null, blStdControlParam,
                                localConfigParam);
                        if (stdControlResult.getStatus() != 0) {// 补发一次控制命令
                            exceFailedDesc += "\n" + deviceName + "  " + sceneName + "  ";
                            exceFailedDesc += "--" + scene_failure;
                            isExceFailed = true;
                        }
                    } else {
                        exceFailedDesc += "\n" + deviceName + "  " + sceneName + "  ";
                        exceFailedDesc += "--" + scene_failure;
                        isExceFailed = true;
                    }
                }
                // Copied into finals for the runnable. Because the text accumulates, each post
                // shows every failure so far, not just the latest one.
                final boolean isExceFailedForUITips = isExceFailed;
                final String showUITips = exceFailedDesc;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isExceFailedForUITips) {
                            ascene_excetv.setText(showUITips);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the first entry gets the final status: 2 if any device failed, otherwise 1.
        if (mExceDeviceList.size() > 0) {
            if (isExceFailed) {
                mExceDeviceList.get(0).setmExceStatus(2);
            } else {
                mExceDeviceList.get(0).setmExceStatus(1);
            }
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSceneAdapter.notifyDataSetChanged();
            }
        });

        // Keeps the result on screen for about one second, sleeping on the worker thread rather
        // than the UI thread. It then clears mExceDeviceList, which allows the next tap, dismisses
        // the dialog if it is showing, and blanks the failure text.
        try {
            Thread.sleep(1000 * 1);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    mExceDeviceList.clear();

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ascene_excetv.setText("");

                    mSceneAdapter.notifyDataSetChanged();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * In edit mode a tap goes straight to the editor; otherwise it is ignored while a scene run is
     * still pending.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            final BLFamilyModuleInfo mBLFamilyModuleInfo = (BLFamilyModuleInfo) parent.getAdapter().getItem(pos);
            if (isEditMode) {
                gotoEditUI(mBLFamilyModuleInfo);
            } else {
                if (mExceDeviceList.size() != 0) {
                    return;
                }

                // A null or empty device list only shows a toast; nothing is run and no entry is
                // added.
                if (mBLFamilyModuleInfo.getModuleDevs() == null) {
                    Toast.makeText(mContext, R.string.BL_sence_noDevice, Toast.LENGTH_LONG).show();
                } else {
                    if (mBLFamilyModuleInfo.getModuleDevs().size() == 0) {
                        Toast.makeText(mContext, R.string.BL_sence_noDevice, Toast.LENGTH_LONG).show();
                    } else {
                        ascene_excetv.setText("");

                        String sceneId = mBLFamilyModuleInfo.getModuleId();
                        SceneExceInfo sceneExceInfo = new SceneExceInfo();
                        sceneExceInfo.setmSModuleID(sceneId);
                        sceneExceInfo.setmExceStatus(0);
                        // The entry is added on the UI thread before the background run starts, so
                        // a second tap returns early. The adapter is then notified so it can show
                        // status 0.
                        mExceDeviceList.add(sceneExceInfo);

                        mSceneAdapter.notifyDataSetChanged();

                        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                exceScene(mBLFamilyModuleInfo);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * This adapter callback always opens the editor, whatever isEditMode is.
     */
    SceneAdapter.OnListener onListener = new SceneAdapter.OnListener() {

        @Override
        public void onItemClick(BLFamilyModuleInfo blFamilyModuleInfo) {
            // select scene を押下
            gotoEditUI(blFamilyModuleInfo);
        }
    };

    /**
     * Enables pull-to-refresh only when the grid is at its very top: first visible position 0 and
     * that child's top at 0. While totalItemCount is 0, the enabled state is left unchanged.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private int lastItem = 0;
        private int totalItemCount = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (totalItemCount > 0) {
                boolean isRefreshable = false;
                if (ascene_gv != null && ascene_gv.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = ascene_gv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = (ascene_gv.getChildAt(0).getTop() == 0);
                    // enabling or disabling the refresh layout
                    isRefreshable = firstItemVisible && topOfFirstItemVisible;
                }
                mBLPullToRefreshView.setEnabled(isRefreshable);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Saves the counts here for onScrollStateChanged to read.
            this.lastItem = firstVisibleItem + visibleItemCount;
            this.totalItemCount = totalItemCount;
        }
    };

    public RelativeLayout getHpscene_layoutid() {
        return hpscene_layoutid;
    }

    /**
     * Passes the flag to the adapter and redraws the grid so each item reflects the new mode.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        mSceneAdapter.setEditMode(editMode);
        mSceneAdapter.notifyDataSetChanged();
    };

}
