/*
 * Tests the H5 device page end to end. The app's start copies bundled scripts, pages and
 * cordova.js into storage. A signed-in user's scanned device then opens in H5Activity, and the
 * Cordova plugins the page calls are invoked directly through its web view's plugin manager. A
 * system property set before the class declares the single device the scan reports. open and call
 * are the shared path most tests take, and Reply records what a plugin answers. Each test signs in
 * with its own account, and the cleanup clears statics the next test's Application would otherwise
 * inherit.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.H5Activity;
import cn.com.talbevel.bldna.activity.scenes.AddSceneActivity;
import cn.com.talbevel.bldna.cloud.CloudStandIn;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLStorageUtils;
import cn.com.talbevel.bldna.db.data.BLDeviceInfo;
import cn.com.talbevel.bldna.plugin.BLIftttBridge;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A device's H5 page: the bundled packages copied at start, the Cordova page and the plugins it calls. */
@RunWith(RobolectricTestRunner.class)
public class H5Test {

    /**
     * DID is the device declared in the property below, and PID is its product id, which is also
     * the first of the three bundled packages.
     */
    static final String DID = "h5dev01", PID = "0000000000000000000000004e750000";
    /**
     * These are the product ids whose bundled packages the start-up copy must install.
     */
    static final String[] PIDS = {PID, "0000000000000000000000004f750000", "00000000000000000000000050750000"};

    /**
     * Set once before the class, so every test's Application reads the same single device entry.
     */
    @BeforeClass
    public static void devices() {
        System.setProperty("bldna.devices", DID + ",aa:bb:cc:00:55:01," + PID + ",Plug,30030,1");
    }

    /**
     * The app's statics outlive each test's Application: the scan list is emptied, so that the next app finds the
     * device anew, and the main screen's 5 s refresh and its list's 3 s poll are stopped, which would run on.
     */
    @After
    public void stop() throws Exception {
        // Clearing the static scan list makes the next test's scan add the device again instead of
        // finding it already listed.
        PowerSevenApplication.scanDeviceList.clear();
        // The check covers runs in which no main screen is held.
        if (DeviceActivity.activity != null) {
            Flow.stopRefresh(DeviceActivity.activity);
        }
    }

    /** Records what a plugin sends, as the page's callback would receive it. */
    static class Reply extends CallbackContext {
        /**
         * The list is copy-on-write because a plugin may answer from a background thread while
         * await reads it on the test thread.
         */
        final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Reply() {
            // No web view is given, and sendPluginResult is overridden without calling super, so
            // answers are only recorded and never reach a page.
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /** Waits for the answer, checks its status and returns its message. */
        String await(PluginResult.Status status) {
            // Only the first result is checked, even if a plugin sends more than one.
            Flow.waitUntil("the plugin's answer", () -> !results.isEmpty());
            PluginResult result = results.get(0);
            // getStatus returns the status as an int, so the expected enum is compared by its
            // ordinal.
            assertEquals(status.ordinal(), result.getStatus());
            // String messages are returned raw; other message types come back as their encoded
            // text, which callers parse as JSON.
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }
    }

    /** Waits until the start-up copy of the bundled packages has unpacked all three pages. */
    static void waitForCopy() {
        // The condition counts log lines under this tag that start with the given prefix, and
        // three of them are taken as all three packages unpacked.
        Flow.waitUntil("the bundled packages", () -> ShadowLog.getLogsForTag("shmshmshm").stream()
                .filter(item -> item.msg.startsWith("解压")).count() >= 3);
    }

    /** Waits for the scan to find the device. */
    static BLDeviceInfo scanned() {
        // The wait finds the device by did, so the second pass is sure to find the entry it
        // returns.
        Flow.waitUntil("the scan", () -> PowerSevenApplication.scanDeviceList.stream().anyMatch(d -> DID.equals(d.getDid())));
        return PowerSevenApplication.scanDeviceList.stream().filter(d -> DID.equals(d.getDid())).findFirst().get();
    }

    /** Opens the device's H5 page as DeviceActivityOld does, once the bundled pages are in place. */
    static H5Activity open(BLDeviceInfo device) {
        // Waiting for the copy first means the page does not load before its index.html exists.
        waitForCopy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class);
        // The page reads these two extras: the device as a serializable and the display name,
        // which it keeps as mClassName.
        intent.putExtra("INTENT_DEVICE", device);
        intent.putExtra("INTENT_NAME", "Living room plug");
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    static H5Activity openPage(String email) {
        // Signs in with a fresh account, then opens the page for the scanned device.
        Flow.signIn(email);
        return open(scanned());
    }

