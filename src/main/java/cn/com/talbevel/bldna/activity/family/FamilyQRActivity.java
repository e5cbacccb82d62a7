/*
 * Shows an invite QR code for the family named by the "INTENT_FAMILY_ID" extra. getQRImg asks the
 * SDK for the code string on the task executor and renders it to a Bitmap with BLCommonUtils. It
 * posts only the setImageBitmap call back to the UI thread. The code is fetched once at start and
 * again on each button press.
 */
package cn.com.talbevel.bldna.activity.family;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.family.BLFamilyInviteQrcodeGetResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.common.BLCommonUtils;

import com.google.zxing.WriterException;

public class FamilyQRActivity extends TitleActivity{

	private ImageView qrIV;
	private Button qrBTN;
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_family_qr);
			setTitleText(R.string.family_qr);
			setLeftBack();
			qrIV = (ImageView) findViewById(R.id.family_qr_iv);
			qrBTN = (Button) findViewById(R.id.family_qr_btn);
			qrBTN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getQRImg();
				}
			});
			getQRImg();
		}
	
	private void getQRImg(){
		PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BLFamilyInviteQrcodeGetResult qrcodeGetResult = BLLet.Family.getFamilyInviteQrCode(getIntent().getStringExtra("INTENT_FAMILY_ID"));
				// On a non-zero status, or when rendering throws WriterException, nothing is
				// posted, so the image view keeps whatever it showed before.
				if (qrcodeGetResult.getStatus() == 0) {
					try {
						final Bitmap bitmap = BLCommonUtils.qrCodeBitmap(qrcodeGetResult.getQrcode());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								qrIV.setImageBitmap(bitmap);
							}
						});
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
