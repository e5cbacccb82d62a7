/*
 * Runs the device screen of an activity. It looks up the views, wires pull-to-refresh and the list
 * clicks, and keeps two lists filled: family modules with their online state, and scanned devices
 * that are not yet in any family. Work that calls the SDK or the server runs on
 * PowerSevenApplication.FULL_TASK_EXECUTOR, and the results are posted back with runOnUiThread.
 * Module rows are built under the handler's lock in mTmpModList and mTmpDeviceStatusList, then
 * copied by refreshView into the lists the DeviceAdapter reads. onCreate must run before initData
 * or onRefreshListView, because those use the adapters and the DeviceActionHandler that it
 * creates.
 */
package cn.com.talbevel.bldna.activity.mainview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.family.BLFamilyConfigedDevicesResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.DeviceControlActivity;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceActionHandler;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceStatus;
import cn.com.talbevel.bldna.activity.mainview.handler.ModuleHandler;
import cn.com.talbevel.bldna.activity.network.NetworkUtils;
import cn.com.talbevel.bldna.adapter.DeviceAdapter;
import cn.com.talbevel.bldna.adapter.UNRecognizedDeviceAdapter;
import cn.com.talbevel.bldna.common.app.BLConstants;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.common.app.BLStorageUtils;
import cn.com.talbevel.bldna.data.BLCategory;
import cn.com.talbevel.bldna.data.BLCategoryList;
import cn.com.talbevel.bldna.data.CategoryData;
import cn.com.talbevel.bldna.data.ProductData;
import cn.com.talbevel.bldna.data.ProductListData;
import cn.com.talbevel.bldna.data.Queryinfo;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.utiltools.CharacterUtils;
import cn.com.talbevel.bldna.utiltools.EmojiFilter;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * mContext must be an Activity, because every view lookup and every UI post casts it to one.
 */
public class DeviceListViewHandler {
	
	/**
	 * Set once in onCreate. Each findViewById and runOnUiThread call in this class goes through
	 * it.
	 */
	private Context mContext;
	
	private ListView mDeviceList;
	private ListView mUnrecognizedList;
	private SwipeRefreshLayout mBLPullToRefreshView;
	private ScrollView hpdevice_layout_sv;
	private LinearLayout linearLayout;
	private LinearLayout hpdevice_layoutid;
	
	/**
	 * Holds only modules whose state was 0, 1 or 2, with online ones first. A copy of it is handed
	 * to DeviceActionHandler.
	 */
	private List<BLFamilyModuleInfo> mActionModList = new ArrayList<BLFamilyModuleInfo>();
	/**
	 * Built on a worker thread under this handler's lock. It is the only source that refreshView
	 * copies into mModList.
	 */
	private List<BLFamilyModuleInfo> mTmpModList = new ArrayList<BLFamilyModuleInfo>();
	/**
	 * Backs mDeviceAdapter, so item click positions index into it. It is only cleared and refilled
	 * in place, never reassigned, because the adapter keeps this reference.
	 */
	private List<BLFamilyModuleInfo> mModList = new ArrayList<BLFamilyModuleInfo>();
	/**
	 * Backs mUnrecognizedAdapter. Its contents are replaced on the UI thread only.
	 */
	private List<BLDeviceInfo> mScanDevice = new ArrayList<BLDeviceInfo>();
	/**
	 * Scanned devices that the server reports as in a family and that also appear in
	 * PowerSevenApplication.allDeviceList. updateDeviceKey reads it.
	 */
	private List<BLDeviceInfo> mRegisterDevice = new ArrayList<BLDeviceInfo>();
	/**
	 * Working list for getUnrecognizedDevice. It is copied before being handed to the UI thread.
	 */
	private List<BLDeviceInfo> filterDevice = new ArrayList<BLDeviceInfo>();
	/**
	 * Parallel to mTmpModList: entry i holds the state of module i, because both lists are filled
	 * at the same indexes.
	 */
	private List<DeviceStatus> mTmpDeviceStatusList = new ArrayList<DeviceStatus>();
	/**
	 * Parallel to mModList and backs the adapter's status display. It is refilled together with
	 * mModList.
	 */
	private List<DeviceStatus> mDeviceStatusList = new ArrayList<DeviceStatus>();
	
	private DeviceAdapter mDeviceAdapter;
	private UNRecognizedDeviceAdapter mUnrecognizedAdapter;
	/**
	 * One field shared by the delete, name-check and add flows. Each flow creates a new dialog and
	 * overwrites the reference.
	 */
	private BLProgressDialog progressDialog;
	private DeviceActionHandler mDeviceActionHandler;
	
