/*
 * Lets the user create or edit a weekly repeating on/off timer, using a 24-hour time picker and
 * seven day toggles. The base class supplies the action toggle, the add button and mScheduleInfo,
 * which is either the schedule passed in for editing or a new one. In edit mode initView loads the
 * stored time and days. On save, the chosen days become a digit string and the time becomes a
 * six-digit string. Every repeating schedule shown on the list screen is then sent back together
 * as a "pertsk" save.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.ScheduleViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.ScheduleHttpHandler;
import cn.com.talbevel.bldna.utiltools.Dateutils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddCycleActivity extends AddScheduleActivity {
	private TimePicker aac_selecttp;
	/**
	 * There is one flag per weekday. Each flag is mirrored into the selected state of its text
	 * view, and saveSchedule later turns it into one digit of the cycle string.
	 */
	private boolean isSelectSun = false, isSelectMon = false, isSelectTues = false, isSelectWen = false,
			isSelectThus = false, isSelectFri = false, isSelectSat = false;
	private int mHour = 0;
	private int mMin = 0;
	private TextView aac_sdsuntv, aac_sdmontv, aac_sdtuestv, aac_sdwentv, aac_sdthurtv, aac_sdfritv, aac_sdsattv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcycle);
		setLeftBack();
		setTitleText(R.string.BL_Cycle_timer);

		// This runs after setContentView so that the base class and this class can find their
		// views.
		initView();

	}

	protected void initView() {
		super.initView();

		aac_selecttp = (TimePicker) findViewById(R.id.aac_selecttp);
		aac_sdsuntv = (TextView) findViewById(R.id.aac_sdsuntv);
		aac_sdmontv = (TextView) findViewById(R.id.aac_sdmontv);
		aac_sdtuestv = (TextView) findViewById(R.id.aac_sdtuestv);
		aac_sdwentv = (TextView) findViewById(R.id.aac_sdwentv);
		aac_sdthurtv = (TextView) findViewById(R.id.aac_sdthurtv);
		aac_sdfritv = (TextView) findViewById(R.id.aac_sdfritv);
		aac_sdsattv = (TextView) findViewById(R.id.aac_sdsattv);

		aac_sdsuntv.setOnClickListener(onClickListener);
		aac_sdmontv.setOnClickListener(onClickListener);
		aac_sdtuestv.setOnClickListener(onClickListener);
		aac_sdwentv.setOnClickListener(onClickListener);
		aac_sdthurtv.setOnClickListener(onClickListener);
		aac_sdfritv.setOnClickListener(onClickListener);
		aac_sdsattv.setOnClickListener(onClickListener);
		aac_selecttp.setIs24HourView(true);
		initViewValue();
	}

	/**
	 * In edit mode the stored cycle string is decoded with contains checks: '7' means Sunday and
	 * '1' to '6' mean Monday to Saturday, so "715" selects Sunday, Monday and Friday. Outside edit
	 * mode every day starts unselected.
	 */
	private void initViewValue() {
		if (isEdit) {

			if (mScheduleInfo.isPertskAction()) {
				isActionON = true;
			} else {
				isActionON = false;
			}
			al_toprl_actioniv.setSelected(isActionON);
			String cycle = mScheduleInfo.getmSPertskCycle();
			if (cycle.contains("7")) {
				isSelectSun = true;
			}
			if (cycle.contains("1")) {
				isSelectMon = true;
			}
			if (cycle.contains("2")) {
				isSelectTues = true;
			}
			if (cycle.contains("3")) {
				isSelectWen = true;
			}
			if (cycle.contains("4")) {
				isSelectThus = true;
			}
			if (cycle.contains("5")) {
				isSelectFri = true;
			}
			if (cycle.contains("6")) {
				isSelectSat = true;
			}
			// Formatting the Date with "HH" and "mm" gives two-digit strings such as "07", which
			// parseInt turns back into 7 for the picker.
			String hourStr = Dateutils.dateToString(mScheduleInfo.getmSShowLocalTime(), "HH");
			String minuteStr = Dateutils.dateToString(mScheduleInfo.getmSShowLocalTime(), "mm");
			mHour = Integer.parseInt(hourStr);
			mMin = Integer.parseInt(minuteStr);
			aac_selecttp.setCurrentHour(mHour);
			aac_selecttp.setCurrentMinute(mMin);
		}
		aac_sdsuntv.setSelected(isSelectSun);
		aac_sdmontv.setSelected(isSelectMon);
		aac_sdtuestv.setSelected(isSelectTues);
		aac_sdwentv.setSelected(isSelectWen);
		aac_sdthurtv.setSelected(isSelectThus);
		aac_sdfritv.setSelected(isSelectFri);
		aac_sdsattv.setSelected(isSelectSat);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.aac_sdsuntv) {
				// Each tap flips one day's flag and updates its view, so the highlight always
				// matches the flag that saveSchedule reads.
				isSelectSun = !isSelectSun ? true : false;
				aac_sdsuntv.setSelected(isSelectSun);
			} else if (v.getId() == R.id.aac_sdmontv) {
				isSelectMon = !isSelectMon ? true : false;
				aac_sdmontv.setSelected(isSelectMon);
			} else if (v.getId() == R.id.aac_sdtuestv) {
				isSelectTues = !isSelectTues ? true : false;
				aac_sdtuestv.setSelected(isSelectTues);
			} else if (v.getId() == R.id.aac_sdwentv) {
				isSelectWen = !isSelectWen ? true : false;
				aac_sdwentv.setSelected(isSelectWen);
			} else if (v.getId() == R.id.aac_sdthurtv) {
				isSelectThus = !isSelectThus ? true : false;
				aac_sdthurtv.setSelected(isSelectThus);
			} else if (v.getId() == R.id.aac_sdfritv) {
				isSelectFri = !isSelectFri ? true : false;
				aac_sdfritv.setSelected(isSelectFri);
			} else if (v.getId() == R.id.aac_sdsattv) {
				isSelectSat = !isSelectSat ? true : false;
				aac_sdsattv.setSelected(isSelectSat);
			}

		}
	};

	/**
	 * Builds "HH:mm:00" from the picker and pads single digits, so 9:05 becomes "09:05:00". A
	 * fixed calendar day is attached only so the string can be parsed into a Date. The Date is
	 * passed through Dateutils.localChangeEast8Time and reformatted as "HHmmss", so only the time
	 * of day is kept.
	 */
	private String getSaveTime() {
		String timevals = (aac_selecttp.getCurrentHour() < 10 ? "0" + aac_selecttp.getCurrentHour()
				: aac_selecttp.getCurrentHour() + "") + ":"
				+ (aac_selecttp.getCurrentMinute() < 10 ? "0" + aac_selecttp.getCurrentMinute()
						: aac_selecttp.getCurrentMinute() + "")
				+ ":00";
		Date date = Dateutils.stringToDate("2017-01-01" + " " + timevals, "yyyy-MM-dd HH:mm:ss");
		return Dateutils.dateToString(Dateutils.localChangeEast8Time(date), "HHmmss");
	}

	protected void saveSchedule() {
		super.saveSchedule();
		// Days are appended Sunday first, then Monday to Saturday, so Sunday plus Wednesday gives
		// "73". An empty string means no day was chosen, and the save stops with a prompt.
		String cycle = "";
		if (isSelectSun) {
			cycle += "" + "7";
		}
		if (isSelectMon) {
			cycle += "1";
		}
		if (isSelectTues) {
			cycle += "2";
		}
		if (isSelectWen) {
			cycle += "3";
		}
		if (isSelectThus) {
			cycle += "4";
		}
		if (isSelectFri) {
			cycle += "5";
		}
		if (isSelectSat) {
			cycle += "6";
		}
		if (cycle.equals("")) {
			Toast.makeText(this, R.string.BL_choose_week, Toast.LENGTH_SHORT).show();
			return;
		}

		ScheduleInfo scheduleInfo = mScheduleInfo;
		scheduleInfo.setmSTimeZone("+0800");
		String saveTime = getSaveTime();
		scheduleInfo.setmSPertskEnable("1");
		// Only one half of the entry carries the time, and the other half is set to the text
		// "null". The start flag records whether the action switches on ("1") or off ("0").
		if (isActionON) {
			scheduleInfo.setmSPertskOnTime(saveTime);
			scheduleInfo.setmSPertskOffTime("null");
			scheduleInfo.setmSPertskStart("1");
		} else {
			scheduleInfo.setmSPertskOnTime("null");
			scheduleInfo.setmSPertskOffTime(saveTime);
			scheduleInfo.setmSPertskStart("0");
		}
		scheduleInfo.setmSPertskCycle(cycle);
		scheduleInfo.setmSPertskDone("0");

		scheduleInfo.setmSType(ScheduleInfo.SCYCLE);
		// The device receives the full list of repeating timers, so every cycle entry currently
		// shown is collected. When editing, the entry with the same ID is overwritten in place
		// with the new values.
		List<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();
		for (ScheduleInfo info : ScheduleViewHandler.mShowScheduleInfoList) {
			if (info.getmSType() == ScheduleInfo.SCYCLE) {
				if (isEdit && scheduleInfo.getmSID() == info.getmSID()) {
					info.copyValue(scheduleInfo);
				}
				scheduleInfos.add(info);
			}
		}
		// A new schedule is appended after all existing cycle entries.
		if (!isEdit) {
			scheduleInfos.add(scheduleInfo);
		}
		saveSchedule(ScheduleHttpHandler.getSavePertskVals(scheduleInfos), "pertsk");
	}
}
