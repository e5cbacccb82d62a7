/*
 * Changes the signed-in account's password after local checks: the old password must equal the one
 * saved at login, and the new one must be at least six characters and typed identically twice. The
 * request runs on the shared executor behind a progress dialog, and its result is handled on the
 * UI thread. On success the saved password is replaced, so later checks here and the prefilled
 * login field use the new value.
 */
package cn.com.talbevel.bldna.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLBaseResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

/**
 * @ClassName：ModifyPasswordActivity
 * @Description：密码修改界面
 */

public class ModifyPasswordActivity extends TitleActivity {
	
	private EditText oldET;
	private EditText newET;
	private EditText reNewET;
	private Button modifyBTN;
	private String oldPassword;
	private String newPassword;
	private String newRePassword;
	/**
	 * A new dialog is created for each request that passes the checks.
	 */
	private BLProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setTitleText(R.string.BL_CHANGE_PASSWORD);
		setLeftBack();
		oldET = (EditText) findViewById(R.id.modify_old_password);
		newET = (EditText) findViewById(R.id.modify_new_password);
		reNewET = (EditText) findViewById(R.id.modify_new_repassword);
		oldET.setTypeface(Typeface.DEFAULT);
		oldET.setTransformationMethod(new PasswordTransformationMethod());
		newET.setTypeface(Typeface.DEFAULT);
		newET.setTransformationMethod(new PasswordTransformationMethod());
		reNewET.setTypeface(Typeface.DEFAULT);
		reNewET.setTransformationMethod(new PasswordTransformationMethod());
		modifyBTN = (Button) findViewById(R.id.modify_password);
		modifyBTN.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are not trimmed, so spaces count toward the length and equality checks.
				oldPassword = oldET.getText().toString();
				newPassword = newET.getText().toString();
				newRePassword = reNewET.getText().toString();
				
				// Checks stop at the first failure, so only one toast appears per click.
				if(oldPassword.isEmpty()){//判断原密码是否为空
					Toast.makeText(getApplicationContext(), R.string.BL_INPUT_OLDPASSWODR, Toast.LENGTH_SHORT).show();
				}else if(!oldPassword.equals(BLSettingUtils.getInstance().getLoginSavePassword())){//与原密码进行验证
					Toast.makeText(getApplicationContext(), R.string.BL_OLDPASSWODR_ERROR, Toast.LENGTH_SHORT).show();
				}else if(newPassword.isEmpty()){
					Toast.makeText(getApplicationContext(), R.string.BL_INPUT_NEWPASSWODR, Toast.LENGTH_SHORT).show();
				}else if(newPassword.length()<6){
					Toast.makeText(getApplicationContext(), R.string.BL_PASSWORD_LIMIT, Toast.LENGTH_SHORT).show();
				}else if(newRePassword.isEmpty()){
					Toast.makeText(getApplicationContext(), R.string.BL_INPUT_NEWPASSWODR_AGAIN, Toast.LENGTH_SHORT).show();
				}else if(!newPassword.equals(newRePassword)){
					Toast.makeText(getApplicationContext(), R.string.BLAGAIN_PWD_CONFIRM, Toast.LENGTH_SHORT).show();
				}else{
                    progressDialog = BLProgressDialog.createDialog(ModifyPasswordActivity.this, null);
                    progressDialog.show();
					// The modify call blocks, so it runs on the executor. Its result is posted
					// back with runOnUiThread because the toasts and dialog must be touched on the
					// UI thread.
					PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            final BLBaseResult blBaseResult = BLLet.Account.modifyPassword(oldPassword, newPassword);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed only if it is still showing.
                                    if(progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    if (blBaseResult.getError() == 0) {
                                        Toast.makeText(getApplicationContext(), R.string.operation_successful, Toast.LENGTH_SHORT).show();
                                        finish();
                                        BLSettingUtils.getInstance().setLoginSavePassword(newPassword);
                                    } else {
                                        // The error text comes from BLHttpErrCode using the code
                                        // and the result's message. The screen stays open so the
                                        // user can retry.
                                        Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(ModifyPasswordActivity.this, blBaseResult.getError(), blBaseResult.getMsg()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
				}
			}
		});
	}
}
