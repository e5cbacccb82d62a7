/*
 * Binds the "me" page views of an Activity, wires its rows to open the user settings, app version,
 * help, dialer and browser screens, and fills in the app version and contact text. onCreate must
 * run before anything else: it stores the context, looks up every view, attaches the listeners and
 * then fills the static text, and each later step dereferences fields set by the earlier one.
 * refrashUserInfo loads the current user's profile on the shared background executor and posts the
 * nickname and avatar back to the UI thread.
 */
package cn.com.talbevel.bldna.activity.mainview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLGetUserInfoResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.AppVersionActivity;
import cn.com.talbevel.bldna.activity.HelpActivity;
import cn.com.talbevel.bldna.activity.UserSetActivity;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.view.CircleImageView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class MeViewHandler {
	/**
	 * Must be an Activity: every view lookup and the runOnUiThread call cast it.
	 */
	private Context mContext;
	private RelativeLayout hpme_layoutid;
	/* 用户信息 */
	private CircleImageView me_inforl_headiv;
	private TextView me_inforl_nametv;
	/* 基本设置 */
	private RelativeLayout me_basicerl_1rl;
	private TextView me_basicerl_basicsettingstv;
	private TextView me_basicerl_versiontv;
	private TextView me_basicerl_versioncontenttv;
	private RelativeLayout me_basicerl_1r2;

	/* 公司信息 */
	private RelativeLayout me_companyinforl_phonerl;
	private RelativeLayout me_companyinforl_webrl;
	private RelativeLayout me_companyinforl_emailrl;
	private RelativeLayout me_companyinforl_heprl;
	private TextView me_companyinforl_phonetv;
	private TextView me_companyinforl_webtv;
	private TextView me_companyinforl_emailtv;

	private BLImageLoaderUtils mImageLoaderUtils;

	/**
	 * Order matters: setListener and initView dereference the fields that findView fills, so
	 * calling them first would throw a NullPointerException.
	 */
	public void onCreate(Context context) {
		mContext = context;
		// Kept for refrashUserInfo, which uses it to load the avatar into me_inforl_headiv.
		mImageLoaderUtils = BLImageLoaderUtils.getInstence(mContext);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		hpme_layoutid = (RelativeLayout) ((Activity) mContext).findViewById(R.id.hpme_layoutid);
		/* 用户信息 */
		me_inforl_headiv = (CircleImageView) ((Activity) mContext).findViewById(R.id.me_inforl_headiv);
		me_inforl_nametv = (TextView) ((Activity) mContext).findViewById(R.id.me_inforl_nametv);
		/* 基本设置 */
		me_basicerl_1rl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.me_basicerl_1rl);
		me_basicerl_basicsettingstv = (TextView) ((Activity) mContext).findViewById(R.id.me_basicerl_basicsettingstv);
		me_basicerl_versiontv = (TextView) ((Activity) mContext).findViewById(R.id.me_basicerl_versiontv);
		me_basicerl_versioncontenttv = (TextView) ((Activity) mContext)
				.findViewById(R.id.me_basicerl_versioncontenttv);
		me_basicerl_1r2 = (RelativeLayout) ((Activity) mContext).findViewById(R.id.me_basicerl_1r2);

		/* 公司信息 */
		me_companyinforl_phonerl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.me_companyinforl_phonerl);
		me_companyinforl_webrl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.me_companyinforl_webrl);
		me_companyinforl_emailrl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.me_companyinforl_emailrl);
		me_companyinforl_heprl = (RelativeLayout) ((Activity) mContext).findViewById(R.id.me_companyinforl_heprl);
		// The phone, web and email rows are hidden right after lookup, so the click handlers
		// attached in setListener cannot be reached until something makes those rows visible
		// again.
		me_companyinforl_phonerl.setVisibility(View.GONE);
		me_companyinforl_webrl.setVisibility(View.GONE);
		me_companyinforl_emailrl.setVisibility(View.GONE);

		me_companyinforl_phonetv = (TextView) ((Activity) mContext).findViewById(R.id.me_companyinforl_phonetv);
		me_companyinforl_webtv = (TextView) ((Activity) mContext).findViewById(R.id.me_companyinforl_webtv);
		me_companyinforl_emailtv = (TextView) ((Activity) mContext).findViewById(R.id.me_companyinforl_emailtv);
	}

	private void setListener() {
		/* 基本设置 */
		me_basicerl_1rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserSetActivity.class);
				mContext.startActivity(intent);

			}
		});

		me_basicerl_1r2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, AppVersionActivity.class));
			}
		});

		/* 公司信息 */
		me_companyinforl_phonerl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00-000-55550100"));
				// ACTION_DIAL only opens the dialer with the number filled in; it places no call
				// and needs no call permission.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		});

		me_companyinforl_webrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A VIEW action with an http URI lets the system choose an app, normally a
				// browser, to open the page.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.company.example/");
				intent.setData(content_url);
				mContext.startActivity(intent);

			}
		});

		me_companyinforl_heprl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HelpActivity.class);
				mContext.startActivity(intent);

			}
		});

	}

	private void initView() {
		// Reads versionName from this app's own package entry, so the label follows the installed
		// build.
		me_basicerl_versioncontenttv.setText(getPackageInfo(mContext).versionName);
		me_companyinforl_phonetv.setText("00-000-55550100");
		me_companyinforl_webtv.setText("www.company.example");
		me_companyinforl_emailtv.setText("sales@company.example");
	}

	/**
	 * Each call submits a new task, so repeated calls can overlap and the last result to arrive
	 * wins.
	 */
	public void refrashUserInfo() {
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				List<String> uids = new ArrayList<String>();
				// Asks for exactly one uid, the stored current user, which is why the UI step
				// below reads only element 0 of the returned info list.
				uids.add(BLSettingUtils.getInstance().getUserId());
				final BLGetUserInfoResult blGetUserInfoResult = BLLet.Account.getUserInfo(uids);

				Log.e("shmshmshm", "blGetUserInfoResult = " + JSON.toJSONString(blGetUserInfoResult));
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Error code 0 means success; on any other code the name and avatar keep
						// whatever they showed before.
						if (blGetUserInfoResult.getError() == 0) {
							me_inforl_nametv.setText(blGetUserInfoResult.getInfo().get(0).getNickname());
							// An empty icon string skips the image load and leaves the current
							// avatar in place.
							if (!blGetUserInfoResult.getInfo().get(0).getIcon().isEmpty()) {
								mImageLoaderUtils.displayImage(blGetUserInfoResult.getInfo().get(0).getIcon(),
										me_inforl_headiv, null);
							}
						}
					}
				});
			}
		});

	}

	/**
	 * Returns null when the package lookup throws; the exception is only printed.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo packInfo = null;
		try {
			packInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * Exposes the page's root layout so the host can show or hide the whole page.
	 */
	public RelativeLayout getHpme_layoutid() {
		return hpme_layoutid;
	}

}
