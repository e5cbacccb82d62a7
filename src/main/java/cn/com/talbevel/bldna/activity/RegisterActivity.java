/*
 * Hosts the email sign-up screen: one tap requests a registration code for the typed address, and
 * a second tap validates the whole form and creates the account. Both requests run as AsyncTasks
 * on PowerSevenApplication.FULL_TASK_EXECUTOR, so the SDK call runs off the main thread and its
 * result comes back on the UI thread. A successful code request starts a 180-second countdown on
 * registerTV, and the label stays disabled until the countdown ends. A successful registration
 * stores the account and password through BLSettingUtils and closes the screen.
 */
package cn.com.talbevel.bldna.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.account.BLRegistParam;
import cn.com.broadlink.sdk.result.account.BLBaseResult;
import cn.com.broadlink.sdk.result.account.BLLoginResult;
import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends TitleActivity {

    private EditText emailET,passwordET,verifacationET,rePasswordET;
    private TextView hintTV,registerTV,ar_vaild_infotv,termsTV;
    private Button registerBTN;

    /**
     * Snapshots of the form taken when a button is tapped; RegisterTask reads account and password
     * again in onPostExecute to store them, so they must not be overwritten between the tap and
     * the result.
     */
    private String account,password,verCode,rePassword;

    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog is current.
     */
    private BLProgressDialog progressDialog;
    private Timer timer;
    /**
     * Seconds left before a new code may be requested. Only onPostExecute and the runOnUiThread
     * block touch it, so all reads and writes happen on the UI thread.
     */
    private int time=180;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleText(R.string.BL_REGESTER_BUT);
        setLeftBack();
        // findView must run first, because setListener dereferences the view fields it fills.
        findView();
        setListener();
    }
    private void findView(){
        hintTV = (TextView)findViewById(R.id.register_tv_hint);
        registerTV = (TextView)findViewById(R.id.register_tv_register);

        emailET = (EditText)findViewById(R.id.register_et_email);
        verifacationET = (EditText)findViewById(R.id.register_et_verification);
        passwordET = (EditText)findViewById(R.id.register_et_password);
        rePasswordET = (EditText)findViewById(R.id.register_et_repassword);

        registerBTN = (Button)findViewById(R.id.register_btn_register);

        passwordET.setTypeface(Typeface.DEFAULT);
        passwordET.setTransformationMethod(new PasswordTransformationMethod());

        rePasswordET.setTypeface(Typeface.DEFAULT);
        rePasswordET.setTransformationMethod(new PasswordTransformationMethod());

        ar_vaild_infotv=(TextView)findViewById(R.id.ar_vaild_infotv);



        String first = getString(R.string.I_agree_and_have_read);

        // Every "__" in the terms text is replaced with the app name chosen by OEMInfo, so the
        // appended link names the running app.
        String ss =getString(R.string.BL_protrolText).replace("__",getString(OEMInfo.showAppNameID()));
        String text = first+ss;

        SpannableString spannableString = new SpannableString(text);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this,PrivacyPolicyTermsActivity.class);
                startActivity(intent);
            }
        };

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.bl_yellow_main_color));
        // The span starts at the end of the lead-in and covers the appended terms text up to the
        // end of the string. For example, with a 10-char lead-in and an 8-char terms text, only
        // indices 10 to 18 are clickable and coloured.
        spannableString.setSpan(span, first.length(), first.length()+ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, first.length(), first.length()+ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, a TextView does not pass touches to a ClickableSpan, and the
        // link would never open PrivacyPolicyTermsActivity.
        ar_vaild_infotv.setMovementMethod(LinkMovementMethod.getInstance());
        ar_vaild_infotv.setText(spannableString);






    }
    /**
     * Matches an optional space, a word char, then word chars or hyphens, optional dot-separated
     * segments, "@", alphanumeric domain parts joined by "-" or ".", and a final dot plus letters.
     * "a.b@x-y.com" passes; "a@b" fails because it has no ".letters" ending.
     */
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

    private void setListener(){
        registerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once to block repeat taps. Each validation failure and each failed
                // send re-enables it; after a successful send it stays disabled until the
                // countdown ends.
                registerTV.setEnabled(false);
                account = emailET.getText().toString().trim();

                if(account.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_ACCOUNT,Toast.LENGTH_SHORT).show();
                    registerTV.setEnabled(true);
                }
                else {
                    if(!EmailFormat(account)){
                        Toast.makeText(getApplicationContext(),R.string.BL_INPUT_EMAIL_correct,Toast.LENGTH_SHORT).show();
                        registerTV.setEnabled(true);
                    }else {
                        // The trimmed account is passed as strings[0], which SendVerTask sends to
                        // sendRegVCode.
                        new SendVerTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR, account);
                    }

                }
            }
        });

        // Checks run in order, and only the first failing one shows a toast; nothing is sent until
        // every check passes. The password is not trimmed, so spaces count: "abc12" (5 chars) is
        // rejected, while "abc 12" is accepted.
        registerBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account = emailET.getText().toString().trim();
                password= passwordET.getText().toString();
                verCode = verifacationET.getText().toString();
                rePassword = rePasswordET.getText().toString();
                if(account.isEmpty()){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_ACCOUNT,Toast.LENGTH_SHORT).show();
                }else if(!EmailFormat(account)){
                    Toast.makeText(getApplicationContext(),R.string.BL_INPUT_EMAIL_correct,Toast.LENGTH_SHORT).show();
                    registerTV.setEnabled(true);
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
                    // Argument order is account, code, password; RegisterTask.doInBackground reads
                    // them back by index 0, 1 and 2.
                    new RegisterTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR,account,verCode,password);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick posts to a destroyed activity. The timer is null if no
        // code was ever sent.
        if(timer!=null){
            timer.cancel();
        }
    }
    private class SendVerTask extends AsyncTask<String,Void,BLBaseResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=BLProgressDialog.createDialog(RegisterActivity.this,null);
            progressDialog.show();
        }
        @Override
        protected BLBaseResult doInBackground(String... strings) {

            // A blocking SDK call that runs on the executor thread; its result is handed to
            // onPostExecute on the UI thread.
            return BLLet.Account.sendRegVCode(strings[0]);
        }

        @Override
        protected void onPostExecute(BLBaseResult s) {
            super.onPostExecute(s);
            Log.e("shmshmshm","result = " + JSON.toJSONString(s));
            progressDialog.dismiss();
            // An error of 0 is treated as success; any other value leaves the countdown off and
            // re-enables the resend label.
            if(s.getError()==0){
                // Cancelling the previous timer first stops two timers from decrementing the same
                // field at twice the rate.
                if(timer!=null){
                    timer.cancel();
                }
                time=180;
                timer = new Timer();
                // The first tick comes after one second and repeats every second. Ticks 1 to 181
                // show "180S" down to "0S" and leave time at -1. Tick 182 cancels the timer,
                // resets time to 180 and restores the label.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, and views may only be changed
                        // on the UI thread, so the update is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(time==-1){
                                    timer.cancel();
                                    time=180;
                                    registerTV.setText(R.string.BL_GETCODE_AGAIN);
                                    registerTV.setEnabled(true);
                                }else{
                                    registerTV.setText(time+"S");
                                    time--;
                                }
                            }
                        });

                    }
                }, 1000, 1000);
            } else {
                registerTV.setEnabled(true);
                // Error -3002 shows the email_not_legal string; all other codes go through
                // BLHttpErrCode.getErrorMsg with the server message.
                if(s.getError()==-3002){
                    Toast.makeText(getApplicationContext(),R.string.email_not_legal,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(RegisterActivity.this, s.getError(), s.getMsg()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private class RegisterTask extends AsyncTask<String,Void,BLLoginResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= BLProgressDialog.createDialog(RegisterActivity.this,null);
            progressDialog.show();
        }
        @Override
        protected BLLoginResult doInBackground(String... strings) {
            // Maps the executor arguments: index 0 is the email, 1 the code and 2 the password.
            // The nickname and sex are the same fixed values for every sign-up.
            BLRegistParam param = new BLRegistParam();
            param.setPhoneOrEmail(strings[0]);
            param.setPassword(strings[2]);
            param.setCode(strings[1]);
            param.setNickname("name");
            param.setSex("female");
            return BLLet.Account.regist(param,null);
        }

        @Override
        protected void onPostExecute(BLLoginResult s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // The toast is shown for every outcome, success included, with the text chosen by
            // BLHttpErrCode from the error code and message.
            Toast.makeText(getApplicationContext(),BLHttpErrCode.getErrorMsg(RegisterActivity.this, s.getError(), s.getMsg()), Toast.LENGTH_SHORT).show();
            if(s.getError()==0){
                // Only on success are the fields captured at tap time stored, before the activity
                // finishes.
                BLSettingUtils.getInstance().setLoginSaveName(account);
                BLSettingUtils.getInstance().setLoginSavePassword(password);
                finish();
            }
        }
    }
}
