/*
 * Drives the add-device flow end to end under Robolectric: sign-in, the product catalogue, setup
 * instructions, Wi-Fi setup, the join screen and the voice-control wizard, checking screens,
 * intents, toasts and the families the cloud holds afterwards. A local cloud is started once per
 * class, and a system property lists the devices waiting to be found; an OkHttp interceptor lets
 * single tests replace chosen cloud answers by path. The helpers chain onto one another
 * (openCatalogue, openInstructions, openWifiSetup, openJoin, add), so each test signs in with its
 * own account and walks only as far as it needs. Static state shared between tests, the answers
 * map and the catalogue failure switches, is reset in tearDown.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.activity.ConfigDeviceActivity;
import cn.com.talbevel.bldna.activity.ConfigExplainActivity;
import cn.com.talbevel.bldna.activity.ConfigInstructionActivity;
import cn.com.talbevel.bldna.activity.ConfigJoinFamilyActivity;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.DeviceModelActivity;
import cn.com.talbevel.bldna.activity.DeviceTypeActivity;
import cn.com.talbevel.bldna.activity.VoiceControlWizardActivity;
import cn.com.talbevel.bldna.activity.WebActivity;
import cn.com.talbevel.bldna.cloud.CloudStandIn;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.data.ProductData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Adding a device: product, instructions, Wi-Fi setup, joining the family, voice-control wizard. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Product id of the plug; openInstructions picks the grid item with it, and the tests compare
     * it with the pid passed between setup screens.
     */
    private static final String PLUG = "0000000000000000000000004e750000";
    /**
     * Device id of the first entry in the bldna.devices list; the tests look for it in the family
     * modules and device infos after adding.
     */
    private static final String DID = "00000000000000000000a043b0d10001";
    /**
     * Base URL returned by CloudStandIn.start(); the expected product page URL is built from it.
     */
    private static String cloud;
    /**
     * These paths are matched against the request's encoded path, so they must be given exactly as
     * the app sends them, without scheme or host.
     */
    private static final String CATEGORIES = "/ec4/v1/system/language/category/list";
    private static final String PRODUCTS = "/ec4/v1/system/language/product/list";
    private static final String DETAIL = "/ec4/v1/system/language/product/info";

    /** Bodies that the app's HTTP client gets for these paths in place of the cloud's answer. */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * When the path has no entry in answers, the request goes on to the real local cloud
     * unchanged; otherwise a 200 JSON response carrying the stored body is built without any
     * network call. Keeping one static instance lets answer() find it with contains() and install
     * it only once.
     */
    private static final Interceptor ANSWERS = chain -> !answers.containsKey(chain.request().url().encodedPath())
            ? chain.proceed(chain.request())
            : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"),
                            answers.get(chain.request().url().encodedPath()))).build();

    /**
     * Runs once for the class, so the cloud and the device list are shared by every test; each
     * test therefore signs in with a distinct account to keep families apart.
     */
    @BeforeClass
    public static void setUpClass() throws Exception {
        cloud = CloudStandIn.start();
        // Neither is on the Wi-Fi yet: the plug, then a product this app does not support.
        System.setProperty("bldna.devices", DID + ",a0:43:b0:d1:00:01," + PLUG + ",Plug,30030,0;"
                + "00000000000000000000a043b0d10002,a0:43:b0:d1:00:02,00000000000000000000000099990000,Other,1,0");
    }

    /** The phone is on the Wi-Fi "home", whose gateway is this machine. */
    @Before
    public void setUpWifi() {
        // The shadowed WifiManager lets the test set the SSID and DHCP data the Wi-Fi setup screen
        // reads, before any activity is created.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        // Clearing the map makes the interceptor pass everything through, while it stays installed
        // on the client.
        answers.clear();
        // Resets both switches to status 0 with no message; as the catalogue test shows, true
        // selects the category list and false the product list.
        CloudStandIn.failCatalogue(true, 0, null);
        CloudStandIn.failCatalogue(false, 0, null);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expected texts come from resources, so assertions follow whatever locale the resources
     * resolve to.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The cloud answers requests for the path with this body. */
    private static void answer(String path, String body) {
        // Repeated calls only add or replace map entries; the client is rebuilt at most once.
        answers.put(path, body);
        // The app's static client is swapped for a copy with the interceptor, so only calls made
        // through the new client see the answers.
        if (!PowerSevenApplication.okHttpClient.interceptors().contains(ANSWERS)) {
            PowerSevenApplication.okHttpClient = PowerSevenApplication.okHttpClient.newBuilder().addInterceptor(ANSWERS).build();
        }
    }

    /** Waits until the app's HTTP calls and what they hand to the UI thread are done. */
    private static void waitForCalls() {
        // Waiting for running calls first matters: their results are posted to the main looper,
        // and idling it before they finish would leave the UI unchanged.
        Flow.waitUntil("the calls", () -> PowerSevenApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Polls rather than asserting once, because these toasts come after asynchronous cloud
        // calls; equals on the expected text copes with no toast yet.
        Flow.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the main screen's '+' to the product grid, once the catalogue has answered. */
    private static AdapterView<?> openCatalogue(DeviceActivity main) {
        // The three products are what the catalogue serves; waiting for that count ensures the
        // adapter is filled before items are looked up by index.
        Flow.click(main, R.id.title_right);
        AdapterView<?> grid = Flow.next(DeviceModelActivity.class).findViewById(R.id.device_model_listview);
        Flow.waitUntil("the products", () -> grid.getAdapter().getCount() == 3);
        return grid;
    }

    /** From the app's start to the plug's setup instructions. */
    private static ConfigInstructionActivity openInstructions(String email) {
        AdapterView<?> grid = openCatalogue(Flow.signIn(email));
        // Every item whose pid equals PLUG is clicked; there is no early exit once a match is
        // found.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (PLUG.equals(((ProductData) grid.getAdapter().getItem(i)).getPid())) {
                grid.performItemClick(null, i, 0);
            }
        }
        return Flow.next(ConfigInstructionActivity.class);
    }

    /** From the app's start to the Wi-Fi setup screen of the plug. */
    private static ConfigDeviceActivity openWifiSetup(String email) {
        // Requires the instruction screen's next button to lead to the Wi-Fi screen, which
        // Flow.next then returns.
        Flow.click(openInstructions(email), R.id.config_btn_next);
        return Flow.next(ConfigDeviceActivity.class);
    }

    /** From the app's start through the Wi-Fi setup to the join screen showing the device found. */
    private static ConfigJoinFamilyActivity openJoin(String email) {
        // The password is filled in before sending; the cancel test instead sends with an empty
        // field.
        ConfigDeviceActivity wifi = openWifiSetup(email);
        ((EditText) wifi.findViewById(R.id.config_wifi_password)).setText("pass1234");
        Flow.click(wifi, R.id.config_config);
        ConfigJoinFamilyActivity join = Flow.next(ConfigJoinFamilyActivity.class);
        // Shown once the join screen has found the configured device and decided what to offer,
        // which happens asynchronously.
        Flow.waitUntil("the device found", () -> join.findViewById(R.id.config_tv_join_one).isShown());
        return join;
    }

    /** Names the device and adds it, as the user does on the join screen; returns the wizard. */
    private static VoiceControlWizardActivity add(ConfigJoinFamilyActivity join, String name) {
        ((EditText) join.findViewById(R.id.config_tv_devicename)).setText(name);
        Flow.click(join, R.id.config_btn_join_yes);
        return Flow.next(VoiceControlWizardActivity.class);
    }

    /** Joins the next device not on the Wi-Fi, as a setup step outside the app. */
    private static void joinNextDevice() {
        // Each call takes the next waiting device from bldna.devices in order: after one call the
        // plug is taken and the unsupported product comes next; after two none are left, so a
        // later setup finds nothing.
        assertEquals(0, BLLet.Controller.deviceConfig(new BLDeviceConfigParam()).getStatus());
    }

    /** The module of that name in the user's family, as the vendor cloud holds it. */
    private static BLFamilyModuleInfo module(String name) {
        // Uses the first family id of the signed-in user and throws if the user has none.
        String id = BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().get(0).getFamilyId();
        for (BLFamilyAllInfo family : BLLet.Family.queryAllFamilyInfos(new String[]{id}).getAllInfos()) {
            for (BLFamilyModuleInfo module : family.getModuleInfos()) {
                if (module.getName().equals(name)) {
                    return module;
                }
            }
        }
        // Null when no module has that name; callers then fail on getModuleDevs with a
        // NullPointerException.
        return null;
    }

    @Test
    public void picksAProductOfTheCatalogue() {
        AdapterView<?> grid = openCatalogue(Flow.signIn("add-pick@example.com"));
        // Index 1 of the three products is the plug; getView with no convertView builds a fresh
        // row for the check.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("P7-4E75", ((TextView) row.findViewById(R.id.product_tv_name)).getText().toString());
        grid.performItemClick(row, 1, 0);
        ConfigInstructionActivity instruction = Flow.next(ConfigInstructionActivity.class);
        // The pid and display name reach the instruction screen as intent extras, which the next
        // screens carry on.
        assertEquals(PLUG, instruction.getIntent().getStringExtra("INTENT_PID"));
        assertEquals("Power7 P7-4E75", instruction.getIntent().getStringExtra("INTENT_NAME"));
    }

    @Test
    public void showsTheInstructionsAndTheProductPage() {
        ConfigInstructionActivity instruction = openInstructions("add-instructions@example.com");
        assertEquals(string(R.string.BL_Adding_Clever_Plug), text(instruction, R.id.title));
        View gif = instruction.findViewById(R.id.gif);
        // Measuring with UNSPECIFIED shows the animation has content width without a layout pass.
        gif.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(gif.getMeasuredWidth() > 0);
        // The product detail call supplies the page URL; waiting for it before tapping ensures the
        // web screen opens with that URL.
        waitForCalls();
        Flow.click(instruction, R.id.title_right);
        WebActivity page = Flow.next(WebActivity.class);
        assertEquals("Power7 P7-4E75", text(page, R.id.title));
        assertEquals(cloud + "/ec4/v1/system/configfile/intro/" + PLUG + ".html",
                shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void sendsTheWifiToTheDevice() {
        ConfigDeviceActivity wifi = openWifiSetup("add-wifi@example.com");
        Flow.click(wifi, R.id.config_tv_wifi);
        // Tapping the SSID only starts the system Wi-Fi settings; the screen itself stays open.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        assertEquals("home", text(wifi, R.id.config_wifi_ssid));
        ((EditText) wifi.findViewById(R.id.config_wifi_password)).setText("pass1234");
        Flow.click(wifi, R.id.config_config);
        ConfigJoinFamilyActivity join = Flow.next(ConfigJoinFamilyActivity.class);
        assertEquals(string(R.string.BL_config0), ShadowToast.getTextOfLatestToast());
        // The password is stored per SSID, here under "home".
        assertEquals("pass1234", BLSettingUtils.getInstance().getWifiPassword("home"));
        String address = null;
        // Keeps the LAN address of the device with DID; if none matches, address stays null and
        // the check compares against null.
        for (BLDNADevice device : PowerSevenApplication.allDeviceList) {
            address = device.getDid().equals(DID) ? device.getLanaddr() : address;
        }
        assertEquals(address, join.getIntent().getStringExtra("IP"));
        assertEquals(PLUG, join.getIntent().getStringExtra("INTENT_PID"));
    }

    @Test
    public void namesTheDeviceAndAddsItToTheFamily() throws ReflectiveOperationException {
        ConfigJoinFamilyActivity join = openJoin("add-join@example.com");
        // The text for a device not in any family, with the default name taken from the device
        // list.
        assertEquals(string(R.string.BL_BAND_DEV2USER), text(join, R.id.config_tv_join_one));
        assertEquals("Plug", text(join, R.id.config_tv_devicename));
        ((EditText) join.findViewById(R.id.config_tv_devicename)).setText(" ");
        Flow.click(join, R.id.config_btn_join_yes);
        assertEquals(string(R.string.BL_enter_deviceName), ShadowToast.getTextOfLatestToast());
        assertFalse(((Dialog) Flow.field(join, "progressDialog")).isShowing());
        ((EditText) join.findViewById(R.id.config_tv_devicename)).setText(string(R.string.BL_getup_Sence));
        Flow.click(join, R.id.config_btn_join_yes);
        waitForToast(string(R.string.BL_SenceName_exists));

        add(join, "Desk lamp");
        assertEquals(string(R.string.BL_band_success), ShadowToast.getTextOfLatestToast());
        assertEquals(DID, module("Desk lamp").getModuleDevs().get(0).getDid());
        // Adding finishes the join screen and the earlier setup screens through their static
        // activity references, so Back does not return into setup.
        assertTrue(join.isFinishing() && ConfigDeviceActivity.activity.isFinishing()
                && ConfigInstructionActivity.activity.isFinishing() && DeviceModelActivity.activity.isFinishing());
    }

    @Test
    public void voiceWizardOpensTheAppOrItsStorePage() {
        // A package with a launcher activity is registered so the wizard sees that app as
        // installed.
        String home = "com.google.android.apps.chromecast.app";
        PackageInfo installed = new PackageInfo();
        installed.packageName = home;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(home, home + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

        VoiceControlWizardActivity wizard = add(openJoin("add-voice@example.com"), "Hall plug");
        AdapterView<?> list = wizard.findViewById(R.id.avcw_ignorelv);
        // The list offers two apps; row 1 is the installed one, row 0 the one that is not.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        // An installed app is launched by its launcher component, and the wizard closes.
        assertEquals(main, shadowOf(wizard).getNextStartedActivity().getComponent());
        assertTrue(wizard.isFinishing());

        // Again, now for Alexa, which is not installed.
        wizard = Robolectric.buildActivity(VoiceControlWizardActivity.class, wizard.getIntent()).setup().get();
        ((AdapterView<?>) wizard.findViewById(R.id.avcw_ignorelv)).performItemClick(null, 0, 0);
        // For an app not installed, the wizard opens its store page with a VIEW intent.
        Intent store = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.amazon.dee.app", store.getDataString());
    }

    @Test
    public void categoryPickerAndSetupExplanationWork() {
        Flow.signIn("add-category@example.com");
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
        AdapterView<?> list = types.findViewById(R.id.device_type_listview);
        // One category is served; tapping it opens the model grid for the products.
        Flow.waitUntil("the categories", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Socket", ((TextView) row.findViewById(R.id.category_tv_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        AdapterView<?> grid = Flow.next(DeviceModelActivity.class).findViewById(R.id.device_model_listview);
        Flow.waitUntil("the products", () -> grid.getAdapter().getCount() == 3);

        // Built directly without extras; its back control closes it.
        ConfigExplainActivity explain = Robolectric.buildActivity(ConfigExplainActivity.class).setup().get();
        assertEquals(string(R.string.BL_CONFIG_INSTRUCTION), text(explain, R.id.title));
        explain.findViewById(R.id.ll_left).performClick();
        assertTrue(explain.isFinishing());
    }

    @Test
    public void catalogueAnswersWithANonZeroStatusShowTheirMessage() {
        // A non-zero status on the category list makes its message the toast, and the progress
        // dialog is dismissed.
        CloudStandIn.failCatalogue(true, -1, "no categories today");
        DeviceActivity main = Flow.signIn("add-catalogue@example.com");
        Flow.click(main, R.id.title_right);
        DeviceModelActivity models = Flow.next(DeviceModelActivity.class);
        waitForToast("no categories today");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Categories are restored before products fail, so the second round reaches the product
        // list.
        CloudStandIn.failCatalogue(true, 0, null);
        CloudStandIn.failCatalogue(false, -1, "no products today");
        models.onBackPressed();
        Flow.click(main, R.id.title_right);
        models = Flow.next(DeviceModelActivity.class);
        waitForToast("no products today");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed product list leaves the grid empty.
        assertEquals(0, ((AdapterView<?>) models.findViewById(R.id.device_model_listview)).getAdapter().getCount());
    }

    @Test
    public void cloudAnswersThatAreEmptyOrNotJsonShowAnErrorOrNothing() throws ReflectiveOperationException {
        DeviceActivity main = Flow.signIn("add-bad-answers@example.com");
        // An empty body and a non-JSON body on the category list both show the network error view
        // instead of a toast.
        for (String body : new String[]{"", "<html>Bad gateway</html>"}) {
            answer(CATEGORIES, body);
            DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
            Flow.waitUntil("the error", () -> types.findViewById(R.id.network_tv_error).isShown());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Each case replaces one path only; a product answer with status 0 but no product list
        // counts as an error as well.
        for (String[] bad : new String[][]{{CATEGORIES, "<html>Bad gateway</html>"}, {PRODUCTS, ""},
                {PRODUCTS, "{\"status\":0,\"msg\":\"ok\"}"}}) {
            // Cleared first so the previous case's replacement does not remain.
            answers.clear();
            answer(bad[0], bad[1]);
            Flow.click(main, R.id.title_right);
            DeviceModelActivity models = Flow.next(DeviceModelActivity.class);
            Flow.waitUntil("the error", () -> models.findViewById(R.id.network_tv_error).isShown());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            models.onBackPressed();
        }

        // A product without an introduction page: both setup screens open, and the page stays unset.
        answers.clear();
        // An empty detail body and an empty introduction list must both leave the page URL null on
        // both setup screens.
        for (String body : new String[]{"", "{\"status\":0,\"productinfo\":{\"introduction\":[]}}"}) {
            answer(DETAIL, body);
            openCatalogue(main).performItemClick(null, 1, 0);
            ConfigInstructionActivity instruction = Flow.next(ConfigInstructionActivity.class);
            // Both setup screens fetch the detail, so each wait lets its call end before the
            // fields are read.
            waitForCalls();
            Flow.click(instruction, R.id.config_btn_next);
            ConfigDeviceActivity wifi = Flow.next(ConfigDeviceActivity.class);
            waitForCalls();
            assertNull(Flow.field(instruction, "url"));
            assertNull(Flow.field(wifi, "url"));
        }
    }

    @Test
    public void deviceThatFailsToPairIsAddedWithItsOwnKey() {
        ConfigDeviceActivity wifi = openWifiSetup("add-pair-fails@example.com");
        ((EditText) wifi.findViewById(R.id.config_wifi_password)).setText("pass1234");
        Flow.click(wifi, R.id.config_config);
        // A one-element array lets the lambda store the intent; the join screen is built by hand
        // so the device list can be emptied before it starts.
        Intent[] started = new Intent[1];
        Flow.waitUntil("the join screen", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The plug is off the Wi-Fi for a moment, while the join screen pairs it.
        String devices = System.getProperty("bldna.devices");
        // With no device listed, the join screen cannot find the plug on the LAN during pairing,
        // and must still add it with the key from pairing.
        System.setProperty("bldna.devices", "");
        ConfigJoinFamilyActivity join;
        try {
            join = Robolectric.buildActivity(ConfigJoinFamilyActivity.class, started[0]).setup().get();
            Flow.waitUntil("the device found", () -> join.findViewById(R.id.config_tv_join_one).isShown());
        } finally {
            // Restored in finally so later tests see the devices even if waiting fails.
            System.setProperty("bldna.devices", devices);
        }
        add(join, "Slow plug");
        BLDNADevice plug = new BLDNADevice();
        plug.setDid(DID);
        String id = BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().get(0).getFamilyId();
        BLFamilyDeviceInfo device = BLLet.Family.queryAllFamilyInfos(new String[]{id}).getAllInfos().get(0).getDeviceInfos().get(0);
        // Pairing the same device id again must give the key stored with the family device.
        assertEquals(BLLet.Controller.pair(plug).getKey(), device.getAeskey());
    }

    @Test
    public void wifiSetupThatIsCancelledOrTimesOutStaysOnTheScreen() {
        ConfigDeviceActivity wifi = openWifiSetup("add-wifi-fails@example.com");
        // Sent without a password; the button is disabled while setup runs.
        View send = wifi.findViewById(R.id.config_config);
        Flow.click(wifi, R.id.config_config);
        assertFalse(send.isEnabled());
        // Back is pressed on each poll while setup still runs, until the cancel re-enables the
        // button.
        Flow.waitUntil("the cancelled setup", () -> {
            if (!send.isEnabled()) {
                wifi.onBackPressed();
            }
            return send.isEnabled();
        });
        assertEquals("configuration cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(wifi.isFinishing());

        // Taking both waiting devices leaves none, so the next setup times out.
        joinNextDevice();
        joinNextDevice();
        Flow.click(wifi, R.id.config_config);
        waitForToast(string(R.string.BL_config_40000));
        assertTrue(send.isEnabled());
        // No join screen is started after a timeout.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deviceOfAnotherFamilyIsOfferedToMove() {
        // A second account puts the plug into its own family first, so the next user finds it
        // owned elsewhere.
        Flow.register("add-owner@example.com", "secret1");
        BLLet.Account.login("add-owner@example.com", "secret1");
        BLFamilyInfo family = new BLFamilyInfo();
        family.setFamilyName("Owner's home");
        family = BLLet.Family.createNewFamily(family, null).getFamilyInfo();
        BLFamilyModuleInfo module = new BLFamilyModuleInfo();
        module.setName("Their plug");
        module.setFollowDev(1);
        BLFamilyModuleInfo.ModuleDeviceInfo moduleDevice = new BLFamilyModuleInfo.ModuleDeviceInfo();
        moduleDevice.setDid(DID);
        module.setModuleDevs(Collections.singletonList(moduleDevice));
        BLFamilyDeviceInfo device = new BLFamilyDeviceInfo();
        device.setDid(DID);
        assertEquals(0, BLLet.Family.addModuleToFamily(module, family, device, null).getStatus());

        ConfigJoinFamilyActivity join = openJoin("add-other-family@example.com");
        // A device owned by another family shows a different prompt and a second line offering to
        // move it.
        assertEquals(string(R.string.BL_congig_tt0new), text(join, R.id.config_tv_join_one));
        assertTrue(join.findViewById(R.id.config_tv_join_two).isShown());
        add(join, "Moved plug");
        // Adding it anyway moves the device into the new user's family under the new name.
        assertEquals(DID, module("Moved plug").getModuleDevs().get(0).getDid());
    }

    @Test
    public void unsupportedProductIsRefused() {
        // Takes the plug, so the device found next is the unsupported product.
        joinNextDevice();
        ConfigJoinFamilyActivity join = openJoin("add-unsupported@example.com");
        assertEquals(string(R.string.BL_configunsupport), text(join, R.id.config_tv_join_one));
        // For an unsupported product, neither the add button nor the name field is shown.
        assertFalse(join.findViewById(R.id.config_btn_join_yes).isShown());
        assertFalse(join.findViewById(R.id.config_tv_devicename).isShown());
    }
}
