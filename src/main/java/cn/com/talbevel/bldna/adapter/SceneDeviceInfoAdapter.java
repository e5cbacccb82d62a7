/*
 * Binds a list of SceneDeviceInfo to swipeable rows that show a device's model name, its action
 * name and an icon picked from its pid. Each row has two buttons. The delete button closes the
 * swipe and passes the item to the OnListener, which must be set first. The action icon switches
 * the item between ON and OFF by editing the item's name, command and value in place. Those edits
 * change the list element itself, so they remain after the row is bound again. The list is a
 * static field, so each new adapter replaces the list all instances read.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.data.SceneDeviceInfo;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class SceneDeviceInfoAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;
    private final BLImageLoaderUtils mImageLoaderUtils;
    /**
     * Static and shared; each constructor call replaces it for every instance.
     */
    public static volatile List<SceneDeviceInfo> deviceList;
    /**
     * Set through setListener and called from the delete button. It must be set before a delete is
     * tapped.
     */
    protected OnListener onListener;

    public SceneDeviceInfoAdapter(Context context, List<SceneDeviceInfo> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
        mInflater = LayoutInflater.from(context);
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);

    }

    ;

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public SceneDeviceInfo getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_scenedeviceinfo, null);

            mHolder.sddevice_icon = (ImageView) convertView.findViewById(R.id.sddevice_icon);
            mHolder.sddevice_action = (TextView) convertView.findViewById(R.id.sddevice_action);
            mHolder.sddevice_name = (TextView) convertView.findViewById(R.id.sddevice_name);
            mHolder.sddevice_actioniv = (ImageView) convertView.findViewById(R.id.sddevice_actioniv);
            mHolder.delete = (Button) convertView.findViewById(R.id.delete);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final SceneDeviceInfo sceneDeviceInfo = deviceList.get(i);

        mHolder.sddevice_name.setText(sceneDeviceInfo.getmModelName());

        mHolder.sddevice_action.setText(sceneDeviceInfo.getmName());

        // Looked up on every bind through getSwipeLayoutResourceId, which gives the same id for
        // every position. PullOut mode slides the hidden buttons in alongside the row content.
        final SwipeLayout mSwipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(i));
        mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);


        if (OEMInfo.isPlug(sceneDeviceInfo.getmPid())) {
            mHolder.sddevice_icon.setImageResource(R.drawable.draw_showsplug_btn);

        } else if (OEMInfo.isSocket(sceneDeviceInfo.getmPid())) {
            mHolder.sddevice_icon.setImageResource(R.drawable.draw_showssocket_btn);

        } else {
            mHolder.sddevice_icon.setImageDrawable(null);
        }

        // Always selected, so a state-based drawable on the icon shows its selected look on every
        // row.
        mHolder.sddevice_icon.setSelected(true);
        // The adapter only closes the swipe and reports the item. Removing it from the list is
        // left to the listener.
        mHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSwipeLayout.close();
                onListener.onItemClick(sceneDeviceInfo);
            }
        });

        // Only an exact "ON" shows the selected state; "OFF" or any other name shows it
        // unselected. A null name throws here.
        if (sceneDeviceInfo.getmName().equals("ON")) {
            mHolder.sddevice_actioniv.setSelected(true);
        } else {
            mHolder.sddevice_actioniv.setSelected(false);
        }

        // A final copy lets the click listener below update this row's icon.
        final ViewHolder viewHolder = mHolder;
        // toggles the action between ON and OFF, rewriting the command to match
        mHolder.sddevice_actioniv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSwipeLayout.close();
                // Example: a name of "ON" with a command containing "ON" becomes a name of "OFF",
                // the command with "ON" swapped for "OFF", and a value of 0. Any name other than
                // "ON" goes the other way, to "ON" with a value of 1.
                if (sceneDeviceInfo.getmName().equals("ON")) {
                    sceneDeviceInfo.setmName("OFF");
                    String cmd = sceneDeviceInfo.getmCmd().replace("ON", "OFF");
                    sceneDeviceInfo.setmCmd(cmd);
                    sceneDeviceInfo.setmVal(0);
                    viewHolder.sddevice_actioniv.setSelected(false);
                } else {
                    sceneDeviceInfo.setmName("ON");
                    String cmd = sceneDeviceInfo.getmCmd().replace("OFF", "ON");
                    sceneDeviceInfo.setmCmd(cmd);
                    sceneDeviceInfo.setmVal(1);
                    viewHolder.sddevice_actioniv.setSelected(true);
                }
            }
        });


        return convertView;
    }

    /**
     * Returns R.id.swipe whatever the position, so every row's swipe layout is found under one id.
     */
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Stores the callback used by the delete button on every row.
     */
    public void setListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Receives the item whose delete button was tapped.
     */
    public interface OnListener {
        void onItemClick(SceneDeviceInfo sceneDeviceInfo);
    }


    /**
     * Caches the row's five child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        ImageView sddevice_icon;
        TextView sddevice_name;
        TextView sddevice_action;
        ImageView sddevice_actioniv;

        Button delete;

    }


}
