/*
 * Tests scenes from the main screen's scene tab and from ScenesActivity: listing, creating,
 * running against the plug declared in the system property, editing, deleting and name checks.
 * Most tests chain the same private helpers. signIn waits for the first login's default scenes,
 * addPlug names the scanned plug into the family, and createScene walks the add screen and its
 * icon and device pickers, then saves. Finished screens hand their results back through returnTo.
 * Each test keeps its main screen in a field so the cleanup can pause it. Runs are judged by their
 * effect, since power reads the plug's state through the SDK.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.mainview.SceneListViewHandler;
import cn.com.talbevel.bldna.activity.scenes.AddSceneActivity;
import cn.com.talbevel.bldna.activity.scenes.AddSceneDeviceActivity;
import cn.com.talbevel.bldna.activity.scenes.AddSceneImageActivity;
import cn.com.talbevel.bldna.activity.scenes.ScenesActivity;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.plugin.BLIftttBridge;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scenes: listed on the scene tab, created, run, edited and deleted, and the standalone scenes screen. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    /**
     * These are the plug's did and pid, the same ones used in the property entry below.
     */
    private static final String PLUG_DID = "0000000000000000000000005cee0001";
    private static final String PLUG_PID = "0000000000000000000000004e750000";

    /**
     * Set before the class so each test's Application sees the same single plug.
     */
    @BeforeClass
    public static void devices() {
        System.setProperty("bldna.devices", PLUG_DID + ",b4:43:0d:5c:ee:01," + PLUG_PID + ",Plug,30000,1");
    }

    /**
     * Each test sets this to its main screen so the cleanup can reach it; JUnit makes a new
     * instance per test, so it starts as null.
     */
    private DeviceActivity main;

    /** Stops the main screen's 5 s refresh, which would run on into later tests. */
    @After
    public void pause() {
        // Stays null when a test fails before signing in.
        if (main != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        }
    }

    @Test
    public void theSceneTabListsTheFamilyScenesAfterPullToRefresh() {
        main = signIn("scenes-list@example.com");
        Flow.click(main, R.id.hpbottom_scenerl);
        AbsListView grid = (AbsListView) main.findViewById(R.id.ascene_gv);
        // Before a pull the grid shows nothing, even though the family already holds its scenes.
        assertEquals(0, grid.getAdapter().getCount());
        pull(main, R.id.phscene_layout_srl);
        // The pull loads the four default scenes, and Get Up is the first of them.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Get Up", ((TextView) row(grid, 0).findViewById(R.id.item_sence_nametv)).getText().toString());
    }

    @Test
    public void aSceneIsCreatedWithNameIconAndDevices() {
        main = signIn("scenes-create@example.com");
        addPlug(main, "Lamp");
        BLFamilyModuleInfo scene = scene(createScene(main, "Evening"), "Evening");
        // The third icon, tapped at position 2 in createScene, is saved as sence3.
        assertEquals("sence3", scene.getIconPath());
        assertEquals(PLUG_DID, scene.getModuleDevs().get(0).getDid());
        // The plug's content holds val 1 because createScene switched it on.
        assertTrue(scene.getModuleDevs().get(0).getContent().contains("\"val\":1"));
    }

    @Test
    public void runningASceneSendsEachDeviceItsCommand() throws ReflectiveOperationException {
        main = signIn("scenes-run@example.com");
        addPlug(main, "Lamp");
        AbsListView grid = createScene(main, "Evening");
        // The plug starts at 0, so the later wait for 1 shows the run switched it on.
        assertEquals(0, power());
        // Before the plug: a device whose content holds no command, and a device module without devices.
        // The run skips the first, ends, and the scene opens in the editor with the plug alone.
        Flow.stopRefresh(main);
        // The command-less entry goes in front of the plug's, inside the scene object the grid
        // holds.
        scene(grid, "Evening").getModuleDevs().add(0, device("{\"act\":\"set\"}"));
        BLFamilyModuleInfo empty = new BLFamilyModuleInfo();
        // A module that follows devices but has an empty device list is put first, so the run
        // meets it before the scene.
        empty.setFollowDev(1);
        empty.setModuleDevs(new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>());
        // It is added to the static family info, which is where the run reads modules from.
        DeviceActivity.blFamilyAllInfo.getModuleInfos().add(0, empty);
        // The position is taken once and reused for the tap and the polls below.
        int evening = indexOf(grid, "Evening");
        tap(grid, evening);
        Flow.waitUntil("the plug switched on", () -> power() == 1);
        Flow.waitUntil("the run to end", () -> {
            // Each poll asks the adapter for a fresh row view, because the shown child may not be
            // rebuilt.
            View row = grid.getAdapter().getView(evening, null, grid);
            return row.findViewById(R.id.item_sence_turnpb).getVisibility() == View.GONE
                    && row.findViewById(R.id.item_sence_exceinfoiv).getVisibility() == View.GONE;
        });
        // The left title button switches the tab to edit mode, where a tap opens the editor
        // instead of running the scene.
        Flow.click(main, R.id.title_lefttv);
        tap(grid, evening);
        AbsListView devices = (AbsListView) Flow.next(AddSceneActivity.class).findViewById(R.id.asceneadd_sdeviceinfolv);
        // The editor lists a single device for the scene.
        assertEquals(1, devices.getAdapter().getCount());
    }

    @Test
    public void theTabsEditModeEditsAndDeletesAScene() {
        main = signIn("scenes-edit@example.com");
        AbsListView grid = sceneTab(main);
        // Edit mode again, so the tap below opens Get Up in the editor.
        Flow.click(main, R.id.title_lefttv);
        tap(grid, indexOf(grid, "Get Up"));
        AddSceneActivity edit = Flow.next(AddSceneActivity.class);
        Flow.click(edit, R.id.asceneadd_snamerl);
        // The name dialog takes the new name, and saving returns to the tab.
        answer("Wake Up");
        Flow.click(edit, R.id.title_right_tv);
        returnTo(main, edit);
        // Checking both names shows a rename, not an added scene.
        Flow.waitUntil("the renamed scene", () -> indexOf(grid, "Wake Up") >= 0 && indexOf(grid, "Get Up") < 0);

        tap(grid, indexOf(grid, "Sleep"));
        AddSceneActivity delete = Flow.next(AddSceneActivity.class);
        // Delete asks for confirmation, and the positive button confirms it.
        Flow.click(delete, R.id.asceneadd_sddeletettv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(main, delete);
        // Four default scenes minus the deleted one leaves three.
        Flow.waitUntil("the scene gone", () -> grid.getAdapter().getCount() == 3 && indexOf(grid, "Sleep") < 0);
    }

    @Test
    public void theScenesScreenListsAndRunsScenes() {
        main = signIn("scenes-screen@example.com");
        addPlug(main, "Lamp");
        createScene(main, "Evening");
        // The standalone screen is built directly and not through an intent the app starts.
        ScenesActivity screen = Robolectric.buildActivity(ScenesActivity.class).setup().get();
        AbsListView grid = (AbsListView) screen.findViewById(R.id.ascene_gv);
        // The four defaults plus the new scene make five.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Evening", ((TextView) row(grid, indexOf(grid, "Evening")).findViewById(R.id.item_sence_nametv)).getText().toString());
        // A command-less entry again goes in front of the plug's, and the run still switches the
        // plug on.
        scene(grid, "Evening").getModuleDevs().add(0, device("{\"act\":\"set\"}"));
        tap(grid, indexOf(grid, "Evening"));
        Flow.waitUntil("the plug switched on", () -> power() == 1);

        // Both tries fail (as in the tab's test below): the plug is named once, with the failure.
        BLLet.Controller.removeDevice(PLUG_DID);
        // Waiting for the rescan before the second removal leaves the plug out of the controller
        // for this run.
        Flow.waitUntil("the plug scanned again", () -> scanned(PLUG_DID));
        BLLet.Controller.removeDevice(PLUG_DID);
        // Only non-empty texts are kept, so when the text is later cleared the recorded tip stays.
        List<String> tips = new ArrayList<String>();
        ((TextView) screen.findViewById(R.id.ascene_excetv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tips.add(s.toString());
                }
            }
        });
        tap(grid, indexOf(grid, "Evening"));
        Flow.waitUntil("the failure shown", () -> tips.size() > 0);
        // The tip starts with a newline, then gives the device name, its action and the failure
        // text, separated by two spaces.
        assertEquals("\nLamp  ON  " + text(R.string.BL_execute_failure), tips.get(0));
    }

    /** A scene's device entry for the plug with this content. */
    private static BLFamilyModuleInfo.ModuleDeviceInfo device(String content) {
        BLFamilyModuleInfo.ModuleDeviceInfo device = new BLFamilyModuleInfo.ModuleDeviceInfo();
        device.setDid(PLUG_DID);
        device.setContent(content);
        return device;
    }

    @Test
    public void aCommandFromTheDevicePageReachesTheSceneBeingEdited() {
        main = signIn("scenes-bridge@example.com");
        AbsListView grid = sceneTab(main);
        Flow.click(main, R.id.title_lefttv);
        tap(grid, indexOf(grid, "Get Up"));
        AddSceneActivity edit = Flow.next(AddSceneActivity.class);
        BLDeviceInfo plug = new BLDeviceInfo();
        plug.setDid(PLUG_DID);
        plug.setPid(PLUG_PID);
        plug.setName("Lamp");
        Intent intent = new Intent(edit, AddSceneActivity.class);
        // These extras match the ones the bridge puts in the intent for saveSceneCmds.
        intent.putExtra("INTENT_DATA", "[{\"params\":[\"pwr\"],\"vals\":[1]}]");
        intent.putExtra("INTENT_NAME", "ON");
        intent.putExtra(BLIftttBridge.INTENT_PWR, "pwr");
        intent.putExtra(BLIftttBridge.INTENT_VAL, 1);
        intent.putExtra("INTENT_DEVICE", plug);
        // CLEAR_TOP together with onNewIntent acts as a start that reaches the editor while it is
        // already open.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(edit, intent);
        AbsListView devices = (AbsListView) edit.findViewById(R.id.asceneadd_sdeviceinfolv);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("Lamp", ((TextView) row(devices, 0).findViewById(R.id.sddevice_name)).getText().toString());
        Flow.click(edit, R.id.title_right_tv);
        returnTo(main, edit);
        // Waits until the saved scene has a device list at all.
        Flow.waitUntil("the scene with the plug", () -> scene(grid, "Get Up").getModuleDevs() != null);
        String content = scene(grid, "Get Up").getModuleDevs().get(0).getContent();
        // The saved content holds the params and the value taken from the intent.
        assertTrue(content, content.contains("\"params\":[\"pwr\"]") && content.contains("\"val\":1"));
    }

    @Test
    public void aBlankOrEmojiSceneNameIsRefused() {
        main = signIn("scenes-names@example.com");
        sceneTab(main);
        Flow.click(main, R.id.title_right);
        AddSceneActivity add = Flow.next(AddSceneActivity.class);
        // No second start is queued, so the add button opened the editor only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());  // opened once
        Flow.click(add, R.id.title_right_tv);
        // Saving without a name shows a toast and leaves the screen open.
        assertEquals(text(R.string.BL_enter_senceName), ShadowToast.getTextOfLatestToast());
        Flow.click(add, R.id.asceneadd_snamerl);
        // The dialog refuses a blank name with a toast, and the name label stays empty.
        answer("   ");
        assertEquals(text(R.string.input_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) add.findViewById(R.id.asceneadd_snameshowtv)).getText().toString());
        Flow.click(add, R.id.asceneadd_snamerl);
        // A name containing an emoji written as a surrogate pair passes the dialog, but saving
        // refuses it.
        answer("Party \uD83C\uDF89");
        Flow.click(add, R.id.title_right_tv);
        assertEquals(text(R.string.BL_test_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aRunNeedsDevicesNamesTheFailedOnesAndRetriesOnceWhenNotReachable() {
        main = signIn("scenes-rules@example.com");
        addPlug(main, "Lamp");
        AbsListView grid = createScene(main, "Evening");
        // Get Up has no devices, so running it only shows a toast.
        tap(grid, indexOf(grid, "Get Up"));
        assertEquals(text(R.string.BL_sence_noDevice), ShadowToast.getTextOfLatestToast());

        // The plug leaves the controller; the scan puts it back once and lists it, after that it stays out: both tries fail.
        BLLet.Controller.removeDevice(PLUG_DID);
        Flow.waitUntil("the plug scanned again", () -> scanned(PLUG_DID));
        BLLet.Controller.removeDevice(PLUG_DID);
        // The tab shows run failures in this text view; the waits read it until it names the plug
        // and later until it clears.
        TextView failures = (TextView) main.findViewById(R.id.ascene_excetv);
        tap(grid, indexOf(grid, "Evening"));
        Flow.waitUntil("the failure shown", () -> failures.getText().toString().contains("Lamp"));
        assertTrue(failures.getText().toString().contains(text(R.string.BL_execute_failure)));
        // The text being cleared marks the end of the run.
        Flow.waitUntil("the run to end", () -> failures.getText().length() == 0);

        // The plug comes back while its name is looked up after the first try: the one retry switches it on.
        BLFamilyModuleInfo returning = new ReturningPlug();
        // A module named Lamp that follows the plug's did is put first in the family's modules.
        returning.setName("Lamp");
        returning.setFollowDev(1);
        BLFamilyModuleInfo.ModuleDeviceInfo device = new BLFamilyModuleInfo.ModuleDeviceInfo();
        device.setDid(PLUG_DID);
        returning.setModuleDevs(new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>(Collections.singletonList(device)));
        DeviceActivity.blFamilyAllInfo.getModuleInfos().add(0, returning);
        tap(grid, indexOf(grid, "Evening"));
        Flow.waitUntil("the plug switched on", () -> power() == 1);
    }

    /** The plug's device module, whose name lookup off the main thread (a scene's run) puts the plug back in the controller. */
    private static final class ReturningPlug extends BLFamilyModuleInfo {
        @Override
        public String getName() {
            // Main-thread calls, such as rendering a row, do not re-add the plug, so it comes back
            // only during a run.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                BLDNADevice plug = new BLDNADevice();
                plug.setDid(PLUG_DID);
                BLLet.Controller.addDevice(plug);
            }
            return super.getName();
        }
    }

    /** Signs in and waits until the first login's four default scenes are saved. */
    private static DeviceActivity signIn(String email) {
        DeviceActivity main = Flow.signIn(email);
        // The version is compared as a string, so a null version simply keeps the wait going.
        Flow.waitUntil("the default scenes to be saved", () ->
                "5".equals(BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyVersion()));
        return main;
    }

    /** Opens the scene tab and pulls it to refresh: the four default scenes show. */
    private static AbsListView sceneTab(DeviceActivity main) {
        Flow.click(main, R.id.hpbottom_scenerl);
        pull(main, R.id.phscene_layout_srl);
        AbsListView grid = (AbsListView) main.findViewById(R.id.ascene_gv);
        assertEquals(4, grid.getAdapter().getCount());
        return grid;
    }

    /** Names the scanned plug on the device tab; the dialog adds it to the family. */
    private static void addPlug(DeviceActivity main, String name) {
        AbsListView list = (AbsListView) main.findViewById(R.id.unrecognized_device_listview);
        // The plug is found by did, because indexOf matches unrecognized rows as BLDeviceInfo.
        Flow.waitUntil("the plug listed as unrecognized", () -> indexOf(list, PLUG_DID) >= 0);
        tap(list, indexOf(list, PLUG_DID));
        answer(name);
        // getDeviceName returning the new name shows the plug is in the family.
        Flow.waitUntil("the plug in the family", () -> SceneListViewHandler.getDeviceName(PLUG_DID).equals(name));
    }

    /** From the scene tab's add button: the name, the third icon, the plug switched on, saved. Returns the tab's grid. */
    private static AbsListView createScene(DeviceActivity main, String name) {
        AbsListView grid = sceneTab(main);
        Flow.click(main, R.id.title_right);
        AddSceneActivity add = Flow.next(AddSceneActivity.class);
        // peek leaves the queue untouched; nothing else may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Flow.click(add, R.id.asceneadd_snamerl);
        answer(name);
        Flow.click(add, R.id.asceneadd_siconrl);
        AddSceneImageActivity image = Flow.next(AddSceneImageActivity.class);
        // Position 2 is the third icon.
        tap((AbsListView) image.findViewById(R.id.asai_gv), 2);
        returnTo(add, image);
        Flow.click(add, R.id.asceneadd_sdevicerl);
        AddSceneDeviceActivity picker = Flow.next(AddSceneDeviceActivity.class);
        // The first row in the picker is chosen; the plug is the only device declared.
        tap((AbsListView) picker.findViewById(R.id.ascenedevice_lv), 0);
        Flow.click(picker, R.id.title_right_tv);
        returnTo(add, picker);
        AbsListView devices = (AbsListView) add.findViewById(R.id.asceneadd_sdeviceinfolv);
        View onOff = row(devices, 0).findViewById(R.id.sddevice_actioniv);
        // The action toggle starts unselected, and clicking it sets the plug's command to on.
        assertFalse(onOff.isSelected());
        onOff.performClick();
        assertTrue(onOff.isSelected());
        Flow.click(add, R.id.title_right_tv);
        returnTo(main, add);
        Flow.waitUntil("the new scene on the tab", () -> indexOf(grid, name) >= 0);
        // The refresh that the saved scene starts ends by giving the family's devices to the SDK again.
        Flow.waitForTasks("the refresh to end");
        return grid;
    }

    /** Once the screen has finished, its result goes back to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        Flow.waitUntil(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        // The result is handed back under the finished screen's own intent as the request,
        // together with its result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // The idle runs whatever the caller's result handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the layout down: it calls its refresh listener; waits for the refresh to end. */
    private static void pull(Activity activity, int id) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(id);
        // Setting refreshing first means the wait below ends only when the handler clears it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        Flow.waitUntil("the refresh to end", () -> !layout.isRefreshing());
    }

    /** Types the text into the latest dialog's input and presses its positive button. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText anywhere in the dialog's view tree receives the text.
        input(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search: a view that is neither an EditText nor a ViewGroup skips the loop,
        // and null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of the scene (by name) or scanned device (by did) in the list, or -1. */
    private static int indexOf(AbsListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Scene items are BLFamilyModuleInfo and matched by name; every other item is cast to
            // BLDeviceInfo and matched by did.
            if (item instanceof BLFamilyModuleInfo ? key.equals(((BLFamilyModuleInfo) item).getName())
                    : key.equals(((BLDeviceInfo) item).getDid())) {
                return i;
            }
        }
        return -1;
    }

    private static BLFamilyModuleInfo scene(AbsListView grid, String name) {
        // An unknown name gives -1, and that -1 is passed to getItem as it stands.
        return (BLFamilyModuleInfo) grid.getAdapter().getItem(indexOf(grid, name));
    }

    /** The row's view as the list shows it. */
    private static View row(AbsListView list, int position) {
        // A visible row is taken from the children, offset by the first visible position; for a
        // row off screen the adapter builds a fresh view.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static void tap(AbsListView list, int position) {
        // The position is passed as the item id as well.
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean scanned(String did) {
        // Iterates over a copy, because the scan may change the list meanwhile.
        for (BLDeviceInfo device : new ArrayList<BLDeviceInfo>(PowerSevenApplication.scanDeviceList)) {
            if (did.equals(device.getDid())) {
                return true;
            }
        }
        return false;
    }

    /** The plug's power as the device reads it. */
    private static int power() {
        BLStdControlParam get = new BLStdControlParam();
        get.setAct("get");
        get.setParams(new ArrayList<String>(Collections.singletonList("pwr")));
        // A get of pwr goes straight to the SDK; when the answer has no data, the result is -1.
        BLStdControlResult result = BLLet.Controller.dnaControl(PLUG_DID, null, get, null);
        return result.getData() == null ? -1 : ((Number) result.getData().getVals().get(0).get(0).getVal()).intValue();
    }

    private static String text(int id) {
        // Reads the string from the app's resources, so the checks follow the configured locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
