/*
 * Serves as the base screen for the schedule editors. onCreate reads the device ID and the edit
 * flag from the intent, then either takes the schedule to edit from the intent or starts a new
 * one. Subclasses call initView after setContentView to wire the action toggle and the add button,
 * and the button calls the overridden saveSchedule. That method builds the device values and
 * passes them to saveSchedule(List, String), which does the network save off the UI thread.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleInfo;
import cn.com.talbevel.bldna.activity.devicecontrol.httphandler.ScheduleHttpHandler;
import cn.com.talbevel.bldna.http.BLHttpErrCode;

import java.util.List;

public class AddScheduleActivity extends TitleActivity {

    protected Button al_addbtn;
    protected ImageView al_toprl_actioniv;
    protected String mSDID;
    protected boolean isEdit;
    protected ScheduleInfo mScheduleInfo = null;
    protected boolean isActionON = false;
    protected ScheduleHttpHandler mScheduleHttpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSDID = getIntent().getStringExtra("SDID");
        // The flag defaults to false, so a missing extra opens the screen in add mode.
        isEdit = getIntent().getBooleanExtra("SEDIT", false);
        if (isEdit) {
            mScheduleInfo = (ScheduleInfo) getIntent().getSerializableExtra("SSCHEDULE");
        } else {
            mScheduleInfo = new ScheduleInfo();
        }
        mScheduleHttpHandler = new ScheduleHttpHandler(mSDID);

    }

    protected void initView() {
        al_toprl_actioniv = (ImageView) findViewById(R.id.al_toprl_actioniv);
        // Flips isActionON, which subclasses read to decide whether the timer switches on or off.
        al_toprl_actioniv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActionON) {
                    isActionON = false;
                } else {
                    isActionON = true;
                }
                al_toprl_actioniv.setSelected(isActionON);

            }
        });
        al_addbtn = (Button) findViewById(R.id.al_addbtn);
        al_addbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveSchedule();

            }
        });
    }

    // Overridden by the concrete schedule screens
    protected void saveSchedule() {

    }

    /**
     * Builds a delay entry with both times set to the text "null" and both enables set to "0". It
     * fills the first slot when no delay timer exists.
     */
    protected ScheduleInfo getDelayScheduleInfo() {
        ScheduleInfo delayScheduleInfo = new ScheduleInfo();
        delayScheduleInfo.setmSTimeZone("+0800");
        delayScheduleInfo.setmSTmrtskOnTime("null");
        delayScheduleInfo.setmSTmrtskOnEnable("0");
        delayScheduleInfo.setmSTmrtskOffTime("null");
        delayScheduleInfo.setmSTmrtskOffEnable("0");
        delayScheduleInfo.setmSType(ScheduleInfo.SDELAY);
        return delayScheduleInfo;
    }

    protected void saveSchedule(final List<String> valsFinal, final String saveFinalType) {
        // The handler returns its result directly, so the call runs on the shared executor to keep
        // network work off the UI thread. The result is passed back to the UI thread because
        // finish and Toast must run there.
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BLStdControlResult result = mScheduleHttpHandler.saveSchedule(mSDID, valsFinal, saveFinalType);
                AddScheduleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 closes the screen. Any other status shows the message
                        // BLHttpErrCode maps for that code and leaves the screen open for another
                        // attempt.
                        if (result.getStatus() == 0) {
                            finish();
                        } else {
                            Toast.makeText(AddScheduleActivity.this, BLHttpErrCode.getErrorMsg(AddScheduleActivity.this, result.getStatus(), result.getMsg()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

    }

}
