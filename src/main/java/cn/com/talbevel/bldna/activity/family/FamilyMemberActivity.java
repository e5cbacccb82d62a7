/*
 * Shows the members of one family, whose id comes from the "INTENT_FAMILY_ID" extra. initData
 * fetches the member list on the shared task executor. It then makes one account lookup for all
 * member ids and copies each matching nickname and icon onto the member. The filled list is then
 * handed to the UI thread. The adapter's click listener calls initData again, so the whole load
 * repeats after each item action.
 */
package cn.com.talbevel.bldna.activity.family;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.family.BLFamilyMemberInfo;
import cn.com.broadlink.sdk.result.account.BLGetUserInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyMemberInfoGetResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.adapter.FamilyMemberAdapter;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberActivity extends TitleActivity {

	private Activity activity;
	private ListView memberLV;
	/**
	 * The adapter is built over this same list instance in initView, so updates must change its
	 * contents in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<BLFamilyMemberInfo> memberList = new ArrayList<BLFamilyMemberInfo>();
	private FamilyMemberAdapter familyMemberAdapter;
	private BLProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_member);
		activity = this;
		setLeftBack();
		setTitleText(R.string.BL_FAMILY_MEMBER);
		memberLV = (ListView) findViewById(R.id.family_member_list);
		// initView has to run before initData, because the UI-thread callback in initData calls
		// familyAdapter.notifyDataSetChanged and would hit a null adapter otherwise.
		initView();
		initData();
	}


	private void initData() {
		// Each reload builds a new dialog and keeps only the latest in the field, and the callback
		// below dismisses that one.
		progressDialog = BLProgressDialog.createDialog(this, null);
		progressDialog.show();
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BLFamilyMemberInfoGetResult memberGetResult = BLLet.Family.getFamilyMemberInfos(getIntent().getStringExtra("INTENT_FAMILY_ID"));
				// On a failed status or an empty result, the list keeps its previous contents, but
				// the dialog is still dismissed below. The list the adapter reads changes only there,
				// on the UI thread.
				final List<BLFamilyMemberInfo> members = new ArrayList<BLFamilyMemberInfo>();
				if (memberGetResult.getStatus() == 0 && memberGetResult.getMemberInfos().size() > 0) {
					members.addAll(memberGetResult.getMemberInfos());
					
					// Collects the user ids in member order so that a single getUserInfo call
					// covers the whole family.
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < memberGetResult.getMemberInfos().size(); i++) {
						list.add(memberGetResult.getMemberInfos().get(i).getUserId());
					}
					BLGetUserInfoResult blGetUserInfoResult = BLLet.Account.getUserInfo(list);
					Log.e("shmshmshm","blGetUserInfoResult = " + JSON.toJSONString(blGetUserInfoResult));
					
					// Each member is compared against every returned info, so three members and
					// three infos make nine comparisons. If two infos share a user id, the later
					// one's nickname and icon win.
					for (int i = 0; i < members.size(); i++) {
						for (int j = 0; j < blGetUserInfoResult.getInfo().size(); j++) {
							if (members.get(i).getUserId().equals(blGetUserInfoResult.getInfo().get(j).getUserid())) {
								members.get(i).setNickName(blGetUserInfoResult.getInfo().get(j).getNickname());
								members.get(i).setIconPath(blGetUserInfoResult.getInfo().get(j).getIcon());
							}
						}
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (members.size() > 0) {
							memberList.clear();
							memberList.addAll(members);
						}
						familyMemberAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void initView() {
		familyMemberAdapter = new FamilyMemberAdapter(activity, memberList);
		// In Single mode the swipe library keeps at most one row swiped open at a time.
		familyMemberAdapter.setMode(Attributes.Mode.Single);
		memberLV.setAdapter(familyMemberAdapter);
		familyMemberAdapter.notifyDataSetInvalidated();
		familyMemberAdapter.setListener(new FamilyMemberAdapter.OnListener() {
			@Override
			public void onItemClick() {
				// initData creates and shows a dialog, so the reload is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initData();
					}
				});
			}
		});
	}
}
