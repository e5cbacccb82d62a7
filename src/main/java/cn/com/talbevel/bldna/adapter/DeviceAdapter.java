/*
 * Drives a swipeable device list where each row is a family module. The module's first device did
 * links the row to the shared status list, the shared action list and the device info list in
 * DeviceActivity's static field. fillValues binds each row's views and clicks: edit opens the edit
 * screen, delete asks in a dialog and then passes the module to OnListener, and the power icon
 * runs the toggle action on the application's shared executor, returning to the UI thread to show
 * the result. Like the schedule adapter, the module list is static and each constructor replaces
 * it.
 */
package cn.com.talbevel.bldna.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.DeviceEditActivity;
import cn.com.talbevel.bldna.activity.deviceaction.ActionTurnHandler;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceAction;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceStatus;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

public class DeviceAdapter extends BaseSwipeAdapter {
	private Activity mContext;
	/**
	 * Static and volatile: each constructor replaces it for all instances, and getCount, getItem
	 * and fillValues all read it.
	 */
	public volatile static List<BLFamilyModuleInfo> deviceList;
	private final BLImageLoaderUtils mImageLoaderUtils;
	private OnListener onListener;
	private OnActionListener onActionListener;
	
	/**
	 * Both lists come from the caller and are searched by did on each bind or tap; a successful
	 * toggle changes the matching DeviceAction in place.
	 */
	private List<DeviceStatus> mDeviceStatusList;
	private List<DeviceAction> mShowDeviceActionList;
	private ActionTurnHandler mActionTurnHandler;
	
	public DeviceAdapter(Activity context, List<BLFamilyModuleInfo> deviceList, List<DeviceStatus> mDeviceStatusList, List<DeviceAction> mShowDeviceActionList) {
		this.mContext = context;
		DeviceAdapter.deviceList = deviceList;
		this.mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);
		this.mDeviceStatusList = mDeviceStatusList;
		this.mShowDeviceActionList = mShowDeviceActionList;
		mActionTurnHandler = new ActionTurnHandler();
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public BLFamilyModuleInfo getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void fillValues(int position, View convertView) {
		RelativeLayout lLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
		Button edit = (Button) convertView.findViewById(R.id.edit);
		Button delete = (Button) convertView.findViewById(R.id.delete);
		ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
		RelativeLayout device_turnrl = (RelativeLayout) convertView.findViewById(R.id.device_turnrl);
		final ImageView device_turniv = (ImageView) convertView.findViewById(R.id.device_turniv);
		TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
		TextView deviceMac = (TextView) convertView.findViewById(R.id.device_mac);
		final ProgressBar device_turnpb = (ProgressBar) convertView.findViewById(R.id.device_turnpb);
		// The MAC text is still set below but stays hidden.
		deviceMac.setVisibility(View.INVISIBLE);
		TextView statu = (TextView) convertView.findViewById(R.id.device_statu);
		final SwipeLayout mSwipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		final BLFamilyModuleInfo blFamilyModuleInfo = deviceList.get(position);
		Log.e("shmshmshm", "blFamilyModuleInfo = " + JSON.toJSONString(blFamilyModuleInfo));
		// The first module device's did is the key for matching status, action and device info;
		// null when the module has no device.
		final String actiondid = blFamilyModuleInfo.getModuleDevs() != null && !blFamilyModuleInfo.getModuleDevs().isEmpty() && blFamilyModuleInfo.getModuleDevs().get(0) != null
				? blFamilyModuleInfo.getModuleDevs().get(0).getDid() : null;
		// Null when the shared device list is missing or has no matching did; the icon is then
		// left as the layout or the recycled row had it.
		BLFamilyDeviceInfo blFamilyDeviceInfo = getBmFamilyDeviceInfo(blFamilyModuleInfo);
		if (blFamilyDeviceInfo != null) {
			String pid = blFamilyDeviceInfo.getPid();
			deviceMac.setText(blFamilyDeviceInfo.getMac());
			if (pid != null) {
				// Plug is checked before socket, so a pid both methods accept gets the plug icon.
				if (OEMInfo.isPlug(pid)) {
					deviceIcon.setImageResource(R.drawable.draw_showsplug_btn);
				} else if (OEMInfo.isSocket(pid)) {
					deviceIcon.setImageResource(R.drawable.draw_showssocket_btn);
				}
			}
		}
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BLFamilyDeviceInfo info = getBmFamilyDeviceInfo(blFamilyModuleInfo);
				Intent intent = new Intent(mContext, DeviceEditActivity.class);
				// The module always goes as its dictionary string; MAC and type are added only
				// when the device info was found.
				intent.putExtra("INTENT_MODEL", blFamilyModuleInfo.toDictionary().toString());
				if (info != null) {
					intent.putExtra("MAC", info.getMac());
					intent.putExtra("INTENT_DEVICE_TYPE", String.valueOf(info.getType()));
				}
				mContext.startActivity((intent));
				mSwipeLayout.close();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.BL_WARNING);
				builder.setMessage(R.string.BL_REMOVE_DEVICENew);
				
