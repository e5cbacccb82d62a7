/*
 * A static screen that shows the privacy policy and terms layout under the BLpp title, with a back
 * button in the title bar.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;

import cn.com.talbevel.bldna.R;

public class PrivacyPolicyTermsActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_terms);
        setTitleText(R.string.BLpp);
        setLeftBack();
    }
}
