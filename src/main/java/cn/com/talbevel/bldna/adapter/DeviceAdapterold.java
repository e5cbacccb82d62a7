/*
 * Binds a list of family module records into swipeable rows, each showing a name, a plug or socket
 * icon and a live connection state. For each row, fillValues matches the module's first device
 * against the device list held statically by DeviceActivity to get its product id and MAC. It then
 * queries the device state on the shared background executor and applies the result on the UI
 * thread. Swiping a row reveals edit and delete buttons: edit opens DeviceEditActivity with the
 * module and device details, and delete asks for confirmation before handing the module to the
 * listener set through setListener. The module list is a static field, so each newly constructed
 * adapter replaces the list every instance reads.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.DeviceEditActivity;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

public class DeviceAdapterold extends BaseSwipeAdapter {
    private Activity mContext;
    /**
     * Receives the module to remove once the user confirms deletion; it is called without a null
     * check, so setListener must run before any delete is confirmed.
     */
    private OnListener onListener;
    /**
     * Reset to null and refilled on every fillValues call, so between binds it holds whichever
     * device the most recently bound row matched, or null if that row matched none.
     */
    private BLFamilyDeviceInfo blFamilyDeviceInfo;

    /**
     * Static and volatile, and read by getCount, getItem and fillValues, so replacing it changes
     * what every instance shows on its next redraw.
     */
    public static volatile List<BLFamilyModuleInfo> deviceList;

    private final BLImageLoaderUtils mImageLoaderUtils;

    public DeviceAdapterold(Activity context, List<BLFamilyModuleInfo> list) {
        this.mContext = context;
        deviceList = list;

        mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);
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
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id from item_swipe_device, and fillValues looks
        // the SwipeLayout up through this method.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_swipe_device, null);
    }

    @Override
    public void fillValues(int position, View convertView) {

        ViewHolder viewHolder;
        // The tag is empty only on a freshly generated view; a reused view already carries its
        // holder, so the findViewById lookups run once per inflated view.
        if (convertView.getTag() == null) {
            viewHolder = new ViewHolder();

            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.layout_root);

            viewHolder.edit = (Button) convertView.findViewById(R.id.edit);
            viewHolder.delete = (Button) convertView.findViewById(R.id.delete);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.mac = (TextView) convertView.findViewById(R.id.device_mac);
            viewHolder.status = (TextView) convertView.findViewById(R.id.device_statu);
            viewHolder.mSwipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The MAC text may be filled in below when a device matches, but it stays hidden either
        // way.
        viewHolder.mac.setVisibility(View.INVISIBLE);

        viewHolder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        final BLFamilyModuleInfo blFamilyModuleInfo = deviceList.get(position);

        Log.e("shmshmshm", "blFamilyModuleInfo = " + JSON.toJSONString(blFamilyModuleInfo));
        String pid = null;
        // Matching compares the module's first device did with each device's did, and the loop
        // does not break, so the last match wins. Example: with list [A, B] and devs[0].did equal
        // to B's did, pid and MAC come from B.
        List<BLFamilyDeviceInfo> bmFamilyDeviceInfo = DeviceActivity.bmFamilyDeviceInfo;
        blFamilyDeviceInfo = null;
        if (bmFamilyDeviceInfo != null) {
            for (int j = 0; j < bmFamilyDeviceInfo.size(); j++) {
                Log.e("shmshmshm", "blFamilyModuleInfo.getModuleDevs() = " + blFamilyModuleInfo.getModuleDevs());
                // The null and empty checks on getModuleDevs come before get(0), so a module with
                // no devices simply matches nothing.
                if ( blFamilyModuleInfo.getModuleDevs() != null && !blFamilyModuleInfo.getModuleDevs().isEmpty() && bmFamilyDeviceInfo.get(j).getDid().equals(blFamilyModuleInfo.getModuleDevs().get(0).getDid())){
                    // This is an adapter field, holding the device matched by the most recent
                    // bind; the row's edit click keeps its own copy below.
                    blFamilyDeviceInfo = bmFamilyDeviceInfo.get(j);
                    pid = blFamilyDeviceInfo.getPid();
                    viewHolder.mac.setText(blFamilyDeviceInfo.getMac());
                }
            }

            // With no match, pid stays null, and the icon is changed only when OEMInfo classifies
            // pid as a plug or a socket; otherwise the view keeps whatever icon it already had.
            if (OEMInfo.isPlug(pid)){
                viewHolder.icon.setImageResource(R.drawable.draw_showsplug_btn);
            }else if (OEMInfo.isSocket(pid)){
                viewHolder.icon.setImageResource(R.drawable.draw_showssocket_btn);
            }

        }


        // holder and rowDeviceInfo are final locals so that the anonymous listeners and the
        // background task below can capture this row's values.
        final ViewHolder holder = viewHolder;
        final BLFamilyDeviceInfo rowDeviceInfo = blFamilyDeviceInfo;
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DeviceEditActivity.class);
                // The module travels as the string form of its dictionary. MAC and device type are
                // added only when a matching device was found, so DeviceEditActivity may receive
                // the model alone.
                intent.putExtra("INTENT_MODEL", blFamilyModuleInfo.toDictionary()
                        .toString());
                if (rowDeviceInfo != null){
                    intent.putExtra("MAC", rowDeviceInfo.getMac());
                    intent.putExtra("INTENT_DEVICE_TYPE", String.valueOf(rowDeviceInfo.getType()));
                }

                mContext.startActivity(intent);
                holder.mSwipeLayout.close();
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.BL_WARNING);
                builder.setMessage(R.string.BL_REMOVE_DEVICENew);
                // Only the positive button forwards the module to the listener; both buttons close
                // the swipe row first.
                builder.setPositiveButton(R.string.BL_DELETE,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                holder.mSwipeLayout.close();
                                onListener.onItemClick(blFamilyModuleInfo);
                            }
                        });
                builder.setNegativeButton(R.string.BL_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        holder.mSwipeLayout.close();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        viewHolder.name.setText(blFamilyModuleInfo.getName());

        // The state query runs on the shared executor, off the UI thread. The view changes are
        // posted back with runOnUiThread because views may only be changed on the UI thread.
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // When the module has no usable first device, no query is made and the status text
                // and colours stay as they were.
                if (blFamilyModuleInfo != null && blFamilyModuleInfo.getModuleDevs() != null && !blFamilyModuleInfo.getModuleDevs().isEmpty() && blFamilyModuleInfo.getModuleDevs().get(0) != null) {
                    final int statusInt = BLLet.Controller.queryDeviceState(blFamilyModuleInfo
                            .getModuleDevs().get(0).getDid());

                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            holder.root.setTag(statusInt);
                            // State codes: 0 means unknown, 1 LAN and 2 remote, both black with
                            // the icon selected. 3 means offline, grey with the icon unselected.
                            // Any other value leaves the previous styling on a reused row.
                            if (statusInt == 0) {
                                holder.status.setText(R.string.UNKNOW_STATE);
                                holder.status.setTextColor(Color.GRAY);
                                holder.name.setTextColor(Color.GRAY);
                                holder.icon.setSelected(false);
                            } else if (statusInt == 1) {
                                holder.status.setText(R.string.LAN_STATE);
                                holder.status.setTextColor(Color.BLACK);
                                holder.name.setTextColor(Color.BLACK);
                                holder.icon.setSelected(true);
                            } else if (statusInt == 2) {
                                holder.status.setTextColor(Color.BLACK);
                                holder.name.setTextColor(Color.BLACK);
                                holder.status.setText(R.string.REMOTE_STATE);
                                holder.icon.setSelected(true);
                            } else if (statusInt == 3) {
                                holder.status.setTextColor(Color.GRAY);
                                holder.name.setTextColor(Color.GRAY);
                                holder.status.setText(R.string.OFFLAN_STATE);
                                holder.icon.setSelected(false);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Holds the row's child views on the view's tag; fillValues fills it once per inflated view
     * and reuses it afterwards.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView mac;
        public TextView status;
        public Button edit;
        public Button delete;
        public RelativeLayout root;
        public SwipeLayout mSwipeLayout;
    }

    /**
     * Called with the module whose deletion the user confirmed in the dialog.
     */
    public interface OnListener {
        void onItemClick(
                BLFamilyModuleInfo blFamilyModuleInfo);
    }

    public void setListener(OnListener listener){
        onListener = listener;
    }

}
