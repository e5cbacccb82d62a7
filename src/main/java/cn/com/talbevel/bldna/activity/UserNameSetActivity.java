/*
 * Lets the user change their nickname. The field is filled from the "INTENT_NAME" extra, and the
 * delete icon empties it. The title-bar save action checks the text first. It then sends the
 * nickname through the SDK account call on the application's shared executor. The result comes
 * back on the UI thread, where the progress dialog is dismissed and the screen either closes on
 * success or shows the error text.
 */
package cn.com.talbevel.bldna.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLBaseResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.http.BLHttpErrCode;
import cn.com.talbevel.bldna.utiltools.EmojiFilter;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

/**
 * 修改昵称界面activity
 *
 */
public class UserNameSetActivity extends TitleActivity {
    private ImageView deleteIV;
    private EditText nameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_set);
        setLeftBack();
        setTitleText(R.string.BL_UPDATE_NICKNAME);
        nameET = (EditText) findViewById(R.id.nameset_et_name);
        deleteIV = (ImageView) findViewById(R.id.nameset_iv_delete);
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameET.setText("");
            }
        });
        // UserSetActivity puts the nickname it currently shows into this extra, so the user starts
        // from the existing value.
        nameET.setText(getIntent().getStringExtra("INTENT_NAME"));
        setRightTV(R.string.BL_SAVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji check runs before the blank check, so a name made only of emoji gets
                // the illegal-text message rather than the empty-input one.
                if (EmojiFilter.containsEmoji(nameET.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.BL_test_illegal, Toast.LENGTH_SHORT).show();
                } else if (nameET.getText().toString().replace(" ", "").isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.input_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is kept in the field so the UI-thread callback below can reach it
                    // and dismiss it.
                    progressDialog = BLProgressDialog.createDialog(UserNameSetActivity.this, null);
                    progressDialog.show();
                    // The account call blocks, so it runs on the application's shared executor and
                    // not on the main thread.
                    PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {

                        @Override
                        public void run() {
                            final BLBaseResult blBaseResult = BLLet.Account.modifyUserNickname(nameET.getText().toString());
                            Log.e("shmshmshm", "blBaseResult = " + JSON.toJSONString(blBaseResult));
                            // The dialog, the toasts and finish() all touch the UI, so the result
                            // is handled back on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // An error code of 0 means success. Finishing returns to
                                    // UserSetActivity, whose onResume fetches the user info again
                                    // and so shows the new nickname.
                                    if (blBaseResult.getError() == 0) {
                                        Toast.makeText(getApplicationContext(), R.string.operation_successful, Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        // For any non-zero code, the displayed text is built from
                                        // both the error code and the message the server returned.
                                        Toast.makeText(getApplicationContext(),
                                                BLHttpErrCode.getErrorMsg(UserNameSetActivity.this, blBaseResult.getError(), blBaseResult.getMsg()), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                        }
                    });
                }
            }
        });
    }

    private BLProgressDialog progressDialog;

}
