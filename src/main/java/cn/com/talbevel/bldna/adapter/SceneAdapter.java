/*
 * Binds family module entries to scene rows that show a name, an icon and an edit button. An
 * execution list can mark one scene as running or finished. setEditMode chooses whether the edit
 * button is visible, and setListener sets the callback its click calls. Both setters only change
 * fields, so they take effect on the next getView. The module list is a static field, so each new
 * SceneAdapter replaces the list that every instance reads. getView resets the progress bar and
 * the finished marker before setting them again, so recycled rows carry no stale state.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.mainview.handler.SceneExceInfo;

import java.util.List;

public class SceneAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Static and shared by all instances; the constructor overwrites it each time an adapter is
     * built.
     */
    public static volatile List<BLFamilyModuleInfo> deviceList;
    /**
     * Read only in getView, so calling setEditMode changes nothing on screen until the rows are
     * bound again.
     */
    private boolean isEditMode = false;
    private OnListener onListener;
    private Animation mShowAction = null;
    private Animation mHiddenAction = null;
    /**
     * Only the first entry is ever consulted, and it is matched by module id.
     */
    private List<SceneExceInfo> mExceDeviceList;

    public SceneAdapter(Context context, List<BLFamilyModuleInfo> deviceList, List<SceneExceInfo> mExceDeviceList) {
        this.context = context;
        this.deviceList = deviceList;
        this.mExceDeviceList = mExceDeviceList;
        mInflater = LayoutInflater.from(context);
        // A 500 ms fade-in played on the finished marker when a scene's status is 1.
        mShowAction = new AlphaAnimation(0.0f, 1.0f);
        mShowAction.setDuration(500);
        mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(500);

    }

    ;

    @Override
    public int getCount() {
        // Reads the static list, so the count reflects whichever adapter was constructed last.
        return deviceList.size();
    }

    @Override
    public BLFamilyModuleInfo getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.item_scene, null);

            mHolder.item_sence_editiv = (ImageView) convertView.findViewById(R.id.item_sence_editiv);
            mHolder.item_sence_showiv = (ImageView) convertView.findViewById(R.id.item_sence_showiv);
            mHolder.item_sence_exceinfoiv = (ImageView) convertView.findViewById(R.id.item_sence_exceinfoiv);
            mHolder.item_sence_nametv = (TextView) convertView.findViewById(R.id.item_sence_nametv);
            mHolder.item_sence_turnpb = (ProgressBar) convertView.findViewById(R.id.item_sence_turnpb);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final BLFamilyModuleInfo bLFamilyModuleInfo = deviceList.get(position);

        mHolder.item_sence_nametv.setText(bLFamilyModuleInfo.getName());

        // Set again on every bind, whether or not the button will be visible.
        mHolder.item_sence_editiv.setImageResource(R.drawable.sceneedit);

        // An empty path shows the default scene icon, and "sence1" to "sence15" map to the
        // drawables of the same name. Any other value shows the default icon too. A null path
        // throws here.
        if (bLFamilyModuleInfo.getIconPath().equals("")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.scene_d);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence1")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence1);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence2")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence2);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence3")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence3);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence4")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence4);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence5")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence5);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence6")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence6);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence7")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence7);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence8")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence8);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence9")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence9);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence10")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence10);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence11")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence11);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence12")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence12);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence13")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence13);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence14")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence14);
        } else if (bLFamilyModuleInfo.getIconPath().equals("sence15")) {
            mHolder.item_sence_showiv.setImageResource(R.drawable.sence15);
        } else {
            mHolder.item_sence_showiv.setImageResource(R.drawable.scene_d);
        }

        // A new listener is attached on each bind so the click reports this row's module, not the
        // one the recycled view showed before. A click before setListener has been called reaches
        // a null onListener and throws.
        mHolder.item_sence_editiv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onListener.onItemClick(bLFamilyModuleInfo);
            }
        });
        // INVISIBLE still takes up its space in the layout, so the row keeps the same arrangement
        // in and out of edit mode.
        if (isEditMode) {
            mHolder.item_sence_editiv.setVisibility(View.VISIBLE);
        } else {
            mHolder.item_sence_editiv.setVisibility(View.INVISIBLE);
        }
        // Both indicators start hidden on each bind. Only the row whose module id matches the
        // first execution entry turns one of them back on.
        mHolder.item_sence_turnpb.setVisibility(View.GONE);
        mHolder.item_sence_exceinfoiv.setVisibility(View.GONE);
        // status of the scene currently executing: 0 running, 1 done, 2 hidden
        if (mExceDeviceList.size() > 0 && mExceDeviceList.get(0).getmSModuleID().equals(bLFamilyModuleInfo.getModuleId())) {
            if (mExceDeviceList.get(0).getmExceStatus() == 0) {
                mHolder.item_sence_turnpb.setVisibility(View.VISIBLE);
            } else if (mExceDeviceList.get(0).getmExceStatus() == 2) {
                mHolder.item_sence_turnpb.setVisibility(View.GONE);
            } else if (mExceDeviceList.get(0).getmExceStatus() == 1) {
                mHolder.item_sence_turnpb.setVisibility(View.GONE);
                // The fade restarts each time this row is bound while the status is 1, so
                // scrolling it back into view replays the animation.
                mHolder.item_sence_exceinfoiv.startAnimation(mShowAction);
                mHolder.item_sence_exceinfoiv.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Only stores the flag; the caller must have the rows bound again for the edit buttons to show
     * or hide.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Must be called before any edit button is clicked.
     */
    public void setListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Receives the module whose edit button was tapped.
     */
    public interface OnListener {
        void onItemClick(BLFamilyModuleInfo bLFamilyModuleInfo);
    }

    ;

    /**
     * Caches the row's five child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView item_sence_nametv;
        ImageView item_sence_editiv;
        ImageView item_sence_showiv;
        ImageView item_sence_exceinfoiv;

        ProgressBar item_sence_turnpb;

    }


}
