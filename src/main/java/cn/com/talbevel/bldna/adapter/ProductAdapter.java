/*
 * Binds a list of ProductData to rows that show each product's model name and an icon picked from
 * its pid through OEMInfo. The row layout depends on how many products the list holds, and each
 * row's holder remembers which layout it was built with. getView checks that memory before reusing
 * a recycled row, so the layout keeps up when the count changes between one and several. The list
 * is kept by reference, and getCount and getView read it on each call.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.data.ProductData;

import java.util.List;
import java.util.Locale;

public class ProductAdapter extends BaseAdapter {

	/**
	 * Kept for getView, which reads the current locale from its resources on every bind.
	 */
	private Context context;
	private List<ProductData> productlist;
	private final LayoutInflater mInflater;
	private BLImageLoaderUtils mImageLoaderUtils;

	public ProductAdapter(Context context, List<ProductData> productlist) {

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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cast from the recycled row's tag, which is always a ViewHolder because every row this
		// adapter inflates gets one.
		ViewHolder mHolder = null;
		// A recycled row is reused only if it was built with the layout the list size asks for.
		if (convertView == null || ((ViewHolder) convertView.getTag()).grid != productlist.size() > 1) {
			mHolder = new ViewHolder();

			// a single product uses the list layout, several use the grid item
			if (productlist.size() > 1) {
				convertView = mInflater
						.inflate(R.layout.item_product, null);
			} else {
				convertView = mInflater
						.inflate(R.layout.item_productlist, null);
			}

			// Stored so a later call can spot a layout change. For example, if the list grows from
			// 1 item to 3, a recycled row holds grid false while size() > 1 is true, so the row is
			// inflated again.
			mHolder.grid = productlist.size() > 1;
			mHolder.name = (TextView) convertView
					.findViewById(R.id.product_tv_name);
			mHolder.icon = (ImageView) convertView
					.findViewById(R.id.product_iv_icon);
			convertView.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		ProductData productData = productlist.get(position);
		// The model name is set on every bind, since a recycled row still holds the text of the
		// product it showed before.
		mHolder.name.setText(productData.getModel());

		Locale locale = context.getResources().getConfiguration().locale;

		// A pid matching neither check shows no icon.
		if (OEMInfo.isPlug(productData.getPid())) {
			mHolder.icon.setImageResource(R.drawable.select_splug);
		} else if (OEMInfo.isSocket(productData.getPid())) {
			mHolder.icon.setImageResource(R.drawable.select_ssocket);
		} else {
			mHolder.icon.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views and the layout choice so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		boolean grid;
		TextView name;
		ImageView icon;
	}
}
