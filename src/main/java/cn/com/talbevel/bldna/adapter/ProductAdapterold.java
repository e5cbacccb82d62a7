/*
 * Binds a list of ProductData to rows built from a single item layout, showing the model name, a
 * brand line and a remotely loaded icon. Recycled rows are reused whenever they exist, because
 * every row uses the same layout. The brand text depends on the device language, and the icon
 * address is built from a fixed base plus each product's shortcut-icon path.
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
import cn.com.talbevel.bldna.data.ProductData;

import java.util.List;

public class ProductAdapterold extends BaseAdapter {

	private Context context;
	private List<ProductData> productlist;
	private final LayoutInflater mInflater;
	private BLImageLoaderUtils mImageLoaderUtils;

	public ProductAdapterold(Context context, List<ProductData> productlist) {

		this.context = context;

		this.productlist = productlist;
		mInflater = LayoutInflater.from(context);
		mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);

	}

	@Override
	public int getCount() {
		return productlist.size();
	}

	@Override
	public ProductData getItem(int position) {
		return productlist.get(position);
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

			// Only one layout is used, so any recycled row can be reused without checking how it
			// was built.
			convertView = mInflater.inflate(R.layout.item_product, null);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.product_tv_name);
			mHolder.icon = (ImageView) convertView
					.findViewById(R.id.product_iv_icon);
			mHolder.brand = (TextView) convertView
					.findViewById(R.id.product_tv_pp);

			convertView.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.name.setText(productlist.get(position).getModel());

		// Only language codes ending in "zh" show the product's own brand name. Every other
		// language shows the same fixed brand string.
		if (context.getResources().getConfiguration().locale.getLanguage()
				.endsWith("zh")) {
			mHolder.brand.setText(productlist.get(position).getBrandname());
		} else {
			mHolder.brand.setText("Power7");
		}

		// The product's shortcut-icon path is appended to a fixed remote base address, and the
		// result is handed to the shared image loader with null as its third argument.
		mImageLoaderUtils.displayImage(
				"https://your-app-id-bizappmanage.ibroadlink.com/ec4/v1/system/configfile"
						+ productlist.get(position).getShortcuticon(),
				mHolder.icon, null);
		return convertView;
	}

	/**
	 * Holds the row's three child views, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView name;
		TextView brand;
		ImageView icon;
	}
}
