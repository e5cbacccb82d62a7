/*
 * Drives the forgotten-password screen with the same two-step flow as sign-up. The first tap
 * requests a retrieval code for the email, the second validates the form and calls
 * retrievePassword with the new password. SendVerTask and ResetPasswordTask run on
 * PowerSevenApplication.FULL_TASK_EXECUTOR and report back on the UI thread. A sent code starts a
 * 180-second countdown on verTV, and a successful reset stores the credentials and closes the
 * screen.
 */
package cn.com.talbevel.bldna.activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLBaseResult;
import cn.com.broadlink.sdk.result.account.BLLoginResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends TitleActivity {

    private EditText emailET,verifacationET,passwordET,rePasswordET;
    private TextView verTV;
    private Button resetBTN;
    /**
     * Replaced by each task's onPreExecute; dismissal is guarded with isShowing here.
     */
    private BLProgressDialog progressDialog;

    private Timer timer;
    /**
     * Countdown seconds, read and written only on the UI thread.
     */
    private int time=180;

    /**
     * Values captured when a button is tapped; ResetPasswordTask stores account and password from
     * these fields once the reset succeeds.
     */
    private String account,password,verCode,rePassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitleText(R.string.BL_REST_PWDTITLE);
        setLeftBack();
        findView();
        setListener();
    }
    private void findView(){
        verTV = (TextView)findViewById(R.id.reset_tv_verification);
        emailET = (EditText)findViewById(R.id.reset_et_email);
        verifacationET = (EditText)findViewById(R.id.reset_et_verification);
        passwordET = (EditText)findViewById(R.id.reset_et_password);
        rePasswordET = (EditText)findViewById(R.id.reset_et_repassword);
        resetBTN = (Button)findViewById(R.id.reset_btn_register);

        passwordET.setTypeface(Typeface.DEFAULT);
        passwordET.setTransformationMethod(new PasswordTransformationMethod());

        rePasswordET.setTypeface(Typeface.DEFAULT);
        rePasswordET.setTransformationMethod(new PasswordTransformationMethod());


    }

    private void setListener(){
        verTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block repeat requests, and re-enabled on each failure path.
                verTV.setEnabled(false);
                account = emailET.getText().toString().trim();
                if(account.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_ACCOUNT,Toast.LENGTH_SHORT).show();
                    verTV.setEnabled(true);
                } else {
                    if(!EmailFormat(account)){
                        Toast.makeText(getApplicationContext(),R.string.BL_INPUT_EMAIL_correct,Toast.LENGTH_SHORT).show();
                        verTV.setEnabled(true);
                    }else {
                        new SendVerTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR, account);
                    }
                }

            }
        });
        // Checks run in order and stop at the first failure: non-empty, well-formed email, code
        // present, password of at least 6 untrimmed chars, confirmation present and equal. Only
        // when all pass is a request sent.
        resetBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account = emailET.getText().toString().trim();
                password= passwordET.getText().toString();
                verCode = verifacationET.getText().toString();
                rePassword = rePasswordET.getText().toString();
                if(account.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_ACCOUNT,Toast.LENGTH_SHORT).show();
                    verTV.setEnabled(true);
                }else if(!EmailFormat(account)){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_EMAIL_correct,Toast.LENGTH_SHORT).show();
                    verTV.setEnabled(true);
                } else if(verCode.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_CODE_email,Toast.LENGTH_SHORT).show();
                }else if(password.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_PASSWORD,Toast.LENGTH_SHORT).show();
                }else if(password.length() < 6){
                    Toast.makeText(getApplicationContext(),R.string.BL_PASSWORD_LIMIT,Toast.LENGTH_SHORT).show();
                }else if(rePassword.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_PASSWORD_AGAIN,Toast.LENGTH_SHORT).show();
                }else if(!password.equals(rePassword)){
                    Toast.makeText(getApplicationContext(),R.string.BLAGAIN_PWD_CONFIRM,Toast.LENGTH_SHORT).show();
                }else{
                    // The code is read from the field again, which matches the verCode already
                    // captured. The order must match doInBackground: index 0 is the account, 1 the
                    // code, 2 the password.
                    new ResetPasswordTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR,account,verifacationET.getText().toString(),password);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown with the activity; timer stays null until a code has been sent once.
        if(timer!=null){
            timer.cancel();
        }
    }
    private class SendVerTask extends AsyncTask<String,Void,BLBaseResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=BLProgressDialog.createDialog(ResetPasswordActivity.this,null);
            progressDialog.show();
        }
        @Override
        protected BLBaseResult doInBackground(String... strings) {

            // Blocking SDK call on the executor thread that requests the retrieval code for
            // strings[0].
            return BLLet.Account.sendRetrieveVCode(strings[0]);
        }

        @Override
        protected void onPostExecute(BLBaseResult s) {
            super.onPostExecute(s);
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(s.getError()==0){
                // Unlike sign-up, a successful send is confirmed with the BL_CODE_SENT toast
                // before the countdown starts.
                Toast.makeText(getApplicationContext(), R.string.BL_CODE_SENT,Toast.LENGTH_SHORT).show();

                // Any running countdown is cancelled so only one timer decrements time.
                if(timer!=null){
                    timer.cancel();
                }
                time=180;
                timer = new Timer();
                // Ticks start after one second and repeat each second: "180S" down to "0S" over
                // 181 ticks, then the next tick stops the timer, resets time to 180 and re-enables
                // verTV.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer thread may not change views, so each tick is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(time==-1){
                                    timer.cancel();
                                    time=180;
                                    verTV.setText(R.string.BL_GETCODE_AGAIN);
                                    verTV.setEnabled(true);
                                }else{
                                    verTV.setText(time+"S");
                                    time--;
                                }
                            }
                        });

                    }
                }, 1000, 1000);
            } else {
                verTV.setEnabled(true);
                // Error -3002 gets the email_not_legal string; every other code is mapped by
                // BLHttpErrCode.
                if(s.getError()==-3002){
                    Toast.makeText(getApplicationContext(),R.string.email_not_legal,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(ResetPasswordActivity.this, s.getError(), s.getMsg()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private class ResetPasswordTask extends AsyncTask<String,Void,BLLoginResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= BLProgressDialog.createDialog(ResetPasswordActivity.this,null);
            progressDialog.show();
        }
        @Override
        protected BLLoginResult doInBackground(String... strings) {

            // Arguments are passed by index in the order the click handler supplied: account,
            // code, new password.
            return BLLet.Account.retrievePassword(strings[0],strings[1],strings[2]);
        }

        @Override
        protected void onPostExecute(BLLoginResult s) {
            super.onPostExecute(s);
            // Success shows no toast; the account and new password are stored and the screen
            // finishes.
            if(s.getError()==0){
                BLSettingUtils.getInstance().setLoginSaveName(account);
                BLSettingUtils.getInstance().setLoginSavePassword(password);
                finish();
            }
            else {
                // On failure the mapped error message is shown and the dialog is dismissed, so the
                // user can correct the form and retry.
                Toast.makeText(getApplicationContext(),BLHttpErrCode.getErrorMsg(ResetPasswordActivity.this, s.getError(), s.getMsg()), Toast.LENGTH_SHORT).show();

                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

        }
    }
    private boolean EmailFormat(String email){
        boolean emailFlag=false;
        String str="^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern emailPattern = Pattern.compile(str);
        Matcher matcher1=emailPattern.matcher(email);
        if(matcher1.matches()){
            emailFlag=true;
        }
        return emailFlag;
    }
}