	private TextView youliTV;
	private View youliView;
	private View familyView;
	private View buttonView;
	private TextView familyTV;
	private TextView addTV;
    /**
     * findView must come first, because setListener and initView use the views it fills. initView
     * creates the adapters that the listeners call later.
     */
    public void onCreate(Context conext) {
    	mContext = conext;
    	findView();
        setListener();
        initView();
    }

    /** Stops the polling of the devices' states; the screen calls it when it is destroyed. */
    public void onDestroy() {
    	mDeviceActionHandler.cancel();
    }
    
    private void findView() {
    	// Each lookup casts mContext to Activity, so a non-Activity context fails here with a
    	// ClassCastException.
    	hpdevice_layoutid = (LinearLayout)((Activity) mContext).findViewById(R.id.hpdevice_layoutid);
    	mBLPullToRefreshView = (SwipeRefreshLayout)((Activity) mContext).findViewById(R.id.hpdevice_layout_srl);
    	hpdevice_layout_sv = (ScrollView)((Activity) mContext).findViewById(R.id.hpdevice_layout_sv);
    	linearLayout = (LinearLayout)((Activity) mContext).findViewById(R.id.linearLayout);
    	mDeviceList = (ListView)((Activity) mContext).findViewById(R.id.device_listview);
    	mUnrecognizedList = (ListView)((Activity) mContext).findViewById(R.id.unrecognized_device_listview);
    	youliTV = (TextView)((Activity) mContext).findViewById(R.id.device_tv_youli);
    	youliView =((Activity) mContext).findViewById(R.id.device_view_youli);

        familyView = ((Activity) mContext).findViewById(R.id.device_view_family);
        buttonView = ((Activity) mContext).findViewById(R.id.device_view_familybutton);
        familyTV = (TextView) ((Activity) mContext).findViewById(R.id.device_tv_family);
        addTV = (TextView) ((Activity) mContext).findViewById(R.id.device_tv_add);
		// Puts the scroll view back at its top each time the views are bound.
		hpdevice_layout_sv.smoothScrollTo(0, 0);
    }
    
