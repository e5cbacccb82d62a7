/*
 * Shows a description screen for one schedule kind and then hands off to that kind's editor. The
 * kind is read once in onCreate, and three separate if-chains act on it. One sets the title, image
 * and text. One chooses which checkbox flag is saved in ScheduleSelectTipsStatus. One chooses
 * which editor the add button starts. Any result coming back from the editor closes this screen,
 * so the user returns straight to whoever opened it. For a kind other than the three constants,
 * the layout keeps its defaults, nothing is saved and the button does nothing.
 */
package cn.com.talbevel.bldna.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.devicecontrol.ScheduleViewHandler;
import cn.com.talbevel.bldna.activity.devicecontrol.handler.ScheduleSelectTipsStatus;

/**
 * Explains one of three schedule kinds, chosen by the ADDSTYPE extra, and then opens the matching
 * editor: TONE opens AddOneActivity, TCYCLE opens AddCycleActivity, and TDELAY opens
 * AddDelayActivity.
 */
public class AddScheduleTipActivity extends TitleActivity {
    public static final String ADDSTYPE = "ADDSTYPE";

    public static final int TONE = 1;
    public static final int TCYCLE = 2;
    public static final int TDELAY = 3;

    private TextView adt_showtv;
    private ImageView adt_showiv;
    private CheckBox adt_showcbx;
    private Button adt_addbtn;

    private int addstype;
    private String sDID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addscheduletip);

        // Defaults to -1 when the extra is absent, which matches none of TONE, TCYCLE or TDELAY,
        // so no branch below runs.
        addstype = getIntent().getIntExtra(ADDSTYPE, -1);
        // Not checked here; whatever arrives, null included, is passed unchanged to the chosen
        // editor as its SDID extra.
        sDID = getIntent().getStringExtra("SDID");

        setLeftBack();

        adt_addbtn = (Button) findViewById(R.id.adt_addbtn);
        adt_showtv = (TextView) findViewById(R.id.adt_showtv);
        adt_showcbx = (CheckBox) findViewById(R.id.adt_showcbx);
        adt_showiv = (ImageView) findViewById(R.id.adt_showiv);

        if (addstype == TONE) {
            setTitleText(R.string.BL_TimerDescription);
            adt_showiv.setImageResource(R.drawable.img_one_time);
            adt_showtv.setText(R.string.BL_desc_single);
        } else if (addstype == TCYCLE) {
            setTitleText(R.string.BL_CycleDescription);
            adt_showiv.setImageResource(R.drawable.img_cycle_timer);
            adt_showtv.setText(R.string.BL_desc_circle);
        } else if (addstype == TDELAY) {
            setTitleText(R.string.BL_DelayDescription);
            adt_showiv.setImageResource(R.drawable.img_delay_timer);
            adt_showtv.setText(R.string.BL_desc_delay);
        }

        // Every toggle immediately stores the new checked state in the shared
        // ScheduleSelectTipsStatus instance, under the setter for the current kind only.
        adt_showcbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (addstype == TONE) {
                    ScheduleSelectTipsStatus.getInstance().saveOneStatus(isChecked);
                } else if (addstype == TCYCLE) {
                    ScheduleSelectTipsStatus.getInstance().saveCycleStatus(isChecked);
                } else if (addstype == TDELAY) {
                    ScheduleSelectTipsStatus.getInstance().saveDelayStatus(isChecked);
                }
            }
        });

        // The three branches build identical extras (the same SDID and SEDIT=false) and differ
        // only in the target activity class.
        adt_addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addstype == TONE) {
                    Intent cIntent = new Intent(AddScheduleTipActivity.this, AddOneActivity.class);
                    cIntent.putExtra("SDID", sDID);
                    cIntent.putExtra("SEDIT", false);
                    // Started for a result with ScheduleViewHandler.REQUESTCODE, so
                    // onActivityResult below runs when the editor returns.
                    startActivityForResult(cIntent, ScheduleViewHandler.REQUESTCODE);
                } else if (addstype == TCYCLE) {
                    Intent cIntent = new Intent(AddScheduleTipActivity.this, AddCycleActivity.class);
                    cIntent.putExtra("SDID", sDID);
                    cIntent.putExtra("SEDIT", false);
                    startActivityForResult(cIntent, ScheduleViewHandler.REQUESTCODE);
                } else if (addstype == TDELAY) {
                    Intent cIntent = new Intent(AddScheduleTipActivity.this, AddDelayActivity.class);
                    cIntent.putExtra("SDID", sDID);
                    cIntent.putExtra("SEDIT", false);
                    startActivityForResult(cIntent, ScheduleViewHandler.REQUESTCODE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever the request or result code is, including a cancelled editor, so this
        // tip screen never stays on the back stack after an editor returns.
        finish();
    }
}
