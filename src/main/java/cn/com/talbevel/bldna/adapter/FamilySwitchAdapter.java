/*
 * Lists families for picking one to switch to. The single row whose position equals the stored
 * selection gets a mark and an accent colour. The selection starts at position 0 and changes only
 * through setSwitch. Since setSwitch only stores the value, rows show the new highlight only after
 * the adapter is asked to redraw.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.talbevel.bldna.R;

import java.util.List;

public class FamilySwitchAdapter extends BaseAdapter {

    private List<BLFamilyAllInfo> blFamilyIdInfo;

    private final LayoutInflater mInflater;

    /**
     * Holds a list position, not a family id, so if the list is reordered the highlight stays on
     * whatever family now sits at that position.
     */
    private int switchFamily = 0;

    public FamilySwitchAdapter(Context context,List<BLFamilyAllInfo> list) {
        this.blFamilyIdInfo = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return blFamilyIdInfo.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A view is inflated only when none is offered for reuse; its holder is kept on the tag so
        // the lookups happen once per inflated view.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_switch_famliy, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.family_item_name);
            viewHolder.tab = (ImageView) convertView.findViewById(R.id.family_item_tab);
            viewHolder.mark = (ImageView) convertView.findViewById(R.id.family_item_mark);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the mark's visibility and the text colour, so a reused view never
        // keeps a highlight from the row it showed before.
        if (switchFamily == position){
            viewHolder.mark.setVisibility(View.VISIBLE);
            viewHolder.name.setTextColor(Color.parseColor("#F1AA3E"));
        }else {
            viewHolder.mark.setVisibility(View.GONE);
            viewHolder.name.setTextColor(Color.parseColor("#333333"));
        }
        // The tab icon is hidden on every row of this list.
        viewHolder.tab.setVisibility(View.GONE);
        viewHolder.name.setText(blFamilyIdInfo.get(position).getFamilyInfo().getFamilyName());

        return convertView;
    }

    /**
     * 设置选择
     *
     * @param position
     */
    public void setSwitch(int position) {
        switchFamily = position;
    }


    class ViewHolder{
        TextView name;
        ImageView tab;
        ImageView mark;
    }

}
