/*
 * Shows a bind confirmation for a device passed in the "INTENT_DEVICE" extra. When the user
 * accepts, it registers the device with the SDK and adds it to the family as a module on
 * FULL_TASK_EXECUTOR, then reports the result on the UI thread. A successful bind, or declining,
 * closes this screen together with the setup screens opened before it.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

public class ConfigJoinFamilyActivityold extends TitleActivity {

	private TextView  oneTV; 
	private TextView  twoTV;
	private Button yesBTN;
	private Button noBTN;
	private BLDNADevice blDNADevice;
	private int family;
	private BLProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_join_family);
		setTitleText(R.string.BL_Binding_Device);
		setLeftBack();
		findView();
		setListener();
		
		blDNADevice = getIntent().getParcelableExtra("INTENT_DEVICE");
		family = getIntent().getIntExtra("INTENT_FAMILY", 0);
		initView();
	}
	/**
	 * Prompt text and button labels are set only for family 0; any other value keeps the layout's
	 * defaults.
	 */
	private void initView() {
		progressDialog = BLProgressDialog.createDialog(this,null);
		if (family == 0) {
			oneTV.setText(R.string.BL_BAND_DEV2USER);
			twoTV.setVisibility(View.GONE);
			yesBTN.setText(R.string.BL_congig_tt5);
			noBTN.setText(R.string.BL_congig_tt6);
		}
	}
	private void findView() {
		oneTV = (TextView) findViewById(R.id.config_tv_join_one);
		twoTV = (TextView) findViewById(R.id.config_tv_join_two);
		yesBTN = (Button) findViewById(R.id.config_btn_join_yes);
		noBTN = (Button) findViewById(R.id.config_btn_join_no);
	}
	private void setListener() {
		yesBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is created in initView during onCreate, so it exists before
				// this button can be pressed.
				progressDialog.show();
				addModule();
			}
		});
		// Declining finishes the setup screens. DeviceTypeActivity.activity is the only one
		// checked for null, so the other static references must be set.
		noBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceModelActivity.activity.finish();
	            if(DeviceTypeActivity.activity!=null){
	            	DeviceTypeActivity.activity.finish();
				}
				ConfigInstructionActivity.activity.finish();
				ConfigDeviceActivity.activity.finish();
				ConfigJoinFamilyActivityold.this.finish();
			}
		});
	}
	/**
	 * blDNADevice comes from the intent and must be non-null here. The record copies the device's
	 * own name, so there is no naming step or duplicate check, and addModByFamily is called once
	 * with no retry.
	 */
	private void addModule() {
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BLDeviceInfo mBLDeviceInfo = new BLDeviceInfo();
				mBLDeviceInfo.setDeviceType(blDNADevice.getType());
				mBLDeviceInfo.setKey(blDNADevice.getKey());
				mBLDeviceInfo.setMac(blDNADevice.getMac());
				mBLDeviceInfo.setDid(blDNADevice.getDid());
				mBLDeviceInfo.setExtend(blDNADevice.getExtend());
				mBLDeviceInfo.setId(blDNADevice.getId());
				mBLDeviceInfo.setLock(blDNADevice.isLock());
				mBLDeviceInfo.setName(blDNADevice.getName());
				mBLDeviceInfo.setPassword(blDNADevice.getPassword());
				mBLDeviceInfo.setPid(blDNADevice.getPid());
				mBLDeviceInfo.setPassword(blDNADevice
						.getPassword());
				BLLet.Controller.addDevice(blDNADevice);
				
				final BLModuleControlResult mBLModuleControlResult = BLFamilyManager.getInstance().addModByFamily(mBLDeviceInfo);
				Log.e("shmshmshm", "mBLModuleControlResult = " + JSON.toJSONString(mBLModuleControlResult));
				// Success finishes the earlier setup screens and this one; failure only shows a
				// toast, so the user can press the button again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (mBLModuleControlResult.getStatus() == 0) {
							Toast.makeText(ConfigJoinFamilyActivityold.this.getApplicationContext(), R.string.BL_band_success, Toast.LENGTH_SHORT).show();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							DeviceModelActivity.activity.finish();
							if(DeviceTypeActivity.activity!=null){
								DeviceTypeActivity.activity.finish();
							}
							ConfigInstructionActivity.activity.finish();
							ConfigDeviceActivity.activity.finish();
							ConfigJoinFamilyActivityold.this.finish();
						} else {
							Toast.makeText(ConfigJoinFamilyActivityold.this.getApplicationContext(), R.string.BL_band_failure, Toast.LENGTH_SHORT).show();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
			}
		});
	}
}
