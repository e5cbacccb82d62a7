/*
 * Supplies a list view with one row per category from the list given at construction. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag. It sets the name text by device
 * language and asks the shared image loader to load each icon from a fixed base address joined
 * with the category's link.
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
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.data.BLCategory;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater mInflater;
	private List<BLCategory> categorylist;
	private BLImageLoaderUtils mImageLoaderUtils;

	public CategoryAdapter(Context context, List<BLCategory> categorylist) {
		super();
		this.context = context;
		this.categorylist = categorylist;
		this.mInflater = LayoutInflater.from(context);
		this.mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);
	}
	
	@Override
	public int getCount() {
		return this.categorylist.size();
	}

	@Override
	public BLCategory getItem(int position) {
		return this.categorylist.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; a recycled row gets its cached
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_category, null);
            holder.name = (TextView) convertView.findViewById(R.id.category_tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.category_iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// The language code must end in "zh" to show the category's own name, so "zh" matches and
		// "en" gets the fixed label below.
		if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
			holder.name.setText(this.categorylist.get(position).getName());	
			
		}else{
			holder.name.setText("Socket");	
		    
		}
		// String concatenation appends the link as text, so a null link becomes the word "null" in
		// the address.
		this.mImageLoaderUtils.displayImage("https://appmanage.example/ec4/v1/system/configfile" + this.categorylist.get(position).getLink(), holder.icon, null);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
	}

}
