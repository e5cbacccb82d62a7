/*
 * Camera preview frames go through a ZXing QR decode one frame at a time. The first text decoded
 * starts a background join, and the isJoining flag holds off further joins until that join fails.
 * The camera is opened in surfaceCreated and released in surfaceDestroyed, so the preview surface
 * decides how long the camera is held.
 */
package cn.com.talbevel.bldna.scans.activity;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.activity.TitleActivity;
import cn.com.talbevel.bldna.activity.family.AddFamilyActivity;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.http.BLHttpErrCode;

/**
 * Scans a family's invite QR code with the camera and joins that family.
 */
public class CaptureActivity extends TitleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	/**
	 * Set when a join starts and reset only on failure, since a successful join closes the screen.
	 */
	private boolean isJoining = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitleText(R.string.family_qr);
		setLeftBack();
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opens the default camera. Any failure, such as no camera or no permission, is only
			// logged, and the screen is left without a preview.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("CaptureActivity", "camera", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// Clearing the callback first stops frames arriving for a camera that is being
			// released. mCamera is released here even when setting up the preview failed after the
			// open.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/** Each preview frame (YUV) is decoded; the first QR code found joins its family. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String qrcode = decode(data, size.width, size.height);
		if (qrcode != null && !isJoining) {
			isJoining = true;
			new JoinFamilyTask().executeOnExecutor(PowerSevenApplication.FULL_TASK_EXECUTOR, qrcode);
		}
	}

	private String decode(byte[] data, int width, int height) {
		try {
			// Only the luminance plane is read: the first width*height bytes of the YUV frame,
			// used whole with no crop. A ReaderException covers frames that hold no readable code.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private class JoinFamilyTask extends AsyncTask<String, Void, BLBaseResult> {

		@Override
		protected BLBaseResult doInBackground(String... params) {
			return BLFamilyManager.getInstance().joinFamily(params[0]);
		}

		@Override
		protected void onPostExecute(BLBaseResult result) {
			if (result.getStatus() == 0) {
				// Also closes the add-family screen through its static reference, so the user
				// lands past both screens.
				if (AddFamilyActivity.activity != null) {
					AddFamilyActivity.activity.finish();
				}
				finish();
			} else {
				// Reset before the toast so that the next frame that decodes can try the join
				// again.
				isJoining = false;
				Toast.makeText(CaptureActivity.this, BLHttpErrCode.getErrorMsg(CaptureActivity.this, result.getStatus(), result.getMsg()), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
