/*
 * Finds a newly configured device on the local network and binds it into the user's family under a
 * name the user enters. onCreate reads the target IP, PID and family flag from the intent and
 * starts a Timer that polls the shared allDeviceList every 3 seconds for a device whose LAN
 * address matches that IP. A supported match is paired and checked against the family service, and
 * then the name field and confirm buttons are revealed on the UI thread. An unsupported PID, or no
 * match within about 90 seconds, shows an error panel instead. Confirming validates the name,
 * checks it for duplicates on the shared executor, re-registers the device and adds it as a family
 * module, then opens the voice-control wizard and closes the setup screens.
 */
package cn.com.talbevel.bldna.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.family.BLFamilyConfigedDevicesResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.mainview.handler.ModuleHandler;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.utiltools.CharacterUtils;
import cn.com.talbevel.bldna.utiltools.EmojiFilter;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigJoinFamilyActivity extends TitleActivity {

	private TextView  oneTV;
	private TextView  twoTV;
	private Button yesBTN;
	private Button noBTN;
	private BLDNADevice blDNADevice;
	private BLProgressDialog progressDialog;
	private RelativeLayout activity_config_join_family;
	private RelativeLayout activity_cjf_contectdevcierl;    
    private RelativeLayout config_devicenamerl; // 设置设备名称输入框区域
	private TextView config_tv_setname_tips;
	private TextView config_tv_devicename;
	/**
	 * Polling timer. It is null when no search is running, and getTimerTask relies on that to
	 * avoid scheduling a second one.
	 */
	private Timer timer;
	/**
	 * Number of 3-second polls done so far; the search gives up once it reaches 30.
	 */
	private int time = 0;
	/**
	 * Only the part of a device's LAN address before the first '@' is compared with this value.
	 */
	private String mIP = "";
	private String mPID = "";
	/**
	 * Set true when a search starts and false at the first supported match; nothing in this class
	 * reads it.
	 */
	private boolean isFirst;
    // 控制是否显示设置名称
	private boolean isNeedMname = true;
	/**
	 * 0 when the device is not yet configured in any family, 1 when the family service reports it
	 * already is. Starts from the intent extra (default 0), and showViewValue uses it to choose
	 * the prompt text.
	 */
	private int family;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_join_family);
		setTitleText(R.string.BL_Binding_Device);
		setLeftBack();
		findView();
		setListener();
	    mIP = getIntent().getStringExtra("IP");
	    mPID = getIntent().getStringExtra("INTENT_PID"); // 得到要设置的设备的PID
	    family = getIntent().getIntExtra("INTENT_FAMILY", 0);
	    
		initView();
		// The intent extras must be read before this call, because the first poll runs immediately
		// (delay 0) and compares against mIP.
		getTimerTask();
	}

	private void initView() {
        progressDialog = BLProgressDialog.createDialog(this,null);
		yesBTN.setText(R.string.BL_congig_tt5);
		noBTN.setText(R.string.BL_congig_tt6);
	}

	/**
	 * Switches from the searching panel to the confirmation panel. With family 0 only the
	 * bind-to-user prompt is shown; otherwise the second line is shown as well.
	 */
	private void showViewValue() {
         activity_config_join_family.setVisibility(View.VISIBLE);
         activity_cjf_contectdevcierl.setVisibility(View.GONE);
		 if (family == 0) {
			 oneTV.setText(R.string.BL_BAND_DEV2USER);
			 twoTV.setVisibility(View.GONE);
		  }else {
			 oneTV.setText(R.string.BL_congig_tt0new);
			 twoTV.setVisibility(View.VISIBLE);
		  }
	}
	
	/**
	 * Replaces the panel with a single message and hides both buttons and the name field, so
	 * nothing can be confirmed afterwards. Used for unsupported devices and timeouts.
	 */
	private void showErrorView(String errStr) {
	    activity_config_join_family.setVisibility(View.VISIBLE);
	    activity_cjf_contectdevcierl.setVisibility(View.GONE);
	    config_devicenamerl.setVisibility(View.GONE);
	    oneTV.setText(errStr);
	    twoTV.setVisibility(View.GONE);
	    oneTV.setVisibility(View.VISIBLE);
	    yesBTN.setVisibility(View.GONE);
	    noBTN.setVisibility(View.GONE);
	}

	/**
	 * Besides binding views, sets the starting state: the searching panel is visible, and the name
	 * field and all prompt controls stay hidden until a device is found.
	 */
	private void findView() {
		oneTV = (TextView) findViewById(R.id.config_tv_join_one);
		twoTV = (TextView) findViewById(R.id.config_tv_join_two);
		yesBTN = (Button) findViewById(R.id.config_btn_join_yes);
		noBTN = (Button) findViewById(R.id.config_btn_join_no);
		config_devicenamerl = (RelativeLayout) findViewById(R.id.config_devicenamerl);
		config_tv_setname_tips = (TextView) findViewById(R.id.config_tv_setname_tips);
		config_tv_devicename = (EditText) findViewById(R.id.config_tv_devicename);
		
		
		activity_config_join_family = (RelativeLayout) findViewById(R.id.activity_config_join_family);
		activity_cjf_contectdevcierl = (RelativeLayout) findViewById(R.id.activity_cjf_contectdevcierl);
		activity_cjf_contectdevcierl.setVisibility(View.VISIBLE);
		config_devicenamerl.setVisibility(View.GONE);
		showVisibility(View.GONE);
	}
	
	/***
     * 显示确实加入之前显示
     */
    private void showVisibility(int visibility) {
    	// The name input area follows the same visibility only when isNeedMname is set.
    	oneTV.setVisibility(visibility);
		twoTV.setVisibility(visibility);
		yesBTN.setVisibility(visibility);
		noBTN.setVisibility(visibility);
		if (isNeedMname) {
		    config_devicenamerl.setVisibility(visibility);
		}
    }
	
	private void setListener() {

		yesBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Only validation and a background name check start here; the binding itself
	            // happens later on the executor.
	            addModule();
			}
		});
		// Declining closes this screen and the setup screens before it.
		// DeviceTypeActivity.activity is the only one checked for null, so the other static
		// references must be set when this is pressed.
		noBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceModelActivity.activity.finish();
	            if(DeviceTypeActivity.activity!=null){
	            	DeviceTypeActivity.activity.finish();
				}
				ConfigInstructionActivity.activity.finish();
				ConfigDeviceActivity.activity.finish();
				ConfigJoinFamilyActivity.this.finish();
			}
		});
	}
	
	/**
	 * Called from the executor when the name check did not return MH_UNEXIST. It dismisses the
	 * progress dialog on the UI thread and shows a toast for the three known statuses; any other
	 * status just closes the dialog.
	 */
	private void modifyModuleHandler(final int status) {
	    runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
    	            progressDialog.dismiss();
    	        }
                if(status==ModuleHandler.MH_EXISTDEVICE){
    	            Toast.makeText(ConfigJoinFamilyActivity.this, R.string.BL_deviceName_exists, Toast.LENGTH_SHORT).show();
    	        }else if(status==ModuleHandler.MH_EXISTSENCE){
    	            Toast.makeText(ConfigJoinFamilyActivity.this, R.string.BL_SenceName_exists, Toast.LENGTH_SHORT).show();
    	        }else if(status == ModuleHandler.MH_GETEXCEPTION) { // 查询出错，需要请弹出提示语提示用户注意
    	            Toast.makeText(ConfigJoinFamilyActivity.this, R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
    	        }
            }
	    });
	}
	
	/**
     * 用设置的名字把设备添加到全家福
     */
    private void modifyModuleFromFamily(String newName) {
        // Runs on the executor thread. The device is first taken out of the scan list, the SDK and
        // allDeviceList, then added back to the SDK below, so only one copy stays registered.
        updateDevice();
        // The module record copies the paired device's fields, but takes the user's entered name
        // instead of the device's own.
        BLDeviceInfo mBLDeviceInfo = new BLDeviceInfo();
        mBLDeviceInfo.setDeviceType(blDNADevice.getType());
        mBLDeviceInfo.setKey(blDNADevice.getKey());
        mBLDeviceInfo.setMac(blDNADevice.getMac());
        mBLDeviceInfo.setDid(blDNADevice.getDid());
        mBLDeviceInfo.setExtend(blDNADevice.getExtend());
        mBLDeviceInfo.setId(blDNADevice.getId());
        mBLDeviceInfo.setLock(blDNADevice.isLock());
        mBLDeviceInfo.setName(newName);
        mBLDeviceInfo.setPassword(blDNADevice.getPassword());
        mBLDeviceInfo.setPid(blDNADevice.getPid());
        mBLDeviceInfo.setPassword(blDNADevice.getPassword());
        BLLet.Controller.addDevice(blDNADevice);
        final BLModuleControlResult mBLModuleControlResult = BLFamilyManager.getInstance().addModByFamily(mBLDeviceInfo);
        Log.e("shmshmshm", "mBLModuleControlResult = " + JSON.toJSONString(mBLModuleControlResult));
        
        // 添加失败则再请求一次
        if (mBLModuleControlResult.getStatus() != 0) {
            // A non-zero status triggers exactly one more attempt with the same record, and
            // whatever that second call returns goes to addFinish.
            final BLModuleControlResult mBLModuleControlResult2 = BLFamilyManager.getInstance().addModByFamily(mBLDeviceInfo);
            addFinish(mBLModuleControlResult2);
        } else {
            addFinish(mBLModuleControlResult);
        }
    }
    
    private void keyISSame() {

    }

	/**
	 * Rejects an empty, emoji-containing or special-character name with a toast before any network
	 * work. For example, "  " trims to "" and stops at the first check.
	 */
	private void addModule() {
	    final String deviceName = config_tv_devicename.getText().toString().trim();
        if (deviceName.equals("")) {
            Toast.makeText(this,R.string.BL_enter_deviceName, Toast.LENGTH_SHORT).show();
            return;
        } else if (EmojiFilter.containsEmoji(deviceName)) {
            Toast.makeText(this,R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
            return;
        } else if(CharacterUtils.isExistSpecialCharacters(deviceName)){
            Toast.makeText(this,R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
     // 判断全家福名字被占用了。
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
	      @Override
		  public void run() {
	        // Runs on FULL_TASK_EXECUTOR, off the UI thread. Only MH_UNEXIST lets the bind
	        // proceed; any other status goes to modifyModuleHandler.
	        final int status = ModuleHandler.getInstance().isExistModuleName(deviceName);
	        if (status == ModuleHandler.MH_UNEXIST) {
	            modifyModuleFromFamily(deviceName);
	        } else {
	            modifyModuleHandler(status);
	        }
          }
       });
	}
	
	/**
	 * Renames the show family's module whose first device has the given record's did to the
	 * entered name, and sends the change with the family version from
	 * DeviceActivity.blFamilyAllInfo. Returns null when isNeedMname is false, when there is no
	 * show family, or when no module matches. Modules with a null device list are skipped.
	 */
	private BLModuleControlResult bindSuccessfully(BLDeviceInfo mBLDeviceInfo) {
		boolean isloop = false;
		BLFamilyModuleInfo bFamilyModuleInfo = null;
		BLModuleControlResult mBLModuleControlResult = null;
        if (isNeedMname) {	    
			BLFamilyAllInfo mBLFamilyAllInfo = BLFamilyManager.getInstance().getShowFamily();
			if (mBLFamilyAllInfo != null) {
				for (int i = 0; i < mBLFamilyAllInfo.getModuleInfos().size(); i++) {
					bFamilyModuleInfo = mBLFamilyAllInfo.getModuleInfos().get(i);
					if (bFamilyModuleInfo.getModuleDevs() != null) {
						if (bFamilyModuleInfo.getModuleDevs().get(0).getDid().equals(mBLDeviceInfo.getDid())) {
							// isloop records the match, because bFamilyModuleInfo still holds the
							// last module examined when the loop ends without one.
							isloop = true;
							break;
						}
					}
				}
				if (isloop) { // 做了修改名字的操作
					bFamilyModuleInfo.setName(config_tv_devicename.getText().toString().trim());
					mBLModuleControlResult = BLLet.Family.modifyModuleFromFamily(bFamilyModuleInfo, bFamilyModuleInfo.getFamilyId(), DeviceActivity.blFamilyAllInfo.getFamilyInfo().getFamilyVersion());
				} 
			}
        } 
        return mBLModuleControlResult;
	}
	
	/**
     * 添加设备完成
     */
    private void addFinish(final BLModuleControlResult mBLModuleControlResult) {
		// Result handling is posted to the UI thread because the callers run on the executor.
		// Status 0 opens the voice-control wizard and finishes the earlier setup screens and this
		// one; any other status only shows a failure toast and leaves the form open for another
		// try.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (mBLModuleControlResult.getStatus() == 0) {
					Toast.makeText(ConfigJoinFamilyActivity.this.getApplicationContext(), R.string.BL_band_success, Toast.LENGTH_SHORT).show();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					launchVCWActivity();
					DeviceModelActivity.activity.finish();
					if(DeviceTypeActivity.activity!=null){
						DeviceTypeActivity.activity.finish();
					}
					ConfigInstructionActivity.activity.finish();
					ConfigDeviceActivity.activity.finish();
					ConfigJoinFamilyActivity.this.finish();
				} else {
					Toast.makeText(ConfigJoinFamilyActivity.this.getApplicationContext(), R.string.BL_band_failure, Toast.LENGTH_SHORT).show();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});
    }
    
    // 请求全家福信息。
    private void requestAllFamilyInfo() {
        // Refreshes all family data in the background and calls initShowFamily only when the
        // request returns status 0.
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (BLFamilyManager.getInstance().requestAllFamilyInfo().getStatus() == 0) {
                    BLFamilyManager.getInstance().initShowFamily();
                }
            }
        });
    }
    
    /**
     * 显示向导Activity
     */
    private void launchVCWActivity() {
        Intent intent = new Intent(this, VoiceControlWizardActivity.class);
        startActivity(intent);
    }
    
 // 从全局设备中删除该设备(因为设备不能有两份在内存中，之后会重新添加到内存中)
    private void updateDevice(){
        // The index is decremented after each removal, so the element shifted into slot i is
        // checked too. Every entry with this did is removed, not just the first.
        for (int i = 0; i < PowerSevenApplication.scanDeviceList.size(); i++) {
            if(PowerSevenApplication.scanDeviceList.get(i).getDid().equals(blDNADevice.getDid())){
                PowerSevenApplication.scanDeviceList.remove(i--);
            }
        }
    	BLLet.Controller.removeDevice(blDNADevice.getDid());
		// This removal goes by object equality, not by did like the loop above.
		PowerSevenApplication.allDeviceList.remove(blDNADevice);
    }
    
    
    /**
     * 写定时器，每三秒去查询设备列表一次
     */
    private void getTimerTask() {
        // isFirst and time are reset on each call, but a new timer is created only when none is
        // running.
        isFirst = true;
        time = 0;
    	if (timer == null) {
	        timer = new Timer();
    		// The task runs at once and then every 3000 ms on the timer's own thread. The pairing
    		// and family calls reached through showAddDevice therefore also run off the UI thread.
    		timer.schedule(new TimerTask() {
				@Override
				public void run() {
	            	Log.e("shmshmshm", "time = " + time);
				    // Runs with time 0 to 29 poll, so the 31st run, at about 90 seconds, reports
				    // the timeout.
				    if (time < 30) {
	                    List<BLDNADevice> tempList  = new ArrayList<BLDNADevice>();
	                    // The shared list is copied first so the loop iterates a snapshot rather
	                    // than allDeviceList itself.
	                    tempList.addAll(PowerSevenApplication.allDeviceList);
	            		for (int i = 0; i < tempList.size(); i++) {
	            			BLDNADevice blDNADevice = tempList.get(i);
	            			String mLanAdd = blDNADevice.getLanaddr();
	            			String  mIPAdd = mLanAdd.split("@")[0];
	            			if(mIP.equals(mIPAdd)) {
	            				// Only the first device with the matching IP is acted on. A
	            				// supported PID goes on to pairing, and an unsupported one ends
	            				// the search with an error.
	            				if (OEMInfo.fiterSupportDevice(blDNADevice.getPid())) {
	            				    if (isFirst) {
		            				    isFirst = false;
		            				}
	            					showAddDevice(blDNADevice);
	            				}else{
	            					showUnsupportDevice();
	        					}
	            					// Pushing time to the limit means any later run would take the
	            					// timeout branch instead of matching again. Both outcomes
	            					// above also cancel the timer.
	            					time = 30;
			            			break;
	            			}
	            		}
	                } else {
	                    showTimeOut();
	                }
					time++;
				}
			}, 0, 3000);
    	}
    }
    
	/**
     * 找到设备后进行配对并判断是否已被绑定
     */
    private void showAddDevice(BLDNADevice blDNADevice) {
		// getAddFamily returns only after the pair and family calls have returned, so the timer is
		// cancelled after that. Calling cancel from inside the running task stops later runs.
		getAddFamily(blDNADevice); // 获取family
		 if (timer != null) {
    		timer.cancel();
    		timer = null;
    		}
    }
    

    
    /**
     * 显示不支持此PID的设备
     */
    private void showUnsupportDevice(){
		// Called from the timer thread, so the view change is posted to the UI thread, while the
		// timer is cancelled right away on the calling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showErrorView(getString(R.string.BL_configunsupport));
			}
		});
		if (timer != null) {
    		timer.cancel();
    		timer = null;
    		}
    }
    
    /**
     * 显示配网超时
     */
    private void showTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorView(getString(R.string.BL_config_40000));
            }
        });
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * 配对之后，去判断这个设备是否被其他人绑定过
     */
    private void getAddFamily(final BLDNADevice blDNADevice) {
        // Runs on the timer thread for the first match, and on the executor when retried from
        // showDialog. It stores the device so later UI callbacks and modifyModuleFromFamily use
        // this paired copy.
        this.blDNADevice = blDNADevice;
        Log.v("UPDATEKEY", "showAddDevcie Devcie " + blDNADevice.getDid());
        // A successful pairing's key replaces the device key. The later BLDeviceInfo copies this
        // key.
        BLPairResult result = BLLet.Controller.pair(blDNADevice); // 进行Pair的操作
        Log.v("UPDATEKEY", "showAddDevcie Devcie pair " + result.getStatus());
        	// A failed pairing does not stop the flow: the device keeps its old key, and the
        	// family check below still runs.
        	if (result.getStatus() == 0) {
        		this.blDNADevice.setKey(result.getKey());
        	}
        	List<String> dids=new ArrayList<String>();
            dids.add(blDNADevice.getDid());
            // The did list holds one entry, so a non-empty returned didList means this device is
            // already configured in some family.
            final BLFamilyConfigedDevicesResult mBLFamilyConfigedDevicesResult = BLLet.Family.chargeDevicesHavaFamilyConfiged(dids);
    		if (mBLFamilyConfigedDevicesResult.getStatus() == 0) {
    			if (mBLFamilyConfigedDevicesResult.getDidList().size() > 0) {
						BLFamilyModuleInfo mBLFamilyModuleInfo = null;
						// When a local module already holds this device, that module is deleted
						// first and the confirmation depends on the delete result; otherwise it
						// depends on the check result.
						mBLFamilyModuleInfo = ModuleHandler.getInstance().obtainModuleInfo(blDNADevice.getDid());
						
						family = 1;
                        if (mBLFamilyModuleInfo != null) {
                        	BLBaseResult blModuleControlResult = BLFamilyManager.getInstance().deleteModByFamily(mBLFamilyModuleInfo);
                        	showExistOther(blModuleControlResult);
                        } else {
                        	showExistOther(mBLFamilyConfigedDevicesResult);
						}
				
    			} else {
    				family = 0; // 不是被绑定的
    				showNoExistOtherUser(mBLFamilyConfigedDevicesResult);
    			}
    		} else {
    			// A failed check is passed on with its non-zero status, so showNoExistOtherUser
    			// shows the retry dialog; family keeps its previous value.
    			showNoExistOtherUser(mBLFamilyConfigedDevicesResult);
    		}
    }
    
    /**
     * 是否显示是其他用户家庭中的设备
     */
    private void showExistOther(final BLBaseResult mBLBaseResult) {
		// A status of 0 reveals the prompt and the name field, prefilled with the device's name;
		// any other status shows the retry dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				config_tv_devicename.setText(blDNADevice.getName());
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (mBLBaseResult.getStatus() == 0) {
					showVisibility(View.VISIBLE);
					showViewValue();
				} else {
					showDialog(blDNADevice);
				}
			}
		});
    }
    
    /**
     * 是否显示是其他用户家庭中的设备
     */
    private void showNoExistOtherUser(final BLFamilyConfigedDevicesResult mBLFamilyConfigedDevicesResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				config_tv_devicename.setText(blDNADevice.getName());
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (mBLFamilyConfigedDevicesResult.getStatus() == 0) {
					showVisibility(View.VISIBLE);
					showViewValue();
				} else {
					showDialog(blDNADevice);
				}
			}
		});
    }
    
    /**
     * Confirming reruns the whole pairing and family check on the executor. Cancelling only closes
     * the dialog, leaving the searching panel in place with no buttons shown.
     */
    private void showDialog(final BLDNADevice blDNADevice) { // 询问是否要将将设备转交给自己
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.BL_chackInFamily);
        builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAddFamily(blDNADevice);
                    }
                });
            }
        });

        builder.show();
    }

}
