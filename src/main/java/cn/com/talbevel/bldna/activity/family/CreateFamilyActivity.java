/*
 * Lets the user enter a family name and create the family through BLFamilyManager. Saving checks
 * the text, then runs the create call on PowerSevenApplication.FULL_TASK_EXECUTOR behind a
 * progress dialog and handles the result on the UI thread. On success, the next step depends on
 * the INTENT_FAMILY extra. If it equals "INTENT_FAMILY", the device screen starts and the login
 * screen is finished; otherwise the add-family screen is finished. This screen finishes in both
 * cases.
 */
package cn.com.talbevel.bldna.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.DeviceActivity;
import cn.com.talbevel.bldna.activity.LoginActivity;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

/**
 * 创建家庭Activity
 * 
 */
public class CreateFamilyActivity extends TitleActivity {

	private EditText nameET;
	private ImageView deleteIV;
	private BLProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_family);
		setLeftBack();
		// Read once here and captured by the save handler; it is null when the extra is absent.
		final String isFirst=getIntent().getStringExtra("INTENT_FAMILY");
		setTitleText(R.string.BL_CREAT_FAMILY);
		
		nameET = (EditText) findViewById(R.id.create_family_name);
		deleteIV = (ImageView) findViewById(R.id.family_iv_delete);
		deleteIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nameET.setText("");
			}
		});
		setRightTV(R.string.BL_SAVE, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field and a field of only spaces get different messages; only the space
				// character is stripped, so other whitespace passes this check.
				if(nameET.getText().toString().length()==0)
				{
					Toast.makeText(getApplicationContext(),R.string.BL_family_null,Toast.LENGTH_SHORT).show();
				}else if(nameET.getText().toString().replace(" ", "").isEmpty()){
					Toast.makeText(getApplicationContext(),R.string.input_cannot_be_empty,Toast.LENGTH_SHORT).show();
				}else{
				progressDialog = BLProgressDialog.createDialog(CreateFamilyActivity.this, null);
				progressDialog.show();
				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					
					@Override
					public void run() {
						// The name is read again here, on the worker thread, and sent exactly as
						// typed, with any surrounding spaces.
						final BLFamilyInfoResult blFamilyInfoResult = BLFamilyManager.getInstance().createFamily(nameET.getText().toString());
						CreateFamilyActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// Status 0 is success and -1 shows the generic query failure;
								// BLHttpErrCode turns any other code, together with the server
								// message, into text.
								if(blFamilyInfoResult.getStatus()==0)
								{
									Toast.makeText(getApplicationContext(),R.string.BL_creatFamily_success,Toast.LENGTH_SHORT).show();
									BLFamilyManager.getInstance().initShowFamily();
									if(isFirst!=null&&isFirst.equals("INTENT_FAMILY")){
										startActivity(new Intent(CreateFamilyActivity.this,
												DeviceActivity.class));
										// Relies on LoginActivity.activity or
										// AddFamilyActivity.activity having been set when those
										// screens were created earlier in the flow.
										LoginActivity.activity.finish();
									}else{
										AddFamilyActivity.activity.finish();
									}
									finish();
								}else if(blFamilyInfoResult.getStatus()==-1){
									Toast.makeText(getApplicationContext(),R.string.BL_QUERY_FAIL,Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(CreateFamilyActivity.this, blFamilyInfoResult.getStatus(), blFamilyInfoResult.getMsg()), Toast.LENGTH_SHORT).show();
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
