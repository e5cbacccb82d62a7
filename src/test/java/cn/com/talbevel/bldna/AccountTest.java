/*
 * Robolectric tests that drive the account screens as a user would: they start activities, type
 * into fields by id, click through Flow, and wait with Flow.waitUntil for the asynchronous work
 * those screens start. Results are checked on screen, through toasts, shown text and started
 * intents, and also against BLLet and BLSettingUtils. Each test therefore proves both what the
 * user sees and what the account backend and the saved settings hold.
 */
package cn.com.talbevel.bldna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.talbevel.bldna.activity.AboutActivity;
import cn.com.talbevel.bldna.activity.AppVersionActivity;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.HelpActivity;
import cn.com.talbevel.bldna.activity.LoadingActivity;
import cn.com.talbevel.bldna.activity.LoginActivity;
import cn.com.talbevel.bldna.activity.ModifyPasswordActivity;
import cn.com.talbevel.bldna.activity.PrivacyPolicyTermsActivity;
import cn.com.talbevel.bldna.activity.RegisterActivity;
import cn.com.talbevel.bldna.activity.ResetPasswordActivity;
import cn.com.talbevel.bldna.activity.UserNameSetActivity;
import cn.com.talbevel.bldna.activity.UserSetActivity;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.http.data.BLApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Accounts: log in, log in again at the next start, register, reset the password, the "me" page and the user settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static String text(int id) {
        // Reads the app's own string, so assertions follow the resources instead of hard-coded
        // text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Sets the field's text directly, as typing would leave it, without key events.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast with the given text. */
    private static void clickForToast(Activity activity, int id, String toast) {
        // Cleared first, so that a toast with the same text from an earlier step cannot satisfy
        // the wait.
        ShadowToast.reset();
        Flow.click(activity, id);
        Flow.waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A real PNG picture, as the gallery, the camera or the crop app would leave it. */
    private static File picture(File file, int size) throws Exception {
        // mkdirs is needed because camera and crop output paths may point into folders not yet
        // made. The size set here is the width later assertions look for, such as 50 and 200.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static String cloudIcon() {
        // Only one id is asked for, so the signed-in user's icon is entry 0.
        return BLLet.Account.getUserInfo(Collections.singletonList(BLSettingUtils.getInstance().getUserId()))
                .getInfo().get(0).getIcon();
    }

    private static LoginActivity loginScreen() {
        // With no saved login, the loading screen moves on to the login screen, which Flow.next
        // returns.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        return Flow.next(LoginActivity.class);
    }

    private static UserSetActivity userSettings(DeviceActivity device) {
        // The bottom "me" tab opens the me page, and its first basic row opens the settings
        // screen.
        Flow.click(device, R.id.hpbottom_merl);
        Flow.click(device, R.id.me_basicerl_1rl);
        UserSetActivity set = Flow.next(UserSetActivity.class);
        // The nickname arrives after a lookup. Waiting for it means the screen has loaded the user
        // before the caller clicks anything; accounts made here carry the nickname "name".
        Flow.waitUntil("the nickname", () -> "name".equals(shown(set, R.id.set_tv_name)));
        return set;
    }

    @Test
    public void logInMakesTheDefaultFamilyAndItsScenes() {
        // Signing in is expected to create the family that is shown, named "Default family".
        DeviceActivity device = Flow.signIn("login@example.com");
        assertEquals("login@example.com", BLSettingUtils.getInstance().getLoginSaveName());
        String familyId = BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyId();
        assertEquals("Default family", BLFamilyManager.getInstance().getShowFamily().getFamilyInfo().getFamilyName());
        List<String> scenes = new ArrayList<>();
        // The scenes appear only after sign-in, so the query repeats. Clearing the list on each
        // try leaves one consistent snapshot once four are found.
        Flow.waitUntil("the four default scenes", () -> {
            scenes.clear();
            for (BLFamilyModuleInfo m : BLLet.Family.queryAllFamilyInfos(new String[]{familyId}).getAllInfos().get(0).getModuleInfos()) {
                scenes.add(m.getName() + ":" + m.getIconPath());
            }
            return scenes.size() == 4;
        });
        // The order and icons are fixed: get up, sleep, go home, go out, each named by its string
        // resource.
        assertEquals(Arrays.asList(text(R.string.BL_getup_Sence) + ":sence5", text(R.string.BL_sleep_Sence) + ":sence7",
                text(R.string.BL_Gohome_Sence) + ":sence14", text(R.string.BL_Goout_Sence) + ":sence6"), scenes);
        assertFalse(device.isFinishing());
    }

    @Test
    public void loginScreenShowsThePasswordAndRefusals() {
        // An existing account, so the later refusals come from checks made on a real account.
        Flow.register("refused@example.com", "secret1");
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.login_et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye button switches the password from hidden to shown and back again.
        Flow.click(login, R.id.login_iv_isshow);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        Flow.click(login, R.id.login_iv_isshow);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // A malformed address gets the app's own email text.
        type(login, R.id.login_account, "refused@example");
        type(login, R.id.login_et_password, "secret1");
        clickForToast(login, R.id.login_btn, text(R.string.BL_INPUT_EMAIL_correct));
        type(login, R.id.login_account, "nobody@example.com");
        // An unknown account shows the server's own message, as plain text rather than a string
        // resource.
        clickForToast(login, R.id.login_btn, "account not registered");
        type(login, R.id.login_account, "refused@example.com");
        type(login, R.id.login_et_password, "wrong1");
        // The same wrong password twice gives two different texts: first BL_ACCOUNT_LIMIT, then
        // BL_1099.
        clickForToast(login, R.id.login_btn, text(R.string.BL_ACCOUNT_LIMIT));
        clickForToast(login, R.id.login_btn, text(R.string.BL_1099));
        // None of the refused attempts started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theSavedLoginLogsInAgainAtTheNextStart() {
        Flow.signIn("again@example.com");
        // A second start with the saved login skips the login screen.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Flow.next(DeviceActivity.class);
        assertEquals("again@example.com", BLSettingUtils.getInstance().getUserName());
        // Logging in again does not add a second family.
        assertEquals(1, BLLet.Family.queryLoginUserFamilyIdList().getIdInfoList().size());
        // The saved login keeps no user_password entry in that preferences file.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("powerUserInfoFile", 0).contains("user_password"));
    }

    @Test
    public void registerWithAnEmailedCode() {
        LoginActivity login = loginScreen();
        Flow.click(login, R.id.login_tv_register);
        RegisterActivity register = Flow.next(RegisterActivity.class);
        // The first clickable span of the terms text opens the privacy policy and terms screen.
        TextView terms = register.findViewById(R.id.ar_vaild_infotv);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Flow.next(PrivacyPolicyTermsActivity.class);

        type(register, R.id.register_et_email, "new@example.com");
        Flow.click(register, R.id.register_tv_register);
        // Flow.lastCode gives the code sent to that address; it is null until the send has
        // happened.
        Flow.waitUntil("the emailed code", () -> Flow.lastCode("new@example.com") != null);
        type(register, R.id.register_et_verification, Flow.lastCode("new@example.com"));
        type(register, R.id.register_et_password, "secret1");
        type(register, R.id.register_et_repassword, "secret1");
        Flow.click(register, R.id.register_btn_register);
        Flow.waitUntil("the register screen to close", register::isFinishing);
        assertEquals("new@example.com", BLSettingUtils.getInstance().getLoginSaveName());
        // The server accepts the new account with the chosen password.
        assertEquals(0, BLLet.Account.login("new@example.com", "secret1").getError());
    }

    @Test
    public void registerRefusesABadEmailAShortPasswordAndAWrongCode() {
        // Built directly with no login, since every refusal here comes from this screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_et_email, "bad@example");
        // The address is already checked when a code is asked for.
        clickForToast(register, R.id.register_tv_register, text(R.string.BL_INPUT_EMAIL_correct));
        type(register, R.id.register_et_email, "rules@example.com");
        type(register, R.id.register_et_verification, "000000");
        type(register, R.id.register_et_password, "short");
        type(register, R.id.register_et_repassword, "short");
        // Length is checked before the two passwords are compared: both fields match here, yet
        // five characters are refused.
        clickForToast(register, R.id.register_btn_register, text(R.string.BL_PASSWORD_LIMIT));
        type(register, R.id.register_et_password, "secret1");
        // Now long enough but unlike the repeated "short", so the match check gives the refusal.
        clickForToast(register, R.id.register_btn_register, text(R.string.BLAGAIN_PWD_CONFIRM));
        Flow.click(register, R.id.register_tv_register);
        Flow.waitUntil("the emailed code", () -> Flow.lastCode("rules@example.com") != null);
        // Picks a code sure to differ from the one sent: 000001 if the real one is 000000, else
        // 000000.
        type(register, R.id.register_et_verification, Flow.lastCode("rules@example.com").equals("000000") ? "000001" : "000000");
        type(register, R.id.register_et_repassword, "secret1");
        clickForToast(register, R.id.register_btn_register, "wrong verification code");
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordWithAnEmailedCode() {
        Flow.register("forgot@example.com", "secret1");
        LoginActivity login = loginScreen();
        Flow.click(login, R.id.login_tv_forget);
        ResetPasswordActivity reset = Flow.next(ResetPasswordActivity.class);
        type(reset, R.id.reset_et_email, "forgot@example.com");
        // The toast confirms the send, so the code can be read at once.
        clickForToast(reset, R.id.reset_tv_verification, text(R.string.BL_CODE_SENT));
        type(reset, R.id.reset_et_verification, Flow.lastCode("forgot@example.com"));
        type(reset, R.id.reset_et_password, "secret2");
        type(reset, R.id.reset_et_repassword, "secret2");
        Flow.click(reset, R.id.reset_btn_register);
        Flow.waitUntil("the reset screen to close", reset::isFinishing);
        // Resetting also replaces the password saved for login.
        assertEquals("secret2", BLSettingUtils.getInstance().getLoginSavePassword());
        assertEquals(0, BLLet.Account.login("forgot@example.com", "secret2").getError());
    }

    @Test
    public void theMePageShowsTheUserAndOpensHelpAndVersion() throws Exception {
        Flow.register("me@example.com", "secret1");
        // The avatar is uploaded straight through the SDK before the app logs in, so the me page
        // must fetch it from the account.
        BLLet.Account.login("me@example.com", "secret1");
        BLLet.Account.modifyUserIcon(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png"), 50));
        DeviceActivity device = Flow.logIn("me@example.com");
        Flow.click(device, R.id.hpbottom_merl);
        ImageView head = device.findViewById(R.id.me_inforl_headiv);
        // A width of 50, the uploaded size, shows that the picture came from the account.
        Flow.waitUntil("the nickname and the avatar", () -> "name".equals(shown(device, R.id.me_inforl_nametv))
                && head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 50);
        assertEquals("1.0", shown(device, R.id.me_basicerl_versioncontenttv));

        Flow.click(device, R.id.me_companyinforl_heprl);
        HelpActivity help = Flow.next(HelpActivity.class);
        // The help page loads the URL that BLApiUrls builds for the cloud.
        assertEquals(BLApiUrls.cloudUrl(BLApiUrls.Family.APP_HELP_URL()),
                shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        Flow.click(device, R.id.me_basicerl_1r2);
        AppVersionActivity version = Flow.next(AppVersionActivity.class);
        // The version screen shows the same version as the me page.
        assertEquals("1.0", shown(version, R.id.app_version_tv_version));
    }

    @Test
    public void userSettingsChangeTheNicknameAndThePassword() {
        UserSetActivity set = userSettings(Flow.signIn("settings@example.com"));
        Flow.click(set, R.id.set_rl_name);
        UserNameSetActivity name = Flow.next(UserNameSetActivity.class);
        // The name screen opens with the current nickname filled in.
        assertEquals("name", shown(name, R.id.nameset_et_name));
        type(name, R.id.nameset_et_name, "Bob");
        Flow.click(name, R.id.title_right_tv);
        Flow.waitUntil("the name screen to close", name::isFinishing);
        // The new nickname is stored with the account, not only on screen.
        assertEquals("Bob", BLLet.Account.getUserInfo(Collections.singletonList(BLSettingUtils.getInstance().getUserId()))
                .getInfo().get(0).getNickname());

        Flow.click(set, R.id.set_rl_password);
        ModifyPasswordActivity modify = Flow.next(ModifyPasswordActivity.class);
        type(modify, R.id.modify_old_password, "secret1");
        type(modify, R.id.modify_new_password, "secret2");
        type(modify, R.id.modify_new_repassword, "secret2");
        Flow.click(modify, R.id.modify_password);
        Flow.waitUntil("the password screen to close", modify::isFinishing);
        // The changed password replaces the saved login password and works against the server.
        assertEquals("secret2", BLSettingUtils.getInstance().getLoginSavePassword());
        assertEquals(0, BLLet.Account.login("settings@example.com", "secret2").getError());
    }

    @Test
    public void nicknameAndPasswordRules() {
        // The old password typed on the change screen is judged against this saved value, so no
        // login is needed.
        BLSettingUtils.getInstance().setLoginSavePassword("secret1");
        UserNameSetActivity name = Robolectric.buildActivity(UserNameSetActivity.class,
                new Intent().putExtra("INTENT_NAME", "name")).setup().get();
        // Spaces alone count as empty.
        type(name, R.id.nameset_et_name, "  ");
        clickForToast(name, R.id.title_right_tv, text(R.string.input_cannot_be_empty));
        // An emoji in the name is refused.
        type(name, R.id.nameset_et_name, "Bob \uD83D\uDE00");
        clickForToast(name, R.id.title_right_tv, text(R.string.BL_test_illegal));
        assertFalse(name.isFinishing());

        // Built directly, with the saved password above as the old one.
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.modify_old_password, "secret9");
        type(modify, R.id.modify_new_password, "secret2");
        type(modify, R.id.modify_new_repassword, "secret2");
        clickForToast(modify, R.id.modify_password, text(R.string.BL_OLDPASSWODR_ERROR));
        type(modify, R.id.modify_old_password, "secret1");
        type(modify, R.id.modify_new_password, "short");
        type(modify, R.id.modify_new_repassword, "short");
        // As at registration, length is checked before the match.
        clickForToast(modify, R.id.modify_password, text(R.string.BL_PASSWORD_LIMIT));
        type(modify, R.id.modify_new_password, "secret2");
        clickForToast(modify, R.id.modify_password, text(R.string.BLAGAIN_PWD_CONFIRM));
        assertFalse(modify.isFinishing());
    }

    /** The device's media scanner, which a camera Intent with a file:// output passes through for an app of this target SDK. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Hands back a file Uri for the path in arg under EXTRA_STREAM; the other operations
            // do nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void changeTheAvatarFromTheCameraOrTheGallery() throws Exception {
        // Registers MediaScanner under the MediaStore authority so that the camera path reaches
        // it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        UserSetActivity set = userSettings(Flow.signIn("avatar@example.com"));
        ShadowActivity shadow = shadowOf(set);

        Flow.click(set, R.id.set_rl_head);
        // Item 1 of the picker dialog is the camera; item 0 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the camera's output path before the result comes back, as a
        // camera app would do, and the crop then starts on that file.
        File photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop starts on the very file the camera wrote.
        assertEquals(Uri.fromFile(photo), crop.getData());

        Flow.click(set, R.id.set_rl_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.fromFile(picture(new File(set.getCacheDir(), "picked.png"), 300));
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadow.getNextStartedActivityForResult().intent;
        // The crop uses the platform crop action on the picked file and writes to the path in its
        // output extra, which is filled here at 200 px.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 200);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload runs in the background, so the test waits for its success toast.
        Flow.waitUntil("the upload", () -> text(R.string.BL_UPLOAD_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
        ImageView head = set.findViewById(R.id.user_set_iv_head);
        // The head view shows the cropped 200 px picture, and the account's icon is a path to an
        // existing file.
        assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        assertTrue(new File(Uri.parse(cloudIcon()).getPath()).isFile());

        // A device where no app crops: the picked picture is not uploaded, and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(text(R.string.BL_UPLOAD_FAIL), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
    }

    @Test
    public void logOutGoesBackToLogin() {
        DeviceActivity device = Flow.signIn("logout@example.com");
        UserSetActivity set = userSettings(device);
        Flow.click(set, R.id.user_sign_outbtn);
        LoginActivity login = Flow.next(LoginActivity.class);
        assertTrue(set.isFinishing());
        assertTrue(device.isFinishing());
        // The account stays filled in for the next login; the password does not.
        assertEquals("logout@example.com", shown(login, R.id.login_account));
        assertEquals("", shown(login, R.id.login_et_password));
        // A fresh start goes to the login screen again, so signing out dropped the saved login.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Flow.next(LoginActivity.class);
    }

    @Test
    public void aboutShowsTheCompanyContacts() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(text(R.string.BL_SERVICE_TEL) + " :", shown(about, R.id.aa_teltitletv));
        assertEquals("00-000-00000000", shown(about, R.id.aa_teltv));
        assertEquals("www.acme-devices.example", shown(about, R.id.aa_webtv));
        assertEquals("sales@acme-devices.example", shown(about, R.id.aa_emailtv));
        Flow.click(about, R.id.about_ll_phone);
        // The phone row opens the dialer, not a call, with the shown number as a tel: Uri.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00-000-00000000", dial.getDataString());
    }
}
