/*
 * Assistant-app wizard. It lists up to two voice apps, opens the chosen app if it is installed,
 * and otherwise opens its store page. The list is built once in initView: the first entry is
 * always added, and the second only when OEMInfo.mVendorName equals "POWER7". Both list taps and
 * the ignore button close the wizard after acting.
 */
package cn.com.talbevel.bldna.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.talbevel.bldna.OEMInfo;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.adapter.VoiceControlWizardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音控制向导
 */
public class VoiceControlWizardActivity extends TitleActivity {

    /**
     * Backing list for the adapter. The click listener indexes it directly by position, so the
     * order entries are added here is the display order.
     */
    private List<VoiceControlWizardAdapter.VoiceControlWizardBean> mVCWBeans;
    private Button avcw_ignorebtn;
    private ListView avcw_ignorelv;
    private VoiceControlWizardAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicecontrolwizard);

        setTitleText(R.string.BL_Voice_Control_Wizard);
        setLeftIV(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView();
        initView();
        setListener();
    }

    private void findView() {
        avcw_ignorelv = (ListView) findViewById(R.id.avcw_ignorelv);
        avcw_ignorebtn = (Button) findViewById(R.id.avcw_ignorebtn);
    }

    private void initView() {
        mVCWBeans = new ArrayList<>();
        VoiceControlWizardAdapter.VoiceControlWizardBean bean0 = new VoiceControlWizardAdapter.VoiceControlWizardBean();
        // This entry is added in every build and always sits at position 0.
        bean0.setmVCWName("Amazon Alexa");
        bean0.setmVCWType(VoiceControlWizardAdapter.VoiceControlWizardBean.WCWB_ALEXA);
        bean0.setmVCWResourceId(R.drawable.icon_alexa);
        bean0.setmVCWPackage("com.amazon.dee.app");
        mVCWBeans.add(bean0);
        // The second entry exists only when the vendor name matches this exact literal; for any
        // other vendor the list has a single item.
        if (OEMInfo.mVendorName.equals("POWER7")) {
            VoiceControlWizardAdapter.VoiceControlWizardBean bean1 = new VoiceControlWizardAdapter.VoiceControlWizardBean();
            bean1.setmVCWName("Google Home");
            bean1.setmVCWPackage("com.google.android.apps.chromecast.app");
            bean1.setmVCWType(VoiceControlWizardAdapter.VoiceControlWizardBean.WCWB_ASSISTANT);
            bean1.setmVCWResourceId(R.drawable.logo_google_home);
            mVCWBeans.add(bean1);
        }
        mAdapter = new VoiceControlWizardAdapter(this, mVCWBeans);
        avcw_ignorelv.setAdapter(mAdapter);
    }

    private void setListener() {
        avcw_ignorebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avcw_ignorelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mVCWBeans because the adapter was built from
                // this same list.
                VoiceControlWizardAdapter.VoiceControlWizardBean bean = mVCWBeans.get(position);
                // The installed check is an exact match on the bean's package name.
                if (isAvilible(VoiceControlWizardActivity.this, bean.getmVCWPackage())) {
                    Intent i = getPackageManager().getLaunchIntentForPackage(bean.getmVCWPackage());
                    startActivity(i);
                    finish();
                } else {
                    Uri uri = Uri.parse("market://details?id=" + bean.getmVCWPackage());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            }


        });
    }

    /**
     * Collects the names of all installed packages, queried with flags 0, and returns true only if
     * one exactly equals packageName.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        // A null package list leaves pName empty, so the method returns false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }
}
