/*
 * Collects an email-style account and password, checks them locally, and signs in through
 * BLLet.Account on the shared background executor. On success it saves the credentials in
 * BLSettingUtils and fetches the user's family id list. When that list is empty it first creates a
 * default family and default scenes. It then loads all family details, registers existing devices
 * and opens DeviceActivity, finishing this screen. Every failure path dismisses the progress
 * dialog and shows a toast built from the returned status, leaving the user on this screen.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLLoginResult;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyIdListGetResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.modulehandler.ModuleSceneHandler;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.logmanage.LogStorage;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import java.util.regex.Pattern;

/**
 * @ClassName：LoginActivity
 * @Description：用户登录界面
 */

public class LoginActivity extends TitleActivity {

    private EditText accountET;
    private EditText passwordET;
    private ImageView isShowIV;
    private TextView registerTV;
    private TextView forgetTV;
    private Button loginBTN;
    /**
     * Cleared after the first -1099 login error, so only the first such failure per activity
     * instance shows BL_ACCOUNT_LIMIT and later ones show BL_1099.
     */
    private boolean isFirst = true;
    /**
     * Set in onCreate and passed to addFamilyDevice from the background setup runnable; it always
     * points at the most recently created LoginActivity.
     */
    public static Activity activity;

    /**
     * Captured on the login click and read again by the background runnable after login succeeds,
     * so the saved credentials are the ones that were sent.
     */
    private String account;
    private String password;

