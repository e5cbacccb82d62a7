package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.activity.DevFirmwareVersionActivity;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.DeviceControlActivity;
import cn.com.talbevel.bldna.activity.DeviceEditActivity;
import cn.com.talbevel.bldna.activity.deviceaction.ActionTurnHandler;
import cn.com.talbevel.bldna.activity.mainview.handler.DeviceActionHandler;
import cn.com.talbevel.bldna.cloud.CloudStandIn;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;

import com.daimajia.swipe.SwipeLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen's device tab: the family's devices, switching, adding a found device, delete, rename, firmware, Wi-Fi loss. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * The did of the plug listed in DEVICES; power() and the retry log check both use it.
     */
    private static final String DID = "devtest-plug";
    /** A plug of the bundled product 4e75 (type 30030) on the Wi-Fi, firmware 10036. */
    private static final String DEVICES = DID + ",c8:f7:42:00:00:31,0000000000000000000000004e750000,Plug,30030,1,10036";
    /**
     * Set by each test so that stop() can halt that screen's refresh and polling.
     */
    private DeviceActivity main;

    @BeforeClass
    public static void devices() throws Exception {
        System.setProperty("bldna.devices", DEVICES);
        CloudStandIn.start();
        // Clears any device found by earlier test classes before the first test runs.
        forgetFound();
    }

    /** A new process starts with no device found; the app's statics outlive each test's Application. */
    private static void forgetFound() {
        PowerSevenApplication.scanDeviceList.clear();
        PowerSevenApplication.allDeviceList.clear();
    }

    /** Stops the main screen's 5 s refresh and its list's 3 s poll of the devices, which would run on into later tests. */
    @After
    public void stop() throws ReflectiveOperationException {
        if (main != null) {
            // Runs only when a test got as far as signing in.
            Flow.stopRefresh(main);
        }
        forgetFound();
        // Restores the plug after tests that emptied the property.
        System.setProperty("bldna.devices", DEVICES);
    }

    @Test
    public void listsTheFamilysDevicesAndRefreshesOnPull() {
        main = Flow.signIn("devices-list@example.com");
        // addFound waits for the default scenes, names the found plug Lamp and adds it to the
        // family.
        addFound("Lamp");
        View row = row(0, "Online (LAN)");
        assertEquals("Lamp", text(row, R.id.device_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_turniv).getVisibility());
        // The add hint stays hidden while the list holds a device.
        assertEquals(View.GONE, main.findViewById(R.id.device_tv_add).getVisibility());
        // It leaves the Wi-Fi and comes back: the 5 s refresh shows it.
        System.setProperty("bldna.devices", "");
        // An offline row hides its switch.
        assertEquals(View.GONE, row(0, "Offline").findViewById(R.id.device_turniv).getVisibility());
        System.setProperty("bldna.devices", DEVICES);
        row(0, "Online (LAN)");

        // Another phone removes it from the family: the list shows it until pulled down.
        BLFamilyAllInfo family = BLFamilyManager.getInstance().getShowFamily();
        BLFamilyModuleInfo lamp = deviceModules().get(0);
        // Deleted with the family's current version, outside this screen, so the list keeps
        // showing the device until it is refreshed.
        assertEquals(0, BLLet.Family.delModuleFromFamily(lamp.getModuleId(), lamp.getFamilyId(),
                family.getFamilyInfo().getFamilyVersion()).getStatus());
        SwipeRefreshLayout pull = main.findViewById(R.id.hpdevice_layout_srl);
        // setRefreshing alone does not call the listener, so onRefresh runs it; the spinner is
        // shown the way a real pull would show it.
        pull.setRefreshing(true);
        onRefresh(pull);
        // Waits for both the empty list and the stopped spinner, so the refresh has finished.
        Flow.waitUntil("the list to empty", () -> list().getChildCount() == 0 && !pull.isRefreshing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_tv_add).getVisibility());
    }

    @Test
    public void switchesADeviceFromItsRow() throws ReflectiveOperationException {
        main = Flow.signIn("devices-switch@example.com");
        addFound("Lamp");
        row(0, "Online (LAN)");
        // The row's switch does nothing until the poller has read the device's state.
        polled();
        row(0).findViewById(R.id.device_turniv).performClick();
        // row(0) is fetched again on each check because the list may rebuild its child views.
        Flow.waitUntil("on", () -> row(0).findViewById(R.id.device_turniv).isSelected());
        assertEquals(1, power());
        row(0).findViewById(R.id.device_turniv).performClick();
        Flow.waitUntil("off", () -> !row(0).findViewById(R.id.device_turniv).isSelected() && power() == 0);

        // Switched on elsewhere: the row shows what the device reports.
        assertTrue(new ActionTurnHandler().exceAction(DID, 1));
        Flow.waitUntil("the reported state", () -> row(0).findViewById(R.id.device_turniv).isSelected());
    }

    @Test
    public void aFoundDeviceIsNamedAndAddedToTheFamily() {
        main = Flow.signIn("devices-add@example.com");
        ListView found = main.findViewById(R.id.unrecognized_device_listview);
        // The plug is on the Wi-Fi but not in the family, so it shows in the found list and not in
        // the device list.
        Flow.waitUntil("the found device", () -> found.getChildCount() == 1
                && "Online (LAN)".equals(text(found.getChildAt(0), R.id.device_statu)));
        assertEquals("Plug", text(found.getChildAt(0), R.id.device_name));
        assertEquals(0, list().getChildCount());
        EditText name = tapFound();
        // The name dialog starts with the device's own name from its record.
        assertEquals("Plug", name.getText().toString());
        name.setText("Desk lamp");
        positive();
        Flow.waitUntil("added", () -> main.getString(R.string.BL_adddev_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Desk lamp", text(row(0, "Online (LAN)"), R.id.device_name));
        // Once the plug is in the family it leaves the found list.
        Flow.waitUntil("the found list to empty", () -> found.getChildCount() == 0);
        assertEquals(1, deviceModules().size());
        assertEquals(DID, deviceModules().get(0).getModuleDevs().get(0).getDid());
        String key = cloudFamily().getDeviceInfos().get(0).getAeskey();
        // The device's key, as stored in the cloud record, must appear in no log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(key)));
    }

    @Test
    public void deletesADeviceBySwipingItsRow() {
        main = Flow.signIn("devices-delete@example.com");
        addFound("Lamp");
        swipe(row(0, "Online (LAN)")).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is read from android.R.id.message in the dialog's window.
        assertEquals(main.getString(R.string.BL_REMOVE_DEVICENew), text(confirm.getWindow().getDecorView(), android.R.id.message));
        positive();
        Flow.waitUntil("deleted", () -> main.getString(R.string.BL_deldev_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, deviceModules().size());
        // Still on the Wi-Fi, so it is found again.
        ListView found = main.findViewById(R.id.unrecognized_device_listview);
        // Deleting does not take the plug off the Wi-Fi, so the scan lists it again.
        Flow.waitUntil("found again", () -> found.getChildCount() == 1);
    }

    @Test
    public void renamesADevice() {
        main = Flow.signIn("devices-rename@example.com");
        addFound("Lamp");
        DeviceEditActivity edit = openEdit();
        assertEquals("Lamp", text(edit, R.id.device_edit_tv_name));
        // The edit screen shows the MAC with colons, as written in the DEVICES record.
        assertEquals("c8:f7:42:00:00:31", text(edit, R.id.device_edit_tv_mac));
        Flow.click(edit, R.id.device_edit_rl_name);
        editText().setText("Heater");
        positive();
        Flow.waitUntil("renamed", () -> edit.getString(R.string.operation_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Heater", text(edit, R.id.device_edit_tv_name));
        // The new name is saved to the cloud module, not only shown on screen.
        assertEquals("Heater", deviceModules().get(0).getName());
        // The main list catches up with the rename.
        Flow.waitUntil("the row renamed", () -> "Heater".equals(text(row(0), R.id.device_name)));
    }

    @Test
    public void showsTheFirmwareVersion() {
        main = Flow.signIn("devices-firmware@example.com");
        addFound("Lamp");
        DeviceEditActivity edit = openEdit();
        Flow.click(edit, R.id.device_edit_rl_fw);
        DevFirmwareVersionActivity fw = Flow.next(DevFirmwareVersionActivity.class);
        // The type passed on is the record's 30030, as a string extra.
        assertEquals("30030", fw.getIntent().getStringExtra("INTENT_DEVICE_TYPE"));
        TextView version = fw.findViewById(R.id.fw_version_view);
        // 10036 is the firmware field of DEVICES.
        Flow.waitUntil("the device's version", () -> "10036".equals(version.getText().toString()));
        // The cloud's versions for the device's type (30030) come back.
        Flow.waitUntil("the cloud's versions", () -> ShadowLog.getLogsForTag("shmshmshm").stream()
                .anyMatch(l -> l.msg.startsWith("result = {\"versions\"") && l.msg.contains("10041")));
    }

    @Test
    public void losingWifiForgetsTheFoundDevices() {
        main = Flow.signIn("devices-wifi@example.com");
        ListView found = main.findViewById(R.id.unrecognized_device_listview);
        Flow.waitUntil("the found device", () -> found.getChildCount() == 1);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clears the active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The broadcast carries a disconnected Wi-Fi info, as the system sends when Wi-Fi is lost.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        Flow.waitUntil("the found list to empty", () -> found.getChildCount() == 0);
        assertTrue(PowerSevenApplication.scanDeviceList.isEmpty());
        // The SDK reports state 0 for the plug once it has been forgotten.
        assertEquals(0, BLLet.Controller.queryDeviceState(DID));
        // device_tv_youli stays hidden while the found list is empty.
        assertEquals(View.GONE, main.findViewById(R.id.device_tv_youli).getVisibility());
    }

    @Test
    public void tappingARowOpensTheDevice() {
        main = Flow.signIn("devices-open@example.com");
        addFound("Lamp");
        list().performItemClick(row(0, "Online (LAN)"), 0, 0);
        DeviceControlActivity control = Flow.next(DeviceControlActivity.class);
        // The control screen receives the row's name in INTENT_NAME.
        assertEquals("Lamp", control.getIntent().getStringExtra("INTENT_NAME"));
    }

    @Test
    public void backTwiceQuits() {
        main = Flow.signIn("devices-back@example.com");
        // The first back press only warns with the exit_program toast.
        back();
        assertEquals(main.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Installed only for the second press: it permits every check so the test runner keeps
        // working, and turns System.exit into a SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second press calls System.exit, which the manager turns into the exception
            // caught below.
            back();
            fail("the second back press did not quit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when the press did not exit, so later code runs under the previous
            // manager.
            System.setSecurityManager(before);
        }
        // The screen also finishes on its way out.
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineAndUnknownRowsIgnoreTaps() {
        main = Flow.signIn("devices-offline@example.com");
        // Lets the default scenes settle before the family gains a device from elsewhere.
        settled();
        // Another phone puts a plug of another home's Wi-Fi in the family; adding the found plug reads the family anew.
        addElsewhere("devtest-far", "c8:f7:42:00:00:99", "0000000000000000000000004f750000", "Garage");
        addFound("Lamp");
        row(0, "Online (LAN)");
        // Not yet known to the SDK on this phone, until a pull adds the family's devices; then not reachable.
        list().performItemClick(row(1, "Unknown"), 1, 1);
        // After the pull the SDK knows the family's devices, which turns Unknown into Offline.
        onRefresh(main.findViewById(R.id.hpdevice_layout_srl));
        list().performItemClick(row(1, "Offline"), 1, 1);
        assertEquals(View.GONE, row(1).findViewById(R.id.device_turniv).getVisibility());
        // Opening a device closes the rows swiped open.
        SwipeLayout open = swipe(row(1));
        list().performItemClick(row(0, "Online (LAN)"), 0, 0);
        assertFalse(open.isOpen());
        // Only the online row's tap opens the control screen.
        Flow.next(DeviceControlActivity.class);
    }

    @Test
    public void aFailedSwitchIsTriedThreeTimes() throws ReflectiveOperationException {
        main = Flow.signIn("devices-retry@example.com");
        addFound("Lamp");
        row(0, "Online (LAN)");
        polled();
        poller().cancel();  // the row's own state, not a new reading, decides the next tap
        System.setProperty("bldna.devices", "");  // it leaves the Wi-Fi
        row(0).findViewById(R.id.device_turniv).performClick();
        Flow.waitUntil("the failure", () -> main.getString(R.string.BL_execute_failure).equals(ShadowToast.getTextOfLatestToast()));
        // Three log lines with -4000 for a set on this did show that the switch was tried three
        // times before the failure toast.
        assertEquals(3, ShadowLog.getLogsForTag("BLLet").stream().filter(l -> l.msg.equals("dnaControl set " + DID + ": -4000")).count());
        // A failed switch leaves the row off.
        assertFalse(row(0).findViewById(R.id.device_turniv).isSelected());
        // Back on the Wi-Fi, the next tap still switches it on.
        System.setProperty("bldna.devices", DEVICES);
        // Waits until the row shows online again before tapping.
        row(0, "Online (LAN)").findViewById(R.id.device_turniv).performClick();
        Flow.waitUntil("on", () -> row(0).findViewById(R.id.device_turniv).isSelected() && power() == 1);
    }

    @Test
    public void aScrolledListShowsEachDevicesStateUntilClosed() throws InterruptedException {
        main = Flow.signIn("devices-scroll@example.com");
        settled();
        // Another phone puts six plugs of this Wi-Fi in the family: more than the list shows at once.
        StringBuilder devices = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Records in the property are separated by ;, one per plug, with a trailing separator.
            devices.append("devtest-row").append(i).append(",c8:f7:42:00:01:0").append(i).append(",0000000000000000000000004e750000,Plug,30030,1;");
            addElsewhere("devtest-row" + i, "c8:f7:42:00:01:0" + i, "0000000000000000000000004e750000", "Plug " + i);
        }
        System.setProperty("bldna.devices", devices.toString());
        // The pull loads the six new modules, and the property's six records put them online.
        onRefresh(main.findViewById(R.id.hpdevice_layout_srl));
        Flow.waitUntil("six rows", () -> list().getCount() == 6);
        row(0, "Online (LAN)");
        // Scrolled to the end, the last row shows the state its device reports.
        list().setSelection(5);
        Flow.waitUntil("scrolled", () -> list().getFirstVisiblePosition() > 0);
        // Switches the last item's device on directly, taking its did from the adapter.
        assertTrue(new ActionTurnHandler().exceAction(((BLFamilyModuleInfo) list().getItemAtPosition(5)).getModuleDevs().get(0).getDid(), 1));
        // row() indexes the visible children, so adapter position 5 is offset by the first visible
        // position.
        Flow.waitUntil("the last row on", () -> row(5 - list().getFirstVisiblePosition()).findViewById(R.id.device_turniv).isSelected());

        // Closed, the screen polls the devices no more.
        android.app.Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Drives the lifecycle to destroyed by hand, without going through finish.
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnDestroy(main);
        // Lets a read already under way reach the log before counting.
        Thread.sleep(200);
        long polls = polls();
        // Longer than the 3 s poll, so one more read would show in the count.
        Thread.sleep(3200);
        assertEquals(polls, polls());
    }

    @Test
    public void blankEmojiAndSpecialNamesAreRefused() {
        main = Flow.signIn("devices-names@example.com");
        settled();
        // Each pair holds a refused name and the toast it should raise: a blank name, one with an
        // emoji, and one with a # sign.
        String[][] names = {{"   ", main.getString(R.string.BL_enter_deviceName)},
                {"Lamp \uD83D\uDE00", main.getString(R.string.BL_test_illegal)}, {"Lamp#2", main.getString(R.string.BL_test_illegal)}};
        for (String[] name : names) {
            // Each pass opens a new name dialog on the still-unnamed found plug.
            tapFound().setText(name[0]);
            positive();
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
        }
        addFound("Lamp");
        DeviceEditActivity edit = openEdit();
        // The edit screen words the blank-name refusal differently, so the first expected toast
        // changes.
        names[0][1] = edit.getString(R.string.input_cannot_be_empty);
        for (String[] name : names) {
            Flow.click(edit, R.id.device_edit_rl_name);
            editText().setText(name[0]);
            positive();
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused names was saved.
        assertEquals("Lamp", deviceModules().get(0).getName());
    }

    // ---- helpers

    private ListView list() {
        return main.findViewById(R.id.device_listview);
    }

    private View row(int i) {
        // getChildAt counts attached views, so i is a position among the visible rows, not in the
        // adapter.
        return list().getChildAt(i);
    }

    /** Waits until the row shows the state. */
    private View row(int i, String state) {
        // Checks the child count first so the row exists before its status is read.
        Flow.waitUntil("row " + i + " " + state, () -> list().getChildCount() > i && state.equals(text(row(i), R.id.device_statu)));
        return row(i);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static String text(Activity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static SwipeLayout swipe(View row) {
        ((SwipeLayout) row).open();
        return (SwipeLayout) row;
    }

    /** Waits for the four default scenes that the first login adds, so that they don't race the family's version. */
    private void settled() {
        Flow.waitUntil("the default scenes", () -> cloudFamily().getModuleInfos().size() >= 4);
    }

    private static BLFamilyAllInfo cloudFamily() {
        String id = BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyId();
        // Queries the cloud for the family shown on this phone and takes its only result.
        return BLLet.Family.queryAllFamilyInfos(new String[]{id}).getAllInfos().get(0);
    }

    private static List<BLFamilyModuleInfo> deviceModules() {
        List<BLFamilyModuleInfo> modules = cloudFamily().getModuleInfos();
        // Keeps only modules whose followDev is 1, dropping the default scenes and any other
        // module.
        modules.removeIf(m -> m.getFollowDev() != 1);
        return modules;
    }

    /** Another phone puts a device in the family. */
    private static void addElsewhere(String did, String mac, String pid, String name) {
        BLFamilyModuleInfo module = new BLFamilyModuleInfo();
        BLFamilyModuleInfo.ModuleDeviceInfo dev = new BLFamilyModuleInfo.ModuleDeviceInfo();
        dev.setDid(did);
        module.setModuleDevs(new ArrayList<>(Collections.singletonList(dev)));
        module.setName(name);
        module.setFollowDev(1);
        BLFamilyDeviceInfo record = new BLFamilyDeviceInfo();
        record.setDid(did);
        record.setPid(pid);
        record.setMac(mac);
        // Adds the module with its device record to the family's current info; the test requires
        // status 0.
        assertEquals(0, BLLet.Family.addModuleToFamily(module, cloudFamily().getFamilyInfo(), record, null).getStatus());
    }

    /** How often the devices' states have been read. */
    private static long polls() {
        // Only reads of the devtest-row plugs are counted, so the single plug of other tests does
        // not affect the count.
        return ShadowLog.getLogsForTag("BLLet").stream().filter(l -> l.msg.startsWith("dnaControl get devtest-row")).count();
    }

    private DeviceActionHandler poller() throws ReflectiveOperationException {
        // Reads the list's private device handler by reflection, through Flow.field.
        return (DeviceActionHandler) Flow.field(Flow.field(main, "mDeviceListViewHandler"), "mDeviceActionHandler");
    }

    /** Waits until the list has read the device's state (it polls every 3 s); until then its switch does nothing. */
    private void polled() throws ReflectiveOperationException {
        DeviceActionHandler poller = poller();
        Flow.waitUntil("the device's state read", () -> !poller.getShowDeviceActionList().isEmpty());
    }

    private int power() {
        // The first value of the first param, the pwr reading, cast to Integer.
        return (Integer) BLLet.Controller.dnaControl(DID, null, get(), null).getData().getVals().get(0).get(0).getVal();
    }

    private static BLStdControlParam get() {
        BLStdControlParam p = new BLStdControlParam();
        p.setAct("get");
        p.setParams(new ArrayList<>(Collections.singletonList("pwr")));
        return p;
    }

    /** Taps the found device and returns the name field of the dialog that asks for its name. */
    private EditText tapFound() {
        ListView found = main.findViewById(R.id.unrecognized_device_listview);
        Flow.waitUntil("the found device", () -> found.getChildCount() == 1);
        // Taps the only found row; the name dialog it opens becomes the latest dialog.
        found.performItemClick(found.getChildAt(0), 0, 0);
        return editText();
    }

    private void addFound(String name) {
        // Waits for the default scenes first so that adding the device does not race them.
        settled();
        tapFound().setText(name);
        positive();
        // The add counts as done only when the BL_adddev_success toast shows.
        Flow.waitUntil("added", () -> main.getString(R.string.BL_adddev_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private DeviceEditActivity openEdit() {
        // Waits for row 0 to be online, swipes it open and taps edit.
        swipe(row(0, "Online (LAN)")).findViewById(R.id.edit).performClick();
        return Flow.next(DeviceEditActivity.class);
    }

    private static EditText editText() {
        // Searches the latest dialog's whole view tree and takes the first EditText found.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first with the parent before its children; the first match wins, and null means
        // the tree holds none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the caller checks toasts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What a pull on the list runs (the spinner's listener). */
    private static void onRefresh(SwipeRefreshLayout pull) {
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener and offers no
            // getter for it.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private void back() {
        // A key-down alone triggers the screen's back handling, as backTwiceQuits shows.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