				// Only the positive button passes the module on, and setListener must have been
				// called by then, since onListener is used directly.
				builder.setPositiveButton(R.string.BL_DELETE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mSwipeLayout.close();
						onListener.onItemClick(blFamilyModuleInfo);
					}
				});
				
				builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mSwipeLayout.close();
						dialog.dismiss();
					}
				});
				
				builder.create().show();
				
			}
		});
		device_turnrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		device_turniv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickHandler(device_turniv,device_turnpb,actiondid);
			}
		});
		
		deviceName.setText(blFamilyModuleInfo.getName());
		Log.d("statusInt", blFamilyModuleInfo.getName()+"update status");
		// Rows without a did skip the status update, so text color, icon selection and toggle
		// visibility stay as the recycled row left them.
		if (actiondid != null) {
			
		   for (DeviceStatus deviceStatus : mDeviceStatusList) {
		      if (deviceStatus.getDeviceDID().equals(actiondid)) {

				int statusInt = deviceStatus.getDeviceStatus();
                // The row's tag holds the last status int found for it.
                convertView.setTag(statusInt);
				// 0: unknown, 1: LAN, 2: remote, 3: offline
				if (statusInt==0) {
					   statu.setText(R.string.UNKNOW_STATE);
					   statu.setTextColor(Color.GRAY);
					   deviceName.setTextColor(Color.GRAY);
					   deviceIcon.setSelected(false);
					   device_turniv.setVisibility(View.GONE);
				}else if (statusInt==1) {
					statu.setText(R.string.LAN_STATE);
					statu.setTextColor(Color.BLACK);
					deviceName.setTextColor(Color.BLACK);
					deviceIcon.setSelected(true);
					device_turniv.setVisibility(View.VISIBLE);
				}else if(statusInt==2){
					statu.setTextColor(Color.BLACK);
					deviceName.setTextColor(Color.BLACK);
					statu.setText(R.string.REMOTE_STATE);
					deviceIcon.setSelected(true);
					device_turniv.setVisibility(View.VISIBLE);
					
				}else if (statusInt==3) {
					statu.setTextColor(Color.GRAY);
					deviceName.setTextColor(Color.GRAY);
					statu.setText(R.string.OFFLAN_STATE);
					deviceIcon.setSelected(false);
					device_turniv.setVisibility(View.GONE);
				}
				// Stops at the first status entry with this did.
				break;
			}
		}
		}
	}
    /**
     * Acts on the first action entry whose did equals the row's did; a null did equals nothing, so
     * that row starts no action. Any non-zero current action toggles to 0, and 0 toggles to 1.
     */
    public void onClickHandler(final ImageView device_turniv, final ProgressBar device_turnpb, final String actiondid) {
    	for (final DeviceAction tempAction : mShowDeviceActionList) {
			if (tempAction.getDeviceDID().equals(actiondid)) {
				// toggle between 0 and 1
				final int actionStatus = tempAction.getDeviceAction() == 0 ? 1 : 0;

				// The progress bar replaces the toggle until the background call returns, which
				// blocks repeat taps on this row.
				device_turnpb.setVisibility(View.VISIBLE);
				device_turniv.setVisibility(View.GONE);

				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {

						// Runs on the shared executor, off the UI thread. A true result updates
						// the stored state and the toggle, and false shows the failure toast.
						final boolean isExceSuccess = mActionTurnHandler.exceAction(actiondid, actionStatus);
                        mContext.runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								device_turnpb.setVisibility(View.GONE);
								device_turniv.setVisibility(View.VISIBLE);
								if (isExceSuccess) {
									// The stored action changes only on success, so after a
									// failure the next tap asks for the same target state again.
									tempAction.setDeviceAction(actionStatus);
									if (actionStatus==0) {
										device_turniv.setSelected(false);
									}else{
										device_turniv.setSelected(true);
									}									
								}else{					
									Toast.makeText(mContext, R.string.BL_execute_failure, Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
				});
				break;
			}
		}
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflated without a parent; fillValues then binds the data.
		return LayoutInflater.from(mContext).inflate(R.layout.item_swipe_device, null);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	public void setListener(OnListener onListener) {
		this.onListener = onListener;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	/**
	 * Linear search of the device list held in DeviceActivity's static field for the entry whose
	 * did equals the module's first device did. It returns null when that list is null, the module
	 * has no devices, or nothing matches.
	 */
	private BLFamilyDeviceInfo getBmFamilyDeviceInfo(BLFamilyModuleInfo blFamilyModuleInfo) {
		List<BLFamilyDeviceInfo> devices = DeviceActivity.bmFamilyDeviceInfo;
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				Log.e("shmshmshm", "blFamilyModuleInfo.getModuleDevs() = " + blFamilyModuleInfo.getModuleDevs());
				if (blFamilyModuleInfo.getModuleDevs() != null && !blFamilyModuleInfo.getModuleDevs().isEmpty() && devices.get(i).getDid().equals(blFamilyModuleInfo.getModuleDevs().get(0).getDid())) {
					return devices.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Receives the module the user confirmed for deletion.
	 */
	public interface OnListener {
		void onItemClick(BLFamilyModuleInfo blFamilyModuleInfo);
	}

	public interface OnActionListener {
		void onActionClick(BLFamilyModuleInfo blFamilyModuleInfo,int action);
	}
	
}
