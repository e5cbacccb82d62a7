/*
 * Shows one device in three panes (control, schedule and history) and switches between them when
 * the user taps one of three tab labels. Each pane is run by its own handler object, created in
 * initView and given the device read from the intent. mCurrShowView records which pane is active,
 * and the title bar's right button acts on it: on the schedule pane it opens the handler's dialog,
 * and on the history pane it opens a date picker whose chosen day goes to queryHistory. Network
 * status reports from the control handler come back through onViewDeviceStatus, which shows or
 * hides the offline banner.
 */
package cn.com.talbevel.bldna.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.DeviceControlViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.HistoryViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.ScheduleViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.DeviceNetworkStatusHandler;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;

import java.util.Calendar;

public class DeviceControlActivity extends TitleActivity {

	/**
	 *  显示控制页
	 */
	public static final int SHOW_DEVICEACTION = 1;
	/**
	 *  显示定时页
	 */
	public static final int SHOW_SCHEDULE = 2;
	/**
	 *  显示历史页
	 */
	public static final int SHOW_HISTORY = 3;

	/**
	 * Starts on the control pane, which matches the initial visibility that initView sets. Each
	 * tab listener overwrites it, and the right button's click handler reads it.
	 */
	private int mCurrShowView = SHOW_DEVICEACTION;

	private RelativeLayout ac_offlinerl, ac_historyrl, ac_schedulerl, ac_devcierl;

	private TextView adc_deviceactiontv, adc_scheduletv, adc_historytv;

	private ImageView adc_deviceactioniv, adc_scheduleiv, adc_historyiv;

	private BLDeviceInfo mBlDeviceInfo;

	private DeviceControlViewHandler mDeviceControlViewHandler;

	private ScheduleViewHandler mScheduleViewHandler;

	private HistoryViewHandler mHistoryViewHandler;

	/**
	 * Passed to DeviceControlViewHandler in initView. States 0 and 3 show the offline banner and
	 * record 3. States 1 and 2 hide the banner and record 2. Any other value changes nothing.
	 */
	DeviceNetworkStatusHandler.OnViewDeviceStatus onViewDeviceStatus = new DeviceNetworkStatusHandler.OnViewDeviceStatus() {

		@Override
		public void onRefreshUI(int state) {
			if (state == 0) {
				ac_offlinerl.setVisibility(View.VISIBLE);
				if (recodeHistoryStatus != 3) {
				}
				recodeHistoryStatus = 3;
			} else if (state == 1) {
				ac_offlinerl.setVisibility(View.GONE);
				recodeHistoryStatus = 2;
			} else if (state == 2) {
				ac_offlinerl.setVisibility(View.GONE);
				recodeHistoryStatus = 2;
			} else if (state == 3) {
				ac_offlinerl.setVisibility(View.VISIBLE);
				// The toast only fires on a change into offline. For example, states -1→3 show it,
				// a repeated 3→3 does not, and 3→1→3 shows it again, because state 1 resets the
				// recorded value to 2.
				if (recodeHistoryStatus != 3) {
					Toast.makeText(DeviceControlActivity.this, R.string.BL_device_OFF, Toast.LENGTH_LONG).show();
				}
				recodeHistoryStatus = 3;
			}
		}
	};

	/**
	 * The last state that onRefreshUI mapped: -1 means no report has arrived yet, 2 means online
	 * and 3 means offline. Java runs field initializers in order, so this is set after the
	 * callback object exists but before any report can arrive.
	 */
	private int recodeHistoryStatus = -1;

