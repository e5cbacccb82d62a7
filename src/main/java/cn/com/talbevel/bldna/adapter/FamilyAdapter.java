/*
 * Binds family records into swipeable rows followed by one extra trailing row showing the
 * BL_ADD_FAMILY string. A family row gets a mark and an accent colour when its id matches the
 * family id that BLSettingUtils stores for display. The trailing row has swipe turned off. Swiping
 * a family row reveals a delete control. That control shows a toast for the default family, whose
 * description equals the saved user name, and otherwise passes the family to the registered
 * listener.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

public class FamilyAdapter extends BaseSwipeAdapter {

    /**
     * Read on every bind; because of the trailing add row, positions run from 0 up to and
     * including the list size.
     */
    private List<BLFamilyAllInfo> blFamilyIdInfo;

    private Context mContext;

    private OnListener onListener;

    private final LayoutInflater mInflater;

    public FamilyAdapter(Context context,List<BLFamilyAllInfo> list) {
        this.mContext = context;
        this.blFamilyIdInfo = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the family count for the trailing add row: with 3 families getCount is 4,
        // and position 3 is the add row.
        return blFamilyIdInfo.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return blFamilyIdInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_famliy, null);
    }

    /**
     * Child views are looked up on every call, since no holder is cached on the view's tag.
     */
    @Override
    public void fillValues(final int position, View convertView) {

        TextView tv_delete = (TextView) convertView.findViewById(R.id.delete);
        TextView tv_name = (TextView) convertView.findViewById(R.id.family_item_name);
        ImageView iv_tab = (ImageView) convertView.findViewById(R.id.family_item_tab);
        ImageView iv_mark = (ImageView) convertView.findViewById(R.id.family_item_mark);

        final SwipeLayout mSwipeLayout = (SwipeLayout) convertView
                .findViewById(getSwipeLayoutResourceId(position));

        mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        Log.e("shmshmshm", "blFamilyIdInfo = " + JSON.toJSONString(blFamilyIdInfo));
            // The size check covers the empty list, where position 0 is the only row and is the
            // add row. Turning swipe off keeps the delete control hidden on that row.
            if (blFamilyIdInfo.size() == 0 || position == blFamilyIdInfo.size()){
                tv_name.setText(R.string.BL_ADD_FAMILY);
                iv_tab.setVisibility(View.GONE);
                iv_mark.setVisibility(View.GONE);
                tv_name.setTextColor(Color.parseColor("#333333"));
                mSwipeLayout.setSwipeEnabled(false);
            }else {
                mSwipeLayout.setSwipeEnabled(true);
                // The family's id is converted to a string and compared with the saved display id.
                // equals is called on the saved value, so that value must be non-null.
                if (BLSettingUtils.getInstance().getShowFamilyId().equals(blFamilyIdInfo.get(position).getFamilyInfo().getFamilyId()
                        .toString())){
                    iv_mark.setVisibility(View.VISIBLE);
                    tv_name.setTextColor(Color.parseColor("#F1AA3E"));
                }else {
                    iv_mark.setVisibility(View.GONE);
                    tv_name.setTextColor(Color.parseColor("#333333"));
                }
                iv_tab.setVisibility(View.VISIBLE);
                tv_name.setText(blFamilyIdInfo.get(position).getFamilyInfo().getFamilyName());
            }

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row collapses before the default check, so it closes whether or not the
                // family is passed on.
                mSwipeLayout.close();
                //如果是默认的家庭
                if (blFamilyIdInfo.get(position).getFamilyInfo().getFamilyDescription().equals(BLSettingUtils.getInstance().getUserName())){
                    Toast.makeText(mContext,R.string.BL_default_family,Toast.LENGTH_SHORT).show();
                }else {
                    onListener.onItemClick(blFamilyIdInfo.get(position));
                }

            }
        });

    }


    /**
     * Receives the family picked for deletion; it is called without a null check, so setListener
     * must run before any delete is tapped.
     */
    public interface OnListener {
        void onItemClick(
                BLFamilyAllInfo blFamilyAllInfo);
    }

    public void setListener(OnListener listener){
        onListener = listener;
    }

    

}
