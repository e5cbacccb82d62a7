/*
 * Account settings screen that shows the signed-in user's nickname and avatar. It opens nickname
 * editing and password editing, changes the avatar, and signs out. Every onResume fetches the
 * user's info by ID on the shared executor and fills the views on the UI thread. Avatar changes
 * pass through onActivityResult with request codes 1 (camera) and 2 (gallery), which both hand an
 * image to startPhotoZoom. Code 5 (crop result) uploads the cropped test.png from the external
 * cache and shows it locally. isShowHead then stays false, so later refreshes leave that local
 * bitmap in place.
 */
package cn.com.talbevel.bldna.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.account.BLGetUserInfoResult;
import cn.com.broadlink.sdk.result.account.BLModifyUserIconResult;
import cn.com.talbevel.bldna.PowerSevenApplication;
import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.common.BLImageLoaderUtils;
import cn.com.talbevel.bldna.common.app.BLFamilyManager;
import cn.com.talbevel.bldna.common.app.BLSettingUtils;
import cn.com.talbevel.bldna.view.BLProgressDialog;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:UserSetActivity
 */
public class UserSetActivity extends TitleActivity {

    private RelativeLayout headRL;
    private RelativeLayout nameRL;
    private RelativeLayout passwordRL;
    private TextView nameTV;
    private Button loginOutBTN;
    /**
     * Holds this activity itself; it is used for the image loader and the dialog builder.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        context = this;
        // This must be set in onCreate because initData, which uses it, first runs from the
        // onResume that follows.
        mImageLoaderUtils = BLImageLoaderUtils.getInstence(context);
        setLeftBack();
        setTitleText(R.string.user_set);
        findView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data reloads on every resume, including the return from the nickname screen, so an
        // edited name appears without extra wiring.
        initData();
    }

    private BLProgressDialog progressDialog;

    private void initData() {
        // Each resume creates a new dialog and replaces the field. The callback dismisses
        // whichever dialog the field holds when it runs.
        progressDialog = BLProgressDialog.createDialog(this, null);
        progressDialog.show();
        PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // The SDK call takes a list of IDs. Only the current user's ID is passed, so index
                // 0 of the returned info is that user.
                List<String> userIds = new ArrayList<>();
                userIds.add(BLSettingUtils.getInstance().getUserId());
                final BLGetUserInfoResult blGetUserInfoResult = BLLet.Account.getUserInfo(userIds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }


                        // On a non-zero error code the views keep whatever they showed before, and
                        // no message is shown.
                        if (blGetUserInfoResult.getError() == 0) {
                            nameTV.setText(blGetUserInfoResult.getInfo().get(0).getNickname());
                            // The remote icon is loaded only when its URL is non-empty and no
                            // upload has succeeded in this activity instance. After an upload, the
                            // locally set bitmap is kept.
                            if (!blGetUserInfoResult.getInfo().get(0).getIcon().isEmpty()&&isShowHead) {
                                mImageLoaderUtils.displayImage(blGetUserInfoResult.getInfo().get(0).getIcon(), headIV, null);
                            }

                        }
                    }
                });
                Log.e("shmshmshm", "blGetUserInfoResult = " + JSON.toJSONString(blGetUserInfoResult));
            }
        });
    }

    private void findView() {
        headRL = (RelativeLayout) findViewById(R.id.set_rl_head);
        nameRL = (RelativeLayout) findViewById(R.id.set_rl_name);
        passwordRL = (RelativeLayout) findViewById(R.id.set_rl_password);
        nameTV = (TextView) findViewById(R.id.set_tv_name);
        headIV = (ImageView) findViewById(R.id.user_set_iv_head);
        loginOutBTN = (Button) findViewById(R.id.user_sign_outbtn);
    }

    private BLImageLoaderUtils mImageLoaderUtils;

    private void setListener() {
        nameRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserSetActivity.this, UserNameSetActivity.class);
                // The displayed nickname is passed as the initial text for the edit screen.
                i.putExtra("INTENT_NAME", nameTV.getText().toString());
                startActivity(i);

            }
        });
        passwordRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserSetActivity.this, ModifyPasswordActivity.class);
                startActivity(i);

            }
        });
        headRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of the items decides the branch below: index 0 is the album, and any
                // other index opens the camera.
                String[] items = {getResources().getString(R.string.BL_ALBUM), getResources().getString(R.string.BL_CAMERA)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Request code 2 is handled as the gallery result in onActivityResult.
                            startActivityForResult(intent, 2);// REQUEST_CODE for images
                        } else {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // The camera writes the full-size photo to output_image.jpg in the
                            // external cache. onActivityResult rebuilds this same path for request
                            // code 1.
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(getApplicationContext().getExternalCacheDir(), "output_image.jpg")));
                            startActivityForResult(intent, 1);// REQUEST_CODE for camera
                        }
                        dialog.dismiss();
                    }

                });
                builder.create().show();
            }
        });
        loginOutBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved password is cleared before going to the login screen.
                BLSettingUtils.getInstance().setLoginSavePassword("");
                Intent i = new Intent();
                i.setClass(UserSetActivity.this, LoginActivity.class);
                startActivity(i);
                // The shown family's module, device, room and sub-device lists are emptied, so the
                // next session does not see this account's data.
                BLFamilyManager.getInstance().getShowFamily().getModuleInfos().clear();
                BLFamilyManager.getInstance().getShowFamily().getDeviceInfos().clear();
                BLFamilyManager.getInstance().getShowFamily().getRoomInfos().clear();
                BLFamilyManager.getInstance().getShowFamily().getSubDeviceInfos().clear();
                finish();
                // Closes DeviceActivity as well, through its static reference, along with this
                // screen.
                DeviceActivity.activity.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, gallery or crop are ignored.
        if (resultCode == RESULT_OK) {
            Log.e("shmshmshm", "requestCode = " + requestCode);
            if (requestCode == 1) { // 如果是直接从相机获取
                // With EXTRA_OUTPUT set, the photo is in the file rather than in the returned
                // data. If the file is missing, no crop is started.
                File f = new File(getApplicationContext().getExternalCacheDir(), "output_image.jpg");
                if (f.exists()) {
                    startPhotoZoom(Uri.fromFile(f));
                }

            } else if (requestCode == 2) { // 从相册选取
                // The gallery returns the chosen image's URI in the data intent.
                Uri uri = data.getData();
                startPhotoZoom(uri);
            } else if (requestCode == 5) {
                PowerSevenApplication.FULL_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This is the same path that startPhotoZoom gives the crop activity as its
                        // output.
                        String file = getApplicationContext().getExternalCacheDir() + "/test.png";
                        final BLModifyUserIconResult blModifyUserIconResult = BLLet.Account.modifyUserIcon(new File(file));
                        // The bitmap is decoded on the worker thread, so the UI thread only has to
                        // set it.
                        final Bitmap bm = BitmapFactory.decodeFile(file);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (blModifyUserIconResult.getError() == 0) {
                                    Toast.makeText(getApplicationContext(), R.string.BL_UPLOAD_SUCCESS, Toast.LENGTH_SHORT).show();
                                    Log .e("shmshmshm", "file = "+file);
                                    // Setting this to false stops later onResume refreshes from
                                    // loading the remote icon over the bitmap just uploaded.
                                    isShowHead = false;
                                    headIV.setImageBitmap(bm);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.BL_UPLOAD_FAIL, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Starts the system crop action on the given image. It asks for a square 1:1 circle crop of
     * 200×200 pixels, written to test.png in the external cache. The result returns as request
     * code 5.
     */
    public void startPhotoZoom(Uri uri) {
        // 剪切
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("circleCrop", true);
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", Uri.fromFile(new File(getApplicationContext().getExternalCacheDir() + "/test.png")));
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        try {
            // Request code 5 makes onActivityResult upload the cropped file.
            startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            // No app on the device crops: the picture is not uploaded.
            Toast.makeText(getApplicationContext(), R.string.BL_UPLOAD_FAIL, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts true, so the remote avatar is shown until an upload succeeds in this instance.
     */
    private boolean isShowHead = true;
    private ImageView headIV;
}