    /**
     * Pull-to-refresh entry point. It reloads family ids and family info on a worker thread and
     * then rebuilds the module rows.
     */
    public void onRefreshListView() {
    	PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Both requests must return status 0. Because of &&, the info request is not sent
				// if the id request fails. On failure the lists keep their old contents, and only
				// the spinner is stopped.
				if (BLFamilyManager.getInstance().requestAllFamilyIdByUserId().getStatus() == 0 && BLFamilyManager.getInstance().requestAllFamilyInfo().getStatus() == 0) {
					BLFamilyManager.getInstance().initShowFamily();
					// The temp lists are rebuilt before refreshView is posted, so the copy made on
					// the UI thread sees the new data.
					updateModuleInfos();
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshView();
						}
					});
				    // Runs on the worker thread after the UI post is queued, so it may overlap
				    // with refreshView.
				    BLFamilyManager.getInstance().addFamilyDevice(mContext);
				}
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted on every path, so the spinner stops whether or not the requests
						// succeeded.
						mBLPullToRefreshView.setRefreshing(false);
					}
				});
			}
		});
    }
    
    /**
     * Must run on the UI thread. mModList and mDeviceStatusList back mDeviceAdapter, so they are
     * only replaced here, from mTmpModList and mTmpDeviceStatusList, which are built on the worker
     * thread under this handler's lock. The copy must come before notifyDataSetChanged.
     */
    private void refreshView() {
    	// The heading over unrecognized devices is shown only while at least one scanned device is
    	// waiting.
    	if (mScanDevice.size() == 0) {
    		youliTV.setVisibility(View.GONE);
    	} else {
    		youliTV.setVisibility(View.VISIBLE);
    	}

        // The unrecognized list is redrawn first, because mScanDevice may have been replaced by
        // getUnrecognizedDevice.
        mUnrecognizedAdapter.notifyDataSetChanged();

        synchronized (this) {
            mModList.clear();
            mModList.addAll(mTmpModList);
            mDeviceStatusList.clear();
            mDeviceStatusList.addAll(mTmpDeviceStatusList);
        }

        // The family heading follows the size of the list just copied, not the temp list.
        if (mModList.size() == 0){
                familyTV.setVisibility(View.GONE);
        }else {
            familyTV.setVisibility(View.VISIBLE);
        }

    	mDeviceAdapter.notifyDataSetChanged();

        // The "add" hint is shown only when both lists are empty, for example 0 scanned devices
        // and 0 modules.
        if(mScanDevice.size() == 0 && mModList.size() == 0){
            addTV.setVisibility(View.VISIBLE);
        }else {
            addTV.setVisibility(View.GONE);
        }
    }
    
    private void setListener() {
    	// A tap on the scroll view just redraws the module rows.
    	hpdevice_layout_sv.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			mDeviceAdapter.notifyDataSetChanged();
    		}
    	});
		mBLPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshListView();
			}
		});
		// Gives the refresh spinner four colours to cycle through.
		mBLPullToRefreshView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mUnrecognizedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// No dialog opens until updateModuleInfos has set DeviceActivity.mFamilyInfo from
				// the family being shown.
				if(DeviceActivity.mFamilyInfo != null) {
					// The position indexes mScanDevice, which backs this list's adapter.
					dialog(mScanDevice.get(position));
				}
			}
		});
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The row's tag, set by DeviceAdapter, is read as an Integer. Rows tagged 0 or 3
				// do nothing on click.
				int type = (Integer) view.getTag();
				if(type == 0 || type == 3) {
					return;
				}
				// current is the number of visible children minus one. For example, with first 2
				// and last 6, current is 4, so children 0 to 4 are closed. Each child is cast to
				// SwipeLayout.
				int current = mDeviceList.getLastVisiblePosition()-mDeviceList.getFirstVisiblePosition();
		        for(int i=0;i<=current;i++){
		            SwipeLayout layout = (SwipeLayout) mDeviceList.getChildAt(i);
		            layout.close();
		        }
		        
				// The lookup and the file checks run on a worker thread. The toast is posted back
				// to the UI thread.
				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
				        String h5Dir = null;
				        String scriptDir = null;
				        File scriptFile = null;
				        File h5File = null;
				        BLDeviceInfo mBLDevice = new BLDeviceInfo();
                        // The clicked module is matched to its family device by the did of its
                        // first module device. If several entries match, the last one wins. If
                        // none match, mBLDevice keeps its default fields.
                        for (int i = 0; i < DeviceActivity.bmFamilyDeviceInfo.size(); i++) {
                            if(mModList.get(position).getModuleDevs().get(0).getDid().equals(DeviceActivity.bmFamilyDeviceInfo.get(i).getDid())){
                                mBLDevice.setDid(DeviceActivity.bmFamilyDeviceInfo.get(i).getDid());
                                mBLDevice.setId(DeviceActivity.bmFamilyDeviceInfo.get(i).getTerminalId());
                                mBLDevice.setLock(DeviceActivity.bmFamilyDeviceInfo.get(i).isLock());
                                mBLDevice.setName(DeviceActivity.bmFamilyDeviceInfo.get(i).getName());
                                mBLDevice.setPassword(DeviceActivity.bmFamilyDeviceInfo.get(i).getPassword());
                                mBLDevice.setPid(DeviceActivity.bmFamilyDeviceInfo.get(i).getPid());
                                mBLDevice.setMac(DeviceActivity.bmFamilyDeviceInfo.get(i).getMac());
                                mBLDevice.setKey(DeviceActivity.bmFamilyDeviceInfo.get(i).getAeskey());
                                mBLDevice.setDeviceType(DeviceActivity.bmFamilyDeviceInfo.get(i).getType());
                            }
                        }
                        // Both paths come from the pid of the matched device. When nothing
                        // matched, they use the default pid of a new BLDeviceInfo.
                        scriptDir = BLStorageUtils.getScriptAbsolutePath(mBLDevice.getPid());
                        h5Dir = BLStorageUtils.getH5Folder(mBLDevice.getPid());

				        scriptFile = new File(scriptDir);
				        h5File = new File(h5Dir);
				        // The control screen opens only if both the script file and the H5 folder
				        // exist on local storage. Otherwise a BL_LATER toast is shown.
				        if (scriptFile.exists() && h5File.exists()) {
				            Intent mIntent = new Intent();
				            // putExtra with an object only compiles if BLDeviceInfo is Parcelable
				            // or Serializable.
				            mIntent.putExtra("INTENT_DEVICE", mBLDevice);
				            mIntent.putExtra("INTENT_NAME", mModList.get(position).getName());
				            mIntent.setClass(mContext, DeviceControlActivity.class);
				            mContext.startActivity(mIntent);
				        }
				        
				        else {
				            ((Activity)mContext).runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    Toast.makeText(mContext, R.string.BL_LATER, Toast.LENGTH_SHORT).show();
				                }
				            });
				        }
					}
				});
				

			}
		});
    }
    
    private void initView() {
    	// Created before the adapter, because the adapter takes its getShowDeviceActionList.
    	mDeviceActionHandler = new DeviceActionHandler(mContext, mDeviceList);
    	// The adapter keeps references to mModList and mDeviceStatusList, which is why refreshView
    	// refills them in place.
    	mDeviceAdapter = new DeviceAdapter((Activity)mContext, mModList, mDeviceStatusList, mDeviceActionHandler.getShowDeviceActionList());
		// In Single mode only one row of the swipe list can be open at a time.
		mDeviceAdapter.setMode(Attributes.Mode.Single);
    	mDeviceList.setAdapter(mDeviceAdapter);
        mDeviceAdapter.notifyDataSetInvalidated();
        // The adapter calls this with a module, and the module is then deleted from the family.
        mDeviceAdapter.setListener(new DeviceAdapter.OnListener() {
			@Override
			public void onItemClick(final BLFamilyModuleInfo blFamilyModuleInfo) {
				progressDialog = BLProgressDialog.createDialog(mContext, null);
				progressDialog.show();
				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {

						// The module is removed from mTmpModList, which refreshView copies into
						// mModList, after the delete call whatever status comes back. The result is
						// then shown on the UI thread.
						final BLModuleControlResult blModuleControlResult = BLFamilyManager.getInstance().deleteModByFamily(blFamilyModuleInfo);
						Log.e("shmshmshm", "blModuleControlResult = " + JSON.toJSONString(blModuleControlResult));
						updateModuleInfosForDelete(blFamilyModuleInfo);

						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// Only status 0 calls refreshView. On any other status mModList
								// keeps the row until the next refresh, even though mTmpModList
								// has already lost it. Statuses -2014 and -2007 offer a reload
								// dialog; all others show the message mapped by BLHttpErrCode.
								if (blModuleControlResult.getStatus() == 0) {
									refreshView();
									Toast.makeText(mContext, R.string.BL_deldev_success, Toast.LENGTH_SHORT).show();
								} else if(blModuleControlResult.getStatus() == -2014) {
									refrashdialog(mContext.getString(R.string.BL_2014));
								} else if(blModuleControlResult.getStatus() == -2007) {
									refrashdialog(mContext.getString(R.string.BL_2007));
								} else {
									Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(mContext, blModuleControlResult.getStatus(), blModuleControlResult.getMsg()), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
        });
    	// This adapter keeps the mScanDevice reference, so that list is only changed in place.
    	mUnrecognizedAdapter = new UNRecognizedDeviceAdapter((Activity)mContext, mScanDevice);
    	mUnrecognizedList.setAdapter(mUnrecognizedAdapter);
        mUnrecognizedAdapter.notifyDataSetInvalidated();
        
 		// All four views start hidden and are shown only if mScanDevice already has entries.
 		// Later, refreshView toggles youliTV alone.
 		youliTV.setVisibility(View.GONE);
 		youliView.setVisibility(View.GONE);
        familyView.setVisibility(View.GONE);
        buttonView.setVisibility(View.GONE);
        if(mScanDevice.size() != 0) {
        	youliTV.setVisibility(View.VISIBLE);
    		youliView.setVisibility(View.VISIBLE);
            familyView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Splits the scanned devices using the server's list of dids that are already in a family.
     * Devices not in a family go to mScanDevice, on the UI thread, and are shown as unrecognized. Devices already in
     * a family that are also in allDeviceList go to mRegisterDevice. If the query fails, both
     * lists end up empty.
     */
    private void getUnrecognizedDevice() {
    	// Reads the shared scan list that PowerSevenApplication keeps.
    	List<BLDeviceInfo> scanList = PowerSevenApplication.scanDeviceList; //扫描设备列表
    	Log.v("UPDATEKEY", "scanDeviceList size " + scanList.size());
    	List<String> didList = new ArrayList<String>();
    	for (int i = 0; i < scanList.size(); i++) {
			didList.add(scanList.get(i).getDid());
		}
    	
    	List<BLDeviceInfo> hasJoinInfos = new ArrayList<BLDeviceInfo>(); //扫描到的已经加入家庭的设备
		// A blocking SDK call made with every scanned did. On status 0, its did list holds the
		// dids already configured in a family.
		final BLFamilyConfigedDevicesResult blFamilyConfigedDevicesResult = BLLet.Family.chargeDevicesHavaFamilyConfiged(didList);
		if (blFamilyConfigedDevicesResult.getStatus() == 0) {
			hasJoinInfos.clear();
			filterDevice.clear();
			// Each scanned device is compared with every returned did. A device that matches
			// several entries is added to hasJoinInfos once per match, while a device with no
			// match goes to filterDevice exactly once.
			for (int i = 0; i < scanList.size(); i++) {
				boolean isExist = false;
				for (int j = 0; j < blFamilyConfigedDevicesResult.getDidList().size(); j++) {
					if (PowerSevenApplication.scanDeviceList.get(i).getDid().equals(blFamilyConfigedDevicesResult.getDidList().get(j))) {
						isExist = true;
						hasJoinInfos.add(PowerSevenApplication.scanDeviceList.get(i));
					}
				}
				if (!isExist) {
					filterDevice.add(PowerSevenApplication.scanDeviceList.get(i));
				}
			}
			
		} else {
			// On failure hasJoinInfos also stays empty, so the loop below clears mRegisterDevice
			// and adds nothing.
			filterDevice.clear();
		}
		

        // A snapshot is taken because filterDevice can be changed again by a later call before the
        // posted runnable runs.
        final List<BLDeviceInfo> found = new ArrayList<BLDeviceInfo>(filterDevice);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanDevice.clear();
                mScanDevice.addAll(found); //没有加入家庭的设备
                mUnrecognizedAdapter.notifyDataSetChanged();
            }
        });
        
        // mRegisterDevice is rebuilt on the calling thread, unlike mScanDevice, which is updated
        // on the UI thread.
        mRegisterDevice.clear();
        for (int i = 0; i < hasJoinInfos.size(); i++) {
        	BLDeviceInfo blDeviceInfo =  hasJoinInfos.get(i);
			if (isExistRegisterDevice(blDeviceInfo)) {
				mRegisterDevice.add(blDeviceInfo);
			}
		}
    }
    
    /**
     * Does a linear scan of allDeviceList by did and does not stop at the first match. Any
     * exception is printed, and the value found so far is returned.
     */
    private boolean isExistRegisterDevice(BLDeviceInfo blDeviceInfo) {
    	boolean isExist = false;
    	List<BLDNADevice> allList = PowerSevenApplication.allDeviceList;
    	try {
    		for (int i = 0; i < allList.size(); i++) {
    			BLDNADevice blDnaDevice = allList.get(i);
            	if (blDeviceInfo.getDid().equals(blDnaDevice.getDid())) {
            		isExist = true;
            	}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

		return isExist;
    }

	/**
	 * The order matters. getUnrecognizedDevice fills mRegisterDevice, and updateModuleInfos sets
	 * DeviceActivity.bmFamilyDeviceInfo; updateDeviceKey reads both. These are blocking SDK calls,
	 * and only the final view refresh is posted to the UI thread.
	 */
	public void initData() {
		getUnrecognizedDevice();
		updateModuleInfos();
		updateDeviceKey();
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	/**
	 * Always dismisses the shared progress dialog. It shows a toast only for the three
	 * ModuleHandler codes tested here.
	 */
	private void modifyModuleHandler(final int status) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (status == ModuleHandler.MH_EXISTDEVICE) {
					Toast.makeText(mContext, R.string.BL_deviceName_exists, Toast.LENGTH_SHORT).show();
				} else if (status == ModuleHandler.MH_EXISTSENCE) {
					Toast.makeText(mContext, R.string.BL_SenceName_exists, Toast.LENGTH_SHORT).show();
				} else if (status == ModuleHandler.MH_GETEXCEPTION) {
					Toast.makeText(mContext, R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on the worker thread. The device is removed from mScanDevice, on the UI thread, whether
	 * or not addModByFamily succeeded.
	 */
	private void modifyModuleFromFamily(final BLDeviceInfo mDevice, String deviceName) {
		// Renames the same object that mScanDevice holds, so the UI-side remove below still finds
		// it.
		mDevice.setName(deviceName);
		final BLModuleControlResult mBLModuleControlResult = BLFamilyManager.getInstance().addModByFamily(mDevice);
		// Rebuilds the temp lists after the add, so the refreshView that runs on success shows the
		// new module.
		updateModuleInfos();

		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScanDevice.remove(mDevice); //将扫描到设备列表中的该设备移除
				mUnrecognizedAdapter.notifyDataSetChanged();
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (mBLModuleControlResult.getStatus() == 0) {
					refreshView();
					Toast.makeText(mContext, R.string.BL_adddev_success, Toast.LENGTH_SHORT).show();
				} else if(mBLModuleControlResult.getStatus() == -2014) {
					// In this flow, -2014 shows BL_FAMILYINFO_UPDATE, while the delete flow shows
					// BL_2014 for the same code.
					refrashdialog(mContext.getString(R.string.BL_FAMILYINFO_UPDATE));
				} else if(mBLModuleControlResult.getStatus() == -2007){
					refrashdialog(mContext.getString(R.string.BL_2007));
				} else {
					Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(mContext, mBLModuleControlResult.getStatus(), mBLModuleControlResult.getMsg()), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    /**
     * Asks for a name for a scanned device and then, on a worker thread, adds the device to the
     * current family.
     */
    private void dialog(final BLDeviceInfo mDevice) {
		final EditText editText = new EditText(mContext);
		editText.setText(mDevice.getName());
		editText.setSingleLine(true);
		editText.setHint(R.string.BL_enter_deviceName);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.BL_BAND_DEV2USER);
		// Puts the field into the dialog with 70 pixels of space on the left and 80 on the right.
		builder.setView(editText, 70, 0, 80, 0);
		builder.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed, then checked in order: empty, emoji, then special
				// characters. The positive button still closes the dialog, so a rejected name only
				// shows a toast.
				final String deviceName = editText.getText().toString().trim();
				if (deviceName.equals("")) {
					Toast.makeText(mContext, R.string.BL_enter_deviceName, Toast.LENGTH_SHORT).show();
				} else if(EmojiFilter.containsEmoji(deviceName)) {
					Toast.makeText(mContext, R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
				} else if(CharacterUtils.isExistSpecialCharacters(deviceName)) {
					Toast.makeText(mContext, R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = BLProgressDialog.createDialog(mContext, null);
					progressDialog.show();
					PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							List<String> didList = new ArrayList<String>();
							didList.add(mDevice.getDid());
							// The server is asked again for this single did. A non-empty did list
							// means the device already belongs to a family, so nothing is added.
							final BLFamilyConfigedDevicesResult blFamilyConfigedDevicesResult = BLLet.Family.chargeDevicesHavaFamilyConfiged(didList);
							if (blFamilyConfigedDevicesResult.getStatus() == 0) {
								if (blFamilyConfigedDevicesResult.getDidList().size() > 0) {
									((Activity)mContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											Toast.makeText(mContext, R.string.device_has_join_family, Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									// The local name check must return MH_UNEXIST before the add
									// is made. Any other result is reported as a name that already
									// exists.
									if (ModuleHandler.getInstance().isExistModuleName(deviceName) == ModuleHandler.MH_UNEXIST) {
										modifyModuleFromFamily(mDevice, deviceName);
									} else {
										modifyModuleHandler(ModuleHandler.MH_EXISTDEVICE);
									}
								}
							} else {
								((Activity)mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(mContext, blFamilyConfigedDevicesResult.getStatus(), blFamilyConfigedDevicesResult.getMsg()), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}
			}
		});
		builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
    
    /**
     * Warns with the given text followed by the is_update string, and offers to reload the family
     * data.
     */
    private void refrashdialog(final String mMessage) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle(R.string.BL_WARNING);
    	builder.setMessage(mMessage + mContext.getString(R.string.is_update));
    	builder.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
				// Posted to the refresh view so that the spinner is shown before the reload
				// starts.
				mBLPullToRefreshView.post(new Runnable() {
					@Override
					public void run() {
						mBLPullToRefreshView.setRefreshing(true);
						onRefreshListView();
					}
				});
    		}
    	});
    	builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }

	/**
	 * Media type for the JSON request bodies built below.
	 */
	public static final MediaType JSONS = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Stores the shortcut icon of every product in the category under its pid. A non-zero status,
	 * or a reply that cannot be parsed, leaves the stored icons unchanged.
	 */
	private void getDeviceModel(String categoryid) {
		CategoryData mCategoryData = new CategoryData();
		Queryinfo queryinfo = new Queryinfo();
		// The query sent with the request is fixed: language ch, locate china, system android,
		// plus the channel id.
		queryinfo.setLanguage("ch");
		queryinfo.setLicenseid(OEMInfo.ChannelID);
		queryinfo.setLocate("china");
		queryinfo.setSystem("android");
		mCategoryData.setQueryinfo(queryinfo);
		mCategoryData.setCategoryid(categoryid);

		RequestBody body = RequestBody.create(JSONS, JSON.toJSONString(mCategoryData));
		// The user id and the channel id go in headers as well as in the JSON body.
		Request request = new Request.Builder().url(BLConstants.GET_PRODUCT_LIST).addHeader("UserId",BLSettingUtils.getInstance().getUserId()).addHeader("licenseid",OEMInfo.ChannelID).post(body).build();
		PowerSevenApplication.okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				// Runs on an OkHttp background thread. The body can be read only once, so it is
				// kept in result for parsing.
				String result = response.body().string();
				Log.e("shmshmshm", "result = " + result);
				try {
					ProductListData mProductListData = new Gson().fromJson(result, ProductListData.class);
					if(mProductListData.getStatus() == 0) {
						for (int i = 0; i < mProductListData.getProductlist().size(); i++) {
								boolean isSuccess = BLSettingUtils.getInstance().setDeviceIcon(
										mProductListData.getProductlist().get(i).getPid(), mProductListData.getProductlist().get(i).getShortcuticon());
							Log.e("shmshmshm", "isSuccess = " + isSuccess);
						}
					}
				}catch (Exception e){

				}
			}
		});
	}


	/**
	 * Asks for the categories under parent id "00000001" and then calls getDeviceModel once for
	 * each category returned, so one reply leads to one request per category.
	 */
	private void getDeviceType() {
		final CategoryData mCategoryData = new CategoryData();
		Queryinfo queryinfo = new Queryinfo();
		queryinfo.setLanguage("en");
		queryinfo.setLicenseid(OEMInfo.ChannelID);
		queryinfo.setLocate("china");
		queryinfo.setSystem("android");
		mCategoryData.setQueryinfo(queryinfo);
		mCategoryData.setPricategoryid("00000001");

		RequestBody body = RequestBody.create(JSONS, JSON.toJSONString(mCategoryData));
		// The language and locale headers are English here, while getDeviceModel sends Chinese
		// query fields.
		Request request = new Request.Builder().url(BLConstants.GET_CATEGORYLIST_LIST).addHeader("UserId",BLSettingUtils.getInstance().getUserId())
				.addHeader("licenseid",OEMInfo.ChannelID).addHeader("locate","english").addHeader("language","en").post(body).build();
		PowerSevenApplication.okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				String result = response.body().string();
				Log.e("shmshmshm", "result = " + result);
				try {
					BLCategoryList mCategoryList = new Gson().fromJson(result, BLCategoryList.class);
					// A reply that fails to parse, or has a non-zero status, starts no product
					// requests.
					if(mCategoryList.getStatus() == 0) {
						for (int i = 0; i < mCategoryList.getCategorylist().size(); i++) {
							getDeviceModel(mCategoryList.getCategorylist().get(i).getCategoryid());
						}
					}
				}catch (Exception e){

				}

			}
		});
	}

    /**
     * Uses the same lock as updateModuleInfos and the copy in refreshView. It removes the module
     * by equals from the temp list only. mModList changes only when refreshView next runs.
     */
    private synchronized void updateModuleInfosForDelete(BLFamilyModuleInfo blFamilyModuleInfo) {
        mTmpModList.remove(blFamilyModuleInfo);
		Log.d ("Modlist size" , "" + mModList.size());
    }
    
    /**
     * Rebuilds the module lists from the family currently shown. If getShowFamily returns null,
     * every list keeps its previous contents. Only modules with followDev 1 are listed, keyed by
     * the did of their first module device. Online modules (status 1 or 2) are inserted at index
     * onNum, so they stay in front in the order found. Offline and unknown modules are appended
     * after them. For example, A offline, B online and C online give [B, A] and then [B, C, A].
     * mTmpDeviceStatusList is filled at the same indexes, so it stays parallel to mTmpModList.
     * The handler's lock keeps a pull and the timer from building the lists at once.
     */
    private synchronized void updateModuleInfos() {
		// The shown family is also stored in static fields of DeviceActivity, which the click
		// handler and isNeedUpdateKey read later.
		DeviceActivity.blFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
		if(DeviceActivity.blFamilyAllInfo != null) {
			DeviceActivity.mFamilyInfo = DeviceActivity.blFamilyAllInfo.getFamilyInfo();
			DeviceActivity.bmFamilyDeviceInfo = DeviceActivity.blFamilyAllInfo.getDeviceInfos();
			
			mTmpModList.clear();
			mActionModList.clear();
			mTmpDeviceStatusList.clear();
			// The handler's did list is cleared here and refilled by addDeviceActions below.
			mDeviceActionHandler.getDidList().clear();
			int onNum = 0;
			List<String> didList = new ArrayList<String>();
			// The network is checked once per rebuild. When there is no connection, every module's
			// state is forced to 3.
			boolean isNetworkConnected = NetworkUtils.isNetworkConnected(mContext);
			for(int i=0;i< DeviceActivity.blFamilyAllInfo.getModuleInfos().size();i++){
				final BLFamilyModuleInfo bm = DeviceActivity.blFamilyAllInfo.getModuleInfos().get(i);
				if (bm.getFollowDev() == 1) { //未识别模块不加入列表中
					if(bm!=null && bm.getModuleDevs()!=null && !bm.getModuleDevs().isEmpty() && bm.getModuleDevs().get(0) != null){
						String did = bm.getModuleDevs().get(0).getDid();
						didList.add(did);
						// Returns the SDK's current state for this did. Values other than 0 to 3
						// match no branch below, so that module is left out of both lists.
						int status = BLLet.Controller.queryDeviceState(did);
						Log.v("statusIn", "statusInt " + status);
						if (!isNetworkConnected) {
							status = 3;
						}
						if (status == 0) { //DNA设备离线
							mTmpModList.add(bm);
							mActionModList.add(bm);
							setDeviceStatus(did, status, -1);
						} else if (status == 1) { //DNA设备在线
							mTmpModList.add(onNum,bm);
							mActionModList.add(onNum,bm);
							setDeviceStatus(did, status, onNum);
							onNum++;
						} else if (status == 2) { //DNA设备在线，并且可以控制
							mTmpModList.add(onNum,bm);
							mActionModList.add(onNum,bm);
							setDeviceStatus(did, status, onNum);
							onNum++;
						} else if (status == 3) { //DNA设备状态未知或者没有联网
							// State 3 modules are shown but not added to mActionModList, so
							// DeviceActionHandler gets no action entry for them.
							mTmpModList.add(bm);
							setDeviceStatus(did, status, -1);
						}
					}
				}
			}
			
			// Gets the did of every listed module, whatever its state, even though the mod list it
			// receives leaves out state 3.
			mDeviceActionHandler.addDeviceActions(didList);
			// A copy is passed, so the clear at the start of the next rebuild does not empty the
			// handler's list.
			mDeviceActionHandler.setModList(new ArrayList<BLFamilyModuleInfo>(mActionModList));
		}
    }
    
	/**
	 * Adds the device again on a worker thread. A toast appears only for statuses other than 0,
	 * -2014 and -2007; those three are silent.
	 */
	private void addDeviceToFamily(final BLDeviceInfo mDevice, final String deviceNames) {
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				mDevice.setName(deviceNames);
				Log.v("UPDATEKEY", "deviceName " + deviceNames);
				final BLModuleControlResult mBLModuleControlResult = BLFamilyManager.getInstance().addModByFamily(mDevice);
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mBLModuleControlResult.getStatus() == 0) {
						} else if(mBLModuleControlResult.getStatus() == -2014) {
							
						} else if(mBLModuleControlResult.getStatus() == -2007){
							
						} else {
							Toast.makeText(mContext, BLHttpErrCode.getErrorMsg(mContext, mBLModuleControlResult.getStatus(), mBLModuleControlResult.getMsg()), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
    
    /**
     * For each registered device whose key differs from its family record, the device is added
     * again under the name stored in that family record.
     */
    private void updateDeviceKey() {
    	for (int i = 0; i < mRegisterDevice.size(); i++) {
    		BLDeviceInfo blDeviceInfo = mRegisterDevice.get(i);
    		Log.v("UPDATEKEY", "blDeviceInfo id" + blDeviceInfo.getDid());
    		Log.v("UPDATEKEY", "blDeviceInfo mac" + blDeviceInfo.getMac());

			// Matches by mac, not by did. A null result means no matching record has a different
			// key.
			BLFamilyDeviceInfo temp = isNeedUpdateKey(blDeviceInfo.getKey(), blDeviceInfo.getMac());
			
			if (temp != null) { //密钥不一致时重新添加到家庭模块中
				addDeviceToFamily(blDeviceInfo, temp.getName());
			}
		}
    }
    
    /**
     * Returns the first family record with the same mac and a different aeskey, or null. For
     * example, with records A (same mac, same key) and B (same mac, new key), B is returned. With
     * only A, the result is null.
     */
    private BLFamilyDeviceInfo isNeedUpdateKey(String key, String mac) {
    	boolean isNeed = false;
    	BLFamilyDeviceInfo temp = null;
    	try {
	    	int size = DeviceActivity.bmFamilyDeviceInfo.size();
	    	Log.v("UPDATEKEY", "bmFamilyDeviceInfo size " + size);
			for (int i = 0; i < size; i++) {
				temp = DeviceActivity.bmFamilyDeviceInfo.get(i);
				if (mac.equals(temp.getMac())) {
					Log.v("UPDATEKEY", "compare key");
					Log.v("UPDATEKEY", "bmFamilyDeviceInfo id" + temp.getDid());
					if (!temp.getAeskey().equals(key)) {
						isNeed = true;
						break;
					}
				}
			}
			if (!isNeed) {
				temp = null;
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return temp;
    }
    
    /**
     * An index of -1 appends the status. Any other index inserts it at the position where the
     * matching module was inserted, which keeps the two temp lists parallel.
     */
    private void setDeviceStatus(String did, int status, int index) {
		DeviceStatus deviceStatus = new DeviceStatus();
		deviceStatus.setDeviceDID(did);
		deviceStatus.setDeviceStatus(status);
		if (index == -1) {
			mTmpDeviceStatusList.add(deviceStatus);
		} else {
			mTmpDeviceStatusList.add(index, deviceStatus);
		}
    }

	/**
	 * Gives the owning screen access to the module ListView that findView bound.
	 */
	public ListView getmDeviceList() {
		return mDeviceList;
	}

	/**
	 * Gives the owning screen access to the root layout that findView bound.
	 */
	public LinearLayout getHpdevice_layoutid() {
		return hpdevice_layoutid;
	}
}
