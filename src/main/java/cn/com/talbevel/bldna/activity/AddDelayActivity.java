/*
 * Lets the user set a one-off countdown that switches the device on or off after a number of
 * minutes and seconds. The delay is added to the current clock to get a target time. All
 * non-repeating timers from the list screen are then sent back as a "tmrtsk" save, with a delay
 * entry placed first.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.ScheduleViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.ScheduleHttpHandler;
import cn.com.talbevel.bldna.utiltools.Dateutils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddDelayActivity extends AddScheduleActivity {
	private EditText aad_minet, aad_set;
	private TextView aad_mintv, aad_stv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddelay);

		setLeftBack();
		setTitleText(R.string.BL_Delay_timer);

		initView();

	}

	protected void initView() {
		super.initView();

		aad_minet = (EditText) findViewById(R.id.aad_minet);
		aad_set = (EditText) findViewById(R.id.aad_set);

		aad_mintv = (TextView) findViewById(R.id.aad_mintv);
		aad_stv = (TextView) findViewById(R.id.aad_stv);
		aad_mintv.setText(R.string.BL_Minute);
		aad_stv.setText(R.string.BL_second);
		// The default delay is 10 minutes and 0 seconds.
		aad_minet.setText("10");
		aad_set.setText("0");

		if (isEdit) {
			isActionON = mScheduleInfo.isTmrtskAction();
		}
		al_toprl_actioniv.setSelected(isActionON);
	}

	/**
	 * Returns the target time, which is now plus delayMillis, converted with
	 * Dateutils.localChangeEast8Time and formatted as "yyyyMMdd-HHmmss". The second format is
	 * built only for logging.
	 */
	private String getDelayTime(long delayMillis) {
		Date locaDate = new Date(System.currentTimeMillis() + delayMillis);
		locaDate = Dateutils.localChangeEast8Time(locaDate);
		String vals = Dateutils.dateToString(locaDate, "yyyyMMdd-HHmmss");
		String dateTime = Dateutils.dateToString(locaDate, "yyyy-MM-dd HH:mm");
		Log.v("saveTime", vals);
		Log.v("dateTime", dateTime);
		return vals;

	}

	protected void saveSchedule() {
		String minet = aad_minet.getText().toString().trim();
		// An empty field counts as zero, so 2 minutes with a blank seconds field gives 120000 ms.
		if (minet.equals("")) {
			minet = "0";
		}
		int min = Integer.parseInt(minet);
		String setStr = aad_set.getText().toString().trim();
		if (setStr.equals("")) {
			setStr = "0";
		}
		int set = Integer.parseInt(setStr);
		// This is computed in long. For example, 10 min 0 s gives 600000 ms.
		long delaytime = min * 60L * 1000 + set * 1000L;

		// Delays of five seconds or less are rejected. For example, 0 min 5 s gives 5000 and shows
		// a prompt, while 0 min 6 s gives 6000 and goes ahead.
		if (delaytime <= 5000) {
			Toast.makeText(this, R.string.BL_DelayAlarm, Toast.LENGTH_SHORT).show();
			return;
		}
		String delayTimeStr = getDelayTime(delaytime);

		List<ScheduleInfo> allScheduleInfos = new ArrayList<ScheduleInfo>();
		allScheduleInfos.addAll(ScheduleViewHandler.mShowScheduleInfoList);

		ScheduleInfo delayScheduleInfo = null;

		delayScheduleInfo = mScheduleInfo;
		delayScheduleInfo.setmSTimeZone("+0800");
		if (isActionON) {
			delayScheduleInfo.setmSTmrtskOnTime(delayTimeStr);
			delayScheduleInfo.setmSTmrtskOnEnable("1");
			delayScheduleInfo.setmSTmrtskOffTime("null");
			delayScheduleInfo.setmSTmrtskOffEnable("0");
		} else {
			delayScheduleInfo.setmSTmrtskOnTime("null");
			delayScheduleInfo.setmSTmrtskOnEnable("0");
			delayScheduleInfo.setmSTmrtskOffTime(delayTimeStr);
			delayScheduleInfo.setmSTmrtskOffEnable("1");
		}

		delayScheduleInfo.setmSType(ScheduleInfo.SDELAY);

		List<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();
		boolean isHasDelay = false;

		// Keeps every non-cycle entry except the one whose hashCode equals the entry being saved.
		// Any delay entry that remains is overwritten with the new values and stays in its
		// existing position.
		for (ScheduleInfo info : allScheduleInfos) {
			if (info.getmSType() != ScheduleInfo.SCYCLE
					&& delayScheduleInfo.hashCode() != info.hashCode()) {
				if (info.getmSType() == ScheduleInfo.SDELAY) {
					info.copyValue(delayScheduleInfo);
					isHasDelay = true;
				}
				scheduleInfos.add(info);
			}
		}
		// If no other delay entry was found, the new one is inserted at index 0, so the list still
		// begins with a delay.
		if (!isHasDelay) {
			scheduleInfos.add(0, delayScheduleInfo);
		}
		saveSchedule(ScheduleHttpHandler.getSaveTmrtskVals(scheduleInfos), "tmrtsk");

	}

}
