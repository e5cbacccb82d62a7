/*
 * Shows a vertical timeline of switch actions, one row per history record, with an on or off
 * label, the record's time text and a connecting line. The record's task value picks the style. 0
 * shows BL_Turned_off in the back_bg_press colour with an unselected icon. Any other value shows
 * BL_Already_open in the new_top_color colour with a selected icon. The connector is hidden on the
 * last row, so the line ends at the final record.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.HistoryBean;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.data.SceneDeviceInfo;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;

    private final BLImageLoaderUtils mImageLoaderUtils;

    /**
     * Static and volatile; the constructor assigns it through this, which still replaces the one
     * list that every instance reads.
     */
    public static volatile List<HistoryBean> historyList;
    protected OnListener onListener;
    private final LayoutInflater mInflater;

    public HistoryAdapter(Context context, List<HistoryBean> list) {
        this.context = context;
        this.historyList = list;

        mInflater = LayoutInflater.from(context);
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public HistoryBean getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Views are inflated only when none is offered for reuse; the holder on the tag avoids
        // repeating the lookups for a reused row.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_actionhistory, null);

            viewHolder.iah_iv = (ImageView) convertView.findViewById(R.id.iah_iv);
            viewHolder.iah_linetv = (ImageView) convertView.findViewById(R.id.iah_linetv);
            viewHolder.iah_actiontv = (TextView) convertView.findViewById(R.id.iah_actiontv);
            viewHolder.iah_timetv = (TextView) convertView.findViewById(R.id.iah_timetv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HistoryBean historyBean = historyList.get(position);
        // Only 0 counts as off; any other task value, not just 1, is drawn as on.
        if (historyBean.getmHTask() == 0){
            viewHolder.iah_actiontv.setText(R.string.BL_Turned_off);
            viewHolder.iah_iv.setSelected(false);
            viewHolder.iah_actiontv.setTextColor(context.getResources().getColor(R.color.back_bg_press));
            viewHolder.iah_timetv.setTextColor(context.getResources().getColor(R.color.back_bg_press));
        }else {
            viewHolder.iah_actiontv.setText(R.string.BL_Already_open);
            viewHolder.iah_iv.setSelected(true);
            viewHolder.iah_actiontv.setTextColor(context.getResources().getColor(R.color.new_top_color));
            viewHolder.iah_timetv.setTextColor(context.getResources().getColor(R.color.new_top_color));
        }
        viewHolder.iah_timetv.setText(historyBean.getmHTime());

        // Only the final record hides its connector. With 5 records, position 4's line is hidden.
        // INVISIBLE keeps its layout space, so the last row stays the same height as the others.
        if (position == historyList.size()-1){
            viewHolder.iah_linetv.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iah_linetv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    public interface OnListener {
        void onItemClick(
                SceneDeviceInfo sceneDeviceInfo);
    }

    public void setListener(OnListener listener){
        onListener = listener;
    }

    /**
     * Holds the four row views on the view's tag so getView finds them once per inflated row.
     */
    class ViewHolder{
        ImageView iah_iv;
        TextView iah_actiontv;
        TextView iah_timetv;
        ImageView iah_linetv;


    }

}
