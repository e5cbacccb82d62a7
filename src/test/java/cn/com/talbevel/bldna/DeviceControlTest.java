package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.talbevel.bldna.activity.AddCycleActivity;
import cn.com.talbevel.bldna.activity.AddDelayActivity;
import cn.com.talbevel.bldna.activity.AddOneActivity;
import cn.com.talbevel.bldna.activity.AddScheduleTipActivity;
import cn.com.talbevel.bldna.activity.DeviceControlActivity;
import cn.com.talbevel.bldna.cloud.CloudStandIn;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
    static final String MAC = "c8f742000001";
    /**
     * Twenty zeros followed by the 12-character MAC, 32 characters in all.
     */
    static final String DID = "00000000000000000000" + MAC;
    /**
     * A comma-separated record for the bldna.devices property: DID, the colon-separated MAC, the
     * product id, the name, the type 30030 and a final 1, in the same field order as DevicesTest's
     * record.
     */
    static final String DEVICE = DID + ",c8:f7:42:00:00:01,0000000000000000000000004e750000,Plug,30030,1";

    @BeforeClass
    public static void devices() throws Exception {
        // Set before CloudStandIn.start so that the plug is listed from the first test on.
        System.setProperty("bldna.devices", DEVICE);
        CloudStandIn.start();
    }

    /** A new process starts with no device found; the app's statics outlive each test's Application. */
    @After
    public void forgetFound() {
        PowerSevenApplication.scanDeviceList.clear();
        PowerSevenApplication.allDeviceList.clear();
    }

    static DeviceControlActivity open(String email) {
        return Flow.deviceControl(email, DID);
    }

    @Test
    public void switchesOnAndOffAndShowsOfflineBanner() {
        DeviceControlActivity control = open("ctl-power@example.com");
        View button = control.findViewById(R.id.dcd_action_btn);
        // The screen shows a dialog while it reads the device's state; a click before the dialog
        // closes would act on a state not yet read.
        Flow.waitUntil("the state read", () -> !ShadowDialog.getLatestDialog().isShowing());
        button.performClick();
        // Both the switch and the dcd_show_iv image must turn selected, so the check covers the
        // whole screen following the state.
        Flow.waitUntil("on", () -> button.isSelected() && control.findViewById(R.id.dcd_show_iv).isSelected());
        // The stored pwr value, read straight from the device, confirms that the click reached the
        // device and not just the view.
        assertEquals(1, stored("pwr").get(0));
        button.performClick();
        Flow.waitUntil("off", () -> !button.isSelected());
        assertEquals(0, stored("pwr").get(0));

        View banner = control.findViewById(R.id.ac_offlinerl);
        assertEquals(View.GONE, banner.getVisibility());
        // Emptying the property takes the plug off the network until the finally block restores
        // DEVICE, even if an assertion fails in between.
        System.setProperty("bldna.devices", "");
        DeviceControlActivity closed;
        try {
            Flow.waitUntil("offline banner", () -> banner.getVisibility() == View.VISIBLE);
            assertEquals(control.getString(R.string.BL_device_OFF), ShadowToast.getTextOfLatestToast());
            // a failed switch keeps the known state, and a screen opened meanwhile stops waiting
            button.performClick();
            // The earlier toast was BL_device_OFF, so this wait ends only when the failed click
            // raises BL_execute_failure.
            Flow.waitUntil("the failure", () -> control.getString(R.string.BL_execute_failure).equals(ShadowToast.getTextOfLatestToast()));
            // A second screen for the same intent, opened while the device is offline, must end
            // its loading wait rather than hang.
            closed = Robolectric.buildActivity(DeviceControlActivity.class, control.getIntent()).setup().get();
            Flow.waitUntil("the wait ended", () -> !ShadowDialog.getLatestDialog().isShowing());
            Flow.waitUntil("its offline banner", () -> closed.findViewById(R.id.ac_offlinerl).getVisibility() == View.VISIBLE);
            // Finished here, but the reference is kept so the test can later check that this
            // screen stopped polling.
            closed.finish();
        } finally {
            System.setProperty("bldna.devices", DEVICE);
        }
        // Marks the moment the device came back, which starts the poll-period wait below.
        long online = System.currentTimeMillis();
        button.performClick();
        // The known state was still off, so this click turns the plug on even though the last
        // attempt failed.
        Flow.waitUntil("on after the failure", button::isSelected);
        assertEquals(1, stored("pwr").get(0));
        Flow.waitUntil("online again", () -> banner.getVisibility() == View.GONE);
        // the closed screen polls no more
        Flow.waitUntil("a poll period", () -> System.currentTimeMillis() - online > 5500);
        // Had the finished screen kept polling, it would have read the device as online and hidden
        // its banner; a banner still VISIBLE shows that polling stopped.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.ac_offlinerl).getVisibility());
    }

    @Test
    public void listsTheDeviceSchedules() {
        DeviceControlActivity control = open("ctl-list@example.com");
        // The first tmrtsk entry holds a time two hours ahead in its second part and lists as the
        // countdown turning off; the second holds a time a day ahead in its first part and lists
        // as a one-time timer turning on.
        store("tmrtsk", "+0800@null|0@" + east8(2) + "|1", "+0800@" + east8(24) + "|1@null|0");
        // A repeating entry whose 135 field the list shows as Mon Wed Fri, as asserted below.
        store("pertsk", "1|+0800-073000@null|135|1|0");
        // The tab is opened only after seeding, and the call waits until all three rows are
        // listed.
        ListView list = scheduleTab(control, 3);
        assertEquals("Countdown Turn off|One-time Timer Turn on|Cycle Timer Turn on", rows(list));
        // Row 2 is built fresh from the adapter so its day label can be read.
        TextView days = list.getAdapter().getView(2, null, list).findViewById(R.id.ias_showdatetv);
        assertEquals("(Mon Wed Fri)", days.getText().toString());
    }

    @Test
    public void addsEachKindThroughItsTip() {
        DeviceControlActivity control = open("ctl-add@example.com");
        // Starts from an empty list; scheduleTab also checks that the no-content view shows when
        // there are zero rows.
        ListView list = scheduleTab(control, 0);

        // The tip's checkbox is ticked before adding; enforcesTheScheduleRules shows that a ticked
        // tip is skipped the next time.
        AddScheduleTipActivity tip = pick(control, R.id.da_onetimetv, AddScheduleTipActivity.class);
        ((CheckBox) tip.findViewById(R.id.adt_showcbx)).setChecked(true);
        Flow.click(tip, R.id.adt_addbtn);
        AddOneActivity one = Flow.next(AddOneActivity.class);
        Flow.click(one, R.id.aone_selectedtimetv);
        // The time field opens an AlertDialog that holds both a date picker and a time picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(7);
        // Confirming applies tomorrow's date and hour 7; the minutes stay at whatever the picker
        // held.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Copies the chosen hour into the Calendar used to build the expected stored value.
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        Flow.click(one, R.id.al_toprl_actioniv);
        saved(one, tip, control);
        Flow.waitUntil("the one-time timer listed", () -> list.getAdapter().getCount() == 1);
        List<Object> tmr = stored("tmrtsk");
        // The new one-time timer lands at index 1, while index 0 holds an empty countdown entry
        // with null in both parts.
        assertEquals(2, tmr.size());
        assertEquals("+0800@null|0@null|0", tmr.get(0));
        // east8 formats only to the hour, so the regex allows any four digits for minutes and
        // seconds; the hour is the local 7 converted to UTC+8.
        assertTrue(tmr.get(1).toString(), tmr.get(1).toString().matches("\\+0800@" + east8(tomorrow) + "\\d{4}\\|1@null\\|0"));

        tip = pick(control, R.id.da_cycletimetv, AddScheduleTipActivity.class);
        Flow.click(tip, R.id.adt_addbtn);
        AddCycleActivity cycle = Flow.next(AddCycleActivity.class);
        // Tapping Mon and Fri gives the days field the value 15 in the stored entry.
        Flow.click(cycle, R.id.aac_sdmontv);
        Flow.click(cycle, R.id.aac_sdfritv);
        saved(cycle, tip, control);
        Flow.waitUntil("the cycle timer listed", () -> list.getAdapter().getCount() == 2);
        assertEquals(1, stored("pertsk").size());
        // Shape of a new repeating entry: a leading 1, then +0800- with null in the first time
        // slot, a six-digit time after @, days 15, then 0 and 0.
        assertTrue(stored("pertsk").get(0).toString().matches("1\\|\\+0800-null@\\d{6}\\|15\\|0\\|0"));

        tip = pick(control, R.id.da_delaytimetv, AddScheduleTipActivity.class);
        Flow.click(tip, R.id.adt_addbtn);
        AddDelayActivity delay = Flow.next(AddDelayActivity.class);
        // The countdown editor is saved with its default values.
        saved(delay, tip, control);
        Flow.waitUntil("the countdown listed", () -> list.getAdapter().getCount() == 3);
        // The countdown leads the list, then the one-time timer, then the repeating one, which now
        // lists as Turn off because its time sits in the second part.
        assertEquals("Countdown Turn off|One-time Timer Turn on|Cycle Timer Turn off", rows(list));
        // Adding the countdown fills index 0 instead of appending, so the list still holds two
        // entries.
        assertEquals(2, stored("tmrtsk").size());
        // Index 0 now holds a date and time in its second part and a trailing 1.
        assertTrue(stored("tmrtsk").get(0).toString().matches("\\+0800@null\\|0@\\d{8}-\\d{6}\\|1"));
    }

    @Test
    public void enforcesTheScheduleRules() {
        DeviceControlActivity control = open("ctl-rules@example.com");
        // Eight timer slots: index 0 is the countdown, index 1 a one-time timer an hour in the
        // past, and indices 2 to 7 six more one-time timers ahead; per gets 16 copies of one
        // repeating entry.
        String[] tmr = new String[8], per = new String[16];
        tmr[0] = "+0800@null|0@" + east8(1) + "|1";
        tmr[1] = "+0800@" + east8(-1) + "|1@null|0";
        for (int i = 2; i < tmr.length; i++) {
            tmr[i] = "+0800@" + east8(i) + "|1@null|0";
        }
        Arrays.fill(per, "1|+0800-073000@null|135|1|0");
        store("tmrtsk", tmr);
        store("pertsk", per);
        // 1 countdown + 7 one-time + 16 repeating = 24 rows, which puts every kind at its limit.
        ListView list = scheduleTab(control, 24);

        // at most 1 countdown, 7 one-time and 16 repeating timers
        for (int kind : new int[]{R.id.da_delaytimetv, R.id.da_onetimetv, R.id.da_cycletimetv}) {
            Flow.click(control, R.id.title_right);
            // For each kind, the bottom dialog's entry is tapped while the list is full.
            ShadowDialog.getLatestDialog().findViewById(kind).performClick();
            assertEquals(control.getString(R.string.BL_overNumb), ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity also removes the intent it returns, so each pass checks only
            // its own tap.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // an expired one-time timer can't be edited
        assertEquals(control.getString(R.string.BL_One_timer), text(row(list, 1), R.id.ias_actiondatetv));
        row(list, 1).findViewById(R.id.edit).performClick();
        assertEquals(control.getString(R.string.BL_Expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a repeating timer needs a weekday; the kind's tip, ticked, shows no more
        row(list, 23).findViewById(R.id.delete).performClick();
        // Deleting the last row, a repeating timer, drops the count to 23 and leaves room for one
        // more.
        Flow.waitUntil("a repeating timer deleted", () -> list.getAdapter().getCount() == 23);
        AddScheduleTipActivity tip = pick(control, R.id.da_cycletimetv, AddScheduleTipActivity.class);
        ((CheckBox) tip.findViewById(R.id.adt_showcbx)).setChecked(true);
        Flow.click(tip, R.id.adt_addbtn);
        AddCycleActivity cycle = Flow.next(AddCycleActivity.class);
        // Saving with no weekday chosen keeps the editor open and stores nothing, as the next
        // three assertions check.
        Flow.click(cycle, R.id.al_addbtn);
        assertEquals(control.getString(R.string.BL_choose_week), ShadowToast.getTextOfLatestToast());
        assertFalse(cycle.isFinishing());
        // Still 15 after the deletion, so the refused save stored nothing.
        assertEquals(15, stored("pertsk").size());
        // ll_left closes the editor without saving.
        Flow.click(cycle, R.id.ll_left);
        assertTrue(cycle.isFinishing());
        // Cancelling the editor also finishes the tip screen.
        shadowOf(tip).receiveResult(cycle.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(tip.isFinishing());
        // The tip was ticked above, so this pick lands straight on the editor.
        pick(control, R.id.da_cycletimetv, AddCycleActivity.class);
    }

    @Test
    public void editsDeletesAndSwitchesSchedules() throws Exception {
        DeviceControlActivity control = open("ctl-edit@example.com");
        // a is a one-time timer turning on in 24 h, with its time in the first part; b is one
        // turning off in 48 h, with its time in the second part.
        String a = "+0800@" + east8(24) + "|1@null|0", b = "+0800@null|0@" + east8(48) + "|1";
        // Index 0 is an empty countdown, which the list leaves out.
        store("tmrtsk", "+0800@null|0@null|0", a, b);
        store("pertsk", "1|+0800-073000@null|135|1|0");
        ListView list = scheduleTab(control, 3);
        assertEquals("One-time Timer Turn on|One-time Timer Turn off|Cycle Timer Turn on", rows(list));
        // Row 1 hides its title while row 0 shows it; reusing row 1's view for row 0 checks that
        // the adapter sets the title back to VISIBLE instead of keeping the hidden state.
        View reused = row(list, 1);
        assertEquals(View.GONE, reused.findViewById(R.id.ias_titlerl).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, reused, list).findViewById(R.id.ias_titlerl).getVisibility());

        // Row 0 is a, the timer 24 h ahead.
        row(list, 0).findViewById(R.id.edit).performClick();
        AddOneActivity one = Flow.next(AddOneActivity.class);
        Flow.click(one, R.id.aone_selectedtimetv);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // An hour other than the stored timer's (this hour, tomorrow), so that the edit changes it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 5 ? 6 : 5;
        ((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(hour);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler update the time field before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar picked = Calendar.getInstance();
        // The field holds the picked time as yyyy-MM-dd HH:mm, parsed in the local zone.
        picked.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(
                ((TextView) one.findViewById(R.id.aone_selectedtimetv)).getText().toString()));
        saved(one, null, control);
        // The edit replaces entry 1 in place; entries 0 and 2 are checked below to be unchanged.
        Flow.waitUntil("the edit stored", () -> !stored("tmrtsk").get(1).equals(a));
        List<Object> tmr = stored("tmrtsk");
        assertEquals("+0800@null|0@null|0", tmr.get(0));
        assertTrue(tmr.get(1).toString(), tmr.get(1).toString().matches("\\+0800@" + east8(picked) + "\\d{4}\\|1@null\\|0"));
        assertEquals(b, tmr.get(2));
        // The reloaded row shows the picked hour with a leading zero; for example, hour 5 appears
        // as 05:.
        Flow.waitUntil("the list reloaded", () -> list.getAdapter().getCount() == 3
                && text(row(list, 0), R.id.ias_showtv).startsWith("0" + hour + ":"));

        View second = row(list, 1);
        // Tapping the enable button on b's row turns b off.
        second.findViewById(R.id.ias_actionexcebtn).performClick();
        Flow.waitUntil("the one-time timer disabled", () -> !second.findViewById(R.id.ias_actionexcebtn).isSelected());
        // Disabling turns b's trailing |1 into |0; b has no other |1 because its first part is
        // null|0.
        assertEquals(b.replace("|1", "|0"), stored("tmrtsk").get(2));
        // Only entry 2 changed.
        assertEquals(tmr.subList(0, 2), stored("tmrtsk").subList(0, 2));
        View cycle = row(list, 2);
        cycle.findViewById(R.id.ias_actionexcebtn).performClick();
        Flow.waitUntil("the cycle timer disabled", () -> !cycle.findViewById(R.id.ias_actionexcebtn).isSelected());
        // For a repeating entry the enabled flag is the leading field, which goes from 1 to 0.
        assertEquals("0|+0800-073000@null|135|1|0", stored("pertsk").get(0));

        // Deleting row 0, the edited timer, removes its entry outright, so tmrtsk shrinks to the
        // empty countdown and the disabled b.
        row(list, 0).findViewById(R.id.delete).performClick();
        Flow.waitUntil("the delete shown", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("+0800@null|0@null|0", b.replace("|1", "|0")), stored("tmrtsk"));
        assertEquals("One-time Timer Turn off|Cycle Timer Turn on", rows(list));
        // Row 1 is now the repeating timer.
        row(list, 1).findViewById(R.id.delete).performClick();
        Flow.waitUntil("the cycle timer deleted", () -> list.getAdapter().getCount() == 1);
        assertTrue(stored("pertsk").isEmpty());
    }

    @Test
    public void showsTheHistoryOfThePickedDay() {
        DeviceControlActivity control = open("ctl-history@example.com");
        // Four records: three on the day picked below, two of them turn-ons five minutes apart,
        // and one on the following day.
        CloudStandIn.addHistory(MAC, "2026-03-07 08:00:00", 1);
        CloudStandIn.addHistory(MAC, "2026-03-07 08:05:00", 1);
        CloudStandIn.addHistory(MAC, "2026-03-07 21:30:00", 0);
        CloudStandIn.addHistory(MAC, "2026-03-08 09:00:00", 1);
        Flow.waitUntil("the state read", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The time just before switching, compared later with today's last record.
        String before = new SimpleDateFormat("HH:mm:ss").format(new Date());
        View button = control.findViewById(R.id.dcd_action_btn);
        button.performClick();
        Flow.waitUntil("on", button::isSelected);
        // Counts the Volley dispatcher threads before any history query runs.
        long queues = volleyThreads();
        Flow.click(control, R.id.adc_historytv);
        ListView list = control.findViewById(R.id.dch_lv);
        Flow.waitUntil("today's history", () -> list.getAdapter().getCount() > 0);
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Turned on", text(last, R.id.iah_actiontv));
        // HH:mm:ss strings compare in time order within one day, so this shows the last record is
        // no earlier than the switch.
        assertTrue(text(last, R.id.iah_timetv).compareTo(before) >= 0);
        Flow.click(control, R.id.title_right);
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks the day of the first three records.
        dates.updateDate(2026, Calendar.MARCH, 7);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two rows, not three: the second turn-on five minutes after the first is not listed, and
        // the next day's record is left out.
        Flow.waitUntil("the day's history", () -> list.getAdapter().getCount() == 2);
        assertEquals("2026-03-07", ((TextView) control.findViewById(R.id.dch_titletv)).getText().toString());
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("Turned on 08:00:00", text(first, R.id.iah_actiontv) + " " + text(first, R.id.iah_timetv));
        assertEquals("Turned off 21:30:00", text(second, R.id.iah_actiontv) + " " + text(second, R.id.iah_timetv));
        // Each query's request queue must be stopped, leaving no more dispatcher threads than
        // there were before the queries.
        Flow.waitUntil("each query's threads to stop", () -> volleyThreads() <= queues);
    }

    // ---- helpers

    /** Opens the schedule tab and waits for its list to show n rows. */
    static ListView scheduleTab(DeviceControlActivity control, int n) {
        Flow.click(control, R.id.adc_scheduletv);
        ListView list = control.findViewById(R.id.dcs_showlv);
        // Also requires the no-content view to show exactly when n is 0, so an empty list counts
        // only once the screen says so.
        Flow.waitUntil(n + " schedules", () -> list.getAdapter().getCount() == n
                && (n == 0) == (control.findViewById(R.id.dcs_nocontentrl).getVisibility() == View.VISIBLE));
        return list;
    }

    /** Taps + on the schedule tab and the kind in the bottom dialog; returns the screen started. */
    static <T extends Activity> T pick(DeviceControlActivity control, int kind, Class<T> expected) {
        Flow.click(control, R.id.title_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(kind).performClick();
        // Runs the dialog's pending work so that the dialog is dismissed and the next activity is
        // queued before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return Flow.next(expected);
    }

    /** Saves on the editor, which closes, then the tip (when there is one) and the control screen get their results. */
    static void saved(Activity editor, Activity tip, DeviceControlActivity control) {
        Flow.click(editor, R.id.al_addbtn);
        Flow.waitUntil("the editor to close", editor::isFinishing);
        Activity parent = tip != null ? tip : control;
        // Robolectric does not deliver a result when the editor finishes, so the test hands
        // RESULT_CANCELED to the parent by hand, using the editor's own intent as the request.
        shadowOf(parent).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, null);
        if (tip != null) {
            // Receiving the editor's result closes the tip, and the control screen then receives
            // the tip's result.
            assertTrue(tip.isFinishing());
            shadowOf(control).receiveResult(tip.getIntent(), Activity.RESULT_CANCELED, null);
        }
    }

    static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; each RequestQueue runs its own, so the
        // count rises with every queue not yet stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static View row(ListView list, int i) {
        // Builds a fresh row view for adapter position i, whatever the scroll position or the rows
        // currently attached.
        return list.getAdapter().getView(i, null, list);
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Joins each row's kind and action with a space, and the rows with |, for example
            // Countdown Turn off|One-time Timer Turn on.
            b.append(i == 0 ? "" : "|").append(text(row, R.id.ias_actiondatetv)).append(' ').append(text(row, R.id.ias_actiontv));
        }
        return b.toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The device's "yyyyMMdd-HH" (UTC+8) of a local time picked. */
    static String east8(Calendar local) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HH");
        // Fixing the zone makes the result independent of the JVM's default zone.
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // A local 07:00 in a JVM running on UTC becomes hour 15 here.
        return f.format(local.getTime());
    }

    /** The device time, "yyyyMMdd-HHmmss" in UTC+8, hours from now. */
    static String east8(int hours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Multiplying hours by a long literal keeps the arithmetic in long; for example, -1 gives
        // the time an hour ago, which makes a one-time timer already expired.
        return f.format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    static void store(String name, String... vals) {
        // One set of one param whose value list holds all vals in order; the tests read back
        // exactly these entries afterwards.
        BLStdControlParam p = param("set", name);
        ArrayList<BLStdData.Value> list = new ArrayList<>();
        for (String v : vals) {
            BLStdData.Value<String> value = new BLStdData.Value<>();
            value.setVal(v);
            list.add(value);
        }
        // setVals takes one list per param, so the values are wrapped in an outer list of one.
        p.setVals(new ArrayList<>(Collections.singletonList(list)));
        // The tests require status 0 before going on.
        assertEquals(0, BLLet.Controller.dnaControl(DID, null, p, null).getStatus());
    }

    static List<Object> stored(String name) {
        List<Object> out = new ArrayList<>();
        // Reads the value list of the first and only param.
        for (BLStdData.Value v : BLLet.Controller.dnaControl(DID, null, param("get", name), null).getData().getVals().get(0)) {
            out.add(v.getVal());
        }
        return out;
    }

    static BLStdControlParam param(String act, String name) {
        BLStdControlParam p = new BLStdControlParam();
        p.setAct(act);
        // A mutable list holding the single param name.
        p.setParams(new ArrayList<>(Collections.singletonList(name)));
        return p;
    }
}
