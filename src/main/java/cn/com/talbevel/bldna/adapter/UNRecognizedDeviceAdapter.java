/*
 * Shows a list of devices, one row per entry with name and MAC, and fills in each row's connection
 * state from a device query. getView binds the text at once, then runs the state query on a
 * background executor and applies the result on the UI thread. The callback colours the row from
 * the returned code and keeps the last code for each did in a map. When a device reports a remote
 * or offline state twice in a row, it is removed from the SDK controller and from the
 * application's scan list.
 */
package cn.com.talbevel.bldna.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UNRecognizedDeviceAdapter extends BaseAdapter {

    private Activity mContext;
    private LayoutInflater mInflater;
    private final BLImageLoaderUtils mImageLoaderUtils;

    /**
     * Holds the code from the most recent query for each did. It is read and written only inside
     * the UI-thread callback, so those accesses all happen on the main thread.
     */
    private Map<String, Integer> deviceStatusMap = new HashMap();

    /**
     * The field is static, so every constructor call replaces the list for all instances. getCount
     * and getItem read it afresh on each call.
     */
    public static volatile List<BLDeviceInfo> deviceList;

    public UNRecognizedDeviceAdapter(Activity context, List<BLDeviceInfo> list) {
        mContext = context;
        this.deviceList = list;
        mInflater = LayoutInflater.from(mContext);
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(mContext);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public BLDeviceInfo getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the row id.
        return position;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView mac;
        TextView status;
        /** The did of the device the row was last bound to. */
        String did;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_device, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.status = (TextView) convertView.findViewById(R.id.device_statu);
            viewHolder.mac = (TextView) convertView.findViewById(R.id.device_mac);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The MAC view is hidden on every bind, though its text is still set below.
        viewHolder.mac.setVisibility(View.INVISIBLE);

        // Because the list is shared and can change, a position at or past its current size skips
        // binding and returns the row as it was.
        if (deviceList.size() > position) {
            final BLDeviceInfo device = deviceList.get(position);
            viewHolder.mac.setText(device.getMac());
            viewHolder.name.setText(device.getName());
            // Each bind overwrites this value, so after a recycle the holder names only the newest
            // device.
            viewHolder.did = device.getDid();
            final ViewHolder finalViewHolder = viewHolder;
            // The query runs off the UI thread. Views may only be changed on the UI thread, so the
            // result is posted back with runOnUiThread.
            PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final int statusInt = BLLet.Controller.queryDeviceState(device.getDid());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 0 to 3 are handled. Any other value leaves the status text as
                            // it was but is still stored in deviceStatusMap. A row recycled for
                            // another device meanwhile is left to that device's own query.
                            if (!device.getDid().equals(finalViewHolder.did)) {
                            } else if (statusInt == 0) {
                                // 未知状态
                                finalViewHolder.status.setTextColor(Color.GRAY);
                                finalViewHolder.name.setTextColor(Color.GRAY);
                                finalViewHolder.icon.setSelected(false);
                                finalViewHolder.status.setText(R.string.UNKNOW_STATE);
                            } else if (statusInt == 1) {
                                // 局域网状态
                                finalViewHolder.status.setTextColor(Color.BLACK);
                                finalViewHolder.name.setTextColor(Color.BLACK);
                                finalViewHolder.icon.setSelected(true);
                                finalViewHolder.status.setText(R.string.LAN_STATE);
                            } else if (statusInt == 2) {
                                // 远程态
                                finalViewHolder.status.setTextColor(Color.BLACK);
                                finalViewHolder.name.setTextColor(Color.BLACK);
                                finalViewHolder.icon.setSelected(true);
                                finalViewHolder.status.setText(R.string.REMOTE_STATE);
                            } else if (statusInt == 3) {
                                // 离线绑定态
                                finalViewHolder.status.setTextColor(Color.GRAY);
                                finalViewHolder.name.setTextColor(Color.GRAY);
                                finalViewHolder.icon.setSelected(false);
                                finalViewHolder.status.setText(R.string.OFFLAN_STATE);
                            }

                            // Drop a device that was already remote/offline at the previous query and still is not on the LAN
                            if (statusInt != 1 && statusInt != 0 && deviceStatusMap.get(device.getDid()) != null
                                    && (deviceStatusMap.get(device.getDid()) == 2
                                    || deviceStatusMap.get(device.getDid()) == 3)) {
                                BLLet.Controller.removeDevice(device.getDid());
                                PowerSevenApplication.scanDeviceList.remove(device);
                            }
                            deviceStatusMap.put(device.getDid(), statusInt);
                        }
                    });
                }
            });

            // The icon is chosen by pid. A pid that is neither a plug nor a socket sets no image,
            // so the row keeps whatever icon it already had.
            if (OEMInfo.isPlug(device.getPid())) {
                viewHolder.icon.setImageResource(R.drawable.draw_showsplug_btn);
            } else if (OEMInfo.isSocket(device.getPid())) {
                viewHolder.icon.setImageResource(R.drawable.draw_showssocket_btn);
            }
        }
        return convertView;
    }
}