    static CordovaWebView webView(H5Activity page) throws Exception {
        // appView is declared on CordovaActivity, so it is looked up there rather than on
        // H5Activity.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(page);
    }

    /** Calls the plugin as Cordova's bridge does and returns what it sends. */
    static Reply call(H5Activity page, String plugin, String action, JSONArray args) throws Exception {
        // Looking the plugin up by service name gets the same instance the page would call, so it
        // shares the page's state.
        CordovaPlugin bridge = webView(page).getPluginManager().getPlugin(plugin);
        Reply reply = new Reply();
        // execute returns false when the plugin does not handle the action, and the action name
        // becomes the failure message.
        assertTrue(action, bridge.execute(action, args, reply));
        return reply;
    }

    static String asset(String name) throws Exception {
        // try-with-resources closes the asset stream, and readAllBytes loads the whole file.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String file(String path) throws Exception {
        // Both readers decode UTF-8, so an asset and its copy compare equal only when their text
        // matches.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startCopiesTheBundledScriptsPagesAndCordovaJs() throws Exception {
        // The copy runs at the application's start, so this test only has to wait for it.
        waitForCopy();
        for (String pid : PIDS) {
            // Each script must be copied unchanged, and each page's index.html must mention its
            // own pid.
            assertEquals(asset(pid + ".script"), file(BLStorageUtils.getScriptAbsolutePath(pid)));
            assertTrue(file(BLStorageUtils.getH5Folder(pid) + "/index.html").contains(pid));
        }
        // cordova.js goes to the folder the SDK reports as its UI path.
        assertEquals(asset("js/cordova.js"), file(BLLet.Controller.queryUIPath() + "/cordova.js"));

        // The next start replaces what is there: a changed script is written again, a stale page file goes.
        Files.write(new File(BLStorageUtils.getScriptAbsolutePath(PID)).toPath(), "old".getBytes());
        File stale = new File(BLStorageUtils.getH5Folder(PID), "stale.html");
        Files.write(stale.toPath(), "old".getBytes());
        ((PowerSevenApplication) RuntimeEnvironment.getApplication()).copyAssertJSToAPP();
        assertEquals(asset(PID + ".script"), file(BLStorageUtils.getScriptAbsolutePath(PID)));
        // The stale file is removed while index.html returns, so the page folder is replaced as a
        // whole.
        assertFalse(stale.exists());
        assertTrue(new File(BLStorageUtils.getH5Folder(PID), "index.html").exists());
    }

    @Test
    public void pageOpensForAScannedDevice() throws Exception {
        H5Activity page = openPage("h5open@example.com");
        assertEquals(DID, page.mBlDeviceInfo.getDid());
        assertEquals("Living room plug", page.mClassName);
        File index = new File(BLStorageUtils.getH5Folder(PID), "index.html");
        assertTrue(index.exists());
        // The page loads its index.html from the pid's H5 folder as a file URL.
        assertEquals("file://" + index.getPath(), webView(page).getUrl());
        assertNotNull(webView(page).getPluginManager().getPlugin("BLNativeBridge"));
        assertNotNull(webView(page).getPluginManager().getPlugin("BLIftttBridge"));
        assertTrue(webView(page).getPluginManager().shouldAllowBridgeAccess(webView(page).getUrl())); // the page may call them
    }

