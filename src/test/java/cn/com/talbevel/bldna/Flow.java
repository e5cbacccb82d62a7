/*
 * Drives the app from a test under Robolectric. waitUntil is the loop the rest is built on: it
 * idles the main looper and polls a condition until it holds or 15 seconds pass, so work posted by
 * the app's own threads gets delivered. next takes the latest started intent, checks its target
 * class and builds that activity, so a test walks from screen to screen in the order the app
 * starts them. register, logIn and signIn chain the loading and login screens into the main
 * screen, and deviceControl continues from there to the control screen. Statics such as the task
 * executor and the main screen's timers outlive a test, which is why stopRefresh and field exist.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.account.BLRegistParam;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.DeviceControlActivity;
import cn.com.talbevel.bldna.activity.LoadingActivity;
import cn.com.talbevel.bldna.activity.LoginActivity;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the app as the device would: the main looper turns while the app's own threads work, and started screens open. */
public final class Flow {

    /**
     * Holds only static helpers, so the private constructor keeps it from being instantiated.
     */
    private Flow() {
    }

    /** Turns the main looper until the condition holds, for at most 15 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, not Robolectric's paused clock, because the work
        // being awaited runs on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs whatever the app's threads have posted, so the condition sees
            // their effects; a condition that already holds returns after one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time between polls; at 20 ms that is at most
                // about 750 polls in 15 s, fewer when idling takes time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // This is reached only when the deadline passes with the condition still false, and the
        // message names what was awaited.
        fail("timed out waiting for " + what);
    }

    /** Waits until the app's task pool has no task running. */
    public static void waitForTasks(String what) {
        // The cast needs FULL_TASK_EXECUTOR to be a ThreadPoolExecutor. getActiveCount counts only
        // threads that are executing, so tasks still queued do not hold up this wait.
        waitUntil(what, () -> ((ThreadPoolExecutor) PowerSevenApplication.FULL_TASK_EXECUTOR).getActiveCount() == 0);
    }

    /** Waits for the next screen the app starts, checks it is the expected one, and opens it. */
    public static <T extends Activity> T next(Class<T> expected) {
        // A one-slot array lets the lambda keep the intent it took, because getNextStartedActivity
        // removes that intent from the queue.
        final Intent[] started = new Intent[1];
        waitUntil("a screen to start", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails when the app started a different screen from the one this step expects.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // setup drives the lifecycle through create, start, resume and visible. The returned
        // activity is ready for clicks and holds the extras the app put in the intent.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Clicks the view and lets the looper run. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener at once; the idle then runs anything the listener posted
        // to the main thread.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last verification code that the SDK stand-in wrote to the log for the email. */
    public static String lastCode(String email) {
        String code = null;
        // Walks every log line under the tag in order and keeps the last match, so a code sent
        // again replaces an earlier one; with no match the result is null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BLLet")) {
            if (item.msg.startsWith("verification code for " + email + ": ")) {
                // The code is the text after the last space; for example, a message ending in ":
                // 123456" gives 123456.
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** Makes an account in the vendor cloud, as the register screen would. */
    public static void register(String email, String password) {
        // Requesting the code first makes it appear in the log, where lastCode reads it, so this
        // must come before setCode.
        BLLet.Account.sendRegVCode(email);
        BLRegistParam param = new BLRegistParam();
        param.setPhoneOrEmail(email);
        param.setPassword(password);
        param.setCode(lastCode(email));
        param.setNickname("name");
        // A nonzero error fails the test before any screen opens.
        assertEquals(0, BLLet.Account.regist(param, null).getError());
    }

    /** From the app's start, logs in with a new account on the login screen and reaches the main screen. */
    public static DeviceActivity signIn(String email) {
        // The password must match the one logIn types.
        register(email, "secret1");
        return logIn(email);
    }

    /** From the app's start, logs in on the login screen with an account made by register(email, "secret1"). */
    public static DeviceActivity logIn(String email) {
        // Only the loading screen is built directly; every later screen comes from an intent the
        // app itself starts.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_account)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_password)).setText("secret1");
        // The login goes through the app's own button handler, and next then waits for that
        // handler to start the main screen.
        click(login, R.id.login_btn);
        return next(DeviceActivity.class);
    }

    /**
     * From the app's start: signs in, names the found device (did, on the Wi-Fi) on the device tab,
     * which adds it to the family, and taps its row. Returns the control screen; the main screen is
     * paused behind it, as when a screen opens over it.
     */
    public static DeviceControlActivity deviceControl(String email, String did) {
        DeviceActivity main = signIn(email);
        // The shown family's id is read once after login and used in the query below.
        String family = BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyId();
        // The first login adds four scenes; a device added meanwhile would meet an old family version.
        waitUntil("the default scenes", () -> BLLet.Family.queryAllFamilyInfos(new String[]{family})
                .getAllInfos().get(0).getModuleInfos().size() >= 4);
        // Rows in the found-device list are matched by did. The last matching row wins, and at
        // stays -1 until the device appears.
        ListView found = main.findViewById(R.id.unrecognized_device_listview);
        int[] at = {-1};
        waitUntil("the found device", () -> {
            for (int i = 0; i < found.getChildCount(); i++) {
                at[0] = did.equals(((BLDeviceInfo) found.getAdapter().getItem(i)).getDid()) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // Clicking the row opens the naming dialog, and its positive button confirms the name.
        found.performItemClick(found.getChildAt(at[0]), at[0], at[0]);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The wait requires exactly one family row whose tag is the Integer 1.
        ListView list = main.findViewById(R.id.device_listview);
        waitUntil("the device's row, online", () -> list.getChildCount() == 1
                && Integer.valueOf(1).equals(list.getChildAt(0).getTag()));
        list.performItemClick(list.getChildAt(0), 0, 0);
        DeviceControlActivity control = next(DeviceControlActivity.class);
        // The main screen is paused by hand so it is in the state it would be in with the control
        // screen on top.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return control;
    }

    /** Stops the main screen's 5 s refresh and its device list's 3 s poll, which would run on into later tests. */
    public static void stopRefresh(Activity main) throws ReflectiveOperationException {
        // mTimer may be null, hence the check. The list handler's timer is cancelled without a
        // check, so it must exist.
        Timer refresh = (Timer) field(main, "mTimer");
        if (refresh != null) {
            refresh.cancel();
        }
        ((Timer) field(field(field(main, "mDeviceListViewHandler"), "mDeviceActionHandler"), "mTimer")).cancel();
    }

    /** A private field of the app's object, as the tests must reach it. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class and not its superclasses, so the field
        // must be declared there; an unknown name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
