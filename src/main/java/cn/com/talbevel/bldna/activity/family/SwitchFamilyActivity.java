/*
 * Lets the user pick which family is shown. The list is FamilyActivity.blFamilyAll, and
 * switchFamily starts at the index of the stored show-family id. A tap on a row moves switchFamily
 * to that row. Save stores the chosen family's id through BLSettingUtils, then has BLFamilyManager
 * reinitialize the shown family and add its devices. The screen closes only if storing the id
 * succeeded.
 */
package cn.com.talbevel.bldna.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.adapter.FamilySwitchAdapter;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.view.BLProgressDialog;

public class SwitchFamilyActivity extends TitleActivity{

	private ListView switchLV;
	private FamilySwitchAdapter familyAdapter;
	private BLProgressDialog progressDialog;
	/**
	 * Index into FamilyActivity.blFamilyAll. It stays 0 when no family matches the stored id.
	 */
	private int switchFamily;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_family);
		setTitleText(R.string.BL_SWITCH_FAMILY);
		setLeftBack();
		switchLV = (ListView) findViewById(R.id.switch_family_list);
		initView();
		setListener();
		setRightTV(R.string.BL_SAVE, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = BLProgressDialog.createDialog(SwitchFamilyActivity.this, null);
				progressDialog.show();
				PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						// The id is stored first. The two manager calls run afterwards whatever
						// success is, and on false the dialog closes but the screen stays open.
						final boolean success = BLSettingUtils.getInstance().setShowFamilyId(FamilyActivity.blFamilyAll.get(switchFamily).getFamilyInfo().getFamilyId());
						BLFamilyManager.getInstance().initShowFamily();
						BLFamilyManager.getInstance().addFamilyDevice(SwitchFamilyActivity.this);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (success) {
									finish();
								}
							}
						});
					}
				});
			}
		});
	}

	private void initView(){
		familyAdapter = new FamilySwitchAdapter(this,FamilyActivity.blFamilyAll);
		switchLV.setAdapter(familyAdapter);
		String showFamily = BLSettingUtils.getInstance().getShowFamilyId();
		// The loop does not break, so if several entries share the stored id the last one is
		// selected; the adapter is given the same index as switchFamily.
		for (int i = 0; i < FamilyActivity.blFamilyAll.size(); i++) {
			if (showFamily.equals(FamilyActivity.blFamilyAll.get(i).getFamilyInfo().getFamilyId())) {
				switchFamily = i;
				familyAdapter.setSwitch(i);
			}
		}
		familyAdapter.notifyDataSetInvalidated();
	}

	private void setListener(){
		switchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only moves the highlight and the index. Nothing is stored until Save is
				// pressed.
				switchFamily = position;
				familyAdapter.setSwitch(position);
				familyAdapter.notifyDataSetInvalidated();
			}
		});
	}
}
