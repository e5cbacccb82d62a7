/*
 * Builds a date-and-time picker dialog and keeps the current choice in two fields: dateTime holds
 * it as yyyy-MM-dd HH:mm text and saveDateTime holds it as a Date. dateTimePicKDialog inflates the
 * layout, seeds both pickers through init, shows the dialog, and then calls onDateChanged once so
 * the fields and the title match the starting value. Each later change on either picker goes
 * through onDateChanged, which reads both pickers and updates the title. Both dialog buttons copy
 * dateTime into the given TextView; spliteString is a static helper that shares no state with the
 * dialog.
 */
package cn.com.talbevel.bldna.activity.devicecontrol.schedulehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.utiltools.Dateutils;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private String initDateTime;
	private Activity activity;

	/**
	 * Stays null until the dialog has been shown, then is rewritten on every picker change.
	 */
	public String dateTime;
	public Date saveDateTime;
	/**
	 * 日期时间弹出选择框构造函数
	 * 
	 * @param activity
	 *            ：调用的父activity
	 * @param initDateTime
	 *            初始日期时间值，作为弹出窗口的标题和日期时间初始值
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void init(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		
		// A null or empty initial value is replaced by the current time, so the dialog title shows
		// the current time; any other value is parsed with the same pattern.
		if (initDateTime == null || "".equals(initDateTime)){
			
			initDateTime = Dateutils.dateToString(calendar.getTime(), "yyyy-MM-dd HH:mm");
			}else{
		calendar = this.getCalendarByInintData(initDateTime);
			}
			// Passing this registers onDateChanged; Calendar and DatePicker both count months from
			// 0, so no adjustment is needed.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), this);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			
	}
	
	public AlertDialog dateTimePicKDialog(final TextView inputDate,long startTime,long minDate){//long时间戳
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.selecttime_layout, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		datePicker.setMinDate(minDate);
		init(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		// The time listener is attached only after init has set the hour and minute, because
		// onTimeChanged ends in ad.setTitle and ad is still null while the first dialog is being
		// built.
		timePicker.setOnTimeChangedListener(this);

		ad = new AlertDialog.Builder(this.activity,R.style.MyDatePickerDialogTheme)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton(R.string.BL_SURE,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								inputDate.setText(dateTime);						
							}
						})
				.setNegativeButton(R.string.BL_CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								inputDate.setText(dateTime);
							}
						}).show();

		// Runs after show so that ad exists; it fills dateTime and saveDateTime from the starting
		// picker values, so confirming without touching the pickers still yields that value.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// 获得日历实例
		Calendar calendar = Calendar.getInstance();

		// The arguments are ignored and both pickers are read instead, which lets onTimeChanged
		// reuse this method with dummy values; seconds and milliseconds keep those of the current
		// moment.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		dateTime = Dateutils.dateToString(calendar.getTime(),
				"yyyy-MM-dd HH:mm");
		saveDateTime = calendar.getTime();
		ad.setTitle(dateTime);
	}

	/**
	 * 实现将初始日期时间2016-07-22 06:06字符串转换成Calendar
	 * 
	 * @param initDateTime
	 *            初始日期时间值 字符串型
	 * @return Calendar
	 */
	private Calendar getCalendarByInintData(String initDateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Dateutils.stringToDate(initDateTime,
				"yyyy-MM-dd HH:mm"));
		return calendar;
	}
	
	/**
	 * 切割字符串
	 * @param str 原字符串
	 * @param index 分隔符
	 * @param direction "index"取第一次出现的位置，否则取最后一次出现的位置
	 * @param d "front"取分隔符之前的部分，否则取之后的部分
	 * @return 切割结果，找不到分隔符时为空字符串
	 */
	public static String spliteString(String str,String index,String direction,String d){
		// Example: "2016-07-22 06:06" with " ", "index", "front" finds the space at 10 and returns
		// "2016-07-22"; "a:b:c" with ":", "last", "back" returns "c"; any direction other than
		// "index" uses the last occurrence.
		int index_position=-1;
		String result="";
		if(direction.equalsIgnoreCase("index")){
			index_position=str.indexOf(index);
		}else{
			index_position=str.lastIndexOf(index);
		}
		if(d.equalsIgnoreCase("front")){
			if(index_position!=-1){
				result=str.substring(0, index_position);
			}
		}else{
			if(index_position!=-1){
				result=str.substring(index_position+index.length(), str.length());
			}
		}
		return result;
	}
}
