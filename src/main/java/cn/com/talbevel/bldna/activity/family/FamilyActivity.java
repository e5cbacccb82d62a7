/*
 * Lists the user's families and lets the user open, add, delete or switch families; it also
 * refreshes the list from the server. The static blFamilyAll list is the same object the
 * FamilyAdapter was built with. Each update therefore clears it, refills it from
 * BLFamilyManager.getAllFamilyInfo and notifies the adapter. Server calls run on
 * PowerSevenApplication.FULL_TASK_EXECUTOR and post their results back through runOnUiThread.
 * onResume reloads through initData, while a pull or the refresh prompt reloads through
 * onRefreshListView; the back icon and the back key go to the login screen when no family is left.
 */
package cn.com.talbevel.bldna.activity.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyIdListGetResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.LoginActivity;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.adapter.FamilyAdapter;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭管理Activity
 * 
 */
public class FamilyActivity extends TitleActivity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView familyLV;
	private FamilyAdapter familyAdapter;
	private BLProgressDialog progressDialog;
	private BLFamilyIdListGetResult blFamilyIdListGetResult;
	/**
	 * Static and shared with the adapter by reference; the code here changes it only on the UI
	 * thread, each time just before notifying the adapter.
	 */
	public static List<BLFamilyAllInfo> blFamilyAll = new ArrayList<BLFamilyAllInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		setTitleText(R.string.family_setting);
		setRightTV(R.string.BL_Switch_Home, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(
						FamilyActivity.this,
						SwitchFamilyActivity.class);
				startActivity(intent);

			}
		});
		setLeftIV(R.drawable.back, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With families in the list, back just closes this screen; with none, the login
				// screen is started first. onBackPressed applies the same rule.
				if (FamilyActivity.blFamilyAll.size() > 0) {
					finish();
				} else {
					Intent intent = new Intent(FamilyActivity.this,
							LoginActivity.class);
					startActivity(intent);
					FamilyActivity.this.finish();
				}

			}
		});
		findView();

		initView();

		setListener();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	public void onBackPressed() {
		if(blFamilyAll.size() > 0){
		finish();
		}else{
			startActivity(new Intent(FamilyActivity.this, LoginActivity.class));
				finish();
			}
		}

	private void findView() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		familyLV = (ListView) findViewById(R.id.family_list);
	}

	private void setListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshListView();
			}
		});
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		familyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Closes every visible swipe row first; child indices count from the first visible
				// row, so with rows 3 to 7 on screen i runs from 0 to 4 over five children.
				for (int i = 0; i <= familyLV.getLastVisiblePosition()
						- familyLV.getFirstVisiblePosition(); i++) {
					SwipeLayout s = (SwipeLayout) familyLV.getChildAt(i);
					s.close();
				}
				// A position equal to the family count is handled as the add entry after the last
				// family; any other position opens that family and passes its id and name as
				// extras.
				if (position == blFamilyAll.size()) {
					Intent intent = new Intent(FamilyActivity.this,
							AddFamilyActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FamilyActivity.this,
							MyFamilyActivity.class);
					intent.putExtra("INTENT_FAMILY_ID",
							blFamilyAll.get(position).getFamilyInfo()
									.getFamilyId());
					intent.putExtra("INTENT_FAMILY_NAME",
							blFamilyAll.get(position).getFamilyInfo()
									.getFamilyName());
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		// The adapter receives blFamilyAll itself, which is why later code refills that list in
		// place instead of assigning a new one.
		familyAdapter = new FamilyAdapter(FamilyActivity.this, blFamilyAll);
		familyAdapter.setMode(Attributes.Mode.Single);
		familyLV.setAdapter(familyAdapter);
		familyAdapter.notifyDataSetInvalidated();
		// The adapter calls back with the family to delete, and the delete request then runs off
		// the UI thread behind a progress dialog.
		familyAdapter.setListener(new FamilyAdapter.OnListener() {

			@Override
			public void onItemClick(final BLFamilyAllInfo blFamilyAllInfo) {
				progressDialog = BLProgressDialog.createDialog(
						FamilyActivity.this, null);
				progressDialog.show();
				PowerSevenApplication.FULL_TASK_EXECUTOR
						.execute(new Runnable() {

							@Override
							public void run() {
								final BLBaseResult blBaseResult = BLFamilyManager
										.getInstance().deleteFamily(
												blFamilyAllInfo);
								FamilyActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// A null result shows the generic failure. On status 0,
										// the SDK's devices are removed, BLFamilyManager rebuilds
										// its families and devices, and the list is reloaded; if
										// the list is then empty, the no-family warning appears.
										// Status 10003 asks whether to refresh, and any other code
										// shows the mapped server error.
										if (blBaseResult != null) {
											if (blBaseResult.getStatus() == 0) {
												BLLet.Controller
														.removeAllDevice();
												BLFamilyManager.getInstance()
														.initShowFamily();
												BLFamilyManager.getInstance()
														.addFamilyDevice(
																FamilyActivity.this);
												FamilyActivity.blFamilyAll
														.clear();
												FamilyActivity.blFamilyAll
														.addAll(BLFamilyManager
																.getInstance()
																.getAllFamilyInfo());
												familyAdapter
														.notifyDataSetChanged();
												if (FamilyActivity.blFamilyAll
														.size() == 0) {
													showDialog();
												}
											} else if (blBaseResult.getStatus() == 10003) {
												refrashdialog();
											} else {
												Toast.makeText(
														getApplicationContext(),
														BLHttpErrCode
																.getErrorMsg(
																		FamilyActivity.this,
																		blBaseResult
																				.getStatus(),
																		blBaseResult
																				.getMsg()),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.BL_QUERY_FAIL,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Shows the cached families at once. It then asks the server for the family ids and, when
	 * there is at least one, for the full family info.
	 */
	private void initData() {
	 blFamilyAll.clear();
	 blFamilyAll.addAll(BLFamilyManager.getInstance()
	 .getAllFamilyInfo());
	 familyAdapter.notifyDataSetChanged();
		progressDialog = BLProgressDialog.createDialog(FamilyActivity.this,
				null);
		progressDialog.show();
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				final BLFamilyIdListGetResult result = BLFamilyManager.getInstance()
						.requestAllFamilyIdByUserId();
				// Because of the short-circuit, the id list is read only when the status is 0; a
				// failed request and an empty id list both take the else branch, which clears the
				// list without any message.
				if (result.getStatus() == 0
						&& result.getIdInfoList().size() > 0) {
					final BLAllFamilyInfoResult blAllFamilyInfoResult = BLFamilyManager
							.getInstance().requestAllFamilyInfo();
					if (blAllFamilyInfoResult.getStatus() == 0
							&& blAllFamilyInfoResult.getAllInfos().size() > 0) {
						// If the info request fails, an error toast is posted, but the list is
						// still refilled afterwards from whatever BLFamilyManager holds.
						BLFamilyManager.getInstance().initShowFamily();
					} else {
						FamilyActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										BLHttpErrCode.getErrorMsg(FamilyActivity.this,blAllFamilyInfoResult.getStatus(),
												blAllFamilyInfoResult.getMsg()),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					FamilyActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							blFamilyAll.clear();
							blFamilyAll.addAll(BLFamilyManager.getInstance()
									.getAllFamilyInfo());
							familyAdapter.notifyDataSetChanged();
						}
					});
				} else {
					FamilyActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							blFamilyAll.clear();
							familyAdapter.notifyDataSetChanged();
						}
					});

				}
			}
		});
	}

	/**
	 * Shown after deleting the last family; it only informs the user and is dismissed by its
	 * single button.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FamilyActivity.this);
		builder.setTitle(R.string.BL_WARNING);
		builder.setMessage(R.string.BL_NOFAMILY_LOGOUT);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(R.string.know,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Asks whether to reload. Confirming shows the spinner and calls onRefreshListView directly,
	 * because setRefreshing(true) does not invoke the refresh listener; posting to the view runs
	 * this after the click handler returns.
	 */
	private void refrashdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FamilyActivity.this);
		builder.setTitle(R.string.BL_WARNING);
		builder.setMessage(getResources().getString(
				R.string.BL_FAMILYINFO_UPDATE)
				+ getResources().getString(R.string.is_update));
		builder.setPositiveButton(R.string.BL_SURE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						swipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(true);
								onRefreshListView();
							}
						});
					}
				});
		builder.setNegativeButton(R.string.BL_CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Unlike initData, a failed id request shows an error and leaves the list unchanged, while an
	 * empty id list clears it; no progress dialog is used here.
	 */
	private void onRefreshListView() {
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// 获取家庭ID
				final BLFamilyIdListGetResult blFamilyIdListGetResult = BLFamilyManager
						.getInstance().requestAllFamilyIdByUserId();
				if (blFamilyIdListGetResult.getStatus() == 0) {
					if (blFamilyIdListGetResult.getIdInfoList().size() == 0) {// 通过user_id获取不到家庭
						FamilyActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								blFamilyAll.clear();
								familyAdapter.notifyDataSetChanged();
							}
						});
					} else {
						// 获取家庭
						final BLAllFamilyInfoResult blAllFamilyInfoResult = BLFamilyManager
								.getInstance().requestAllFamilyInfo();
						if (blAllFamilyInfoResult.getStatus() == 0) {
							BLFamilyManager.getInstance().initShowFamily();
							FamilyActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									blFamilyAll.clear();
									blFamilyAll.addAll(BLFamilyManager.getInstance()
											.getAllFamilyInfo());
									familyAdapter.notifyDataSetChanged();
								}
							});
						} else {
							FamilyActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											BLHttpErrCode.getErrorMsg(
													FamilyActivity.this,
													blAllFamilyInfoResult
															.getStatus(),
													blAllFamilyInfoResult
															.getMsg()),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} else {
					FamilyActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									BLHttpErrCode.getErrorMsg(
											FamilyActivity.this,
											blFamilyIdListGetResult.getStatus(),
											blFamilyIdListGetResult.getMsg()),
									Toast.LENGTH_SHORT).show();
						}
					});

					
				}
				// Posted after every branch and queued behind any list update above, so the
				// spinner stops whether the request succeeded or not.
				FamilyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

}