    /**
     * True while the password is masked; starts true to match the mask and vipass icon applied in
     * findView.
     */
    private boolean isShowPassword = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // Must be assigned before any login can start, since the post-login setup reads this
        // static field.
        activity = this;
        setTitleText(R.string.BL_LOGO);
        findView();
        setListener();
        // The inherited title bar is hidden, so the screen shows only the login form and logo.
        title_layout.setVisibility(View.GONE);
    }

    private ImageView login_icontv;

    private void findView() {
        registerTV = (TextView) findViewById(R.id.login_tv_register);
        forgetTV = (TextView) findViewById(R.id.login_tv_forget);
        loginBTN = (Button) findViewById(R.id.login_btn);
        accountET = (EditText) findViewById(R.id.login_account);
        passwordET = (EditText) findViewById(R.id.login_et_password);
        isShowIV = (ImageView) findViewById(R.id.login_iv_isshow);
        passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isShowIV.setImageResource(R.drawable.vipass);
        login_icontv = ((ImageView) findViewById(R.id.login_icontv));
        // The logo image comes from OEMInfo rather than a fixed drawable.
        login_icontv.setImageResource(OEMInfo.showLogoId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both saved values must be non-null before either field is filled. Because this runs in
        // onResume, returning from RegisterActivity or ResetPasswordActivity replaces the field
        // contents with the saved pair.
        if (BLSettingUtils.getInstance().getLoginSaveName() != null
                && BLSettingUtils.getInstance().getLoginSavePassword() != null) {
            accountET.setText(BLSettingUtils.getInstance().getLoginSaveName());
            passwordET.setText(BLSettingUtils.getInstance().getLoginSavePassword());
        }
    }

    private void setListener() {
        isShowIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between plain text and masked input, keeping isShowPassword and
                // the icon in step.
                if (isShowPassword) {
                    passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShowPassword = false;
                    isShowIV.setImageResource(R.drawable.showpwd);
                } else {
                    passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShowPassword = true;
                    isShowIV.setImageResource(R.drawable.vipass);
                }
            }
        });

        registerTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        loginBTN.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces never reach the checks or
                // the login call.
                account = accountET.getText().toString().trim();
                password = passwordET.getText().toString().trim();
                // Checks stop at the first failure, in this order: empty account, non-email
                // account, empty password. Only when all three pass does the task start.
                if (account.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.BL_INPUT_ACCOUNT, Toast.LENGTH_SHORT).show();
                } else if (!EmailFormat(account)) {
                    Toast.makeText(getApplicationContext(), R.string.BL_INPUT_EMAIL_correct, Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.login_password, Toast.LENGTH_SHORT).show();
                } else {
                    // Runs on FULL_TASK_EXECUTOR rather than the default serial AsyncTask
                    // executor; params[0] is the account and params[1] the password.
                    new LoginTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR, account, password);
                }
            }
        });

        forgetTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    /**
     * method desc：邮箱地址验证
     *
     * @param email 邮箱名
     * @return true：邮箱名合法 false：邮箱名非法
     */
    private boolean EmailFormat(String email) {
        Pattern pattern = Pattern.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        return pattern.matcher(email).matches();
    }

    /**
     * Opens the progress dialog, makes the blocking login call off the UI thread, then on the UI
     * thread either hands setup to another background runnable or reports the error. The dialog
     * stays open through all of the family setup and is dismissed by whichever branch ends it.
     */
    private class LoginTask extends AsyncTask<String, Void, BLLoginResult> {

        BLProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = BLProgressDialog.createDialog(LoginActivity.this, null);
            progressDialog.show();
        }

        @Override
        protected BLLoginResult doInBackground(String... params) {
            return BLLet.Account.login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final BLLoginResult result) {
            super.onPostExecute(result);
            Log.e("shmshmshm", "result = " + result.getError());
            // Zero means success. The follow-up family requests also block, so they are sent back
            // to the executor instead of running here on the UI thread.
            if (result.getError() == 0) {

                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Credentials are stored first so onResume and ModifyPasswordActivity can
                        // read them. Then the session fields from the result are recorded for the
                        // family requests that follow.
                        BLSettingUtils.getInstance().setLoginSaveName(account);
                        BLSettingUtils.getInstance().setLoginSavePassword(password);
                        BLSettingUtils.getInstance().login(result.getUserid(), account, password, result.getNickname(), result.getIconpath(), result.getLoginsession());
                        final BLFamilyIdListGetResult mBLFamilyIdListGetResult = BLFamilyManager.getInstance().requestAllFamilyIdByUserId();
                        // A non-zero status abandons setup: the dialog is dismissed and an error
                        // toast shown, and no family or device data is loaded.
                        if (mBLFamilyIdListGetResult.getStatus() == 0) {
                            // An empty id list means the account has no family yet, so a default
                            // one is created before continuing.
                            if (mBLFamilyIdListGetResult.getIdInfoList().size() == 0) {
                                final BLFamilyInfoResult blFamilyInfoResult = BLFamilyManager.getInstance().createDefaultFamily("Default family", account);//初始化创建一个默认的家庭
                                if (blFamilyInfoResult.getStatus() == 0) {
                                    BLAllFamilyInfoResult allFamilyInfoResult = BLFamilyManager.getInstance().requestAllFamilyInfo();//获取一次所有家庭的详细信息.
                                    // Devices are registered only when the detail request
                                    // succeeded with at least one family and the family chosen by
                                    // initShowFamily has modules. Otherwise setup still continues
                                    // to DeviceActivity.
                                    if (allFamilyInfoResult.getStatus() == 0 && allFamilyInfoResult.getAllInfos().size() > 0) {
                                        if (BLFamilyManager.getInstance().initShowFamily().getModuleInfos().size() > 0) {
                                            BLFamilyManager.getInstance().addFamilyDevice(activity);//将已经存在的设备添加到Sdk中
                                        }
                                    }
                                    // Default scenes are added only on this new-family path, after
                                    // the family exists.
                                    addDefaultSceneHandler();
                                    // UI work must go back to the main thread. finish() removes
                                    // the login screen so Back does not return to it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            startActivity(new Intent(LoginActivity.this, DeviceActivity.class));
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            LogStorage.writeMsg(this,2,"blFamilyInfoResult Status "+blFamilyInfoResult.getStatus());
                                            Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(LoginActivity.this, blFamilyInfoResult.getStatus(), blFamilyInfoResult.getMsg()), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                // Accounts that already have families skip family and scene
                                // creation. A failed detail request here still proceeds to
                                // DeviceActivity.
                                BLAllFamilyInfoResult allFamilyInfoResult = BLFamilyManager.getInstance().requestAllFamilyInfo();//获取一次所有家庭的详细信息.
                                if (allFamilyInfoResult.getStatus() == 0 && allFamilyInfoResult.getAllInfos().size() > 0) {
                                    if (BLFamilyManager.getInstance().initShowFamily().getModuleInfos().size() > 0) {
                                        BLFamilyManager.getInstance().addFamilyDevice(activity);//将已经存在的设备添加到Sdk中
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        startActivity(new Intent(LoginActivity.this, DeviceActivity.class));
                                        finish();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    LogStorage.writeMsg(this,2,"mBLFamilyIdListGetResult Status "+mBLFamilyIdListGetResult.getStatus());
                                    Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(LoginActivity.this, mBLFamilyIdListGetResult.getStatus(), mBLFamilyIdListGetResult.getMsg()), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            } else {
                // onPostExecute already runs on the UI thread, so the failure branch can dismiss
                // and toast directly.
                progressDialog.dismiss();
                // For -1099 the message depends on isFirst. Any other code is turned into text by
                // BLHttpErrCode from the code and the result's message.
                if (result.getError() == -1099) {
                    if (isFirst) {
                        Toast.makeText(getApplicationContext(), R.string.BL_ACCOUNT_LIMIT, Toast.LENGTH_SHORT).show();
                        isFirst = false;
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.BL_1099, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(LoginActivity.this, result.getError(), result.getMsg()), Toast.LENGTH_SHORT).show();
                }
            }
            Log.e("shmshmshm", "BLBaseResult = " + result.getError());

        }
    }

    /**
     * Reads the four scene names from string resources and passes them to ModuleSceneHandler to
     * add. It is called from the background setup runnable right after a default family is
     * created.
     */
    private void addDefaultSceneHandler() {
        String getUpScene = getString(R.string.BL_getup_Sence);
        String sleepScene = getString(R.string.BL_sleep_Sence);
        String goHomeScene = getString(R.string.BL_Gohome_Sence);
        String goOutScene = getString(R.string.BL_Goout_Sence);

        new ModuleSceneHandler(getUpScene, sleepScene, goHomeScene, goOutScene).startAddHandler();

    }
}
