/*
 * Feeds a list of scene candidates to a ListView. getView reuses rows through a ViewHolder kept in
 * each view's tag. It writes the name, picks the icon by asking OEMInfo whether the pid is a plug
 * or a socket, and copies each item's select flag onto the marker image. The selection is stored
 * on the items themselves, so whoever holds the list reads the chosen devices from it once the
 * user is done.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.scenes.beans.ScenesFamilyModuleInfo;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;

import java.util.List;

/**
 * Device picker for a scene, where tapping a row's marker toggles whether that device is selected.
 */
public class SceneSelectDeviceAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;
    private final BLImageLoaderUtils mImageLoaderUtils;
    /**
     * This list is static, so it is shared by all instances and replaced by each new adapter.
     */
    public static volatile List<ScenesFamilyModuleInfo> deviceList;
    private BLFamilyDeviceInfo blFamilyDeviceInfo;

    public SceneSelectDeviceAdapter(Context context, List<ScenesFamilyModuleInfo> deviceList) {
        this.context = context;
        // The list is kept by reference and not copied, so select flags changed here are visible
        // in the caller's list.
        this.deviceList = deviceList;
        mInflater = LayoutInflater.from(context);
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);

    }

    ;

    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw a NullPointerException.
        return deviceList.size();
    }

    @Override
    public ScenesFamilyModuleInfo getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A new row is inflated only when the ListView has no view to recycle. Otherwise the
        // holder saved in the tag saves repeating the findViewById calls.
        if (convertView == null) {
            mHolder = new ViewHolder();
            // With a null parent, the layout parameters on the item layout's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_scenedevice, null);

            mHolder.sddevice_icon = (ImageView) convertView.findViewById(R.id.sddevice_icon);
            mHolder.sddevice_name = (TextView) convertView.findViewById(R.id.sddevice_name);
            mHolder.sddevice_selectiv = (ImageView) convertView.findViewById(R.id.sddevice_selectiv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.sddevice_name.setText(deviceList.get(position).getName());

        final ScenesFamilyModuleInfo blFamilyModuleInfo = deviceList.get(position);

        /**
         *  显示设备图标 pid
         */
        if (OEMInfo.isPlug(blFamilyModuleInfo.getPid())) {
            mHolder.sddevice_icon.setImageResource(R.drawable.draw_showsplug_btn);

        } else if (OEMInfo.isSocket(blFamilyModuleInfo.getPid())) {
            mHolder.sddevice_icon.setImageResource(R.drawable.draw_showssocket_btn);

        }

        /**
         *  设置选中状态
         */
        if (blFamilyModuleInfo.isSelect()) {
            mHolder.sddevice_selectiv.setSelected(true);
        } else {
            mHolder.sddevice_selectiv.setSelected(false);
        }

        // The icon is always drawn in its selected state.
        mHolder.sddevice_icon.setSelected(true);
        // A final copy, so the anonymous listener can reach this row's views.
        final ViewHolder viewHolder = mHolder;
        // The flag lives on the item rather than the view, so it survives row recycling. A tap
        // flips the flag and the marker together, keeping them in step without a redraw.
        mHolder.sddevice_selectiv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Acts on the item captured in this bind. getView installs a new listener every
                // time it runs, so a recycled row always toggles the item it currently shows.
                if (blFamilyModuleInfo.isSelect()) {
                    blFamilyModuleInfo.setSelect(false);
                    viewHolder.sddevice_selectiv.setSelected(false);
                } else {
                    blFamilyModuleInfo.setSelect(true);
                    viewHolder.sddevice_selectiv.setSelected(true);
                }

            }
        });


        return convertView;
    }


    /**
     * The cached child views of one row, stored in that row's tag.
     */
    class ViewHolder {
        ImageView sddevice_icon;
        TextView sddevice_name;
        ImageView sddevice_selectiv;
    }


}
