/*
 * Shows the installed app's versionName on a titled screen with a back button; the text is read
 * once in onCreate, after initView has bound the views.
 */
package cn.com.talbevel.bldna.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;

public class AppVersionActivity extends TitleActivity {
    private TextView appVersionTV;
    private TextView cloudsVersionTV;
    private Button updateBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        setTitleText(R.string.BL_VERSION_INFO);
        setLeftBack();
        initView();
        initData();
    }

    private void initData() {
        // Queries this app's own package name, so the text shown is the versionName the installed
        // package declares.
        PackageInfo packageInfo = getPackageInfo(this);
        appVersionTV.setText(packageInfo.versionName);
    }

    /**
     * Catches any exception from the PackageManager lookup, prints its stack trace and returns
     * null in that case.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    private void initView() {
        appVersionTV = (TextView) findViewById(R.id.app_version_tv_version);
        cloudsVersionTV = (TextView) findViewById(R.id.app_version_tv_clouds);
        updateBTN = (Button) findViewById(R.id.app_version_btn_update);
        updateBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