    @Test
    public void bridgeReportsTheDeviceAndThePhone() throws Exception {
        H5Activity page = openPage("h5info@example.com");
        // deviceinfo answers JSON text, and its fields are compared with the device the page
        // holds.
        JSONObject info = new JSONObject(call(page, "BLNativeBridge", "deviceinfo", new JSONArray()).await(PluginResult.Status.OK));
        assertEquals(DID, info.getString("deviceID"));
        assertEquals("aa:bb:cc:00:55:01", info.getString("deviceMac"));
        assertEquals(page.mBlDeviceInfo.getName(), info.getString("deviceName"));
        assertEquals(page.mBlDeviceInfo.getKey(), info.getString("key"));
        assertEquals(1, info.getInt("deviceStatus")); // on the LAN
        assertEquals("available", info.getJSONObject("networkStatus").getString("status"));
        // devStatusQuery gives the same status of 1 for the same device.
        assertEquals(1, new JSONObject(call(page, "BLNativeBridge", "devStatusQuery", new JSONArray()).await(PluginResult.Status.OK)).getInt("status"));
        assertTrue(new JSONObject(call(page, "BLNativeBridge", "wifiInfo", new JSONArray()).await(PluginResult.Status.OK)).has("ssid"));
        // isIhc answers the string "0", so it is compared as text and not as a number.
        assertEquals("0", call(page, "BLNativeBridge", "isIhc", new JSONArray()).await(PluginResult.Status.OK));
        // Each of these three actions answers an empty JSON object.
        for (String action : new String[]{"gpsLocation", "getUserInfo", "getFamilyInfo"}) {
            assertEquals("{}", call(page, "BLNativeBridge", action, new JSONArray()).await(PluginResult.Status.OK));
        }
    }

    @Test
    public void getDeviceListListsTheFamilysDevices() throws Exception {
        // This test names the device on the main screen itself before opening the page.
        DeviceActivity main = Flow.signIn("h5list@example.com");
        // Waiting for the scan first means the device object is in hand before the family steps.
        BLDeviceInfo device = scanned();
        // The first login adds four scenes; a device added meanwhile would meet an old family version.
        String family = BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyId();
        // Four or more modules in the family is taken as the default scenes being in place.
        Flow.waitUntil("the default scenes", () -> BLLet.Family.queryAllFamilyInfos(new String[]{family})
                .getAllInfos().get(0).getModuleInfos().size() >= 4);
        ListView unrecognized = main.findViewById(R.id.unrecognized_device_listview);
        // The wait is for any row, and position 0 is then taken as this device, the only one
        // declared.
        Flow.waitUntil("the new device listed", () -> unrecognized.getAdapter().getCount() > 0);
        // No view is passed to the click, and position 0 picks the row.
        unrecognized.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The static family device list is polled until the dialog's add shows up in it.
        Flow.waitUntil("the device in the family", () -> DeviceActivity.bmFamilyDeviceInfo != null && DeviceActivity.bmFamilyDeviceInfo.stream().anyMatch(d -> DID.equals(d.getDid())));
        // The page opens only now, after the family holds the device, and getDeviceList answers a
        // JSON array.
        JSONArray list = new JSONArray(call(open(device), "BLNativeBridge", "getDeviceList", new JSONArray()).await(PluginResult.Status.OK));
        assertEquals(1, list.length());
        assertEquals(DID, list.getJSONObject(0).getString("deviceID"));
        assertEquals(1, list.getJSONObject(0).getInt("deviceStatus"));
    }

    @Test
    public void bridgeOpensAUrlAndMakesAnHttpRequest() throws Exception {
        H5Activity page = openPage("h5http@example.com");
        // openUrl answers OK and starts a view intent for the URL instead of loading it in the
        // page.
        call(page, "BLNativeBridge", "openUrl", new JSONArray().put("https://example.com/help")).await(PluginResult.Status.OK);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());

        // start returns a local base URL, and the request goes to its firmware version path.
        String url = CloudStandIn.start() + "/getfwversion?devicetype=30030";
        // httpRequest takes the method and then the URL, and answers OK with the response body as
        // text.
        JSONObject body = new JSONObject(call(page, "BLNativeBridge", "httpRequest", new JSONArray().put("get").put(url)).await(PluginResult.Status.OK));
        assertEquals("10041", body.getJSONArray("versions").getJSONObject(0).getString("version"));
        // Nothing answers on port 1 of loopback here, so the request fails and the plugin answers
        // ERROR.
        call(page, "BLNativeBridge", "httpRequest", new JSONArray().put("get").put("http://127.0.0.1:1/")).await(PluginResult.Status.ERROR);
    }

