/*
 * Shows the device list screen: family modules in one list, scanned devices that no family has
 * claimed in another, and a side drawer that opens other screens. On each resume a 5-second timer
 * runs initData. On the timer thread it asks the SDK which scanned dids already belong to a
 * family, then on the UI thread it copies the rest into mScanDevice and rebuilds mModList from
 * BLFamilyManager's shown family. SDK and HTTP work runs on FULL_TASK_EXECUTOR or OkHttp threads
 * and posts UI changes back with runOnUiThread. The adapters hold mScanDevice and mModList
 * themselves, so those lists are cleared and refilled in place, never replaced. The static family
 * fields are refreshed from the shown family and read by the click handlers.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.account.BLGetUserInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyConfigedDevicesResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.family.FamilyActivity;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceAction;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceStatus;
import cn.com.talbevel.bldna.activity.scenes.ScenesActivity;
import cn.com.talbevel.bldna.adapter.DeviceAdapter;
import cn.com.talbevel.bldna.adapter.UNRecognizedDeviceAdapter;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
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
import cn.com.talbevel.bldna.utiltools.StatusBarUtils;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设备列表页面
 */
public class DeviceActivityOld extends Activity {

	/**
	 * Media type for the JSON bodies that getDeviceType and getDeviceModel post.
	 */
	public static final MediaType JSONS = MediaType
			.parse("application/json; charset=utf-8");

	// UI
	private BLProgressDialog progressDialog;

	private ImageView leftIV;
	private ImageView rightIV;
	private ListView mDeviceList;
	private LinearLayout leftFamilyRL;
	private LinearLayout aboutRL,versionRL;
	private Button loginOutBTN;
	private ImageView headIV;
	private TextView nameTV;
	private SwipeRefreshLayout mBLPullToRefreshView;
	private DrawerLayout mDrawerLayout;
	private ScrollView sv;
	private RelativeLayout mLeftLayout;
	private DeviceAdapter mDeviceAdapter;
	private LinearLayout linearLayout, leftScene,leftSetRL;

	private Context mContext;

	private Activity activity;

