/*
 * Lists the scenes of the currently shown family and runs them. updateModuleInfos collects modules
 * with getFollowDev() == 0 into mModList and also stores the family in
 * DeviceActivity.blFamilyAllInfo. Pulling to refresh reloads family ids and family info on
 * FULL_TASK_EXECUTOR and then redraws. Tapping a scene sends a control command to each of its
 * devices on a worker thread while a progress dialog and tip text are shown. The adapter's
 * callback opens AddSceneActivity in edit mode, and results from that screen lead either to a full
 * reload or to a rebuild from the cached family.
 */
package cn.com.talbevel.bldna.activity.scenes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.data.controller.BLStdData.Value;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo.ModuleDeviceInfo;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.activity.mainview.SceneListViewHandler;
import cn.com.talbevel.bldna.activity.mainview.handler.SceneExceInfo;
import cn.com.talbevel.bldna.adapter.SceneAdapter;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenesActivity extends TitleActivity{
	/**
	 * Extra key whose true value opens AddSceneActivity for editing instead of adding.
	 */
	public static String ISEDIT = "ISEDIT";
	/**
	 * The add and edit launches share this request code, and onActivityResult tells them apart
	 * only by the returned "SperationType".
	 */
	public static int requestCode = 200;
	private GridView ascene_gv;
	
	private List<BLFamilyModuleInfo> mModList = new ArrayList<BLFamilyModuleInfo>();
	private SwipeRefreshLayout mBLPullToRefreshView;
	private Activity mActivity;
	
	private SceneAdapter mSceneAdapter;
	
	private TextView ascene_emptytv;
	private TextView ascene_excetv;
	private BLProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_scene);
		setTitleText(R.string.BL_SENCE);
		mActivity = this;
		setRightIB(R.drawable.add, new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ScenesActivity.this,AddSceneActivity.class);
				startActivityForResult(intent,requestCode);
			}
		});
		setLeftIV(R.drawable.back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		findView();
		initView();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void findView(){
		mBLPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_view);
		ascene_gv = (GridView) findViewById(R.id.ascene_gv);
		ascene_emptytv = (TextView) findViewById(R.id.ascene_emptytv);
		ascene_excetv = (TextView) findViewById(R.id.ascene_excetv);
		ascene_excetv.setText("");
	}
	
	private void setListener(){
		mBLPullToRefreshView.setOnRefreshListener(new OnRefreshListener() {
			
			public void onRefresh() {
				onRefreshListView();
			}
		});
		
		// Set color scheme
		mBLPullToRefreshView.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		ascene_gv.setOnItemClickListener(onItemClickListener);
	}
	
	private void initView() {
		progressDialog = BLProgressDialog.createDialog(this, null);
		updateModuleInfos();
		// The adapter starts with an empty list of SceneExceInfo next to the scene list.
		mSceneAdapter = new SceneAdapter(mActivity, mModList, new ArrayList<SceneExceInfo>());
		mSceneAdapter.setListener(onListener);
		ascene_gv.setAdapter(mSceneAdapter);
		mSceneAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * May be called from a worker thread. The list is rebuilt and the views change through
	 * runOnUiThread, on the UI thread where the adapter reads the list.
	 */
	private void updateView(){
		runOnUiThread(new Runnable() {
			public void run() {
				updateModuleInfos();
				// The empty-state text follows the rebuilt list: it is visible with zero scenes
				// and gone otherwise.
				if (mModList.size()==0) {
					ascene_emptytv.setVisibility(View.VISIBLE);
				}else {
					ascene_emptytv.setVisibility(View.GONE);
				}
				mSceneAdapter.notifyDataSetChanged();
			}
		});
	
	}
	
	/**
	 * The family requests return their result directly, so they run on the executor instead of the
	 * UI thread; a status of 0 means success.
	 */
	private void onRefreshListView(){
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			
			public void run() {
				// Each step runs only if the previous one returned 0: family ids, then all family
				// info, then initShowFamily, a redraw and addFamilyDevice. If either request
				// fails, nothing is redrawn.
				if (BLFamilyManager.getInstance().requestAllFamilyIdByUserId().getStatus() != 0) {
				}else {
					if (BLFamilyManager.getInstance().requestAllFamilyInfo().getStatus() == 0) {
						BLFamilyManager.getInstance().initShowFamily();
						updateView();
						BLFamilyManager.getInstance().addFamilyDevice(ScenesActivity.this);
					}
				}
				// This is posted whether the requests succeed or fail, so the refresh spinner
				// stops either way.
				runOnUiThread(new Runnable() {
					
					public void run() {
						mBLPullToRefreshView.setRefreshing(false);
					}
				});
			}
		});
	}
	
	/**
	 * Rebuilds mModList from the shown family, keeping modules with getFollowDev() == 0 as scenes;
	 * modules with value 1 are the ones AddSceneDeviceActivity offers. With no shown family, the
	 * list keeps its contents.
	 */
	private void updateModuleInfos(){
		DeviceActivity.blFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
		if (DeviceActivity.blFamilyAllInfo != null) {
			List<BLFamilyModuleInfo> list = new ArrayList<BLFamilyModuleInfo>();
			for (int i = 0; i < BLFamilyManager.getInstance().getShowFamily().getModuleInfos().size(); i++) {
				if(DeviceActivity.blFamilyAllInfo.getModuleInfos().get(i).getFollowDev() == 0){
					list.add(DeviceActivity.blFamilyAllInfo.getModuleInfos().get(i));
				}
			}
			mModList.clear();
			mModList.addAll(list);
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {  

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final BLFamilyModuleInfo mBLFamilyModuleInfo = (BLFamilyModuleInfo) parent.getAdapter().getItem(position);
			// A scene with a null or empty device list only shows a toast. Otherwise the dialog
			// opens, old tips are cleared and the devices are driven off the UI thread.
			if (mBLFamilyModuleInfo.getModuleDevs() != null && mBLFamilyModuleInfo.getModuleDevs().size()!=0 ) {
				progressDialog.show();
				ascene_excetv.setText("");
				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					
					public void run() {
						exceScene(mBLFamilyModuleInfo);
					}
				});
			}else {
				Toast.makeText(ScenesActivity.this, R.string.BL_sence_noDevice, Toast.LENGTH_LONG).show();
			}
		}
	};

	SceneAdapter.OnListener onListener = new SceneAdapter.OnListener() {
		// The scene to edit is passed through the static
		// SceneListViewHandler.mCurrEditBLFamilyModuleInfo, while the intent only carries ISEDIT =
		// true.
		public void onItemClick(BLFamilyModuleInfo mBLFamilyModuleInfo) {
			SceneListViewHandler.mCurrEditBLFamilyModuleInfo = mBLFamilyModuleInfo;
			Intent intent = new Intent(ScenesActivity.this,AddSceneActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean(ISEDIT, true);
			intent.putExtras(bundle);
			startActivityForResult(intent,requestCode);
		}
	};
	
	/**
	 * Runs on a worker thread. For each device it parses the content JSON into one standard
	 * control call, sends it and appends a tip line. A non-zero status leads to one retry after
	 * 100 ms, and a second failure appends the failure text. A device whose content fails to parse
	 * is skipped by the JSONException catch and adds no tip line.
	 */
	private void exceScene(BLFamilyModuleInfo mBLFamilyModuleInfo){
		String showUITips = "";
		for (ModuleDeviceInfo moduleDevice : mBLFamilyModuleInfo.getModuleDevs()) {
			String deviceDidString = moduleDevice.getDid();
			try {
				// Only the first entries of "params" and "vals" are used, and missing idx or val
				// default to 0. For example,
				// {"act":"set","params":["pwr"],"vals":[{"idx":1,"val":0}]} gives act "set", param
				// "pwr" and one value with idx 1 and val 0.
				JSONObject	deviceActJsonObject = new JSONObject(moduleDevice.getContent());
				String actJson = deviceActJsonObject.optString("act");
				String paramsJson = deviceActJsonObject.getJSONArray("params").getString(0);
				String valsJsonString = deviceActJsonObject.getJSONArray("vals").getString(0);
				JSONObject	deviceValJsonObject = new JSONObject(valsJsonString);
				int valJson = deviceValJsonObject.optInt("val");
				int idxJson = deviceValJsonObject.optInt("idx");
				String nameSubTipString  =deviceActJsonObject.optString("modelName");
				String devNameString  =deviceActJsonObject.optString("name");
				String pid  =deviceActJsonObject.optString("pid");
				
				BLStdControlParam blStdControlParam =  new BLStdControlParam();
				ArrayList<String> params = new ArrayList<String>();
				params.add(paramsJson);
				// The outer list holds one entry per param and the inner list one entry per value;
				// here both hold exactly one.
				ArrayList<ArrayList<Value>> vals = new ArrayList<ArrayList<Value>>();
				ArrayList<Value> tArrayList = new ArrayList<BLStdData.Value>();
				Value val = new Value<Integer>();
				val.setIdx(idxJson);
				val.setVal(valJson);
				tArrayList.add(val);
				vals.add(tArrayList);
				
				blStdControlParam.setAct(actJson);
				blStdControlParam.setParams(params);
				blStdControlParam.setVals(vals);
				
				BLConfigParam mBLConfigParam = new BLConfigParam();
				// The same config object, with the local timeout set to "3000", serves the first
				// call and the retry.
				mBLConfigParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
				BLStdControlResult mBLStdControlResult = BLLet.Controller.dnaControl(deviceDidString, null, blStdControlParam, mBLConfigParam);
				
                // The model name and device name are added before the status is known, and on
                // failure the failure text goes on the end of that same line.
                showUITips += "\n" + nameSubTipString + "  " + devNameString + "  ";
				
                String tipParError = getString(R.string.BL_execute_failure);
				if(mBLStdControlResult.getStatus()==0){
					
				}else{
					
                	try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
                	BLStdControlResult tBLStdControlResult = BLLet.Controller.dnaControl(deviceDidString, null, blStdControlParam, mBLConfigParam);
                	
					if(tBLStdControlResult.getStatus()==0){
						
					}else{
						showUITips += tipParError;
					}
				}
				// The anonymous Runnable needs a final variable; copying the text at this point
				// means each post shows the tips gathered so far.
				final String showUITips2 = showUITips;
				runOnUiThread(new Runnable() {
					
					public void run() {
						ascene_excetv.setText(showUITips2);
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// After the last device it waits 100 ms, then closes the dialog and clears the tip text on
		// the UI thread.
		try {
			Thread.sleep(100);
			runOnUiThread(new Runnable() {
				
				public void run() {
					progressDialog.dismiss();
					ascene_excetv.setText("");
				}
			});
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	private final Handler mHomePageHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				messageHandlerUpdateView();
				break;
			default:
				break;
			}
		}
	};
	
	private void messageHandlerUpdateView() {
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String operationType = data.getStringExtra("SperationType");
			if (operationType.equals("SADD")) {
				onRefreshListView();
			} else if (operationType.equals("SEDIT")) {
				onRefreshListView();
			} else if (operationType.equals("SDELETE")) {
				updateView();
			}
		}
	}
	
}
