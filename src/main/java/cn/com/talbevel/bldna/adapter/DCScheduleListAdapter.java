/*
 * Turns timer schedules into list rows and groups them under section titles by schedule type. The
 * list sits in a static volatile field, so each constructor replaces it for every instance, and
 * other code can read the same list. getView picks the icon, title and action text for delay,
 * one-time and cycle schedules and formats the stored time strings through the private helpers. A
 * row's title bar hides when the item before it has the same type, so each type gets exactly one
 * title only when the list is ordered by type.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.data.SceneDeviceInfo;

import java.util.List;

public class DCScheduleListAdapter extends BaseAdapter {
	
	/**
	 * Shared by all instances: getCount and getItem read this field, so building a second adapter
	 * also changes what an earlier one shows.
	 */
	public static volatile List<ScheduleInfo> scheduleInfoList;
	private Context context;
	private String privousCompareStr = "";
	protected OnListener onListener;

	private final LayoutInflater mInflater;
	public DCScheduleListAdapter(Context context, List<ScheduleInfo> scheduleInfoList) {
		super();
        this.context = context;
        DCScheduleListAdapter.scheduleInfoList = scheduleInfoList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return scheduleInfoList.size();
	}
	@Override
	public ScheduleInfo getItem(int position) {
		return scheduleInfoList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
        // reuses that holder, so every field set below must be set again for each position.
        if (convertView == null) {
            holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.item_actionschedule, null);
            holder.ias_titlerl = (RelativeLayout) convertView.findViewById(R.id.ias_titlerl);            
            holder.ias_titletv = (TextView) convertView.findViewById(R.id.ias_titletv);            
            holder.ias_showcontentrl = (RelativeLayout) convertView.findViewById(R.id.ias_showcontentrl);
            holder.ias_showrl = (RelativeLayout) convertView.findViewById(R.id.ias_showrl);
            holder.ias_showtv = (TextView) convertView.findViewById(R.id.ias_showtv);
            holder.ias_showdatetv = (TextView) convertView.findViewById(R.id.ias_showdatetv);
            holder.ias_showiv = (ImageView) convertView.findViewById(R.id.ias_showiv);
            holder.ias_actionexcebtn = (ImageView) convertView.findViewById(R.id.ias_actionexcebtn);
            holder.ias_actiondatetv = (TextView) convertView.findViewById(R.id.ias_actiondatetv);
            holder.ias_actiontitletv = (TextView) convertView.findViewById(R.id.ias_actiontitletv);
            holder.ias_actiontv = (TextView) convertView.findViewById(R.id.ias_actiontv);
           
         
            convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		
		ScheduleInfo scheduleInfo = scheduleInfoList.get(position);
		// Set for every schedule type, before the branches that fill the other texts.
		holder.ias_actiontitletv.setText(R.string.BL_regularly_perform);
		// The text "null" marks an absent time. When the on time is present it wins and the off
		// time is not shown; for example on "x-083005" with off "x-200000" shows "08:30:05" with
		// the ON action. An enable flag other than "1" or "0" leaves the button's selection as the
		// recycled row had it.
		if (scheduleInfo.getmSType()==ScheduleInfo.SDELAY) {
			holder.ias_showiv.setImageResource(R.drawable.img_delay_timer);
			holder.ias_titletv.setText(R.string.BL_Delay_timer);
			holder.ias_actiondatetv.setText(R.string.BL_Delay_timer);
			if (!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
				holder.ias_showtv.setText(showSTmrtskTime(scheduleInfo.getmSTmrtskOnTime()));
				holder.ias_showdatetv.setText(showSTmrtskDate(scheduleInfo.getmSTmrtskOnTime()));
				holder.ias_actiontv.setText(R.string.BL_ActionON);
				if (scheduleInfo.getmSTmrtskOnEnable().equals("1")) {
					holder.ias_actionexcebtn.setSelected(true);
				}else if (scheduleInfo.getmSTmrtskOnEnable().equals("0")) {
					holder.ias_actionexcebtn.setSelected(false);
				}
			}else if (!scheduleInfo.getmSTmrtskOffTime().equals("null")) {
				holder.ias_showtv.setText(showSTmrtskTime(scheduleInfo.getmSTmrtskOffTime()));
				holder.ias_showdatetv.setText(showSTmrtskDate(scheduleInfo.getmSTmrtskOffTime()));
				holder.ias_actiontv.setText(R.string.BL_ActionOFF);
				if (scheduleInfo.getmSTmrtskOffEnable().equals("1")) {
					holder.ias_actionexcebtn.setSelected(true);
				}else if (scheduleInfo.getmSTmrtskOffEnable().equals("0")) {
					holder.ias_actionexcebtn.setSelected(false);
				}
			}
		}else if (scheduleInfo.getmSType()==ScheduleInfo.SONE) {
			holder.ias_showiv.setImageResource(R.drawable.img_one_time);
			holder.ias_titletv.setText(R.string.BL_One_timer);
			holder.ias_actiondatetv.setText(R.string.BL_One_timer);
			if (!scheduleInfo.getmSTmrtskOnTime().equals("null")) {
				holder.ias_showtv.setText(showSTmrtskTime(scheduleInfo.getmSTmrtskOnTime()));
				holder.ias_showdatetv.setText(showSTmrtskDate(scheduleInfo.getmSTmrtskOnTime()));
				holder.ias_actiontv.setText(R.string.BL_ActionON);
				if (scheduleInfo.getmSTmrtskOnEnable().equals("1")) {
					holder.ias_actionexcebtn.setSelected(true);
				}else if (scheduleInfo.getmSTmrtskOnEnable().equals("0")) {
					holder.ias_actionexcebtn.setSelected(false);
				}
			}else if (!scheduleInfo.getmSTmrtskOffTime().equals("null")) {
				holder.ias_showtv.setText(showSTmrtskTime(scheduleInfo.getmSTmrtskOffTime()));
				holder.ias_showdatetv.setText(showSTmrtskDate(scheduleInfo.getmSTmrtskOffTime()));
				holder.ias_actiontv.setText(R.string.BL_ActionOFF);
				if (scheduleInfo.getmSTmrtskOffEnable().equals("1")) {
					holder.ias_actionexcebtn.setSelected(true);
				}else if (scheduleInfo.getmSTmrtskOffEnable().equals("0")) {
					holder.ias_actionexcebtn.setSelected(false);
				}
			}
		}else if (scheduleInfo.getmSType()==ScheduleInfo.SCYCLE) {
			holder.ias_showiv.setImageResource(R.drawable.img_cycle_timer);
			holder.ias_titletv.setText(R.string.BL_Cycle_timer);
			holder.ias_actiondatetv.setText(R.string.BL_Cycle_timer);
			if (scheduleInfo.getmSPertskEnable().equals("1")) {
				holder.ias_actionexcebtn.setSelected(true);
			}else if (scheduleInfo.getmSPertskEnable().equals("0")) {
				holder.ias_actionexcebtn.setSelected(false);
			}
			if (scheduleInfo.getmSPertskStart().equals("1")) {
				holder.ias_actiontv.setText(R.string.BL_ActionON);
			}else if (scheduleInfo.getmSPertskStart().equals("0")) {
				holder.ias_actiontv.setText(R.string.BL_ActionOFF);
			}
			if (!scheduleInfo.getmSPertskOnTime().equals("null")) {
				
				holder.ias_showtv.setText(formatCycleTime(scheduleInfo.getmSPertskOnTime()));
				holder.ias_actiontv.setText(R.string.BL_ActionON);
			}else if (!scheduleInfo.getmSPertskOffTime().equals("null")) {
				
				holder.ias_showtv.setText(formatCycleTime(scheduleInfo.getmSPertskOffTime()));
				holder.ias_actiontv.setText(R.string.BL_ActionOFF);
			}
			// The day list comes from the cycle string, not from either time.
			holder.ias_showdatetv.setText(showCycleTime(scheduleInfo.getmSPertskCycle()));
		}
		// the section title is shown only for the first item of each type
		holder.ias_titlerl.setVisibility(View.VISIBLE);
		// The first row always shows its title; each later row hides it when its type equals the
		// previous row's type.
		if (position!=0) {
			if (getPrivousType(position)==scheduleInfo.getmSType()) {
				holder.ias_titlerl.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}
	
	
	
	 /**
	  * Needs position of at least 1, since it reads the item before it; getView only calls it for
	  * position other than 0.
	  */
	 private int getPrivousType(int position){
	        return scheduleInfoList.get(position-1).getmSType();
					}
		// "yyyyMMdd-HHmmss" -> "HH:mm:ss"
		private String showSTmrtskTime(String timeStr){
			// Splits at the hyphen and cuts the second part into pairs: "x-083005" gives
			// "08:30:05". A string without a hyphen, or with a time part under six characters,
			// throws.
			String[] timeStrings = timeStr.split("-");
			String tempStr = timeStrings[1].substring(0, 2)+":"+
			                 timeStrings[1].substring(2, 4)+":"+
			                 timeStrings[1].substring(4, 6);
			return tempStr;
					}
		// "yyyyMMdd-HHmmss" -> "MM-dd"
		private String showSTmrtskDate(String timeStr){
			// Takes characters 4–6 and 6–8 of the part before the hyphen, so the first four
			// characters never reach the result. The date part must have at least eight
			// characters.
			String[] timeStrings = timeStr.split("-");
			timeStrings[0].substring(0, 4);
			String tempStr = timeStrings[0].substring(4, 6)+
					         "-"+
					         timeStrings[0].substring(6, 8);
			return tempStr;
					}
	/**
	 * Inserts a colon after the first two characters: "0730" gives "07:30"; any input shorter than
	 * four characters throws StringIndexOutOfBoundsException.
	 */
	private String formatCycleTime(String str){
		
		String tempStr = str.substring(0, 2)+":"+str.substring(2, 4);
		
		
		return tempStr;
		
				}
	/**
	 * Tests for each digit in the fixed order 7, 1 to 6, so Sunday always comes first whatever the
	 * input order. For example "531" gives "(Mon Wed Fri)" with localized names. Repeated digits
	 * add a day only once, and a string with none of them gives "()".
	 */
	private String showCycleTime(String str){
		String days = "";
		if (str.contains("7")) {
			days = days+" "+context.getString(R.string.BL_Sun);
		}
		if (str.contains("1")) {
			days = days+" "+context.getString(R.string.BL_Mon);
		}
		if (str.contains("2")) {
			days = days+" "+context.getString(R.string.BL_Tues);
		}
		if (str.contains("3")) {
			days = days+" "+context.getString(R.string.BL_Wed);
		}
		if (str.contains("4")) {
			days = days+" "+context.getString(R.string.BL_Thur);
		}
		if (str.contains("5")) {
			days = days+" "+context.getString(R.string.BL_Fri);
		}
		if (str.contains("6")) {
			days = days+" "+context.getString(R.string.BL_Sat);
		}
		days = "("+days.trim()+")";
		
		return days;
		
					}
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
    public void setListener(OnListener onListener) {
		this.onListener = onListener;
	}
    
    public interface OnListener {
		void onItemClick(SceneDeviceInfo sceneDeviceInfo);
	}
 
    /**
     * Cached child views of one row, stored in the row's tag by getView.
     */
    class ViewHolder {
        RelativeLayout ias_titlerl;
        TextView ias_titletv;
        RelativeLayout ias_showcontentrl;
        RelativeLayout ias_showrl;
        TextView ias_showtv;
        ImageView ias_showiv;
        ImageView ias_actionexcebtn;
        TextView ias_actiondatetv;
        TextView ias_showdatetv;
        TextView ias_actiontitletv;
        TextView ias_actiontv;
    }
	
}
