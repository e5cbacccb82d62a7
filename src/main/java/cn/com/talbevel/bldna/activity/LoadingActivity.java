/*
 * Shows a full-screen splash, then either logs in with saved credentials or goes to LoginActivity.
 * initData runs on FULL_TASK_EXECUTOR: if both a saved name and password exist it starts
 * LoginTask, otherwise it waits two seconds and opens the login screen. LoginTask logs in through
 * BLLet off the main thread. On success it stores the session, loads the user's families, creates
 * a default family when there are none, and opens DeviceActivity. A failed login, family id
 * request or default family creation leads back to LoginActivity, and each navigation finishes
 * this activity after starting the next one.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLLoginResult;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyIdListGetResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;

public class LoadingActivity extends Activity{

    /**
     * Set on the executor thread in initData before LoginTask starts, and read again after login
     * to be saved.
     */
    private String account, password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, as it is here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // OEMInfo chooses both the layout and whether a vendor icon is shown.
        setContentView(OEMInfo.showLoadingLayout());
        if (OEMInfo.isShowVendorIcon()) {
            ImageView showIV = (ImageView) findViewById(R.id.al_showiv);
            showIV.setImageResource(OEMInfo.showIconId());
        }
        initData();
    }

    private void initData(){
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Both saved values must be non-null; a saved name with no password leads to the
                // login screen.
                if (BLSettingUtils.getInstance().getLoginSaveName() != null
                        && BLSettingUtils.getInstance().getLoginSavePassword() != null) {
                    account = BLSettingUtils.getInstance().getLoginSaveName();
                    password = BLSettingUtils.getInstance().getLoginSavePassword();
                    // Started from the executor thread on the same executor; account and password
                    // arrive in doInBackground as params[0] and params[1].
                    new LoginTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR, account, password);
                } else {
                    try {
                        // Holds the splash for 2000 ms. If the sleep is interrupted, only the
                        // stack trace is printed, and neither startActivity nor finish runs.
                        Thread.sleep(2000);
                        startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private class LoginTask extends AsyncTask<String, Void, BLLoginResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected BLLoginResult doInBackground(String... params) {
            // A blocking SDK call, so it runs in doInBackground rather than on the main thread.
            return BLLet.Account.login(params[0], params[1]);
        }
        @Override
        protected void onPostExecute(final BLLoginResult result) {
            super.onPostExecute(result);
            // Error 0 means success; any other value leads back to LoginActivity.
            if (result.getError() == 0) {
                // The family requests below block, so they run on the executor rather than in
                // onPostExecute, which runs on the main thread.
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The credentials and the returned session are stored before any family
                        // request is made.
                        BLSettingUtils.getInstance().setLoginSaveName(account);
                        BLSettingUtils.getInstance().setLoginSavePassword(password);
                        BLSettingUtils.getInstance().login(result.getUserid(), account, password,
                                result.getNickname(), result.getIconpath(), result.getLoginsession());
                        BLFamilyIdListGetResult idResult = BLFamilyManager.getInstance().requestAllFamilyIdByUserId();
                        if (idResult.getStatus() == 0) {
                            // No family yet: one named Default family is created for the account,
                            // and then all family info is fetched.
                            if (idResult.getIdInfoList().size() == 0) {
                                if (BLFamilyManager.getInstance().createDefaultFamily("Default family", account).getStatus() == 0) {
                                    BLAllFamilyInfoResult allFamilyInfoResult = BLFamilyManager.getInstance().requestAllFamilyInfo();
                                    if (allFamilyInfoResult.getStatus() == 0 && allFamilyInfoResult.getAllInfos().size() > 0) {
                                        // Devices are added only when the family info is non-empty
                                        // and the shown family has module infos; DeviceActivity
                                        // opens in either case once creation has succeeded.
                                        if (BLFamilyManager.getInstance().initShowFamily().getModuleInfos().size() > 0) {
                                            BLFamilyManager.getInstance().addFamilyDevice(LoginActivity.activity);
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(LoadingActivity.this,DeviceActivity.class));
                                            finish();
                                        }
                                    });
                                }else {
                                    // Creating the default family failed, so the user is sent to
                                    // log in manually.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
                                            finish();
                                        }
                                    });
                                }
                            }else {
                                // With existing families, DeviceActivity opens even if this info
                                // request fails; devices are added only when it succeeds and
                                // initShowFamily returns a value.
                                BLAllFamilyInfoResult allFamilyInfoResult = BLFamilyManager.getInstance().requestAllFamilyInfo();
                                if (allFamilyInfoResult.getStatus() == 0) {
                                    if (BLFamilyManager.getInstance().initShowFamily() != null) {
                                        BLFamilyManager.getInstance().addFamilyDevice(LoginActivity.activity);
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(LoadingActivity.this,DeviceActivity.class));
                                        finish();
                                    }
                                });
                            }
                        }else{
                            // The family id request returned a non-zero status.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
                                    finish();
                                }
                            });
                        }
                    }
                });
            } else {
                // The login itself failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LoadingActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

        }
    }
}
