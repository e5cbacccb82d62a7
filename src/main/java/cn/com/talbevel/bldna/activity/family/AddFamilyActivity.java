/*
 * Shows two rows: one opens the family creation screen and the other opens the QR code scanner.
 */
package cn.com.talbevel.bldna.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.scans.activity.CaptureActivity;

/**
 * 创建或添加家庭Activity
 * 
 */
public class AddFamilyActivity extends TitleActivity {
	
	/**
	 * Set in onCreate so that CreateFamilyActivity can finish this screen after a family is
	 * created; it holds the most recently created instance.
	 */
	public static Activity activity;
	private RelativeLayout createRL;
	private RelativeLayout qrRL;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family);
		activity = this;
		setLeftBack();
		setTitleText(R.string.BL_ADD_FAMILY);
		
		findView();
		
		setListener();
	}
	
	private void findView(){
		createRL = (RelativeLayout) findViewById(R.id.add_create_rl);
		qrRL = (RelativeLayout) findViewById(R.id.add_qr_rl);
	}
	
	/**
	 * Each row only starts its activity, and this screen stays beneath the new one.
	 */
	private void setListener(){
		createRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddFamilyActivity.this,CreateFamilyActivity.class));
			}
		});
		qrRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddFamilyActivity.this,CaptureActivity.class));
			}
		});
	}
}
