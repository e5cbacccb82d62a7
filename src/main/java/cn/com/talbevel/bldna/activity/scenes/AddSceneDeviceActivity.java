/*
 * Lets the user pick devices to add to a scene and returns them to the caller. On creation it
 * reads the ids already in the scene from the "SELECTDEVICE" extra. It then builds one unselected
 * row for each module of the shown family that has getFollowDev() == 1 and whose first device id
 * is not among those ids, and shows a no-device text when no row is left. Tapping a row toggles
 * its flag. Save turns every flagged row into a SceneDeviceInfo and returns the list under
 * "SceneAddInfos" with RESULT_OK.
 */
package cn.com.talbevel.bldna.activity.scenes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.activity.scenes.beans.ScenesFamilyModuleInfo;
import cn.com.talbevel.bldna.adapter.SceneSelectDeviceAdapter;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.data.SceneDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddSceneDeviceActivity extends TitleActivity{
    /**
     * Static handle to the latest instance, set in onCreate; it keeps pointing at that activity
     * until another instance replaces it.
     */
    public static Activity mActivity;
	private ListView ascenedevice_lv;
	private List<ScenesFamilyModuleInfo> mModList = new ArrayList<ScenesFamilyModuleInfo>();
	private List<BLFamilyModuleInfo> mExistSceneList = new ArrayList<BLFamilyModuleInfo>();
	private TextView ascenedevice_nodevicetv;

	/**
	 * Device ids the caller has already put in the scene; updateModuleInfos leaves out any module
	 * whose first device id is in this list.
	 */
	private ArrayList<String> mDidList;
	
	private SceneSelectDeviceAdapter mSceneSelectDeviceAdapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenedevice);
		setTitleText(R.string.BL_addSecne);
		mActivity = this;
		setRightTV(R.string.BL_SAVE, new OnClickListener() {
			
			public void onClick(View v) {
				saveSelectDeviceInfo();
			}
		});
		setLeftIV(R.drawable.back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The order matters: findView must fill mDidList before initView filters modules with it,
		// and both views must be found before initView and setListener use them.
		findView();
		initView();
		setListener();
	}
	
	private void findView() {
		mDidList = getIntent().getStringArrayListExtra("SELECTDEVICE");
		ascenedevice_lv = (ListView) findViewById(R.id.ascenedevice_lv);
		ascenedevice_nodevicetv = (TextView) findViewById(R.id.ascenedevice_nodevicetv);
	}
	private void setListener() {
		ascenedevice_lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mModList directly because the adapter was built from that
				// list.
				ScenesFamilyModuleInfo scenesFamilyModuleInfo = mModList.get(position);
				if (scenesFamilyModuleInfo.isSelect()) {
					scenesFamilyModuleInfo.setSelect(false);
				}else {
					scenesFamilyModuleInfo.setSelect(true);
				}
				// The flag lives on the row object itself, so a redraw is all the adapter needs to
				// show the new state.
				mSceneSelectDeviceAdapter.notifyDataSetChanged();
				
			}

		});
	}

	private void initView() {
		updateModuleInfos();
		mSceneSelectDeviceAdapter = new SceneSelectDeviceAdapter(this, mModList);
		ascenedevice_lv.setAdapter(mSceneSelectDeviceAdapter);
		// The text starts hidden and becomes visible only when no candidate is left, for example
		// when every module's device is already in the scene.
		ascenedevice_nodevicetv.setVisibility(View.INVISIBLE);
		if (mModList.size() == 0) {
			ascenedevice_nodevicetv.setVisibility(View.VISIBLE);
		}else if (mModList.size() > 0) {
			ascenedevice_nodevicetv.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateModuleInfos(){
		// With no shown family, mModList keeps its current contents, which are empty on the first
		// call.
		BLFamilyAllInfo blFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
		if (blFamilyAllInfo != null) {
			List<ScenesFamilyModuleInfo> list = new ArrayList<ScenesFamilyModuleInfo>();
			for (BLFamilyModuleInfo tModuleinfo : blFamilyAllInfo.getModuleInfos()) {
				// Only modules with getFollowDev() == 1 are offered, and the first entry of
				// getModuleDevs() supplies the device id for both filtering and the row.
				if(tModuleinfo.getFollowDev() == 1){
					String did = tModuleinfo.getModuleDevs().get(0).getDid();
					if (!isSavedToDeviceList(did)) {
						ScenesFamilyModuleInfo scenesFamilyModuleInfo = new ScenesFamilyModuleInfo();
						scenesFamilyModuleInfo.setSelect(false);
						scenesFamilyModuleInfo.setName(tModuleinfo.getName());
						scenesFamilyModuleInfo.setPid(getDevicePid(tModuleinfo,blFamilyAllInfo));
						scenesFamilyModuleInfo.setDid(did);
						list.add(scenesFamilyModuleInfo);
					}
				}
			}
			// mModList is cleared and refilled rather than reassigned, so the field keeps the same
			// list object.
			mModList.clear();
			mModList.addAll(list);
		}
	}
	
    /**
     * Gets the pid by matching the did of the module's first device against the family's device
     * infos, where the first match wins. It returns "" when the module has no device list or when
     * no device info has that did.
     */
    private String getDevicePid(BLFamilyModuleInfo moduleInfo,BLFamilyAllInfo blFamilyAllInfo){
    	String devPid = "";
    	if (moduleInfo.getModuleDevs() != null) {    		
    		for (BLFamilyDeviceInfo deviceInfo : blFamilyAllInfo.getDeviceInfos()) {
    			if (deviceInfo.getDid().equals(moduleInfo.getModuleDevs().get(0).getDid())) {
    				devPid =  deviceInfo.getPid();
    				break;
				}
			}
		}else {
			return "";
		}
    	return devPid;
    }
    /**
     * 判断设备是否已经选择了
     * @param did
     * @return true 代表存在， false代表不存在
     */
    private boolean isSavedToDeviceList(String did){
    	boolean isExist = false;
    	// The loop checks every entry without stopping early, so duplicate ids in mDidList give
    	// the same result.
    	for (String selectDid : mDidList) {
			if (selectDid.equals(did)) {
				isExist = true;
			}
		}
    	return isExist;
    }

    /**
     * Each flagged row becomes one entry with fixed defaults: name "OFF", empty command, "pwr" as
     * the power key and value 0, plus the row's name, pid and did. With nothing flagged, an empty
     * list is still returned with RESULT_OK.
     */
    private void saveSelectDeviceInfo(){
    	List<SceneDeviceInfo> list = new ArrayList<SceneDeviceInfo>();
        for (ScenesFamilyModuleInfo mScenesFamilyModuleInfo : mModList) {
        	if (mScenesFamilyModuleInfo.isSelect()) {
        		SceneDeviceInfo mSceneDeviceInfo = getSceneDeviceInfo("OFF", "", "pwr", 0, mScenesFamilyModuleInfo.getName(), mScenesFamilyModuleInfo.getPid(), mScenesFamilyModuleInfo.getDid());
        		list.add(mSceneDeviceInfo);
			}
		}
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SceneAddInfos", (Serializable)list);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Copies each argument into the matching setter of a new SceneDeviceInfo; several arguments
     * are plain strings, so swapping them at a call site would still compile.
     */
    private SceneDeviceInfo getSceneDeviceInfo(String mName,String mCmd,String mPwr,int mVal,String mModelName,String mPid,String mDid){
    	SceneDeviceInfo mSceneDeviceInfo = new SceneDeviceInfo();
    	mSceneDeviceInfo.setmName(mName);
    	mSceneDeviceInfo.setmCmd(mCmd);
    	mSceneDeviceInfo.setmPwr(mPwr);
    	mSceneDeviceInfo.setmVal(mVal);
    	mSceneDeviceInfo.setmModelName(mModelName);
    	mSceneDeviceInfo.setmPid(mPid);
    	mSceneDeviceInfo.setmDid(mDid);
		return mSceneDeviceInfo;
    	
    }
	
}
