/*
 * Robolectric tests that drive the family screens end to end against cloud calls made through the
 * BLLet SDK: listing, deleting, switching, creating, joining by QR code, renaming and removing
 * members. Each test sets up accounts through Flow and seeds families and devices directly with
 * SDK calls. It then builds FamilyActivity and follows each screen it opens with Flow.next,
 * polling with Flow.waitUntil because lists, dialogs and toasts appear asynchronously. A family
 * list always has one row per family plus a trailing row that opens AddFamilyActivity, so an
 * account with only its default family shows two rows. The QR helpers paint an invite into a
 * camera preview frame that is handed straight to CaptureActivity.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.LoginActivity;
import cn.com.talbevel.bldna.activity.family.AddFamilyActivity;
import cn.com.talbevel.bldna.activity.family.CreateFamilyActivity;
import cn.com.talbevel.bldna.activity.family.FamilyActivity;
import cn.com.talbevel.bldna.activity.family.FamilyMemberActivity;
import cn.com.talbevel.bldna.activity.family.FamilyNameEditActivity;
import cn.com.talbevel.bldna.activity.family.FamilyQRActivity;
import cn.com.talbevel.bldna.activity.family.MyFamilyActivity;
import cn.com.talbevel.bldna.activity.family.SwitchFamilyActivity;
import cn.com.talbevel.bldna.common.BLCommonUtils;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.scans.activity.CaptureActivity;

import com.daimajia.swipe.SwipeLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Tests share SDK login state, the static FamilyActivity.blFamilyAll and BLSettingUtils; each test
 * works with its own account names.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /** The family list screen, as the old main screen started it, once its list is loaded. */
    private static ActivityController<FamilyActivity> families(int rows) {
        // setup() runs the activity through create, start and resume, which starts the list
        // loading.
        ActivityController<FamilyActivity> controller = Robolectric.buildActivity(FamilyActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.family_list);
        // Both counts must match: the adapter can hold all rows before the ListView has laid them
        // out, and row() reads laid-out children. With Default family plus Cottage, rows is 3,
        // counting the add row.
        Flow.waitUntil(rows + " family rows", () -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return controller;
    }

    /**
     * getChildAt counts visible children, not adapter positions, so a position here names the
     * right row only while the list is scrolled to the top.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        Flow.waitUntil("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The position is passed as the item id too, so listeners that read the id get the
        // position.
        list.performItemClick(row(activity, listId, position), position, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared, so a toast with the same text shown earlier in the test
     * satisfies the wait at once.
     */
    private static void waitForToast(String text) {
        Flow.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Expected texts come from the app's string resources, so the checks follow the app's wording.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** An account in the cloud that is logged in on the SDK and owns a family with an invite; returns the invite. */
    private static String ownerInvite(String owner, String familyName) {
        // Every account uses the password "secret1", which other tests reuse when they switch the
        // SDK login.
        Flow.register(owner, "secret1");
        BLLet.Account.login(owner, "secret1");
        // The family is created for whichever account the SDK has logged in, so the login must
        // come first.
        return BLLet.Family.getFamilyInviteQrCode(createFamily(familyName).getFamilyId()).getQrcode();
    }

    /**
     * Runs on the SDK session alone, with no screen involved; the returned info supplies the
     * family id and the version compared later.
     */
    private static BLFamilyInfo createFamily(String name) {
        BLFamilyInfo info = new BLFamilyInfo();
        info.setFamilyName(name);
        return BLLet.Family.createNewFamily(info, null).getFamilyInfo();
    }

    /** Adds a device "Lamp" to the family in the cloud, as another phone of the family would. */
    private static void addLamp(BLFamilyInfo family) {
        // The module and the device share the did "lamp1", which ties the module to the device;
        // the module name "Lamp" is what the device list shows. Adding it changes the family's
        // version in the cloud, and the delete test relies on that.
        BLFamilyModuleInfo module = new BLFamilyModuleInfo();
        BLFamilyModuleInfo.ModuleDeviceInfo dev = new BLFamilyModuleInfo.ModuleDeviceInfo();
        dev.setDid("lamp1");
        module.setModuleDevs(new ArrayList<BLFamilyModuleInfo.ModuleDeviceInfo>(Collections.singletonList(dev)));
        module.setName("Lamp");
        module.setModuleType(1);
        module.setFollowDev(1);
        BLFamilyDeviceInfo device = new BLFamilyDeviceInfo();
        device.setDid("lamp1");
        device.setMac("aa:bb:cc:00:00:09");
        device.setPid("0000000000000000000000004e750000");
        device.setName("Lamp");
        assertEquals(0, BLLet.Family.addModuleToFamily(module, family, device, null).getStatus());
    }

    /** A YUV preview frame of the camera's preview size showing the QR code of the text. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        Bitmap qr = BLCommonUtils.qrCodeBitmap(text);
        // The buffer holds a luminance plane of width*height bytes plus half as much for chroma;
        // at 640x480 that is 307200 + 153600 = 460800 bytes. Only the luminance plane is drawn on.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes the whole frame white before the code is drawn.
        Arrays.fill(yuv, (byte) 255);
        // The code is scaled to a square of the shorter side in the top-left corner by
        // nearest-neighbour sampling. With side 480 and a 300-pixel code, x = 240 reads code pixel
        // 240 * 300 / 480 = 150.
        int side = Math.min(size.width, size.height);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.getPixel(x * qr.getWidth() / side, y * qr.getHeight() / side) == android.graphics.Color.BLACK) {
                    // Row-major index into the luminance plane; only pixels that are exactly black
                    // become 0.
                    yuv[y * size.width + x] = 0;
                }
            }
        }
        return yuv;
    }

    /**
     * Decodes the whole frame uncropped and without hints, as a camera frame would be read, and
     * reports any ReaderException as unreadable.
     */
    private static boolean readable(byte[] yuv, Camera.Size size) {
        try {
            new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, size.width, size.height, 0, 0, size.width, size.height, false))));
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }

    @Test
    public void ownerListsFamiliesAndDeletesOne() {
        // The signed-in account has its default family; with Cottage and the add row, the list has
        // 3 rows.
        Flow.signIn("fam-owner@example.com");
        BLFamilyInfo cottage = createFamily("Cottage");
        FamilyActivity screen = families(3).get();
        assertEquals("Default family", text(row(screen, R.id.family_list, 0), R.id.family_item_name));
        assertEquals("Cottage", text(row(screen, R.id.family_list, 1), R.id.family_item_name));

        // Deleting the default family is refused with a toast.
        row(screen, R.id.family_list, 0).findViewById(R.id.delete).performClick();
        waitForToast(string(R.string.BL_default_family));

        // The family changed in the cloud since it was listed: the delete asks to refresh first.
        addLamp(cottage);
        row(screen, R.id.family_list, 1).findViewById(R.id.delete).performClick();
        // The delete of the changed family brings up an AlertDialog instead of deleting.
        Flow.waitUntil("the refresh question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button refreshes. The wait ends once the static list holds two families and
        // the second entry's version no longer matches the one createFamily returned.
        Flow.waitUntil("refreshed", () -> FamilyActivity.blFamilyAll.size() == 2
                && !FamilyActivity.blFamilyAll.get(1).getFamilyInfo().getFamilyVersion().equals(cottage.getFamilyVersion()));

        // With the version current, the delete goes through, leaving the default family and the
        // add row, and one family in the cloud.
        row(screen, R.id.family_list, 1).findViewById(R.id.delete).performClick();
        ListView list = screen.findViewById(R.id.family_list);
        Flow.waitUntil("Cottage deleted", () -> list.getAdapter().getCount() == 2);
        assertEquals(1, BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().size());
    }

    @Test
    public void openingAFamilyClosesEverySwipedRow() {
        Flow.signIn("fam-many@example.com");
        // Ten families plus the default make 11, and with the add row 12 adapter items, more than
        // the screen shows.
        for (int i = 1; i <= 10; i++) {
            createFamily("Family " + i);
        }
        // families(12) cannot be used here, since not all 12 rows become children at once.
        FamilyActivity screen = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.family_list);
        Flow.waitUntil("the families", () -> list.getAdapter().getCount() == 12 && list.getChildCount() > 0);
        // Position 11 is the add row; keeping it off-screen makes the last visible child a family
        // row, so the cast to SwipeLayout holds.
        assertTrue(list.getLastVisiblePosition() < 11);
        SwipeLayout last = (SwipeLayout) list.getChildAt(list.getChildCount() - 1);
        last.open();
        clickRow(screen, R.id.family_list, 0);
        Flow.next(MyFamilyActivity.class);
        // The swiped row, far from the clicked one, must be closed after the family screen opens.
        assertFalse(last.isOpen());
    }

    @Test
    public void memberLeavesTheLastFamilyAndBackReturnsToLogin() {
        // The host creates and shares "Shared"; the guest is only registered, not signed in, so
        // "Shared" becomes the guest's only family.
        String invite = ownerInvite("fam-host@example.com", "Shared");
        Flow.register("fam-guest@example.com", "secret1");
        BLLet.Account.login("fam-guest@example.com", "secret1");
        assertEquals(0, BLLet.Family.joinFamilyWithQrcode(invite).getStatus());
        // The guest joins through SDK calls first and only then logs into the app, so the list
        // loads with the joined family.
        Flow.logIn("fam-guest@example.com");
        FamilyActivity screen = families(2).get();
        assertEquals("Shared", text(row(screen, R.id.family_list, 0), R.id.family_item_name));

        // For a member, delete leaves the family; leaving the last one shows a warning whose
        // message is BL_NOFAMILY_LOGOUT, and the cloud then lists no families.
        row(screen, R.id.family_list, 0).findViewById(R.id.delete).performClick();
        Flow.waitUntil("the no-family warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(string(R.string.BL_NOFAMILY_LOGOUT),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().size());

        // With no family left, back leads to LoginActivity and finishes the list screen.
        screen.onBackPressed();
        Flow.next(LoginActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchShowsTheOtherFamilysDevices() {
        DeviceActivity main = Flow.signIn("fam-switch@example.com");
        BLFamilyInfo cottage = createFamily("Cottage");
        addLamp(cottage);
        // The device screen is paused before the family screens open, so resuming it later can
        // show the switched family.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        FamilyActivity screen = families(3).get();

        // The title's right button opens the switcher; row 1 there is Cottage, and the same button
        // saves the choice.
        Flow.click(screen, R.id.title_right_tv);
        SwitchFamilyActivity switcher = Flow.next(SwitchFamilyActivity.class);
        clickRow(switcher, R.id.switch_family_list, 1);
        Flow.click(switcher, R.id.title_right_tv);
        Flow.waitUntil("the switch saved", switcher::isFinishing);
        // The switch is stored as the shown family id.
        assertEquals(cottage.getFamilyId(), BLSettingUtils.getInstance().getShowFamilyId());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ListView devices = main.findViewById(R.id.device_listview);
        Flow.waitUntil("Lamp listed", () -> devices.getAdapter().getCount() == 1);
        // The device list's items are family modules, and the Lamp module added to Cottage is its
        // only entry.
        assertEquals("Lamp", ((BLFamilyModuleInfo) devices.getAdapter().getItem(0)).getName());
    }

    @Test
    public void createFamilyFromAddFamily() {
        Flow.signIn("fam-create@example.com");
        ActivityController<FamilyActivity> controller = families(2);
        // Row 1 is the add row while only the default family exists.
        clickRow(controller.get(), R.id.family_list, 1);
        AddFamilyActivity add = Flow.next(AddFamilyActivity.class);
        Flow.click(add, R.id.add_create_rl);
        CreateFamilyActivity create = Flow.next(CreateFamilyActivity.class);
        EditText name = create.findViewById(R.id.create_family_name);

        // An empty name and a name of blanks give two different toasts, and the screen stays open
        // both times.
        Flow.click(create, R.id.title_right_tv);
        waitForToast(string(R.string.BL_family_null));
        name.setText("  ");
        Flow.click(create, R.id.title_right_tv);
        waitForToast(string(R.string.input_cannot_be_empty));

        name.setText("Beach house");
        Flow.click(create, R.id.title_right_tv);
        // A successful create closes both the create and add screens and shows the success toast
        // last.
        Flow.waitUntil("created", create::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals(string(R.string.BL_creatFamily_success), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list screen reloads it; the new family is listed after the
        // default one.
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.family_list);
        Flow.waitUntil("Beach house listed", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        assertEquals("Beach house", text(row(controller.get(), R.id.family_list, 1), R.id.family_item_name));
    }

    @Test
    public void joinFamilyByScanningItsQrCode() throws Exception {
        // The preview size of the camera sets the frame dimensions, so frames match what
        // CaptureActivity is told to expect.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        String invite = ownerInvite("fam-inviter@example.com", "Lake house");
        // ZXing's finder misses about one code in a hundred even in a clean frame: the owner then shows a fresh one.
        while (!readable(frame(invite, size), size)) {
            // The SDK is still logged in as the inviter here, so the fresh invite comes from the
            // inviter's first family.
            invite = BLLet.Family.getFamilyInviteQrCode(BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().get(0).getFamilyId()).getQrcode();
        }
        Flow.signIn("fam-joiner@example.com");
        ActivityController<FamilyActivity> controller = families(2);
        clickRow(controller.get(), R.id.family_list, 1);
        AddFamilyActivity add = Flow.next(AddFamilyActivity.class);
        Flow.click(add, R.id.add_qr_rl);
        CaptureActivity capture = Flow.next(CaptureActivity.class);

        // A well-formed code carrying an unknown invite yields the toast for error -2007, and the
        // scanner stays open to scan again.
        capture.onPreviewFrame(frame("family-invite:unknown", size), camera);
        waitForToast(BLHttpErrCode.getErrorMsg(capture, -2007, "invite not valid"));
        assertFalse(capture.isFinishing());

        // The real invite joins the family and closes both the capture and add screens.
        capture.onPreviewFrame(frame(invite, size), camera);
        Flow.waitUntil("joined", capture::isFinishing);
        assertTrue(add.isFinishing());
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.family_list);
        Flow.waitUntil("Lake house listed", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        // The joined family is listed first, ahead of the joiner's default family, and becomes the
        // shown family.
        assertEquals("Lake house", text(row(controller.get(), R.id.family_list, 0), R.id.family_item_name));
        assertEquals(BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().get(0).getFamilyId(),
                BLSettingUtils.getInstance().getShowFamilyId());
    }

    @Test
    public void myFamilyShowsMembersAndRenames() {
        Flow.signIn("fam-rename@example.com");
        FamilyActivity screen = families(2).get();
        // Row 0 is the account's default family; its member count loads asynchronously.
        clickRow(screen, R.id.family_list, 0);
        MyFamilyActivity my = Flow.next(MyFamilyActivity.class);
        assertEquals("Default family", text(my.getWindow().getDecorView(), R.id.my_family_name_tv));
        Flow.waitUntil("member count", () -> "1".equals(text(my.getWindow().getDecorView(), R.id.my_family_member_tv)));

        Flow.click(my, R.id.mfmaily_rl_name);
        FamilyNameEditActivity edit = Flow.next(FamilyNameEditActivity.class);
        EditText name = edit.findViewById(R.id.edit_family_name);
        assertEquals("Default family", name.getText().toString());
        // Waits for the edit screen's own query of the family before the name is typed and saved.
        Flow.waitForTasks("the family loaded");
        name.setText("Home");
        Flow.click(edit, R.id.title_right_tv);
        Flow.waitUntil("renamed", edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        // The edit screen's result is passed by hand to the family screen with receiveResult,
        // which then shows the new name.
        shadowOf(my).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), result);
        assertEquals("Home", text(my.getWindow().getDecorView(), R.id.my_family_name_tv));
        String id = BLSettingUtils.getInstance().getShowFamilyId();
        // The rename is checked in the cloud for the shown family.
        assertEquals("Home", BLLet.Family.queryAllFamilyInfos(new String[]{id}).getAllInfos().get(0).getFamilyInfo().getFamilyName());

        // A family deleted meanwhile on another phone: the save fails, and the screen stays.
        FamilyNameEditActivity gone = Robolectric.buildActivity(FamilyNameEditActivity.class,
                new Intent().putExtra("INTENT_FAMILY_ID", "deleted").putExtra("INTENT_FAMILY_NAME", "Old")).setup().get();
        Flow.waitForTasks("the family queried");
        Flow.click(gone, R.id.title_right_tv);
        // The failed query shows BL_QUERY_FAIL on save and keeps the edit screen open.
        waitForToast(string(R.string.BL_QUERY_FAIL));
        assertFalse(gone.isFinishing());
    }

    @Test
    public void ownerRemovesAMember() {
        Flow.register("fam-member@example.com", "secret1");
        // The SDK login is switched to the member to join the boss's shown family, then back to
        // the boss, so the screens that follow run as the owner.
        Flow.signIn("fam-boss@example.com");
        String invite = BLLet.Family.getFamilyInviteQrCode(BLSettingUtils.getInstance().getShowFamilyId()).getQrcode();
        BLLet.Account.login("fam-member@example.com", "secret1");
        BLLet.Family.joinFamilyWithQrcode(invite);
        BLLet.Account.login("fam-boss@example.com", "secret1");
        FamilyActivity screen = families(2).get();
        clickRow(screen, R.id.family_list, 0);
        MyFamilyActivity my = Flow.next(MyFamilyActivity.class);
        Flow.waitUntil("member count", () -> "2".equals(text(my.getWindow().getDecorView(), R.id.my_family_member_tv)));

        Flow.click(my, R.id.mfmaily_rl_member);
        FamilyMemberActivity members = Flow.next(FamilyMemberActivity.class);
        ListView list = members.findViewById(R.id.family_member_list);
        Flow.waitUntil("two members", () -> list.getChildCount() == 2);
        // Only the first row, the owner, shows the creator mark.
        assertEquals(View.VISIBLE, row(members, R.id.family_member_list, 0).findViewById(R.id.member_create).getVisibility());
        assertEquals(View.GONE, row(members, R.id.family_member_list, 1).findViewById(R.id.member_create).getVisibility());

        // Deleting the member row shows a success toast and shrinks the list to the owner alone.
        row(members, R.id.family_member_list, 1).findViewById(R.id.delete).performClick();
        waitForToast(string(R.string.operation_successful));
        Flow.waitUntil("one member", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
    }

    @Test
    public void qrScreenShowsAnInviteThatJoins() throws Exception {
        Flow.signIn("fam-qr@example.com");
        // The shown family id is read now to compare with the family the guest joins.
        String family = BLSettingUtils.getInstance().getShowFamilyId();
        FamilyActivity screen = families(2).get();
        clickRow(screen, R.id.family_list, 0);
        MyFamilyActivity my = Flow.next(MyFamilyActivity.class);
        Flow.click(my, R.id.mfmaily_rl_qr);
        FamilyQRActivity qr = Flow.next(FamilyQRActivity.class);
        ImageView image = qr.findViewById(R.id.family_qr_iv);
        // The code image is drawn asynchronously, so the test waits for a BitmapDrawable.
        Flow.waitUntil("the code drawn", () -> image.getDrawable() instanceof BitmapDrawable);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image is a generated, unframed code, so it is decoded with the PURE_BARCODE hint
        // from its ARGB pixels.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        Flow.register("fam-qr-guest@example.com", "secret1");
        BLLet.Account.login("fam-qr-guest@example.com", "secret1");
        assertEquals(0, BLLet.Family.joinFamilyWithQrcode(code).getStatus());
        // The guest is only registered, so the joined family is the first and only one in the
        // guest's list.
        assertEquals(family, BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().get(0).getFamilyId());
    }
}
