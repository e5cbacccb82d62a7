/*
 * Shows voice-control wizard entries in a list, each row with a name and an icon taken from a
 * VoiceControlWizardBean. The bean carries a name, a type code, a drawable resource id and a
 * package string; the adapter reads all of these except the package. Rows are recycled through a
 * ViewHolder kept as the view's tag.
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

import java.util.List;

public class VoiceControlWizardAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list reference itself, so later changes to that list are seen by getCount
	 * and getView.
	 */
	private List<VoiceControlWizardBean> wizarList;
	
	private final LayoutInflater mInflater;
	
	public VoiceControlWizardAdapter( Context context, List<VoiceControlWizardBean> wizarList) {
		super();
		
		this.wizarList = wizarList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return wizarList.size();
	}

	@Override
	public VoiceControlWizardBean getItem(int position) {
		return wizarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so ids do not tell rows apart.
		return 0;
	}

	class ViewHolder {
		ImageView ivcw_iv;
		TextView ivcw_tv;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_voicecontrolwizard, null);
			viewHolder.ivcw_iv = (ImageView) convertView.findViewById(R.id.ivcw_iv);
			viewHolder.ivcw_tv = (TextView) convertView.findViewById(R.id.ivcw_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VoiceControlWizardBean wizarBean = wizarList.get(position);
		viewHolder.ivcw_tv.setText(wizarBean.getmVCWName());
		// Both known types set the same bean resource id. Any other type sets no image, so a
		// recycled row keeps its previous icon.
		if (wizarBean.getmVCWType()== VoiceControlWizardBean.WCWB_ALEXA) {
			viewHolder.ivcw_iv.setImageResource(wizarBean.getmVCWResourceId());
		} else if(wizarBean.getmVCWType()== VoiceControlWizardBean.WCWB_ASSISTANT){
			viewHolder.ivcw_iv.setImageResource(wizarBean.getmVCWResourceId());
		}
		return convertView;
	}

	public static class VoiceControlWizardBean {
		
		/**
		 * Type codes compared in getView: 1 and 2 are the only values that get an icon.
		 */
		public static final int WCWB_ALEXA = 1;
		
		public static final int WCWB_ASSISTANT = 2;
		
		private String mVCWName;
		
		private int mVCWType;
		
		private int mVCWResourceId;
		
		/**
		 * Stored and exposed by its getter and setter but never read by the adapter.
		 */
		private String mVCWPackage;
		
		public int getmVCWResourceId() {
			return mVCWResourceId;
		}

		public void setmVCWResourceId(int mVCWResourceId) {
			this.mVCWResourceId = mVCWResourceId;
		}

		public int getmVCWType() {
			return mVCWType;
		}

		public void setmVCWType(int mVCWType) {
			this.mVCWType = mVCWType;
		}

		public String getmVCWName() {
			return mVCWName;
		}

		public void setmVCWName(String mVCWName) {
			this.mVCWName = mVCWName;
		}

		public String getmVCWPackage() {
			return mVCWPackage;
		}

		public void setmVCWPackage(String mVCWPackage) {
			this.mVCWPackage = mVCWPackage;
		}
		
	}

}
