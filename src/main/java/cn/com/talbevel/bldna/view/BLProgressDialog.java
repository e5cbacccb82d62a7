/*
 * A dialog built in code, only through createDialog. It shows a centred spinner, with a white
 * message below it when one is given, on a transparent window so that only those show over the
 * dimmed screen.
 */
package cn.com.talbevel.bldna.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "loading" spinner with an optional message. Back cancels it (callers listen with
 * setOnCancelListener); a touch outside does not.
 */
public class BLProgressDialog extends Dialog {

	/**
	 * Private so that every dialog goes through createDialog and gets its layout and cancel rules.
	 */
	private BLProgressDialog(Context context) {
		super(context);
	}

	public static BLProgressDialog createDialog(Context context, String message) {
		BLProgressDialog dialog = new BLProgressDialog(context);
		// Must come before setContentView, which fixes the window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		// With a null or empty message, only the spinner shows.
		if (!TextUtils.isEmpty(message)) {
			TextView messageTV = new TextView(context);
			messageTV.setText(message);
			messageTV.setTextColor(Color.WHITE);
			layout.addView(messageTV);
		}
		dialog.setContentView(layout);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