	/* (non-Javadoc)
	 * @see cn.com.talbevel.bldna.activity.TitleActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicecontrol);
		setLeftBack();
		// The control pane hides this button, so only the schedule and history panes need a branch
		// here.
		setRightIB(R.drawable.icon_calendar, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrShowView == SHOW_SCHEDULE) {
					mScheduleViewHandler.showDialogAction();
				} else if (mCurrShowView == SHOW_HISTORY) {
					// 日期对象实例化
					Calendar mCalendar = Calendar.getInstance();
					DatePickerDialog mDateDialog = new DatePickerDialog(DeviceControlActivity.this,
							R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker picker, int year, int month, int day) {
									// DatePicker gives a zero-based month, so a pick in March
									// arrives as 2 and is passed as queryHistory(year, 3, day).
									mHistoryViewHandler.queryHistory(year, month + 1, day);
								}
							}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH));
					mDateDialog.show();
				}
			}
		});
		// initData must run before initView, because every handler's onCreate receives
		// mBlDeviceInfo.
		initData();
		initView();
		setListener();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// When this activity is brought back with a new intent, the schedule list is refreshed
		// whichever pane is showing.
		super.onNewIntent(intent);
		// 获取定时
		mScheduleViewHandler.queryScheduleList();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// getSerializableExtra returns null when the extra is absent, and that null would be
		// passed unchanged to all three handlers.
		mBlDeviceInfo = (BLDeviceInfo) getIntent().getSerializableExtra("INTENT_DEVICE");
		setTitleText(getIntent().getStringExtra("INTENT_NAME"));

	}

	private void initView() {
		ac_offlinerl = (RelativeLayout) findViewById(R.id.ac_offlinerl);
		ac_historyrl = (RelativeLayout) findViewById(R.id.ac_historyrl);
		ac_schedulerl = (RelativeLayout) findViewById(R.id.ac_schedulerl);
		ac_devcierl = (RelativeLayout) findViewById(R.id.ac_devcierl);

		adc_deviceactiontv = (TextView) findViewById(R.id.adc_deviceactiontv);
		adc_scheduletv = (TextView) findViewById(R.id.adc_scheduletv);
		adc_historytv = (TextView) findViewById(R.id.adc_historytv);

		adc_deviceactioniv = (ImageView) findViewById(R.id.adc_deviceactioniv);
		adc_scheduleiv = (ImageView) findViewById(R.id.adc_scheduleiv);
		adc_historyiv = (ImageView) findViewById(R.id.adc_historyiv);
		adc_scheduleiv.setVisibility(View.INVISIBLE);
		adc_historyiv.setVisibility(View.INVISIBLE);

		// Giving the control handler this callback is how network status changes reach the offline
		// banner.
		mDeviceControlViewHandler = new DeviceControlViewHandler(onViewDeviceStatus);
		mDeviceControlViewHandler.onCreate(this, mBlDeviceInfo);

		mScheduleViewHandler = new ScheduleViewHandler();
		mScheduleViewHandler.onCreate(this, mBlDeviceInfo);

		mHistoryViewHandler = new HistoryViewHandler();
		mHistoryViewHandler.onCreate(this, mBlDeviceInfo);

		// From here down, the screen is put in the same state that a tap on the control tab
		// produces.
		adc_deviceactiontv.setText(R.string.BL_Control);
		adc_scheduletv.setText(R.string.BL_Timing);
		adc_historytv.setText(R.string.BL_History);
		adc_deviceactiontv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.new_top_color));
		adc_scheduletv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
		adc_historytv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
		adc_deviceactioniv.setVisibility(View.VISIBLE);
		adc_scheduleiv.setVisibility(View.INVISIBLE);
		adc_historyiv.setVisibility(View.INVISIBLE);
		ac_devcierl.setVisibility(View.VISIBLE);
		ac_schedulerl.setVisibility(View.INVISIBLE);
		ac_historyrl.setVisibility(View.INVISIBLE);
		rightIB.setVisibility(View.INVISIBLE);
	}

	private void setListener() {
		// Each tab listener sets three groups together: the label colours, the indicator icons and
		// the pane visibility. Adding a tab means updating all three groups in every listener.
		adc_deviceactiontv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCurrShowView = SHOW_DEVICEACTION;
				adc_deviceactiontv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.new_top_color));
				adc_scheduletv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
				adc_historytv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
				adc_deviceactioniv.setVisibility(View.VISIBLE);
				adc_scheduleiv.setVisibility(View.INVISIBLE);
				adc_historyiv.setVisibility(View.INVISIBLE);
				ac_devcierl.setVisibility(View.VISIBLE);
				ac_schedulerl.setVisibility(View.INVISIBLE);
				ac_historyrl.setVisibility(View.INVISIBLE);
				rightIB.setVisibility(View.INVISIBLE);
			}
		});

		adc_scheduletv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCurrShowView = SHOW_SCHEDULE;
				adc_deviceactiontv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
				adc_scheduletv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.new_top_color));
				adc_historytv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
				adc_deviceactioniv.setVisibility(View.INVISIBLE);
				adc_scheduleiv.setVisibility(View.VISIBLE);
				adc_historyiv.setVisibility(View.INVISIBLE);
				ac_devcierl.setVisibility(View.INVISIBLE);
				ac_schedulerl.setVisibility(View.VISIBLE);
				ac_historyrl.setVisibility(View.INVISIBLE);
				// Changes the right button to the add icon. On this pane its click calls
				// showDialogAction.
				rightIB.setImageResource(R.drawable.add);
				rightIB.setVisibility(View.VISIBLE);
				// The schedule list is only fetched on the first visit. After that it is refreshed
				// by onNewIntent and onActivityResult.
				if (!mScheduleViewHandler.isGetData) {
					mScheduleViewHandler.queryScheduleList();
				}
			}
		});

		adc_historytv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mCurrShowView = SHOW_HISTORY;
				adc_deviceactiontv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
				adc_scheduletv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.black));
				adc_historytv.setTextColor(DeviceControlActivity.this.getResources().getColor(R.color.new_top_color));
				adc_deviceactioniv.setVisibility(View.INVISIBLE);
				adc_scheduleiv.setVisibility(View.INVISIBLE);
				adc_historyiv.setVisibility(View.VISIBLE);
				ac_devcierl.setVisibility(View.INVISIBLE);
				ac_schedulerl.setVisibility(View.INVISIBLE);
				ac_historyrl.setVisibility(View.VISIBLE);
				rightIB.setImageResource(R.drawable.icon_calendar);
				rightIB.setVisibility(View.VISIBLE);
				// The first visit loads today's history. Calendar.MONTH is zero-based, so 1 is
				// added to match the date picker path.
				if (!mHistoryViewHandler.isGetData) {
					Calendar mCalendar = Calendar.getInstance();
					int month = mCalendar.get(Calendar.MONTH) + 1;  
					mHistoryViewHandler.queryHistory(mCalendar.get(Calendar.YEAR), month, mCalendar.get(Calendar.DAY_OF_MONTH));
				}
			}
		});
	}

	@Override
	public void finish() {
		// Cancels any pending device action and the network status polling before closing. The
		// null checks cover finish being called before the handlers exist.
		if (mDeviceControlViewHandler != null && mDeviceControlViewHandler.getmDeviceActionHandler() != null) {
			mDeviceControlViewHandler.getmDeviceActionHandler().cancelDeviceAction();
		}
		if (mDeviceControlViewHandler != null && mDeviceControlViewHandler.getmDeviceNetworkStatusHandler() != null) {
			mDeviceControlViewHandler.getmDeviceNetworkStatusHandler().cancel();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The schedule list is reloaded on return from a ScheduleViewHandler request, whatever the
		// resultCode is.
		if (requestCode == ScheduleViewHandler.REQUESTCODE) {  
			mScheduleViewHandler.queryScheduleList();
		}
	}

}