	private BLImageLoaderUtils mImageLoaderUtils;
	/**
	 * Device records of the shown family, reset by initData and updateModuleInfos; a device-row
	 * click searches it by did to build the BLDeviceInfo passed to H5Activity.
	 */
	public static List<BLFamilyDeviceInfo> bmFamilyDeviceInfo;
	/**
	 * Backing list of mDeviceAdapter, holding only modules whose followDev is 1; it must be
	 * changed in place so the adapter keeps seeing it.
	 */
	private List<BLFamilyModuleInfo> mModList = new ArrayList<BLFamilyModuleInfo>();
	/**
	 * Shown family's info; while it is null, rows of the unrecognized list ignore clicks.
	 */
	public static BLFamilyInfo mFamilyInfo;
	/**
	 * Last value of getShowFamily, rewritten on each initData pass and each updateModuleInfos
	 * call.
	 */
	public static BLFamilyAllInfo blFamilyAllInfo;
	private TextView addTV,familyTV,youliTV;
	private View youliView,familyView,buttonView;
	// 未识别
	private ListView mUnrecognizedList;
	private UNRecognizedDeviceAdapter mUnrecognizedAdapter;
	/**
	 * Backing list of mUnrecognizedAdapter; a click position in that list indexes straight into
	 * it.
	 */
	private List<BLDeviceInfo> mScanDevice = new ArrayList<BLDeviceInfo>();
	/**
	 * Written on the timer thread by getUnrecognizedDevice and read on the UI thread in initData,
	 * both under its own lock, as a paused timer's last pass may still run beside the next one's.
	 */
	private List<BLDeviceInfo> filterDevice = new ArrayList<BLDeviceInfo>();
	private List<BLFamilyDeviceInfo> mFamilyDevInfo = new ArrayList<BLFamilyDeviceInfo>();
	/**
	 * A cancelled Timer cannot be scheduled again, so onResume builds a new one each time and
	 * onPause drops it.
	 */
	private Timer mTimer;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView has to run before setListener and initView, because both use the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		// The status bar colour is set only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarUtils
					.setWindowStatusBarColor(DeviceActivityOld.this, R.color.bl_blue_color);
		}
		activity = this;
		mContext = this;
		mImageLoaderUtils = BLImageLoaderUtils.getInstence(mContext);
		findView();
		setListener();
		initView();
		// Starts the async category fetch, which in turn fetches products and saves their icons;
		// the result does not touch this screen's views.
		getDeviceType();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The user's name and avatar are fetched again on every resume, so edits made on other
		// screens appear here.
		refrashUserInfo();
		// Delay 0 and period 5000 ms make the first pass run at once and then every five seconds;
		// TimerTask runs on the timer's own thread, so initData's SDK call stays off the UI
		// thread.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				initData();
			}
		}, 0, 5000);
		// Closes swiped-open rows so a returning user does not see a stale delete button; the
		// last child's index is last minus first visible position.
		for (int i = 0; i <= mDeviceList.getLastVisiblePosition()
				- mDeviceList.getFirstVisiblePosition(); i++) {
			SwipeLayout layout = (SwipeLayout) mDeviceList
					.getChildAt(i);
			layout.close();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops future passes only; a pass already running still finishes and posts its
		// UI update.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * FIND VIEW
	 */
	private void findView() {
		mBLPullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_view);

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		mLeftLayout = (RelativeLayout) findViewById(R.id.left);
		leftIV = (ImageView) findViewById(R.id.title_left);
		rightIV = (ImageView) findViewById(R.id.title_right);
		mDeviceList = (ListView) findViewById(R.id.device_listview);
		mUnrecognizedList = (ListView) findViewById(R.id.unrecognized_device_listview);
		leftFamilyRL = (LinearLayout) findViewById(R.id.device_left_family);
		leftSetRL = (LinearLayout) findViewById(R.id.device_left_set);
		leftScene = (LinearLayout) findViewById(R.id.device_left_scene);
		aboutRL = (LinearLayout) findViewById(R.id.device_left_about);
		versionRL = (LinearLayout) findViewById(R.id.device_left_version);
		loginOutBTN = (Button) findViewById(R.id.device_btn_loginout);

		headIV = (ImageView) findViewById(R.id.device_user_iv_head);
		nameTV = (TextView) findViewById(R.id.device_user_tv_name);
		youliTV = (TextView) findViewById(R.id.device_tv_youli);
		youliView = findViewById(R.id.device_view_youli);
		familyView = findViewById(R.id.device_view_family);
		buttonView = findViewById(R.id.device_view_familybutton);

		familyTV = (TextView) findViewById(R.id.device_tv_family);
		addTV = (TextView) findViewById(R.id.device_tv_add);

		sv = (ScrollView) findViewById(R.id.ScrollView);
		// Starts the scroll view at the top.
		sv.smoothScrollTo(0, 0);

	}
	
	
	/**
	 * Runs off the UI thread; the module list is rebuilt, on the UI thread, only when both the
	 * family-id and family-info requests return status 0.
	 */
	private void onRefreshListView(){
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Family ids have to load before family info is requested; if either status is not
				// 0, the lists are left as they are.
				if (BLFamilyManager.getInstance().requestAllFamilyIdByUserId()
						.getStatus() == 0) {
					if (BLFamilyManager.getInstance().requestAllFamilyInfo()
							.getStatus() == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								updateModuleInfos();
								if(mModList.size() == 0){
		                     		familyTV.setVisibility(View.GONE);
		                     	}else{
		                     		familyTV.setVisibility(View.VISIBLE);
		                     	}
								mDeviceAdapter.notifyDataSetChanged();
	
							}
						});
						// Runs on the worker thread right after the UI update is posted, so it may
						// finish before or after the list redraws.
						BLFamilyManager.getInstance().addFamilyDevice(DeviceActivityOld.this);
					}
				}
				// The refresh spinner stops whether or not the requests succeeded.
				runOnUiThread(new Runnable() {
					public void run() {
						mBLPullToRefreshView.setRefreshing(false);
					}
				});
			}
		});
	}

	private void setListener() {

		mBLPullToRefreshView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						onRefreshListView();
					}
				});

		// The refresh spinner cycles through these four colours.
		mBLPullToRefreshView.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		versionRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceActivityOld.this, AppVersionActivity.class);
				startActivity(intent);
			}
		});
		
		aboutRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceActivityOld.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		loginOutBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the saved password before opening the login screen keeps that screen
				// from reusing it; finish takes this screen off the back stack.
				BLSettingUtils.getInstance().setLoginSavePassword("");
				Intent intent = new Intent();
				intent.setClass(DeviceActivityOld.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		leftScene.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceActivityOld.this, ScenesActivity.class);
				startActivity(intent);
			}
		});
		leftSetRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceActivityOld.this, UserSetActivity.class);
				startActivity(intent);
			}
		});
		mUnrecognizedList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Binding needs a target family, so clicks do nothing until initData or
						// updateModuleInfos has set mFamilyInfo.
						if (mFamilyInfo != null) {
							dialog(mScanDevice.get(position));
						}

					}
				});
		leftFamilyRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceActivityOld.this, FamilyActivity.class);
				startActivity(intent);
			}
		});
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Closes any swiped-open row before leaving the screen.
				for (int i = 0; i <= mDeviceList.getLastVisiblePosition()
						- mDeviceList.getFirstVisiblePosition(); i++) {
					SwipeLayout layout = (SwipeLayout) mDeviceList
							.getChildAt(i);
					layout.close();
				}
				PowerSevenApplication.FULL_TASK_EXECUTOR
						.execute(new Runnable() {
							public void run() {
								// Copies each field of the family device whose did equals the
								// clicked module's first device did. If several match, the last
								// one wins; if none match, the object keeps its default fields.
								BLDeviceInfo device = new BLDeviceInfo();
								for (int i = 0; i < bmFamilyDeviceInfo.size(); i++) {
									if (mModList.get(position).getModuleDevs()
											.get(0).getDid()
											.equals(bmFamilyDeviceInfo.get(i).getDid())) {
										device.setDid(bmFamilyDeviceInfo.get(i)
												.getDid());
										device.setId(bmFamilyDeviceInfo.get(i)
												.getTerminalId());
										device.setLock(bmFamilyDeviceInfo.get(i)
												.isLock());
										device.setName(bmFamilyDeviceInfo.get(i)
												.getName());
										device.setPassword(bmFamilyDeviceInfo
												.get(i).getPassword());
										device.setPid(bmFamilyDeviceInfo.get(i)
												.getPid());
										device.setMac(bmFamilyDeviceInfo.get(i)
												.getMac());
										device.setKey(bmFamilyDeviceInfo.get(i)
												.getAeskey());
										device.setDeviceType(bmFamilyDeviceInfo
												.get(i).getType());
									}
								}
								// The H5 screen opens only when both the control script and the H5
								// folder for this pid exist in local storage. Otherwise a toast is
								// posted to the UI thread.
								String sriptPath = BLStorageUtils
										.getScriptAbsolutePath(device.getPid());
								String h5Path = BLStorageUtils
										.getH5Folder(device.getPid());
								File sriptFile = new File(sriptPath);
								File h5File = new File(h5Path);
								if (sriptFile.exists() && h5File.exists()) {
									Intent intent = new Intent();
									intent.putExtra("INTENT_DEVICE", device);
									intent.putExtra("INTENT_NAME", mModList
											.get(position).getName());
									intent.setClass(DeviceActivityOld.this,
											H5Activity.class);
									startActivity(intent);
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplication(),
													R.string.BL_LATER, Toast.LENGTH_SHORT)
													.show();
										}
									});
								}
							}
						});
			}
		});
		// The add button starts a family refresh and opens the device-type screen at the same
		// time; the refresh keeps running in the background.
		rightIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRefreshListView();
				startActivity(new Intent(DeviceActivityOld.this, DeviceTypeActivity.class));
			}
		});
		// Toggles the drawer on each tap.
		leftIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mLeftLayout)) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(mLeftLayout);
				}
			}
		});
	}

	private void initView() {
		// The adapter gets mModList itself plus empty status and action lists, so later in-place
		// changes to mModList show up after notifyDataSetChanged.
		mDeviceAdapter = new DeviceAdapter(activity, mModList, new ArrayList<DeviceStatus>(), new ArrayList<DeviceAction>());
		// Single mode lets only one row be swiped open at a time.
		mDeviceAdapter.setMode(Attributes.Mode.Single);
		mDeviceList.setAdapter(mDeviceAdapter);
		mDeviceAdapter.notifyDataSetInvalidated();

		// The adapter's callback deletes a module from the family. progressDialog is a shared
		// field that dialog() also sets, and it is dismissed on the UI thread once the result
		// arrives.
		mDeviceAdapter.setListener(new DeviceAdapter.OnListener() {

			public void onItemClick(final BLFamilyModuleInfo blFamilyModuleInfo) {
				progressDialog = BLProgressDialog.createDialog(
						DeviceActivityOld.this, null);
				progressDialog.show();
				PowerSevenApplication.FULL_TASK_EXECUTOR
						.execute(new Runnable() {
							public void run() {
								final BLModuleControlResult blModuleControlResult = BLFamilyManager
										.getInstance().deleteModByFamily(
												blFamilyModuleInfo);
								Log.e("shmshmshm",
										"blModuleControlResult = "
												+ JSON.toJSONString(blModuleControlResult));
								runOnUiThread(new Runnable() {
									public void run() {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// Status 0 rebuilds the module list and toasts success.
										// -2014 and -2007 open refrashdialog with their own
										// strings so the user can reload. Any other status is
										// shown through BLHttpErrCode.
										if (blModuleControlResult.getStatus() == 0) {
											updateModuleInfos();
											mDeviceAdapter
													.notifyDataSetChanged();
											if(mModList.size() == 0){
					                     		familyTV.setVisibility(View.GONE);
					                     	}else{
					                     		familyTV.setVisibility(View.VISIBLE);
					                     	}
											Toast.makeText(
													getApplicationContext(),
													R.string.BL_deldev_success,
													Toast.LENGTH_SHORT).show();
										} else if (blModuleControlResult.getStatus() == -2014) {
											refrashdialog(mContext
													.getString(R.string.BL_2014));
										} else if (blModuleControlResult.getStatus() == -2007) {
											refrashdialog(mContext
													.getString(R.string.BL_2007));
										}else{
											Toast.makeText(
													getApplicationContext(),
													BLHttpErrCode.getErrorMsg(
															DeviceActivityOld.this,
															blModuleControlResult
																	.getStatus(),
															blModuleControlResult
																	.getMsg()),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
			}
		});

		// mScanDevice is still empty here, so the four unrecognized-section views start hidden;
		// initData later toggles only youliTV.
		mUnrecognizedAdapter = new UNRecognizedDeviceAdapter(activity,
				mScanDevice);
		mUnrecognizedList.setAdapter(mUnrecognizedAdapter);
		mUnrecognizedAdapter.notifyDataSetInvalidated();
		if(mScanDevice.size() == 0){
			youliTV.setVisibility(View.GONE);
			youliView.setVisibility(View.GONE);
			familyView.setVisibility(View.GONE);
			buttonView.setVisibility(View.GONE);
		}else{
			youliTV.setVisibility(View.VISIBLE);
			youliView.setVisibility(View.VISIBLE);
			familyView.setVisibility(View.VISIBLE);
			buttonView.setVisibility(View.VISIBLE);
		}
	}
	
	private void refrashUserInfo(){
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The SDK takes a list of user ids; here it holds only the saved id of the
				// signed-in user.
				List<String> datas = new ArrayList<String>();
				datas.add(BLSettingUtils.getInstance().getUserId());
				
				final BLGetUserInfoResult blGetUserInfoResult = BLLet.Account.getUserInfo(datas);
				Log.e("shmshmshm", "blGetUserInfoResult = " + JSON.toJSONString(blGetUserInfoResult));
				runOnUiThread(new Runnable() {
					public void run() {
						// Only error 0 updates the drawer header, using the first info entry. The
						// avatar loads only when its icon URL is not empty, so an empty icon keeps
						// the default image.
						if(blGetUserInfoResult.getError() == 0){
							nameTV.setText(blGetUserInfoResult.getInfo().get(0).getNickname());
							if(!blGetUserInfoResult.getInfo().get(0).getIcon().isEmpty()){
								mImageLoaderUtils.displayImage(blGetUserInfoResult.getInfo().get(0).getIcon(), headIV, null);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Runs on the timer thread and writes its result only into filterDevice, which initData copies
	 * on the UI thread.
	 */
	private void getUnrecognizedDevice() {
		List<BLDeviceInfo> appList = PowerSevenApplication.scanDeviceList;
		List<String> devList = new ArrayList<String>();
		for (int j = 0; j < appList.size(); j++) {
			devList.add(appList.get(j).getDid());
		}
		// The SDK replies with the subset of the given dids that are already configured in some
		// family.
		BLFamilyConfigedDevicesResult devResult = BLLet.Family.chargeDevicesHavaFamilyConfiged(devList);
		synchronized (filterDevice) {
			// Keeps the scanned devices whose did is not in the reply. Example: scanned A, B, C
			// and reply [B] gives A and C. A non-zero status empties the list, so the unrecognized
			// section clears until a later pass succeeds.
			if (devResult.getStatus() == 0) {
				filterDevice.clear();
				for (int i = 0; i < appList.size(); i++) {
					boolean isequals = false;
					for (int j = 0; j < devResult.getDidList().size(); j++) {
						if (PowerSevenApplication.scanDeviceList.get(i).getDid()
								.equals(devResult.getDidList().get(j))) {
							isequals = true;
						}
					}
					if (!isequals) {
						filterDevice.add(PowerSevenApplication.scanDeviceList.get(i));
					}
				}
			} else {
				filterDevice.clear();
			}
		}
	}

	private void initData() {
		// The SDK query runs on the calling timer thread; only the view work below is posted to
		// the UI thread.
		getUnrecognizedDevice();
		runOnUiThread(new Runnable() {
			public void run() {
				// Copied under the same lock that getUnrecognizedDevice writes under, so the UI
				// never sees a half-filled list.
				synchronized (filterDevice) {
					mScanDevice.clear();
					mScanDevice.addAll(filterDevice);
				}
				mUnrecognizedAdapter.notifyDataSetChanged();
				if(mScanDevice.size() == 0){
					youliTV.setVisibility(View.GONE);
				}else{
					youliTV.setVisibility(View.VISIBLE);
				}

				blFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
				// With no shown family, the module list, its labels and the add hint stay as they
				// were.
				if (blFamilyAllInfo != null) {
					mFamilyInfo = blFamilyAllInfo.getFamilyInfo();
					bmFamilyDeviceInfo = blFamilyAllInfo.getDeviceInfos();
					// Removes type-4 modules from the shown family's own module list. The i--
					// re-checks the slot a removal has shifted into: types [4, 4, 1] remove index
					// 0, check index 0 again, remove it, and keep the 1.
					for (int i = 0; i < blFamilyAllInfo.getModuleInfos().size(); i++) {
						if(blFamilyAllInfo.getModuleInfos().get(i).getModuleType() == 4){
							blFamilyAllInfo.getModuleInfos().remove(
									blFamilyAllInfo.getModuleInfos().get(i));
							// 删除后下一个元素移到当前位置，需重新检查
							i--;
						}
					}
					updateModuleInfos();
					if(mModList.size() == 0){
		         		familyTV.setVisibility(View.GONE);
		         	}else{
		         		familyTV.setVisibility(View.VISIBLE);
		         	}
					// The add hint shows only when both the unrecognized list and the module list
					// are empty.
					if(mScanDevice.size() == 0 && mModList.size() == 0){
						addTV.setVisibility(View.VISIBLE);
					}else{
						addTV.setVisibility(View.GONE);
					}
					
					mDeviceAdapter.notifyDataSetChanged();

				}
			}
		});

	}

	/**
	 * Uses reflection to reach DrawerLayout's private left ViewDragHelper and its edge size, then
	 * raises the edge to the larger of the current size and that share of the screen width.
	 * Example: 1080 px wide with 0.3 gives 324, replacing an edge of 40. A missing field or access
	 * error leaves the edge unchanged.
	 */
	private void setDrawerLeftEdgeSize(Activity activity,
			DrawerLayout drawerLayout, float displayWidthPercentage) {
		if (activity == null || drawerLayout == null)
			return;
		try {
			Field leftDraggerField = drawerLayout.getClass().getDeclaredField(
					"mLeftDragger");
			leftDraggerField.setAccessible(true);
			ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField
					.get(drawerLayout);
			Field edgeSizeField = leftDragger.getClass().getDeclaredField(
					"mEdgeSize");
			edgeSizeField.setAccessible(true);
			int edgeSize = edgeSizeField.getInt(leftDragger);
			Point displaySize = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
			edgeSizeField.setInt(leftDragger,
					Math.max(edgeSize,
							(int) (displaySize.x * displayWidthPercentage)));
		} catch (NoSuchFieldException e) {
			// ignore
		} catch (IllegalArgumentException e) {
			// ignore
		} catch (IllegalAccessException e) {
			// ignore
		}
	}
		
	/**
	 * Asks the user to confirm binding a scanned device to the current family. On confirm it
	 * checks the device again and then adds it on a worker thread.
	 */
	private void dialog(final BLDeviceInfo mDevice) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(R.string.BL_WARNING);
		builder.setMessage(R.string.BL_BAND_DEV2USER);
		builder.setPositiveButton(R.string.BL_SURE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						progressDialog = BLProgressDialog
								.createDialog(DeviceActivityOld.this, null);
						progressDialog.show();
						PowerSevenApplication.FULL_TASK_EXECUTOR
								.execute(new Runnable() {
									public void run() {
										// The did is checked again right before adding, because
										// another client may have claimed the device since the
										// last timer pass.
										List<String> dids = new ArrayList<String>();
										dids.add(mDevice.getDid());
										final BLFamilyConfigedDevicesResult blFamilyConfigedDevicesResult = BLLet.Family
												.chargeDevicesHavaFamilyConfiged(dids);
										if (blFamilyConfigedDevicesResult
												.getStatus() == 0) {
											// A non-empty reply means the device already has a
											// family, so no add is attempted.
											if (blFamilyConfigedDevicesResult
													.getDidList().size() > 0) {
												runOnUiThread(new Runnable() {
													public void run() {
														if (progressDialog
																.isShowing()) {
															progressDialog
																	.dismiss();
														}
														Toast.makeText(
																getApplicationContext(),
																R.string.device_has_join_family,
																Toast.LENGTH_SHORT)
																.show();
													}
												});
												
											} else {
												// The add runs on this worker thread; all results go
												// back to the UI thread below.
												final BLModuleControlResult mBLModuleControlResult = BLFamilyManager
														.getInstance()
														.addModByFamily(mDevice);
												runOnUiThread(new Runnable() {
													public void run() {
														if (progressDialog
																.isShowing()) {
															progressDialog
																	.dismiss();
														}
														if (mBLModuleControlResult
																.getStatus() == 0) {
															// Drops the device from the unrecognized list at
															// once; the next timer pass recomputes that list
															// from the scan anyway.
															mScanDevice
																	.remove(mDevice);
															mUnrecognizedAdapter
																	.notifyDataSetChanged();
															updateModuleInfos();
															mDeviceAdapter
																	.notifyDataSetChanged();
															if(mModList.size() == 0){
									                     		familyTV.setVisibility(View.GONE);
									                     	}else{
									                     		familyTV.setVisibility(View.VISIBLE);
									                     	}
															Toast.makeText(
																	getApplicationContext(),
																	R.string.BL_adddev_success,
																	Toast.LENGTH_SHORT)
																	.show();
														} else if (mBLModuleControlResult.getStatus() == -2014) {
															// These two statuses lead to the same reload prompt
															// as a module delete.
															refrashdialog(mContext
																	.getString(R.string.BL_2014));
														} else if (mBLModuleControlResult.getStatus() == -2007) {
															refrashdialog(mContext
																	.getString(R.string.BL_2007));
														} else {
															Toast.makeText(
																	getApplicationContext(),
																	BLHttpErrCode
																			.getErrorMsg(
																					DeviceActivityOld.this,
																					mBLModuleControlResult
																							.getStatus(),
																					mBLModuleControlResult
																							.getMsg()),
																	Toast.LENGTH_SHORT)
																	.show();
														}

													}
												});
											}
										} else {
											// A failed check reports its status and message
											// through BLHttpErrCode; nothing is added.
											runOnUiThread(new Runnable() {
												public void run() {
													if (progressDialog
															.isShowing()) {
														progressDialog.dismiss();
													}
													Toast.makeText(
															getApplicationContext(),
															BLHttpErrCode
																	.getErrorMsg(
																			DeviceActivityOld.this,
																			blFamilyConfigedDevicesResult
																					.getStatus(),
																			blFamilyConfigedDevicesResult
																					.getMsg()),
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}

									}
								});

					}
				});
		// Cancel only closes the dialog; no request is made.
		builder.setNegativeButton(R.string.BL_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void refrashdialog(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(R.string.BL_WARNING);
		// The prompt is the status-specific text followed by the shared is_update question.
		builder.setMessage(s+mContext.getString(R.string.is_update));
		builder.setPositiveButton(R.string.BL_SURE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Posting to the refresh view shows the spinner before the reload starts;
						// onRefreshListView turns it off when it ends.
						mBLPullToRefreshView.post(new Runnable() {
							public void run() {
								mBLPullToRefreshView.setRefreshing(true);
								onRefreshListView();
							}
						});
					}
				});
		builder.setNegativeButton(R.string.BL_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. Example: a press at 10000 ms with exitTime 0
			// shows the toast and stores 10000; a press at 11500 ms differs by 1500, so the
			// activity finishes and the process ends.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exit_program,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default handler never closes the screen
			// on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 根据产品分类获取设备产品型号并保存图标
	 * @param categoryid
	 */
	private void getDeviceModel(String categoryid){
		// Builds the product-list query for one category, using language "ch", locale "china",
		// system "android" and the OEM channel id. It is posted with the user id and licence id as
		// headers.
		final CategoryData mCategoryData  = new CategoryData();
		Queryinfo queryinfo = new Queryinfo();
		queryinfo.setLanguage("ch");
		queryinfo.setLicenseid(OEMInfo.ChannelID);
		queryinfo.setLocate("china");
		queryinfo.setSystem("android");
		mCategoryData.setQueryinfo(queryinfo);
		mCategoryData.setCategoryid(categoryid);
		RequestBody body = RequestBody.create(JSONS, JSON.toJSONString(mCategoryData));
		Request request = new Request.Builder().url(BLConstants.GET_PRODUCT_LIST)
		        .addHeader("UserId", BLSettingUtils.getInstance().getUserId()).addHeader("licenseid", OEMInfo.ChannelID)
		        .post(body).build();
		Call call = PowerSevenApplication.okHttpClient.newCall(request);
		// enqueue runs the callback on an OkHttp worker thread; a failed request is dropped and
		// saves no icons.
		call.enqueue(new Callback() {
		    @Override
		    public void onFailure(Call call, IOException e) {
		    	
		    }
		    @Override
		    public void onResponse(Call call, Response response) throws IOException {
		    	// The response body can be read only once, so it is kept as a string for both
		    	// logging and parsing.
		    	String result = response.body().string();
		    	Log.e("shmshmshm", "result = "+result);
		    	// Only status 0 stores icons; the stored result is logged per product. A reply that
		    	// cannot be parsed is dropped silently.
		    	try {
		    		ProductListData mProductListData = new Gson().fromJson(result, ProductListData.class);
		    		if(mProductListData.getStatus() == 0){
		    			for(int i = 0 ; i < mProductListData.getProductlist().size() ; i++){
		    				boolean isSuccess = BLSettingUtils
									.getInstance()
									.setDeviceIcon(
											mProductListData.getProductlist().get(i).getPid(),mProductListData.getProductlist().get(i).getShortcuticon());
		    				Log.e("shmshmshm", "isSuccess = "+isSuccess);
		    			}
		    		}
				} catch (Exception e) {
				}
		    	
		    }
		});
	}
	
	/**
	 * 获取设备分类列表，并逐个获取各分类的产品型号
	 */
	private void getDeviceType(){
		// Builds the category query under the fixed parent category id, with language "en". Unlike
		// the product query, it adds locale and language headers.
		final CategoryData mCategoryData  = new CategoryData();
		Queryinfo queryinfo = new Queryinfo();
		queryinfo.setLanguage("en");
		queryinfo.setLicenseid(OEMInfo.ChannelID);
		queryinfo.setLocate("china");
		queryinfo.setSystem("android");
		mCategoryData.setQueryinfo(queryinfo);
		mCategoryData.setPricategoryid("00000001");
		RequestBody body = RequestBody.create(JSONS, JSON.toJSONString(mCategoryData));
		Request request = new Request.Builder().url(BLConstants.GET_CATEGORYLIST_LIST)
		        .addHeader("UserId", BLSettingUtils.getInstance().getUserId()).addHeader("licenseid", OEMInfo.ChannelID)
		        .addHeader("locate", "english").addHeader("language", "en")
		        .post(body).build();
		// The callback runs on an OkHttp thread. A failed request, a non-zero status or a reply
		// that cannot be parsed is dropped silently.
		Call call = PowerSevenApplication.okHttpClient.newCall(request);
		call.enqueue(new Callback() {
		    @Override
		    public void onFailure(Call call, IOException e) {
		    	
		    }
		    @Override
		    public void onResponse(Call call, Response response) throws IOException {
		    	String result = response.body().string();
		    	Log.e("shmshmshm", "result = "+result);
		    	
		    	try {
		    		BLCategoryList mAllDeviceList = new Gson().fromJson(result, BLCategoryList.class);
		    		if(mAllDeviceList.getStatus() == 0){
		    			// Sends one product request per category, so N categories lead to N more
		    			// async calls that may finish in any order.
		    			for(int i = 0 ; i < mAllDeviceList.getCategorylist().size() ; i++){
		    				getDeviceModel(mAllDeviceList.getCategorylist().get(i).getCategoryid());
		    			}
		    		}
				} catch (Exception e) {
				}
		    }
		});
	}
	
	/**
	 * 更新Module信息
	 */
	private void updateModuleInfos() {
		// Also refreshes the static family fields, so click handlers read the same shown family as
		// the list.
		blFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
		if (blFamilyAllInfo != null) {
			mFamilyInfo = blFamilyAllInfo.getFamilyInfo();
			bmFamilyDeviceInfo = blFamilyAllInfo.getDeviceInfos();
			// Keeps only modules whose followDev is 1; followDev values [1, 0, 1] give two rows.
			// The list is built first and then swapped into mModList in place, so the adapter
			// keeps its reference.
			List<BLFamilyModuleInfo> list = new ArrayList<BLFamilyModuleInfo>();
			for (int i = 0; i < BLFamilyManager.getInstance().getShowFamily().getModuleInfos()
					.size(); i++) {
				if (blFamilyAllInfo.getModuleInfos().get(i).getFollowDev() == 1) {
					list.add(blFamilyAllInfo.getModuleInfos().get(i));
				}
			}
			mModList.clear();
			mModList.addAll(list);
		}
	}

	
}
