/*
 * Hub screen for one family. It shows the family name from the intent and a member count that is
 * fetched again on every onResume. It has three rows that open the rename, member list and QR
 * screens, each passing the same family id. The rename screen is started for a result so that a
 * saved name can replace the label on return.
 */
package cn.com.talbevel.bldna.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.family.BLFamilyMemberInfoGetResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

public class MyFamilyActivity extends TitleActivity {

	private TextView nameTV, memberTV;
	private RelativeLayout nameRL, memberRL, qrRL;
	private BLProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family);
		setLeftBack();
		setTitleText(R.string.BL_FAMILY_QRCODE);
		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here, not in onCreate, refreshes the count each time the screen comes back, for
		// example after returning from the member list.
		initData();
	}

	private void findView(){
		nameTV = (TextView) findViewById(R.id.my_family_name_tv);
		memberTV = (TextView) findViewById(R.id.my_family_member_tv);
		nameRL = (RelativeLayout) findViewById(R.id.mfmaily_rl_name);
		memberRL = (RelativeLayout) findViewById(R.id.mfmaily_rl_member);
		qrRL = (RelativeLayout) findViewById(R.id.mfmaily_rl_qr);
		nameTV.setText(getIntent().getStringExtra("INTENT_FAMILY_NAME"));
	}

	private void setListener(){
		nameRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyFamilyActivity.this,FamilyNameEditActivity.class);
				intent.putExtra("INTENT_FAMILY_ID",getIntent().getStringExtra("INTENT_FAMILY_ID"));
				// Passes the label's current text rather than the original extra, so a name
				// changed earlier in this session is what the editor shows.
				intent.putExtra("INTENT_FAMILY_NAME",nameTV.getText().toString());
				startActivityForResult(intent,0);
			}
		});
		memberRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyFamilyActivity.this,FamilyMemberActivity.class);
				intent.putExtra("INTENT_FAMILY_ID",getIntent().getStringExtra("INTENT_FAMILY_ID"));
				startActivity(intent);
			}
		});
		qrRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyFamilyActivity.this,FamilyQRActivity.class);
				intent.putExtra("INTENT_FAMILY_ID",getIntent().getStringExtra("INTENT_FAMILY_ID"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 1 updates the label; any other result leaves the
		// name as it was.
		if (requestCode == 0 && resultCode == 1) {
			String temp = data.getStringExtra("name");
			if (temp != null) {
				nameTV.setText(temp);
			}
		}
	}

	private void initData() {
		progressDialog = BLProgressDialog.createDialog(this, null);
		progressDialog.show();
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final BLFamilyMemberInfoGetResult memberInfoGetResult = BLLet.Family.getFamilyMemberInfos(getIntent().getStringExtra("INTENT_FAMILY_ID"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (memberInfoGetResult.getStatus() == 0) {
							// The count is the size of the returned list, so three members show
							// "3". The "" + turns the int into text, because setText(int) would
							// instead look it up as a string resource id.
							memberTV.setText("" + memberInfoGetResult.getMemberInfos().size());
						} else {
							// On failure the previous count text stays and only a toast built from
							// the status and message is shown.
							Toast.makeText(getApplicationContext(), BLHttpErrCode.getErrorMsg(MyFamilyActivity.this,memberInfoGetResult.getStatus(),memberInfoGetResult.getMsg()), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
