/*
 * Renames one family. onCreate starts a background query for that family's full info, keyed by the
 * "INTENT_FAMILY_ID" extra, and stores the result in a field. The Save button rejects blank names.
 * It then sends the queried family info with the new name to modifyFamilyInfo on the task
 * executor. On success it returns the new name to the caller under result code 1 and finishes.
 */
package cn.com.talbevel.bldna.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

public class FamilyNameEditActivity extends TitleActivity {

	private EditText nameET;
	private ImageView deleteIV;
	/**
	 * volatile because one executor task writes it while the Save task, on possibly another
	 * thread, reads it; this makes the written result visible to the reader.
	 */
	private volatile BLAllFamilyInfoResult blAllFamilyInfoResult;
	private BLProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_name_edit);
		setLeftBack();
		setTitleText(R.string.BL_ADD_FAMILY);
		nameET = (EditText) findViewById(R.id.edit_family_name);
		nameET.setText(getIntent().getStringExtra("INTENT_FAMILY_NAME"));
		deleteIV = (ImageView) findViewById(R.id.edit_family_delete);
		deleteIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameET.setText("");
			}
		});
		setRightTV(R.string.BL_SAVE, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two checks give the same toast. The first catches an empty field. The second
				// catches names made only of spaces, so "   " (length 3) becomes "" after replace
				// and is rejected. Other whitespace such as tabs is not stripped.
				if (nameET.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
				} else 	if (nameET.getText().toString().replace(" ", "").isEmpty()){
					Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = BLProgressDialog.createDialog(FamilyNameEditActivity.this, null);
					progressDialog.show();
					PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							// Saving depends on blAllFamilyInfoResult, which is set by the
							// background query started at the end of onCreate. The query asks for
							// a single id, so only the first family is edited. Until it has brought
							// that family, the save fails as a failed request does.
							if (blAllFamilyInfoResult == null || blAllFamilyInfoResult.getAllInfos() == null
									|| blAllFamilyInfoResult.getAllInfos().isEmpty()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(getApplicationContext(), R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							// The BLFamilyInfo from the stored query result is changed in place,
							// so a later save in the same screen starts from the name set here.
							final BLFamilyInfo info = blAllFamilyInfoResult.getAllInfos().get(0).getFamilyInfo();
							info.setFamilyName(nameET.getText().toString());
							final BLFamilyInfoResult blFamilyInfoResult = BLLet.Family.modifyFamilyInfo(info);
							Log.e("shmshmshm","blFamilyInfoResult = " + JSON.toJSONString(blFamilyInfoResult));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									// Status 0 is success. Status -1 gets the generic query-fail
									// toast. Any other status is turned into a message by
									// BLHttpErrCode from the status and the server's message.
									if (blFamilyInfoResult.getStatus() == 0) {
										Intent intent = new Intent();
										intent.putExtra("name", nameET.getText().toString());
										// MyFamilyActivity checks for request code 0, result code
										// 1 and the "name" extra before updating its label.
										setResult(1,intent);
										finish();
									} else if (blFamilyInfoResult.getStatus() == -1) {
										Toast.makeText(getApplicationContext(), R.string.BL_QUERY_FAIL, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(FamilyNameEditActivity.this, blFamilyInfoResult.getStatus(), blFamilyInfoResult.getMsg()), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
				}
			}
		});
		// This query starts only after the listeners are set, and nothing waits for it, so a quick
		// Save can run before it finishes.
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// A one-element array limits the query to this family's id.
				String[] stringS = new String[1];
				stringS[0] = getIntent().getStringExtra("INTENT_FAMILY_ID");
				blAllFamilyInfoResult = BLLet.Family.queryAllFamilyInfos(stringS);
			}
		});
	}
}
