/*
 * Shows a static contact screen with a title bar, a back button, labelled rows for phone, website
 * and email, and two tappable rows. Tapping the phone row hands the number to the dialer, and
 * tapping the website row asks the system to open the site in an app that can show web pages. The
 * email row is only displayed.
 */
package cn.com.talbevel.bldna.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;

public class AboutActivity extends TitleActivity {

    private LinearLayout phoneLL;
    private LinearLayout webLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_about);

        setTitleText(R.string.BL_ABOUT_US);
        setLeftBack();

        phoneLL = (LinearLayout) findViewById(R.id.about_ll_phone);
        webLL = (LinearLayout) findViewById(R.id.about_ll_web);
        TextView title_tel = (TextView) findViewById(R.id.aa_teltitletv);

        TextView title_web = (TextView) findViewById(R.id.aa_webtitletv);

        TextView title_email = (TextView) findViewById(R.id.aa_emailtitletv);
        // Each caption is a localized string with " :" appended, so the label and the value beside
        // it read as a pair.
        title_tel.setText(getString(R.string.BL_SERVICE_TEL) + " :");
        title_web.setText(getString(R.string.BL_WEBSITE) + " :");
        title_email.setText(getString(R.string.BL_EMAIL) + " :");

        final TextView ppTv = (TextView) findViewById(R.id.aa_teltv);
        final TextView webTv = (TextView) findViewById(R.id.aa_webtv);
        TextView emailTv = (TextView) findViewById(R.id.aa_emailtv);
        ppTv.setText("00-000-00000000");
        webTv.setText("www.acme-devices.example");
        emailTv.setText("sales@acme-devices.example");

        phoneLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and the user still has to press call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "00-000-00000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        webLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This literal is the same action as Intent.ACTION_VIEW, and with an http URI the
                // system picks an app that can show web pages.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.acme-devices.example/");
                intent.setData(content_url);
                startActivity(intent);

            }
        });

    }
}
