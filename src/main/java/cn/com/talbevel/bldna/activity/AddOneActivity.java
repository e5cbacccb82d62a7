/*
 * Lets the user create or edit a single timer that fires once at a chosen date and time. The time
 * is picked through a dialog limited to the range from now to the end of the current year. On
 * save, the chosen time is converted and written into the on or off half of the entry. It is then
 * sent with every other non-repeating timer from the list screen as a "tmrtsk" save.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.ScheduleViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.ScheduleHttpHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.schedulehandler.DateTimePickDialogUtil;
import cn.com.talbevel.bldna.utiltools.Dateutils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddOneActivity extends AddScheduleActivity {

    RelativeLayout aone_idrl;
    private TextView aone_selectedtimetv;
    private DateTimePickDialogUtil dateTimePickDialogUtil;
    String initDateTime;
    long maxTimeLong = 0;
    long minTimeLong = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addone);

        setLeftBack();
        setTitleText(R.string.BL_One_timer);
        initView();

    }

    /**
     * Both bounds are epoch values parsed at minute precision, and the lower bound is the current
     * minute.
     */
    private void initDateTimePickDialogUtil() {
        Calendar calendar = Calendar.getInstance();
        initDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime());
        // Selectable range: from now until the end of the current year
        String maxDate = calendar.get(Calendar.YEAR) + "-12-31 23:59";
        maxTimeLong = Dateutils.stringToLong(maxDate, "yyyy-MM-dd HH:mm");
        minTimeLong = Dateutils.stringToLong(initDateTime, "yyyy-MM-dd HH:mm");
    }

    protected void initView() {
        super.initView();
        initDateTimePickDialogUtil();

        aone_idrl = (RelativeLayout) findViewById(R.id.aone_idrl);
        aone_selectedtimetv = (TextView) findViewById(R.id.aone_selectedtimetv);
        // The listener reads dateTimePickDialogUtil only when tapped, and by then the assignment
        // further down in initView has run.
        aone_selectedtimetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimePickDialogUtil.dateTimePicKDialog(aone_selectedtimetv, maxTimeLong, minTimeLong);

            }
        });

        String selectedDateTime;
        Date selectedDateTimeDate;
        // In edit mode the stored local time replaces initDateTime, so the dialog opens on the
        // saved time rather than on now. The minimum bound computed earlier stays at the current
        // minute.
        if (isEdit) {
            selectedDateTimeDate = mScheduleInfo.getmSShowLocalTime();
            isActionON = mScheduleInfo.isTmrtskAction();
            selectedDateTime = Dateutils.dateToString(selectedDateTimeDate, "yyyy-MM-dd HH:mm");
            initDateTime = selectedDateTime;
        } else {
            selectedDateTimeDate = Dateutils.longToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            selectedDateTime = Dateutils.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        }
        // The helper is built once initDateTime is settled for this screen. Its saveDateTime and
        // dateTime fields are seeded so that saving without opening the dialog uses the time
        // shown.
        dateTimePickDialogUtil = new DateTimePickDialogUtil(this, initDateTime);
        dateTimePickDialogUtil.saveDateTime = selectedDateTimeDate;
        dateTimePickDialogUtil.dateTime = selectedDateTime;
        aone_selectedtimetv.setText(selectedDateTime);

        al_toprl_actioniv.setSelected(isActionON);
    }

    protected void saveSchedule() {
        // saveDateTime holds the time last chosen in the dialog, or the seeded time if the dialog
        // was never used.
        Date selectedDate = dateTimePickDialogUtil.saveDateTime;
        Date newSelectedDate = Dateutils.localChangeEast8Time(selectedDate);
        String selectDateStr = Dateutils.dateToString(newSelectedDate, "yyyyMMdd-HHmmss");

        ScheduleInfo scheduleInfo = mScheduleInfo;

        scheduleInfo.setmSTimeZone("+0800");
        if (isActionON) {
            scheduleInfo.setmSTmrtskOnTime(selectDateStr);
            scheduleInfo.setmSTmrtskOnEnable("1");
            scheduleInfo.setmSTmrtskOffTime("null");
            scheduleInfo.setmSTmrtskOffEnable("0");
        } else {
            scheduleInfo.setmSTmrtskOnTime("null");
            scheduleInfo.setmSTmrtskOnEnable("0");
            scheduleInfo.setmSTmrtskOffTime(selectDateStr);
            scheduleInfo.setmSTmrtskOffEnable("1");
        }
        List<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();
        boolean isHasDelay = false;
        // Collects every non-cycle entry and notes whether a delay entry is among them. In edit
        // mode the entry with the same ID is updated in place.
        for (ScheduleInfo info : ScheduleViewHandler.mShowScheduleInfoList) {
            if (info.getmSType() != ScheduleInfo.SCYCLE) {
                if (info.getmSType() == ScheduleInfo.SDELAY) {
                    isHasDelay = true;
                }
                if (isEdit) {
                    if (scheduleInfo.getmSID() == info.getmSID()) {
                        info.copyValue(scheduleInfo);
                    }
                }
                scheduleInfos.add(info);
            }
        }
        // The list must always start with a delay entry
        if (!isHasDelay) {
            // getDelayScheduleInfo supplies an entry with both halves disabled, so this
            // placeholder switches nothing.
            scheduleInfos.add(0, getDelayScheduleInfo());
        }
        // New one-off timers are appended after all existing entries.
        if (!isEdit) {
            scheduleInfos.add(scheduleInfo);
        }
        saveSchedule(ScheduleHttpHandler.getSaveTmrtskVals(scheduleInfos), "tmrtsk");
    }

}
