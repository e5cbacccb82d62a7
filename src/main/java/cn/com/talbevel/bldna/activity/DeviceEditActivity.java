/*
 * Shows a family module's name and MAC, and lets the user rename the module or open its firmware
 * screen. The module comes from the "INTENT_MODEL" JSON extra, and its first device's did is used
 * both for the firmware query and for the firmware screen. To rename, the user enters a name in a
 * dialog, which is checked on the UI thread. A background task then checks that no other device or
 * scene uses the name and calls the SDK's modifyModuleFromFamily. The result is posted back with
 * runOnUiThread, and on success the cached family in BLFamilyManager is updated. progressDialog is
 * shown before the background task and dismissed in each UI callback that follows it.
 */
package cn.com.talbevel.bldna.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.mainview.handler.ModuleHandler;
import cn.com.talbevel.bldna.common.BLFwVersionParser;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.utiltools.CharacterUtils;
import cn.com.talbevel.bldna.utiltools.EmojiFilter;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEditActivity extends TitleActivity {

	/**
	 * Kept so the background runnable can pass it to queryCloudFwVersion.
	 */
	private Context context;

	private RelativeLayout nameRL, fwRL;

	private TextView device_edit_tv_mac;

	private TextView nameTV;

	private BLFamilyModuleInfo blFamilyModuleInfo;

	private String macStr;

	private BLFwVersionParser mBLFwVersionParser;

	private BLProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_edit);
		this.context = this;

		String jsonObject = getIntent().getStringExtra("INTENT_MODEL");
		macStr = getIntent().getStringExtra("MAC");
		// When the MAC extra is missing, an empty string is shown instead.
		macStr = macStr == null ? "" : macStr;
		try {
			JSONObject baseResultJsonObject = new JSONObject(jsonObject);
			blFamilyModuleInfo = new BLFamilyModuleInfo(baseResultJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("shmshmshm", "blFamilyModuleInfo = " + JSON.toJSONString(blFamilyModuleInfo));

		setTitleText(R.string.BL_DEVICE_EDIT);
		setLeftBack();
		findView();
		setListener();

		// The firmware query runs on the shared executor, off the UI thread. It reads
		// getModuleDevs().get(0), so the module must have at least one device.
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {

				BLFirmwareVersionResult blFirmwareVersionResult = BLLet.Controller.queryFirmwareVersion(blFamilyModuleInfo.getModuleDevs().get(0).getDid());
				Log.e("shmshmshm", "blFirmwareVersionResult = " + JSON.toJSONString(blFirmwareVersionResult));

				mBLFwVersionParser = new BLFwVersionParser();
				mBLFwVersionParser.queryCloudFwVersion(context, blFirmwareVersionResult.getVersion(), 0);
			}
		});
	}

	private void findView() {
		nameRL = (RelativeLayout) findViewById(R.id.device_edit_rl_name);
		fwRL = (RelativeLayout) findViewById(R.id.device_edit_rl_fw);
		device_edit_tv_mac = (TextView) findViewById(R.id.device_edit_tv_mac);
		nameTV = (TextView) findViewById(R.id.device_edit_tv_name);
		nameTV.setText(blFamilyModuleInfo.getName());
		device_edit_tv_mac.setText(macStr);
	}

	private void setListener() {
		nameRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		fwRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceEditActivity.this, DevFirmwareVersionActivity.class);
				// The device type is forwarded unchanged from this activity's own intent.
				intent.putExtra("INTENT_DEVICE_TYPE", getIntent().getStringExtra("INTENT_DEVICE_TYPE"));
				intent.putExtra("INTENT_DEVICE_ID", blFamilyModuleInfo.getModuleDevs().get(0).getDid());
				startActivity(intent);
			}
		});
	}

	/**
	 * 描述：显示Dialog.
	 * 
	 */
	private void showDialog() {
		final EditText editText = new EditText(this);
		// The field is prefilled with the name currently shown.
		editText.setText(nameTV.getText().toString());
		editText.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.BL_MOD_DEV_NAME);
		builder.setView(editText, 70, 0, 80, 0);
		builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(R.string.BL_SURE, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimming makes an entry of only spaces fail the empty check.
				final String deviceName = editText.getText().toString().trim();
				if (deviceName.length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				if (deviceName.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// Emoji and special characters are rejected with the same message.
				if (EmojiFilter.containsEmoji(deviceName)) {
					Toast.makeText(getApplicationContext(), R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
					return;
				}
				if (CharacterUtils.isExistSpecialCharacters(deviceName)) {
					Toast.makeText(getApplicationContext(), R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
					return;
				}

				// Shown before the background work starts, and dismissed by modifyModuleHandler or
				// by the callback in modifyModuleFromFamily.
				progressDialog = BLProgressDialog.createDialog(DeviceEditActivity.this, null);
				progressDialog.show();
				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						// modifyModuleFromFamily sends this object, so the new name has to be set
						// on it before that call.
						blFamilyModuleInfo.setName(deviceName);
						final int isExist = ModuleHandler.getInstance().isExistModuleName(deviceName);
						// 10: the name is free to use
						if (isExist == ModuleHandler.MH_UNEXIST) {
							modifyModuleFromFamily(deviceName);
						} else {
							modifyModuleHandler(isExist);
						}

					}
				});
			}
		});
		builder.show();
	}

	/**
	 * Runs on the UI thread. Each non-free status gets its own toast, and any status not listed
	 * only dismisses the progress dialog.
	 */
	private void modifyModuleHandler(final int status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (status == ModuleHandler.MH_EXISTDEVICE) {
					Toast.makeText(DeviceEditActivity.this, R.string.BL_deviceName_exists, Toast.LENGTH_SHORT).show();
				} else if (status == ModuleHandler.MH_EXISTSENCE) {
					Toast.makeText(DeviceEditActivity.this, R.string.BL_SenceName_exists, Toast.LENGTH_SHORT).show();
				} else if (status == ModuleHandler.MH_GETEXCEPTION) {
					Toast.makeText(DeviceEditActivity.this, R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void modifyModuleExistName() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.BL_deviceName_exists, Toast.LENGTH_SHORT).show();

			}
		});
	}

	private void modifyModuleFromFamily(final String deviceName) {
		// Runs on the executor thread. The family version comes from the static
		// DeviceActivity.blFamilyAllInfo and the family id from the module itself.
		final BLModuleControlResult blModuleControlResult = BLLet.Family.modifyModuleFromFamily(blFamilyModuleInfo, blFamilyModuleInfo.getFamilyId(), 
				DeviceActivity.blFamilyAllInfo.getFamilyInfo().getFamilyVersion());
		Log.e("shmshmshm", "blModuleControlResult = " + JSON.toJSONString(blModuleControlResult));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Status 0 is success, -1 gets a generic failure message, and any other status is
				// turned into a message by BLHttpErrCode using the status and msg.
				if (blModuleControlResult.getStatus() == 0) {
					Toast.makeText(getApplicationContext(), R.string.operation_successful, Toast.LENGTH_SHORT).show();
					nameTV.setText(deviceName);
					BLFamilyAllInfo blFamilyInfo = BLFamilyManager.getInstance().getShowFamily();
					// The cached family takes the version returned by the modify call. Every
					// module entry whose moduleId matches is renamed, and the family is then
					// stored back.
					blFamilyInfo.getFamilyInfo().setFamilyVersion(blModuleControlResult.getVersion());
					for (int i = 0; i < blFamilyInfo.getModuleInfos().size(); i++) {
						if (blFamilyInfo.getModuleInfos().get(i).getModuleId().equals(blFamilyModuleInfo.getModuleId())) {
							blFamilyInfo.getModuleInfos().get(i).setName(deviceName);
						}
					}
					BLFamilyManager.getInstance().setShowFamily(blFamilyInfo);
				} else if (blModuleControlResult.getStatus() == -1) {
					Toast.makeText(getApplicationContext(), R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), 
							BLHttpErrCode.getErrorMsg(DeviceEditActivity.this, blModuleControlResult.getStatus(), blModuleControlResult.getMsg()), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