    @Test
    public void deviceControlSwitchesTheDeviceAndReadsItBack() throws Exception {
        H5Activity page = openPage("h5control@example.com");
        // The set writes pwr as 1 at index 0; the get asks for pwr with an empty value list.
        String set = "{\"act\":\"set\",\"params\":[\"pwr\"],\"vals\":[[{\"idx\":0,\"val\":1}]]}";
        String get = "{\"act\":\"get\",\"params\":[\"pwr\"],\"vals\":[[]]}";
        // The arguments are the did, the pid, an empty third entry and the command JSON; the set
        // answers with the values it wrote.
        JSONObject on = new JSONObject(call(page, "BLNativeBridge", "devicecontrol", new JSONArray().put(DID).put(PID).put("").put(set)).await(PluginResult.Status.OK));
        assertEquals(1, on.getJSONArray("vals").getJSONArray(0).getJSONObject(0).getInt("val"));
        // The read also passes a fifth argument, "3000", and reads back the 1 that the set wrote.
        JSONObject read = new JSONObject(call(page, "BLNativeBridge", "devicecontrol", new JSONArray().put(DID).put(PID).put("").put(get).put("3000")).await(PluginResult.Status.OK));
        assertEquals(1, read.getJSONArray("vals").getJSONArray(0).getJSONObject(0).getInt("val"));
    }

    @Test
    public void deviceControlAnswersErrors() throws Exception {
        H5Activity page = openPage("h5errors@example.com");
        String get = "{\"act\":\"get\",\"params\":[\"pwr\"],\"vals\":[[]]}";
        // An empty did and an empty command are both answered with ERROR code 2000.
        for (JSONArray args : new JSONArray[]{new JSONArray().put("").put(PID).put("").put(get), new JSONArray().put(DID).put(PID).put("").put("")}) {
            Reply reply = call(page, "BLNativeBridge", "devicecontrol", args);
            assertEquals(2000, new JSONObject(reply.await(PluginResult.Status.ERROR)).getInt("code"));
        }
        // A did that no device has is answered with code -4000 and the message checked below.
        JSONObject unknown = new JSONObject(call(page, "BLNativeBridge", "devicecontrol", new JSONArray().put("nodevice").put(PID).put("").put(get)).await(PluginResult.Status.ERROR));
        assertEquals(-4000, unknown.getInt("code"));
        assertEquals("device not reachable", unknown.getString("msg"));
    }

    @Test
    public void closeWebViewDropsTheCacheAndClosesThePage() throws Exception {
        H5Activity page = openPage("h5close@example.com");
        // The cache file is written first, so its absence afterwards shows that closeWebView
        // deleted it.
        File cache = new File(BLStorageUtils.CACHE_PATH, "webwiewCache.data");
        Files.write(cache.toPath(), "cached".getBytes());
        // The answer is not awaited: the checks right after the call show the delete and the
        // finish happen within execute.
        call(page, "BLNativeBridge", "closeWebView", new JSONArray());
        assertFalse(cache.exists());
        assertTrue(page.isFinishing());
    }

    @Test
    public void saveSceneCmdsOpensAddSceneWithTheCommands() throws Exception {
        H5Activity page = openPage("h5scene@example.com");
        // The commands hold one entry with param pwr and value 1, and the extras below check how
        // the bridge splits it.
        String cmds = "[{\"params\":[\"pwr\"],\"vals\":[1]}]";
        // The single argument is a JSON string that holds the scene name and its commands.
        call(page, "BLIftttBridge", "saveSceneCmds", new JSONArray().put("{\"name\":\"On\",\"cmds\":" + cmds + "}"));
        Intent scene = shadowOf(page).getNextStartedActivity();
        assertEquals(AddSceneActivity.class.getName(), scene.getComponent().getClassName());
        // INTENT_DATA carries the commands re-encoded, so the expected text goes through
        // JSONArray's own formatting too.
        assertEquals(new JSONArray(cmds).toString(), scene.getStringExtra("INTENT_DATA"));
        assertEquals("On", scene.getStringExtra("INTENT_NAME"));
        // The first command's param and value are also sent as separate extras.
        assertEquals("pwr", scene.getStringExtra(BLIftttBridge.INTENT_PWR));
        assertEquals(1, scene.getIntExtra(BLIftttBridge.INTENT_VAL, -1));
        assertEquals(DID, ((BLDeviceInfo) scene.getSerializableExtra("INTENT_DEVICE")).getDid());
        // INTENT_ACTION carries the page's display name.
        assertEquals("Living room plug", scene.getStringExtra("INTENT_ACTION"));
        // The H5 page finishes once it has started the scene editor.
        assertTrue(page.isFinishing());
    }
}
